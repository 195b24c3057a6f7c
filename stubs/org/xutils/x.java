// Stand-in for xUtils3 (org.xutils): entry point giving the Application, view injection, http, images and databases.
package org.xutils;

import android.app.Application;

import org.xutils.db.SqliteDbManager;

import java.util.HashMap;
import java.util.Map;

public final class x {
    private static Application app;
    private static final ViewInjector VIEW = new ViewInjector();
    private static final HttpManager HTTP = new HttpManager();
    private static final ImageManager IMAGE = new ImageManager();
    private static final Map<String, SqliteDbManager> DBS = new HashMap<>();

    private x() {
    }

    public static class Ext {
        private Ext() {
        }

        public static void init(Application application) {
            app = application;
        }
    }

    public static Application app() {
        return app;
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static ImageManager image() {
        return IMAGE;
    }

    /**
     * One DbManager per database name. A cached one is replaced when it was opened for another
     * Application or its database was closed (as happens between Robolectric tests).
     */
    public static synchronized DbManager getDb(DbManager.DaoConfig config) {
        SqliteDbManager db = DBS.get(config.getDbName());
        if (db == null || !db.isUsableFor(app)) {
            db = new SqliteDbManager(app, config);
            DBS.put(config.getDbName(), db);
        }
        return db;
    }
}
