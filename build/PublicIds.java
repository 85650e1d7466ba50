import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: writes public.xml and ids.xml so that aapt gives every resource of res/ the number that the given
 * R.java holds. Fails the build for a resource (or an @+id) that R.java does not name.
 * Usage: java PublicIds.java R.java resDir outValuesDir
 */
public class PublicIds {
    public static void main(String[] args) throws IOException {
        Map<String, Map<String, Integer>> r = new LinkedHashMap<>();
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int (\\w+) = (\\d+);");
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            Matcher m = cls.matcher(line);
            if (m.find()) {
                type = m.group(1);
                r.put(type, new LinkedHashMap<>());
                continue;
            }
            m = field.matcher(line);
            if (m.find() && type != null) {
                r.get(type).put(m.group(1), Integer.parseInt(m.group(2)));
            }
        }

        Map<String, TreeSet<String>> present = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        Pattern valuesItem = Pattern.compile(
                "<(string|color|dimen|style|item|string-array|integer-array|array|integer|bool)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
        Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
        Pattern newId = Pattern.compile("@\\+id/(\\w+)");
        Path res = Paths.get(args[1]);
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : (Iterable<Path>) dirs.sorted()::iterator) {
                String dirType = dir.getFileName().toString().split("-")[0];
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                        String name = f.getFileName().toString();
                        if (name.endsWith(".xml") && !"values".equals(dirType)) {
                            Matcher ids = newId.matcher(Files.readString(f, StandardCharsets.UTF_8));
                            while (ids.find()) {
                                present.computeIfAbsent("id", k -> new TreeSet<>()).add(ids.group(1));
                            }
                        }
                        if ("values".equals(dirType)) {
                            Matcher m = valuesItem.matcher(Files.readString(f, StandardCharsets.UTF_8));
                            while (m.find()) {
                                String t = m.group(1);
                                if ("item".equals(t)) {
                                    Matcher it = itemType.matcher(m.group(2) + m.group(4));
                                    if (!it.find()) {
                                        continue; // an item inside a style or array
                                    }
                                    t = it.group(1);
                                }
                                if (t.endsWith("array")) {
                                    t = "array";
                                }
                                present.computeIfAbsent(t, k -> new TreeSet<>()).add(m.group(3));
                            }
                        } else {
                            present.computeIfAbsent(dirType, k -> new TreeSet<>()).add(name.substring(0, name.indexOf('.')));
                        }
                    }
                }
            }
        }

        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, TreeSet<String>> e : present.entrySet()) {
            Map<String, Integer> known = r.get(e.getKey());
            for (String name : e.getValue()) {
                Integer id = known == null ? null : known.get(name.replace('.', '_'));
                if (id == null) {
                    errors.add(e.getKey() + "/" + name);
                } else if (!"id".equals(e.getKey())) {
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", e.getKey(), name, id));
                }
            }
        }
        for (Map.Entry<String, Integer> e : r.getOrDefault("id", Map.of()).entrySet()) {
            idsXml.append(String.format("  <item type=\"id\" name=\"%s\"/>%n", e.getKey()));
            pub.append(String.format("  <public type=\"id\" name=\"%s\" id=\"0x%08x\"/>%n", e.getKey(), e.getValue()));
        }
        if (!errors.isEmpty()) {
            System.err.println("Resources that R.java does not name: " + errors);
            System.exit(1);
        }
        Path out = Paths.get(args[2]);
        Files.createDirectories(out);
        Files.writeString(out.resolve("public.xml"), pub.append("</resources>\n"), StandardCharsets.UTF_8);
        Files.writeString(out.resolve("ids.xml"), idsXml.append("</resources>\n"), StandardCharsets.UTF_8);
    }
}
