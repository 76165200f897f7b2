/*
 * Drives the home tab end to end under Robolectric. Each test seeds ads and news through Backend,
 * opens screens through Screens, acts on views by id, and then runs the main looper until the
 * expected text appears. home and detail are the shared entry paths: home waits until a title
 * reaches the news list, and detail finds that title's row and clicks through to
 * NewsDetailActivity. Lost network is simulated by clearing the ConnectivityManager shadow's
 * active network, gestures are built by drag, and page script calls go through callJs, which
 * reflects on the registered bridge object.
 */
package com.obrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.obrinor.backend.Backend;
import com.obrinor.cycling.R;
import com.obrinor.run.DB.HomeInfoDao;
import com.obrinor.run.activity.FollowUpActivity;
import com.obrinor.run.activity.ImageShowActivity;
import com.obrinor.run.activity.MainActivity;
import com.obrinor.run.activity.NewsDetailActivity;
import com.obrinor.run.activity.PublishCommentActivity;
import com.obrinor.run.activity.VideoShowActivity;
import com.obrinor.run.widget.TitleView;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home tab (ads, featured and all news, offline cache), news detail, its comments and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static MainActivity home(String title) throws Exception {
		MainActivity main = Screens.open(MainActivity.class, null);
		// Waits on the list view rather than the whole window, so the title must come from the
		// list's adapter and not from some other view; it gives up through waitUntil's timeout.
		Screens.waitForText(main.findViewById(R.id.lv_choice_news), title);
		return main;
	}

	private static NewsDetailActivity detail(String title) throws Exception {
		MainActivity main = home(title);
		ListView list = (ListView) main.findViewById(R.id.lv_choice_news);
		int i = 0;
		// This loop has no upper bound, so it relies on home having already seen the title in this
		// list. Rows are rebuilt with a null convert view, so every adapter position can be
		// checked, not only the rows on screen.
		while (!Screens.texts(list.getAdapter().getView(i, null, list)).contains(title)) {
			i++;
		}
		// Clicks the rebuilt row at its position with id 0. The detail screen is then the activity
		// that main started last, which Screens.next opens.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
		NewsDetailActivity detail = (NewsDetailActivity) Screens.next(main);
		// The detail fills in its content after its own request answers, so the title is awaited
		// instead of checked right away.
		Screens.waitForText(detail.getWindow().getDecorView(), title);
		return detail;
	}

	@Test
	public void homeShowsAdsAndNews() throws Exception {
		Backend.addAd("骑行节广告A1", 1, "http://sportsapp.example/ad/a1");
		Backend.addNews("精选资讯A1", "<p>精选正文A1</p>", null, true);
		Backend.addNews("普通资讯A1", "<p>普通正文A1</p>", null, false);
		MainActivity main = home("精选资讯A1");
		// The list starts on the featured news, so the entry added with false as its last argument
		// must stay hidden until all_btn switches tabs.
		assertFalse(Screens.texts(main).contains("普通资讯A1"));
		Activity ad = openAd(main);
		assertTrue(Screens.texts(ad).contains("骑行节广告A1"));
		assertEquals("http://sportsapp.example/ad/a1", shadowOf((WebView) ad.findViewById(R.id.wv_ad)).getLastLoadedUrl());
		main.findViewById(R.id.all_btn).performClick();
		Screens.waitForText(main.findViewById(R.id.lv_choice_news), "普通资讯A1");
		// An upward drag of 300 over the list, followed by one second of main looper time so that
		// any delayed load-more work runs before the next step.
		drag(main.findViewById(R.id.lv_choice_news), -300);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Backend.addNews("普通资讯A2", "<p>普通正文A2</p>", null, false);
		// A fresh MainActivity must list news that was added after the first one loaded, so the
		// all tab cannot serve only what the earlier screen saved.
		MainActivity again = Screens.open(MainActivity.class, null);
		again.findViewById(R.id.all_btn).performClick();
		Screens.waitForText(again.findViewById(R.id.lv_choice_news), "普通资讯A2");
	}

	@Test
	public void pullRefreshesAndSwipeUpLoadsMore() throws Exception {
		// Ten featured entries with the G0 entry added first, so it is the oldest. The refresh
		// checks below rely on it.
		Backend.addNews("更早资讯G0", "<p>正文G0</p>", null, true);
		for (int i = 1; i < 10; i++) {
			Backend.addNews("资讯G" + i, "<p>正文G</p>", null, true);
		}
		MainActivity main = home("资讯G9");
		Backend.addNews("最新资讯G10", "<p>正文G10</p>", null, true);
		View list = main.findViewById(R.id.lv_choice_news);
		// A positive dy drags downward on the pull-to-refresh container. This must bring in the
		// entry added after the list loaded.
		drag(main.findViewById(R.id.main_pull_refresh_view), 300);
		Screens.waitForText(list, "最新资讯G10");
		// After the refresh the first page must still not reach back to the oldest entry. Only the
		// swipe-up load on the next lines may bring it in.
		assertFalse(Screens.texts(list).contains("更早资讯G0"));
		drag(list, -300);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Screens.waitForText(list, "更早资讯G0");
	}

	@Test
	public void newsDetailShowsTheNewsAndOpensItsPicturesAndVideos() throws Exception {
		Backend.addNews("详情资讯B1", "<p>正文B1<img src=\"http://sportsapp.example/pics/b1.png\"/></p>", null, true);
		NewsDetailActivity detail = detail("详情资讯B1");
		assertTrue(Screens.texts(detail).contains("Obrinor"));
		WebView web = (WebView) detail.findViewById(R.id.web_news);
		// The last URL loaded into the WebView must hold both the body text and the script that
		// calls the image bridge.
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page.contains("正文B1") && page.contains("window.image.getImageUri"));
		// Calls the page's image bridge as a tap on the picture would. The bridge must start
		// ImageShowActivity, whose large image turns visible only after it loads.
		callJs(web, "image", "getImageUri", "http://sportsapp.example/pics/b1.png");
		final ImageShowActivity image = (ImageShowActivity) Screens.next(detail);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return image.findViewById(R.id.giv_large_image).getVisibility() == View.VISIBLE;
			}
		});
		// The video bridge call must start VideoShowActivity with the same URI handed to its
		// VideoView.
		callJs(web, "video", "getVideoUri", "http://sportsapp.example/video/b1.mp4");
		VideoShowActivity video = (VideoShowActivity) Screens.next(detail);
		assertEquals("http://sportsapp.example/video/b1.mp4", shadowOf((VideoView) video.findViewById(R.id.widget_video)).getVideoURIString());
	}

	@Test
	public void publishedCommentAppearsInTheComments() throws Exception {
		// Publishing needs a logged-in user, so logIn writes the session into preferences before
		// any screen opens.
		Screens.logIn("homec1@example.com");
		Backend.addNews("评论资讯C1", "<p>正文C1</p>", null, true);
		NewsDetailActivity detail = detail("评论资讯C1");
		// Goes from the detail to its follow-up list, and then from that list's comment field to
		// the publish screen.
		detail.findViewById(R.id.btn_goto_follow_up).performClick();
		FollowUpActivity follow = (FollowUpActivity) Screens.next(detail);
		follow.findViewById(R.id.et_title_comment).performClick();
		PublishCommentActivity publish = (PublishCommentActivity) Screens.next(follow);
		((EditText) publish.findViewById(R.id.et_new_body)).setText("第一条跟帖C1");
		((TitleView) publish.findViewById(R.id.title)).mRightBtn.performClick();
		// The new comment must show in the follow-up list that is already open. This means that
		// screen reloads after the publish screen reports back.
		Screens.waitForText(follow.findViewById(R.id.list_follow), "第一条跟帖C1");
		assertEquals("回复成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(publish.isFinishing());
		// The detail's follow-up counter must also update, here to one comment.
		Screens.waitForText(detail.getWindow().getDecorView(), "1跟帖");
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		Screens.logIn("homed1@example.com");
		Backend.addNews("空评论资讯D1", "<p>正文D1</p>", null, true);
		NewsDetailActivity detail = detail("空评论资讯D1");
		// Tapping the comment field on the detail itself opens the publish screen straight away.
		detail.findViewById(R.id.et_title_comment).performClick();
		PublishCommentActivity publish = (PublishCommentActivity) Screens.next(detail);
		((TitleView) publish.findViewById(R.id.title)).mRightBtn.performClick();
		// Sending with an empty body must give the empty-content toast and keep the publish screen
		// open.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
	}

	@Test
	public void withoutNetworkTheSavedListShows() throws Exception {
		Backend.addAd("离线广告E1", 1, "http://sportsapp.example/ad/e1");
		Backend.addNews("离线资讯E1", "<p>正文E1</p>", null, true);
		// A first online load, so the list and the ad are saved on the device before the network
		// goes away.
		home("离线资讯E1");
		ConnectivityManager cm = (ConnectivityManager) Screens.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = Screens.open(MainActivity.class, null);
		// Checked without waiting: the saved list must already be in place once setup has
		// returned.
		assertTrue(Screens.texts(main.findViewById(R.id.lv_choice_news)).contains("离线资讯E1"));
		assertTrue(Screens.texts(openAd(main)).contains("离线广告E1"));
	}

	/** A finger moved down (dy > 0) or up over the view. */
	static void drag(View v, int dy) {
		// Events share one down time t. The moves follow at 10 ms steps and the up comes at t+40.
		long t = SystemClock.uptimeMillis();
		// The drag starts low enough that every y stays at 10 or above. For dy = 300 the path is
		// 10, 110, 210, 310. For dy = -300 it starts at 310 and ends at 10.
		int y = dy > 0 ? 10 : 10 - dy;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 3; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 3, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	/** Clicks the banner's first (newest) ad. */
	private static Activity openAd(MainActivity main) throws Exception {
		// instantiateItem builds the view for pager position 0 directly. The click therefore does
		// not depend on which page the pager is showing.
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_ad);
		((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		// The ad screen is opened from the intent that the click started.
		return Screens.next(main);
	}

	/** Calls the page's JavaScript bridge as the WebView does: only methods marked @JavascriptInterface. */
	private static void callJs(WebView web, String name, String method, String arg) throws Exception {
		// This is the object the activity registered under that name. If no object was registered,
		// getClass below throws.
		Object bridge = shadowOf(web).getJavascriptInterface(name);
		Method m = bridge.getClass().getDeclaredMethod(method, String.class);
		// The method must carry the annotation, because a WebView exposes only annotated methods
		// to page script. A missing annotation fails the test even though reflection could still
		// call the method.
		assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
		// setAccessible lets the method be invoked even when the bridge's class is not public.
		m.setAccessible(true);
		m.invoke(bridge, arg);
	}

	@Test
	public void cachedNewsIsFoundByItsIdUntilDeleted() throws Exception {
		// addNews returns the news id, which is the key the DAO is checked against.
		String id = Backend.addNews("缓存资讯D1", "<p>正文D1</p>", null, true);
		home("缓存资讯D1");
		HomeInfoDao dao = new HomeInfoDao(Screens.context());
		// Loading the home tab must have stored this id in the local cache.
		assertTrue(dao.find(id));
		dao.delete(id);
		assertFalse(dao.find(id));
		// Adding the id back after deleting it must make it findable again.
		dao.add(id);
		assertTrue(dao.find(id));
	}

	@Test
	public void afterAnOfflineStartTheAllTabLoadsMore() throws Exception {
		Backend.addNews("更早全部资讯K0", "<p>正文K0</p>", null, false);
		for (int i = 1; i <= 10; i++) {
			Backend.addNews("全部资讯K" + i, "<p>正文K</p>", null, false);
		}
		ConnectivityManager cm = (ConnectivityManager) Screens.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the offline start.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = Screens.open(MainActivity.class, null);
		final View list = main.findViewById(R.id.lv_choice_news);
		// Waits until the loading text is gone, so the offline start has settled before the
		// network comes back.
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !Screens.texts(list).contains("正在加载...");
			}
		});
		// The network is restored before the tab switch, so the all tab loads from the backend.
		shadowOf(cm).setActiveNetworkInfo(network);
		main.findViewById(R.id.all_btn).performClick();
		// The newest of the eleven entries shows first. The oldest one must only arrive after the
		// swipe-up load.
		Screens.waitForText(list, "全部资讯K10");
		drag(list, -300);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Screens.waitForText(list, "更早全部资讯K0");
	}

	@Test
	public void commentAndAuthorOfANewsThatDidNotLoadOpenNothing() throws Exception {
		Screens.logIn("homef1@example.com");
		// The id given in the extra matches no news in the backend, so the detail has nothing to
		// load.
		NewsDetailActivity detail = Screens.open(NewsDetailActivity.class,
				new Intent(Screens.context(), NewsDetailActivity.class).putExtra("ChoiceInfo", "gone-news"));
		detail.findViewById(R.id.et_title_comment).performClick();
		detail.findViewById(R.id.tv_details_nick_name).performClick();
		// Neither the comment field nor the author's name may start a screen while the news is
		// missing.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
