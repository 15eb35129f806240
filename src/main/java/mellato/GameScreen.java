package mellato;

import app.ui.FullScreenCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that runs the game as a state machine keyed by the static state field. Each
 * paint2 call draws one frame for the current state and consumes that frame's input.
 */
public class GameScreen extends FullScreenCanvas {
    int scanPoint;
    Image[] carImages;
    int eventIndex;
    int[] speedTable;
    int curveOffset;
    int baseY;
    Image carImage2;
    int[][] carStats;
    int[][] carAccel;
    public static String[] carNames;
    static int carType;
    static int[][] carRatings;
    int keyboardCursor;
    short[][] carPolygons;
    int bonusType;
    int fireKey;
    Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    boolean isPaused;
    boolean isGameOver;
    int confirmFlag;
    static long money;
    static long elapsedTime2;
    static long currentTime;
    static int[] palette;
    int flags;
    int[] levelScores;
    int[] comboCounts;
    int listIndex;
    long elapsedTime;
    int currentEvent;
    HighScoreTable menuHandler;
    int[] roadData;
    int inputLocked;
    int resumeFlag;
    int[][] curveTable;
    int[] offsetVector;
    int buttonState;
    int introStep;
    int finishTime;
    int attempts;
    int accelTime;
    public static String[] keyLabels = {
            "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z", " ", "<", "", "", "", ""
    };
    int[] counters;
    int[] crashFlags;
    public static int state;
    int menuOption;
    public static String[] cityNames = {
            "旧金山", "拉斯维加斯", "图森", "圣安东尼奥", "休斯敦", "新奥尔良", "迈阿密"
    };
    Image bannerImage;
    char[] charBuf;
    int score;
    int bestLap;
    Image arrowImage;
    int pos = 0;
    int flashTimer;
    static long baseTime;
    int[] placeBonuses;
    int pendingBonus;
    int[] bounce;
    int carAngle;
    int ballsLeft;
    int[] events;
    public static int raceNumber;
    static long baseNano;
    int bonusLevel;
    public static String[] helpLines;
    public static String[] labels;
    public static String[] messages;
    int crashCount;
    int cameraX;
    public static int frameCounter;
    Image titleBackground;
    Image finishImage;

