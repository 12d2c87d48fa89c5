/*
 * Decides a single scene condition. initialize copies its settings from attributes into stats, and
 * update tests them each tick until one outcome holds. Fit needs the player without flag 1024, at
 * least one enabled fit test, and every enabled fit test passing: frame count in range, then live
 * counts in groups A, B and C in range. A live actor is one that is present and lacks flag 1024.
 * Otherwise unfit holds when the player has flag 1024 or any enabled unfit test passes. A -1 in a
 * test's first stat disables it.
 */
package game;

/*
 * 条件对象
 */

public final class ConditionActor extends AbstractActor {

	// 判断条件结果
	public static final byte FIT = 1;// 条件满足标识

	public static final byte UNFIT = -1;// 条件不满足标识

	/**
	 * Shared by every ConditionActor: 0 while undecided, then FIT or UNFIT. It is reset to 0 at
	 * the start of each active update, so it holds the outcome of the most recent active update.
	 */
	public static byte result = 0;

	// 若对象激活，则对象可用
	private boolean active = true;

	@Override
	public void initialize() {
		stats = new short[30];
		stats[7] = attributes[15];
		stats[8] = attributes[35];
		stats[9] = attributes[16];
		stats[10] = attributes[17];
		stats[11] = attributes[18];
		stats[12] = 0;
		stats[13] = attributes[19];
		// Attribute 20 is scaled by 60000 ms over msPerTick into ticks: 2 at 50 ms per tick gives
		// 2400. The short cast wraps any result above 32767.
		stats[14] = (short) (attributes[20] * 1000 * 60 / CGame.msPerTick);// 单位是帧
		stats[15] = attributes[21];
		stats[16] = attributes[22];
		stats[17] = attributes[23];
		stats[18] = attributes[24];
		stats[19] = attributes[25];
		stats[20] = attributes[26];
		stats[21] = 0;
		stats[22] = attributes[27];
		stats[23] = (short) (attributes[28] * 1000 * 60 / CGame.msPerTick);// 单位是帧
		stats[24] = attributes[29];
		stats[25] = attributes[30];
		stats[26] = attributes[31];
		stats[27] = attributes[32];
		stats[28] = attributes[33];
		stats[29] = attributes[34];
		clearFlag(16);
	}

	@Override
	public void onStateChanged() {
	}

	@Override
	public boolean update() {
		// Once an outcome is set the actor stays inactive, and every later update returns false.
		if (!active) {
			return false;// 条件测试已经完成
		}

		result = 0;

		if (FIT != result) {

			boolean fit = true;
			// 判断每一个条件
			fit &= !CGame.player.testFlag(1024);
			// With all four fit tests disabled the fit branch can never succeed, so only the unfit
			// tests can end the condition.
			if (stats[13] == -1 && stats[15] == -1 && stats[17] == -1 && stats[19]==-1) {
				fit = false;
			}
			if (fit) {
				if (stats[13] != -1) {
					fit &= CGame.inRange(CGame.frameCount, stats[13], stats[14]);
				}
			}
			if (fit) {
				if (stats[15] != -1) {
					int flagCount = 0;
					for (int i = 0; i < CGame.groupACount; i++) {
						AbstractActor actor = CGame.actors[CGame.groupAIndices[i]];
						if (actor != null && !actor.testFlag(1024)) {
							flagCount++;
						}
					}
					// The count of live group A actors is checked against the bounds in stats[15]
					// and stats[16]; groups B and C below work the same way with their own stat
					// pairs.
					fit &= CGame.inRange(flagCount, stats[15], stats[16]);
				}
			}

			if (fit) {
				if (stats[17] != -1) {
					int flagCount = 0;
					for (int j = 0; j < CGame.groupBCount; j++) {
						AbstractActor actor = CGame.actors[CGame.groupBIndices[j]];
						if (actor != null && !actor.testFlag(1024)) {
							flagCount++;
						}
					}
					fit &= CGame.inRange(flagCount, stats[17], stats[18]);
				}
			}
			if (fit) {
				if (stats[19] != -1) {
					int flagCount = 0;
					for (int j = 0; j < CGame.groupCCount; j++) {
						try {
							AbstractActor actor = CGame.actors[CGame.groupCIndices[j]];
							if (actor != null && !actor.testFlag(1024)) {
								flagCount++;
							}
							
						} catch (Exception e) {
						}
					}
					fit &= CGame.inRange(flagCount, stats[19], stats[20]);
				}
			}
			if (fit) {
				result = FIT;
				active = false;
			}
		}

		// Unfit tests run only when this tick did not fit. The !unfit guards skip the remaining
		// tests once any one has held.
		if (FIT != result) {

			boolean unfit = false;

			unfit |= CGame.player.testFlag(1024);
			if (!unfit && stats[22] != -1) {
				unfit |= CGame.inRange(CGame.frameCount, stats[22], stats[23]);
			}
			if (!unfit && stats[24] != -1) {
				int flagCount = 0;
				for (int i = 0; i < CGame.groupACount; i++) {
					AbstractActor actor = CGame.actors[CGame.groupAIndices[i]];
					if (actor != null && !actor.testFlag(1024)) {
						flagCount++;
					}
				}
				unfit |= CGame.inRange(flagCount, stats[24], stats[25]);
			}
			if (!unfit && stats[26] != -1) {
				int flagCount = 0;
				for (int j = 0; j < CGame.groupBCount; j++) {
					AbstractActor actor = CGame.actors[CGame.groupBIndices[j]];
					if (actor != null && !actor.testFlag(1024)) {
						flagCount++;
					}
				}
				unfit |= CGame.inRange(flagCount, stats[26], stats[27]);
			}
			if (!unfit && stats[28] != -1) {
				int flagCount = 0;
				for (int j = 0; j < CGame.groupCCount; j++) {
					AbstractActor actor = CGame.actors[CGame.groupCIndices[j]];
					if (actor != null && !actor.testFlag(1024)) {
						flagCount++;
					}
				}
				unfit |= CGame.inRange(flagCount, stats[28], stats[29]);
			}

			if (unfit) {
				result = UNFIT;
				active = false;
			}
		}
		return true;
	}

}
