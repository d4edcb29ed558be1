/*
 * Drives the creation of an online document version of a node through one dialog that switches
 * between five containers: create question, credentials form, progress, result (error or captcha)
 * and open. The flow starts in configCreateContainer and moves to configOptionsContainer on
 * confirm. From there startCreationService registers this dialog and a new GDataProgressIndicator
 * as Peer listeners and asks GDocsCreator to create the version. Incoming GDataEvents are filtered
 * by transaction ID and turned into open or result screens, with view changes posted through
 * viewHandler. The node, indicator and transaction ID are shared across these steps.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.eventx.GDataEvent;
import com.ixberen.client.api.eventx.GDataListener;
import com.ixberen.client.api.gdata.GDataException;
import com.ixberen.client.api.gdata.GDocsCreator;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.gdata.GDataViewer;
import com.ixberen.mobile.android.log.TLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GDataOptionDialog extends Dialog implements GDataListener{
	
	/**
	 * Fixed height given to the top container while the progress screen shows; the credentials
	 * form sets it back to WRAP_CONTENT.
	 */
	private static final int DEFAULT_HEIGHT = 180;
	private static final String TAG = "GDataOptionDialog";

	private LinearLayout topContainer;
	private LinearLayout resultContainer;
	private LinearLayout progressContainer;
	private LinearLayout optionsContainer;
	private LinearLayout openContainer;
	private LinearLayout createContainer;

	private Button cancelButton;
	private Button confirmButton;
	
	private ImageView captchaImage;
	
	private Node node;
	
	GDataProgressIndicator indicator;
	
	/**
	 * Set by the first accepted start event (type 2); while it is null, events from any
	 * transaction are accepted.
	 */
	private String transactionID;

	private NavigatorActivity navigatorActivity;
	
	/**
	 * Created at construction, so posted runnables run on the looper of the thread that built the
	 * dialog.
	 */
	Handler viewHandler = new Handler();
	
	public GDataOptionDialog(NavigatorActivity navigatorActivity) {
		super(navigatorActivity);
		this.navigatorActivity = navigatorActivity;
		
		// The layout must be inflated here, before any config method runs, because all of them
		// look up their views by id in it.
		init();
	}
	
	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}


	private void init() {
		setContentView(R.layout.gdata_options_layout);
		resultContainer = (LinearLayout) findViewById(R.id.resultContainer);
		progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
		optionsContainer = (LinearLayout) findViewById(R.id.optionsContainer);
		createContainer = (LinearLayout) findViewById(R.id.createContainer);
		openContainer = (LinearLayout) findViewById(R.id.openContainer);
		topContainer = (LinearLayout) findViewById(R.id.topContainer);
		
		getWindow().setBackgroundDrawable(Styles.getDefaultDialogBack(getContext()));
				
		getWindow().setTitle(TApplication.getRString(R.string.GDataOptionDialog_1));
	} 

	/**
	 * Posts the work instead of configuring directly, so the view change runs on viewHandler's
	 * thread whatever thread delivered the event.
	 */
	public void showOpenWindow(final String filename, final String gdataID) {

		Runnable action = new Runnable(){
			public void run() {
				configOpenContainer(filename,gdataID);
			}		
		};

		viewHandler.post(action);

	}
	
	public void showResultWindow(final GDataEvent event) {

		Runnable action = new Runnable(){
			public void run() {
				configResultContainer(event);
			}		
		};

		viewHandler.post(action);
	}
	
	
	public void showProgressWindow() {

		Runnable action = new Runnable(){
			public void run() {
				configProgressContainer();
			}		
		};

		viewHandler.post(action);
	}
	
	

	/**
	 * Every config method calls this first and then makes one container visible, so only that
	 * screen is shown.
	 */
	private void hideAll() {
		resultContainer.setVisibility(View.GONE);
		createContainer.setVisibility(View.GONE);
		progressContainer.setVisibility(View.GONE);
		optionsContainer.setVisibility(View.GONE);
		openContainer.setVisibility(View.GONE);
	}

	private SpannableStringBuilder getDefaultTextFormating() {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		
		ssb.setSpan(new RelativeSizeSpan(0.95f), 0, ssb.length(), 0);
		ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, ssb.length(), 0);
		
		return ssb;
	}

	/**
	 * The work runs as a runnable on viewHandler, and a new indicator is built on each call,
	 * including captcha retries. Both listeners are registered before createGDataVersion is
	 * called, so they are in place for the events it produces.
	 */
	private void startCreationService(final GDocsCreator.AuthInfo authInfo) {
		
		Runnable action = new Runnable(){
			public void run() {
				GDocsCreator creator = new GDocsCreator(authInfo);
				IFile file = (IFile) node.node;

				try {
					Peer.getRunningInstance();

					indicator = createProgressIndicator();

					Peer.addListener(GDataOptionDialog.this);
					Peer.addListener(indicator);

					creator.createGDataVersion(file);
					
					// The dialog switches to the progress screen only if createGDataVersion
					// returns normally. On GDataException or ConnectionException the error is only
					// logged and the current screen stays.
					showProgressWindow();
					
				} catch (GDataException e) {
					TLog.error(TAG, TLog.getStackTraceString(e));
				} catch (ConnectionException e) {
					TLog.error(TAG, TLog.getStackTraceString(e));
				}
				
			}		
		};

		viewHandler.post(action);
	}

	/**
	 * Entry point of the flow. It remembers the node used later by creation, the indicator and the
	 * open label, and builds the question text by replacing the <1?> placeholder with the node
	 * name.
	 */
	void configCreateContainer(Node node) {
		this.node = node;
		
		confirmButton = (Button)findViewById(R.id.createConfirmButton);
		cancelButton = (Button)findViewById(R.id.createCancelButton);

		hideAll();

		//change the label
		TextView label = (TextView)findViewById(R.id.questionLabel);
		String labelTxt = TApplication.getRString(R.string.GDataOptionDialog_3);

		labelTxt = labelTxt.replace("<1?>", node.name);
		label.setText(labelTxt);
		
		createContainer.setVisibility(View.VISIBLE);
		
		confirmButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				TLog.error("GData", "click");
				GDataViewer.getLastAuthInfo(getContext());
				
				// Confirm moves on to the credentials form with execute set, so that form's
				// confirm starts the upload.
				configOptionsContainer(true);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dismiss();
			}
		}); 
	}

	/**
	 * confirmButton and cancelButton are pointed at this container's buttons; the fields always
	 * hold the buttons of the screen configured last.
	 */
	void configOptionsContainer(final boolean execute) {
		hideAll();
		
		confirmButton = (Button) findViewById(R.id.optionsConfirmButton);
		cancelButton = (Button) findViewById(R.id.optionsCancelButton);

		FrameLayout.LayoutParams lap = (FrameLayout.LayoutParams) topContainer.getLayoutParams();
		lap.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		topContainer.setLayoutParams(lap);

		final EditText username = (EditText)findViewById(R.id.username_input);
		final EditText password = (EditText)findViewById(R.id.password_input);
		final EditText server = (EditText)findViewById(R.id.server_input);

		// The fields are filled from the saved credentials; if none are saved, only the server
		// field gets the default from resources.
		GDocsCreator.AuthInfo aiLastAuth = GDataViewer.getLastAuthInfo(getContext());
		
		if (aiLastAuth != null) {
			username.setText(aiLastAuth.username);
			password.setText(aiLastAuth.password);
			server.setText(aiLastAuth.serverURL);
		} else {
			server.setText(TApplication.getRString(R.string.GDataOptionDialog_7));
		}

		optionsContainer.setVisibility(View.VISIBLE);

		confirmButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				GDocsCreator.AuthInfo authInfo = new GDocsCreator.AuthInfo(username.getText().toString(), password.getText().toString(), server.getText().toString());

				// The credentials are saved before the start, so a captcha retry in
				// configResultContainer can read them back with getLastAuthInfo.
				GDataViewer.saveLastAuthInfo(authInfo, getContext());
				
				if (execute) startCreationService(authInfo);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dismiss(); 
			}
		});
	}

	/**
	 * Shown for an error event. If the result carries a captcha token, the screen asks for the
	 * answer and confirm retries the creation; otherwise it shows the error message and confirm
	 * ends the flow.
	 */
	void configResultContainer(final GDataEvent event){
		hideAll();
		confirmButton = (Button) findViewById(R.id.resultConfirmButton);

		TextView resultLabel = (TextView)findViewById(R.id.resultLabel);
		resultLabel.setMaxLines(3);
		captchaImage = (ImageView) findViewById(R.id.captcha_image);
		
		final EditText captchaInput = (EditText) findViewById(R.id.captcha_input);

		// Any captcha token other than the empty string selects the captcha branch.
		if (!event.getGDataResult().captchaToken.equals("")){

			//captcha needed
			captchaInput.setVisibility(View.VISIBLE);
			captchaImage.setVisibility(View.VISIBLE);
			
			loadCaptchaImage(event.getGDataResult().captchaURL);
			
			confirmButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					captchaInput.setVisibility(View.GONE);
					captchaImage.setVisibility(View.GONE);
					
					// The retry reuses the saved credentials, adds the typed answer and the
					// event's token, and goes through startCreationService again.
					GDocsCreator.AuthInfo lai = GDataViewer.getLastAuthInfo(getContext());
					lai.captchaAnswer = captchaInput.getText().toString();
					lai.captchaToken = event.getGDataResult().captchaToken;
					
					startCreationService(lai);
				}
			});

			resultLabel.setText(TApplication.getRString(R.string.GDataOptionDialog_9));

		} else {
			//upload error
			TLog.error(TAG, event.getGDataResult().errorMessage);

			resultLabel.setText(TApplication.getRString(R.string.GDataOptionDialog_10) + event.getGDataResult().errorMessage);

			confirmButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Removes the activity's managed dialogs with ids 18 and 17 before closing
					// this one.
					navigatorActivity.removeDialog(18);
					navigatorActivity.removeDialog(17);
					dismiss();
				}
			});

		}

		resultContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * The network fetch runs on a new thread, and only the decoded bitmap is posted back to
	 * viewHandler. On a malformed URL or an I/O failure the stack trace is printed and the image
	 * stays unset.
	 */
	private void loadCaptchaImage(final String captchaURL) {
		new Thread(new Runnable() {
			public void run() {
    	URL u = null;
    	
		try {
			u = new URL(captchaURL);
	    	URLConnection urlConn = u.openConnection();
	    	final Bitmap captchaBitmap = BitmapFactory.decodeStream(new BufferedInputStream(urlConn.getInputStream()));
	    	viewHandler.post(new Runnable() {
	    		public void run() {
	    			captchaImage.setImageBitmap(captchaBitmap);
	    		}
	    	});
	    	
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			}
		}).start();
    	 
    	
	}

	/**
	 * The label gets the filename in place of <1?>. Confirm opens the document by its gdataID
	 * through GDataViewer and then closes the dialog.
	 */
	void configOpenContainer(final String filename, final String gdataID){
		hideAll();
		confirmButton = (Button) findViewById(R.id.openConfirmButton);
		cancelButton = (Button) findViewById(R.id.openCancelButton);

		TextView openLabel = (TextView)findViewById(R.id.openLabel);
		String labelTxt = TApplication.getRString(R.string.GDataOptionDialog_13).replace("<1?>", filename);
		
		openLabel.setText(labelTxt);
		
		openContainer.setVisibility(View.VISIBLE);

		confirmButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				GDataViewer.view(gdataID, getContext());
				
				dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dismiss(); 
			}
		});
	}	
	


	/**
	 * Confirm hands the shared indicator to the activity's details view and closes the dialog, so
	 * the indicator goes on showing the upload there.
	 */
	void configProgressContainer() {
		confirmButton = (Button)findViewById(R.id.progressConfirmButton);

		hideAll();

		FrameLayout.LayoutParams lap = (FrameLayout.LayoutParams) topContainer.getLayoutParams();
		lap.height = DEFAULT_HEIGHT;
		topContainer.setLayoutParams(lap);

		progressContainer.setVisibility(View.VISIBLE);

		confirmButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				navigatorActivity.getDetails().addProgressIndicator(indicator);
				dismiss();

			}
		});

	}

	/**
	 * All four background states use the same shape, so the indicator looks the same whether
	 * pressed, focused or idle. It is built with the current node so that a click can later label
	 * the open screen.
	 */
	private GDataProgressIndicator createProgressIndicator() {
		TButton2.Style progressStyle = new TButton2.Style();
		progressStyle.bgFocus = Shapes.getDetailsProgressIndicatorBack(getContext().getResources());
		progressStyle.bgOff = Shapes.getDetailsProgressIndicatorBack(getContext().getResources());
		progressStyle.bgOn = Shapes.getDetailsProgressIndicatorBack(getContext().getResources());
		progressStyle.bgOnFocus = Shapes.getDetailsProgressIndicatorBack(getContext().getResources());
		progressStyle.position = TButton2.Style.POSITION_HORIZONTAL;
		
		GDataProgressIndicator progressIndicator = new GDataProgressIndicator(node, navigatorActivity, progressStyle);

		return progressIndicator;
	}

	
	/**
	 * Once a transaction ID is remembered, events with a different ID are ignored. Type 2 records
	 * the ID, while types 1 and 3 only post screen changes.
	 */
	public void handleGDataEvent(GDataEvent event) {

		if (transactionID == null || event.getGDataResult().transactionID.equals(transactionID)) {
			if (event.getEventType() == 2){
				// upload started: remember its transaction
				transactionID = event.getGDataResult().transactionID;

			} else if (event.getEventType() == 1) {
				// upload done
				showOpenWindow(node.name, event.getGDataResult().gdataID);

			} else if (event.getEventType() == 3) {
				// upload error
				TLog.error(TAG, "GDATA Event ERROR " + event.toString() + "," + event.getGDataResult().captchaToken);

				showResultWindow(event);
				
			}
		}

	}

	public GDataProgressIndicator getIndicator() {
		return indicator;
	}

	/**
	 * Used by GDataProgressIndicator when it reopens a dialog, so the progress screen's confirm
	 * can hand that same indicator back to the details view.
	 */
	public void setIndicator(GDataProgressIndicator indicator) {
		this.indicator = indicator;
	}

	
}
