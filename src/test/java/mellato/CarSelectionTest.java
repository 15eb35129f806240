/*
 * Walks the car selection screen: its rating labels, up and down held between cars 0 and 3,
 * backing out to the menu, and confirming a car to reach the race intro with that car's frames
 * loaded. It ends with one projection check on drawPolygons.
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CarSelectionTest
{
	@Test
	public void upAndDownPickOneOfFourCarsAndSelectGoesToTheRaceIntro()
	{
		MellatoScreen game = Phone.toMenu();
		Phone.menu(0);
		assertEquals(5, MellatoScreen.state);
		Frame screen = Phone.look();
		assertTrue(screen.shows("选择赛车"));
		for (String rating : new String[] { "速度", "加速", "控制", "刹车", "引擎噪音" })
			assertTrue("the rating bars are labelled: " + rating, screen.shows(rating));

		// Five presses down stop at car 3 and five up stop at car 0, so the choice never wraps.
		for (int i = 0; i < 5; i++)
			Phone.tap(Phone.DOWN);
		assertEquals("the last car", 3, MellatoScreen.carType);
		for (int i = 0; i < 2; i++)
			Phone.tap(Phone.UP);
		assertEquals(1, MellatoScreen.carType);
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals("back to the menu", 30, MellatoScreen.state);

		Phone.menu(0);
		for (int i = 0; i < 5; i++)
			Phone.tap(Phone.UP);
		assertEquals("the first car", 0, MellatoScreen.carType);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.FIRE);
		assertEquals(6, MellatoScreen.state);
		assertEquals(1, MellatoScreen.carType);
		int[] pixel = new int[1];
		game.playerCarImage.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// Only the low 24 bits are compared, since getRGB puts the alpha in the top byte.
		assertEquals("mcar1.png, the green car's frames", 0x00c800, pixel[0] & 0xffffff);

		// the model is turned by tilt after the turn about the vertical: a point 100 right and 100
		// up, tipped a quarter turn, lies 100 deeper, at 600, so it is drawn 100 * 228 / 600 right
		short[] point = { 100, 100, 0, 100, 100, 0, 100, 100, 0 };
		game.drawPolygons(new Frame(), point, new int[1], 0, 0, 500, 90, 0, 0, 1);
		// 102400 is 100 << 10, so the expected x is 102400 / 600 = 170, times 228 = 38760, shifted
		// down by 10 to 37.
		assertEquals((102400 / 600 * 228) >> 10, game.polyX[0]);
	}
}
