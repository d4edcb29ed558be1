/*
 * Compound button built as a RelativeLayout that holds an icon, a notification icon, a label and,
 * in horizontal style only, a description label. Style carries the four backgrounds, the
 * orientation, a font multiplier and the icon size. Touch-down shows bgOn, touch-up toggles
 * selection for toggle buttons and calls the stored listener, and a move reverts to bgOff. Focus
 * changes, clicks, setSelected and setStyle post eventDispatcherClickHandler through viewHandler,
 * which recomputes the background and icon from the focused, isSelected and isToogleButton flags.
 * init must run with style set, because the positioning and enabled-state code read it.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TButton2 extends RelativeLayout {

	private static final String TAG = "TButton2";

	public static class Style {
		/**
		 * positionate tests only for POSITION_VERTICAL, so any other value lays the button out
		 * horizontally, but init adds descLabel only for POSITION_HORIZONTAL.
		 */
		public static int POSITION_VERTICAL = -2;
		public static int POSITION_HORIZONTAL = -3;
		
		public Drawable bgOn;
		public Drawable bgOff;
		public Drawable bgFocus;
		public Drawable bgOnFocus;
		public int position = POSITION_VERTICAL;
		/**
		 * Multiplier for the RelativeSizeSpan on the label text. With a subtitle the span uses 0.1
		 * less.
		 */
		public float fontSize = 0.9f;
		/**
		 * Used only when the icon is positioned, so a change takes effect on the next setStyle.
		 */
		public int iconWidth = LayoutParams.WRAP_CONTENT;
		public int iconHeight = LayoutParams.WRAP_CONTENT;
		
	}
	
	protected boolean isToogleButton = false;
	/**
	 * The button's own selection flag; setSelected and isSelected are overridden to use it, and
	 * setSelected never calls super.
	 */
	protected boolean isSelected = false;

	protected ImageView icon;
	public TextView label;
	private TextView descLabel;
	protected Style style;
	protected ImageView notificationIcon;
	/**
	 * manejador para actualizar la interfaz desde su hilo.
	 */
	final Handler viewHandler = new Handler();

	private View.OnClickListener onClickListener;

	/**
	 * Set by focus changes and cleared by setSelected; read only by the refresh runnable.
	 */
	private boolean focused;

	/**
	 * @return the isToogleButton
	 */
	public boolean isToogleButton() {
		return isToogleButton;
	}

	/**
	 * @param isToogleButton
	 *            the isToogleButton to set
	 */
	public void setToogleButton(boolean isToogleButton) {
		this.isToogleButton = isToogleButton;
	}

	public void setTextSize(float size) {

		if (label != null)
			label.setTextSize(size);
	}

	public void setTypeface(Typeface tf, int style) {

		if (label != null)
			label.setTypeface(tf, style);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Dims or restores the children before the view's own enabled flag changes.
		setEnabledState(enabled);
		super.setEnabled(enabled);
	}

	private void setEnabledState(boolean enabled) {

		// Alpha 70 of 255 leaves the disabled icon about a quarter opaque.
		if (enabled)
			icon.setAlpha(255);
		else
			icon.setAlpha(70);

		// Text colours change only in horizontal style, the only style in which descLabel is a
		// child.
		if (style.position == Style.POSITION_HORIZONTAL) {
			if (enabled) {
				label.setTextColor(Color.DKGRAY);
				descLabel.setTextColor(Color.DKGRAY);
			} else {
				label.setTextColor(Color.GRAY);
				descLabel.setTextColor(Color.GRAY);
			}
		}

		refreshDrawableState();
	}

	public void addNotification(final int id) {
		Runnable addNotAction = new Runnable() {

			@Override
			public void run() {
				notificationIcon.setImageResource(id);
			}
		};
		// Posting through the handler bound to the constructing thread's looper lets this be
		// called from other threads.
		viewHandler.post(addNotAction);
	}

	public void removeNotification() {
		Runnable addNotAction = new Runnable() {

			@Override
			public void run() {
				notificationIcon.setImageBitmap(null);
			}
		};
		viewHandler.post(addNotAction);
	}

	public TButton2(Context context) {
		super(context);
		// No style is set here, so init builds the default one.
		init();
	}

	public TButton2(Context context, AttributeSet attrs) {
		super(context, attrs);
		style = new Style();
		style.bgOn = getResources().getDrawable(R.drawable.tool_on_back);
		style.bgOff = getResources().getDrawable(R.drawable.tool_off_back);
		style.bgFocus = getResources().getDrawable(R.drawable.tool_off_back_focus);
		style.bgOnFocus = getResources().getDrawable(R.drawable.tool_on_back_focus);
		//TODO hay que hacer que el estilo se meta mediante atributos.
		TypedArray attributes = getContext().obtainStyledAttributes(attrs,R.styleable.TButton2);
		// Only the first TButton2 attribute is read: a missing value gives vertical, and any
		// string not ending in "vertical", such as "horizontal", gives horizontal.
		String position = attributes.getString(0);
		if (position != null && !position.endsWith("vertical")) {
			style.position = Style.POSITION_HORIZONTAL;
		} else
			style.position = Style.POSITION_VERTICAL;

		// The style is already set, so init keeps it instead of building the default.
		init();
	}

	public TButton2(Context context, Style style) {
		super(context);
		this.style = style;
		init();
	}

	void init() {

		// A null style passed to the Style constructor also ends up here with the default
		// backgrounds.
		if (style == null) {
			style = new Style();

			style.bgOn = getResources().getDrawable(R.drawable.tool_on_back);
			style.bgOff = getResources().getDrawable(R.drawable.tool_off_back);
			style.bgFocus = getResources().getDrawable(R.drawable.tool_off_back_focus);
			style.bgOnFocus = getResources().getDrawable(R.drawable.tool_on_back_focus);

		}

		setFocusable(true);

		// label: GONE por defecto, font size small, color basico gris.
		icon = new ImageView(getContext());
		// Ids 10, 11 and 12 are what the RIGHT_OF, LEFT_OF and BELOW rules refer to, so they must
		// stay distinct among siblings.
		icon.setId(10);
		addView(icon);
		notificationIcon = new ImageView(getContext());
		addView(notificationIcon);
		label = new TextView(getContext());
		// Stays hidden until setText is called.
		label.setVisibility(View.GONE);
		label.setId(11);
		label.setTextColor(Color.LTGRAY);
		label.setTextSize(12.0f);
		label.setHorizontallyScrolling(true);
		label.setTypeface(Typeface.SANS_SERIF, 0);
		label.setShadowLayer(1.0f, 0.0f, 1.0f, Color.parseColor("#60ffffff"));
		addView(label);
		descLabel = new TextView(getContext());
		descLabel.setId(12);
		descLabel.setTextColor(Color.DKGRAY);
		descLabel.setTextSize(11.0f);
		descLabel.setTypeface(Typeface.SANS_SERIF);
		descLabel.setLines(6);
		// In vertical style descLabel is never added, so setDescription text and colours never
		// show there.
		if (style.position == Style.POSITION_HORIZONTAL)
			addView(descLabel);

		// positionamos en posicion por defecto
		positionate();

		setBackgroundDrawable(style.bgOff);

	}

	/**
	 * Calls updateViewLayout on the children, so it must run after they have been added; descLabel
	 * is never positioned here.
	 */
	private void positionate() {
		if (style.position == Style.POSITION_VERTICAL)
			positionVertical();
		else
			positionHorizontal();
	}

	private void positionVertical() {
		// icono centrado
		LayoutParams rl = new LayoutParams(style.iconWidth, style.iconHeight);
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		updateViewLayout(icon, rl);

		rl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Pins the notification icon to the right edge, to the right of the centred icon.
		rl.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		updateViewLayout(notificationIcon, rl);
		// el label debajo del icono, con margin bottom y centrado
		// horizontalmente
		rl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl.topMargin = 0;
		rl.bottomMargin = 3;
		// Below the icon with 3 px bottom margin, so vertical buttons read icon over text.
		rl.addRule(RelativeLayout.BELOW, icon.getId());
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		updateViewLayout(label, rl);
	}

	private void positionHorizontal() {
		// icono a la izquierda, centrado verticalmente
		LayoutParams rl = new LayoutParams(style.iconWidth, style.iconHeight);
		rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		updateViewLayout(icon, rl);

		rl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addRule(RelativeLayout.LEFT_OF, icon.getId());
		updateViewLayout(notificationIcon, rl);

		// El label a la derecha del icono con margen izquierdo.
		rl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		rl.leftMargin = 5;
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		updateViewLayout(label, rl);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true even when disabled, so the touch is swallowed rather than passed on.
		if (!isEnabled())
			return true;

		if (event.getAction() == MotionEvent.ACTION_DOWN)
			internalOnActionDown();
		// Any ACTION_UP after the gesture counts as a click, whatever the finger position, even
		// after a move reset the background.
		if (event.getAction() == MotionEvent.ACTION_UP)
			internalOnClick();
		if (event.getAction() == MotionEvent.ACTION_MOVE)
			// al moverse, hay que volverlo a poner normal
			setBackgroundDrawable(style.bgOff);

		// Always true and never calls super, so the View's own click handling never runs; clicks
		// come only from internalOnClick.
		return true;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		this.focused = gainFocus;
		// Refreshes the background so focus shows bgFocus or bgOnFocus.
		viewHandler.post(eventDispatcherClickHandler);
	}

	private void internalOnActionDown() {
		setBackgroundDrawable(style.bgOn);
	}

	@Override
	public void setOnClickListener(final android.view.View.OnClickListener l) {
		// Kept here instead of passed to View, because onTouchEvent bypasses View's listener
		// dispatch; internalOnClick calls it.
		this.onClickListener = l;
	}

	private void internalOnClick() {
		// Only toggle buttons flip selection on click; plain buttons keep isSelected as last set
		// by setSelected.
		if (isToogleButton) {
			if (!isSelected) {
				isSelected = true;
			} else
				isSelected = false;
		}

		// The listener runs before the visual update is posted, so it already sees the new
		// isSelected. Example: an unselected toggle is tapped, isSelected becomes true, the
		// listener runs, then the runnable shows bgOn, or bgOnFocus if focused, plus selectedIcon
		// when set.
		if (onClickListener != null)
			onClickListener.onClick(this);

		// make visual actualization in UI Thread.
		viewHandler.post(eventDispatcherClickHandler);
	}

	/**
	 * Modifico el estilo para indicar al boton que en la pantalla en la que ha
	 * sido seleccionado.
	 * 
	 * @param sel
	 */
	@Override
	public void setSelected(boolean sel) {
		// Both branches clear focused, so the next refresh shows only bgOn or bgOff.
		if (sel) {
			focused = false;
			isSelected = true;
		} else {
			focused = false;
			isSelected = false;
		}
		// hacemos que el manejador cambie los apartados visuales.
		viewHandler.post(eventDispatcherClickHandler);
	}

	/*
	 * Aqui se cambia el estilo visual del elemento.
	 */
	final Runnable eventDispatcherClickHandler = new Runnable() {

		// Background table: focused, selected toggle gives bgOnFocus; any other focused case gives
		// bgFocus; unfocused and selected gives bgOn; otherwise bgOff. A selected plain button
		// that has focus therefore shows bgFocus.
		public void run() {
			// enfocado
			if (focused) {
				if (isSelected && isToogleButton) {
					setBackgroundDrawable(style.bgOnFocus);
				} else {
					setBackgroundDrawable(style.bgFocus);
				}

			} else {
				if (isSelected) {
					setBackgroundDrawable(style.bgOn);
				} else {
					setBackgroundDrawable(style.bgOff);
				}
			}

			// selectedIcon -1 means none was set, so the icon is left as is; only toggle buttons
			// swap icons.
			if (isSelected && isToogleButton && selectedIcon != -1) {
				icon.setImageResource(selectedIcon);
			} else if (!isSelected && isToogleButton)
				icon.setImageResource(regularIcon);
		}
	};

	/**
	 * Set only by setIcon(int); the drawable setters do not update it, so an unselected toggle
	 * reverts to this value.
	 */
	int regularIcon;

	public void setDescription(String _text) {
		// The cast relies on positionate having given the label RelativeLayout parameters; the
		// rule is added to those same parameters in place.
		RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) label.getLayoutParams();
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		updateViewLayout(label, label.getLayoutParams());

		// descLabel.
		LayoutParams rl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.BELOW, label.getId());
		rl.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		rl.leftMargin = 8;
		descLabel.setLayoutParams(rl);

		// In vertical style the text is dropped, matching descLabel not being a child there.
		if (style.position != Style.POSITION_VERTICAL) {
			descLabel.setText(_text);
		}
	}

	/**
	 * Para poner los textos. Para indicar subtitulos, se separan con ";"
	 * 
	 * @param _text
	 */
	public void setText(String _text) {
		String text = _text;
		String subtext = null;
		// A last semicolon at index 0 is not a split point, so ";abc" shows whole. "Name;Sub"
		// gives text "Name" and subtext "Sub"; "a;b;c" keeps only "a" and "b"; with limit -1,
		// "Name;" gives an empty subtitle. A null argument throws.
		if (_text.lastIndexOf(";") > 0) {
			String ss[] = _text.split(";", -1);
			text = ss[0];
			subtext = ss[1];
			label.setLines(2);
		}

		label.setVisibility(View.VISIBLE);

		if (style.position == Style.POSITION_VERTICAL) {
			LayoutParams rl;

			// posicion del icono
			rl = (LayoutParams) icon.getLayoutParams();
			// Adjusts the icon's current parameters in place, adding 2 px margins above and below.
			rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rl.topMargin = 2;
			rl.bottomMargin = 2;
		 

			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(text);
			if (subtext == null) {
				// The span covers the whole label: with the default 0.9 and 12 sp text, that is
				// 10.8 sp, or 9.6 sp for both lines when there is a subtitle.
				ssb.setSpan(new RelativeSizeSpan(style.fontSize), 0, ssb.length(), 0);
			} else {
				ssb.append("\n" + subtext);
				ssb.setSpan(new RelativeSizeSpan(style.fontSize - 0.1F), 0, ssb.length(), 0);
			}

			label.setText(ssb);
		} else {
			// Bold black overrides the colours from setEnabledState until setEnabled is called
			// again.
			label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			label.setTextColor(Color.BLACK);
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(text);
			if (subtext == null) {
				ssb.setSpan(new RelativeSizeSpan(style.fontSize), 0, ssb.length(), 0);
			} else {
				ssb.append("\n" + subtext);
				ssb.setSpan(new RelativeSizeSpan(style.fontSize - 0.1F), 0, ssb.length(), 0);
			}

			label.setText(ssb);
		}

		invalidate();
	}

	/**
	 * Para cambiar la imagen opcionalmente
	 * 
	 * @param ico
	 */
	public void setIcon(Drawable ico) {
		icon.setImageDrawable(ico);
	}

	public void setImageDrawable(Drawable ico) {
		icon.setImageDrawable(ico);
	}

	public void setImageResource(int ico) {
		icon.setImageResource(ico);
	}

	int selectedIcon = -1;

	public void setSelectedIcon(int icon) {
		selectedIcon = icon;
	}

	/**
	 * Para cambiar la imagen opcionalmente
	 * 
	 * @param ico
	 */
	public void setIcon(int ico) {
		// Also recorded as regularIcon so a toggle can restore it on deselect.
		regularIcon = ico;
		icon.setImageResource(ico);
	}

	public void setNotifierIcon(int ico) {
		notificationIcon.setImageResource(ico);
	}

	/**
	 * Con este metodo se accede a la clase estilo, para modificarlo de manera
	 * general.
	 */
	public Style getStyle() {
		// Returns the live object: changes to it show only at the next refresh, and a new position
		// needs setStyle to relayout.
		return style;
	}

	/**
	 * Para modificarlo de forma general, volviendo a posicionar los elementos
	 * internos.
	 * 
	 * @param style
	 */
	public void setStyle(Style style) {
		this.style = style;
		// Repositions the three children, but descLabel membership stays as init decided.
		positionate();// si el estilo no esta del mismo tipo habra que volver a
						// posicionar.
		viewHandler.post(eventDispatcherClickHandler);
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	public Drawable getBgOn() {
		return style.bgOn;
	}

	public void setBgOn(Drawable bgOn) {
		// Mutates the shared style without redrawing; the new drawable shows at the next refresh.
		style.bgOn = bgOn;
	}

	public Drawable getBgOff() {
		return style.bgOff;
	}

	public void setBgOff(Drawable bgOff) {
		style.bgOff = bgOff;
	}

	public Drawable getBgFocus() {
		return style.bgFocus;
	}

	public void setBgFocus(Drawable bgFocus) {
		style.bgFocus = bgFocus;
	}

	public Drawable getBgOnFocus() {
		return style.bgOnFocus;
	}

	public void setBgOnFocus(Drawable bgOnFocus) {
		style.bgOnFocus = bgOnFocus;
	}

	public void setTextColor(int color) {
		label.setTextColor(color);
	}
}
