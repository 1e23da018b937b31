package com.syderio.holdem.vo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syderio.data.CProfileData;
import com.syderio.network.ITXSocketManager;
import com.syderio.pokerengin.HoldemApplication;
import com.syderio.pokerking.util.DataCenter;
import com.syderio.ui.event.AnteData;
import com.syderio.ui.event.BuyGiftData;
import com.syderio.ui.event.BuyInData;
import com.syderio.ui.event.ChatData;
import com.syderio.ui.event.DataObject;
import com.syderio.ui.event.DataObject.DataTypes;
import com.syderio.ui.event.EndGameData;
import com.syderio.ui.event.IDataListener;
import com.syderio.ui.event.JoinSeatAllData;
import com.syderio.ui.event.JoinSeatData;
import com.syderio.ui.event.LeavSeatData;
import com.syderio.ui.event.NewGameData;
import com.syderio.ui.event.NewHandData;
import com.syderio.ui.event.PlayerActionData;
import com.syderio.ui.event.RequestAnteData;
import com.syderio.ui.event.RequestBuyinData;
import com.syderio.ui.event.RequestCmdData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Table callbacks become the engine's data objects, delivered in order through the application queue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.syderio.pokerengin.HoldemApplication.class)
public class GameLogicTest {
	private static final int ME = 11, BOT = 7;

	private final List<DataObject> got = new ArrayList<DataObject>();
	private final IDataListener sink = new IDataListener() {
		@Override
		public boolean dataObjectReceiver(DataObject d) {
			got.add(d);
			return true;
		}
	};
	private final GameLogic logic = new GameLogic();

	@Before
	public void subscribe() {
		HoldemApplication app = HoldemApplication.getInst();
		// The queue is static: empty it, then listen.
		app.setActivateProtocolData(false, null);
		app.subscribeListener(sink);
		DataCenter.profile = new CProfileData();
		DataCenter.profile.userID = ME;
	}

