/*
 * Builds a home screen: a horizontal gallery of nodes (network devices, a remote disk entry, a
 * pending-transfers alert and local roots), an info balloon above it and a footer with Quick
 * Actions, Search and Browse buttons. load() fills the shared adapter in a fixed order. Every
 * selection or data change goes through updateNodeSelection, which fills the balloon text,
 * progress bar and network-status chip. Background threads and network or transfer events post
 * their view work to viewHandler, which belongs to the thread that built the view. Opening a node
 * plays an animation, shows a progress dialog and starts an activity chosen by the node's type.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberen.client.api.AndroidFileSystemView;
import com.ixberen.client.api.ConnectionData;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Device;
import com.ixberen.client.api.NetworkConnectivity;
import com.ixberen.client.api.NetworkMode;
import com.ixberen.client.api.NetworkUpdateEvent;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.TransferSet;
import com.ixberen.client.api.eventx.FileTransferEvent;
import com.ixberen.mobile.android.adapter.NodeListAdapter;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.icon.IconView;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.values.CONST;

import java.util.Hashtable;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Vertical LinearLayout whose children are added in this order: balloon, gallery, a dark and a
 * light 1-pixel separator, then the footer.
 */
public class HomeCoverView extends LinearLayout {
	private final String TAG = "HomeCoverView";
	/**
	 * The balloon's text, progress bar and status chip are written only from updateNodeSelection,
	 * setProgress, evalNetworkState and setNetStatusLabel.
	 */
	private BallonView ballon;
	CoverGallery nodesGallery;
	/**
	 * A Handler created with no Looper argument binds to the constructing thread, so every
	 * Runnable posted here runs on that thread; worker threads and event callbacks use it to touch
	 * views.
	 */
	final Handler viewHandler = new Handler();
	NodeListAdapter adapter;
	private TButton2 goBut;
	/**
	 * Shared with BallonView: setText writes it and updateWorker reads it when it runs, so it
	 * always holds the second line of the most recent balloon text.
	 */
	public String labelSubtext;
	private HomeActivity homeActivity;
	public Drawable historyColapse = null;
	private ListDirProgressDialog listDirDialog;
	/**
	 * The array last returned by NodeBuilder.getNetwork. loadNetwork uses it to remove exactly
	 * those nodes before reloading, and handleNetworkUpdate uses it to tell whether a device is
	 * already shown.
	 */
	private Node[] networkNodes;
	/**
	 * Set by addPendingTransfers; positionOnLastSelected reads it to choose the default selection
	 * when nothing was selected before.
	 */
	private boolean hasPendingTransfers = false;
	Node pendingTransfersNode = null;
	/**
	 * The node most recently picked in updateNodeSelection; setNetStatusLabel compares against it
	 * so that a late probe result for an earlier node is dropped.
	 */
	private Node selectedNode;
	/**
	 * Written by setProgress and read by getSDCardUse, so setProgress must run before the balloon
	 * text is built for that node.
	 */
	private int sdcardPctUsed;
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// Forwards focus to the gallery so key navigation lands on the items rather than on this
		// container.
		if (gainFocus) {
			this.nodesGallery.requestFocus();
		}
	}
	public HomeCoverView(HomeActivity homeActivity) {
		super(homeActivity);
		this.homeActivity = homeActivity;
		init();
	}
	public void init() {
		setOrientation(LinearLayout.VERTICAL);
		setPadding(0, 0, 0, 0);
		this.ballon = new BallonView(getContext());
		LayoutParams fparams;
		// The balloon gets a fixed width of 281 converted by CONST.pixelsToDIP and is centered
		// over the gallery.
		fparams = new LayoutParams(CONST.pixelsToDIP(getContext(), 281), LayoutParams.WRAP_CONTENT);
		fparams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(ballon, fparams);
		nodesGallery = new CoverGallery(getContext());
		// CoverGallery's own init runs inside its constructor and sets 10, so this later call to
		// 120 is the value that takes effect.
		nodesGallery.setUnselectedAlpha(120f);
		fparams = new LayoutParams(LayoutParams.FILL_PARENT, CONST.pixelsToDIP(getContext(), 125));
		fparams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(nodesGallery, fparams);
		// The fade is only attached here; it plays when the gallery is first drawn, and the
		// gallery stays GONE until createAdapter makes it visible.
		nodesGallery.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade));
		ballon.setFocusableInTouchMode(true);
		
		// The dark line followed by the lighter line forms a two-tone divider between the gallery
		// and the footer.
		View separator = new View(getContext());
		Drawable sepD = getResources().getDrawable(R.drawable.action_dialog_sep_black);
		sepD.setAlpha(220);
		separator.setBackgroundDrawable(sepD);
		fparams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		addView(separator, fparams);
		View separator1 = new View(getContext());
		sepD = getResources().getDrawable(R.drawable.action_dialog_sep);
		sepD.setAlpha(120);
		separator1.setBackgroundDrawable(sepD);
		fparams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		addView(separator1, fparams);
		LinearLayout footer = new LinearLayout(getContext());
		fparams = new LayoutParams(LayoutParams.FILL_PARENT, CONST.pixelsToDIP(getContext(), 70));
		fparams.gravity = Gravity.CENTER;
		footer.setPadding(0, 0, 0, 0);
		addView(footer, fparams);
		Drawable d = getResources().getDrawable(R.drawable.nav_top_back);
		d.setAlpha(120);
		footer.setBackgroundDrawable(d);
		
		LayoutParams sparams;
		// A weight-1 empty view; an identical spacer is added after the last button, so the three
		// fixed-size buttons sit centered in the footer.
		sparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1);
		sparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		sparams.setMargins(0, 0, 0, 0);
		sparams.leftMargin = 3;
		View sep1 = new View(getContext());
		footer.addView(sep1, sparams);
		TButton2 quickActionsButton = new TButton2(getContext());
		
		quickActionsButton.setTextColor(Color.GRAY);
		quickActionsButton.setBackgroundDrawable(null);
		quickActionsButton.setImageResource(R.drawable.home_quick_actions_ico);
		quickActionsButton.setText("Quick Actions");
		quickActionsButton.getStyle().bgOff = null;
		// Attaches the click listener that opens the quick-action popup; the button itself holds
		// no menu state.
		this.createQuickMenu(quickActionsButton);
		
		fparams = new LayoutParams(CONST.pixelsToDIP(getContext(), 80), CONST.pixelsToDIP(getContext(), 65));
		fparams.gravity = Gravity.CENTER;
		footer.addView(quickActionsButton, fparams);
		View separator2 = new View(getContext());
		separator2.setBackgroundColor(getResources().getColor(R.color.home_footer_sep));
		LayoutParams sparams1;
		// One LayoutParams object is reused for both 1-pixel vertical dividers between the
		// buttons.
		sparams1 = new LayoutParams(1, LayoutParams.FILL_PARENT);
		
		footer.addView(separator2, sparams1);
		
		final TButton2 searchBut = new TButton2(getContext());
		searchBut.setImageResource(R.drawable.home_search_action_ico);
		searchBut.setBackgroundDrawable(null);
		searchBut.setTextColor(Color.GRAY);
		searchBut.setText("Search");
		searchBut.getStyle().bgOff = null;
		fparams = new LayoutParams(CONST.pixelsToDIP(getContext(), 80), CONST.pixelsToDIP(getContext(), 65));
		fparams.gravity = Gravity.CENTER;
		
		
		footer.addView(searchBut, fparams);
		searchBut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeCoverView.this.homeActivity.onSearchRequested();
				
			}
		});
		
		View separator3 = new View(getContext());
		separator3.setBackgroundColor(getResources().getColor(R.color.home_footer_sep));
		
		footer.addView(separator3, sparams1);
		this.goBut = new TButton2(getContext());
		this.goBut.setImageResource(R.drawable.home_go_action_ico);
		this.goBut.setText("Browse");
		this.goBut.getStyle().bgOff = null;
		this.goBut.setBackgroundDrawable(null);
		this.goBut.setTextColor(Color.GRAY);
		this.goBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Browse does nothing while this view is disabled; setEnabled also disables the
				// gallery, so both paths stay in step.
				if (HomeCoverView.this.isEnabled()) {
					// Opens the item currently centered in the gallery; openSelected(int) skips
					// nodes whose isAvailable is false.
					nodesGallery.openSelected(nodesGallery.getSelectedItemPosition());
				}
			}
		});
		fparams = new LayoutParams(CONST.pixelsToDIP(getContext(), 80), CONST.pixelsToDIP(getContext(), 65));
		fparams.gravity = Gravity.CENTER;
		footer.addView(this.goBut, fparams);
		sparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1);
		sparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		sparams.leftMargin = 3;
		sep1 = new View(getContext());
		footer.addView(sep1, sparams);
		
		
		final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay(); 
		final int height = display.getHeight();
		TLog.error(TAG, "HEIGHT -> "+height);
		// small screens have no room for the footer
		if (height <= 320) {
			// GONE rather than INVISIBLE, so the footer takes no space and the gallery becomes the
			// only way to open a node. For example, a height of 320 hides it, 480 keeps it.
			footer.setVisibility(View.GONE);
		}
		
		// A null node takes the else branch of setProgress, so the bar starts from the connected
		// peer's used/quota ratio before anything is selected.
		setProgress(null);
	}
	
	/**
	 * Both action items are built once; each click on the button creates a new QuickAction holding
	 * the same two items, share first and then play. Each title is the resource string at 1.1x
	 * size, then a newline and a subtitle at 0.73x; flagSpan marks the index where the title ends
	 * and the subtitle span begins.
	 */
	private void createQuickMenu(View b) {
		ActionItem playFile = new ActionItem();
		SpannableStringBuilder ssb;
		int simpleTitle = R.string.IDiskActionDialog_12;
		int flagSpan;
		String simpleSubString = "Open a file using default app";
		ssb = new SpannableStringBuilder();
		ssb.append(TApplication.getRString(simpleTitle));
		flagSpan = ssb.length();
		ssb.setSpan(new RelativeSizeSpan(1.1f),0,ssb.length(),0);
		ssb.append("\n"+simpleSubString);
		ssb.setSpan(new RelativeSizeSpan(0.73f),flagSpan,ssb.length(),0);
		playFile.setSsbTitle(ssb);
		playFile.setIconResource(R.drawable.widget_play_off);
		
		playFile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				HomeCoverView.this.homeActivity.executeQuickAction(QuickActions.EXECUTE_FILE);
				
			}
		});
		ActionItem shareTv = new ActionItem();
		simpleTitle = R.string.NetworkActionDialog_40;
		simpleSubString = TApplication.getRString(R.string.NetworkActionDialog_42);
		ssb = new SpannableStringBuilder();
		ssb.append(TApplication.getRString(simpleTitle));
		flagSpan = ssb.length();
		ssb.setSpan(new RelativeSizeSpan(1.1f),0,ssb.length(),0);
		ssb.append("\n"+simpleSubString);
		ssb.setSpan(new RelativeSizeSpan(0.73f),flagSpan,ssb.length(),0);
		shareTv.setSsbTitle(ssb);
		
		shareTv.setIconResource(R.drawable.widget_share_off);
		// The "!" marker reflects the connection state when the menu is built and is not changed
		// by later connection changes.
		if (!Peer.isConnected()) {
			shareTv.setNotification("!");
		}
		shareTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				HomeCoverView.this.homeActivity.executeQuickAction(QuickActions.SHARE);
			}
		});
		
		b.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QuickAction qa = new QuickAction(v);
				qa.addActionItem(shareTv);
				qa.addActionItem(playFile);
				qa.show();
				
			}
		});
	}
	/**
	 * Bails out silently unless the adapter has items, the gallery has laid out children and the
	 * selected position is within the adapter's range. The chosen node is also saved in
	 * TApplication.homeScreenSelection so that positionOnLastSelected can restore it after a
	 * reload.
	 */
	public void updateNodeSelection() {
		if (adapter.getCount() > 0) {
			if (this.nodesGallery.getChildCount() > 0) {
				int index = nodesGallery.getSelectedItemPosition();
				if (index >= 0 && index < adapter.getCount()) {
					this.selectedNode = adapter.getItem(index);
					if (this.selectedNode != null) {
						TApplication.getInstance().homeScreenSelection = this.selectedNode;
						// The bar is shown for IXBEREN nodes and for subType 8 nodes; for IXBEREN
						// the next block then overrides this by connection state.
						if (this.selectedNode.type == Node.IXBEREN || this.selectedNode.subType == 8) {
							
							ballon.progress.setVisibility(View.VISIBLE);
						} else {
							ballon.progress.setVisibility(View.GONE);
						} 
						this.ballon.networkStatus.setVisibility(View.GONE);
						// An IXBEREN node shows the bar and refreshes it from the quota only while
						// the peer is connected; disconnected, the bar is hidden and left
						// unchanged.
						if (this.selectedNode.type == Node.IXBEREN) {
							if (!Peer.isConnected()) {
								ballon.progress.setVisibility(View.GONE);
							} else {
								ballon.progress.setVisibility(View.VISIBLE);
								setProgress(this.selectedNode);
							}
							this.ballon.networkStatus.setVisibility(View.GONE);
						} else {
							setProgress(this.selectedNode);
						}
						
						// Browse is enabled exactly when the selected node is available.
						this.goBut.setEnabled(this.selectedNode.isAvailable);
						ballon.networkStatus.setText("");
						// Each selection replays the pop animation and restarts the balloon's
						// delayed hide.
						popResizeBalloon();
						if (this.selectedNode.type == Node.IXBEREN) {
							String append;
							// Connected gives "<description>, <pct><suffix>" from getDiskUse;
							// otherwise the HomeCoverView_4 string is appended directly after the
							// description.
							if (Peer.isConnected()) {
								append = ", " + getDiskUse();
							} else {
								append = TApplication.getRString(R.string.HomeCoverView_4);
							}
							this.ballon.setText(this.selectedNode.name, this.selectedNode.description.toString()+append);
						} else if (this.selectedNode.subType == 8) {
							String subText = this.selectedNode.description.toString()+", "+getSDCardUse();
							// For example, a count of 1 adds "\n1 sub-folder shared", a count of 3
							// adds "\n3 sub-folders shared", and 0 adds nothing.
							if (this.selectedNode._sharedChildCount == 1) {
								subText += "\n"+this.selectedNode._sharedChildCount + " " + "sub-folder shared";
							} else if (this.selectedNode._sharedChildCount > 1) {
								subText += "\n"+this.selectedNode._sharedChildCount + " " + "sub-folders shared";
							}
							this.ballon.setText(this.selectedNode.name, subText);
						} else {
							String subText = this.selectedNode.description.toString();
							if (this.selectedNode.type == Node.NETWORK_DIRECTORY && Peer.isConnected()) {
								subText += "\nLong press to share";
							}
							this.ballon.setText(this.selectedNode.name, subText);
							// Only available mobile or computer peers get the status chip, which
							// evalNetworkState fills asynchronously.
							if ((this.selectedNode.type == Node.MOBILE_PEER || this.selectedNode.type == Node.COMPUTER_PEER) && this.selectedNode.isAvailable) {
								this.ballon.networkStatus.setVisibility(View.VISIBLE);
								evalNetworkState(this.selectedNode);
							}
						}
					}
				}
			}			
		}
	}
	/**
	 * Pops the balloon and the selected icon with the same animation. When that animation ends, a
	 * set of disappear and shrink_from_top animations starts 4000 ms later and runs for 200 ms,
	 * after which the balloon is made INVISIBLE.
	 */
	private void popResizeBalloon() {
		Animation popResize = AnimationUtils.loadAnimation(getContext(), R.anim.wave_scale);
		ballon.setAnimation(popResize);
		nodesGallery.getSelectedView().setAnimation(popResize);
		popResize.startNow();
		
		popResize.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				ballon.clearAnimation();
				// hide the balloon a few seconds after it popped up
				AnimationSet set = new AnimationSet(false);
				Animation a1 = AnimationUtils.loadAnimation(getContext(), R.anim.disappear);
				set.addAnimation(a1);
				a1 = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_from_top);
				set.addAnimation(a1);
				ballon.setAnimation(set);
				set.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						ballon.setVisibility(View.INVISIBLE);
					}
				});
				// Worked timing: the hide begins 4000 ms after the pop ends and finishes 200 ms
				// later, about 4.2 s in all.
				set.setDuration(200);
				set.setStartOffset(4000);
				set.start();
				
				
			}
		});
	}
	/**
	 * A null node or an IXBEREN node reads the peer's used and quota figures; any other node
	 * updates the bar only when its subType is 8, from SD card space, and otherwise leaves the bar
	 * as it was.
	 */
	private void setProgress(Node selectedNode) {
		if (selectedNode != null && selectedNode.type != Node.IXBEREN) {
			if (selectedNode.subType == 8) {
				long pct;
				sdcardPctUsed = 0;
				final long total = AndroidFileSystemView.getSdcardTotalSpace();
				// The totals -20 and -10 are reported as 0% rather than used in the division.
				if ((total == -20) || (total == -10)) {
					sdcardPctUsed = 0;
					this.ballon.progress.setProgress(sdcardPctUsed);
				} else {
					final long free = AndroidFileSystemView.getSdcardFreeSpace();
					final long used = total - free;
					// Multiplying before dividing keeps precision: total 1000, free 250 gives used
					// 750 and 750*100/1000 = 75, whereas dividing first would give 0.
					pct = (used * 100) / total;
					sdcardPctUsed = (int)pct;
					this.ballon.progress.setProgress(sdcardPctUsed);
				}
			}
		}
		else {
			Peer peer;
			try {
				peer = Peer.getRunningInstance();
				ConnectionData cd = peer.getConnectionData();
				// A zero quota leaves the bar untouched instead of dividing by zero; for example,
				// used 30 with quota 120 sets 25.
				if (cd.getQuota() != 0) {
					long pct = ((cd.getUsed() * 100) / cd.getQuota());
					this.ballon.progress.setProgress((int)pct);
				}
			} catch (ConnectionException e) {
				// If the peer or its connection data can't be obtained, the bar keeps its previous
				// value.
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Gallery that uses the outer adapter, homeActivity, viewHandler and listDirDialog. It starts
	 * disabled and GONE; createAdapter makes it visible and the outer setEnabled enables it.
	 */
	class CoverGallery extends Gallery {
		
		/**
		 * Stays -1 until the first long press and is not reset afterwards.
		 */
		private int lastLongPressedPosition = -1;

		public CoverGallery(Context context) {
			super(context);
			init();
		}
		void init() {
			this.setSpacing(CONST.pixelsToDIP(getContext(), 10));
			addStatesFromChildren();
			setEnabled(false);
			setVisibility(View.GONE);
			setUnselectedAlpha(10f);
			setGravity(Gravity.BOTTOM);
			setFadingEdgeLength(CONST.pixelsToDIP(getContext(), 5));
			setSoundEffectsEnabled(true);
			
			setHapticFeedbackEnabled(true);
			
			// Registering with the activity is what lets openContextMenu below show that
			// activity's context menu for this gallery.
			homeActivity.registerForContextMenu(this);
			this.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					if (CoverGallery.this.isEnabled()) {
						openSelected(position);
					}
				}
			});
			this.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Returning true while disabled consumes every touch, so a disabled gallery
					// neither scrolls nor fires clicks; when enabled it returns false and Gallery
					// handles the event normally.
					boolean consume = !CoverGallery.this.isEnabled();
					return consume;
				}
			});
			this.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapter, View view, int position,
						long id) {
					Log.e(TAG, "long pressed: "+view);
					// Stored before the menu opens, so getLastLongPressedPosition reports the
					// pressed item while the menu is showing.
					lastLongPressedPosition  = position;
					homeActivity.openContextMenu(CoverGallery.this);
			        return true;
				}
			});
		}
		public int getLastLongPressedPosition() {
			return lastLongPressedPosition ;
		}
		/**
		 * Unavailable nodes are ignored with no feedback.
		 */
		protected void openSelected(int position) {
			Node selected = adapter.getItem(position);
			if (selected.isAvailable) {
				openSelected(selected);
			}
		}
		/**
		 * Plays the pop on the selected icon. When the pop ends it shows the progress dialog, then
		 * starts a thread that only posts browseSelectedNode back to viewHandler, so browsing runs
		 * on the view thread after the dialog is already up.
		 */
		protected void openSelected(final Node selected) {
			IconView iconView = (IconView)getSelectedView();
			Animation popResize = AnimationUtils.loadAnimation(getContext(), R.anim.wave_scale);
			
			popResize.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					
					listDirDialog = new ListDirProgressDialog(getContext());
					
					listDirDialog.show();
					Thread t = new Thread(new Runnable() {
						
						@Override
						public void run() {
							Runnable openRun = new Runnable() {
								
								@Override
								public void run() {
									browseSelectedNode(selected);
									
								}
							};
							viewHandler.post(openRun);
							
						}
					});
					
					t.start();
						
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
			});
			iconView.startAnimation(popResize);
		}
		/**
		 * Chooses the activity class from the node type. Network types also update global state
		 * first: offline mode is set when the peer is not connected, the current network directory
		 * is replaced, and the navigation history is cleared. Any other type leaves clazz null and
		 * only dismisses the dialog.
		 */
		void browseSelectedNode(Node selected) {
			TApplication.getInstance().homeScreenSelection = selectedNode;
			Class clazz = null;
			
			switch (selected.type) {
			case Node.IXBEREN:
				if (!Peer.isConnected()) {
					clazz = LoginActivity.class;
				} else {
					clazz = IDiskNavigatorActivity.class;
				}
				break;
			case Node.TRANSFER_ALERT:
				clazz = TransferenceActivity.class;
				break;
			case Node.MOBILE_PEER:
			case Node.COMPUTER_PEER:
			case Node.NETWORK_DIRECTORY:
				if (!Peer.isConnected()) {
					TApplication.getInstance().isOfflineMode = true;
				}
				clazz = NetworkNavigatorActivity.class;
				TApplication.getInstance().currentNetworkDirectory = selected;
				TApplication.getInstance().networkHistory.clear();
				break;
			}
			if (clazz != null) {
				final Class c = clazz;
				// The Intent is built and started on a separate thread, which then dismisses the
				// progress dialog.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(getContext(), c);
						getContext().startActivity(intent);
						if (listDirDialog != null) { listDirDialog.dismiss(); }
					}
				});
				t.start();
			} else if (listDirDialog != null) {
				listDirDialog.dismiss();
			}
		}
	}
	/**
	 * The adapter is created on the first call only. The order of the add calls is the order of
	 * the gallery: network nodes, the remote disk entry, the transfers alert and then the local
	 * roots. An empty result shows the HomeCoverView_14 text with an empty subtitle; otherwise the
	 * previous selection is restored.
	 */
	public void load() {
		createAdapter();
		adapter.removeAll(false);
		
		loadNetwork();
		addTeradisk();
		addPendingTransfers();
		addLocalFileSystem();
		
		
		if (adapter.getCount() == 0) {
			ballon.setText(TApplication.getRString(R.string.HomeCoverView_14), ""); // EMPTY
		} else {
			adapter.notifyDataSetChanged();
			positionOnLastSelected();
		}
	}
	/**
	 * Keeps a single transfers alert: any existing alert is removed before a new one is added, so
	 * repeated calls from handleFileTransfer do not duplicate it. With no transfers the alert is
	 * removed and the flag cleared. A ConnectionException leaves both the adapter and the flag
	 * unchanged.
	 */
	public void addPendingTransfers() {
		//pending transfers
		
		Hashtable<Long, TransferSet> items;
		Peer peer;
		try {
			peer = Peer.getRunningInstance();
			items = peer.getTransferences();
			if (items.size() > 0) {
				if (pendingTransfersNode != null) {
					adapter.removeNode(pendingTransfersNode, false);
				}
				pendingTransfersNode = NodeBuilder.getTransfersAlert();
				// Appends at the current end: during load this lands between the remote disk entry
				// and the local roots, but a later call from handleFileTransfer places it after
				// the local roots.
				adapter.addNode(pendingTransfersNode, adapter.getCount());
				hasPendingTransfers = true;
			} else {
				hasPendingTransfers = false;
				if (pendingTransfersNode != null) {
					adapter.removeNode(NodeBuilder.getTransfersAlert());
				}
				pendingTransfersNode = null;
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
	}
	protected void addLocalFileSystem() {
		adapter.addNodes(NodeBuilder.getRoots(true, false, false, true, false));
	}
	/**
	 * Runs its body only while adapter is null. Both the gallery selection listener and the
	 * adapter's data-change callback go to updateNodeSelection, so either scrolling or a data
	 * change refreshes the balloon.
	 */
	void createAdapter() {
		if (adapter == null) {
			adapter = new NodeListAdapter(homeActivity, false, NodeListAdapter.TYPE_NAVIGATOR_ICON_VIEW, 
			NodeView.getDefaultStyle(getContext()));
			adapter.setIconSize(96);
			nodesGallery.setAdapter(adapter);
			adapter.type = NodeListAdapter.TYPE_NAVIGATOR_ICON_VIEW;
			adapter.setIconSize(96);
			
			// The gallery becomes visible only once it has an adapter.
			nodesGallery.setVisibility(View.VISIBLE);
			
			nodesGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView parent, View v, int position, long id) {
					updateNodeSelection();
				}
				
				@Override
				public void onNothingSelected(AdapterView parent) {
				}
			});
			adapter.setOnDataChangeEvent(new NodeListAdapter.OnDataChange() {
				@Override
				public void onDataChange() {
					updateNodeSelection();
				}
			});
		}
	}
	public void addTeradisk() {
		adapter.addNode(NodeBuilder.getTeradisk(), adapter.getCount());
		
	}
	/**
	 * Passes the state to the gallery as well, because the gallery's touch and item-click
	 * listeners check the gallery's own enabled flag.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		nodesGallery.setEnabled(enabled);
		super.setEnabled(enabled);
	}
	/**
	 * Removes the previously loaded network nodes and the device alert, then fetches the network
	 * again. A non-empty array is appended; an empty array is replaced by a single device-alert
	 * node; null adds nothing. Nodes are appended at the end, so they come first only when the
	 * adapter was empty, as in load.
	 */
	protected void loadNetwork() {
		TLog.error(TAG, "loadNetwork()");
		if (networkNodes != null) {
			for (Node oldNode: networkNodes) {
				TLog.error(TAG, "loadNetwork() Removing node: "+oldNode.name);
				adapter.removeNode(oldNode, false);
			}
		}
		adapter.removeNode(NodeBuilder.getDeviceAlert(), false);
		this.networkNodes = NodeBuilder.getNetwork(false);
		TLog.error(TAG, "loadNetwork() getNetwork(): "+networkNodes);
		if (networkNodes != null){
			TLog.error(TAG, "loadNetwork() getNetwork(): length "+networkNodes.length);
			if (networkNodes.length > 0) {
				adapter.setUseConvertedViews(false);
				if (networkNodes != null) {
					adapter.appendNodes(networkNodes);
				}
			} else {
				adapter.appendNodes(new Node[]{NodeBuilder.getDeviceAlert()});
			}
		}
	}
	
	/**
	 * The target is the saved home-screen selection; if there is none, it is the transfers alert
	 * when transfers are pending, otherwise the remote disk entry. Nodes are matched with equals.
	 * Selecting and shaking are posted to viewHandler so they run on a later message of the view
	 * thread, after notifyDataSetChanged. If nothing matches, the selection is left alone.
	 */
	private void positionOnLastSelected() {
		Node theNode;
		Node lastNode = TApplication.getInstance().homeScreenSelection;
		if (lastNode == null) {
			if (hasPendingTransfers) {
				lastNode = NodeBuilder.getTransfersAlert();
			} else {
				lastNode = NodeBuilder.getTeradisk();
			}
		}
		int count = adapter.getCount();
		for (int i=0;i<count; i++) {
			theNode = adapter.getItem(i);
			if (theNode.equals(lastNode)) {
				final int index = i;
				Runnable r = new Runnable() {
					@Override
					public void run() {
						nodesGallery.setSelection(index, true);
						IconView theIconView = (IconView)nodesGallery.getSelectedView();
						theIconView.shake(1);
						
					}
				};
				viewHandler.post(r);
				break;
			}
		}
	}
	/**
	 * Status 10 only refreshes and selects the device's existing node. Status 11 or 12 first
	 * checks, by peer ID, whether the device is among the loaded network nodes. An unknown device,
	 * a null lookup result or no loaded nodes leads to a full network reload followed by
	 * positioning, run on the view thread. Other statuses are ignored, and a failing device lookup
	 * propagates ConnectionException to the caller.
	 */
	public void handleNetworkUpdate(NetworkUpdateEvent ce) throws ConnectionException {
		TLog.info(TAG, "Network update event received");
		
		if (ce.getNetworkStatus() == 10) {
			Device d = Device.getDeviceById(ce.getPeerUID());
			if (d != null) {
				this.notifyAndPosition(d.getPeerID());
			}
		}
		else if (ce.getNetworkStatus() == 11
				||ce.getNetworkStatus() == 12) {
			
			Device d = Device.getDeviceById(ce.getPeerUID());
			//check if device is in the adapter, if not, reload the network
			boolean newDevice = true;
			TLog.info(TAG, "Device found? "+d);
			if (networkNodes != null && d != null) {
				for (Node n: networkNodes) {
					
					Device existingDev = (Device) n.node;
					if (existingDev.getPeerID() == d.getPeerID()) {
						newDevice = false;
						break;
					}
					
				}
			}
			
			if (newDevice) {
				
				Runnable r = new Runnable() {
					
					@Override
					public void run() {
						loadNetwork();
						notifyAndPosition(ce.getPeerUID());
					}
				};
				//load whole network
				
				viewHandler.post(r);
				
				
				
			} else {
				//notify for the found device
				notifyAndPosition(d.getPeerID());
				
			}
			
		} 
		
	} 
	/**
	 * Finds the first adapter entry whose uid equals the given id. On the view thread it re-reads
	 * the device, rebuilds that node with NodeBuilder.loadNodeData, writes it straight into
	 * adapter.nodes at that index, notifies the adapter, selects it and shakes its icon. With no
	 * matching entry nothing happens.
	 */
	private void notifyAndPosition(int peerUID) {
		TLog.info(TAG, "notify and position " + peerUID + ", " + nodesGallery.getChildCount());
		Node theNode;
		int count = adapter.getCount();
		for (int i=0;i<count;i++) {
			theNode = adapter.getItem(i);
			if (theNode.uid != peerUID) {
				continue;
			}
			TLog.info(TAG, "IconView found on position "+i);
			
			final int index = i;
			Runnable r = new Runnable() {
				@Override
				public void run() {
					Device d;
					try {
						d = Device.getDeviceById(peerUID);
					} catch (ConnectionException e) {
						e.printStackTrace();
						// A failed lookup abandons the update and leaves the adapter unchanged.
						return;
					}
					TLog.error(TAG, "device is online: "+d.isOnline());
					Node selectedNode = NodeBuilder.loadNodeData(d);
					adapter.nodes[index] = selectedNode;
					adapter.notifyDataSetChanged();
					nodesGallery.setSelection(index, true);
					IconView theIconView = (IconView) nodesGallery.getSelectedView();
					theIconView.shake();
				}
			};
			viewHandler.post(r);
			break;	
		}
	}
	/**
	 * Called from the probe thread. The text is applied on the view thread, and only if the node
	 * still equals selectedNode at that moment, so a slow result for an earlier selection is
	 * discarded.
	 */
	private void setNetStatusLabel(final Node node, final String text) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (node.equals(selectedNode)) {
					ballon.networkStatus.setText(text);
				}
			}
		};
		viewHandler.post(r);
	}
	/**
	 * Shows the HomeCoverView_6 text at once, then a worker thread asks NetworkMode for the peer's
	 * P2P connection type. DIRECT sets the HomeCoverView_8 text and a tap opens the DIRECT info
	 * dialog; any other type sets HomeCoverView_10 and a tap opens the PROXY dialog. A
	 * ConnectionException keeps the interim text and the no-op listener.
	 */
	public void evalNetworkState(final Node node) {
		final Device rp = (Device)node.node;
		this.ballon.networkStatus.setText(TApplication.getRString(R.string.HomeCoverView_6));
		OnClickListener emptyClickListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
			}
		};
		// The no-op listener replaces any listener left from a previous node, so tapping during
		// the probe opens no outdated dialog.
		this.ballon.networkStatus.setOnClickListener(emptyClickListener);
		 Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				
		        try {
					if (NetworkMode.getP2PConnectionType(rp).equals(NetworkConnectivity.P2PConnectionType.DIRECT)) {
						TLog.error(TAG, "NodeView: determinou");
						setNetStatusLabel(node, TApplication.getRString(R.string.HomeCoverView_8));
						
						ballon.networkStatus.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								P2PInfoDialog dialog = new P2PInfoDialog(getContext(), NetworkConnectivity.P2PConnectionType.DIRECT);
								dialog.show();
								
							}
						});
						
					} 
					else {
						TLog.error(TAG, "NodeView: nao determinou");
						setNetStatusLabel(node, TApplication.getRString(R.string.HomeCoverView_10));
						ballon.networkStatus.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								P2PInfoDialog dialog = new P2PInfoDialog(getContext(), NetworkConnectivity.P2PConnectionType.PROXY);
								dialog.show();
								
							}
						});
							
					}
				} catch (ConnectionException e) {
					e.printStackTrace();
				}
				
				
			}
		});
		
		t.start();
	}
	/**
	 * The event's contents are not used; it only schedules a rebuild of the transfers alert on the
	 * view thread.
	 */
	public void handleFileTransfer(FileTransferEvent event) {
		viewHandler.post(new Runnable() {
			@Override
			public void run() {addPendingTransfers(); }
		});
	}
	/**
	 * Example: used 30 and quota 120 give 100*30/120 = 25, followed by the HomeCoverView_11
	 * suffix. Any exception, including the ArithmeticException from a zero quota, yields an empty
	 * string.
	 */
	private String getDiskUse() {
		String s = "";
		try {
			Peer peer = Peer.getRunningInstance();
			final ConnectionData connection = peer.getConnectionData();
			long used = connection.getUsed();
			long quota = connection.getQuota();
			long pct = (100 * used / quota);
			s += ((int) pct) + TApplication.getRString(R.string.HomeCoverView_11); // percentage of quota used.
		} catch (Exception e) {
		}
		return s;
	}
	

	/**
	 * Reports the value stored by the most recent setProgress call for a subType 8 node.
	 */
	private String getSDCardUse() {
		return this.sdcardPctUsed + TApplication.getRString(R.string.HomeCoverView_13); 
	}
	
	
	
	/**
	 * A horizontal layout holding one vertical column (main label, progress bar, status chip);
	 * addButton can insert a button to the right of that column. Text changes go through
	 * updateHandler.
	 */
	private class BallonView extends LinearLayout {
		private int PROGRESS_WIDTH = 80;
		private String labelText;
		private TextView mainLabel;
		private TextView networkStatus;
		private TProgress progress;

		private final Handler updateHandler = new Handler();
		/**
		 * Reads labelText and labelSubtext when it runs, not when it is posted, so two quick
		 * setText calls both show the latest text. The title is drawn at 1.6x in #303030; a
		 * non-null subtitle follows on a new line at 1.0x in #505050.
		 */
		final Runnable updateWorker = new Runnable() {
			public void run() {
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				ssb.append(labelText);
				ssb.setSpan(new RelativeSizeSpan(1.6f), 0, ssb.length(), 0);
				ssb.setSpan(Typeface.SANS_SERIF, 0, ssb.length(), 0);
				ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#303030")), 0, ssb.length(), 0);
				if (labelSubtext != null) { 
					// start is where the "\n" is appended, so the subtitle spans also cover the
					// newline.
					int start = labelText.length();
					ssb.append("\n"+labelSubtext);
					ssb.setSpan(new RelativeSizeSpan(1.0f), start, ssb.length(), 0);
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#505050")), start, ssb.length(), 0);					
				}
				mainLabel.setText(ssb);
		    }			
		};
		private Button genericButton;
		public BallonView(Context context) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout vItemsLayout = new LinearLayout(getContext());
			int mainPadding = CONST.pixelsToDIP(context, 5);
			vItemsLayout.setPadding(mainPadding, mainPadding * 2, mainPadding, mainPadding * 2);
			vItemsLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0);
			params.gravity = Gravity.LEFT;
			addView(vItemsLayout, params);
			mainLabel = new TextView(getContext());
			Drawable bg = getResources().getDrawable(R.drawable.home_baloon);
			setBackgroundDrawable(bg);
			
			
			LinearLayout.LayoutParams params1;
			params1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			
			params1.gravity = Gravity.LEFT;
			params1.bottomMargin = 2;
			
			vItemsLayout.addView(mainLabel, params1);
			progress = new TProgress(getContext(), PROGRESS_WIDTH);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(CONST.pixelsToDIP(context, 150), CONST.pixelsToDIP(context, 20));
			params2.gravity = Gravity.LEFT;
			params2.bottomMargin = 2;
			vItemsLayout.addView(progress, params2);
			networkStatus = new TextView(getContext());
			LinearLayout.LayoutParams params3;
			params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, CONST.pixelsToDIP(context, 16));
			
			params3.gravity = Gravity.LEFT;
			networkStatus.setTextColor(Color.WHITE);
			networkStatus.setTextSize(12f);
			networkStatus.setPadding(2, 0, 2, 2);
			networkStatus.setTypeface(Typeface.SANS_SERIF);
			networkStatus.setBackgroundDrawable(Shapes.getBallonConnectionModeBack(getResources()));
			
			vItemsLayout.addView(networkStatus, params3);
		}
		/**
		 * Replaces any earlier button, so at most one is shown; index 1 puts it just after the
		 * text column.
		 */
		public void addButton(Button newButton) {
			if (genericButton != null) {
				removeView(genericButton);
			}
			this.genericButton = newButton;
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0);
			params.gravity = Gravity.LEFT;
			this.genericButton.setLayoutParams(params);
			addView(this.genericButton, 1);
		}
		
		/**
		 * Stores the texts and posts the redraw, so the label itself is only changed on the thread
		 * that owns updateHandler, whichever thread calls this.
		 */
		public void setText(String text, String subtext) {
			this.labelText = text;
			labelSubtext = subtext;
			updateHandler.post(updateWorker);
		}
	}
}
