/*
 * Monster actor whose update switches on the state in attributes[3]. Idle (0) turns toward the
 * nearest actor one step at a time and, once facing it, may start an attack (2) by chance. The
 * attack calls EffectSpawner.spawn toward the target on its first tick and returns to idle with a
 * cooldown. A heavy type 1 hit pushes it back in the hurt state (3). Death (4) plays the effects
 * listed in AnimTable, then state 5 finishes any knockback and clears flags. initialize copies
 * attributes into stats and enters idle.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 怪物 NPC Nature
 */
public final class MonsterActor extends AbstractActor {

	/**
	 * Set when an attack starts, read by onAttack on its first tick, and cleared when the attack
	 * ends.
	 */
	private AbstractActor target;

	/**
	 * Ticks left before idle may roll for an attack again; onAttack reloads it from stats[14] and
	 * onIdle counts it down.
	 */
	private int cooldown;// 索敌时间

	/**
	 * Built once from the animation's state on the first paint outside chase mode, then reused.
	 */
	private short[] frameCache;// 帧缓存

	/**
	 * Holds the indices, as strings, of death effect entries already spawned by onDying; it is
	 * emptied once all of them have fired.
	 */
	private Vector hitList = new Vector();

	// 击退方向
	private int knockDir = 0;

	// 击退速度等级
	private short speedLevel = 3;

	// 转向计时
	private int turnTimer = 0;

	// 状态、方向与帧的对应
	private static final byte animIndexTable[][] = {
			/* 0 */
			{ 0, 0, 0, 0, 0, 0, 0, 0 },
			/* 1 */
			{},
			/* 2 */
			{ 2, 3, 4, 5, 6, 7, 8, 9 },
			/* 3 */
			{ 0, 0, 0, 0, 0, 0, 0, 0 },
			/* 4 */
			{ 10, 10, 10, 10, 10, 10, 10, 10 },
			/* 5 */
			{ 10, 10, 10, 10, 10, 10, 10, 10 },
			/* 6 */
			{} };

