/*
 * Runs the player's tank actor. Each frame, update() turns key presses into a direction code,
 * rebuilds two enemy lists (one inside the turret's aim cone, one inside the hull's cone), picks
 * targets and an aim point, and then runs the handler for the current state. The handlers turn the
 * hull (attributes[15] toward attributes[16] on an 8-step ring) and, for body type 0, a turret
 * that turns on its own 16-step ring held in shadowAttributes. They also move the tank and fire
 * through fireProjectile() and fireSecondary(). The casting and attacking flags are cleared before
 * each handler pass, set when something fires, and read by paint() to pick sprite parts and
 * recoil. setAttributes() must run before update() or paint(), because initialize() builds stats
 * and shadowAttributes from the attributes it stores.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

   /**
    * Among the inherited attributes, index 3 is the state, 6 the animation id, 8 and 9 the
    * position, and 15 and 16 the current and wanted hull facing. stats[21] selects the body type:
    * 0 has a separate turret, 1 does not.
    */
   public final class Hero extends AbstractActor 
   {
     /**
      * Base stats per tank; initialize() copies row CGame.selectedTank (the chosen tank) into stats, so every row
      * must be at least as long as the highest stats index read here.
      */
     public static short[][] statTable;
     /**
      * Charge toward the next air strike: counts frames up to 300 in updateAirStrike(false).
      */
     public static int airStrikeCharge = 0;
     // Frame tables per body type (stats[21]), indexed by state and facing
     private static short[][][] stateFrames = 
      {
         {
            {0, 0, 0, 0, 0, 0, 0, 0}, 
            {13, 14, 15, 16, 17, 18, 19, 20}, 
            new short[0], 
            {0, 0, 0, 0, 0, 0, 0, 0}, 
            {21, 22, 23, 24, 21, 22, 23, 24},    
            {21, 22, 23, 24, 21, 22, 23, 24},    
            {13, 14, 15, 16, 17, 18, 19, 20}, 
            {5, 6, 7, 8, 9, 10, 11, 12}, 
            new short[0]         
         },
         {         
            {0, 0, 0, 0, 0, 0, 0, 0}, 
            {12, 13, 14, 15, 16, 17, 18, 19}, 
            new short[0],
            {0, 0, 0, 0, 0, 0, 0, 0},    
            {20, 21, 22, 23, 20, 21, 22, 23},    
            {20, 21, 22, 23, 20, 21, 22, 23},    
            {12, 13, 14, 15, 16, 17, 18, 19},    
            {4, 5, 6, 7, 8, 9, 10, 11},     
            new short[0]
         }
      
      
      };
      
      
     /**
      * Set during an air strike; updateAirStrike(true) does nothing more until something else clears this.
      */
     public static boolean airStrikeActive = false;
     /**
      * Copy of attributes made in initialize(). Only index 15 (current turret facing) and index 16
      * (wanted turret facing) change afterwards: they move in 16 steps for body 0 and simply copy
      * the hull facing for body 1.
      */
     private short[] shadowAttributes;
     /**
      * Input code rebuilt by update() every frame. 0 to 7 are the eight directions, 8 means no
      * direction key, 9 asks for a cast, and 10 cycles the locked target.
      */
     private short inputDir;
     /**
      * Set by fireSecondary() only on a frame when it fires, and cleared at the start of every
      * handler pass in update(). paint() uses it to draw the firing hull part.
      */
     private boolean attacking = false;
     /**
      * Set by startCast() and cleared before every handler pass in update(). While true,
      * fireProjectile() fires and paint() draws recoil.
      */
     private boolean casting = false;
     /**
      * Actor indices of enemies inside the turret's aim cone this frame, ending at the first -1.
      * Once all 10 slots are filled, further matches are dropped because no -1 slot is left.
      */
     private int[] nearbyIds = new int[10];
     /**
      * Actor indices of enemies inside the hull's cone this frame, ending at the first -1. The
      * first entry becomes primaryTarget.
      */
     private int[] targetIds = new int[10];
     /**
      * Point that projectiles aim at: either the locked target's position or a point stats[15]
      * away along the turret angle. update() recomputes it every frame before the handlers run.
      */
     public int aimX = 0;
     public int aimY = 0;
    /**
     * Frames since the turret last stepped. updateTurn() steps once this reaches stats[19].
     */
    private int turnTicks = 0;
    /**
     * Frames since the hull last stepped. rotateFacing() steps once this reaches stats[20].
     */
    private int rotateTicks = 0;
    /**
     * Refill counter for the secondary weapon. It counts up to stats[11] and is zeroed when the
     * weapon fires.
     */
    private int attackTimer = 0;
    /**
     * Refill counter for the cast. It counts up to stats[8] in fireProjectile() and is zeroed by
     * startCast() and by each shot.
     */
    private int castTimer = 0;
    /**
     * Position of targetId inside nearbyIds, or -1 when nothing is locked. update() resets it each
     * frame, and selectTarget(false) finds it again.
     */
    private int nearbyIndex = -1;
    /**
     * Index into CGame.actors of the locked aim target, or -1. It survives between frames as long
     * as that actor stays in the aim cone.
     */
    private int targetId = -1;
    /**
     * First entry of targetIds, or -1. fireSecondary() only fires when this is set.
     */
    private int primaryTarget = -1;
    /**
     * Effect frame spawned when the tank starts moving from idle. The row is stats[25] and the
     * column is the hull facing 0 to 7.
     */
    private int[][] dirFrames = 
    {
         {32, 33, 34, 35, 32, 33, 34, 35}, 
         {36, 37, 38, 39, 36, 37, 38, 39}
    };
    /**
     * 8-way direction pointing from the last strong hit toward the hero. onHurt() and onDying()
     * slide along it.
     */
    private int knockDir = 0;
     /**
      * Knockback speed picked by damage band in takeHit() and copied into stats[2], which then
      * counts the slide down.
      */
     private short moveSpeed;
     /**
      * Animation slot drawn beneath the hull in paint().
      */
     private int effectIndex;
     /**
      * Two-entry offset buffer passed to drawAnimated() for that under-sprite.
      */
     private short[] effectOffset;
     
     /**
      * Sets only local defaults. stats, attributes and shadowAttributes do not exist until
      * setAttributes() runs initialize().
      */
     public Hero()
     {
         moveSpeed = 3;
         effectIndex = 76;
         effectOffset = new short[2];
     }
      
      
      /**
       * Body 0 turns the turret facing 0 to 15 into an angle on a 16-step ring. Body 1 uses an
       * 8-step ring, because its turret facing equals the hull facing.
       */
      private short getAimAngle()
      {
         if(stats[21] == 0)
         {
            return AbstractActor.directionToAngle(shadowAttributes[15], 16);
         }
         return AbstractActor.directionToAngle(shadowAttributes[15], 8);
      }
      
    /**
     * Counts filled slots among mainActor.stats[9..11]. With none, the counter stays at 0. A press
     * (pressed) fires ItemLayout.arrangeItems() once the counter reaches 300 or a stored
     * specialAmmo is available, and each press uses up one. Without a press the counter
     * climbs toward 300.
     */
    private static void updateAirStrike(boolean pressed)
    {
      // i ends up as the number of filled slots, from 0 to 3. Only whether it is zero matters
      // below.
      int i = 0;
      // With no main actor the count stays 0, so the charge below is reset.
      if(CGame.mainActor == null)
      {
         i = 0;
      }
      else
      {
         if(CGame.mainActor.stats[9] != -1)
         {
            i++;
         }
         if(CGame.mainActor.stats[10] != -1)
         {
            i++;
         }
         if(CGame.mainActor.stats[11] != -1)
         {
            i++;
         }
         //Set i to the number of player.stats[9..11] not equal to -1
      }
      
      // With no filled slot the charge is forced back to 0 on every call, so it cannot build up.
      if(i == 0)
      {
         airStrikeCharge = 0;
      }
      else if(pressed)
      {
         if(!airStrikeActive)
         {
            // A press starts the strike when either the charge is full or at least one stored ammo
            // unit exists.
            if(airStrikeCharge >= 300 || CGame.specialAmmo > 0)
            {
               airStrikeActive = true;
               ItemLayout.arrangeItems();
               airStrikeCharge = 0;
            }
            // This check runs after the start branch. When the charge is full and ammo is also
            // stored, one press both resets the charge and takes one ammo unit.
            if(CGame.specialAmmo > 0)
            {
               airStrikeCharge = 0;
               CGame.specialAmmo--;
            }
         }
      }
      else if(airStrikeCharge < 300)
      {
         // update() calls this once per frame with false, so a full charge takes 300 frames
         // without a press.
         airStrikeCharge++;
      }
    }
   
    /**
     * With cycle true, moves to the next entry in nearbyIds and wraps back to 0. With
     * false, keeps targetId if it is still listed, otherwise takes the first entry, or clears the
     * target when the list is empty.
     */
    private void selectTarget(boolean cycle)
    {
      int i;
      if(cycle)
      {
         i = 0;
         int j = 0;
         // j counts the entries before the first -1, and i records that a -1 was found.
         for(int k = 0; k < nearbyIds.length; k++)
         {
            if(nearbyIds[k] == -1)
            {
               i = 1;
               break;
            }
            j++;
         }
         // Cycle only when the list has an end marker after at least one entry
         if(i > 0 && j > 0)
         {
            // Example: with 3 entries and nearbyIndex 2, the index becomes 3, wraps to 0, and
            // nearbyIds[0] is locked. From -1 the first press locks entry 0.
            nearbyIndex++;
            if(nearbyIndex >= j)
            {
               nearbyIndex = 0;
            }
            targetId = nearbyIds[nearbyIndex];
         }
      }
      else if(nearbyIds[0] != -1)
      {
         // Keep the current target if it is still in the list, else take the first one
         i = 0;
         // The scan stops at the first -1 marker, so stale entries beyond it are never matched.
         for(int ii = 0; ii < nearbyIds.length; ii++)
         {
            if(nearbyIds[ii] == -1)
            {
               break;
            }
            if(nearbyIds[ii] == targetId)
            {
               i = 1;
               nearbyIndex = ii;
               break;
            }
         }
        
         // The old target has left the cone or none was locked, so the first listed enemy is
         // taken.
         if(i == 0)
         {
            targetId = nearbyIds[0];
            nearbyIndex = 0;
         }
      }
      else
      {
         targetId = -1;
         nearbyIndex = -1;
      }
   }
   
    /**
     * True only when a projectile weapon is set (stats[7] is not negative) and castTimer has
     * refilled to stats[8].
     */
    private boolean isCastReady()
    {
      boolean ready = false;
      if(stats[7] >= 0)
      {
         if(castTimer >= stats[8]) {
			ready = true;
		 }
         else {
			ready = false;
		 }
      }
      return ready;
    }
   
    /**
     * Moves the hull facing attributes[15] one step toward attributes[16] on the 8-step ring. It
     * returns true only when the two were already equal on entry, so the call that finishes a turn
     * still returns false.
     */
    private boolean rotateFacing()
    {
      boolean aligned;
      if(attributes[15] != attributes[16])
      {
         // This picks the shorter way round. Example: facing 6 and wanted 1 gives 1 < 6 with a gap
         // of 5 > 4, so it steps up 7, 0, 1 (3 steps instead of 5). A gap of exactly 4 steps
         // upward.
         if((attributes[16] > attributes[15] && 
              attributes[16] - attributes[15] <= 4) || 
              attributes[16] < attributes[15] && 
              attributes[15] - attributes[16] > 4)
         {
            if(rotateTicks >= stats[20])
            {
               attributes[15]++;
               rotateTicks = 0;
            }
            // Wraps 8 back to 0 so the facing stays within 0 to 7.
            if(attributes[15] > 7) {
				attributes[15] = 0;
			}
         }
         else
         {
            if(rotateTicks >= stats[20])
            {
               attributes[15]--;
               rotateTicks = 0;
            }
            if(attributes[15] < 0) {
				attributes[15] = 7;
			}
         }
         // The counter grows every unaligned frame. With stats[20] = 2 the first step comes on the
         // third call, and later steps come every second call because the counter is zeroed and
         // then incremented in the same call.
         rotateTicks++;
         aligned = false;
      }
      else
      {
         // Zeroing the counter when aligned means every new turn waits the full stats[20] frames
         // before its first step.
         rotateTicks = 0;
         aligned = true;
      }
      return aligned;
    }
   
    /**
     * Turns the turret one step toward its wanted facing and returns true when it was already
     * aligned on entry.
     */
    private boolean updateTurn()
    {
      boolean aligned;
      if(stats[21] == 0)
      {
         // With no lock, the turret follows the hull: the 8-way hull facing is doubled onto the
         // 16-way ring, so 3 becomes 6.
         if(targetId == -1)
         {
            shadowAttributes[16] = (short)(attributes[16] * 2);
         }
         else
         {
            // With a lock, the wanted facing is the 16-way direction from the hero to aimX/aimY.
            // update() sets that point before any handler calls this.
            shadowAttributes[16] = AbstractActor.directionFromDelta(aimX - attributes[8], 
                    aimY - attributes[9], 16);
         }
         if(shadowAttributes[15] != shadowAttributes[16])
         {
            // This picks the shorter way on the 16-step ring. Example: facing 14 and wanted 2
            // gives a gap of 12 > 8, so it steps up 15, 0, 1, 2.
            if((shadowAttributes[16] > shadowAttributes[15] 
                    && shadowAttributes[16] - shadowAttributes[15] <= 8) 
                    || shadowAttributes[16] < shadowAttributes[15] 
                    && shadowAttributes[15] - shadowAttributes[16] > 8)
            {
               if(turnTicks >= 
                       stats[19])
               {
                  shadowAttributes[15]++;
                  turnTicks = 0;
               }
               if(shadowAttributes[15] > 15) {
				  shadowAttributes[15] = 0;
				}
            }
            else
            {
               if(turnTicks >= 
                       stats[19])
               {
                  shadowAttributes[15]--;
                  turnTicks = 0;
               }
               if(shadowAttributes[15] < 0) {
				  shadowAttributes[15] = 15;
				}
            }
            turnTicks++;
            aligned = false;
         }
         else
         {
            turnTicks = 0;
            aligned = true;
         }
      }
      else
      {
         // Body 1 has no separate turret, so both turret values copy the hull facing and the
         // turret always counts as aligned.
         shadowAttributes[16] = attributes[15];
         shadowAttributes[15] = shadowAttributes[16];
         aligned = true;
      }
      return aligned;
    }
   
    /**
     * Starts a cast. The casting flag fires the shot on the next fireProjectile() and also drives
     * the recoil offset in paint.
     */
    private void startCast()
    {
      casting = true;
      castTimer = 0;
    }
   
    /**
     * While casting is set, fires one projectile per call and keeps castTimer at 0. Otherwise it
     * refills castTimer up to stats[8]. The muzzle point comes from the animation's offset bounds
     * for the aim facing.
     */
    private void fireProjectile()
    {
      int targetX;
      // When stats[7] is negative, neither firing nor refilling happens.
      if(stats[7] >= 0)
      {
         if(casting)
         {
            castTimer = 0;
            // The muzzle point comes from a different animation part per body type: part 2 at the
            // turret facing for body 0, part 1 for body 1. A muzzle effect is added there.
            if(stats[21] == 0)
            {
               
               currentBounds = AbstractActor.getOffsetBounds(attributes[6], 
                       (short)2, shadowAttributes[15], 
                       attributes[8], attributes[9]);
               addEffect(attributes[6], (short)3, currentBounds[0], 
                       currentBounds[1], 0, 0, true, (byte)1, 100);
            }
            else if(stats[21] == 1)
            {
               currentBounds = AbstractActor.getOffsetBounds(attributes[6], 
                       (short)1, shadowAttributes[15], 
                       attributes[8], attributes[9]);
               addEffect(attributes[6], (short)2, currentBounds[0], 
                       currentBounds[1], 0, 0, true, (byte)1, 100);
            }
            // With no locked entry, or with the turret already on its wanted facing, the shot goes
            // to aimX/aimY.
            if(nearbyIndex == -1)
            {
               EffectSpawner.spawn(currentBounds[0], currentBounds[1], 
                       stats[7], aimX, aimY, 25, 
                       stats[9], this);
            }
            else if(shadowAttributes[15] == shadowAttributes[16])
            {
               EffectSpawner.spawn(currentBounds[0], currentBounds[1], 
                       stats[7], aimX, aimY, 25, 
                       stats[9], this);
            }
            else
            {
               // While the turret is still turning toward a lock, the shot goes to a point
               // stats[15] out along the current turret angle, so it leaves along the barrel
               // rather than straight at the target.
               short angle = getAimAngle();
               targetX = attributes[8] + GameUtil.cosScaled(stats[15], 
                       angle);
               int targetY = attributes[9] + GameUtil.sinScaled(stats[15], 
                       angle);
               EffectSpawner.spawn(currentBounds[0], currentBounds[1], 
                       stats[7], targetX, targetY, 25, 
                       stats[9], this);
            }
         }
         else if(castTimer < 
                 stats[8])
         {
            // The counter only refills on frames without a shot, and isCastReady() waits until it
            // reaches stats[8].
            castTimer++;
         }
      }
    }
   
    private void fireSecondary()
    {
      // A negative stats[10] means no secondary weapon, and then the timer is not refilled either.
      if(stats[10] >= 0)
      {
         boolean canFire;
         if(stats[10] >= 0) {
			if(primaryTarget != -1) {
				if(attackTimer >= stats[11]) {
					canFire = true;
				} else {
					canFire = false;
				}
			} else {
				canFire = false;
			}
		 }
         else {
			canFire = false;
		 }
         if(canFire)
         {
            // Firing zeroes the timer, so the next shot needs stats[11] more frames of refill.
            attacking = true;
            attackTimer = 0;
         }
         if(attacking)
         {
            attackTimer = 0;
            if(stats[21] == 0)
            {
               
               // Body 0 fires from part 4 and body 1 from part 3. Both use the hull facing, not
               // the turret facing.
               currentBounds = 
                   AbstractActor.getOffsetBounds(attributes[6], 
                       (short)4, attributes[15], 
                       attributes[8], attributes[9]);
            }
            else if(stats[21] == 1)
            {
               currentBounds = 
                   AbstractActor.getOffsetBounds(attributes[6], 
                       (short)3, attributes[15], 
                       attributes[8], attributes[9]);
            }
            // The shot goes straight to primaryTarget's current position. update() has just
            // confirmed that actor is non-null and inside the hull cone.
            EffectSpawner.spawn(currentBounds[0], currentBounds[1], 
                    stats[10], 
                    CGame.actors[primaryTarget].attributes[8], 
                    CGame.actors[primaryTarget].attributes[9], 25, 
                    stats[12], this);
         }
         else if(attackTimer < 
                 stats[11])
         {
            attackTimer++;
         }
      }
    }
   
    /**
     * Goes through the actors near the hero's position that match the checks, and calls takeHit
     * on each with type 2 and amount 1000, at a corner of the hero's bounds.
     */
    private void applyContactDamage()
    {
      // The returned list may be null, and then nothing is hit.
      short[] ids = Level.nearbyActorIds(attributes[8], attributes[9]);
      if(ids != null)
      {
         for(int i = 0; i < ids.length; i++)
         {
            // The hero itself and empty ids are skipped.
            AbstractActor other = CGame.getActor(ids[i]);
            if(other != this && other != null)
            {
               if(!other.isFleeing() && 
                       other.isTargetable() && 
                       AbstractActor.hasFlag(other, 2))
               {
                  // The hit is placed at the hero's position offset by the bounds corner
                  // (bounds[0], bounds[1]), with hit type 2 and amount 1000.
                  other.takeHit(attributes[8] + bounds[0], 
                          attributes[9] + bounds[1], 2, 
                          1000);
               }
               else if(!other.isFleeing() && 
                       other.isTargetable() && 
                       AbstractActor.hasFlag(other, 2))
               {
                  other.takeHit(attributes[8] + bounds[2], 
                          attributes[9] + bounds[3], 2, 
                          1000);
               }
               else if(!other.isFleeing() && 
                       other.isTargetable() && 
                       AbstractActor.hasFlag(other, 2))
               {
                  other.takeHit(attributes[8] + bounds[0], 
                          attributes[9] + bounds[3], 2, 
                          1000);
               }
               else if(!other.isFleeing() && 
                       other.isTargetable() && 
                       AbstractActor.hasFlag(other, 2))
               {
                  other.takeHit(attributes[8] + bounds[2], 
                          attributes[9] + bounds[1], 2, 
                          1000);
               }
               else if(!other.isFleeing() && 
                       other.isTargetable() && 
                       AbstractActor.hasFlag(other, 2))
               {
                  other.takeHit(attributes[8], 
                          attributes[9], 2, 1000);
               }
            }
         }
      }
    }
    
   /**
    * While casting, the whole sprite is drawn shifted 1-2 pixels against the aim facing
    * as recoil. For example, body 0 facing 0 gives a yOff of -2. The aim turret is drawn with
    * parts 2 or 0 over the hull, keyed by shadowAttributes[15].
    */
   @Override
   public final void paint(Graphics g, int baseX, int baseY)
    {
      // Facings not listed keep a zero offset. For body 1 the turret facing only takes values 0 to
      // 7, so the second table covers fewer cases.
      int xOff = 0;
      int yOff = 0;
      if(stats[21] == 0)
      {
         switch(shadowAttributes[15])
         {
            case 1: 
               yOff = -1; 
               xOff = -1; 
               break;
            case 2: 
               yOff = -1; 
               xOff = -1; 
               break;
            case 3: 
               yOff = -1; 
               xOff = -1;
               break;
            case 5: 
               yOff = 1; 
               xOff = -1; 
               break;
            case 6: 
               yOff = 1; 
               xOff = -1;
               break;
            case 7: 
               yOff = 1; 
               xOff = -1;
               break;
            case 9: 
               yOff = 1; 
               xOff = 1;
               break;
            case 10: 
               yOff = 1; 
               xOff = 1;
               break;
            case 11: 
               yOff = 1; 
               xOff = 1;
               break;
            case 13: 
               yOff = -1; 
               xOff = 1; 
               break;
            case 14: 
               yOff = -1; 
               xOff = 1; 
               break;
            case 15: 
               yOff = -1; 
               xOff = 1;
               break;
            case 4: 
               yOff = 0; 
               xOff = -2;
               break;
            case 12: 
               yOff = 0; 
               xOff = 2;
               break;
            case 8: 
               yOff = 2; 
               xOff = 0;
               break;
            case 0: 
               yOff = -2; 
               xOff = 0;
               break;
         }
      }
      else
      {
         // Body 1 uses the 8-way hull facing. Example: facing 4 gives a yOff of 2 and an xOff of
         // 0.
         switch(shadowAttributes[15])
         {
            case 1: 
               yOff = 1; 
               xOff = -1; 
               break;
            case 2: 
               yOff = 1; 
               xOff = -1; 
               break;
            case 3: 
               yOff = 1; 
               xOff = -1;
               break;
            case 5: 
               yOff = -1; 
               xOff = 1; 
               break;
            case 6: 
               yOff = -1; 
               xOff = 1;
               break;
            case 7: 
               yOff = -1; 
               xOff = 1;
               break;
            case 4: 
               yOff = 2; 
               xOff = 0; 
               break;
            case 0: 
               yOff = -2; 
               xOff = 0;
               break;
         }
      }
      // The under-sprite is drawn first so that the hull and turret cover it. It skips drawing
      // when that slot is empty.
      if(CGame.animations[effectIndex] != null)
      {
         CGame.animations[effectIndex].drawAnimated(g, 0, effectOffset, 
                 casting ? baseX + xOff : baseX, 
                 casting ? baseY + yOff : baseY, false);
      }
      // Body 0 draws the hull first and then the turret on top. The hull uses part 4 while
      // attacking and otherwise part 1 or the current animation frame. The turret uses part 2
      // while casting and part 0 otherwise, at the turret facing.
      if(stats[21] == 0)
      {
         switch(attributes[3])
         {
            case 0: 
               
               if(attacking)
               {
                  CGame.animations[attributes[6]].drawParts(g, 4, 
                           attributes[15], 
                           casting ? baseX + xOff : baseX, 
                           casting ? baseY + yOff : baseY, false);
               }
               else
               {
                  CGame.animations[attributes[6]].drawParts(g, 1, 
                            attributes[15], 
                            casting ? baseX + xOff : baseX, 
                            casting ? baseY + yOff : baseY, false);
               }
               if(casting)
               {
                  CGame.animations[attributes[6]].drawParts(g, 2, 
                           shadowAttributes[15], 
                           casting ? baseX + xOff : baseX, 
                           casting ? baseY + yOff : baseY, false);
               }
               else
               {
                  CGame.animations[attributes[6]].drawParts(g, 0, 
                            shadowAttributes[15], 
                            casting ? baseX + xOff : baseX, 
                            casting ? baseY + yOff : baseY, false);
               }              
               break;
            case 1: 
               if(attacking)
               {
                  CGame.animations[attributes[6]].drawParts(g, 4, 
                           attributes[15], 
                           casting ? baseX + xOff : baseX, 
                           casting ? baseY + yOff : baseY, false);
               }
               else
               {
                  CGame.animations[attributes[6]].drawParts(g, attributes[7], 
                           frameState[0], 
                           casting ? baseX + xOff : baseX, 
                           casting ? baseY + yOff : baseY, false);
               }
               if(casting)
               {
                  CGame.animations[attributes[6]].drawParts(g, 2, 
                           shadowAttributes[15], 
                           casting ? baseX + xOff : baseX, 
                           casting ? baseY + yOff : baseY, false);
               }
               else
               {
                  CGame.animations[attributes[6]].drawParts(g, 0, 
                           shadowAttributes[15], 
                           casting ? baseX + xOff : baseX, 
                           casting ? baseY + yOff : baseY, false);
               }            
               break;
            case 3: 
               CGame.animations[attributes[6]].drawParts(g, 1, 
                         attributes[15], casting ? baseX + xOff : baseX, 
                         casting ? baseY + yOff : baseY, false);
               CGame.animations[attributes[6]].drawParts(g, 0, 
                         shadowAttributes[15], 
                         casting ? baseX + xOff : baseX, 
                         casting ? baseY + yOff : baseY, false);             
               break;
            // States 4 and 5 draw only the current animation frame, with no turret and no recoil
            // offset.
            case 4: 
               CGame.animations[attributes[6]].drawParts(g, attributes[7], 
                         frameState[0], 
                         baseX, baseY, false);             
               break;
            case 5:
               CGame.animations[attributes[6]].drawParts(g, attributes[7], 
                         frameState[0], 
                         baseX, baseY, false);
               break;
            case 6: 
               if(attacking)
               {
                  CGame.animations[attributes[6]].drawParts(g, 4, 
                           attributes[15], 
                           casting ? baseX + xOff : baseX, 
                           casting ? baseY + yOff : baseY, false);
               }
               else
               {
                  CGame.animations[attributes[6]].drawParts(g, attributes[7], 
                           frameState[0], 
                           casting ? baseX + xOff : baseX, 
                           casting ? baseY + yOff : baseY, false);
               }
               if(casting)
               {
                  CGame.animations[attributes[6]].drawParts(g, 2, 
                           shadowAttributes[15], 
                           casting ? baseX + xOff : baseX, 
                           casting ? baseY + yOff : baseY, false);
               }
               else
               {
                  CGame.animations[attributes[6]].drawParts(g, 0, 
                           shadowAttributes[15], 
                           casting ? baseX + xOff : baseX, 
                           casting ? baseY + yOff : baseY, false);
               }               
               break;
            case 7:
               CGame.animations[attributes[6]].drawParts(g, attributes[7], 
                         frameState[0], casting ? baseX + xOff : baseX, 
                         casting ? baseY + yOff : baseY, false);
               if(casting)
               {
                  CGame.animations[attributes[6]].drawParts(g, 2, 
                           shadowAttributes[15], 
                           casting ? baseX + xOff : baseX, 
                           casting ? baseY + yOff : baseY, false);
               }
               else
               {
                  CGame.animations[attributes[6]].drawParts(g, 0, 
                            shadowAttributes[15], 
                            casting ? baseX + xOff : baseX, 
                            casting ? baseY + yOff : baseY, false);
               }
               break;
         }
         
      }
      else
      {
         // Body 1 draws a single sprite. Casting (part 1 with recoil) takes priority over
         // attacking (part 3), and otherwise the idle part 0 or the current animation frame is
         // drawn.
         switch(attributes[3])
         {
            case 0: 
               if(casting)
               {
                  CGame.animations[attributes[6]].drawParts(g, 1, 
                           attributes[15], 
                           casting ? baseX + xOff : baseX, 
                           casting ? baseY + yOff : baseY, false);
               }
               else if(attacking)
               {
                  CGame.animations[attributes[6]].drawParts(g, 3, 
                           attributes[15], baseX, baseY, false);
               }
               else
               {
                  CGame.animations[attributes[6]].drawParts(g, 0, 
                           attributes[15], baseX, baseY, false);
               }             
               break;
            case 1: 
               if(casting)
               {
                  CGame.animations[attributes[6]].drawParts(g, 1, 
                           attributes[15], 
                           casting ? baseX + xOff : baseX, 
                           casting ? baseY + yOff : baseY, false);
               }
               else if(attacking)
               {
                  CGame.animations[attributes[6]].drawParts(g, 3, 
                           attributes[15], baseX, baseY, false);
               }
               else
               {
                  CGame.animations[attributes[6]].drawParts(g, attributes[7], 
                            frameState[0], baseX, baseY, false);
               }              
               break;
            case 3: 
               CGame.animations[attributes[6]].drawParts(g, 0, 
                         attributes[15], baseX, baseY, false);
               break;
            case 4: 
                CGame.animations[attributes[6]].drawParts(g, attributes[7], 
                         frameState[0], baseX, baseY, false);              
               break;
            case 5: 
                CGame.animations[attributes[6]].drawParts(g, attributes[7], 
                         frameState[0], baseX, baseY, false); 
               break;
            case 6: 
               if(casting)
               {
                  CGame.animations[attributes[6]].drawParts(g, 1, 
                           attributes[15], 
                           casting ? baseX + xOff : baseX, 
                           casting ? baseY + yOff : baseY, false);
               }
               else if(attacking)
               {
                  CGame.animations[attributes[6]].drawParts(g, 3, 
                           attributes[15], baseX, baseY, false);
               }
               else
               {
                  CGame.animations[attributes[6]].drawParts(g, attributes[7], 
                            frameState[0], baseX, baseY, false);
               }
               break;
            case 7: 
                CGame.animations[attributes[6]].drawParts(g, attributes[7], 
                         frameState[0], baseX, baseY, false);
               if(casting)
               {
                  CGame.animations[attributes[6]].drawParts(g, 1, 
                           attributes[15], 
                           casting ? baseX + xOff : baseX, 
                           casting ? baseY + yOff : baseY, false);
               }
               else if(attacking)
               {
                  CGame.animations[attributes[6]].drawParts(g, 3, 
                           attributes[15], baseX, baseY, false);
               }
               else
               {
                  CGame.animations[attributes[6]].drawParts(g, attributes[7], 
                            frameState[0], baseX, baseY, false);
               }
               break;
         }
      }
      // Slots and effects are drawn last so that they sit on top of the tank.
      paintSlots(g, baseX, baseY, 100);
      paintEffects(g);
      
    }
    
    @Override
    public final void setAttributes(short[] values)
    {
      // Copies exactly the first 17 values, so values must hold at least 17 entries.
      attributes = new short[17];
      for(int i = 0; i < attributes.length; i++)
      {
         attributes[i] = values[i];
      }
      // initialize() has to follow the copy, because it builds shadowAttributes from attributes.
      initialize();
    }
   
    /**
     * Used as the hit handler for a hit of type hitType dealing damage. Type 1 also
     * gives a hit notice and vibration. Type 1 above 20 sets a knockback speed by band, for
     * example 60 gives 3, and a direction away from the point (hitX, hitY).
     */
    @Override
    public final boolean takeHit(int hitX, int hitY, 
         int hitType, int damage)
    {
      // Only type 1 hits over 20 cause knockback. Examples: 100 gives speed 5, 120 gives 7, and
      // exactly 20 gives none.
      if(hitType == 1 && damage > 20)
      {
         if(damage >= 20 && damage <= 50) {
			moveSpeed = 1;
		 }
         else if(damage > 50 && damage <= 80) {
			moveSpeed = 3;
		 }
         else if(damage > 80 && damage <= 110) {
			moveSpeed = 5;
		 }
         else {
			moveSpeed = 7;
		 }
         // stats[2] serves as the slide countdown that onHurt() and onDying() decrement.
         stats[2] = moveSpeed;
         // Direction from the hit point to the hero, so the slide pushes away from the hit.
         knockDir = AbstractActor.directionFromDelta(
                 attributes[8] - hitX, attributes[9] - hitY, 8);
      }
      if(hitType == 1)
      {
         CGame.notifyHit(4, 300);
         if(CGame.vibrationEnabled)
         {
            Display.getDisplay(CMIDlet.midlet).vibrate(1000);
         }
      }
      
      
      // Damage is subtracted for every hit type, including those with no knockback.
      stats[0] -= damage;
      if(stats[0] <= 0)
      {
         // On death a wreck effect is added, with frame 57 or 58 chosen by stats[25]. The actor is
         // then removed and put into state 4, whose onDying() finishes the slide.
         addEffect(CGame.effectIds[71], 
                 stats[25] == 0 ? 
                 (short)57 : (short)58, attributes[8], 
                 attributes[9], 0, 0, true, (byte)1, 100);
         initParticles();
         CGame.removeActor(this);
         // Plays the sound only the first time, because deathSoundPlayed is set right after.
         if(!deathSoundPlayed)
         {
            SoundManager.playSound(2, 1);
            deathSoundPlayed = true;
         }
         setState((short)4);
         // A killing hit with knockback still moves the hero once along knockDir.
         if(hitType == 1 && damage > 20) {
			moveBy(knockDir);
		 }
      }
      else
      {
    	  // A surviving strong hit enters state 3, where onHurt() keeps sliding until stats[2]
    	  // drops below 0.
    	  if(hitType == 1 && damage > 20)
          {
             moveBy(knockDir);
             setState((short)3);
          }
      }
      return true;
    }
   
    /**
     * Reads input, rebuilds the aim and target lists, sets aimX/aimY, then runs the handler for
     * the current state. Returns false when checkLinkedDeath() is true, and true otherwise.
     */
    @Override
    public final boolean update()
    {
      // The charge ticks before the air-strike key is checked, so on a press frame it has already
      // grown by one.
      stateTime++;
      updateAirStrike(false);
      // 8 is the default and means no direction key. onIdle() and onEnter() treat it as coasting
      // or standing.
      inputDir = 8;
        
      // Diagonals are tested first, either as a pair of masks or as a single mask, so that a pair
      // is not read as one straight direction.
      if((SceneReset.isPressed(260) && SceneReset.isPressed(65)) || 
         SceneReset.isPressed(32))
      {
         inputDir = 5;
      }
      else if((SceneReset.isPressed(1032) && SceneReset.isPressed(65)) || 
              SceneReset.isPressed(128))
      {
         inputDir = 3;
      }
      else if((SceneReset.isPressed(260) && SceneReset.isPressed(4098)) || 
              SceneReset.isPressed(2048))
      {
         inputDir = 7;
      }
      else if((SceneReset.isPressed(1032) && SceneReset.isPressed(4098)) || 
              SceneReset.isPressed(8192))
      {
         inputDir = 1;
      }
      else if(SceneReset.isPressed(65))
      {
         inputDir = 4;
      }
      else if(SceneReset.isPressed(4098))
      {
         inputDir = 0;
      }
      else if(SceneReset.isPressed(260))
      {
         inputDir = 6;
      }
      else if(SceneReset.isPressed(1032))
      {
         inputDir = 2;
      }
      
      // These checks run after the direction checks and replace the direction: 10 overrides 9, so
      // pressing both only cycles the lock.
      if(SceneReset.isPressed(262656))
      {
         inputDir = 9;
      }
      if(SceneReset.isPressed(16))
      {
         inputDir = 10;
      }
      if(SceneReset.isPressed(16384))
      {
         updateAirStrike(true);
      }
      
      
      // The aim list is rebuilt from scratch every frame.
      for(int ii = 0; ii < nearbyIds.length; ii++)
      {
         nearbyIds[ii] = -1;
      }
      nearbyIndex = -1;
      short angle = getAimAngle();
      // An enemy joins the list when it is chasing, targetable and inside the cone around the
      // turret angle set by stats[13] and stats[15].
      for(int i = 0; i < CGame.enemyCount; i++)
      {
    	 if(CGame.actors[CGame.enemyIndices[i]] == null) {
		 	continue;
		 }
    	 else if( CGame.actors[CGame.enemyIndices[i]].isChasing() && 
              CGame.actors[CGame.enemyIndices[i]].isTargetable() && 
              GameUtil.withinAngle(angle, 
              attributes[8], attributes[9], 
              stats[13],
              stats[15], 
              CGame.actors[CGame.enemyIndices[i]].attributes[8], 
              CGame.actors[CGame.enemyIndices[i]].attributes[9]))
         {
            short s = CGame.enemyIndices[i];
            for(int ii = 0; ii < nearbyIds.length; ii++) 
            {
               if(nearbyIds[ii] == -1)
               {
                  nearbyIds[ii] = s;
                  break;
               }
            }//Add to nearbyIds
         }
      }
      // Keeps the previous lock while it stays in the cone. Otherwise it takes the first listed
      // enemy, or clears the lock.
      selectTarget(false);
      for(int ii = 0; ii < targetIds.length; ii++)
      {
          targetIds[ii] = -1;
      }
      // The secondary-weapon cone is centered on the hull facing, not on the turret.
      short hullAngle = AbstractActor.directionToAngle(attributes[15], 8);
      for(int i = 0; i < CGame.enemyCount; i++)
      {
    	  if(CGame.actors[CGame.enemyIndices[i]] == null) {
		 	continue;
		  }
         else if((CGame.actors[CGame.enemyIndices[i]].testFlag(128) || 
              CGame.actors[CGame.enemyIndices[i]].testFlag(256)) && 
              AbstractActor.hasFlag(CGame.actors[
              CGame.enemyIndices[i]], 8) && 
              CGame.actors[CGame.enemyIndices[i]].isTargetable() && 
              GameUtil.withinAngle(hullAngle, 
              attributes[8], attributes[9], 
              stats[16], 
              stats[18], 
              CGame.actors[CGame.enemyIndices[i]].attributes[8], 
              CGame.actors[CGame.enemyIndices[i]].attributes[9])) 
         {
            short s = CGame.enemyIndices[i];
            for(int ii = 0; ii < targetIds.length; ii++)
            {
               if(targetIds[ii] == -1)
               {
                  targetIds[ii] = s;
                  break;
               }
            } //Add to targetIds
         }
      }
      if(targetIds[0] == -1) {
		primaryTarget = -1;
	  }
      else {
		  primaryTarget = targetIds[0];//Set first item
	  }
      if(targetId == -1)
      {
          
          
         // With no lock, the aim point sits stats[15] ahead along the turret angle, and the aim
         // icon changes to show that no target is locked.
         aimX = attributes[8] + GameUtil.cosScaled(stats[15], angle);
         aimY = attributes[9] + GameUtil.sinScaled(stats[15], angle);
         CGame.setAimIcon((short)66);
         
      }
      else
      {
         aimX = CGame.actors[targetId].attributes[8];
         aimY = CGame.actors[targetId].attributes[9];
         CGame.setAimIcon((short)67);
      }
      // Both flags are cleared each frame. They come back true only if a cast or attack fires
      // later in this frame, and paint reads them.
      attacking = false;
      casting = false;
      boolean updated;
      // When checkLinkedDeath() is true, no state handler runs this frame.
      if(checkLinkedDeath())
      {
         updated = false;
      }
      else
      {
          // The states handled are: 0 idle, 1 moving, 3 hurt, 4 dying, 5 after death, 6 follow,
          // and 7 accelerating from a start. State 3 fires only projectiles, and states 4 and 5
          // neither fire nor deal contact damage.
          switch(attributes[3])
          {
             case 0:
                onIdle();
                fireProjectile();
                fireSecondary();
                applyContactDamage();
                break;
             case 1:
                onEnter();
                fireProjectile();
                fireSecondary();
                applyContactDamage();
                break;
             case 3:
                fireProjectile();
                onHurt();
                break;
             case 4:
                onDying();
                break;
             case 5:
                clearStateFlags();
                break;
             case 6:
                updateFollow();
                applyContactDamage();
                break;
             case 7:
                // State 7 accelerates while the hull stays aligned with the input.
                switch(inputDir)
                {
                   case 4:
                   case 5: 
                   case 6: 
                   case 1: 
                   case 2: 
                   case 3: 
                   case 0:
                   case 7: 
                      attributes[16] = inputDir;
                      if(rotateFacing())
                      {
                         moveBy(inputDir);
                         // Speed rises by one every second frame. Example: starting at stats[22] =
                         // 2 with stats[24] = 6 takes 8 frames, and then the tank switches to
                         // state 1.
                         if(stats[2] < stats[24])
                         {
                            if(stateTime % 2 == 0) {
							   stats[2]++;
						    }
                         }
                         else {
						   setState((short)1);
					     }
                      }
                      else {
					    // If the input direction differs from the hull, acceleration stops and the
					    // tank falls back to idle to turn in place.
					    setState((short)0);
				      }   
                      updateTurn();
                      break;
                   // With no direction key, the tank coasts along its hull facing and loses one
                   // speed per frame, going idle once the speed reaches 0.
                   case 8: 
                      rotateFacing();
                      updateTurn();
                      if(stats[2] <= 0)
                      {
                         setState((short)0);
                      }
                      else {
						   stats[2]--;
				      }
                      moveBy(attributes[15]);
                      break;
                   case 9: 
                      if(isCastReady()) {
					    startCast();
				      }
                      rotateFacing(); 
                      break;
                   case 10:
                      selectTarget(true);
                      break;
                }
                fireProjectile();
                fireSecondary();
                applyContactDamage();
                break;
          }
         updated = true;
      }
      
      return updated;
      
    }
   
    @Override
    public final void onIdle()
    {
      // Direction keys set the wanted hull facing. The tank turns in place until aligned, then
      // starts moving.
      switch(inputDir)
      {
         case 4:
         case 5: 
         case 6: 
         case 1: 
         case 2: 
         case 3: 
         case 0:
         case 7: 
            attributes[16] = inputDir;
            if(rotateFacing())
            {
               // On the frame the hull is already aligned, a start effect is spawned with the
               // frame picked from dirFrames, and the tank enters state 7 at starting speed
               // stats[22].
               CGame.spawnEffect(CGame.effectIds[71], 
                     (byte)dirFrames[stats[25]][attributes[15]], 
                     attributes[8], attributes[9], 
                     0, 0, true, (byte)1, 0);
               setState((short)7);
               stats[2] = stats[22];
            }  
            updateTurn();        
            break;
         case 8: 
            rotateFacing();
            updateTurn();
            break;
         case 9: 
            if(isCastReady()) {
				startCast();
			}
            rotateFacing(); 
            break;
         case 10:
            selectTarget(true);
            break;
      }
    }
   
    @Override
    public final void onEnter()
    {
      // While moving, an aligned hull goes at full speed stats[24]. During a turn the frame is
      // refreshed and the speed drops to 2, but the tank still moves along the input direction.
      switch(inputDir)
      {
         case 4:
         case 5: 
         case 6: 
         case 1: 
         case 2: 
         case 3: 
         case 0:
         case 7: 
            attributes[16] = inputDir;
            if(rotateFacing())
            {
               stats[2] = stats[24];
               moveBy(inputDir);
            }
            else
            {
               onStateChanged(); 
               stats[2] = 2;
               moveBy(inputDir); 
            }
            updateTurn();
            break;
         case 8: 
            rotateFacing();
            updateTurn();
            // With no key the tank slows by one each frame and coasts along the hull facing until
            // the speed hits 0.
            if(stats[2] <= 0)
            {
               setState((short)0);
            }
            else {
				stats[2]--;
			}
            moveBy(attributes[15]);
            break;
         case 9: 
            if(isCastReady()) {
				startCast();
			}
            rotateFacing(); 
            break;
         case 10:
            selectTarget(true);
            break;
      }     
    }
   
    @Override
    public final void updateFollow()
    {
      // Runs the base follow step, then keeps turning the hull and turret toward their wanted
      // facings.
      super.updateFollow();
      rotateFacing();
      updateTurn();
    }
   
    @Override
    public final void onHurt()
    {
      // Slides one step along knockDir per frame. Example: stats[2] = 3 gives four slides (3, 2,
      // 1, 0) before the value drops to -1 and the tank goes idle.
      moveBy(knockDir);
      stats[2]--;
      if(stats[2] < 0)
      {
         setState((short)0);
      }
    }
   
    @Override
    public final void clearStateFlags()
    {
      // Flags 8 and 16 are cleared only once stats[4] is 0 and the actor has stopped moving.
      if(stats[4] == 0 && isStill())
      {
         clearFlag(8);
         clearFlag(16);
      }  
        
    }
   
    @Override
    public final void onDying()
    {
      // The death slide continues while speed is left. Once the actor is still, flag 1024 is set
      // and it moves to state 5.
      if(stats[2] > 0)
      {
         stats[2]--;
         moveBy(knockDir);
      }
      if(isStill())
      {
         setFlag(1024);
         setState((short)5);
      }
    }
    @Override
    public final void initialize()
    { 
       // Resets the shared charge so that a new tank starts with none.
       airStrikeCharge = 0;
       stats = new short[statTable[CGame.selectedTank].length];
       for(int i = 0; i < stats.length; i++) {
         stats[i] = statTable[CGame.selectedTank][i];
       }
       // Scales maximum health by difficulty. Example: a base of 10 becomes 110 at difficulty 0,
       // 60 at difficulty 1 and stays 10 at difficulty 2. Current health stats[0] then starts
       // full.
       stats[1] += (2 - CGame.difficulty) * (stats[1] * 5);
       stats[0] = stats[1];
       playAnimation(1);
       // The shadow copy takes its values from attributes, so setAttributes() must have stored
       // them before this runs.
       shadowAttributes = new short[attributes.length];
       for(int i = 0; i < shadowAttributes.length; i++) {
         shadowAttributes[i] = attributes[i];
       }
       CGame.reset();
       // Clears the per-frame flags and the locks so that no shot or target carries over from
       // earlier.
       attacking = false;
       casting = false;
       nearbyIndex = -1;
       targetId = -1;
       primaryTarget = -1;
       addEffect(CGame.effectIds[71], (short)77, 
              attributes[8], attributes[9], -3, -20, false, (byte)-1, 100);
    }
   
    @Override
    public final void onStateChanged()
    {
       // Looks up the sprite frame by body type, state and hull facing. Example: body 0, state 7,
       // facing 3 gives frame 8.
       super.setFrame(stateFrames[stats[21]][
               attributes[3]][attributes[15]]); 
    }
   
   
   
}
