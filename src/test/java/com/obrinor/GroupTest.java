/*
 * Checks the group features against the Backend test server and shares its navigation helpers tab,
 * clickRow and waitForToast with EventTest. A test seeds groups with Backend.addGroup, walks from
 * the main tab or search screen to a group's page, and asserts on visible text, toasts and what
 * the local GroupDao stores. Network loss is simulated by clearing the shadow
 * ConnectivityManager's active network; this covers the offline cache, the net-error notice and
 * the later pull-to-refresh. Every step waits on text or a condition because the screens load
 * asynchronously.
 */
package com.obrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obrinor.backend.Backend;
import com.obrinor.common.ui.LoginActivity;
import com.obrinor.cycling.R;
import com.obrinor.run.DB.GroupDao;
import com.obrinor.run.activity.GroupActivity;
import com.obrinor.run.activity.GroupSearchActivity;
import com.obrinor.run.activity.IntroduceGroupActivity;
import com.obrinor.run.activity.InvitationActivity;
import com.obrinor.run.activity.MainActivity;
import com.obrinor.run.activity.MemberActivity;
import com.obrinor.run.utils.CommonUtil;
import com.obrinor.run.widget.PullToRefreshListView;
import com.obrinor.run.widget.TitleView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group tab (list, offline cache, search), a group's page, joining, members, posting and quitting. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	/** Opens the tab of the main screen and waits until its list shows the text; returns the list. */
	static ListView tab(int tabId, String tag, String text) throws Exception {
		// Opens a fresh MainActivity on each call. The tag names the fragment the tab shows: "1"
		// for groups and "2" for events in these tests.
		MainActivity main = Screens.open(MainActivity.class, null);
		main.findViewById(tabId).performClick();
		View tab = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
		Screens.waitForText(tab, text);
		// Returns the inner ListView of the pull-to-refresh wrapper; callers cast its Context back
		// to the main activity.
		return ((PullToRefreshListView) tab.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Clicks the list row that shows the text, as the user taps it. */
	static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds a new row view from the adapter instead of using an on-screen child, so rows
			// scrolled out of view are found too. The first row whose text contains the string is
			// clicked with id 0, and a missing row fails the test.
			View row = list.getAdapter().getView(i, null, list);
			if (Screens.texts(row).contains(text)) {
				list.performItemClick(row, i, 0);
				return;
			}
		}
		fail("no row " + text);
	}

	/** Searches the group tab for the word and returns the search screen once it shows the group. */
	private static GroupSearchActivity search(String word, String name) throws Exception {
		Activity main = (Activity) tab(R.id.main_tab_group, "1", name).getContext();
		// The search box must be visible on the group tab before typing.
		assertEquals(View.VISIBLE, main.findViewById(R.id.search).getVisibility());
		((EditText) main.findViewById(R.id.search_group_edit)).setText(word);
		main.findViewById(R.id.search_btn).performClick();
		GroupSearchActivity found = (GroupSearchActivity) Screens.next(main);
		// Returns only after the group name shows in the results, so a missing match stalls in
		// this wait.
		Screens.waitForText(found.findViewById(R.id.lv_search), name);
		return found;
	}

	/** Opens the group's page from the search screen. */
	private static GroupActivity group(String name) throws Exception {
		// The full name serves as both the search word and the expected result.
		GroupSearchActivity found = search(name, name);
		clickRow((ListView) found.findViewById(R.id.lv_search), name);
		GroupActivity group = (GroupActivity) Screens.next(found);
		Screens.waitForText(group.findViewById(R.id.pull_refresh_list), name);
		return group;
	}

	static void waitForToast(final String text) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Compares with the latest toast only, so an earlier toast with the same text also
				// satisfies the wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static String members(GroupActivity group, String creator) throws Exception {
		group.findViewById(R.id.ll_member).performClick();
		MemberActivity members = (MemberActivity) Screens.next(group);
		// Waits for the creator's name, which each member list in these tests includes, then
		// returns all the screen's text for contains checks.
		Screens.waitForText(members.findViewById(R.id.lv_member), creator);
		return Screens.texts(members);
	}

	@Test
	public void groupListShowsTheBackendsGroupsAlsoOffline() throws Exception {
		Backend.addGroup("列表圈子L1", "介绍L1", null, null);
		ListView list = tab(R.id.main_tab_group, "1", "列表圈子L1");
		clickRow(list, "列表圈子L1");
		GroupActivity group = (GroupActivity) Screens.next((Activity) list.getContext());
		Screens.waitForText(group.findViewById(R.id.pull_refresh_list), "列表圈子L1");
		ConnectivityManager cm = (ConnectivityManager) Screens.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the reopened tab must still list the group, which only the
		// earlier online load could have stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		tab(R.id.main_tab_group, "1", "列表圈子L1");
	}

	@Test
	public void searchFindsOneGroupAndMissesAnother() throws Exception {
		Backend.addGroup("搜索圈子甲S1", "介绍", null, null);
		Backend.addGroup("搜索圈子乙S1", "介绍", null, null);
		GroupSearchActivity found = search("甲S1", "搜索圈子甲S1");
		// The word matches only the first name, so the second group must be absent from the
		// results.
		assertFalse(Screens.texts(found).contains("搜索圈子乙S1"));
	}

	@Test
	public void joinShowsTheUserAmongMembersAndQuitRemovesThem() throws Exception {
		Screens.logIn("groupj1@example.com");
		Backend.addGroup("加入圈子J1", "介绍J1", null, null);
		GroupActivity group = group("加入圈子J1");
		// For a non-member, the right title button joins. Leaving goes through the group's intro
		// screen, opened from its header.
		group.findViewById(R.id.btn_right).performClick();
		waitForToast("加入成功");
		assertTrue(members(group, "Obrinor").contains("groupj1"));
		group.findViewById(R.id.rl_head).performClick();
		IntroduceGroupActivity intro = (IntroduceGroupActivity) Screens.next(group);
		intro.findViewById(R.id.exit_group_btn).performClick();
		waitForToast("退出成功");
		assertFalse(members(group, "Obrinor").contains("groupj1"));
	}

	@Test
	public void memberPostsToTheGroup() throws Exception {
		String me = Screens.logIn("groupp1@example.com");
		Backend.addGroup("自建圈子P1", "介绍P1", me, null);
		GroupActivity own = group("自建圈子P1");
		// On the group the user created, the same button opens the post screen at once. On the
		// other group it first joins, and a second click opens the post screen.
		own.findViewById(R.id.btn_right).performClick();
		assertTrue(Screens.next(own) instanceof InvitationActivity);
		Backend.addGroup("发帖圈子P1", "介绍P1", null, null);
		GroupActivity group = group("发帖圈子P1");
		group.findViewById(R.id.btn_right).performClick();
		waitForToast("加入成功");
		group.findViewById(R.id.btn_right).performClick();
		InvitationActivity post = (InvitationActivity) Screens.next(group);
		((EditText) post.findViewById(R.id.et_new_title)).setText("新帖P1");
		((EditText) post.findViewById(R.id.et_new_body)).setText("正文P1");
		((TitleView) post.findViewById(R.id.title)).mRightBtn.performClick();
		// The new post must show on the group page that opened the post screen, and the success
		// toast must be the latest one.
		Screens.waitForText(group.findViewById(R.id.pull_refresh_list), "新帖P1");
		assertEquals("发表成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joinWhileLoggedOutLeadsToLogin() throws Exception {
		// While logged out, the join button must start the login screen.
		Screens.logOut();
		Backend.addGroup("登录圈子O1", "介绍O1", null, null);
		GroupActivity group = group("登录圈子O1");
		group.findViewById(R.id.btn_right).performClick();
		assertTrue(Screens.next(group) instanceof LoginActivity);
	}

	@Test
	public void groupStoredAgainIsListedOnce() throws Exception {
		String id = Backend.addGroup("缓存圈子D1", "介绍D1", null, null);
		// Loading the tab fills the "found" cache, so storing the same list again must not grow
		// it.
		tab(R.id.main_tab_group, "1", "缓存圈子D1");
		GroupDao dao = new GroupDao(Screens.context());
		int found = dao.findAll("found").size();
		dao.addList(dao.findAll("found"), "found");
		assertEquals(found, dao.findAll("found").size());
		// Each store must ignore a second copy of the same id. "mine" ends with one entry, which
		// assumes it held none of this id before, and the untyped list grows by exactly one.
		dao.addByType(id, "mine");
		dao.addByType(id, "mine");
		assertEquals(1, dao.findAll("mine").size());
		int all = dao.findAll().size();
		dao.add(id);
		dao.add(id);
		assertEquals(all + 1, dao.findAll().size());
	}

	@Test
	public void netErrorNoticeShowsAgainAfterTheBackKeyClosedIt() throws Exception {
		Field open = CommonUtil.class.getDeclaredField("localBuilder");
		open.setAccessible(true);
		open.set(null, null); // a notice an earlier test left up
		ConnectivityManager cm = (ConnectivityManager) Screens.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Two rounds: the second notice appears only if closing the first with the back key lets
		// CommonUtil show it again.
		for (int i = 0; i < 2; i++) {
			Screens.open(GroupSearchActivity.class, new Intent().putExtra("query", "N1"));
			Screens.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
					// Accepts only a showing dialog whose message equals the net_error string.
					return notice != null && notice.isShowing()
							&& Screens.context().getString(R.string.net_error).equals(shadowOf(notice).getMessage().toString());
				}
			});
			ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		}
	}

	@Test
	public void pullRefreshesTheGroupListAfterAnOfflineStart() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) Screens.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline, the tab shows the no-groups text. The wait below lets any progress dialog close
		// before the network returns.
		ListView list = tab(R.id.main_tab_group, "1", "您还没有加入任何群组");
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof ProgressDialog && d.isShowing()) {
						return false;
					}
				}
				return true;
			}
		});
		// Restores the saved network and only then adds a group, so the group can appear only
		// through the pull. Dragging the list's parent down by 300 triggers the refresh.
		shadowOf(cm).setActiveNetworkInfo(network);
		Backend.addGroup("刷新圈子R1", "介绍R1", null, null);
		HomeTest.drag((View) list.getParent(), 300);
		Screens.waitForText(list, "刷新圈子R1");
	}

	@Test
	public void failedPostCanBeSentAgain() throws Exception {
		Screens.logIn("groupf1@example.com");
		InvitationActivity post = Screens.open(InvitationActivity.class, new Intent());
		((EditText) post.findViewById(R.id.et_new_title)).setText("重发帖F1");
		((EditText) post.findViewById(R.id.et_new_body)).setText("正文F1");
		final View send = ((TitleView) post.findViewById(R.id.title)).mRightBtn;
		// Logging out after filling the form makes the first send fail. The test waits for the
		// button to be enabled again, then logs in and sends the same form.
		Screens.logOut();
		send.performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return send.isEnabled();
			}
		});
		Screens.logIn("groupf1@example.com");
		send.performClick();
		waitForToast("发表成功!");
	}
}
