/*
 * Steps loading frame by frame from a driven launch: twelve intro steps keep state 0, two more
 * frames reach the title (state 1) with its tables, images and about text ready, and a key on the
 * title opens the menu.
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoadingTest
{
	@Test
	public void theLoadingBarRunsToTheTitleAndAKeyOpensTheMenu()
	{
		MellatoScreen game = Phone.launchDriven();
		assertEquals(0, MellatoScreen.state);
		assertEquals("the first frame shows the empty bar", 1, game.introStep);
		Phone.frames(11);
		assertEquals("still loading", 0, MellatoScreen.state);
		assertEquals(12, game.introStep);
		Phone.frames(2);
		assertEquals(1, MellatoScreen.state);
		// What the loading steps set up: trig tables, road table, images and the about text.
		assertEquals(256, game.sinTable[90]);
		assertEquals(-256, game.cosTable[180]);
		assertEquals(109, game.distanceRows[469]);
		assertNotNull(game.bottomBar);
		assertNotNull(game.finishImage);
		assertEquals("版本:1.0.0", MellatoScreen.aboutLines[0]);

		Phone.frames(3);
		assertEquals("the title waits for a key", 1, MellatoScreen.state);
		assertTrue(Phone.look().shows("按任意键继续"));
		Phone.tap(Phone.FIRE);
		assertEquals(30, MellatoScreen.state);
		assertTrue(Phone.current() == game);
	}
}
