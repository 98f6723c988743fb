/*
 * Keeps paged lists keyed by class id, each fed by its own PageLoader. load picks the page, and
 * PageLoader adds the page index and size to the subclass's task. The answer goes through onParse
 * and then onDataRefresh, and NetLoader broadcasts on this object's action. Set the refresh time
 * before loading, because it is handed to the PageLoader on every load.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Paged lists, one per class id. Each request carries the class id under getClassIdKey() and,
 * when their names are not null, the page index (from 1) and page size; the broadcast on
 * getAction() echoes the class id under the same key.
 */
public abstract class FenYeMapLoader<T> {

	private static final int FIRST_PAGE = 1;
	private static final int PAGE_SIZE = 20;

	private Context mContext;
	private NetRefreshBean mRefreshTime;
	/**
	 * Lists and loaders are created lazily per class id; HashMap also accepts a null id.
	 */
	private HashMap<String, ArrayList<T>> mLists = new HashMap<String, ArrayList<T>>();
	private HashMap<String, PageLoader> mLoaders = new HashMap<String, PageLoader>();

	public FenYeMapLoader(Context context) {
		mContext = context;
	}

	protected abstract String getClassIdKey();

	protected abstract DownloadCheckTask initDownloadTask();

	protected abstract String getPageIndexNameOnWeb();

	protected abstract String getPageCountNameOnWeb();

	/** null skips the item. */
	public abstract T onParseBean(JSONObject json);

	public void setRefreshTime(NetRefreshBean refreshTime) {
		mRefreshTime = refreshTime;
	}

	public String getAction() {
		return LoadUtils.getAction(mContext, this);
	}

	/** Never null: one list per class id, kept and updated in place. */
	public ArrayList<T> get(String classId) {
		return list(classId);
	}

	private ArrayList<T> list(String classId) {
		ArrayList<T> list = mLists.get(classId);
		if (list == null) {
			list = new ArrayList<T>();
			mLists.put(classId, list);
		}
		return list;
	}

	public NetLoader.EnumLoadingStatus getLoadingStatus(String classId) {
		PageLoader loader = mLoaders.get(classId);
		return loader == null ? NetLoader.EnumLoadingStatus.UnLoad : loader.getLoadingStatus();
	}

	/** Loads the next page (the first one the first time). */
	public void loadResource(String classId) {
		load(classId, false);
	}

	/** Loads the first page again; it replaces the list once it arrives. */
	public void refreshResource(String classId) {
		load(classId, true);
	}

	private void load(String classId, boolean refresh) {
		PageLoader loader = mLoaders.get(classId);
		if (loader == null) {
			loader = new PageLoader(mContext, classId);
			mLoaders.put(classId, loader);
		}
		// While a request is still under way the call does nothing and sends no broadcast, so
		// repeated calls don't fetch a page twice.
		if (loader.getLoadingStatus() == NetLoader.EnumLoadingStatus.Loading) {
			return;
		}
		loader.setRefreshTime(mRefreshTime);
		// without paging every answer is the whole list
		loader.mPage = refresh || getPageIndexNameOnWeb() == null ? FIRST_PAGE : loader.mNextPage;
		HashMap<String, String> params = new HashMap<String, String>();
		if (getClassIdKey() != null) {
			params.put(getClassIdKey(), classId);
		}
		loader.loadWithParams(params);
	}

	/** The house format: {"status":"ok","data":[...]}, each item through onParseBean. */
	protected Result<ArrayList<T>> onParse(String text) {
		Result<ArrayList<T>> result = new Result<ArrayList<T>>();
		result.mBean = new ArrayList<T>();
		try {
			JSONObject json = new JSONObject(text);
			// Any other status fails with the "message" field, or null if it is absent. An item
			// that is not an object throws, and the whole page fails with the exception text.
			if ("ok".equals(json.optString("status"))) {
				JSONArray data = json.optJSONArray("data");
				// A missing data array still counts as success, with an empty list.
				for (int i = 0; data != null && i < data.length(); i++) {
					T bean = onParseBean(data.getJSONObject(i));
					if (bean != null) {
						result.mBean.add(bean);
					}
				}
				result.mIsSuccess = true;
			} else {
				result.mMessage = json.optString("message", null);
			}
		} catch (JSONException e) {
			result.mMessage = e.toString();
		}
		return result;
	}

	/**
	 * A page arrived (objects[0] is its index): the first page replaces the class id's list, later
	 * ones are appended.
	 */
	protected void onDataRefresh(String classId, ArrayList<T> newT, Object... objects) {
		ArrayList<T> list = list(classId);
		// objects[0] is the boxed mPage, compared by value; with no objects the page is appended.
		if (objects.length > 0 && Integer.valueOf(FIRST_PAGE).equals(objects[0])) {
			list.clear();
		}
		list.addAll(newT);
	}

	private class PageLoader extends NetLoader {

		private String mClassId;
		private int mPage = FIRST_PAGE;
		private int mNextPage = FIRST_PAGE;

		PageLoader(Context context, String classId) {
			super(context);
			mClassId = classId;
		}

		@Override
		public String getAction() {
			return FenYeMapLoader.this.getAction();
		}

		@Override
		public DownloadCheckTask initDownloadTask() {
			DownloadCheckTask task = FenYeMapLoader.this.initDownloadTask();
			// Page index and size are added only for the names the subclass gives, and the size is
			// always 20.
			if (getPageIndexNameOnWeb() != null) {
				task.addParams(getPageIndexNameOnWeb(), String.valueOf(mPage));
			}
			if (getPageCountNameOnWeb() != null) {
				task.addParams(getPageCountNameOnWeb(), String.valueOf(PAGE_SIZE));
			}
			return task;
		}

		@Override
		public String parse(String result, Object... objects) {
			Result<ArrayList<T>> r = onParse(result);
			if (r == null || !r.mIsSuccess) {
				return r == null ? null : r.mMessage;
			}
			mNextPage = mPage + 1;
			// mPage is passed as the page index that onDataRefresh checks; a null bean list
			// becomes an empty one, so addAll never gets null.
			onDataRefresh(mClassId, r.mBean == null ? new ArrayList<T>() : r.mBean, mPage);
			// "OK" is the marker NetLoader checks before caching the answer and reporting success.
			return "OK";
		}
	}
}
