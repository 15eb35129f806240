package mellato;

import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.ui.FullScreenCanvas;

/**
 * Per-frame race logic over 24 object slots. bufferA holds each slot's type, with -1 for a free
 * slot. Slot 0 is driven by updatePlayer. bufferC is the position along the track, bufferB the
 * lateral position, and crashFlags the amount added to bufferC each frame.
 */
public class MellatoScreen extends FullScreenCanvas {
    int frameCount;
    int eventIndex;
    int comboTimer;
    int[] baseCurve;
    int curveOffset;
    int ballCount;
    int baseY;
    int distance;
    int bonusTimer2;
    int crashFlag;
    int bombs;
    int baseY2;
    static int carType;
    int screenY;
    int scriptIndex;
    int[] rowOffset;
    int pendingBonus2;
    int bonusType;
    static long currentTime;
    int combo;
    int[] comboCounts;
    long elapsedTime;
    int currentEvent;
    static int[][] carSpecs;
    int[] colorBuffer;
    int camAngle = 150;
    int baseIndex = 500;
    int cameraAngle = 0;
    int fireLatch;
    int flags;
    int[] depthBuffer;
    int roundNumber;
    int[] curveOffsets;
    int[] angles;
    int[] hitTypes;
    int[] fallSpeeds;
    int[] hitFlag;
    static int[] bufferA;
    static int[] bufferB;
    int[] drawOrder;
    int[] accelerations;
    static int[] bufferC;
    int[] crashFlags;
    int[] fadeTimers;
    static int[] bufferD;
    long[] cooldowns;
    int score;
    static int[] bufferE;
    long boostUntil;
    int closeFlag;
    int flashTimer;
    Random random;
    int[] bounce;
    int baseOffset;
    int[] events;
    public static int trackNumber;
    static long baseNano;
    int bonusLevel;
    int selectCount;
    public static String[] helpLines;
    int brakeState;
    public static int frameCounter;
    Image finishImage;

