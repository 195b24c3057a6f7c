package com.telvotra.smxdaily;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Starts xUtils and the image loader, and holds the database settings that the utils share.
 */
public class SmxdailyApplication extends Application {
    private DbManager.DaoConfig daoConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils is set up first, since the screens call x.view() and x.image() as soon as they
        // open.
        x.Ext.init(this);
        // The utils open the database through this config; xUtils compares the version number with
        // an existing smxdaily.db when it opens it.
        daoConfig = new DbManager.DaoConfig().setDbName("smxdaily.db").setDbVersion(1);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }
}
