/*
 * Checks that protocol messages survive a write/read round trip. wire() serialises a message into
 * an in-memory stream. build() reads it back through MessageBuilder and requires the same class.
 * readBack() makes a fresh instance of the same type read the bytes itself. Each test joins the
 * fields with "/" into one string, so a single assertEquals checks them all. The last test also
 * checks MessageHeader's Java serialisation.
 */
package com.ixberen.common.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixberen.common.protocol.data.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * The messages the client library had lost: each goes out with write() and comes back with its
 * fields, through MessageBuilder where the client reads it, else through its own read().
 */
public class MessagesTest {

	private static DataInputStream wire(Message m) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		m.write(new DataOutputStream(bytes));
		return new DataInputStream(new BufferedInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	/**
	 * The cast is unchecked, but the class check just before it makes sure the built message has
	 * the sender's type.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Message> T build(Message m) throws IOException {
		Message read = new MessageBuilder().buildMessage(wire(m));
		assertEquals(m.getClass(), read.getClass());
		return (T) read;
	}

	/**
	 * For messages MessageBuilder does not build, the caller supplies an empty instance that
	 * parses the bytes with its own read().
	 */
	private static <T extends Message> T readBack(T m, T into) throws IOException {
		into.read(wire(m));
		return into;
	}

	@Test
	public void messagesTheClientReadsComeBackWhole() throws IOException {
		PeerPrepareFileTransferMessage ppft = new PeerPrepareFileTransferMessage();
		ppft.setAddress("10.0.0.1");
		ppft.setPort(4000);
		ppft.setStatus(2);
		ppft.setCookie("c");
		ppft.setFilename("/a/b.mp3");
		ppft = build(ppft);
		// The filename starts with a slash, so "c" + "/" + "/a/b.mp3" appears as "c//a/b.mp3".
		assertEquals("10.0.0.1/4000/2/c//a/b.mp3", ppft.getAddress() + "/" + ppft.getPort() + "/" + ppft.getStatus() + "/" + ppft.getCookie() + "/" + ppft.getFilename());

		LocalListRequestMessage llr = new LocalListRequestMessage();
		llr.setParent("/sdcard");
		llr.setIsRoot(true);
		llr.setRetrieveFiles(true);
		llr.setTransactionID("tx1");
		llr = build(llr);
		assertEquals("/sdcard", llr.getParent());
		assertTrue(llr.getIsRoot() && llr.retrieveFiles());
		assertEquals("tx1", llr.getTransactionID());

		NamespaceRequestReplyMessage nrr = new NamespaceRequestReplyMessage();
		nrr.setNamespaceList("[{\"name\":\"My Documents\"}]");
		// The namespace list is JSON text and must come back unchanged, quotes included.
		assertEquals("[{\"name\":\"My Documents\"}]", ((NamespaceRequestReplyMessage) build(nrr)).getNamespaceList());

		NetworkUpdateMessage_V2 nu = new NetworkUpdateMessage_V2();
		nu.setPeerList("42");
		nu.setStatus((byte) 11);
		nu.setMajorProtocolVersion(5);
		nu = build(nu);
		assertEquals("42/11/5", nu.getPeerList() + "/" + nu.getStatus() + "/" + nu.getMajorProtocolVersion());

		NodePreviewUIDRequestReplyMessage npr = new NodePreviewUIDRequestReplyMessage();
		npr.setTransactionID("tx2");
		npr.setCookieUID("cookie");
		npr = build(npr);
		assertEquals("tx2/cookie", npr.getTransactionID() + "/" + npr.getCookieUID());

		P2PDInitTestTranferMessage it1 = new P2PDInitTestTranferMessage();
		it1.setTransferUID("t");
		it1.setKey("k");
		// A comma inside the address must pass through as a plain string.
		it1.setAddress("a,b");
		it1.setPort(7);
		it1.setTestOnly(1);
		it1 = build(it1);
		assertEquals("t/k/a,b/7/1", it1.getTransferUID() + "/" + it1.getKey() + "/" + it1.getAddress() + "/" + it1.getPort() + "/" + it1.getTestOnly());

		P2PDInitTestTranferMessage_V2 it2 = new P2PDInitTestTranferMessage_V2();
		it2.setTransferUID("t");
		it2.setKey("k");
		it2.setAddress("a");
		it2.setPort(8);
		it2.setTestOnly(1);
		it2.setUseSsl(1);
		it2 = build(it2);
		assertEquals("t/k/a/8/1/1", it2.getTransferUID() + "/" + it2.getKey() + "/" + it2.getAddress() + "/" + it2.getPort() + "/" + it2.getTestOnly() + "/" + it2.getUseSsl());

		P2PDTestOnlyResponseMessage to = new P2PDTestOnlyResponseMessage();
		to.setTransactionID("tx3");
		to.setCanTransferDirectly(1);
		to = build(to);
		assertEquals("tx3/1", to.getTransactionID() + "/" + to.getCanTransferDirectly());

		P2PDTestTransferInitServerMessage is1 = new P2PDTestTransferInitServerMessage();
		is1.setTransferUID("t");
		is1.setKey("k");
		is1.setPort(9);
		is1.setFilePath("/f");
		is1.setTestOnly(1);
		is1 = build(is1);
		assertEquals("t/k/9//f/1", is1.getTransferUID() + "/" + is1.getKey() + "/" + is1.getPort() + "/" + is1.getFilePath() + "/" + is1.getTestOnly());

		P2PDTestTransferInitServerMessage_V2 is2 = new P2PDTestTransferInitServerMessage_V2();
		is2.setTransferUID("t");
		is2.setTransferenceID(3L);
		is2.setKey("k");
		is2.setPort(10);
		is2.setTargetFileSystemPath("/g");
		is2.setTestOnly(1);
		is2.setStreamMethod(12);
		is2.setTransferLength(99L);
		is2.setUseSsl(1);
		is2.setRequestingPeerID(4);
		is2 = build(is2);
		// This message has ten fields of mixed types. Every one is set to a distinct value, so a
		// swapped or dropped field changes the joined string.
		assertEquals("t/3/k/10//g/1/12/99/1/4", is2.getTransferUID() + "/" + is2.getTransferenceID() + "/" + is2.getKey() + "/" + is2.getPort() + "/" + is2.getTargetFileSystemPath() + "/"
				+ is2.getTestOnly() + "/" + is2.getStreamMethod() + "/" + is2.getTransferLength() + "/" + is2.getUseSsl() + "/" + is2.getRequestingPeerID());

		FileExistsReplyMessage fer = new FileExistsReplyMessage();
		fer.setName("doc");
		fer.setFolderID(5);
		fer = build(fer);
		assertEquals("doc/5", fer.getName() + "/" + fer.getFolderID());

		// The constructor takes the transfer UID and the state. The assertion expects TRANSFERING
		// to read back as 15.
		PeerRequestStateMessage prs = build(new PeerRequestStateMessage("t", PeerRequestStateMessage.TRANSFERING));
		assertEquals("t/15", prs.getTransferUID() + "/" + prs.getState());
	}

	@Test
	public void messagesOnlyTheServerReadsComeBackWhole() throws IOException {
		NodePreviewUIDRequestMessage np = new NodePreviewUIDRequestMessage();
		np.setTransactionID("tx");
		np.setVersionUID(12);
		np.setThumb(true);
		np = readBack(np, new NodePreviewUIDRequestMessage());
		assertEquals("tx/12/true", np.getTransactionID() + "/" + np.getVersionUID() + "/" + np.getThumb());

		P2PDInitTestTranferReplyMessage r1 = new P2PDInitTestTranferReplyMessage();
		r1.setTransferUID("t");
		r1.setStatus(11);
		r1 = readBack(r1, new P2PDInitTestTranferReplyMessage());
		assertEquals("t/11", r1.getTransferUID() + "/" + r1.getStatus());

		P2PDInitTestTranferReplyMessage_V2 r2 = new P2PDInitTestTranferReplyMessage_V2();
		r2.setTransferUID("t");
		r2.setStatus(12);
		r2 = readBack(r2, new P2PDInitTestTranferReplyMessage_V2());
		// protocolDescriptor is never set here, so its value comes from the message itself. The
		// assertion pins it at 21855 after the round trip.
		assertEquals("t/12/21855", r2.getTransferUID() + "/" + r2.getStatus() + "/" + r2.protocolDescriptor);
	}

	@Test
	public void deserializeReadsMessagesAndRefusesOtherClasses() throws Exception {
		PeerListFilesReplyMessage list = new PeerListFilesReplyMessage();
		list.setFileList("[]");
		// The extra data is a Vector of byte arrays, and its single byte 7 must come back through
		// serialize and deserialize.
		list.setExtraData(new Vector<byte[]>(Arrays.asList(new byte[] { 7 })));
		list = (PeerListFilesReplyMessage) MessageHeader.deserialize(MessageHeader.serialize(list));
		assertEquals("[]/7", list.getFileList() + "/" + list.getExtraData().get(0)[0]);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// A genuine serialised java.io.File, made with ObjectOutputStream, is fed to deserialize.
		out.writeObject(new File("/tmp"));
		out.close();
		try {
			// deserialize must refuse the File class with InvalidClassException, so the fail only
			// runs if a File gets through.
			MessageHeader.deserialize(bytes.toByteArray());
			fail("a File was read");
		} catch (InvalidClassException expected) {
		}
	}
}
