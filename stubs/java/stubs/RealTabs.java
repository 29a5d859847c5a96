/*
 * The empty @Implements classes override nothing, so the framework's real methods run; only
 * Embedded and Sandbox change behaviour.
 */
package stubs;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Part of the host here: Robolectric's own shadows of TabHost, its TabSpec, TabActivity and ActivityGroup only
 * record the tabs and start no tab activity. These empty shadows, named in robolectric.properties, take
 * their place, so the real classes of android-all run, as on a device. An activity that runs inside
 * another (a tab, a page of an ActivityGroup) has that one as its parent and finishes through it, as on a
 * device; Robolectric's shadow of Activity would answer no parent and only mark it finished. The tab activities start through
 * ActivityThread, which asks the SDK sandbox about each intent with a system context that Robolectric
 * lacks: here no intent is a sandbox activity's, as for an app on a device.
 */
public class RealTabs {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(Activity.class)
	public static class Embedded extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
			return parent != null ? parent : super.getParent();
		}

		@Implementation
		protected void finish() {
			if (ReflectionHelpers.getField(realActivity, "mParent") != null) {
				reflector(Finish.class, realActivity).finish();
			} else {
				super.finish();
			}
		}
	}

	@ForType(Activity.class)
	interface Finish {
		@Direct
		void finish();
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Embedded {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends Embedded {
	}

	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Ignores both arguments, whereas the real method decides from the intent.
			return false;
		}
	}
}
