package app.ui;

import com.nokia.mid.ui.FullCanvas;

/**
 * Subclasses draw over the whole display, with no title or command area.
 */
public abstract class FullScreenCanvas extends FullCanvas
{
	// Base canvas built on Nokia's full-screen canvas
}
