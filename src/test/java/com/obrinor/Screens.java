/*
 * Shared host for every test class. The static initializer starts Backend once, the first time
 * Screens is used. waitUntil repeatedly runs the main looper and sleeps, because the app's
 * requests answer on other threads; waitForText and the tests' own conditions build on it. texts
 * flattens the visible text of a view tree, adapter rows included, into newline-joined lines that
 * tests search with contains. open and next build activities through Robolectric's full setup, and
 * logIn registers and logs in over HTTP, then stores the session in the user_info preferences.
 */
package com.obrinor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obrinor.backend.Backend;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test host: the backend stand-in, waiting for the app's background work, reading what a screen shows. */
public final class Screens {

	static {
		try {
			Backend.start();
		} catch (Exception e) {
			// A static initializer cannot throw checked exceptions. A startup failure therefore
			// surfaces as an initializer error on the first use of Screens.
			throw new RuntimeException(e);
		}
	}

	private Screens() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (the app's requests answer on other threads). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// A 15 second deadline, after which the test fails instead of hanging.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idling runs the callbacks that other threads have posted to the main looper, so the
			// condition sees their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The short sleep gives background threads time to post before the next idle pass.
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** Waits until the view tree shows the text. */
	public static void waitForText(final View root, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(root).contains(text);
			}
		});
	}

	/** The texts of the visible views, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Views that are invisible or gone are skipped along with their whole subtree, as are null
		// rows.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no line, so an empty field contributes nothing.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				// Every adapter row is rebuilt, not only those on screen, so a row scrolled away
				// still counts as shown.
				collect(list.getAdapter().getView(i, null, list), sb);
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start, post-create, resume and visible, so views are attached before
		// the caller touches them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity the given one started last. */
	public static Activity next(Activity from) throws Exception {
		// Takes the most recent started intent off the shadow, so calling this twice for one start
		// fails on the second call.
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) {
			fail("no activity started");
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		return open(type, i);
	}

	/** Registers a user with the backend and logs in as the app's LoginFragment does; returns the uName. */
	public static String logIn(String email) throws Exception {
		JSONObject user = new JSONObject();
		user.put("email", email);
		// The nickname is the part of the email before the at sign, which lets tests wait for a
		// name they can predict.
		user.put("nickName", email.substring(0, email.indexOf('@')));
		user.put("passwd", "secret");
		user.put("userType", 1);
		call("http://sportsapp.example/commInterface/v1/user/register", user);
		JSONObject login = new JSONObject();
		login.put("userType", 1);
		login.put("name", email);
		login.put("passwd", "secret");
		JSONObject m = call("http://sportsapp.example/commInterface/v1/user/login", login).getJSONObject("message");
		// commit writes synchronously, so a screen opened next already reads the session.
		context().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putString("authCode", m.getString("authCode")).putString("uName", m.getString("uName"))
				.putString("nickName", m.getString("nickName")).commit();
		return m.getString("uName");
	}

	public static void logOut() {
		context().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().clear().commit();
	}

	private static JSONObject call(String url, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes the connection send the body as a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toJSONString().getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		// The start-of-input delimiter makes next return the whole response as one token.
		String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return JSONObject.parseObject(s);
	}
}
