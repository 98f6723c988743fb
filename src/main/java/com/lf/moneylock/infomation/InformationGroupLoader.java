/*
 * Loads the list of information groups from the "infomation_group" asset file, not from the
 * network. onParse turns the "data" array into groups and onParseOver replaces the contents of the
 * list returned by get() with them. The outcome is announced as a broadcast on getAction(). That
 * same list is what InformationManager hands out from getGroups.
 */
package com.lf.moneylock.infomation;

import android.content.Context;

import com.lf.controler.tools.StringUtil;
import com.lf.controler.tools.download.helper.ListLoader;
import com.lf.controler.tools.download.helper.Result;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationGroupLoader extends ListLoader<InformationGroup> {

	private Context mContext;

	public InformationGroupLoader(ArrayList<InformationGroup> t, Context context) {
		super(t);
		mContext = context;
	}

	public void loadGroups() {
		try {
			InputStream is = mContext.getAssets().open("infomation_group");
			String content = StringUtil.from(is);
			// Newlines are removed after trimming, so the JSON is read as one line; newlines
			// inside string values are removed as well.
			content = content.trim().replace("\n", "");
			Result<ArrayList<InformationGroup>> bean = parse(content);
			sendBroadCast(mContext, bean.mIsSuccess, bean.mMessage, null);
		} catch (Exception e) {
			// A missing asset or a read failure is reported through the same broadcast, with the
			// exception text as the message.
			sendBroadCast(mContext, false, e.toString(), null);
		}
	}

	@Override
	protected Result<ArrayList<InformationGroup>> onParse(String content) {
		Result<ArrayList<InformationGroup>> bean = new Result<ArrayList<InformationGroup>>();
		bean.mBean = new ArrayList<InformationGroup>();
		try {
			JSONArray array = new JSONObject(content).getJSONArray("data");
			int len = array.length();
			JSONObject groupJson;
			InformationGroup informationGroup;
			for (int i = 0; i < len; i++) {
				groupJson = array.getJSONObject(i);
				informationGroup = InformationGroup
						.json2InformationGroup(groupJson);
				// Groups whose id or name could not be read are skipped instead of failing the
				// whole list.
				if (informationGroup != null) {
					bean.mBean.add(informationGroup);
				}
			}
			bean.mIsSuccess = true;
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed document or a missing "data" array gives an empty list with mIsSuccess
			// false.
			bean.mMessage = "pasre error!";
			bean.mIsSuccess = false;
		}
		return bean;
	}

	@Override
	public String getAction() {
		return new StringBuilder(mContext.getPackageName()).append(
				".infomation_group").toString();
	}

	@Override
	protected void onParseOver(ArrayList<InformationGroup> newT,
			Object... objects) {
		get().clear();
		get().addAll(newT);
	}

}
