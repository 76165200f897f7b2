/*
 * Checks the more tab of MainActivity and the share flow from a news page. openMore switches to
 * the tab and idles the main looper. click taps a view and returns the intent it started, and
 * assertOpens compares that intent by class name, so most entries are checked without launching
 * their targets. sendAfterSignIn completes the third-party sign-in by passing the sign-in screen's
 * result back to the share screen by hand, because Robolectric does not route results between
 * activities it built separately.
 */
package com.obrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obrinor.backend.Backend;
import com.obrinor.common.ui.LoginActivity;
import com.obrinor.common.ui.ThirdPartyLoginActivity;
import com.obrinor.cycling.R;
import com.obrinor.run.activity.MainActivity;
import com.obrinor.run.activity.NearActivity;
import com.obrinor.run.activity.NewsDetailActivity;
import com.obrinor.run.activity.PublishCommentActivity;
import com.obrinor.run.activity.ShakeActivity;
import com.obrinor.run.activity.ShareActivity;
import com.obrinor.run.activity.ShareAllOptionActivity;
import com.obrinor.run.activity.SystemNotifActivity;
import com.obrinor.run.widget.TitleView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The more tab's entries, logged out and in, and sharing from a news page. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	private static MainActivity openMore() throws Exception {
		MainActivity m = Screens.open(MainActivity.class, null);
		m.findViewById(R.id.main_tab_more).performClick();
		// Runs the work posted by the tab switch, so the tab's views exist before the test reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns and gives null when nothing was
		// started. In that case assertOpens fails when it reads the component.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> type, Intent i) {
		// Only the target class is compared, not the extras or the flags.
		assertEquals(type.getName(), i.getComponent().getClassName());
	}

	@Test
	public void entriesLoggedOutAskForTheLogin() throws Exception {
		Screens.logOut();
		MainActivity m = openMore();
		assertTrue(Screens.texts(m).contains("附近骑友"));
		// While logged out, each of these four entries must send the user to LoginActivity instead
		// of its own screen.
		assertOpens(LoginActivity.class, click(m, R.id.rl_per_info_btn));
		assertOpens(LoginActivity.class, click(m, R.id.rl_sys_notify_btn));
		assertOpens(LoginActivity.class, click(m, R.id.rl_shake_btn));
		assertOpens(LoginActivity.class, click(m, R.id.rl_nearly_runner_btn));
		// The rating entries work without a login. They open market links with ACTION_VIEW.
		Intent rate = click(m, R.id.rl_grade_btn);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.obrinor.cycling", rate.getDataString());
		assertEquals("market://details?id=com.obrinor.gps", click(m, R.id.rl_app_gps_btn).getDataString());
	}

	@Test
	public void entriesLoggedInOpenTheirScreens() throws Exception {
		// The timestamp makes both accounts new on every run, so the friend request count below is
		// exactly one.
		long n = System.currentTimeMillis();
		String asker = Backend.addUser("asker" + n + "@more.example", "pw", "请求者" + n, 1);
		// logIn returns the uName, which is the target of the friend request.
		Backend.addFriendRequest(asker, Screens.logIn("more" + n + "@more.example"));
		MainActivity m = openMore();
		// The more tab must show the pending request count once its request answers.
		Screens.waitForText(m.getWindow().getDecorView(), "1个请求");
		// Even when logged in, the personal info entry opens LoginActivity.
		assertOpens(LoginActivity.class, click(m, R.id.rl_per_info_btn));
		assertOpens(ShakeActivity.class, click(m, R.id.rl_shake_btn));
		assertOpens(NearActivity.class, click(m, R.id.rl_nearly_runner_btn));
		// The notices screen is actually opened here, because its list must show the requester's
		// nickname.
		m.findViewById(R.id.rl_sys_notify_btn).performClick();
		Activity notices = Screens.next(m);
		assertTrue(notices instanceof SystemNotifActivity);
		Screens.waitForText(notices.getWindow().getDecorView(), "请求者" + n);
	}

	/** Sends the share screen, signs in as the stand-in SDK does and waits for the share to finish. */
	private static void sendAfterSignIn(final Activity share) throws Exception {
		((TitleView) share.findViewById(R.id.title)).mRightBtn.performClick();
		// Sending first starts ThirdPartyLoginActivity. That screen must already be finishing by
		// the time it returns from setup.
		Activity signIn = Screens.next(share);
		assertTrue(signIn instanceof ThirdPartyLoginActivity);
		assertTrue(signIn.isFinishing());
		// The sign-in screen's result code and data are delivered to the share screen through its
		// shadow, in place of the framework's result delivery.
		shadowOf(share).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		// Sharing runs in the background, so the test waits for the share screen to finish itself.
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return share.isFinishing();
			}
		});
	}

	@Test
	public void shareFromNewsToWeChatQQQzoneAndSina() throws Exception {
		// The timestamp makes this title unique, so the text checks match only this news.
		String title = "分享测试" + System.currentTimeMillis();
		String id = Backend.addNews(title, "<p>正文</p>", null, false);
		// The shared link is derived from the id that addNews returns.
		String url = "http://sportsapp.example/share/info/" + id;
		NewsDetailActivity news = Screens.open(NewsDetailActivity.class,
				new Intent(Screens.context(), NewsDetailActivity.class).putExtra("ChoiceInfo", id));
		Screens.waitForText(news.getWindow().getDecorView(), title);
		news.findViewById(R.id.share_btn).performClick();
		Activity options = Screens.next(news);
		assertTrue(options instanceof ShareAllOptionActivity);

		options.findViewById(R.id.ll_wechat).performClick();
		// The SDK factory records its last request, which must be a session share whose
		// description and web page URL are both the news link.
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(url, req.message.description);
		assertEquals(url, req.message.mediaObject.webpageUrl);

		options.findViewById(R.id.ll_qq).performClick();
		// This option must report success with a toast, and no further screen is involved.
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());

		options.findViewById(R.id.ll_qzone).performClick();
		// This option opens ShareActivity with text prefilled from the news title.
		Activity share = Screens.next(options);
		assertTrue(share instanceof ShareActivity);
		assertTrue(Screens.texts(share).contains("//分享帖子:" + title));
		sendAfterSignIn(share);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// The share button is tapped again, and the new options screen comes from the intent the
		// news page started last.
		news.findViewById(R.id.share_btn).performClick();
		options = Screens.next(news);
		options.findViewById(R.id.ll_sina).performClick();
		share = Screens.next(options);
		((EditText) share.findViewById(R.id.et_new_body)).setText("沿湖骑了三十公里");
		sendAfterSignIn(share);
		// The posted status must begin with the typed body followed directly by the news link.
		assertTrue(Backend.lastStatus().startsWith("沿湖骑了三十公里" + url));
	}

	@Test
	public void commentSharedToTencentWeiboAlone() throws Exception {
		Screens.logIn("moreq1@more.example");
		String id = Backend.addNews("腾讯微博分享Q1", "<p>正文</p>", null, false);
		// Opens the third-party login screen with user_type 3 and is_bound set, before the news
		// page is reached.
		Screens.open(ThirdPartyLoginActivity.class, new Intent().putExtra("user_type", 3).putExtra("is_bound", true));
		NewsDetailActivity news = Screens.open(NewsDetailActivity.class,
				new Intent(Screens.context(), NewsDetailActivity.class).putExtra("ChoiceInfo", id));
		Screens.waitForText(news.getWindow().getDecorView(), "腾讯微博分享Q1");
		news.findViewById(R.id.et_title_comment).performClick();
		final PublishCommentActivity publish = (PublishCommentActivity) Screens.next(news);
		// Turns on posting to that third-party account from the publish screen.
		publish.findViewById(R.id.qq_img_btn).performClick();
		((EditText) publish.findViewById(R.id.et_new_body)).setText("只发腾讯微博Q1");
		((TitleView) publish.findViewById(R.id.title)).mRightBtn.performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf keeps the check from throwing while no status has been posted
				// yet.
				return String.valueOf(Backend.lastStatus()).startsWith("只发腾讯微博Q1");
			}
		});
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(publish.isFinishing());
	}
}
