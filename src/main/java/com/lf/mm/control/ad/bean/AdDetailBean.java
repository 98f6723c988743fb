/*
 * Builds one ad's details from a JSON object and exposes them through getters and setters. The
 * constructor is the only place that reads JSON. Each field is read with a default, so a missing
 * key gives an empty string or zero. The one exception is the id, which stays null when its key is
 * absent.
 */
package com.lf.mm.control.ad.bean;

import com.lf.controler.tools.JSONObjectTool;

import org.json.JSONObject;

public class AdDetailBean {

	/**
	 * Filled from the "ad_key" key with a null default, so it is null when the server omits that
	 * key.
	 */
	private  String id;
	// 软件名
	private  String name;
	// 包名
	private  String packageName;
	// 软件图标
	private  String icon;
	// 软件截图
	private  String[] info_img;
	// 背景图片
	private  String bg_img;
	// 软件下载地址
	private  String apk_url;
	// 软件大小
	private  String apk_size;
	// 软件价格
	private  double price;

	private  String code_version;
	// 软件信息
	private  String info;

	// 类型
	private  int ad_type;

	// 状态
	private int status;

	/**
	 * Several JSON keys differ from the field names. The id comes from "ad_key", apk_size comes
	 * from "apk_url_size" and ad_type comes from "ad_status".
	 */
	public AdDetailBean(JSONObject json) {
		JSONObjectTool tool = new JSONObjectTool(json);
		setId(tool.getString("ad_key",null));
		setName(tool.getString("name", ""));
		setPackageName(tool.getString("packageName", ""));
		setIcon(tool.getString("icon", ""));
		setInfo_img(tool.getString("info_img", ""));
		setBg_img(tool.getString("bg_img", ""));
		setApk_url(tool.getString("apk_url", ""));
		setApk_size(tool.getString("apk_url_size", ""));
		// A missing price falls back to "0", which gives 0.0. A value that is present but not
		// numeric makes Double.parseDouble throw NumberFormatException out of the constructor.
		setPrice(Double.parseDouble(tool.getString("price", "0")));
		setCode_version(tool.getString("code_version", ""));
		setInfo(tool.getString("info", ""));
		// Both status and ad_type are parsed with Integer.parseInt, so a non-integer value such as
		// "1.0" throws NumberFormatException.
		setStatus(Integer.parseInt(tool.getString("status", "0")));
		setAd_type(Integer.parseInt(tool.getString("ad_status", "0")));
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

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String[] getInfo_img() {
		return info_img;
	}

	/**
	 * Splits on commas, so "a.png,b.png" gives two entries. A missing key yields "", which splits
	 * to a one-element array holding an empty string, not an empty array.
	 */
	public void setInfo_img(String info_img) {
		this.info_img = info_img.split(",");
	}

	public String getBg_img() {
		return bg_img;
	}

	public void setBg_img(String bg_img) {
		this.bg_img = bg_img;
	}

	public String getApk_url() {
		return apk_url;
	}

	public void setApk_url(String apk_url) {
		this.apk_url = apk_url;
	}

	public String getApk_size() {
		return apk_size;
	}

	public void setApk_size(String apk_url_size) {
		this.apk_size = apk_url_size;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getCode_version() {
		return code_version;
	}

	public void setCode_version(String code_version) {
		this.code_version = code_version;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getAd_type() {
		return ad_type;
	}

	public void setAd_type(int ad_type) {
		this.ad_type = ad_type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
