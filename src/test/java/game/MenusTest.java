package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The screens around play as CGame's loop shows them (keys, taps, one painted frame after each), on MicroEmulator's
 * device without a display, set up as org.microemu.app.Headless does, with the game's MIDlet current (its class
 * finds the images) and no loop thread.
 */
public class MenusTest {
    /**
     * Every frame paints into this one 400x240 off-screen image. The tap coordinates below are in
     * this space.
     */
    private static Graphics g;

    @BeforeClass
    public static void start() throws Exception {
        // Common sits in a private field of Headless. Reading it by reflection lets initParams run
        // as Headless would run it, with no loop thread.
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        ((Common) emulator.get(new Headless())).initParams(new ArrayList<>(Arrays.asList("--rms", "memory")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // The game's MIDlet must be current before initGame, because its class is what finds the
        // images.
        MIDletBridge.setCurrentMIDlet(new CMIDlet());
        g = Image.createImage(400, 240).getGraphics();
        // Sound is off before initGame so that no test plays audio.
        CGame.soundEnabled = false;
        CGame.initGame();
    }

    @AfterClass
    public static void defaults() {
        // Tests change the difficulty, so 1 is put back for whatever runs next.
        CGame.difficulty = 1;
    }

    /**
     * Each frame is one update followed by one paint, the order CGame's loop uses.
     */
    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            CGame.updateScreens();
            CGame.paintScreens(g);
        }
    }

    private static void tapList(int row) {
        // List rows start at y 42 and lie 29 apart. Row 2, for example, is tapped at y 100.
        CGame.screenPointer(200, 42 + row * 29);
        frames(1);
    }

    private static void tap(int form, int element) {
        // Bounds are x, y, width, height, and the tap lands on their centre. For example, {10, 20,
        // 100, 30} is tapped at 60, 35.
        short[] r = SceneData.getBounds(form, element);
        CGame.screenPointer(r[0] + r[2] / 2, r[1] + r[3] / 2);
        frames(1);
    }

    private static void mainMenu() {
        // Two frames on the title, then a tap anywhere, reach the main menu list.
        CGame.gameState = CGame.STATE_TITLE;
        frames(2);
        CGame.screenPointer(10, 10);
        frames(1);
    }

    @Test
    public void progressAndSettingsSurviveARestart() {
        // The second save follows a changed score, so it must replace the record rather than add
        // one. The fields are then cleared and statTable is nulled to show that initGame reloads
        // everything from the store.
        LevelMenu.levelCleared[0] = 1;
        LevelMenu.levelScores[0][0] = 55;
        Hero.statTable[3][23] = 2;
        CGame.vibrationEnabled = false;
        CGame.difficulty = 2;
        CGame.saveRecord("RMS_GAME", 1);
        LevelMenu.levelScores[0][0] = 70;
        CGame.saveRecord("RMS_GAME", 1);
        LevelMenu.levelCleared[0] = 0;
        LevelMenu.levelScores[0][0] = -1;
        Hero.statTable = null;
        CGame.vibrationEnabled = true;
        CGame.difficulty = 1;
        CGame.initGame();
        assertEquals(CGame.STATE_TITLE, CGame.gameState);
        assertEquals(1, LevelMenu.levelCleared[0]);
        assertEquals(70, LevelMenu.levelScores[0][0]);
        assertEquals(2, Hero.statTable[3][23]);
        assertFalse(CGame.vibrationEnabled);
        assertEquals(2, CGame.difficulty);
    }

