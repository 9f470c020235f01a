/*
 * Draws falling columns of random characters. initialize reads the canvas size and builds 20
 * columns, and it has to run first because each column positions itself from that size. Each
 * refreshScreen paints a black background, moves every column down by its own speed and draws its
 * letters stacked upward from the column's y.
 */
package org.vaadin.screensaver.widgetset.client.ui;

import com.google.gwt.user.client.Random;
import com.google.gwt.user.client.ui.Widget;
import org.vaadin.gwtgraphics.client.DrawingArea;
import org.vaadin.gwtgraphics.client.shape.Rectangle;
import org.vaadin.gwtgraphics.client.shape.Text;

public class Matrix extends Widget implements ScreenSaver {
	int amntOfCharRows;
	private int screenWidth;
	private int screenHeight;
	private DrawingArea canvas;
	private RowOfChars[] matrixChars;
	private final int FONTSIZE = 25;

	public void initialize(DrawingArea aCanvas) {
		canvas = aCanvas;
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		amntOfCharRows = 20;
		matrixChars = new RowOfChars[amntOfCharRows];
		for (int i = 0; i < amntOfCharRows; i++) {
			matrixChars[i] = new RowOfChars();
		}
	}

	public void refreshScreen() {
		canvas.clear();
		Rectangle background = new Rectangle(0, 0, screenWidth, screenHeight);
		background.setFillColor("black");
		canvas.add(background);
		for (int i = 0; i < amntOfCharRows; i++) {
			matrixChars[i].update();
			char[] c = matrixChars[i].getCharArray();
			int x = matrixChars[i].getX();
			int y = matrixChars[i].getY();
			for (int j = 0; j < c.length; j++) {
				Text t = new Text(x, y - j * FONTSIZE, c[j] + "");
				t.setFontSize(FONTSIZE);
				// Red and blue rise with j. With 10 letters, the lowest letter (j=0) is
				// rgb(0%,100%,0%), pure green, and the top letter (j=9) is rgb(90%,100%,90%),
				// almost white.
				t.setFillColor("rgb(" + (j * 100 / c.length) + "%, 100%, " + (j * 100 / c.length) + "%)");
				canvas.add(t);
			}
		}
	}

	public int getRefreshrate() {
		return 100;
	}

	private class RowOfChars {

		int x, y;

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		/**
		 * Each column has 5 to 19 letters, because nextInt(15) yields 0 to 14.
		 */
		private final int AMOUNT_OF_LETTERS = Random.nextInt(15) + 5;
		char[] c = new char[AMOUNT_OF_LETTERS];
		int speed;

		RowOfChars() {
			for (int i = 0; i < c.length; i++) {
				// Each letter is a character code from 33 to 124.
				c[i] = (char) (Random.nextInt(92) + 33);
			}
			randomStartPosition();
			// The speed is 10 to 29 pixels per frame.
			speed = Random.nextInt(20) + 10;
		}

		private void randomStartPosition() {
			x = (int) (Random.nextDouble() * screenWidth);
			// The start is above the top edge, up to screenHeight − 50 pixels above it, so columns
			// enter at staggered times.
			y = (int) (Random.nextDouble() * -1 * (screenHeight - 50));
		}

		public void update() {
			y += speed;
			// A column respawns once y exceeds the bottom by more than its own length. With 10
			// letters of size 25, that happens when y > screenHeight + 250.
			if (y - (AMOUNT_OF_LETTERS * FONTSIZE) > screenHeight) {
				randomStartPosition();
			}
		}

		public char[] getCharArray() {
			return c;
		}
	}
}
