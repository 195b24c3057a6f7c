/*
 * Lets the user pick a bus line and opens Life_TransitDetailActivity for it. On creation it sets
 * the title and fetches the line names as a JSON array of strings, which replaces the built-in
 * lines array when it parses. Until then, or if the fetch fails, the dialog offers the built-in
 * names. Tapping the line field opens a single-choice dialog that writes the chosen name into the
 * field. The query button then passes that text on as the "line" extra.
 */
package com.telvotra.smxdaily.life;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.base.BaseActivity;
import com.telvotra.smxdaily.tool.BaseTools;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;

public class Life_TransitActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.edit_line)
    private EditText edtLine;
    @ViewInject(R.id.btn_query)
    private RelativeLayout btnQuery;

    /**
     * getLine replaces this whole array after a good reply, so the dialog shows whichever array is
     * current when it is opened.
     */
    private String[] lines={"1路","迎宾一号","2路","3路","4路"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_transit);
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        title.setText("公交查询");
        getLine();
    }

    private void getLine() {
        // This is a fixed endpoint with no parameters; the reply must be a top-level JSON array of
        // line names.
        String url = "http://m.citynews.example/index.php?m=api&c=service&a=busline";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    LogUtils.d(responseInfo.result);
                    JSONArray arr = new JSONArray(responseInfo.result);
                    // The array is sized to the reply, so an empty JSON array leaves the dialog
                    // with no choices.
                    lines = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        lines[i] = arr.getString(i);
                    }
                    LogUtils.d("lines:"+lines.length);
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(Life_TransitActivity.this, "查询公交线路时出错！", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                Toast.makeText(Life_TransitActivity.this, getString(R.string.network_failure), Toast.LENGTH_LONG).show();
            }
        });
    }

    @OnClick(R.id.edit_line)
    private void clickLine(View v){
        int select=0; //默认第一个被选中
        // Captured as a final local, so the dialog indexes the array it was built with even if
        // getLine replaces lines while the dialog is open.
        final String[] items = lines;
        AlertDialog.Builder builder=new AlertDialog.Builder(this)
                .setTitle("选择公交线路")
                .setIcon(android.R.drawable.ic_dialog_info)//设置标题的图片
                .setSingleChoiceItems(items,select, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        // which is the index of the tapped entry in items. The field is filled and
                        // the dialog closed in one tap, with no confirm button needed.
                        edtLine.setText(items[which]);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    // The handler is empty because pressing an AlertDialog button already
                    // dismisses the dialog, so this button closes it without changing the field.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        Dialog lineDialog = builder.create();
        lineDialog.show();
    }

    @OnClick(R.id.btn_query)
    private void clickQuery(View v){
        // The field is filled only by the dialog, so this check mainly catches a query made before
        // any line was picked.
        if(BaseTools.isEmptyStr(edtLine.getText().toString())){
            Toast.makeText(this, "请选择要查询的公交线路", Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent(this,Life_TransitDetailActivity.class);
            // The key "line" must match the getStringExtra call in
            // Life_TransitDetailActivity.initData.
            intent.putExtra("line",edtLine.getText().toString());
            startActivity(intent);
            // This must follow startActivity so that the slide animation applies to this
            // transition.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push and analytics resume calls are paired with the pause calls in onPause.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }
}
