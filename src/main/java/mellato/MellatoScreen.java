package mellato;

import app.ui.FullScreenCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MellatoScreen extends FullScreenCanvas {
  int frameCount;
  
  Image ballImage;
  
  Image[] carImages;
  
  int eventIndex;
  
  int[] speedTable;
  
  Image[] effectImages;
  
  int comboCount;
  
  int[] depthBuffer;
  
  int curveOffset;
  
  int ballCount;
  
  int baseY;
  
  int distance;
  
  int bonusTimer2;
  
  int crashFlag;
  
  int[] particleRot;
  
  int[] sparkActive;
  
  int[] sparkX;
  
  int[] sparkY;
  
  int[] sparkVy;
  
  int bonusCount;
  
  int bombs;
  
  Image bottomBar;
  
  Image arrowImage;
  
  int[][] carStats;
  
  int[][] carAccel;
  
  public static String[] carNames = new String[] { "奥迪", "保时捷", "本田", "法拉利" };
  
  static int stage = 0;
  
  /**
   * One row per entry in carNames.
   */
  static int[][] carRatings = new int[][] { { 18, 10, 10, 14, 16 }, { 10, 16, 20, 16, 18 }, { 15, 20, 14, 12, 14 }, { 20, 12, 5, 14, 16 } };
  
  int keyboardCursor;
  
  int[] gradientColors;
  
  int[] barColors;
  
  short[] cosTable;
  
  int screenY;
  
  int combo;
  
  Image speedImage;
  
  int[] rowOffsets;
  
  int pendingItem;
  
  int lapCount;
  
  int lapTime;
  
  int bestTime;
  
  int comboTimer;
  
  Image bannerImage;
  
  Image warningImage;
  
  int lastSize;
  
  int frameTicks;
  
  short[][] carPolygons;
  
  int bonusType;
  
  int cameraY;
  
  /**
   * MIDP font constants: proportional face, plain style, small size.
   */
  Font smallFont = Font.getFont(64, 0, 8);
  
  /**
   * Proportional face, bold style, small size.
   */
  Font boldFont = Font.getFont(64, 1, 8);
  
  boolean isPaused;
  
  boolean isGameOver;
  
  Image leftImage;
  
  int confirmFlag;
  
  static long bonusDeadline;
  
  static long startTime;
  
  static long pauseTime;
  
  static long currentTime;
  
  static int[] palette = new int[] {
      16711680, 40960, 255, 12583104, 8421376, 41120, 6316128, 10514496, 0, 40960,
      255, 12583104 };
  
  int buttonState;
  
  int[] scoreLevels;
  
  int[] comboCounts;
  
  int listIndex;
  
  long elapsedTime;
  
  Image[] signImagesA;
  
  Image[] signImagesB;
  
  Image[] crashImages;
  
  Image[] signImagesD;
  
  int currentEvent;
  
  /**
   * One row per entry in carNames.
   */
  static int[][] carSpecs = new int[][] { { 280, 8, 12, 10, 80 }, { 240, 12, 20, 12, 60 }, { 260, 16, 14, 5, 120 }, { 300, 10, 8, 10, 80 } };
  
  HighScoreTable menuHandler;
  
  int[] colorBuffer;
  
  int speedCap = 400;
  
  int gripLimit = 150;
  
  int fieldWidth = 500;
  
  int fieldHeight = 500;
  
  int fieldOffset = 0;
  
  int inputLocked;
  
  int finished;
  
  int[][] curveTable;
  
  int[] offsetVector;
  
  Image[] colorImages;
  
  int flags;
  
  int[] rowCounts;
  
  int[] trackSegments;
  
  int segmentIndex;
  
  int introStep;
  
  int[] curveOffsets;
  
  int finishTime;
  
  int attempts;
  
  int[] messageTimers;
  
  int[] messageY;
  
  int horizonY;
  
  int trackY;
  
  int accelTime;
  
  Image carImage;
  
  int pos;
  
  int selectCount;
  
  /**
   * 26 letters, space and "<", padded with empty labels.
   */
  public static String[] keyLabels = new String[] {
      "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", 
      "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", 
      "U", "V", "W", "X", "Y", "Z", " ", "<", "", "", 
      "", "" };
  
  int[] counters;
  
  int[] phases;
  
  int[] angles;
  
  int[] hitType;
  
  int[] fallSpeeds;
  
  int[] hitFlag;
  
  int[] countdown;
  
  static int[] bufferA = new int[24];
  
  static int[] bufferB = new int[24];
  
  int[] drawOrder;
  
  int[] accelerations;
  
  static int[] bufferC = new int[24];
  
  int[] crashFlags;
  
  int[] fadeTimers;
  
  static int[] bufferD = new int[24];
  
  Image bonusImage;
  
  public static int state = 0;
  
  int menuOption;
  
  int[] accentColors;
  
  long[] cooldowns;
  
  public static String[] cityNames = new String[] { "旧金山", "拉斯维加斯", "图森", "圣安东尼奥", "休斯敦", "新奥尔良", "迈阿密" };
  
  Image playImage;
  
  int baseX;
  
  char[] charBuf;
  
  int score;
  
  int bestLap;
  
  Image carImage2;
  
  static int[] bufferE = new int[24];
  
  long boostUntil;
  
  int closeFlag;
  
  int[] polyX;
  
  int[] polyY;
  
  int[][] edgeBuffer;
  
  int hudMode = 0;
  
  int flashTimer;
  
  static long baseTime = 0L;
  
  int[] levelScores;
  
  int pendingBonus;
  
  Random random;
  
  int[] bounce;
  
  private boolean initialized;
  
  int slideX;
  
  int baseOffset;
  
  int carAngle;
  
  int ballsLeft;
  
  short[] sinTable;
  
  Image carImage3;
  
  int[] angleIndex;
  
  int[] coinActive;
  
  int[] coinX;
  
  int[] coinY;
  
  int[] events;
  
  public static int multiplier = 1;
  
  static long lastTickTime;
  
  int bonusTimer;
  
  long bonusTime;
  
  int bonusLevel;
  
  int blink;
  
  int panelOffset;
  
  int itemCount;
  
  public static String[] highScoreNames = new String[9];
  
  public static String[] labels = new String[] { 
      "开始", "设置", "排行榜", "帮助", "关于", 
      "退出", "游戏规则", "按键说明", "赛车性能", "物品说明" };
  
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
      "", "", 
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
  
  int[] bodyOffsetX;
  
  int[] bodyOffsetY;
  
  int crashCount;
  
  int brakeState;
  
  int targetX;
  
  int[] angleTable;
  
  public static int frameCounter = 0;
  
  Image titleBackground;
  
  int minRowIndex;
  
  int clampLimit;
  
  int scrollY;
  
  Image[] explosionFrames;
  
  Image finishImage;
  
  Image[] pickupImages;
  
  int leftTurn;
  
  int clipTop;
  
  /**
   * Grey ramp from 0x808080 up to 0xF0F0F0 and back down, 16 entries.
   */
  static int palette2[] = new int[] { 8421504, 9474192, 10526880, 11579568, 12632256, 13684944, 14737632, 15790320, 15790320, 15790320, 14737632, 13684944, 12632256, 11579568, 10526880, 9474192 };
  
  int bounceY;
  
  int[][] edges;
  
  public MellatoScreen() {
    charBuf = new char[10];
    keyboardCursor = 0;
    bestLap = 0;
    horizonY = 176;
    trackY = 88;
    carPolygons = new short[4][];
    carStats = new int[4][];
    carAccel = new int[4][20];
    bounceY = 0;
    finishTime = 0;
    attempts = -1;
    brakeState = 0;
    buttonState = 0;
    phases = new int[24];
    drawOrder = new int[24];
    angles = new int[24];
    countdown = new int[24];
    hitFlag = new int[24];
    crashFlags = new int[24];
    counters = new int[24];
    fallSpeeds = new int[24];
    accelerations = new int[24];
    hitType = new int[24];
    fadeTimers = new int[24];
    // The 13 columns match the rows written by buildGradientRow.
    curveTable = new int[20][13];
    accelTime = 0;
    ballsLeft = 0;
    edges = new int[8][120];
    curveOffsets = new int[470];
    depthBuffer = new int[720];
    colorBuffer = new int[720];
    edgeBuffer = new int[8][220];
    // Sized past the 208 rasterized rows so paintRoad's check at row 208 stays in bounds.
    rowCounts = new int[220];
    polyX = new int[] { 20, 200, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    polyY = new int[] { 220, 220, 380, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    baseX = 66;
    menuOption = 0;
    selectCount = 0;
    pos = 0;
    slideX = -110;
    boostUntil = 0L;
    closeFlag = 0;
    flashTimer = 0;
    baseOffset = -86;
    currentEvent = 1;
    trackSegments = new int[500];
    segmentIndex = 0;
    clampLimit = 0;
    scrollY = 0;
    bombs = 0;
    bonusCount = 0;
    cooldowns = new long[10];
    bonusLevel = 1;
    bonusTimer = 1;
    comboTimer = 30;
    panelOffset = 100;
    bonusTime = 0L;
    blink = 0;
    comboCount = 0;
    crashCount = 0;
    isPaused = false;
    isGameOver = false;
    pendingItem = 0;
    bonusType = 8;
    score = 0;
    pendingBonus = 0;
    levelScores = new int[] { 2000, 1500, 1200, 1000, 800, 600, 400, 200, 100 };
    comboCounts = new int[] { 
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0 };
    scoreLevels = new int[] { 
        100, 200, 300, 400, 500, 600, 700, 800, 900, 0, 
        0, 0 };
    listIndex = 0;
    elapsedTime = 0L;
    flags = 0;
    frameCount = 0;
    cameraY = 0;
    inputLocked = 0;
    finished = 0;
    confirmFlag = 0;
    rowOffsets = new int[32];
    angleTable = new int[120];
    offsetVector = new int[] { 0, -80, 0 };
    baseY = 0;
    distance = 0;
    bonusTimer2 = 0;
    ballCount = 0;
    itemCount = 0;
    combo = 0;
    screenY = 0;
    leftTurn = 0;
    clipTop = 0;
    coinActive = new int[8];
    coinX = new int[8];
    coinY = new int[8];
    angleIndex = new int[8];
    sparkActive = new int[16];
    sparkX = new int[16];
    sparkY = new int[16];
    sparkVy = new int[16];
    particleRot = new int[16];
    bodyOffsetX = new int[4];
    bodyOffsetY = new int[4];
    frameTicks = 0;
    lastSize = 0;
    curveOffset = 0;
    crashFlag = 0;
    events = new int[] {
        1, 2, 0, 1, 0, 0, 1, 0, 2, 1,
        2, 2, 1, 2, 2, 1, 2, 2, 1 };
    speedTable = new int[] {
        0, 0, 2, 1, 2, 2, 3, 2, 2, 3,
        2, 2, 3, 2, 0, 3, 2, 2, 3 };
    eventIndex = 0;
    menuHandler = new HighScoreTable();
    menuScreen = new MenuScreen();
    random = new Random();
    introStep = 0;
    messageTimers = new int[4];
    messageY = new int[4];
    bounce = new int[72];
    accentColors = new int[] { 65280, 255, 16711680, 4210752, 12632256, 16711935, 16711935 };
    gradientColors = new int[] { 32768, 24576 };
    barColors = new int[] { 255, 14737632 };
    carAngle = 0;
    sinTable = new short[360];
    cosTable = new short[360];
    initialized = false;
    carImages = new Image[6];
    explosionFrames = new Image[4];
    colorImages = new Image[4];
    effectImages = new Image[9];
    signImagesA = new Image[3];
    signImagesB = new Image[3];
    crashImages = new Image[3];
    signImagesD = new Image[3];
    pickupImages = new Image[4];
    // initialized was just set to false, so this load always runs. If it throws, state is left
    // unchanged and initialized stays false.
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
  void paintRoad(Graphics g, int c) {
    g.setColor(c);
    // Starts at the topmost row any edge touched. fillPolygon presets minRowIndex to 208 so the
    // first edge lowers it.
    int r = this.minRowIndex;
    if (r < 0)
      r = 0; 
    if (r < 0)
      r = 0; 
    if (r > 207)
      r = 207; 
    // Reads rowCounts[r] before testing r < 208; this stays in bounds only because rowCounts has
    // 220 entries. Filling stops at the first row without exactly two crossings, so a gap or a row
    // crossed three times ends the fill there.
    while (this.rowCounts[r] == 2 && r < 208) {
      int s = this.edgeBuffer[0][r];
      int e = this.edgeBuffer[1][r];
      // Width counts both ends: edges at 10 and 40 give w = 31.
      int w = Math.abs(e - s) + 1;
      int x = (s < e) ? s : e;
      if (x + w >= 0 && x < 176) {
        if (x < 0) {
          w += x - 0;
          x = 0;
        } 
        if (x + w > 176 - 1)
          w = 176 - x; 
        if (w > 0)
          g.drawLine(x, r, x + w, r); 
      } 
      // Only rows actually drawn are reset here; rows below the stop keep their counts until
      // clearRowCounts runs.
      this.rowCounts[r] = 0;
      r++;
    } 
  }
  
  private void clearRowCounts() {
    for (int i = 0; i < 208; i++)
      this.rowCounts[i] = 0; 
  }
  
  // Walks the edge from (s, i) to (v, e) and stores its x for each scanline it crosses.
  void rasterizeEdge(int i, int e, int s, int v) {
    int xi = 1;
    int yi = 1;
    int t = 0;
    boolean f = true;
    int r = (i < e) ? i : e;
    int maxY = (i < e) ? e : i;
    // An edge starting above the screen can make this negative; paintRoad clamps it back to 0.
    if (r < this.minRowIndex)
      this.minRowIndex = r; 
    if (r > 207 || maxY < 0)
      return; 
    int dx = v - s;
    int dy = e - i;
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
    int y = i;
    int x = s;
    if (dx > dy) {
      for (int j = 0; j <= dx; j++) {
        // The flag keeps one x per scanline in this shallow walk; without it every step along the
        // same row would count as another crossing.
        if (y >= 0 && y < 208 && f == true && y != maxY) {
          // Only the first two crossings are stored, but the count keeps rising so paintRoad can
          // tell the row is not a single span.
          if (this.rowCounts[y] < 2)
            this.edgeBuffer[this.rowCounts[y]][y] = x; 
          this.rowCounts[y] = this.rowCounts[y] + 1;
          f = false;
        } 
        x += xi;
        t += dy;
        if (t >= dx) {
          t -= dx;
          y += yi;
          f = true;
        } 
      } 
    } else {
      for (int j = 0; j <= dy; j++) {
        // The row at maxY is skipped so a vertex shared by two edges is counted once.
        if (y >= 0 && y < 208 && y != maxY) {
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
  
  // Fills the polygon held in polyX/polyY with e vertices, closing it back to the first vertex.
  void fillPolygon(Graphics g, int c, int e) {
    // Nothing is drawn while state is 3.
    if (state == 3)
      return; 
    int s = 0, l = 0;
    this.minRowIndex = 208;
    int pX = this.polyX[0];
    int pY = this.polyY[0];
    for (int z = 0; z < e - 1; z++) {
      s = this.polyX[z + 1];
      l = this.polyY[z + 1];
      // Horizontal edges cross no scanline and are skipped.
      if (pY != l)
        rasterizeEdge(pY, l, pX, s); 
      pX = s;
      pY = l;
    } 
    int pX2 = this.polyX[0];
    int pY2 = this.polyY[0];
    // Closes the outline from the last vertex back to the first. With e below 2 the loop never
    // runs, s and l stay 0, and this edge starts at (0, 0).
    if (l != pY2)
      rasterizeEdge(l, pY2, s, pX2); 
    paintRoad(g, c);
  }
  
  private short[] scaleTriangles(int[] vertexArray, int[] indices, int scaleX, int scaleY, int scaleZ) {
    int cnt = 0;
    short[] result = new short[indices.length * 3];
    // indices.length should be a multiple of 3; each index selects an x, y, z triple. Vertex (2,
    // -3, 5) with all scales 10 gives 20, -30, 50. Products outside the short range wrap on the
    // cast.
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
  private void buildGradientRow(int index, int startR, int startG, int startB,
                                int midR, int midG, int midB,
                                int endR, int endG, int endB) {
    int col, dr, dg, db;
    // Channels are kept as 8.8 fixed point so steps of a sixth keep their fraction. col, dr1 and
    // dg1 hold start red, green and blue; db1, dr2 and dg2 hold the end color.
    col = startR << 8;
    int dr1 = startG << 8;
    int dg1 = startB << 8;
    int db1 = endR << 8;
    int dr2 = endG << 8;
    int dg2 = endB << 8;
    int er = midR << 8;
    int eg = midG << 8;
    int eb = midB << 8;
    dr = (er - col) / 6;
    dg = (eg - dr1) / 6;
    db = (eb - dg1) / 6;
    // Entry 12 gets the start color, entry 6 the mid color and entry 0 the end color. For red 0,
    // 120, 240 the step is 20: entries 12 to 7 hold 0 to 100, entry 6 holds 120 and entry 0 holds
    // 240.
    for (int i = 12; i >= 0; i--) {
      // Packs as 0xRRGGBB with no clamping, so input channels must lie within 0..255.
      this.curveTable[index][i] = (col >> 8 << 16) + (dr1 >> 8 << 8) + (dg1 >> 8);
      col += dr;
      dr1 += dg;
      dg1 += db;
      if (i == 7) {
        dr = (db1 - col) / 6;
        dg = (dr2 - dr1) / 6;
        db = (dg2 - dg1) / 6;
      } 
    } 
  }
  
  private void updateFinish(int dx, int v) {
    // The shift applies to the difference: bufferB values 40 and 8 give (40 - 8) >> 2 = 8.
    int xOffset = bufferB[0] - bufferB[v] >> 2;
    if (this.crashFlags[0] == 0)
      return; 
    int speed = dx + (multiplier - 1);
    // Added only while below 100, so the counter can end above 100.
    if (this.counters[0] < 100)
      this.counters[0] = this.counters[0] + speed; 
    spawnParticles(88 - xOffset, 138 + this.colorBuffer[80], 4);
    // Runs once: clearing crashFlags[0] makes later calls return at the top, and a nonzero
    // bonusDeadline also blocks it.
    if (this.counters[0] >= 100 && bonusDeadline == 0L) {
      spawnParticles(88 - xOffset, 138 + this.colorBuffer[80], 16);
      spawnSparks(88, 138 + this.colorBuffer[80], 8);
      this.crashFlags[0] = 0;
      bonusDeadline = currentTime + 5000L;
      // syncSettings is called with multiplier forced to 1, then the previous value is restored.
      int tempMultiplier = multiplier;
      multiplier = 1;
      this.menuHandler.syncSettings(this, 1);
      multiplier = tempMultiplier;
    } 
  }
  
  public void releaseImages() {
    clearImages(this.signImagesA);
    clearImages(this.signImagesB);
    clearImages(this.crashImages);
    clearImages(this.signImagesD);
    clearImages(this.pickupImages);
    clearImages(this.effectImages);
    this.bannerImage = null;
    this.titleBackground = null;
    // References are dropped before the collection request so the released images can be
    // reclaimed.
    System.gc();
  }
  
  public void drawStatusMessages(Graphics g) {
    int[] colors = new int[] {
        255, 4210943, 8421631, 12632319, 16777215, 12632319, 8421631, 4210943
    };
    int[] blinkColors = new int[] { 16711680, 0 };
    for (int i = 0; i < 4; i++) {
      if (this.messageTimers[i] > 0) {
        // Offset 19 blinks red and black every frame; the others cycle through the 8-color
        // blue-to-white ramp.
        if (this.messageTimers[i] == 19) {
          // messageTimers holds an offset into messages counted from 110; zero marks a free slot.
          drawCenteredText(g, messages[110 + this.messageTimers[i]], this.messageY[i], blinkColors[frameCounter & 0x1]);
        } else {
          drawCenteredText(g, messages[110 + this.messageTimers[i]], this.messageY[i], colors[frameCounter & 0x7]);
        } 
        // Rises 4 pixels per call and frees the slot below y 50. A message starting at 138 is
        // drawn 23 times.
        this.messageY[i] = this.messageY[i] - 4;
        if (this.messageY[i] < 50)
          this.messageTimers[i] = 0; 
      } 
    } 
  }
  
}
