/*
 * Shows a dialog where the user picks write, wake-up and connection-state permissions and a
 * comment, then shares a PFile with chosen contacts through ShareManager. setShareData must supply
 * the contacts, file and filter before OK is pressed. OK shows a progress dialog and starts a
 * thread that only posts shareExecuterRunnable to viewHandler, which passes the share work to
 * ConnectionManager.ThreadUtil.run. That work turns each contact into a Person, collects
 * permission letters, calls ShareManager.share and reports every error in a dialog. At the end it
 * removes this dialog and the contact chooser dialog and dismisses the progress dialog.
 */
package com.ixberen.mobile.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.ixberen.client.api.INode;
import com.ixberen.client.api.PFile;
import com.ixberen.client.api.Person;
import com.ixberen.client.api.ShareData;
import com.ixberen.client.api.ShareManager;
import com.ixberen.mobile.android.data.ContactData;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.values.CONST;
import com.ixberen.mobile.android.values.DialogConstants;

public class DeviceShareDialog extends Dialog{

    private final static String TAG = "DeviceShareDialog";
    private Activity parentActivity;

    /**
     * Reset to false by setShareData; while false, executeShareAndWait shows the progress dialog
     * that the share's finally block dismisses.
     */
    private boolean isRelation;  
    /**
     * Each Node here must wrap a ContactData, since the share work casts node.node to it.
     */
    private Node[] contacts;
    private INode file;

    private Button okButton, closeButton;
    private ToggleButton permissionWriteCheck, permissionWakeupCheck, permissionWifiOnOff;
    private ProgressDialog progressDialog;
    private ShareDialogData shareDialogData;
    
    public DeviceShareDialog(Context context) {
        super(context);
        // Every constructor sets parentActivity, which Close and the end of a share both use.
        // The context must be an Activity.
        this.parentActivity = (Activity) context;
        init();
    }

    public DeviceShareDialog(Context context, int theme) {
        super(context, theme);
        this.parentActivity = context instanceof Activity ? (Activity) context : null;
        init();
    }

