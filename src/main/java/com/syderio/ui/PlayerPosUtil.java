/*
 * Maps each player's seat to an on-screen layout for 5- or 9-seat tables and slides the avatar
 * there. The local player's seat and a fixed target slot give one rotation per table, stored in
 * GameUi.offSetSeat. getRealSeat applies that rotation to any seat id. initPosition turns the
 * rotated slot into avatar, private-card and gift coordinates, scaled by the background size and
 * chosen per screen resolution. moveToOffset chains these steps and reads the offset that
 * calculateOffsetSeat stores, so that call has to come first for a new layout.
 */
package com.syderio.ui;

import com.syderio.ui.animations.MoveAnimation;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;

/**
 * Holds only static helpers and no state of its own; the one shared value, the rotation, lives in
 * GameUi.offSetSeat.
 */
public class PlayerPosUtil {

	/**
	 * Picks the layout table by the table's maximum player count. seatId here is a display slot,
	 * as produced by getRealSeat, not the seat held by the player. Any size other than 5 or 9
	 * matches no case, and the method returns null.
	 */
	public static PlayerPosData initPosition(Player player, int seatId) {
		PlayerPosData result = null;
		switch (player.gameUi.getTableData().gameTable.supportMaxPlayer) {
		case 5:
			result = initPosition5(player, seatId);
			break;
		case 9:
			result = initPosition9(player, seatId);
			break;
		}
		return result;
	}

	// Rotates the table so that the local player's seat is shown at the bottom seat.
	public static void calculateOffsetSeat(GameUi gameUi) {
		// The display slot the local player is moved to: 3 on a 5-seat table, 6 on a 9-seat one,
		// and 3 for any other size.
		int mySlot = 3;

		switch (gameUi.getTableData().gameTable.supportMaxPlayer) {
		case 5:
			mySlot = 3;
			break;
		case 9:
			mySlot = 6;
			break;
		}

		// Read after the switch, so the local player must already be on the table; moveToOffset
		// checks this, but this method does not.
		int myseat = gameUi.getMyPlayerOnTable().seatId;

		// Example: on a 9-seat table with the local player in seat 2, the offset is 6 - 2 = 4; in
		// seat 8 it is 6 - 8 = -2, so the offset can be negative.
		gameUi.offSetSeat = mySlot - myseat;

	}

	/**
	 * Converts a seat id into its display slot after rotating by offSetSeat, wrapping around the
	 * table.
	 */
	public static int getRealSeat(GameUi gameUi, int seatId) {
		int maxPlayer = gameUi.getTableData().gameTable.supportMaxPlayer;

		// Adding maxPlayer before the modulo keeps the dividend non-negative for seat ids in
		// 0..maxPlayer-1, because Java's % keeps the sign of its left operand. Example with 5
		// seats and the local player in seat 4, so offset -1: seat 4 gives (4 - 1 + 5) % 5 = 3,
		// the local slot, and seat 0 gives (0 - 1 + 5) % 5 = 4.
		return ((seatId + gameUi.offSetSeat + maxPlayer) % maxPlayer);

	}

