package com.belredor.baihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.baihui.ui.LoginActivity;
import com.belredor.baihui.ui.MainActivity;
import com.belredor.baihui.ui.RegisterActivity;
import com.belredor.baihui.ui.me.BindCardActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.HospitalServer;

/** Drives the app as a user would, against the back-end replacement started in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String PWD = "123456";
	/**
	 * Holds each started screen's controller so later steps can drive its lifecycle; only back()
	 * removes entries.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<Activity, ActivityController<? extends Activity>>();
	private static int users;

	@BeforeClass
	public static void startBackEnd() throws IOException {
		// Started once per test class, before any screen is launched.
		HospitalServer.start(8088);
	}

	/** Starts the app from the manifest's launcher intent and lets the splash elapse: the screen it lands on. */
	public static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Advances the main looper 1800 ms; a splash screen waiting longer would leave next() with
		// no started screen.
		ShadowLooper.idleMainLooper(1800, TimeUnit.MILLISECONDS);
		return next(splash);
	}

	public static Activity start(Intent intent) {
		try {
			// An intent naming a class that cannot be loaded fails the test as an AssertionError.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			CONTROLLERS.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the screen that {@code from} asked for last; {@code from} goes to the background. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		// The previous screen is paused and stopped but not destroyed, so back() can restart it.
		CONTROLLERS.get(from).pause().stop();
		return start(intent);
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Activity screen = next(from);
		assertEquals(type, screen.getClass());
		return type.cast(screen);
	}

	/** Hands the result of the finished {@code child} back to {@code parent}, which started it for a result. */
	public static void back(Activity child, Activity parent) {
		assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
		// The child's own intent identifies the request the parent made.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		CONTROLLERS.remove(child).pause().stop().destroy();
		// The parent comes back through restart and resume, as on a real back press.
		CONTROLLERS.get(parent).restart().resume();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main thread run until the condition holds: the back-end answers on other threads. */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 15 seconds of wall-clock time; the condition is checked after every pass
		// of the main looper.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Waits until the loading dialog shown last is gone: the screen's request has been answered. */
	public static void loaded() {
		// Also holds when no progress dialog was ever shown.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		// Fails when the view has no click listener.
		assertTrue(screen.findViewById(id).performClick());
		idle();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps row {@code position} of the list dialog shown last. */
	public static void pick(int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) dialog.findViewById(R.id.common_lv);
		// Builds a fresh row view for the position; the row id passed is the position too.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		idle();
	}

	/** The visible texts of a screen, in layout order. */
	public static List<String> texts(Activity screen) {
		List<String> texts = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts);
		return texts;
	}

	/** The visible texts of a view, such as a list row, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Hidden or gone views and all their children are skipped, and so are empty texts.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** A telephone no other test has used. */
	public static String newPhone() {
		// For example nanoTime % 10000 = 42 and the 7th call give "13900420007", eleven digits;
		// the counter keeps numbers apart within one JVM.
		return String.format("139%04d%04d", System.nanoTime() % 10000, ++users);
	}

	/** Registers through the login screen's "注册" (RegisterActivity, then BindCardActivity with a social security card): the login screen, back. */
	public static LoginActivity register(String phone, String name) {
		LoginActivity login = (LoginActivity) launch();
		click(login, R.id.login_tv_register);
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.et_phone, phone);
		type(register, R.id.et_pwd, PWD);
		type(register, R.id.et_again, PWD);
		click(register, R.id.tv_agree);
		click(register, R.id.btn_sure);
		BindCardActivity bind = next(register, BindCardActivity.class);
		loaded();
		click(bind, R.id.tv_type);
		// Row 0 is the social security card, which needs no hospital.
		pick(0);
		type(bind, R.id.et_card, "C" + phone);
		type(bind, R.id.et_name, name);
		click(bind, R.id.btn_sure);
		// The back-end answers on another thread; the bind screen finishes once registration
		// succeeded.
		waitFor(bind::isFinishing);
		back(bind, register);
		back(register, login);
		return login;
	}

	/** Logs in on the login screen: the main screen it opens. */
	public static MainActivity logIn(LoginActivity login, String phone, String pwd) {
		type(login, R.id.login_et_phone, phone);
		type(login, R.id.login_et_password, pwd);
		click(login, R.id.login_btn_login);
		waitFor(login::isFinishing);
		return next(login, MainActivity.class);
	}

	/** A new user, registered and logged in: the main screen. */
	public static MainActivity loggedIn(String name) {
		String phone = newPhone();
		return logIn(register(phone, name), phone, PWD);
	}

	/** Android's media provider, missing here: it scans the file a camera is to write (target SDK below 30). Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY) puts it in place. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			// Answers the scan request with the file the path names, as a file Uri under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		/**
		 * The remaining operations are stubs that return null or 0.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