    public DeviceShareDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.parentActivity = context instanceof Activity ? (Activity) context : null;
        init();
    }

    /**
     * Must be called before OK is pressed, because the share work reads contacts, file and
     * shareFilter from the values stored here.
     */
    public void setShareData(ShareDialogData shareDialogData){
        isRelation = false;
        this.shareDialogData = shareDialogData;
        contacts = shareDialogData.persons;
        file = shareDialogData.file;
    }
    
    void init(){
        setContentView(R.layout.device_share_dialog_layout);
        this.setTitle(TApplication.getRString(R.string.ShareDialog_1));
        Drawable bg = this.getContext().getResources().getDrawable(R.drawable.dialog_back);
        bg.setAlpha(CONST.DIALOG_BACK_TRANS);
        this.getWindow().setBackgroundDrawable(bg);
        this.setCancelable(true);
        
        permissionWriteCheck = (ToggleButton)findViewById(R.id.permissionWriteCheckOnOff);
        permissionWakeupCheck = (ToggleButton)findViewById(R.id.permissionWakeupCheckOnOff);
        permissionWifiOnOff = (ToggleButton)findViewById(R.id.permissionWifiOnOff);
        okButton = (Button) findViewById(R.id.shareOk);
        closeButton = (Button) findViewById(R.id.shareClose);

        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                executeShareAndWait();
            }
        });

        closeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through the Activity's managed dialogs, so removeDialog dismisses
                // this dialog and drops it from the Activity's cache.
                parentActivity.removeDialog(DialogConstants.DEVICE_SHARE_DIALOG);
            }
        });
    }
    
    public void executeShareAndWait(){
        if(!isRelation){
            progressDialog = ProgressDialog.show(getContext(), TApplication.getRString(R.string.ShareDialog_4), TApplication.getRString(R.string.ShareDialog_3), true);
        } 
        // The new thread does nothing but post to viewHandler, so shareExecuterRunnable runs on
        // the thread that owns viewHandler.
        Thread t = new Thread(new Runnable() {

            public void run() {
                viewHandler.post(shareExecuterRunnable);
            }
        });
        t.start();
    }

    /**
     * Created during construction of the dialog, so it is bound to the looper of that thread.
     */
    final Handler viewHandler = new Handler();

    final Runnable shareExecuterRunnable = new Runnable() {
        @Override
        public void run() {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                	EditText shareCommentsText = (EditText)DeviceShareDialog.this.findViewById(R.id.shareCommentsText);
                	try {
                		// The array has one slot per contact and i advances in the same order, so
                		// sharingPersons[i] lines up with contacts by position.
                		Person[] sharingPersons = new Person[contacts.length];
                		int i = 0;
                		for(Node nodePerson:contacts){
                			ContactData contact = (ContactData)nodePerson.node;
                			if(contact.person == null){//if from android's contacts
                				// A contact without a Person is turned into one from its name,
                				// email and cellphone, then registered through
                				// ShareManager.createPerson.
                				Person newP = new Person(contact.name,contact.email,contact.cellphone);
                				sharingPersons[i] = ShareManager.createPerson(newP);
                			} else {//if from Ixberen's contacts
                				sharingPersons[i] = contact.person;
                			}
                			i++;
                		}
                		// Each checked toggle adds one letter; with none checked, the wrapper
                		// stays as build returned it.
                		ShareManager.PermissionsWrapper permissionWrapper = ShareManager.PermissionsWrapper.build();
                		if(permissionWakeupCheck.isChecked()){ permissionWrapper.add("s");}// s=sleep/wakeup
                		if(permissionWriteCheck.isChecked()){ permissionWrapper.add("w");}// w=write
                		if(permissionWifiOnOff.isChecked()){ permissionWrapper.add("c");}// c=connection state
                		ShareData[] data = ShareManager.share(sharingPersons, (PFile)file, permissionWrapper, 
                				shareCommentsText.getText().toString(), 0, shareDialogData.shareFilter);
                		// Every ShareData that carries an error message opens its own error
                		// dialog, so several failures show several dialogs.
                		for(ShareData sd:data){
                			if (sd.getErrorMessage() != null){
                				Dialogs.show(getContext(), TApplication.getRString(R.string.ShareDialog_10), R.drawable.messagebox_critical, 
                						TApplication.getRString(R.string.ShareDialog_11) + sd.getErrorMessage(), TApplication.getRString(R.string.generic_label_OK), true);  
                			}
                		}
                	} catch (Exception e) {
                		// Any exception while building persons or sharing shows one error dialog
                		// with the exception's message and logs the stack trace.
                		Dialogs.show(getContext(), TApplication.getRString(R.string.ShareDialog_10), R.drawable.messagebox_critical, 
                				TApplication.getRString(R.string.ShareDialog_11) + e.getMessage(), TApplication.getRString(R.string.generic_label_OK), true);  
                		TLog.error(TAG, TLog.getStackTraceString(e));
                	} finally {
                		// Runs on success and on failure, closing the contact chooser, this dialog
                		// and the progress dialog.
                		parentActivity.removeDialog(DialogConstants.CONTACT_DIALOG_FOR_DEVICE_SHARE);
                		parentActivity.removeDialog(DialogConstants.DEVICE_SHARE_DIALOG);//close share dialog
                		progressDialog.dismiss();
                	}
                }
            };
            ConnectionManager.ThreadUtil.run(run);
        }
    };	
    
    /**
     * Input for setShareData: persons are the chosen contact nodes, file is the item to share, and
     * shareFilter is passed on to ShareManager.share.
     */
    public static class ShareDialogData{
        Node[] persons;
        PFile file;
        NodeChooserDialog nodeChooserDialog;
        ShareManager.ShareFilter shareFilter;
    }
}
