/*
 * Builds the action dialog for a node selected in the network files list. The constructor inflates
 * the layout, styles the buttons and attaches most listeners; setNode then binds the Node and sets
 * each button's text, visibility and enabled state for it. Most listeners open the next dialog
 * through the NavigatorInterface and remove this one by its DialogConstants id. executeFile opens
 * a file either directly or through an IFileStreamTask or PFileStreamTask on a new thread behind a
 * progress dialog. The download button hands the chosen source and target to TransferenceService
 * through a buffer on the application instance.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.ixberen.client.api.BaseNode;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Device;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.INode;
import com.ixberen.client.api.NetworkConnectivity;
import com.ixberen.client.api.NetworkMode;
import com.ixberen.client.api.PFile;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.clipboard.Clipboard;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.TransferenceData;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.process.Executer;
import com.ixberen.mobile.android.process.MimeFinder;
import com.ixberen.mobile.android.service.TransferenceService;
import com.ixberen.mobile.android.values.DialogConstants;

import java.io.File;

/**
*
* Store for an active node in the network files list, all the
* actions that can be performed to manipulate the file.
*
* A node is the item selected on the files list. It can represent a file for which
* the user can perform some action on or a directory to navigate the network files
*
*/

public class NetworkActionDialog extends Dialog {

	// Dialog types
	public static final int DIRECTORY_TYPE_DIALOG = 11;
	public static final int FILE_TYPE_DIALOG = 22;

	/**
	 * Log tag used by the exec listener and executeFile.
	 */
	private static String TAG = "NetworkActionDialog";

	/**
	 * Source of the context and the channel for showing and removing dialogs, loading directories
	 * and starting services.
	 */
	private NavigatorInterface inav;
	private NodeView nodeView;
	/**
	 * Assigned only in setNode and null until then, so the copy, exec and share listeners and
	 * setShareButtonListener need setNode to have run first.
	 */
	private Node node;
	private LinearLayout dialogContainer;
	/**
	 * Holds the share counter view that setNode adds for shared nodes; emptied on every setNode
	 * call.
	 */
	private LinearLayout shareNotification;
	private LinearLayout shareComposite;
	private TButton2 deviceAccessButton;
	private TButton2 copyButton;
	private TButton2 smsAcessButton;
	private TButton2 renameButton;
	private TButton2 deleteButton;
	private TButton2 execFileButton;
	private TButton2 infoButton;
	private TButton2 transferButton;
	private TButton2 closeButton;

