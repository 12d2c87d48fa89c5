package game;

/**
 * Death effects: per effect set, triples of action, start tick and loops, played with effectAnimId.
 */
public final class AnimTable {
    public static byte[][] frameData;
    /**
     * startLevel fills frameData, then sets this to effectIds[71].
     */
    public static short effectAnimId;
}
