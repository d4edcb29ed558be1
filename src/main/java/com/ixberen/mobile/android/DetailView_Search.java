/*
 * A search bar with a text input and a search button. A non-empty query starts
 * SearchNavigatorActivity with the text under the extra "com.ixberen.mobile.android.Criteria".
 * When a controls form is supplied, a close button is added on the left that swaps this view out
 * of the DetailsContainer and puts the controls form back. The constructor stores the container
 * and form before init, because the inner SearchForm reads them.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixberen.mobile.android.values.CONST;

public class DetailView_Search extends LinearLayout {

	private DetailView_Controls controlForm = null;

	public DetailView_Search(final Context context, final DetailsContainer parentContainer, final DetailView_Controls controls) {
		super(context);

		// Both fields must be set before init: SearchForm.init checks controlForm, and its click
		// handler uses detailsContainer.
		this.detailsContainer = parentContainer;
		this.controlForm = controls;

		init();
	}

	private void init() {
		setOrientation(VERTICAL);

		final SearchForm searchForm = new SearchForm(getContext());
		searchForm
				.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		addView(searchForm);
	}

	/**
	 * An inner class so that it can read the outer view's controlForm and detailsContainer.
	 */
	private class SearchForm extends LinearLayout {

		public SearchForm(Context context) {
			super(context);
			init();
		}

		private void init() {
			setOrientation(HORIZONTAL);
			setPadding(0, 0, 0, 0);

			// One drawable at alpha 160 is shared as the background of both buttons, so a change
			// to it shows on both.
			final Drawable bg = getResources().getDrawable(R.drawable.tbutton_style);

			bg.setAlpha(160);

			// Without a controls form there is nothing to return to, so no close button is added.
			if (controlForm != null) {

				backToContlButton = new ImageButton(getContext());
				backToContlButton.setImageResource(R.drawable.close);
				backToContlButton.setBackgroundDrawable(bg);

				LayoutParams backParams = new LayoutParams(CONST.pixelsToDIP(getContext(), 52), CONST.pixelsToDIP(getContext(),
						52));
				addView(backToContlButton, backParams);

				backToContlButton.setOnClickListener(new OnClickListener() {

					public void onClick(View arg0) {

						// Swap order: remove this search view, add the controls form back, then
						// refreshViews to reapply the fixed 60 by 60 child sizing.
						detailsContainer.removeContainer(DetailView_Search.this);

						LayoutParams parentParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						parentParams.gravity = Gravity.CENTER_HORIZONTAL;

						detailsContainer.addContainer(controlForm);

						controlForm.refreshViews();
					}
				});
			}

			final EditText searchInput = new EditText(getContext());
			searchInput.setHint( TApplication.getInstance().getApplicationContext().getString(R.string.DetailView_Search_0));
			searchInput.setInputType(InputType.TYPE_CLASS_TEXT);

			// With weight 1.0 and wrap_content width, the input takes whatever width the fixed
			// 52-unit buttons leave.
			LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, CONST.pixelsToDIP(
					getContext(), 54), 1.0f);

			childParams.gravity = Gravity.CENTER_VERTICAL;
			childParams.setMargins(0, 2, 0, 0);

			addView(searchInput, childParams);

			ImageButton searchButton = new ImageButton(getContext());

			Drawable d = getResources().getDrawable(R.drawable.search_48);

			searchButton.setImageDrawable(d);

			childParams = new LayoutParams(CONST.pixelsToDIP(getContext(), 52), CONST.pixelsToDIP(getContext(),
					52));
			childParams.gravity = Gravity.CENTER_VERTICAL;

			searchButton.setBackgroundDrawable(bg);

			addView(searchButton, childParams);

			searchButton.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					// An empty query is ignored and no activity is started.
					if (searchInput.getText().length() != 0) {

						final Intent searchIntent = new Intent(getContext(), SearchNavigatorActivity.class);

						searchIntent.putExtra("com.ixberen.mobile.android.Criteria", searchInput.getText().toString());

						getContext().startActivity(searchIntent);
					}

				}
			});
		}
	}

	private DetailsContainer detailsContainer;
	private ImageButton backToContlButton;
}
