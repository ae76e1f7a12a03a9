package com.quarefen.totalbell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

/**
 * Starts the app as the launcher does, with the host's part around it: mounted storage and the
 * stand-in server for the sites' host names. It prints what each screen shows until the home
 * screen is up. Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	static PrintStream out = System.out;

	@Test
	public void start() throws Exception {
		// The app's own console logging is left out of what is printed here.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
			}
		}));
		Host.setUp();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), GuidActivity.class);
		while (intent != null) {
			final Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			Host.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(activity).peekNextStartedActivity() != null || !(activity instanceof GuidActivity);
				}
			});
			out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView(), "  ");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				out.println("== dialog");
				print(dialog.getWindow().getDecorView(), "  ");
			}
			intent = activity instanceof GuidActivity ? shadowOf(activity).getNextStartedActivity() : null;
		}
		out.flush();
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.println(indent + ((TextView) view).getText().toString().replace("\r\n", " | ").trim());
		} else if (view.getContentDescription() != null) {
			out.println(indent + "[" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
