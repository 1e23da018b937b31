/*
 * Drives GameUi, the table renderer, on a Robolectric SurfaceView with native graphics. table()
 * builds a table of seated users and feeds it as TABLE_DATA. feed() then hands more DataObjects to
 * dataObjectReceiver and advances the paused main looper, so timed animations run. Socket calls go
 * to a recording proxy kept in sent, and head images come from a loader stub that returns avatar.
 * The helpers walk the PkGroup sprite tree to read labels, cards and buttons, and tap() sends
 * touch events to the SurfaceView. The last tests check PkImage, PkLabel, UIUtil tiling and
 * CCLabel layout on their own.
 */
package com.syderio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.syderio.common.PKUtils;
import com.syderio.common.http.QAsyncHandler;
import com.syderio.host.DecodingImagesMedia;
import com.syderio.data.CProfileData;
import com.syderio.gengine.CCLabel;
import com.syderio.holdem.vo.TableData;
import com.syderio.network.ITXSocketManager;
import com.syderio.network.TXSocketManager;
import com.syderio.pokerking.util.DataCenter;
import com.syderio.ui.event.AnteData;
import com.syderio.ui.event.DataObject;
import com.syderio.ui.event.EndGameData;
import com.syderio.ui.event.NewGameData;
import com.syderio.ui.event.NewHandData;
import com.syderio.ui.event.PlayerActionData;
import com.syderio.ui.event.RequestCmdData;
import com.syderio.ui.utils.I18NUtil;
import com.syderio.ui.utils.INetResLoad;
import com.syderio.ui.utils.UIUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The table engine on a SurfaceView, fed the DataObjects of one hand as the network side makes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.syderio.pokerengin.HoldemApplication.class, shadows = DecodingImagesMedia.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameUiTest {
	/**
	 * User ids: ME is the local profile, BOT the other seated player.
	 */
	private static final int ME = 7;
	private static final int BOT = 8;
	/**
	 * Every call made through the recording socket proxy, newest last; the tests read the last
	 * entry after a tap.
	 */
	private final List<String> sent = new ArrayList<String>();
	/** The avatar the image loader hands back, none when null. */
	private Bitmap avatar;

	@Before
	public void setUp() {
		// Lays the resources out for an 854x480 screen, the same size assertDraws renders into.
		PkResouceMng.getInst().adjustOnSizeChange(854, 480, true);
		INetResLoad.setInst(new INetResLoad() {
			public void loadUserHeadImage(long userId, QAsyncHandler<Bitmap> callback) {
				// Answers at once through the callback only when a test has set an avatar;
				// otherwise the callback is never called.
				if (avatar != null) {
					callback.onCompleted(200, avatar, "" + userId);
				}
			}

			public void loadGiftImage(int giftID, QAsyncHandler<Bitmap> callback) {
			}

			public String giftUrl(int giftId) {
				return "";
			}
		});
		// Records every socket call as name plus arguments, e.g. "postACMD[4, 0]".
		TXSocketManager.setInstance((ITXSocketManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ITXSocketManager.class }, (proxy, m, args) -> {
					sent.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
					// Methods returning boolean get false, because returning null for a primitive
					// return type would throw; every other method gets null.
					return m.getReturnType() == boolean.class ? false : null;
				}));
		// The own profile starts with seat -1; the seat comes from the table data in each test.
		DataCenter.profile = user(ME, -1);
	}

	@Test
	public void fiveSeatHandIsPlacedDealtCommandedAndWon() {
		// ME takes seat 0 and BOT seat 2 of five.
		GameUi ui = table(5, user(ME, 0), user(BOT, 2));
		assertPlaced(ui, 5);
		// The own seat is turned to display slot 3.
		PlayerPosUtil.PlayerPosData slot3 = PlayerPosUtil.initPosition(ui.players[0], 3);
		assertEquals(slot3.playerX, ui.players[0].rect.x, 0.5f);
		assertEquals(slot3.playerY, ui.players[0].rect.y, 0.5f);

		// ME posts the 10 small blind on seat 0 and BOT the 20 big blind on seat 2; ME holds the
		// ace and king of suit style 1, then is asked to act with menu type 1.
		NewHandData hand = new NewHandData();
		hand.dealer = 0;
		hand.players = new int[] { 0, 2 };
		NewGameData start = new NewGameData();
		start.seatIDList = new ArrayList<Byte>(Arrays.asList((byte) 0, (byte) 2));
		start.poker1 = poker(14, 1);
		start.poker2 = poker(13, 1);
		start.smallBlind = 10;
		start.bigBlind = 20;
		start.smallBlindSeatID = 0;
		start.bigBlindSeatID = 2;
		feed(ui, hand, ante(0, ME, 10, 1), ante(2, BOT, 20, 2), start, request(1));
		// Facing the 20 big blind, the three visible buttons are fold, raise and call 20.
		assertEquals(Arrays.asList(I18NUtil.cmd_fold(), I18NUtil.cmd_raise(), I18NUtil.cmd_call(20)), buttons(ui));
		// Suit style 1 shows as S, and 2 and 3 show as H and D further on, so poker(14, 1) is
		// "14S".
		assertEquals(Arrays.asList("14S", "13S"), cards(ui.players[0]));
		tap(ui, 2);
		// Index 2 is the call button, and it sends command 4 with 0.
		assertEquals("postACMD[4, 0]", sent.get(sent.size() - 1));

		// Both players put in 20, leaving 980 each; the flop comes with a pot of 40, then menu
		// type 4 is asked for.
		feed(ui, action(0, 4, 20, 980), action(2, 2, 20, 980), round(40, poker(12, 1), poker(11, 1), poker(10, 1)), request(4));
		// With nothing to call, the same slots show fold, bet and check.
		assertEquals(Arrays.asList(I18NUtil.cmd_fold(), I18NUtil.cmd_bet(), I18NUtil.cmd_check()), buttons(ui));
		tap(ui, 2);
		// Index 2 is now check, which sends command 2.
		assertEquals("postACMD[2, 0]", sent.get(sent.size() - 1));

		// Both check, then the turn and the river add one card each, making five community cards.
		feed(ui, action(0, 2, 0, 980), action(2, 2, 0, 980), round(40, poker(2, 2)), round(40, poker(3, 3)));
		assertEquals(Arrays.asList("12S", "11S", "10S", "2H", "3D"), cards(ui.communityCards));

		EndGameData end = new EndGameData();
		end.gameResult = new ITXSocketManager.GameResult();
		end.gameResult.isNeedShowPoker = 1;
		ITXSocketManager.Winner win = new ITXSocketManager.Winner();
		win.seatID = 0;
		win.winChip = 40;
		win.leftChip = 1020;
		win.kind = 9;
		win.poker1 = start.poker1;
		win.poker2 = start.poker2;
		// Indexes 0 to 4 mark all five cards as the ones that make the winning hand.
		win.selectPokerIDs.addAll(Arrays.asList(0, 1, 2, 3, 4));
		end.gameResult.winners.add(win);
		// Winner with kind 9, winning 40: 980 left plus the 40 pot gives the 1020 balance checked
		// next.
		feed(ui, end);
		// 550 ms to the first winner, then a 2000 ms pause before the pot is paid out.
		until(() -> labels(ui.players[0]).contains("$" + PKUtils.formatCoin(1020)), 5000);
		assertTrue(labels(ui.players[0]).contains(I18NUtil.winner()));
		assertTrue(find(ui.players[0], WinnerShow.class).get(0).isVisible);
		assertTrue(ui.communityKind.isVisible);
		assertEquals(Arrays.asList(I18NUtil.pokerKind(9)), labels(ui.communityKind));
		// Drawn while the winner display is up, so the frame is checked mid-animation as well.
		assertDraws(ui);
		// The won chips fly to the seat (500 ms), then the amount floats up over the balance.
		until(() -> labels(ui.players[0]).contains("$" + PKUtils.formatCoin(40)), 2000);
	}

	@Test
	public void nineSeatTableIsPlacedAndDrawn() {
		// ME at seat 8 and BOT at seat 4 of nine, so seat 0 is empty.
		GameUi ui = table(9, user(ME, 8), user(BOT, 4));
		assertPlaced(ui, 9);
		assertTrue(ui.players[8].isExist() && ui.players[4].isExist() && !ui.players[0].isExist());
		assertDraws(ui);
	}

	@Test
	public void countdownRunsOnThroughUpdatesOfTheSamePlayer() {
		CProfileData bot = user(BOT, 2);
		// Status 2 makes the countdown on BOT's seat run from the start, as the next assertion
		// checks.
		bot.status = 2;
		GameUi ui = table(5, user(ME, 0), bot);
		TImerProgress timer = find(ui.players[2], TImerProgress.class).get(0);
		assertTrue(timer.isRuning());
		// With the 1500 ms run by feed this is 13.5 s, still inside the 15000 ms waitingTime.
		run(12000);
		// Setting the same profile again must not restart the countdown, or it would still be
		// running 2 s later.
		ui.players[2].setProfileData(bot);
		// 15.5 s after the 15 s countdown began
		run(2000);
		assertFalse(timer.isRuning());
	}

	@Test
	public void imagesFillTheirBoxAndKeepTheirBitmap() {
		// A 200x100 image is twice as wide as it is tall, so fitting it inside the box would leave
		// a strip.
		avatar = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		GameUi ui = table(5, user(ME, 0));
		PkImage head = null;
		for (PkImage i : find(ui.players[0], PkImage.class)) {
			// The last PkImage whose identity is "USER" is taken as the head image.
			head = "USER".equals(i.getIdentity()) ? i : head;
		}
		// a wide avatar is cropped to the box, not shown as a strip inside it
		assertTrue(head.getImage().getHeight() >= head.rect.height && head.getImage().getWidth() >= head.rect.width);
		PkImage same = new PkImage(ui);
		// An immutable copy is set; getImage must still give a bitmap back.
		same.setImage(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false), true, false);
		assertNotNull(same.getImage());
	}

	@Test
	public void labelsMeasureTheirText() {
		GameUi ui = table(5, user(ME, 0));
		PkLabel plain = new PkLabel(ui);
		plain.setText("Fold");
		plain.setAlpha(0.5f);
		assertTrue(plain.getHeight() > 0);
		// A 200x100 label; with no text yet, the multi-line label has zero height.
		PkLabel lines = new PkLabel(ui, null, PkLabel.getDefaultPaint(), 200, 100, 0x14);
		lines.setMultiLine(true);
		assertEquals(0, lines.getHeight(), 0);
		String text = "one two three four five six seven eight nine ten";
		lines.setText(text);
		// Shrinks the text until the lines fit at the given factor; the label made below at the
		// resulting size must wrap and measure the same.
		lines.fitTextSizeToLabelRect(0.5f);
		// wrapped and spaced as a label made at the fitted size
		Paint fitted = PkLabel.getDefaultPaint();
		fitted.setTextSize(lines.getPaint().getTextSize());
		PkLabel made = new PkLabel(ui, null, fitted, 200, 100, 0x14);
		made.setMultiLine(true);
		made.setText(text);
		assertEquals(Arrays.asList(made.multiLineText), Arrays.asList(lines.multiLineText));
		assertEquals(made.getHeight(), lines.getHeight(), 0);
	}

	@Test
	public void tilesStayInTheirTarget() {
		Bitmap tile = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		tile.eraseColor(Color.RED);
		Bitmap out = Bitmap.createBitmap(10, 40, Bitmap.Config.ARGB_8888);
		// A 10x10 red tile is drawn into a 10x25 target at the top of a 10x40 bitmap.
		UIUtil.drawStreachedImage(new Canvas(out), tile, 0, 0, 10, 10, 0, 0, 10, 25, null);
		// Row 24 is the last row of the target and must be red; row 27 is below it and must stay
		// transparent 0.
		assertEquals(Color.RED, out.getPixel(5, 24));
		assertEquals(0, out.getPixel(5, 27));
	}

	@Test
	public void labelPlacedByItsCornerStaysThereAtItsTextSize() {
		CCLabel label = CCLabel.label(RuntimeEnvironment.getApplication(), "Fold", null, 20);
		// With offset off, setPosition sets the margins from the top-left corner, as the margins
		// checked below show.
		label.setIsOffset(false);
		label.setPosition(10, 20);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) label.getLayoutParams();
		assertTrue(lp.width > 0 && lp.height > 0);
		label.setString("Raise to 200");
		lp = (RelativeLayout.LayoutParams) label.getLayoutParams();
		// Changing the text resizes the label but must leave its 10,20 corner in place.
		assertEquals(Arrays.asList(10, 20), Arrays.asList(lp.leftMargin, lp.topMargin));
		label.setClickRect(100, 40);
		lp = (RelativeLayout.LayoutParams) label.getLayoutParams();
		// setClickRect changes the width to 100 while keeping the corner.
		assertEquals(Arrays.asList(10, 20, 100), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width));
	}

	/**
	 * A GameUi on a SurfaceView whose holder reports the surface as created, given a table with the
	 * users seated.
	 */
	private GameUi table(int seats, CProfileData... users) {
		// GameUi is attached to this view, and tap later dispatches touches to it.
		SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
		GameUi ui = new GameUi(view);
		// The fake holder never creates a surface on its own, so each registered callback is told
		// the surface exists.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		TableData tableData = new TableData();
		tableData.gameTable = new ITXSocketManager.GameTable();
		// Blinds 10/20 and a 15000 ms waitingTime; the countdown test depends on the waiting time.
		tableData.gameTable.supportMaxPlayer = seats;
		tableData.gameTable.minBlind = 10;
		tableData.gameTable.maxBlind = 20;
		tableData.gameTable.waitingTime = 15000;
		tableData.gameTable.style = 1;
		tableData.gameTable.userList.addAll(Arrays.asList(users));
		DataObject data = new DataObject(DataObject.DataTypes.TABLE_DATA);
		data.data.put("table", tableData);
		// Fed like any other event, so table setup also gets the 1.5 s of frames.
		feed(ui, data);
		return ui;
	}

	/** Every seat has a player and a seat inside the table, no two players in one place. */
	private static void assertPlaced(GameUi ui, int seats) {
		assertEquals(seats, ui.players.length);
		assertEquals(seats, ui.seats.length);
		List<String> places = new ArrayList<String>();
		for (Player p : ui.players) {
			// Each seat's rectangle must lie within the background size.
			assertTrue(p.seatId + " at " + p.rect.x + "," + p.rect.y, p.rect.x >= 0 && p.rect.y >= 0 && p.rect.getRight() <= ui.getBackgroundWidth()
					&& p.rect.getBottom() <= ui.getBackgroundHeight());
			// Coordinates are compared as "x,y" strings, so two seats at one point fail.
			assertFalse(places.contains(p.rect.x + "," + p.rect.y));
			places.add(p.rect.x + "," + p.rect.y);
		}
	}

	private static void assertDraws(GameUi ui) {
		Bitmap bitmap = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
		ui.onDraw(new Canvas(bitmap));
		// A blank 854x480 bitmap for comparison; any drawn pixel makes them differ.
		assertFalse(bitmap.sameAs(Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888)));
	}

	/** Hands the objects over as PokerGameActivity does and runs the frames of 1.5 s. */
	private static void feed(GameUi ui, DataObject... objects) {
		for (DataObject o : objects) {
			ui.dataObjectReceiver(o);
		}
		// Advances the main looper's clock by 1500 ms, running every message posted within that
		// time.
		run(1500);
	}

	/** Taps the index-th visible command button the way a finger on the SurfaceView would. */
	private static void tap(GameUi ui, int index) {
		LabelButton button = visibleButtons(ui).get(index);
		// The button's centre in table coordinates, moved by the screen's horizontal offset so the
		// touch lands where the button is drawn.
		float x = button.rect.x + button.rect.width / 2 + ui.getScreenHorizontalOffset();
		float y = button.rect.y + button.rect.height / 2;
		// Both events must be consumed; the 10 ms between down and up keeps it a tap.
		assertTrue(ui.surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)));
		assertTrue(ui.surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0)));
		// 300 ms lets the press be handled before the test reads sent.
		run(300);
	}

	private static List<LabelButton> visibleButtons(GameUi ui) {
		// Buttons are read only while a command request is active, so this fails if no action is
		// being asked for.
		assertTrue(ui.commandBar.isRequestCMD());
		List<LabelButton> result = new ArrayList<LabelButton>();
		// Only the buttons inside the BetCommandBar are collected, in sprite-tree order, which
		// fixes the indexes tap uses.
		for (LabelButton b : find(find(ui.commandBar, BetCommandBar.class).get(0), LabelButton.class)) {
			if (b.isVisible) {
				result.add(b);
			}
		}
		return result;
	}

	private static List<String> buttons(GameUi ui) {
		List<String> result = new ArrayList<String>();
		for (LabelButton b : visibleButtons(ui)) {
			result.addAll(labels(b));
		}
		return result;
	}

	private static List<String> cards(PkGroup group) {
		List<String> result = new ArrayList<String>();
		for (Card c : find(group, Card.class)) {
			// Slots with no card hold PokerCard.NULL and are left out, so only dealt cards are
			// listed.
			if (c.getCardId() != com.syderio.utils.PokerCard.NULL) {
				result.add(c.getCardId().toCode());
			}
		}
		return result;
	}

	/** Texts of the visible labels under the sprite. */
	private static List<String> labels(PkSprite root) {
		List<String> result = new ArrayList<String>();
		for (PkLabel l : find(root, PkLabel.class)) {
			// Hidden labels and labels without text are skipped, so old texts that stay in the
			// tree do not count.
			if (l.isVisible && l.text != null) {
				result.add(l.text);
			}
		}
		return result;
	}

	private static <T extends PkSprite> List<T> find(PkSprite root, Class<T> type) {
		List<T> result = new ArrayList<T>();
		// Depth-first: a match is added before its own children are searched, and a sprite that is
		// not a PkGroup gives an empty list.
		if (root instanceof PkGroup) {
			for (PkSprite child : ((PkGroup) root).components) {
				if (type.isInstance(child)) {
					result.add(type.cast(child));
				}
				result.addAll(find(child, type));
			}
		}
		return result;
	}

	private static void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void until(BooleanSupplier condition, long ms) {
		// Polls every 20 ms of looper time; with 5000 it fails after 250 polls that do not meet
		// the condition.
		for (long t = 0; !condition.getAsBoolean(); t += 20) {
			assertTrue("timed out", t < ms);
			run(20);
		}
	}

	private static CProfileData user(int userID, int seatID) {
		CProfileData p = new CProfileData();
		p.userID = userID;
		p.userName = "user" + userID;
		p.seatID = seatID;
		// Every test user starts with 1000 chips, which the 980 balances and 1020 total follow
		// from.
		p.chips = 1000;
		return p;
	}

	private static ITXSocketManager.Poker poker(int num, int style) {
		ITXSocketManager.Poker p = new ITXSocketManager.Poker();
		p.pokerNum = (byte) num;
		p.pokerStyle = (byte) style;
		return p;
	}

	private static AnteData ante(int sid, int uid, int chip, int type) {
		AnteData a = new AnteData();
		a.sid = sid;
		a.uid = uid;
		a.chip = chip;
		a.type = type;
		return a;
	}

	/** Asks the own seat to act with the given menu type. */
	private static RequestCmdData request(int cmdType) {
		RequestCmdData r = new RequestCmdData();
		r.seatID = 0;
		r.userID = ME;
		// Seat 0 with 980 chips, bets from 40 up to all 980 remaining.
		r.chips = 980;
		r.cmdType = cmdType;
		r.minValue = 40;
		r.maxValue = 980;
		return r;
	}

	private static PlayerActionData action(int seatID, int cmdID, int coin, int leftChip) {
		PlayerActionData a = new PlayerActionData();
		a.seatID = seatID;
		a.cmdID = cmdID;
		a.coin = coin;
		a.leftChip = leftChip;
		return a;
	}

	private static DataObject.EndRound round(int pot, ITXSocketManager.Poker... cards) {
		DataObject.EndRound r = new DataObject.EndRound();
		// Pot total shown after the round, together with the community cards it adds.
		r.totalCoinInTable = pot;
		r.pokerList = new ArrayList<ITXSocketManager.Poker>(Arrays.asList(cards));
		return r;
	}
}
