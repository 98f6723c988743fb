/*
 * Drives a horizontal slide-to-unlock gesture: the touch listener drags the touched view along its
 * parent, tracks which of three zones it is in, and swaps the icon images found in the parent by
 * drawable name as the zone changes. DOWN saves the start time and positions that MOVE and UP read
 * back. MOVE fires an enter or leave callback only when the zone changes. UP calls one of the two
 * abstract unlock hooks, or restores the idle icons, and then puts the view back. Subclasses
 * supply the unlock actions, and init sets a left icon name other than the default.
 */
package com.lf.moneylock.lockscreen.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lf.app.App;

/**
 * lockView的HomeButton，BackButton，UnlockView的交互帮助方法
 *
 */
public abstract class UnlockHelper implements View.OnTouchListener {

    /**
     * 使用百分比，UnLockArea最小为两边,最大为0,出现回弹实现
     */
    private float mUnLockAreaPercentage = 0.33f;

    /**
     * Changed only by MOVE and reset to 0 by UP and CANCEL; comparing against it makes each enter
     * or leave callback fire once per crossing rather than on every MOVE.
     */
    private int mArea = 0;// 0为中间，1为左边，2为右边
    /**
     * Raw finger X and view X saved at DOWN; MOVE offsets the saved view X by how far the finger
     * has travelled since then, so the grab point stays under the finger.
     */
    private float mViewDownX, mDownX, mNewX;

    /**
     * The callbacks strip the res/ prefix and add a state suffix, so the default gives
     * ml_lock_left_icon_normal, _pressed or _selected.
     */
    private String mLeftUrl = "res/ml_lock_left_icon";

    /**
     * Time of the last DOWN, read at UP to tell a short tap from a drag.
     */
    private long mClickTime;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean rs = true;
        // The parent bounds the drag and is the root the callbacks search for the icon views by
        // id.
        ViewGroup vg = (ViewGroup) v.getParent();

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 直接处理的坐标
            mNewX = mViewDownX + (event.getRawX() - mDownX);
            // Clamp to the range from 0 to parent width minus view width; with a 1000 px parent
            // and a 100 px view, a move that would reach 950 stops at 900.
            mNewX = mNewX < 0 ? 0 : mNewX;
            mNewX = mNewX > vg.getWidth() - v.getWidth() ? vg.getWidth() - v.getWidth() : mNewX;
            v.setX(mNewX);

