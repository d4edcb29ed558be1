/*
 * A full-screen dialog that lets the user browse and pick nodes through an embedded
 * NodeSelectorView. The constructor's type decides which NodeSelectorModel feeds the view and
 * which of the standard buttons stay visible; share-line dialogs replace those buttons with their
 * own Close and Remove share buttons. After every list load the view calls back into the dialog,
 * which enables New folder, OK and Back from the directory just shown. Callers then set flags and
 * listeners: a confirm listener goes to the OK button if it is visible, otherwise to taps on leaf
 * nodes in the list.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixberen.client.api.AndroidFileSystemView;
import com.ixberen.client.api.PFile;
import com.ixberen.client.api.ShareData;
import com.ixberen.client.api.ShareManager;
import com.ixberen.mobile.android.choosers.NetworkFileSelectorModel;
import com.ixberen.mobile.android.choosers.RemoteFileSelectorModel;
import com.ixberen.mobile.android.choosers.RootsFileSelectorModel;
import com.ixberen.mobile.android.choosers.SharesSelectorModel;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.values.CONST;
import com.ixberen.mobile.android.values.DialogConstants;

import java.io.File;

public class NodeChooserDialog extends Dialog {
    private TButton2 newFolderButton, networkButton, localButton, okButton, backButton, closeButton;
	private View.OnClickListener confirmListener=null;
	private Dialog aoperDlg;
	/**
	 * -1 means no left icon. Only the second constructor sets another value, and it must do so
	 * before init runs, because init reads it once.
	 */
	private int iconResource=-1;
	/**
	 * Parent node handed to SharesSelectorModel for SHARE_LINE_NODES, and reloaded after share
	 * lines are deleted; null when built through the other constructors.
	 */
	private Node rootNode=null;
	
	
	protected NodeSelectorView nodeSelectorView;
    private NavigatorInterface iNav;

    /**
     * Holds one of the node-type constants below; init reads it once to choose the model and the
     * button layout.
     */
    private int type;
    public static final int TERADISK_NODES=0;
    public static final int NETWORK_NODES=2;
     public static final int LOCAL_FOLDER_NODES=4;
     public static final int SHARE_LINE_NODES=5;
	 public static final int SDCARD_NODE=6;
	 public static final int ROOT_NODES=7;
     public static final int LOCAL_FILE_NODES_PICKER = 44;
    public static final int LOCAL_NET_AND_TERADISK_FILE_NODES_PICKER = 45;
     private static final String TAG="NodeChooserDialog";
    
	/**
	 * The three flags are distinct single bits (2^16, 2^17, 2^18), so they can be OR-ed together
	 * and tested independently in setButtonFlags.
	 */
	public static final int FLAG_BUTTON_CONFIRM=65536; 
	public static final int FLAG_BUTTON_NEW_FOLDER=131072;
	public static final int FLAG_HIDE_FILES=262144;
	
	private LinearLayout buttonsContainer;
    
 	/**
 	 * Each constructor stores its arguments before calling init, since init reads type,
 	 * iconResource and rootNode.
 	 */
 	public NodeChooserDialog(NavigatorInterface iNa, int type) {
		super(iNa.getContext());
		this.iNav=iNa;
		this.type=type;
		init();
	}

 	public NodeChooserDialog(NavigatorInterface iNa, int type, int iconResource) {
 		super(iNa.getContext());
 		this.type=type;
        this.iconResource=iconResource;
 		this.iNav = iNa;
 		init();
 	}


 	public NodeChooserDialog(NavigatorInterface iNa, Node rootNode, int type) {
 		super(iNa.getContext());
 		this.type=type;
 		this.rootNode=rootNode;
 		this.iNav = iNa;
 		init();
 	}
	
 	public Node getCurrentDir(){
 		return this.nodeSelectorView.getCurrentDir();
 	}

 	public Node getSelectedNode(){
 		return this.nodeSelectorView.getSelectedItem();
 	}

 	/**
 	 * Each flag toggles one control on its own and overrides the visibility chosen in init. For
 	 * example, FLAG_BUTTON_CONFIRM | FLAG_HIDE_FILES (327680) shows OK, hides New folder and turns
 	 * file hiding on. Call this before setConfirmListener, which reads OK's visibility.
 	 */
 	public void setButtonFlags(int flags){
 		if((flags & FLAG_BUTTON_CONFIRM)!= 0){
 			okButton.setVisibility(View.VISIBLE);
    	}else{
    		okButton.setVisibility(View.GONE);
    	}

 		if((flags & FLAG_BUTTON_NEW_FOLDER)!= 0){
 			newFolderButton.setVisibility(View.VISIBLE);
    	}else{
    		newFolderButton.setVisibility(View.GONE);
    	}
 		
 		if((flags & FLAG_HIDE_FILES)!= 0){
 			nodeSelectorView.setUseFileHiding(true);
    	}else{
    		nodeSelectorView.setUseFileHiding(false);
    	}
 	}
 	
 	private void init() {
 		Window window = getWindow();
        // requestFeature has to run before setContentView; Android rejects window features
        // requested after the content is set.
        window.requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.fileselector_layout);
      
        // The dialog window is stretched to fill the screen in both directions.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();   
    	
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;   
	    lp.height = WindowManager.LayoutParams.MATCH_PARENT;  
	    
    	this.getWindow().setAttributes(lp);  

 		if(iconResource!=-1){
 			window.setFeatureDrawableResource(
		            Window.FEATURE_LEFT_ICON, iconResource);
 		}
 		
 		nodeSelectorView=(NodeSelectorView) findViewById(R.id.fileSelectorView);
 		newFolderButton=(TButton2)findViewById(R.id.fileselectorNewFolder);
 		networkButton=(TButton2)findViewById(R.id.fileselectorNetwork);
 		localButton=(TButton2)findViewById(R.id.fileselectorLocal);
 		backButton=(TButton2)findViewById(R.id.fileselectorBack);
 		closeButton=(TButton2) findViewById(R.id.fileselectorClose);
 		closeButton.setText(TApplication.getRString(R.string.generic_label_Close));
 		okButton=(TButton2)findViewById(R.id.fileselectorOk);
 		okButton.setText(TApplication.getRString(R.string.NodeChooserDialog_2));
 		
 		newFolderButton.setIcon(R.drawable.folder_new_32);
 		backButton.setIcon(R.drawable.back_32);
 		closeButton.setIcon(R.drawable.close);
 		okButton.setIcon(R.drawable.confirm);
 		
 		newFolderButton.setOnClickListener(this.newFolderButtonListener);
 		backButton.setOnClickListener(this.backButtonListener);
 		networkButton.setOnClickListener(this.networkButtonListener);
 		closeButton.setOnClickListener(this.cancelButtonListener);
        nodeSelectorView.setOnKeyListener(new FileSelectorKeyListener());
        
    	new LinearLayout.LayoutParams(
    	        LinearLayout.LayoutParams.WRAP_CONTENT,
    	        LinearLayout.LayoutParams.WRAP_CONTENT).gravity=Gravity.CENTER;
        
        nodeSelectorView.setEmptyView(findViewById(R.id.empty));
 	
        // Runs after every roots or directory load. New folder follows the node just loaded: it is
        // disabled at the roots, enabled inside a namespace, and otherwise enabled unless the
        // node's permissions say it cannot be written.
        nodeSelectorView.setOnlistLoadEvent(new NodeSelectorView.OnListLoadListener() {
 		
 		@Override
 		public void onListLoad(NodeSelectorView nodeSelectorView, Node current) {
 			
 			boolean newFolderEnabled=false;
 			if(current==null){	
 				newFolderButton.setEnabled(newFolderEnabled);
 			}else{
 				
 				if(current.type==Node.NAMESPACE){
 					newFolderEnabled=true;
 				}else{
 					if(current.permissions!=null){
 						newFolderEnabled=current.permissions.canWrite;
 						TLog.error("NodeChooser", "current: "+current.name+", "+current.permissions.canWrite);
 					}else{
 						newFolderEnabled=true;
 					}
 				}
 				
 				newFolderButton.setEnabled(newFolderEnabled);
 			}
 			
 			// OK follows the history top instead; after a directory load this is the same node,
 			// because loadListDir pushes it before notifying. Unlike New folder, OK is disabled
 			// inside a namespace.
 			boolean okButtonsEnabled=false;
 			if(nodeSelectorView.getCurrentDir()==null){	
 				okButtonsEnabled=false;
 			}else{
 				
 				if(nodeSelectorView.getCurrentDir().type==Node.NAMESPACE){
 					okButtonsEnabled=false;
 				}else{
 					if(nodeSelectorView.getCurrentDir().permissions!=null){
 						okButtonsEnabled=nodeSelectorView.getCurrentDir().permissions.canWrite;
 					}else{
 						okButtonsEnabled=true;
 					}
 				}
 				
 			}
 			okButton.setEnabled(okButtonsEnabled);
 			
 			// Back is enabled whenever the history holds a directory to step back from.
 			if(nodeSelectorView.getCurrentDir()==null){	
 				backButton.setEnabled(false);
 			}else{
 				backButton.setEnabled(true);
 			}
 		}
 	});
 		
 		
 		// Each branch hands nodeSelectorView a model, which immediately lists that model's roots,
 		// and then hides the buttons that do not apply to that type.
 		if(type==TERADISK_NODES){
 	 		nodeSelectorView.init(iNav,new RemoteFileSelectorModel());
 			networkButton.setVisibility(View.GONE);
 	 		localButton.setVisibility(View.GONE);
 	 		newFolderButton.setVisibility(View.GONE);
 	 		okButton.setVisibility(View.GONE);
	 	}else if(type==LOCAL_FOLDER_NODES || type==LOCAL_FILE_NODES_PICKER){
	 		nodeSelectorView.init(iNav,new RootsFileSelectorModel(NodeBuilder.getRoots(true,false,false,true,false)));
	 		networkButton.setVisibility(View.GONE);
	 		localButton.setVisibility(View.GONE);
	 		newFolderButton.setVisibility(View.GONE);
	 		// Folder selection confirms with the OK button. The file picker hides it, so
	 		// setConfirmListener routes confirmation to taps on leaf items instead.
	 		okButton.setVisibility((type==LOCAL_FOLDER_NODES) ? View.VISIBLE : View.GONE);
	 	}else if(type==LOCAL_NET_AND_TERADISK_FILE_NODES_PICKER){
	 		nodeSelectorView.init(iNav,new RootsFileSelectorModel(NodeBuilder.getRoots(true,true,true,true,true)));
	 		networkButton.setVisibility(View.GONE);
	 		localButton.setVisibility(View.GONE);
	 		newFolderButton.setVisibility(View.GONE);
	 		okButton.setVisibility((type==LOCAL_FOLDER_NODES) ? View.VISIBLE : View.GONE);
	 	}else if(type==SDCARD_NODE){
	 		// The picker is rooted at a single node built from the external storage root
	 		// directory.
	 		File sdcard=AndroidFileSystemView.ExternalStorageWrapper.getRootStorage();
	 		nodeSelectorView.init(iNav, new RootsFileSelectorModel(new Node[]{NodeBuilder.loadNodeData(new PFile(sdcard))}));
	 		networkButton.setVisibility(View.GONE);
	 		localButton.setVisibility(View.GONE);
	 		newFolderButton.setVisibility(View.GONE);
	 		okButton.setVisibility(View.GONE);
	 	}else if(type==NETWORK_NODES){
	 		nodeSelectorView.init(iNav, new NetworkFileSelectorModel());
	 		networkButton.setVisibility(View.GONE);
	 		localButton.setVisibility(View.GONE);
	 		newFolderButton.setVisibility(View.GONE);
	 		okButton.setVisibility(View.GONE);
	 	}else if(type==ROOT_NODES){
	 		nodeSelectorView.init(iNav, new RootsFileSelectorModel());
	 		networkButton.setVisibility(View.GONE);
	 		localButton.setVisibility(View.GONE);
	 		newFolderButton.setVisibility(View.GONE);
	 		okButton.setVisibility(View.GONE);
	 	}else if(type==SHARE_LINE_NODES){
		 		// For share lines every standard button is hidden, and a separate container gets a
		 		// Close button and a Remove share button, each sized 74 by 64 through
		 		// CONST.pixelsToDIP.
		 		nodeSelectorView.init(iNav, new SharesSelectorModel(rootNode));
		 		okButton.setVisibility(View.GONE);
		 		networkButton.setVisibility(View.GONE);
		 		localButton.setVisibility(View.GONE);
		 		newFolderButton.setVisibility(View.GONE);
		 		backButton.setVisibility(View.GONE);
		 		closeButton.setVisibility(View.GONE);
		 		
		 		// buttonsContainer is looked up only in this branch, so the addButton methods work
		 		// only on SHARE_LINE_NODES dialogs.
		 		buttonsContainer=(LinearLayout) findViewById(R.id.nodeChooserWidget_buttonsContainer);
		 		LinearLayout.LayoutParams shareButtonLP = new LinearLayout.LayoutParams(CONST.pixelsToDIP(
		 				this.getContext(),74), CONST.pixelsToDIP(this.getContext(),64));
		 		
		 		TButton2 closeButton = new TButton2(this.getContext());
		 		closeButton.setText("Close");
		 		closeButton.setIcon(R.drawable.close);
		 		closeButton.setOnClickListener(cancelButtonListener);
		 		
		 		TButton2 removeShareButton = new TButton2(this.getContext());
		 		removeShareButton.setText(TApplication.getRString(R.string.NodeChooserDialog_5));
		 		removeShareButton.setIcon(R.drawable.delete_share);
		 		removeShareButton.setOnClickListener(this.removeShareButtonListener);
		 		
		 		
		 		buttonsContainer.addView(closeButton, shareButtonLP);
		 		buttonsContainer.addView(removeShareButton, shareButtonLP);
	 		}
		
 		// Focus goes to the list so that its key events reach FileSelectorKeyListener.
 		nodeSelectorView.requestFocus();
 	
    	Drawable bg = this.getContext().getResources().getDrawable(R.drawable.main_bg_widget_dialog);
 		
 		this.getWindow().setBackgroundDrawable(bg);
 		
 	 	setCancelable(true);
 	}

 	/**
 	 * Re-lists the history top in place, or the roots when no directory is open.
 	 */
 	public void reloadContent() {
 		Node node=getCurrentDir();	
 		if(node==null){
 			nodeSelectorView.loadRoots();
 		}else{
 			nodeSelectorView.loadListDir(node);
 		}
	}

 	/**
 	 * Appends a button to the share-line container at a default size of 74 by 44, converted with
 	 * CONST.pixelsToDIP.
 	 */
 	public void addButton(TButton2 button){
 		buttonsContainer.addView(button, new LinearLayout.LayoutParams(CONST.pixelsToDIP(
 				this.getContext(),74), CONST.pixelsToDIP(this.getContext(),44)));
 	}
 	
 	public void addButton(TButton2 button, int width, int height){
 		buttonsContainer.addView(button, new LinearLayout.LayoutParams(
 				CONST.pixelsToDIP(this.getContext(),width), 
 				CONST.pixelsToDIP(this.getContext(),height)));
 	}
 	
 	@Override
 	protected void onStop() {
 		super.onStop();
	}
	
    /**
     * Consumes the key-down of the D-pad center key so the list ignores it; key-up events and
     * every other key pass through unconsumed.
     */
    private class FileSelectorKeyListener implements View.OnKeyListener {
   
   	 	@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
   		 boolean consumed=false;
   		 
   		 if(event.getAction() != KeyEvent.ACTION_DOWN)
   			 return consumed ;
   		switch(keyCode){
   			case KeyEvent.KEYCODE_DPAD_CENTER:
   				consumed=true;
   				break;
   		}
   		
   		return consumed;
   		}
   	};
    
    public View.OnClickListener getConfirmListener() {
		return confirmListener;
	}

 	/**
 	 * The listener is kept for getConfirmListener either way. It goes to OK when OK is visible at
 	 * the moment of this call; otherwise it goes to the selector view, which calls it when a leaf
 	 * node is tapped. Changing OK's visibility later does not move the listener.
 	 */
 	public void setConfirmListener(View.OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
		if(this.okButton.getVisibility()==View.VISIBLE){
			okButton.setOnClickListener(confirmListener);
		}else{
			nodeSelectorView.setOnClickListenerFromDialog(confirmListener);
		}
	}
 	
 	public void setDetailsOnClickListener(View.OnClickListener detailsListener) {
		nodeSelectorView.setDetailsOnClickListenerFromDialog(detailsListener);
	}
 	
 	public void setDetailsIcon(int detailsIcon) {
		nodeSelectorView.setDetailsIcon(detailsIcon);
	}
    
	/**
	 * Removes every share line ticked in the list once the user confirms. A null or empty
	 * selection returns without any message.
	 */
	private View.OnClickListener removeShareButtonListener=new View.OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			Node[] selected=nodeSelectorView.getMultipleSelection();
 			
 			if(selected==null || selected.length==0)
 				return;
 			
 			DialogInterface.OnClickListener okListener=new DialogInterface.OnClickListener() {
 				
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					// Each node's payload is cast to ShareData. A failed delete shows an error
 					// dialog and is logged, and the loop goes on with the remaining lines. After
 					// the loop the list is reloaded from rootNode so the removed lines disappear.
 					for (Node node : selected) {
 						
 	 					ShareData sd=(ShareData) node.node;
 	  					
 	 					try {
 	 						ShareManager.deleteShareLine(sd);
 	 					}catch(Exception e) {
 	 						Dialogs.show(NodeChooserDialog.this.getContext(), TApplication.getRString(R.string.NodeChooserDialog_6), R.drawable.messagebox_critical, TApplication.getRString(R.string.NodeChooserDialog_7), TApplication.getRString(R.string.generic_label_OK), true);
 	 	 			TLog.error(TAG, TLog.getStackTraceString(e));
 	 					}
 					}
 					nodeSelectorView.loadListDir(rootNode);
 				}
 			};
 			
 			// Cancelling or dismissing the prompt deletes nothing.
 			DialogInterface.OnClickListener cancelListener=new DialogInterface.OnClickListener() {
 				
 				@Override
 				public void onClick(DialogInterface dialog, int which) {					
 				}
 			};
 			
 			OnCancelListener onCancelListener=new OnCancelListener() {
 				
 				@Override
 				public void onCancel(DialogInterface dialog) {
 				}
 			};	
 			
 			Dialogs.show(NodeChooserDialog.this.getContext(), TApplication.getRString(R.string.NodeChooserDialog_9), R.drawable.messagebox_warning, TApplication.getRString(R.string.NodeChooserDialog_10), TApplication.getRString(R.string.generic_label_OK), okListener, TApplication.getRString(R.string.generic_label_Cancel), cancelListener, true, onCancelListener);
 						
 		}
 	};
 	
    private View.OnClickListener networkButtonListener=new View.OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			nodeSelectorView.init(iNav,new NetworkFileSelectorModel());
 		}
 	};
 	
    private View.OnClickListener localButtonListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			nodeSelectorView.init(iNav,new RemoteFileSelectorModel());
		}
	};
 	
    /**
     * Steps back one directory; NodeSelectorView.backAction unwinds the history stack.
     */
    private View.OnClickListener backButtonListener=new View.OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			nodeSelectorView.historyBack();
 		}
 	};
    
    /**
     * Dismisses the dialog without calling the confirm listener.
     */
    private View.OnClickListener cancelButtonListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NodeChooserDialog.this.dismiss();
		}
	};
	
    /**
     * Opens the activity's new-folder dialog for the current directory. removeDialog discards the
     * activity's cached instance, so showDialog builds the dialog afresh instead of reusing the
     * previous one.
     */
    private View.OnClickListener newFolderButtonListener=new View.OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			
 			// 12 is the new-folder dialog id
 			iNav.removeDialog(DialogConstants.NEW_FOLDER_DIALOG);
			
	 		// The target directory is handed over through a static field, set before showDialog so
	 		// it is in place when the dialog is built.
	 		TApplication.folderDialogParentNode=getCurrentDir();
	 		
	 		iNav.showDialog(DialogConstants.NEW_FOLDER_DIALOG);
 		}
 	};
}
