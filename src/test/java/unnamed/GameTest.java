/*
 * Drives the running game through the headless phone and checks each job by reading and writing
 * its fields with Phone's reflection helpers. Each test gets a fresh Phone in launch and exits it
 * in exit. Several tests first wait for the GAME state. Sprite positions are rewritten only
 * between pauseApp and startApp, so the game loop cannot move them mid-write; waitFor then polls
 * until the loop has reacted.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** The game's jobs, each driven in the headless phone as the phone drives the MIDlet. */
public class GameTest {

	Phone phone;
	/**
	 * Read once from the game's fields of the same names and used for edge and centre positions.
	 */
	int scw, sch;

	@Before
	public void launch() throws Exception {
		phone = new Phone();
		scw = i(phone.game, "scw");
		sch = i(phone.game, "sch");
	}

	@After
	public void exit() throws Exception {
		// Phone.exit returns at once when the game is already gone, so tests that exit on their
		// own still pass here.
		phone.exit();
	}

	static byte[] resource() throws Exception {
		// readFully throws EOFException if /r holds fewer bytes; any bytes past this count are not
		// compared.
		byte[] r = new byte[3999];
		new DataInputStream(GameTest.class.getResourceAsStream("/r")).readFully(r);
		return r;
	}

	void untilGame() throws Exception {
		waitFor(() -> phone.state() == GameCanvas.GAME);
	}

	/** Places sprite j, walking or idle with frames[set], while the game is paused. */
	void place(int j, int x, int y, int set) throws Exception {
		// Call only while paused, or the loop may overwrite these fields.
		Object s = phone.sprite(j);
		set(s, "x", x);
		set(s, "y", y);
		set(s, "frameSequence", ((int[][]) get(phone.game, "frames"))[set]);
	}

	@Test
	public void launchLoadsAssetsAndShowsTheCanvas() throws Exception {
		assertNotEquals(GameCanvas.LOADING, phone.state());
		byte[] r = resource();
		// MediaManager is loaded through the game's class loader, because its static fields live
		// in that loader's copy of the class.
		assertArrayEquals(r, (byte[]) get(phone.load("unnamed.MediaManager"), "resourceData"));
		for (int j = 0; j < 10; j++) {
			assertEquals(6, ((Object[]) get(phone.sprite(j), "images")).length);
			assertEquals(16, i(phone.sprite(j), "width"));
			assertEquals(24, i(phone.sprite(j), "height"));
		}
		Object player = get(phone.game, "player");
		assertEquals(2, ((Object[]) get(player, "images")).length);
		assertEquals(40, i(player, "width"));
		assertEquals(60, i(player, "height"));
		assertTrue(((javax.microedition.lcdui.Displayable) phone.game).isShown());
		assertEquals(Arrays.asList("Exit", "Start"), phone.commands());

		Player sound = (Player) phone.player0();
		assertEquals(Player.PREFETCHED, sound.getState());
		assertEquals("audio/amr", sound.getContentType());
		// The player's data is bytes 1369 to 1694 of the resource, 326 bytes in all.
		assertArrayEquals(Arrays.copyOfRange(r, 1369, 1695), (byte[]) get(sound, "data"));
	}

	@Test
	public void introWalksThePairToThePlayerThenStartsTheGame() throws Exception {
		waitFor(() -> phone.state() == GameCanvas.INIT);
		Object left = phone.sprite(0), right = phone.sprite(1);
		assertEquals(4, frames(left)[0]);
		assertEquals(0, frames(right)[0]);
		assertTrue(i(left, "x") < 20);
		assertTrue(i(right, "x") > scw - 16 - 20);
		assertEquals(sch / 2 - 24, i(left, "y"));

		waitFor(() -> frames(left)[0] == 3 && frames(right)[0] == 2);
		int x0 = i(left, "x"), x1 = i(right, "x"), y = i(left, "y");
		// With width 16, when scw is 240 the left sprite stops at x 84 with its right edge at 100,
		// and the right sprite stops at 140.
		assertEquals(scw / 2 - 20, x0 + 16);
		assertEquals(scw / 2 + 20, x1);
		// After stopping, both sprites move down by more than 10 pixels while their x stays fixed.
		waitFor(() -> i(left, "y") > y + 10 && i(right, "y") > y + 10);
		assertEquals(x0, i(left, "x"));
		assertEquals(x1, i(right, "x"));

		untilGame();
		int max = i(phone.game, "max");
		assertTrue(max >= 5 && max <= 9);
	}

