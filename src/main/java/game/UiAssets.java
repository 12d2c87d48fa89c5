/*
 * Holds the sprite tables and UI texts for a 400x240 panel, and draws from them. Each row of
 * moduleData_LRUI is either a cut-out of an image sheet or a layer group, and frameData_LRUI
 * places modules around the panel centre. When the class loads, the static block turns every layer
 * group used in a frame into a panel-space box in frameIndex, loads image slot 2, and fills the
 * menu, stage and counter tables. drawFrame reads that index, then draws each image module of one
 * frame. drawWrappedText breaks a string into lines inside a clip box, and updateNumber keeps the
 * digits of a value in num and the change direction in changeDirection.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static and is set up once, the first time the class is used; ready is the last
 * thing the static block sets.
 */
public final class UiAssets {

    // direction of the last value change: 1 up, -1 down, 0 none
    private static byte changeDirection;

    // frame key (group << 16 | state << 8 | frame) -> boxes of the layer-group modules, [i][id,x,y,w,h]
    private static Hashtable frameIndex;

    // {image index, src x, src y, w, h[, transform]}; rows with a negative image index are layer groups
    // whose width and height are at [4] and [5]
    private static short[][] moduleData_LRUI = {{2, 0, 0, 120, 160}, {2, 0, 0, 120, 160, 2}, {2, 0, 0, 120, 160, 5},
            {-1, 0, 0, 0, 120, 30}, {2, 0, 0, 120, 160, 4}, {2, 120, 91, 16, 59}, {2, 120, 91, 16, 59, 1},
            {2, 120, 91, 16, 59, 2}, {2, 120, 91, 16, 59, 3}, {2, 147, 91, 16, 62, 3}, {2, 147, 91, 16, 62, 1},
            {2, 147, 91, 6, 62}, {2, 147, 91, 6, 62, 4}, {2, 136, 91, 10, 21}, {2, 136, 128, 10, 25},
            {2, 45, 174, 50, 8, 4}, {2, 45, 174, 50, 8}, {2, 121, 154, 34, 18}, {2, 124, 154, 31, 18},
            {2, 121, 154, 34, 18, 4}, {2, 0, 160, 45, 22}, {2, 0, 160, 45, 22, 4}, {2, 45, 160, 25, 13},
            {2, 70, 160, 25, 13}, {2, 137, 75, 10, 14, 2}, {2, 120, 75, 16, 16, 2}, {2, 144, 33, 11, 11, 2},
            {2, 148, 81, 3, 8, 2}, {2, 136, 126, 10, 27}, {2, 136, 91, 10, 20}, {-1, 0, 0, 0, 188, 192},
            {-1, 0, 0, 0, 20, 27}, {2, 120, 91, 16, 59, 4}, {2, 120, 91, 16, 59, 5}, {2, 146, 91, 7, 62, 5},
            {2, 146, 91, 7, 62, 4}, {2, 146, 91, 7, 62, 1}, {2, 146, 91, 7, 62, 3}, {2, 0, 160, 45, 23, 4},
            {2, 120, 75, 16, 16}, {2, 144, 33, 11, 11}, {2, 148, 81, 3, 8}, {2, 137, 75, 10, 14}, {2, 136, 127, 10, 26},
            {-1, 0, 0, 0, 80, 24}, {2, 0, 160, 45, 23}, {3, 0, 0, 176, 124}, {2, 119, 91, 17, 59},
            {-1, 0, 0, 0, 196, 64}, {-1, 0, 0, 0, 6, 6}, {2, 146, 91, 7, 62}, {2, 135, 127, 11, 26},
            {2, 45, 174, 50, 8, 5}, {2, 45, 174, 50, 8, 2}, {2, 119, 91, 17, 59, 4}, {2, 119, 91, 17, 59, 5},
            {2, 119, 91, 17, 59, 2}, {2, 144, 45, 11, 30}, {2, -1, 160, 46, 23}, {2, -1, 160, 46, 23, 4},
            {2, 120, 31, 18, 10}, {2, 120, 0, 31, 31}, {2, 136, 91, 10, 52}, {2, 136, 112, 10, 41}, {2, 44, 174, 51, 8},
            {2, 121, 41, 23, 34}, {2, 121, 41, 23, 34, 4}, {2, 0, 185, 78, 18}, {2, 41, 185, 37, 18},
            {-1, 0, 0, 0, 140, 75}, {2, 44, 185, 19, 18, 4}, {2, 0, 185, 9, 18, 4}, {2, 40, 185, 38, 18, 4},
            {2, 40, 185, 38, 18}, {-1, 0, 0, 0, 7, 11}, {2, 79, 184, 25, 13}, {2, 105, 184, 25, 13},
            {2, 130, 187, 25, 13}, {2, 130, 173, 25, 13}, {1, 0, 76, 140, 75}, {1, 0, 304, 140, 75}, {1, 0, 0, 140, 75},
            {1, 0, 228, 140, 75}, {1, 0, 152, 140, 75}, {4, 0, 76, 140, 75}, {4, 0, 304, 140, 75}, {4, 0, 0, 140, 75},
            {4, 0, 228, 140, 75}, {4, 0, 152, 140, 75}, {2, 121, 173, 7, 10}, {2, 136, 110, 10, 43},
            {2, 136, 91, 10, 62}, {2, 45, 174, 50, 9}, {2, 136, 91, 10, 54}, {2, 136, 111, 10, 21},
            {-1, 0, 0, 0, 208, 69}, {-1, 0, 0, 32, 75, 75}, {2, 45, 174, 50, 9, 4}, {2, 45, 174, 50, 9, 5},
            {2, 45, 174, 50, 9, 2}, {2, 120, 154, 35, 18}, {2, 120, 154, 35, 18, 2}, {2, 124, 154, 31, 18, 2}};

