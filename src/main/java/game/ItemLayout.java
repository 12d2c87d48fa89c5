/*
 * Spawns up to three item actors from the main actor's slots and moves each one by a fixed step
 * every frame. While an item stays inside both the view and the map interior, it emits effects at
 * intervals. arrangeItems creates and places the instances, and each instance's update then calls
 * onEnter once per frame. onEnter moves the item, advances its emission timer and finishes the
 * item once it leaves the bounds. initialize copies tuning values from attributes into the stats
 * array that onEnter reads.
 */
package game;

import java.util.Vector;

public final class ItemLayout extends AbstractActor {
    
    private int timer;
    private byte variant;
    
    public ItemLayout(byte variant) {
        this.variant = variant;
    }
    
    /**
     * Returns cameraY plus 270, capped at the last map row; e.g. cameraY 100 with mapHeight 300
     * gives 370, which is clamped to 299.
     */
    private static final short getStartY() {
        int y = CGame.cameraY + 240 + 30;
        return (y < Level.mapHeight - 1) ? (short)y : (short)(Level.mapHeight - 1);
    }
    
    // Spawns the items of the three slots 9..11 and spreads them horizontally across the view
    public static void arrangeItems() {
        if (CGame.mainActor == null) return;
        Vector selectedItems = new Vector();
        for (int i = 0; i < 3; i++) {
            int slotIndex = -1;
            switch (i) {
                case 0: slotIndex = 9; break;
                case 1: slotIndex = 10; break;
                case 2: slotIndex = 11; break;
            }
            short itemId = CGame.mainActor.stats[slotIndex];
            // A slot value of -1 means the slot is empty, and a null actor entry is skipped the
            // same way.
            if (itemId == -1) continue;
            AbstractActor actor = CGame.actors[itemId];
            if (actor == null) continue;
            // The actor stored at that id must produce an ItemLayout, otherwise this cast throws.
            ItemLayout itemInst = (ItemLayout)CGame.createInstance(actor);
            if (itemInst != null) {
                itemInst.setFlag(16);
                itemInst.setFlag(8);
                selectedItems.addElement(itemInst);
            }
        }
        int count = selectedItems.size();
        if (count > 0) {
            // Positions are offsets from cameraX: one item sits at 200, two at 133 and 266, and
            // three at 66, 200 and 333, spacing them evenly around 200.
            switch (count) {
                case 1:
                    ((ItemLayout)selectedItems.elementAt(0)).setPosition((short)(CGame.cameraX + 200), getStartY());
                    break;
                case 2:
                    ((ItemLayout)selectedItems.elementAt(0)).setPosition((short)(CGame.cameraX + 133), getStartY());
                    ((ItemLayout)selectedItems.elementAt(1)).setPosition((short)(CGame.cameraX + 266), getStartY());
                    break;
                case 3:
                    ((ItemLayout)selectedItems.elementAt(0)).setPosition((short)(CGame.cameraX + 66), getStartY());
                    ((ItemLayout)selectedItems.elementAt(1)).setPosition((short)(CGame.cameraX + 200), getStartY());
                    ((ItemLayout)selectedItems.elementAt(2)).setPosition((short)(CGame.cameraX + 333), getStartY());
                    break;
            }
        }
    }
    
    /**
     * Always reports no hit, so items ignore damage.
     */
    @Override
    public final boolean takeHit(int x, int y, int type, int damage) { return false; }
    
    @Override
    public final boolean update() { 
        onEnter(); 
        return true;
    }
    
    @Override
    public final void onEnter() {
        // Moves by stats[2] each frame, the same step that is later added to the timer.
        attributes[9] -= stats[2];
        if (GameUtil.pointInRect(attributes[8], attributes[9], CGame.viewBounds[0], CGame.viewBounds[1], CGame.viewBounds[2], CGame.viewBounds[3]) && 
            GameUtil.pointInRect(
                attributes[8], attributes[9], 
                1, 1, 
                Level.mapWidth - 1, 
                Level.mapHeight - 1
            )) {
            timer += stats[2];
            // Emission also needs a valid effect id; e.g. with step 4 and threshold 10, the timer
            // reaches 12 on the third frame, fires, and restarts at 0.
            if (timer > stats[11] && stats[9] != -1) {
                timer = 0;
                short[] frameBounds = getFrameBounds();
                // Emits stats[8] effects, each at a random point inside the current frame bounds
                // and aimed at a point offset by stats[12] in y.
                for (int i = stats[8]; --i >= 0; ) {
                    int px = frameBounds[0] + (GameUtil.randomInt(frameBounds[2] - frameBounds[0]));
                    int py = frameBounds[1] + (GameUtil.randomInt(frameBounds[3] - frameBounds[1]));
                    EffectSpawner.spawn(
                        px, py, 
                        stats[9], 
                        px, py + stats[12], 
                        25, 
                        stats[10], 
                        this
                    );
                }
            }
        } else {
            markFinished();
            clearFlag(16);
            clearFlag(8);
            // Leaving the screen also ends the air strike, so another can be called.
            Hero.airStrikeActive = false;
        }
    }
    
    @Override
    public final void initialize() {
        // Slots 2 and 7 to 12 are filled from attributes and from the constructor's variant;
        // onEnter reads slots 2 and 8 to 12.
        stats = new short[13];
        stats[2] = attributes[17];
        stats[3] = -1;
        stats[4] = -1;
        stats[7] = variant;
        stats[8] = attributes[20];
        stats[9] = attributes[21];
        stats[10] = attributes[22];
        stats[11] = attributes[19];
        stats[12] = attributes[18];
        clearFlag(16);
        clearFlag(8);
        attributes[4] = 100;
    }
    
    @Override
    public final void onStateChanged() {
        // Any state change resets the animation to frame 0.
        setFrame((short)0);
    }
}
