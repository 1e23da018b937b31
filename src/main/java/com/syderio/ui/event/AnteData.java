package com.syderio.ui.event;

/**
 * A blind posted: type 1 small blind, 2 big blind.
 */
public class AnteData extends DataObject {
	public int uid, sid, chip, type;

	public AnteData() {
		super(DataTypes.ANTE);
	}
}
