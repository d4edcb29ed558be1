/*
 * Runs path as a single-element command on a new thread, so the caller does not wait for it;
 * failures are only printed.
 */
package com.ixberen.client.api.os;

public class Player {
	public static void play(final String path){
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				Process p = new Process();
				try {
					p.execute(new String[]{path});
				} catch (ProcessException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
}
