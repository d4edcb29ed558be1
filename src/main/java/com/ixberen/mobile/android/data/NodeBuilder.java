/*
 * Converts client-API objects into the Node records the Android lists show, and supplies each
 * node's description text and drawable icon. The inputs are local and remote files, devices,
 * namespaces, relations, persons, contacts and share lines. Each loadNodeData overload copies
 * identity, name, a type code, size and dates from one source object, keeps that object in
 * node.node, and usually calls the matching getNodeDescription overload for its text. Each
 * loadNodeDataArray overload maps an array element by element through its single-item overload.
 * getRoots assembles the top-level list on a worker thread, and getIcon later turns a node's type,
 * subType and a pixel size into a drawable id.
 */
package com.ixberen.mobile.android.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Device;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.INode;
import com.ixberen.client.api.Namespace;
import com.ixberen.client.api.PFile;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerFactory;
import com.ixberen.client.api.Person;
import com.ixberen.client.api.Relation;
import com.ixberen.client.api.RelationNode;
import com.ixberen.client.api.ShareData;
import com.ixberen.client.api.ShareManager;
import com.ixberen.mobile.android.R;
import com.ixberen.mobile.android.TApplication;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.media.MediaFilesystem;
import com.ixberen.mobile.android.mime.MimeIcon;
import com.ixberen.mobile.android.util.Format;
import com.ixberen.mobile.android.util.RemoteImage;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

public class NodeBuilder {
	
	/**
	 * Log tag passed to TLog in the error paths below.
	 */
	private static String TAG;

	public static String DETAILS_COLOR = "#393939";
	
	/**
	 * Default root list: the getTeradisk root, the sdcard root and every network device, online or
	 * not. Media roots are left out.
	 */
	public static Node[] getRoots() {
		return getRoots(true, true, true, false, false);
	}

	/**
	 * Same as the five-argument form, with media roots off and offline devices kept.
	 */
	public static Node[] getRoots(boolean local, boolean network,
			boolean teradisk) {
		return getRoots(local, network, teradisk, false, false);
	}

