/*
 * Lets Driver run race 1 to its finish, checks the place, the first-place bonus and the tally's
 * score, then runs the last race and checks that the run starts over and a high score goes to name
 * entry.
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceEndTest
{
	@Test
	public void aRaceDrivenToItsFinishGivesThePlaceThenTheTallyThenTheNextRace()
	{
		MellatoScreen game = Phone.newRace();
		new Driver().drive(6000);
		assertTrue("the finish line", MellatoScreen.resultDeadline > 0);
		assertTrue(game.damage[0] < 100);
		int place = game.finalRank;
		assertEquals("10000 more for first place", place == 1 ? 10000 : 0, game.score);
		Frame box = Phone.look();
		assertTrue(box.shows("关卡 1", "任务完成", "你取得了", "第" + place + "名"));

		// The tally adds each of the nine gate rows' count times its points, plus the bonus for
		// the place, to the score.
		int combos = 0;
		for (int row = 0; row < 9; row++)
			combos += game.gateCounts[row] * game.gatePoints[row];
		int score = game.score;
		Phone.tally();
		assertEquals("the tally", 31, MellatoScreen.state);
		assertEquals("the place bonus and the combos go into the score",
				score + game.placeBonuses[place - 1] + combos, game.score);
		Phone.tap(Phone.FIRE);
		assertEquals("the next race", 2, MellatoScreen.level);
		assertEquals(6, MellatoScreen.state);

		// the last race ends the run
		MellatoScreen.level = 6;
		// The intro for race 2 is already shown; level is set to 6 before select, so the race that
		// starts is the last.
		Phone.tap(Phone.FIRE);
		while (game.startFrames != 0)
			Phone.frames(1);
		new Driver().drive(8000);
		assertTrue(MellatoScreen.resultDeadline > 0);
		Frame end = Phone.look();
		if (game.finalRank == 1)
			assertTrue("the rally is won", end.shows("恭喜！", "你赢得了", "拉力赛", "10000分"));
		else
			assertTrue(end.shows("最终 关卡"));
		Phone.tally();
		Phone.tap(Phone.FIRE);
		assertEquals("the run starts over", 1, MellatoScreen.level);
		assertEquals("a high score goes to name entry", 32, MellatoScreen.state);
	}
}
