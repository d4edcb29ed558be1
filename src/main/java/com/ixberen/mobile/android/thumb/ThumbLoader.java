/*
 * Queues thumbnail requests and serves them on a background thread that the constructor starts.
 * loadThumbForNode appends a request to a Vector. The worker polls in 800 ms waits until the queue
 * is non-empty or stop clears canContinue, then takes the newest request. It dispatches by node
 * type to the PFile, IFile or event-owner loader, but only if the view is shown and still bound to
 * that node. A second call to start launches another worker on the same queue.
 */
package com.ixberen.mobile.android.thumb;

import com.ixberen.mobile.android.NodeView;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.log.TLog;

import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ThumbLoader {

	private Vector<LoadValues> queue;
	/**
	 * Cleared by stop, and checked by the worker before and after each wait.
	 */
	private boolean canContinue;

	/**
	 * Constructing a loader immediately starts its worker thread.
	 */
	public ThumbLoader() {
		queue = new Vector<LoadValues>();
		canContinue = true;
		start();
	}

	void loadThumb(Node node, NodeView view) {
		TLog.error("ThumbLoader", "loadThumbIcon");
		// Types not listed here are ignored. The worker thread calls its own loadThumb instead,
		// which handles the same types.
		if (node.type == Node.NETWORK_FILE) {
			PFileThumbLoader.load(node, view, 12);
		} else if (node.type == Node.FILE) {
			IFileThumbLoader.load(node, view);
		} else if (node.type == Node.EVENT) {
			EventOwnerThumbLoader.load(node, view);
		}

	}

	public void loadThumbForNode(Node node, NodeView view) {
		TLog.error("ThumbLoader", "loadThumbForNode");
		// Nothing signals the worker here, so a new request is noticed only when its current 800
		// ms wait times out.
		queue.add(new LoadValues(node, view));
	}
	
	public void stop(){
		canContinue = false;
	}

	public void start() {
		Thread loaderLoop = new Thread(new Runnable() {

			// The lock and condition are private to this worker, so no other thread signals it and
			// await only returns on timeout or interrupt.
			Lock lock = new ReentrantLock();
			Condition waitingForResult = lock.newCondition();

			@Override
			public void run() {
				lock.lock();
				try {
					while (canContinue) {
						// poll the queue until a request arrives or the loader is stopped
						while(queue.isEmpty()&&canContinue){
							waitingForResult.await(800, TimeUnit.MILLISECONDS);
						}
						if (!canContinue)
							return;
						TLog.error("ThumbLoader", "run()");
						// most recent request is served first
						LoadValues lv = queue.lastElement();
						// LoadValues keeps identity equality, so this removes exactly the element
						// just taken.
						queue.remove( lv );
						// Requests whose view is hidden or already shows another node are dropped
						// without loading.
						if( (lv.view.isShown())&&(lv.view.node.equals(lv.node)) )
							loadThumb(lv.node, lv.view);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			void loadThumb(Node node, NodeView view) {
				TLog.error("ThumbLoader", "loadThumbIcon");
				if (node.type == Node.NETWORK_FILE) {
					PFileThumbLoader.load(node, view, 12);
				} else if (node.type == Node.FILE) {
					IFileThumbLoader.load(node, view);
				} else if (node.type == Node.EVENT) {
					EventOwnerThumbLoader.load(node, view);
				}

			}
			

		});
		loaderLoop.start();
	}

	/**
	 * Captures the node and view at request time so that the worker can tell whether the view has
	 * moved on.
	 */
	class LoadValues {
		Node node;
		NodeView view;

		public LoadValues(Node node, NodeView view) {
			this.node = node;
			this.view = view;
		}
	}

}
