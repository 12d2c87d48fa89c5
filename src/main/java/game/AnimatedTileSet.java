/*
 * Loads an animated sprite set from a binary stream and draws its frames from image banks.
 * readFrom reads a fixed sequence of tables (parts with alternates, module references, frames with
 * their placements, per-animation frame records and two rectangle tables), then creates the set's
 * zero-filled part state. Drawing turns an animation index and a frame index into a frame id
 * through frameOffsets and frameRecords. It then draws each placement of that frame from the
 * CGame.spriteFrames bank chosen by the part's active id. advanceFrame steps a caller-owned
 * {frame, tick} pair, and getPartParams hands out static buffers that the next call overwrites.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import lt.resource.GRAS;

public final class AnimatedTileSet {
    /**
     * Each entry packs a base part id in the high 16 bits and a module index within that part's
     * bank in the low 16 bits; placements refer to entries by index.
     */
    private int[] moduleRefs;
    /**
     * Two unsigned indices per frame: the first selects a rectangle in rectsA, the second one in
     * rectsB.
     */
    private byte[] frameRectIndices;
    /**
     * Placement count per frame; the frame's placements start at framePlacementOffsets[frameId].
     */
    private byte[] framePlacementCounts;
    private byte[] animFlags;
    /**
     * Frames per animation; advanceFrame wraps the frame index back to 0 when it reaches this
     * count.
     */
    public byte[] frameCounts;
    private short frameRecordCount;

    /** part ID 数组 */
    public short[] partIds;
    /** 激活的 part ID 数组（当前显示的） */
    public short[] activePartIds;

    private short[][] primaryParts; // 主集合
    /**
     * For part i, a state index n above 0 selects alternateParts[i][n - 1] as the drawn part id.
     */
    private short[][] alternateParts; // 次集合
    private short partCount;
    /**
     * Each placement packs the transform in bits 28-30, a moduleRefs index in bits 18-27, and
     * signed 9-bit x and y offsets in bits 9-17 and 0-8.
     */
    private int[] placements;
    private short[] framePlacementOffsets;
    /** 帧偏移数组 */
    public short[] frameOffsets;
    public short spriteCount;
    /** 帧记录数组 */
    public short[] frameRecords;
    private short placementCount;
    private short moduleRefCount;
    /**
     * Rectangles of four shorts each, copied out by getPartParams; rectsB has the same layout.
     */
    private short[] rectsA;
    private short rectACount;
    private short[] rectsB;
    private short frameCount;
    private short rectBCount;
    /**
     * One short per part: the high byte picks the alternate (0 means the base part id) and the low
     * byte is the phase handed to the bank's copyFrom.
     */
    private short[] animState; // 动画状态

    /**
     * Static, so the arrays returned by getPartParams are shared by all instances and overwritten
     * by the next call of the same type.
     */
    private static short[] tmpPartB = new short[4];  // part data copy for type 2
    private static short[] tmpPartA = new short[4];  // part data copy for type 1

    /**
     * Tables are read back to back with no markers, so the order here must match the stream
     * exactly; a negative count makes the array allocation throw NegativeArraySizeException.
     */
    public static AnimatedTileSet readFrom(DataInputStream inputStream) throws IOException {
        AnimatedTileSet tileSet = new AnimatedTileSet();
        tileSet.partCount = inputStream.readShort();

        tileSet.partIds = new short[tileSet.partCount];
        tileSet.activePartIds = new short[tileSet.partCount];
        tileSet.primaryParts = new short[tileSet.partCount][];
        tileSet.alternateParts = new short[tileSet.partCount][];

        int index;
        for(index = 0; index < tileSet.partCount; ++index) {
            tileSet.partIds[index] = inputStream.readShort();
            // activePartIds starts equal to partIds and is changed only by drawWithState.
            tileSet.activePartIds[index] = tileSet.partIds[index];
        }

        for(index = 0; index < tileSet.partCount; ++index) {
            short count = inputStream.readShort();
            tileSet.primaryParts[index] = new short[count];

            for(short k = 0; k < count; ++k) {
                tileSet.primaryParts[index][k] = inputStream.readShort();
            }
        }

        int part;
        for(part = 0; part < tileSet.partCount; ++part) {
            // The alternate count is a single signed byte, while primary counts are shorts.
            byte altCount = inputStream.readByte();
            tileSet.alternateParts[part] = new short[altCount];

            for(short k = 0; k < altCount; ++k) {
                tileSet.alternateParts[part][k] = inputStream.readShort();
            }
        }

        tileSet.moduleRefCount = inputStream.readShort();
        tileSet.moduleRefs = new int[tileSet.moduleRefCount];

        for(index = 0; index < tileSet.moduleRefCount; ++index) {
            tileSet.moduleRefs[index] = inputStream.readInt();
        }

        tileSet.frameCount = inputStream.readShort();

        tileSet.frameRectIndices = new byte[tileSet.frameCount << 1];
        inputStream.readFully(tileSet.frameRectIndices);

        tileSet.framePlacementCounts = new byte[tileSet.frameCount];
        inputStream.readFully(tileSet.framePlacementCounts);

        tileSet.framePlacementOffsets = new short[tileSet.frameCount + 1];

        int i = 0;

        for(i = 0; i < tileSet.framePlacementOffsets.length; ++i) {
            tileSet.framePlacementOffsets[i] = inputStream.readShort();
        }

        tileSet.placementCount = inputStream.readShort();

        tileSet.placements = new int[tileSet.placementCount];

        for(i = 0; i < tileSet.placementCount; ++i) {
            tileSet.placements[i] = inputStream.readInt();
        }

        tileSet.spriteCount = inputStream.readShort();

        tileSet.animFlags = new byte[tileSet.spriteCount];

        inputStream.readFully(tileSet.animFlags);

        tileSet.frameCounts = new byte[tileSet.spriteCount];

        inputStream.readFully(tileSet.frameCounts);

        tileSet.frameOffsets = new short[tileSet.spriteCount + 1];

        for(i = 0; i < tileSet.frameOffsets.length; ++i) {
            tileSet.frameOffsets[i] = inputStream.readShort();
        }

        tileSet.frameRecordCount = inputStream.readShort();

        tileSet.frameRecords = new short[tileSet.frameRecordCount << 1];

        for(i = 0; i < tileSet.frameRecords.length; ++i) {
            tileSet.frameRecords[i] = inputStream.readShort();
        }

        // Both counts are read before either table, and the inline assignments keep the raw counts
        // in rectACount and rectBCount; each rectangle is four shorts.
        tileSet.rectsA = new short[(tileSet.rectACount = inputStream.readShort()) << 2];
        tileSet.rectsB = new short[(tileSet.rectBCount = inputStream.readShort()) << 2]; // read the two rect counts

        for(i = 0; i < tileSet.rectsA.length; ++i) {
            tileSet.rectsA[i] = inputStream.readShort();
        }

        for(i = 0; i < tileSet.rectsB.length; ++i) {
            tileSet.rectsB[i] = inputStream.readShort();
        }

        tileSet.extraCount = inputStream.readShort();
        // Five bytes per entry, filled by GRAS.read from the same stream.
        tileSet.extraData = new byte[tileSet.extraCount * 5];

        GRAS.read(inputStream, tileSet.extraData);
        // Called so that animState exists before any draw; the copy it returns is dropped.
        tileSet.getAnimState();
        return tileSet;
    }

    /**
     * Reads the second short of the frame record and keeps bits 8-11, giving 0 to 15; a record of
     * 0x0A00 yields 10.
     */
    public final int getPartFlags(int animIndex, int frameIndex) {
        return (this.frameRecords[this.frameOffsets[animIndex] + ((frameIndex << 1) + 1)] & 3840) >> 8;
    }

    /**
     * Drops the large tables; frameRecords becomes null, so drawing, advanceFrame and
     * getPartParams can no longer run on this set, while part ids stay available for markUsed.
     */
    public final void clear() {
        this.moduleRefs = null;
        this.frameRectIndices = null;
        this.framePlacementCounts = null;
        this.placements = null;
        this.animFlags = null;
        this.frameCounts = null;
        this.frameRecords = null;
        this.rectsA = null;
        this.rectsB = null;
        this.extraData = null;
    }

    public final void draw(Graphics graphics, int animIndex, int frameIndex, int x, int y, boolean flag) {
        this.drawWithState(graphics, animIndex, frameIndex, x, y, flag, this.animState);
    }

    /**
     * First resolves each part's active id from its state short and refreshes that bank from the
     * base bank with the phase, then draws the frame; a null states array falls back to the set's
     * own state. For state 0x0203 the alternate index is 2, so alternateParts[i][1] becomes active
     * with phase 3.
     */
    public final void drawWithState(Graphics graphics, int animIndex, int frameIndex, int x, int y, boolean flag, short[] states) {
        short[] currentStates = states == null ? this.animState : states;

        for(int i = 0; i < this.partCount; ++i) {
            int index = currentStates[i] >> 8 & 255;
            int phase = currentStates[i] & 0xFF;

            // An alternate index beyond alternateParts[i].length throws
            // ArrayIndexOutOfBoundsException.
            this.activePartIds[i] = index == 0 ? this.partIds[i] : this.alternateParts[i][index - 1];

            int basePartId = this.partIds[i];

            CGame.spriteFrames[this.activePartIds[i]].copyFrom(CGame.spriteFrames[basePartId], phase);
        }

        // drawParts reads activePartIds, so the loop above must run first; the ids stay set after
        // this call.
        this.drawParts(graphics, animIndex, frameIndex, x, y, flag);
    }

    /**
     * animState here is the {frame, tick} pair: the current frame is drawn before advanceFrame
     * moves it, so the first call shows frame animState[0].
     */
    public final void drawAnimated(Graphics graphics, int animIndex, short[] animState, int x, int y, boolean flag) {
        this.drawWithState(graphics, animIndex, animState[0], x, y, false, this.animState);
        this.advanceFrame((short) animIndex, animState);
    }

    /**
     * frameState holds {frame, tick}; the frame's duration comes from bits 10 to 14 of its record,
     * so a duration of 0 still advances after one call.
     */
    public final void advanceFrame(short animIndex, short[] frameState) {
        ++frameState[1];

        // With a duration of 3, calls raise the tick to 1, 2 and 3; the third call resets it and
        // moves to the next frame, so each frame lasts three calls.
        if(frameState[1] >= (this.frameRecords[this.frameOffsets[animIndex] + (frameState[0] << 1)] >> 10 & 31)) {
            frameState[1] = 0;
            ++frameState[0];

            if(frameState[0] >= this.frameCounts[animIndex]) {
                frameState[0] = 0;
            }
        }
    }

    /**
     * Sets bit id % 64 of word id / 64 for each base and alternate part id, so id 70 sets bit 6 of
     * usedBits[1]; the caller's array must reach the largest id.
     */
    public final void markUsed(long[] usedBits) {
        for(short i = 0; i < this.partIds.length; ++i) {
            usedBits[this.partIds[i] / 64] |= 1L << this.partIds[i] % 64;

            for(int alt = 0; alt < this.alternateParts[i].length; ++alt) {
                usedBits[this.alternateParts[i][alt] / 64] |= 1L << this.alternateParts[i][alt] % 64;
            }
        }
    }

    /**
     * Creates a zero state on first use and always returns a fresh copy, so editing the result
     * does not touch the set until it is passed to drawWithState.
     */
    public final short[] getAnimState() {
        if(this.animState == null) {
            this.animState = new short[this.partCount];
        }

        short[] copy = new short[this.partCount];
        System.arraycopy(this.animState, 0, copy, 0, this.partCount);
        return copy;
    }

    /**
     * Type 1 copies the frame's rectangle from rectsA and type 2 from rectsB into a static 4-short
     * buffer; any other type returns null. A rect index byte of 3 gives data offset 12.
     */
    public final short[] getPartParams(byte type, int animIndex, int frameIndex) {
        int frameId = this.frameRecords[this.frameOffsets[animIndex] + (frameIndex << 1)] & 1023;

        switch(type) {
            case 1:
                // The & 255 reads the index unsigned, so bytes stored as negative still reach
                // indices 128 to 255.
                int dataOffsetA = (this.frameRectIndices[frameId << 1] & 255) << 2;
                System.arraycopy(this.rectsA, dataOffsetA, tmpPartA, 0, 4);
                return tmpPartA;
            case 2:
                int dataOffsetB = (this.frameRectIndices[(frameId << 1) + 1] & 255) << 2;
                System.arraycopy(this.rectsB, dataOffsetB, tmpPartB, 0, 4);
                return tmpPartB;
            default:
                return null;
        }
    }

    /**
     * Placements are drawn in stored order, so later ones draw over earlier ones.
     */
    public final void drawParts(Graphics graphics, int animIndex, int frameIndex, int x, int y, boolean flipped) {
		int frameId = this.frameRecords[this.frameOffsets[animIndex] + (frameIndex << 1)] & 1023;
        for(int placement = 0; placement < this.framePlacementCounts[frameId]; ++placement) {
            int placementIndex = this.framePlacementOffsets[frameId] + placement;
            int moduleRef = this.placements[placementIndex] >> 18 & 1023;
            int offsetX = this.placements[placementIndex] >> 9 & 511;
            int offsetY = this.placements[placementIndex] & 511;
            int transform = this.placements[placementIndex] >> 28 & 7;

            // sign-extend the 9-bit offsets
            if((offsetX & 256) != 0) {
                // Example: a raw x of 496 has bit 8 set, and OR with -512 gives -16.
                offsetX |= -512;
            }

            if((offsetY & 256) != 0) {
                offsetY |= -512;
            }

            int refPartId = this.moduleRefs[moduleRef] >> 16 & 65535;
            int moduleIndex = 65535 & this.moduleRefs[moduleRef];
            int slot;
            // Finds the slot whose base id matches the reference; if none matches, slot equals
            // partCount and the array read below throws.
            for(slot = 0; slot < this.partCount && this.partIds[slot] != refPartId; ++slot) {
            }

            PngBank image = CGame.spriteFrames[this.activePartIds[slot]];
			int originX = offsetX;
            // A missing bank skips only this placement.
            if(image != null) {
                if(flipped) {
                    // When flipped, the transform is remapped as listed below and the module is
                    // mirrored about x.
                    if(transform == 0) {
                        transform = 4;
                    }
                    else if(transform == 4) {
                        transform = 0;
                    }
                    else if(transform == 2) {
                        transform = 5;
                    }
                    else if(transform == 5) {
                        transform = 2;
                    }
                    else if(transform == 1) {
                        transform = 6;
                    }
                    else if(transform == 3) {
                        transform = 7;
                    }

                    if(transform == 6 || transform == 7) {
                        // Mirroring puts the module's far edge at -offsetX: a module at offset 10
                        // and width 20 spans -30 to -10. Transforms 6 and 7 use the module height
                        // as its horizontal extent.
                        originX = -offsetX - image.getModuleHeight(moduleIndex);
                    }
                    else {
                        originX = -offsetX - image.getModuleWidth(moduleIndex);
                    }
                }

                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                image.draw(graphics, moduleIndex, x + originX, y + offsetY, 20, transform);
            }
        }
    }

    private byte[] extraData;
    private short extraCount;
}
