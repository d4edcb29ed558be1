/*
 * Builds contact groups from the phone's address book and from the server's workgroups, and keeps
 * a local SQLite table linking phone contact ids to server person ids. getAllContactsGroups first
 * calls getCellphoneGroup, which picks the ContactsContract reader or the legacy People reader
 * according to ContactProjectionWrapper. Each contact row becomes a ContactData, which NodeBuilder
 * turns into a Node. The link table lives in the database held by one static DatabaseUtil and is
 * created with createCmd on first use.
 */
package com.ixberen.mobile.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Contacts;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.ShareException;
import com.ixberen.client.api.ShareManager;
import com.ixberen.client.api.Workgroup;
import com.ixberen.mobile.android.data.ContactData;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.data.NodeGroup;
import com.ixberen.mobile.android.log.TLog;

import java.util.ArrayList;

public class ContactUtils
{
	public static final String TAG = "ContactUtils";
	public static final String DBNAME = "TERADESKDB";
	public static final String TABLE = "CONTACT_LINK";
	public static final int DBVERSION = 1;
	public static final String CELL_CONTACT_ID = "contactid";
	public static final String IXBEREN_CONTACT_ID = "teradeskid";
	
	private static DatabaseUtil dbUtil = new DatabaseUtil();
	/**
	 * This is the legacy column list, which getPhoneContacts reads by position: 0 is the id, 1 the
	 * name and 3 the phone number.
	 */
	public static final String[] CONTACT_PROJECTION = new String[] {
			Contacts.People._ID, Contacts.People.NAME,Contacts.People.PRIMARY_EMAIL_ID,
			Contacts.Phones.NUMBER};
	
	private static ContactUtils instance = null;
	private static String createCmd="create table "
		+ TABLE	
		+ " ("
		+ CELL_CONTACT_ID
		+ "  id integer primary key  "
		+ ", "	
		+ IXBEREN_CONTACT_ID
		+ "  integer not null "
		+ ");";
	
	public static ContactUtils getInstance()
	{
		if(instance==null)
			instance = new ContactUtils();
		return instance;
	}
	
	/**
	 * Both ids are narrowed to int before storing, so values beyond the int range wrap.
	 */
	public void insertContactID(Context context,long cellid,long teradeskid)
	{
		SQLiteDatabase db = dbUtil.loadDatabase(context,DBNAME,createCmd);
		ContentValues row = new ContentValues();
		row.put(CELL_CONTACT_ID,(int)cellid);
		row.put(IXBEREN_CONTACT_ID,(int)teradeskid);
		db.insert(TABLE, null,row);
	}

