/*
 * Each test starts the example server on a free port with a screensaver number and a 500 ms
 * timeout, loads the page in HtmlUnit, and polls the SVG under the screensaver's canvas until it
 * matches. Every DOM read goes through read, which holds the page lock, and await repeats such
 * reads every 20 ms until a deadline. open may run several times in one test and closes the
 * previous server and browser first. Two tests reach the server-side application through the
 * session cookie and change components while holding its lock.
 */
package org.vaadin.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Test;

import com.gargoylesoftware.htmlunit.SilentCssErrorHandler;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.vaadin.terminal.gwt.server.WebApplicationContext;

/**
 * Runs the example page in HtmlUnit with a 500 ms timeout and reads what the screensaver drew.
 */
public class ScreenSaverTest {
	private static final String TIMEOUT = "500";
	private Server server;
	private WebClient browser;
	private HtmlPage page;

	@After
	public void stop() throws Exception {
		browser.close();
		server.stop();
	}

	private void open(int height, String... args) throws Exception {
		// The loop test calls open twice, so the previous run is stopped to give each number a
		// fresh server and session.
		if (server != null) {
			stop();
		}
		server = ExampleApplication.start(0, args);
		browser = new WebClient();
		browser.setCssErrorHandler(new SilentCssErrorHandler());
		// The window's inner height sets the canvas height, and 605 is asserted as the black
		// rect's height.
		browser.getCurrentWindow().setInnerHeight(height);
		page = browser.getPage("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort());
		// The canvas exists only after the client script renders the component.
		assertTrue("page loaded", await(() -> canvas() != null, 10000));
	}

	private void open(String... args) throws Exception {
		open(605, args);
	}

	private boolean await(Callable<Boolean> condition, long millis) throws Exception {
		// The condition is checked at least once before the deadline can end the wait, and it
		// returns true as soon as the condition holds.
		long end = System.currentTimeMillis() + millis;
		while (!read(condition)) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}

	/** Scripts hold the page's lock while they run, so a read under it sees whole frames. */
	private <T> T read(Callable<T> reading) throws Exception {
		synchronized (page) {
			return reading.call();
		}
	}

	private DomElement canvas() {
		return page.querySelector(".v-screensaver > div");
	}

	private int canvasWidth() throws Exception {
		return read(() -> number(canvas().querySelector("svg"), "width"));
	}

	private boolean raised() throws Exception {
		return read(() -> canvas().getAttribute("style").contains("z-index: 90001"));
	}

	private List<DomElement> drawn(String tag) throws Exception {
		// Only direct children of the svg count, and "*:not(defs)" leaves out definitions, so an
		// empty list means nothing is drawn.
		return read(() -> canvas().querySelectorAll("svg > " + tag).stream().map(n -> (DomElement) n)
				.collect(Collectors.toList()));
	}

	private boolean launched() throws Exception {
		// Launching needs both the raised z-index and at least one drawn shape, within 3 s, which
		// is six 500 ms timeouts.
		return await(() -> raised() && !drawn("*:not(defs)").isEmpty(), 3000);
	}

	private void assertHidden() throws Exception {
		assertFalse(raised());
		assertTrue(drawn("*:not(defs)").isEmpty());
	}

	private ExampleApplication application() {
		SessionHandler sessions = ((ServletContextHandler) server.getHandler()).getSessionHandler();
		// The browser's JSESSIONID cookie is mapped to a session id, and the first application in
		// that session's context is taken.
		String id = sessions.getSessionIdManager().getId(browser.getCookieManager().getCookie("JSESSIONID").getValue());
		return (ExampleApplication) WebApplicationContext.getApplicationContext(sessions.getSession(id))
				.getApplications().iterator().next();
	}

	private static int number(DomElement element, String attribute) {
		return Integer.parseInt(element.getAttribute(attribute));
	}

	@Test
	public void launchesAfterTheTimeoutWithoutInput() throws Exception {
		open("1", TIMEOUT);
		assertHidden();
		assertTrue(launched());
	}

	@Test
	public void mouseMoveAndKeyPressHideItUntilTheNextTimeout() throws Exception {
		open("0", TIMEOUT);
		assertTrue(launched());
		page.getBody().mouseMove();
		assertHidden();
		assertTrue(launched());
		page.getBody().type('x');
		assertHidden();
		assertTrue(launched());
	}

	@Test
	public void blankAndUnknownNumbersFillTheCanvasBlack() throws Exception {
		for (String number : new String[] {"0", "7"}) {
			open(number, TIMEOUT);
			assertTrue(launched());
			List<DomElement> shapes = drawn("*:not(defs)");
			assertEquals(1, shapes.size());
			assertEquals("rect", shapes.get(0).getLocalName());
			assertEquals("black", shapes.get(0).getAttribute("fill"));
			// The rect covers the whole canvas, as wide as the svg and as tall as the 605 px
			// window.
			assertEquals(canvasWidth(), number(shapes.get(0), "width"));
			assertEquals("605", shapes.get(0).getAttribute("height"));
		}
	}

	@Test
	public void starFieldDrawsGreyLinesByDepth() throws Exception {
		open("1", TIMEOUT);
		assertTrue(await(() -> !drawn("line").isEmpty(), 3000));
		assertEquals("black", drawn("rect").get(0).getAttribute("fill"));
		for (DomElement line : drawn("line")) {
			String stroke = line.getAttribute("stroke");
			// The first channel lies between "rgb(" and the first comma, so "rgb(249,249,249)"
			// gives 249, and every line must be an even grey of the form 255 minus a multiple of
			// 3.
			int grey = Integer.parseInt(stroke.substring(4, stroke.indexOf(',')));
			assertEquals("rgb(" + grey + "," + grey + "," + grey + ")", stroke);
			assertTrue(grey <= 249 && (255 - grey) % 3 == 0);
		}
	}

	@Test
	public void movingTextMovesTheGivenTextRight() throws Exception {
		open("2", TIMEOUT, "Hello");
		assertTrue(launched());
		DomElement first = drawn("text").get(0);
		assertEquals("Hello", first.getTextContent());
		// The text captured at launch keeps its x, so this passes only once a later frame's text
		// lies further right, within 1 s.
		assertTrue(await(() -> number(drawn("text").get(0), "x") > number(first, "x"), 1000));
	}

	@Test
	public void movingTextWithoutTextMovesTheDefault() throws Exception {
		open("2", TIMEOUT);
		assertTrue(launched());
		assertEquals("Moving text", drawn("text").get(0).getTextContent());
	}

	@Test
	public void snowscapeDropsFlakesOverThePageAndBuildsASnowman() throws Exception {
		open(60, "3", TIMEOUT);
		assertTrue(launched());
		assertTrue(drawn("rect").isEmpty());
		// Each 30 px of width gets one "*" flake, so a 900 px canvas gives 30 flakes, and the
		// snowman later adds exactly one text.
		int flakes = canvasWidth() / 30;
		assertEquals(flakes, drawn("text").size());
		assertTrue(drawn("text").stream().allMatch(t -> t.getTextContent().equals("*")));
		assertTrue(await(() -> drawn("text").stream().anyMatch(t -> t.getTextContent().equals("\u2603")), 6000));
		assertEquals(flakes + 1, drawn("text").size());
	}

	@Test
	public void matrixDrawsColumnsWhoseLowestCharacterIsPureGreen() throws Exception {
		open("4", TIMEOUT);
		assertTrue(launched());
		assertEquals("black", drawn("rect").get(0).getAttribute("fill"));
		int columns = 0;
		DomElement above = null;
		for (DomElement character : drawn("text")) {
			// A pure green character starts a new column, and every other character must share the
			// previous one's x and sit 25 px above it.
			if (character.getAttribute("fill").equals("rgb(0%, 100%, 0%)")) {
				columns++;
			} else {
				assertEquals(number(above, "x"), number(character, "x"));
				assertEquals(number(above, "y") - 25, number(character, "y"));
			}
			above = character;
		}
		assertEquals(20, columns);
	}

	@Test
	public void aChangeOnTheShownPageLaunchesTheNewChoiceAndInputStillHidesIt() throws Exception {
		open("2", TIMEOUT);
		ExampleApplication application = application();
		// The component is changed under the application's lock, and forceSync then makes the
		// client fetch the change.
		synchronized (application) {
			application.screenSaver.setScreensaver(ScreenSaver.MATRIX);
		}
		page.executeJavaScript("vaadin.forceSync()");
		// More than 20 texts shows the matrix, with its 20 columns, drawing instead of the single
		// moving text.
		assertTrue(await(() -> raised() && drawn("text").size() > 20, 3000));
		page.getBody().mouseMove();
		// assertHidden does not poll, so the sleep gives the hide time to reach the DOM.
		Thread.sleep(300);
		assertHidden();
	}

	@Test
	public void inputReachesNoErrorWhileAScreensaverHasStartedHidden() throws Exception {
		open("0", TIMEOUT);
		ExampleApplication application = application();
		synchronized (application) {
			ScreenSaver hidden = new ScreenSaver(ScreenSaver.STARFIELD);
			hidden.setVisible(false);
			application.getMainWindow().addComponent(hidden);
		}
		// Reloading with "?debug" renders the new hidden component and opens the debug console,
		// which is then searched for an exception after input.
		page = browser.getPage(page.getUrl() + "?debug");
		assertTrue(await(() -> canvas() != null, 10000));
		page.getBody().mouseMove();
		String console = read(() -> page.querySelector(".v-debug-console").getTextContent());
		assertFalse(console, console.contains("Exception"));
	}
}
