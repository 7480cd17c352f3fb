/*
 * Keeps a local cache of goods (feed) records in an SQLite table named "goods" and turns its rows
 * back into GoodsBean lists or a single FeedInfo. Writes flow from insertGoodsList through
 * setValue, which maps a GoodsBean to ContentValues, into insertGoods, which updates the row with
 * the same goodsid or inserts a new one. Reads sort by createtime, newest first, and the paged
 * query uses createtime as a cursor for loading older items. Each method that fetches the database
 * from the MutiEntryDbHelper singleton calls its free() in a finally block, and errors are logged
 * rather than thrown.
 */
package cn.sydatro.tortoise.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.sydatro.tortoise.common.model.FeedInfo;
import cn.sydatro.tortoise.common.model.GoodsBean;
import cn.sydatro.tortoise.common.model.UserBean;
import cn.sydatro.tortoise.frameworkbase.database.MutiEntryDbHelper;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless wrapper around the goods table; every call goes through the shared MutiEntryDbHelper
 * database, and the synchronized methods lock on the single instance returned by getInstance.
 */
public class GoodsInfoDbHelper {
    private final static String TAG = "GoodsInfoDbHelper";
    // Database table
    private static final String GOODSINFO_TABLE_NAME = "goods";

    public static final String GOODSID = "goodsid"; // 货品id，
    public static final String USERID = "userid"; // 用户id
    public static final String PETID = "petid"; // 宠物id
    public static final String CID = "cid"; // 宠物分类id
    public static final String DEVICE = "device"; // 设备号
    public static final String GEO = "geo"; // GEO信息
    public static final String SOURCEID = "sourceid"; // 发布者平台id 
    public static final String TAGID = "tagid"; // 标签类型
    public static final String MESSAGE = "text"; // 文本内容
    public static final String TITLE = "title"; // 文本标题
    public static final String ISBOOKED = "isbooked"; // 是否已被收藏
    public static final String BOOKCOUNT = "bookcount"; // 收藏数
    public static final String ISLIKED = "isliked"; // 是否已被点赞
    public static final String LIKECOUNT = "likecount"; // 点赞数
    public static final String CREATETIME = "createtime"; // 提交时间
    public static final String COMMENTCOUNT = "commentcount"; // 评论数
    public static final String NICKNAME = "nickname"; // 发布者昵称 
    public static final String USERIMG = "userimgid"; // 发布者图像
    

    /**
     * Schema for the goods table: goodsid is the non-null primary key, so there is at most one row
     * per goods id, and every other column is declared TEXT, so numeric values written by setValue
     * are stored as text and converted back by the cursor getInt/getLong calls on read.
     */
    public static final String CREATE_TABLE_GOODSINFO = "CREATE TABLE IF NOT EXISTS "
            + GOODSINFO_TABLE_NAME + "("
            + GOODSID + " TEXT PRIMARY KEY NOT NULL,"
            + USERID + " TEXT," 
            + PETID + " TEXT,"
            + CID + " TEXT,"
            + DEVICE + " TEXT,"
            + GEO + " TEXT,"
            + SOURCEID + " TEXT,"
            + TAGID + " TEXT,"
            + MESSAGE + " TEXT,"
            + TITLE + " TEXT," 
            + ISBOOKED + " TEXT," 
            + BOOKCOUNT + " TEXT,"
            + ISLIKED + " TEXT,"
            + LIKECOUNT + " TEXT,"
            + CREATETIME + " TEXT,"
            + COMMENTCOUNT + " TEXT,"
            + NICKNAME + " TEXT,"
            + USERIMG + " TEXT)";
    public static GoodsInfoDbHelper goodsInfoDbHelper;

    /**
     * Lazily creates the single helper; the method is synchronized so two threads calling it at
     * once cannot each build an instance.
     */
    public synchronized static GoodsInfoDbHelper getInstance() {
        if (goodsInfoDbHelper == null) {
            goodsInfoDbHelper = new GoodsInfoDbHelper();
        }
        return goodsInfoDbHelper;
    }

