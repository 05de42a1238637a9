/*
 * Calls JUnit from main so that Robolectric's runner supplies the Android environment for a single
 * launch. Launch starts ClinicServer and writes its address into static URL settings before any
 * activity exists. It then lets the main looper run until a dialog appears or about a second
 * passes, and prints the visible text of the window and of any dialog still showing.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import main.dogid.DogIdSender;
import main.klinikaxp.KlinikaXPSettings;
import main.klinikaxp.KlinikaXPVademecumInfo;
import main.klinikaxp.SambaShare;
import standin.ClinicServer;

/**
 * The start: runs the stand-in clinic server and the Samba share, points the app at the server and, under Robolectric as the
 * Android host, launches the manifest's launcher activity, then prints what the screen shows.
 */
public class Start {
	public static void main(String[] args) {
		// JUnitCore.main ends the JVM with an exit status taken from the run's result.
		JUnitCore.main(Launch.class.getName());
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			ClinicServer server = ClinicServer.start(0);
			// These static fields are set before buildActivity so the launched screens use them;
			// base() must end with a slash, since paths are appended to it directly.
			KlinikaXPSettings.Sever = server.base();
			DogIdSender.RegistryUrl = server.base() + "dogid/register.php";
			KlinikaXPVademecumInfo.PicturesUrl = server.base() + "vademecum/images/";
			SambaShare share = new SambaShare();
			System.out.println("Stand-in clinic server: " + server.base());
			System.out.println("SMB share (Samba): " + share.host() + " /Media");
			Context context = RuntimeEnvironment.getApplication();
			// The package manager resolves the manifest's launcher activity; without one the
			// intent is null and getComponent throws.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// At most 50 rounds of idling the main looper and sleeping 20 ms, about one second,
			// leaving early once any dialog exists.
			for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
			System.out.println("== " + activity.getClass().getSimpleName() + " ==");
			print(activity.getWindow().getDecorView());
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== dialog ==");
				print(dialog.getWindow().getDecorView());
			}
			share.stop();
		}

		private static void print(View view) {
			// A hidden view is skipped together with all its children.
			if (view.getVisibility() != View.VISIBLE)
				return;
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				// An empty TextView prints its hint in parentheses; with no hint either, the text
				// is "(null)" and nothing is printed.
				String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
				if (!shown.equals("(null)"))
					System.out.println(view.getClass().getSimpleName() + ": " + shown);
			}
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					print(((ViewGroup) view).getChildAt(i));
		}
	}
}
