/*
 * Checks that both the host's pauseApp and losing the display to another screen pause a running
 * race, and that coming back shows the pause menu with its first item selected.
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class InterruptionTest
{
	@Test
	public void pauseAppOrHideNotifyDuringARaceOpensThePauseMenu()
	{
		MellatoScreen game = Phone.newRace();
		Phone.tap(Phone.UP);
		Phone.frames(10);
		MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue(Phone.look().shows("继续游戏"));
		Phone.tap(Phone.FIRE);
		assertEquals(0, game.paused);

		// a call comes in: another screen takes the display, then gives it back
		Phone.display().setCurrent(new Form("call"));
		// The host hides the canvas on its own thread, so the test waits in real time rather than
		// stepping frames.
		assertTrue(Phone.waitFor(() -> !game.isShown(), 5000));
		assertEquals(1, game.paused);
		Phone.display().setCurrent(game);
		assertTrue(Phone.waitFor(() -> game.isShown(), 5000));
		Frame back = Phone.look();
		assertTrue(back.shows("继续游戏"));
		assertEquals(0, game.menuOption);
	}
}
