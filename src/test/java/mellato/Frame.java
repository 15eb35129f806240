/*
 * Stands in for the screen's Graphics so a test can paint one frame and ask what it wrote:
 * drawString, drawImage and fillRect append to lists, setColor keeps the colour for later fills,
 * and every other drawing call does nothing.
 */
package mellato;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A Graphics that draws nothing and keeps what one frame wrote: its texts, images and filled rectangles. */
class Frame extends Graphics
{
	final List<String> texts = new ArrayList<String>();
	final List<Image> images = new ArrayList<Image>();
	/**
	 * Each entry is colour, x, y, width and height, with the colour masked to its RGB bits.
	 */
	final List<int[]> rects = new ArrayList<int[]>();
	private int color;

	boolean shows(String... text)
	{
		// Matches whole strings only, so a label is found only if one drawString call drew it;
		// order and repeats are ignored.
		return texts.containsAll(java.util.Arrays.asList(text));
	}

	/** Whether a rectangle of that colour was filled, anywhere on the screen. */
	boolean filled(int rgb)
	{
		for (int[] rect : rects)
			if (rect[0] == rgb)
				return true;
		return false;
	}

	public void drawString(String text, int x, int y, int anchor)
	{
		texts.add(text);
	}

	public void drawImage(Image image, int x, int y, int anchor)
	{
		images.add(image);
	}

	public void fillRect(int x, int y, int width, int height)
	{
		rects.add(new int[] { color & 0xffffff, x, y, width, height });
	}

	public void setColor(int rgb)
	{
		color = rgb;
	}

	public void setColor(int red, int green, int blue)
	{
		// Packs the components as 0xRRGGBB, the same form fillRect stores and filled compares
		// against.
		color = (red << 16) | (green << 8) | blue;
	}

	public void setFont(Font font)
	{
	}

	public void setClip(int x, int y, int width, int height)
	{
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
	}

	public void drawRect(int x, int y, int width, int height)
	{
	}

	public void drawArc(int x, int y, int width, int height, int start, int arc)
	{
	}

	public void fillArc(int x, int y, int width, int height, int start, int arc)
	{
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
	}
}
