/*
 * getDirNameFromUrl takes the last path segment, without the query and the .zip suffix, and keeps
 * %20 undecoded. The test zips a file, a directory entry and a nested file under that name, unzips
 * into PhotoBook/<name>, and checks both files.
 */
package com.arcsoft.snsalbum.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A downloaded template package <dir>.zip unpacks into PhotoBook/<dir>, named from its URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplatePackageTest {

	/**
	 * The rule makes a new folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	@Test
	public void packageUnpacksIntoTheFolderNamedByItsUrl() throws Exception {
		String dir = CommonUtils.getDirNameFromUrl("http://127.0.0.1:8080/files/Spring%20Day.zip?v=2");
		assertEquals("Spring%20Day", dir);

		File zip = new File(mTmp.getRoot(), dir + ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("style.xml"));
		out.write("<style/>".getBytes("UTF-8"));
		// A directory entry whose name ends in "/": unzipping must make it a folder, and
		// images/bg.jpg must land inside it.
		out.putNextEntry(new ZipEntry("images/"));
		out.putNextEntry(new ZipEntry("images/bg.jpg"));
		out.write(new byte[] { 1, 2, 3 });
		out.close();

		File target = new File(mTmp.getRoot(), "PhotoBook/" + dir);
		ZipUtils.unzipFolder(zip.getPath(), target.getPath());

		// "<style/>" is 8 bytes in UTF-8, so the file was written whole.
		assertEquals(8, new File(target, "style.xml").length());
		assertTrue(new File(target, "images/bg.jpg").isFile());
	}
}
