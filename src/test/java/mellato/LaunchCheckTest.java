/*
 * Launches unpaid and checks that the billing check in startApp destroys the MIDlet before the
 * game exists: no instance, no started flag and no game canvas on the display.
 */
package mellato;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LaunchCheckTest
{
	@Test
	public void unpaidTheMidletEndsAtLaunchAndShowsNoScreen() throws InterruptedException
	{
		// The host runs startApp before launch returns.
		Phone.launch(false);
		Thread.sleep(500);
		assertFalse("the MIDlet was destroyed", MIDletBridge.getCurrentMIDlet() instanceof MellatoRally);
		assertNull("startGame never ran", MellatoRally.instance);
		assertFalse(MellatoRally.gameStarted);
		assertFalse("no screen of the game was shown", Phone.current() instanceof app.ui.FullScreenCanvas);
	}
}
