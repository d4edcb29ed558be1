/*
 * Backs a list or gallery of nodes held in one array, choosing one of four row layouts by the type
 * field in getView. Callers fill and change the array through setNodes, appendNodes, the addNode
 * and addNodes variants, removeNode and updateNode, each of which ends in the overridden
 * notifyDataSetChanged, which runs the optional OnDataChange callback before redrawing. The
 * orderBy methods sort the array in place with the comparators at the bottom. Thumbnails are
 * queued as ImageDataLoader jobs and come back through renderLoadedImage, and per-row animation
 * offsets keep growing until setFirstRender resets them.
 */
package com.ixberen.mobile.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixberen.client.api.Peer;
import com.ixberen.mobile.android.GenericListAdapter;
import com.ixberen.mobile.android.NavigatorInterface;
import com.ixberen.mobile.android.NavigatorNodeView;
import com.ixberen.mobile.android.NodeSelectorView;
import com.ixberen.mobile.android.NodeView;
import com.ixberen.mobile.android.R;
import com.ixberen.mobile.android.Shapes;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.icon.IconView;
import com.ixberen.mobile.android.icon.ImageCache;
import com.ixberen.mobile.android.icon.ImageDataLoader;
import com.ixberen.mobile.android.icon.ImageLoaderQueue;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.values.CONST;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

public class NodeListAdapter extends GenericListAdapter {

	public static interface OnDataChange {
		public void onDataChange();
	}

	private final String TAG = "NodeListAdapter";
	/**
	 * Replaced wholesale by most mutators; setNodes turns a null argument into an empty array so
	 * getCount can always read its length.
	 */
	public Node[] nodes = new Node[0];
	protected Context context;

	protected boolean multiple = false;
	private NavigatorInterface iNav;

	/*
	 * What was the animation delay offset at the previous populate
	 */
	public int animStartOffset = 0;
	/**
	 * Overwritten with 96 each time an icon-view row is built; the tablet-menu branch reads it for
	 * icon lookups and for the style of new rows.
	 */
	private int iconSize;
	private boolean isFirstRender = true;
	private NodeView.NodeStyle nodeStyle;

	/**
	 * When false, getView ignores convertView and builds a new row on every call.
	 */
	private boolean useConvertedViews = true;

	/*
	 * What kind of a node view are we populating?
	 */
	public int type = TYPE_NAVIGATOR_NODE_VIEW;

	/**
	 * Compared against type in getView; a value matching none of these makes getView return null.
	 */
	public static int TYPE_NAVIGATOR_NODE_VIEW = 2;
	public static int TYPE_NAVIGATOR_ICON_VIEW = 3;
	public static int TYPE_DIALOG_NODE_VIEW = 4;
	public static int TYPE_TABLET_MENU_NODE_VIEW = 5;

	private View.OnClickListener clickActionListener;
	private View.OnClickListener detailsClickActionListener;

	private OnDataChange onDataChangeEvent = null;

	public NodeListAdapter(NavigatorInterface iNav, boolean multiple, int type,
			NodeView.NodeStyle nodeStyle) {
		this.iNav = iNav;
		context = iNav.getContext();
		this.multiple = multiple;
		this.type = type;
		this.nodeStyle = nodeStyle;

	}

	/**
	 * Sorts the stored array in place, so a caller still holding the array given to setNodes sees
	 * the new order as well.
	 */
	public void orderByName() {
		if (nodes != null) {
			Arrays.sort(nodes, new NodeNameComparator());
			notifyDataSetChanged();
		}
	}

	public void orderByLastModified() {
		if (nodes != null) {
			Arrays.sort(nodes, new NodeModifiedComparator());
			notifyDataSetChanged();
		}
	}

	public void orderByLastModifiedDesc() {
		if (nodes != null) {
			Arrays.sort(nodes, new NodeModifiedComparator(true));
			notifyDataSetChanged();
		}
	}

	public void orderByLength() {
		if (nodes != null) {
			Arrays.sort(nodes, new NodeLentghComparator());
			notifyDataSetChanged();
		}
	}

