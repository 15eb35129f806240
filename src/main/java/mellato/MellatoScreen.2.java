package mellato;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.ui.FullScreenCanvas;

public class MellatoScreen extends FullScreenCanvas {
	Image carImage;
	Image leftImage;

	public static String[] labels;
	public static int currentState;

	int frameCounter;

	short[] cosTable;
	short[] sinTable;

	int[] polyX;
	int[] polyY;

	int projX;
	int projZ;
	int frames;


	public void drawPolygons(Graphics graphics, short[] world, int[] colors, int posX, int posY, int f, int f1, int camAngle, int a0, int f2) {

		int triangleCount = world.length / 9;
		int j2;
		int k2;
		int crossProduct;
		int f4;
		int f5;
		int f6;
		int[] roadWidth = {4, 5, 6, 7, 8, 9, 10, 11, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 3};
		int ro = camAngle;
		// Folding the angle into 0..179 keeps ro / 10 inside the 19-entry table, as long as
		// camAngle lies in 0..359. For example, 95 gives width 11, so j2 = 8 and k2 = 6.
		if (ro >= 180) ro -= 180;
		j2 = roadWidth[ro / 10] - roadWidth[ro / 10] / 3;
		k2 = j2 - j2 / 3;
		int[] colours = colors;
		int faceIndex = 0;

		// Each triangle is nine shorts, holding three x,y,z vertices. Each vertex is turned by
		// camAngle about the vertical axis and then by f1, with every product shifted right by 8
		// as fixed point.
		for (int v3 = 0; v3 < triangleCount * 9; v3 += 9) {

			//1
			projX = cosTable[camAngle] * world[v3] + sinTable[camAngle] * world[v3 + 2] >> 8;
			projZ = -sinTable[camAngle] * world[v3] + cosTable[camAngle] * world[v3 + 2] >> 8;
			frames = world[v3 + 1];
			frames = cosTable[f1] * frames + -sinTable[f1] * projZ >> 8;
			projZ = sinTable[f1] * frames + cosTable[f1] * projZ >> 8;

			projX = projX;
			// Depth is f plus the rotated z. It must never be zero here, or the divisions below
			// throw.
			f4 = f + projZ;
			projX = projX << 10;
			frames = frames+10 << 10;
			// Shifting left by 10 before the divide keeps ten fraction bits through the integer
			// division, and 228 then scales the result to screen units. For example, x 50 at depth
			// 500 gives 51200 / 500 = 102, and 102 * 228 >> 10 = 22, so the point lands 22 pixels
			// right of posX.
			polyX[0] = posX + (projX / f4 * 228 >> 10);
			polyY[0] = posY + (frames / f4 * 228 >> 10);

			//2
			projX = cosTable[camAngle] * world[v3 + 3] + sinTable[camAngle] * world[v3 + 5] >> 8;
			projZ = -sinTable[camAngle] * world[v3 + 3] + cosTable[camAngle] * world[v3 + 5] >> 8;
			frames = world[v3 + 4];
			frames = cosTable[f1] * frames + -sinTable[f1] * projZ >> 8;
			projZ = sinTable[f1] * frames + cosTable[f1] * projZ >> 8;

			projX = projX;
			f5 = f + projZ;
			projX = projX << 10;
			frames = frames+10 << 10;
			polyX[1] = posX + (projX / f5 * 228 >> 10);
			polyY[1] = posY + (frames / f5 * 228 >> 10);

			//3
			projX = cosTable[camAngle] * world[v3 + 6] + sinTable[camAngle] * world[v3 + 8] >> 8;
			projZ = -sinTable[camAngle] * world[v3 + 6] + cosTable[camAngle] * world[v3 + 8] >> 8;
			frames = world[v3 + 7];
			frames = cosTable[f1] * frames + -sinTable[f1] * projZ >> 8;
			projZ = sinTable[f1] * frames + cosTable[f1] * projZ >> 8;

			projX = projX;
			f6 = f + projZ;
			projX = projX << 10;
			frames = frames+10 << 10;
			polyX[2] = posX + (projX / f6 * 228 >> 10);
			polyY[2] = posY + (frames / f6 * 228 >> 10);

			// back-face culling: only faces wound one way are drawn
			crossProduct = (polyX[2] - polyX[1]) * (polyY[0] - polyY[1]) - (polyX[0] - polyX[1]) * (polyY[2] - polyY[1]);

			// A zero cross product, from an edge-on or collapsed triangle, is skipped as well.
			if (crossProduct < 0) {
				int r = (colours[faceIndex] & 0xFF0000) >> 16;
				int g = (colours[faceIndex] & 0xFF00) >> 8;
				int b = colours[faceIndex] & 0xFF;

				if (f2 == 1) {
					r += 0;
					if (r > 255) { r = 255; }
					else if (r < 0) { r = 0; }

					g += 0;
					if (g > 255) { g = 255; }
					else if (g < 0) { g = 0; }

					b += 0;
					if (b > 255) { b = 255; }
					else if (b < 0) { b = 0; }
				} else {
					// Any f2 other than 1 ignores colours and uses one fixed tint.
					r = 255;
					g = 199;
					b = 168;
				}

				// From face 142 on, a triangle is drawn as two nested ellipses centred on its
				// first vertex instead of a filled polygon.
				if (faceIndex >= 142) {

					Graphics g6 = graphics;
					if (f2 == 0)
						g6.setColor(255, 199, 168);
					else
						g6.setColor(0);

					g6.fillArc(polyX[0] - (j2 >> 1), polyY[0] - 3, j2, 6, 0, 360);
					if (f2 == 0)
						g6.setColor(255, 199, 168);
					else
						g6.setColor(0x808060);

					g6.fillArc(polyX[0] - (k2 >> 1), polyY[0] - 1, k2, 3, 0, 360);
					faceIndex++;
					continue;
				} else {
					// Subtracting 0x1000000 from a colour no larger than 0xFFFFFF sets the top
					// byte to 0xFF. For example, 0x123456 becomes 0xFF123456.
					fillPolygon(graphics, (r << 16) + (g << 8) + b - 0x1000000, 3);
				}
			}
			// Culled faces still advance the index, so colours stay paired with their triangles.
			faceIndex++;
		}
	}

