/*
 * Keeps the list of county items in the xUtils database. setCountyItems replaces every stored row
 * with the caller's list. getAreaItems returns the stored rows, and seeds the table with nine
 * fixed defaults the first time it finds none. When the database throws, getAreaItems still
 * returns those nine defaults, built in memory and not saved.
 */
package com.telvotra.smxdaily.utils;

import android.content.Context;

import com.telvotra.smxdaily.SmxdailyApplication;
import com.telvotra.smxdaily.pojo.CountyItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

public class CountyUtil {

    /**
     * Builds one unsaved CountyItem; the defaults below pass 1 for selected and 1 to 9 for
     * orderId, with ids 911 to 919.
     */
    private static CountyItem getItem(int id, String name, int orderId, int selected, String code) {
        CountyItem countyItem = new CountyItem();
        countyItem.setId(id);
        countyItem.setCode(code);
        countyItem.setName(name);
        countyItem.setSelected(selected);
        countyItem.setOrderId(orderId);
        return countyItem;
    }

    public static void setCountyItems(Context context, List<CountyItem> countyItems) {
        try {
            SmxdailyApplication smxdailyApplication = (SmxdailyApplication) context.getApplicationContext();
            DbManager db = x.getDb(smxdailyApplication.getDaoConfig());
            // The old rows are deleted before the new list is saved; errors are only logged, so if
            // save throws, the old rows are already gone.
            List<CountyItem> allItem = db.selector(CountyItem.class).findAll();
            db.delete(allItem);
            db.save(countyItems);
        } catch (DbException e) {
            LogUtil.e("setCountyItems error:" + e.getMessage());
        }
    }


    public static List<CountyItem> getAreaItems(Context context) {
        List<CountyItem> countyItems;
        try {
            SmxdailyApplication smxdailyApplication = (SmxdailyApplication) context.getApplicationContext();
            DbManager db = x.getDb(smxdailyApplication.getDaoConfig());
            countyItems = db.selector(CountyItem.class).findAll();
            // A null result and an empty list both count as nothing stored, so if setCountyItems
            // saves an empty list, the next read replaces it with the defaults.
            if (countyItems != null && countyItems.size() > 0) {
                return countyItems;
            } else {
                // nothing stored yet: seed the database with the default counties
                countyItems = new ArrayList<>();
                countyItems.add(getItem(911, "湖滨", 1, 1, "48"));
                countyItems.add(getItem(912, "陕州", 2, 1, "49"));
                countyItems.add(getItem(913, "灵宝", 3, 1, "50"));
                countyItems.add(getItem(914, "渑池", 4, 1, "51"));
                countyItems.add(getItem(915, "卢氏", 5, 1, "52"));
                countyItems.add(getItem(916, "义马", 6, 1, "53"));
                countyItems.add(getItem(917, "开发区", 7, 1, "157"));
                countyItems.add(getItem(918, "示范区", 8, 1, "158"));
                countyItems.add(getItem(919, "现代服务业开发区", 9, 1, "181"));

                // Rows are saved one at a time; if one save throws, the catch below returns fresh
                // defaults, while the rows saved before it stay in the table.
                for (CountyItem countyItem : countyItems) {
                    db.save(countyItem);
                }
                return countyItems;
            }

        } catch (DbException e) {
            System.out.println("_________________");
            e.printStackTrace();
            System.out.println(e.getMessage());

            // The same nine items as the seed list, returned without touching the database so the
            // caller still gets a usable list.
            countyItems = new ArrayList<>();
            countyItems.add(getItem(911, "湖滨", 1, 1, "48"));
            countyItems.add(getItem(912, "陕州", 2, 1, "49"));
            countyItems.add(getItem(913, "灵宝", 3, 1, "50"));
            countyItems.add(getItem(914, "渑池", 4, 1, "51"));
            countyItems.add(getItem(915, "卢氏", 5, 1, "52"));
            countyItems.add(getItem(916, "义马", 6, 1, "53"));
            countyItems.add(getItem(917, "开发区", 7, 1, "157"));
            countyItems.add(getItem(918, "示范区", 8, 1, "158"));
            countyItems.add(getItem(919, "现代服务业开发区", 9, 1, "181"));
            return countyItems;
        }
    }

}
