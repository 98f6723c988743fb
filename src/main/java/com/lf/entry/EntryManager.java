package com.lf.entry;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.StringUtil;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadListener;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.view.tools.activity.WebActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists of entries by list id, loaded from the server (https://api.example/entry/getEntries.json
 * ?list_id=..&user_id=..). get(id) always returns the same list object, refilled in place when a
 * load succeeds; the last good answer of each list is kept for the next start (init). Each load
 * ends with a broadcast on getAction() with the list id in "id" and "status" (boolean).
 */
public class EntryManager {

	private static final String URL = "https://api.example/entry/getEntries.json";
	private static EntryManager mInstance;
	private Context mContext;
	private SharedPreferences mPreferences;
	private HashMap<String, ArrayList<Entry>> mLists = new HashMap<String, ArrayList<Entry>>();
	private String mUserId = "";
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private EntryManager(Context context) {
		mContext = context.getApplicationContext();
		mPreferences = mContext.getSharedPreferences("entry_lists", Context.MODE_PRIVATE);
	}

	public static EntryManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new EntryManager(context);
		}
		return mInstance;
	}

	/**
	 * Restores the lists kept from the last run.
	 */
	public void init() {
		for (String listId : mPreferences.getAll().keySet()) {
			fill(listId, mPreferences.getString(listId, null));
		}
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getAction() {
		return mContext.getPackageName() + ".entry.load";
	}

	public ArrayList<Entry> get(String listId) {
		ArrayList<Entry> list = mLists.get(listId);
		if (list == null) {
			list = new ArrayList<Entry>();
			mLists.put(listId, list);
		}
		return list;
	}

	public void load(final String listId) {
		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		task.mId = task.mTag = "entry_" + listId + "_" + System.currentTimeMillis();
		try {
			task.mUrl = URL + "?list_id=" + URLEncoder.encode(listId, "UTF-8") + "&user_id="
					+ URLEncoder.encode(mUserId, "UTF-8");
		} catch (Exception e) {
			task.mUrl = URL + "?list_id=" + listId;
		}
		DownloadCenter.getInstance(mContext).start(task, new DownloadListener() {

			@Override
			public void onDownloadStart(DownloadTask task) {
			}

			@Override
			public void onDownloadRefresh(DownloadTask task, int progress) {
			}

			@Override
			public void onDownloadPause(DownloadTask task) {
			}

			@Override
			public void onDownloadOver(int flag, DownloadTask task, InputStream is) {
				String text = null;
				try {
					text = is == null ? null : StringUtil.from(is);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String content = text;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						boolean ok = fill(listId, content);
						if (ok) {
							mPreferences.edit().putString(listId, content).commit();
						}
						Intent intent = new Intent(getAction());
						intent.putExtra("id", listId);
						intent.putExtra("status", ok);
						mContext.sendBroadcast(intent);
					}
				});
			}
		});
	}

	/** Refills the list from a server answer; false when the answer is not a good one. */
	private boolean fill(String listId, String content) {
		try {
			JSONObject json = new JSONObject(content);
			if (!"ok".equals(json.getString("status"))) {
				return false;
			}
			JSONArray array = json.getJSONArray("data");
			ArrayList<Entry> entries = new ArrayList<Entry>();
			for (int i = 0; i < array.length(); i++) {
				entries.add(new Entry(array.getJSONObject(i)));
			}
			get(listId).clear();
			get(listId).addAll(entries);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The intent that opens the entry, to start with FLAG_ACTIVITY_NEW_TASK: a web address in
	 * WebActivity, the entry's own intent otherwise, and the app itself when the entry names
	 * nothing.
	 */
	public Intent getIntent(Context context, Entry entry) {
		Intent intent = entry.getIntent();
		Uri uri = intent.getData();
		if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("showUri", uri.toString());
			intent.putExtra("title", entry.getText());
		} else if (intent.getAction() == null && uri == null) {
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public void goTo(Context context, Entry entry) {
		try {
			context.startActivity(getIntent(context, entry));
		} catch (Exception e) {
			// an action no activity of this device takes
			e.printStackTrace();
		}
	}

	/**
	 * Lets go of the loaded entries; the lists stay usable and fill again on the next load.
	 */
	public void release() {
		for (ArrayList<Entry> list : mLists.values()) {
			list.clear();
		}
	}
}
