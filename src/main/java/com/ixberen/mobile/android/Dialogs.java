/*
 * Builds and shows the navigator's dialogs: plain alerts, plus file actions such as sharing with
 * contacts, sending a stream link by SMS, creating folders, renaming, saving to local storage and
 * deleting. The alert helpers work from any thread. On a worker thread they prepare a Looper, show
 * the dialog and run a nested loop that a dismiss listener quits, so the call returns only once
 * the dialog closes. On the main thread they return at once. Most factories pass their dialog
 * through applyDialogConfig, run file work through ConnectionManager.ThreadUtil or a new thread,
 * then remove their DialogConstants id through NavigatorInterface and reload. Data passes between
 * dialogs and the service through the TApplication fields dialogData, transferBuffer and
 * folderDialogParentNode.
 */
package com.ixberen.mobile.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixberen.client.Review;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.IFileException;
import com.ixberen.client.api.INode;
import com.ixberen.client.api.Namespace;
import com.ixberen.client.api.PFile;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.ShareManager;
import com.ixberen.client.api.TransferSet;
import com.ixberen.mobile.android.data.ContactData;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.TransferenceData;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.service.TransferenceService;
import com.ixberen.mobile.android.sms.SmsSharingNotifier;
import com.ixberen.mobile.android.values.DialogConstants;

import java.net.URL;

public class Dialogs {
	/**
	 * Hook that applyDialogConfig calls with each dialog handed to it, so one piece of code can
	 * adjust every dialog built here.
	 */
	public interface DialogConfig {
		void applyDialogConfig(Dialog dialog);
	}

	/**
	 * Static and null by default; while it is null, applyDialogConfig does nothing and dialogs
	 * keep their built-in look.
	 */
	protected static DialogConfig dialogConfig = null;

	/**
	 * Overload with no cancel listener; like every show overload it goes through showInLoop, so a
	 * worker-thread caller blocks until the alert is dismissed.
	 */
	public static void show(final Context context, final String title,
			final int iconResource, final String message, final String okText,
			final boolean cancelable) {
		show(context, title, iconResource, message, okText, cancelable, null);

	}

	public static void show(final Context context, final String title,
			final int iconResource, final String message, final String okText,
			final boolean cancelable,
			final DialogInterface.OnCancelListener onCancelListener) {
		showInLoop(context, title, iconResource, message, okText, cancelable,
				onCancelListener);
	}

	/**
	 * The button is given a null listener, so pressing it only dismisses the alert through
	 * AlertDialog's default handling. The cancel listener is attached only when one is supplied.
	 */
	protected static Dialog execShow(final Context context, final String title,
			final int iconResource, final String message, final String okText,
			final boolean cancelable,
			final DialogInterface.OnCancelListener onCancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setCancelable(cancelable);
		if (onCancelListener != null) {
			builder.setOnCancelListener(onCancelListener);
		}
		builder.setPositiveButton(okText, null);

		return builder.show();
	}

	/**
	 * Order matters. prepareLoop runs first so a worker thread has a Looper before the dialog is
	 * built. The dismiss listener is installed before loopLooper, because loopLooper blocks the
	 * worker until that listener quits the loop.
	 */
	public static void showInLoop(final Context context, final String title,
			final int iconResource, final String message, final String okText,
			final boolean cancelable,
			final DialogInterface.OnCancelListener onCancelListener) {
		prepareLoop();
		Dialog d = execShow(context, title, iconResource, message, okText,
				cancelable, onCancelListener);
		quitLoopOnDismiss(d);
		loopLooper();
	}

	/**
	 * Two-button overload; blocking behaviour is the same as the one-button form.
	 */
	public static void show(final Context parent, final String title,
			final int iconResource, final String message,
			final String positiveText,
			final DialogInterface.OnClickListener positiveListener,
			final String negativeText,
			final DialogInterface.OnClickListener negativeListener,
			final boolean cancelable,
			final DialogInterface.OnCancelListener onCancelListener) {
		showInLoop(parent, title, iconResource, message, positiveText,
				positiveListener, negativeText, negativeListener, cancelable,
				onCancelListener);
	}

	/**
	 * Both click listeners and the cancel listener go straight to the builder. A null click
	 * listener gives a button that only dismisses, and a null cancel listener leaves cancel with
	 * no callback.
	 */
	public static Dialog execShow(final Context parent, final String title,
			final int iconResource, final String message,
			final String positiveText,
			final DialogInterface.OnClickListener positiveListener,
			final String negativeText,
			final DialogInterface.OnClickListener negativeListener,
			final boolean cancelable,
			final DialogInterface.OnCancelListener onCancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setCancelable(cancelable);
		builder.setPositiveButton(positiveText, positiveListener);
		builder.setNegativeButton(negativeText, negativeListener);
		builder.setOnCancelListener(onCancelListener);

		return builder.show();
	}

