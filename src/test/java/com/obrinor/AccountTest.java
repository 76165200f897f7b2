/*
 * Robolectric tests that drive LoginActivity through real view clicks against Backend. They cover
 * registration and login, refused logins, profile and region edits, QQ and Weibo binding, avatar
 * upload and caching, and screen recreation during a request. Each test logs out first, builds a
 * fresh mail address, and waits on conditions through Screens.waitUntil. The @After hook drains
 * the AsyncTask serial queue so no task runs into the next test.
 */
package com.obrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.obrinor.backend.Backend;
import com.obrinor.common.R;
import com.obrinor.common.ui.LoginActivity;
import com.obrinor.common.ui.RegionSelectionActivity;
import com.obrinor.common.utils.CommonUtils;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account: register and log in, the login refusals, profile and region changes, QQ sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Shared counter appended to each address, so two addresses made in the same millisecond still
	 * differ. Tests also reuse it to make nicknames unique.
	 */
	private static int seq;

	private static String mail(String name) {
		return name + System.currentTimeMillis() + "x" + (++seq) + "@account.example";
	}

	private static void waitFor(final Activity a, final int id) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				View v = a.findViewById(id);
				// isShown needs the view and all its ancestors to be visible, not just present in
				// the hierarchy.
				return v != null && v.isShown();
			}
		});
	}

	private static void waitForToast(final String text) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so an earlier match no longer counts once
				// another toast has appeared.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void logInWithViews(LoginActivity a, String mail, String passwd) throws Exception {
		// Waits for the login button before typing, so it works while the screen is still loading.
		waitFor(a, R.id.settings_login_now_tv);
		type(a, R.id.settings_mail_ll_et, mail);
		type(a, R.id.settings_passwd_ll_et, passwd);
		a.findViewById(R.id.settings_login_now_tv).performClick();
	}

	/** A test ends when its background tasks have, so none writes into the next test's files. */
	@After
	public void waitForItsBackgroundTasks() throws Exception {
		waitForBackgroundTasks();
	}

	@Test
	public void registerThenLogInWithTheSameFields() throws Exception {
		Screens.logOut();
		String mail = mail("reg");
		// seq was just incremented by mail(), so the nickname carries the same number as this
		// test's address.
		String nick = "骑手" + seq;
		LoginActivity a = Screens.open(LoginActivity.class, null);
		waitFor(a, R.id.new_user_regist_button_fl);
		a.findViewById(R.id.new_user_regist_button_fl).performClick();
		waitFor(a, R.id.settings_regist_tv);
		type(a, R.id.settings_regist_mail_ll_et, mail);
		type(a, R.id.settings_regist_nick_name_ll_et, nick);
		type(a, R.id.settings_regist_passwd_ll_et, "pw123");
		a.findViewById(R.id.settings_regist_tv).performClick();
		waitForToast("注册成功");
		// Registration ends on the profile showing the nickname, with the quit row available.
		Screens.waitForText(a.getWindow().getDecorView(), nick);

		a.findViewById(R.id.settings_user_info_quit_fl).performClick();
		// Quitting takes effect synchronously, so isLogin is false right after the click.
		assertFalse(CommonUtils.isLogin(a));
		logInWithViews(a, mail, "pw123");
		waitForToast("登录成功");
		waitFor(a, R.id.settings_user_info_quit_fl);
		assertTrue(Screens.texts(a).contains(nick));
		assertTrue(CommonUtils.isLogin(a));
	}

	@Test
	public void loginRefusesEmptyMailAndWrongPassword() throws Exception {
		Screens.logOut();
		String mail = mail("wrong");
		// The password is "right"; the third argument is the nickname, as in the other addUser
		// calls.
		Backend.addUser(mail, "right", "wrongpw", 1);
		LoginActivity a = Screens.open(LoginActivity.class, null);
		logInWithViews(a, "", "right");
		// Empty mail is refused before any request, so the toast is checked at once, unlike the
		// wrong-password case below.
		assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());

		logInWithViews(a, mail, "wrong");
		waitForToast("登录失败 密码错误");
		assertFalse(CommonUtils.isLogin(a));
		assertTrue(a.findViewById(R.id.settings_login_now_tv).isShown());
	}

	@Test
	public void profileAndRegionChangesAreKeptByTheBackend() throws Exception {
		Screens.logOut();
		String mail = mail("profile");
		// The re-login at the end relies on this account's password being "secret".
		Screens.logIn(mail);
		String nick = "新昵称" + seq;
		LoginActivity a = Screens.open(LoginActivity.class, null);
		waitFor(a, R.id.settings_user_info_sex_ll);

		a.findViewById(R.id.settings_user_info_sex_ll).performClick();
		AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
		// Position 1 in the sex list, which the final check expects to show as 女.
		sex.getListView().performItemClick(null, 1, 1);
		waitForToast("资料修改成功");

		// Clears the previous success toast; otherwise the next wait would pass at once on the
		// same text.
		ShadowToast.reset();
		a.findViewById(R.id.settings_user_info_nick_name_ll).performClick();
		AlertDialog nickDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) nickDialog.findViewById(R.id.nick_name_alert_dialog_et)).setText(nick);
		nickDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("资料修改成功");

		ShadowToast.reset();
		a.findViewById(R.id.settings_user_info_region_ll).performClick();
		final Activity r = Screens.next(a);
		assertTrue(r instanceof RegionSelectionActivity);
		ExpandableListView list = ((RegionSelectionActivity) r).getExpandableListView();
		// With group 0 collapsed and group 1 expanded, flat position 0 is group 0, 1 is group 1, 2
		// is its first child and 3 its second. That second child is the one expected as 天津  河西区.
		list.expandGroup(1);
		list.performItemClick(null, 3, 3);
		waitForToast("资料修改成功");
		// Picking a region closes the selection screen once the change is saved.
		assertTrue(r.isFinishing());

		a.findViewById(R.id.settings_user_info_quit_fl).performClick();
		// Logging out and in again reloads the profile from Backend, so the check proves the
		// backend kept the edits.
		logInWithViews(a, mail, "secret");
		waitForToast("登录成功");
		waitFor(a, R.id.settings_user_info_quit_fl);
		String texts = Screens.texts(a);
		// The expected block assumes Screens.texts yields labels and values one per line; the
		// assertion message prints them all on failure.
		assertTrue(texts, texts.contains("昵称\n" + nick + "\n性别\n女\n地区\n天津  河西区"));
	}

	@Test
	public void qqSignInOfANewUserEndsLoggedIn() throws Exception {
		Screens.logOut();
		// The controller is kept so the activity can be paused and resumed below.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity a = c.get();
		waitFor(a, R.id.settings_login_qzone);
		assertTrue(a.findViewById(R.id.settings_login_qqweibo).isShown());
		a.findViewById(R.id.settings_login_qzone).performClick();
		final Activity t = Screens.next(a);
		// The QQ screen finishing marks the end of sign-in; only then is the login state checked.
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return t.isFinishing();
			}
		});
		assertTrue(CommonUtils.isLogin(a));

		// The profile is waited for only after a pause and resume cycle.
		c.pause().resume();
		waitFor(a, R.id.settings_user_info_quit_fl);
		String texts = Screens.texts(a);
		assertTrue(texts, texts.contains("qq-user-qq-100000001"));
		assertTrue(texts, texts.contains("QQ\n已绑定"));
		assertTrue(texts, texts.contains("腾讯微博"));
	}

	@Test
	public void avatarFromACropAppIsUploadedAndShown() throws Exception {
		Screens.logOut();
		Screens.logIn(mail("avatar"));
		final LoginActivity a = Screens.open(LoginActivity.class, null);
		waitFor(a, R.id.settings_user_info_head_portrait_ll_iv);
		// Registers a crop activity for the CROP intent so the app finds one and starts it.
		ResolveInfo crop = new ResolveInfo();
		crop.activityInfo = new ActivityInfo();
		crop.activityInfo.packageName = "com.example.crop";
		crop.activityInfo.name = "com.example.crop.CropActivity";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
		a.findViewById(R.id.settings_user_info_head_portrait_ll_iv).performClick();
		// Answers whichever activity the avatar click started. No file is written for this URI;
		// the bitmap comes back in the crop result's data extra.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("picked.jpg"))));
		Intent cropping = shadowOf(a).getNextStartedActivity();
		assertEquals("com.example.crop.CropActivity", cropping.getComponent().getClassName());
		// A 20x10 bitmap, so the width check below recognizes it in the ImageView.
		Bitmap cropped = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(cropping, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForToast("头像上传成功");
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Drawable head = ((ImageView) a.findViewById(R.id.settings_user_info_head_portrait_ll_iv)).getDrawable();
				return head instanceof BitmapDrawable && ((BitmapDrawable) head).getBitmap().getWidth() == 20;
			}
		});
		// The uploaded avatar also leaves at least one file in the image cache directory on
		// external storage.
		String[] saved = new File(Environment.getExternalStorageDirectory(), "SportsApp/.images").list();
		assertTrue(saved != null && saved.length > 0);
	}

	@Test
	public void weiboTokensLastTheirLifetimes() throws Exception {
		Screens.logOut();
		Screens.logIn(mail("tokens"));
		LoginActivity a = Screens.open(LoginActivity.class, null);
		waitFor(a, R.id.layout_tencent);
		// The Sina row is the parent of its bound-status text, while the Tencent row has its own
		// id.
		View sina = (View) a.findViewById(R.id.settings_sina_bound_text).getParent();
		View tencent = a.findViewById(R.id.layout_tencent);
		// Each row click opens an authorization screen, and its finishing means the token was
		// stored.
		for (View row : new View[] { sina, tencent }) {
			row.performClick();
			final Activity t = Screens.next(a);
			Screens.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return t.isFinishing();
				}
			});
		}
		// bound to Tencent Weibo three hours ago: the token lasts 90 days, no new authorization is offered
		Util.saveSharePersistent(a, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000 - 3 * 3600));
		tencent.performClick();
		// The authorize button in the latest dialog stays GONE while the token is still valid.
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.authorize).getVisibility());
		sina.performClick();
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.authorize).getVisibility());
		// once the Sina token's lifetime has run out, a new authorization is offered
		a.getSharedPreferences("sp_sina", 0).edit().putLong("sina_expiring", System.currentTimeMillis() - 1000).commit();
		sina.performClick();
		assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.authorize).getVisibility());
	}

	@Test
	public void avatarShownOnceIsReadBackFromTheImageCache() throws Exception {
		Screens.logOut();
		String mail = mail("cache");
		Backend.addUser(mail, "pw", "缓存" + seq, 1);
		LoginActivity a = Screens.open(LoginActivity.class, null);
		logInWithViews(a, mail, "pw");
		waitFor(a, R.id.settings_user_info_quit_fl);
		// Lets the avatar download and cache write finish before the directory is read.
		waitForBackgroundTasks();
		File[] saved = new File(Environment.getExternalStorageDirectory(), "SportsApp/.images").listFiles();
		assertEquals(1, saved.length);
		// Backdates the file by an hour so any rewrite on the second visit changes lastModified.
		// The value is read back because file systems may round the time set.
		saved[0].setLastModified(System.currentTimeMillis() - 3600 * 1000);
		long cachedAt = saved[0].lastModified();

		LoginActivity again = Screens.open(LoginActivity.class, null);
		waitFor(again, R.id.settings_user_info_quit_fl);
		waitForBackgroundTasks();
		// An unchanged timestamp means the second screen used the cached file instead of saving it
		// again.
		assertEquals(cachedAt, saved[0].lastModified());
	}

	/** Waits until the AsyncTasks started so far have run (they run one after another). */
	private static void waitForBackgroundTasks() throws Exception {
		// A one-element array lets the anonymous Runnable set the flag.
		final boolean[] done = new boolean[1];
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
		// task queued before it on that executor.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	private static void assertDialogShownOn(Activity a) {
		// The latest dialog must be showing and belong to the given activity, so a dialog left on
		// a destroyed instance fails.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The dialog's context is a ContextWrapper around the activity, so the base context is
		// compared.
		assertSame(a, ((ContextWrapper) d.getContext()).getBaseContext());
	}

	@Test
	public void loginAfterTheScreenTurnsWaitsOnTheNewScreen() throws Exception {
		Screens.logOut();
		String mail = mail("turn");
		Backend.addUser(mail, "pw", "turner", 1);
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		// recreate() replaces the activity as a configuration change would; the test then uses
		// only the new instance.
		LoginActivity a = c.recreate().get();
		logInWithViews(a, mail, "pw");
		// The wait dialog must appear on the new instance right after the click.
		assertDialogShownOn(a);
		waitForToast("登录成功");
		waitFor(a, R.id.settings_user_info_quit_fl);
	}

	@Test
	public void registerAfterTheScreenTurnsWaitsOnTheNewScreen() throws Exception {
		Screens.logOut();
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity a = c.get();
		waitFor(a, R.id.new_user_regist_button_fl);
		a.findViewById(R.id.new_user_regist_button_fl).performClick();
		waitFor(a, R.id.settings_regist_tv);
		// Recreated while the registration form is shown. The wait below checks the form survives
		// on the new instance.
		a = c.recreate().get();
		waitFor(a, R.id.settings_regist_tv);
		type(a, R.id.settings_regist_mail_ll_et, mail("turnreg"));
		type(a, R.id.settings_regist_nick_name_ll_et, "转屏" + seq);
		type(a, R.id.settings_regist_passwd_ll_et, "pw123");
		a.findViewById(R.id.settings_regist_tv).performClick();
		assertDialogShownOn(a);
		waitForToast("注册成功");
	}

	@Test
	public void avatarPickedWithoutACropAppIsUploaded() throws Exception {
		Screens.logOut();
		Screens.logIn(mail("nocrop"));
		LoginActivity a = Screens.open(LoginActivity.class, null);
		waitFor(a, R.id.settings_user_info_head_portrait_ll_iv);
		// A real 20x10 JPEG is written, since with no crop app registered the picked file itself
		// is used.
		File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		a.findViewById(R.id.settings_user_info_head_portrait_ll_iv).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitForToast("头像上传成功");
	}

	@Test
	public void avatarPickerLeftWhileTheAppIsRestoredUploadsNothing() throws Exception {
		Screens.logOut();
		Screens.logIn(mail("restore"));
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		waitFor(c.get(), R.id.settings_user_info_head_portrait_ll_iv);
		c.get().findViewById(R.id.settings_user_info_head_portrait_ll_iv).performClick();
		Bundle saved = new Bundle();
		// Saves state with the picker started, then destroys the activity fully, as when the
		// system reclaims it while the picker is open.
		c.saveInstanceState(saved).pause().stop().destroy();
		// A new activity restored from that Bundle, with no picker result ever delivered.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup(saved).get();
		waitFor(a, R.id.settings_user_info_head_portrait_ll_iv);
		// No dialog at all may appear, including any upload progress.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
