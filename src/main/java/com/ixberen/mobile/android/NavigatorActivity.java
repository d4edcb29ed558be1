/*
 * Abstract base activity that shows a list of nodes and lets the user browse, select and act on
 * them. initInternal builds the layout, list view, top bar, details panel and NodeListAdapter,
 * then calls the subclass hook init(). Navigation runs through the History stack: goToAction
 * points history at a node and calls loadListDir, while backAction pops entries. A directory load
 * is carried by a LoadDirWrapper, and the loader runnable copies its loadedNodes into the adapter
 * and the top-bar preview. The Clipboard and Peer singletons drive the top-bar notification, paste
 * checks, menu items and dialogs, and onCreateDialog builds most dialogs around the node stored in
 * TApplication's currentSelection.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.IFileException;
import com.ixberen.client.api.INode;
import com.ixberen.client.api.Namespace;
import com.ixberen.client.api.PFile;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.Relation;
import com.ixberen.client.api.TransferSet;
import com.ixberen.client.api.clipboard.Clipboard;
import com.ixberen.mobile.android.adapter.NodeListAdapter;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.util.Format;
import com.ixberen.mobile.android.util.History;
import com.ixberen.mobile.android.values.DialogConstants;
import com.ixberen.mobile.android.values.MenuConstants;

import java.util.Hashtable;

public abstract class NavigatorActivity extends TListActivity implements NavigatorInterface {
	/**
	 * Log tag for every log call in this class, including the static logoutAction.
	 */
	static final String TAG = "NavigatorFragment";

	Intent intent;
	protected int BACK_INDEX = 1;
	
	/**
	 * Read by newFolderDlgOkListener to find the name and comment inputs, so it must hold the
	 * new-folder dialog before that listener fires.
	 */
	protected Dialog currentDialog;
	protected NodeListAdapter adapter;
	protected NavigatorTopbarView topbar;
	
	protected int selectedPosition;
	protected DetailsContainer detailsContainer;
	protected LayoutAnimationController layoutAnimationController;
	/**
	 * Cleared whenever the list's scroll state changes.
	 */
	protected boolean isActionDownValid;
	protected Node transferenceAreaItem;
	
	private LinearLayout coverScreen;
	private float oldTouchValue;
	/**
	 * Holds the newly created node after a folder is made in the list itself, and is set just
	 * before reload().
	 */
	Node poditionAtNode = null;

	/**
	 * Navigation stack whose peek() is the current directory. backAction checks it for null, but
	 * validatePaste and goToAction use it directly, so it must be assigned before either of them
	 * runs.
	 */
	protected History history = null;
	
	protected ListDirProgressDialog listDirDialog;
	protected NodeChooserDialog nodeChooserDialog ;
	/** Transfer modes accepted when pasting into this navigator */
	protected int[] allowedTransferModes;
	
	/**
	 * Read by the loader runnable, which uses both its node and its loadedNodes.
	 */
	public LoadDirWrapper listLoadWrapper; 

	private boolean searchOk = false;
		
	/**
	 * Carries one directory load: node is the directory being listed and loadedNodes is its
	 * result. The loader does nothing while loadedNodes is still null.
	 */
	public abstract class LoadDirWrapper {
		Node node;
		Node[] loadedNodes;
		
		public LoadDirWrapper(Node node) {
			this.node = node;			
		}
		
		 public abstract void execute();	
	}
	
	/**
	 * Stores the caller's array reference as is, so later changes to that array change which modes
	 * validatePaste accepts.
	 */
	protected void registerAllowedTransferModes(int[] allowedTransferModes) {
		this.allowedTransferModes = allowedTransferModes;
	}
	
	@Override
	public void notifyForClipboarData(){
		int clipIcon = -1; 
		if (! Clipboard.getInstance().hasContent() ) {
			topbar.showNotificationBar(false);
		} else {
			if(Clipboard.getInstance().getClipboardOperation() == 1) {
				clipIcon = R.drawable.copy;
			} else {
				clipIcon = R.drawable.cut;
			}
			INode file = (INode) Clipboard.getInstance().getTransferData().node;
			String typeName = (file.isDirectory())? TApplication.getRString(R.string.NavigatorActivity_1):TApplication.getRString(R.string.NavigatorActivity_2);
			String filename = file.getName();
			// A name longer than 15 characters keeps its first 14 and gets "..." added, so a
			// 20-character name becomes 17 characters.
			if (filename.length() > 15) {
				filename = filename.substring(0, 14) + "..."; 
			}
			String notfication   = TApplication.getRString(R.string.NavigatorActivity_5);
			notfication  = notfication.replace("<1?>", typeName +" "+filename);
			
			topbar.setNotificationText(notfication , clipIcon);
			topbar.showNotificationBar(true);
		}
	}
	
	/**
	 * Returns true only when the clipboard holds a node, a node is selected, and the history top
	 * is an INode directory (writable, if it is a PFile). The computed transfer mode must also not
	 * be 7, must appear in allowedTransferModes, and must pass checkModeWithinLocation. Every
	 * failed check returns false at once.
	 */
	protected boolean validatePaste() {
		Node sourceNode = Clipboard.getInstance().getTransferData();	
		TLog.error(TAG, "validatePaste(): "+sourceNode);
		boolean retVal = false;
		if (sourceNode == null) return retVal;
		TLog.error(TAG, "validatePaste(): "+getLastTouchedNode());
		if (getLastTouchedNode() == null) return retVal;
		TLog.error(TAG, "validatePaste(): "+getLastTouchedNode().node);
		if (getLastTouchedNode().node == null) return retVal;
		// An empty history means there is no current directory to paste into.
		if(history.isEmpty()) return retVal;
		
		Node currentDirectory = history.peek();
		if(currentDirectory.node == null)return retVal;
		if(!(currentDirectory.node instanceof INode))return retVal;
		
		// Only PFile targets get the writability check; other INode kinds skip it.
		if(currentDirectory.node instanceof PFile){
			PFile tp = (PFile)currentDirectory.node;
			if(!tp.canWrite()){
				return retVal;
			}
		}

		// The mode depends on both the source node and the current directory. The value 7 is
		// rejected before the allowed list is consulted.
		int mode = Clipboard.ClipboardMode.getTransferMode((INode)sourceNode.node, (INode) currentDirectory.node);
		TLog.error(TAG, "validatePaste(): "+mode);
		if(mode == 7){
			return retVal;
		}
		// Linear scan: the first match hands the decision to checkModeWithinLocation, and no match
		// leaves false.
		for (int i = 0; i < allowedTransferModes.length; i++) {
			if(allowedTransferModes[i] == mode) {
				return checkModeWithinLocation(mode, (INode)sourceNode.node, (INode)currentDirectory.node);
			}
		}
		return retVal;
	}
	
	@Override
	public Handler getViewHandler() {
		return viewHandler;
	}
	
	/**
	 * Decides by mode alone: 1, 2, 3 and 4 return true, while 5, 6 and any other value return
	 * false. For example, mode 4 gives true and mode 6 gives false.
	 */
	protected boolean checkModeWithinLocation(int mode, INode source, INode target){
		TLog.error(TAG,"checkModeWithinLocation: "+mode);
		if(mode == 1 || mode == 3){ 
			return true;
		} 
		if(mode == 5 || mode == 6){ 
			return false;
		} 
		if(mode == 2 || mode == 4){ 
			return true;
		}
		return false;	
	}
	
	/**
	 *  Do the LIST_DIR operation  
	 * @param node
	 * @param showCover
	 */
	@Override
	public void loadListDir(Node node, boolean showCover) {
		onListLoaded(node);
		hideCoverScreen();
	};
	
	/**
	 * Applies a finished load: it swaps the adapter contents, refreshes the top-bar preview if it
	 * is open, and records the new child count. It then rebuilds the detail buttons and closes the
	 * progress dialog if it is showing. It does nothing while listLoadWrapper or its loadedNodes
	 * is null.
	 */
	final Runnable loader = new Runnable() {
		public void run() {
			TLog.error(TAG, " listLoadCallback() ");
			if(listLoadWrapper != null && listLoadWrapper.loadedNodes != null) {
				adapter.setNodes(listLoadWrapper.loadedNodes);
				if (topbar.previewIsShown) {
					topbar.previewAdapter.nodes = listLoadWrapper.loadedNodes;
					topbar.previewAdapter.notifyDataSetChanged();
				}
				
				// Update the child count of the loaded directory
				listLoadWrapper.node._childCount = adapter.getCount();
				
				setupDetailsButtons();
				// Dismisses only a dialog that is still showing, so a load that finishes after the
				// dialog closed does not dismiss it twice.
				if (listDirDialog != null && listDirDialog.isShowing()) {
					listDirDialog.dismiss();
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle icicle) {
		// Runs after super.onCreate so that setContentView and the view lookups inside
		// initInternal run on a created activity.
		super.onCreate(icicle);
		initInternal();
		
	}
	
	@Override
	protected void onResume() {
		// The transfer tool button is shown only while connected. A NetworkNavigatorActivity in
		// offline mode returns before the connection check, so it never goes through
		// doDisconnected2. Every other case either handles the disconnect or refreshes the
		// clipboard bar and the pending-transfer badge.
		super.onResume();
		if (Peer.isConnected()){
			topbar.transferToolButton.setVisibility(View.VISIBLE);
		}else{
			topbar.transferToolButton.setVisibility(View.INVISIBLE);
		}
		// We allow offline mode in just NetorkNavigator( Not in main navigator )
		if(this instanceof NetworkNavigatorActivity && TApplication.getInstance().isOfflineMode) return;		
		if (! Peer.isConnected() ) {
			doDisconnected2();
		} else {
			//Appears clipboard icon with notification if has something
			notifyForClipboarData();
			checkForPendingTransfers();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TLog.error(TAG, "Activity is going to paused state");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Detaches the top bar from Peer notifications while the activity is stopped.
		Peer.removeListener(topbar);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (getLastTouchedNode() == null) {
			dialog = null;
		} else if (id == DialogConstants.CONTACT_DIALOG) {
			dialog = Dialogs.createContactDialog(this.getLastTouchedNode(), 1,this);
		} else if (id == DialogConstants.DELETE_DIALOG) {
			dialog = Dialogs.deleteAction(this, this.getLastTouchedNode());
		} else if(id == DialogConstants.SMS_ACCESS_DIALOG){
			INode sendFile = (INode)this.getLastTouchedNode().node;
			dialog = Dialogs.showSmsAccessAction(sendFile, this);
		} else if (id == DialogConstants.CONTACT_DIALOG_FOR_DEVICE_SHARE) {
			dialog = Dialogs.createContactDialog(this.getLastTouchedNode(), 2,this);
		} else if (id == DialogConstants.NEW_FOLDER_DIALOG) {
			dialog = Dialogs.newFolderAction(this, this.nodeChooserDialog);
		} else if (id == DialogConstants.SHARE_CHOOSER) {
			dialog = Dialogs.createShareChooserDialog(this,this.getLastTouchedNode(),1);
		} else if (id == DialogConstants.SHARE_CHOOSER_FOR_DEVICE_SHARE) {
			dialog = Dialogs.createShareChooserDialog(this,this.getLastTouchedNode(),2);
			// Dismissing the device-share chooser reloads the list so share changes show at once.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					NavigatorActivity.this.reload();
				}
			});
		} else if (id == DialogConstants.FILE_INFO_DIALOG) {
			dialog = createFileInfoDialog(this.getLastTouchedNode());
		} else if(id == DialogConstants.SHARE_DIALOG){
			ShareDialog s = new ShareDialog(this);
			ShareDialog.ShareDialogData data = (ShareDialog.ShareDialogData)TApplication.getInstance().dialogData;
			s.setShareData(data);
			dialog = s;
		} else if(id == DialogConstants.DEVICE_SHARE_DIALOG){
			DeviceShareDialog s = new DeviceShareDialog(this);
			DeviceShareDialog.ShareDialogData data = (DeviceShareDialog.ShareDialogData)TApplication.getInstance().dialogData;
			s.setShareData(data);
			s.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					NavigatorActivity.this.reload();
				}
			});
			dialog = s;
		} else if (id == DialogConstants.NEW_RELATION_DIALOG) {
			final TRFCreateDialog trf = new TRFCreateDialog(this);
			// Creates a relation named by the text input on the selected node, which is cast to
			// IFile. The dialog is removed only on success; a ConnectionException goes to
			// doDisconnected and leaves the dialog open.
			trf.confirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Relation.create(trf.trfNameInput.getText().toString(), (IFile) getLastTouchedNode().node);
						removeDialog(DialogConstants.NEW_RELATION_DIALOG);
					} catch (ConnectionException e) {
						doDisconnected();
					}
				}
			});
			dialog = trf;
		} else if (id == DialogConstants.GDOCS_OPEN_DIALOG) {
			dialog = createGDocsDialog(this.getLastTouchedNode(), DialogConstants.GDOCS_OPEN_DIALOG);
		} else if (id == DialogConstants.GDOCS_CREATE_DIALOG) {
			dialog = createGDocsDialog(this.getLastTouchedNode(), DialogConstants.GDOCS_CREATE_DIALOG);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	};
	   
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			result = backAction();
		}
				
		if (!result) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MenuConstants.SHOW_PLACE_OPTIONS_ID: {
				this.getDetailsContainer().toggleExpand();
				break;
			}
			case MenuConstants.LOGOUT_ID: {
				exitAction();
				break;
			}
			case MenuConstants.PROFILE_ID: {
				AccountInfoDialog dialog = new AccountInfoDialog(this);
				dialog.updateInfo();
				dialog.show();
				break;
			}
			case MenuConstants.SORT_BY_NAME: {
				this.adapter.orderByName();
				break;
			}
			case MenuConstants.SORT_BY_DATE: {
				this.adapter.orderByLastModified();
				break;
			}
			case MenuConstants.SORT_BY_LENGTH: {
				this.adapter.orderByLength();
				break;
			}
			case MenuConstants.INSTRUCTIONS: {
				startActivity(new Intent(this, WelcomeActivity.class));
				break;
			}
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.removeGroup(Menu.NONE);
		
		//Log in or log out, depending on the connection
		String logInOutLabel;
		int logInOutIco;
		if (Peer.isConnected()) {	
			logInOutLabel = TApplication.getRString(R.string.NavigatorActivity_13);
			logInOutIco = R.drawable.menu_logout;
		} else {
			logInOutLabel = TApplication.getRString(R.string.NavigatorActivity_14);
			logInOutIco = R.drawable.menu_login;
		}
		// Login and logout share LOGOUT_ID; exitAction picks the action from the connection state
		// when it is selected.
		MenuItem item = menu.add(Menu.NONE, MenuConstants.LOGOUT_ID, Menu.NONE, logInOutLabel).setShortcut('1', 'l');
		item.setIcon(logInOutIco);

		item = menu.add(Menu.NONE, MenuConstants.PROFILE_ID, Menu.NONE, TApplication.getRString(R.string.NavigatorActivity_15)).setShortcut('5', 'u');
		item.setIcon(R.drawable.menu_profile);
		// The profile item can be chosen only while connected.
		item.setEnabled(Peer.isConnected());
		
		//Sort by.... submenu
		SubMenu sortMenu = menu.addSubMenu(100,MenuConstants.SORT_ITEMS_ID,Menu.NONE,TApplication.getRString(R.string.NavigatorActivity_16));
		sortMenu.setIcon(R.drawable.menu_sort);
		sortMenu.add(Menu.NONE,MenuConstants.SORT_BY_NAME, 1, TApplication.getRString(R.string.NavigatorActivity_17));
		sortMenu.add(Menu.NONE,MenuConstants.SORT_BY_DATE, 2, TApplication.getRString(R.string.NavigatorActivity_18));
		sortMenu.add(Menu.NONE,MenuConstants.SORT_BY_LENGTH, 3, TApplication.getRString(R.string.NavigatorActivity_19));
	
		menu.add(Menu.NONE, MenuConstants.SHOW_PLACE_OPTIONS_ID, Menu.NONE, TApplication.getRString(R.string.NavigatorActivity_20)).setShortcut('3', 'o')
		.setIcon(R.drawable.menu_options);

		return true;
	}

	
	/** 
	 * Initialize view flip mechanics. Currently does nothing.
	 */
	private void initViewFlipMechanics() {
	}
	
	/**
	 * Order matters here. setContentView must come first so findViewById finds the views, and the
	 * adapter is built before setListAdapter. init() runs last, so subclasses see the top bar,
	 * details panel and adapter already in place.
	 */
	protected void initInternal() {
		
		setContentView(R.layout.navigator_layout);
		
		TEmpty tempty = (TEmpty) this.findViewById(R.id.empty);
		// Tapping the empty-list view expands the details panel.
		tempty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				detailsContainer.setExpanded(true);
			}
			
		});
		this.getListView().setEmptyView(tempty);
		this.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			// Any change in scroll state clears isActionDownValid and turns off the adapter's
			// first-render flag.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 TLog.info("NavigatorNodeView","Action SCROLLED  " );  
				isActionDownValid  = false;
				doScrollAction();
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}	
			
			public void doScrollAction() {			
						NavigatorActivity.this.adapter.setFirstRender(false);
			}
		});
		
		topbar = (NavigatorTopbarView) findViewById(R.id.topbar);
		topbar.setActivity(this);
		
		detailsContainer = (DetailsContainer)this.findViewById(R.id.detailsPanel);

		this.getListView().setFocusableInTouchMode(false);
		this.getListView().setFadingEdgeLength(20);
		this.getListView().setCacheColorHint(Color.TRANSPARENT);
		this.getListView().setFastScrollEnabled(true);
		this.getListView().setClickable(false);
		
		this.getListView().setDivider(Shapes.getDivider(this.getResources()));

		setBackground();
		
		layoutAnimationController = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_bottom_to_top_slide);
		adapter = new NodeListAdapter(this, false, NodeListAdapter.TYPE_NAVIGATOR_NODE_VIEW, NodeView.getDefaultStyle(this));

		this.getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				menu.add(0, 0, 0, "Context-Menu-Entry");
			}
		});

		this.setListAdapter(adapter);
		
		/* View flip mechanics */
		initViewFlipMechanics();
		
		//Method overrided by implementation
		init();
		
	}

	/**
	 * Looks up the cover view on each call and does nothing if it is missing or already GONE.
	 * Otherwise it hides the view and attaches a 100 ms fade-out.
	 */
	public void hideCoverScreen() {
		coverScreen = (LinearLayout) findViewById(R.id.coverScreen);
		if(coverScreen != null && coverScreen.getVisibility() != LinearLayout.GONE) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			anim.setDuration(100);
			
			coverScreen.setVisibility(View.GONE);
			coverScreen.setAnimation(anim);
		}
	}
	
	/**
	 * @param currentX
	 * @return Always true
	 */
	boolean isValidSlide(float currentX) {
		return true;
	}
	
	/**
	 * @return A dialog constructed to use GDocs
	 */
	public Dialog createGDocsDialog(Node node, int type) {
		GDataOptionDialog gdatad = new GDataOptionDialog(this);
		if (type == 18){
			gdatad.configCreateContainer(node);
		} else if (type == 17) {
			gdatad.configOpenContainer(node.name, node.gdataID);
		}
		return gdatad;
	}
	
	/**
	 * @return A dialog showing the file information of the node
	 */
	public Dialog createFileInfoDialog(Node node) {
		final Dialog infoDialog = new Dialog(this);
		infoDialog.setContentView(R.layout.file_info_dialog_layout);
		infoDialog.setTitle(TApplication.getRString(R.string.NavigatorActivity_33));
		infoDialog.setCancelable(true);
		infoDialog.getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.dialog_back));
		
		TextView filename = (TextView) infoDialog.findViewById(R.id.fidFilename);
		TextView place = (TextView) infoDialog.findViewById(R.id.fidPlace);
		TextView size = (TextView) infoDialog.findViewById(R.id.fidSize);
		TextView lastModDate = (TextView) infoDialog.findViewById(R.id.fidLastModeDate);
		TextView version = (TextView) infoDialog.findViewById(R.id.fidVersion);
		TextView isRelated = (TextView) infoDialog.findViewById(R.id.fidIsRelated);
		TextView isShared = (TextView) infoDialog.findViewById(R.id.fidIsShared);		
		Button close = (Button) infoDialog.findViewById(R.id.close);	
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				infoDialog.dismiss();
			}
		});
		
		TLog.error(TAG, ""+node.node);
		
		INode file = (INode) node.node;
		SpannableStringBuilder ssb;

		// Only the file name is shown in bold
		ssb = new SpannableStringBuilder();
		ssb.append(TApplication.getRString(R.string.NavigatorActivity_34)+ file.getName()); 
		// The span runs from 0 to the end of the text, so the label prefix is bold along with the
		// name.
		ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		filename.setText(ssb);
		
		place.setText(TApplication.getRString(R.string.NavigatorActivity_35) + file.getAbsolutePath());
		
		size.setText(TApplication.getRString(R.string.NavigatorActivity_36) + Format.formatToKBString(node.lentgh));
		
		lastModDate.setText(TApplication.getRString(R.string.NavigatorActivity_37) + Format.formatDate(file.lastModified()));
		
		// Version, relation and sharing rows are filled only for IFile; for other INode kinds
		// those TextViews keep their layout text.
		if (file instanceof IFile) {
			version.setText(TApplication.getRString(R.string.NavigatorActivity_38) + ((IFile) file).versionNumber());
			
			isRelated.setText(TApplication.getRString(R.string.NavigatorActivity_39) + (((IFile) file).isRelated() ? TApplication.getRString(R.string.NavigatorActivity_40) : TApplication.getRString(R.string.NavigatorActivity_41)));
			
			isShared.setText(TApplication.getRString(R.string.NavigatorActivity_42) + (file.isShared() ? TApplication.getRString(R.string.NavigatorActivity_43) : TApplication.getRString(R.string.NavigatorActivity_44)));
		}
		return infoDialog;
	}
	
	/* Search is only available while connected */ 
	@Override
	public boolean onSearchRequested() {
		boolean result = false; 
		
		if (!Peer.isConnected()) {
			Dialogs.show(this, "Search", R.drawable.messagebox_info,"Please, connect first to enable searching.",
					TApplication.getRString(R.string.generic_label_OK), true);
		} else {
			result = super.onSearchRequested();
		}
		return result;
	}
	
	/**
	 * Gets the peer and put the correct notification on the topbar button
	 */
	private void checkForPendingTransfers() {
		try {
			Peer peer = Peer.getRunningInstance();
			Hashtable<Long, TransferSet> items =  peer.getTransferences();
			if (items.size() > 0) {
				topbar.getTransferNotButton().addNotification(R.drawable.notification_warn);
			} else {
				topbar.getTransferNotButton().removeNotification();
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
	}
	
	/* Positioining on selected node in list screen. */
	 protected void positionOnSelected(Node node) {
		int count = this.adapter.getCount();

		for (int i = 0; i < count; i++) {
			Node theNode = this.adapter.getItem(i);
			TLog.info(TAG,"Item found on position "+theNode.hashCode() +","+node.hashCode() +", "+i);
			if (theNode.node.equals(node.node)) { 
				final int index = i;
				Runnable r = new Runnable() {
					public void run() {
						getListView().setSelection(index);
					}				
				};
				viewHandler.post(r);
				break;
			}
		}
	}
	 
	/**
	 * Only points the details panel at the loaded node.
	 */
	protected void onListLoaded(Node node) {
		this.detailsContainer.getDetails().setNode(node);
	}
	
	@Override
	public abstract Node getRootNode();
	
	@Override
	public abstract void reload();
	
	@Override
	@Deprecated
	public abstract void setBackground();
	
	@Override
	public abstract void setupDetailsButtons();
				
	/**
	 * Called last in initInternal, after the shared views and adapter exist.
	 */
	@Override
	public abstract void init();
	
	@Override
	protected void onDestroy() {
		// Closes the progress dialog so it does not outlive the activity.
		super.onDestroy();
		if (listDirDialog != null) {
			listDirDialog.dismiss();
		}
	}
	
	/**
	 * With more than one history entry, both pops happen under the history lock. The first drops
	 * the current directory and the second takes the previous one, which loadListDir then shows:
	 * [root, A, B] leaves [root] and loads A. With one entry or fewer, it clears the history and
	 * the app-wide current directory and activity, closes the progress dialog and returns false,
	 * so onKeyDown passes the key to super.
	 */
	boolean backAction() {
		boolean handled = false;
		
		if (history != null && history.size() > 1) { 
			synchronized (this.history) {
				 this.history.pop();
				 this.loadListDir(this.history.pop(), true);
				 handled = true;
			}
		} else {
			if (history != null) {
				history.clear();
			}
			TApplication.getInstance().currentDirectory = null;
			TApplication.getInstance().currentActivityClass = null;
			if (listDirDialog != null) {
				listDirDialog.dismiss();
			}
			handled = false;
		}
		return handled;
	}

	/**
	 * Records HomeActivity as the current activity class before starting it.
	 * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing HomeActivity in the task.
	 */
	void goHomeAction() {
		TApplication.getInstance().currentActivityClass = HomeActivity.class;
		
		Intent homeIntent = new Intent();
		homeIntent.setClass(this, HomeActivity.class);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(homeIntent);
	}
	
	void goLoginAction() {
		Intent homeIntent = new Intent();
		homeIntent.setClass(this, LoginActivity.class);
		this.startActivity(homeIntent);
	}
	
	@Override
	public void goToAction(Node node) {
		history.pointTo(node);
		loadListDir(node, true);
	}
	
	/**
	 * Created when the activity is constructed, so posted runnables run on the thread that created
	 * the activity.
	 */
	final Handler logoutHandler = new Handler();
	
	  
	 /**
	  * Static and shared by all instances: it turns off reconnecting before calling doLogout, so
	  * the logout is not followed by an automatic reconnect.
	  */
	 protected final static Runnable logoutAction = new Runnable() {
			public void run() {
				TLog.error(TAG,"RECONNECT FALSE 9");
				TApplication.getInstance().reconnect = false;
				LogoutDialog.doLogout(TApplication.getInstance());
			}
		};
		
	/**
	 * When connected, it posts the logout. Otherwise it leaves offline mode and opens the login
	 * screen.
	 */
	void exitAction() {
		if (Peer.isConnected()) {
			logoutHandler.post(logoutAction);
		} else {
			TApplication.getInstance().isOfflineMode = false;
			goLoginAction();
		}
	}
	
	@Override
	public Node getLastTouchedNode() {
		return TApplication.getInstance().currentSelection;
	}

	public DetailsView getDetails() {
		return this.detailsContainer.getDetails();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	public DetailsContainer getDetailsContainer() {
		return detailsContainer;
	}

	public NodeListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(NodeListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public Context getContext() {
		return this;
	}
	
	/**
	 * Four 350 ms accelerating horizontal slides measured in parent widths. For example,
	 * inFromRight starts a full parent width to the right (1.0) and ends in place (0.0).
	 */
	static class AnimationHelper {
		public static Animation inFromRightAnimation() {
			Animation inFromRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT,  +1.0f, 	Animation.RELATIVE_TO_PARENT,  0.0f,
					Animation.RELATIVE_TO_PARENT,   0.0f, 	Animation.RELATIVE_TO_PARENT,  0.0f
			);
			inFromRight.setDuration(350);
			inFromRight.setInterpolator(new AccelerateInterpolator());
			return inFromRight;
		}

		public static Animation outToLeftAnimation() {
			Animation outtoLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT,  0.0f, 	Animation.RELATIVE_TO_PARENT,  -1.0f,
					Animation.RELATIVE_TO_PARENT,  0.0f,   	Animation.RELATIVE_TO_PARENT,  0.0f
			);
			outtoLeft.setDuration(350);
			outtoLeft.setInterpolator(new AccelerateInterpolator());
			return outtoLeft;
		}

		public static Animation inFromLeftAnimation() {
			Animation inFromLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT,  -1.0f, 	Animation.RELATIVE_TO_PARENT,  0.0f,
					Animation.RELATIVE_TO_PARENT,  0.0f, 	Animation.RELATIVE_TO_PARENT,  0.0f
			);
			inFromLeft.setDuration(350);
			inFromLeft.setInterpolator(new AccelerateInterpolator());
			return inFromLeft;
		}

		public static Animation outToRightAnimation() {
			Animation outtoRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT,  0.0f, 	Animation.RELATIVE_TO_PARENT,  +1.0f,
					Animation.RELATIVE_TO_PARENT,  0.0f, 	Animation.RELATIVE_TO_PARENT,  0.0f
			);
			outtoRight.setDuration(350);
			outtoRight.setInterpolator(new AccelerateInterpolator());
			return outtoRight;
		}
	}
	
	/**
	 * Reads the name and comments from currentDialog and the parent from
	 * TApplication.folderDialogParentNode. A parent of type 0 is cast to Namespace and any other
	 * type to INode, and both create the new entry with createNewFile. Comments are stored only on
	 * an IFile and only when they are not blank. After success the dialog is removed and either
	 * the open node chooser reloads, or the new node is remembered and the list reloads.
	 */
	private View.OnClickListener newFolderDlgOkListener = new View.OnClickListener() {

		public void onClick(View view) {
			TextView t = (TextView) currentDialog.findViewById(R.id.nodeNameInput);
			String comments = ((TextView) currentDialog.findViewById(R.id.commentsInput)).getText().toString();
			try {
				INode newFile = null;
				
				if (((Node)TApplication.folderDialogParentNode).type == 0) {
					
					Namespace file = (Namespace) ((Node)TApplication.folderDialogParentNode).node;
					newFile = ((Namespace)file).createNewFile(t.getText().toString());
					
				} else {
					TLog.error(TAG,"Creating folder on "+((Node)TApplication.folderDialogParentNode).name);
					INode file = (INode) ((Node)TApplication.folderDialogParentNode).node;
					newFile = ((INode)file).createNewFile(t.getText().toString());					
				}
				
				if ( newFile instanceof IFile &&
					 (comments.trim().length() > 0) ){
					((IFile)newFile).setComments(comments);
				}

				removeDialog(DialogConstants.NEW_FOLDER_DIALOG);
								
				TLog.error(TAG,"nodeChooserDialog is "+nodeChooserDialog);
				if (nodeChooserDialog != null) {
					nodeChooserDialog.reloadContent();
				} else {
					poditionAtNode = NodeBuilder.loadGenericInode(newFile);
					reload();
				}
			} catch (IFileException e) {
				TLog.error(TAG,TLog.getStackTraceString(e));
				e.printStackTrace();
				
				Dialogs.show(NavigatorActivity.this, TApplication.getRString(R.string.NavigatorActivity_55), R.drawable.messagebox_critical, e
						.getMessage(), TApplication.getRString(R.string.generic_label_OK), true);
				
			} catch (ConnectionException e) {
				TLog.error(TAG,TLog.getStackTraceString(e));
				NavigatorActivity.this.doDisconnected();
			}
		}
	};

}
