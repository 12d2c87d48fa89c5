package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas: owns the scene, the frame loop and the screens around play.
 */
public final class CGame extends Canvas implements Runnable {
    public static final int msPerTick = 50;

    // Scene
    public static AnimatedTileSet[] animations;
    public static PngBank[] spriteFrames;
    public static AbstractActor[] actors;
    public static short[] enemyIndices;
    public static int enemyCount;
    public static short[] allyIndices;
    public static int allyCount;
    public static AbstractActor[] allies = new AbstractActor[0];
    public static Hero player;
    public static AbstractActor mainActor;
    public static short[] groupAIndices;
    public static int groupACount;
    public static short[] groupBIndices;
    public static int groupBCount;
    public static short[] groupCIndices;
    public static int groupCCount;
    public static short[] typeFlags;
    public static short[] actorTypes;
    public static short[][] actorTemplates;
    public static byte[][][] pathTables;
    public static short[] effectIds = new short[80];

    // Frame and script
    public static int frameCount;
    public static int time;
    public static int currentLevel;
    public static int scriptId = -1;
    public static int scriptStep = -1;
    public static AbstractActor selectedActor;
    public static int targetIndex = -1;
    public static int heroFacing = -1;
    public static byte[] currentPath;

    // View
    public static int cameraX;
    public static int cameraY;
    public static int[] viewBounds = new int[4];

    // HUD
    public static int specialAmmo;
    public static int weaponIndex = -1;
    public static short[] weaponIconIds = new short[0];
    public static boolean shieldActive;
    public static boolean speedBoostActive;
    public static boolean warningActive;
    public static int signalBlink;
    public static Image digitsImage;
    public static Image specialIcon;
    public static Image signalOnImage;
    public static Image signalOffImage;
    public static int tankKills;
    public static int turretKills;
    public static int aircraftKills;

    // Menus and records
    public static int gameState;
    public static int menuState;
    public static int menuSelection;
    public static boolean levelMenuClosed;
    public static int selectedTank;
    public static int difficulty = 1;
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = true;
    public static Image resultBackground;

    // gameState values
    static final int STATE_TITLE = 0;
    static final int STATE_MENU = 2;
    static final int STATE_LEVEL_MENU = 3;
    static final int STATE_PLAY = 4;
    static final int STATE_PAUSE = 5;

    public CGame() {
        setFullScreenMode(true);
        new Thread(this).start();
    }

    public void run() {
        initGame();
        while (CMIDlet.midlet != null) {
            long start = System.currentTimeMillis();
            if (gameState == STATE_PLAY) {
                updatePlay();
            } else {
                updateScreens();
            }
            repaint();
            serviceRepaints();
            long wait = msPerTick - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        if (gameState == STATE_PLAY) {
            paintPlay(g);
        } else {
            paintScreens(g);
        }
    }

    protected void keyPressed(int keyCode) {
        if (gameState == STATE_PLAY) {
            playKey(keyCode, true);
        } else {
            screenKey(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        if (gameState == STATE_PLAY) {
            playKey(keyCode, false);
        }
    }

    protected void pointerPressed(int x, int y) {
        if (gameState == STATE_PLAY) {
            playPointer(x, y);
        } else {
            screenPointer(x, y);
        }
    }

    // ---- Play: level, scene, fighting, HUD ----

    private static void updatePlay() {
    }

    private static void paintPlay(Graphics g) {
    }

    private static void playKey(int keyCode, boolean down) {
    }

    private static void playPointer(int x, int y) {
    }

    // ---- Screens around play: start, title, menus, settings, help, level map, pause, records ----

    private void initGame() {
    }

    private static void updateScreens() {
    }

    private static void paintScreens(Graphics g) {
    }

    private static void screenKey(int keyCode) {
    }

    private static void screenPointer(int x, int y) {
    }

    public static void register(AbstractActor a) {
    }

    public static void addActor(AbstractActor a) {
    }

    public static AbstractActor createActor(short[] record) {
        return null;
    }

    public static AbstractActor createInstance(AbstractActor a) {
        return null;
    }

    public static AbstractActor getActor(int id) {
        return null;
    }

    public static void removeActor(AbstractActor a) {
    }

    public static void onActorDone(AbstractActor a) {
    }

    public static void processDeath(AbstractActor a) {
    }

    public static void reset() {
    }

    public static byte[] loadPath(int id) {
        return null;
    }

    public static void shake(int amplitude, int ms) {
    }

    public static void notifyHit(int kind, int ms) {
    }

    public static void spawnEffect(short anim, short action, int x, int y, int ox, int oy, boolean flip, byte loops, int speed) {
    }

    public static void drawIcon(Graphics g, int id, int x, int y) {
    }

    public static void triggerEvent(short event) {
    }

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor, int t) {
    }

    public static void drawBackground(Graphics g, int n) {
    }

    public static short readShort(byte hi, byte lo) {
        return (short) (((hi & 255) << 8) | (lo & 255));
    }

    public static boolean inRange(int value, int op, int limit) {
        return false;
    }

    public static void startLevel(int level) {
    }

    public static void loadAnimation(short id) {
    }

    public static int calcScore() {
        return 0;
    }

    public static int calcRating(int score) {
        return 0;
    }

    public static byte[][] getUnlockRewards() {
        return new byte[2][0];
    }

    public static void saveRecord(String name, int id) {
    }
}
