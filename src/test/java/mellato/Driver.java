package mellato;

/**
 * Drives a race by key presses, as a careful player would: it keeps clear of cars and obstacles
 * ahead, takes gates and pickups when the way is clear, and steers against the curves.
 */
final class Driver
{
	private int held;

	/** Holds up until the car moves, then drives until the race is over or the frames run out. */
	void drive(int maxFrames)
	{
		MellatoScreen game = MellatoRally.instance.game;
		int frame = 0;
		while (frame < maxFrames && MellatoScreen.state == 3 && MellatoScreen.resultDeadline <= 0 && game.damage[0] < 100)
		{
			int key = 0;
			if (game.startFrames == 0 && game.speeds[0] == 0)
				key = Phone.UP;
			else if (game.startFrames == 0)
				key = steer(game);
			if (key != held)
			{
				if (held != 0)
					Phone.display().keyReleased(held);
				if (key != 0)
					Phone.display().keyPressed(key);
				held = key;
			}
			Phone.frames(1);
			frame++;
		}
		if (held != 0)
			Phone.display().keyReleased(held);
		held = 0;
	}

	private int steer(MellatoScreen game)
	{
		int position = MellatoScreen.lanes[0];
		// a car just ahead and alongside: drop back behind it
		for (int slot = 1; slot < 24; slot++)
		{
			int type = MellatoScreen.objectTypes[slot];
			if ((type == 1 || type == 44 || type == 47) && game.distances[slot] > 10 && game.distances[slot] < 45
					&& Math.abs(MellatoScreen.lanes[slot] - position) < 70 && game.speeds[0] > 60)
				return Phone.DOWN;
		}
		// where the car will be once the steering it has now runs out
		int limit = Math.max(150, (600 - game.speeds[0]) / 2);
		int coming = position + game.steering * limit / 150 * 3;
		int best = position, bestCost = Integer.MAX_VALUE;
		for (int lane = -190; lane <= 190; lane += 10)
		{
			int cost = Math.abs(lane - position) / 4;
			for (int slot = 1; slot < 24; slot++)
			{
				int type = MellatoScreen.objectTypes[slot];
				int ahead = game.distances[slot];
				if (type == -1 || ahead < 0 || ahead > 160)
					continue;
				int gap = Math.abs(MellatoScreen.lanes[slot] - lane);
				int near = 200 - ahead;
				if (type == 47)
					cost += gap < 110 ? near * 40 : 0;
				else if (type == 1 || type == 44 || type == 48)
					cost += gap < 90 ? near * 40 : 0;
				else if (type == 42)
					cost += gap < 80 ? near * 40 : 0;
				else if (type == 43)
					cost += gap < 50 ? near * 40 : 0;
				else if (type == 45 || type == 46)
					cost += gap < 100 ? near * 20 : 0;
				else if (type >= 55 && type <= 58 && game.triggered[slot] == 0)
					cost -= gap < 60 ? near * 4 : 0;
				else if (type >= 69 && type <= 75)
					cost -= gap < 30 ? near * 2 : 0;
			}
			if (cost < bestCost)
			{
				bestCost = cost;
				best = lane;
			}
		}
		if (best > coming + 12)
			return Phone.RIGHT;
		if (best < coming - 12)
			return Phone.LEFT;
		return 0;
	}
}
