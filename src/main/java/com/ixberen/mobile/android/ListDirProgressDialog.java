/*
 * Untitled dialog that shows the load_dialog layout over a window background taken from the pix
 * drawable; everything is set in the constructor, so the dialog is ready as soon as it is created.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class ListDirProgressDialog extends Dialog {

	 public ListDirProgressDialog(Context context) {
	        super(context);
	        /** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        /** Design the dialog in load_dialog.xml file */
	        setContentView(R.layout.load_dialog);
	        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.pix));
	 }
}
