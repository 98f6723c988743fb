package com.lf.entry.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.lf.entry.Entry;
import com.lf.entry.EntryManager;

/**
 * Pushed messages: the entries of a list, each shown once as a notification that opens the
 * entry.
 */
public class Push {

	private static final String CHANNEL = "push";
	private static Push mInstance;
	private Context mContext;
	private SharedPreferences mPreferences;
	private String mListId;

	private Push(Context context) {
		mContext = context.getApplicationContext();
		mPreferences = mContext.getSharedPreferences("push_shown", Context.MODE_PRIVATE);
	}

	public static Push getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Push(context);
		}
		return mInstance;
	}

	public void init(String listId) {
		mListId = listId;
		mContext.registerReceiver(mReceiver, new IntentFilter(EntryManager.getInstance(mContext).getAction()));
		EntryManager.getInstance(mContext).load(listId);
	}

	private void notifyNew() {
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
		}
		for (Entry entry : EntryManager.getInstance(mContext).get(mListId)) {
			Intent intent = EntryManager.getInstance(mContext).getIntent(mContext, entry);
			if (mPreferences.getBoolean(entry.getId(), false)) {
				continue;
			}
			mPreferences.edit().putBoolean(entry.getId(), true).commit();
			Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(mContext, CHANNEL)
					: new Notification.Builder(mContext);
			builder.setSmallIcon(mContext.getApplicationInfo().icon).setContentTitle(entry.getText())
					.setContentText(entry.getSubText()).setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(mContext, entry.getId().hashCode(), intent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			manager.notify(entry.getId().hashCode(), builder.build());
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListId.equals(intent.getStringExtra("id")) && intent.getBooleanExtra("status", false)) {
				notifyNew();
			}
		}
	};
}