    /**
     * Input handshake used by every state: a handler that acts on a key sets scanPoint to 0 and
     * inputLocked to 1, so one press triggers one action. The block at the end of this method
     * unlocks input again on a later frame.
     */
    private void paint2(Graphics graphics) {
        int tmpVal = 0;

        graphics.setFont(smallFont);
        graphics.setColor(0);
        // The clip covers 176x228, which includes the 20-pixel strip below y=208. That strip is
        // blanked every frame and is not redrawn by the play-area code, which stays within 0..208.
        graphics.setClip(0, 0, 176, 228);
        graphics.fillRect(0, 208, 176, 20);
        switch (state) {
            case 0:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
                if (titleBackground != null) {
                    graphics.drawImage(titleBackground, (176 - titleBackground.getWidth()) / 2, 16, 0);
                }
                drawCenteredText(graphics, "2005 Example Studio", titleBackground.getHeight() + 32, 0x00c0ff);
                graphics.setColor(0xff0000);
                graphics.drawRect(37, titleBackground.getHeight() + 48 + 18 - 1, 104, 10);
                graphics.drawRect(36, titleBackground.getHeight() + 48 + 18 - 2, 106, 12);
                graphics.setColor(0xffffff);
                graphics.drawRect(38, titleBackground.getHeight() + 48 + 18, 102, 8);
                // The bar grows 8 pixels per loading step inside a 102-pixel frame. For example,
                // step 12 fills 96 pixels.
                graphics.fillRect(38, titleBackground.getHeight() + 48 + 18, introStep * 8, 8);
                // One loading step per frame while the progress bar fills
                try {
                    // Step 0 only advances the counter, so the first frame shows an empty bar
                    // before any loading runs. Steps 1 to 10 each run one task, steps 11 and 12
                    // are idle frames, and the next step moves to state 1.
                    byte firstStep = 0;
                    if (introStep >= firstStep + 1) {
                        if (introStep == firstStep + 1) {
                            charBuf = "          ".toCharArray();
                            introStep++;
                        } else if (introStep == firstStep + 2) {
                            // Every task runs before its introStep++. If a task throws, the catch
                            // below skips the increment and the same task runs again on the next
                            // frame.
                            resetGame();
                            introStep++;
                        } else if (introStep == firstStep + 3) {
                            menuHandler.buildRotationTables(this);
                            introStep++;
                        } else if (introStep == firstStep + 4) {
                            menuHandler.syncSettings(this, 0);
                            introStep++;
                        } else if (introStep == firstStep + 5) {
                            menuHandler.loadScores(this, 0);
                            introStep++;
                        } else if (introStep == firstStep + 6) {
                            clearRowCounts();
                            introStep++;
                        } else if (introStep == firstStep + 7) {
                            clearRowCounts();
                            introStep++;
                        } else if (introStep == firstStep + 8) {
                            initTables();
                            introStep++;
                        } else if (introStep == firstStep + 9) {
                            menuHandler.loadImages(this);
                            introStep++;
                        } else if (introStep == firstStep + 10) {
                            loadInfoStrings();
                            introStep++;
                        } else if (introStep == firstStep + 11) {
                            introStep++;
                        } else if (introStep == firstStep + 12) {
                            introStep++;
                        } else {
                            setState(1);
                        }
                    } else {
                        introStep++;
                    }
                    break;
                } catch (Exception exception) {
                }
                break;

            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
                graphics.drawImage(titleBackground, (176 - titleBackground.getWidth()) / 2, 16, 0);
                drawCenteredText(graphics, "(c) Example Rally 2005", titleBackground.getHeight() + 32, 0xfffff0);
                drawCenteredText(graphics, messages[146], titleBackground.getHeight() + 48 + 18, 0xffff00);
                // Once input is unlocked, any pending key leaves the title for the main menu, with
                // eventIndex reset to 0.
                if (scanPoint != 0 && inputLocked == 0) {
                    eventIndex = 0;
                    setState(30);
                }
                break;

            case 2: {
                drawCornerImages(graphics, 0, 1);
                if (GameText.intEnabled)
                    drawTextAt(graphics, messages[24], 2, 188, 0xff6714);
                else {
                    drawTextAt(graphics, messages[24], 176 - smallFont.stringWidth(messages[24]) - 2, 188, 0xff6714);
                }
                int visibleRows = 0;
                // accelTime selects the info page (0 to 4) and ballsLeft is the first line shown.
                // Each page clamps ballsLeft to its own maximum and then draws at most 9 rows. For
                // example, on page 1 the offset stays within 0..12.
                if (accelTime == 4) {
                    graphics.setFont(boldFont);
                    drawCenteredText(graphics, labels[9], 10, 0xff6714);
                    graphics.setFont(smallFont);
                    if (ballsLeft > 5) {
                        ballsLeft = 5;
                    }
                    // The scroll-button flags switch off the first arrow at offset 0 and the
                    // second at the page maximum.
                    if (ballsLeft == 0) {
                        drawScrollButtons(graphics, 100, 188, 0, 1, 0xff6714);
                    } else if (ballsLeft == 5) {
                        drawScrollButtons(graphics, 100, 188, 1, 0, 0xff6714);
                    } else {
                        drawScrollButtons(graphics, 100, 188, 1, 1, 0xff6714);
                    }
                    for (int line = 0; line < GameText.powerUpDescriptions.length; line++) {
                        if (line >= ballsLeft) {
                            drawCenteredText(graphics, GameText.powerUpDescriptions[line], 30 + visibleRows * 18, 0xc03700);
                            visibleRows++;
                            if (visibleRows == 9) {
                                break;
                            }
                        }
                    }
                } else if (accelTime == 3) {
                    graphics.setFont(boldFont);
                    drawCenteredText(graphics, labels[8], 10, 0xff6714);
                    graphics.setFont(smallFont);
                    if (ballsLeft > 1) {
                        ballsLeft = 1;
                    }
                    if (ballsLeft == 0) {
                        drawScrollButtons(graphics, 100, 188, 0, 1, 0xff6714);
                    } else if (ballsLeft == 1) {
                        drawScrollButtons(graphics, 100, 188, 1, 0, 0xff6714);
                    } else {
                        drawScrollButtons(graphics, 100, 188, 1, 1, 0xff6714);
                    }
                    for (int line = 0; line < GameText.carStatLabels.length; line++) {
                        if (line >= ballsLeft) {
                            drawCenteredText(graphics, GameText.carStatLabels[line], 30 + visibleRows * 18, 0xc03700);
                            visibleRows++;
                            if (visibleRows == 9) {
                                break;
                            }
                        }
                    }
                } else if (accelTime == 2) {
                    graphics.setFont(boldFont);
                    drawCenteredText(graphics, labels[7], 10, 0xff6714);
                    graphics.setFont(smallFont);
                    if (ballsLeft > 3) {
                        ballsLeft = 3;
                    }
                    if (ballsLeft == 0) {
                        drawScrollButtons(graphics, 100, 188, 0, 1, 0xff6714);
                    } else if (ballsLeft == 3) {
                        drawScrollButtons(graphics, 100, 188, 1, 0, 0xff6714);
                    } else {
                        drawScrollButtons(graphics, 100, 188, 1, 1, 0xff6714);
                    }
                    for (int line = 0; line < GameText.controlsHelp.length; line++) {
                        if (line >= ballsLeft) {
                            drawCenteredText(graphics, GameText.controlsHelp[line], 30 + visibleRows * 18, 0xc03700);
                            visibleRows++;
                            if (visibleRows == 9) {
                                break;
                            }
                        }
                    }
                } else if (accelTime == 1) {
                    graphics.setFont(boldFont);
                    drawCenteredText(graphics, labels[6], 10, 0xff6714);
                    graphics.setFont(smallFont);
                    if (ballsLeft > 12) {
                        ballsLeft = 12;
                    }
                    if (ballsLeft == 0) {
                        drawScrollButtons(graphics, 100, 188, 0, 1, 0xff6714);
                    } else if (ballsLeft == 12) {
                        drawScrollButtons(graphics, 100, 188, 1, 0, 0xff6714);
                    } else {
                        drawScrollButtons(graphics, 100, 188, 1, 1, 0xff6714);
                    }
                    for (int line = 0; line < GameText.raceDescription.length; line++) {
                        if (line >= ballsLeft) {
                            drawCenteredText(graphics, GameText.raceDescription[line], 30 + visibleRows * 18, 0xc03700);
                            visibleRows++;
                            if (visibleRows == 9) {
                                break;
                            }
                        }
                    }
                } else if (accelTime == 0) {
                    // Page 0 has no title, so its rows start at y=20 instead of 30.
                    if (ballsLeft > 6) {
                        ballsLeft = 6;
                    }
                    if (ballsLeft == 0) {
                        drawScrollButtons(graphics, 100, 188, 0, 1, 0xff6714);
                    } else if (ballsLeft == 6) {
                        drawScrollButtons(graphics, 100, 188, 1, 0, 0xff6714);
                    } else {
                        drawScrollButtons(graphics, 100, 188, 1, 1, 0xff6714);
                    }
                    for (int line = 0; line < GameText.welcomeText.length; line++) {
                        if (line >= ballsLeft) {
                            drawCenteredText(graphics, GameText.welcomeText[line], 20 + visibleRows * 18, 0xc03700);
                            visibleRows++;
                            if (visibleRows == 9) {
                                break;
                            }
                        }
                    }

                }
                // confirmFlag is 1 only when help was opened from the pause menu. In that case the
                // -7 key returns to the race by assigning state directly, not through setState,
                // and isGameOver makes the race branch paint one frame under the menu.
                if (inputLocked == 0 && scanPoint == -7) {
                    if (confirmFlag == 1) {
                        scanPoint = 0;
                        inputLocked = 1;
                        state = 3;
                        isGameOver = true;
                    } else {
                        setState(30);
                    }
                    confirmFlag = 0;
                } else if (inputLocked == 0 && (scanPoint == -6 || fireKey == 1)) {
                    scanPoint = 0;
                    inputLocked = 1;
                    accelTime++;
                    if (accelTime == 5) {
                        accelTime = 0;
                    }
                    ballsLeft = 0;
                }
                if (inputLocked == 0) {
                    if ((buttonState & 4) == 4) {
                        scanPoint = 0;
                        inputLocked = 1;
                        if (ballsLeft > 0) {
                            ballsLeft--;
                        }
                    }
                    if ((buttonState & 8) == 8) {
                        scanPoint = 0;
                        inputLocked = 1;
                        // The cap of 30 is loose; the per-page clamp above pulls the offset back
                        // on the next frame.
                        if (ballsLeft < 30) {
                            ballsLeft++;
                        }
                    }
                }
                break;
            }

            case 3:
                // The race runs only while neither baseTime nor baseNano is positive. Otherwise
                // this state shows the finish or result box.
                if (baseTime <= 0L && baseNano <= 0L) {
                    // Pause menu over the race
                    if (crashCount > 0) {
                        graphics.setColor(0x000000);
                        graphics.setClip(0, 0, 176, 208);
                        graphics.fillRect(0, 0, 176, 208);
                        int frameColor = 0xffffff;
                        graphics.setColor(0xffffff);
                        graphics.fillRoundRect(40, 40, 96, 80, 8, 8);
                        graphics.setColor(0xff6714);
                        graphics.fillRoundRect(42, 42, 92, 76, 8, 8);
                        if (pos == 0) {
                            graphics.setFont(boldFont);
                            // Items are drawn out of index order, but their y positions put
                            // menuOption 0, 1, 2 top to bottom. The up and down keys therefore
                            // move through them in screen order.
                            int itemColor = menuOption == 0 ? 0xffffff : 0x804010;
                            drawCenteredText(graphics, messages[20], 52, itemColor);
                            itemColor = menuOption == 2 ? 0xffffff : 0x804010;
                            drawCenteredText(graphics, messages[23], 92, itemColor);
                            itemColor = menuOption == 1 ? 0xffffff : 0x804010;
                            drawCenteredText(graphics, labels[3], 72, itemColor);
                            graphics.setFont(smallFont);
                            if (inputLocked == 0 && (buttonState & 8) == 8) {
                                scanPoint = 0;
                                inputLocked = 1;
                                if (menuOption < 2) {
                                    menuOption++;
                                }
                            } else if (inputLocked == 0 && (buttonState & 4) == 4) {
                                scanPoint = 0;
                                inputLocked = 1;
                                if (menuOption > 0) {
                                    menuOption--;
                                }
                            } else if ((scanPoint == -6 || fireKey == 1) && inputLocked == 0) {
                                if (menuOption == 2) {
                                    scanPoint = 0;
                                    inputLocked = 1;
                                    pos = 1;
                                } else if (menuOption == 1) {
                                    confirmFlag = 1;
                                    setState(2);
                                } else {
                                    scanPoint = 0;
                                    inputLocked = 1;
                                    crashCount = 0;
                                    // elapsedTime2 holds the time the menu opened. This adds the
                                    // time spent paused to money. The same adjustment is made on
                                    // the quit-cancel path below.
                                    money += currentTime - elapsedTime2;
                                    isPaused = true;
                                    resumeFlag = 1;
                                }
                            }
                            if (pos == 0) {
                                drawStatusText(graphics, messages[6], 0xffffff);
                            }
                        }
                        // pos 1 is the quit confirmation. The -6 key abandons the race for the
                        // menu; the -7 key resumes exactly as option 0 does.
                        if (pos == 1) {
                            drawFooter(graphics, messages[99], 0);
                            if (inputLocked == 0) {
                                if (scanPoint == -6) {
                                    initLevel();
                                    setState(30);
                                } else if (scanPoint == -7) {
                                    scanPoint = 0;
                                    inputLocked = 1;
                                    resumeFlag = 1;
                                    crashCount = 0;
                                    money += currentTime - elapsedTime2;
                                    isPaused = true;
                                    pos = 0;
                                }
                            }
                        }
                        // While paused, this runs its own input cleanup and returns, skipping both
                        // the race update and the shared cleanup at the end. After returning from
                        // help, isGameOver lets one race frame through and is then cleared.
                        if (!isGameOver) {
                            if (scanPoint == 0) {
                                fireKey = 0;
                                buttonState = 0;
                                inputLocked = 0;
                            } else if (inputLocked == 0) {
                                scanPoint = 0;
                            } else {
                                inputLocked = 0;
                            }
                            return;
                        }
                        isGameOver = false;
                    }
                    // Vertical shift of the background taken from the road. For example,
                    // roadData[80] = 20 gives 150/3 - 45 = 5.
                    int horizon = ((130 + roadData[80]) / 3) - 45;
                    int offsetX = 176;
                    // The background is redrawn while bonusLevel is 0, during its first two
                    // counted frames, or once after a resume sets isPaused.
                    if (bonusLevel == 0 || bonusLevel > 0 && bonusLevel < 3 || isPaused) {
                        if (eventIndex == 3) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, 176, 80);
                            offsetX = 176;
                        }
                        if (eventIndex != 3) {
                            int imageIndex = speedTable[eventIndex];

                            int colorRow = 12;
                            // Bands 10 pixels tall are filled upward from just above the
                            // background image to y=-10, taking colours from row 12 downward. Only
                            // 13 rows exist, so the start y must stay at or below 110. For
                            // example, a start of 40 gives bands at 40..-10, using rows 12 down to
                            // 7.
                            for (int bandY = (100 - carImages[imageIndex].getHeight() - horizon) - 10; bandY >= -10; colorRow--) {
                                graphics.setColor(curveTable[eventIndex][colorRow]);
                                graphics.fillRect(0, bandY, 176, 10);
                                graphics.drawLine(0, bandY + 10 + 1, 176, bandY + 10 + 1);
                                graphics.drawLine(0, bandY + 13 + 1, 176, bandY + 13 + 1);
                                bandY -= 10;
                            }

                            // The image is drawn twice, 176 pixels apart. With offsetVector[0]
                            // kept in -176..0, the scroll wraps without a gap.
                            graphics.drawImage(carImages[imageIndex], offsetVector[0], (100 - carImages[imageIndex].getHeight()) - horizon, 0);
                            graphics.drawImage(carImages[imageIndex], offsetVector[0] + offsetX, (100 - carImages[imageIndex].getHeight()) - horizon, 0);

                        } else {
                            graphics.drawImage(carImages[1], offsetVector[0], (100 - carImages[1].getHeight()) - horizon, 0);
                            graphics.drawImage(carImages[1], offsetVector[0] + offsetX, (100 - carImages[1].getHeight()) - horizon, 0);
                            // Alternates between the two blink frames every 4 frames.
                            if ((frameCounter & 7) < 4) {
                                graphics.setColor(0xffff00);
                                for (int dot = 0; dot < 20; dot += 2) {
                                    graphics.fillRect(65 + dot + offsetVector[0], (100 - carImages[1].
                                            getHeight()) - horizon + 20, 1, 1);
                                    graphics.fillRect(offsetVector[0] + 168, ((100 - carImages[1].
                                            getHeight()) - horizon + 20) - 10 + dot, 1, 1);
                                    graphics.fillRect(65 + dot + offsetVector[0] + offsetX, (100 - carImages[1].
                                            getHeight()) - horizon + 20, 1, 1);
                                    graphics.fillRect(offsetVector[0] + 168 + offsetX, ((100 - carImages[1].
                                            getHeight()) - horizon + 20) - 10 + dot, 1, 1);
                                }
                                graphics.drawImage(carImages[4], 13 + offsetVector[0], ((100 - carImages[1].
                                getHeight()) - horizon + 20) - 1, 0);
                                graphics.drawImage(carImages[4], 13 + offsetVector[0] + offsetX, ((100 - carImages[1].
                                getHeight()) - horizon + 20) - 1, 0);
                            } else {
                                graphics.setColor(0xffff00);
                                for (int dot = 1; dot < 22; dot += 2) {
                                    graphics.fillRect(65 + dot + offsetVector[0], (100 - carImages[1].
                                            getHeight()) - horizon + 20, 1, 1);
                                    graphics.fillRect(65 + dot + offsetVector[0] + offsetX, (100 - carImages[1].
                                            getHeight()) - horizon + 20, 1, 1);
                                }

                                graphics.drawImage(carImages[5], 139 + offsetVector[0], ((100 - carImages[1].
                                getHeight()) - horizon + 20) - 19, 0);
                                graphics.drawImage(carImages[5], 275 + offsetVector[0] + offsetX, ((100 - carImages[1].
                                getHeight()) - horizon + 20) - 19, 0);
                            }
                        }
                    }
                    // Parallax: the three layers move by the same product scaled by different
                    // divisors. For example, curveOffset 100 and crashFlags[0] 40 give 4000, so
                    // the far layer moves 2, the middle 3 and the near 4. Integer division
                    // truncates toward zero.
                    if (baseY >= 90 && crashFlags[0] > 0) {
                        int farShift = (curveOffset * crashFlags[0]) / 2000;
                        int midShift = (curveOffset * crashFlags[0]) / 1300;
                        int nearShift = (curveOffset * crashFlags[0]) / 1000;
                        offsetVector[2] += nearShift;
                        // Each layer offset is wrapped into -176..0 with a single correction. This
                        // holds only while one frame's shift is at most 176 in size.
                        if (offsetVector[2] < -offsetX) {
                            offsetVector[2] += offsetX;
                        }

                        if (offsetVector[2] > 0) {
                            offsetVector[2] -= offsetX;
                        }

                        offsetVector[1] += midShift;
                        if (offsetVector[1] < -offsetX) {
                            offsetVector[1] += offsetX;
                        }

                        if (offsetVector[1] > 0) {
                            offsetVector[1] -= offsetX;
                        }

                        offsetVector[0] += farShift;
                        if (offsetVector[0] < -offsetX) {
                            offsetVector[0] += offsetX;
                        }

                        if (offsetVector[0] > 0) {
                            offsetVector[0] -= offsetX;
                        }
                    }

                    // The player is updated only while counters[0] is below 100. The script, scene
                    // and sprites are updated every frame.
                    if (counters[0] < 100) {
                        updatePlayer();
                    }
                    updateLevelScript();
                    updateScene();
                    updateSprites(graphics);
                    // Once bonusLevel is positive it counts frames, and the road is drawn only on
                    // the first two or after a resume. flashTimer counts down only while
                    // bonusLevel is 0.
                    if (bonusLevel > 0) {
                        if (bonusLevel < 3 || isPaused) {
                            drawRoad(graphics);
                        }
                        isPaused = false;
                        bonusLevel++;
                    } else {
                        drawRoad(graphics);
                        if (flashTimer > 0) {
                            flashTimer--;
                        }
                    }

                    drawSlots(graphics, 0, cameraX);
                    drawParticles(graphics);

                    // Pausing is allowed only while bonusLevel is 0. elapsedTime2 records the
                    // start of the pause for the money adjustment on resume.
                    if (scanPoint == -6 && inputLocked == 0) {
                        scanPoint = 0;
                        inputLocked = 1;
                        if (bonusLevel == 0) {
                            crashCount = 1;
                            menuOption = 0;
                            elapsedTime2 = currentTime;
                        }
                    }
                    drawHud(graphics);
                    drawStatusMessages(graphics);
                    break;
                }
                // Race over: final screen after the last race or the result box
                if (raceNumber == 6 && bonusType == 1) {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.drawImage(finishImage, 53, 8, 0);
                    drawCenteredText(graphics, messages[142], 130, 0);
                    drawCenteredText(graphics, messages[143], 150, 0);
                    drawCenteredText(graphics, messages[144], 170, 0);
                    drawCenteredText(graphics, messages[145], 190, 0);
                } else {
                    graphics.setColor(0xffffff);
                    graphics.fillRoundRect(40, 40, 96, 80, 8, 8);
                    graphics.setColor(0xff6714);
                    graphics.fillRoundRect(42, 42, 92, 76, 8, 8);
                    if (raceNumber == 6) {
                        drawCenteredText(graphics, messages[11] + " " + messages[10], 50, 0xffffff);
                    } else {
                        drawCenteredText(graphics, messages[10] + " " + raceNumber, 50, 0xffffff);
                    }
                    drawCenteredText(graphics, messages[1], 65, 0xffffff);
                    drawCenteredText(graphics, messages[141], 85, 0);
                    drawCenteredText(graphics, "第" + bonusType + "名", 100, 0);
                }
                // When baseNano has passed, the score tally starts. placeBonuses is indexed by
                // place minus one, so bonusType must be at least 1.
                if (baseNano > 0L && currentTime > baseNano) {
                    initLevel();
                    // The tally waits 2000 ms before its first step.
                    elapsedTime = currentTime + 2000L;
                    listIndex = 0;
                    pendingBonus = placeBonuses[bonusType - 1];
                    setState(31);
                    break;
                }
                // Returning here skips the input cleanup at the end while the result is on screen.
                return;

