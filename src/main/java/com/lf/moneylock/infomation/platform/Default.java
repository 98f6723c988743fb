/*
 * Supplies the fallback lock-screen entry. When asked for the "default" group, it builds one item
 * that points at a bundled poster asset and reports it straight to the load listener. Showing any
 * item opens the phone dialer, and there are no groups to map and nothing to refresh.
 */
package com.lf.moneylock.infomation.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lf.moneylock.infomation.Information;
import com.lf.moneylock.infomation.InformationForLock;
import com.lf.moneylock.infomation.InformationPlatformInterface;

import java.util.ArrayList;

public class Default extends InformationPlatformInterface {
	private Context mContext;
	public Default(Context context) {
		super(context);
		// Keeps only the application context, which is why show must add FLAG_ACTIVITY_NEW_TASK
		// before starting an activity from it.
		this.mContext = context.getApplicationContext();
	}

	@Override
	public String getPlatFormId() {
		return Default.class.getName();
	}

	@Override
	public void load(String mainTimeGroupId) {
		// Any other group id is ignored, and the listener is not called.
		if ("default".equals(mainTimeGroupId)) {
			// 默认资讯
	      	InformationForLock defaultInfo = new InformationForLock();
	      	defaultInfo.mId = "default";
	      	defaultInfo.mPlatformID = getPlatFormId();
	      	defaultInfo.mPosterUrl = "assets/ml_lock_image_default_poster.jpg";
	      	defaultInfo.mIconUrl = "";
	      	defaultInfo.mTitle = "";
	      	defaultInfo.mSubTitle = "";
	      	defaultInfo.mUnlockIconUrl = "res/ml_lock_left_call_icon";
	      	ArrayList<Information> informations = new ArrayList<Information>();
	      	informations.add(defaultInfo);
	      	// Reported synchronously, inside this call, as a one-item list under the group id
	      	// "default".
	      	getInformationLoadListener().onLoad(InformationLoadListener.STATUS_SUCCESS, getPlatFormId(), "default", informations);

		}
	}

	@Override
	public void refresh(String platformGroupId) {
		
	}

	@Override
	public void show(Information information, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@Override
	public String matchGroup(String mainTimeGroupId) {
		// This platform has no group translation, so every id maps to null.
		return null;
	}

	
}
