/*
 * Scrolls one line of text across a black screen, moving it 5 pixels to the right per frame. When
 * the text passes the right edge, it restarts at the left edge on a new random row. initialize
 * chooses the first row and must run before refreshScreen.
 */
package org.vaadin.screensaver.widgetset.client.ui;

import com.google.gwt.user.client.Random;
import com.google.gwt.user.client.ui.Widget;
import org.vaadin.gwtgraphics.client.DrawingArea;
import org.vaadin.gwtgraphics.client.shape.Rectangle;
import org.vaadin.gwtgraphics.client.shape.Text;

public class MovingText extends Widget implements ScreenSaver {
	private int x;
	private int y;
	private int screenWidth;
	private int screenHeight;
	private DrawingArea canvas;
	private final String textToShow;

	MovingText(String aText) {
		textToShow = aText;
	}

	public void initialize(DrawingArea aCanvas) {
		this.canvas = aCanvas;
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		// The row is anywhere from 0 to screenHeight.
		y = (int) (Random.nextDouble()*screenHeight);
		x = 0;
	}

	public void refreshScreen() {
		canvas.clear();
		Rectangle background = new Rectangle(0,0,screenWidth,screenHeight);
		background.setFillColor("black");
		canvas.add(background);
		x += 5;
		if(x > screenWidth) {
			y = (int) (Random.nextDouble()*screenHeight);
			x = 0;
		}
		Text t = new Text(x,y,textToShow);
		canvas.add(t);
	}

	public int getRefreshrate() {
		return 100;
	}
}