	/**
	 * Everything set here depends only on the context; node-specific labels, visibility and the
	 * share listener are applied later by setNode.
	 */
	public NetworkActionDialog(Context context, NavigatorInterface navigatorActivity) {

		super(context);
		inav = navigatorActivity;

		// The window feature has to be requested before setContentView adds content; Android
		// rejects the request afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.network_actions_layout);

		// Text and icon are left to setNode because they depend on whether the node's device is
		// local.
		transferButton = (TButton2) findViewById(R.id.downloadButton);
		transferButton.setOnClickListener(downloadButtonListener);
		transferButton.setStyle(Styles.getHorActionButtonStyle(context));

		smsAcessButton = (TButton2) findViewById(R.id.smsAccessButton);
		smsAcessButton.setOnClickListener(smsUrlAccessButtonListener);
		smsAcessButton.setStyle(Styles.getHorActionButtonStyle(context));
		smsAcessButton.setIcon(R.drawable.menu_send);
		smsAcessButton.setText(TApplication.getRString(R.string.NetworkActionDialog_1));
		smsAcessButton.setDescription(TApplication.getRString(R.string.NetworkActionDialog_2));

		// No click listener here: setShareButtonListener picks one in setNode from node.isShared.
		deviceAccessButton = (TButton2) findViewById(R.id.deviceAccessButton);
		deviceAccessButton.setStyle(Styles.getHorActionButtonStyle(context));
		deviceAccessButton.setIcon(R.drawable.menu_device_share);

		shareComposite = (LinearLayout) findViewById(R.id.sharingComposite);
		shareNotification = (LinearLayout) findViewById(R.id.shareNotificationImgView);
		// Hidden until setNode finds a shared node and adds a counter.
		shareNotification.setVisibility(View.GONE);

		execFileButton = (TButton2) findViewById(R.id.execFileButton);
		execFileButton.setIcon(R.drawable.play);
		execFileButton.setOnClickListener(execButtonListener);
		execFileButton.setStyle(Styles.getHorActionButtonStyle(context));

		// The info action uses the layout view with id blutoothButton.
		infoButton = (TButton2) findViewById(R.id.blutoothButton);
		infoButton.setOnClickListener(infoButtonListener);
		infoButton.setIcon(R.drawable.file_info);
		infoButton.setStyle(Styles.getSecondaryHorActionButtonStyle(context));
		infoButton.setText(TApplication.getRString(R.string.NetworkActionDialog_3));
		infoButton.setDescription(TApplication.getRString(R.string.NetworkActionDialog_4));

		copyButton = (TButton2) findViewById(R.id.copyButton);
		copyButton.setOnClickListener(copyButtonListener);
		copyButton.setIcon(R.drawable.copy);
		copyButton.setStyle(Styles.getSecondaryHorActionButtonStyle(context));
		copyButton.setText(TApplication.getRString(R.string.NetworkActionDialog_5));
		copyButton.setDescription(TApplication.getRString(R.string.NetworkActionDialog_6));

		renameButton = (TButton2) findViewById(R.id.renameButton);
		renameButton.setOnClickListener(renameButtonListener);
		renameButton.setIcon(R.drawable.rename);
		renameButton.setStyle(Styles.getSecondaryHorActionButtonStyle(context));
		renameButton.setText(TApplication.getRString(R.string.NetworkActionDialog_7));
		renameButton.setDescription(TApplication.getRString(R.string.NetworkActionDialog_8));

		deleteButton = (TButton2) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(deleteButtonListener);
		deleteButton.setIcon(R.drawable.delete);
		deleteButton.setStyle(Styles.getActionButtonStyle(context));
		deleteButton.setText(TApplication.getRString(R.string.NetworkActionDialog_9));

		closeButton = (TButton2) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(closeButtonListener);
		closeButton.setIcon(R.drawable.close);
		closeButton.setStyle(Styles.getActionButtonStyle(context));
		closeButton.setText(TApplication.getRString(R.string.generic_label_Close));

		dialogContainer = (LinearLayout) findViewById(R.id.networkDialog);
		dialogContainer.setVerticalScrollBarEnabled(false);

		nodeView = (NodeView) findViewById(R.id.idiskActionsNodeInfo);
		NodeView.NodeStyle nodeStyle = new NodeView.NodeStyle();
		nodeStyle.useAnimation = false;
		nodeStyle.labelColor = "#ffffff";
		nodeStyle.descriptionColor = "#ffffff";
		nodeStyle.shadowColor = null;
		nodeStyle.showDetailsAndNotifications = false;
		nodeStyle.iconSize = 96;
		nodeStyle.iconWithBackground = false;
		nodeView.setNodeStyle(nodeStyle);

		// Cancelling triggers onStop, which calls close, so the navigator drops this dialog's id
		// however it is closed.
		setCancelable(true);
	}

	/**
	 * Inform the user that it is not possible to execute the incoming command.
	 *
	 * @param context
	 */
	static void showCannotExecuteFileMessage(Context context) {

		// The body text comes from the context's resources while the title and button text come
		// from TApplication.getRString.
		String message = context.getResources().getString(R.string.open_file_action);
		Dialogs.show(context, TApplication.getRString(R.string.NetworkActionDialog_13),
						R.drawable.notification_warn,
						message, TApplication.getRString(R.string.generic_label_OK), true);
	}

	/**
	 * Also reached from onStop, so it runs both when the close button is pressed and when the
	 * dialog stops.
	 */
	public void close() {
		// 23 is the id this dialog is shown with
		inav.removeDialog(DialogConstants.NETWORK_ACTION_DIALOG);
	}

