package com.obrinor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obrinor.backend.Backend;
import com.obrinor.run.activity.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (the host's part): the backend stand-in with a little content,
 * SplashActivity, its hand-over, and what the main screen then shows.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Backend.start();
		// One ad, one featured news item and one group, so the main screen has something to show.
		Backend.addAd("环湖骑行节", 1, "http://sportsapp.example/ad/1");
		Backend.addNews("春季骑行路线推荐", "<p>沿江绿道，全程四十公里。</p>", null, true);
		Backend.addGroup("周末骑行团", "每周六早上出发", null, null);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the clock a second so the splash's timed hand-over runs.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		final Activity main = Screens.next(splash);
		Screens.waitForText(main.getWindow().getDecorView(), "春季骑行路线推荐");
		// Prints what the main screen shows, one text a line.
		System.out.println(Screens.texts(main));
	}
}