	/**
	 * Animates one player's avatar from its current rectangle to the slot its seat maps to under
	 * the current offSetSeat. The player's seatId itself is left unchanged.
	 */
	public static void moveToOffset(final Player player) {
		// With no local player on the table there is no rotation to apply, so nothing moves and no
		// animation flag is raised.
		if (player.gameUi.getMyPlayerOnTable() != null) {
			int toId = PlayerPosUtil.getRealSeat(player.gameUi, player.seatId);
			// The layout is computed once, before the animation starts, and is captured as final
			// by the listener, which applies it at the end.
			final PlayerPosData data = PlayerPosUtil.initPosition(player, toId);

			MoveAnimation move = new MoveAnimation(player.gameUi, player);

			// The move lasts 400 ms.
			move.setAnimationTime(400L);

			// Starts from where the avatar is drawn now, so a player moved earlier slides from its
			// last place.
			move.setStartingPosition(player.rect.x, player.rect.y);
			// Only the avatar's top-left corner is animated; the card, gift and VIP positions are
			// applied in one step when the move finishes.
			move.setDestination(data.playerX, data.playerY);

			// The listener is registered before play is called, so the FINISHED event is already
			// being listened for when the animation runs.
			move.addEventListener("FINISHED", new IEventListener() {

				@Override
				public boolean onReceivingEvent(Event event) {

					// The stored coordinates are written here and not before play, so these fields
					// take the new slot's values only once the move reports FINISHED.
					player.playerX = data.playerX;
					player.playerY = data.playerY;
					player.privateCardX = data.privateCardX;
					player.privateCardY = data.privateCardY;
					player.giftX = data.giftX;
					player.giftY = data.giftY;
					player.fixPrivateCardPos();
					player.fixGiftPos();
					// resetVipPos gets the whole layout object, including vipLeft.
					player.resetVipPos(data);
					// Lowers the flag that was raised just before play.
					player.gameUi.setAnimationState(false);
					return true;
				}
			});

			// The flag is raised before play and is lowered only by the listener above, so it
			// stays true until the animation reports FINISHED.
			player.gameUi.setAnimationState(true);
			move.play();
		}
	}

	/**
	 * Computes the layout of one display slot on a 5-seat table. The resolution picks the text
	 * size, the avatar image size and the per-slot fractions. Going clockwise, slot 0 is upper
	 * left, 1 upper right, 2 right, 3 bottom centre and 4 left.
	 */
	public static PlayerPosData initPosition5(Player player, int seatId) {

		PlayerPosData result = new PlayerPosData();

		// The screen resolution comes from the shared resource manager instance, not from the
		// player, so every player takes the same branch.
		PkResouceMng.ScreenResolution scrRes = PkResouceMng.getInst().getScreenRes();

		// All positions are fractions of the background size, so the layout scales with it.
		float backgroundWidths = player.gameUi.getBackgroundWidth();
		float backgroundHeights = player.gameUi.getBackgroundHeight();

		// Marks slots whose private card sits to the right of the avatar, which are the left-hand
		// slots. It also decides the gift side and vipLeft below. Any slot not set here, including
		// every slot on SMALL and MEDIUM, stays false.
		boolean isLeft = false;
		// Horizontal gap in pixels between the avatar and its private card, the same at every
		// resolution.
		float privateCardOffset = 10f;
		switch (scrRes) {
		// SMALL and MEDIUM set only textSize. The avatar and card coordinates and the image sizes
		// keep their default of 0.
		case SMALL:
			result.textSize = 10;
			break;
		case MEDIUM:
			result.textSize = 10;
			break;
		case LARGE:
			result.textSize = 16;
			result.playerImageWidth = 113;
			result.playerImageHeight = 113;
			// A seat id outside 0..4 matches no case and leaves every coordinate at 0.
			switch (seatId) {
			case 0:
				// The fraction is the gap between the avatar's right edge and the background's
				// right edge. Example with a width of 1000 and an avatar 113 wide: 1000 - 113 -
				// 792 = 95. For y, a height of 600 gives 0.031 * 600 = 18.6, which the int cast
				// truncates to 18.
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.792 * backgroundWidths);
				result.playerY = (int) (0.031 * backgroundHeights);
				// Left-hand slots put the card 10 px right of the avatar: 95 + 113 + 10 = 218 in
				// the example above.
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				// Bottom-aligns the card with the avatar. Lower slots below also subtract a
				// fraction of the avatar's height, which lifts the card.
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height;
				isLeft = true;
				break;
			case 1:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.083 * backgroundWidths);
				result.playerY = (int) (0.031 * backgroundHeights);
				// Right-hand slots put the card to the avatar's left, subtracting the card's width
				// plus the 10 px gap.
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height;
				break;
			case 2:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.083 * backgroundWidths);
				result.playerY = (int) (0.4 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				// The card's bottom sits 30% of the avatar's height above the avatar's bottom.
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height
						- 0.3f * player.rect.height;
				break;
			case 3:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.429 * backgroundWidths);
				result.playerY = (int) (0.53 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height
						- 0.7f * player.rect.height;
				isLeft = true;
				break;
			case 4:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.792 * backgroundWidths);
				result.playerY = (int) (0.4 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height
						- 0.5f * player.rect.height;
				isLeft = true;
				break;

			}

