/*
 * Exercises the phone table's overlays: chat, profiles, gifts, the chips panel, invites, the
 * message badge and the slow-network tip. Views are reached through GameOldTableTest's helpers and
 * through reflection on GameActivityOld's fields. Results are polled from the screen's texts,
 * DataCenter or HoldemServerApi. The chat test turns DataCenter.blockAllChat on through the
 * settings panel and sets it back to false at its end, since the flag is static and shared with
 * later tests.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;

import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.DataCenter;
import com.syderio.pokerkingprovip.R;
import com.syderio.ui.PkSprite;
import com.syderio.ui.Player;

/** The overlays and menu items of the smaller screens' table (GameActivityOld's own handlers). */
public class GameOldOverlayTest extends GameOldTableTest {
	/** The first visible sprite with this identity on a seat (depth first). */
	private static PkSprite part(Player p, String identity) {
		// find walks the seat's sprite tree depth first, so the first sprite with a matching
		// identity wins; when none matches, the test fails instead of getting null.
		for (PkSprite s : find(p, PkSprite.class))
			if (identity.equals(s.getIdentity()))
				return s;
		throw new AssertionError(identity);
	}

	@Test
	public void theChatButtonOpensTheChatAndOwnLinesComeBackGreenUnlessAllChatIsBlocked() {
		fromList("bob", 1);
		// The chat ImageButton appears once the table screen is laid out, and its click shows
		// chatTextLayout.
		assertTrue(device.waitFor(20000, () -> onScreen(ImageButton.class) != null));
		onScreen(ImageButton.class).performClick();
		View chat = get(game, "chatTextLayout");
		assertEquals(View.VISIBLE, chat.getVisibility());
		TextView log = chat.findViewById(R.id.chatview_text);
		((EditText) chat.findViewById(R.id.chatview_input)).setText("hi all");
		chat.findViewById(R.id.chatview_button_ok).performClick();
		// The log is expected to show the line only as it comes back, as the sender's name, a
		// colon and the text.
		assertTrue("the line from the server", device.waitFor(20000, () -> log.getText().toString().equals("Bob:hi all")));
		// The first three characters, the name, carry this ARGB green colour span, which marks the
		// player's own lines.
		assertEquals(0xff30ff43, ((Spanned) log.getText()).getSpans(0, 3, ForegroundColorSpan.class)[0].getForegroundColor());

		// Menu item 4 opens settings; the block-chat toggle sets DataCenter.blockAllChat before
		// the panel is closed.
		assertTrue(menu(4)); // settings: block all chat
		game.findViewById(R.id.setting_image_btn4).performClick();
		assertTrue(DataCenter.blockAllChat);
		game.findViewById(R.id.setting_button_close).performClick();
		onScreen(ImageButton.class).performClick();
		((EditText) chat.findViewById(R.id.chatview_input)).setText("anyone?");
		chat.findViewById(R.id.chatview_button_ok).performClick();
		// A fixed three-second wait gives a blocked line time to arrive; the log must still hold
		// only the first line.
		device.waitFor(3000, () -> false);
		assertEquals("Bob:hi all", log.getText().toString());
		// The static flag is cleared so that later tests in the same run start with chat
		// unblocked.
		DataCenter.blockAllChat = false;
	}

	@Test
	public void aTapOnAPlayerShowsTheProfile() {
		fromList("bob", 1);
		assertTrue(device.waitFor(20000, () -> player("Bot Ann") != null));
		// USER is the identity of the seat's picture sprite, and tapping it must bring the
		// player's name onto the screen.
		tap(part(player("Bot Ann"), "USER"));
		assertTrue("profile", device.waitFor(20000, () -> screen().contains("Bot Ann")));
	}

