/*
 * Caches feed posts (BlogBean) in a local SQLite table named "feed" and rebuilds them for display.
 * Each method that touches the database gets it from the shared MutiEntryDbHelper singleton and
 * calls free() in a finally block, so each get is paired with a release. Writes go through
 * setValue, which flattens a BlogBean into column values, and then through insertFeed (update if
 * the feedid exists, otherwise insert) or updateFeedInfo (update only). The read methods sort by
 * createtime descending and attach a fresh UserBean that carries only the nickname and image id.
 */
package cn.sydatro.tortoise.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.sydatro.tortoise.common.model.BlogBean;
import cn.sydatro.tortoise.common.model.UserBean;
import cn.sydatro.tortoise.frameworkbase.database.MutiEntryDbHelper;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * feed 表的增删改查
 */
public class FeedInfoDbHelper {
    /**
     * Log tag passed to Logger by most of this class's log calls; updateCommentCountAddOne also
     * logs under a separate tag.
     */
    private static final String TAG = "FeedInfoDbHelper";
    
    /**
     * Auto-increment row key; setValue never writes it and the read methods never copy it into a
     * BlogBean.
     */
    private static final String ID = "_id";
    private static final String FEEDINFO_TABLE_NAME = "feed";
    /**
     * Column that every lookup, update and upsert here matches on. The schema does not declare it
     * UNIQUE, so one row per feed depends on all inserts going through insertFeed's exists-check.
     */
    public final static String FEEDID = "feedid";
    public final static String USERID = "userid";
    public final static String PETID = "petid";
    public final static String CID = "cid";
    public final static String DEVICE = "device";
    public final static String GEO = "geo";
    public final static String SOURCEID = "sourceid";
    public final static String TAGID = "tagid";
    public final static String MESSAGE = "text";
    public final static String TITLE = "title";
    public final static String ISBOOKED= "isbooked";
    public final static  String BOOKCOUNT = "bookcount";
    public final static  String ISLIKED = "isliked";
    public final static  String LIKECOUNT = "likecount";
    /**
     * Declared TEXT in the schema, although the read methods fetch it with getLong and
     * getBlogList(String, long) compares it against a bound value.
     */
    public final static  String CREATETIME = "createtime";
    /**
     * Declared TEXT. updateCommentCountAddOne reads it as a string and parses it, while the list
     * readers fetch it with getInt.
     */
    public final static  String COMMENTCOUNT = "commentcount";
    
    /**
     * Nickname and image id are copies of the post author's profile. They are written only when
     * the BlogBean carries a nested user.
     */
    public final static String NICKNAME = "nickname";
    public final static String USERIMG = "userimgid";

    /**
     * Lazily created shared instance, set only by getInstance.
     */
    public static FeedInfoDbHelper feedInfoDbHelper = null;

    /**
     * Column types here decide how SQLite stores the values put by setValue. Because of IF NOT
     * EXISTS, a database that already has a feed table keeps its old columns when this string
     * changes.
     */
    public static final String CREATE_TABLE_FEEDINFO = "CREATE TABLE IF NOT EXISTS "
            + FEEDINFO_TABLE_NAME + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + FEEDID
            + " TEXT" + "," + USERID + " TEXT" + "," + PETID + " TEXT" + "," + CID + " INTEGER"
            + "," + DEVICE + " TEXT" + "," + GEO + " TEXT"
            + "," + SOURCEID + " TEXT"
            + "," + TAGID + " INTEGER"
            + "," + MESSAGE + " TEXT" + "," + TITLE + " TEXT"
            + "," + ISBOOKED + " INTEGER"
            + "," + BOOKCOUNT + " INTEGER"
            + "," + ISLIKED + " INTEGER"
            + "," + LIKECOUNT + " INTEGER"
            + "," + CREATETIME + " TEXT"
            + "," + COMMENTCOUNT +" TEXT"
            + "," + NICKNAME + " TEXT"
            + "," + USERIMG + " TEXT" + ")";

    /**
     * Synchronized so that two threads calling this for the first time cannot each create an
     * instance.
     */
    public static synchronized FeedInfoDbHelper getInstance() {
        if (feedInfoDbHelper == null) {
            feedInfoDbHelper = new FeedInfoDbHelper();
        }
        return feedInfoDbHelper;
    }

