/*
 * Lazily created singleton that keeps one SQLite file per logged-in user, named pets_<userId>.db,
 * and switches between them as the stored user id changes. At construction it reads the user id
 * from the app's SharedPreferences, registers itself for preference changes, and opens that user's
 * file. Later changes to the user-id key go through onSharedPreferenceChanged and
 * getHelperInitial. Helpers are cached per user in dbHelperPool, the active one sits in mDbHelper,
 * and open() turns it into the shared db handle that the getters return.
 */
package cn.sydatro.tortoise.frameworkbase.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.common.Constant;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.Hashtable;
import java.util.Map;

/**
 * 该类支持切换登陆，按登录用户区分数据库
 * 获取该类的实例对象：MutiEntryDbHelper.getInstance()
 *
 */
public class MutiEntryDbHelper implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "MutiEntryDbHelper";

    public static MutiEntryDbHelper singleton = null;

    private Context context = null;

    /**
     * This fixed name is used only by the one-argument DatabaseHelper constructor. Per-user files
     * are built instead from DATABASE_NAME_STR, an underscore, the user id and
     * DATABASE_NAME_SUFFIX.
     */
    public static final String DATABASE_NAME = "pets.db";

    private static final String DATABASE_NAME_SUFFIX = ".db";

    private static final String DATABASE_NAME_STR = "pets";

    private static final int DATABASE_VERSION = 1;

    /**
     * The helper that open() reads. It is null while no user id is stored, and it must be set
     * before open() is called.
     */
    private DatabaseHelper mDbHelper = null;

    /**
     * Cache of helpers keyed by user id, kept for the life of this instance so that switching back
     * to an earlier user reuses that user's helper. Hashtable rejects null keys.
     */
    private Map<String, DatabaseHelper> dbHelperPool = new Hashtable<String, DatabaseHelper>();

    /**
     * Replaced each time open() succeeds. When the user id becomes empty nothing is reopened, so
     * db keeps the last user's database.
     */
    private SQLiteDatabase db = null;

    private static Object object = new Object();

    private static final int DBVERSION = 1;

    private String userId;

    /**
     * 保存登录的userId作为每个用户独立数据库名字
     */
    private SharedPreferences sp;

    private MutiEntryDbHelper(Context context) {
        Logger.i(TAG, "MutiEntryDbHelper construct");
        this.context = context;
        // The preferences are loaded and this listener is registered before getDatabaseHelper
        // runs, because that method reads the user id from sp.
        sp = context.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // 注册
        sp.registerOnSharedPreferenceChangeListener(this);
        mDbHelper = getDatabaseHelper(context);
    }

    public static MutiEntryDbHelper getInstance() {
        if (singleton == null) {
            synchronized (object) {
                if (singleton == null) {
                    Logger.i(TAG, "new MutiEntryDbHelper.....");
                    singleton = new MutiEntryDbHelper(BaseApplication.getContext());
                }
            }
        }

        return singleton;
    }

    /**
     * 根据userId 获取DatabaseHelper
     */
    protected DatabaseHelper getDatabaseHelper(Context context) {
        // 取登录用户id为数据库名字的一部分
        userId = sp.getString(Constant.KEY_USER_ID, "");
        Logger.i(TAG, "getDatabaseHelper userId: " + userId);
        // With an empty user id this returns null and leaves db untouched, so a database opened
        // earlier stays current.
        if (StringUtil.isNullOrEmpty(userId))
        {
            return null;
        }
        else
        {
            // setDatabaseHelper must run before open(), because open() reads mDbHelper. The value
            // returned is the pooled helper now held in mDbHelper; for example, user id u1 maps to
            // the file pets_u1.db.
            if (dbHelperPool.get(userId) != null) {
                Logger.i(TAG, "null != dbHelperPool.get(userId) ");
                setDatabaseHelper(dbHelperPool.get(userId));
                open();

                return dbHelperPool.get(userId);
            } else {
                Logger.i(TAG, "new DatabaseHelper(context, userId)  ");
                DatabaseHelper helper = new DatabaseHelper(context, userId);
                dbHelperPool.put(userId, helper);
                setDatabaseHelper(helper);
                open();
                return dbHelperPool.get(userId);
            }
        }
    }

    protected SQLiteOpenHelper getDatabaseHelper() {
        return mDbHelper;
    }

    protected void setDatabaseHelper(DatabaseHelper openHelper) {
        mDbHelper = openHelper;
    }

    /**
     * Locks the static object shared with getInstance, while getHelperInitial locks the instance,
     * so these are two separate locks. Any failure, including a null mDbHelper, is printed and db
     * keeps its old value.
     */
    private void open() {
        synchronized (object) {
            try {
              Logger.i(TAG, "open  ");
                db = mDbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void createTable(final SQLiteDatabase db)
    {
      Logger.i(TAG, "createTable  ");
        // All nine CREATE statements share one try block, so a failure in any statement skips
        // every statement after it and is only logged. IF NOT EXISTS lets the method run again on
        // an existing database without error.
        try {

            // 账号相关表的创建
            db.execSQL("CREATE TABLE IF NOT EXISTS accountinfo(account TEXT PRIMARY KEY NOT NULL,password TEXT,autologin INTEGER,timestamp TEXT,rememberpass INTEGER,userid TEXT,bindmobile TEXT,bindemail TEXT)");
            // 评论表
            db.execSQL("CREATE TABLE IF NOT EXISTS comment(commentid TEXT PRIMARY KEY NOT NULL,userid TEXT,feedid TEXT,device TEXT,geo TEXT,createtime TEXT,title TEXT,text TEXT,replycommentid TEXT,sourceid TEXT,nickname TEXT,userimgid TEXT)");
            // 动态表
            db.execSQL("CREATE TABLE IF NOT EXISTS feed(_id INTEGER PRIMARY KEY AUTOINCREMENT,feedid TEXT,userid TEXT,petid TEXT,cid INTEGER,device TEXT,geo TEXT,sourceid TEXT,tagid INTEGER,text TEXT,title TEXT,isbooked INTEGER,bookcount INTEGER,isliked INTEGER,likecount INTEGER,createtime TEXT,commentcount TEXT,nickname TEXT,userimgid TEXT)");
            // 商品表
            db.execSQL("CREATE TABLE IF NOT EXISTS goods(goodsid TEXT PRIMARY KEY NOT NULL,userid TEXT,petid TEXT,cid TEXT,device TEXT,geo TEXT,sourceid TEXT,tagid TEXT,text TEXT,title TEXT,isbooked TEXT,bookcount TEXT,isliked TEXT,likecount TEXT,createtime TEXT,commentcount TEXT,nickname TEXT,userimgid TEXT)");
            // 话题表
            db.execSQL("CREATE TABLE IF NOT EXISTS topics(_id INTEGER PRIMARY KEY AUTOINCREMENT,topicid TEXT,userid TEXT,cid TEXT,device TEXT,geo TEXT,sourceid TEXT,tagid TEXT,text TEXT,title TEXT,isbooked TEXT,bookcount TEXT,isliked TEXT,likecount TEXT,createtime TEXT,commentcount TEXT,nickname TEXT,userimgid TEXT)");
            // 宠物表
            db.execSQL("CREATE TABLE IF NOT EXISTS pets(petid TEXT PRIMARY KEY NOT NULL,userid TEXT,cid TEXT,petimgid TEXT,petname TEXT,petsex TEXT,petavarlocal TEXT)");
            // 个人资料表
            db.execSQL("CREATE TABLE IF NOT EXISTS profileinfo(userid TEXT PRIMARY KEY NOT NULL,account TEXT,mobile TEXT,nickname TEXT,signature TEXT,address TEXT,email TEXT,gender TEXT,province TEXT,city TEXT,imgid TEXT,remark TEXT,createtime TEXT,littleavatar TEXT,largeavatar TEXT,feedcount TEXT,bookcount TEXT,friendtype TEXT,followingcount TEXT,followercount TEXT)");
            // 消息表
            db.execSQL("CREATE TABLE IF NOT EXISTS message(_id INTEGER PRIMARY KEY AUTOINCREMENT,msgid TEXT,userid TEXT,petid TEXT,cid INTEGER,device TEXT,geo TEXT,sourceid TEXT,tagid INTEGER,text TEXT,title TEXT,isbooked INTEGER,bookcount INTEGER,isliked INTEGER,likecount INTEGER,createtime TEXT,commentcount TEXT,frienduserid TEXT,sendorreciever TEXT,successflag TEXT,nickname TEXT,userimgid TEXT,readflag TEXT)");
            // 会话表
            db.execSQL("CREATE TABLE IF NOT EXISTS session(_id INTEGER PRIMARY KEY AUTOINCREMENT,frienduserid TEXT,friendnickname TEXT,friendimgid TEXT,latestmsgid TEXT,latestmsgcontent TEXT,unreadnum INTEGER,latestmsgtime TEXT)");
            Logger.d(TAG, "createTable finished");
        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);
        }

    }

    public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public DatabaseHelper(Context context, String userId) {
            // For example, userId u1 gives pets_u1.db. Every user's file uses the same
            // DATABASE_VERSION, so each file is created or upgraded separately on its own first
            // open.
            super(context, DATABASE_NAME_STR + "_" + userId + DATABASE_NAME_SUFFIX, null, DATABASE_VERSION);
            Logger.i(TAG, "init DatabaseHelper()  userSysId : " + userId);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d(TAG, "onUpgrade, oldVersion: " + oldVersion + " newVersion: " + newVersion);

            try {
                // Calls upgradeDB once per version step; for example, going from 1 to 3 calls it
                // for 1 and for 2. An exception ends the loop and is only logged.
                while (oldVersion < newVersion) {
                    upgradeDB(db, oldVersion, newVersion);
                    ++oldVersion;
                }
            } catch (Exception e) {
                Logger.e(TAG, " Exception : " + e);
            }
        }

        private void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Get a SQLite database access object
     */
    public SQLiteDatabase getSQLiteDatabase() {

        // A cached handle is returned without checking isOpen or whether it belongs to the current
        // user id.
        if (db != null) {
          Logger.i(TAG, "getSQLiteDatabase db != null");
            return db;
        } else {
          Logger.i(TAG, "getSQLiteDatabase db = null, mDbHelper = getDatabaseHelper(context)");
            // Re-reads the user id and opens that user's file. If no user id is stored, db stays
            // null and null is returned.
            mDbHelper = getDatabaseHelper(context);
        }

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

        // Unlike getSQLiteDatabase, this reopens the current mDbHelper without re-reading the user
        // id.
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

    public void free() {
    }

    /**
     * 关闭数据库
     */

    public void close() {

        // Only the current handle is closed. The helpers in dbHelperPool and the listener
        // registration stay with this instance, while the next getInstance builds a new instance
        // with an empty pool.
        if (db != null) {

            db.close();

        }
        if (mDbHelper != null) {

            mDbHelper = null;
        }

        db = null;

        singleton = null;
    }

    /**
     * 当userId发生改变， 取新的数据库
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (StringUtil.equals(key, Constant.KEY_USER_ID)) {
            userId = sp.getString(Constant.KEY_USER_ID, "");
            Logger.i(TAG, "onSharedPreferenceChanged  userSysId : " + userId);
            getHelperInitial();
        }
    }

    /**
     * Repeats the pool lookup of getDatabaseHelper, but uses the application context. It is
     * synchronized on the instance, so two calls of this method cannot interleave the pool check
     * and the put.
     */
    private synchronized void getHelperInitial() {
        Logger.i(TAG, "getHelperInitial  " + dbHelperPool.get(userId) + "  userId : " + userId
                + " dbHelperPool.size " + dbHelperPool.size());
        // As in getDatabaseHelper, an empty userId (after logout) opens no database.
        if (StringUtil.isNullOrEmpty(userId)) {
            return;
        }
        // Either reuses a cached helper, for example when switching from u2 back to u1, or creates
        // and caches a new one. In both branches mDbHelper is set before open() runs.
        if (dbHelperPool.get(userId) != null) {
            setDatabaseHelper(dbHelperPool.get(userId));
            open();

        } else {
            DatabaseHelper helper = new DatabaseHelper(BaseApplication.getContext(), userId);
            dbHelperPool.put(userId, helper);
            setDatabaseHelper(helper);
            open();
        }
    }

}
