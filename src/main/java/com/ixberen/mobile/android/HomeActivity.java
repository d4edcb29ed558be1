/*
 * Runs the home screen: a cover gallery of nodes (HomeCoverView) placed in the home layout, with a
 * user title, a connect-corner button, an options menu, long-press context menus and a first-run
 * cover panel for the licence text. Lifecycle order drives it: onCreate builds the views and
 * starts ConnectionService. onStart shows the welcome cover, registers with Peer and either flags
 * a data load or runs the disconnected refresh. onResume then starts TransferenceService, loads
 * the gallery and runs any quick action named by the launching intent. Share actions store the
 * chosen node in currentSelectedNode and then call showDialog, and onCreateDialog reads that
 * field. Peer events go to the gallery or trigger the disconnected refresh.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Device;
import com.ixberen.client.api.INode;
import com.ixberen.client.api.NetworkUpdateEvent;
import com.ixberen.client.api.PFile;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.WakeUpException;
import com.ixberen.client.api.eventx.ConnectionEvent;
import com.ixberen.client.api.eventx.ConnectionListener;
import com.ixberen.client.api.eventx.FileTransferEvent;
import com.ixberen.client.api.eventx.FileTransferListener;
import com.ixberen.client.api.eventx.NetworkUpdateListener;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.media.MediaFilesystem;
import com.ixberen.mobile.android.service.ConnectionService;
import com.ixberen.mobile.android.service.TransferenceService;
import com.ixberen.mobile.android.values.MenuConstants;

/**
 * Several NavigatorInterface methods below have empty bodies or return null; the gallery view and
 * the dialogs do the visible work.
 */
