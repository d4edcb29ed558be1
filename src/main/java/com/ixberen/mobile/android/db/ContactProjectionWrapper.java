/*
 * Chooses between the ContactsContract API and the legacy Contacts.People API, deciding once per
 * process in its static block whether ContactContractWrapper can load.
 */
package com.ixberen.mobile.android.db;

import android.net.Uri;
import android.provider.Contacts;

class ContactProjectionWrapper
{
	static boolean hasContactContractSupport = false;
	ContactContractWrapper contactContractWrapper;
	
	static
	{
		try
		{
			ContactContractWrapper.checkClass();
			hasContactContractSupport = true;
		}
		catch (Throwable t)
		{
			hasContactContractSupport = false;
			t.printStackTrace();
		}
	}
	
	public Object[] getContactProjection()
	{
		if (hasContactContractSupport)
			return ContactContractWrapper.getContactProjection();
		return ContactUtils.CONTACT_PROJECTION;
	}
	
	public Uri getContentUri()
	{
		if (hasContactContractSupport)
			return ContactContractWrapper.getContentUri();
		else
			return Contacts.People.CONTENT_URI;
	}
}
