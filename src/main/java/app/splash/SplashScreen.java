/*
 * Shows up to four splash images, /l/0.png to /l/3.png, one after another on a full-screen canvas,
 * holding each for about 900 ms unless a key, a tap or hiding the canvas cuts the wait short.
 */
package app.splash;

import app.ui.FullScreenCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends FullScreenCanvas implements Runnable
{
	public Image frameImage;
	public int frame = 0, idleTicks = 0;

	public void run()
	{
		do
		{
			try
			{
				frameImage = Image.createImage("/l/" + frame++ + ".png");
			}
			catch (Exception e)
			{
			}

			if (frameImage != null)
			{
				repaint();
				serviceRepaints();
				idleTicks = 0;			
			}

			// After a reset to 0 this makes nine 100 ms sleeps; hideNotify's 100 ends the loop
			// after the current sleep.
			do
				sleep(100);
			while (++idleTicks <= 8);

			frameImage = null;
		}
		while (frame < 4);		
	}

	public static void sleep(int millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (Exception e)
		{
		}
	}

	protected void paint(Graphics g)
	{
		// Read once: the splash thread clears the field between images.
		Image image = frameImage;
		if (image != null)
		{		
			g.setColor(0);
			g.fillRect(0, 0, 1000, 1000);
			g.drawImage(image, getWidth() / 2, (getHeight() - image.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	protected void hideNotify()
	{
		idleTicks = 100;
	}

	protected void keyPressed(int keyCode)
	{
		hideNotify();
	}

	protected void pointerPressed(int x, int y)
	{
		hideNotify();
	}
}
