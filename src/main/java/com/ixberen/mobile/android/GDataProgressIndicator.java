/*
 * A button that follows one upload. As a GDataListener it stores the latest event and its type and
 * swaps the notification icon; for done or error it replaces the spinner with a final label
 * through viewHandler. A click opens a new GDataOptionDialog on the screen that matches the stored
 * status and removes the button from the details view, and the progress screen's confirm adds it
 * back.
 */
package com.ixberen.mobile.android;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixberen.client.api.eventx.GDataEvent;
import com.ixberen.client.api.eventx.GDataListener;
import com.ixberen.mobile.android.data.Node;

public class GDataProgressIndicator extends TButton2 implements GDataListener{

	private static final String TAG = "GDataProgressIndicator"; 
	private Node node;
	private GDataEvent event;
	private NavigatorActivity navigatorActivity;
	private ProgressBar progress;
	
	Handler viewHandler = new Handler();
	
	/**
	 * Type of the last event received: 1 done, 2 running, 3 error. It is 0 until the first event,
	 * and a click then shows the dialog without configuring any container.
	 */
	private int status;
	
	public GDataProgressIndicator(Node node, NavigatorActivity navigatorActivity, TButton2.Style style) {
		super(navigatorActivity, style);
		this.navigatorActivity = navigatorActivity;
		this.node = node;
		
		config();
	}

	protected void config() {
		
		progress = new ProgressBar(getContext());
		
		// The spinner takes the icon's place at 25 by 25.
		setViewIcon(progress, 25, 25);
		
		setTextColor(getResources().getColor(R.color.solid_white));
		
		label.setText(TApplication.getRString(R.string.GDataProgressIndicator_1));
		
		setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				GDataOptionDialog gdatad = new GDataOptionDialog(navigatorActivity);
				gdatad.setIndicator(GDataProgressIndicator.this);
				
				switch(status) {
				case 3: // upload error
					gdatad.configResultContainer(event);
					break;
				case 1: // upload done
					gdatad.configOpenContainer(node.name, event.getGDataResult().gdataID);
					break;
				case 2: // upload running
					gdatad.configProgressContainer();
					break;
				};
				
				gdatad.show();				
				navigatorActivity.getDetails().removeView(GDataProgressIndicator.this);
			}
		});
		
		
	}
	
	/**
	 * The new view reuses the old icon's layout params object, overriding its width and height and
	 * aligning it to the top of the parent.
	 */
	public void setViewIcon(View viewIco, int width, int height) {
		removeView(icon);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();

		lp.width = width;
		lp.height = height;
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		viewIco.setLayoutParams(lp);

		addView(viewIco);
	}

	/**
	 * Posted through viewHandler so that removing the spinner and setting the text run on the
	 * handler's thread, whatever thread delivered the event.
	 */
	private void setFinished(final String message){

		Runnable r = new Runnable(){

			public void run() {
				removeView(progress);
				label.setText(message);

			}

		};

		viewHandler.post(r);

	}



	public void handleGDataEvent(GDataEvent event) {

		this.event = event; 
		
		status = event.getEventType();
		
		switch (event.getEventType()) {
		case 1: // upload done
			addNotification(R.drawable.notification_done);

			setFinished(TApplication.getRString(R.string.GDataProgressIndicator_3));

			break;

		case 2: // upload running
			addNotification(R.drawable.notification_run);
			break;

		case 3: // upload error
			addNotification(R.drawable.notification_cancelled);

			setFinished(TApplication.getRString(R.string.GDataProgressIndicator_2));

			break;
		}
	}

}