            case 4:
                menuHandler.paintScores(this, graphics);
                // The key that leaves the score table depends on GameText.newEnabled. The help
                // screen in state 7 uses the same rule.
                if (inputLocked == 0 && (scanPoint == (GameText.newEnabled ? -6 : -7))) {
                    bonusType = 8;
                    setState(30);
                }
                break;

            case 5: {
                int carOffset = carType * 64;
                carOffset <<= 8;
                drawCornerImages(graphics, 1, 1);
                for (int stat = 0; stat < 5; stat++) {
                    graphics.setColor(0x404040);
                    graphics.fillRect(8, (82 + stat * 20) - 26, 80, 16);
                    graphics.setColor(0xff6714);
                    // Each rating bar is 4 pixels per point inside an 80-pixel frame, so ratings
                    // of 0..20 fit.
                    graphics.fillRect(8, (82 + stat * 20) - 26, carRatings[carType][stat] * 4, 16);
                    drawTextAt(graphics, messages[103 + stat],
                            8 + (80 - smallFont.stringWidth(messages[103 + stat])) / 2,
                            (84 + stat * 20) - 30, 0xffffff);
                }

                drawAnimatedText(graphics, carNames[carType], 30, 0, -40);
                drawPolygons(graphics, carPolygons[0], carStats[carType], 128, 70, 5000, 190, carAngle, 0, 1);
                // Even car types draw a second polygon set over the first.
                if ((carType & 1) == 0) {
                    drawPolygons(graphics, carPolygons[2], carAccel[carType], 128, 70, 5000, 190, carAngle, 0, 1);
                }
                drawAnimatedText(graphics, messages[140], 164, 0, 0);

                // The model turns 10 degrees per frame and stays within 0..350.
                carAngle += 10;
                if (carAngle >= 360) {
                    carAngle -= 360;
                }

                if (inputLocked == 0) {
                    if ((buttonState & 4) == 4) {
                        scanPoint = 0;
                        inputLocked = 1;
                        if (carType > 0) {
                            carType--;
                        }
                    }
                    if ((buttonState & 8) == 8) {
                        scanPoint = 0;
                        inputLocked = 1;
                        // carType ranges over 0..3. The arrow strokes below are drawn only where a
                        // further car exists.
                        if (carType < 3) {
                            carType++;
                        }
                    }
                }

                for (int step = 0; step < 5; step++) {
                    graphics.setColor(0x000000);
                    if (carType > 0) {
                        graphics.drawLine(90 + step + 34, 64 - step - 26, 99 - step + 34, 64 - step - 26);
                    }
                    if (carType < 3) {
                        graphics.drawLine(90 + step + 34, 128 + step - 26, 99 - step + 34, 128 + step - 26);
                    }
                }

                if (inputLocked == 0 && (scanPoint == -6 || fireKey == 1)) {
                    try {
                        // If loading fails, carImage2 keeps its previous image.
                        carImage2 = Image.createImage("/res/mcar" + carType + ".png");
                    } catch (Exception ex) {}
                    initLevel();
                    // The score carries over between races and starts from 0 only on race 1.
                    if (raceNumber == 1) {
                        score = 0;
                    }
                    setState(6);
                }
                if (scanPoint == -7 && inputLocked == 0) {
                    setState(30);
                }
                break;
            }

