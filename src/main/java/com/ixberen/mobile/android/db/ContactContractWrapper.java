/*
 * Keeps every reference to ContactsContract in one class. Its static block loads that class by
 * name and rethrows any failure, so the first use of this class, such as the empty checkClass,
 * fails with an error on devices without the API.
 */
package com.ixberen.mobile.android.db;

import android.net.Uri;
import android.provider.ContactsContract;

class ContactContractWrapper
{
	private static ContactContractWrapper contactsContractWrapper;

	static
	{
		try
		{
			Class.forName("android.provider.ContactsContract");
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Used to verify if a device can use contact contract
	 */
	public static void checkClass()
	{
		// only used to find if this particular class exist
	}
	
	public static Uri getContentUri()
	{
		return ContactsContract.Contacts.CONTENT_URI;
	}

	/**
	 * Callers read this array by index: 0 is the contacts URI, 1 the id, 2 the display name and 3
	 * the has-phone flag; 4 to 6 are the phone URI, contact id and number; 7 to 9 are the email
	 * URI, contact id and address.
	 */
	public static Object[] getContactProjection()
	{
		return new Object[]
				{
					ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.HAS_PHONE_NUMBER,
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID,
					ContactsContract.CommonDataKinds.Email.DATA
				};
	}
}
