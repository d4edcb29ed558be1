package com.ixberen.mobile.android;

import android.app.Dialog;

import com.ixberen.mobile.android.service.DownloadService;

import java.net.URL;

/**
 * Posted to the navigator's view handler. It downloads the stream URL fully and hands the file to
 * IFileStreamLoadedListener; on a download exception the wait dialog is dismissed and the user is told.
 */
class IFileStreamPostRunnable implements Runnable {
	final IFileStreamTask outerTask;
	private final URL url;
	private final Dialog waitForURLDialog;
	private final NavigatorInterface inav;
	private final String mimeType;

	IFileStreamPostRunnable(IFileStreamTask o, URL url, Dialog dialog, NavigatorInterface ni, String s) {
		outerTask = o;
		this.url = url;
		waitForURLDialog = dialog;
		inav = ni;
		mimeType = s;
	}

	public void run() {
		DownloadService.StreamHelper streamHelper = new DownloadService.StreamHelper();
		DownloadService.StreamHelper.OnFullyLoadedEvent onFullyLoadedEvent = new IFileStreamLoadedListener(this, waitForURLDialog, inav, mimeType);
		streamHelper.setOnFullyLoadedEvent(onFullyLoadedEvent);
		try {
			streamHelper.downloadFully(url);
		} catch (Exception e) {
			e.printStackTrace();
			waitForURLDialog.dismiss();
			IFileStreamTask.showOpenError(inav);
		}

	}
}
