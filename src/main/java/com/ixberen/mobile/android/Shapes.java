/*
 * Static factory for the app's drawables and small badge views. Most methods build a new
 * two-color, top-to-bottom GradientDrawable on each call, setting its shape, stroke, corner radius
 * and alpha, so each caller gets its own instance. getDefaultBackground and
 * getHighlightedBackground instead build one instance lazily, keep it in a static field and return
 * it to every caller. getVersionIconBitmap draws the view from getVersionIconView off screen into
 * a bitmap. getDivider and getBallowNotityView load drawable resources.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberen.mobile.android.values.CONST;

public class Shapes {

	/**
	 * Built on the first getDefaultBackground(Resources, boolean) call and never reset, so the
	 * same object is shared by every view that uses it.
	 */
	private static GradientDrawable defaultBackground;
	/**
	 * Built on the first getHighlightedBackground call and shared afterwards, in the same way as
	 * defaultBackground.
	 */
	private static GradientDrawable highlightedBackground;

	public static Drawable getDefaultBackground(Resources resources) {
		// Passes rounded=false, which only has an effect if this call is the one that builds the
		// cached background; otherwise the existing instance is returned whether or not it is
		// rounded.
		return getDefaultBackground(resources,false);
	}	

	public static Drawable getCircleButtonDetailExpander(Resources resources) {
		GradientDrawable controlsBack = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
			Color.DKGRAY,
			Color.GRAY
		});
		controlsBack.setShape(GradientDrawable.OVAL);
		// The stroke width is in pixels, so this draws a one-pixel grey outline around the oval.
		controlsBack.setStroke(1, Color.GRAY);
		return controlsBack;		
	}	

	public static Drawable getCircleButtonBack(Resources resources) {
		GradientDrawable controlsBack = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
			Color.TRANSPARENT,
			Color.GRAY
		});
		controlsBack.setShape(GradientDrawable.OVAL);
		controlsBack.setStroke(1, Color.GRAY);
		return controlsBack;		
	}	

	public static Drawable getCircleButtonBackOn(Resources resources) {
		GradientDrawable controlsBack = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
			Color.parseColor("#ffc404"),
			Color.parseColor("#f76a12")
		});
		controlsBack.setShape(GradientDrawable.OVAL);
		controlsBack.setStroke(1, Color.GRAY);
		return controlsBack;		
	}
	
	public static Drawable getDivider(Resources resources) {
		Drawable sep = resources.getDrawable(R.drawable.action_dialog_sep);
		// Alpha runs from 0 to 255, so 80 draws the separator at about 31% opacity.
		sep.setAlpha(80);
		return sep;
	}
	
	public static Drawable getDetailsProgressIndicatorBack(Resources resources) {
		GradientDrawable controlsBack = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
			Color.TRANSPARENT,
			Color.GRAY
		});
		controlsBack.setShape(GradientDrawable.RECTANGLE);
		controlsBack.setStroke(1, Color.GRAY);
		// The 4-pixel corners and alpha 80 of 255 (about 31%) make this a faint rounded frame.
		controlsBack.setCornerRadius(4f);
		controlsBack.setAlpha(80);
		return controlsBack;		
	}
	
	public static Drawable getBallonConnectionModeBack(Resources resources) {
		GradientDrawable controlsBack = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
			Color.DKGRAY,
			Color.GRAY
		});
		controlsBack.setShape(GradientDrawable.RECTANGLE);
		controlsBack.setCornerRadius(4f);
		controlsBack.setAlpha(100);
		
		return controlsBack;		
	}
		
	public static Bitmap getVersionIconBitmap(Context context, String versionNumber) {
		// The cast holds because the three-argument getVersionIconView always builds a TextView.
		TextView view = (TextView) getVersionIconView(context,versionNumber);
		view.setPadding(8,8,8,8);
		RelativeLayout relativeView = new RelativeLayout(context);
		relativeView.addView(view,16,16);
		// The container is never attached to a window, so it has to be measured and laid out by
		// hand; without this it would have no size to build the bitmap from.
		relativeView.measure(View.MeasureSpec.makeMeasureSpec(32, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(32, View.MeasureSpec.EXACTLY));
		relativeView.layout(0,0,32,32);		
		
		
		// ALPHA_8 stores only the alpha channel, so the bitmap keeps the badge's coverage but not
		// its colors.
		Bitmap image = Bitmap.createBitmap(relativeView.getWidth(), relativeView.getHeight(), Bitmap.Config.ALPHA_8);
		relativeView.draw(new Canvas(image));
		
		return image;
	}
	
	public static View getVersionIconView(Context context, String versionNumber) {
		return getVersionIconView(context,versionNumber,32);
	}

	public static int getIconContainerBg(int alpha) {
		// The decimal digits of alpha are read as hex. For example, 80 gives "#80000000", which is
		// alpha 0x80 (128). parseColor accepts only six- or eight-digit forms, so any alpha
		// without exactly two digits, such as 5 or 100, throws IllegalArgumentException.
		return Color.parseColor("#"+alpha+"000000");
	}


	public static View getVersionIconView(Context context, String versionNumber,int radious) {
		TextView versionNumberView = new TextView(context);
		versionNumberView.setPadding(4, 0, 4, 0);
		versionNumberView.setGravity(Gravity.CENTER);
				
		GradientDrawable controlsBack = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {			
			Color.RED,
			Color.rgb(153,13,9)
		});
		controlsBack.setShape(GradientDrawable.RECTANGLE);
		// This uses integer division. A radius of 32 gives a 16-pixel corner on a 32x32 intrinsic
		// size, so the badge is a circle at that size and becomes a pill when wider text stretches
		// it. An odd value such as 33 also gives 16.
		controlsBack.setCornerRadius(radious/2);
		// The intrinsic size becomes the view's suggested minimum width and height, so the badge
		// is at least radious pixels square.
		controlsBack.setSize(radious,radious);
		controlsBack.setStroke(2, Color.rgb(153,13,9));
		versionNumberView.setBackgroundDrawable(controlsBack);
		versionNumberView.setTextColor(Color.WHITE);
		versionNumberView.setTextSize(13);
		versionNumberView.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);		
		versionNumberView.setText(versionNumber);

		return versionNumberView;
	}
	
	public static View getBallowNotityView(Context context, String versionNumber) {
		TextView versionNumberView = new TextView(context);
		versionNumberView.setPadding(5, 5, 5, 5	);
		versionNumberView.setGravity(Gravity.CENTER);
		// The converted value is used for both width and height, so the balloon is square.
		int size = CONST.pixelsToDIP(context, 100);
		versionNumberView.setLayoutParams(new ViewGroup.LayoutParams(size,size));
		versionNumberView.setBackgroundResource(R.drawable.not_balloon);								
		versionNumberView.setTextColor(Color.WHITE);
		versionNumberView.setShadowLayer(0.5f, 0, 1, Color.DKGRAY);
		versionNumberView.setTextSize(13);
		versionNumberView.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);		
		// The spaces pad the text on both sides, in addition to the 5-pixel view padding.
		versionNumberView.setText(" "+versionNumber+" ");

		return versionNumberView;
	}
	
	
	public static Drawable getActivityFooterBg() {
		GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {Color.rgb(35,35,35),Color.rgb(10,10,10)});
		gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// Gives the gradient a 65x65 intrinsic size, which a view using it as a background takes
		// as its suggested minimum.
		gd.setSize(65, 65);
		gd.setAlpha(80);		
		return gd;
	}
	
	
	
	public static Drawable getPreviewWinTitleBack(Resources resources) {
		GradientDrawable controlsBack = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
			Color.parseColor("#414141"),
			Color.TRANSPARENT
		});
		controlsBack.setShape(GradientDrawable.RECTANGLE);
		return controlsBack;		
	}


	public static Drawable getTransControlBackground(Resources resources) {
		GradientDrawable controlsBack = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
			Color.DKGRAY,
			Color.BLACK
		});
		controlsBack.setShape(GradientDrawable.RECTANGLE);
		controlsBack.setAlpha(190);
		return controlsBack;
	}

	public static Drawable getDetailsControlBackground(Resources resources) {
		GradientDrawable controlsBack = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
			Color.TRANSPARENT,
			Color.DKGRAY
		});
		controlsBack.setShape(GradientDrawable.RECTANGLE);
		controlsBack.setStroke(1, Color.GRAY);
		controlsBack.setCornerRadius(4f);
		controlsBack.setAlpha(190);
		return controlsBack;
	}	

	public static Drawable getDefaultBackground(Resources resources, boolean rounded) {
		// The rounded flag, with its corners and stroke, is applied only while the cached instance
		// is built. A later call with a different flag gets the first call's shape.
		if (defaultBackground==null) {
			int[] colors = new int[] {
					Color.parseColor("#ffc404"),
					Color.parseColor("#f76a12")
			};


			defaultBackground = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
			defaultBackground.setShape(GradientDrawable.RECTANGLE);
			// The alpha is set on the shared instance, so a later setAlpha by any caller changes
			// it for every view using it.
			defaultBackground.setAlpha(170);

			if (rounded) {
				defaultBackground.setCornerRadius(10);
				defaultBackground.setStroke(1, Color.parseColor("#cb811a"));
			}	
		}
		return defaultBackground;
	}


	public static Drawable getHighlightedBackground(Resources resources, boolean rounded) {
		// Unlike the default background, no setAlpha is applied here; the translucency comes only
		// from the alpha bytes in the two eight-digit color strings.
		if (highlightedBackground==null) {
			int[] colors = new int[] {
					Color.parseColor("#80FFFFFF"),
					Color.parseColor("#50999999")
			};


			highlightedBackground = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
			highlightedBackground.setShape(GradientDrawable.RECTANGLE);

			if (rounded) {
				highlightedBackground.setCornerRadius(10);
				highlightedBackground.setStroke(1, Color.parseColor("#50999999"));
			}	
		}
		return highlightedBackground;
	}

	public static Drawable getDialogControlBackground(Resources resources) {
		// The colors are read from resources on every call, so they follow the current
		// configuration's color values.
		GradientDrawable controlsBack = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
			resources.getColor(R.color.darkblue_text),
			resources.getColor(R.color.lightblue_text),
		});
		controlsBack.setShape(GradientDrawable.RECTANGLE);
		controlsBack.setCornerRadius(4f);
		controlsBack.setAlpha(70);
		return controlsBack;
	}





	/**
	 * Builds a new drawable on each call, with fixed 4-pixel corners and a stroke in the same
	 * color as the top of the gradient.
	 */
	public static Drawable getTRFBackground(Resources resources, boolean rounded) {
		int[] colors = new int[] {
				resources.getColor(R.color.lightblue_text),
				resources.getColor(R.color.darkblue_text),
		};

		GradientDrawable controlsBack = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
		controlsBack.setShape(GradientDrawable.RECTANGLE);
		controlsBack.setCornerRadius(4f);
		controlsBack.setAlpha(200);
		controlsBack.setStroke(1, resources.getColor(R.color.lightblue_text));
		return controlsBack;
	}

	/**
	 * Like getTRFBackground, but the gradient runs from darkblue_text to darkgray and there is no
	 * stroke.
	 */
	public static Drawable getTRFSelectedBackground(Resources resources, boolean rounded) {
		int[] colors = new int[] {
				resources.getColor(R.color.darkblue_text),
				resources.getColor(R.color.darkgray)
		};

		GradientDrawable controlsBack = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
		controlsBack.setShape(GradientDrawable.RECTANGLE);
		controlsBack.setCornerRadius(4f);
		controlsBack.setAlpha(200);
		return controlsBack;
	}


	public static Drawable getTopNavBackground(Resources resources) {
		int[] colors = new int[] {
				resources.getColor(R.color.top_nav_lighter),
				resources.getColor(R.color.top_nav_darker)
		};		
		GradientDrawable controlsBack = new GradientDrawable(Orientation.TOP_BOTTOM, colors);

		controlsBack.setShape(GradientDrawable.RECTANGLE);		
		return controlsBack;
	}


}
