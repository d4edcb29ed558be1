/*
 * Writes protocol messages to a peer stream and, once setTimer runs while canPing is true, sends a
 * shared keep-alive message from a timer thread.
 */
package com.ixberen.client.api;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.data.AliveMessage;

import java.io.DataOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class OutputChannel {
	public static final int SENDTIME = 1000 * 25;
	public static AliveMessage SENDALIVE = new AliveMessage();
	DataOutputStream out;

	private TimerTask timerTask;

	private Timer timer;
	boolean run = true;
	boolean canPing = false;
	private Peer peer;

	int count = 0;

	public OutputChannel(DataOutputStream out, Peer engine) {
		super();
		this.out = out;
		this.peer = engine;
	}

	public void ping() {
		process(SENDALIVE);
	}

	/**
	 * Synchronized so that timer pings and caller messages never interleave on the stream; after
	 * close, messages are dropped, and a write failure stops the keep-alive timer.
	 */
	public synchronized void process(Message me) {
		try {

			if (run) {

				me.write(out);
				out.flush();
			}

		} catch (Exception e) {

			e.printStackTrace();

			stopTimer();
		}
	}

	private TimerTask newTimerTask() {

		if (timerTask != null) {
			timerTask.cancel();
		}

		timerTask = new TimerTask() {
			public void run() {

				// If canPing is false when the task fires, the task cancels itself and no further
				// pings are sent.
				if (canPing) {
					ping();
				} else {
					this.cancel();
				}
			}

		};
		return timerTask;
	}

	public void setTimer() {

		stopTimer();

		int delay = 1000 * 5; // delay for 5 sec.
		timer = new Timer();

		// The first ping comes after 5 s, then one every 25 s.
		timer.scheduleAtFixedRate(newTimerTask(), delay, SENDTIME);
	}

	public void stopTimer() {

		Peer.log("OutputChannel:stop'timer()");

		if (timerTask != null) {
			timerTask.cancel();
		}

		if (timer != null) {
			timer.cancel();
		}

		timer = null;
	}

	public void close() {
		stopTimer();
		run = false;
		canPing = false;
	}

	public void setCanPing(boolean bool) {
		canPing = bool;
	}

}