	/**
	 * Same prepare, show, quit-on-dismiss, loop sequence as the one-button showInLoop, applied to
	 * the two-button alert.
	 */
	public static void showInLoop(final Context parent, final String title,
			final int iconResource, final String message,
			final String positiveText,
			final DialogInterface.OnClickListener positiveListener,
			final String negativeText,
			final DialogInterface.OnClickListener negativeListener,
			final boolean cancelable,
			final DialogInterface.OnCancelListener onCancelListener) {
		prepareLoop();
		Dialog d = execShow(parent, title, iconResource, message, positiveText,
				positiveListener, negativeText, negativeListener, cancelable,
				onCancelListener);
		quitLoopOnDismiss(d);
		loopLooper();
	}

	/**
	 * Single-button overload whose button runs closeListener before the alert dismisses.
	 */
	public static void show(final Context parent, final String title,
			final int iconResource, final String message,
			final String closeText,
			final DialogInterface.OnClickListener closeListener,
			final boolean cancelable,
			final DialogInterface.OnCancelListener onCancelListener) {
		showInLoop(parent, title, iconResource, message, closeText,
				closeListener, cancelable, onCancelListener);
	}

	/**
	 * Unlike the first execShow, the cancel listener is set even when null, and the single button
	 * carries the caller's listener.
	 */
	public static Dialog execShow(final Context parent, final String title,
			final int iconResource, final String message,
			final String closeText,
			final DialogInterface.OnClickListener closeListener,
			final boolean cancelable,
			final DialogInterface.OnCancelListener onCancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setCancelable(cancelable);
		builder.setOnCancelListener(onCancelListener);
		builder.setPositiveButton(closeText, closeListener);

		return builder.show();
	}

	/**
	 * Same blocking sequence as the other showInLoop overloads, for the single button with a
	 * listener.
	 */
	public static void showInLoop(final Context parent, final String title,
			final int iconResource, final String message,
			final String closeText,
			final DialogInterface.OnClickListener closeListener,
			final boolean cancelable,
			final DialogInterface.OnCancelListener onCancelListener) {
		prepareLoop();
		Dialog d = execShow(parent, title, iconResource, message, closeText,
				closeListener, cancelable, onCancelListener);
		quitLoopOnDismiss(d);
		loopLooper();
	}

