package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 文本工具类
 */
public final class TextUtil {
	
	private static Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * 一个汉子字符的宽
	 */
	public static final byte charWidth = (byte) font.stringWidth("字");

	/**
	 * The height is one pixel less than the font height so that lines sit tighter together.
	 */
	public static final byte lineHeight = (byte) (font.getHeight() - 1);// 一个汉字高度

	public static final byte halfCharWidth = (byte) (charWidth >> 1);

	private static byte halfLineHeight = (byte) (lineHeight >> 1);

	/**
	 * 获取字符串的宽度
	 * 
	 * @param string
	 *            要计算的字符串
	 */
	public static final short measureWidth(String string) {
		return (short) font.stringWidth(string);
	}

	/**
	 * 绘制text
	 * 
	 * @param graphics
	 *            画笔对象
	 * @param text
	 *            文本内容
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 * @param anchor
	 *            锚定位置和标识
	 * @param color
	 *            字符串颜色
	 */
	public static void drawText(Graphics graphics, String text, int x, int y,
			int anchor, int color) {
		graphics.setColor(color);

		// Flag 0x2 (Graphics.VCENTER) is not accepted by drawString, so it is replaced by TOP
		// (0x10) and y is raised by half a line.
		if ((anchor & 0x2) != 0) {
			y -= halfLineHeight;
			anchor = (anchor & ~0x2) | 0x10;
		}
		graphics.drawString(text, x, y, anchor);
	}
}