	@Test
	public void attractModeWalksSpritesBackFromTheEdges() throws Exception {
		untilGame();
		phone.pauseApp();
		// Sprite 0 starts just past the right edge and sprite 1 fully off the left edge; each must
		// switch sequence and move back inward.
		place(0, scw, 0, 1);
		place(1, -16, 0, 0);
		phone.startApp();
		waitFor(() -> frames(phone.sprite(0))[0] == 0 && frames(phone.sprite(1))[0] == 4);
		waitFor(() -> i(phone.sprite(0), "x") < scw && i(phone.sprite(1), "x") > -16);
		assertEquals(1, i(get(phone.game, "player"), "frameIndex"));
	}

	@Test
	public void startAndStopSwitchPlayModeAndTheSound() throws Exception {
		untilGame();
		// command passes the game's own start Command to commandAction, as a key press would.
		phone.command("start");
		assertEquals(Arrays.asList("Exit", "Stop"), phone.commands());
		assertTrue((Boolean) get(phone.game, "game"));
		Player sound = (Player) phone.player0();
		assertEquals(Player.STARTED, sound.getState());
		// A loop count of -1 makes an MMAPI player repeat without end.
		assertEquals(-1, i(sound, "loopCount"));
		assertEquals(10, ((VolumeControl) sound.getControl("VolumeControl")).getLevel());

		phone.pauseApp();
		int edge = scw / 2 - 20, top = sch / 2 - 24;
		// Sprite 0 starts 3 pixels short of the stopping point, so with scw 240 it sits at x 81
		// and must halt at 84.
		place(0, edge - 16 - 3, top, 1);
		place(1, scw, 0, 1);
		phone.startApp();
		waitFor(() -> frames(phone.sprite(0))[0] == 3);
		assertEquals(edge, i(phone.sprite(0), "x") + 16);
		waitFor(() -> i(phone.sprite(0), "y") > top + 10);
		waitFor(() -> frames(phone.sprite(1))[0] == 0);
		assertTrue(i(phone.sprite(1), "x") <= scw);

		phone.command("stop");
		assertEquals(Arrays.asList("Exit", "Start"), phone.commands());
		assertFalse((Boolean) get(phone.game, "game"));
		// Stop leaves the player PREFETCHED rather than closed, so the next start can replay it.
		assertEquals(Player.PREFETCHED, sound.getState());
		phone.command("start");
		assertEquals(Player.STARTED, sound.getState());
	}

	@Test
	public void exitEndsTheLoopAndReleasesTheGame() throws Exception {
		untilGame();
		Object first = phone.sprite(0);
		Player sound = (Player) phone.player0();
		// These are taken before exit so the checks below see the objects the loop was using.
		Thread loop = (Thread) get(phone.game, "thread");
		phone.exit();
		// The bounded join makes a hung loop fail the test instead of blocking it.
		loop.join(5000);
		assertFalse(loop.isAlive());
		assertNull(get(first, "images"));
		assertEquals(Player.CLOSED, sound.getState());
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	@Test
	public void pauseStopsTheGameAndStartAppResumesIt() throws Exception {
		untilGame();
		phone.pauseApp();
		int x = i(phone.sprite(0), "x");
		// If the loop were still running, 300 ms would move sprite 0.
		Thread.sleep(300);
		assertEquals(x, i(phone.sprite(0), "x"));
		phone.startApp();
		waitFor(() -> i(phone.sprite(0), "x") != x);
	}

	@Test
	public void mediaManagerRebuildsOnlyWhatItMust() throws Exception {
		Class<?> media = phone.load("unnamed.MediaManager");
		Player old = (Player) phone.player0();
		// With a player already at index 0, createPlayer leaves it in place.
		call(media, "createPlayer", 0, new byte[] { 1 }, 4, 17, 17);
		assertSame(old, phone.player0());

		old.deallocate();
		// Once the old player is deallocated, playPlayer closes it and builds a new one from the
		// same data.
		call(media, "playPlayer", 0, -1, true, -1, 10);
		Player rebuilt = (Player) phone.player0();
		assertNotSame(old, rebuilt);
		assertEquals(Player.CLOSED, old.getState());
		assertEquals(Player.STARTED, rebuilt.getState());
		assertArrayEquals((byte[]) get(old, "data"), (byte[]) get(rebuilt, "data"));
		// The stored volume stays 17, not the 10 passed to playPlayer.
		assertEquals(17, ((int[]) get(media, "playerVolumes"))[0]);
		assertEquals(-1, i(rebuilt, "loopCount"));

		call(media, "closePlayer", 0);
		call(media, "playPlayer", 0, -1, true, -1, 10);
		// After closePlayer, playPlayer leaves index 0 empty rather than rebuilding.
		assertNull(phone.player0());
	}
}
