package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside QuickAction library: a popup under its anchor view that lists action
 * items; an item's click goes to its listener.
 */
public class QuickAction {

	private final View anchor;

	private final List<ActionItem> items = new ArrayList<ActionItem>();

	private PopupWindow window;

	public QuickAction(View anchor) {
		this.anchor = anchor;
	}

	public void addActionItem(ActionItem item) {
		items.add(item);
	}

	/**
	 * Plain rows dropped under the anchor; the QuickAction library shows its popup with an arrow
	 * at the anchor and an animation.
	 */
	public void show() {
		Context context = anchor.getContext();
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.rgb(40, 40, 40));
		for (final ActionItem item : items) {
			TextView row = new TextView(context);
			row.setText(item.notification == null ? item.title : item.title + " (" + item.notification + ")");
			row.setTextColor(Color.WHITE);
			row.setPadding(16, 12, 16, 12);
			if (item.iconResource != 0)
				row.setCompoundDrawablesWithIntrinsicBounds(item.iconResource, 0, 0, 0);
			row.setOnClickListener(item.listener);
			list.addView(row);
		}
		window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		if (window != null)
			window.dismiss();
	}
}
