/*
 * Settings screen that reads and writes user preferences through ConfigUtil: font size picked from
 * five labels, push notifications on or off, and whether pictures load without Wi‑Fi. Each control
 * is filled from the stored value in initView and writes back as soon as it changes, so there is
 * no separate save step. The update row shows a toast and hands the check to BDAutoUpdateSDK,
 * which reports back through MyUICheckUpdateCallback. getLastVersion instead fetches version JSON
 * over HTTP with xUtils and compares its code with the installed versionCode. The back arrow and
 * the back key both leave with the same slide animation.
 */
package com.telvotra.smxdaily.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.bean.VersionEntity;
import com.telvotra.smxdaily.utils.ConfigUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SettingsActivity extends BaseActivity {

    /**
     * Found in initView and given its text in initData, so initView has to run first.
     */
    TextView title;

    private ImageView top_head;

    /**
     * Labels run from extra small to extra large. The stored font size is used as an index into
     * this array, so it must be 0 to 4 or the lookup throws.
     */
    private final String[] arrayFont = {"特小", "小", "中", "大", "特大"};

    /**
     * Shared with MyUICheckUpdateCallback, which dismisses it when the SDK check completes.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // Built before initView so the update callback never finds the field null.
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);

        initView();
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        top_head = (ImageView) findViewById(R.id.top_head);
        // Routed through onBackPressed so leaving by the arrow gets the same slide-out transition
        // as the back key.
        top_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout btn_update = (LinearLayout) findViewById(R.id.btn_setting_update);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SettingsActivity.this, "正在检查更新...",
                        Toast.LENGTH_LONG).show();
                // The result comes back on the UI callback below, not as a return value.
                BDAutoUpdateSDK.uiUpdateAction(SettingsActivity.this, new MyUICheckUpdateCallback());
            }
        });

        // Read once for the label only; the dialog reads the setting again, so it reflects any
        // choice made since.
        final int iFontSize = ConfigUtil.getFontSize(this);

        final TextView fontSize = (TextView) findViewById(R.id.font_size);
        fontSize.setText(arrayFont[iFontSize]);

        LinearLayout btn_fontsize = (LinearLayout) findViewById(R.id.btn_setting_font_size);
        btn_fontsize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog preselects the stored size. Picking an item saves its index, updates
                // the label and closes at once; for example, tapping the third item stores 2 and
                // shows "中".
                Dialog scaleDialog = new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("设置字体").setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(arrayFont, ConfigUtil.getFontSize(SettingsActivity.this), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConfigUtil.setFontSize(SettingsActivity.this, which);
                                fontSize.setText(arrayFont[which]);
                                dialog.dismiss();
                            }
                        }).setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {

                                    }
                                }).create();

                scaleDialog.show();
            }
        });

        CheckBox checkbox_notify = (CheckBox) findViewById(R.id.checkbox_notify);
        // The stored value is set before the listener is attached, so filling the box does not
        // write the same value back.
        checkbox_notify.setChecked(ConfigUtil.getIsAllowPush(this));
        checkbox_notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigUtil.setIsAllowPush(SettingsActivity.this, isChecked);
            }
        });

        CheckBox checkbox_nowifi_show_pic = (CheckBox) findViewById(R.id.checkbox_nowifi_show_pic);
        // Same order as above: fill first, then listen, so only user taps are saved.
        checkbox_nowifi_show_pic.setChecked(ConfigUtil.getIsNoWifiShowPic(this));
        checkbox_nowifi_show_pic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigUtil.setIsNoWifiShowPic(SettingsActivity.this, isChecked);
            }
        });
    }

    private void initData() {
        title.setText(R.string.left_drawer_item_setting);
    }

    /**
     * Fetches the server's version JSON and reads code, name and url into a VersionEntity. If the
     * installed versionCode is lower, it offers an update dialog; otherwise it toasts that the app
     * is current.
     */
    private void getLastVersion() {
        String url = "http://m.dailynews.example/index.php?m=api&c=appupdate&a=getversion";

        x.http().get(new RequestParams(url),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String responseInfo) {
                        try {
                            LogUtil.d(responseInfo);
                            // A malformed body or a missing code, name or url key throws
                            // JSONException and lands in the outer catch, which shows the
                            // latest-version error toast.
                            JSONObject jsonObject = new JSONObject(responseInfo);

                            final VersionEntity version = new VersionEntity();
                            version.setCode(jsonObject.getInt("code"));
                            version.setName(jsonObject.getString("name"));
                            version.setUrl(jsonObject.getString("url"));

                            // This inner catch takes any exception from the package lookup or from
                            // building the dialog, and shows the current-version error toast
                            // instead.
                            try {
                                //获取包管理器
                                PackageManager pm = getPackageManager();
                                //获取包信息
                                PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);

                                // Only a strictly higher server code offers an update: installed
                                // 12 against server 13 shows the dialog, while 13 against 13 shows
                                // the up-to-date toast.
                                if (packageInfo.versionCode < version.getCode()) {
                                    new AlertDialog.Builder(SettingsActivity.this).setTitle("发现新版本" + version.getName() + ",是否更新?")
                                            .setIcon(android.R.drawable.ic_dialog_info)
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Confirming hands the url to whatever app handles
                                                    // ACTION_VIEW for it.
                                                    Uri uri = Uri.parse(version.getUrl());
                                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(it);
                                                }
                                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                                } else {
                                    Toast.makeText(SettingsActivity.this, "已是最新版本！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(SettingsActivity.this, "查询当前版本时出错！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SettingsActivity.this, "查询最新版本时出错！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable error, boolean isOnCallback) {
                        // Network errors get only a generic toast; cancellation and completion
                        // need no handling.
                        error.printStackTrace();
                        Toast.makeText(SettingsActivity.this,
                                getString(R.string.network_failure),
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    /**
     * Receives the result of the SDK update check started from the update row.
     */
    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

        @Override
        public void onCheckComplete() {
            // Runs whatever the outcome, so the shared progress dialog is dismissed in every case.
            dialog.dismiss();
        }

        @Override
        public void onNoUpdateFound() {
            // Shown only when the SDK finds no newer version.
            Toast.makeText(SettingsActivity.this, "您当前使用的已经是最新版本了",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 当点击返回键时的回调实现
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the exit slides out to the right instead of using
        // the default transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