    //----------------------------------------data-------------------------------------------------
    // [group][state][frame] -> (module index, x, y) triples, relative to the panel centre
    private static short[][][][] frameData_LRUI = {{{{0, -60, -80, 1, 60, 80, 2, -60, 80, 3, -1, -90, 3, -2, -54, 3, -2, -18, 3,
            -2, 20, 3, -2, 56, 3, -2, 93, 4, 60, -80, 5, -73, -99, 6, -73, 136, 7, 70, 93, 8, 27, -99, 9, -35, -96, 9,
            -61, -96, 10, -15, 137, 10, 15, 137, 11, -77, -40, 11, -77, 21, 11, -77, 76, 12, 74, -81, 12, 74, -81, 12,
            74, -24, 12, 74, 33, 13, -65, -103, 14, -65, -81, 13, 63, -103, 14, 63, -80, 15, 33, -109, 16, -11, -109,
            16, -35, -109, 16, -11, -72, 16, -35, -72, 15, 33, -72, 17, -43, -96, 17, -43, -85, 18, -12, -96, 18, -12,
            -85, 18, 18, -85, 18, 18, -96, 19, 41, -96, 19, 41, -85, 20, -89, 138, 21, 86, 138, 22, 90, 139, 23, -94,
            139, 24, -92, 18, 25, -34, 132, 26, 101, 37, 25, -27, -136, 25, 95, 24, 27, 39, 137},
            {0, -60, -80, 1, 60, 80, 2, -60, 80, 3, -1, -90, 3, -2, -54, 3, -2, -18, 3, -2, 20, 3, -2, 56, 3, -2, 93, 4,
            60, -80, 5, -73, -99, 6, -73, 136, 7, 70, 93, 8, 27, -99, 9, -35, -96, 9, -61, -96, 10, -15, 137, 10, 15,
            137, 11, -77, -40, 11, -77, 21, 11, -77, 76, 12, 74, -81, 12, 74, -81, 12, 74, -24, 12, 74, 33, 13, -65,
            -66, 13, 63, -66, 14, 63, -45, 15, 33, -36, 16, -11, -36, 16, -35, -36, 16, -11, -72, 16, -15, -72, 15, 33,
            -72, 17, -43, -59, 17, -43, -49, 18, -12, -59, 18, -12, -49, 18, 18, -49, 18, 18, -59, 19, 41, -59, 19, 41,
            -49, 20, -89, 138, 21, 86, 138, 22, 90, 139, 23, -94, 139, 24, -92, 18, 25, -34, 132, 26, 101, 37, 25, -27,
            -136, 25, 95, 24, 27, 39, 137, 16, -35, -72, 14, -65, -45},
            {0, -60, -80, 1, 60, 80, 2, -60, 80, 3, -1, -90, 3, -2, -54, 3, -2, -18, 3, -2, 20, 3, -2, 56, 3, -2, 93, 4,
            60, -80, 5, -73, -99, 6, -73, 136, 7, 70, 93, 8, 27, -99, 9, -35, -96, 9, -61, -96, 10, -15, 137, 10, 15,
            137, 11, -77, -40, 11, -77, 21, 11, -77, 76, 12, 74, -81, 12, 74, -81, 12, 74, -24, 12, 74, 33, 13, -65,
            -30, 13, 63, -30, 14, 63, -9, 15, 33, -36, 16, -11, -36, 16, -35, -36, 16, -15, 0, 15, 33, 0, 17, -43, -23,
            17, -43, -13, 18, -12, -23, 18, -12, -13, 18, 18, -13, 18, 18, -23, 19, 41, -23, 19, 41, -13, 20, -89, 138,
            21, 86, 138, 22, 90, 139, 23, -94, 139, 24, -92, 18, 25, -34, 132, 26, 101, 37, 25, -27, -136, 25, 95, 24,
            27, 39, 137, 16, -35, 0, 14, -65, -9},
            {0, -60, -80, 1, 60, 80, 2, -60, 80, 3, -1, -90, 3, -2, -54, 3, -2, -18, 3, -2, 20, 3, -2, 56, 3, -2, 93, 4,
            60, -80, 5, -73, -99, 6, -73, 136, 7, 70, 93, 8, 27, -99, 9, -35, -96, 9, -61, -96, 10, -15, 137, 10, 15,
            137, 11, -77, -40, 11, -77, 21, 11, -77, 76, 12, 74, -81, 12, 74, -81, 12, 74, -24, 12, 74, 33, 13, -65, 7,
            13, 63, 7, 14, 63, 28, 15, 33, 37, 16, -11, 37, 16, -35, 37, 16, -15, 1, 15, 33, 1, 17, -43, 14, 17, -43,
            24, 18, -12, 14, 18, -12, 24, 18, 18, 24, 18, 18, 14, 19, 41, 14, 19, 41, 24, 20, -89, 138, 21, 86, 138, 22,
            90, 139, 23, -94, 139, 24, -92, 18, 25, -34, 132, 26, 101, 37, 25, -27, -136, 25, 95, 24, 27, 39, 137, 16,
            -35, 1, 14, -65, 28},
            {0, -60, -80, 1, 60, 80, 2, -60, 80, 3, -1, -90, 3, -2, -54, 3, -2, -18, 3, -2, 20, 3, -2, 56, 3, -2, 93, 4,
            60, -80, 5, -73, -99, 6, -73, 136, 7, 70, 93, 8, 27, -99, 9, -35, -96, 9, -61, -96, 10, -15, 137, 10, 15,
            137, 11, -77, -40, 11, -77, 21, 11, -77, 76, 12, 74, -81, 12, 74, -81, 12, 74, -24, 12, 74, 33, 13, -65, 43,
            13, 63, 43, 14, 63, 65, 15, 33, 37, 16, -11, 37, 16, -35, 37, 16, -15, 74, 15, 33, 74, 17, -43, 50, 17, -43,
            61, 18, -12, 50, 18, -12, 61, 18, 18, 61, 18, 18, 50, 19, 41, 50, 19, 41, 61, 20, -89, 138, 21, 86, 138, 22,
            90, 139, 23, -94, 139, 24, -92, 18, 25, -34, 132, 26, 101, 37, 25, -27, -136, 25, 95, 24, 27, 39, 137, 16,
            -35, 74, 14, -65, 65},
            {0, -60, -80, 1, 60, 80, 2, -60, 80, 3, -1, -90, 3, -2, -54, 3, -2, -18, 3, -2, 20, 3, -2, 56, 3, -2, 93, 4,
            60, -80, 5, -73, -99, 6, -73, 136, 7, 70, 93, 8, 27, -99, 9, -35, -96, 9, -61, -96, 10, -15, 137, 10, 15,
            137, 11, -77, -40, 11, -77, 21, 11, -77, 76, 12, 74, -81, 12, 74, -81, 12, 74, -24, 12, 74, 33, 13, -65, 81,
            13, 63, 81, 14, 63, 102, 15, 33, 111, 16, -11, 111, 16, -35, 111, 16, -15, 75, 15, 33, 75, 17, -43, 50, 17,
            -43, 61, 18, -12, 50, 18, -12, 61, 18, 18, 61, 18, 18, 50, 19, 41, 50, 19, 41, 61, 20, -89, 138, 21, 86,
            138, 22, 90, 139, 23, -94, 139, 24, -92, 18, 25, -34, 132, 26, 101, 37, 25, -27, -136, 25, 95, 24, 27, 39,
            137, 16, -35, 75, 14, -65, 102}},
            {{0, -60, -80, 4, 60, -80, 2, -60, 80, 3, 1, -126, 1, 60, 80, 28, -63, -118, 29, -63, -140, 16, 6, -146, 30,
            2, 11, 31, 30, 132, 31, -30, 133, 16, -34, -146, 15, 36, -146, 29, 66, -140, 28, 66, -118, 16, 6, -108, 16,
            -33, -108, 15, 36, -108, 5, -91, -63, 32, 95, -63, 7, 95, 84, 33, -91, 84, 34, -96, 28, 34, -96, -8, 35, 99,
            -5, 35, 99, 42, 36, 28, 138, 36, -31, 138, 36, -81, 138, 37, -80, -61, 37, -21, -61, 37, 28, -61, 38, 87,
            138, 22, 90, 139, 39, -90, -126, 39, 85, -107, 40, 97, -102, 41, -105, 78, 42, 53, 134}},
            {{0, -60, -80, 4, 60, -80, 2, -60, 80, 3, 1, -126, 1, 60, 80, 29, -64, -139, 43, -64, -116, 16, 9, -145, 44,
            -47, -48, 44, 41, -48, 44, -47, -9, 44, 41, -9, 44, -47, 31, 44, 41, 31, 44, -47, 70, 44, 41, 69, 16, -34,
            -145, 15, 36, -145, 16, 9, -107, 16, -34, -107, 15, 36, -107, 29, 66, -139, 43, 66, -116, 32, 89, -66, 5,
            -96, -66, 33, -96, 86, 7, 89, 86, 34, -101, 32, 34, -101, -16, 35, 93, -11, 35, 93, 32, 36, -86, 140, 36,
            -24, 140, 36, 22, 140, 37, -86, -64, 37, -29, -64, 37, 22, -64, 45, -88, 138, 38, 86, 138, 22, 90, 139, 23,
            -92, 139, 39, -90, -112, 39, 81, -128, 40, 93, -119, 41, 32, 133, 42, -42, 129}}},
            {{{0, -60, -80, 4, 60, -80, 2, -60, 80, 1, 60, 80, 46, 1, -21, 47, -88, -61, 48, 0, 90, 49, -26, -75, 49,
            -23, -62, 49, -11, -50, 49, -8, -34, 49, -38, -38, 49, -59, -20, 49, -69, 0, 49, -48, 13, 49, -26, 24, 49,
            -15, 2, 49, 8, -17, 49, 27, -25, 49, 37, -14, 49, 46, -4, 49, 28, 6, 32, 87, -61, 3, 0, -126, 33, -87, 18,
            7, 87, 18, 35, 91, -17, 50, -92, -17, 36, -77, 72, 36, -30, 72, 36, 21, 72, 37, 20, -59, 37, -38, -59, 37,
            -78, -59, 13, -65, -139, 51, -66, -116, 16, 6, -145, 16, -35, -145, 15, 35, -145, 52, 6, -107, 52, -35,
            -107, 53, 35, -107, 13, 65, -139, 51, 64, -116, 47, -98, 80, 54, 97, 80, 55, -98, 99, 56, 97, 99, 36, -88,
            153, 36, -41, 153, 36, 4, 153, 36, 30, 153, 37, 30, 82, 37, -15, 82, 37, -58, 82, 37, -90, 82, 57, -80,
            -104, 57, -80, -134, 57, 80, -134, 57, 80, -105, 58, -88, 139, 59, 88, 139, 22, 90, 140, 23, -92, 140, 60,
            -26, -75, 60, -22, -62, 60, -11, -51, 60, -8, -34, 60, -38, -39, 60, -69, 0, 60, -48, 12, 60, -59, -20, 60,
            -26, 24, 60, -14, 1, 60, 8, -17, 60, 27, -26, 60, 37, -15, 60, 46, -6, 60, 28, 7}}, {{61, -1, 0}}},
            {{{0, -60, -80, 4, 60, -80, 2, -60, 80, 1, 60, 80, 62, -72, -94, 63, -72, -50, 16, 4, -116, 64, -42, -116,
            15, 48, -116, 52, 4, -33, 52, -42, -33, 53, 48, -33, 62, 78, -94, 63, 78, -50, 57, -45, -135, 57, 52, -135,
            65, -91, -76, 66, 96, -78, 67, -39, 7, 68, 18, 7, 69, 3, -75, 70, 44, 7, 71, 57, 7, 67, -39, 30, 72, 19, 30,
            73, 36, 30, 71, 57, 30, 74, -33, 6, 74, -24, 6, 74, -15, 6, 74, -6, 6, 74, 3, 6, 74, 12, 6, 74, 21, 6, 74,
            30, 6, 74, 39, 6, 74, 48, 6, 74, -33, 29, 74, -24, 29, 74, -15, 29, 74, -6, 29, 74, 3, 29, 74, 12, 29, 74,
            21, 29, 74, 30, 29, 74, 39, 29, 74, 48, 29, 74, -33, 53, 74, -24, 53, 74, -15, 53, 74, -6, 53, 74, 3, 53,
            74, 12, 53, 74, 21, 53, 74, 30, 53, 74, 39, 53, 74, 48, 53, 74, -33, 77, 74, -24, 77, 74, -15, 77, 74, -6,
            77, 74, 3, 77, 74, 12, 77, 74, 21, 77, 74, 30, 77, 74, 39, 77, 74, 48, 77, 67, -39, 54, 72, 19, 54, 72, 37,
            54, 71, 57, 54, 67, -39, 78, 72, 19, 78, 72, 35, 78, 71, 57, 78, 75, -55, 6, 76, -55, 29, 77, -55, 53, 78,
            -55, 77, 58, -88, 138, 59, 88, 138, 22, 91, 140, 23, -93, 140}},
            {{79, 0, 0}, {80, 0, 0}, {81, 0, 0}, {82, 0, 0}, {83, 0, 0}},
            {{84, 0, 0}, {85, 0, 0}, {86, 0, 0}, {87, 0, 0}, {88, 0, 0}}, {{89, 0, 0}}},
            {{{90, -115, 139, 91, 114, 100, 92, 60, 73, 93, -115, 96, 94, -115, 114, 90, 114, 139, 95, 0, 114, 96, -83,
            31, 96, 81, 31, 92, 24, 73, 92, -18, 73, 92, -54, 73, 92, -85, 73, 97, 84, 73, 98, 54, 156, 98, 13, 156, 98,
            -27, 156, 98, -62, 156, 98, -85, 156, 99, 84, 156, 100, -94, 86, 100, -94, 104, 100, -94, 122, 100, -94,
            140, 100, -94, 144, 101, 92, 86, 101, 92, 104, 101, 92, 122, 101, 92, 140, 101, 92, 144, 102, 59, 144, 102,
            59, 126, 102, 59, 108, 102, 59, 90, 102, 59, 86, 102, 28, 86, 102, 28, 104, 102, 28, 122, 102, 28, 140, 102,
            28, 144, 102, -3, 144, 102, -3, 127, 102, -3, 109, 102, -3, 91, 102, -3, 86, 102, -34, 86, 102, -34, 104,
            102, -34, 122, 102, -34, 140, 102, -34, 144, 102, -62, 144, 102, -62, 126, 102, -62, 108, 102, -62, 90, 102,
            -62, 86},
            {90, -115, 24, 91, 114, -15, 92, 60, -42, 93, -115, -19, 94, -115, -1, 90, 114, 24, 95, 0, -1, 92, 24, -42,
            92, -18, -42, 92, -54, -42, 92, -85, -42, 97, 84, -42, 98, 54, 41, 98, 13, 41, 98, -27, 41, 98, -62, 41, 98,
            -85, 41, 99, 84, 41, 100, -94, -29, 100, -94, -11, 100, -94, 7, 100, -94, 25, 100, -94, 29, 101, 92, -29,
            101, 92, -11, 101, 92, 7, 101, 92, 25, 101, 92, 29, 102, 59, 29, 102, 59, 11, 102, 59, -7, 102, 59, -20,
            102, 59, -29, 102, 28, -29, 102, 28, -11, 102, 28, 7, 102, 28, 25, 102, 28, 29, 102, -3, 29, 102, -3, 12,
            102, -3, -6, 102, -3, -24, 102, -3, -29, 102, -34, -29, 102, -34, -11, 102, -34, 7, 102, -34, 25, 102, -34,
            29, 102, -62, 29, 102, -62, 11, 102, -62, -7, 102, -62, -25, 102, -62, -29}}}};

