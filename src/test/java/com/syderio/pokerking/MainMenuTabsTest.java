/*
 * Tests the main menu's two tabs, online friends and the leader board. Friends load at login: one
 * online row with a view-table button, an invite hint when none are online, a retry button after a
 * failed load, and a fresh reply hiding the hint of a cached empty list. Leader board rows load
 * when their tab is chosen, and expanding a row asks for that player's stats into a child row.
 * server.failOnce fails the next request of each named command once and then empties, which drives
 * the retry and reload paths.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import com.syderio.host.Device;
import com.syderio.pokerking.api.CacheUtil;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

/** The main menu's tabs: online friends and the leader board. */
public class MainMenuTabsTest extends ServerTest {

	@Test
	public void onlineFriendRowAndViewTableJoinsThatTable() throws Exception {
		MainMenuActivity m = login("alice@example.com", "alice123");
		ListView list = (ListView) m.findViewById(R.id.friend_list);
		assertTrue(waitFor(() -> list.getChildCount() == 1)); // Bob and Carol are offline; Bot Ann sits at table 1
		View row = list.getChildAt(0);
		assertEquals("Bot Ann", text(row, R.id.user_name));
		assertEquals("Lv.1", text(row, R.id.level_num));
		// The avatar arrives after the row; MainMenuTest.avatarLoaded tells when the image is in.
		assertTrue(waitFor(() -> MainMenuTest.avatarLoaded((ImageView) row.findViewById(R.id.user_head))));

		row.findViewById(R.id.viewTableBtn).performClick();
		// started() gives the intent the click launched, carrying the game type and table id 1 as
		// extras.
		Intent join = started();
		assertEquals(Utils.getGameClass().getName(), join.getComponent().getClassName());
		assertEquals("normal", join.getStringExtra("game_type"));
		assertEquals(1, join.getIntExtra("tableID", 0));
	}

	@Test
	public void noOnlineFriendShowsTheInviteHint() throws Exception {
		MainMenuActivity m = login("dave@example.com", "dave123");
		View hint = m.findViewById(R.id.nofriends_frame);
		assertTrue(waitFor(() -> hint.getVisibility() == View.VISIBLE));
		assertEquals("No friends online.\nInvite your friends to play with you!", text(hint, R.id.inviteDetailTv));
		assertEquals(View.INVISIBLE, m.findViewById(R.id.friend_list).getVisibility());
	}

	@Test
	public void retryAfterAFailedLoadShowsTheFriends() throws Exception {
		// Added before login, because the friends are requested as the menu opens.
		server.failOnce.add("GETFRIENDS");
		MainMenuActivity m = login("alice@example.com", "alice123");
		View retry = m.findViewById(R.id.try_btn);
		assertTrue(waitFor(() -> retry.getVisibility() == View.VISIBLE));
		ListView list = (ListView) m.findViewById(R.id.friend_list);
		View spinner = ((View) list.getParent()).findViewById(R.id.progressBar);
		// After the failure the spinner is hidden; retry must show it again at once, before any
		// reply.
		assertEquals(View.INVISIBLE, spinner.getVisibility());
		retry.performClick();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertTrue(waitFor(() -> list.getChildCount() == 1));
		assertEquals("Bot Ann", text(list.getChildAt(0), R.id.user_name));
		assertEquals(View.INVISIBLE, retry.getVisibility());
	}

	@Test
	public void freshOnlineFriendsHideTheHintOfACachedEmptyList() throws Exception {
		// Cached before login so the menu first shows an empty list; the server's reply with one
		// friend must then hide the hint.
		CacheUtil.put("friends", "{\"result\":1,\"data\":[]}"); // an earlier reply of the session: none online
		MainMenuActivity m = login("alice@example.com", "alice123");
		ListView list = (ListView) m.findViewById(R.id.friend_list);
		assertTrue(waitFor(() -> list.getChildCount() == 1));
		assertEquals(View.GONE, m.findViewById(R.id.nofriends_frame).getVisibility());
	}

	@Test
	public void aFailedLeaderBoardLoadsOnTheNextVisit() throws Exception {
		// The first leader board request fails, leaving no rows and the spinner hidden; leaving
		// the tab and coming back must request again.
		server.failOnce.add("GETTOPRANK");
		MainMenuActivity m = login("alice@example.com", "alice123");
		ViewGroup tabs = (ViewGroup) m.findViewById(R.id.TabWidget);
		ExpandableListView board = (ExpandableListView) m.findViewById(R.id.leader_list);
		View spinner = ((View) board.getParent()).findViewById(R.id.progressBar);
		tabs.getChildAt(1).performClick();
		assertTrue(waitFor(() -> spinner.getVisibility() == View.INVISIBLE));
		tabs.getChildAt(0).performClick();
		// settle lets the switch to the first tab finish before the second is chosen again.
		settle();
		tabs.getChildAt(1).performClick();
		assertTrue(waitFor(() -> board.getChildCount() > 1));
	}