	private List<DataObject> deliver(int count) throws InterruptedException {
		for (int i = 0; i < 200 && got.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		return got;
	}

	private static ITXSocketManager.Poker card(int num, int style) {
		ITXSocketManager.Poker p = new ITXSocketManager.Poker();
		p.pokerNum = (byte) num;
		p.pokerStyle = (byte) style;
		return p;
	}

	private static CProfileData player(int userID, int seatID) {
		CProfileData p = new CProfileData();
		p.userID = userID;
		p.seatID = seatID;
		return p;
	}

	@Test
	public void oneHandArrivesInOrderWithItsFields() throws Exception {
		ITXSocketManager.GameTable table = new ITXSocketManager.GameTable();
		table.supportMaxPlayer = 5;
		table.userList.add(player(BOT, 0));
		table.userList.add(player(ME, 2));
		ArrayList<Byte> seats = new ArrayList<Byte>(Arrays.asList((byte) 0, (byte) 2));
		ITXSocketManager.Poker hole1 = card(14, 1), hole2 = card(13, 1);
		ArrayList<ITXSocketManager.Poker> flop = new ArrayList<ITXSocketManager.Poker>(
				Arrays.asList(card(2, 2), card(7, 3), card(11, 4)));
		ITXSocketManager.GameResult result = new ITXSocketManager.GameResult();
		result.winners.add(new ITXSocketManager.Winner());

		logic.OnGetGameTableInfo(table);
		logic.onNewHand(0, new int[] { 0, 2 });
		logic.onRequestAnte(ME, 2, 15, 123456);
		logic.onAnte(ME, 2, 10, 1);
		logic.onAnte(BOT, 0, 20, 2);
		logic.OnGameBegin(seats, hole1, hole2, (byte) 0, 20, 10, (byte) 0, (byte) 2);
		logic.OnRequestACMD(2, ME, 1000, 990, (byte) 1, 20, 990);
		logic.OnForwardACMD((byte) 4, 20, 2, ME, 970);
		logic.OnNewPoker((byte) 1, 40, flop);
		logic.OnGameResult(result);
		List<DataObject> d = deliver(10);

		DataTypes[] types = new DataTypes[d.size()];
		for (int i = 0; i < types.length; i++)
			types[i] = d.get(i).getType();
		assertArrayEquals(new DataTypes[] { DataTypes.TABLE_DATA, DataTypes.NEW_HAND, DataTypes.REQUEST_ANTE,
				DataTypes.ANTE, DataTypes.ANTE, DataTypes.START_GAME, DataTypes.REQUEST_CMD,
				DataTypes.PLAYER_ACTION, DataTypes.END_ROUND, DataTypes.END_GAME }, types);

		TableData td = (TableData) d.get(0).data.get("table");
		assertSame(table, td.gameTable);
		assertEquals(-1, td.baseSmallBlind);

		NewHandData nh = (NewHandData) d.get(1);
		assertEquals(0, nh.dealer);
		assertArrayEquals(new int[] { 0, 2 }, nh.players);

		RequestAnteData ra = (RequestAnteData) d.get(2);
		assertEquals(2, ra.sid);
		assertEquals(15, ra.time);

		AnteData sb = (AnteData) d.get(3), bb = (AnteData) d.get(4);
		assertEquals(Arrays.asList(ME, 2, 10, 1), Arrays.asList(sb.uid, sb.sid, sb.chip, sb.type));
		assertEquals(Arrays.asList(BOT, 0, 20, 2), Arrays.asList(bb.uid, bb.sid, bb.chip, bb.type));

		NewGameData ng = (NewGameData) d.get(5);
		assertSame(seats, ng.seatIDList);
		assertSame(hole1, ng.poker1);
		assertSame(hole2, ng.poker2);
		assertEquals(Arrays.asList(0, 20, 10, 0, 2),
				Arrays.asList(ng.hostSeatID, ng.bigBlind, ng.smallBlind, ng.bigBlindSeatID, ng.smallBlindSeatID));

		RequestCmdData rc = (RequestCmdData) d.get(6);
		assertEquals(Arrays.asList(2, ME, 990, 1, 20, 990),
				Arrays.asList(rc.seatID, rc.userID, rc.chips, rc.cmdType, rc.minValue, rc.maxValue));

		PlayerActionData pa = (PlayerActionData) d.get(7);
		assertEquals(Arrays.asList(2, 4, 20, 970), Arrays.asList(pa.seatID, pa.cmdID, pa.coin, pa.leftChip));

		DataObject.EndRound er = (DataObject.EndRound) d.get(8);
		assertSame(flop, er.pokerList);
		assertEquals(40, er.totalCoinInTable);

		assertSame(result, ((EndGameData) d.get(9)).gameResult);
	}

	@Test
	public void seatingBuyinChatAndGiftsAndOwnSittingOnlyOnce() throws Exception {
		CProfileData other = player(BOT, 0);

		logic.OnJoinTable(1, null); // no data object
		logic.OnJoinSeat(1, 2, null);
		logic.OnJoinSeatS2All(player(ME, 2)); // the player's own sitting: already seated by OnJoinSeat
		logic.OnRequestBuyin(100, 2000, 5000L);
		logic.OnRequestBuyinResult(2, 1000, 4000L, ME);
		logic.OnJoinSeatS2All(other);
		logic.OnChat(BOT, -1, "hi", "bot");
		logic.onBuyGiftS2All(BOT, 0, ME, 2, 3);
		logic.OnUserLeaveSeat(0, BOT);
		List<DataObject> d = deliver(7);
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, d.size());

		JoinSeatData js = (JoinSeatData) d.get(0);
		assertEquals(1, js.result);
		assertEquals(2, js.seatID);

		RequestBuyinData rb = (RequestBuyinData) d.get(1);
		assertEquals(Arrays.asList(100, 2000), Arrays.asList(rb.minBuyin, rb.maxBuyin));
		assertEquals(5000L, rb.coins);

		BuyInData bi = (BuyInData) d.get(2);
		assertEquals(Arrays.asList(2, ME, 1000), Arrays.asList(bi.seatID, bi.userID, bi.chips));
		assertEquals(4000L, bi.coins);

		assertSame(other, ((JoinSeatAllData) d.get(3)).profile);

		ChatData chat = (ChatData) d.get(4);
		assertEquals(Arrays.asList(-1, BOT), Arrays.asList(chat.seatID, chat.userID));
		assertEquals(Arrays.asList("hi", "bot"), Arrays.asList(chat.text, chat.name));

		BuyGiftData gift = (BuyGiftData) d.get(5);
		assertEquals(Arrays.asList(2, 0, 3), Arrays.asList(gift.getSeatID, gift.senderSeatID, gift.giftID));

		LeavSeatData ls = (LeavSeatData) d.get(6);
		assertEquals(0, ls.seatID);
		assertEquals(BOT, ls.userID);
	}
}