            // Left zone: the view's right edge is left of 33% of the parent, so for a 1000 px
            // parent and a 100 px view X must be below 230; the next branch's right zone needs the
            // left edge past 67%, that is X above 670.
            if (mNewX + v.getWidth() < ((vg.getWidth() * mUnLockAreaPercentage))) {
                if (mArea != 1) {
                    onGoIntoLeft(vg);
                    mArea = 1;
                }
            } else if (mNewX > vg.getWidth() - (vg.getWidth() * mUnLockAreaPercentage)) {
                if (mArea != 2) {
                    onGoIntoRight(vg);
                    mArea = 2;
                }
            } else {
                // Between the zones, only a view that was inside a zone triggers the matching
                // leave callback; moving within the middle does nothing.
                if (mArea == 1) {
                    onGoOutFromLeft(vg);
                    mArea = 0;
                } else if (mArea == 2) {
                    onGoOutFromRight(vg);
                    mArea = 0;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // DOWN stores the values that MOVE and UP rely on, then shows the pressed icons and
            // the visible arrows.
            mClickTime = System.currentTimeMillis();
            mDownX = event.getRawX();
            mViewDownX = v.getX();
            onTouchUnlock(vg);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // The zone reached by the last MOVE decides the outcome; releasing in the middle only
            // restores the idle icons.
            if (mArea == 1) {
                onUnlockLeft();
            } else if (mArea == 2) {
                onUnlockRight();
            } else {
                onUpUnlock(vg);
            }
            mArea = 0;
            // The view snaps back to its start position whether or not the slide unlocked.
            v.setX(mViewDownX);
            long diff = System.currentTimeMillis() - mClickTime;
            // Returning false passes this UP on to the view's own onTouchEvent instead of
            // consuming it.
            if (diff < 150) {
                //点击事件短，直接返回不拦截
                rs = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A drag the system takes away unlocks nothing; the view and icons go back as at UP.
            onUpUnlock(vg);
            mArea = 0;
            v.setX(mViewDownX);
        }

        // Sent on every event, so an ancestor such as a paging container cannot take over the
        // drag.
        v.getParent().requestDisallowInterceptTouchEvent(true);

        return rs;
    }

    /**
     * 初始化
     *
     * @param view
     */
    public void init(View view, String url) {
        // Stores the left icon name used by every later state change, then shows the same idle
        // icons and hidden arrows as onUpUnlock.
        mLeftUrl = url;
        ((ImageView) view.findViewById(App.id("lock_image_ad_icon"))).setImageDrawable(App
                .drawable(mLeftUrl.replace("res/", "") + "_normal"));
        view.findViewById(App.id("lock_image_left_arrow")).setVisibility(View.INVISIBLE);

        ((ImageView) view.findViewById(App.id("lock_image_unlock")))
                .setImageDrawable(App.drawable("ml_lock_slide_icon_normal_no_quick_launcher"));
        view.findViewById(App.id("lock_image_right_arrow")).setVisibility(View.INVISIBLE);

        ((ImageView) view.findViewById(App.id("lock_image_home")))
                .setImageDrawable(App.drawable("ml_lock_right_icon_normal"));
    }

    /**
     * 在有可能解锁的情况下，按下事件
     *
     * @param view
     */
    public void onTouchUnlock(View view) {
        ((ImageView) view.findViewById(App.id("lock_image_ad_icon"))).setImageDrawable(App
                .drawable(mLeftUrl.replace("res/", "") + "_pressed"));
        // The arrows show only while the finger is down outside both zones; entering a zone or
        // lifting hides them.
        view.findViewById(App.id("lock_image_left_arrow")).setVisibility(View.VISIBLE);

        ((ImageView) view.findViewById(App.id("lock_image_unlock")))
                .setImageDrawable(App.drawable("ml_lock_slide_icon_pressed_no_quick_launcher"));
        view.findViewById(App.id("lock_image_right_arrow")).setVisibility(View.VISIBLE);

        ((ImageView) view.findViewById(App.id("lock_image_home")))
                .setImageDrawable(App.drawable("ml_lock_right_icon_pressed"));
    }

    /**
     * 在不需要解锁的情况下，抬起事件
     *
     * @param view
     */
    public void onUpUnlock(View view) {
        ((ImageView) view.findViewById(App.id("lock_image_ad_icon"))).setImageDrawable(App
                .drawable(mLeftUrl.replace("res/", "") + "_normal"));
        view.findViewById(App.id("lock_image_left_arrow")).setVisibility(View.INVISIBLE);

        ((ImageView) view.findViewById(App.id("lock_image_unlock")))
                .setImageDrawable(App.drawable("ml_lock_slide_icon_normal_no_quick_launcher"));
        view.findViewById(App.id("lock_image_right_arrow")).setVisibility(View.INVISIBLE);

        ((ImageView) view.findViewById(App.id("lock_image_home")))
                .setImageDrawable(App.drawable("ml_lock_right_icon_normal"));
    }

    /**
     * 在解锁情况下，进入右边解锁区域事件
     *
     * @param view
     */
    public void onGoIntoRight(View view) {
        ((ImageView) view.findViewById(App.id("lock_image_ad_icon"))).setImageDrawable(App
                .drawable(mLeftUrl.replace("res/", "") + "_pressed"));
        // Entering the right zone marks the center and home icons selected, while the left icon
        // stays pressed.
        view.findViewById(App.id("lock_image_left_arrow")).setVisibility(View.INVISIBLE);

        ((ImageView) view.findViewById(App.id("lock_image_unlock")))
                .setImageDrawable(App.drawable("ml_lock_slide_icon_selected_no_quick_launcher"));
        view.findViewById(App.id("lock_image_right_arrow")).setVisibility(View.INVISIBLE);

        ((ImageView) view.findViewById(App.id("lock_image_home")))
                .setImageDrawable(App.drawable("ml_lock_right_icon_selected"));

    }

    /**
     * 在解锁情况下，进入左边解锁区域事件
     *
     * @param view
     */
    public void onGoIntoLeft(View view) {
        ((ImageView) view.findViewById(App.id("lock_image_ad_icon"))).setImageDrawable(App
                .drawable(mLeftUrl.replace("res/", "") + "_selected"));
        // Mirror of the right zone: the left icon becomes selected, while the home icon stays
        // pressed.
        view.findViewById(App.id("lock_image_left_arrow")).setVisibility(View.INVISIBLE);

        ((ImageView) view.findViewById(App.id("lock_image_unlock")))
                .setImageDrawable(App.drawable("ml_lock_slide_icon_selected_no_quick_launcher"));
        view.findViewById(App.id("lock_image_right_arrow")).setVisibility(View.INVISIBLE);

        ((ImageView) view.findViewById(App.id("lock_image_home")))
                .setImageDrawable(App.drawable("ml_lock_right_icon_pressed"));

    }

    /**
     * 在解锁情况下，从右边解锁区域出来
     *
     * @param view
     */
    public void onGoOutFromRight(View view) {
        ((ImageView) view.findViewById(App.id("lock_image_ad_icon"))).setImageDrawable(App
                .drawable(mLeftUrl.replace("res/", "") + "_pressed"));
        // Leaving either zone restores the same pressed look as onTouchUnlock.
        view.findViewById(App.id("lock_image_left_arrow")).setVisibility(View.VISIBLE);

        ((ImageView) view.findViewById(App.id("lock_image_unlock")))
                .setImageDrawable(App.drawable("ml_lock_slide_icon_pressed_no_quick_launcher"));
        view.findViewById(App.id("lock_image_right_arrow")).setVisibility(View.VISIBLE);

        ((ImageView) view.findViewById(App.id("lock_image_home")))
                .setImageDrawable(App.drawable("ml_lock_right_icon_pressed"));
    }

    /**
     * 在解锁情况下，从左边解锁区域出来
     *
     * @param view
     */
    public void onGoOutFromLeft(View view) {
        ((ImageView) view.findViewById(App.id("lock_image_ad_icon"))).setImageDrawable(App
                .drawable(mLeftUrl.replace("res/", "") + "_pressed"));
        view.findViewById(App.id("lock_image_left_arrow")).setVisibility(View.VISIBLE);

        ((ImageView) view.findViewById(App.id("lock_image_unlock")))
                .setImageDrawable(App.drawable("ml_lock_slide_icon_pressed_no_quick_launcher"));
        view.findViewById(App.id("lock_image_right_arrow")).setVisibility(View.VISIBLE);

        ((ImageView) view.findViewById(App.id("lock_image_home")))
                .setImageDrawable(App.drawable("ml_lock_right_icon_pressed"));
    }

    /**
     * 在解锁情况下，滑到左边解锁区域，解锁
     */
    public abstract void onUnlockLeft();

    /**
     * 在解锁情况下，滑到右边解锁区域，解锁
     */
    public abstract void onUnlockRight();

}
