/*
 * Process-wide singleton that joins the asset-defined groups and platforms and keeps, for each
 * group id, the merged list of items those platforms deliver. On creation it loads the platforms
 * and registers itself as the listener of each one. Load and refresh calls then go out to every
 * platform, and results come back through onLoad, which appends without duplicates, or onChange,
 * which replaces the list. Each change is announced as a broadcast on getLoadInformationAction()
 * carrying the group; onLoad also adds the status.
 */
package com.lf.moneylock.infomation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

public class InformationManager implements
		InformationPlatformInterface.InformationLoadListener {
	private Context mContext;
	private InformationGroupLoader mGroupLoader;
	private InformationPlatformLoader mPlatformLoader;
	private static InformationManager mInstance;
	private HashMap<String, ArrayList<Information>> mInformations;

	private InformationManager(Context context) {
		mContext = context;
		mGroupLoader = new InformationGroupLoader(
				new ArrayList<InformationGroup>(), context);
		mPlatformLoader = new InformationPlatformLoader(
				new ArrayList<InformationPlatformInterface>(), context);
		// Listeners are attached only to the platforms present in the list right after
		// loadPlatforms returns.
		mPlatformLoader.loadPlatforms();
		for (int i = 0; i < mPlatformLoader.get().size(); i++) {
			mPlatformLoader.get().get(i).setInformationLoadListener(this);
		}
		mInformations = new HashMap<String, ArrayList<Information>>();
	}

	public static InformationManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new InformationManager(context);
		}
		return mInstance;
	}

	// =====================资讯组合==============

	public void loadGroups() {
		mGroupLoader.loadGroups();
	}
	
	public String getLoadGroupsAction(){
		return mGroupLoader.getAction();
	}

	public ArrayList<InformationGroup> getGroups() {
		return mGroupLoader.get();
	}

	// =============================资讯组合================

	// ============================载入资讯====================
	public void loadInformation(String group) {
		for (int i = 0; i < mPlatformLoader.get().size(); i++) {
			mPlatformLoader.get().get(i).load(group);
		}
	}
	
	public void refreshInformation(String group) {
		for (int i = 0; i < mPlatformLoader.get().size(); i++) {
			getInformation(group).clear();
			mPlatformLoader.get().get(i).refresh(group);
		}
	}

	public String getLoadInformationAction() {
		return new StringBuilder(mContext.getPackageName()).append(
				".load_information").toString();
	}

	/**
	 * Creates and caches an empty list on first access, so this never returns null, and callers
	 * hold the same list that onLoad and onChange later change.
	 */
	public ArrayList<Information> getInformation(String group) {
		ArrayList<Information> informations = mInformations.get(group);
		if (informations == null) {
			informations = new ArrayList<Information>();
			mInformations.put(group,informations);
		}
		return mInformations.get(group);
	}

	/**
	 * 展示资讯
	 */
	public void show(Information information, Activity activity) {
		for (InformationPlatformInterface p : mPlatformLoader.get()) {
			// Only the first platform whose id matches the item's mPlatformID shows it; if none
			// matches, nothing happens.
			if (p.getPlatFormId().equals(information.mPlatformID)) {
				p.show(information, activity);
				break;
			}
		}
	}

	@Override
	public void onLoad(int status, String platformID, String informationGroup,
			ArrayList<Information> addInformations) {
		ArrayList<Information> informations = mInformations.get(informationGroup);
		if (informations == null) {
			informations = new ArrayList<Information>();
			mInformations.put(informationGroup, informations);
		}
		for (Information info : addInformations) {
			// contains uses Information.equals, so an item with the same id and platform id as one
			// already held is skipped; for example, adding [A, B] to [A] gives [A, B].
			if (!informations.contains(info)) {
				informations.add(info);
			}
		}
		Intent intent = new Intent(getLoadInformationAction());
		intent.putExtra("group", informationGroup);
		intent.putExtra("status", status);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onChange(String platformID, String informationGroup,
			ArrayList<Information> newInformations) {
		ArrayList<Information> informations = mInformations.get(informationGroup);
		if (informations == null) {
			informations = new ArrayList<Information>();
			mInformations.put(informationGroup, informations);
		}
		// Unlike onLoad, the list is replaced in place, so holders of getInformation keep a
		// current list; the broadcast here has no status extra.
		informations.clear();
		informations.addAll(newInformations);
		Intent intent = new Intent(getLoadInformationAction());
		intent.putExtra("group", informationGroup);
		mContext.sendBroadcast(intent);
	}
}
