// Host setting: lets Android's own TabHost and TabSpec run under Robolectric in place of its shadows, which neither select
// the first tab nor show the indicators as the device does.
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
