/*
 * Checks the six main-menu labels, that the selection wraps at both ends, and that each item opens
 * its own screen state, from which the right soft key brings it back to the menu.
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest
{
	@Test
	public void upAndDownWrapOverTheSixItemsAndSelectEntersEach()
	{
		MellatoScreen game = Phone.toMenu();
		Frame menu = Phone.look();
		for (String label : new String[] { "开始", "设置", "排行榜", "帮助", "关于", "退出" })
			assertTrue(label, menu.shows(label));

		Phone.tap(Phone.UP);
		assertEquals("up from the first item wraps to the last", 5, game.menuSelection);
		Phone.tap(Phone.DOWN);
		assertEquals(0, game.menuSelection);

		// start (race 1: car selection), settings, scores, help, about, exit; the right soft key comes back
		int[] screens = { 5, 33, 4, 2, 7, 34 };
		for (int item = 0; item < 6; item++)
		{
			Phone.menu(item);
			assertEquals("item " + item, screens[item], MellatoScreen.state);
			Phone.tap(Phone.RIGHT_SOFT);
			assertEquals(30, MellatoScreen.state);
		}
		// After the loop the selection rests on item 5, so one press down wraps to 0.
		Phone.tap(Phone.DOWN);
		assertEquals("down from the last item wraps to the first", 0, game.menuSelection);
	}
}
