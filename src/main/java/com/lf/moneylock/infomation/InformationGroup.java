/*
 * Information group with an id and a name, parsed from JSON by json2InformationGroup.
 */
package com.lf.moneylock.infomation;

import com.lf.controler.tools.JSONObjectTool;

import org.json.JSONObject;

/**
 * 资讯组
 */
public class InformationGroup {

	public String mId;
	public String mName;

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setName(String name) {
		mName = name;
	}

	/**
	 * Returns null rather than a partly filled group when reading "id" or "name" throws, so
	 * callers must check for null.
	 */
	public static InformationGroup json2InformationGroup(JSONObject json) {
		InformationGroup group = new InformationGroup();
		JSONObjectTool jsonTool = new JSONObjectTool(json);
		try {
			String id = jsonTool.getString("id");
			group.setId(id);
			String name = jsonTool.getString("name");
			group.setName(name);
		} catch (Exception e) {
			e.printStackTrace();
			group = null;
		}
		return group;
	}

}
