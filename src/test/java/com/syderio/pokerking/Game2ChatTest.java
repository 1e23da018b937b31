/*
 * Drives the table chat through the UI and through server pushes of message 117, and checks the
 * chat log, the table bubbles and the block panel. The inherited `seen` list of texts shown on the
 * table is where bubbles are looked for. The static `DataCenter` block flags and block list are
 * changed by the block panel and set back before the test ends. The block panel stays closed while
 * the chat is open, so the chat has to be closed first.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;

import com.syderio.host.Device;
import com.syderio.pokerking.util.DataCenter;
import com.syderio.pokerkingprovip.R;
import com.syderio.test.BlockChatLayout;
import com.syderio.test.ChatTextLayout;

/** The table's chat, and blocking it (all, spectators, single players). */
public class Game2ChatTest extends Game2TableTest {
	/**
	 * The account's login name, also used to address server pushes to this player's connection.
	 */
	private static final String ALICE = "alice@example.com";

	/**
	 * True if any text shown so far contains `text` anywhere, so "Alice : Good luck all" matches a
	 * longer bubble string.
	 */
	private boolean bubble(String text) {
		for (String l : seen)
			if (l.contains(text))
				return true;
		return false;
	}

	@Test
	public void aSentLineComesBackGreenAndBlockedChatStaysSilent() throws Exception {
		fromList(ALICE, "alice123", 0, 0);
		seats();
		ChatTextLayout chat = game.chatTextLayout;
		// Every ImageButton among the first child of the content root gets a click, not just the
		// first one found.
		ViewGroup cv = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < cv.getChildCount(); i++)
			if (cv.getChildAt(i) instanceof ImageButton)
				cv.getChildAt(i).performClick(); // the chat button
		// This check fails the test if no image button click opened the chat.
		assertTrue(chat.isOpen());
		TextView log = (TextView) chat.findViewById(R.id.chatview_text);
		((EditText) chat.findViewById(R.id.chatview_input)).setText("Good luck all");
		chat.findViewById(R.id.chatview_button_ok).performClick();
		// The log joins name and text with a bare colon, while bubbles use " : ".
		until("own line back in the log", 10000, () -> log.getText().toString().contains("Alice:Good luck all"));
		ForegroundColorSpan[] green = ((Spanned) log.getText()).getSpans(0, log.length(), ForegroundColorSpan.class);
		// Only the first span is checked, so the player's own line must be the first colored text
		// in the log.
		assertEquals(0xff30ff43, green[0].getForegroundColor());
		until("a spectator's bubble on the table", 5000, () -> bubble("Alice : Good luck all"));

		push(ALICE, 117, "uid", 2001, "seat", 0, "text", "Nice hand", "name", "Bot Ann");
		until("a player's line", 5000, () -> log.getText().toString().contains("Bot Ann:Nice hand") && bubble("Nice hand"));
		// Still a single span after a seated player's line: only the player's own lines are
		// colored.
		assertEquals(1, ((Spanned) log.getText()).getSpans(0, log.length(), ForegroundColorSpan.class).length);

		BlockChatLayout block = get(game, "blockChatLayout");
		// The chat is still open here, so this menu item must leave the block panel closed.
		menu(1); // block chat: not over the open chat
		assertFalse(block.isOpen());
		game.clickChat();
		menu(1); // one row a seated player, a lock each
		assertTrue(block.isOpen() && !chat.isOpen());
		String rows = Device.texts(block);
		assertTrue(rows, rows.contains("Bot Ann") && rows.contains("Bot Ben"));
		// The first lock belongs to seat 0, so uid 2001 goes into the static block list.
		block.findViewById(R.id.block_image_lock1).performClick(); // Ann, seat 0
		assertTrue(DataCenter.blockList.contains(2001));
		// Sent right after the block; the check for it comes only after the later wait, so a late
		// arrival would still be caught.
		push(ALICE, 117, "uid", 2001, "seat", 0, "text", "Muted line", "name", "Bot Ann");
		block.findViewById(R.id.block_image_btn2).performClick(); // spectators
		// Seat -1 marks a spectator. With spectators blocked the line still reaches the log but
		// gets no bubble.
		push(ALICE, 117, "uid", 1003, "seat", -1, "text", "From the rail", "name", "Carol");
		until("the rail in the log", 5000, () -> log.getText().toString().contains("Carol:From the rail"));
		// The condition is always false, so this just lets 500 ms pass for any muted line to show
		// up.
		device.waitFor(500, () -> false);
		assertFalse("muted player", log.getText().toString().contains("Muted line") || bubble("Muted line"));
		assertFalse("spectators blocked on the table", bubble("From the rail"));

		// Blocking all chat hides seated players' lines from the log as well.
		block.findViewById(R.id.block_image_btn1).performClick(); // all
		push(ALICE, 117, "uid", 2002, "seat", 2, "text", "Anyone?", "name", "Bot Ben");
		device.waitFor(800, () -> false);
		assertFalse(log.getText().toString().contains("Anyone?") || bubble("Anyone?"));
		// Each control toggles, so clicking the lock and both buttons again clears every block
		// setting for the tests that follow.
		block.findViewById(R.id.block_image_lock1).performClick(); // Ann again
		block.findViewById(R.id.block_image_btn1).performClick();
		block.findViewById(R.id.block_image_btn2).performClick();
		assertTrue(DataCenter.blockList.isEmpty() && !DataCenter.blockAllChat && !DataCenter.blockSpecator);
		click(block, game.getString(R.string.close));
		assertFalse(block.isOpen());
	}
}
