/*
 * Loads a bitmap font resource into static buffers. The resource holds a byte font size, a short
 * glyph count, that many short offsets, and then the glyph bitmaps stored back to back.
 */
package game;

import java.io.DataInputStream;

/**
 *  从字库文件中生产字库的类
 *
 */
public final class FontLoader {

  /**
   * 字号大小
   */
  private static byte fontSize;

  /**
   * 字符库
   */
  private static byte[] glyphData;

  /**
   * 字符偏移表
   */
  private static short[] glyphOffsets;

  /**
   * 字库文件路径
   */
  private static String fontPath = "/bin/font.bin";

  static {
    short[] charFreqs = {
        -1040, -1295, -1550,  -1805, -2060, -2315, -2570, -2825, -3080, -3335, -3590,
        -3845 };
  }

  /**
   * 将字库文件加载到字形缓冲中
   */
  public static void loadFont() {
    DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(fontPath));
    try {
      // 先读字号
      fontSize = dis.readByte();
      // 其次读字符集大小
      short charsetSize;
      charsetSize = dis.readShort();
      // 初始化字符缓冲区和图形缓冲区
      glyphOffsets = new short[charsetSize];
      for (int i = 0; i < charsetSize; i++)
      {
        glyphOffsets[i] = dis.readShort();
      }

      int i = 0;
    
      // Each glyph takes fontSize rows of ((fontSize - 1) >> 3) + 1 bytes: size 12 gives 12 × 2 =
      // 24 bytes per glyph.
      glyphData = new byte[fontSize * (((fontSize - 1) >> 3) + 1) * charsetSize];
      while (true) {
        if (i == charsetSize) {
          break;
        }
        // 读字模数据
        int glyphBytes = glyphData.length / charsetSize;
        // Glyph i fills its own fixed slot; a file that ends early makes readFully throw.
        dis.readFully(glyphData, i * glyphBytes, glyphBytes);
        i++;
      }

    } catch (Exception e) {
      // Any read failure only prints this message, and fields already read keep their values.
      System.out.println("字库初始化失败！");
    }
    try {
      dis.close();
    } catch (Exception e) {
    }
  }
}
