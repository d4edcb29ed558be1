package com.ixberen.client.api;

import java.nio.ByteBuffer;

/**
 * Single-slot handoff between a writer calling put and a reader calling get. isSet marks one
 * filled chunk waiting to be taken.
 */
public class BufferHolder {

	private ByteBuffer	byteBuffer;
	private boolean		isSet	= false;
	private boolean		released	= false;
	private int			_totalget = 0;
	private int			_total = 0;
	

	public BufferHolder(int bcap) {
		byteBuffer = ByteBuffer.allocate(bcap);
	}

	/**
	 * Returns at most len bytes of the current chunk, then wakes a waiting writer once the chunk is drained.
	 * Returns -1 once released with no chunk left.
	 */
	synchronized int get(byte[] buf, int offset, int len) {

		while (!isSet && !released) {
			try {
				wait();
			} catch (InterruptedException e) {
			  
				e.printStackTrace();
			}
		}
		if (!isSet) {
			return -1;
		}
		
		int rem = byteBuffer.remaining();
		
		int min = Math.min(len, rem);
		this._totalget += min;
		byteBuffer.get(buf, offset, min);
		isSet = byteBuffer.hasRemaining();
		
		if (!isSet) {
			notify();
		}
	
		return min;
	}

	synchronized void put(byte[] buf, int offset, int len) {
		
		
		while (isSet) {
			try {
				wait();
			} catch (InterruptedException e) {
				Peer.log(e);
			}
		}

		
		// Runs at most once, since clear leaves the buffer with room. It resets only after get has
		// drained it.
		while (!byteBuffer.hasRemaining()) {
			byteBuffer.clear();
		}

		
		
		Peer.log("boffset: " + offset);
		Peer.log("len: " + len);
		
		// len must fit in the capacity given to the constructor, or ByteBuffer.put throws
		// BufferOverflowException.
		byteBuffer.put(buf, offset, len);
		// flip lets get read the chunk from position zero.
		byteBuffer.flip();

		isSet = true;
		this._total += len;
		
		notify();
	}

	/**
	 * Ends the stream: a reader waiting for a chunk, or coming later, gets -1 once the last chunk
	 * is taken.
	 */
	synchronized void release() {
		released = true;
		notifyAll();
	}

	/**
	 * notifyAll throws IllegalMonitorStateException unless the caller holds this object's monitor.
	 */
	public void setNotify() {
		notifyAll();
	}

	public boolean isSet() {
		return isSet;
	}
}
