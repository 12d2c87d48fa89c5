package game;

/**
 * Shells in flight: fired from a muzzle point, they fly to their target and hit the other side there.
 */
public final class EffectSpawner {
    public static void spawn(int x, int y, int type, int targetX, int targetY, int set, int damage, AbstractActor owner) {
    }
}
