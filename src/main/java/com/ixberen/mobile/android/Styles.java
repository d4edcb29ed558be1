/*
 * Provides lazily built, shared TButton2.Style presets and two dialog background loaders. Each
 * style getter returns its static field if it is already set. Otherwise it loads its drawables
 * through the application context's resources, fills bgOn, bgOff, bgOnFocus and bgFocus, and for
 * the horizontal presets also sets position, font size and icon size. It then stores and returns
 * the style, so every caller gets the same Style object. The dialog background methods cache
 * nothing and load a drawable on every call.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Styles {
	
	/**
	 * Each cache stays null until its getter's first call and is never cleared afterwards.
	 */
	private static TButton2.Style actionHorButtonStyle = null;
	private static TButton2.Style actionButtonStyle = null;
	private static TButton2.Style detailsButtonStyle = null;
	public static final int ACTION_BUTTON_SIZE = 60;
	private static TButton2.Style secActionHorButtonStyle;
	private static TButton2.Style transfActionsButtonStyle;
	
	public static TButton2.Style getActionButtonStyle(Context context) {
		if (actionButtonStyle!=null)
			return actionButtonStyle;
		
		
		Drawable bgOn = context.getApplicationContext().getResources().getDrawable(R.drawable.tool_on_back);		
		Drawable bgOff = context.getApplicationContext().getResources().getDrawable(R.drawable.tool_off_back);
		
		actionButtonStyle = new TButton2.Style();
		actionButtonStyle.bgOn = bgOn;
		actionButtonStyle.bgOff = bgOff;
		// The focused and on-focused states reuse the on drawable, so two drawables back all four
		// states.
		actionButtonStyle.bgOnFocus = bgOn;
		actionButtonStyle.bgFocus = bgOn;
		return actionButtonStyle;
	}
	
	public static TButton2.Style getHorActionButtonStyle(Context context) {
		if (actionHorButtonStyle!=null)
			return actionHorButtonStyle;
		
		
		// Only the on drawable is loaded; it is shared by the on, focus and on-focus states, and
		// bgOff stays null.
		Drawable bgOn = context.getApplicationContext().getResources().getDrawable(R.drawable.button_selec_back);		
		
		actionHorButtonStyle = new TButton2.Style();
		actionHorButtonStyle.bgOn = bgOn;
		actionHorButtonStyle.bgOff = null;
		actionHorButtonStyle.bgOnFocus = bgOn;
		actionHorButtonStyle.bgFocus = bgOn;
		// Sets horizontal position, a 1.2 font scale and 48x48 icons. The secondary preset sets
		// identical values but is a separate cached object, so a change to one does not reach the
		// other.
		actionHorButtonStyle.position = TButton2.Style.POSITION_HORIZONTAL;
		actionHorButtonStyle.fontSize = 1.2f;
		actionHorButtonStyle.iconHeight = 48;
		actionHorButtonStyle.iconWidth = 48;
		return actionHorButtonStyle;
	}
	
	public static TButton2.Style getSecondaryHorActionButtonStyle(Context context) {
		if (secActionHorButtonStyle!=null)
			return secActionHorButtonStyle;
		
		
		Drawable bgOn = context.getApplicationContext().getResources().getDrawable(R.drawable.button_selec_back);		
		
		secActionHorButtonStyle = new TButton2.Style();
		secActionHorButtonStyle.bgOn = bgOn;
		secActionHorButtonStyle.bgOff = null;
		secActionHorButtonStyle.bgOnFocus = bgOn;
		secActionHorButtonStyle.bgFocus = bgOn;
		secActionHorButtonStyle.position = TButton2.Style.POSITION_HORIZONTAL;
		secActionHorButtonStyle.fontSize = 1.2f;
		secActionHorButtonStyle.iconHeight = 48;
		secActionHorButtonStyle.iconWidth = 48;
		return secActionHorButtonStyle;
	}
	
	public static TButton2.Style getDetaisButtonStyle(Context context) {
		if (detailsButtonStyle!=null)
			return detailsButtonStyle;
		
		
		Drawable bgOn = context.getApplicationContext().getResources().getDrawable(R.drawable.tool_on_back);		
		Drawable bgOff = context.getApplicationContext().getResources().getDrawable(R.drawable.tool_off_back);
		// Alpha 100 of 255 dims the off background to about 39%, which is the only difference from
		// getActionButtonStyle.
		bgOff.setAlpha(100);
		
		detailsButtonStyle = new TButton2.Style();
		detailsButtonStyle.bgOn = bgOn;
		detailsButtonStyle.bgOff = bgOff;
		detailsButtonStyle.bgOnFocus = bgOn;
		detailsButtonStyle.bgFocus = bgOn;
		return detailsButtonStyle;
	}
	
	/**
	 * Returns the on/off backgrounds for action buttons in transfer lists
	 */
	public static TButton2.Style getTransferenceActionsButtonStyle(Context context) {	
		if (transfActionsButtonStyle!=null)
			return transfActionsButtonStyle;
		
		transfActionsButtonStyle = new TButton2.Style();
		
		// The list drawable is loaded twice: alpha 160 goes on the one used for off and focus, and
		// 80 on the one used for on and on-focus.
		Drawable bgListAction = context.getApplicationContext().getResources().getDrawable(R.drawable.button_list_back);
		bgListAction.setAlpha(160);
		Drawable bgListActionClicked = context.getApplicationContext().getResources().getDrawable(R.drawable.button_list_back);
		bgListActionClicked.setAlpha(80);
		
		transfActionsButtonStyle.bgFocus = bgListAction;
		transfActionsButtonStyle.bgOff = bgListAction;
		transfActionsButtonStyle.bgOn = bgListActionClicked;
		transfActionsButtonStyle.bgOnFocus = bgListActionClicked;
		
		return transfActionsButtonStyle;
	}
	
	
	public static Drawable getDefaultDialogBack(Context context) {
		// Not cached: each call loads the resource again and returns that drawable.
		Drawable bg = context.getApplicationContext().getResources().getDrawable(R.drawable.dialog_back);
		
		return bg;
	}
	
	
	public static Drawable getDefaultActionDialogBack(Context context) {
		Drawable bg = context.getApplicationContext().getResources().getDrawable(R.drawable.dialog_action_back);
		
		return bg;
	}
}
