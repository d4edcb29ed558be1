/*
 * A horizontal row that fills its parent and holds control views. refreshViews gives every child
 * the same 60 by 60 size and marks it for layout again. DetailView_Search calls it after putting
 * this form back into its container.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixberen.mobile.android.log.TLog;

/*
 * Formulário de controles.
 */
public class DetailView_Controls extends LinearLayout   { 
	
	public DetailView_Controls( Context context ) {
		super(context);
		
		init();
	}
	
	/**
	 * Clearing the layout animation makes children appear without animation.
	 */
	public void disableAnimation(){
		setLayoutAnimation( null );
	}
	
	private void init(){
		
		setOrientation(HORIZONTAL);
		setPadding(0, 10, 0, 0);
		
		LayoutParams parentParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT); 
		parentParams.gravity = Gravity.CENTER_HORIZONTAL;
		parentParams.setMargins(0, 0, 0, 0);
	    setLayoutParams(parentParams);
				
	}
	
	
	/*Atualiza as propriedades da criança visíveis ao usuário.
	 * 
	 */
	
	public void refreshViews(){
		
		final int childCount = getChildCount();
		
        // One LayoutParams instance is shared by all children. The sizes are raw pixel values.
        LayoutParams bParams = new LayoutParams( 60, 60 ); 
		
		for ( int i  = 0 ; i < childCount ; i++){
			final View view = this.getChildAt(i);
			view.setLayoutParams( bParams );
			TLog.error("Details_Controls", "Atualizando view " + i + ": " + view);
			view.refreshDrawableState();
			// Marks the child so it is measured and laid out again on the next layout pass.
			view.forceLayout();
		}
	}
}