			break;

		// X_LARGE keeps LARGE's 113 px image with slightly different fractions and a larger text
		// size of 21.
		case X_LARGE:
			result.textSize = 21;
			result.playerImageWidth = 113;
			result.playerImageHeight = 113;
			switch (seatId) {
			case 0:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.822 * backgroundWidths);
				result.playerY = (int) (0.061 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height;
				isLeft = true;
				break;
			case 1:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.066 * backgroundWidths);
				result.playerY = (int) (0.061 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height;
				break;
			case 2:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.066 * backgroundWidths);
				result.playerY = (int) (0.417 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height
						- 0.35f * player.rect.height;
				break;
			case 3:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.436 * backgroundWidths);
				result.playerY = (int) (0.53 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height
						- 0.7f * player.rect.height;
				isLeft = true;
				break;
			case 4:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.822 * backgroundWidths);
				result.playerY = (int) (0.417 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height
						- 0.5f * player.rect.height;
				isLeft = true;
				break;

			}

			break;
		// XX_LARGE uses a 158 px image and text size 26.
		case XX_LARGE:
			result.textSize = 26;
			result.playerImageWidth = 158;
			result.playerImageHeight = 158;
			switch (seatId) {
			case 0:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.814 * backgroundWidths);
				result.playerY = (int) (0.05 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				// On XX_LARGE the top slots subtract 1.3 card heights instead of one, so the
				// card's bottom sits 0.3 card heights above the avatar's bottom.
				result.privateCardY = result.playerY + player.rect.height - 1.3f * player.privateCard.rect.height;
				isLeft = true;
				break;
			case 1:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.066 * backgroundWidths);
				result.playerY = (int) (0.05 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - 1.3f * player.privateCard.rect.height;
				break;
			case 2:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.066 * backgroundWidths);
				result.playerY = (int) (0.4 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height
						- 0.3f * player.rect.height;
				break;
			case 3:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.432 * backgroundWidths);
				result.playerY = (int) (0.52 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				// Here the card is measured from the avatar's top, 10% of its height down, instead
				// of from its bottom.
				result.privateCardY = result.playerY + 0.1f * player.rect.height;
				isLeft = true;
				break;
			case 4:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.814 * backgroundWidths);
				result.playerY = (int) (0.4 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height
						- 0.5f * player.rect.height;
				isLeft = true;
				break;

			}

