/*
 * Races with the road cleared and objects placed by hand to check the driving rules: speed up to
 * the car's top and braking, steering, mines, pickups and their timers, gate combos, damage and
 * the super bumper, the ground after a hill, and the level sign. Each test starts a race through
 * Phone.newRace, and clearRoad before frames keeps rival cars and scripted objects out of the way.
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest
{
	/**
	 * The key code of the 5 key, which Canvas defines as the character code of '5'.
	 */
	private static final int KEY_5 = 53;

	/** Runs frames until the slot's object is behind the car. */
	private static void pass(int slot)
	{
		// Stops once the object is behind the car or its slot was emptied, bounded at 200 frames.
		for (int i = 0; i < 200 && MellatoRally.instance.game.distances[slot] >= 0 && MellatoScreen.objectTypes[slot] != -1; i++)
			Phone.frames(1);
	}

	@Test
	public void acceleratingBrakingAndSteering()
	{
		MellatoScreen game = Phone.newRace();
		Phone.clearRoad();
		assertEquals(0, game.speeds[0]);
		Phone.tap(Phone.UP);
		int top = MellatoScreen.carSpecs[MellatoScreen.carType][0];
		int speed = game.speeds[0];
		assertTrue("up starts the car", speed > 0);
		for (int i = 0; i < 150; i++)
		{
			Phone.clearRoad();
			Phone.frames(1);
			// Speed may only rise, or hold once it reaches the top.
			assertTrue("speed never falls while accelerating", game.speeds[0] >= speed || game.speeds[0] == top);
			speed = game.speeds[0];
		}
		assertEquals("up to the car's top speed, and no more", top, speed);

		Phone.hold(Phone.DOWN);
		Phone.frames(4);
		// The hold runs one frame and four more follow: five frames at 10 each take 50 off.
		assertEquals("braking takes 10 a frame", top - 50, game.speeds[0]);
		Phone.release(Phone.DOWN);

		int lane = MellatoScreen.lanes[0];
		Phone.hold(Phone.RIGHT);
		// Right is down for the hold's own frame and three more.
		Phone.frames(3);
		Phone.release(Phone.RIGHT);
		assertTrue("right moves the car right", MellatoScreen.lanes[0] > lane + 40);
		lane = MellatoScreen.lanes[0];
		Phone.hold(Phone.LEFT);
		Phone.frames(6);
		Phone.release(Phone.LEFT);
		assertTrue("left moves it back", MellatoScreen.lanes[0] < lane - 40);
	}

	@Test
	public void aMineIsDroppedWith5OrTheRightSoftKeyWhenOneIsHeld()
	{
		MellatoScreen game = Phone.newRace();
		Phone.tap(Phone.UP);
		Phone.clearRoad();
		Phone.tap(KEY_5);
		// A dropped mine would take slot 8, the first free slot after clearRoad.
		assertEquals("no mine, nothing dropped", -1, MellatoScreen.objectTypes[8]);

		// the freeze pickup (type 71) gives a mine, which the HUD shows
		Phone.place(71, 40, MellatoScreen.lanes[0]);
		Phone.frames(1);
		// One frame is enough for the car to take a pickup placed 40 ahead in its lane.
		assertEquals(1, game.mines);
		assertTrue(Phone.look().shows("x1"));
		Phone.tap(KEY_5);
		assertEquals(0, game.mines);
		assertEquals("a mine runs ahead of the car", 49, MellatoScreen.objectTypes[8]);

		Phone.place(71, 40, MellatoScreen.lanes[0]);
		Phone.frames(1);
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals(0, game.mines);
		// The first mine is still on the road, so the second makes two of type 49.
		assertEquals(2, count(49));

		// a mine stops the first car it finds just behind it
		Phone.clearRoad();
		Phone.place(71, 40, MellatoScreen.lanes[0]);
		Phone.frames(1);
		// beside the car's lane, out of its way, within the mine's reach
		int car = Phone.place(44, 25, MellatoScreen.lanes[0] + 65);
		game.speeds[car] = 140;
		Phone.tap(KEY_5);
		assertEquals("hit at 4224, and counted down a frame since", 4223, game.hitFlag[car]);
		int speed = game.speeds[car];
		Phone.frames(3);
		// Three frames at 10 less each take 30 off.
		assertEquals("and it slows down", speed - 30, game.speeds[car]);
	}

	private static int count(int type)
	{
		int n = 0;
		// Slots 8 to 23 are the ones place fills.
		for (int slot = 8; slot < 24; slot++)
			if (MellatoScreen.objectTypes[slot] == type)
				n++;
		return n;
	}

	@Test
	public void aPickupStartsItsTimer()
	{
		MellatoScreen game = Phone.newRace();
		Phone.tap(Phone.UP);
		Phone.clearRoad();
		int slot = Phone.place(69, 40, MellatoScreen.lanes[0]);
		Phone.frames(1);
		assertEquals("taken once", -1, MellatoScreen.objectTypes[slot]);
		// powerUpEnds is indexed by pickup type minus 69: the booster (69) at 0, the super bumper
		// (75) at 6, the forced push (76) at 7.
		long left = game.powerUpEnds[0] - MellatoScreen.currentTime;
		assertTrue("15 seconds of the booster", left > 14000 && left <= 15000);
		assertTrue("its name and timer are on the HUD", Phone.look().shows("加速器"));
		// 200 cleared frames let the car reach its raised top speed.
		for (int i = 0; i < 200; i++)
		{
			Phone.clearRoad();
			Phone.frames(1);
		}
		assertEquals("top speed is 40 higher", MellatoScreen.carSpecs[MellatoScreen.carType][0] + 40, game.speeds[0]);
		int speed = game.speeds[0];
		slot = Phone.place(70, 150, MellatoScreen.lanes[0]);
		int at = MellatoScreen.positions[slot];
		Phone.frames(1);
		// speed - (speed >> 2) is three quarters rounded up: at 180 the pickup moves 180 - 45 =
		// 135.
		assertEquals("a pickup runs at three quarters of the car's speed", speed - (speed >> 2), MellatoScreen.positions[slot] - at);
		Phone.clearRoad();

		// the repairs: 30 off the damage, never below 0, and all of it
		game.damage[0] = 50;
		Phone.place(73, 40, MellatoScreen.lanes[0]);
		Phone.frames(1);
		// 50 - 30 = 20; the next repair would give -10, which is held at 0.
		assertEquals(20, game.damage[0]);
		Phone.place(73, 40, MellatoScreen.lanes[0]);
		Phone.frames(1);
		assertEquals(0, game.damage[0]);
		// type 74 flashes between the two repairs every two frames
		game.damage[0] = 70;
		// Rounding frameCounter down to a multiple of 4 sets the phase of the flash, so the frame
		// that takes it gives the full repair.
		MellatoScreen.frameCounter &= ~3;
		Phone.place(74, 40, MellatoScreen.lanes[0]);
		Phone.frames(1);
		assertEquals(0, game.damage[0]);
		assertTrue(Phone.look().shows("完全修复"));
		// Type 76 is the eighth pickup type counting from 69.
		slot = Phone.place(76, 40, MellatoScreen.lanes[0]);
		Phone.frames(1);
		assertEquals("the eighth pickup is drawn and taken", -1, MellatoScreen.objectTypes[slot]);
		assertTrue(Phone.look().shows("强行推进"));
	}

	@Test
	public void gatesScoreCombosAndAMissEndsTheStreak()
	{
		MellatoScreen game = Phone.newRace();
		Phone.tap(Phone.UP);
		for (int gate = 0; gate < 3; gate++)
		{
			Phone.clearRoad();
			// Gate types 55 to 57 go 60 ahead in the car's lane, each passed before the next is
			// placed.
			pass(Phone.place(55 + gate, 60, MellatoScreen.lanes[0]));
		}
		assertEquals("three gates in a row", 3, game.gateStreak);
		assertEquals(1, game.gateCounts[0]);
		assertEquals(1, game.gateCounts[2]);
		// The third gate in a row is worth 300, 100 more for each gate of the streak.
		assertTrue(Phone.look().shows("300分"));

		Phone.clearRoad();
		// 250 on the side away from the car puts the gate out of its reach.
		pass(Phone.place(55, 60, MellatoScreen.lanes[0] > 0 ? -250 : 250));
		assertEquals("a missed gate ends the streak", 0, game.gateStreak);
		assertEquals(0, game.gateCounts[3]);

		for (int gate = 0; gate < 10; gate++)
		{
			// four messages rise at once at most: let them clear before the tenth
			if (gate == 9)
				Phone.frames(25);
			Phone.clearRoad();
			pass(Phone.place(55, 60, MellatoScreen.lanes[0]));
		}
		assertEquals("the tenth gate starts the streak again", 0, game.gateStreak);
		assertTrue("and gives the forced push", game.powerUpEnds[7] > MellatoScreen.currentTime);
		assertTrue(Phone.look().shows("强行推进"));
	}

	@Test
	public void hitsAddDamageUnlessTheSuperBumperIsOn()
	{
		MellatoScreen game = Phone.newRace();
		Phone.tap(Phone.UP);
		Phone.clearRoad();
		pass(Phone.place(43, 60, MellatoScreen.lanes[0]));
		assertEquals("a cone", 4, game.damage[0]);
		Phone.clearRoad();
		pass(Phone.place(42, 60, MellatoScreen.lanes[0]));
		// A cone adds 4 and a barrier 5, so 4 then 9.
		assertEquals("a barrier", 9, game.damage[0]);
		Phone.clearRoad();
		// 200 on the other side keeps the cone out of the car's way.
		pass(Phone.place(43, 60, MellatoScreen.lanes[0] > 0 ? -200 : 200));
		assertEquals("a cone in another lane", 9, game.damage[0]);

		Phone.clearRoad();
		Phone.place(75, 40, MellatoScreen.lanes[0]);
		Phone.frames(1);
		assertTrue(game.powerUpEnds[6] > MellatoScreen.currentTime);
		Phone.clearRoad();
		pass(Phone.place(42, 60, MellatoScreen.lanes[0]));
		assertEquals("the super bumper takes the hit", 9, game.damage[0]);
	}

	@Test
	public void theRoadIsStillPaintedOnceAHillIsOver()
	{
		MellatoScreen game = Phone.newRace();
		Phone.tap(Phone.UP);
		// as a track script entry of 200 or more starts a hill
		game.hillProgress = 280;
		game.hillAngle = 290;
		game.hillStrength = 300;
		// Runs until hillStrength falls to 0, bounded at 1000 frames.
		for (int i = 0; i < 1000 && game.hillStrength != 0; i++)
		{
			Phone.clearRoad();
			Phone.frames(1);
		}
		assertEquals("the hill has run to its end", 0, game.hillStrength);
		// 0x82685C is the ground band's fill colour, looked up among the frame's filled
		// rectangles.
		assertTrue("the ground band is filled", Phone.look().filled(0x82685C));
	}

	@Test
	public void aLevelSignIsDrawnAndPassingItMovesToTheNextEvent()
	{
		MellatoScreen game = Phone.newRace();
		Phone.tap(Phone.UP);
		Phone.clearRoad();
		// Type 37, the level sign, 100 ahead in the centre lane.
		int slot = Phone.place(37, 100, 0);
		assertTrue("its brown posts", Phone.look().filled(0x804000));
		pass(slot);
		assertEquals(1, game.eventIndex);
		// Passing the sign advances eventIndex to 1 and makes currentEvent the next entry of
		// events.
		assertEquals(game.events[1], game.currentEvent);
		Phone.clearRoad();
		// Once clearRoad takes the sign away, no brown post is drawn.
		assertFalse(Phone.look().filled(0x804000));
	}
}
