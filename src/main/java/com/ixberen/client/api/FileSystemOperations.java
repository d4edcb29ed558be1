/*
 * Sends file-system requests to the running Peer and matches the asynchronous replies back to the
 * threads that asked. Most request methods build a protocol message tagged with a transaction ID,
 * send it while holding the FileSystem monitor, and wait on that monitor. postResult, called with
 * each incoming message, stores the reply in the shared operations table under the transaction ID
 * and calls notifyAll on the same FileSystem to wake the waiter. Namespace list replies go into
 * the namespaces field instead of the table. Directory listing requests only send and never wait,
 * and a timed wait that expires returns with no entry stored for its ID.
 */
package com.ixberen.client.api;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.data.CacheUpdateMessage;
import com.ixberen.common.protocol.data.CloudListRequestMessage;
import com.ixberen.common.protocol.data.CloudListRequestReplyMessage;
import com.ixberen.common.protocol.data.DriveOperationMessage;
import com.ixberen.common.protocol.data.DriveOperationReplyMessage;
import com.ixberen.common.protocol.data.MimeMessage;
import com.ixberen.common.protocol.data.NamespaceRequestMessage;
import com.ixberen.common.protocol.data.NamespaceRequestReplyMessage;
import com.ixberen.common.protocol.data.SearchMessage;
import com.ixberen.common.protocol.data.SearchReplyMessage;
import com.ixberen.common.protocol.data.SingleFileRequestMessage;
import com.ixberen.common.protocol.data.SingleFileRequestReplyMessage;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSystemOperations
{
	/**
	 * Replaced as a whole by each NamespaceRequestReplyMessage, inside the FileSystem lock; stays
	 * null until the first such reply arrives.
	 */
	private Namespace[]		namespaces;
	/**
	 * The most recent successful directory listing, overwritten by each
	 * CloudListRequestReplyMessage whose status is not 1.
	 */
	private IFile[]			fileList;
	/**
	 * Timeout in milliseconds passed to Object.wait, so 50000 is 50 seconds; when it expires the
	 * method returns whether or not a reply came.
	 */
	private final static int	WAIT_LENGTH	= 50000;
	/**
	 * Longer timeout used only by delete: 515000 ms is about 8.6 minutes.
	 */
	private final static int	DELETE_WAIT_LENGTH = 515000;
	private boolean			cacheEntries	= false;

	protected Namespace[] getNamespaces()
	{
		return namespaces;
	}

	/**
	 * Stores the reply to a pending request under its transaction ID and wakes
	 * the threads waiting on the file system. Returns whether the message was handled.
	 */
	@SuppressWarnings("unchecked")
	boolean postResult(Message incoming, Hashtable operations, FileSystem fileSystem)
	{
		boolean handled = false;
		// A cache update only invalidates each listed hash in the singleton cache and returns at
		// once, without notifying any waiter.
		if(incoming instanceof CacheUpdateMessage)
		{
			Peer.log("CacheUpdateMessage received ");
			CacheUpdateMessage cum = (CacheUpdateMessage) incoming;
			FileSystemCache fsCache = FileSystemCache.getInstance();
			int[] hashes = cum.getNodeHashCode();
			for(int i : hashes)
			{
				fsCache.invalidate(i);
			}
			return true;
		}
		else if(incoming instanceof DriveOperationReplyMessage)
		{
			handled = true;
			DriveOperationReplyMessage dorm = (DriveOperationReplyMessage) incoming;
			String transactionID = dorm.getTransactionID();
			// The result is put in the table before notifyAll, so a woken waiter that looks up its
			// transaction ID already finds it.
			DriveOperationResult result = new DriveOperationResult();
			result.message = dorm.getParam();
			result.status = dorm.getStatus();
			operations.put(transactionID, result);
			// notifyAll must be called while holding fileSystem's monitor, or it throws
			// IllegalMonitorStateException.
			synchronized (fileSystem)
			{
				fileSystem.notifyAll();
			}
		}
		else if(incoming instanceof NamespaceRequestReplyMessage)
		{
			handled = true;
			NamespaceRequestReplyMessage nrm = (NamespaceRequestReplyMessage) incoming;
			String namespaceList = nrm.getNamespaceList();
			synchronized (fileSystem)
			{
				// Assigning inside the lock means a thread woken from requestNamespace sees the
				// new array once it reacquires the monitor.
				namespaces = ObjectBuilder.buildNamespaces(namespaceList);
				fileSystem.notifyAll();
			}
		}
		else if(incoming instanceof CloudListRequestReplyMessage)
		{
			handled = true;
			CloudListRequestReplyMessage frm = (CloudListRequestReplyMessage) incoming;
			// Status 1 stores an Integer marker instead of an IFile array, so readers of the table
			// tell failure from success by the value's type; this branch does not notify, matching
			// requestDir, which does not wait.
			if(frm.getStatus() == 1)
			{
				operations.put(frm.getTransactionID(), new Integer(1));
			}
			else
			{
				String folderList = frm.getList();
				Peer.log("requestDir response: " + folderList);
				fileList = ObjectBuilder.buildJSONIFiles(folderList);
				operations.put(frm.getTransactionID(), fileList);
			}
		}
		else if(incoming instanceof SearchReplyMessage)
		{
			handled = true;
			SearchReplyMessage frm = (SearchReplyMessage) incoming;
			String nodesList = frm.getList();
			Vector<IFile> createdNodes = new Vector<IFile>();
			try
			{
				// Each array element is rebuilt on its own and the first IFile is kept, so a list
				// of three objects yields three IFiles; on a JSONException the nodes parsed so far
				// are still stored.
				JSONArray list = new JSONArray(nodesList);
				for(int i = 0; i < list.length(); i++)
				{
					createdNodes.add(ObjectBuilder.buildJSONIFiles(list.getJSONObject(i).toString())[0]);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			operations.put(frm.getTransactionID(), createdNodes.toArray(new IFile[createdNodes.size()]));
			synchronized (fileSystem)
			{
				fileSystem.notifyAll();
			}
		}
		else if(incoming instanceof SingleFileRequestReplyMessage)
		{
			handled = true;
			SingleFileRequestReplyMessage frm = (SingleFileRequestReplyMessage) incoming;
			String fileStr = frm.getFile();
			String transactionID = frm.getTransactionID();
			// The literal "none" is stored as is as a not-found marker; types 0 and 1 yield an
			// IFile, and any other type (requestNamespace by path sends 3) yields a Namespace, so
			// the stored value's class depends on the request type.
			if(fileStr.equals("none"))
			{
				operations.put(transactionID, fileStr);
			}
			else if(frm.getType() == 0 || frm.getType() == 1)
			{
				operations.put(transactionID, ObjectBuilder.buildJSONIFiles(fileStr)[0]);

			}
			else
			{
				operations.put(transactionID, ObjectBuilder.buildNamespaces(fileStr)[0]);
			}
			synchronized (fileSystem)
			{
				fileSystem.notifyAll();
			}
		}
		return handled;
	}

	/**
	 * Sends a namespace list request and waits up to WAIT_LENGTH; the answer is read through
	 * getNamespaces, not the operations table.
	 */
	protected synchronized void requestNamespace(FileSystem f) throws ConnectionException
	{
		Peer peer = Peer.getRunningInstance();
		try
		{
			// Holding f's monitor across send and wait means the reply's notifyAll, which also
			// needs that monitor, cannot run before this thread is waiting.
			synchronized (f)
			{
				NamespaceRequestMessage nrm = new NamespaceRequestMessage();
				peer.sendMessage(nrm);
				// wait releases f's monitor so postResult can take it; an interrupt is printed and
				// swallowed, and the method returns normally.
				f.wait(WAIT_LENGTH);
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The type is echoed in the reply and decides in postResult whether the stored value is built
	 * as an IFile (0 or 1) or as a Namespace.
	 */
	protected synchronized void requestFile(FileSystem f, String path, int type, String transactionID)
			throws ConnectionException
	{
		Peer peer = Peer.getRunningInstance();
		SingleFileRequestMessage frm = new SingleFileRequestMessage();
		frm.setTransactionID(transactionID);
		frm.setPath(path);
		frm.setType(type);
		try
		{
			synchronized (f)
			{
				peer.sendMessage(frm);
				f.wait(WAIT_LENGTH);
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same request as requestFile by path, but with type fixed at 3, so postResult builds the
	 * reply as a Namespace.
	 */
	protected synchronized void requestNamespace(FileSystem f, String path, String transactionID) throws ConnectionException
	{
		Peer peer = Peer.getRunningInstance();
		SingleFileRequestMessage frm = new SingleFileRequestMessage();
		frm.setTransactionID(transactionID);
		frm.setPath(path);
		frm.setType(3);
		try
		{
			synchronized (f)
			{
				peer.sendMessage(frm);
				f.wait(WAIT_LENGTH);
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Looks the node up by its UID instead of by path; the reply handling is the same.
	 */
	protected synchronized void requestFile(FileSystem f, int nodeUID, int type, String transactionID)
			throws ConnectionException
	{
		Peer peer = Peer.getRunningInstance();
		SingleFileRequestMessage frm = new SingleFileRequestMessage();
		frm.setTransactionID(transactionID);
		frm.setID(nodeUID);
		frm.setType(type);
		try
		{
			synchronized (f)
			{
				peer.sendMessage(frm);
				f.wait(WAIT_LENGTH);
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Operation code 7 carries the comments text as its parameter; a directory is named by its UID
	 * in the folders field, a file by its version UID in the files field.
	 */
	public void setItemComments(FileSystem f, IFile item, String transactionID) throws ConnectionException
	{
		Peer peer = Peer.getRunningInstance();
		DriveOperationMessage dom = new DriveOperationMessage((byte) 7);
		if(item.isDirectory())
		{
			dom.setFolders(((item.getUID()) + ""));
		}
		else
		{
			dom.setFiles((item.getVersionUID() + ""));
		}
		dom.setStringParam(item.getComments());
		dom.setTransactionID(transactionID);
		try
		{
			synchronized (f)
			{
				peer.sendMessage(dom);
				f.wait(WAIT_LENGTH);
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Operation code 5; an IFile parent goes in the folders field and any other INode in the
	 * namespace field, with name, comments and the flag sent as one JSON string.
	 */
	protected void createDirectory(FileSystem f, INode parent, String name, String comments, String transactionID,
			boolean createOrRetrieve) throws ConnectionException
	{
		Peer peer = Peer.getRunningInstance();
		try
		{
			String itemID = parent.getUID() + "";
			DriveOperationMessage dom = new DriveOperationMessage((byte) 5);
			if(parent instanceof IFile)
				dom.setFolders(itemID);
			else
				dom.setNamespace(itemID);
			JSONObject folderData = new JSONObject();
			folderData.put("name", name);
			// A null comment becomes JSONObject.NULL, so the "comments" key is always present in
			// the JSON.
			if(comments == null)
				folderData.put("comments", JSONObject.NULL);
			else
				folderData.put("comments", comments);
			Peer.log("createOrRetrieve ------> " + createOrRetrieve);
			folderData.put("createOrRetrieve", createOrRetrieve);
			dom.setStringParam(folderData.toString());
			dom.setTransactionID(transactionID);

			synchronized (f)
			{
				peer.sendMessage(dom);
				f.wait(WAIT_LENGTH);
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Operation code 3; folder UIDs and file version UIDs are joined with a trailing comma, e.g.
	 * folders 4 and 9 plus file version 12 give "4,9," and "12,", and an empty array sends two
	 * empty strings.
	 */
	protected synchronized void delete(FileSystem f, IFile[] files, String transactionID) throws ConnectionException
	{
		Peer peer = Peer.getRunningInstance();
		String fileItems = "";
		String folderItems = "";
		for(int i = 0; i < files.length; i++)
		{
			IFile temp = files[i];
			if(temp.isDirectory())
				folderItems += temp.getUID() + ",";
			else
				fileItems += (temp.getVersionUID()) + ",";
		}
		DriveOperationMessage dom = new DriveOperationMessage((byte) 3);
		dom.setTransactionID(transactionID);
		dom.setFolders(folderItems);
		dom.setFiles(fileItems);
		try
		{
			synchronized (f)
			{
				peer.sendMessage(dom);
				f.wait(DELETE_WAIT_LENGTH);
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	public void search(FileSystem f, INode parent, String criteria, boolean onlyChild, String transactionID)
			throws ConnectionException
	{
		Peer peer = Peer.getRunningInstance();
		SearchMessage sm = new SearchMessage();
		sm.setCriteria(criteria);
		// The namespace ID is set only for a Namespace parent; the reply is stored as an IFile
		// array under the transaction ID.
		if(parent instanceof Namespace)
			sm.setNamespaceID(parent.getUID());
		sm.setTransactionID(transactionID);
		try
		{
			synchronized (f)
			{
				peer.sendMessage(sm);
				f.wait(WAIT_LENGTH);
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * isRoot 0 with the namespace's UID; the method returns right after sending, and postResult
	 * later stores the listing under the transaction ID.
	 */
	protected synchronized void requestDir(FileSystem f, Namespace parent, String transactionID)
			throws ConnectionException
	{
		Peer peer = Peer.getRunningInstance();
		byte isRoot = 0;
		CloudListRequestMessage frm = new CloudListRequestMessage();
		frm.setIsRoot(isRoot);
		frm.setParentID(parent.getUID());
		frm.setTransactionID(transactionID);
		peer.sendMessage(frm);
	}

	/**
	 * isRoot 1 with the folder's UID; folderAndFiles is forwarded through retrieveFiles.
	 */
	protected synchronized void requestDir(FileSystem f, IFile parent, boolean folderAndFiles, String transactionID)
			throws ConnectionException
	{
		Peer.log("requestDir");
		Peer peer = Peer.getRunningInstance();
		byte isRoot = 1;
		CloudListRequestMessage frm = new CloudListRequestMessage();
		frm.setIsRoot(isRoot);
		frm.setParentID(parent.getUID());
		frm.setTransactionID(transactionID);
		frm.retrieveFiles(folderAndFiles);
		peer.sendMessage(frm);
	}

	protected synchronized void renameFile(FileSystem f, IFile item, String newName, String transactionID)
			throws ConnectionException
	{
		Peer peer = Peer.getRunningInstance();
		DriveOperationMessage dom = new DriveOperationMessage((byte) 1);
		if(item.isDirectory())
		{
			dom.setFolders((item.getUID()) + "");
		}
		else
		{
			dom.setFiles((item.getVersionUID()) + "");
		}
		dom.setStringParam(newName);
		dom.setTransactionID(transactionID);
		try
		{
			synchronized (f)
			{
				peer.sendMessage(dom);
				// Waits with no timeout; since postResult uses notifyAll, any reply that notifies
				// f, even for another transaction, wakes this thread.
				f.wait();
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	protected synchronized void moveOrCopy(FileSystem f, INode dest, IFile[] files, String transactionID, byte oper)
			throws ConnectionException
	{
		Peer peer = Peer.getRunningInstance();
		String folderItems = "";
		String fileItems = "";
		String nameItems;
		String stringParam = "";
		// A Namespace destination sends its UID as the namespace and an empty parameter; a folder
		// sends its namespaceID and puts its own UID in the parameter, e.g. folder 20 in namespace
		// 3 gives "3" and "20".
		if(dest instanceof Namespace)
		{
			nameItems = dest.getUID() + "";
		}
		else
		{
			nameItems = ((IFile) dest).namespaceID + "";
			stringParam = dest.getUID() + "";
		}
		for(int i = 0; i < files.length; i++)
		{
			if(files[i].isDirectory())
			{
				folderItems += files[i].getUID() + ",";
			}
			else
			{
				fileItems += files[i].getVersionUID() + ",";
			}
		}
		DriveOperationMessage dom = new DriveOperationMessage(oper);
		dom.setTransactionID(transactionID);
		dom.setFolders(folderItems);
		dom.setFiles(fileItems);
		dom.setNamespace(nameItems);
		dom.setStringParam(stringParam);
		try
		{
			synchronized (f)
			{
				peer.sendMessage(dom);
				f.wait();
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends a MIME request for the namespace and, like renameFile, waits without a timeout for a
	 * notifyAll on f.
	 */
	public void requestMimesForNamespace(FileSystem f, Namespace namespace, String transactionID) throws ConnectionException
	{
		Peer peer = Peer.getRunningInstance();
		MimeMessage mimeMessage = new MimeMessage();
		mimeMessage.setNamespaceID(namespace.getUID());
		mimeMessage.setTransactionID(transactionID);
		try
		{
			synchronized (f)
			{
				peer.sendMessage(mimeMessage);
				f.wait();
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

}
