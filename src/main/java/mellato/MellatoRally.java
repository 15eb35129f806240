/*
 * Starts the game: the first startApp runs the billing launch check and exits if it returns false,
 * then startGame shows the splash and starts a thread that calls game.refresh every 40 ms while
 * gameStarted is true. Later startApp calls, while gameStarted stays true, only make the game
 * screen current again.
 */
package mellato;

import app.splash.SplashScreen;
import com.sincetimes.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MellatoRally extends MIDlet implements Runnable
{
	private static boolean isMasTrialStarted = false;
	public static boolean gameStarted = false;
	Display display;
	MellatoScreen game;
	Thread gameThread;
	public static MellatoRally instance;

	public MellatoRally()
	{
		display = Display.getDisplay(this);
		game = new MellatoScreen();
	}

	protected void startApp() throws MIDletStateChangeException
	{
		if (!isMasTrialStarted)
		{
			if (!TrialOnLaunches.checkOnLaunchesBilling(this))
			{
				notifyDestroyed();
				return;
			}
			isMasTrialStarted = true;
		}

		startGame();
	}

	protected void startGame() throws MIDletStateChangeException
	{
		if (instance == null)
		{
			instance = this;
		}

		// if game is not started
		if (!gameStarted)
		{
			//show splash images
			SplashScreen splash = new SplashScreen();
			GameText.update(splash);
			display.setCurrent(splash);
			// Runs on the calling thread, so startApp returns only after the splash ends.
			splash.run();

			//start main loop
			gameStarted = true;
			gameThread = new Thread(this);
			gameThread.start();
		}

		//switch display screen to current game screen
		GameText.update(game);
		display.setCurrent(game);
	}

	public void run()
	{
		while (gameStarted)
		{
			//refresh game screen
			game.refresh();

			if (gameStarted)
			{
				//sleep for 40 milliseconds
				try
				{
					Thread.sleep(40);
				}
				catch (InterruptedException e)
				{
				}
			}
			else
			{
				//game quitting!
				game.scoreTable.syncSettings(game, 0);
				game.scoreTable.loadScores(game, 0);
				notifyDestroyed();
			}
		}
	}

	protected void destroyApp(boolean arg0) throws MIDletStateChangeException
	{
	}

	protected void pauseApp()
	{
		if (game != null)
		{
			// Only state 3 sets paused; in other states a pause changes nothing here.
			if (MellatoScreen.state == 3)
			{
				game.paused = 1;
			}
		}
	}
}
