/*
 * List adapter whose rows come from maps keyed "name" and "num". Each value is cast to String, so
 * a non-String value throws ClassCastException. getItem returns the position, not the map. Views
 * are looked up on every call, and the lookups are stored in shared fields that each row
 * overwrites.
 */
package com.telvotra.smxdaily.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvotra.smxdaily.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The row is inflated without a parent, and this annotation silences the InflateParams lint check
 * for that.
 */
@SuppressLint("InflateParams")
public class LifePMCXAdapter extends BaseAdapter
{
    private ArrayList<HashMap<String, Object>> customdata;
    Context context;
    private LayoutInflater mInflater = null;
    TextView name;
    TextView order;
    TextView num;

    public LifePMCXAdapter(Context context,
            ArrayList<HashMap<String, Object>> customdata)
    {
        this.context = context;
        this.customdata = customdata;
    }

    @Override
    public int getCount()
    {
        return customdata.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        // Returns the position itself, not the row's map.
        return arg0;
    }

    @Override
    public long getItemId(int arg0)
    {
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2)
    {
        View v = convertView;

        if (v == null)
        {
            // Inflating with a null root means the layout's own root layout params are not
            // applied.
            v = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.life_pm_query_list, null);
        }

        name = (TextView) v.findViewById(R.id.name);
        name.setText((String) customdata.get(arg0).get("name"));

        num = (TextView) v.findViewById(R.id.num);
        num.setText((String) customdata.get(arg0).get("num"));

        return v;
    }

}