    private GoodsInfoDbHelper() {
        /* do nothing */
    }
    
    /**
     * Reads the whole table, newest createtime first, building one GoodsBean per row with a
     * UserBean holding the publisher nickname and image id. Returns null, not an empty list, when
     * the table has no rows or the query throws, so callers must check for null.
     */
    public List<GoodsBean> getGoodsList() {
        Cursor cursor = null;
        List<GoodsBean> resultlis = null;
        try {
            SQLiteDatabase db = MutiEntryDbHelper.getInstance()
                    .getSQLiteDatabase();
            cursor = db.query(GOODSINFO_TABLE_NAME, null, null, null, null,
                    null, CREATETIME + " DESC");
            // Leaving resultlis null here is what makes an empty table return null.
            if (cursor != null && cursor.getCount() > 0) {
                resultlis = new ArrayList<GoodsBean>();
                while (cursor.moveToNext()) {
                    GoodsBean beanItem = new GoodsBean();
                    beanItem.setUserId(cursor.getString(cursor
                            .getColumnIndex(USERID)));
                    // The goodsid column is the bean's feed id; setValue writes it back from
                    // getFeedId, so the two names refer to the same key.
                    beanItem.setFeedId(cursor.getString(cursor
                            .getColumnIndex(GOODSID)));
                    beanItem.setCid(cursor.getInt(cursor
                            .getColumnIndex(CID)));
                    beanItem.setDevice(cursor.getString(cursor
                            .getColumnIndex(DEVICE)));
                    beanItem.setGeo(cursor.getString(cursor
                            .getColumnIndex(GEO)));
                    beanItem.setSourceId(cursor.getString(cursor
                            .getColumnIndex(SOURCEID)));
                    beanItem.setTagId(cursor.getInt(cursor
                            .getColumnIndex(TAGID)));
                    beanItem.setText(cursor.getString(cursor
                            .getColumnIndex(MESSAGE)));
                    beanItem.setTitle(cursor.getString(cursor
                            .getColumnIndex(TITLE)));
                    beanItem.setIsBooked(cursor.getInt(cursor
                            .getColumnIndex(ISBOOKED)));
                    beanItem.setBookCount(cursor.getInt(cursor
                            .getColumnIndex(BOOKCOUNT)));
                    beanItem.setIsLiked(cursor.getInt(cursor
                            .getColumnIndex(ISLIKED)));
                    beanItem.setLikeCount(cursor.getInt(cursor
                            .getColumnIndex(LIKECOUNT)));
                    beanItem.setCreateTm(cursor.getLong(cursor
                            .getColumnIndex(CREATETIME)));
                    beanItem.setCommentCount(cursor.getInt(cursor
                            .getColumnIndex(COMMENTCOUNT)));
                    UserBean userBean = new UserBean();
                    userBean.setNickname(cursor.getString(cursor
                            .getColumnIndex(NICKNAME)));
                    userBean.setImgId(cursor.getString(cursor
                            .getColumnIndex(USERIMG)));
                    beanItem.setUser(userBean);
                    resultlis.add(beanItem);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs after the cursor is closed and also on failure, so each getSQLiteDatabase call
            // is matched by one free.
            MutiEntryDbHelper.getInstance().free();
        }
        return resultlis;
    }
    

    /**
     * 获取指定条数以下的信息
     * @param countSize 条数
     * @param startTime 开始时间，即创建时间的ID
     * @return
     */
    public List<GoodsBean> getGoodsList(String countSize, long startTime) {
        // Paged read: returns at most countSize rows older than startTime, newest first. For
        // example countSize "20" with startTime set to the createtime of the last item already
        // shown yields the next 20 older items; startTime 0 or less gives the newest 20.
        Cursor cursor = null;
        List<GoodsBean> resultlis = null;
        String selection = null;
        String[] selectionArgs = null;
        // Without a positive startTime no WHERE clause is used, so the first page starts from the
        // newest row.
        if (startTime > 0) {
            selection = CREATETIME + " < ? ";
            selectionArgs = new String[]{ String.valueOf(startTime) };
        }
        
        try {
            SQLiteDatabase db = MutiEntryDbHelper.getInstance()
                    .getSQLiteDatabase();
            // The first argument asks for DISTINCT rows, and countSize is passed straight through
            // as the LIMIT string; null there means no limit.
            cursor = db.query(true, GOODSINFO_TABLE_NAME, 
                    null, selection, selectionArgs, null, null, CREATETIME + " DESC", countSize);
            if (cursor != null && cursor.getCount() > 0) {
                resultlis = new ArrayList<GoodsBean>();
                while (cursor.moveToNext()) {
                    GoodsBean beanItem = new GoodsBean();
                    beanItem.setUserId(cursor.getString(cursor
                            .getColumnIndex(USERID)));
                    beanItem.setFeedId(cursor.getString(cursor
                            .getColumnIndex(GOODSID)));
                    beanItem.setCid(cursor.getInt(cursor
                            .getColumnIndex(CID)));
                    beanItem.setDevice(cursor.getString(cursor
                            .getColumnIndex(DEVICE)));
                    beanItem.setGeo(cursor.getString(cursor
                            .getColumnIndex(GEO)));
                    beanItem.setSourceId(cursor.getString(cursor
                            .getColumnIndex(SOURCEID)));
                    beanItem.setTagId(cursor.getInt(cursor
                            .getColumnIndex(TAGID)));
                    beanItem.setText(cursor.getString(cursor
                            .getColumnIndex(MESSAGE)));
                    beanItem.setTitle(cursor.getString(cursor
                            .getColumnIndex(TITLE)));
                    beanItem.setIsBooked(cursor.getInt(cursor
                            .getColumnIndex(ISBOOKED)));
                    beanItem.setBookCount(cursor.getInt(cursor
                            .getColumnIndex(BOOKCOUNT)));
                    beanItem.setIsLiked(cursor.getInt(cursor
                            .getColumnIndex(ISLIKED)));
                    beanItem.setLikeCount(cursor.getInt(cursor
                            .getColumnIndex(LIKECOUNT)));
                    beanItem.setCreateTm(cursor.getLong(cursor
                            .getColumnIndex(CREATETIME)));
                    beanItem.setCommentCount(cursor.getInt(cursor
                            .getColumnIndex(COMMENTCOUNT)));
                    UserBean userBean = new UserBean();
                    userBean.setNickname(cursor.getString(cursor
                            .getColumnIndex(NICKNAME)));
                    userBean.setImgId(cursor.getString(cursor
                            .getColumnIndex(USERIMG)));
                    beanItem.setUser(userBean);
                    resultlis.add(beanItem);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }
        return resultlis;
    }

   /**
    * Looks up one row by its goodsid and copies every column into a FeedInfo as strings, including
    * the numeric ones. Returns null when no row matches or the query fails.
    */
   public FeedInfo getFeedInfo (String feedId) {
       FeedInfo feed = null;
       Cursor cursor = null;
       try {
           SQLiteDatabase db = MutiEntryDbHelper
                   .getInstance().getSQLiteDatabase();
           String where = GOODSID + "=?";
           cursor = db.query(GOODSINFO_TABLE_NAME,
                   null, where, new String [] {feedId} , null, null, null);
           // goodsid is the primary key, so at most one row matches and only the first is read.
           if (cursor != null
                   && cursor.getCount() > 0 ) {
               cursor.moveToFirst();
               feed = new FeedInfo();
               feed.setUserId(cursor.getString(cursor
                        .getColumnIndex(USERID)));
               feed.setFeedId(cursor.getString(cursor
                        .getColumnIndex(GOODSID)));
               feed.setPetId(cursor.getString(cursor
                       .getColumnIndex(PETID)));
               feed.setcId(cursor.getString(cursor
                       .getColumnIndex(CID)));
               feed.setDevice(cursor.getString(cursor
                       .getColumnIndex(DEVICE)));
               feed.setGeo(cursor.getString(cursor
                        .getColumnIndex(GEO)));
               feed.setSourceId(cursor.getString(cursor
                       .getColumnIndex(SOURCEID)));
               feed.setTagId(cursor.getString(cursor
                       .getColumnIndex(TAGID)));
               feed.setText(cursor.getString(cursor
                        .getColumnIndex(MESSAGE)));
               feed.setTitle(cursor.getString(cursor
                        .getColumnIndex(TITLE)));
               feed.setIsBooked(cursor.getString(cursor
                       .getColumnIndex(ISBOOKED)));
               feed.setBookCount(cursor.getString(cursor
                        .getColumnIndex(BOOKCOUNT)));
               feed.setIsliked(cursor.getString(cursor
                       .getColumnIndex(ISLIKED)));
               feed.setLikeCount(cursor.getString(cursor
                        .getColumnIndex(LIKECOUNT)));
               feed.setCreateTime(cursor.getString(cursor
                       .getColumnIndex(CREATETIME)));
               feed.setCommentCount(cursor.getString(cursor
                        .getColumnIndex(COMMENTCOUNT)));
               UserBean userBean = new UserBean();
               userBean.setNickname(cursor.getString(cursor
                       .getColumnIndex(NICKNAME)));
               userBean.setImgId(cursor.getString(cursor
                       .getColumnIndex(USERIMG)));

           }
       } catch (Exception e) {
           Logger.e(TAG, " Exception : " + e);
       } finally {
           if (cursor != null) {
               cursor.close();
           }
           MutiEntryDbHelper.getInstance().free();
       }
       return feed;
   }
    
    /**
     * 插入货品表信息
     */
    public void insertGoodsList(List<GoodsBean> infolist, boolean isHeadAppend) {
        if (infolist == null || infolist.size() < 1) {
            return;
        }
        // With isHeadAppend the whole table is cleared first, so the list replaces the cache;
        // otherwise items are merged in by goodsid.
        if (isHeadAppend) {
            deleteAllGoods();
        }

        // Each item is upserted on its own, with no surrounding transaction, so a failure on one
        // item is logged inside insertGoods and the rest are still written.
        for (GoodsBean goodsItem : infolist) {
            ContentValues cv = setValue(goodsItem);
            insertGoods(cv);
        }
    }
    
    /**
     * Maps a GoodsBean to column values without touching the database.
     */
    public ContentValues setValue(GoodsBean goodsInfo) {
        ContentValues cv = new ContentValues();
        // userID 可能是int型
        if (goodsInfo.getUser() != null) {
            cv.put(USERID, goodsInfo.getUser().getUserId());
        } else {
            cv.put(USERID, goodsInfo.getUserId());
        }
        cv.put(GOODSID, goodsInfo.getFeedId());
        cv.put(CID, goodsInfo.getCid());
        cv.put(DEVICE, goodsInfo.getDevice());
        cv.put(GEO, goodsInfo.getGeo());
        cv.put(SOURCEID, goodsInfo.getSourceId());
        cv.put(TAGID, goodsInfo.getTagId());
        cv.put(MESSAGE, goodsInfo.getText());
        cv.put(TITLE, goodsInfo.getTitle());
        cv.put(ISBOOKED, goodsInfo.getIsBooked());
        cv.put(BOOKCOUNT, goodsInfo.getBookCount());
        cv.put(ISLIKED, goodsInfo.getIsLiked());
        cv.put(LIKECOUNT, goodsInfo.getLikeCount());
        cv.put(CREATETIME, goodsInfo.getCreateTm());
        cv.put(COMMENTCOUNT, goodsInfo.getCommentCount());
        // Without a nested user the nickname and image columns are left out of the values, so an
        // update keeps the stored ones and an insert leaves them null.
        if (goodsInfo.getUser() != null) {
            cv.put(NICKNAME, goodsInfo.getUser().getNickname());
            cv.put(USERIMG, goodsInfo.getUser().getImgId());
        }
        
        return cv;
    }
    /**
     * 插入一条货品信息
     */
    public synchronized boolean insertGoods(ContentValues contentValues) {
        boolean isSuccess = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = MutiEntryDbHelper
                    .getInstance().getSQLiteDatabase();
            // The goodsid value is expected to be stored as a String in contentValues; it is both
            // the lookup key and the WHERE argument for the update.
            String goodsID = (String) contentValues.get(GOODSID);
            cursor = db.query(GOODSINFO_TABLE_NAME,
                    null, GOODSID + "=?", new String[]{goodsID}, null, null,
                    null);
            // GoodsID 存在则更新不存在则插入
            if (cursor != null
                    && cursor.getCount() > 0) {
                if (db.update(GOODSINFO_TABLE_NAME,
                        contentValues,
                        GOODSID + "=?",
                        new String[]{goodsID}) > 0) {
                    isSuccess = true;
                }
            } else {
                // SQLiteDatabase.insert returns the new row id, or -1 on error, so a value above
                // zero marks success.
                if (db.insert(GOODSINFO_TABLE_NAME,
                        null, contentValues) > 0) {
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            // Any failure, including the lookup, leaves isSuccess false and the table as it was.
            Logger.e(TAG, " Exception : ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }
        return isSuccess;
    }


    
    /**
     * 更新 isliked 信息
     * @param userId
     * @param goodId
     * @param isLiked
     * @param likeCount
     */
    public synchronized void updateGoodLikedOrUnLiked(String userId,
            String goodId, int isLiked,
            String likeCount) {
        ContentValues cv = new ContentValues();
        cv.put(ISLIKED, String.valueOf(isLiked));
        cv.put(LIKECOUNT, likeCount);
        updateGoodInfo(cv, goodId);
    }
    
    /**
     * 更新评论数 加1
     * @param goodId
     */
    public synchronized void updateGoodsCommentAddOne(String goodId) {
        String commentCount = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = MutiEntryDbHelper
                    .getInstance().getSQLiteDatabase();
            cursor = db.query(GOODSINFO_TABLE_NAME,
                    null, GOODSID + "=?", new String[]{goodId}, null, null,
                    null);
            if (cursor != null
                    && cursor.getCount() > 0) {
                cursor.moveToNext();
                commentCount = cursor.getString(cursor.getColumnIndex(COMMENTCOUNT));
                int count = Integer.parseInt(commentCount);
                count++;
                commentCount = "" + count;
            } else {
                commentCount = "1";
            }

        } catch (Exception e) {
            // If parsing fails, commentCount still holds the raw stored string and that value is
            // written back by the update below.
            Logger.e(TAG, " Exception : ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }
        
        // The update runs after free() above, and updateGoodInfo fetches and frees the database
        // again on its own.
        ContentValues cv = new ContentValues();
        cv.put(COMMENTCOUNT, String.valueOf(commentCount));
        updateGoodInfo(cv, goodId);
    }
    

    /**
     * Applies cv to the row with the given goodsid. Returns true only when at least one row
     * matched; no row or an exception gives false.
     */
    public synchronized boolean updateGoodInfo(ContentValues cv, String goodsid) {
        boolean isSuccess = false;
        try {
            SQLiteDatabase db = MutiEntryDbHelper
                    .getInstance().getSQLiteDatabase();
            if (db.update(GOODSINFO_TABLE_NAME, cv,
                    GOODSID + "=?",
                    new String[]{goodsid}) > 0) {
                isSuccess = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);
        } finally {
            MutiEntryDbHelper.getInstance().free();
        }
        return isSuccess;
    }
    

    /**
     * Removes every row: a null where clause makes delete match the whole table.
     */
    public void deleteAllGoods() {
        // The database is fetched outside the try block, so an exception from getSQLiteDatabase
        // here propagates to the caller instead of being logged.
        SQLiteDatabase db = MutiEntryDbHelper.getInstance()
                .getSQLiteDatabase();
        try {
            db.delete(GOODSINFO_TABLE_NAME, null, null);
        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);
        } finally {
            MutiEntryDbHelper.getInstance().free();
        }
    }
}
