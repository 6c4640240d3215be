/*
 * Writes a host.xml with an XML declaration, a default namespace and an upper-case HOST tag into
 * the external cache dir, then checks that Config.init takes its text as getHost. The plain
 * Application keeps the manifest's own application class from starting.
 */
package com.arcsoft.snsalbum.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The server address comes from host.xml in the external cache dir.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigHostTest {

	@Test
	public void initReadsTheHostFromHostXml() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FileOutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), "host.xml"));
		out.write("<?xml version=\"1.0\"?>\n<config xmlns=\"urn:x\"><HOST>http://127.0.0.1:8080</HOST></config>"
				.getBytes("UTF-8"));
		out.close();

		Config.Instance().init(app);

		assertEquals("http://127.0.0.1:8080", Config.Instance().getHost());
	}
}
