/*
 * Builds a vertical list row in code from stacked TextViews: a one-line name label, a path of up
 * to two lines, and a comments line that starts hidden. setData fills them from a Node, giving
 * each line its own spans for size, weight and colour.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.values.CONST;

import java.text.DateFormat;
import java.util.Date;

/**
 * Vertical container used as renderer of each item in a list view. It shows
 * the item name, path and comments.
 * 
 */
class RowAttributes extends LinearLayout {
  TextView label;
  TextView path;
  TextView length;
  TextView comments;

  RowAttributes(Context context) {
    super(context);
    
    setOrientation(RowAttributes.VERTICAL);

    label = new TextView(context);
    // Each line gets the same shadow colour, radius 2 and no offset.
    label.setShadowLayer(2, 0, 0, getResources().getColor(R.color.text_shadow));
    label.setPadding(0, 0, 0, 0);
    // Long names keep their start and end and lose the middle; the label's height comes from
    // CONST.pixelsToDIP with 26.
    label.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    label.setGravity(Gravity.TOP);
    label.setMaxLines(1);

    LayoutParams labelParams =
        new LayoutParams(LayoutParams.WRAP_CONTENT, CONST.pixelsToDIP(getContext(), 26));
    labelParams.setMargins(0, 0, 0, 0);
    addView(label, labelParams);
    path = new TextView(context);
    path.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    path.setMaxLines(2);
    path.setShadowLayer(2, 0, 0, getResources().getColor(R.color.text_shadow));
    LayoutParams pathParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    addView(path, pathParams);
    comments = new TextView(context);
    comments.setEllipsize(TextUtils.TruncateAt.END);
    comments.setMaxLines(1);
    comments.setShadowLayer(2, 0, 0, getResources().getColor(R.color.text_shadow));
    // Comments starts as GONE, so it takes no space in the row.
    comments.setVisibility(View.GONE);
    comments.setGravity(Gravity.TOP);
    LayoutParams commentsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, CONST.pixelsToDIP(getContext(), 16));
    addView(comments, commentsParams);
    
  }

  /**
   * Formats epoch milliseconds with the default locale's medium date and time styles.
   */
  String formatDate(long date) {
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    return df.format(new Date(date));
  }

  /**
   * Builds a fresh SpannableStringBuilder for each line with spans over its whole length: name at
   * 1.4x, bold and white; path bold at 0.89x in the default colour; comments at 0.83x in white.
   */
  void setData(Node item) {

    SpannableStringBuilder s = new SpannableStringBuilder();
    s.append(item.name);

    RelativeSizeSpan rs = new RelativeSizeSpan(1.4f);
    s.setSpan(rs, 0, s.length(), 0);

    StyleSpan bold = new StyleSpan(Typeface.BOLD);
    s.setSpan(bold, 0, s.length(), 0);
    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#ffffff"));
    s.setSpan(fcs, 0, s.length(), 0);

    label.setText(s);

    s = new SpannableStringBuilder();
    s.append(item.path);
    s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
    rs = new RelativeSizeSpan(0.89f);
    s.setSpan(rs, 0, s.length(), 0);

    
    path.setText(s);

    // When a node has no comments the view keeps whatever text it already had.
    if(item.comments != null)
    {
    	s = new SpannableStringBuilder();
    	s.append(item.comments);
    	rs = new RelativeSizeSpan(0.83f);
    	s.setSpan(rs, 0, s.length(), 0);
    	fcs = new ForegroundColorSpan(Color.parseColor("#ffffff"));
        s.setSpan(fcs, 0, s.length(), 0);
    	comments.setText(s);
    }
  }
}
