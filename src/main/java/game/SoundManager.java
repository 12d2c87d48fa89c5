/*
 * Plays the sound resources listed in soundFiles through cached Mobile Media API Players, indexed
 * by position in that list. loadPlayer opens a resource, picks a MIME type from its extension,
 * realizes and prefetches the player, and attaches a StopListener. preloadAll fills the cache
 * ahead of time, while playSound loads a missing entry on demand, rewinds and starts. loopCount is
 * shared with StopListener, which sets it to -1 when playback ends.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import lt.resource.GRAS;

/**
 * 声音管理类
 */
public final class SoundManager {

	/** 当前循环次数，播放停止后为-1 */
	public static int loopCount;

	/** Cache of loaded players */
	private static Player[] players;

	private static final String[] soundFiles = { "GA.mid", "bigbomb.wav",
			"bomb.wav", "click.wav", "HP.wav", "shoot.wav" };

	/** MIME类型表 */
	private static final String[][] mimeTypes = { { "mid", "audio/midi" },
			{ "amr", "audio/amr" }, { "wav", "audio/x-wav" },
			{ "aac", "audio/3gp" }, };

	/**
	 * 根据文件名后缀给出对应的MIME加载音乐
	 */
	private static String mimeFor(String fileName) {
		String s = null;
		int i = mimeTypes.length;
		// Scans from the end of the table. An extension not in the table yields null, which is
		// passed to Manager.createPlayer as the content type.
		while (--i >= 0) {
			if (fileName.endsWith((mimeTypes[i])[0])) {
				s = (mimeTypes[i])[1];
				break;
			}
		}
		return s;
	}

	/**
	 * 初始化对应编号的音乐对象Player
	 */
	private static Player loadPlayer(int sound) throws IOException, MediaException {
		InputStream stream = GRAS.getResourceAsStream("/bin/" + soundFiles[sound]);
		Player player = Manager.createPlayer(stream, mimeFor(soundFiles[sound]));
		// On a failed realize or prefetch, the player is closed before the exception is rethrown.
		// The stream is closed in every case.
		try {
			player.realize();
			player.prefetch();
		} catch (MediaException e) {
			player.close();
			throw e;
		} finally {
			stream.close();
		}
		player.addPlayerListener(new StopListener());
		return player;
	}

	/**
	 * 音效预加载,加快播放速度,空间换时间
	 */
	public static void preloadAll() {
		if (players == null) {
			players = new Player[soundFiles.length];
		}
		for (int i = 0; i < soundFiles.length; i++) {
			try {
				// A file that fails to load leaves its slot null, so playSound tries to load it
				// again later.
				players[i] = loadPlayer(i);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 停止播放背景音乐（编号0）
	 * 
	 * @param soundId
	 *            未使用
	 */
	public static void stopMusic(int soundId) {
		if ((players != null) && (players[0] != null)) {
			try {
				// Only a started music player is stopped, closed and dropped; one that is not
				// started is kept.
				if (players[0] != null
						&& players[0].getState() == Player.STARTED) {
					players[0].stop();
					players[0].close();
					players[0] = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/** 播放音效
	 * @param soundIndex
	 *            数组编号
	 * @param loop
	 *            循环次数
	 */
	public static void playSound(int soundIndex, int loop) {

		if (!CGame.soundEnabled) {
			return;
		}
		// Negative indices are ignored. An index past soundFiles throws, and the catch below
		// prints it.
		if (soundIndex < 0) {
			return;
		}
		
		try {
			Player player;
			// players stays null until preloadAll runs, so a call here before that only prints the
			// resulting exception.
			if (players[soundIndex] == null) {
				player = loadPlayer(soundIndex);
				players[soundIndex] = player;
				// loadPlayer adds the listener. Each play sets the loop count, but a player still
				// playing is only rewound.
				loopCount = loop;
				player.setLoopCount(loop);
			} else {
				if ((players[soundIndex]).getState() != Player.STARTED) {
					loopCount = loop;
					(players[soundIndex]).setLoopCount(loop);
				}
				(players[soundIndex]).setMediaTime(0L);
			}
			(players[soundIndex]).start();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

}
