/*
 * Builds a vertical panel with two one-pixel header separators, a DetailsView, and two footer
 * separators. Callers can stack extra views whose combined height is added to or taken from the
 * panel when it expands or collapses. addContainer and removeContainer keep addedViewsCollection
 * and controlCounter in step, and getContainerHeight turns that count into pixels for setExpanded.
 * showContainer and hideContainer post slide animations through animHandler and use isShown to
 * avoid repeats. setExpanded notifies the registered OnExpandListener after each real change of
 * state. Expanding needs a LinearLayout parent and a NavigatorActivity context.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.values.CONST;

import java.util.Vector;

public class DetailsContainer extends LinearLayout {

    private final String TAG = "DetailsContainer";
    private static final int SEP_MARGIN = 0;
    private static final int SEP_HEIGHT = 0;
    private DetailsView details;
    private OnExpandListener onExpandListener = null;
    /**
     * Both heights start as raw numbers and are converted once in init through CONST.pixelsToDIP,
     * so after construction they hold the converted sizes.
     */
    private int LAYER_HEIGHT = 75;
    private int DETAILS_HEIGHT = 65;
    /**
     * The add and remove methods keep this equal to the size of addedViewsCollection, and
     * getContainerHeight multiplies it.
     */
    private int controlCounter = 0;
    /**
     * Starts true, so a first hideContainer call animates the panel out while a first
     * showContainer call does nothing.
     */
    private boolean isShown = true;
    private Vector<View> addedViewsCollection = new Vector<View>(3);
    boolean isExpanded = false;

    interface OnExpandListener {
        void onExpand(boolean isExpanded);
    }

    public DetailsContainer(Context context) {
        super(context);
        init();
    }

    public DetailsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * With both separator constants at 0 this is LAYER_HEIGHT times the number of added views; for
     * example, a LAYER_HEIGHT of 75 and three added views give 225.
     */
    public int getContainerHeight() {
        return ((LAYER_HEIGHT + SEP_HEIGHT + SEP_MARGIN) * controlCounter);
    }

    public void removeContainer(View view) {
        // Matches with equals and removes only the first match; a view that was never added leaves
        // the list, the layout and the counter unchanged.
        for (int i = 0; i < addedViewsCollection.size(); i++) {
            if (addedViewsCollection.get(i).equals(view)) {
                this.removeView(addedViewsCollection.remove(i));
                controlCounter--;
                return;
            }
        }
    }

    // user will decide height of control
    public void addContainer(View view) {

        // A view without its own layout params gets full width and the fixed LAYER_HEIGHT; a view
        // that already has params keeps them.
        if (view.getLayoutParams() == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LAYER_HEIGHT);
            this.addView(view, params);
        } else {
            this.addView(view);
        }
        addedViewsCollection.add(view);
        controlCounter++;
    }

    // add container with predefined layout params
    public void addContainer(View view, LinearLayout.LayoutParams params) {

        // After the view is added, the caller's params object gets its height set to LAYER_HEIGHT,
        // whatever height the caller chose; with null params the view is added as it is.
        if (params != null) {
            addView(view, params);
            params.height = LAYER_HEIGHT;
        } else {
            this.addView(view);
        }

        addedViewsCollection.add(view);
        controlCounter++;
    }

    public void init() {
        this.setOrientation(LinearLayout.VERTICAL);
        DETAILS_HEIGHT = CONST.pixelsToDIP(getContext(), DETAILS_HEIGHT);
        LAYER_HEIGHT = CONST.pixelsToDIP(getContext(), LAYER_HEIGHT);
        this.setPadding(0, 0, 0, 0);
        View separator;
        // _header
        // sep 1
        separator = new View(getContext());
        Drawable sepD = this.getResources().getDrawable(R.drawable.action_dialog_sep_black);
        sepD.setAlpha(220);
        separator.setBackgroundDrawable(sepD);
        LinearLayout.LayoutParams fparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
        this.addView(separator, fparams);
        // sep 2
        separator = new View(getContext());
        sepD = this.getResources().getDrawable(R.drawable.action_dialog_sep);
        sepD.setAlpha(200);
        separator.setBackgroundDrawable(sepD);
        LinearLayout.LayoutParams fparams1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
        this.addView(separator, fparams1);

        // main container layout
        details = new DetailsView(getContext(), this);
        Drawable bg = this.getResources().getDrawable(R.drawable.nav_top_back);
        bg.setAlpha(120);
        this.setBackgroundDrawable(bg);
        // view, index, params
        this.addView(details, 2, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DETAILS_HEIGHT));
        // _footer
        // sep 3
        separator = new View(getContext());
        // Sep 3 and sep 4 reuse the sep 2 drawable object, with alpha 200, instead of loading a
        // new one.
        separator.setBackgroundDrawable(sepD);
        LinearLayout.LayoutParams fparams2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
        this.addView(separator, fparams2);
        // sep 4
        separator = new View(getContext());
        separator.setBackgroundDrawable(sepD);
        LinearLayout.LayoutParams fparams3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
        this.addView(separator, fparams3);

        setItemsVisisbility(View.GONE);
    }

    /**
     * A no-argument Handler is bound to the looper of the thread that creates the container, so
     * slideUp and slideDown run on that thread.
     */
    Handler animHandler = new Handler();

    public DetailsView getDetails() {
        return details;
    }

    public void toggleExpand() {
        setExpanded(!isExpanded);
    }

    public void showContainer() {
        if (!isShown) {
            TLog.error(TAG, "SHOW!");
            animHandler.post(slideUp);
            // isShown is flipped right after posting, not when the runnable runs, so repeated
            // calls made before it runs post only one animation.
            isShown = true;
        }
    }

    public void hideContainer() {
        if (isShown) {
            // Same guard as showContainer: the flag changes at posting time, so a second hide
            // before slideDown runs posts nothing.
            animHandler.post(slideDown);
            isShown = false;
        }
    }

    /**
     * Slides the panel out, hides it with GONE and sets the height on its current layout params to
     * 0; the cast needs a LinearLayout parent.
     */
    Runnable slideDown = new Runnable() {

        @Override
        public void run() {
            DetailsContainer.this.clearAnimation();
            Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_details_container);
            setAnimation(slideDown);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            slideDown.startNow();
            DetailsContainer.this.setVisibility(View.GONE);
            params.height = 0;
        }
    };
    Runnable slideUp = new Runnable() {

        @Override
        public void run() {
            DetailsContainer.this.clearAnimation();
            Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_details_container);
            setAnimation(slideUp);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            slideUp.startNow();
            DetailsContainer.this.setVisibility(View.VISIBLE);
            // Restores a fixed height of 62, which, unlike the other sizes, does not pass through
            // CONST.pixelsToDIP.
            params.height = 62;
            DetailsContainer.this.setLayoutParams(params);
        }
    };

    public void setOnExpandListener(OnExpandListener listener) {
        onExpandListener = listener;
    }

    public NavigatorActivity getNavigatorActivity() {
        Context context = getContext();
        // Throws ClassCastException when the container was built with a context that is not a
        // NavigatorActivity.
        return ((NavigatorActivity)context);
    }

    public void setExpanded(boolean expand) {
        // Asking for the state the panel is already in returns at once, with no animation and no
        // listener call.
        if ((expand && isExpanded) || (!expand && !isExpanded)) {
            return;
        } else {
            this.clearAnimation();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getLayoutParams();
            if (!expand) {
                Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_details);
                this.setAnimation(slideDown);
                isExpanded = expand;

                int totalToDecrease = 0;
                // Collapsing subtracts getContainerHeight from the current height; for example, a
                // height of 300 with three added views of 75 drops to 75.
                params.height = params.height - (getContainerHeight() + totalToDecrease);
                this.setLayoutParams(params);
            } else {
                Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_details);
                this.setAnimation(slideUp);

                NavigatorActivity navAct = getNavigatorActivity();

                // Expanding also clears the first-render flag on the NavigatorActivity adapter.
                navAct.getAdapter().setFirstRender(false);

                int totalToIncrease = 0;
                // Adds the same amount that collapsing removes, so expanding and then collapsing
                // with no add or remove in between returns to the starting height.
                params.height = params.height + (getContainerHeight() + totalToIncrease);

                isExpanded = expand;
                this.setLayoutParams(params);

                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) details.getLayoutParams();
                // The details row is set back to DETAILS_HEIGHT on every expand.
                params1.height = (DETAILS_HEIGHT + totalToIncrease);
                details.setLayoutParams(params1);
            }

            // The listener receives the new state only after the layout params have been applied.
            if (onExpandListener != null) {
                onExpandListener.onExpand(isExpanded);
            }
        }

    }

    /**
     * Applies one visibility to every view added through addContainer; the separators and details
     * are not in that collection and are left as they are.
     */
    private void setItemsVisisbility(int visibility) {
        for (View v : addedViewsCollection) {
            v.setVisibility(visibility);
        }
    }
}