    @Test
    public void theTitlesRippleMovesEachRowSideways() {
        // A 60x90 image in which row r has colour r * 0x020301 on opaque black, so every row
        // differs. Row 2, for example, is 0xFF040602.
        int[] rows = new int[60 * 90];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = 0xFF000000 | (i / 60) * 0x020301;
        }
        Image title = Image.createRGBImage(rows, 60, 90, false);
        WaveEffect.initBuffer(title);
        Image screen = Image.createImage(400, 240);
        WaveEffect.drawWave(screen.getGraphics(), title, 0, 0, 0);
        int[] px = new int[87];
        screen.getRGB(px, 0, 1, 200, 140, 1, 87);
        // Each row has a single colour, so a sideways shift keeps it unchanged down a fixed
        // column. A mismatch means a row moved up or down.
        for (int y = 0; y < 87; y++) {
            assertEquals("row " + y, rows[y * 60], px[y]);
        }
    }

    @Test
    public void aHighlightedPartIsCentredWithTheTextAfterIt() {
        Image screen = Image.createImage(400, 40);
        // The part between the two # signs is the highlighted part.
        GameUtil.drawTextLines(screen.getGraphics(), "#AB#CDEFGHIJ", (short) 0, new short[] {0, 0, 400, 40}, 0, 0);
        int[] px = new int[400 * 40];
        screen.getRGB(px, 0, 400, 0, 0, 400, 40);
        int highlightRight = -1;
        int textLeft = 400;
        for (int i = 0; i < px.length; i++) {
            // Alpha is masked off so only RGB is compared. The rightmost pixel of the first colour
            // must lie left of the leftmost pixel of the second.
            highlightRight = (px[i] & 0xFFFFFF) == 0xBCFFD7 ? Math.max(highlightRight, i % 400) : highlightRight;
            textLeft = (px[i] & 0xFFFFFF) == 0xB09668 ? Math.min(textLeft, i % 400) : textLeft;
        }
        assertTrue(highlightRight >= 0 && textLeft < 400);
        assertTrue(highlightRight + " < " + textLeft, highlightRight < textLeft);
    }

    @Test
    public void mainMenuLeadsToTheLevelMapAndBack() {
        mainMenu();
        assertEquals(CGame.STATE_MENU, CGame.gameState);
        assertEquals(CGame.MENU_LIST, CGame.menuState);
        tapList(2); // more games: not available
        assertEquals(CGame.STATE_MENU, CGame.gameState);
        assertEquals(CGame.MENU_LIST, CGame.menuState);
        CGame.screenKey(-2);
        CGame.screenKey(-2);
        CGame.screenKey(-5);
        assertEquals(CGame.MENU_HELP, CGame.menuState);
        frames(2);
        CGame.screenKey(-7);
        for (int i = 0; i < 4; i++) {
            CGame.screenKey(-1);
        }
        CGame.screenKey(-5);
        assertEquals(CGame.STATE_LEVEL_MENU, CGame.gameState);
        assertEquals(0, LevelMenu.screenMode);
        frames(3);
        tap(0, 7);
        assertEquals(CGame.STATE_MENU, CGame.gameState);
        assertEquals(CGame.MENU_LIST, CGame.menuState);
        tapList(5);
        assertEquals(CGame.MENU_ABOUT, CGame.menuState);
        // A tap at the centre closes the about screen and returns to the list.
        CGame.screenPointer(200, 120);
        assertEquals(CGame.MENU_LIST, CGame.menuState);
    }

    @Test
    public void settingsChangeAndAreSaved() {
        mainMenu();
        CGame.vibrationEnabled = true;
        CGame.difficulty = 1;
        tapList(3);
        assertEquals(CGame.MENU_SETTINGS, CGame.menuState);
        tapList(1);
        tapList(2);
        CGame.screenKey(-4);
        assertFalse(CGame.vibrationEnabled);
        assertEquals(0, CGame.difficulty);
        CGame.screenKey(-7);
        assertEquals(CGame.MENU_LIST, CGame.menuState);
        // Vibration is forced back on so that initGame can only restore false from the saved
        // record.
        CGame.vibrationEnabled = true;
        CGame.initGame();
        assertFalse(CGame.vibrationEnabled);
        assertEquals(0, CGame.difficulty);
    }

    @Test
    public void levelMapOpensTheTankChoiceWhichStartsTheLevel() {
        // Every level is uncleared with no score, so only the first level may open. Element 23 + 1
        // is the next level's spot and stays locked.
        Arrays.fill(LevelMenu.levelCleared, (byte) 0);
        for (byte[] row : LevelMenu.levelScores) {
            Arrays.fill(row, (byte) -1);
        }
        LevelMenu.selectedLevel = 0;
        LevelMenu.setMode((byte) 0);
        CGame.gameState = CGame.STATE_LEVEL_MENU;
        tap(0, 23 + 1);
        tap(0, 23 + 1); // locked: its message, no tank choice
        assertEquals(0, LevelMenu.screenMode);
        // A tap at the centre dismisses the locked level's message.
        CGame.screenPointer(200, 120);
        tap(0, 23);
        tap(0, 23);
        assertEquals(1, LevelMenu.screenMode);
        Hero.statTable[4][23] = 0;
        tap(1, 8); // the last tank, locked
        // Confirming a locked tank does not start play.
        tap(1, 10);
        assertEquals(CGame.STATE_LEVEL_MENU, CGame.gameState);
        CGame.screenPointer(200, 120);
        // Element 9 chooses tank 0, and confirming then starts level 0 with it.
        tap(1, 9);
        tap(1, 10);
        assertEquals(CGame.STATE_PLAY, CGame.gameState);
        assertEquals(0, CGame.selectedTank);
        assertEquals(0, CGame.currentLevel);
    }

    @Test
    public void aWinRatesTheLevelGivesItsTanksOnceAndSavesThem() {
        CGame.selectedTank = 0;
        CGame.startLevel(2);
        // Setting stats[0] to stats[1] with ten kills and frame 0 gives the top rating of 100.
        // Setting stats[0] to 0 with 100000 frames gives 0.
        CGame.player.stats[0] = CGame.player.stats[1];
        CGame.tankKills = 10;
        CGame.frameCount = 0;
        assertEquals(100, CGame.calcRating(CGame.calcScore()));
        // Cleared first so that the value setMode(3) grants shows up as a change.
        Hero.statTable[2][23] = 0;
        // Mode 3 records the win: level 2 is cleared, its score is 100 and statTable[2][23]
        // becomes 1.
        LevelMenu.setMode((byte) 3);
        CGame.gameState = CGame.STATE_LEVEL_MENU;
        assertEquals(1, Hero.statTable[2][23]);
        assertEquals(1, LevelMenu.levelCleared[2]);
        assertEquals(100, LevelMenu.levelScores[0][2]);
        assertArrayEquals(new byte[0], CGame.getUnlockRewards()[0]);
        frames(10); // the message box scrolls: its text slot is taken anew each frame
        CGame.screenPointer(200, 120);
        tap(3, 6);
        assertEquals(0, LevelMenu.screenMode);
        // Cleared again and then reloaded by initGame, showing the granted value was saved.
        Hero.statTable[2][23] = 0;
        CGame.initGame();
        assertEquals(1, Hero.statTable[2][23]);
        CGame.player.stats[0] = 0;
        CGame.frameCount = 100000;
        assertEquals(0, CGame.calcRating(CGame.calcScore()));
    }

    @Test
    public void pauseResumesOrLeavesForTheLevelMapAfterTheConfirmLine() {
        CGame.selectedTank = 0;
        CGame.startLevel(0);
        // The pause state and its list are set directly, without the play loop.
        CGame.gameState = CGame.STATE_PAUSE;
        CGame.menuState = CGame.MENU_LIST;
        frames(1);
        // -7 on the pause list resumes play.
        CGame.screenKey(-7);
        assertEquals(CGame.STATE_PLAY, CGame.gameState);
        CGame.gameState = CGame.STATE_PAUSE;
        CGame.menuState = CGame.MENU_LIST;
        tapList(3);
        assertEquals(CGame.MENU_SETTINGS, CGame.menuState);
        tapList(3);
        tapList(4);
        assertEquals(CGame.MENU_CONFIRM, CGame.menuState);
        // On the confirm line, the tap at 300,220 returns to the list. The tap at 120,220 below
        // leaves for the level map.
        CGame.screenPointer(300, 220);
        assertEquals(CGame.MENU_LIST, CGame.menuState);
        tapList(4);
        CGame.screenPointer(120, 220);
        assertEquals(CGame.STATE_LEVEL_MENU, CGame.gameState);
        assertEquals(0, LevelMenu.screenMode);
    }
}
