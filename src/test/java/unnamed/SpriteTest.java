/*
 * Checks Sprite drawing and frame stepping on a 30x10 sheet of three 10x10 squares, red, green and
 * blue from left to right. The colour read back from a pixel therefore shows which region was
 * drawn, and white shows where nothing was. One Phone serves the whole class.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Sprite drawing regions of one sheet, read back from the pixels of a mutable Image. */
public class SpriteTest {

	static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, WHITE = 0xFFFFFF;
	static Phone phone;
	static Image sheet;

	@BeforeClass
	public static void launch() throws Exception {
		phone = new Phone();
		sheet = Image.createImage(30, 10);
		Graphics g = sheet.getGraphics();
		int[] colours = { RED, GREEN, BLUE };
		for (int j = 0; j < 3; j++) {
			g.setColor(colours[j]);
			g.fillRect(j * 10, 0, 10, 10);
		}
	}

	@AfterClass
	public static void exit() throws Exception {
		phone.exit();
	}

	static Sprite sprite(int layout, int animFrame, int... rects) {
		Sprite s = new Sprite();
		s.image = sheet;
		s.width = s.height = 10;
		s.layoutMode = layout;
		s.animFrame = animFrame;
		// The meaning of these numbers depends on layoutMode.
		s.frameRects = rects;
		return s;
	}

	/** Draws the sprite on a white 40x40 screen and returns the colour at each given x,y pair. */
	static int[] draw(Sprite s, int x, int y, int anchor, int... points) {
		Image screen = Image.createImage(40, 40);
		s.drawAt(screen.getGraphics(), x, y, anchor);
		int[] colours = new int[points.length / 2], pixel = new int[1];
		for (int j = 0; j < colours.length; j++) {
			screen.getRGB(pixel, 0, 1, points[2 * j], points[2 * j + 1], 1, 1);
			// Masking drops the alpha byte so the result compares with the plain RGB constants.
			colours[j] = pixel[0] & 0xFFFFFF;
		}
		return colours;
	}

	@Test
	public void layoutsDrawTheirFrameRegionWithAnchorsAndInsets() {
		// In layout 0 each frame has four numbers; frame 1 is the green square, and centring it on
		// 20,20 covers 15 to 24.
		Sprite rects = sprite(0, 1, 0, 0, 10, 10, 10, 0, 10, 10, 20, 0, 10, 10);
		assertArrayEquals(new int[] { GREEN, GREEN, WHITE, WHITE },
				draw(rects, 20, 20, Graphics.HCENTER | Graphics.VCENTER, 15, 15, 24, 24, 14, 20, 25, 20));

		// In layout 1 frame 2 selects blue, and the bottom-right anchor at 40,40 places it on 30
		// to 39.
		Sprite offsets = sprite(1, 2, 0, 10, 20);
		assertArrayEquals(new int[] { BLUE, BLUE, WHITE, WHITE },
				draw(offsets, 40, 40, Graphics.RIGHT | Graphics.BOTTOM, 30, 30, 39, 39, 29, 35, 35, 29));

		Sprite pairs = sprite(3, 1, 0, 10, 10, 10, 20, 10);
		pairs.hasInsets = true;
		pairs.insetLeft = 2;
		pairs.insetTop = 3;
		// The insets start the green region at 2,3; x 1, y 2 and x 10 stay white.
		assertArrayEquals(new int[] { GREEN, GREEN, WHITE, WHITE, WHITE },
				draw(pairs, 0, 0, 0, 2, 3, 9, 9, 1, 5, 5, 2, 10, 5));
	}

	@Test
	public void frameModeOneStepsAnimFrameThroughTheSequence() {
		Sprite s = sprite(0, 0);
		s.frameMode = 1;
		s.frameDelay = 2;
		s.frameSequence = new int[] { 0, 2 };
		int[] seen = new int[4];
		for (int j = 0; j < 4; j++) {
			s.advanceFrame();
			seen[j] = s.animFrame;
		}
		// With a delay of 2, four calls give animFrame 0, 2, 2, 0, and frameIndex wraps back to
		// the start.
		assertArrayEquals(new int[] { 0, 2, 2, 0 }, seen);
		assertEquals(0, s.frameIndex);
	}
}
