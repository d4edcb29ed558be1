/*
 * Checks SyncWorker.getDiffFromCol on two lists of anonymous Syncables: a, b, c against b, d must
 * leave a and c.
 */
package com.ixberen.server.sync;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class SyncWorkerTest {

	private static Collection<Syncable> items(String... ids) {
		List<Syncable> items = new ArrayList<Syncable>();
		for (final String id : ids)
			items.add(new Syncable() {
				public String getIdentifier() {
					return id;
				}
			});
		return items;
	}

	@Test
	public void returnsTheItemsMissingOnTheRight() {
		Collection<Syncable> diff = new SyncWorker().getDiffFromCol(items("a", "b", "c"), items("b", "d"));
		List<String> ids = new ArrayList<String>();
		for (Syncable s : diff)
			ids.add(s.getIdentifier());
		// Sorted first, so the check holds whatever order the result comes in.
		ids.sort(null);
		assertEquals(Arrays.asList("a", "c"), ids);
	}
}
