/*
 * Trigger actor that fires in mode 0 of attributes[7] when the player's position lies inside its
 * current bounds or triggered is set. It then takes over CGame.selectedActor, loads the path for
 * its own id, resets the target index and the first ally's state, and calls SceneReset.reset.
 */
package game;

/**
 * 触发器对象
 */
public final class TriggerActor extends AbstractActor {
	
	public boolean triggered = false;
	@Override
	public void initialize () {
		
	}

	@Override
	public void onStateChanged() {
	}

	@Override
	public boolean update() {
		// A non-zero attributes[7] still lets update return true, unless the value is 1 and the
		// actor has just died.
		if (attributes[7] == 1 && checkLinkedDeath()) {
			return false;
		}
		if (attributes[7] == 0 && CGame.selectedActor != this) {
			AbstractActor player = CGame.player;
			short[] box = getCurrentBounds();
			if (triggered
					|| GameUtil.pointInRect(player.attributes[8],
							player.attributes[9], box[0], box[1], box[2],
							box[3])) {
				// A previously selected actor has its script index set to -1, and this trigger
				// marks itself with flag 1024.
				if (CGame.selectedActor != null && CGame.selectedActor != this) {
					CGame.selectedActor.scriptIndex = -1;
					this.setFlag(1024);
				}
				CGame.currentPath = CGame
						.loadPath(this.attributes[1]);
				CGame.selectedActor = this;
				CGame.targetIndex = -1;
				for (int i = 0; i <= 0; i++) {
						if ((CGame.allies[0]
								)
								.testFlag(8)) {
							(CGame.allies[0]
									).setState((short) 0);
						}
				}
				SceneReset.reset();
			}
		}
		return true;
	}
}
