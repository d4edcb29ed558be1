/*
 * A button view that mirrors the peer's file transfers: it listens for transfer events and swaps
 * its icon and label for a transfer-count label and a two-track progress bar while transfers run.
 * Events and alertPendding post Runnables to viewHandler, and those Runnables show, update or hide
 * these views. While the components are shown, a Timer posts updateProgressWorker every 1.5
 * seconds, and each update recomputes the shared summary from the running Peer's transfer sets.
 * Hiding stops the timer and restores the icon, the label and any text saved before "Preparing"
 * was shown.
 */
package com.ixberen.mobile.android.not_used;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.TransferSet;
import com.ixberen.client.api.TransferenceException;
import com.ixberen.client.api.eventx.FileTransferEvent;
import com.ixberen.client.api.eventx.FileTransferListener;
import com.ixberen.mobile.android.Dialogs;
import com.ixberen.mobile.android.R;
import com.ixberen.mobile.android.TApplication;
import com.ixberen.mobile.android.icon.IconView;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.view.TransferencesLabel;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

public class TransferButton extends TFancyButton implements FileTransferListener {

	private static final String TAG = "TransferFancyButton";

	/**
	 * Both handlers use the no-argument constructor, so they post to the looper of the thread that
	 * builds this view; timer ticks and listener events reach the views only through them.
	 */
	final Handler viewHandler = new Handler();
	final Handler updateHandler = new Handler();

	private TransferencesLabel transferLabel = null;
	private ProgressBar progressBar;

	/**
	 * Reused and overwritten in place by each sumarize call, so workers always read the totals
	 * from the latest call.
	 */
	private TransSummary summary = new TransSummary();
	/**
	 * Holds the label text that "Preparing" replaced; null means there is nothing to restore.
	 */
	private String lastLabel = null;
	private Timer timer;

	public TransferButton(Context context) {
		super(context);
	}

	
	/**
	 * Only stops progress polling; any shown components stay visible.
	 */
	public void stop() {
		stopTimer();
	
	}
	
	/**
	 * Picks one of three workers from fresh totals: nothing queued in either direction hides the
	 * components, any set actively transferring shows the label, progress bar and timer, and sets
	 * that are queued but idle only raise the pending alert.
	 */
	public void alertPendding() {
	
		TLog.error(TAG, "Alert pending");
		sumarize();
	
		if(summary.uCounter <= 0 && summary.dCounter <= 0) {
			viewHandler.post(removeProgressWorker);
		} else if(summary.isPeerTransfering) {
			viewHandler.post(showComponentesWorker);
		} else {
			viewHandler.post(showAlertOnlyWorker);
		}
		
	}
	
	
	final Runnable showAlertOnlyWorker = new Runnable() {
		public void run() {
			// The flag makes the shake happen once: it is set when the first three-shake run ends,
			// and later calls go straight to showing the pending label.
			if (!TApplication.getInstance().doNotalertPendingTransfer) {
				icon.setOnShakeListener(new IconView.OnShakeListener() {
					@Override
					public void onShakeRepeat() {
					}
					
					@Override
					public void onShakeStart() {
					}
					
					@Override
					public void onShakeEnd() {
						viewHandler.post(showComponentesForPendingWorker);
						TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_warn;
						TApplication.getInstance().doNotalertPendingTransfer = true;
					}
					
					@Override
					public void onFirstRepeatEnd() {
					}
				});
				icon.shake(3);
			} else {
				viewHandler.post(showComponentesForPendingWorker);
			}
		}
	};  

	final Runnable showComponentesForPendingWorker = new Runnable() {
		public void run() {
			TLog.error(TAG, "showComponentesForPendingWorker");
			// Shows the last stored notification drawable, which is the warning one once the shake
			// has finished.
			setNotifierIcon(TApplication.getInstance().lastTransferenceNotification);
			createTransferLabel();
			transferLabel.setStyledTrans(summary.uCounter,summary.dCounter);
			showTransferLabelComponents();
		}
	};  

	
	final Runnable showComponentesWorker = new Runnable() {
		public void run() {
			createTransferLabel();
			createProgressBar();
			showTransferLabelComponents();
			showTransferProgressbarComponents();
			initTimer();
		}
	};  

	/**
	 * Runs on updateHandler's thread after each timer tick, so the progress bar is updated there
	 * and not on the Timer thread.
	 */
	final Runnable updateProgressWorker = new Runnable() {
		public void run() {
			updateProgress();
		}
	};  