	public void orderBy(Comparator comparator) {
		if (nodes != null) {
			Arrays.sort(nodes, comparator);
			notifyDataSetChanged();
		}
	}

	/**
	 * Created with the adapter, so posted work runs on the thread that built the adapter.
	 */
	Handler showImageHandler = new Handler();

	@Override
	public void renderLoadedImage(final ImageDataLoader dataLoader) {

		Runnable getImageAction = new Runnable() {
			@Override
			public void run() {

				Bitmap preview = ImageCache.getInstance().get(dataLoader.node);
				if (preview != null) {
					dataLoader.finishLoading(preview);
				} else {
					dataLoader.iconView.setImageResource(R.drawable.image_96);
				}
			}
		};

		showImageHandler.post(getImageAction);

	}

	public void setNodeStyle(NodeView.NodeStyle nodeStyle) {
		this.nodeStyle = nodeStyle;
	}

	@Override
	public void notifyDataSetChanged() {
		if (onDataChangeEvent != null)
			onDataChangeEvent.onDataChange();

		super.notifyDataSetChanged();
	}

	public Node[] getMultipleSelection() {
		Vector<Node> _selectedNodes = new Vector<Node>();
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i]._isSelected)
				_selectedNodes.add(nodes[i]);
		}
		return _selectedNodes.toArray(new Node[_selectedNodes.size()]);
	}

	public void setNodes(Node[] nodes, boolean ordered) {

		if (nodes == null)
			this.nodes = new Node[0];
		else
			this.nodes = nodes;

		TLog.error(TAG, "nodes.length-> " + this.nodes.length);

		// With ordered true the notification comes from orderByName, so exactly one notification
		// is sent on either path.
		if (ordered) {
			orderByName();
		} else {
			notifyDataSetChanged();
		}

	}

	// create the sorted list
	public void setNodes(Node[] nodes) {

		if (nodes == null)
			this.nodes = new Node[0];
		else
			this.nodes = nodes;

		orderByName();
	}

	/**
	 * New nodes go in front of existing ones: with [a,b] stored and [c] passed, the result is
	 * [c,a,b]; when the list is empty the passed array is stored as is, without copying.
	 */
	public void appendNodes(Node[] _nodes) {

		if (nodes == null || nodes.length == 0)
			nodes = _nodes;
		else {
			ArrayList<Node> items = new ArrayList<Node>();

			items.addAll(Arrays.asList(_nodes));
			items.addAll(Arrays.asList(nodes));

			nodes = items.toArray(new Node[items.size()]);
		}

		notifyDataSetChanged();
	}

	/**
	 * Prepends: with [a,b] stored, adding c gives [c,a,b]; a null node is ignored and no
	 * notification is sent.
	 */
	public synchronized void addNode(Node node) {
		if (node != null) {
			Node[] _nodes = new Node[nodes.length + 1];

			if (nodes.length > 0)
				System.arraycopy(nodes, 0, _nodes, 1, nodes.length);

			_nodes[0] = node;
			nodes = _nodes;
			TLog.error(TAG, "New size: " + nodes.length);
			notifyDataSetChanged();
		}

	}

	public synchronized void addNodes(Node[] _nnodes) {
		addNodes(_nnodes, false);
	}

	/**
	 * With old [a,b] and new [c], toFront true gives [c,a,b] and false gives [a,b,c]; a fresh
	 * array is allocated on each call.
	 */
	public synchronized void addNodes(Node[] _nnodes, boolean toFront) {
		Node[] _nodes = new Node[nodes.length + _nnodes.length];

		if (toFront) {
			System.arraycopy(_nnodes, 0, _nodes, 0, _nnodes.length);
			if (nodes.length > 0)
				System.arraycopy(nodes, 0, _nodes, _nnodes.length, nodes.length);
		} else {
			if (nodes.length > 0)
				System.arraycopy(nodes, 0, _nodes, 0, nodes.length);

			System.arraycopy(_nnodes, 0, _nodes, nodes.length, _nnodes.length);
		}

		nodes = _nodes;
		TLog.error(TAG, "New size: " + nodes.length);
		notifyDataSetChanged();

	}

	/**
	 * Copies old entries around the chosen slot, so position must lie between 0 and the current
	 * length; for example [a,b] with position 1 gives [a,c,b], and position 2 gives [a,b,c].
	 */
	public void addNode(Node newNode, int position) {
		Node[] _nodes = new Node[nodes.length + 1];
		int xindex = 0;

		for (int i = 0; i < _nodes.length; i++) {
			if (i == position) {
				_nodes[i] = newNode;
			} else {
				_nodes[i] = nodes[xindex];
				xindex++;
			}

		}
		nodes = _nodes;
		notifyDataSetChanged();
	}

	public void removeAll(boolean notifyDataChange) {
		nodes = new Node[0];
		if (notifyDataChange)
			notifyDataSetChanged();
	}

	public void removeNode(Node node) {
		removeNode(node, true);
	}

	/**
	 * ArrayList.remove uses equals and drops only the first match; no notification is sent when
	 * the node is absent.
	 */
	public void removeNode(Node node, boolean notifyDataChange) {
		if (nodes.length == 0)
			return;

		ArrayList<Node> items = new ArrayList<Node>();

		items.addAll(Arrays.asList(nodes));

		if (items.contains(node)) {
			items.remove(node);
			nodes = items.toArray(new Node[items.size()]);

			if (notifyDataChange)
				notifyDataSetChanged();
		}
	}

	public void setDetailsAciontListener(View.OnClickListener clickListener) {
		this.detailsClickActionListener = clickListener;
	}

	// Update node
	public void updateNode(Node _node) {
		// A match needs both uid and type to agree, and only the first match is replaced; the list
		// is notified even when nothing matched.
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i].uid == _node.uid && nodes[i].type == _node.type) {
				nodes[i] = _node;
				break;
			}
		}

		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return nodes.length;
	}

	@Override
	public Node getItem(int position) {
		// Returns null only for an empty list; otherwise the position must be in range.
		return (nodes.length == 0) ? null : nodes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rView = null;

		if (type == TYPE_NAVIGATOR_NODE_VIEW) {

			// The one shared style object gets the running offset and animation flag before each
			// bind, so its values change from row to row.
			nodeStyle.animStartOffset = animStartOffset;
			nodeStyle.useAnimation = isFirstRender;
			int height = nodeStyle.getLineHeight();

			NavigatorNodeView v;
			// A row is reused only if it is a NavigatorNodeView and recycling is enabled; anything
			// else gets a new view sized to the style's line height.
			if (convertView != null && convertView instanceof NavigatorNodeView
					&& useConvertedViews) {

				v = ((NavigatorNodeView) convertView);
				v.setNode(nodes[position], nodeStyle);
			} else {

				v = new NavigatorNodeView(iNav, nodes[position], multiple,
						nodeStyle);

				AbsListView.LayoutParams thisNodeParams = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height);
				v.setLayoutParams(thisNodeParams);
				TLog.error(TAG, "New: Getting position: " + position
						+ convertView);
			}

			// Non-owned nodes get a bottom badge and owned ones have it removed, which clears any
			// badge a recycled view kept from its previous node.
			if (!nodes[position]._isOwner) {
				ImageView not = new ImageView(context.getApplicationContext());
				not.setImageResource(R.drawable.shared_notify);
				int iconSize = CONST.pixelsToDIP(context, 30);

				v.icon.setBottomNotification(not, iconSize, iconSize);
			} else {
				v.icon.removeBottomNotification();
			}

			v.createNavigatorActivityClickListener();
			v.setBackgroundDrawable(null);
			rView = v;
			// Each row built pushes the next row's animation start back by 100, so the fourth row
			// after a reset starts at 300.
			animStartOffset += 100;

		} else if (type == TYPE_DIALOG_NODE_VIEW) {

			int height = nodeStyle.getLineHeight();

			NavigatorNodeView v;
			if (convertView != null && convertView instanceof NavigatorNodeView
					&& useConvertedViews) {

				v = ((NavigatorNodeView) convertView);
			} else {

				// New dialog rows start with no node and cast the parent to NodeSelectorView, so
				// this type requires the list itself to be a NodeSelectorView.
				v = new NavigatorNodeView(iNav, null, multiple, nodeStyle,
						(NodeSelectorView) parent);

				AbsListView.LayoutParams thisNodeParams = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height);
				v.setLayoutParams(thisNodeParams);

			}

			if (detailsClickActionListener != null)
				v.setDetailActionListener(detailsClickActionListener);

			// Rebinds only when the view is empty or shows a different node, so a recycled view
			// already showing this node is left as is.
			if (v.getNode() == null || !v.getNode().equals(nodes[position]))
				v.setNode(nodes[position], nodeStyle);

			if (!nodes[position]._isOwner) {
				ImageView not = new ImageView(context.getApplicationContext());
				not.setImageResource(R.drawable.shared_notify);
				int iconSize = CONST.pixelsToDIP(context, 30);
				v.icon.setBottomNotification(not, iconSize, iconSize);
			} else {
				v.icon.removeBottomNotification();
			}

			v.createDialogClickListener();
			rView = v;
			animStartOffset += 100;

		} else if (type == TYPE_NAVIGATOR_ICON_VIEW) {

			TLog.error(TAG, "Icon layout . Maybe gallery? ");
			// convertView is never used here; a new IconView is built for every position.
			IconView i = new IconView(context.getApplicationContext());

			if (position < 0 || position > nodes.length - 1)
				return null;

			Node node = nodes[position];
			i.setNode(node);

			iconSize = 96;

			// Files with thumbnails are loaded through the queue and finished later in
			// renderLoadedImage; all other nodes get a static icon right away.
			if (node.type == Node.FILE & node.hasThumb) {

				ImageDataLoader loader = new ImageDataLoader(node, iconSize, i,
						this);
				ImageLoaderQueue.getInstance().add(loader);
				ImageLoaderQueue.getInstance().startLoading();

			} else {

				if (node.type == Node.IXBEREN) {
					i.setImageResource(NodeBuilder.getIcon(node, iconSize,
							context.getApplicationContext()));
					if (!Peer.isConnected())
						i.setTopNotification(Shapes.getBallowNotityView(
								context, "Sign in"));
					else
						i.clearNotifications();
				} else {
					i.setImageResource(NodeBuilder.getIcon(node, iconSize,
							context.getApplicationContext()));

					// The Wake badge appears only for nodes that support waking and are currently
					// unavailable; otherwise the top badge is cleared.
					if (node._wakeSupported & !node.isAvailable)
						i.setTopNotification(Shapes.getBallowNotityView(
								context, "Wake"));
					else
						i.removeTopNotification();

					if (!node._isOwner) {
						ImageView not = new ImageView(
								context.getApplicationContext());
						not.setImageResource(R.drawable.shared_notify);
						i.setBottomNotification(not);
					}

					if (node.isShared) {
						ImageView not = new ImageView(
								context.getApplicationContext());
						not.setImageResource(R.drawable.is_shared);
						i.setBottomNotification(not);
					}

				}
			}

			// Gallery layout params with wrap-content size are used because this view type fills a
			// Gallery-style container.
			i.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			rView = i;

		} else if (type == TYPE_TABLET_MENU_NODE_VIEW) {

			nodeStyle.animStartOffset = animStartOffset;
			nodeStyle.useAnimation = isFirstRender;
			// Clears hasDetails on the node object itself, so the change persists in the model,
			// not just in this row.
			nodes[position].hasDetails = false;

			int height = nodeStyle.getLineHeight();

			NavigatorNodeView v;
			if (convertView != null && convertView instanceof NavigatorNodeView
					&& useConvertedViews) {

				v = ((NavigatorNodeView) convertView);
				v.setNode(nodes[position], nodeStyle);
			} else {
				// The adapter's iconSize is written into the shared style only when a new view is
				// created here, and it stays in that style for later rows.
				nodeStyle.iconSize = this.iconSize;
				v = new NavigatorNodeView(iNav, nodes[position], multiple,
						nodeStyle);

				AbsListView.LayoutParams thisNodeParams = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height);
				v.setLayoutParams(thisNodeParams);
				TLog.error(TAG, "New: Getting position: " + position
						+ convertView);
			}

			IconView i = v.icon;
			if (nodes[position].type == Node.IXBEREN) {

				i.setImageResource(NodeBuilder.getIcon(nodes[position],
						iconSize, context.getApplicationContext()));
				if (!Peer.isConnected())
					i.setTopNotification(Shapes.getBallowNotityView(context,
							"Sign in"));
				else
					i.clearNotifications();
			} else {
				i.setImageResource(NodeBuilder.getIcon(nodes[position],
						iconSize, context.getApplicationContext()));

				if (!nodes[position]._isOwner) {
					ImageView not = new ImageView(
							context.getApplicationContext());
					not.setImageResource(R.drawable.shared_notify);
					int iconSize = CONST.pixelsToDIP(context, 20);

					v.icon.setBottomNotification(not, iconSize, iconSize);
				} else {
					v.icon.removeBottomNotification();
				}

			}

			v.createNavigatorActivityClickListener();
			v.setBackgroundDrawable(null);
			rView = v;
			animStartOffset += 100;

		}

		return rView;
	}

	public boolean isFirstRender() {
		return isFirstRender;
	}

	/**
	 * Also resets the animation offset to zero, so the next batch of rows starts its delays from
	 * the beginning.
	 */
	public void setFirstRender(boolean isFirstRender) {
		animStartOffset = 0;
		this.isFirstRender = isFirstRender;
	}

	public int getIconSize() {
		return iconSize;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	public OnDataChange getOnDataChangeEvent() {
		return onDataChangeEvent;
	}

	public void setOnDataChangeEvent(OnDataChange onDataChangeEvent) {
		this.onDataChangeEvent = onDataChangeEvent;
	}

	public boolean useConvertedViews() {
		return useConvertedViews;
	}

	public void setUseConvertedViews(boolean useConvertedViews) {
		this.useConvertedViews = useConvertedViews;
	}

	/**
	 * Directories and network directories sort before all other nodes, and within each kind names
	 * compare case-insensitively, so directory "b" comes before file "A", and file "a" before file
	 * "B".
	 */
	public static class NodeNameComparator implements Comparator<Node> {

		@Override
		public int compare(Node node1, Node node2) {

			boolean node1isDirectory = false;
			boolean node2isDirectory = false;

			if (node1.type == Node.DIRECTORY || node1.type == Node.NETWORK_DIRECTORY)
				node1isDirectory = true;

			if (node2.type == Node.DIRECTORY || node2.type == Node.NETWORK_DIRECTORY)
				node2isDirectory = true;

			if (node1isDirectory && !node2isDirectory) {
				return -1;
			} else if (!node1isDirectory && node2isDirectory) {
				return 1;
			} else
				return node1.name.compareToIgnoreCase(node2.name);
		}
	}

	public static class NodeLentghComparator implements Comparator<Node> {

		@Override
		public int compare(Node node1, Node node2) {

			// Boxing the lengths lets Long.compareTo give an ascending order with no risk of
			// overflow from subtraction.
			Long l1 = node1.lentgh;
			Long l2 = node2.lentgh;
			return l1.compareTo(l2);

		}
	}

	public static class NodeModifiedComparator implements Comparator<Node> {

		boolean desc = false;

		NodeModifiedComparator() {
		}

		NodeModifiedComparator(boolean desc) {
			this.desc = desc;
		}

		@Override
		public int compare(Node node1, Node node2) {

			Long l1 = node1.lastModified;
			Long l2 = node2.lastModified;

			// Descending order is made by swapping the operands: times 5 and 9 compare as 9 before
			// 5 when desc is true.
			return (desc) ? l2.compareTo(l1) : l1.compareTo(l2);

		}
	}
}
