package com.ixberen.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixberen.client.api.StandIn;

import java.io.File;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;

/**
 * For the app's cloud tests, beside OnlineApp: the account's cloud drive as the stand-in keeps it, a viewer on the
 * device, and the app's own views found and tapped.
 */
class CloudApp {

	/** A file or folder of the account's cloud drive, as the stand-in keeps it. */
	static File drive(OnlineApp app, String path) {
		return new File(app.getRoot(), "data/" + StandIn.LOGIN + "/drive/" + path);
	}

	/** What a device has and the host lacks: a viewer for these types. */
	static void viewer(String... types) throws IntentFilter.MalformedMimeTypeException {
		// Each MIME type passed is added to one filter, so a single viewer takes all of them.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		for (String type : types)
			filter.addDataType(type);
		viewer(filter);
	}

	/** A viewer for what the filter of ACTION_VIEW names. */
	static void viewer(IntentFilter filter) {
		// A made-up package and activity, never started for real; it only lets an intent resolve.
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Viewer");
		// startActivity only resolves implicit intents to filters that carry the default category,
		// so without it the viewer would never match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Adding only if not present lets viewer be called more than once in a test without
		// registering the activity twice.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	/** The first view under v (v too) that is of that kind, or null. */
	static View find(View v, Predicate<View> which) {
		// Pre-order: v itself is tested before its children, so the shallowest, first-listed match
		// wins.
		if (which.test(v))
			return v;
		// Views that are not groups skip the loop at once and end in null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), which);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A text view under v that reads this text, or null. */
	static View text(View v, String text) {
		// The whole text must equal the one given; a text that only contains it does not match.
		return find(v, t -> t instanceof TextView && text.equals(((TextView) t).getText().toString()));
	}

	/** A button of the app's own kind (TButton2) that reads this text, under the view. */
	static View button(View v, String text) {
		// The TButton2 itself is tested first, so the first match is the outermost button whose
		// subtree holds a view reading exactly that text.
		return find(v, b -> b instanceof TButton2 && text(b, text) != null);
	}
}
