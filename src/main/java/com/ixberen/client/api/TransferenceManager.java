/*
 * Keeps the list of unfinished transfers as a JSON array in a file named transfer.dat, inside a
 * folder named after the logged-in user under the software home. Every read goes through
 * getJSONTransferences, which loads the whole file. getUnfinished turns each entry into a download
 * or upload object according to its type attribute. Every write builds a fresh array and hands it
 * to store, which overwrites the file. If the content cannot be parsed, the file is copied to a
 * sibling ending in ".err" and deleted, and an empty list is returned, so the next read starts
 * from a new empty file.
 */
package com.ixberen.client.api;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferenceManager {

	private static TransferenceManager instance;
	
	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static TransferenceManager getInstance(){
		if(instance == null){
			instance = new TransferenceManager();
		}
		return instance;
	}
	
	/**
	 * Rereads and decodes the whole file on each call, then returns the first transfer that
	 * matches both the type and the node UID. Returns null when there is no match.
	 */
	public Transference getTransference(long versionID, int type) throws ConnectionException{
		Transference[] trans = getUnfinished();
		for(int i=0,count=trans.length;i<count;i++){
			if(trans[i] != null && trans[i].getType() == type && trans[i].getNodeUID()==versionID){
				return trans[i];
			}
		}
		return null;
	}
	
	public Transference getTransference(long transferenceID) throws ConnectionException {
		Transference[] trans = getUnfinished();
		for(int i=0,count=trans.length;i<count;i++){
			if(trans[i] != null && trans[i].getTransferenceID() == transferenceID){
				return trans[i];
			}
		}
		return null;
	}
	
	public void remove(Transference t) throws ConnectionException{
		// A null transfer, or one whose ID is still null, is ignored. Otherwise the Long ID is
		// unboxed and passed to the long overload.
		if (t == null || t.getTransferenceID() == null) return;
		remove(t.getTransferenceID());
	}

	/**
	 * Copies every entry whose ID differs into a new array, so all duplicates of the ID are
	 * dropped, not only the first. The file is rewritten only when something was dropped, so an
	 * unknown ID leaves it untouched. A malformed entry stops the method without writing anything.
	 */
	public void remove(long transferenceID) throws ConnectionException {
		
		JSONArray arrayOfTrans = getJSONTransferences();
		
		if(arrayOfTrans == null) return;
		
		int count = arrayOfTrans.length();
		
		JSONArray newArray = new JSONArray();
		
		boolean found = false;
		for(int i=0;i< count;i++){
			
			try {
				JSONObject o = arrayOfTrans.getJSONObject(i);
				if(transferenceID == o.getLong(Transference.Attributes.TRANSFERENCE_ID.getAttributeValue())){
					found = true;
					continue;
				}
				newArray.put(o);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
		if(!found) return;
		
		store(newArray);
	}
	
	/**
	 * Entries whose type is neither download nor upload, or whose decoder returns null, are left
	 * out of the result.
	 */
	Transference[] getUnfinished() throws ConnectionException{
		try{
			JSONArray arrayOfTrans = getJSONTransferences();
			int count = arrayOfTrans.length();
			Vector<Transference> trans = new Vector<Transference>();
			Transference temp = null;
			for(int i=0;i< count;i++){
				JSONObject jsonTrans = arrayOfTrans.getJSONObject(i);
				
				// type 1 is a download, type 0 an upload
				if (jsonTrans.getInt(Transference.Attributes.TYPE.getAttributeValue()) == Transference.DOWNLOAD){
					temp = DownloadTransference.decodeTransference(jsonTrans);
				} else if (jsonTrans.getInt(Transference.Attributes.TYPE.getAttributeValue()) == Transference.UPLOAD){
					temp = UploadTransference.decodeTransference(jsonTrans);
				}
				if (temp != null){
					trans.add(temp);
				}
				// Resetting temp here keeps a skipped entry from adding the object decoded in the
				// previous iteration a second time.
				temp = null;
			}
			return trans.toArray(new Transference[trans.size()]);
		}catch (JSONException e) {
			// A malformed entry sets the file aside in the same way as a parse failure, and the
			// method then returns an empty array.
			String bkpName = getTransFile().getAbsolutePath() + ".err";
			File bkpFile = new File(bkpName);
			try {
				copy(getTransFile(), bkpFile);
				getTransFile().delete();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return new Transference[0];
	}
	
	/**
	 * The path is rebuilt and the directories and file are created on every call, so callers may
	 * call this repeatedly, even right after the file was deleted. If the file cannot be created,
	 * the error is logged and null is returned.
	 */
	private File getTransFile() throws ConnectionException{
		Peer peer = Peer.getRunningInstance();
		File location = new File(SettingsManager.getSoftwareHome() + File.separator+peer.getSettings().getUserLogin());
		
		if(!location.exists()){
			location.mkdirs();
		}
		
		File tfile = new File(location, "transfer.dat");
		try{
			if(!tfile.exists()) tfile.createNewFile();
		}catch(IOException e){
			LoggerIntf log = Peer.getRunningInstance().getLogger();
			log.error("TransferenceManager", e.getMessage());
			tfile = null;
		}
		return tfile;
	}

	/**
	 * Copies the bytes in 1024-byte chunks until read reports no more data.
	 */
	private void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);

	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}
	
	private JSONArray getJSONTransferences() throws ConnectionException{
		try {
			BufferedReader in = new BufferedReader(new FileReader(getTransFile()));
			String line;
			StringBuffer jsonLine = new StringBuffer();
			while ((line = in.readLine()) != null) {
				jsonLine.append(line);
			}
			in.close();
			// A new or whitespace-only file is treated as an empty list, because the JSONArray
			// constructor would reject empty text.
			if(jsonLine.toString().trim().equals("")) return new JSONArray();
			else return new JSONArray(jsonLine.toString());
		}catch(JSONException e){
			// The bad content is saved next to the file with an ".err" suffix before the file is
			// deleted, so it is kept for inspection.
			String bkpName = getTransFile().getAbsolutePath() + ".err";
			File bkpFile = new File(bkpName);
			try {
				copy(getTransFile(), bkpFile);
				getTransFile().delete();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new JSONArray();
	}
	
	
	private void store(JSONArray array){
		
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(getTransFile()));
			// FileWriter opens the file without append, so the whole previous content is replaced
			// by the serialized array.
			out.write(array.toString(0));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Encodes the transfer with the codec that matches its type. The encoded entry replaces any
	 * entry with the same ID in its existing position; if there is none, it is appended at the
	 * end.
	 */
	protected void save(Transference t) throws ConnectionException {
		
		try {
			
			JSONObject obj = null;
			
			// type 1 is a download, 0 an upload, 2 peer to peer
			if(t.getType() == Transference.DOWNLOAD){
				obj = DownloadTransference.encodeTransference((DownloadTransference)t);
			} else if(t.getType() == Transference.UPLOAD){
				obj = UploadTransference.encodeTransference((UploadTransference)t);
			} else if(t.getType() == Transference.P2P){
				obj = P2PTransference.encodeTransference((P2PTransference)t);
			}
			
			JSONArray transferences = getJSONTransferences();
			JSONArray newTrans = new JSONArray();
			int count = transferences.length();
			boolean exists = false;
			for(int i=0;i< count; i++){
				JSONObject jt = transferences.getJSONObject(i);
				if(jt.getInt(Transference.Attributes.TRANSFERENCE_ID.getAttributeValue()) == t.getTransferenceID()){
					newTrans.put(obj);
					exists = true;
				} else {
					newTrans.put(jt);
				}
			}
			
			if(!exists) newTrans.put(obj);
			
			store(newTrans);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
