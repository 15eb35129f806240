/*
 * Finishes the last race with a high score to reach name entry, types a name on the on-screen
 * keyboard and stores it in the table with the right soft key.
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NameEntryTest
{
	@Test
	public void theKeyboardTypesANameAndTheRightSoftKeyStoresItWithTheScore()
	{
		// a high score at the end of the last race
		MellatoScreen.level = 6;
		MellatoScreen game = Phone.newRace();
		game.score = 30000;
		Phone.finish();
		Phone.tally();
		Phone.tap(Phone.FIRE);
		assertEquals(32, MellatoScreen.state);
		assertTrue(Phone.look().shows("输入姓名"));
		int score = game.score;

		Phone.tap(Phone.FIRE); // A
		Phone.tap(Phone.RIGHT);
		Phone.tap(Phone.FIRE); // B
		Phone.tap(Phone.DOWN);
		// The keyboard has eight keys a row, so down from B at 1 lands on J at 9.
		Phone.tap(Phone.FIRE); // J, one row of eight down
		for (int i = 0; i < 3; i++)
			Phone.tap(Phone.DOWN);
		// Three more rows down from 9 reach 27, backspace, which erases J; left of it, 26, is
		// space, and two rows up from there, 10, is K.
		assertEquals("the last key is backspace", 27, game.keyboardCursor);
		Phone.tap(Phone.FIRE);
		Phone.tap(Phone.LEFT);
		Phone.tap(Phone.FIRE); // space
		Phone.tap(Phone.UP);
		Phone.tap(Phone.UP);
		Phone.tap(Phone.FIRE); // K
		assertEquals("AB K      ", new String(game.playerName));
		assertTrue(Phone.look().shows("AB K      "));

		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals("the table", 4, MellatoScreen.state);
		assertEquals("AB K      ", game.scoreTable.names[0]);
		assertEquals(score, game.scoreTable.scores[0]);
		assertEquals(0, game.score);
	}
}
