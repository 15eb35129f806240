package mellato;

import app.ui.FullScreenCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MellatoScreen extends FullScreenCanvas {
    int eventIndex;
    Image[] effectImages;
    int baseY;
    int bombCountdown;
    int baseY2;
    Image carImage2;
    short[] cosTable;
    Image speedImage;
    int lastSize;
    int frameTicks;
    static long currentTime;
    static int[] palette;
    int buttonState;
    int[] auxTable;
    int[] colorBuffer;
    int camX = 400;
    int flags;
    int[] tunnelDepthTable;
    int[] curveOffsets;
    int auxState;
    int[] counters;
    int[] phases;
    int[] fallSpeeds;
    int[] hitFlag;
    int[] lifeTimers;
    static int[] bufferA;
    static int[] bufferB;
    int[] drawOrder;
    static int[] bufferC;
    int[] crashCounters;
    int[] fadeTimers;
    static int[] bufferD;
    int[] accentColors;
    long[] cooldowns;
    int baseX;
    long boostUntil;
    int[] polyX;
    int[] polyY;
    Random rnd;
    int[] spriteParams;
    int baseOffset;
    short[] sinTable;
    public static int score;
    int bonusTimer;
    int bonusLevel;
    int panelOffset;
    int selectCount;
    public static String[] labels;
    public static String[] messages;
    int[] bodyOffsetX;
    int[] bodyOffsetY;
    int[] angleTable;
    public static int frameCounter;
    int bonusCount;
    int clampLimit;
    Image[] roadsideImages;
    int leftTurn;
    int clipTop;
    int[][] edges;

    // Draws the active slots in the order given by drawOrder.
    private void drawSlots(Graphics graphics, int x, int groundY) {
        // The first 24 entries of drawOrder are slot ids. Each id indexes bufferA, fadeTimers,
        // bufferB and the other per-slot arrays, so every entry must be a valid slot index. A slot
        // whose bufferA is -1 is free and is skipped.
        for (int k = 0; k < 24; k++) {
            int id = drawOrder[k];
            if (bufferA[id] != -1) {
                int distance = fadeTimers[id];
                int y = -1;
                // Slot 0 is drawn with the groundY passed in. Any other slot is drawn only while
                // its fadeTimers distance is in [20, 300). That range maps to tunnelDepthTable
                // indices 449 down to 170; for example, distance 20 reads index 469 - 20 = 449.
                // Both branches below apply the same rule.
                if (id != 0) {
                    if (id < 8) {
                        if (distance >= 20 && distance < 300) {
                            y = tunnelDepthTable[469 - distance];
                        }
                    } else if (distance >= 20 && distance < 300) {
                        y = tunnelDepthTable[469 - distance];
                    }
                    if (y == -1) {
                        continue;
                    }
                    // groundY keeps this value for the rest of the loop, so later slots start from
                    // it. The car branch (type 0) never reads groundY.
                    groundY = angleTable[y];
                }
                // A slot's bufferA value is its type and picks the drawing branch. y is its screen
                // row from tunnelDepthTable, and most branches scale sizes from it. In every
                // branch that narrows the clip, the full 176x208 clip is restored before leaving,
                // because the clip stays set for whatever is drawn next.
                switch (bufferA[id]) {
                    case 0:
                    {
                        int[] smokeOffset = {0xF0F0, 0xD0D0, 0xB0B0, 0x9090, 0x7070, 0x9090, 0xB0B0, 0xD0D0};
                        int smokeOft = 0;
                        // Each test overwrites the one before it. The result is 5 whenever
                        // selectCount <= -8 (the 10 set for <= -16 is replaced), -5 whenever
                        // selectCount >= 8, and 0 in between.
                        if (selectCount <= -16) {
                            smokeOft = 10;
                        }
                        if (selectCount <= -8) {
                            smokeOft = 5;
                        }
                        if (selectCount >= 16) {
                            smokeOft = -10;
                        }
                        if (selectCount >= 8) {
                            smokeOft = -5;
                        }
                        drawSparks(graphics);
                        // At counters[0] >= 100, only speedImage and a spark are drawn, and the
                        // branch leaves before the car body.
                        if (counters[0] >= 100) {
                            graphics.drawImage(speedImage, baseX - 2, 138 + colorBuffer[80] + baseY2, 0);
                            int k1 = 1;
                            int x1 = 60 + (rnd.nextInt() & 31);
                            int y1 = 130 + colorBuffer[80] + (rnd.nextInt() & 31);
                            spawnSparks(x1, y1, k1);
                            break;
                        }

                        // Shown while either cooldowns[6] or cooldowns[7] is still in the future.
                        // The pickup branch sets cooldowns[6] when a countdown-6 pickup is taken.
                        if ((cooldowns[6] > currentTime) || (cooldowns[7] > currentTime)) {
                            // smokeOffset has eight colours that step down and back up. Indexing
                            // with frameCounter & 7 repeats the pattern every 8 frames.
                            graphics.setColor(smokeOffset[(frameCounter) & 7]);
                            graphics.fillRect(baseX + 2 - smokeOft, 139 + colorBuffer[80] + baseY2 + 6, 41, 6);
                            graphics.fillRect((baseX + 2 - smokeOft) - 1, 139 + colorBuffer[80] + baseY2 + 6 + 1, 44, 6);
                        }

                        // carImage2 holds several car frames side by side. The clip is one frame
                        // wide, and the image is shifted left so the chosen frame lands under the
                        // clip. selectCount uses the same thresholds as smokeOft, and carOffset
                        // moves the lights below to match the frame.
                        int carOffset = 0;
                        if (selectCount <= -16) {
                            graphics.setClip(baseX - 3, 139 + colorBuffer[80], 47 + 6, 38);
                            graphics.drawImage(carImage2, baseX - 3, 139 + colorBuffer[80] + baseY2, 0);
                            carOffset = -6;
                        } else if (selectCount <= -8) {
                            graphics.setClip(baseX - 1, 138 + colorBuffer[80], 47 + 1, 38);
                            graphics.drawImage(carImage2, (baseX - 1) - (47 + 6), 138 + colorBuffer[80] + baseY2, 0);
                            carOffset = -3;
                        } else if (selectCount >= 16) {
                            graphics.setClip(baseX - 9, 139 + colorBuffer[80], 47 + 6, 38);
                            graphics.drawImage(carImage2, (baseX - 9) - 196, 139 + colorBuffer[80] + baseY2, 0);
                            carOffset = 6;
                        } else if (selectCount >= 8) {
                            graphics.setClip(baseX - 6, 138 + colorBuffer[80], 47 + 1, 38);
                            graphics.drawImage(carImage2, (baseX - 6) - 148, 138 + colorBuffer[80] + baseY2, 0);
                            carOffset = 2;
                        } else {
                            graphics.setClip(baseX - 2, 138 + colorBuffer[80] - 0, 47, 38);
                            graphics.drawImage(carImage2, (baseX - 2) - 101, 138 + colorBuffer[80] + baseY2 - 0, 0);
                        }
                        if ((bonusLevel > 0) || ((flags & 8) == 8)) {
                            graphics.setColor(0xFF8080);
                            // carOffset >> 2 raises one light and lowers the other, tilting the
                            // pair with the car frame.
                            graphics.fillArc(baseX + 2 - carOffset, 138 + colorBuffer[80] + baseY2 + 22 - (carOffset >> 2), 4, 4, 0, 360);
                            graphics.fillArc(baseX + 38 - carOffset, 138 + colorBuffer[80] + baseY2 + 22 + (carOffset >> 2), 4, 4, 0, 360);
                        }
                        // Sparks need crashCounters[0] > 8 in every case.
                        if ((((crashCounters[0] < 100) && ((flags & 4) == 4)) || ((baseY > 0) && (selectCount != 0)) || (bufferD[0] > 210) || (bufferD[0] < -210))
                                && crashCounters[0] > 8) {
                            spawnSparks(60 + (rnd.nextInt() & 31), 138 + colorBuffer[80] + 22, 1);
                        }
                        graphics.setClip(0, 0, 176, 208);
                        if (cooldowns[6] > currentTime) {
                            graphics.setColor(0xFFFFFF);
                            graphics.fillRect(baseX - 2 + smokeOft, 139 + colorBuffer[80] + baseY2 + 28 - 2, 45 + 4, 6);
                            graphics.setColor(smokeOffset[frameCounter & 7]);
                            graphics.fillRect(baseX + smokeOft, 139 + colorBuffer[80] + baseY2 + 28, 45, 6);
                        }
                        break;
                    }
                    case 1:
                    case 44:
                    case 47:
                    {
                        int dx4 = 48;
                        int dy4 = 36;

                        int k1 = id & 3;
                        if (bufferA[id] == 44) {
                            k1 = 4;
                        }
                        if (bufferA[id] == 47) {
                            k1 = 7;
                        }
                        int dx = dx4 >> 1;
                        int dx_copy = dx;
                        int dy = dy4 >> 1;

                        int offsetA = 20 - (((edges[3][y] - edges[0][y]) + 10)) / 10;
                        int offsetC = 20 - ((((edges[3][y] - edges[0][y]) + 10)) / 10);
                        int offsetB = offsetA >> 1;
                        int offsetD = offsetA;
                        int offsetE = offsetA;
                        if (offsetA < 0) {
                            offsetA = 0;
                        }
                        if (offsetB < 0) {
                            offsetB = 0;
                        }
                        if (offsetC < 0) {
                            offsetC = 0;
                        }
                        if (offsetD < 0) {
                            offsetD = 0;
                        }
                        if (offsetE < 0) {
                            offsetE = 0;
                        }
                        // jumpOffset lifts the sprite in proportion to its row. For example,
                        // fallSpeeds 8 at y 40 gives 8 * 40 >> 4 = 20 pixels. The shadow below
                        // keeps the lift, so it stays on the ground.
                        int jumpOffset = fallSpeeds[id] * y >> 4;
                        // zk is the offsetTable row, taken from the road width at row y. For
                        // example, a width of 100 gives (100 - 50) / 10 = 5. Rows above 24 are
                        // clamped to 24. A negative zk means the road is narrower than 50, and the
                        // sprite is not drawn.
                        int zk = ((edges[3][y] - edges[0][y]) - 50) / 10;

                        if (zk > 24) {
                            zk = 24;
                        } else if (zk < 0) {
                            break;
                        }
                        for (int k3 = 0; k3 < 4; k3++) {
                            // Each offsetTable row holds four x offsets followed by four y
                            // offsets, one pair per quadrant of the sprite.
                            bodyOffsetX[k3] = FullScreenCanvas.offsetTable[zk][k3];
                            bodyOffsetY[k3] = FullScreenCanvas.offsetTable[zk][k3 + 4];
                        }
                        int x4 = 100 + y + groundY - ((dy - offsetC)) - jumpOffset;
                        // x4 is the vertical coordinate and y4 the horizontal one, as their use in
                        // setClip shows. y4 comes from bufferD, which the type 45/46/48 branch
                        // fills.
                        int y4 = bufferD[id];
                        if (hitFlag[id] >= 0x1000) {
                            // Alternates every frame between 0xFFFF00 and 0xFF0000, since 0xFF00
                            // is subtracted only on odd frames.
                            graphics.setColor(0xFFFF00 - (((frameCounter & 1) * 0xFF00)));
                            graphics.fillArc(y4 - (y >> 1), x4 - (y >> 1), y, y, 0, 360);
                        }
                        if (fallSpeeds[id] > 0) {
                            graphics.setColor(0);
                            graphics.fillArc(y4 - (y >> 1), x4 + jumpOffset, y, y >> 2, 0, 360);
                        }
                        // The sprite is drawn as four quadrants, each through its own clip, so
                        // each quarter can be pushed apart by its offsetTable pair.
                        graphics.setClip(y4, x4, dx, dy);
                        graphics.drawImage(effectImages[k1], (y4 - dx_copy) - (bodyOffsetX[3]), x4 - dy - (bodyOffsetY[3]), 0);
                        graphics.setColor(0x800000);
                        graphics.fillRect(y4 + 14 - (bodyOffsetX[3] >> 1) - (bodyOffsetX[3] >> 2), x4 + 4 - (bodyOffsetY[3] >> 1), (y >> 3) + 1, (y >> 4) + ((110 - y) >> 5) + 1);
                        graphics.setColor(0xC00000);
                        graphics.fillRect(y4 + 14 - (bodyOffsetX[3] >> 1) - (bodyOffsetX[3] >> 2), x4 + 4 - (bodyOffsetY[3] >> 1), (y >> 4) + 1, (y >> 5) + ((110 - y) >> 5) + 1);
                        graphics.setColor(0xA0A0A0);
                        graphics.fillRect(y4, x4 + 14 - bodyOffsetY[3], (y >> 3) + 1, (y >> 4) + 1);
                        graphics.setClip(y4 - dx, x4, dx, dy);
                        graphics.drawImage(effectImages[k1], (y4 - dx_copy) + (bodyOffsetX[2]), x4 - dy - (bodyOffsetY[2]), 0);
                        graphics.setColor(0x800000);
                        graphics.fillRect(((y4 - dx_copy) + (bodyOffsetX[2])) + 2, x4 + 4 - (bodyOffsetY[3] >> 1), (y >> 3) + 1, (y >> 4) + ((110 - y) >> 5) + 1);
                        graphics.setColor(0xC00000);
                        graphics.fillRect(((y4 - dx_copy) + (bodyOffsetX[2])) + 2, x4 + 4 - (bodyOffsetY[3] >> 1), (y >> 4) + 1, (y >> 5) + ((110 - y) >> 5) + 1);
                        graphics.setColor(0xA0A0A0);
                        graphics.fillRect(y4 - ((y >> 3) + 1), x4 + 14 - bodyOffsetY[3], (y >> 3) + 1, (y >> 4) + 1);
                        graphics.setClip(y4, x4 - dy, dx, dy);
                        graphics.drawImage(effectImages[k1], (y4 - dx_copy) - (bodyOffsetX[1]), x4 - dy + bodyOffsetY[1], 0);
                        graphics.setClip(y4 - dx, x4 - dy, dx, dy);
                        graphics.drawImage(effectImages[k1], (y4 - dx_copy) + (bodyOffsetX[0]), x4 - dy + bodyOffsetY[0], 0);
                        graphics.setClip(0, 0, 176, 208);

                        if (bufferA[id] == 47) {
                            int colorTime = (y >> 3) + 4;
                            // frameCounter & 0xf gives a 16-frame cycle. The left lamp shows on
                            // frames 2 and 4, and the right lamp on frames 10 and 12.
                            if (((frameCounter & 0xf) == 2) || ((frameCounter & 0xf) == 4)) {
                                if ((frameCounter & 0xf) == 4) {
                                    graphics.setColor(0x00FFFF);
                                } else {
                                    graphics.setColor(0x0000FF);
                                }
                                graphics.fillArc(y4 - (colorTime >> 1) - (zk >> 1), x4 - dy + bodyOffsetY[0] + 1 - (colorTime >> 1), colorTime, colorTime, 0, 360);
                            }
                            if (((frameCounter & 0xf) == 10) || ((frameCounter & 0xf) == 12)) {
                                if ((frameCounter & 0xf) == 10) {
                                    graphics.setColor(0xFF0000);
                                } else {
                                    graphics.setColor(0xFF8080);
                                }
                                graphics.fillArc(y4 - (colorTime >> 1) + (zk >> 1), x4 - dy + bodyOffsetY[0] + 1 - (colorTime >> 1), colorTime, colorTime, 0, 360);
                            }
                        }
                        break;
                    }
                    case 2:
                    case 3:
                    {
                        // Horizontal position from the slot's lateral offset, scaled by row. For
                        // example, bufferB 100 at y 50 gives 175 + 50 + 6 = 231. curveOffsets and
                        // baseOffset are added when drawing.
                        int k1 = 175 + y * bufferB[id] / 100 + (bufferB[id] >> 4);
                        int y2 = 100 + y + colorBuffer[y + camX];

                        // Below clampLimit, the post foot is held at bonusCount so it is not drawn
                        // lower than that line.
                        if ((y2 > bonusCount) && (y < clampLimit)) {
                            y2 = bonusCount;
                        }
                        if (bufferA[id] == 2) {
                            // The post is y/10 + 1 lines wide. Each line is 0x101010 darker than
                            // the one before, which shades the post.
                            for (int k2 = 0; k2 < (y / 10) + 1; k2++) {
                                graphics.setColor(0xF0C080 - k2 * 0x101010);
                                graphics.drawLine(k1 + curveOffsets[y] + baseOffset + k2, y2, k1 + curveOffsets[y] + baseOffset + k2,
                                        100 - y - 16 + colorBuffer[y + camX]);
                                graphics.setColor(0);
                                graphics.drawLine(k1 + curveOffsets[y] + baseOffset + k2 + y / 2, 100 - y - 16 + k2 + colorBuffer[y + camX],
                                        k1 + curveOffsets[y] + baseOffset + k2 - y / 2, 100 - y - 16 + k2 + colorBuffer[y + camX]);
                            }
                        } else {
                            graphics.setColor(0);
                            graphics.drawLine(k1 + curveOffsets[y] + baseOffset - 1, y2, k1 + curveOffsets[y] + baseOffset - 1,
                                    100 - y - 16 + colorBuffer[y + camX]);
                            graphics.drawLine(k1 + curveOffsets[y] + baseOffset - 1, y2, k1 + curveOffsets[y] + baseOffset - 1 + (y >> 1), y2);
                            for (int k3 = 0; k3 < (y / 20) + 1; k3++) {
                                graphics.setColor(0xFFFF00 - k3 * 0x00101000);
                                // The sign of bufferB decides which way the flag points.
                                if (bufferB[id] > 0) {
                                    graphics.drawLine(k1 + curveOffsets[y] + baseOffset + k3 - y / 2,
                                            100 - y - 16 + k3 + colorBuffer[y + camX],
                                            k1 + curveOffsets[y] + baseOffset + k3,
                                            100 - y - 16 + k3 + colorBuffer[y + camX]);
                                } else {
                                    graphics.drawLine(k1 + curveOffsets[y] + baseOffset + k3,
                                            100 - y - 16 + k3 + colorBuffer[y + camX],
                                            k1 + curveOffsets[y] + baseOffset + k3 + y / 2,
                                            100 - y - 16 + k3 + colorBuffer[y + camX]);
                                }
                                graphics.setColor(0xF0F0F0 - k3 * 0x00202020);
                                graphics.drawLine(k1 + curveOffsets[y] + baseOffset + k3, y2,
                                        k1 + curveOffsets[y] + baseOffset + k3, 100 - y - 16 + colorBuffer[y + camX]);
                            }
                        }
                        break;
                    }
                    case 4:
                    case 24:
                    case 41:
                    case 50:
                    case 51:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    {
                        // s is indexed by buttonState, so buttonState must stay in 0..9. State 9
                        // shows a blank label, and its colour cycles with frameCounter instead of
                        // coming from palette.
                        String s[] = {"100", "200", "300", "400", "500", "600", "700", "800", "900", " "};
                        int length = 300;
                        int x0, x1;
                        // Types 55..58 span ±80 around bufferB. The others span a fixed ±300 about
                        // the centre. For example, at y 50 the fixed span gives x0 = 175 - 150 -
                        // 19 = 6 and x1 = 175 + 150 + 18 = 343. The >> 4 floors, so -300 >> 4 is
                        // -19.
                        if ((bufferA[id] >= 55) && (bufferA[id] <= 58)) {
                            int autopick = 80;
                            x0 = 175 + y * (bufferB[id] - autopick) / 100 + ((bufferB[id] - autopick) >> 4);
                            x1 = 175 + y * (bufferB[id] + autopick) / 100 + ((bufferB[id] + autopick) >> 4);
                        } else {
                            x0 = 175 + y * -length / 100 + (-length >> 4);
                            x1 = 175 + y * length / 100 + (length >> 4);
                        }

                        // Type 51 is only a white stripe on the road.
                        if (bufferA[id] == 51) {
                            graphics.setColor(0xFFFFFF);
                            graphics.fillRect(x0 + baseOffset + curveOffsets[y], 100 + y + groundY, (x1 - x0) + 2 + (y >> 4), y >> 3);
                            break;
                        }
                        if (bufferA[id] != 38) {
                            if ((bufferA[id] >= 55) && (bufferA[id] <= 58)) {
                                graphics.setColor(0x804000);
                                graphics.fillRect(x0 + baseOffset + curveOffsets[y] + (y >> 4), 100 + y + groundY - y - 10, 2 + (y >> 4), y + 10);
                                graphics.fillRect(x1 + baseOffset + curveOffsets[y] - (y >> 4), 100 + y + groundY - y - 10, 2 + (y >> 4), y + 10);
                            } else {
                                graphics.setColor(0);
                                if ((bufferA[id] != 24) && (bufferA[id] != 41) && (bufferA[id] != 50)) {
                                    graphics.setColor(0x804000);
                                } else {
                                    graphics.setColor(0x808080);
                                }
                                graphics.fillRect(x0 + baseOffset + curveOffsets[y] + (y >> 4), 100 + y + groundY - (y << 1) - 10, 2 + (y >> 3), (y << 1) + 10);
                                graphics.fillRect(x1 + baseOffset + curveOffsets[y] - (y >> 4), 100 + y + groundY - (y << 1) - 10, 2 + (y >> 3), (y << 1) + 10);
                            }
                        }
                        if ((bufferA[id] != 24) && (bufferA[id] != 41) && (bufferA[id] != 50)) {
                            graphics.setColor(0);
                            if ((bufferA[id] >= 55) && (bufferA[id] <= 58)) {
                                graphics.fillRect(x0 + baseOffset + curveOffsets[y],
                                        100 + y + groundY - y - 10 - (y >> 1), (x1 - x0) + 2 + (y >> 4),
                                        ((y >> 1) + (y >> 4)) + 4);
                            } else {
                                graphics.fillRect(x0 + baseOffset + curveOffsets[y],
                                        100 + y + groundY - (y << 1) - 10 - (y >> 1), (x1 - x0) + 2 + (y >> 4),
                                        ((y >> 1) + (y >> 4)) + 4);
                            }
                            if (bufferA[id] != 38) {
                                graphics.fillRect(x0 + baseOffset + curveOffsets[y],
                                        100 + y + groundY, (x1 - x0) + 2 + (y >> 4), y >> 3);
                            }
                            if ((bufferA[id] >= 55) && (bufferA[id] <= 58)) {
                                if (buttonState == 9) {
                                    graphics.setColor(frameCounter * 0x102030);
                                } else {
                                    graphics.setColor(palette[buttonState]);
                                }
                                graphics.fillRect(x0 + baseOffset + curveOffsets[y],
                                        100 + y + groundY - y - 10 - (y >> 1), (x1 - x0) + 2 + (y >> 4),
                                        (y >> 1) + 4);
                            } else {
                                graphics.fillRect(x0 + baseOffset + curveOffsets[y],
                                        100 + y + groundY - (y << 1) - 10 - (y >> 1), (x1 - x0) + 2 + (y >> 4),
                                        y + 4);
                            }
                            if ((bufferA[id] >= 55) && (bufferA[id] <= 58)) {
                                drawText(graphics, s[buttonState], x0 + baseOffset + curveOffsets[y],
                                        100 + y + groundY - y - (y >> 1) - 10, (x1 - x0) + 2 + (y >> 4),
                                        (y >> 1) + 4, 0xFFFF00, 0, 0);
                                break;
                            }
                            if (bufferA[id] == 37) {
                                drawText(graphics, messages[10] + " " + (eventIndex + 2), x0 + baseOffset + curveOffsets[y],
                                        100 + y + groundY - (y << 1) - 10 - (y >> 1), (x1 - x0) + 2 + (y >> 4),
                                        y + 4, 0xFFFF00, 0, 0);
                            }
                            break;
                        }
                        // Types 24, 41 and 50 reach here: a black panel with a white border, plus
                        // text.
                        graphics.setColor(0);
                        graphics.fillRect(x0 + baseOffset + curveOffsets[y] - 8 - 5,
                                100 + y + groundY - (y << 1) - 10 - (y >> 1) - (y >> 1) - 4,
                                (x1 - x0) + 2 + (y >> 4) + 16 + 5, y + 8);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawRect(x0 + baseOffset + curveOffsets[y] - 8 - 5,
                                100 + y + groundY - (y << 1) - 10 - (y >> 1) - (y >> 1) - 4,
                                (x1 - x0) + 2 + (y >> 4) + 16 + 5, y + 8);
                        if (bufferA[id] == 41) {
                            drawFontText(41, graphics, messages[147], x0 + baseOffset + curveOffsets[y], 100 + y + groundY - (y << 1) - 8 - (y >> 1) - (y >> 1) - 4, (x1 - x0) + 2 + (y >> 4), y + 4, 0xFFFF00, 0, 0);
                        } else if (bufferA[id] == 50) {
                            drawFontText(50, graphics, messages[148] + " " + score + " " + messages[149], x0 + baseOffset + curveOffsets[y], 100 + y + groundY - (y << 1) - 8 - (y >> 1) - (y >> 1) - 4, (x1 - x0) + 2 + (y >> 4) + 16, y + 4, 0xFFFF00, 0, 0);
                        } else if ((bonusLevel > 0) || ((bonusLevel == 0) && ((frameCounter & 3) < 2))) {
                            if (bonusTimer > 0) {
                                drawFontText(150, graphics, messages[150], x0 + baseOffset + curveOffsets[y] - 6, 100 + y + groundY - (y << 1) - 8 - (y >> 1) - (y >> 1) - 4, (x1 - x0) + 2 + (y >> 4) + 12, y + 4, 0xFFFF00, 1, panelOffset);
                            } else {
                                drawFontText(151, graphics, messages[151], x0 + baseOffset + curveOffsets[y] - 6, 100 + y + groundY - (y << 1) - 8 - (y >> 1) - (y >> 1) - 4, (x1 - x0) + 2 + (y >> 4) + 12, y + 4, 0xFFFF00, 1, panelOffset);
                            }
                        }
                        // Every type except 24 gets a white stripe across the road.
                        if (bufferA[id] != 24) {
                            graphics.setColor(0xFFFFFF);
                            graphics.fillRect(x0 + baseOffset + curveOffsets[y], 100 + y + groundY, (x1 - x0) + 2 + (y >> 4), y >> 3);
                        }
                        break;
                    }
                    case 5:
                    case 6: {
                        // The far end is 40 units of distance beyond the near end. The distance is
                        // floored at 10, so the index 469 - far never exceeds 459.
                        int far = fadeTimers[id] - 40;
                        if (far < 10) {
                            far = 10;
                        }
                        int k2 = tunnelDepthTable[469 - far];
                        int y2 = 100 + y + colorBuffer[y + camX];

                        if ((y2 > bonusCount) && (y < clampLimit)) {
                            y2 = bonusCount;
                        }
                        if (bufferA[id] == 5) {
                            graphics.setColor(0xC0C080);
                            leftTurn = 0;
                            // clipTop records the top of a type 5 span. A later type 6 fills from
                            // clipTop down to its own top, so it depends on a type 5 having run
                            // earlier. clipTop is a field, so it keeps its value from earlier
                            // frames.
                            clipTop = (y2 - y - y - y - 16);
                        } else {
                            if (bufferB[id] == 0) {
                                graphics.setColor(0x404020);
                            } else {
                                graphics.setColor(0x606040);
                            }
                            // leftTurn is 0 for type 5. For type 6 it is bufferB + 1, which is
                            // always at least 1 when bufferB is 0 or positive.
                            leftTurn = bufferB[id] + 1;
                        }
                        graphics.fillRect(edges[3][y] + curveOffsets[y] + baseOffset, y2 - y - y - 16, 176 - (edges[3][y] + curveOffsets[y] + baseOffset), y + y + 16);
                        graphics.fillRect(0, y2 - y - y - 16, edges[0][y] + curveOffsets[y] + baseOffset, y + y + 16);
                        graphics.fillRect(0, y2 - y - y - y - 16, 176, y);
                        if (bufferA[id] == 5) {
                            graphics.setColor(0xFFFFFF);
                            graphics.fillRect(edges[3][y] + curveOffsets[y] + baseOffset, y2 - y - y - 16, y >> 2, y + y + 16);
                            graphics.fillRect(edges[0][y] + curveOffsets[y] + baseOffset - (y >> 2), y2 - y - y - 16, y >> 2, y + y + 16);
                            graphics.fillRect(edges[0][y] + curveOffsets[y] + baseOffset - (y >> 2), y2 - y - y - 16, edges[3][y] + curveOffsets[y] + baseOffset - (edges[0][y] + curveOffsets[y] + baseOffset) + (y >> 2), y >> 2);
                        }
                        if (bufferA[id] == 6) {
                            graphics.fillRect(0, clipTop, 176, y2 - y - y - y - 16 - clipTop);
                            graphics.setColor(0xFFFF00);
                            graphics.fillRect(edges[3][y] + curveOffsets[y] + baseOffset - (y >> 1), y2 - y - y - 16, y >> 1, y >> 3);
                            graphics.fillRect(edges[0][y] + curveOffsets[y] + baseOffset, y2 - y - y - 16, y >> 1, y >> 3);
                            lastSize = y;
                            frameTicks = k2;
                        }
                        // spriteParams holds three ints per slot: leftTurn, frameTicks and
                        // lastSize. It must be at least three times the slot count. Type 5 does
                        // not change frameTicks or lastSize, so its triple carries the values last
                        // set by another slot.
                        spriteParams[id * 3] = leftTurn;
                        spriteParams[id * 3 + 1] = frameTicks;
                        spriteParams[id * 3 + 2] = lastSize;
                        break;
                    }
                    case 9:
                    case 15:
                    case 16: {
                        // Same as above, but the far end is 80 units away.
                        int far = fadeTimers[id] - 80;
                        if (far < 10) {
                            far = 10;
                        }
                        int k2 = tunnelDepthTable[469 - far];
                        if (bufferA[id] == 15) {
                            leftTurn = 5;
                        } else if (bufferA[id] == 16) {
                            leftTurn = 6;
                        } else {
                            leftTurn = 7;
                        }
                        frameTicks = k2;
                        lastSize = y;
                        spriteParams[id * 3] = leftTurn;
                        spriteParams[id * 3 + 1] = frameTicks;
                        spriteParams[id * 3 + 2] = lastSize;
                        break;
                    }
                    case 13:
                    case 14:
                    case 26:
                        // These types draw nothing here. They only fill in the slot's spriteParams
                        // triple.
                        if (bufferA[id] == 13) {
                            leftTurn = 3;
                            frameTicks = y;
                            lastSize = 0;
                        } else if (bufferA[id] == 26) {
                            leftTurn = 3;
                            frameTicks = 300;
                            lastSize = 0;
                        } else {
                            leftTurn = 3;
                            lastSize = y;
                            frameTicks = 450;
                        }
                        spriteParams[id * 3] = leftTurn;
                        spriteParams[id * 3 + 1] = frameTicks;
                        spriteParams[id * 3 + 2] = lastSize;
                        break;
                    case 17:
                    case 18:
                    case 39:
                    case 40:
                    case 52:
                    case 53: {
                        int k3 = 0;
                        int y3 = y >> 2;
                        int y2 = 100 + y + colorBuffer[y + camX];

                        if ((y2 > bonusCount) && (y < clampLimit)) {
                            y2 = bonusCount;
                        }
                        // Types 17, 39 and 52 stand on the left road edge (edges[0]). Types 18, 40
                        // and 53 stand on the right edge (edges[3]).
                        if ((bufferA[id] != 18) && (bufferA[id] != 40) && (bufferA[id] != 53)) {
                            k3 = edges[0][y] + curveOffsets[y] + baseOffset;
                        } else {
                            k3 = edges[3][y] + curveOffsets[y] + baseOffset;
                        }
                        for (int k2 = 0; k2 < ((y / 10) + 1); k2++) {
                            graphics.setColor(0xF0F0F0 - k2 * 0x00202020);
                            graphics.drawLine(k3 + k2, y2, k3 + k2, 100 - y3 - 8 + colorBuffer[y + camX]);
                        }
                        graphics.setColor(0);
                        graphics.fillRect(k3 - (y >> 4), 100 - y3 - 8 + colorBuffer[y + camX] - (y >> 1), y >> 2, y >> 1);
                        // k5 0 uses the bright red and dark green pair, and k5 2 uses the dark red
                        // and bright green pair. The middle lamp is always amber.
                        int k4[] = {0xFF0000, 0x008000, 0x800000, 0x00FF00};
                        int k5 = 0;
                        if (bufferA[id] == 52 || bufferA[id] == 53) {
                            k5 = 2;
                        }
                        // Types 39 and 40 are bare posts. Only 17, 18, 52 and 53 get the three
                        // lamps.
                        if ((bufferA[id] != 17) && (bufferA[id] != 18) && (bufferA[id] != 52) && (bufferA[id] != 53)) {
                            break;
                        }
                        graphics.setColor(k4[k5]);
                        graphics.fillArc(k3, 100 - y3 - 8 + colorBuffer[y + camX] - (y >> 1), (y >> 3), (y >> 3), 0, 360);
                        graphics.setColor(0xC08000);
                        graphics.fillArc(k3, 100 - y3 - 8 + colorBuffer[y + camX] - (y >> 1) + (y >> 3) + (y >> 4), (y >> 3), (y >> 3), 0, 360);
                        graphics.setColor(k4[k5 + 1]);
                        graphics.fillArc(k3, 100 - y3 - 8 + colorBuffer[y + camX] - (y >> 1) + (y >> 2) + (y >> 4) + (y >> 4), (y >> 3), (y >> 3), 0, 360);
                        break;
                    }
                    case 19:
                    case 20:
                    case 54: {
                        int[] wallColors = {16777215, 11389145, 14934746, 14934746, 11389145, 14934746, 11389145, 14934746};
                        int[] roofColors = {14737632, 14737600, 14737632, 14737632, 14721024, 14737632, 14737632, 14737632};
                        int[] lengths = {50, 30, 40, 20};
                        int[] shortLengths = {30, 10, 20, 35};
                        int[] lengthsTrack13 = {20, 10, 20, 15};
                        int side = 1;
                        if (bufferB[id] > 0) {
                            side = 2;
                        }
                        // near and far are floored at 1, so the sizes derived from them are never
                        // zero.
                        int near = y;
                        if (near < 1) {
                            near = 1;
                        }
                        int length = lengths[id & 3];
                        if (bufferA[id] == 20) {
                            length = 50;
                        }
                        if (bufferA[id] == 54) {
                            length = shortLengths[id & 3];
                        }
                        // On eventIndex 13 these lengths replace any length chosen above.
                        if (eventIndex == 13) {
                            length = lengthsTrack13[id & 3];
                        }
                        // Floored at 10, so the index 469 - farDistance never exceeds 459.
                        int farDistance = fadeTimers[id] - length;
                        if (farDistance < 10) {
                            farDistance = 10;
                        }
                        int far = tunnelDepthTable[469 - farDistance];
                        if (far < 1) {
                            far = 1;
                        }
                        int nearX = 175 + y * bufferB[id] / 100 + (bufferB[id] >> 4);
                        int farX = 175 + far * bufferB[id] / 100 + (bufferB[id] >> 4);
                        int nearScreenX = nearX + curveOffsets[near] + baseOffset;
                        int floors;
                        if (eventIndex == 12) {
                            floors = (id & 7) + 2;
                        } else {
                            floors = (id & 3) + 2;
                        }
                        // Height grows with row and floor count. For example, near 40 with 3
                        // floors gives 40 * 3 + 16 = 136. The smallest case, row 1 with 2 floors,
                        // gives 18, so nearStep and farStep are always at least 2 and the line
                        // loop below always ends.
                        int nearHeight = near * floors + 16;
                        int farHeight = far * floors + 16;
                        if (bufferA[id] == 54) {
                            nearHeight = near + 8 + (near >> 1);
                            farHeight = far + 8 + (far >> 1);
                        }
                        int nearStep = nearHeight / 8;
                        int farStep = farHeight / 8;
                        int nearY = 100 + near + colorBuffer[near + camX];
                        int farY = 100 + far + colorBuffer[far + camX];
                        // polyX and polyY hold the wall as four corners: near bottom, near top,
                        // far top, far bottom. They are filled just before fillPolygon is called
                        // with a count of 4.
                        polyX[0] = nearScreenX;
                        polyX[1] = nearScreenX;
                        polyX[2] = farX + curveOffsets[far] + baseOffset;
                        polyX[3] = polyX[2];
                        polyY[0] = nearY;
                        polyY[1] = nearY - nearHeight;
                        polyY[3] = 100 + far + colorBuffer[far + camX];
                        polyY[2] = polyY[3] - farHeight;
                        if (bufferA[id] == 54) {
                            if (eventIndex == 13) {
                                fillPolygon(graphics, 0x804020 + (id & 3) * 0x101010, 4);
                            } else {
                                fillPolygon(graphics, 0xC0C0C0 + (id & 3) * 0x101010, 4);
                            }
                        } else {
                            fillPolygon(graphics, wallColors[id & 7], 4);
                        }
                        if (eventIndex == 13) {
                            graphics.setColor(0xA08040);
                        } else {
                            graphics.setColor(roofColors[id & 7]);
                        }
                        // ((far + 10) << 1) >> (id & 1) halves the end width for odd ids. For
                        // example, far 30 gives 80, or 40 for odd ids.
                        int endWidth = ((far + 10) << 1) >> (id & 1);
                        int edgeWidth;
                        if (bufferB[id] > 0) {
                            graphics.fillRect(polyX[2], farY - farHeight, endWidth, farHeight);
                            graphics.setColor(60, 60, 60);
                            graphics.fillRect(polyX[2], farY - (farHeight >> 2), endWidth, farHeight >> 2);
                            edgeWidth = endWidth;
                            // When the far corner lies on the other side of the near corner, the
                            // side wall faces away and the rest is not drawn.
                            if (polyX[2] < nearScreenX) {
                                break;
                            }
                        } else {
                            graphics.fillRect(polyX[2] - endWidth, farY - farHeight, endWidth, farHeight);
                            // Masking with 0xfcfcfc before the shift halves each colour channel
                            // without a low bit spilling into the next channel. 0xfefefe below
                            // does the same.
                            graphics.setColor((wallColors[id & 3] & 0xfcfcfc) >> 1);
                            graphics.fillRect(polyX[2] - endWidth, farY - (farHeight >> 2), endWidth, farHeight >> 2);
                            edgeWidth = -endWidth;
                            if (polyX[2] > nearScreenX) {
                                break;
                            }
                        }
                        if (bufferA[id] == 54) {
                            break;
                        }
                        if ((id & 3) >= 2) {
                            graphics.setColor((wallColors[id & 3] & 0xfefefe) >> 1);
                            // Draws one line per farStep up the end face, and walks nearY up by
                            // nearStep so each line meets the matching height on the near side.
                            for (int lineY = farY; lineY > farY - farHeight; lineY -= farStep) {
                                graphics.drawLine(polyX[2] + edgeWidth, lineY, polyX[2], lineY);
                                graphics.drawLine(polyX[2], lineY, nearScreenX, nearY);
                                nearY -= nearStep;
                            }
                        }
                        if ((id & 3) < 3) {
                            // Windows are spaced length >> 2 apart. For example, length 50 steps
                            // by 12, giving windows at 0, 12, 24, 36 and 48. The smallest length,
                            // 10, still steps by 2.
                            for (int step = 0; step < length; step += length >> 2) {
                                int windowDistance = fadeTimers[id] - step;
                                if (windowDistance < 10) {
                                    windowDistance = 10;
                                }
                                int row = tunnelDepthTable[469 - windowDistance];
                                if (row < 1) {
                                    row = 1;
                                }
                                int windowX = 175 + row * bufferB[id] / 100 + (bufferB[id] >> 4) + curveOffsets[row] + baseOffset;
                                int windowWidth = row >> 3;
                                if (windowWidth < 2) {
                                    windowWidth = 2;
                                }
                                int windowHeight = row * ((id & 3) + 2) + 16;
                                int windowY = 100 + row + colorBuffer[row + camX];
                                graphics.setColor(0);
                                if (side == 2) {
                                    graphics.fillRect(windowX, windowY - windowHeight, windowWidth >> 1, windowHeight);
                                } else {
                                    graphics.fillRect(windowX - (windowWidth >> 1), windowY - windowHeight, windowWidth >> 1, windowHeight);
                                }
                                if (bufferA[id] == 20) {
                                    // ((frameCounter + id) & 3) >> 1 is 0 or 1, so each window is
                                    // black for two frames and yellow for two. Adding id keeps
                                    // neighbouring buildings out of step.
                                    graphics.setColor(0xFFFF00 * (((frameCounter + id) & 3) >> 1));
                                    graphics.fillRect(windowX - windowWidth, windowY - (windowHeight >> 1), windowWidth, windowHeight >> 1);
                                } else {
                                    graphics.setColor(0xFFFFFF);
                                    graphics.fillRect(windowX - windowWidth, windowY - (windowHeight >> 1), windowWidth, windowHeight >> 1);
                                }
                                graphics.setColor(0);
                                graphics.fillRect(windowX - windowWidth, windowY - (windowHeight >> 1), windowWidth >> 1, windowHeight >> 1);
                            }
                        }
                        break;
                    }
                    case 21:
                    case 27: {
                        // The divisor is 111 - y, so y must never reach 111.
                        int height = bufferB[id] / (110 - y + 1);
                        int row = y;
                        int postWidth = row >> 1;
                        if (postWidth < 2) {
                            postWidth = 2;
                        }
                        // 513 is 0x201, adding 2 to green and 1 to blue per step. For example, row
                        // 40 gives 0xA00000 + 20 * 513 = 0xA02814.
                        graphics.setColor(0xA00000 + (row >> 1) * 513);
                        graphics.fillRect(edges[2][row] + curveOffsets[row] + baseOffset, 100 + row + groundY - height, postWidth, height);
                        graphics.fillRect(edges[1][row] + curveOffsets[row] + baseOffset - postWidth, 100 + row + groundY - height, postWidth, height);
                        // The rail is drawn only when the next slot, id + 1, is also type 21, so
                        // id + 1 must be a valid index. That next slot must also be at distance 20
                        // or more.
                        if (bufferA[id + 1] != 21) {
                            break;
                        }
                        int nextRow = tunnelDepthTable[469 - fadeTimers[id + 1]];
                        if (fadeTimers[id + 1] < 20) {
                            break;
                        }
                        int nextHeight = bufferB[id + 1] / (110 - nextRow + 1);
                        int[] railColors = {0xA0A0A0, 0xC0C0C0, 0xE0E0E0, 0xC0C0C0};
                        // Runs once, so only railColors[0] is used.
                        for (int k2 = 0; k2 < 1; k2++) {
                            graphics.setColor(railColors[k2]);
                            graphics.drawLine(edges[2][row] + curveOffsets[row] + baseOffset + k2, 100 + row + groundY - height,
                                    edges[2][nextRow] + curveOffsets[nextRow] + baseOffset + k2, 100 + nextRow + groundY - nextHeight);
                            graphics.drawLine(edges[1][row] + curveOffsets[row] + baseOffset + k2, 100 + row + groundY - height,
                                    edges[1][nextRow] + curveOffsets[nextRow] + baseOffset + k2, 100 + nextRow + groundY - nextHeight);
                        }
                        break;
                    }
                    case 25: {
                        // id & 1 picks roadsideImages 0 or 1.
                        int frame = id & 1;
                        int width;
                        int height;
                        int offsetX;
                        int offsetY;
                        int offsetX2;
                        if (bufferA[id] == 25) {
                            width = 68;
                            height = 68;
                            // Offsets shrink as the road widens. For example, width 140 gives
                            // offsetX 28 - 20 = 8 and offsetY 24 - 17 = 7. They are floored at 0.
                            offsetX = 28 - (edges[3][y] - edges[0][y] + 0) / 7;
                            offsetY = 24 - (edges[3][y] - edges[0][y] + 0) / 8;
                            offsetX2 = offsetX;
                        } else {
                            frame = 0;
                            width = 82;
                            height = 105;
                            offsetX = 40 - (edges[3][y] - edges[0][y] + 0) / 8;
                            offsetY = 44 - (edges[3][y] - edges[0][y] + 0) / 8;
                            offsetX2 = 40 - (edges[3][y] - edges[0][y] + 0) / 8;
                        }
                        int halfWidth = width >> 1;
                        int halfHeight = height >> 1;
                        if (offsetX < 0) {
                            offsetX = 0;
                        }
                        if (offsetX2 < 0) {
                            offsetX2 = 0;
                        }
                        if (offsetY < 0) {
                            offsetY = 0;
                        }
                        int k1 = 175 + y * bufferB[id] / 100 + (bufferB[id] >> 5);
                        int top;
                        if (bufferA[id] == 25) {
                            top = 100 + y + groundY - (halfHeight - offsetY) - y;
                        } else {
                            top = 100 + y + groundY - (halfHeight - offsetY) + 0;
                        }
                        int screenX = k1 + curveOffsets[y] + baseOffset;
                        int stem = 100 + y + groundY - top;
                        // Nothing is drawn when the sprite lies wholly outside the 176-pixel-wide
                        // screen.
                        if (screenX - halfWidth <= 176 && screenX + halfWidth >= 0) {
                            if (bufferA[id] == 25) {
                                graphics.setColor(0x804000);
                                graphics.fillRect(screenX, top, 2 + (y >> 4), stem >> 1);
                                graphics.setColor(0x603000);
                                graphics.fillRect(screenX, top + (stem >> 1), 2 + (y >> 3), stem >> 1);
                            }
                            graphics.setClip(screenX, top, halfWidth, halfHeight);
                            graphics.drawImage(roadsideImages[frame], screenX - halfWidth - offsetX2, top - halfHeight - offsetY, 0);
                            graphics.setClip(screenX - halfWidth, top, halfWidth, halfHeight);
                            graphics.drawImage(roadsideImages[frame], screenX - halfWidth + offsetX2, top - halfHeight - offsetY, 0);
                            graphics.setClip(screenX, top - halfHeight, halfWidth, halfHeight);
                            graphics.drawImage(roadsideImages[frame], screenX - halfWidth - offsetX, top - halfHeight + offsetY, 0);
                            graphics.setClip(screenX - halfWidth, top - halfHeight, halfWidth, halfHeight);
                            graphics.drawImage(roadsideImages[frame], screenX - halfWidth + offsetX, top - halfHeight + offsetY, 0);
                            graphics.setClip(0, 0, 176, 208);
                        }
                        break;
                    }
                    case 28: {
                        // Four frames are stacked, each size high. For example, y 20 gives size
                        // 70, with levels 70, 140, 210 and 280.
                        int size = 30 + y + y;
                        int level = size;
                        int row = y;
                        int thickness = row + 4;
                        graphics.setColor(207, 73, 46);
                        for (int k2 = 0; k2 < 4; k2++) {
                            graphics.drawLine(edges[1][row] + curveOffsets[row] + baseOffset, 100 + row + groundY - level,
                                    edges[2][row] + curveOffsets[row] + baseOffset, 100 + row + groundY - level - size);
                            graphics.drawLine(edges[1][row] + curveOffsets[row] + baseOffset, 100 + row + groundY - level + 1,
                                    edges[2][row] + curveOffsets[row] + baseOffset, 100 + row + groundY - level - size + 1);
                            graphics.drawLine(edges[1][row] + curveOffsets[row] + baseOffset, 100 + row + groundY - level - size,
                                    edges[2][row] + curveOffsets[row] + baseOffset, 100 + row + groundY - level);
                            graphics.drawLine(edges[1][row] + curveOffsets[row] + baseOffset, 100 + row + groundY - level + 1 - size,
                                    edges[2][row] + curveOffsets[row] + baseOffset, 100 + row + groundY - level + 1);
                            graphics.fillRect(edges[2][row] + curveOffsets[row] + baseOffset, 100 + row + groundY - level, thickness, size);
                            graphics.fillRect(edges[1][row] + curveOffsets[row] + baseOffset - thickness, 100 + row + groundY - level, thickness, size);
                            graphics.fillRect(edges[1][row] + curveOffsets[row] + baseOffset, 100 + row + groundY - level,
                                    edges[2][row] - edges[1][row], thickness >> 1);
                            level += size;
                        }
                        break;
                    }
                    case 36: {
                        int[] poleColors = {24576, 12288, 32768, 12288, 40960, 12288, 49152, 12288, 57344, 12288, 57344,
                                12288, 49152, 12288, 40960, 12288, 32768, 12288, 24576, 12288, 16384};
                        int k1 = 175 + y * bufferB[id] / 100 + (bufferB[id] >> 4);
                        int y2 = 100 + y + colorBuffer[y + camX];
                        if ((y2 > bonusCount) && (y < clampLimit)) {
                            y2 = bonusCount;
                        }
                        // k2 goes up to y/6 + 1 and indexes poleColors, which has 21 entries, so y
                        // must stay at or below 119.
                        for (int k2 = 0; k2 < y / 6 + 2; k2++) {
                            graphics.setColor(poleColors[k2]);
                            graphics.drawLine(k1 + curveOffsets[y] + baseOffset + k2, y2, k1 + curveOffsets[y] + baseOffset + k2,
                                    100 - y - 16 + colorBuffer[y + camX]);
                            graphics.drawLine(k1 + curveOffsets[y] + baseOffset + k2 - (y >> 1), y2 - (y >> 1) - (y / 6 + 2),
                                    k1 + curveOffsets[y] + baseOffset + k2 - (y >> 1), y2 - y - (y / 6 + 2));
                            graphics.drawLine(k1 + curveOffsets[y] + baseOffset - (y >> 1), y2 - (y >> 1) - k2,
                                    k1 + curveOffsets[y] + baseOffset + (y >> 1), y2 - (y >> 1) - k2);
                            graphics.drawLine(k1 + curveOffsets[y] + baseOffset + k2 + (y >> 1) - (y / 6 + 2),
                                    y2 - (y >> 1) - (y / 6 + 2), k1 + curveOffsets[y] + baseOffset + k2 + (y >> 1) - (y / 6 + 2),
                                    y2 - y - (y >> 2) - (y / 6 + 2));
                        }
                        break;
                    }
                    case 42: {
                        int width = 70;
                        int x0 = 175 + y * (bufferB[id] - (width >> 1) - 10) / 100 + ((bufferB[id] - (width >> 1) - 10) >> 5);
                        int x1 = 175 + y * (bufferB[id] + (width >> 1) - 10) / 100 + ((bufferB[id] + (width >> 1) - 10) >> 5);
                        // Once hit, the barrier flies apart faster when the crash was hard
                        // (crashCounters[0] > 50) or the hit is already past 10. lifeTimers grows
                        // by 5 per frame, so a slot starting from 0 is freed after 21 frames (105
                        // > 100) at the latest.
                        if (hitFlag[id] > 0) {
                            if (crashCounters[0] > 50 || hitFlag[id] > 10) {
                                hitFlag[id] += 10;
                            }
                            bufferC[id] += crashCounters[0];
                            lifeTimers[id] += 5;
                            if (lifeTimers[id] > 100 || hitFlag[id] > 100) {
                                // Setting bufferA to -1 frees the slot. Later frames skip it.
                                bufferA[id] = -1;
                                break;
                            }
                        }
                        graphics.setColor(0xFF0000);
                        // hitFlag spreads the pieces apart. The red bar moves by a direction taken
                        // from id & 3, so neighbouring barriers scatter differently.
                        graphics.fillRect(x0 + baseOffset + curveOffsets[y] + hitFlag[id] * ((id & 3) - 2),
                                100 + y + groundY - (y >> 1) - 5 - hitFlag[id], 2 + (x1 - x0), (y >> 3) + 5);
                        graphics.setColor(0xFFFFFF);
                        graphics.fillRect(x0 + baseOffset + curveOffsets[y] - hitFlag[id], 100 + y + groundY - (y >> 1) - 5,
                                (2 + (x1 - x0)) >> 2, (y >> 3) + 5);
                        graphics.fillRect(x0 + baseOffset + curveOffsets[y] + ((x1 - x0) >> 1) - (hitFlag[id] >> 1),
                                100 + y + groundY - (y >> 1) - 5, (2 + (x1 - x0)) >> 2, (y >> 3) + 5);
                        graphics.fillRect(x0 + baseOffset + curveOffsets[y] + (x1 - x0) + hitFlag[id], 100 + y + groundY - (y >> 1) - 5,
                                (2 + (x1 - x0)) >> 2, (y >> 3) + 5);
                        graphics.setColor(0xFFCCAA);
                        graphics.fillRect(x0 + baseOffset + curveOffsets[y] - (hitFlag[id] >> 2),
                                100 + y + groundY - (y >> 1) - 5 - (hitFlag[id] >> 2), ((2 + (x1 - x0)) >> 4) + 1,
                                (y >> 1) + 5);
                        graphics.fillRect(x0 + baseOffset + curveOffsets[y] + (x1 - x0) + ((2 + (x1 - x0)) >> 2),
                                100 + y + groundY - (y >> 1) - 5 - (hitFlag[id] >> 1), ((2 + (x1 - x0)) >> 4) + 1,
                                (y >> 1) + 5);
                        graphics.setColor(0);
                        graphics.fillRect(x0 + baseOffset + curveOffsets[y], 100 + y + groundY, 2 + (x1 - x0) + ((x1 - x0) >> 2), 1);
                        drawDebris(graphics, id, x0 + baseOffset + curveOffsets[y], 78, 5);
                        break;
                    }
                    case 43: {
                        int[] drift = {0, -1, 1, 2};
                        if (hitFlag[id] > 0) {
                            // Same rule as the barrier above, with a higher crash threshold (150)
                            // and a faster escalation (+20).
                            if (crashCounters[0] > 150 || hitFlag[id] > 10) {
                                hitFlag[id] += 20;
                            }
                            bufferC[id] += crashCounters[0];
                            lifeTimers[id] += 5;
                            if (lifeTimers[id] > 100 || hitFlag[id] > 100) {
                                bufferA[id] = -1;
                                break;
                            }
                        }
                        int k1 = 175 + y * bufferB[id] / 100 + (bufferB[id] >> 5);
                        int baseLine = 100 + y + groundY - hitFlag[id];
                        int coneX = k1 + curveOffsets[y] + baseOffset + hitFlag[id] * drift[id & 3];
                        graphics.setColor(0xFF0000);
                        // The colour changes at one third and at two thirds of the height. For
                        // example, coneHeight 24 turns white at k2 8 and red at 16. After the
                        // loop, k2 equals coneHeight, which the base lines below rely on.
                        int coneHeight = y / 2 + 4;
                        int k2;
                        for (k2 = 0; k2 < coneHeight; k2++) {
                            if (k2 == coneHeight / 3) {
                                graphics.setColor(0xE0E0E0);
                            } else if (k2 == coneHeight - coneHeight / 3) {
                                graphics.setColor(0xE00000);
                            }
                            graphics.drawLine(coneX - k2 / 5, baseLine + k2 - coneHeight, coneX + k2 / 5, baseLine + k2 - coneHeight);
                        }
                        graphics.setColor(0xFFFFFF);
                        graphics.drawLine(coneX - k2 / 5, baseLine + k2 - coneHeight, coneX + k2 / 5, baseLine + k2 - coneHeight);
                        graphics.setColor(0);
                        graphics.drawLine(coneX - k2 / 5, baseLine + k2 - coneHeight, coneX, baseLine - coneHeight);
                        drawDebris(graphics, id, coneX, 16, 4);
                        break;
                    }
                    case 45:
                    case 46:
                    case 48: {
                        int k3 = 5;
                        int shift = 0;

                        int dx4 = 118;
                        int dy4 = 16;
                        // Type 46 uses image 6 and shifts the window details by y >> 2. Type 48
                        // uses image 8 with its own size and skips the details.
                        if (bufferA[id] == 46) {
                            k3 = 6;
                            shift = y >> 2;
                        }
                        int dx1, dy1, dx2;
                        if (bufferA[id] == 48) {
                            k3 = 8;
                            dx4 = 64;
                            dy4 = 40;
                            dx1 = (dx4 >> 1) - ((((edges[3][y] - edges[0][y]) + 0)) / 10);
                            dy1 = (dy4 >> 1) - ((((edges[3][y] - edges[0][y]) + 0)) / 18);
                            dx2 = (dx4 >> 1) - ((((edges[3][y] - edges[0][y]) + 0)) / 6);
                            drawDebris(graphics, id, 30, 60, 10);
                        } else {
                            dx1 = (dx4 >> 1) - ((((edges[3][y] - edges[0][y]) + 0)) / 6);
                            dy1 = (dy4 >> 1) - ((((edges[3][y] - edges[0][y]) + 0)) / 26);
                            dx2 = dx1;
                        }

                        int dx = dx4 >> 1;
                        int dy = dy4 >> 1;

                        if (dx1 < 0) {
                            dx1 = 0;
                        }
                        if (dx2 < 0) {
                            dx2 = 0;
                        }
                        if (dy1 < 0) {
                            dy1 = 0;
                        }
                        int k1 = 175 + ((y * bufferB[id]) / 100) + (bufferB[id] >> 5);
                        int x4 = 100 + y + groundY - (dy - dy1) - (y >> 2);
                        int y4 = k1 + curveOffsets[y] + baseOffset;
                        // bufferD[id] receives this slot's screen x. The type 1/44/47 branch reads
                        // bufferD back as its horizontal position, and the car branch compares
                        // bufferD[0] against ±210 when deciding on sparks.
                        bufferD[id] = y4;
                        int k4 = 100 + y + groundY - x4;
                        // The quadrants and details are skipped when the sprite lies wholly off
                        // screen. bufferD is still updated above.
                        if ((y4 - dx <= 176) && (y4 + dx >= 0)) {
                            if (bufferA[id] != 48) {
                                graphics.setColor(0xC0C0C0);
                                graphics.fillRect(y4 - (y >> 2) - shift, x4 + dy1 - dy - (y >> 3) - 1, y >> 1,
                                        (y >> 2) + 1);
                                graphics.fillRect(y4 - (y >> 2) - 2 + (y >> 1) - shift, x4 + dy1 - dy - (y >> 3),
                                        y >> 3, (y >> 2) + 1);
                            }
                            graphics.setClip(y4, x4, dx, dy);
                            graphics.drawImage(effectImages[k3], (y4 - dx) - dx1, x4 - dy1 - dy, 0);
                            graphics.setClip(y4 - dx, x4, dx, dy);
                            graphics.drawImage(effectImages[k3], (y4 - dx) + dx2, x4 - dy1 - dy, 0);
                            graphics.setClip(y4, x4 - dy, dx, dy);
                            graphics.drawImage(effectImages[k3], (y4 - dx) - dx1, x4 + dy1 - dy, 0);
                            graphics.setClip(y4 - dx, x4 - dy, dx, dy);
                            graphics.drawImage(effectImages[k3], (y4 - dx) + dx1, x4 + dy1 - dy, 0);
                            graphics.setClip(0, 0, 176, 208);
                            if (bufferA[id] != 48) {
                                graphics.setColor(0);
                                graphics.fillArc(y4 + (y >> 1) - (y >> 3), x4, (y >> 2), (y >> 2), 0, 360);
                                graphics.fillArc(y4 - (y >> 1) - (y >> 3), x4, (y >> 2), (y >> 2), 0, 360);
                                graphics.setColor(0xA0A0A0);
                                graphics.fillArc(y4 + (y >> 1) - (y >> 4), x4 + (y >> 4), (y >> 3), (y >> 3), 0, 360);
                                graphics.fillArc(y4 - (y >> 1) - (y >> 4), x4 + (y >> 4), (y >> 3), (y >> 3), 0, 360);
                                graphics.setColor(206, 214, 255);
                                graphics.fillRect(y4 - (y >> 2) - shift, x4 + dy1 - dy - (y >> 3) - 1, y >> 1,
                                        (y >> 6) + 1);
                                graphics.drawLine(y4 - (y >> 2) - shift, x4 + dy1 - dy - (y >> 3) - 1,
                                        y4 - (y >> 2) - (y >> 4) - shift, x4 + dy1 - dy);
                                graphics.drawLine(y4 - (y >> 2) + (y >> 1) - shift, x4 + dy1 - dy - (y >> 3) - 1,
                                        y4 - (y >> 2) + (y >> 1) + (y >> 2) - shift, x4 + dy1 - dy);
                                graphics.drawLine(y4 - (y >> 2) + (y >> 1) - 1 - shift,
                                        x4 + dy1 - dy - (y >> 3) - 1,
                                        y4 - (y >> 2) + (y >> 1) + (y >> 2) - 1 - shift, x4 + dy1 - dy);
                                graphics.setColor(100, 100, 100);
                                graphics.drawLine(y4 - shift, x4 + dy1 - dy - (y >> 3) - 1, y4 - shift,
                                        x4 + dy1 - dy);
                            }
                        }
                        break;
                    }
                    case 49: {
                        int k1 = 175 + y * bufferB[id] / 100 + (bufferB[id] >> 5) + curveOffsets[y] + baseOffset;
                        int y4 = 100 + y + groundY;
                        int size = (y >> 2) + (y >> 3);
                        if (hitFlag[id] == 0) {
                            graphics.setColor(0xFF0000);
                        } else {
                            graphics.setColor(0xFFFFFF);
                        }
                        graphics.fillArc(k1 - (size >> 1), y4 - (size >> 1) - size, size, size, 0, 360);
                        if (hitFlag[id] == 0) {
                            graphics.setColor(0xFFFF00);
                        } else {
                            graphics.setColor(0xFFFFFF);
                        }
                        // phases is in whole degrees and stays in 0..359, so the sin and cos
                        // tables need 360 entries. The second blob sits 180 degrees away, wrapped
                        // back below 360. The >> 5 scales the table values to the orbit radius.
                        int angle = phases[id] + 180;
                        if (angle >= 360) {
                            angle -= 360;
                        }
                        graphics.fillArc(k1 - (size >> 1) + (cosTable[phases[id]] >> 5),
                                y4 - (size >> 1) - size + (sinTable[phases[id]] >> 5), size, size, 0, 360);
                        graphics.fillArc(k1 - (size >> 1) + (cosTable[angle] >> 5), y4 - (size >> 1) - size + (sinTable[angle] >> 5), size,
                                size, 0, 360);
                        // Steps 50 degrees per frame.
                        phases[id] += 50;
                        if (phases[id] >= 360) {
                            phases[id] -= 360;
                        }
                        // A hit slot is drawn once in white and then freed.
                        if (hitFlag[id] > 0) {
                            bufferA[id] = -1;
                        }
                        break;
                    }
                    case 69:
                    case 70:
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                    case 75:
                    case 76: {
                        int xoffset[] = {0, -1, -2, -3, -4, -3, -2, -1};
                        int colors[] = {0xC000, 0x00C0, 0xC00000, 0x000000, 0xC0C0C0, 0xC000C0, 0xC000C0};
                        int countdown;
                        int k1 = 175 + ((y * bufferB[id]) / 100) + (bufferB[id] >> 5);
                        // countdown runs 0..7 for types 69..76 and indexes colors and
                        // accentColors. Type 74 alternates between 5 and 4 every two frames.
                        countdown = bufferA[id] - 69;
                        if (bufferA[id] == 74) {
                            countdown -= (frameCounter & 3) >> 1;
                        }
                        int x4 = k1 + curveOffsets[y] + baseOffset;
                        int y4 = 100 + y + groundY;
                        int dx = (y >> 2) + (y >> 3) + 2;
                        // The xoffset sequence bobs the pickup up to 4 pixels over an 8-frame
                        // cycle.
                        int dy = xoffset[frameCounter & 7] - (y >> 2);
                        int angle = phases[id] + 180;
                        if (angle >= 360) {
                            angle -= 360;
                        }
                        graphics.setColor(0xFFFFFF);
                        // Two 90-degree white wedges, 180 degrees apart, turn 20 degrees per frame
                        // to make a spinning halo.
                        graphics.fillArc((x4 - (dx >> 1)) - (dx >> 2), (y4 - (dx >> 1) - dx) + dy - (dx >> 2), dx + (dx >> 1), dx + (dx >> 1), phases[id], 90);
                        graphics.fillArc((x4 - (dx >> 1)) - (dx >> 2), (y4 - (dx >> 1) - dx) + dy - (dx >> 2), dx + (dx >> 1), dx + (dx >> 1), angle, 90);
                        graphics.setColor(colors[countdown]);
                        graphics.fillArc(x4 - (dx >> 1), y4 - (dx >> 1) - dx + dy, dx, dx, 0, 360);
                        graphics.setColor(accentColors[countdown]);
                        graphics.fillArc(x4 - (dx >> 1) + (dx >> 3), y4 - (dx >> 1) - dx + (dx >> 3) + dy, dx >> 1, dx >> 1, 0, 360);
                        graphics.setColor(0);
                        graphics.drawArc(x4 - (dx >> 1), y4 - (dx >> 1) - dx + dy, dx, dx, 0, 360);
                        graphics.drawLine(x4 - (dx >> 1), y4 - (dx >> 1), x4 - (dx >> 1) + dx, y4 - (dx >> 1));
                        graphics.drawLine((x4 - (dx >> 1)) + 2, (y4 - (dx >> 1)) + 1, (x4 - (dx >> 1)) + dx - 4, (y4 - (dx >> 1)) + 1);
                        phases[id] += 20;
                        if (phases[id] >= 360) {
                            phases[id] -= 360;
                        }
                        // A pickup is collected when its screen x is in 47..119 and its distance
                        // is under 50. The slot is freed so it is collected only once.
                        if (x4 > 46 && x4 < 120 && fadeTimers[id] < 50) {
                            addBonus(countdown + 1);
                            if (bufferA[id] == 74) {
                            }
                            if (bufferA[id] == 73) {
                                // Type 73 lowers counters[0] by 30, never below 0.
                                counters[0] -= 30;
                                if (counters[0] < 0) {
                                    counters[0] = 0;
                                }
                            }
                            bufferA[id] = -1;
                            // These set a cooldown 15000 after currentTime for countdown 0, 3, 5
                            // and 6. Countdown 1 gets 10000 and also resets boostUntil to now.
                            // Countdown 2 adds a bomb, and countdown 5 empties counters[0].
                            if (countdown == 0) {
                                cooldowns[countdown] = currentTime + 15000L;
                            }
                            if (countdown == 6 || countdown == 5 || countdown == 3) {
                                cooldowns[countdown] = currentTime + 15000L;
                            }
                            if (countdown == 1) {
                                cooldowns[countdown] = currentTime + 10000L;
                                boostUntil = currentTime;
                            }
                            if (countdown == 2) {
                                bombCountdown++;
                            }
                            if (countdown == 5) {
                                counters[0] = 0;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
