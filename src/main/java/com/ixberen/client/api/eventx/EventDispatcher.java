/*
 * Queues events and later hands each one to the registered listeners of the matching type.
 * addEvent appends the event to a shared list and asks the queue from the static factory to invoke
 * this object later. Each run call removes and dispatches at most one event, so one queued event
 * matches one scheduled run. dispatchEvent picks a branch by the event's class and calls every
 * listener implementing the paired interface, then persists persistent events through an optional
 * store. When cleanAfterDisconnect is set, connection events can also clear all listeners.
 */
package com.ixberen.client.api.eventx;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.NetworkUpdateEvent;
import com.ixberen.client.api.Peer;

import java.util.LinkedList;
import java.util.Vector;

public class EventDispatcher implements Runnable {

	/**
	 * Shared by every dispatcher instance; once set, setEventQueueFactory cannot replace it.
	 */
	public static EventQueueFactoryIntf eventQueueFactory = null;

	/**
	 * When true, any ConnectionEvent other than CONNECTED removes every listener after it has been
	 * delivered.
	 */
	private boolean cleanAfterDisconnect = false;
	
	/**
	 * Optional; while null, no event is persisted.
	 */
	private DockerEvent.PersistenceStore persistenceStore;

	public void cleanListenerAfterDisconnect(boolean clean) {
		cleanAfterDisconnect = clean;
	}

	public static EventQueueFactoryIntf getEventQueueFactory() {
		// Lazily defaults to EventQueueFactory, whose queue runs tasks on the AWT event thread.
		if (eventQueueFactory == null) {
			eventQueueFactory = new EventQueueFactory();
		}
		return eventQueueFactory;
	}

	/**
	 * Takes effect only while no factory exists yet. Call it before the first getEventQueueFactory
	 * or addEvent; later calls are ignored.
	 */
	public static void setEventQueueFactory(EventQueueFactoryIntf _eventQueueFactory) {
		if (eventQueueFactory == null) {
			eventQueueFactory = _eventQueueFactory;
		}
	}

	/**
	 * Pending events in arrival order; addEvent appends at the tail and run removes from the head.
	 */
	public LinkedList<DockerEvent> eventQueueItems = new LinkedList<DockerEvent>();

	/**
	 * A Vector, so single add, remove, clear, size and elementAt calls are each synchronized.
	 */
	public Vector<DockerListener> listeners = new Vector<DockerListener>();

	public EventDispatcher() {

	}

