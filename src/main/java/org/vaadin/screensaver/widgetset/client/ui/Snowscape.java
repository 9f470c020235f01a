/*
 * Animates snowflakes that fall 2 pixels per frame and drift sideways at random. A flake that
 * passes the bottom restarts above the top and counts as a hit. After more than five hits, a large
 * snowman glyph is drawn at the bottom left on every frame. The counter is static, so all
 * instances share it, and initialize resets it so that each start begins without the snowman.
 */
package org.vaadin.screensaver.widgetset.client.ui;

import com.google.gwt.user.client.Random;
import com.google.gwt.user.client.ui.Widget;
import org.vaadin.gwtgraphics.client.DrawingArea;
import org.vaadin.gwtgraphics.client.shape.Text;

public class Snowscape extends Widget implements ScreenSaver {
	int amntOfSnowflakes;
	private int screenWidth;
	private int screenHeight;
	private DrawingArea canvas;
	private SnowFlake[] snowflakes;

	public void initialize(DrawingArea aCanvas) {
		canvas = aCanvas;
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		// There is one flake per 30 pixels of width. A canvas narrower than 30 pixels gets no
		// flakes, so no hits are ever counted.
		amntOfSnowflakes = screenWidth / 30;
		snowflakes = new SnowFlake[amntOfSnowflakes];
		for (int i = 0; i < amntOfSnowflakes; i++) {
			snowflakes[i] = new SnowFlake();
		}
		SnowflakesHitGroundCounter.resetCounter();
	}

	public void refreshScreen() {
		canvas.clear();
		for (int i = 0; i < amntOfSnowflakes; i++) {
			snowflakes[i].update();
			canvas.add(snowflakes[i].getText());
		}
		if (SnowflakesHitGroundCounter.getHits() > 5) {
			Text snowman = new Text(50, screenHeight - 10, "\u2603");
			snowman.setFontSize(150);
			canvas.add(snowman);
		}

	}

	public int getRefreshrate() {
		return 100;
	}

	private class SnowFlake {

		int x, y;
		Text t = new Text(-40, 30, "*");

		SnowFlake() {
			t.setFontSize(30);
			randomStartPosition();
		}

		private void randomStartPosition() {
			x = (int) (Random.nextDouble() * screenWidth);
			// The start is up to screenHeight − 50 pixels above the top edge, which staggers the
			// flakes.
			y = (int) (Random.nextDouble() * -1 * (screenHeight - 50));
			t.setX(x);
			t.setY(y);
		}

		public void update() {

			y += 2;
			t.setY(y);
			if (y > screenHeight) {
				randomStartPosition();
				SnowflakesHitGroundCounter.increaseHits();
			}
			double randomDouble = Random.nextDouble();
			// About half the frames leave x unchanged. The other half move it 4 pixels left or
			// right with equal odds.
			if (randomDouble < .5) {
				if (randomDouble < .25) {
					x -= 4;
				} else {
					x += 4;
				}

			}
			t.setX(x);

		}

		public Text getText() {
			return t;
		}
	}

	private static class SnowflakesHitGroundCounter {

		private static int hits = 0;

		public static void increaseHits() {
			hits++;
		}

		public static int getHits() {
			return hits;
		}

		public static void resetCounter() {
			hits = 0;
		}
	}
}
