/*
 * Sends share, workgroup and person commands to the running Peer and, for most of them, blocks the
 * caller until the reply arrives. Each request method builds a ShareCommandMessage, a
 * PeerNodeShareMessage_V4 or a PersonCommandMessage whose command is a JSON string. It tags the
 * message with the caller's transaction ID, sends it and waits in
 * TRFFileSystemOperations.awaitReply on the service monitor. postResult handles the reply side: it
 * stores the result in the operation table under that ID, adds the ID to
 * TRFFileSystemOperations.REPLIED and calls notifyAll on the service, so the matching waiter can
 * return.
 */
package com.ixberen.client.api;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.data.PeerNodeShareMessage_V4;
import com.ixberen.common.protocol.data.PeerNodeShareReplyMessage_V4;
import com.ixberen.common.protocol.data.PersonCommandMessage;
import com.ixberen.common.protocol.data.PersonCommandReplyMessage;
import com.ixberen.common.protocol.data.ShareCommandMessage;
import com.ixberen.common.protocol.data.ShareCommandReplyMessage;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ShareServiceOperations {
	/**
	 * Constant names go out as the JSON commandType. postResult maps a reply's command string back
	 * with Command.valueOf, which throws IllegalArgumentException for a name not listed here,
	 * before anything is stored or notified.
	 */
	public static enum Command {CREATE_PERSON, UPDATE_PERSON, DELETE_PERSON, GET_WKGRP, GET_PERSONS_FOR_SHARE, CREATE_WKGRP, UPDATE_WKGRP, DELETE_WKGRP, DELETE_SHARE_LINE, RDS_LIST_ALL, RDS_GET_PERSONS_FOR_SHARE};

	

	/**
	 * Stores the reply's result in operationTable under its transaction ID, then wakes all threads
	 * waiting on service. Returns false only for message types not handled here, and then nothing
	 * is stored or notified.
	 */
	boolean postResult(Message response, Hashtable operationTable, ShareService service) {
		// Stays false when the response is none of the three reply types handled below.
		boolean isProcessed = false;

		// handle ShareCommandReplyMessage...
		if (response instanceof ShareCommandReplyMessage) {
			ShareCommandReplyMessage scrm = (ShareCommandReplyMessage)response;
			// Status 0 is the only case in which the shares payload is parsed. Any other status is
			// stored as an Integer, so the table entry holds either a ShareData[] or a status
			// code, and readers must check its type.
			if (scrm.getStatus() == 0) {
				try {
					// If parsing the JSON array string fails, the exception is printed and nothing
					// is stored. The ID is still added to REPLIED below, so the waiter wakes with
					// no entry for it.
					final ShareData[] data = ObjectBuilder.buildShares(new JSONArray(scrm.getSharesResult()));
					operationTable.put(scrm.getTransactionID(), data);
				} catch (final JSONException e) {e.printStackTrace();}
			} else
				operationTable.put(scrm.getTransactionID(), scrm.getStatus());

			// notifyAll wakes every thread waiting on this service; each goes back to waiting
			// until its own transaction ID is marked as answered.
			synchronized(service) {
				TRFFileSystemOperations.REPLIED.add(scrm.getTransactionID());
				service.notifyAll();
				isProcessed = true;
			}
		} else if (response instanceof PeerNodeShareReplyMessage_V4) {
			PeerNodeShareReplyMessage_V4 scrm = (PeerNodeShareReplyMessage_V4)response;
			// Unlike the share reply, the whole PeerNodeShareReplyMessage_V4 is stored, not an
			// extracted result.
			operationTable.put(scrm.getTransactionID(), scrm);

			synchronized(service) {
				TRFFileSystemOperations.REPLIED.add(scrm.getTransactionID());
				service.notifyAll();
				isProcessed = true;
			}
		} else if (response instanceof PersonCommandReplyMessage) {
			PersonCommandReplyMessage pcrm = ((PersonCommandReplyMessage)response);
			// Every listed command stores getCommandResult under the ID. DELETE_PERSON,
			// DELETE_WKGRP and RDS_LIST_ALL match no branch, so nothing is stored for them, yet
			// the ID is still marked as replied below.
			if (Command.valueOf(pcrm.getCommand()).equals(Command.CREATE_PERSON) || Command.valueOf(pcrm.getCommand()).equals(Command.UPDATE_PERSON)) {
				operationTable.put(pcrm.getTransactionID(), pcrm.getCommandResult());
			} else if (Command.valueOf(pcrm.getCommand()).equals(Command.GET_WKGRP)) {
				operationTable.put(pcrm.getTransactionID(), pcrm.getCommandResult());
			} else if (Command.valueOf(pcrm.getCommand()).equals(Command.GET_PERSONS_FOR_SHARE)) {
				operationTable.put(pcrm.getTransactionID(), pcrm.getCommandResult());
			} else if (Command.valueOf(pcrm.getCommand()).equals(Command.CREATE_WKGRP)) {
				operationTable.put(pcrm.getTransactionID(), pcrm.getCommandResult());
			} else if (Command.valueOf(pcrm.getCommand()).equals(Command.UPDATE_WKGRP)) {
				operationTable.put(pcrm.getTransactionID(), pcrm.getCommandResult());
			} else if (Command.valueOf(pcrm.getCommand()).equals(Command.DELETE_SHARE_LINE)) {
				operationTable.put(pcrm.getTransactionID(), pcrm.getCommandResult());
			} else if (Command.valueOf(pcrm.getCommand()).equals(Command.RDS_GET_PERSONS_FOR_SHARE)) {
				operationTable.put(pcrm.getTransactionID(), pcrm.getCommandResult());
			} 
			synchronized(service) {
				TRFFileSystemOperations.REPLIED.add(pcrm.getTransactionID());
				service.notifyAll();
				isProcessed = true;
			}
		}

		return isProcessed;
	}
	
	
	/**
	 * Shares an IFile node with the given persons and waits for the ShareCommandReplyMessage with
	 * this transactionID. An InterruptedException while waiting is printed and the method returns
	 * without the reply. A JSONException while serializing the persons is printed and nothing is
	 * sent.
	 */
	protected void requestShare(ShareService service, Person destinationSet[], IFile node, String comments, int expires, String transactionID) throws ConnectionException {
		Peer peer = Peer.getRunningInstance();
		try {
			final JSONArray destinationSetJS = Person.personsToJSonArray(destinationSet);

			ShareCommandMessage scm = new ShareCommandMessage();
			// Directories are addressed by UID with node type 0, files by version UID with node
			// type 1.
			if (node.isDirectory()) {
				scm.setNodeID(node.getUID());
				scm.setNodeType(0);
			}
			else {
				scm.setNodeID(node.getVersionUID());
				scm.setNodeType(1);
			}

			scm.setDestinationSet(destinationSetJS.toString());
			scm.setTransactionID(transactionID);
			scm.setComments(comments);
			scm.setExpires(expires);

			peer.sendMessage(scm);

			try {
				TRFFileSystemOperations.awaitReply(service, transactionID);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shares a node on one device, addressed by its absolute path and the device's peer ID rather
	 * than by UID, with permissions converted by toPermissionsRepresentation. postResult stores
	 * the whole reply message; errors are handled as in requestShare.
	 */
	protected void requestDeviceShare(Person destinationSet[], ShareManager.PermissionsWrapper privilegies, PFile node, ShareService service, String comments, int expires, String transactionID) throws ConnectionException {
		Peer peer = Peer.getRunningInstance();
		try {
			final JSONArray destinationSetJS = Person.personsToJSonArray(destinationSet);

			PeerNodeShareMessage_V4 scm = new PeerNodeShareMessage_V4();
			scm.setPath(node.getAbsolutePath());
			scm.setPeerID(node.getDevice().getPeerID());
			scm.setPrivilegies(privilegies.toPermissionsRepresentation());
			scm.setTransactionID(transactionID);
			scm.setExpirationDays(expires);
			scm.setComments(comments);
			scm.setPersonsArray(destinationSetJS.toString());
			
			peer.sendMessage(scm);

			try {
				TRFFileSystemOperations.awaitReply(service, transactionID);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a GET_WKGRP command and returns right after sending, without awaitReply. postResult
	 * later stores its command result under transactionID.
	 */
	protected void getWorkgrpAndPersons(ShareService service, String name, String transactionID) throws ConnectionException {
		Peer peer = Peer.getRunningInstance();
		try {
			// request workgroups
			final JSONObject getWorkgroupsCommand = new JSONObject();
			getWorkgroupsCommand.put("commandType", Command.GET_WKGRP);
			// org.json drops a key when put is given a Java null, so JSONObject.NULL keeps "name"
			// present with a JSON null value.
			if (name == null) 
				getWorkgroupsCommand.put("name", JSONObject.NULL);
			else
				getWorkgroupsCommand.put("name", name);
			final PersonCommandMessage tcm = new PersonCommandMessage();
			tcm.setCommand(getWorkgroupsCommand.toString());
			tcm.setTransactionID(transactionID);
			peer.sendMessage(tcm);			
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null workgroupID selects CREATE_WKGRP with no ID key; any other value selects UPDATE_WKGRP
	 * and sends that ID.
	 */
	protected void createOrUpdateWorkgroup(ShareService service, String name, Integer workgroupID, String transactionID) throws ConnectionException{
		Peer peer = Peer.getRunningInstance();
		try {
			// create or update workgroup
			final JSONObject createWorkgroupCommand = new JSONObject();
			if (workgroupID == null)
				createWorkgroupCommand.put("commandType", Command.CREATE_WKGRP);
			else {
				createWorkgroupCommand.put("commandType", Command.UPDATE_WKGRP);
				createWorkgroupCommand.put("workgroupID", workgroupID);				
			}			
			createWorkgroupCommand.put("name", name);
			final PersonCommandMessage tcm = new PersonCommandMessage();
			tcm.setCommand(createWorkgroupCommand.toString());
			tcm.setTransactionID(transactionID);
			peer.sendMessage(tcm);
			
			try {
				TRFFileSystemOperations.awaitReply(service, transactionID);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}

		} catch (final JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Sends DELETE_WKGRP and waits. postResult stores nothing for this command, so the waiter only
	 * sees the ID appear in REPLIED.
	 */
	protected void removeWorkgroup(ShareService service, Integer workgroupID, String transactionID) throws ConnectionException {
		Peer peer = Peer.getRunningInstance();
		try {
			final JSONObject removeWorkgroupCommand = new JSONObject();
			removeWorkgroupCommand.put("workgroupID", workgroupID);
			removeWorkgroupCommand.put("commandType", Command.DELETE_WKGRP);
			final PersonCommandMessage tcm = new PersonCommandMessage();
			tcm.setCommand(removeWorkgroupCommand.toString());
			tcm.setTransactionID(transactionID);
			peer.sendMessage(tcm);
			
			try {
				TRFFileSystemOperations.awaitReply(service, transactionID);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}

		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void createOrUpdatePerson(ShareService service, Person person, String transactionID) throws ConnectionException {
		Peer peer = Peer.getRunningInstance();
		try {
			final JSONObject createPersonCommand = new JSONObject();
			// A person UID of 0 marks a new person. For example, UID 0 sends CREATE_PERSON with no
			// personID key, while UID 42 sends UPDATE_PERSON with personID 42 as a Long.
			if (person.getPersonUID() == 0) 
				createPersonCommand.put("commandType", Command.CREATE_PERSON);
			else {
				createPersonCommand.put("commandType", Command.UPDATE_PERSON);
				createPersonCommand.put("personID", new Long(person.getPersonUID()));				
			}
			// Without a workgroup, workgroupID is sent as JSON null rather than left out.
			if (person.getWorkgroup() != null) 
				createPersonCommand.put("workgroupID", person.getWorkgroup().getWorkgroupUID());
			else 
				createPersonCommand.put("workgroupID", JSONObject.NULL);			
			createPersonCommand.put("name", person.getName());

			
			// A null cellphone becomes JSON null so its key is kept. email is put as is, so a null
			// email leaves its key out.
			createPersonCommand.put("cellphone", person.getCellphone() == null? JSONObject.NULL : person.getCellphone());
			createPersonCommand.put("email", person.getEmail());
			final PersonCommandMessage tcm = new PersonCommandMessage();
			tcm.setCommand(createPersonCommand.toString());
			tcm.setTransactionID(transactionID);
			peer.sendMessage(tcm);

			try {
				TRFFileSystemOperations.awaitReply(service, transactionID);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * The ID goes under the key participantID. postResult stores nothing for DELETE_PERSON and
	 * only marks the ID as replied.
	 */
	protected void removePerson(ShareService service, Integer personID, String transactionID) throws ConnectionException {
		Peer peer = Peer.getRunningInstance();
		try {
			final JSONObject removePersonCommand = new JSONObject();
			removePersonCommand.put("participantID", personID);
			removePersonCommand.put("commandType", Command.DELETE_PERSON);
			final PersonCommandMessage tcm = new PersonCommandMessage();
			tcm.setCommand(removePersonCommand.toString());
			tcm.setTransactionID(transactionID);
			peer.sendMessage(tcm);
			
			try {
				TRFFileSystemOperations.awaitReply(service, transactionID);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}

		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void getPersonsForShare(IFile node, ShareService service, String transactionID) throws ConnectionException {
		Peer peer = Peer.getRunningInstance();
		try {
			final JSONObject getPersonsCommand = new JSONObject();
			getPersonsCommand.put("commandType", Command.GET_PERSONS_FOR_SHARE);
			// Uses the same node addressing as requestShare.
			getPersonsCommand.put("nodeID", (node.isDirectory()? node.getUID() : node.getVersionUID()));
			getPersonsCommand.put("nodeType", (node.isDirectory()? 0 : 1));
			final PersonCommandMessage tcm = new PersonCommandMessage();
			tcm.setCommand(getPersonsCommand.toString());
			tcm.setTransactionID(transactionID);
			peer.sendMessage(tcm);
			
			try {
				TRFFileSystemOperations.awaitReply(service, transactionID);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}

		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Device variant: sends RDS_GET_PERSONS_FOR_SHARE with the peer ID. When node is null the path
	 * key is left out.
	 */
	protected void getPersonsForShare(PFile node, int peerID, ShareService service, String transactionID) throws ConnectionException {
		Peer peer = Peer.getRunningInstance();
		try {
			final JSONObject getPersonsCommand = new JSONObject();
			getPersonsCommand.put("commandType", Command.RDS_GET_PERSONS_FOR_SHARE);
			getPersonsCommand.put("peerID", peerID);	
			if (node != null)
				getPersonsCommand.put("path", node.getAbsolutePath());	
			
			final PersonCommandMessage tcm = new PersonCommandMessage();
			tcm.setCommand(getPersonsCommand.toString());
			tcm.setTransactionID(transactionID);
			peer.sendMessage(tcm);
			
			try {
				TRFFileSystemOperations.awaitReply(service, transactionID);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}

		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes one share line. shareLineID is put as given, so a null ID drops the key from the
	 * command.
	 */
	protected void deleteShareLine(ShareService service, Long shareLineID, String transactionID, boolean isAsync) throws ConnectionException {
		Peer peer = Peer.getRunningInstance();
		try {
			final JSONObject deleteShareLineCommand = new JSONObject();
			deleteShareLineCommand.put("commandType", Command.DELETE_SHARE_LINE);
			deleteShareLineCommand.put("shareLineID", shareLineID);

			final PersonCommandMessage tcm = new PersonCommandMessage();
			tcm.setCommand(deleteShareLineCommand.toString());
			tcm.setTransactionID(transactionID);
			peer.sendMessage(tcm);

			// When isAsync is true, this returns after sending. The later notify from postResult
			// then only marks the ID as answered.
			if (!isAsync) {
				try {
					TRFFileSystemOperations.awaitReply(service, transactionID);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			}

		} catch (final JSONException e) {
			e.printStackTrace();
		}	
	}
}
