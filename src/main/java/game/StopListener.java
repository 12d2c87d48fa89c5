package game;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 停止监听器
 */
final class StopListener implements PlayerListener {
  @Override
  public final void playerUpdate(Player player, String event, Object eventData) {
    // Every stop event, including a stop before the last loop, marks playback as ended with -1.
    if (event.equals("stopped")) {
      SoundManager.loopCount = -1;
    }
  }
}
