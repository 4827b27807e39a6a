/*
 * Checks iSayDBHelper against the Robolectric application's database: chat messages are stored
 * once per id and paged back newest first for each game, a second add of a cached Facebook name
 * overwrites it, round results are read back by game and round, and the UTC date matches the clock
 * whatever the default time zone.
 */
package com.dalbetra.isay.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.GameChatMsg;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class iSayDBHelperTest {

	private final iSayDBHelper db = new iSayDBHelper(RuntimeEnvironment.getApplication());

	@Test
	public void chatMessagesAreStoredOnceAndPagedBackNewestFirst() {
		for (int id = 1; id <= 5; id++)
			assertTrue(db.addChatMsg(id, 42, 1001, (short) 0, (short) 0, "msg " + id, new Date()));
		// A repeated message id is refused even with a different owner and text.
		assertFalse(db.addChatMsg(3, 42, 1002, (short) 0, (short) 0, "again", new Date()));
		// A message of game 43 must not affect game 42's highest id or its pages.
		db.addChatMsg(6, 43, 1001, (short) 0, (short) 0, "other game", new Date());

		assertEquals(5, db.lastReadMsgID(42));
		List<GameChatMsg> newest = db.PreviousChatMsgGetForLastX(2, 42);
		assertEquals(5, newest.get(0).msgID);
		assertEquals(4, newest.get(1).msgID);
		// The third argument pages from before message 4, so ids 3, 2 and 1 come back, newest
		// first.
		List<GameChatMsg> older = db.PreviousChatMsgGetForLastX(10, 42, 4);
		assertEquals(3, older.size());
		assertEquals("msg 3", older.get(0).msg);
		assertEquals(1001, older.get(0).msgOwnerFBID);
	}

	@Test
	public void namesAreCachedAndUpdated() {
		assertNull(db.getFBFirstName(1002));
		assertTrue(db.addFBName(1002, "Bob Stone", "Bob"));
		// The second add for the same id replaces both names.
		db.addFBName(1002, "Robert Stone", "Robert");
		assertEquals("Robert", db.getFBFirstName(1002));
		assertEquals("Robert Stone", db.getFBFullName(1002));
	}

	@Test
	public void roundResultsAreReadBackByRound() {
		db.addRoundResult(7, (short) 1, (short) 12, (short) 0, 0, 0, true, 1001, 1, (short) 3, "a story", 3);
		db.addRoundResult(7, (short) 1, (short) 30, (short) 12, 0, 0, false, 1002, 1, (short) 3, "a story", 3);
		// An exact repeat of a stored round result is refused.
		assertFalse(db.addRoundResult(7, (short) 1, (short) 30, (short) 12, 0, 0, false, 1002, 1, (short) 3, "a story", 3));
		db.addRoundResult(7, (short) 2, (short) 40, (short) 0, 0, 3, true, 1002, 1, (short) 0, "next", 3);

		CurrentGameState round1 = db.gameResolutionDetails(7, 1);
		// Both round 1 rows of game 7 come back, and the round 2 row does not.
		assertEquals(2, round1.roundResolution.size());
		assertEquals(1, round1.roundResRound);
		CurrentGameState round2 = db.gameResolutionDetails(7, 2);
		assertEquals(1, round2.roundResolution.size());
		assertEquals(40, round2.roundResolution.get(0).cardNoPlayerOwn);
		// A round with no stored results gives null rather than an empty state.
		assertNull(db.gameResolutionDetails(7, 3));
	}

	@Test
	public void theUtcDateIsNowInAnyTimeZone() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
		try {
			// Within two seconds of the system clock despite the +05:00 zone, so the date is not
			// shifted by the zone.
			assertTrue(Math.abs(iSayDBHelper.GetUTCdatetimeAsDate().getTime() - System.currentTimeMillis()) < 2000);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
