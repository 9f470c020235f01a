/*
 * Draws a perspective star field. Each star keeps a fixed scaled x and y and a depth z. Every
 * frame projects the star at its old depth and at the decremented depth around the screen centre,
 * then draws a line between the two points, so stars streak outward as they near the viewer. A
 * star whose new point leaves the screen, or whose depth drops below 2, is given a new random
 * position at depth 66 instead of being drawn.
 */
package org.vaadin.screensaver.widgetset.client.ui;

import com.google.gwt.user.client.Random;
import com.google.gwt.user.client.ui.Widget;
import org.vaadin.gwtgraphics.client.DrawingArea;
import org.vaadin.gwtgraphics.client.Line;
import org.vaadin.gwtgraphics.client.shape.Rectangle;

public class StarField extends Widget implements ScreenSaver {
	int c = 8;
	int amntOfStars;
	private int[] x, y, z;
	private int screenWidth;
	private int screenHeight;
	private DrawingArea canvas;

	public void initialize(DrawingArea aCanvas) {
		canvas = aCanvas;
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		// There is one star per 8 pixels of width, so a 1600-pixel canvas gets 200 stars.
		amntOfStars = screenWidth / c;
		x = new int[amntOfStars];
		y = new int[amntOfStars];
		z = new int[amntOfStars];
		for (int i = 0; i < amntOfStars; i++) {
			// Coordinates are centred on zero and multiplied by c. Dividing by depth later brings
			// them back to screen scale.
			x[i] = c * (int) (Random.nextDouble() * screenWidth - screenWidth / 2);
			y[i] = c * (int) (Random.nextDouble() * screenHeight - screenHeight / 2);
			// Starting depths of i + 2 stagger the stars, so they do not all arrive together.
			z[i] = i + 2;
		}
	}

	public void refreshScreen() {
		canvas.clear();
		Rectangle background = new Rectangle(0, 0, screenWidth, screenHeight);
		background.setFillColor("black");
		canvas.add(background);
		int x1, y1, x2, y2;
		for (int i = 0; i < amntOfStars; i++) {
			x1 = (x[i] / z[i]) + screenWidth / 2;
			y1 = (y[i] / z[i]) + screenHeight / 2;

			z[i]--; // move closer
			x2 = (x[i] / z[i]) + screenWidth / 2;
			y2 = (y[i] / z[i]) + screenHeight / 2;

			if (x2 < 0 || x2 > screenWidth || y2 < 0 || y2 > screenHeight || z[i] < 2) {
				x[i] = c * (int) (Random.nextDouble() * screenWidth - screenWidth / 2);
				y[i] = c * (int) (Random.nextDouble() * screenHeight - screenHeight / 2);
				z[i] = 66;

			} else {
				Line l = new Line(x1, y1, x2, y2);
				// Nearer stars are brighter. Depth 66 gives 57, and depth 2 gives 249.
				int colorcomponent = 255 - 3 * z[i];
				l.setStrokeColor("rgb(" + colorcomponent + "," + colorcomponent + "," + colorcomponent + ")");
				canvas.add(l);
			}
		}
	}

	public int getRefreshrate() {
		return 100;
	}
}
