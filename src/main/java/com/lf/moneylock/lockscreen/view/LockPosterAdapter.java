/*
 * Pages lock-screen posters from a caller-owned list, with each item read as InformationForLock.
 * It uses a fixed pool of inflated item layouts reused by position modulo the pool size. getData
 * returns the same list object, so callers edit it in place and then call notifyDataSetChanged.
 * Returning POSITION_NONE makes every page rebuild after that call.
 */
package com.lf.moneylock.lockscreen.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lf.app.App;
import com.lf.moneylock.infomation.Information;
import com.lf.moneylock.infomation.InformationForLock;
import com.lf.view.tools.imagecache.MyImageView;

import java.util.ArrayList;

public class LockPosterAdapter extends PagerAdapter{
	private Context mContext;
	private ArrayList<Information> mInformations;
	private ArrayList<RelativeLayout> mItemViews = new ArrayList<>();
	/**
	 * Positions that share a pool slot are eight apart. This lets the fragment's limit of two
	 * pages on each side work without reusing a slot that is still attached.
	 */
	private int mImageCount = 8;
	private int mMarginTop = 0;
	public LockPosterAdapter(Context context, ArrayList<Information> informations) {
		super();
		mContext = context;
		mInformations = informations;
		for(int i = 0; i < mImageCount; i++) {
			RelativeLayout itemView = (RelativeLayout) View.inflate(mContext, App.layout("ml_layout_item_lock_adimage"), null);
			mItemViews.add(itemView);
		}

	}
	public InformationForLock getItem(int position) {
		return (InformationForLock) mInformations.get(position);
	}

	@Override
	public int getCount() {
		return mInformations.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, position 10 reuses slot 2, and the image path is reset so the view shows
		// page 10's poster.
		RelativeLayout itemView = mItemViews.get(position % mImageCount);
		MyImageView image = (MyImageView) itemView.getChildAt(0);
		image.setImagePath(getItem(position).mPosterUrl);
		image.setDrawingCacheEnabled(true);

		container.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return itemView;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is removed by its pool slot, found from the position.
		container.removeView(mItemViews.get(position % mImageCount));
	}
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	public ViewGroup getChild(int pos) {
		return mItemViews.get(pos % mImageCount);
	}

	public ArrayList<Information> getData() {
		return mInformations;
	}

}
