package com.syderio.ui.event;

/**
 * A seat is asked for its blind; time in seconds.
 */
public class RequestAnteData extends DataObject {
	public int sid, time;

	public RequestAnteData() {
		super(DataTypes.REQUEST_ANTE);
	}
}
