/*
 * Client-side front end for share, person and workgroup operations. Each method generates a
 * transaction ID, passes the request and itself to peer.shSvrOp, then reads the reply stored in
 * peer.operations under that ID. Replies come back as JSON strings or as a reply message; where a
 * status flag is present it is checked, and ObjectBuilder turns the payload into ShareData, Person
 * or Workgroup objects. Some methods also patch local state: the file-system cache after a share
 * line is deleted, a node's share data after sharing, and the person arrays of Workgroup objects
 * after person changes. The static peer used by every method is assigned only in getInstance, so
 * that call must come first.
 */
package com.ixberen.client.api;

import com.ixberen.common.protocol.data.PeerNodeShareReplyMessage_V4;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareService {

	/**
	 * Upper bound on person and workgroup name length, checked before any request is sent; a
	 * 151-character name is rejected with a ShareException.
	 */
	protected static final int NAME_VAR_SIZE = 150;
	/**
	 * Upper bound on email length, checked only in createOrUpdatePerson.
	 */
	protected static final int EMAIL_VAR_SIZE = 120;
	/**
	 * Shared by all instances and assigned only by getInstance, never by the constructor.
	 */
	private static Peer peer;
	private static ShareService instance;
	
	
	ShareService() {
		
	}
	
	/**
	 * Refreshes the static peer from the running Peer and returns the instance that peer holds, so
	 * the service is bound to whichever peer is currently running.
	 */
	static ShareService getInstance() throws ConnectionException {
		peer = Peer.getRunningInstance();
		return peer.shareService;
	}
	
	/**
	 * Deletes the share line on the server by ID alone; the reply is read and discarded, and no
	 * cache entry is touched, unlike deleteShareLine.
	 */
	protected void deleteShareLineByID(long shareLineID, boolean async) throws ConnectionException, ShareException{		
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.shSvrOp.deleteShareLine(this, shareLineID, transactionID, true);
		peer.operations.get(transactionID);
	}
		
	protected void deleteShareLine(ShareData shareLine) throws ConnectionException,	ShareException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.shSvrOp.deleteShareLine(this, shareLine.getShareLineID(), transactionID, false);
		peer.operations.get(transactionID);
		// The cache entry is keyed by a hash of node ID and node type; invalidating it keeps the
		// removed share from being read back from the cache.
		int nodeHash = IFile.hashBuilder(shareLine.getNodeID(), shareLine.getNodeType());
		FileSystemCache.getInstance().invalidate(nodeHash);
	}
	
	protected ShareData[] share(Person[] person, IFile node, String comments, int expires) throws ConnectionException, ShareException{
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.shSvrOp.requestShare(this, person, node, comments, expires, transactionID);
		Object result = peer.operations.get(transactionID);
		// Any reply other than a ShareData array, null included, is treated as failure.
		if (!(result instanceof ShareData[])) {
			throw new ShareException("Error creating share");
		} 
		ShareData[] shareData = (ShareData[]) result;
		// Attaches the new shares to the node object itself before they are returned.
		node.injectShareData(shareData, true);
		return shareData;
	}
	
	/**
	 * Validates lengths, sends the person to the server, then builds the returned Person and
	 * adjusts local workgroup member arrays depending on whether the person is new, unchanged in
	 * group or moved.
	 */
	protected Person createOrUpdatePerson(Person person) throws ConnectionException, ShareException {
		if (person.getName().length() > NAME_VAR_SIZE) {
			throw new ShareException("Name exceeds " + NAME_VAR_SIZE + " chars ");
		} else if (person.getEmail().length() > EMAIL_VAR_SIZE) {
			throw new ShareException("Email exceeds " + EMAIL_VAR_SIZE + " chars ");
		}
		
		Workgroup group = person.getWorkgroup();
		// Captured before the server call; a UID of 0 marks a person not yet stored, which selects
		// the append branch below.
		Long personID = new Long(person.getPersonUID());
		
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.shSvrOp.createOrUpdatePerson(this, person, transactionID);
		Object result = peer.operations.get(transactionID);
		
		try {
			// The reply must be a JSON string with a boolean status; on false, the server's
			// message and error type become the ShareException.
			JSONObject jsonObject = new JSONObject((String) result);
			boolean status = jsonObject.getBoolean("status"); 
			
			if (!status) {
				String message = jsonObject.getString("message");
				int type = jsonObject.getInt("type");
				throw new ShareException(message, type);
			}

			Person newOrUpdatedPerson = ObjectBuilder.buildPerson(jsonObject.getJSONObject("response"));
			newOrUpdatedPerson.setWorkgroup(group);
			
			if (group == null) {
				// No workgroup given: return the already known instance of this person, if any
				Peer.log("ShareService::A");
				// Costs a further server round trip and a linear scan of every workgroup's
				// members, matched by UID.
				Workgroup[] ws = getAllWorkgroups();
				for (Workgroup workgroup : ws) {
					Person[] persons = workgroup.getPersons();
					for (Person p : persons) {
						if (p.getPersonUID() == newOrUpdatedPerson.getPersonUID()) {
							Peer.log("ShareService::B");
							return p;
						}
					}
				}
				return newOrUpdatedPerson;
			}
			
			
			Person[] newArrayOfPersons;
			Person[] currentArrayOfPersons = group.getPersons();

			if (personID != 0) {
				Peer.log("Name: " + person.getName());
				Peer.log("Initial Workgroup: " + person.getInitialWorkgroup());
				
					// Same workgroup as before: the matching entry in the group's array is
					// overwritten in place and setPersons is not called; if no UID matches, the
					// array stays unchanged.
					if (person.getInitialWorkgroup().equals(group)) {
						newOrUpdatedPerson.setInitialWorkgroup(person.getInitialWorkgroup());
						
						int idx = 0;
						for (Person p : currentArrayOfPersons) {
							if (p.getPersonUID() == newOrUpdatedPerson.getPersonUID()) {
								currentArrayOfPersons[idx] = newOrUpdatedPerson;
								break;
							} else {
								idx++;
							}
						}
						Peer.log("ShareService::D");
						return newOrUpdatedPerson;
					} else {
						// Person moved to another workgroup: drop from the initial one, append to the new one
						newOrUpdatedPerson.setInitialWorkgroup(group);

						Person[] initialArrayOfPersons = person.getInitialWorkgroup().getPersons();
						// Sized for exactly one removal, so the person must appear once in the
						// initial workgroup; for example, 3 members give a 2-slot array.
						newArrayOfPersons = new Person[initialArrayOfPersons.length - 1];

						int idx = 0;
						for (Person p : initialArrayOfPersons) {
							Peer.log(p.getWorkgroup().getWorkgroupUID() + " != " + person.getInitialWorkgroup().getWorkgroupUID());
							if (p.getPersonUID() != newOrUpdatedPerson.getPersonUID()) {
								newArrayOfPersons[idx] = p;
								idx++;
							}
							Peer.log("ShareService::E");
						}
						person.getInitialWorkgroup().setPersons(newArrayOfPersons);

						// Re-read after the initial workgroup was updated, in case both refer to
						// the same array.
						currentArrayOfPersons = group.getPersons();

						// Appends at the end: 2 current members give a 3-slot array with the
						// person at index 2.
						newArrayOfPersons = new Person[currentArrayOfPersons.length + 1];
						System.arraycopy(currentArrayOfPersons, 0, newArrayOfPersons, 0, currentArrayOfPersons.length);
						newArrayOfPersons[newArrayOfPersons.length - 1] = newOrUpdatedPerson;
						group.setPersons(newArrayOfPersons);
						
						Peer.log("ShareService::F");
						return newOrUpdatedPerson;
					}				
			} else {
				// New person: the target group becomes its initial workgroup and it is appended to
				// that group's members.
				newOrUpdatedPerson.setInitialWorkgroup(group);

				newArrayOfPersons = new Person[currentArrayOfPersons.length + 1];
				System.arraycopy(group.getPersons(), 0, newArrayOfPersons, 0, currentArrayOfPersons.length);
				newArrayOfPersons[newArrayOfPersons.length - 1] = newOrUpdatedPerson;
				group.setPersons(newArrayOfPersons);

				Peer.log("ShareService::C");
				return newOrUpdatedPerson;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// JSON parse failures are logged and reported as a generic ShareException, while
			// failures declared by the server keep their own type.
			throw new ShareException("JSON Exception", ShareException.GENERIC_ERROR);
		}
	}
	
	protected Workgroup createWorkgroup(String name) throws ConnectionException, ShareException {
		if (name.length() > NAME_VAR_SIZE) {
			throw new ShareException("Name exeeds " + NAME_VAR_SIZE + " chars ");
		}
		
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		// A null workgroup UID requests creation; updateWorkgroup passes the existing UID to the
		// same operation.
		peer.shSvrOp.createOrUpdateWorkgroup(this, name, null, transactionID);
		Object result = peer.operations.get(transactionID);
		
		try {
			JSONObject jsonObject = new JSONObject((String) result);
			boolean status = jsonObject.getBoolean("status"); 
			
			if (!status) {
				String message = jsonObject.getString("message");
				int type = jsonObject.getInt("type");
				throw new ShareException(message, type);
			}


			Workgroup w = ObjectBuilder.buildWorkgroup(jsonObject.getJSONObject("response"));
			// A new workgroup has no members, so persons starts as an empty array rather than
			// null.
			w.setPersons(new Person[0]);
			return w;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ShareException("JSon Exception", ShareException.GENERIC_ERROR);
		}
	}

	
	/**
	 * Updates the workgroup on the remote side only; local workgroups are not updated.
	 */
	protected Workgroup updateWorkgroup(Workgroup w) throws ConnectionException, ShareException {
		if (w.getName().length() > NAME_VAR_SIZE) {
			throw new ShareException("Group name exeeds " + NAME_VAR_SIZE + " chars ");
		}
		
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.shSvrOp.createOrUpdateWorkgroup(this, w.getName(), w.getWorkgroupUID(), transactionID);
		Object result = peer.operations.get(transactionID);
		
		try {
			JSONObject jsonObject = new JSONObject((String) result);
			boolean status = jsonObject.getBoolean("status"); 
			
			if (!status) {
				String message = jsonObject.getString("message");
				int type = jsonObject.getInt("type");
				throw new ShareException(message, type);
			}

			// The returned object is freshly built, and its person list is not filled in here.
			Workgroup updatedWorkgroup = ObjectBuilder.buildWorkgroup(jsonObject.getJSONObject("response"));
			return updatedWorkgroup;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ShareException("JSon Exception", ShareException.GENERIC_ERROR);
		}	
	}
	
	protected Workgroup[] getAllWorkgroups() throws ConnectionException, ShareException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.shSvrOp.getWorkgrpAndPersons(this, null, transactionID);
		// Only this method waits explicitly on a blocker for the transaction response before
		// reading the result.
		Peer.Blocker blocker =  peer.newBlocker();
		blocker.waitForTransactionResponse(transactionID);
		Object result = peer.operations.get(transactionID);
		Workgroup[] workgroups ;
		try {
			// A null reply and an unparsable reply both give an empty array, so callers can't tell
			// either apart from having no workgroups.
			workgroups = (result == null) ? new Workgroup[0] : ObjectBuilder.buildWorkgroups(new JSONArray((String) result));  
		} catch (JSONException e) {
			e.printStackTrace();
			workgroups = new Workgroup[0];
		}
		
		return workgroups;
	}
	
	protected Workgroup getWorkgroup(String name) throws ConnectionException, ShareException {
		Workgroup workgroup;
		
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.shSvrOp.getWorkgrpAndPersons(this, name, transactionID);
		Object result = peer.operations.get(transactionID);

		try {
			// The reply is a single JSON object; a parse failure gives null instead of an
			// exception.
			workgroup = ObjectBuilder.buildWorkgroup(new JSONObject((String) result));			
		} catch (JSONException e) {
			e.printStackTrace();
			workgroup = null;
		}
		
		return workgroup;
	}

	
	/**
	 * Removes the workgroup on the server only; local Workgroup objects are not changed.
	 */
	protected void removeWorkgroup(Workgroup workgroup) throws ConnectionException, ShareException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.shSvrOp.removeWorkgroup(this, workgroup.getWorkgroupUID(), transactionID);
		peer.operations.get(transactionID);
	}
	
	protected void removePerson(Person person) throws ConnectionException, ShareException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.shSvrOp.removePerson(this, person.getPersonUID(), transactionID);
		peer.operations.get(transactionID);
		
		// The local update relies on the person's own workgroup being non-null and holding the
		// person exactly once, since the copy has length minus one slots; for example, 4 members
		// leave 3.
		Person[] currentArrayOfPersons = person.getWorkgroup().getPersons(); 
		Person[] newArrayOfPersons = new Person[currentArrayOfPersons.length - 1];

		int idx = 0;
		for (Person p : currentArrayOfPersons) {
			if (p.getPersonUID() != person.getPersonUID()) {
				newArrayOfPersons[idx] = p;
				idx++;
			} 
		}

		person.getWorkgroup().setPersons(newArrayOfPersons);
	}
	
	
	
	protected ShareData[] getSharesForVersion(IFile version) throws ConnectionException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.shSvrOp.getPersonsForShare(version, this, transactionID);
		Object result = peer.operations.get(transactionID);
		ShareData[] datas;

		try {
			// A null reply and a JSON error both give null, not an empty array.
			datas = (result == null) ? null : ObjectBuilder.buildShares(new JSONArray((String) result)); 
		} catch (JSONException e) {
			e.printStackTrace();
			datas = null;
		}
		
		return datas;
	}
	
	
	protected ShareData[] getSharesForNode(PFile node) throws ConnectionException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		// The query is scoped by the node and by the peer ID of the device holding it.
		peer.shSvrOp.getPersonsForShare(node, node.getDevice().getPeerID(), this, transactionID);
		Object result = peer.operations.get(transactionID);
		ShareData[] datas;
		if (result == null) {
			datas = null;
		} else {
			try {
				Peer.log("ShareService;getSharesForNode: " + result);
				datas = ObjectBuilder.buildShares(new JSONArray((String) result)); 
			} catch (JSONException e) {
				e.printStackTrace();
				datas = null;
			}
		}
		
		return datas;
	}
	
	
	protected ShareData[] getSharesForDevice(Device device) throws ConnectionException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		// Passes null in place of a node, so only the device's peer ID scopes the query.
		peer.shSvrOp.getPersonsForShare(null, device.getPeerID(), this, transactionID);
		Object result = peer.operations.get(transactionID);
		ShareData[] datas;
		try {
			Peer.log("ShareService;getSharesForNode: " + result);
			datas = (result == null) ? null : ObjectBuilder.buildShares(new JSONArray((String) result)); 
		} catch (JSONException e) {
			e.printStackTrace();
			datas = null;
		}
		
		return datas;
	}


	public ShareData[] share(Person[] person, PFile node,	ShareManager.PermissionsWrapper permissions, String comments, int expires) throws ShareException, ConnectionException {
		String transactionID = TransactionUIDGenerator.generateGUID(this);
		peer.shSvrOp.requestDeviceShare(person, permissions, node, this, comments, expires, transactionID);
		Object result = peer.operations.get(transactionID);
		if (!(result instanceof PeerNodeShareReplyMessage_V4)) {
			throw new ShareException("Error creating share");
		} else { 
			PeerNodeShareReplyMessage_V4 m = (PeerNodeShareReplyMessage_V4) result;
			// A non-zero status means failure, and getSharesResult then carries the error text; on
			// zero it carries the JSON array of created shares.
			if (m.getStatus() != 0) {
				Peer.log("ShareService:share(): returned "+ m.getSharesResult());
				throw new ShareException(m.getSharesResult());
			}
			
			try {
				Peer.log("ShareService:share(): returned PeerNodeShareReplyMessage_V4");
				// Unlike the IFile overload, the built shares are not injected into the node.
				return ObjectBuilder.buildResultedShares(new JSONArray(m.getSharesResult()));
			} catch (JSONException e) {
				e.printStackTrace();
				throw new ShareException("Error creating share");
			}
		}
	}
	
}