	final Runnable removeProgressWorker = new Runnable() {
		public void run() {
			Peer peer;
			try {
				// Components are hidden only when the peer reports no transfer, so a finish event
				// for one set leaves the bar up while others still run; a ConnectionException
				// leaves the view unchanged.
				peer = Peer.getRunningInstance();
				if(!peer.isTransfering()) {
					stopTimer();
					hideTransferComponents();
					viewHandler.post(notificationHandler);
				}
			} catch (ConnectionException e) {
				e.printStackTrace();
			}
		}
	};  

	void showTransferLabelComponents() {
		icon.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
		icon.setVisibility(GONE);
		transferLabel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade));
		transferLabel.setVisibility(VISIBLE);
	}
	
	void showTransferProgressbarComponents() {
		label.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
		label.setVisibility(GONE);
		progressBar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade));
		progressBar.setVisibility(VISIBLE);
	}

	void hideTransferComponents() {
		// Either view may never have been created, for example when only the pending path ran,
		// hence the null checks.
		if(transferLabel != null ) {
			transferLabel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
			transferLabel.setVisibility(GONE);
		}
	
		if(progressBar != null) {
			progressBar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
			progressBar.setVisibility(GONE);
			// Resets primary progress so a later show starts at zero; secondary progress is not
			// reset here.
			progressBar.setProgress(0);
		}
		icon.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade));
		icon.setVisibility(VISIBLE);
		label.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade));
		label.setVisibility(VISIBLE);
		// Restores the text saved by the event type 8 worker, then clears it so a second hide does
		// not apply it again.
		if(lastLabel != null) {
			setText(lastLabel);
		}
		lastLabel = null;

	}

	private void createTransferLabel() {
		// Created lazily once and kept as a hidden child; later calls reuse it.
		if(transferLabel == null) {
			transferLabel = new TransferencesLabel(getContext());
			transferLabel.setVisibility(GONE);
			RelativeLayout.LayoutParams iconRelativeParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			iconRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(transferLabel, iconRelativeParams);
		}
	}

	
	private void createProgressBar() {
		if(progressBar == null) {
			progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setIndeterminate(false);
			// A max of 100 matches the integer percentages computed in updateProgress.
			progressBar.setMax(100);
			progressBar.setVisibility(GONE);
			LinearLayout.LayoutParams labelRelativeParams = getLabelLayoutParams();
			// Height and width are plain pixel values, not scaled for screen density.
			labelRelativeParams.height = 10;
			labelRelativeParams.width = 45;
			labelRelativeParams.setMargins(1, 2, 1, 2);
			addView(progressBar, labelRelativeParams);
		}
	}

	private void sumarize() {
		// All totals are zeroed first so each call reflects only the current transfer sets and
		// does not accumulate across ticks.
		summary.dTransfered=0;
		summary.uTransfered=0;
		summary.uCounter=0;
		summary.dCounter=0;
		summary.uLength=0;
		summary.dLength=0;
		summary.isPeerTransfering=false;
		Peer peer;
		Enumeration<TransferSet> items;
		try {
			peer = Peer.getRunningInstance();
			items = peer.getTransferences().elements();
			while( items.hasMoreElements()) {
				TransferSet current = items.nextElement();
				// Any transferring set marks the peer as busy, even one whose direction is neither
				// 0 nor 1 and is therefore left out of the counts.
				if(current.isTransfering()) {
					summary.isPeerTransfering = true;
				}
				// direction 0 counts as upload, 1 as download
				switch (current.getDirection()) {
				case 0:
					summary.uTransfered+=current.getBytesTransfered();
					summary.uCounter++;
					summary.uLength+=current.getFileSize();
					break;

				case 1:
					summary.dTransfered+=current.getBytesTransfered();
					summary.dCounter++;
					summary.dLength+=current.getFileSize();
					break;
				}
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
			// Without a connection the polling stops, and the totals keep whatever was summed
			// before the failure.
			stopTimer();
		}
	}


	private boolean isTimerRunning = false;

	private void stopTimer() {
		if ( timer != null ) timer.cancel();
		isTimerRunning = false;
	}

	private void initTimer(){
		// Prevents a second timer when showComponentesWorker runs again; a cancelled Timer cannot
		// be rescheduled, so a stop followed by initTimer always builds a new one.
		if(!isTimerRunning){
			int delay = 1000;
			// The first tick comes after 1 second, then one every 1.5 seconds at a fixed rate.
			int period = 1500;
			timer = new Timer();
			isTimerRunning = true;
			timer.scheduleAtFixedRate(
					new TimerTask() {
						public void run() {
							TLog.error(TAG, "timerThred running...");
							isTimerRunning = true;
							updateHandler.post(updateProgressWorker);
						}
					}, 
					delay, period
			);
		}		
	}

	protected void updateProgress() {
		sumarize();
		// Both checks avoid dividing by zero; for example, 250 of 1000 download bytes gives
		// (250*100)/1000 = 25 on the secondary track. Downloads fill secondary progress and
		// uploads fill primary progress.
		if(summary.dCounter>0 && summary.dLength>0) {
			int pctDld = (int) ((summary.dTransfered *100) /summary.dLength);
			progressBar.setSecondaryProgress(pctDld);
		}
		if(summary.uCounter>0 && summary.uLength>0) {
			int pctUld = (int) ((summary.uTransfered *100) /summary.uLength);
			progressBar.setProgress(pctUld);
		}
		// transferLabel and progressBar must already exist; showComponentesWorker creates them
		// before initTimer starts the ticks.
		transferLabel.setStyledTrans(summary.uCounter, summary.dCounter);
	}

	@Override
	public void handleFileTransfer(final FileTransferEvent event) {
		// Each handled type records a notification drawable on the application and posts its UI
		// work to viewHandler; unhandled types only reach the final post.
		switch(event.getEventType()){
		case 1:
			TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_run;
			TApplication.getInstance().lockWifi(getContext());
			viewHandler.post(showComponentesWorker);
			break;
		case 2:
			TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_done;
			viewHandler.post(removeProgressWorker);
			break;
		case 3:
			TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_cancelled;
			viewHandler.post(removeProgressWorker);
			break;
		
		case 6:
			TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_cancelled;
			DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};

			DialogInterface.OnCancelListener cancellListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			};
			String erroMessage;
			String erroTitle;
			// Expects the event to carry a TransferenceException; error type 9 gets a fixed size
			// message, and any other type gets the exception message prefixed with the file name.
			TransferenceException e= (TransferenceException) event.getException();
			int err=e.getErroType();
			if(err == 9) {
				erroMessage = "Upload size exceeds permited";
				erroTitle = "Too big";
			} else {
				// The error type is appended directly after "12", so type 4 reads "Error n. 124".
				erroMessage = e.getMessage() + " Error n. 12" + err;
				erroTitle = "Transfer";
				erroMessage = "Could not transfer " + event.getFileName() + ". "+ erroMessage;
			}
			showErroDialog(erroTitle, erroMessage);
			break;

		case 7:
			viewHandler.post(removeProgressWorker);
			break;

		case 8:
			// Saves the current label text into lastLabel before replacing it, so
			// hideTransferComponents can put it back.
			Runnable prepareWorker = new Runnable() {
				public void run() {
					icon.shake();
					lastLabel = label.getText().toString();
					setText("Preparing");
				}
			};  

			TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_run;
			viewHandler.post(prepareWorker);
			break;

		}
		 // Posted for every event, after any worker posted in the switch, so it runs after them on
		 // the same handler queue.
		 viewHandler.post(notificationHandler);
	}


	/**
	 * The parameters are final so the posted Runnable can capture them; the dialog is shown on
	 * viewHandler's thread.
	 */
	private void showErroDialog(final String erroTitle,final String erroMessage) {
		Runnable r = new Runnable() {
			public void run() {
				Dialogs.show(getContext(), 
						erroTitle,
						R.drawable.messagebox_critical, 
						erroMessage, 
						"Ok",
						true);
			}
		};
		viewHandler.post(r);
	}
	
	/**
	 * Per-direction totals written by sumarize: the u fields come from sets with direction 0 and
	 * the d fields from direction 1. Counters count sets, lengths sum file sizes, and transfered
	 * fields sum the bytes moved so far.
	 */
	private class TransSummary {
		public int dCounter;
		public int uCounter;
		public long dLength;
		public long uLength;
		public long dTransfered;
		public long uTransfered;
		private boolean isPeerTransfering;

		public String toString() {
			String r;
			r = "public int dCounter=" + dCounter;
			r += "public int uCounter=" + uCounter;
			r += "public long dLength=" + dLength;
			r += "public long uLength=" + uLength;
			r += "public long dTransfered=" + dTransfered;
			r += "public long uTransfered=" + uTransfered;
			return r;
		}
	}
}