public class HomeActivity extends TActivity implements NavigatorInterface, NetworkUpdateListener,
		FileTransferListener, ConnectionListener {

	protected static final String SCREEN_TITLE = "Home screen";
	private static final String TAG = "HomeActivity";
	private HomeCoverView homerCoverView;
	private LinearLayout mainView;
	/**
	 * Mirrors the gallery's enabled state; it stays false until the licence text is agreed, and it
	 * gates the login/logout and profile menu items.
	 */
	private boolean isEnabled = false;
	Handler handler = new Handler();
	/**
	 * Set by onStart when connected or in offline mode, consumed once by onResume and cleared by
	 * onStop, so gallery loading and quick-action handling run once per start.
	 */
	boolean loadData = false;
	/**
	 * Node last picked by a long-press or a share chooser; onCreateDialog builds the share dialogs
	 * from it, so it must be assigned before showDialog is called.
	 */
	private Node currentSelectedNode;

	final Handler logoutHandler = new Handler();
	/**
	 * Serves one menu item for both login and logout: when connected it clears the reconnect flag,
	 * logs out and refreshes the title; otherwise it opens LoginActivity.
	 */
	final Runnable activitySwitcherHandler = new Runnable() {

		@Override
		public void run() {
			if (Peer.isConnected()) {
				TLog.error(TAG, "RECONNECT FALSE 2");
				TApplication.getInstance().reconnect = false;
				LogoutDialog.doLogout(HomeActivity.this);
				setHomeTitleDetails();
			} else {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Removes the dialog whose id onCreateDialog last recorded, then reloads the gallery and shows
	 * the connect corner; a failure in removeDialog is printed and ignored so the refresh still
	 * happens.
	 */
	final Runnable disconnectActionHandler = new Runnable() {

		@Override
		public void run() {
			try {
				removeDialog(currenDialogId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			homerCoverView.load();
			setupConnectionCorner();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before any method that looks up views or uses homerCoverView.
		init();
		startService(new Intent(this, ConnectionService.class));
	}

	private void _debugPrintDeviceIdentifier() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		String subscriberId = mTelephonyMgr.getSubscriberId();
		Dialogs.show(this, "debug", 0, "APP ID: " + subscriberId, "Close", true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The welcome check runs first so the enabled state is set before listeners and data
		// loading start.
		showWelcomeMessage();
		setHomeTitleDetails();
		Peer.addListener(this);
		// The else branch runs whenever there is no connection and offline mode is off, e.g.
		// connected=false, offline=false leads to doDisconnected, while connected=false,
		// offline=true only flags loadData.
		if (Peer.isConnected() || TApplication.getInstance().isOfflineMode) {
			loadData = true;
		} else if (!Peer.isConnected()) {
			doDisconnected();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		loadData = false;
		// onStart adds it again and checks the connection then.
		Peer.removeListener(this);
	}

	/**
	 * The action string of the intent that launched this activity selects the quick action, which
	 * runs only when hasQuickAction agrees.
	 */
	private void processQuickActions() {
		Intent intent = getIntent();
		String action = intent.getAction();
		TLog.error("HomeAct", "->" + action);
		if (hasQuickAction()) {
			executeQuickAction(action);
		}
	}

	/**
	 * Each recognised action builds a NodeChooserDialog and wires its own listener, and the shared
	 * tail at the end sets the title, makes it cancelable, shows it and toasts the hint. An
	 * unknown action returns without showing anything. SEND_FILE, SHARE and SHOW_SHARES need a
	 * connection and otherwise hand the same action to LoginActivity.
	 */
	public void executeQuickAction(final String action) {
		int dialogIcon;
		String titleMessage, dialogMessage;
		final NodeChooserDialog nodeChooser;

		// EXECUTE_FILE has no connection check, unlike the other three branches.
		if (action.equals(QuickActions.EXECUTE_FILE)) {

			dialogMessage = "Choose a file to open or stream with the default application";
			titleMessage = "Choose a file to open/stream";
			dialogIcon = R.drawable.widget_play_off;
			nodeChooser = new NodeChooserDialog(this, 7, dialogIcon);

			final NodeChooserDialog chooser = nodeChooser;
			View.OnClickListener confirmListener = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					TLog.error("HomeAct", "confirmCLick " + action);
					Node n = chooser.getSelectedNode();
					// The selected node's payload is cast to INode, so the chooser must only offer
					// nodes that wrap one.
					NetworkActionDialog.executeFile((INode) (n.node),
							HomeActivity.this);
					chooser.dismiss();
				}
			};
			nodeChooser.setConfirmListener(confirmListener);
		} else if (action.equals(QuickActions.SEND_FILE)) {
			if (!Peer.isConnected()) {

				Intent intent = new Intent(this, LoginActivity.class);
				intent.setAction(action);
				startActivity(intent);
				return;

			}

			dialogMessage = "Choose a file to send to another phone (Notification via SMS)";
			titleMessage = "Choose a file to publish";
			dialogIcon = R.drawable.widget_send_off;
			nodeChooser = new NodeChooserDialog(this, 7, dialogIcon);

			final NodeChooserDialog chooser = nodeChooser;
			View.OnClickListener confirmListener = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					TLog.error("HomeAct", "confirmCLick " + action);
					Node n = chooser.getSelectedNode();
					TLog.error("HomeAct", QuickActions.SEND_FILE);
					// The SMS access dialog for the chosen file is shown before the chooser is
					// dismissed.
					Dialog sendToDialog = Dialogs.showSmsAccessAction(
							(INode) (n.node), HomeActivity.this);
					sendToDialog.show();
					chooser.dismiss();
				}
			};
			nodeChooser.setConfirmListener(confirmListener);
		} else if (action.equals(QuickActions.SHARE)) {
			if (!Peer.isConnected()) {

				Intent intent = new Intent(this, LoginActivity.class);
				intent.setAction(action);
				startActivity(intent);
				return;

			}

			dialogMessage = "Choose a folder to share with a contact";
			titleMessage = "Choose a folder to Share";
			dialogIcon = R.drawable.widget_share_off;
			nodeChooser = new NodeChooserDialog(this, 4, dialogIcon);
			nodeChooser.setButtonFlags(262144);

			final NodeChooserDialog chooser = nodeChooser;
			// For SHARE the choice is made through each row's details icon rather than a confirm
			// button, so the clicked view is cast to NavigatorNodeView to reach its node.
			View.OnClickListener detailsListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TLog.error("HomeAct", "confirmCLick " + action);
					NavigatorNodeView nodeView = (NavigatorNodeView) (v);

					currentSelectedNode = nodeView.node;
					TLog.error("HomeAct", QuickActions.SEND_FILE);
					// Same rule as execShare: an already shared folder opens the share editor, an
					// unshared one opens the contact picker.
					if (currentSelectedNode.isShared) {

						showDialog(HomeActivity.DIALOG_EDIT_SHARE_DEVICE);
					} else {
						showDialog(HomeActivity.DIALOG_SHARE_FIND_CONTACT);
					}
					chooser.dismiss();
				}
			};
			nodeChooser.setDetailsIcon(R.drawable.sharings_ico);
			nodeChooser.setDetailsOnClickListener(detailsListener);
		} else if (action.equals(QuickActions.SHOW_SHARES)) {
			TLog.error(TAG, "SHOW_SHARES");
			if (!Peer.isConnected()) {

				Intent intent = new Intent(this, LoginActivity.class);
				intent.setAction(action);
				startActivity(intent);
				return;

			}
			TLog.error(TAG, "SHOW_SHARES 2");
			dialogMessage = "Remove current shared resources";
			titleMessage = "Device Sharings";
			// SHOW_SHARES lists this device's node data in a share chooser and attaches no confirm
			// or details listener here.
			nodeChooser = Dialogs.createShareChooserDialog(this,
					NodeBuilder.loadNodeData(Device.thisDevice()), 2);
			nodeChooser.setDetailsIcon(R.drawable.sharings_ico);

			TLog.error(TAG, "SHOW_SHARES 3");
		} else {
			return;
		}
		// Common tail, reached only by the four branches that assigned the chooser, title and
		// message.
		nodeChooser.setTitle(titleMessage);
		nodeChooser.setCancelable(true);
		nodeChooser.show();
		MessageToast.displayGenericMessage(dialogMessage, this);
	}

	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog.
	 */
	static final int DIALOG_SHARE_FIND_CONTACT = 26;
	static final int DIALOG_SHARE_EDIT = 27;
	/**
	 * Id most recently passed to onCreateDialog; disconnectActionHandler removes that dialog on
	 * disconnect.
	 */
	private int currenDialogId;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View gallery,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The cast assumes the context menu comes from the cover gallery; its last long-pressed
		// position selects the node every item below acts on.
		HomeCoverView.CoverGallery coverGallery = (HomeCoverView.CoverGallery) gallery;
		currentSelectedNode = homerCoverView.adapter.getItem(coverGallery
				.getLastLongPressedPosition());

		menu.setHeaderTitle(currentSelectedNode.name + " " + "options");

		switch (currentSelectedNode.type) {
		case Node.IXBEREN:
			String connectionLabel = null;
			if (Peer.isConnected()) {
				connectionLabel = "Browse Teradisk";
			} else {
				connectionLabel = "Connect";
			}

			// Every item uses id 104 and carries its own click listener, so the id does not need
			// to tell items apart.
			MenuItem contactsItem = menu.add(0, 104, 0, connectionLabel)
					.setOnMenuItemClickListener(
							new MenuItem.OnMenuItemClickListener() {

								@Override
								public boolean onMenuItemClick(MenuItem item) {
									coverGallery.openSelected(currentSelectedNode);
									return true;
								}
							});

			break;
		case Node.MOBILE_PEER:
		case Node.COMPUTER_PEER:

			// Mobile and computer peer nodes must wrap a Device.
			final Device dd = (Device) currentSelectedNode.node;

			// An item appears only when the device is online or supports wake-up; the label is
			// "Browse device" when online and "Wake Up" when offline but wakeable.
			if (dd.isOnline() || dd.isWakeUpSupported()) {
				String wakeUpDevice = dd.isOnline() ? "Browse device"
						: "Wake Up";
				MenuItem contactsWakeItem = menu.add(0, 104, 0, wakeUpDevice)
						.setOnMenuItemClickListener(
								new MenuItem.OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(MenuItem item) {

										// Online state is checked again at click time, since it
										// may have changed after the menu opened.
										if (dd.isOnline()) {
											coverGallery.openSelected(currentSelectedNode);
										} else {
											WakeupDialog wd = new WakeupDialog(
													HomeActivity.this, dd);
											wd.show();
										}

										return true;
									}
								});
			}

			break;
		case Node.NETWORK_DIRECTORY:
			if (Peer.isConnected()) {
				// A folder named "images" in any letter case gets a submenu of image filters; any
				// other directory gets a single Live Sharing item.
				if (!currentSelectedNode.name.equalsIgnoreCase("images")) {
					MenuItem contactsItem2 = menu.add(0, 104, 0, "Live Sharing")
							.setOnMenuItemClickListener(
									new MenuItem.OnMenuItemClickListener() {

										@Override
										public boolean onMenuItemClick(
												MenuItem item) {

											execShare(currentSelectedNode);
											return true;
										}

									});
				} else {
					SubMenu imgShareMenu = menu
							.addSubMenu("Live Sharing Images");
					// Editing existing sharings is offered only when the images folder is already
					// shared.
					if (currentSelectedNode.isShared) {
						MenuItem imgEditItem = imgShareMenu.add("Edit sharings")
								.setOnMenuItemClickListener(
										new MenuItem.OnMenuItemClickListener() {

											@Override
											public boolean onMenuItemClick(
													MenuItem item) {
												showDialog(DIALOG_EDIT_SHARE_DEVICE);
												return true;
											}
										});
					}

					MenuItem allImgShareItem = imgShareMenu
							.add("All SD card images and pics")
							.setOnMenuItemClickListener(
									new MenuItem.OnMenuItemClickListener() {

										@Override
										public boolean onMenuItemClick(
												MenuItem item) {
											// The node's extra carries the image filter for the
											// share; null means all images, and clearing it drops
											// any filter left by an earlier choice.
											currentSelectedNode.extra = null;
											execShare(currentSelectedNode);
											return true;
										}
									});

					MenuItem todayCamAndPicShareItem = imgShareMenu
							.add("Today camera pics")
							.setOnMenuItemClickListener(
									new MenuItem.OnMenuItemClickListener() {

										@Override
										public boolean onMenuItemClick(
												MenuItem item) {
											// Filter built from the Camera bucket name and the
											// current time in milliseconds.
											MediaFilesystem.ByBucketAndDateFilter bfd = new MediaFilesystem.ByBucketAndDateFilter(
													"Camera",
													System.currentTimeMillis());
											currentSelectedNode.extra = bfd;
											execShare(currentSelectedNode);
											return true;
										}
									});

					MenuItem allCamShareItem = imgShareMenu
							.add("All from Camera")
							.setOnMenuItemClickListener(
									new MenuItem.OnMenuItemClickListener() {

										@Override
										public boolean onMenuItemClick(
												MenuItem item) {
											MediaFilesystem.ImageFilters.ByBucketFilter bf = new MediaFilesystem.ImageFilters.ByBucketFilter(
													"Camera");
											currentSelectedNode.extra = bf;
											execShare(currentSelectedNode);
											return true;
										}
									});

				}
			}

			// Browse is added for every directory, whether or not there is a connection.
			menu.add(0, 104, 0, "Browse").setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							coverGallery.openSelected(currentSelectedNode);
							return true;

						}
					});
			break;
		default:
			break;
		}

	}

	/**
	 * The node's payload is cast to PFile for the log line, so this must only be called for
	 * file-system nodes; the dialog is then chosen by the node's shared flag.
	 */
	private void execShare(Node node) {
		TLog.info("HomeActivity:execShare(): About to share "
				+ ((PFile) node.node).getAbsolutePath());
		if (node.isShared) {

			showDialog(DIALOG_EDIT_SHARE_DEVICE);
		} else {
			showDialog(DIALOG_SHARE_FIND_CONTACT);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it opens, so labels and enabled states follow
		// the current connection.
		menu.clear();
		MenuItem item;
		String logInOutLabel = null;
		int logInOutIco = 0;
		if (Peer.isConnected()) {
			logInOutLabel = TApplication
					.getRString(R.string.HomeActivity_2);
			logInOutIco = R.drawable.menu_logout;
		} else {
			logInOutLabel = TApplication
					.getRString(R.string.HomeActivity_3);
			logInOutIco = R.drawable.menu_login;
		}

		item = menu.add(0, MenuConstants.LOGOUT_ID, 0, logInOutLabel).setShortcut('1', 'l');
		item.setIcon(logInOutIco);
		// Login/logout stays disabled until the licence is agreed; profile also needs an active
		// connection.
		item.setEnabled(isEnabled);
		item = menu.add(0, MenuConstants.PROFILE_ID, 0,
				TApplication.getRString(R.string.HomeActivity_4))
				.setShortcut('5', 'u');
		item.setIcon(R.drawable.menu_profile);
		item.setEnabled(Peer.isConnected() && isEnabled);
		item = menu.add(0, MenuConstants.ABOUT_ID, 0,
				TApplication.getRString(R.string.HomeActivity_5)).setShortcut(
				'6', 'a');
		item.setIcon(R.drawable.menu_help_about);
		// The instructions item is created with the login/logout label and then retitled at once.
		menu.add(0, MenuConstants.INSTRUCTIONS, 0, logInOutLabel).setTitle("Show Instructions");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MenuConstants.LOGOUT_ID:
			// Posting defers the logout or login switch until after the menu selection has
			// returned.
			logoutHandler.post(activitySwitcherHandler);
			break;

		case MenuConstants.PROFILE_ID:
			AccountInfoDialog dialog = new AccountInfoDialog(this);
			dialog.updateInfo();
			dialog.show();
			break;

		case MenuConstants.ABOUT_ID:
			AboutDialog aDialog = new AboutDialog(this);
			aDialog.updateInfo();
			aDialog.show();
			break;

		// Last case, so the missing break has no effect.
		case MenuConstants.INSTRUCTIONS:
			startActivity(new Intent(this, WelcomeActivity.class));
		}

		// Returns true for every id, including ones not handled above.
		return true;
	}

	@Override
	public boolean onSearchRequested() {
		boolean result = false;
		if (!Peer.isConnected()) {
			Dialogs.show(
					this,
					"Search",
					R.drawable.messagebox_info,
					"Please, connect first to enable searching.",
					TApplication
							.getRString(R.string.generic_label_OK),
					true);
		} else {
			result = super.onSearchRequested();
		}
		return result;
	}

	/**
	 * Username and device name come from the running Peer's settings; on ConnectionException only
	 * the username is replaced by a fallback string and the details line keeps its previous text.
	 */
	private void setHomeTitleDetails() {
		TextView usernametitle = (TextView) findViewById(R.id.homeUsername);
		TextView detailsTitle = (TextView) findViewById(R.id.homeDetails);

		try {
			Peer peer = Peer.getRunningInstance();
			usernametitle.setText(peer.getSettings().getUserLogin());
			detailsTitle.setText(peer.getSettings().getDeviceName());
		} catch (ConnectionException e) {
			usernametitle.setText(TApplication
					.getRString(R.string.HomeActivity_6));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The connect corner is refreshed on every resume, not only when data loads.
		setupConnectionCorner();
		if (loadData) {
			Intent i = new Intent(this, TransferenceService.class);
			startService(i);
			homerCoverView.load();
			processQuickActions();
			loadData = false;

		}

		// Shown once: showInstructions stores its flag before launching, so later resumes skip it.
		if (!isInstructionsPassed() && Peer.isConnected()) {
			showInstructions();
		}

	}

	/**
	 * The corner button is visible only while disconnected, where it opens LoginActivity.
	 */
	private void setupConnectionCorner() {
		ImageButton connectCurlButton = (ImageButton) findViewById(R.id.connectCurlButton);
		if (Peer.isConnected()) {
			connectCurlButton.setVisibility(View.GONE);
		} else {
			connectCurlButton.setVisibility(View.VISIBLE);
			connectCurlButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(HomeActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void init() {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_layout);
		mainView = (LinearLayout) findViewById(R.id.homeMainView);

		homerCoverView = new HomeCoverView(this);
		// The gallery spans the full width with wrap-content height and sits at the bottom of the
		// main view.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		homerCoverView.setLayoutParams(params);
		mainView.addView(homerCoverView);

	}

	/**
	 * Listener callbacks may arrive off the UI thread, so the refresh is posted to viewHandler
	 * rather than run here.
	 */
	public void doDisconnected() {
		viewHandler.post(disconnectActionHandler);

	}

	@Override
	public Node getRootNode() {

		return null;
	}

	@Override
	public String getScreenTitle() {

		return SCREEN_TITLE;
	}

	@Override
	public void setBackground() {

	}

	@Override
	public void reload() {

	}

	@Override
	public void setupDetailsButtons() {

	}

	@Override
	public Context getContext() {

		return this;
	}

	@Override
	public void goToAction(Node node) {

	}

	@Override
	public Handler getViewHandler() {

		return null;
	}

	@Override
	public void notifyForClipboarData() {

	}

	@Override
	public Node getLastTouchedNode() {

		return null;
	}

	@Override
	public void loadListDir(Node selectedNode, boolean reload) {

	}

	@Override
	public void onListSelected(Node selectedNode) {

	}

	@Override
	public void setSelectedByNode(Node node) {

	}

	@Override
	public void handleNetworkUpdate(NetworkUpdateEvent netEvent) {
		try {
			if (homerCoverView != null) {
				homerCoverView.handleNetworkUpdate(netEvent);
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void handleFileTransfer(FileTransferEvent transEvent) {
		if (homerCoverView != null) {
			homerCoverView.handleFileTransfer(transEvent);
		}
	}

	/**
	 * Agreement is recorded only by the presence of the key in the "EulaDisplay" preferences; the
	 * stored value is never compared.
	 */
	private boolean isEulaPassed() {
		SharedPreferences settings = getSharedPreferences(
				"EulaDisplay", MODE_PRIVATE);
		String version = settings.getString(
				"eula_agreed_", null);
		return version != null;
	}

	/**
	 * Same presence test as isEulaPassed, on the network-and-sharing key in the app preferences.
	 */
	private boolean isNetAndSharePassed() {
		SharedPreferences settings = getSharedPreferences(
				"com.ixberen.mobile.android", MODE_PRIVATE);
		String version = settings.getString(
				"net_share_msg_", null);
		return version != null;
	}

	/**
	 * Presence of the instructions key means the instructions screen was already launched once.
	 */
	private boolean isInstructionsPassed() {
		SharedPreferences settings = getSharedPreferences(
				"com.ixberen.mobile.android", MODE_PRIVATE);
		String version = settings.getString(
				"instructions_v1_", null);
		return version != null;
	}

	/**
	 * Once net and share messages are viewed this method is called
	 */
	public void saveNetAndShareViwed() {
		// commit writes synchronously before the gallery is enabled and the cover panel hidden.
		SharedPreferences settings = getSharedPreferences(
				"com.ixberen.mobile.android", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("net_share_msg_", "1");
		editor.commit();
		setEnabled(true);
		LinearLayout coverScreen = (LinearLayout) findViewById(R.id.coverScreen);
		coverScreen.setVisibility(View.GONE);
	}

	/**
	 * Once instructions are viewed this method is called
	 */
	public void saveInstructionsViwed() {
		// Only the flag is written; unlike the other save methods, nothing on screen changes here.
		SharedPreferences settings = getSharedPreferences(
				"com.ixberen.mobile.android", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("instructions_v1_", "1");
		editor.commit();
	}

	/**
	 * Opens the full licence dialog only while no agreement is stored.
	 */
	private void showEula() {
		SharedPreferences settings = getSharedPreferences(
				"EulaDisplay", MODE_PRIVATE);
		String version = settings.getString(
				"eula_agreed_", null);
		if (version == null) {
			showDialog(HomeActivity.DIALOG_EULA);
		}
	}

	/**
	 * Until agreement is stored, the gallery is disabled and the cover panel shows the welcome
	 * text; afterwards the gallery is enabled on every start.
	 */
	private void showWelcomeMessage() {
		if (!isEulaPassed()) {
			setEnabled(false);
			String message = TApplication
					.getRString(R.string.HomeActivity_9);
			displayWelcomeMessage(
					TApplication
							.getRString(R.string.HomeActivity_10),
					message);
		} else {
			setEnabled(true);
		}
	}

	private void showInstructions() {
		// The flag is saved before launching, so the instructions cannot reopen on the next
		// resume.
		saveInstructionsViwed();
		Intent i = new Intent(this, WelcomeActivity.class);
		this.startActivityForResult(i, 10000);
	}

	/**
	 * Once eula is read this method is called
	 */
	public void saveEulaViwed() {
		// Stores the agreement, enables the gallery and menu items, and hides the cover panel.
		SharedPreferences settings = getSharedPreferences(
				"EulaDisplay", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("eula_agreed_", "1");
		editor.commit();
		setEnabled(true);
		LinearLayout coverScreen = (LinearLayout) findViewById(R.id.coverScreen);
		coverScreen.setVisibility(View.GONE);
	}

	/**
	 * Keeps the field and the gallery in step; homerCoverView must already exist, so this works
	 * only after init.
	 */
	private void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
		homerCoverView.setEnabled(isEnabled);
	}

	static final protected int DIALOG_EULA = 22;
	static final protected int DIALOG_EDIT_SHARE_DEVICE = 28;

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android caches a managed dialog per id until removeDialog, so the share dialogs remove
		// themselves on dismiss and are rebuilt for the next currentSelectedNode.
		currenDialogId = id;
		Dialog dialog = null;
		switch (id) {
		case DIALOG_EULA:
			EulaDialog eula = new EulaDialog(this);
			// The licence view is sized to the layout parameters of the home container.
			View v = findViewById(R.id.homeContainer);
			eula.findViewById(R.id.eulaView).getLayoutParams().width = v
					.getLayoutParams().width;
			eula.findViewById(R.id.eulaView).getLayoutParams().height = v
					.getLayoutParams().height;
			return eula;
		case DIALOG_SHARE_FIND_CONTACT:
			dialog = Dialogs.createContactDialog(currentSelectedNode, 2, this);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					removeDialog(DIALOG_SHARE_FIND_CONTACT);
					reloadContents();
				}
			});
			break;
		// This dialog takes its data from the application-wide dialogData and only reloads on
		// dismiss; it does not call removeDialog, so Android keeps and reshows this first
		// instance.
		case DIALOG_SHARE_EDIT:
			final DeviceShareDialog dsd = new DeviceShareDialog(this);
			dsd.setShareData((DeviceShareDialog.ShareDialogData) TApplication.getInstance().dialogData);
			dsd.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					reloadContents();

				}
			});
			dialog = dsd;
			break;

		case DIALOG_EDIT_SHARE_DEVICE:
			HomeCoverView.CoverGallery gallery = homerCoverView.nodesGallery;
			dialog = Dialogs.createShareChooserDialog(this, currentSelectedNode, 2);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					removeDialog(DIALOG_EDIT_SHARE_DEVICE);
					reloadContents();
				}
			});

			break;
		}
		return dialog;
	}

	private void reloadContents() {
		homerCoverView.load();
	}

	/**
	 * Progress dialog whose constructor starts a wake-up on a new thread; that thread dismisses
	 * the dialog when the wake-up returns or fails. The handler h is bound to the thread that
	 * created the dialog, so the failure toast is posted there.
	 */
	public static class WakeupDialog extends ProgressDialog {
		final Handler h = new Handler();

		Device device;
		boolean finished = false;

		public WakeupDialog(Context context, Device device) {
			super(context);
			this.device = device;
			// An fsCode of 12 selects the mobile icon; any other value gets the computer icon.
			setIcon(device.getFsCode() == 12 ? R.drawable.mobile_on_48
					: R.drawable.computer_on_48);
			setTitle("Trying to wake up device " + device.getName());
			setMessage("Please wait a moment...");
			wakeUp();
		}

		@Override
		public void dismiss() {

			// If the device is still offline when dismissed, a failure toast is posted through h
			// rather than shown from the worker thread.
			if (!device.isOnline()) {
				h.post(new Runnable() {
					@Override
					public void run() {
						MessageToast.displayGenericMessage("Could not wake up device",
								getContext());

					}
				});
			}
			super.dismiss();
		}

		public void wakeUp() {

			Runnable waker = new Runnable() {
				@Override
				public void run() {
					try {
						device.wakeUp(true);
						// finished is set only when wakeUp returns without throwing.
						finished = true;
					} catch (WakeUpException e) {
						e.printStackTrace();
					}
					// Dismiss runs whether or not the wake-up succeeded.
					dismiss();
				}
			};
			new Thread(waker).start();

		}

	}

	@Override
	public void handleConnection(ConnectionEvent event) {
		TLog.error(TAG, "handleConnectionEvent " + (int) event.getEventType());
		if (event.getEventType() == 2) {
			TLog.error(TAG, "Disconnected");
			TLog.error(TAG, "RECONNECT FALSE 3");
			TApplication.getInstance().reconnect = false;
			doDisconnected();
		} else if (event.getEventType() == 4
				|| event.getEventType() == 3) {
			TLog.error(TAG, "Disconnected with error");
			doDisconnected();
		}
	}

	/**
	 * Returns early on a null message or when the cover is already visible, so texts, listeners
	 * and animation are not applied twice.
	 */
	private void displayWelcomeMessage(String title, String message) {
		if (message == null) {
			return;
		}

		LinearLayout coverScreen = (LinearLayout) findViewById(R.id.coverScreen);
		int visibility = coverScreen.getVisibility();
		if (visibility == View.VISIBLE) {
			return;
		}

		TextView messageLabelView = (TextView) findViewById(R.id.messageLabel);

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(title);

		RelativeSizeSpan nameSpan = new RelativeSizeSpan(1.8f);
		ssb.setSpan(nameSpan, 0, ssb.length(), 0);
		ssb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ssb.length(), 0);

		ssb.append("\n\n");

		// tLength counts only the title, so the message spans also cover the "\n\n" separator:
		// with a 7-character title, title spans run 0..7 and message spans 7..end.
		int tLength = title.length();
		ssb.append(message);
		RelativeSizeSpan messageSpan = new RelativeSizeSpan(1f);
		ssb.setSpan(messageSpan, tLength, ssb.length(), 0);
		ssb.setSpan(new ForegroundColorSpan(Color.WHITE), tLength, ssb.length(), 0);

		messageLabelView.setText(ssb);

		coverScreen.setVisibility(View.VISIBLE);

		Button agreeButton = (Button) findViewById(R.id.agreeButton);
		agreeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Agreeing stores the flag and hides the cover; the second button opens the full
				// licence dialog instead.
				saveEulaViwed();
			}

		});

		Button showEula = (Button) findViewById(R.id.showEulaButton);
		showEula.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showEula();
			}
		});

		// The scale animation is attached to the cover just after it becomes visible.
		Animation messageAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_login_form);
		coverScreen.setAnimation(messageAnimation);

	}

	/**
	 * Variant of the cover panel for network and sharing help: it disables the gallery before the
	 * visibility check, shows an image, hides the separator and agree button, and reuses the
	 * licence button as Close.
	 */
	private void displayMyNetworkAnShareMessage() {
		setEnabled(false);
		LinearLayout coverScreen = (LinearLayout) findViewById(R.id.coverScreen);
		int visibility = coverScreen.getVisibility();
		if (visibility == View.VISIBLE) {
			return;
		}

		TextView messageLabelView = (TextView) findViewById(R.id.messageLabel);
		String title = "My Network and Sharing";
		String message = TApplication.getRString(R.string.my_net_message_dialog_1);

		ImageView image = (ImageView) findViewById(R.id.coverImage);
		image.setImageResource(R.drawable.sharing_instructions);
		image.setVisibility(View.VISIBLE);

		View sep = findViewById(R.id.coverSeparator);
		sep.setVisibility(View.GONE);

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(title);

		RelativeSizeSpan nameSpan = new RelativeSizeSpan(1.5f);
		ssb.setSpan(nameSpan, 0, ssb.length(), 0);
		ssb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ssb.length(), 0);

		ssb.append("\n");

		int tLength = title.length();
		ssb.append(message);
		RelativeSizeSpan messageSpan = new RelativeSizeSpan(1f);
		ssb.setSpan(messageSpan, tLength, ssb.length(), 0);
		ssb.setSpan(new ForegroundColorSpan(Color.WHITE), tLength, ssb.length(), 0);

		messageLabelView.setText(ssb);

		coverScreen.setVisibility(View.VISIBLE);

		Button agreeButton = (Button) findViewById(R.id.agreeButton);

		agreeButton.setVisibility(View.GONE);

		Button showEula = (Button) findViewById(R.id.showEulaButton);
		showEula.setText("Close");
		showEula.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveNetAndShareViwed();
			}

		});

		// Any touch on the cover also stores the flag and closes the panel.
		coverScreen.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				saveNetAndShareViwed();
				// Returning false leaves the touch unconsumed, so the cover still handles it as
				// usual.
				return false;
			}
		});

		Animation messageAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_login_form);
		coverScreen.setAnimation(messageAnimation);
	}

}