	/**
	 * Builds the top-level list in a fixed order: getTeradisk root, local storage, video and image
	 * roots, then network devices. The work runs on a new thread that the caller blocks on with
	 * join, so the call is synchronous. The Vector is the list the worker fills and the caller
	 * reads once join returns.
	 */
	public static Node[] getRoots(final boolean local, final boolean network,
			final boolean teradisk, final boolean media,
			final boolean connectedNetworkOnly) {

		final Vector<Node> nodes = new Vector<Node>();

		// roots are collected on a separate thread and awaited
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Root indexes are positional: element 0 becomes the sdcard root, 1 videos and 3
				// images. The array therefore needs at least four entries when media is requested,
				// and at least one when local is.
				PFile[] roots = PeerFactory.getFileSystemView().getRoots();
				if (teradisk) {
					nodes.add(getTeradisk());
				}
				if (local) {
					nodes.add(getSdcard(roots[0]));
				}

				if (media) {
					nodes.add(getVideos(roots[1]));
					nodes.add(getImages(roots[3]));
				}

				if (network) {
					// getNetwork returns null on a ConnectionException, and this check turns that
					// into no device entries rather than an exception.
					Node[] ns = getNetwork();
					if (ns != null && ns.length > 0) {
						for (Node n : ns) {
							// With connectedNetworkOnly set, devices whose isAvailable flag
							// (copied from Device.isOnline) is false are dropped; otherwise every
							// device is kept.
							if (!connectedNetworkOnly ||
									(connectedNetworkOnly && n.isAvailable)) {
								nodes.add(n);
							}
						}
					}
				}

			}
		});
		t.start();
		try {
			// If the caller is interrupted, the trace is printed and whatever nodes the worker has
			// added so far are returned.
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return nodes.toArray(new Node[nodes.size()]);

	}

	/**
	 * Fetches the device list, sorts it in place by status then name, and converts it. desc true
	 * picks StatusAndNameComparator and false picks its Asc variant. Returns null, not an empty
	 * array, when the fetch throws ConnectionException.
	 */
	public static Node[] getNetwork(boolean desc) {
		try {
			Device[] list = Device.getNetwork();

			Comparator<Device> comp;
			if (desc) {
				comp = new Device.StatusAndNameComparator();
			} else {
				comp = new Device.StatusAndNameComparatorAsc();
			}
			Arrays.sort(list, comp);
		
			return loadNodeDataArray(list);
		} catch (ConnectionException e) {
			TLog.error(TAG, TLog.getStackTraceString(e));

		}
		return null;

	}

	/**
	 * Uses the comparator selected by desc true.
	 */
	public static Node[] getNetwork() {
		return getNetwork(true);
	}

	/**
	 * Reuses the plain PFile conversion, then overwrites path and description with one localized
	 * label and the name with the sdcard category name. The row then shows neither the real parent
	 * path nor the date and size text.
	 */
	public static Node getSdcard(PFile sdcardDir) {
		Node sdcard = loadNodeData(sdcardDir);
		sdcard.description = sdcard.path = TApplication.getRString(R.string.NodeBuilder_1);
		sdcard.name = TApplication.getRString(R.string.fs_cat_name_Sdcard);
		return sdcard;
	}

	/**
	 * Same pattern as getSdcard with the video labels; the name set here is one of those getIcon
	 * compares against in its subType 17 branch.
	 */
	public static Node getVideos(PFile videoDir) {
		Node videos = loadNodeData(videoDir);
		videos.description = videos.path = TApplication.getRString(R.string.NodeBuilder_3);
		videos.name = TApplication.getRString(R.string.fs_cat_name_Videos);
		return videos;
	}

	public static Node getImages(PFile imageDir) {
		Node images = loadNodeData(imageDir);
		images.description = images.path = TApplication.getRString(R.string.NodeBuilder_5);
		images.name = TApplication.getRString(R.string.fs_cat_name_Images);
		return images;
	}

	/**
	 * Builds a synthetic root with no API object assigned to node.node. The description gains an
	 * offline suffix when Peer reports no connection, and writes are turned off through its
	 * permissions.
	 */
	public static Node getTeradisk() {
		Node teradiskNode = new Node();
		teradiskNode.name = "Teradisk";
		teradiskNode.isRoot = true;
		teradiskNode.type = Node.IXBEREN;
		teradiskNode.path = TApplication.getRString(R.string.NodeBuilder_55);
		if (Peer.isConnected()) {
			teradiskNode.description = TApplication.getRString(R.string.NodeBuilder_55);
		} else {
			teradiskNode.description = TApplication.getRString(R.string.NodeBuilder_55) + ". Offline";
		}
		teradiskNode._allowAction = true; // allow action

		teradiskNode.permissions = new Node.NodePermissions();
		teradiskNode.permissions.canWrite = false;
		return teradiskNode;
	}

	/**
	 * Only the type is set; every other field keeps Node's defaults.
	 */
	public static Node getSeparator() {
		Node sepNode = new Node();
		sepNode.type = Node.SEPARATOR;
		return sepNode;

	}

	/**
	 * Synthetic alert row with a fixed uid, so the row carries the same id each time it is built.
	 */
	public static Node getTransfersAlert() {
		Node pendingTransNode = new Node();
		pendingTransNode.name = pendingTransNode.path = TApplication.getRString(R.string.NodeBuilder_7);
		pendingTransNode.isRoot = true;
		pendingTransNode.type = Node.TRANSFER_ALERT;
		pendingTransNode.description = TApplication.getRString(R.string.NodeBuilder_8);
		pendingTransNode._allowAction = true; // allow action
		pendingTransNode.permissions = new Node.NodePermissions();
		pendingTransNode.permissions.canWrite = false;
		pendingTransNode.uid = 507617828;
		return pendingTransNode;
	}

	/**
	 * Like getTransfersAlert, but with its own fixed uid and isAvailable cleared.
	 */
	public static Node getDeviceAlert() {
		Node pendingTransNode = new Node();
		pendingTransNode.name = pendingTransNode.path = TApplication.getRString(R.string.NodeBuilder_9);
		pendingTransNode.isRoot = true;
		pendingTransNode.type = Node.DEVICE_ALERT;
		pendingTransNode.description =TApplication.getRString(R.string.NodeBuilder_10);
		pendingTransNode._allowAction = true; // allow action
		pendingTransNode.permissions = new Node.NodePermissions();
		pendingTransNode.permissions.canWrite = false;
		pendingTransNode.uid = 253808914;
		pendingTransNode.isAvailable = false;
		return pendingTransNode;
	}

	/**
	 * Dispatches on the runtime class and checks IFile first. An IFile is converted with
	 * showPathInfo true, so its description starts with the absolute path. Any other INode kind
	 * yields null, which callers must handle.
	 */
	public static Node loadGenericInode(INode item) {
		if (item instanceof IFile) {
			return loadNodeData((IFile) item, true);
		} else if (item instanceof PFile) {
			return loadNodeData((PFile) item);
		} else if (item instanceof Namespace) {
			return loadNodeData((Namespace) item);
		} else {
			return null;
		}
	}

	/**
	 * Maps the type string to a Node constant by exact, case-sensitive comparison, and unknown
	 * strings become UNDEFINED. uid is the object's hashCode. Size and date are zeroed and no
	 * description is set.
	 */
	public static Node loadNodeData(RelationNode item) {
		Node node = new Node();
		node.uid = item.hashCode();
		node.name = item.getName();

		if (item.getType().equals("FOLDER")) {
			node.type = Node.DIRECTORY;
		} else if (item.getType().equals("FILE")) {
			node.type = Node.FILE;
		} else if (item.getType().equals("NETWORK_FILE")) {
			node.type = Node.NETWORK_FILE;
		} else if (item.getType().equals("PERSON")) {
			node.type = Node.PERSON;
		} else {
			node.type = Node.UNDEFINED;
		}

		node.node = item;
		node.lentgh = 0;
		node.lastModified = 0;
		return node;
	}

	public static Node[] loadNodeDataArray(RelationNode[] items) {
		Node[] nodes = new Node[items.length];
		for (int i = 0; i < items.length; i++) {
			nodes[i] = loadNodeData(items[i]);
		}
		return nodes;
	}

	/**
	 * Every relation becomes a TRF node whose description is one fixed localized string.
	 */
	public static Node loadNodeData(Relation item) {
		Node node = new Node();
		node.uid = item.hashCode();
		node.name = item.getName();
		node.type = Node.TRF;

		node.node = item;
		node.lentgh = 0;
		node.lastModified = 0;
		node.description = getNodeDescription(item);
		return node;
	}

	public static Node[] loadNodeDataArray(Relation[] items) {
		Node[] nodes = new Node[items.length];
		for (int i = 0; i < items.length; i++) {
			nodes[i] = loadNodeData(items[i]);
		}
		return nodes;
	}

	/**
	 * Copies phone, email, name and UID into a ContactData and attaches the person itself with
	 * setPerson before delegating to the ContactData overload.
	 */
	public static Node loadNodeData(Person item) {

		ContactData contact = new ContactData();
		contact.setCellphone(item.getCellphone());
		contact.setEmail(item.getEmail());
		contact.setName(item.getName());
		contact.setId(item.getPersonUID());
		contact.setPerson(item);
		return loadNodeData(contact);
	}
	
	
	/**
	 * uid is the share line ID narrowed to int. The name comes from the shared-with person, so
	 * getPerson must not return null here.
	 */
	public static Node loadNodeData(ShareData item) {
		Node node = new Node();
		node.uid = item.getShareLineID().intValue();
		node.name = item.getPerson().getName();
		node.type = Node.SHARE_LINE;
		
		node.node = item;
		node.lentgh = 0;
		node.lastModified = 0;
		node.description = getNodeDescription(item);
		return node;

}
	
	

	/**
	 * Falls back to the email when the name is null. The raw type code depends on whether a person
	 * is attached. The long id is cast to int and keeps only its low 32 bits, e.g. 4294967297
	 * becomes 1.
	 */
	public static Node loadNodeData(ContactData item) {
		Node node = new Node();
		node.uid = (int) item.getId();
		node.name = (item.getName() == null ? item.getEmail() : item.getName());
		node.type = (item.person == null ? 70 : 16);

		node.node = item;
		node.lentgh = 0;
		node.lastModified = 0;
		node.description = getNodeDescription(item);
		return node;
	}

	public static Node[] loadNodeDataArray(Person[] items) {
		Node[] nodes = new Node[items.length];
		for (int i = 0; i < items.length; i++) {
			nodes[i] = loadNodeData(items[i]);
		}
		return nodes;
	}

	/**
	 * moreInfo is passed through unchanged to each element's description.
	 */
	public static Node[] loadNodeDataArray(PFile[] items, boolean moreInfo) {
		Node[] nodes = new Node[items.length];
		for (int i = 0; i < items.length; i++) {
			nodes[i] = loadNodeData(items[i], moreInfo );
		}
		return nodes;
	}

	
	public static Node[] loadNodeDataArray(ShareData[] items) {
		Node[] nodes = new Node[items.length];
		for (int i = 0; i < items.length; i++) {
			nodes[i] = loadNodeData(items[i]);
		}
		return nodes;
	}
	
	public static Node[] loadNodeDataArray(PFile[] items) {		
		return loadNodeDataArray(items, false);
	}

	public static Node loadNodeData(PFile item) {
		return loadNodeData(item, false );
	}
	
	/**
	 * Copies file metadata, sharing state and permissions from the PFile. For a file on a
	 * non-local device, path is prefixed with the device name and a colon: device Desk with parent
	 * /docs gives "Desk: /docs". Local files, and files with no device, show only the parent path.
	 */
	public static Node loadNodeData(PFile item, boolean moreInfo) {
		Node node = new Node();
		node.uid = item.hashCode();
		node.name = item.getName();
		// Roots and directories get the same code, so isRoot changes the result only for an item
		// that is a root but not a directory.
		node.type =  (item.isRoot() ? 57 : (item.isDirectory() ? 57 : 56));
		
		node.node = item;
		node.lentgh = item.length();
		node.lastModified = item.lastModified();
		node.path = (item.getDevice() != null && !item.getDevice().isLocal() ? item.getDevice().getName() + ": " : "") + item.getParentPath();
		node.description = getNodeDescription(item, moreInfo);
		node.hasDetails = true;
		node.isShared = item.isShared();
		node.isLocal = item.isLocal();
		node.subType = item.getObjectType();
		node.permissions = new Node.NodePermissions();
		node.permissions.canRead = item.canRead();
		node.permissions.canWrite = item.canWrite();
		node.hasThumb = item.isThumbAllowed();
		node._isOwner = item.isOwner();
		node._sharedChildCount = item.getSharedChildrenSize();
		TLog.error("NodeBuilder", "loadNodeData: _sharedChildCount: " + node._sharedChildCount + " item.canWrite() " + item.canWrite());
		
		// object type 3 is always shown as a root
		if (node.subType == 3) {
			// This overrides the type chosen above, so getIcon picks the icon from subType and
			// returns the floppy drawable for subType 3.
			node.type = Node.NETWORK_DIRECTORY;
		}

		return node;
	}

	public static Node[] loadNodeDataArray(Device[] items) {
		Node[] nodes = new Node[items.length];
		for (int i = 0; i < items.length; i++) {
			nodes[i] = loadNodeData(items[i]);
		}
		return nodes;
	}

	/**
	 * A device from another owner (isAlien) is named "Owner (Device)", e.g. owner Lee with device
	 * Desk gives "Lee (Desk)". uid is the peer ID. isAvailable mirrors isOnline, which getIcon
	 * uses for on and off icons and getRoots uses to filter. Writes are turned off, and ownership
	 * is the inverse of isAlien.
	 */
	public static Node loadNodeData(Device item) {
		TLog.info("Node", "fsCode: " + item.getFsCode() + ", 12");
		Node node = new Node();
		node.uid = item.getPeerID();
		
		node.name = (item.isAlien() ? item.getOwner().getName() + " (" + item.getName() + ")" : item.getName());
		// fsCode 12 marks a mobile device
		node.type = (item.getFsCode() == 12) ? 51 : 52;

		node.node = item;
		node.lentgh = 0;
		node.lastModified = 0;
		node.path = TApplication.getRString(R.string.NodeBuilder_0);
		String deviceType = item.getName();
		node.isAvailable = item.isOnline();
		
		node.description = getNodeDescription(item);

		node.permissions = new Node.NodePermissions();
		node.permissions.canWrite = false;
		node.hasDetails = true;
		
		node._wakeSupported = item.isWakeUpSupported();
		node._isOwner = !item.isAlien();
		return node;
	}

	public static Node[] loadNodeDataArray(Namespace[] items) {
		Node[] nodes = new Node[items.length];
		for (int i = 0; i < items.length; i++) {
			nodes[i] = loadNodeData(items[i]);
		}
		return nodes;
	}

	/**
	 * Namespaces get a fixed path label, actions turned off, and the cached flag copied from the
	 * namespace.
	 */
	public static Node loadNodeData(Namespace item) {
		Node node = new Node();
		node.uid = item.getUID();
		node.name = item.getName();
		node.type = Node.NAMESPACE;

		node.node = item;

		node.path = "Teradisk";
		node._allowAction = false; // allow action

		node.description = getNodeDescription(item);
		node._isCached = item.isCached();
		return node;
	}

	/**
	 * Defaults mark every node as having details and leave the path out of descriptions.
	 */
	public static Node[] loadNodeDataArray(IFile[] items) {
		return loadNodeDataArray(items, true, false);
	}

	/**
	 * showDetails overwrites the hasDetails value that loadNodeData set from isDirectory, so it
	 * applies to files too. showPathInfo is forwarded so each description starts with the absolute
	 * path.
	 */
	public static Node[] loadNodeDataArray(IFile[] items, boolean showDetails, boolean showPathInfo) {
		Node[] nodes = new Node[items.length];
		for (int i = 0; i < items.length; i++) {
			nodes[i] = loadNodeData(items[i], showPathInfo);
			nodes[i].hasDetails = showDetails;
		}
		return nodes;
	}

	/**
	 * Directories get raw type 1 and files 2, and hasDetails starts true only for directories.
	 * path is the fixed label joined directly to the parent path, with no separator added.
	 * Version, comments, gdata and cache fields are copied as they are.
	 */
	public static Node loadNodeData(IFile item, boolean showPathInfo) {
		Node node = new Node();
		node.uid = item.getUID();
		node.name = item.isDirectory() ? item.getName() : item.getName();
		node.type = item.isDirectory() ? 1 : 2;
		node.hasDetails = item.isDirectory();
		node.node = item;
		node.isComplete = item.isComplete();
		node.lastModified = item.lastModified();
		node.lentgh = item.length();

		node.path = "Teradisk" + item.getParentPath();
		node.isRelated = item.isRelated();
		node.isShared = item.isShared();
		node.versionNumber = item.versionNumber();

		node.description = getNodeDescription(item, showPathInfo);
		node.hasThumb = item.isThumbAllowed();
		node.comments = item.getComments();

		node.versionUID = item.getVersionUID();
		node.gdataID = item.getGdataID();
		node._isCached = item.isCached();


		node._allowAction = true; 

		return node;
	}

	public static Bitmap getNodePreview(Node node, Context context) {

		if (MimeIcon.checkEndsWithInStringArray(node.name, 
				context.getResources().getStringArray(R.array.mime_image))) {
			try {
				Peer p = Peer.getRunningInstance();

				IFile file = (IFile) node.node;
				String url = "http://" + p.getConnectionData().getClientDomain()
						+ "/transfer?id=" + file.getVersionUID() + "&thumbnail=yes";
				URL imageURL = new URL(url);
				return RemoteImage.getRemoteImage(imageURL);
			} catch (MalformedURLException e) {
				TLog.error(TAG, TLog.getStackTraceString(e));
			} catch (ConnectionException e) {
				TLog.error(TAG, TLog.getStackTraceString(e));
			}
		}
		return null;
	}

	/**
	 * Fixed localized text; the namespace argument is not read.
	 */
	public static CharSequence getNodeDescription(Namespace namespace) {
		String descrition = TApplication.getRString(R.string.NodeBuilder_11);
		return descrition;
	}

	public static CharSequence getNodeDescription(Relation relation) {
		String descrition = TApplication.getRString(R.string.NodeBuilder_23);
		return descrition;
	}
	

	/**
	 * Order: the optional absolute path on its own line, then the size and " - " for files only,
	 * then the modification date or, when the file is incomplete, a localized status string. A
	 * complete file shows "size - date"; a directory shows only the date.
	 */
	public static CharSequence getNodeDescription(IFile file, boolean showPathInfo) {
		StringBuffer srbf = new StringBuffer();

		if (showPathInfo) {
			srbf.append(file.getAbsolutePath());
			srbf.append("\n");
		}
		
		if (!file.isDirectory()) {
			srbf.append(Format.formatToKBString(file.length()));
			srbf.append(" - ");
		}
		if (file.isComplete()) {
			srbf.append(Format.formatDate(file.lastModified()));
		} else {
			srbf.append(TApplication.getRString(R.string.NodeBuilder_26));
		}

		return srbf.toString();
	}

	/**
	 * Date first, then " - " and size for non-directories. The StringBuffer itself is returned as
	 * the CharSequence.
	 */
	public static CharSequence getNodeDescription(File file) {

		StringBuffer strbf = new StringBuffer();

		strbf.append(Format.formatDate(file.lastModified()));
		if (!file.isDirectory()) {
			strbf.append(" - ");
			strbf.append(Format.formatToKBString(file.length()));
			
		}
		return strbf;
	}

	/**
	 * For files only, moreInfo adds two lines. The first is the device name with a label chosen by
	 * fsCode 12; the second is the absolute path. getDevice is called without a null check, so
	 * files described with moreInfo need a device.
	 */
	public static CharSequence getNodeDescription(PFile file, boolean moreInfo) {
		StringBuffer strbf = new StringBuffer();
		
		strbf.append(Format.formatDate(file.lastModified()));
		if (!file.isDirectory()) {
			strbf.append(" - ");
			strbf.append(Format.formatToKBString(file.length()));
			
			if (moreInfo) {
				strbf.append("\n");
				strbf.append( TApplication.getRString(R.string.NodeBuilder_30) + 
						file.getDevice().getName() + " (" + 
						(file.getDevice().getFsCode() == 12 ? TApplication.getRString(R.string.NodeBuilder_32)
								: TApplication.getRString(R.string.NodeBuilder_33)) + ")");
				strbf.append("\n");
				strbf.append(TApplication.getRString(R.string.NodeBuilder_36) + file.getAbsolutePath());
			}
		}
		return strbf.toString();
	}

	/**
	 * Only phone, email and name are copied, so the result depends on those three fields alone.
	 */
	public static CharSequence getNodeDescription(Person person) {
		ContactData contact = new ContactData();
		contact.setCellphone(person.getCellphone());
		contact.setEmail(person.getEmail());
		contact.setName(person.getName());
		return getNodeDescription(contact);
	}

	public static CharSequence getNodeDescription(ContactData person) {
		SpannableStringBuilder strbf = new SpannableStringBuilder();
		String description = "";

		// The phone line is skipped when the value is null or the literal text "null".
		if (person.getCellphone() != null && !person.getCellphone().equals("null")) {
			description += person.getCellphone() + " \n";
		}

		// A missing email is replaced by a localized placeholder, e.g. phone 555 and no email give
		// "555 \n" followed by the placeholder.
		if (person.getEmail() != null) {
			description += person.getEmail();
		} else {
			description += TApplication.getRString(R.string.NodeBuilder_40);
		}

		return description;
	}
	
	
	/**
	 * Builds an email line, then expiry text only when expire is later than create, then the
	 * filter description parsed from the filter data. A parse failure prints its trace and leaves
	 * out only the filter part.
	 */
	public static CharSequence getNodeDescription(ShareData shareData) {
		String description = "" ;
		
		SpannableStringBuilder strbf2 = new SpannableStringBuilder();

		if (shareData.getPerson().getEmail() != null ) {
			description += shareData.getPerson().getEmail() + " \n";
		}
		
		if (( shareData.getExpire() - shareData.getCreate() > 0) ) {
			description += TApplication.getRString(R.string.NodeBuilder_43) + Format.formatDate(shareData.getExpire());
		}
		
		
		// filters
			if( shareData.getFilterData() != null ) {
					ShareManager.ShareFilter sf;
					try {
						sf = MediaFilesystem.ImageFilters.buidFromString(shareData.getFilterData());
						description += sf.getDescription();
					} catch (Exception e) {e.printStackTrace();}
			}

		
		strbf2.append(description);			
		return description;
	}


	public static CharSequence getNodeDescription(Device device) {
		String deviceType = device.getPlatform();
		if (deviceType == null)
			deviceType = "";

		// For mobile devices (fsCode 12), the platform or a fallback is followed by a label. For
		// other devices, an empty platform becomes a fallback alone, and any other platform is
		// followed by a second label. A null platform is first treated as empty.
		if (device.getFsCode() == 12) {
			deviceType = (deviceType.equals("") ? TApplication.getRString(R.string.NodeBuilder_46) : deviceType)
					+ " " + TApplication.getRString(R.string.NodeBuilder_47);
		} else {
			if (deviceType.equals("")) {
				deviceType = TApplication.getRString(R.string.NodeBuilder_49);
			} else {
				deviceType = deviceType + " " + TApplication.getRString(R.string.NodeBuilder_50);
			}
		}

		// Result is "type, status" plus the owner's email on a new line for another owner's
		// device, e.g. platform null, fsCode 12, online gives fallback, a space, the label, ", "
		// and the online text.
		StringBuffer strbf = new StringBuffer();
		strbf.append(deviceType);
		strbf.append(", ");
		strbf.append((device.isOnline() ? TApplication.getRString(R.string.NodeBuilder_52)
				: TApplication.getRString(R.string.NodeBuilder_53)));
		if (device.isAlien()) {
			strbf.append("\n");
			strbf.append(device.getOwner().getEmail());
		}

		return strbf.toString();
	}

	/**
	 * Starts from the unknown drawable and replaces it according to node type. For size-dependent
	 * types, only 96 and 48 are recognised (plus 32 for namespaces), so other sizes keep the
	 * unknown icon. Files and network files use the MimeIcon lookup by name and size.
	 */
	public static int getIcon(Node node, final int size, Context context) {

		int id = R.drawable.unknown;
		switch (node.type) {

		// case 1 => Folder   case 2 => File
		
		// general FILE
		case Node.FILE: 
			id = MimeIcon.getMimeIconId(node.name, context.getApplicationContext(), size);
			break;
			
		case Node.NETWORK_FILE:
			id = MimeIcon.getMimeIconId(node.name, context.getApplicationContext(), size);
			break;
			
		case Node.DIRECTORY:
			switch (size) {
			case 96:
				id = R.drawable.folder_96;
				break;
			case 48:
				id = R.drawable.folder_48;
				break;
			default:
				break;
			}
			break;

		// //////////////////DESKTOP ROOTS/////////////////////////
		case Node.NETWORK_DIRECTORY: // FS ROOT
			// subType 0 gets the plain folder icon by size. Each listed nonzero subType gets its
			// own drawable, and unlisted subtypes fall back to folder_48 at any size.
			if (node.subType != 0) {
				switch (node.subType) {
				case 3:
					id = R.drawable.floppy_48;
					break;
				case 6:
					id = R.drawable.cdrom_unmount;
					break;
				case 7:
					id = R.drawable.hdd_net_48;
					break;
				case 8:
					switch (size) {
					case 96:
						id = R.drawable.sdcard_96;
						break;
					case 48:
						id = R.drawable.sdcard_48;
						break;
					default:
						break;
					}
					break;
				case 9:
					id = R.drawable.dvd_mount;
					break;
				case 16:
					id = R.drawable.hdd_48;
					break;
				case 17:
					// Chooses by name, compared case-insensitively with fixed English words and
					// with the localized category names that getVideos and getImages assign;
					// unmatched names get the "other" icon.
					switch (size) {
					case 96:
						if (node.name.equalsIgnoreCase("home"))
							id = R.drawable.home_96;
						else if (node.name.equalsIgnoreCase("desktop"))
							id = R.drawable.desktop_96;
						else if (node.name.equalsIgnoreCase("documents"))
							id = R.drawable.documents_96;
						else if (node.name.equalsIgnoreCase(TApplication.getRString(R.string.fs_cat_name_Videos)))
							id = R.drawable.videos_category_96;
						else if (node.name.equalsIgnoreCase(TApplication.getRString(R.string.fs_cat_name_Images)))
							id = R.drawable.images_category_96;
						else if (node.name.equalsIgnoreCase("music"))
							id = R.drawable.audio_96;
						else
							id = R.drawable.other_96;
						break;
					case 48:
						if (node.name.equalsIgnoreCase("home"))
							id = R.drawable.home_48;
						else if (node.name.equalsIgnoreCase("desktop"))
							id = R.drawable.desktop_48;
						else if (node.name.equalsIgnoreCase("documents"))
							id = R.drawable.documents_48;
						else if (node.name.equalsIgnoreCase(TApplication.getRString(R.string.fs_cat_name_Videos)))
							id = R.drawable.videos_category_48;
						else if (node.name.equalsIgnoreCase(TApplication.getRString(R.string.fs_cat_name_Images)))
							id = R.drawable.images_category_48;
						else if (node.name.equalsIgnoreCase("music"))
							id = R.drawable.audio_48;
						else
							id = R.drawable.other_48;
						break;

					default:
						break;
					}
					break;
				default:
					id = R.drawable.folder_48;
					break;
				}
			} else {
				switch (size) {
				case 96:
					id = R.drawable.folder_96;
					break;
				case 48:
					id = R.drawable.folder_48;
					break;
				default:
					break;
				}
			}
			break;

		case Node.NAMESPACE: // namespace
			switch (size) {
			case 96:
				id = R.drawable.namespace_96;
				break;
			case 48:
				id = R.drawable.namespace_48;
				break;
			// Size 32 reuses the 48-pixel namespace drawable.
			case 32:
				id = R.drawable.namespace_48;
				break;
			default:
				break;
			}
			break;

		case Node.CONTACT_INTERNAL: // local contact
			id = R.drawable.contact_32;
			break;
		case Node.PERSON: // person
			id = R.drawable.contact_tdk_32;
			break;

		case Node.SHARE_LINE: // share line
			id = R.drawable.contact_tdk_32;
			break;
					
			/////////////////////////////  DESKTOP  ////////////////////////////////
		case Node.MOBILE_PEER:
			// Peer icons depend on isAvailable, which loadNodeData(Device) copies from isOnline.
			switch (size) {
			case 96:
				if (node.isAvailable) {
					id = R.drawable.mobile_on_96;
				} else {
					id = R.drawable.mobile_off_96;
				}
				break;
			case 48:
				if (node.isAvailable) {
					id = R.drawable.mobile_on_48;
				} else {
					id = R.drawable.mobile_off_48;
				}
				break;
			default:
				break;
			}
			break;
		
		case Node.COMPUTER_PEER:
			switch (size) {
			case 96:
				TLog.error(TAG, "get computer icon");
				if (node.isAvailable) {
					id = R.drawable.computer_on_96;
				} else {
					id = R.drawable.computer_off_96;
				}
				break;
			case 48:
				if (node.isAvailable) {
					id = R.drawable.computer_on_48;
				} else {
					id = R.drawable.computer_off_48;
				}
				break;
			default:
				break;
			}
			break;

		/////////////////////////////  ALERTS  ////////////////////////////////
		case Node.DEVICE_ALERT:
			id = R.drawable.no_device;
			break;
		case Node.TRANSFER_ALERT:
			id = R.drawable.trans_alert_96;
			break;	
			
		////////////////////FRONT NODES //////////////////////////
		case Node.NETWORK:
			id = R.drawable.network_48;
			break;
		// At size 48 this root uses root_48, and other sizes besides 96 keep the unknown icon.
		case Node.IXBEREN:
			switch (size) {
			case 96:
				id = R.drawable.teradisk_96;
				break;
			case 48:
				id = R.drawable.root_48;
				break;
			default:
				break;
			}
			break;	
		
		///////////////////////////  SEARCH NODES   //////////////////
		case Node.SEARCH:
			id = R.drawable.search_48;
			break;
		case Node.TRF: // relation
			id = R.drawable.trf_48;
			break;
		

		default:
			break;
		}
		
		return id;

	}



}
