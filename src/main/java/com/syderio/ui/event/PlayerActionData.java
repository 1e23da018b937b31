package com.syderio.ui.event;

/**
 * A player acted: cmdID 1 fold, 2 check, 3 raise, 4 call, 5 bet, 6 all-in; coin is the bet this street.
 */
public class PlayerActionData extends DataObject {
	public int seatID, cmdID, coin, leftChip;

	public PlayerActionData() {
		super(DataTypes.PLAYER_ACTION);
	}
}
