/*
 * Draws an icon as a FrameLayout that stacks an icon layer under a notification layer. The mode is
 * fixed at construction: mirror mode builds an IconLayer (icon, faded reflection, label) and a
 * shake animation, while flat mode uses a single ImageView. Image setters record width and height,
 * which onMeasure reports as the view's size; in mirror mode the height also includes the
 * reflection. Resource icons in mirror mode are decoded once and shared through IconCache. Shakes
 * are posted to a Handler and run shakeAction, which drives the icon, reflection and top
 * notification together.
 */
package com.ixberen.mobile.android.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberen.client.api.AndroidFileSystemView;
import com.ixberen.mobile.android.R;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.values.CONST;

/**
 * Shows icon with relex-image below and optional notification layers at corners
 * of the icon
 */
public class IconView extends FrameLayout {
	/**
	 * Returns the Node attached by setNode; nothing in this view reads it.
	 */
	public Node getNode() {
		return data;
	}

	public void setNode(Node node) {
		this.data = node;
	}

	private Node data;

	/**
	 * Callbacks come from the listener on the shakeUp animation. onShakeStart fires when it
	 * begins, onShakeRepeat on every repeat, onFirstRepeatEnd once after the first run, and
	 * onShakeEnd after the last. They only fire if a listener is set when shakeAction runs.
	 */
	public interface OnShakeListener {
		public void onShakeStart();

		public void onShakeEnd();

		public void onFirstRepeatEnd();

		public void onShakeRepeat();
	}

	private OnShakeListener onShakeListener;

	/* Overlaying notification layer placed on top of Image View */
	/* Top notification in right positon */

	private class NotificationLayer extends LinearLayout {
		/**
		 * These keep the current top and bottom views, so adding a new one first removes the old
		 * one, and each slot holds at most one view.
		 */
		View topView = null;
		View bottomView = null;

		public NotificationLayer(Context c) {
			super(c);
		}

		void addTopNot(View not) {
			// Removing first keeps at most one top notification; inserting it at index 0 keeps it
			// ahead of any bottom view in the row.
			removeTopNot();
			topView = not;
			setGravity(Gravity.LEFT);
			LinearLayout.LayoutParams topP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			topP.gravity = Gravity.RIGHT | Gravity.TOP;
			topP.setMargins(5, 5, 5, 5);
			// This second setMargins call replaces the first, so the top view ends up with zero
			// margins.
			topP.setMargins(0, 0, 0, 0);
			addView(topView, 0, topP);
		}

		void removeTopNot() {
			// Does nothing if no top notification was ever added.
			if (topView != null)
				removeView(topView);
		}

		/* place bottom notification */
		void addBottomNot(View view) {
			removeBottonNot();
			bottomView = view;
			LinearLayout.LayoutParams topP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			topP.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			topP.setMargins(0, 0, 0, 0);
			// The bottom view is appended after any top view.
			addView(bottomView, topP);
		}

		void removeBottonNot() {
			if (bottomView != null)
				removeView(bottomView);
		}
	}

	/**
	 * Vertical stack of icon, reflection ("shadow") and full-width label. setImageBitmap later
	 * gives the icon and shadow views exact sizes.
	 */
	private class IconLayer extends LinearLayout {
		ImageView shadowView;
		ImageView iconView;
		TextView label;

		public IconLayer(Context context) {
			super(context);
			init();
		}

		private void init() {
			setOrientation(VERTICAL);
			// icon layout
			LinearLayout.LayoutParams iconParms = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			iconView = new ImageView(getContext());
			addView(iconView, iconParms);
			// shadow placed below the icon
			LinearLayout.LayoutParams iconParms1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			shadowView = new ImageView(getContext());
			// Alpha 80 out of 255, about 31% opacity, so the reflection stays faint.
			shadowView.setAlpha(80);
			addView(shadowView, iconParms1);
			label = new TextView(getContext());
			LinearLayout.LayoutParams iconParms2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			addView(label, iconParms2);
		}
	}

