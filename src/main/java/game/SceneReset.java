package game;

/**
 * Key state: one bit per key, set while it is held.
 */
public final class SceneReset {
    public static int keys;

    public static boolean isPressed(int mask) {
        // True if any bit of the mask is held, not all of them.
        return (keys & mask) != 0;
    }

    public static void reset() {
        keys = 0;
    }
}
