/*
 * Turns a nearby-places reply into NearItem objects, each holding a name, an address and a
 * district. getNearbyData copies the JSON, walks its "pointList" array and builds one item per
 * entry. A JSON error stops the walk, but the items built so far are still returned.
 */
package com.telvotra.smxdaily.pojo;

import android.content.Context;

import org.xutils.common.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearItem
{
    private String name;
    private String address;
    private String district;

    @SuppressWarnings("null")
    public static ArrayList<NearItem> getNearbyData(JSONObject json, Context context)
    {
        ArrayList<NearItem> list = new ArrayList<NearItem>();
        try
        {
            // Re-parses json from its text to get a separate copy, so the object passed in is not
            // changed.
            JSONObject object = new JSONObject(json.toString());
            // If "pointList" is missing, a JSONException is thrown and an empty list comes back.
            JSONArray pointlist = object.getJSONArray("pointList");
            for (int i = 0; i < pointlist.length(); i++)
            {
                // Each entry needs the string fields "name", "address" and "district". If, say,
                // entry 3 lacks one, entries 0–2 are returned and the rest are dropped.
                JSONObject pointobject = pointlist.getJSONObject(i);
                // Writes each point's name to the xUtils debug log.
                LogUtil.d(pointobject.getString("name"));
                NearItem nearbyentity = new NearItem();
                nearbyentity.setName(pointobject.getString("name"));
                nearbyentity.setAddress(pointobject.getString("address"));
                nearbyentity.setDistrict(pointobject.getString("district"));
                list.add(nearbyentity);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return list;
    }

    public String getAddress()
    {
        return address;
    }

    public String getDistrict()
    {
        return district;
    }

    public String getName()
    {
        return name;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setDistrict(String district)
    {
        this.district = district;
    }

    public void setName(String name)
    {
        this.name = name;
    }

}
