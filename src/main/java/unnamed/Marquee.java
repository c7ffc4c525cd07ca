/*
 * Draws one line of text clipped to a box at x, y. When the text is wider than the box, each paint
 * moves it by stepSize once the current delay has passed. Mode 0 wraps around and mode 1 bounces,
 * pausing at each turn. setText must run before paint, which uses its font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Marquee {

	public int x;
	public int y, width = 100, height;
	public static int scrollDelay = 40;
	public static int pauseDelay = 1000;
	private long nextStepTime;
	public int stepSize = 5;
	public String text;
	public int offset, textWidth, textColor = 0xFFFFFF;
	public Font font;
	public boolean transparentBackground = true;
    public static int backgroundColor = 0x000000; 
    public int mode, currentStep;

	public Marquee() {
		text = "";
	}

	public final void setText(String text, Font font) {
		this.text = text;
		this.font = font;
		textWidth = font.stringWidth(text);
		height = font.getHeight();
		offset = 0;
		nextStepTime = System.currentTimeMillis() + pauseDelay;
		currentStep = -stepSize;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	private void step() {
		// Text that fits never moves, so it stays at offset 0 from setText.
		if (width >= textWidth) return;

		long now = System.currentTimeMillis();
		if (nextStepTime <= now) {
			offset += currentStep;
			switch (mode) {
			case 0:
				// With width 100 and textWidth 150, text fully off the left edge restarts at 100.
				if (offset < -textWidth) {
					offset = width;
				}
				nextStepTime = now + scrollDelay;
				break;
			case 1:
				// With width 100, textWidth 150 and stepSize 5, leftward steps reach -55, where 95
				// <= 96 turns the text right after a pause; it turns back at offset 5.
				if (currentStep < 0
						&& (offset + textWidth) <= width - 4) {
					currentStep = stepSize;
					nextStepTime = now + pauseDelay;
				} else if (currentStep > 0
						&& offset >= 4) {
					currentStep = -stepSize;
					nextStepTime = now + pauseDelay;
				} else {
					nextStepTime = now + scrollDelay;
				}
				break;
			}
		}
	}

	public final void paint(Graphics g) {
		step();
		g.setFont(font);
		int ox = g.getClipX(), oy = g.getClipY();
		int ow = g.getClipWidth(), oh = g.getClipHeight();
		g.translate(x, y);
		g.setClip(0, 0, width, height);

		if (!transparentBackground) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, width, height);
		}

		g.setColor(textColor);
		g.drawString(text, offset, 0, Graphics.LEFT | Graphics.TOP);

		// The translation is undone before the clip is restored, because setClip works in
		// translated coordinates.
		g.translate(-x, -y);
		g.setClip(ox, oy, ow, oh);
	}
}
