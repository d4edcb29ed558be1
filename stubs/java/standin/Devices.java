/*
 * Keeps every account's devices in one map by id, rebuilt at start from the server's saved
 * "device/<login>/<name>" ids, and binds the device message types to handlers here. A login puts
 * its session on the device and tells the account's other online devices, and offline does the
 * reverse. Most handlers relay a request from one device to another of the same account, or to one
 * a share allows, and route the answer back: file listings by transaction id through listings,
 * operation replies by the requester's peer id. The map is guarded by this object's lock; listings
 * is a concurrent map because its handlers take no lock.
 */
package standin;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageHeader;
import com.ixberen.common.protocol.data.C2DMRegistrationMessage_V4;
import com.ixberen.common.protocol.data.DisconnectMessage;
import com.ixberen.common.protocol.data.FileUploadRequestMessage;
import com.ixberen.common.protocol.data.LoginMessage_V5;
import com.ixberen.common.protocol.data.LogoutMessage;
import com.ixberen.common.protocol.data.NetworkUpdateMessage_V2;
import com.ixberen.common.protocol.data.P2POperationMessage_V2;
import com.ixberen.common.protocol.data.P2POperationMessage_V5;
import com.ixberen.common.protocol.data.P2POperationReplyMessage_V2;
import com.ixberen.common.protocol.data.PeerListFilesMessage_V3;
import com.ixberen.common.protocol.data.PeerListFilesReplyMessage;
import com.ixberen.common.protocol.data.PeerListMessage;
import com.ixberen.common.protocol.data.PeerListReplyMessage;
import com.ixberen.common.protocol.data.PeerRequestStateMessage;
import com.ixberen.common.protocol.data.SetPropertyMessage_V4;
import com.ixberen.common.protocol.data.SetPropertyReplyMessage_V4;
import com.ixberen.common.protocol.data.android.C2DMWakeupDeviceMessage_V4;
import com.ixberen.common.protocol.data.android.C2DMWakeupDeviceReplyMessage_V4;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the service's device registry: the devices of each account with their ids, online state and
 * properties, and the messages that one device of an account sends another through the server.
 */
class Devices {

	/**
	 * Status bytes that broadcast puts in a NetworkUpdateMessage_V2.
	 */
	static final byte OFFLINE = 10;
	static final byte ONLINE = 11;

	/**
	 * A device's id comes from server.id, so it is the same across restarts; session is non-null
	 * exactly while the device is online.
	 */
	static class Device {
		final int id;
		final Account account;
		final String name;
		/**
		 * toJSON parses this with Integer.parseInt, so it must stay a decimal number or a peer
		 * listing fails.
		 */
		String fsCode = "11";
		String platformData;
		String internalIP = "";
		String externalIP = "";
		int version = 5;
		String c2dmId;
		Session session;
		final Properties properties = new Properties();

		Device(int id, Account account, String name) {
			this.id = id;
			this.account = account;
			this.name = name;
		}

		/**
		 * What the device told at login, with the properties set on it.
		 */
		JSONObject platform() throws JSONException {
			// Null only when there is neither login data nor any property, which toJSON writes as
			// JSON null.
			if ((platformData == null || platformData.isEmpty()) && properties.isEmpty()) {
				return null;
			}
			// Properties are put last, so they override login data of the same key: platformData
			// {"os":"a"} with property os=b gives os b.
			JSONObject platform = new JSONObject(platformData == null || platformData.isEmpty() ? "{}" : platformData);
			for (String key : properties.stringPropertyNames()) {
				platform.put(key, properties.getProperty(key));
			}
			return platform;
		}

		/**
		 * As ObjectBuilder.buildDevice reads it.
		 */
		JSONObject toJSON() throws JSONException {
			JSONObject platform = platform();
			JSONObject jo = new JSONObject();
			jo.put("externalIP", externalIP);
			jo.put("internalIP", internalIP);
			jo.put("name", name);
			jo.put("peerID", id);
			jo.put("isOnline", session != null);
			jo.put("fsCode", Integer.parseInt(fsCode));
			jo.put("majorProtocolVersion", version);
			jo.put("platformData", platform == null ? JSONObject.NULL : platform.toString());
			jo.put("privilegies", JSONObject.NULL);
			jo.put("systemUserID", account.userID);
			return jo;
		}
	}

