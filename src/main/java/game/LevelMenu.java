/*
 * Runs the level-select map, the tank-select screen, the mission-result screen and the in-game
 * HUD, all through static state. setMode switches screenMode among 0 (level map), 1 (tank choice)
 * and 3 (result) and does the entry work for each. onPointerPressed routes touches by screenMode,
 * and render draws by screenMode; both use form rectangles from SceneData. Progress is kept in
 * levelCleared, which setMode(3) saves through CGame.saveRecord, and in levelScores, which is laid
 * out by levelLayout and read by isLevelUnlocked. drawHud is separate: it draws bars, a minimap
 * and a mm:ss clock from CGame and Hero state.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.resource.GRAS;

public final class LevelMenu {
	/**
	 * One flag per level index 0..14; a nonzero entry means cleared. setMode(3) writes 1 here and
	 * setMode(0) scans it to find where play continues.
	 */
	public static byte[] levelCleared = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0 };

	public static String[] aboutStrings;

	/**
	 * Counts down by 2 on each drawHud call while showSummonHint is set, and the hint text rises
	 * as it falls.
	 */
	public static int summonTimer;

	public static boolean showSummonHint = false;

	private static StringBuffer messageBuffer;

	private static String helpAboutFile = "/bin/help_about.bin";

	static String[] helpStrings;

	public static void loadUiForm() {
		SceneData.load("/bin/uiform.bin");
	}

	/**
	 * Maps level numbers 0..14 to row and column cells of levelScores, in rows of 3, 4, 4 and 4.
	 */
	private static byte[][] levelLayout = { { 0, 1, 2 }, { 3, 4, 5, 6 },
			{ 7, 8, 9, 10 }, { 11, 12, 13, 14 } };

	/**
	 * -1 means no rating recorded; setMode(3) keeps the best rating per level, and isLevelUnlocked
	 * treats any value of 0 or more as played.
	 */
	public static byte[][] levelScores = { { -1, -1, -1 },
			{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 } };

	private static byte finalLevel = 14;

	private static int levelCount = 15;

	private static byte previousMode = -1;

	/**
	 * 0 is the level map, 1 is tank selection, 3 is the result screen and -1 draws and handles
	 * nothing here.
	 */
	public static byte screenMode = -1;

	private static byte nextMode = -1;

	public static int selectedLevel = 0;

	public static int unlockedCount = 0;

	private static int optionCount = 5;

	private static int cursor = 0;

	/**
	 * Added to cursor to pick a highlight frame; an arrow press sets it to 5, and render drops it
	 * back to 0 once that frame index has no image data.
	 */
	private static int hoverTimer = 0;

	private static int cursorOffset = 0;

	private static boolean showLockedMessage = false;

	private static boolean showResult = false;

	private static int lastPlayedLevel;

	/**
	 * Level picked on the map, held until a tank is confirmed and CGame.startLevel is called with
	 * it.
	 */
	private static int pendingLevel;

	private static Image tankImage;

	private static Image timerImage = null;

	private static int scrollOffset;

	private static boolean showUnactivated;

	public static void setMode(byte mode) {
		previousMode = screenMode;
		nextMode = mode;
		switch (previousMode) {
		case 3: // '\003'
		case 1: // '\001'
		case 0: // '\0'
			screenMode = -1;
			break;
		}
		switch (nextMode) {
		case 0: // '\0'
			if (tankImage == null)
				tankImage = GameUtil.loadImage("tank");
			if (levelNameImage == null)
				levelNameImage = GameUtil.loadImage("levelname");
			CGame.levelMenuClosed = false;
			// Scans from the last level down, and the first cleared level found sets the resume
			// point. Example: levels 0 to 2 cleared gives selectedLevel 3 and unlockedCount 3. If
			// level 14 is cleared it stays selected. With nothing cleared, both fields keep their
			// earlier values.
			for (int level = levelCleared.length - 1; level >= 0; level--)
				if (levelCleared[level] != 0) {
					if (level == levelCleared.length - 1)
						selectedLevel = level;
					else
						selectedLevel = level + 1;
					// Turns the index into a count of levels up to and including it; the break
					// that follows ends the loop, so the decrement never runs on this value.
					level++;
					unlockedCount = level;
					break;
				}

			break;

		case 1: // '\001'
			// Reopens tank selection on the tank used last time.
			cursor = lastPlayedLevel;
			hoverTimer = 0;
			cursorOffset = 0;
			showLockedMessage = false;
			break;

		case 3: // '\003'
			// Stores the new rating only when it beats the saved one, so replays never lower a
			// score.
			int position[] = findGridPosition(CGame.currentLevel);
			if (levelScores[position[0]][position[1]] < CGame
					.calcRating(CGame.calcScore())) {
				levelScores[position[0]][position[1]] = (byte) CGame
						.calcRating(CGame.calcScore());
			}
			messageBuffer = new StringBuffer();
			byte reward[][] = CGame.getUnlockRewards();
			// Adds an activation line for levels below 13 unless isLevelUnlocked(currentLevel + 2)
			// holds. The number printed is currentLevel + 2. Level 13 gets the final-battle line
			// instead.
			if (CGame.currentLevel + 1 < finalLevel) {
				findGridPosition(CGame.currentLevel + 1);
				if (!isLevelUnlocked(CGame.currentLevel + 2)) {
					String s = new StringBuffer().append(
							new StringBuffer().append("Level ").append(
									CGame.currentLevel + 2)
									.append(" ").toString())
							.append("Activated").toString();
					messageBuffer.append(s).append("[/N]");
				}
			} else if (CGame.currentLevel + 1 == finalLevel)
				messageBuffer.append("Final battle will begin soon.").append(
						"[/N]");
			// reward[0] holds role indexes for units that were sent, and reward[1] holds indexes
			// for seized tanks; both are walked from last to first, and every line ends with the
			// [/N] break marker.
			int n = reward[0].length;
			for (; --n >= 0;) {
				int index = reward[0][n];
				String s = new StringBuffer().append("New ").append(UiAssets.roles[index])
						.append(" have been sent").toString();
				messageBuffer.append(s).append("[/N]");
			}
			n = reward[1].length;
			for (; --n >= 0;) {
				int index = reward[1][n];
				String s = new StringBuffer().append(
						new StringBuffer().append("Seized")
								.append(UiAssets.roles[index]).append("Tanks can be used now")
								.toString()).toString();
				messageBuffer.append(s).append("[/N]");
			}

			messageBuffer.append("Saved").append("[/N]");
			// The cleared flag is set before saveRecord, so the saved record includes this level.
			levelCleared[CGame.currentLevel] = 1;
			CGame.saveRecord("RMS_GAME", 1);
			// messageBuffer was just created, so the result dialog always opens first and hides
			// the stats panel until it is tapped.
			if (messageBuffer != null)
				showResult = true;
			// Appended after the other lines; render reads messageBuffer on every frame, so this
			// line still shows.
			if (CGame.currentLevel == finalLevel)
				messageBuffer.append("Fine, you have passed all the levels!");
			break;
		}
		screenMode = nextMode;
	}

	public static void onPointerPressed(int x, int y) {
		switch (screenMode) {
		case 1: // '\001'
			// An open dialog takes any touch in the full 400 by 240 area and only closes itself.
			if (showLockedMessage) {
				if (inRect(x, y, 0, 0, 400, 240)) {
					SoundManager.playSound(3, 1);
					showLockedMessage = false;
				}
				break;
			}
			// Elements 8 and 9 step the cursor back and forward through optionCount entries,
			// wrapping at both ends.
			if (inRect(x, y, SceneData.getBounds(1, 8))) {
				if (cursor > 0)
					cursor--;
				else
					cursor = optionCount - 1;
				hoverTimer = 5;
				SoundManager.playSound(3, 1);
				break;
			}
			if (inRect(x, y, SceneData.getBounds(1, 9))) {
				if (cursor < optionCount - 1)
					cursor++;
				else
					cursor = 0;
				hoverTimer = 5;
				SoundManager.playSound(3, 1);
				break;
			}
			if (inRect(x, y, SceneData.getBounds(1, 7))) {
				SoundManager.playSound(3, 1);
				setMode((byte) 0);
				break;
			}
			// A touch on element 10 or 11 confirms the choice. Status 0 in statTable column 23
			// shows the locked dialog, 1 or 2 starts pendingLevel with this tank, and any other
			// value is ignored.
			if (!inRect(x, y, SceneData.getBounds(1, 10)))
				if (!inRect(x, y, SceneData.getBounds(1, 11)))
					break;
			SoundManager.playSound(3, 1);
			short tankStatus = Hero.statTable[cursor][23];
			if (tankStatus == 0) {
				showLockedMessage = true;
				break;
			}
			if (tankStatus != 1 && tankStatus != 2)
				break;
			lastPlayedLevel = cursor;
			CGame.selectedTank = cursor;
			CGame.startLevel(pendingLevel);
			screenMode = -1;
			break;

		case 3: // '\003'
			// While the result message is open, taps only dismiss it; the save-and-return button
			// in element 6 works only after that.
			if (showResult) {
				if (inRect(x, y, 0, 0, 400, 240)) {
					SoundManager.playSound(3, 1);
					showResult = false;
				}
			} else if (inRect(x, y, SceneData.getBounds(3, 6))) {
				SoundManager.playSound(3, 1);
				CGame.saveRecord("RMS_GAME", 1);
				setMode((byte) 0);
			}
			break;

		case 0: // '\0'
			if (showUnactivated) {
				if (inRect(x, y, 0, 0, 400, 240)) {
					SoundManager.playSound(3, 1);
					showUnactivated = false;
				}
				break;
			}
			// Level rectangles are form elements 23 to 37. A first tap selects a level and
			// restarts its description scroll. A tap on the level already selected opens tank
			// selection if it is unlocked, or the unactivated dialog if not.
			for (int i = 0; i < levelCount; i++)
				if (inRect(x, y, SceneData.getBounds(0, i + 23))) {
					if (selectedLevel == i) {
						if (isLevelUnlocked(selectedLevel)) {
							pendingLevel = selectedLevel;
							setMode((byte) 1);
							return;
						}
						showUnactivated = true;
						return;
					}
					scrollOffset = 0;
					selectedLevel = i;
					SoundManager.playSound(3, 1);
				}

			// Element 7 leaves the map for the main menu list and forces the game state back to
			// the menu.
			if (inRect(x, y, SceneData.getBounds(0, 7))) {
				CGame.menuState = CGame.MENU_LIST;
				CGame.menuSelection = -1;
				CGame.levelMenuClosed = true;
				screenMode = -1;
				SoundManager.playSound(3, 1);
				if (CGame.gameState != CGame.STATE_MENU)
					CGame.gameState = CGame.STATE_MENU;
			}

			break;
		}
	}

	/**
	 * Draws s in a form element according to that element's text mode. Modes 0 and 1 each use one
	 * textOffsets slot and then advance textSlot, so the slot depends on how many scrolling boxes
	 * were drawn before; textOffsets has room for six. Mode 2 and unknown modes draw static text
	 * and use no slot.
	 */
	public static final void drawScrollingText(Graphics g, String s, int formId,
			int elementId, int anchor, int color) {
		short rect[] = SceneData.getBounds(formId, elementId);
		switch (SceneData.getTextMode(formId, elementId)) {
		case 0: // '\0'
			short w = TextUtil.measureWidth(s);
			// Text wider than the box scrolls left 1 pixel per call, starting from the box centre.
			// Example: box 100 and text 150 wide; the offset runs 0, -1 … -150, then jumps to 100
			// and carries on. Text that fits sits at offset 0.
			if (rect[2] < w) {
				GameUtil.drawAligned(g, s, (short) ((rect[2] >> 1)
						+ textOffsets[textSlot]), rect, anchor, color);
				if (textOffsets[textSlot] > -w)
					textOffsets[textSlot]--;
				else
					textOffsets[textSlot] = rect[2];
			} else {
				textOffsets[textSlot] = 0;
				GameUtil.drawAligned(g, s, textOffsets[textSlot], rect, anchor, color);
			}
			textSlot++;
			break;

		case 1: // '\001'
			int textHeight = GameUtil.drawFormattedText(g, s, textOffsets[textSlot],
					rect, color);
			// Multi-line text taller than the box scrolls up 1 pixel per call and restarts at the
			// box height once past its own height; text that fits stays at 0.
			if (rect[3] < textHeight) {
				if (textOffsets[textSlot] > -textHeight)
					textOffsets[textSlot]--;
				else
					textOffsets[textSlot] = rect[3];
			} else
				textOffsets[textSlot] = 0;
			textSlot++;
			break;

		case 2:
		default:
			GameUtil.drawInRect(g, s, rect, anchor, color);
			break;
		}
	}

	/**
	 * Takes rect as x, y, width and height, and draws text at the centre of its top edge with
	 * anchor 17 (Graphics.HCENTER | Graphics.TOP) in the given colour.
	 */
	private static void drawAligned(Graphics g, String text, short rect[],
			int color, int anchor) {
		short position[] = new short[2];
		switch (17) {
		case 17:
			position[0] = (short) ((rect[2] >> 1) + rect[0]);
			position[1] = rect[1];
			break;

		case 65:
			position[0] = (short) ((rect[2] >> 1) + rect[0]);
			position[1] = (short) ((rect[3] >> 1) + rect[1] + GameFonts.textY);
			break;

		case 24:
			position[0] = (short) (rect[2] + rect[0]);
			position[1] = rect[1];
			break;

		case 20:
			position[0] = rect[0];
			position[1] = rect[1];
			break;

		case 3:
			position[0] = (short) ((rect[2] >> 1) + rect[0]);
			position[1] = (short) ((rect[3] >> 1) + rect[1]);
			break;

		case 10:
			position[0] = (short) (rect[2] + rect[0]);
			position[1] = (short) ((rect[3] >> 1) + rect[1]);
			break;

		case 6:
			position[0] = rect[0];
			position[1] = (short) ((rect[3] >> 1) + rect[1]);
			break;

		case 40:
			position[0] = (short) (rect[2] + rect[0]);
			position[1] = (short) (rect[3] + rect[1]);
			break;

		case 33:
			position[0] = (short) ((rect[2] >> 1) + rect[0]);
			position[1] = (short) (rect[3] + rect[1]);
			break;

		case 36:
			position[0] = rect[0];
			position[1] = (short) (rect[3] + rect[1]);
			break;
		}
		g.setColor(color);
		g.drawString(text, position[0], position[1], 17);
	}

	/**
	 * Draws text from an image strip of 11 equal cells: digits 0 to 9, then the colon at cell 10.
	 * Characters are laid out right to left from the right edge rect[1] + rect[3], with top
	 * rect[2]. Each one is drawn by clipping to one cell and shifting the strip left by index
	 * times the cell width. A space leaves its cell blank but still takes up its position.
	 */
	private static void drawDigits(Graphics g, Image image, String text,
			short rect[], int col, int row) {
		int charWidth = image.getWidth() / 11;
		int charHeight = image.getHeight();
		int rightX = rect[1] + rect[3];
		int cellY = rect[2];
		for (int i = text.length() - 1; i >= 0; i--) {
			int index;
			switch (text.charAt(i)) {
			case ' ':
				continue;

			case ':':
				index = 10;
				break;

			default:
				index = text.charAt(i) - 48;
				break;
			}
			int cellX = rightX - (text.length() - i) * charWidth;
			g.setClip(cellX, cellY, charWidth, charHeight);
			g.drawImage(image, cellX - index * charWidth, cellY, 20);
		}
		// Clears the clip back to the full screen so later drawing is not cut to the last cell.
		g.setClip(0, 0, 400, 240);
	}

	public static void render(Graphics g) {
		CGame.drawBackground(g, 0);
		switch (screenMode) {
		case 1: // '\001'
			SceneData.drawAll(g, (short) 1);
			// An available tank (statTable column 23 not 0) uses highlight frames 10 further on.
			if (Hero.statTable[cursor][23] != 0)
				cursorOffset = 10;
			else
				cursorOffset = 0;
			SceneData.drawAtOffset(g, (short) 1, 2, cursor + hoverTimer
					+ cursorOffset);
			if (hoverTimer != 0) {
				if (SceneData.indexes[cursor + hoverTimer][0] == 0
						&& SceneData.indexes[cursor + hoverTimer][1] == 0)
					hoverTimer = 0;
			}
			SceneData.drawAtOffset(g, (short) 1, 8, 0);
			SceneData.drawAtOffset(g, (short) 1, 9, 0);
			// Each stat bar is clipped to a share of its width: power out of 200, armor out of
			// 500, speed out of 10 and range out of 30. Example: power 100 on an 80 px bar shows
			// 40 px.
			bounds = SceneData.getBounds(1, 3);
			short power = Hero.statTable[cursor][9];
			g.setClip(bounds[0], bounds[1], (power * bounds[2]) / 200,
					bounds[3]);
			SceneData.drawAtOffset(g, (short) 1, 3, 0);
			bounds = SceneData.getBounds(1, 4);
			short armor = Hero.statTable[cursor][1];
			g.setClip(bounds[0], bounds[1], (armor * bounds[2]) / 500,
					bounds[3]);
			SceneData.drawAtOffset(g, (short) 1, 4, 0);
			bounds = SceneData.getBounds(1, 5);
			short speed = Hero.statTable[cursor][24];
			g.setClip(bounds[0], bounds[1], (speed * bounds[2]) / 10,
					bounds[3]);
			SceneData.drawAtOffset(g, (short) 1, 5, 0);
			bounds = SceneData.getBounds(1, 6);
			short range = Hero.statTable[cursor][8];
			g.setClip(bounds[0], bounds[1], (range * bounds[2]) / 30,
					bounds[3]);
			SceneData.drawAtOffset(g, (short) 1, 6, 0);
			g.setClip(0, 0, 400, 240);
			if (showLockedMessage) {
				SceneData.drawAll(g, (short) 10);
				drawScrollingText(g, "Unactivated！", 10, 2, 17, 11572840);
			}
			break;

		case 3: // '\003'
			if (CGame.resultBackground == null)
				CGame.resultBackground = GameUtil.loadImage("SCBG");
			// Anchor 3 centres the background on the screen point (200, 120).
			g.drawImage(CGame.resultBackground, 200, 120, 3);
			if (showResult) {
				SceneData.drawAll(g, (short) 12);
				drawScrollingText(g, messageBuffer.toString(), 12, 2, 17,
						11572840);
			} else {
				SceneData.drawAll(g, (short) 3);
				bounds = SceneData.getBounds(3, 2);
				String text;
				drawAligned(g, new StringBuffer().append("").append(CGame.frameCount)
						.toString(), bounds, 11572840, 17);
				bounds = SceneData.getBounds(3, 3);
				// Remaining health as a whole percentage, stats[0] * 100 / stats[1]; stats[1] must
				// not be 0.
				text = new StringBuffer().append("").append(
						(CGame.player.stats[0] * 100)
								/ CGame.player.stats[1]).toString();
				drawAligned(g, new StringBuffer().append(text).append("%")
						.toString(), bounds, 11572840, 17);
				bounds = SceneData.getBounds(3, 4);
				drawAligned(g,
						new StringBuffer()
								.append("").append(CGame.tankKills + CGame.turretKills
										+ CGame.aircraftKills).toString(),
						bounds, 11572840, 17);
				bounds = SceneData.getBounds(3, 5);
				drawAligned(g, new StringBuffer().append("").append(CGame.calcRating(CGame.calcScore()))
						.append("%").toString(), bounds, 11572840, 17);
			}
			break;

		case 0: // '\0'
			for (int i = 0; i < SceneData.frames[0].length; ++i) {
				// Frames 8 to unlockedCount + 38 are left out here and drawn by the loop below:
				// cleared levels use frame i + 8 and the next level uses frame unlockedCount + 38.
				if (i < 8 || i > unlockedCount + 38) {
					SceneData.drawFrame(g, (short) 0, (short) i);
				}
			}
			bounds = SceneData.getBounds(0, 5);
			// levelNameImage is read as stacked 20-pixel rows, one per level, and the row for
			// selectedLevel is cut out and centred in element 5 with 3 pixels of lift.
			g.drawRegion(levelNameImage, 0, selectedLevel * 20, levelNameImage
					.getWidth(), 20, 0, bounds[0] + bounds[2] / 2,
					bounds[1] + bounds[3] / 2 - 3, 3);
			for (int i = 0; i < 15; i++)
				if (i == unlockedCount)
					SceneData.drawAtOffset(g, (short) 0, unlockedCount + 38, 0);
				else if (i < unlockedCount)
					SceneData.drawAtOffset(g, (short) 0, i + 8, 0);
			short rect[] = SceneData.getBounds(0, 6);
			g.setClip(rect[0], rect[1], rect[2], rect[3]);
			String lines[] = GameUtil.wrapText(g, UiAssets.stageDescriptions[selectedLevel],
					rect);
			g.setColor(0xb09668);
			// Descriptions longer than six lines start under the box and move up 2 px per frame.
			// They wrap back to 0 once the offset passes the box height plus all lines at a pitch
			// of font height + 3.
			if (lines.length > 6) {
				scrollOffset -= 2;
				if (scrollOffset < -rect[3]
						- lines.length
						* (g.getFont().getHeight() + 3))
					scrollOffset = 0;
				for (int j = 0; j < lines.length; j++)
					g
							.drawString(lines[j], rect[0] + rect[2] / 2, rect[1]
									+ rect[3] + (g.getFont().getHeight() + 3)
									* j + scrollOffset, 17);

			} else {
				for (int j = 0; j < lines.length; j++)
					g
							.drawString(
									lines[j],
									rect[0] + rect[2] / 2,
									rect[1]
											+ (g.getFont().getHeight() + 3) * j,
									17);

			}
			g.setClip(0, 0, 400, 240);
			bounds = SceneData.getBounds(0, selectedLevel + 23);
			// Anchor 36 (LEFT | BOTTOM) places the tank marker at the bottom-left corner of the
			// selected level's rectangle.
			g.drawImage(tankImage, bounds[0], bounds[1] + bounds[3], 36);
			if (showUnactivated) {
				SceneData.drawAll(g, (short) 10);
				drawScrollingText(g, "Unactivated！", 10, 2, 17, 11572840);
			}
			break;
		}
	}

	/**
	 * A level is open if it is level 0, if it has a rating, or if the level before it has a
	 * rating. Example: ratings level 0 = 2 and level 1 = -1 make level 1 open and level 2 closed.
	 * level must be 0..14, because getScore indexes the result of findGridPosition directly.
	 */
	private static boolean isLevelUnlocked(int level) {
		if (level == levelLayout[0][0]) {
			return true;
		}
		int currentScore = getScore(level);
		if (currentScore >= 0) {
			return true;
		}
		int previousScore =  getScore(level - 1);
		if ((previousScore >= 0) && (currentScore == -1)) {
			return true;
		}

		return false;
	}

	/**
	 * Both edges are inclusive, and right and bottom are absolute coordinates, not sizes.
	 */
	public static boolean inRect(int x, int y, int left, int top, int right, int bottom) {
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	/**
	 * rect is x, y, width and height; both edges are inclusive, so a hit area is one pixel wider
	 * and taller than its size.
	 */
	public static boolean inRect(int x, int y, short rect[]) {
		return x >= rect[0] && x <= rect[0] + rect[2] && y >= rect[1]
				&& y <= rect[1] + rect[3];
	}

	private static int getScore(int level) {
		int coord[] = findGridPosition(level);
		int row = coord[0];
		int index = coord[1];
		return levelScores[row][index];
	}

	/**
	 * Returns a new {row, column} pair, or null when level is not in levelLayout.
	 */
	public static int[] findGridPosition(int level) {
		for (int row = 0; row < levelLayout.length; row++) {
			for (int col = 0; col < levelLayout[row].length; col++) {
				if (levelLayout[row][col] == level) {
					return new int[] { row, col };
				}
			}
		}
		return null;
	}

	/**
	 * Reads an int count and that many UTF strings for help, then a second count and that many
	 * strings for about. On any exception the trace is printed and whatever arrays were already
	 * filled stay in place.
	 */
	public static void loadHelpStrings() {
		DataInputStream dis = new DataInputStream(GRAS
				.getResourceAsStream(helpAboutFile));
		try {
			int len = dis.readInt();
			helpStrings = new String[len];
			System.out.println("helps len =" + len);
			for (int i = 0; i < len; i++) {
				helpStrings[i] = dis.readUTF();
				System.out.println("helps[" + i + "]=" + helpStrings[i]);
			}

			len = dis.readInt();
			aboutStrings = new String[len];
			System.out.println("strAbout len =" + len);
			for (int i = 0; i < len; i++) {
				aboutStrings[i] = dis.readUTF();
				System.out.println("strAbout[" + i + "]=" + aboutStrings[i]);
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Image levelNameImage;

	private static short[] bounds;

	// horizontal/vertical scroll offsets for scrolling text boxes
	private static short[] textOffsets = new short[6];

	public static byte textSlot = 0;

	public static void drawHud(Graphics g) {
		SceneData.drawAll(g, (short) 4);
		bounds = SceneData.getBounds(4, 16);
		// Health bar width is scaled by stats[0] / stats[1], and the charge bar below by
		// airStrikeCharge / 300.
		g.setClip(bounds[0], bounds[1],
				(CGame.player.stats[0] * bounds[2])
						/ CGame.player.stats[1], bounds[3]);
		SceneData.drawAtOffset(g, (short) 4, 16, 0);
		bounds = SceneData.getBounds(4, 17);
		if (CGame.specialAmmo <= 0) {
			g.setClip(bounds[0], bounds[1], (Hero.airStrikeCharge * bounds[2]) / 300,
					bounds[3]);
			SceneData.drawAtOffset(g, (short) 4, 17, 0);
		} else {
			g.setClip(0, 0, 400, 240);
			g.drawImage(CGame.specialIcon, bounds[0], bounds[1], 0);
			// With ammo in hand the charge bar is replaced by an icon and two 12-pixel cells from
			// digitsImage: cell 0, then cell specialAmmo + 1. Example: specialAmmo 3 reads the
			// source at x 48.
			g.drawRegion(CGame.digitsImage, 0, 0, 12, CGame.digitsImage
					.getHeight(), 0, bounds[0] + bounds[2] + 10,
					bounds[1], 0);
			g.drawRegion(CGame.digitsImage, (CGame.specialAmmo + 1) * 12, 0,
					12, CGame.digitsImage.getHeight(), 0, bounds[0]
							+ bounds[2] + 25, bounds[1], 0);
		}
		g.setClip(0, 0, 400, 240);
		if (CGame.weaponIndex != -1)
			SceneData.drawAtOffset(g, (short) 4, CGame.weaponIconIds[CGame.weaponIndex],
					0);
		if (CGame.shieldActive)
			SceneData.drawAtOffset(g, (short) 4, 11, 0);
		// The ready icon shows once the charge reaches 300 or any special ammo is held.
		if (Hero.airStrikeCharge >= 300 || CGame.specialAmmo > 0)
			SceneData.drawAtOffset(g, (short) 4, 12, 0);
		if (CGame.speedBoostActive)
			SceneData.drawAtOffset(g, (short) 4, 18, 0);
		if (CGame.warningActive)
			SceneData.drawAtOffset(g, (short) 4, 19, 0);
		// Ring size starts at frameCount % 3 and grows by one for each alerted actor drawn,
		// wrapping back to 1 after 8, so nearby rings differ in size.
		int blinkR = CGame.frameCount % 3;
		// Entries 1 and 2 are the minimap origin (350, 1), and entries 3 and 4 are the 50 by 48
		// scale. attributes[8] and [9] are scaled by the map size. Example: an actor at mapWidth /
		// 2 is drawn at x 375.
		int minimap[] = { -1, 350, 1, 50, 48 };
		g.setClip(350, 1, 50, 50);
		g.setColor(0);
		GameUtil.fillRect(g, 350, 1, 50, 50, 0x55537A06);
		int i = 0;
		do {
			if (i >= CGame.actors.length)
				break;
			AbstractActor actor = CGame.actors[i];
			// Only actors with flag 16 and one of flags 32, 64, 128 or 256 appear. Flags 64 and
			// 256 draw a ring only while alertTimer is above 0; flags 32 and 128 draw 2-pixel dots
			// in two colours.
			if (actor != null && actor.testFlag(16)
					&& (actor.testFlag(32) || actor.testFlag(64)
							|| actor.testFlag(128) || actor.testFlag(256))) {
				if (!(actor instanceof ItemLayout)) // 盟机不显示
				{
					int dotX = minimap[1]
							+ (actor.attributes[8] * minimap[3])
							/ Level.mapWidth;
					int dotY = minimap[2]
							+ (actor.attributes[9] * minimap[4])
							/ Level.mapHeight;
					if (actor.testFlag(64)) {
						if (actor.alertTimer > 0) {
							g.setColor(0xff0000);
							g.drawArc(dotX - blinkR, dotY - blinkR,
									blinkR * 2 + 4,
									blinkR * 2 + 4, 0, 360);
							blinkR++;
							if (blinkR > 8)
								blinkR = 1;
						}
					} else if (actor.testFlag(256)) {
						if (actor.alertTimer > 0) {
							g.setColor(0xff0000);
							g.drawArc(dotX - blinkR, dotY - blinkR,
									blinkR * 2 + 4,
									blinkR * 2 + 4, 0, 360);
							blinkR++;
							if (blinkR > 8)
								blinkR = 1;
						}
					} else if (actor.testFlag(32)) {
						g.setColor(0xff00);
						g.fillRect(dotX, dotY, 2, 2);
					} else if (actor.testFlag(128)) {
						g.setColor(0xff0000);
						g.fillRect(dotX, dotY, 2, 2);
					}
				}
			}
			i++;
		} while (true);
		i = 0;
		do {
			if (i >= CGame.allies.length)
				break;
			// Every entry is dereferenced without a null check, so allies must not hold
			// nulls.
			if (CGame.allies[i].testFlag(16)) {
				int dotX = minimap[1]
						+ (CGame.allies[i].attributes[8] * minimap[3])
						/ Level.mapWidth;
				int dotY = minimap[2]
						+ (CGame.allies[i].attributes[9] * minimap[4])
						/ Level.mapHeight;
				g.setColor(0x2600ff);
				g.fillRect(dotX, dotY, 3, 3);
			}
			i++;
		} while (true);
		g.setClip(252, 3, 44, 15);
		if (timerImage == null) {
			timerImage = GameUtil.loadImage("shizi02");
		}
		short timeRect[] = { -1, 252, 3, 35, 15 };
		// elapsed time at 50 ms per frame, rounded up to whole seconds
		int elapsedMs = CGame.frameCount * CGame.msPerTick;
		int wholeSeconds = elapsedMs / 1000;
		int totalSeconds = (elapsedMs % 1000 > 0 ? 1 : 0) + wholeSeconds;
		int minutes = totalSeconds / 60;
		String minuteText = new StringBuffer().append("").append(minutes).toString();
		// Minutes and seconds are zero-padded to two digits; minutes are not capped, so 100 or
		// more minutes widens the string.
		String minuteStr = minutes < 10 ? new StringBuffer().append("0").append(minutes).toString() : minuteText;
		int seconds = totalSeconds % 60;
		String secondText = new StringBuffer().append("").append(seconds).toString();
		String secondStr = seconds < 10 ? new StringBuffer().append("0").append(seconds).toString() : secondText;
		drawDigits(g, timerImage, new StringBuffer().append(" ").append(minuteStr).append(":").append(secondStr).toString(), timeRect,
				4, 0);
		// signalBlink cycles 0 to 5: the on image shows for three HUD frames and the off image for
		// the next three.
		CGame.signalBlink++;
		if (CGame.signalBlink >= 6)
			CGame.signalBlink = 0;
		if (CGame.signalBlink < 3)
			g.drawImage(CGame.signalOnImage, 290, 25, 0);
		else if (CGame.signalBlink < 6)
			g.drawImage(CGame.signalOffImage, 290, 25, 0);

		// The hint is drawn at y = 50 + summonTimer, so it climbs 2 px per frame and the flag
		// clears once the timer reaches 0 or below.
		if (showSummonHint) {
			if (summonTimer > 0) {
				summonTimer -= 2;
				TextUtil.drawText(g, "Summon Our Aircrafts   + 5", 200,
						(100 - (50 - summonTimer)), 17, 0xFF0000);
			}
			if (summonTimer <= 0) {
				showSummonHint = false;
			}
		}

	}
}
