/*
 * Stacks the pages of a ViewPager instead of laying them side by side. Each call first pulls the
 * page back by position widths, which cancels the pager's own placement. The branch for its
 * position then sets alpha, scale and translation. A page between -1 and 0 slides away at full
 * size. Pages up to numberOfStacked - 1 sit behind it, shrunk and shifted, and every other page is
 * made transparent.
 */
package com.lf.moneylock.lockscreen.view.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Lays the pages of a FlippableStackView out as a stack: the current page on top follows the
 * finger off the screen, the next numberOfStacked - 1 pages lie beneath it, each a little smaller
 * and peeking out further along the orientation; pages beyond are hidden.
 */
public class StackPageTransformer implements ViewPager.PageTransformer {

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	/** Scale lost per stacked page. */
	private static final float SCALE_STEP = 0.05f;
	/** Part of the page size each stacked page peeks out. */
	private static final float OFFSET_STEP = 0.03f;

	private int mNumberOfStacked;
	private Orientation mOrientation;

	public StackPageTransformer(int numberOfStacked, Orientation orientation) {
		mNumberOfStacked = numberOfStacked;
		mOrientation = orientation;
	}

	@Override
	public void transformPage(View page, float position) {
		boolean vertical = mOrientation == Orientation.VERTICAL;
		int size = vertical ? page.getHeight() : page.getWidth();
		// The pager places page n at n page widths; the translation undoes that, then places the
		// page along the orientation.
		page.setTranslationX(-position * page.getWidth());
		page.setTranslationY(0);
		// With numberOfStacked 3, positions 0, 1 and 2 stay visible; a page at -1 has fully left,
		// and one at 3 or beyond is transparent.
		if (position <= -1 || position >= mNumberOfStacked) {
			page.setAlpha(0);
		} else if (position <= 0) {
			page.setAlpha(1);
			page.setScaleX(1);
			page.setScaleY(1);
			if (vertical) {
				page.setTranslationY(position * size);
			} else {
				page.setTranslationX(0);
			}
		} else {
			// At position 1 with size 1000 the scale is 0.95 and the shift 25 + 30 = 55 px, so the
			// page spans 80 to 1030 and shows 30 px past the top page; position 2 gives 0.9, 110
			// px and 60 px.
			float scale = 1 - SCALE_STEP * position;
			page.setAlpha(1);
			page.setScaleX(scale);
			page.setScaleY(scale);
			// Shifted so that the scaled page's far edge peeks out beyond the one above it.
			float shift = size * (1 - scale) / 2 + OFFSET_STEP * size * position;
			if (vertical) {
				page.setTranslationY(shift);
			} else {
				page.setTranslationX(-position * page.getWidth() + shift);
			}
		}
	}
}
