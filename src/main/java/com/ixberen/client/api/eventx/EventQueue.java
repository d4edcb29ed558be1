/*
 * Runs each given task later on the AWT event dispatch thread.
 */
package com.ixberen.client.api.eventx;

public class EventQueue implements EventQueueIntf {

	@Override
	public void invokeLater(Runnable r) {
			java.awt.EventQueue.invokeLater(r);
	}

}
