/*
 * Stand-in for the phone's launcher: with the site's stand-in serving, it starts the app's launcher
 * activity under Robolectric as a launcher does (ACTION_MAIN, CATEGORY_LAUNCHER) and prints what
 * the start screen shows. The README's start command runs it.
 */
package site;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import reg.ru.AppTestRunner;

@RunWith(AppTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		SiteStandIn.serve("user", "secret");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ru.reg");
		Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(start, launch).setup().get();
		show(screen.getWindow().getDecorView());
	}

	private static void show(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println((view.isClickable() ? "[ " : "  ") + ((TextView) view).getText() + (view.isClickable() ? " ]" : ""));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
