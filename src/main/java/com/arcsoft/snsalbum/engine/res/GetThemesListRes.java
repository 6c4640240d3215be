/*
 * Holds a themes response: a version string plus a list of themes and a list of templates.
 * URLDecode decodes the non-null themes first, then the non-null templates, each in place. The
 * version is not decoded.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.data.TemplateListResInfo;
import com.arcsoft.snsalbum.engine.data.ThemeInfo;

import java.util.List;

public class GetThemesListRes extends CommonRes{

	private String version;
	private List<ThemeInfo> themes;
	private List<TemplateListResInfo> templates;
	public void URLDecode(){
		if (themes != null) {
			ThemeInfo theme;
			for (int i = 0; i < themes.size(); i++) {
				theme = themes.get(i);
				if (theme != null) {
					theme.URLDecode();
				}
			}
		}
		
		// Runs whether or not the themes list was present, so a null themes list does not stop the
		// templates from being decoded.
		if (templates != null) {
			TemplateListResInfo theme;
			for (int i = 0; i < templates.size(); i++) {
				theme = templates.get(i);
				if (theme != null) {
					theme.URLDecode();
				}
			}
		}
	}
	
	public List<TemplateListResInfo> getTemplates() {
		return templates;
	}
	
	public List<ThemeInfo> getThemes() {
		return themes;
	}
	public String getVersion() {
		return version;
	}
	
	public void setTemplates(List<TemplateListResInfo> templates) {
		this.templates = templates;
	}
	public void setThemes(List<ThemeInfo> themes) {
		this.themes = themes;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	
}
