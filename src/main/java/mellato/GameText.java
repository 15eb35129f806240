package mellato;

import javax.microedition.lcdui.Canvas;

/**
 * The help pages and the soft-key layout. Labels are drawn by the game itself, so each one has to
 * sit over the key that acts on it: on this host the left soft key sends -6 and the right one -7.
 */
public class GameText
{
	/** Yes (是), "more" and the forward icon sit over the left soft key, which confirms (-6). */
	public static boolean confirmOnLeft;

	/** Whether drawBackground puts the back icon in the left corner instead of the right. */
	public static boolean backIconOnLeft;

	/** Whether -6 instead of -7 leaves the score and about screens. */
	public static boolean leaveWithLeftKey;

	public static String[] welcomeText = {
		"欢迎来到拉力赛！",
		"驾驶你的赛车",
		"从旧金山出发，",
		"跑完六段赛程，",
		"一路开到迈阿密。",
		"每段赛程都有",
		"七辆对手赛车，",
		"超过它们，",
		"争取第一名！",
		"沿途收集物品，",
		"穿过彩门",
		"可以获得更多分数。",
		"小心不要撞车，",
		"损坏满格时",
		"游戏就结束了。"
	};

	public static String[] raceDescription = {
		"比赛开始前",
		"请等待出发信号。",
		"冲过终点后",
		"按名次得分：",
		"第1名 2000分，",
		"第2名 1500分，",
		"名次越后得分越少。",
		"第1名另得10000分。",
		"连续穿过彩门，",
		"每个门的得分递增，",
		"从100分到900分。",
		"连过十个门",
		"可获得强行推进。",
		"错过一个门，",
		"连续计数重新开始。",
		"撞上路障、锥桶、",
		"牛或其他车辆",
		"都会增加损坏，",
		"损坏到100时",
		"赛车就被撞毁了。",
		"跑完六段赢得拉力赛。"
	};

	public static String[] controlsHelp = {
		"上或2：发动赛车",
		"下或8：刹车",
		"左或4：向左转",
		"右或6：向右转",
		"5或右软键：",
		"放出地雷",
		"左软键：暂停",
		"在菜单里：",
		"上下键选择，",
		"确定键或左软键",
		"确认，",
		"右软键返回。"
	};

	public static String[] carStatLabels = {
		"速度：最高车速",
		"加速：提速快慢",
		"控制：转向灵敏度",
		"刹车：减速能力",
		"引擎噪音：",
		"引擎声音大小",
		"一共有四辆赛车，",
		"在选车画面",
		"用上下键挑选，",
		"性能各不相同。"
	};

	public static String[] powerUpDescriptions = {
		"加速器：15秒内",
		"最高车速提高。",
		"警铃：10秒内提速，",
		"前方车辆让路。",
		"冻结：得到一颗地雷，",
		"放出后使前车停下。",
		"天外来客：附近的",
		"对手被吸起并减速。",
		"修理赛车：损坏减30。",
		"完全修复：损坏清零。",
		"超级保险杠：15秒内",
		"撞车不会损坏。",
		"强行推进：连过十门",
		"获得，车速大增。"
	};

	/**
	 * Called with each canvas before it is shown. The game draws its own soft-key labels, so the
	 * canvas takes the whole screen, and the flags match this host's soft keys: -6 on the left
	 * confirms, -7 on the right goes back.
	 */
	public static void update(Canvas canvas)
	{
		canvas.setFullScreenMode(true);
		confirmOnLeft = true;
		backIconOnLeft = false;
		leaveWithLeftKey = false;
	}
}
