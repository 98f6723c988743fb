/*
 * Builds the list of platforms from the "infomation_platform" asset. Each "data" entry names a
 * class in its "package" field, which is loaded by reflection and created with its Context
 * constructor. onParseOver replaces the contents of get() with the result. Unlike the group
 * loader, loadPlatforms sends no broadcast and drops any exception, so a missing asset leaves the
 * list as it was.
 */
package com.lf.moneylock.infomation;

import android.content.Context;

import com.lf.controler.tools.StringUtil;
import com.lf.controler.tools.download.helper.ListLoader;
import com.lf.controler.tools.download.helper.Result;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯平台
 */
public class InformationPlatformLoader extends
		ListLoader<InformationPlatformInterface> {

	private Context mContext;

	public InformationPlatformLoader(
			ArrayList<InformationPlatformInterface> t, Context context) {
		super(t);
		mContext = context;
	}

	public void loadPlatforms() {
		try {
			InputStream is = mContext.getAssets().open("infomation_platform");
			String content = StringUtil.from(is);
			content = content.trim().replace("\n", "");
			parse(content);
		} catch (Exception e) {
			
		}
	}

	@Override
	protected Result<ArrayList<InformationPlatformInterface>> onParse(
			String content) {
		Result<ArrayList<InformationPlatformInterface>> bean = new Result<ArrayList<InformationPlatformInterface>>();
		bean.mBean = new ArrayList<InformationPlatformInterface>();
		try {
			JSONArray array = new JSONObject(content).getJSONArray("data");
			int len = array.length();
			JSONObject platformJson;
			String packageName;
			Class<?> helper;
			for (int i = 0; i < len; i++) {
				platformJson = array.getJSONObject(i);
				packageName = platformJson.getString("package");
				helper = Class.forName(packageName);
				// The class must extend InformationPlatformInterface and have a public constructor
				// taking a Context; otherwise the constructor lookup or the cast throws.
				bean.mBean.add((InformationPlatformInterface) helper.getConstructor(Context.class).newInstance(
						mContext));
			}
			bean.mIsSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			bean.mMessage = "pasre error!";
			bean.mIsSuccess = false;
		}
		return bean;
	}

	@Override
	public String getAction() {
		return new StringBuilder(mContext.getPackageName()).append(
				".infomation_platform").toString();
	}

	@Override
	protected void onParseOver(
			ArrayList<InformationPlatformInterface> newT,
			Object... objects) {
		get().clear();
		get().addAll(newT);
	}

}
