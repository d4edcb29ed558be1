/*
 * Dialog that shares either a file with a chosen set of contacts or an existing Relation, with an
 * expiry choice and a comment. The constructor runs init, which inflates the layout and wires the
 * buttons, so setShareData can touch its views; one setShareData overload must be called before OK
 * is pressed. OK starts a thread that only posts shareExecuterRunnable to viewHandler. That
 * runnable reads the controls, hides the keyboard and hands the share call to
 * ConnectionManager.ThreadUtil.run. Results and errors are reported through Dialogs.show.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixberen.client.api.IFile;
import com.ixberen.client.api.Person;
import com.ixberen.client.api.Relation;
import com.ixberen.client.api.ShareData;
import com.ixberen.client.api.ShareManager;
import com.ixberen.mobile.android.data.ContactData;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.db.ContactUtils;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.sms.SmsSharingNotifier;
import com.ixberen.mobile.android.values.CONST;
import com.ixberen.mobile.android.values.DialogConstants;

public class ShareDialog extends Dialog {
	private final NavigatorInterface inav;

	/**
	 * Created during field initialization, so it is bound to the Looper of the thread that
	 * constructs the dialog; shareExecuterRunnable runs on that thread.
	 */
	final Handler viewHandler = new Handler();
	private ProgressDialog progressDialog;
	private Button closeButton;
	private Button okButton;
	private IFile file;
	private Node[] contacts;
	/**
	 * Chooses the branch taken by the share runnable: true uses relation, false uses contacts and
	 * file.
	 */
	private boolean isRelation;
	private Relation relation;
	private static final String TAG = "ShareDialog";
	private CheckBox smsCheck;

	/**
	 * init relies on the context passed to super and assigns smsCheck, which
	 * setShareData(Relation) later hides.
	 */
	public ShareDialog(NavigatorInterface nav) {
		super(nav.getContext());
		this.inav = nav;
		init();
	}

	public void setShareData(Relation relation) {
		this.isRelation = true;
		this.relation = relation;
		// SMS notification is only sent on the file path, so the checkbox is hidden for relations.
		smsCheck.setVisibility(View.GONE);
	}

	public void setShareData(ShareDialogData shareDialogData) {
		this.isRelation = false;
		this.contacts = shareDialogData.persons;
		this.file = shareDialogData.file;
	}

	public void setNodeChooserDialog(NodeChooserDialog nodeChooserDialog) {
	}

	void init() {
		setContentView(R.layout.share_dialog_layout);
		setTitle(TApplication.getRString(R.string.ShareDialog_1));
		Drawable bg = getContext().getResources().getDrawable(R.drawable.dialog_back);
		bg.setAlpha(CONST.DIALOG_BACK_TRANS);
		getWindow().setBackgroundDrawable(bg);
		setCancelable(true);

		// The items come from R.array.expire_days; the selected position plus one becomes the
		// expiry value passed to the share calls.
		Spinner expiresSpinner = (Spinner) findViewById(R.id.shareExpiresSpinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
          getContext(), R.array.expire_days, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		expiresSpinner.setAdapter(adapter);

		LinearLayout layout = (LinearLayout)findViewById(R.id.shareDialogView);
		
		smsCheck = (CheckBox)findViewById(R.id.notifySMSCheck);
		
		okButton = (Button)findViewById(R.id.shareOk);
		closeButton = (Button)findViewById(R.id.shareClose);
		closeButton.setText("Close");

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				executeShareAndWait();
			}


		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing is handed to the navigator with the SHARE_DIALOG id instead of calling
				// dismiss() here.
				ShareDialog.this.inav.removeDialog(DialogConstants.SHARE_DIALOG);
			}
		});

	}


	public void executeShareAndWait() {
		// Only the file path shows a progress dialog, so only that path dismisses one later.
		if (!isRelation)
			progressDialog = ProgressDialog.show(getContext(),TApplication.getRString(R.string.ShareDialog_4),TApplication.getRString(R.string.ShareDialog_3) , true);
		
		// The thread only posts the runnable, so the control reads and keyboard hiding run on
		// viewHandler's thread right afterwards.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// post the share runnable to the UI thread
				viewHandler.post(shareExecuterRunnable);
			}
		});
		t.start();
	}

	final Runnable shareExecuterRunnable = new Runnable() {
		public void run() {
			//get the controls
			final Spinner shareExpiresSpinner = (Spinner) findViewById(R.id.shareExpiresSpinner);
			final EditText shareCommentsText = (EditText) findViewById(R.id.shareCommentsText);

			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard opened from the comment field, using that field's window
			// token.
			imm.hideSoftInputFromWindow(shareCommentsText.getWindowToken(), 0);

			Runnable run = new Runnable() {
				public void run() {
					try {
						if (!isRelation) {
							// The array is sized to the contact count and filled in order, one
							// Person for each Node.
							Person[] sharePersons = new Person[contacts.length];
							int i = 0;
							for (Node nodePerson : contacts) {
								ContactData contact = ((ContactData) nodePerson.node);
								// A contact with no Person gets one through
								// ShareManager.createPerson, and ContactUtils stores the contact
								// id against the new Person's UID.
								if (contact.person == null) {
									Person newP = new Person(contact.name,contact.email,contact.cellphone);
									sharePersons[i] = ShareManager.createPerson(newP);
									ContactUtils.getInstance().insertContactID(getContext(), contact.id, newP.getPersonUID());
								}
								else
									sharePersons[i] = contact.person;
								
								++i;
							}
	
							// The expiry is the spinner position plus one, so the first entry
							// gives 1 and the third gives 3.
							ShareData[] data = ShareManager.share(sharePersons,file, shareCommentsText.getText().toString(), shareExpiresSpinner.getSelectedItemPosition()+1);
							Dialogs.show(ShareDialog.this.getContext(), TApplication.getRString(R.string.ShareDialog_7), R.drawable.messagebox_info, TApplication.getRString(R.string.ShareDialog_8),TApplication.getRString(R.string.generic_label_OK) ,true);

							// The SMS notice is built from the ShareData returned by this share.
							if (smsCheck.isChecked())
								SmsSharingNotifier.notifyPersonForShare(ShareDialog.this.getContext(), data);
							
							// On success the navigator reloads and removes both the chooser and
							// this dialog before the progress dialog is dismissed.
							ShareDialog.this.inav.reload();
							ShareDialog.this.inav.removeDialog(DialogConstants.SHARE_CHOOSER);
							ShareDialog.this.inav.removeDialog(DialogConstants.SHARE_DIALOG);
							progressDialog.dismiss();
						}
						else {							
							relation.share(shareCommentsText.getText().toString(), shareExpiresSpinner.getSelectedItemPosition()+1);
							
							Dialogs.show(ShareDialog.this.getContext(), TApplication.getRString(R.string.ShareDialog_4), R.drawable.messagebox_info, TApplication.getRString(R.string.ShareDialog_5),TApplication.getRString(R.string.generic_label_OK) ,true);
							// The relation path closes with dismiss() directly rather than through
							// the navigator.
							dismiss();
						}
						
						
					} catch (Exception e) {
						// The exception message is appended to the error text; a null message
						// shows as "null".
						Dialogs.show(ShareDialog.this.getContext(), TApplication.getRString(R.string.ShareDialog_10), R.drawable.messagebox_critical, TApplication.getRString(R.string.ShareDialog_11)  + e.getMessage(),TApplication.getRString(R.string.generic_label_OK) ,true);
						TLog.error(TAG, TLog.getStackTraceString(e));
						// This checks isRelation because only the file path showed a progress
						// dialog.
						if (!isRelation && progressDialog != null)
							progressDialog.dismiss();
					}
				}
			};
			// The share work is handed to ConnectionManager.ThreadUtil.run rather than run inline
			// on viewHandler's thread.
			ConnectionManager.ThreadUtil.run(run);
		}
	};

	/**
	 * Applies the size, style and color spans over the whole text. The color parameter is a color
	 * resource id resolved through the context's resources, not an ARGB value.
	 */
	private SpannableStringBuilder getSpan(CharSequence text,int color,float fontSize,int style) {		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(text);
		ssb.setSpan(new RelativeSizeSpan(fontSize), 0, ssb.length(), 0);
		ssb.setSpan(new StyleSpan(style), 0, ssb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
		ssb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(color)), 0, ssb.length(), 0);
		return ssb;
	}

	// Holds the values passed to setShareData(...)
	public static class ShareDialogData {
		/**
		 * Each entry must carry a ContactData in Node.node, because the share loop casts every one
		 * of them.
		 */
		Node[] persons;
		IFile file;
		NodeChooserDialog nodeChooserDialog;
	}


}