            case 6:
                drawCornerImages(graphics, 1, 1);
                // Each race uses three events. For example, race 2 starts at event 3.
                eventIndex = (raceNumber - 1) * 3;
                currentEvent = events[eventIndex];
                graphics.setFont(boldFont);
                drawCenteredText(graphics, messages[10] + " " + raceNumber, 28, 0xff6714);
                drawAnimatedText(graphics, cityNames[raceNumber - 1], 74, 0, 2);
                drawAnimatedText(graphics, messages[17], 94, 0, 0);
                // Shows the leg from city raceNumber-1 to city raceNumber. With seven names,
                // raceNumber may go up to 6.
                drawAnimatedText(graphics, cityNames[raceNumber], 114, 0, 4);
                if ((fireKey == 1 || scanPoint == -6) && inputLocked == 0) {
                    updateLevelScript();
                    updateScene();
                    if (raceNumber == 1) {
                        bounce[60] = 3;
                        bounce[61] = 300;
                        bounce[62] = 0;
                    }

                    setState(3);
                } else if (scanPoint == -7 && inputLocked == 0) {
                    // From race 1, going back returns to car selection; later races return to the
                    // main menu.
                    if (raceNumber == 1) {
                        setState(5);
                    } else {
                        setState(30);
                    }
                }
                break;

