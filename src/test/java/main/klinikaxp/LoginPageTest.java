package main.klinikaxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginPageTest extends AppTest {
	/** J1: the launcher entry opens the login page; the first run asks for the theme and stores it. */
	@Test
	public void launchAsksThemeOnFirstRun() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity page = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertEquals(KlinikaXPLoginPage.class, page.getClass());
		for (int id : new int[] {R.id.UserName, R.id.Pass, R.id.Token, R.id.vetcodeId, R.id.btnLogin})
			assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());

		answer("Wygląd można zmienić", NO);
		waitUntil(() -> "Black".equals(new DatabaseHandlerParams(page).getParamValue("Theme")));

		Activity again = Robolectric.buildActivity(KlinikaXPLoginPage.class, launch).setup().get();
		assertNotNull(again.findViewById(R.id.btnLogin));
		assertEquals(R.style.KlinikaXPThemeBlack, (int) org.robolectric.Shadows.shadowOf(again).callGetThemeResId());
	}
}
