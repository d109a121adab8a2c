/*
 * Robolectric tests of MemoStore's static helpers against the application context, each starting
 * from an empty store. They check the defaults returned for missing memos, how saveMemo creates or
 * updates rows, how enabled flags feed the enabled channel id list, and how channel ids are
 * allocated and freed.
 */
package com.calratro.notificationmemo.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void gettersReturnDefaultsWhenEmptyOrUnmatched() {
		// On an empty store, lookups return "" or 0, the enabled id list is null rather than an
		// empty array, and the first free channel is 1.
		assertFalse(MemoStore.hasMemos(context));
		assertEquals("", MemoStore.getMemoTitle(context, 1));
		assertEquals("", MemoStore.getMemoBody(context, 1));
		assertEquals(0, MemoStore.getMemoEnabled(context, 1));
		assertNull(MemoStore.getEnabledChannelIds(context));
		assertEquals(1, MemoStore.nextChannelId(context));

		// Channel id 0 asks for a new channel, so the memo lands on 1 and lookups for 2 still fall
		// back to defaults.
		MemoStore.saveMemo(context, 0, "title", "body");
		assertTrue(MemoStore.hasMemos(context));
		assertEquals("", MemoStore.getMemoTitle(context, 2));
		assertEquals("", MemoStore.getMemoBody(context, 2));
		assertEquals(0, MemoStore.getMemoEnabled(context, 2));
		assertNull(MemoStore.getEnabledChannelIds(context));
	}

	@Test
	public void saveMemoCreatesUpdatesAndKeepsEnabledFlag() {
		// saveMemo returns false when it creates a memo and true when it updates one. An update
		// keeps the enabled flag that was set before it.
		assertFalse(MemoStore.saveMemo(context, 0, "shop", "milk"));
		assertEquals("shop", MemoStore.getMemoTitle(context, 1));
		assertEquals("milk", MemoStore.getMemoBody(context, 1));
		assertEquals(0, MemoStore.getMemoEnabled(context, 1));

		MemoStore.setMemoEnabled(context, 1, true);
		assertTrue(MemoStore.saveMemo(context, 1, "shop", "bread"));
		assertEquals("bread", MemoStore.getMemoBody(context, 1));
		assertEquals(1, MemoStore.getMemoEnabled(context, 1));

		// A nonzero id that is not yet in use creates a memo at exactly that id.
		assertFalse(MemoStore.saveMemo(context, 5, "call", "bank"));
		assertEquals("call", MemoStore.getMemoTitle(context, 5));
	}

	@Test
	public void setMemoEnabledSelectsEnabledChannelIds() {
		MemoStore.saveMemo(context, 0, "a", "");
		MemoStore.saveMemo(context, 0, "b", "");
		MemoStore.saveMemo(context, 0, "c", "");
		MemoStore.setMemoEnabled(context, 1, true);
		MemoStore.setMemoEnabled(context, 3, true);
		// Only enabled channels are listed, here 1 and 3. Disabling all of them makes the result
		// null again.
		assertArrayEquals(new int[] { 1, 3 }, MemoStore.getEnabledChannelIds(context));

		MemoStore.setMemoEnabled(context, 1, false);
		MemoStore.setMemoEnabled(context, 3, false);
		assertNull(MemoStore.getEnabledChannelIds(context));
	}

	@Test
	public void nextChannelIdFillsFirstGapAndDeleteMemoFreesIt() {
		MemoStore.saveMemo(context, 3, "c", "");
		MemoStore.saveMemo(context, 1, "a", "");
		// With 1 and 3 taken, the lowest free id is 2, so saving with 0 fills that gap. Once 1 to
		// 3 are full, the next id is 4.
		assertEquals(2, MemoStore.nextChannelId(context));
		MemoStore.saveMemo(context, 0, "b", "");
		assertEquals("b", MemoStore.getMemoTitle(context, 2));
		assertEquals(4, MemoStore.nextChannelId(context));

		// deleteMemo returns the number of rows removed, 1 and then 0 on a repeat call. The freed
		// id 2 becomes the next id again.
		assertEquals(1, MemoStore.deleteMemo(context, 2));
		assertEquals(0, MemoStore.deleteMemo(context, 2));
		assertEquals("", MemoStore.getMemoTitle(context, 2));
		assertEquals(2, MemoStore.nextChannelId(context));
	}
}
