package standin;

import com.ixberen.client.api.IFile;
import com.ixberen.client.api.PFile;
import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.data.GDataMessage;
import com.ixberen.common.protocol.data.GDataReplyMessage;
import com.ixberen.common.protocol.data.NetworkUpdateMessage_V2;
import com.ixberen.common.protocol.data.PeerListFilesMessage_V3;
import com.ixberen.common.protocol.data.PeerListSharedFilesMessage_V4;
import com.ixberen.common.protocol.data.PeerNodeShareMessage_V4;
import com.ixberen.common.protocol.data.PeerNodeShareReplyMessage_V4;
import com.ixberen.common.protocol.data.PersonCommandMessage;
import com.ixberen.common.protocol.data.PersonCommandReplyMessage;
import com.ixberen.common.protocol.data.ShareCommandMessage;
import com.ixberen.common.protocol.data.ShareCommandReplyMessage;
import com.ixberen.common.protocol.data.ShareNotificationMessage_V5;
import com.ixberen.common.protocol.data.TRFCommandMessage;
import com.ixberen.common.protocol.data.TRFCommandReplyMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the service's share server, kept in memory: each account's persons and workgroups, its shares of cloud
 * folders and files and of device folders (a person whose e-mail is another account's gets to see the device and
 * browse the shared folder), and its relations (a cloud file with files, folders, remote files and persons joined to
 * it). Google Docs cannot be had here: a copy to Google Docs is answered plainly, with an id made from the version,
 * or with an error when no Google user and password are given.
 */
class Shares {

	static final long DAY = 24L * 60 * 60 * 1000;

	static class Person {
		final int id;
		final Account account;
		String name;
		String email;
		String cellphone;
		Workgroup group;

		Person(int id, Account account) {
			this.id = id;
			this.account = account;
		}
	}

	static class Workgroup {
		final int id;
		final Account account;
		String name;

		Workgroup(int id, Account account, String name) {
			this.id = id;
			this.account = account;
			this.name = name;
		}
	}

	/** A share with one person and its one share line: a cloud folder (type 0), a file version (1) or a device folder (2). */
	static class Share {
		final int id;
		final String uid = UUID.randomUUID().toString();
		final Account owner;
		final Person person;
		final Account target;
		final long created = System.currentTimeMillis();
		long expires;
		String comment;
		String privileges;
		int nodeType;
		int nodeID;
		String nodeHash;
		Devices.Device device;
		String path;

		Share(int id, Account owner, Person person, Account target) {
			this.id = id;
			this.owner = owner;
			this.person = person;
			this.target = target;
		}

		boolean live() {
			return expires == created || expires > System.currentTimeMillis();
		}
	}

	/** One item of a relation: a person, a file version, a folder or another device's file (its JSON). */
	static class Item {
		final String type;
		final int id;
		final JSONObject remote;

		Item(String type, int id, JSONObject remote) {
			this.type = type;
			this.id = id;
			this.remote = remote;
		}
	}

	static class Relation {
		final long id;
		final Account account;
		final int version;
		String name;
		boolean shared;
		final List<Item> items = new ArrayList<Item>();

		Relation(long id, Account account, String name, int version) {
			this.id = id;
			this.account = account;
			this.name = name;
			this.version = version;
		}
	}

	private final Server server;
	private int next = 1;
	private final List<Workgroup> workgroups = new ArrayList<Workgroup>();
	private final List<Person> persons = new ArrayList<Person>();
	private final List<Share> shares = new ArrayList<Share>();
	private final List<Relation> relations = new ArrayList<Relation>();
	/** version id → the id of its Google Docs copy */
	private final Map<Integer, String> gdata = new ConcurrentHashMap<Integer, String>();

	Shares(Server server) {
		this.server = server;
		server.on(58, d -> new PersonCommandMessage(), this::personCommand);
		server.on(79, d -> new ShareCommandMessage(), this::shareNode);
		server.on(65, d -> new PeerNodeShareMessage_V4(), this::shareFolder);
		server.on(78, d -> new TRFCommandMessage(), this::relationCommand);
		server.on(48, d -> new GDataMessage(), this::googleDocs);
	}

	/* ---- what other parts of the stand-in ask ---- */

