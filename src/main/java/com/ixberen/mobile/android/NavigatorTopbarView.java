/*
 * A toolbar that stacks a context bar (home, options toggle and transfer buttons) under an
 * optional notification strip, resizing itself and its inner layouts as parts are shown or hidden.
 * init builds the view tree, then showContextToolbar attaches the bar and showNotificationBar
 * grows or shrinks it; both read the flags contextToolbarIsShown and transferenceIsShown. The view
 * also listens for file transfer events from Peer, records an icon for the latest event in
 * TApplication, and on the UI thread updates the transfer button and opens or closes a
 * quick-action popup listing running transfers.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.clipboard.Clipboard;
import com.ixberen.client.api.eventx.FileTransferEvent;
import com.ixberen.client.api.eventx.FileTransferListener;
import com.ixberen.mobile.android.TButton2.Style;
import com.ixberen.mobile.android.adapter.NodeListAdapter;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.values.CONST;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class NavigatorTopbarView extends LinearLayout implements FileTransferListener{

	private LinearLayout contextContainer;
	private LinearLayout contextItems;
	private LinearLayout notificationPanel;
	private LinearLayout contextPanel;
	private TextView notText;
	private ImageView notIcon;
	/**
	 * Raw sizes that init replaces with values passed through CONST.pixelsToDIP; every later
	 * height uses the converted values.
	 */
	private int CONTEXT_TBAR_HEIGHT = 40;
	private int NOTIFICATION_TBAR_HEIGHT = 33;
	private final String TAG = "NavigatorTopbarView";
	private boolean contextToolbarIsShown = false;
	private boolean sliderIsShown = false;
	private NavigatorActivity parentActivity;
	public boolean transferenceIsShown;
	public TButton2 transferToolButton;
	public boolean previewIsShown = false;
	public NodeListAdapter previewAdapter;
	private ActionItem transferActionItem;
	public TButton2 optionsButton;
	private TButton2 homeButton;
	private QuickAction transferQuickActionDialog;
	Node nodeToReloadOnNavigator = null;
	boolean show = false;
	
	public NavigatorTopbarView(Context context) {
		super(context);
		init();
	}
	
	public NavigatorTopbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TButton2 getTransferNotButton(){
		return transferToolButton;
	}
	
	/**
	 * icon is a drawable resource id, not a drawable.
	 */
	public void setNotificationText(String text, int icon){
		notText.setText(text);
		notIcon.setImageResource(icon);
	}
	
	public void showNotificationBar(boolean isShown){
		// This local shadows the field of the same name, which this method leaves untouched.
		boolean show = isShown;
		
		TLog.error(TAG, "Show clipboard info" + show);
		if(show == true && !transferenceIsShown){
			// contextItems has layout params only after showContextToolbar has added it to
			// contextContainer; before that the method returns without changing any size or flag.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contextItems.getLayoutParams();

			if(layoutParams == null)
				return;

			// Four views get the sum of both heights (before conversion 33 + 40 = 73), so the
			// strip shows under the 40-high bar.
			layoutParams.height = NOTIFICATION_TBAR_HEIGHT + CONTEXT_TBAR_HEIGHT;
			contextItems.setLayoutParams(layoutParams);

			layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, NOTIFICATION_TBAR_HEIGHT);
			layoutParams.gravity = Gravity.BOTTOM;
			notificationPanel.setLayoutParams(layoutParams);
			
			
			layoutParams = (LinearLayout.LayoutParams)contextContainer.getLayoutParams();

			layoutParams.height = NOTIFICATION_TBAR_HEIGHT + CONTEXT_TBAR_HEIGHT;
			contextContainer.setLayoutParams(layoutParams);

			layoutParams = (LinearLayout.LayoutParams)getLayoutParams();

			layoutParams.height = NOTIFICATION_TBAR_HEIGHT + CONTEXT_TBAR_HEIGHT;
			setLayoutParams(layoutParams);

			transferenceIsShown = true;

		}else{

			// Shrinking happens only while the context toolbar is shown; otherwise only the flag
			// below is cleared and the heights set earlier stay.
			if(show == false && contextToolbarIsShown == true){
				transferenceIsShown = false;

				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contextItems.getLayoutParams();
				layoutParams.height = CONTEXT_TBAR_HEIGHT;
				contextItems.setLayoutParams(layoutParams);

				// A height of zero hides the strip while keeping it in the tree for the next show.
				layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
				layoutParams.gravity = Gravity.BOTTOM;
				notificationPanel.setLayoutParams(layoutParams);
				
				
				layoutParams = (LinearLayout.LayoutParams)contextContainer.getLayoutParams();

				layoutParams.height = CONTEXT_TBAR_HEIGHT;
				contextContainer.setLayoutParams(layoutParams);


				layoutParams = (LinearLayout.LayoutParams)getLayoutParams();
				layoutParams.height = CONTEXT_TBAR_HEIGHT;
				setLayoutParams(layoutParams);
			}

		}
		// Runs on every path except the early return above, so the flag always follows the
		// request.
		transferenceIsShown = show;
	}
	
	private void createNotificationContents(){
		notificationPanel = new LinearLayout(getContext());
		notificationPanel.setBackgroundResource(R.drawable.toolbar_ctx_trans_back);
		notificationPanel.setPadding(0, 0, 0, 0);
		
		notIcon = new ImageView(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		notificationPanel.addView(notIcon, layoutParams);
		
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
		layoutParams.gravity = Gravity.BOTTOM;
		// Index 0 puts the strip above contextPanel inside contextItems; contextItems must already
		// exist, which fixes the order of calls in init.
		contextItems.addView(notificationPanel,0, layoutParams);

		notText = new TextView(getContext());
		notText.setTextColor(Color.LTGRAY);
		notText.setTextSize(12);
		notText.setHorizontallyScrolling(true);
		notText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		notificationPanel.addView(notText, layoutParams);
		
		
		Button notBut = new Button(getContext());
		notBut.setBackgroundResource(R.drawable.tbutton_style);
		notBut.setText(TApplication.getRString(R.string.NavigatorTopbarView_2));
		notBut.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		notBut.setTextColor(Color.LTGRAY);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		notificationPanel.addView(notBut, layoutParams);
		
		// The button empties the shared clipboard and then hides the strip that reports it.
		notBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Clipboard.getInstance().cleanClipboard();
				showNotificationBar(false);
			}
		});
	}

	private void init(){
		LinearLayout.LayoutParams layoutParams;
		// Each conversion runs once per instance, because init is called only from the
		// constructors.
		NOTIFICATION_TBAR_HEIGHT = CONST.pixelsToDIP(getContext(), NOTIFICATION_TBAR_HEIGHT);
		CONTEXT_TBAR_HEIGHT = CONST.pixelsToDIP(getContext(), CONTEXT_TBAR_HEIGHT);
		
		setOrientation(VERTICAL);
		// Registration happens here only; onDetachedFromWindow undoes it.
		Peer.addListener(this);

		contextContainer = new LinearLayout(getContext());
		contextContainer.setOrientation(VERTICAL);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, CONTEXT_TBAR_HEIGHT);
		addView(contextContainer, layoutParams);
		// Starts hidden and empty; showContextToolbar attaches contextItems and makes it visible.
		contextContainer.setVisibility(View.GONE);

		// CONTEXT BAR ITEMS
		
		contextItems = new LinearLayout(getContext());
		contextItems.setOrientation(VERTICAL);

		contextPanel = new LinearLayout(getContext());

		Drawable d = getResources().getDrawable(R.drawable.toolbar_ctx_back);

		contextPanel.setBackgroundDrawable(d);
		contextPanel.setPadding(0, 0, 0, 0);

		layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, CONTEXT_TBAR_HEIGHT);
		contextItems.addView(contextPanel, layoutParams);
		
		createNotificationContents();
		
		
		// Button width and height
		int xySize[] = new int[2];
		xySize[0] = CONST.pixelsToDIP(this.getContext(), 84);
		xySize[1] = CONST.pixelsToDIP(this.getContext(), 32);

		// Shared by the home and transfer buttons: only the pressed state has a background.
		Style style = new Style();
		style.bgFocus = null;
		style.bgOff = null;
		style.bgOnFocus = null;
		
		Drawable dr = Shapes.getDefaultBackground(getResources(), false);
		
		style.bgOn = dr;
	
		
		homeButton = new TButton2(getContext(), style);
		homeButton.setIcon(R.drawable.tool_home);
		homeButton.setBackgroundDrawable(null);
		// xySize[0] is the width of both side buttons; xySize[1] is not used.
		layoutParams = new LinearLayout.LayoutParams(xySize[0],LayoutParams.FILL_PARENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT; 
		// contextPanel is horizontal, so children appear in the order added: home, the weighted
		// center container taking the remaining width, then the transfer button.
		contextPanel.addView(homeButton , layoutParams);
		
		LinearLayout centerContainer = new LinearLayout(getContext());
		centerContainer.setGravity(Gravity.CENTER);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1);
		layoutParams.gravity = Gravity.CENTER_VERTICAL ;
			
		contextPanel.addView(centerContainer, layoutParams);
	
		
		Style optionsButtStyle = new Style();
		optionsButtStyle.bgFocus = null;
		optionsButtStyle.bgOff = null;
		optionsButtStyle.bgOnFocus = null;
		optionsButtStyle.fontSize = 1.2f;
		optionsButtStyle.bgOn = getResources().getDrawable(R.drawable.highlighted_bg);
		optionsButtStyle.position = Style.POSITION_HORIZONTAL;
		optionsButtStyle.iconHeight = optionsButtStyle.iconWidth = CONST.pixelsToDIP(getContext(), 23);
		
		optionsButton = new TButton2(getContext(), optionsButtStyle);
		optionsButton.setIcon(R.drawable.details_more);  
		optionsButton.setTextColor(Color.GRAY);
		optionsButton.setSelectedIcon(R.drawable.details_less);
		optionsButton.setBackgroundDrawable(null);
		// As a toggle, the button switches between the more and less icons on each press, in step
		// with the details container it expands.
		optionsButton.setToogleButton(true);
		optionsButton.setTextSize(14);
		optionsButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		optionsButton.setText(TApplication.getRString(R.string.NavigatorTopbarView_3));
		optionsButton.label.setShadowLayer(3.0f, 0, 2, Color.parseColor("#40000000"));
		optionsButton.label.setTextColor(Color.DKGRAY);
		layoutParams = new LinearLayout.LayoutParams(CONST.pixelsToDIP(getContext(), 105), LayoutParams.FILL_PARENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL ;
		centerContainer.addView(optionsButton, layoutParams);

		transferToolButton = new TButton2(getContext(), style);
		
		transferToolButton.setIcon(R.drawable.tool_trans);
		transferToolButton.setBackgroundDrawable(null);
		
		// Builds the single action item that openTransferQuickActionDialog later puts into each
		// popup, so it must run before any transfer event arrives.
		createTransferQuickMenu();
		
		
		layoutParams = new LinearLayout.LayoutParams(xySize[0], LayoutParams.FILL_PARENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT ;
		contextPanel.addView(transferToolButton,layoutParams);
		
		optionsButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// parentActivity comes from setActivity, which must be called before any of these
				// buttons is pressed.
				parentActivity.getDetailsContainer().toggleExpand();
			}

		});
		
		homeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				parentActivity.goHomeAction();
			}

		});

		transferToolButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openTransferenceActivity();
			}
		});
	}

	private void openTransferenceActivity() {
		Intent transferenceIntent = new Intent();
		transferenceIntent.setClass(getContext(), TransferenceActivity.class);
		getContext().startActivity(transferenceIntent);
	}

	public void showContextToolbar(boolean parmContextToolbarIsShown) {

		// Acts only on a change of state; repeated calls with the same value just rewrite the
		// flag.
		if(parmContextToolbarIsShown && !contextToolbarIsShown){ // Add toolbar
			contextContainer.setVisibility(View.VISIBLE);

			// If the notification strip was expanded while the bar was hidden, the bar returns at
			// the combined height.
			int barHeight = transferenceIsShown ? NOTIFICATION_TBAR_HEIGHT + CONTEXT_TBAR_HEIGHT : CONTEXT_TBAR_HEIGHT;
			// The cast requires this view to have LinearLayout.LayoutParams, i.e. to sit in a
			// LinearLayout parent.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)getLayoutParams();
			layoutParams.height = barHeight;
			setLayoutParams(layoutParams);		

			layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, barHeight);
			layoutParams.gravity = Gravity.BOTTOM;

			contextContainer.addView(contextItems, layoutParams);

		}else{ // Remove toolbar
			if(!parmContextToolbarIsShown && contextToolbarIsShown){ 

				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)getLayoutParams();
				// The whole toolbar collapses to zero height while contextItems is detached, ready
				// to be added again.
				layoutParams.height = 0;
				setLayoutParams(layoutParams);

				contextContainer.removeView(contextItems);
				contextContainer.setVisibility(View.GONE);
			}	
		}

		contextToolbarIsShown = parmContextToolbarIsShown;
	}
	
	protected void createTransferQuickMenu() {

		transferActionItem 	= new ActionItem();

		transferActionItem.setIconResource(R.drawable.widget_trans);
		// Clicking the popup item opens the same transfer screen as the transfer button.
		transferActionItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openTransferenceActivity();
			}
		});
	}


	public void positionateContextToolbar(boolean b) {
		// Each call moves the height by 4 whatever the current state, so calls must alternate to
		// restore it; two true calls take 40 to 32.
		if(b){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contextContainer.getLayoutParams();
			layoutParams.height -= 4;
			contextContainer.setLayoutParams(layoutParams);
		}
		else{
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contextContainer.getLayoutParams();
			layoutParams.height += 4;
			contextContainer.setLayoutParams(layoutParams);
		}
	}

	public void setActivity(NavigatorActivity navigatorActivity) {
		parentActivity = navigatorActivity;
	}

	public boolean isSliderIsShown() {
		return sliderIsShown;
	}

	/**
	 * Created with the looper of the thread that builds the view, so posted work runs there,
	 * normally the UI thread.
	 */
	Handler viewHandler = new Handler();
	
	/**
	 * Peer's listeners are static, so the view leaves them with its window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Peer.removeListener(this);
	}

	@Override
	public void handleFileTransfer(final FileTransferEvent e) {
		// Codes 1 and 8 store the running icon, 2 the done icon, 3 and 6 the cancelled icon; any
		// other code keeps the last stored icon.
		switch (e.getEventType()) {
		case 1:
			TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_run; break;
		case 2:
			TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_done; break;
		case 3:
			TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_cancelled; break;
		case 6:
			TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_cancelled; break;
		case 8:
			TApplication.getInstance().lastTransferenceNotification = R.drawable.notification_run; break;
		}

		// All view changes are posted through viewHandler instead of being made on the thread that
		// delivered the event.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Zero or less means no icon has been recorded yet, so the button keeps its
				// current one.
				if(TApplication.getInstance().lastTransferenceNotification > 0)
					transferToolButton.setNotifierIcon(TApplication.getInstance().lastTransferenceNotification );
				
				if (e.getEventType() == 1 ){
					openTransferQuickActionDialog();
				}
				else{
					// Codes 8 and 5 leave the popup as it is; every other code other than 1 asks
					// for it to close.
					if(e.getEventType() != 8 && e.getEventType() != 5)
						closeTransferQuickActionDialog();
				}
			}
		};
		viewHandler.post(r);
	}


	protected void openTransferQuickActionDialog() {
		
		int currentTransferences = 0;

		try {
			// A failed connection or no running transfers means no popup is shown.
			currentTransferences = Peer.getRunningInstance().getTransferences().size();
			if(currentTransferences == 0)
				return;

		} catch (ConnectionException e) {
			return ;
		}
		
		transferActionItem.setTitle("Transferring " + currentTransferences + " item(s)");
		// Each call anchors a new popup on the transfer button and replaces the stored reference,
		// so close acts only on the latest one.
		transferQuickActionDialog = new QuickAction(transferToolButton);
		transferQuickActionDialog.addActionItem(transferActionItem);
		transferQuickActionDialog.show();	
	}

	protected void closeTransferQuickActionDialog() {

		int currentTransferences = 0;

		try {
			currentTransferences = Peer.getRunningInstance().getTransferences().size();
		} catch (ConnectionException e) {
			return;
		}
		// The popup is dismissed only when no transfers remain; the following open call reads the
		// count again and shows a new popup only if transfers have started since.
		if(currentTransferences == 0 && transferQuickActionDialog != null){
			transferQuickActionDialog.dismiss();
			openTransferQuickActionDialog();
			
		}
	}
}
