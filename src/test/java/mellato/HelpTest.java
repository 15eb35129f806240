/*
 * Pages through all five help texts from the main menu: each page shows its first line but not its
 * tenth, scrolling down stops with the last line in view, and the left soft key turns the page,
 * wrapping after the fifth.
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest
{
	@Test
	public void fivePagesEachScrollingWithinItsOwnLength()
	{
		Phone.toMenu();
		Phone.menu(3);
		String[][] pages = { GameText.welcomeText, GameText.raceDescription, GameText.controlsHelp,
				GameText.carStatLabels, GameText.powerUpDescriptions };
		String[] titles = { null, "游戏规则", "按键说明", "赛车性能", "物品说明" };
		for (int page = 0; page < 5; page++)
		{
			Frame top = Phone.look();
			assertTrue(top.shows(pages[page][0]));
			assertFalse("nine rows at a time", top.shows(pages[page][9]));
			if (titles[page] != null)
				assertTrue(top.shows(titles[page]));
			for (int i = 0; i < 25; i++)
				Phone.tap(Phone.DOWN);
			Frame bottom = Phone.look();
			assertTrue("scrolled down to the last line", bottom.shows(pages[page][pages[page].length - 1]));
			// For the first page, 15 lines long, 25 presses down leave helpScroll at 15 - 9 = 6,
			// and one press up brings it to 5.
			assertEquals("the first row shown stops nine rows above the end", pages[page].length - 9,
					MellatoRally.instance.game.helpScroll);
			Phone.tap(Phone.UP);
			assertEquals(pages[page].length - 10, MellatoRally.instance.game.helpScroll);
			Phone.tap(Phone.LEFT_SOFT);
		}
		assertTrue("after the fifth page, the first again", Phone.look().shows(GameText.welcomeText[0]));
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals(30, MellatoScreen.state);
	}
}
