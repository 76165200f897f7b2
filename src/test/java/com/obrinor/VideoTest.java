/*
 * Tests a group's video screens against the in-memory Backend. Each test seeds a group and a
 * video, then reaches the screens as a user would: the group page, the list, the detail and the
 * comments. Names carry a suffix such as V1 so each test looks only for its own rows.
 */
package com.obrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.obrinor.backend.Backend;
import com.obrinor.cycling.R;
import com.obrinor.run.activity.GroupActivity;
import com.obrinor.run.activity.PublishCommentActivity;
import com.obrinor.run.activity.ShareAllOptionActivity;
import com.obrinor.run.activity.VideoActivity;
import com.obrinor.run.activity.VideoCommentActivity;
import com.obrinor.run.activity.VideoDetailActivity;
import com.obrinor.run.widget.TitleView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A group's videos: the list, one video's detail, and its comments. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/** Opens the group's page and its videos as the user does. */
	private static VideoActivity videos(String group, String info) throws Exception {
		String groupId = Backend.addGroup(group, "视频圈子", null, null);
		Backend.addVideo(groupId, info);
		// The group id goes in the groupID extra. Waiting for the group's name ensures the page
		// has loaded before its video button is clicked.
		GroupActivity page = Screens.open(GroupActivity.class,
				new Intent(Screens.context(), GroupActivity.class).putExtra("groupID", groupId));
		Screens.waitForText(page.getWindow().getDecorView(), group);
		page.findViewById(R.id.ll_video).performClick();
		VideoActivity videos = (VideoActivity) Screens.next(page);
		Screens.waitForText(videos.getWindow().getDecorView(), info);
		return videos;
	}

	private static VideoDetailActivity detail(String group, String info) throws Exception {
		VideoActivity videos = videos(group, info);
		ListView list = (ListView) videos.findViewById(android.R.id.list);
		GroupTest.clickRow(list, info);
		return (VideoDetailActivity) Screens.next(videos);
	}

	@Test
	public void listShowsTheGroupsVideos() throws Exception {
		// A video with no group is added first, so the check below shows that the list is filtered
		// by group.
		Backend.addVideo(null, "别的视频V0");
		VideoActivity videos = videos("视频圈子V1", "环湖视频V1");
		assertFalse(Screens.texts(videos).contains("别的视频V0"));
		// Backend counts no comments for a new video, so 0评论 is expected.
		assertTrue(Screens.texts(videos).contains("0评论"));
	}

	@Test
	public void detailShowsTheVideo() throws Exception {
		VideoDetailActivity detail = detail("视频圈子V2", "山路视频V2");
		assertTrue(Screens.texts(detail).contains("山路视频V2"));
		// Backend builds the URL as BASE/video/<id>.html, so only the prefix is compared.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_video)).getLastLoadedUrl().startsWith("http://sportsapp.example/video/"));
		detail.findViewById(R.id.share_btn).performClick();
		// The share target is read from the activity the shadow records as started next, without
		// opening that activity.
		assertEquals(ShareAllOptionActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void publishedCommentAppearsInTheComments() throws Exception {
		// Backend's feedback/new answers with a failure unless the AuthCode matches a user, so
		// posting the comment needs a login.
		Screens.logIn("videoc3@example.com");
		VideoDetailActivity detail = detail("视频圈子V3", "夜骑视频V3");
		detail.findViewById(R.id.btn_goto_follow_up).performClick();
		VideoCommentActivity comments = (VideoCommentActivity) Screens.next(detail);
		comments.findViewById(R.id.et_title_comment).performClick();
		PublishCommentActivity publish = (PublishCommentActivity) Screens.next(comments);
		((EditText) publish.findViewById(R.id.et_new_body)).setText("好视频V3");
		((TitleView) publish.findViewById(R.id.title)).mRightBtn.performClick();
		// The comment is looked for in the comment screen that was opened before publishing.
		Screens.waitForText(comments.findViewById(R.id.lv_video_comment), "好视频V3");
		assertEquals("回复成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullRefreshAfterAFailedFirstLoadShowsTheVideos() throws Exception {
		String groupId = Backend.addGroup("视频圈子V4", "视频圈子", null, null);
		Backend.addVideo(groupId, "重试视频V4");
		ConnectivityManager cm = (ConnectivityManager) Screens.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the first load fail; the saved info restores the connection
		// later.
		shadowOf(cm).setActiveNetworkInfo(null);
		VideoActivity videos = Screens.open(VideoActivity.class, new Intent().putExtra("grougId", groupId));
		// The first dialog shown is taken to be the loading dialog, and the wait ends once it is
		// dismissed.
		final Dialog loading = ShadowDialog.getShownDialogs().get(0);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
		shadowOf(cm).setActiveNetworkInfo(online);
		// With the network back, dragging the pull-refresh list by 300 must reload it and show the
		// video.
		HomeTest.drag(videos.findViewById(R.id.pull_refresh_list), 300);
		Screens.waitForText(videos.getWindow().getDecorView(), "重试视频V4");
	}
}
