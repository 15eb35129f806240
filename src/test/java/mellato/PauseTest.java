/*
 * Drives the pause menu of a running race: the left soft key freezes it, continue resumes, help
 * opens the first help page and comes back still paused, and quit asks first, with no resuming the
 * race and yes going to the menu.
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest
{
	@Test
	public void theLeftSoftKeyPausesAndTheMenuContinuesHelpsOrQuits()
	{
		MellatoScreen game = Phone.newRace();
		Phone.tap(Phone.UP);
		Phone.frames(20);
		Phone.tap(Phone.LEFT_SOFT);
		Frame pause = Phone.look();
		assertTrue(pause.shows("继续游戏", "帮助", "退出"));
		int at = MellatoScreen.positions[0];
		Phone.frames(10);
		// Frames keep running while paused, yet the car's position must not move.
		assertEquals("the race stands still", at, MellatoScreen.positions[0]);

		Phone.tap(Phone.FIRE);
		assertEquals("continue", 0, game.paused);
		Phone.frames(2);
		assertTrue("the race goes on", MellatoScreen.positions[0] > at);

		Phone.tap(Phone.LEFT_SOFT);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertEquals("help", 2, MellatoScreen.state);
		assertTrue(Phone.look().shows("欢迎来到拉力赛！"));
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals("back to the race, still paused", 3, MellatoScreen.state);
		assertTrue(Phone.look().shows("继续游戏"));

		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertTrue("quit asks first", Phone.look().shows("退出游戏"));
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals("no: the race goes on", 0, game.paused);
		assertEquals(3, MellatoScreen.state);

		Phone.tap(Phone.LEFT_SOFT);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		Phone.tap(Phone.LEFT_SOFT);
		assertEquals("yes: the menu", 30, MellatoScreen.state);
		// Two selects pass car selection and the intro, and 200 frames run past the countdown
		// before the next pause.
		Phone.menu(0);
		Phone.tap(Phone.FIRE);
		Phone.tap(Phone.FIRE);
		Phone.frames(200);
		Phone.tap(Phone.LEFT_SOFT);
		assertTrue("the next pause opens on its menu, not on the question", Phone.look().shows("继续游戏"));
	}
}
