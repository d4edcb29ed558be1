/*
 * Builds the action dialog shown for a node, with its button set chosen by the type passed to the
 * constructor: search results, folder or file actions. The constructor inflates one of three
 * layouts, finds the buttons by id and wires each to a listener that asks the NavigatorInterface
 * to show a follow-up dialog, change the clipboard or remove this dialog. setNode must run before
 * any button is used: it stores the node the listeners read, picks the share listener, fills the
 * node header and enables or disables buttons from the node's shared, complete, gdataID and type
 * fields. Closing the dialog, or any path that stops it, removes it through the navigator by its
 * type.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.FileTransferSet;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.TransferenceException;
import com.ixberen.client.api.clipboard.Clipboard;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.process.Executer;
import com.ixberen.mobile.android.process.MimeFinder;
import com.ixberen.mobile.android.values.DialogConstants;

import java.io.File;
import java.net.URL;

public class IDiskActionDialog extends Dialog {

   private static final String TAG = "IDiskActionDialog";

   private LinearLayout shareNotification;
   private ImageButton trfNotification;

   /**
    * Node the listeners act on; it is null until setNode is called, and the listeners that read it
    * assume that call has happened.
    */
   private Node node;
   private TButton2 transferButton;
   private TButton2 shareButton;
   private TButton2 trfButton;
   private TButton2 blutoothButton;
   private TButton2 gdoscButton;
   private TButton2 copyButton;
   private TButton2 cutButton;
   private TButton2 openButton;
   private TButton2 closeButton;
   private TButton2 deleteButton;
   private TButton2 renameButton;
   private NavigatorInterface inav;
   /**
    * Used as the id when this dialog removes itself through the navigator, which lets the same
    * listeners serve all three layouts.
    */
   private int type;
   /**
    * Holds the same value as type but is only read by setNode to decide which buttons to enable.
    */
   private int dialogType;
   private LinearLayout dialogContainer;
   private TButton2 execFileButton;

   private TButton2 smsAcessButton;

   private NodeView nodeView;

   final Handler viewHandler = new Handler();

   /**
    * Opens the delete dialog for the selected node.
    */
   private View.OnClickListener deleteButtonListener = new View.OnClickListener() {
      // Shows the delete dialog first and then removes this dialog by its own type, so the
      // listener works in both the folder and file layouts that wire it.
      public void onClick(View v) {
         inav.showDialog(DialogConstants.DELETE_DIALOG);
         inav.removeDialog(IDiskActionDialog.this.type);
      }
   };

   private View.OnClickListener smsUrlAccessButtonListener = new View.OnClickListener() {
      public void onClick(View v) {
         // Wired only for the search and file layouts, in the block they share in the constructor.
         inav.showDialog(DialogConstants.SMS_ACCESS_DIALOG);
         inav.removeDialog(DialogConstants.NETWORK_ACTION_DIALOG);
      }

   };
   /**
    * Opens the rename dialog for the selected node.
    */
   private View.OnClickListener renameButtonListener = new View.OnClickListener() {
      // Same show-then-remove order as delete, so the rename dialog opens as this one goes away.
      public void onClick(View v) {
         inav.showDialog(DialogConstants.RENAME_DIALOG);
         inav.removeDialog(IDiskActionDialog.this.type);
      }
   };

   /**
    * Opens the selected folder.
    */
   private View.OnClickListener openButtonListener = new View.OnClickListener() {
      // Navigates into the stored node, so setNode must already have run; only the folder layout
      // wires this button.
      public void onClick(View v) {
         inav.goToAction(node);
         inav.removeDialog(IDiskActionDialog.this.type);
      }
   };

   /**
    * Execute current file.
    */

   private View.OnClickListener execButtonListener = new View.OnClickListener() {
      public void onClick(View v) {
         // Hands execution to NetworkActionDialog; the cast requires node.node to be an IFile,
         // which holds for the search and file layouts that wire this button.
         NetworkActionDialog.executeFile((IFile) IDiskActionDialog.this.node.node, IDiskActionDialog.this.inav);
      }
   };

   /**
    * Execute current file.
    */
   private View.OnClickListener execButtonListener_OLD = new View.OnClickListener() {
      public void onClick(View v) {
         // Declared final so the worker thread and the posted runnable below can capture it.
         final IFile ifile = (IFile) IDiskActionDialog.this.node.node;
         TLog.error(TAG, "----> " + ifile.getName() + " " + ifile.isDirectory());

         // The local attempt uses the IFile's absolute path as a device path.
         File file = new File(ifile.getAbsolutePath());
         final String mimeType = MimeFinder.findMime(getContext(), file);
         // A null mime type short-circuits, so Executer is never called without a type and the
         // warning is shown instead.
         if (mimeType == null || !Executer.execute(getContext(), file, mimeType, false)) {
            showCannotExecuteFileMessage();
         } else {
            // Only when the local execute call returns true does the code go on to build a stream
            // URL on a worker thread, with a progress dialog shown meanwhile.
            String message = TApplication.getRString(R.string.IDiskActionDialog_25);
            message += TApplication.getRString(R.string.IDiskActionDialog_26);
            final Dialog waitForURLDialog = ProgressDialog.show(getContext(), TApplication.getRString(R.string.IDiskActionDialog_27),
                  message, true);
            Thread t = new Thread(new Runnable() {
               public void run() {
                  try {
                     // Runs on the worker thread, so any blocking in creating the transfer set or
                     // the stream URL stays off the UI thread.
                     FileTransferSet fts = Peer.getRunningInstance().createFileTransferSet();
                     // Final so the runnable posted to the view handler can read it.
                     final URL url = fts.createStreamURL(ifile);
                     Runnable executeRunb = new Runnable() {
                        public void run() {
                           waitForURLDialog.dismiss();
                           boolean canExecute = Executer.execute(getContext(), url.toString(), mimeType, true);
                           if (!canExecute)
                              showCannotExecuteFileMessage();
                        }
                     };
                     // Posted to the navigator's handler so dismissing the progress dialog and
                     // launching the URL run on that handler's thread rather than the worker
                     // thread.
                     inav.getViewHandler().post(executeRunb);

                  } catch (ConnectionException e) {
                     e.printStackTrace();

                  } catch (TransferenceException e) {
                     // Dismisses the progress dialog before showing the error, so both are not on
                     // screen at once.
                     if (waitForURLDialog != null)
                        waitForURLDialog.dismiss();
                     e.printStackTrace();
                     Dialogs.show(getContext(), TApplication.getRString(R.string.IDiskActionDialog_28), R.drawable.messagebox_critical, TApplication.getRString(R.string.IDiskActionDialog_29),
                           TApplication.getRString(R.string.generic_label_Close), true);
                  }
               }
            });
            t.start();
            // Removes the file action dialog right after starting the thread, without waiting for
            // the URL.
            inav.removeDialog(DialogConstants.FILE_ACTION_DIALOG);
         }
      }
   };

   private View.OnClickListener bluetoothButtonListener = new View.OnClickListener() {
      public void onClick(View v) {
         // Shows the info dialog while leaving this dialog open, unlike most listeners here.
         inav.showDialog(DialogConstants.FILE_INFO_DIALOG);
      }
   };

   /**
    * Copy file to clipboard.
    */
   private View.OnClickListener copyButtonListener = new View.OnClickListener() {
      public void onClick(View v) {
         // Copy passes 1 and cut below passes 2; the two listeners differ only in that value.
         Clipboard.getInstance().setTransferData(IDiskActionDialog.this.node, 1);
         inav.removeDialog(IDiskActionDialog.this.type);
         // Notifies the navigator after this dialog is removed, once the clipboard already holds
         // the node.
         inav.notifyForClipboarData();
      }
   };

   /**
    * Cut file to clipboard.
    */
   private View.OnClickListener cutButtonListener = new View.OnClickListener() {
      public void onClick(View v) {
         Clipboard.getInstance().setTransferData(IDiskActionDialog.this.node, 2);
         inav.removeDialog(IDiskActionDialog.this.type);
         inav.notifyForClipboarData();
      }
   };

   /**
    * Routes the node to its default icon action.
    */
   private View.OnClickListener mmsButtonListener = new View.OnClickListener() {

      public void onClick(View v) {
         // Any existing dialog registered as GDOCS_CREATE_DIALOG is removed before the node is
         // routed to its default icon action.
         inav.removeDialog(DialogConstants.GDOCS_CREATE_DIALOG);
         NodeView.DefaultIconAction.routeEvent(node, inav);
         inav.removeDialog(IDiskActionDialog.this.type);
      }
   };

   private View.OnClickListener closeButtonListener = new View.OnClickListener() {

      public void onClick(View v) {
         // Delegates to close(), so the close button removes the dialog through the navigator
         // instead of only dismissing it.
         close();
      }
   };

   // Share
   private View.OnClickListener shareButtonListenerNotIsShared = new View.OnClickListener() {
      public void onClick(View v) {
         // Used when the node is not shared: opens the contact dialog so a share can be set up.
         inav.showDialog(DialogConstants.CONTACT_DIALOG);
         inav.removeDialog(IDiskActionDialog.this.type);
      }
   };
   private View.OnClickListener shareButtonListenerIsShared = new View.OnClickListener() {
      public void onClick(View v) {
         // Used when the node is already shared; the chooser is removed before it is shown, so a
         // previously created instance is discarded first.
         inav.removeDialog(DialogConstants.SHARE_CHOOSER);
         inav.showDialog(DialogConstants.SHARE_CHOOSER);
         inav.removeDialog(IDiskActionDialog.this.type);
      }
   };

   private View.OnClickListener trfButtonListener = new View.OnClickListener() {
      public void onClick(View v) {
         inav.showDialog(DialogConstants.NEW_RELATION_DIALOG);
         // dismiss() stops the dialog, and onStop calls close(), so this path also ends with the
         // navigator removing it by type.
         IDiskActionDialog.this.dismiss();
      }
   };

   private View.OnClickListener downloadButtonListener = new View.OnClickListener() {

      public void onClick(View v) {
         TLog.info("TAG", "onlcick");
         // Saving needs mounted external storage; any other state, such as removed or read-only,
         // shows an info dialog and leaves this dialog open.
         String state = Environment.getExternalStorageState();
         if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Dialogs.show(getContext(),
                  TApplication.getRString(R.string.IDiskActionDialog_47),
                  R.drawable.messagebox_info,
                  TApplication.getRString(R.string.IDiskActionDialog_48),
                  TApplication.getRString(R.string.generic_label_OK), true);
         } else {
            // Acts on the navigator's last touched node rather than the node field; for a
            // NAMESPACE node nothing happens and the dialog stays open.
            Node target = inav.getLastTouchedNode();
            if (target.type != Node.NAMESPACE) {
               inav.showDialog(DialogConstants.SAVE_TO_SDCARD_DIALOG);
               IDiskActionDialog.this.dismiss();
            }
         }
      }
   };

   /**
    * type picks one of three layouts; any value other than the search, folder or file constants
    * inflates no layout, and the lookups below that every path runs then get no views.
    */
   public IDiskActionDialog(Context context, int type, NavigatorInterface inav) {
      super(context);
      this.type = type;
      dialogType = type;
      this.inav = inav;
      // Must come before setContentView, since a window feature can only be requested before
      // content is set.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // 21: search actions, 16: folder actions, 15: file actions
      if (type == DialogConstants.SEARCH_DIALOG) {
         // Search branch: its close button gets the horizontal style here, while the file and
         // folder layouts get theirs in the shared block further down.
         this.setContentView(R.layout.search_actions_layout);

         transferButton = (TButton2) findViewById(R.id.saveButton);
         transferButton.setOnClickListener(downloadButtonListener);
         transferButton.setIcon(R.drawable.download);
         transferButton.setStyle(Styles.getHorActionButtonStyle(context));

         shareButton = (TButton2) findViewById(R.id.shareButton);
         shareButton.setIcon(R.drawable.share);
         shareButton.setStyle(Styles.getHorActionButtonStyle(context));
         shareNotification = (LinearLayout) findViewById(R.id.shareNotificationImgView);
         shareNotification.setVisibility(View.GONE);

         trfButton = (TButton2) findViewById(R.id.trfButton);
         trfButton.setOnClickListener(trfButtonListener);
         trfButton.setIcon(R.drawable.new_relation);
         trfButton.setText(TApplication.getRString(R.string.new_relation_label));
         trfButton.setStyle(Styles.getHorActionButtonStyle(context));
         // Looked up but given no listener or visibility in the shown code.
         trfNotification = (ImageButton) findViewById(R.id.trfNotificationImgView);

         blutoothButton = (TButton2) findViewById(R.id.blutoothButton);
         blutoothButton.setOnClickListener(bluetoothButtonListener);
         blutoothButton.setIcon(R.drawable.file_info);
         blutoothButton.setStyle(Styles.getHorActionButtonStyle(context));

         gdoscButton = (TButton2) findViewById(R.id.mmsButton);
         gdoscButton.setOnClickListener(mmsButtonListener);
         gdoscButton.setIcon(R.drawable.gdocs_32);
         gdoscButton.setStyle(Styles.getHorActionButtonStyle(context));

         closeButton = (TButton2) findViewById(R.id.closeButton);
         closeButton.setOnClickListener(closeButtonListener);
         closeButton.setIcon(R.drawable.close);
         closeButton.setStyle(Styles.getHorActionButtonStyle(context));
         closeButton.setText(TApplication.getRString(R.string.generic_label_Close));

      } else if (type == DialogConstants.DIRECTORY_ACTION_DIALOG) {

         // Folder branch wires only the open button here; rename, cut, delete, share and close
         // come from the block shared with the file layout.
         this.setContentView(R.layout.idisk_folder_actions);

         openButton = (TButton2) findViewById(R.id.openButton);
         openButton.setOnClickListener(openButtonListener);
         openButton.setIcon(R.drawable.play);
         openButton.setStyle(Styles.getSecondaryHorActionButtonStyle(context));
         openButton.setText(TApplication.getRString(R.string.IDiskActionDialog_2));
         openButton.setDescription(TApplication.getRString(R.string.IDiskActionDialog_3));

      } else if (type == DialogConstants.FILE_ACTION_DIALOG) {
         // File branch: the exec, SMS, close, rename, cut, delete and share buttons are set up in
         // the two shared blocks below.
         this.setContentView(R.layout.idisk_actions_layout);

         transferButton = (TButton2) findViewById(R.id.saveButton);
         transferButton.setOnClickListener(downloadButtonListener);
         transferButton.setIcon(R.drawable.download);
         transferButton.setStyle(Styles.getHorActionButtonStyle(context));

         trfButton = (TButton2) findViewById(R.id.trfButton);
         trfButton.setOnClickListener(trfButtonListener);
         trfButton.setIcon(R.drawable.new_relation);
         trfButton.setText(TApplication.getRString(R.string.new_relation_label));
         trfButton.setStyle(Styles.getSecondaryHorActionButtonStyle(context));
         trfNotification = (ImageButton) findViewById(R.id.trfNotificationImgView);

         blutoothButton = (TButton2) findViewById(R.id.blutoothButton);
         blutoothButton.setOnClickListener(bluetoothButtonListener);
         blutoothButton.setIcon(R.drawable.file_info);
         blutoothButton.setStyle(Styles.getActionButtonStyle(context));

         copyButton = (TButton2) findViewById(R.id.copyButton);
         copyButton.setOnClickListener(copyButtonListener);
         copyButton.setIcon(R.drawable.copy);
         copyButton.setStyle(Styles.getSecondaryHorActionButtonStyle(context));
         copyButton.setText(TApplication.getRString(R.string.IDiskActionDialog_4));
         copyButton.setDescription(TApplication.getRString(R.string.IDiskActionDialog_5));

         gdoscButton = (TButton2) findViewById(R.id.mmsButton);
         gdoscButton.setOnClickListener(mmsButtonListener);
         gdoscButton.setIcon(R.drawable.gdocs_32);
         gdoscButton.setStyle(Styles.getSecondaryHorActionButtonStyle(context));
      }
      // Search and file layouts both contain the transfer, gdocs, info, exec and SMS buttons, so
      // their texts and listeners are set in one place.
      if (type == DialogConstants.SEARCH_DIALOG || type == DialogConstants.FILE_ACTION_DIALOG) {
         transferButton.setText(TApplication.getRString(R.string.IDiskActionDialog_6));
         transferButton.setDescription(TApplication.getRString(R.string.IDiskActionDialog_7));
         gdoscButton.setText(TApplication.getRString(R.string.IDiskActionDialog_8));
         gdoscButton.setDescription(TApplication.getRString(R.string.IDiskActionDialog_9));
         blutoothButton.setText(TApplication.getRString(R.string.IDiskActionDialog_10));
         blutoothButton.setDescription(TApplication.getRString(R.string.IDiskActionDialog_11));
         execFileButton = (TButton2) findViewById(R.id.execFileButton);
         execFileButton.setIcon(R.drawable.play);
         execFileButton.setOnClickListener(execButtonListener);
         execFileButton.setStyle(Styles.getHorActionButtonStyle(context));
         execFileButton.setText(TApplication.getRString(R.string.IDiskActionDialog_12));
         execFileButton.setDescription(TApplication.getRString(R.string.IDiskActionDialog_13));

         smsAcessButton = (TButton2) findViewById(R.id.smsAccessButton);
         smsAcessButton.setOnClickListener(smsUrlAccessButtonListener);
         smsAcessButton.setStyle(Styles.getHorActionButtonStyle(context));
         smsAcessButton.setIcon(R.drawable.menu_send);
         smsAcessButton.setText(TApplication.getRString(R.string.NetworkActionDialog_1));
         smsAcessButton.setDescription(TApplication.getRString(R.string.NetworkActionDialog_2));
      }
      // Folder and file layouts share the close, rename, cut, delete and share buttons; for the
      // file layout this block is also where closeButton gets its listener.
      if (type == DialogConstants.DIRECTORY_ACTION_DIALOG
            || type == DialogConstants.FILE_ACTION_DIALOG) {
         closeButton = (TButton2) findViewById(R.id.closeButton);
         closeButton.setOnClickListener(closeButtonListener);
         closeButton.setIcon(R.drawable.close);
         closeButton.setStyle(Styles.getActionButtonStyle(context));
         closeButton.setText(TApplication.getRString(R.string.generic_label_Close));

         renameButton = (TButton2) findViewById(R.id.renameButton);
         renameButton.setOnClickListener(renameButtonListener);
         renameButton.setIcon(R.drawable.rename);
         renameButton.setStyle(Styles.getSecondaryHorActionButtonStyle(context));
         renameButton.setText(TApplication.getRString(R.string.IDiskActionDialog_15));
         renameButton.setDescription(TApplication.getRString(R.string.IDiskActionDialog_16));

         cutButton = (TButton2) findViewById(R.id.moveButton);
         cutButton.setOnClickListener(cutButtonListener);
         cutButton.setIcon(R.drawable.cut);
         cutButton.setStyle(Styles.getActionButtonStyle(context));
         cutButton.setText(TApplication.getRString(R.string.IDiskActionDialog_17));

         deleteButton = (TButton2) findViewById(R.id.deleteButton);
         deleteButton.setOnClickListener(deleteButtonListener);
         deleteButton.setIcon(R.drawable.delete);
         deleteButton.setStyle(Styles.getActionButtonStyle(context));
         deleteButton.setText(TApplication.getRString(R.string.IDiskActionDialog_18));

         shareButton = (TButton2) findViewById(R.id.shareButton);
         shareButton.setIcon(R.drawable.share);
         shareButton.setStyle(Styles.getHorActionButtonStyle(context));

         shareNotification = (LinearLayout) findViewById(R.id.shareNotificationImgView);
         // Hidden until setNode finds the node shared and adds a counter to it.
         shareNotification.setVisibility(View.GONE);
      }

      // Every layout inflated above must contain these two ids, or findViewById returns null and
      // the next call throws.
      dialogContainer = (LinearLayout) findViewById(R.id.idiskDialog);
      dialogContainer.setVerticalScrollBarEnabled(false);

      nodeView = (NodeView) findViewById(R.id.idiskActionsNodeInfo);
      // The header shows the node without animation, details or notifications, with a 48 size icon
      // and no icon background.
      NodeView.NodeStyle nodeStyle = new NodeView.NodeStyle();
      nodeStyle.useAnimation = false;
      nodeStyle.labelColor = "#dbdbdb";
      nodeStyle.descriptionColor = "#787878";
      nodeStyle.shadowColor = null;
      nodeStyle.showDetailsAndNotifications = false;
      nodeStyle.iconSize = 48;
      nodeStyle.iconWithBackground = false;
      nodeView.setNodeStyle(nodeStyle);
      getWindow().setBackgroundDrawable(Styles.getDefaultActionDialogBack(context));

      // A cancel by the back key dismisses the dialog, which runs onStop and so removes it through
      // the navigator as well.
      this.setCancelable(true);
   }

   /**
    * The message text comes straight from the context's resources, while the title and button
    * label come through TApplication.
    */
   private void showCannotExecuteFileMessage() {
      String message = getContext().getResources().getString(R.string.open_file_action);
      Dialogs.show(getContext(), TApplication.getRString(R.string.IDiskActionDialog_21), R.drawable.notification_warn,
            message, TApplication.getRString(R.string.generic_label_OK), true);
   }

   public void close() {
      // Removal by type goes through the navigator, which owns this dialog's lifecycle, rather
      // than just hiding it.
      inav.removeDialog(type);
   }

   @Override
   protected void onStop() {
      // close() runs after the framework's own stop handling on every stop, whether from dismiss,
      // cancel or the close button.
      super.onStop();

      this.close();
   }

   private void setShareButtonListener(TButton2 button) {
      // Nothing is wired when the button is null; otherwise the choice follows node.isShared at
      // the time of the call, so a later change to that flag needs another setNode.
      if (button != null)
         if (node.isShared)
            button.setOnClickListener(shareButtonListenerIsShared);
         else
            button.setOnClickListener(shareButtonListenerNotIsShared);
   }

   public void setNode(Node node) {

      // Stored first because setShareButtonListener and the listeners read this field.
      this.node = node;
      setShareButtonListener(shareButton);
      nodeView.setNode(node, false);

      // Cleared first so repeated setNode calls on the same dialog do not stack share counters.
      shareNotification.removeAllViews();

      if (node.isShared) {
         // A shared node is taken to wrap an IFile, which supplies the share count.
         IFile file = (IFile) node.node;

         shareButton.setText(TApplication.getRString(R.string.IDiskActionDialog_31));
         shareButton.setDescription(TApplication.getRString(R.string.IDiskActionDialog_32));

         // The count is turned into text by string concatenation, for example 3 becomes "3".
         View shareCounter = Shapes.getVersionIconView(getContext(), "" + file.getSharesCount());

         shareNotification.setVisibility(View.VISIBLE);
         shareNotification.addView(shareCounter);

      } else {

         shareButton.removeNotification();
         shareButton.setText(TApplication.getRString(R.string.IDiskActionDialog_34));
         // Unshared nodes get a description that depends on whether the node is a directory.
         if (node.type == Node.DIRECTORY)
            shareButton.setDescription(TApplication.getRString(R.string.IDiskActionDialog_35));
         else
            shareButton.setDescription(TApplication.getRString(R.string.IDiskActionDialog_36));

         shareNotification.setVisibility(View.GONE);
      }
      boolean isButVisible;
      // The 21 branch touches only buttons the search layout wires; the 15 branch adds cutButton,
      // which the file layout wires, and 16 touches the folder buttons.
      if (dialogType == 21) {

         // The gdocs button is disabled only when the file is not GData compatible and has no
         // gdataID; otherwise it is enabled and its text depends on whether a gdataID exists.
         if (!((IFile) node.node).isGDataCompatible() && node.gdataID == null) {
            gdoscButton.setEnabled(false);
         } else {
            gdoscButton.setEnabled(true);

            if (node.gdataID != null) {
               gdoscButton.setText(TApplication.getRString(R.string.IDiskActionDialog_41));
            } else {
               gdoscButton.setText(TApplication.getRString(R.string.IDiskActionDialog_42));
            }
         }

         // Actions are enabled only for a complete node without a gdataID: complete with gdataID
         // gives false, incomplete gives false, complete with null gdataID gives true.
         if (node.isComplete && node.gdataID != null)
            isButVisible = false;
         else
            isButVisible = node.isComplete;

         transferButton.setEnabled(isButVisible);
         shareButton.setEnabled(isButVisible);
         trfButton.setEnabled(isButVisible);
         // The info button stays enabled whatever the node's state.
         blutoothButton.setEnabled(true);

      } else if (dialogType == 15) {

         // Same gdocs rule as the search branch, with the file layout's own labels.
         if (!((IFile) node.node).isGDataCompatible() && node.gdataID == null) {
            gdoscButton.setEnabled(false);
         } else {
            gdoscButton.setEnabled(true);

            if (node.gdataID != null) {
               gdoscButton.setText(TApplication.getRString(R.string.IDiskActionDialog_43));
            } else {
               gdoscButton.setText(TApplication.getRString(R.string.IDiskActionDialog_44));
            }
         }

         if (node.isComplete && node.gdataID != null)
            isButVisible = false;
         else
            isButVisible = node.isComplete;

         transferButton.setEnabled(isButVisible);
         shareButton.setEnabled(isButVisible);
         trfButton.setEnabled(isButVisible);
         blutoothButton.setEnabled(true);
         // Cut follows the same flag; rename and delete are not set in this branch.
         cutButton.setEnabled(isButVisible);

      } else if (dialogType == 16) {

         // IXBEREN and NAMESPACE nodes both have rename, cut, delete and share disabled; any other
         // node type gets all four enabled. The open button is never disabled.
         if (node.type == Node.IXBEREN) {

            renameButton.setEnabled(false);
            cutButton.setEnabled(false);
            deleteButton.setEnabled(false);
            shareButton.setEnabled(false);

         } else if (node.type == Node.NAMESPACE) {
            renameButton.setEnabled(false);
            cutButton.setEnabled(false);
            deleteButton.setEnabled(false);
            shareButton.setEnabled(false);
         } else {
            renameButton.setEnabled(true);
            cutButton.setEnabled(true);
            deleteButton.setEnabled(true);
            shareButton.setEnabled(true);
         }
      }
   }
}
