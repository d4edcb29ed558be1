/*
 * Shows one string resource at a time in a single TextView; page indexes PAGES and only the Next
 * button advances it.
 */
package com.ixberen.mobile.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The instructions: three pages, each with Next, and Skip to leave them.
 */
public class WelcomeActivity extends Activity {

	private static final int[] PAGES = { R.string.welcome_page_1, R.string.welcome_page_2, R.string.welcome_page_3 };

	/**
	 * Kept only in this field and not in savedInstanceState, so a recreated activity starts again
	 * at the first page.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		final TextView text = (TextView) findViewById(R.id.welcomeText);
		text.setText(PAGES[page]);
		findViewById(R.id.welcomeJumpNext).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pre-increment: on the last page, index 2, ++page gives 3, which equals
				// PAGES.length, so the activity finishes instead of indexing past the array.
				if (++page < PAGES.length)
					text.setText(PAGES[page]);
				else
					finish();
			}
		});
		findViewById(R.id.welcomeSkip).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
