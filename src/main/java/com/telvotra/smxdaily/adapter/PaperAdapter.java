/*
 * Binds Paper entries to rows that show a picture, loaded through the xUtils image loader, and the
 * paper's publish date as text. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.telvotra.smxdaily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.pojo.Paper;
import com.telvotra.smxdaily.utils.ConfigUtil;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/** 报纸适配器 */
public class PaperAdapter extends BaseAdapter {
    private Context context;
    private List<Paper> papers;

    /**
     * papers must not be null: its size is logged here and read again by getCount.
     */
    public PaperAdapter(Context ctx, List<Paper> papers) {
        this.context = ctx;
        this.papers = papers;
        LogUtil.d("" + papers.size());
        ConfigUtil.getIsNoWifiShowPic(ctx);
    }

    public int getCount() {
        return papers.size();
    }

    public Object getItem(int position) {
        return papers.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.inc_paper_item, parent, false);
            holder.pic = (ImageView) convertView.findViewById(R.id.iv_item_paper_pic);
            holder.content = (TextView) convertView
                    .findViewById(R.id.tv_item_paper_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Paper paper = papers.get(position);
        // bind runs on every getView call, so a recycled row's picture is replaced with this
        // paper's picture rather than keeping the earlier one.
        x.image().bind(holder.pic, paper.getPicture());
        holder.content.setText(paper.getPubdate());
        return convertView;
    }

    class ViewHolder {
        ImageView pic;
        TextView content;
    }
}
