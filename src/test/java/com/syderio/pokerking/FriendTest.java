package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import com.syderio.host.Device;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

/** The friends screen: friend list with details, search with the profile dialog, invite by e-mail. */
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FriendTest extends ServerTest {

	/** Opens the friends screen (the table menu's Invite friends starts it), once logged in. */
	private InviteFriendActivity open(String email, String pwd) {
		login(email, pwd);
		InviteFriendActivity a = (InviteFriendActivity) device.launch(new Intent(device.top(), InviteFriendActivity.class));
		settle();
		return a;
	}

	private static View page(InviteFriendActivity a, int i) {
		return ((ViewGroup) a.findViewById(R.id.TabHolder)).getChildAt(i);
	}

	private void tab(InviteFriendActivity a, int i) {
		((ViewGroup) a.findViewById(R.id.TabWidget)).getChildAt(i).performClick();
		settle();
	}

	private void tap(ListView lv, int i) {
		lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, i);
		settle();
	}

	private ListView friends(InviteFriendActivity a) {
		ListView lv = (ListView) page(a, 0).findViewById(R.id.friendListView);
		assertTrue("friends loaded", device.waitFor(10000, () -> lv.getAdapter().getCount() > 0 && lv.getFooterViewsCount() == 0));
		settle();
		return lv;
	}

	@Test
	public void friendListShowsDetailsAndRemovesAfterConfirm() throws Exception {
		InviteFriendActivity a = open("alice@example.com", "alice123");
		ListView lv = friends(a);
		assertEquals("Bob\nCarol\nBot Ann\n", names(lv));
		View detail = a.findViewById(R.id.detailFrame);
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertEquals("Chips:\n3,000\nLocation:\nHands played:\n150\nSit&Go won:\n0%\n", table(detail));
		tap(lv, 1);
		assertEquals("Chips:\n150,000\nLocation:\nHands played:\n4020\nSit&Go won:\n27.5%\n", table(detail));
		for (int id : new int[] {R.id.user_card1, R.id.user_card5})
			assertNotNull(((ImageView) a.findViewById(id)).getDrawable());
		assertEquals("no table: no view button", View.GONE, a.findViewById(R.id.viewTableBtn).getVisibility());
		device.shoot(a.getWindow(), "friends");

		tap(lv, 0);
		a.findViewById(R.id.removeFriendBtn).performClick();
		assertTrue("confirm shows the friend", device.waitFor(10000, () -> device.dialog() != null && Device.texts(device.dialog()).contains("Bob")));
		device.shoot(device.dialog().getWindow(), "friends-remove-confirm");
		device.dialog().findViewById(R.id.msg_no).performClick();
		settle();
		assertEquals("Bob\nCarol\nBot Ann\n", names(lv));
		a.findViewById(R.id.removeFriendBtn).performClick();
		assertTrue(device.waitFor(10000, () -> device.dialog() != null));
		device.dialog().findViewById(R.id.msg_yes).performClick();
		assertTrue("removed", device.waitFor(10000, () -> names(lv).equals("Carol\nBot Ann\n")));

		InviteFriendActivity again = (InviteFriendActivity) device.launch(new Intent(a, InviteFriendActivity.class));
		assertEquals("the server forgot him", "Carol\nBot Ann\n", names(friends(again)));
	}

	private static String names(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View n = lv.getChildAt(i).findViewById(R.id.user_name);
			if (n != null)
				sb.append(Device.texts(n));
		}
		return sb.toString();
	}

	private static String table(View detail) {
		return Device.texts(((ViewGroup) detail).getChildAt(0));
	}

	@Test
	public void viewTableJoinsTheFriendsTable() {
		InviteFriendActivity a = open("alice@example.com", "alice123");
		ListView lv = friends(a);
		tap(lv, 2);
		View view = a.findViewById(R.id.viewTableBtn);
		assertEquals(View.VISIBLE, view.getVisibility());
		server.failOnce.add("GETTABLEINFO"); // the table's answer fails once: the player is told and stays
		view.performClick();
		dialog(R.string.join_fail);
		assertEquals(a, device.top());
		device.dialog().dismiss();
		assertNull("no joining progress left", showing(a.getString(R.string.joining_game)));
		view.performClick();
		assertTrue("the friend's table opens", device.waitFor(10000, () -> Utils.getGameClass().isInstance(device.top())));
		assertEquals(1, device.top().getIntent().getIntExtra("tableID", 0));
	}

	@Test
	public void aFailedLoadIsAskedAgainAtTheListsNextLayout() {
		MainMenuActivity m = login("alice@example.com", "alice123");
		ListView online = (ListView) m.findViewById(R.id.friend_list);
		assertTrue("the menu's own load", device.waitFor(10000, () -> online.getChildCount() == 1));
		server.failOnce.add("GETFRIENDS");
		InviteFriendActivity a = (InviteFriendActivity) device.launch(new Intent(m, InviteFriendActivity.class));
		ListView lv = (ListView) page(a, 0).findViewById(R.id.friendListView);
		assertTrue("loaded at a later layout", device.waitFor(10000, () -> {
			lv.requestLayout(); // laid out again (a resize, the keyboard): the footer is in view again
			return lv.getFooterViewsCount() == 0;
		}));
		assertEquals("Bob\nCarol\nBot Ann\n", names(friends(a)));
	}

	@Test
	public void emptyListShowsTheInviteHint() throws Exception {
		InviteFriendActivity a = open("dave@example.com", "dave123");
		View hint = page(a, 0).findViewById(R.id.nofriends_frame);
		assertTrue(device.waitFor(10000, () -> hint.getVisibility() == View.VISIBLE));
		assertTrue(Device.texts(hint).length() > 0);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.detailFrame).getVisibility());
		device.shoot(a.getWindow(), "friends-empty");
	}

	/** Searches a key on the search page and taps the first result: the profile dialog. */
	private Dialog search(View page, String key) {
		ListView lv = (ListView) page.findViewById(R.id.friendListView);
		((EditText) page.findViewById(R.id.searchFriendKey)).setText(key);
		page.findViewById(R.id.searchBtn).performClick();
		assertTrue(device.waitFor(10000, () -> lv.getAdapter().getCount() == 2)); // one row and the footer
		settle();
		assertEquals(View.GONE, page.findViewById(R.id.userId).getVisibility());
		tap(lv, 0);
		return device.dialog();
	}

	@Test
	public void searchOpensTheProfileDialogWithRemoveOrAdd() throws Exception {
		InviteFriendActivity a = open("bob@example.com", "bob123");
		tab(a, 1);
		View page = page(a, 1);
		assertEquals("while the list is empty", a.getString(R.string.your_id) + "1002\n", Device.texts(page.findViewById(R.id.userId)));
		Dialog profile = search(page, "car");
		device.shoot(a.getWindow(), "friends-search");
		assertTrue(Device.texts(profile).startsWith("Carol\nLv.10\nHands played:\n4020\n"));
		assertEquals(View.GONE, profile.findViewById(R.id.addFriend).getVisibility());
		device.shoot(profile.getWindow(), "friends-profile");
		profile.findViewById(R.id.removeFriend).performClick();
		assertFalse(profile.isShowing());
		assertTrue("removed", device.waitFor(10000, () -> ShadowToast.shownToastCount() == 1 && a.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast())));

		profile = search(page, "car");
		assertEquals("no longer a friend: add", View.GONE, profile.findViewById(R.id.removeFriend).getVisibility());
		profile.findViewById(R.id.addFriend).performClick();
		assertFalse(profile.isShowing());
		assertTrue("request sent", device.waitFor(10000, () -> ShadowToast.shownToastCount() == 2));
	}

	/** The device's contacts: two people, one with two addresses. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.DATA});
			for (String m : new String[] {"erin@mail.test", "finn@mail.test", "finn@work.test"})
				c.addRow(new Object[] {"1", m});
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void inviteSendsTheCheckedAddressesAndOpensTheMailChooser() throws Exception {
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
		InviteFriendActivity a = open("alice@example.com", "alice123");
		tab(a, 2);
		ListView lv = (ListView) a.findViewById(R.id.emailList);
		assertTrue(device.waitFor(10000, () -> lv.getCount() == 3 && lv.getCheckedItemCount() == 3));
		settle();
		device.shoot(a.getWindow(), "friends-invite");
		CheckBox all = (CheckBox) a.findViewById(R.id.selectAll);
		all.performClick();
		assertEquals("select all off", 0, lv.getCheckedItemCount());
		a.findViewById(R.id.inviteBtn).performClick();
		settle();
		assertTrue("nothing checked: nothing sent", device.outside.isEmpty() && server.invited(1001).isEmpty());
		all.performClick();
		tap(lv, 1);
		a.findViewById(R.id.inviteBtn).performClick();
		assertTrue(device.waitFor(10000, () -> server.invited(1001).size() == 2));
		assertEquals(Arrays.asList("erin@mail.test", "finn@work.test"), server.invited(1001));
		Intent mail = device.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, device.outside.get(0).getAction());
		assertEquals(Arrays.asList("erin@mail.test", "finn@work.test", "support@invites.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_BCC)));
		assertEquals(a.getString(R.string.mail_sub_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void scrollingToTheEndOfAFullSearchPageLoadsTheNextPage() throws Exception {
		InviteFriendActivity a = open("dave@example.com", "dave123");
		tab(a, 1);
		View page = page(a, 1);
		ListView lv = (ListView) page.findViewById(R.id.friendListView);
		((EditText) page.findViewById(R.id.searchFriendKey)).setText("bot");
		page.findViewById(R.id.searchBtn).performClick();
		assertTrue(waitFor(() -> lv.getAdapter().getCount() >= 21)); // a full page of 20 and the footer
		settle();
		lv.setSelection(lv.getAdapter().getCount() - 1);
		assertTrue("page 2", waitFor(() -> lv.getAdapter().getCount() > 21));
		java.util.Set<Long> uids = new java.util.HashSet<Long>();
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++)
			uids.add(((com.alibaba.fastjson.JSONObject) lv.getAdapter().getItem(i)).getLong("uid"));
		assertEquals("no row twice", lv.getAdapter().getCount() - 1, uids.size());
	}

	@Test
	public void aRefusedFriendRequestToastsFailure() throws Exception {
		InviteFriendActivity a = open("dave@example.com", "dave123");
		tab(a, 1);
		Dialog profile = search(page(a, 1), "erin");
		server.failOnce.add("REQUESTFRIEND");
		profile.findViewById(R.id.addFriend).performClick();
		assertTrue(device.waitFor(10000, () -> ShadowToast.shownToastCount() == 1));
		assertEquals(a.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
	}
}
