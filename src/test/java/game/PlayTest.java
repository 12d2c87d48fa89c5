package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * A level played frame by frame as CGame's loop plays it, on MicroEmulator's device without a display
 * (set up as org.microemu.app.Headless does).
 */
public class PlayTest {
    /**
     * MicroEmulator is set up as Headless sets it up, through its private emulator field. No
     * display is opened. "--rms memory" keeps record stores in memory, so no test leaves files
     * behind.
     */
    @BeforeClass
    public static void device() throws Exception {
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        ((Common) emulator.get(new Headless())).initParams(new ArrayList<>(Arrays.asList("--rms", "memory")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // The first short gives the row count and the second the column count, since Java sizes
        // the dimensions left to right. The rows follow in order: a file opening 3, 4 must hold 12
        // more shorts.
        DataInputStream in = new DataInputStream(PlayTest.class.getResourceAsStream("/bin/tank.bin"));
        Hero.statTable = new short[in.readShort()][in.readShort()];
        for (short[] row : Hero.statTable) {
            for (int i = 0; i < row.length; i++) {
                row[i] = in.readShort();
            }
        }
        // Sound and vibration are off so frames run without device output. Tank 0 picks the row
        // that the stats[1] assertion reads.
        CGame.soundEnabled = false;
        CGame.vibrationEnabled = false;
        CGame.selectedTank = 0;
    }

    /**
     * frames is an upper bound: once a win or loss leaves STATE_PLAY, no further frame runs.
     */
    private static void play(int frames) {
        for (int i = 0; i < frames && CGame.gameState == CGame.STATE_PLAY; i++) {
            CGame.updatePlay();
        }
    }

    /**
     * Slots may be null; isInstance(null) is false, so they are skipped. flags 0 takes any actor
     * of the kind. Gives null when none matches, and the first match in slot order otherwise.
     */
    private static AbstractActor first(Class<?> kind, int flags) {
        for (AbstractActor a : CGame.actors) {
            if (kind.isInstance(a) && (flags == 0 || a.testFlag(flags))) {
                return a;
            }
        }
        return null;
    }

    /** A shell of the set lands on the actor with the next step of the shells. */
    private static void strike(AbstractActor a, int set, int damage) {
        EffectSpawner.spawn(a.attributes[8], a.attributes[9], 0, a.attributes[8], a.attributes[9], set, damage, null);
        EffectSpawner.update();
    }

    @Test
    public void levelStartsFromItsFileWithEveryActorBuiltAndFiled() {
        CGame.startLevel(0);
        assertEquals(CGame.STATE_PLAY, CGame.gameState);
        assertSame(CGame.player, CGame.allies[0]);
        // Tank 0's table value for stat 1 is six times smaller than the hero's stats[1].
        assertEquals(Hero.statTable[0][1] * 6, CGame.player.stats[1]);
        assertTrue(CGame.mainActor instanceof ConditionActor);
        for (Class<?> kind : new Class<?>[] {CombatUnit.class, ArcherActor.class, MonsterActor.class, ChaserActor.class,
                TriggerActor.class}) {
            assertNotNull(kind.getName(), first(kind, 0));
        }
        // A slot's index equals the id in attributes[1] of the actor it holds; slot 0 is not
        // checked.
        for (int i = 1; i < CGame.actors.length; i++) {
            assertTrue(CGame.actors[i] == null || CGame.actors[i].attributes[1] == i);
        }
        for (int i = 0; i < CGame.enemyCount; i++) {
            assertTrue(CGame.actors[CGame.enemyIndices[i]].isChasing());
        }
        assertTrue(CGame.allyCount > 0 && CGame.actors[CGame.allyIndices[0]].isFleeing());
        assertTrue(CGame.groupACount > 0 && CGame.actors[CGame.groupAIndices[0]].isChasing());
    }

    @Test
    public void aLevelShowsItsMapTheHeroAndTheHud() throws Exception {
        // images by name need a running MIDlet in MicroEmulator: the HUD gets blank ones
        LevelMenu.loadUiForm();
        // One blank 11 by 1 image stands in for both signal states.
        CGame.signalOnImage = Image.createImage(11, 1);
        CGame.signalOffImage = CGame.signalOnImage;
        // timerImage is static, hence set with a null target.
        Field timer = LevelMenu.class.getDeclaredField("timerImage");
        timer.setAccessible(true);
        timer.set(null, CGame.signalOnImage);
        CGame.startLevel(0);
        Image screen = Image.createImage(400, 240);
        CGame.paintPlay(screen.getGraphics());
        int[] px = new int[1];
        // Screen position is world position less the camera.
        screen.getRGB(px, 0, 1, CGame.player.attributes[8] - CGame.cameraX, CGame.player.attributes[9] - CGame.cameraY, 1, 1);
        assertEquals(0xFF7FB0FF, px[0]);
        // The cell index is row * cols + column. With the camera at 0, 0 this is row 230 / TILE
        // and column 200 / TILE.
        int c = Level.layers[0][(CGame.cameraY + 230) / Level.TILE * Level.cols + (CGame.cameraX + 200) / Level.TILE];
        screen.getRGB(px, 0, 1, 200, 230, 1, 1);
        assertEquals(c == 0 ? 0xFF4F7A32 : 0xFF8A7A4A, px[0]);
    }

    @Test
    public void heroDrivesTheMapBlocksItAndTheCameraFollows() {
        CGame.startLevel(0);
        Hero hero = CGame.player;
        int x = hero.attributes[8];
        // This is a column of cells two tiles left of the hero, over the whole map height.
        int wall = x - 2 * Level.TILE;
        for (int y = 0; y < Level.mapHeight; y += Level.TILE) {
            Level.setCell((byte) 1, wall, y, (byte) 1);
        }
        SceneReset.keys = 4;
        // Key 4 is held for up to 60 frames and then released, so no later test inherits it.
        play(60);
        SceneReset.keys = 0;
        assertTrue(hero.attributes[8] < x - 20);
        // The hero must stop in the tile column just right of the wall.
        assertEquals(wall / Level.TILE + 1, hero.attributes[8] / Level.TILE);
        hero.setPosition((short) 500, (short) 400);
        play(1);
        // The camera keeps the hero at 200, 120 of the 400 by 240 view. A hero at 500, 400 gives a
        // camera at 300, 280.
        assertEquals(hero.attributes[8] - 200, CGame.cameraX);
        assertEquals(hero.attributes[9] - 120, CGame.cameraY);
        hero.setPosition((short) (Level.mapWidth - 5), (short) (Level.mapHeight - 5));
        play(1);
        // Near the map's far corner the camera stops at the map size less the view size.
        assertEquals(Level.mapWidth - 400, CGame.cameraX);
        assertEquals(Level.mapHeight - 240, CGame.cameraY);
    }

    @Test
    public void heroFiresAtTheTargetItLocks() {
        CGame.startLevel(0);
        AbstractActor enemy = first(CombatUnit.class, 128);
        CGame.player.setPosition((short) (enemy.attributes[8] - 60), enemy.attributes[9]);
        // 40 frames pass before the lock is read.
        play(40);
        assertEquals(enemy.attributes[8], CGame.player.aimX);
        SceneReset.keys = 512;
        play(1);
        SceneReset.keys = 0;
        boolean fired = false;
        for (int[] s : EffectSpawner.shells) {
            // At least one shell must carry 25 in s[5] and the enemy's x in s[3].
            fired |= s != null && s[5] == 25 && s[3] == enemy.attributes[8];
        }
        assertTrue(fired);
    }

    @Test
    public void aPressOfStarPicksTheNextTargetOnce() {
        CGame.startLevel(0);
        AbstractActor[] pair = new AbstractActor[2];
        for (int i = 0, n = 0; i < CGame.enemyCount; i++) {
            AbstractActor a = CGame.actors[CGame.enemyIndices[i]];
            if (n < 2 && a instanceof CombatUnit) {
                pair[n] = a;
                // The pair stands 40 and 70 px from the hero, on the same row, and is the first
                // two combat units among the enemies.
                a.setPosition((short) (CGame.player.attributes[8] + 40 + 30 * n++), CGame.player.attributes[9]);
            } else {
                // Clearing flag 16 on every other enemy leaves the lock to move only between the
                // pair.
                a.clearFlag(16);
            }
        }
        play(40);
        assertEquals(pair[0].attributes[8], CGame.player.aimX);
        // The key stays held for all 3 frames, yet the lock moves one target. A second press goes
        // back to the first of the pair.
        SceneReset.keys = 16;
        play(3);
        assertEquals(pair[1].attributes[8], CGame.player.aimX);
        SceneReset.keys = 16;
        play(3);
        assertEquals(pair[0].attributes[8], CGame.player.aimX);
    }

    @Test
    public void anArcherAttacksWithTheWeaponItHasAndALethalHitEndsIt() {
        CGame.startLevel(1);
        ArcherActor gunship = null;
        for (AbstractActor a : CGame.actors) {
            // The loop keeps overwriting, so the last matching actor in slot order is used.
            gunship = a instanceof ArcherActor && AbstractActor.hasFlag(a, 8) ? (ArcherActor) a : gunship;
        }
        // The hero is sent to the far corner, away from the gunship.
        CGame.player.setPosition((short) (Level.mapWidth - 10), (short) (Level.mapHeight - 10));
        gunship.stats[19] = -1; // no aimed weapon: a ready attack is the direct one
        gunship.stats[18] = 1000;
        gunship.stats[22] = 1000;
        gunship.update();
        EffectSpawner.clear();
        gunship.setState((short) 2);
        gunship.onAttack();
        int shells = 0;
        for (int[] s : EffectSpawner.shells) {
            // Exactly one shell carries the gunship's stats[15] in s[2].
            shells += s != null && s[2] == gunship.stats[15] ? 1 : 0;
        }
        assertEquals(1, shells);
        GameUtil.random.setSeed(2); // the first roll of this seed staggers a hit that is not lethal
        gunship.setState((short) 0);
        // The damage equals all of its stats[0], so the hit is lethal.
        gunship.takeHit(0, 0, 0, gunship.stats[0]);
        play(2);
        assertTrue(gunship.testFlag(1024));
        assertEquals(1, CGame.aircraftKills);
        gunship.setPosition((short) (Level.mapWidth - 1), (short) 100);
        assertFalse(gunship.moveBy(2)); // the map's edge: no move
    }

    @Test
    public void anUnarmedUnitWithNoThreatKeepsItsWay() {
        CGame.startLevel(0);
        AbstractActor unit = first(CombatUnit.class, 128);
        unit.stats[7] = -1;
        unit.stats[23] = 0; // senses nothing
        unit.attributes[15] = 4;
        unit.attributes[16] = 4;
        unit.update();
        assertEquals(4, unit.attributes[16]);
    }

    @Test
    public void aChaserWithChargesLeftComesBackToItsStartInView() {
        CGame.startLevel(0);
        AbstractActor chaser = first(ChaserActor.class, 0);
        CGame.player.setPosition(chaser.startX, chaser.startY);
        play(1);
        chaser.stats[12] = 2;
        chaser.setState((short) 1);
        // The hero at the chaser's start centres the camera there after one frame. The chaser is
        // then put 100 px left of the view's left edge.
        chaser.setPosition((short) (CGame.cameraX - 100), chaser.startY);
        play(1);
        assertEquals(chaser.startX, chaser.attributes[8]);
        assertEquals(chaser.startY, chaser.attributes[9]);
    }

    @Test
    public void aSpriteBankReadsAStreamThatGivesOneByteAtATime() throws Exception {
        PngBank whole = PngBank.load(new DataInputStream(PlayTest.class.getResourceAsStream("/bin/sprite0.bin")));
        // The bulk read returns at most one byte per call, as InputStream allows. PngBank has to
        // loop until it has all the bytes it asks for.
        PngBank bytewise = PngBank.load(new DataInputStream(new FilterInputStream(PlayTest.class.getResourceAsStream("/bin/sprite0.bin")) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        }));
        int w = whole.getModuleWidth(0);
        int h = whole.getModuleHeight(0);
        int[][] px = new int[2][w * h];
        Image screen = Image.createImage(w, h);
        for (int i = 0; i < 2; i++) {
            (i == 0 ? whole : bytewise).draw(screen.getGraphics(), 0, 0, 0, 0, 0);
            screen.getRGB(px[i], 0, w, 0, 0, w, h);
        }
        // Both banks draw module 0 into the same image, which must end up with identical pixels.
        assertArrayEquals(px[0], px[1]);
    }

    @Test
    public void shellsHitOnlyTheOtherSide() {
        CGame.startLevel(0);
        AbstractActor enemy = first(CombatUnit.class, 128);
        AbstractActor ally = first(CombatUnit.class, 32 | 64);
        int enemyHp = enemy.stats[0];
        int allyHp = ally.stats[0];
        int heroHp = CGame.player.stats[0];
        // Set 21 must not hurt this enemy; set 25 must not hurt this ally or the hero.
        strike(enemy, 21, 10);
        strike(ally, 25, 10);
        strike(CGame.player, 25, 10);
        assertEquals(enemyHp, enemy.stats[0]);
        assertEquals(allyHp, ally.stats[0]);
        assertEquals(heroHp, CGame.player.stats[0]);
        // With the sets swapped, and set 29 on the hero, each takes exactly the 10 damage.
        strike(enemy, 25, 10);
        strike(ally, 21, 10);
        strike(CGame.player, 29, 10);
        assertEquals(enemyHp - 10, enemy.stats[0]);
        assertEquals(allyHp - 10, ally.stats[0]);
        assertEquals(heroHp - 10, CGame.player.stats[0]);
        assertTrue(CGame.warningActive);
    }

    @Test
    public void destroyedEnemiesAreCountedOnceByKind() {
        CGame.startLevel(1);
        AbstractActor tank = first(CombatUnit.class, 128);
        strike(tank, 25, 10000);
        // A second lethal shell on the dead tank must not count it again.
        strike(tank, 25, 10000);
        strike(first(MonsterActor.class, 128), 25, 10000);
        assertEquals(1, CGame.tankKills);
        assertEquals(1, CGame.turretKills);
        AbstractActor gunship = null;
        for (AbstractActor a : CGame.actors) {
            gunship = a instanceof ArcherActor && AbstractActor.hasFlag(a, 8) ? a : gunship;
        }
        // Up to 20 strikes, each followed by 8 frames, stop as soon as the kill is counted.
        for (int i = 0; i < 20 && CGame.aircraftKills == 0; i++) {
            strike(gunship, 25, 10000);
            play(8);
        }
        assertEquals(1, CGame.aircraftKills);
        assertEquals(1, CGame.tankKills);
    }

    @Test
    public void airSupportFliesUpTheViewAndBombs() {
        CGame.startLevel(1);
        assertEquals(5, CGame.specialAmmo);
        // Key 16384 spends one of the 5 special shots.
        SceneReset.keys = 16384;
        play(1);
        SceneReset.keys = 0;
        assertEquals(4, CGame.specialAmmo);
        ItemLayout plane = (ItemLayout) first(ItemLayout.class, 16);
        int y = plane.attributes[9];
        boolean bombed = false;
        for (int i = 0; i < 12; i++) {
            play(1);
            for (int[] s : EffectSpawner.shells) {
                // Within 12 frames a shell with 25 in s[5] and 3 in s[2] must appear.
                bombed |= s != null && s[5] == 25 && s[2] == 3;
            }
        }
        assertTrue(bombed);
        assertTrue(plane.attributes[9] < y);
        assertTrue(Hero.airStrikeActive);
        // After 100 more frames the plane has lost flag 16 and the strike is over.
        play(100);
        assertFalse(plane.testFlag(16));
        assertFalse(Hero.airStrikeActive);
    }

    @Test
    public void aTriggerPlaysItsScriptOnce() {
        CGame.startLevel(0);
        short[] box = first(TriggerActor.class, 0).getCurrentBounds();
        // The hero goes 48 px inside the box from its box[0], box[1] corner.
        CGame.player.setPosition((short) (box[0] + 48), (short) (box[1] + 48));
        play(1);
        assertTrue(CGame.scriptId >= 0);
        byte[] path = CGame.pathTables[0][CGame.currentPath[1]];
        // The path's first two bytes, read as a short, equal the time plus one.
        assertEquals(CGame.time + 1, CGame.readShort(path[0], path[1]));
        // currentPath[0] is the id of the actor that follows the path.
        AbstractActor plane = CGame.actors[CGame.currentPath[0]];
        play(12);
        int x = plane.attributes[8];
        assertTrue(plane.testFlag(16));
        play(12);
        assertTrue(plane.attributes[8] > x);
        play(60);
        assertEquals(-1, CGame.scriptId);
        assertFalse(plane.testFlag(16));
        // scriptStep does not move in 5 more frames: the hero still stands in the box, but the
        // script does not start again.
        int again = CGame.scriptStep;
        play(5);
        assertEquals(again, CGame.scriptStep);
    }

    @Test
    public void missionIsWonWhenGroupAIsDestroyed() {
        CGame.startLevel(0);
        for (int i = 0; i < CGame.groupACount - 1; i++) {
            // Every group-A actor but the last gets flag 1024; that alone must not end the level.
            CGame.actors[CGame.groupAIndices[i]].setFlag(1024);
        }
        play(2);
        assertEquals(CGame.STATE_PLAY, CGame.gameState);
        strike(CGame.actors[CGame.groupAIndices[CGame.groupACount - 1]], 25, 10000);
        play(2);
        assertEquals(CGame.STATE_LEVEL_MENU, CGame.gameState);
        // screenMode 3 follows a win and 0 a loss in the tests below.
        assertEquals(3, LevelMenu.screenMode);
    }

    @Test
    public void missionOnTimeIsWonInTimeAndLostWithTheAllies() {
        CGame.startLevel(2);
        // 1198 plus one frame still plays. The frame after that, the 1200th, ends level 2 as a
        // win.
        CGame.frameCount = 1198;
        play(1);
        assertEquals(CGame.STATE_PLAY, CGame.gameState);
        play(1);
        assertEquals(3, LevelMenu.screenMode);
        CGame.startLevel(2);
        // Flagging all of group B ends level 2 as a loss.
        for (int i = 0; i < CGame.groupBCount; i++) {
            CGame.actors[CGame.groupBIndices[i]].setFlag(1024);
        }
        play(1);
        assertEquals(CGame.STATE_LEVEL_MENU, CGame.gameState);
        assertEquals(0, LevelMenu.screenMode);
    }

    @Test
    public void missionIsLostWhenTheHeroDiesOrTimeRunsOut() {
        CGame.startLevel(0);
        short[] box = first(TriggerActor.class, 0).getCurrentBounds();
        // box[2] and box[3] are the far corner, so this is the box's centre.
        CGame.player.setPosition((short) ((box[0] + box[2]) / 2), (short) ((box[1] + box[3]) / 2));
        CGame.player.takeHit(0, 0, 1, 10000);
        // A lethal hit leaves the hero in allies[0].
        assertSame(CGame.player, CGame.allies[0]);
        play(1);
        assertEquals(0, LevelMenu.screenMode);
        assertEquals(CGame.STATE_LEVEL_MENU, CGame.gameState);
        CGame.startLevel(0);
        // Level 0 is lost on frame 5 * 1200 = 6000.
        CGame.frameCount = 5 * 1200 - 1;
        play(1);
        assertEquals(CGame.STATE_LEVEL_MENU, CGame.gameState);
        assertEquals(0, LevelMenu.screenMode);
    }

    @Test
    public void anActorDiesWithTheActorItsRecordNames() {
        CGame.startLevel(0);
        AbstractActor soldier = first(ArcherActor.class, 128);
        AbstractActor tank = first(CombatUnit.class, 128);
        // attributes[5] is set to the tank's id.
        soldier.attributes[5] = tank.attributes[1];
        play(1);
        assertSame(soldier, CGame.getActor(soldier.attributes[1]));
        strike(tank, 25, 10000);
        play(1);
        assertTrue(soldier.dead);
        // The soldier dies with the tank, drops out of getActor and leaves enemyIndices.
        assertNull(CGame.getActor(soldier.attributes[1]));
        for (int i = 0; i < CGame.enemyCount; i++) {
            assertFalse(CGame.enemyIndices[i] == soldier.attributes[1]);
        }
    }

    @Test
    public void runTimeActorsTakeAFreeIdUntilNoneIsLeft() {
        CGame.startLevel(0);
        // A created actor sits in the slot of its id. That id differs from the one in its
        // template.
        AbstractActor child = CGame.createActor(CGame.actorTemplates[0]);
        assertSame(child, CGame.actors[child.attributes[1]]);
        assertFalse(child.attributes[1] == CGame.actorTemplates[0][1]);
        // Creation gives null once no slot is free; by then every slot from 1 on is filled.
        while (CGame.createActor(CGame.actorTemplates[0]) != null) {
        }
        for (int i = 1; i < CGame.actors.length; i++) {
            assertNotNull(CGame.actors[i]);
        }
    }

    @Test
    public void drawRegionMapsTheEditorsTransforms() {
        Image strip = Image.createRGBImage(new int[] {0xFFFF0000, 0xFF0000FF}, 2, 1, false);
        Image screen = Image.createImage(2, 2);
        int[] px = new int[2];
        // 20 is TOP | LEFT. Transform 4 must mirror the strip, putting blue at x 0.
        CGame.drawRegion(screen.getGraphics(), strip, 0, 0, 2, 1, 0, 0, 20, 4);
        screen.getRGB(px, 0, 2, 0, 0, 2, 1);
        assertEquals(0xFF0000FF, px[0]);
        // Transform 1 must turn the 2 by 1 strip into a column, red above blue.
        CGame.drawRegion(screen.getGraphics(), strip, 0, 0, 2, 1, 0, 0, 20, 1);
        screen.getRGB(px, 0, 1, 0, 0, 1, 2);
        assertEquals(0xFFFF0000, px[0]);
        assertEquals(0xFF0000FF, px[1]);
    }
}
