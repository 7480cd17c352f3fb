/*
 * Keeps the chat conversation list in the SQLite "session" table, reached through the shared
 * database from MutiEntryDbHelper. Reads turn cursor rows into SessionModel objects. Writes build
 * ContentValues with setValue, and insertSession(ContentValues) then updates the row for that
 * friend user id or inserts one if none exists. Each database method calls free() in its finally
 * block after getSQLiteDatabase(), so access and release stay paired even when a query throws.
 * Errors are logged and come back as null or false.
 */
package cn.sydatro.tortoise.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.sydatro.tortoise.common.model.SessionModel;
import cn.sydatro.tortoise.frameworkbase.database.MutiEntryDbHelper;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话会话数据库
 */
public class SessionDbHelper {

	private static final String TAG = "SessionDbHelper";

	public static final String SESSION_TABLE_NAME = "session";

	private static final String ID = "_id";

	public static final String FRIEND_USERID = "frienduserid";

	public static final String FRIEND_NICKNAME = "friendnickname";

	public static final String FRIEND_IMGID = "friendimgid";

	public static final String LATEST_MSGID = "latestmsgid";

	public static final String LATEST_MSG_CONTENT = "latestmsgcontent";

	public static final String UNREAD_COUNT = "unreadnum";

	public static final String LATEST_MSG_TIME = "latestmsgtime";

	/**
	 * No unique constraint is placed on frienduserid, so one row per friend depends on the
	 * check-then-write in insertSession. Latest time is TEXT, so ordering compares strings; stamps
	 * of equal length sort as their numbers would.
	 */
	public static final String CREATE_TABLE_SESSION = "CREATE TABLE IF NOT EXISTS "
			+ SESSION_TABLE_NAME
			+ "("
			+ ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ FRIEND_USERID
			+ " TEXT,"
			+ FRIEND_NICKNAME
			+ " TEXT,"
			+ FRIEND_IMGID
			+ " TEXT,"
			+ LATEST_MSGID
			+ " TEXT,"
			+ LATEST_MSG_CONTENT
			+ " TEXT,"
			+ UNREAD_COUNT
			+ " INTEGER,"
			+ LATEST_MSG_TIME
			+ " TEXT" + ")";

	public static SessionDbHelper sessionDbHelper;

	/**
	 * Synchronized so two threads racing on the first call cannot create two instances.
	 */
	public static synchronized SessionDbHelper getInstance() {
		if (sessionDbHelper == null) {
			sessionDbHelper = new SessionDbHelper();
		}
		return sessionDbHelper;
	}

	private SessionDbHelper() {

	}

	/**
	 * myUserId takes no part in the query, so every row is returned, newest latest-message time
	 * first. The result is null, not an empty list, when the table is empty or the query throws.
	 */
	public List<SessionModel> getAllSession(String myUserId) {
		List<SessionModel> sessionList = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = MutiEntryDbHelper.getInstance()
					.getSQLiteDatabase();
			cursor = db.query(SESSION_TABLE_NAME, null, null, null, null, null,
					LATEST_MSG_TIME + " DESC");
			if (cursor != null && cursor.getCount() > 0) {
				sessionList = new ArrayList<SessionModel>();
				while (cursor.moveToNext()) {
					SessionModel session = new SessionModel();
					session.setFriendUserId(cursor.getString(cursor
							.getColumnIndex(FRIEND_USERID)));
					session.setFriendNickname(cursor.getString(cursor
							.getColumnIndex(FRIEND_NICKNAME)));
					session.setFriendImgId(cursor.getString(cursor
							.getColumnIndex(FRIEND_IMGID)));
					session.setLastMsgId(cursor.getString(cursor
							.getColumnIndex(LATEST_MSGID)));
					session.setLatestMsgContent(cursor.getString(cursor
							.getColumnIndex(LATEST_MSG_CONTENT)));
					session.setUnreadCount(cursor.getInt(cursor
							.getColumnIndex(UNREAD_COUNT)));
					session.setLatestStamptime(cursor.getString(cursor
							.getColumnIndex(LATEST_MSG_TIME)));
					sessionList.add(session);
				}
				Logger.e(TAG, " sessionList size : " + sessionList.size());
			}
		} catch (Exception e) {
			Logger.e(TAG, " Exception : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Releases the database taken at the start of the method, on both the normal and the
			// exception path.
			MutiEntryDbHelper.getInstance().free();
		}
		return sessionList;
	}

