/*
 * Runs a pseudo-3D racing game and its menus on a 176x208 canvas. paint stamps currentTime and
 * calls paintState, which switches on the static state field: loading (0), title (1), help (2),
 * race (3), high scores (4), car select (5), leg intro (6), about (7), main menu (30), score tally
 * (31), name entry (32), reset confirmation (33) and quit confirmation (34). In a race frame,
 * updatePlayer, updateLevelScript, updateScene and updateSprites move 24 object slots held in
 * parallel arrays. drawRoad, drawSlots, drawSmoke and drawHud then paint those slots. The key
 * callbacks only latch pressedKey, directionKeys and firePressed. Each state consumes them through
 * the inputLocked handshake, and the block at the end of paintState releases them.
 */
package mellato;

import app.ui.FullScreenCanvas;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that runs the game as a state machine keyed by the static state field. Each
 * paintState call draws one frame for the current state and consumes that frame's input.
 */
public class MellatoScreen extends FullScreenCanvas {
  /**
   * Key code latched by keyPressed. While it is nonzero keyPressed ignores new presses, so any
   * handler that acts on a key sets it back to 0. The codes -6 and -7 stay here for the states to
   * read as confirm and back.
   */
  int pressedKey;
  
  /**
   * Strip of smoke frames, 20 px each, which drawSmoke shows one at a time through a 20x19 clip.
   */
  Image smokeImage;
  
  /**
   * Six scenery images. The race branch of paintState picks one through
   * eventBackgrounds[eventIndex], and eventIndex 3 uses entries 1, 4 and 5 directly.
   */
  Image[] backgroundImages;
  
  /**
   * Current race event, indexing events, eventBackgrounds and skyColors. State 6 sets it to (level
   * - 1) * 3 and each type-37 object passed adds one, so level 2 starts at event 3.
   */
  int eventIndex;
  
  /**
   * Background image index for each of the 19 events, read in step with events.
   */
  int[] eventBackgrounds;
  
  /**
   * Sprites drawn in four quadrants by drawSlots. id & 3 picks 0..3 for rival cars, 4 is type 44,
   * 7 type 47, 5 and 6 types 45 and 46, and 8 type 48.
   */
  Image[] spriteImages;
  
  /**
   * Set to 1 when a type-50 object comes within 50 units. From then on updatePlayer only slows the
   * car, and the HUD shows finalRank instead of the live place.
   */
  int finishReached;
  
  /**
   * Horizontal road shift per row for the current bend, written by updateScene. updatePlayer
   * copies rows 0..109 into curveOffsets after taking off the player's lane term.
   */
  int[] curveProfile;
  
  /**
   * Bend strength from the track script, with its sign giving the direction. updateSprites drifts
   * the player by it, drawRoad decays it once curveActive is 0, and the race branch scrolls the
   * background with it.
   */
  int curveOffset;
  
  int straightTravel;
  
  /**
   * How far the current bend has reached, as a road row read from distanceRows. updateScene uses
   * it as the radius of the curve profile, and 110 marks a bend that has fully arrived.
   */
  int curveDepth;
  
  /**
   * Sum of the player's speed since the bend started; drawRoad shifts it right by 4 to index
   * distanceRows.
   */
  int curveDistance;
  
  int curveTravel;
  
  /**
   * 1 from a curve entry in the track script until a 0 entry ends the bend.
   */
  int curveActive;
  
  int[] sparkAngle;
  
  /**
   * Spark pool of 16 entries. 0 is free; otherwise the entry is the spark's age, counted 1..14 by
   * drawSparks, and its low bit picks a 4x2 or 2x4 block.
   */
  int[] sparkActive;
  
  int[] sparkX;
  
  int[] sparkY;
  
  /**
   * Vertical step of each spark, added to sparkY every frame and raised by one each time.
   */
  int[] sparkVy;
  
  /**
   * Items left to drop. A kind-2 pickup adds one, and key 5 or the -7 key spends one by spawning a
   * type-49 object 600 position units ahead.
   */
  int mines;
  
  /**
   * Vertical shake of the player car in pixels, usually 0. updatePlayer sets it from a random roll
   * at speed, and alternates 0 and 1 while the car scrapes the roadside.
   */
  int carJitter;
  
  Image bottomBar;
  
  /**
   * Strip drawn through a 23x25 clip at x 140. Drawing it at x 117 instead shows the part 23 px
   * further right, and that switch makes the light flash.
   */
  Image policeLightImage;
  
  /**
   * Four colour variants of base_colors, one per carType, built by resetGame.
   */
  int[][] carColors;
  
  /**
   * The first 20 colours of each carColors variant at half brightness.
   */
  int[][] carShadeColors;
  
  public static String[] carNames = new String[] { "奥迪", "保时捷", "本田", "法拉利" };
  
  static int carType = 0;
  
  /**
   * Five bar values per car for the car-select screen, drawn at 4 px per point, so 20 fills the
   * whole 80 px bar.
   */
  static int[][] carRatings = new int[][] { { 18, 10, 10, 14, 16 }, { 10, 16, 20, 16, 18 }, { 15, 20, 14, 12, 14 }, { 20, 12, 5, 14, 16 } };
  
  /**
   * Name-entry key under the cursor. It is kept within 0..27, so the last four keyLabels entries
   * can never be chosen.
   */
  int keyboardCursor;
  
  /**
   * Second colour pair of the 16 stripe markers; drawRoad writes it into stripeShades.
   */
  int[] gradientColors;
  
  /**
   * Colour pair of the stripe markers. drawRoad also compares the current stripe colour with 255
   * to choose between sign sets A/B and C/D.
   */
  int[] barColors;
  
  /**
   * Trig lookups indexed by whole degrees 0..359; every caller keeps its angle inside that range.
   */
  short[] cosTable;
  
  /**
   * Player position in distance units (positions >> 4) plus 300, refreshed each frame; script
   * objects are placed relative to it.
   */
  int spawnHorizon;
  
  /**
   * Entry of trackScripts[level - 1] to run next. It advances each time stripe counter 0 wraps.
   */
  int scriptIndex;
  
  /**
   * Drawn in place of the car once damage[0] reaches LIFE_MAX.
   */
  Image wreckImage;
  
  /**
   * 16 markers that scroll along the road, held in sixteenths of a distanceRows index.
   * updateLevelScript adds the speed each frame and wraps each one at roadLength << 4, and
   * drawRoad colours the row each marker maps to.
   */
  int[] stripeOffsets;
  
  /**
   * Live place, 1 plus the rivals more than 500 position units ahead, recomputed by drawHud every
   * frame.
   */
  int currentRank;
  
  int lapCount;
  
  int lapTime;
  
  int bestTime;
  
  /**
   * Vertical offset of the bottom dashboard. initLevel sets 30, and drawHud lowers it by 1 per
   * frame down to -30, which slides the bar up into view.
   */
  int dashboardOffset;
  
  /**
   * Menu item background, drawn once behind each of the six main-menu labels.
   */
  Image bannerImage;
  
  Image warningImage;
  
  /**
   * With bandLastRow, the row range most recently set by a band object in drawSlots, copied into
   * that slot's roadBands triple.
   */
  int bandFirstRow;
  
  int bandLastRow;
  
  /**
   * Flat triangle lists made by makeSprite, nine shorts per triangle, drawn by drawPolygons on the
   * car-select screen.
   */
  short[][] carPolygons;
  
  /**
   * Place at the finish, 1..8. resetGame uses it to choose the next starting grid, and the tally
   * reads placeBonuses[finalRank - 1].
   */
  int finalRank;
  
  /**
   * 1 while the FIRE action is held. keyPressed sets it, and keyReleased or the end-of-frame input
   * block clears it.
   */
  int firePressed;
  
  Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  
  Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
  
  /**
   * Asks the next race frame to redraw the road and background in full. Resuming from pause sets
   * it, and so does showNotify during a race.
   */
  boolean redrawScene;
  
  /**
   * Lets one race frame paint under the pause menu after the player returns from help.
   */
  boolean showRaceFrame;
  
  Image forwardIcon;
  
  /**
   * 1 while help was opened from the pause menu, so the back key returns to the race instead of
   * the main menu.
   */
  int helpFromPause;
  
  /**
   * Time at which the wreck box gives way to the tally, 0 when no wreck is pending. addDamage sets
   * it 5000 ms ahead.
   */
  static long wreckDeadline;
  
  /**
   * Base subtracted from the system clock in paint. Resuming adds the time spent paused, so no
   * timer advances during a pause.
   */
  static long startTime;
  
  /**
   * currentTime at the moment the pause menu opened.
   */
  static long pauseTime;
  
  /**
   * Milliseconds since startTime, refreshed by paint before each paintState. Every cooldown and
   * deadline is compared against it.
   */
  static long currentTime;
  
  /**
   * Colours of the gate banner by gateStreak, and of the nine tally rows in state 31.
   */
  static int[] palette = new int[] {
      16711680, 40960, 255, 12583104, 8421376, 41120, 6316128, 10514496, 0, 40960,
      255, 12583104 };
  
  /**
   * Consecutive gates passed, 0..9. It picks the gate banner's label and colour and the gateCounts
   * row that gets credited.
   */
  int gateStreak;
  
  /**
   * Points per gate at each streak step. The tally adds gatePoints[row] once for each count in
   * gateCounts[row].
   */
  int[] gatePoints;
  
  /**
   * Gates passed at each streak step during the run. The tally counts them down to zero while
   * adding their points.
   */
  int[] gateCounts;
  
  /**
   * Tally row being counted in state 31; 9 means finished.
   */
  int tallyRow;
  
  /**
   * currentTime at which the next tally step may run.
   */
  long nextTallyTime;
  
  /**
   * Roadside sign images with one entry per currentEvent value. A and B go with stripe colour 255
   * and C and D with any other colour; A and C sit at the right edge, B and D at the left.
   */
  Image[] signImagesA;
  
  Image[] signImagesB;
  
  Image[] signImagesC;
  
  Image[] signImagesD;
  
  /**
   * events[eventIndex], used by drawRoad as the frame index into the four sign arrays.
   */
  int currentEvent;
  
  /**
   * Per car: [0] top speed, [1] added to the acceleration cap of 8, [2] steering step and
   * per-mille speed lost while turning, [3] speed shed per frame above the cap, [4] player speed
   * that makes an idle type-47 car start a chase.
   */
  static int[][] carSpecs = new int[][] { { 280, 8, 12, 10, 80 }, { 240, 12, 20, 12, 60 }, { 260, 16, 14, 5, 120 }, { 300, 10, 8, 10, 80 } };
  
  HighScoreTable scoreTable;
  
  /**
   * Vertical offset added to each road row's y, zero on flat track. updateScene rebuilds rows
   * 0..109 while a hill is active, and drawSlots reads it at y + hillRowShift.
   */
  int[] hillOffsets;
  
  /**
   * Hill animation state, reset by resetGame and restarted by the script. hillRowShift offsets
   * lookups into hillOffsets, hillAngle is the sine phase, and hillScan and hillProgress window
   * the hill; hillStrength above 0 means a hill is active and divides its height.
   */
  int hillRowShift = 400;
  
  int hillAngle = 150;
  
  int hillScan = 500;
  
  int hillProgress = 500;
  
  int hillStrength = 0;
  
  /**
   * Handshake flag. It is 1 after a handler has acted on a key, so no other handler acts on the
   * same press; the end-of-frame block clears it once the key is gone.
   */
  int inputLocked;
  
  int finished;
  
  /**
   * Sky gradient per event, 13 colours each filled by setPalette. The race branch draws row
   * eventIndex above the background.
   */
  int[][] skyColors;
  
  /**
   * Three horizontal background scroll offsets, moved on bends and wrapped into -176..0 by the
   * race branch. Entry 0 places the background image.
   */
  int[] parallaxOffsets;
  
  /**
   * Small car icons indexed by carType for the player and by rival & 3 for rivals on the HUD
   * progress bar.
   */
  Image[] carIcons;
  
  /**
   * Held directions as bits, set by keyPressed: 1 left, 2 right, 4 up, 8 down.
   */
  int directionKeys;
  
  /**
   * Crossings recorded per scanline by rasterizeEdge. fillSpans fills the rows that hold exactly
   * two and clears them.
   */
  int[] rowCounts;
  
  /**
   * Maps 469 - distance to a road screen row 0..109, filled by initTables; entries below the
   * copied data stay 0.
   */
  int[] distanceRows;
  
  /**
   * Number of distanceRows entries in use (233 plus roaddata's length), which is also the wrap
   * length of stripeOffsets.
   */
  int roadLength;
  
  /**
   * Loading step in state 0; the progress bar is introStep * 8 px wide.
   */
  int introStep;
  
  /**
   * Final horizontal shift of each road row: the bend profile minus the player's lane term. Every
   * roadside x adds it for its row.
   */
  int[] curveOffsets;
  
  /**
   * Highlighted main-menu item, 0..5.
   */
  int menuSelection;
  
  /**
   * Item picked in the main menu, or -1 when none is pending.
   */
  int chosenMenuItem;
  
  /**
   * Four floating-message slots. messageIds holds an offset from messages[110], with 0 meaning
   * free, and messageY holds the slot's current y.
   */
  int[] messageIds;
  
  int[] messageY;
  
  int horizonY;
  
  int trackY;
  
  /**
   * Help page 0..4 shown in state 2.
   */
  int helpPage;
  
  Image backIcon;
  
  int pos;
  
  int selectCount;
  
  /**
   * Labels of the 32 name-entry keys, 8 per row. Index 26 types a space and 27 deletes.
   */
  public static String[] keyLabels = new String[] {
      "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", 
      "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", 
      "U", "V", "W", "X", "Y", "Z", " ", "<", "", "", 
      "", "" };
  
  /**
   * Damage per slot. damage[0] is the player's, shown as a bar of up to 10 blocks, and reaching
   * LIFE_MAX wrecks the car.
   */
  int[] damage;
  
  /**
   * Rotation phase in degrees 0..359 for types 49 and 69..76, advanced while they are drawn.
   */
  int[] phases;
  
  /**
   * angles[0] gets the steering frame 0..14 computed in updateSprites.
   */
  int[] angles;
  
  /**
   * Gate outcome for types 55..58: 0 not decided, 1 passed within 80 lanes of the player, 2
   * missed.
   */
  int[] gateResult;
  
  /**
   * How high a car is lifted, 0..30. It rises while powerUpEnds[3] is nonzero and the car is
   * within 150 distance units, and a car lifted 10 or more cannot bump the player.
   */
  int[] liftHeights;
  
  /**
   * Per-slot hit state. handleHit sets 1 on first contact and types 42 and 43 raise it as their
   * debris spreads. Values of 4096 and above mark a car hit by a type-49 object; they count down
   * to 4096 and then reset to 0.
   */
  int[] hitFlag;
  
  /**
   * Debris animation time for types 42 and 43, growing by 5 per frame until the slot is freed.
   */
  int[] debrisTimers;
  
  /**
   * Type of each of the 24 slots: 0 is the player in slot 0, slots 1..7 are rivals, and slots
   * 8..23 hold spawned objects; -1 is free.
   */
  static int[] objectTypes = new int[24];
  
  /**
   * Lateral position per slot, 0 at the road centre. The player is clamped to ±220 (±240 early in
   * level 1) and rivals to ±200.
   */
  static int[] lanes = new int[24];
  
  /**
   * Slot ids sorted by distance, farthest first, rebuilt by updateSprites so drawSlots paints far
   * objects before near ones.
   */
  int[] drawOrder;
  
  /**
   * 1 once a slot's trigger has fired within 50 units of the player.
   */
  int[] triggered;
  
  /**
   * Track position per slot, in sixteenths of a distance unit.
   */
  static int[] positions = new int[24];
  
  /**
   * Position gain per frame for each slot; speeds[0] is the player's speed.
   */
  int[] speeds;
  
  /**
   * (positions - positions[0]) >> 4 per slot, recomputed by updateSprites; negative means behind
   * the player.
   */
  int[] distances;
  
  /**
   * Last screen x of each slot's sprite, written by updateSprites and by the type 45/46/48 drawing
   * branch.
   */
  static int[] screenXs = new int[24];
  
  Image mineIcon;
  
  /**
   * Selects the paintState branch. Most changes go through setState.
   */
  public static int state = 0;
  
  /**
   * Pause-menu item: 0 continue, 1 help, 2 quit.
   */
  int menuOption;
  
  /**
   * Inner dot colour per pickup kind 0..7.
   */
  int[] accentColors;
  
  /**
   * Expiry times in currentTime ms per pickup kind. Kinds 0 and 1 raise top speed by 40, and 1
   * also flashes the siren and moves cars ahead aside. 3 lifts cars and shows the banner, and 6
   * blocks obstacle damage. 6 and 7 both cancel bump slowdown and damage, and 7, earned by a full
   * gate streak, adds 80 top speed and stops drift and pulls.
   */
  long[] powerUpEnds;
  
  public static String[] cityNames = new String[] { "旧金山", "拉斯维加斯", "图森", "圣安东尼奥", "休斯敦", "新奥尔良", "迈阿密" };
  
  Image wreckSmokeImage;
  
  /**
   * Left x of the player car on screen.
   */
  int baseX;
  
  /**
   * Name typed in state 32. Loading fills it with ten spaces.
   */
  char[] playerName;
  
  int score;
  
  /**
   * Name length carried between frames of state 32.
   */
  int savedNameLength;
  
  /**
   * Strip of car frames loaded from /res/mcarN.png for the chosen carType when a race starts.
   */
  Image playerCarImage;
  
  /**
   * Each slot's lane at the end of its last update. pullTowards uses the player's entry to undo a
   * sideways move.
   */
  static int[] lastLanes = new int[24];
  
  /**
   * Time the police chase ends, 0 when none. A kind-1 pickup sets it to now, which sends the
   * police panel out of view.
   */
  long chaseUntil;
  
  /**
   * 1 while a chasing type-47 car is less than 20 distance units ahead, which includes being
   * behind.
   */
  int policeClose;
  
  /**
   * Vertex scratch for fillPolygon, 14 entries; callers fill the first vertexCount before each
   * call.
   */
  int[] polyX;
  
  int[] polyY;
  
  /**
   * Rows 0 and 1 hold the first two edge crossings of each scanline, read by fillSpans.
   */
  int[][] edgeBuffer;
  
  /**
   * Page of the pause overlay, 0 for the menu and 1 for the quit confirmation; setState resets it
   * to 0.
   */
  int pausePage = 0;
  
  /**
   * While nonzero, rivals do not steer around each other. It counts down once per race frame after
   * the start.
   */
  int flashTimer;
  
  /**
   * 1 after a wreck ended the race. It stops the race update in state 3, ends the run at the
   * tally, and is cleared when the tally is confirmed.
   */
  static long wrecked = 0L;
  
  /**
   * Bonus by finishing place, indexed by place minus one: first gets 2000 and eighth 100.
   */
  int[] placeBonuses;
  
  /**
   * Place bonus waiting to be added by the first tally step.
   */
  int pendingBonus;
  
  Random random;
  
  /**
   * Band triples (type, last row, first row) per slot, written by drawSlots and read by drawRoad
   * for slots 8..23.
   */
  int[] roadBands;
  
  /**
   * True once the title image has loaded; paint draws nothing until then.
   */
  private boolean initialized;
  
  /**
   * x of the police panel, sliding between -130 (out of view) and -30.
   */
  int policePanelX;
  
  /**
   * Shift added to every road x. Road geometry is centred on x 175, and 175 - 86 = 89 lands near
   * the middle of the 176 px screen.
   */
  int baseOffset;
  
  /**
   * Turntable angle of the car model in car select, raised 10 degrees per frame.
   */
  int carAngle;
  
  /**
   * First help line shown; each page clamps it to its own maximum.
   */
  int helpScroll;
  
  short[] sinTable;
  
  Image policeImage;
  
  /**
   * Smoke pool of 8 entries. smokeFrame 0 is free and 1..6 picks the strip frame; smokeAngle
   * indexes the trig tables.
   */
  int[] smokeAngle;
  
  int[] smokeFrame;
  
  int[] smokeX;
  
  int[] smokeY;
  
  /**
   * Sign and scenery set for each of 19 events, stored into currentEvent. Level L starts at entry
   * (L - 1) * 3, and type-37 objects step further.
   */
  int[] events;
  
  /**
   * Race number within a run, 1..6. It returns to 1 when a run ends or the scores are reset.
   */
  public static int level = 1;
  
  /**
   * Time after which the result box moves on to the tally, 0 while racing. A type-41 object sets
   * it, and so does updatePlayer once the finished car has stopped.
   */
  static long resultDeadline;
  
  /**
   * 1 while the start panel scrolls its first text; drawHud clears it once the text passes -170.
   */
  int panelScrolling;
  
  /**
   * Time before which the start panel waits at a stop. initLevel sets 0, so the panel does not
   * wait.
   */
  long panelHoldUntil;
  
  /**
   * 1 at level start, then counts race frames until the start panel finishes, after which it is
   * START_OVER and racing begins. Steering, acceleration, bumps and pausing all wait for 0.
   */
  int startFrames;
  
  /**
   * Index 0..2 of the next stop in drawHud's panelStops.
   */
  int panelStop;
  
  /**
   * Start panel text offset, passed to drawFontText as its cell shift.
   */
  int panelOffset;
  
  /**
   * Steering input, -28..28, with negative meaning left.
   */
  int steering;
  
  /**
   * About-screen lines filled by loadInfoStrings.
   */
  public static String[] aboutLines = new String[9];
  
  /**
   * Entries 0..5 are the main-menu items in the order enterState numbers them, and 6..9 are help
   * page titles.
   */
  public static String[] labels = new String[] { 
      "开始", "设置", "排行榜", "帮助", "关于", 
      "退出", "游戏规则", "按键说明", "赛车性能", "物品说明" };
  
  /**
   * Text by index. From 110 on it is the floating-message and timer-label block, so showMessage(k)
   * shows messages[110 + k] and the HUD timer of kind i shows messages[111 + i].
   */
  public static String[] messages = new String[] { 
      "游戏暂停", "任务完成", "游戏结束", "排行榜", "试玩版", 
      "返回", "确定", "载入中...", "您的车", "被撞毁了！", 
      "关卡", "最终", "成绩", "排名 = ", "得分", 
      "过门得分", "得分", "至", "音乐 开", "音乐 关", 
      "继续游戏", "是", "否", "退出", "更多", 
      "获得", "失败 ！", "输入姓名", 
      "", "", "", "", "", "", "", "", "", "", 
      "", "", "", "", "", "", "", "", "", "", 
      "", "", "", "", "", "", "", "", "", "", 
      "", "", "", "", "", "", "", "", "", "", 
      "", "", "", "", "", "", "", "", "", "", 
      "", "", "", "", "", "", "", "", "", "", 
      "", "", "", "", "", "", "", "", "", "", 
      "", 
      "退出游戏", "游戏重置？", "是", "否", 
      "速度", "加速", "控制", "刹车", 
      "引擎噪音", "关", "开", "", 
      "加速器", "警铃", "冻结", "天外来客", 
      "修理赛车", "完全修复", "超级保险杠", "强行推进", 
      "100分", "200分", "300分", "400分", 
      "500分", "600分", "700分", "800分", 
      "900分", "强行推进", "", "开始", 
      "帮助", "关于", "设置", "退出", 
      "", "声音", "音乐", "重置游戏", 
      "退出", "选择赛车", "你取得了", "恭喜！", 
      "你赢得了", "拉力赛", "10000分", "按任意键继续", 
      "过关", "关卡", "完成", "启动引擎", 
      "准备，出发" };
  
  MenuScreen menuScreen;
  
  /**
   * Per-quadrant sprite offsets, copied from row zk of offsetTable before a car sprite's four
   * quadrants are drawn.
   */
  int[] bodyOffsetX;
  
  int[] bodyOffsetY;
  
  /**
   * 1 while the race is paused. Menu choices 1, 2 and 5 also set it, and resetGame clears it.
   */
  int paused;
  
  int bumped;
  
  /**
   * Ground offset passed into drawSlots. After drawRoad it holds the last drawn row's hill offset.
   */
  int groundY;
  
  /**
   * Hill offset of each road row as drawRoad drew it; drawSlots reads it for each object's row.
   */
  int[] rowGroundY;
  
  /**
   * Completed frames, raised by refresh after each paint. Most blink and animation cycles mask it.
   */
  public static int frameCounter = 0;
  
  Image titleBackground;
  
  /**
   * Topmost screen y of the road, from updateScene, and 100 on flat track. fillPolygon reuses it
   * as the first row it rasterized.
   */
  int minRowIndex;
  
  /**
   * Road row at minRowIndex; drawRoad skips road rows before it.
   */
  int crestRow;
  
  int scrollY;
  
  Image[] treeImages;
  
  Image finishImage;
  
  /**
   * Band images indexed by band type minus 1.
   */
  Image[] bandImages;
  
  /**
   * Band type computed by the current drawSlots branch; drawRoad resets it to 0.
   */
  int bandType;
  
  /**
   * Top y of the last type-5 band, read by a type-6 slot to fill the gap above it.
   */
  int clipTop;
  
  /**
   * Sixteen greys rising then falling; the banner masks them into red and yellow tints.
   */
  static int palette2[] = new int[] { 8421504, 9474192, 10526880, 11579568, 12632256, 13684944, 14737632, 15790320, 15790320, 15790320, 14737632, 13684944, 12632256, 11579568, 10526880, 9474192 };
  
  /**
   * y of the banner, from -20 (out of view) to 0.
   */
  int ufoBannerY;
  
  /**
   * Eight x lists per road row, filled by initTables. Pairs 0/3 and 1/2 are the road edges and the
   * wider roadside, and 4, 5, 6, 7 are inner lines; each pair spreads apart as the row index
   * grows.
   */
  int[][] edges;
  
