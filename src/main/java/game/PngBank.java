/*
 * Holds a bank of image modules read from a stream. The data is either one PNG with several
 * palettes, each patched into its PLTE chunk, or one plain image. load reads the header, the
 * optional size and offset tables, the palette table and the PNG bytes, then selects palette 0.
 * setPalette writes the chosen palette into the shared PNG bytes, decodes one Image per palette
 * and caches it, and drops the raw bytes once every palette has been decoded. draw cuts a module's
 * rectangle out of the current image through CGame.drawRegion.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 元素图像数据（PNG格式）
 * 
 */
public final class PngBank {
	static{
		System.out.println(">>ContractionMLG format is 'draw_png'.");
	}
	//--------------------------------------------------------------------
    // 数据

	/**
	 * 原始数据。
	 */
    private byte[] pngData;

    /**
     * 调色板个数。
     */
    private byte paletteCount;

    /**
     * palette data
     */
    private int currentPalette;
    /**
     * All palettes back to back, paletteBytes each, so palette n starts at n * paletteBytes.
     */
    private byte[] paletteData;
    /**
     * Decoded image per palette index; null until that palette is first selected.
     */
    private Image[] paletteImages;

    /**
     * 调色板每次所占字节数。
     */
    private short paletteBytes;

    /**
     * module/frame 总数
     */
    private short frameCount;

    /**
     * 模块的OFFSET
     */
    private short[] offsets;

    /**
     * 各个MODULE的宽、高
     */
    private short[] moduleSizes;

    /**
	 * 按调色板和模块索引的模块图像。
	 */
    private Image[] frames;

    /**
     * Current image to draw (if PNG format)
     */
    private Image currentImage;

    /**
     * 为 true 时数据中带有各模块的尺寸和偏移。
     */
    private boolean uncompressed;


    //--------------------------------------------------------------------
    // 初始化

    public static PngBank load(DataInputStream di) {
        try {
            PngBank mod = new PngBank();
            // A leading zero byte marks data that carries per-module sizes and offsets; any other
            // value skips both tables.
            mod.uncompressed = di.readByte() == 0;
            mod.frameCount = di.readShort();
            if (mod.uncompressed) {
                // Sizes are stored in pairs, width at 2*i and height at 2*i+1; offsets use the
                // same layout.
                mod.moduleSizes = new short[mod.frameCount*2];
                for (int i = 0; i < mod.frameCount; i++) {
                    mod.moduleSizes[i*2] = di.readShort();
                    mod.moduleSizes[i*2+1] = di.readShort();
                }
                mod.offsets = new short[mod.frameCount*2];
                for (int i = 0; i < mod.frameCount; i++) {
                    mod.offsets[i*2] = di.readShort();
                    mod.offsets[i*2+1] = di.readShort();
                }
            }

            mod.paletteCount = di.readByte();
            mod.paletteImages = new Image[mod.paletteCount];

            mod.paletteBytes = di.readShort();
            // A positive palette size selects the palette path. Zero or less means the rest is a
            // length-prefixed image decoded as it is.
            if (mod.paletteBytes > 0) {
                // For example, 4 palettes of 48 bytes mean 192 bytes are read here.
                mod.paletteData = new byte[mod.paletteCount * mod.paletteBytes];
                di.readFully(mod.paletteData);

                int pngLength = di.readInt();
                mod.pngData = new byte[pngLength];
                di.readFully(mod.pngData);

                mod.frames=new Image[mod.frameCount * mod.paletteCount];

                // Setting -1 makes setPalette(0) see a change and decode the first palette rather
                // than return early.
                mod.currentPalette = -1;
                mod.setPalette(0);
            }
            else {
                int len=di.readInt();
                byte[] data=new byte[len];
                di.readFully(data);
                mod.currentImage= Image.createImage(data, 0,data.length);
            }

            return mod;
        } catch (Throwable t) {
            // Any failure, including a checked IOException, is rethrown unchanged without being
            // declared.
            throw sneakyThrow(t);
        }
    }

    /**
     * 设定当前的调色板。
     */
    private void setPalette(int palettePos) {
        if (paletteBytes <= 0) return;
        if (palettePos == currentPalette) return;

        if (palettePos<0 || palettePos >= paletteCount) throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
        if (palettePos != currentPalette) {
            currentPalette = palettePos;
            currentImage = null;
            if(paletteImages[currentPalette]==null){
            	// All palettes share the same PNG bytes, so each decode first writes this palette
            	// into them and creates the Image from the bytes as they are at that moment.
            	patchPalette(pngData, paletteData, currentPalette, paletteBytes);
            	paletteImages[currentPalette] = Image.createImage(pngData, 0, pngData.length);
            	currentImage = paletteImages[currentPalette];
            	boolean allDecoded=true;
                for (int i = 0; i < paletteCount; i++) {
                    if (paletteImages[i] == null) {
                    	allDecoded=false;
                        break;
                    }
                }
                // 所有调色板的图像都已生成，不再需要原始数据
                if (allDecoded) {
                    paletteData = null;
                    pngData = null;
                }
            }else{
            	currentImage = paletteImages[currentPalette];
            }

            
        }
    }


    


