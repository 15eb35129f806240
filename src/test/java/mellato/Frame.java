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
	final List<int[]> rects = new ArrayList<int[]>();
	private int color, clipX, clipY, clipWidth = 176, clipHeight = 228;
	private Font font = Font.getDefaultFont();

	boolean shows(String... text)
	{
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
		color = (red << 16) | (green << 8) | blue;
	}

	public int getColor()
	{
		return color;
	}

	public void setFont(Font font)
	{
		this.font = font;
	}

	public Font getFont()
	{
		return font;
	}

	public void setClip(int x, int y, int width, int height)
	{
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	public void clipRect(int x, int y, int width, int height)
	{
	}

	public int getClipX()
	{
		return clipX;
	}

	public int getClipY()
	{
		return clipY;
	}

	public int getClipWidth()
	{
		return clipWidth;
	}

	public int getClipHeight()
	{
		return clipHeight;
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

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
	}
}