	@Override
	public void paint(Graphics graphics, int x, int y) {

		// In idle and hurt states, the frame index follows the facing direction in attributes[15].
		if ((attributes[3] == 0) || (attributes[3] == 3)) {
			frameState[0] = attributes[15];
		}

		try {
			short animId = attributes[6];
			if (animId < 0) {
				return;
			}
			AnimatedTileSet anim = CGame.animations[animId];
			if (anim == null) {
				System.out
						.println(">>paint(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID="
								+ attributes[1]
								+ "\n\tclassID="
								+ attributes[0]);
				return;
			}
			if(attributes[7]<0) return;

			if (isChasing()) {
				anim.drawWithState(graphics, attributes[7],
						frameState[0], x, y, false, null);
			} else {
				if (frameCache == null && attributes[6] != -1) {
					frameCache = CGame.animations[attributes[6]]
							.getAnimState();
					if (attributes[0] == 23) {
						frameCache[0] = 256;
					} else {
						frameCache[1] = 256;
					}
				}
				if (frameCache == null) {
					return;
				}
				anim.drawWithState(graphics, attributes[7],
						frameState[0], x, y, false, frameCache);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These overlays still draw when the animation draw throws, because that exception is
		// caught above; the early returns skip them.
		paintSlots(graphics, x, y, 100);
		if (isTargetable()) {
			paintMarker(graphics, x, y);
		}
		paintHealthBar(graphics, x, y);
		paintEffects(graphics);
	}

	@Override
	public void setState(short state) {
		super.setState(state);
		// Entering state 4 reports the actor to CGame.onActorDone at once, before onDying plays
		// the death effects.
		if (state == 4) {
			CGame.onActorDone(this);
		}
	}

	@Override
	public boolean takeHit(int sourceX, int sourceY, int hitType, int damage) {

		if (!isTargetable()) {
			return false;
		}

		// Flags 64 or 0x100 hold alertTimer at 30, which update counts down once per frame.
		if (testFlag(64) || testFlag(0x100)) {
			alertTimer = 30;
		}
		// 遭到攻击
		if (hitType == 1 && damage > 20) {
			// Only type 1 hits above 20 damage knock back. Damage 60 gives level 2: takeHit moves
			// the monster once, and onHurt moves it three more times (stats[2] goes 1, 0, -1)
			// before returning to idle.
			if ((damage >= 20) && (damage <= 50)) {
				speedLevel = 1;
			} else if ((damage > 50) && (damage <= 80)) {
				speedLevel = 2;
			} else if ((damage > 80) && (damage <= 110)) {
				speedLevel = 3;
			} else {
				speedLevel = 7;
			}
			// The direction comes from the vector running from the hit source to the monster's
			// position, with 8 directions.
			stats[2] = speedLevel;
			// 求出击退方向
			knockDir = AbstractActor.directionFromDelta(attributes[8]
					- sourceX, attributes[9] - sourceY, 8);
		}

		addHealth(-damage);
		// A killing blow plays the death sound once per actor, enters state 4 and applies the
		// first knockback step. onDying spends the rest of the knockback.
		if (stats[0] <= 0) {
			if (!deathSoundPlayed) {
				SoundManager.playSound(2, 1);
				deathSoundPlayed = true;
			}

			setState((short) 4);

			initParticles();

			if (hitType == 1 && damage > 20) {
				moveBy(knockDir);
			}
		} else if (hitType == 1 && damage > 20) {
			// 继续移动
			moveBy(knockDir);
			setState((short) 3);
		}

		return true;
	}

	@Override
	public boolean update() {

		// alertTimer decays even on the tick the actor dies and update returns early.
		if (alertTimer > 0) {
			alertTimer--;
		}

		// When checkLinkedDeath returns true, no state handler runs this tick and update reports
		// false.
		if (checkLinkedDeath()) {
			return false;
		}

		switch (attributes[3]) {
			case 0:
				onIdle();
				break;

			case 2:
				onAttack();
				break;

			case 3:
				onHurt();
				break;

			case 4:
				onDying();
				break;

			case 5:
				clearStateFlags();
				break;

		}
		return true;
	}

	/**
	 * 怪物待机状态
	 */
	@Override
	public void onIdle() {
		boolean canAttack = false;
		short[] mRect = getFrameBounds();
		boolean inRange = false;
		AbstractActor actor = findNearestActor();
		if (actor != null) {
			// The test takes the centre of the frame bounds, the values stats[8] and stats[9], and
			// the nearest actor's position.
			inRange = GameUtil.withinAngle(0,
					mRect[0] + mRect[2] >> 1,
					mRect[1] + mRect[3] >> 1,
					stats[8],
					stats[9],
					actor.attributes[8],
					actor.attributes[9]);
		}
		if (inRange) {
			// 攻击的方向
			AbstractActor attackTarget = findNearestActor();
			if (attackTarget != null) {
				attributes[16] = directionToActor(attackTarget);

				// 怪物当前的方向值在15，如果和16的值不一样，才能继续转动
				if (attributes[15] != attributes[16]) {

					// Turns the shorter way round the 8 directions: from 6 toward 1 the gap is 5,
					// so it counts up 6, 7, 0, 1. Each step waits until turnTimer reaches
					// stats[15].
					if ((attributes[16] > attributes[15]
							&& attributes[16] - attributes[15] <= 4)
							|| (attributes[16] < attributes[15]
									&& attributes[15] - attributes[16] > 4)) {
						if (turnTimer >= stats[15]) {
							attributes[15]++;
							turnTimer = 0;
						}
						if (attributes[15] > 7) {
							attributes[15] = 0;
						}
						turnTimer++;
					} else {
						if (turnTimer >= stats[15]) {
							attributes[15]--;
							turnTimer = 0;
						}
						if (attributes[15] < 0) {
							attributes[15] = 7;
						}
						turnTimer++;
					}
				} else {
					// Facing the target exactly is the only way to allow an attack on this tick.
					turnTimer = 0;
					canAttack = true;
				}
			}
		}
		if (cooldown > 0) {
			cooldown--;
		} else {
			// 给予特定的概率去攻击，而不是目标在自己身边就立刻发动攻击
			if (canAttack && GameUtil.chance(stats[16], 1000)) {
				// A missing target or stats[12] of -1 keeps the monster idle even after the chance
				// roll succeeds.
				target = findNearestActor();
				if (!(stats[12] == -1 || target == null)) {
					setState((short) 2);
				}
			}
		}
	}

	/**
	 * 覆盖父类中的onAttack
	 */
	@Override
	public void onAttack() {
		stateTime++;
		// Runs once, on the tick stateTime becomes 1; the state ends when the animation is still.
		if (stateTime == 1) {
			short[] rect = currentBounds = getFrameBounds();

			EffectSpawner.spawn(rect[0], rect[1], stats[12],
					target.attributes[8], target.attributes[9],
					isChasing() ? 21 : isFleeing() ? 25 : 29, stats[13], this);
			addEffect(attributes[6],
					(short) 1, rect[0], rect[1], 0, 0, true, (byte) 1, 100);
		}
		/**
		 * 攻击动作结束后回到待机状态
		 */
		if (isStill()) {
			// 怪物冷却之后会继续索敌
			target = null;
			// cooldown is reloaded so that onIdle waits stats[14] ticks before rolling for another
			// attack.
			cooldown = stats[14];
			setState((short) 0);
		}
	}

	/**
	 * 被击退
	 */
	@Override
	public void onHurt() {
		moveBy(knockDir);
		// 击退持续一段时间后回到待机状态
		stats[2]--;
		if (stats[2] < 0) {
			setState((short) 0);
		}
	}

	/**
	 * 复位
	 */
	@Override
	public void clearStateFlags()
 {
		// State 5 first spends any knockback left in stats[2], then clears flags 16 and 8 once
		// stats[4] is 0 and the animation is still.
		if (stats[2] > 0) {
			stats[2]--;
			moveBy(knockDir);
		} else if (stats[4] == 0 && isStill()) {
			clearFlag(16);
			clearFlag(8);
		}
	}

	/**
	 * 播放特效，结束后进入状态5
	 * 
	 */
	@Override
	public void onDying() {
		if (stats[2] > 0) {
			stats[2]--;
			moveBy(knockDir);
		}
		stateTime++;
		// Rows are read as triples, and the middle value is the stateTime at which that entry
		// fires. Each entry fires once, at a random point inside the icon bounds.
		if (stats[3] != -1) {
			byte offsets[] = AnimTable.frameData[stats[3]];
			for (int i = 0; i < offsets.length; i += 3) {
				if (stateTime >= offsets[i + 1]
						&& !hitList.contains(String.valueOf(i))) {
					short vecAttr[] = getIconBounds();
					int x = vecAttr[0] + GameUtil.randomInt(vecAttr[2] - vecAttr[0]);
					int y = vecAttr[1]
							+ GameUtil.randomInt(vecAttr[3] - vecAttr[1]);
					addEffect(AnimTable.effectAnimId, offsets[i], x, y, 0, 0, true,
							offsets[i + 2], 100);
					hitList.addElement(String.valueOf(i));
				}
			}
			// When every triple has fired, the list is emptied and the actor moves to state 5: a
			// row of 6 values needs 2 fired.
			if (hitList.size() >= offsets.length / 3) {
				hitList.removeAllElements();
				setState((short) 5);
			}
		} else {
			// stats[3] of -1 means there are no death effects, so the move to state 5 is
			// immediate.
			setState((short) 5);
		}
	}

	@Override
	public void initialize() {
		stats = new short[18];
		// stats[0] and stats[1] both start at attributes[17]. addHealth lowers stats[0], and
		// takeHit compares it against 0.
		stats[1] = stats[0] = attributes[17];
		stats[3] = attributes[18];
		stats[4] = attributes[19];
		stats[6] = attributes[20];
		stats[8] = attributes[21];
		stats[9] = attributes[22];
		stats[12] = attributes[23];
		stats[13] = attributes[24];
		stats[14] = attributes[25];
		stats[15] = attributes[26];
		stats[16] = attributes[27];
		stats[17] = attributes[28];
		/*
		 * 怪物一出来就调用onIdle状态，进入怪物待机状态
		 */
		setState((short) 0);
		resetTimer();
	}

	@Override
	public void onStateChanged() {
		// The row is the current state and the column is the facing in attributes[15]; states 4
		// and 5 use frame 10 in every direction.
		super.setFrame(animIndexTable[attributes[3]][attributes[15]]);
	}
}