	private final Server server;
	/**
	 * Read and written only under this object's lock, through the synchronized methods.
	 */
	private final Map<Integer, Device> byId = new HashMap<Integer, Device>();
	/** transaction id of a listing → the session that asked for it */
	private final Map<String, Session> listings = new ConcurrentHashMap<String, Session>();

	Devices(Server server) {
		this.server = server;
		Properties ids = server.ids();
		for (String key : ids.stringPropertyNames()) {
			// The split is limited to two parts, so a device name may hold '/':
			// "device/ann/Phone/2" gives login ann and name "Phone/2"; keys of accounts that no
			// longer exist are skipped.
			String[] loginAndName = key.startsWith("device/") ? key.substring(7).split("/", 2) : null;
			Account a = loginAndName == null ? null : server.accounts.get(loginAndName[0]);
			if (a != null) {
				int id = Integer.parseInt(ids.getProperty(key));
				byId.put(id, new Device(id, a, loginAndName[1]));
			}
		}
		// Each binding gives a message type, a factory that builds the empty message from the
		// header's descriptor, and the handler; type 92 builds the V5 form only for a protocol 5
		// header.
		server.on(108, d -> new PeerListMessage(), this::peerList);
		server.on(80, d -> new SetPropertyMessage_V4(), this::property);
		server.on(1, d -> new LogoutMessage(), this::shutdown);
		server.on(94, d -> new C2DMRegistrationMessage_V4(), this::registerPush);
		server.on(95, d -> new C2DMWakeupDeviceMessage_V4(), this::wakeUp);
		server.on(106, d -> new PeerListFilesMessage_V3(), this::listFiles);
		server.on(107, d -> new PeerListFilesReplyMessage(), this::listFilesReply);
		server.on(92, d -> d == MessageHeader.PROTOCOL5_DESCRIPTOR ? new P2POperationMessage_V5() : new P2POperationMessage_V2(), this::operation);
		server.on(93, d -> new P2POperationReplyMessage_V2(), this::operationReply);
		server.on(81, d -> new FileUploadRequestMessage(), this::uploadRequest);
	}

	/**
	 * The device of the account with this name, with the id it had before if there was one.
	 */
	synchronized Device register(Account a, String name, String fsCode) throws IOException {
		int id = server.id("device/" + a.login + "/" + name);
		Device d = byId.get(id);
		if (d == null) {
			d = new Device(id, a, name);
			byId.put(id, d);
		}
		d.fsCode = fsCode;
		return d;
	}

	synchronized void online(Session s, LoginMessage_V5 login) throws IOException {
		// The peer id the client sends is taken only when it names a device of the session's own
		// account; otherwise the device is found or made by the client's host name.
		Device d = byId.get(login.getPeerID());
		if (d == null || d.account != s.account) {
			d = register(s.account, login.getClientHostName(), login.getFsCode());
		}
		d.fsCode = login.getFsCode();
		d.platformData = login.getPlatformData();
		// "<device id>;<ip>" or "<ip>"
		d.internalIP = login.getClientIP().substring(login.getClientIP().lastIndexOf(';') + 1);
		d.externalIP = s.remoteAddress();
		d.version = login.getMessageCompatVersion();
		// A second login of the same device closes the earlier session, so a device has at most
		// one session.
		if (d.session != null) {
			d.session.close();
		}
		d.session = s;
		s.device = d;
		broadcast(d, ONLINE);
	}

	synchronized void offline(Session s) {
		Device d = s.device;
		// Only the device's current session takes it offline, so a session that a newer login
		// replaced changes nothing and sends no OFFLINE.
		if (d != null && d.session == s) {
			d.session = null;
			broadcast(d, OFFLINE);
			Server.log(d.name + " (peer " + d.id + ") is offline");
		}
	}

