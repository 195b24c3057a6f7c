/*
 * Shows a list of NearItem entries, one row each with the place name, address and district.
 * getView inflates a row only when it is given no recycled view, caches the three text views in a
 * ViewHolder kept as the view tag, and then fills them from the item at that position.
 */
package com.telvotra.smxdaily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.pojo.NearItem;

import java.util.ArrayList;

/** 附近地点列表适配器 */
public class NearbyAdapter extends BaseAdapter {
    private String TAG = "PayNearbyAdapter";
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<NearItem> list;

    /**
     * The list is kept by reference and must not be null, since getCount reads its size directly.
     */
    public NearbyAdapter(Context ctx, ArrayList<NearItem> list) {
        this.context = ctx;
        this.list = list;
        inflater = LayoutInflater.from(ctx);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with the parent and attachToRoot set to false applies layout params from
            // the parent without adding the row to it; the list view adds the row itself.
            convertView = inflater.inflate(R.layout.inc_nearby_item, parent, false);
            holder.item_paynearby_name = convertView
                    .findViewById(R.id.item_paynearby_name);
            holder.item_paynearby_address = convertView
                    .findViewById(R.id.item_paynearby_address);
            holder.item_paynearby_district = convertView
                    .findViewById(R.id.item_paynearby_district);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NearItem item = list.get(position);
        holder.item_paynearby_name.setText(item.getName());
        holder.item_paynearby_address.setText(item.getAddress());
        holder.item_paynearby_district.setText(item.getDistrict());
        return convertView;
    }

    class ViewHolder {
        TextView item_paynearby_name, item_paynearby_address,
                item_paynearby_district;
    }
}
