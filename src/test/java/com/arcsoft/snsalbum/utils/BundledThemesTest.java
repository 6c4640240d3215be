/*
 * Checks the files that first start copies out of the package. The first test parses the bundled
 * themes resource, expecting one theme tied to one template by guid. It copies that template's
 * asset folder to where the template's style path points, then parses the style. The second test
 * removes one required file so the start check fails, repeats the six copies, and expects the
 * check to pass.
 */
package com.arcsoft.snsalbum.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.data.StyleInfo;
import com.arcsoft.snsalbum.data.TemplateInfo;
import com.arcsoft.snsalbum.engine.data.ThemeInfo;

/**
 * The files the first start copies out of the package: the bundled themes name a template whose
 * folder is in the assets, and the copies satisfy the start's check for the engine's files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundledThemesTest {

	@Test
	public void bundledThemeNamesATemplateWhoseStyleUnpacks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		ArrayList<TemplateInfo> templates = new ArrayList<TemplateInfo>();
		InputStream in = app.getResources().openRawResource(R.raw.themes);
		// Fills both lists from a single pass over the XML.
		XmlUtils.parseThemes(in, themes, templates);
		in.close();

		assertEquals(1, themes.size());
		assertEquals(1, templates.size());
		TemplateInfo template = templates.get(0);
		// With one theme and one template, the theme's template guid string must equal the
		// template's guid.
		assertEquals(template.getGuid(), themes.get(0).getTguids());

		// unpacked the way InitFilesService.unpackTemplate does it
		File style = new File(template.getStylePath());
		// Strips the TEMPLATE_DIR prefix to get the asset path, then takes its folder:
		// <TEMPLATE_DIR>/A/B/style.xml gives A/B.
		String assetFolder = new File(template.getStylePath().replace(Common.TEMPLATE_DIR + "/", "")).getParent();
		// Copies that asset folder into the directory that holds the style file, so the file
		// parsed next exists.
		assertTrue(Common.copyAssetsFiles(app.getAssets(), style.getParent(), assetFolder));
		ArrayList<StyleInfo> styles = new ArrayList<StyleInfo>();
		XmlUtils.parseStyle(new FileInputStream(style), template.getGuid(), styles);

		assertEquals(1, styles.size());
		// The style's file path must point at a file that the copy created.
		assertTrue(new File(styles.get(0).getFile()).isFile());
	}

	@Test
	public void copiedEngineFilesPassTheStartCheck() {
		Application app = RuntimeEnvironment.getApplication();
		// The result is ignored: whether or not the file existed, it is gone afterwards, so the
		// check must report false.
		new File(Common.MATERIAL_PATH).delete();
		assertTrue(!CommonUtils.isInitFilesExist());

		// the copies of InitFilesService.copyRawFiles
		Common.copyRawFile(app, Common.ENCATALOG_PATH, R.raw.encatalog);
		Common.copyRawFile(app, Common.MODULE_PATH, R.raw.module);
		Common.copyAssetsFile(app.getAssets(), Common.MATERIAL_PATH, "Material.tlb");
		Common.copyAssetsFile(app.getAssets(), Common.CONTENTSCREATETEMPLATE_PATH, "ContentsCreateTemplate.prj");
		Common.copyRawFile(app, Common.THEMES_PATH, R.raw.themes);
		Common.copyAssetsFile(app.getAssets(), Common.TEMPLATE_LOGO_CN_PATH, "PhotoBook/logo_cn.jpg");

		assertTrue(CommonUtils.isInitFilesExist());
	}
}
