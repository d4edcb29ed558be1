/*
 * Asks the user for a device name, saves it, registers a new peer on a background thread, then
 * connects and turns the resulting status code into navigation or an error dialog. Confirming a
 * non-empty name saves it under "device_name", swaps the form for the loading view and starts a
 * thread that calls PeerSetup.setupNew. Every outcome is posted to loginHandler: success schedules
 * the connect call on another thread through CONST.runOnThread, whose status is posted back, while
 * failures are mapped to codes by ConnectionManager or to 3. The reconnect flag on TApplication is
 * cleared in onStart and on dialog cancel, and set only by status 1.
 */
package com.ixberen.mobile.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixberen.client.Review;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.PeerException;
import com.ixberen.mobile.android.data.LoginData;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.signup.SignUpActivity;
import com.ixberen.mobile.android.values.CONST;

@SuppressWarnings("deprecation")
public class PeerNameActivity extends Activity {
	private static final String TAG = "PeerNameActivity";
	/**
	 * The form is hidden and the loading container shown once a name has been accepted.
	 */
	private LinearLayout loadingContainer, formContainer;
	/**
	 * Written by the confirm handler on the UI thread before the worker thread starts; the worker
	 * only reads it.
	 */
	private String peerName;
	/**
	 * Bound to the thread that builds the activity, the main thread, so posted runnables may start
	 * activities and show dialogs.
	 */
	final Handler loginHandler = new Handler();
    final Runnable connectionAction = new Runnable() {
        public void run() {
          
          
        }
      };
      
