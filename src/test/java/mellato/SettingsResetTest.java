/*
 * Dirties the game state, then opens menu entry 1 twice: declining with the right soft key changes
 * nothing, while confirming with the left soft key resets the race, score and high-score table.
 */
package mellato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsResetTest
{
	@Test
	public void confirmingRestoresTheDefaultTableAndRace1AndDecliningChangesNothing() throws Exception
	{
		MellatoScreen game = Phone.toMenu();
		HighScoreTable table = game.scoreTable;
		game.playerName = "ACE       ".toCharArray();
		table.insertScore(game, 50000);
		MellatoScreen.level = 4;
		game.score = 7000;

		Phone.menu(1);
		assertTrue(Phone.look().shows("游戏重置？"));
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals(30, MellatoScreen.state);
		assertEquals("declined", 4, MellatoScreen.level);
		assertEquals("ACE       ", table.names[0]);

		Phone.menu(1);
		Phone.tap(Phone.LEFT_SOFT);
		assertEquals(30, MellatoScreen.state);
		assertEquals(1, MellatoScreen.level);
		assertEquals(0, game.score);
		assertArrayEquals(table.defaultNames, table.names);
		assertArrayEquals(table.defaultScores, table.scores);
		HighScoreTable stored = new HighScoreTable();
		// Blanking the first name means the check below passes only if loadScores really overwrote
		// it from storage.
		stored.names[0] = "";
		stored.loadScores(game, 0);
		assertArrayEquals("and stored so", table.defaultNames, stored.names);
		// Byte 2 of record 1 in the "lang" store holds the saved race, as WreckTest also checks.
		assertEquals(1, javax.microedition.rms.RecordStore.openRecordStore("lang", false).getRecord(1)[2]);
	}
}