    /**
     * Laid out like the clip array of drawWrappedText, with x, y, w and h at [1] to [4]. drawFrame
     * takes its centre (200, 120) from these values, and buildFrameIndex uses the same centre as
     * the constants 200 and 120.
     */
    private static final int[] panelBounds = {0, 0, 0, 400, 240};
    /**
     * Indexed by the first short of a module row. The array is private, and the static block fills
     * only slot 2, so other indices stay null unless this class sets them.
     */
    private static Image[] images = new Image[24];
    /**
     * Set to -1 in every slot by the first loop of the static block.
     */
    private static int[] imgLoadTag = new int[15];
    /**
     * Its length (2) becomes the item count in gamesInfo.
     */
    private static final String[] BD_GAMES;
    private static byte[] gamesInfo;
    static final String[] menu;
    private static byte[] menuInfo;
    // decimal digits of the last value, lowest digit first, in [i][0]
    private static int[][] num;
    /**
     * Filled by initPattern with {0, 0, 0, 1, 0, -1, 2}.
     */
    private static byte[] attrPattern;
    static final String[] pauseMenuItems_LR;
    static final String[] exitPrompt;
    static final String[] roles;
    static final String[] stageDescriptions;
    /**
     * Filled by initCounters as {0, 5, 1}: five pause-menu items, with the value set to 1.
     */
    private static byte[] optionCounter;
    /**
     * Becomes true only after every other step of the static block has run without throwing.
     */
    public static boolean ready;

