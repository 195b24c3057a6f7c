/*
 * Lists twelve local service entries in a grid and opens the matching screen when one is tapped;
 * the header image toggles a side drawer. onCreate sets the layout, injects the annotated views
 * and click handler, then builds the drawer and the grid. initData needs the injected title and
 * grid, so injection must come first. Grid position i indexes the names and icons arrays and picks
 * the branch in clickItem, so all three must stay in the same order. onResume and onPause forward
 * to the push and analytics SDKs.
 */
package com.telvotra.smxdaily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.base.BaseActivity;
import com.telvotra.smxdaily.life.Life_DHCXActivity;
import com.telvotra.smxdaily.life.Life_KDCXActivity;
import com.telvotra.smxdaily.life.Life_NearbyActivity;
import com.telvotra.smxdaily.life.Life_PMCXActivity;
import com.telvotra.smxdaily.life.Life_TQCXActivity;
import com.telvotra.smxdaily.life.Life_TransitActivity;
import com.telvotra.smxdaily.life.Life_YBCXActivity;
import com.telvotra.smxdaily.view.DrawerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LifeServiceActivity extends BaseActivity {

    /**
     * Drawer built by DrawerView in onCreate; clickTopHead relies on it being set.
     */
    protected SlidingMenu side_drawer;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.select_gridview)
    private GridView gridView;
    @ViewInject(R.id.top_head)
    private ImageView top_head;
    /**
     * Parallel with icons: entry i of both arrays forms grid cell i and must match case i in
     * clickItem.
     */
    private String[] names = {"天气查询", "PM2.5查询", "公交查询", "银行查询", "公园查询", "医院查询",
            "常用电话", "医保查询", "违章查询", "公积金查询", "社保查询", "快递查询"};
    private int[] icons = {R.drawable.serve_tqcx, R.drawable.serve_pm2, R.drawable.serve_gjcx, R.drawable.serve_yhcx, R.drawable.serve_gycx,
            R.drawable.serve_yycx, R.drawable.serve_dhcx, R.drawable.serve_hjcx, R.drawable.serve_wzcx, R.drawable.serve_gjj, R.drawable.serve_sbcx, R.drawable.serve_kdcx};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_server);
        // Fills the @ViewInject fields and binds clickTopHead; it must follow setContentView so
        // the ids resolve.
        ViewUtils.inject(this);

        side_drawer = new DrawerView(this, R.id.service_btn).initSlidingMenu();
        initData();
    }

    protected void initData() {
        title.setText(R.string.left_drawer_item_server);
        ArrayList<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
        // Loops over names.length, so icons needs at least as many entries or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", icons[i]);
            map.put("text", names[i]);
            lists.add(map);
        }
        String[] from = {"image", "text"};
        // Maps the "image" key to R.id.image and the "text" key to R.id.text in each cell layout.
        SimpleAdapter adapter = new SimpleAdapter(this, lists, R.layout.life_server_item, from, new int[]{R.id.image, R.id.text});
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                clickItem(i);
            }
        });
    }

    @OnClick({R.id.top_head})
    private void clickTopHead(View v) {
        // Toggles the drawer: an open drawer closes back to the content, and a closed one opens.
        if (side_drawer.isMenuShowing()) {
            side_drawer.showContent();
        } else {
            side_drawer.showMenu();
        }
    }

    private void clickItem(int i) {

        Intent intent;
        // Positions 3 to 5 share one nearby-search screen, told apart by the cxType extra.
        // Positions 8 to 11 open a web page given by the url and title extras.
        switch (i) {
            case 0:
                intent = new Intent(LifeServiceActivity.this, Life_TQCXActivity.class);
                break;
            case 1:
                intent = new Intent(LifeServiceActivity.this, Life_PMCXActivity.class);
                break;
            case 2:
                intent = new Intent(LifeServiceActivity.this, Life_TransitActivity.class);
                break;
            case 3:
                intent = new Intent(LifeServiceActivity.this, Life_NearbyActivity.class);
                intent.putExtra("cxType", "yhcx");
                break;
            case 4:
                intent = new Intent(LifeServiceActivity.this, Life_NearbyActivity.class);
                intent.putExtra("cxType", "gycx");
                break;
            case 5:
                intent = new Intent(LifeServiceActivity.this, Life_NearbyActivity.class);
                intent.putExtra("cxType", "yycx");
                break;
            case 6:
                intent = new Intent(LifeServiceActivity.this, Life_DHCXActivity.class);
                break;
            case 7:
                intent = new Intent(LifeServiceActivity.this, Life_YBCXActivity.class);
                break;
            case 8:
                intent = new Intent(LifeServiceActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://ha.122.gov.cn/");
                intent.putExtra("title", "违章查询");
                break;
            case 9:
                intent = new Intent(LifeServiceActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://www.smxgjj.com/");
                intent.putExtra("title", "公积金查询");
                break;
            case 10:
                intent = new Intent(LifeServiceActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://www.hasmx.hrss.gov.cn/WebPage/DataSelect/SelYLBX.aspx?thisid=858");
                intent.putExtra("title", "社保查询");
                break;
            case 11:
                intent = new Intent(LifeServiceActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://www.kuaidi100.com/");
                intent.putExtra("title", "快递查询");
                break;
            default:
                intent = new Intent(LifeServiceActivity.this, Life_KDCXActivity.class);
                break;
        }
        startActivity(intent);
        // Applied right after startActivity, so the new screen slides in from the right;
        // onBackPressed uses the mirrored pair.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the onPause calls, so the push and analytics SDKs can track when this screen
        // is in the foreground.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