            case 7:
                drawBackground(graphics);
                graphics.setFont(boldFont);
                drawCenteredText(graphics, labels[4], 10, 0xff6714);
                graphics.setFont(smallFont);
                for (int line = 0; line < helpLines.length; line++) {
                    drawCenteredText(graphics, helpLines[line], 30 + line * 16, 0xc03700);
                }
                if (inputLocked == 0 && scanPoint == (GameText.newEnabled ? -6 : -7)) {
                    setState(30);
                }
                break;

            case 30: {
                graphics.setFont(boldFont);
                if (attempts >= 0) {
                    drawLabel(graphics, 130, 1, finishTime);
                } else {
                    drawLabel(graphics, 130, 0, finishTime);
                }
                // handleMenuInput returns the new selection (0..5) and drives the highlight below.
                // The banners are stacked with 2 pixels between them.
                finishTime = handleMenuInput(finishTime);
                int j = 0;
                for (int item = 0; item < 6; item++) {
                    graphics.drawImage(bannerImage, (176 - bannerImage.getWidth()) / 2, 4 + j, 0);
                    if (item == finishTime) {
                        drawCenteredText(graphics, labels[item], 4 + j + 2, 0xffffff);
                    } else {
                        drawCenteredText(graphics, labels[item], 4 + j + 2, 0);
                    }
                    j += bannerImage.getHeight() + 2;
                }
                break;
            }
            // Прогрессбар счета, окно результатов после гонки
            case 31: {
                drawCornerImages(graphics, listIndex >> 3, 0);
                if (baseTime > 0L) {
                    drawAnimatedText(graphics, messages[11] + " " + messages[12], 10, 0, 0);
                } else {
                    drawAnimatedText(graphics, messages[10] + " " + raceNumber + " " + messages[12], 10, 0, 0);
                }
                drawTextAt(graphics, messages[13] + "第" + +bonusType + "名", 26, 40, 0xff6714);
                int visibleRows = 0;
                // Top row of the 4-row window, kept within 0..5 so that rows up to 8 can be
                // reached.
                int i = listIndex;
                if (i >= 6) {
                    i = 5;
                }
                if (i < 0) {
                    i = 0;
                }
                for (int row = i; row < 9; row++) {
                    graphics.setColor(palette[row]);
                    graphics.fillRect(26, 60 + row * 20 - i * 20, 20, 6);
                    graphics.setColor(0);
                    graphics.drawLine(26, 60 + row * 20 - i * 20, 26, 60 + row * 20 + 14 - i * 20);
                    graphics.drawLine(46, 60 + row * 20 - i * 20, 46, 60 + row * 20 + 14 - i * 20);
                    drawTextAt(graphics, "x", 60, 60 + row * 20 + 2 - i * 20, 0);
                    drawTextAt(graphics, "" + comboCounts[row], 74, 60 + row * 20 + 2 - i * 20, 0xff0000);
                    // Right-aligns at x=150 assuming 7 pixels per character. For example, 1234 is
                    // 28 pixels wide and starts at x=122.
                    int totalWidth = ("" + comboCounts[row] * levelScores[row]).length() * 7;
                    drawTextAt(graphics, "" + comboCounts[row] * levelScores[row], 150 - totalWidth, 60 + row * 20 + 2 - i * 20, 0);
                    visibleRows++;
                    if (visibleRows == 4) {
                        break;
                    }
                }

                drawTextAt(graphics, messages[16], 26, 142, 0xff6714);
                int bonusWidth = ("" + pendingBonus).length() * 7;
                drawTextAt(graphics, "" + pendingBonus, 150 - bonusWidth, 40, 0);
                graphics.fillRect(10, 140, 156, 2);
                int scoreWidth = ("" + score).length() * 7;
                drawTextAt(graphics, "" + score, 150 - scoreWidth, 142, 0);
                graphics.fillRect(10, 160, 156, 2);
                // One tally step every 100 ms. The race bonus goes in first, then one combo of the
                // current row at a time, then the next row, until listIndex reaches 9.
                if (elapsedTime < currentTime) {
                    if (pendingBonus > 0) {
                        score += pendingBonus;
                        pendingBonus = 0;
                    } else if (comboCounts[listIndex] > 0) {
                        comboCounts[listIndex]--;
                        score += levelScores[listIndex];
                    } else if (comboCounts[listIndex] == 0 && listIndex < 9) {
                        listIndex++;
                    }
                    elapsedTime = currentTime + 100L;
                }
                if (scanPoint == -6 || fireKey == 1) {
                    scanPoint = 0;
                    inputLocked = 1;
                    // Confirm acts only after the tally has finished. Another race follows unless
                    // baseTime is set or this was race 6.
                    if (listIndex == 9) {
                        if (baseTime <= 0L && raceNumber != 6) {
                            raceNumber++;
                            menuHandler.syncSettings(this, 1);
                            menuHandler.loadScores(this, 1);
                            initLevel();
                            setState(6);
                        } else {
                            baseTime = 0L;
                            raceNumber = 1;
                            // Either way the run ends here: raceNumber returns to 1 and the score
                            // goes to name entry or is cleared.
                            if (menuHandler.isHighScore(score)) {
                                setState(32);
                            } else {
                                score = 0;
                                setState(4);
                            }
                        }
                    }
                }
                break;
            }