	/** The Leader board tab, once its rows are in. */
	private ExpandableListView board(MainMenuActivity m) {
		((ViewGroup) m.findViewById(R.id.TabWidget)).getChildAt(1).performClick();
		ExpandableListView board = (ExpandableListView) m.findViewById(R.id.leader_list);
		assertTrue(waitFor(() -> board.getChildCount() > 1));
		return board;
	}

	@Test
	public void leaderBoardRowsAndExpandingOneLoadsThatPlayersStats() throws Exception {
		MainMenuActivity m = login("alice@example.com", "alice123");
		ExpandableListView board = board(m);
		View first = board.getChildAt(0); // the richest player
		assertEquals("Carol", text(first, R.id.user_name));
		assertEquals("150K", text(first, R.id.user_coins));
		assertEquals(m.getString(R.string.offline), text(first, R.id.user_status));
		assertEquals("Lv.10", text(first, R.id.level_num));
		assertTrue(Device.texts(board).contains("Alice\n25.6K\nOnline"));

		// Clicking group 0 expands it, so its stats row becomes child 1 of the list.
		board.performItemClick(first, 0, 0);
		assertTrue(waitFor(() -> board.getChildAt(1) != null && board.getChildAt(1).findViewById(R.id.hands_played) != null
				&& text(board.getChildAt(1), R.id.hands_played).length() > 0));
		View stats = board.getChildAt(1);
		// The stats row shows raw counts such as 4020 and full coins as 150,000, while the group
		// row above shortens the same coins to 150K.
		assertEquals("4020", text(stats, R.id.hands_played));
		assertEquals("1100", text(stats, R.id.hands_won));
		assertEquals("96K", text(stats, R.id.biggest_pot_won));
		assertEquals("27.5%", text(stats, R.id.sit_ngos_won));
		assertEquals("150,000", text(stats, R.id.user_coins));
		assertEquals(View.GONE, stats.findViewById(R.id.progressBar).getVisibility());
		assertEquals(5, ((ViewGroup) stats.findViewById(R.id.card_frame)).getChildCount());
		device.shoot(m.getWindow(), "MainMenu-leaderboard");
	}

	@Test
	public void aFailedStatsReplyKeepsTheSpinnerAndExpandingAgainLoads() throws Exception {
		ExpandableListView board = board(login("alice@example.com", "alice123"));
		// Added after the board loaded, so only the stats request for the expanded row fails.
		server.failOnce.add("GETUSERINFO");
		board.expandGroup(0);
		// An empty failOnce shows the failing request was made; the sleep and settle give any
		// reply time, and the spinner must still be showing.
		assertTrue(waitFor(() -> server.failOnce.isEmpty()));
		Thread.sleep(500);
		settle();
		assertEquals(View.VISIBLE, board.getChildAt(1).findViewById(R.id.progressBar).getVisibility());
		// Collapsing and expanding again asks once more, and that request is answered.
		board.collapseGroup(0);
		settle();
		board.expandGroup(0);
		assertTrue(waitFor(() -> "4020".equals(text(board.getChildAt(1), R.id.hands_played))));
	}

	@Test
	public void aLateReplyLeavesTheStatsRowThatShowsAnotherPlayerAlone() throws Exception {
		ExpandableListView board = board(login("alice@example.com", "alice123"));
		// The second player's stats load first, and their hands played is kept for the final
		// check.
		board.expandGroup(1);
		assertTrue(waitFor(() -> board.getChildAt(2).findViewById(R.id.hands_played) != null
				&& text(board.getChildAt(2), R.id.hands_played).length() > 0));
		String second = text(board.getChildAt(2), R.id.hands_played);
		board.collapseGroup(1);
		board.expandGroup(0); // the first player's stats are asked for in the same row view, laid out at once
		// Measuring and laying out by hand binds the reused child view to the first player at
		// once, so that player's request is sent now.
		board.measure(MeasureSpec.makeMeasureSpec(board.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(board.getHeight(), MeasureSpec.EXACTLY));
		board.layout(board.getLeft(), board.getTop(), board.getRight(), board.getBottom());
		board.collapseGroup(0);
		board.expandGroup(1); // back to the second player's, known already, before the answer comes
		Thread.sleep(1000);
		settle();
		// The first player's late reply must not overwrite the row that now shows the second
		// player's numbers.
		assertEquals(second, text(board.getChildAt(2), R.id.hands_played));
	}
}