	/**
	 * Removing first keeps each listener registered once, so adding it twice does not make it
	 * receive events twice. A null listener is ignored.
	 */
	public void addListener(DockerListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				listeners.remove(listener);
				listeners.add(listener);
			}
		}
	}

	public void removeListener(DockerListener el) {
		listeners.remove(el);
	}

	public void removeAllListeners() {
		listeners.clear();
	}

	/**
	 * Each added event schedules exactly one run. That run takes the oldest pending event, so
	 * delivery stays first-in, first-out.
	 */
	public synchronized void addEvent(DockerEvent event) {
		Peer.log("Event added " + event + ", " + event.eventType);
		eventQueueItems.add(event);
		getEventQueueFactory().create().invokeLater(this);
	}

	/**
	 * Holds both this object's lock and the list's lock, so a run cannot interleave with addEvent.
	 * An empty list makes the run do nothing.
	 */
	public synchronized void run() {
		synchronized (eventQueueItems) {
			if (eventQueueItems.size() != 0) {
				DockerEvent event = eventQueueItems.removeFirst();
				if (event != null)
					dispatchEvent(event);
			}
		}
	}
	
	public void setPersistenceStore(DockerEvent.PersistenceStore persistenceStore) {
		this.persistenceStore = persistenceStore;
	}

	/**
	 * With no listener registered, nothing happens, not even persistence. ShareInternalEvent is
	 * tested before the ShareEvent branch, so such an event goes only to ShareInternalListener
	 * implementations. Each other event class reaches only listeners of its own interface. An
	 * event matching no branch reaches no listener but may still be persisted.
	 */
	protected void dispatchEvent(DockerEvent event) {
		synchronized (event) {
			if (listeners.size() != 0) {
				Peer.log("START Dispatcher for: " + event.getClass() + ": listeners" + listeners.size());
				if (event instanceof FileTransferEvent) {
					for (int count = 0; count < listeners.size(); count++) {
						if (listeners.elementAt(count) instanceof FileTransferListener)
							((FileTransferListener) listeners.elementAt(count)).handleFileTransfer((FileTransferEvent) event);
					}
				} else if (event instanceof CacheInvalidationEvent) {
					for (int count = 0; count < listeners.size(); count++) {
						if (listeners.elementAt(count) instanceof CacheInvalidationListener)
							((CacheInvalidationListener) listeners.elementAt(count)).handleCacheInvalidate((CacheInvalidationEvent) event);
					}
				} else if (event instanceof ConnectionEvent) {
					for (int count = 0; count < listeners.size(); count++) {
						if (listeners.elementAt(count) instanceof ConnectionListener) {
							Peer.log("dispatchEvent connectionEvent: "+listeners.elementAt(count));
							((ConnectionListener) listeners.elementAt(count)).handleConnection((ConnectionEvent) event);
						}
					}
					// Example: with the flag set, a DISCONNECTED event is delivered first and then
					// every listener is dropped. Later events then find an empty list, so they are
					// neither delivered nor persisted.
					if (cleanAfterDisconnect && event.getEventType() != ConnectionEvent.CONNECTED) {
						removeAllListeners();
					}
				} else if (event instanceof ShareEvent.ShareInternalEvent) {
					for (int count = 0; count < listeners.size(); count++) {
						if (listeners.elementAt(count) instanceof ShareListener.ShareInternalListener)
							((ShareListener.ShareInternalListener) listeners.elementAt(count)).handleShare((ShareEvent) event);
					}
				} else if (event instanceof ShareEvent) {
					for (int count = 0; count < listeners.size(); count++) {
						if (listeners.elementAt(count) instanceof ShareListener)
							((ShareListener) listeners.elementAt(count)).handleShare((ShareEvent) event);
					}
				} 
				else if (event instanceof FileChangeEvent) {
					for (int count = 0; count < listeners.size(); count++) {
						if (listeners.elementAt(count) instanceof FileChangeListener)
							((FileChangeListener) listeners.elementAt(count)).handleFileChange((FileChangeEvent) event);
					}
				}
				else if (event instanceof GDataEvent) {
					for (int count = 0; count < listeners.size(); count++) {
						if (listeners.elementAt(count) instanceof GDataListener)
							((GDataListener) listeners.elementAt(count)).handleGDataEvent((GDataEvent) event);
					}
				} else if (event instanceof DriveUpdateEvent) {
					for (int count = 0; count < listeners.size(); count++) {
						if (listeners.elementAt(count) instanceof DriveUpdateListener)
							((DriveUpdateListener) listeners.elementAt(count)).handleDriveUpdate((DriveUpdateEvent) event);
					}
				} else if (event instanceof BackupEvent) {
					for (int count = 0; count < listeners.size(); count++) {
						if (listeners.elementAt(count) instanceof BackupListener)
							((BackupListener) listeners.elementAt(count)).handleBackup((BackupEvent) event);
					}
				} else if (event instanceof NetworkUpdateEvent) {
					for (int count = 0; count < listeners.size(); count++) {
						if (listeners.elementAt(count) instanceof NetworkUpdateListener)
							((NetworkUpdateListener) listeners.elementAt(count)).handleNetworkUpdate((NetworkUpdateEvent) event);
					}
				} else if (event instanceof FileServerEvent) {
					for (int count = 0; count < listeners.size(); count++) {
						if (listeners.elementAt(count) instanceof FileServerListener)
							((FileServerListener) listeners.elementAt(count)).handleFileServerEvent((FileServerEvent) event);
					}
				} else if (event instanceof ShareAccessEvent) {
					for (int count = 0; count < listeners.size(); count++) {
						if (listeners.elementAt(count) instanceof ShareAccessListener)
							((ShareAccessListener) listeners.elementAt(count)).handleShareAccess((ShareAccessEvent) event);
					}
				}
				// Persistence runs after delivery and uses the running peer's user ID. A
				// ConnectionException is printed and does not stop the dispatch.
				try {
					if(persistenceStore != null && event.isPersistent()) {
						persistenceStore.persistEvent(event, Peer.getRunningInstance().getSettings().getUserID());
					}
				} catch (ConnectionException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