	/**
	 * Called with the lock held from online and offline; each other online device of the same
	 * account gets the peer id as text, the status and the device's protocol version.
	 */
	private void broadcast(Device d, byte status) {
		for (Device other : byId.values()) {
			if (other.account == d.account && other != d && other.session != null) {
				NetworkUpdateMessage_V2 update = new NetworkUpdateMessage_V2();
				update.setPeerList(d.id + "");
				update.setStatus(status);
				update.setMajorProtocolVersion(d.version);
				other.session.send(update);
			}
		}
	}

	/**
	 * A device of the same account as the session's, or null.
	 */
	synchronized Device own(Session s, int id) {
		Device d = byId.get(id);
		// A device of another account is treated as unknown, so every handler that uses own
		// answers as for a missing id.
		return d != null && d.account == s.account ? d : null;
	}

	synchronized Session online(int id) {
		Device d = byId.get(id);
		return d == null ? null : d.session;
	}

	/**
	 * The reply holds the account's devices but the asking one, then the entries
	 * server.shares.aliens gives for the account; listedDevices is set only after the reply is
	 * sent.
	 */
	private synchronized void peerList(Session s, Message m) throws IOException {
		JSONArray list = new JSONArray();
		try {
			for (Device d : byId.values()) {
				if (d.account == s.account && d != s.device) {
					list.put(d.toJSON());
				}
			}
			for (JSONObject alien : server.shares.aliens(s.account)) {
				list.put(alien);
			}
		} catch (JSONException e) {
			// JSON failures come out as IOException, the handler's only checked exception.
			throw new IOException(e);
		}
		PeerListReplyMessage reply = new PeerListReplyMessage();
		reply.setPeerList(list.toString());
		reply.setTransactionID(m.getTransactionID());
		s.send(reply);
		s.listedDevices = true;
	}

