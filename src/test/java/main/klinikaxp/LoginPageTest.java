/*
 * Robolectric tests that drive the login screen the way a user does. They cover the launcher
 * entry, the first-run theme question and its stored answer, and a refused login whose typed
 * fields the test reads back from the server's log table. They also cover the token fields hidden
 * behind the options menu, the no-network toast, and Cancel ending the process. Each test builds
 * fresh activities. Anything carried from one build to the next, such as the theme or the
 * remembered user name and password, travels through the app's own databases and not through
 * activity objects.
 */
package main.klinikaxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginPageTest extends AppTest {
	/** J1: the launcher entry opens the login page; the first run asks for the theme and stores it. */
	@Test
	public void launchAsksThemeOnFirstRun() throws Exception {
		// The activity is resolved from the package's launcher intent rather than named, so the
		// test checks which class the launcher entry really opens.
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity page = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertEquals(KlinikaXPLoginPage.class, page.getClass());
		// Nothing is stored before this build, so the token and vetcode fields show. In the third
		// test, storing a vetcode first leaves Token hidden.
		for (int id : new int[] {R.id.UserName, R.id.Pass, R.id.Token, R.id.vetcodeId, R.id.btnLogin})
			assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());

		// The theme question has to be on screen before Back can be pressed on it.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().onBackPressed(); // Back leaves the question open: its thread waits for an answer
		// The question is answered NO, which the next wait expects to store the "Black" theme.
		answer("Wygląd można zmienić", NO);
		// The answer is written away from the test thread, so the params table is polled rather
		// than read once.
		waitUntil(() -> "Black".equals(new DatabaseHandlerParams(page).getParamValue("Theme")));

		// A second build from the same intent reads the stored theme at start-up, so it must carry
		// the Black style resource.
		Activity again = Robolectric.buildActivity(KlinikaXPLoginPage.class, launch).setup().get();
		assertNotNull(again.findViewById(R.id.btnLogin));
		assertEquals(R.style.KlinikaXPThemeBlack, (int) org.robolectric.Shadows.shadowOf(again).callGetThemeResId());
	}

	/** J2: the typed fields reach the server, which refuses the licence; remember me fills them in next time. */
	@Test
	public void loginIsRefusedAndRemembered() throws Exception {
		Activity page = Robolectric.buildActivity(KlinikaXPLoginPage.class).setup().get();
		// Answering the theme question first keeps it from covering the login form.
		answer("Wygląd można zmienić", YES);
		type(page, R.id.Token, "TOK-1");
		type(page, R.id.vetcodeId, "2130");
		type(page, R.id.UserName, "anna");
		type(page, R.id.Pass, "tajne");
		((CheckBox) page.findViewById(R.id.MemUserPass)).setChecked(true);
		page.findViewById(R.id.btnLogin).performClick();
		// The toast carries the server's refusal text, so the request reached the server and its
		// answer came back.
		waitUntil(() -> "Licencja na korzystanie z modułu wygasła.".equals(ShadowToast.getTextOfLatestToast()));
		// The server's LOGIN_LOG holds a row with the typed login, which shows the field values
		// were sent even though the licence was refused.
		try (java.sql.ResultSet r = server.db().createStatement().executeQuery("SELECT * FROM LOGIN_LOG")) {
			assertEquals(true, r.next());
			assertEquals("anna", r.getString("login"));
		}

		// A new page with no typing at all must come up with the remembered values filled in.
		Activity next = Robolectric.buildActivity(KlinikaXPLoginPage.class).setup().get();
		assertEquals("anna", ((TextView) next.findViewById(R.id.UserName)).getText().toString());
		assertEquals("tajne", ((TextView) next.findViewById(R.id.Pass)).getText().toString());
	}

	/** J2: the menu item shows the hidden token fields; with no network the login is not sent. */
	@Test
	public void menuShowsTokenFieldsAndNoNetworkIsToasted() throws Exception {
		// A vetcode stored before the page opens makes it start with Token hidden, as the next
		// assertion checks.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addVetcode(vetcode());
		Activity page = Robolectric.buildActivity(KlinikaXPLoginPage.class).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.Token).getVisibility());
		// A menu item with id 0 is enough for the page to show the token and vetcode fields.
		page.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals(View.VISIBLE, page.findViewById(R.id.Token).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.vetcodeTextView).getVisibility());

		// A null active network means no connection, so Login must stop before sending and show a
		// toast.
		Shadows.shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		page.findViewById(R.id.btnLogin).performClick();
		// The expected toast is the NoInternetConnection string followed by a period.
		assertEquals(page.getString(R.string.NoInternetConnection) + ".", ShadowToast.getTextOfLatestToast());
	}

	/** J2: Cancel quits the program. */
	@Test
	@SuppressWarnings("removal")
	public void cancelQuits() {
		Activity page = Robolectric.buildActivity(KlinikaXPLoginPage.class).setup().get();
		// A one-element array lets the anonymous manager below hand the exit code back to the
		// test.
		int[] status = {-1};
		// The installed manager turns System.exit into an exception, so the exit code can be seen
		// without stopping the JVM that runs the tests.
		System.setSecurityManager(new SecurityManager() {
			// The empty override lets every other permission check pass while the manager is
			// installed.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				// The code is recorded before the throw, because the throw ends the exit call.
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			page.findViewById(R.id.btnCancelLogin).performClick();
		} catch (SecurityException expected) {
		} finally {
			// The manager is removed in finally, so later tests run without it even if the click
			// fails.
			System.setSecurityManager(null);
		}
		// The value stays -1 if no exit happened, so 0 proves Cancel called exit with status 0.
		assertEquals(0, status[0]);
	}

	/**
	 * Builds a vetcode record with the same token and code that the second test types.
	 */
	private static KlinikaXPStruct.loginVetcode vetcode() {
		KlinikaXPStruct.loginVetcode vc = new KlinikaXPStruct.loginVetcode();
		vc.Settoken("TOK-1");
		vc.Setvetcode("2130");
		return vc;
	}
}
