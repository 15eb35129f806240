/*
 * Stand-in for Nokia's full-screen canvas from the phone's own UI API, which no registry serves.
 * It is a plain MIDP 2.0 canvas switched to full-screen mode, so subclasses draw over the whole
 * display; nothing else of Nokia's API is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
