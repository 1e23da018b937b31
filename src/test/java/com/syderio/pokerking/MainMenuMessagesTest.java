/*
 * Walks the main menu's message chain: each click on the mail button shows the next unread
 * message, and answering it lowers the unread badge by one until the badge hides. Each test sets
 * badge before unread() or its own visibility checks read it. isFriend asks the server for a
 * player's profile, so accepting or rejecting a friend request is checked where it is stored and
 * not only on screen. Once every message is read, the mail button shows the no-message tip.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.host.Device;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerkingprovip.R;

/** Messages: the unread badge and the mail button's walk through the message chain. */
public class MainMenuMessagesTest extends ServerTest {

	/** Whether the server now counts the player a friend (the profile's "friend"). */
	private boolean isFriend(long uid) {
		// The handler stores the JSON reply; a failure leaves it null so the wait below times out.
		AtomicReference<String> reply = new AtomicReference<String>();
		HoldemServerApi.getInstance().getUserInfo(uid, new QAsyncStringHandler() {
			public void onCompleted(int status, String json, Object cookie) {
				reply.set(json);
			}

			public void onThrowable(Throwable t, Object cookie) {
			}
		});
		assertTrue(waitFor(() -> reply.get() != null));
		// fastjson's getBooleanValue gives false when the key is missing, so an absent field reads
		// as not a friend.
		return JSONObject.parseObject(reply.get()).getBooleanValue("friend");
	}

	/**
	 * Null until a test assigns it; unread() would throw before that.
	 */
	private TextView badge;

	/** Clicks the mail button and waits for the dialog showing s with the player's row showing name. */
	private void mail(MainMenuActivity m, String s, String name) {
		m.findViewById(R.id.mail_btn).performClick();
		// An empty name matches any dialog text, which suits messages without a player row.
		assertTrue(waitFor(() -> showing(s) != null && Device.texts(showing(s)).contains(name)));
	}

	private void unread(String n) {
		assertTrue("unread " + n, waitFor(() -> badge.getVisibility() == View.VISIBLE && n.equals(badge.getText().toString())));
	}

	@Test
	public void mailWalksTextFriendRequestAndAcceptedThenNoMessage() throws Exception {
		MainMenuActivity m = login("gina@example.com", "gina123");
		badge = (TextView) m.findViewById(R.id.tip_btn);
		// Three unread at start: a text message, a friend request and an accepted request,
		// answered in that order.
		unread("3");
		mail(m, "Free-roll on Friday at 20:00!", "");
		press("Free-roll", m.getString(R.string.ok));
		unread("2");
		mail(m, m.getString(R.string.request_friend), "Dave");
		press(m.getString(R.string.request_friend), m.getString(R.string.accept));
		unread("1");
		assertTrue(isFriend(1004));
		mail(m, m.getString(R.string.friend_accepted), "Carol");
		press(m.getString(R.string.friend_accepted), m.getString(R.string.ok));
		// With nothing unread the badge is made invisible rather than gone.
		assertTrue("all read: the badge goes", waitFor(() -> badge.getVisibility() == View.INVISIBLE));
		mail(m, m.getString(R.string.no_message_tip), "");
	}

	@Test
	public void friendRequestRejected() throws Exception {
		MainMenuActivity m = login("alice@example.com", "alice123");
		badge = (TextView) m.findViewById(R.id.tip_btn);
		unread("1");
		mail(m, m.getString(R.string.request_friend), "Dave");
		press(m.getString(R.string.request_friend), m.getString(R.string.reject));
		assertTrue(waitFor(() -> badge.getVisibility() == View.INVISIBLE));
		assertFalse(isFriend(1004));
	}
}