    static {
        // Walks from the last slot down to the first, so all 15 entries end up at -1.
        for (int i = imgLoadTag.length - 1; i >= 0; i--) {
            imgLoadTag[i] = -1;
        }
        // Static field initializers and static blocks run in source order. The two data tables are
        // declared above, so they are already set here; if this block were moved above them,
        // buildFrameIndex would read null arrays.
        buildFrameIndex();
        // This is the sheet behind every module row whose image index is 2. That covers most rows
        // of moduleData_LRUI, including the ones drawFrame draws first.
        images[2] = GameUtil.loadImage("lrui");
        String[][] columnTitles = {{"\u540d\u79f0", "\u4ef7\u683c", "\u6570\u91cf"},
                {"\u540d\u79f0", "\u719f\u7ec3\u5ea6", "\u6d88\u8017MP"}};
        int[] itemIds = {256, 257, 258, 259, 260};
        BD_GAMES = new String[]{"xx", "yy"};
        gamesInfo = new byte[3];
        // Leaves gamesInfo as {0, 2, 0}.
        initCounters(gamesInfo, BD_GAMES.length, 0);
        menu = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
                "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e",
                "\u9000\u51fa\u6e38\u620f"};
        menuInfo = new byte[3];
        // menu has seven entries, so menuInfo becomes {0, 7, 0}.
        initCounters(menuInfo, menu.length, 0);
        byte[][] stageFlags = {{-1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}};
        // The ids 0 to 14 are grouped in rows of 3, 4, 4 and 4. That gives one id for each of the
        // 15 entries of stageNames and of stageDescriptions, and stageFlags has rows of the same
        // shape.
        byte[][] stageIds = {{0, 1, 2}, {3, 4, 5, 6}, {7, 8, 9, 10}, {11, 12, 13, 14}};
        String[] stageNames = {"\u5e8f\u5e55", "\u4f1a\u6218", "\u91ce\u5916\u8865\u7ed9", "\u7b49\u5f85\u652f\u63f4",
                "\u4f1a\u62182", "\u6c99\u6f20\u636e\u70b9", "\u7d27\u6025\u4e8b\u6001", "\u4fdd\u62a4\u7269\u8d44",
                "\u56f0\u5883", "\u57cb\u4f0f", "\u7834\u574f", "\u8981\u585e", "\u626b\u5c3e\u884c\u52a8",
                "\u6700\u540e\u54e8\u5361", "\u51b3\u6218"};
        String[] stageStates = {"\u6218\u5f79\u5df2\u6fc0\u6d3b\uff01", "\u6218\u573a\u672a\u6fc0\u6d3b\uff01"};
        stageDescriptions = new String[]{"\u4e0d\u6ee1\u7eb3\u6d1b\u8fbe\u7279\u5bf9\u5468\u8fb9\u56fd\u5bb6\u7684\u767e\u822c\u4fb5\u88ad\uff0c\u4f5c\u4e3a\u8c03\u505c\u7684\u5723\u5361\u897f\u6b27\u65af\u5e1d\u56fd\u519b\u5f00\u59cb\u4e86\u5bf9\u7eb3\u6d1b\u8fbe\u7279\u7684\u8ba8\u4f10\u3002",
                "\u5728\u7eb3\u6d1b\u8fbe\u7279\u5e73\u539f\uff0c\u4e24\u65b9\u5f00\u59cb\u4e86\u7b2c\u4e00\u6b21\u4e00\u5b9a\u89c4\u6a21\u7684\u4f1a\u6218\u3002",
                "\u654c\u519b\u8c03\u96c6\u4e00\u6279\u961f\u4f0d\u9a7b\u5b88\u91ce\u5916\u8865\u7ed9\u70b9\uff0c\u800c\u4efb\u52a1\u5c31\u662f\u6467\u6bc1\u654c\u65b9\u7684\u8865\u7ed9\u70b9\u3002",
                "\u654c\u519b\u5728\u901a\u5f80\u6838\u5fc3\u6c99\u6f20\u7684\u8981\u9053\u4e0a\u52a0\u5f3a\u4e86\u9632\u5b88\uff0c\u7b49\u5f85\u652f\u63f4\uff0c\u6216\u8005\u5229\u7528\u81ea\u5df1\u5c11\u6570\u7684\u5175\u529b\u51b2\u7834\u654c\u65b9\u7684\u9632\u5fa1\u5427\u3002",
                "\u5728\u7eb3\u6d1b\u8fbe\u7279\u6838\u5fc3\u6c99\u6f20\uff0c\u4e24\u65b9\u5f00\u59cb\u4e86\u7b2c\u4e8c\u6b21\u4f1a\u6218",
                "\u654c\u519b\u5728\u6c99\u6f20\u8bbe\u7f6e\u4e86\u4f17\u591a\u7684\u9ad8\u5175\u529b\u636e\u70b9\uff0c\u662f\u5728\u77ed\u65f6\u95f4\u5185\u51fb\u7834\uff0c\u8fd8\u662f\u4e0d\u8981\u6d6a\u8d39\u65f6\u95f4\uff0c\u7a81\u7834\u9632\u5fa1\uff1f",
                "\u654c\u519b\u5bf9\u6211\u65b9\u7684\u8fd0\u9001\u7269\u8d44\u8fdb\u884c\u4e86\u8c03\u67e5\u548c\u6253\u51fb\uff0c\u5728\u6700\u77ed\u65f6\u95f4\u901a\u8fc7\u5730\u65b9\u5c01\u9501\uff0c\u6551\u63f4\u7269\u8d44\u5206\u961f\u5427\u3002",
                "\u4fdd\u62a4\u7269\u8d44\u5206\u961f\u5b89\u5168\u901a\u8fc7\u5730\u65b9\u636e\u70b9\uff0c\u5e76\u4e14\u5c06\u5730\u65b9\u636e\u70b9\u5f7b\u5e95\u6467\u6bc1\u3002",
                "\u6211\u65b9\u7684\u4e2d\u8f6c\u636e\u70b9\u88ab\u654c\u519b\u5305\u56f4\uff0c\u5e2e\u52a9\u6211\u65b9\u90e8\u961f\u62d6\u5ef6\u4f4f\u654c\u4eba\u7684\u811a\u6b65\u3002",
                "\u60c5\u62a5\u90e8\u95e8\u5df2\u7ecf\u63d0\u524d\u4fa6\u6d4b\u51fa\u654c\u4eba\u7684\u57cb\u4f0f\u6218\u7565\uff0c\u5c06\u654c\u4eba\u7684\u57cb\u4f0f\u90e8\u961f\u51fb\u7834\uff0c\u4e3a\u8fdb\u519b\u7eb3\u6d1b\u8fbe\u7279\u7684\u6838\u5fc3\u57ce\u5e02\u533a\u57df\u6253\u4e0b\u57fa\u7840\u3002",
                "\u57ce\u9547\u7684\u9632\u5fa1\u8bbe\u5907\u660e\u663e\u8981\u66f4\u52a0\u7684\u5b8c\u5907\uff0c\u4f46\u662f\u4f9d\u7136\u9700\u8981\u6beb\u4e0d\u7559\u60c5\u7684\u5f7b\u5e95\u51fb\u6e83\u3002",
                "\u654c\u4eba\u7684\u9632\u5fa1\u6838\u5fc3\u8981\u585e\uff0c\u4f9d\u9760\u5730\u5f62\u548c\u6bd4\u8f83\u5f3a\u5927\u7684\u5175\u529b\uff0c\u975e\u5e38\u96be\u4ee5\u653b\u9677\u3002\u5c55\u793a\u81ea\u5df1\u5728\u6218\u573a\u4e0a\u7684\u6770\u51fa\u5b9e\u529b\uff0c\u7a81\u7834\u8fd9\u4e00\u4e2a\u96be\u5173\u5427\u3002",
                "\u90e8\u961f\u5373\u5c06\u5230\u8fbe\u7eb3\u6d1b\u8fbe\u7279\u7684\u6838\u5fc3\u57ce\u5e02\u51ef\u5f97\u95e8\u591a\uff0c\u5728\u51b3\u6218\u4e4b\u524d\uff0c\u5c06\u654c\u65b9\u5728\u6838\u5fc3\u57ce\u5e02\u5468\u56f4\u7684\u9632\u5fa1\u636e\u70b9\u51fb\u7834\u3002",
                "\u901a\u8fc7\u654c\u65b9\u7684\u6700\u540e\u54e8\u5361\uff0c\u51c6\u5907\u8fce\u63a5\u6700\u540e\u7684\u51b3\u6218\u5427\u3002",
                "\u5386\u7ecf\u4e86\u8bf8\u591a\u8270\u82e6\u7684\u6218\u5f79\uff0c\u5728\u51b3\u6218\u4e2d\u5f7b\u5e95\u5c06\u654c\u65b9\u51fb\u6e83\u3002"};
        // Six rows, one per decimal digit, so updateNumber keeps at most six digits.
        num = new int[6][2];
        String[] tankAttrs = {"\u706b\u529b", "\u88c5\u7532", "\u79fb\u52a8", "\u88c5\u5f39"};
        int[] attrIds = {512, 513, 514, 515, 516};
        attrPattern = new byte[7];
        // The pattern written does not depend on begin, len, counterId or layerId.
        initPattern(attrPattern, 0, 1, (byte) -1, (byte) 2);
        String[] shopMessages = {"\u5f53\u524d\u529f\u52cb\u4e0d\u8db3\uff01", "\u662f\u5426\u8d2d\u4e70\u5766\u514b\uff01",
                "\u8d2d\u4e70\u6210\u529f\uff0c\u60a8\u53ef\u4ee5\u4f7f\u7528\u4e86\uff01"};
        String[] buyPrompt = {"\u9700\u8981", "\u529f\u52cb\uff0c\u662f\u5426\u8d2d\u4e70\uff1f"};
        // Each entry ends with '&'. drawWrappedText treats '&' as a forced line break, so drawing
        // one of these closes with a break rather than printing the character.
        String[] tankDescriptions = {"M1A1\u5766\u514b\u7684\u5168\u79f0\u4e3aM1A1\u827e\u5e03\u62c9\u59c6\u65af\u5766\u514b\uff0c\u5c5e\u4e8e\u6218\u540e\u7684\u7b2c\u4e09\u4ee3\u4e3b\u6218\u5766\u514b\uff0c1985\u5e74\u5f00\u59cb\u5728\u7f8e\u519b\u670d\u5f79\u3002 \u8be5\u5766\u514b\u4e8e1984\u5e748\u670828\u65e5\u5b9a\u578b\uff0c\u751f\u4ea7\u59cb\u4e8e1985\u5e748\u6708\uff0c1986\u5e747\u6708\u6b63\u5f0f\u88c5\u5907\u3002\u8be5\u8f66\u6218\u6597\u5168\u91cd57\u5428\uff0c\u4e58\u54584\u4eba\uff0c\u6700\u5927\u901f\u5ea6\u6bcf\u5c0f\u65f666.8\u516c\u91cc\uff0c\u6700\u5927\u884c\u7a0b465\u516c\u91cc\u3002 &",
                "M-551\u8be5\u5766\u514b\u4ea6\u79f0\u8c22\u91cc\u767b(Sheridan)\uff0c\u662f60\u5e74\u4ee3\u521d\u7814\u5236\uff0c1962\u5e74\u5e95\u5236\u6210\u9996\u6279\u6837\u8f66\u5e76\u4e8e1963\u5e74\u521d\u4ea4\u4ed8\u90e8\u961f\u8bd5\u9a8c\uff0c\u52301967\u5e74\u624d\u90e8\u5206\u88c5\u5907\u4e86\u7f8e\u56fd\u88c5\u7532\u9a91\u5175(\u4fa6\u5bdf)\u8425\u30021966\uff5e1970\u5e74\uff0c\u7f8e\u56fd\u603b\u8ba1\u751f\u4ea7\u8be5\u5766\u514b\u8fbe1700\u8f86\uff0c\u4e3b\u8981\u4f9b\u88c5\u7532\u5175\u4fa6\u5bdf\u90e8\u961f\u548c\u7a7a\u964d\u5e08\u4f7f\u7528\uff0c\u540c\u65f6\u4e5f\u5728\u8054\u5408\u5175\u79cd\u4f5c\u6218\u65f6\u4e3a\u4e3b\u6218\u5766\u514b\u4e0d\u80fd\u5c55\u5f00\u7684\u5730\u533a\u63d0\u4f9b\u706b\u529b\u652f\u63f4\u30021968\uff5e1969\u5e74\u95f4\uff0c\u7f8e\u56fd\u5728\u8d8a\u5357\u6218\u4e89\u4e2d\u4f7f\u7528\u8be5\u5766\u514b64\u8f86\uff0c\u53d1\u73b0\u5b83\u7684\u53d1\u52a8\u673a\u4f20\u52a8\u3001\u60ac\u6302\u88c5\u7f6e\u53ca\u53ef\u71c3\u836f\u7b52\u5747\u5b58\u5728\u95ee\u9898\u3002&",
                "M1A2,\u7f8e\u56fd\u9646\u519b\u4e8e1979\u5e74\u63a8\u51fa\u7684M1\u201c\u827e\u5e03\u62c9\u5e03\u65af\u201d\u7cfb\u5217\u4e3b\u6218\u5766\u514b\u4e4b\u4e00\u3002M1A2\u7684\u4e3b\u8981\u7279\u70b9\u4e4b\u4e00\u662f\u88c5\u6709\u8f66\u957f\u72ec\u7acb\u7a33\u5b9a\u5f0f\u70ed\u6210\u50cf\u4eea\uff0c\u8be5\u70ed\u6210\u50cf\u4eea\u5177\u6709\u730e\u6b7c\u5f0f\u7784\u51c6\u955c\u7684\u76ee\u6807\u6355\u83b7\u80fd\u529b\uff0c\u5927\u5927\u63d0\u9ad8\u4e86\u5766\u514b\u5728\u80fd\u89c1\u5ea6\u5f88\u4f4e\u7684\u60c5\u51b5\u4e0b\u4e0e\u654c\u4ea4\u6218\u7684\u80fd\u529b\u3002\u5728\u4f0a\u62c9\u514b\u6218\u4e89\u6253\u54cd\u540e\uff0cM1A2\u4e3b\u6218\u5766\u514b\u5927\u663e\u8eab\u624b\uff0c\u5b83\u4e0eM2\u6b65\u5175\u6218\u8f66\u3001M113\u88c5\u7532\u8fd0\u8f93\u8f66\u4ee5\u53caAH-64D\u76f4\u5347\u673a\u7b49\u73b0\u4ee3\u5316\u6b66\u5668\u88c5\u5907\u4e00\u9053\u5411\u5df4\u683c\u8fbe\u63a8\u8fdb\uff0c\u4e3a\u5408\u56f4\u5df4\u683c\u8fbe\u7acb\u4e0b\u4e86\u6c57\u9a6c\u529f\u52b3\u3002&",
                "M113 adat5\u6218\u573a\u51fa\u79df\u8f66\u201d\u662f\u6539\u88c5\u4e8e\u4e00\u79cd\u6c34\u9646\u4e24\u7528\u5c65\u5e26\u5f0f\u88c5\u7532\u8f93\u9001\u8f66\uff0c\u4e3b\u8981\u7528\u4e8e\u6218\u573a\u652f\u63f4\u3002\u5b83\u5df2\u7ecf\u8d85\u671f\u670d\u5f79\u591a\u5e74\u3002\u81ea1960\u5e74\u6b63\u5f0f\u88c5\u5907\u7f8e\u9646\u519b\u81f3\u4eca\u670945\u4e2a\u5e74\u5934\uff0c\u662f\u540d\u526f\u5176\u5b9e\u7684\u8001\u6218\u8f66\u4e86\u3002\u5b83\u5148\u540e\u53d1\u5c55\u4e86\u57fa\u672c\u578b\u3001A1\u3001A2\u3001A3\u56db\u4e2a\u578b\u522b\u548c50\u591a\u79cd\u53d8\u578b\u8f66\u3002\u5b83\u7ed3\u6784\u7b80\u5355\uff0c\u9020\u4ef7\u4f4e\u5ec9\uff0c\u9002\u4e8e\u5927\u91cf\u751f\u4ea7\uff0c\u751f\u4ea7\u603b\u6570\u8d85\u8fc77.5\u4e07\u8f86\uff0c\u904d\u5e03\u4e16\u754c\u5404\u5730\u3002\u5b83\u7684\u8f66\u4f53\u91c7\u7528\u94dd\u9530\u9541\u5408\u91d1\u88c5\u7532\u677f\u5168\u710a\u63a5\u7ed3\u6784\uff0c\u80fd\u62b5\u5fa1\u70ae\u5f39\u7834\u7247\u548c\u8f7b\u6b66\u5668\u7684\u6740\u4f24\u3002\u8fd9\u662f\u201c\u6218\u573a\u51fa\u79df\u8f66\u201d\u7684\u7a81\u51fa\u7279\u70b9\u3002\u5b83\u7684\u5c65\u5e26\u6700\u5927\u4f7f\u7528\u5bff\u547d\u8fbe1.4\u4e07\u516c\u91cc\uff0c\u4ea6\u4ee4\u4eba\u60ca\u5947\u3002&",
                "\u5929\u884c\u8005\u5766\u514b\uff0c\u7f8e\u519b\u4e3a\u5e94\u5bf9\u672a\u6765\u6218\u4e89\u6240\u7814\u5236\u7684\u5766\u514b\uff0c\u6240\u6709\u5766\u514b\u53c2\u6570\u672a\u77e5\uff0c\u7814\u7a76\u65f6\u95f4\u672a\u77e5\uff01&"};
        String[] musicMessages = {"\u97f3\u4e50\u5df2\u5f00\u542f\uff01", "\u97f3\u4e50\u5df2\u5173\u95ed\uff01"};
        pauseMenuItems_LR = new String[]{"\u7ee7\u7eed\u6218\u6597", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e",
                "\u6e38\u620f\u8bbe\u7f6e", "\u56de\u4e3b\u83dc\u5355"};
        exitPrompt = new String[]{"\u9000\u51fa", "\u662f\u5426\u8fdb\u5165\u4efb\u52a1\u5927\u5385\uff1f"};
        optionCounter = new byte[3];
        // Fills optionCounter from the five-entry pause menu, starting its value at 1.
        initCounters(optionCounter, pauseMenuItems_LR.length, 1);
        String[] statLabels = {"\u4efb\u52a1\u7528\u65f6:", "\u751f\u547d\u5269\u4f59:", "\u6b7c\u654c\u6570\u91cf:",
                "\u7efc\u5408\u5b8c\u6210:"};
        roles = new String[]{"\u5854\u77e2\u5e72", "\u5361\u57c3\u65af\u7279", "\u8d5b\u683c\u7eb3", "\u5815\u843d\u8005",
                "\u96ea\u8c79"};
        String[] resultTitles = {"\u8fc7\u5173\u7edf\u8ba1", "\u6fc0\u6d3b\u65b0\u5185\u5bb9"};
        new Vector<>();
        boolean[] flags = {false, false, false};
        // Set last, so a caller that sees true knows the frame index, the image load and all the
        // tables above are in place.
        ready = true;
    }


    // --------------------------------- wrap text ---------------------------------
    // Draws the message wrapped inside clip[1..4] (x, y, w, h); '&' forces a line break.
    // Returns the height taken by the drawn lines.
    public static int drawWrappedText(Graphics g, String message, final int scrollY, final int[] clip, final int align) {
        int clipX = clip[1];
        int clipY = clip[2];
        final int clipW = clip[3];
        final int clipH = clip[4];
        int lineStart = 0;
        int lineY = clipY;
        int lineWidth = 0;
        int bottom = 0;
        int drawX = clipX;
        String line = null;
        for (int i = 0; i < message.length(); ++i) {
            // The width is added before the '&' test. For a forced break the '&' width is counted,
            // but it is then cleared together with the rest of the line.
            lineWidth += g.getFont().charWidth(message.charAt(i));
            if ((message.charAt(i)) == '&') {
                // The substring ends just before the '&', so the marker itself is never drawn, and
                // the next line starts right after it.
                line = message.substring(lineStart, (i - 1) + 1);
                lineStart = i + 1;lineWidth = 0;
            } else {
                // Stepping i back makes the character that overflowed the first of the next line,
                // because the loop's ++i visits it again with lineWidth reset to 0.
                if (lineWidth > clipW) {
                    // Example: with clipW 30 and 12-pixel characters, "abc" reaches 36 at 'c'. The
                    // step back makes the line "ab", and 'c' starts the next line.
                    line = message.substring(lineStart, --i + 1);
                    lineStart = i + 1;lineWidth = 0;
                }else if (i == message.length() - 1) {
                    // Flushes the tail of the message when the loop reaches the last character
                    // without an overflow or a '&'.
                    line = message.substring(lineStart, i + 1);
                    lineStart = i + 1;lineWidth = 0;
                }
            }
            if (line != null) {
                // Each line is clipped to the box, so lines pushed outside it by scrollY are cut
                // off but still count toward the returned height.
                g.setClip(clipX, clipY, clipW, clipH);
                // 20 is Graphics.TOP | Graphics.LEFT, so the line is drawn from clipX. Case 17
                // (TOP | HCENTER) would move drawX to the middle of the box and then fall through
                // to the same drawString.
                int val=20;
                switch (val) {
                    case 17:
                        drawX = clipW / 2 + clipX;
                    case 20:
                        // scrollY shifts only the drawn position. lineY keeps counting from clipY,
                        // so the returned height is the same for any scroll.
                        g.drawString(line, drawX, scrollY + lineY, val);break;
                    default:
                        break;
                }

                // Each line takes the font height plus one pixel of spacing. Example: three lines
                // with a 12-pixel font move lineY from clipY to clipY + 39.
                lineY += g.getFont().getHeight() + 1;
                // Puts the clip back to the whole 400x240 panel, so later drawing is not cut by
                // the text box.
                g.setClip(0, 0, 400, 240);
                line = null;
                // bottom follows lineY after each drawn line, so it ends at the bottom edge of the
                // last line.
                bottom = lineY;
            }
        }
        // Continuing the example, three 12-pixel lines return 39.
        return bottom - clipY;
    }

    private static void buildFrameIndex() {
    	// The index is replaced on each call, so it only ever holds the boxes from the latest
    	// build.
    	UiAssets.frameIndex=new Hashtable<>();

    	// layer groups
    	Hashtable layerIndex = new Hashtable<>();
        // Collects every row whose image index is negative, keyed by the row index as a string, so
        // frame entries can be matched by their module index.
        for (int i = 0; i < UiAssets.moduleData_LRUI.length; i++) {
            if (UiAssets.moduleData_LRUI[i][0] < 0) {
                layerIndex.put(String.valueOf(i), UiAssets.moduleData_LRUI[i]);
            }
        }
        // With no layer groups there is nothing to index. frameIndex is then left empty and every
        // lookup into it returns null.
        if(layerIndex.size()==0) return;

    	for (int u = 0; u < UiAssets.frameData_LRUI.length; u++) {
    		for (int s=0;s<UiAssets.frameData_LRUI[u].length;s++){
    			for (int f= 0; f < UiAssets.frameData_LRUI[u][s].length; f++) {
    				Vector layersVec=new Vector<>();
                    // Integer division drops any trailing shorts that do not make a full (module,
                    // x, y) triple.
                    int boxnum = UiAssets.frameData_LRUI[u][s][f].length / 3;
                    if(boxnum==0) {
                    	boxnum=1;
                    }
                    for (int z = 0; z < boxnum; z++) {
                        // The key is built with String.valueOf, the same way as the layerIndex
                        // keys, so a module index matches its layer-group row.
                        String key = String.valueOf(UiAssets.frameData_LRUI[u][s][f][z * 3]);
                        if (layerIndex.containsKey(key)) {
                            short[] group = (short[]) layerIndex.get(key);
                            short width = group[4];
                            short height = group[5];
                            // Turns the centre-relative offset into a top-left corner on the panel
                            // by subtracting half the group size and adding the panel centre.
                            // Example: module 48 (196x64) placed at (0, 90) gives x = 0 - 98 + 200
                            // = 102 and y = 90 - 32 + 120 = 178.
                            layersVec.addElement(new int[]{
                                    group[0]
                                    , UiAssets.frameData_LRUI[u][s][f][z * 3 + 1] - (width >> 1)
                                            + 200
                                    , UiAssets.frameData_LRUI[u][s][f][z * 3 + 2] - (height >> 1)
                                            + 120, width, height
                            });
                        }
                    }
                    // A frame with no layer group gets no entry, so frameIndex.get returns null
                    // for its key.
                    if (layersVec.size() == 0) continue;
                    // [i][id,x,y,w,h]
                    int[][] box = new int[layersVec.size()][5];
                    // Copies the boxes in the order they appear in the frame, so box [0] is always
                    // the first layer group listed.
                    for (int i = 0, j = 0; i < box.length; i++,j++) {
                        box[i] = (int[]) layersVec.elementAt(j);
                    }
                    // Packs group, state and frame into one key. Group 3, state 0, frame 0 gives
                    // 0x30000 (196608). State and frame must stay below 256 so the fields don't
                    // overlap.
                    UiAssets.frameIndex.put(String.valueOf(u<<16|s<<8|f), box);
                }
    		}
    	}
    }

    // Stores the digits of value unless a change is already pending, in which case 0 is used.
    public static void updateNumber(int value, int target) {
        // After one call that saw a difference, the next compares 0 with target. If
        // target is then 0, the direction drops back to 0 and the digits are left as they
        // were.
        if (changeDirection != 0) {
            // Example: updateNumber(5, 8) stores 5 and sets the direction to 1. A second
            // updateNumber(5, 8) compares 0 with 8, keeps the direction at 1, and stores all
            // zeros.
            value = 0;
        }
        // The result is 1 when value is below target, -1 when above, and 0 when equal.
        changeDirection =
                (byte) ((value < target ? 1 : (value > target ? -1 : 0)));
        // With equal values the old digits in num are kept as they are.
        if (changeDirection == 0) {
            return;
        }

        // value is expected to be non-negative. A minus sign would reach parseInt as a single
        // character, and parseInt would throw NumberFormatException.
        String str = String.valueOf(value);
        // Reads the string from the right, so num[0][0] holds the units digit. Example: 1234 gives
        // 4, 3, 2, 1, 0, 0; with seven or more digits only the lowest six are kept.
        for (int i = 0; i < 6; i++) {
            if (i < str.length()) {
                num[i][0] =
                        Integer.parseInt(new StringBuffer().append("")
                                .append((str.charAt(str.length() - 1 - i))).toString());
            } else {
                // Positions above the length of the number are cleared, so shorter values don't
                // leave stale high digits behind.
                num[i][0] = 0;
            }
        }
    }

    // Always draws frame 3/0/0; the group argument is not used.
    public static final void drawFrame(Graphics g,  final int group) {

    	// 加载并取得需要绘制的boxes
    	final int[] box = ((int[][]) frameIndex.get(String.valueOf(0x30000)))[0];
            // Clips to the box of the first layer group in frame 3/0/0. That box works out to
            // (102, 178, 196, 64) from module 48 at (0, 90).
            g.setClip(box[1], box[2], box[3], box[4] );
            g.setColor(0);
            // Called before any module is drawn, so whatever it paints lies under the modules
            // drawn below.
            GameUtil.fillRect(g, box[1], box[2], box[3], box[4], 1431534086);
            // Restores the full 400x240 clip, so the modules drawn next are not cut to the box.
            g.setClip(0, 0, 400, 240);

        // Unpacks the same key used for the lookup with the layout buildFrameIndex packed it in,
        // giving group 3, state 0 and frame 0.
        final int id = 0x30000 >> 16 & 0xff;
        final int state = 0x30000 >> 8 & 0xff;
        final int frameId = 0x30000 & 0xff;

        // Gives the centre (200, 120), the same point buildFrameIndex added as constants.
        int centreX = panelBounds[1] + (panelBounds[3] >> 1);
        int centreY = panelBounds[2] + (panelBounds[4] >> 1);

        int moduleIndex = 0;
        final short[] entries = UiAssets.frameData_LRUI[id][state][frameId];

        // The loop header does not advance i. Each pass reads three shorts (module index, x, y)
        // inside the body.
        for (int i = 0, arrLen = entries.length; i < arrLen;) {

            moduleIndex = entries[i++];
            final short[] module = UiAssets.moduleData_LRUI[moduleIndex];
            // 组套
            if (module[0] < 0) {
                // Skips the x and y of a layer group, so the next read is again a module index.
                // Groups show up only through the box fill above.
                i += 2;
                continue;
            }

            // Rows with five shorts carry no transform and get 0. A sixth short is passed on to
            // drawRegion as is.
            final int flip = module.length > 5 ? module[5] : 0;
            // Both offsets are read after the group check, so both paths move i forward by three.
            final int offsetX = entries[i++];
            final int offsetY = entries[i++];

            // A null slot prints the module index, the frame's group, state and frame, and the
            // image index, then skips that module. The offsets are already consumed, so the walk
            // stays aligned.
            if (UiAssets.images[module[0]] == null) {
                System.out.println(new StringBuffer().append("UI image=null! subImgID=").append(
                		moduleIndex).toString());
                System.out.println(new StringBuffer().append("\tid=").append(id)
                        .append("  state=").append(state).append("  frameID=")
                        .append(frameId).toString());
                System.out.print(new StringBuffer().append("moduleData[0] =").append(
                		module[0]).toString());
                continue;
            }
            // The module's top-left corner is the centre plus the offset, minus half the module
            // size. Example: module 46 (176x124) at (1, -21) lands at x = 200 + 1 - 88 = 113 and y
            // = 120 - 21 - 62 = 37.
            CGame.drawRegion(g, UiAssets.images[module[0]], module[1], module[2], module[3], module[4],
                    centreX + offsetX - (module[3] >> 1),
                    centreY + offsetY - (module[4] >> 1), Graphics.TOP | Graphics.LEFT, flip);
        }
    }

    // [0] reset, [1] item count, [2] value
    private static void initCounters(byte[] counter, int length, int value) {
        // Example: the menu's seven items give {0, 7, 0}, and the pause menu gives {0, 5, 1}. The
        // casts to byte wrap any length or value above 127.
        counter[0] = 0;
        counter[1] = (byte) (length);
        counter[2] = (byte) (value);
    }

    // Fills a fixed pattern; the other arguments are not used.
    private static void initPattern(byte[] pattern,int begin,int len, byte counterId, byte layerId) {
        pattern[0] = 0;
        pattern[1] = 0;
        pattern[2] = 0;
        pattern[3] = 1;
        pattern[4] = 0;
        pattern[5] = -1;
        pattern[6] = 2;
    }
}
