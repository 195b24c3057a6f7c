/*
 * Shows an issue's articles and its page headers in a single list. A row whose title equals
 * HEAD_TITLE is drawn as a header; any other row is drawn as an article title. isEnabled decides
 * which kind a row is, and getView uses that answer to choose which of the two TextViews in the
 * shared row layout is visible.
 */
package com.telvotra.smxdaily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.pojo.PageArticle;

import java.util.ArrayList;

/**
 * The articles of an issue, grouped under page headers. A header row is a PageArticle titled "版面标记" that
 * carries the page label in paper and the page name; it can't be tapped.
 */
public class PaperArticleAdapter extends BaseAdapter {
    public static final String HEAD_TITLE = "版面标记";

    private final Context context;
    private final ArrayList<PageArticle> articles;

    public PaperArticleAdapter(Context context, ArrayList<PageArticle> articles) {
        this.context = context;
        this.articles = articles;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows return false, so the list treats them as not clickable. A null title counts
        // as an article, because equals is called on the constant.
        return !HEAD_TITLE.equals(articles.get(position).getTitle());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. Both views' visibility is set on every call, because a reused row may
        // have been the other kind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.inc_paper_article_item, parent, false);
        }
        TextView head = (TextView) convertView.findViewById(R.id.paper_article_head);
        TextView title = (TextView) convertView.findViewById(R.id.paper_article_title);
        PageArticle article = articles.get(position);
        boolean isHead = !isEnabled(position);
        head.setVisibility(isHead ? View.VISIBLE : View.GONE);
        title.setVisibility(isHead ? View.GONE : View.VISIBLE);
        if (isHead) {
            // The header text joins the paper and the page name with no separator; for example,
            // "A1" and "Front" give "A1Front".
            head.setText(article.getPaper() + article.getPageName());
        } else {
            title.setText(article.getTitle());
        }
        return convertView;
    }
}
