/*
 * Supplies grid cells for a list of ClockPhoto records. Each cell shows the photo file of that
 * name from Val.PHOTOS_FOLDER and a selection marker that is visible only while delete mode is on.
 * setData swaps the list and the mode together, and both then apply to every cell bound after
 * that. Inflated cells are reused through a ViewHandler kept as the view's tag. With no list set,
 * the adapter reports zero items and getView returns null.
 */
package com.prilevik.mondaycheck.mondaycheck.controllers;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prilevik.mondaycheck.mondaycheck.R;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockPhoto;
import com.prilevik.mondaycheck.mondaycheck.values.Val;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    Context _context;
    /**
     * Null until setData is called, and getCount then reports 0.
     */
    List<ClockPhoto> _listClockPhoto;
    /**
     * Read on every bind, so a mode change reaches recycled cells too.
     */
    boolean _boolDeleteMode;

    public GalleryAdapter(Context context) {
        _context=context;
    }

    @Override
    public int getCount() {
        return _listClockPhoto==null?0:_listClockPhoto.size();
    }

    @Override
    public ClockPhoto getItem(int position) {
        return _listClockPhoto==null?null:_listClockPhoto.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null when no list is set, which only happens while getCount reports 0.
        View viewReturn=null;
        if(_listClockPhoto!=null) {
            ViewHandler viewHandler;
            if (convertView == null) {
                convertView = LayoutInflater.from(_context).inflate(R.layout.grid_item_gallery, null, false);
                viewHandler = new ViewHandler(
                        (ImageView) convertView.findViewById(R.id.imagePhoto),
                        (ImageView) convertView.findViewById(R.id.imageSelected));
                // Keeping the handler as the tag lets a recycled view skip the findViewById
                // lookups.
                convertView.setTag(viewHandler);
            } else {
                viewHandler = (ViewHandler) convertView.getTag();
            }
            // Runs on every bind, including recycled views, so display must set every piece of
            // per-item state itself.
            viewHandler.display(_listClockPhoto.get(position),_boolDeleteMode);
            viewReturn=convertView;
        }

        return viewReturn;
    }

    public void setData(List<ClockPhoto> listClockPhoto,boolean mode){
        _listClockPhoto=listClockPhoto;
        this._boolDeleteMode=mode;
    }


    public class ViewHandler {
        ImageView __imagePhoto;
        ImageView __imageSelected;

        ViewHandler(ImageView imagePhoto,ImageView imageSelected){
            __imagePhoto=imagePhoto;
            __imageSelected=imageSelected;
        }

        void display(ClockPhoto clockPhoto,boolean deleteMode){
            File fileClockPhoto=new File(Val.PHOTOS_FOLDER,clockPhoto.filename);
            // When the file is absent, setImageURI is not called and the ImageView keeps whatever
            // image it already held.
            if(fileClockPhoto.exists()){
                Uri uriImage=Uri.fromFile(fileClockPhoto);
                __imagePhoto.setImageURI(uriImage);
            }

            // Resetting to the default drawable here undoes any earlier setSelectedImageResource
            // on this reused handler.
            __imageSelected.setImageResource(R.drawable.icon_select01b);
            __imageSelected.setVisibility(deleteMode?View.VISIBLE:View.INVISIBLE);
        }

        /**
         * Changes only this cell's marker drawable, and the next display call resets it.
         */
        public void setSelectedImageResource(int R_drawable){
            __imageSelected.setImageResource(R_drawable);
        }
    }
}
