/*
 * The constructor wires the pickers and buttons, sets the ranges, then moves the year column to
 * the current year. updateDayRange recomputes the day column's maximum from the calendar of the
 * current mode. It runs when the year or month changes, when the mode switches and when a column
 * is set in code. On confirm, onClick reads the three values and converts them through
 * ChineseCalendar or GregorianCalendar into the other calendar. It then stores both strings, tells
 * the listener and closes.
 */
package com.velnotor.naming.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.icu.util.ChineseCalendar;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velnotor.naming.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Year / month / day columns (column 0 is the year) read as a 阳历 or a 农历 date. Confirming
 * keeps the date in both calendars as yyyy-MM-dd and hands both to the listener.
 */
public class DateSelectDialog extends Dialog implements View.OnClickListener {
    private static final int FIRST_YEAR = 1950;
    /**
     * ChineseCalendar's extended year of a lunar year: 2020 (庚子) is 4657.
     */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    public interface DateSelectListener {
        void onDateSelected(String solarDate, String lunarDate, boolean showLunar);
    }

    private final NumberPicker[] columns = new NumberPicker[3];
    private TextView solarView;
    private TextView lunarView;
    private boolean showLunar = false;
    /**
     * Both stay empty until a confirm; a cancel leaves the earlier values in place.
     */
    private String solarDate = "";
    private String lunarDate = "";
    private DateSelectListener listener;

    public DateSelectDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_date_select);
        columns[0] = (NumberPicker) findViewById(R.id.date_year);
        columns[1] = (NumberPicker) findViewById(R.id.date_month);
        columns[2] = (NumberPicker) findViewById(R.id.date_day);
        solarView = (TextView) findViewById(R.id.date_solar);
        lunarView = (TextView) findViewById(R.id.date_lunar);
        solarView.setOnClickListener(this);
        lunarView.setOnClickListener(this);
        findViewById(R.id.date_cancel).setOnClickListener(this);
        findViewById(R.id.date_confirm).setOnClickListener(this);
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        // Only the year and month change a month's length, so the day column needs no listener.
        columns[0].setOnValueChangedListener(dayRange);
        columns[1].setOnValueChangedListener(dayRange);
        refreshDate();
        setSelection(0, getDefaultSelection());
    }

    public void setDateSelectListener(DateSelectListener listener) {
        this.listener = listener;
    }

    public String getSolarDate() {
        return solarDate;
    }

    public String getLunarDate() {
        return lunarDate;
    }

    /**
     * Refills the columns' ranges, keeping the values they show.
     */
    public void refreshDate() {
        columns[0].setMinValue(FIRST_YEAR);
        // The range runs from 1950 to next year; NumberPicker pulls a value outside a new range
        // back inside it.
        columns[0].setMaxValue(Calendar.getInstance().get(Calendar.YEAR) + 1);
        columns[1].setMinValue(1);
        columns[1].setMaxValue(12);
        columns[2].setMinValue(1);
        updateDayRange();
        solarView.setTextColor(showLunar ? Color.GRAY : Color.BLACK);
        lunarView.setTextColor(showLunar ? Color.BLACK : Color.GRAY);
    }

    /**
     * Puts a column on the given position, counted from the column's first value.
     */
    public void setSelection(int column, int position) {
        // Position 0 is the first value; for example, position 70 on the year column is 1950 + 70
        // = 2020.
        columns[column].setValue(columns[column].getMinValue() + position);
        // setValue does not fire the change listener, so the day range is refreshed here.
        updateDayRange();
    }

    /**
     * The year column's default position: the current year.
     */
    public int getDefaultSelection() {
        // Example: in 2020 this gives 70, which setSelection turns back into 1950 + 70.
        return Calendar.getInstance().get(Calendar.YEAR) - FIRST_YEAR;
    }

    private void updateDayRange() {
        int year = columns[0].getValue();
        int month = columns[1].getValue();
        // GregorianCalendar months are zero-based, hence month - 1. For example, year 2021 and
        // month 2 give a maximum of 28, and NumberPicker clamps a higher day down to it.
        columns[2].setMaxValue(showLunar ? lunarCalendar(year, month, 1).getActualMaximum(ChineseCalendar.DAY_OF_MONTH)
                : new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private static ChineseCalendar lunarCalendar(int year, int month, int day) {
        ChineseCalendar calendar = new ChineseCalendar();
        // clear drops the current time that a new ChineseCalendar starts with, so unset fields
        // such as the hour are zero rather than now.
        calendar.clear();
        calendar.set(ChineseCalendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET);
        calendar.set(ChineseCalendar.MONTH, month - 1);
        // Always the ordinary month of that number, never the leap month that some lunar years
        // add.
        calendar.set(ChineseCalendar.IS_LEAP_MONTH, 0);
        calendar.set(ChineseCalendar.DAY_OF_MONTH, day);
        return calendar;
    }

    private static String format(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_solar:
            case R.id.date_lunar:
                // Switching mode keeps the picked numbers, reads them in the other calendar and
                // recomputes the day range.
                showLunar = v.getId() == R.id.date_lunar;
                refreshDate();
                break;
            case R.id.date_cancel:
                dismiss();
                break;
            case R.id.date_confirm:
                int year = columns[0].getValue();
                int month = columns[1].getValue();
                int day = columns[2].getValue();
                // The picked values are taken as a date in the chosen calendar and converted
                // through the shared instant in milliseconds.
                if (showLunar) {
                    lunarDate = format(year, month, day);
                    GregorianCalendar solar = new GregorianCalendar();
                    solar.setTimeInMillis(lunarCalendar(year, month, day).getTimeInMillis());
                    // Calendar.MONTH is zero-based, hence the + 1 in the string.
                    solarDate = format(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH));
                } else {
                    solarDate = format(year, month, day);
                    ChineseCalendar lunar = new ChineseCalendar();
                    lunar.setTimeInMillis(new GregorianCalendar(year, month - 1, day).getTimeInMillis());
                    // Subtracting the offset undoes the shift applied in lunarCalendar, giving the
                    // year number the year column uses.
                    lunarDate = format(lunar.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET,
                            lunar.get(ChineseCalendar.MONTH) + 1, lunar.get(ChineseCalendar.DAY_OF_MONTH));
                }
                if (listener != null) {
                    listener.onDateSelected(solarDate, lunarDate, showLunar);
                }
                dismiss();
                break;
        }
    }
}
