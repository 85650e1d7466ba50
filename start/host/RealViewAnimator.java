// Host setting: lets Android's own ViewAnimator run under Robolectric in place of its shadow, whose index of its own
// makes an ImageSwitcher put each new picture into the same child while the child shown alternates.
package host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
