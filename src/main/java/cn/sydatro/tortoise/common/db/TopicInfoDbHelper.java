/*
 * Caches topic records in a SQLite table named topics and converts rows to and from
 * TopicBean/UserBean objects or FeedInfo objects. Methods that touch the database take the shared
 * handle from MutiEntryDbHelper.getInstance().getSQLiteDatabase() and call free() in a finally
 * block, so the handle is released even when a query throws. Writes go through setValue, which
 * flattens a bean into ContentValues, and then insertTopic, which updates the row with the same
 * topicid or inserts a new one. Counter changes read the current row and then write back through
 * updateTopicInfo. Reads return topics newest first by createtime.
 */
package cn.sydatro.tortoise.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.sydatro.tortoise.common.model.FeedInfo;
import cn.sydatro.tortoise.common.model.TopicBean;
import cn.sydatro.tortoise.common.model.UserBean;
import cn.sydatro.tortoise.frameworkbase.database.MutiEntryDbHelper;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class TopicInfoDbHelper {
    /**
     * Log tag passed to Logger in every catch block below.
     */
    private final static String TAG = "TopicBeanDbHelper";

    /**
     * Every column except _id has TEXT affinity, so numbers put through ContentValues are stored
     * as text, and getInt/getLong convert them back when reading. Ordering and comparisons on
     * createtime are therefore string comparisons, which match numeric order only while the
     * timestamps have the same number of digits.
     */
    public final static String CREATE_TABLE_TOPICINFO = "CREATE TABLE IF NOT EXISTS topics(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "topicid TEXT," +
            "userid TEXT," +
            "cid TEXT," +
            "device TEXT," +
            "geo TEXT," +
            "sourceid TEXT," +
            "tagid TEXT," +
            "text TEXT," +
            "title TEXT," +
            "isbooked TEXT," +
            "bookcount TEXT," +
            "isliked TEXT," +
            "likecount TEXT," +
            "createtime TEXT," +
            "commentcount TEXT," +
            "nickname TEXT," +
            "userimgid TEXT" +
            ")";

    private final static String TOPICINFO_TABLE_NAME = "topics";

    private final static String ID = "_id";
    public final static String USERID = "userid";
    public final static String TOPICID = "topicid";
    public final static String CID = "cid";
    public final static String DEVICE = "device";
    public final static String GEO = "geo";
    public final static String SOURCEID = "sourceid";
    public final static String TAGID = "tagid";
    public final static String MESSAGE = "text";
    public final static String TITLE = "title";
    public final static String ISBOOKED = "isbooked";
    public final static String BOOKCOUNT = "bookcount";
    public final static String ISLIKED = "isliked";
    public final static String LIKECOUNT = "likecount";
    public final static String CREATETIME = "createtime";
    public final static String COMMENTCOUNT = "commentcount";
    public final static String NICKNAME = "nickname";
    public final static String USERIMG = "userimgid";

    /**
     * Lazily created shared instance. The class keeps no per-instance data, so this instance only
     * serves as the lock object for the synchronized methods.
     */
    public static TopicInfoDbHelper topicInfoDbHelper;

    private TopicInfoDbHelper() {
    }

    /**
     * Synchronized so that two threads calling this at once cannot each create an instance and end
     * up locking on different objects.
     */
    public static synchronized TopicInfoDbHelper getInstance() {
        if (topicInfoDbHelper == null) {
            topicInfoDbHelper = new TopicInfoDbHelper();
        }
        return topicInfoDbHelper;
    }

    /**
     * Returns null, not an empty list, when the table is empty or the query fails. The paged
     * overload below returns an empty list in those cases, so callers must handle both.
     */
    public List<TopicBean> getTopicList(){
        Cursor cursor = null;
        List<TopicBean> list = null;
        try {
            SQLiteDatabase sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            // No selection and no limit, so every cached topic is loaded, newest first.
            cursor = sqLiteDatabase.query(TOPICINFO_TABLE_NAME,null,null,null,null,null,CREATETIME+" DESC");
            // The list is created only when rows exist, which is what leaves the result null for
            // an empty table.
            if(cursor !=null && cursor.getCount() >0){
                list = new ArrayList<TopicBean>();
                while (cursor.moveToNext()){
                    TopicBean topicBean = new TopicBean();
                    topicBean.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));//用户的ID
                    topicBean.setFeedId(cursor.getString(cursor.getColumnIndex(TOPICID)));//动态的ID -- > topicId
                    // getInt on a TEXT column lets SQLite convert the text. Text that is not
                    // numeric reads as 0 rather than throwing.
                    topicBean.setCid(cursor.getInt(cursor.getColumnIndex(CID)));
                    topicBean.setDevice(cursor.getString(cursor.getColumnIndex(DEVICE)));
                    topicBean.setGeo(cursor.getString(cursor.getColumnIndex(GEO)));//地理位置，可能为空
                    topicBean.setSourceId(cursor.getString(cursor.getColumnIndex(SOURCEID)));//发出端
                    topicBean.setTagId(cursor.getInt(cursor.getColumnIndex(TAGID)));
                    topicBean.setText(cursor.getString(cursor.getColumnIndex(MESSAGE)));//内容--> Text
                    topicBean.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                    topicBean.setIsBooked(cursor.getInt(cursor.getColumnIndex(ISBOOKED)));//是否收藏了
                    topicBean.setBookCount(cursor.getInt(cursor.getColumnIndex(BOOKCOUNT)));//收藏的次数
                    topicBean.setIsLiked(cursor.getInt(cursor.getColumnIndex(ISLIKED)));//是否喜欢
                    topicBean.setLikeCount(cursor.getInt(cursor.getColumnIndex(LIKECOUNT)));//喜欢的次数
                    topicBean.setCreateTm(cursor.getLong(cursor.getColumnIndex(CREATETIME)));//创建的时间
                    topicBean.setCommentCount(cursor.getInt(cursor.getColumnIndex(COMMENTCOUNT)));//评论的次数

                    // The nested user is rebuilt from only the nickname and avatar columns. The
                    // user id is kept on the topic bean itself.
                    UserBean userBean = new UserBean();
                    userBean.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));//昵称
                    userBean.setImgId(cursor.getString(cursor.getColumnIndex(USERIMG)));//用户头像的id，可能为空-->UserImg
                    topicBean.setUser(userBean);

                    list.add(topicBean);
                }
            }
        }catch (Exception e){
            // Errors are logged and swallowed. Because the list already exists, rows read before a
            // failure are still returned.
            Logger.e(TAG, " Exception : " + e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
            // Releases the handle acquired above. This runs after the cursor is closed, on success
            // and on failure alike.
            MutiEntryDbHelper.getInstance().free();
        }
        return list;
    }

    // lastTime > 0 loads only topics created before it
    public List<TopicBean> getTopicList(String limit, long lastTime) {
        // Never returns null: the result is empty when there are no matching rows or when the
        // query fails.
        List<TopicBean> list = new ArrayList<TopicBean>();
        Cursor cursor = null;
        SQLiteDatabase sqliteDatabase;
        String selection = null;
        String[] selectionArgs = null;
        // Paging cursor. With lastTime 0 or less, the newest topics are loaded. With lastTime 500
        // and limit "20", the query returns the 20 newest rows whose createtime is strictly below
        // 500. A row with exactly 500 is excluded, so passing the oldest time already shown does
        // not repeat it.
        if (lastTime > 0) {
            selection = CREATETIME + " < ? ";
            selectionArgs = new String[]{String.valueOf(lastTime)};
        }

        try {
            sqliteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            // distinct is true, but every column is selected, including the unique _id, so no rows
            // are collapsed. limit is passed as the SQL LIMIT text, and null means no limit.
            cursor = sqliteDatabase.query(true, TOPICINFO_TABLE_NAME, null, selection, selectionArgs, null, null, CREATETIME + " DESC", limit);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    TopicBean topicBean = new TopicBean();
                    topicBean.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));//用户的ID
                    topicBean.setFeedId(cursor.getString(cursor.getColumnIndex(TOPICID)));//动态的ID -- > topicId
                    topicBean.setCid(cursor.getInt(cursor.getColumnIndex(CID)));
                    topicBean.setDevice(cursor.getString(cursor.getColumnIndex(DEVICE)));
                    topicBean.setGeo(cursor.getString(cursor.getColumnIndex(GEO)));//地理位置，可能为空
                    topicBean.setSourceId(cursor.getString(cursor.getColumnIndex(SOURCEID)));//发出端
                    topicBean.setTagId(cursor.getInt(cursor.getColumnIndex(TAGID)));
                    topicBean.setText(cursor.getString(cursor.getColumnIndex(MESSAGE)));//内容--> Text
                    topicBean.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                    topicBean.setIsBooked(cursor.getInt(cursor.getColumnIndex(ISBOOKED)));//是否收藏了
                    topicBean.setBookCount(cursor.getInt(cursor.getColumnIndex(BOOKCOUNT)));//收藏的次数
                    topicBean.setIsLiked(cursor.getInt(cursor.getColumnIndex(ISLIKED)));//是否喜欢
                    topicBean.setLikeCount(cursor.getInt(cursor.getColumnIndex(LIKECOUNT)));//喜欢的次数
                    topicBean.setCreateTm(cursor.getLong(cursor.getColumnIndex(CREATETIME)));//创建的时间
                    topicBean.setCommentCount(cursor.getInt(cursor.getColumnIndex(COMMENTCOUNT)));//评论的次数

                    UserBean userBean = new UserBean();
                    userBean.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));//昵称
                    userBean.setImgId(cursor.getString(cursor.getColumnIndex(USERIMG)));//用户头像的id，可能为空-->UserImg
                    topicBean.setUser(userBean);

                    list.add(topicBean);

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
        return list;
    }

    /**
     * Looks up one cached topic by topicid and copies its columns into a FeedInfo as raw strings,
     * with no numeric conversion. Returns null when no row matches or the query fails.
     */
    public FeedInfo getTopicBean(String topicId) {
        SQLiteDatabase sqLiteDatabase;
        Cursor cursor = null;
        FeedInfo feedInfo = null;
        try {
            sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            // There is no ORDER BY. If several rows shared a topicid, which one comes first is not
            // defined, and insertTopic's upsert is what keeps topicid effectively unique.
            cursor = sqLiteDatabase.query(TOPICINFO_TABLE_NAME, null, TOPICID + "=?", new String[]{topicId}, null, null, null);
            if (cursor !=null && cursor.getCount() > 0 ) {
                // Only the first matching row is read.
                cursor.moveToFirst();
                feedInfo = new FeedInfo();
                feedInfo.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
                feedInfo.setFeedId(cursor.getString(cursor.getColumnIndex(TOPICID)));
                feedInfo.setcId(cursor.getString(cursor.getColumnIndex(CID)));
                feedInfo.setDevice(cursor.getString(cursor.getColumnIndex(DEVICE)));
                feedInfo.setGeo(cursor.getString(cursor.getColumnIndex(GEO)));
                feedInfo.setSourceId(cursor.getString(cursor.getColumnIndex(SOURCEID)));
                feedInfo.setTagId(cursor.getString(cursor.getColumnIndex(TAGID)));
                feedInfo.setText(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                feedInfo.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                feedInfo.setIsBooked(cursor.getString(cursor.getColumnIndex(ISBOOKED)));
                feedInfo.setBookCount(cursor.getString(cursor.getColumnIndex(BOOKCOUNT)));
                feedInfo.setIsliked(cursor.getString(cursor.getColumnIndex(ISLIKED)));
                feedInfo.setLikeCount(cursor.getString(cursor.getColumnIndex(LIKECOUNT)));
                feedInfo.setCreateTime(cursor.getString(cursor.getColumnIndex(CREATETIME)));
                feedInfo.setCommentCount(cursor.getString(cursor.getColumnIndex(COMMENTCOUNT)));
                feedInfo.setNickName(cursor.getString(cursor.getColumnIndex(NICKNAME)));
            }
        }catch (Exception e){
            Logger.e(TAG," Exception : "+e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }
        return feedInfo;
    }

    /**
     * A null or empty list returns before any clearing, so isClearDb has no effect then and the
     * old rows stay. Otherwise the table is emptied first, and each bean is then upserted by its
     * own insertTopic call, with no shared transaction.
     */
    public void insertTopicList(List<TopicBean> list,boolean isClearDb) {
        if(list==null ||list.size()<1){
            return;
        }else{
            if(isClearDb) {
                deleteAllTopic();
            }
        }
        for (TopicBean topicBean : list){
            ContentValues values = setValue(topicBean);
            insertTopic(values);
        }
    }

    /**
     * The user id comes from the bean, or from its nested user when the bean's own id is null. If
     * both are missing the key is left out, so an insert stores NULL and an update keeps the
     * existing value. Nickname and avatar behave the same way when there is no user.
     */
    public ContentValues setValue(TopicBean topicBean){
        ContentValues values = new ContentValues();
        if(topicBean.getUserId() !=null){
            values.put(USERID,topicBean.getUserId());//用户的ID
        }else if(topicBean.getUser() !=null){
            values.put(USERID,topicBean.getUser().getUserId());
        }
        values.put(TOPICID,topicBean.getFeedId());//topicId -->动态的ID
        values.put(CID,topicBean.getCid());
        values.put(DEVICE,topicBean.getDevice());
        values.put(GEO,topicBean.getGeo());//地理位置，可能为空
        values.put(SOURCEID,topicBean.getSourceId());//发出端
        values.put(TAGID,topicBean.getTagId());
        values.put(MESSAGE,topicBean.getText());//内容--> Text
        values.put(TITLE,topicBean.getTitle());
        values.put(ISBOOKED,topicBean.getIsBooked());//是否收藏了
        values.put(BOOKCOUNT,topicBean.getBookCount());//收藏的次数
        values.put(ISLIKED,topicBean.getIsLiked());//是否喜欢
        values.put(LIKECOUNT,topicBean.getLikeCount());//喜欢的次数
        values.put(CREATETIME,topicBean.getCreateTm());//创建的时间
        values.put(COMMENTCOUNT,topicBean.getCommentCount());//评论的次数

        if(topicBean.getUser()!=null){
            values.put(NICKNAME,topicBean.getUser().getNickname());//昵称
            values.put(USERIMG,topicBean.getUser().getImgId());//用户头像的id，可能为空
        }
        return values;
    }


    /**
     * Upsert keyed on topicid: the existence query decides between updating all matching rows and
     * inserting one. Returns true only if a row was changed or inserted. insert returns -1 on
     * failure, which the > 0 check treats as false. Being synchronized with the other writers on
     * this instance stops two threads from both inserting the same new topic.
     */
    public synchronized boolean insertTopic(ContentValues contentValues) {
        SQLiteDatabase sqLiteDatabase;
        Cursor c = null;
        boolean result = false;
        try {
            sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            // A missing topicid puts a null bind argument into the query. Android rejects that,
            // and the exception is caught, so the method returns false.
            String topicId = (String) contentValues.get(TOPICID);
            c = sqLiteDatabase.query(TOPICINFO_TABLE_NAME, null,
                    TOPICID + "=?", new String[]{topicId}, null, null, null);

            if (c != null && c.getCount() > 0) {
                if(sqLiteDatabase.update(TOPICINFO_TABLE_NAME, contentValues, TOPICID + "=?",
                        new String[]{topicId}) > 0)
                    result = true;
            } else {
                if (sqLiteDatabase.insert(TOPICINFO_TABLE_NAME
                        , null, contentValues) > 0)
                    result = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, " Exception : ", e);
        } finally {
            if (c != null) {
                c.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }
        return result;
    }

    /**
     * Overwrites only the liked flag, stored as the text of isLiked, and the like count, taken as
     * given rather than incremented. Nothing is created when the topic is not cached.
     */
    public synchronized void updateTopicLikedOrUnLiked(String userId, String blogId, int isLiked, String favorCount) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ISLIKED, String.valueOf(isLiked));
        contentValues.put(LIKECOUNT, favorCount);
        updateTopicInfo(contentValues, blogId);
    }
    /**
     * Read-increment-write on the comment count, for example stored "4" becomes "5". The whole
     * sequence holds this instance's lock, and the nested synchronized updateTopicInfo re-enters
     * it, so two increments through this helper cannot lose a count.
     */
    public synchronized void updateCommentCountAddOne(String topicId) {
        SQLiteDatabase sqLiteDatabase;
        Cursor cursor = null;
        String commentCount = "";
        try {
            sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            cursor = sqLiteDatabase.query(TOPICINFO_TABLE_NAME,
                    null, TOPICID + "=?", new String[]{topicId}, null, null, null);
            // When no row matches, the count becomes "1". The following update still matches no
            // row, so nothing is written.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                commentCount = cursor.getString(cursor.getColumnIndex(COMMENTCOUNT));
                // If the stored text is not a number, parseInt throws and is caught, and the value
                // read is written back unchanged instead of an incremented one.
                int count = Integer.parseInt(commentCount);
                Logger.i("devtrace", "count " + count);
                count++;
                commentCount = ""+ count;
            } else {
                commentCount = "1";
            }
        } catch (Exception e) {
            Logger.e(TAG, " Exception : ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The handle is freed before the write. updateTopicInfo then acquires and frees its
            // own.
            MutiEntryDbHelper.getInstance().free();
        }
        Logger.i("devtrace", " updateFeedInfo commentCount " + commentCount);
        ContentValues contentValues = new ContentValues();
        contentValues.put(COMMENTCOUNT, String.valueOf(commentCount));
        updateTopicInfo(contentValues, topicId);
    }
    /**
     * Plain update by topicid with no insert fallback. Returns true when at least one row matched.
     */
    public synchronized boolean updateTopicInfo(ContentValues blogData, String blogId) {
        SQLiteDatabase sqLiteDatabase;
        boolean result = false;
        try {
            sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            if (sqLiteDatabase.update(TOPICINFO_TABLE_NAME, blogData
                    , TOPICID + "=?", new String[]{blogId}) > 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.e(TAG," Exception : "+e);
        } finally {
            MutiEntryDbHelper.getInstance().free();
        }
        return result;
    }
    /**
     * Removes every cached topic. Unlike the other methods, the handle is fetched outside the try,
     * so an exception from getSQLiteDatabase reaches the caller instead of being logged.
     */
    public void deleteAllTopic(){
        SQLiteDatabase sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
        try{
            sqLiteDatabase.delete(TOPICINFO_TABLE_NAME,null,null);
        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);
        } finally{
            MutiEntryDbHelper.getInstance().free();
        }
    }


}
