package game;

import javax.microedition.lcdui.Graphics;

/**
 * Shells in flight: fired from a muzzle point, they fly to their target and hit the other side there.
 * The set is the shell animation and the side: 21 enemy side, 25 player side, 29 neutral. Action type
 * of the set draws the shell in flight, action type + 4 its hit.
 */
public final class EffectSpawner {
    /** Pixels a shell flies per frame. */
    private static final int SPEED = 10;
    /** How close to the point of impact an actor is hit. */
    private static final int REACH = 14;
    /** Per shell: x, y, type, target x, target y, set, damage, frames left, start x, start y. */
    static int[][] shells = new int[64][];
    /**
     * Same index as shells: the actor that fired each shell, which its hit spares.
     */
    private static AbstractActor[] owners = new AbstractActor[64];

    /**
     * Takes the first free slot of the 64; when all are in use the shell is dropped without a
     * sound. The flight lasts distance / SPEED + 1 frames, so a shell 50 pixels from its target
     * flies 50 / 10 + 1 = 6 frames. The + 1 keeps frames at least 1, also for a target at the
     * muzzle.
     */
    public static void spawn(int x, int y, int type, int targetX, int targetY, int set, int damage, AbstractActor owner) {
        for (int i = 0; i < shells.length; i++) {
            if (shells[i] == null) {
                int frames = GameUtil.sqrt((targetX - x) * (targetX - x) + (targetY - y) * (targetY - y)) / SPEED + 1;
                shells[i] = new int[] {x, y, type, targetX, targetY, set, damage, frames, x, y};
                owners[i] = owner;
                SoundManager.playSound(5, 1);
                return;
            }
        }
    }

    /**
     * Empties both arrays together so no owner outlives its shell.
     */
    static void clear() {
        for (int i = 0; i < shells.length; i++) {
            shells[i] = null;
            owners[i] = null;
        }
    }

    static void update() {
        for (int i = 0; i < shells.length; i++) {
            int[] s = shells[i];
            if (s != null) {
                // Each frame moves a 1 / frames-left share of the distance left, so the last frame
                // lands exactly on the target despite integer division: 50 pixels over 6 frames
                // moves 8 now.
                s[0] += (s[3] - s[0]) / s[7];
                s[1] += (s[4] - s[1]) / s[7];
                // The slot is freed before the hit is dealt; the hit effect plays at the target,
                // not where the shell last was.
                if (--s[7] <= 0) {
                    shells[i] = null;
                    CGame.spawnEffect((short) s[5], (short) (s[2] + 4), s[3], s[4], 0, 0, true, (byte) 1, 0);
                    SoundManager.playSound(1, 1);
                    // shells of the enemy side hit the player's side, the player's side hits the enemies,
                    // neutral ones hit both
                    if (s[5] != 25) {
                        // Both the allies array and the actors listed by allyIndices are checked.
                        for (int k = 0; k < CGame.allies.length; k++) {
                            hit(CGame.allies[k], s, owners[i]);
                        }
                        for (int k = 0; k < CGame.allyCount; k++) {
                            hit(CGame.actors[CGame.allyIndices[k]], s, owners[i]);
                        }
                    }
                    if (s[5] != 21) {
                        for (int k = 0; k < CGame.enemyCount; k++) {
                            hit(CGame.actors[CGame.enemyIndices[k]], s, owners[i]);
                        }
                    }
                    // Released only after the hits, since hit compares each actor with the owner.
                    owners[i] = null;
                }
            }
        }
    }

    /**
     * A square test, not a circle: an actor 14 pixels off on both axes is still hit. The hit comes
     * from the muzzle point (start x, y).
     */
    private static void hit(AbstractActor a, int[] s, AbstractActor owner) {
        if (a != null && a != owner && a.isTargetable() && Math.abs(a.attributes[8] - s[3]) <= REACH
                && Math.abs(a.attributes[9] - s[4]) <= REACH) {
            a.takeHit(s[8], s[9], 1, s[6]);
        }
    }

    static void paint(Graphics g) {
        for (int i = 0; i < shells.length; i++) {
            int[] s = shells[i];
            if (s != null) {
                // Shell positions are map pixels; the camera offset turns them into screen pixels.
                CGame.animations[s[5]].drawParts(g, s[2], 0, s[0] - CGame.cameraX, s[1] - CGame.cameraY, false);
            }
        }
    }
}
