/*
 * Shows a date as three NumberPicker drums laid side by side in equal widths. mYear, mMonth and
 * mDay hold the date the drums show. Each turn of a drum by the user copies all three drum values
 * back into those fields. update() then narrows the day drum to the month and writes the fields
 * onto the drums. The setters only store a value until init() has built the drums, and init()
 * replaces the stored values with today's date.
 */
package com.quanovo.libv2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * A date picker of three drums: year, month (1 to 12) and day, whose range follows the month.
 * Set the year bounds and font size, call init() to build the drums, then set the date. The
 * listener hears each change the user makes, with a null DatePicker and a 1-based month.
 */
public class DateDrumPicker extends LinearLayout
{
	private int mMinYear = 1900;
	private int mMaxYear = 2100;
	private float mTextSize;
	private int mYear;
	private int mMonth;
	private int mDay;
	private NumberPicker mYearPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mDayPicker;
	private DatePicker.OnDateChangedListener mListener;

	public DateDrumPicker(Context context) {
		super(context);
	}

	public DateDrumPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMinYear(int year) {
		mMinYear = year;
	}

	public void setMaxYear(int year) {
		mMaxYear = year;
	}

	/**
	 * In pixels.
	 */
	public void setTextFontSize(float size) {
		mTextSize = size;
	}

	public void init() {
		removeAllViews();
		setOrientation(HORIZONTAL);
		Calendar today = Calendar.getInstance();
		// Today's year is clamped into the bounds, so with bounds 1990 to 2020 and today in 2025
		// the year drum starts at 2020.
		mYear = Math.max(mMinYear, Math.min(mMaxYear, today.get(Calendar.YEAR)));
		mMonth = today.get(Calendar.MONTH) + 1;
		mDay = today.get(Calendar.DAY_OF_MONTH);
		mYearPicker = drum(mMinYear, mMaxYear);
		mMonthPicker = drum(1, 12);
		mDayPicker = drum(1, 31);
		// One listener serves all three drums, since a change of year or month can shorten the day
		// range as well as the day itself.
		NumberPicker.OnValueChangeListener l = (picker, oldVal, newVal) -> {
			mYear = mYearPicker.getValue();
			mMonth = mMonthPicker.getValue();
			mDay = mDayPicker.getValue();
			update();
			if (mListener != null) {
				mListener.onDateChanged(null, mYear, mMonth, mDay);
			}
		};
		mYearPicker.setOnValueChangedListener(l);
		mMonthPicker.setOnValueChangedListener(l);
		mDayPicker.setOnValueChangedListener(l);
		update();
	}

	public void setYear(int year) {
		mYear = year;
		update();
	}

	public void setMonth(int month) {
		mMonth = month;
		update();
	}

	public void setDay(int day) {
		mDay = day;
		update();
	}

	public void setOnDateChangedListener(DatePicker.OnDateChangedListener l) {
		mListener = l;
	}

	private NumberPicker drum(int min, int max) {
		NumberPicker p = new NumberPicker(getContext());
		p.setMinValue(min);
		p.setMaxValue(max);
		if (mTextSize > 0) {
			p.setTextSize(mTextSize);
		}
		addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return p;
	}

	// 日の範囲を年月に合わせ、各ドラムに現在値を表示する
	private void update() {
		if (mDayPicker == null) {
			return;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months count from 0, hence mMonth - 1. clear() leaves only the year and month
		// in play, so year 2024 with month 2 gives a maximum of 29.
		c.set(mYear, mMonth - 1, 1);
		mDayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
		mYearPicker.setValue(mYear);
		mMonthPicker.setValue(mMonth);
		mDayPicker.setValue(mDay);
		// The day drum may not keep a day past its new maximum, so the shown value is read back
		// into mDay.
		mDay = mDayPicker.getValue();
	}
}
