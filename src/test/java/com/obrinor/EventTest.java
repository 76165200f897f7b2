/*
 * Drives the event screens end to end under Robolectric against the Backend test server. Each test
 * seeds events with Backend.addEvent, opens screens through the main tab or a direct intent,
 * clicks views as a user would, and checks on-screen text, toasts and the answers the backend
 * stored. Screens and GroupTest supply the shared helpers. Each step waits for the expected text
 * before the next click because loading finishes asynchronously. The apply, quit and comment tests
 * log in first, since those flows act for a user.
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
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.obrinor.backend.Backend;
import com.obrinor.cycling.R;
import com.obrinor.run.DB.EventInfoDao;
import com.obrinor.run.activity.EventActivity;
import com.obrinor.run.activity.EventApplyActivity;
import com.obrinor.run.activity.EventCommentActivity;
import com.obrinor.run.activity.EventDetailActivity;
import com.obrinor.run.activity.EventMemberActivity;
import com.obrinor.run.activity.GroupActivity;
import com.obrinor.run.activity.PersonalPageAvtivity;
import com.obrinor.run.activity.PublishCommentActivity;
import com.obrinor.run.widget.PullToRefreshListView;
import com.obrinor.run.widget.TitleView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Event tab (list, offline cache), a group's events, detail, applying, quitting, members and comments. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	/** Opens the event's detail from the event tab. */
	private static EventDetailActivity detail(String title) throws Exception {
		// Tag "2" is the event tab's fragment tag. tab returns only after the title is shown, so
		// the row to click exists.
		ListView list = GroupTest.tab(R.id.main_tab_event, "2", title);
		GroupTest.clickRow(list, title);
		// The detail screen is the activity the row click started. Waiting for the title keeps
		// callers from reading its views before the detail has loaded.
		EventDetailActivity detail = (EventDetailActivity) Screens.next((Activity) list.getContext());
		Screens.waitForText(detail.getWindow().getDecorView(), title);
		return detail;
	}

	/**
	 * Fills only the phone field and presses apply, so any extra fields must be set by the caller
	 * beforehand. Returns the same screen so that calls can chain.
	 */
	private static EventApplyActivity applyWith(EventApplyActivity apply, String phone) {
		((EditText) apply.findViewById(R.id.et_phone)).setText(phone);
		apply.findViewById(R.id.apply_now_btn).performClick();
		return apply;
	}

	@Test
	public void eventListShowsTheBackendsEventsAndADetailAlsoOffline() throws Exception {
		// A limit of 20 with no members yet must render as "0/20" on the detail.
		Backend.addEvent("列表活动L1", "<p>活动内容L1</p>", null, 20, false);
		EventDetailActivity detail = detail("列表活动L1");
		assertTrue(Screens.texts(detail).contains("0/20"));
		// With the active network removed, the reopened tab must still show the title, so the list
		// falls back to what the first, online load stored.
		ConnectivityManager cm = (ConnectivityManager) Screens.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		GroupTest.tab(R.id.main_tab_event, "2", "列表活动L1");
	}

	@Test
	public void groupPageOpensTheGroupsEvents() throws Exception {
		// Only the event tied to the group's id should show on the group's event list; the second,
		// group-less event is the negative case.
		String group = Backend.addGroup("活动圈子G1", "介绍G1", null, null);
		Backend.addEvent("圈子活动G1", "<p>内容G1</p>", group, 0, false);
		Backend.addEvent("别的活动G1", "<p>内容G1</p>", null, 0, false);
		ListView groups = GroupTest.tab(R.id.main_tab_group, "1", "活动圈子G1");
		GroupTest.clickRow(groups, "活动圈子G1");
		GroupActivity page = (GroupActivity) Screens.next((Activity) groups.getContext());
		Screens.waitForText(page.findViewById(R.id.pull_refresh_list), "活动圈子G1");
		// The events entry of the group page opens the event list filtered to this group.
		page.findViewById(R.id.ll_event).performClick();
		EventActivity events = (EventActivity) Screens.next(page);
		Screens.waitForText(events.findViewById(R.id.pull_refresh_list), "圈子活动G1");
		assertFalse(Screens.texts(events).contains("别的活动G1"));
	}

	@Test
	public void applyingWithTheFormMakesTheUserAMember() throws Exception {
		String me = Screens.logIn("eventa1@example.com");
		// Two extra fields, judging by the casts below: type 0 with no options renders as an
		// EditText, and type 1 with "新手,老手" renders as a RadioGroup.
		String event = Backend.addEvent("报名活动A1", "<p>内容A1</p>", null, 0, true);
		String bike = Backend.addEventExtend(event, "车型", 0, null), level = Backend.addEventExtend(event, "水平", 1, "新手,老手");
		EventDetailActivity detail = detail("报名活动A1");
		detail.findViewById(R.id.apply_now_btn).performClick();
		EventApplyActivity apply = (EventApplyActivity) Screens.next(detail);
		// A five-digit number must be rejected with the phone-format toast before anything is
		// sent.
		applyWith(apply, "12345");
		GroupTest.waitForToast("手机号格式不正确!");
		ViewGroup form = (ViewGroup) apply.findViewById(R.id.ll_parent);
		// Child 1 is the text field and child 3 the radio group, so the labels sit at children 0
		// and 2. Clicking radio child 1 picks the second option, "老手".
		assertTrue(Screens.texts(form).contains("水平\n新手\n老手\n"));
		EditText bikeField = (EditText) form.getChildAt(1);
		assertEquals("车型", bikeField.getHint().toString());
		bikeField.setText("公路车");
		((RadioGroup) form.getChildAt(3)).getChildAt(1).performClick();
		// A valid eleven-digit number submits. The screen then finishes, and the backend stores
		// each answer under the field id that addEventExtend returned.
		applyWith(apply, "13912345678");
		GroupTest.waitForToast("报名成功!");
		assertTrue(apply.isFinishing());
		assertEquals("公路车", Backend.applyAnswers(event, me).get(bike));
		assertEquals("老手", Backend.applyAnswers(event, me).get(level));
		// Applying a second time must be refused with the already-joined toast.
		detail.findViewById(R.id.apply_now_btn).performClick();
		applyWith((EventApplyActivity) Screens.next(detail), "13912345678");
		GroupTest.waitForToast("该活动已经加入");
		// The reopened detail shows one member against limit 0, which renders as "不限".
		detail = detail("报名活动A1");
		assertTrue(Screens.texts(detail).contains("1/不限"));
		AdapterView<?> gallery = (AdapterView<?>) detail.findViewById(R.id.gallery_member);
		// Item 0 of the member gallery opens the member list, and that list's row in turn opens
		// the member's personal page.
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		EventMemberActivity members = (EventMemberActivity) Screens.next(detail);
		assertTrue(Screens.texts(members).contains("eventa1"));
		GroupTest.clickRow((ListView) members.findViewById(R.id.lv_event_member), "eventa1");
		assertTrue(Screens.next(members) instanceof PersonalPageAvtivity);
		ListView mine = GroupTest.tab(R.id.main_tab_event, "2", "报名活动A1");
		Activity main = (Activity) mine.getContext();
		// The "mine" filter must list the joined event. Dragging up by 40 asks for the next page;
		// with only this one event, the no-more-data toast appears after the 2 s idle while the
		// row stays.
		main.findViewById(R.id.event_mine_btn).performClick();
		Screens.waitForText(mine, "报名活动A1");
		HomeTest.drag(mine, -40);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		GroupTest.waitForToast("没有更多数据了");
		assertTrue(Screens.texts(mine).contains("报名活动A1"));
		main.findViewById(R.id.event_all_btn).performClick();
	}

	@Test
	public void quitRemovesTheUser() throws Exception {
		Screens.logIn("eventq1@example.com");
		Backend.addEvent("退出活动Q1", "<p>内容Q1</p>", null, 0, false);
		EventDetailActivity detail = detail("退出活动Q1");
		// No extra fields were added, so the first click applies at once without a form screen.
		// The second click on the same button quits.
		detail.findViewById(R.id.apply_now_btn).performClick();
		GroupTest.waitForToast("报名成功!");
		detail.findViewById(R.id.apply_now_btn).performClick();
		GroupTest.waitForToast("退出成功");
		assertTrue(Screens.texts(detail).contains("立即报名"));
		// After quitting, the button reads 立即报名 again and a fresh detail shows zero members
		// against the unlimited limit.
		assertTrue(Screens.texts(detail("退出活动Q1")).contains("0/不限"));
	}

	@Test
	public void publishedCommentAppears() throws Exception {
		Screens.logIn("eventc1@example.com");
		Backend.addEvent("评论活动C1", "<p>内容C1</p>", null, 0, false);
		EventDetailActivity detail = detail("评论活动C1");
		// The comment flow runs detail → comment list → publish screen. The title bar's right
		// button sends, and the new comment must appear back in the comment list.
		detail.findViewById(R.id.btn_goto_follow_up).performClick();
		EventCommentActivity comments = (EventCommentActivity) Screens.next(detail);
		comments.findViewById(R.id.et_title_comment).performClick();
		PublishCommentActivity publish = (PublishCommentActivity) Screens.next(comments);
		((EditText) publish.findViewById(R.id.et_new_body)).setText("活动评论C1");
		((TitleView) publish.findViewById(R.id.title)).mRightBtn.performClick();
		Screens.waitForText(comments.findViewById(R.id.lv_video_comment), "活动评论C1");
		assertEquals("回复成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cachedEventIsFoundByItsIdUntilDeleted() throws Exception {
		String id = Backend.addEvent("缓存活动D1", "<p>内容D1</p>", null, 0, false);
		// Loading the tab puts the event in the local EventInfoDao cache; find, delete and add
		// then round-trip on that id.
		GroupTest.tab(R.id.main_tab_event, "2", "缓存活动D1");
		EventInfoDao dao = new EventInfoDao(Screens.context());
		assertTrue(dao.find(id));
		dao.delete(id);
		assertFalse(dao.find(id));
		dao.add(id);
		assertTrue(dao.find(id));
	}

	@Test
	public void tappingTheLoadingFooterOpensNothing() throws Exception {
		String group = Backend.addGroup("活动圈子F1", "介绍F1", null, null);
		Backend.addEvent("圈子活动F1", "<p>内容F1</p>", group, 0, false);
		// Opens the group's event list directly with the group id, skipping the group page.
		EventActivity events = Screens.open(EventActivity.class, new Intent().putExtra("grougId", group));
		ListView list = ((PullToRefreshListView) events.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		Screens.waitForText(list, "圈子活动F1");
		// Dragging up shows the loading footer row, and clicking that row must start no activity.
		HomeTest.drag(list, -40);
		GroupTest.clickRow(list, "正在加载...");
		assertNull(shadowOf(events).getNextStartedActivity());
	}

	@Test
	public void uncheckedBoxLeavesTheAnswer() throws Exception {
		String me = Screens.logIn("eventk1@example.com");
		String event = Backend.addEvent("多选活动K1", "<p>内容K1</p>", null, 0, false);
		// Type 2 with three options yields checkboxes.
		String kit = Backend.addEventExtend(event, "装备", 2, "头盔,手套,水壶");
		EventDetailActivity detail = detail("多选活动K1");
		detail.findViewById(R.id.apply_now_btn).performClick();
		EventApplyActivity apply = (EventApplyActivity) Screens.next(detail);
		ViewGroup form = (ViewGroup) apply.findViewById(R.id.ll_parent);
		// Child 2 is clicked twice around one click on child 3. The assertion pins the exact
		// answer string this sequence leaves, trailing comma included.
		form.getChildAt(2).performClick();
		form.getChildAt(3).performClick();
		form.getChildAt(2).performClick();
		apply.findViewById(R.id.apply_now_btn).performClick();
		GroupTest.waitForToast("报名成功!");
		assertEquals("手套,", Backend.applyAnswers(event, me).get(kit));
	}
}