  /**
   * Sets every field to its starting value and loads only the title image. The remaining loading
   * runs one step per frame in state 0, so the progress bar can advance between steps.
   */
  public MellatoScreen() {
    playerName = new char[10];
    keyboardCursor = 0;
    savedNameLength = 0;
    horizonY = 176;
    trackY = 88;
    carPolygons = new short[4][];
    carColors = new int[4][];
    carShadeColors = new int[4][20];
    ufoBannerY = 0;
    menuSelection = 0;
    chosenMenuItem = -1;
    bumped = 0;
    gateStreak = 0;
    phases = new int[24];
    drawOrder = new int[24];
    angles = new int[24];
    debrisTimers = new int[24];
    hitFlag = new int[24];
    speeds = new int[24];
    damage = new int[24];
    liftHeights = new int[24];
    triggered = new int[24];
    gateResult = new int[24];
    distances = new int[24];
    // The 13 columns match the rows written by setPalette.
    skyColors = new int[20][13];
    helpPage = 0;
    helpScroll = 0;
    // 120 entries per row; initTables fills rows 0..110, and drawRoad reads up to row 110.
    edges = new int[8][120];
    // updatePlayer writes entries 0..109 every frame.
    curveOffsets = new int[470];
    curveProfile = new int[720];
    hillOffsets = new int[720];
    edgeBuffer = new int[8][220];
    // Sized past the 208 rasterized rows so fillSpans's check at row 208 stays in bounds.
    rowCounts = new int[220];
    polyX = new int[] { 20, 200, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    polyY = new int[] { 220, 220, 380, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    baseX = 66;
    menuOption = 0;
    selectCount = 0;
    pos = 0;
    policePanelX = -110;
    chaseUntil = 0L;
    policeClose = 0;
    flashTimer = 0;
    baseOffset = -86;
    currentEvent = 1;
    distanceRows = new int[500];
    roadLength = 0;
    crestRow = 0;
    scrollY = 0;
    carJitter = 0;
    mines = 0;
    powerUpEnds = new long[10];
    startFrames = 1;
    panelScrolling = 1;
    dashboardOffset = 30;
    panelOffset = 100;
    panelHoldUntil = 0L;
    panelStop = 0;
    finishReached = 0;
    paused = 0;
    redrawScene = false;
    showRaceFrame = false;
    currentRank = 0;
    finalRank = 8;
    score = 0;
    pendingBonus = 0;
    // Entry 8 would serve a ninth place, which finalRank never exceeds.
    placeBonuses = new int[] { 2000, 1500, 1200, 1000, 800, 600, 400, 200, 100 };
    gateCounts = new int[] { 
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0 };
    gatePoints = new int[] { 
        100, 200, 300, 400, 500, 600, 700, 800, 900, 0, 
        0, 0 };
    tallyRow = 0;
    nextTallyTime = 0L;
    directionKeys = 0;
    pressedKey = 0;
    firePressed = 0;
    inputLocked = 0;
    finished = 0;
    helpFromPause = 0;
    stripeOffsets = new int[32];
    rowGroundY = new int[120];
    parallaxOffsets = new int[] { 0, -80, 0 };
    curveDepth = 0;
    curveDistance = 0;
    curveTravel = 0;
    straightTravel = 0;
    steering = 0;
    scriptIndex = 0;
    spawnHorizon = 0;
    bandType = 0;
    clipTop = 0;
    smokeFrame = new int[8];
    smokeX = new int[8];
    smokeY = new int[8];
    smokeAngle = new int[8];
    sparkActive = new int[16];
    sparkX = new int[16];
    sparkY = new int[16];
    sparkVy = new int[16];
    sparkAngle = new int[16];
    bodyOffsetX = new int[4];
    bodyOffsetY = new int[4];
    bandLastRow = 0;
    bandFirstRow = 0;
    curveOffset = 0;
    curveActive = 0;
    // events and eventBackgrounds are read with the same eventIndex.
    events = new int[] {
        1, 2, 0, 1, 0, 0, 1, 0, 2, 1,
        2, 2, 1, 2, 2, 1, 2, 2, 1 };
    eventBackgrounds = new int[] {
        0, 0, 2, 1, 2, 2, 3, 2, 2, 3,
        2, 2, 3, 2, 0, 3, 2, 2, 3 };
    eventIndex = 0;
    scoreTable = new HighScoreTable();
    menuScreen = new MenuScreen();
    random = new Random();
    introStep = 0;
    messageIds = new int[4];
    messageY = new int[4];
    roadBands = new int[72];
    accentColors = new int[] { 65280, 255, 16711680, 4210752, 12632256, 16711935, 16711935, 16776960 };
    gradientColors = new int[] { 32768, 24576 };
    barColors = new int[] { 255, 14737632 };
    carAngle = 0;
    sinTable = new short[360];
    cosTable = new short[360];
    initialized = false;
    backgroundImages = new Image[6];
    treeImages = new Image[4];
    carIcons = new Image[4];
    spriteImages = new Image[9];
    signImagesA = new Image[3];
    signImagesB = new Image[3];
    signImagesC = new Image[3];
    signImagesD = new Image[3];
    bandImages = new Image[4];
    // If the title image fails to load, the constructor returns with initialized still false, and
    // paint then draws nothing.
    if (!initialized)
      try {
        titleBackground = Image.createImage("/res/title.png");
        state = 0;
        initialized = true;
      } catch (Exception e) {
        return;
      }  
  }
  
  // Draws the horizontal spans between the two edge crossings recorded for each scanline.
  void fillSpans(Graphics g, int c) {
    g.setColor(c);
    // Starts at the topmost row rasterizeEdge reached, clamped into 0..207.
    int r = this.minRowIndex;
    if (r < 0)
      r = 0; 
    if (r > 207)
      r = 207; 
    // Filling stops at the first row that does not hold exactly two crossings, so a polygon whose
    // rows run without a gap is filled in one pass.
    while (this.rowCounts[r] == 2 && r < 208) {
      int s = this.edgeBuffer[0][r];
      int e = this.edgeBuffer[1][r];
      // The span runs from the lesser crossing, both ends included; crossings 10 and 4 give x 4
      // and width 7.
      int w = Math.abs(e - s) + 1;
      int x = (s < e) ? s : e;
      if (x + w >= 0 && x < 176) {
        // Left clip: crossings -10 and 20 give w 31 and x -10, then w 21 and x 0, so pixels 0..20
        // are drawn.
        if (x < 0) {
          w += x;
          x = 0;
        } 
        // Right clip: x 170 with w 20 exceeds 175, so w becomes 6 and pixels 170..175 are drawn.
        if (x + w > 176 - 1)
          w = 176 - x; 
        if (w > 0)
          g.drawLine(x, r, x + w - 1, r); 
      } 
      // Rows are cleared as they are filled, so the next polygon starts from empty counts.
      this.rowCounts[r] = 0;
      r++;
    } 
  }
  
  /**
   * Zeroes the crossing counts of all 208 screen rows; loading calls it before any polygon is
   * drawn.
   */
  private void clearRowCounts() {
    for (int i = 0; i < 208; i++)
      this.rowCounts[i] = 0; 
  }
  
  // Walks the edge from (x0, y0) to (x1, y1) and stores its x for each scanline it crosses.
  void rasterizeEdge(int y0, int y1, int x0, int x1) {
    int xi = 1;
    int yi = 1;
    int t = 0;
    boolean newRow = true;
    // The top row is the smaller y, whichever end it belongs to.
    int topRow = (y0 < y1) ? y0 : y1;
    int bottomRow = (y0 < y1) ? y1 : y0;
    // An edge starting above the screen can make this negative; fillSpans clamps it back to 0.
    if (topRow < this.minRowIndex)
      this.minRowIndex = topRow; 
    // An edge wholly off screen adds no crossings, but minRowIndex was already lowered above.
    if (topRow > 207 || bottomRow < 0)
      return; 
    int dx = x1 - x0;
    int dy = y1 - y0;
    if (dy < 0) {
      dy = -dy;
      yi = -1;
    } 
    if (dx < 0) {
      dx = -dx;
      xi = -1;
    } else if (dx == 0) {
      dx = dy;
      xi = 0;
    } 
    int y = y0;
    int x = x0;
    // X-major walk: x steps every iteration and y steps when the error t reaches dx, and newRow
    // lets only the first x on each row count. Edge (0,0)-(6,2) records x 0 on row 0 and x 3 on
    // row 1, and skips row 2 as the bottom row.
    if (dx > dy) {
      for (int j = 0; j <= dx; j++) {
        if (y >= 0 && y < 208 && newRow && y != bottomRow) {
          // Only the first two crossings are stored, but the count keeps rising so fillSpans can
          // tell the row is not a single span.
          if (this.rowCounts[y] < 2)
            this.edgeBuffer[this.rowCounts[y]][y] = x; 
          this.rowCounts[y] = this.rowCounts[y] + 1;
          newRow = false;
        } 
        x += xi;
        t += dy;
        if (t >= dx) {
          t -= dx;
          y += yi;
          newRow = true;
        } 
      } 
    } else {
      // Y-major walk: one crossing per row, with x stepping when the error reaches dy. Edge
      // (0,0)-(2,6) records x 0, 0, 1, 1, 2, 2 on rows 0..5 and skips row 6.
      for (int j = 0; j <= dy; j++) {
        // The row at bottomRow is skipped so a vertex shared by two edges is counted once.
        if (y >= 0 && y < 208 && y != bottomRow) {
          if (this.rowCounts[y] < 2)
            this.edgeBuffer[this.rowCounts[y]][y] = x; 
          this.rowCounts[y] = this.rowCounts[y] + 1;
        } 
        y += yi;
        t += dx;
        if (t >= dy) {
          t -= dy;
          x += xi;
        } 
      } 
    } 
  }
  
  // Fills the polygon held in polyX/polyY with vertexCount vertices, closing it back to the first
  // vertex.
  void fillPolygon(Graphics g, int c, int vertexCount) {
    // During a race this returns at once, so minRowIndex, which updateScene set for the road, is
    // not overwritten.
    if (state == 3)
      return; 
    int x = 0, y = 0;
    // Starts above every real row so the first edge lowers it to that edge's top.
    this.minRowIndex = 208;
    int prevX = this.polyX[0];
    int prevY = this.polyY[0];
    for (int z = 0; z < vertexCount - 1; z++) {
      x = this.polyX[z + 1];
      y = this.polyY[z + 1];
      // Horizontal edges are skipped; they add no crossings to any row.
      if (prevY != y)
        rasterizeEdge(prevY, y, prevX, x); 
      prevX = x;
      prevY = y;
    } 
    int firstX = this.polyX[0];
    int firstY = this.polyY[0];
    // Closes the outline from the last vertex back to the first. With vertexCount below 2 the loop
    // never runs, x and y stay 0, and this edge starts at (0, 0).
    if (y != firstY)
      rasterizeEdge(y, firstY, x, firstX); 
    fillSpans(g, c);
  }
  
  /**
   * Expands an indexed triangle list into nine shorts per triangle (x, y, z of three vertices),
   * scaling each axis. indices is read in threes; index 2 reads vertexArray[6..8]. Products are
   * cut to short.
   */
  private short[] makeSprite(int[] vertexArray, int[] indices, int scaleX, int scaleY, int scaleZ) {
    int cnt = 0;
    short[] result = new short[indices.length * 3];
    for (int a = 0; a < indices.length; a += 3) {
      result[cnt] = (short)(vertexArray[indices[a] * 3] * scaleX);
      result[cnt + 1] = (short)(vertexArray[indices[a] * 3 + 1] * scaleY);
      result[cnt + 2] = (short)(vertexArray[indices[a] * 3 + 2] * scaleZ);
      result[cnt + 3] = (short)(vertexArray[indices[a + 1] * 3] * scaleX);
      result[cnt + 4] = (short)(vertexArray[indices[a + 1] * 3 + 1] * scaleY);
      result[cnt + 5] = (short)(vertexArray[indices[a + 1] * 3 + 2] * scaleZ);
      result[cnt + 6] = (short)(vertexArray[indices[a + 2] * 3] * scaleX);
      result[cnt + 7] = (short)(vertexArray[indices[a + 2] * 3 + 1] * scaleY);
      result[cnt + 8] = (short)(vertexArray[indices[a + 2] * 3 + 2] * scaleZ);
      cnt += 9;
    } 
    return result;
  }
  
  // Fills a 13-entry color row: start towards mid over the first steps, then mid towards end.
  private void setPalette(int index, int startR, int startG, int startB,
                                int midR, int midG, int midB,
                                int endR, int endG, int endB) {
    // Writes row index from entry 12 down to 0. After six steps the channels reach mid at entry 6,
    // and the step is then recomputed toward end for entries 5..0.
    int red, stepRed, stepGreen, stepBlue;
    // Channels are kept as 8.8 fixed point so steps of a sixth keep their fraction.
    red = startR << 8;
    int green = startG << 8;
    int blue = startB << 8;
    int endRed = endR << 8;
    int endGreen = endG << 8;
    int endBlue = endB << 8;
    int midRed = midR << 8;
    int midGreen = midG << 8;
    int midBlue = midB << 8;
    stepRed = (midRed - red) / 6;
    stepGreen = (midGreen - green) / 6;
    stepBlue = (midBlue - blue) / 6;
    // Trace: entry 12 gets start, and the check at i == 7 runs after six steps, so entry 6 holds
    // mid. The six steps after that end at entry 0 near end.
    for (int i = 12; i >= 0; i--) {
      // Packs 0xRRGGBB, dropping each channel's 8-bit fraction.
      this.skyColors[index][i] = (red >> 8 << 16) + (green >> 8 << 8) + (blue >> 8);
      red += stepRed;
      green += stepGreen;
      blue += stepBlue;
      if (i == 7) {
        stepRed = (endRed - red) / 6;
        stepGreen = (endGreen - green) / 6;
        stepBlue = (endBlue - blue) / 6;
      } 
    } 
  }
  
  /**
   * Charges the player for a hit. The charge is amount + level - 1, so 2 at level 3 is 4, and
   * smoke puffs at the car. Once damage reaches LIFE_MAX the car wrecks: more smoke and sparks,
   * speed 0, and a deadline 5000 ms ahead.
   */
  private void addDamage(int amount, int slot) {
    // The shift applies to the difference: lanes 40 and 8 give (40 - 8) >> 2 = 8.
    int xOffset = lanes[0] - lanes[slot] >> 2;
    if (this.speeds[0] == 0)
      return; 
    int added = amount + (level - 1);
    // Damage rises only while below LIFE_MAX, so one hit can overshoot it: 98 + 5 gives 103.
    if (this.damage[0] < LIFE_MAX)
      this.damage[0] = this.damage[0] + added; 
    spawnSmoke(88 - xOffset, 138 + this.hillOffsets[80], 4);
    // Runs once: clearing speeds[0] makes later calls return at the top, and a nonzero
    // wreckDeadline also blocks it.
    if (this.damage[0] >= LIFE_MAX && wreckDeadline == 0L) {
      spawnSmoke(88 - xOffset, 138 + this.hillOffsets[80], 16);
      spawnSparks(88, 138 + this.hillOffsets[80], 8);
      this.speeds[0] = 0;
      wreckDeadline = currentTime + 5000L;
      // syncSettings is called with level forced to 1, then the previous value is restored.
      int savedLevel = level;
      level = 1;
      this.scoreTable.syncSettings(this, 1);
      level = savedLevel;
    } 
  }
  
  /**
   * Drops references to the sign, band and sprite images, the menu banner and the title image,
   * then asks the VM to collect them.
   */
  public void releaseImages() {
    clearImages(this.signImagesA);
    clearImages(this.signImagesB);
    clearImages(this.signImagesC);
    clearImages(this.signImagesD);
    clearImages(this.bandImages);
    clearImages(this.spriteImages);
    this.bannerImage = null;
    this.titleBackground = null;
    System.gc();
  }
  
  /**
   * Draws each active floating message centred at its y, then moves it up 4 px. A message from y
   * 138 is shown 23 times before it drops below 50 and its slot frees.
   */
  public void drawStatusMessages(Graphics g) {
    int[] colors = new int[] {
        255, 4210943, 8421631, 12632319, 16777215, 12632319, 8421631, 4210943
    };
    int[] blinkColors = new int[] { 16711680, 0 };
    for (int i = 0; i < 4; i++) {
      if (this.messageIds[i] > 0) {
        if (this.messageIds[i] == 19) {
          // messageIds holds an offset into messages counted from 110; zero marks a free slot.
          drawCenteredText(g, messages[110 + this.messageIds[i]], this.messageY[i], blinkColors[frameCounter & 0x1]);
        } else {
          drawCenteredText(g, messages[110 + this.messageIds[i]], this.messageY[i], colors[frameCounter & 0x7]);
        } 
        // All slots move together, one step per frame.
        this.messageY[i] = this.messageY[i] - 4;
        if (this.messageY[i] < 50)
          this.messageIds[i] = 0; 
      } 
    } 
  }


	/**
	 * Scratch for the vertex drawPolygons is projecting, rewritten for every vertex of every
	 * triangle.
	 */
	int projX;
	int projZ;
	int projY;


	/**
	 * Draws a triangle list (nine shorts per face) at screen point posX, posY: it rotates each
	 * vertex, projects it with perspective and fills faces that survive back-face culling. colors
	 * has one colour per face. With colorMode 1 faces take their colours; otherwise they take one
	 * tint.
	 */
	public void drawPolygons(Graphics graphics, short[] world, int[] colors, int posX, int posY, int distance, int tilt, int camAngle, int a0, int colorMode) {

		int triangleCount = world.length / 9;
		int outerWidth;
		int innerWidth;
		int crossProduct;
		int depth0;
		int depth1;
		int depth2;
		int[] ellipseWidths = {4, 5, 6, 7, 8, 9, 10, 11, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 3};
		int foldedAngle = camAngle;
		// Folding the angle into 0..179 keeps foldedAngle / 10 inside the 19-entry table, as long
		// as camAngle lies in 0..359. For example, 95 gives width 11, so outerWidth = 8 and
		// innerWidth = 6.
		if (foldedAngle >= 180) foldedAngle -= 180;
		outerWidth = ellipseWidths[foldedAngle / 10] - ellipseWidths[foldedAngle / 10] / 3;
		innerWidth = outerWidth - outerWidth / 3;
		int faceIndex = 0;

		// Each triangle is nine shorts, holding three x,y,z vertices. Each vertex is turned by
		// camAngle about the vertical axis and then by tilt, with every product shifted right by 8
		// as fixed point.
		for (int v = 0; v < triangleCount * 9; v += 9) {

			//1
			projX = cosTable[camAngle] * world[v] + sinTable[camAngle] * world[v + 2] >> 8;
			projZ = -sinTable[camAngle] * world[v] + cosTable[camAngle] * world[v + 2] >> 8;
			projY = world[v + 1];
			projY = cosTable[tilt] * projY + -sinTable[tilt] * projZ >> 8;
			projZ = sinTable[tilt] * world[v + 1] + cosTable[tilt] * projZ >> 8;

			// Depth is distance plus the rotated z. It must never be zero here, or the divisions
			// below throw.
			depth0 = distance + projZ;
			// The 10-bit shift keeps precision through the divide. x 100 at depth 5000 gives
			// 102400 / 5000 = 20, then 20 * 228 >> 10 = 4 px from posX.
			projX = projX << 10;
			projY = projY+10 << 10;
			// 228 scales projected size; each coordinate becomes about value * 228 / depth.
			polyX[0] = posX + (projX / depth0 * 228 >> 10);
			polyY[0] = posY + (projY / depth0 * 228 >> 10);

			//2
			projX = cosTable[camAngle] * world[v + 3] + sinTable[camAngle] * world[v + 5] >> 8;
			projZ = -sinTable[camAngle] * world[v + 3] + cosTable[camAngle] * world[v + 5] >> 8;
			projY = world[v + 4];
			projY = cosTable[tilt] * projY + -sinTable[tilt] * projZ >> 8;
			projZ = sinTable[tilt] * world[v + 4] + cosTable[tilt] * projZ >> 8;

			depth1 = distance + projZ;
			projX = projX << 10;
			projY = projY+10 << 10;
			polyX[1] = posX + (projX / depth1 * 228 >> 10);
			polyY[1] = posY + (projY / depth1 * 228 >> 10);

			//3
			projX = cosTable[camAngle] * world[v + 6] + sinTable[camAngle] * world[v + 8] >> 8;
			projZ = -sinTable[camAngle] * world[v + 6] + cosTable[camAngle] * world[v + 8] >> 8;
			projY = world[v + 7];
			projY = cosTable[tilt] * projY + -sinTable[tilt] * projZ >> 8;
			projZ = sinTable[tilt] * world[v + 7] + cosTable[tilt] * projZ >> 8;

			depth2 = distance + projZ;
			projX = projX << 10;
			projY = projY+10 << 10;
			polyX[2] = posX + (projX / depth2 * 228 >> 10);
			polyY[2] = posY + (projY / depth2 * 228 >> 10);

			// back-face culling: only faces wound one way are drawn
			crossProduct = (polyX[2] - polyX[1]) * (polyY[0] - polyY[1]) - (polyX[0] - polyX[1]) * (polyY[2] - polyY[1]);

			if (crossProduct < 0) {
				int r = (colors[faceIndex] & 0xFF0000) >> 16;
				int g = (colors[faceIndex] & 0xFF00) >> 8;
				int b = colors[faceIndex] & 0xFF;

				if (colorMode != 1) {
					// Any colorMode other than 1 ignores colors and uses one fixed tint.
					r = 255;
					g = 199;
					b = 168;
				}

				// Faces from index 142 on are not filled as triangles but drawn as two concentric
				// ellipses at their first vertex, outerWidth by 6 and innerWidth by 3.
				if (faceIndex >= 142) {

					if (colorMode == 0)
						graphics.setColor(255, 199, 168);
					else
						graphics.setColor(0);

					graphics.fillArc(polyX[0] - (outerWidth >> 1), polyY[0] - 3, outerWidth, 6, 0, 360);
					if (colorMode == 0)
						graphics.setColor(255, 199, 168);
					else
						graphics.setColor(0x808060);

					graphics.fillArc(polyX[0] - (innerWidth >> 1), polyY[0] - 1, innerWidth, 3, 0, 360);
					faceIndex++;
					continue;
				} else {
					// MIDP ignores the high byte of an RGB value, so taking away 0x1000000 leaves
					// the drawn colour unchanged.
					fillPolygon(graphics, (r << 16) + (g << 8) + b - 0x1000000, 3);
				}
			}
			// Culled faces still advance the index, so colors stay paired with their triangles.
			faceIndex++;
		}
	}

	/**
	 * Clears to light grey and puts the back icon in the bottom corner chosen by
	 * GameText.backIconOnLeft.
	 */
	public void drawBackground(Graphics graphics) {
		graphics.setColor(0xF0F0F0);
		graphics.fillRect(0, 0, 176, 208);
		if (GameText.backIconOnLeft){
		graphics.drawImage(backIcon, 2,
				208 - backIcon.getHeight() - 2, 0);
		} else{
			graphics.drawImage(backIcon, 176 - backIcon.getWidth() - 2,
					208 - backIcon.getHeight() - 2, 0);
		}
	}

	
	/**
	 * Draws s in a 5x5 bitmap font from charData, stretched to fit a box of w by h. Positions are
	 * 8.8 fixed point, and each glyph uses five bytes, one per row, with bits 0x10 down to 0x01 as
	 * columns.
	 */
	private void drawText(Graphics g, String s, int x, int y, int w, int h, int color, int alignment, int p) {
		int fx = (x + 1) << 8;
		int fy = (y + 1) << 8;
		int gW = 16; int gH = 16;
		int len = s.length();
		int left = x - 3;
		int right = x + w;
		int glyphRow;

		if (alignment == 1) {
			len = 9;
		}

		// Spacing example: w 100 and three chars give (100 - 18) << 8 = 20992, and gW = 20992 / 3
		// / 5 = 1399, about 5.5 px. Each column then advances about 6.5 px and each glyph about 33
		// px.
		w = (w - len * 6) << 8;
		gH = (h - 6) << 8;
		gW = w / len / 5;
		h = gH / 5;

		// Fixed-width layout: offset x by p character cells
		if (alignment == 1) {
			// Alignment 1 sizes cells as if there were nine characters and shifts the text by p
			// cells.
			fx += (gW+256-80)* p;
		}

		g.setColor(color);
		int pixelWidth = gW>>8;
		if (pixelWidth < 2) {
			pixelWidth = 2;
		}

		int pixelHeight = h>>8;
		if (pixelHeight < 2) {
			pixelHeight = 2;
		}

		// Bytes >200 start at glyph byte 20. Char 161 uses glyph 37, digits glyphs 27..36 and '!'
		// glyph 26. Letters from 'A' take (c - 'A') * 5, and any other char below 'A' leaves a
		// blank cell of gW * 5.
		for (int m = 0; m < s.length(); m++) {
			glyphRow = 0;
			if (s.charAt(m) > 200) {
				glyphRow = 20;
			} else if (s.charAt(m) == 161) { // inverted exclamation mark
				glyphRow = 37 * 5;
			} else if (s.charAt(m) >= '0' && s.charAt(m) <= '9') { // number
				glyphRow = (27 + (s.charAt(m) - '0')) * 5;
			} else if ((glyphRow = s.charAt(m) - 'A') < 0) {
				if (s.charAt(m) == '!') {
					glyphRow = 26 * 5;
				} else {
					fx += gW * 5;
					continue;
				}
			} else { // letter
				glyphRow = glyphRow * 5;
			}

			// Columns go from bit 0x10 down to 0x01. Each set bit paints a pixelWidth by
			// pixelHeight block, at least 2x2, and rows advance down from fy.
			int columnMask = 0x10;
			for (int l = 0; l < 5; l++) {
				int rowY = fy;
				// Only columns on screen and inside [x - 3, x + w) of the original box are drawn,
				// so text is cut at the box's right side.
				if (fx >> 8 < 176 && fx >> 8 > -pixelWidth && (fx >> 8) >= left
						&& (fx >> 8) < right) {
					for (int k = 0; k < 5; k++) {
						if ((charData[k + glyphRow] & columnMask) != 0) {
							if (rowY >> 8 > -pixelHeight) {
								g.fillRect(fx >> 8, rowY >> 8, pixelWidth,
										pixelHeight);
							}
						}
						rowY += h + 256;
					}
				}
				columnMask >>= 1;
				fx += gW + 256;
			}
			// One more pixel between glyphs.
			fx += 256;
		}
	}
	/**
	 * Draws readRows 8x8 glyphs from fontData, chosen by id rather than by the characters of s; s
	 * only sets the spacing through its length. Any id other than 41, 50, 150 and 151 draws
	 * nothing.
	 */
	public static void drawFontText(int id, Graphics g, String s, int x, int y,
									int w, int h, int color, int alignment, int p) {
		int fx = (x + 1) << 8;
		int fy = (y + 1) << 8;
		int gW = 16; int gH = 16;
		int len = s.length();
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
		int pixelWidth = gW>>8;
		if (pixelWidth < 2) {
			pixelWidth = 2;
		}

		int pixelHeight = h>>8;
		if (pixelHeight < 2) {
			pixelHeight = 2;
		}
		int blockOffset = 0;
		int readRows = 2;
		// blockOffset is counted in glyphs. id 41 reads glyphs 8..9 at half width, 50 reads glyphs
		// 4..7, 151 glyphs 2..3 and 150 glyphs 0..1.
		if (id == 41) {
			blockOffset = 8;
			pixelWidth /= 2;
			gW /= 2;
		} else  if (id == 50) {
			blockOffset = 4;
			readRows = 4;
		} else  if (id == 151) {
			blockOffset = 2;
		} else  if (id == 150) {
			blockOffset = 0;
		} else {
			return;
		}
		// Each pass draws one glyph: eight columns from bit 0x80 down, eight rows from
		// fontData[row * 8 + blockOffset * 8 + k].
		for (int row = 0; row < readRows; row++) {

			int columnMask = 0x80;
			for (int l = 0; l < 8; l++) {
				int rowY = fy;
				if (fx >> 8 < 176 && fx >> 8 > -pixelWidth && (fx >> 8) >= left &&
						(fx >> 8) < right) {
					for (int k = 0; k < 8; k++) {
						if ((fontData[k + row*8+blockOffset*8] & columnMask) != 0) {
							if (rowY >> 8 > -pixelHeight) {
								g.fillRect(fx >> 8, rowY >> 8, pixelWidth,
										pixelHeight);
							}
						}
						rowY += h + 256;
					}
				}
				columnMask >>= 1;
				fx += gW + 256;
			}
			fx += 256;
		}
	}

	/**
	 * Clears to light grey and draws the forward and back icons when their flags are 1.
	 * GameText.confirmOnLeft swaps which bottom corner each one takes.
	 */
	public void drawCornerImages(Graphics g, int showLeftImage,
								 int showRightImage) {
		g.setColor(0xF0F0F0);
		g.fillRect(0, 0, 176, 208);
		if(GameText.confirmOnLeft){
			if (showLeftImage == 1) {
				g.drawImage(forwardIcon, 2,
						208 - forwardIcon.getHeight() - 2,
						0);
			}
			if (showRightImage == 1) {
				g.drawImage(backIcon,
						176 - backIcon.getWidth() - 2,
						208 - backIcon.getHeight() - 2,
						0);
			}
		} else{
			if (showLeftImage == 1) {
				g.drawImage(forwardIcon,
						176 - forwardIcon.getWidth() - 2,
						208 - forwardIcon.getHeight() - 2,
						0);
			}
			if (showRightImage == 1) {
				g.drawImage(backIcon, 2,
						208 - backIcon.getHeight() - 2,
						0);
			}
		}
	}

	/**
	 * Clears the screen with the forward icon and draws labels[labelIndex] in black with the
	 * animated effect at y 190.
	 */
	private int drawLabel(Graphics g, int i1, int i, int labelIndex) {
		drawCornerImages(g, 1, 0);

		// labelIndex must be a valid index into labels.
		drawAnimatedText(g, labels[labelIndex], 220 - 30, 0, 0x000000);
		return 0;
	}


    // Draws the active slots in the order given by drawOrder.
    private void drawSlots(Graphics graphics, int x, int groundY) {
        // The first 24 entries of drawOrder are slot ids. Each id indexes objectTypes, distances,
        // lanes and the other per-slot arrays, so every entry must be a valid slot index. A slot
        // whose objectTypes is -1 is free and is skipped.
        for (int k = 0; k < 24; k++) {
            int id = drawOrder[k];
            if (objectTypes[id] != -1) {
                int slotDistance = distances[id];
                int y = -1;
                // Slot 0 is drawn with the groundY passed in. Any other slot is drawn only while
                // its distance is in [20, 300). That range maps to distanceRows
                // indices 449 down to 170; for example, distance 20 reads index 469 - 20 = 449.
                // Both branches below apply the same rule.
                if (id != 0) {
                    if (id < 8) {
                        if (slotDistance >= 20 && slotDistance < 300) {
                            y = distanceRows[469 - slotDistance];
                        }
                    } else if (slotDistance >= 20 && slotDistance < 300) {
                        y = distanceRows[469 - slotDistance];
                    }
                    if (y == -1) {
                        continue;
                    }
                    // Other slots take the hill offset drawRoad stored for their own row.
                    groundY = rowGroundY[y];
                }
                // A slot's objectTypes value is its type and picks the drawing branch. y is its
                // screen row from distanceRows, and most branches scale sizes from it. In every
                // branch that narrows the clip, the full 176x208 clip is restored before leaving,
                // because the clip stays set for whatever is drawn next.
                switch (objectTypes[id]) {
                    case 0:
                    {
                        int[] smokeColors = {0xF0F0, 0xD0D0, 0xB0B0, 0x9090, 0x7070, 0x9090, 0xB0B0, 0xD0D0};
                        int smokeShift = 0;
                        // Each test overwrites the one before it. The result is 5 whenever
                        // steering <= -8 (the 10 set for <= -16 is replaced), -5 whenever
                        // steering >= 8, and 0 in between.
                        if (steering <= -16) {
                            smokeShift = 10;
                        }
                        if (steering <= -8) {
                            smokeShift = 5;
                        }
                        if (steering >= 16) {
                            smokeShift = -10;
                        }
                        if (steering >= 8) {
                            smokeShift = -5;
                        }
                        drawSparks(graphics);
                        // At damage[0] >= LIFE_MAX, only wreckImage and a spark are drawn, and the
                        // branch leaves before the car body.
                        if (damage[0] >= LIFE_MAX) {
                            graphics.drawImage(wreckImage, baseX - 2, 138 + hillOffsets[80] + carJitter, 0);
                            int x1 = 60 + (random.nextInt() & 31);
                            int y1 = 130 + hillOffsets[80] + (random.nextInt() & 31);
                            // One new spark per frame keeps the wreck smoking.
                            spawnSparks(x1, y1, 1);
                            break;
                        }

                        // Shown while either powerUpEnds[6] or powerUpEnds[7] is still in the
                        // future. The pickup branch sets powerUpEnds[6] when a kind-6 pickup is
                        // taken.
                        if ((powerUpEnds[6] > currentTime) || (powerUpEnds[7] > currentTime)) {
                            // smokeColors has eight colours that step down and back up. Indexing
                            // with frameCounter & 7 repeats the pattern every 8 frames.
                            graphics.setColor(smokeColors[(frameCounter) & 7]);
                            graphics.fillRect(baseX + 2 - smokeShift, 139 + hillOffsets[80] + carJitter + 6, 41, 6);
                            graphics.fillRect((baseX + 2 - smokeShift) - 1, 139 + hillOffsets[80] + carJitter + 6 + 1, 44, 6);
                        }

                        // playerCarImage holds several car frames side by side. The clip is one
                        // frame wide, and the image is shifted left so the chosen frame lands under
                        // the clip. steering uses the same thresholds as smokeShift, and carOffset
                        // moves the lights below to match the frame.
                        int carOffset = 0;
                        if (steering <= -16) {
                            graphics.setClip(baseX - 3, 139 + hillOffsets[80], 47 + 6, 38);
                            graphics.drawImage(playerCarImage, baseX - 3, 139 + hillOffsets[80] + carJitter, 0);
                            carOffset = -6;
                        } else if (steering <= -8) {
                            graphics.setClip(baseX - 1, 138 + hillOffsets[80], 47 + 1, 38);
                            graphics.drawImage(playerCarImage, (baseX - 1) - (47 + 6), 138 + hillOffsets[80] + carJitter, 0);
                            carOffset = -3;
                        } else if (steering >= 16) {
                            graphics.setClip(baseX - 9, 139 + hillOffsets[80], 47 + 6, 38);
                            graphics.drawImage(playerCarImage, (baseX - 9) - 196, 139 + hillOffsets[80] + carJitter, 0);
                            carOffset = 6;
                        } else if (steering >= 8) {
                            graphics.setClip(baseX - 6, 138 + hillOffsets[80], 47 + 1, 38);
                            graphics.drawImage(playerCarImage, (baseX - 6) - 148, 138 + hillOffsets[80] + carJitter, 0);
                            carOffset = 2;
                        } else {
                            graphics.setClip(baseX - 2, 138 + hillOffsets[80], 47, 38);
                            graphics.drawImage(playerCarImage, (baseX - 2) - 101, 138 + hillOffsets[80] + carJitter, 0);
                        }
                        // Lights show during the start countdown and while down is held. carOffset
                        // moves them with the car frame and tilts them by carOffset >> 2: at 6 the
                        // left light moves up 1 px and the right one down 1 px.
                        if ((startFrames > 0) || ((directionKeys & 8) == 8)) {
                            graphics.setColor(0xFF8080);
                            graphics.fillArc(baseX + 2 - carOffset, 138 + hillOffsets[80] + carJitter + 22 - (carOffset >> 2), 4, 4, 0, 360);
                            graphics.fillArc(baseX + 38 - carOffset, 138 + hillOffsets[80] + carJitter + 22 + (carOffset >> 2), 4, 4, 0, 360);
                        }
                        // Sparks need speeds[0] > 8 in every case.
                        if ((((speeds[0] < 100) && ((directionKeys & 4) == 4)) || ((curveDepth > 0) && (steering != 0)) || (screenXs[0] > 210) || (screenXs[0] < -210))
                                && speeds[0] > 8) {
                            spawnSparks(60 + (random.nextInt() & 31), 138 + hillOffsets[80] + 22, 1);
                        }
                        graphics.setClip(0, 0, 176, 208);
                        if (powerUpEnds[6] > currentTime) {
                            graphics.setColor(0xFFFFFF);
                            graphics.fillRect(baseX - 2 + smokeShift, 139 + hillOffsets[80] + carJitter + 28 - 2, 45 + 4, 6);
                            graphics.setColor(smokeColors[frameCounter & 7]);
                            graphics.fillRect(baseX + smokeShift, 139 + hillOffsets[80] + carJitter + 28, 45, 6);
                        }
                        break;
                    }
                    case 1:
                    case 44:
                    case 47:
                    {
                        // The sprite is drawn as four 24x18 quadrants, each through its own clip,
                        // so each quarter can shift on its own.
                        int spriteWidth = 48;
                        int spriteHeight = 36;

                        int imageIndex = id & 3;
                        if (objectTypes[id] == 44) {
                            imageIndex = 4;
                        }
                        if (objectTypes[id] == 47) {
                            imageIndex = 7;
                        }
                        int dx = spriteWidth >> 1;
                        int dy = spriteHeight >> 1;

                        // Narrower rows, which are farther away, push the sprite down more. A road
                        // 100 px wide at this row gives 20 - 11 = 9.
                        int offsetY = 20 - (edges[3][y] - edges[0][y] + 10) / 10;
                        if (offsetY < 0) {
                            offsetY = 0;
                        }
                        // jumpOffset lifts the sprite in proportion to its row. For example,
                        // liftHeights 8 at y 40 gives 8 * 40 >> 4 = 20 pixels. The shadow below
                        // keeps the lift, so it stays on the ground.
                        int jumpOffset = liftHeights[id] * y >> 4;
                        // Road width at this row minus 50, divided by 10 and capped at 24, picks
                        // the offsetTable row; width 150 gives 10. Rows narrower than 50 px leave
                        // the branch without drawing.
                        int zk = ((edges[3][y] - edges[0][y]) - 50) / 10;

                        if (zk > 24) {
                            zk = 24;
                        } else if (zk < 0) {
                            break;
                        }
                        // offsetTable columns 0..3 give x offsets and 4..7 y offsets. Entries [3]
                        // and [2] shift the lower quadrants and [1] and [0] the upper ones.
                        for (int k3 = 0; k3 < 4; k3++) {
                            bodyOffsetX[k3] = FullScreenCanvas.offsetTable[zk][k3];
                            bodyOffsetY[k3] = FullScreenCanvas.offsetTable[zk][k3 + 4];
                        }
                        int spriteY = 100 + y + groundY - (dy - offsetY) - jumpOffset;
                        // spriteX comes from screenXs, which the type 45/46/48 branch fills.
                        int spriteX = screenXs[id];
                        // On a hit the colour alternates between 0xFFFF00 and 0xFFFF00 - 0xFF00 =
                        // 0xFF0000 each frame.
                        if (hitFlag[id] >= 0x1000) {
                            graphics.setColor(0xFFFF00 - (((frameCounter & 1) * 0xFF00)));
                            graphics.fillArc(spriteX - (y >> 1), spriteY - (y >> 1), y, y, 0, 360);
                        }
                        if (liftHeights[id] > 0) {
                            graphics.setColor(0);
                            graphics.fillArc(spriteX - (y >> 1), spriteY + jumpOffset, y, y >> 2, 0, 360);
                        }
                        graphics.setClip(spriteX, spriteY, dx, dy);
                        graphics.drawImage(spriteImages[imageIndex], (spriteX - dx) - (bodyOffsetX[3]), spriteY - dy - (bodyOffsetY[3]), 0);
                        // Small red and grey blocks drawn after each lower quadrant scale with y.
                        // (110 - y) >> 5 adds up to 3 px to their height: y 14 gives 3.
                        graphics.setColor(0x800000);
                        graphics.fillRect(spriteX + 14 - (bodyOffsetX[3] >> 1) - (bodyOffsetX[3] >> 2), spriteY + 4 - (bodyOffsetY[3] >> 1), (y >> 3) + 1, (y >> 4) + ((110 - y) >> 5) + 1);
                        graphics.setColor(0xC00000);
                        graphics.fillRect(spriteX + 14 - (bodyOffsetX[3] >> 1) - (bodyOffsetX[3] >> 2), spriteY + 4 - (bodyOffsetY[3] >> 1), (y >> 4) + 1, (y >> 5) + ((110 - y) >> 5) + 1);
                        graphics.setColor(0xA0A0A0);
                        graphics.fillRect(spriteX, spriteY + 14 - bodyOffsetY[3], (y >> 3) + 1, (y >> 4) + 1);
                        graphics.setClip(spriteX - dx, spriteY, dx, dy);
                        graphics.drawImage(spriteImages[imageIndex], (spriteX - dx) + (bodyOffsetX[2]), spriteY - dy - (bodyOffsetY[2]), 0);
                        graphics.setColor(0x800000);
                        graphics.fillRect(((spriteX - dx) + (bodyOffsetX[2])) + 2, spriteY + 4 - (bodyOffsetY[3] >> 1), (y >> 3) + 1, (y >> 4) + ((110 - y) >> 5) + 1);
                        graphics.setColor(0xC00000);
                        graphics.fillRect(((spriteX - dx) + (bodyOffsetX[2])) + 2, spriteY + 4 - (bodyOffsetY[3] >> 1), (y >> 4) + 1, (y >> 5) + ((110 - y) >> 5) + 1);
                        graphics.setColor(0xA0A0A0);
                        graphics.fillRect(spriteX - ((y >> 3) + 1), spriteY + 14 - bodyOffsetY[3], (y >> 3) + 1, (y >> 4) + 1);
                        graphics.setClip(spriteX, spriteY - dy, dx, dy);
                        graphics.drawImage(spriteImages[imageIndex], (spriteX - dx) - (bodyOffsetX[1]), spriteY - dy + bodyOffsetY[1], 0);
                        graphics.setClip(spriteX - dx, spriteY - dy, dx, dy);
                        graphics.drawImage(spriteImages[imageIndex], (spriteX - dx) + (bodyOffsetX[0]), spriteY - dy + bodyOffsetY[0], 0);
                        graphics.setClip(0, 0, 176, 208);

                        // Type 47 flashes blue then cyan on frames 2 and 4 of each 16-frame cycle,
                        // and red then pink on frames 10 and 12. The lights sit zk >> 1 px left
                        // and right of centre, colorTime px wide.
                        if (objectTypes[id] == 47) {
                            int colorTime = (y >> 3) + 4;
                            if (((frameCounter & 0xf) == 2) || ((frameCounter & 0xf) == 4)) {
                                if ((frameCounter & 0xf) == 4) {
                                    graphics.setColor(0x00FFFF);
                                } else {
                                    graphics.setColor(0x0000FF);
                                }
                                graphics.fillArc(spriteX - (colorTime >> 1) - (zk >> 1), spriteY - dy + bodyOffsetY[0] + 1 - (colorTime >> 1), colorTime, colorTime, 0, 360);
                            }
                            if (((frameCounter & 0xf) == 10) || ((frameCounter & 0xf) == 12)) {
                                if ((frameCounter & 0xf) == 10) {
                                    graphics.setColor(0xFF0000);
                                } else {
                                    graphics.setColor(0xFF8080);
                                }
                                graphics.fillArc(spriteX - (colorTime >> 1) + (zk >> 1), spriteY - dy + bodyOffsetY[0] + 1 - (colorTime >> 1), colorTime, colorTime, 0, 360);
                            }
                        }
                        break;
                    }
                    case 2:
                    case 3:
                    {
                        // Horizontal position from the slot's lateral offset, scaled by row. For
                        // example, lane 100 at y 50 gives 175 + 50 + 6 = 231. curveOffsets and
                        // baseOffset are added when drawing.
                        int laneX = 175 + y * lanes[id] / 100 + (lanes[id] >> 4);
                        int y2 = 100 + y + hillOffsets[y + hillRowShift];

                        // Below crestRow, the post foot is held at minRowIndex so it is not drawn
                        // lower than that line.
                        if ((y2 > minRowIndex) && (y < crestRow)) {
                            y2 = minRowIndex;
                        }
                        // Type 2 draws y / 10 + 1 shaded vertical strips and, on each, a black
                        // line y px wide across the top.
                        if (objectTypes[id] == 2) {
                            for (int k2 = 0; k2 < (y / 10) + 1; k2++) {
                                graphics.setColor(0xF0C080 - k2 * 0x101010);
                                graphics.drawLine(laneX + curveOffsets[y] + baseOffset + k2, y2, laneX + curveOffsets[y] + baseOffset + k2,
                                        100 - y - 16 + hillOffsets[y + hillRowShift]);
                                graphics.setColor(0);
                                graphics.drawLine(laneX + curveOffsets[y] + baseOffset + k2 + y / 2, 100 - y - 16 + k2 + hillOffsets[y + hillRowShift],
                                        laneX + curveOffsets[y] + baseOffset + k2 - y / 2, 100 - y - 16 + k2 + hillOffsets[y + hillRowShift]);
                            }
                        } else {
                            // Type 3 draws a black pole with a foot y >> 1 long, then y / 20 + 1
                            // yellow lines and lighter pole strips.
                            graphics.setColor(0);
                            graphics.drawLine(laneX + curveOffsets[y] + baseOffset - 1, y2, laneX + curveOffsets[y] + baseOffset - 1,
                                    100 - y - 16 + hillOffsets[y + hillRowShift]);
                            graphics.drawLine(laneX + curveOffsets[y] + baseOffset - 1, y2, laneX + curveOffsets[y] + baseOffset - 1 + (y >> 1), y2);
                            for (int k3 = 0; k3 < (y / 20) + 1; k3++) {
                                graphics.setColor(0xFFFF00 - k3 * 0x00101000);
                                // The sign of the lane decides which way the flag points.
                                if (lanes[id] > 0) {
                                    graphics.drawLine(laneX + curveOffsets[y] + baseOffset + k3 - y / 2,
                                            100 - y - 16 + k3 + hillOffsets[y + hillRowShift],
                                            laneX + curveOffsets[y] + baseOffset + k3,
                                            100 - y - 16 + k3 + hillOffsets[y + hillRowShift]);
                                } else {
                                    graphics.drawLine(laneX + curveOffsets[y] + baseOffset + k3,
                                            100 - y - 16 + k3 + hillOffsets[y + hillRowShift],
                                            laneX + curveOffsets[y] + baseOffset + k3 + y / 2,
                                            100 - y - 16 + k3 + hillOffsets[y + hillRowShift]);
                                }
                                graphics.setColor(0xF0F0F0 - k3 * 0x00202020);
                                graphics.drawLine(laneX + curveOffsets[y] + baseOffset + k3, y2,
                                        laneX + curveOffsets[y] + baseOffset + k3, 100 - y - 16 + hillOffsets[y + hillRowShift]);
                            }
                        }
                        break;
                    }
                    case 4:
                    case 24:
                    case 37:
                    case 38:
                    case 41:
                    case 50:
                    case 51:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    {
                        // gateLabels is indexed by gateStreak, so gateStreak must stay in 0..9.
                        // State 9 shows a blank label, and its colour cycles with frameCounter
                        // instead of coming from palette.
                        String gateLabels[] = {"100", "200", "300", "400", "500", "600", "700", "800", "900", " "};
                        int length = 300;
                        int x0, x1;
                        // Types 55..58 span ±80 around the lane. The others span a fixed ±300 about
                        // the centre. For example, at y 50 the fixed span gives x0 = 175 - 150 -
                        // 19 = 6 and x1 = 175 + 150 + 18 = 343. The >> 4 floors, so -300 >> 4 is
                        // -19.
                        if ((objectTypes[id] >= 55) && (objectTypes[id] <= 58)) {
                            int gateHalfWidth = 80;
                            x0 = 175 + y * (lanes[id] - gateHalfWidth) / 100 + ((lanes[id] - gateHalfWidth) >> 4);
                            x1 = 175 + y * (lanes[id] + gateHalfWidth) / 100 + ((lanes[id] + gateHalfWidth) >> 4);
                        } else {
                            x0 = 175 + y * -length / 100 + (-length >> 4);
                            x1 = 175 + y * length / 100 + (length >> 4);
                        }

                        // Type 51 is only a white line on the ground across the span.
                        if (objectTypes[id] == 51) {
                            graphics.setColor(0xFFFFFF);
                            graphics.fillRect(x0 + baseOffset + curveOffsets[y], 100 + y + groundY, (x1 - x0) + 2 + (y >> 4), y >> 3);
                            break;
                        }
                        // Type 38 has no side posts. Types 24, 41 and 50 have grey posts twice as
                        // tall as the gate posts; the others are brown.
                        if (objectTypes[id] != 38) {
                            if ((objectTypes[id] >= 55) && (objectTypes[id] <= 58)) {
                                graphics.setColor(0x804000);
                                graphics.fillRect(x0 + baseOffset + curveOffsets[y] + (y >> 4), 100 + y + groundY - y - 10, 2 + (y >> 4), y + 10);
                                graphics.fillRect(x1 + baseOffset + curveOffsets[y] - (y >> 4), 100 + y + groundY - y - 10, 2 + (y >> 4), y + 10);
                            } else {
                                graphics.setColor(0);
                                if ((objectTypes[id] != 24) && (objectTypes[id] != 41) && (objectTypes[id] != 50)) {
                                    graphics.setColor(0x804000);
                                } else {
                                    graphics.setColor(0x808080);
                                }
                                graphics.fillRect(x0 + baseOffset + curveOffsets[y] + (y >> 4), 100 + y + groundY - (y << 1) - 10, 2 + (y >> 3), (y << 1) + 10);
                                graphics.fillRect(x1 + baseOffset + curveOffsets[y] - (y >> 4), 100 + y + groundY - (y << 1) - 10, 2 + (y >> 3), (y << 1) + 10);
                            }
                        }
                        // The plain gate types draw a black bar at the top, a ground line except
                        // for type 38, and a coloured panel. Gates 55..58 label it with the streak
                        // points and type 37 with the next event number.
                        if ((objectTypes[id] != 24) && (objectTypes[id] != 41) && (objectTypes[id] != 50)) {
                            graphics.setColor(0);
                            if ((objectTypes[id] >= 55) && (objectTypes[id] <= 58)) {
                                graphics.fillRect(x0 + baseOffset + curveOffsets[y],
                                        100 + y + groundY - y - 10 - (y >> 1), (x1 - x0) + 2 + (y >> 4),
                                        ((y >> 1) + (y >> 4)) + 4);
                            } else {
                                graphics.fillRect(x0 + baseOffset + curveOffsets[y],
                                        100 + y + groundY - (y << 1) - 10 - (y >> 1), (x1 - x0) + 2 + (y >> 4),
                                        ((y >> 1) + (y >> 4)) + 4);
                            }
                            if (objectTypes[id] != 38) {
                                graphics.fillRect(x0 + baseOffset + curveOffsets[y],
                                        100 + y + groundY, (x1 - x0) + 2 + (y >> 4), y >> 3);
                            }
                            if ((objectTypes[id] >= 55) && (objectTypes[id] <= 58)) {
                                if (gateStreak == 9) {
                                    graphics.setColor(frameCounter * 0x102030);
                                } else {
                                    graphics.setColor(palette[gateStreak]);
                                }
                                graphics.fillRect(x0 + baseOffset + curveOffsets[y],
                                        100 + y + groundY - y - 10 - (y >> 1), (x1 - x0) + 2 + (y >> 4),
                                        (y >> 1) + 4);
                            } else {
                                graphics.fillRect(x0 + baseOffset + curveOffsets[y],
                                        100 + y + groundY - (y << 1) - 10 - (y >> 1), (x1 - x0) + 2 + (y >> 4),
                                        y + 4);
                            }
                            if ((objectTypes[id] >= 55) && (objectTypes[id] <= 58)) {
                                drawText(graphics, gateLabels[gateStreak], x0 + baseOffset + curveOffsets[y],
                                        100 + y + groundY - y - (y >> 1) - 10, (x1 - x0) + 2 + (y >> 4),
                                        (y >> 1) + 4, 0xFFFF00, 0, 0);
                                break;
                            }
                            if (objectTypes[id] == 37) {
                                drawText(graphics, messages[10] + " " + (eventIndex + 2), x0 + baseOffset + curveOffsets[y],
                                        100 + y + groundY - (y << 1) - 10 - (y >> 1), (x1 - x0) + 2 + (y >> 4),
                                        y + 4, 0xFFFF00, 0, 0);
                            }
                            break;
                        }
                        // Types 24, 41 and 50 draw a black box with a white outline above the
                        // posts and put bitmap text in it.
                        graphics.setColor(0);
                        graphics.fillRect(x0 + baseOffset + curveOffsets[y] - 8 - 5,
                                100 + y + groundY - (y << 1) - 10 - (y >> 1) - (y >> 1) - 4,
                                (x1 - x0) + 2 + (y >> 4) + 16 + 5, y + 8);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawRect(x0 + baseOffset + curveOffsets[y] - 8 - 5,
                                100 + y + groundY - (y << 1) - 10 - (y >> 1) - (y >> 1) - 4,
                                (x1 - x0) + 2 + (y >> 4) + 16 + 5, y + 8);
                        if (objectTypes[id] == 41) {
                            drawFontText(41, graphics, messages[147], x0 + baseOffset + curveOffsets[y], 100 + y + groundY - (y << 1) - 8 - (y >> 1) - (y >> 1) - 4, (x1 - x0) + 2 + (y >> 4), y + 4, 0xFFFF00, 0, 0);
                        } else if (objectTypes[id] == 50) {
                            drawFontText(50, graphics, messages[148] + " " + level + " " + messages[149], x0 + baseOffset + curveOffsets[y], 100 + y + groundY - (y << 1) - 8 - (y >> 1) - (y >> 1) - 4, (x1 - x0) + 2 + (y >> 4) + 16, y + 4, 0xFFFF00, 0, 0);
                        } else if ((startFrames > 0) || ((startFrames == 0) && ((frameCounter & 3) < 2))) {
                            if (panelScrolling > 0) {
                                drawFontText(150, graphics, messages[150], x0 + baseOffset + curveOffsets[y] - 6, 100 + y + groundY - (y << 1) - 8 - (y >> 1) - (y >> 1) - 4, (x1 - x0) + 2 + (y >> 4) + 12, y + 4, 0xFFFF00, 1, panelOffset);
                            } else {
                                drawFontText(151, graphics, messages[151], x0 + baseOffset + curveOffsets[y] - 6, 100 + y + groundY - (y << 1) - 8 - (y >> 1) - (y >> 1) - 4, (x1 - x0) + 2 + (y >> 4) + 12, y + 4, 0xFFFF00, 1, panelOffset);
                            }
                        }
                        // Type 24 has no white ground line.
                        if (objectTypes[id] != 24) {
                            graphics.setColor(0xFFFFFF);
                            graphics.fillRect(x0 + baseOffset + curveOffsets[y], 100 + y + groundY, (x1 - x0) + 2 + (y >> 4), y >> 3);
                        }
                        break;
                    }
                    case 5:
                    case 6: {
                        // The far end sits 40 units beyond the near end, but no closer than 10
                        // units ahead, and k2 is its screen row.
                        int far = distances[id] - 40;
                        if (far < 10) {
                            far = 10;
                        }
                        int k2 = distanceRows[469 - far];
                        int y2 = 100 + y + hillOffsets[y + hillRowShift];

                        if ((y2 > minRowIndex) && (y < crestRow)) {
                            y2 = minRowIndex;
                        }
                        // Type 5 remembers its top in clipTop for a later type-6 slot. Type 6 is
                        // darker when its lane is 0, and its bandType is lane + 1.
                        if (objectTypes[id] == 5) {
                            graphics.setColor(0xC0C080);
                            bandType = 0;
                            clipTop = (y2 - y - y - y - 16);
                        } else {
                            if (lanes[id] == 0) {
                                graphics.setColor(0x404020);
                            } else {
                                graphics.setColor(0x606040);
                            }
                            // bandType is 0 for type 5. For type 6 it is the lane + 1, which is
                            // always at least 1 when the lane is 0 or positive.
                            bandType = lanes[id] + 1;
                        }
                        // Walls fill outside edges 3 and 0 for 2y + 16 px above the ground row,
                        // and a y-tall band runs across the full width above them.
                        graphics.fillRect(edges[3][y] + curveOffsets[y] + baseOffset, y2 - y - y - 16, 176 - (edges[3][y] + curveOffsets[y] + baseOffset), y + y + 16);
                        graphics.fillRect(0, y2 - y - y - 16, edges[0][y] + curveOffsets[y] + baseOffset, y + y + 16);
                        graphics.fillRect(0, y2 - y - y - y - 16, 176, y);
                        if (objectTypes[id] == 5) {
                            graphics.setColor(0xFFFFFF);
                            // Type 5 edges its opening with white bars y >> 2 wide on both sides
                            // and along the top.
                            graphics.fillRect(edges[3][y] + curveOffsets[y] + baseOffset, y2 - y - y - 16, y >> 2, y + y + 16);
                            graphics.fillRect(edges[0][y] + curveOffsets[y] + baseOffset - (y >> 2), y2 - y - y - 16, y >> 2, y + y + 16);
                            graphics.fillRect(edges[0][y] + curveOffsets[y] + baseOffset - (y >> 2), y2 - y - y - 16, edges[3][y] + curveOffsets[y] + baseOffset - (edges[0][y] + curveOffsets[y] + baseOffset) + (y >> 2), y >> 2);
                        }
                        // Type 6 fills from clipTop down to its own top, then adds small yellow
                        // marks at both edges; its row range becomes the band for drawRoad.
                        if (objectTypes[id] == 6) {
                            graphics.fillRect(0, clipTop, 176, y2 - y - y - y - 16 - clipTop);
                            graphics.setColor(0xFFFF00);
                            graphics.fillRect(edges[3][y] + curveOffsets[y] + baseOffset - (y >> 1), y2 - y - y - 16, y >> 1, y >> 3);
                            graphics.fillRect(edges[0][y] + curveOffsets[y] + baseOffset, y2 - y - y - 16, y >> 1, y >> 3);
                            bandFirstRow = y;
                            bandLastRow = k2;
                        }
                        // roadBands holds three ints per slot: bandType, bandLastRow and
                        // bandFirstRow. It must be at least three times the slot count. Type 5 does
                        // not change bandLastRow or bandFirstRow, so its triple carries the values
                        // last set by another slot.
                        roadBands[id * 3] = bandType;
                        roadBands[id * 3 + 1] = bandLastRow;
                        roadBands[id * 3 + 2] = bandFirstRow;
                        break;
                    }
                    case 9:
                    case 15:
                    case 16: {
                        // The band runs from this row to the row 80 units further away, no closer
                        // than 10 units ahead. drawRoad paints type 5 lines across the full width,
                        // 6 on the left and 7 on the right.
                        int far = distances[id] - 80;
                        if (far < 10) {
                            far = 10;
                        }
                        int k2 = distanceRows[469 - far];
                        if (objectTypes[id] == 15) {
                            bandType = 5;
                        } else if (objectTypes[id] == 16) {
                            bandType = 6;
                        } else {
                            bandType = 7;
                        }
                        bandLastRow = k2;
                        bandFirstRow = y;
                        roadBands[id * 3] = bandType;
                        roadBands[id * 3 + 1] = bandLastRow;
                        roadBands[id * 3 + 2] = bandFirstRow;
                        break;
                    }
                    case 13:
                    case 14:
                    case 26:
                        // These types draw nothing here. They only fill in the slot's roadBands
                        // triple.
                        if (objectTypes[id] == 13) {
                            bandType = 3;
                            bandLastRow = y;
                            bandFirstRow = 0;
                        } else if (objectTypes[id] == 26) {
                            bandType = 3;
                            bandLastRow = 300;
                            bandFirstRow = 0;
                        } else {
                            bandType = 3;
                            bandFirstRow = y;
                            bandLastRow = 450;
                        }
                        roadBands[id * 3] = bandType;
                        roadBands[id * 3 + 1] = bandLastRow;
                        roadBands[id * 3 + 2] = bandFirstRow;
                        break;
                    case 17:
                    case 18:
                    case 39:
                    case 40:
                    case 52:
                    case 53: {
                        // Posts go on the left edge, or on the right edge for types 18, 40 and 53.
                        int postX = 0;
                        int y3 = y >> 2;
                        int y2 = 100 + y + hillOffsets[y + hillRowShift];

                        if ((y2 > minRowIndex) && (y < crestRow)) {
                            y2 = minRowIndex;
                        }
                        if ((objectTypes[id] != 18) && (objectTypes[id] != 40) && (objectTypes[id] != 53)) {
                            postX = edges[0][y] + curveOffsets[y] + baseOffset;
                        } else {
                            postX = edges[3][y] + curveOffsets[y] + baseOffset;
                        }
                        // y / 10 + 1 strips, each 0x202020 darker than the last.
                        for (int k2 = 0; k2 < ((y / 10) + 1); k2++) {
                            graphics.setColor(0xF0F0F0 - k2 * 0x00202020);
                            graphics.drawLine(postX + k2, y2, postX + k2, 100 - y3 - 8 + hillOffsets[y + hillRowShift]);
                        }
                        graphics.setColor(0);
                        // Black head box, y >> 2 wide and y >> 1 tall, at the top of the post.
                        graphics.fillRect(postX - (y >> 4), 100 - y3 - 8 + hillOffsets[y + hillRowShift] - (y >> 1), y >> 2, y >> 1);
                        // lampPair 0 uses the bright red and dark green pair, and lampPair 2 uses
                        // the dark red and bright green pair. The middle lamp is always amber.
                        int lampColors[] = {0xFF0000, 0x008000, 0x800000, 0x00FF00};
                        int lampPair = 0;
                        if (objectTypes[id] == 52 || objectTypes[id] == 53) {
                            lampPair = 2;
                        }
                        // Types 39 and 40 end after the black head; the others add three lamps
                        // stacked inside it.
                        if ((objectTypes[id] != 17) && (objectTypes[id] != 18) && (objectTypes[id] != 52) && (objectTypes[id] != 53)) {
                            break;
                        }
                        graphics.setColor(lampColors[lampPair]);
                        graphics.fillArc(postX, 100 - y3 - 8 + hillOffsets[y + hillRowShift] - (y >> 1), (y >> 3), (y >> 3), 0, 360);
                        graphics.setColor(0xC08000);
                        graphics.fillArc(postX, 100 - y3 - 8 + hillOffsets[y + hillRowShift] - (y >> 1) + (y >> 3) + (y >> 4), (y >> 3), (y >> 3), 0, 360);
                        graphics.setColor(lampColors[lampPair + 1]);
                        graphics.fillArc(postX, 100 - y3 - 8 + hillOffsets[y + hillRowShift] - (y >> 1) + (y >> 2) + (y >> 4) + (y >> 4), (y >> 3), (y >> 3), 0, 360);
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
                        if (lanes[id] > 0) {
                            side = 2;
                        }
                        // Rows below 1 are raised to 1 so the heights and steps below stay
                        // positive.
                        int near = y;
                        if (near < 1) {
                            near = 1;
                        }
                        // The side wall runs length distance units away from the player. Type 20
                        // is always 50 long, type 54 uses shortLengths, and event 13 overrides
                        // both.
                        int length = lengths[id & 3];
                        if (objectTypes[id] == 20) {
                            length = 50;
                        }
                        if (objectTypes[id] == 54) {
                            length = shortLengths[id & 3];
                        }
                        if (eventIndex == 13) {
                            length = lengthsTrack13[id & 3];
                        }
                        // The far end is clamped to at least 10 units ahead, and its row to at
                        // least 1.
                        int farDistance = distances[id] - length;
                        if (farDistance < 10) {
                            farDistance = 10;
                        }
                        int far = distanceRows[469 - farDistance];
                        if (far < 1) {
                            far = 1;
                        }
                        // Same lateral formula as the other roadside objects, at the near row and
                        // at the far row.
                        int nearX = 175 + y * lanes[id] / 100 + (lanes[id] >> 4);
                        int farX = 175 + far * lanes[id] / 100 + (lanes[id] >> 4);
                        int nearScreenX = nearX + curveOffsets[near] + baseOffset;
                        int floors;
                        // Event 12 allows 2..9 floors from id & 7; elsewhere it is 2..5 from id &
                        // 3.
                        if (eventIndex == 12) {
                            floors = (id & 7) + 2;
                        } else {
                            floors = (id & 3) + 2;
                        }
                        // Height grows with row and floor count: row 40 with 3 floors gives 136
                        // px. Type 54 uses a lower row + 8 + row / 2.
                        int nearHeight = near * floors + 16;
                        int farHeight = far * floors + 16;
                        if (objectTypes[id] == 54) {
                            nearHeight = near + 8 + (near >> 1);
                            farHeight = far + 8 + (far >> 1);
                        }
                        int nearStep = nearHeight / 8;
                        int farStep = farHeight / 8;
                        int nearY = 100 + near + hillOffsets[near + hillRowShift];
                        int farY = 100 + far + hillOffsets[far + hillRowShift];
                        // The four vertices run near bottom, near top, far top, far bottom, making
                        // the side wall as a quad.
                        polyX[0] = nearScreenX;
                        polyX[1] = nearScreenX;
                        polyX[2] = farX + curveOffsets[far] + baseOffset;
                        polyX[3] = polyX[2];
                        polyY[0] = nearY;
                        polyY[1] = nearY - nearHeight;
                        polyY[3] = 100 + far + hillOffsets[far + hillRowShift];
                        polyY[2] = polyY[3] - farHeight;
                        if (objectTypes[id] == 54) {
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
                        // Width of the end face: far row 20 gives 60 px for even ids and 30 for
                        // odd ones.
                        int endWidth = ((far + 10) << 1) >> (id & 1);
                        int edgeWidth;
                        if (lanes[id] > 0) {
                            // A building on the right draws its end face right of the far edge,
                            // one on the left draws it leftward. Each adds a dark band along the
                            // lower quarter.
                            graphics.fillRect(polyX[2], farY - farHeight, endWidth, farHeight);
                            graphics.setColor(60, 60, 60);
                            graphics.fillRect(polyX[2], farY - (farHeight >> 2), endWidth, farHeight >> 2);
                            edgeWidth = endWidth;
                            // When the far edge has crossed to the other side of the near edge,
                            // the wall faces away and the floor lines and windows are not drawn.
                            if (polyX[2] < nearScreenX) {
                                break;
                            }
                        } else {
                            graphics.fillRect(polyX[2] - endWidth, farY - farHeight, endWidth, farHeight);
                            graphics.setColor((wallColors[id & 3] & 0xfcfcfc) >> 1);
                            graphics.fillRect(polyX[2] - endWidth, farY - (farHeight >> 2), endWidth, farHeight >> 2);
                            edgeWidth = -endWidth;
                            if (polyX[2] > nearScreenX) {
                                break;
                            }
                        }
                        if (objectTypes[id] == 54) {
                            break;
                        }
                        // Ids with id & 3 of 2 or 3 draw floor lines, from the far edge across the
                        // end face and back to the near edge, one per farStep.
                        if ((id & 3) >= 2) {
                            graphics.setColor((wallColors[id & 3] & 0xfefefe) >> 1);
                            for (int lineY = farY; lineY > farY - farHeight; lineY -= farStep) {
                                graphics.drawLine(polyX[2] + edgeWidth, lineY, polyX[2], lineY);
                                graphics.drawLine(polyX[2], lineY, nearScreenX, nearY);
                                nearY -= nearStep;
                            }
                        }
                        // Ids with id & 3 below 3 draw windows at quarter steps of length, at
                        // their own rows; length 30 gives steps 0, 7, 14, 21 and 28.
                        if ((id & 3) < 3) {
                            for (int step = 0; step < length; step += length >> 2) {
                                int windowDistance = distances[id] - step;
                                if (windowDistance < 10) {
                                    windowDistance = 10;
                                }
                                int row = distanceRows[469 - windowDistance];
                                if (row < 1) {
                                    row = 1;
                                }
                                int windowX = 175 + row * lanes[id] / 100 + (lanes[id] >> 4) + curveOffsets[row] + baseOffset;
                                int windowWidth = row >> 3;
                                if (windowWidth < 2) {
                                    windowWidth = 2;
                                }
                                int windowHeight = row * ((id & 3) + 2) + 16;
                                int windowY = 100 + row + hillOffsets[row + hillRowShift];
                                graphics.setColor(0);
                                if (side == 2) {
                                    graphics.fillRect(windowX, windowY - windowHeight, windowWidth >> 1, windowHeight);
                                } else {
                                    graphics.fillRect(windowX - (windowWidth >> 1), windowY - windowHeight, windowWidth >> 1, windowHeight);
                                }
                                // Type 20 windows switch between yellow and black every two
                                // frames, out of step across slots because of the + id.
                                if (objectTypes[id] == 20) {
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
                        // The slot's lane value serves as the post height, shrinking with
                        // distance: lane 1100 at row 10 gives 1100 / 101 = 10.
                        int height = lanes[id] / (110 - y + 1);
                        int row = y;
                        int postWidth = row >> 1;
                        if (postWidth < 2) {
                            postWidth = 2;
                        }
                        graphics.setColor(0xA00000 + (row >> 1) * 513);
                        graphics.fillRect(edges[2][row] + curveOffsets[row] + baseOffset, 100 + row + groundY - height, postWidth, height);
                        graphics.fillRect(edges[1][row] + curveOffsets[row] + baseOffset - postWidth, 100 + row + groundY - height, postWidth, height);
                        // When the next slot, id + 1, also holds type 21 and is at least 20 units
                        // ahead, rails join the tops of both pairs of posts.
                        if (objectTypes[id + 1] != 21) {
                            break;
                        }
                        int nextRow = distanceRows[469 - distances[id + 1]];
                        if (distances[id + 1] < 20) {
                            break;
                        }
                        int nextHeight = lanes[id + 1] / (110 - nextRow + 1);
                        int[] railColors = {0xA0A0A0, 0xC0C0C0, 0xE0E0E0, 0xC0C0C0};
                        // Only the first of railColors is used, one rail line per side.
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
                        // id & 1 picks treeImages 0 or 1.
                        int frame = id & 1;
                        int width;
                        int height;
                        int offsetX;
                        int offsetY;
                        int offsetX2;
                        if (objectTypes[id] == 25) {
                            width = 68;
                            height = 68;
                            // Wider rows shrink the quadrant offsets, which grows the tree;
                            // negative results are raised to 0 below.
                            offsetX = 28 - (edges[3][y] - edges[0][y]) / 7;
                            offsetY = 24 - (edges[3][y] - edges[0][y]) / 8;
                            offsetX2 = offsetX;
                        } else {
                            frame = 0;
                            width = 82;
                            height = 105;
                            offsetX = 40 - (edges[3][y] - edges[0][y]) / 8;
                            offsetY = 44 - (edges[3][y] - edges[0][y]) / 8;
                            offsetX2 = 40 - (edges[3][y] - edges[0][y]) / 8;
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
                        // The lane's constant term here is lanes >> 5 rather than >> 4.
                        int laneX = 175 + y * lanes[id] / 100 + (lanes[id] >> 5);
                        int top;
                        if (objectTypes[id] == 25) {
                            // Type 25 lifts the crown by another y px so a trunk shows below it.
                            top = 100 + y + groundY - (halfHeight - offsetY) - y;
                        } else {
                            top = 100 + y + groundY - (halfHeight - offsetY);
                        }
                        int screenX = laneX + curveOffsets[y] + baseOffset;
                        int stem = 100 + y + groundY - top;
                        // Trees wholly off screen are skipped.
                        if (screenX - halfWidth <= 176 && screenX + halfWidth >= 0) {
                            if (objectTypes[id] == 25) {
                                graphics.setColor(0x804000);
                                graphics.fillRect(screenX, top, 2 + (y >> 4), stem >> 1);
                                graphics.setColor(0x603000);
                                graphics.fillRect(screenX, top + (stem >> 1), 2 + (y >> 3), stem >> 1);
                            }
                            // Four quadrant draws as for cars, then the full clip is restored.
                            graphics.setClip(screenX, top, halfWidth, halfHeight);
                            graphics.drawImage(treeImages[frame], screenX - halfWidth - offsetX2, top - halfHeight - offsetY, 0);
                            graphics.setClip(screenX - halfWidth, top, halfWidth, halfHeight);
                            graphics.drawImage(treeImages[frame], screenX - halfWidth + offsetX2, top - halfHeight - offsetY, 0);
                            graphics.setClip(screenX, top - halfHeight, halfWidth, halfHeight);
                            graphics.drawImage(treeImages[frame], screenX - halfWidth - offsetX, top - halfHeight + offsetY, 0);
                            graphics.setClip(screenX - halfWidth, top - halfHeight, halfWidth, halfHeight);
                            graphics.drawImage(treeImages[frame], screenX - halfWidth + offsetX, top - halfHeight + offsetY, 0);
                            graphics.setClip(0, 0, 176, 208);
                        }
                        break;
                    }
                    case 28: {
                        // Four X-braced frames stacked upward between edges 1 and 2, each size =
                        // 30 + 2y tall. At row 10 each is 50 px and the stack reaches 4 * 50 = 200
                        // px above the ground.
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
                        // Same lateral formula as the other poles, with the foot held at
                        // minRowIndex behind a crest.
                        int laneX = 175 + y * lanes[id] / 100 + (lanes[id] >> 4);
                        int y2 = 100 + y + hillOffsets[y + hillRowShift];
                        if ((y2 > minRowIndex) && (y < crestRow)) {
                            y2 = minRowIndex;
                        }
                        // y / 6 + 2 lines per part, so row 60 draws 12 of the 21 colours.
                        for (int k2 = 0; k2 < y / 6 + 2; k2++) {
                            graphics.setColor(poleColors[k2]);
                            graphics.drawLine(laneX + curveOffsets[y] + baseOffset + k2, y2, laneX + curveOffsets[y] + baseOffset + k2,
                                    100 - y - 16 + hillOffsets[y + hillRowShift]);
                            graphics.drawLine(laneX + curveOffsets[y] + baseOffset + k2 - (y >> 1), y2 - (y >> 1) - (y / 6 + 2),
                                    laneX + curveOffsets[y] + baseOffset + k2 - (y >> 1), y2 - y - (y / 6 + 2));
                            graphics.drawLine(laneX + curveOffsets[y] + baseOffset - (y >> 1), y2 - (y >> 1) - k2,
                                    laneX + curveOffsets[y] + baseOffset + (y >> 1), y2 - (y >> 1) - k2);
                            graphics.drawLine(laneX + curveOffsets[y] + baseOffset + k2 + (y >> 1) - (y / 6 + 2),
                                    y2 - (y >> 1) - (y / 6 + 2), laneX + curveOffsets[y] + baseOffset + k2 + (y >> 1) - (y / 6 + 2),
                                    y2 - y - (y >> 2) - (y / 6 + 2));
                        }
                        break;
                    }
                    case 42: {
                        int width = 70;
                        // The barrier spans 70 lanes, centred 10 left of its lane.
                        int x0 = 175 + y * (lanes[id] - (width >> 1) - 10) / 100 + ((lanes[id] - (width >> 1) - 10) >> 5);
                        int x1 = 175 + y * (lanes[id] + (width >> 1) - 10) / 100 + ((lanes[id] + (width >> 1) - 10) >> 5);
                        // Once hit, the barrier flies apart faster when the crash was hard
                        // (speeds[0] > 50) or the hit is already past 10. debrisTimers grows
                        // by 5 per frame, so a slot starting from 0 is freed after 21 frames (105
                        // > 100) at the latest.
                        if (hitFlag[id] > 0) {
                            if (speeds[0] > 50 || hitFlag[id] > 10) {
                                hitFlag[id] += 10;
                            }
                            positions[id] += speeds[0];
                            debrisTimers[id] += 5;
                            if (debrisTimers[id] > 100 || hitFlag[id] > 100) {
                                // Setting objectTypes to -1 frees the slot. Later frames skip it.
                                objectTypes[id] = -1;
                                break;
                            }
                        }
                        graphics.setColor(0xFF0000);
                        // As hitFlag grows, the red bar rises and the white and pink pieces spread
                        // sideways, each in its own direction, so the barrier flies apart.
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
                        // The contact test uses width 78 and damage 5; x0 is passed but not used
                        // by handleHit.
                        handleHit(graphics, id, x0 + baseOffset + curveOffsets[y], 78, 5);
                        break;
                    }
                    case 43: {
                        // Per id & 3, the cone drifts 0, -1, 1 or 2 px per unit of hitFlag after a
                        // hit.
                        int[] drift = {0, -1, 1, 2};
                        if (hitFlag[id] > 0) {
                            if (speeds[0] > 150 || hitFlag[id] > 10) {
                                hitFlag[id] += 20;
                            }
                            positions[id] += speeds[0];
                            debrisTimers[id] += 5;
                            if (debrisTimers[id] > 100 || hitFlag[id] > 100) {
                                objectTypes[id] = -1;
                                break;
                            }
                        }
                        int laneX = 175 + y * lanes[id] / 100 + (lanes[id] >> 5);
                        int baseLine = 100 + y + groundY - hitFlag[id];
                        int coneX = laneX + curveOffsets[y] + baseOffset + hitFlag[id] * drift[id & 3];
                        graphics.setColor(0xFF0000);
                        // The cone is coneHeight lines, widening by 1 px every 5 lines, red with a
                        // white band through the middle third.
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
                        // After the loop k2 equals coneHeight, so these draw the base line and a
                        // dark edge up to the tip.
                        graphics.setColor(0xFFFFFF);
                        graphics.drawLine(coneX - k2 / 5, baseLine + k2 - coneHeight, coneX + k2 / 5, baseLine + k2 - coneHeight);
                        graphics.setColor(0);
                        graphics.drawLine(coneX - k2 / 5, baseLine + k2 - coneHeight, coneX, baseLine - coneHeight);
                        handleHit(graphics, id, coneX, 16, 4);
                        break;
                    }
                    case 45:
                    case 46:
                    case 48: {
                        // Types 45 and 46 are 118x16 sprites; 46 shifts its roof detail by y >> 2.
                        // Type 48 is a 64x40 sprite that also checks contact here every frame,
                        // with width 60 and damage 10.
                        int imageIndex = 5;
                        int shift = 0;

                        int spriteWidth = 118;
                        int spriteHeight = 16;
                        if (objectTypes[id] == 46) {
                            imageIndex = 6;
                            shift = y >> 2;
                        }
                        int dx1, dy1, dx2;
                        if (objectTypes[id] == 48) {
                            imageIndex = 8;
                            spriteWidth = 64;
                            spriteHeight = 40;
                            dx1 = (spriteWidth >> 1) - ((edges[3][y] - edges[0][y]) / 10);
                            dy1 = (spriteHeight >> 1) - ((edges[3][y] - edges[0][y]) / 18);
                            dx2 = (spriteWidth >> 1) - ((edges[3][y] - edges[0][y]) / 6);
                            handleHit(graphics, id, 30, 60, 10);
                        } else {
                            dx1 = (spriteWidth >> 1) - ((edges[3][y] - edges[0][y]) / 6);
                            dy1 = (spriteHeight >> 1) - ((edges[3][y] - edges[0][y]) / 26);
                            dx2 = dx1;
                        }

                        int dx = spriteWidth >> 1;
                        int dy = spriteHeight >> 1;

                        if (dx1 < 0) {
                            dx1 = 0;
                        }
                        if (dx2 < 0) {
                            dx2 = 0;
                        }
                        if (dy1 < 0) {
                            dy1 = 0;
                        }
                        int laneX = 175 + ((y * lanes[id]) / 100) + (lanes[id] >> 5);
                        int spriteY = 100 + y + groundY - (dy - dy1) - (y >> 2);
                        int spriteX = laneX + curveOffsets[y] + baseOffset;
                        // screenXs[id] receives this slot's screen x. The type 1/44/47 branch reads
                        // screenXs back as its horizontal position, and the car branch compares
                        // screenXs[0] against ±210 when deciding on sparks.
                        screenXs[id] = spriteX;
                        // The quadrants and details are skipped when the sprite lies wholly off
                        // screen. screenXs is still updated above.
                        if ((spriteX - dx <= 176) && (spriteX + dx >= 0)) {
                            // Types 45 and 46 get a grey roof block before the quadrants, and
                            // wheels and window lines after them.
                            if (objectTypes[id] != 48) {
                                graphics.setColor(0xC0C0C0);
                                graphics.fillRect(spriteX - (y >> 2) - shift, spriteY + dy1 - dy - (y >> 3) - 1, y >> 1,
                                        (y >> 2) + 1);
                                graphics.fillRect(spriteX - (y >> 2) - 2 + (y >> 1) - shift, spriteY + dy1 - dy - (y >> 3),
                                        y >> 3, (y >> 2) + 1);
                            }
                            graphics.setClip(spriteX, spriteY, dx, dy);
                            graphics.drawImage(spriteImages[imageIndex], (spriteX - dx) - dx1, spriteY - dy1 - dy, 0);
                            graphics.setClip(spriteX - dx, spriteY, dx, dy);
                            graphics.drawImage(spriteImages[imageIndex], (spriteX - dx) + dx2, spriteY - dy1 - dy, 0);
                            graphics.setClip(spriteX, spriteY - dy, dx, dy);
                            graphics.drawImage(spriteImages[imageIndex], (spriteX - dx) - dx1, spriteY + dy1 - dy, 0);
                            graphics.setClip(spriteX - dx, spriteY - dy, dx, dy);
                            graphics.drawImage(spriteImages[imageIndex], (spriteX - dx) + dx1, spriteY + dy1 - dy, 0);
                            graphics.setClip(0, 0, 176, 208);
                            if (objectTypes[id] != 48) {
                                graphics.setColor(0);
                                graphics.fillArc(spriteX + (y >> 1) - (y >> 3), spriteY, (y >> 2), (y >> 2), 0, 360);
                                graphics.fillArc(spriteX - (y >> 1) - (y >> 3), spriteY, (y >> 2), (y >> 2), 0, 360);
                                graphics.setColor(0xA0A0A0);
                                graphics.fillArc(spriteX + (y >> 1) - (y >> 4), spriteY + (y >> 4), (y >> 3), (y >> 3), 0, 360);
                                graphics.fillArc(spriteX - (y >> 1) - (y >> 4), spriteY + (y >> 4), (y >> 3), (y >> 3), 0, 360);
                                graphics.setColor(206, 214, 255);
                                graphics.fillRect(spriteX - (y >> 2) - shift, spriteY + dy1 - dy - (y >> 3) - 1, y >> 1,
                                        (y >> 6) + 1);
                                graphics.drawLine(spriteX - (y >> 2) - shift, spriteY + dy1 - dy - (y >> 3) - 1,
                                        spriteX - (y >> 2) - (y >> 4) - shift, spriteY + dy1 - dy);
                                graphics.drawLine(spriteX - (y >> 2) + (y >> 1) - shift, spriteY + dy1 - dy - (y >> 3) - 1,
                                        spriteX - (y >> 2) + (y >> 1) + (y >> 2) - shift, spriteY + dy1 - dy);
                                graphics.drawLine(spriteX - (y >> 2) + (y >> 1) - 1 - shift,
                                        spriteY + dy1 - dy - (y >> 3) - 1,
                                        spriteX - (y >> 2) + (y >> 1) + (y >> 2) - 1 - shift, spriteY + dy1 - dy);
                                graphics.setColor(100, 100, 100);
                                graphics.drawLine(spriteX - shift, spriteY + dy1 - dy - (y >> 3) - 1, spriteX - shift,
                                        spriteY + dy1 - dy);
                            }
                        }
                        break;
                    }
                    case 49: {
                        // The laneX here already includes the curve and base offsets.
                        int laneX = 175 + y * lanes[id] / 100 + (lanes[id] >> 5) + curveOffsets[y] + baseOffset;
                        int y4 = 100 + y + groundY;
                        int size = (y >> 2) + (y >> 3);
                        // Red before a hit, white after.
                        if (hitFlag[id] == 0) {
                            graphics.setColor(0xFF0000);
                        } else {
                            graphics.setColor(0xFFFFFF);
                        }
                        graphics.fillArc(laneX - (size >> 1), y4 - (size >> 1) - size, size, size, 0, 360);
                        if (hitFlag[id] == 0) {
                            graphics.setColor(0xFFFF00);
                        } else {
                            graphics.setColor(0xFFFFFF);
                        }
                        // Two yellow dots orbit the centre on opposite sides, 180 degrees apart,
                        // placed by cosTable and sinTable shifted right by 5.
                        int angle = phases[id] + 180;
                        if (angle >= 360) {
                            angle -= 360;
                        }
                        graphics.fillArc(laneX - (size >> 1) + (cosTable[phases[id]] >> 5),
                                y4 - (size >> 1) - size + (sinTable[phases[id]] >> 5), size, size, 0, 360);
                        graphics.fillArc(laneX - (size >> 1) + (cosTable[angle] >> 5), y4 - (size >> 1) - size + (sinTable[angle] >> 5), size,
                                size, 0, 360);
                        // 50 degrees per frame; once hit, the slot is freed after this frame's
                        // draw.
                        phases[id] += 50;
                        if (phases[id] >= 360) {
                            phases[id] -= 360;
                        }
                        if (hitFlag[id] > 0) {
                            objectTypes[id] = -1;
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
                        int bob[] = {0, -1, -2, -3, -4, -3, -2, -1};
                        int colors[] = {0xC000, 0x00C0, 0xC00000, 0x000000, 0xC0C0C0, 0xC000C0, 0xC000C0, 0xC0C000};
                        int kind;
                        int laneX = 175 + ((y * lanes[id]) / 100) + (lanes[id] >> 5);
                        // kind runs 0..7 for types 69..76 and indexes colors and
                        // accentColors. Type 74 alternates between 5 and 4 every two frames.
                        kind = objectTypes[id] - 69;
                        if (objectTypes[id] == 74) {
                            kind -= (frameCounter & 3) >> 1;
                        }
                        // Drawn size dx grows with row: row 40 gives 10 + 5 + 2 = 17 px.
                        int x4 = laneX + curveOffsets[y] + baseOffset;
                        int y4 = 100 + y + groundY;
                        int dx = (y >> 2) + (y >> 3) + 2;
                        // The bob sequence bobs the pickup up to 4 pixels over an 8-frame
                        // cycle.
                        int dy = bob[frameCounter & 7] - (y >> 2);
                        int angle = phases[id] + 180;
                        if (angle >= 360) {
                            angle -= 360;
                        }
                        graphics.setColor(0xFFFFFF);
                        // Two white 90-degree arcs, half a turn apart, spin around the pickup at
                        // 20 degrees per frame.
                        graphics.fillArc((x4 - (dx >> 1)) - (dx >> 2), (y4 - (dx >> 1) - dx) + dy - (dx >> 2), dx + (dx >> 1), dx + (dx >> 1), phases[id], 90);
                        graphics.fillArc((x4 - (dx >> 1)) - (dx >> 2), (y4 - (dx >> 1) - dx) + dy - (dx >> 2), dx + (dx >> 1), dx + (dx >> 1), angle, 90);
                        graphics.setColor(colors[kind]);
                        graphics.fillArc(x4 - (dx >> 1), y4 - (dx >> 1) - dx + dy, dx, dx, 0, 360);
                        graphics.setColor(accentColors[kind]);
                        graphics.fillArc(x4 - (dx >> 1) + (dx >> 3), y4 - (dx >> 1) - dx + (dx >> 3) + dy, dx >> 1, dx >> 1, 0, 360);
                        graphics.setColor(0);
                        graphics.drawArc(x4 - (dx >> 1), y4 - (dx >> 1) - dx + dy, dx, dx, 0, 360);
                        graphics.drawLine(x4 - (dx >> 1), y4 - (dx >> 1), x4 - (dx >> 1) + dx, y4 - (dx >> 1));
                        graphics.drawLine((x4 - (dx >> 1)) + 2, (y4 - (dx >> 1)) + 1, (x4 - (dx >> 1)) + dx - 4, (y4 - (dx >> 1)) + 1);
                        phases[id] += 20;
                        if (phases[id] >= 360) {
                            phases[id] -= 360;
                        }
                        // Collected when its x lies in 47..119, around the car drawn from baseX
                        // 66, and it is under 50 units ahead. showMessage(kind + 1) shows the same
                        // text as this kind's HUD timer label.
                        if (x4 > 46 && x4 < 120 && distances[id] < 50) {
                            showMessage(kind + 1);
                            if (objectTypes[id] == 73) {
                                // Type 73 lowers damage[0] by 30, never below 0.
                                damage[0] -= 30;
                                if (damage[0] < 0) {
                                    damage[0] = 0;
                                }
                            }
                            objectTypes[id] = -1;
                            // These set a cooldown 15000 after currentTime for kind 0, 3, 5
                            // and 6. Kind 1 gets 10000 and also resets chaseUntil to now.
                            // Kind 2 adds a bomb, and kind 5 empties damage[0].
                            if (kind == 0) {
                                powerUpEnds[kind] = currentTime + 15000L;
                            }
                            if (kind == 6 || kind == 5 || kind == 3) {
                                powerUpEnds[kind] = currentTime + 15000L;
                            }
                            if (kind == 1) {
                                powerUpEnds[kind] = currentTime + 10000L;
                                chaseUntil = currentTime;
                            }
                            if (kind == 2) {
                                mines++;
                            }
                            if (kind == 5) {
                                damage[0] = 0;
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



    /**
     * The level text is centered at 70+posY, and then a black footer band covers y 188..207.
     * GameText.confirmOnLeft decides which of messages[21] and messages[22] sits on the left. The
     * right label is placed 4 pixels from the right edge using the small font's width.
     */
    private void drawFooter(Graphics g,String levelText,int posY) {
        g.setFont(boldFont);
        drawCenteredText(g, levelText, 70+posY, 0xFFFFFF);

        //--底部背景区
        g.setFont(smallFont);
        // Footer: a black strip across the bottom 20 rows with the two answer labels.
        g.setColor(0);
        g.fillRect(0, 188, 176, 20);
        if (GameText.confirmOnLeft) {
            drawTextAt(g, messages[21], 4, 188, 0xFFFFFF);
            drawTextAt(g, messages[22], 176 - smallFont.stringWidth(messages[22]) - 4, 188, 0xFFFFFF);
        } else {
            drawTextAt(g, messages[22], 4, 188, 0xFFFFFF);
            drawTextAt(g, messages[21], 176 - smallFont.stringWidth(messages[21]) - 4, 188, 0xFFFFFF);

        }
    }

    /**
     * Draws the road rows with their roadside objects and signs, then advances the scroll counters.
     */
    private void drawRoad(Graphics g) {
        // Stripe colour carried down the rows. Rows without a marker keep the last colour seen.
        int color = barColors[0];
        // Row-indexed colour maps, filled below from the 16 markers.
        final int[] stripeColors = new int[210];
        final int[] stripeShades = new int[210];
        // groundY starts at row 0's hill offset and always holds the previous row's offset when a
        // row begins.
        groundY = hillOffsets[0];
        int groundBandHits = 0;
        int postColor = 0;
        int[] railX = {0, 0};
        int[] railY = {0, 0};

        // The 16 stripe markers alternate between the two colors of barColors and gradientColors.
        // stripeOffsets is scaled by 16, and >>4 turns it into an index for distanceRows. A row
        // left at 0 keeps the color of the row above.
        for (int i = 0; i < 16; i++) {
            stripeColors[distanceRows[stripeOffsets[i] >> 4]] = barColors[i & 1];
            stripeShades[distanceRows[stripeOffsets[i] >> 4]] = gradientColors[i & 1];
        }

        // Rows run from 0, the farthest, down to 109, stopping early once a row would reach y 178.
        for (int i = 0; i < 110 && 100 + i + groundY < 178; i++) {
            // The ground band is filled only the first time a row lands on minRowIndex.
            // groundBandHits counts these hits, so later matches don't repaint it.
            if ((100 + i + hillOffsets[i]) == this.minRowIndex) {
                if (groundBandHits == 0) {
                    int shade = 0;
                    // Each 10-pixel strip adds 0x080808, raising every RGB channel by 8. With
                    // minRowIndex 178 the strips start at 178, 188 and 198, and the last is
                    // 0x92786C.
                    for (int stripY = this.minRowIndex; stripY < 208; stripY += 10) {
                        g.setColor(0x82685C + shade);
                        //-------------下半部画的格子图------
                        g.fillRect(0, stripY, 176, 10);
                        shade += 0x080808;
                    }

                }
                groundBandHits++;
            }

            if (stripeColors[i] != 0)
                color = stripeColors[i];

            // drawSlots reads this row's ground offset back when placing objects.
            rowGroundY[i] = groundY;
            int rowDone = 0;
            // per-row slopes (8.8 fixed point) and their running sums for edges 0..3
            int slope0 = 0;
            int shift0 = 0;
            int slope3 = 0;
            int shift3 = 0;
            int slope1 = 0;
            int shift1 = 0;
            int slope2 = 0;
            int shift2 = 0;

            // Where hills pull rows apart, each edge's shift per gap pixel is the x change to the
            // next row over the vertical gap, in 8.8. An edge moving 4 px across a 2 px gap gives
            // (4 << 8) / 2 = 512, that is 2 px per pass.
            if ((groundY - hillOffsets[i]) != 0) {
                // Reading index i+1 with i up to 109 needs each edges row and curveOffsets to hold
                // at least 111 entries.
                slope0 = ((((edges[0][i] + curveOffsets[i]) - (edges[0][i + 1] + curveOffsets[i + 1])) << 8) / (groundY - hillOffsets[i]));
                slope3 = ((((edges[3][i] + curveOffsets[i]) - (edges[3][i + 1] + curveOffsets[i + 1])) << 8) / (groundY - hillOffsets[i]));
                slope1 = ((((edges[1][i] + curveOffsets[i]) - (edges[1][i + 1] + curveOffsets[i + 1])) << 8) / (groundY - hillOffsets[i]));
                slope2 = ((((edges[2][i] + curveOffsets[i]) - (edges[2][i + 1] + curveOffsets[i + 1])) << 8) / (groundY - hillOffsets[i]));
            }

            // Row 0 and rows above crestRow draw nothing and keep their offsets at 0, but groundY
            // is still updated after this block.
            if ((i > 0) && (i >= crestRow)) {
                // one pass per screen line until this row's height is reached
                while (rowDone == 0) {
                    // signFrame picks the frame in all four sign arrays, so each must hold more
                    // than signFrame entries.
                    int signFrame = this.currentEvent;
                    int drawn = 0;
                    for (int slot = 8; slot < 24; slot++) {
                        // roadBands slots 8..23 are triples of type, last row and first row. A
                        // positive type applies while i lies between the two rows inclusive.
                        if (((roadBands[slot * 3] > 0) && (i <= roadBands[slot * 3 + 1]) && (i >= roadBands[slot * 3 + 2]))) {
                            // Band type 3 draws bandImages[2] outside edges 2 and 1 and a red post
                            // pair with rails at each stripe colour change.
                            if (roadBands[slot * 3] == 3) {
                                if ((edges[2][i] + curveOffsets[i] + baseOffset + (shift2 >> 8)) < 176) {
                                    g.drawImage(bandImages[roadBands[slot * 3] - 1], edges[2][i] + curveOffsets[i] + baseOffset + (shift2 >> 8), 100 + i + groundY, 0);

                                }
                                if ((edges[1][i] + curveOffsets[i] + baseOffset + (shift1 >> 8)) >= 0) {
                                    g.drawImage(bandImages[roadBands[slot * 3] - 1], edges[1][i] + curveOffsets[i] + baseOffset + (shift1 >> 8) - 176, 100 + i + groundY, 0);

                                }
                                // A red post is drawn only when the stripe color has changed since
                                // the last post, so each stripe gets one, and postColor remembers
                                // that color. Posts grow with i: at i=40 a post is 6 wide and 24
                                // tall, with its top 24 pixels above the row.
                                if (color != postColor) {
                                    g.setColor(0xff0000);
                                    // railX[0] stays 0 until the first post, so no rail is drawn
                                    // before it.
                                    if (railX[0] > 0) {
                                        g.drawLine(railX[0], railY[0], edges[2][i] + curveOffsets[i] + baseOffset + (shift2 >> 8), 100 + i + groundY - (i >> 1) - 4);
                                        g.drawLine(railX[1], railY[0], edges[1][i] + curveOffsets[i] + baseOffset + (shift1 >> 8), 100 + i + groundY - (i >> 1) - 4);
                                    }
                                    g.fillRect(edges[2][i] + curveOffsets[i] + baseOffset + (shift2 >> 8), 100 + i + groundY - (i >> 1) - 4, (i >> 3) + 1, (i >> 1) + 4);
                                    g.fillRect(edges[1][i] + curveOffsets[i] + baseOffset + (shift1 >> 8), 100 + i + groundY - (i >> 1) - 4, (i >> 3) + 1, (i >> 1) + 4);
                                    postColor = color;
                                    railX[0] = edges[2][i] + curveOffsets[i] + baseOffset + (shift2 >> 8);
                                    railX[1] = edges[1][i] + curveOffsets[i] + baseOffset + (shift1 >> 8);
                                    railY[0] = 100 + i + groundY - (i >> 1) - 4;
                                }
                            } else if (roadBands[slot * 3] < 3) {
                                // Band types 1 and 2 draw their image outside edges 3 and 0.
                                g.drawImage(bandImages[roadBands[slot * 3] - 1], edges[3][i] + curveOffsets[i] + baseOffset + (shift3 >> 8), 100 + i + groundY, 0);
                                g.drawImage(bandImages[roadBands[slot * 3] - 1], edges[0][i] + curveOffsets[i] + baseOffset + (shift0 >> 8) - 176, 100 + i + groundY, 0);

                            } else {
                                // Types 4 and above mark the band's first and last rows with (i >>
                                // 5) + 1 yellow lines: across the screen for 5, right of edge 3
                                // for 7, and left of edge 0 otherwise. Every row of the band gets
                                // a short line at both edges.
                                if (i == roadBands[slot * 3 + 1]
                                        || i == roadBands[slot * 3 + 2]) {
                                    g.setColor(0xffff00);
                                    for (int k = 0; k < (i >> 5) + 1; k++) {
                                        if (roadBands[slot * 3] == 5) {
                                            g.drawLine(0, 100 + i + groundY + k, 176, 100 + i + groundY + k);
                                            g.drawLine(0, 100 + i + groundY + k + (i >> 3), 176, 100 + i + groundY + k + (i >> 3));
                                        } else if (roadBands[slot * 3] == 7) {
                                            g.drawLine(edges[3][i] + curveOffsets[i] + baseOffset + (shift3 >> 8), 100 + i + groundY + k, 176, 100 + i + groundY + k);
                                        } else {
                                            g.drawLine(edges[0][i] + curveOffsets[i] + baseOffset + (shift3 >> 8), 100 + i + groundY + k, 0, 100 + i + groundY + k);
                                        }
                                    }
                                }
                                g.drawLine(edges[3][i] + curveOffsets[i] + baseOffset + (shift3 >> 8), 100 + i + groundY, edges[3][i] + curveOffsets[i] + baseOffset + (shift3 >> 8) + (i >> 3), 100 + i + groundY);
                                g.drawLine(edges[0][i] + curveOffsets[i] + baseOffset + (shift0 >> 8) - (i >> 3), 100 + i + groundY, edges[0][i] + curveOffsets[i] + baseOffset + (shift0 >> 8), 100 + i + groundY);
                            }
                            // Types 6 and 7 add a sign on one side. Color 255 picks
                            // signImagesA or signImagesB, and any other color picks
                            // signImagesC or signImagesD.
                            if (roadBands[slot * 3] == 6 || roadBands[slot * 3] == 7) {
                                if (color == 255) {
                                    if (roadBands[slot * 3] == 6) {
                                        if ((edges[3][i] + curveOffsets[i] + baseOffset + (shift3 >> 8)) < 176)
                                            g.drawImage(signImagesA[signFrame], edges[3][i] + curveOffsets[i] + baseOffset + (shift3 >> 8), 100 + i + groundY, 0);
                                    } else if ((edges[0][i] + curveOffsets[i] + baseOffset + (shift0 >> 8)) >= 0)
                                        g.drawImage(signImagesB[signFrame], edges[0][i] + curveOffsets[i] + baseOffset + (shift0 >> 8) - 176, 100 + i + groundY, 0);
                                } else if (roadBands[slot * 3] == 6) {
                                    if ((edges[3][i] + curveOffsets[i] + baseOffset + (shift3 >> 8)) < 176)
                                        g.drawImage(signImagesC[signFrame], edges[3][i] + curveOffsets[i] + baseOffset + (shift3 >> 8), 100 + i + groundY, 0);
                                } else if ((edges[0][i] + curveOffsets[i] + baseOffset + (shift0 >> 8)) >= 0)
                                    g.drawImage(signImagesD[signFrame], edges[0][i] + curveOffsets[i] + baseOffset + (shift0 >> 8) - 176, 100 + i + groundY, 0);
                            }
                            drawn = 1;
                        }
                    }

                    // Rows with no band in range get the default roadside signs, chosen by the
                    // stripe colour. Sign frame 1 adds a light line that grows with the row.
                    if (drawn == 0) {
                        if (color == 255) {
                            if ((edges[3][i] + curveOffsets[i] + baseOffset + (shift3 >> 8)) < 176)
                            {
                                g.drawImage(signImagesA[signFrame], edges[3][i] + curveOffsets[i] + baseOffset + (shift3 >> 8), 100 + i + groundY, 0);
                                if (signFrame == 1) {
                                    g.setColor(239, 231, 208);
                                    g.fillRect(edges[3][i] + curveOffsets[i] + baseOffset + (shift3 >> 8) + 10, 100 + i + groundY, (i >> 2) + 4, 1);
                                }
                            }
                            if ((edges[0][i] + curveOffsets[i] + baseOffset + (shift0 >> 8)) >= 0)
                            {
                                g.drawImage(signImagesB[signFrame], edges[0][i] + curveOffsets[i] + baseOffset + (shift0 >> 8) - 176, 100 + i + groundY, 0);
                                if (signFrame == 1) {
                                    g.setColor(239, 231, 208);
                                    g.fillRect(edges[0][i] + curveOffsets[i] + baseOffset + (shift0 >> 8) - 10 - ((i >> 2) + 4), 100 + i + groundY, (i >> 2) + 4, 1);
                                }
                            }
                        } else {
                            if ((edges[0][i] + curveOffsets[i] + baseOffset + (shift0 >> 8)) >= 0)
                            {
                                g.drawImage(signImagesD[signFrame], edges[0][i] + curveOffsets[i] + baseOffset + (shift0 >> 8) - 176, 100 + i + groundY, 0);
                                if (signFrame == 1) {
                                    g.setColor(252, 248, 238);
                                    g.fillRect(edges[0][i] + curveOffsets[i] + baseOffset + (shift0 >> 8) - 10 - ((i >> 2) + 4), 100 + i + groundY, (i >> 2) + 4, 1);
                                }
                            }
                            if ((edges[3][i] + curveOffsets[i] + baseOffset + (shift3 >> 8)) < 176)
                            {
                                g.drawImage(signImagesC[signFrame], edges[3][i] + curveOffsets[i] + baseOffset + (shift3 >> 8), 100 + i + groundY, 0);
                                if (signFrame == 1) {
                                    g.setColor(252, 248, 238);
                                    g.fillRect(edges[3][i] + curveOffsets[i] + baseOffset + (shift3 >> 8) + 10, 100 + i + groundY, (i >> 2) + 4, 1);
                                }
                            }
                        }

                    }

                    // groundY moves one pixel per pass toward hillOffsets[i], so the loop always
                    // ends, and the pass where they already match still draws once.
                    if ((groundY - hillOffsets[i]) == 0) {
                        rowDone = 1;
                    } else {
                        if (groundY < hillOffsets[i]) {
                            groundY++;
                        } else if (groundY > hillOffsets[i]) {
                            groundY--;
                        }
                        shift0 += slope0;
                        shift3 += slope3;
                        shift1 += slope1;
                        shift2 += slope2;
                    }
                }
            }
            // The next row's interpolation starts from this row's offset.
            groundY = hillOffsets[i];
            // Centre markings: for stripe rows 2..79, (i >> 3) + 1 yellow lines run along edges 4
            // and 6 from row i to row i + i / 4. At row 40 that is 6 lines down to row 50.
            if ((stripeColors[i] != 0) && (i > 1) && (i < 80)) {
                int ix = i >> 2;
                g.setColor(0xffff00);
                for (int k = 0; k < ((i >> 3) + 1); k++) {
                    g.drawLine((edges[4][i] + curveOffsets[i] + baseOffset + (shift0 >> 8)) + k - (k >> 1), 100 + i + groundY, (edges[4][i + ix] + curveOffsets[i + ix] + baseOffset + (shift0 >> 8)) + k - (k >> 1), 100 + i + ix + hillOffsets[i + ix]);
                    g.drawLine((edges[6][i] + curveOffsets[i] + baseOffset + (shift3 >> 8)) + k - (k >> 1), 100 + i + groundY, (edges[6][i + ix] + curveOffsets[i + ix] + baseOffset + (shift3 >> 8)) + k - (k >> 1), 100 + i + ix + hillOffsets[i + ix]);
                }
            }
        }

        // Speed is speeds[0]>>4, but at least 1 while speeds[0] is positive, so slow movement
        // still scrolls. For example, speeds[0] = 10 gives 1.
        int speed = (speeds[0] >> 4);
        if ((speeds[0] > 0) && (speed == 0)) {
            speed = 1;
        }
        // While curveOffset is nonzero, curveTravel climbs and then holds at 470. Otherwise
        // straightTravel climbs to 460, and then both counters restart from 0.
        if (curveOffset != 0) {
            if (curveTravel < 460)
                curveTravel += speed;
            else
                curveTravel = 470;
        } else {
            if (straightTravel < 460)
                straightTravel += speed;
            else {
                curveTravel = 0;
                straightTravel = 0;
            }
        }

        // curveDepth follows distanceRows at the car's row until it reaches 90. From row 440 on it
        // is set to 110, which ends the tracking.
        if (curveActive == 1 && curveDepth < 90) {
            curveDepth = distanceRows[curveDistance >> 4];
            if ((curveDistance >> 4) >= 440)
                curveDepth = 110;
        } else if (curveActive == 0) {
            // With curveActive 0, curveOffset decays toward 0 by speeds[0]>>4 per call without
            // crossing zero. Below 16 there is no decay.
            if (curveOffset > 0) {
                curveOffset -= (speeds[0] >> 4);
                if (curveOffset < 0) {
                    curveOffset = 0;
                }
            } else if (curveOffset < 0) {
                curveOffset += (speeds[0] >> 4);
                if (curveOffset > 0) {
                    curveOffset = 0;
                }
            }
        }
        // Band state is per frame; drawSlots sets it again for each band object.
        bandType = 0;
    }

    /**
     * Writes str over a black 40x18 box in the bottom-left corner, or the bottom-right when
     * GameText.confirmOnLeft is false.
     */
    public void drawStatusText(Graphics g, String str, int color) {
        g.setColor(0);
        if (GameText.confirmOnLeft)
            g.fillRect(0, 190, 40, 18);
        else
            g.fillRect(136, 190, 40, 18);
        g.setColor(color);
        if (GameText.confirmOnLeft)
            g.drawString(str, 5, 190, 0);
        else
            g.drawString(str, 141, 190, 0);
    }

    /**
     * Draws str with its top-left at posX, posY in the given colour.
     */
    public void drawTextAt(Graphics g, String str, int posX, int posY, int color) {
        g.setColor(color);
        g.drawString(str, posX, posY, 0);
    }


    /**
     * The width is measured with smallFont, whatever font is currently set on g.
     */
    public void drawCenteredText(Graphics g, String str, int posY, int color) {
        g.setColor(color);
        g.drawString(str, (176 - smallFont.stringWidth(str)) / 2, posY, 0);
    }

    /**
     * Draws centered text with an effect chosen by the current frame counter.
     *
     * @param str String : text to display
     * @param y   int : y-coordinate of text.
     */
    public void drawAnimatedText(Graphics g, String str, int y, int color, int raster) {
        // raster shifts both the animation phase, by 20 + raster, and the x position, so lines
        // with different raster values animate out of step.
        int phaseShift = 0;
        final int[] waveShifts = {
                3, 1, -3, 2, 0, -2, 1, 0, -3, 2, 1, 0};
        final int[] animCode = {
                0, 1, 4, 0, 5, 0, 0, 4, 0, 0, 0, 2, 3, 0, 0, 0, 0, 0, 0};
        final int[] shiftX = {
                -1, -2, 0, 1, -1, -1, 0, -2, -1, 0, 0, 0, -1, 0, 0, 0};
        final int[] shiftY = {
                0, 0, 0, 1, -1, 0, -1, -1, 0, -1, 0, 0, 0, 0, 0, 2};
        if (raster != 0)
            phaseShift = 20 + raster;

        // The phase ((frameCounter+phaseShift)&0x1f)>>1 runs 0..15, each phase held for two frames
        // of a 32-frame cycle. The mask keeps it in range even when the sum is negative. Only the
        // first 16 animCode entries are reachable. For example, frameCounter 5 with raster 0 gives
        // phase 2: effect 4 with no offset.
        int offX = (176 - smallFont.stringWidth(str)) / 2 + shiftX[((frameCounter + phaseShift) & 0x1f) >> 1] + raster;
        int offY = y + shiftY[((frameCounter + phaseShift) & 0x1f) >> 1];

        g.setColor(color);
        switch (animCode[((frameCounter + phaseShift) & 0x1f) >> 1]) {
            case 0:
                /* normal */
                g.drawString(str, offX, offY, 0);
                break;
            case 1:
                /* tearing */
                int i;
                // Tearing: strip i shows the glyphs' row i at screen row 2i, which stretches the
                // text to double height with a blank line between rows.
                for (i = 0; i < 10; i++) {
                    g.setClip(offX, offY + i * 2 - 6, 176, 1);
                    g.drawString(str, offX, offY + i * 2 - i - 6, 0);
                }
                break;
            case 2:
                /* flickering */
                for (i = 0; i < 10; i += 2) {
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
                // Each text row gets its own sideways shift from waveShifts, rightward here and
                // mirrored in the next effect.
                for (i = 1; i < 10; i += 1) {
                    g.setClip(offX, offY + i, 176, 1);
                    // Each line is shifted by half its waveShifts entry. i runs to 9, so only
                    // waveShifts[1..9] is used.
                    g.drawString(str, offX + (waveShifts[i] >> 1), offY, 0);
                }
                break;
            case 5:
                for (i = 1; i < 10; i += 1) {
                    g.setClip(offX, offY + i, 176, 1);
                    g.drawString(str, offX - (waveShifts[i] >> 1), offY, 0);
                }
                break;
            default:
                break;
        }
        // Every effect narrows the clip, so the full screen clip is restored before returning.
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Draws two 5-line arrowheads: with l = 1 one points up with its tip at (raster, y), and with
     * r = 1 one points down with its tip 14 px further left.
     */
    public void drawScrollButtons(Graphics g, int raster, int y, int l, int r, int color) {
        g.setColor(color);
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
        // Setting the entries to null lets the images be collected; the array itself is kept.
        for (int i = 0; i < list.length; i++)
            list[i] = null;
    }

    /**
     * Moves the main-menu highlight on up or down, wrapping within 0..5, and on confirm calls
     * enterState with it. It returns the new highlight for the caller to store.
     */
    private int handleMenuInput(int selected) {
        if (inputLocked == 0) {
            if ((directionKeys & 8) == 8) {
                pressedKey = 0;
                inputLocked = 1;
                selected++;
                if (selected == 6) {
                    selected = 0;
                }
            }
            if ((directionKeys & 4) == 4) {
                pressedKey = 0;
                inputLocked = 1;
                selected--;
                if (selected < 0) {
                    selected = 5;
                }
            }
        }
        // 开始按钮
        if (inputLocked == 0) {
            // pressedKey -6 confirms the same way as firePressed. In state 33 the confirm is
            // swallowed but still locks input.
            if (pressedKey == -6 || firePressed == 1) {
                pressedKey = 0;
                inputLocked = 1;
                if (state != 33) {
                    /* 进入下一个状态... */
                    chosenMenuItem = selected;
                    enterState(chosenMenuItem);
                }
            }
        }
        return selected;
    }

    /**
     * 事件 处理方法
     *
     * @param select 当前选中的index
     */
    private void enterState(int select) {
        // This is cleared on every call, so chosenMenuItem is -1 once enterState returns, even
        // though handleMenuInput just set it.
        chosenMenuItem = -1;

        // Menu item to state: 0 starts a race, 1 reset confirmation (33), 2 high scores (4), 3
        // help (2), 4 about (7), 5 quit confirmation (34), 6 main menu (30).
        switch (select) {
            case 0: {
                // Starting a level needs level above 1; otherwise the state becomes 5. A car
                // image that fails to load is ignored, and playerCarImage keeps its previous
                // value.
                if (level > 1) {
                    initLevel();
                    try {
                        playerCarImage = Image.createImage("/res/mcar" + carType + ".png");
                    } catch (Exception exception) {
                    }
                    setState(6);
                    break;
                }
                setState(5);
                break;
            }
            case 1: {
                paused = 1;
                setState(33);
                break;
            }
            case 2: {
                paused = 1;
                setState(4);
                break;
            }
            case 3: {
                setState(2);
                helpPage = 0;
                break;
            }
            case 4: {
                setState(7);
                helpPage = 0;
                helpScroll = 0;
                break;
            }
            case 5: {
                paused = 1;
                setState(34);
                break;
            }
            case 6: {
                setState(30);
                break;
            }
            default: {
            }
        }
    }

    /**
     * MIDP calls this when the canvas leaves the screen. In state 3 the game stops, currentTime is
     * kept in pauseTime, and a full redraw is requested.
     */
    protected void hideNotify() {
        switch (state) {
            case 3: {
                paused = 1;
                menuOption = 0;
                pauseTime = currentTime;
                break;
            }
            default:
                break;
        }
    }


    public void loadInfoStrings() {
        // getAppProperty returns null for a missing attribute. The concatenations turn that into
        // "null" text, and aboutLines[4] stores the null itself. aboutLines needs at least 9
        // entries.
        aboutLines[0] = "版本:" + MellatoRally.instance.getAppProperty("MIDlet-Version");
        aboutLines[1] = "BuildNO." + MellatoRally.instance.getAppProperty("APP-BuildNO");
        aboutLines[2] = "语言:简体中文";
        aboutLines[3] = "详情:";
        aboutLines[4] = MellatoRally.instance.getAppProperty("MIDlet-Info-URL");
        aboutLines[5] = "客户服务:";
        aboutLines[6] = "请发邮件至";
        aboutLines[7] = "support@mail.example";
        aboutLines[8] = "或致电000-00000000";
    }

	int bounced, gcount;
	int gccounter;
	long bonus_points;
	int points_m=0;
	int perfectball;
	int f_count;

	// Crea fino a count scintille nella posizione data
	private void spawnSparks(int x, int y, int count){
		// Takes free slots in order until count sparks are placed. With fewer free slots only
		// those are used, and count 0 never reaches zero on its decrement, so every free slot is
		// taken.
		for (int i=0;i<16;i++){
			if(sparkActive[i]==0){
				sparkActive[i]=1;
				sparkX[i]=x;
				sparkY[i]=y;
				// The vertical step starts at -8 and drawSparks adds one per frame, so a spark
				// rises and then falls.
				sparkVy[i]=-8;
				// The angle stays within 0..255 because drawSparks uses it to index cosTable and
				// sinTable.
				sparkAngle[i]=random.nextInt() & 0xff;
				if(--count==0)
					return;
			}
		}
	}

	/**
	 * Puts id in the first free slot of four, starting at y 138 + 16 * slot. When all four are
	 * busy the message is dropped.
	 */
	public void showMessage(int id){
		for (int i=0;i<4;i++){
			if(messageIds[i]==0){
				messageIds[i]=id;
				messageY[i]=138+i*16;
				break;
			}
		}
	}

	private void setState(int newState){
		// keyPressed ignores keys while pressedKey is nonzero, so clearing it lets the new state
		// take the next key.
		pressedKey=0;
		// The new state cannot act on the key that caused the change; the end-of-frame block
		// unlocks input once it has been cleared.
		inputLocked=1;
		state=newState;
		pausePage=0;
	}

	/**
	 * Places an object of type x at position y and lane v in the first free slot 8..23, resetting
	 * that slot's state; with no free slot nothing is spawned.
	 */
	private void spawnObject(int x, int y,int v ) {
		for (int i=8;i<24;i++)
			if (objectTypes[i]==-1){
				// Type 44 is refused while another type 44 is within 1000 position units of y.
				if(x==44){
					for (int b=8;b<24;b++){
						if((objectTypes[b]==44)&&(positions[b]-y < 1000)&&(positions[b]-y > -1000))
							return;
					}
				}
				objectTypes[i]=x;
				positions[i]=y;
				if((eventIndex == 16)&&(v > 230)){
					v=230;
				}
				lanes[i]=v;
				// Types 29..35 ignore v and get a random lane from -130 to 125.
				if((x>=29)&&(x <= 35)){
					lanes[i]=-130 + (random.nextInt() & 0xff);
				}
				hitFlag[i]=0;
				debrisTimers[i]=0;
				speeds[i]=0;
				triggered[i]=0;
				gateResult[i]=0;
				roadBands[i]=0;
				return;
			}
	}

	/**
	 * Builds the flat road geometry for a race: edge positions per row, the distance-to-row map
	 * and the stripe markers. It also clears the curve and hill profiles.
	 */
	private void initTables(){

		int c1,c2,c3,c4;
	
		c1=0;
		c2=0;
		c3=0;
		c4=0;

		// Each edge pair spreads linearly with the row: row 0 has edges 0 and 3 at 166 and 184,
		// and row 100 has them at 166 - 210 = -44 and 184 + 210 = 394.
		for (int i=0;i<111;i++){
			edges[0][i]=166-(c1/100);
			edges[3][i]=184+(c1/100);
			edges[1][i]=158-(c2/100);
			edges[2][i]=192+(c2/100);
			edges[4][i]=170-(c3/100);
			edges[5][i]=174-(c4/100);
			edges[6][i]=178+(c4/100);
			edges[7][i]=178+(c3/100);
			curveOffsets[i]=0;
			c1+=210;
			c2+=260;
			c3+=80;
			c4+=75;
		}


		// Entries below 233 stay 0, so a distance that maps there gives row 0.
		for (int i=0;i<500;i++)
			distanceRows[i]=0;
		roadLength=233;
		// roaddata is copied from index 233 on; its length sets roadLength.
		for (int i=0;i<roaddata.length;i++){
			distanceRows[roadLength]=roaddata[i];
			roadLength++;
		}

		// Indexes 465..469, which are distances 0..4, all map to the nearest row, 109.
		for (int i=465;i<470;i++)
			distanceRows[i]=109;

		for(int i=0;i<16;i++){
			// This gives 16 evenly spaced points. With roadLength at 489, step 30 gives entry i =
			// i*30*16.
			stripeOffsets[i]=(i*(roadLength/16)) << 4;
		}
		// Clears the full 720 entries of both profiles.
		for (int i=0;i<curveProfile.length;i++){
			curveProfile[i]=0;
			hillOffsets[i]=0;
		}

	}

	/**
	 * Same pooling as spawnSparks over the 8 smoke slots, with a random direction per puff.
	 */
	private void spawnSmoke(int x, int y, int count){
		for (int i=0;i<8;i++){
			if(smokeFrame[i]==0){
				smokeFrame[i]=1;
				smokeX[i]=x;
				smokeY[i]=y;
				smokeAngle[i]=random.nextInt() & 0xff;
				if(--count==0)
					return;
			}
		}
	}

	/**
	 * Clears all race state, lays out the starting grid by finalRank, places the opening objects,
	 * rebuilds the car models and colours, and fills the sky gradients.
	 */
	private void resetGame(){
		gcount=0;
		scriptIndex=0;
		wreckDeadline=0;
		ufoBannerY=-20;
		bounced=0;
		points_m=0;
		gccounter=0;
		perfectball=0;
		finishReached=0;
		paused=0;
		curveOffset=0;
		curveDepth=0;
		curveActive=0;
		straightTravel=0;
		curveTravel=0;
		curveDistance=0;
		bonus_points=0;
		for (int i=0;i<powerUpEnds.length;i++)
			powerUpEnds[i]=0;
		for (int i=0;i<damage.length;i++)
			damage[i]=0;
		for (int i=0;i<4;i++)
			messageIds[i]=0;
		for (int i=0;i<16;i++)
			sparkActive[i]=0;
		for (int i=0;i<8;i++)
			smokeFrame[i]=0;
		angles[0]=1;
		for (int i=0;i<24;i++){
			angles[i]=7;
			positions[i]=0;
			speeds[i]=0;
			objectTypes[i]=-1;
			phases[i]=0;
			triggered[i]=0;
			hitFlag[i]=0;
		}
		// startPositions holds 8 rows of 8, so layout must be 0..7, which means finalRank is 1..8.
		int layout=8-finalRank;
		// Slot 0 is the player; slots 1..7 become rivals in the loop below.
		objectTypes[0]=0;
		int[] sides={-100,100,-100,100,-100,100,-100,100};
		int[] startPositions={0,35,45,55,65,75,85,95,5,45,55,65,75,85,95,25,15,55,65,75,85,95,25,35,25,
				65,75,85,95,25,35,45,35,75,85,95,25,35,45,55,45,85,95,25,35,45,55,65,55,95,25,
				35,45,55,65,75,65,25,35,45,55,65,75,85};
		// Posizioni di partenza delle prime 8 vetture secondo la griglia scelta
		for (int i=0;i<8;i++){
			if(i>0)
				objectTypes[i]=1;
			// Positions come in whole distance units shifted to sixteenths. finalRank 8 gives
			// layout 0: the player at 0 and the rivals at 35..95, that is 560..1520, all ahead.
			positions[i]=startPositions[i+(layout<<3)]<<4;
			// The player takes the side given by layout's parity, and the rivals alternate sides
			// from there.
			if(i==0)
				lanes[i]=sides[layout & 1];
			else
				lanes[i]=sides[(i+layout) & 1];
		}
		// Hill state returns to its idle values.
		hillRowShift=400;
		hillAngle=150;
		hillScan=500;
		hillProgress=500;
		hillStrength=0;
		int n=0;
		// Level 1 opens with the objects of segment layout 11, read as triples of type, distance
		// and lane.
		if(level==1){
			for (int i=0;i<segmentLayouts[11].length;i+=3){
				objectTypes[8+n]=segmentLayouts[11][i];
				positions[8+n]=segmentLayouts[11][i+1]<<4;
				lanes[8+n]=segmentLayouts[11][i+2];
				n++;
			}
		}
		// A type-51 line at position 1760, which is 110 << 4, and a type-24 banner at 1760 past
		// the player's start.
		positions[8+n]=1760;
		objectTypes[8+n]=51;
		lanes[8+n]=0;
		n++;
		positions[8+n]=1760+positions[0];
		objectTypes[8+n]=24;
		lanes[8+n]=0;
		// carPolygons 0..2 are built from fixed vertex and face tables at unit scale.
		carPolygons[0]=makeSprite(sprite1Vertices,sprite1Faces,1,1,1);
		carPolygons[1]=makeSprite(sprite2Vertices,sprite2Faces,1,1,1);
		carPolygons[2]=makeSprite(sprite3Vertices,sprite3Faces,1,1,1);
		// Varianti di colore della tavolozza di base
		for (int p=0;p<4;p++){
			carColors[p]=new int[base_colors.length];
			for (int i=0;i<base_colors.length;i++){
				int r=base_colors[i]>>16 & 0xff;
				int g=base_colors[i]>>8 & 0xff;
				int b=base_colors[i] & 0xff;
				int dg=g-(g>>2);
				int db=b>>2;
				// Variant 0 keeps the base colour. The others move channels around and dim green
				// and blue: 0xC08040 gives dg 0x60 and db 0x10, so variant 1 is 0x60C010.
				if(p==0)
					carColors[p][i]=base_colors[i];
				else if(p==1)
					carColors[p][i]=(r<<8)+(dg<<16)+db;
				else if(p==2)
					carColors[p][i]=(db<<16)+(dg<<8)+r;
				else
					carColors[p][i]=(r<<8)+(r<<16)+db;
			}
		}
		for (int p=0;p<4;p++){
			for (int i=0;i<20;i++){
				// Masking with 0xfefefe before the shift stops a low bit crossing into the channel
				// below.
				carShadeColors[p][i]=(carColors[p][i] & 0xfefefe)>>1;
			}
		}
		for (int p=0;p<4;p++){
			bodyOffsetX[p]=0;
			bodyOffsetY[p]=0;
		}
		// Row 3 is left unset, and the race branch never reads it because event 3 paints a black
		// sky instead. Row 19 is beyond the 19 events.
		setPalette(0,181,214,255,0,0,200,0,0,120);
		setPalette(1,181,214,255,0,0,200,0,0,120);
		setPalette(2,240,240,255,0,0,200,0,0,120);
		setPalette(4,240,240,255,255,100,100,0,0,255);
		for (int p=5;p<16;p++){
			setPalette(p,144,137,255,0,0,200,0,0,100);
		}
		// Rows 11, 5, 8, 10, 13 and 14 are set again after the loop, overriding the shared
		// gradient.
		setPalette(11,181,214,255,0,0,200,0,0,100);
		setPalette(7,181,214,255,0,0,200,0,0,120);
		setPalette(5,181,214,255,200,0,200,0,0,120);
		setPalette(8,181,214,255,255,100,0,0,0,120);
		setPalette(10,181,214,255,0,0,200,0,0,120);
		setPalette(13,181,214,255,200,0,0,0,0,120);
		setPalette(14,181,214,255,0,0,200,0,0,120);
		setPalette(16,181,214,255,200,0,200,0,0,120);
		setPalette(17,181,214,255,0,200,200,0,0,120);
		setPalette(18,148,140,239,0,200,200,0,0,120);
	}

	/**
	 * Maps a press to the input fields: direction keys OR their bit into directionKeys, FIRE sets
	 * firePressed, and key 5 and the soft keys stay latched as pressedKey. Any other key is
	 * dropped.
	 */
	public void keyPressed(int key){

		// A key stays latched until pressedKey is cleared. The 5 key, -6, -7 and state 1 return
		// with it still set.
		if (pressedKey !=0 )
			return;
		pressedKey=key;
		int action=getGameAction(key);
		if(state == 1)
			return;
		if((pressedKey==KEY_NUM5)||(pressedKey==-6)||(pressedKey==-7)){
			return;  
		}
		// Number keys, negative key codes and game actions all map to the same directions.
		if((pressedKey==KEY_NUM2)||(pressedKey==-1)||(action==Canvas.UP)){
			directionKeys|=4;
			return;
		}
		if((pressedKey==KEY_NUM8)||(pressedKey==-2)||(action==Canvas.DOWN)){
			directionKeys|=8;
			return;
		}
		if((pressedKey==KEY_NUM4)||(pressedKey==-3)||(action==Canvas.LEFT)){
			directionKeys|=1;
			return;
		}
		if((pressedKey==KEY_NUM6)||(pressedKey==-4)||(action==Canvas.RIGHT)){
			directionKeys|=2;
			return;
		}
		// Only FIRE keeps pressedKey latched; any other key is dropped here.
		if((action==Canvas.FIRE))
			firePressed=1;
		else
		   pressedKey=0;
	}

	/**
	 * Acts only in an unpaused race. Elsewhere the end-of-frame block releases keys. Releasing any
	 * key clears every held direction.
	 */
	public void keyReleased(int key){
		if(state!=3 || paused > 0)
			return;	
		
		int action=getGameAction(key);
		directionKeys=0;

		pressedKey=0;
		switch(action){

		case Canvas.FIRE:
			firePressed=0;
			break;

		}
	}

	/**
	 * Draws nothing before the title image has loaded.
	 */
	public void paint(Graphics g){
		if (!initialized) return;
		currentTime=System.currentTimeMillis()-startTime;
		paintState(g);
		// Asks for a collection after every frame.
		System.gc();
	}
	/**
	 * Prepares a fresh race: resetGame, then the rotation tables and road tables, then the start
	 * panel's timers and offsets.
	 */
	private void initLevel(){
		resetGame();
		scoreTable.buildRotationTables(this);
		initTables();
		resultDeadline=0;
		startFrames=1;
		panelScrolling=1;
		panelOffset=100;
		panelHoldUntil=0;
		panelStop=0;
		dashboardOffset=30;
	}

	/**
	 * serviceRepaints returns after the paint has run, so frameCounter rises once per drawn frame.
	 */
	public void refresh(){
		repaint();
		serviceRepaints();
		frameCounter++;

	}

	/**
	 * Coming back on screen mid-race forces a full redraw of road and background.
	 */
	protected void showNotify(){

		if(state==3)
			     redrawScene=true;
		GameText.update(this);
		
	}

	/**
	 * Applies a collision with obstacle slot when it is under 50 units ahead, overlaps the
	 * player's lane, and has not been hit before. slot 100 with width 78 spans lanes 61..139,
	 * which misses a player at 0 whose span is -30..30.
	 */
	private void handleHit(Graphics g,int slot,int h,int width, int damageAmount){

		// This hits only near objects that overlap the player's lateral span ±30, and hitFlag
		// limits it to once per object.
		if((distances[slot]<50)&&(lanes[slot]+(width>>1) > lanes[0]-30)&&(lanes[slot]-(width>>1) < lanes[0]+30)&& (hitFlag[slot]==0)){
			hitFlag[slot]=1;
			spawnSmoke(60+(random.nextInt() & 0x1f),138+hillOffsets[80],1);
			debrisTimers[slot]=0;
			if(powerUpEnds[6]<=currentTime)
			addDamage(damageAmount,slot);
			// Over speed 50 a hit costs 10 speed, and a type-42 hit another 30.
			if(speeds[0]>50)
				speeds[0]-=10;
			if((objectTypes[slot]==42)&&(speeds[0]>50))
				speeds[0]-=30;
		// Types 45 and 46 halve the player's speed and are moved 50 lanes to the far side of the
		// player.
		if((objectTypes[slot]==45)||(objectTypes[slot]==46)){
				speeds[0]=speeds[0]-(speeds[0]>>1);
				if(lanes[0]>lanes[slot])
				lanes[slot]=lanes[0]-50;
				else
				 lanes[slot]=lanes[0]+50;
		}
		}

	}
	/**
	 * A rival beside the player, within 60 lanes and 20..40 units ahead, blocks sideways movement.
	 * The player's last lateral move is undone, steering is pushed away, and 2 damage is added.
	 * Police cars push with 20 steering instead of 8.
	 */
	private void pullTowards(int slot){
		if(powerUpEnds[7] > currentTime)
			return;

		if((lanes[slot]-lanes[0]<60)&&(lanes[slot]-lanes[0]> -60)&&(distances[slot]>=20)&&(distances[slot]<40)){
			int power=8;
			if(objectTypes[slot]==47)
				power=20;
			int playerMove;
			// How far the player moved sideways since the last frame, as a positive amount.
			playerMove=lastLanes[0]-lanes[0];
			if(playerMove<0)
				playerMove=-playerMove;
			if ((lanes[slot]-lanes[0])>=0){
				lanes[0]-=playerMove;
				steering=-power;		
				addDamage(2,slot);
			}
			else {
				lanes[0]+=playerMove;
				steering=power;
				addDamage(2,slot);
			}
		}
	}

	/**
	 * Rebuilds per-frame road shape. While a hill is active it animates hillOffsets. It then finds
	 * the topmost road row for drawRoad and drawSlots, and writes the bend into curveProfile.
	 */
	private void updateScene(){

		int strength=hillStrength;
		int lastRow=-999;
		int crestAngle=-1;
		if ( hillStrength > 0 ){
			for (int i=0;i<110;i++){
				hillOffsets[i]=0;

			}

			// step is speeds[0]/64, but at least 1 while speeds[0] is positive. For example,
			// 200 gives 3.
			int step=speeds[0]>>6;
			if((step == 0) && (speeds[0] > 0))
				step=1;
			// During a hill, hill rows are looked up without a shift.
			hillRowShift=0;
			hillAngle-=step;
			// hillAngle stays within 0..359 for sinTable as long as step is under 360.
			if(hillAngle < 0) hillAngle+=360;
			// The hill ends after hillProgress falls below -270; starting from 280 at step 4, that
			// is about 138 frames.
			hillProgress-=step;
			if(hillProgress < -270)
				hillStrength=0;
			hillScan=hillProgress;
			int phase=hillAngle;
			// Walks distanceRows indices 230..469, taking one sine sample each time the mapped row
			// changes; the phase and window advance with every index.
			for (int i=230;i<(230+240);i++)	 {	
				if(distanceRows[i]!=lastRow){


					int sinIndex=(phase-90);
					if(sinIndex<0)
						sinIndex+=360;
					if(sinIndex>=360)
						sinIndex-=360;

					// The row wraps at 510 and only rows below 110 are written. Each sample fills
					// three rows, so the write can reach index 111.
					int hillRow=distanceRows[i]+hillRowShift;

					if(hillRow>=510)
						hillRow-=510;
					// Rows are raised only while hillScan is inside 0..330; elsewhere they are
					// flattened.
					if((hillRow<110)){
						if((hillScan <= 330) && (hillScan >=0 ) ){
							// strength is positive here because of the enclosing check.
							hillOffsets[0+hillRow]=( -sinTable[sinIndex]) * 100/ strength - (25600/strength); 
							hillOffsets[1+hillRow]=( -sinTable[sinIndex]) * 100/strength - (25600/strength); 
							hillOffsets[2+hillRow]=( -sinTable[sinIndex]) * 100/strength - (25600/strength);   
							if(hillRow==3)
								crestAngle=phase;
						}
						else{
							hillOffsets[0+hillRow]=0;
							hillOffsets[1+hillRow]=0;
							hillOffsets[2+hillRow]=0;
						}
					} 
					lastRow=distanceRows[i];
				}
				phase++;
				hillScan++;
			}
			// When row 3 got a sample, rows 2, 1 and 0 get samples stepping back 5 degrees each.
			if(crestAngle != -1){
			for (int i=2;i>=0;i--){
				crestAngle-=5;

				int sinIndex=(crestAngle-90);
				if(sinIndex<0)
					sinIndex+=360;
				if(sinIndex>=360)
					sinIndex-=360;
				hillOffsets[i]=( -sinTable[sinIndex]) * 100/ strength - (25600/strength); 
			}
			}
		}

		// On flat track the top road row is y 100 at row 0.
		minRowIndex=100;
		crestRow=0;
		if ( hillStrength > 0 ){
			minRowIndex=1000;
			// Riga con il valore minimo
			for (int i=0;i<110;i++){
				if((100+hillOffsets[i]+i) < minRowIndex){
					minRowIndex=100+hillOffsets[i]+i;
					crestRow=i;
				}
			}
		}
		// Writes a quarter turn of the trig tables into curveProfile at rows spread up to
		// curveDepth, two adjacent rows per step. Rows not reached keep earlier values, and
		// initTables clears all 720 at level start.
		for (int i=0;i<90;i++){
			int bend=sinTable[i] * curveOffset / 256;
			int arc=cosTable[i] * curveDepth / 256;
			curveProfile[curveDepth-arc]=bend-curveOffset;
			curveProfile[curveDepth-arc + 1]=bend-curveOffset;
		}
	}
	/**
	 * Draws each live spark, then moves it along its angle plus its vertical step. Sparks live 14
	 * frames, and their colour comes from slot index & 3, black included.
	 */
	private void drawSparks(Graphics g){
		int[] sparkColors={0xFFFF00,0xFFFFFF,0xFFA000,0x000000};
		int[] sparkWidths={4,2};
		int[] sparkHeights={2,4};
		for(int i=0;i<16;i++){
			if(sparkActive[i]>0){
				g.setColor(sparkColors[i & 3]);
				g.fillRect(sparkX[i],sparkY[i],sparkWidths[sparkActive[i] & 1],sparkHeights[sparkActive[i] & 1]);
				sparkX[i]+=cosTable[sparkAngle[i]]>>6;
				sparkY[i]+=sinTable[sparkAngle[i]]>>6;
				sparkY[i]+=sparkVy[i];
				sparkVy[i]++;
				sparkActive[i]++;
				if(sparkActive[i]>=15)
					sparkActive[i]=0;
			}
		}

	}


/**
 * Per-frame race logic over 24 object slots. objectTypes holds each slot's type, with -1 for a free
 * slot. Slot 0 is driven by updatePlayer. positions is the position along the track, lanes the
 * lateral position, and speeds the amount added to positions each frame.
 */

    private void updateSprites(Graphics g) {
        for (int b = 0; b < 24; b++) {
            if (objectTypes[b] != -1) {
                switch (objectTypes[b]) {
                    case 0:
                        positions[b] += speeds[b];
                        // Maps steering -28..28 to 0..14.
                        angles[0] = (steering + 28) / 4;
                        // The player's stored screen x is clamped to ±250.
                        if (screenXs[0] > 250) {
                            screenXs[0] = 250;
                        }
                        if (screenXs[0] < -250) {
                            screenXs[0] = -250;
                        }
                        if (curveOffset != 0) {
                            // The drift is proportional to curve strength, curveDepth and speed.
                            // Example: curveOffset 110, curveDepth 110, speed 300 gives drift = 110
                            // and a shift of 55. It is skipped while powerUpEnds[7] is active.
                            int drift = curveOffset * curveDepth / 110;
                            if (powerUpEnds[7] > currentTime) {
                                break;
                            }
                            lanes[0] += drift * speeds[0] / 600;
                        }
                        break;
                    case 1:
                    case 44:
                    case 47:
                    case 48: {
                        // distances holds the distance ahead of slot 0, in units of 16 track
                        // positions; negative means behind. Example: positions[b] = positions[0] +
                        // 1600 gives 100.
                        distances[b] = (positions[b] - positions[0]) >> 4;
                        // While powerUpEnds[3] is nonzero, nearby cars rise and are held at the
                        // player's speed minus half, rounded up: 201 gives 101.
                        if (distances[b] < 150 && distances[b] > -150 && powerUpEnds[3] > 0L) {
                            if (liftHeights[b] < 30) {
                                liftHeights[b]++;
                            }
                            speeds[b] = speeds[0] - (speeds[0] >> 1);
                        } else {
                            if (liftHeights[b] > 0) {
                                liftHeights[b]--;
                            }
                        }

                        if (objectTypes[b] == 47) {
                            // A chase starts when the police car is behind, the player is over the
                            // car's chase speed, the police car is idle and the siren is not
                            // active. It lasts 20000 ms.
                            if (distances[b] < 0 && speeds[0] > carSpecs[carType][4] && speeds[b] == 0 && powerUpEnds[1] < currentTime) {
                                chaseUntil = currentTime + 20000L;
                                speeds[b] = 10;
                            }
                            if (chaseUntil > currentTime) {
                                // Under 20 ahead, including behind, the police car gains 20 per
                                // frame up to top speed minus 40. Farther ahead it closes a
                                // quarter of the gap to the player's speed minus 4: player 200 and
                                // police 100 give +24.
                                if (distances[b] < 20 && speeds[b] < carSpecs[carType][0] - 40) {
                                    speeds[b] += 20;
                                } else if (distances[b] >= 20) {
                                    speeds[b] += (speeds[0] - 4 - speeds[b]) >> 2;
                                }
                                if (speeds[b] < 0) {
                                    speeds[b] = 0;
                                }

                                positions[b] += speeds[b];
                                // Recomputed after the move, so policeClose reflects this frame's
                                // position.
                                distances[b] = (positions[b] - positions[0]) >> 4;

                                if (distances[b] < 20) {
                                    policeClose = 1;
                                } else {
                                    policeClose = 0;
                                }

                                // Above speed 150 the police car comes back from the far left and
                                // keeps within 60 lanes of the player when 20..40 ahead.
                                if (speeds[b] > 150) {
                                    if (lanes[b] < -200) {
                                        lanes[b] += 5;
                                    }
                                    if (distances[b] > 20 && distances[b] < 40) {
                                        if (lanes[b] > lanes[0] + 60) {
                                            lanes[b] -= 5;
                                        }
                                        if (lanes[b] < lanes[0] - 60) {
                                            lanes[b] += 5;
                                        }
                                    }
                                }
                            } else if (distances[b] < 0) {
                                objectTypes[b] = -1;
                            }
                        }
                        // Recomputed after any move above, for the screen position and the tests
                        // below.
                        distances[b] = (positions[b] - positions[0]) >> 4;
                        int clampedDistance = distances[b];
                        if (clampedDistance < 0) {
                            clampedDistance = 0;
                        } else if (clampedDistance > 300) {
                            clampedDistance = 300;
                        }
                        // clampedDistance is clamped to 0..300, so the index stays in 169..469. The
                        // value read, row, then indexes curveOffsets, which updatePlayer fills only
                        // for 0..109, so those distanceRows entries must stay below 110.
                        int row = distanceRows[469 - clampedDistance];
                        // Example: row = 50, lane = 100 gives 175 + 50 + 3 = 228.
                        int laneX = 175 + row * lanes[b] / 100 + (lanes[b] >> 5);
                        screenXs[b] = laneX + curveOffsets[row] + baseOffset;
                        // Type 48 only moves with the rivals' logic and is freed once behind the
                        // player.
                        if (objectTypes[b] == 48 && distances[b] < 0) {
                            objectTypes[b] = -1;
                        }
                        // With the siren active, moving cars 1..79 ahead within 80 lanes step 10
                        // lanes away from the player each frame.
                        if (this.distances[b] > 0 && this.distances[b] < 80 && startFrames == 0 && this.speeds[b] > 0
                                && powerUpEnds[1] > currentTime) {
                            if (lanes[b] < lanes[0] && lanes[0] - lanes[b] < 80) {
                                lanes[b] -= 10;
                            } else if (lanes[b] > lanes[0] && lanes[0] - lanes[b] > -80) {
                                lanes[b] += 10;
                            }
                        }
                        // A bump needs the car 0..40 ahead, within 60 laterally, and liftHeights
                        // below 10. Under 20 ahead, the car is thrown 80 to the side away from the
                        // player's side of the road.
                        if (this.distances[b] > 0 && this.distances[b] < 40 && startFrames == 0
                                && liftHeights[b] < 10 && (lanes[b] - lanes[0] < 60 && lanes[b] - lanes[0] > -60)) {
                            bumped = 0;
                            if (distances[b] < 20) {
                                bumped = 1;
                                if (lanes[0] < 0) {
                                    lanes[b] = lanes[0] + 80;
                                } else {
                                    lanes[b] = lanes[0] - 80;
                                }
                            } else {
                                if (speeds[0] > speeds[b]) {
                                    if (powerUpEnds[6] <= currentTime && powerUpEnds[7] <= currentTime) {
                                        if (lanes[b] - lanes[0] < 30 && lanes[b] - lanes[0] > -30) {
                                            if (objectTypes[b] == 47) {
                                                addDamage(25, b);
                                            }
                                            speeds[0] = speeds[b] - 16;
                                        }

                                        if (speeds[0] < 0) {
                                            speeds[0] = 0;
                                        }

                                        // Without kind 6 or 7 active, the player is pushed back to
                                        // 600 position units behind the car.
                                        positions[0] = positions[b] - 600;
                                    }
                                    int shove = 10;
                                    // The car is shoved aside 10 per frame, or 60 while
                                    // powerUpEnds[6] is active.
                                    if (powerUpEnds[6] > currentTime) {
                                        shove = 60;
                                    }
                                    if (lanes[b] - lanes[0] > 0) {
                                        lanes[b] += shove;
                                    } else {
                                        lanes[b] -= shove;
                                    }
                                    if (powerUpEnds[6] <= currentTime && powerUpEnds[7] <= currentTime) {
                                        addDamage(2, b);
                                    }
                                }
                            }
                        }
                        // Type 44 slows by 10 per frame after a type-49 hit and otherwise speeds
                        // up to 140. It is freed once behind and stops behind types 45 and 46.
                        // From types 42 and 43 it steers a quarter of the way toward a point 100
                        // lanes on the far side.
                        if (objectTypes[b] == 44) {
                            if (hitFlag[b] >= 4096) {
                                hitFlag[b]--;
                                speeds[b] -= 10;
                                if (speeds[b] < 0) {
                                    speeds[b] = 0;
                                }
                                if (hitFlag[b] == 4096) {
                                    hitFlag[b] = 0;
                                }
                            } else if (speeds[b] < 140) {
                                speeds[b] += 10;
                            }
                            positions[b] += speeds[b];

                            if (distances[b] < 0) {
                                objectTypes[b] = -1;
                            }
                            for (int o = 8; o < 24; o++) {
                                if (objectTypes[o] == 45 || objectTypes[o] == 46) {
                                    if (distances[o] - distances[b] < 60 && distances[o] - distances[b] > 0) {
                                        int laneGap = lanes[o] - lanes[b];
                                        if (laneGap < 100 && laneGap > -100) {
                                            speeds[b] = 0;
                                        }
                                    }
                                    continue;
                                }
                                if (objectTypes[o] != 42 && objectTypes[o] != 43) {
                                    continue;
                                }
                                if (distances[o] - distances[b] < 60 && distances[o] - distances[b] > 0) {
                                    int laneGap = lanes[o] - lanes[b];
                                    if (laneGap < 100 && laneGap > -100) {
                                        if (lanes[o] >= 0) {
                                            lanes[b] += ((lanes[o] - 100) - lanes[b]) >> 2;
                                        }

                                        if (lanes[o] < 0) {
                                            lanes[b] += ((lanes[o] + 100) - lanes[b]) >> 2;
                                        }
                                    }
                                }
                            }

                            break;
                        }

                        // Only types 1 and 47 go on to the rival driving logic; type 48 stops
                        // here.
                        if (objectTypes[b] != 1 && objectTypes[b] != 47) {
                            break;
                        }
                        // steer around obstacles and slower cars ahead
                        for (int o = 1; o < 24; o++) {
                            if (objectTypes[o] == 42 || objectTypes[o] == 43) {
                                if (distances[o] - distances[b] < 60 && distances[o] - distances[b] > 0) {
                                    int laneGap = lanes[o] - lanes[b];
                                    if (laneGap < 100 && laneGap > -100) {
                                        if (lanes[o] >= 0) {
                                            lanes[b] += ((lanes[o] - 100) - lanes[b]) >> 2;
                                        }

                                        if (lanes[o] < 0) {
                                            lanes[b] += ((lanes[o] + 100) - lanes[b]) >> 2;
                                        }
                                    }
                                }
                                continue;
                            }
                            if (objectTypes[o] == 45 || objectTypes[o] == 46) {
                                if (distances[o] - distances[b] < 60 && distances[o] - distances[b] > 0) {
                                    int laneGap = lanes[o] - lanes[b];
                                    if (laneGap < 100 && laneGap > -100) {
                                        speeds[b] = 0;
                                    }
                                }
                                continue;
                            }
                            // A rival faster than the car, truck or police car within 60 units
                            // ahead and 100 lanes steers a quarter of the way to pass it on the
                            // other side.
                            if ((objectTypes[o] == 44 || (objectTypes[o] == 1 && b != o) || (objectTypes[o] == 47 && b != o))
                                    && distances[o] - distances[b] < 60 && distances[o] - distances[b] > 0 && flashTimer == 0) {
                                int laneGap = lanes[o] - lanes[b];
                                if (laneGap < 100 && laneGap > -100 && speeds[b] > speeds[o]) {
                                    if (lanes[o] >= 0) {
                                        lanes[b] += ((lanes[o] - 100) - lanes[b]) >> 2;
                                    } else if (lanes[o] < 0) {
                                        lanes[b] += ((lanes[o] + 100) - lanes[b]) >> 2;
                                    }
                                }
                            }
                        }
                        // pullTowards runs before the car moves. Police cars moved earlier, during
                        // the chase update.
                        pullTowards(b);
                        if (objectTypes[b] != 47) {
                            positions[b] += speeds[b];
                        }

                        if (hitFlag[b] >= 4096) {
                            hitFlag[b]--;
                            speeds[b] -= 10;
                            if (speeds[b] < 0) {
                                speeds[b] = 0;
                            }
                            if (hitFlag[b] == 4096) {
                                hitFlag[b] = 0;
                            }
                        } else {
                            // Cruise speed grows with slot number: slot 7 aims at 270, and only
                            // 220 when more than 1000 units ahead. On bends it drops by
                            // |curveOffset| / 4 but not below 150, so curveOffset -120 takes slot
                            // 3 from 230 to 200.
                            int targetSpeed = 200 + b * 10;
                            if (distances[b] > 1000) {
                                targetSpeed = 150 + b * 10;
                            }
                            if (curveDepth > 0) {
                                int bend = curveOffset;
                                if (bend < 0) {
                                    bend = -bend;
                                }
                                targetSpeed -= (bend / 4);
                                if (targetSpeed < 150) {
                                    targetSpeed = 150;
                                }
                            }
                            if (startFrames == 0 && objectTypes[b] != 47) {
                                // Below 150 it gains 50 per frame, so it can overshoot targetSpeed.
                                // Example: 140 becomes 190, then drops 5 per frame.
                                if (speeds[b] < targetSpeed) {
                                    if (speeds[b] < 150) {
                                        speeds[b] += 50;
                                    } else {
                                        speeds[b] += 10;
                                    }
                                } else {
                                    speeds[b] -= 5;
                                }
                            }
                        }
                        if (lanes[b] > 200) {
                            lanes[b] = 200;
                        }
                        if (lanes[b] < -200) {
                            lanes[b] = -200;
                        }
                        lastLanes[b] = lanes[b];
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
                        // Static and crossing objects only track distance, firing their trigger
                        // once within 50 units. Types 45 and 46 also move across the road.
                        distances[b] = (positions[b] - positions[0]) >> 4;
                        if (distances[b] < 50) {
                            // triggered[b] latches after the first frame within 50, so each
                            // pickup or trigger is classified or fired only once.
                            if (objectTypes[b] >= 55 && objectTypes[b] <= 58 && triggered[b] == 0) {
                                if (lanes[0] - lanes[b] > -80 && lanes[0] - lanes[b] < 80) {
                                    gateResult[b] = 1;
                                } else {
                                    gateResult[b] = 2;
                                }
                            } else if (objectTypes[b] == 37 && triggered[b] == 0) {
                                eventIndex++;
                                currentEvent = events[eventIndex];
                            } else if (objectTypes[b] == 41 && triggered[b] == 0) {
                                resultDeadline = currentTime + 5000L;
                                finalRank = currentRank;
                                if (finalRank == 1) {
                                    score += 10000;
                                }
                            } else if (objectTypes[b] == 50 && triggered[b] == 0) {
                                finishReached = 1;
                                finalRank = currentRank;
                            }
                            triggered[b] = 1;
                            if (distances[b] < 0) {
                                objectTypes[b] = -1;
                                roadBands[b * 3] = 0;
                                // A pickup taken within 80 of the player's lane raises gateStreak,
                                // which runs 0..9, so gateCounts needs at least 10 entries. Taking
                                // one at gateStreak 9 resets gateStreak and sets powerUpEnds[7]; a
                                // miss resets it.
                                if (gateResult[b] == 1) {
                                    showMessage(9 + gateStreak);
                                    gateCounts[gateStreak]++;
                                    if (gateStreak < 9) {
                                        gateStreak++;
                                    } else {
                                        gateStreak = 0;
                                        powerUpEnds[7] = currentTime + 15000L;
                                    }
                                } else if (gateResult[b] == 2) {
                                    showMessage(19);
                                    gateStreak = 0;
                                }
                            }
                        }
                        // Type 45 slides left 16 lanes per frame and wraps from -500 to 500. After
                        // a hit it keeps moving only until it is more than 110 lanes right of the
                        // player.
                        if (objectTypes[b] == 45) {
                            if (hitFlag[b] <= 0 || lanes[b] <= lanes[0] + 110) {
                                lanes[b] -= 16;
                            }
                            if (lanes[b] < -500) {
                                lanes[b] = 500;
                            }
                            handleHit(g, b, 30, 110, 10);
                            break;
                        }
                        // Type 46 mirrors type 45, sliding right and wrapping from 500 to -500.
                        if (objectTypes[b] == 46) {
                            if (hitFlag[b] <= 0 || lanes[b] >= lanes[0] - 110) {
                                lanes[b] += 16;
                            }
                            if (lanes[b] > 500) {
                                lanes[b] = -500;
                            }
                            handleHit(g, b, 30, 110, 10);
                        }
                        break;
                    case 7:
                    case 8:
                    case 12:
                        // These types only track distance and are freed once behind.
                        distances[b] = (positions[b] - positions[0]) >> 4;
                        if (distances[b] < 0) {
                            objectTypes[b] = -1;
                        }
                        break;
                    case 22:
                    case 23:
                        // Types 22 and 23 move ahead 50 position units per frame and are never
                        // freed here.
                        distances[b] = (positions[b] - positions[0]) >> 4;
                        positions[b] += 50;
                        break;
                    case 49: {
                        // The type-49 object hits the first car, truck or police car up to 500
                        // behind it and within 70 lanes. The car gets 4224, so it counts down 128
                        // frames while braking, and the object gets 4096, so drawSlots frees it.
                        distances[b] = (positions[b] - positions[0]) >> 4;
                        // mark the first car just behind within reach as hit
                        for (int o = 1; o < 24; o++) {
                            if ((objectTypes[o] == 1 || objectTypes[o] == 44 || objectTypes[o] == 47) && positions[b] - positions[o] > 0
                                    && positions[b] - positions[o] < 500 && o != b && lanes[b] - lanes[o] > -70 && lanes[b] - lanes[o] < 70) {
                                hitFlag[o] = 4224;
                                hitFlag[b] = 4096;
                                break;
                            }
                        }
                        if (distances[b] < 0 || distances[b] > 200) {
                            objectTypes[b] = -1;
                            roadBands[b * 3] = 0;
                        }
                        // It runs 100 faster than the player and is freed once behind or more than
                        // 200 ahead.
                        int advance = speeds[0] + 100;
                        positions[b] += advance;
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
                        distances[b] = (positions[b] - positions[0]) >> 4;
                        if (distances[b] < 0) {
                            objectTypes[b] = -1;
                            roadBands[b * 3] = 0;
                        }
                        // Pickups move at three quarters of the player's speed so the player
                        // catches them: speed 200 gives 150, gaining 50 position units per frame.
                        int advance = speeds[0] - (speeds[0] >> 2);
                        positions[b] += advance;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        lastLanes[0] = lanes[0];

        for (int j = 0; j < 24; j++) {
            drawOrder[j] = j;
        }
        // sort object indices by distance, farthest first
        for (int steps = 0; steps < 24; steps++) {
            for (int h = 0; h < 23; h++) {
                // Bubble sort over 24 passes. <= swaps equal neighbours too, so slots at the same
                // distance keep changing order.
                if (distances[drawOrder[h]] <= distances[drawOrder[h + 1]]) {
                    int swap = drawOrder[h];
                    drawOrder[h] = drawOrder[h + 1];
                    drawOrder[h + 1] = swap;
                }
            }
        }
    }

    /**
     * Applies the player's input: speed cap by power-up, steering and its speed cost, throttle and
     * brake, lateral movement and the roadside scrape. It then rebuilds curveOffsets from the
     * player's lane and drops an item on key 5 or -7.
     */
    private void updatePlayer() {
        int topSpeed = carSpecs[carType][0];
        // Top speed is raised by 40 during powerUpEnds 0 or 1, and by 80 during cooldown 7, which
        // overrides the first.
        if (powerUpEnds[0] > currentTime || powerUpEnds[1] > currentTime) {
            topSpeed = carSpecs[carType][0] + 40;
        }
        if (powerUpEnds[7] > currentTime) {
            topSpeed = carSpecs[carType][0] + 80;
        }

        // While finishReached is set, steering and acceleration are skipped; speed only bleeds 10
        // per frame until 0.
        if (finishReached > 0) {
            speeds[0] -= 10;
            if (speeds[0] <= 0) {
                speeds[0] = 0;
                resultDeadline = currentTime + 5000L;
            }
            return;
        }
        // Turning costs speed in per mille of carSpecs[carType][2]: speed 200 with 12 loses 2 per
        // frame.
        int delta = speeds[0] * carSpecs[carType][2] / 1000;
        if ((directionKeys & 1) == 1) {
            speeds[0] -= delta;
            if (steering > -28) {
                steering -= carSpecs[carType][2];
                if (steering < -28) {
                    steering = -28;
                }
            }
        } else if ((directionKeys & 2) == 2) {
            speeds[0] -= delta;
            if (steering < 28) {
                steering += carSpecs[carType][2];
                if (steering > 28) {
                    steering = 28;
                }
            }
        } else {
            // With no side key held, steering returns toward 0 by 4 per frame without crossing it.
            if (steering > 0) {
                steering -= 4;
                if (steering < 0) {
                    steering = 0;
                }
            } else if (steering < 0) {
                steering += 4;
                if (steering > 0) {
                    steering = 0;
                }
            }
        }
        if (startFrames > 0) {
            steering = 0;
        }
        // Up from a standstill gives speed 4, because the acceleration branch below only runs
        // while speed is above 0.
        if ((directionKeys & 4) == 4) {
            if (startFrames == 0 && speeds[0] == 0) {
                speeds[0] = 4;
            }
        }
        // Down brakes 10 per frame.
        if ((directionKeys & 8) == 8 && speeds[0] > 0) {
            speeds[0] -= 10;
            if (speeds[0] < 0) {
                speeds[0] = 0;
            }
        } else if (speeds[0] < topSpeed && startFrames == 0 && speeds[0] > 0) {
            // Subtraction binds tighter than the shift, so this is (topSpeed - speed) >> 4.
            // Example: topSpeed 300, speed 100 gives 12, then capped at 8 + carSpecs[carType][1]
            // and raised to at least 1.
            delta = topSpeed - speeds[0] >> 4;
            if (delta > 8 + carSpecs[carType][1]) {
                delta = 8 + carSpecs[carType][1];
            }
            if (delta == 0) {
                delta = 1;
            }
            speeds[0] += delta;
            if (speeds[0] > topSpeed) {
                speeds[0] = topSpeed;
            }
        }
        // Speed above the cap, for example after a cooldown ends, bleeds by carSpecs[carType][3]
        // down to topSpeed.
        if (speeds[0] > topSpeed) {
            speeds[0] -= carSpecs[carType][3];
            if (speeds[0] < topSpeed) {
                speeds[0] = topSpeed;
            }
        }
        // Sideways movement slows as speed rises, never below a limit of 150: steering 28 at speed
        // 200 gives limit 200 and a step of 28 * 200 / 150 = 37.
        int limit = (600 - speeds[0]) / 2;
        int jitters[] = {0, 1, -1, 2};
        if (limit < 150) {
            limit = 150;
        }
        if (speeds[0] == 0) {
            limit = 0;
        }
        int sideStep = steering * limit / 150;

        lanes[0] += sideStep;
        int laneLimit = 220;
        // Early in level 1 the road allows 240 lanes each side instead of 220.
        if (positions[0] < 25500 && level == 1) {
            laneLimit = 240;
        }
        // The 10-unit margin lets edge scraping start before the hard clamp at laneLimit. Below
        // speed 41 there is no scraping.
        if (lanes[0] >= -(laneLimit - 10) && lanes[0] <= (laneLimit - 10) || speeds[0] <= 40) {
            if (speeds[0] > 40) {
                // roll is 0..15, so jitter from jitters happens on 4 frames in 16.
                int roll = random.nextInt() & 15;
                if (roll <= 3) {
                    carJitter = jitters[roll];
                } else {
                    carJitter = 0;
                }
            }
        } else {
            // scraping the roadside at speed
            speeds[0] -= 15;
            carJitter = frameCounter & 1;
            spawnSparks(60 + (random.nextInt() & 31), 138 + hillOffsets[80] + 20, 1);
        }
        if (lanes[0] < -laneLimit) {
            lanes[0] = -laneLimit;
        }
        if (lanes[0] > laneLimit) {
            lanes[0] = laneLimit;
        }

        // Same per-row formula the objects use for their x, so the road and roadside objects shift
        // together with the player's lane.
        for (int p = 0; p < 110; p++) {
            curveOffsets[p] = curveProfile[p] - ((p * lanes[0] / 100) + (lanes[0] >> 5));
        }
        // drop a mine on key 5 or the soft key
        if ((pressedKey == KEY_NUM5 || pressedKey == -7) && inputLocked == 0) {
            pressedKey = 0;
            inputLocked = 1;
            if (mines > 0) {
                spawnObject(49, positions[0] + 600, lanes[0]);
                mines--;
            }
        }
        // Input unlocks here once no key is latched, in addition to the end-of-frame block.
        if (pressedKey == 0) {
            inputLocked = 0;
        }
    }

    /**
     * Scrolls the stripe markers with the player's speed and runs one track-script entry each time
     * marker 0 wraps. Entries start curves or hills, end curves, spawn pickups, or spawn a segment
     * layout's objects relative to the spawn horizon.
     */
    private void updateLevelScript() {
        int speed = speeds[0];
        // spawnHorizon is the spawn horizon, 300 distance units ahead of the player.
        spawnHorizon = (positions[0] >> 4) + 300;
        // Measures how far the player has gone into the current bend.
        curveDistance += speed;
        for (int i = 0; i < 16; i++) {
            stripeOffsets[i] += speed;
            // Each counter wraps every roadLength * 16 units of travel; only counter 0 advances
            // the script. Example: roadLength 40 wraps every 640.
            if ((stripeOffsets[i] >> 4) >= roadLength) {
                stripeOffsets[i] -= roadLength << 4;
                if (i == 0) {
                    scriptIndex++;
                    // level is 1-based. The script loops back to its start.
                    if (scriptIndex >= FullScreenCanvas.trackScripts[level - 1].length) {
                        scriptIndex = 0;
                    }
                    if (scriptIndex < FullScreenCanvas.trackScripts[level - 1].length) {
                        // Entries of 32768 and above spawn type 69 plus the excess. 200 and above
                        // set the camera. 0 clears curveActive. Negative values and 50..199 start a
                        // curve of that strength.
                        if (FullScreenCanvas.trackScripts[level - 1][scriptIndex] >= 32768) {
                            // (spawnHorizon + 200) << 4 converts back to the positions scale. With
                            // spawnHorizon 300 ahead, the object appears 500 distance units ahead
                            // of the player. The lane is -120..135 from frameCounter & 255.
                            spawnObject(69 + (FullScreenCanvas.trackScripts[level - 1][scriptIndex] - 32768), spawnHorizon + 200 << 4, -120 + (frameCounter & 255));
                            scriptIndex++;
                        } else if (FullScreenCanvas.trackScripts[level - 1][scriptIndex] >= 200) {
                            hillProgress = 280;
                            hillAngle = 290;
                            hillStrength = FullScreenCanvas.trackScripts[level - 1][scriptIndex];
                            scriptIndex++;
                        } else if (FullScreenCanvas.trackScripts[level - 1][scriptIndex] < 50 && FullScreenCanvas.trackScripts[level - 1][scriptIndex] >= 0) {
                            if (FullScreenCanvas.trackScripts[level - 1][scriptIndex] == 0) {
                                curveActive = 0;
                                scriptIndex++;
                            }
                        } else {
                            // A command entry is followed by a segment id in the same wrap: [130,
                            // 4] starts a bend of 130 and then spawns segment 4.
                            curveActive = 1;
                            curveOffset = FullScreenCanvas.trackScripts[level - 1][scriptIndex];
                            curveDepth = 0;
                            curveDistance = 0;
                            curveTravel = 100;
                            straightTravel = 270;
                            scriptIndex++;
                        }
                        // spawn the objects of the segment: type, offset, lane
                        if (FullScreenCanvas.trackScripts[level - 1][scriptIndex] != 0 && FullScreenCanvas.trackScripts[level - 1][scriptIndex] < 50) {
                            // Each layout is read as triples of type, distance past spawnHorizon
                            // and lane; the distance is turned back into positions by << 4.
                            for (int y = 0; y < FullScreenCanvas.segmentLayouts[FullScreenCanvas.trackScripts[level - 1][scriptIndex]].length; y += 3) {
                                spawnObject(FullScreenCanvas.segmentLayouts[FullScreenCanvas.trackScripts[level - 1][scriptIndex]][y],
                                        spawnHorizon + FullScreenCanvas.segmentLayouts[FullScreenCanvas.trackScripts[level - 1][scriptIndex]][y + 1] << 4,
                                        FullScreenCanvas.segmentLayouts[FullScreenCanvas.trackScripts[level - 1][scriptIndex]][y + 2]);
                            }
                        }
                    }
                }
            }
        }
    }


// Smoke particle and HUD drawing.

    private final int LIFE_MAX = 100;

    /**
     * Number of rivals. A wreck records finalRank as RIVAL_COUNT + 1, last place.
     */
    private final int RIVAL_COUNT = 7;

    /**
     * Value startFrames takes once the start panel has finished.
     */
    private final int START_OVER = 0;

    /**
     * powerUpEnds index whose timer also flashes the police light in the HUD.
     */
    private final int POWER_UP_SIREN = 1;

    /**
     * Phase in degrees of the police panel's bob, 2 per frame.
     */
    int angle;

    /**
     * Draws each smoke puff's current frame from its strip, the wreck strip once the car is
     * destroyed, then moves it along its angle. Puffs live six frames.
     */
    private void drawSmoke(Graphics g) {

        for (int i = 0; i < 8; i++) {
            if (smokeFrame[i] > 0) {
                g.setClip(smokeX[i], smokeY[i], 20, 19);

                if (damage[0] >= LIFE_MAX) {
                    // Each strip holds 20 px frames. The 20 px clip shows frame smokeFrame - 1,
                    // counting from 0.
                    g.drawImage(wreckSmokeImage, smokeX[i] - (smokeFrame[i] - 1) * 20, smokeY[i], 0);
                } else {
                    g.drawImage(smokeImage, smokeX[i] - (smokeFrame[i] - 1) * 20, smokeY[i], 0);
                }

                smokeX[i] += cosTable[smokeAngle[i]] >> 6;

                // Once speeds[0] reaches 100, coins just fall 1 px per frame instead of
                // following their angle.
                if (speeds[0] < 100) {
                    smokeY[i] += sinTable[smokeAngle[i]] >> 6;
                } else {
                    smokeY[i] += 1;
                }

                smokeFrame[i]++;
                if (smokeFrame[i] >= 7) {
                    smokeFrame[i] = 0;
                }
            }
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Horizontal bob of the police image inside its panel, set each frame while the chase panel
     * shows.
     */
    int bobOffset;

    /**
     * Draws the race overlay: item count, damage bar, power-up timers, start panel, place,
     * dashboard needles, progress bar with rival icons, the wreck box and the chase and banner
     * effects. It also computes currentRank and moves the start panel and the police panel.
     */
    private void drawHud(Graphics g) {

        // Rival icons use entries 0..3 through rival & 3.
        int[] rivalColors = new int[]{
            0xff0000,
            0x00ff00,
            0x0000ff,
            0xffff00,
            0x00ffff,
            0x00ff00,
            0x0000ff,
            0xffff00,
            0x00ffff,};

        // y stops of the start panel's text once scrolling has ended.
        int[] panelStops = new int[]{
            6,
            -56,
            -190,};

        int i;

        if (mines > 0) {
            g.drawImage(mineIcon, 132, 132, 0);

            drawTextAt(g, "x" + mines, 152, 140, 0xFFFF00);
        }
        if (startFrames == 0) {
            // At damage 80 and above the bar blinks, hidden on 2 frames in 4. Each 10 damage fills
            // one 5 px block, so 100 fills the 50 px bar.
            if (damage[0] >= 80 && (frameCounter & 3) < 2) {
            } else {
                g.setColor(0);
                g.fillRect(2, 175, 50, 4);
                g.setColor(0xff0000);
                for (i = 0; i < damage[0] / 10; i++) {
                    g.fillRect(2 + i * 5, 175, 5, 4);
                }
            }
        }

        // When the powerUpEnds[3] banner is set, timer rows start one 12 px row lower.
        int timerRow = 0;
        if (powerUpEnds[3] > 0) {
            timerRow = 1;
        }
        // One timer row per active kind. The bar is remaining ms / 200 wide, so a 15000 ms
        // cooldown starts at 75 px, the outline's width.
        for (i = 0; i < 8; i++) {
            if (powerUpEnds[i] > currentTime && i != 3) {

                if ((frameCounter & 3) < 2) {
                    drawTextAt(g, messages[110 + i + 1], 4, 20 + timerRow * 12, 0xFFFF00);
                }
                int x = smallFont.stringWidth(messages[110 + i + 1]);
                g.setColor(0xff0000);
                g.fillRect(8 + x, 20 + timerRow * 12, (int) ((powerUpEnds[i] - currentTime) / 200), 8);
                g.setColor(0xFFFF00);
                g.drawRect(8 + x, 20 + timerRow * 12, 75, 8);
                timerRow++;
                // The siren also flashes the police light at the right edge, jumping 23 px on
                // frames 2 and 4 of 8.
                if (i == POWER_UP_SIREN) {
                    g.setClip(140, 150, 23, 25);
                    if ((frameCounter & 7) == 2 || (frameCounter & 7) == 4) {
                        g.drawImage(policeLightImage, 117, 150, 0);
                    } else {
                        g.drawImage(policeLightImage, 140, 150, 0);
                    }
                    g.setClip(0, 0, 176, 208);
                }
            }
        }

        // Slides the dashboard up 1 px per frame until it sits at -30.
        if (dashboardOffset > -30) {
            dashboardOffset -= 1;
        }

        // ボーナス表示
        if (startFrames > 0) {
            // The panel scrolls 2 px per frame and wraps to 70 after passing -170. Once
            // panelHoldUntil has passed, it drops 10 px per frame to each stop in panelStops.
            // panelStop must stay 0..2 while startFrames > 0, because reaching 3 clears the bonus
            // before index 3 is ever read.
            if (panelScrolling > 0) {
                panelOffset -= 2;
                if (panelOffset < -170) {
                    panelScrolling = 0;
                    panelOffset = 70;
                }
            } else if (panelHoldUntil <= currentTime) {
                if (panelOffset > panelStops[panelStop]) {
                    panelOffset -= 10;
                } else {
                    panelStop++;
                    if (panelStop == 3) {
                        startFrames = START_OVER;
                    }
                }
            }
        }

        // rank: 1 plus the number of cars ahead of the player
        int rank = 1;
        for (i = 1; i < 8; i++) {
            if (positions[i] - 500 > positions[0]) {
                rank++;
            }
        }
        currentRank = rank;

        // 下部パネル
        g.drawImage(bottomBar, 0, 205 + dashboardOffset, 0);

        // Angles are whole degrees indexing the trig tables, so one subtraction of 360 covers sums
        // only up to 719. For example, speeds[0] = 200 gives 150 + 150 = 300. j stays between
        // 150 and 276 and repeats every 64 units.
        i = 150 + ((speeds[0] - (speeds[0] >> 2)));
        if (i >= 360) {
            i -= 360;
        }
        int j = 150 + ((speeds[0] & 63) << 1);
        if (j >= 360) {
            j -= 360;
        }
        // Each needle is drawn twice, black then yellow 1 px to the right.
        for (int k = 0; k < 2; k++) {
            g.setColor(k * 0xFFFF00);
            g.drawLine(69 + k, 224 + dashboardOffset, 69 + k + cosTable[i] / 28, 224 + dashboardOffset + sinTable[i] / 28);
            g.drawLine(101 + k, 224 + dashboardOffset, 101 + k + cosTable[j] / 28, 224 + dashboardOffset + sinTable[j] / 28);
        }

        int shownRank = currentRank;
        if (finishReached > 0) {
            shownRank = finalRank;
        }

        g.setColor(0xe0e0e0);
        g.drawLine(8, 10, 169, 10);
        g.setColor(0xa0a0a0);
        g.drawLine(8, 11, 169, 11);
        g.setColor(0x404040);
        g.drawLine(8, 12, 169, 12);

        g.setColor(0);
        g.drawRect(8, 2, 162, 11);
        // Track length per level used to scale the progress bar, one entry per level 1..7.
        int[] raceLengths = new int[]{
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
        // This scales progress to the 160 px bar. Level 1 gives 46500 / 160 = 290, so positions[0]
        // >> 4 = 29000 puts the marker at 100 px. level must be 1..7.
        int unitsPerPixel = raceLengths[level - 1] / 160;
        int markerX = (positions[0] >> 4) / unitsPerPixel;
        if (markerX > 160) {
            markerX = 160;
        }
        g.fillArc(markerX + 8 - 3, 12, 6, 6, 0, 360);

        g.setClip(8, 2, 162, 32);
        // Cars are drawn from 7 down to 1, so lower indices end up on top. rival & 3 reuses four
        // colours and images.
        for (int rival = 7; rival >= 1; rival--) {
            g.setColor(rivalColors[rival & 3]);
            // Rival icons sit at 80 plus their lead beyond 500 units over 100, clamped ±80: a
            // rival 2500 units ahead sits at x 100.
            int gap = (positions[rival] - (positions[0] + 500)) / 100;
            if (gap > 80) {
                gap = 80;
            } else if (gap < -80) {
                gap = -80;
            }
            g.drawImage(carIcons[(rival & 3)], 80 + gap, 4, 0);
        }

        g.setClip(0, 0, 176, 208);
        // The player's icon is drawn last at the centre, over the rivals.
        g.drawImage(carIcons[carType], 80, 4, 0);

        // Shown speed is half of speeds[0], right-aligned in a 20 px field.
        drawTextAt(g, "" + (speeds[0] / 2), 12 + (20 - smallFont.stringWidth("" + (speeds[0] / 2))), 220 + dashboardOffset, 0xFFFFFF);
        drawTextAt(g, "第" + shownRank + "名", 138, 220 + dashboardOffset, 0xFFFFFF);

        // This branch returns early, so the powerUpEnds[3] banner is not drawn. finalRank becomes
        // 8, so placeBonuses needs at least 8 entries.
        if (damage[0] >= LIFE_MAX) {
            int y = 40;
            int width = 176 - (20 + 20);
            int boxHeight = 80;
            g.setColor(0xffffff);
            g.fillRoundRect(20, y, width, boxHeight, 8, 8);
            g.setColor(0xff6714);
            g.fillRoundRect(20 + 2, y + 2, width - 4, boxHeight - 4, 8, 8);
            drawCenteredText(g, messages[2], 40 + 10, 0xffffff);
            drawCenteredText(g, messages[8], 40 + 30, 0);
            drawCenteredText(g, messages[9], 40 + 50, 0);
            // After the 5000 ms deadline the run ends in last place with the wreck flag set, and
            // the tally starts.
            if (currentTime > wreckDeadline) {
                initLevel();
                finalRank = RIVAL_COUNT + 1;
                wrecked = 1;
                nextTallyTime = currentTime + 2000;
                tallyRow = 0;
                pendingBonus = placeBonuses[finalRank - 1];
                setState(31);
            }
            return;
        } else {
            // The police panel shows only while a chase is set and the police car is close.
            if (chaseUntil > 0 && policeClose == 1) {
                if (chaseUntil < currentTime) {
                    // The panel slides 10 px per frame out to -130, and chaseUntil clears when it
                    // arrives. While the boost lasts, it slides in to -30.
                    if (policePanelX > -130) {
                        policePanelX -= 10;
                        if (policePanelX <= -130) {
                            chaseUntil = 0;
                        }
                    }
                } else {
                    if (policePanelX < -30) {
                        policePanelX += 10;
                    }
                }

                bobOffset = 40 + (sinTable[angle] >> 4) - (lanes[0] >> 3);
                angle += 2;
                if (angle >= 360) {
                    angle -= 360;
                }
                g.setColor(0);
                g.fillRect(policePanelX, 49, 40, 6);
                g.setColor(0xc0c0c0);
                g.fillRect(policePanelX, 50, 40, 4);
                g.setColor(0xf0f0f0);
                g.fillRect(policePanelX, 51, 40, 2);

                g.setColor(0);
                g.fillRect(policePanelX + 38, 34, 68, 30);
                g.setColor(0xc0ff);
                g.fillRect(policePanelX + 40, 36, 64, 26);

                g.setColor(0x808080);
                g.fillRect(policePanelX + 40, 51, 64, 11);

                g.setClip(policePanelX + 40, 36, 64, 30);
                g.drawImage(policeImage, policePanelX + bobOffset, 40, 0);
                // Red and cyan flashes alternate on frames 0/2 and 8/10 of each 16-frame cycle.
                if ((frameCounter & 15) == 0 || (frameCounter & 15) == 2) {
                    g.setColor(0xff8080);
                    g.fillArc(policePanelX + bobOffset + 43 - 4, 37, 8, 8, 0, 360);
                    g.setColor(0xffe0e0);
                    g.drawArc(policePanelX + bobOffset + 43 - 7, 34, 14, 14, 0, 360);
                } else if ((frameCounter & 15) == 8 || (frameCounter & 15) == 10) {
                    g.setColor(0xffff);
                    g.fillArc(policePanelX + bobOffset + 21 - 4, 37, 8, 8, 0, 360);
                    g.setColor(0x80ffff);
                    g.drawArc(policePanelX + bobOffset + 21 - 7, 34, 14, 14, 0, 360);
                }
                g.setClip(0, 0, 176, 208);
            }
        }
        // While powerUpEnds[3] is active the banner slides down 1 px per frame to 0. Afterwards it
        // slides back to -20, and clearing powerUpEnds[3] there also lets lifted cars come down.
        if (powerUpEnds[3] != 0) {
            if (powerUpEnds[3] > currentTime) {
                if (ufoBannerY < 0) {
                    ufoBannerY += 1;
                }
            } else {
                if (ufoBannerY > -20) {
                    ufoBannerY -= 1;
                }
                if (ufoBannerY == -20) {
                    powerUpEnds[3] = 0;
                }
            }
            // A random-coloured scan line sweeps up and narrows over 16 frames.
            j = (frameCounter & 15) * 4;
            g.setColor(random.nextInt() & 0xffffff);
            g.fillRect(j, 100 - (frameCounter & 15) * 6, 176 - (j << 1), 1);
            g.setColor(palette2[(frameCounter & 15)] & 0xff0000);

            g.fillArc(40, ufoBannerY, 96, 30, 0, 360);
            for (i = 0; i < 16; i++) {
                g.setColor(palette2[i] & 0xffff00);
                g.fillRect(i * 11, ufoBannerY, 11, 16);
            }

            g.setColor(palette2[(frameCounter & 7)]);
            g.fillRect((frameCounter & 7) * 11, ufoBannerY, 11, 16);
            g.setColor(palette2[(frameCounter & 7) + 8]);
            g.fillRect(80 + (frameCounter & 7) * 11, ufoBannerY, 11, 16);

        }

    }


    /**
     * Input handshake used by every state: a handler that acts on a key sets pressedKey to 0 and
     * inputLocked to 1, so one press triggers one action. The block at the end of this method
     * unlocks input again on a later frame.
     */
    private void paintState(Graphics graphics) {
        graphics.setFont(smallFont);
        graphics.setColor(0);
        // The clip and black fill cover 20 rows below the 208 px play area.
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
                graphics.fillRect(38, titleBackground.getHeight() + 48 + 18, introStep * 8, 8);
                // One loading step per frame while the progress bar fills
                try {
                    // One loading step per frame; introStep 13 moves on to state 1. If a step
                    // throws, introStep does not advance and the same step runs again next frame.
                    if (introStep >= 1) {
                        if (introStep == 1) {
                            playerName = "          ".toCharArray();
                            introStep++;
                        } else if (introStep == 2) {
                            resetGame();
                            introStep++;
                        } else if (introStep == 3) {
                            scoreTable.buildRotationTables(this);
                            introStep++;
                        } else if (introStep == 4) {
                            scoreTable.syncSettings(this, 0);
                            introStep++;
                        } else if (introStep == 5) {
                            scoreTable.loadScores(this, 0);
                            introStep++;
                        } else if (introStep == 6) {
                            clearRowCounts();
                            introStep++;
                        } else if (introStep == 7) {
                            clearRowCounts();
                            introStep++;
                        } else if (introStep == 8) {
                            initTables();
                            introStep++;
                        } else if (introStep == 9) {
                            scoreTable.loadImages(this);
                            introStep++;
                        } else if (introStep == 10) {
                            loadInfoStrings();
                            introStep++;
                        } else if (introStep == 11) {
                            introStep++;
                        } else if (introStep == 12) {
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
                // Any key goes to the main menu, starting again from event 0.
                if (pressedKey != 0 && inputLocked == 0) {
                    eventIndex = 0;
                    setState(30);
                }
                break;

            case 2: {
                drawCornerImages(graphics, 0, 1);
                if (GameText.confirmOnLeft)
                    drawTextAt(graphics, messages[24], 2, 188, 0xff6714);
                else {
                    drawTextAt(graphics, messages[24], 176 - smallFont.stringWidth(messages[24]) - 2, 188, 0xff6714);
                }
                int visibleRows = 0;
                // helpPage selects the info page (0 to 4) and helpScroll is the first line shown.
                // Each page clamps helpScroll to its own maximum and then draws at most 9 rows. For
                // example, on page 1 the offset stays within 0..12.
                if (helpPage == 4) {
                    graphics.setFont(boldFont);
                    drawCenteredText(graphics, labels[9], 10, 0xff6714);
                    graphics.setFont(smallFont);
                    if (helpScroll > 5) {
                        helpScroll = 5;
                    }
                    if (helpScroll == 0) {
                        drawScrollButtons(graphics, 100, 188, 0, 1, 0xff6714);
                    } else if (helpScroll == 5) {
                        drawScrollButtons(graphics, 100, 188, 1, 0, 0xff6714);
                    } else {
                        drawScrollButtons(graphics, 100, 188, 1, 1, 0xff6714);
                    }
                    for (int line = 0; line < GameText.powerUpDescriptions.length; line++) {
                        if (line >= helpScroll) {
                            drawCenteredText(graphics, GameText.powerUpDescriptions[line], 30 + visibleRows * 18, 0xc03700);
                            visibleRows++;
                            if (visibleRows == 9) {
                                break;
                            }
                        }
                    }
                } else if (helpPage == 3) {
                    graphics.setFont(boldFont);
                    drawCenteredText(graphics, labels[8], 10, 0xff6714);
                    graphics.setFont(smallFont);
                    if (helpScroll > 1) {
                        helpScroll = 1;
                    }
                    if (helpScroll == 0) {
                        drawScrollButtons(graphics, 100, 188, 0, 1, 0xff6714);
                    } else if (helpScroll == 1) {
                        drawScrollButtons(graphics, 100, 188, 1, 0, 0xff6714);
                    } else {
                        drawScrollButtons(graphics, 100, 188, 1, 1, 0xff6714);
                    }
                    for (int line = 0; line < GameText.carStatLabels.length; line++) {
                        if (line >= helpScroll) {
                            drawCenteredText(graphics, GameText.carStatLabels[line], 30 + visibleRows * 18, 0xc03700);
                            visibleRows++;
                            if (visibleRows == 9) {
                                break;
                            }
                        }
                    }
                } else if (helpPage == 2) {
                    graphics.setFont(boldFont);
                    drawCenteredText(graphics, labels[7], 10, 0xff6714);
                    graphics.setFont(smallFont);
                    if (helpScroll > 3) {
                        helpScroll = 3;
                    }
                    if (helpScroll == 0) {
                        drawScrollButtons(graphics, 100, 188, 0, 1, 0xff6714);
                    } else if (helpScroll == 3) {
                        drawScrollButtons(graphics, 100, 188, 1, 0, 0xff6714);
                    } else {
                        drawScrollButtons(graphics, 100, 188, 1, 1, 0xff6714);
                    }
                    for (int line = 0; line < GameText.controlsHelp.length; line++) {
                        if (line >= helpScroll) {
                            drawCenteredText(graphics, GameText.controlsHelp[line], 30 + visibleRows * 18, 0xc03700);
                            visibleRows++;
                            if (visibleRows == 9) {
                                break;
                            }
                        }
                    }
                } else if (helpPage == 1) {
                    graphics.setFont(boldFont);
                    drawCenteredText(graphics, labels[6], 10, 0xff6714);
                    graphics.setFont(smallFont);
                    if (helpScroll > 12) {
                        helpScroll = 12;
                    }
                    if (helpScroll == 0) {
                        drawScrollButtons(graphics, 100, 188, 0, 1, 0xff6714);
                    } else if (helpScroll == 12) {
                        drawScrollButtons(graphics, 100, 188, 1, 0, 0xff6714);
                    } else {
                        drawScrollButtons(graphics, 100, 188, 1, 1, 0xff6714);
                    }
                    for (int line = 0; line < GameText.raceDescription.length; line++) {
                        if (line >= helpScroll) {
                            drawCenteredText(graphics, GameText.raceDescription[line], 30 + visibleRows * 18, 0xc03700);
                            visibleRows++;
                            if (visibleRows == 9) {
                                break;
                            }
                        }
                    }
                } else if (helpPage == 0) {
                    if (helpScroll > 6) {
                        helpScroll = 6;
                    }
                    if (helpScroll == 0) {
                        drawScrollButtons(graphics, 100, 188, 0, 1, 0xff6714);
                    } else if (helpScroll == 6) {
                        drawScrollButtons(graphics, 100, 188, 1, 0, 0xff6714);
                    } else {
                        drawScrollButtons(graphics, 100, 188, 1, 1, 0xff6714);
                    }
                    for (int line = 0; line < GameText.welcomeText.length; line++) {
                        if (line >= helpScroll) {
                            drawCenteredText(graphics, GameText.welcomeText[line], 20 + visibleRows * 18, 0xc03700);
                            visibleRows++;
                            if (visibleRows == 9) {
                                break;
                            }
                        }
                    }

                }
                // helpFromPause is 1 only when help was opened from the pause menu. In that case
                // the -7 key returns to the race by assigning state directly, not through setState,
                // and showRaceFrame makes the race branch paint one frame under the menu.
                if (inputLocked == 0 && pressedKey == -7) {
                    if (helpFromPause == 1) {
                        pressedKey = 0;
                        inputLocked = 1;
                        state = 3;
                        showRaceFrame = true;
                    } else {
                        setState(30);
                    }
                    helpFromPause = 0;
                } else if (inputLocked == 0 && (pressedKey == -6 || firePressed == 1)) {
                    pressedKey = 0;
                    inputLocked = 1;
                    helpPage++;
                    if (helpPage == 5) {
                        helpPage = 0;
                    }
                    helpScroll = 0;
                }
                // Up and down move by one line; the page clamps the value on the next frame.
                if (inputLocked == 0) {
                    if ((directionKeys & 4) == 4) {
                        pressedKey = 0;
                        inputLocked = 1;
                        if (helpScroll > 0) {
                            helpScroll--;
                        }
                    }
                    if ((directionKeys & 8) == 8) {
                        pressedKey = 0;
                        inputLocked = 1;
                        if (helpScroll < 30) {
                            helpScroll++;
                        }
                    }
                }
                break;
            }

            case 3:
                // The race runs only while neither wrecked nor resultDeadline is positive.
                // Otherwise this state shows the finish or result box.
                if (wrecked <= 0L && resultDeadline <= 0L) {
                    // Pause menu over the race
                    if (paused > 0) {
                        // The pause menu covers the race: continue at y 52, help at 72, quit at
                        // 92, matching menuOption 0, 1, 2.
                        graphics.setColor(0x000000);
                        graphics.setClip(0, 0, 176, 208);
                        graphics.fillRect(0, 0, 176, 208);
                        graphics.setColor(0xffffff);
                        graphics.fillRoundRect(40, 40, 96, 80, 8, 8);
                        graphics.setColor(0xff6714);
                        graphics.fillRoundRect(42, 42, 92, 76, 8, 8);
                        if (pausePage == 0) {
                            graphics.setFont(boldFont);
                            int itemColor = menuOption == 0 ? 0xffffff : 0x804010;
                            drawCenteredText(graphics, messages[20], 52, itemColor);
                            itemColor = menuOption == 2 ? 0xffffff : 0x804010;
                            drawCenteredText(graphics, messages[23], 92, itemColor);
                            itemColor = menuOption == 1 ? 0xffffff : 0x804010;
                            drawCenteredText(graphics, labels[3], 72, itemColor);
                            graphics.setFont(smallFont);
                            if (inputLocked == 0 && (directionKeys & 8) == 8) {
                                pressedKey = 0;
                                inputLocked = 1;
                                if (menuOption < 2) {
                                    menuOption++;
                                }
                            } else if (inputLocked == 0 && (directionKeys & 4) == 4) {
                                pressedKey = 0;
                                inputLocked = 1;
                                if (menuOption > 0) {
                                    menuOption--;
                                }
                            } else if ((pressedKey == -6 || firePressed == 1) && inputLocked == 0) {
                                if (menuOption == 2) {
                                    pressedKey = 0;
                                    inputLocked = 1;
                                    pausePage = 1;
                                } else if (menuOption == 1) {
                                    helpFromPause = 1;
                                    setState(2);
                                } else {
                                    pressedKey = 0;
                                    inputLocked = 1;
                                    paused = 0;
                                    // pauseTime holds the time the menu opened. This adds the
                                    // time spent paused to startTime. The same adjustment is made on
                                    // the quit-cancel path below.
                                    startTime += currentTime - pauseTime;
                                    redrawScene = true;
                                    finished = 1;
                                }
                            }
                            if (pausePage == 0) {
                                drawStatusText(graphics, messages[6], 0xffffff);
                            }
                        }
                        // pausePage 1 is the quit confirmation. The -6 key abandons the race for
                        // the menu; the -7 key resumes exactly as option 0 does.
                        if (pausePage == 1) {
                            drawFooter(graphics, messages[99], 0);
                            if (inputLocked == 0) {
                                if (pressedKey == -6) {
                                    initLevel();
                                    setState(30);
                                } else if (pressedKey == -7) {
                                    pressedKey = 0;
                                    inputLocked = 1;
                                    finished = 1;
                                    paused = 0;
                                    startTime += currentTime - pauseTime;
                                    redrawScene = true;
                                    pausePage = 0;
                                }
                            }
                        }
                        // While paused, this runs its own input cleanup and returns, skipping both
                        // the race update and the shared cleanup at the end. After returning from
                        // help, showRaceFrame lets one race frame through and is then cleared.
                        if (!showRaceFrame) {
                            if (pressedKey == 0) {
                                firePressed = 0;
                                directionKeys = 0;
                                inputLocked = 0;
                            } else if (inputLocked == 0) {
                                pressedKey = 0;
                            } else {
                                inputLocked = 0;
                            }
                            return;
                        }
                        showRaceFrame = false;
                    }
                    // Vertical shift of the background taken from the road. For example,
                    // hillOffsets[80] = 20 gives 150/3 - 45 = 5.
                    int horizon = ((130 + hillOffsets[80]) / 3) - 45;
                    int offsetX = 176;
                    // The background is redrawn while startFrames is 0, during its first two
                    // counted frames, or once after a resume sets redrawScene.
                    if (startFrames == 0 || startFrames > 0 && startFrames < 3 || redrawScene) {
                        // Event 3 paints a black sky and uses its own images with blinking dots;
                        // other events draw the sky gradient in 10 px bands upward from the
                        // background, then the background.
                        if (eventIndex == 3) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, 176, 80);
                            offsetX = 176;
                        }
                        if (eventIndex != 3) {
                            int imageIndex = eventBackgrounds[eventIndex];

                            int colorRow = 12;
                            // Bands go upward from just above the background, taking skyColors
                            // entries from 12 downward.
                            for (int bandY = (100 - backgroundImages[imageIndex].getHeight() - horizon) - 10; bandY >= -10; colorRow--) {
                                graphics.setColor(skyColors[eventIndex][colorRow]);
                                graphics.fillRect(0, bandY, 176, 10);
                                graphics.drawLine(0, bandY + 10 + 1, 176, bandY + 10 + 1);
                                graphics.drawLine(0, bandY + 13 + 1, 176, bandY + 13 + 1);
                                bandY -= 10;
                            }

                            // The image is drawn twice, 176 pixels apart. With parallaxOffsets[0]
                            // kept in -176..0, the scroll wraps without a gap.
                            graphics.drawImage(backgroundImages[imageIndex], parallaxOffsets[0], (100 - backgroundImages[imageIndex].getHeight()) - horizon, 0);
                            graphics.drawImage(backgroundImages[imageIndex], parallaxOffsets[0] + offsetX, (100 - backgroundImages[imageIndex].getHeight()) - horizon, 0);

                        } else {
                            graphics.drawImage(backgroundImages[1], parallaxOffsets[0], (100 - backgroundImages[1].getHeight()) - horizon, 0);
                            graphics.drawImage(backgroundImages[1], parallaxOffsets[0] + offsetX, (100 - backgroundImages[1].getHeight()) - horizon, 0);
                            if ((frameCounter & 7) < 4) {
                                graphics.setColor(0xffff00);
                                for (int dot = 0; dot < 20; dot += 2) {
                                    graphics.fillRect(65 + dot + parallaxOffsets[0], (100 - backgroundImages[1].
                                            getHeight()) - horizon + 20, 1, 1);
                                    graphics.fillRect(parallaxOffsets[0] + 168, ((100 - backgroundImages[1].
                                            getHeight()) - horizon + 20) - 10 + dot, 1, 1);
                                    graphics.fillRect(65 + dot + parallaxOffsets[0] + offsetX, (100 - backgroundImages[1].
                                            getHeight()) - horizon + 20, 1, 1);
                                    graphics.fillRect(parallaxOffsets[0] + 168 + offsetX, ((100 - backgroundImages[1].
                                            getHeight()) - horizon + 20) - 10 + dot, 1, 1);
                                }
                                graphics.drawImage(backgroundImages[4], 13 + parallaxOffsets[0], ((100 - backgroundImages[1].
                                getHeight()) - horizon + 20) - 1, 0);
                                graphics.drawImage(backgroundImages[4], 13 + parallaxOffsets[0] + offsetX, ((100 - backgroundImages[1].
                                getHeight()) - horizon + 20) - 1, 0);
                            } else {
                                graphics.setColor(0xffff00);
                                for (int dot = 1; dot < 22; dot += 2) {
                                    graphics.fillRect(65 + dot + parallaxOffsets[0], (100 - backgroundImages[1].
                                            getHeight()) - horizon + 20, 1, 1);
                                    graphics.fillRect(65 + dot + parallaxOffsets[0] + offsetX, (100 - backgroundImages[1].
                                            getHeight()) - horizon + 20, 1, 1);
                                }

                                graphics.drawImage(backgroundImages[5], 139 + parallaxOffsets[0], ((100 - backgroundImages[1].
                                getHeight()) - horizon + 20) - 19, 0);
                                graphics.drawImage(backgroundImages[5], 139 + parallaxOffsets[0] + offsetX, ((100 - backgroundImages[1].
                                getHeight()) - horizon + 20) - 19, 0);
                            }
                        }
                    }
                    // Parallax: the three layers move by the same product scaled by different
                    // divisors. For example, curveOffset 100 and speeds[0] 40 give 4000, so
                    // the far layer moves 2, the middle 3 and the near 4. Integer division
                    // truncates toward zero.
                    if (curveDepth >= 90 && speeds[0] > 0) {
                        int farShift = (curveOffset * speeds[0]) / 2000;
                        int midShift = (curveOffset * speeds[0]) / 1300;
                        int nearShift = (curveOffset * speeds[0]) / 1000;
                        parallaxOffsets[2] += nearShift;
                        if (parallaxOffsets[2] < -offsetX) {
                            parallaxOffsets[2] += offsetX;
                        }

                        if (parallaxOffsets[2] > 0) {
                            parallaxOffsets[2] -= offsetX;
                        }

                        parallaxOffsets[1] += midShift;
                        if (parallaxOffsets[1] < -offsetX) {
                            parallaxOffsets[1] += offsetX;
                        }

                        if (parallaxOffsets[1] > 0) {
                            parallaxOffsets[1] -= offsetX;
                        }

                        parallaxOffsets[0] += farShift;
                        if (parallaxOffsets[0] < -offsetX) {
                            parallaxOffsets[0] += offsetX;
                        }

                        if (parallaxOffsets[0] > 0) {
                            parallaxOffsets[0] -= offsetX;
                        }
                    }

                    // The player is updated only while damage[0] is below 100. The script, scene
                    // and sprites are updated every frame.
                    if (damage[0] < LIFE_MAX) {
                        updatePlayer();
                    }
                    updateLevelScript();
                    updateScene();
                    updateSprites(graphics);
                    // Once startFrames is positive it counts frames, and the road is drawn only on
                    // the first two or after a resume. flashTimer counts down only while
                    // startFrames is 0.
                    if (startFrames > 0) {
                        if (startFrames < 3 || redrawScene) {
                            drawRoad(graphics);
                        }
                        redrawScene = false;
                        startFrames++;
                    } else {
                        drawRoad(graphics);
                        if (flashTimer > 0) {
                            flashTimer--;
                        }
                    }

                    // Objects are drawn after the road, farthest first, then smoke on top of them.
                    drawSlots(graphics, 0, groundY);
                    drawSmoke(graphics);

                    // Pausing is allowed only while startFrames is 0. pauseTime records the
                    // start of the pause for the startTime adjustment on resume.
                    if (pressedKey == -6 && inputLocked == 0) {
                        pressedKey = 0;
                        inputLocked = 1;
                        if (startFrames == 0) {
                            paused = 1;
                            menuOption = 0;
                            pauseTime = currentTime;
                        }
                    }
                    drawHud(graphics);
                    drawStatusMessages(graphics);
                    break;
                }
                // Race over: final screen after the last race or the result box
                if (level == 6 && finalRank == 1) {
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
                    // The result box: the race number (or the final-race label on race 6), a line,
                    // and the finishing place.
                    if (level == 6) {
                        drawCenteredText(graphics, messages[11] + " " + messages[10], 50, 0xffffff);
                    } else {
                        drawCenteredText(graphics, messages[10] + " " + level, 50, 0xffffff);
                    }
                    drawCenteredText(graphics, messages[1], 65, 0xffffff);
                    drawCenteredText(graphics, messages[141], 85, 0);
                    drawCenteredText(graphics, "第" + finalRank + "名", 100, 0);
                }
                // When resultDeadline has passed, the score tally starts. placeBonuses is indexed
                // by place minus one, so finalRank must be at least 1.
                if (resultDeadline > 0L && currentTime > resultDeadline) {
                    initLevel();
                    nextTallyTime = currentTime + 2000L;
                    tallyRow = 0;
                    pendingBonus = placeBonuses[finalRank - 1];
                    setState(31);
                    break;
                }
                return;

            case 4:
                scoreTable.paintScores(this, graphics);
                // The key that leaves the score table depends on GameText.leaveWithLeftKey. The
                // help screen in state 7 uses the same rule.
                if (inputLocked == 0 && (pressedKey == (GameText.leaveWithLeftKey ? -6 : -7))) {
                    // Leaving the score table resets finalRank to last, so the next grid starts
                    // from the back.
                    finalRank = 8;
                    setState(30);
                }
                break;

            case 5: {
                drawCornerImages(graphics, 1, 1);
                // Five rating bars with their labels, 80 px wide, filled by carRatings * 4.
                for (int stat = 0; stat < 5; stat++) {
                    graphics.setColor(0x404040);
                    graphics.fillRect(8, (82 + stat * 20) - 26, 80, 16);
                    graphics.setColor(0xff6714);
                    graphics.fillRect(8, (82 + stat * 20) - 26, carRatings[carType][stat] * 4, 16);
                    drawTextAt(graphics, messages[103 + stat],
                            8 + (80 - smallFont.stringWidth(messages[103 + stat])) / 2,
                            (84 + stat * 20) - 30, 0xffffff);
                }

                drawAnimatedText(graphics, carNames[carType], 30, 0, -40);
                // The car model turns at posX 128; even car types add the carPolygons[2] overlay
                // in shade colours.
                drawPolygons(graphics, carPolygons[0], carColors[carType], 128, 70, 5000, 190, carAngle, 0, 1);
                if ((carType & 1) == 0) {
                    drawPolygons(graphics, carPolygons[2], carShadeColors[carType], 128, 70, 5000, 190, carAngle, 0, 1);
                }
                drawAnimatedText(graphics, messages[140], 164, 0, 0);

                carAngle += 10;
                if (carAngle >= 360) {
                    carAngle -= 360;
                }

                // Up picks the previous car and down the next, within 0..3.
                if (inputLocked == 0) {
                    if ((directionKeys & 4) == 4) {
                        pressedKey = 0;
                        inputLocked = 1;
                        if (carType > 0) {
                            carType--;
                        }
                    }
                    if ((directionKeys & 8) == 8) {
                        pressedKey = 0;
                        inputLocked = 1;
                        if (carType < 3) {
                            carType++;
                        }
                    }
                }

                // Arrow hints above and below the model show whether a previous or next car
                // exists.
                for (int step = 0; step < 5; step++) {
                    graphics.setColor(0x000000);
                    if (carType > 0) {
                        graphics.drawLine(90 + step + 34, 64 - step - 26, 99 - step + 34, 64 - step - 26);
                    }
                    if (carType < 3) {
                        graphics.drawLine(90 + step + 34, 128 + step - 26, 99 - step + 34, 128 + step - 26);
                    }
                }

                if (inputLocked == 0 && (pressedKey == -6 || firePressed == 1)) {
                    try {
                        // If loading fails, playerCarImage keeps its previous image.
                        playerCarImage = Image.createImage("/res/mcar" + carType + ".png");
                    } catch (Exception ex) {}
                    initLevel();
                    if (level == 1) {
                        score = 0;
                    }
                    setState(6);
                }
                if (pressedKey == -7 && inputLocked == 0) {
                    setState(30);
                }
                break;
            }

            case 6:
                drawCornerImages(graphics, 1, 1);
                // Each leg starts at its level's first event: level 2 at event 3.
                eventIndex = (level - 1) * 3;
                currentEvent = events[eventIndex];
                graphics.setFont(boldFont);
                drawCenteredText(graphics, messages[10] + " " + level, 28, 0xff6714);
                drawAnimatedText(graphics, cityNames[level - 1], 74, 0, 2);
                drawAnimatedText(graphics, messages[17], 94, 0, 0);
                // Shows the leg from city level-1 to city level. With seven names,
                // level may go up to 6.
                drawAnimatedText(graphics, cityNames[level], 114, 0, 4);
                // Confirm runs the script and scene once so the first race frame has road data,
                // then starts the race.
                if ((firePressed == 1 || pressedKey == -6) && inputLocked == 0) {
                    updateLevelScript();
                    updateScene();
                    if (level == 1) {
                        // Level 1 opens with band type 3 over rows 0..300, using slot 20's triple.
                        roadBands[60] = 3;
                        roadBands[61] = 300;
                        roadBands[62] = 0;
                    }

                    setState(3);
                } else if (pressedKey == -7 && inputLocked == 0) {
                    if (level == 1) {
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
                for (int line = 0; line < aboutLines.length; line++) {
                    drawCenteredText(graphics, aboutLines[line], 30 + line * 16, 0xc03700);
                }
                if (inputLocked == 0 && pressedKey == (GameText.leaveWithLeftKey ? -6 : -7)) {
                    setState(30);
                }
                break;

            case 30: {
                graphics.setFont(boldFont);
                // The first argument chooses the label's draw mode, but both branches draw the
                // highlighted item's label at the bottom.
                if (chosenMenuItem >= 0) {
                    drawLabel(graphics, 130, 1, menuSelection);
                } else {
                    drawLabel(graphics, 130, 0, menuSelection);
                }
                menuSelection = handleMenuInput(menuSelection);
                int j = 0;
                // Six banners stacked from y 4, each the banner's height plus 2 px apart; the
                // highlighted label is white.
                for (int item = 0; item < 6; item++) {
                    graphics.drawImage(bannerImage, (176 - bannerImage.getWidth()) / 2, 4 + j, 0);
                    if (item == menuSelection) {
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
                // The forward icon appears only once tallyRow reaches 8, since tallyRow >> 3 is 1
                // only for 8 and 9.
                drawCornerImages(graphics, tallyRow >> 3, 0);
                if (wrecked > 0L) {
                    drawAnimatedText(graphics, messages[11] + " " + messages[12], 10, 0, 0);
                } else {
                    drawAnimatedText(graphics, messages[10] + " " + level + " " + messages[12], 10, 0, 0);
                }
                drawTextAt(graphics, messages[13] + "第" + +finalRank + "名", 26, 40, 0xff6714);
                int visibleRows = 0;
                // The list scrolls with the tally: rows from tallyRow clamped to 0..5 are shown,
                // four at a time.
                int i = tallyRow;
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
                    drawTextAt(graphics, "" + gateCounts[row], 74, 60 + row * 20 + 2 - i * 20, 0xff0000);
                    // Numbers are right-aligned at x 150, assuming 7 px per digit.
                    int totalWidth = ("" + gateCounts[row] * gatePoints[row]).length() * 7;
                    drawTextAt(graphics, "" + gateCounts[row] * gatePoints[row], 150 - totalWidth, 60 + row * 20 + 2 - i * 20, 0);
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
                // current row at a time, then the next row, until tallyRow reaches 9.
                if (nextTallyTime < currentTime) {
                    if (pendingBonus > 0) {
                        score += pendingBonus;
                        pendingBonus = 0;
                    } else if (gateCounts[tallyRow] > 0) {
                        gateCounts[tallyRow]--;
                        score += gatePoints[tallyRow];
                    } else if (gateCounts[tallyRow] == 0 && tallyRow < 9) {
                        tallyRow++;
                    }
                    nextTallyTime = currentTime + 100L;
                }
                if (pressedKey == -6 || firePressed == 1) {
                    pressedKey = 0;
                    inputLocked = 1;
                    // Confirm acts only after the tally has finished. Another race follows unless
                    // wrecked is set or this was race 6.
                    if (tallyRow == 9) {
                        if (wrecked <= 0L && level != 6) {
                            level++;
                            scoreTable.syncSettings(this, 1);
                            scoreTable.loadScores(this, 1);
                            initLevel();
                            setState(6);
                        } else {
                            wrecked = 0L;
                            level = 1;
                            // Either way the run ends here: level returns to 1 and the score
                            // goes to name entry or is cleared.
                            if (scoreTable.isHighScore(score)) {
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
                // The name length is kept in savedNameLength between frames. playerName has ten
                // slots, but only indices 0..8 are written.
                int nameLength = savedNameLength;
                drawCenteredText(graphics, messages[27], 32, 0);

                // GameText.confirmOnLeft swaps which corner holds the submit label.
                if (GameText.confirmOnLeft) {
                    drawTextAt(graphics, messages[6], 4, 188, 0);
                    drawTextAt(graphics, "提交", 176 - smallFont.stringWidth("提交") - 4, 188, 0);
                } else {
                    drawTextAt(graphics, "提交", 4, 188, 0);
                    drawTextAt(graphics, messages[6], 176 - smallFont.stringWidth(messages[6]) - 4, 188, 0);
                }

                // The keyboard is 4 rows of 8 keys; the selected key blinks.
                for (int keyRow = 0; keyRow < 4; keyRow++) {
                    for (int keyCol = 0; keyCol < 8; keyCol++) {
                        graphics.setColor(0);
                        graphics.fillArc(14 + keyCol * 18, 62 + keyRow * 20, 16, 18, 0, 360);
                        if (keyboardCursor == keyCol + (keyRow << 3)) {
                            graphics.setColor(0xff6714 - (frameCounter & 1) * 0x808080);
                        } else {
                            graphics.setColor(0xff6714);
                        }
                        graphics.fillArc(14 + keyCol * 18 + 1, 63 + keyRow * 20, 14, 16, 0, 360);
                        drawTextAt(graphics, keyLabels[keyCol + (keyRow << 3)], 19 + keyCol * 18, 65 + keyRow * 20 - 2, 0xffffff);
                    }
                }
                drawTextAt(graphics, new String(playerName), 30, 146, 0xff0000);
                if (inputLocked == 0) {
                    if (firePressed == 1 || pressedKey == -6) {
                        pressedKey = 0;
                        inputLocked = 1;
                        // Key 26 is space, key 27 is backspace
                        if (keyboardCursor == 26) {
                            if (nameLength < 9) {
                                playerName[nameLength] = ' ';
                                nameLength++;
                            }
                        } else if (keyboardCursor == 27) {
                            if (nameLength > 0) {
                                nameLength--;
                            }
                            playerName[nameLength] = ' ';
                        } else {
                            char keyChars[] = keyLabels[keyboardCursor].toCharArray();
                            if (nameLength < 9) {
                                playerName[nameLength] = keyChars[0];
                            }
                            if (nameLength < 9) {
                                nameLength++;
                            }
                        }
                    }
                    if ((directionKeys & 2) == 2) {
                        pressedKey = 0;
                        inputLocked = 1;
                        if (keyboardCursor < 27) {
                            keyboardCursor++;
                        }
                    }
                    if ((directionKeys & 1) == 1) {
                        pressedKey = 0;
                        inputLocked = 1;
                        if (keyboardCursor > 0) {
                            keyboardCursor--;
                        }
                    }
                    // Down adds 8 and clamps to 27: 22 becomes 30 and then 27.
                    if ((directionKeys & 8) == 8) {
                        pressedKey = 0;
                        inputLocked = 1;
                        if (keyboardCursor < 32) {
                            keyboardCursor += 8;
                        }
                        if (keyboardCursor > 27) {
                            keyboardCursor = 27;
                        }
                    }
                    if ((directionKeys & 4) == 4) {
                        pressedKey = 0;
                        inputLocked = 1;
                        if (keyboardCursor >= 8) {
                            keyboardCursor -= 8;
                        }
                    }
                }
                // The text cursor shows for the first 256 ms of every 512 ms.
                if ((currentTime & 511L) < 256L) {
                    drawTextAt(graphics, "_", 30 + smallFont.stringWidth((new String(playerName)).substring(0, nameLength)), 146, 0);
                }
                savedNameLength = nameLength;
                // The back key submits the name with the score, clears the score and shows the
                // table.
                if (pressedKey == -7 && inputLocked == 0) {
                    scoreTable.insertScore(this, score);
                    score = 0;
                    setState(4);
                    scoreTable.loadScores(this, 1);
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
                    if (pressedKey == -7) {
                        setState(30);
                    }
                    if (pressedKey == -6 || firePressed == 1) {
                        // Confirm restores every name and score from the defaults, and restarts
                        // the run at level 1 with score 0.
                        for (int slot = 0; slot < scoreTable.names.length; slot++) {
                            scoreTable.names[slot] = scoreTable.defaultNames[slot];
                            scoreTable.scores[slot] = scoreTable.defaultScores[slot];
                        }

                        level = 1;
                        score = 0;
                        scoreTable.syncSettings(this, 1);
                        scoreTable.loadScores(this, 1);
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
                    if (pressedKey == -6 || firePressed == 1) {
                        pressedKey = 0;
                        inputLocked = 1;
                        // Confirming quit drops the background images, clears
                        // MellatoRally.gameStarted and releases the other images.
                        for (int slot = 0; slot < backgroundImages.length; slot++) {
                            backgroundImages[slot] = null;
                        }
                        MellatoRally.gameStarted = false;
                        releaseImages();
                    }
                    if (pressedKey == -7) {
                        setState(30);
                    }
                }
                break;
            default:
                break;
        }

        // End-of-frame input release, skipped in an unpaused race while a direction is held, so
        // holding steers across frames until keyReleased. With no key latched everything is
        // cleared and unlocked; an unhandled key is dropped; otherwise the lock is lifted.
        if (state != 3 || paused != 0 || directionKeys == 0) {
            if (pressedKey == 0) {
                firePressed = 0;
                directionKeys = 0;
                inputLocked = 0;
            } else if (inputLocked == 0) {
                pressedKey = 0;
            } else {
                inputLocked = 0;
            }
        }
    }
  
}
