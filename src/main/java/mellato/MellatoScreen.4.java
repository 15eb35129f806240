package mellato;
import app.ui.FullScreenCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MellatoScreen extends FullScreenCanvas {
    int frameCount;
    int rowCurve;
    int pushX;
    int borderX;
    int carY;
    int pushY;
    int relax;
    Image img_CoffeGumbaCar;
    static int carType;
    int[] rgbProps;
    int[] rowProps;
    int[] rowPropsY;
    int selectPressed;
    /**
     * Face 64, style 0 or 1 and size 8 are the MIDP proportional face, plain or bold, and small
     * size.
     */
    Font fontID_Small = Font.getFont(64, 0, 8);
    Font fontID_Normal_bold = Font.getFont(64, 1, 8);
    static long contextTime;
    static long elapsedTime;
    Image[] warnLeftBoardImg;
    Image[] warnBackBoardImg;
    Image[] img_warn_ForeWord_1;
    Image[] img_slip;
    int currs;
    int[] rowHeight;
    int countdown = 500;
    int inputLocked;
    int paused;
    int[] edgeLeft;
    int[] rowLeft;
    int selMeShowingIdx;
    int subMenuIndex;
    int[] carProps;
    public static int veiwState;
    int gameRunning;
    Image overlayImage;
    int[] rowExtra;
    int dookieBarrelX;
    int subMenuScroll;
    public static int logoStateKN;
    public static String[] helpLines;
    public static String[] messages;
    int redrawAll;
    int side;
    int[] edgeLeft_pre;
    public static int frameCounter;
    int visibleDepth;
    int yMin;
    Image[] _dookie_;
    int roadFlag;
    int[][] edgeCurve;


    /**
     * The level text is centered at 70+posY, and then a black footer band covers y 188..207.
     * GameText.intEnabled decides which of messages[21] and messages[22] sits on the left. The
     * right label is placed 4 pixels from the right edge using the small font's width.
     */
    private void drawFooter(Graphics g,String text_Level,int posY) {
        g.setFont(fontID_Normal_bold);
        drawCenteredText(g, text_Level, 70+posY, 0xFFFFFF);

        //--底部背景区
        g.setFont(fontID_Small);
        g.setColor(0);
        g.fillRect(0, 188, 176, 20);
        if (GameText.intEnabled == true) {
            drawTextAt(g, messages[21], 4, 188, 0xFFFFFF);
            drawTextAt(g, messages[22], 176 - fontID_Small.stringWidth(messages[22]) - 4, 188, 0xFFFFFF);
        } else {
            drawTextAt(g, messages[22], 4, 188, 0xFFFFFF);
            drawTextAt(g, messages[21], 176 - fontID_Small.stringWidth(messages[21]) - 4, 188, 0xFFFFFF);

        }
    }

    /**
     * Draws the road rows with their roadside objects and signs, then advances the scroll counters.
     */
    private void drawRoad(Graphics g) {
        int trackRowOffset = 0;
        int color = rowProps[0];
        final int[] trackSlope = new int[210];
        final int[] gra_trackSlope = new int[210];
        side = rowHeight[0 + trackRowOffset];
        final int SEGMENTS = (208 - this.visibleDepth) / 10;
        int x4 = 0;
        int x2 = 0;
        int[] edgesX_ = {0, 0};
        int[] edgesY4_pre = {0, 0};

        // The 16 stripe markers alternate between the two colors of rowProps and rgbProps.
        // rowPropsY is scaled by 16, and >>4 turns it into an index for edgeLeft. A row left at 0
        // keeps the color of the row above.
        for (int i = 0; i < 16; i++) {
            trackSlope[edgeLeft[rowPropsY[i] >> 4]] = rowProps[i & 1];
            gra_trackSlope[edgeLeft[rowPropsY[i] >> 4]] = rgbProps[i & 1];
        }

        for (int i = 0; i < 110 && 100 + i + side < 178; i++) {
            // The ground band is filled only the first time a row lands on visibleDepth. x4 counts
            // these hits, so later matches don't repaint it.
            if ((100 + i + rowHeight[i + trackRowOffset]) == this.visibleDepth) {
                if (x4 == 0) {
                    int u = 0;
                    // Each 10-pixel strip adds 0x080808, raising every RGB channel by 8. With
                    // visibleDepth 178 the strips start at 178, 188 and 198, and the last is
                    // 0x92786C.
                    for (int uy = this.visibleDepth; uy < 208; uy += 10) {
                        g.setColor(0x82685C + u);
                        //-------------下半部画的格子图------
                        g.fillRect(0, uy, 176, 10);
                        u += 0x080808;
                    }

                }
                x4++;
            }

            if (trackSlope[i] != 0)
                color = trackSlope[i];

            edgeLeft_pre[i] = side;
            int roadLine = 0;
            // per-row slopes (8.8 fixed point) and their running sums for edges 0..3
            int slopeY1 = 0;
            int edgesY4 = 0;
            int slopeX5Y1 = 0;
            int edgesX5 = 0;
            int slopeY2 = 0;
            int edgesY2 = 0;
            int slopeX5Y2 = 0;
            int fifrth = 0;

            // Slopes are 8.8 fixed point: each edge's horizontal change between rows i and i+1,
            // divided by the screen lines this row spans. An edge moving 3 pixels over 2 lines
            // gives (3<<8)/2 = 384, and two steps sum to 768, which >>8 is 3. A zero span skips
            // the division and leaves every slope at 0.
            if ((side - rowHeight[i + trackRowOffset]) != 0) {
                // Reading index i+1 with i up to 109 needs each edgeCurve row and rowLeft to hold
                // at least 111 entries.
                slopeY1 = ((((edgeCurve[0][i] + rowLeft[i]) - (edgeCurve[0][i + 1] + rowLeft[i + 1])) << 8) / (side - rowHeight[i + trackRowOffset]));
                slopeX5Y1 = ((((edgeCurve[3][i] + rowLeft[i]) - (edgeCurve[3][i + 1] + rowLeft[i + 1])) << 8) / (side - rowHeight[i + trackRowOffset]));
                slopeY2 = ((((edgeCurve[1][i] + rowLeft[i]) - (edgeCurve[1][i + 1] + rowLeft[i + 1])) << 8) / (side - rowHeight[i + trackRowOffset]));
                slopeX5Y2 = ((((edgeCurve[2][i] + rowLeft[i]) - (edgeCurve[2][i + 1] + rowLeft[i + 1])) << 8) / (side - rowHeight[i + trackRowOffset]));
            }

            // Row 0 and rows above yMin draw nothing and keep their offsets at 0, but side is
            // still updated after this block.
            if ((i > 0) && (i >= yMin)) {
                // one pass per screen line until this row's height is reached
                while (roadLine == 0) {
                    // currs picks the frame in all four sign arrays, so each must hold more than
                    // currs entries.
                    int signFrame = this.currs;
                    int drawn = 0;
                    for (int loopStep = 8; loopStep < 24; loopStep++) {
                        // rowExtra slots 8..23 are triples of type, last row and first row. A
                        // positive type applies while i lies between the two rows inclusive.
                        if (((rowExtra[loopStep * 3] > 0) && (i <= rowExtra[loopStep * 3 + 1]) && (i >= rowExtra[loopStep * 3 + 2]))) {
                            if (rowExtra[loopStep * 3] == 3) {
                                if ((edgeCurve[2][i] + rowLeft[i] + dookieBarrelX + (fifrth >> 8)) < 176) {
                                    // Right-edge images start at the edge and are drawn only while
                                    // that start is left of x=176. Left-edge images are drawn 176
                                    // pixels left of the edge and only while the edge is at x>=0.
                                    g.drawImage(_dookie_[rowExtra[loopStep * 3] - 1], edgeCurve[2][i] + rowLeft[i] + dookieBarrelX + (fifrth >> 8), 100 + i + side, 0);

                                }
                                if ((edgeCurve[1][i] + rowLeft[i] + dookieBarrelX + (edgesY2 >> 8)) >= 0) {
                                    g.drawImage(_dookie_[rowExtra[loopStep * 3] - 1], edgeCurve[1][i] + rowLeft[i] + dookieBarrelX + (edgesY2 >> 8) - 176, 100 + i + side, 0);

                                }
                                // A red post is drawn only when the stripe color has changed since
                                // the last post, so each stripe gets one, and x2 remembers that
                                // color. Posts grow with i: at i=40 a post is 6 wide and 24 tall,
                                // with its top 24 pixels above the row.
                                if (color != x2) {
                                    g.setColor(0xff0000);
                                    // edgesX_[0] stays 0 until the first post, so no rail is drawn
                                    // before it.
                                    if (edgesX_[0] > 0) {
                                        g.drawLine(edgesX_[0], edgesY4_pre[0], edgeCurve[2][i] + rowLeft[i] + dookieBarrelX + (fifrth >> 8), 100 + i + side - (i >> 1) - 4);
                                        g.drawLine(edgesX_[1], edgesY4_pre[0], edgeCurve[1][i] + rowLeft[i] + dookieBarrelX + (edgesY2 >> 8), 100 + i + side - (i >> 1) - 4);
                                    }
                                    g.fillRect(edgeCurve[2][i] + rowLeft[i] + dookieBarrelX + (fifrth >> 8), 100 + i + side - (i >> 1) - 4, (i >> 3) + 1, (i >> 1) + 4);
                                    g.fillRect(edgeCurve[1][i] + rowLeft[i] + dookieBarrelX + (edgesY2 >> 8), 100 + i + side - (i >> 1) - 4, (i >> 3) + 1, (i >> 1) + 4);
                                    x2 = color;
                                    edgesX_[0] = edgeCurve[2][i] + rowLeft[i] + dookieBarrelX + (fifrth >> 8);
                                    edgesX_[1] = edgeCurve[1][i] + rowLeft[i] + dookieBarrelX + (edgesY2 >> 8);
                                    edgesY4_pre[0] = 100 + i + side - (i >> 1) - 4;
                                }
                            } else if (rowExtra[loopStep * 3] < 3) {
                                g.drawImage(_dookie_[rowExtra[loopStep * 3] - 1], edgeCurve[3][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8), 100 + i + side, 0);
                                g.drawImage(_dookie_[rowExtra[loopStep * 3] - 1], edgeCurve[0][i] + rowLeft[i] + dookieBarrelX + (edgesY4 >> 8) - 176, 100 + i + side, 0);

                            } else {
                                // The yellow band appears only on the span's first and last rows
                                // and is (i>>5)+1 lines thick. Type 5 spans the screen and adds a
                                // second line (i>>3) below.
                                if (i == rowExtra[loopStep * 3 + 1]
                                        || i == rowExtra[loopStep * 3 + 2]) {
                                    g.setColor(0xffff00);
                                    for (int k = 0; k < (i >> 5) + 1; k++) {
                                        if (rowExtra[loopStep * 3] == 5) {
                                            g.drawLine(0, 100 + i + side + k, 176, 100 + i + side + k);
                                            g.drawLine(0, 100 + i + side + k + (i >> 3), 176, 100 + i + side + k + (i >> 3));
                                        } else if (rowExtra[loopStep * 3] == 7) {
                                            g.drawLine(edgeCurve[3][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8), 100 + i + side + k, 176, 100 + i + side + k);
                                        } else {
                                            g.drawLine(edgeCurve[0][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8), 100 + i + side + k, 0, 100 + i + side + k);
                                        }
                                    }
                                }
                                g.drawLine(edgeCurve[3][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8), 100 + i + side, edgeCurve[3][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8) + (i >> 3), 100 + i + side);
                                g.drawLine(edgeCurve[0][i] + rowLeft[i] + dookieBarrelX + (edgesY4 >> 8) - (i >> 3), 100 + i + side, edgeCurve[0][i] + rowLeft[i] + dookieBarrelX + (edgesY4 >> 8), 100 + i + side);
                            }
                            // Types 6 and 7 add a sign on one side. Color 255 picks
                            // warnLeftBoardImg or warnBackBoardImg, and any other color picks
                            // img_warn_ForeWord_1 or img_slip.
                            if (rowExtra[loopStep * 3] == 6 || rowExtra[loopStep * 3] == 7) {
                                if (color == 255) {
                                    if (rowExtra[loopStep * 3] == 6) {
                                        if ((edgeCurve[3][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8)) < 176)
                                            g.drawImage(warnLeftBoardImg[signFrame], edgeCurve[3][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8), 100 + i + side, 0);
                                    } else if ((edgeCurve[0][i] + rowLeft[i] + dookieBarrelX + (edgesY4 >> 8)) >= 0)
                                        g.drawImage(warnBackBoardImg[signFrame], edgeCurve[0][i] + rowLeft[i] + dookieBarrelX + (edgesY4 >> 8) - 176, 100 + i + side, 0);
                                } else if (rowExtra[loopStep * 3] == 6) {
                                    if ((edgeCurve[3][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8)) < 176)
                                        g.drawImage(img_warn_ForeWord_1[signFrame], edgeCurve[3][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8), 100 + i + side, 0);
                                } else if ((edgeCurve[0][i] + rowLeft[i] + dookieBarrelX + (edgesY4 >> 8)) >= 0)
                                    g.drawImage(img_slip[signFrame], edgeCurve[0][i] + rowLeft[i] + dookieBarrelX + (edgesY4 >> 8) - 176, 100 + i + side, 0);
                            }
                            // Marking the row as drawn suppresses the default roadside signs
                            // below.
                            drawn = 1;
                        }
                    }

                    if (drawn == 0) {
                        if (color == 255) {
                            if ((edgeCurve[3][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8)) < 176)
                            {
                                g.drawImage(warnLeftBoardImg[signFrame], edgeCurve[3][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8), 100 + i + side, 0);
                                // Frame 1 adds a 1-pixel bar, (i>>2)+4 long, 10 pixels out from
                                // the sign.
                                if (signFrame == 1) {
                                    g.setColor(239, 231, 208);
                                    g.fillRect(edgeCurve[3][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8) + 10, 100 + i + side, (i >> 2) + 4, 1);
                                }
                            }
                            if ((edgeCurve[0][i] + rowLeft[i] + dookieBarrelX + (edgesY4 >> 8)) >= 0)
                            {
                                g.drawImage(warnBackBoardImg[signFrame], edgeCurve[0][i] + rowLeft[i] + dookieBarrelX + (edgesY4 >> 8) - 176, 100 + i + side, 0);
                                if (signFrame == 1) {
                                    g.setColor(239, 231, 208);
                                    g.fillRect(edgeCurve[0][i] + rowLeft[i] + dookieBarrelX + (edgesY4 >> 8) - 10 - ((i >> 2) + 4), 100 + i + side, (i >> 2) + 4, 1);
                                }
                            }
                        } else {
                            if ((edgeCurve[0][i] + rowLeft[i] + dookieBarrelX + (edgesY4 >> 8)) >= 0)
                            {
                                g.drawImage(img_slip[signFrame], edgeCurve[0][i] + rowLeft[i] + dookieBarrelX + (edgesY4 >> 8) - 176, 100 + i + side, 0);
                                if (signFrame == 1) {
                                    g.setColor(252, 248, 238);
                                    g.fillRect(edgeCurve[0][i] + rowLeft[i] + dookieBarrelX + (edgesY4 >> 8) - 10 - ((i >> 2) + 4), 100 + i + side, (i >> 2) + 4, 1);
                                }
                            }
                            if ((edgeCurve[3][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8)) < 176)
                            {
                                g.drawImage(img_warn_ForeWord_1[signFrame], edgeCurve[3][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8), 100 + i + side, 0);
                                if (signFrame == 1) {
                                    g.setColor(252, 248, 238);
                                    g.fillRect(edgeCurve[3][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8) + 10, 100 + i + side, (i >> 2) + 4, 1);
                                }
                            }
                        }

                    }

                    // side moves one pixel per pass toward rowHeight[i], so the loop always ends,
                    // and the pass where they already match still draws once.
                    if ((side - rowHeight[i + trackRowOffset]) == 0) {
                        roadLine = 1;
                    } else {
                        if (side < rowHeight[i + trackRowOffset]) {
                            side++;
                        } else if (side > rowHeight[i + trackRowOffset]) {
                            side--;
                        }
                        edgesY4 += slopeY1;
                        edgesX5 += slopeX5Y1;
                        edgesY2 += slopeY2;
                        fifrth += slopeX5Y2;
                    }
                }
            }
            // The next row's span starts from this row's height.
            side = rowHeight[i + trackRowOffset];
            // Lane dashes run from row i to row i+i/4, only for rows 2..79 where the stripe color
            // changes. The farthest index read is 79+19 = 98. The dashes use the offsets
            // accumulated for this row.
            if ((trackSlope[i] != 0) && (i > 1) && (i < 80)) {
                int ix = i >> 2;
                g.setColor(0xffff00);
                for (int k = 0; k < ((i >> 3) + 1); k++) {
                    g.drawLine((edgeCurve[4][i] + rowLeft[i] + dookieBarrelX + (edgesY4 >> 8)) + k - (k >> 1), 100 + i + side, (edgeCurve[4][i + ix] + rowLeft[i + ix] + dookieBarrelX + (edgesY4 >> 8)) + k - (k >> 1), 100 + i + ix + rowHeight[i + trackRowOffset + ix]);
                    g.drawLine((edgeCurve[6][i] + rowLeft[i] + dookieBarrelX + (edgesX5 >> 8)) + k - (k >> 1), 100 + i + side, (edgeCurve[6][i + ix] + rowLeft[i + ix] + dookieBarrelX + (edgesX5 >> 8)) + k - (k >> 1), 100 + i + ix + rowHeight[i + trackRowOffset + ix]);
                }
            }
        }

        // Speed is carProps[0]>>4, but at least 1 while carProps[0] is positive, so slow movement
        // still scrolls. For example, carProps[0] = 10 gives 1.
        int speed = (carProps[0] >> 4);
        if ((carProps[0] > 0) && (speed == 0)) {
            speed = 1;
        }
        // While rowCurve is nonzero, pushY climbs and then holds at 470. Otherwise pushX climbs to
        // 460, and then both counters restart from 0.
        if (rowCurve != 0) {
            if (pushY < 460)
                pushY += speed;
            else
                pushY = 470;
        } else {
            if (pushX < 460)
                pushX += speed;
            else {
                pushY = 0;
                pushX = 0;
            }
        }

        // borderX follows edgeLeft at the car's row until it reaches 90. From row 440 on it is set
        // to 110, which ends the tracking.
        if (relax == 1 && borderX < 90) {
            borderX = edgeLeft[carY >> 4];
            if ((carY >> 4) >= 440)
                borderX = 110;
        } else if (relax == 0) {
            // With relax 0, rowCurve decays toward 0 by carProps[0]>>4 per call without crossing
            // zero. Below 16 there is no decay.
            if (rowCurve > 0) {
                rowCurve -= (carProps[0] >> 4);
                if (rowCurve < 0) {
                    rowCurve = 0;
                }
            } else if (rowCurve < 0) {
                rowCurve += (carProps[0] >> 4);
                if (rowCurve > 0) {
                    rowCurve = 0;
                }
            }
        }
        roadFlag = 0;
    }

    /**
     * Blanks a 40x18 box in the same corner the footer label uses, so earlier text doesn't show
     * through.
     */
    public void drawStatusText(Graphics g, String str, int color) {
        g.setColor(0);
        if (GameText.intEnabled == true)
            g.fillRect(0, 190, 40, 18);
        else
            g.fillRect(136, 190, 40, 18);
        g.setColor(color);
        if (GameText.intEnabled == true)
            g.drawString(str, 5, 190, 0);
        else
            g.drawString(str, 141, 190, 0);
    }

    public void drawTextAt(Graphics g, String str, int posX, int posY, int color) {
        g.setColor(color);
        g.drawString(str, posX, posY, 0);
    }


    /**
     * The width is measured with fontID_Small, whatever font is currently set on g.
     */
    public void drawCenteredText(Graphics g, String str, int posY, int color) {
        g.setColor(color);
        g.drawString(str, (176 - fontID_Small.stringWidth(str)) / 2, posY, 0);
    }

    /**
     * Draws centered text with an effect chosen by the current frame counter.
     *
     * @param str String : text to display
     * @param y   int : y-coordinate of text.
     */
    public void drawAnimatedText(Graphics g, String str, int y, int color, int raster) {
        int loc = 0;
        final int[] map = {
                3, 1, -3, 2, 0, -2, 1, 0, -3, 2, 1, 0};
        final int[] animCode = {
                0, 1, 4, 0, 5, 0, 0, 4, 0, 0, 0, 2, 3, 0, 0, 0, 0, 0, 0};
        final int[] table_X = {
                -1, -2, 0, 1, -1, -1, 0, -2, -1, 0, 0, 0, -1, 0, 0, 0};
        final int[] table_Y = {
                0, 0, 0, 1, -1, 0, -1, -1, 0, -1, 0, 0, 0, 0, 0, 2};
        // A nonzero raster shifts the phase by 20+raster and the x position by raster, so texts
        // with different rasters animate out of step.
        if (raster != 0)
            loc = 20 + raster;

        // The phase ((frameCounter+loc)&0x1f)>>1 runs 0..15, each phase held for two frames of a
        // 32-frame cycle. The mask keeps it in range even when the sum is negative. Only the first
        // 16 animCode entries are reachable. For example, frameCounter 5 with raster 0 gives phase
        // 2: effect 4 with no offset.
        int offX = (176 - fontID_Small.stringWidth(str)) / 2 + table_X[((frameCounter + loc) & 0x1f) >> 1] + raster;
        int offY = y + table_Y[((frameCounter + loc) & 0x1f) >> 1];

        g.setColor(color);
        switch (animCode[((frameCounter + loc) & 0x1f) >> 1]) {
            case 0:
                /* normal */
                g.drawString(str, offX, offY, 0);
                break;
            case 1:
                /* tearing */
                int i;
                // Each 1-pixel clip at offY-6+2i shows text row i, stretching the text to twice
                // its height.
                for (i = 0; i < 10; i++) {
                    g.setClip(offX, offY + i * 2 - 6, 176, 1);
                    g.drawString(str, offX, offY + i * 2 - i - 6, 0);
                }
                break;
            case 2:
                /* flickering */
                for (i = 0; i < 10; i += 2) {
                    // Cases 2 and 3 show only the even or only the odd lines of the text.
                    g.setClip(offX, offY + i, 176, 1);
                    g.drawString(str, offX, offY, 0);
                }
                break;
            case 3:
                /* flickering */
                for (i = 1; i < 10; i += 2) {
                    g.setClip(offX, offY + i, 176, 1);
                    g.drawString(str, offX, offY, 0);
                }
                break;
            case 4:
                for (i = 1; i < 10; i += 1) {
                    g.setClip(offX, offY + i, 176, 1);
                    // Each line is shifted by half its map entry. i runs to 9, so only map[1..9]
                    // is used.
                    g.drawString(str, offX + (map[i] >> 1), offY, 0);
                }
                break;
            case 5:
                for (i = 1; i < 10; i += 1) {
                    g.setClip(offX, offY + i, 176, 1);
                    g.drawString(str, offX - (map[i] >> 1), offY, 0);
                }
                break;
            default:
                break;
        }
        // Every case leaves a 1-pixel clip, so the full 176x208 screen clip is restored here.
        g.setClip(0, 0, 176, 208);
    }

    public void drawMarker(Graphics g, int raster, int y, int l, int r, int color) {
        g.setColor(color);
        // l draws a 5-row triangle at raster, widening downward. r draws one 14 pixels further
        // left, widening upward to 9 pixels.
        if (l == 1) {
            for (int i = 0; i < 5; i++) {
                g.drawLine(raster + i, y + i, raster - i, y + i);
            }
        }
        if (r == 1) {
            for (int i = 0; i < 5; i++) {
                g.drawLine(raster - 14 + i, y + 4 - i, raster - 14 - i, y + 4 - i);
            }
        }
    }

    /**
     * Clears the references held in the given image array.
     */
    public void clearImages(Image list[]) {
        // Only the entries are cleared, and the array keeps its length.
        for (int i = 0; i < list.length; i++)
            list[i] = null;
    }

    private int handleMenuInput(int UI_Position_Index) {
        // Bit 8 moves the selection forward and bit 4 moves it back, wrapping over 0..5. If both
        // bits are set, the two moves cancel. Any move or confirm sets inputLocked, which blocks
        // this method until it is cleared.
        if (inputLocked == 0) {
            if ((paused & 8) == 8) {
                frameCount = 0;
                inputLocked = 1;
                UI_Position_Index++;
                if (UI_Position_Index == 6) {
                    UI_Position_Index = 0;
                }
            }
            if ((paused & 4) == 4) {
                frameCount = 0;
                inputLocked = 1;
                UI_Position_Index--;
                if (UI_Position_Index < 0) {
                    UI_Position_Index = 5;
                }
            }
        }
        // 开始按钮
        if (inputLocked == 0) {
            // frameCount -6 confirms the same way as selectPressed. In state 33 the confirm is
            // swallowed but still locks input.
            if (frameCount == -6 || selectPressed == 1) {
                frameCount = 0;
                inputLocked = 1;
                if (veiwState != 33) {
                    /* 进入下一个状态... */
                    selMeShowingIdx = UI_Position_Index;
                    enterState(selMeShowingIdx);
                }
            }
        }
        return UI_Position_Index;
    }

    /**
     * 事件 处理方法
     *
     * @param select 当前选中的index
     */
    private void enterState(int select) {
        // This is cleared on every call, so selMeShowingIdx is -1 once enterState returns, even
        // though handleMenuInput just set it.
        selMeShowingIdx = -1;

        switch (select) {
            case 0: {
                // Starting a level needs logoStateKN above 1; otherwise the state becomes 5. A car
                // image that fails to load is ignored, and img_CoffeGumbaCar keeps its previous
                // value.
                if (logoStateKN > 1) {
                    initLevel();
                    try {
                        img_CoffeGumbaCar = Image.createImage("/res/mcar" + carType + ".png");
                    } catch (Exception exception) {
                    }
                    setState(6);
                    break;
                }
                setState(5);
                break;
            }
            case 1: {
                redrawAll = 1;
                setState(33);
                break;
            }
            case 2: {
                redrawAll = 1;
                setState(4);
                break;
            }
            case 3: {
                setState(2);
                subMenuIndex = 0;
                break;
            }
            case 4: {
                setState(7);
                subMenuIndex = 0;
                subMenuScroll = 0;
                break;
            }
            case 5: {
                redrawAll = 1;
                setState(34);
                break;
            }
            // handleMenuInput keeps its index in 0..5, so this case is reached only by calling
            // enterState directly.
            case 6: {
                setState(30);
                break;
            }
            default: {
            }
        }
    }

    /**
     * MIDP calls this when the canvas leaves the screen. In state 3 the game stops, elapsedTime is
     * kept in contextTime, and a full redraw is requested.
     */
    protected void hideNotify() {
        switch (veiwState) {
            case 3: {
                redrawAll = 1;
                gameRunning = 0;
                contextTime = elapsedTime;
                break;
            }
            default:
                break;
        }
    }


    public void loadInfoStrings() {
        // getAppProperty returns null for a missing attribute. The concatenations turn that into
        // "null" text, and helpLines[4] stores the null itself. helpLines needs at least 9
        // entries.
        helpLines[0] = "版本:" + ((MIDlet) MellatoRally.instance).getAppProperty("MIDlet-Version");
        helpLines[1] = "BuildNO." + ((MIDlet) MellatoRally.instance).getAppProperty("APP-BuildNO");
        helpLines[2] = "语言:简体中文";
        helpLines[3] = "详情:";
        helpLines[4] = ((MIDlet) MellatoRally.instance).getAppProperty("MIDlet-Info-URL");
        helpLines[5] = "客户服务:";
        helpLines[6] = "请发邮件至";
        helpLines[7] = "support@mail.example";
        helpLines[8] = "或致电000-00000000";
    }


}
