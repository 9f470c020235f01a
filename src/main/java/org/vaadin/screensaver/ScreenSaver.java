/*
 * Server-side component that stores which screensaver to run, how long the page must be idle
 * before it starts, and extra string parameters. It sends all three to the browser widget as
 * attributes whenever it is painted. Each setter calls requestRepaint, so the next response
 * delivers the change and the client rebuilds its screensaver and restarts the countdown.
 */
package org.vaadin.screensaver;

import com.vaadin.terminal.PaintException;
import com.vaadin.terminal.PaintTarget;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.ClientWidget;

import java.util.Map;

import org.vaadin.screensaver.widgetset.client.ui.VScreenSaver;

@ClientWidget(VScreenSaver.class)
public class ScreenSaver extends AbstractComponent {
	/**
	 * These values are sent as screensavernumber, and the client shows a blank screen for any
	 * other number.
	 */
	public static final int BLANK = 0;
	public static final int STARFIELD = 1;
	public static final int MOVINGTEXT = 2;
	public static final int SNOWSCAPE = 3;
	public static final int MATRIX = 4;
	private static final long serialVersionUID = 2162189636670242230L;

	private int screensavername;

	/**
	 * This is the idle delay in milliseconds before the screensaver appears.
	 */
	private int timeout = 4000;
	private String[] additionalParameter = {""};

	public ScreenSaver(int aScreensaver) {
		setScreensaver(aScreensaver);
	}

	/**
	 * set time out in milliseconds
	 *
	 * @param aTimeout
	 */
	public void setTimeout(int aTimeout) {
		this.timeout = aTimeout;
		requestRepaint();
	}

	public void setScreensaver(int aScreensaver) {
		this.screensavername = aScreensaver;
		// Any earlier parameters are dropped here, so setAdditionalParameter only takes effect if
		// it is called after this.
		this.additionalParameter = new String[] {""};
		requestRepaint();
	}

	public void setAdditionalParameter(String[] aParam) {
		additionalParameter = aParam;
		requestRepaint();
	}

	@Override
	public void paintContent(PaintTarget target) throws PaintException {
		super.paintContent(target);
		target.addAttribute("screensavernumber", screensavername);
		target.addAttribute("timeToLaunchInMillis", timeout);
		target.addAttribute("parameters", additionalParameter);
	}

	@Override
	public void changeVariables(Object source, Map<String, Object> variables) {
		super.changeVariables(source, variables);
	}
}