            case 32: {
                drawCornerImages(graphics, 0, 0);
                // The name length is kept in bestLap between frames. charBuf has ten slots, but
                // only indices 0..8 are written.
                int nameLength = bestLap;
                drawCenteredText(graphics, messages[27], 32, 0);

                // GameText.intEnabled swaps which corner holds the submit label.
                if (GameText.intEnabled) {
                    drawTextAt(graphics, messages[6], 4, 188, 0);
                    drawTextAt(graphics, "提交", 176 - smallFont.stringWidth("提交") - 4, 188, 0);
                } else {
                    drawTextAt(graphics, "提交", 4, 188, 0);
                    drawTextAt(graphics, messages[6], 176 - smallFont.stringWidth(messages[6]) - 4, 188, 0);
                }

                for (int keyRow = 0; keyRow < 4; keyRow++) {
                    for (int keyCol = 0; keyCol < 8; keyCol++) {
                        graphics.setColor(0);
                        graphics.fillArc(14 + keyCol * 18, 62 + keyRow * 20, 16, 18, 0, 360);
                        // Keys are indexed col + row * 8. While selected, the highlighted key
                        // alternates each frame between 0xff6714 and 0xff6714 - 0x808080 =
                        // 0x7ee694.
                        if (keyboardCursor == keyCol + (keyRow << 3)) {
                            graphics.setColor(0xff6714 - (frameCounter & 1) * 0x808080);
                        } else {
                            graphics.setColor(0xff6714);
                        }
                        graphics.fillArc(14 + keyCol * 18 + 1, 63 + keyRow * 20, 14, 16, 0, 360);
                        drawTextAt(graphics, keyLabels[keyCol + (keyRow << 3)], 19 + keyCol * 18, 65 + keyRow * 20 - 2, 0xffffff);
                    }
                }
                drawTextAt(graphics, new String(charBuf), 30, 146, 0xff0000);
                if (inputLocked == 0) {
                    if (fireKey == 1 || scanPoint == -6) {
                        scanPoint = 0;
                        inputLocked = 1;
                        char emptyChars[] = new char[1];
                        // Key 26 is space, key 27 is backspace
                        if (keyboardCursor == 26) {
                            if (nameLength < 9) {
                                charBuf[nameLength] = ' ';
                                nameLength++;
                            }
                        } else if (keyboardCursor == 27) {
                            if (nameLength > 0) {
                                nameLength--;
                            }
                            // Backspace clears the slot it steps back onto. At length 0 it clears
                            // slot 0.
                            charBuf[nameLength] = ' ';
                        } else {
                            char keyChars[] = keyLabels[keyboardCursor].toCharArray();
                            if (nameLength < 9) {
                                charBuf[nameLength] = keyChars[0];
                            }
                            if (nameLength < 9) {
                                nameLength++;
                            }
                        }
                    }
                    if ((buttonState & 2) == 2) {
                        scanPoint = 0;
                        inputLocked = 1;
                        // Left and right move one key. Up and down move one row of 8. The cursor
                        // is kept within 0..27, so the four empty labels are never selected.
                        if (keyboardCursor < 27) {
                            keyboardCursor++;
                        }
                    }
                    if ((buttonState & 1) == 1) {
                        scanPoint = 0;
                        inputLocked = 1;
                        if (keyboardCursor > 0) {
                            keyboardCursor--;
                        }
                    }
                    if ((buttonState & 8) == 8) {
                        scanPoint = 0;
                        inputLocked = 1;
                        if (keyboardCursor < 32) {
                            keyboardCursor += 8;
                        }
                        if (keyboardCursor > 27) {
                            keyboardCursor = 27;
                        }
                    }
                    if ((buttonState & 4) == 4) {
                        scanPoint = 0;
                        inputLocked = 1;
                        if (keyboardCursor >= 8) {
                            keyboardCursor -= 8;
                        }
                    }
                }
                // The text cursor shows for the first 256 ms of every 512 ms.
                if ((currentTime & 511L) < 256L) {
                    drawTextAt(graphics, "_", 30 + smallFont.stringWidth((new String(charBuf)).substring(0, nameLength)), 146, 0);
                }
                bestLap = nameLength;
                // The -7 key stores the name and score, then reloads the table that is shown next.
                if (scanPoint == -7 && inputLocked == 0) {
                    menuHandler.insertScore(this, score);
                    score = 0;
                    setState(4);
                    menuHandler.loadScores(this, 1);
                }
                break;
            }
            // Подтверждение о сбросе очков
            case 33:
                drawCornerImages(graphics, 0, 0);
                graphics.setColor(0xffffff);
                graphics.fillRoundRect(20, 70, 136, 80, 8, 8);
                graphics.setColor(0xff6714);
                graphics.fillRoundRect(22, 72, 132, 76, 8, 8);
                drawFooter(graphics, messages[100], 30);
                if (inputLocked == 0) {
                    if (scanPoint == -7) {
                        setState(30);
                    }
                    if (scanPoint == -6 || fireKey == 1) {
                        // Restores every slot from the defaults and sends race and score back to
                        // the start. The syncSettings and loadScores calls that follow use mode 1,
                        // as after each race.
                        for (int slot = 0; slot < menuHandler.names.length; slot++) {
                            menuHandler.names[slot] = menuHandler.defaultNames[slot];
                            menuHandler.scores[slot] = menuHandler.defaultScores[slot];
                        }

                        raceNumber = 1;
                        score = 0;
                        menuHandler.syncSettings(this, 1);
                        menuHandler.loadScores(this, 1);
                        setState(30);
                    }
                }
                break;
            case 34:
                drawCornerImages(graphics, 0, 0);
                graphics.setColor(0xffffff);
                graphics.fillRoundRect(20, 70, 136, 80, 8, 8);
                graphics.setColor(0xff6714);
                graphics.fillRoundRect(22, 72, 132, 76, 8, 8);
                drawFooter(graphics, messages[99], 30);
                if (inputLocked == 0) {
                    if (scanPoint == -6 || fireKey == 1) {
                        scanPoint = 0;
                        inputLocked = 1;
                        // The car images are dropped before releaseImages runs.
                        for (int slot = 0; slot < carImages.length; slot++) {
                            carImages[slot] = null;
                        }
                        MellatoRally.gameStarted = false;
                        releaseImages();
                    }
                    if (scanPoint == -7) {
                        setState(30);
                    }
                }
                break;
            default:
                break;
        }

        // Shared input cleanup. It is skipped during a running race while a button is held, so the
        // held button carries into the next race frame. An unhandled key is dropped, and a handled
        // one stays locked for one frame before input is unlocked.
        if (state != 3 || crashCount != 0 || buttonState == 0) {
            if (scanPoint == 0) {
                fireKey = 0;
                buttonState = 0;
                inputLocked = 0;
            } else if (inputLocked == 0) {
                scanPoint = 0;
            } else {
                inputLocked = 0;
            }
        }
    }
}
