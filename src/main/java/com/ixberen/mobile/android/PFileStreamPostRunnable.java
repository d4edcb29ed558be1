package com.ixberen.mobile.android;

import android.app.Dialog;

import com.ixberen.mobile.android.service.DownloadService;

import java.net.URL;

/**
 * Posted to the list load handler. It downloads the stream URL fully and hands the file to
 * PFileStreamLoadedListener; on a download exception the wait dialog is dismissed and the user is told.
 */
class PFileStreamPostRunnable implements Runnable {
	final PFileStreamTask outerTask;
	private final URL url;
	private final Dialog waitForURLDialog;
	private final NavigatorInterface inav;
	private final String mimeType;

	PFileStreamPostRunnable(PFileStreamTask o, URL url, Dialog dialog, NavigatorInterface ni, String s) {
		outerTask = o;
		this.url = url;
		waitForURLDialog = dialog;
		inav = ni;
		mimeType = s;
	}

	public void run() {
		DownloadService.StreamHelper streamHelper = new DownloadService.StreamHelper();
		DownloadService.StreamHelper.OnFullyLoadedEvent onFullyLoadedEvent = new PFileStreamLoadedListener(this, waitForURLDialog, inav, mimeType);
		streamHelper.setOnFullyLoadedEvent(onFullyLoadedEvent);
		try {
			streamHelper.downloadFully(url);
		} catch (Exception e) {
			e.printStackTrace();
			if (waitForURLDialog != null) {
				waitForURLDialog.dismiss();
			}
			PFileStreamTask.showOpenError(inav);
		}

	}
}
