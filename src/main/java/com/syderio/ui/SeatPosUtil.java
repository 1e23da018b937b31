/*
 * Computes where a seat's pot graphic sits next to that player's private cards, and animates it
 * there. initPos picks the five- or nine-seat layout from the table's maximum player count. Each
 * layout asks PlayerPosUtil for the card position of the same seat and offsets from it by the card
 * or pot size plus a small gap, with values that vary by the screen resolution PkResouceMng
 * reports. moveToOffset first converts the seat id with PlayerPosUtil.getRealSeat, then stores the
 * result in the seat's potPlayerPosition array and plays a move animation toward it.
 */
package com.syderio.ui;

import com.syderio.ui.animations.MoveAnimation;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;

/**
 * Seat position util,since seat position is relative to player
 */
public class SeatPosUtil {

	/**
	 * Returns null for any table size other than 5 or 9, because only those two cases assign data.
	 * On LARGE and bigger screens, a seatId outside 0–4 or 0–8 matches no case and leaves x and y
	 * at 0 and right at NO_RIGHT.
	 */
	public static SeatPosData initPos(Seat seat, int seatId) {
		SeatPosData data = null;
		switch (seat.gameUi.getTableData().gameTable.supportMaxPlayer) {
		case 5:
			data = initPosition5(seat, seatId);
			break;
		case 9:
			data = initPosition9(seat, seatId);
			break;
		}
		return data;
	}

	/**
	 * Does nothing unless the local player is seated; the seat id is remapped before the layout is
	 * looked up.
	 */
	public static void moveToOffset(final Seat seat) {
		if (seat.gameUi.getMyPlayerOnTable() != null) {
			final int seatId = PlayerPosUtil.getRealSeat(seat.gameUi, seat.seatId);
			final SeatPosData data = SeatPosUtil.initPos(seat, seatId);
			MoveAnimation move = new MoveAnimation(seat.gameUi, seat.seatPot);
			move.setAnimationTime(400);
			move.setStartingPosition(seat.seatPot.rect.x, seat.seatPot.rect.y);
			// potPlayerPosition holds x, y and right at indexes 0, 1 and 2. It is written before
			// seat.getCalX() is asked for the destination x, and written again when the animation
			// reports FINISHED.
			seat.potPlayerPosition[0] = data.x;
			seat.potPlayerPosition[1] = data.y;
			seat.potPlayerPosition[2] = data.right;
			// Only the y target comes straight from the layout; the x target comes from the seat.
			move.setDestination(seat.getCalX(), data.y);
			move.addEventListener("FINISHED", new IEventListener() {

				@Override
				public boolean onReceivingEvent(Event event) {
					seat.potPlayerPosition[0] = data.x;
					seat.potPlayerPosition[1] = data.y;
					seat.potPlayerPosition[2] = data.right;
					return true;
				}
			});
			move.play();
		}
	}