	@Test
	public void giftsNeedASeatAndABoughtGiftForOneselfBecomesTheirGift() {
		fromList("carol", 2);
		assertTrue(device.waitFor(20000, () -> player("Bot Cid") != null));
		// Tapping a gift while only watching is refused with the not-at-seat dialog.
		tap(part(player("Bot Cid"), "GIFT"));
		dialog(game.getString(R.string.buy_gift_not_at_seat));
		device.dialog().dismiss();
		sit();
		// Once seated, tapping one's own gift opens the shop grid; the first item's id is read
		// from the adapter's list to compare after buying.
		tap(part(player("Carol"), "GIFT"));
		assertTrue("the gift shop", device.waitFor(20000, () -> {
			GridView g = game.findViewById(R.id.gridview);
			return g != null && g.isShown() && g.getAdapter() != null && g.getAdapter().getCount() > 0;
		}));
		GridView grid = game.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		String buy = dialog(game.getString(R.string.buy_));
		int gift = ((com.alibaba.fastjson.JSONObject) ((java.util.List<?>) get(grid.getAdapter(), "list")).get(0)).getIntValue("id");
		((Button) device.dialog().findViewById(R.id.buyBtn)).performClick();
		// A gift bought for oneself must set the id on both DataCenter's profile and
		// HoldemServerApi.
		assertTrue(buy, device.waitFor(20000, () -> DataCenter.profile.giftID == gift && HoldemServerApi.getInstance().getGiftId() == gift));
	}

	@Test
	public void theGetChipsItemOpensThePanelThatBackCloses() {
		fromList("bob", 1);
		assertTrue(device.waitFor(20000, () -> onScreen(ImageButton.class) != null));
		// Menu item 2 shows the chips panel in TabHolder; $1.99 on screen means its packs are
		// loaded.
		assertTrue(menu(2));
		View panel = game.findViewById(R.id.TabHolder);
		assertTrue("chips panel", device.waitFor(20000, () -> panel != null && panel.isShown() && screen().contains("$1.99")));
		game.onBackPressed();
		assertTrue(device.waitFor(5000, () -> !panel.isShown()));
		assertFalse(game.isFinishing());
	}

	@Test
	public void theInviteItemOpensFriendsAndBackReturnsToTheTable() {
		fromList("bob", 1);
		// Menu item 3 opens InviteFriendActivity; back must return to the same table instance.
		assertTrue(menu(3));
		assertTrue(device.waitFor(20000, () -> device.top() instanceof InviteFriendActivity));
		device.top().onBackPressed();
		assertTrue(device.waitFor(20000, () -> device.top() == game));
	}

	@Test
	public void aNewMessageSetsTheBadge() {
		fromList("bob", 1);
		View tip = get(game, "messageTip");
		TextView count = tip.findViewById(R.id.tip_btn);
		// The badge first reads 1; a NEWMSG push with unread 3 must replace that count.
		assertTrue(device.waitFor(20000, () -> "1".contentEquals(count.getText()) && tip.isShown()));
		assertTrue(server.push("bob@example.com", "NEWMSG", new com.alibaba.fastjson.JSONObject().fluentPut("unread", 3)));
		assertTrue(device.waitFor(20000, () -> "3".contentEquals(count.getText())));
	}

	@Test
	public void aFailedMessageLoadKeepsTheBadge() {
		fromList("bob", 1);
		View tip = get(game, "messageTip");
		TextView count = tip.findViewById(R.id.tip_btn);
		assertTrue(device.waitFor(20000, () -> "1".contentEquals(count.getText()) && tip.isShown()));
		// failOnce makes the next LASTMESSAGE request fail; once the spinner is gone, the badge
		// must still read 1 and stay shown.
		server.failOnce.add("LASTMESSAGE");
		tip.findViewById(R.id.mail_btn).performClick();
		View spinner = tip.findViewById(R.id.progressBar1);
		assertTrue(device.waitFor(20000, () -> spinner.getVisibility() == View.GONE));
		assertEquals("1", count.getText().toString());
		assertTrue(tip.isShown());
	}

	@Test
	public void theNetSlowTipFollowsTheNetworkState() throws Exception {
		fromList("bob", 1);
		// State 1 is reported from a separate thread, and join makes sure the call has returned
		// before the tip is polled.
		Thread t = new Thread(() -> game.onNetStateChange(1)); // as the socket's event thread reports it
		t.start();
		t.join();
		assertTrue(device.waitFor(5000, () -> get(game, "slowtip") != null && ((View) get(game, "slowtip")).isShown()));
		assertTrue(screen().contains(game.getString(R.string.slow_network)));
		// State 0, reported on the test's own thread, must hide the tip again.
		game.onNetStateChange(0);
		assertTrue(device.waitFor(5000, () -> !((View) get(game, "slowtip")).isShown()));
	}
}
