/*
 * Shows one paper's issues in a grid that loads more pages as you scroll. onViewCreated reads the
 * paper name and id from the arguments, resets the list and loads page 1. The scroll listener asks
 * for the next page when the grid's end comes into view. The handler adds each page's rows to
 * papers, the same list the adapter shows. loading blocks a second request until the first reply
 * arrives, and pageCount from each reply limits the paging. Tapping an issue opens PageActivity
 * with the paper name and the issue date.
 */
package com.telvotra.smxdaily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.adapter.PaperAdapter;
import com.telvotra.smxdaily.pojo.Paper;
import com.telvotra.smxdaily.utils.BaseUtil;
import com.telvotra.smxdaily.utils.CacheUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * One paper's issues in a grid, page by page; tapping an issue opens its pages.
 */
@ContentView(R.layout.fragment_paper)
public class PaperFragment extends Fragment {
    /**
     * The what code that marks a page-list reply.
     */
    private static final int GET_PAPER_LIST = 10001;

    @ViewInject(R.id.paper_grid)
    private GridView gridView;
    @ViewInject(R.id.paper_progress)
    private ProgressBar progress;

    /**
     * Used when no arguments are passed: the name stays empty and the paper id stays 1.
     */
    private String name = "";
    private int paperId = 1;
    private int currentPage = 1;
    /**
     * Each reply replaces this. Starting at 1 means no second page is asked for before the first
     * reply arrives.
     */
    private int pageCount = 1;
    /**
     * True from loadData until the handler runs, whether the reply succeeded or failed.
     */
    private boolean loading = false;
    /**
     * The adapter shares this list, so rows added here appear after notifyDataSetChanged.
     */
    private final ArrayList<Paper> papers = new ArrayList<>();
    private PaperAdapter adapter;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reset for every reply, failures included, so a later scroll can start a new request.
            loading = false;
            progress.setVisibility(View.GONE);
            switch (msg.what) {
                case GET_PAPER_LIST:
                    if (CacheUtil.jsonMaps.containsKey((String) msg.obj)) {
                        try {
                            JSONObject json = CacheUtil.jsonMaps.get((String) msg.obj);
                            // Expected reply: "pageCount", the total number of pages, and "rows",
                            // where each row has "pubdate" and "picture".
                            pageCount = json.getInt("pageCount");
                            JSONArray rows = json.getJSONArray("rows");
                            for (int i = 0; i < rows.length(); i++) {
                                Paper paper = new Paper();
                                paper.setPubdate(rows.getJSONObject(i).getString("pubdate"));
                                paper.setPicture(rows.getJSONObject(i).getString("picture"));
                                // Rows are appended, so page 2 appears after page 1 in the grid.
                                papers.add(paper);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case CacheUtil.FAILURE:
                    Toast.makeText(getActivity(), getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            name = args.getString("name");
            // "index" is the zero-based tab position, and the paper id is one more: index 0 gives
            // paper 1.
            paperId = args.getInt("index") + 1;
        }
        // Resetting here makes a recreated view start again from page 1 instead of adding to old
        // rows.
        papers.clear();
        currentPage = 1;
        adapter = new PaperAdapter(getActivity(), papers);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PageActivity.class);
                intent.putExtra("paper", name);
                // The issue's pubdate goes to PageActivity as the "date" extra.
                intent.putExtra("date", ((Paper) parent.getAdapter().getItem(position)).getPubdate());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the last issue loads the next page while pages remain.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && currentPage < pageCount && !loading) {
                    // Example: with 20 items and 8 visible starting at item 12, 12 + 8 = 20
                    // reaches the end. If currentPage is 1, pageCount is 3 and no load is running,
                    // page 2 is requested. The totalItemCount > 0 check stops this from firing on
                    // the empty grid before the first reply.
                    currentPage++;
                    loadData();
                }
            }
        });
        loadData();
    }

    private void loadData() {
        // Set before the request, so scroll events that arrive while waiting don't start another
        // page.
        loading = true;
        String url = "http://m.news-portal.example/index.php?m=api&c=paper&a=getpaper&paper=" + paperId
                + "&page=" + currentPage;
        // The URL's MD5 becomes the key in CacheUtil.jsonMaps, and the handler reads it back from
        // msg.obj.
        CacheUtil.getJsonObject(getActivity(), handler, GET_PAPER_LIST, url, BaseUtil.MD5(url), true);
    }
}
