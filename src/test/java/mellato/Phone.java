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
