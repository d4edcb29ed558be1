/*
 * Shows the user's file transfers (upload, download, peer-to-peer and local file-server sets) as
 * list rows with progress, status text and buttons, and keeps those rows current while transfers
 * run. On resume, loadTransferences merges the running peer's transferences, the stored finished
 * and preparing sets and the file-server instances into the adapter, and peer listener events
 * later add new sets through postAddTransference. Each TransView row registers callbacks on its
 * TransferSetBase that post Runnables to updateHandler, and a row that starts transferring puts
 * its updateProgressWorker into progressWorkers. A background timer thread walks progressWorkers
 * and posts those workers while the peer is connected and transferring. onPause stops the timer
 * and removes the listener, and onStop empties the list so the next resume rebuilds it.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberen.client.Review;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.DownloadTransference;
import com.ixberen.client.api.FileTransferSet;
import com.ixberen.client.api.LocalFileServer_V2;
import com.ixberen.client.api.P2PTransference;
import com.ixberen.client.api.PFile;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.TransferSet;
import com.ixberen.client.api.TransferSetBase;
import com.ixberen.client.api.TransferSetImpl;
import com.ixberen.client.api.Transference;
import com.ixberen.client.api.TransferenceException;
import com.ixberen.client.api.eventx.ConnectionEvent;
import com.ixberen.client.api.eventx.ConnectionListener;
import com.ixberen.client.api.eventx.FileServerEvent;
import com.ixberen.client.api.eventx.FileServerListener;
import com.ixberen.client.api.eventx.FileTransferEvent;
import com.ixberen.client.api.eventx.FileTransferListener;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.TransferenceStore;
import com.ixberen.mobile.android.icon.IconView;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.mime.MimeIcon;
import com.ixberen.mobile.android.process.Executer;
import com.ixberen.mobile.android.service.TransferenceService;
import com.ixberen.mobile.android.util.Format;
import com.ixberen.mobile.android.values.CONST;
import com.ixberen.mobile.android.values.MenuConstants;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class TransferenceActivity extends TListActivity implements FileTransferListener,FileServerListener,ConnectionListener {

	/**
	 * Returned by getScreenTitle as the screen's title.
	 */
	public static final String SCREEN_TITLE = "My transfers";
	private static final String TAG	 = "TransferDialogFragment";

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper; the
     * timer thread and the transfer callbacks use it to change rows there.
     */
    final Handler updateHandler = new Handler();
	private TransferNodeListAdapter adapter;
	private Dialog aoperDlg;
	/**
	 * Set by initTimer from Peer.getRunningInstance and read by the timer loop's isTransfering
	 * check.
	 */
	private Peer peer;
	private Thread timerThread;
	private ProgressDialog loadingDialog;
	/**
	 * Maps each running transfer set to the Runnable that refreshes its row; the UI thread adds
	 * entries while the timer thread reads and removes them, so the loop copies the entries into
	 * an array before walking them.
	 */
	private Hashtable<TransferSetBase, Runnable> progressWorkers = 
					new Hashtable<TransferSetBase, Runnable>();
	/**
	 * Kept so onPrepareOptionsMenu can enable the clean-all item only when the list has rows.
	 */
	private MenuItem cleanTrans;
	/**
	 * Text from the "SHOW_MESSAGE" intent extra; onResume shows it in the cover overlay when it is
	 * not null.
	 */
	private String displayMessage;
	
	/**
	 * A put for a set that is already present replaces its worker, because the map is keyed by the
	 * set; initTimer then starts the timer thread only if none is marked as running.
	 */
	public void addProgressWorker(TransferSetBase transfSet, Runnable pw){
		progressWorkers.put(transfSet, pw);
		initTimer();
	}
	/**
	 * Called from the timer thread once a set reports it is no longer transferring.
	 */
	public void removeProgressWorker(TransferSetBase transfSet){
		progressWorkers.remove(transfSet);
	}
    @Override
	public void onPause(){
		super.onPause();
		// The timer thread checks the flag only at the top of its loop, so one more pass of posts
		// can still happen after this.
		stopTimer();
		Peer.removeListener(this);
	}
	
	/**
	 * Does not interrupt the thread; it clears the loop flag and drops the reference, and the
	 * thread ends after its current sleep.
	 */
	public void stopTimer() {
		TLog.error(TAG,"Stopping timer");
		timerThreadCanRun = false;
		timerThread = null;		
	}
	
    /**
     * True while a timer thread is wanted; initTimer uses it to avoid starting a second thread and
     * the loop uses it as its exit condition.
     */
    boolean timerThreadCanRun = false;
    /**
     * A value of -1 means no row is selected; getSelectedNode returns null in that case.
     */
    int selectedIndex = -1;
    TransView lastTransViewSel = null;

    /**
     * If getRunningInstance throws, the trace is printed and the thread is still started with
     * whatever peer was last stored.
     */
    public void initTimer() {
    	if (!timerThreadCanRun){
    		try {
				peer = Peer.getRunningInstance();
			} catch (ConnectionException e1) {
				e1.printStackTrace();
			}
			timerThreadCanRun = true;
			
	    	Runnable timerTask = new Runnable() {
				@Override
				public void run() {
					TLog.error(TAG,"timerThred running...");
					// The loop ends as soon as the peer disconnects, stops transferring, or
					// stopTimer clears the flag.
					while (Peer.isConnected() && peer.isTransfering() && timerThreadCanRun){
						TLog.error(TAG,"Peer.isConnected() "+Peer.isConnected());
						TLog.error(TAG,"Stopping timer: "+peer.isTransfering());
						Set<Map.Entry<TransferSetBase, Runnable>> entries = progressWorkers.entrySet();
						// Copying the entries first lets removeProgressWorker change the map
						// during the loop without disturbing the iteration.
						Map.Entry[] entriesArray = entries.toArray(new Map.Entry[entries.size()]);	
						for (Map.Entry<TransferSetBase,Runnable> entry : entriesArray) {
							// A set that stopped is dropped without a last post; its final row
							// state comes from the finish, pause, interrupt or error callbacks.
							if (!entry.getKey().isTransfering()){
								removeProgressWorker(entry.getKey());
							}
							else{
								// Each running set costs a post plus 300 ms, then the loop sleeps
								// 2500 ms; with three running sets a given row refreshes about
								// every 900 + 2500 = 3400 ms.
								updateHandler.post(entry.getValue());
								try {
									Thread.sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						try {
							Thread.sleep(2500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// When the loop ends, the overlay message is hidden on the UI thread and the
					// flag is cleared so a later initTimer can start a new thread.
					Runnable mesgHideAction = new Runnable() {
						@Override
						public void run() {
							hideMessage();
						}
					};
					viewHandler.post(mesgHideAction);
					timerThreadCanRun = false;					
				}
			};
			timerThread = new Thread(timerTask);
			timerThread.start();			    		
    	}
    }
    
    /**
     * Indeterminate and cancelable; the field keeps only the latest dialog, which is the one
     * hideOperating dismisses.
     */
    private void showOperating(String message){
    	loadingDialog = ProgressDialog.show(this, "", message, true,true);
    }    
    private void hideOperating(){
    	// Guards the case where hideOperating runs before any operating dialog has been shown.
    	if (loadingDialog != null)
    		loadingDialog.dismiss();
    }    

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The extra is read once here, so every later resume shows the same message again.
		if (getIntent()!=null && getIntent().getExtras() != null)
			displayMessage = getIntent().getExtras().getString("SHOW_MESSAGE");
    	setContentView(R.layout.transference_layout);
    	getListView().setDivider(Shapes.getDivider(getResources()));
    	getListView().setDividerHeight(1);    	
    	
    	//Add buttons
    	
    	LinearLayout controlsBar = (LinearLayout) findViewById(R.id.controlsBar);
    	// The footer bar holds only the home button, which is added below.
    	controlsBar.setBackgroundDrawable(Shapes.getActivityFooterBg());
    	
    	ImageButton homeButton = new ImageButton(this);
    	
    	homeButton.setImageResource(R.drawable.tool_home_lgray);
    	homeButton.setBackgroundResource(R.drawable.tbutton_style);
    	
    	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT);
    	params.gravity = Gravity.CENTER;
    	controlsBar.addView(homeButton, params);

    	homeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing currentActivityClass before leaving, with FLAG_ACTIVITY_CLEAR_TOP,
				// brings an existing HomeActivity to the front and finishes the activities above
				// it.
				Intent home = new Intent();
				TApplication.getInstance().currentActivityClass = null;					    						
				home.setClass(TransferenceActivity.this, HomeActivity.class);
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
				startActivity(home);				
			}    		
    	});
    		    	
    	// The empty view is shown whenever the adapter reports zero rows.
    	getListView().setEmptyView(findViewById(R.id.empty));
    	
    	// The adapter starts empty; onResume fills it through loadTransferences.
    	adapter = new TransferNodeListAdapter(this);
    	setListAdapter(adapter);
		getListView().setFadingEdgeLength(10);
		// A zero cache colour hint makes the list draw over its own background while scrolling
		// instead of a solid colour.
		getListView().setCacheColorHint(0);

    }
    
    /**
     * Does nothing for a null message, and does nothing while the overlay is already visible, so
     * repeated resumes keep the current text.
     */
    private void displayMessage(String message){
    	if (message != null){
    		final LinearLayout coverScreen = (LinearLayout) findViewById(R.id.coverScreen);
    		if (coverScreen.getVisibility() != View.VISIBLE){
    			TextView messageLabelView = (TextView)findViewById(R.id.messageLabel);
    			messageLabelView.setText(message);
    			coverScreen.setVisibility(View.VISIBLE);
    			
    			coverScreen.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Any touch hides the overlay; returning false leaves the touch
						// unconsumed.
						coverScreen.setVisibility(View.GONE);
						return false;
					}
				});
    			Animation messageAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_login_form);
    			coverScreen.setAnimation(messageAnimation);
    		}
    	}
    }
    private void hideMessage(){
		LinearLayout coverScreen = (LinearLayout) findViewById(R.id.coverScreen);
		// The fade-out runs only when the overlay is not already gone.
		if (coverScreen.getVisibility() != View.GONE){
			Animation messageAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			coverScreen.setAnimation(messageAnimation);
			coverScreen.setVisibility(View.GONE);
		}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
		TLog.error(TAG, "@@@@@@@@@@@@@@@ RESUME");
		try {
			// Used only to check that a running peer exists; it throws ConnectionException
			// otherwise, which leads to doDisconnected.
			Peer.getRunningInstance();
			// The listener is registered before loadTransferences; a set announced during loading
			// and also found by the load still gets one row, because addTransference skips sets
			// already listed.
			Peer.addListener(TransferenceActivity.this);
		} catch (ConnectionException e) {
			TLog.error(TAG, TLog.getStackTraceString(e));
			doDisconnected();
		}
		loadTransferences();
    	// Starts the timer if it is not running; the thread exits at once when the peer is not
    	// transferring.
    	initTimer();
    	displayMessage(displayMessage);    	
    	// Cleared after resuming, the same step the home button takes before leaving.
    	TApplication.getInstance().currentActivityClass = null;
    }
    
    TransferSetBase getSelectedNode(){
    	// Looks up the adapter row at selectedIndex, or returns null when it is -1.
    	return (selectedIndex == -1) ? null : (TransferSetBase)adapter.getItem(selectedIndex);
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    	// Marked true between onStart and onStop.
    	TApplication.getInstance().isTransferActivitShowing = true;
    }

    @Override
    protected void onStop() {
    	// Rows are dropped on stop and rebuilt by loadTransferences on the next resume.
    	adapter.removeAll();
    	TApplication.getInstance().isTransferActivitShowing = false;
    	Peer.removeListener(this);
    	super.onStop();
    }

    /**
     * Holds rows in an array that each change replaces with a new one, followed by
     * notifyDataSetChanged so the list redraws.
     */
    private class TransferNodeListAdapter extends BaseAdapter{

    	private Context context;
		TransferSetBase[] nodes = new TransferSetBase[0];

    public TransferNodeListAdapter(Context context){
        this.context = context;
    }

	public void removeAll() {
		nodes = new TransferSetBase[0];
		notifyDataSetChanged();
	}
	
	/**
	 * Matches by equals and removes the first equal entry; an empty array or a missing set leaves
	 * the rows and the list untouched.
	 */
	public void removeNode(TransferSetBase node) {
		if (nodes.length == 0) return;
		ArrayList<TransferSetBase> items = new ArrayList<TransferSetBase>();
		items.addAll(Arrays.asList(nodes));
		if (items.contains(node)){
			items.remove(node); 
			nodes = items.toArray(new TransferSetBase[items.size()]);
			notifyDataSetChanged();
		}
	}

	/**
	 * Stores the given array as the row list without copying it.
	 */
	public void setNodes(TransferSetBase[] nodes) {
		this.nodes = nodes;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends at the end: with two rows, a three-slot array is built and the new set lands at
	 * index 2.
	 */
	public void addNode(TransferSetBase node) {
		TransferSetBase[] _nodes = new TransferSetBase[this.nodes.length+1];
		System.arraycopy(this.nodes, 0, _nodes, 0, this.nodes.length);
		_nodes[_nodes.length-1] = node;
		this.nodes = _nodes;
		notifyDataSetChanged();
	}	
	
    @Override
    public int getCount() {
        return nodes.length;
    }

    @Override
    public Object getItem(int position) {
        return nodes[position];
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id changes when earlier rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// convertView is ignored, so each call builds a new row view, which also registers that
    	// row's callbacks on the set again; the row height is 85 passed through CONST.pixelsToDIP.
    	TransView sv = new TransView(context,nodes[position],updateHandler);
    	AbsListView.LayoutParams params =
        	   		new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, CONST.pixelsToDIP(context,85));
    	sv.setLayoutParams(params);
        return sv;
        }
    } 
    
    /**
     * Button strip for one row; clicks post an action Runnable to viewHandler, and
     * setControlsState decides which buttons are visible from the set's current state.
     */
    private class TransControls extends LinearLayout{
    	
    	private TransferSetBase transferSet;
    	private ImageButton pauseButton, stopButton;
        private ImageButton reinitButton ;
		private ImageButton cleanButton ;
		private Button playButton ;
		TransView transView;

        /**
         * Removes the row and the set from the stored finished list, so a later loadTransferences
         * does not bring it back.
         */
        final Runnable cleanActionHandler = new Runnable(){
    		@Override
    		public void run() {
    			adapter.removeNode(transferSet);
    			TransferenceStore.finishedTransferences.remove(transferSet);
    		}
    	};
    	
        final Runnable pauseActionHandler = new Runnable(){
    		@Override
    		public void run() {
    			pauseAction();
    		}
    	};
    	
        final Runnable reinitActionHandler = new Runnable(){
    		@Override
    		public void run() {
    			reinitAction();
    		}
    	};
    	
        final Runnable stopActionHandler = new Runnable(){
    		@Override
    		public void run() {
    			stopAction();
    		}
    	};
    	/**
    	 * Each click listener posts its action to viewHandler instead of running it inside the
    	 * click callback.
    	 */
    	private View.OnClickListener pauseButtonListener = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			viewHandler.post(pauseActionHandler);    			
    		}
    	};
    	
        private View.OnClickListener cleanButtonListener  = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			viewHandler.post(cleanActionHandler);     			
    		}
    	};
    	
        private View.OnClickListener reinitButtonListener   = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			viewHandler.post(reinitActionHandler);     			
    		}
    	};
    	
        private View.OnClickListener stopButtonListener  = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			viewHandler.post(stopActionHandler);    			
    		}
    	};
    	
    	/**
    	 * The row is kept so reinitAction can post its prepareProgressWorker.
    	 */
    	public TransControls(TransView transView, TransferSetBase transferSet){
    		super(transView.getContext());
    		this.transView = transView;
    		this.transferSet = transferSet;
    		init();
    	}
    	
    	/**
    	 * Five buttons are created; the play button gets its click listener only in
    	 * allowExecuteFile, and setControlsState runs before the buttons are added to choose which
    	 * ones show.
    	 */
    	void init(){
    		this.setOrientation(LinearLayout.HORIZONTAL);
    		this.setGravity(Gravity.CENTER);

			setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View view) {
					TLog.error(TAG,"long click here");
					// Returning false leaves the long click unconsumed.
					return false;
				}});

    		pauseButton = new ImageButton(getContext());
    		pauseButton.setBackgroundResource(R.drawable.tbutton_style);  
    		reinitButton = new ImageButton(getContext());
    		reinitButton.setBackgroundResource(R.drawable.tbutton_style);  
    		stopButton = new ImageButton(getContext());
    		stopButton.setBackgroundResource(R.drawable.tbutton_style);  
    		cleanButton = new ImageButton(getContext());
    		cleanButton.setBackgroundResource(R.drawable.tbutton_style);
    		
    		playButton = new Button(getContext());
    		playButton.setBackgroundResource(R.drawable.tbutton_style);
    		playButton.setTextColor(Color.LTGRAY);
    		
    		pauseButton.setImageResource(R.drawable.trans_pause);
    		reinitButton.setImageResource(R.drawable.trans_play);
    		stopButton.setImageResource(R.drawable.trans_stop);
    		cleanButton.setImageResource(R.drawable.close);
    		playButton.setText("Open");
    		
    		cleanButton.setVisibility(View.GONE);
    		
    		setControlsState();
    		
	    	pauseButton.setOnClickListener(pauseButtonListener);
	    	reinitButton.setOnClickListener(reinitButtonListener);
	    	stopButton.setOnClickListener(stopButtonListener);
	    	cleanButton.setOnClickListener(cleanButtonListener);    	

	    	// Every button is 45 by 45 after CONST.pixelsToDIP.
	    	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
	    				CONST.pixelsToDIP(getContext(),45),
	    				CONST.pixelsToDIP(getContext(),45)
	    			);
	    	
	    	// The margins are given in raw pixels.
	    	params.setMargins(3,1,3,1);
	    	addView(pauseButton,params);
	    	addView(reinitButton,params);
	    	addView(stopButton,params);
	    	addView(cleanButton,params);
	    	addView(playButton,params);
    	}
    	
    	/**
    	 * Disables pause and stop while an action is pending so it cannot be sent twice;
    	 * postSetControlState turns them back on.
    	 */
    	public void preSetControlState(){
    		pauseButton.setEnabled(false);
    		stopButton.setEnabled(false);
    	}
    	public void postSetControlState(){
    		pauseButton.setEnabled(true);
    		reinitButton.setEnabled(true);
    		stopButton.setEnabled(true);
    	}    	
    	/**
    	 * Hides every button, then shows the set for the first state that matches, in this order:
    	 * paused, transferring, canceled/failed/finished, preparing/setup done.
    	 */
    	public void setControlsState(){
        	cleanButton.setVisibility(View.GONE);
        	pauseButton.setVisibility(View.GONE);
        	reinitButton.setVisibility(View.GONE);
        	stopButton.setVisibility(View.GONE);
        	playButton.setVisibility(View.GONE);

	    	if (transferSet.isPaused()){
	    		// A paused set shows resume and stop, and stop is enabled again after
	    		// preSetControlState disabled it.
	    		reinitButton.setVisibility(View.VISIBLE);
	    		stopButton.setVisibility(View.VISIBLE);
	    		stopButton.setEnabled(true);
	    	}
	    	else if (transferSet.isTransfering()){
	    		// Pause is offered only when the set allows it; stop shows for any running set.
	    		if (transferSet.isPauseAllowed())
	    			pauseButton.setVisibility(View.VISIBLE);
	    		stopButton.setVisibility(View.VISIBLE);
	    	}
	    	else if (transferSet.isCanceled() || transferSet.isFailed() || transferSet.isFinished()){
	        	cleanButton.setVisibility(View.VISIBLE);
	        	// direction: 0 upload, 1 download, 2 peer to peer
	        	if (transferSet instanceof FileTransferSet && transferSet.isFinished() && transferSet.getDirection() != 0){
	        		FileTransferSet fts = (FileTransferSet)transferSet;
	        		File f = null;
	        		Transference t = fts.getTransferenceData();
	        		if (transferSet.getDirection() == 1){
	        			// A download's local file is the download directory plus the set's file
	        			// name.
	        			f = new File(((DownloadTransference)t).getDownloadDirectory(),transferSet.getFileName());
	        			TLog.error(TAG,f.getAbsolutePath());
	        		}
	        		else if (transferSet.getDirection() == 2){
	        			// A peer-to-peer file is the target's absolute path plus the set's file
	        			// name.
	        			f = new File(((P2PTransference)t).getTarget().getAbsolutePath(),transferSet.getFileName());
	        		}
	        		// Open is offered only when that file exists on the device.
	        		if (f != null && f.exists()){
	        			allowExecuteFile(f);
	        		}
	
	        	}
	        	else if (transferSet instanceof LocalFileServer_V2){
	        		LocalFileServer_V2 fileServer = (LocalFileServer_V2)transferSet;
	        		// A file server offers the received file first and falls back to the sent
	        		// file; each must be a regular file.
	        		if (fileServer.getFileToReceive() != null && fileServer.getFileToReceive().isFile()){
	        			allowExecuteFile(fileServer.getFileToReceive());
	        		}
	        		else if (fileServer.getFileToSend() != null && fileServer.getFileToSend().isFile()){
	        			allowExecuteFile(fileServer.getFileToSend());
	        		}
	        	}
	    	}
	    	else if (transferSet.isPreparing() || transferSet.isSetupDone()){
	    		// A set still preparing can only be stopped.
	    		reinitButton.setVisibility(View.GONE);
	    		stopButton.setVisibility(View.VISIBLE);
	    	}    	
	    	
    	}

    	/**
    	 * Binds the Open button to this file; Executer.execute returns false when it cannot open
    	 * it, and a short toast says so.
    	 */
    	private void allowExecuteFile(final File file) {
			playButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					boolean executed = Executer.execute(TransferenceActivity.this, file);
					if (!executed){
						Toast.makeText(TransferenceActivity.this, "Could not open file type", Toast.LENGTH_SHORT).show();
					}
				}});
	        playButton.setVisibility(View.VISIBLE);
		}    	
    	
		private void pauseAction() {
			preSetControlState();
			// Pause and stop are already disabled when a paused or finished set returns here.
			if (transferSet.isPaused() || transferSet.isFinished()) return;
			// The operating dialog is dismissed by pauseProgressWorker once the set's pause
			// callback fires.
			showOperating(TApplication.getRString(R.string.TransferenceActivity_8));    	
			transferSet.pauseTransference();
		}
		
		private void reinitAction() {
			// Resuming needs the SD card; without it an info dialog is shown and nothing else
			// happens.
			if (!TApplication.isSDCardAvailable()){
				Dialogs.show(
						TransferenceActivity.this, 
						TApplication.getRString(R.string.TransferenceActivity_9), R.drawable.messagebox_info, 
						TApplication.getRString(R.string.TransferenceActivity_10), 
						TApplication.getRString(R.string.generic_label_OK),true);
				return;
			}
			// Only a paused set is resumed; for any other state this method does nothing after the
			// SD card check.
			if (transferSet.isPaused()) {
				updateHandler.post(transView.prepareProgressWorker);
				transView.refreshDrawableState();
				showOperating(TApplication.getRString(R.string.TransferenceActivity_12));
				// resumeTransference runs on its own thread so the UI thread does not wait for it;
				// a ConnectionException there leads to doDisconnected.
				Thread t = new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							transferSet.resumeTransference();
						} catch (ConnectionException e) {
							TLog.error(TAG, TLog.getStackTraceString(e));
							doDisconnected();
						} catch (TransferenceException e) {
							TLog.error(TAG, TLog.getStackTraceString(e));
						}
					}});
				t.start();
				// Controls are enabled again right away, without waiting for the resume to finish.
				postSetControlState();
			}
		}    	
		@Review
		private void stopAction(){
			preSetControlState();

        	DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    if (!transferSet.isFinished()){
    					// This dialog is dismissed by finishProgressWorker when the set's
    					// interrupt or finish callback fires.
    					showOperating(TApplication.getRString(R.string.TransferenceActivity_13));    	
                    	transferSet.cancelTransference();
                    }
				}};
        	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					postSetControlState();
				}};
        	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					postSetControlState();
				}
			};
				// Appended after the main warning text in the confirmation dialog.
				String complement = 
						TApplication.getRString(R.string.TransferenceActivity_14);
				
                Dialogs.show(TransferenceActivity.this, 
                		TApplication.getRString(R.string.TransferenceActivity_15), 
                			R.drawable.messagebox_warning, 
                				TApplication.getRString(R.string.TransferenceActivity_16)+complement, 
                				TApplication.getRString(R.string.generic_label_OK), okListener,
                					TApplication.getRString(R.string.generic_label_Cancel), cancelListener, true,onCancelListener);
		}
    }
    
    /**
     * One list row: a file-type icon with a direction badge, a RowAttributes column with name,
     * progress and status, and a TransControls strip; the worker Runnables below change the row
     * when posted to updateHandler.
     */
    public class TransView extends LinearLayout {
    	/**
    	 * Status text shown before any state-specific text is set.
    	 */
    	private final String NONE = "";
    	private TransferSetBase transferSet;
    	private IconView icon;
    	private RowAttributes attrs;
    	private TransControls controls;
    	private TextView label;
    	private TextView length;
    	private ProgressBar progress;
    	
    	/**
    	 * The activity's updateHandler, passed in by the adapter.
    	 */
    	private Handler updateHandler;

		/**
		 * Dismisses the operating dialog, registers updateProgressWorker with the timer and
		 * refreshes the buttons.
		 */
		final Runnable transferingProgressWorker = new Runnable(){
			@Override
			public void run() {
				hideOperating();					
				TransView.this.setTransfering();
				controls.setControlsState();
			}};
    	/**
    	 * Posted again and again by the timer thread while the set is transferring.
    	 */
    	final Runnable updateProgressWorker = new Runnable(){
			@Override
			public void run() {
				updateProgress();
				controls.setControlsState();
			}};
	    final Runnable finishProgressWorker = new Runnable(){
			@Override
			public void run() {
				hideOperating();					
				TransView.this.setFinished();
				controls.setControlsState();
			}};
			
	    final Runnable errorProgressWorker = new Runnable(){
			@Override
			public void run() {
				hideOperating();					
				TransView.this.setError();
				controls.setControlsState();
			}};	
			
	    /**
	     * Shows the preparing text without changing the buttons.
	     */
	    final Runnable prepareProgressWorker = new Runnable(){
			@Override
			public void run() {
				TransView.this.attrs.setPreparing();
			}};	
				
	    final Runnable pauseProgressWorker = new Runnable(){
			@Override
			public void run() {
				hideOperating();					
				TransView.this.setPaused();
				controls.setControlsState();
			}};	    
			
		public TransView(Context context,TransferSetBase node,Handler updateHandler){
			super(context);
			this.updateHandler = updateHandler;
			// A null set or one without a file name leaves an empty row, with every child and
			// worker field except the handler left null.
			if ( node == null ||  node.getFileName() == null){
				return;
			}
			
			this.transferSet = node; 
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setPadding(0, 0, 0, 0);
			this.setGravity(Gravity.CENTER_VERTICAL);
			icon = new IconView(context.getApplicationContext(),false);
			// The file-type icon is looked up from the file name at size 48.
			icon.setImageResource(MimeIcon.getMimeIconId(transferSet.getFileName(), context.getApplicationContext(), 48));

			// direction: 0 upload, 1 download, 2 peer to peer
			ImageView directionIcon = new ImageView(getContext());
			if (transferSet.getDirection() == 0)
				directionIcon.setImageResource(R.drawable.drive_icon_upload);
			else if (transferSet.getDirection() == 1)
				directionIcon.setImageResource(R.drawable.drive_icon_download);
			else if (transferSet.getDirection() == 2)
				directionIcon.setImageResource(R.drawable.drive_icon_p2p);
			
			icon.setBottomNotification(directionIcon);
			
			// RowAttributes creates the label, progress and length views, so it must exist before
			// any worker or updateProgress runs.
			attrs = new RowAttributes(context);

			attrs.init();
			
			controls = new TransControls(this, transferSet);
			controls.setControlsState();
			
			// Posts the worker for the first state that matches, in this order: finished, paused,
			// transferring, failed, canceled, preparing or setup done.
			if (transferSet.isFinished()) 
				updateHandler.post(finishProgressWorker);
			else if (transferSet.isPaused())
				updateHandler.post(pauseProgressWorker);
			else if (transferSet.isTransfering()) {
				updateHandler.post(transferingProgressWorker);
				// A running set also gets its progress filled in right away, before the posted
				// worker runs.
				updateProgress();
			}
			else if (transferSet.isFailed())
				updateHandler.post(errorProgressWorker);
			else if (transferSet.isFinished() || transferSet.isCanceled())
				updateHandler.post(finishProgressWorker);
			else if (transferSet.isPreparing() || transferSet.isSetupDone()){
				TLog.error(TAG, "SETOU IS PREPARING/SetupDone");
				updateHandler.post(prepareProgressWorker);
			}
			
			// Callbacks are registered after the first state is posted, so later changes reach
			// this row.
			setEventActions(transferSet);

	        LinearLayout.LayoutParams iconParams=new LinearLayout.LayoutParams(
    				   LayoutParams.WRAP_CONTENT,
	       			   LayoutParams.WRAP_CONTENT);
			icon.setLayoutParams(iconParams);
			addView(icon);
	        // The weight of 2 lets the text column take the width left by the icon and the
	        // buttons.
	        addView(attrs, new LinearLayout.LayoutParams(
	        			   LayoutParams.WRAP_CONTENT,
	        			   LayoutParams.WRAP_CONTENT,2));
	        addView(controls, new LinearLayout.LayoutParams(
   	             			   LayoutParams.WRAP_CONTENT,
		        			   LayoutParams.WRAP_CONTENT));	        		
		}
		
		/**
		 * Uses long arithmetic so the product cannot overflow an int: 750,000,000 of 3,000,000,000
		 * bytes gives 25; a file size of zero shows 100 instead of dividing by zero.
		 */
		public void updateProgress(){
			if (progress != null){
				int pct;
				if (transferSet.getFileSize() == 0){
					pct = 100;//force 100%
				}
				else{
					pct = (int) (100L * transferSet.getBytesTransfered() / transferSet.getFileSize());
				}
				progress.setProgress(pct);
				attrs.updateProgressString();			
			}
		}

		public void setTransfering() {
			// Puts the progress worker in the activity's map and starts the timer if needed.
			addProgressWorker(transferSet, updateProgressWorker);
		}

		public void setFinished() {
			attrs.setFinished();			
		}
		public void setError() {
			attrs.setError();			
		}

		public void setPaused() {
			attrs.setPaused();
		}
        
        /**
         * Each callback posts a worker to updateHandler so the row changes on the handler's
         * thread.
         */
        public void setEventActions(TransferSetBase transferSet){
        	
        	// On error this listener only dismisses the operating dialog.
        	transferSet.setOnTransferErrorListener(new TransferSetBase.OnTransferErrorListener() {
        		@Override
        		public void onError(TransferSetBase transfer) {
					hideOperating();
        		}

				@Override
				public void onError(FileTransferEvent event) {
				}
        	});
        	
        	transferSet.setOnTransferFinishListener(new TransferSetBase.OnTransferFinishListener() {
        		@Override
        		public void onFinish(TransferSetBase transfer) {
        			updateHandler.post(finishProgressWorker);
        		}
        	});
	        	
        	// An interrupt is shown with the finished worker, whose text picks the canceled
        	// message when the set reports isCanceled.
        	transferSet.setOnTransferInterruptListener(new TransferSetBase.OnTransferInterruptListener() {
        		@Override
        		public void onInterrupt(TransferSetBase transfer) {
					updateHandler.post(finishProgressWorker);
        		}
        	});

        	transferSet.setOnTransferStartListener(new TransferSetBase.OnTransferStartListener() {
        		@Override
        		public void onStart(TransferSetBase transfer) {
        			TLog.error(TAG, "START1");
					// Entering the transferring state registers the row with the timer through
					// setTransfering.
					updateHandler.post(transferingProgressWorker);
        			TLog.error(TAG, "START2");
					
        		}
        	});

        	transferSet.setOnTransferPauseListener(new TransferSetBase.OnTransferPauseListener() {
        		@Override
        		public void onPause(TransferSetBase transfer) {
					updateHandler.post(pauseProgressWorker);
        		}
        	});        
        	
        	// This listener posts errorProgressWorker, which hides the dialog, shows the error
        	// text and refreshes the buttons.
        	transferSet.setOnTransferErrorListener(new TransferSetBase.OnTransferErrorListener() {
        		@Override
        		public void onError(TransferSetBase transfer) {
					updateHandler.post(errorProgressWorker);
        		}

				@Override
				public void onError(FileTransferEvent event) {
				}
        	});
        	
        }
       
    	/**
    	 * Vertical text column whose constructor creates the enclosing row's label, progress and
    	 * length views.
    	 */
    	private class RowAttributes extends LinearLayout {
    		SpannableStringBuilder ssb;
    		
    		RowAttributes(Context context){
    			super(context);
    			this.setOrientation(LinearLayout.VERTICAL);
    			this.setPadding(2, 2, 0, 0);
    			this.setGravity(Gravity.CENTER_VERTICAL);
    	        label = new TextView(context);
    	        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
	     			   LayoutParams.WRAP_CONTENT,
	     			   LayoutParams.WRAP_CONTENT);
	     			   params.setMargins(0, 2, 2, 2);
	    			addView(label,params); 
 	    			
    	        	// A horizontal bar from 0 to 100, hidden until updateProgressString shows it.
    	        	progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);

    	        	progress.setIndeterminate(false);
    	        	progress.setMax(100);
    	        	progress.getContext().getTheme().applyStyle(android.R.attr.progressBarStyleHorizontal, true);
    	        	
    	        	progress.setVisibility(GONE);
    	        	    
    	        	// Fills the column width at a height of 16 pixels.
    	        	addView(progress,new LinearLayout.LayoutParams(
	        			   LayoutParams.FILL_PARENT, 16));
    	        	
    	        	length = new TextView(context);
    	        	addView(length,new LinearLayout.LayoutParams(
    	        			   LayoutParams.WRAP_CONTENT,
    	        			   LayoutParams.WRAP_CONTENT));		
    		}

			/**
			 * Formats a millisecond time as a medium date and time in the default locale.
			 */
			String formatDate(long lastModified) {
				DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM);
				return dateFormat.format(new Date(lastModified));				
			}
			
    		/**
    		 * Shows the file name bold, white and at 80 percent size, and clears the status line.
    		 */
    		void init(){
    			
    			ssb = new SpannableStringBuilder();
    			ssb.append(transferSet.getFileName());
    			RelativeSizeSpan nameSpan = new RelativeSizeSpan(0.8f);
    			ssb.setSpan(nameSpan, 0, ssb.length(), 0);
    			ssb.setSpan(
    					new StyleSpan(android.graphics.Typeface.BOLD), 0,
    					ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			ssb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ssb.length(), 0);
		    	label.setText(ssb);
    			
		    			length.setText(NONE);
    		}

    		/**
    		 * Shows the bar and fills the template's placeholders with the transferred size and
    		 * the total size from Format.formatToKBString.
    		 */
    		void updateProgressString(){
    			progress.setVisibility(VISIBLE);
    			ssb = new SpannableStringBuilder();
    			String ps = TApplication.getRString(R.string.TransferenceActivity_37);
    			ps = ps.replace("<1?>", Format.formatToKBString(transferSet.getBytesTransfered()));
    			ps = ps.replace("<2?>", Format.formatToKBString(transferSet.getFileSize()));
	        	if(transferSet instanceof TransferSetImpl){
	        		TransferSetImpl impl = (TransferSetImpl)transferSet;
	        		// Adds a second line with the source device's name when the set carries a file
	        		// to get.
	        		if (impl.getPfileToGet() != null){
	        			PFile file = impl.getPfileToGet();
	        			ps += "\n"+TApplication.getRString(R.string.TransferenceActivity_39)+" "+file.getDevice().getName();
	        		}
	        	}
	        	else if (transferSet instanceof LocalFileServer_V2){
	        		// File-server sets get a fixed second line instead.
	        		ps += "\n"+TApplication.getRString(R.string.TransferenceActivity_40);
	        	}
    			ssb.append(ps);
    			ssb.setSpan(
    					new ForegroundColorSpan(Color.WHITE), 0,
    					ssb.length(), 0);
    			RelativeSizeSpan modifiedSizeSpan = new RelativeSizeSpan(0.8f);
    			ssb.setSpan(modifiedSizeSpan, 0, ssb.length(), 0);		
    			length.setText(ssb);
    		}    		

    		/**
    		 * Hides the bar and shows the error text.
    		 */
    		void setError(){
    			progress.setVisibility(GONE);
    			ssb = new SpannableStringBuilder();
    			String ps = TApplication.getRString(R.string.TransferenceActivity_41);
    			ssb.append(ps);
    			ssb.setSpan(
    					new ForegroundColorSpan(Color.WHITE), 0,
    					ssb.length(), 0);
    			RelativeSizeSpan modifiedSizeSpan = new RelativeSizeSpan(0.8f);
    			ssb.setSpan(modifiedSizeSpan, 0, ssb.length(), 0);		
    			length.setText(ssb);
    		}

    		/**
    		 * Hides the bar; a canceled set gets a different message from a completed one.
    		 */
    		void setFinished(){
    			progress.setVisibility(GONE);
    			ssb = new SpannableStringBuilder();
    			String ps;
    			if (transferSet.isCanceled())
    				ps = TApplication.getRString(R.string.TransferenceActivity_42);
    			else
    				ps = TApplication.getRString(R.string.TransferenceActivity_43);
    			ssb.append(ps);
    			ssb.setSpan(
    					new ForegroundColorSpan(Color.WHITE), 0,
    					ssb.length(), 0);
    			RelativeSizeSpan modifiedSizeSpan = new RelativeSizeSpan(0.8f);
    			ssb.setSpan(modifiedSizeSpan, 0, ssb.length(), 0);		
    			length.setText(ssb);
    		}
    		

    		/**
    		 * Resets the bar to 0 as well as hiding it, so a resumed set does not start from its
    		 * old percentage.
    		 */
    		void setPreparing(){
    			progress.setVisibility(GONE);
    			progress.setProgress(0);
    			ssb = new SpannableStringBuilder();
    			String ps = TApplication.getRString(R.string.TransferenceActivity_44);
    			ssb.append(ps);
    			ssb.setSpan(
    					new ForegroundColorSpan(Color.WHITE), 0,
    					ssb.length(), 0);
    			RelativeSizeSpan modifiedSizeSpan = new RelativeSizeSpan(0.8f);
    			ssb.setSpan(modifiedSizeSpan, 0, ssb.length(), 0);		
    			length.setText(ssb);
    		}
    		

    		/**
    		 * Leaves the bar as it was; the text shows the amount already moved when it is above
    		 * zero, and a different message when nothing has been moved.
    		 */
    		void setPaused(){
    			ssb = new SpannableStringBuilder();
    			String ps;
    			if (transferSet.getBytesTransfered() > 0){
        			ps = TApplication.getRString(R.string.TransferenceActivity_45);
        			ps = ps.replace("<1?>", Format.formatToKBString(transferSet.getBytesTransfered()));
    			}
    			else{
        			ps = TApplication.getRString(R.string.TransferenceActivity_47);
    			}
    			ssb.append(ps);
    			ssb.setSpan(
    					new ForegroundColorSpan(Color.WHITE), 0,
    					ssb.length(), 0);
    			RelativeSizeSpan modifiedSizeSpan = new RelativeSizeSpan(0.8f);
    			ssb.setSpan(modifiedSizeSpan, 0, ssb.length(), 0);		
    			length.setText(ssb);
    		}
    	}
    }

	@Override
	public void handleFileTransfer(FileTransferEvent event) {
		// Only event type 5 adds a row; every other type is ignored.
		switch (event.getEventType()) {
		case 5:
			TLog.error(TAG, "EVENT "+event.getFileName());
			postAddTransference(event.getTransferSet());
		default:
			break;
		}
	}

	/**
	 * Adds a set announced on a listener thread as a row, on the UI thread.
	 */
	private void postAddTransference(final TransferSetBase set) {
		viewHandler.post(new Runnable() {
			@Override
			public void run() {
				// A null set adds no row.
				if (set != null)
					addTransference(set);
			}
		});
	}

	/**
	 * Starts TransferenceService on each load, then gathers every source into a HashSet so a set
	 * found in several sources gives one row; row order follows the HashSet, not the source order.
	 */
	public void loadTransferences() {
		Intent i = new Intent(this, TransferenceService.class);
		this.startService(i);
		HashSet<TransferSetBase> allTrans = new HashSet<TransferSetBase>();
		try {
			// If no peer is running this throws before anything is gathered, and the list is set
			// to empty.
			Enumeration<TransferSet> ts = Peer.getRunningInstance().getTransferences().elements();
			allTrans.addAll(TransferenceStore.finishedTransferences);
			TLog.error(TAG, "TransferenceStore.finishedTransferences "+TransferenceStore.finishedTransferences.size());
			allTrans.addAll(TransferenceStore.prepareTransferences);
			TLog.error(TAG, "TransferenceStore.prepareTransferences "+TransferenceStore.prepareTransferences.size());
			while (ts.hasMoreElements()) {
				allTrans.add(ts.nextElement());
			}
			
			Enumeration<LocalFileServer_V2> localFileTransfers = LocalFileServer_V2.FileServerFactory.getFileServeInstances();
			while (localFileTransfers.hasMoreElements()){
				LocalFileServer_V2 fs = localFileTransfers.nextElement();
				TLog.error(TAG, "Loading localFileServer_V2: "+fs.isPreparing());
				TLog.error(TAG, "-Loading localFileServer_V2: "+fs.isTransfering());
				TLog.error(TAG, "-Loading localFileServer_V2: "+fs.isCanceled());
				// File servers still preparing are left out of the list.
				if (!fs.isPreparing()){
					allTrans.add(fs);
				}
			}
		} catch (ConnectionException e) {
			TLog.error(TAG, TLog.getStackTraceString(e));
			doDisconnected();
		}
		TLog.error(TAG, "allTrans "+allTrans.size());
		adapter.setNodes(
				allTrans.toArray(new TransferSetBase[allTrans.size()]));
	}

	/**
	 * Scans the current rows with equals and appends only a set not already listed, so repeated
	 * events for the same set do not duplicate rows.
	 */
	public void addTransference(TransferSetBase fts) {
	    boolean foundItem = false;
		for (TransferSetBase f : adapter.nodes) {
			TLog.error(TAG, "TRA "+fts.getTransferenceID()+" -- "+f.getTransferenceID());
			if (f.equals(fts)){
				TLog.error(TAG, "FOUND");
				foundItem = true;
				break;
			}
		}
		if (!foundItem) {
			TLog.error(TAG, "TRA included "+fts.getTransferenceID());
			adapter.addNode(fts);
		}
	}

	@Override
	public void handleFileServerEvent(FileServerEvent event) {
		// Only event type 1 adds a row; other file-server events are ignored.
		switch (event.getEventType()) {
		case 1:
			TLog.error(TAG, "EVENT "+event.getFileName());
			postAddTransference(event.getTransferSetBase());
		default:
			break;
		}
	}
	@Override
	public String getScreenTitle() {
		return SCREEN_TITLE;
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Clearing group 0 first keeps repeated calls from stacking duplicate items.
		menu.removeGroup(0);

		String logInOutLabel;
		int logInOutIco;
		// The first item reads and looks different depending on whether the peer is connected.
		if (Peer.isConnected()){
			logInOutLabel = TApplication.getRString(R.string.TransferenceActivity_21);
			logInOutIco = R.drawable.menu_logout;
		}	
		else{
			logInOutLabel = TApplication.getRString(R.string.TransferenceActivity_22);
			logInOutIco = R.drawable.menu_login;
		}
			
    	MenuItem item =	menu.add(0, MenuConstants.LOGOUT_ID, 0, 
    				logInOutLabel).setShortcut('1', 'l') ;
    	item.setIcon(logInOutIco);

    	item = menu.add(0, MenuConstants.PROFILE_ID, 0, 
    			TApplication.getRString(R.string.TransferenceActivity_23)
					).setShortcut('5', 'u');
    	item.setIcon(R.drawable.menu_profile);
    	// The profile item is disabled while disconnected.
    	item.setEnabled(Peer.isConnected());
    	
    	cleanTrans = menu.add(0, MenuConstants.CLEAN_TRANS_ID, 0, 
    			TApplication.getRString(R.string.TransferenceActivity_24)
    	).setShortcut('6', 'c');
    	cleanTrans.setIcon(R.drawable.ic_menu_delete);
    	
    	return true;
    }
	
	 @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		 // Clean-all is enabled only while the list has rows.
		 cleanTrans.setEnabled(adapter.getCount() > 0);
		 return true;
	 }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case MenuConstants.LOGOUT_ID:
			// The logout action is posted to viewHandler rather than run inside the menu callback.
			viewHandler.post(NavigatorActivity.logoutAction);
 	    	break;
    	case MenuConstants.PROFILE_ID:
    		AccountInfoDialog dialog = new AccountInfoDialog(this);
    		dialog.updateInfo();
    		dialog.show();
    		break;
    	// Clears only the adapter; the stored sets are kept, so the next loadTransferences shows
    	// them again.
    	case MenuConstants.CLEAN_TRANS_ID:
    		viewHandler.post(new Runnable(){
				@Override
				public void run() {
		    		adapter.removeAll();
				}});
			break;
    	}
    	return true;
    }


	/**
	 * Selecting a list entry does nothing on this screen.
	 */
	@Override
	public void onListSelected(Node node) {
	}

	@Override
	public void handleConnection(ConnectionEvent event) {
		// Event types 2 and 4 both lead to doDisconnected; other connection events are ignored.
		if (event.getEventType() == 2 || event.getEventType() == 4) {
			doDisconnected();
		}
	}
}
