package com.lf.entry.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.view.tools.imagecache.MyImageView;

import java.util.ArrayList;

/**
 * Banner pager of the entries of list "7": it loads them itself once shown, shows each entry's
 * image and opens the entry on a tap. Hidden (with its indicator) while the list is empty.
 */
public class Banner extends ViewPager {

	private static final String LIST_ID = "7";
	private CircleFlowIndicator mIndicator;
	private ArrayList<Entry> mEntries;

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEntries = EntryManager.getInstance(context).get(LIST_ID);
		setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return mEntries.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final Entry entry = mEntries.get(position);
				MyImageView image = new MyImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImagePath(entry.getImageUrl());
				image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EntryManager.getInstance(getContext()).goTo(getContext(), entry);
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		});
		addOnPageChangeListener(new SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				refreshIndicator();
			}
		});
		refresh();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		refresh();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getContext().registerReceiver(mReceiver, new IntentFilter(EntryManager.getInstance(getContext()).getAction()));
		EntryManager.getInstance(getContext()).load(LIST_ID);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(mReceiver);
	}

	private void refresh() {
		getAdapter().notifyDataSetChanged();
		setVisibility(mEntries.isEmpty() ? GONE : VISIBLE);
		if (mIndicator != null) {
			mIndicator.setVisibility(getVisibility());
		}
		refreshIndicator();
	}

	private void refreshIndicator() {
		if (mIndicator != null) {
			mIndicator.setPages(mEntries.size(), getCurrentItem());
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (LIST_ID.equals(intent.getStringExtra("id"))) {
				refresh();
			}
		}
	};
}