			break;

		}

		// The gift sits at the avatar's vertical middle: on the left edge for left-hand slots and
		// on the right edge otherwise. A slot with no coordinates takes the else branch, giving
		// giftX equal to the avatar's width.
		if (isLeft) {
			result.giftX = result.playerX;
			result.giftY = result.playerY + 0.5f * player.rect.height;
		} else {
			result.giftX = result.playerX + player.rect.width;
			result.giftY = result.playerY + 0.5f * player.rect.height;
		}

		// vipLeft is always the opposite of isLeft, so it is true for right-hand slots and for any
		// slot left at 0.
		result.vipLeft = !isLeft;

		return result;

	}

	/**
	 * Nine-seat counterpart of initPosition5 with the same structure. Going clockwise, slot 0 is
	 * upper left, 1 and 2 are top, 3 upper right, 4 right, 5 lower right, 6 bottom centre, 7 lower
	 * left and 8 left.
	 */
	public static PlayerPosData initPosition9(Player player, int seatId) {

		PlayerPosData result = new PlayerPosData();

		PkResouceMng.ScreenResolution scrRes = PkResouceMng.getInst().getScreenRes();

		float backgroundWidths = player.gameUi.getBackgroundWidth();
		float backgroundHeights = player.gameUi.getBackgroundHeight();

		boolean isLeft = false;
		float privateCardOffset = 10f;
		switch (scrRes) {
		// SMALL and MEDIUM position slot 0 only, with no card position or image size. Every other
		// slot keeps 0 for all its coordinates.
		case SMALL:
			result.textSize = 10;
			switch (seatId) {
			case 0:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.1f * backgroundWidths);
				result.playerY = (int) (0.185 * backgroundHeights);
				break;

			}

			break;

		case MEDIUM:
			result.textSize = 10;
			switch (seatId) {
			case 0:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.1f * backgroundWidths);
				result.playerY = (int) (0.185 * backgroundHeights);
				break;

			}
			break;

		// LARGE uses a 90 px image.
		case LARGE:
			result.textSize = 16;
			result.playerImageWidth = 90;
			result.playerImageHeight = 90;
			switch (seatId) {
			case 0:
				// Example with a width of 1000, a height of 600 and an avatar rectangle 90 wide: x
				// = 1000 - 90 - 807 = 103 and y = 0.1 * 600 = 60. The card then starts at 103 + 90
				// + 10 = 203.
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.807 * backgroundWidths);
				result.playerY = (int) (0.1 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height;
				isLeft = true;
				break;
			case 1:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.6 * backgroundWidths);
				result.playerY = (int) (0.02 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				// Top-row slots place the card's top 40% of the way down the avatar instead of
				// bottom-aligning it.
				result.privateCardY = result.playerY + 0.4f * player.rect.height;
				isLeft = true;
				break;
			case 2:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.283 * backgroundWidths);
				result.playerY = (int) (0.02 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				result.privateCardY = result.playerY + 0.4f * player.rect.height;
				break;
			case 3:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.085 * backgroundWidths);
				result.playerY = (int) (0.1 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height;

				break;
			case 4:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.085 * backgroundWidths);
				result.playerY = (int) (0.43 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				// The card's top sits 30% of the way down the avatar.
				result.privateCardY = result.playerY + 0.3f * player.rect.height;

				break;
			case 5:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.206 * backgroundWidths);
				result.playerY = (int) (0.6 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				// Bottom-row slots top-align the card with the avatar.
				result.privateCardY = result.playerY;
				break;
			case 6:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.437 * backgroundWidths);
				result.playerY = (int) (0.6 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY;
				isLeft = true;
				break;
			case 7:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.673 * backgroundWidths);
				result.playerY = (int) (0.6 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY;
				isLeft = true;
				break;
			case 8:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.807 * backgroundWidths);
				result.playerY = (int) (0.43 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY + 0.3f * player.rect.height;
				isLeft = true;
				break;

			}
			break;

		// X_LARGE keeps LARGE's text size of 16 and its 90 px image; only the fractions differ.
		case X_LARGE:
			result.textSize = 16;
			result.playerImageWidth = 90;
			result.playerImageHeight = 90;
			switch (seatId) {
			case 0:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.83 * backgroundWidths);
				result.playerY = (int) (0.133 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height;
				isLeft = true;
				break;
			case 1:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.616 * backgroundWidths);
				result.playerY = (int) (0.01 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY + 0.5f * player.rect.height;
				isLeft = true;
				break;
			case 2:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.297 * backgroundWidths);
				result.playerY = (int) (0.01 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				result.privateCardY = result.playerY + 0.6f * player.rect.height;
				break;
			case 3:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.089 * backgroundWidths);
				result.playerY = (int) (0.133 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height;

				break;
			case 4:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.089 * backgroundWidths);
				result.playerY = (int) (0.409 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				// The card's bottom sits 40% of the way down the avatar: playerY plus 0.4 of the
				// avatar's height, minus the card's own height.
				result.privateCardY = result.playerY + 0.4f * player.rect.height - player.privateCard.rect.height;

				break;
			case 5:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.212 * backgroundWidths);
				result.playerY = (int) (0.584 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				result.privateCardY = result.playerY;
				break;
			case 6:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.447 * backgroundWidths);
				result.playerY = (int) (0.584 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY;
				isLeft = true;
				break;
			case 7:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.692 * backgroundWidths);
				result.playerY = (int) (0.584 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY;
				isLeft = true;
				break;
			case 8:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.83 * backgroundWidths);
				result.playerY = (int) (0.409 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY + 0.3f * player.rect.height;
				isLeft = true;
				break;

			}
			break;

		// XX_LARGE uses a 126 px image and text size 26.
		case XX_LARGE:
			result.textSize = 26;
			result.playerImageWidth = 126;
			result.playerImageHeight = 126;
			switch (seatId) {
			case 0:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.844 * backgroundWidths);
				result.playerY = (int) (0.11 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height;
				isLeft = true;
				break;
			case 1:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.62 * backgroundWidths);
				result.playerY = (int) (0.011 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY + 0.6f * player.rect.height;
				isLeft = true;
				break;
			case 2:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.281 * backgroundWidths);
				result.playerY = (int) (0.011 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				result.privateCardY = result.playerY + 0.6f * player.rect.height;
				break;
			case 3:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.052 * backgroundWidths);
				result.playerY = (int) (0.11 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				result.privateCardY = result.playerY + player.rect.height - player.privateCard.rect.height;

				break;
			case 4:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.052 * backgroundWidths);
				result.playerY = (int) (0.423 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				result.privateCardY = result.playerY + 0.4f * player.rect.height - player.privateCard.rect.height;

				break;
			case 5:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.196 * backgroundWidths);
				result.playerY = (int) (0.597 * backgroundHeights);
				result.privateCardX = result.playerX - player.privateCard.rect.width - privateCardOffset;
				result.privateCardY = result.playerY;
				break;
			case 6:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.446 * backgroundWidths);
				result.playerY = (int) (0.597 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY;
				isLeft = true;
				break;
			case 7:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.696 * backgroundWidths);
				result.playerY = (int) (0.597 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY;
				isLeft = true;
				break;
			case 8:
				result.playerX = (int) (backgroundWidths - player.rect.width - 0.843 * backgroundWidths);
				result.playerY = (int) (0.423 * backgroundHeights);
				result.privateCardX = result.playerX + player.rect.width + privateCardOffset;
				result.privateCardY = result.playerY + 0.3f * player.rect.height;
				isLeft = true;
				break;

			}
			break;

		}

		// Same gift and VIP rule as the 5-seat layout.
		if (isLeft) {
			result.giftX = result.playerX;
			result.giftY = result.playerY + 0.5f * player.rect.height;
		} else {
			result.giftX = result.playerX + player.rect.width;
			result.giftY = result.playerY + 0.5f * player.rect.height;
		}

		result.vipLeft = !isLeft;

		return result;

	}

	/**
	 * Result holder filled by initPosition5 and initPosition9 and read field by field in
	 * moveToOffset. The fields are protected, so code in this package or in subclasses can reach
	 * them.
	 */
	public static class PlayerPosData {
		/**
		 * Top-left corner of the avatar in background pixels, truncated to whole pixels by the
		 * builders.
		 */
		protected int playerX;
		protected int playerY;
		/**
		 * The card position keeps fractions because it is built from float offsets and never cast.
		 */
		protected float privateCardX;
		protected float privateCardY;

		/**
		 * Gift anchor: the avatar's left or right edge, at half the avatar's height.
		 */
		protected float giftX;
		protected float giftY;

		/**
		 * True when the builder's isLeft was false, which means right-hand slots and any slot
		 * given no coordinates.
		 */
		protected boolean vipLeft;

		/**
		 * Set on every resolution branch, including SMALL and MEDIUM.
		 */
		protected float textSize;
		/**
		 * Stays 0 on SMALL and MEDIUM. The builders lay out slots from the player's current
		 * rectangle, not from these two values.
		 */
		protected int playerImageWidth;
		protected int playerImageHeight;
	}

}
