/*
 * Opens the about screen (state 7) from the fifth menu item and checks its version, build and
 * address lines, then that the left soft key does nothing there while the right one returns to the
 * menu (state 30).
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest
{
	@Test
	public void aboutShowsVersionBuildAndAddressFromTheApplicationProperties()
	{
		Phone.toMenu();
		Phone.menu(4);
		assertEquals(7, MellatoScreen.state);
		Frame about = Phone.look();
		assertTrue(about.shows("版本:1.0.0", "BuildNO.1", "http://localhost/mellato"));
		Phone.tap(Phone.LEFT_SOFT);
		assertEquals("the back icon is over the right soft key", 7, MellatoScreen.state);
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals(30, MellatoScreen.state);
	}
}
