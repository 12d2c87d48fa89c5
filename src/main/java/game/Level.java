package game;

/**
 * The level's map: cells in layers, its size in pixels and what blocks movement.
 */
public final class Level {
    public static int mapWidth;
    public static int mapHeight;
    public static int spawnMargin;

    public static byte getCell(byte layer, int x, int y) {
        return 0;
    }

    public static void setCell(byte layer, int x, int y, byte value) {
    }

    public static boolean isBlocked(int x, int y) {
        return false;
    }

    public static short[] nearbyActorIds(int x, int y) {
        return new short[0];
    }
}
