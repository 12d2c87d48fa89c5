package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import lt.resource.GRAS;

/**
 * The game canvas: owns the scene, the frame loop and the screens around play.
 */
public final class CGame extends Canvas implements Runnable {
    /**
     * Frame length in ms. shake and notifyHit turn durations into frames with it, so 500 ms lasts
     * 10 frames.
     */
    public static final int msPerTick = 50;

    // Scene
    public static AnimatedTileSet[] animations = new AnimatedTileSet[80];
    public static PngBank[] spriteFrames = new PngBank[100];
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
    public static byte[][][] pathTables = new byte[15][][];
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
    /** Per trigger id: pairs of actor id and path index that its script starts. */
    private static byte[][] scripts;

    // View
    public static int cameraX;
    public static int cameraY;
    public static int[] viewBounds = new int[4];
    private static int shakeAmplitude;
    private static int shakeFrames;
    /** World effects (SpriteAnim) from spawnEffect. */
    private static Vector effects = new Vector();
    /** Crosshair drawn at the hero's aim: 66 free aim, 67 target locked. */
    private static short aimIcon = 66;
    private static final int[] TILE_COLORS = {0x4F7A32, 0x8A7A4A, 0x606060, 0x2B4F8F, 0x7A5230, 0x1E5A1E};
    private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270,
            Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT270};

    // HUD
    public static int specialAmmo;
    public static int weaponIndex = -1;
    public static short[] weaponIconIds = {13, 14, 15};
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
    private static int warningFrames;

    // Menus and records
    public static int gameState = 1;
    public static int menuState;
    public static int menuSelection;
    public static boolean levelMenuClosed;
    public static int selectedTank;
    public static int difficulty = 1;
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = true;
    public static Image resultBackground;
    private static Image titleImage;
    private static Image buttonImage;
    private static Image buttonLitImage;
    /** Settings: the row chosen by keys. */
    private static int settingsRow;
    /** Help and about: scroll offset and the height of the text drawn last. */
    private static int textScroll;
    private static int textHeight;
    /** Help and about box, in drawWrappedText's layout {unused, x, y, w, h}. */
    private static final int[] TEXT_BOX = {0, 20, 30, 360, 200};
    private static final String[] DIFFICULTIES = {"Easy", "Normal", "Hard"};
    /** Tanks given the first time a level is won: {level, tank, status 1 sent / 2 seized}. */
    private static final byte[][] REWARDS = {{2, 2, 1}, {6, 3, 2}, {10, 4, 2}};

    // gameState values (1: loading, until initGame is done)
    static final int STATE_TITLE = 0;
    static final int STATE_MENU = 2;
    static final int STATE_LEVEL_MENU = 3;
    static final int STATE_PLAY = 4;
    static final int STATE_PAUSE = 5;

    // menuState values in STATE_MENU and STATE_PAUSE
    static final int MENU_LIST = 1;
    static final int MENU_SETTINGS = 2;
    static final int MENU_HELP = 3;
    static final int MENU_ABOUT = 4;
    static final int MENU_CONFIRM = 5;

    public CGame() {
        setFullScreenMode(true);
        // initGame runs on this thread. Until it ends, gameState stays 1 and screenKey ignores
        // keys.
        new Thread(this).start();
    }

    /**
     * Runs until CMIDlet.midlet is null. serviceRepaints waits for paint, so an update never
     * overlaps the drawing of the same statics.
     */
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
            // An overlong frame still sleeps 1 ms so the thread yields: 70 ms spent gives wait -20
            // and a 1 ms pause.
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

    static void updatePlay() {
        frameCount++;
        // One time unit per three frames (150 ms). loadPath aligns script keyframe times to this
        // clock.
        time = frameCount / 3;
        // The hero steps first and on its own. The loop starts at 1, so slot 0 of actors is never
        // stepped here.
        step(player);
        SceneReset.keys &= ~16; // a press of * picks the next target once
        for (int i = 1; i < actors.length; i++) {
            AbstractActor a = actors[i];
            // a template of our aircraft waits unseen until air support copies it
            if (a != null && (a.testFlag(16) || !(a instanceof ItemLayout))) {
                step(a);
            }
        }
        EffectSpawner.update();
        if (scriptId >= 0) {
            boolean running = false;
            // The script ends once none of its actors still has a path (scriptIndex -1). Actor ids
            // are read unsigned.
            for (int i = 0; i < currentPath.length; i += 2) {
                AbstractActor a = getActor(currentPath[i] & 255);
                running |= a != null && a.scriptIndex >= 0;
            }
            scriptStep = running ? scriptStep + 1 : -1;
            scriptId = running ? scriptId : -1;
        }
        followHero();
        if (shakeFrames > 0) {
            shakeFrames--;
        }
        if (warningFrames > 0) {
            warningFrames--;
        } else {
            warningActive = false;
        }
        // A won mission opens the level menu in mode 3, a lost one in mode 0.
        if (ConditionActor.result == ConditionActor.FIT) {
            LevelMenu.setMode((byte) 3);
            gameState = STATE_LEVEL_MENU;
        } else if (ConditionActor.result == ConditionActor.UNFIT) {
            LevelMenu.setMode((byte) 0);
            gameState = STATE_LEVEL_MENU;
        }
    }

    /** The camera centres the hero inside the map; the view's bounds reach 48 pixels past the screen. */
    private static void followHero() {
        // Clamped to the map: the hero at x 900 on a 1000-pixel map gives min(700, 600) = 600. A
        // map narrower than 400 keeps the camera at 0.
        cameraX = Math.max(0, Math.min(player.attributes[8] - 200, Level.mapWidth - 400));
        cameraY = Math.max(0, Math.min(player.attributes[9] - 120, Level.mapHeight - 240));
        // The 48-pixel margin lets actors anchored just off screen still be painted, since
        // paintActor tests only the anchor point.
        viewBounds[0] = cameraX - 48;
        viewBounds[1] = cameraY - 48;
        viewBounds[2] = cameraX + 448;
        viewBounds[3] = cameraY + 288;
    }

    /** One frame of an actor: its update (it leaves the scene when that reports it dead), animation and script path. */
    private static void step(AbstractActor a) {
        // A removed actor still plays this frame's animation and path step.
        if (!a.update()) {
            removeActor(a);
        }
        a.playFrame();
        if (scriptId >= 0 && a.scriptIndex >= 0) {
            a.updatePath();
        }
    }

    static void paintPlay(Graphics g) {
        // nextInt can be negative, so the offset runs from -amplitude to amplitude: amplitude 3
        // gives -3..3.
        int shakeX = shakeFrames > 0 ? GameUtil.random.nextInt() % (shakeAmplitude + 1) : 0;
        int shakeY = shakeFrames > 0 ? GameUtil.random.nextInt() % (shakeAmplitude + 1) : 0;
        g.setClip(0, 0, 400, 240);
        g.translate(shakeX, shakeY);
        int t = Level.TILE;
        // The inclusive bound draws the partly visible last row and column. y < rows stops at the
        // map's edge.
        for (int y = cameraY / t; y <= (cameraY + 240) / t && y < Level.rows; y++) {
            for (int x = cameraX / t; x <= (cameraX + 400) / t && x < Level.cols; x++) {
                int c = y * Level.cols + x;
                // Layer 2 wins over layer 1, which wins over layer 0: buildings 4, woods 5, walls
                // 2, water 3, else the ground kind itself, which must stay below 6.
                g.setColor(TILE_COLORS[Level.layers[2][c] != 0 ? 3 + Level.layers[2][c]
                        : Level.layers[1][c] != 0 ? 1 + Level.layers[1][c] : Level.layers[0][c]]);
                g.fillRect(x * t - cameraX, y * t - cameraY, t, t);
            }
        }
        paintActor(g, player);
        for (int i = 1; i < actors.length; i++) {
            paintActor(g, actors[i]);
        }
        EffectSpawner.paint(g);
        // render returns true when the effect ends. The i-- keeps the next effect, now moved into
        // i, from being skipped.
        for (int i = 0; i < effects.size(); i++) {
            if (((SpriteAnim) effects.elementAt(i)).render(g, 0, 0, 100)) {
                effects.removeElementAt(i--);
            }
        }
        drawIcon(g, aimIcon, player.aimX - cameraX, player.aimY - cameraY);
        // The translation is undone before the HUD is drawn, so the HUD does not shake.
        g.translate(-shakeX, -shakeY);
        LevelMenu.drawHud(g);
    }

    private static void paintActor(Graphics g, AbstractActor a) {
        if (a != null && a.testFlag(16) && GameUtil.pointInRect(a.attributes[8], a.attributes[9], viewBounds[0],
                viewBounds[1], viewBounds[2], viewBounds[3])) {
            a.paint(g, a.attributes[8] - cameraX, a.attributes[9] - cameraY);
        }
    }

    /** Keys into SceneReset's bits: 1 up, 2 down, 4 left, 8 right, 16 '*', 32..8192 keys 1..9, 16384 key 0, 262144 fire. */
    private void playKey(int keyCode, boolean down) {
        int bit = 0;
        if (keyCode == KEY_POUND || keyCode == -6 || keyCode == -7) {
            if (down) {
                SceneReset.reset();
                menuState = MENU_LIST;
                gameState = STATE_PAUSE;
            }
        } else if (keyCode == KEY_NUM0) {
            bit = 16384;
        } else if (keyCode > KEY_NUM0 && keyCode <= KEY_NUM9) {
            // Precedence makes this 16 << (keyCode - KEY_NUM0): key 1 gives 32, key 9 gives 8192.
            bit = 16 << keyCode - KEY_NUM0;
        } else if (keyCode == KEY_STAR) {
            bit = 16;
        } else {
            switch (getGameAction(keyCode)) {
            case UP:
                bit = 1;
                break;
            case DOWN:
                bit = 2;
                break;
            case LEFT:
                bit = 4;
                break;
            case RIGHT:
                bit = 8;
                break;
            case FIRE:
                bit = 262144;
                break;
            }
        }
        // The pause keys leave bit at 0, so they change no held key.
        SceneReset.keys = down ? SceneReset.keys | bit : SceneReset.keys & ~bit;
    }

    /** A tap on the HUD's pause button (form 4, element 10) pauses. */
    private static void playPointer(int x, int y) {
        short[] pause = SceneData.getBounds(4, 10);
        if (pause != null && LevelMenu.inRect(x, y, pause)) {
            SceneReset.reset();
            menuState = MENU_LIST;
            gameState = STATE_PAUSE;
        }
    }

    // ---- Screens around play: start, title, menus, settings, help, level map, pause, records ----

    /** Loads the tank table, the records and the data of the screens, then shows the title. */
    static void initGame() {
        try {
            DataInputStream in = new DataInputStream(GRAS.getResourceAsStream("/bin/tank.bin"));
            // Sizes are read rows first, then columns. Each row holds one tank's stats, and column
            // 23 holds its status.
            Hero.statTable = new short[in.readShort()][in.readShort()];
            for (int i = 0; i < Hero.statTable.length; i++) {
                for (int j = 0; j < Hero.statTable[i].length; j++) {
                    Hero.statTable[i][j] = in.readShort();
                }
            }
            in.close();
            RecordStore rs = RecordStore.openRecordStore("RMS_GAME", true);
            // Read in the order saveRecord writes. If a read fails, the values after it keep their
            // defaults.
            if (rs.getNumRecords() >= 1) {
                in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                in.readFully(LevelMenu.levelCleared);
                for (int i = 0; i < LevelMenu.levelScores.length; i++) {
                    in.readFully(LevelMenu.levelScores[i]);
                }
                for (int i = 0; i < Hero.statTable.length; i++) {
                    Hero.statTable[i][23] = in.readShort();
                }
                soundEnabled = in.readBoolean();
                vibrationEnabled = in.readBoolean();
                difficulty = in.readByte();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LevelMenu.loadUiForm();
        LevelMenu.loadHelpStrings();
        FontLoader.loadFont();
        SoundManager.preloadAll();
        digitsImage = GameUtil.loadImage("digits");
        specialIcon = GameUtil.loadImage("special");
        signalOnImage = GameUtil.loadImage("signalon");
        signalOffImage = GameUtil.loadImage("signaloff");
        buttonImage = GameUtil.loadImage("button");
        buttonLitImage = WaveEffect.adjustBrightness(buttonImage, 1, 60);
        titleImage = GameUtil.loadImage("title");
        WaveEffect.initBuffer(titleImage);
        SoundManager.playSound(0, -1);
        gameState = STATE_TITLE;
    }

    static void updateScreens() {
        // help and about scroll up like the level descriptions, then start again below the box
        if ((menuState == MENU_HELP || menuState == MENU_ABOUT) && textHeight > TEXT_BOX[4]
                && --textScroll < -textHeight) {
            textScroll = TEXT_BOX[4];
        }
    }

    static void paintScreens(Graphics g) {
        LevelMenu.textSlot = 0;
        if (gameState == STATE_LEVEL_MENU) {
            LevelMenu.render(g);
            return;
        }
        // The pause list and the exit prompt are drawn over the frozen play scene.
        if (gameState == STATE_PAUSE && (menuState == MENU_LIST || menuState == MENU_CONFIRM)) {
            paintPlay(g);
            UiAssets.drawFrame(g, 0);
            if (menuState == MENU_LIST) {
                drawList(g, UiAssets.pauseMenuItems_LR, menuSelection, -1);
            } else {
                TextUtil.drawText(g, UiAssets.exitPrompt[0], 200, 204, 17, 0xFFFFFF);
                TextUtil.drawText(g, UiAssets.exitPrompt[1], 200, 220, 17, 0xB09668);
                TextUtil.drawText(g, "OK", 104, 220, 20, 0xFFFFFF);
                TextUtil.drawText(g, "Back", 296, 220, 24, 0xFFFFFF);
            }
            return;
        }
        drawBackground(g, 0);
        if (gameState == STATE_TITLE) {
            // Anchor 33 is BOTTOM|HCENTER: the title's bottom centre sits at (200, 140).
            g.drawImage(titleImage, 200, 140, 33);
            WaveEffect.drawWave(g, titleImage, 0, 0, 0);
            TextUtil.drawText(g, "Press any key", 200, 215, 17, 0xB09668);
        } else if (menuState == MENU_LIST && gameState == STATE_MENU) {
            // entry 2 (more games) has no target here: shown as not available
            drawList(g, UiAssets.menu, menuSelection, 2);
        } else if (menuState == MENU_SETTINGS) {
            drawList(g, new String[] {"Sound: " + (soundEnabled ? "On" : "Off"),
                    "Vibration: " + (vibrationEnabled ? "On" : "Off"),
                    "Difficulty: " + DIFFICULTIES[difficulty], "Back"}, settingsRow, -1);
        } else if (menuState == MENU_HELP || menuState == MENU_ABOUT) {
            String[] lines = menuState == MENU_HELP ? LevelMenu.helpStrings : LevelMenu.aboutStrings;
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < lines.length; i++) {
                // The lines are joined into one string with '&' after each, for drawWrappedText.
                text.append(lines[i]).append('&');
            }
            // menu[menuState + 1] is the title: help 3 gives menu[4] and about 4 gives menu[5],
            // their entries in the main menu.
            TextUtil.drawText(g, UiAssets.menu[menuState + 1], 200, 8, 17, 0xFFFFFF);
            g.setColor(0xB09668);
            textHeight = UiAssets.drawWrappedText(g, text.toString(), textScroll, TEXT_BOX, 20);
        }
    }

    /** Buttons of a list at rows 29 pixels apart; entry grey is shown as not available. */
    private static void drawList(Graphics g, String[] items, int selected, int grey) {
        for (int i = 0; i < items.length; i++) {
            // Anchor 20 is TOP|LEFT. rowAt's hit test assumes a 150 by 24 pixel button here.
            g.drawImage(i == selected ? buttonLitImage : buttonImage, 125, 30 + i * 29, 20);
            TextUtil.drawText(g, items[i], 200, 42 + i * 29, 3,
                    i == grey ? 0x808080 : i == selected ? 0xFFFFFF : 0xB09668);
        }
    }

    /** The row of drawList's buttons at (x, y), or -1. */
    private static int rowAt(int x, int y, int rows) {
        // Rows start at y 30, 29 pixels apart and 24 high: y 60 gives row 1, while y 55 falls in
        // the gap. The y >= 30 test is needed because division truncates toward zero, so y 10
        // would otherwise give row 0.
        int row = (y - 30) / 29;
        return x >= 125 && x < 275 && y >= 30 && (y - 30) % 29 < 24 && row < rows ? row : -1;
    }

    /** Keys: up/down (or 2/8) move, fire, left soft key or 5 choose (left/right or 4/6 change a setting), right soft key or # go back. */
    static void screenKey(int keyCode) {
        // Raw key codes as in the method comment. Other codes give no move, ok, side or back.
        int move = keyCode == -1 || keyCode == KEY_NUM2 ? -1 : keyCode == -2 || keyCode == KEY_NUM8 ? 1 : 0;
        boolean ok = keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5;
        boolean side = keyCode == -3 || keyCode == -4 || keyCode == KEY_NUM4 || keyCode == KEY_NUM6;
        boolean back = keyCode == -7 || keyCode == KEY_POUND;
        if (gameState == STATE_TITLE) {
            gameState = STATE_MENU;
            menuState = MENU_LIST;
            menuSelection = 0;
        } else if (gameState != STATE_MENU && gameState != STATE_PAUSE) {
            // loading; the level map, tank choice and results take taps
        } else if (menuState == MENU_LIST) {
            int rows = gameState == STATE_PAUSE ? UiAssets.pauseMenuItems_LR.length : UiAssets.menu.length;
            if (move != 0) {
                // Adding rows keeps the sum non-negative, so moving up from entry 0 wraps to the
                // last.
                menuSelection = (menuSelection + move + rows) % rows;
            } else if (ok && menuSelection >= 0) {
                choose(menuSelection);
            } else if (back && gameState == STATE_PAUSE) {
                // Back in pause means entry 0, resume.
                choose(0);
            }
        } else if (menuState == MENU_SETTINGS) {
            if (move != 0) {
                settingsRow = (settingsRow + move + 4) % 4;
            } else if (ok || side || back) {
                // Back acts as the Back row, which saves. Left, right and fire all change the
                // current row, so both sides cycle difficulty forward.
                changeSetting(back ? 3 : settingsRow);
            }
        } else if (menuState == MENU_CONFIRM) {
            if (ok) {
                LevelMenu.setMode((byte) 0);
                gameState = STATE_LEVEL_MENU;
            } else if (back) {
                menuState = MENU_LIST;
            }
        } else {
            // Help and about close on any key.
            menuState = MENU_LIST;
        }
    }

    static void screenPointer(int x, int y) {
        if (gameState == STATE_LEVEL_MENU) {
            LevelMenu.onPointerPressed(x, y);
        } else if (gameState == STATE_TITLE || menuState == MENU_HELP || menuState == MENU_ABOUT) {
            // Taps act like the right soft key: the title goes to the main menu, and help or about
            // goes back to the list.
            screenKey(-7);
        } else if (menuState == MENU_SETTINGS && rowAt(x, y, 4) >= 0) {
            // The tapped row also becomes the highlighted one.
            changeSetting(settingsRow = rowAt(x, y, 4));
        } else if (menuState == MENU_CONFIRM) {
            // the panel's left half answers OK, anything else goes back
            screenKey(x < 200 && y >= 188 ? -5 : -7);
        } else if (menuState == MENU_LIST && (gameState == STATE_MENU || gameState == STATE_PAUSE)) {
            int row = rowAt(x, y, gameState == STATE_PAUSE ? UiAssets.pauseMenuItems_LR.length : UiAssets.menu.length);
            if (row >= 0) {
                choose(menuSelection = row);
            }
        }
    }

    /** Main menu: start, continue, more games, settings, help, about, exit. Pause: resume, help, about, settings, level map. */
    private static void choose(int entry) {
        SoundManager.playSound(3, 1);
        // Help and about start from the top of the box.
        textScroll = 0;
        if (gameState == STATE_PAUSE) {
            // Pause entries map to resume, help, about, settings and the level-map prompt. Resume
            // also returns to play.
            menuState = new int[] {MENU_LIST, MENU_HELP, MENU_ABOUT, MENU_SETTINGS, MENU_CONFIRM}[entry];
            if (entry == 0) {
                gameState = STATE_PLAY;
            }
        } else if (entry <= 1) {
            LevelMenu.setMode((byte) 0);
            gameState = STATE_LEVEL_MENU;
        } else if (entry >= 3 && entry <= 5) {
            // Entries 3, 4 and 5 map to settings 2, help 3 and about 4.
            menuState = entry - 1;
        } else if (entry == 6) {
            CMIDlet.midlet.destroyApp(true);
        }
    }

    /** Settings rows: sound, vibration, difficulty, back (saves them with the records). */
    private static void changeSetting(int row) {
        SoundManager.playSound(3, 1);
        if (row == 0) {
            soundEnabled = !soundEnabled;
            if (soundEnabled) {
                SoundManager.playSound(0, -1);
            } else {
                SoundManager.stopMusic(0);
            }
        } else if (row == 1) {
            vibrationEnabled = !vibrationEnabled;
        } else if (row == 2) {
            // Cycles Easy, Normal, Hard, then back to Easy.
            difficulty = (difficulty + 1) % 3;
        } else {
            // Written as record 1 of RMS_GAME, the record initGame reads.
            saveRecord("RMS_GAME", 1);
            menuState = MENU_LIST;
        }
    }

    /** Files an actor by its id (attributes[1]); the mission's ConditionActor becomes mainActor. */
    public static void register(AbstractActor a) {
        if (a instanceof ConditionActor) {
            mainActor = a;
        }
        addActor(a);
    }

    /** Files an actor at actors[id] and in the list of its side (flags 128/256 enemies, 32/64 allies). */
    public static void addActor(AbstractActor a) {
        // Dropping the actor first means re-filing it never lists its id twice.
        removeActor(a);
        short id = a.attributes[1];
        actors[id] = a;
        if (a.isChasing()) {
            enemyIndices[enemyCount++] = id;
        } else if (a.isFleeing()) {
            allyIndices[allyCount++] = id;
        }
    }

    /**
     * Builds the class that the record's class (attributes[0]) names by its kind: 0 CombatUnit, 1 ArcherActor,
     * 2 MonsterActor, 3 ChaserActor, 4 ItemLayout, 5 TriggerActor, 6 ConditionActor, 72 Hero. The record is copied;
     * its id is kept while that slot is free, else the first free id is taken. Returns null when none is left.
     */
    public static AbstractActor createActor(short[] record) {
        // The caller's record, often a template or another actor's attributes, keeps its id when
        // this copy's id is changed.
        short[] r = new short[record.length];
        System.arraycopy(record, 0, r, 0, r.length);
        int id = r[1];
        // The hero (kind 72) always keeps its record id, even 0 or a taken slot. Others never get
        // 0, as the search starts at 1.
        if (actorTypes[r[0]] != 72 && (id < 1 || actors[id] != null)) {
            for (id = 1; id < actors.length && actors[id] != null; id++) {
            }
            if (id == actors.length) {
                return null;
            }
            r[1] = (short) id;
        }
        AbstractActor a;
        switch (actorTypes[r[0]]) {
        case 0:
            a = new CombatUnit();
            break;
        case 1:
            a = new ArcherActor();
            break;
        case 2:
            a = new MonsterActor();
            break;
        case 3:
            a = new ChaserActor();
            break;
        case 4:
            a = new ItemLayout((byte) r[0]);
            break;
        case 5:
            a = new TriggerActor();
            break;
        case 72:
            a = new Hero();
            break;
        // Kind 6 and any unlisted kind build a ConditionActor.
        default:
            a = new ConditionActor();
        }
        // The actor has no script path until loadPath gives one.
        a.scriptIndex = -1;
        a.setAttributes(r);
        return a;
    }

    /**
     * While a holds its slot, the copy gets the first free id.
     */
    public static AbstractActor createInstance(AbstractActor a) {
        return createActor(a.attributes);
    }

    public static AbstractActor getActor(int id) {
        // Ids out of range, such as -1, give null.
        return id >= 0 && id < actors.length ? actors[id] : null;
    }

    /** Takes an actor off actors and its side's ids; the hero keeps its slot in allies. */
    public static void removeActor(AbstractActor a) {
        short id = a.attributes[1];
        // Acts only when the slot still holds this actor, so a stale actor cannot evict one that
        // reused its id.
        if (actors[id] == a) {
            actors[id] = null;
            enemyCount = drop(enemyIndices, enemyCount, id);
            allyCount = drop(allyIndices, allyCount, id);
        }
    }

    private static int drop(short[] ids, int count, short id) {
        for (int i = 0; i < count; i++) {
            if (ids[i] == id) {
                // The last id fills the hole. This is quick, but the list order is not kept.
                ids[i] = ids[--count];
                break;
            }
        }
        return count;
    }

    /** Counts a destroyed enemy: aircraft (type flag 8), turrets (MonsterActor), the rest as tanks. */
    public static void onActorDone(AbstractActor a) {
        // Only enemies whose health reached 0 or below count. Others that leave the scene do not.
        if (a.isChasing() && a.stats[0] <= 0) {
            if (AbstractActor.hasFlag(a, 8)) {
                aircraftKills++;
            } else if (a instanceof MonsterActor) {
                turretKills++;
            } else {
                tankKills++;
            }
        }
    }

    /** An actor dies with the actor its attributes[5] names, once that one has finished or left the scene. */
    public static void processDeath(AbstractActor a) {
        AbstractActor other = getActor(a.attributes[5]);
        // A partner that is gone, or flagged 1024, ends this actor.
        a.dead = other == null || other.testFlag(1024);
    }

    /** Clears the per-level clock and HUD state. */
    public static void reset() {
        frameCount = 0;
        time = 0;
        specialAmmo = 0;
        tankKills = 0;
        turretKills = 0;
        aircraftKills = 0;
        weaponIndex = -1;
        shieldActive = false;
        speedBoostActive = false;
        warningActive = false;
        warningFrames = 0;
        shakeFrames = 0;
        signalBlink = 0;
        Hero.airStrikeActive = false;
        LevelMenu.showSummonHint = false;
        SceneReset.reset();
    }

    /**
     * Starts the script of trigger id: each of its actors follows its path, whose keyframe times are moved to
     * start at the next time unit. Returns the script's (actor id, path) pairs, or null when it has none.
     */
    public static byte[] loadPath(int id) {
        byte[] pairs = scripts[id];
        if (pairs != null) {
            currentPath = pairs;
            scriptId = id;
            scriptStep = 0;
            for (int i = 0; i < pairs.length; i += 2) {
                byte[] path = pathTables[currentLevel][pairs[i + 1]];
                // Keyframe times are rewritten in place: a first keyframe at 10 with time 40 gives
                // shift 31, so 10 becomes 41 and 25 becomes 56. The shift is taken from the first
                // keyframe, so restarting a script works on times already moved.
                int shift = time + 1 - readShort(path[0], path[1]);
                for (int k = 0; k < path.length; k += 9) {
                    int t = readShort(path[k], path[k + 1]) + shift;
                    path[k] = (byte) (t >> 8);
                    path[k + 1] = (byte) t;
                }
                // The actor id is read unsigned, and that actor must be in actors.
                AbstractActor a = actors[pairs[i] & 255];
                a.scriptIndex = pairs[i + 1];
                a.pathIndex = 0;
            }
        }
        return pairs;
    }

    public static void shake(int amplitude, int ms) {
        shakeAmplitude = amplitude;
        // Durations shorter than one frame give no shake: 300 ms gives 6 frames, 40 ms gives 0.
        shakeFrames = ms / msPerTick;
    }

    /** The hero was hit: the HUD warns for ms. */
    public static void notifyHit(int kind, int ms) {
        warningActive = true;
        warningFrames = ms / msPerTick;
    }

    /** Plays an effect at a world position until its loops end (loops below 1 keep it). */
    public static void spawnEffect(short anim, short action, int x, int y, int ox, int oy, boolean flip, byte loops, int speed) {
        // Drawn at the position plus the offset. paintPlay drops it once render reports it ended.
        effects.addElement(new SpriteAnim(anim, action, x + ox, y + oy, 0, 0, true, loops, 100));
    }

    /** Draws action id of the shared effect animation effectIds[71] (crosshairs, markers). */
    public static void drawIcon(Graphics g, int id, int x, int y) {
        // effectIds[71] must name an animation that startLevel loaded.
        animations[effectIds[71]].drawParts(g, id, 0, x, y, false);
    }

    public static void setAimIcon(short icon) {
        aimIcon = icon;
    }

    /** Draws with the editor's transform t (0 none, 1-3 rotations, 4 mirror, 5 mirror+rot180, 6 mirror+rot90, 7 mirror+rot270). */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor, int t) {
        // t must be 0 to 7. The table maps the editor's order to Sprite's transforms.
        g.drawRegion(img, sx, sy, w, h, TRANSFORMS[t], x, y, anchor);
    }

    public static void drawBackground(Graphics g, int n) {
        g.setClip(0, 0, 400, 240);
        g.setColor(0x1C2430);
        g.fillRect(0, 0, 400, 240);
    }

    public static short readShort(byte hi, byte lo) {
        // Masking stops sign extension: bytes 0x01 and 0xF4 give 500, not a negative number.
        return (short) (((hi & 255) << 8) | (lo & 255));
    }

    /** A mission condition: op 0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=. */
    public static boolean inRange(int value, int op, int limit) {
        switch (op) {
        case 0:
            return value == limit;
        case 1:
            return value != limit;
        case 2:
            return value < limit;
        case 3:
            return value <= limit;
        case 4:
            return value > limit;
        case 5:
            return value >= limit;
        default:
            return false;
        }
    }

    /**
     * Reads /bin/level<level>.bin and builds the scene. Layout (DataInputStream):
     * short cols, short rows, then 3 layers of cols*rows bytes (0 ground kind, 1 walls 1 / water 2,
     * 2 buildings 1 / woods 2), cells of Level.TILE pixels;
     * short spawnMargin; short air support calls given at the start (shown with the summon hint);
     * short n + n shorts: effectIds; short n + n shorts: animation slots to load;
     * short n + n times {short type flags, short kind}: typeFlags/actorTypes per class (kinds as createActor);
     * short n + n times {short len, len shorts}: actorTemplates;
     * short n + n times {byte len, len bytes}: AnimTable.frameData (death effects of effectIds[71]);
     * short n + n times {short len, len bytes}: pathTables[level], 9-byte keyframes as updatePath reads them;
     * short n + n times {short trigger id, short len, len bytes}: scripts, pairs of actor id and path index;
     * short n + n times {short len, len shorts}: actor records ([0] class, [1] id, rest as the class reads it);
     * 3 times short n + n shorts: the actor ids of groups A, B and C.
     */
    public static void startLevel(int level) {
        currentLevel = level;
        try {
            DataInputStream in = new DataInputStream(GRAS.getResourceAsStream("/bin/level" + level + ".bin"));
            Level.cols = in.readShort();
            Level.rows = in.readShort();
            // Map size in pixels. followHero clamps the camera with it.
            Level.mapWidth = Level.cols * Level.TILE;
            Level.mapHeight = Level.rows * Level.TILE;
            Level.layers = new byte[3][Level.cols * Level.rows];
            for (int i = 0; i < 3; i++) {
                GRAS.read(in, Level.layers[i]);
            }
            Level.spawnMargin = in.readShort();
            // Kept until the actors are built, then given as specialAmmo.
            int calls = in.readShort();
            effectIds = readShorts(in);
            short[] slots = readShorts(in);
            for (int i = 0; i < slots.length; i++) {
                loadAnimation(slots[i]);
            }
            int n = in.readShort();
            typeFlags = new short[n];
            actorTypes = new short[n];
            for (int i = 0; i < n; i++) {
                typeFlags[i] = in.readShort();
                actorTypes[i] = in.readShort();
            }
            actorTemplates = new short[in.readShort()][];
            for (int i = 0; i < actorTemplates.length; i++) {
                actorTemplates[i] = readShorts(in);
            }
            AnimTable.frameData = new byte[in.readShort()][];
            for (int i = 0; i < AnimTable.frameData.length; i++) {
                // These lengths are one byte, unlike the short lengths of the other tables.
                AnimTable.frameData[i] = new byte[in.readByte()];
                GRAS.read(in, AnimTable.frameData[i]);
            }
            AnimTable.effectAnimId = effectIds[71];
            pathTables[level] = new byte[in.readShort()][];
            for (int i = 0; i < pathTables[level].length; i++) {
                pathTables[level][i] = new byte[in.readShort()];
                GRAS.read(in, pathTables[level][i]);
            }
            // Trigger ids must be below 128.
            scripts = new byte[128][];
            for (int i = in.readShort(); --i >= 0;) {
                short trigger = in.readShort();
                scripts[trigger] = new byte[in.readShort()];
                GRAS.read(in, scripts[trigger]);
            }
            // Scene state is rebuilt for each level. Ids 1 to 127 can be handed out.
            actors = new AbstractActor[128];
            enemyIndices = new short[128];
            allyIndices = new short[128];
            enemyCount = 0;
            allyCount = 0;
            allies = new AbstractActor[0];
            mainActor = null;
            selectedActor = null;
            scriptId = -1;
            scriptStep = -1;
            // Cleared so the last level's result does not end this one at once.
            ConditionActor.result = 0;
            effects.removeAllElements();
            EffectSpawner.clear();
            for (int i = in.readShort(); --i >= 0;) {
                AbstractActor a = createActor(readShorts(in));
                if (a instanceof Hero) {
                    player = (Hero) a;
                    // The hero is the only entry of allies at the start.
                    allies = new AbstractActor[] {a};
                }
            }
            groupAIndices = readShorts(in);
            groupACount = groupAIndices.length;
            groupBIndices = readShorts(in);
            groupBCount = groupBIndices.length;
            groupCIndices = readShorts(in);
            groupCCount = groupCIndices.length;
            in.close();
            // The records must include a Hero. Its stats[7] is the starting weapon.
            weaponIndex = player.stats[7];
            specialAmmo = calls;
            LevelMenu.showSummonHint = calls > 0;
            LevelMenu.summonTimer = 50;
            followHero();
        } catch (IOException e) {
            e.printStackTrace();
        }
        gameState = STATE_PLAY;
    }

    private static short[] readShorts(DataInputStream in) throws IOException {
        short[] values = new short[in.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    /** Reads /bin/anim<id>.bin into animations[id] and each sprite bank it draws from (/bin/sprite<p>.bin). */
    public static void loadAnimation(short id) {
        // Each animation is read once per run, and later levels reuse it.
        if (animations[id] == null) {
            try {
                DataInputStream in = new DataInputStream(GRAS.getResourceAsStream("/bin/anim" + id + ".bin"));
                animations[id] = AnimatedTileSet.readFrom(in);
                in.close();
                // A bit set of the sprite banks used: 100 banks need 2 longs, and bank 70 is bit 6
                // of word 1.
                long[] used = new long[spriteFrames.length / 64 + 1];
                animations[id].markUsed(used);
                for (int p = 0; p < spriteFrames.length; p++) {
                    // A bank shared by several animations is read only once.
                    if ((used[p / 64] & 1L << p % 64) != 0 && spriteFrames[p] == null) {
                        in = new DataInputStream(GRAS.getResourceAsStream("/bin/sprite" + p + ".bin"));
                        spriteFrames[p] = PngBank.load(in);
                        in.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Health left in percent, 10 for each kill, less 1 for every 10 seconds played. */
    public static int calcScore() {
        // Health 60 of 120 gives 50, 4 kills give 40, and 3000 frames (150 s) give -15, for a
        // score of 75.
        return player.stats[0] * 100 / player.stats[1] + (tankKills + turretKills + aircraftKills) * 10
                - frameCount / 200;
    }

    /** The score against 200 (full health and ten kills in no time), in percent. */
    public static int calcRating(int score) {
        // Clamped to 0..100: a score of 75 rates 37, and any negative score rates 0.
        return Math.max(0, Math.min(100, score / 2));
    }

    /** Tanks that the level just won gives for the first time: {sent, seized}; they become usable. */
    public static byte[][] getUnlockRewards() {
        byte[][] rewards = {new byte[0], new byte[0]};
        for (int i = 0; i < REWARDS.length; i++) {
            // Only a tank whose status (column 23) is still 0 is given, so each is given once. The
            // status is saved with the records.
            if (REWARDS[i][0] == currentLevel && Hero.statTable[REWARDS[i][1]][23] == 0) {
                Hero.statTable[REWARDS[i][1]][23] = REWARDS[i][2];
                // Status 1 files the tank under sent and 2 under seized. A later match of the same
                // status replaces it.
                rewards[REWARDS[i][2] - 1] = new byte[] {REWARDS[i][1]};
            }
        }
        return rewards;
    }

    /** Stores progress and settings as record id of store name; initGame reads them back. */
    public static void saveRecord(String name, int id) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The order must match initGame's reads.
            out.write(LevelMenu.levelCleared);
            for (int i = 0; i < LevelMenu.levelScores.length; i++) {
                out.write(LevelMenu.levelScores[i]);
            }
            for (int i = 0; i < Hero.statTable.length; i++) {
                out.writeShort(Hero.statTable[i][23]);
            }
            out.writeBoolean(soundEnabled);
            out.writeBoolean(vibrationEnabled);
            out.writeByte(difficulty);
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(name, true);
            // addRecord takes the next free record id, which equals id only when the store holds
            // id - 1 records. An empty store gets record 1.
            if (rs.getNumRecords() < id) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(id, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
