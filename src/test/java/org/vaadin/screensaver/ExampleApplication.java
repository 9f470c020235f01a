/*
 * Runs an embedded Jetty server whose one servlet serves this Vaadin application on every path,
 * and hands the command-line arguments to it as servlet init parameters. init reads them back
 * through getProperty to build a single ScreenSaver in the main window, so start must set them
 * before any request arrives.
 */
package org.vaadin.screensaver;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.vaadin.Application;
import com.vaadin.terminal.gwt.server.ApplicationServlet;
import com.vaadin.ui.Window;

/**
 * An example page with one ScreenSaver. Arguments: the screensaver number, the timeout in
 * milliseconds and, optionally, the text to move. Served on port 8080, or the "port" setting.
 */
public class ExampleApplication extends Application {
	ScreenSaver screenSaver;

	@Override
	public void init() {
		Window main = new Window("ScreenSaver example");
		screenSaver = new ScreenSaver(Integer.parseInt(getProperty("screensaver")));
		screenSaver.setTimeout(Integer.parseInt(getProperty("timeout")));
		if (getProperty("text") != null) {
			screenSaver.setAdditionalParameter(new String[] {getProperty("text")});
		}
		main.addComponent(screenSaver);
		setMainWindow(main);
	}

	public static Server start(int port, String... args) throws Exception {
		ServletHolder servlet = new ServletHolder(new ApplicationServlet());
		servlet.setInitParameter("application", ExampleApplication.class.getName());
		servlet.setInitParameter("widgetset", "org.vaadin.screensaver.widgetset.ScreenSaverWidgetset");
		// args must hold at least two entries, or this throws before the server is built.
		servlet.setInitParameter("screensaver", args[0]);
		servlet.setInitParameter("timeout", args[1]);
		if (args.length > 2) {
			servlet.setInitParameter("text", args[2]);
		}
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(servlet, "/*");
		// Port 0 makes Jetty bind a free port, which callers read back from the connector.
		Server server = new Server(port);
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		// The port comes from the "port" system property, and join blocks until the server stops.
		start(Integer.getInteger("port", 8080), args).join();
	}
}