	public void drawBackground(Graphics graphics) {
		graphics.setColor(0xF0F0F0);
		graphics.fillRect(0, 0, 176, 208);
		if (GameText.doEnabled){
		graphics.drawImage(carImage, 2,
				208 - carImage.getHeight() - 2, 0);
		} else{
			graphics.drawImage(carImage, 176 - carImage.getWidth() - 2,
					208 - carImage.getHeight() - 2, 0);
		}
	}

	
	private void drawText(Graphics g, String s, int x, int y, int w, int h, int color, int alignment, int p) {
		// Positions are fixed point with 8 fraction bits, and gW and h become the step per glyph
		// column and row. For example, w 100 with alignment 1 gives (100 - 54) << 8 = 11776, and
		// 11776 / 9 / 5 = 261, which is one pixel column, raised to the minimum of 2.
		int fx = (x + 1) << 8;
		int fy = (y + 1) << 8;
		fy = (y + 1) << 8;
		int gW = 16; int gH = 16;
		int len = s.length();
		int i = 0;
		int left = x - 3;
		int right = x + w;
		int temp;

		if (alignment == 1) {
			len = 9;
		}

		w = (w - len * 6) << 8;
		gH = (h - 6) << 8;
		gW = w / len / 5;
		h = gH / 5;

		// Fixed-width layout: offset x by p character cells
		if (alignment == 1) {
			fx += (gW+256-80)* p;
		}

		g.setColor(color);
		int FONT_MULTIPLE_X = gW>>8;
		if (FONT_MULTIPLE_X < 2) {
			FONT_MULTIPLE_X = 2;
		}

		int FONT_MULTIPLE_Y = h>>8;
		if (FONT_MULTIPLE_Y < 2) {
			FONT_MULTIPLE_Y = 2;
		}

		// Glyphs are 5x5, with five charData rows per glyph and bit 0x10 as the leftmost column.
		// Letters from 'A' take cells 0..25, '!' takes 26, digits take 27..36 and code 161 takes
		// cell 37. Other characters below 'A' leave a blank gap.
		for (int m = 0; m < s.length(); m++) {
			temp = 0;
			if (s.charAt(m) > 200) {
				temp = 20;
			} else if (s.charAt(m) == 161) { // inverted exclamation mark
				temp = 37 * 5;
			} else if (s.charAt(m) >= '0' && s.charAt(m) <= '9') { // number
				temp = (27 + (s.charAt(m) - '0')) * 5;
			} else if ((temp = s.charAt(m) - 'A') < 0) {
				if (s.charAt(m) == '!') {
					temp = 26 * 5;
				} else {
					fx += gW * 5;
					continue;
				}
			} else { // letter
				temp = temp * 5;
			}

			int m_cc = 0x10;
			for (int l = 0; l < 5; l++) {
				int ty;
				ty = fy;
				// Columns outside the 176-wide screen or the [left, right) box are skipped.
				if (fx >> 8 < 176 && fx >> 8 > -FONT_MULTIPLE_X && (fx >> 8) >= left
						&& (fx >> 8) < right) {
					for (int k = 0; k < 5; k++) {
						if ((charData[k + temp] & m_cc) != 0) {
							if (ty >> 8 > -FONT_MULTIPLE_Y) {
								g.fillRect(fx >> 8, ty >> 8, FONT_MULTIPLE_X,
										FONT_MULTIPLE_Y);
							}
						}
						ty += h + 256;
					}
				}
				m_cc >>= 1;
				fx += gW + 256;
			}
			fx += 256;
		}
	}
	public static void drawFontText(int id, Graphics g, String s, int x, int y,
									int w, int h, int color, int alignment, int p) {
		int fx = (x + 1) << 8;
		int fy = (y + 1) << 8;
		fy = (y + 1) << 8;
		int gW = 16; int gH = 16;
		int len = s.length();
		int i = 0;
		int left = x - 3;
		int right = x + w;

		if (alignment == 1) {
			len = 9;
		}

		w = (w - len * 6) << 8;
		gH = (h - 6) << 8;
		gW = w / len / 8;
		h = gH / 8;

		// Fixed-width layout: offset x by p character cells
		if (alignment == 1) {
			fx += (gW+256-80)* p;
		}

		g.setColor(color);
		int FONT_MULTIPLE_X = gW>>8;
		if (FONT_MULTIPLE_X < 2) {
			FONT_MULTIPLE_X = 2;
		}

		int FONT_MULTIPLE_Y = h>>8;
		if (FONT_MULTIPLE_Y < 2) {
			FONT_MULTIPLE_Y = 2;
		}
		int m_x = 0;
		int readRows = 2;
		// Only these four ids draw anything. Each picks an 8x8 block offset in fontData, and 41
		// also halves the pixel width.
		if (id == 41) {
			m_x = 8;
			FONT_MULTIPLE_X /= 2;
			gW /= 2;
		} else  if (id == 50) {
			m_x = 4;
			readRows = 4;
		} else  if (id == 151) {
			m_x = 2;
		} else  if (id == 150) {
			m_x = 0;
		} else {
			return;
		}
		for (int ii = 0; ii < readRows; ii++) {

			int m_cc = 0x80;
			for (int l = 0; l < 8; l++) {
				int ty;
				ty = fy;
				if (fx >> 8 < 176 && fx >> 8 > -FONT_MULTIPLE_X && (fx >> 8) >= left &&
						(fx >> 8) < right) {
					for (int k = 0; k < 8; k++) {
						if ((fontData[k + ii*8+m_x*8] & m_cc) != 0) {
							if (ty >> 8 > -FONT_MULTIPLE_Y) {
								g.fillRect(fx >> 8, ty >> 8, FONT_MULTIPLE_X,
										FONT_MULTIPLE_Y);
							}
						}
						ty += h + 256;
					}
				}
				m_cc >>= 1;
				fx += gW + 256;
			}
			fx += 256;
		}
	}

	public void drawCornerImages(Graphics g, int showLeftImage,
								 int showRightImage) {
		g.setColor(0xF0F0F0);
		g.fillRect(0, 0, 176, 208);
		// The flag swaps which corner each image takes.
		if(GameText.intEnabled){
			if (showLeftImage == 1) {
				g.drawImage(leftImage, 2,
						208 - leftImage.getHeight() - 2,
						0);
			}
			if (showRightImage == 1) {
				g.drawImage(carImage,
						176 - carImage.getWidth() - 2,
						208 - carImage.getHeight() - 2,
						0);
			}
		} else{
			if (showLeftImage == 1) {
				g.drawImage(leftImage,
						176 - leftImage.getWidth() - 2,
						208 - leftImage.getHeight() - 2,
						0);
			}
			if (showRightImage == 1) {
				g.drawImage(carImage, 2,
						208 - carImage.getHeight() - 2,
						0);
			}
		}
	}

	private int drawLabel(Graphics g, int i1, int i, int i2) {
		drawCornerImages(g, 1, 0);

		// i2 must be a valid index into labels.
		drawCenteredText(g, labels[i2], 220 - 30, 0, 0x000000);
		return 0;
	}

}
