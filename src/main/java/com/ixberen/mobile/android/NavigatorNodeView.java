/*
 * A navigator node view that runs its own touch handling instead of Android's click dispatch. The
 * listener installed by initLocal follows each press through down, up and cancel, repaints the
 * background for each state, and on a valid release calls the listener stored by
 * setOnClickListener. createDialogClickListener and createNavigatorActivityClickListener choose
 * that listener, sending the node either to a NodeSelectorView or to the navigator interface.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.log.TLog;

public class NavigatorNodeView extends NodeView{

    private final String TAG = "NavigatorNodeView";

    /**
     * Set on ACTION_CANCEL and never cleared in this class; it is only written to the log.
     */
    boolean isCanceled = false;
    private ProgressBar fakeProgress;
    private View.OnClickListener onClickListener;

    public NavigatorNodeView(Context context) {
        super(context);
        // A view built from a context alone has no node yet, so init gets null and non-interactive
        // mode.
        super.init(null, false, getDefaultStyle(context));
        initLocal();
    }

    public NavigatorNodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.init(null, false, getDefaultStyle(getContext()));
        initLocal();
    }

    /**
     * Assigned only by the five-argument constructor, so createDialogClickListener works only on
     * views built that way.
     */
    private NodeSelectorView nodeSelectorView;

    public NavigatorNodeView(NavigatorInterface iNav, Node as, boolean mustGetInteractive) {

        super(iNav, as, mustGetInteractive );
        super.init(as, mustGetInteractive, getDefaultStyle(getContext()));
        initLocal();
    }

    public NavigatorNodeView(NavigatorInterface iNav, Node as, boolean mustGetInteractive, NodeStyle style) {

        super(iNav, as, mustGetInteractive, style);
        initLocal();
    }

    public NavigatorNodeView(NavigatorInterface iNav, Node as,
			boolean mustGetInteractive, NodeStyle style,
			NodeSelectorView nodeSelectorView) {

    	super(iNav, as, mustGetInteractive, style);
        this.nodeSelectorView = nodeSelectorView;
        initLocal();
	}

	void setLoadingProgress() {
		// A new progress bar replaces the reference on each call, so removeLoadingProgress clears
		// only the most recent one.
		fakeProgress = createFakeProgress(this.getContext());
		icon.setTopNotification(fakeProgress);
	}
	
	void removeLoadingProgress() {
		if(fakeProgress != null)
			icon.clearNotification(fakeProgress);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		onClickListener = l;
	}

	public void createDialogClickListener(){
    	setClickable(true);
    	setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    				nodeSelectorView.OnClick(node);
    		}
    	});
    }
	
	public void createNavigatorActivityClickListener(){
    	setClickable(true);
    	setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			Context context = getContext();
    			iNav.onListSelected(node);
    		}
    	});
    }

	private void initLocal(){
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				boolean longClick = false;
				// Touching a view for a different node restores the normal background of the view
				// touched before; touching the same node keeps it.
				if(lastSelected != null 
						&& !lastSelected.node.equals(node))
					lastSelected.setNormalBackground();

				lastSelected = (NodeView) arg0;

				TLog.info(TAG, "System.currentTimeMillis() - me.getEventTime(): " + 
						(SystemClock.uptimeMillis() - me.getEventTime()));
				if(me.getAction() == MotionEvent.ACTION_DOWN){
					isActionDownValid = true;
					TLog.info(TAG, "Action DOWN  " + isActionDownValid + "," + isCanceled);
					
			}else if(me.getAction() == MotionEvent.ACTION_UP){
				TLog.info(TAG, "Action UP  " + isActionDownValid + "," + isCanceled);
				// A release counts as a click only if no cancel came after the press; the flag is
				// then cleared so the next press starts fresh.
				if(isActionDownValid){
					setHighlightedBackground();
					if(onClickListener != null)
						onClickListener.onClick(NavigatorNodeView.this);
				}
				else {
					setNormalBackground();
				}
				isActionDownValid = false;


			}else if(me.getAction() == MotionEvent.ACTION_CANCEL){
				isActionDownValid = false;
				isCanceled = true;
				TLog.info(TAG, "Action MOVE  " + isActionDownValid + "," + me.getAction() + " - " + isCanceled);
				setNormalBackground();
			}
			
			
			// A press still held after 6 seconds counts as a long press
			if(isActionDownValid && SystemClock.uptimeMillis() - me.getDownTime() > 6000){
				setSelectedBackground();
				longClick = true;
			}

			// True consumes the event only for the long press; after ACTION_UP the flag is already
			// false, so a release never counts as long.
			return longClick;
		}
	});
	
}

}
