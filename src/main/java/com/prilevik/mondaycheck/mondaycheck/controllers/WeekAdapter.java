/*
 * Supplies rows to a list showing a week of clock records: each row has a divider, an optional
 * position label and seven day buttons colored by that day's record type. The public data list is
 * set by the caller and read directly by getCount, getItem and getView, so it must be non-null
 * before the adapter is attached. Views are recycled through a ViewHandler stored in each row's
 * tag, so child views are looked up only when a new row is inflated.
 */
package com.prilevik.mondaycheck.mondaycheck.controllers;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.R;
import com.prilevik.mondaycheck.mondaycheck.models.ClockWeekRecord;

import java.util.List;

public class WeekAdapter extends BaseAdapter {

    /**
     * One record per row; getCount returns its size, so a null list throws as soon as the list
     * asks for the count.
     */
    public List<ClockWeekRecord> data;

    Context _context;
    /**
     * The colors are parsed once here into the final fields declared below instead of on every
     * bind.
     */
    public WeekAdapter(Context ctx){
        _context=ctx;
        ColorWhite=Color.parseColor("#ffffff");
        ColorWork=Color.parseColor("#b888ff");
        ColorGPS=Color.parseColor("#ff95ea");
        ColorHoliday=Color.parseColor("#777777");

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ClockWeekRecord getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever data is reordered.
        return position;
    }

    final int ColorWhite;
    final int ColorWork;
    final int ColorGPS;
    final int ColorHoliday;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHandler holder = null;
        if(convertView==null){
            convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_record, null, false);
            holder = new ViewHandler();
            // Tagging the holder lets a recycled convertView skip the findViewById lookups below.
            convertView.setTag(holder);

            holder.layDivider=(LinearLayout)(convertView.findViewById(R.id.layDivider));
            holder.textTime =(TextView)convertView.findViewById(R.id.textCurrentTime);
            holder.btn1 = (ImageButton)convertView.findViewById(R.id.btn1);
            holder.btn2 = (ImageButton)convertView.findViewById(R.id.btn2);
            holder.btn3 = (ImageButton)convertView.findViewById(R.id.btn3);
            holder.btn4 = (ImageButton)convertView.findViewById(R.id.btn4);
            holder.btn5 = (ImageButton)convertView.findViewById(R.id.btn5);
            holder.btn6 = (ImageButton)convertView.findViewById(R.id.btn6);
            holder.btn7 = (ImageButton)convertView.findViewById(R.id.btn7);
        }
        else{
            holder = (ViewHandler)convertView.getTag();
        }
        //实体和布局绑定
        holder.data =data.get(position);

        // Even rows get a solid divider and a label; odd rows a dashed divider and no label
        if(position==0||position%2==0) {
            holder.layDivider.setBackgroundResource(R.drawable.solid_line);
            // Zero-pads below 10: position 0 shows "00", position 4 shows "04", and position 12
            // shows "12".
            holder.textTime.setText((position < 10)?("0" + position) : ("" + position));
        }
        else{
            holder.layDivider.setBackgroundResource(R.drawable.dash_line);
            holder.textTime.setText("");
        }

        // Every button is set on each bind because a recycled row still carries the previous row's
        // colors; a missing day record passes a null type, which paints white.
        setViewBackColor(holder.data.weekday7 == null ? null : holder.data.weekday7.type, holder.btn7);
        setViewBackColor(holder.data.weekday1 == null ? null : holder.data.weekday1.type, holder.btn1);
        setViewBackColor(holder.data.weekday2 == null ? null : holder.data.weekday2.type, holder.btn2);
        setViewBackColor(holder.data.weekday3 == null ? null : holder.data.weekday3.type, holder.btn3);
        setViewBackColor(holder.data.weekday4 == null ? null : holder.data.weekday4.type, holder.btn4);
        setViewBackColor(holder.data.weekday5 == null ? null : holder.data.weekday5.type, holder.btn5);
        setViewBackColor(holder.data.weekday6 == null ? null : holder.data.weekday6.type, holder.btn6);

        return convertView;
    }

    /**
     * A null type paints white, WorkIn and WorkOut share one color, and GPS and Holiday each get
     * their own; any other non-null type leaves the button's current background unchanged.
     */
    void setViewBackColor(String type, ImageButton view) {
        if(type!=null) {
            if ("WorkIn".equals(type) || "WorkOut".equals(type))
                view.setBackgroundColor(ColorWork);
            else if ("GPS".equals(type))
                view.setBackgroundColor(ColorGPS);
            else if ("Holiday".equals(type))
                view.setBackgroundColor(ColorHoliday);
        }
        else
            view.setBackgroundColor(ColorWhite);
    }

    /**
     * Holds a row's child views and the record bound to it most recently, and is kept as the row
     * view's tag.
     */
    public class ViewHandler{
        public ClockWeekRecord data;

        public LinearLayout layDivider;
        public TextView textTime;

        public ImageButton btn1;
        public ImageButton btn2;
        public ImageButton btn3;
        public ImageButton btn4;
        public ImageButton btn5;
        public ImageButton btn6;
        public ImageButton btn7;
    }
}