    /**
     * Private so that getInstance is the only way to obtain the helper.
     */
    private FeedInfoDbHelper() {

    }

    /**
     * A null or empty list is a no-op, and the table is not cleared even when isHead is true. With
     * isHead, every row is deleted first, so the table ends up holding only this page. Each post
     * is then upserted separately, each with its own database get and free, and with no enclosing
     * transaction.
     */
    public void insertFeedList(List<BlogBean> feedList, boolean isHead) {
        if (feedList != null && feedList.size() >= 1) {
            if (isHead) {
                deleteBlogList();
            }
            for (BlogBean blog : feedList) {
                ContentValues cv = setValue(blog);
                insertFeed(cv);
            }
        }

    }

    /**
     * Builds the column values for one post without touching the database. The user id comes from
     * the nested user when present, otherwise from the post's own userId. For example, a post with
     * user id "u1" inside its user object and userId "u2" on itself stores "u1".
     */
    public ContentValues setValue(BlogBean blog) {

        ContentValues cv = new ContentValues();
        if (blog.getUser() != null) {
            cv.put(USERID, blog.getUser().getUserId());
        } else {
            cv.put(USERID, blog.getUserId());
        }

        cv.put(FEEDID, blog.getFeedId());

        // An explicit petId wins over the nested pet. If both are null the column is left out, so
        // an update keeps the stored value and an insert leaves it NULL.
        if (blog.getPetId() != null) {
            cv.put(PETID, blog.getPetId());
        } else if (blog.getPet() != null) {
            cv.put(PETID, blog.getPet().getPetId());
        }

        cv.put(CID, blog.getCid());
        cv.put(DEVICE, blog.getDevice());
        cv.put(GEO, blog.getGeo());
        cv.put(SOURCEID, blog.getSourceId());
        
        cv.put(TAGID, blog.getTagId());
        cv.put(MESSAGE, blog.getText());
        cv.put(TITLE, blog.getTitle());

        cv.put(ISBOOKED, blog.getIsBooked());
        cv.put(BOOKCOUNT, blog.getBookCount());

        cv.put(ISLIKED, blog.getIsLiked());
        cv.put(LIKECOUNT, blog.getLikeCount());

        cv.put(CREATETIME, blog.getCreateTm());
        cv.put(COMMENTCOUNT, blog.getCommentCount());

        // Without a nested user, the nickname and image columns are omitted rather than cleared,
        // for the same update-versus-insert reason as PETID.
        if (blog.getUser() != null) {
            cv.put(NICKNAME, blog.getUser().getNickname());
            cv.put(USERIMG, blog.getUser().getImgId());
        }

        return cv;
    }

