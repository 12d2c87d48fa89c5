/*
 * Creates the small system font once and derives from it the line height, the width of one wide
 * glyph, and a baseline offset for vertically centred text.
 */
package game;

import javax.microedition.lcdui.Font;

/**
 * 游戏字体及文字度量
 * 
 */
public final class GameFonts {

	/**
	 * 小号字体
	 */
	public static final Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	static {
		/* 粗体中号 */
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		/* 大号粗体 */
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	}

	/**
	 * 字体行间距
	 */
	public static final int lineHeight = GameFonts.font.getHeight() - 1;

	public static final int charWidth = GameFonts.font.stringWidth("宽");

	/**
	 * textY subtracts half the line height from this baseline: baseline 14 with lineHeight 15
	 * gives 14 - 7 = 7.
	 */
	private static final int baseline = GameFonts.font.getBaselinePosition();

	/**
	 * 文字垂直居中时的基线偏移
	 */
	public static final int textY = baseline - (lineHeight >> 1);
}
