/*
 * Turns a list of SquareData into list rows. getView reuses a row through its ViewHolder and sets
 * the type name. It then clears the entries container and fills it with one inflated entry view
 * per SquareEntity, setting the title and loading the picture with ImageLoader. setDbGpsList only
 * replaces the list reference, so the caller must then call notifyDataSetChanged for the list to
 * redraw.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.tls.Carcam.R;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The square list: one row a type, its name over a row of its entries (picture and title).
 */
public class SquareAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<SquareData> list;

    public SquareAdapter(Context context, List<SquareData> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setDbGpsList(List<SquareData> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before the data arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public SquareData getItem(int position) {
        // No null check is needed here, because getCount returns 0 for a null list and the
        // ListView never asks for a position beyond it.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_square_type, parent, false);
            holder = new ViewHolder();
            holder.typeName = (TextView) convertView.findViewById(R.id.square_type_name);
            holder.entries = (LinearLayout) convertView.findViewById(R.id.square_entries);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SquareData data = getItem(position);
        holder.typeName.setText(data.typeName);
        // A recycled row still holds the entry views of the type it showed before; clearing them
        // first keeps entries from piling up across rows.
        holder.entries.removeAllViews();
        // A type with null entries shows only its name.
        if (data.squareEntities != null) {
            for (SquareEntity entity : data.squareEntities) {
                // Passing holder.entries with attachToRoot false gives the entry the
                // LinearLayout's layout params without adding it; addView below adds it.
                View item = inflater.inflate(R.layout.item_square_entry, holder.entries, false);
                ((TextView) item.findViewById(R.id.square_entry_title)).setText(entity.title);
                ImageLoader.getInstance().displayImage(entity.img,
                        (ImageView) item.findViewById(R.id.square_entry_img));
                holder.entries.addView(item);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView typeName;
        LinearLayout entries;
    }
}
