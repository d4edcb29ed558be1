/*
 * Stores API events as JSON rows in its own SQLite database and turns stored share events back
 * into Nodes. persistEvent accepts only non-null persistent events and hands each to store, which
 * inserts the row on a new background thread, with the current time in milliseconds as text.
 * getAllEvents reads the rows newest first and parses each one through createEventNode; clear
 * deletes every row.
 */
package com.ixberen.mobile.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixberen.client.api.eventx.DockerEvent;
import com.ixberen.mobile.android.R;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.util.Format;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsStoreUtils implements DockerEvent.PersistenceStore{

	public static final String TAG = "EventsStoreUtils";
	public static final String DBNAME = "TERADESKDB_EVENTS_V2";
	public static final int DBVERSION = 1;
	public static final String TABLE = "api_events";
	public static final String EVENT_ID = "event_id";
	public static final String EVENT_TIMESTAMP = "evt_timestamp";
	public static final String EVENT_DATA = "evt_data";
	public static final String USER_UID = "user_uid";

	public EventsStoreUtils(Context context) {
		super();
		this.context = context;
	}

	private static DatabaseUtil dbUtil = new DatabaseUtil();
	private Context context;
	private static String createCmd="create table "
		+ TABLE	
		+ " ("
		+ EVENT_ID
		+ "  id integer primary key  "
		+ ", "	
		+ EVENT_TIMESTAMP
		+ "  text not null "
		+ ", "
		+ EVENT_DATA
		+ "  text not null"
		+ ", "
		+ USER_UID
		+ "  text not null "
		+ " );";
	
	public HashSet<Node> getAllEvents()
	{
		HashSet<Node> set = new HashSet<Node>();
		
		SQLiteDatabase db = dbUtil.loadDatabase(context, DBNAME, createCmd);
		
		String where = null;
		Cursor cursor = db.query(TABLE, new String[]{EVENT_TIMESTAMP,EVENT_DATA},
				where, null, null, null, EVENT_TIMESTAMP+" DESC");
		
		while(cursor.moveToNext())
		{
			Node node = createEventNode(cursor.getString(1),Long.parseLong(cursor.getString(0)));
			// rows that are not share events or hold bad data give no node
			if (node == null)
				continue;
			TLog.error("EventViewActivity", "Adding new node " + node.lastModified);
			// Event nodes compare by type, by a uid taken from the hash of shareUID, and by a
			// versionUID of 0, so rows for the same share collapse into one. HashSet.add keeps the
			// first of them, which is the newest row.
			set.add(node);
		}
		cursor.close();
		TLog.error("EventViewActivity", "set.size(): " + set.size());
		return set;
	}
	
	/**
	 * Returns null for any class other than ShareEvent, or when shareUID, fromPersonName or
	 * fromPersonEmail is missing, since getString then throws JSONException.
	 */
	private Node createEventNode(String data, long timeStamp) 
	{
		Node event = new Node();
		try {
			JSONObject obj = new JSONObject(data);
			TLog.error("EventViewActivity", obj.getString("_class"));
			if (obj.getString("_class")
					.equals("ShareEvent"))
			{
				event.lastModified = timeStamp;
				event.type = Node.EVENT;
				event.name = "Live Folder Sharing ";
				event.imageResource = R.drawable.not_device_share;
				event.extra = obj.has("userUID") ? obj.getString("userUID") :"";
				event.uid = obj.getString("shareUID").hashCode();
				event.hasThumb = true;
				
				// For example, this gives "From  <name> (<email>) ", then the formatted date, then
				// a comments line. When comments is absent, that line is empty but still preceded
				// by a newline.
				String descText = "From "+" "+obj.getString("fromPersonName")+" ("+
				obj.getString("fromPersonEmail")+") ";
				
				descText +="\n"+Format.formatDate(event.lastModified);
				descText += "\n"+(obj.has("comments")?
						"Comments: "+obj.getString("comments"):"");
				event.description = descText;
				event.node = obj;
				return event;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void store(final DockerEvent event,final String userUid) 
	{
		// Each event gets its own thread, so the caller does not wait for the insert, and rows may
		// land in any order relative to the calls.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() 
			{
				JSONObject data = event.toJSONObject();
				
				SQLiteDatabase db = dbUtil.loadDatabase(context, DBNAME, createCmd);
				ContentValues row = new ContentValues();
				row.putNull(EVENT_ID);
				row.put(EVENT_DATA, data.toString());
				// The time is stored as a decimal string, which getAllEvents parses back with
				// Long.parseLong.
				row.put(EVENT_TIMESTAMP,System.currentTimeMillis()+"");
				row.put(USER_UID,userUid);
				db.insert(TABLE, null,row);
			}
		});
		thread.start();
	}


	@Override
	public void persistEvent(DockerEvent event,String userUid) {
		if (event != null 
				&& event.isPersistent())
		{
			store(event, userUid);
		}
	}

	/**
	 * Deletes every row for all users, since the where clause is null.
	 */
	public void clear() {
		SQLiteDatabase db = dbUtil.loadDatabase(context, DBNAME, createCmd);
		String where = null;
		db.delete(TABLE, where, null);
	}
}
