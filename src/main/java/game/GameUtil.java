/*
 * Static helpers for random rolls, angle math on a 256-step circle, integer square root, rectangle
 * tests and text drawing. Angles run 0 to 255 with positive x at 0 and positive y at 64; sinScaled
 * and cosScaled use quarter-turn tables scaled by 4096, and atan2Angle searches a ratio table on
 * the same scale through atanLookup. withinAngle combines sqrt and atan2Angle. The text drawers
 * clip to a rect given as {x, y, width, height} and reset the clip to 0, 0, 400, 240, while
 * offsetRect and rectsIntersect treat a rect as two corners {x1, y1, x2, y2}. scrollText keeps its
 * position in static fields between calls.
 */
package game;

import com.nokia.mid.ui.DirectUtils;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {

    public static final Random random = new Random();
    /**
     * Marquee state shared by every scrollText call; it resets whenever a different string is
     * passed.
     */
    private static int scrollOffset = 0;
    private static String scrollingText = "";

    /**
     * 33 entries indexed by angle step 0 to 32 and compared against |minor| * 4096 / |major|, so
     * the steps cover up to an eighth of a turn.
     */
    private static final short[] atanTable = new short[] {
        0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465,
        1580, 1696, 1815, 1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095,
    };

    /**
     * 65 entries for steps 0 to 64, a quarter turn, read through the folding in sinScaled;
     * products are shifted right by 12.
     */
    private static final short[] sinTable = new short[] {
        0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474,
        1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966,
        3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856, 3889,
        3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096,
    };

    /**
     * Same layout for cosScaled, running from 4096 down to 0.
     */
    private static final short[] cosTable = new short[] {
        4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919,
        3889, 3856, 3821, 3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101, 3034,
        2966, 2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567,
        1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 200, 100, 0,
    };

    /**
     * Indexed by the value of a [C=n] tag in drawFormattedText; an index past the end throws.
     */
    private static int[] colors = new int[] {
        0, 16777215, 16711680, 4863, 44799, 65472, 65310, 9437439, 14745702, 16770048, 14368768,
        8947848,
    };

    private GameUtil() {
    }

    /**
     * A bound of 0 returns 0 instead of dividing by zero.
     */
    public static final int randomInt(int bound) {
        return bound == 0 ? 0 : Math.abs(random.nextInt()) % bound;
    }

    // angle of (dx, dy) on a 256-step circle
    public static final int atan2Angle(int dx, int dy) {
        // Divides the smaller magnitude by the larger so the ratio stays within 0..4096 for
        // atanLookup, then places the step in its octant. (10, 10) gives ratio 4096 and step 32;
        // (-10, 5) gives ratio 2048, atanLookup returns 19 and the result is 128 - 19 = 109; (10,
        // -10) gives 256 - 32 = 224; (0, 0) returns 0.
        return dx == 0 && dy == 0 ? 0 :
            (dx >= 0 ? dx : -dx) >= (dy >= 0 ? dy : -dy) ? (dx >= 0 ? dy >= 0 ? (atanLookup((dy >= 0 ? dy : -dy) * 4096 / (dx >= 0 ? dx : -dx))) :
                256 - (atanLookup((dy >= 0 ? dy : -dy) * 4096 / (dx >= 0 ? dx : -dx)))
                    : dy >= 0 ? 128 - (atanLookup((dy >= 0 ? dy : -dy) * 4096 / (dx >= 0 ? dx : -dx))) :
                        128 + (atanLookup((dy >= 0 ? dy : -dy) * 4096 / (dx >= 0 ? dx : -dx)))) :
                            (dx >= 0 ? dy >= 0 ? 64 - (atanLookup((dx >= 0 ? dx : -dx) * 4096 / (dy >= 0 ? dy : -dy))) :
                                256 - (64 - (atanLookup((dx >= 0 ? dx : -dx) * 4096 / (dy >= 0 ? dy : -dy))))
                                    : dy >= 0 ? 128 - (64 - (atanLookup((dx >= 0 ? dx : -dx) * 4096 / (dy >= 0 ? dy : -dy)))) :
                                        128 + (64 - (atanLookup((dx >= 0 ? dx : -dx) * 4096 / (dy >= 0 ? dy : -dy)))));
    }

    public static final int drawFormattedText(Graphics graphics, String text, short offsetY, short[] rect, int color) {
        int slashPos = 0;
        int equalsPos = 0;
        graphics.setColor(color);
        short x = rect[0];
        short y = rect[1];
        graphics.setClip(rect[0], rect[1], rect[2], rect[3]);
        short position = 0;

        while (position < text.length()) {
            if (text.charAt(position) == 91) {
                // control tag such as [C=n], [N] or [T=n]
                char tagChar = 0;
                // Scans to ']' and notes where '=' and '/' appear; a tag without ']' runs past the
                // end of the string and charAt throws.
                int tagEnd = position;

                do {
                    tagEnd++;
                    tagChar = text.charAt(tagEnd);

                    if (tagChar == 61) {
                        equalsPos = tagEnd;
                    } else if (tagChar == 47) {
                        slashPos = tagEnd;
                    }
                } while (tagChar != 93);

                // The positions are not reset between tags, so only those past this tag's '['
                // count. Without '=' the letter is the one after '/', as in [/N]; with neither,
                // tagChar is still ']' and the default branch ignores the tag.
                if (slashPos > position) {
                    tagChar = text.charAt(slashPos + 1);
                }

                short tagValue = -1;

                // With '=', the letter just before it wins and the text up to ']' is parsed; [C=2]
                // gives letter C and value 2, and non-numeric text makes parseShort throw
                // NumberFormatException.
                if (equalsPos > position) {
                    tagChar = text.charAt(equalsPos - 1);
                    String valueText = text.substring(equalsPos + 1, tagEnd);
                    tagValue = Short.parseShort(valueText);
                }

                switch (tagChar) {
                case 67:
                    if (tagValue != -1) {
                        graphics.setColor(colors[tagValue]);
                    }
                    else {
                        graphics.setColor(color);
                    }
                    break;
                case 73:
                    // 未使用
                    break;
                case 78:
                    if (tagValue != -1) {
                        for (short count = tagValue; count > 0; --count) {
                            y += TextUtil.lineHeight + 3;
                        }
                    }
                    else {
                        y += TextUtil.lineHeight + 3;
                    }

                    x = rect[0];
                    break;
                case 84:
                    if (tagValue != -1) {
                        int newX = tagValue * TextUtil.charWidth + x;
                        x = (short)(0xFFFF & newX);
                    }
                    else {
                        x += TextUtil.charWidth;
                    }
                    break;
                default:
                    break;
                }

                // position ends on ']', and the increment below moves past it.
                position = (short)tagEnd;
            } else {
                // Draws only when the row overlaps the rect vertically, but every character still
                // advances x and wraps.
                if (y + offsetY > rect[1] - TextUtil.lineHeight && y + offsetY < rect[1] + rect[3]) {
                    TextUtil.drawText(graphics, String.valueOf(text.charAt(position)), x, y + offsetY, 20, graphics.getColor());
                }

                int prevX = x;
                int advance;

                // Characters below 127 use the font's own width, others the fixed
                // TextUtil.charWidth.
                if (text.charAt(position) < '\u007f') {
                    advance = graphics.getFont().charWidth(text.charAt(position));
                } else {
                    advance = TextUtil.charWidth;
                }

                x = (short)(prevX + advance);

                // Wraps once less than one full character width remains on the row.
                if (x > rect[0] + rect[2] - TextUtil.charWidth) {
                    x = rect[0];
                    y += TextUtil.lineHeight + 3;
                }
            }

            ++position;
        }

        graphics.setClip(0, 0, 400, 240);
        return y + TextUtil.lineHeight + 3 - rect[1];
    }

    /**
     * Splits text into lines at '&' or '|' or where an estimated width passes the rect width,
     * counting half a character width for characters below 127. Each visible line is drawn centred
     * with anchor 17 (TOP | HCENTER), and text between '#' marks gets a second colour. Returns the
     * total height, each line taking TextUtil.lineHeight + 4.
     */
    public static final int drawTextLines(Graphics graphics, String text, short offsetY, short[] rect, int anchor, int color) {
        short lineY = rect[1];
        short maxWidth = rect[2];
        int lineWidth = 0;
        String line = null;
        graphics.setClip(rect[0], rect[1], rect[2], rect[3]);
        int lineStart = 0;
        short bottom = 0;

        for (int index = 0; index < text.length(); index++) {
            int charAdvance;

            if (text.charAt(index) < '\u007f') {
                charAdvance = TextUtil.halfCharWidth;
            } else {
                charAdvance = TextUtil.charWidth;
            }
            lineWidth += charAdvance;

            if (text.charAt(index) == 38 || text.charAt(index) == 124) {
                // The separator is left out of the line and the next line starts after it.
                line = text.substring(lineStart, index - 1 + 1);
                lineWidth = 0;
                lineStart = index + 1;
            } else if (lineWidth > maxWidth) {
                // Stepping back makes the loop reprocess the overflowing character as the first
                // one of the next line.
                index--;
                line = text.substring(lineStart, index + 1);
                lineWidth = 0;
                lineStart = index + 1;
            } else if (index == text.length() - 1) {
                line = text.substring(lineStart, index + 1);
                lineWidth = 0;
            }

            if (line != null) {
                short[] origin = new short[] {rect[0], rect[1]};

                // alignment is fixed to 0x11 here, not taken from the anchor argument
                if ((0x11 & 32) != 0) {
                    origin[1] += rect[3];
                }

                // With 0x11 only bit 1 applies, so every line is centred at rect[0] + rect[2] / 2.
                if ((0x11 & 1) != 0) {
                    origin[0] += rect[2] >> 1;
                } else if ((0x11 & 8) != 0) {
                    origin[0] += rect[2];
                }

                int lineX = origin[0];

                if (lineY > rect[1] - TextUtil.lineHeight && lineY < rect[1] + rect[3]) {
                    int secondHash = 0;
                    int firstHash = 0;
                    int hashCount = 0;

                    // text between a pair of '#' is drawn in the highlight colour
                    for (int k = 0; k < line.length(); k++) {
                        // The first '#' of each pair sets firstHash and the second sets
                        // secondHash, so with four marks the later pair is used.
                        if (line.charAt(k) == 35) {
                            if (hashCount % 2 == 0) {
                                firstHash = k;
                            } else {
                                secondHash = k;
                            }

                            hashCount++;
                        }
                    }

                    if (secondHash > 0) {
                        // Pieces are placed so the whole line stays centred on lineX: with full
                        // width W and prefix widths w0 (up to the first '#') and w1 (up to the
                        // second), the three pieces are centred at lineX - (W - w0) / 2, lineX +
                        // (w0 + w1 - W) / 2 and lineX + w1 / 2. These widths include the '#'
                        // characters.
                        TextUtil.drawText(graphics, line.substring(0, firstHash), lineX - (graphics.getFont().stringWidth(line) - graphics.getFont().stringWidth(line.substring(0, firstHash))) / 2, lineY, 17, 0xB09668);
                        TextUtil.drawText(graphics, line.substring(firstHash + 1, secondHash), lineX + (graphics.getFont().stringWidth(line.substring(0, firstHash)) + graphics.getFont().stringWidth(line.substring(0, secondHash)) - graphics.getFont().stringWidth(line)) / 2, lineY, 17, 0xBCFFD7);
                        TextUtil.drawText(graphics, line.substring(secondHash + 1, line.length()), lineX + graphics.getFont().stringWidth(line.substring(0, secondHash)) / 2, lineY, 17, 0xB09668);
                    } else {
                        TextUtil.drawText(graphics, line, lineX, lineY, 17, 0xB09668);
                    }
                }

                // Height is counted even for lines outside the vertical clip.
                bottom = (short)(TextUtil.lineHeight + 4 + lineY);
                lineY = bottom;
                line = null;
            }
        }

        graphics.setClip(0, 0, 400, 240);
        return bottom - rect[1];
    }

    // reads a big-endian value of 1, 2 or more bytes; 1 and 2 byte values are sign-extended
    public static final int bytesToInt(byte[] data, int offset, int length) {
        int result = 0;
        for (int index = length - 1; index >= 0; index--) {
            // The byte at offset + length - 1 is least significant; 255 << shift masks off the
            // sign bits that data[...] << shift brings in. Example: {0xFF, 0x10} with length 2
            // builds 0xFF10, which the short cast turns into -240. A length of 3 is returned
            // without sign extension.
            int shift = length - index - 1 << 3;
            result |= 255 << shift & data[offset + index] << shift;
        }

        switch (length) {
        case 1:
            result = (byte) result;
            break;
        case 2:
            result = (short) result;
            break;
        default:
            break;
        }

        return result;
    }

    // returns null if the image cannot be loaded
    public static final Image loadImage(String name) {
        Image image = null;
        try {
            // Looks up the resource /bin/<name>.png.
            image = Image.createImage("/bin/" + name + ".png");
        } catch (Exception e) {
        }
        return image;
    }

    // fills through DirectGraphics, which takes an ARGB colour
    public static final void fillRect(Graphics graphics, int x, int y, int width, int height, int argb) {
        int[] xPoints = {x, x + width, x + width, x};
        int[] yPoints = {y, y, y + height, y + height};
        DirectUtils.getDirectGraphics(graphics).fillPolygon(xPoints, 0, yPoints, 0, 4, argb);
    }

    /**
     * Draws text shifted left by scrollOffset and moves it 6 pixels per call; once the whole
     * string width has scrolled past, the offset becomes -width so the text comes back in from the
     * right edge. The clip stops 3 pixels short of width.
     */
    public static final void scrollText(Graphics graphics, String text, int x, int y, int width, int height) {
        if (text == null || text == "") {
            return;
        }

        if (!scrollingText.equals(text)) {
            scrollOffset = 0;
            scrollingText = text;
        }

        graphics.setClip(x, y, width - 3, height);
        graphics.drawString(text, x - scrollOffset, y, 20);
        scrollOffset += 6;

        if (scrollOffset > GameFonts.font.stringWidth(text)) {
            scrollOffset = -width;
        }

        graphics.setClip(0, 0, 400, 240);
    }

    /**
     * Turns anchor bits into a point in rect: 8 (RIGHT) uses the right edge, 1 (HCENTER) the
     * centre, 32 (BOTTOM) the bottom and 2 (VCENTER) the middle, otherwise the top-left; then
     * draws with the same anchor, shifted by offsetX and clipped to rect.
     */
    public static final void drawAligned(Graphics graphics, String text, short offsetX, short[] rect, int anchor, int color) {
        graphics.setClip(rect[0], rect[1], rect[2], rect[3]);
        short x = rect[0];
        short y = rect[1];

        if ((anchor & 8) != 0) {
            x += rect[2];
        } else if ((anchor & 1) != 0) {
            x += rect[2] >> 1;
        }

        if ((anchor & 32) != 0) {
            y += rect[3];
        } else if ((anchor & 2) != 0) {
            y += rect[3] >> 1;
        }

        TextUtil.drawText(graphics, text, x + offsetX, y, anchor, color);
        graphics.setClip(0, 0, 400, 240);
    }

    /**
     * Same anchor placement as drawAligned, but without clipping or an x shift.
     */
    public static final void drawInRect(Graphics graphics, String text, short[] rect, int anchor, int color) {
        short x = rect[0];
        short y = rect[1];

        if ((anchor & 8) != 0) {
            x += rect[2];
        } else if ((anchor & 1) != 0) {
            x += rect[2] >> 1;
        }

        if ((anchor & 32) != 0) {
            y += rect[3];
        } else if ((anchor & 2) != 0) {
            y += rect[3] >> 1;
        }

        TextUtil.drawText(graphics, text, x, y, anchor, color);
    }

    /**
     * Moves both corners of a {x1, y1, x2, y2} rect; null is ignored.
     */
    public static void offsetRect(short[] rect, int dx, int dy) {
        if (rect != null) {
            rect[0] += dx;
            rect[1] += dy;
            rect[2] += dx;
            rect[3] += dy;
        }
    }

    /**
     * A zero or negative value never passes and value >= range always does, which also keeps a
     * range of 0 from being divided by. Otherwise a roll of 0..range-1 passes when <= value, so
     * the odds are (value + 1) / range, e.g. 31/100 for value 30 and range 100.
     */
    public static final boolean chance(int value, int range) {
        return value <= 0 ? false : value >= range ? true :
            Math.abs(random.nextInt()) % range <= value;
    }

    /**
     * Inclusive on all edges, with the two corners in either order.
     */
    public static final boolean pointInRect(int px, int py, int x1, int y1, int x2, int y2) {
        return (x1 > x2 ? px <= x1 && px >= x2 : px >= x1 && px <= x2) &&
            (y1 > y2 ? py <= y1 && py >= y2 : py >= y1 && py <= y2);
    }

    /**
     * Fails when the distance from sqrt exceeds range; otherwise the angle difference is folded to
     * 0..128 so it wraps across 0 and is compared with half of fov. Example: facing 250 with the
     * target at 10 gives 240, folded to 16, which is within a fov of 40.
     */
    public static final boolean withinAngle(int angle, int x, int y, int fov, int range, int targetX, int targetY) {
        int dx = targetX - x;
        int dy = targetY - y;

        if (sqrt(Math.abs(dx * dx) + Math.abs(dy * dy)) > range) {
            return false;
        }

        int diff = angle - atan2Angle(dx, dy);

        if (diff < 0) {
            diff = -diff;
        }

        if (diff > 128) {
            diff = 256 - diff;
        }

        return diff <= fov >> 1;
    }

    /**
     * Both rects are {x1, y1, x2, y2} with x1 <= x2 and y1 <= y2; shared edges count as overlap,
     * and a null rect never overlaps.
     */
    public static final boolean rectsIntersect(short[] first, short[] second) {
        return first != null && second != null && first[0] <= second[2] &&
            second[0] <= first[2] && first[1] <= second[3] && second[1] <= first[3];
    }

    /**
     * Breaks text into lines no wider than rect[2] by the current font, treating A-Z and a-z as
     * word characters. When a non-letter pushes the line over, it moves to the next line; when a
     * letter does, the line ends at the last non-letter in it. With no such break, the word keeps
     * growing past the width.
     */
    public static String[] wrapText(Graphics graphics, String text, short[] rect) {
        Vector lines = new Vector();
        int lineStart = 0;
        int lineWidth = 0;
        int wordBreak = -1;
        String line = null;

        for (int index = 0; index < text.length(); ++index) {
            char ch = text.charAt(index);
            lineWidth += graphics.getFont().charWidth(ch);

            // Any character outside A-Z and a-z is a possible break point.
            if (ch < 65 || ch > 122 || (ch > 90 && ch < 97)) {
                wordBreak = index;
            }

            if (lineWidth > rect[2] && index < text.length()) {
                ch = text.charAt(index);
                if ((ch < 65 || ch > 90) && (ch < 97 || ch > 122)) {
                    --index;
                    line = text.substring(lineStart, index + 1);
                    lineStart = index + 1;
                    lineWidth = 0;
                } else if (wordBreak >= lineStart) {
                    line = text.substring(lineStart, wordBreak + 1);
                    lineStart = wordBreak + 1;
                    lineWidth = 0;
                    index = wordBreak;
                }
            } else if (index == text.length() - 1) {
                line = text.substring(lineStart, index + 1);
                lineWidth = 0;
            }

            if (line != null) {
                lines.addElement(line);
                line = null;
            }
        }

        String[] result = new String[lines.size()];

        for (int k = 0; k < lines.size(); ++k) {
            result[k] = (String)lines.elementAt(k);
        }

        return result;
    }

    // integer square root by Newton iteration
    public static final int sqrt(int value) {
        // Returns 0 for zero or negative input.
        if (value <= 0) {
            return 0;
        }
        int estimate = value;
        while (true) {
            // The estimate falls from value until it stops decreasing, giving the floor of the
            // root: for 10 it goes 10, 5, 3, then 3 again, so the result is 3.
            int next = (value / estimate + estimate) >> 1;
            if (next >= estimate || next <= 0) {
                return estimate;
            }
            estimate = next;
        }
    }

    public static final int cosScaled(int value, int angle) {
        // Folds an angle in 0..255 into 0..64 and fixes the sign afterwards; angles outside 0..255
        // give an out-of-range index. Example: cosScaled(100, 96) folds to 32, 100 * 2896 >> 12 is
        // 70, and 96 lies in the negative half, giving -70.
        int folded = angle >= 128 ? 256 - angle : angle;
        if (folded > 64) {
            folded = 128 - folded;
        }

        int result = value * cosTable[folded] >> 12;
        return angle > 64 && angle < 192 ? -result : result;
    }

    public static final void swap(short[] values, int first, int second) {
        short temp = values[first];
        values[first] = values[second];
        values[second] = temp;
    }

    // binary search in the arctangent table for the closest angle step
    private static final int atanLookup(int ratio) {
        int low = 0;
        int high = 32;
        int mid = 16;
        int step = 16;

        // Halving steps of 8, 4, 2 and 1 narrow low and high around ratio, then the nearer of the
        // two wins, with ties going to low. For 2048 the bracket ends at 18 (1937) and 19 (2061),
        // so 19 is returned; ratios above 4095 return 32.
        while (step > 0) {
            step >>= 1;
            if (atanTable[mid] > ratio) {
                high = mid;
                mid -= step;
            } else {
                low = mid;
                mid += step;
            }
        }

        int highDiff = atanTable[high] - ratio;
        int lowDiff = ratio - atanTable[low];
        return highDiff < lowDiff ? high : low;
    }

    public static final int sinScaled(int value, int angle) {
        // Same folding as cosScaled, but the sign flips for angles past 128. Example:
        // sinScaled(100, 192) folds to 64, 100 * 4096 >> 12 is 100, negated to -100.
        int folded = angle >= 128 ? 256 - angle : angle;
        if (folded > 64) {
            folded = 128 - folded;
        }

        int result = value * sinTable[folded] >> 12;
        return angle > 128 ? -result : result;
    }
}
