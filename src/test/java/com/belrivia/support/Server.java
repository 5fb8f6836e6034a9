package com.belrivia.support;

import com.belrivia.server.AccountServer;

/**
 * One stand-in account and media server for all the tests: HttpURL reads the belrivia.server and belrivia.media
 * settings once, so they are set before any screen that talks to a server is opened.
 */
public class Server {

	private static AccountServer server;

	public static synchronized AccountServer get() {
		// Only one server is ever made. A second one would get a new port, which HttpURL would
		// never see once it has read the settings.
		if (server == null) {
			server = new AccountServer();
			try {
				server.start();
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
			// Set after start, because url() needs the bound port.
			System.setProperty("belrivia.server", server.url());
			System.setProperty("belrivia.media", server.url());
		}
		return server;
	}
}
