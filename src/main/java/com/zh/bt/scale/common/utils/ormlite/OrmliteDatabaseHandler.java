/*
 * Wraps an OrmLite SQLite helper as a process-wide singleton that owns the device, print-info and
 * order tables and caches one Dao per entity class. ormliteRegister must run before any DAO
 * wrapper is built, because those wrappers fetch the helper through getInstance and get no Dao
 * while it is null. On first open the helper creates all three tables, and close releases the
 * connection and empties the Dao cache.
 */
package com.zh.bt.scale.common.utils.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zh.bt.scale.common.utils.LogUtils;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteDev;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmlitePrintInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OrmliteDatabaseHandler extends OrmLiteSqliteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper, which calls onCreate for a new database file and onUpgrade when
     * the stored version is lower than this value.
     */
    private static final int VERSION = 1;   //版本号

    private static final String TAG = "OrmliteDatabaseHandler";

    /**
     * Null until ormliteRegister runs, and null again after ormliteUnRegister.
     */
    private static OrmliteDatabaseHandler instance = null;
    private Map<String,Dao> daos = new HashMap<String,Dao>();

    private OrmliteDatabaseHandler(Context context, String name){
        super(context, name, null, VERSION);
    }

    /**
     * Only the first call's context and database name are used; later calls return the existing
     * helper and ignore both arguments.
     */
    public static synchronized OrmliteDatabaseHandler ormliteRegister(Context context, String name){
        if(instance == null){
            LogUtils.d(TAG,"Database ormliteRegister ");
            synchronized (OrmliteDatabaseHandler.class) {
                if (instance == null) {
                    instance = new OrmliteDatabaseHandler(context, name);
                }
            }
        }
        return instance;
    }

    public static synchronized OrmliteDatabaseHandler getInstance() {
        return instance;
    }

    /**
     * Only clears the static reference so that getInstance returns null; the open database and the
     * Dao cache stay as they are.
     */
    public synchronized void ormliteUnRegister(){
        LogUtils.d(TAG,"Database ormliteUnRegister ");
        if(instance != null) {
            synchronized (OrmliteDatabaseHandler.class) {
                if (instance != null) {
                    instance = null;
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // All three creations share one try block, so an SQLException on one table skips the
        // tables after it and is only printed.
        try {
            LogUtils.d(TAG,"database onCreate now ....");

            TableUtils.createTable(connectionSource, OrmliteDev.class);
            TableUtils.createTable(connectionSource, OrmlitePrintInfo.class);
            TableUtils.createTable(connectionSource, OrmliteOrder.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        LogUtils.d(TAG,"database onUpgrade now ....");
        // Tables are dropped and rebuilt only when the old version is below 1, and any other
        // upgrade keeps the existing data; the true argument lets the drop go ahead when a table
        // is missing.
        if (oldVer < 1) {
            try {
                TableUtils.dropTable(connectionSource, OrmliteDev.class, true);
                TableUtils.dropTable(connectionSource, OrmlitePrintInfo.class, true);
                TableUtils.dropTable(connectionSource, OrmliteOrder.class, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            onCreate(sqLiteDatabase, connectionSource);
        }
    }

    @Override
    public synchronized Dao getDao(Class classz) throws SQLException{
        Dao dao = null;
        // The cache key is the simple class name; on a miss the library Dao is built once and
        // stored, and later calls return the stored one.
        String className = classz.getSimpleName();
        if(daos.containsKey(className)) dao = daos.get(className);
        if(dao == null){
            dao = super.getDao(classz);
            daos.put(className, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();
        // The cache is cleared only while the singleton reference is set, so after
        // ormliteUnRegister this step is skipped.
        if(instance != null) {
            LogUtils.d(TAG,"Database close ");
            Set<String> classNames = daos.keySet();
            for (String className : classNames) {
                Dao dao = daos.get(className);
            }
            daos.clear();
        }
    }

}
