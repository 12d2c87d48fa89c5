package game;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnim {
	private short frameState[] = new short[2];
	private short animId = 0;
	private short actionId = 0;
	private int posX = -100;
	private int posY = -100;
	public int loops;
	private int group = 0;
	private int offsetX = 0;
	private int offsetY = 0;
	private boolean inWorld;

	/**
	 * inWorld picks world coordinates (posX/posY minus the camera) instead
	 * of the caller's x and y plus offsets.
	 */
	public SpriteAnim(short animId, short actionId, int posX, int posY,
			int offsetX, int offsetY, boolean inWorld, int loops, int group) {
		this.animId = animId;
		this.actionId = actionId;
		this.reset();
		this.posX = posX;
		this.posY = posY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.inWorld = inWorld;
		this.loops = loops;
		this.group = group;
	}

	private void reset() {
		this.frameState[1] = 0;
		this.frameState[0] = 0;
	}

	public void configure(short animId, short actionId, int posX, int posY,
			boolean inWorld, int loops) {
		this.animId = animId;
		this.actionId = actionId;
		this.reset();
		this.posX = posX;
		this.posY = posY;
		// configure always clears inWorld, ignoring its inWorld argument, and keeps the existing
		// group and offsets.
		this.inWorld = false;
		this.loops = loops;
	}

	/**
	 * Returns true only on the call that finishes the last loop; sprites in a different group are
	 * skipped.
	 */
	public boolean render(Graphics graphics, int x, int y, int group) {
		if (this.group == group) {
			// advanceFrame updates frameState; both values being 0 marks a wrap back to the start,
			// which counts as one finished loop.
			CGame.animations[this.animId].advanceFrame(this.actionId, this.frameState);
			boolean wrapped = this.frameState[0] == 0 && this.frameState[1] == 0;
			try {
				AnimatedTileSet anim = CGame.animations[this.animId];
				if (this.inWorld) {
					anim.drawParts(graphics, this.actionId,
							this.frameState[0], this.posX - CGame.cameraX,
							this.posY - CGame.cameraY, false);
				} else {
					anim.drawParts(graphics, this.actionId,
							this.frameState[0], x + this.offsetX, y
									+ this.offsetY, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (wrapped) {
				// When loops starts at 0 or below, it never reaches 0 here, so the animation never
				// reports completion.
				this.loops--;
				if (this.loops == 0) {
					return true;
				}
			}
		}
		return false;
	}
}
