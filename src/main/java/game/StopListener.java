package game;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 停止监听器
 */
final class StopListener implements PlayerListener {
  @Override
  public final void playerUpdate(Player player, String event, Object eventData) {
    // A stop event, or the end of the media once the last loop is done, marks playback as ended
    // with -1.
    if (event.equals("stopped")
        || (event.equals("endOfMedia") && player.getState() != Player.STARTED)) {
      SoundManager.loopCount = -1;
    }
  }
}
