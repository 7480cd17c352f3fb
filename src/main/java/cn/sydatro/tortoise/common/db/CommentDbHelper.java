/*
 * Caches comments in the comment SQLite table, opened through MutiEntryDbHelper, with one row per
 * comment id. The commenting user's nickname and image id are flattened into the same row. A
 * lazily created singleton reads all comments of a feed ordered by createtime descending, or one
 * comment by id, and writes them with an update-or-insert keyed on comment id, singly or for a
 * list. setValue turns a CommentBean into ContentValues, and reads rebuild the bean together with
 * a fresh UserBean. Each database access pairs getSQLiteDatabase with free in a finally block, and
 * errors from the database calls are logged, not thrown.
 */
package cn.sydatro.tortoise.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.common.model.UserBean;
import cn.sydatro.tortoise.frameworkbase.database.MutiEntryDbHelper;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class CommentDbHelper {

	private static final String TAG = CommentDbHelper.class.getSimpleName();
	private static final String COMMENT_TABLE_NAME = "comment";
	public static final String COMMENTID = "commentid";
	public static final String USERID = "userid";
	public static final String FEEDID = "feedid";
	public static final String DEVICE = "device";
	public static final String GEO = "geo";
	public static final String CREATETIME = "createtime";
	public static final String TITLE = "title";
	public static final String MESSAGE = "text";
	public static final String REPLYCOMMENTID = "replycommentid";
	public static final String SOURCEID = "sourceid";
	public static final String NICKNAME = "nickname";
	public static final String USERIMG = "userimgid";
	/**
	 * commentid is the primary key, so insertComment's lookup finds at most one row. The nickname
	 * and userimgid columns hold the user fields that setValue copies from the comment's UserBean.
	 */
	public static final String CREATE_TABLE_COMMENT = "CREATE TABLE IF NOT EXISTS "
			+ COMMENT_TABLE_NAME
			+ "("
			+ COMMENTID
			+ " TEXT PRIMARY KEY NOT NULL,"
			+ USERID
			+ " TEXT,"
			+ FEEDID
			+ " TEXT,"
			+ DEVICE
			+ " TEXT,"
			+ GEO
			+ " TEXT,"
			+ CREATETIME
			+ " TEXT,"
			+ TITLE
			+ " TEXT,"
			+ MESSAGE
			+ " TEXT,"
			+ REPLYCOMMENTID
			+ " TEXT,"
			+ SOURCEID
			+ " TEXT,"
			+ NICKNAME + " TEXT," + USERIMG + " TEXT)";
	/**
	 * Set on the first getInstance call and returned on every later one.
	 */
	public static CommentDbHelper commentDbHelper = null;

	/**
	 * Synchronized on the class, so concurrent first calls still create a single instance.
	 */
	public static synchronized CommentDbHelper getInstance() {
		if (commentDbHelper == null) {
			commentDbHelper = new CommentDbHelper();
		}
		return commentDbHelper;
	}

	private CommentDbHelper() {
	}

    /**
     * Returns null rather than an empty list when the feed has no comments or the query fails.
     */
    public List<CommentBean> getCommentList(String comFeedId) {
    	Cursor cursor = null;
    	List<CommentBean> commentList = null;
        try {
            SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            cursor = db.query(COMMENT_TABLE_NAME, null, FEEDID + "=?", new String[] {comFeedId}, null, null, CREATETIME + " DESC");
            if(cursor != null && cursor.getCount() > 0 ){
            	// The list is created only once rows are known to exist. An exception inside the
            	// loop is caught below, and the comments built so far are returned.
            	commentList = new ArrayList<CommentBean>();
                // A fresh cursor starts before the first row, so the first moveToNext lands on row
                // one and the loop ends after the last row.
                while (cursor.moveToNext()) {
                	CommentBean comment = new CommentBean();
                	comment.setCommentId(cursor.getString(cursor.getColumnIndex(COMMENTID)));
                	comment.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
                	comment.setFeedId(cursor.getString(cursor.getColumnIndex(FEEDID)));
                	comment.setDevice(cursor.getString(cursor.getColumnIndex(DEVICE)));
                	comment.setGeo(cursor.getString(cursor.getColumnIndex(GEO)));
                	// createtime is read back as a long, matching the value setValue writes from
                	// getCreateTm.
                	comment.setCreateTm(cursor.getLong(cursor.getColumnIndex(CREATETIME)));
                	comment.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                	comment.setText(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                	comment.setReplyCommentId(cursor.getString(cursor.getColumnIndex(REPLYCOMMENTID)));
                	comment.setSourceId(cursor.getString(cursor.getColumnIndex(SOURCEID)));
                	// The rebuilt UserBean carries only the nickname and image id kept in this
                	// table.
                	UserBean user = new UserBean();
                	user.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
                	user.setImgId(cursor.getString(cursor.getColumnIndex(USERIMG)));
                	comment.setUser(user);
                	commentList.add(comment);
                }
            } 
        } catch(Exception e) {
            Logger.e(TAG, " Exception : " + e);
        } finally{
        	if(cursor != null ){
        		cursor.close();
        	}
        	// Paired with the getSQLiteDatabase call above and runs after the cursor is closed,
        	// whether or not the read threw.
        	MutiEntryDbHelper.getInstance().free();
        }
        return commentList;
    }
    
    /**
     * Because commentid is the primary key, moveToFirst reaches the only possible match. A missing
     * id or a failed query returns null.
     */
    public CommentBean getCommentBean(String comId) {
    	Cursor cursor = null;
    	CommentBean comment = null;
        try {
            SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            cursor = db.query(COMMENT_TABLE_NAME, null, COMMENTID + "=?", new String[] {comId}, null, null, null);
            if(cursor != null && cursor.getCount() > 0 ){
            	comment = new CommentBean();
            	cursor.moveToFirst();
            	comment.setCommentId(cursor.getString(cursor.getColumnIndex(COMMENTID)));
            	comment.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
            	comment.setFeedId(cursor.getString(cursor.getColumnIndex(FEEDID)));
            	comment.setDevice(cursor.getString(cursor.getColumnIndex(DEVICE)));
            	comment.setGeo(cursor.getString(cursor.getColumnIndex(GEO)));
            	comment.setCreateTm(cursor.getLong(cursor.getColumnIndex(CREATETIME)));
            	comment.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
            	comment.setText(cursor.getString(cursor.getColumnIndex(MESSAGE)));
            	comment.setReplyCommentId(cursor.getString(cursor.getColumnIndex(REPLYCOMMENTID)));
            	comment.setSourceId(cursor.getString(cursor.getColumnIndex(SOURCEID)));
            	UserBean user = new UserBean();
            	user.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
            	user.setImgId(cursor.getString(cursor.getColumnIndex(USERIMG)));
            	comment.setUser(user);
            } 
        } catch(Exception e) {
            Logger.e(TAG, " Exception : " + e);
        } finally{
        	if(cursor != null ){
        		cursor.close();
        	}
        	MutiEntryDbHelper.getInstance().free();
        }
        return comment;
    }

    /**
     * Update-or-insert keyed on comment id. An existing id is rewritten and counts as success when
     * update changes at least one row. A new id is inserted and counts as success when insert
     * returns a positive row id; a failed insert returns -1, giving false.
     */
    public synchronized boolean insertComment(ContentValues contentVal) {
    	boolean isInsert = false;
    	Cursor cursor = null;
        try{
        	 SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
		     // contentVal must carry COMMENTID as a String; any other type throws here, and the
		     // method logs it and returns false.
		     String commId = (String)contentVal.get(COMMENTID);
		     cursor = db.query(COMMENT_TABLE_NAME, null, COMMENTID + "=?", new String[] {commId}, null, null, null);
		     if(cursor != null && cursor.getCount() > 0){
	        	 long row = db.update(COMMENT_TABLE_NAME, contentVal, COMMENTID + "=?", new String[] {commId});
	        	 if(row > 0){
	        		 isInsert = true;
	        	 }
		     } else{
		    	long rId = db.insert(COMMENT_TABLE_NAME, null, contentVal); 
		    	if(rId > 0){
		    		isInsert = true;
		    	}
		     } 
	    } catch(Exception e) {
	        Logger.e(TAG, " Exception : ", e);
	    } finally{
	    	if(cursor != null ){
	    		cursor.close();
	    	}
	    	MutiEntryDbHelper.getInstance().free();
	    }
		return isInsert;
    }

    /**
     * Null or empty input does nothing. Each comment goes through its own insertComment call and
     * the boolean result is discarded, so one failed row does not stop the rest.
     */
    public synchronized void insertCommentList(List<CommentBean> commentList) {
    	if(null != commentList && commentList.size() >= 1){
    	    for(CommentBean comment : commentList){
    		    ContentValues contentVal = setValue(comment);
    		    insertComment(contentVal);
    	    }
    	}
    }

    /**
     * When the comment has no user, nickname and userimgid are left out. An insert then stores
     * NULL in those columns, while an update keeps their existing values.
     */
    public ContentValues setValue(CommentBean comment) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COMMENTID, comment.getCommentId());
        contentValues.put(USERID, comment.getUserId());
        contentValues.put(FEEDID, comment.getFeedId());
        contentValues.put(DEVICE, comment.getDevice());
        contentValues.put(GEO, comment.getGeo());
        contentValues.put(CREATETIME, comment.getCreateTm());
        contentValues.put(TITLE, comment.getTitle());
        contentValues.put(MESSAGE, comment.getText());
        contentValues.put(REPLYCOMMENTID, comment.getReplyCommentId());
        contentValues.put(SOURCEID, comment.getSourceId());
        if(comment.getUser() != null){
        	contentValues.put(NICKNAME, comment.getUser().getNickname());
            contentValues.put(USERIMG, comment.getUser().getImgId());
        }
        return contentValues;
    }

    public synchronized boolean updateCommentBean(ContentValues contentValues) {
		boolean isUpadate = false;
		try {
			SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
			// A null where clause applies the values to every row of the comment table. The result
			// is true when at least one row changed, so an empty table yields false.
			long row = db.update(COMMENT_TABLE_NAME, contentValues, null, null);
			if (row > 0) {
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