	/**
	 * 复制除了 image 以外的数据。
	 */
    public final void copyFrom(PngBank other, int palettePos) {
        if (!uncompressed) {
            // The other bank's tables are shared by reference, not copied.
            moduleSizes = other.moduleSizes;
            offsets = other.offsets;
            setPalette(palettePos);
        }
    }


    /**
     * 释放 image 的资源
     */
    public final void release() {
        // Drops the references to the images and byte arrays; draw and the size getters need
        // moduleSizes, so they cannot be used afterwards.
        moduleSizes = null;
        offsets = null;
        paletteData = null;
        pngData = null;
        paletteImages = null;
        frames = null;

        paletteData = null;
        pngData = null;
        currentImage = null;
        frames=null;
    }


    //--------------------------------------------------------------------
    // 绘画

	/**
	 * 取得模块的宽度。
	 */
    public final int getModuleWidth(int moduleIndex) {
        if(moduleIndex*2>moduleSizes.length)
        	System.out.println("error:  获得指定的module的宽度失败");
        // Width sits in the even slot, so module 3 reads moduleSizes[6].
        return moduleSizes[moduleIndex*2];
    }

	/**
	 * 取得模块的高度。
	 */
    public final int getModuleHeight(int moduleIndex) {
        return moduleSizes[moduleIndex*2+1];
    }

	/**
	 * draw module
	 */
    public final void draw(Graphics g, int moduleIndex, int px, int py,int anchor, int transform) {
    	
    	short mwidth = moduleSizes[2 * moduleIndex];
    	short mheight = moduleSizes[2 * moduleIndex + 1];
    	
    	 // With no current image, the module is taken from frames at frameCount * currentPalette +
    	 // moduleIndex. Otherwise its rectangle at offsets is cut from the current image. The
    	 // value 20 is Graphics.TOP | Graphics.LEFT, so px,py is the top-left corner.
    	 if (currentImage == null){
             CGame.drawRegion(g, frames[frameCount * currentPalette + moduleIndex], 0, 0, mwidth, mheight, px, py, 20, transform);
    	 }else{
             short srcX = offsets[2 * moduleIndex];
             short srcY = offsets[2 * moduleIndex + 1];
             CGame.drawRegion(g, currentImage, srcX, srcY, mwidth, mheight, px, py, 20, transform);
    	 }
        
    }


    
    
    private static int[] crcTable;

    /**
     * 在 PNG 数据中找到 PLTE 块，写入指定的调色板并重新计算该块的 CRC。
     */
    private static void patchPalette(byte[] pic, byte[] palettedata, int pal_no, int pal_bytes) {
        // Chunks start after the 8-byte PNG signature. Each chunk is a 4-byte big-endian length, a
        // 4-byte type, the data and a 4-byte CRC, which is why the skip is length + 12.
        int p = 8;
        int pal_length;
        while (true) {
        	pal_length =
                ((pic[p] & 0xFF) << 24) +
                ((pic[p + 1] & 0xFF) << 16) +
                ((pic[p + 2] & 0xFF) << 8) +
                (pic[p + 3] & 0xFF);
            if (pic[p + 4] == 0x50 && pic[p + 5] == 0x4C && pic[p + 6] == 0x54 && pic[p + 7] == 0x45)
                break;
            p += pal_length + 12;
        }

        // Copies as many bytes as the existing chunk holds, so each stored palette needs at least
        // that many bytes.
        System.arraycopy(palettedata, pal_no * pal_bytes, pic, p + 8, pal_length);
        // CRC(checksum)，覆盖块类型和数据
        int start = p + 4;
        // The range covers the 4 type bytes plus the data, and the CRC itself starts at end.
        int end = start + pal_length + 4;
        
        // The reflected CRC-32 table that PNG checksums use is built once, on first use, and
        // shared by all banks.
        if(crcTable==null){
            crcTable = new int[256]; 
            for(int i = 0; i < 256; i++) { 
                int c = i; 
                for(int j = 0; j < 8; j++) 
                    if((c & 1) == 1) 
                        c = 0xEDB88320 ^ (c >>> 1); 
                    else 
                        c = c >>> 1; 
                crcTable[i] = c; 
            }

        }
        
        // The start value of all ones and the final inversion follow CRC-32.
        int c=0xFFFFFFFF;
        for(int i = start; i < end; i++) 
        	c = crcTable[(c ^ pic[i]) & 0xFF] ^ (c >>> 8); 
		c=0xFFFFFFFF^c;

		// The checksum is stored big-endian in the 4 bytes after the chunk data.
		pic[end] = (byte) (0xff & (c >> 24));
        pic[end + 1] = (byte) (0xff & (c >> 16));
        pic[end + 2] = (byte) (0xff & (c >> 8));
        pic[end + 3] = (byte) (0xff & c);
        

    }

    /**
     * 不声明地抛出受检异常。
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable passes through as it
        // is; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

}
