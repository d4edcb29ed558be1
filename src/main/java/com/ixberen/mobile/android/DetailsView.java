/*
 * Lays out one row of a DetailsContainer: a square icon on the left and a RowAttributes block on
 * the right that shows a Node's attributes. setNode fills both parts. It first clears old icon
 * marks, then adds a comments mark, type marks and a shared mark, and finally hands the node to
 * RowAttributes. Clicking the attributes block posts actionToggleHandler to viewHandler, which
 * toggles expansion of the owning container. showActionDialog needs setActionDialog to have been
 * called first.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixberen.client.api.PFile;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.icon.IconView;
import com.ixberen.mobile.android.values.CONST;

public class DetailsView extends LinearLayout {
    private final String TAG = "NodeView";
    protected boolean keepRootIconOnHierarchy = false;
    private DetailsContainer container;

    /* UI
     * */
    private RowAttributes attrs;
    /**
     * Built on the application context, unlike the other child views of this row.
     */
    private IconView icon;
    private Dialog actionDialog;
    protected Node node;
    private final Handler viewHandler = new Handler();
    final Runnable actionToggleHandler = new Runnable() {

        @Override
        public void run() {
            container.toggleExpand();
        }
    };
    private OnClickListener actionButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Posting rather than calling directly makes the toggle run as a later message on the
            // handler's thread instead of inside the click callback.
            viewHandler.post(actionToggleHandler);
        }
    };

    public DetailsView(Context context, DetailsContainer container) {
        super(context);
        this.container = container;
        init();
    }

    public void init() {
        this.setOrientation(LinearLayout.HORIZONTAL);

        // The icon size of 55 goes through CONST.pixelsToDIP, but the margins below are passed as
        // given.
        int size = CONST.pixelsToDIP(getContext(), 55);
        icon = new IconView(this.getContext().getApplicationContext(), false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.TOP;
        params.setMargins(2, 2, 5, 0);

        this.addView(icon, params);
        attrs = new RowAttributes(getContext());
        attrs.setPadding(0, 0, 0, 0);
        // Weight 2.0 lets the attributes block take the width left over after the fixed-size icon.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 2.0f);
        this.addView(attrs, params1);

        attrs.setOnClickListener(actionButtonListener);
    }

    // assume container
    public void addProgressIndicator(GDataProgressIndicator indicator) {
        // The indicator is appended after the icon and attributes, so it sits at the right end of
        // the row, centred vertically.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CONST.pixelsToDIP(getContext(), 70), CONST.pixelsToDIP(getContext(), 50));
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(2, 2, 4, 2);
        this.addView(indicator, params);
    }

    public void showActionDialog() {
        actionDialog.show();
    }

    /* NODE IMPLEMENTATION
     * */

    private void setIcon(Node _node) {
        icon.setImageResource(NodeBuilder.getIcon(_node, 48, getContext().getApplicationContext()));

        // node types 8, 0 and 1 get the cloud mark, type 57 the p2p mark
        if (_node.type == Node.IXBEREN || _node.type == Node.NAMESPACE || _node.type == Node.DIRECTORY) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.cloud);
            icon.setBottomNotification(imageView);
        } else if (_node.type == Node.NETWORK_DIRECTORY) {
            // The cast assumes a NETWORK_DIRECTORY node wraps a PFile; the p2p mark appears only
            // for a non-local item that the user owns.
            if (!((PFile) _node.node).isLocal() && _node._isOwner) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(R.drawable.drive_icon_p2p);
                icon.setBottomNotification(imageView);
            }
        }

        // Any node not owned by the user also gets the shared mark at 42 by 42, after any type
        // mark set above.
        if (!_node._isOwner) {
            this.addAlienMark(icon);
        }
    }

    private void addAlienMark(IconView icon) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.shared_notify);
        icon.setBottomNotification(imageView, 42, 42);
    }

    public void setNode(Node _node) {
        // A null node is ignored and the view keeps showing the previous node.
        if (_node != null) {
            node = _node;
            if (node.comments == null) {
                // Notifications are cleared in both branches, so marks from an earlier node never
                // carry over.
                icon.clearNotifications();
                showComments(false);
            } else {
                icon.clearNotifications();
                ImageView commentsIcon = new ImageView(getContext());
                commentsIcon.setImageResource(R.drawable.comments);
                icon.setTopNotification(commentsIcon);
                showComments(true);
            }
            this.setIcon(_node);
            attrs.setData(_node);
        }
    }

    public void setActionDialog(Dialog actionDialog) {
        this.actionDialog = actionDialog;
    }

    public void showComments(boolean show) {
        if (node != null) {
            // Comments stay hidden when the node has none, even if show is true; with no node set,
            // nothing changes.
            if (!show || node.comments == null) {
                attrs.comments.setVisibility(View.GONE);
            } else {
                attrs.comments.setVisibility(View.VISIBLE);
            }
        }
    }
}
