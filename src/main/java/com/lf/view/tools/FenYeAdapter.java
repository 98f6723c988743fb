/*
 * Adapts a caller-owned list, the same object that was passed in, plus one trailing footer row
 * whose text follows mLoadType, mNoMore and mAskedSize. Showing the footer in the loading state
 * records the row count and posts onLoad. The caller then appends rows and calls
 * notifyDataSetChanged, which compares the new count with the recorded one. That comparison
 * decides whether the footer may ask again or shows that there is no more. setLoadType switches
 * the footer to the refresh or failed text.
 */
package com.lf.view.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of a paged list: the rows of the list plus a footer row showing the load state. Load
 * type 0: the footer asks the OnLoadListener for the next page when it comes into view, again
 * after each answer that added rows (one that added none means there is no more); 1: a refresh is
 * running; 3: the load failed, a tap on the footer tries again. notifyDataSetChanged (an answer)
 * goes back to type 0. Row clicks go to the item click listener.
 */
public abstract class FenYeAdapter<T> extends BaseAdapter {

	public interface OnLoadListener {
		void onLoad();
	}

	private Context mContext;
	private ArrayList<T> mList;
	private OnLoadListener mOnLoadListener;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private int mLoadType = 0;
	/** Row count when the footer last asked for a page; -1 when it may ask. */
	private int mAskedSize = -1;
	/** The last answer added no rows. */
	private boolean mNoMore = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public FenYeAdapter(Context context, ArrayList<T> list) {
		mContext = context;
		mList = list;
	}

	public abstract View getView(int position, View convertView);

	public Context getContext() {
		return mContext;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setLoadType(int type) {
		mLoadType = type;
		// A refresh starts the list again; a failure may be tried again.
		mAskedSize = type == 1 ? 0 : -1;
		mNoMore = false;
		// super is called because the override would reset the type to 0 at once.
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		mLoadType = 0;
		// With 20 rows the footer asks and records 20; an answer bringing 30 rows resets the
		// record so the footer asks again, while one leaving 20 sets mNoMore. After a refresh the
		// record is 0, so any rows reopen asking and an empty list shows no more.
		if (mList.size() > mAskedSize) {
			mAskedSize = -1;
			mNoMore = false;
		} else if (mAskedSize != -1) {
			mNoMore = true;
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The extra count is the footer; getItem is valid only below the list size.
		return mList.size() + 1;
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Separate view types keep a row's convertView from reaching the footer, so the TextView
		// cast below holds.
		return position < mList.size() ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (position < mList.size()) {
			// The subclass row builder must not return null; the listener is set again each time,
			// so a recycled view reports its new position.
			final View view = getView(position, convertView);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(parent instanceof AdapterView ? (AdapterView<?>) parent : null,
								view, position, position);
					}
				}
			});
			return view;
		}
		TextView footer = (TextView) convertView;
		if (footer == null) {
			footer = new TextView(mContext);
			footer.setGravity(Gravity.CENTER);
			int padding = UnitConvert.DpToPx(mContext, 12);
			footer.setPadding(padding, padding, padding, padding);
			footer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Attached once per footer and active only in the failed state; returning to
					// type 0 lets the next getView ask again.
					if (mLoadType == 3) {
						setLoadType(0);
					}
				}
			});
		}
		if (mLoadType == 1) {
			footer.setText("正在刷新...");
		} else if (mLoadType == 3) {
			footer.setText("加载失败，点击重试");
		} else if (mNoMore) {
			footer.setText("没有更多了");
		} else {
			footer.setText("正在加载...");
			if (mAskedSize == -1 && mOnLoadListener != null) {
				mAskedSize = mList.size();
				// Asked after the layout pass, since a load may change the list at once.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mOnLoadListener.onLoad();
					}
				});
			}
		}
		return footer;
	}
}
