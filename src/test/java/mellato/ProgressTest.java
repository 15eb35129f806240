/*
 * Finishes race 1 with car 2, then resets level, car, score and the loading state so that loading
 * runs again, and checks that the saved race, car and score are read back and that start goes
 * straight to that race's intro.
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProgressTest
{
	@Test
	public void theRaceCarAndScoreSavedAfterARaceAreReadBackAndStartGoesToThatRace()
	{
		MellatoScreen game = Phone.toMenu();
		Phone.menu(0);
		// Two presses down from car 0 pick car 2, the car the saved run must restore.
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		Phone.tap(Phone.FIRE);
		while (game.startFrames != 0)
			Phone.frames(1);
		Phone.finish();
		Phone.tally();
		Phone.tap(Phone.FIRE);
		assertEquals(2, MellatoScreen.level);
		int score = game.score;
		assertTrue(score > 0);

		// the next launch: a fresh screen loads again, and reads the saved run
		MellatoScreen.level = 1;
		MellatoScreen.carType = 0;
		game.score = 0;
		MellatoScreen.state = 0;
		game.introStep = 0;
		Phone.toMenu();
		assertEquals(2, MellatoScreen.level);
		assertEquals(2, MellatoScreen.carType);
		assertEquals(score, game.score);
		Phone.menu(0);
		assertEquals("start goes straight to race 2", 6, MellatoScreen.state);
		assertTrue(Phone.look().shows("关卡 2"));
		int[] pixel = new int[1];
		game.playerCarImage.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals("with the saved car, mcar2.png", 0x0000dc, pixel[0] & 0xffffff);
	}
}
