package com.ixberen.client.api;

import com.ixberen.client.api.eventx.ShareEvent;
import com.ixberen.client.api.validator.ValidationException;
import com.ixberen.client.api.validator.Validator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The {@link ShareManager} class offers different mechanisms to share content with {@link Person} objects,<br>
 * and to manage persons and {@link Workgroup} objects.
 */
public class ShareManager {
	/**
	 * Shared by all callers. It is filled from the login session and by successful folder shares.
	 */
	static ResourceShareCache deviceShareInfo = new ResourceShareCache();

	/**
	 * Static method to determine if the Server has the Remote Share feature enabled<br>
	 * Remote Share is defined as sharing {@link PFile} objects of this device with persons.
	 * @return true if the running instance metadata has the remote sharing feature enabled
	 */
	public static boolean allowRemoteSharing(){
		// Any failure, such as no running instance or a missing "feature_remote_sharing" key,
		// leaves the result false.
		boolean allowRemoteSharing= false;
		try{
			JSONObject data= Peer.getRunningInstance().getExtraMetadata();
			allowRemoteSharing= data==null?false:data.getBoolean("feature_remote_sharing");
		}catch(Exception e){}
		return allowRemoteSharing;
	}


	/**
	 * The method receives the remote sharing data of the logon user and validates it against the stored FilesPermissions.<br>
	 * Valid shares are loaded into a local cache for fast access, the others are removed on the server.
	 */
	static void loadDeviceShareData(JSONObject session){
		if(session!=null){
			Set<RemoteShareData> shareDataList=null;
			try{
				JSONArray tokensJsonArray= session.getJSONArray("remote_sharing_data");
				shareDataList= RemoteShareData.toNativeCollection(tokensJsonArray);
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
			Peer.log("loadRemoteShareData: "+shareDataList.size());
			try{
				// The stored permissions must be loaded before any share UID is validated against
				// them.
				FileSystemView.Permissions.getInstance().load();
				for(RemoteShareData data: shareDataList){
					// Each entry is checked on its own, so one failure does not stop the rest. A
					// failing entry keeps its remove flag as it was and is handled like an
					// unvalidated one.
					try{
						String[] pathAndFilterData= FileSystemView.Permissions.getInstance().validateStoredSharesUIDsForHash(data.nodeHash, data.shareUID);
						Peer.log("loadRemoteShareData: "+pathAndFilterData);
						if(pathAndFilterData!=null){
							// Element 0 of the validation result is the clean path and element 1
							// the encoded filter.
							data.cleanPath= pathAndFilterData[0];
							data.filter= pathAndFilterData[1];
							deviceShareInfo.addToIndex(data);
							data.remove= false;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// Stored once, after the whole list has been validated and before orphaned shares
				// are cleaned up locally and on the server.
				FileSystemView.Permissions.getInstance().store();
				FileSystemView.Permissions.getInstance().cleanUpOrfanShares();
				// Must run after the validation loop: only entries whose remove flag is still set
				// there are deleted on the server, and the deletes run asynchronously.
				ShareManager.removeOrfanSharingsOnServer(shareDataList);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes on the server every share line whose remove flag is still set. Entries validated in
	 * loadDeviceShareData had the flag cleared and are kept.
	 */
	private static void removeOrfanSharingsOnServer(Set<RemoteShareData> shareDataList) {
		for(RemoteShareData data: shareDataList){
			if(data.remove)
			try{
				ShareManager.deleteSharelineOnServer(data.shareLineID,true);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shares the specified {@link IFile} or {@link PFile} node with the specified {@link Person} objects<br>
	 * together with an optional comment and an expiration value.<br>
	 * It's the same as calling the methods: 
	 * <ul>
	 * <li>{@link ShareManager#share(Person[], PFile, PermissionsWrapper, String, int, ShareFilter)}</li>
	 * <li>{@link ShareManager#share(Person[], IFile, String, int)}</li>
	 * </ul>
	 * 
	 * {@link ShareException} is thrown if the node is null, cannot be shared or is of an unsupported type.
	 **/
	public static ShareData[] share(Person[] persons, INode file,
			PermissionsWrapper permissions, String comments, int expiration)
			throws ConnectionException, ShareException { 
		// A null node or one that disallows sharing is rejected before the node type is checked.
		if(file==null || !file.isSharingAllowed()){
			throw new ShareException("Share not supported");	
		}
		ShareData[] shareData= null;
		if(file.getNodeType()==BaseNode.NodeType.TYPE_IFILE){
			shareData= ShareManager.share(persons, (IFile)file, comments, expiration);
		}else if(file.getNodeType()==BaseNode.NodeType.TYPE_PFILE){
			shareData= ShareManager.share(persons, (PFile)file,permissions, comments, expiration, null);
		}else{
			throw new ShareException("Share not supported");
		}
		return shareData;
	}

	/**
	 * Shares the specified local {@link PFile} folder with the specified {@link Person} objects<br>
	 * together with a comment, an expiration value<br>
	 * and an optional {@link ShareFilter} object hinting the file system what to include in the share.<br>
	 * At most 5 persons can be given at a time.
	 * @param shareFilter optional filter for including a number of sub folders of the shared root folder
	 * @see #createPerson(Person)
	 * @see #createWorkgroup(String)
	 */
	public static ShareData[] share(Person[] person, PFile folder,
			PermissionsWrapper permissions, String comments, int expiration,ShareFilter shareFilter)
			throws ConnectionException, ShareException {
		if(!folder.isDirectory()){
			throw new ShareException("Only folder type objects are supported");
		}
		if(!folder.isLocal){
			throw new ShareException("Folder is not a local machine node");
		}
		if(!folder.canRead()){
			throw new ShareException("Permission denied on folder "+folder.getName());
		}
		if(person==null||folder==null||permissions==null){
			throw new ShareException("Parameter cannot be null");
		}
		if(folder==null||!folder.isSharingAllowed()){
			throw new ShareException("Only folder type objects are supported");
		}
		// At most 5 persons per call. A longer array is rejected before the server is contacted.
		final int personsLimitation =5;
		if(person.length>personsLimitation){
			throw new ShareException("Sorry, you can share only with "+personsLimitation+" persons at a time");
		}
		ShareData[] shareDatas= ShareService.getInstance().share(person, folder, permissions, comments, expiration);
		// One entry is reused for every successful share. Each addToIndex call raises the count
		// for the path by one, so sharing with 3 persons gives a count of 3.
		RemoteShareData remoteShareData= new RemoteShareData();// local index entry for the shared folder
		remoteShareData.cleanPath= folder.getAbsolutePath();
		remoteShareData.nodeHash= folder.getHashedPath();
		try{
			//sanity ok, now carefully update the local metamodel
			Vector<ShareEvent.ShareInternalEvent> events= new Vector<ShareEvent.ShareInternalEvent>();
			for(ShareData shareData: shareDatas){
				// Only status 0 updates the local index, the stored permissions and the events.
				if(shareData.getStatus()==0){
					if(shareFilter!=null){
						remoteShareData.filter= shareFilter.encode();
						// With a filter, the entry takes each target's systemUserID before it is
						// indexed, so every target gets its own filter key.
						remoteShareData.systemUserID= shareData.targetSystemUserID;
					}
					deviceShareInfo.addToIndex(remoteShareData);
					FileSystemView.Permissions.getInstance().persistSharedPath(shareData.getShareUID() , folder, "X", shareData.isWaitingForUserRegistration(), shareFilter);// store the filter together with the shared path
					ShareEvent.ShareInternalEvent event= new ShareEvent.ShareInternalEvent(shareData.shareUID, comments, expiration, folder.getAbsolutePath(), shareData.getPerson().getName(), shareData.getPerson().getName(), 0, permissions.toPermissionsRepresentation(), folder.getDevice().getPeerID());
					events.add(event);
				}// skip all the sharings that fails
			}
			// Events are sent only after every local update has succeeded. If any update throws,
			// none are sent.
			for(ShareEvent.ShareInternalEvent e: events){
				Peer.handleEvent(e);
			}
			return shareDatas;
		}catch(Exception e){
			e.printStackTrace();
			throw new ShareException("Error executing Sharing: "+e.getMessage());// the server side sharing has taken place but not locally in our model
		}
	}
	
	/**
	 * Shares the specified {@link IFile} node with the specified {@link Person} objects<br>
	 * together with an optional comment and an expiration value between 0 and 10.
	 **/
	public static ShareData[] share(Person[] persons, IFile node, String comments, int expires) throws ConnectionException,ShareException{
		Validator.checkForNull(persons);
		Validator.checkForNull(node);
		Validator.checkForRange(expires, 0, 10);// 10 days max
		return ShareService.getInstance().share(persons,node,comments, expires);
	}
	
	private static void deleteSharelineOnServer(long shareLineID,boolean async) throws ConnectionException,ShareException{
		Peer.log("ShareManager:deleteSharelineOnServer(): shareLineID-> "+shareLineID);
		ShareService.getInstance().deleteShareLineByID(shareLineID,async);
	}
	
	/**
	 * Remove a share line created using the {@link #share} method of the ShareManager
	 * The shareline will be removed both on the local repository and metamodel as well as on the ShareServer
	 * @see #share(Person[], IFile, String, int)
	 * @see #getSharesForVersion(IFile)
	 * @see #getSharesForDevice(Device)
	 **/
	public static void deleteShareLine(ShareData line) throws ConnectionException,ShareException{
		Validator.checkForNull(line);
		ShareService.getInstance().deleteShareLine(line);
		Peer.log("ShareManager:deleteShareLine(): nodeHash-> "+line.nodeHash);
		// Without a node hash only the server share line is deleted. The server delete above has
		// already happened, so failures here are only logged.
		if(line.nodeHash!=null){
		    try{
				    FileSystemView.Permissions.getInstance().removeSharing(line.nodeHash, line.shareUID);
					deviceShareInfo.removeFromIndex(line.systemUserID,line.nodeHash);// remove the sharing using the share Line entry
		        	ShareEvent.ShareInternalEvent event= new ShareEvent.ShareInternalEvent(line.shareUID, line.getComment(), line.getExpire(), line.nodePath, null, null, 0, null, Device._thisDevice.getPeerID());
		    		Peer.handleEvent(event);
		    }catch(Exception e){e.printStackTrace();}
	    }
	}
	
	/**
	 * Creates a {@link Workgroup} object given a name.<br>
	 * If the name is not a valid entry name a {@link ShareException} will be thrown.
	 * @see #getPersons() 
	 */
	public static Workgroup createWorkgroup (String name)throws ConnectionException,ShareException{
		try{
			Validator.validateEntryName(name);
		}catch(ValidationException e){
			throw new ShareException(e.getMessage());
		}
		Workgroup group =ShareService.getInstance().createWorkgroup(name);
		return group;
	}
	/**
	 * Removes a {@link Workgroup} object given
	 * @see #getPersons() 
	 * @see #createWorkgroup(String) 
	 **/
	public static void deleteWorkgroup(Workgroup group)throws ConnectionException,ShareException{
		Validator.checkForNull(group);
		ShareService.getInstance().removeWorkgroup(group);
	}
	/**
	 * Removes a {@link Person} object given
	 * @see #getPersons() 
	 * @see #createPerson(Person) 
	 **/
	public static void deletePerson(Person person)throws ConnectionException,ShareException{
		Validator.checkForNull(person);
		ShareService.getInstance().removePerson(person);
	}
	/**
	 * Updates the given {@link Workgroup} object
	 * @see #getPersons()
	 **/
	public static Workgroup updateWorkgroup(Workgroup group)throws ConnectionException,ShareException{
		Validator.checkForNull(group);
		return ShareService.getInstance().updateWorkgroup(group);
	}
	/** Creates and returns a {@link Person} object from the given one.
	 * @see #getPersons()
	 **/
	public static Person createPerson (Person person)throws ConnectionException,ShareException{
		Validator.checkForNull(person);
		return ShareService.getInstance().createOrUpdatePerson(person);
	}

	/** 
	 * Updates a given {@link Person} object
	 * @see #getPersons()
	 **/
	public static Person updatePerson (Person person)throws ConnectionException,ShareException{
		Validator.checkForNull(person);
		return ShareService.getInstance().createOrUpdatePerson(person);
	}
	
	/**
	 * The method returns an array of all {@link Workgroup} objects.
	 */
	public static Workgroup[] getPersons() throws ConnectionException, ShareException{
		return ShareService.getInstance().getAllWorkgroups();
	}

	/**
	 * The method returns an array of {@link ShareData} objects with data for the shares of the specified {@link IFile} object.<br>
	 * @deprecated use {@link ShareManager#getShares(INode)} instead
	 */
	@Deprecated
	public static ShareData[] getSharesForVersion(IFile version) throws ConnectionException{
		Validator.checkForNull(version);
		return ShareService.getInstance().getSharesForVersion(version);
	}
	
	/**
	 * The method returns an array of {@link ShareData} objects with data for the shares of the specified {@link IFile} or {@link PFile} object.<br>
	 * For any other node type null is returned.
	 * @param node
	 * @return
	 * @throws ConnectionException
	 */
	public static ShareData[] getShares(INode node) throws ConnectionException{
		Validator.checkForNull(node);
		// Any node that is neither an IFile nor a PFile gives null, not an exception.
		return node instanceof IFile ?ShareService.getInstance().getSharesForVersion((IFile)node) 
				:node instanceof PFile?ShareService.getInstance().getSharesForNode((PFile)node):null;
	}

	/**
	 * Returns the shares for a given device object
	 * @see #getShares(INode) 
	 **/
	public static ShareData[] getSharesForDevice(Device device) throws ConnectionException{
		Validator.checkForNull(device);
		return ShareService.getInstance().getSharesForDevice(device);
	}
	
	/**
	 * Filter restricting what is included in a {@link PFile} folder share
	 * @see #share(Person[], PFile, PermissionsWrapper, String, int, ShareFilter)
	 */
	public abstract static class ShareFilter{
		public abstract String getDescription();
		/**
		 * Returns the selection described in the implementation class
		 */
		public abstract String getSelection();
		/**
		 * Returns the selection arguments for the getSelection() selection
		 */
		public abstract String[] getSelectionArgs();
		/**
		 * The method returns the filter as String.
		 */
		public abstract String encode();
		/**
		 * Prints the encoded form, the same string that is stored with the shared path.
		 */
		@Override public String toString(){return encode(); };
	}
	/**
	 * Exported ShareValidationRules that defines limitations on entity fields on the environment.
	 */
	public static class ShareValidationRules{
		/**
		 * Returns the length limit of the name (first name or full name fields)
		 * @return
		 */
		public static int getNameLengthLimit(){return 150;}
		/**
		 * Returns the length limit of the email address (id)
		 * @return
		 */
		public static int getEmailLengthLimit(){return 120;};
	}

	/**
	 * Index of shared local resources. sharedIndexes counts shares per clean path, sharedPaths
	 * maps a hashed path to its clean path, and sharedFilters maps systemUserID plus clean path to
	 * an encoded filter. Writes go through the lock.
	 */
	static class ResourceShareCache{
		private HashMap<String,Integer> sharedIndexes;
		private HashMap<String,String> sharedFilters;
		private HashMap<String,String> sharedPaths;// hashed path to clean path lookup
		private Object lock;
		
		ResourceShareCache(){
			sharedIndexes= new HashMap<String,Integer>();
			sharedFilters= new HashMap<String,String>();
			sharedPaths= new HashMap<String,String>();
			lock= new Object();
		}

		void clear(){
			synchronized(lock){
				sharedIndexes.clear();
				sharedPaths.clear();
				sharedFilters.clear();
			}
		}
		
		void addToIndex(RemoteShareData data) {
			synchronized(lock){
				Peer.log("addToIndex: "+data.cleanPath+","+data.nodeHash);
				// Adding the same clean path twice leaves its count at 2.
				if(sharedIndexes.containsKey(data.cleanPath)){
					sharedIndexes.put(data.cleanPath, sharedIndexes.get(data.cleanPath)+1);
				}else{
					sharedIndexes.put(data.cleanPath, 1);
				}
				sharedPaths.put(data.nodeHash, data.cleanPath);
				if(data.filter!=null){
					Peer.log("Added filter -> "+data.systemUserID+data.cleanPath);
					// The key is plain string concatenation, so user 7 and "/docs" give "7/docs".
					sharedFilters.put(data.systemUserID+data.cleanPath, data.filter);
					for(String key: sharedFilters.keySet()){
						Peer.log(" filter -> "+key);
					}
				}else{
					// Indexing without a filter drops any earlier filter for that user and path.
					sharedFilters.remove(data.systemUserID+data.cleanPath);
				}
			}
		}

		void removeFromIndex(int systemUserID,String hashedPath) {
			synchronized(lock){
				String cleanPath= sharedPaths.get(hashedPath);
				if(cleanPath!=null){
					// When the last share of a path goes, both the count and the hash lookup are
					// dropped. Otherwise only the count falls, from 2 to 1 for example.
					int count= sharedIndexes.get(cleanPath);
					if(count<=1){
						sharedIndexes.remove(cleanPath);
						sharedPaths.remove(hashedPath);
					}else{
						sharedIndexes.put(cleanPath, count-1);
					}
				}
			}
		}
		
		String getShareFilterForPath(int systemUserID, String path){
			Peer.log("ShareManager: getShareFilterForPath(): "+systemUserID+" - "+path+", "+sharedFilters.size());
			// The key must be built exactly as in addToIndex, user ID first and then the path.
			return sharedFilters.get(systemUserID+path);
		}
		/** 
		 * Returns the number of times the same resource is shared
		 */
		int getSharesCount(String cleanPath){
			synchronized(lock){
				Peer.log("ShareManager:getSharesCount(): for "+cleanPath);
				Integer count= sharedIndexes.get(cleanPath);
				// A path that was never indexed gives 0.
				return count==null?0:count;
			}
		}
		
		Set<String> getCleanPaths() {
			return sharedIndexes.keySet();
		}
		
		void printSharedPaths(){
			Peer.log("Debug: printSharedPath(): Count: "+sharedPaths.size());
			Collection<String> paths= sharedPaths.values();
			for(String path:paths){
				Peer.log("Debug: printSharedPath(): "+path);
			}
		}
		/**
		 * Lookup the path for a given hash that is used to identify a unique share resource
		 */
		String getPathForHash(String hashedPath) {
			synchronized(lock){
				Peer.log("getPathForHash: "+hashedPath);
				printSharedPaths();
				return sharedPaths.get(hashedPath);
			}
		}

	}
	/*
	 * The class is used for easy manipulation of the PFile + associated permissions on the ShareManager
	 */
	public static class PermissionsWrapper{
		private ArrayList<String> pList;
		public static PermissionsWrapper build(){
			return new PermissionsWrapper();
		}
		/**
		 * Add a permission to the list, null is ignored
		 * @see #build
		 */
		public PermissionsWrapper add(String permission){
			// Null is skipped, so it never shows up in the joined representation.
			if(permission!=null)
				pList.add(permission);
			return this;
		}
		public PermissionsWrapper(){
			pList= new ArrayList<String>();
		};
		/**
		 * Permissions are joined with no separator, so add("r").add("w") gives "rw".
		 */
		protected String toPermissionsRepresentation(){
			StringBuffer sb= new StringBuffer();
			for(String s: pList){
				sb.append(s);
			}
			return sb.toString();
		}
		public static boolean contains(String permissions, String permission){
			// This is a substring test on the joined form, so contains("rw", "w") is true. A null
			// permissions string gives false.
			return permissions==null?false:permissions.indexOf(permission)>-1;
		}
	}
}
