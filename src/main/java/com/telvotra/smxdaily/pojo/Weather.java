/*
 * Parses a weather JSON answer into one Weather per day of the first result's "weather_data"
 * array, keeping each day's date, weather, wind and temperature as text. An empty "results" array
 * gives an empty list. A JSON error is logged, and the list is returned with the days read before
 * it.
 */
package com.telvotra.smxdaily.pojo;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weather
{
    private String date;
    private String weather;
    private String wind;
    private String temperature;

    @SuppressWarnings("null")
    public static ArrayList<Weather> getWeatherData(JSONObject json,
            Context context)
    {
        ArrayList<Weather> list = new ArrayList<Weather>();
        try
        {
            JSONObject object = new JSONObject(json.toString());
            // A missing "results" key throws JSONException here, so the caller gets an empty list.
            JSONArray results = object.getJSONArray("results");
            // Only the first result is read
            if (results.length() > 0)
            {
                JSONArray weatherData = results.getJSONObject(0)
                        .getJSONArray("weather_data");
                for (int j = 0; j < weatherData.length(); j++)
                {
                    // Each day must be an object with all four keys; a missing key ends the loop
                    // and keeps the days before it.
                    JSONObject day = weatherData.getJSONObject(j);
                    Weather wEntity = new Weather();
                    wEntity.setDate(day.getString("date"));
                    wEntity.setWeather(day.getString("weather"));
                    wEntity.setWind(day.getString("wind"));
                    wEntity.setTemperature(day
                            .getString("temperature"));
                    list.add(wEntity);
                }
                return list;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return list;
    }

    public String getDate()
    {
        return date;
    }

    public String getTemperature()
    {
        return temperature;
    }

    public String getWeather()
    {
        return weather;
    }

    public String getWind()
    {
        return wind;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setTemperature(String temperature)
    {
        this.temperature = temperature;
    }

    public void setWeather(String weather)
    {
        this.weather = weather;
    }

    public void setWind(String wind)
    {
        this.wind = wind;
    }

}
