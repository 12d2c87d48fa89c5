package game;

/**
 * The level's map: cells in layers, its size in pixels and what blocks movement.
 */
public final class Level {
    /** Side of a cell in pixels. */
    static final int TILE = 24;
    /**
     * Map size in pixels; cell reads and writes check against these, not against cols * TILE.
     */
    public static int mapWidth;
    public static int mapHeight;
    public static int spawnMargin;
    /** Columns and rows of the cells; layers: 0 ground kind, 1 walls and water, 2 buildings and woods. */
    static int cols;
    static int rows;
    static byte[][] layers;

    public static byte getCell(byte layer, int x, int y) {
        // Outside the map reads 0. Index is row * cols + column: (50, 30) with 10 columns is 1 *
        // 10 + 2 = 12.
        return x < 0 || y < 0 || x >= mapWidth || y >= mapHeight ? 0 : layers[layer][y / TILE * cols + x / TILE];
    }

    public static void setCell(byte layer, int x, int y, byte value) {
        if (x >= 0 && y >= 0 && x < mapWidth && y < mapHeight) {
            // Writes outside the map are dropped.
            layers[layer][y / TILE * cols + x / TILE] = value;
        }
    }

    public static boolean isBlocked(int x, int y) {
        // Outside the map always blocks; any nonzero cell in layer 1 or 2 blocks, layer 0 never
        // does.
        return x < 0 || y < 0 || x >= mapWidth || y >= mapHeight || getCell((byte) 1, x, y) != 0 || getCell((byte) 2, x, y) != 0;
    }

    /**
     * Ids of the scene actors standing in the cell of (x, y).
     */
    public static short[] nearbyActorIds(int x, int y) {
        // Sized for every actor, then trimmed to those found; none found gives an empty array.
        // Index 0 is never looked at.
        short[] ids = new short[CGame.actors.length];
        int n = 0;
        for (int i = 1; i < CGame.actors.length; i++) {
            AbstractActor a = CGame.actors[i];
            if (a != null && a.attributes[8] / TILE == x / TILE && a.attributes[9] / TILE == y / TILE) {
                ids[n++] = (short) i;
            }
        }
        short[] found = new short[n];
        System.arraycopy(ids, 0, found, 0, n);
        return found;
    }
}
