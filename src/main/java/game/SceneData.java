/*
 * Loads a static table of screen elements from one resource file and draws them with animation set
 * 74. load must run first: it reads a names block, then a frames block, and creates the per-sprite
 * animation state on the first call only. Each frame is 18 shorts. The draw methods read its layer
 * (2), animation (3 or 16), image set (4) and bounds (9 to 12), skip frames whose layer is
 * negative, and draw at the centre of the bounds.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import lt.resource.GRAS;

public final class SceneData {

    /**
     * Names read with their key lists and kept at the same index as keys.
     */
    private static String[] names;
    /**
     * One two-short animation state per sprite of set 74, passed to drawAnimated when a frame has
     * no fixed image set.
     */
    public static short[][] indexes;
    /**
     * Indexed as frames[scene][frame][field], with 18 fields per frame.
     */
    public static short[][][] frames;
    private static AnimatedTileSet anim;
    /**
     * Key list for each name, in file order.
     */
    private static short[][] keys;

    static {
        int[] table = {20, 6, 36, 17, 3, 65, 33, 24, 10, 40};
    }

    /**
     * The reads must stay in this order because the stream is sequential. Errors are printed and
     * swallowed, which can leave the tables partly filled.
     */
    public static final void load(String path) {
        try {
            DataInputStream in = new DataInputStream(GRAS.getResourceAsStream(path));
            readNames(in);
            readFrames(in);
            CGame.loadAnimation((short) 74);
            anim = CGame.animations[74];
            if(indexes == null){
                indexes = new short[anim.spriteCount][2];
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry is a short key count, that many shorts, then a UTF string.
     */
    private static void readNames(DataInputStream in) throws IOException {
        short count = in.readShort();
        names = new String[count];
        keys = new short[count][];
        for (int i = 0; i < count; i++) {
            short keyCount = in.readShort();
            keys[i] = new short[keyCount];
            for (int j = 0; j < keyCount; j++) {
                keys[i][j] = in.readShort();
            }
            String name = in.readUTF();
            names[i] = name;
        }
    }

    /**
     * A scene count, then for each scene a frame count followed by 18 shorts per frame.
     */
    private static void readFrames(DataInputStream in) throws IOException {
        short sceneCount = in.readShort();
        frames = new short[sceneCount][][];
        for (int i = 0; i < sceneCount; i++) {
            short frameCount = in.readShort();
            frames[i] = new short[frameCount][];
            for (int j = 0; j < frameCount; j++) {
                frames[i][j] = new short[18];
                for (int k = 0; k < 18; k++) {
                    frames[i][j][k] = in.readShort();
                }
                // fixed offset applied to the stored bounds position
                frames[i][j][9] += 112;
                frames[i][j][10] += 16;
            }
        }
    }

    public static short getTextMode(int sceneIndex, int frameIndex) {
        return frames[sceneIndex][frameIndex][14];
    }

    public static void drawAll(Graphics g, short sceneIndex) {
        for (short i = 0; i < frames[sceneIndex].length; i++) {
            drawFrame(g, sceneIndex, i);
        }
    }
    
    /**
     * Uses field 16 shifted by animOffset as the animation and field 15 as the layer. It draws
     * only when the layer is non-negative.
     */
    public static void drawAtOffset(Graphics g, short sceneIndex, int frameIndex, int animOffset) {
        short layer = frames[sceneIndex][frameIndex][15];
        short animId = frames[sceneIndex][frameIndex][16];
        short imageSet = getImageId(sceneIndex, frameIndex);
        if (layer >= 0) {
            animId = (short) (animId + animOffset);
            short[] bounds = getBounds(sceneIndex, frameIndex);
            int x = bounds[0] + bounds[2] / 2;
            int y = bounds[1] + bounds[3] / 2;
            if (imageSet == -1) {
                anim.drawAnimated(g, animId, indexes[animId], x, y, false);
            } else {
                anim.draw(g, animId, imageSet, x, y, false);
            }
        }
    }

    /**
     * A frame index of -1 is logged and skipped.
     */
    public static void drawFrame(Graphics g, short sceneIndex, short frameIndex) {
        if (frameIndex == -1) {
            System.out.println("ui数据已经被逻辑删除");
            return;
        }
        if (getLayer(sceneIndex, frameIndex) < 0) {
            return;
        }
        short layer = getLayer(sceneIndex, frameIndex);
        short animId = frames[sceneIndex][frameIndex][3];
        short imageSet = getImageId(sceneIndex, frameIndex);
        if (layer < 0) {
            System.out.println("动画ID不存在");
            return;
        }
        short[] bounds = getBounds(sceneIndex, frameIndex);
        // Draws at the centre of the bounds: x 100, y 40, width 60, height 20 gives (130,50).
        int x = bounds[0] + (bounds[2] >> 1);
        int y = bounds[1] + (bounds[3] >> 1);
        if (imageSet == -1) {
            anim.drawAnimated(g, animId, indexes[animId], x, y, false);
        } else {
            anim.draw(g, animId, imageSet, x, y, false);
        }
    }

    /**
     * Returns a new four-short array copied from fields 9 to 12, or null when frameIndex is at or
     * past the scene's frame count.
     */
    public static short[] getBounds(int sceneIndex, int frameIndex) {
        short[] bounds = new short[4];
        if (frameIndex >= frames[sceneIndex].length) {
            bounds = null;
        } else {
            System.arraycopy(frames[sceneIndex][frameIndex], 9, bounds, 0, 4);
        }
        return bounds;
    }

    private static short getLayer(int sceneIndex, int frameIndex) {
        return frames[sceneIndex][frameIndex][2];
    }

    private static short getImageId(int sceneIndex, int frameIndex) {
        return frames[sceneIndex][frameIndex][4];
    }

}
