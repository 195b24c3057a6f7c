/*
 * List adapter that shows each PaperEntity as a row with its picture and its publication date. The
 * constructor may stop the shared ImageLoader from downloading, and getView reuses recycled rows
 * through a ViewHolder kept in the view tag. Because displayImage goes through that same loader, a
 * no-network setting made at construction also holds when rows are drawn.
 */
package com.telvotra.smxdaily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.bean.PaperEntity;
import com.telvotra.smxdaily.helper.configHelper;
import com.telvotra.smxdaily.tool.BaseTools;

import java.util.ArrayList;

public class EPaperAdapter extends BaseAdapter
{
    /**
     * ImageLoader.getInstance() returns a process-wide singleton, so settings made on it here also
     * apply to other code that uses the loader.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private ArrayList<PaperEntity> papers;
    private Context context;

    DisplayImageOptions options;

    public EPaperAdapter(Context context, ArrayList<PaperEntity> papers)
    {
        this.context = context;
        this.papers = papers;
        // Calling size() here means papers must not be null.
        LogUtils.d("" + this.papers.size());

        // Network downloads are denied only when the setting is off and the device is not on
        // Wi-Fi. For example, setting off plus mobile data denies downloads, while setting on
        // allows them on any network.
        if (!configHelper.getIsNoWifiShowPic(context))
        {
            BaseTools.NetState state = BaseTools.getNetState(context);
            if (state != BaseTools.NetState.NET_WIFI)
            {
                imageLoader.denyNetworkDownloads(true);
            }
        }
    }

    @Override
    public int getCount()
    {
        return this.papers.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return this.papers.get(arg0);
    }

    @Override
    public long getItemId(int arg0)
    {
        // The row id is the position, so ids change when the list is reordered.
        return arg0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Only a newly inflated row does the findViewById lookups. A recycled row gets its holder
        // back from the tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.epaper_paper_item, parent, false);

            holder.pic = (ImageView) convertView
                    .findViewById(R.id.iv_item_epaper_pic);
            holder.content = (TextView) convertView
                    .findViewById(R.id.tv_item_epaper_content);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        PaperEntity pe = this.papers.get(index);

        // The loader fills holder.pic from its cache or from the network. Network loading is
        // subject to the deny flag set in the constructor.
        imageLoader.displayImage(pe.getPicture(), holder.pic, options);

        // The text view labelled content shows the publication date.
        holder.content.setText(pe.getPubdate());
        return convertView;

    }

    class ViewHolder
    {
        ImageView pic;
        TextView content;
    }
}
