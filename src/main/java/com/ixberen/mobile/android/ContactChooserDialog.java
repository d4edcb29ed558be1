/*
 * Shows contacts as groups in an expandable list and hands the chosen nodes back through
 * getSelection. show() calls load(), which, when no groups are cached, shows a progress dialog and
 * fetches the groups on a worker thread. The worker then posts the loader runnable to viewHandler,
 * so the adapter update and the progress dismissal happen on the thread that built the dialog. The
 * flag bits given to the constructor or to setFlags decide several things: whether all groups or
 * only the cellphone group are fetched, whether the new-contact button shows, and which contacts
 * the adapter blocks. Reloading or creating a contact clears nodeGroups, which makes load fetch
 * again.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixberen.client.api.Person;
import com.ixberen.client.api.ShareManager;
import com.ixberen.client.api.validator.Validator;
import com.ixberen.mobile.android.adapter.ExpandableNodeListAdapter;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeGroup;
import com.ixberen.mobile.android.db.ContactUtils;

public class ContactChooserDialog extends Dialog {
	
	
	
	/**
	 * Each flag is a separate high bit, so flags can be OR-ed together, e.g.
	 * FLAG_BUTTON_NEW_CONTACT | FLAG_DISABLE_NOEMAIL gives 0x50000. Each one is tested with a
	 * bitwise AND.
	 */
	public static final int FLAG_BUTTON_NEW_CONTACT = 0x10000;
	public static final int FLAG_ALL_GROUPS = 0x20000;
	public static final int FLAG_DISABLE_NOEMAIL = 0x40000;
	public static final int FLAG_DISABLE_NOPHONE = 0x80000;
		
	public static final String TAG = "ContactChooserDialog";
	

	private NavigatorInterface iNav;
	public TButton2 confirmButton;
	private TButton2 cancelButton;
	private TButton2 newPersonButton;
	private TButton2 reloadButton;
		
	/**
	 * Current flag bits. The loading thread also reads them to choose which groups to fetch.
	 */
	private int flags;
	private ProgressDialog loadDialog;
	/**
	 * Picks the reload wording for the progress title. It is set true after a contact is created
	 * and reset to false in onStart.
	 */
	private boolean isReload = false;
	private ExpandableNodeListAdapter adapter;
		
	 /**
	  * Created together with the dialog, so runnables posted to it run on that thread's looper,
	  * where the views may be touched.
	  */
	 final Handler viewHandler = new Handler();
	 /**
	  * Runs through viewHandler after load's worker has filled nodeGroups. An empty array leaves
	  * the adapter's current groups in place, and the progress dialog is dismissed either way.
	  */
	 final Runnable loader = new Runnable() {
			public void run() {
				
				if ( nodeGroups.length > 0 ){
				  adapter.setNodeGroup( nodeGroups );
				}
				
				loadDialog.dismiss();
			}
	};		
	
    /**
     * Rebuilt on every click of the new-contact button. newPersonListener reads its input fields.
     */
    private Dialog personDialog;
    /**
     * Cached result of the last load. Null means the next load must fetch again.
     */
    private NodeGroup[] nodeGroups;
    private ExpandableListView contactList;
    
	public ContactChooserDialog(final Context context,
			  final NavigatorInterface iNav,
			  final int flags) {
		super(context);
		
		this.flags = flags;
		this.iNav = iNav;

		
    	setTitle( TApplication.getInstance().getApplicationContext().getString(R.string.ContactChooserDialog_3));
	    // Set its background
  	    Drawable bg = getContext().getResources().getDrawable(R.drawable.main_bg_widget_dialog );
  	    getWindow().setBackgroundDrawable(bg);
		
		setCancelable(true);
		
	    setContentView(R.layout.contactselector_layout);
		
	    // These params are applied after setContentView so the dialog window fills its parent in
	    // both directions.
	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.width = WindowManager.LayoutParams.FILL_PARENT;
	    lp.height = WindowManager.LayoutParams.FILL_PARENT;
	    	    	
	    getWindow().setAttributes( lp );
	    
	    contactList = (ExpandableListView) findViewById(R.id.contactList);
	    
	    // A semi-transparent selector, with alpha 130 on the 0 to 255 scale.
	    final Drawable selector = Shapes.getDefaultBackground(getContext().getResources(), true);
	    selector.setAlpha(130);

	    contactList.setSelector( selector );
	    
	    contactList.setCacheColorHint(Color.TRANSPARENT);
	    contactList.setDivider( Shapes.getDivider(context.getResources()) );
	    contactList.setChildDivider( Shapes.getDivider(context.getResources()) );
	    
	    confirmButton = (TButton2)findViewById(R.id.contactSelectorConfirm);
	    cancelButton = (TButton2)findViewById(R.id.contactSelectorCancel);
	    newPersonButton = (TButton2)findViewById(R.id.newPerson);
	    reloadButton = (TButton2)findViewById( R.id.contactSelectorReload );
	    
	    reloadButton.setText( TApplication.getInstance().getApplicationContext().getString(R.string.ContactChooserDialog_4));
		reloadButton.setIcon( R.drawable.reload);
		
		newPersonButton.setText( TApplication.getInstance().getApplicationContext().getString(R.string.ContactChooserDialog_5));
		newPersonButton.setIcon( R.drawable.new_person);
	    
	    cancelButton.setIcon( R.drawable.close);
	    confirmButton.setIcon( R.drawable.confirm);
	    confirmButton.setText( TApplication.getInstance().getApplicationContext().getString(R.string.ContactChooserDialog_6));
	    cancelButton.setText( TApplication.getInstance().getApplicationContext().getString(R.string.generic_label_Close));
	    	    
	    
	    // Clearing the cache is what makes load fetch again; with groups still cached, load would
	    // do nothing.
	    View.OnClickListener reloadListener = new View.OnClickListener() {

			public void onClick(View v) {
			  nodeGroups =null;
			  load();
			}};
			
	    reloadButton.setOnClickListener( reloadListener );
	    
	    // Checks run in order: both fields must be non-empty, then the email must pass Validator.
	    // Only when both checks pass is the form dismissed and the contact created off the UI
	    // thread.
	    final View.OnClickListener newPersonListener = new View.OnClickListener(){

			public void onClick(View v) {
				final TextView email = (TextView) personDialog.findViewById(R.id.email_input);
				final TextView person = (TextView) personDialog.findViewById(R.id.person_input);
				
				if ( email.getText().length() == 0 || person.getText().length() == 0 ){
					Dialogs.show(getContext(), TApplication.getInstance().getApplicationContext().getString(R.string.ContactChooserDialog_8), R.drawable.messagebox_critical, TApplication.getInstance().getApplicationContext().getString(R.string.ContactChooserDialog_9),  TApplication.getInstance().getApplicationContext().getString(R.string.generic_label_OK), true);
				}
				else if ( ! Validator.isValidEmail(email.getText().toString())){
					Dialogs.show(getContext(), "Problem", 0, "Please, provide a valid email address", "Ok", true);
				}
				else{
					
					personDialog.dismiss();
					
					final ProgressDialog progress = ProgressDialog.show(getContext(), "Creating contact...", "Please, wait a moment");

					final Person p = new Person( person.getText().toString(), email.getText().toString() );
					
					Thread t = new Thread(
							  new Runnable(){
								  public void run(){
									  // A one-element array because the anonymous cleanUp runnable
									  // can only capture final locals. It records whether
									  // createPerson threw.
									  final boolean[] failed = new boolean[1];
									  try {
										 ShareManager.createPerson( p );
									  } catch (Exception e) {
										 failed[0] = true;
										 e.printStackTrace();
									  } finally {
										 
										  // Runs through viewHandler whether or not creation
										  // succeeded. It dismisses the progress, reports a
										  // failure, then clears the cache and reloads under the
										  // reload title so the new contact can appear.
										  Runnable cleanUp = new Runnable(){

											  public void run() {
													progress.dismiss();
													if ( failed[0] ){
														Dialogs.show(getContext(), "Problem", R.drawable.messagebox_critical, "The contact could not be created", "Ok", true);
													}
																									
													isReload=true;
													nodeGroups=null;
																									
												    load();
													
											  }};
										
										ContactChooserDialog.this.viewHandler.post(cleanUp);
										
									  }
								  }
							  });
							
					t.start();					
				}				
			}};		
			
			// Each click builds a fresh form dialog and wires its create button to
			// newPersonListener and its cancel button to a plain dismiss.
			newPersonButton.setOnClickListener(new View.OnClickListener(){

				public void onClick(View arg0) {
					
					personDialog = new Dialog(getContext());
					personDialog.setContentView(R.layout.new_person_layout);
				    personDialog.setTitle( TApplication.getInstance().getApplicationContext().getString(R.string.ContactChooserDialog_11));
				    personDialog.setCancelable(true);
				    personDialog.getWindow().setBackgroundDrawable( Styles.getDefaultDialogBack(getContext()) );
				    
				    personDialog.show();
				    
				    Button createPersonButton = (Button) personDialog.findViewById(R.id.createPersonButton);
				    createPersonButton.setOnClickListener( newPersonListener );
				    
				    Button cancelButton = (Button) personDialog.findViewById(R.id.cancelButton);
				    cancelButton.setOnClickListener(new View.OnClickListener(){

						public void onClick(View v) {
							personDialog.dismiss();
						}});
				    				    
				    
				}});
			
			cancelButton.setOnClickListener( new View.OnClickListener(){

				public void onClick(View arg0) {
					ContactChooserDialog.this.dismiss();
				}});
			
			// The adapter must exist before setFlags, which writes the adapter's block fields.
			adapter = new ExpandableNodeListAdapter(iNav, true);
			contactList.setAdapter( adapter );
				
			setFlags( flags );
	}
	
	/**
	 * Resets the reload title so that an ordinary later show uses the normal wording.
	 */
	protected void onStart() {
		super.onStart();
		
		isReload=false;
	}

	/**
	 * load runs after super.show, so its progress dialog opens above the chooser. If groups are
	 * still cached, no fetch happens.
	 */
	public void show(){
		super.show();
		
		load();
		
	}
	
	/**
	 * Does nothing while nodeGroups is non-null. Otherwise it shows a non-cancelable-style
	 * indeterminate progress and starts a worker thread.
	 */
	private void load() {
		
		if ( nodeGroups == null ){
		
	      loadDialog = ProgressDialog.show( getContext(),  
		                                          isReload? TApplication.getInstance().getApplicationContext().getString(R.string.ContactChooserDialog_1_reload) : TApplication.getInstance().getApplicationContext().getString(R.string.ContactChooserDialog_1) , 
		                                          TApplication.getInstance().getApplicationContext().getString(R.string.ContactChooserDialog_2), 
		                                          true);
		  
		    Thread t = new Thread( new Runnable(){

				public void run() {

					// FLAG_ALL_GROUPS yields every contact group; without it the result is a
					// one-element array holding only the cellphone group.
					if ( (flags & FLAG_ALL_GROUPS) != 0 ){
					  nodeGroups = ContactUtils.getInstance().getAllContactsGroups( iNav.getContext());
					}
					else{
						nodeGroups = new NodeGroup[]{ ContactUtils.getInstance().getCellphoneGroup( iNav.getContext() )};
					}
					
					viewHandler.post(loader);
					
				}} );
				
				t.start();
		}
	}

	/**
	 * Replaces all flags rather than merging them, e.g. passing 0 hides the new-contact button and
	 * clears both block settings. The group choice takes effect on the next fetch.
	 */
	public void setFlags( int nFlags ){
		
		flags = nFlags;
		
		if ( (flags & FLAG_BUTTON_NEW_CONTACT) != 0 ){
		  newPersonButton.setVisibility(View.VISIBLE);
		}
		else{
		  newPersonButton.setVisibility( View.GONE );
		}
		
		adapter.blockIfNoEmail = (flags & FLAG_DISABLE_NOEMAIL) != 0;
		adapter.blockIfNoPhone = (flags & FLAG_DISABLE_NOPHONE) != 0;
		
	}

	public Node[] getSelection() {
		return adapter.getMultipleSelection();
	}
	
	/**
	 * Fetches synchronously on the caller's thread, and only when node is null. It fills the
	 * adapter from a local array and leaves the nodeGroups cache untouched.
	 */
	protected void loadListDir( Node node ){
		
		if ( node == null ){
			
			NodeGroup[] nodeGroups = null;
			
			if ( (flags & FLAG_ALL_GROUPS) != 0 ){
			  nodeGroups = ContactUtils.getInstance().getAllContactsGroups( iNav.getContext() );
			}
			else{
			  nodeGroups = new NodeGroup[]{ ContactUtils.getInstance().getCellphoneGroup( iNav.getContext() ) };
			}
			
			if ( nodeGroups.length > 0 ){
				adapter.setNodeGroup( nodeGroups );
			}
			
		}
		
	}
}