	/** TRUE if mirror effects are aplied */
	private boolean mirrorEffects;
	/**
	 * Only one of iconView_ImageView_flatMode (flat mode) and iconLayer (mirror mode) is ever
	 * created; shakeAction also exists only in mirror mode.
	 */
	private ImageView iconView_ImageView_flatMode;
	private Runnable shakeAction;
	/**
	 * Size of the last image set. onMeasure reports it, so the view measures 0×0 until an image is
	 * set.
	 */
	private int width;
	private int height;
	private IconLayer iconLayer;
	/**
	 * Repeat count for the next shake, and the base of each run's duration.
	 */
	private int inerpolatorCycles = 3;
	/**
	 * Counts repeats within the current shake so that the first repeat can be detected.
	 */
	private int repeats = 0;

	/**
	 * The code-only constructor picks mirror mode; the XML constructors below pick flat mode.
	 */
	public IconView(Context context) {
		super(context);
		init(true);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Fades whichever icon layer exists to half opacity when disabled and hides notifications
		// entirely with GONE.
		float alpha;
		if (enabled)
			alpha = 1.0f;
		else
			alpha = 0.5f;
		if (iconView_ImageView_flatMode != null)
			AndroidFileSystemView.VideoThumbSupportWrapper.setAlpha(iconView_ImageView_flatMode, alpha);
		if (iconLayer != null)
			AndroidFileSystemView.VideoThumbSupportWrapper.setAlpha(iconLayer, alpha);
		
		int visibility = enabled ? View.VISIBLE : View.GONE;
		if (notLayer != null)
			notLayer.setVisibility(visibility);

		super.setEnabled(enabled);
	}

