/*
 * An Android service that takes the one pending TransferenceData left in TApplication at each
 * start command and runs it on a thread of its own through the Peer library. It registers itself
 * with Peer's event dispatcher, so finished transfer sets are recorded in TransferenceStore. For
 * uploads and device copies it also stores an UploadData under the set's UID in
 * TApplication.uploadLocations before the transfer starts. onBind returns null, so the service is
 * used only through start commands.
 */
package com.ixberen.mobile.android.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.FileTransferSet;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.PFile;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.TransferSetImpl;
import com.ixberen.client.api.TransferenceException;
import com.ixberen.client.api.eventx.FileTransferEvent;
import com.ixberen.client.api.eventx.FileTransferListener;
import com.ixberen.client.api.eventx.ShareEvent;
import com.ixberen.mobile.android.EventViewActivity;
import com.ixberen.mobile.android.R;
import com.ixberen.mobile.android.TApplication;
import com.ixberen.mobile.android.data.TransferenceData;
import com.ixberen.mobile.android.data.TransferenceStore;
import com.ixberen.mobile.android.data.UploadData;
import com.ixberen.mobile.android.log.TLog;

import java.io.File;

/**
 * Runs the transfer that a screen leaves in TApplication's transferBuffer: 0 uploads a local file
 * into a cloud folder, 1 downloads a cloud file into a local folder, 2 copies a file between
 * devices, or between folders of this device while offline. A transfer is in TransferenceStore's
 * prepared set until the library has set it up, and goes to its finished set when it ends.
 */
public class TransferenceService extends Service implements FileTransferListener {

	private final static String TAG = "TransferenceService";

	public static int shareNotId = 12;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The contains check keeps repeated start commands from adding this service to the
		// dispatcher twice, which would record every finished set twice.
		if (!Peer.getEventDispatcher().listeners.contains(this))
			Peer.getEventDispatcher().addListener(this);
		final TransferenceData job = TApplication.getInstance().transferBuffer;
		// The buffer is cleared at once, so each job is taken by one start command only; a start
		// with no job still registers the listener.
		TApplication.getInstance().transferBuffer = null;
		if (job != null) {
			new Thread(new Runnable() {
				public void run() {
					transfer(job);
				}
			}).start();
		}
		// START_STICKY asks the system to recreate the service after it is killed; such a restart
		// finds an empty buffer and only registers the listener.
		return START_STICKY;
	}

	private void transfer(TransferenceData job) {
		FileTransferSet fts;
		try {
			// This branch never creates a transfer set, so an offline copy never enters the
			// prepared set and raises no finish event here.
			if (job.type == 2 && !Peer.isConnected()) {
				// Without a connection, a copy between folders of this device runs on its own.
				TransferSetImpl.copyFileLocally((PFile) job.source, (PFile) job.destination);
				return;
			}
			// If creating the set fails, or the local copy throws, the error is logged and the
			// method returns before anything is added to the store.
			fts = Peer.getRunningInstance().createFileTransferSet();
		} catch (ConnectionException | TransferenceException e) {
			TLog.error(TAG, TLog.getStackTraceString(e));
			return;
		}
		// The set is added before the library call so a screen can show it while it is being set
		// up; finally removes it whether that call returned or threw.
		TransferenceStore.prepareTransferences.add(fts);
		try {
			if (job.type == 1) {
				// For a download the source must be an IFile, and the destination's absolute path
				// is turned into a local File for the target folder.
				fts.downloadFile((IFile) job.source, new File(job.destination.getAbsolutePath()));
			} else {
				UploadData up = new UploadData();
				up.fts = fts;
				up.uploadPath = job.destination;
				// Recorded before the upload or copy starts, keyed by the set's UID, so the entry
				// is already there when events for that set arrive.
				TApplication.getInstance().uploadLocations.put(fts.getTransferSetUID(), up);
				if (job.type == 0)
					fts.uploadFile((IFile) job.destination, new File(job.source.getAbsolutePath()), true);
				else
					fts.copyFile((PFile) job.source, (PFile) job.destination);
			}
		} catch (Exception e) {
			// Any failure of the library call is only logged; the set still leaves the prepared
			// set in finally and is never added to the finished set.
			TLog.error(TAG, TLog.getStackTraceString(e));
		} finally {
			TransferenceStore.prepareTransferences.remove(fts);
		}
	}

	@Override
	public void handleFileTransfer(FileTransferEvent event) {
		// Only TRANSFER_FINISH events that carry a set are kept; every other event type is ignored
		// here.
		if (event.getEventType() == FileTransferEvent.TRANSFER_FINISH && event.getTransferSet() != null)
			TransferenceStore.finishedTransferences.add(event.getTransferSet());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The notice of a share made to the user; it opens the share events screen.
	 */
	public static Notification getSharingNotification(Context context, ShareEvent se) {
		Intent events = new Intent(context, EventViewActivity.class);
		PendingIntent open = PendingIntent.getActivity(context, 0, events, 0);
		// The notice cancels itself when tapped, and its text shows the sender's name followed by
		// the email in parentheses.
		return new Notification.Builder(context)
				.setSmallIcon(R.drawable.trans_notification)
				.setContentTitle(context.getString(R.string.share_notification_title))
				.setContentText(se.getFromPersonName() + " (" + se.getFromPersonEmail() + ")")
				.setContentIntent(open)
				.setAutoCancel(true)
				.build();
	}
}
