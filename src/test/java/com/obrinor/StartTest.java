/*
 * Starts the app at its splash screen after seeding a news item and a group. It checks the
 * hand-off to MainActivity, the five tabs and the group tab's list. It then passes an exception to
 * the default uncaught-exception handler and checks the log file that handler writes under
 * external storage.
 */
package com.obrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.obrinor.backend.Backend;
import com.obrinor.cycling.R;
import com.obrinor.run.activity.MainActivity;
import com.obrinor.run.activity.SplashActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashHandsOverToTheTabsAndTheGroupTabShowsTheBackendsGroups() throws Exception {
		Screens.logOut();
		Backend.addNews("启动测试新闻", "<p>正文</p>", null, true);
		Backend.addGroup("启动测试骑行团", "介绍", null, null);
		// The prior handler is saved so it can be restored. The no-op handler set next must be
		// replaced during startup, because the direct call below is expected to write a log.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
			}
		});
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advancing the main looper by one simulated second runs whatever the splash posted for
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		Activity main = Screens.next(splash);
		assertEquals(MainActivity.class, main.getClass());
		Screens.waitForText(main.getWindow().getDecorView(), "启动测试新闻");
		String tabs = Screens.texts(main.findViewById(R.id.main_tabs));
		assertEquals("首页\n群组\n活动\n照片\n更多\n", tabs);

		main.findViewById(R.id.main_tab_group).performClick();
		Screens.waitForText(main.findViewById(R.id.main_content), "启动测试骑行团");

		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash after the start"));
		Thread.setDefaultUncaughtExceptionHandler(before);
		File[] logs = new File(Environment.getExternalStorageDirectory(), "ObrinorRun/Unhandled").listFiles();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log.contains("IllegalStateException: crash after the start"));
		// The trace is matched by a prefix of this method's name, so renaming the test breaks this
		// check.
		assertTrue(log.contains("at com.obrinor.StartTest.splashHandsOver"));
	}
}
