/*
 * Finishes opening an IFile that had to be downloaded before it could be opened. When the download
 * helper reports completion, the wait dialog is dismissed. A null file shows IFileStreamTask's
 * open error, and a real file goes to Executer with the stored MIME type. A cannot-execute warning
 * follows if Executer returns false.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;

import com.ixberen.mobile.android.process.Executer;
import com.ixberen.mobile.android.service.DownloadService;

import java.io.File;

class IFileStreamLoadedListener implements DownloadService.StreamHelper.OnFullyLoadedEvent {
	final IFileStreamPostRunnable outerRunnable;
	private final Dialog waitForURLDialog;
	private final NavigatorInterface inav;
	private final String mimeType;

	IFileStreamLoadedListener(IFileStreamPostRunnable o, Dialog dialog, NavigatorInterface ni, String s) {
		outerRunnable = o;
		waitForURLDialog = dialog;
		inav = ni;
		mimeType = s;
	}

	@Override
	public void onFullyLoaded(File downloadedFile) {
		// Dismissed before the branches so the progress dialog closes on both the failure and the
		// success path.
		waitForURLDialog.dismiss();
		if (downloadedFile == null) { // the download failed
			IFileStreamTask.showOpenError(inav);
			return;
		}
		boolean canExecute = Executer.execute(inav.getContext(), downloadedFile, mimeType, true);
		if (!canExecute) { // not supported by the platform
			// inform the user about the issue
			NetworkActionDialog.showCannotExecuteFileMessage(inav.getContext());
		}

	}
}
