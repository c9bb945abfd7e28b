/*
 * Builds a month calendar entirely in code, as one vertical layout: a title row with "<" and ">"
 * buttons around the month label, a row of short weekday names, a grid of day rows that showMonth
 * rebuilds, and an OK button. _calendarMonth stays on day 1 of the shown month, and the arrow
 * buttons move it by a month and call showMonth again. Picked days live in _listStrPicked as
 * "yyyy-MM-dd" strings, so they survive a change of month and show as picked when their month
 * comes back. OK hands a sorted copy to the listener if one is set, and does nothing otherwise.
 */
package com.prilevik.mondaycheck.mondaycheck.PickDateCalendar.View;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.PickDateCalendar.Interface.OnDateSelected;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * @desc 日历选择器: a month grid with previous/next month; the user ticks days and confirms,
 * and the ticked days are handed to OnDateSelected as "yyyy-MM-dd" strings.
 */
public class PickDateCalendar extends LinearLayout {

    /**
     * Hex strings, parsed by Color.parseColor wherever they are used. A picked cell gets
     * COLOR_PICKED behind white text, and any other cell gets white behind black.
     */
    final String COLOR_PICKED="#3F51B5";
    final String COLOR_WHITE="#FFFFFF";
    final String COLOR_BLACK="#000000";

    Calendar _calendarMonth;
    /**
     * Kept in tap order. Because "yyyy-MM-dd" strings sort the same way as the dates they name,
     * the plain string sort at OK gives date order.
     */
    List<String> _listStrPicked=new ArrayList<>();
    OnDateSelected _onDateSelected;
    TextView _textMonth;
    LinearLayout _layoutDays;

    public PickDateCalendar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor(COLOR_WHITE));
        _calendarMonth=Calendar.getInstance();
        // Day 1 matters twice. showMonth takes this date's weekday as the weekday of the month's
        // first cell, and adding a month from day 1 can never be clamped to a shorter month's last
        // day.
        _calendarMonth.set(Calendar.DAY_OF_MONTH,1);

        LinearLayout layoutTitle=new LinearLayout(context);
        Button buttonPrev=new Button(context);
        buttonPrev.setText("<");
        buttonPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _calendarMonth.add(Calendar.MONTH,-1);
                showMonth();
            }
        });
        _textMonth=new TextView(context);
        _textMonth.setGravity(Gravity.CENTER);
        _textMonth.setTextColor(Color.parseColor(COLOR_BLACK));
        Button buttonNext=new Button(context);
        buttonNext.setText(">");
        buttonNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _calendarMonth.add(Calendar.MONTH,1);
                showMonth();
            }
        });
        layoutTitle.addView(buttonPrev);
        layoutTitle.addView(_textMonth,new LayoutParams(0,LayoutParams.MATCH_PARENT,1));
        layoutTitle.addView(buttonNext);
        addView(layoutTitle);

        LinearLayout layoutWeek=new LinearLayout(context);
        // The array is indexed by the Calendar day constants, SUNDAY (1) to SATURDAY (7), and slot
        // 0 is unused, which is why the loop runs over those constants.
        String[] arrStrWeekDay=new DateFormatSymbols().getShortWeekdays();
        for (int intDay=Calendar.SUNDAY;intDay<=Calendar.SATURDAY;intDay++){
            layoutWeek.addView(makeCell(arrStrWeekDay[intDay]));
        }
        addView(layoutWeek);

        _layoutDays=new LinearLayout(context);
        _layoutDays.setOrientation(VERTICAL);
        addView(_layoutDays);

        Button buttonOk=new Button(context);
        buttonOk.setText(android.R.string.ok);
        buttonOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_onDateSelected!=null){
                    // The copy is what gets sorted, so the kept list keeps its tap order, and
                    // changes the listener makes to its own list never reach the picks.
                    List<String> listStrDays=new ArrayList<>(_listStrPicked);
                    Collections.sort(listStrDays);
                    _onDateSelected.selected(listStrDays);
                }
            }
        });
        addView(buttonOk);
        // Runs last because showMonth writes to _textMonth and _layoutDays, which must exist by
        // this point.
        showMonth();
    }

    public void setOnDateSelected(OnDateSelected onDateSelected) {
        _onDateSelected=onDateSelected;
    }

    // Rows of seven day cells, Sunday first; a tick on a day marks or unmarks it.
    void showMonth() {
        _textMonth.setText(new SimpleDateFormat("yyyy-MM").format(_calendarMonth.getTime()));
        _layoutDays.removeAllViews();
        // A clone, so setting the day below never moves the month that the arrows step from.
        Calendar calendarDay=(Calendar) _calendarMonth.clone();
        int intLastDay=calendarDay.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day number of the grid's first (Sunday) cell, which is 1 or less. A month starting
        // on a Wednesday (DAY_OF_WEEK 4) gives 1-(4-1) = -2, so cells -2, -1 and 0 stay blank and
        // the Wednesday cell shows 1.
        int intCell=1-(calendarDay.get(Calendar.DAY_OF_WEEK)-Calendar.SUNDAY);
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        // Whole rows of seven are added while days remain, and cells past the last day are blank.
        // A 30-day month starting on a Wednesday runs -2..4, 5..11, 12..18, 19..25 and 26..32,
        // which makes five rows.
        while (intCell<=intLastDay){
            LinearLayout layoutRow=new LinearLayout(getContext());
            for (int i=0;i<7;i++,intCell++){
                if (intCell<1||intCell>intLastDay){
                    layoutRow.addView(makeCell(""));
                    continue;
                }
                calendarDay.set(Calendar.DAY_OF_MONTH,intCell);
                // Final, so the click listener below captures this cell's own date string.
                final String strDay=format.format(calendarDay.getTime());
                final TextView textDay=makeCell(String.valueOf(intCell));
                showPicked(textDay,_listStrPicked.contains(strDay));
                textDay.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remove returns true only if the day was already picked. A tap on a
                        // picked day therefore unpicks it, a tap on any other day adds it, and the
                        // list never holds the same day twice.
                        boolean boolPicked=!_listStrPicked.remove(strDay);
                        if (boolPicked){
                            _listStrPicked.add(strDay);
                        }
                        showPicked(textDay,boolPicked);
                    }
                });
                layoutRow.addView(textDay);
            }
            _layoutDays.addView(layoutRow);
        }
    }

    TextView makeCell(String strText) {
        TextView textCell=new TextView(getContext());
        textCell.setText(strText);
        textCell.setGravity(Gravity.CENTER);
        textCell.setPadding(8,16,8,16);
        textCell.setTextColor(Color.parseColor(COLOR_BLACK));
        // Width 0 with equal weights gives seven equal columns, lined up with the weekday row,
        // which is built by the same method.
        textCell.setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
        return textCell;
    }

    void showPicked(TextView textDay,boolean boolPicked) {
        textDay.setBackgroundColor(Color.parseColor(boolPicked?COLOR_PICKED:COLOR_WHITE));
        textDay.setTextColor(Color.parseColor(boolPicked?COLOR_WHITE:COLOR_BLACK));
    }
}
