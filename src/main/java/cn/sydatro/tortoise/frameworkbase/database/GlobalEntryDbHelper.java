/*
 * Lazily created, process-wide holder of the shared global.db SQLite file, which contains the
 * accountinfo table. getInstance builds the single instance from the application context. Either
 * getter opens the file on first use through the inner DatabaseHelper, whose onCreate runs
 * createTable only when the file is new. The handle is then cached in db and handed to every
 * caller until close() closes it and clears the singleton, so the next getInstance starts over.
 */
package cn.sydatro.tortoise.frameworkbase.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.utils.log.Logger;

/**
 * 全局不区分登陆（全局：如账号表）数据库处理类
 * 全局使用该类对数据库操作
 * 
 */
public class GlobalEntryDbHelper {

    private static final String TAG = "GlobalEntryDbHelper";

    public static GlobalEntryDbHelper singleton = null;

    private Context context = null;

    public static final String DATABASE_NAME = "global.db";
    
    private DatabaseHelper dbHelper = null;

    private SQLiteDatabase db = null;

    private static Object object = new Object();

    private static final int DBVERSION = 1;

    private GlobalEntryDbHelper(Context context) {
        this.context = context;
    }

    public static GlobalEntryDbHelper getInstance() {
        // Double-checked creation: the outer check skips the lock once the instance exists, and
        // the inner check stops two threads that both saw null from building two instances.
        if (singleton == null) {
            synchronized (object) {
                if (singleton == null) {
                    Logger.i("db", "new GlobalEntryDbHelper.....");
                    singleton = new GlobalEntryDbHelper(BaseApplication.getContext());
                }
            }
        }

        return singleton;
    }

    /**
     * Each call replaces dbHelper with a new helper before fetching a writable database. On
     * failure the exception is only printed and db keeps its previous value, which is null on
     * first use, so callers must be ready for a null handle.
     */
    public void open() {
        synchronized (object) {
            dbHelper = new DatabaseHelper(context);

            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void createTable(SQLiteDatabase db)
    {
        try
        {
        	//账号相关表的创建
            db.execSQL("CREATE TABLE IF NOT EXISTS accountinfo(account TEXT PRIMARY KEY NOT NULL,"
            		+ "password TEXT,autologin INTEGER,timestamp TEXT,rememberpass INTEGER,"
            		+ "userid TEXT,bindmobile TEXT,bindemail TEXT)");

            Logger.d(TAG, "createTable finished");
        }
        catch (Exception e)
        {
            Logger.e(TAG, " Exception : " + e);
        }
    }

    public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DBVERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Logger.d(TAG, "onUpgrade, oldVersion: " + oldVersion + " newVersion: " + newVersion);

            try
            {
                // Calls upgradeDB once per version step; for example, oldVersion 1 and newVersion
                // 3 calls it with 1 and then 2. An exception ends the loop and is logged, not
                // rethrown.
                while (oldVersion < newVersion)
                {
                    upgradeDB(db, oldVersion, newVersion);
                    ++oldVersion;
                }
            }
            catch (Exception e)
            {
                Logger.e(TAG, " Exception : " + e);
            }
        }

        private void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }

    


    /**
     * Get a SQLite database access object
     */
    public SQLiteDatabase getSQLiteDatabase() {

        // The cached handle is returned without checking isOpen, and open() runs only while db is
        // null.
        if (db != null) {
            return db;
        }

        open();

        return db;
    }

    // TODO 目前暂未区分读写
    /**
     * Get a SQLite database access object,with read only
     */
    public SQLiteDatabase getReadOnlySQLiteDatabase() {

        if (db != null) {
            return db;
        }

        open();

        return db;
    }

    public boolean isDbInit() {

        boolean ret = false;

        if (db != null && db.isOpen()) {

            ret = true;

        }

        return ret;
    }

    public void free()
    {
    }
    

    /**
     * 关闭数据库
     */
    
    public void close() {
    	
    	if(db != null ){
    		
    		db.close();
    		
    	}
    	if(dbHelper != null ){
    		
    		dbHelper = null;		
    	}

    	db = null;
    	
    	singleton = null;
 }
    
}
