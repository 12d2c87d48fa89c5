/*
 * Scripted spawner, not hit by damage, that waits for a trigger chosen by stats[7]. Mode 0 uses an
 * interval that changes each time, mode 2 a fixed interval, mode 1 the player inside its bounds,
 * and mode 3 a linked actor carrying flag 1024. Once triggered it moves each tick by a velocity
 * set up in initialize. At each stats[14] of accumulated speed it spawns actors and effects,
 * counts down stats[12] and pauses. Leaving the view either ends it in state 4 or sends it back to
 * idle near its start.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChaserActor extends AbstractActor {

    /**
     * Speed summed each tick in state 1, compared with stats[14] to decide when to spawn.
     */
    private int shootTimer;
    /**
     * Ticks counted toward the trigger interval in modes 0 and 2.
     */
    private int timer;
    /**
     * Set after a spawn burst. It blocks triggers and further bursts until the actor leaves the
     * view and is reset.
     */
    private boolean paused;

    @Override
    public final AbstractActor findNearestActor() {
        return CGame.player;
    }

    @Override
    public final void paint(Graphics g, int baseX, int baseY) {
        // In state 0 the actor is hidden unless the script step, the script id and its own script
        // index are all non-negative.
        if ((this.attributes[3] == 0) && (CGame.scriptStep < 0 || CGame.scriptId < 0 || this.scriptIndex < 0)) {
            return;
        }
        super.paint(g, baseX, baseY);
    }

    @Override
    public final void setState(short newState) {
        super.setState(newState);
        // Entering state 1 sets flag 16, and entering state 4 reports the actor done to CGame.
        if (newState == 1) {
            setFlag(16);
            return;
        }
        if (newState == 4) {
            CGame.onActorDone(this);
        }
    }

    @Override
    public final boolean takeHit(int sourceX, int sourceY, int hitType, int damage) {
        return false;
    }

    @Override
    public final boolean update() {
        // Trigger checks run before the state handler, so a trigger fired this tick is handled in
        // the same update.
        switch (stats[7]) {
            case 0:
                timer++;
                if ((!paused) && (timer >= stats[9])) {
                    timer = 0;
                    // The next interval changes by stats[10], and a negative result is clamped to
                    // 1. For example, 20 with step -15 goes 20, 5, then -10 clamped to 1.
                    stats[9] += stats[10];
                    if (stats[9] < 0) {
                        stats[9] = 1;
                    }
                    setState((short) 1);
                }
                break;
            case 2:
                // The post-increment compares before adding, so the trigger fires after stats[9]+1
                // ticks.
                if ((!paused) && (timer++ >= stats[9])) {
                    timer = 0;
                    setState((short) 1);
                }
                break;
            case 1:
                if (!paused) {
                    short[] bounds = getCurrentBounds();
                    if (GameUtil.pointInRect(
                            CGame.player.attributes[8], CGame.player.attributes[9],
                            bounds[0], bounds[1], bounds[2], bounds[3])) {
                        setState((short) 1);
                    }
                }
                break;
            case 3:
                // Fires when the actor with id stats[11] exists and has flag 1024 set, which
                // ArcherActor sets when it dies.
                AbstractActor actor = CGame.getActor(stats[11]);
                if ((actor != null) && (!paused) && (actor.testFlag(1024))) {
                    setState((short) 1);
                }
                break;
        }

        switch (attributes[3]) {
            case 1:
                onEnter();
                break;
            case 4:
                onDying();
                break;
        }
        return true;
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void onEnter() {
        // Moves by the per-tick offset precomputed in stats[19] and stats[20].
        setPosition((short) (this.attributes[8] + stats[19]), (short) (this.attributes[9] + stats[20]));

        if (!paused) {
            this.shootTimer += this.stats[2];
            if (this.shootTimer >= this.stats[14]) {
                if ((this.stats[15] != -1) || (this.stats[16] != -1)) {
                    short[] bounds = getFrameBounds();
                    // Collects the configured template ids as strings, so one of them can be
                    // picked at random for each spawn.
                    Vector vector = new Vector();
                    if (this.stats[15] != -1) {
                        vector.addElement(String.valueOf(this.stats[15]));
                    }
                    if (this.stats[16] != -1) {
                        vector.addElement(String.valueOf(this.stats[16]));
                    }

                    // Runs stats[13] times and not at all for zero or less.
                    for (int i = this.stats[13]; --i >= 0;) {
                        int selected = Integer.parseInt((String) vector.elementAt(GameUtil.randomInt(vector.size())));

                        AbstractActor child = CGame.createActor(CGame.actorTemplates[selected]);
                        if (child != null) {
                            child.setFlag(16);
                            child.setFlag(8);
                            child.setState((short) 7);
                            // Places the child at a random point inside the frame bounds, read as
                            // left, top, right, bottom.
                            int childX = bounds[0] + GameUtil.randomInt(bounds[2] - bounds[0]);
                            int childY = bounds[1] + GameUtil.randomInt(bounds[3] - bounds[1]);
                            // Keeps the child below the line attributes[9] + Level.spawnMargin.
                            // For y 100, margin 20 and childY 110, aboveTop is 10, so childY
                            // becomes 121.
                            int aboveTop = this.attributes[9] + Level.spawnMargin - childY;
                            if (aboveTop >= 0) {
                                childY += aboveTop + 1;
                            }
                            child.setPosition((short) childX, (short) childY);
                            if ((child instanceof ArcherActor)) {
                                ((ArcherActor) child).setTravelLimit(this.stats[8]);
                            }
                            // Clears the four side flags, then gives the child flag 32 when this
                            // actor flees or 128 when it chases.
                            child.clearFlag(32);
                            child.clearFlag(64);
                            child.clearFlag(128);
                            child.clearFlag(256);
                            if (isFleeing()) {
                                child.setFlag(32);
                            } else if (isChasing()) {
                                child.setFlag(128);
                            }
                            CGame.addActor(child);
                        }
                    }
                }
                // Drops stats[13] effects from random points, each aimed stats[8] pixels straight
                // below its start.
                if (this.stats[17] != -1) {
                    short[] bounds = getFrameBounds();
                    for (int i = this.stats[13]; --i >= 0;) {
                        int startX = bounds[0] + GameUtil.randomInt(bounds[2] - bounds[0]);
                        int startY = bounds[1] + GameUtil.randomInt(bounds[3] - bounds[1]);
                        int animationSet = isChasing() ? 21 : isFleeing() ? 25 : 29;
                        EffectSpawner.spawn(
                                startX, startY,
                                this.stats[17],
                                startX, startY + this.stats[8],
                                animationSet, this.stats[18],
                                this);
                    }
                }
                this.shootTimer = 0;
                // One fewer burst remains, and the spawner pauses until it is reset.
                stats[12]--;
                this.paused = true;
            }
        }

        // Counts as gone when outside the view rectangle or outside the map. With no bursts left
        // it finishes; otherwise it is repositioned, unpaused and set idle.
        if ((!GameUtil.pointInRect(this.attributes[8], this.attributes[9],
                CGame.viewBounds[0], CGame.viewBounds[1], CGame.viewBounds[2], CGame.viewBounds[3]))
                || (this.attributes[8] < 0) || (this.attributes[8] > Level.mapWidth)
                || (this.attributes[9] < 0) || (this.attributes[9] > Level.mapHeight)) {
            if (this.stats[12] == 0) {
                setState((short) 4);
            } else {
                // Goes back to the start point when that lies inside the 400×240 area at the
                // camera; otherwise it is placed at the camera-minus-start offset, with negative
                // values replaced by 1.
                if (GameUtil.pointInRect(this.startX, this.startY,
                        CGame.cameraX, CGame.cameraY, CGame.cameraX + 400, CGame.cameraY + 240)) {
                    setPosition(this.startX, this.startY);
                } else {
                    short newX = (short) (CGame.cameraX - this.startX);
                    short newY = (short) (CGame.cameraY - this.startY);
                    if (newX < 0) {
                        newX = 1;
                    }
                    if (newY < 0) {
                        newY = 1;
                    }
                    setPosition(newX, newY);
                }
                clearFlag(16);
                paused = false;
                setState((short) 0);
            }
        }
    }

    @Override
    public final void onDying() {
        markFinished();
        clearFlag(16);
        clearFlag(8);
    }

    @Override
    public final void initialize() {
        this.stats = new short[21];
        this.stats[1] = (this.stats[0] = this.attributes[17]);
        this.stats[2] = this.attributes[18];
        this.stats[3] = -1;
        this.stats[4] = -1;
        this.stats[7] = this.attributes[19];
        this.stats[8] = this.attributes[20];
        this.stats[9] = this.attributes[21];
        this.stats[10] = this.attributes[22];
        this.stats[11] = this.attributes[23];
        this.stats[12] = this.attributes[24];
        this.stats[13] = this.attributes[25];
        this.stats[14] = this.attributes[26];
        this.stats[15] = this.attributes[27];
        this.stats[16] = this.attributes[28];
        this.stats[17] = this.attributes[29];
        this.stats[18] = this.attributes[30];

        // Modes 1 and 3 get exactly one burst.
        if ((this.stats[7] == 1) || (this.stats[7] == 3)) {
            this.stats[12] = 1;
        }
        // Splits the speed along the facing direction into per-tick x and y steps for onEnter.
        this.stats[19] = (short) GameUtil.cosScaled(this.stats[2], this.attributes[15]);
        this.stats[20] = (short) GameUtil.sinScaled(this.stats[2], this.attributes[15]);
        setState((short) 0);
        this.attributes[4] = 100;
    }

    @Override
    public final void onStateChanged() {
    }
}