	private static SeatPosData initPosition9(Seat seat, int seatId) {
		GameUi gameUi = seat.gameUi;
		final SeatPosData data = new SeatPosData();
		final Player player = gameUi.players[seatId];
		PlayerPosUtil.PlayerPosData pdata = PlayerPosUtil.initPosition9(player, seatId);
		PkResouceMng.ScreenResolution resolution = PkResouceMng.getInst().getScreenRes();
		// gapY is the vertical space between cards and pot; SMALL and MEDIUM ignore it and use a
		// fixed 100, 100 for every seat.
		float gapY = 5;
		switch (resolution) {
		case SMALL:
			data.x = 100;
			data.y = 100;
			break;
		case MEDIUM:
			data.x = 100;
			data.y = 100;
			break;
		case LARGE: {
			gapY = 2.0f;
			// Seats 0–3 put the pot below the cards and seats 4–8 put it above them. Example:
			// cards at y 200 and 60 high with gap 2 give y 262 below; with a pot 20 high, 200 − 20
			// − 2 = 178 above.
			switch (seatId) {
			case 0:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY + player.privateCard.rect.height + gapY;
				break;
			case 1:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY + player.privateCard.rect.height + gapY;
				break;
			case 2:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY + player.privateCard.rect.height + gapY;
				// right is the cards' right edge, e.g. cardX 300 and width 50 give 350; seats that
				// skip this keep NO_RIGHT.
				data.right = pdata.privateCardX + player.privateCard.rect.width;
				break;
			case 3:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY + player.privateCard.rect.height + gapY;
				break;
			case 4:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				data.right = pdata.privateCardX + player.privateCard.rect.width;
				break;
			case 5:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			case 6:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				data.right = pdata.privateCardX + player.privateCard.rect.width;
				break;
			case 7:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			case 8:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			}
		}
			break;
		// Same layout as LARGE, except that seat 6 keeps NO_RIGHT.
		case X_LARGE: {
			gapY = 2.0f;
			switch (seatId) {
			case 0:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY + player.privateCard.rect.height + gapY;
				break;
			case 1:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY + player.privateCard.rect.height + gapY;
				break;
			case 2:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY + player.privateCard.rect.height + gapY;
				data.right = pdata.privateCardX + player.privateCard.rect.width;
				break;
			case 3:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY + player.privateCard.rect.height + gapY;
				break;
			case 4:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				data.right = pdata.privateCardX + player.privateCard.rect.width;
				break;
			case 5:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			case 6:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			case 7:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			case 8:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			}
		}
			break;
		// Uses a wider gap of 5. Seats 2 and 3 assign right and y but not x, and seat 5 is lifted
		// 8 more.
		case XX_LARGE: {
			gapY = 5.0f;
			switch (seatId) {
			case 0:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY + player.privateCard.rect.height + gapY;
				break;
			case 1:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY + player.privateCard.rect.height + gapY;
				break;
			case 2:
				data.right = pdata.privateCardX + player.privateCard.rect.width;
				data.y = pdata.privateCardY + player.privateCard.rect.height + gapY;
				break;
			case 3:
				data.y = pdata.privateCardY + player.privateCard.rect.height + gapY;
				data.right = pdata.privateCardX + player.privateCard.rect.width;
				break;
			case 4:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				data.right = pdata.privateCardX + player.privateCard.rect.width;
				break;
			case 5:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY - 8.0f;
				break;
			case 6:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			case 7:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			case 8:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			}
		}
			break;
		}

		return data;
	}

	private static SeatPosData initPosition5(Seat seat, int seatId) {

		GameUi gameUi = seat.gameUi;
		final SeatPosData data = new SeatPosData();
		final Player player = gameUi.players[seatId];
		PlayerPosUtil.PlayerPosData pdata = PlayerPosUtil.initPosition5(player, seatId);

		// Both gaps are fixed here; gapX pulls right-aligned pots in from the card edge and pushes
		// seat 3's x right.
		final float gapY = 4f;
		final float gapX = 2f;
		PkResouceMng.ScreenResolution resolution = PkResouceMng.getInst().getScreenRes();
		switch (resolution) {
		case SMALL:
			data.x = 100;
			data.y = 100;
			break;
		case MEDIUM:
			data.x = 100;
			data.y = 100;
			break;
		// LARGE and XX_LARGE share one layout in which every seat places its pot above the cards,
		// e.g. cards at y 200 and a pot 20 high give 200 − 20 − 4 = 176.
		case LARGE:
		case XX_LARGE:
			switch (seatId) {
			case 0:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			case 1:
				// Seats 1 and 2 align the pot's right edge 2 inside the cards' right edge: cardX
				// 300 and width 50 give 348.
				data.right = pdata.privateCardX + player.privateCard.rect.width - gapX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			case 2:
				data.right = pdata.privateCardX + player.privateCard.rect.width - gapX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			case 3:
				data.x = pdata.privateCardX + gapX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			case 4:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			}
			break;
		// Matches the shared layout except for seat 0, whose pot goes below its cards.
		case X_LARGE:
			switch (seatId) {
			case 0:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY + player.privateCard.rect.height + gapY;
				break;
			case 1:
				data.right = pdata.privateCardX + player.privateCard.rect.width - gapX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			case 2:
				data.right = pdata.privateCardX + player.privateCard.rect.width - gapX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			case 3:
				data.x = pdata.privateCardX + gapX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			case 4:
				data.x = pdata.privateCardX;
				data.y = pdata.privateCardY - seat.seatPot.rect.height - gapY;
				break;
			}
			break;
		}
		return data;
	}

	/**
	 * Position result for one pot: x and y are coordinates, and right, when not NO_RIGHT, gives a
	 * right edge to align to.
	 */
	public static class SeatPosData {
		/**
		 * Sentinel meaning no right edge was computed; the instance initializer sets every new
		 * object to it, so only layouts that assign right override it.
		 */
		public static final float NO_RIGHT = -99999.0f;
		protected float x, y, right;
		{
			right = NO_RIGHT;
		}

	}
}
