/*
 * A ListView that browses a tree of nodes supplied by a NodeSelectorModel. A history stack holds
 * the opened directories, and its top is the current one. loadRoots lists the model's roots
 * synchronously, while loadListDir fetches children on a background thread and applies them
 * through viewHandler. Both bump a generation counter, so results from an older directory load are
 * dropped. Taps either open a node as a directory or, for leaf nodes, call the confirm listener,
 * and every load ends with the OnListLoadListener callback.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixberen.mobile.android.adapter.NodeListAdapter;
import com.ixberen.mobile.android.choosers.NodeSelectorModel;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.values.CONST;

import java.util.Stack;

public class NodeSelectorView extends ListView {

	private final String TAG="FileSelectorView";
	/**
	 * Set as soon as a directory load starts, before its children arrive; the history top, by
	 * contrast, changes only when a load completes.
	 */
	Node current;
	private Stack<Node> history;
	private OnListLoadListener onListLoadlistener;
	/**
	 * Incremented by every loadRoots and loadListDir call; a posted directory result is applied
	 * only if no load has started after it.
	 */
	private int loadGeneration;

	protected NodeListAdapter adapter;
	private NodeSelectorModel fileModel;
    private boolean useFileHiding = false;

	
	Handler viewHandler=new Handler();
	private View.OnClickListener confirmListener;

	

	public NodeSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		history=new Stack<Node>();
		this.setFadingEdgeLength(5);	
		this.setCacheColorHint(0);	
		this.setDivider(Shapes.getDivider(getResources()));
		this.setDividerHeight(1);
		this.setFocusableInTouchMode(false);
		this.setClickable(true);        
		this.setOnItemClickListener( new OnItemClickListener() {
	       	     public void onItemClick(AdapterView parent, View v, int position, long id)
	       	     {
	       	   		NodeSelectorView.this.onClick(position);
	       	     }
        });
	      
	}

	/**
	 * Unlike the attribute-set constructor, this one wires no item click listener, divider or
	 * styling.
	 */
	public NodeSelectorView(Context context) {
		super(context);
		history=new Stack<Node>();
	}

	void setOnlistLoadEvent(OnListLoadListener onListLoadlistener){
		this.onListLoadlistener=onListLoadlistener;
	}
	
	public void historyBack() {
		backAction();
	}
	
	/**
	 * The top of the stack is the directory on screen. Popping it and then popping its parent
	 * works because loadListDir pushes the parent back once it loads. With history [A, B], Back
	 * leaves [A] showing A; with [A], it shows the roots.
	 */
	void backAction(){
		TLog.error(TAG,"-->"+history.size());

		if(!history.empty()){
			history.pop();
			if(history.empty()){
				loadRoots();
			}else{
				loadListDir(history.pop());
			}
		}
	}
	
 	public Node getCurrentDir(){
 		return history.isEmpty()?null:history.peek();
 	}
 	
 	private NodeView.NodeStyle getNodeStyle(){
	    NodeView.NodeStyle ns=new NodeView.NodeStyle();
	    ns.labelColor="#606060";	    
	    ns.iconSize=48;
	    ns.setLineHeight(CONST.pixelsToDIP(this.getContext(),60));
	    ns.useAnimation=false;
	    ns.shadowColor=null;
	    ns.background=R.drawable.pix;
	    ns.showDetailsAndNotifications=false;

	    return ns;
	}

 	/**
 	 * Must run before the setDetails methods, which reuse the adapter and nodeStyle created here.
 	 * The adapter's multi-selection mode follows fileModel.isMultiple().
 	 */
 	protected void init(NavigatorInterface iNav, NodeSelectorModel fileModel) {
 		
 		this.fileModel=fileModel;
 		this.nodeStyle=getNodeStyle();
	    adapter=new NodeListAdapter(iNav, fileModel.isMultiple(), NodeListAdapter.TYPE_DIALOG_NODE_VIEW, nodeStyle);
	    adapter.setFirstRender(false);
	    this.setAdapter(adapter);
        loadRoots();
 	}
 	
 
 	public void addNode(Node node){
 		adapter.addNode(node);
 	}
 	
 	/**
 	 * Lists the model's roots on the calling thread and reports a null current node to the
 	 * listener; the history is left as it is.
 	 */
 	public void loadRoots() {

 		loadGeneration++;
 		Node nodes[]=fileModel.getRoots();
 		
 		adapter.setNodes(nodes, false);     
 		
 		if(onListLoadlistener!=null){
	 		onListLoadlistener.onListLoad(NodeSelectorView.this, null);
 		}
	}
    public interface OnListLoadListener {
        public void onListLoad(NodeSelectorView nodeSelectorView, Node current);
    }

	/**
	 * Fetches children on a new thread. A null result leaves the list and history untouched and
	 * notifies no listener. dir is pushed on the UI thread before the listener runs, so the listener
	 * already sees it as current. A load superseded by a later load is discarded.
	 */
	public void loadListDir(Node dir) {
		
		current=dir;
		final int generation=++loadGeneration;
		
		Thread t=new Thread(new Runnable(){
			@Override
			public void run() {
				
				// getSubNodes runs on the new thread, never on the UI thread; only the posted
				// runnable touches the adapter and history.
				Node[] nodes=fileModel.getSubNodes(dir, useFileHiding);
				
				if(nodes==null)
					return;
				
				Runnable r=new Runnable() {
					
					@Override
					public void run() {
						if(generation!=loadGeneration)
							return;
						history.push(dir);
						adapter.setNodes(nodes, true);
						
						if(adapter.nodes.length>0){
							setSelection(0);
						}
						
						if(NodeSelectorView.this.onListLoadlistener!=null){
							NodeSelectorView.this.onListLoadlistener.onListLoad(NodeSelectorView.this, dir);
						}
					
					}
				};
				
				viewHandler.post(r);
				TLog.info(TAG, "useFileHiding: "+useFileHiding);
			}
		});
		t.start();
		
		
	 		// dir must be non-null; its name is logged after the thread has started.
	 		TLog.info(TAG,"dir: "+dir.name);
	}

	protected void setOnClickListenerFromDialog(View.OnClickListener confirmListener){
		this.confirmListener=confirmListener;
	}

	/**
	 * Turns on per-row details and reloads the roots so every row is rebuilt with the new style,
	 * which also leaves any open directory listing.
	 */
	protected void setDetailsOnClickListenerFromDialog(View.OnClickListener detailsListener){
		adapter.setDetailsAciontListener(detailsListener);
		nodeStyle.showDetailsAndNotifications=true;
		adapter.setNodeStyle(nodeStyle);
		loadRoots();
	}
	protected void setDetailsIcon(int detailsIcon){
		nodeStyle.detailsIcon=detailsIcon;
		adapter.setNodeStyle(nodeStyle);
	}
	
	public void onClick(int position) {
       Node item =adapter.getItem(position);     
        OnClick(item);
	}
    
	private NodeView.NodeStyle nodeStyle;
    private Node selected;
    
	/**
	 * selected is updated on every tap, directories included, so getSelectedItem returns the last
	 * tapped node rather than the list's highlighted row.
	 */
	public void OnClick(Node item) {
		
        selected=item;
        
        TLog.info(TAG, item.name);
        
        // types 2, 56 and 71 are selectable leaves; anything else is opened as a directory
        if(item.type!=Node.FILE && item.type!=Node.NETWORK_FILE && item.type!=Node.SHARE_LINE)
		{	
			loadListDir(item);
		}else{
			if(confirmListener!=null) confirmListener.onClick(this);
		}
	}
	
	public boolean isUseFileHiding() {
		return useFileHiding;
	}

	public void setUseFileHiding(boolean useFileHiding) {
		this.useFileHiding = useFileHiding;
	}

	@Override
	public Node getSelectedItem() {
		return selected;
	}
	
	public Node[] getMultipleSelection() {
		return adapter.getMultipleSelection();
	}
}
