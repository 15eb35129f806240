/*
 * Forces a wreck in race 3 with damage preset to 95, then follows it through the game-over screen,
 * the tally and the return to the table.
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WreckTest
{
	@Test
	public void damageReaching100EndsTheRunThroughGameOverAndTheTally() throws Exception
	{
		MellatoScreen game = Phone.newRace();
		MellatoScreen.level = 3;
		Phone.tap(Phone.UP);
		Phone.clearRoad();
		game.damage[0] = 95;
		int slot = Phone.place(42, 60, MellatoScreen.lanes[0]);
		// Stops on the frame damage reaches 100, and the cap of 100 frames makes a missed hit fail
		// below instead of hanging.
		for (int i = 0; i < 100 && game.damage[0] < 100; i++)
			Phone.frames(1);
		assertTrue(game.damage[0] >= 100);
		Phone.frames(20);
		assertEquals("the wreck stops", 0, game.speeds[0]);
		Frame over = Phone.look();
		assertTrue(over.shows("游戏结束", "您的车", "被撞毁了！"));
		// The race in memory stays at 3 even though the stored run already starts over.
		assertEquals(3, MellatoScreen.level);
		assertEquals("the saved run starts over at race 1", 1,
				javax.microedition.rms.RecordStore.openRecordStore("lang", false).getRecord(1)[2]);

		Phone.tally();
		assertEquals("the tally", 31, MellatoScreen.state);
		assertEquals("scored as last", 8, game.finalRank);
		// Rank 8 maps to index 7, so the score is exactly that bonus.
		assertEquals("with the last place's bonus", game.placeBonuses[7], game.score);
		assertTrue(Phone.look().shows("最终 成绩"));
		Phone.tap(Phone.FIRE);
		assertEquals("the run is over", 1, MellatoScreen.level);
		assertEquals("no high score: the table", 4, MellatoScreen.state);
		assertEquals(0, game.score);
	}
}
