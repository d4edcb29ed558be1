/*
 * Models one peer of the network: its identity, addresses, online state, privileges and a JSON
 * string of platform properties. Static state holds the lazily fetched peer list (`network`) and
 * the cached local device built from the running Peer. Network update events find the matching
 * device by peer ID, set its online flag, release its blockers when it goes offline and clear its
 * cached connection type. An event for an unknown peer drops the whole list, so the next
 * getNetwork call fetches it again. File, property and power operations use the local file system
 * view when the device is local, and PeerFileSystem otherwise.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.util.ObjectCopy;

import java.io.File;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Comparator;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class Device implements Serializable {
	
	private static final long serialVersionUID = 2101766343940987421L;
	
	private String name;
	private String externalIP;
	private String internalIP;
	private int peerID;
	private int systemUserID;
	private boolean isOnline;
	protected int majorProtocolVersion;
	private int fsCode;
	private Owner owner;
	private boolean isLocal = false;	
	
	//Cache network link status for optimization
	protected NetworkConnectivity.P2PConnectionType cachedConnTypeStatus = null;
	
	// contains resources that must be release if connection fails
	private final HashSet <Peer.Blocker> blockers = new HashSet<Peer.Blocker>();
	/**
	 * Blockers registered here are released by injectNetworkEvent when an update reports this
	 * device offline.
	 */
	protected void registerBlocker (Peer.Blocker b) { blockers.add(b); }
	private void releaseBlockers () {
		for(Peer.Blocker b : blockers){
			b.release();
		}
	}
	
	/**
	 * When set, shutdown is refused, and wake-up is refused unless privileges are present.
	 */
	protected boolean isAlien;
	
	/**
	 * Set only when the running Peer is reachable, so later calls that fall back stay uncached and
	 * try again.
	 */
	protected static Device _thisDevice = null;
	/**
	 * Filled lazily by getNetwork and reset to null by injectNetworkEvent when an event names a
	 * peer not in the list.
	 */
	protected static Device[] network;
	
	/**
	 * JSON object text; getPlatform reads its "os" key and setProperty adds keys to it.
	 */
	protected String platformData; 
	/**
	 * Letter flags read with indexOf: "w" allows writing and "s" allows wake-up; null means
	 * writing is allowed.
	 */
	public String privileges = null;

	
	public boolean isLocal() {
		return isLocal;
	}
	
	public boolean isNetConnTypeCached(){
		return cachedConnTypeStatus != null;
	}
	
	/**
	 * Returns the cached local device if there is one; otherwise builds it from the running peer's
	 * settings and connection data and caches it.
	 */
	public static Device thisDevice() {
		Device device;
		
		if (_thisDevice != null){
			device = _thisDevice;
			
		}else{
			
			try {
				Peer peer = Peer.getRunningInstance();
				_thisDevice = new Device();
				_thisDevice.name = peer.getSettings().getDeviceName();
				_thisDevice.peerID = peer.getSettings().getPeerUID();
				_thisDevice.externalIP = peer.getConnectionData().getExternalIP();
				_thisDevice.internalIP = Peer.HOST_ADDRESS;
				_thisDevice.isOnline = true;
				_thisDevice.fsCode = PeerFactory.getFileSystemView().getFsCode();				
				_thisDevice.isLocal = true;				
				_thisDevice.platformData = Peer.HostInfo.getJSONRepresentaion();
				
				device = _thisDevice;
				
			} catch (ConnectionException e) {
				
				// Fallback when no peer is running: offline, peer ID 0, both addresses set to
				// HOST_ADDRESS, and an empty name if the host name can't be resolved.
				device = new Device();
				try {
					device.name = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException e1) {
					device.name = "";
				}
				
				device.peerID = 0;
				device.externalIP = device.internalIP = Peer.HOST_ADDRESS;
				device.isOnline = false;
				device.fsCode = PeerFactory.getFileSystemView().getFsCode();
				device.isLocal = true;		
				device.platformData = Peer.HostInfo.getJSONRepresentaion();
			}
		}
		
		return device;
	}
	
	/**
	 * Returns the text before the first comma of the "os" property, e.g. "Linux,x86" gives
	 * "Linux". Null if there is no data, the JSON is malformed or the key is missing.
	 */
	public String getPlatform(){
		String platform;
		
		if(platformData == null) {
			platform = null;
			
		}else{
			try {
				JSONObject prop = new JSONObject(platformData);
				platform = prop.getString("os").split(",")[0];
				
			} catch (JSONException e) {
				e.printStackTrace();
				platform = null;
			}
		}
		
		return platform;
	}
	
	/**
	 * The remote store is updated first, so the local JSON copy changes only if that call
	 * succeeds; JSON errors after it are printed and do not propagate.
	 */
	public void setProperty (String key, String value) throws ConnectionException, PropertyException {
		synchronized(this){
			try {				
				PeerFileSystem.getInstance().setProperty(peerID, key, value);
				JSONObject props = (platformData == null) ? new JSONObject() : new JSONObject(platformData);
				props.put(key, value);
				platformData = props.toString();
				
			}catch(PropertyException e){
				throw(e);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A local device with a connected peer asks the file system and ignores the cached JSON; any
	 * failure there yields null. Other devices read the cached JSON, returning null for a missing
	 * key.
	 */
	public String getProperty (String key) {		
		String value = null;
		
		//If Peer is running on same device, call locally..
		if(isLocal && Peer.isConnected()){
			try {
				value = PeerFileSystem.getInstance().getProperty(peerID, key);
			} catch (PropertyException | ConnectionException e) { }
			
		}else{
			if(platformData == null) return null;
			try {
				JSONObject props = new JSONObject(platformData);
				if(props.has(key)) value = props.getString(key);
			} catch (JSONException e) { /* Do nothing */ }
		}
		
		return value;
	}
		
	/**
	 * Returns true if this device supports remote wake up
	 */
	public boolean isWakeUpSupported(){
		
		/* Unsupported if local */
		if(isLocal) return false;
		
		/* Unsupported if target device is an alien device */
		if(isAlien && (privileges == null)) return false;
		
		/* Unsupported if user does not have wake up privileges... */
		if((privileges != null) && (privileges.indexOf("s") == -1)) return false;		
		
		// Needs API level 8 or above; a missing or non-numeric property gives -1, so the check
		// fails.
		return (_getAndroidAPIVersion() >= 8);		
	}
	
	public boolean isShutdownSupported(){		
		return (!isAlien);		
	}
	
	public void shutdown () throws ConnectionException{
		Peer.log("Sgutdown: " + peerID);			
		if(isAlien) throw new ConnectionException("Cannot disconnect this device", 12);			
		PeerFileSystem.getInstance().shutdown(peerID);
	}
	
	/**
	 * A ConnectionException from the wake request is only printed. With block set, the call waits
	 * until isOnline turns true or the attempts run out.
	 */
	public void wakeUp (boolean block) throws WakeUpException {
		if(!isWakeUpSupported()) throw new WakeUpException("Operation not supported by device");
		
		try {
			PeerFileSystem.getInstance().wakeup(peerID);
		} catch (ConnectionException e){
			e.printStackTrace();
		} 
		
		if(block) {
			// 40 waits of one second each bound blocking at about 40 seconds; each pass checks
			// isOnline again, and injectNetworkEvent sets it.
			int attempts = 40;
			Lock lock = new ReentrantLock();
            Condition waitingForResult = lock.newCondition();
            
            lock.lock();
            try {
            	// poll once per second until the device comes online
            	for(int i = 0; (i < attempts) && (!isOnline); i++){
                	waitingForResult.await(1000, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
                lock.unlock();
            }			
		}			
	}
	
	/**
	 * Returns -1 when the property is absent or cannot be parsed as an integer.
	 */
	private int _getAndroidAPIVersion() {
		String api = null;
		
		try {
			api = getProperty("android.apiversion");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int i;
		try {
			i = (api == null) ? -1 : Integer.parseInt(api);
		} catch (NumberFormatException e) {
			i = -1;
		}
		
		return i;
	}
	
	/**
	 * Status 11 or 12 marks the device online; any other status marks it offline and releases its
	 * blockers. Either way the cached connection type is cleared and the protocol version is
	 * updated.
	 */
	protected static void injectNetworkEvent(NetworkUpdateEvent nue){
		
		if(network != null) {
			boolean found = false;
			
			for(Device d : network){			
				if(d.peerID != nue.peerUID) continue;
							
				if((nue.networkStatus == 11) || (nue.networkStatus == 12)) {
					d.setOnline(true);	
					
				} else {
					
					d.setOnline(false);					
					d.releaseBlockers();					
				}
				
				//Invalidate cache...
				d.cachedConnTypeStatus = null;
				d.majorProtocolVersion = nue.majorProtocolVersion;
					
				found = true;
				break;
			}
			
			// An event for a peer missing from the list discards the list so getNetwork reloads
			// it.
			if(!found) Device.network = null;
		}		
	}
	
	/**
	 * Hashes only peerID, which matches equals, so devices with the same ID collide in sets and
	 * maps.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + peerID;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Device other = (Device) obj;
		if (peerID != other.peerID)
			return false;
		return true;
	}

	/**
	 * Searches only the cached peer list, so the local device is not found unless it appears
	 * there; an unknown ID gives null.
	 */
	public static Device getDeviceById (int deviceID) throws ConnectionException {
		Peer.getRunningInstance();
		Device [] _net = getNetwork();
		
		if(_net != null){
			for(Device d : _net){
				if(d.getPeerID() == deviceID) return d;			
			}
		}		
		
		return null;		
	}
	
	/**
	 * Fetches the peer list once and reuses it until injectNetworkEvent clears it.
	 */
	public synchronized static Device[] getNetwork() throws ConnectionException {
		
		Peer.getRunningInstance();
		
		if(network == null){
			network = PeerFileSystem.getInstance().getPeers();
		}
		
		return network;
	}
	
	/**
	 * With includeLocalDev, returns a new array with thisDevice appended, e.g. 3 peers give length
	 * 4 with the local device at index 3; otherwise returns the cached array itself.
	 */
	public static Device[] getNetwork(boolean includeLocalDev) throws ConnectionException {
		Device[] _network;
		
		network = getNetwork();
		
		if(includeLocalDev){
			_network = new Device[network.length + 1];
			System.arraycopy(network, 0, _network, 0, network.length);
			_network[network.length] = thisDevice();					
				
		}else{
			_network = network;
		}
		
		return _network;
	}

	public PFile[] listRoots () throws ConnectionException {

		synchronized(this){
			PFile[] roots;

			if(isLocal){
				roots = PeerFactory.getFileSystemView().getRoots();

			}else{
				roots = PeerFileSystem.getInstance().listRoots(this);				
			}
			return roots;
		}
	}
	
	public static PFile getThumbnail(PFile target, int thumbnailType) throws ConnectionException {
		return getThumbnail(target, thumbnailType, target.isLocal);
	}	

	/**
	 * A local request builds the thumbnail from the file at the target's absolute path. A remote
	 * request lists that path with the thumbnail type and returns the first entry, or null when
	 * nothing comes back.
	 */
	public static PFile getThumbnail(PFile target, int thumbnailType, boolean localThumbnail) throws ConnectionException {
		PFile file = null;

		if((localThumbnail) || (target.isLocal)) {
			file = PeerFactory.getFileSystemView().getThumbnail(new File(target.getAbsolutePath()), thumbnailType, false);

		}else{
			PFile result[] = PeerFileSystem.getInstance().list(target.getDevice(), target.getAbsolutePath(), thumbnailType);

			if(result.length > 0) file = result[0];
		}

		return file;
	}	

	/**
	 * Uses thumbnail type 11 by default.
	 */
	public PFile[] list (String path) throws ConnectionException {	
		return list(path, 11);
	}
	
	/**
	 * For a local device the thumbnail type is ignored and the directory is read from the local
	 * file system.
	 */
	public PFile[] list (String path, int thumbnailType) throws ConnectionException {		
		return (isLocal) ? PeerFactory.getFileSystemView().getLocalFiles(new File(path), false) : PeerFileSystem.getInstance().list(this, path, thumbnailType);
	}
		
	public void uploadToTeradisk(PFile pfile, IFile idirectory) throws ConnectionException, TransferenceException{
		PeerFileSystem.getInstance().transfer(pfile, idirectory, this);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExternalIP() {
		return externalIP;
	}

	protected void setExternalIP(String externalIP) {
		this.externalIP = externalIP;
	}

	public String getInternalIP() {
		return internalIP;
	}

	protected void setInternalIP(String internalIP) {
		this.internalIP = internalIP;
	}

	public int getPeerID() {
		return peerID;
	}

	protected void setPeerID(int peerID) {
		this.peerID = peerID;
	}

	public boolean isOnline() {
		return isOnline;
	}

	protected void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public int getFsCode() {
		return fsCode;
	}

	protected void setFsCode(int fsCode) {
		this.fsCode = fsCode;
	}

	@Override
	public Device clone(){
		Device tn = (Device)ObjectCopy.copy(this);
		return tn;
	}

	public boolean isAlien() {
		return isAlien;
	}

	protected void setAlien(boolean isAlien) {
		this.isAlien = isAlien;
	}

	public int getSystemUserID() {
		return systemUserID;
	}

	protected void setSystemUserID(int systemUserID) {
		this.systemUserID = systemUserID;
	}
	
	/**
	 * Null privileges allow writing; otherwise the string must contain "w".
	 */
	public boolean canWrite () {		
		return (privileges == null) || (privileges.indexOf("w") != -1);		
	}

	public Owner getOwner() {
		return owner;
	}

	protected void setOwner(Owner owner) {
		this.owner = owner;
	}
	// sorting classes
	
	public static class StatusAndNameComparator implements Comparator<Device> {		
		/**
		 * Puts online devices before offline ones and then sorts by name, ignoring case; both
		 * names must be non-null.
		 */
		@Override
		public int compare(Device node1, Device node2) {
			
			if ((node1.isOnline) && (!node2.isOnline)) {
				return -1;
			} else if ((!node1.isOnline) && (node2.isOnline)) {
				return 1;
			} else {
				return node1.name.compareToIgnoreCase(node2.name);
			}
		}
	}
	

	public static class StatusAndNameComparatorAsc implements Comparator<Device> {
		
		@Override
		public int compare(Device node1, Device node2) {
			int result;
			// Negates the base comparison, so offline devices come first and names run in
			// descending order.
			StatusAndNameComparator comparator = new StatusAndNameComparator();
			
			result = comparator.compare(node1, node2) * -1;
			return result;
		}
	}
	

	/**
	 * Class that holds device owner information
	 */
	public static class Owner implements Serializable {

		private static final long serialVersionUID = -2425278137523989596L;

		protected String email;
		protected String name;
		protected String userUID;
		protected String imageURL;

		protected Owner(String name, String email, String userUID, String imageURL) {
			this.email = email;
			this.name = name;
			this.userUID = userUID;
			this.imageURL = imageURL;
		}

		public String getEmail() {
			return email;
		}

		public String getName() {
			return name;
		}

		public String getImageURL() {
			// Joins the base and the user UID, e.g. "img/" and "42" give "img/42"; null if either
			// is missing.
			return imageURL == null ? null : (userUID == null ? null : (imageURL + userUID));
		}

		public String getUserUID() {
			return userUID;
		}
	}
}
