/*
 * Fills a month grid with one cell per ClockRecord. Each cell shows the day, the clock-in and
 * clock-out times, a leave label for holidays, a GPS marker, and a background that marks today,
 * holidays or ordinary days. Time colors separate filled-in entries (blue), violations (red) and
 * normal entries (black). When a non-holiday day has no recorded time but has an expected one
 * still in the future, the expected time is shown in light grey as a hint. setData stores the list
 * and takes one snapshot of "now" and of today's date string, and every cell uses these until
 * setData is called again.
 */
package com.prilevik.mondaycheck.mondaycheck.controllers;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.R;
import com.prilevik.mondaycheck.mondaycheck.models.ClockRecord;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthAdapter extends BaseAdapter {

    Context _context;
    List<ClockRecord> _listClockRecord;
    /**
     * Taken once in setData, so cells compare against that moment and not against the time they
     * are bound.
     */
    Date _dateNow;
    /**
     * Formatted as yyyy/MM/dd and compared with record.clockDay to find today's cell.
     */
    String _strToday;

    /**
     * Kept as hex strings and turned into colors with Color.parseColor on each bind.
     */
    final String COLOR_BLACK="#000000";
    final String COLOR_LIGHT_COMPLEXION="#FDF8E2";
    final String COLOR_WHITE="#FFFFFF";
    final String COLOR_GAEY="#AAAAAA";
    final String COLOR_LIGHT_GAEY="#CCCCCC";
    final String COLOR_RED="#FF0000";

    public MonthAdapter(Context context) {
        _context=context;
    }

    @Override
    public int getCount() {
        return _listClockRecord==null?0:_listClockRecord.size();
    }

    @Override
    public ClockRecord getItem(int position) {
        return _listClockRecord==null?null:_listClockRecord.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHandler viewHandler;
        if (convertView==null){
            convertView= LayoutInflater.from(_context).inflate(R.layout.grid_item_record,null,false);
            viewHandler=new ViewHandler(
                    (TextView)convertView.findViewById(R.id.txtDate),
                    (TextView)convertView.findViewById(R.id.textWorkIn),
                    (TextView)convertView.findViewById(R.id.textWorkOut),
                    (TextView)convertView.findViewById(R.id.textHoliday),
                    (ImageView)convertView.findViewById(R.id.imageRed),
                    (LinearLayout) convertView.findViewById(R.id.layoutCell));
            convertView.setTag(viewHandler);
        }else{
            viewHandler=(ViewHandler) convertView.getTag();
        }

        // Assumes setData has supplied a list; without one, getCount is 0 and the grid does not
        // ask for views.
        viewHandler.setData(_listClockRecord.get(position));
        return convertView;
    }

    public void setData(List<ClockRecord> listClockRecord){
        _listClockRecord=listClockRecord;

        SimpleDateFormat SDFormat=new SimpleDateFormat("yyyy/MM/dd");
        Calendar CDNow=Calendar.getInstance();
        _dateNow =CDNow.getTime();
        _strToday = SDFormat.format(_dateNow);
    }

    class ViewHandler{
        TextView _handler_textDay;
        TextView _handler_textWorkIn;
        TextView _handler_textWorkOut;
        TextView _handler_textHoliday;
        ImageView _handler_imageRed;
        LinearLayout _handler_layoutCell;

        ViewHandler(TextView txtDay,
                    TextView workIn,
                    TextView workOut,
                    TextView holiday,
                    ImageView imageRed,
                    LinearLayout layoutCell){
            _handler_textDay=txtDay;
            _handler_textWorkIn =workIn;
            _handler_textWorkOut =workOut;
            _handler_textHoliday=holiday;
            _handler_imageRed=imageRed;
            _handler_layoutCell =layoutCell;
        }

        void setData(ClockRecord record){
            _handler_textDay.setText(record.day);
            // A record with either time present is drawn as a work day, even if it is also flagged
            // as a holiday.
            if((record.workIn !=null && record.workIn.length()>0) || (record.workOut !=null && record.workOut.length()>0)){
                _handler_textWorkIn.setVisibility(View.VISIBLE);
                _handler_textWorkIn.setText(record.workIn);
                // Text colors are set on every bind because the views are reused.
                if (record.clockInFill){
                    _handler_textWorkIn.setTextColor(_context.getResources().getColor(R.color.Blue_AlphaFF));
                }else{
                    _handler_textWorkIn.setTextColor(android.graphics.Color.parseColor(record.clockInViolation? COLOR_RED: COLOR_BLACK));
                }

                _handler_textWorkOut.setVisibility(View.VISIBLE);
                _handler_textWorkOut.setText(record.workOut);
                if (record.clockOutFill) {
                    _handler_textWorkOut.setTextColor(_context.getResources().getColor(R.color.Blue_AlphaFF));
                }else{
                    _handler_textWorkOut.setTextColor(android.graphics.Color.parseColor(record.clockOutViolation? COLOR_RED: COLOR_BLACK));
                }

                _handler_textHoliday.setVisibility(View.GONE);
            }else if(record.holiday){
                _handler_textWorkIn.setVisibility(View.GONE);
                _handler_textWorkOut.setVisibility(View.GONE);
                _handler_textHoliday.setVisibility(View.VISIBLE);
                _handler_textHoliday.setText(MultiTextController.getLeaveDescription(record.holidayDesc,_context));
            }else{
                // Neither times nor holiday: both time views stay visible but empty, which keeps
                // the cell's layout the same.
                _handler_textWorkIn.setVisibility(View.VISIBLE);
                _handler_textWorkIn.setText("");
                _handler_textWorkOut.setVisibility(View.VISIBLE);
                _handler_textWorkOut.setText("");
                _handler_textHoliday.setVisibility(View.GONE);
            }
            _handler_imageRed.setVisibility(record.clockGPS? View.VISIBLE: View.GONE);

            // matches treats clockDay as a regular expression, so a plain yyyy/MM/dd value matches
            // only an identical string. Today's cell also gets grey holiday text.
            if(null!=record.clockDay && _strToday.matches(record.clockDay)){
                _handler_layoutCell.setBackgroundColor(Color.parseColor(COLOR_LIGHT_COMPLEXION));
                _handler_textHoliday.setTextColor(Color.parseColor(COLOR_GAEY));
            }else if (record.holiday){
                _handler_layoutCell.setBackgroundColor(Color.parseColor(COLOR_GAEY));
                // Set here too: a recycled today cell would keep its grey text on the grey cell.
                _handler_textHoliday.setTextColor(Color.parseColor(COLOR_BLACK));
            }else{
                // On ordinary days the holiday label is hidden, so its text color is left as it
                // is.
                _handler_layoutCell.setBackgroundColor(Color.parseColor(COLOR_WHITE));
            }

            // The hint applies only to non-holiday days that have no recorded clock-in and do have
            // a non-empty expected time.
            if(! record.holiday && (record.workIn ==null || record.workIn.length()==0) && record.ExpectedIn !=null && record.ExpectedIn.length()>0) {
                Date dateClockTime;
                try {
                    // Builds "<clockDay> <ExpectedIn>:00"; for example, an ExpectedIn of "09:00"
                    // becomes "<clockDay> 09:00:00" to fit the seconds in the pattern.
                    dateClockTime = Tools.getFormat_yyyySlashMMSlashdd_HHColonmmColonss()
                            .parse(String.format("%s %s:00", record.clockDay, record.ExpectedIn));
                } catch (ParseException e) {
                    // Falling back to now makes the after() test below false, so no hint is drawn
                    // on a parse failure.
                    dateClockTime = _dateNow;
                }

                // after() is strict, so an expected time equal to the snapshot, or earlier, leaves
                // the empty text in place.
                if (dateClockTime.after(_dateNow)) {
                    _handler_textWorkIn.setText(record.ExpectedIn);
                    _handler_textWorkIn.setTextColor(android.graphics.Color.parseColor(COLOR_LIGHT_GAEY));
                }
            }

            // Same rule for clock-out, using ExpectedOut against the same snapshot of now.
            if(! record.holiday && (record.workOut ==null || record.workOut.length()==0) && record.ExpectedOut !=null && record.ExpectedOut.length()>0) {
                Date dateClockTime;
                try {
                    dateClockTime = Tools.getFormat_yyyySlashMMSlashdd_HHColonmmColonss()
                            .parse(String.format("%s %s:00", record.clockDay, record.ExpectedOut));
                } catch (ParseException e) {
                    dateClockTime = _dateNow;
                }

                if (dateClockTime.after(_dateNow)) {
                    _handler_textWorkOut.setText(record.ExpectedOut);
                    _handler_textWorkOut.setTextColor(android.graphics.Color.parseColor(COLOR_LIGHT_GAEY));
                }
            }
        }
    }
}
