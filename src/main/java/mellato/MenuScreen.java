package mellato;

/**
 * Quarter-wave sine and cosine for 0 to 90 degrees, scaled by 256; HighScoreTable.buildRotationTables
 * expands them into the 360-entry sinTable and cosTable.
 */
public class MenuScreen
{
	short[] sinValues = new short[91];
	short[] cosValues = new short[91];

	public MenuScreen()
	{
		for (int i = 0; i <= 90; i++)
		{
			sinValues[i] = (short) Math.floor(256 * Math.sin(Math.toRadians(i)) + 0.5);
			cosValues[i] = (short) Math.floor(256 * Math.cos(Math.toRadians(i)) + 0.5);
		}
	}
}