	/**
	 * Returns the server id from the first row whose phone contact id matches, or -1 when no row
	 * matches.
	 */
	public int getIxberenPersonID(long cellContactID,Context context)
	{
		SQLiteDatabase db = dbUtil.loadDatabase(context,DBNAME,createCmd);
		Cursor cursor = db.query(TABLE, new String[]{IXBEREN_CONTACT_ID},CELL_CONTACT_ID+"="+cellContactID, null, null, null, null);
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			return cursor.getInt(0);
		}
		return -1;
	}
	
	
	/**
	 * Returns the first email row for the person, or null when the contact has none.
	 */
	private static String queryContactEmail(Context activity,ContactData p)
	{
		String emailstring = null;
		String[] emailprojecttion = new String[] {Contacts.ContactMethods.DATA};
        Cursor phoneCur = activity.getContentResolver().query(
        		Contacts.ContactMethods.CONTENT_EMAIL_URI,
        		emailprojecttion,
                 Contacts.ContactMethods.PERSON_ID+"=" + p.id, null, null);
        if (!phoneCur.moveToFirst()) {
        	phoneCur.close();
        	return emailstring;
        }
        emailstring = phoneCur.getString(0);    
        phoneCur.close();
        return emailstring;
	}
	
	public NodeGroup getCellphoneGroup(Context activity )
	{
		NodeGroup group = new NodeGroup();
		group.uid = 0;
		group.type = Node.CONTACT_GROUP;
		ContactProjectionWrapper cpw = new ContactProjectionWrapper();
		// Reading the static flag forces ContactProjectionWrapper to load and decide support
		// before either reader runs.
		group.children =  ContactProjectionWrapper.hasContactContractSupport?getPhoneContacts2_0(activity):getPhoneContacts(activity);
		// For example, three contacts give the name "Cellphone Contacts (3)".
		group.name = "Cellphone Contacts ("+group.children.length+")";
		return group;
	}
	
	public NodeGroup[] getAllContactsGroups(Context activity)
	{
		ArrayList<NodeGroup> nodeGroups = new ArrayList<NodeGroup>();
		NodeGroup cellphones = getCellphoneGroup(activity);
		nodeGroups.add(cellphones);
		
		// On a connection or share failure only the stack trace is printed, and the groups built
		// so far are returned, so the result always holds at least the cellphone group.
		try {
			Workgroup[] groups = ShareManager.getPersons();
			for (Workgroup workgroup : groups)
			{
				NodeGroup group = new NodeGroup();
				group.uid = 0;
				group.type = Node.CONTACT_GROUP;
				group.children = NodeBuilder.loadNodeDataArray(workgroup.getPersons());
				group.name = workgroup.getName();
				nodeGroups.add(group);
			}
			
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (ShareException e) {
			e.printStackTrace();
		}
		return nodeGroups.toArray(new NodeGroup[nodeGroups.size()]);
	}
	
	/**
	 * Reads contacts through ContactsContract, using the indexed array from the wrapper and
	 * querying all columns.
	 */
	public Node[] getPhoneContacts2_0(Context activity)
	{
		ArrayList<Node> contactList = new ArrayList<Node>();
		
		ContactProjectionWrapper wrapper = new ContactProjectionWrapper();
		Object[] projection = wrapper.getContactProjection();
		// projection[2], the display name column, also serves as the sort order.
		Cursor p = activity.getContentResolver().query((Uri)projection[0], null, null, null, (String)projection[2]);
		Node node;
		while (p.moveToNext()) 
		{
			// Contact ID
			int contactId = p.getInt(p.getColumnIndex((String)projection[1]));
			ContactData data = new ContactData();
			data.name = p.getString(p.getColumnIndex((String)projection[2]));
			data.id = contactId;
			
			//Get all the phone numbers
			String hasPhone = p.getString(p.getColumnIndex((String)projection[3]));
			TLog.error(TAG, "Has Phone number: " + hasPhone);
			if (Integer.parseInt(hasPhone) == 1) 
			{
				Cursor phones = activity.getContentResolver().query(
						(Uri)projection[4], null, 
						(String)projection[5] + " = " + contactId, 
						null, null);
				// Each row overwrites cellphone, so a contact with several numbers keeps the last
				// one returned.
				while (phones.moveToNext()) 
				{
					String phoneNumber = phones.getString(phones.getColumnIndex((String)projection[6]));
					data.cellphone = phoneNumber;
					TLog.error(TAG, "Phone number: " + phoneNumber);
				}
				phones.close();
			}
			
			// Read every email associated with the contact
			Cursor emails = activity.getContentResolver().query((Uri)projection[7], null,
					(String)projection[8] + " = " + contactId, null, null);
			// In the same way, only the last email row is kept.
			while (emails.moveToNext()) 
			{
				String email = emails.getString(emails.getColumnIndex((String)projection[9]));
				data.email = email;
			}
			emails.close();
			node = NodeBuilder.loadNodeData(data);
			contactList.add(node);			
			TLog.error(TAG, data.cellphone +"," + data.email + "," + data.id +"," +  data.name);
		}
		p.close();
		Node[] rslt = contactList.toArray(new Node[contactList.size()]);
		return rslt;
	}

	/**
	 * This is the legacy reader. The String[] cast holds only when the wrapper returns
	 * CONTACT_PROJECTION, and getCellphoneGroup calls this method only when ContactsContract
	 * support is absent.
	 */
	public Node[] getPhoneContacts(Context activity){

		SQLiteDatabase db = dbUtil.loadDatabase(activity.getApplicationContext(), DBNAME, createCmd);
		ArrayList <Node> al = new ArrayList<Node>();
		al.clear();
		ContactProjectionWrapper cpw = new ContactProjectionWrapper();

		String[] projections = (String[])cpw.getContactProjection();
		Cursor p = activity.getContentResolver().query(cpw.getContentUri(), projections, null, null, projections[1]);

		// An empty address book gives an empty array rather than null.
		if (!p.moveToFirst()) {
			p.close();
			return new Node[]{};
		}

		do
		{
			ContactData con = new ContactData();
			con.id = p.getLong(0);
			con.name = p.getString(1);
			con.cellphone = p.getString(3);
			// The email comes from a separate ContactMethods query for each contact, not from the
			// main cursor.
			con.email = queryContactEmail(activity,con);
			Node node = NodeBuilder.loadNodeData(con);
			al.add(node);
		}
		while(p.moveToNext());
		Node[] res = al.toArray(new Node[al.size()]);
		p.close();
		return res;
	}
}