	private synchronized void property(Session s, Message m) throws IOException {
		SetPropertyMessage_V4 request = (SetPropertyMessage_V4) m;
		Device d = own(s, request.getPeerID());
		SetPropertyReplyMessage_V4 reply = new SetPropertyReplyMessage_V4();
		reply.setTransactionID(request.getTransactionID());
		// Status starts at 1 and becomes 0 only on success, so an unknown device, an unknown
		// operation with an unknown key, or a missing key all answer 1.
		reply.setStatus((byte) 1);
		try {
			if (d != null && request.getOperation() == 1) {
				d.properties.setProperty(request.getKey(), request.getValue());
				reply.setStatus((byte) 0);
			} else if (d != null && request.getOperation() == 2) {
				d.properties.remove(request.getKey());
				reply.setStatus((byte) 0);
			} else if (d != null && d.platform() != null && d.platform().has(request.getKey())) {
				// a get: an unknown key is an error, which the client reads as no value
				reply.setValue(d.platform().getString(request.getKey()));
				reply.setStatus((byte) 0);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		s.send(reply);
	}

	/**
	 * Nothing is replied to the asker; an unknown, foreign or offline device is ignored, and own
	 * and online take the lock separately.
	 */
	private void shutdown(Session s, Message m) {
		Device d = own(s, ((LogoutMessage) m).getPeerID());
		Session target = d == null ? null : online(d.id);
		if (target != null) {
			DisconnectMessage disconnect = new DisconnectMessage();
			disconnect.setReasonDesc("shut down from " + s.device.name);
			target.send(disconnect);
		}
	}

	private void registerPush(Session s, Message m) {
		C2DMRegistrationMessage_V4 registration = (C2DMRegistrationMessage_V4) m;
		// Any operation but REGISTRATION clears the id, after which wakeUp answers 1.
		s.device.c2dmId = registration.getOperation() == C2DMRegistrationMessage_V4.REGISTRATION ? registration.getRegistrationId() : null;
	}

	/**
	 * There is no push service here: the wake-up counts as sent (status 0) when the device has registered for push
	 * messages, and as failed (1) otherwise.
	 */
	private void wakeUp(Session s, Message m) {
		Device d = own(s, ((C2DMWakeupDeviceMessage_V4) m).getPeerID());
		C2DMWakeupDeviceReplyMessage_V4 reply = new C2DMWakeupDeviceReplyMessage_V4();
		reply.setTransactionID(m.getTransactionID());
		reply.setStatus((byte) (d != null && d.c2dmId != null ? 0 : 1));
		s.send(reply);
	}

	/**
	 * A device of the account lists what it lets others read; one of another account, what it shares with this one.
	 */
	private void listFiles(Session s, Message m) throws IOException {
		PeerListFilesMessage_V3 request = (PeerListFilesMessage_V3) m;
		// A request to a device of the account goes unchanged; otherwise shares.sharedListing
		// builds what to forward, and null means the share does not allow it, which gets the same
		// ERROR reply as an offline device.
		Message forward = own(s, request.getDestinationPeerID()) != null ? request : server.shares.sharedListing(s, request);
		Session target = forward == null ? null : online(request.getDestinationPeerID());
		if (target == null) {
			PeerListFilesReplyMessage reply = new PeerListFilesReplyMessage();
			reply.setTransactionID(request.getTransactionID());
			reply.setStatus(PeerListFilesReplyMessage.ERROR);
			s.send(reply);
			return;
		}
		// Recorded before forwarding so the reply can find the asker; a second request with the
		// same transaction id replaces the first, whose asker then gets no reply.
		listings.put(request.getTransactionID(), s);
		target.send(forward);
	}

	private void listFilesReply(Session s, Message m) {
		// Removed, so each listing is answered once; a reply with an unknown or used transaction
		// id is dropped.
		Session requester = listings.remove(m.getTransactionID());
		if (requester != null) {
			requester.send(m);
		}
	}

	/**
	 * Remote mkdir (V2) and delete (V5). The V5 form tells the device when the request comes from another account, and
	 * the device refuses it; the V2 form cannot, so the server refuses it itself.
	 */
	private void operation(Session s, Message m) {
		boolean v5 = m instanceof P2POperationMessage_V5;
		int destination = v5 ? ((P2POperationMessage_V5) m).getPeerDestUID() : ((P2POperationMessage_V2) m).getPeerDestUID();
		Device d;
		// Only the map read holds the lock; the target may go offline before the send.
		synchronized (this) {
			d = byId.get(destination);
		}
		Session target = d == null ? null : online(d.id);
		// The V2 form to another account's device fails here, while V5 is forwarded with the alien
		// flag set for the device to decide.
		if (target != null && (v5 || d.account == s.account)) {
			if (v5) {
				((P2POperationMessage_V5) m).setAlien(d.account != s.account);
			}
			target.send(m);
			return;
		}
		// The refusal has the shape of a device's reply: the same operation, status 1, the text
		// "null" as its param and the asker's id.
		P2POperationReplyMessage_V2 reply = new P2POperationReplyMessage_V2();
		reply.setOperation(v5 ? ((P2POperationMessage_V5) m).getOperation() : ((P2POperationMessage_V2) m).getOperation());
		reply.setStatus((byte) 1);
		reply.setTransactionID(m.getTransactionID());
		reply.setParam(JSONObject.NULL.toString());
		reply.setPeerRequestUID(s.device.id);
		s.send(reply);
	}

	private void operationReply(Session s, Message m) {
		// Replies are routed by the asker's peer id, not by transaction id; if the asker went
		// offline the reply is dropped.
		Session requester = online(((P2POperationReplyMessage_V2) m).getPeerRequestUID());
		if (requester != null) {
			requester.send(m);
		}
	}

	/**
	 * A device asks another to upload one of its files to the cloud drive; the asking device hears whether the request
	 * reached it.
	 */
	private void uploadRequest(Session s, Message m) {
		FileUploadRequestMessage request = (FileUploadRequestMessage) m;
		Device d = own(s, request.getPeerID());
		Session target = d == null ? null : online(d.id);
		if (target != null) {
			target.send(request);
		}
		// The asker hears TRANSFERING as soon as the request is forwarded, not when the upload
		// happens, and ERROR when the device is unknown, of another account or offline.
		PeerRequestStateMessage state = new PeerRequestStateMessage(request.getTransferUID(),
				target != null ? PeerRequestStateMessage.TRANSFERING : PeerRequestStateMessage.ERROR);
		s.sendLater(state);
	}
}
