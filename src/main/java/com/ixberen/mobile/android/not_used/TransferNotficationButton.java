/*
 * Shows live file-transfer status on a notification button. When the running Peer has transfers,
 * the icon is swapped for a counter label and the caption for a horizontal progress bar, and both
 * are swapped back once transferring stops. handleFileTransfer events and alertPendding calls
 * never touch views directly; they post Runnables to viewHandler, so view changes run on that
 * handler's thread. While progress shows, a Timer re-sums every TransferSet into the shared
 * TransSummary and redraws. stop must be called to end the polling.
 */
package com.ixberen.mobile.android.not_used;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class TransferNotficationButton extends TFancyButton implements
		FileTransferListener {

	private static final String TAG = "TransferFancyButton";

	/**
	 * Both handlers bind to the thread that constructs the button, so posted work runs there
	 * rather than on the caller's or the Timer's thread.
	 */
	final Handler viewHandler = new Handler();
	final Handler updateHandler = new Handler();
	private TextView transferLabel = null;

	/**
	 * Refilled in place by sumarize before every redraw; readers see the latest totals, not a
	 * copy.
	 */
	private TransSummary summary = new TransSummary();
	private ProgressBar progressBar;
	/**
	 * Caption saved by the preparing event so hideTransferComponents can restore it; null means
	 * there is nothing to restore.
	 */
	private String lastLabel = null;

	/**
	 * Shakes the icon three times only on the first pending alert. Setting
	 * doNotalertPendingTransfer when the shake ends makes later alerts skip straight to showing
	 * the counter.
	 */
	final Runnable showAlertOnlyWorker = new Runnable() {
		@Override
		public void run() {
			if (!TApplication.getInstance().doNotalertPendingTransfer) {
				icon.setOnShakeListener(new IconView.OnShakeListener() {
					@Override
					public void onShakeStart() {
					}

					@Override
					public void onShakeEnd() {
						viewHandler
								.post(TransferNotficationButton.this.showComponentesForPendingWorker);
						TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_warn;
						TApplication.getInstance().doNotalertPendingTransfer = true;
					}

					@Override
					public void onShakeRepeat() {
					}

					@Override
					public void onFirstRepeatEnd() {
					}
				});
				icon.shake(3);
			} else {
				viewHandler
						.post(TransferNotficationButton.this.showComponentesForPendingWorker);
			}
		}
	};

	final Runnable showComponentesForPendingWorker = new Runnable() {
		@Override
		public void run() {
			TLog.error(TAG, "showComponentesForPendingWorker");
			setNotifierIcon(TApplication.getInstance().lastTransferenceNotification);
			createTransferLabel();
			setStyledTrans(summary.uCounter);
			showTransferLabelComponents();
		}
	};

	/**
	 * Full display for an active transfer; initTimer is last so polling starts only once the
	 * progress bar exists for updateProgress to fill.
	 */
	final Runnable showComponentesWorker = new Runnable() {

		@Override
		public void run() {
			createTransferLabel();
			createProgressBar();
			showTransferLabelComponents();
			showTransferProgressbarComponents();
			initTimer();
		}
	};

	final Runnable updateProgressWorker = new Runnable() {
		@Override
		public void run() {
			updateProgress();
		}
	};

	/**
	 * Hides the status views only if the peer has stopped transferring, so a completed or stopped
	 * event that arrives while other transfers still run leaves the progress visible.
	 */
	final Runnable removeProgressWorker = new Runnable() {

		@Override
		public void run() {
			try {
				Peer peer = Peer.getRunningInstance();
				if (!peer.isTransfering()) {
					stopTimer();
					hideTransferComponents();
					viewHandler.post(notificationHandler);
				}
			} catch (ConnectionException e) {
				e.printStackTrace();
			}
		}
	};

	public TransferNotficationButton(Context context) {
		super(context);
	}

	public void stop() {
		stopTimer();
	}

	/**
	 * Picks a display from a fresh summary: transfers with one active get label, bar and timer;
	 * transfers none of which are active get the shake alert; no transfers clears the status
	 * views.
	 */
	public void alertPendding() {
		TLog.error(TAG, "Alert pending");
		sumarize();
		if (summary.uCounter > 0) {
			if (summary.isPeerTransfering)
				viewHandler.post(showComponentesWorker);
			else
				viewHandler.post(showAlertOnlyWorker);
		} else {
			viewHandler.post(removeProgressWorker);
		}
	}

	void showTransferLabelComponents() {
		icon.setAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_out));
		icon.setVisibility(View.GONE);
		transferLabel.setAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.fade));
		transferLabel.setVisibility(View.VISIBLE);
	}

	void showTransferProgressbarComponents() {
		label.setAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_out));
		label.setVisibility(View.GONE);
		progressBar.setAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.fade));
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Each status view is null-checked because the alert-only path creates the label but never the
	 * progress bar. Progress is reset to 0 so a later transfer starts from empty.
	 */
	void hideTransferComponents() {
		if (transferLabel != null) {
			transferLabel.setAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.fade_out));
			transferLabel.setVisibility(View.GONE);
		}
		if (progressBar != null) {
			progressBar.setAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.fade_out));
			progressBar.setVisibility(View.GONE);
			progressBar.setProgress(0);
		}
		icon.setAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.fade));
		icon.setVisibility(View.VISIBLE);
		label.setAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.fade));
		label.setVisibility(View.VISIBLE);
		// lastLabel is cleared after use so a later hide does not restore a stale caption.
		if (lastLabel != null)
			setText(lastLabel);
		lastLabel = null;
	}

	/**
	 * Created once and reused; the null check keeps repeated show calls from adding duplicate
	 * views.
	 */
	private void createTransferLabel() {
		if (transferLabel == null) {
			transferLabel = new TransferencesLabel(getContext());
			transferLabel.setVisibility(View.GONE);
			RelativeLayout.LayoutParams iconRelativeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			iconRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(transferLabel, iconRelativeParams);
		}
	}

	private void createProgressBar() {
		if (progressBar == null) {
			progressBar = new ProgressBar(getContext(), null,
					android.R.attr.progressBarStyleHorizontal);
			progressBar.setIndeterminate(false);
			progressBar.setMax(100);
			progressBar.setVisibility(View.GONE);
			LinearLayout.LayoutParams labelRelativeParams = this
					.getLabelLayoutParams();
			// Layout sizes are in pixels: a 45 by 10 bar with 1 px side and 2 px vertical margins.
			labelRelativeParams.height = 10;
			labelRelativeParams.width = 45;
			labelRelativeParams.setMargins(1, 2, 1, 2);
			addView(progressBar, labelRelativeParams);
		}
	}

	/**
	 * Totals are zeroed first because every call re-counts all transfers. If the peer throws
	 * ConnectionException, polling stops and the summary keeps whatever was added before the
	 * failure.
	 */
	private void sumarize() {
		summary.uTransfered = 0;
		summary.isPeerTransfering = false;
		summary.uCounter = 0;
		summary.uLength = 0;
		try {
			Peer peer = Peer.getRunningInstance();
			Enumeration<TransferSet> items = peer.getTransferences().elements();
			while (items.hasMoreElements()) {
				TransferSet current = items.nextElement();
				if (current.isTransfering()) {
					summary.isPeerTransfering = true;
				}
				summary.uTransfered += current.getBytesTransfered();
				summary.uCounter++;
				summary.uLength += current.getFileSize();
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
			stopTimer();
		}
	}

	/**
	 * Builds the counter text: for 3 it renders "3U", with the digit at 1.9x size and bold, and
	 * "U" from index 1 at 0.7x.
	 */
	public void setStyledTrans(int upAmount) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb = setBigSpam("" + upAmount, 0, ssb,
				Color.parseColor("#cfdff0"));
		ssb = setSmallSpam("U", 1, ssb,
				Color.parseColor("#cfdff0"));
		transferLabel.setText(ssb);
	}

	private SpannableStringBuilder setBigSpam(String text, int start,
			SpannableStringBuilder ssb, int color) {
		ssb.append(text);
		ssb.setSpan(new RelativeSizeSpan(1.9f), start, ssb.length(), 0);
		ssb.setSpan(new StyleSpan(Typeface.BOLD), start, ssb.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(color), start, ssb.length(), 0);
		return ssb;
	}

	private SpannableStringBuilder setSmallSpam(String text, int start,
			SpannableStringBuilder ssb, int color) {
		ssb.append(text);

		ssb.setSpan(new RelativeSizeSpan(.7f), start, ssb.length(), 0);
		ssb.setSpan(new ForegroundColorSpan(color), start, ssb.length(), 0);
		return ssb;
	}

	private Timer timer;

	/**
	 * A cancelled Timer cannot be rescheduled, so initTimer always builds a new one after this.
	 */
	private void stopTimer() {
		if (timer != null)
			timer.cancel();
		isTimerRunning = false;
	}

	/**
	 * The isTimerRunning guard stops repeated started events from stacking several timers. The
	 * first tick comes after 1000 ms, then one every 1500 ms; the tick runs on the Timer thread
	 * and only posts to updateHandler.
	 */
	private void initTimer() {
		if (!isTimerRunning) {
			int delay = 1000;
			int period = 1500;
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					TLog.error(TAG, "timerThred running...");
					isTimerRunning = true;
					updateHandler.post(updateProgressWorker);
				}
			}, delay, period);
			isTimerRunning = true;
		}
	}

	/**
	 * Percentage uses long arithmetic so large sizes don't overflow: 750 of 2000 bytes gives 75000
	 * / 2000 = 37. A zero total length skips the bar but still refreshes the counter.
	 */
	protected void updateProgress() {
		sumarize();
		if (summary.uCounter > 0 && summary.uLength > 0) {
			int pctUld = (int) ((summary.uTransfered * 100) / summary.uLength);
			progressBar.setProgress(pctUld);
		}
		setStyledTrans(summary.uCounter);
	}

	private class TransSummary {
		public int uCounter;
		public long uLength;
		public long uTransfered;
		private boolean isPeerTransfering;

		@Override
		public String toString() {
			String r = new String("public int uCounter=" + uCounter);
			r = r + new String("public long uLength=" + uLength);
			r = r + new String("public long uTransfered=" + uTransfered);
			return r;
		}
	}
	private boolean isTimerRunning = false;

	@Override
	public void handleFileTransfer(FileTransferEvent event) {
		switch (event.getEventType()) {
		case 8: // preparing
			Runnable prepareWorker = new Runnable() {
				@Override
				public void run() {
					icon.shake();
					lastLabel = label.getText().toString();
					setText("Preparing");
				}
			};
			// The drawable recorded here is what showComponentesForPendingWorker later shows as
			// the icon.
			TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_run;
			viewHandler.post(prepareWorker);
			break;
		case 2: // completed
			TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_done;
			viewHandler.post(removeProgressWorker);

			break;
		case 1: // started
			TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_run;
			// Wifi is locked only when a transfer starts.
			TApplication.getInstance().lockWifi(getContext());
			viewHandler.post(showComponentesWorker);
			break;
		case 3: // stopped
			TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_cancelled;
			viewHandler.post(removeProgressWorker);
			break;
		case 6: // exception
			TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_cancelled;
			DialogInterface.OnClickListener clickNull = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			DialogInterface.OnCancelListener cancelNull = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			};
			// The cast assumes exception events always carry a TransferenceException; any other
			// type would throw ClassCastException here.
			TransferenceException e = (TransferenceException) event
					.getException();
			String tit;
			String msgErr;
			int err = e.getErroType();
			String message;
			// 9: upload size exceeds the permitted size
			if (err == 9) {
				msgErr = new String("Upload size exceeds permited");
				tit = "Too big";
				message = msgErr;
			} else {
				msgErr = new String(e.getMessage() + " Error n. 12" + err);
				tit = "Transfer";
				message = "Could not transfer " + event.getFileName() + ". "
						+ msgErr;
			}
			showErroDialog(tit, message);
			break;
		case 7: // waiting
			viewHandler.post(removeProgressWorker);
			break;
		}
		viewHandler.post(notificationHandler);
	}

	/**
	 * Dialogs need a UI thread, so the dialog is posted instead of shown from the event thread.
	 */
	private void showErroDialog(final String title, final String message) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Dialogs.show(getContext(), title,
						R.drawable.messagebox_critical, message, "Ok", true);
			}
		};
		viewHandler.post(r);
	}
}
