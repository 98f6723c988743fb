/*
 * Three NumberPicker wheels of equal weight side by side. A change to the year or month wheel
 * calls fitDays, which sets the day wheel's maximum to that month's length.
 */
package com.lf.view.tools.wheel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Date picker of three wheels: year, month, day. getTime gives "year-month-day" without leading
 * zeros, e.g. "1996-1-1"; months count from 1.
 */
public class TimePickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {

	private NumberPicker mYear;
	private NumberPicker mMonth;
	private NumberPicker mDay;

	public TimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// The year wheel runs from 1900 to the year the view was built in.
		mYear = addWheel(1900, Calendar.getInstance().get(Calendar.YEAR));
		mMonth = addWheel(1, 12);
		mDay = addWheel(1, 31);
		mYear.setOnValueChangedListener(this);
		mMonth.setOnValueChangedListener(this);
	}

	private NumberPicker addWheel(int min, int max) {
		NumberPicker wheel = new NumberPicker(getContext());
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	public void updateTime(int year, int month, int day) {
		mYear.setValue(year);
		mMonth.setValue(month);
		// setValue does not notify the value-change listener, so the day range is fitted here,
		// between month and day; that way a day such as 29 in a leap-year February is within range
		// when it is set.
		fitDays();
		mDay.setValue(day);
	}

	public String getTime() {
		return mYear.getValue() + "-" + mMonth.getValue() + "-" + mDay.getValue();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		fitDays();
	}

	/** The day wheel ends at the last day of the chosen month. */
	private void fitDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar counts months from 0, hence the minus one, and clear drops the time fields;
		// e.g. year 2000 with month 2 gives 29, and year 1900 with month 2 gives 28.
		calendar.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		mDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}
