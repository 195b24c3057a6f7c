/*
 * Lists forecast entries, one row per Weather with its date, weather description, wind and
 * temperature as text. A row is inflated only when no recycled view is offered. Its four text
 * views are cached in a ViewHolder stored in the view tag and are filled from the entry at that
 * position on every call.
 */
package com.telvotra.smxdaily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.pojo.Weather;

import java.util.List;

/** 天气预报适配器 */
public class WeatherAdapter extends BaseAdapter {
    private String TAG = "PayWeatherAdapter";
    private Context context;
    private LayoutInflater inflater;
    private List<Weather> list;

    /**
     * The list is held by reference and must not be null. getCount and getItem read it directly,
     * and a position out of range throws from List.get.
     */
    public WeatherAdapter(Context ctx, List<Weather> list) {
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
            // With attachToRoot set to false, the parent supplies layout params but the list view
            // adds the row itself.
            convertView = inflater.inflate(R.layout.inc_weather_item, parent, false);
            holder.item_payweather_date = convertView
                    .findViewById(R.id.item_weather_date);
            holder.item_payweather_weather = convertView
                    .findViewById(R.id.item_weather_weather);
            holder.item_payweather_wind = convertView
                    .findViewById(R.id.item_weather_wind);
            holder.item_payweather_temperature = convertView
                    .findViewById(R.id.item_weather_temperature);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All four fields are set on every call, so a recycled row never keeps text from an
        // earlier entry.
        Weather weather = list.get(position);
        holder.item_payweather_date.setText(weather.getDate());
        holder.item_payweather_weather.setText(weather.getWeather());
        holder.item_payweather_wind.setText(weather.getWind());
        holder.item_payweather_temperature.setText(weather.getTemperature());
        return convertView;
    }

    /**
     * There is one holder per inflated row, so findViewById runs only once for each row view.
     */
    class ViewHolder {
        TextView item_payweather_date, item_payweather_weather,
                item_payweather_wind, item_payweather_temperature;
    }

}
