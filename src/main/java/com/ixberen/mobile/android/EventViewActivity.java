/*
 * Shows stored events as a list. onCreate builds a white-text node adapter and an empty-view
 * label, onStart opens an EventsStoreUtils on the application context and fills the list, and the
 * options menu either reloads the list or wipes the store. Picking any row returns to HomeActivity
 * rather than opening the event. The NavigatorInterface methods this screen does not use are empty
 * or return null.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixberen.client.api.eventx.ShareEvent;
import com.ixberen.mobile.android.adapter.NodeListAdapter;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.db.EventsStoreUtils;
import com.ixberen.mobile.android.values.CONST;

import java.util.HashSet;

public class EventViewActivity extends TListActivity implements NavigatorInterface {

	NodeListAdapter adapter;
	
	private EventsStoreUtils storeUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_view_layout);
		
		// The default style is adjusted before it is handed to the adapter, so rows get white
		// label and description text and an icon size of 48.
		NodeView.NodeStyle defaultStyle = NodeView.getDefaultStyle(this);
		defaultStyle.descriptionColor = "#ffffff";
		defaultStyle.labelColor = "#ffffff";
		defaultStyle.setLineHeight(CONST.pixelsToDIP(getApplicationContext(), 90));
		defaultStyle.iconSize = 48;

		adapter = new NodeListAdapter(this, false, NodeListAdapter.TYPE_NAVIGATOR_NODE_VIEW, defaultStyle);
		setListAdapter(adapter);
		
		// The list view shows this label whenever the adapter has no rows, for example after
		// Clear.
		TextView tempty = (TextView) findViewById(R.id.empty);
		getListView().setEmptyView(tempty);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// A new store helper is built on every start, so loadEvents and the menu handlers read
		// through the instance from the latest start.
		storeUtils = new EventsStoreUtils(getApplicationContext());

		loadEvents();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Reset on every resume, as in onListSelected, so no activity class stays recorded while
		// this screen is in front.
		TApplication.getInstance().currentActivityClass = null;
	}
	

	
	
	private void loadEvents() {
		
		// Old rows are dropped first, so each reload shows what the store holds now instead of
		// appending to the previous list.
		adapter.removeAll(true);

		HashSet<Node> nodes = storeUtils.getAllEvents();
		
		// The store returns a HashSet, whose iteration order is arbitrary, so the rows are sorted
		// newest-modified first right after being set.
		adapter.setNodes(nodes.toArray(new Node[nodes.size()]), false);
		
		adapter.orderByLastModifiedDesc();
		
	}

	@Override
	public String getScreenTitle() {
		return null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem clear = menu.add("Clear");
		clear.setIcon(R.drawable.ic_menu_delete);
		clear.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// The store is wiped before the reload, so the list ends up empty and the empty
				// label appears.
				storeUtils.clear();
				loadEvents();
				return true;
			}
		});
		
		MenuItem refresh = menu.add("Refresh");
		refresh.setIcon(R.drawable.ic_menu_refresh);
		refresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				loadEvents();
				return true;
			}
		});
		
		return true;
	}

	@Override
	public void onListSelected(Node node) {
		TApplication.getInstance().currentActivityClass = null;
		
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		// With CLEAR_TOP, if HomeActivity is already in the task, the activities above it
		// (including this one) are finished and it comes to the front.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	
	@Override
	public void init() {
	}
	
	@Override
	public void reload() {
	}

	@Override
	public void setBackground() {
	}

	public void handleShare(ShareEvent se) {
	}
	
	@Override
	public void setupDetailsButtons() {
	}
	
	@Override
	public Context getContext() {
		return this;
	}
	
	@Override
	public Handler getViewHandler() {
		return null;
	}
	
	@Override
	public void loadListDir(Node node, boolean force) {
	}
	
	@Override
	public void goToAction(Node node) {
	}
	
	@Override
	public void notifyForClipboarData() {
	}
	
	@Override
	public Node getRootNode() {
		return null;
	}
	
	@Override
	public Node getLastTouchedNode() {
		return null;
	}
}
