package mellato;

import app.ui.FullScreenCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Coin particle and HUD drawing.
public class MellatoScreen extends FullScreenCanvas {

    private final int LIFE_MAX = 100;

    private final int STAGE_MAX = 7;

    private final int BONUS_NONE = 0;

    private final int EV_COIN = 1;

    Image ballImage;
    Image playImage;
    Image[] colorImages;

    Image bottomBar;
    Image carImage3;
    Image bonusImage;
    Image arrowImage;

    Random random;

    int panelOffset;
    int blink;
    int comboTimer;

    int[] counters;

    int pendingBonus2;
    long bonusTime;

    static int carType;

    static long bonusDeadline;

    int[] coinActive;
    int[] coinX;
    int[] coinY;

    int angle;
    int baseIndex = 500;

    Font smallFont = Font.getFont(64, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    short[] sinTable;
    short[] cosTable;

    public static int frameCounter;
    static int[] bufferB;
    static int[] bufferC;
    int[] crashFlags;
    long[] cooldowns;

    int bounceY;
    static int[] palette2;

    int bonusLevel;
    int[] angleIndex;

    int bombs;
    int slideOffset;
    int bonusType;
    static long currentTime;
    int resultCounter;
    long resultDeadline;
    long boostUntil;
    int closeFlag;
    static long resultFlag;
    int[] rankPoints;
    int earnedPoints;
    int slideX;
    public static int currentLevel;
    int bonusTimer;
    public static String[] messages;

    private void drawParticles(Graphics g) {

        for (int i = 0; i < 8; i++) {
            if (coinActive[i] > 0) {
                g.setClip(coinX[i], coinY[i], 20, 19);

                if (counters[0] >= LIFE_MAX) {
                    // Each strip holds 20 px frames. The 20 px clip shows frame coinActive - 1,
                    // counting from 0.
                    g.drawImage(playImage, coinX[i] - (coinActive[i] - 1) * 20, coinY[i], 0);
                } else {
                    g.drawImage(ballImage, coinX[i] - (coinActive[i] - 1) * 20, coinY[i], 0);
                }

                coinX[i] += cosTable[angleIndex[i]] >> 6;

                // Once crashFlags[0] reaches 100, coins just fall 1 px per frame instead of
                // following their angle.
                if (crashFlags[0] < 100) {
                    coinY[i] += sinTable[angleIndex[i]] >> 6;
                } else {
                    coinY[i] += 1;
                }

                coinActive[i]++;
                // Frames run 1..6. Reaching 7 frees the slot, since 0 means inactive.
                if (coinActive[i] >= 7) {
                    coinActive[i] = 0;
                }
            }
        }
        g.setClip(0, 0, 176, 208);
    }

    int bobOffset;

    private void drawHud(Graphics g) {

        int[] COMBO_COLOR = new int[]{
            0xff0000,
            0x00ff00,
            0x0000ff,
            0xffff00,
            0x00ffff,
            0x00ff00,
            0x0000ff,
            0xffff00,
            0x00ffff,};

        int[] PANEL_SCROLL_POS = new int[]{
            6,
            -56,
            -190,};

        int i;

        if (bombs > 0) {
            g.drawImage(bonusImage, 132, 132, 0);

            drawTextAt(g, "x" + bombs, 152, 140, 0xFFFF00);
        }
        if (bonusLevel == 0) {
            // At 80 or more, the life bar is hidden on two of every four frames, so it blinks.
            if (counters[0] >= 80 && (frameCounter & 3) < 2) {
            } else {
                g.setColor(0);
                g.fillRect(2, 175, 50, 4);
                g.setColor(0xff0000);
                // Each 10 points adds a 5 px segment. 100 fills the 50 px background exactly.
                for (i = 0; i < counters[0] / 10; i++) {
                    g.fillRect(2 + i * 5, 175, 5, 4);
                }
            }
        }

        // When the cooldowns[3] banner is set, timer rows start one 12 px row lower.
        int timerRow = 0;
        if (cooldowns[3] > 0) {
            timerRow = 1;
        }
        for (i = 0; i < 8; i++) {
            if (cooldowns[i] > currentTime && i != 3) {

                if ((frameCounter & 3) < 2) {
                    drawTextAt(g, messages[110 + i + 1], 4, 20 + timerRow * 12, 0xFFFF00);
                }
                int x = smallFont.stringWidth(messages[110 + i + 1]);
                g.setColor(0xff0000);
                // The bar width is the remaining time / 200. A remaining time of 15000 fills the
                // 75 px outline, and anything more spills past it.
                g.fillRect(8 + x, 20 + timerRow * 12, (int) ((cooldowns[i] - currentTime) / 200), 8);
                g.setColor(0xFFFF00);
                g.drawRect(8 + x, 20 + timerRow * 12, 75, 8);
                timerRow++;
                if (i == EV_COIN) {
                    g.setClip(140, 150, 23, 25);
                    if ((frameCounter & 7) == 2 || (frameCounter & 7) == 4) {
                        // The clip at 140 makes drawing at 117 show the strip's second 23 px
                        // frame. This happens on frames 2 and 4 of every 8.
                        g.drawImage(arrowImage, 117, 150, 0);
                    } else {
                        g.drawImage(arrowImage, 140, 150, 0);
                    }
                    g.setClip(0, 0, 176, 208);
                }
            }
        }

        if (slideOffset > -30) {
            slideOffset -= 1;
        }

        // ボーナス表示
        if (bonusLevel > 0) {
            // The panel scrolls 2 px per frame and wraps to 70 after passing -170. Once bonusTime
            // has passed, it drops 10 px per frame to each stop in PANEL_SCROLL_POS. blink must
            // stay 0..2 while bonusLevel > 0, because reaching 3 clears the bonus before index 3
            // is ever read.
            if (bonusTimer > 0) {
                panelOffset -= 2;
                if (panelOffset < -170) {
                    bonusTimer = 0;
                    panelOffset = 70;
                }
            } else if (bonusTime <= currentTime) {
                if (panelOffset > PANEL_SCROLL_POS[blink]) {
                    panelOffset -= 10;
                } else {
                    blink++;
                    if (blink == 3) {
                        bonusLevel = BONUS_NONE;
                    }
                }
            }
        }

        // rank: 1 plus the number of cars ahead of the player
        int rank = 1;
        for (i = 1; i < 8; i++) {
            if (bufferC[i] - 500 > bufferC[0]) {
                rank++;
            }
        }
        pendingBonus2 = rank;

        // 下部パネル
        g.drawImage(bottomBar, 0, 205 + slideOffset, 0);

        // Angles are whole degrees indexing the trig tables, so one subtraction of 360 covers sums
        // only up to 719. For example, crashFlags[0] = 200 gives 150 + 150 = 300. j stays between
        // 150 and 276 and repeats every 64 units.
        i = 150 + ((crashFlags[0] - (crashFlags[0] >> 2)));
        if (i >= 360) {
            i -= 360;
        }
        int j = 150 + ((crashFlags[0] & 63) << 1);
        if (j >= 360) {
            j -= 360;
        }
        for (int k = 0; k < 2; k++) {
            g.setColor(0 + k * 0xFFFF00);
            g.drawLine(69 + k, 224 + slideOffset, 69 + k + cosTable[i] / 28, 224 + slideOffset + sinTable[i] / 28);
            g.drawLine(101 + k, 224 + slideOffset, 101 + k + cosTable[j] / 28, 224 + slideOffset + sinTable[j] / 28);
        }

        int l = pendingBonus2;
        if (comboTimer > 0) {
            l = bonusType;
        }

        g.setColor(0xe0e0e0);
        g.drawLine(8, 10, 169, 10);
        g.setColor(0xa0a0a0);
        g.drawLine(8, 11, 169, 11);
        g.setColor(0x404040);
        g.drawLine(8, 12, 169, 12);

        g.setColor(0);
        g.drawRect(8, 2, 162, 11);
        int[] screenHeight = new int[]{
            46500,
            50350,
            65000,
            73000,
            55100,
            57200,
            65000};

        g.setColor((new int[]{
            0xffcc0000,
            0xff00cc00,
            0xff0000cc,
            0xffcccc00,
            0xffcc0000,
            0xff00cc00,
            0xff0000cc,
            0xffcccc00})[carType]);
        // This scales progress to the 160 px bar. Level 1 gives 46500 / 160 = 290, so bufferC[0]
        // >> 4 = 29000 puts the marker at 100 px. currentLevel must be 1..7.
        int height = screenHeight[currentLevel - 1] / 160;
        int k1 = (bufferC[0] >> 4) / height;
        if (k1 > 160) {
            k1 = 160;
        }
        g.fillArc(k1 + 8 - 3, 12, 6, 6, 0, 360);

        g.setClip(8, 2, 162, 32);
        // Cars are drawn from 7 down to 1, so lower indices end up on top. l1 & 3 reuses four
        // colours and images.
        for (int l1 = 7; l1 >= 1; l1--) {
            g.setColor(COMBO_COLOR[l1 & 3]);
            int i2 = (bufferC[l1] - (bufferC[0] + 500)) / 100;
            if (i2 > 80) {
                i2 = 80;
            } else if (i2 < -80) {
                i2 = -80;
            }
            g.drawImage(colorImages[(l1 & 3)], 80 + i2, 4, 0);
        }

        g.setClip(0, 0, 176, 208);
        // The player car is drawn last at the centre, after the clip is reset.
        g.drawImage(colorImages[carType], 80, 4, 0);

        drawTextAt(g, "" + (crashFlags[0] / 2), 12 + (20 - smallFont.stringWidth("" + (crashFlags[0] / 2))), 220 + slideOffset, 0xFFFFFF);
        drawTextAt(g, "第" + l + "名", 138, 220 + slideOffset, 0xFFFFFF);

        // This branch returns early, so the cooldowns[3] banner is not drawn. bonusType becomes 8,
        // so rankPoints needs at least 8 entries.
        if (counters[0] >= LIFE_MAX) {
            int y = 40;
            int width = 176 - (20 + 20);
            int height1 = 80;
            g.setColor(0xffffff);
            g.fillRoundRect(20, y, width, height1, 8, 8);
            g.setColor(0xff6714);
            g.fillRoundRect(20 + 2, y + 2, width - 4, height1 - 4, 8, 8);
            drawCenteredText(g, messages[2], 40 + 10, 0xffffff);
            drawCenteredText(g, messages[8], 40 + 30, 0);
            drawCenteredText(g, messages[9], 40 + 50, 0);
            if (currentTime > bonusDeadline) {
                initLevel();
                bonusType = STAGE_MAX + 1;
                resultFlag = 1;
                resultDeadline = currentTime + 2000;
                resultCounter = 0;
                earnedPoints = rankPoints[bonusType - 1];
                setState(31);
            }
            return;
        } else {
            if (boostUntil > 0 && closeFlag == 1) {
                if (boostUntil < currentTime) {
                    // The panel slides 10 px per frame out to -130, and boostUntil clears when it
                    // arrives. While the boost lasts, it slides in to -30.
                    if (slideX > -130) {
                        slideX -= 10;
                        if (slideX <= -130) {
                            boostUntil = 0;
                        }
                    }
                } else {
                    if (slideX < -30) {
                        slideX += 10;
                    }
                }

                bobOffset = 40 + (sinTable[angle] >> 4) - (bufferB[0] >> 3);
                // A step of 2 degrees per frame gives one bob cycle every 180 frames.
                angle += 2;
                if (angle >= 360) {
                    angle -= 360;
                }
                g.setColor(0);
                g.fillRect(slideX, 49, 40, 6);
                g.setColor(0xc0c0c0);
                g.fillRect(slideX, 50, 40, 4);
                g.setColor(0xf0f0f0);
                g.fillRect(slideX, 51, 40, 2);

                g.setColor(0);
                g.fillRect(slideX + 38, 34, 68, 30);
                g.setColor(0xc0ff);
                g.fillRect(slideX + 40, 36, 64, 26);

                g.setColor(0x808080);
                g.fillRect(slideX + 40, 51, 64, 11);

                g.setClip(slideX + 40, 36, 64, 30);
                g.drawImage(carImage3, slideX + bobOffset, 40, 0);
                if ((frameCounter & 15) == 0 || (frameCounter & 15) == 2) {
                    g.setColor(0xff8080);
                    g.fillArc(slideX + bobOffset + 43 - 4, 37, 8, 8, 0, 360);
                    g.setColor(0xffe0e0);
                    g.drawArc(slideX + bobOffset + 43 - 7, 34, 14, 14, 0, 360);
                } else if ((frameCounter & 15) == 8 || (frameCounter & 15) == 10) {
                    g.setColor(0xffff);
                    g.fillArc(slideX + bobOffset + 21 - 4, 37, 8, 8, 0, 360);
                    g.setColor(0x80ffff);
                    g.drawArc(slideX + bobOffset + 21 - 7, 34, 14, 14, 0, 360);
                }
                g.setClip(0, 0, 176, 208);
            }
        }
        if (cooldowns[3] != 0) {
            if (cooldowns[3] > currentTime) {
                if (bounceY < 0) {
                    bounceY += 1;
                }
            } else {
                if (bounceY > -20) {
                    bounceY -= 1;
                }
                if (bounceY == -20) {
                    cooldowns[3] = 0;
                }
            }
            j = (frameCounter & 15) * 4;
            g.setColor(random.nextInt() & 0xffffff);
            // The scan line narrows symmetrically and rises 6 px per phase. palette2 needs 16
            // entries.
            g.fillRect(j, 100 - (frameCounter & 15) * 6, 176 - (j << 1), 1);
            g.setColor(palette2[(frameCounter & 15)] & 0xff0000);

            g.fillArc(40, bounceY, 96, 30, 0, 360);
            for (i = 0; i < 16; i++) {
                g.setColor(palette2[i] & 0xffff00);
                g.fillRect(i * 11, bounceY, 11, 16);
            }

            g.setColor(palette2[(frameCounter & 7)]);
            g.fillRect(0 + (frameCounter & 7) * 11, bounceY, 11, 16);
            g.setColor(palette2[(frameCounter & 7) + 8]);
            g.fillRect(80 + (frameCounter & 7) * 11, bounceY, 11, 16);

        }

    }
}
