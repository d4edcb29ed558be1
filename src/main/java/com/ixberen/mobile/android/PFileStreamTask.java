package com.ixberen.mobile.android;

import android.app.Dialog;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.FileTransferSet;
import com.ixberen.client.api.PFile;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.TransferenceException;
import com.ixberen.mobile.android.process.Executer;

import java.net.URL;

// Opens a remote PFile through a stream URL: video and audio are played from the URL,
// other formats are downloaded fully first and then executed.
class PFileStreamTask implements Runnable {
	private final PFile pfile;
	private final String mimeType;
	private final NavigatorInterface inav;
	private final Dialog waitForURLDialog;

	PFileStreamTask(PFile file, String s, NavigatorInterface ni, Dialog dialog) {
		pfile = file;
		mimeType = s;
		inav = ni;
		waitForURLDialog = dialog;
	}

	/**
	 * Runs on a worker thread started by executeFile for remote PFiles only; local ones are opened
	 * directly. The wait dialog here is cancellable by the user.
	 */
	public void run() {
		try {
			FileTransferSet fts = Peer.getRunningInstance().createFileTransferSet();
			URL url = fts.createStreamURL(pfile);

			// video and audio are opened from the stream URL,
			// other formats are downloaded fully before being opened.

			if (mimeType.toLowerCase().startsWith("video") ||
					mimeType.toLowerCase().startsWith("audio")) {
				// Lower-cased prefix test, so "Audio/mpeg" streams too; mimeType is non-null
				// because executeFile checks it.
				Executer.execute(inav.getContext(), url.toString(), mimeType, true);
				waitForURLDialog.dismiss();
			} else {
				Runnable executeRunb = new PFileStreamPostRunnable(this, url,
						waitForURLDialog,
						inav,
						mimeType);
				// Unlike IFileStreamTask, this posts to the static list load handler of
				// NetworkNavigatorActivity rather than the navigator's view handler.
				NetworkNavigatorActivity.listLoadHandler.post(executeRunb);
			}

		} catch (ConnectionException e) {
			if (waitForURLDialog != null)
				waitForURLDialog.dismiss();
			e.printStackTrace();
			showOpenError(inav);
		} catch (TransferenceException e) {
			// On a transfer failure the wait dialog is closed, if present, and an error dialog is
			// shown.
			if (waitForURLDialog != null)
				waitForURLDialog.dismiss();
			e.printStackTrace();
			showOpenError(inav);
		}
	}

	/**
	 * Tells the user that the file could not be opened.
	 */
	static void showOpenError(NavigatorInterface inav) {
		Dialogs.show(inav.getContext(),
				TApplication.getRString(R.string.NetworkActionDialog_20),
				R.drawable.messagebox_critical, TApplication.getRString(R.string.NetworkActionDialog_21),
				TApplication.getRString(R.string.generic_label_Close),
				true);
	}
}
