/*
 * Tests persons, workgroups, shares, relations and Google Docs copies through ShareManager,
 * Relation and GDocsCreator against one StandIn. start() writes notes.txt and plan.txt straight
 * into the drive folder, and every test reads them through IFile paths. The server state is shared
 * between tests, so a person or relation made in one test stays visible to the others.
 */
package com.ixberen.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixberen.client.api.eventx.GDataEvent;
import com.ixberen.client.api.eventx.GDataListener;
import com.ixberen.client.api.gdata.GDocsCreator;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Persons, workgroups and a cloud file's shares, relations, and Google Docs copies, against the stand-in.
 */
public class SharesTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static StandIn standIn;

	@BeforeClass
	public static void start() throws Exception {
		standIn = new StandIn(tmp.getRoot());
		standIn.connect();
		File docs = new File(tmp.getRoot(), "data/alice/drive/My Documents");
		Files.write(new File(docs, "notes.txt").toPath(), "hello".getBytes("UTF-8"));
		Files.write(new File(docs, "plan.txt").toPath(), "day 1".getBytes("UTF-8"));
	}

	@AfterClass
	public static void stop() throws Exception {
		standIn.stop();
	}

	/**
	 * Looks a workgroup up by name among those ShareManager returns, or returns null if there is
	 * none.
	 */
	private static Workgroup group(String name) throws Exception {
		for (Workgroup g : ShareManager.getPersons()) {
			if (g.getName().equals(name)) return g;
		}
		return null;
	}

	@Test
	public void sharesACloudFileWithAPersonOfAWorkgroup() throws Exception {
		Person bob = new Person("Bob", StandIn.OTHER_EMAIL);
		Workgroup friends = ShareManager.createWorkgroup("Friends");
		// a hash set that took the group before Bob joined still finds it after
		HashSet<Workgroup> groups = new HashSet<Workgroup>(Collections.singleton(friends));
		bob.setWorkgroup(friends);
		// The returned person is the server's copy, which the share below uses.
		bob = ShareManager.createPerson(bob);
		assertEquals("Bob", group("Friends").getPersons()[0].getName());
		// The set still holds the group, so the group's hash and equality do not change when a
		// member joins.
		assertTrue(groups.contains(group("Friends")));

		IFile notes = new IFile("/My Documents/notes.txt");
		// The last argument is the share's lifetime in days. For 2 days, expire minus create is 2
		// × 24 × 3600 × 1000 = 172800000 ms, as checked below.
		ShareManager.share(new Person[]{bob}, notes, "have a look", 2);
		ShareData[] shares = ShareManager.getShares(notes);
		assertEquals(1, shares.length);
		assertEquals(StandIn.OTHER_EMAIL, shares[0].getPerson().getEmail());
		assertEquals("have a look", shares[0].getComment());
		assertEquals(2 * 24 * 3600 * 1000L, shares[0].getExpire() - shares[0].getCreate());
		// A new IFile for the same path must see the share count from the server.
		assertEquals(1, new IFile("/My Documents/notes.txt").getSharesCount());

		ShareManager.deleteShareLine(shares[0]);
		assertEquals(0, ShareManager.getShares(notes).length);
	}

	@Test
	public void aRelationGathersFilesAndPersonsAndIsShared() throws Exception {
		IFile notes = new IFile("/My Documents/notes.txt");
		IFile plan = new IFile("/My Documents/plan.txt");
		Relation trip = Relation.create("Trip", notes);
		trip.addFile(plan);
		trip.addPerson(ShareManager.createPerson(new Person("Carol", "carol@mail.example")));
		// getFiles lists the added plan.txt at index 0.
		assertEquals("plan.txt", trip.getFiles()[0].getName());
		assertEquals("Carol", trip.getPersons()[0].getName());
		assertEquals(1, notes.listRelations().length);

		trip.rename("Holiday");
		trip.share("for the trip", 3);
		// Index 0 relies on this being the only relation on the server.
		Relation listed = Relation.listAll()[0];
		assertEquals("Holiday", listed.getName());
		assertTrue(listed.isShared());
		// Sharing the relation shares its files with its persons, so plan.txt gains a share to
		// Carol.
		assertEquals("Carol", ShareManager.getShares(plan)[0].getPerson().getName());

		trip.delete();
		assertEquals(0, Relation.listAll().length);
	}

	@Test
	public void copiesADocumentToGoogleDocsOrTellsWhyNot() throws Exception {
		BlockingQueue<GDataEvent> events = new LinkedBlockingQueue<GDataEvent>();
		// The listener stays registered with Peer after the test ends.
		Peer.addListener(new GDataListener() {
			public void handleGDataEvent(GDataEvent event) {
				events.add(event);
			}
		});
		IFile notes = new IFile("/My Documents/notes.txt");
		assertNull(notes.getGdataID());

		// Empty credentials must produce an ERROR event carrying the refusal message, not an
		// exception from this call.
		new GDocsCreator(new GDocsCreator.AuthInfo("", "", GDocsCreator.getDefaultServiceURL())).createGDataVersion(notes);
		GDataEvent refused = events.poll(10, TimeUnit.SECONDS);
		assertEquals(GDataEvent.ERROR, refused.getEventType());
		assertEquals("Google refused the user name or password", refused.getGDataResult().errorMessage);

		new GDocsCreator(new GDocsCreator.AuthInfo("alice", "secret", GDocsCreator.getDefaultServiceURL())).createGDataVersion(notes);
		GDataEvent copied = events.poll(10, TimeUnit.SECONDS);
		assertEquals(GDataEvent.FINISHED, copied.getEventType());
		// The document ID ends with the file's version UID and is then stored on the file, so a
		// new IFile for the same path returns it.
		assertTrue(copied.getGDataResult().gdataID.endsWith("id=document:" + notes.getVersionUID()));
		assertEquals(copied.getGDataResult().gdataID, new IFile("/My Documents/notes.txt").getGdataID());
	}
}
