/*
 * Drives one combat unit. Each update it scans opposing actors and the player inside sensing and
 * weapon sectors, picks a nearest threat and an aim goal, and reduces them to an action code: 0–7
 * steer toward that direction, 8 keep the current heading, 9 attack. The state handlers consume
 * that code. They turn the body facing attributes[15] toward attributes[16] and the sprite facing
 * renderState[15] toward renderState[16], one step at a time. In the states that fall through the
 * switch, updateAttack, updateSpecialAttack and damageNearbyUnits then fire projectiles and apply
 * contact hits. setAttributes must run before anything else, because it builds attributes, stats
 * and renderState from one flat array.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class CombatUnit extends AbstractActor
{
    // Per-unit state
    private short[]   renderState;
    /**
     * Set by updateSpecialAttack after the state handler and cleared near the start of the next
     * update, so paint in between sees the tick's firing state.
     */
    private boolean   charging = false;
    private boolean   attacking = false;
    /**
     * True when the player lies in the sensing sector given by stats[22] and stats[23].
     */
    private boolean   playerInRange = false;
    /**
     * Computed only for chasing units; fleeing units always get false.
     */
    private boolean   playerInAttackRange = false;
    /**
     * Position of the chosen nearest threat; -1000 in both marks that there is none.
     */
    private int nearestX = -1;
    private int nearestY = -1;
    /**
     * A list of actor indices ended by -1, rebuilt every update; entries past its 60 slots are
     * dropped.
     */
    private int[]             nearbyEnemies = new int[60];
    /**
     * Actor indices inside the main weapon sector, ended by -1, at most 10.
     */
    private int[]             targetsInRange = new int[10];
    /**
     * Actor indices inside the special weapon sector, ended by -1, at most 10.
     */
    private int[]             attackTargets = new int[10];
    /**
     * Point the main weapon aims at, recomputed every update from goalIndex.
     */
    private int       goalX = 0;
    private int       goalY = 0;
    /**
     * turnTimer paces sprite turning against stats[17]; stepTimer paces body turning against
     * stats[18].
     */
    private int       turnTimer = 0;
    private int       stepTimer = 0;
    /**
     * secondaryTimer counts up to the special weapon cooldown stats[11]; attackTimer counts up to
     * the main weapon cooldown stats[8].
     */
    private int       secondaryTimer = 0;
    private int       attackTimer = 0;
    /**
     * Position inside targetsInRange rather than an actor index; -2 means the player and -1 means
     * no target.
     */
    private int       targetIndex = -1;
    /**
     * Position inside nearbyEnemies; -2 means the player and -1 means none.
     */
    private int       nearestIndex = -1;
    /**
     * Actor index into CGame.actors; -2 means the player and -1 means no goal.
     */
    private int       goalIndex = -1;
    /**
     * Actor index of the first entry of attackTargets, or -1.
     */
    private int       secondaryTargetIndex = -1;
    /**
     * 0–7 is an 8-way direction to face and move toward, 8 keeps the current heading, 9 starts an
     * attack.
     */
    private short             actionState = 0;
    /**
     * Row chosen by stats[26], column by the body facing; onIdle uses the entry as the frame for
     * the effect spawned when the unit starts moving.
     */
    private int[][]           spriteIds = { { 32, 33, 34, 35, 32, 33, 34, 35 }, { 36, 37, 38, 39, 36, 37, 38, 39 } };
    /**
     * 8-way direction pointing from the last heavy hit's source toward this unit; knockback moves
     * along it.
     */
    private int       attackDir = 0;
    /**
     * Knockback strength chosen from the damage band in takeHit and copied into stats[2].
     */
    private short     moveSpeed = 3;

    // Animation frame table: unit type -> state -> facing -> frame
    private static short[][][] animFrames = {
        { { 0, 0, 0, 0, 0, 0, 0, 0 }, { 13, 14, 15, 16, 17, 18, 19, 20 }, new short[0], { 0, 0, 0, 0, 0, 0, 0, 0 }, { 21, 22, 23, 24, 21, 22, 23, 24 }, { 21, 22, 23, 24, 21, 22, 23, 24 }, { 13, 14, 15, 16, 17, 18, 19, 20 }, { 5, 6, 7, 8, 9, 10, 11, 12 }, new short[0] },
        { { 0, 0, 0, 0, 0, 0, 0, 0 }, { 12, 13, 14, 15, 16, 17, 18, 19 }, new short[0], { 0, 0, 0, 0, 0, 0, 0, 0 }, { 20, 21, 22, 23, 20, 21, 22, 23 }, { 20, 21, 22, 23, 20, 21, 22, 23 }, { 12, 13, 14, 15, 16, 17, 18, 19 }, { 4, 5, 6, 7, 8, 9, 10, 11 }, new short[0] }
    };

    /**
     * Quantizes the sprite facing renderState[15] into an angle, using 16 directions for stats[19]
     * == 0 and 8 otherwise.
     */
    private short aimDirection() { return stats[19] == 0 ? AbstractActor.directionToAngle(renderState[15], 16) : AbstractActor.directionToAngle(renderState[15], 8); }
    /**
     * Quantized direction from the unit's own position (attributes[8], attributes[9]) to the given
     * point.
     */
    private short directionTo(int x, int y, int directions) { return AbstractActor.directionFromDelta(x - attributes[8], y - attributes[9], directions); }
    /**
     * Writes into the first -1 slot; when every slot is taken the index is silently dropped.
     */
    private void addNearbyEnemy(int i) {
        for (int j = 0; j < nearbyEnemies.length; ++j)
            if (nearbyEnemies[j] == -1) { nearbyEnemies[j] = i; break; }
    }
    /**
     * All of these must hold: a main weapon exists (stats[7] >= 0), a target was found, and body
     * facing equals its goal facing. A random roll against stats[24] out of 1000 must then pass,
     * and the cooldown must have run out. The roll is made only when the earlier checks pass.
     */
    private boolean canAttack() {
        if (stats[7] < 0 || targetIndex == -1) return false;
        if (attributes[16] != attributes[15]) return false;
        if (!GameUtil.chance(stats[24], 1000)) return false;
        return attackTimer >= stats[8];
    }
    /**
     * Same first-free-slot rule as addNearbyEnemy, into the 10-slot targetsInRange.
     */
    private void addTarget(int i) {
        for (int j = 0; j < targetsInRange.length; ++j)
            if (targetsInRange[j] == -1) { targetsInRange[j] = i; break; }
    }
    /**
     * Turns the body facing one eighth toward attributes[16] by the shorter way. It returns true
     * only if the facing was already aligned when called, so the call that completes a turn still
     * returns false. With stats[18] = 2, the first step comes on the third call and later steps
     * come every second call.
     */
    private boolean rotateFacing() {
        boolean aligned = false;
        if (attributes[15] != attributes[16]) {
            // Turns clockwise (incrementing) when the target is up to 4 steps ahead, or behind by
            // more than 4. Example: from 1 to 6 it decrements 1, 0, 7, 6, which is three steps
            // instead of five. A tie of exactly 4 increments.
            if ((attributes[16] > attributes[15] && attributes[16] - attributes[15] <= 4)
                    || (attributes[16] < attributes[15] && attributes[15] - attributes[16] > 4)) {
                if (stepTimer >= stats[18]) { attributes[15]++; stepTimer = 0; }
                // Wraps the 8-way facing from 8 back to 0.
                if (attributes[15] > 7) attributes[15] = 0;
            } else {
                if (stepTimer >= stats[18]) { attributes[15]--; stepTimer = 0; }
                // Wraps from -1 to 7.
                if (attributes[15] < 0) attributes[15] = 7;
            }
            stepTimer++;
        } else { stepTimer = 0; aligned = true; }
        return aligned;
    }
    /**
     * Same first-free-slot rule as addNearbyEnemy, into the 10-slot attackTargets.
     */
    private void addAttackTarget(int i) {
        for (int j = 0; j < attackTargets.length; ++j)
            if (attackTargets[j] == -1) { attackTargets[j] = i; break; }
    }
    /**
     * With stats[19] == 0 the sprite turns separately on 16 directions toward the goal, or toward
     * the doubled 8-way body goal when there is none. Otherwise it snaps to the body's current
     * facing and counts as aligned.
     */
    private boolean turnSpriteFacing() {
        boolean aligned = false;
        if (stats[19] == 0) {
            // Doubling maps the 8-way body goal onto the 16-way sprite scale; for example, body
            // goal 3 becomes 6.
            if (goalIndex == -1) renderState[16] = (short)(attributes[16] * 2);
            else renderState[16] = directionTo(goalX, goalY, 16);
            if (renderState[15] != renderState[16]) {
                // Same shorter-way rule as rotateFacing, on 16 steps with a half-turn of 8; a tie
                // of exactly 8 increments.
                if ((renderState[16] > renderState[15] && renderState[16] - renderState[15] <= 8)
                        || (renderState[16] < renderState[15] && renderState[15] - renderState[16] > 8)) {
                    // Paced by stats[17] in the same way that rotateFacing is paced by stats[18].
                    if (turnTimer >= stats[17]) { renderState[15]++; turnTimer = 0; }
                    if (renderState[15] > 15) renderState[15] = 0;
                } else {
                    if (turnTimer >= stats[17]) { renderState[15]--; turnTimer = 0; }
                    if (renderState[15] < 0) renderState[15] = 15;
                }
                turnTimer++;
            } else { turnTimer = 0; aligned = true; }
        } else { renderState[16] = attributes[15]; renderState[15] = renderState[16]; aligned = true; }
        return aligned;
    }
    /**
     * Only sets the flag; the shot itself comes from updateAttack later in the same update, and
     * update clears the flag next tick, so each call fires once.
     */
    private void startAttack() { attacking = true; attackTimer = 0; }
    /**
     * While attacking, it resets the cooldown and spawns a projectile. Otherwise it lets
     * attackTimer grow toward stats[8], which canAttack requires before the next shot.
     */
    private void updateAttack() {
        if (stats[7] >= 0) {
            if (attacking) {
                attackTimer = 0;
                if (stats[19] == 0) {
                    // Spawn point taken from getOffsetBounds for the sprite facing; single-piece
                    // units (stats[19] == 1) use offset 1 and effect 2 instead of 3.
                    currentBounds = AbstractActor.getOffsetBounds(attributes[6], (short)2, renderState[15], attributes[8], attributes[9]);
                    addEffect(attributes[6], (short)3, currentBounds[0], currentBounds[1], 0, 0, true, (byte)1, 100);
                } else if (stats[19] == 1) {
                    currentBounds = AbstractActor.getOffsetBounds(attributes[6], (short)1, renderState[15], attributes[8], attributes[9]);
                    addEffect(attributes[6], (short)2, currentBounds[0], currentBounds[1], 0, 0, true, (byte)1, 100);
                }
                // With no target, goalX/goalY is the point stats[14] ahead along the aim, so the
                // shot goes straight out; the last argument before stats[9] passes 25 for fleeing
                // units and 21 otherwise.
                if (targetIndex == -1)
                    EffectSpawner.spawn(currentBounds[0], currentBounds[1], stats[7], goalX, goalY, isFleeing() ? 25 : 21, stats[9], this);
                else {
                    // A sprite already aligned with its goal fires at the goal; one still turning
                    // fires along its current facing, stats[14] ahead, so shots follow the sprite
                    // rather than the target.
                    if (renderState[15] == renderState[16]) {
                        EffectSpawner.spawn(currentBounds[0], currentBounds[1], stats[7], goalX, goalY, isFleeing() ? 25 : 21, stats[9], this);
                    } else {
                        short dir = aimDirection();
                        int aimX = attributes[8] + GameUtil.cosScaled(stats[14], dir);
                        int aimY = attributes[9] + GameUtil.sinScaled(stats[14], dir);
                        EffectSpawner.spawn(currentBounds[0], currentBounds[1], stats[7], aimX, aimY, isFleeing() ? 25 : 21, stats[9], this);
                    }
                }
            } else if (attackTimer < stats[8]) attackTimer++;
        }
    }
    /**
     * Fires once the special target exists and secondaryTimer has reached stats[11], then resets
     * the timer, so the next shot needs a full cooldown. Otherwise it counts the timer up.
     */
    private void updateSpecialAttack() {
        if (stats[10] >= 0) {
            boolean ready = stats[10] >= 0 && secondaryTargetIndex != -1 && secondaryTimer >= stats[11];
            if (ready) { charging = true; secondaryTimer = 0; }
            if (charging) {
                secondaryTimer = 0;
                if (stats[19] == 0)
                    currentBounds = AbstractActor.getOffsetBounds(attributes[6], (short)4, attributes[15], attributes[8], attributes[9]);
                else if (stats[19] == 1)
                    currentBounds = AbstractActor.getOffsetBounds(attributes[6], (short)3, attributes[15], attributes[8], attributes[9]);
                // secondaryTargetIndex must be a valid index into CGame.actors here. It is only set
                // from attackTargets, which are filled from unit ids.
                EffectSpawner.spawn(currentBounds[0], currentBounds[1], stats[10], CGame.actors[secondaryTargetIndex].attributes[8], CGame.actors[secondaryTargetIndex].attributes[9], isFleeing() ? 25 : 21, stats[12], this);
            } else if (secondaryTimer < stats[11]) secondaryTimer++;
        }
    }
    /**
     * Applies contact hits of type 2 with damage 1000 to actors that Level reports near the unit's
     * position. A fleeing unit hits targetable, non-fleeing actors with flag 2; a chasing unit
     * hits targetable, non-chasing actors with flag 2.
     */
    private void damageNearbyUnits() {
        short[] ids = Level.nearbyActorIds(attributes[8], attributes[9]);
        if (ids == null) return;
        for (int i = 0; i < ids.length; ++i) {
            AbstractActor other = CGame.getActor(ids[i]);
            // Skips itself and ids that CGame.getActor does not resolve to an actor.
            if (other == this || other == null) continue;
            if (isFleeing()) {
                if (!other.isFleeing() && other.isTargetable() && AbstractActor.hasFlag(other, 2)) other.takeHit(attributes[8] + bounds[0], attributes[9] + bounds[1], 2, 1000);
                else if (!other.isFleeing() && other.isTargetable() && AbstractActor.hasFlag(other, 2)) other.takeHit(attributes[8] + bounds[2], attributes[9] + bounds[3], 2, 1000);
                else if (!other.isFleeing() && other.isTargetable() && AbstractActor.hasFlag(other, 2)) other.takeHit(attributes[8] + bounds[0], attributes[9] + bounds[3], 2, 1000);
                else if (!other.isFleeing() && other.isTargetable() && AbstractActor.hasFlag(other, 2)) other.takeHit(attributes[8] + bounds[2], attributes[9] + bounds[1], 2, 1000);
                else if (!other.isFleeing() && other.isTargetable() && AbstractActor.hasFlag(other, 2)) other.takeHit(attributes[8], attributes[9], 2, 1000);
            } else if (isChasing()) {
                if (!other.isChasing() && other.isTargetable() && AbstractActor.hasFlag(other, 2)) other.takeHit(attributes[8] + bounds[0], attributes[9] + bounds[1], 2, 1000);
                else if (!other.isChasing() && other.isTargetable() && AbstractActor.hasFlag(other, 2)) other.takeHit(attributes[8] + bounds[2], attributes[9] + bounds[3], 2, 1000);
                else if (!other.isChasing() && other.isTargetable() && AbstractActor.hasFlag(other, 2)) other.takeHit(attributes[8] + bounds[0], attributes[9] + bounds[3], 2, 1000);
                else if (!other.isChasing() && other.isTargetable() && AbstractActor.hasFlag(other, 2)) other.takeHit(attributes[8] + bounds[2], attributes[9] + bounds[1], 2, 1000);
                else if (!other.isChasing() && other.isTargetable() && AbstractActor.hasFlag(other, 2)) other.takeHit(attributes[8], attributes[9], 2, 1000);
            }
        }
    }
    @Override
    public final void paint(Graphics g, int x, int y) {
        // Recoil offsets for the sprite facing, applied only while attacking. On the 16-way table,
        // facing 4 gives x2 = -2, y2 = 0 and facing 8 gives y2 = 2. The 8-way table below covers
        // facings 0–7 only; any other value leaves both at 0.
        int y2 = 0;
        int x2 = 0;
        if (stats[19] == 0) {
            switch(renderState[15]) {
            case 0: y2 = -2; x2 = 0; break;
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
                y2 = -1; x2 = -1; break;
            case 4: y2 = 0; x2 = -2; break;
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
                y2 = 1; x2 = -1; break;
            case 8: y2 = 2; x2 = 0; break;
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
                y2 = 1; x2 = 1; break;
            case 12: y2 = 0; x2 = 2; break;
            case 13: // '\r'
            case 14: // '\016'
            case 15: // '\017'
                y2 = -1; x2 = 1; break;
            }
        } else {
            switch(renderState[15]) {
            case 0: y2 = -2; x2 = 0; break;
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
                y2 = 1; x2 = -1; break;
            case 4: y2 = 2; x2 = 0; break;
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
                y2 = -1; x2 = 1; break;
            }
        }
        // Two-piece units draw a base part at the body facing, then a top part at the sprite
        // facing, so the top is painted over the base.
        if (stats[19] == 0) {
            switch(attributes[3])
            {
            case 0: // '\0'
            {
                // Idle: base part 1, or 4 while charging; top part 0, or 2 while attacking; both
                // shifted by the recoil while attacking.
                AnimatedTileSet animation = CGame.animations[attributes[6]];
                if(charging)
                    animation.drawParts(g, 4, attributes[15], attacking ? x + x2 : x, attacking ? y + y2 : y, false);
                else
                    animation.drawParts(g, 1, attributes[15], attacking ? x + x2 : x, attacking ? y + y2 : y, false);
                animation = CGame.animations[attributes[6]];
                if(attacking)
                    animation.drawParts(g, 2, renderState[15], attacking ? x + x2 : x, attacking ? y + y2 : y, false);
                else
                    animation.drawParts(g, 0, renderState[15], attacking ? x + x2 : x, attacking ? y + y2 : y, false);
                break;
            }
            case 1: // '\001'
            case 6: // '\006'
            {
                // States 1 and 6 draw the base from the current animation (attributes[7],
                // frameState[0]) unless charging.
                AnimatedTileSet animation = CGame.animations[attributes[6]];
                if(charging)
                    animation.drawParts(g, 4, attributes[15], attacking ? x + x2 : x, attacking ? y + y2 : y, false);
                else
                    animation.drawParts(g, attributes[7], frameState[0], attacking ? x + x2 : x, attacking ? y + y2 : y, false);
                animation = CGame.animations[attributes[6]];
                if(attacking)
                    animation.drawParts(g, 2, renderState[15], attacking ? x + x2 : x, attacking ? y + y2 : y, false);
                else
                    animation.drawParts(g, 0, renderState[15], attacking ? x + x2 : x, attacking ? y + y2 : y, false);
                break;
            }
            case 3: // '\003'
            {
                // State 3 always draws the plain base and top parts.
                AnimatedTileSet animation = CGame.animations[attributes[6]];
                animation.drawParts(g, 1, attributes[15], attacking ? x + x2 : x, attacking ? y + y2 : y, false);
                animation.drawParts(g, 0, renderState[15], attacking ? x + x2 : x, attacking ? y + y2 : y, false);
                break;
            }
            case 4: // '\004'
                case 5: // '\005'
                    // States 4 and 5 draw only the current animation frame, with no recoil.
                    CGame.animations[attributes[6]].drawParts(g, attributes[7], frameState[0], x, y, false);
                    break;

            case 7: // '\007'
            {
                // Moving state: base from the current animation without recoil, then the top part
                // as in the other states.
                AnimatedTileSet animation = CGame.animations[attributes[6]];
                animation.drawParts(g, attributes[7], frameState[0], x, y, false);
                if(attacking)
                    animation.drawParts(g, 2, renderState[15], attacking ? x + x2 : x, attacking ? y + y2 : y, false);
                else
                    animation.drawParts(g, 0, renderState[15], attacking ? x + x2 : x, attacking ? y + y2 : y, false);
                break;
            }
            // State 2 draws no body.
            case 2: // '\002'
            }
        } else {
            // Single-piece units draw one part at the body facing: 1 while attacking (with
            // recoil), 3 while charging, otherwise 0 or the current animation.
            switch(attributes[3])
            {
            case 0: // '\0'
            {
                AnimatedTileSet animation = CGame.animations[attributes[6]];
                if(attacking)
                    animation.drawParts(g, 1, attributes[15], attacking ? x + x2 : x, attacking ? y + y2 : y, false);
                else
                if(charging)
                    animation.drawParts(g, 3, attributes[15], x, y, false);
                else
                    animation.drawParts(g, 0, attributes[15], x, y, false);
                break;
            }
            case 1: // '\001'
            case 6: // '\006'
            {
                AnimatedTileSet animation = CGame.animations[attributes[6]];
                if(attacking)
                    animation.drawParts(g, 1, attributes[15], attacking ? x + x2 : x, attacking ? y + y2 : y, false);
                else
                if(charging)
                    animation.drawParts(g, 3, attributes[15], x, y, false);
                else
                    animation.drawParts(g, attributes[7], frameState[0], x, y, false);
                break;
            }
            // State 3 draws part 0 only, with no recoil.
            case 3: // '\003'
            {
                AnimatedTileSet animation = CGame.animations[attributes[6]];
                animation.drawParts(g, 0, attributes[15], x, y, false);
                break;
            }
            case 4: // '\004'
                case 5: // '\005'
                    CGame.animations[attributes[6]].drawParts(g, attributes[7], frameState[0], x, y, false);
                    break;
                case 7: // '\007'
                {
                    AnimatedTileSet animation = CGame.animations[attributes[6]];
                    animation.drawParts(g, attributes[7], frameState[0], x, y, false);
                    if(attacking)
                        animation.drawParts(g, 1, attributes[15], attacking ? x + x2 : x, attacking ? y + y2 : y, false);
                    else
                    if(charging)
                        animation.drawParts(g, 3, attributes[15], x, y, false);
                    else
                        animation.drawParts(g, attributes[7], frameState[0], x, y, false);

                    break;
                }
            }
        }
        // Overlays are drawn after the body so they sit on top.
        if(isTargetable())
            paintMarker(g, x, y);
        paintSlots(g, x, y, 100);
        paintHealthBar(g, x, y);
        paintEffects(g);
    }

    /**
     * values holds 17 attribute shorts followed by up to 28 stats. An array shorter than 17 or
     * longer than 45 throws inside the try, and the exception is printed, leaving the unit partly
     * set up.
     */
    @Override
    public final void setAttributes(short[] values)
    {
        try {
            attributes = new short[17];
            for(int i = 0; i < 17; i++)
                attributes[i] = values[i];

            if(attributes[1] == 72)
                System.out.println(">>>>");
            // Every unit starts idle (state 0), whatever the input says.
            attributes[3] = 0;
            CGame.register(this);
            // Kept so that clearStateFlags can respawn the unit at its start point.
            startX = attributes[8];
            startY = attributes[9];
            stats = new short[28];
            for(int i = 0; i < values.length - 17; i++)
                stats[i] = values[i + 17];

            // attributes[4] becomes 50 when stats[6] is 1 or 2, else 0.
            if(stats[6] == 1 || stats[6] == 2)
                attributes[4] = 50;
            else
                attributes[4] = 0;
            // Actor types 17 and 18 are forced into single-piece mode, which changes aiming,
            // drawing and turning throughout the class.
            if(attributes[0] == 17 || attributes[0] == 18)
                stats[19] = 1;
            playAnimation(1);
            // Copying attributes makes the sprite facing start equal to the body facing.
            renderState = new short[attributes.length];
            for(int i = 0; i < renderState.length; i++)
                renderState[i] = attributes[i];

            charging = false;
            attacking = false;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Always returns true. Only type 1 hits over 20 cause knockback. The strength is 1 for 21–50,
     * 3 for 51–80, 5 for 81–110 and 7 above that. Example: a 60-damage hit from the left sets
     * stats[2] to 3 and attackDir to point right.
     */
    @Override
    public final boolean takeHit(int x, int y, int type, int damage)
    {
        if(testFlag(64) || testFlag(256))
            alertTimer = 30;
        if(type == 1 && damage > 20)
        {
            if(damage >= 20 && damage <= 50)
                moveSpeed = 1;
            else
            if(damage > 50 && damage <= 80)
                moveSpeed = 3;
            else
            if(damage > 80 && damage <= 110)
                moveSpeed = 5;
            else
                moveSpeed = 7;
            stats[2] = moveSpeed;
            attackDir = AbstractActor.directionFromDelta(attributes[8] - x, attributes[9] - y, 8);
        }
        // stats[0] is the remaining health; any hit, of any type or size, reduces it.
        stats[0] -= damage;
        if(stats[0] <= 0)
        {
            // Death: the effect frame depends on stats[26]; then particles, a screen shake, CGame
            // notification, the death sound once per unit, and state 4, where onDying plays out
            // the knockback.
            addEffect(CGame.effectIds[71], stats[26] == 0 ? (short)57 : 58, attributes[8], attributes[9], 0, 0, false, (byte)1, 100);
            initParticles();
            CGame.shake(2, 200);
            CGame.onActorDone(this);
            if(!deathSoundPlayed)
            {
                SoundManager.playSound(2, 1);
                deathSoundPlayed = true;
            }
            setState((short)4);
            if(type == 1 && damage > 20)
                moveBy(attackDir);
        } else
        if(type == 1 && damage > 20)
        {
            moveBy(attackDir);
            setState((short)3);
        }
        return true;
    }

    /**
     * Returns false only when checkLinkedDeath reports true; every other path returns true.
     */
    @Override
    public final boolean update()
    {
        boolean flag = false;
        if(alertTimer > 0)
            alertTimer--;
        stateTime++;
        // Sensing and targeting are skipped in states 4, 5 and 6, so those units keep their last
        // actionState.
        if(attributes[3] != 4 && attributes[3] != 5 && attributes[3] != 6)
        {
            // Clearing to -1 ends the list at the first unused slot for the scans below.
            for(int i = 0; i < nearbyEnemies.length; i++)
                nearbyEnemies[i] = -1;

            nearestIndex = -1;
            // Chasing state: find nearby fleeing enemies
            if(isChasing())
            {
                // Chasing units look at the ally index list and keep fleeing, targetable actors
                // inside the sensing sector.
                for(int i = 0; i < CGame.allyCount; i++)
                {
                    if(CGame.actors[CGame.allyIndices[i]] != null && CGame.actors[CGame.allyIndices[i]].isFleeing() && CGame.actors[CGame.allyIndices[i]].isTargetable() && GameUtil.withinAngle(0, attributes[8], attributes[9], stats[22], stats[23], CGame.actors[CGame.allyIndices[i]].attributes[8], CGame.actors[CGame.allyIndices[i]].attributes[9]))
                        addNearbyEnemy(CGame.allyIndices[i]);
                }
            }
            // Fleeing state: find nearby chasing enemies
            else
            if(isFleeing())
            {
                for(int i = 0; i < CGame.enemyCount; i++)
                {
                    if(CGame.actors[CGame.enemyIndices[i]] != null && CGame.actors[CGame.enemyIndices[i]].isChasing() && CGame.actors[CGame.enemyIndices[i]].isTargetable() && GameUtil.withinAngle(0, attributes[8], attributes[9], stats[22], stats[23], CGame.actors[CGame.enemyIndices[i]].attributes[8], CGame.actors[CGame.enemyIndices[i]].attributes[9]))
                        addNearbyEnemy(CGame.enemyIndices[i]);
                }
            }
            // The player is tested regardless of the unit's side.
            playerInRange = GameUtil.withinAngle(0, attributes[8], attributes[9], stats[22], stats[23], CGame.player.attributes[8], CGame.player.attributes[9]);
            // With no actor sensed, the player becomes the nearest threat (-2) only if inside the
            // sensing sector.
            if(nearbyEnemies[0] == -1)
            {
                nearestIndex = -1;
                if(playerInRange)
                    nearestIndex = -2;
            } else
            {
                nearestIndex = -1;
                int bestDistance = 100000;
                // The loop stops at the -1 terminator; the starting best distance of 100000 makes
                // the first entry win.
                for(int i = 0; i < nearbyEnemies.length && nearbyEnemies[i] != -1; i++)
                {
                    int dist = GameUtil.sqrt(Math.abs((attributes[8] - CGame.actors[nearbyEnemies[i]].attributes[8]) * (attributes[8] - CGame.actors[nearbyEnemies[i]].attributes[8]) + (attributes[9] - CGame.actors[nearbyEnemies[i]].attributes[9]) * (attributes[9] - CGame.actors[nearbyEnemies[i]].attributes[9])));
                    if(dist < bestDistance)
                    {
                        nearestIndex = i;
                        bestDistance = dist;
                    }
                }

                // A chaser takes the player only when strictly closer; for example, an enemy at 40
                // and the player at 30 gives -2. An unarmed fleeing unit always takes a player it
                // can sense.
                if(playerInRange)
                {
                    int dist = GameUtil.sqrt(Math.abs((attributes[8] - CGame.player.attributes[8]) * (attributes[8] - CGame.player.attributes[8]) + (attributes[9] - CGame.player.attributes[9]) * (attributes[9] - CGame.player.attributes[9])));
                    if(isChasing())
                    {
                        if(dist < bestDistance)
                            nearestIndex = -2;
                    } else
                    if(isFleeing() && stats[7] == -1 && stats[10] == -1)
                        nearestIndex = -2;
                }
            }
            // Turns the chosen index into coordinates; -1000 marks no threat for the steering code
            // below.
            if(nearestIndex == -1)
            {
                nearestX = -1000;
                nearestY = -1000;
            } else
            if(nearestIndex == -2)
            {
                nearestX = CGame.player.attributes[8];
                nearestY = CGame.player.attributes[9];
            } else
            {
                nearestX = CGame.actors[nearbyEnemies[nearestIndex]].attributes[8];
                nearestY = CGame.actors[nearbyEnemies[nearestIndex]].attributes[9];
            }
            // Only units with a main weapon rebuild their target list; others keep goalIndex and
            // targetIndex as they were.
            if(stats[7] != -1)
            {
                for(int i = 0; i < targetsInRange.length; i++)
                    targetsInRange[i] = -1;

                targetIndex = -1;
                // The weapon sector is centred on the sprite facing and shaped by stats[13] and
                // stats[14].
                short quantizedDir = aimDirection();
                // Fleeing state: collect chasing units inside the aim sector
                if(isFleeing())
                {
                    for(int i = 0; i < CGame.enemyCount; i++)
                    {
                        if(CGame.actors[CGame.enemyIndices[i]] != null && CGame.actors[CGame.enemyIndices[i]].isChasing() && CGame.actors[CGame.enemyIndices[i]].isTargetable() && GameUtil.withinAngle(quantizedDir, attributes[8], attributes[9], stats[13], stats[14], CGame.actors[CGame.enemyIndices[i]].attributes[8], CGame.actors[CGame.enemyIndices[i]].attributes[9]))
                            addTarget(CGame.enemyIndices[i]);
                    }
                }
                // Chasing state: collect fleeing units inside the aim sector
                else
                if(isChasing())
                {
                    for(int i = 0; i < CGame.allyCount; i++)
                    {
                        if(CGame.actors[CGame.allyIndices[i]] != null && CGame.actors[CGame.allyIndices[i]].isFleeing() && CGame.actors[CGame.allyIndices[i]].isTargetable() && GameUtil.withinAngle(quantizedDir, attributes[8], attributes[9], stats[13], stats[14], CGame.actors[CGame.allyIndices[i]].attributes[8], CGame.actors[CGame.allyIndices[i]].attributes[9]))
                            addTarget(CGame.allyIndices[i]);
                    }
                }
                if(isChasing())
                    playerInAttackRange = GameUtil.withinAngle(quantizedDir, attributes[8], attributes[9], stats[13], stats[14], CGame.player.attributes[8], CGame.player.attributes[9]);
                else
                    playerInAttackRange = false;
                // The current goal is kept while it stays in the sector; otherwise the first entry
                // is taken. A player inside the weapon sector overrides both.
                if(targetsInRange[0] != -1)
                {
                    boolean goalStillInRange = false;
                    for(int i = 0; i < targetsInRange.length && targetsInRange[i] != -1; i++)
                    {
                        if(targetsInRange[i] != goalIndex)
                            continue;
                        targetIndex = (i);
                        goalStillInRange = true;
                        break;
                    }

                    if(!goalStillInRange)
                    {
                        goalIndex = targetsInRange[0];
                        targetIndex = 0;
                    }
                    if(playerInAttackRange)
                    {
                        goalIndex = -2;
                        targetIndex = (-2);
                    }
                } else
                {
                    goalIndex = -1;
                    targetIndex = (-1);
                    if(playerInAttackRange)
                    {
                        goalIndex = -2;
                        targetIndex = (-2);
                    }
                }
            }
            // The goal point is the player, or the point stats[14] ahead along the aim when there
            // is no goal, or the goal actor's position.
            if(goalIndex == -2)
            {
                goalX = CGame.player.attributes[8];
                goalY = CGame.player.attributes[9];
            } else
            if(goalIndex == -1)
            {
                short quantizedDir = aimDirection();
                goalX = (attributes[8] + GameUtil.cosScaled(stats[14], quantizedDir));
                goalY = (attributes[9] + GameUtil.sinScaled(stats[14], quantizedDir));
            } else
            {
                goalX = CGame.actors[goalIndex].attributes[8];
                goalY = CGame.actors[goalIndex].attributes[9];
            }
            // Special weapon targets also need flag 8, and the sector is centred on the 8-way body
            // facing and shaped by stats[15] and stats[16].
            if(stats[10] != -1)
            {
                for(int i = 0; i < attackTargets.length; i++)
                    attackTargets[i] = -1;

                short quantizedDir = AbstractActor.directionToAngle(attributes[15], 8);
                if(isFleeing())
                {
                    for(int i = 0; i < CGame.enemyCount; i++)
                    {
                        if(CGame.actors[CGame.enemyIndices[i]] != null && CGame.actors[CGame.enemyIndices[i]].isChasing() && CGame.actors[CGame.enemyIndices[i]].isTargetable() && AbstractActor.hasFlag(CGame.actors[CGame.enemyIndices[i]], 8) && GameUtil.withinAngle(quantizedDir, attributes[8], attributes[9], stats[15], stats[16], CGame.actors[CGame.enemyIndices[i]].attributes[8], CGame.actors[CGame.enemyIndices[i]].attributes[9]))
                            addAttackTarget(CGame.enemyIndices[i]);
                    }
                } else
                if(isChasing())
                {
                    for(int i = 0; i < CGame.allyCount; i++)
                    {
                        if(CGame.actors[CGame.allyIndices[i]] != null && CGame.actors[CGame.allyIndices[i]].isFleeing() && CGame.actors[CGame.allyIndices[i]].isTargetable() && AbstractActor.hasFlag(CGame.actors[CGame.allyIndices[i]], 8) && GameUtil.withinAngle(quantizedDir, attributes[8], attributes[9], stats[15], stats[16], CGame.actors[CGame.allyIndices[i]].attributes[8], CGame.actors[CGame.allyIndices[i]].attributes[9]))
                            addAttackTarget(CGame.allyIndices[i]);
                    }
                }
                // The first match becomes the special target, or -1 when none was found.
                if(attackTargets[0] == -1)
                    secondaryTargetIndex = -1;
                else
                    secondaryTargetIndex = attackTargets[0];
            }
            // The default is to keep the current heading; the branches below may override it.
            actionState = 8;
            // Unarmed units (stats[7] and stats[10] both -1) only steer. Chasers steer away from
            // their nearest threat. Fleeing units steer toward the player when farther than 60,
            // otherwise away from other threats. With no threat (the -1000 marker) they keep on.
            if(stats[7] == -1 && stats[10] == -1)
            {
                if(isChasing())
                {
                    setState((short)1);
                    if(nearestX != -1000 && nearestY != -1000)
                    {
                        actionState = directionTo(nearestX, nearestY, 8);
                        actionState = AbstractActor.oppositeDirection(actionState);
                    }
                } else
                if(isFleeing())
                    if(nearestIndex == -2)
                    {
                        int dist = GameUtil.sqrt(Math.abs((attributes[8] - nearestX) * (attributes[8] - nearestX) + (attributes[9] - nearestY) * (attributes[9] - nearestY)));
                        if(dist > 60)
                            actionState = directionTo(nearestX, nearestY, 8);
                    } else
                    if(nearestX != -1000 && nearestY != -1000)
                    {
                        actionState = directionTo(nearestX, nearestY, 8);
                        actionState = AbstractActor.oppositeDirection(actionState);
                    }
            } else
            {
                // An armed unit approaches a threat until it is within half of stats[14]; for
                // example, with stats[14] = 100 it steps closer until 50. Then it stops in state
                // 0, and only single-piece units keep turning toward the threat.
                if(nearestX != -1000 && nearestY != -1000)
                {
                    int dist = GameUtil.sqrt(Math.abs((attributes[8] - nearestX) * (attributes[8] - nearestX) + (attributes[9] - nearestY) * (attributes[9] - nearestY)));
                    if(dist > stats[14] / 2)
                        actionState = directionTo(nearestX, nearestY, 8);
                    else
                    {
                        setState((short)0);
                        if(stats[19] == 1)
                            actionState = directionTo(nearestX, nearestY, 8);
                    }
                }
                // A ready attack overrides any steering choice.
                if(canAttack())
                    actionState = 9;
            }
        }
        // Cleared before the handlers so that each flag is true only for the tick it was set, and
        // paint sees that tick's value.
        charging = false;
        attacking = false;
        // When this reports true the unit skips its handler, weapons and contact damage for the
        // tick.
        if(!checkLinkedDeath())
        {
            switch(attributes[3])
            {
            case 0: // '\0'
                onIdle();
                break;

            case 1: // '\001'
                onEnter();
                break;

            // State 2 and unknown states return before the weapons fire.
            case 2: // '\002'
            default:
                return true;

            // States 3 through 6 also return early, so knocked-back, dying, dead and following
            // units never fire; only state 6 still applies contact damage.
            case 3: // '\003'
                onHurt();
                return true;

            case 4: // '\004'
                onDying();
                return true;

            case 5: // '\005'
                clearStateFlags();
                return true;

            case 6: // '\006'
                updateFollow();
                damageNearbyUnits();
                return true;

            // State 7 is moving. Action 8 coasts along the body heading, lowering the speed in
            // stats[2], and falls back to idle once it reaches 0. A direction turns first. Once
            // aligned it moves and raises the speed every other tick until stats[21], then
            // switches to state 1. While still turning it drops to idle.
            case 7: // '\007'
                switch(actionState)
                {
                default:
                    break;
                case 8: // '\b'
                    rotateFacing();
                    turnSpriteFacing();
                    if(stats[2] <= 0)
                        setState((short)0);
                    else
                        stats[2]--;
                    moveBy(attributes[15]);
                    break;
                case 9: // '\t'
                    startAttack();
                    rotateFacing();
                    break;
                case 0: // '\0'
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 7: // '\007'
                    attributes[16] = actionState;
                    if(rotateFacing())
                    {
                        moveBy(actionState);
                        if(stats[2] < stats[21])
                        {
                            if(stateTime % 2 == 0)
                                stats[2]++;
                        } else
                            setState((short)1);
                    } else
                        setState((short)0);
                    turnSpriteFacing();
                    break;
                }
                break;
            }
            // The weapons run after movement and turning, so shots use this tick's facings.
            updateAttack();
            updateSpecialAttack();
            damageNearbyUnits();
            flag = true;
        }
        return flag;
    }

    /**
     * In idle, a direction is first turned toward. Once aligned, it spawns the effect taken from
     * spriteIds and enters the moving state at the start speed stats[20].
     */
    @Override
    public final void onIdle()
    {
        switch(actionState)
        {
        default:
            break;
        case 8: // '\b'
            rotateFacing();
            turnSpriteFacing();
            break;
        case 9: // '\t'
            startAttack();
            rotateFacing();
            break;
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
            attributes[16] = actionState;
            if(rotateFacing())
            {
                CGame.spawnEffect(CGame.effectIds[71], (byte)spriteIds[stats[26]][attributes[15]], attributes[8], attributes[9], 0, 0, true, (byte)1, 0);
                setState((short)7);
                stats[2] = stats[20];
            }
            turnSpriteFacing();
            break;
        }
    }

    /**
     * In state 1, a direction the unit already faces keeps full speed stats[21]. Otherwise it
     * refreshes the frame, drops the speed to 2 and still moves that way while turning.
     */
    @Override
    public final void onEnter()
    {
        switch(actionState)
        {
        default:
            break;
        case 8: // '\b'
            rotateFacing();
            turnSpriteFacing();
            if(stats[2] <= 0)
                setState((short)0);
            else
                stats[2]--;
            moveBy(attributes[15]);
            break;
        case 9: // '\t'
            startAttack();
            rotateFacing();
            break;
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
            attributes[16] = actionState;
            if(rotateFacing())
            {
                stats[2] = stats[21];
                moveBy(actionState);
            } else
            {
                onStateChanged();
                stats[2] = 2;
                moveBy(actionState);
            }
            turnSpriteFacing();
            break;
        }
    }

    /**
     * The base class follow step is run first; then both facings are turned toward their goals.
     */
    @Override
    public final void updateFollow()
    {
        super.updateFollow();
        rotateFacing();
        turnSpriteFacing();
    }

    /**
     * Each tick pushes once along attackDir and spends one point of stats[2]. Example: with
     * strength 3, the tick that takes it from 0 to -1 is the fourth, and the unit then returns to
     * idle.
     */
    @Override
    public final void onHurt()
    {
        moveBy(attackDir);
        stats[2]--;
        if(stats[2] < 0)
            setState((short)0);
    }

    /**
     * Dead state. Without flag 16, a unit with lives left (stats[27]) gets full health (stats[0]
     * from stats[1]) and returns to its start point. It revives only when no actor with flags 16
     * and 32 overlaps it; otherwise it retries next tick. A unit with no lives left loses flag 8
     * instead.
     */
    @Override
    public final void clearStateFlags()
    {
        if(!testFlag(16))
        {
            if(stats[27] > 0)
            {
                stats[0] = stats[1];
                setPosition(startX, startY);
                playAnimation(1);
                AbstractActor player = CGame.player;
                boolean blocked = player != null && player != this && player.testFlag(16) && AbstractActor.hasFlag(player, 32) && GameUtil.rectsIntersect(bounds, player.bounds);
                if(!blocked)
                {
                    // Checks indices length-1 down to 1.
                    for(int i = CGame.actors.length; --i > 0;)
                    {
                        AbstractActor other = CGame.actors[i];
                        if(other != null && other != this && other.testFlag(16) && AbstractActor.hasFlag(other, 32) && GameUtil.rectsIntersect(bounds, other.bounds))
                        {
                            blocked = true;
                            break;
                        }
                    }

                }
                if(!blocked)
                {
                    attributes[3] = 0;
                    setFlag(16);
                    clearFlag(1024);
                }
            } else
            {
                clearFlag(8);
            }
        } else
        if(stats[4] == 0 && isStill())
            clearFlag(16);
    }

    /**
     * Drifts along attackDir while knockback speed remains. Once still, it spends a life, sets
     * flag 1024 and enters the dead state, where clearStateFlags handles any respawn.
     */
    @Override
    public final void onDying()
    {
        if(stats[2] > 0)
        {
            stats[2]--;
            moveBy(attackDir);
        }
        if(isStill())
        {
            stats[27]--;
            setFlag(1024);
            setState((short)5);
        }
    }

    @Override
    public final void initialize() {}

    /**
     * Picks the frame for the current state and body facing from animFrames.
     */
    @Override
    public final void onStateChanged() {
        super.setFrame(animFrames[stats[19]][attributes[3]][attributes[15]]);
    }
}
