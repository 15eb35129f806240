/*
 * Checks the quit question from the main menu: the right soft key declines and returns to the
 * menu, while the left soft key, taken by the MIDlet's own run loop, ends the game, lets its
 * images go and destroys the MIDlet, keeping the score record store.
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void confirmingEndsTheMidletAndDecliningReturnsToTheMenu() throws Exception
	{
		MellatoScreen game = Phone.toMenu();
		Phone.menu(5);
		assertTrue(Phone.look().shows("退出游戏", "是", "否"));
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals(30, MellatoScreen.state);
		assertTrue(MellatoRally.gameStarted);

		Phone.menu(5);
		// the MIDlet's own loop takes the confirming frame, as it does on the phone
		Phone.display().keyPressed(Phone.LEFT_SOFT);
		// run is called on the test's thread, and it returns once the confirming frame ends the
		// loop, so the checks below see the game already stopped.
		MellatoRally.instance.run();
		assertFalse(MellatoRally.gameStarted);
		assertNull("the images are let go", game.backgroundImages[0]);
		assertNull(game.titleBackground);
		assertFalse("the MIDlet is destroyed: the host shows its launcher", MIDletBridge.getCurrentMIDlet() instanceof MellatoRally);
		assertEquals("the stores are kept", 1, javax.microedition.rms.RecordStore.openRecordStore("gumhs", false).getNumRecords());
	}
}