	/**
	 * Has an effect only in flat mode; mirror mode sizes its ImageViews explicitly instead.
	 */
	public void setScaleType(ImageView.ScaleType scaleType) {
		if (iconView_ImageView_flatMode != null)
			iconView_ImageView_flatMode.setScaleType(scaleType);
	}

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(false); // lessen objects to save memory in simplified case
	}

	public IconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(false); // lessen objects to save memory in simplified case
	}

	public IconView(Context context, boolean mirrorEfect) {
		super(context);
		init(mirrorEfect);
	}

	public void setOnShakeListener(OnShakeListener onShakeListener) {
		this.onShakeListener = onShakeListener;
	}

	private void init(boolean _mirrorEffects) {
		mirrorEffects = _mirrorEffects;
		// Only existing layout params are replaced, with fill-parent ones; when none are set yet,
		// the parent's params are used later.
		if (getLayoutParams() != null) {
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			setLayoutParams(params);
		}
		if (_mirrorEffects)
			initWithMirror();
		else
			initFlatMode();
	}

	/** initializes memory-economic case */
	void initFlatMode() {
		iconView_ImageView_flatMode = new ImageView(getContext());
		iconView_ImageView_flatMode.setPadding(0, 0, 0, 0);
		FrameLayout.LayoutParams layerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		layerParams.gravity = Gravity.CENTER;
		layerParams.setMargins(0, 0, 0, 0);
		// icon
		addView(iconView_ImageView_flatMode, layerParams);

		FrameLayout.LayoutParams layerParams1 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// notifications
		layerParams1.gravity = Gravity.BOTTOM;
		// Flat mode pins notifications to the bottom; mirror mode pins them to the top.
		notLayer = new NotificationLayer(getContext());
		addView(notLayer, layerParams1);
	}

	void initWithMirror() {
		// icon layer
		FrameLayout.LayoutParams layerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		layerParams.gravity = Gravity.CENTER;
		layerParams.setMargins(0, 0, 0, 0);
		iconLayer = new IconLayer(getContext());
		addView(iconLayer, layerParams);

		notLayer = new NotificationLayer(getContext());
		FrameLayout.LayoutParams layerParams1 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layerParams1.gravity = Gravity.TOP;
		addView(notLayer, layerParams1);

		// Animations are loaded fresh on each run, so each shake gets its own listener and repeat
		// settings. The icon and top notification share shakeUp, while the reflection gets
		// shakeDown.
		shakeAction = new Runnable() {
			public void run() {
				Animation shakeUp = AnimationUtils.loadAnimation(getContext(),
						R.anim.shake_up);
				Animation shakeDown = AnimationUtils.loadAnimation(
						getContext(), R.anim.shake_down);
				if (onShakeListener != null) {
					shakeUp.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							onShakeListener.onShakeEnd();
						}

						public void onAnimationRepeat(Animation animation) {
							onShakeListener.onShakeRepeat();

							// repeats is still 0 at the first repeat callback, so onFirstRepeatEnd
							// fires exactly once per shake.
							if (repeats == 0)
								onShakeListener.onFirstRepeatEnd();

							repeats++;
						}

						public void onAnimationStart(Animation arg0) {
							// Resetting here means each new shake starts counting repeats from
							// zero.
							repeats = 0;
							onShakeListener.onShakeStart();
						}
					});
				}

				CycleInterpolator ci = new CycleInterpolator(1f);
				// One sine cycle per run, repeated inerpolatorCycles times. For example, 3 gives 4
				// runs in total, each lasting 3 + 1000 = 1003 ms.
				shakeUp.setRepeatCount(inerpolatorCycles);
				shakeDown.setRepeatCount(inerpolatorCycles);
				shakeUp.setInterpolator(ci);
				shakeDown.setInterpolator(ci);
				shakeUp.setDuration(inerpolatorCycles + 1000);
				shakeDown.setDuration(inerpolatorCycles + 1000);

				iconLayer.iconView.startAnimation(shakeUp);
				iconLayer.shadowView.startAnimation(shakeDown);
				// The top notification shakes only if one has been set.
				if (notLayer.topView != null)
					notLayer.topView.startAnimation(shakeUp);
			}
		};
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super still measures the children, but the view's own size is then overridden by the
		// image size; for example, a 96×96 bitmap in mirror mode gives 96 × (96 + shadow height).
		setMeasuredDimension(getImageWidth(), getImageHeight());
	}

	public void setText(CharSequence text) {
		if (iconLayer != null)
			iconLayer.label.setText(text);
	}

	static final float SHADOW_PCT_SIZE = 2.3f;

	/**
	 * The reflection height comes from this constant converted by CONST.pixelsToDIP, so it does
	 * not depend on icon height; getShadowHeight ignores its argument.
	 */
	static final int SHADOW_SIZE = 29;

	private int getShadowHeight(int _height) {
		// shadow size is const
		return CONST.pixelsToDIP(getContext(), SHADOW_SIZE);
	}

	NotificationLayer notLayer;

	/**
	 * In mirror mode a new reflection is built on every call and nothing is cached. In flat mode
	 * width and height are not updated, so the measured size stays at its previous value.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		if (mirrorEffects) {
			Drawable shadow = getShadowDrawable(bitmap,
					iconLayer.iconView.getImageMatrix());
			setImageBitmap(bitmap, shadow);
		} else
			// set resultant image for simplified case
			iconView_ImageView_flatMode.setImageBitmap(bitmap);
	}

	/**
	 * Mirror mode only, since it uses iconLayer. The icon view is sized to the bitmap exactly, and
	 * the reflection view gets the bitmap width and the fixed shadow height.
	 */
	private void setImageBitmap(Bitmap bitmap, Drawable drawable) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		// set resultant image
		iconLayer.iconView.setImageBitmap(bitmap);
		iconLayer.shadowView.setImageDrawable(drawable);
		// measure icon size, including shadow
		LinearLayout.LayoutParams layerParams = new LinearLayout.LayoutParams(
				width, height);
		iconLayer.iconView.setLayoutParams(layerParams);
		int shadowHeight = getShadowHeight(height);
		LinearLayout.LayoutParams layerParams1 = new LinearLayout.LayoutParams(
				width, shadowHeight);
		iconLayer.shadowView.setLayoutParams(layerParams1);

		// The notification layer is sized to cover the icon but not the reflection; its params
		// exist because initWithMirror added it with params.
		notLayer.getLayoutParams().height = height;
		notLayer.getLayoutParams().width = width;
		invalidate();
	}

	public void setImageResource(int resourceID) {
		// set drawable resource

		if (mirrorEffects) {

			// On a cache hit the same Bitmap and Drawable instances are shared by every IconView
			// that shows this resource.
			IconCacheData cached = IconCache.getInstance()
					.exists(resourceID);
			if (cached != null)
				setImageBitmap(cached.bitmap, cached.drawable);
			else {

				Bitmap iconBmp = BitmapFactory.decodeResource(getContext()
						.getApplicationContext().getResources(), resourceID);
				Drawable shadow = getShadowDrawable(iconBmp,
						iconLayer.iconView.getImageMatrix());
				setImageBitmap(iconBmp, shadow);

				IconCacheData data = new IconCacheData();
				data.bitmap = iconBmp;
				data.drawable = shadow;
				data.resourceID = resourceID;
				// The decoded icon and its reflection are stored so later views skip decoding and
				// building the reflection.
				IconCache.getInstance().add(data);
			}

		} else {
			Drawable iconDrawable = getContext().getApplicationContext()
					.getResources().getDrawable(resourceID);
			iconView_ImageView_flatMode.setImageDrawable(iconDrawable);

			ViewGroup.LayoutParams p = getLayoutParams();
			// Explicit sizes are used only when neither dimension is WRAP_CONTENT; otherwise the
			// drawable's intrinsic size is used.
			if (p != null && p.width != LayoutParams.WRAP_CONTENT
					&& p.height != LayoutParams.WRAP_CONTENT) {
				width = p.width;
				height = p.height;
			} else {
				width = iconDrawable.getIntrinsicWidth();
				height = iconDrawable.getIntrinsicHeight();
			}

			// These params are never null here, because initFlatMode added the ImageView with
			// params.
			iconView_ImageView_flatMode.getLayoutParams().height = height;
			iconView_ImageView_flatMode.getLayoutParams().width = width;
			invalidate();
		}
	}

	public int getImageHeight() {
		// In mirror mode the reflection adds to the height: for a 96-high icon it returns 96 plus
		// the shadow height.
		return mirrorEffects ? height + getShadowHeight(height) : height;
	}

	public int getImageWidth() {
		return width;
	}

	/**
	 * Bound to the looper of the thread that constructs the view, so shakeAction always runs on
	 * that thread.
	 */
	final android.os.Handler shakeHandler = new Handler();

	public void shake() {
		// This overload alone checks the mode; in flat mode it does nothing.
		if (mirrorEffects) {
			inerpolatorCycles = 3; // set default number of shakes
			shakeHandler.post(shakeAction);
		}
	}

	/* Shakes the icon image */
	public void shake(int times) {
		// Callers must use mirror mode, because shakeAction is created only by initWithMirror.
		inerpolatorCycles = times;
		shakeHandler.post(shakeAction);
	}

	/* Shakes the icon image */
	public void shake(int times, OnShakeListener onShakeListener) {
		// The listener is replaced for this shake and every later one.
		this.onShakeListener = onShakeListener;
		inerpolatorCycles = times;
		shakeHandler.post(shakeAction);
	}

	private Bitmap makeTransBit(int w, int h) {
		Bitmap gradient = BitmapFactory.decodeResource(getContext()
				.getApplicationContext().getResources(), R.drawable.gradient);
		// Scales the gradient resource to the requested size so it can serve as a fade mask.
		return Bitmap.createScaledBitmap(gradient, w, h, true);
	}

	/**
	 * Builds the reflection. It cuts the bottom shadow-height rows from the icon, flips them
	 * vertically, then erases them through a gradient mask so they fade out. The returned drawable
	 * wraps newBitmap, so the drawing done afterwards appears in it.
	 */
	private Drawable getShadowDrawable(Bitmap iconBitmap, Matrix oriMatrix) {
		Matrix matrix = new Matrix();

		float mFactor = CONST.pixelsToDIPInFloat(getContext(), 1);
		// Scales by mFactor horizontally and by -mFactor vertically about the pivot; the negative
		// factor is what flips the strip upside down.
		matrix.preScale(1 * mFactor, -1 * mFactor, 1 * mFactor, -1 * mFactor);

		// get lower part of bitmap to be mirrored
		int iconHeight = iconBitmap.getHeight();
		// The icon must be at least as tall as the shadow height, or createBitmap throws
		// IllegalArgumentException.
		Bitmap newBitmap = Bitmap.createBitmap(iconBitmap, 0, iconHeight
				- getShadowHeight(iconHeight), iconBitmap.getWidth(),
				getShadowHeight(iconHeight), matrix, true);
		BitmapDrawable bDrawable = new BitmapDrawable(newBitmap);
		/* adding jerk and fading effect */

		int w = newBitmap.getWidth();
		int h = newBitmap.getHeight();
		int x = 0;
		int y = 0;

		// The mask is taller than the reflection: for h = 29 and mFactor 1 it is 43 rows, and only
		// its top 29 overlap the bitmap.
		Bitmap tranpBitmap = makeTransBit(w, (int) (h * 1.5 * mFactor));
		Canvas canvas = new Canvas(newBitmap);
		Paint paint = new Paint();
		paint.setFilterBitmap(false);
		// bitmap translation
		canvas.translate(x, y);
		canvas.drawBitmap(newBitmap, 0, 0, paint);

		// DST_OUT keeps destination pixels where the mask is transparent and erases them where it
		// is opaque, which produces the fade.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		canvas.drawBitmap(tranpBitmap, 0, 0, paint);
		paint.setXfermode(null);

		return bDrawable;
	}

	public void clearNotifications() {
		// Removes both top and bottom notifications at once. postInvalidate, unlike invalidate,
		// may be called from any thread.
		notLayer.removeAllViews();
		notLayer.postInvalidate();
	}

	public void clearNotification(View not) {
		notLayer.removeView(not);
		notLayer.postInvalidate();
	}

	public void setTopNotification(View not) {
		notLayer.addTopNot(not);
		notLayer.postInvalidate();
	}

	public void removeTopNotification() {
		notLayer.removeTopNot();
		notLayer.postInvalidate();
	}

	public void setBottomNotification(View not) {
		// By default the bottom notification wraps its content in width and fills the height.
		setBottomNotification(not, LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);
	}

	public void setBottomNotification(View not, int width, int heigh) {
		// A view that already has a parent is ignored, including the current bottom view passed
		// again.
		if (not.getParent() == null) {
			/* put layout size to cover all the view */
			FrameLayout.LayoutParams layerParams = (FrameLayout.LayoutParams) notLayer
					.getLayoutParams();
			if (layerParams == null) {
				layerParams = new FrameLayout.LayoutParams(width, heigh);
			}
			// Only flat mode resizes the layer to the given size; mirror mode keeps the icon-sized
			// bounds set by setImageBitmap.
			if (!mirrorEffects) {
				layerParams.width = width;
				layerParams.height = heigh;
			}
			updateViewLayout(notLayer, layerParams);
			notLayer.addBottomNot(not);
			notLayer.postInvalidate();
		}
	}

	public void removeBottomNotification() {
		notLayer.removeBottonNot();
		notLayer.postInvalidate();
	}

	public void setEnabledState(boolean enabled) {
		// Dims only the icon image, with alpha 80 of 255 when disabled. Unlike setEnabled, it
		// leaves the notifications and the enabled flag alone.
		ImageView image = iconLayer != null ? iconLayer.iconView
				: iconView_ImageView_flatMode;
		if (enabled)
			image.setAlpha(255);
		else
			image.setAlpha(80);
	}
}