      /**
       * Executes action related to connection status code.
       * @param connectStatus status code returned by the connection manager
       */
      @Review(info="testar Social_invalid_user")
      private void executeScreenAction(int connectStatus) {
        // Only the cases that break out of the switch fill these; statuses 1, 4 and 7 return
        // before the shared dialog.
        String message = null;
        String title = null;

        // Clears reconnect and goes back to LoginActivity; it serves as the shared dialog's cancel
        // listener and backs both the negative button and cancel of status 7.
        final DialogInterface.OnCancelListener ocl = new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            Intent intent = new Intent();
            TLog.error(TAG,"RECONNECT FALSE 10");
        	TApplication.getInstance().reconnect=false;
            intent.setClass(PeerNameActivity.this, LoginActivity.class);
            startActivity(intent);
          }
        };

        // The OK button also returns to LoginActivity but leaves the reconnect flag unchanged.
        final DialogInterface.OnClickListener oclicl = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            intent.setClass(PeerNameActivity.this, LoginActivity.class);
            startActivity(intent);
          }
        };

        // Example: status 2 picks strings PeerNameActivity_7 and _8, breaks out, and reaches the
        // critical dialog at the end, whose OK opens LoginActivity.
        switch (connectStatus) {
        case 1: {
          // The only branch that sets reconnect to true; CLEAR_TOP brings an existing HomeActivity
          // forward and drops the activities above it.
          TApplication.getInstance().reconnect=true;
          Intent intent = new Intent();
          intent.setClass(this, HomeActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          return;
        }
        case 2: {
          message = TApplication.getRString(R.string.PeerNameActivity_7);
          title = TApplication.getRString(R.string.PeerNameActivity_8);
          break;
        }

        case 4: {
          Intent intent = new Intent();
          // Starts a fresh instance of this screen, so the name form is shown again.
          intent.setClass(this, PeerNameActivity.class);
          startActivity(intent);

          return;
        }

        case 3: {
          message = TApplication.getRString(R.string.PeerNameActivity_1);
          title = TApplication.getRString(R.string.PeerNameActivity_2);
          break;
        }
        case 6: {
          message = TApplication.getRString(R.string.PeerNameActivity_3);
          title = TApplication.getRString(R.string.PeerNameActivity_4);
          break;
        }
        case 5: {
          message = TApplication.getRString(R.string.PeerNameActivity_5);
          title = TApplication.getRString(R.string.PeerNameActivity_6);
          break;
        }
        case 7: {
    	
            message="Your Facebook account is not yet connect to a Cloudbox account. If you already are on Cloudbox, go to http://cloudbox.example in order associate Facebook to your existing account. If you want to create a new account, click bellow";
            // Status 7 shows its own two-button dialog instead of the shared one, so it returns
            // early.
            title = TApplication.getRString(R.string.PeerNameActivity_8);
        	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int arg1) {
        			Intent i=new Intent(PeerNameActivity.this,SignUpActivity.class);
        	        LoginData loginData=TApplication.getInstance().loginData;
        			// loginData may be null here, in which case SignUpActivity starts without the
        			// socialUserID extra.
        			if(loginData!=null){
        				i.putExtra("socialUserID",loginData.socialUserID );
        			}
        			PeerNameActivity.this.startActivity(i);
        		} 
        	};
        	DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int arg1) {
        			ocl.onCancel(dialog);
        		} 
        	};
        	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        		 
        		public void onCancel(DialogInterface dialog) {
        			ocl.onCancel(dialog);
        		}
        	};
        	Dialogs.show(this, "Account", 0, message, "Create account", 
        			positiveListener, "Close", negativeListener, true, onCancelListener);
        	return;
        
        }
        	
        // Last case, so it falls out of the switch with a fixed message into the shared dialog.
        case 11:{
        	  message = "Your account has not been activated yet. To activate, click the link in the registration email we have sent to you.";
              title = TApplication.getRString(R.string.PeerNameActivity_8);

        }
        }

        // Shared dialog: critical icon, OK handled by oclicl, cancelable, and cancel handled by
        // ocl.
        Dialogs.show(this, title, R.drawable.messagebox_critical, message,
            TApplication.getRString(R.string.generic_label_OK), oclicl, true, ocl);
      }


   /**
    * Names are stored per user under "peer_name_" plus the user name in the "IXBEREN"
    * preferences, mode 0. commit writes synchronously on the calling thread.
    */
   public void savePeerName(String userName, String peerName) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = getSharedPreferences("IXBEREN", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("peer_name_" + userName, peerName);
        editor.commit();
      }

      /**
       * Same key scheme as savePeerName; returns "" when nothing is stored for that user.
       */
      public String getPeerName(String userName) {
        SharedPreferences settings = getSharedPreferences("IXBEREN", 0);
        return settings.getString("peer_name_" + userName, "");
      }

      @Override
      protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, so reconnect is false until a status 1
        // result sets it again.
        TLog.error(TAG,"RECONNECT FALSE 13");
        TApplication.getInstance().reconnect=false;
      }

      @Override
      public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must come before setContentView; requesting a window feature afterwards throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.peer_name_layout);

        loadingContainer = (LinearLayout) findViewById(R.id.loadingContainer);
        formContainer = (LinearLayout) findViewById(R.id.formContainer);
        Button confirm = (Button) findViewById(R.id.confirmButton);
        confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.tbutton_style));
        confirm.setTextColor(Color.WHITE);
        Button cancel = (Button) findViewById(R.id.cancelButton);
        cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tbutton_style));
        cancel.setTextColor(Color.WHITE);
        final EditText cellNameInput = (EditText) findViewById(R.id.cellNameInput);
        cellNameInput.setSingleLine(true);
        // loginData must already be set on TApplication; a null value throws here.
        cellNameInput.setText(getPeerName(TApplication.getInstance().loginData.username));

        // This is a different preference file from the per-user "IXBEREN" one; it is final so the
        // click listener can write to it.
        final SharedPreferences settings = getSharedPreferences("com.ixberen.mobile.android", 0);

        // The stored device_name replaces the per-user name just set, or clears the field to ""
        // when none has been saved.
        String lastName = settings.getString("device_name", "");
        cellNameInput.setText(lastName);
        confirm.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            peerName = cellNameInput.getText().toString();

            // Only the exact empty string is rejected; a name of spaces passes through.
            if (peerName.equals("")) {
              Dialogs.show(PeerNameActivity.this,
                  TApplication.getRString(R.string.PeerNameActivity_15), R.drawable.messagebox_critical,
                  TApplication.getRString(R.string.PeerNameActivity_16),
                  TApplication.getRString(R.string.generic_label_OK), true);
            } else {
              // commit writes synchronously, so the name is stored before the worker thread
              // starts.
              SharedPreferences.Editor e = settings.edit();
              e.putString("device_name", peerName);
              e.commit();

              formContainer.setVisibility(View.GONE);
              loadingContainer.setVisibility(View.VISIBLE);
              loadingContainer.forceLayout();


              /**
               * Connects to server.
               */
              Thread t = new Thread(new Runnable() {
                public void run() {
                  // One manager per confirm, used both to connect and to turn exceptions into
                  // status codes.
                  ConnectionManager connManager = new ConnectionManager();
                  LoginData loginData = TApplication.getInstance().loginData;

                  Runnable exec;
                  try {
                    // The peer returned is not kept; setup runs only for its side effects, with a
                    // fixed save location.
                    PeerSetup.setupNew(peerName, "/sdcard/tmp", loginData, CONST.SERVER_ADDRESS);

                    // The success path does not connect here: it posts to the UI thread, which
                    // hands the blocking connect to CONST.runOnThread and posts its status back.
                    exec = new Runnable() {
                      public void run() {
                        Runnable r = new Runnable() {
                          public void run() {
                            // loginData is read again from TApplication when connect runs, not
                            // captured at confirm time.
                            final int connectStatus = connManager.connect(PeerNameActivity.this, TApplication.getInstance().loginData);
                            loginHandler.post(new Runnable() {
                              public void run() {
                                executeScreenAction(connectStatus);
                              }
                            });
                          }
                        };
                        CONST.runOnThread(r);
                      }
                    };
                  } catch (CreateSettingsException e) {
                    e.printStackTrace();
                    // A settings failure always maps to status 3.
                    exec = new Runnable() {
                      public void run() {
                        executeScreenAction(3);
                      }
                    };
                  } catch (PeerException e) {
                    e.printStackTrace();
                    exec = new Runnable() {
                      public void run() {
                        // The status is computed when exec runs on the UI thread, not inside the
                        // catch block.
                        executeScreenAction(connManager.handlePeerException(e));
                      }
                    };
                  } catch (ConnectionException e) {
                    e.printStackTrace();
                    
                    exec = new Runnable() {
                      public void run() {
                        executeScreenAction(connManager.handleConnectionException(e));
                      }
                    };
                  }
                  // Every try/catch path assigns exec, so one result is always posted to the UI
                  // thread.
                  loginHandler.post(exec);
                }
              });
              t.start();
            }
          }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {

            // Returns to LoginActivity; any exception from starting it is dropped.
            try {
            	Intent intent = new Intent();
                intent.setClass(PeerNameActivity.this, LoginActivity.class);
                startActivity(intent);
            } catch (Exception e) {
            }
          }
        });
      }
}
