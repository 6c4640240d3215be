/*
 * Starts an AlbumServer on port 0 so the system picks a free port, then writes a host.xml into the
 * app's external cache dir that names the loopback host and that port. Config reads this file as
 * its host, so start must run before Config.init.
 */
package com.arcsoft.snsalbum;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import server.AlbumServer;

/**
 * Starts the server stand-in on a free loopback port and points the app at it: host.xml in the
 * app's external cache dir, which common/Config reads.
 */
public final class TestServer {
	private TestServer() {
	}

	public static AlbumServer start(Context context) throws IOException {
		AlbumServer server = new AlbumServer(0, AlbumServer.DEFAULT_SECRET);
		File dir = context.getExternalCacheDir();
		dir.mkdirs();
		try (Writer w = new FileWriter(new File(dir, "host.xml"))) {
			w.write("<config><host>http://127.0.0.1:" + server.getPort() + "</host></config>");
		}
		return server;
	}
}
