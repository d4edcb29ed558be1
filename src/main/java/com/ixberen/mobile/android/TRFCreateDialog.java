package com.ixberen.mobile.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixberen.mobile.android.values.CONST;

/**
 * Shows a dialog that asks for a new relation name. It exposes the name field and confirm button
 * to subclasses and callers, and wires only the close button, which dismisses the dialog.
 */
public class TRFCreateDialog extends Dialog {

	protected EditText trfNameInput;
	protected Button confirm;

	public TRFCreateDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public TRFCreateDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public TRFCreateDialog(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Runs from every constructor. Callers must set the confirm button's listener themselves,
	 * because none is set here.
	 */
	void init() {
		
		Drawable dialog_back = 
				getContext().getResources().getDrawable(R.drawable.dialog_back);
		// The alpha is set on the drawable returned by getResources, before it becomes the window
		// background.
		dialog_back.setAlpha(CONST.DIALOG_BACK_TRANS);
		getWindow().setBackgroundDrawable(dialog_back);
		
		setCancelable(true);
		setContentView(R.layout.trf_create_dialog_layout);

		setTitle("New Relation");
		
		trfNameInput = 
			(EditText)findViewById(R.id.trfCreateDialogNameInput);
		((TextView)findViewById(R.id.searchLabel)).setText("Name");
		this.confirm = (Button)findViewById(R.id.trfCreateDialogConfirm);
		Button close = (Button)findViewById(R.id.trfCreateDialogClose);
		
		close.setOnClickListener(new View.OnClickListener() {								
						@Override
						public void onClick(View v) {
							dismiss();
						}
		});
	}
}
