package com.elvolor.lyfebucket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.elvolor.lyfebucket.server.StandInServer;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the job tests share: the web service's stand-in, waiting on the app, moving between its screens. */
public final class AppTest {

	private AppTest() {
	}

	/** Starts the stand-in once for the whole run and points the app at it (before LyfeBucketUtils loads). */
	public static synchronized String server() {
		String url = StandInServer.baseUrl();
		if (url == null) {
			url = StandInServer.start(0);
			System.setProperty("lyfebucket.server", url);
		}
		return url;
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (in real time, so background tasks can finish) until cond holds; fails after 20 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(30);
		}
	}

	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(app(), cls));
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for from to start another screen, then launches that one as the app would. */
	public static Activity next(Activity from) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
			return launch(cls, started[0]);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view.performClick());
	}

	/** One call to the stand-in, the way the app posts its forms; returns the JSON answer. */
	public static JSONObject call(String method, String... params) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(server() + method).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The user accepts every share offered to them, as from the notifications. */
	public static void acceptShares(String user) {
		org.json.JSONArray offers = call("GetAllNotification", "UserAccountId", user).optJSONArray("Notifications");
		for (int i = 0; i < offers.length(); i++)
			call("AcceptNotification", "ActivityLogId", offers.optJSONObject(i).optString("ActivityLogId"), "UserAccountId", user);
	}

	/** A new account on the stand-in; returns its UserAccountId. */
	public static String register(String email, String password) {
		return call("Register", "username", "", "FirstName", "Ann", "LastName", "Lee", "Date", "01", "Month", "02",
				"Year", "1990", "Sex", "Female", "email", email, "password", password, "CountryCode", "",
				"MobileNumber", "").optString("UserAccountId");
	}

	/**
	 * From the start, as a returning user: SplashActivity routes to the login screen, which logs in
	 * against the stand-in and opens the dashboard; returns the dashboard.
	 */
	public static Activity login(String email, String password) {
		server();
		app().getSharedPreferences("NeverShow", 0).edit().putString("splash", "splash").commit();
		Activity splash = launch(SplashActivity.class);
		Activity login = next(splash);
		type(login, R.id.edtLoginEmail, email);
		type(login, R.id.edtLoginPassword, password);
		click(login, R.id.btnLogin);
		return next(login);
	}

	/** A new account, logged in from the start; returns the dashboard. */
	public static Activity newUser(String email) {
		server();
		register(email, "Secret#1");
		return login(email, "Secret#1");
	}
}
