/*
 * An untitled, cancelable dialog with a search field and two buttons, set up the same way by each
 * constructor through init. Search starts SearchNavigatorActivity with the typed text as the
 * Criteria extra and dismisses; Close only dismisses.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class SearchDialog extends Dialog {

	
	public SearchDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public SearchDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public SearchDialog(Context context) {
		super(context);
		init();
	}
	
	void init(){
		// Must run before setContentView, as the platform requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Drawable db = getContext().getResources().getDrawable(R.drawable.dialog_back);
		// Alpha 200 of 255 leaves the background partly see-through.
		db.setAlpha(200);
		getWindow().setBackgroundDrawable(db);
		setCancelable(true);
		
		setContentView(R.layout.search_dialog_layout);
		setTitle(R.string.SearchDialog_1);
		
		final EditText criteria = (EditText)findViewById(R.id.searchInput);
		Button searchButton = (Button)findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent searchIntent = new Intent(getContext(), SearchNavigatorActivity.class);
				// The key must match the one SearchNavigatorActivity.onCreate reads; empty text is
				// sent as "", which becomes the query "**".
				searchIntent.putExtra("com.ixberen.mobile.android.Criteria", criteria.getText().toString());	
				getContext().startActivity(searchIntent);
				dismiss();
			}
		});
		
		
		final Button closeButton = (Button)findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dismiss();
			}
		});
	
	}
	
}
