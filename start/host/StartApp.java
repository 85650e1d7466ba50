// The start: launches the app from the launcher in its host (Robolectric), against the content server stand-in, on a device
// with two of the server's games installed, and follows it to the screen it shows; prints that screen's texts and saves a
// screenshot. On a first launch that is the guide (target/start-guide.png); the user then taps through its four pages,
// and the main screen follows (target/start.png). Run: mvn -B test -Dtest=StartApp (see README).
package host;

import android.app.Activity;
import android.content.Intent;


import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode draws real pixels for the screenshots, and the qualifiers set a 360 by 640
 * dp screen at xhdpi, which is twice the density, so 720 by 1280 pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// The server and the two games are set up before the launch, so they are there whenever
		// the app first asks for them.
		Host.server();
		Host.install("com.example.sanguo", "三国战记");
		Host.install("com.example.xianxia", "仙侠江湖");

		// The app's own launch intent names its launcher activity as an explicit component, which
		// Host.start needs in order to load the class.
		Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		Activity splash = Host.start(launcher);
		show(splash, null);
		// 2.5 s of real time let the splash's own timers and threads run until it asks for the
		// next screen, which follow then starts.
		Host.settle(2500);
		Activity shown = Host.follow(splash);
		Host.settle(1500);
		// The class name is compared exactly as the app spells it; any other screen is treated as
		// the main one.
		if (shown.getClass().getSimpleName().equals("NavigtionActivity")) {
			show(shown, "target/start-guide.png");
			// All four clicks go to the same view, and follow afterwards starts only the first
			// activity that the guide asked for.
			for (int page = 0; page < 4; page++) {
				shown.findViewById(com.brivolio.mgd.wlssxhd.R.id.image_sw).performClick();
			}
			shown = Host.follow(shown);
			Host.settle(3000);
		}
		show(shown, "target/start.png");
	}

	private static void show(Activity a, String screenshot) throws Exception {
		List<String> texts = Host.texts(a.getWindow().getDecorView());
		System.out.println("== " + a.getClass().getSimpleName() + ": " + String.join(" | ", texts));
		if (screenshot != null) {
			Host.screenshot(a.getWindow().getDecorView(), screenshot);
			System.out.println("== screenshot: " + screenshot);
		}
	}
}
