/*
 * Plain data holder for an app description that round-trips through JSON: the JSONObject
 * constructor reads the same keys that toJson writes, and the setters let code fill a holder field
 * by field before saving it.
 */
package com.lf.mm.control.task.tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地保存的第三方应用描述(多盟), toJson()可由TaskDataHolder(JSONObject)还原
 */
public class TaskDataHolder {
	private String id;
	private String name;
	private String description;
	private String iconUrl;
	private String downloadUrl;
	private String filesize;
	private String ver;
	private String packageName;
	private String subTaskInfo;
	private String cate;
	private double downIncome;
	private List<String> infoImages = new ArrayList<String>();

	public TaskDataHolder() {
	}

	public TaskDataHolder(JSONObject json) throws JSONException {
		// Only id is required. The other text fields fall back to an empty string, down_income
		// falls back to 0, and a missing info_images array leaves the list empty.
		id = json.getString("id");
		name = json.optString("name");
		description = json.optString("description");
		iconUrl = json.optString("icon_url");
		downloadUrl = json.optString("download_url");
		filesize = json.optString("filesize");
		ver = json.optString("ver");
		packageName = json.optString("package_name");
		subTaskInfo = json.optString("sub_task_info");
		cate = json.optString("cate");
		downIncome = json.optDouble("down_income", 0);
		JSONArray images = json.optJSONArray("info_images");
		for (int i = 0; images != null && i < images.length(); i++)
			infoImages.add(images.getString(i));
	}

	public JSONObject toJson() throws JSONException {
		// org.json's put leaves a key out when its value is null, so fields never set on a holder
		// made with the no-argument constructor are missing from the result; without an id, that
		// JSON can't be read back by the constructor.
		return new JSONObject().put("id", id).put("name", name).put("description", description)
				.put("icon_url", iconUrl).put("download_url", downloadUrl).put("filesize", filesize)
				.put("ver", ver).put("package_name", packageName).put("sub_task_info", subTaskInfo)
				.put("cate", cate).put("down_income", downIncome)
				.put("info_images", new JSONArray(infoImages));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSubTaskInfo(String subTaskInfo) {
		this.subTaskInfo = subTaskInfo;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public void setDownIncome(double downIncome) {
		this.downIncome = downIncome;
	}

	public List<String> getInfoImages() {
		// Returns the live list, so adding to it changes what toJson writes.
		return infoImages;
	}
}
