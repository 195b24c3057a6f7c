/*
 * List adapter that shows each NearbyEntity as a row with its name, address and district. A single
 * inflater is created in the constructor. getView inflates a row only when no recycled view is
 * offered, and it keeps the row's three TextViews in a ViewHolder stored as the view tag. List
 * positions map directly to entities, and the position also serves as the item id. Every call to
 * getView overwrites all three fields, so a recycled row never keeps text from the entity it
 * showed before.
 */
package com.telvotra.smxdaily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.bean.NearbyEntity;

import java.util.ArrayList;

public class LifeNearbyAdapter extends BaseAdapter
{
    private String TAG = "PayNearbyAdapter";
    private Context context;
    private ArrayList<NearbyEntity> list;
    private LayoutInflater inflater;

    public LifeNearbyAdapter(Context context, ArrayList<NearbyEntity> list)
    {
        this.context = context;
        this.list = list;
        // The inflater is built once here rather than on each getView call.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0)
    {
        return arg0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A new row is built only when the list has no view to recycle. Otherwise the holder comes
        // from the tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the row to the parent.
            convertView = inflater.inflate(R.layout.life_nearby_item, parent,
                    false);

            holder.item_paynearby_name = (TextView) convertView
                    .findViewById(R.id.item_paynearby_name);
            holder.item_paynearby_address = (TextView) convertView
                    .findViewById(R.id.item_paynearby_address);
            holder.item_paynearby_district = (TextView) convertView
                    .findViewById(R.id.item_paynearby_district);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // index comes from the list widget and must be below getCount(), or get() throws.
        NearbyEntity bs = list.get(index);

        holder.item_paynearby_name.setText(bs.getName());
        holder.item_paynearby_address.setText(bs.getAddress());
        holder.item_paynearby_district.setText(bs.getDistrict());
        return convertView;
    }

    /**
     * Holds the row's views so recycled rows skip findViewById.
     */
    class ViewHolder
    {
        TextView item_paynearby_name;
        TextView item_paynearby_address;
        TextView item_paynearby_district;
    }
}