	/**
	 * The login's extra metadata: remote sharing is on, and the device hears of the shares of its folders, which it
	 * checks against those it keeps.
	 */
	synchronized String metadata(Account a, int peerID) throws IOException {
		try {
			JSONArray list = new JSONArray();
			for (Share sh : shares) {
				if (sh.owner == a && sh.device != null && sh.device.id == peerID && sh.live()) {
					list.put(remoteShareData(sh));
				}
			}
			return new JSONObject().put("feature_remote_sharing", true).put("remote_sharing_data", list).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The devices of other accounts that have shared a folder with the account, for its device list.
	 */
	synchronized List<JSONObject> aliens(Account a) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		List<Devices.Device> seen = new ArrayList<Devices.Device>();
		for (Share sh : shares) {
			if (sh.target == a && sh.device != null && sh.live() && !seen.contains(sh.device)) {
				seen.add(sh.device);
				JSONObject jo = sh.device.toJSON();
				jo.put("isAlien", true);
				jo.put("ownerName", sh.owner.name);
				jo.put("ownerEmail", sh.owner.email);
				jo.put("ownerUserUID", sh.owner.userID + "");
				jo.put("ownerImageURL", "http://" + server.clientDomain + "/engine?action=profileimage&user=");
				jo.put("privilegies", sh.privileges);
				list.add(jo);
			}
		}
		return list;
	}

	/**
	 * A listing of another account's device becomes a listing of what it shares with the asking account (roots: the
	 * shared folders; else a folder within them), or null when it shares nothing with it.
	 */
	synchronized PeerListSharedFilesMessage_V4 sharedListing(Session s, PeerListFilesMessage_V3 request) throws IOException {
		JSONArray hashes = new JSONArray();
		try {
			for (Share sh : shares) {
				if (sh.target == s.account && sh.device != null && sh.device.id == request.getDestinationPeerID() && sh.live()) {
					hashes.put(remoteShareData(sh));
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (hashes.length() == 0) {
			return null;
		}
		PeerListSharedFilesMessage_V4 listing = new PeerListSharedFilesMessage_V4();
		listing.setPath(request.getPath());
		listing.setRequestingPeerID(request.getRequestingPeerID());
		listing.setDestinationPeerID(request.getDestinationPeerID());
		listing.setTransactionID(request.getTransactionID());
		listing.setListingType((byte) (request.getIsRoot() ? 2 : 3));
		listing.setStart(request.getStart());
		listing.setAmount(request.getAmount());
		listing.setAttemptDirect(request.getAttemptDirect());
		listing.setThumbKind(request.getThumbKind());
		listing.setRequestingSystemUserID(s.account.userID);
		listing.setVisitorName(s.account.name);
		listing.setVisitorEmail(s.account.email);
		listing.setHashes(hashes.toString());
		listing.setUserUID(s.account.userID + "");
		return listing;
	}

	/** How many live shares a cloud folder (type 0) or file version (type 1) has. */
	synchronized int count(Account a, int nodeType, int nodeID) {
		int count = 0;
		for (Share sh : shares) {
			count += sh.owner == a && sh.nodeType == nodeType && sh.nodeID == nodeID && sh.live() ? 1 : 0;
		}
		return count;
	}

	/** The id of the version's Google Docs copy, or null. */
	String gdataID(int version) {
		return gdata.get(version);
	}

	/** The kinds of file that Google Docs takes: documents, spreadsheets, presentations and text. */
	static boolean isDocument(File f) {
		return f.getName().toLowerCase().matches(".*\\.(docx?|xlsx?|pptx?|odt|ods|odp|rtf|txt|csv)");
	}

	/* ---- JSON as ObjectBuilder reads it ---- */

	private static JSONObject person(Person p) throws JSONException {
		return new JSONObject().put("name", p.name).put("email", p.email).put("participantID", p.id)
				.put("cellphone", p.cellphone == null ? JSONObject.NULL : p.cellphone);
	}

	private JSONObject workgroup(Workgroup g) throws JSONException {
		JSONArray participants = new JSONArray();
		for (Person p : persons) {
			if (p.group == g) {
				participants.put(person(p));
			}
		}
		return new JSONObject().put("name", g.name).put("workGroupID", g.id).put("participants", participants);
	}

	private static JSONObject share(Share sh) throws JSONException {
		JSONObject line = new JSONObject().put("nodeID", sh.device == null ? sh.nodeID : JSONObject.NULL).put("nodeType", sh.nodeType)
				.put("shareLineID", sh.id).put("nodeHash", sh.nodeHash);
		JSONObject jo = new JSONObject().put("shareID", sh.id).put("systemUserID", sh.owner.userID).put("owner", sh.owner.name)
				.put("participantID", sh.person.id).put("shareUID", sh.uid).put("create", sh.created).put("expire", sh.expires)
				.put("comment", sh.comment == null ? "" : sh.comment).put("waitingForRegistration", sh.target == null)
				.put("privileges", sh.privileges == null ? JSONObject.NULL : sh.privileges).put("participant", person(sh.person))
				.put("shareLines", new JSONArray().put(line));
		if (sh.target != null) {
			jo.put("targetSystemUserID", sh.target.userID);
		}
		return jo;
	}

	/** As RemoteShareData.toObject reads it. */
	private static JSONObject remoteShareData(Share sh) throws JSONException {
		return new JSONObject().put("systemUserID", sh.target == null ? 0 : sh.target.userID).put("shareUID", sh.uid)
				.put("nodeHash", sh.nodeHash).put("shareLineID", sh.id).put("privilegies", sh.privileges == null ? JSONObject.NULL : sh.privileges);
	}

	/* ---- persons, workgroups and share lists (58 → 59) ---- */

	private Workgroup group(Account a, int id) {
		for (Workgroup g : workgroups) {
			if (g.account == a && g.id == id) {
				return g;
			}
		}
		return null;
	}

	/** Persons made without a workgroup go to the account's first one, "Contacts" when it has none. */
	private Workgroup group(Account a, JSONObject command) {
		if (!command.isNull("workgroupID")) {
			return group(a, command.optInt("workgroupID"));
		}
		for (Workgroup g : workgroups) {
			if (g.account == a) {
				return g;
			}
		}
		Workgroup g = new Workgroup(next++, a, "Contacts");
		workgroups.add(g);
		return g;
	}

	private Person person(Account a, int id) {
		for (Person p : persons) {
			if (p.account == a && p.id == id) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The person a share names (personID, personName, personEmail, personCellphone): one of the account's, or a new
	 * one, the same as one of the account's with that e-mail.
	 */
	private Person person(Account a, JSONObject jo) throws JSONException {
		if (!jo.isNull("personID")) {
			return person(a, jo.getInt("personID"));
		}
		JSONObject command = new JSONObject().put("name", jo.optString("personName")).put("email", jo.optString("personEmail"))
				.put("cellphone", jo.isNull("personCellphone") ? JSONObject.NULL : jo.getString("personCellphone"));
		return newPerson(a, group(a, command), command);
	}

	private Person newPerson(Account a, Workgroup g, JSONObject command) throws JSONException {
		for (Person p : persons) {
			if (p.account == a && p.group == g && p.email != null && p.email.equalsIgnoreCase(command.optString("email"))) {
				return p;
			}
		}
		Person p = new Person(next++, a);
		persons.add(p);
		update(p, g, command);
		return p;
	}

	private static void update(Person p, Workgroup g, JSONObject command) throws JSONException {
		p.group = g;
		p.name = command.getString("name");
		p.email = command.isNull("email") ? "" : command.getString("email");
		p.cellphone = command.isNull("cellphone") ? null : command.getString("cellphone");
	}

	private static String failure(String message) throws JSONException {
		return new JSONObject().put("status", false).put("message", message).put("type", 1).toString();
	}

	private static String success(JSONObject response) throws JSONException {
		return new JSONObject().put("status", true).put("response", response).toString();
	}

	private synchronized void personCommand(Session s, Message m) throws IOException {
		Account a = s.account;
		PersonCommandReplyMessage reply = new PersonCommandReplyMessage();
		reply.setTransactionID(m.getTransactionID());
		try {
			JSONObject command = new JSONObject(((PersonCommandMessage) m).getCommand());
			String type = command.getString("commandType");
			reply.setCommand(type);
			String result = new JSONObject().put("status", true).toString();
			if (type.equals("GET_WKGRP")) {
				JSONArray list = new JSONArray();
				for (Workgroup g : workgroups) {
					if (g.account == a && (command.isNull("name") || g.name.equals(command.getString("name")))) {
						list.put(workgroup(g));
					}
				}
				result = command.isNull("name") ? list.toString() : list.length() > 0 ? list.get(0).toString() : "{}";
			} else if (type.equals("CREATE_PERSON") || type.equals("UPDATE_PERSON")) {
				Workgroup g = group(a, command);
				Person p = type.equals("UPDATE_PERSON") ? person(a, command.getInt("personID")) : null;
				if (command.optString("name").trim().isEmpty() || g == null || type.equals("UPDATE_PERSON") && p == null) {
					result = failure(g == null ? "No such workgroup" : p == null && type.equals("UPDATE_PERSON") ? "No such person" : "A person needs a name");
				} else {
					if (p == null) {
						p = newPerson(a, g, command);
					} else {
						update(p, g, command);
					}
					result = success(person(p));
				}
			} else if (type.equals("CREATE_WKGRP") || type.equals("UPDATE_WKGRP")) {
				Workgroup g = type.equals("UPDATE_WKGRP") ? group(a, command.getInt("workgroupID")) : null;
				if (type.equals("UPDATE_WKGRP") && g == null) {
					result = failure("No such workgroup");
				} else {
					if (g == null) {
						g = new Workgroup(next++, a, command.getString("name"));
						workgroups.add(g);
					}
					g.name = command.getString("name");
					result = success(workgroup(g));
				}
			} else if (type.equals("DELETE_WKGRP")) {
				Workgroup g = group(a, command.getInt("workgroupID"));
				workgroups.remove(g);
				persons.removeIf(p -> g != null && p.group == g);
			} else if (type.equals("DELETE_PERSON")) {
				persons.remove(person(a, command.getInt("participantID")));
			} else if (type.equals("DELETE_SHARE_LINE")) {
				shares.removeIf(sh -> sh.owner == a && sh.id == command.optLong("shareLineID"));
			} else {
				// GET_PERSONS_FOR_SHARE (a cloud node's), RDS_GET_PERSONS_FOR_SHARE (a device's, or one of its folders'),
				// RDS_LIST_ALL (the account's device shares)
				JSONArray list = new JSONArray();
				for (Share sh : shares) {
					boolean cloud = type.equals("GET_PERSONS_FOR_SHARE") && sh.device == null && sh.nodeType == command.getInt("nodeType")
							&& sh.nodeID == command.getInt("nodeID");
					boolean device = type.startsWith("RDS_") && sh.device != null && (type.equals("RDS_LIST_ALL")
							|| sh.device.id == command.getInt("peerID") && (command.isNull("path") || sh.path.equals(command.getString("path"))));
					if (sh.owner == a && sh.live() && (cloud || device)) {
						list.put(share(sh));
					}
				}
				result = list.toString();
			}
			reply.setCommandResult(result);
		} catch (JSONException | RuntimeException e) {
			// the client reads the command's name as one it knows, and takes any result
			reply.setCommand(reply.getCommand() == null ? "GET_WKGRP" : reply.getCommand());
			reply.setCommandResult("{\"status\":false}");
		}
		s.sendLater(reply);
	}

	/* ---- shares ---- */

	private Account account(String email) {
		for (Account a : server.accounts.values()) {
			if (!a.email.isEmpty() && a.email.equalsIgnoreCase(email)) {
				return a;
			}
		}
		return null;
	}

	private Share newShare(Account owner, Person p, int days, String comment) {
		Share sh = new Share(next++, owner, p, account(p.email));
		sh.expires = sh.created + days * DAY;
		sh.comment = comment;
		shares.add(sh);
		return sh;
	}

	/**
	 * A cloud folder (node type 0, its id) or file (1, its version id) shared with each person; the reply lists the
	 * shares made.
	 */
	private synchronized void shareNode(Session s, Message m) throws IOException {
		ShareCommandMessage request = (ShareCommandMessage) m;
		ShareCommandReplyMessage reply = new ShareCommandReplyMessage();
		reply.setTransactionID(request.getTransactionID());
		reply.setStatus(1);
		reply.setSharesResult("[]");
		File node = server.drive.node(s.account, "drive/", (int) request.getNodeID());
		try {
			JSONArray targets = new JSONArray(request.getDestinationSet());
			List<Person> people = new ArrayList<Person>();
			for (int i = 0; i < targets.length(); i++) {
				people.add(person(s.account, targets.getJSONObject(i)));
			}
			if (node != null && node.isDirectory() == (request.getNodeType() == 0) && !people.contains(null) && request.getExpires() >= 0) {
				JSONArray made = new JSONArray();
				for (Person p : people) {
					made.put(share(cloudShare(s.account, p, request.getNodeType(), (int) request.getNodeID(), request.getExpires(), request.getComments())));
				}
				reply.setStatus(0);
				reply.setSharesResult(made.toString());
			}
		} catch (JSONException e) {
			Server.log("share not made: " + e);
		}
		s.sendLater(reply);
	}

	private Share cloudShare(Account a, Person p, int nodeType, int nodeID, int days, String comment) {
		Share sh = newShare(a, p, days, comment);
		sh.nodeType = nodeType;
		sh.nodeID = nodeID;
		sh.nodeHash = IFile.hashBuilder(nodeID, nodeType) + "";
		return sh;
	}

	/**
	 * A folder of the asking device shared with each person: a result per person (the share, or why there is none),
	 * and the account of each person who has one hears of it on those of its devices that have their device list.
	 */
	private void shareFolder(Session s, Message m) throws IOException {
		PeerNodeShareMessage_V4 request = (PeerNodeShareMessage_V4) m;
		PeerNodeShareReplyMessage_V4 reply = new PeerNodeShareReplyMessage_V4();
		reply.setTransactionID(request.getTransactionID());
		reply.setShareUID("");
		reply.setSystemUserID__(s.account.userID);
		List<Share> made = new ArrayList<Share>();
		try {
			synchronized (this) {
				if (request.getPeerID() != s.device.id) {
					throw new JSONException("Only a device itself shares its folders");
				}
				JSONArray targets = new JSONArray(request.getPersonsArray());
				JSONArray results = new JSONArray();
				for (int i = 0; i < targets.length(); i++) {
					Person p = person(s.account, targets.getJSONObject(i));
					if (p == null || p.email.isEmpty()) {
						results.put(new JSONObject().put("status", 1).put("error", p == null ? "No such person" : "No e-mail address")
								.put("person", targets.getJSONObject(i)).toString());
						continue;
					}
					Share sh = newShare(s.account, p, Math.max(0, request.getExpirationDays()), request.getComments());
					sh.nodeType = 2;
					sh.device = s.device;
					sh.path = request.getPath();
					sh.privileges = request.getPrivilegies();
					sh.nodeHash = PFile.toMD5Hash(request.getPath());
					made.add(sh);
					results.put(new JSONObject().put("status", 0).put("shareData", share(sh)).toString());
				}
				reply.setStatus((byte) 0);
				reply.setSharesResult(results.toString());
				reply.setShareUID(made.isEmpty() ? "" : made.get(0).uid);
			}
		} catch (JSONException e) {
			reply.setStatus((byte) 1);
			reply.setSharesResult(e.getMessage());
		}
		s.sendLater(reply);
		for (Share sh : made) {
			if (sh.target != null) {
				tell(sh);
			}
		}
	}

	/**
	 * The notice comes before the news that makes the device refetch its device list: its handler looks the sharing
	 * device up in the list it has (protocol.md 1.6).
	 */
	private void tell(Share sh) {
		ShareNotificationMessage_V5 notice = new ShareNotificationMessage_V5();
		notice.setFromPersonName(sh.owner.name);
		notice.setFromPersonEmail(sh.owner.email);
		notice.setFromPersonSystemUserID(sh.owner.userID);
		notice.setToPersonSystemUserID(sh.target.userID);
		notice.setPeerID(sh.device.id);
		notice.setPrivilegies(sh.privileges);
		notice.setExtraData(sh.path);
		notice.setTransactionID(sh.uid);
		notice.setExpiration(sh.expires);
		notice.setComments(sh.comment == null ? "" : sh.comment);
		notice.setShareUID(sh.uid);
		notice.setUserUID(sh.owner.userID + "");
		NetworkUpdateMessage_V2 refresh = new NetworkUpdateMessage_V2();
		refresh.setPeerList(sh.device.id + "");
		refresh.setStatus((byte) 12);
		refresh.setMajorProtocolVersion(sh.device.version);
		for (Session other : server.sessions()) {
			if (other.account == sh.target && other.listedDevices) {
				other.send(notice);
				other.send(refresh);
			}
		}
	}

	/* ---- relations (78 → 77) ---- */

	private Relation relation(Account a, long id) {
		for (Relation r : relations) {
			if (r.account == a && r.id == id) {
				return r;
			}
		}
		return null;
	}

	/** An item's JSON, or null when what it names is gone. */
	private JSONObject item(Account a, Item item) throws IOException, JSONException {
		if (item.remote != null) {
			return item.remote;
		}
		if (item.type.equals("PERSON")) {
			Person p = person(a, item.id);
			return p == null ? null : person(p);
		}
		File f = server.drive.node(a, "drive/", item.id);
		return f == null ? null : server.drive.item(a, f);
	}

	/** {nodes: [{name, type}], jsonRootFile, name, UID, isShared, versionID}, or null when its file is gone. */
	private JSONObject relation(Relation r) throws IOException, JSONException {
		File root = server.drive.node(r.account, "drive/", r.version);
		if (root == null) {
			return null;
		}
		JSONArray nodes = new JSONArray();
		for (Item item : r.items) {
			JSONObject jo = item(r.account, item);
			if (jo != null) {
				String name = item.remote != null ? new File(jo.getString("p")).getName() : jo.has("n") ? jo.getString("n") : jo.getString("name");
				nodes.put(new JSONObject().put("type", item.type).put("name", name));
			}
		}
		return new JSONObject().put("nodes", nodes).put("jsonRootFile", server.drive.item(r.account, root)).put("name", r.name)
				.put("UID", r.id).put("isShared", r.shared).put("versionID", r.version);
	}

	private void relationCommand(Session s, Message m) throws IOException {
		String text = ((TRFCommandMessage) m).getCommand();
		Devices.Device device = null;
		try {
			// looked up before this part's lock is taken: Devices takes it while holding its own
			device = server.devices.own(s, new JSONObject(text).optInt("peerID", -1));
		} catch (JSONException e) {
		}
		TRFCommandReplyMessage reply = new TRFCommandReplyMessage();
		reply.setTransactionID(m.getTransactionID());
		reply.setCommandResult(relationResult(s.account, text, device));
		s.sendLater(reply);
	}

	private synchronized String relationResult(Account a, String text, Devices.Device d) throws IOException {
		JSONObject result = new JSONObject();
		try {
			JSONObject command = new JSONObject(text);
			String type = command.getString("commandType");
			result.put("command", type).put("trfType", command.optString("trfType"));
			Relation r = relation(a, command.optLong("objectSetID"));
			JSONArray list = new JSONArray();
			if (type.equals("getObjectSetUniverse") || type.equals("createObjectSet")) {
				if (type.equals("createObjectSet")) {
					File f = server.drive.node(a, "drive/", command.getInt("versionID"));
					if (f == null || !f.isFile() || command.optString("name").trim().isEmpty()) {
						throw new JSONException("No such file, or no name");
					}
					relations.add(new Relation(next++, a, command.getString("name"), command.getInt("versionID")));
				}
				for (Relation each : relations) {
					boolean made = type.equals("createObjectSet") && each == relations.get(relations.size() - 1);
					boolean listed = type.equals("getObjectSetUniverse") && each.account == a && (command.optBoolean("listAll")
							|| each.version == command.optInt("versionID") || each.items.stream().anyMatch(i -> i.type.equals("FILE") && i.id == command.optInt("versionID")));
					JSONObject jo = made || listed ? relation(each) : null;
					if (jo != null) {
						// read with getString(i) (protocol.md 3.9)
						list.put(jo.toString());
					}
				}
			} else if (type.startsWith("create")) {
				if (r == null) {
					throw new JSONException("No such relation");
				}
				Item item;
				if (type.equals("createPersonObject")) {
					item = new Item("PERSON", command.getInt("participantID"), null);
				} else if (type.equals("createFileObject")) {
					item = new Item("FILE", command.getInt("versionID"), null);
				} else if (type.equals("createFolderObject")) {
					item = new Item("FOLDER", command.getInt("folderID"), null);
				} else {
					item = d == null ? null : new Item("REMOTE_FILE", 0, new JSONObject().put("peer", d.toJSON()).put("p", command.getString("path"))
							.put("t", 1).put("lm", command.getLong("modified")).put("l", command.getLong("length")).put("r", false).put("o", 0)
							.put("cr", true).put("cw", false).put("at", false));
				}
				JSONObject jo = item == null ? null : item(a, item);
				if (jo == null || item.type.equals("FILE") != jo.has("v")) {
					throw new JSONException("No such " + type.substring(6, type.length() - 6).toLowerCase());
				}
				r.items.add(item);
				list.put(jo);
			} else if (type.equals("listObjectSetContent")) {
				for (Item item : r == null ? new ArrayList<Item>() : r.items) {
					JSONObject jo = item.type.equals(command.getString("trfType")) ? item(a, item) : null;
					if (jo != null) {
						list.put(jo);
					}
				}
			} else {
				// shareRelation, deleteObjectSet, renameObjectSet: [0] done, [1] not
				boolean done = r != null;
				if (done && type.equals("shareRelation")) {
					done = shareRelation(r, command.optInt("days"), command.optString("comment"));
				} else if (done && type.equals("deleteObjectSet")) {
					relations.remove(r);
				} else if (done && type.equals("renameObjectSet") && !command.optString("newName").trim().isEmpty()) {
					r.name = command.getString("newName");
				} else {
					done = false;
				}
				list.put(done ? 0 : 1);
			}
			result.put("commandResult", list);
			Server.log(a.login + ": relation command " + type + (list.length() == 1 && list.get(0).equals(1) ? " not done" : ""));
		} catch (JSONException | RuntimeException e) {
			// with no commandResult, the client stores nothing and the caller gets null
			Server.log("relation command not done: " + e);
		}
		return result.toString();
	}

	/**
	 * A relation is shared by sharing its file, and the files and folders in it, with each of its persons.
	 */
	private boolean shareRelation(Relation r, int days, String comment) {
		List<Person> people = new ArrayList<Person>();
		for (Item item : r.items) {
			Person p = item.type.equals("PERSON") ? person(r.account, item.id) : null;
			if (p != null) {
				people.add(p);
			}
		}
		if (people.isEmpty() || days < 0) {
			return false;
		}
		for (Person p : people) {
			cloudShare(r.account, p, 1, r.version, days, comment);
			for (Item item : r.items) {
				if ((item.type.equals("FILE") || item.type.equals("FOLDER")) && server.drive.node(r.account, "drive/", item.id) != null) {
					cloudShare(r.account, p, item.type.equals("FILE") ? 1 : 0, item.id, days, comment);
				}
			}
		}
		r.shared = true;
		return true;
	}

	/* ---- Google Docs (48 → 49) ---- */

	/**
	 * A document of the drive "copied" to Google Docs: its id is made from the version's; without a Google user and
	 * password, or for a file Google Docs does not take, the answer is an error.
	 */
	private void googleDocs(Session s, Message m) throws IOException {
		GDataMessage request = (GDataMessage) m;
		File f = server.drive.node(s.account, "drive/", request.getVersionID());
		GDataReplyMessage reply = new GDataReplyMessage();
		reply.setTransactionID(request.getTransactionID());
		reply.setVersionID(request.getVersionID());
		reply.setFormerNodeHash(IFile.hashBuilder(request.getVersionID(), 1));
		String error = request.getGoogleUser() == null || request.getGoogleUser().isEmpty() || request.getGooglePass() == null
				|| request.getGooglePass().isEmpty() ? "Google refused the user name or password"
				: f == null || !f.isFile() || !isDocument(f) ? "Google Docs does not take this file" : null;
		try {
			if (error == null) {
				gdata.put(request.getVersionID(), "document:" + request.getVersionID());
				reply.setGdataID(gdata.get(request.getVersionID()));
				reply.setData("{}");
			} else {
				reply.setStatus(1);
				reply.setData(new JSONObject().put("errorMessage", error).toString());
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		s.sendLater(reply);
	}
}
