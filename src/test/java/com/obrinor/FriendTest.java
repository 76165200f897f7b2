/*
 * Checks the friend features against the Backend test server: nearby lists ordered by distance,
 * clearing one's own position, shake matching, and a friend request accepted from the system
 * notices. Seeded users get positions from Backend.setLocation, and the logged-in device gets one
 * from LocationManagerProxy.setLocation. A test switches users with Screens.logIn between steps to
 * act on both sides of an exchange. Screens that load asynchronously are awaited through
 * Screens.waitUntil polls before any assertion.
 */
package com.obrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.LocationManagerProxy;
import com.obrinor.backend.Backend;
import com.obrinor.cycling.R;
import com.obrinor.run.activity.MainActivity;
import com.obrinor.run.activity.NearActivity;
import com.obrinor.run.activity.PersonalPageAvtivity;
import com.obrinor.run.activity.ShakeActivity;
import com.obrinor.run.vo.GroupDetail;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Friends: nearby by distance, clearing one's position, shake, friend request and its answer. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

	@Test
	public void nearbyListsTheNearUserBeforeTheFarOne() throws Exception {
		// On the same longitude, the viewer sits at -33.9, nearrider 0.001° away (about 111 m) and
		// farrider 0.01° away (about 1.1 km).
		Backend.setLocation(Backend.addUser("near_far@t.example", "x", "farrider", 1), -33.91, 18.4);
		Backend.setLocation(Backend.addUser("near_near@t.example", "x", "nearrider", 2), -33.901, 18.4);
		Screens.logIn("near_me@t.example");
		LocationManagerProxy.setLocation(-33.9, 18.4);
		Activity near = Screens.open(NearActivity.class, new Intent());
		// Once the far user shows, the list is filled; the near row must then come first, with its
		// distance read as 111米.
		Screens.waitForText(near.getWindow().getDecorView(), "farrider");
		String texts = Screens.texts(near);
		assertTrue(texts.indexOf("nearrider\n") < texts.indexOf("farrider\n"));
		assertTrue(texts.contains("111米"));
	}

	@Test
	public void clearingRemovesMeFromOthersNearby() throws Exception {
		LocationManagerProxy.setLocation(-41.3, 174.8);
		Screens.logIn("clearme@t.example");
		// Opening the nearby screen as clearme at this position is what the viewer's screen below
		// relies on to list clearme.
		final Activity mine = Screens.open(NearActivity.class, new Intent());
		waitForList(mine, R.id.lv_nearby);
		Screens.logIn("clearview@t.example");
		Activity before = Screens.open(NearActivity.class, new Intent());
		Screens.waitForText(before.getWindow().getDecorView(), "clearme");
		// Logs back in as clearme before using the screen opened earlier, so the clear acts for
		// that user.
		Screens.logIn("clearme@t.example");
		mine.findViewById(R.id.btn_options).performClick();
		final Activity option = Screens.next(mine);
		option.findViewById(R.id.exitAndClean).performClick();
		// The options screen finishes once clearing is done, and a new nearby screen for the
		// viewer must then omit clearme.
		waitFinished(option);
		assertEquals("清除成功!", ShadowToast.getTextOfLatestToast());
		Screens.logIn("clearview@t.example");
		Activity after = Screens.open(NearActivity.class, new Intent());
		waitForList(after, R.id.lv_nearby);
		assertFalse(Screens.texts(after).contains("clearme"));
	}

	@Test
	public void shakeMatchesTwoUsersShakingTogether() throws Exception {
		SensorManager sm = (SensorManager) Screens.context().getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager lists no accelerometer until one is added here, before the
		// shake screens start.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		Screens.logIn("shakefirst@t.example");
		LocationManagerProxy.setLocation(-20.0, 57.5);
		ActivityController<ShakeActivity> first = Robolectric.buildActivity(ShakeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Sends one reading of 20 on each axis, enough to start the search as the dialog that
		// follows shows. That dialog must close before the second user shakes.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 20, 20, 20 }).build());
		final Dialog asking = ShadowDialog.getLatestDialog();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !asking.isShowing();
			}
		});
		// Pausing keeps the first screen inactive while the second user, 0.001° south (about 111
		// m), shakes and must be matched with shakefirst.
		first.pause();
		Screens.logIn("shakesecond@t.example");
		LocationManagerProxy.setLocation(-20.001, 57.5);
		Activity second = Screens.open(ShakeActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 20, 20, 20 }).build());
		Screens.waitForText(second.getWindow().getDecorView(), "shakefirst");
		assertTrue(Screens.texts(second).contains("111米"));
	}

	@Test
	public void acceptedRequestMakesFriends() throws Exception {
		// Both users log in once so that each exists. asker stays logged in to send the request
		// from answerer's page.
		String answerer = Screens.logIn("answerer@t.example");
		String asker = Screens.logIn("asker@t.example");
		final Activity page = openPersonalPage(answerer);
		Screens.waitForText(page.getWindow().getDecorView(), "加为好友");
		page.findViewById(R.id.btn_options).performClick();
		Screens.waitForText(page.getWindow().getDecorView(), "等待验证");
		Screens.logIn("answerer@t.example");
		Activity main = Screens.open(MainActivity.class, new Intent());
		main.findViewById(R.id.main_tab_more).performClick();
		// The more tab counts one pending request. The notice row is built fresh from the adapter
		// and its accept button is clicked.
		Screens.waitForText(main.getWindow().getDecorView(), "1个请求");
		main.findViewById(R.id.rl_sys_notify_btn).performClick();
		Activity notices = Screens.next(main);
		assertTrue(Screens.texts(notices).contains("asker请求加您为好友"));
		final ListView list = (ListView) notices.findViewById(R.id.lv_sys_notify);
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_request_accept).performClick();
		// Accepting removes the request, so the list empties. Asker's page, seen by answerer, must
		// then hide the add-friend button.
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		});
		final Activity friend = openPersonalPage(asker);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return friend.findViewById(R.id.btn_options).getVisibility() == View.GONE;
			}
		});
	}

	private static Activity openPersonalPage(String uname) {
		// Only create_uname is set, and the personal page receives this GroupDetail under the
		// "groupInfo" extra.
		GroupDetail detail = new GroupDetail();
		detail.create_uname = uname;
		return Screens.open(PersonalPageAvtivity.class, new Intent().putExtra("groupInfo", detail));
	}

	private static void waitForList(final Activity a, final int id) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits only for an adapter to be set, not for rows, so an empty result also ends
				// the wait.
				return ((ListView) a.findViewById(id)).getAdapter() != null;
			}
		});
	}

	private static void waitFinished(final Activity a) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void pageWhoseUserDidNotLoadStillOpensTheHomepage() throws Exception {
		// u-gone was never added to the backend, yet the homepage link must still start an intent
		// whose "aduri" ends with that user's path.
		Activity page = openPersonalPage("u-gone");
		page.findViewById(R.id.list_creater_pic).performClick();
		page.findViewById(R.id.tv_go_homepage).performClick();
		assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("aduri").endsWith("/user/u-gone"));
	}
}
