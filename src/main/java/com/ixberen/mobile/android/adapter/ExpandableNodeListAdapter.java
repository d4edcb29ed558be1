/*
 * Backs an expandable list where each group header is a plain text row showing a group's name and
 * each child is a ContactNodeView bound to one node of that group. All counts, items and views are
 * read from the nodeGroup array, so callers swap data through setNodeGroup, which also tells the
 * list to redraw. Child rows are built or recycled in getChildView with a fresh fixed style, and
 * every bind reapplies the two block flags. getMultipleSelection walks every child of every group
 * to gather the nodes marked selected.
 */
package com.ixberen.mobile.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixberen.mobile.android.ContactNodeView;
import com.ixberen.mobile.android.NavigatorInterface;
import com.ixberen.mobile.android.NodeView;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.data.NodeGroup;
import com.ixberen.mobile.android.values.CONST;

import java.util.Vector;

public class ExpandableNodeListAdapter extends BaseExpandableListAdapter {

	private final String TAG = "NodeListAdapter";
	/**
	 * Starts as an empty array so the list reports zero groups before setNodeGroup is called; each
	 * group's children array is read without a null check.
	 */
	protected NodeGroup[] nodeGroup = new NodeGroup[0];
	protected Context context;

	/**
	 * Only passed to newly created child views; a recycled view keeps the mode it was created
	 * with.
	 */
	protected boolean multiple = false;
	private NavigatorInterface iNav;

	/**
	 * Both flags are pushed to the child view on every bind through setCheckEnabled, so a change
	 * shows up on the next redraw.
	 */
	public boolean blockIfNoEmail = false;
	public boolean blockIfNoPhone = false;

	private NodeView.NodeStyle style;

	/**
	 * Leaves iNav null and multiple false; only the context is set here.
	 */
	public ExpandableNodeListAdapter(Context context) {
		this.context = context;
	}

	public ExpandableNodeListAdapter(NavigatorInterface iNav, boolean multiple) {
		this.iNav = iNav;
		context = iNav.getContext();
		this.multiple = multiple;
	}

	/**
	 * Nodes come out in group order, then child order; an empty array is returned when nothing is
	 * selected.
	 */
	public Node[] getMultipleSelection() {
		Vector<Node> _selectedNodes = new Vector<Node>();
		for (int i = 0; i < nodeGroup.length; i++) {

			Node[] children = nodeGroup[i].children;

			for (int x = 0; x < children.length; x++) {
				if (children[x]._isSelected)
					_selectedNodes.add(children[x]);
			}
		}
		return _selectedNodes.toArray(new Node[_selectedNodes.size()]);
	}

	/**
	 * Stores the given array itself, not a copy, then notifies so the list rebuilds its rows.
	 */
	public void setNodeGroup(NodeGroup[] nodeGroup) {
		this.nodeGroup = nodeGroup;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return nodeGroup[groupPosition].children[childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return nodeGroup[groupPosition].children[childPosition].uid;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A new style object is built on each call and applied to both recycled and new views.
		style = new NodeView.NodeStyle();
		style.labelColor = NodeBuilder.DETAILS_COLOR;
		style.descriptionColor = NodeBuilder.DETAILS_COLOR;
		style.useAnimation = false;

		ContactNodeView sv;

		if (convertView != null) {

			// The cast relies on this adapter creating only ContactNodeView rows for children.
			sv = ((ContactNodeView) convertView);
			sv.setNodeStyle(style);
			sv.setNode(nodeGroup[groupPosition].children[childPosition]);
		} else {

			sv = new ContactNodeView(iNav,
					nodeGroup[groupPosition].children[childPosition], multiple,
					style);

			// Height comes from CONST.pixelsToDIP with 60 and is set only when a view is first
			// created.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, CONST.pixelsToDIP(context, 60));
			sv.setLayoutParams(params);

		}

		sv.setCheckEnabled(blockIfNoEmail, blockIfNoPhone);

		return sv;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return nodeGroup[groupPosition].children.length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return nodeGroup[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return nodeGroup.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is simply its position; with hasStableIds false the list does not rely on
		// ids to track groups across changes.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// convertView is ignored, so a new TextView header is built every time a group row is
		// shown.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, CONST.pixelsToDIP(context, 64));

		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(CONST.pixelsToDIP(context, 36), 0, 0, 0);
		textView.setText(nodeGroup[groupPosition].name);
		textView.setTextColor(Color.DKGRAY);
		textView.setTextSize(14);
		return textView;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean stableIds() {
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

}
