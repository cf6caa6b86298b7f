/*
 * Draws a full-area black fade, faking transparency with dot density. The constructor starts the
 * level at 15 for a fade-in and at 0 otherwise. Each stepDown or stepUp call copies the current
 * level into argb's top byte, then moves the level by 2 and returns true once it passes the end.
 * paint reads that byte to choose the dot spacing, and it must set graphics before fillPattern
 * uses it.
 */
import javax.microedition.lcdui.Graphics;

// Screen fade overlay.
public class FadeOverlay {
	public int width;
	public int height;
	public int alpha;
	public int rgb;
	public int argb;
	public Graphics graphics;

	public FadeOverlay(boolean fadeIn, int width, int height) {
		if (fadeIn)
			setOpaque();
		else
			setTransparent();
		this.width = width;
		this.height = height;
	}

	/**
	 * spacing is the level from 0 to 15. Level 1 gives sp = 7, one pixel every 7 px. Level 11
	 * gives sp = 2. Levels 13 and 15 give sp of 1 or 0, so the area is filled solid.
	 */
	private final void fillPattern(int X, int Y, int color, int spacing) {
		int sp = (16 - spacing) / 2;
		graphics.setColor(color);
		graphics.setClip(X, Y, width, height);
		if (sp > 1) {
			for (int i = X; i < X + width; i += sp) {
				for (int i1 = Y; i1 < Y + height; i1 += sp) {
					graphics.drawLine(i, i1, i, i1);
				}
			}
		} else {
			graphics.fillRect(X, Y, width, height);
		}
	}

	public void paint(Graphics graphics) {
		this.graphics = graphics;
		int baseAlpha = (argb >> 0x18) & 0xff;
		if (baseAlpha > 0)
			fillPattern(0, 0, 0xff000000 | argb & 0xffffff, baseAlpha);
	}

	private void setOpaque() {
		argb = 0x0f000000;
		rgb = argb & 0xffffff;
		alpha = argb >> 0x18;
	}

	public boolean stepDown() {
		// argb takes the level from before the decrement, so from 15 paint sees 15, 13, … 1, and
		// the call that takes the level below 1 returns true.
		argb = (alpha << 0x18) | rgb;
		alpha -= 2;
		if (alpha < 1) {
			return true;
		} else {
			return false;
		}
	}

	private void setTransparent() {
		argb = 0;
		rgb = 0;
		alpha = 0;
	}

	public boolean stepUp() {
		argb = (alpha << 0x18) | rgb;
		alpha += 2;
		if (alpha > 15) {
			return true;
		} else {
			return false;
		}
	}
}