	/**
	 * The dismiss callback runs on the thread whose Looper the dialog was built on, so myLooper
	 * there is the nested loop that loopLooper started. The main looper is never quit, because
	 * ending it would stop the UI thread. This sets the dialog's only dismiss listener, replacing
	 * any set earlier.
	 */
	private static void quitLoopOnDismiss(Dialog d) {
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// A null looper means there is no loop to end, so the callback returns.
				Looper l = Looper.myLooper();
				if (l == null) {
					return;
				}
				// QUIT LOOPER ONLY IF THE REQUEST NOT WAS ON THE MAIN THREAD
				if (l.getThread().equals(Looper.getMainLooper().getThread())) {
					// no quit main looper
				} else {
					l.quit();
				}
			}
		});
	}

	/**
	 * On a worker thread Looper.loop blocks here until quitLoopOnDismiss calls quit. The main
	 * thread is already looping, so this returns at once and the dialog stays on screen.
	 */
	private static void loopLooper() {
		Looper l = Looper.myLooper();
		if (l != null) {
			// only worker threads run their own loop
			if (!l.getThread().equals(Looper.getMainLooper().getThread())) {
				Looper.loop();
			}
		}
	}

	/**
	 * Looper.prepare throws if the thread already has a Looper, so it is called only when myLooper
	 * is null. This also covers the main thread, which always has one.
	 */
	private static void prepareLoop() {
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
	}
    
    
	/**
	 * The type selects the dialog ids. A value of 1 picks the plain share ids, and any other value
	 * picks the device-share ids. The same rule applies to the chooser that is removed and to the
	 * contact dialog that is opened.
	 */
	@Review
	public static NodeChooserDialog createShareChooserDialog(final NavigatorInterface parentActivity, final Node node, final int type){
	
		View.OnClickListener shareButtonListenerNotIsShared =
		new View.OnClickListener(){
			public void onClick(View v) 
			{
				// The chooser is removed before the contact dialog opens, so a later showDialog
				// for the chooser builds it again instead of reusing this one.
				parentActivity.removeDialog(type == 1 ? DialogConstants.SHARE_CHOOSER : DialogConstants.SHARE_CHOOSER_FOR_DEVICE_SHARE);
				parentActivity.showDialog(type == 1 ? DialogConstants.CONTACT_DIALOG : DialogConstants.CONTACT_DIALOG_FOR_DEVICE_SHARE);
			}				
		};	


		final NodeChooserDialog nodeChooserDialog = new NodeChooserDialog(parentActivity,node, NodeChooserDialog.SHARE_LINE_NODES);
		String title = TApplication.getRString(R.string.NavigatorActivity_29);
		// The resource string carries a "<1?>" placeholder that is replaced with the node's name,
		// for example "Share <1?>" becomes "Share report.pdf".
		title = title.replace("<1?>", node.name);
		nodeChooserDialog.setTitle(title);

		
		//Listeners
		TButton2 newShareButton = new TButton2(parentActivity.getContext());
		newShareButton.setOnClickListener(shareButtonListenerNotIsShared);
		newShareButton.setText(TApplication.getRString(R.string.NavigatorActivity_31));
     	newShareButton.setIcon(R.drawable.add_share);	
    

		nodeChooserDialog.addButton(newShareButton, 74, 64);		
		
		Dialogs.applyDialogConfig(nodeChooserDialog);
		return nodeChooserDialog;
	 }   
	 
	 /**
	  * The confirm listener validates in a fixed order: empty selection, more than three contacts,
	  * then a contact without email. Each failure shows an alert and returns, leaving the contact
	  * dialog open. Type 2 continues to the device-share dialog and type 1 to the share dialog.
	  * Any other type passes validation and then does nothing.
	  */
	 public static Dialog createContactDialog(final Node file, final int type, final NavigatorInterface parent)
	{

		final ContactChooserDialog contactDialog1 = new ContactChooserDialog(parent.getContext(),parent,458752);
		final ContactChooserDialog contactDialog = contactDialog1;
		// *Listeners

		View.OnClickListener createShareButtonListener  =
		new View.OnClickListener(){
			public void onClick(View arg0) {
				Node[] personNodes = contactDialog.getSelection();
				// This listener runs on the UI thread, so Dialogs.show does not block here. The
				// alert appears over the contact dialog and the listener returns at once.
				if(personNodes.length == 0){
					Dialogs.show(parent.getContext(),
									TApplication.getRString(R.string.NavigatorActivity_45),
									R.drawable.messagebox_info,
									  TApplication.getRString(R.string.NavigatorActivity_46),
									  TApplication.getRString(R.string.generic_label_OK),
									  true);
					return;
				}
				
				// The upper bound is inclusive of three: three selected contacts pass, while four
				// are rejected with a fixed English message.
				if(personNodes.length > 3){
					String message = "Please, select a maximum of 3 contacts per sharing operation";
					Dialogs.show(parent.getContext(),
								 TApplication.getRString(R.string.NavigatorActivity_50),
								 R.drawable.messagebox_info,
						   message,
						   TApplication.getRString(R.string.generic_label_OK),
						   true);
					return;
				}

				// The first contact without an email stops the whole operation. Its name replaces
				// "<1?>" in the message, and contacts after it are not checked.
				for(int i = 0 ; i < personNodes.length; i++){
					ContactData contact = (ContactData)(personNodes[i].node);
					if(contact.email == null)
					{
						String message  = TApplication.getRString(R.string.NavigatorActivity_48);
						message = message.replace("<1?>", contact.name);
						Dialogs.show(parent.getContext(),
								 TApplication.getRString(R.string.NavigatorActivity_50),
								 R.drawable.messagebox_info,
								 message,
								 TApplication.getRString(R.string.generic_label_OK),
								 true);
						return;
					}
				}

				if(type == 2)
				{
					DeviceShareDialog.ShareDialogData  dialogShareData = new DeviceShareDialog.ShareDialogData();
					dialogShareData.persons = personNodes;
					// shareFilter is copied only when the node carries one in extra; otherwise
					// ShareDialogData keeps whatever value it starts with.
					if(file.extra != null)
					{
						dialogShareData.shareFilter = (ShareManager.ShareFilter)file.extra;
					}
					dialogShareData.file = (PFile)file.node;
					dialogShareData.nodeChooserDialog = null;
					// The device-share dialog gets its input from TApplication.dialogData, so this
					// field is set before showDialog asks for that dialog.
					TApplication.getInstance().dialogData = dialogShareData;
					parent.showDialog(DialogConstants.DEVICE_SHARE_DIALOG);
					parent.removeDialog(DialogConstants.CONTACT_DIALOG_FOR_DEVICE_SHARE);
				}
				else if(type == 1)
				{
					// Same hand-off as the device-share branch, but the node is cast to IFile
					// rather than PFile, and no share filter is carried.
					ShareDialog.ShareDialogData  dialogShareData = new ShareDialog.ShareDialogData();
					dialogShareData.persons = personNodes;
					dialogShareData.file = (IFile)file.node;
					dialogShareData.nodeChooserDialog = null;
					TApplication.getInstance().dialogData = dialogShareData;
					parent.showDialog(DialogConstants.SHARE_DIALOG);
					parent.removeDialog(DialogConstants.CONTACT_DIALOG);
				}
			}
		};

		contactDialog.confirmButton.setOnClickListener(createShareButtonListener);
		applyDialogConfig(contactDialog);

		return contactDialog;
	}
	 
	/**
	 * Unlike most factories here, this one shows the dialog itself before wiring the views, and it
	 * also returns it. It offers two paths: send the link by SMS to a typed number, or pick a
	 * contact through showContactDialog.
	 */
	public static Dialog showSmsAccessAction(final INode sendFile,final NavigatorInterface parentActivity){
		 final Dialog currentDialog = new Dialog(parentActivity.getContext());
		 
		Window window = currentDialog.getWindow(); 
		// Window features must be requested before setContentView adds content; moving this below
		// that call makes Android throw.
		window.requestFeature(Window.FEATURE_LEFT_ICON); 
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.widget_send_off);

		currentDialog.setContentView(R.layout.url_share_options_layout);
		currentDialog.setTitle(TApplication.getRString(R.string.NetworkNavigatorActivity_48));
		currentDialog.setCancelable(true);
		// Every dismissal, whether from a button, back or a tap outside, removes the
		// SMS_ACCESS_DIALOG id so the next request builds a fresh dialog.
		currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				parentActivity.removeDialog(DialogConstants.SMS_ACCESS_DIALOG);
			}
		});
		
		currentDialog.getWindow().setBackgroundDrawable(Styles.getDefaultDialogBack(parentActivity.getContext()));     
		Dialogs.applyDialogConfig(currentDialog); 
		currentDialog.show();
		
		
		View.OnClickListener indirectButtonListener = new View.OnClickListener() {				
			public void onClick(View v)
			{
				// Mode 1 is passed on to sendSMS for each chosen contact. The contact chooser is
				// opened first and this dialog is then dismissed.
				Dialogs.showContactDialog(parentActivity, sendFile, 1);
				currentDialog.dismiss();
			}
		};

		
		TextView filename = (TextView)currentDialog.findViewById(R.id.urlShareFilename);
		filename.setText("Send " + sendFile.getName() +  " to ...");
		
		TextView description = (TextView)currentDialog.findViewById(R.id.urlShareDescription);
		description.setText(TApplication.getRString(R.string.NetworkNavigatorActivity_60));
		
		final TextView number = (TextView)currentDialog.findViewById(R.id.urlShareCellNumber);
		number.setHint("Enter a phone #");
		// Mode 0 is Context.MODE_PRIVATE. The file and key match the ones sendSMS writes after a
		// successful send, so the last number used is filled in here.
		SharedPreferences settings = parentActivity.getSharedPreferences("com.ixberen.mobile.android", 0);
		String lastNumber = settings.getString("last_sms_send_number", null);
		if(lastNumber != null) {
			number.setText(lastNumber);
		}
		Button sendButton = (Button)currentDialog.findViewById(R.id.urlShareSend);
		sendButton.setText("Send");
		View.OnClickListener sendListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty number field is ignored and the dialog stays open. sendSMS runs from
				// this UI-thread click, so its Handler posts back to the main thread.
				if (number.getText().length() != 0) {
					sendSMS (parentActivity.getContext(), sendFile, 1, 
							number.getText().toString());
					currentDialog.dismiss();
				}
			}
		};
		sendButton.setOnClickListener(sendListener);
		
		description.setText(TApplication.getRString(R.string.NetworkNavigatorActivity_60));
		
		Button indirectURLButton = (Button)currentDialog.findViewById(R.id.indirectURLButton);
		indirectURLButton.setOnClickListener(indirectButtonListener);
		indirectURLButton.setText(TApplication.getRString(R.string.NetworkNavigatorActivity_61));

		TextView note = (TextView)currentDialog.findViewById(R.id.urlShareOptionsNoteText);
		note.setText(TApplication.getRString(R.string.NetworkNavigatorActivity_53));

		applyDialogConfig(currentDialog);

		return currentDialog;
    }
	
	/**
	 * Creates the stream URL, sends it by SMS and starts TransferenceService on a background thread, while a
	 * progress dialog blocks the UI. The Handler is built here, so it posts back to the calling
	 * thread, and that thread must have a looper. Both the success path and the failure path post
	 * a runnable that dismisses the progress dialog.
	 */
	static void sendSMS (
			final Context parentActivity,
			final INode sendFile,
			final int mode,
			final String cellphone
	) {
		
		 final Handler viewHandler = new Handler();
		 final Dialog loadDialog = 
			 ProgressDialog.show(parentActivity, 
										TApplication.getRString(R.string.NetworkNavigatorActivity_41),
										TApplication.getRString(R.string.NetworkNavigatorActivity_42),
										true);
			 Thread t = new Thread(new Runnable() {
				 public void run(){
					 try {
						 // Only a PFile gets the mode argument; any other node is cast to IFile
						 // and uses the one-argument createStreamURL, so a node of another INode
						 // type would fail the cast and take the catch path.
						 TransferSet t = Peer.getRunningInstance().createFileTransferSet();
						 URL url;
						 if(sendFile instanceof PFile){
							 url = t.createStreamURL((PFile)sendFile,mode);
						 }else{
							url = t.createStreamURL((IFile)sendFile);
						 }
						 // The SMS goes out before the service starts and before the number is
						 // saved, so a failure while sending leaves the stored number unchanged.
						 SmsSharingNotifier.notifyPersonForUrlAcess(parentActivity, Peer.getRunningInstance().getSettings().getUserLogin(), cellphone, url);

						 Intent service = new Intent(parentActivity, TransferenceService.class);
						 parentActivity.startService(service);

						 // Store last number to boost up next send
						 SharedPreferences settings = 
							 parentActivity.getSharedPreferences("com.ixberen.mobile.android", 0);
						 SharedPreferences.Editor editor = settings.edit();
						 editor.putString("last_sms_send_number", cellphone);
						 // commit writes synchronously; that is acceptable here because this runs
						 // on the worker thread, not the UI thread.
						 editor.commit();
					
						 // 5 * 60 * 1000 is 300000 ms, that is 5 minutes. The literal "5" that
						 // fills "<?2>" in the success message below matches this duration.
						 TApplication.getInstance().lockWifi(5 * 60 * 1000L);
						 
						 Runnable loadFinalizer = new Runnable(){
								public void run(){
									loadDialog.dismiss();
									String message = TApplication.getRString(R.string.NetworkNavigatorActivity_43);
									// The file name replaces "<1?>" and "5" replaces "<?2>". The
									// success alert is shown from the posted runnable, on the
									// thread that owns viewHandler.
									message = message.replace("<1?>",sendFile.getName()).replace("<?2>","5");
									Dialogs.show(parentActivity,
										TApplication.getRString(R.string.NetworkNavigatorActivity_46),
										R.drawable.messagebox_info,
										message,
										TApplication.getRString(R.string.generic_label_Close),
										true);
								}
							};
					 	viewHandler.post(loadFinalizer);
					 } catch (Exception e) {
						// Every exception, including a failed cast or URL creation, ends only in a
						// printed stack trace and dismissing the progress dialog; no error message
						// is shown.
						e.printStackTrace();
						Runnable loadFinalizer = new Runnable(){
							public void run(){
								loadDialog.dismiss();
							}
						};
						viewHandler.post(loadFinalizer);
					 }		
				 }
			 });
		 t.start();

	}
	
	/**
	 * The chooser is shown immediately, and its confirm listener is attached afterwards.
	 * Confirming accepts exactly one contact, so the loop below handles a single entry.
	 */
	public static void showContactDialog(final NavigatorInterface parentActivity, final INode sendFile, final int mode)
	{
		final ContactChooserDialog contactDialog1 = new ContactChooserDialog(parentActivity.getContext(),parentActivity,1);
		final ContactChooserDialog contactDialog = contactDialog1; 
	
		Dialogs.applyDialogConfig(contactDialog);
		contactDialog.show();
		
		View.OnClickListener confirmButtonListener = new View.OnClickListener(){
			final Handler viewHandler = new Handler();

			
			public void onClick(View arg0) {
				Node[] personNodes = contactDialog.getSelection();
				if(personNodes.length == 0){
					Dialogs.show(parentActivity.getContext(),
									TApplication.getRString(R.string.NetworkNavigatorActivity_31),
									R.drawable.messagebox_info,
									  TApplication.getRString(R.string.NetworkNavigatorActivity_32),
									  TApplication.getRString(R.string.generic_label_OK),
									  true);
					return;
				}

				// Two or more selected contacts are rejected with an alert, and the chooser stays
				// open.
				if(personNodes.length > 1){
					Dialogs.show(parentActivity.getContext(),
							 TApplication.getRString(R.string.NetworkNavigatorActivity_34),
							 R.drawable.messagebox_info,
							 TApplication.getRString(R.string.NetworkNavigatorActivity_35),
							 TApplication.getRString(R.string.generic_label_OK),
							 true);
					return;
				}

				// The chooser is dismissed before the phone check. A contact without a cellphone
				// therefore ends the flow with an alert and no chooser to return to.
				contactDialog.dismiss();
				
				for(int i = 0 ; i < personNodes.length; i++){
					ContactData contact = (ContactData)(personNodes[i].node);
					if(contact.cellphone == null)
					{
						String message = TApplication.getRString(R.string.NavigatorActivity_49);
						message = message.replace("<1?>", contact.name);
						Dialogs.show(parentActivity.getContext(),
								 TApplication.getRString(R.string.NetworkNavigatorActivity_39),
								 R.drawable.messagebox_info,
								 message,
								 TApplication.getRString(R.string.generic_label_OK),
								 true);
						return;
					}
					// Called on the UI thread with the contact's stored number and the caller's
					// mode; the progress dialog covers the send.
					sendSMS (parentActivity.getContext(), sendFile, mode, contact.cellphone);
				}
			}
		};
		
		contactDialog.confirmButton.setOnClickListener(confirmButtonListener);
	}
	
	/**
	 * The parent folder is read from TApplication.folderDialogParentNode both when the dialog is
	 * built and again when OK is pressed, so it must be set before this call and kept until then.
	 */
	public static Dialog newFolderAction(final NavigatorInterface inav, final NodeChooserDialog nodeChooserDialog){

		final Dialog currentDialog = new Dialog(inav.getContext());
		currentDialog.setContentView(R.layout.edit_node_layout);
		currentDialog.setTitle(TApplication.getRString(R.string.NavigatorActivity_32));
		currentDialog.setCancelable(true);

		currentDialog.getWindow().setBackgroundDrawable(Styles.getDefaultDialogBack(inav.getContext()));
		
		int visibility = View.GONE;
		// The comment label and field are shown only for namespace or directory parents. For any
		// other parent they are hidden, and the comments read later are whatever the hidden field
		// holds.
		if(((TApplication.folderDialogParentNode.type == Node.NAMESPACE) || (TApplication.folderDialogParentNode.type == Node.DIRECTORY))){
			visibility = View.VISIBLE; 
		}
		currentDialog.findViewById(R.id.commentsLabel).setVisibility(visibility);
		currentDialog.findViewById(R.id.commentsInput).setVisibility(visibility);
		
		View.OnClickListener newFolderDlgOkListener = new View.OnClickListener(){
			public void onClick(View v){
				Runnable r = new Runnable(){
					public void run(){

						TextView t = (TextView)currentDialog.findViewById(R.id.nodeNameInput);
						String comments = ((TextView)currentDialog.findViewById(R.id.commentsInput)).getText().toString();
						try{
							INode newFile;
							// A namespace parent is cast to Namespace. Every other parent is
							// treated as a plain INode, and both call createNewFile with the typed
							// name.
							if(TApplication.folderDialogParentNode.type == Node.NAMESPACE){
								Namespace file = (Namespace)TApplication.folderDialogParentNode.node;
								newFile = file.createNewFile(t.getText().toString());								
							}else{
								TLog.error("NavigatorFragment","Creating folder on "+TApplication.folderDialogParentNode.name);
								INode file = (INode)TApplication.folderDialogParentNode.node;;
								newFile = file.createNewFile(t.getText().toString());
							}
							// Comments are applied only when the created node is an IFile and the
							// text is not blank. For example, "   " is skipped and " notes " is
							// stored as typed.
							if(newFile instanceof IFile) {
								if(comments.trim().length() > 0) {
									((IFile)newFile).setComments(comments);
								}
							}
							inav.removeDialog(DialogConstants.NEW_FOLDER_DIALOG);
							
							TLog.error("newFolderAction","nodeChooserDialog is "+nodeChooserDialog);
							// When a chooser is supplied, only its listing is reloaded; otherwise
							// the whole navigator reloads.
							if(nodeChooserDialog != null){								
								nodeChooserDialog.reloadContent();
							}else{								
								inav.reload();
							}
						}catch(IFileException e){
							TLog.error("NavigatorFragment",TLog.getStackTraceString(e));
							e.printStackTrace();
							Dialogs.show(inav.getContext(),
									TApplication.getRString(R.string.NavigatorActivity_55),
									R.drawable.messagebox_critical,
									e.getMessage(),
									TApplication.getRString(R.string.generic_label_OK),
									true);
						}catch(ConnectionException e){
							TLog.error("NavigatorFragment",TLog.getStackTraceString(e));
						}
						
					}
				};
				// The create work runs as a Runnable through
				// ConnectionManager.ThreadUtil.startAndWait rather than directly in the click
				// handler.
				ConnectionManager.ThreadUtil.startAndWait(r);				
			}
		};

		Button createFolderButton = (Button)currentDialog.findViewById(R.id.confirmButton);
		createFolderButton.setOnClickListener(newFolderDlgOkListener);

		Button cancelButton = (Button)currentDialog.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				inav.removeDialog(DialogConstants.NEW_FOLDER_DIALOG);				
			}
			
		});
		
		applyDialogConfig(currentDialog);

		return currentDialog;

	}
	 
	@Review
    public static Dialog showPFileRenameAction(final NavigatorInterface inav, final Node node)
    {
		final Dialog currentDialog = new Dialog(inav.getContext());
		currentDialog.setContentView(R.layout.edit_node_layout);
    	currentDialog.setTitle(TApplication.getRString(R.string.NetworkNavigatorActivity_26));
        currentDialog.setCancelable(true);
        currentDialog.getWindow().setBackgroundDrawable(Styles.getDefaultDialogBack(inav.getContext()));

        View.OnClickListener renameDlgOkListener = new View.OnClickListener(){
        	public void onClick(View v){
				Runnable run = new Runnable(){
					public void run(){	
						TextView t = (TextView)currentDialog.findViewById(R.id.nodeNameInput);
						try
						{
							// For namespace nodes confirming does nothing, and the dialog stays
							// open until it is cancelled.
							if (node.type != Node.NAMESPACE) 
							{
								INode file = (INode)node.node;
								file.rename(t.getText().toString());
								inav.removeDialog(DialogConstants.RENAME_DIALOG);
								inav.reload();
							}
						}
						catch(IFileException e)
						{
							Dialogs.show(inav.getContext(),
									     TApplication.getRString(R.string.NetworkNavigatorActivity_28),
								  		 R.drawable.messagebox_critical,
								  		 TApplication.getRString(R.string.NetworkNavigatorActivity_29) + e.getMessage(),
								  		 TApplication.getRString(R.string.generic_label_OK),
								  		 true);
							TLog.error("NetworkNavigatorFragment", TLog.getStackTraceString(e));
						}
					}
				};
				// Runs through ThreadUtil.run, whereas newFolderAction uses startAndWait.
				ConnectionManager.ThreadUtil.run(run);
        	}
        };
        
        Dialogs.applyDialogConfig(currentDialog);   
		currentDialog.show();

		Button confirmButton = (Button)currentDialog.findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(renameDlgOkListener);

		TextView label = (TextView)currentDialog.findViewById(R.id.propertiesLabel);
		label.setText(TApplication.getRString(R.string.NetworkNavigatorActivity_27));
		
		EditText text = (EditText)currentDialog.findViewById(R.id.nodeNameInput);
		text.setText(node.name);
		
		TextView comments = (TextView)currentDialog.findViewById(R.id.commentsLabel);
		comments.setVisibility(View.GONE);
		EditText commentsLabel = (EditText)currentDialog.findViewById(R.id.commentsInput);
		commentsLabel.setVisibility(View.GONE); 

		Button cancelButton = (Button)currentDialog.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				inav.removeDialog(DialogConstants.RENAME_DIALOG);					
			}
			
		});

        
        return currentDialog;
       
    }
	
	/**
	 * Single point where the optional dialogConfig hook is applied; passing a dialog through here
	 * is a no-op until a hook is set.
	 */
	public static void applyDialogConfig(Dialog d) {
		if (dialogConfig != null) {
			dialogConfig.applyDialogConfig(d);
		}
	}
	
	/**
	 * Directories get the directory action variant; every other node type, files included, gets
	 * the file action variant.
	 */
	public static Dialog createIFileActionDialog(final NavigatorInterface inav, final Node node) {
		final Dialog currentDialog;
		if(node.type == Node.DIRECTORY){
			currentDialog = new IDiskActionDialog(inav.getContext(), DialogConstants.DIRECTORY_ACTION_DIALOG, inav);
		}else{
			currentDialog = new IDiskActionDialog(inav.getContext(), DialogConstants.FILE_ACTION_DIALOG, inav);
		}
		applyDialogConfig(currentDialog);
        return currentDialog;
	}
	
	/**
	 * Like the PFile rename, but it treats the node as an IFile and also edits its comments, whose
	 * field stays visible and is filled in from the node.
	 */
	public static Dialog showIFileRenameAction(final NavigatorInterface inav, final Node node)
    {
		final String TAG = "Dialogs." + Thread.currentThread().getStackTrace()[1].getMethodName();
		final Dialog currentDialog = new Dialog(inav.getContext());
		currentDialog.setContentView(R.layout.edit_node_layout);
    	currentDialog.setTitle(TApplication.getRString(R.string.IDiskNavigatorActivity_24));
        currentDialog.setCancelable(true);
        currentDialog.getWindow().setBackgroundDrawable(Styles.getDefaultDialogBack(inav.getContext()));

        applyDialogConfig(currentDialog);   

		currentDialog.show();
		
		View.OnClickListener renameDlgOkListener = new View.OnClickListener(){
			public void onClick(View v){
				
				Runnable r = new Runnable(){
					public void run(){		
						TextView t = (TextView)currentDialog.findViewById(R.id.nodeNameInput);
						try{
							IFile file = (IFile)node.node;
							// The rename happens first. If it throws, the comments are not saved
							// and the dialog stays open with an error alert.
							file.rename(t.getText().toString());		
																				
							String comments = ((TextView)currentDialog.findViewById(R.id.commentsInput)).getText().toString();
							// Blank comments leave the file's existing comments untouched, so this
							// dialog cannot clear them.
							if(comments.trim().length() > 0) { 
								file.setComments(comments);
							}									
							inav.removeDialog(DialogConstants.RENAME_DIALOG);
							inav.reload();
						}catch(IFileException e){
							Dialogs.show(inav.getContext(),
									     TApplication.getRString(R.string.IDiskNavigatorActivity_26),
								  		 R.drawable.messagebox_critical,
								  		 TApplication.getRString(R.string.IDiskNavigatorActivity_27) + e.getMessage(),
								  		 TApplication.getRString(R.string.generic_label_OK),
								  		 true);
							TLog.error(TAG, TLog.getStackTraceString(e));
						}catch(ConnectionException e){
							TLog.error(TAG, TLog.getStackTraceString(e));
						}
					}
				};
				ConnectionManager.ThreadUtil.run(r);					
			}
		};

		Button confirmButton = (Button)currentDialog.findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(renameDlgOkListener);

		TextView label = (TextView)currentDialog.findViewById(R.id.propertiesLabel);
		label.setText(TApplication.getRString(R.string.IDiskNavigatorActivity_25));
		
		EditText text = (EditText)currentDialog.findViewById(R.id.nodeNameInput);		
		text.setText(node.name);
		
		// The comments field is filled only when the node has comments; otherwise it keeps the
		// layout's default text.
		if (node.comments != null)
		{
			TextView comments = (TextView)currentDialog.findViewById(R.id.commentsInput);
			comments.setText(node.comments);
		}

		Button cancelButton = (Button)currentDialog.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				inav.removeDialog(DialogConstants.RENAME_DIALOG);
			}
			
		});

        

        
        return currentDialog;
       
    }
	

	/**
	 * Builds a chooser of local folders. Confirming queues a download of the node into the folder
	 * the chooser currently shows.
	 */
	public static Dialog createIDiskSaveToSDCardDialog(final NavigatorInterface inav, final Node node){
		final String TAG = "Dialogs." + Thread.currentThread().getStackTrace()[1].getMethodName();
		final NodeChooserDialog nodeChooserDialog = new NodeChooserDialog(inav, NodeChooserDialog.LOCAL_FOLDER_NODES);
		nodeChooserDialog.setButtonFlags(196608);
		nodeChooserDialog.setTitle(TApplication.getRString(R.string.IDiskNavigatorActivity_17));
		Dialogs.applyDialogConfig(nodeChooserDialog);

		View.OnClickListener confirmListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The transfer request travels through TApplication.transferBuffer, which is set
				// before startService is called. The chooser's current directory is cast to PFile
				// as the destination, and the node is cast to IFile as the source.
				Intent service = new Intent(inav.getContext(), TransferenceService.class);
				Node selectedNode = node;
				Node target = nodeChooserDialog.getCurrentDir();
				TransferenceData td = new TransferenceData();
				td.type = 1;
				td.destination = (PFile)target.node;
				td.source = (IFile)selectedNode.node;
				TApplication.getInstance().transferBuffer = td;
				inav.startService(service);
				TLog.error(TAG, "Download path: '" + td.source.getAbsolutePath() + "'");
				inav.removeDialog(DialogConstants.SAVE_TO_SDCARD_DIALOG);
			}
		};
		
		nodeChooserDialog.setConfirmListener(confirmListener);
		nodeChooserDialog.setCancelable(true);
		
		
		return nodeChooserDialog;
	}
	
	/**
	 * Attaches the node before the background and config are applied, and returns the dialog
	 * without showing it.
	 */
	public static NetworkActionDialog createNetworkActionDialog(final NavigatorInterface inav, final Node node){
		NetworkActionDialog networkActionDialog = new NetworkActionDialog(inav.getContext(), inav);
		networkActionDialog.setNode(node); 
		networkActionDialog.getWindow().setBackgroundDrawable(Styles.getDefaultActionDialogBack(inav.getContext()));
		applyDialogConfig(networkActionDialog);
		return networkActionDialog;
	}
	
	/**
	 * Deletes the node only after the OK button is pressed, and never for type 0. The dialog with
	 * id 29 is removed after a successful delete or a cancel; any exception shows an error dialog.
	 */
	@Review
	public static Dialog deleteAction(final NavigatorInterface inav, final Node node){
		String TAG = "Dialogs." + Thread.currentThread().getStackTrace()[1].getMethodName();
		// The log runs when the confirmation dialog is built, before the user confirms, so it
		// records requests rather than completed deletes.
		TLog.error(TAG,"Deleting " + node.path);
		
	    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface arg0, int arg1) {
				// For namespace nodes, OK does nothing beyond AlertDialog's own dismiss of the
				// confirmation.
				if(node.type != Node.NAMESPACE){
					INode iDiskFile = (INode)(node.node);
					try {
						iDiskFile.delete();
						// The view reloads before the DELETE_DIALOG id is removed. If delete
						// throws, neither step runs and the alert shows a fixed message instead of
						// the exception text.
						inav.reload();
						inav.removeDialog(DialogConstants.DELETE_DIALOG);
					} catch (Exception e) {
						TLog.error("NavigatorFragment",TLog.getStackTraceString(e));
							Dialogs.show(inav.getContext(),
									TApplication.getRString(R.string.NavigatorActivity_60),
									R.drawable.messagebox_critical,
									TApplication.getRString(R.string.NavigatorActivity_61),
									TApplication.getRString(R.string.generic_label_OK),
									true);
					}			
				}

	        }
	    };

	    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface arg0, int arg1) {
	        	inav.removeDialog(DialogConstants.DELETE_DIALOG);
	        }
	    };

	    // Back or a tap outside also removes the id, so every way of closing without deleting
	    // frees it for a fresh dialog.
	    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				inav.removeDialog(DialogConstants.DELETE_DIALOG);
			}
		};

        AlertDialog.Builder builder = 
        	new AlertDialog.Builder(inav.getContext());
        builder.setMessage(TApplication.getRString(R.string.NavigatorActivity_64));
        builder.setTitle(TApplication.getRString(R.string.NavigatorActivity_63));
        builder.setCancelable(true);
        builder.setPositiveButton(TApplication.getRString(R.string.generic_label_OK), okListener);
        builder.setNegativeButton(TApplication.getRString(R.string.generic_label_Cancel), cancelListener);
        builder.setOnCancelListener(onCancelListener);
        // Built and shown here directly, not through execShow, so there is no nested loop. The
        // dialog is returned already visible.
        return builder.show();
	}
}
