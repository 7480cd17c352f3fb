/*
 * Stores saved login accounts in the accountinfo SQLite table, opened through GlobalEntryDbHelper,
 * with one row per account name. A lazily created singleton can read the row with the latest
 * timestamp, update-or-insert a row keyed on account name, change a password by account, and
 * rewrite a row matched by user id. setValue turns an AccountModel into ContentValues before the
 * model-based writes. Each method that calls getSQLiteDatabase calls free in a finally block, so
 * the two stay paired even when an exception is caught and logged. Database errors make readers
 * return null and writers return false.
 */
package cn.sydatro.tortoise.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.sydatro.tortoise.common.model.AccountModel;
import cn.sydatro.tortoise.frameworkbase.database.GlobalEntryDbHelper;
import cn.sydatro.tortoise.utils.log.Logger;

public class AccountDbHelper {
	private static final String TAG = AccountDbHelper.class.getSimpleName();
	public static final String ACCOUNT = "account";
	public static final String PASSWORD = "password";
	public static final String TIMESTAMP = "timestamp";
	public static final String AUTOLOGIN = "autologin";
	public static final String REMEMBERPASSWORD = "rememberpass";
	public static final String USERID = "userid";
	public static final String BINDMOBILE = "bindmobile";
	public static final String BINDEMAIL = "bindemail";
	private static final String ACCOUNT_TABLE_NAME = "accountinfo";
	/**
	 * The account name is the primary key, so the table holds at most one row per account. That is
	 * why insertAccountInfo can decide between update and insert with a single lookup.
	 */
	public static final String CREATE_TABLE_ACCOUNTINFO = "CREATE TABLE IF NOT EXISTS "
			+ ACCOUNT_TABLE_NAME
			+ "("
			+ ACCOUNT
			+ " TEXT PRIMARY KEY NOT NULL," + PASSWORD + " TEXT," + AUTOLOGIN
			+ " INTEGER," + TIMESTAMP + " TEXT," + REMEMBERPASSWORD
			+ " INTEGER," + USERID + " TEXT," + BINDMOBILE + " TEXT,"
			+ BINDEMAIL + " TEXT)";
	/**
	 * Set on the first getInstance call and returned on every later one.
	 */
	public static AccountDbHelper accountDbHelper = null;

	/**
	 * Synchronized on the class, so two threads making the first call at the same time still
	 * create only one instance.
	 */
	public static synchronized AccountDbHelper getInstance() {
		if (accountDbHelper == null) {
			accountDbHelper = new AccountDbHelper();
		}
		return accountDbHelper;
	}

	private AccountDbHelper() {
	}

	/**
	 * Ordering is by the TEXT timestamp column, so the first row is the one whose timestamp string
	 * sorts last. Returns null when the table is empty or the read throws.
	 */
	public AccountModel getAccountInfo() {
		Cursor cursor = null;
		AccountModel account = null;
		try {
			cursor = GlobalEntryDbHelper.getInstance().getSQLiteDatabase()
					.query(ACCOUNT_TABLE_NAME, null, null, null, null, null,
							TIMESTAMP + " DESC");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// getColumnIndex returns -1 for a column the cursor lacks, and reading index -1
				// throws. The catch below then makes the method return null.
				String id = cursor.getString(cursor.getColumnIndex(ACCOUNT));
				String password = cursor.getString(cursor
						.getColumnIndex(PASSWORD));
				String timestamp = cursor.getString(cursor
						.getColumnIndex(TIMESTAMP));
				int autoLogin = cursor.getInt(cursor.getColumnIndex(AUTOLOGIN));
				int rememberPass = cursor.getInt(cursor
						.getColumnIndex(REMEMBERPASSWORD));
				String userId = cursor.getString(cursor
						.getColumnIndex(USERID));
				String mobile = cursor.getString(cursor
						.getColumnIndex(BINDMOBILE));
				String email = cursor.getString(cursor
						.getColumnIndex(BINDEMAIL));
				account = new AccountModel(id, password, timestamp, autoLogin,
						rememberPass, userId, mobile, email);
			}
		} catch (Exception e) {
			Logger.e(TAG, " Exception : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Runs after the cursor is closed and on every path, matching the getSQLiteDatabase
			// call above.
			GlobalEntryDbHelper.getInstance().free();
		}
		return account;
	}

