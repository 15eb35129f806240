/*
 * Exercises the eight-row score table: the entry threshold, where ties land, how the table is
 * shown, and reading it back from the record store into a new table.
 */
package mellato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoreTableTest
{
	@Test
	public void aHigherScoreEntersAtItsRowIsShownAndIsReadBackAtTheNextLoad()
	{
		MellatoScreen game = Phone.toMenu();
		HighScoreTable table = game.scoreTable;
		// The last row holds 500, so 500 is refused and 501 enters.
		assertFalse("only a higher score than the last row enters", table.isHighScore(500));
		assertTrue(table.isHighScore(501));

		game.playerName = "NEW       ".toCharArray();
		table.insertScore(game, 9600);
		assertEquals("a tie goes below", "NEW       ", table.names[4]);
		table.insertScore(game, 123456789);
		// Each insert shifts the rows below it down one and drops the eighth; the first NEW tied
		// BULLY's 9600 and stays below it, so both move one row lower.
		assertArrayEquals(new int[] { 123456789, 24000, 16500, 12400, 9600, 9600, 6000, 3000 }, table.scores);
		assertEquals("BULLY     ", table.names[4]);
		table.loadScores(game, 1);

		Phone.menu(2);
		Frame shown = Phone.look();
		assertTrue(shown.shows("1.", "NEW       ", "123456789", "8.", "3000"));
		assertFalse("the last row dropped off", shown.shows("PHANTASM  "));

		// the next launch loads the table from the record store
		HighScoreTable next = new HighScoreTable();
		next.loadScores(game, 0);
		assertArrayEquals(table.names, next.names);
		assertArrayEquals(table.scores, next.scores);
	}
}