    /**
     * Paged read, newest first. limit is the raw SQL LIMIT text (for example "20"), or null for
     * all rows. A maxTime of 0 or less returns the newest page. Passing the createtime of the last
     * post already shown restricts the next page to rows whose createtime is below it. The result
     * is never null: it is empty when no rows match or when the query throws.
     */
    public List<BlogBean> getBlogList(String limit, long maxTime) {
        List<BlogBean> blogList = new ArrayList<BlogBean>();
        String sortOrder = CREATETIME + " DESC";
        String selection = null;
        String[] selectionArgs = null;
        if (maxTime > 0) {
            selection = CREATETIME + " < ? ";
            selectionArgs = new String[] {String.valueOf(maxTime)};
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            // The first argument asks for DISTINCT, so rows identical in every column, including
            // _id, are collapsed.
            cursor = sqLiteDatabase.query(true, FEEDINFO_TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder, limit);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BlogBean feedInfo = new BlogBean();
                    feedInfo.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
                    feedInfo.setFeedId(cursor.getString(cursor.getColumnIndex(FEEDID)));
                    feedInfo.setPetId(cursor.getString(cursor.getColumnIndex(PETID)));
                    feedInfo.setCid(cursor.getInt(cursor.getColumnIndex(CID)));
                    feedInfo.setDevice(cursor.getString(cursor.getColumnIndex(DEVICE)));
                    feedInfo.setGeo(cursor.getString(cursor.getColumnIndex(GEO)));
                    feedInfo.setSourceId(cursor.getString(cursor.getColumnIndex(SOURCEID)));
                    
                    feedInfo.setTagId(cursor.getInt(cursor.getColumnIndex(TAGID)));
                    feedInfo.setText(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                    feedInfo.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                    feedInfo.setIsBooked(cursor.getInt(cursor.getColumnIndex(ISBOOKED)));
                    feedInfo.setBookCount(cursor.getInt(cursor.getColumnIndex(BOOKCOUNT)));
                    feedInfo.setIsLiked(cursor.getInt(cursor.getColumnIndex(ISLIKED)));
                    feedInfo.setLikeCount(cursor.getInt(cursor.getColumnIndex(LIKECOUNT)));
                    feedInfo.setCreateTm(cursor.getLong(cursor.getColumnIndex(CREATETIME)));
                    feedInfo.setCommentCount(cursor.getInt(cursor.getColumnIndex(COMMENTCOUNT)));

                    // The user object gets only the nickname and image id. The author's id is set
                    // on the BlogBean itself, not on this UserBean.
                    UserBean user = new UserBean();
                    user.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
                    user.setImgId(cursor.getString(cursor.getColumnIndex(USERIMG)));

                    feedInfo.setUser(user);

                    blogList.add(feedInfo);
                }
                // Logged at error level even though this is the success path.
                Logger.e(TAG, " blog size : " + blogList.size());
                return blogList;
            }

        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);
            return blogList;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs on every exit path, including the early returns inside try, so each
            // getSQLiteDatabase call is matched by a free.
            MutiEntryDbHelper.getInstance().free();
        }
        return blogList;

    }

    /**
     * A null where clause makes delete remove every row. Exceptions thrown by the delete are
     * logged and swallowed, so the caller cannot tell whether the table was cleared.
     */
    public void deleteBlogList() {
        SQLiteDatabase sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
        try {

            sqLiteDatabase.delete(FEEDINFO_TABLE_NAME, null, null);

        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);
            return;

        } finally {
            MutiEntryDbHelper.getInstance().free();
        }
    }

    /**
     * Unpaged read of all cached posts, newest first, without DISTINCT. Unlike the paged overload,
     * this returns null when the table is empty or when the query throws before the list is
     * created, so callers must null-check.
     */
    public List<BlogBean> getBlogList() {
        List<BlogBean> blogList = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            cursor = sqLiteDatabase.query(FEEDINFO_TABLE_NAME, null, null, null, null, null, CREATETIME + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                blogList = new ArrayList<BlogBean>();
                while (cursor.moveToNext()) {
                    BlogBean feedInfo = new BlogBean();
                    feedInfo.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
                    feedInfo.setFeedId(cursor.getString(cursor.getColumnIndex(FEEDID)));
                    feedInfo.setPetId(cursor.getString(cursor.getColumnIndex(PETID)));
                    feedInfo.setCid(cursor.getInt(cursor.getColumnIndex(CID)));
                    feedInfo.setDevice(cursor.getString(cursor.getColumnIndex(DEVICE)));
                    feedInfo.setGeo(cursor.getString(cursor.getColumnIndex(GEO)));
                    feedInfo.setSourceId(cursor.getString(cursor.getColumnIndex(SOURCEID)));
                    
                    feedInfo.setTagId(cursor.getInt(cursor.getColumnIndex(TAGID)));
                    feedInfo.setText(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                    feedInfo.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                    feedInfo.setIsBooked(cursor.getInt(cursor.getColumnIndex(ISBOOKED)));
                    feedInfo.setBookCount(cursor.getInt(cursor.getColumnIndex(BOOKCOUNT)));
                    feedInfo.setIsLiked(cursor.getInt(cursor.getColumnIndex(ISLIKED)));
                    feedInfo.setLikeCount(cursor.getInt(cursor.getColumnIndex(LIKECOUNT)));
                    feedInfo.setCreateTm(cursor.getLong(cursor.getColumnIndex(CREATETIME)));
                    feedInfo.setCommentCount(cursor.getInt(cursor.getColumnIndex(COMMENTCOUNT)));

                    UserBean user = new UserBean();
                    user.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
                    user.setImgId(cursor.getString(cursor.getColumnIndex(USERIMG)));
                    feedInfo.setUser(user);

                    blogList.add(feedInfo);
                }
                Logger.e(TAG, " blog size : " + blogList.size());
                return blogList;
            }

        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);
            return blogList;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }
        return blogList;
    }

    /**
     * Returns the cached posts whose stored petid equals the argument, newest first. It returns
     * null when none match or when the query fails. Rows stored without a pet id are never
     * matched, because NULL never equals a bound value.
     */
    public List<BlogBean> getPetFeeds(String petid) {
        List<BlogBean> petBlogs = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            final String query = PETID + "=?";
            final String[] args = new String[] {petid};
            cursor = sqLiteDatabase.query(FEEDINFO_TABLE_NAME, null, query, args, null, null, CREATETIME + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                petBlogs = new ArrayList<BlogBean>();
                while (cursor.moveToNext()) {
                    BlogBean feed = new BlogBean();
                    feed.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
                    feed.setFeedId(cursor.getString(cursor.getColumnIndex(FEEDID)));
                    feed.setPetId(cursor.getString(cursor.getColumnIndex(PETID)));
                    feed.setCid(cursor.getInt(cursor.getColumnIndex(CID)));
                    feed.setDevice(cursor.getString(cursor.getColumnIndex(DEVICE)));
                    feed.setGeo(cursor.getString(cursor.getColumnIndex(GEO)));
                    feed.setSourceId(cursor.getString(cursor.getColumnIndex(SOURCEID)));
                    
                    feed.setTagId(cursor.getInt(cursor.getColumnIndex(TAGID)));
                    feed.setText(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                    feed.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                    feed.setIsBooked(cursor.getInt(cursor.getColumnIndex(ISBOOKED)));
                    feed.setBookCount(cursor.getInt(cursor.getColumnIndex(BOOKCOUNT)));
                    feed.setIsLiked(cursor.getInt(cursor.getColumnIndex(ISLIKED)));
                    feed.setLikeCount(cursor.getInt(cursor.getColumnIndex(LIKECOUNT)));
                    feed.setCreateTm(cursor.getLong(cursor.getColumnIndex(CREATETIME)));
                    feed.setCommentCount(cursor.getInt(cursor.getColumnIndex(COMMENTCOUNT)));

                    UserBean user = new UserBean();
                    user.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
                    user.setImgId(cursor.getString(cursor.getColumnIndex(USERIMG)));

                    feed.setUser(user);
                    petBlogs.add(feed);
                }
                Logger.e(TAG, " blog size : " + petBlogs.size());
                return petBlogs;
            }

        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);
            return petBlogs;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }
        return petBlogs;
    }

    /**
     * Looks up one post by feed id and builds it from the first matching row. No sort order is
     * given, so if several rows share the id, which one is returned is not defined. Returns null
     * when nothing matches or the read fails.
     */
    public BlogBean getFeedInfo(String feedid) {
        BlogBean feedInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            String where = FEEDID + "=?";
            cursor = sqLiteDatabase.query(FEEDINFO_TABLE_NAME, null, where, new String[] {
                feedid
            }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                feedInfo = new BlogBean();
                feedInfo.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
                feedInfo.setFeedId(cursor.getString(cursor.getColumnIndex(FEEDID)));
                feedInfo.setPetId(cursor.getString(cursor.getColumnIndex(PETID)));
                feedInfo.setCid(cursor.getInt(cursor.getColumnIndex(CID)));
                feedInfo.setDevice(cursor.getString(cursor.getColumnIndex(DEVICE)));
                feedInfo.setGeo(cursor.getString(cursor.getColumnIndex(GEO)));
                feedInfo.setSourceId(cursor.getString(cursor.getColumnIndex(SOURCEID)));
                
                feedInfo.setTagId(cursor.getInt(cursor.getColumnIndex(TAGID)));
                feedInfo.setText(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                feedInfo.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                feedInfo.setIsBooked(cursor.getInt(cursor.getColumnIndex(ISBOOKED)));
                feedInfo.setBookCount(cursor.getInt(cursor.getColumnIndex(BOOKCOUNT)));
                feedInfo.setIsLiked(cursor.getInt(cursor.getColumnIndex(ISLIKED)));
                feedInfo.setLikeCount(cursor.getInt(cursor.getColumnIndex(LIKECOUNT)));
                feedInfo.setCreateTm(cursor.getLong(cursor.getColumnIndex(CREATETIME)));
                feedInfo.setCommentCount(cursor.getInt(cursor.getColumnIndex(COMMENTCOUNT)));

                UserBean user = new UserBean();
                user.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
                user.setImgId(cursor.getString(cursor.getColumnIndex(USERIMG)));

                feedInfo.setUser(user);
            }

        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }
        return feedInfo;
    }

    /**
     * Read-modify-write of the comment count: "4" is read, parsed to 4 and written back as "5".
     * The read and the write use separate database sessions (free is called between them). The
     * method is synchronized, which prevents another synchronized method of this helper from
     * interleaving between those two steps.
     */
    public synchronized void updateCommentCountAddOne(String feedId) {
        String commentCount = "";

        SQLiteDatabase sqLiteDatabase = null;

        Cursor cursor = null;
        try {
            sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            cursor = sqLiteDatabase.query(FEEDINFO_TABLE_NAME, null, FEEDID + "=?", new String[] {
                feedId
            }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                commentCount = cursor.getString(cursor.getColumnIndex(COMMENTCOUNT));
                int countAdd = Integer.parseInt(commentCount);
                Logger.i("feeddebug", "count " + countAdd);
                countAdd++;
                commentCount = "" + countAdd;
            } else {
                commentCount = "1";
            }

        } catch (Exception e) {
            // If parsing throws, commentCount still holds the string read from the row, and that
            // string is what gets written back.
            Logger.e(TAG, " Exception : ", e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }

        Logger.i("feeddebug", " updateFeedInfo commentCount " + commentCount);

        ContentValues cv = new ContentValues();
        cv.put(COMMENTCOUNT, String.valueOf(commentCount));
        updateFeedInfo(cv, feedId);
    }

    /**
     * Upserts one post keyed by the feedid inside contentValues. If any row has that id, all
     * matching rows are updated; otherwise a new row is inserted. Returns true only if the update
     * touched a row or the insert produced a row id. Exceptions are logged and yield false.
     */
    public synchronized boolean insertFeed(ContentValues contentValues) {
        boolean isUpadate = false;
        SQLiteDatabase sqLiteDatabase = null;

        Cursor cursor = null;
        try {
            sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();

            // The id must have been put as a String, as setValue does, because it is cast back and
            // used as the bind argument for both the lookup and the update.
            String feedid = (String)contentValues.get(FEEDID);
            cursor = sqLiteDatabase.query(FEEDINFO_TABLE_NAME, null, FEEDID + "=?", new String[] {
                feedid
            }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                long rows = sqLiteDatabase.update(FEEDINFO_TABLE_NAME, contentValues, FEEDID + "=?", new String[] {
                    feedid
                });
                if (rows > 0) {
                    isUpadate = true;
                }
            } else {
                // SQLiteDatabase.insert returns -1 on failure, which this check turns into false.
                long id = sqLiteDatabase.insert(FEEDINFO_TABLE_NAME, null, contentValues);
                if (id > 0) {
                    isUpadate = true;
                }
            }

        } catch (Exception e) {
            Logger.e(TAG, " Exception : ", e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }

        return isUpadate;
    }

    /**
     * Stores the like flag as its decimal text, for example 1 becomes "1". The INTEGER column's
     * affinity converts it back to a number. Like updateFeedInfo, this only changes an existing
     * row and never creates one.
     */
    public synchronized void updateFeedLikedOrUnLiked(String userid, String feedid, int isLike, String likeCount) {
        ContentValues cv = new ContentValues();
        cv.put(ISLIKED, String.valueOf(isLike));
        cv.put(LIKECOUNT, likeCount);

        updateFeedInfo(cv, feedid);
    }

    /**
     * Changes only the columns present in contentValues on every row with this feedid. Returns
     * true when at least one row matched. A missing feed, or an exception (which is logged),
     * returns false.
     */
    public synchronized boolean updateFeedInfo(ContentValues contentValues, String feedid) {
        SQLiteDatabase sqLiteDatabase = null;
        boolean isUpadate = false;
        try {
            sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            long rows = sqLiteDatabase.update(FEEDINFO_TABLE_NAME, contentValues, FEEDID + "=?", new String[] {
                feedid
            });
            if (rows > 0) {
                isUpadate = true;
            }

        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);

        } finally {
            MutiEntryDbHelper.getInstance().free();
        }

        return isUpadate;

    }

}
