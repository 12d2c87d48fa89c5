/*
 * Drives one enemy actor as a state machine keyed on attributes[3]. update() runs once per tick,
 * counts down the attack timers and hands control to a handler for the current state. The handler
 * calls setState, which chooses an attack when asked for state 2 and swaps speeds around state 11.
 * The new state reaches onStateChanged, which looks up a frame from one of the two tables. takeHit
 * stores the damage and a hit kind, and onHurt applies it later. initialize must run first because
 * every path reads the stats array it builds.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class ArcherActor extends AbstractActor {

    /**
     * Frame table used when stats[7] is 0. A row is picked by the state number, and inside a row
     * each group of 8 entries belongs to one sub-index (attack mode or hit kind), with one entry
     * per direction.
     */
    private static final byte[][] frameTableA = new byte[][]{
        {1, 1, 3, 3, 0, 0, 2, 2},
        {5, 5, 7, 7, 4, 4, 6, 6},
        {17, 17, 19, 19, 16, 16, 18, 18, 21, 21, 23, 23, 20, 20, 22, 22},
        {9, 9, 11, 11, 8, 8, 10, 10, 29, 29, 31, 31, 28, 28, 30, 30},
        new byte[0],
        {25, 25, 27, 27, 24, 24, 26, 26},
        {5, 5, 7, 7, 4, 4, 6, 6},
        {56, 56, 56, 56, 56, 56, 56, 56},
        {57, 57, 57, 57, 57, 57, 57, 57},
        {58, 58, 58, 58, 58, 58, 58, 58},
        {9, 9, 11, 11, 8, 8, 10, 10},
        {13, 13, 15, 15, 12, 12, 14, 14},
        {5, 5, 7, 7, 4, 4, 6, 6},
        {5, 5, 7, 7, 4, 4, 6, 6},
        {5, 5, 7, 7, 4, 4, 6, 6}};
    /**
     * Same layout as frameTableA, used when stats[7] is 1. For any other stats[7] value,
     * onStateChanged leaves the frame at 0.
     */
    private static final byte[][] frameTableB = new byte[][]{
        {33, 33, 35, 35, 32, 32, 34, 34},
        {37, 37, 39, 39, 36, 36, 38, 38},
        {49, 49, 51, 51, 48, 48, 50, 50, 53, 53, 55, 55, 52, 52, 54, 54},
        {41, 41, 43, 43, 40, 40, 42, 42, 29, 29, 31, 31, 28, 28, 30, 30},
        new byte[0],
        {25, 25, 27, 27, 24, 24, 26, 26},
        {37, 37, 39, 39, 36, 36, 38, 38},
        {56, 56, 56, 56, 56, 56, 56, 56},
        {57, 57, 57, 57, 57, 57, 57, 57},
        {58, 58, 58, 58, 58, 58, 58, 58},
        {41, 41, 43, 43, 40, 40, 42, 42},
        {45, 45, 47, 47, 44, 44, 46, 46},
        {37, 37, 39, 39, 36, 36, 38, 38},
        {37, 37, 39, 39, 36, 36, 38, 38},
        {37, 37, 39, 39, 36, 36, 38, 38}};
    /**
     * Picked in setState when entering state 2. Value 1 fires with stats 19 to 22 and value 0 with
     * stats 15 to 18; it also selects the sub-index row in onStateChanged.
     */
    private int attackMode;
    /**
     * Ticks to wait before acting, counted down by onIdle and by state 10. onEnter sets it to 10
     * and a survived hit sets it to 25.
     */
    private int cooldown;
    /**
     * Lowered by one every tick and reloaded from stats[17] when attack mode 0 fires; the mode is
     * only eligible again once this drops below zero.
     */
    private int fireTimer;
    /**
     * Counterpart of fireTimer for attack mode 1, reloaded from stats[21].
     */
    private int aimTimer;
    /**
     * Distance summed by tryMove in states 7 and 8 and checked against the limit in stats[10];
     * state 9 resets it to 0.
     */
    private int travelled;
    /**
     * Set by onIdle from getAimTarget and followed in state 14 until within Manhattan distance 40.
     */
    private AbstractActor target;
    /**
     * Holds the pending damage as a negative number, so addHealth(healthDelta) lowers health.
     */
    private int healthDelta;
    /**
     * Per-actor animation state for the non-chasing draw path, fetched on first paint with slot 0
     * set to 256.
     */
    private short[] frameCache;
    /**
     * 0 means a plain hit and 1 means knockback along knockDir; onHurt branches on it and it is
     * also the sub-index for state 3 frames.
     */
    private int hitKind;
    /**
     * Speed from before entering state 11, restored on leaving it.
     */
    private short savedSpeed;
    private short knockDir;

    /**
     * Returns the player only while flag 32 or 64 is set; otherwise null, which makes onIdle skip
     * the aim check.
     */
    private AbstractActor getAimTarget() {
        if ((testFlag(32)) || (testFlag(64))) {
            return CGame.player;
        }
        return null;
    }

    /**
     * On a successful move, adds the per-step distance stats[9] to travelled, so states 7 and 8
     * can end once stats[10] is exceeded.
     */
    private boolean tryMove() {
        boolean moved = moveBy(0);
        if (moved) {
            this.travelled += this.stats[9];
        }
        return moved;
    }

    /**
     * Tests the nearest actor against the facing angle derived from attributes[15], using
     * stats[13] and stats[14] as range parameters. The origin is the midpoint of the frame bounds;
     * + binds before >>, so bounds 10,20,30,60 give (20,40).
     */
    private boolean isTargetInRange() {
        short[] bounds = getFrameBounds();
        AbstractActor nearest = findNearestActor();
        return (nearest != null)
                && (GameUtil.withinAngle(
                AbstractActor.directionToAngle(this.attributes[15], 8),
                bounds[0] + bounds[2] >> 1,
                bounds[1] + bounds[3] >> 1,
                this.stats[13], this.stats[14],
                nearest.attributes[8], nearest.attributes[9]));
    }

    /**
     * Like isTargetInRange, but passes angle 0 and uses stats[11] and stats[12], and it is false
     * when there is no nearest actor. It decides when the actor notices a target.
     */
    private boolean isTargetNear() {
        boolean near = false;
        short[] bounds = getFrameBounds();
        AbstractActor nearest = findNearestActor();
        if (nearest != null) {
            near = GameUtil.withinAngle(
                    0,
                    bounds[0] + bounds[2] >> 1,
                    bounds[1] + bounds[3] >> 1,
                    this.stats[11], this.stats[12],
                    nearest.attributes[8], nearest.attributes[9]);
        }
        return near;
    }

    @Override
    public final void paint(Graphics g, int baseX, int baseY) {
        // Any exception while drawing is printed and swallowed, so the marker below is still
        // drawn.
        try {
            short animId = attributes[6];
            if (animId < 0) {
                return;
            }
            AnimatedTileSet animSet = CGame.animations[animId];
            if (animSet == null) {
                System.out.println(
                        ">>paint(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID="
                        + this.attributes[1]
                        + "\n\tclassID="
                        + this.attributes[0]);
                return;
            }
            if (this.attributes[7] < 0) {
                return;
            }
            // While chasing, the set draws with a null state; otherwise it uses the cached
            // per-actor state.
            if (isChasing()) {
                animSet.drawWithState(g,
                        attributes[7],
                        frameState[0],
                        baseX, baseY, false, null);
            } else {
                if ((this.frameCache == null) && (this.attributes[6] != -1)) {
                    this.frameCache = CGame.animations[this.attributes[6]]
                            .getAnimState();
                    this.frameCache[0] = 256;
                }
                if (this.frameCache == null) {
                    return;
                }
                animSet.drawWithState(g, this.attributes[7],
                        frameState[0],
                        baseX, baseY,
                        false, this.frameCache);
            }
            paintHealthBar(g, baseX, baseY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drawn outside the try, so it also appears after an early return from inside it.
        if (isTargetable()) {
            paintMarker(g, baseX, baseY);
        }
    }

    @Override
    public final void setState(short newState) {
        // A request for state 2 goes through only if an attack is ready: it is configured (not
        // -1), its timer is below zero, and a per-mille roll passes. Mode 1 is tried first. If
        // neither mode qualifies, the method returns and the current state stays.
        if (newState == 2) {
            if ((this.stats[19] != -1) && (this.aimTimer < 0)
                    && (GameUtil.chance(this.stats[22], 1000))) {
                this.attackMode = 1;
            } else if ((this.stats[15] != -1) && (this.fireTimer < 0)
                    && (GameUtil.chance(this.stats[18], 1000))) {
                this.attackMode = 0;
            } else {
                return;
            }
        }

        super.setState(newState);

        // Compares the state before and after super.setState. Entering 11 swaps in the speed from
        // stats[8]; leaving 11 restores the saved speed.
        if ((this.previousState != 11) && (this.attributes[3] == 11)) {
            this.savedSpeed = this.stats[2];
            this.stats[2] = this.stats[8];
        } else if ((this.previousState == 11) && (this.attributes[3] != 11)) {
            this.stats[2] = this.savedSpeed;
        }
    }

    @Override
    public final boolean takeHit(int sourceX, int sourceY, int hitType,
            int damage) {
        boolean result = false;

        // A hit is refused in states 7, 8 and 9, and when the actor is not targetable. A true
        // result means the hit was taken.
        if ((isTargetable()) && (this.attributes[3] != 7)
                && (this.attributes[3] != 8) && (this.attributes[3] != 9)) {
            result = true;
            if ((testFlag(64)) || (testFlag(256))) {
                this.alertTimer = 30;
            }
            // States 10 and 11 halve the damage with a floor of 1: 5 becomes 2, and 1 becomes 0,
            // which is then raised to 1.
            if ((this.attributes[3] == 10) || (this.attributes[3] == 11)) {
                damage >>= 1;
                if (damage <= 0) {
                    damage = 1;
                }
            }

            // The damage is stored as negative and applied now only on the stagger path; on the
            // knockback path onHurt applies it when the motion ends.
            this.healthDelta = (-damage);
            // Stagger happens with 30% chance when the attacker is not close and the hit is not
            // lethal; a lethal hit takes the path below, where onHurt reports the actor done.
            if ((!isTargetNear()) && (this.stats[0] + this.healthDelta > 0)
                    && (GameUtil.chance(300, 1000))) {
                addHealth(this.healthDelta);
                setState((short) 13);
            } else {
                // Hit type 1 gives knockback away from the hit point; 0 and 2 give a plain hit;
                // other values keep the previous hitKind.
                switch (hitType) {
                    case 0:
                    case 2:
                        this.hitKind = 0;
                        break;
                    case 1:
                        this.hitKind = 1;
                        this.knockDir = AbstractActor
                                .oppositeDirection(directionToPoint(
                                                sourceX, sourceY));
                }

                setState((short) 3);
            }
        }
        return result;
    }

    @Override
    public final boolean update() {
        boolean result = true;

        // Counts down the alert window that takeHit sets to 30.
        if (this.alertTimer > 0) {
            this.alertTimer--;
        }

        // Attack timers run down every tick, even the dying one; setState needs them below zero to
        // pick an attack.
        this.fireTimer -= 1;
        this.aimTimer -= 1;
        // When checkLinkedDeath reports true, no handler runs and update returns false; otherwise
        // it returns true.
        if (checkLinkedDeath()) {
            result = false;
        } else {
            switch (this.attributes[3]) {
                case 0:
                    onIdle();
                    break;
                case 1:
                    onEnter();
                    break;
                case 2:
                    onAttack();
                    break;
                case 3:
                    onHurt();
                    break;
                case 5:
                    clearStateFlags();
                    break;
                case 6:
                    updateFollow();
                    break;
                // Moves until tryMove fails, which leads to state 9. When isStill reports true, it
                // hands over to state 8, which also stops after the travel limit.
                case 7:
                    if (!tryMove()) {
                        setState((short) 9);
                    } else if (isStill()) {
                        setState((short) 8);
                    }
                    break;
                case 8:
                    if ((!tryMove()) || (this.travelled > this.stats[10])) {
                        setState((short) 9);
                    }
                    break;
                // Waits for isStill, then clears the travel counter and goes back to idle.
                case 9:
                    if (isStill()) {
                        this.travelled = 0;
                        setState((short) 0);
                    }
                    break;
                // Keeps facing the nearest actor. Once cooldown drops below zero it asks for an
                // attack when in range, and walks (state 11) otherwise.
                case 10:
                    AbstractActor nearest = findNearestActor();
                    if ((nearest != null)
                            && (this.attributes[15] != directionToActor(nearest))) {
                        setDirection(directionToActor(nearest));
                    }
                    if (this.cooldown >= 0) {
                        this.cooldown -= 1;
                    } else if (isTargetInRange()) {
                        setState((short) 2);
                    } else {
                        setState((short) 11);
                    }
                    break;
                // Walks in the facing direction. When blocked or still it returns to 10. Losing
                // the target sends it to idle; a target in range faces and attacks.
                case 11:
                    if ((!moveBy(this.attributes[15])) || (isStill())) {
                        setState((short) 10);
                    } else if (isTargetNear()) {
                        nearest = findNearestActor();
                        if ((nearest != null)
                                && (isTargetInRange())) {
                            setDirection(directionToActor(nearest));
                            setState((short) 2);
                        } else if ((nearest != null)
                                && (this.attributes[15] != directionToActor(nearest))) {
                            setDirection(directionToActor(nearest));
                        }
                    } else {
                        setState((short) 0);
                    }
                    break;
                // Turns toward the nearest actor on the first tick and whenever still. When
                // blocked it turns one step, so direction 7 becomes (7+1)%8 = 0. It drops to idle
                // when the target is no longer near.
                case 12:
                    this.stateTime++;
                    if ((this.stateTime == 1) || (isStill())) {
                        nearest = findNearestActor();
                        if (nearest != null) {
                            setDirection(directionToActor(nearest));
                        }
                    }
                    if (!moveBy(this.attributes[15])) {
                        setDirection((this.attributes[15] + 1) % 8);
                    }
                    if (isTargetNear()) {
                        if ((isTargetInRange())) {
                            setState((short) 10);
                        }
                    } else {
                        setState((short) 0);
                    }
                    break;
                // Moves for about 30 ticks, taking a random direction whenever blocked or still,
                // then goes idle.
                case 13:
                    this.stateTime++;
                    boolean moved = moveBy(this.attributes[15]);
                    if (this.stateTime > 30) {
                        setState((short) 0);
                    } else if ((!moved) || (isStill())) {
                        setDirection(GameUtil.randomInt(8));
                    }
                    break;
                // Moves toward target until the Manhattan distance is at most 40 or the target is
                // gone. Noticing a nearby actor switches to state 12.
                case 14:
                    this.stateTime++;
                    if (isTargetNear()) {
                        setState((short) 12);
                    } else if ((this.target == null)
                            || (Math.abs(this.attributes[8] - this.target.attributes[8])
                            + Math.abs(this.attributes[9] - this.target.attributes[9]) <= 40)) {
                        setState((short) 0);
                    } else {
                        if (((this.stateTime == 1) || (isStill()))
                                && (this.target != null)) {
                            setDirection(directionToActor(this.target));
                        }
                        if (!moveBy(this.attributes[15])) {
                            setDirection((this.attributes[15] + 1) % 8);
                        }
                    }
            }
        }

        return result;
    }

    @Override
    public final void onIdle() {
        boolean aimTargetNear;
        // A positive cooldown only counts down. After that, a near actor triggers state 12.
        // Otherwise the aim target is checked with the same origin and parameters as isTargetNear.
        if (this.cooldown > 0) {
            this.cooldown -= 1;
        } else if (isTargetNear()) {
            setState((short) 12);
        } else {
            aimTargetNear = false;
            short[] bounds = getFrameBounds();
            AbstractActor other = getAimTarget();
            if (other != null) {
                aimTargetNear = GameUtil.withinAngle(
                        0,
                        bounds[0] + bounds[2] >> 1,
                        bounds[1] + bounds[3] >> 1,
                        this.stats[11],
                        this.stats[12],
                        other.attributes[8],
                        other.attributes[9]);
            }

            if (aimTargetNear) {
                this.target = getAimTarget();
                // Chases only when the Manhattan distance exceeds 40. For example, dx 30 and dy 15
                // give 45, so it enters state 14.
                if ((this.target != null)
                        && (Math.abs(this.attributes[8]
                        - this.target.attributes[8])
                        + Math.abs(this.attributes[9]
                        - this.target.attributes[9]) > 40)) {
                    setState((short) 14);
                }
            } else if (GameUtil.chance(100, 1000)) {
                setDirection(GameUtil.randomInt(8));
                setState((short) 1);
            }
        }
    }

    /**
     * Overwrites the travel limit that states 7 and 8 compare against; ChaserActor calls it on
     * spawned archers.
     */
    public final void setTravelLimit(short limit) {
        this.stats[10] = limit;
    }

    @Override
    public final void onEnter() {
        // Walks in the facing direction until blocked or still, then idles with a 10-tick
        // cooldown; a near actor interrupts with state 12.
        if (isTargetNear()) {
            setState((short) 12);
        } else if ((!moveBy(this.attributes[15])) || (isStill())) {
            this.cooldown = 10;
            setState((short) 0);
        }
    }

    @Override
    public final void updateFollow() {
        if (testFlag(2048)) {
            super.updateFollow();
        }
    }

    /**
     * Fires only on the first tick of state 2. It spawns the effect from the frame bounds origin
     * toward the nearest actor, with the animation set 21, 25 or 29 chosen by chasing or fleeing.
     * It returns to 10 once still or when no actor is found.
     */
    @Override
    public final void onAttack() {
        this.stateTime++;
        AbstractActor nearest = findNearestActor();
        if (nearest == null) {
            setState((short) 10);
        } else {
            if (this.stateTime == 1) {
                if (this.attackMode == 0) {
                    this.fireTimer = this.stats[17];
                    this.currentBounds = getFrameBounds();
                    EffectSpawner.spawn(this.currentBounds[0], this.currentBounds[1],
                            this.stats[15],
                            nearest.attributes[8], nearest.attributes[9],
                            isChasing() ? 21 : isFleeing() ? 25 : 29,
                            this.stats[16], this);
                } else if (this.attackMode == 1) {
                    this.aimTimer = this.stats[21];
                    this.currentBounds = getFrameBounds();
                    EffectSpawner.spawn(this.currentBounds[0], this.currentBounds[1],
                            this.stats[19],
                            nearest.attributes[8], nearest.attributes[9],
                            isChasing() ? 21 : isFleeing() ? 25 : 29,
                            this.stats[20], this);
                }
            }
            if (isStill()) {
                setState((short) 10);
            }
        }
    }

    @Override
    public final void onHurt() {
        boolean finished = false;
        this.stateTime++;
        switch (this.hitKind) {
            case 0:
                finished = true;
                break;
            case 1: {
                // pushed back along knockDir at a temporary speed
                short pushSpeed = (short) getFrameDuration();
                if (pushSpeed != 0) {
                    short previousSpeed = this.stats[2];
                    this.stats[2] = pushSpeed;
                    moveBy(this.knockDir);
                    this.stats[2] = previousSpeed;
                }
                finished = isStill();
                break;
            }
        }

        // Applies the damage deferred by takeHit. A survivor goes to state 10 with cooldown 25. At
        // zero health or below, the actor sets flag 1024, reports itself to CGame and enters state
        // 5; ChaserActor mode 3 watches that flag.
        if (finished) {
            addHealth(this.healthDelta);
            if (this.stats[0] > 0) {
                this.hitKind = 0;
                this.cooldown = 25;
                setState((short) 10);
            } else {
                setFlag(1024);
                CGame.onActorDone(this);
                setState((short) 5);
            }
        }
    }

    @Override
    public final void clearStateFlags() {
        // The state 5 handler: clears flags 16 and 8 once stats[4] is 0 and isStill reports true.
        if ((this.stats[4] == 0) && (isStill())) {
            clearFlag(16);
            clearFlag(8);
        }
    }

    @Override
    public final void initialize() {
        this.stats = new short[24];
        // Current and starting health both come from attributes[17].
        this.stats[1] = (this.stats[0] = this.attributes[17]);
        this.stats[2] = this.attributes[18];
        this.stats[4] = this.attributes[23];
        this.stats[6] = this.attributes[24];
        this.stats[7] = this.attributes[25];
        this.stats[8] = this.attributes[19];
        this.stats[9] = this.attributes[20];
        this.stats[10] = this.attributes[21];
        this.stats[11] = this.attributes[26];
        this.stats[12] = this.attributes[27];
        this.stats[13] = this.attributes[28];
        this.stats[14] = this.attributes[29];
        // stats[7] selects one of two attribute blocks for the mode 0 attack, the same switch that
        // picks the frame table.
        this.stats[15] = (this.stats[7] == 0 ? this.attributes[30]
                : this.attributes[38]);
        this.stats[16] = (this.stats[7] == 0 ? this.attributes[31]
                : this.attributes[39]);
        this.stats[17] = (this.stats[7] == 0 ? this.attributes[32]
                : this.attributes[40]);
        this.stats[18] = (this.stats[7] == 0 ? this.attributes[33]
                : this.attributes[41]);
        this.stats[19] = this.attributes[34];
        this.stats[20] = this.attributes[35];
        this.stats[21] = this.attributes[36];
        this.stats[22] = this.attributes[37];
        this.stats[23] = this.attributes[42];
        // Stats are filled before this call, because setState and onStateChanged read stats[7] and
        // the attack slots.
        if (this.attributes[22] == 0) {
            setState((short) 0);
        } else {
            setState((short) 7);
        }
        resetTimer();
    }

    @Override
    public final void onStateChanged() {
        int stateSubIndex = 0;
        // The sub-index is the attack mode in state 2 and the hit kind in state 3, and 0
        // elsewhere.
        switch (this.attributes[3]) {
            case 2:
                stateSubIndex = this.attackMode;
                break;
            case 3:
                stateSubIndex = this.hitKind;
        }

        byte frame = 0;
        switch (this.stats[7]) {
            case 0:
                // Index = sub-index*8 + direction. For state 2 with attack mode 1 facing direction
                // 3, the index is 8+3 = 11.
                frame = frameTableA[this.attributes[3]][(stateSubIndex << 3)
                        + this.attributes[15]];
                break;
            case 1:
                frame = frameTableB[this.attributes[3]][(stateSubIndex << 3)
                        + this.attributes[15]];
        }

        super.setFrame(frame);
    }
}