    private void updateSprites(Graphics g) {
        int b = 0;
        for (int i = 0; i < 24; i++) {
            b = i;
            if (bufferA[b] != -1) {
                switch (bufferA[b]) {
                    case 0:
                        bufferC[b] += crashFlags[b];
                        // Maps selectCount -28..28 to 0..14.
                        angles[0] = (selectCount + 28) / 4;
                        if (bufferD[0] > 250) {
                            bufferD[0] = 250;
                        }
                        if (bufferD[0] < -250) {
                            bufferD[0] = -250;
                        }
                        if (curveOffset != 0) {
                            // The drift is proportional to curve strength, baseY and speed.
                            // Example: curveOffset 110, baseY 110, speed 300 gives r = 110 and a
                            // shift of 55. It is skipped while cooldowns[7] is active.
                            int r = curveOffset * baseY / 110;
                            int h = 600;
                            if (cooldowns[7] > currentTime) {
                                break;
                            }
                            bufferB[0] += r * crashFlags[0] / h;
                        }
                        break;
                    case 1:
                    case 44:
                    case 47:
                    case 48: {
                        // fadeTimers holds the distance ahead of slot 0, in units of 16 track
                        // positions; negative means behind. Example: bufferC[b] = bufferC[0] +
                        // 1600 gives 100.
                        fadeTimers[b] = (bufferC[b] - bufferC[0]) >> 4;
                        if (fadeTimers[b] < 150 && fadeTimers[b] > -150 && cooldowns[3] > 0L) {
                            if (fallSpeeds[b] < 30) {
                                fallSpeeds[b]++;
                            }
                            // Sets half the player's speed, rounded up for positive values.
                            // Example: 101 gives 51.
                            crashFlags[b] = crashFlags[0] - (crashFlags[0] >> 1);
                        } else {
                            if (fallSpeeds[b] > 0) {
                                fallSpeeds[b]--;
                            }
                        }

                        if (bufferA[b] == 47) {
                            if (fadeTimers[b] < 0 && crashFlags[0] > carSpecs[carType][4] && crashFlags[b] == 0 && cooldowns[1] < currentTime) {
                                boostUntil = currentTime + 20000L;
                                crashFlags[b] = 10;
                            }
                            if (boostUntil > currentTime) {
                                if (fadeTimers[b] < 20 && crashFlags[b] < carSpecs[carType][0] - 40) {
                                    crashFlags[b] += 20;
                                } else if (fadeTimers[b] >= 20) {
                                    // Closes a quarter of the gap to 4 below the player's speed
                                    // each frame.
                                    crashFlags[b] += (crashFlags[0] - 4 - crashFlags[b]) >> 2;
                                }
                                if (crashFlags[b] < 0) {
                                    crashFlags[b] = 0;
                                }

                                bufferC[b] += crashFlags[b];
                                // Recomputed after the move, so closeFlag reflects this frame's
                                // position.
                                fadeTimers[b] = (bufferC[b] - bufferC[0]) >> 4;

                                if (fadeTimers[b] < 20) {
                                    closeFlag = 1;
                                } else {
                                    closeFlag = 0;
                                }

                                if (crashFlags[b] > 150) {
                                    if (bufferB[b] < -200) {
                                        bufferB[b] += 5;
                                    }
                                    if (fadeTimers[b] > 20 && fadeTimers[b] < 40) {
                                        if (bufferB[b] > bufferB[0] + 60) {
                                            bufferB[b] -= 5;
                                        }
                                        if (bufferB[b] < bufferB[0] - 60) {
                                            bufferB[b] += 5;
                                        }
                                    }
                                }
                            } else if (fadeTimers[b] < 0) {
                                bufferA[b] = -1;
                            }
                        }
                        // Recomputed because the type 47 branch may have moved the car.
                        fadeTimers[b] = (bufferC[b] - bufferC[0]) >> 4;
                        int dis = fadeTimers[b];
                        if (dis < 0) {
                            dis = 0;
                        } else if (dis > 300) {
                            dis = 300;
                        }
                        // dis is clamped to 0..300, so the index stays in 169..469. The value
                        // read, k, then indexes curveOffsets, which updatePlayer fills only for
                        // 0..109, so those depthBuffer entries must stay below 110.
                        int k = depthBuffer[469 - dis];
                        // Example: k = 50, bufferB = 100 gives 175 + 50 + 3 = 228.
                        int a = 175 + k * bufferB[b] / 100 + (bufferB[b] >> 5);
                        bufferD[b] = a + curveOffsets[k] + baseOffset;
                        if (bufferA[b] == 48 && fadeTimers[b] < 0) {
                            bufferA[b] = -1;
                        }
                        if (this.fadeTimers[b] > 0 && this.fadeTimers[b] < 80 && bonusLevel == 0 && this.crashFlags[b] > 0
                                && cooldowns[1] > currentTime) {
                            if (bufferB[b] < bufferB[0] && bufferB[0] - bufferB[b] < 80) {
                                bufferB[b] -= 10;
                            } else if (bufferB[b] > bufferB[0] && bufferB[0] - bufferB[b] > -80) {
                                bufferB[b] += 10;
                            }
                        }
                        // A bump needs the car 0..40 ahead, within 60 laterally, and fallSpeeds
                        // below 10. Under 20 ahead, the car is thrown 80 to the side away from the
                        // player's side of the road.
                        if (this.fadeTimers[b] > 0 && this.fadeTimers[b] < 40 && bonusLevel == 0
                                && fallSpeeds[b] < 10 && (bufferB[b] - bufferB[0] < 60 && bufferB[b] - bufferB[0] > -60)) {
                            brakeState = 0;
                            if (fadeTimers[b] < 20) {
                                brakeState = 1;
                                if (bufferB[0] < 0) {
                                    bufferB[b] = bufferB[0] + 80;
                                } else {
                                    bufferB[b] = bufferB[0] - 80;
                                }
                            } else {
                                if (crashFlags[0] > crashFlags[b]) {
                                    if (cooldowns[6] <= currentTime && cooldowns[7] <= currentTime) {
                                        if (bufferB[b] - bufferB[0] < 30 && bufferB[b] - bufferB[0] > -30) {
                                            if (bufferA[b] == 47) {
                                                updateFinish(25, b);
                                            }
                                            // Moves the player to 600 units behind this car, 37
                                            // after the shift by 4 (600 >> 4), so it stays inside
                                            // the 40 window and the bump repeats on following
                                            // frames while the player is faster.
                                            crashFlags[0] = crashFlags[b] - 16;
                                        }

                                        if (crashFlags[0] < 0) {
                                            crashFlags[0] = 0;
                                        }

                                        bufferC[0] = bufferC[b] - 600;
                                    }
                                    int p = 10;
                                    // The car is shoved aside 10 per frame, or 60 while
                                    // cooldowns[6] is active.
                                    if (cooldowns[6] > currentTime) {
                                        p = 60;
                                    }
                                    if (bufferB[b] - bufferB[0] > 0) {
                                        bufferB[b] += p;
                                    } else {
                                        bufferB[b] -= p;
                                    }
                                    if (cooldowns[6] <= currentTime && cooldowns[7] <= currentTime) {
                                        updateFinish(2, b);
                                    }
                                }
                            }
                        }
                        if (bufferA[b] == 44) {
                            if (hitFlag[b] >= 4096) {
                                crashFlags[b] -= 10;
                                if (crashFlags[b] < 0) {
                                    crashFlags[b] = 0;
                                }
                            } else if (crashFlags[b] < 140) {
                                crashFlags[b] += 10;
                            }
                            bufferC[b] += crashFlags[b];

                            if (fadeTimers[b] < 0) {
                                bufferA[b] = -1;
                            }
                            // Type 44 only checks slots 8..23.
                            for (int o = 8; o < 24; o++) {
                                if (bufferA[o] == 45 || bufferA[o] == 46) {
                                    if (fadeTimers[o] - fadeTimers[b] < 60 && fadeTimers[o] - fadeTimers[b] > 0) {
                                        int di = bufferB[o] - bufferB[b];
                                        if (di < 100 && di > -100) {
                                            crashFlags[b] = 0;
                                        }
                                    }
                                    continue;
                                }
                                if (bufferA[o] != 42 && bufferA[o] != 43) {
                                    continue;
                                }
                                if (fadeTimers[o] - fadeTimers[b] < 60 && fadeTimers[o] - fadeTimers[b] > 0) {
                                    int di = bufferB[o] - bufferB[b];
                                    if (di < 100 && di > -100) {
                                        if (bufferB[o] >= 0) {
                                            // Steers toward 100 beside the obstacle, a quarter of
                                            // the gap per frame. Example: obstacle at 50 and car
                                            // at 20: target -50, step -70 >> 2 = -18.
                                            bufferB[b] += ((bufferB[o] - 100) - bufferB[b]) >> 2;
                                        }

                                        if (bufferB[o] < 0) {
                                            bufferB[b] += ((bufferB[o] + 100) - bufferB[b]) >> 2;
                                        }
                                    }
                                }
                            }

                            break;
                        }

                        if (bufferA[b] != 1 && bufferA[b] != 47) {
                            break;
                        }
                        // steer around obstacles and slower cars ahead
                        for (int o = 1; o < 24; o++) {
                            if (bufferA[o] == 42 || bufferA[o] == 43) {
                                if (fadeTimers[o] - fadeTimers[b] < 60 && fadeTimers[o] - fadeTimers[b] > 0) {
                                    int di = bufferB[o] - bufferB[b];
                                    if (di < 100 && di > -100) {
                                        if (bufferB[o] >= 0) {
                                            bufferB[b] += ((bufferB[o] - 100) - bufferB[b]) >> 2;
                                        }

                                        if (bufferB[o] < 0) {
                                            bufferB[b] += ((bufferB[o] + 100) - bufferB[b]) >> 2;
                                        }
                                    }
                                }
                                continue;
                            }
                            if (bufferA[o] == 45 || bufferA[o] == 46) {
                                if (fadeTimers[o] - fadeTimers[b] < 60 && fadeTimers[o] - fadeTimers[b] > 0) {
                                    int di = bufferB[o] - bufferB[b];
                                    if (di < 100 && di > -100) {
                                        crashFlags[b] = 0;
                                    }
                                }
                                continue;
                            }
                            // Other cars only block when flashTimer is 0 and this car is the
                            // faster one.
                            if ((bufferA[o] == 44 || (bufferA[o] == 1 && b != o) || (bufferA[o] == 47 && b != o))
                                    && fadeTimers[o] - fadeTimers[b] < 60 && fadeTimers[o] - fadeTimers[b] > 0 && flashTimer == 0) {
                                int di = bufferB[o] - bufferB[b];
                                if (di < 100 && di > -100 && crashFlags[b] > crashFlags[o]) {
                                    if (bufferB[o] >= 0) {
                                        bufferB[b] += ((bufferB[o] - 100) - bufferB[b]) >> 2;
                                    } else if (bufferB[o] < 0) {
                                        bufferB[b] += ((bufferB[o] + 100) - bufferB[b]) >> 2;
                                    }
                                }
                            }
                        }
                        pullTowards(b);
                        // Type 47 has already advanced at 129 during a boost. Outside a boost it
                        // never advances, so it falls behind and is freed.
                        if (bufferA[b] != 47) {
                            bufferC[b] += crashFlags[b];
                        }

                        if (hitFlag[b] >= 4096) {
                            hitFlag[b]--;
                            crashFlags[b] -= 10;
                            if (crashFlags[b] < 0) {
                                crashFlags[b] = 0;
                            }
                            if (hitFlag[b] == 4096) {
                                hitFlag[b] = 0;
                            }
                        } else {
                            // Target speed rises with the slot number, for example slot 3 gives
                            // 230. On a curve it drops by |curveOffset| / 4, but not below 150.
                            int s = 200 + b * 10;
                            if (fadeTimers[b] > 1000) {
                                s = 150 + b * 10;
                            }
                            if (baseY > 0) {
                                int scrol = curveOffset;
                                if (scrol < 0) {
                                    scrol = -scrol;
                                }
                                s -= (scrol / 4);
                                if (s < 150) {
                                    s = 150;
                                }
                            }
                            if (bonusLevel == 0 && bufferA[b] != 47) {
                                // Below 150 it gains 50 per frame, so it can overshoot s. Example:
                                // 140 becomes 190, then drops 5 per frame.
                                if (crashFlags[b] < s) {
                                    if (crashFlags[b] < 150) {
                                        crashFlags[b] += 50;
                                    } else {
                                        crashFlags[b] += 10;
                                    }
                                } else {
                                    crashFlags[b] -= 5;
                                }
                            }
                        }
                        if (bufferB[b] > 200) {
                            bufferB[b] = 200;
                        }
                        if (bufferB[b] < -200) {
                            bufferB[b] = -200;
                        }
                        bufferE[b] = bufferB[b];
                        break;
                    }
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 45:
                    case 46:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                        fadeTimers[b] = (bufferC[b] - bufferC[0]) >> 4;
                        if (fadeTimers[b] < 50) {
                            // accelerations[b] latches after the first frame within 50, so each
                            // pickup or trigger is classified or fired only once.
                            if (bufferA[b] >= 55 && bufferA[b] <= 58 && accelerations[b] == 0) {
                                if (bufferB[0] - bufferB[b] > -80 && bufferB[0] - bufferB[b] < 80) {
                                    hitTypes[b] = 1;
                                } else {
                                    hitTypes[b] = 2;
                                }
                            } else if (bufferA[b] == 37 && accelerations[b] == 0) {
                                eventIndex++;
                                currentEvent = events[eventIndex];
                            } else if (bufferA[b] == 41 && accelerations[b] == 0) {
                                baseNano = currentTime + 5000L;
                                bonusType = pendingBonus2;
                                if (bonusType == 1) {
                                    score += 10000;
                                }
                            } else if (bufferA[b] == 50 && accelerations[b] == 0) {
                                comboTimer = 1;
                                bonusType = pendingBonus2;
                            }
                            accelerations[b] = 1;
                            if (fadeTimers[b] < 0) {
                                bufferA[b] = -1;
                                bounce[b * 3] = 0;
                                // A pickup taken within 80 of the player's lane raises combo,
                                // which runs 0..9, so comboCounts needs at least 10 entries.
                                // Taking one at combo 9 resets combo and sets cooldowns[7]; a miss
                                // resets combo.
                                if (hitTypes[b] == 1) {
                                    addBonus(9 + combo);
                                    comboCounts[combo]++;
                                    if (combo < 9) {
                                        combo++;
                                    } else {
                                        combo = 0;
                                        cooldowns[7] = currentTime + 15000L;
                                    }
                                } else if (hitTypes[b] == 2) {
                                    addBonus(19);
                                    combo = 0;
                                }
                            }
                        }
                        if (bufferA[b] == 45) {
                            // The object keeps moving unless hitFlag is set and it is still more
                            // than 110 to the player's right. It wraps from -500 to 500.
                            if (hitFlag[b] <= 0 || bufferB[b] <= bufferB[0] + 110) {
                                bufferB[b] -= 16;
                            }
                            if (bufferB[b] < -500) {
                                bufferB[b] = 500;
                            }
                            handleHit(g, b, 30, 110, 10);
                            break;
                        }
                        if (bufferA[b] == 46) {
                            if (hitFlag[b] <= 0 || bufferB[b] >= bufferB[0] - 110) {
                                bufferB[b] += 16;
                            }
                            if (bufferB[b] > 500) {
                                bufferB[b] = -500;
                            }
                            handleHit(g, b, 30, 110, 10);
                        }
                        break;
                    case 7:
                    case 8:
                    case 12:
                        fadeTimers[b] = (bufferC[b] - bufferC[0]) >> 4;
                        if (fadeTimers[b] < 0) {
                            bufferA[b] = -1;
                        }
                        break;
                    case 22:
                    case 23:
                        fadeTimers[b] = (bufferC[b] - bufferC[0]) >> 4;
                        bufferC[b] += 50;
                        break;
                    case 49: {
                        fadeTimers[b] = (bufferC[b] - bufferC[0]) >> 4;
                        // mark the first car just behind within reach as hit
                        for (int o = 1; o < 24; o++) {
                            // Targets a car 1..499 track units behind the mine and within 70
                            // laterally. Only the first match in slot order is hit.
                            if ((bufferA[o] == 1 || bufferA[o] == 44 || bufferA[o] == 47) && bufferC[b] - bufferC[o] > 0
                                    && bufferC[b] - bufferC[o] < 500 && o != b && bufferB[b] - bufferB[o] > -70 && bufferB[b] - bufferB[o] < 70) {
                                // 4224 is 128 above 4096. The car then loses 10 speed per frame
                                // while hitFlag counts down, and is cleared when it gets back to
                                // 4096.
                                hitFlag[o] = 4224;
                                hitFlag[b] = 4096;
                                break;
                            }
                        }
                        if (fadeTimers[b] < 0 || fadeTimers[b] > 200) {
                            bufferA[b] = -1;
                            bounce[b * 3] = 0;
                        }
                        // The mine runs 100 faster than the player and is freed once behind or
                        // more than 200 ahead.
                        int r = crashFlags[0] + 100;
                        bufferC[b] += r;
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
                        fadeTimers[b] = (bufferC[b] - bufferC[0]) >> 4;
                        if (fadeTimers[b] < 0) {
                            bufferA[b] = -1;
                            bounce[b * 3] = 0;
                        }
                        int r = crashFlags[0] - (crashFlags[0] >> 2);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        bufferE[0] = bufferB[0];

        for (int j = 0; j < 24; j++) {
            drawOrder[j] = j;
        }
        // sort object indices by distance, farthest first
        for (int steps = 0; steps < 24; steps++) {
            for (int h = 0; h < 23; h++) {
                if (fadeTimers[drawOrder[h]] <= fadeTimers[drawOrder[h + 1]]) {
                    int bbbb = drawOrder[h];
                    drawOrder[h] = drawOrder[h + 1];
                    drawOrder[h + 1] = bbbb;
                }
            }
        }
    }

    private void updatePlayer() {
        int h = carSpecs[carType][0];
        // Top speed is raised by 40 during cooldowns 0 or 1, and by 80 during cooldown 7, which
        // overrides the first.
        if (cooldowns[0] > currentTime || cooldowns[1] > currentTime) {
            h = carSpecs[carType][0] + 40;
        }
        if (cooldowns[7] > currentTime) {
            h = carSpecs[carType][0] + 80;
        }

        // While comboTimer is set, steering and acceleration are skipped; speed only bleeds 10 per
        // frame until 0.
        if (comboTimer > 0) {
            crashFlags[0] -= 10;
            if (crashFlags[0] <= 0) {
                crashFlags[0] = 0;
                baseNano = currentTime + 5000L;
            }
            return;
        }
        // Steering costs speed in proportion to speed. Example: 300 * 5 / 1000 = 1.
        int s = crashFlags[0] * carSpecs[carType][2] / 1000;
        if ((flags & 1) == 1) {
            crashFlags[0] -= s;
            if (selectCount > -28) {
                selectCount -= carSpecs[carType][2];
                if (selectCount < -28) {
                    selectCount = -28;
                }
            }
        } else if ((flags & 2) == 2) {
            crashFlags[0] -= s;
            if (selectCount < 28) {
                selectCount += carSpecs[carType][2];
                if (selectCount > 28) {
                    selectCount = 28;
                }
            }
        } else {
            if (selectCount > 0) {
                selectCount -= 4;
                if (selectCount < 0) {
                    selectCount = 0;
                }
            } else if (selectCount < 0) {
                selectCount += 4;
                if (selectCount > 0) {
                    selectCount = 0;
                }
            }
        }
        if (bonusLevel > 0) {
            selectCount = 0;
        }
        if ((flags & 4) == 4) {
            // Acceleration below only runs while speed is above 0, so bit 4 kicks a stopped car to
            // 4.
            if (bonusLevel == 0 && crashFlags[0] == 0) {
                crashFlags[0] = 4;
            }
        }
        if ((flags & 8) == 8 && crashFlags[0] > 0) {
            crashFlags[0] -= 10;
            if (crashFlags[0] < 0) {
                crashFlags[0] = 0;
            }
        } else if (crashFlags[0] < h && bonusLevel == 0 && crashFlags[0] > 0) {
            // Subtraction binds tighter than the shift, so this is (h - speed) >> 4. Example: h =
            // 300, speed 100 gives 12, then capped at 8 + carSpecs[carType][1] and raised to at
            // least 1.
            s = h - crashFlags[0] >> 4;
            if (s > 8 + carSpecs[carType][1]) {
                s = 8 + carSpecs[carType][1];
            }
            if (s == 0) {
                s = 1;
            }
            crashFlags[0] += s;
            if (crashFlags[0] > h) {
                crashFlags[0] = h;
            }
        }
        // Speed above the cap, for example after a cooldown ends, bleeds by carSpecs[carType][3]
        // down to h.
        if (crashFlags[0] > h) {
            crashFlags[0] -= carSpecs[carType][3];
            if (crashFlags[0] < h) {
                crashFlags[0] = h;
            }
        }
        // Steering is faster at low speed. Example: speed 200 gives limit 200, and full lock gives
        // 28 * 200 / 150 = 37 per frame. At 400 or above, the limit is floored at 150, giving 28.
        int limit = (600 - crashFlags[0]) / 2;
        int faln[] = {0, 1, -1, 2};
        if (limit < 150) {
            limit = 150;
        }
        if (crashFlags[0] == 0) {
            limit = 0;
        }
        int d = selectCount * limit / 150;

        bufferB[0] += d;
        int blimit = 220;
        if (bufferC[0] < 25500 && trackNumber == 1) {
            blimit = 240;
        }
        // The 10-unit margin lets edge scraping start before the hard clamp at blimit. Below speed
        // 41 there is no scraping.
        if (bufferB[0] >= -(blimit - 10) && bufferB[0] <= (blimit - 10) || crashFlags[0] <= 40) {
            if (crashFlags[0] > 40) {
                // q is 0..15, so jitter from faln happens on 4 frames in 16.
                int q = random.nextInt() & 15;
                if (q <= 3) {
                    baseY2 = faln[q];
                } else {
                    baseY2 = 0;
                }
            }
        } else {
            // scraping the roadside at speed
            crashFlags[0] -= 15;
            baseY2 = frameCounter & 1;
            spawnSparks(60 + (random.nextInt() & 31), 138 + colorBuffer[80] + 20, 1);
        }
        if (bufferB[0] < -blimit) {
            bufferB[0] = -blimit;
        }
        if (bufferB[0] > blimit) {
            bufferB[0] = blimit;
        }

        for (int p = 0; p < 110; p++) {
            // Uses the same lateral offset as the object projection, subtracted, so objects and
            // road shift together.
            curveOffsets[p] = baseCurve[p] - ((p * bufferB[0] / 100) + (bufferB[0] >> 5));
        }
        // drop a mine on key 5 or the soft key
        if ((frameCount == 53 || frameCount == -7) && fireLatch == 0) {
            frameCount = 0;
            fireLatch = 1;
            if (bombs > 0) {
                spawnObject(49, bufferC[0] + 600, bufferB[0]);
                bombs--;
            }
        }
        if (frameCount == 0) {
            fireLatch = 0;
        }
    }

    private void updateLevelScript() {
        int s = crashFlags[0];
        // screenY is the spawn horizon, 300 distance units ahead of the player.
        screenY = (bufferC[0] >> 4) + 300;
        distance += s;
        for (int v = 0; v < 16; v++) {
            rowOffset[v] += s;
            // Each counter wraps every roundNumber * 16 units of travel; only counter 0 advances
            // the script. Example: roundNumber 40 wraps every 640.
            if ((rowOffset[v] >> 4) >= roundNumber) {
                rowOffset[v] -= roundNumber << 4;
                if (v == 0) {
                    scriptIndex++;
                    // trackNumber is 1-based. The script loops back to its start.
                    if (scriptIndex >= FullScreenCanvas.trackScripts[trackNumber - 1].length) {
                        scriptIndex = 0;
                    }
                    if (scriptIndex < FullScreenCanvas.trackScripts[trackNumber - 1].length) {
                        // Entries of 32768 and above spawn type 69 plus the excess. 200 and above
                        // set the camera. 0 clears crashFlag. Negative values and 50..199 start a
                        // curve of that strength.
                        if (FullScreenCanvas.trackScripts[trackNumber - 1][scriptIndex] >= 32768) {
                            // (screenY + 200) << 4 converts back to bufferC scale. With screenY
                            // 300 ahead, the object appears 500 fadeTimers units ahead of the
                            // player. The lane is -120..135 from frameCounter & 255.
                            spawnObject(69 + (FullScreenCanvas.trackScripts[trackNumber - 1][scriptIndex] - 32768), screenY + 200 << 4, -120 + (frameCounter & 255));
                            scriptIndex++;
                        } else if (FullScreenCanvas.trackScripts[trackNumber - 1][scriptIndex] >= 200) {
                            baseIndex = 280;
                            camAngle = 290;
                            cameraAngle = FullScreenCanvas.trackScripts[trackNumber - 1][scriptIndex];
                            scriptIndex++;
                        } else if (FullScreenCanvas.trackScripts[trackNumber - 1][scriptIndex] < 50 && FullScreenCanvas.trackScripts[trackNumber - 1][scriptIndex] >= 0) {
                            if (FullScreenCanvas.trackScripts[trackNumber - 1][scriptIndex] == 0) {
                                crashFlag = 0;
                                scriptIndex++;
                            }
                        } else {
                            crashFlag = 1;
                            curveOffset = FullScreenCanvas.trackScripts[trackNumber - 1][scriptIndex];
                            baseY = 0;
                            distance = 0;
                            bonusTimer2 = 100;
                            ballCount = 270;
                            scriptIndex++;
                        }
                        // spawn the objects of the segment: type, offset, lane
                        if (FullScreenCanvas.trackScripts[trackNumber - 1][scriptIndex] != 0 && FullScreenCanvas.trackScripts[trackNumber - 1][scriptIndex] < 50) {
                            // Each layout is a flat list of type, offset and lane triples, so its
                            // length must be a multiple of 3.
                            for (int y = 0; y < FullScreenCanvas.segmentLayouts[FullScreenCanvas.trackScripts[trackNumber - 1][scriptIndex]].length; y += 3) {
                                spawnObject(FullScreenCanvas.segmentLayouts[FullScreenCanvas.trackScripts[trackNumber - 1][scriptIndex]][y],
                                        screenY + FullScreenCanvas.segmentLayouts[FullScreenCanvas.trackScripts[trackNumber - 1][scriptIndex]][y + 1] << 4,
                                        FullScreenCanvas.segmentLayouts[FullScreenCanvas.trackScripts[trackNumber - 1][scriptIndex]][y + 2]);
                            }
                        }
                    }
                }
            }
        }
    }
}
