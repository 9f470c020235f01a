/*
 * Browser widget that covers the window with a drawing area and shows the selected screensaver
 * after a period without input. Each server update creates a ScreenSaver from the received number
 * and then calls resetScreensaver. That call cancels both timers, moves the canvas behind the page
 * and calls startScreensaverTimer, which initializes the saver and arms a one-shot launch timer.
 * When the launch timer fires, a repeating timer raises the canvas above the page on its first
 * tick and calls refreshScreen at the saver's rate.
 */
package org.vaadin.screensaver.widgetset.client.ui;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.SimplePanel;
import org.vaadin.gwtgraphics.client.DrawingArea;
import org.vaadin.gwtgraphics.client.shape.Rectangle;
import com.vaadin.terminal.gwt.client.ApplicationConnection;
import com.vaadin.terminal.gwt.client.Paintable;
import com.vaadin.terminal.gwt.client.UIDL;

public class VScreenSaver extends SimplePanel implements Paintable {

	public static final String CLASSNAME = "v-screensaver";
	public static final String CLICK_EVENT_IDENTIFIER = "click";
	protected String paintableId;
	protected ApplicationConnection client;
	private final DrawingArea canvas;
	private final int screenWidth;
	private final int screenHeight;
	private ScreenSaver screensaver;
	private int timeToLaunch;
	private String[] parameters;
	private boolean shown = false;
	Timer triggerScreensaverTimer;
	Timer refreshScreensaverTimer;

	public VScreenSaver() {
		// The canvas size is taken from the window once, when the widget is built, and these
		// fields are final.
		screenWidth = Window.getClientWidth();
		screenHeight = Window.getClientHeight();
		canvas = new DrawingArea(screenWidth, screenHeight);
		add(canvas);
		// A negative z-index keeps the canvas behind the page until the saver is shown.
		DOM.setStyleAttribute(canvas.getElement(), "zIndex", "-90001");
		shown = false;
		DOM.setStyleAttribute(canvas.getElement(), "position", "absolute");
		DOM.setStyleAttribute(canvas.getElement(), "top", "0px");
		DOM.setStyleAttribute(canvas.getElement(), "left", "0px");

		setStyleName(CLASSNAME);
		// Previews every native event on the page, so any mouse move, button, wheel or key press
		// restarts the countdown once an update has chosen the screensaver.
		Event.addNativePreviewHandler(new Event.NativePreviewHandler() {

			public void onPreviewNativeEvent(Event.NativePreviewEvent event) {
				if (screensaver != null && (event.getTypeInt() == Event.ONMOUSEDOWN || event.getTypeInt() == Event.ONMOUSEMOVE
						|| event.getTypeInt() == Event.ONMOUSEUP || event.getTypeInt() == Event.ONMOUSEWHEEL
						|| event.getTypeInt() == Event.ONKEYPRESS)) {
					resetScreensaver();
				}
			}
		});
	}

	public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
		// When updateComponent returns true, the rest of the update is skipped and the current
		// saver and timers keep running.
		if (client.updateComponent(this, uidl, true)) {
			return;
		}

		this.client = client;
		paintableId = uidl.getId();

		final int screensavernumber = uidl.getIntAttribute("screensavernumber");
		timeToLaunch = uidl.getIntAttribute("timeToLaunchInMillis");
		parameters = uidl.getStringArrayAttribute("parameters");

		// Numbers match the constants of the server-side ScreenSaver component
		switch (screensavernumber) {
			case 1:
				screensaver = new StarField();
				break;
			case 2:
				String param;
				// A missing or empty first parameter falls back to the default text. Only the
				// first element is used.
				if(parameters == null || parameters[0] == null || parameters[0].length() == 0) {
					param = "Moving text";
				} else {
					param = parameters[0];
				}
				screensaver = new MovingText(param);
				break;
			case 3:
				screensaver = new Snowscape();
				break;
			case 4:
				screensaver = new Matrix();
				break;
			case 0:
				screensaver = new Blank();
				break;
			default:
				screensaver = new Blank();
		}
		// Cancels the timers of an earlier update before starting anew.
		resetScreensaver();
	}

	private void startScreensaverTimer() {
		screensaver.initialize(canvas);
		triggerScreensaverTimer = new Timer() {

			@Override
			public void run() {
				// The repeating timer exists only after the launch delay. Until then, this field
				// holds the earlier, already cancelled timer or null.
				refreshScreensaverTimer = new Timer() {

					@Override
					public void run() {
						if (!shown) {
							DOM.setStyleAttribute(canvas.getElement(), "zIndex", "90001");
							shown = true;
						}
						screensaver.refreshScreen();
					}
				};
				refreshScreensaverTimer.scheduleRepeating(screensaver.getRefreshrate());
			}
		};
		triggerScreensaverTimer.schedule(timeToLaunch);
	}

	private void resetScreensaver() {
		if (refreshScreensaverTimer != null) {
			refreshScreensaverTimer.cancel();
		}
		if (triggerScreensaverTimer != null) {
			triggerScreensaverTimer.cancel();
		}
		// Clearing and lowering the canvas removes the last frame from view before the countdown
		// restarts.
		canvas.clear();
		DOM.setStyleAttribute(canvas.getElement(), "zIndex", "-90001");
		shown = false;
		startScreensaverTimer();
	}

	/**
	 * Fallback for number 0 and for unknown numbers. It paints a black rectangle over the whole
	 * window once a second.
	 */
	private class Blank implements ScreenSaver {
		private DrawingArea canvas;

		public int getRefreshrate() {
			return 1000;
		}

		public void initialize(DrawingArea aCanvas) {
			canvas = aCanvas;
		}

		public void refreshScreen() {
			canvas.clear();
			Rectangle background = new Rectangle(0, 0, screenWidth, screenHeight);
			background.setFillColor("black");
			canvas.add(background);
		}
	}
}
