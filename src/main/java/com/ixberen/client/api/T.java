/*
 * Thread holding a BufferHolder whose put and get calls are serialized on the thread object; run
 * only logs and sleeps in 200 ms steps until stopT clears canContinue.
 */
package com.ixberen.client.api;

class T extends Thread {
	BufferHolder holder;
	boolean canContinue = true;
	
	T(int size) { this.holder = new BufferHolder(size); }

	public synchronized void put(byte[] buf, int offset, int len) {
		holder.put(buf, offset, len);
	}
	
	public synchronized int get(byte[] buf, int offset, int len) {
		return holder.get(buf, offset, len);
	}
	
	public void stopT() { canContinue = false; }

	public void run() {
		Peer.log("Starting T....");
		while (canContinue) {
			try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
		}
	}
}
