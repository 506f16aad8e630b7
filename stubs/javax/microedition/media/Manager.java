/*
 * Stand-in for the phone's media player (a device, not rebuilt here): MicroEmulator's own Manager
 * has no player for the types the game passes, and these machines have no speaker. It comes
 * before MicroEmulator's jar on the class path of the tests and the start command, never into the
 * MIDlet jar. Each player reads its whole stream, keeps the MMAPI states, the loop count and the
 * volume level, and stands for the speaker by printing a line when it starts, stops or closes.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

public final class Manager {

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (!type.equals("audio/midi") && !type.equals("audio/wav") && !type.equals("audio/amr"))
			throw new MediaException("unsupported content type " + type);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		for (int n; (n = stream.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		return new Clip(type, bytes.toByteArray());
	}

	/** A player that is its own VolumeControl. */
	static final class Clip implements Player, VolumeControl {
		final String type;
		final byte[] data;
		int state = UNREALIZED, loopCount = 1, level = 100;
		long mediaTime = 0;
		boolean muted = false;

		Clip(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}

		private void open() {
			if (state == CLOSED) throw new IllegalStateException("player is closed");
		}

		public void realize() {
			open();
			if (state == UNREALIZED) state = REALIZED;
		}

		public void prefetch() {
			realize();
			if (state == REALIZED) state = PREFETCHED;
		}

		public void start() {
			prefetch();
			if (state == STARTED) return;
			state = STARTED;
			System.out.println("Player start: " + type + ", " + data.length + " bytes, loop " + loopCount + ", level " + level);
		}

		public void stop() {
			open();
			if (state != STARTED) return;
			state = PREFETCHED;
			System.out.println("Player stop: " + type);
		}

		public void deallocate() {
			stop();
			if (state == PREFETCHED) state = REALIZED;
		}

		public void close() {
			if (state == CLOSED) return;
			state = CLOSED;
			System.out.println("Player close: " + type);
		}

		public long setMediaTime(long time) {
			open();
			return mediaTime = Math.max(0, time);
		}

		public long getMediaTime() { return mediaTime; }
		public int getState() { return state; }
		public long getDuration() { return TIME_UNKNOWN; }
		public String getContentType() { return type; }
		public void setLoopCount(int count) { loopCount = count; }
		public void addPlayerListener(PlayerListener listener) {}
		public void removePlayerListener(PlayerListener listener) {}
		public Control[] getControls() { return new Control[] { this }; }

		public Control getControl(String name) {
			return name.endsWith("VolumeControl") ? this : null;
		}

		public void setMute(boolean mute) { muted = mute; }
		public boolean isMuted() { return muted; }

		public int setLevel(int value) {
			return level = Math.max(0, Math.min(100, value));
		}

		public int getLevel() { return level; }
	}
}
