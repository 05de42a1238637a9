package main.klinikaxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import main.db.InitDatabase;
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
		// each test starts with an empty app folder, as a fresh install does
		InitDatabase.isCreatedTables = false;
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

	/** Waits until the latest dialog (the progress dialog of a load just started) has closed. */
	protected static void loaded() {
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the menu, taps the tile with the given text and returns the intent the menu started. */
	protected static Intent tile(int text) {
		Activity menu = Robolectric.buildActivity(KlinikaXPMenu.class).setup().get();
		GridView grid = menu.findViewById(R.id.gridViewMenu);
		for (int i = 0; i < grid.getCount(); i++)
			if (((KlinikaXPStruct.MainMenuItem) grid.getItemAtPosition(i)).text.equals(menu.getString(text)))
				grid.performItemClick(null, i, i);
		return Shadows.shadowOf(menu).getNextStartedActivity();
	}

	/** Builds the screen of an intent the app started, checking that it is of the given class. */
	protected static <T extends Activity> T build(Class<T> cls, Intent i) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Builds the screen of an intent the app started, whatever its class. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T build(Intent i) throws ClassNotFoundException {
		return (T) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** Builds the screen that the given one started, with the intent it started it with, checking its class. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		return build(cls, Shadows.shadowOf(from).getNextStartedActivity());
	}

	/** Builds the screen that the given one started, with the intent it started it with, whatever its class. */
	protected static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		return build(Shadows.shadowOf(from).getNextStartedActivity());
	}

	/** The text of a TextView of the screen. */
	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text of a TextView inside the view. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Types the text into a field of the screen. */
	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The drawable resource that an ImageView inside the view shows. */
	protected static int icon(View v, int id) {
		return Shadows.shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The date the given number of days from today, in the pattern. */
	protected static String day(int days, String pattern) {
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern(pattern));
	}

	/** Up to the given number of rows that a query over the stand-in's data finds (its ? filled from args), each as its columns. */
	private List<List<String>> query(int most, String sql, Object... args) {
		List<List<String>> rows = new ArrayList<>();
		try (PreparedStatement ps = server.db().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			try (ResultSet r = ps.executeQuery()) {
				while (rows.size() < most && r.next()) {
					List<String> row = new ArrayList<>();
					for (int i = 1; i <= r.getMetaData().getColumnCount(); i++)
						row.add(r.getString(i));
					rows.add(row);
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return rows;
	}

	/** The columns of the first row that the query finds; empty if it finds none. */
	protected List<String> row(String sql, Object... args) {
		List<List<String>> r = query(1, sql, args);
		return r.isEmpty() ? new ArrayList<>() : r.get(0);
	}

	/** The first value that the query finds, or null. */
	protected String one(String sql, Object... args) {
		List<String> r = row(sql, args);
		return r.isEmpty() ? null : r.get(0);
	}

	/** The first column of every row that the query finds. */
	protected List<String> column(String sql, Object... args) {
		List<String> c = new ArrayList<>();
		for (List<String> r : query(Integer.MAX_VALUE, sql, args))
			c.add(r.get(0));
		return c;
	}
}
