/*
 * Login screen that reconnects automatically or takes username/password or Facebook credentials,
 * then hands off to the next screen. onResume restores the Facebook session, registers the auth
 * listener and calls handleConnection, which fills in the last saved credentials and chooses to
 * finish at once, reconnect, or show the form. attemptConnection runs ConnectionManager.connect on
 * a worker thread, stores its status in connectStatus and posts connectionResult, so
 * doConnectionFinish acts on that code on the UI thread. Facebook login fetches the "me" profile
 * and joins the same attemptConnection path. TApplication's reconnect flag and loginData carry
 * state between these steps.
 */
package com.ixberen.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.LoginButton;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerFactory;
import com.ixberen.mobile.android.data.LoginData;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.signup.SignUpActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private static final String TAG = "LoginActivity";

	private Button okButton;
	private EditText passwordInput;
	private EditText usernameInput;
	private Button openSdcardButton;
	private Button newAccountButton;

	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Set by the worker thread while ConnectionManager.connect runs; attemptConnection does
	 * nothing while it is true.
	 */
	private boolean isAtemptignConn = false;
	
	/**
	 * Child 0 holds the login form and child 1 the connecting view, as used by showLoginForm and
	 * showConnecting.
	 */
	protected ViewSwitcher mSwitcher;

	private Facebook mFacebook;

	private TextView connectiongLabel;

	private LoginButton mLoginButton;

	/**
	 * Written by the worker thread in attemptConnection, or set to 1 directly by handleConnection,
	 * and read by doConnectionFinish to pick the outcome.
	 */
	private int connectStatus;
	
	/**
	 * Created when the activity is constructed on the main thread, so everything posted here runs
	 * on the UI thread.
	 */
	final Handler viewHandler = new Handler();
	
	final static int MAX_CONN_ATTEMPTS = 3;
	
	/**
	 * Counts consecutive status-3 results; every other outcome resets it, and so does giving up
	 * after MAX_CONN_ATTEMPTS.
	 */
	int onErrorAttempts = 0;

	/**
	 * Callback when the connection process finishes on another thread.
	 */
	final Runnable connectionResult = new Runnable() {
		public void run() {
			doConnectionFinish();
		}
	};

	/**
	 * A retry after a connection error. onPause drops a pending one; onResume connects again.
	 */
	final Runnable retryConnection = new Runnable() {
		public void run() {
			handleConnection();
		}
	};

	private View.OnClickListener newAccontButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the fixed download page with ACTION_VIEW, so any installed app that handles
			// the link can show it.
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.appvendor.example/download.jsp"));
			startActivity(myIntent);
		}
	};

	private View.OnClickListener lginButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Blank or whitespace-only fields show an error dialog instead. Input that passes this
			// check is sent untrimmed.
			if (usernameInput.getText().toString().trim().equals("")
					|| passwordInput.getText().toString().trim().equals("")) {
				Dialogs.show(LoginActivity.this, TApplication.getRString(R.string.LoginActivity_3),
						R.drawable.messagebox_critical, TApplication.getRString(R.string.LoginActivity_4), TApplication
								.getRString(R.string.generic_label_OK), true);
			} else {
				LoginData loginData = new LoginData();
				loginData.username = usernameInput.getText().toString();
				loginData.password = passwordInput.getText().toString();
				attemptConnection(loginData);
			}
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		Peer.removeListeners();

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Keeps the soft keyboard hidden when the screen opens, even though the form has text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.login_layout);

		mSwitcher = (ViewSwitcher) findViewById(R.id.loginView);
		okButton = (Button) findViewById(R.id.loginOkButton);
		newAccountButton = (Button) findViewById(R.id.newAccountButton);

		newAccountButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tbutton_style));
		newAccountButton.setTextColor(Color.WHITE);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int height = display.getHeight();
		
		TLog.error(TAG, "HEIGHT -> "+height);
		
		// On displays at most 320 pixels tall, the logo is set to GONE rather than hidden, so its
		// space goes to the form.
		if (height <= 320) {
			((ImageView) findViewById(R.id.logo_icon)).setVisibility(View.GONE);
		}

		mLoginButton = (LoginButton) findViewById(R.id.facebookLogin);

		TextView facebookSignupLink = (TextView) findViewById(R.id.facebookSignupLink);
		// Both the link and its container forward to the Facebook login button, so a tap on either
		// starts the same authorization flow.
		facebookSignupLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLoginButton.onClick();
			}
		});
		
		View facebookContainer = findViewById(R.id.facebookLoginContainer);
		facebookContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLoginButton.onClick();
			}
		});
		
		TextView sigupLink = (TextView) findViewById(R.id.signupLink);
		sigupLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getApplicationContext(), SignUpActivity.class);
				startActivity(i);
			}
		});

		openSdcardButton = (Button) findViewById(R.id.openSdcardButton);
		openSdcardButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tbutton_style));
		openSdcardButton.setTextColor(Color.WHITE);

		openSdcardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Offline mode skips login. CLEAR_TOP and finish keep this screen off the back
				// stack.
				TApplication.getInstance().isOfflineMode = true;
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction("com.ixberen.mobile.android.HOME_SCREEN");
				startActivity(intent);
				finish();
			}
		});

		connectiongLabel = (TextView) findViewById(R.id.connectingLabel);
		View progressContainer = findViewById(R.id.progressContainer);
		Animation progreCtnerAnim = AnimationUtils.loadAnimation(this, R.anim.scale_login_form);
		progressContainer.setAnimation(progreCtnerAnim);

		usernameInput = (EditText) findViewById(R.id.usernameInput);
		passwordInput = (EditText) findViewById(R.id.passwordInput);

		okButton.setOnClickListener(lginButtonListener);
		newAccountButton.setOnClickListener(newAccontButtonListener);

		// Created once here. onResume restores the stored session into it and onActivityResult
		// passes authorization results to it, so both depend on onCreate having run first.
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the Facebook SDK finish an authorization that it started in another activity. On
		// success the SampleAuthListener registered in onResume is notified.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
		TLog.error(TAG, "OnActivityResult! "+resultCode+", "+data);
	}

	@Override
	protected void onResume() {

		TLog.error(TAG, Build.MODEL);
		
		TLog.error(TAG, "Reconnect status " + TApplication.getInstance().reconnect);

		super.onResume();

		// Restore session if one exists
		SessionStore.restore(mFacebook, this);
		// Clearing listeners first means repeated onResume calls leave only one listener.
		// Otherwise each extra listener would start its own profile request and connection
		// attempt.
		SessionEvents.removeAllAuthListener();
		SessionEvents.addAuthListener(new SampleAuthListener());

		mLoginButton.init(this, mFacebook);

		// Runs on every resume, so returning to this screen rechecks the connection and may
		// reconnect automatically.
		handleConnection();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		viewHandler.removeCallbacks(retryConnection);
	}

	private void _post() {
		
	}

	/**
	 * Order of checks: an already connected peer finishes at once; otherwise, when the reconnect
	 * flag is set, a connection is started from saved or social credentials; in every other case
	 * the form is shown.
	 */
	public void handleConnection() {
		TLog.error(TAG, "LoginActivity() : handleConnection() mFacebook.isSessionValid() " + mFacebook.isSessionValid()
				);
		TApplication.getInstance().unlockWifi(true);

		TLog.error(TAG, "LoginActivity() 2: handleConnection()");

		String lastUser = getLastUser();
		String lastPass = "";
		// The saved password is read only when a username is saved, so with no saved user both
		// fields are cleared.
		if (!lastUser.equals("")) {
			lastPass = getLastPass();
		}
		usernameInput.setText(lastUser);
		passwordInput.setText(lastPass);

		// Skips connecting and runs the success branch directly, as if a connection had just
		// returned status 1.
		if (Peer.isConnected()) {
			TLog.error(TAG, "Resuming LoginActivity with peer already connected. Calling doConnectionFinish() manually");
			connectStatus = 1;
			doConnectionFinish();

		}  else if (TApplication.getInstance().reconnect) {

			String wakeupCallUser = getIntent().getStringExtra("wakeup-call-username");
			
			// A wakeup-call extra naming a user other than the last saved one returns early: no
			// connection starts and the switcher stays on whatever child it shows.
			if(wakeupCallUser!=null && (!lastUser.equals(wakeupCallUser))){
				//Received a wakeup call but lastusser doesn't match = > Avoid reconnect.
				TLog.error(TAG, "Last user is different from wakeup user!. Aborting");
				return;
			}

			final Runnable loginServiceRunnable = new Runnable() {
				@Override
				public void run() {
					attemptConnection(TApplication.getInstance().loginData);
				}
			};

			// A wakeup call, or a non-social reconnect, rebuilds loginData from the saved pair. A
			// social login reconnects only while the Facebook session is still valid and shows the
			// form otherwise. Posting to the handler starts the attempt after onResume returns.
			if (wakeupCallUser != null) {
				TLog.error(TAG, "LoginActivity() -1: handleConnection()");
				TApplication.getInstance().loginData = new LoginData(lastUser, lastPass);
				viewHandler.post(loginServiceRunnable);
			} else {
				if(TApplication.getInstance().loginData!=null && TApplication.getInstance().loginData.socialUserID!=null) {
					TLog.error(TAG, "LoginActivity() 3: handleConnection()");
					
					if (mFacebook.isSessionValid()) {
						viewHandler.post(loginServiceRunnable);
					}else {
						showLoginForm();
					}
				}else {
					TLog.error(TAG, "LoginActivity() 4 : handleConnection()");
					TApplication.getInstance().loginData = new LoginData(lastUser, lastPass);
					viewHandler.post(loginServiceRunnable);
				}
				
			}
		} else {
			showLoginForm();
		}

	}

	/**
	 * Called when the connection finishes with success, when the peer is
	 * already connected or connection failed.
	 */
	private void doConnectionFinish() {
		TLog.info(TAG, "CONNECTION FINISH CALLED!");

		// Only codes 1 to 6 are handled. Any other code matches no case, so the connecting view
		// stays on screen.
		switch (connectStatus) {
		case 1:
			Intent intent = new Intent();

			// reconnect is set just before the test, so the test depends only on
			// currentActivityClass. When it is set, that activity is brought back with CLEAR_TOP;
			// otherwise the home screen action is started.
			TApplication.getInstance().reconnect = true;
			if (TApplication.getInstance().reconnect && TApplication.getInstance().currentActivityClass != null) { // maybe
																													// it
																													// is
																													// a
																													// reconnect
																													// procedure.
				Class clazz = TApplication.getInstance().currentActivityClass;
				intent.setClass(this, clazz);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent.setAction("com.ixberen.mobile.android.HOME_SCREEN");
			}

			startActivity(intent);

			finish();
			onErrorAttempts = 0;

			break;
		case 2: {
			showLoginForm();
			Dialogs.show(this, TApplication.getRString(R.string.LoginActivity_17), R.drawable.messagebox_critical, TApplication
					.getRString(R.string.LoginActivity_18), TApplication.getRString(R.string.generic_label_OK), true);
			onErrorAttempts = 0;
			break;
		}
		case 3: {
			TLog.error(TAG, "doConnectionFinish(): Calling ConnectionManager.CONNECTION_ERROR on loginActivity");
			
			// With MAX_CONN_ATTEMPTS at 3 and reconnect set, the first and second errors show the
			// form and retry after 2 seconds. The third shows the error dialog and resets the
			// counter. Without reconnect, the first error already shows the dialog.
			onErrorAttempts++;
			
			showLoginForm();
			
			if(onErrorAttempts < MAX_CONN_ATTEMPTS && TApplication.getInstance().reconnect) {
				viewHandler.postDelayed(retryConnection, 2000);
			}else {
				Dialogs.show(this, TApplication.getRString(R.string.LoginActivity_14), R.drawable.messagebox_critical, TApplication
						.getRString(R.string.PeerNameActivity_1), TApplication.getRString(R.string.generic_label_OK), true);
				onErrorAttempts = 0;
				
				TLog.error(TAG, "RECONNECT FALSE 5");
				// Clearing the flag makes the next handleConnection show the form instead of
				// reconnecting.
				TApplication.getInstance().reconnect = false;
			}
			
			break;
		}
		case 4: {
			Intent intent1 = new Intent();
			// This outcome leaves login for PeerNameActivity and finishes this screen.
			intent1.setClass(this, PeerNameActivity.class);
			startActivity(intent1);

			finish();
			onErrorAttempts = 0;
			break;
		}
		case 5: {
			showLoginForm();
			showDownloadAppDialog(this);
			onErrorAttempts = 0;
			break;
		}
		case 6: {
			showLoginForm();
			Dialogs.show(this, TApplication.getRString(R.string.LoginActivity_14), R.drawable.messagebox_critical, TApplication
					.getRString(R.string.LoginActivity_15), TApplication.getRString(R.string.generic_label_OK), true);
			onErrorAttempts = 0;
			break;
		}
		}
	}

	/**
	 * Static, and takes a Context, so any screen can show it. Confirming opens the
	 * LoginActivity_20 link; both confirming and cancelling then clear reconnect and start a new
	 * LoginActivity, which therefore shows the form rather than reconnecting.
	 */
	protected static void showDownloadAppDialog(final Context context) {
		DialogInterface.OnClickListener downloadListenr = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Intent dldUrlIntent = new Intent(Intent.ACTION_VIEW);
				dldUrlIntent.setData(Uri.parse(TApplication.getRString(R.string.LoginActivity_20)));
				context.startActivity(dldUrlIntent);
				Intent intent = new Intent();
				TLog.error(TAG, "RECONNECT FALSE 6");
				TApplication.getInstance().reconnect = false;
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}
		};

		DialogInterface.OnCancelListener emptylListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				Intent intent = new Intent();
				TApplication.getInstance().reconnect = false;
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}
		};

		Dialogs.show(context, TApplication.getRString(R.string.LoginActivity_21), R.drawable.messagebox_info,
				TApplication.getRString(R.string.LoginActivity_22), TApplication.getRString(R.string.LoginActivity_23),
				downloadListenr, true, emptylListener);
	}

	void showConnecting() {
		mSwitcher.setDisplayedChild(1);
	}

	void showLoginForm() {
		mSwitcher.setDisplayedChild(0);
	}

	/**
	 * Saves the credentials before connecting, so they are kept even if the attempt fails. The
	 * label shows the reconnecting text when the reconnect flag is set. The connecting view is
	 * shown before the worker starts.
	 */
	void attemptConnection(final LoginData loginData) {
		TLog.error(TAG, "attemptConnection: ");
		if (!isAtemptignConn) {
			// saveLastUserPass ignores a null or empty username, so such a login leaves the stored
			// pair untouched.
			saveLastUserPass(loginData.username, loginData.password);

			TLog.error(TAG, "attemptConnection: reconnect=" + TApplication.getInstance().reconnect);
			String conText = getResources().getString(
					(TApplication.getInstance().reconnect) ? R.string.doReconnecting : R.string.doConnecting);

			SpannableStringBuilder ssb = new SpannableStringBuilder();

			ssb.append(conText);

			connectiongLabel.setText(ssb);

			showConnecting();

			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					isAtemptignConn = true;
					ConnectionManager cm = new ConnectionManager();
					// The blocking connect runs off the UI thread. Its result travels through
					// connectStatus, and connectionResult applies it on the UI thread.
					connectStatus = cm.connect(LoginActivity.this, loginData);

					viewHandler.post(connectionResult);

					isAtemptignConn = false;
				}
			});
			t.start();
		}
	}

	public String getLastUser() {
		// Both getters read the same private preferences file as saveLastUserPass. An empty string
		// means nothing is saved.
		return getSharedPreferences("com.ixberen.mobile.android", Context.MODE_PRIVATE).getString("last_user", "");
	}

	public String getLastPass() {
		return getSharedPreferences("com.ixberen.mobile.android", Context.MODE_PRIVATE).getString("last_pass", "");
	}

	public void saveLastUserPass(String username, String pass) {
		if (username == null || username.equals("")) {
			return;
		}

		// commit writes synchronously on the calling thread; its boolean result is not checked.
		SharedPreferences prefs = getSharedPreferences("com.ixberen.mobile.android", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("last_user", username);
		editor.putString("last_pass", pass);
		editor.commit();
	}

	/**
	 * Turns the "me" profile into social LoginData. attemptConnection updates views, so it is
	 * posted through runOnUiThread.
	 */
	public class FBUserDataRequestListener extends BaseRequestListener {
		public void onComplete(String response) {
			try {
				Log.d("Facebook-Example", "Response: " + response.toString());

				JSONObject json = Util.parseJson(response);
				
				final String socialUserID = json.getString("id");
				final String socialAccessToken = mFacebook.getAccessToken();
				final String socialProvider = "facebook";
				String username = PeerFactory.getLoginForSocialUserID(socialUserID);
				
				// getString throws when id, email or name is missing. The catch below only logs,
				// so no connection starts and the view does not change.
				String facebookEmail = json.getString("email");
				String facebookName = json.getString("name");
				
				final LoginData loginData = new LoginData(username, socialUserID, socialProvider, socialAccessToken, facebookName, facebookEmail);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						attemptConnection(loginData);
					}
				});
				
				
			} catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
			} catch (FacebookError e) {
				Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
			}
		}

	}

	public class SampleAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			TLog.error(TAG, "Logged successfully!!!");

			// Fetches the profile asynchronously. FBUserDataRequestListener then starts the
			// connection.
			mAsyncRunner.request("me", new FBUserDataRequestListener());

		}

		public void onAuthFail(String error) {

		}
	}

	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {

		}

		public void onLogoutFinish() {

		}
	}
}
