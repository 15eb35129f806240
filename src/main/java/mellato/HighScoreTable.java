/*
 * Holds an eight-row table of ten-character names and scores, draws it, and runs name entry for
 * selectedRow inside paintScores while editing is 1, using the direction bits and fire flag of the
 * MellatoScreen passed in. insertScore shifts rows down and picks the row to edit; fire ends entry
 * and arms leaveTime, and the first paint past that deadline sets the screen state to 1.
 * loadScores and syncSettings keep one record each, writing current values when the store is empty
 * or a reset is asked and reading them back otherwise.
 */
package mellato;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class HighScoreTable
{
	/**
	 * Score record layout: bytes 0-79 hold eight ten-char names, bytes 80-111 eight little-endian
	 * ints; the rest of the 256 bytes is written as it stands.
	 */
	public byte[] recordBuffer = new byte[256];
	public RecordStore scoreStore = null;
	public RecordStore settingsStore = null;
	/**
	 * 29 entry characters; alphabetIndex wraps at both ends, and ' ' sits at index 26.
	 */
	char[] alphabet;
	String[] names;
	int[] scores;
	int selectedRow;
	int editing;
	int alphabetIndex;
	int nameIndex;

	String[] defaultNames;
	int[] defaultScores;

	/**
	 * Frames the current direction key has been held; 0 means all four are released, which a
	 * letter move needs first.
	 */
	int repeatCount;
	char[] editedName;
	/**
	 * Alphabet index chosen at each name slot, so stepping back restores it; 26 marks a cleared
	 * slot as blank.
	 */
	char[] letterHistory;
	long leaveTime;

	public HighScoreTable()
	{
		alphabet = new char[] { 'A',
								'B',
								'C',
								'D',
								'E',
								'F',
								'G',
								'H',
								'I',
								'J',
								'K',
								'L',
								'M',
								'N',
								'O',
								'P',
								'Q',
								'R',
								'S',
								'T',
								'U',
								'V',
								'W',
								'X',
								'Y',
								'Z',
								' ',
								'-',
								'.' };

		names   = new String[]
				  {
					  "TOM W     ", "ROADHOG   ", "NINA      ", "BULLY     ",
					  "DOSE      ", "ZERO      ", "MR. K     ", "PHANTASM  "
				  };
		scores = new int[]
				 {
					 24000, 16500, 12400, 9600, 6000, 3000, 1000, 500
				 };

		selectedRow = 0;
		editing = 0;
		alphabetIndex = 0;
		nameIndex = 0;
		editedName = new char[10];
		letterHistory = new char[8];
		repeatCount = 0;

		defaultNames = new String[]
					   {
						   "TOM W     ", "ROADHOG   ", "NINA      ", "BULLY     ",
						   "DOSE      ", "ZERO      ", "MR. K     ", "PHANTASM  "
					   };
		defaultScores = new int[]
						{
							24000, 16500, 12400, 9600, 6000, 3000, 1000, 500
						};

		leaveTime = 0;
	}

	public void paintScores(MellatoScreen g, Graphics aGfx)
	{
		int currentItem;
		g.drawBackground(aGfx);

		aGfx.setFont(g.boldFont);
		g.drawCenteredText(aGfx, g.messages[3], 6, 0);

		aGfx.setFont(g.smallFont);

		for (int i = 0; i < 8; i++)
		{
			g.drawTextAt(aGfx, "" + (i + 1) + ".", 14, ((60 + (i * 16)) - 26), 0xff0000);

			if (selectedRow == i && editing == 1)
			{
				aGfx.setColor(0x000000);
				aGfx.fillRect(46, (50 + (i * 20) - 26), 80, 20);
				g.drawTextAt(aGfx, names[i], 24, ((50 + (i * 14)) - 26), 0xffffff);
				g.drawTextAt(aGfx, "" + scores[i], 96, ((50 + (i * 14)) - 26), 0xff0000);
			}
			else
			{
				g.drawTextAt(aGfx, names[i], 34, ((60 + (i * 16)) - 26), 0xc00000);
				g.drawTextAt(aGfx, "" + scores[i], 120, ((60 + (i * 16)) - 26), 0x800000);
			}
		}

		// The names drawn above were set on the previous call, so each edit shows one paint later.
		if (editing == 1)
		{
			//row being edited
			currentItem = selectedRow;

			//draw name being edited
			names[currentItem] = String.valueOf(editedName);

			//select alphabet character
			if (nameIndex == 6)
				editedName[nameIndex] = ' '; //last slot stays blank
			else
			{
				editedName[nameIndex] = alphabet[alphabetIndex];
				letterHistory[nameIndex] = (char) alphabetIndex;
			}

			if ((g.directionKeys & 4) == 4) //previous character
			{
				repeatCount++;

				// Auto-repeat: one step on the first held frame, then one per frame after the
				// tenth, so holding 12 frames steps at frames 1, 11 and 12.
				if (repeatCount == 1 || repeatCount > 10)
				{
					alphabetIndex--;
				}

				if (alphabetIndex < 0)
				{
					// Wraps from 'A' to '.', index 28; the next-character branch wraps back to 0.
					alphabetIndex = alphabet.length - 1;
				}
			}
			else if ((g.directionKeys & 8) == 8) //next character
			{
				repeatCount++;

				if (repeatCount == 1 || repeatCount > 10)
				{
					alphabetIndex++;
				}

				if (alphabetIndex >= alphabet.length)
				{
					alphabetIndex = 0;
				}

			}
			else if ((g.directionKeys & 2) == 2 && repeatCount == 0) //next letter
			{
				// Runs only on a fresh press; setting repeatCount to 1 blocks repeats until the
				// keys are released. The new slot starts at 'A' and the cursor stops at 6.
				alphabetIndex = 0;

				if (nameIndex < 6)
				{
					nameIndex++;
				}

				repeatCount = 1;
			}
			else if ((g.directionKeys & 1) == 1 && repeatCount == 0) //previous letter
			{
				repeatCount = 1;
				// Blanks the slot being left, then steps back and resumes at that slot's recorded
				// letter; at slot 0 it only blanks.
				editedName[nameIndex] = ' ';
				letterHistory[nameIndex] = (char) 0x1A;

				if (nameIndex > 0)
				{
					nameIndex--;
					alphabetIndex = letterHistory[nameIndex];
				}
			}

			// With no key held, the cursor slot is blanked when frameCounter mod 4 is 0 or 1,
			// flashing two frames on and two off; the letter is written back on the next call.
			if (repeatCount == 0)
			{
				//cursor blink effect
				if ((MellatoScreen.frameCounter & 0x03) < 2)
				{
					editedName[nameIndex] = ' ';
					names[currentItem] = String.valueOf(editedName);
				}
			}

			/* Reset press state */
			if ((g.directionKeys & 0xf) == 0)
				repeatCount = 0;

			//confirm and store name
			if (g.firePressed == 1)
			{
				// The slot under the cursor is blanked before the name is kept, so only letters
				// passed with next letter remain.
				editedName[nameIndex] = ' ';
				names[currentItem] = String.valueOf(editedName);
				editing = 0;
				// Stays on the table two more seconds; nameIndex resets for the next entry.
				leaveTime = System.currentTimeMillis() + 2000;
				nameIndex = 0;
			}
		}

		//leave the table two seconds after name entry
		if (leaveTime > 0 && System.currentTimeMillis() > leaveTime)
		{
			MellatoScreen.state = 1;
			leaveTime = 0;
		}
	}

	/**
	 * Expands the quarter tables into full 360-entry tables
	 */

	public void buildRotationTables(MellatoScreen g)
	{
		// Each quarter table needs at least 91 entries, as i = 0 reads index 90. Sine mirrors
		// through 90 and negates past 180, e.g. i = 30 gives sin[120] = s[60] and sin[210] =
		// -s[30]; for cosine the second quarter is negated, so cos[90] = -c[90] and cos[270] =
		// c[90].
		for (int i = 0; i < 90; i++)
		{
			g.sinTable[i] = g.menuScreen.sinValues[i];
			g.sinTable[i + 90] = g.menuScreen.sinValues[90 - i];
			g.sinTable[i + 180] = (short) - g.menuScreen.sinValues[i];
			g.sinTable[i + 270] = (short) - g.menuScreen.sinValues[90 - i];

			g.cosTable[i] = g.menuScreen.cosValues[i];
			g.cosTable[i + 270] = g.menuScreen.cosValues[90 - i];
			g.cosTable[i + 180] = (short) - g.menuScreen.cosValues[i];
			g.cosTable[i + 90] = (short) - g.menuScreen.cosValues[90 - i];
		}
	}

	/**
	 * Load game images
	 */

	public void loadImages(MellatoScreen g)
	{
		int idx;
		String imagePath = "/res/";

		// A failed load ends the block through the empty catch, leaving that field and every later
		// one unchanged.
		try
		{
			//background images
			g.backgroundImages[0] = Image.createImage(imagePath + "sfback3.png");

			g.backgroundImages[1] = Image.createImage(imagePath + "vegas.png");
			g.backgroundImages[2] = Image.createImage(imagePath + "desert.png");
			g.backgroundImages[3] = Image.createImage(imagePath + "houston.png");

			g.backgroundImages[4] = Image.createImage(imagePath + "vegas2.png");
			g.backgroundImages[5] = Image.createImage(imagePath + "vegas3.png");

			g.bannerImage = Image.createImage(imagePath + "plate.png");
			g.smokeImage = Image.createImage(imagePath + "smkstrip.png");
			g.wreckSmokeImage = Image.createImage(imagePath + "smkstri2.png");

			g.signImagesA[0] = Image.createImage(imagePath + "des0.png");
			g.signImagesA[1] = Image.createImage(imagePath + "hr0.png");
			g.signImagesA[2] = Image.createImage(imagePath + "grass0.png");

			g.signImagesB[0] = Image.createImage(imagePath + "des2.png");
			g.signImagesB[1] = Image.createImage(imagePath + "hl0.png");
			g.signImagesB[2] = Image.createImage(imagePath + "grass2.png");

			g.signImagesC[0] = Image.createImage(imagePath + "des1.png");
			g.signImagesC[1] = Image.createImage(imagePath + "gr0.png");
			g.signImagesC[2] = Image.createImage(imagePath + "grass1.png");

			g.signImagesD[0] = Image.createImage(imagePath + "des3.png");
			g.signImagesD[1] = Image.createImage(imagePath + "gl0.png");
			g.signImagesD[2] = Image.createImage(imagePath + "grass3.png");

			g.bandImages[0] = Image.createImage(imagePath + "tun.png");
			g.bandImages[1] = Image.createImage(imagePath + "tun2.png");
			g.bandImages[2] = Image.createImage(imagePath + "wat.png");
			g.bandImages[3] = Image.createImage(imagePath + "wat2.png");

			g.spriteImages[0] = Image.createImage(imagePath + "ncar0.png");
			g.spriteImages[1] = Image.createImage(imagePath + "ncar1.png");
			g.spriteImages[2] = Image.createImage(imagePath + "ncar2.png");
			g.spriteImages[3] = Image.createImage(imagePath + "ncar3.png");
			g.spriteImages[4] = Image.createImage(imagePath + "ccar1.png");
			g.spriteImages[5] = Image.createImage(imagePath + "carside4.png");
			g.spriteImages[6] = Image.createImage(imagePath + "carside5.png");
			g.spriteImages[7] = Image.createImage(imagePath + "policecar.png");
			g.spriteImages[8] = Image.createImage(imagePath + "cow.png");

			g.bottomBar = Image.createImage(imagePath + "dash4.png");

			g.treeImages[0] = Image.createImage(imagePath + "tree1.png");
			g.treeImages[1] = Image.createImage(imagePath + "tree2.png");

			g.forwardIcon = Image.createImage(imagePath + "forward.png");
			g.backIcon = Image.createImage(imagePath + "back.png");
			g.policeImage = Image.createImage(imagePath + "mpolice.png");
			g.policeLightImage = Image.createImage(imagePath + "plight.png");
			g.wreckImage = Image.createImage(imagePath + "crash.png");

			for (idx = 0; idx < 4; idx++)
			{
				g.carIcons[idx] = Image.createImage(imagePath + "icar" + idx + ".png");
			}

			g.mineIcon = Image.createImage(imagePath + "head.png");
			g.finishImage = Image.createImage(imagePath + "trophy.png");

		}
		catch (Exception e)
		{
		}
	}

	public void insertScore(MellatoScreen g, int newScore)
	{
		//search for row to replace
		for (int i = 0; i < 8; i++)
		{
			//check if score is higher than current row
			if (newScore > scores[i])
			{
				selectedRow = i;

				//push lower scores down
				for (int n = 7; n > i; n--)
				{
					names[n] = names[n - 1];
					scores[n] = scores[n - 1];
				}

				//replace score in row
				scores[i] = newScore;
				names[i] = String.valueOf(g.playerName);
				break;
			}
		}
	}

	/**
	 * Reads size little-endian ints from offset + bufferOffset, adding 256 to negative bytes to
	 * make them unsigned: C0 5D 00 00 gives 192 + 93·256 = 24000. Returns offset advanced by 4 per
	 * int, without bufferOffset.
	 */
	private int readIntsLE(byte[] buffer, int offset, int bufferOffset, int[] dst, int size)
	{
		for (int i = 0; i < size; i++)
		{
			dst[i] = 0;
			dst[i] += buffer[offset + bufferOffset] < 0 ? 256 + buffer[offset + bufferOffset] : buffer[offset + bufferOffset];
			dst[i] += (buffer[offset + bufferOffset + 1] < 0 ? 256 + buffer[offset + bufferOffset + 1] : buffer[offset + bufferOffset + 1]) << 8;
			dst[i] += (buffer[offset + bufferOffset + 2] < 0 ? 256 + buffer[offset + bufferOffset + 2] : buffer[offset + bufferOffset + 2]) << 16;
			dst[i] += (buffer[offset + bufferOffset + 3] < 0 ? 256 + buffer[offset + bufferOffset + 3] : buffer[offset + bufferOffset + 3]) << 24;
			offset += 4;
		}
		return offset;
	}

	public void loadScores(MellatoScreen g, int resetScore)
	{
		char[] sbuffer = new char[10]; // Temporary name buffer
		int offset = 0;

		try
		{
			scoreStore = RecordStore.openRecordStore("gumhs", true);

			// An empty store or a reset saves the current table, not the defaults.
			if (scoreStore.getNumRecords() == 0 || resetScore == 1)
			{
				for (int i = 0; i < 8; i++)
				{
					// Exactly ten chars are read per name, so a shorter name throws and the empty
					// catch ends the save; each char keeps only its low byte.
					char[] tNames = names[i].toCharArray();

					for (int j = 0; j < 10; j++)
					{
						recordBuffer[offset] = (byte) tNames[j];
						offset++;
					}
				}

				offset = writeIntsLE(recordBuffer, offset, 0, scores, 8);

				if (scoreStore.getNumRecords() == 0)
				{
					scoreStore.addRecord(recordBuffer, 0, 256);
				}
				else
				{
					scoreStore.setRecord(1, recordBuffer, 0, 256);
				}
			}
			else
			{
				//One and only record
				recordBuffer = scoreStore.getRecord(1);

				for (int i = 0; i < 8; i++)
				{
					for (int j = 0; j < 10; j++)
					{
						// Casting a negative byte to char sign-extends it, so only bytes 0-127
						// come back as the character written.
						sbuffer[j] = (char) recordBuffer[offset];
						offset++;
					}
					names[i] = String.valueOf(sbuffer);
				}

				offset = readIntsLE(recordBuffer, offset, 0, scores, 8);
			}

			scoreStore.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Keeps one 16-byte settings record: bytes 0-1 zero, byte 2 level, byte 3 carType, bytes 4-6
	 * the low 24 bits of score.
	 */
	public void syncSettings(MellatoScreen g, int resetScore)
	{
		int temp;
		byte[] sbuffer = new byte[16]; // Settings record buffer

		try
		{
			settingsStore = RecordStore.openRecordStore("lang", true);

			if (settingsStore.getNumRecords() == 0 || resetScore == 1)
			{
				sbuffer[0] = 0;
				sbuffer[1] = 0;
				sbuffer[2] = (byte) MellatoScreen.level;
				sbuffer[3] = (byte) MellatoScreen.carType;

				// Little-endian: 70000 = 0x011170 gives bytes 0x70, 0x11, 0x01; bits above 24 are
				// dropped.
				sbuffer[4] = (byte) (g.score & 0xff);
				sbuffer[5] = (byte) ((g.score >> 8) & 0xff);
				sbuffer[6] = (byte) ((g.score >> 16) & 0xff);

				if (settingsStore.getNumRecords() == 0)
				{
					settingsStore.addRecord(sbuffer, 0, 16);
				}
				else
				{
					settingsStore.setRecord(1, sbuffer, 0, 16);
				}
			}
			else
			{
				//One and only record
				sbuffer = settingsStore.getRecord(1);
				MellatoScreen.level = sbuffer[2];
				MellatoScreen.carType = sbuffer[3];

				// Rebuilds the three bytes unsigned: 112 + 17·256 + 1·65536 = 70000.
				g.score = sbuffer[4] < 0 ? 256 + sbuffer[4] : sbuffer[4];
				temp = sbuffer[5] < 0 ? 256 + sbuffer[5] : sbuffer[5];
				g.score += (temp << 8);
				temp = sbuffer[6] < 0 ? 256 + sbuffer[6] : sbuffer[6];
				g.score += (temp << 16);
			}

			settingsStore.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Inverse of readIntsLE: 24000 is written as C0 5D 00 00.
	 */
	private int writeIntsLE(byte[] recordBuffer, int offset, int bufferOffset, int[] src, int size)
	{
		for (int i = 0; i < size; i++)
		{
			recordBuffer[offset + bufferOffset] = (byte) (src[i] & 0xff);
			recordBuffer[offset + bufferOffset + 1] = (byte) ((src[i] >> 8) & 0xff);
			recordBuffer[offset + bufferOffset + 2] = (byte) ((src[i] >> 16) & 0xff);
			recordBuffer[offset + bufferOffset + 3] = (byte) ((src[i] >> 24) & 0xff);

			offset += 4;
		}
		return offset;
	}

	public boolean isHighScore(int aScore)
	{
		boolean higher = false;

		for (int i = 0; i < 8; i++)
		{
			// Same strict test as insertScore, so true exactly when insertScore would place the
			// score; tying the lowest score is not enough.
			if (aScore > scores[i])
			{
				higher = true;
				break;
			}
		}

		return higher;
	}
}
