/*
 * Lets the user browse network devices and their files, and start downloads or peer-to-peer copies
 * into the directory on screen. Navigation goes through loadListDir, which records the node as the
 * application's current network directory, pushes it onto the shared history stack and lists its
 * children on a worker thread through NetworkListLoadWrapper. The inherited loader is then posted
 * back to viewHandler. History and current directory live on the application object, so onStart
 * resumes from them. Paste, the transfer button and the chooser dialog all end in download or p2p,
 * which fill the application's transfer buffer before starting TransferenceService.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberen.client.Review;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Device;
import com.ixberen.client.api.FileTransferSet;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.INode;
import com.ixberen.client.api.NetworkUpdateEvent;
import com.ixberen.client.api.PFile;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.clipboard.Clipboard;
import com.ixberen.client.api.eventx.FileTransferEvent;
import com.ixberen.client.api.eventx.FileTransferListener;
import com.ixberen.client.api.eventx.NetworkUpdateListener;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.data.TransferenceData;
import com.ixberen.mobile.android.data.UploadData;
import com.ixberen.mobile.android.icon.ImageCache;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.service.TransferenceService;
import com.ixberen.mobile.android.util.Format;
import com.ixberen.mobile.android.util.History;
import com.ixberen.mobile.android.values.CONST;
import com.ixberen.mobile.android.values.DialogConstants;

import java.util.Vector;

public class NetworkNavigatorActivity extends NavigatorActivity implements FileTransferListener, NetworkUpdateListener{
    
	
    static final String TAG = "NetworkNavigatorFragment";
    
   
    /**
     * Returned unchanged by getScreenTitle.
     */
    public final static String SCREEN_TITLE = "My network";
    
   
    
    /**
     * Kept as fields so setupDetailsButtons and the expand listener can enable or disable them
     * after init has built them.
     */
    private TButton2 newFolderButton;
    private TButton2 pasteButton;
    private TButton2 transferdButton;
    /**
     * Inflated once in init and hidden; the list loader fills it with the network tip and shows it
     * only when the tip applies.
     */
    private LinearLayout navigatorHeaderContainer;
    
    
 
    
	 /**
	  * Pastes the clipboard node into the directory on top of history. An invalid clipboard is
	  * cleared rather than kept. Mode 2 downloads and mode 4 copies peer to peer. Any other mode
	  * changes nothing but still refreshes the clipboard notice.
	  */
	 public void pasteAction() {
		 if(!validatePaste()) {
			 TLog.error(TAG, "Do paste invalidated. returning");
			 Clipboard.getInstance().cleanClipboard();
			 notifyForClipboarData();
			 return;
		 }
		 Node sourceNode = Clipboard.getInstance().getTransferData();
		 INode source = (INode) sourceNode.node;
		 Node destNode = history.peek();
		 INode destination = (INode) destNode.node;
		 
		 // The mode comes from the pair of nodes. Only 2 and 4 are handled, the same modes
		 // registerClipboardTypes allows.
		 int type = Clipboard.ClipboardMode.getTransferMode(source, destination);
		 	
		 switch (type) {
			 case 2:
				 TLog.error(TAG, "Transferring "+source.getAbsolutePath()+ " to "+destination.getAbsolutePath());
				 download((IFile)source, (PFile)destination);
				 Clipboard.getInstance().cleanClipboard();
			 break;
			 
			 case 4:
				 // At least one side of a peer-to-peer copy must be local. When both are remote,
				 // the warning returns early and the clipboard is neither cleared nor re-notified.
				 if(!((PFile) source).isLocal() && !((PFile) destination).isLocal()) {
					 Dialogs.show(this, 
			     		   TApplication.getRString(R.string.NetworkNavigatorActivity_5), 
			     		   R.drawable.messagebox_warning, 
			     		   TApplication.getRString(R.string.NetworkNavigatorActivity_6), 
			     		   TApplication.getRString(R.string.generic_label_OK), true);
					 return;
				 }	 				 
				 TLog.error(TAG, "P2Pying "+source.getAbsolutePath()+ " to "+destination.getAbsolutePath());
				 p2p((PFile) source, (PFile) destination);
				 Clipboard.getInstance().cleanClipboard();
			 break;
			 
			 
			}		
		 notifyForClipboarData();
	}
	 
	 
    @Override
	public void init() {

	    	ViewStub headerStub =  (ViewStub) findViewById(R.id.navHeader);
	    	// The stub can be inflated only once, so init keeps the returned container for every
	    	// later tip update.
	    	navigatorHeaderContainer = (LinearLayout) headerStub.inflate();
	    	navigatorHeaderContainer.setVisibility(View.GONE);
	    	
	       BACK_INDEX = 2;
	       topbar.showContextToolbar(true);
	       DetailView_Controls controlForm = new DetailView_Controls(this);
	       
	       getDetails().keepRootIconOnHierarchy = true;
	       
	       TButton2 reloadButton = new TButton2(this);
	       reloadButton.setIcon(R.drawable.reload);
	       // One params object is shared by all four buttons: equal weight 1 so they split the
	       // row, and a height from CONST.pixelsToDIP applied to 60.
	       LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, CONST.pixelsToDIP(this, 60), (float)1.0);
	       reloadButton.setLayoutParams(params);
	       reloadButton.setStyle(Styles.getDetaisButtonStyle(this));
	       reloadButton.setText(TApplication.getRString(R.string.NetworkNavigatorActivity_10));
	       controlForm.addView(reloadButton);
	      
	       newFolderButton = new TButton2(this);
	       newFolderButton.setIcon(R.drawable.folder_new_32);
	       newFolderButton.setLayoutParams(params);
	       newFolderButton.setStyle(Styles.getDetaisButtonStyle(this));
	       newFolderButton.setText(TApplication.getRString(R.string.NetworkNavigatorActivity_11));
	       controlForm.addView(newFolderButton);
	       
	      
	       pasteButton = new TButton2(this);
	       pasteButton.setIcon(R.drawable.paste);
	       pasteButton.setLayoutParams(params);
	       pasteButton.setStyle(Styles.getDetaisButtonStyle(this));
	       pasteButton.setText(TApplication.getRString(R.string.NetworkNavigatorActivity_12));
	       controlForm.addView(pasteButton);
	      
	       
	      
	       transferdButton = new TButton2(this);
	       transferdButton.setLayoutParams(params);
	       transferdButton.setStyle(Styles.getDetaisButtonStyle(this));
	       
	       
	       // Visibility is decided once here from the connection state at init time. The enabled
	       // state is later set by setupDetailsButtons.
	       if(Peer.isConnected()){
	    	   transferdButton.setVisibility(View.VISIBLE);
	    	   transferdButton.setText(TApplication.getRString(R.string.NetworkNavigatorActivity_14));
	    	   transferdButton.setIcon(R.drawable.context_upload);
	       }else {
	    	   transferdButton.setVisibility(View.GONE);
	       }
	       
	       controlForm.addView(transferdButton);
	   
	       
	       reloadButton.setOnClickListener(new View.OnClickListener() {
	   			
	   			@Override
	   			public void onClick(View arg0) {
	   				reload();			    			
	   			}
	   		});
	       
	       
	       pasteButton.setOnClickListener(new View.OnClickListener() {
	   			
	   			@Override
	   			public void onClick(View arg0) {
	   				pasteAction();
	   				// Each action collapses the details panel once it has run.
	   				getDetailsContainer().setExpanded(false);
	   			}
	   		});
	       
	       
	       newFolderButton.setOnClickListener(new View.OnClickListener() {
	  			
	  			@Override
	  			public void onClick(View arg0) {
	  				// The new-folder dialog needs a parent, which is handed over through
	  				// TApplication.folderDialogParentNode. With an empty history the click does
	  				// nothing.
	  				if(!history.empty()) {
	  					TApplication.folderDialogParentNode = history.peek();
	  					showDialog(DialogConstants.NEW_FOLDER_DIALOG);
	  					getDetailsContainer().setExpanded(false);
	  				}
	  			}
	  		});
	       
	       
	       transferdButton.setOnClickListener(new View.OnClickListener() {
		  			
		  			@Override
		  			public void onClick(View arg0) {
		  				transferAction();
		  				getDetailsContainer().setExpanded(false);
		  			}
		  		});
	       
	      getDetailsContainer().addContainer(controlForm);
	      
	      
	      getDetailsContainer().setOnExpandListener(new DetailsContainer.OnExpandListener() {
			
			@Override
			public void onExpand(boolean expand) {
				if(expand) {
					getDetailsContainer().requestFocus();
					// The clipboard can change while the panel is closed, so the paste button is
					// re-validated on every expand.
					pasteButton.setEnabled(validatePaste());
				}
				
				topbar.optionsButton.setSelected(expand);
			}
		});
	
      
       
	 }
    
    /**
     * Queues a peer-to-peer copy as type 2. The buffer must be set before startService, because
     * the service gets no data through the intent.
     */
    void p2p(PFile filea, PFile fileB) {
    	
		Intent service = new Intent(this, TransferenceService.class);

		TransferenceData td = new TransferenceData();
		td.type = 2;
		td.source = filea;
		td.destination = fileB;
		TApplication.getInstance().transferBuffer = td;
		startService(service);
		
	}
    
    /**
     * An incomplete source only shows an error dialog and starts nothing. Otherwise it queues a
     * download as type 1, the same way p2p does.
     */
    void download(IFile source, PFile pFile) {

		if (!source.isComplete()) {
			Dialogs.show(this, TApplication
					.getRString(R.string.NetworkNavigatorActivity_15),
					R.drawable.messagebox_critical, TApplication
							.getRString(R.string.NetworkNavigatorActivity_16),
					TApplication.getRString(R.string.generic_label_OK), true);

		} else {
			Intent service = new Intent(this, TransferenceService.class);

			TransferenceData td = new TransferenceData();
			td.type = 1;
			td.source = source;
			td.destination = pFile;
			TApplication.getInstance().transferBuffer = td;
			startService(service);

		}

	}
    
	/**
	 * Opens a chooser for a source to bring into the current directory. It returns quietly when
	 * history is empty, its top is null or that node is unavailable.
	 */
	@Review(info = "Review why history.isEmpty() is happening")
	void transferAction() {
    	if(history.isEmpty()) {
    		return;
    	}
    	Node destinationNode = history.peek();
    	if (destinationNode == null) {
    		return;
    	}
		if (!destinationNode.isAvailable) {
			return;
		}

		final Node destination = destinationNode;
		PFile pFile = (PFile) destination.node;

		int filterType;
		// The filter depends on where the destination lives. A local device gets the wider picker,
		// and a remote one may only receive local files.
		if (pFile.getDevice().isLocal())
			filterType = NodeChooserDialog.LOCAL_NET_AND_TERADISK_FILE_NODES_PICKER;
		else
			filterType = NodeChooserDialog.LOCAL_FILE_NODES_PICKER;

		nodeChooserDialog = new NodeChooserDialog(this, filterType);

		View.OnClickListener confirmListener = new View.OnClickListener() {
			public void onClick(View v) {
				Node source = nodeChooserDialog.getSelectedNode();
				// The selected node's type picks the transfer. Any other type returns before
				// dismiss, so the dialog stays open for another choice.
				if (source.type == Node.FILE) {
					
					download((IFile) source.node, (PFile) destination.node);
					
				} else if (source.type == Node.NETWORK_FILE) {
					
					p2p((PFile) source.node, (PFile) destination.node);
				} else {
					return;
				}
				
				nodeChooserDialog.dismiss();
			}
		};

		nodeChooserDialog.setConfirmListener(confirmListener);
		nodeChooserDialog.setTitle(TApplication
				.getRString(R.string.NetworkNavigatorActivity_18));
		nodeChooserDialog.setCancelable(true);
		nodeChooserDialog.show();
	}
    
  
    
    
    /**
     * Modes 2 and 4 are exactly the cases pasteAction handles.
     */
    protected void registerClipboardTypes() {
    	registerAllowedTransferModes(new int[]{2, 4});
    }
    
    
    /**
     * Order matters here: clipboard modes first, then the shared history (created and stored on
     * first use), then the listing, because loadListDir pushes onto history.
     */
    protected void onStart(){
    	super.onStart();


    	registerClipboardTypes();
    	
     	history = TApplication.getInstance().networkHistory;
    	
    	if(history == null) {
    		history = new History();
    		TApplication.getInstance().networkHistory = history;
    	}
    	
    	// A null current directory lists the devices on the network. showCover is false here,
    	// unlike in reload and onListSelected.
    	loadListDir(TApplication.getInstance().currentNetworkDirectory, false);
		
   }
    
    
    
    /**
     * Reloads the list
     */
    public void reload() {
    	// Posting runs the reload on viewHandler's thread instead of the caller's.
    	// handleFileTransfer relies on this, since its event may not arrive on that thread.
    	viewHandler.post(reloadHandler);
    }
    
    /**
     * The load-message toast needs a directory name, so it is skipped when the device list is
     * being reloaded.
     */
    final Runnable reloadHandler = new Runnable() {	
    	public void run() {
    		if(TApplication.getInstance().currentNetworkDirectory != null)
    			MessageToast.displayIDiskContentLoadMessage(NetworkNavigatorActivity.this, TApplication.getInstance().currentNetworkDirectory.name);
    		loadListDir(TApplication.getInstance().currentNetworkDirectory, true);
    		adapter.notifyDataSetChanged();
    	}
    };
 
    
    
    /**
     * Builds a new synthetic root on each call. The list loader uses it in place of a null node
     * once the device list is loaded.
     */
    @Override
    public Node getRootNode() {
    	Node rootNode = new Node();
    	rootNode.name = TApplication.getRString(R.string.NetworkNavigatorActivity_19);
    	rootNode.isRoot = true;
    	rootNode.type = Node.NETWORK;
    	rootNode.path = TApplication.getRString(R.string.NetworkNavigatorActivity_20);
    	return rootNode;
    }
    
   
    
    
    public static final Handler listLoadHandler = new Handler();
    
   
    /**
     * Network files open the action dialog. Null, non-peer nodes and available peers are listed.
     * An unavailable mobile or computer peer falls through both branches and is ignored.
     */
    public void onListSelected(Node node) {
    	setSelectedByNode(node);
    	TLog.error(TAG, "selected: "+ node);
	   if(node != null && node.type == Node.NETWORK_FILE) {
		   showDialog(DialogConstants.NETWORK_ACTION_DIALOG);
	   } else if(node == null || ((node.type != Node.MOBILE_PEER && node.type != Node.COMPUTER_PEER) || node.isAvailable)) {
		   loadListDir(node, true);
	   }
    }
    
    @Override
    public void onLowMemory() {
    	super.onLowMemory();
    	TLog.error(TAG, "SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS");
    	TLog.error(TAG, "OnLowMemory called");
    	TLog.error(TAG, "SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS");
    	// On low memory, part of the image cache is freed, with 20 passed as the amount.
    	ImageCache.getInstance().recyclePart(20);
    }
    
    /**
     * Runs on the worker thread started by loadListDir. It fills loadedNodes and posts header
     * changes to viewHandler.
     */
    public class NetworkListLoadWrapper extends LoadDirWrapper {

    	private boolean showNetworkTip;
    	
    	public NetworkListLoadWrapper(Node node) {
    		super(node);
		}

    	public void execute() {
            try {
            showNetworkTip = true;
			// A null node lists the devices. History is cleared and the local node becomes the
			// root node. This branch leaves the header as it was.
			if (node == null) {
				
				Device[] peers = Device.getNetwork(true);
				loadedNodes = NodeBuilder.loadNodeDataArray(peers);
				
				history.clear();
				node = getRootNode();
			} else if (node.type != Node.NETWORK_FILE){
			
				PFile files[] = null;
				
				if (node.type == Node.MOBILE_PEER || node.type == Node.COMPUTER_PEER) {
					// An unavailable peer returns before loadedNodes is set, so the previous list
					// stays.
					if (!node.isAvailable) {
						return;
					}

					Device peer = (Device) node.node;
					files = peer.listRoots();
					// Keep only the roots whose names contain no dot
					
					Vector<PFile> nonDotedRoots = new Vector<PFile>();
					int length = files.length;
					for (int i = 0; i < length; i++) {
						PFile p = files[i]; 
						// Roots whose names contain a dot are dropped. For example, roots "docs"
						// and "x.y" leave only "docs".
						if(p.getName().indexOf(".") == -1)
							nonDotedRoots.add(p);
					}
					
					files = nonDotedRoots.toArray(new PFile[nonDotedRoots.size()]);
					
					showNetworkTip = false;		
					
					adapter.setUseConvertedViews(true);
				} else if (node.type == Node.NETWORK_DIRECTORY) {
					PFile dir = (PFile)node.node;
					files = dir.list();
					
					// The tip shows only for an unreadable directory that listed nothing. An empty
					// but readable directory hides it.
					if(!dir.canRead() && files.length == 0) {
						showNetworkTip = true;
					} else {
						showNetworkTip = false;
					}
					
					
					TLog.error(TAG, "Listing "+files.length);
					adapter.setUseConvertedViews(true);
				} else {
					// For any other node type, files stays null and is passed that way to
					// loadNodeDataArray.
					showNetworkTip = false;
				}
				
				loadedNodes = NodeBuilder.loadNodeDataArray(files);
				
				// View changes must happen on the handler's thread, not on this worker thread.
				viewHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// The cached tip view may still be attached from an earlier load. Android
						// refuses to add a view that already has a parent, so it is removed before
						// being added again.
						navigatorHeaderContainer.removeAllViews();
						if(showNetworkTip) {
						
							showNetInstruct();						
						}else {
							hideNetInstruct();
						}
						
					}
				});
				

			}
            
           } catch (ConnectionException cex) {
        	   TLog.error(TAG, TLog.getStackTraceString(cex));
        	   doDisconnected();
           }
		}
	}
    /**
     * Built lazily by createNetworkInstructionsNode and reused on later loads.
     */
    LinearLayout netInstrucView = null;
    private void showNetInstruct() {
    	
    	navigatorHeaderContainer.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Margins are raw pixels: 12 on the left and 14 on the right.
		p.setMargins(12, 0, 14, 0);
		navigatorHeaderContainer.addView(createNetworkInstructionsNode(), p);
    }
    
    /**
     * Hides the whole header. The tip view is removed only when it has been built.
     */
    private void hideNetInstruct() {
    	navigatorHeaderContainer.setVisibility(View.GONE);
		if (netInstrucView != null) {
			navigatorHeaderContainer.removeView(netInstrucView);
		}

    }
    /**
     * Builds the tip row once: an icon and a gray 11-size label of up to five lines. Later calls
     * return the same instance.
     */
    private LinearLayout createNetworkInstructionsNode( ) {
		if (netInstrucView == null) {
			String labelText = TApplication
					.getRString(R.string.NetworkNavigatorActivity_24);

			netInstrucView = new LinearLayout(this);
			netInstrucView.setOrientation(LinearLayout.HORIZONTAL);
			netInstrucView.setBackgroundResource(R.drawable.item_back);

			netInstrucView.setGravity(Gravity.CENTER_VERTICAL);
			ImageView ico = new ImageView(this);
			ico.setImageResource(R.drawable.remote_icon_32);

			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p.setMargins(0, 0, 4, 0);
			netInstrucView.addView(ico, p);

			TextView label = new TextView(this);
			label.setMaxLines(5);

			label.setText(labelText);
			label.setTextColor(getResources().getColor(R.color.darkgray));
			label.setTextSize(11);

			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			netInstrucView.addView(label, p1);
		}

		return netInstrucView;
	}

   
    
    @Override
	public void loadListDir(Node node, boolean showCover) {
    	super.loadListDir(node, showCover);
    	
        // Recorded before the list loads, so reload, getDevice and setupDetailsButtons see the new
        // location right away.
        TApplication.getInstance().currentNetworkDirectory = node;
        
        
        listDirDialog = new ListDirProgressDialog(this);
		listDirDialog.show();	

		if (! history.isEmpty()) { }
		
		// The node is pushed only when it differs from the top. For example, reloading A with
		// history [root, A] leaves the stack as it is.
		if(history != null && ((history.isEmpty()) || (!history.isEmpty()) && !history.peek().equals(node)))
				history.push(node);

		
		// Listing may block on the network, so it runs off the UI thread. The loader is posted
		// only after execute has filled loadedNodes.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				listLoadWrapper = new NetworkListLoadWrapper(node);
				listLoadWrapper.execute();
				viewHandler.post(loader);
			}
		});
		t.start();
				
	}

	/**
	 * Buttons follow the current network directory: a device disables all three, a directory
	 * enables them when writable, and anything else disables them. With an empty history nothing
	 * changes.
	 */
	@Override
	public void setupDetailsButtons() {
		if(!history.empty()) {
			Node current = TApplication.getInstance().currentNetworkDirectory;
			
			
			if (current.node instanceof Device) {
				// Peer selected
				transferdButton.setEnabled(false);
				newFolderButton.setEnabled(false);
				pasteButton.setEnabled(false);
				return;
			}

			// A current node that is not a Device is treated as a PFile.
			PFile p = (PFile) current.node;

			TLog.error(NetworkNavigatorActivity.class.getName(),
					"->Location: " + p.getName() + ", historyS: "
							+ history.size() + ", per: " + p.canWrite());

			if (current != null && current.type == Node.NETWORK_DIRECTORY) {
				transferdButton.setEnabled(p.canWrite());
				newFolderButton.setEnabled(p.canWrite());
				pasteButton.setEnabled(p.canWrite());

			} else {
				transferdButton.setEnabled(false);
				newFolderButton.setEnabled(false);
				pasteButton.setEnabled(false);
			}
		}
	}

	
    
    
    /**
     * Returning false means back is not handled. That happens when at most one entry is left,
     * after clearing the history, the application's currentDirectory and currentActivityClass.
     */
    @Override
	boolean backAction(){
    	
    	
    	if(history.size()<=1){
			
    		
			history.clear();
			TApplication.getInstance().currentDirectory = null;
			
			TApplication.getInstance().currentActivityClass = null;
			return false;
    	}
    	
    	
    	// The toast is posted to logoutHandler from a short-lived thread and shown on that
    	// handler's thread.
    	Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Runnable backRun = new Runnable() {
				
					@Override
					public void run() {
						Toast t = Toast.makeText(NetworkNavigatorActivity.this, TApplication.getRString(R.string.NetworkNavigatorActivity_25), Toast.LENGTH_SHORT);
						t.show();
					}
				};
				logoutHandler.post(backRun);
			}
		});
    	t.start();
    	
    	if(history.size() == 1) {
    		onListSelected(null);
    	} else {
    	
    	// Both the current entry and its parent are popped, because reloading the parent pushes it
    	// again. For example, [root, A, B] becomes [root] and then [root, A].
    	history.pop();
    	
    	// Returns to the parent directory
	    onListSelected(history.pop());
	    }
    	
    	return true;
    }
    
    
	public void showFileInfoDialog() {
		TLog.error(TAG, getLastTouchedNode().name);
        showDialog(DialogConstants.FILE_INFO_DIALOG);
	}
    
    	
	
	/**
	 * With no last-touched node, every id returns null. Rename returns its dialog directly, and
	 * ids not handled here go to the superclass.
	 */
	@Override
	@Review(info="Removed DialogConstants.FILE_INFO_DIALOG logic")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
    	
    	 if(getLastTouchedNode() == null)
    		 return null;
    	 
    	 
    
    	 
    	 if(id == DialogConstants.NETWORK_ACTION_DIALOG) {
			dialog = Dialogs.createNetworkActionDialog(this, getLastTouchedNode());
			
		}else if(id == DialogConstants.RENAME_DIALOG){
	    	Node selectedNode = getLastTouchedNode();
	    	return Dialogs.showPFileRenameAction(this, selectedNode);
	    }else {
			return super.onCreateDialog(id);
		}
	
		return dialog;
	}
   
     
    
	 @Override
	public void onPrepareDialog(int id, Dialog dialog) {
		
		 // Only the file info dialog is filled here, using the last-touched node, whose node must
		 // be a PFile.
		 if (id == DialogConstants.FILE_INFO_DIALOG) {
			
			  Node node = getLastTouchedNode();
			  
			  TextView filename = (TextView) dialog.findViewById(R.id.fidFilename);
			  TextView place = (TextView) dialog.findViewById(R.id.fidPlace);
			  TextView size = (TextView) dialog.findViewById(R.id.fidSize);			 
			  TextView lastModDate = (TextView) dialog.findViewById(R.id.fidLastModeDate);
			  
			  PFile file = (PFile)node.node;    	  
    		  
			  SpannableStringBuilder ssb = new SpannableStringBuilder(); 			  
			  ssb.append("" + TApplication.getRString(R.string.NetworkNavigatorActivity_54) + file.getName()); 
			  // The bold span covers the whole text, both the label and the file name.
			  ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);      
			  filename.setText(ssb);
			  
			  
			  place.setText("" + TApplication.getRString(R.string.NetworkNavigatorActivity_55) + file.getParentPath());
			  // The size comes from the node's length field, not from the PFile.
			  size.setText("" + TApplication.getRString(R.string.NetworkNavigatorActivity_56) + Format.formatToKBString(node.lentgh));
			  lastModDate.setText("" + TApplication.getRString(R.string.NetworkNavigatorActivity_57) + Format.formatDate(file.lastModified()));
			  
	                       
	        } 
	}


	@Override
	public void setBackground() {
	
	}


	@Override
	public String getScreenTitle() {
		return SCREEN_TITLE;
	}


	/**
	 * Reacts only to event type 2. The upload record is removed by the transfer set UID, so each
	 * transfer is handled at most once.
	 */
	@Override
	public void handleFileTransfer(FileTransferEvent event) {
		switch (event.getEventType()) {
		case 2:
			TLog.error(TAG,"----------------------------------");
			
			FileTransferSet fts = (FileTransferSet) event.getTransferSet();
			
			UploadData up = TApplication.getInstance().uploadLocations.remove(fts.getTransferSetUID());
			
			if(up != null){
				TLog.error(TAG,"----------------------------------");
				TLog.error(TAG,up.uploadPath.getAbsolutePath());
				
				// Reload only when the upload's target is the directory on screen. The checks rule
				// out a missing current node and device nodes before comparing absolute paths.
				if(TApplication.getInstance().currentNetworkDirectory != null &&
				   TApplication.getInstance().currentNetworkDirectory.node != null &&
				   TApplication.getInstance().currentNetworkDirectory.node instanceof PFile &&
				   up.uploadPath.getAbsolutePath().equals(((PFile)TApplication.getInstance().currentNetworkDirectory.node).getAbsolutePath())){
					reload();
				}
			}
			break;
		}
	}
	/**
	 * Returns null with no current directory, the node itself for a device, and otherwise the
	 * device that owns the current file.
	 */
	private Device getDevice() {
		
		Node current = TApplication.getInstance().currentNetworkDirectory;
		
		Device d;
		
		if(current == null) {
			
			d = null; 
		} else if (current.node instanceof Device) {
			d = (Device) current.node;
		} else {
			PFile p = (PFile) current.node;
			d = p.getDevice();
		}
		return d;
	}

	/**
	 * Leaves the screen when there is no device or it is offline.
	 */
	private void checkDeviceConnection() {
		
		Device d = getDevice();
		
		
		if(d == null || !d.isOnline())
			goHome();
	}


	/**
	 * Only acts while connected. CLEAR_TOP closes the activities above an existing HomeActivity
	 * instead of stacking a new one.
	 */
	private void goHome() {
		if(Peer.isConnected()) {
			Intent homeIntent = new Intent();
			homeIntent.setClass(NetworkNavigatorActivity.this, HomeActivity.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	
			TApplication.getInstance().currentActivityClass = null;
			startActivity(homeIntent);
		}
	}


	@Override
	public void handleNetworkUpdate(NetworkUpdateEvent event) {
		TLog.error(TAG, "handleNetworkUpdate");
		
		Node currentNode = TApplication.getInstance().currentNetworkDirectory;
		
		Device peer = getDevice();
		// Returns home only when the event's peer UID matches the device being browsed and its
		// status is 10. Other updates are only logged.
		if(peer != null && peer.getPeerID() == event.getPeerUID() && event.getNetworkStatus() == 10){
				
			goHome();
		}
		
	}


	

  
}
