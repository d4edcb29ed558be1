/*
 * Android screen that browses a remote file store, moving from namespace roots down through
 * directories and files, with a navigation history kept on the application object so it outlives
 * the activity. Every directory change goes through loadListDir, which pushes the node onto the
 * history, records it as the application's currentDirectory, and runs an IDiskListLoadWrapper on a
 * background thread before posting the inherited loader back through viewHandler. Clipboard pastes
 * either copy or move remote files directly, or send a local file to TransferenceService through
 * the application's transferBuffer; saving to the card uses the same buffer. Peer transfer and
 * data events call reload, which re-lists currentDirectory on the handler's thread. init builds
 * the details-panel buttons once, while onStart restores or replaces the history and loads the
 * current directory on every start.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.FileTransferSet;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.IFileException;
import com.ixberen.client.api.INode;
import com.ixberen.client.api.Namespace;
import com.ixberen.client.api.PFile;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.clipboard.Clipboard;
import com.ixberen.client.api.eventx.FileTransferEvent;
import com.ixberen.client.api.eventx.FileTransferListener;
import com.ixberen.client.api.eventx.GDataEvent;
import com.ixberen.client.api.eventx.GDataListener;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.data.TransferenceData;
import com.ixberen.mobile.android.data.UploadData;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.service.TransferenceService;
import com.ixberen.mobile.android.util.History;
import com.ixberen.mobile.android.values.CONST;
import com.ixberen.mobile.android.values.DialogConstants;

public class IDiskNavigatorActivity extends NavigatorActivity implements FileTransferListener, GDataListener{

	/**
	 * Created when the activity is constructed, so posted work runs on the UI thread; reload and
	 * the background list loader both return to the UI through it.
	 */
	final Handler viewHandler = new Handler();

	/**
	 * Used both as the screen title and as the name of the virtual root node built by getRootNode.
	 */
	public static final String SCREEN_TITLE = "Teradisk";
	private final static String TAG = "IDiskNavigatorActivity";
	private IDiskActionDialog fileActionDialog;
	private TButton2 pasteButton;
	private TButton2 newFolderButton;
	private TButton2 uploadButton;
	private TButton2 searchButton;
	public IDiskActionDialog directoryActionDialog;
	private ProgressDialog progressDialog;

	/**
	 * Re-lists whatever directory the application currently records, with the progress cover
	 * shown; reload posts it so callbacks from other threads can trigger it.
	 */
	final Runnable reloadHandler = new Runnable() {
		public void run() {
			adapter.setFirstRender(false);
			loadListDir(TApplication.getInstance().currentDirectory, true);
		}
	}; 

	protected void registerClipboardTypes() {
		// Mode codes passed on for clipboard transfers on this screen; pasteAction acts on modes 1
		// and 3 only, and any other mode leaves the clipboard as it is.
		registerAllowedTransferModes(new int[]{1, 5, 6, 3});
	}


	@Override
	public Handler getViewHandler() {
		return viewHandler;
	}

	/**
	 * Copy the files/folders
	 * from iDisk to iDisk
	 * from sdCard to iDisk
	 */
	public void pasteAction(){
		//validate first
		if(!validatePaste()){
			// When validation fails the clipboard contents are discarded, not kept for later, and
			// clipboard-dependent UI is refreshed.
			Clipboard.getInstance().cleanClipboard();
			notifyForClipboarData();
		} else {
			TLog.error(TAG, " Passed from validationd ... 1");

			Node clipboardNode = Clipboard.getInstance().getTransferData();
			INode sourceNode = (INode)clipboardNode.node;
			// suppose not null -  validated already
			Node currentDirectory = history.peek();

			// The top of the history is the directory on screen and becomes the paste target;
			// validatePaste is relied on to ensure the history is not empty.
			INode destNode = (INode)currentDirectory.node;

			// The mode comes from the source and destination node pair; case 1 handles a remote
			// source and case 3 a local one.
			int mode = Clipboard.ClipboardMode.getTransferMode(sourceNode, destNode);
			TLog.error(TAG, " Passed from validation MODE: " + mode);

			switch(mode){
			case 1: {
				// Operation codes other than 1 and 2 do nothing here, but the clipboard is still
				// cleared below.
				if(Clipboard.getInstance().getClipboardOperation() == 1){
					//copy case
					TLog.error(TAG, "Copying " + sourceNode.getAbsolutePath() + " to " + destNode.getAbsolutePath());
					try {
						((IFile)sourceNode).copy(destNode);
						// A failed copy is only printed, and the clipboard is cleared anyway, so
						// the user has to copy the item again.
						reload();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if(Clipboard.getInstance().getClipboardOperation() == 2){
					//cut case
					pasteFromCutAction();
				}
				Clipboard.getInstance().cleanClipboard();
				break;
			}
			case 3: {
				//Copy from SD to iDisk
				if(!((PFile)sourceNode).isLocal()){
					Dialogs.show(this, TApplication.getRString(R.string.IDiskNavigatorActivity_4)
							, R.drawable.messagebox_warning
							, TApplication.getRString(R.string.IDiskNavigatorActivity_5)
							, TApplication.getRString(R.string.generic_label_OK)
							, true);
					return;
				} else {
					TLog.error(TAG, TApplication.getRString(R.string.IDiskNavigatorActivity_7) + sourceNode.getAbsolutePath() + TApplication.getRString(R.string.IDiskNavigatorActivity_8) + destNode.getAbsolutePath());
					// The upload runs in the background, so the list is refreshed later, when
					// handleFileTransfer sees the matching transfer event.
					upload((PFile)sourceNode, (IFile)destNode);
				}
				Clipboard.getInstance().cleanClipboard();
				break;
			}
			default:
				break;
			}
			// Runs for every validated mode, including unhandled modes whose clipboard is left
			// intact.
			notifyForClipboarData();
		}
	}

    @Override
    public void onStop(){
    		TLog.error(TAG, "History size s: " + history.size());
    		super.onStop();
    }
    
	@Override
	protected void onPause() {	
		super.onPause();
		try {
			// Stops peer events reaching this activity while it is paused, so transfer and data
			// callbacks do not reload a hidden screen; a connection failure here is only logged.
			Peer.getRunningInstance();
			Peer.removeListener(this);
		} catch (ConnectionException e) {
			TLog.error(TAG, TLog.getStackTraceString(e));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id handled here needs a touched node, so with none no dialog is created at all,
		// not even for ids that only the superclass would handle.
		if(getLastTouchedNode() == null)//No context seleted
			return null;
		if (id == DialogConstants.DIRECTORY_ACTION_DIALOG)
			return createFolderActionDialog(getLastTouchedNode());
		else if(id == DialogConstants.RENAME_DIALOG)
			return renameAction();
		else if (id == DialogConstants.FILE_ACTION_DIALOG){
			return createFileActionDialog(getLastTouchedNode());
		} else if(id == DialogConstants.SAVE_TO_SDCARD_DIALOG){
			return createSaveToSDCardDialog();
		}			
		
		return super.onCreateDialog(id);
	}

    @Override
	public void init(){
		// The shared history from the application object; onStart may replace it with a fresh one
		// before it is used.
		history = TApplication.getInstance().idiskHistory;
		topbar.showContextToolbar(true);

		final DetailView_Controls controlForm = new DetailView_Controls(this);

		// Every button gets weight 1, so they split the row width evenly, and a fixed height of 60
		// converted to pixels.
		LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CONST.pixelsToDIP(this, 60), 1f);

		TButton2 reloadButton = new TButton2(this);
		reloadButton.setIcon(R.drawable.reload);
		reloadButton.setLayoutParams(bParams);
		reloadButton.setStyle(Styles.getDetaisButtonStyle(this));
		reloadButton.setText(TApplication.getRString(R.string.IDiskNavigatorActivity_10));
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reload();
			}
		});

		controlForm.addView(reloadButton);

		pasteButton = new TButton2(this);
		pasteButton.setIcon(R.drawable.paste);
		pasteButton.setLayoutParams(bParams);
		pasteButton.setStyle(Styles.getDetaisButtonStyle(this));
		pasteButton.setText(TApplication.getRString(R.string.IDiskNavigatorActivity_11));
		controlForm.addView(pasteButton);

		newFolderButton = new TButton2(this);
		newFolderButton.setIcon(R.drawable.folder_new_32);
		newFolderButton.setLayoutParams(bParams);
		newFolderButton.setStyle(Styles.getDetaisButtonStyle(this));
		newFolderButton.setText(TApplication.getRString(R.string.IDiskNavigatorActivity_12));
		controlForm.addView(newFolderButton);

		uploadButton = new TButton2(this);
		uploadButton.setIcon(R.drawable.context_upload);
		uploadButton.setLayoutParams(bParams);
		uploadButton.setStyle(Styles.getDetaisButtonStyle(this));
		uploadButton.setText(TApplication.getRString(R.string.IDiskNavigatorActivity_13));
		controlForm.addView(uploadButton);

		searchButton = new TButton2(this);
		searchButton.setIcon(R.drawable.search_32);
		searchButton.setLayoutParams(bParams);
		searchButton.setStyle(Styles.getDetaisButtonStyle(this));
		searchButton.setText(TApplication.getRString(R.string.IDiskNavigatorActivity_14));
		controlForm.addView(searchButton);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		controlForm.setLayoutParams(params);

		getDetailsContainer().addContainer(controlForm);
		detailsContainer.getDetails().requestFocus();

		// Button states are recomputed each time the panel opens, because the clipboard and
		// current directory may have changed since the last time; the options button's selected
		// state follows expansion.
		getDetailsContainer().setOnExpandListener(new DetailsContainer.OnExpandListener() {

			@Override
			public void onExpand(boolean expand) {
				if(expand){
					setupDetailsButtons();
					getDetailsContainer().requestFocus();
				}
				topbar.optionsButton.setSelected(expand);
			}
		});

		//-----------------------------------------------------------------
		//BUTTONS CLICK LISTENERS!
		pasteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pasteAction();
				getDetailsContainer().setExpanded(false);
			}
		});

		uploadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				uploadAction();
				getDetailsContainer().setExpanded(false);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The search form replaces the control form in the same container and is given the
				// control form so it can put it back.
				Animation a = AnimationUtils.loadAnimation(IDiskNavigatorActivity.this, R.anim.push_down_details_search_in);
				controlForm.setAnimation(a);
				IDiskNavigatorActivity.this.getDetailsContainer().removeContainer(controlForm);
				DetailView_Search searchForm = new DetailView_Search(IDiskNavigatorActivity.this, getDetailsContainer(), controlForm);
				IDiskNavigatorActivity.this.getDetailsContainer().addContainer(searchForm);
			}
		});

		newFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new folder needs a parent directory, so with an empty history the click does
				// nothing; the parent is handed to the dialog through a static field on
				// TApplication.
				if(!history.empty()){
					TApplication.folderDialogParentNode = history.peek();
					IDiskNavigatorActivity.this.showDialog(DialogConstants.NEW_FOLDER_DIALOG);
					getDetailsContainer().setExpanded(false);
				}
			}
		});

	}

	@Override
	public void onStart(){
		super.onStart();
		history = TApplication.getInstance().idiskHistory;
		// The history is kept only if it is empty or starts at the root type used by getRootNode
		// (&& binds tighter than ||); otherwise a fresh History replaces it on the application
		// object.
		if(history == null || !history.empty() && history.firstElement().type != Node.IXBEREN){
			history = new History();
			TApplication.getInstance().idiskHistory = history;
			TLog.error(TAG, "History (new)  size r: " + history.size());
		}
		TLog.error(TAG, "History size r: " + history.size());

		// On first start the virtual root is used, so the loader lists namespace roots.
		if(TApplication.getInstance().currentDirectory == null)
			TApplication.getInstance().currentDirectory = getRootNode();
		loadListDir(TApplication.getInstance().currentDirectory, false);

		// Registered on every start, not just once in init.
		registerClipboardTypes();
	}

	/**
	 * 
	 * Calls parents' super when on the iDisk root 
	 */
	@Override
	boolean backAction(){
		// The superclass handles back when the history is empty, starts at the virtual root, or no
		// current directory is known; otherwise back moves to the parent of the current remote
		// node.
		if(history.isEmpty() || history.firstElement().type == Node.IXBEREN || (TApplication.getInstance().currentDirectory == null)){
			return super.backAction();
		} else {
			boolean result = false;
			INode node =  (INode)TApplication.getInstance().currentDirectory.node;
			try {
				// The parent's kind decides what is loaded: an IFile parent as a directory, a
				// Namespace parent as a root folder, and no parent resets the history and loads
				// NodeBuilder.getTeradisk().
				INode parent = node.getParent();
				if(parent != null && parent instanceof IFile){
					loadListDir(NodeBuilder.loadNodeData(((IFile)parent), true),true);
					result = true;
				}
				else if(parent != null && parent instanceof Namespace){ //if root folder (Namespace)
					loadListDir(NodeBuilder.loadNodeData(((Namespace)parent)),true);
					result = true;
				}
				else {
					history.clear(); //its root Disk, we have to set Teradisk Root folder.
					loadListDir(NodeBuilder.getTeradisk(), true);
					result = true;
				}

			} catch (Exception e) {
				// Any failure, including a lost connection, drops the whole history and falls back
				// to the superclass back behaviour.
				history.clear();
				result = super.backAction();
			}
			return result;
		}
	}

	@Override
	public void setupDetailsButtons(){
		// Paste follows the same validation pasteAction uses, so the button is only enabled when a
		// paste would run.
		pasteButton.setEnabled((validatePaste()));

        Node node = history.isEmpty() ? null : history.peek();

		// With no history or at the virtual root there is no real directory to create a folder in
		// or upload into, so both buttons are disabled.
		if(node == null || node.type == Node.IXBEREN){
			newFolderButton.setEnabled(false);
			uploadButton.setEnabled(false);
		} else {
			newFolderButton.setEnabled(true);
			uploadButton.setEnabled(true);
		}

	}

	public void showFileInfoDialog(){
		showDialog(DialogConstants.FILE_INFO_DIALOG);
	}

	public Dialog createFileActionDialog(Node node){
		// Created lazily once and reused, with only its node swapped; on first creation it is also
		// attached to the details view.
		if(fileActionDialog == null){
			fileActionDialog = new IDiskActionDialog(getListView().getContext(), DialogConstants.FILE_ACTION_DIALOG, this);
			getDetails().setActionDialog(fileActionDialog);
		}
		fileActionDialog.setNode(node);
		return fileActionDialog;
	}
	

	public Dialog createSaveToSDCardDialog(){
		// A new chooser, limited to local folder nodes, is built on every call, since the confirm
		// path removes the dialog instead of hiding it.
		nodeChooserDialog = new NodeChooserDialog(this, NodeChooserDialog.LOCAL_FOLDER_NODES);
		nodeChooserDialog.setButtonFlags(196608);
		nodeChooserDialog.setTitle(TApplication.getRString(R.string.IDiskNavigatorActivity_17));
		View.OnClickListener confirmListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent aoperIntent = new Intent(IDiskNavigatorActivity.this , TransferenceService.class);
				// The touched remote file is the source and the chosen local folder the
				// destination; the request goes through the application's transferBuffer, which is
				// set before startService runs.
				Node _destPosition = getLastTouchedNode(); //iDISK
				Node _targetPosition = nodeChooserDialog.getCurrentDir();
				TransferenceData src = new TransferenceData();
				src.type = 1;
				src.destination = (PFile)_targetPosition.node;
				src.source = (IFile)_destPosition.node;

				TApplication.getInstance().transferBuffer = src;
				startService(aoperIntent);
				TLog.error(TAG, "Download path: '"+src.source.getAbsolutePath()+"'");
				// Removing rather than dismissing makes the next request go back through
				// onCreateDialog and build a new chooser.
				removeDialog(DialogConstants.SAVE_TO_SDCARD_DIALOG);
			}
		};
		nodeChooserDialog.setConfirmListener(confirmListener);
		nodeChooserDialog.setCancelable(true);
		return nodeChooserDialog;

	}
	

	public Dialog createFolderActionDialog(Node node){
		if(directoryActionDialog == null){
			directoryActionDialog = new IDiskActionDialog(getListView().getContext(), DialogConstants.DIRECTORY_ACTION_DIALOG, this);
		}		
		directoryActionDialog.setNode(node);
		return directoryActionDialog;
	}

	@Override
	public void reload(){
		// Posting keeps the reload on the handler's thread whichever thread calls it, such as peer
		// event callbacks.
		viewHandler.post(reloadHandler);
	}

	@Override
	public void onListSelected(final Node node) {

		// A null node is ignored after selection is updated; namespaces and directories are opened
		// in place, and any other type opens the file action dialog.
		this.setSelectedByNode(node);
		if(node != null){
			if(node.type == Node.NAMESPACE || node.type == Node.DIRECTORY){

				loadListDir(node, true);
			} else {
				//File selected, show the available options
				showDialog(DialogConstants.FILE_ACTION_DIALOG);
			}
		}
	}


	@Override
	public Node getRootNode(){
		// Virtual top node with no backing object; its type makes IDiskListLoadWrapper list
		// namespace roots instead of a directory's children.
		Node result = new Node();
		result.name = SCREEN_TITLE;
		result.isRoot = true;
		result.type = Node.IXBEREN;
		result.path = TApplication.getRString(R.string.NodeBuilder_55);
		result._allowAction = true;
		return result;
	}

	private void searchAction(){

		SearchDialog aoperDlg=new SearchDialog(IDiskNavigatorActivity.this);
		aoperDlg.show();

	}

	/**
	 * Run on a worker thread started by loadListDir; it only fills loadedNodes, and the inherited
	 * loader posted afterwards shows them.
	 */
	public class IDiskListLoadWrapper extends LoadDirWrapper{

		public IDiskListLoadWrapper(Node node){
			super(node);
		}

		@Override
		public void execute() {
			try {
				// The root type lists namespace roots; namespaces and directories list their
				// children; a FILE node leaves loadedNodes as it was.
				if(node.type == Node.IXBEREN){ //its root
					Namespace[] roots = Namespace.listRoots();
					loadedNodes = NodeBuilder.loadNodeDataArray(roots);
				} else if(node.type != Node.FILE){
					IFile[] files = null;
					if(node.type == Node.NAMESPACE){
						Namespace nam = (Namespace)node.node;
						files = nam.list();
					} else if(node.type == Node.DIRECTORY){
						IFile dir = (IFile) node.node;
						files = dir.list();
					}
					loadedNodes = NodeBuilder.loadNodeDataArray(files);		
				}
			} catch (ConnectionException e) {
				TLog.error(TAG, TLog.getStackTraceString(e));
				//disconnection happens!
				IDiskNavigatorActivity.this.doDisconnected();
			} catch (IFileException e) {
				e.printStackTrace();
				//disconnection happens!
				IDiskNavigatorActivity.this.doDisconnected();
			}
		}

	}

	@Override
	public void loadListDir(Node node, boolean showCover){
		// After the superclass step, the rest runs only while the peer is connected and login data
		// exists; otherwise history and currentDirectory are left unchanged.
		super.loadListDir(node, showCover);
		if(Peer.isConnected()){
			if(TApplication.getInstance().loginData != null){//user is logged in
				// Locking the history serialises pushes from concurrent calls. A node equal to the
				// current top is not pushed again, so reloading /a with /a on top keeps the size,
				// while opening /a/b adds one entry.
				synchronized(history){
					TLog.error(TAG, "Adding node " + node.path + " to history " + history.size());
					listDirDialog = new ListDirProgressDialog(this);
					listDirDialog.show();
					if((history.isEmpty()) || ((!history.isEmpty()) && (!history.peek().equals(node)))){
						history.add(node);
					}

					// Set before the worker starts, so reloadHandler and handleFileTransfer
					// already see the new directory while the listing is loading.
					TApplication.getInstance().currentDirectory = node;
					adapter.animStartOffset = 0;
					adapter.setFirstRender(false);
					adapter.setUseConvertedViews(true);
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							// The listing runs off the UI thread; only the loader posted to
							// viewHandler touches the adapter.
							listLoadWrapper = new IDiskListLoadWrapper(node);
							listLoadWrapper.execute();
							getListView().setLayoutAnimation(layoutAnimationController);
							viewHandler.post(loader);
							getListView().clearAnimation();
						}
					});
					t.start();
				}
			}
		}

	}


	@Override
	public void setBackground() {

	}

	/**
	 * Namespaces cannot be renamed: for them nothing is changed and the dialog stays open.
	 * Comments are saved only when non-blank, so an entry of three spaces trims to length 0 and
	 * leaves the existing comments as they are.
	 */
	private View.OnClickListener renameDlgOkListener = new View.OnClickListener() {

		public void onClick(View v) {
			Node currentNode = getLastTouchedNode();
			TextView t = (TextView) currentDialog.findViewById(R.id.nodeNameInput);
			try {
				if (currentNode.type != Node.NAMESPACE) {
					IFile file = (IFile) currentNode.node;
					file.rename(t.getText().toString());
					String comments = ((TextView) currentDialog.findViewById(R.id.commentsInput)).getText().toString();
					if (!(comments.trim().length() <= 0)) {
						file.setComments(comments);
					}
					// On success the dialog is removed so the next rename rebuilds it with current
					// values; on a file error it stays open under the error popup.
					removeDialog(DialogConstants.RENAME_DIALOG);
					reload();
				}
			} catch (IFileException e) {				
				// Show an error popup
				Dialogs.show(IDiskNavigatorActivity.this, TApplication.getRString(R.string.IDiskNavigatorActivity_26)
						, R.drawable.messagebox_critical
						, TApplication.getRString(R.string.IDiskNavigatorActivity_27) + e.getMessage()
						, TApplication.getRString(R.string.generic_label_OK)
						, true);
				TLog.error(TAG, TLog.getStackTraceString(e));
			} catch (ConnectionException e) {
				TLog.error(TAG, TLog.getStackTraceString(e));
				doDisconnected();
			}
		}
	};

	private Dialog renameAction(){
		Node selectedNode = getLastTouchedNode();
		// A new dialog is built on every call, shown here, and also returned to onCreateDialog;
		// the name is prefilled, and the comments only when the node has some.
		currentDialog = new Dialog(this);
		currentDialog.setContentView(R.layout.edit_node_layout);
		currentDialog.setTitle(TApplication.getRString(R.string.IDiskNavigatorActivity_24));
		currentDialog.setCancelable(true);
		currentDialog.getWindow().setBackgroundDrawable(Styles.getDefaultDialogBack(IDiskNavigatorActivity.this));

		currentDialog.show();
		Button confirmButton = (Button)currentDialog.findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(renameDlgOkListener);
		TextView label = (TextView) currentDialog.findViewById(R.id.propertiesLabel);
		label.setText(TApplication.getRString(R.string.IDiskNavigatorActivity_25));

		EditText text = (EditText) currentDialog.findViewById(R.id.nodeNameInput);
		text.setText(selectedNode.name);
		if (selectedNode.comments != null) {
			TextView comments = (TextView) currentDialog.findViewById(R.id.commentsInput);
			comments.setText(selectedNode.comments);
		}

		Button cancelButton = (Button) currentDialog.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				removeDialog(DialogConstants.RENAME_DIALOG);
			}

		});
		return currentDialog;
	}


	boolean canCutPaste(){
		// A cut item can be pasted only when one is held, a directory is open and it is not a
		// namespace; at history depth 1 only directories qualify, so a file with a one-entry
		// history gives false.
		boolean result = true;
		if (transferenceAreaItem == null) {
			result = false;
		} else if(history.empty()) {
			result = false;
		} else if (history.size() == 1 && transferenceAreaItem.type != Node.DIRECTORY){
			result = false;

		} else if(transferenceAreaItem.type == Node.NAMESPACE){
			result = false;
		}
		return result;
	}

	void pasteFromCutAction() {
		// The moved file comes from the clipboard and the target is the top of the history; on
		// success it is added to the adapter directly instead of reloading the listing.
		IFile oFile = (IFile) Clipboard.getInstance().getTransferData().node;
		INode dLocation = (INode) history.peek().node;
		try {
			oFile.move(dLocation);
			adapter.addNode(NodeBuilder.loadNodeData(oFile, false));
			adapter.notifyDataSetChanged();
			transferenceAreaItem = null;
		} catch (Exception e) {
			// The cut item is cleared on both paths, so a failed move must be cut again.
			transferenceAreaItem = null; // even if it fails clean the paste - cut
			Dialogs.show(this, TApplication.getRString(R.string.IDiskNavigatorActivity_29)
					, R.drawable.messagebox_critical
					, TApplication.getRString(R.string.IDiskNavigatorActivity_30) + e.getMessage()
					, TApplication.getRString(R.string.generic_label_OK)
					, true);
			TLog.error(TAG, TLog.getStackTraceString(e));
		}
	}

	void upload(PFile source, IFile dest){
		Intent aoperIntent = new Intent(this, TransferenceService.class); 
		TransferenceData src = new TransferenceData();
		// Type 0 is used for uploads, while the save-to-card path uses type 1; the service is
		// started after transferBuffer is filled.
		src.type = 0;
		src.source = source;
		src.destination = dest;			
		TApplication.getInstance().transferBuffer = src;
		this.startService(aoperIntent);
		notifyUploadStatus(src.source.getAbsolutePath());
	}

	void uploadAction () {

		// Uploads need a current directory that is not a namespace; otherwise an error popup is
		// shown instead of the chooser.
		if ((TApplication.getInstance().currentDirectory != null) && (TApplication.getInstance().currentDirectory.type != Node.NAMESPACE)) {
			NodeChooserDialog aoperDlg=new NodeChooserDialog(this, NodeChooserDialog.SDCARD_NODE);
			View.OnClickListener confirmListener = new View.OnClickListener(){

				public void onClick(View v) {

					// The destination is the top of the history when the user confirms, not when
					// the chooser was opened.
					Node source = aoperDlg.getSelectedNode();
					Node dest = history.peek();
					upload((PFile)source.node,(IFile)dest.node);

					aoperDlg.dismiss();

				}
			};
			aoperDlg.setConfirmListener(confirmListener);
			aoperDlg.setTitle(TApplication.getRString(R.string.IDiskNavigatorActivity_35));
			aoperDlg.setCancelable(true);
			aoperDlg.show();
		} else {
			Dialogs.show(this, TApplication.getRString(R.string.IDiskNavigatorActivity_32), R.drawable.messagebox_critical, TApplication.getRString(R.string.IDiskNavigatorActivity_33), TApplication.getRString(R.string.generic_label_OK), true);
		}

	}

	private void notifyUploadStatus(String source){
		// The localized message's "<1?>" placeholder is replaced with the uploaded file's path.
		String message = getText(R.string.upload_notification).toString();
		message = message.replace("<1?>", source);
		MessageToast.displayGenericMessage(message, this);
	}

	@Override
	public void handleFileTransfer(FileTransferEvent fte) {
		// Event types 2 and 5 share this path. For sets with direction 0 the upload record is
		// looked up by transfer-set UID; an unknown UID breaks out before the removal step below.
		switch(fte.getEventType()){
			case 2:
			case 5:{
				FileTransferSet fts = (FileTransferSet) fte.getTransferSet();
				if(fts.getDirection() == 0){
					UploadData up = TApplication.getInstance().uploadLocations.get(fts.getTransferSetUID());
					if(up == null){
						break;
					}
					// Only a directory backed by an IFile has a path to compare, so namespaces and
					// the virtual root never reload here.
					if(TApplication.getInstance().currentDirectory.node !=null && (TApplication.getInstance().currentDirectory.node instanceof IFile)){
						if(up.uploadPath.getAbsolutePath().equals (((IFile)TApplication.getInstance().currentDirectory.node).getAbsolutePath())){
							reload(); //reload only if the upload target is the shown directory
						}
					}
				}
				// Type 2 drops the upload record, so later events for that set stop at the null
				// check above; type 5 keeps it.
				if(fte.getEventType() == 2){
					TApplication.getInstance().uploadLocations.remove(fts.getTransferSetUID());
				}
				break;
			}
			default:
				break;
		}

	}

	@Override
	public void handleGDataEvent(GDataEvent ge) {
		// A data event of type 1 re-lists the current directory; every other type is ignored.
		if(ge.getEventType() == 1){
			reload();
		}
	}

	@Override
	public String getScreenTitle() {
		return SCREEN_TITLE;
	}

}
