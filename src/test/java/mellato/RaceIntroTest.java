/*
 * Checks that the race intro names its leg and cities, and that back returns to car selection from
 * race 1 but to the menu from a later race, which start opens straight at its intro.
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceIntroTest
{
	@Test
	public void theIntroNamesTheLegSelectStartsAndBackReturns()
	{
		Phone.toMenu();
		Phone.menu(0);
		Phone.tap(Phone.FIRE);
		Frame intro = Phone.look();
		assertTrue(intro.shows("关卡 1"));
		assertTrue(intro.shows("旧金山", "至", "拉斯维加斯"));
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals("back from race 1 is the car selection", 5, MellatoScreen.state);
		Phone.tap(Phone.FIRE);
		Phone.tap(Phone.FIRE);
		assertEquals("select starts the race", 3, MellatoScreen.state);

		// a later race starts from the menu, straight at its intro
		Phone.quitRace();
		assertEquals(30, MellatoScreen.state);
		// With level at 4, start skips car selection.
		MellatoScreen.level = 4;
		Phone.menu(0);
		assertEquals(6, MellatoScreen.state);
		intro = Phone.look();
		assertTrue(intro.shows("关卡 4", "圣安东尼奥", "休斯敦"));
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals("back from a later race is the menu", 30, MellatoScreen.state);
	}
}
