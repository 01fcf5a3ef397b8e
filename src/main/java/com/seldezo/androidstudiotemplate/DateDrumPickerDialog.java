/*
 * Modal date picker dialog whose onCreateDialog reads fields filled by the setters, so callers set
 * the date, range and listeners before showing it. The positive button passes the drum selection
 * to an optional check listener. On failure a fresh copy of the dialog opens at the last accepted
 * date; otherwise the selection becomes the accepted date and is reported. The negative button
 * reports the last accepted date unchanged.
 */
package com.seldezo.androidstudiotemplate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.quanovo.libv2.view.DateDrumPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date dialog backed by a DateDrumPicker. mYear/mMonth/mDay hold the last accepted date, with
 * months 1 to 12. mSelect* hold the drum's current selection; when all are unset they start from the
 * shown date, and otherwise change only through the picker listener or the setmSelect* setters.
 */
public class DateDrumPickerDialog extends DialogFragment {
	private OnClickListener onClickListener;
	private OnCheckFailedListener onCheckFailedListener;
	private Dialog mDialog;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mSelectYear;
	private int mSelectMonth;
	private int mSelectDay;
	private int mMinYear;
	private int mMaxYear;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceStatus) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.dialog_date_drum_picker, null);
		builder.setView(viewGroup);
		builder.setPositiveButton(R.string.search_send, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no check listener, status stays false, so any selection is accepted.
				boolean status = false;
				if (DateDrumPickerDialog.this.onCheckFailedListener != null) {
					status = DateDrumPickerDialog.this.onCheckFailedListener.OnCheckFailed(mSelectYear, mSelectMonth, mSelectDay,
							DateDrumPickerDialog.this.yyyymmddToDate(mSelectYear, mSelectMonth, mSelectDay));
				}
				if (status) {
					// The replacement carries over the range and listeners, and its selection is
					// reset to the last accepted date, so the rejected choice is discarded.
					DateDrumPickerDialog dateDrumPickerDialog = new DateDrumPickerDialog();
					dateDrumPickerDialog.setDate(mYear, mMonth, mDay);
					dateDrumPickerDialog.setmSelectYear(mYear);
					dateDrumPickerDialog.setmSelectMonth(mMonth);
					dateDrumPickerDialog.setmSelectDay(mDay);
					dateDrumPickerDialog.setMinYear(mMinYear);
					dateDrumPickerDialog.setMaxYear(mMaxYear);
					dateDrumPickerDialog.setOnClickListener(DateDrumPickerDialog.this.onClickListener);
					dateDrumPickerDialog.setOnCheckFailedListener(DateDrumPickerDialog.this.onCheckFailedListener);
					dateDrumPickerDialog.show(DateDrumPickerDialog.this.getActivity().getSupportFragmentManager(), null);
				} else {
					// The selection is committed before notifying, so the listener receives the
					// same values now held as the accepted date.
					mYear = mSelectYear;
					mMonth = mSelectMonth;
					mDay = mSelectDay;
					if (DateDrumPickerDialog.this.onClickListener != null) DateDrumPickerDialog.this.onClickListener.onPositiveButtonClick(mYear,
							mMonth, mDay, DateDrumPickerDialog.this.yyyymmddToDate(mYear, mMonth, mDay));
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
				}
			}
		});
		builder.setNegativeButton(R.string.search_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (DateDrumPickerDialog.this.onClickListener != null) DateDrumPickerDialog.this.onClickListener.onNegativeButtonClick(mYear,
						mMonth, mDay, DateDrumPickerDialog.this.yyyymmddToDate(mYear, mMonth, mDay));
				// mYear, mMonth and mDay are left as they were, so cancelling keeps the previous
				// date.
				if (mDialog != null) mDialog.dismiss();
			}
		});

		DateDrumPicker dateDrumPicker = DateDrumPicker.class.cast(viewGroup.findViewById(R.id.dialog_date_drum_picker));
		// Zero or negative bounds leave the picker's own year range in place.
		if (mMinYear > 0) dateDrumPicker.setMinYear(mMinYear);
		if (mMaxYear > 0) dateDrumPicker.setMaxYear(mMaxYear);
		dateDrumPicker.setTextFontSize(32);
		dateDrumPicker.init();
		dateDrumPicker.setYear(mYear);
		dateDrumPicker.setMonth(mMonth);
		dateDrumPicker.setDay(mDay);
		// All three being zero means no setmSelect* value was given. Seeding from the shown date
		// lets OK, pressed without moving the drum, return that date instead of zeros.
		if (mSelectYear == 0 && mSelectMonth == 0 && mSelectDay == 0) {
			mSelectYear = mYear;
			mSelectMonth = mMonth;
			mSelectDay = mDay;
		}
		dateDrumPicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Stored as the drum reports them; these are the values the positive button
				// validates and commits.
				mSelectYear = year;
				mSelectMonth = monthOfYear;
				mSelectDay = dayOfMonth;
			}
		});

		mDialog = builder.create();
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The back key and outside touches cannot close it, so only the two buttons end the
		// dialog.
		mDialog.setCancelable(false);
		mDialog.show();
		return mDialog;
	}

	/**
	 * Calendar.MONTH is zero-based, so January gives 0 and is stored as 1. A null date leaves the
	 * fields unchanged.
	 */
	public void setDate(Date date) {
		if (date != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			mYear = cal.get(Calendar.YEAR);
			mMonth = cal.get(Calendar.MONTH);
			mMonth++;
			mDay = cal.get(Calendar.DAY_OF_MONTH);
		}
	}

	/**
	 * month is expected as 1 to 12, matching the other setter.
	 */
	public void setDate(int year, int month, int day) {
		mYear = year;
		mMonth = month;
		mDay = day;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setOnCheckFailedListener(OnCheckFailedListener onCheckFailedListener) {
		this.onCheckFailedListener = onCheckFailedListener;
	}

    /**
     * Example: yyyy 2020, mm 3, dd 5 becomes Date(120, 2, 5), at midnight in the default time
     * zone. Out-of-range parts roll over into the next field.
     */
    @SuppressWarnings("deprecation")
    private Date yyyymmddToDate(int yyyy, int mm, int dd) {
        // 年は1900からのオフセット
        return new Date(yyyy - 1900, mm - 1, dd); // 月は0から始まることに注意
    }

	/**
	 * Positive receives the newly accepted values, negative the values that were accepted before.
	 */
	public interface OnClickListener {
		public void onPositiveButtonClick(int year, int month, int day, Date date);
		public void onNegativeButtonClick(int year, int month, int day, Date date);
	}
	
	public interface OnCheckFailedListener {
		/**
		 * 妥当性チェックを行います.
         * 引数は日付指定されている現在の値です.
		 *
		 * @return
		 * true = validation error<br>
		 * false = no error; success check
		 */
		public boolean OnCheckFailed(int year, int month, int day, Date date);
	}

	/**
	 * A non-zero selection set here stops onCreateDialog from seeding the selection from the shown
	 * date.
	 */
	public void setmSelectYear(int mSelectYear) {
        this.mSelectYear = mSelectYear;
    }

    public void setmSelectMonth(int mSelectMonth) {
        this.mSelectMonth = mSelectMonth;
    }

    public void setmSelectDay(int mSelectDay) {
        this.mSelectDay = mSelectDay;
    }

    public void setmDialog(Dialog mDialog) {
        this.mDialog = mDialog;
    }

    public void setmYear(int mYear) {
        this.mYear = mYear;
    }

    public void setmMonth(int mMonth) {

        this.mMonth = mMonth;
    }

    public void setmDay(int mDay) {

        this.mDay = mDay;
    }

	/**
	 * Only values above zero are applied to the picker.
	 */
	public void setMinYear(int mMinYear) {
		this.mMinYear = mMinYear;
	}

	public void setMaxYear(int mMaxYear) {
		this.mMaxYear = mMaxYear;
	}
}