	/**
	 * Only the first matching row is read if several share the id. Null means no session exists
	 * for this friend, or the query failed.
	 */
	public SessionModel getSession(String friendUserId) {
		SessionModel session = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = MutiEntryDbHelper.getInstance(
					).getSQLiteDatabase();
			cursor = db.query(SESSION_TABLE_NAME, null, FRIEND_USERID + "=?",
					new String[] { friendUserId }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				// 表示当前会话存在
				cursor.moveToFirst();
				session = new SessionModel();
				session.setFriendUserId(cursor.getString(cursor
						.getColumnIndex(FRIEND_USERID)));
				session.setFriendNickname(cursor.getString(cursor
						.getColumnIndex(FRIEND_NICKNAME)));
				session.setFriendImgId(cursor.getString(cursor
						.getColumnIndex(FRIEND_IMGID)));
				session.setLastMsgId(cursor.getString(cursor
						.getColumnIndex(LATEST_MSGID)));
				session.setLatestMsgContent(cursor.getString(cursor
						.getColumnIndex(LATEST_MSG_CONTENT)));
				session.setUnreadCount(cursor.getInt(cursor
						.getColumnIndex(UNREAD_COUNT)));
				session.setLatestStamptime(cursor.getString(cursor
						.getColumnIndex(LATEST_MSG_TIME)));
			}
		} catch (Exception e) {
			Logger.e(TAG, " getSession Exception : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			MutiEntryDbHelper.getInstance().free();
		}
		return session;
	}

	/**
	 * 批量插入会话列表
	 */
	public void insertMsgList(List<SessionModel> sessionList, String myUserId) {
		// A null or empty list does nothing.
		if (sessionList == null || sessionList.size() < 1) {
			return;
		}

		// Each session is upserted separately, and each call gets and frees the database on its
		// own. The boolean results are ignored, so one failed row does not stop the rest.
		for (SessionModel session : sessionList) {
			ContentValues cv = setValue(session);
			insertSession(cv);
		}
	}

	/**
	 * 插入单个会话对象
	 */
	public void insertSession(SessionModel session) {
		if (session == null) {
			return;
		}
		ContentValues cv = setValue(session);
		insertSession(cv);
	}

	/**
	 * Fills every column except _id. Updates built from this therefore overwrite all stored
	 * fields, including unread count, with the model's values.
	 */
	public ContentValues setValue(SessionModel session) {
		ContentValues cv = new ContentValues();
		cv.put(FRIEND_USERID, session.getFriendUserId());
		cv.put(FRIEND_NICKNAME, session.getFriendNickname());
		cv.put(FRIEND_IMGID, session.getFriendImgId());
		cv.put(LATEST_MSGID, session.getLastMsgId());
		cv.put(LATEST_MSG_CONTENT, session.getLatestMsgContent());
		cv.put(LATEST_MSG_TIME, session.getLatestStamptime());
		cv.put(UNREAD_COUNT, session.getUnreadCount());

		return cv;
	}

	/**
	 * Synchronized on the singleton so the existence check and the write are not interleaved with
	 * other synchronized writers here. True means the update changed at least one row, or insert
	 * returned a positive row id; SQLiteDatabase.insert returns -1 on failure.
	 */
	public synchronized boolean insertSession(ContentValues contentValues) {
		boolean isInsert = false;
		Cursor cursor = null;
		try {
			String friendUserId = null;
			SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
			// The cast works because setValue stores the friend id as a String.
			friendUserId = (String) contentValues.get(FRIEND_USERID);
			cursor = db.query(SESSION_TABLE_NAME, null, FRIEND_USERID + "=?",
					new String[] { friendUserId }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				// 表示当前会话已经存在，则更新该会话
				if (db.update(SESSION_TABLE_NAME, contentValues, FRIEND_USERID
						+ "=?", new String[] { friendUserId }) > 0) {
					isInsert = true;
				}
			} else {
				// 会话不存在，则插入新的会话
				if (db.insert(SESSION_TABLE_NAME, null, contentValues) > 0) {
					isInsert = true;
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
		return isInsert;
	}


	/**
	 * 修改会话
	 */
	public synchronized boolean updateSession(SessionModel session,
			String friendUserId) {
		// friendUserId chooses the row, while setValue also writes the model's own friend id into
		// that column. If the two differ, the row ends up under the model's id.
		ContentValues contentValues = setValue(session);
		return updateSessionInfo(contentValues, friendUserId);
	}

	/**
	 * Unlike insertSession, this never inserts. It returns false when no row has friendUserId.
	 */
	public synchronized boolean updateSessionInfo(ContentValues contentValues,
			String friendUserId) {
		boolean isUpadate = false;
		try {
			SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
			if (db.update(SESSION_TABLE_NAME, contentValues, FRIEND_USERID
					+ "=?", new String[] { friendUserId }) > 0) {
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
