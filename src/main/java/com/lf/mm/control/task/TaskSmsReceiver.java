/*
 * Keeps a newest-first list of SMS messages for checking task SMS conditions. refresh replaces the
 * list with the inbox contents, onReceive puts newly received messages in front, and each change
 * hands the listener a copy. Receiving messages requires register, with a later unRegister on the
 * same context.
 */
package com.lf.mm.control.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信监听: 读收件箱并接收新短信, 用于验证任务的短信条件
 */
public class TaskSmsReceiver extends BroadcastReceiver {
	private Context mContext;
	private TaskSmsListener mListener;
	private List<SmsInfo> mSmsList = new ArrayList<SmsInfo>();

	public TaskSmsReceiver(Context context) {
		mContext = context;
	}

	public void register(Context context) {
		context.registerReceiver(this, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
	}

	public void unRegister(Context context) {
		context.unregisterReceiver(this);
	}

	public void setSmsListener(TaskSmsListener listener) {
		mListener = listener;
	}

	/**
	 * 重新读取收件箱最近的短信
	 */
	public void refresh() {
		List<SmsInfo> list = new ArrayList<SmsInfo>();
		Cursor cursor = null;
		try {
			// Rows are sorted newest first by date, and at most 50 are read; if an exception stops
			// the loop, the rows read so far are kept.
			cursor = mContext.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "address", "body" }, null, null, "date desc");
			while (cursor != null && cursor.moveToNext() && list.size() < 50) {
				list.add(new SmsInfo(cursor.getString(0), cursor.getString(1)));
			}
		} catch (Exception e) {
			// 没有读短信权限
		} finally {
			if (cursor != null)
				cursor.close();
		}
		mSmsList = list;
		notifyChange();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		for (SmsMessage msg : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			// Inserting at index 0 keeps the newest-first order that refresh set up.
			mSmsList.add(0, new SmsInfo(msg.getOriginatingAddress(), msg.getMessageBody()));
		}
		notifyChange();
	}

	private void notifyChange() {
		if (mListener != null)
			mListener.onChange(new ArrayList<SmsInfo>(mSmsList));
	}

	public static class SmsInfo {
		private String address;
		private String body;

		public SmsInfo(String address, String body) {
			// A null address or body becomes "", so callers can match text without null checks.
			this.address = address == null ? "" : address;
			this.body = body == null ? "" : body;
		}

		public String getAddress() {
			return address;
		}

		public String getBody() {
			return body;
		}
	}

	public interface TaskSmsListener {
		void onChange(List<SmsInfo> list);
	}
}
