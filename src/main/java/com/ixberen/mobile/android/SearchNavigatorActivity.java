/*
 * Shows search results inside the NavigatorActivity list. onCreate takes the criteria from either
 * the platform search intent or the SearchDialog extra and runs one search; the results fill the
 * adapter and a root node built for the query. Tapping a directory or namespace opens
 * IDiskNavigatorActivity through a handler post, and tapping anything else shows the search action
 * dialog for the last touched node. reload and loadListDir do nothing, so the list keeps what
 * onCreate loaded.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Search;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.values.CONST;
import com.ixberen.mobile.android.values.DialogConstants;

public class SearchNavigatorActivity extends NavigatorActivity {
  private static final String TAG = "SearchNavigatorActivity";
  
  private static final String SCREEN_TITLE = "Search results";
  private String criteria;
  /**
   * Set by onListSelected just before activitySwitcherHandler, which starts it, is posted.
   */
  private Intent intent;
  
  
  /**
   * Bound to the main thread; the switch runs after the current click handling returns.
   */
  final Handler switchHandler = new Handler();

  public IDiskActionDialog searchActionDialog;

  /**
   * Shows the loading message, then starts the intent chosen by onListSelected.
   */
  final Runnable activitySwitcherHandler = new Runnable() {
    public void run() {
      MessageToast.displayGenericNavigatorkLoadMessage("Cloudvault",
          SearchNavigatorActivity.this);
      startActivity(intent);
    }
  };
  

  @Override
  public void reload() {
  }

  /**
   * Sets and creates search action dialog
   * 
   */
  public Dialog createSearchActionDialog(Node node) {
    // Built and registered with the details panel on the first call only; later calls just swap
    // the node.
    if (searchActionDialog == null) {
      searchActionDialog =
          new IDiskActionDialog(getListView().getContext(), DialogConstants.SEARCH_DIALOG, this);
      getDetails().setActionDialog(searchActionDialog);
    }
    searchActionDialog.setNode(node);
    return searchActionDialog;
  }

  /**
   * @see android.app.Activity#onCreateDialog(int)
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    switch(id){
    // search action dialog
    case DialogConstants.SEARCH_DIALOG: {
      // The dialog is built for the last touched node, not for a node passed in.
      Dialog dialog = createSearchActionDialog(getLastTouchedNode());
      return dialog;
    }
    // save to SD card, asked for by the search action dialog
    case DialogConstants.SAVE_TO_SDCARD_DIALOG:
      return Dialogs.createIDiskSaveToSDCardDialog(this, getLastTouchedNode());
    default:{ 
      return super.onCreateDialog(id);
    }
    }
  }

  /**
   * @see com.ixberen.mobile.android.NavigatorActivity#init()
   */
  @Override
  public void init() {
	  DetailView_Controls controlForm = new DetailView_Controls(this);
	  // Weight 1 shares the row width among buttons; the height comes from CONST.pixelsToDIP with
	  // 60.
	  LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CONST.pixelsToDIP(this,60), 1f);
	  
	  TButton2 rbutton = new TButton2(this);
	  rbutton.setIcon(R.drawable.search_32);
	  rbutton.setLayoutParams(bParams);
	  rbutton.setStyle(Styles.getDetaisButtonStyle(this));
	  rbutton.setText("Search again");

	  rbutton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
	    	// Opens the platform search UI; onCreate's first branch handles the ACTION_SEARCH
	    	// intent it sends.
	    	onSearchRequested();
	    }
	  });
	 
	  controlForm.addView(rbutton);
	  getDetailsContainer().addContainer(controlForm);	  
  }

  /**
   * No background is set for the search screen.
   */
  public void setBackground() {
  }
  
  /**
   * @see com.ixberen.mobile.android.NavigatorActivity#onResume()
   */
  @Override
  protected void onResume() {
    super.onResume();
    // loadListDir is empty, so resuming does not fetch again.
    loadListDir(null, false);
  }


  public String getScreenTitle() {
    return SCREEN_TITLE;
  }

  public Node getRootNode() {
    Node node = new Node();
    node.name = TApplication.getRString(R.string.SearchNavigatorActivity_2);
    node.isRoot = true;
    node.type = Node.SEARCH;
    // criteria is non-null here because doSearch, the only caller shown, runs only after that
    // check; String.replace would throw on null.
    node.path = TApplication.getRString(R.string.SearchNavigatorActivity_3).replace(
        "<1?>", criteria);
    return node;
  }


  /**
   * @see com.ixberen.mobile.android.NavigatorActivity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    
    Intent intent = getIntent();
    // The search dialog sends ACTION_SEARCH with the query; the inline search form sends its text as the Criteria
    // extra. With neither, criteria stays null and no search runs.
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      criteria = intent.getStringExtra(SearchManager.QUERY);
    } else {
      criteria = intent.getStringExtra("com.ixberen.mobile.android.Criteria");
    }
    if (criteria != null) {
      doSearch();
    }

  }

  private void doSearch() {
    try {
      // Wraps the criteria in wildcards, for example "report" becomes "*report*".
      Node[] result = NodeBuilder.loadNodeDataArray(Search.search("*"+criteria+"*"), false, true);

      this.adapter.setNodes(result);
      Node node = getRootNode();
      // The child count is set before onListLoaded so the root reports the number of results.
      node._childCount = result.length;
      super.onListLoaded(node);
      getListView().requestFocus();
     
    } catch (ConnectionException e) {
      // On a connection failure the error is only logged and the list keeps its previous contents.
      TLog.error(TAG, TLog.getStackTraceString(e));
    }
  }
  
  public void loadListDir(Node node, boolean cache) {
	  
  }
  
  
  /**
   * Opens the selected directory, or shows the action dialog for a selected file.
   * 
   * @param node : The clicked node entry.
   */
  @Override
  public void onListSelected(Node node) {
    // Runs even for a null node; the null check covers only the branches below.
    setSelectedByNode(node);
    if (node != null) {    
      if(node.type== Node.NAMESPACE || node.type == Node.DIRECTORY) {
    	  // Stored application-wide before the switch to the directory screen.
    	  TApplication.getInstance().currentDirectory = node;
    	  intent = new Intent(this, IDiskNavigatorActivity.class);
    	  switchHandler.post(activitySwitcherHandler);
    	  TLog.error(TAG, "Search acrivity: directory");
    	 
      }else{
          TLog.error(TAG, "Search acrivity: file");
          // Leads through onCreateDialog to the search action dialog.
          showDialog(DialogConstants.SEARCH_DIALOG);

    	  
      }
    }
  }
  /**
   * Adds no buttons; the search screen's only control comes from init.
   */
  @Override
  public void setupDetailsButtons() {
	
  }

}
