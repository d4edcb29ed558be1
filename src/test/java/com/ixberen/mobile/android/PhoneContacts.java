/*
 * ContentProvider that Robolectric registers under ContactsContract.AUTHORITY, serving one contact
 * built from static fields. install must run before the app reads contacts: it sets the fields and
 * registers the provider. query answers every URI, giving the contact list with the name, or a
 * single data row for contact 7. That row holds the cellphone for the phone URI and the e-mail for
 * any other URI. choose drives the app's chooser dialog until that contact is picked.
 */
package com.ixberen.mobile.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import org.robolectric.Robolectric;

/**
 * The phone's contacts for the app's tests, as the contacts provider gives them: one contact with a cellphone and an
 * e-mail address, put in Robolectric's content resolver under the contacts authority; and that contact chosen in the
 * app's contact chooser.
 */
public class PhoneContacts extends ContentProvider {

	/**
	 * Static because Robolectric creates the provider instance itself; install fills these fields
	 * for it.
	 */
	static String name;
	static String cellphone;
	static String email;

	static void install(String name, String cellphone, String email) {
		PhoneContacts.name = name;
		PhoneContacts.cellphone = cellphone;
		PhoneContacts.email = email;
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	/**
	 * The phone's contact ticked in the app's contact chooser, and the choice confirmed.
	 */
	static void choose(ContactChooserDialog chooser) throws InterruptedException {
		ExpandableListView contacts = (ExpandableListView) chooser.findViewById(R.id.contactList);
		OnlineApp.waitFor("the contacts are listed", () -> contacts.getExpandableListAdapter().getGroupCount() > 0);
		// Group 0 is the only contact the provider gives.
		contacts.expandGroup(0);
		// getChildCount counts laid-out views, with the group's own row first, so the contact row
		// is view 1.
		OnlineApp.waitFor(name + " is listed", () -> contacts.getChildCount() > 1);
		SdCardOfflineTest.find(contacts.getChildAt(1), CheckBox.class).performClick();
		SdCardOfflineTest.tap(chooser, R.id.contactSelectorConfirm);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c;
		// Projection, selection and sort order are ignored: every query returns one row.
		if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
			c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.HAS_PHONE_NUMBER});
			// ID 7 matches the CONTACT_ID of the data rows below; HAS_PHONE_NUMBER "1" marks the
			// contact as having a phone.
			c.addRow(new Object[]{7, name, "1"});
		} else {
			// Every URI other than the contacts and phone URIs, the e-mail URI among them, gets
			// the e-mail.
			boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			c = new MatrixCursor(new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1});
			c.addRow(new Object[]{7, phones ? cellphone : email});
		}
		return c;
	}

	@Override
	public boolean onCreate() {
		// true reports the provider as loaded; there is nothing to set up.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
