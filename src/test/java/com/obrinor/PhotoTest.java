/*
 * Checks the photo features: a group's photo list, the photo tab and its offline copy, detail
 * paging with comments, and the pick, edit and upload path. Photos are seeded through
 * Backend.addPhoto for a logged-in user, and screens are reached by clicking through from
 * MainActivity or opened directly with intent extras. A picked image is a real PNG file written to
 * a temp file and fed to the activity through its shadow's receiveResult. After editing, the test
 * reads the result back from ImageUtil.tempFile. openPhotoTab, waitFinished and findButton are the
 * shared helpers.
 */
package com.obrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinor.backend.Backend;
import com.obrinor.cycling.R;
import com.obrinor.run.DB.PhotoInfoDao;
import com.obrinor.run.activity.EditPhotoActivity;
import com.obrinor.run.activity.GroupActivity;
import com.obrinor.run.activity.MainActivity;
import com.obrinor.run.activity.PhotoActivity;
import com.obrinor.run.utils.ImageUtil;
import com.obrinor.run.widget.PullToRefreshListView;
import com.obrinor.run.widget.TitleView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Photos: a group's list, the photo tab and its offline copy, detail with comments, upload. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Test
	public void groupPhotosListTheGroupsPhotos() throws Exception {
		String me = Screens.logIn("photo_group@t.example");
		// A second user whose photo belongs to no group. It must not show in the group's list.
		String other = Backend.addUser("photo_elsewhere@t.example", "x", "photo_elsewhere", 1);
		String g = Backend.addGroup("相册圈子", "", me, null);
		Backend.addPhoto(me, g, "湖边");
		Backend.addPhoto(other, null, "别处");
		// The group screen receives the group id under the extra key groupID.
		Activity group = Screens.open(GroupActivity.class, new Intent().putExtra("groupID", g));
		group.findViewById(R.id.ll_photo).performClick();
		Activity photos = Screens.next(group);
		// The screen shows the uploader's nickname, which logIn takes from the part of the address
		// before the at sign.
		Screens.waitForText(photos.getWindow().getDecorView(), "photo_group");
		assertFalse(Screens.texts(photos).contains("photo_elsewhere"));
	}

	@Test
	public void photoTabShowsBackendPhotosAndKeepsThemOffline() throws Exception {
		String me = Screens.logIn("photo_tab@t.example");
		// A photo with empty text. Only the uploader's name identifies it on the tab.
		Backend.addPhoto(me, null, "");
		Activity main = openPhotoTab();
		Screens.waitForText(main.getWindow().getDecorView(), "photo_tab");
		// The network is cut only after the online load has been seen, so the second tab open can
		// only show the saved copy.
		shadowOf((ConnectivityManager) Screens.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity offline = openPhotoTab();
		// One idle pass without waiting: the offline rows must come without any request.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.texts(offline).contains("photo_tab"));
	}

	@Test
	public void detailShowsThePhotoAndItsComments() throws Exception {
		String me = Screens.logIn("photo_detail@t.example");
		String g = Backend.addGroup("日落圈子", "", me, null);
		Backend.addPhoto(me, g, "晨光骑行");
		Backend.addPhoto(me, g, "日落骑行");
		// PhotoActivity is opened directly, with the group id under the extra key grougId.
		Activity photos = Screens.open(PhotoActivity.class, new Intent().putExtra("grougId", g));
		Screens.waitForText(photos.getWindow().getDecorView(), "photo_detail");
		ListView list = ((PullToRefreshListView) photos.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The first data row sits after the list's header views, so the header count is used as
		// its position.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		GridView grid = (GridView) row.findViewById(R.id.gv_photos);
		// Clicks grid item 0 with a null view; the item's own view is not needed here.
		grid.performItemClick(null, 0, 0);
		Activity detail = Screens.next(photos);
		// The detail first shows the photo added last, so the list is newest first.
		Screens.waitForText(detail.getWindow().getDecorView(), "日落骑行");
		assertTrue(Screens.texts(detail).contains("photo_detail"));
		// Next goes to the older photo. Previous must then be enabled and must lead back.
		detail.findViewById(R.id.btn_next).performClick();
		Screens.waitForText(detail.getWindow().getDecorView(), "晨光骑行");
		assertTrue(detail.findViewById(R.id.btn_previous).isEnabled());
		detail.findViewById(R.id.btn_previous).performClick();
		Screens.waitForText(detail.getWindow().getDecorView(), "日落骑行");
		assertTrue(detail.findViewById(R.id.btn_next).isEnabled());
		// Tapping the picture opens the large image screen, which turns visible only after its
		// image loads.
		detail.findViewById(R.id.iv_detail).performClick();
		final Activity big = Screens.next(detail);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return big.findViewById(R.id.giv_large_image).getVisibility() == View.VISIBLE;
			}
		});
		detail.findViewById(R.id.et_title_comment).performClick();
		final Activity publish = Screens.next(detail);
		((EditText) publish.findViewById(R.id.et_new_body)).setText("真漂亮的晚霞");
		((TitleView) publish.findViewById(R.id.title)).mRightBtn.performClick();
		// The publish screen finishes once the comment has posted, and only then is the follow-up
		// list opened.
		waitFinished(publish);
		detail.findViewById(R.id.btn_goto_follow_up).performClick();
		Activity comments = Screens.next(detail);
		Screens.waitForText(comments.getWindow().getDecorView(), "真漂亮的晚霞");
	}

	@Test
	public void uploadedPictureAppearsInTheList() throws Exception {
		Screens.logIn("photo_up@t.example");
		Activity main = openPhotoTab();
		// The photo button opens a chooser dialog, and its first item starts the picker.
		main.findViewById(R.id.photo_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The parent directory of the temp file is created before anything writes the edited image
		// there.
		ImageUtil.tempFile.getParentFile().mkdirs();
		File picked = File.createTempFile("picked", ".png");
		FileOutputStream out = new FileOutputStream(picked);
		// An 8 by 4 image, so each rotation shows as a change in the size label.
		Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The picker's intent is answered with RESULT_OK and the file URI, as a real picker would
		// do.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		shadowOf(Looper.getMainLooper()).idle();
		Activity edit = Screens.next(main);
		TextView size = (TextView) edit.findViewById(R.id.tv_photo_size);
		assertEquals("8×4", size.getText().toString());
		// Left and right rotations each swap the sides. Left then right ends back at 8 by 4.
		edit.findViewById(R.id.photo_rotate_left_btn).performClick();
		assertEquals("4×8", size.getText().toString());
		edit.findViewById(R.id.photo_rotate_right_btn).performClick();
		assertEquals("8×4", size.getText().toString());
		// One more right turn before saving, so the saved file must be 4 by 8.
		edit.findViewById(R.id.photo_rotate_right_btn).performClick();
		((TitleView) edit.findViewById(R.id.title)).mRightBtn.performClick();
		Bitmap turned = ImageUtil.getImageFromLocal(ImageUtil.tempFile.getAbsolutePath());
		assertEquals("4×8", turned.getWidth() + "×" + turned.getHeight());
		final Activity upload = Screens.next(edit);
		((EditText) upload.findViewById(R.id.et_new_body)).setText("新上传的照片");
		// The upload button has no id used here, so it is found by its text.
		findButton(upload.getWindow().getDecorView(), "上传").performClick();
		waitFinished(upload);
		// A finished upload must close the edit screen as well.
		assertTrue(edit.isFinishing());
		// After uploading, the upload screen opens the new photo's detail.
		Activity detail = Screens.next(upload);
		Screens.waitForText(detail.getWindow().getDecorView(), "新上传的照片");
		Activity again = openPhotoTab();
		Screens.waitForText(again.getWindow().getDecorView(), "photo_up");
	}

	private static Activity openPhotoTab() {
		Activity main = Screens.open(MainActivity.class, new Intent());
		main.findViewById(R.id.main_tab_photo).performClick();
		return main;
	}

	/**
	 * Polls through waitUntil, so the main looper keeps running while the background upload
	 * completes.
	 */
	private static void waitFinished(final Activity a) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	private static Button findButton(View v, String text) {
		// Depth-first search that checks a view before its children and returns the first match.
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		// The instanceof test in the loop condition means a leaf view's children are never read.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = findButton(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		// Returns null when no button has that text, so a caller's performClick would throw.
		return null;
	}

	@Test
	public void cachedPhotoIsFoundByItsIndexUntilDeleted() throws Exception {
		String me = Screens.logIn("photo_cache@t.example");
		String id = Backend.addPhoto(me, null, "");
		Screens.waitForText(openPhotoTab().getWindow().getDecorView(), "photo_cache");
		PhotoInfoDao dao = new PhotoInfoDao(Screens.context());
		assertTrue(dao.find(id));
		dao.delete(id);
		assertFalse(dao.find(id));
		dao.add(id);
		assertTrue(dao.find(id));
		// deleteAll must also empty the list returned for the all key.
		dao.deleteAll();
		assertFalse(dao.find(id));
		assertEquals(0, dao.findAll("all").size());
	}

	@Test
	public void uploadTappedAsTheScreenClosesStillUploads() throws Exception {
		Screens.logIn("photo_closing@t.example");
		File picked = File.createTempFile("closing", ".png");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Activity edit = Screens.open(EditPhotoActivity.class, new Intent().putExtra("photoPath", picked.getAbsolutePath()));
		((TitleView) edit.findViewById(R.id.title)).mRightBtn.performClick();
		Activity upload = Screens.next(edit);
		((TitleView) upload.findViewById(R.id.title)).mLeftBtn.performClick();
		findButton(upload.getWindow().getDecorView(), "上传").performClick();
		// The upload must still go through, which shows as the edit screen finishing.
		waitFinished(edit);
	}
}
