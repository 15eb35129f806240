package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.splash.SplashScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The whole launch with the MIDlet's own thread, in real time. */
public class SplashTest
{
	@Test
	public void theSplashImagesShowInTurnThenTheGameLoadsAndAKeyOpensTheMenu() throws Exception
	{
		final List<Integer> shown = new ArrayList<Integer>();
		Thread launch = new Thread(() -> Phone.launch(true));
		launch.start();
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof SplashScreen, 10000));
		SplashScreen splash = (SplashScreen) Phone.current();
		long[] at = new long[5];
		long keyAt = 0;
		// startApp runs the splash before it returns
		while (launch.isAlive())
		{
			// frame counts the images loaded so far; frameImage is the one on screen
			int frame = splash.frame;
			if (splash.frameImage != null && (shown.isEmpty() || shown.get(shown.size() - 1) != frame))
			{
				shown.add(frame);
				at[frame] = System.currentTimeMillis();
			}
			// once the second image has been up a while: showing it resets the wait a key cuts short
			if (at[2] > 0 && keyAt == 0 && System.currentTimeMillis() - at[2] > 300)
			{
				keyAt = System.currentTimeMillis();
				Phone.display().keyPressed(Phone.FIRE);
			}
			Thread.sleep(5);
		}
		assertEquals("[1, 2, 3, 4]", shown.toString());
		assertTrue("a key skips the rest of the second one", at[3] - keyAt < 400);
		assertTrue("the third stays up about 900 ms", at[4] - at[3] > 700);
		assertTrue(MellatoRally.gameStarted);
		assertTrue("the game follows the splash", Phone.waitFor(() -> Phone.current() == MellatoRally.instance.game, 5000));
		assertTrue("its thread loads up to the title", Phone.waitFor(() -> MellatoScreen.state == 1, 5000));
		Phone.display().keyPressed(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> MellatoScreen.state == 30, 2000));
	}
}