	/**
	 * Update-or-insert keyed on account name. If a row for "a" exists, update returns 1 and the
	 * result is true. If not, insert returns the new row id, for example 1, giving true. A failed
	 * insert returns -1, giving false.
	 */
	public synchronized boolean insertAccountInfo(ContentValues contentVal) {
		boolean isInsert = false;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = GlobalEntryDbHelper.getInstance().getSQLiteDatabase();
			// contentVal must carry ACCOUNT as a String; any other type throws here and the method
			// returns false.
			String id = (String) contentVal.get(ACCOUNT);
			cursor = db.query(ACCOUNT_TABLE_NAME, null, ACCOUNT
					+ "=?", new String[] { id }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				long row = db.update(ACCOUNT_TABLE_NAME, contentVal, ACCOUNT
						+ "=?", new String[] { id });
				if (row > 0) {
					isInsert = true;
				}
			} else {
				long rId = db.insert(ACCOUNT_TABLE_NAME, null, contentVal);
				if (rId > 0) {
					isInsert = true;
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, " Exception : ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			GlobalEntryDbHelper.getInstance().free();
		}
		return isInsert;
	}

	/**
	 * Calls the ContentValues overload while already holding this object's monitor, which Java
	 * allows because the lock is reentrant.
	 */
	public synchronized boolean insertAccountInfo(AccountModel account) {
		ContentValues contentVal = setValue(account);
		boolean bSuccess = insertAccountInfo(contentVal);
		return bSuccess;
	}

	public ContentValues setValue(AccountModel accountModel) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(ACCOUNT, accountModel.getAccount());
		contentValues.put(PASSWORD, accountModel.getPassWord());
		contentValues.put(TIMESTAMP, accountModel.getTimestamp());
		contentValues.put(AUTOLOGIN, accountModel.getAutoLogin());
		contentValues.put(REMEMBERPASSWORD, accountModel.getRememberPass());
		contentValues.put(USERID, accountModel.getUserId());
		contentValues.put(BINDMOBILE, accountModel.getBindMobile());
		contentValues.put(BINDEMAIL, accountModel.getBindEmail());
		return contentValues;
	}

	/**
	 * Only the password column changes. The result is true when at least one row has exactly this
	 * account name.
	 */
	public synchronized boolean updateAccountPasswd(String account, String newPwd) {
		boolean isUpadate = false;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(PASSWORD, newPwd);
			SQLiteDatabase db = GlobalEntryDbHelper.getInstance().getSQLiteDatabase();
			long row = db.update(ACCOUNT_TABLE_NAME, contentValues, ACCOUNT + "=?", new String[] {account});
			if (row > 0) {
				isUpadate = true;
			}
		} catch (Exception e) {
			Logger.e(TAG, " Exception : " + e);
		} finally {
			GlobalEntryDbHelper.getInstance().free();
		}
		return isUpadate;
	}

	/**
	 * Rows are matched on USERID, not ACCOUNT.
	 */
	public synchronized boolean updateAccountInfo(String userId, ContentValues contentValues) {
		boolean isUpadate = false;
		try {
			SQLiteDatabase db = GlobalEntryDbHelper.getInstance().getSQLiteDatabase();
			long row = db.update(ACCOUNT_TABLE_NAME, contentValues, USERID + "=?", new String[] {userId});
			if (row > 0) {
				isUpadate = true;
			}
		} catch (Exception e) {
			Logger.e(TAG, " Exception : " + e);
		} finally {
			GlobalEntryDbHelper.getInstance().free();
		}
		return isUpadate;
	}

	/**
	 * setValue includes ACCOUNT, so the matched row's primary key is also rewritten to the model's
	 * account name.
	 */
	public synchronized boolean updateAccountInfo(String userId, AccountModel account) {
		ContentValues contentVal = setValue(account);
		boolean bSuccess = updateAccountInfo(userId, contentVal);
		return bSuccess;
	}

    /**
     * Delegates to getAccountInfo and reports whether it returned a model. A read that throws
     * therefore also yields false.
     */
    public boolean isExistsAccountInfo(String account) {
    	boolean isExists = false;
    	AccountModel accountInfo = getAccountInfo();
    	if(accountInfo != null ) {
    		isExists = true;
    	}
        return isExists;
    }

}
