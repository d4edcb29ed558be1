/*
 * A PFile that marks itself with the IMAGE category and carries three image attributes:
 * description, date taken and bucket display name. Every constructor passes its arguments to PFile
 * and then calls _init to set the category. setExtraAttributes stores the three values and encodes
 * them as a JSON string into extraAttrs, and decodeAttributes reads them back from such a string
 * under the same short keys.
 */
package com.ixberen.client.api;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageFile extends PFile {
	private static final long serialVersionUID = -2614643660742436814L;

	private String description ;
	private String dateTaken ;
	private String bucketDisplayName ;
	
	/**
	 * These keys name the fields in the JSON text written by encodeAttributes and read by
	 * decodeAttributes.
	 */
	public enum ImageAttributes {
		DESCRIPTION("i_d"),
		BUCKET_DISPLAY_NAME ("i_bdn") ,
		DATE_TAKEN ("i_dt");
		
		String key ;
		
		ImageAttributes(String value) {
			key = value;
		}
		
		public String getAttributeKey() {
			return key ;
		}
	}
	
	public ImageFile (Device remotePeer, String systemName,
			String path, int type, long lastModified, long length,
			boolean isRoot, int objectType, boolean canRead,
			boolean canWrite, byte[] extraData, boolean isThumbAllowed,
			boolean isShared, String virtualPath) {
		
		super (remotePeer, systemName, path, type, lastModified, length, isRoot, objectType, canRead, canWrite, extraData, isThumbAllowed, isShared, virtualPath) ;
		_init() ;
	}
	
	public ImageFile (File file, boolean isRoot) {
		super(file, isRoot) ;
		_init() ;
	}
	
	public ImageFile (File file) {
		super(file) ;
		_init() ;
	}
	
	public ImageFile (long length,
			String name, String path, boolean isDirectory,
			int peerID, boolean isLocal, boolean canWrite, boolean canRead) {
		super(length, name, path, isDirectory, peerID, isLocal, canWrite, canRead) ; 
		_init() ;
	}
	
	private void _init() {
		categoryType = NodeCategoryType.IMAGE ;
	}
	
	public void setExtraAttributes(String dateTaken, String description, String bucketDisplayName) {
		this.description = description ;
		this.dateTaken = dateTaken ;
		this.bucketDisplayName = bucketDisplayName ;
		// Encoding runs after all three assignments, so extraAttrs always reflects the values just
		// set.
		extraAttrs = encodeAttributes();
	}
	
	protected void decodeAttributes(String data) {
		try {
			JSONObject obj = new JSONObject(data) ;
			// isNull is true both for a missing key and for an explicit JSON null, so either case
			// yields null. A parse error is only printed, and any fields assigned before the
			// failure keep their new values.
			description = (obj.isNull(ImageAttributes.DESCRIPTION.getAttributeKey())) ? null : obj.getString(ImageAttributes.DESCRIPTION.getAttributeKey());
			dateTaken = (obj.isNull(ImageAttributes.DATE_TAKEN.getAttributeKey())) ? null : obj.getString(ImageAttributes.DATE_TAKEN.getAttributeKey());
			bucketDisplayName = (obj.isNull(ImageAttributes.BUCKET_DISPLAY_NAME.getAttributeKey())) ? null : obj.getString(ImageAttributes.BUCKET_DISPLAY_NAME.getAttributeKey());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected String encodeAttributes() {
		try {
			JSONObject obj = new JSONObject() ;
			// With org.json, putting a null value removes the key, so null fields are left out and
			// decode back to null.
			obj.put(ImageAttributes.DESCRIPTION.getAttributeKey(), description);
			obj.put(ImageAttributes.DATE_TAKEN.getAttributeKey(), dateTaken);
			obj.put(ImageAttributes.BUCKET_DISPLAY_NAME.getAttributeKey(), bucketDisplayName);
			return obj.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException, which leaves extraAttrs null.
		return null ;
	}

	public String getDescription() {
		return description;
	}

	public String getDateTaken() {
		return dateTaken;
	}

	public String getBucketDisplayName() {
		return bucketDisplayName;
	}

}
