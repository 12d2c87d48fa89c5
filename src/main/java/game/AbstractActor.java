/*
 * Base class for map actors whose per-instance data lives in short arrays. attributes holds the
 * class id [0], instance flags [2], state [3], timer [4], animation id [6], action [7], position
 * [8]/[9] and facing [15]; stats holds health [0], its maximum [1] and the step size [2]. update
 * dispatches on the state to overridable hooks, and setState and setDirection both call
 * onStateChanged. Movement proposes a step on scratch coordinates with clampMove, then tests it
 * against the level and other actors' bounds while the actor's own cell on layer 2 is cleared.
 * setAttributes must run before anything else, since it installs the array, registers the actor
 * and calls initialize.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class AbstractActor {
   /**
    * Count of actors started by walkTo that have not yet reached their target. updateFollow
    * decrements it when the 2048 flag is cleared.
    */
   public static byte walkingCount = 0;
   /**
    * Box offsets relative to the actor position, applied by setAttributes through offsetBounds. An
    * actor at (100, 50) gets bounds (90, 40, 104, 54).
    */
   private static short[] defaultBounds = new short[]{(short)-10, (short)-10, (short)4, (short)4};
   public int alertTimer;
   protected short startX;
   /**
    * Each particle row has six ints: [0] a stage from 0 to 2, [1] a speed, [2] the per-frame
    * change of the speed, [3] x, [4] y and [5] an angle from 0 to 255. The array is parallel to
    * effects and filled by initParticles.
    */
   public byte[] particleFlags;
   public short[] attributes;
   public byte[][] frameTable;
   private int[][] particles;
   int scriptIndex;
   protected short startY;
   public boolean dead;
   private SpriteAnim[] effects;
   /**
    * paintHealthBar reads [0] and [1], which addHealth and clampHealth keep in the range
    * 0..stats[1]. clampMove reads [2], which walkTo sets and updateFollow zeroes, and resetTimer
    * and setState read [6].
    */
   public short[] stats;
   /**
    * Scratch candidate position written by clampMove and read by moveBy and updateFollow before it
    * is committed.
    */
   public byte[][] pathData;
   public short previousState;
   /**
    * Counts steps in a scripted walk that Level.isBlocked refused; updateFollow ends the walk when
    * this reaches 4.
    */
   private int stuckCounter;
   public short stateTime;
   public short width;
   private short moveX;
   private short moveY;
   /**
    * Destination and final facing of the walk started by walkTo.
    */
   private short targetX;
   private short targetY;
   private short targetState;
   public boolean deathSoundPlayed = false;
   /**
    * World-space collision box (left, top, right, bottom), shared and returned by offsetBounds and
    * shifted in place by tryMove and updateFollow.
    */
   public short[] bounds = new short[4];
   /**
    * [0] is the frame index passed to the animation and [1] a second counter; setFrame resets both
    * and AnimatedTileSet.advanceFrame updates them.
    */
   public short[] frameState = new short[2];
   public short[] currentBounds = new short[4];
   public short ticks = 0;
   private Vector eventQueue = new Vector();
   /**
    * Fixed pool of 20 one-shot effects; addEffect fills the first empty slot and paintSlots frees
    * a slot when its render returns true.
    */
   private SpriteAnim[] effectSlots = new SpriteAnim[20];
   /**
    * Index of the current 9-byte keyframe in the path that updatePath follows.
    */
   int pathIndex;
   private int targetGroup = -1;

   /**
    * Returns the direction half a turn away in the 8-direction scheme, i.e. (direction + 4) mod 8,
    * so 2 gives 6 and 7 gives 3. Any value outside 0..7 gives -1.
    */
   public static final byte oppositeDirection(int direction) {
      switch(direction) {
      case 0:
         return 4;
      case 1:
         return 5;
      case 2:
         return 6;
      case 3:
         return 7;
      case 4:
         return 0;
      case 5:
         return 1;
      case 6:
         return 2;
      case 7:
         return 3;
      default:
         return (byte)-1;
      }
   }

   /**
    * Returns null in every failure case: a negative animation id, an exception during the lookup
    * (printed), or an empty slot in CGame.animations (logged with the actor and class ids).
    */
   private AnimatedTileSet getAnimation() {
      AnimatedTileSet anim = null;

      try {
         short animId = this.attributes[6];
         if(animId < 0) {
            return null;
         }

         anim = CGame.animations[animId];
      } catch (Exception e) {
         e.printStackTrace();
         return anim;
      }

      if(anim == null) {
         try {
            System.out.println(">>Debug: getAnimation(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID=" + this.attributes[1] + "\n\tclassID=" + this.attributes[0]);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return anim;
   }

   /**
    * Maps the 256-unit angle from GameUtil.atan2Angle to a direction index that decreases as the
    * angle grows. With 8 directions each sector is 32 wide and centered where directionToAngle
    * points, so an angle of 100 falls in (80,112] and gives 7. The final else covers the sector
    * that wraps past 0, so 250 and 10 both give 2. With 16 directions the sectors are 16 wide. Any
    * other directions count returns -1.
    */
   public static final short directionFromDelta(int dx, int dy, int directions) {
      byte direction = -1;
      int angle = GameUtil.atan2Angle(dx, dy);
      switch(directions) {
      case 8:
         if(16 < angle && angle <= 48) {
            direction = 1;
         } else if(48 < angle && angle <= 80) {
            direction = 0;
         } else if(80 < angle && angle <= 112) {
            direction = 7;
         } else if(112 < angle && angle <= 144) {
            direction = 6;
         } else if(144 < angle && angle <= 176) {
            direction = 5;
         } else if(176 < angle && angle <= 208) {
            direction = 4;
         } else if(208 < angle && angle <= 240) {
            direction = 3;
         } else {
            direction = 2;
         }
         break;
      case 16:
         if(8 < angle && angle <= 24) {
            direction = 3;
         } else if(24 < angle && angle <= 40) {
            direction = 2;
         } else if(40 < angle && angle <= 56) {
            direction = 1;
         } else if(56 < angle && angle <= 72) {
            direction = 0;
         } else if(72 < angle && angle <= 88) {
            direction = 15;
         } else if(88 < angle && angle <= 104) {
            direction = 14;
         } else if(104 < angle && angle <= 120) {
            direction = 13;
         } else if(120 < angle && angle <= 136) {
            direction = 12;
         } else if(136 < angle && angle <= 152) {
            direction = 11;
         } else if(152 < angle && angle <= 168) {
            direction = 10;
         } else if(168 < angle && angle <= 184) {
            direction = 9;
         } else if(184 < angle && angle <= 200) {
            direction = 8;
         } else if(200 < angle && angle <= 216) {
            direction = 7;
         } else if(216 < angle && angle <= 232) {
            direction = 6;
         } else if(232 < angle && angle <= 248) {
            direction = 5;
         } else {
            direction = 4;
         }
      }

      return direction;
   }

   /**
    * Moves both corners by the same amount, so the box keeps its size.
    */
   private void shiftBounds(int dx, int dy) {
      this.bounds[0] += dx;
      this.bounds[1] += dy;
      this.bounds[2] += dx;
      this.bounds[3] += dy;
   }

   /**
    * Type-level flags are looked up by the class id attributes[0] in CGame.typeFlags, unlike
    * testFlag, which reads the per-instance flags in attributes[2].
    */
   public static final boolean hasFlag(AbstractActor actor, int flag) {
      return (CGame.typeFlags[actor.attributes[0]] & flag) != 0;
   }

   /**
    * Returns true when the move is blocked. The bounds are shifted by the trial delta first and
    * stay shifted when the move is free, which matches the position moveBy then commits. An actor
    * whose type lacks flag 32 never collides with other actors and its bounds are left alone.
    */
   private boolean tryMove(boolean horizontal, int delta) {
      if(!hasFlag(this, 32)) {
         return false;
      }

      this.shiftBounds(horizontal?delta:0, horizontal?0:delta);
      boolean blocked = false;
      AbstractActor other;
      // The player and each entry of CGame.actors count only if they have instance flag 16 and
      // type flag 32; the actor never tests against itself.
      if((other = CGame.player) != null && other != this && other.testFlag(16) && hasFlag(other, 32)) {
         blocked = GameUtil.rectsIntersect(this.bounds, other.bounds);
      }

      int index = CGame.actors.length;

      // The pre-decrement scans from the last index down to 1 and stops at the first hit.
      while(--index > 0 && !blocked) {
         if((other = CGame.actors[index]) != null && other.testFlag(16) && other != this && hasFlag(other, 32)) {
            blocked = GameUtil.rectsIntersect(this.bounds, other.bounds);
         }
      }

      if(blocked) {
         // undo the trial shift
         this.shiftBounds(horizontal?-delta:0, horizontal?0:-delta);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Fetches the kind-2 part box for the given animation, action and frame and translates it to
    * (x, y) before returning it.
    */
   public static final short[] getOffsetBounds(short animId, short frameId, short frameIndex, int x, int y) {
      short[] box = CGame.animations[animId].getPartParams((byte)2, frameId, frameIndex);
      GameUtil.offsetRect(box, x, y);
      return box;
   }

   /**
    * Inverse of directionFromDelta: each direction maps to the center of its sector, in steps of
    * 32 for 8 directions and 16 for 16 directions. Direction 2 (8-way) or 4 (16-way), unknown
    * directions and unknown counts all give 0.
    */
   public static final short directionToAngle(int direction, int directions) {
      int angle = 0;
      switch(directions) {
      case 8:
         switch(direction) {
         case 0:
            angle = 64;
            break;
         case 1:
            angle = 32;
            break;
         case 2:
         default:
            break;
         case 3:
            angle = 224;
            break;
         case 4:
            angle = 192;
            break;
         case 5:
            angle = 160;
            break;
         case 6:
            angle = 128;
            break;
         case 7:
            angle = 96;
         }
         break;
      case 16:
         switch(direction) {
         case 0:
            angle = 64;
            break;
         case 1:
            angle = 48;
            break;
         case 2:
            angle = 32;
            break;
         case 3:
            angle = 16;
            break;
         case 4:
         default:
            break;
         case 5:
            angle = 240;
            break;
         case 6:
            angle = 224;
            break;
         case 7:
            angle = 208;
            break;
         case 8:
            angle = 192;
            break;
         case 9:
            angle = 176;
            break;
         case 10:
            angle = 160;
            break;
         case 11:
            angle = 144;
            break;
         case 12:
            angle = 128;
            break;
         case 13:
            angle = 112;
            break;
         case 14:
            angle = 96;
            break;
         case 15:
            angle = 80;
         }
      }

      return (short)angle;
   }

   /**
    * Advances moveX/moveY by one step of stats[2] in the given direction: 0 is +y, 2 is +x, 4 is
    * -y and 6 is -x, and the diagonals 1, 3, 5 and 7 move stats[2]-1 on each axis. An axis moves
    * only if the result stays strictly inside 0..map size; otherwise it stays put instead of being
    * clamped. With a step of 4 and moveX 10, direction 6 gives 6, but from moveX 3 nothing
    * changes.
    */
   private final void clampMove(int direction) {
      short stepX = this.stats[2];
      short stepY = this.stats[2];
      switch(direction) {
      case 0:
         if(this.moveY < Level.mapHeight - stepY) {
            this.moveY = (short)(this.moveY + stepY);
         }
         break;
      case 1:
         if(this.moveX < Level.mapWidth - (stepX - 1)) {
            this.moveX = (short)(this.moveX + (stepX - 1));
         }

         if(this.moveY < Level.mapHeight - (stepY - 1)) {
            this.moveY = (short)(this.moveY + (stepY - 1));
         }
         break;
      case 2:
         if(this.moveX < Level.mapWidth - stepX) {
            this.moveX = (short)(this.moveX + stepX);
         }
         break;
      case 3:
         if(this.moveY > stepY - 1) {
            this.moveY = (short)(this.moveY - (stepY - 1));
         }

         if(this.moveX < Level.mapWidth - (stepX - 1)) {
            this.moveX = (short)(this.moveX + (stepX - 1));
         }
         break;
      case 4:
         if(this.moveY > stepY) {
            this.moveY = (short)(this.moveY - stepY);
         }
         break;
      case 5:
         if(this.moveY > stepY - 1) {
            this.moveY = (short)(this.moveY - (stepY - 1));
         }

         if(this.moveX > stepX - 1) {
            this.moveX = (short)(this.moveX - (stepX - 1));
         }
         break;
      case 6:
         if(this.moveX > stepX) {
            this.moveX = (short)(this.moveX - stepX);
         }
         break;
      case 7:
         if(this.moveX > stepX - 1) {
            this.moveX = (short)(this.moveX - (stepX - 1));
         }

         if(this.moveY < Level.mapHeight - (stepY - 1)) {
            this.moveY = (short)(this.moveY + (stepY - 1));
         }
      }

   }

   /**
    * Reads the animation's part flags for the current action and frame. The animation slot is not
    * checked for null.
    */
   public final int getFrameDuration() {
      int duration = CGame.animations[this.attributes[6]].getPartFlags(this.attributes[7], this.frameState[0]);
      return duration;
   }

   /**
    * Places a new effect in the first free slot and returns its index, or -1 when all 20 slots are
    * taken. The speed parameter is not read; 100 is passed to SpriteAnim instead.
    */
   public final int addEffect(short animId, short actionId, int x, int y, int offsetX, int offsetY, boolean flip, byte loops, int speed) {
      int slot = 0;

      while(true) {
         if(slot < this.effectSlots.length) {
            if(this.effectSlots[slot] != null) {
               ++slot;
               continue;
            }

            this.effectSlots[slot] = new SpriteAnim(animId, actionId, x, y, offsetX, offsetY, flip, loops, 100);
            return slot;
         }

         slot = -1;
         return slot;
      }
   }

   /**
    * Picks the targetable candidate with the smallest Manhattan distance, so dx -30 and dy 40
    * count as 70. Chasing actors (flag 128 or 256) search CGame.allies and the actors listed in
    * allyIndices. Fleeing actors (flag 32 or 64) search those listed in enemyIndices. Chasing is
    * tested first. Only distances under 10000 count, and ties keep the candidate met first in the
    * descending scans. Returns null when nothing qualifies or the actor is neither chasing nor
    * fleeing.
    */
   public AbstractActor findNearestActor() {
      AbstractActor nearest;
      if(this.isChasing()) {
         int index = CGame.allies.length;
         nearest = null;
         int bestDistance = 10000;

         while(--index >= 0) {
            AbstractActor candidate = CGame.allies[index];
            if(candidate != null && candidate.isTargetable()) {
               int dx = this.attributes[8] - candidate.attributes[8];
               int dy = this.attributes[9] - candidate.attributes[9];
               if(dx < 0) {
                  dx = -dx;
               }

               if(dy < 0) {
                  dy = -dy;
               }

               int distance = dx + dy;
               if(distance < bestDistance) {
                  nearest = candidate;
                  bestDistance = distance;
               }
            }
         }

         int count = CGame.allyCount;

         while(--count >= 0) {
            AbstractActor candidate = CGame.actors[CGame.allyIndices[count]];
            if(candidate != null && candidate.isTargetable()) {
               int dx = this.attributes[8] - candidate.attributes[8];
               int dy = this.attributes[9] - candidate.attributes[9];
               if(dx < 0) {
                  dx = -dx;
               }

               if(dy < 0) {
                  dy = -dy;
               }

               int distance = dx + dy;
               if(distance < bestDistance) {
                  nearest = candidate;
                  bestDistance = distance;
               }
            }
         }
      } else if(this.isFleeing()) {
         int count = CGame.enemyCount;
         nearest = null;
         int bestDistance = 10000;

         while(--count >= 0) {
            AbstractActor candidate = CGame.actors[CGame.enemyIndices[count]];
            if(candidate != null && candidate.isTargetable()) {
               int dx = this.attributes[8] - candidate.attributes[8];
               int dy = this.attributes[9] - candidate.attributes[9];
               if(dx < 0) {
                  dx = -dx;
               }

               if(dy < 0) {
                  dy = -dy;
               }

               int distance = dx + dy;
               if(distance < bestDistance) {
                  nearest = candidate;
                  bestDistance = distance;
               }
            }
         }
      } else {
         nearest = null;
      }

      return nearest;
   }

   /**
    * Returns the 8-way direction from this actor's position toward (x, y).
    */
   public final short directionToPoint(int x, int y) {
      return directionFromDelta(x - this.attributes[8], y - this.attributes[9], 8);
   }

   public final short directionToActor(AbstractActor other) {
      return directionFromDelta(other.attributes[8] - this.attributes[8], other.attributes[9] - this.attributes[9], 8);
   }

   public final void clearEvents() {
      this.eventQueue.removeAllElements();
   }

   public final void setFlag(int flag) {
      this.attributes[2] |= flag;
   }

   /**
    * Starts a scripted walk to (x, y). updateFollow runs it in state 6 and faces the given
    * direction on arrival. Flag 512 marks the walk and flag 2048 that walkingCount was raised.
    * The immediate parameter is not read.
    */
   public final void walkTo(int x, int y, int direction, boolean immediate) {
      this.targetX = (short)x;
      this.targetY = (short)y;
      this.targetState = (short)direction;
      this.stuckCounter = 0;
      this.setFlag(512);
      // State 6 routes update to updateFollow. setState also calls onStateChanged, which therefore
      // sees the new target before the speed is set.
      this.setState((short)6);
      if(this instanceof Hero) {
         // Copies the walking speed into stats[2], the step clampMove uses; updateFollow sets it
         // back to 0 on arrival.
         this.stats[2] = this.stats[24];
      } else if(this instanceof CombatUnit) {
         this.stats[2] = this.stats[21];
      }

      this.setFlag(2048);
      ++walkingCount;
   }

   /**
    * Advances and draws the particle burst from initParticles. Each frame a particle's speed moves
    * by its step: downward while the speed is above 0 and the step is negative, upward while the
    * speed is below 20 and the step is positive. Its position then moves along its angle. A speed
    * of 12 with step -2 reaches 0 after six frames and the particle is dropped. A particle whose
    * step is 0 keeps its speed and leaves only when its render returns true.
    */
   public final void paintEffects(Graphics g) {
      if(this.effects != null) {
         int emptyCount = 0;

         for(int i = 0; i < this.particles.length; ++i) {
            if(this.effects[i] != null) {
               if(this.particles[i][1] > 0) {
                  if(this.particles[i][2] < 0) {
                     this.particles[i][1] += this.particles[i][2];
                  }
               }

               if(this.particles[i][1] < 20) {
                  if(this.particles[i][2] > 0) {
                     this.particles[i][1] += this.particles[i][2];
                  }
               }

               this.particles[i][3] += GameUtil.cosScaled(this.particles[i][1], this.particles[i][5]);
               this.particles[i][4] += GameUtil.sinScaled(this.particles[i][1], this.particles[i][5]);
               // With a 10% chance per frame the stage counts down and the sprite switches to the
               // action for the new stage (92, 90 or 91), which is the same mapping initParticles
               // uses.
               if(this.particles[i][0] > 0 && GameUtil.chance(10, 100)) {
                  --this.particles[i][0];
                  int actionId;
                  switch(this.particles[i][0]) {
                  case 0:
                     actionId = 92;
                     break;
                  case 1:
                     actionId = 90;
                     break;
                  case 2:
                     actionId = 91;
                     break;
                  default:
                     actionId = 0;
                  }

                  this.effects[i].configure(CGame.effectIds[71], (short)actionId, this.particles[i][3], this.particles[i][4], false, this.effects[i].loops);
               }

               if(this.particles[i][1] <= 0) {
                  this.effects[i] = null;
               }
            } else {
               ++emptyCount;
            }
         }

         // When every slot is empty the burst is dropped, so later calls skip all work. A burst of
         // zero particles is dropped on the first call.
         if(emptyCount == this.effects.length) {
            this.effects = null;
         }
      }

      if(this.effects != null) {
         for(int i = 0; i < this.effects.length; ++i) {
            if(this.effects[i] != null && this.effects[i].render(g, this.particles[i][3] - CGame.cameraX, this.particles[i][4] - CGame.cameraY, 100)) {
               this.effects[i] = null;
            }
         }
      }

   }

   /**
    * Draws the current action at frame frameState[0] at screen position (x, y). It does nothing
    * when the animation id or action is negative, logs a missing animation, and prints and
    * swallows any exception.
    */
   public void paint(Graphics g, int x, int y) {
      try {
         short animId;
         if((animId = this.attributes[6]) >= 0) {
            AnimatedTileSet anim;
            if((anim = CGame.animations[animId]) == null) {
               System.out.println(">>paint(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID=" + this.attributes[1] + "\n\tclassID=" + this.attributes[0]);
            } else if(this.attributes[7] >= 0) {
               anim.drawParts(g, this.attributes[7], this.frameState[0], x, y, false);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Draws every active slot at the same (x, y) and frees slots whose render reports completion.
    * The depth parameter is not read.
    */
   public final void paintSlots(Graphics g, int x, int y, int depth) {
      for(int i = 0; i < this.effectSlots.length; ++i) {
         if(this.effectSlots[i] != null && this.effectSlots[i].render(g, x, y, 100) && this.effectSlots[i] != null) {
            this.effectSlots[i] = null;
         }
      }

   }

   /**
    * The old state goes to previousState and stateTime restarts at 0. onStateChanged runs before
    * the state-4 handling, so it sees the new state but not yet flag 1024. For state 4, flag 1024
    * makes isTargetable and paintHealthBar skip the actor, and kind-2 actors (stats[6] == 2) also
    * get their timer zeroed.
    */
   public void setState(short state) {
      this.previousState = this.attributes[3];
      this.attributes[3] = state;
      this.stateTime = 0;
      this.onStateChanged();
      if(state == 4) {
         this.setFlag(1024);
         if(this.stats[6] == 2) {
            this.attributes[4] = 0;
         }
      }

   }

   /**
    * Writes only the position; bounds are not moved.
    */
   public final void setPosition(short x, short y) {
      this.attributes[8] = x;
      this.attributes[9] = y;
   }

   /**
    * Stores the given array itself, not a copy. The start position is captured and the bounds are
    * built from it before initialize runs, so subclasses can rely on both.
    */
   public void setAttributes(short[] attributes) {
      this.attributes = attributes;
      CGame.register(this);
      this.startX = this.attributes[8];
      this.startY = this.attributes[9];
      this.offsetBounds(defaultBounds);
      this.initialize();
   }

   /**
    * Runs only for actors with attributes[5] >= 0 that are not yet dead. It returns true only if
    * CGame.processDeath marked this actor dead.
    */
   public final boolean checkLinkedDeath() {
      if(this.attributes[5] >= 0 && !this.dead) {
         CGame.processDeath(this);
         if(this.dead) {
            return true;
         }
      }

      return false;
   }

   public final boolean testFlag(int flag) {
      return (this.attributes[2] & flag) != 0;
   }

   /**
    * Default accepts every hit and ignores its arguments; subclasses override it.
    */
   public boolean takeHit(int x, int y, int type, int damage) {
      return true;
   }

   /**
    * Copies attributes[10..13] into one shared array, so each call overwrites the result of the
    * previous one.
    */
   public final short[] getCurrentBounds() {
      this.currentBounds[0] = this.attributes[10];
      this.currentBounds[1] = this.attributes[11];
      this.currentBounds[2] = this.attributes[12];
      this.currentBounds[3] = this.attributes[13];
      return this.currentBounds;
   }

   /**
    * Turns a box of offsets relative to the position into world coordinates, stored in and
    * returned as this.bounds.
    */
   public final short[] offsetBounds(short[] box) {
      this.bounds[0] = (short)(this.attributes[8] + box[0]);
      this.bounds[1] = (short)(this.attributes[9] + box[1]);
      this.bounds[2] = (short)(this.attributes[8] + box[2]);
      this.bounds[3] = (short)(this.attributes[9] + box[3]);
      return this.bounds;
   }

   /**
    * Actors of kind 1 or 2 (stats[6]) restart the timer at 50, all others at 0.
    */
   public final void resetTimer() {
      if(this.stats[6] != 1 && this.stats[6] != 2) {
         this.attributes[4] = 0;
      } else {
         this.attributes[4] = 50;
      }
   }

   public final void clearFlag(int flag) {
      this.attributes[2] &= ~flag;
   }

   /**
    * Converts the icon box's left, top and right from world to screen space by removing the
    * position and adding (x, y); the bottom is not needed. With a box from 90 to 110, position 100
    * and x 40, the edges become 30 and 50 and the icon is centered at 40. Flag 256 takes
    * precedence and draws icon 78, otherwise flag 64 draws 76.
    */
   public final void paintMarker(Graphics g, int x, int y) {
      if(this.testFlag(256) || this.testFlag(64)) {
         short[] box = this.getIconBounds();
         box[0] -= this.attributes[8];
         box[1] -= this.attributes[9];
         box[2] -= this.attributes[8];
         box[0] += x;
         box[1] += y;
         box[2] += x;
         int centerX = box[0] + box[2] >> 1;
         short top = box[1];
         if(this.testFlag(256)) {
            CGame.drawIcon(g, 78, centerX, top);
         } else {
            CGame.drawIcon(g, 76, centerX, top);
         }
      }

   }

   /**
    * Resetting both counters makes the new action start from its first frame, which isStill then
    * reports.
    */
   public final void setFrame(short frame) {
      this.attributes[7] = frame;
      this.frameState[1] = 0;
      this.frameState[0] = 0;
   }

   /**
    * States without a case do nothing. State 5 clears flags 8 and 16 on every update. Exceptions
    * are printed and swallowed, and the result is always true.
    */
   public boolean update() {
      try {
         switch(this.attributes[3]) {
         case 0:
            this.onIdle();
            break;
         case 1:
            this.onEnter();
            break;
         case 2:
            this.onAttack();
            break;
         case 3:
            this.onHurt();
            break;
         case 4:
            this.onDying();
            break;
         case 5:
            this.clearStateFlags();
            break;
         case 6:
            this.updateFollow();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return true;
   }

   /**
    * Each axis is tested on its own, so a diagonal move can slide along a wall. The timer value
    * 100 skips every collision test. Returns true if at least one axis moved; an axis that the
    * move does not change counts as blocked. The cell is restored afterward so the actor keeps its
    * map cell.
    */
   public final boolean moveBy(int direction) {
      short oldX = this.attributes[8];
      this.moveX = oldX;
      short oldY = this.attributes[9];
      this.moveY = oldY;
      // lift this actor off the collision layer while testing the move
      byte cell = Level.getCell((byte)2, oldX, oldY);
      Level.setCell((byte)2, oldX, oldY, (byte)0);
      this.clampMove(direction);
      boolean blockedX;
      boolean blockedY;
      if(this.attributes[4] != 100) {
         if(oldX != this.moveX) {
            // Each axis is tested from the old position on the other axis, so the x and y tests
            // are independent.
            blockedX = Level.isBlocked(this.moveX, oldY);
            if(!blockedX) {
               blockedX = this.tryMove(true, this.moveX - oldX);
            }
         } else {
            blockedX = true;
         }

         if(oldY != this.moveY) {
            blockedY = Level.isBlocked(oldX, this.moveY);
            if(!blockedY) {
               blockedY = this.tryMove(false, this.moveY - oldY);
            }
         } else {
            blockedY = true;
         }
      } else {
         blockedY = false;
         blockedX = false;
      }

      // x is committed first, so the y commit reads the updated attributes[8]. For direction 1
      // with a wall only to the right, x is blocked, y moves, and the method returns true.
      if(!blockedX) {
         this.setPosition(this.moveX, this.attributes[9]);
      }

      if(!blockedY) {
         this.setPosition(this.attributes[8], this.moveY);
      }

      Level.setCell((byte)2, oldX, oldY, cell);
      return !blockedX || !blockedY;
   }

   /**
    * Kind-2 part box for the current frame, in world coordinates. When facing 2 it is shifted by
    * |left + right|, which is skipped only when left and right are both 0. A box from -10 to 4 has
    * a span of 6 and becomes -4 to 10.
    */
   public final short[] getFrameBounds() {
      short[] box = CGame.animations[this.attributes[6]].getPartParams((byte)2, this.attributes[7], this.frameState[0]);
      // shift the box when facing direction 2
      if((box[0] != 0 || box[0] != box[2]) && this.attributes[15] == 2) {
         short span = (short)(box[0] + box[2]);
         if(span < 0) {
            span = (short)(-span);
         }

         box[0] = (short)(box[0] + span);
         box[2] = (short)(span + box[2]);
      }

      GameUtil.offsetRect(box, this.attributes[8], this.attributes[9]);
      return box;
   }

   public void onIdle() {
   }

   public final void playAnimation(int frame) {
      // The NullPointerException here comes from getAnimation returning null when no animation is
      // loaded.
      this.offsetBounds(this.getAnimation().getPartParams((byte)1, frame, 0));
   }

   /**
    * Drawn only once UI assets are ready, for actors flagged 256 or 64 that are not finished and
    * have a nonzero maximum. The red fill is stats[0]*10/stats[1] + 1 pixels wide inside a 10x2
    * black outline, so 30 of 60 gives 6 px and zero health still shows 1 px.
    */
   public final void paintHealthBar(Graphics g, int x, int y) {
      if(UiAssets.ready && !this.testFlag(1024)) {
         if((this.testFlag(256) || this.testFlag(64)) && this.stats != null && this.stats[1] != 0) {
            int barX = x - 5;
            int barY = y - 40;
            int barWidth = this.stats[0] * 10 / this.stats[1] + 1;
            g.setColor(16711680);
            g.fillRect(barX, barY, barWidth, 2);
            g.setColor(0);
            g.drawRect(barX, barY, 10, 2);
         }

      }
   }

   /**
    * An actor with health -1 is never targetable. Otherwise it needs flags 16 and 8, must not
    * carry flag 1024, and must not be in state 4 or 5. Actors without stats skip the health test.
    */
   public boolean isTargetable() {
      return this.stats != null && this.stats[0] == -1?false:this.testFlag(16) && this.testFlag(8) && !this.testFlag(1024) && this.attributes[3] != 4 && this.attributes[3] != 5;
   }

   /**
    * Same as getFrameBounds but with the kind-1 part box, which paintMarker uses to place icons.
    */
   public final short[] getIconBounds() {
      short[] box = CGame.animations[this.attributes[6]].getPartParams((byte)1, this.attributes[7], this.frameState[0]);
      // shift the box when facing direction 2
      if((box[0] != 0 || box[0] != box[2]) && this.attributes[15] == 2) {
         short span = (short)(box[0] + box[2]);
         if(span < 0) {
            span = (short)(-span);
         }

         box[0] = (short)(box[0] + span);
         box[2] = (short)(span + box[2]);
      }

      GameUtil.offsetRect(box, this.attributes[8], this.attributes[9]);
      return box;
   }

   public void onEnter() {
   }

   /**
    * The result is clamped to 0..stats[1], so 5 of 20 with -8 gives 0.
    */
   public final void addHealth(int amount) {
      this.stats[0] += amount;
      if(this.stats[0] < 0) {
         this.stats[0] = 0;
      } else if(this.stats[0] > this.stats[1]) {
         this.stats[0] = this.stats[1];
      }

   }

   public final boolean isStill() {
      return this.frameState[0] == 0 && this.frameState[1] == 0;
   }

   /**
    * Chooses the axis to walk on: x until it matches the target, then y, so paths are L-shaped; at
    * the target it picks 2. setDirection runs only on a change because it triggers onStateChanged.
    * Unlike moveBy, only Level.isBlocked is tested, not other actors.
    */
   public void updateFollow() {
      int direction;
      if(this.attributes[8] < this.targetX) {
         direction = 2;
      } else if(this.attributes[8] > this.targetX) {
         direction = 6;
      } else if(this.attributes[9] < this.targetY) {
         direction = 0;
      } else if(this.attributes[9] > this.targetY) {
         direction = 4;
      } else {
         direction = 2;
      }

      if(direction != this.attributes[15]) {
         this.setDirection(direction);
      }

      short facing = this.attributes[15];
      short oldX = this.attributes[8];
      this.moveX = oldX;
      short oldY = this.attributes[9];
      this.moveY = oldY;
      byte cell = Level.getCell((byte)2, oldX, oldY);
      Level.setCell((byte)2, oldX, oldY, (byte)0);
      this.clampMove(facing);
      // do not overshoot the target
      switch(facing) {
      case 0:
         if(this.moveY > this.targetY) {
            this.moveY = this.targetY;
         }
         break;
      case 2:
         if(this.moveX > this.targetX) {
            this.moveX = this.targetX;
         }
         break;
      case 4:
         if(this.moveY < this.targetY) {
            this.moveY = this.targetY;
         }
         break;
      case 6:
         if(this.moveX < this.targetX) {
            this.moveX = this.targetX;
         }
         break;
      default:
         break;
      }

      if(Level.isBlocked(this.moveX, this.moveY)) {
         ++this.stuckCounter;
      } else {
         this.shiftBounds(this.moveX - oldX, this.moveY - oldY);
         this.setPosition(this.moveX, this.moveY);
      }

      Level.setCell((byte)2, oldX, oldY, cell);
      // The walk ends on arrival or after four blocked steps. The actor returns to state 0 and
      // turns to the direction given to walkTo. Only a walk that raised walkingCount lowers it,
      // which keeps the count balanced.
      if(this.stuckCounter == 4 || this.attributes[8] == this.targetX && this.attributes[9] == this.targetY) {
         this.setState((short)0);
         this.setDirection(this.targetState);
         this.clearFlag(512);
         if(this.testFlag(2048)) {
            if(this instanceof Hero) {
               this.stats[2] = 0;
            } else if(this instanceof CombatUnit) {
               this.stats[2] = 0;
            }

            this.clearFlag(2048);
            --walkingCount;
         }
      }

   }

   public final void setDirection(int direction) {
      this.attributes[15] = (short)direction;
      this.onStateChanged();
   }

   /**
    * Flags 128 or 256 make findNearestActor search the ally lists.
    */
   public final boolean isChasing() {
      return this.testFlag(128) || this.testFlag(256);
   }

   public void onAttack() {
   }

   /**
    * The value is stored only; nothing shown here reads it.
    */
   public final void setTargetGroup(int targetGroup) {
      if(this.targetGroup != targetGroup) {
         this.targetGroup = targetGroup;
      }

   }

   /**
    * Flags 32 or 64 make findNearestActor search the enemy list, unless the actor is also chasing.
    */
   public final boolean isFleeing() {
      return this.testFlag(32) || this.testFlag(64);
   }

   public void onHurt() {
   }

   /**
    * Flags 8 and 16 are both needed by isTargetable, so an actor in state 5 cannot be targeted.
    */
   public void clearStateFlags() {
      this.clearFlag(8);
      this.clearFlag(16);
   }

   public void onDying() {
   }

   /**
    * Flag 1024 hides the health bar and makes isTargetable false.
    */
   public final void markFinished() {
      this.setFlag(1024);
   }

   /**
    * Moves the actor along its path table to CGame.time. Path times are compared to CGame.time,
    * while interpolation counts frames at 3 per time unit. The loop steps pathIndex back or
    * forward until the current key matches or brackets the time. Stepping back before the first
    * key clears flag 16 and stops.
    */
   final void updatePath() {
      // Keyframes are 9 bytes each: time (0-1), frame (2), facing (3), x (4-5), y (6-7), flags (8).
      byte[] path = CGame.pathTables[CGame.currentLevel][this.scriptIndex];
      int keyCount = path.length / 9;
      int offset;

      while(true) {
         offset = this.pathIndex * 9;
         byte keyFlags = path[offset + 8];
         // A key whose time equals the clock is applied only on frames divisible by 3. Key flag 2
         // or 4 clears flags 16 and 8, otherwise flag 16 is set. Flag 1 faces 2, otherwise 0. Flag
         // 8 ends the script by setting scriptIndex to -1. Finally the key's position and action
         // are applied.
         if(CGame.time == CGame.readShort(path[offset], path[offset + 1])) {
            if(CGame.frameCount % 3 == 0) {
               if((keyFlags & 2) != 2 && (keyFlags & 4) != 4) {
                  this.setFlag(16);
               } else {
                  this.clearFlag(16);
                  this.clearFlag(8);
               }

               if((keyFlags & 1) == 1) {
                  this.setDirection(2);
               } else {
                  this.setDirection(0);
               }

               if((keyFlags & 8) == 8) {
                  this.scriptIndex = -1;
                  return;
               }

               int frame = path[offset + 2] & 255;
               this.attributes[8] = CGame.readShort(path[offset + 4], path[offset + 4 + 1]);
               this.attributes[9] = CGame.readShort(path[offset + 6], path[offset + 6 + 1]);
               byte facing = path[offset + 3];
               // For actors of type 72 the key's facing byte is copied to CGame.heroFacing, with
               // any negative value stored as -1.
               if(CGame.actorTypes[this.attributes[0]] == 72) {
                  if(facing >= 0) {
                     CGame.heroFacing = facing;
                  } else {
                     CGame.heroFacing = -1;
                  }
               }

               this.setFrame((short)frame);
            }
            break;
         }

         // The loop stops without a key change once the time is past the last key, or lies
         // strictly between the current key and the next.
         if(CGame.time > CGame.readShort(path[path.length - 9], path[path.length - 9 + 1]) || CGame.time > CGame.readShort(path[offset], path[offset + 1]) && CGame.time < CGame.readShort(path[offset + 9], path[offset + 9 + 1])) {
            break;
         }

         if(CGame.time < CGame.readShort(path[offset], path[offset + 1])) {
            --this.pathIndex;
            if(this.pathIndex < 0) {
               this.clearFlag(16);
               this.pathIndex = 0;
               return;
            }
            continue;
         }

         if(CGame.time >= CGame.readShort(path[offset + 9], path[offset + 9 + 1])) {
            ++this.pathIndex;
         }
      }

      // interpolate the position towards the next keyframe
      if(this.pathIndex < keyCount - 1) {
         short fromX = CGame.readShort(path[offset + 4], path[offset + 4 + 1]);
         short fromY = CGame.readShort(path[offset + 6], path[offset + 6 + 1]);
         short toX = CGame.readShort(path[offset + 4 + 9], path[offset + 4 + 9 + 1]);
         short toY = CGame.readShort(path[offset + 6 + 9], path[offset + 6 + 9 + 1]);
         int duration = (CGame.readShort(path[offset + 9], path[offset + 9 + 1]) - CGame.readShort(path[offset], path[offset + 1])) * 3;
         int elapsed = CGame.frameCount - CGame.readShort(path[offset], path[offset + 1]) * 3;
         this.attributes[8] = (short)(fromX + (toX - fromX) * elapsed / duration);
         this.attributes[9] = (short)(elapsed * (toY - fromY) / duration + fromY);
      }
   }

   /**
    * Called last by setAttributes, after registration and bounds setup.
    */
   public abstract void initialize();

   /**
    * Called by setState and setDirection whenever the state or facing changes.
    */
   public abstract void onStateChanged();

   /**
    * Type flag 1 freezes the animation. Otherwise the frame counters advance only when the
    * animation id and action are valid and the animation is loaded.
    */
   public final void playFrame() {
      boolean noAnimation = (CGame.typeFlags[this.attributes[0]] & 1) != 0;
      if(!noAnimation) {
         short animId = this.attributes[6];
         short frame = this.attributes[7];
         if(animId >= 0 && frame >= 0) {
            AnimatedTileSet anim = CGame.animations[animId];
            if(anim != null) {
               anim.advanceFrame(frame, this.frameState);
            }
         }
      }

   }

   /**
    * Creates a burst of 0 to 14 particles at the actor's position. Each gets a stage of 0 to 2, a
    * speed of 10 to 19, a step of 0 to -2, an angle of 0 to 255, and a sprite for its stage with 0
    * to 99 loops. A count of 0 gives empty arrays, which paintEffects drops on its first call.
    */
   public final void initParticles() {
      int count = Math.abs(GameUtil.random.nextInt() % 15);
      this.particles = new int[count][6];
      this.effects = new SpriteAnim[count];

      for(int i = 0; i < this.particles.length; ++i) {
         this.particles[i][0] = Math.abs(GameUtil.random.nextInt() % 3);
         this.particles[i][1] = Math.abs(GameUtil.random.nextInt() % 10) + 10;
         this.particles[i][2] = -Math.abs(GameUtil.random.nextInt() % 3);
         this.particles[i][3] = this.attributes[8];
         this.particles[i][4] = this.attributes[9];
         this.particles[i][5] = Math.abs(GameUtil.random.nextInt() % 256);
         int actionId;
         switch(this.particles[i][0]) {
         case 0:
            actionId = 92;
            break;
         case 1:
            actionId = 90;
            break;
         case 2:
            actionId = 91;
            break;
         default:
            actionId = 0;
         }

         this.effects[i] = new SpriteAnim(CGame.effectIds[71], (short)actionId, this.particles[i][3], this.particles[i][4], 0, 0, false, (byte)Math.abs(GameUtil.random.nextInt() % 100), 100);
      }

   }

   /**
    * Applies the same 0..stats[1] clamp as addHealth without changing the health.
    */
   public final void clampHealth() {
      if(this.stats[0] < 0) {
         this.stats[0] = 0;
      } else if(this.stats[0] > this.stats[1]) {
         this.stats[0] = this.stats[1];
      }

   }
}
