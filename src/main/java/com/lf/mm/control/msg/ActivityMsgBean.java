/*
 * Holds one activity message read from a server JSON object, keeping every field as a string, with
 * a getter and setter for each.
 */
package com.lf.mm.control.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMsgBean {
	private String id;

	private String type;

	private String title;

	private String content_up;

	private String image;

	private String content_down;

	private String jump_type;

	private String jump;

	private String time;

	/**
	 * Reads all nine keys with getString. If any key is missing, the JSONException is caught and
	 * every field is reset to null, so callers get an all-null bean instead of an exception or a
	 * half-filled one. A null jb is not guarded.
	 */
	public ActivityMsgBean(JSONObject jb) {
		try {
			id = jb.getString("id");
			type = jb.getString("type");
			title = jb.getString("title");
			content_up = jb.getString("content_up");

			image = jb.getString("image");

			content_down = jb.getString("content_down");

			// MsgMapFenYeLoader keeps only messages whose jump_type equals "web".
			jump_type = jb.getString("jump_type");
			jump = jb.getString("jump");
			time = jb.getString("time");
		} catch (JSONException e) {
			id = null;
			type = null;
			title = null;
			content_up = null;
			image = null;
			content_down = null;
			jump_type = null;
			jump = null;
			time = null;
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent_up() {
		return content_up;
	}

	public void setContent_up(String content_up) {
		this.content_up = content_up;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent_down() {
		return content_down;
	}

	public void setContent_down(String content_down) {
		this.content_down = content_down;
	}

	public String getJump_type() {
		return jump_type;
	}

	public void setJump_type(String jump_type) {
		this.jump_type = jump_type;
	}

	public String getJump() {
		return jump;
	}

	public void setJump(String jump) {
		this.jump = jump;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
