/*
 * List adapter that shows each WeatherEntity as a row with date, weather, wind and temperature.
 * The inflater is created once in the constructor. getView inflates a row only when no recycled
 * view is offered, and it keeps the four TextViews in a ViewHolder stored as the view tag. The
 * holder fields named payweather point at views with item_weather ids. Every call sets all four
 * texts, so recycled rows show only the current entity.
 */
package com.telvotra.smxdaily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.bean.WeatherEntity;

import java.util.List;

public class LifeTQCXAdapter extends BaseAdapter
{
    private String TAG = "PayWeatherAdapter";
    private Context context;
    private List<WeatherEntity> list;
    private LayoutInflater inflater;

    public LifeTQCXAdapter(Context context, List<WeatherEntity> list)
    {
        this.context = context;
        this.list = list;
        // The inflater is created once and reused by every getView call.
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
        // The row's four view lookups happen only on first inflation. Recycled rows reuse the
        // holder from the tag.
        if (convertView == null)
        {
            // attachToRoot false takes layout params from the parent but leaves adding the row to
            // the list.
            convertView = inflater
                    .inflate(R.layout.life_weather_item, parent, false);
            holder = new ViewHolder();
            holder.item_payweather_date = (TextView) convertView
                    .findViewById(R.id.item_weather_date);
            holder.item_payweather_weather = (TextView) convertView
                    .findViewById(R.id.item_weather_weather);
            holder.item_payweather_wind = (TextView) convertView
                    .findViewById(R.id.item_weather_wind);
            holder.item_payweather_temperature = (TextView) convertView
                    .findViewById(R.id.item_weather_temperature);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // index must be below list.size(), which getCount reports.
        WeatherEntity bs = list.get(index);

        holder.item_payweather_date.setText(bs.getDate());
        holder.item_payweather_weather.setText(bs.getWeather());
        holder.item_payweather_wind.setText(bs.getWind());
        holder.item_payweather_temperature.setText(bs.getTemperature());
        return convertView;
    }

    /**
     * Caches the four TextViews of one weather row.
     */
    class ViewHolder
    {
        TextView item_payweather_date;
        TextView item_payweather_weather;
        TextView item_payweather_wind;
        TextView item_payweather_temperature;
    }
}
