package com.lf.mm.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 收益明细的日期条: Gallery, 轻点时先通知监听者, 再照常选中点到的一项
 */
public class MenuGallery extends Gallery {

	private SingleTapUpListener mSingleTapUpListener;

	public MenuGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnSingleTapUpListener(SingleTapUpListener listener) {
		mSingleTapUpListener = listener;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mSingleTapUpListener != null) {
			mSingleTapUpListener.onSingleTapUp();
		}
		return super.onSingleTapUp(e);
	}

	public interface SingleTapUpListener {
		public void onSingleTapUp();
	}
}
