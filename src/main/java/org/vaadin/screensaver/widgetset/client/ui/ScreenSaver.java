package org.vaadin.screensaver.widgetset.client.ui;

import org.vaadin.gwtgraphics.client.DrawingArea;

public interface ScreenSaver {
	
	/**
	 * Called before each start of the screensaver with the area to draw on.
	 * @param aCanvas 
	 */
	void initialize(DrawingArea aCanvas);

	/**
	 * Draws one frame. Called repeatedly, with getRefreshrate() milliseconds between calls.
	 */
	void refreshScreen();

	int getRefreshrate();
}
