/*
 * Draws a rippling water image. initBuffer sizes an off-screen buffer to the source image and
 * fills it with a flat colour, so it must run before drawWave. drawWave copies the source into the
 * buffer in 3-pixel strips, shifted sideways by a sine offset, then draws the buffer to the
 * target. adjustBrightness returns a copy with bias added to each colour channel.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 波纹水面效果类
 */
public final class WaveEffect {
	private static int bufferWidth;// 缓冲区宽度
	private static Graphics bufferGraphics;// 缓冲区画笔
	private static Image buffer;// 缓冲区图像
	private static int bufferHeight;// 缓冲区高度
	private static int offset;// 偏移量

	/** 当前波浪相位 */
	private static int phase = 0;

	/**
	 * 调节图片的亮度
	 * 
	 * @param src
	 *            原图感兴趣区域图片
	 * @param scaler
	 *            未使用
	 * 
	 * @param bias
	 *            原图像素值的偏移量
	 */
	public static Image adjustBrightness(Image src, double scaler, int bias) {
		int w = src.getWidth(), h = src.getHeight();
		int pixels[] = new int[w * h];
		src.getRGB(pixels, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int clr = pixels[x + (y * w)];
				// The arithmetic shift sign-extends alpha, and the later << 24 drops the extra
				// bits, so alpha comes back unchanged.
				int alpha = clr >> 24;
				int red = (clr >> 16) & 0xff;
				int green = (clr >> 8) & 0xff;
				int blue = clr & 0xff;
				red = red + bias;
				green = green + bias;
				blue = blue + bias;

				// Channels are clamped to 0..255: bias 40 on red 230 gives 255.
				if (red > 255) {
					red = 0xff;
				} else if (red < 0) {
					red = 0x00;
				}
				if (green > 255) {
					green = 0xff;
				} else if (green < 0) {
					green = 0x00;
				}
				if (blue > 255) {
					blue = 0xff;
				} else if (blue < 0) {
					blue = 0x00;
				}
				pixels[x + y * w] = alpha << 24 | (red << 16) | (green << 8) | blue;
			}
		}
		return Image.createRGBImage(pixels, w, h, true);
	}

	/**
	 * 绘制波纹效果
	 * 
	 * @param graphics
	 *            画笔对象
	 * @param image
	 *            原始图像
	 * @param dx
	 *            未使用
	 * @param dy
	 *            未使用
	 * @param waveType
	 *            未使用
	 */
	public static void drawWave(Graphics graphics, Image image, int dx, int dy,
			int waveType) {
		// 绘制波纹
		double angle = phase * Math.PI / 6;
		for (int i = 0; i < bufferHeight - 3; i += 3) {
			// The amplitude grows downward as i / 28 + 1: strip 0 swings at most 1 pixel and strip
			// 56 at most 3. The phase adds 30 degrees per call.
			offset = (int) ((i / 28.0 + 1) * Math.sin(bufferHeight / 28.0
					* (bufferHeight - i) / (i + 1) + angle));
			bufferGraphics.drawRegion(image, 0, i, bufferWidth, 3, 0, offset,
					i, 0);
		}
		// phase cycles 0..11, one full sine turn every 12 calls. The buffer is then drawn at
		// 200,140 with anchor 17, which is HCENTER | TOP.
		phase = ++phase % 12;
		// 将缓冲图像绘制到目标图像
		graphics.drawRegion(buffer, 0, 0, bufferWidth, bufferHeight, 0, 200,
				140, 17);
	}

	/**
	 * 初始化波纹水面图像
	 * 
	 * @param image
	 *            原始图像
	 */
	public static void initBuffer(Image image) {
		bufferWidth = image.getWidth();
		bufferHeight = image.getHeight();
		buffer = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = buffer.getGraphics();
		bufferGraphics.setColor(0x8DF3F5);
		bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
	}
}
