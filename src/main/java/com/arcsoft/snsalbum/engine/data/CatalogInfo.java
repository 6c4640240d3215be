/*
 * Pairs a catalog id with a name. The id is kept as text and read as an int through getIntId,
 * which gives 0 when it is null or not a number. URLDecode rewrites the name in place.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;

public class CatalogInfo
{
	private String id;		
	
	private String name;

	
	public void URLDecode()
	{
		name = Utils.URLDecode(name);
	}
	
	public String getId() {
		return id;
	}
	
	public int getIntId() {
		int id = 0;
		
		if (this.id != null) {
			try {
				id = Integer.parseInt(this.id);
			} catch (NumberFormatException e) {}
		}
		
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setId(int id) {
		this.id = Integer.toString(id);
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
