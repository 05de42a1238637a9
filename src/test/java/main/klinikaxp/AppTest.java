package main.klinikaxp;

import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import main.dogid.DogIdSender;
import standin.ClinicServer;

/** Runs each test against a fresh stand-in clinic server that the app and its outside hosts point at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ClinicServer server;

	@Before
	public void startServer() throws Exception {
		server = ClinicServer.start(0);
		KlinikaXPSettings.Sever = server.base();
		DogIdSender.RegistryUrl = server.base() + "dogid/register.php";
		KlinikaXPVademecumInfo.PicturesUrl = server.base() + "vademecum/images/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, where the app's worker threads post their results, until done. */
	protected static void waitUntil(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Waits for a question dialog whose text contains the given words, then clicks one of its buttons. */
	protected static void answer(String words, int button) {
		waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing()
					&& String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) d).getMessage()).contains(words);
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static final int YES = DialogInterface.BUTTON_POSITIVE, NO = DialogInterface.BUTTON_NEGATIVE;
}
