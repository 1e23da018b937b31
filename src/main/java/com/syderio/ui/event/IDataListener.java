package com.syderio.ui.event;

/**
 * Receives the data objects queued by the application.
 */
public interface IDataListener {
	boolean dataObjectReceiver(DataObject dataObject);
}
