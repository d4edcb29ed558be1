/*
 * Opens a network IFile on the thread that NetworkActionDialog.executeFile starts for it. It asks
 * the running Peer for a stream URL. Audio and video go straight to Executer as that URL. Other
 * types are wrapped in an IFileStreamPostRunnable, posted to the navigator's view handler, and
 * downloaded fully there. Connection and transference failures dismiss the wait dialog and show
 * the open error.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.FileTransferSet;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.TransferenceException;
import com.ixberen.mobile.android.process.Executer;

import java.net.URL;

class IFileStreamTask implements Runnable {
	private final IFile ifile;
	private final String mimeType;
	private final NavigatorInterface inav;
	private final Dialog waitForURLDialog;

	IFileStreamTask(IFile file, String s, NavigatorInterface ni, Dialog dialog) {
		ifile = file;
		mimeType = s;
		inav = ni;
		waitForURLDialog = dialog;
	}

	public void run() {
		try {
			FileTransferSet fts = Peer.getRunningInstance().createFileTransferSet();
			URL url = fts.createStreamURL(ifile);

			// video and audio are opened from the stream URL,
			// other formats are downloaded fully before being opened.

			if (mimeType.toLowerCase().startsWith("video") ||
					mimeType.toLowerCase().startsWith("audio")) {
				Executer.execute(inav.getContext(), url.toString(), mimeType, true);
				waitForURLDialog.dismiss();
			} else {
				Runnable executeRunb = new IFileStreamPostRunnable(this, url,
						waitForURLDialog,
						inav,
						mimeType);
				// Posting hands the download and its completion listener to the thread that owns
				// the view handler, so this worker thread ends here.
				inav.getViewHandler().post(executeRunb);
			}

		} catch (ConnectionException e) {
			// The dialog is dismissed before the error dialog is shown, so the error is not left
			// behind a spinning progress dialog.
			if (waitForURLDialog != null)
				waitForURLDialog.dismiss();
			e.printStackTrace();
			showOpenError(inav);
		} catch (TransferenceException e) {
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
		// Static so the post runnable and loaded listener can report the same error without
		// holding a task instance.
		Dialogs.show(inav.getContext(),
				TApplication.getRString(R.string.IDiskActionDialog_28),
				R.drawable.messagebox_critical, TApplication.getRString(R.string.IDiskActionDialog_29),
				TApplication.getRString(R.string.generic_label_Close),
				true);
	}
}