	private View.OnClickListener renameButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The rename dialog is shown before this one is removed, and the delete and SMS
			// listeners follow the same order.
			inav.showDialog(DialogConstants.RENAME_DIALOG);
			inav.removeDialog(DialogConstants.NETWORK_ACTION_DIALOG);

		}
	};

	private View.OnClickListener smsUrlAccessButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			inav.showDialog(DialogConstants.SMS_ACCESS_DIALOG);
			inav.removeDialog(DialogConstants.NETWORK_ACTION_DIALOG);

		}
	};

	private View.OnClickListener copyButtonListener = new View.OnClickListener() {

		/**
		 * copy the selected file to the clipboard
		 */

		@Override
		public void onClick(View v) {
			// Stores the current node in the shared Clipboard; the navigator is notified after
			// this dialog is removed so it can react to the new clipboard data.
			Clipboard.getInstance().setTransferData(node, 1);
			inav.removeDialog(DialogConstants.NETWORK_ACTION_DIALOG);
			inav.notifyForClipboarData();
		}
	};

	/**
	 * Used for nodes that are not yet shared: opens the contact chooser for device sharing.
	 */
	private View.OnClickListener deviceShareButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			inav.showDialog(DialogConstants.CONTACT_DIALOG_FOR_DEVICE_SHARE);
			inav.removeDialog(DialogConstants.NETWORK_ACTION_DIALOG);
		}
	};

	private View.OnClickListener deviceShareButtonListenerIsShared = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any earlier share chooser under its id is removed before this dialog, and only then
			// is the chooser shown again.
			inav.removeDialog(DialogConstants.SHARE_CHOOSER_FOR_DEVICE_SHARE);
			inav.removeDialog(DialogConstants.NETWORK_ACTION_DIALOG);
			inav.showDialog(DialogConstants.SHARE_CHOOSER_FOR_DEVICE_SHARE);
		}
	};

	/**
	 * Execute the file or change directories in the files list with the currently
	 * selected node path selected. When the file is not supported by the platform,
	 * it informs the user about the issue and does nothing else.
	 *
	 */

	private View.OnClickListener execButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Assumes the bound node wraps a PFile; any other payload throws ClassCastException
			// here.
			PFile pfile = (PFile) node.node;

			TLog.error(TAG, "----> " + pfile.getName() + " " + pfile.isDirectory());

			if (pfile.isDirectory()) {
				// Directories are opened in the main list instead of executed, and the return
				// keeps executeFile from running for them.
				inav.loadListDir(node, true);							// follow the selected node path in the main files listing
				inav.removeDialog(DialogConstants.NETWORK_ACTION_DIALOG);
				return;
			}

			// execute the file
			executeFile(pfile, inav);
			// executeFile returns without waiting for downloads because streaming runs on its own
			// thread, so this dialog is removed straight away.
			inav.removeDialog(DialogConstants.NETWORK_ACTION_DIALOG);
		}
	};

	/**
	 * Looks up the MIME type from the node's absolute path. Opening starts only when a type is
	 * found and Executer.execute with false returns true; then the node type picks the path. An
	 * IFile is streamed via IFileStreamTask, a local PFile is executed directly, and a remote
	 * PFile goes through PFileStreamTask. A null type or a false result shows the cannot-execute
	 * message instead, and node types other than IFile and PFile do nothing.
	 */
	public static void executeFile(INode inode, NavigatorInterface inav) {
		File file = new File(inode.getAbsolutePath());
		String mimeType = MimeFinder.findMime(inav.getContext(), file);
		if (mimeType != null && Executer.execute(inav.getContext(), file, mimeType, false)) {
			Handler listLoadHandler = NetworkNavigatorActivity.listLoadHandler;
			if (inode.getNodeType() == BaseNode.NodeType.TYPE_IFILE) {
				IFile ifile = (IFile) inode;
				TLog.error(TAG, "----> " + ifile.getName()+" "+ ifile.isDirectory());

				// The progress message is the two strings joined with no separator.
				String message = TApplication.getRString(R.string.IDiskActionDialog_25);
				message += TApplication.getRString(R.string.IDiskActionDialog_26);
				// This four-argument ProgressDialog.show overload is indeterminate and not
				// cancelable, unlike the remote PFile dialog below.
				final Dialog waitForURLDialog = ProgressDialog.show(
						inav.getContext(),
						TApplication.getRString(R.string.IDiskActionDialog_27),
						message,
						true);

				// The task and the runnables it posts take over dismissing waitForURLDialog.
				new Thread(new IFileStreamTask(ifile, mimeType, inav, waitForURLDialog)).start();

			} else if (inode.getNodeType() == BaseNode.NodeType.TYPE_PFILE) {
				PFile pfile = (PFile) inode;
				// A local PFile is opened straight from its path with no progress dialog.
				if (pfile.isLocal()) {
					Executer.execute(inav.getContext(), file, mimeType, true);
				} else {
					// remote file. URL resource remotely accessed
					String message = TApplication.getRString(R.string.NetworkActionDialog_17);
					Device d = pfile.getDevice();
					// The device can be null; hasDevice keeps the connection check from
					// dereferencing it.
					boolean hasDevice = d != null;
					try {
						// The extra note is added only when the device's connection type is cached
						// and not DIRECT. A ConnectionException from this check is logged, and the
						// base message is kept.
						if (hasDevice && d.isNetConnTypeCached()
								&& NetworkMode.getP2PConnectionType(d) != NetworkConnectivity.P2PConnectionType.DIRECT) {
							message += TApplication.getRString(R.string.NetworkActionDialog_18);
						}
					} catch (ConnectionException e) {
						e.printStackTrace();
					}

					// Indeterminate and cancelable, so the user can back out of a slow remote
					// open.
					final Dialog waitForURLDialog = ProgressDialog.show(
							inav.getContext(),
							TApplication.getRString(R.string.NetworkActionDialog_19),
							message,
							true,
							true);

					new Thread(new PFileStreamTask(pfile, mimeType, inav, waitForURLDialog)).start();
				}
			}
		} else {
			showCannotExecuteFileMessage(inav.getContext());
		}
	}

	/*
	 * Shows the node's information dialog
	 */

	private View.OnClickListener infoButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unlike the other action listeners, this one leaves this dialog open beneath the info
			// dialog.
			inav.showDialog(DialogConstants.FILE_INFO_DIALOG);
		}
	};

	private View.OnClickListener closeButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			close();
		}
	};

	/**
	 * Shows the dialog to delete the selected node
	 *
	 */

	private View.OnClickListener deleteButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			inav.showDialog(DialogConstants.DELETE_DIALOG);
			inav.removeDialog(DialogConstants.NETWORK_ACTION_DIALOG);

		}
	};

	/**
	 * Shows a chooser for the location the selected file is transferred to
	 */

	private View.OnClickListener downloadButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			TLog.info("TAG", "onlcick");

			// Reads the navigator's last touched node rather than the node field set by setNode.
			final Node selectedNode = inav.getLastTouchedNode();

			// Namespace nodes get no transfer, and this dialog stays open.
			if (selectedNode.type != Node.NAMESPACE) {
				PFile pfile = (PFile) selectedNode.node;
				// A file on the local device opens the chooser at ROOT_NODES; a file on another
				// device opens it at SDCARD_NODE.
				final int type = pfile.getDevice().isLocal() ? NodeChooserDialog.ROOT_NODES : NodeChooserDialog.SDCARD_NODE;
				final NodeChooserDialog nodeChooserDialog = new NodeChooserDialog(inav, type);
				nodeChooserDialog.setButtonFlags(196608);
				nodeChooserDialog.setTitle(TApplication.getRString(R.string.NetworkActionDialog_33));

				View.OnClickListener confirmListener = new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent service = new Intent(getContext(), TransferenceService.class);
						// Source and target are read when the user confirms, so they reflect the
						// chooser's directory at that moment.
						Node source = inav.getLastTouchedNode();
						Node target = nodeChooserDialog.getCurrentDir();

						// A NETWORK_DIRECTORY target gives type 2 and a DIRECTORY target gives
						// type 0.
						TransferenceData td = new TransferenceData();

						// the transfer type depends on the kind of the chosen target
						if (target.type == Node.NETWORK_DIRECTORY) {
							td.type = 2;
						} else if (target.type == Node.DIRECTORY) {
							td.type = 0;
						} else {
							// Any other target returns with the chooser still open and no service
							// started.
							return;
						}

						td.source = (INode) source.node;
						td.destination = (INode) target.node;

						// The Intent carries no extras, so this buffer on the application instance
						// is the only place the transfer is stored when the service starts.
						TApplication.getInstance().transferBuffer = td;
						inav.startService(service);
						nodeChooserDialog.dismiss();
					}
				};
				nodeChooserDialog.setConfirmListener(confirmListener);
				nodeChooserDialog.setCancelable(true);
				nodeChooserDialog.show();
				// Dismissed only after the chooser is shown, since the confirm listener still
				// reaches the navigator through inav.
				NetworkActionDialog.this.dismiss();
			}

			return;

		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Keeps the navigator's dialog bookkeeping in step when the dialog is dismissed or
		// cancelled rather than closed by a button.
		close();
	}

	/**
	 * Wires up action that will be executed whenever the button is pressed
	 *
	 * @param shareButton
	 */

	private void setShareButtonListener(TButton2 shareButton) {
		// Guards callers that pass a missing button view.
		if (shareButton != null) {
			if (node.isShared) {
				shareButton.setOnClickListener(deviceShareButtonListenerIsShared);
			} else {
				shareButton.setOnClickListener(deviceShareButtonListener);
			}
		}
	}

	/**
	 * Sets the node the actions apply to and adjusts the buttons to it.
	 *
	 * @param node
	 */

	public void setNode(Node node) {
		// Assigned first because setShareButtonListener reads node.isShared.
		this.node = node;
		setShareButtonListener(deviceAccessButton);
		// Clears any previous counter so calling setNode again does not stack share counters.
		shareNotification.removeAllViews();
		PFile file = (PFile) node.node;
		Device device = file.getDevice();
		// The sharing section is hidden when the peer is disconnected or the device is alien; it
		// is not made visible again in this method.
		if (!Peer.isConnected() || device.isAlien())
			shareComposite.setVisibility(View.GONE);
		if (node.isShared) {
			deviceAccessButton.setText(TApplication.getRString(R.string.IDiskActionDialog_31));
			deviceAccessButton.setDescription(TApplication.getRString(R.string.IDiskActionDialog_32));
			// The share count is turned into a string for the badge, so 3 shares become "3".
			View shareCounter = Shapes.getVersionIconView(getContext(), "" + file.getSharesCount());
			shareNotification.setVisibility(View.VISIBLE);
			shareNotification.addView(shareCounter);
		} else {
			deviceAccessButton.removeNotification();
			deviceAccessButton.setText(TApplication.getRString(R.string.NetworkActionDialog_40));
			deviceAccessButton.setDescription(TApplication.getRString(R.string.NetworkActionDialog_41));
			shareNotification.setVisibility(View.GONE);
		}
		nodeView.setNode(node, false);

		execFileButton.setVisibility(View.VISIBLE);

		if (file.isDirectory()) {

			// Rename is enabled only for local non-root directories; delete is enabled for any
			// local directory.
			renameButton.setEnabled(!file.isRoot() && file.isLocal());
			deleteButton.setEnabled(file.isLocal());

			copyButton.setVisibility(View.GONE);
			smsAcessButton.setVisibility(View.GONE);

			execFileButton.setText(TApplication.getRString(R.string.NetworkActionDialog_23));
			execFileButton.setDescription(TApplication.getRString(R.string.NetworkActionDialog_24));

			// cannot send files to peer directories
			transferButton.setVisibility(View.GONE);
			// sharing is only offered for local directories while connected
			boolean visible = file.isLocal() ? Peer.isConnected() : false;
			((LinearLayout) deviceAccessButton.getParent())
					.setVisibility(visible ? View.VISIBLE : View.GONE);

		} else {

			copyButton.setVisibility(View.VISIBLE);
			smsAcessButton.setVisibility(View.VISIBLE);

			PFile pfile = (PFile) node.node;
			// For files, rename and delete are enabled only when the file is local.
			renameButton.setEnabled(pfile.isLocal());
			deleteButton.setEnabled(pfile.isLocal());
			execFileButton.setText(TApplication.getRString(R.string.NetworkActionDialog_25));
			execFileButton.setDescription(TApplication.getRString(R.string.NetworkActionDialog_26));

			transferButton.setVisibility(View.VISIBLE);
			((LinearLayout) deviceAccessButton.getParent()).setVisibility(View.GONE);
			// When disconnected, transfer and SMS are both hidden even though they were just made
			// visible above.
			if (Peer.isConnected()) {
				transferButton.setVisibility(View.VISIBLE);
				// A local device labels the button as upload and a remote one as download,
				// matching the chooser type picked in the download listener.
				if (device.isLocal()) {
					transferButton.setText(TApplication.getRString(R.string.NetworkActionDialog_27));
					transferButton.setDescription(TApplication.getRString(R.string.NetworkActionDialog_28));
					transferButton.setIcon(R.drawable.upload);

				} else {
					transferButton.setText(TApplication.getRString(R.string.NetworkActionDialog_29));
					transferButton.setDescription(TApplication.getRString(R.string.NetworkActionDialog_30));
					transferButton.setIcon(R.drawable.download);
				}
			} else {
				transferButton.setVisibility(View.GONE);
				smsAcessButton.setVisibility(View.GONE);
			}

		}
	}

	private void notifyDownloadStatus(String filename, String destination) {

		NotificationManager nm = (NotificationManager) inav.getSystemService(Context.NOTIFICATION_SERVICE);
		String msg = TApplication.getRString(R.string.download_notification).toString();
		// Fills the template's placeholders; for filename "a.txt" and destination "/sdcard",
		// "<1?>" becomes "a.txt" and "<2?>" becomes "/sdcard".
		msg = msg.replace("<1?>", filename);
		msg = msg.replace("<2?>", destination);

		MessageToast.displayGenericMessage(msg, getContext());
	}

}
