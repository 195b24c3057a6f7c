/*
 * Fetches a list of telephone entries from the portal and shows it in a list. onCreate injects the
 * views, gives the status bar a white background with light-mode icons, then calls getData.
 * getData sends an asynchronous xUtils GET request. On success, each JSON array element supplies
 * one name and one value, held in two parallel arrays. BaseUtil.intems turns those arrays into row
 * maps, and a TelAdapter binds the rows to the injected ListView. A network failure or a
 * cancellation only shows a toast.
 */
package com.telvotra.smxdaily.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.adapter.TelAdapter;
import com.telvotra.smxdaily.utils.BaseUtil;
import com.telvotra.smxdaily.utils.RomUtil;
import com.telvotra.smxdaily.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_tel)
public class TelActivity extends BaseActivity {
    @ViewInject(R.id.list_result)
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen before getData, so that listView is set by the time the callback
        // attaches the adapter.
        x.view().inject(this);

        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.StatusBarLightMode(this,RomUtil.getLightStatusBarAvailableRomType());

        getData();
    }

    private void getData(){
        RequestParams params=new RequestParams("http://m.portal.example/index.php?m=api&c=service&a=tel");

        x.http().get(params, new Callback.CommonCallback<String>() {
            private boolean hasError = false;
            private String result = null;

            @Override
            public void onSuccess(String response) {

                String item[] = null;
                String values[] = null;

                try {
                    LogUtil.d(response);

                    // The body must be a JSON array of single-key objects; any parse failure
                    // leaves the list empty and says so.
                    JSONArray jsonArray = new JSONArray(response);
                    // Both arrays are sized from the response and filled at the same index, so
                    // item[i] and values[i] always describe one row. For example,
                    // [{"Police":"110"},{"Fire":"119"}] gives item = {Police, Fire} and values =
                    // {110, 119}. An object with several keys contributes only the first name that
                    // names() returns.
                    item = new String[jsonArray.length()];
                    values = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        item[i] = obj.names().getString(0);
                        values[i] = obj.getString(item[i]);
                    }

                    ArrayList<HashMap<String, Object>> listItem = BaseUtil.intems(item, values);

                    TelAdapter listItemAdapter = new TelAdapter(TelActivity.this,
                            listItem);

                    // The adapter replaces whatever the list showed before, so a later successful
                    // call fully refreshes it.
                    listView.setAdapter(listItemAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TelActivity.this, "获取电话列表时出错！", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                // Any transport failure reaches this toast, and the list keeps its previous
                // contents.
                Toast.makeText(TelActivity.this, getString(R.string.network_failure) , Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
