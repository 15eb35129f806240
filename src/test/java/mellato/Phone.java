package mellato;

import com.sincetimes.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator in this JVM (RMS in memory), and presses its keys the way
 * the host does. Surefire gives every test class a JVM of its own.
 */
final class Phone
{
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	private Phone()
	{
	}

	/** Starts the MIDlet as the host does; startApp runs the billing check first. */
	static void launch(boolean paid)
	{
		TrialOnLaunches.setPaid(paid);
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", "MellatoRally.jad",
				"mellato.MellatoRally" });
	}

	/**
	 * Launches paid with the test as the frame loop: with gameStarted already set, startGame shows
	 * the game screen without starting the splash and the game thread, and the test calls refresh
	 * the way MellatoRally.run does.
	 */
	static MellatoScreen launchDriven()
	{
		MellatoRally.gameStarted = true;
		launch(true);
		// The host starts the MIDlet on a thread of its own; showing the screen paints its first frame.
		waitFor(() -> MellatoRally.instance != null && current() == MellatoRally.instance.game
				&& MellatoRally.instance.game.introStep > 0, 10000);
		return MellatoRally.instance.game;
	}

	static DisplayAccess display()
	{
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null ? null : access.getDisplayAccess();
	}

	static Displayable current()
	{
		DisplayAccess display = display();
		return display == null ? null : display.getCurrent();
	}

	static void frames(int count)
	{
		for (int i = 0; i < count; i++)
			MellatoRally.instance.game.refresh();
	}

	/** One frame, painted into a Frame on the host's event thread, to read what it shows. */
	static Frame look()
	{
		final Frame frame = new Frame();
		final java.util.concurrent.CountDownLatch painted = new java.util.concurrent.CountDownLatch(1);
		javax.microedition.lcdui.Display.getDisplay(MellatoRally.instance).callSerially(new Runnable()
		{
			public void run()
			{
				MellatoRally.instance.game.paint(frame);
				painted.countDown();
			}
		});
		try
		{
			painted.await();
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
		MellatoScreen.frameCounter++;
		return frame;
	}

	/** A press and release, with a frame after each, as a player taps a key. */
	static void tap(int key)
	{
		display().keyPressed(key);
		frames(1);
		display().keyReleased(key);
		frames(1);
	}

	static void hold(int key)
	{
		display().keyPressed(key);
		frames(1);
	}

	static void release(int key)
	{
		display().keyReleased(key);
		frames(1);
	}

	/** Launches if need be, loads, and leaves the title for the main menu. */
	static MellatoScreen toMenu()
	{
		MellatoScreen game = MellatoRally.instance == null ? launchDriven() : MellatoRally.instance.game;
		while (MellatoScreen.state == 0)
			frames(1);
		if (MellatoScreen.state == 1)
			tap(FIRE);
		return game;
	}

	/** From the main menu, moves down to the item and selects it. */
	static void menu(int item)
	{
		for (int i = 0; i < 6 && MellatoRally.instance.game.menuSelection != item; i++)
			tap(DOWN);
		tap(FIRE);
	}

	/** A new race from the main menu or from a race, up to the end of its start countdown. */
	static MellatoScreen newRace()
	{
		MellatoScreen game = toMenu();
		if (MellatoScreen.state == 3)
			quitRace();
		menu(0);
		if (MellatoScreen.state == 5)
			tap(FIRE);
		tap(FIRE);
		while (game.startFrames != 0)
			frames(1);
		return game;
	}

	/** Pauses the race, picks quit and confirms it, back to the main menu. */
	static void quitRace()
	{
		MellatoScreen game = MellatoRally.instance.game;
		while (game.startFrames != 0)
			frames(1);
		tap(LEFT_SOFT);
		tap(DOWN);
		tap(DOWN);
		tap(FIRE);
		tap(LEFT_SOFT);
	}

	/** Crosses a finish line placed just ahead. */
	static void finish()
	{
		tap(UP);
		clearRoad();
		place(41, 60, MellatoScreen.lanes[0]);
		for (int i = 0; i < 100 && MellatoScreen.resultDeadline == 0; i++)
			frames(1);
	}

	/** Once the race is over: the result for 5 seconds, then the tally, a step each 100 ms. */
	static void tally()
	{
		passTime(5100);
		frames(1);
		passTime(2100);
		for (int i = 0; i < 300 && MellatoRally.instance.game.tallyRow < 9; i++)
		{
			passTime(101);
			frames(1);
		}
	}

	/** Puts an object in a free slot, that far ahead of the car and in that lane. */
	static int place(int type, int ahead, int lane)
	{
		int slot = 8;
		while (MellatoScreen.objectTypes[slot] != -1)
			slot++;
		MellatoScreen.objectTypes[slot] = type;
		MellatoScreen.positions[slot] = MellatoScreen.positions[0] + (ahead << 4);
		MellatoScreen.lanes[slot] = lane;
		MellatoScreen game = MellatoRally.instance.game;
		game.distances[slot] = ahead;
		game.hitFlag[slot] = game.triggered[slot] = game.gateResult[slot] = game.speeds[slot] = 0;
		return slot;
	}

	/** Takes the rival cars and every object off the road, so that only what a test places is there. */
	static void clearRoad()
	{
		for (int slot = 1; slot < 24; slot++)
		{
			MellatoScreen.objectTypes[slot] = -1;
			MellatoRally.instance.game.roadBands[slot * 3] = 0;
		}
	}

	/** Moves the game clock on, as if that many milliseconds had passed. */
	static void passTime(long millis)
	{
		MellatoScreen.startTime -= millis;
	}

	/** Waits in real time, for the tests that run with the MIDlet's own thread. */
	static boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMillis)
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				return false;
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				return false;
			}
		}
		return true;
	}
}
