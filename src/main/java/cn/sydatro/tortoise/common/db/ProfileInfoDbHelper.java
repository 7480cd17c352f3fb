/*
 * Keeps a local SQLite table of user profiles keyed by user id, reached through a lazily created
 * singleton and a database handle from MutiEntryDbHelper that many methods release with free() in
 * a finally block. Each row records how the current user relates to that profile in friendtype (0,
 * 1, 2 or 3), plus follower and following counts kept as decimal text. Models are flattened to
 * ContentValues by setValue and upserted by insertProfileInfoModel, which merges a following
 * record and a follower record for the same user into the mutual type 3. insertProfileList
 * replaces the whole list of one type, and deleteFollowing removes or downgrades a single entry.
 * Reads rebuild ProfileInfoModel objects column by column, and the counter methods read a count,
 * change it as a number and write it back as text.
 */
package cn.sydatro.tortoise.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.sydatro.tortoise.common.model.ProfileInfoModel;
import cn.sydatro.tortoise.frameworkbase.database.MutiEntryDbHelper;
import cn.sydatro.tortoise.utils.FilePathUtils;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;
import cn.sydatro.tortoise.utils.log.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class ProfileInfoDbHelper {
    private static final String TAG = "ProfileInfoDbHelper";
    /**
     * Values stored as text in the friendtype column; insertProfileInfoModel turns 1 meeting 2
     * (either order) into 3, and deleteFollowing turns 3 back into 2.
     */
    public static final String FRIENDTYPE_COMMON = "0";
    public static final String FRIENDTYPE_FOLLOWING = "1";
    public static final String FRIENDTYPE_FOLLOWER = "2";
    public static final String FRIENDTYPE_BOTH = "3";

    public static ProfileInfoDbHelper profileInfoDbHelper = null;

    /**
     * Synchronized, so two threads calling this for the first time cannot each create their own
     * helper.
     */
    public static synchronized ProfileInfoDbHelper getInstance() {
        if (profileInfoDbHelper == null) {
            profileInfoDbHelper = new ProfileInfoDbHelper();
        }
        return profileInfoDbHelper;
    }

    private ProfileInfoDbHelper() {
    }

    private static final String PROFILEINFO_TABLE_NAME = "profileinfo";
    public static final String ACCOUNT = "account";
    public static final String USERID = "userid";
    public static final String MOBILE = "mobile";
    public static final String NICKNAME = "nickname";
    public static final String SIGNATURE = "signature";
    public static final String ADDRESS = "address";
    public static final String EMAIL = "email";
    public static final String GENDER = "gender";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String IMGID = "imgid";
    public static final String REMARK = "remark";
    public static final String CREATETIME = "createtime";
    public static final String LITTLEAVATAR = "littleavatar";
    public static final String LARGEAVATAR = "largeavatar";
    public static final String FEEDCOUNT = "feedcount";
    public static final String BOOKCOUNT = "bookcount";
    // profile friendtype:0 refer to common friend,1 following,2 follower,3 both
    // follower and following
    public static final String FRIENDTYPE = "friendtype";
    public static final String FOLLOWING_COUNT = "followingcount";
    public static final String FOLLOWER_COUNT = "followercount";

    /**
     * userid is the primary key, so there is at most one row per user, and every relation to that
     * user must fit in the single friendtype value. All columns are TEXT, which is why the counter
     * methods check the stored count with a regex and parse it before writing a new string.
     */
    public static final String CREATE_TABLE_PROFILEINFO = "CREATE TABLE IF NOT EXISTS " + PROFILEINFO_TABLE_NAME
            + "(" + USERID + " TEXT PRIMARY KEY NOT NULL," + ACCOUNT + " TEXT," + MOBILE + " TEXT," + NICKNAME + " TEXT," + SIGNATURE
            + " TEXT," + ADDRESS + " TEXT," + EMAIL + " TEXT," + GENDER + " TEXT," + PROVINCE + " TEXT," + CITY + " TEXT," + IMGID
            + " TEXT," + REMARK + " TEXT," + CREATETIME + " TEXT," + LITTLEAVATAR + " TEXT," + LARGEAVATAR + " TEXT," + FEEDCOUNT
            + " TEXT," + BOOKCOUNT + " TEXT," + FRIENDTYPE + " TEXT," + FOLLOWING_COUNT + " TEXT," + FOLLOWER_COUNT + " TEXT)";

    /**
     * Returns the stored follower count as text, or null when no row matches userId or the query
     * throws; the exception is only logged.
     */
    private String getProfileFollower(String userId) {
        String follower = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            cursor = db.query(PROFILEINFO_TABLE_NAME, new String[] { FOLLOWER_COUNT }, USERID + "=?",
                    new String[] { userId }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                follower = cursor.getString(cursor.getColumnIndex(FOLLOWER_COUNT));
            }
        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }
        return follower;
    }

    /**
     * Adds or subtracts one from the stored follower count, e.g. "5" becomes "6" with isPlus true
     * and "4" with isPlus false. A missing row or a count that is not all digits (such as "" or
     * "-1") leaves the row untouched and returns false.
     */
    public boolean updateProfileFollower(String userId, boolean isPlus) {
        boolean isSuccess = false;
        String follower = getProfileFollower(userId);
        // The all-digits check keeps Integer.parseInt from seeing empty or signed text.
        if (follower != null && follower.matches("[0-9]+")) {
            SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            if (isPlus) {
                follower = String.valueOf(Integer.parseInt(follower) + 1);
            } else {
                follower = String.valueOf(Integer.parseInt(follower) - 1);
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(FOLLOWER_COUNT, follower);
            if (db.update(PROFILEINFO_TABLE_NAME, contentValues, USERID + "=?", new String[] { userId }) > 0) {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Same lookup as getProfileFollower, but for the following count.
     */
    private String getProfileFollowing(String userId) {
        String following = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            cursor = db.query(PROFILEINFO_TABLE_NAME, new String[] { FOLLOWING_COUNT }, USERID + "=?",
                    new String[] { userId }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                following = cursor.getString(cursor.getColumnIndex(FOLLOWING_COUNT));
            }
        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }
        return following;
    }

    /**
     * Writes an absolute count rather than a delta: isFollowing picks the column, e.g. follows 12
     * with isFollowing true stores "12" in followingcount. Returns true only if a row with userId
     * exists.
     */
    public boolean updateProfileFollows(String userId, int follows, boolean isFollowing) {
        boolean isSuccess = false;
        SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
        ContentValues contentValues = new ContentValues();
        if(isFollowing ){
            contentValues.put(FOLLOWING_COUNT, follows+"");
        }else{
            contentValues.put(FOLLOWER_COUNT, follows+"");
        }
        if (db.update(PROFILEINFO_TABLE_NAME, contentValues, USERID + "=?", new String[] { userId }) > 0) {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Unlike updateProfileFollower, a null or empty stored count counts as "0" and decrements stop
     * at zero: "0" plus gives "1", "1" or "0" minus gives "0", "5" minus gives "4". With no row
     * for userId the update touches nothing and false is returned.
     */
    public boolean updateProfileFollowing(String userId, boolean isPlus) {
        boolean isSuccess = false;
        String following = getProfileFollowing(userId);

        if (StringUtil.isNullOrEmpty(following)) {
            following = "0";
        }
        if (following.matches("[0-9]+")) {
            SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            if (isPlus) {
                following = String.valueOf(Integer.parseInt(following) + 1);
            } else {
                int tmpValue = Integer.parseInt(following);
                if (tmpValue <= 1) {
                    following = "0";
                } else {
                    following = String.valueOf(tmpValue - 1);
                }
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(FOLLOWING_COUNT, following);
            if (db.update(PROFILEINFO_TABLE_NAME, contentValues, USERID + "=?", new String[] { userId }) > 0) {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Returns null when no row matches or the read throws, so callers must null-check before use.
     */
    public ProfileInfoModel getProfileInfoModel(String userId) {
        ProfileInfoModel profileInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            cursor = db.query(PROFILEINFO_TABLE_NAME, null, USERID + "=?", new String[] { userId }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                profileInfo = new ProfileInfoModel();
                cursor.moveToFirst();
                profileInfo.setAccount(cursor.getString(cursor.getColumnIndex(ACCOUNT)));
                profileInfo.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
                profileInfo.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
                profileInfo.setNickName(cursor.getString(cursor.getColumnIndex(NICKNAME)));
                profileInfo.setSignature(cursor.getString(cursor.getColumnIndex(SIGNATURE)));
                profileInfo.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
                profileInfo.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
                profileInfo.setGender(cursor.getString(cursor.getColumnIndex(GENDER)));
                profileInfo.setProvince(cursor.getString(cursor.getColumnIndex(PROVINCE)));
                profileInfo.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
                profileInfo.setImgId(cursor.getString(cursor.getColumnIndex(IMGID)));
                profileInfo.setRemark(cursor.getString(cursor.getColumnIndex(REMARK)));
                // createtime is a TEXT column read with getLong, so SQLite converts the stored
                // text to a number here.
                profileInfo.setCreatTm(cursor.getLong(cursor.getColumnIndex(CREATETIME)));
                profileInfo.setLittleAvatar(cursor.getString(cursor.getColumnIndex(LITTLEAVATAR)));
                profileInfo.setLargeAvatar(cursor.getString(cursor.getColumnIndex(LARGEAVATAR)));
                profileInfo.setFeedCount(cursor.getString(cursor.getColumnIndex(FEEDCOUNT)));
                profileInfo.setBookCount(cursor.getString(cursor.getColumnIndex(BOOKCOUNT)));
                profileInfo.setFriendType(cursor.getString(cursor.getColumnIndex(FRIENDTYPE)));
                profileInfo.setFollowing(cursor.getString(cursor.getColumnIndex(FOLLOWING_COUNT)));
                profileInfo.setFollower(cursor.getString(cursor.getColumnIndex(FOLLOWER_COUNT)));
            }
        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }
        return profileInfo;
    }

    /**
     * Returns rows whose friendtype equals friendType plus every mutual row, so asking for "1"
     * yields both following-only and mutual profiles. The result is null rather than an empty list
     * when nothing matches.
     */
    public List<ProfileInfoModel> getFollowsProfile(String friendType) {
        List<ProfileInfoModel> profileInfoList = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            // The literal 3 is compared against a TEXT column; SQLite applies the column's text
            // affinity to the literal, so it matches the stored "3".
            cursor = db.query(PROFILEINFO_TABLE_NAME, null, FRIENDTYPE + "=? OR " + FRIENDTYPE + "=3", new String[] { friendType },
                    null, null, null);
            if (cursor!= null && cursor.getCount() > 0) {
                profileInfoList = new ArrayList<ProfileInfoModel>();
                ProfileInfoModel profileInfo;
                // A fresh cursor sits before the first row, so moveToNext alone visits every row
                // starting with the first.
                while (cursor.moveToNext()) {
                    profileInfo = new ProfileInfoModel();
                    profileInfo.setAccount(cursor.getString(cursor.getColumnIndex(ACCOUNT)));
                    profileInfo.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
                    profileInfo.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
                    profileInfo.setNickName(cursor.getString(cursor.getColumnIndex(NICKNAME)));
                    profileInfo.setSignature(cursor.getString(cursor.getColumnIndex(SIGNATURE)));
                    profileInfo.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
                    profileInfo.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
                    profileInfo.setGender(cursor.getString(cursor.getColumnIndex(GENDER)));
                    profileInfo.setProvince(cursor.getString(cursor.getColumnIndex(PROVINCE)));
                    profileInfo.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
                    profileInfo.setImgId(cursor.getString(cursor.getColumnIndex(IMGID)));
                    profileInfo.setRemark(cursor.getString(cursor.getColumnIndex(REMARK)));
                    profileInfo.setCreatTm(cursor.getLong(cursor.getColumnIndex(CREATETIME)));
                    profileInfo.setLittleAvatar(cursor.getString(cursor.getColumnIndex(LITTLEAVATAR)));
                    profileInfo.setLargeAvatar(cursor.getString(cursor.getColumnIndex(LARGEAVATAR)));
                    profileInfo.setFeedCount(cursor.getString(cursor.getColumnIndex(FEEDCOUNT)));
                    profileInfo.setBookCount(cursor.getString(cursor.getColumnIndex(BOOKCOUNT)));
                    profileInfo.setFriendType(cursor.getString(cursor.getColumnIndex(FRIENDTYPE)));
                    profileInfo.setFollowing(cursor.getString(cursor.getColumnIndex(FOLLOWING_COUNT)));
                    profileInfo.setFollower(cursor.getString(cursor.getColumnIndex(FOLLOWER_COUNT)));
                    profileInfoList.add(profileInfo);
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
        return profileInfoList;
    }

    /**
     * Upsert keyed on the userid in contentValues: an existing row is updated and has its friend
     * type merged, otherwise a new row is inserted. The friend type is rewritten in the caller's
     * contentValues object itself, so the caller sees the merged value afterwards.
     */
    public synchronized boolean insertProfileInfoModel(ContentValues contentValues) {
        boolean isInsert = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            String profileUserId = (String) contentValues.get(USERID);
            String newFriendType = (String)contentValues.get(FRIENDTYPE);
            cursor = db.query(PROFILEINFO_TABLE_NAME, null, USERID + "=?", new String[] { profileUserId }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String oldFriendType = cursor.getString(cursor.getColumnIndex(FRIENDTYPE));
                // Following meeting follower, or follower meeting following, becomes mutual: a
                // stored "1" updated with "2" is saved as "3".
                if ((FRIENDTYPE_FOLLOWING.equals(oldFriendType) && FRIENDTYPE_FOLLOWER.equals(newFriendType)) ||
                        FRIENDTYPE_FOLLOWER.equals(oldFriendType) && FRIENDTYPE_FOLLOWING.equals(newFriendType)) {
                    contentValues.put(FRIENDTYPE, FRIENDTYPE_BOTH);
                }
                // This overrides whatever friend type the caller put in contentValues, so once a
                // row is 3 only deleteFollowing or a new list (insertProfileList) can lower it.
                if(FRIENDTYPE_BOTH.equals(oldFriendType)){
                    contentValues.put(FRIENDTYPE, FRIENDTYPE_BOTH);
                }
                if (db.update(PROFILEINFO_TABLE_NAME, contentValues, USERID + "=?", new String[] { profileUserId }) > 0) {
                    isInsert = true;
                }
            } else if (db.insert(PROFILEINFO_TABLE_NAME, null, contentValues) > 0) {
                isInsert = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, " Exception : ", e);
        } finally {
            if(cursor!=null){
                cursor.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }
        return isInsert;
    }

    /**
     * Removes the current user's following relation to one user: a mutual row drops to
     * follower-only ("3" becomes "2") and keeps its data, while any other row, whatever its type,
     * is deleted outright. Nothing happens when no row exists.
     */
    public synchronized void deleteFollowing(String friendUserId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            cursor = db.query(PROFILEINFO_TABLE_NAME, null, USERID + "=?", new String[] { friendUserId }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String oldFriendType = cursor.getString(cursor.getColumnIndex(FRIENDTYPE));
                //both
                if(FRIENDTYPE_BOTH.equals(oldFriendType)){
                    ContentValues contentVal = new ContentValues();
                    contentVal.put(FRIENDTYPE, FRIENDTYPE_FOLLOWER);
                    db.update(PROFILEINFO_TABLE_NAME, contentVal, USERID + "=?", new String[] { friendUserId });
                }else{
                    int deleted = db.delete(PROFILEINFO_TABLE_NAME, USERID + "=?", new String[] { friendUserId });
                    Log.d(TAG,"deleteFollowing deleted = "+deleted);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, " Exception : ", e);
        } finally {
            if(cursor!=null){
                cursor.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }
    }

    /**
     * Flattens the model with setValue and hands it to the ContentValues upsert; both are
     * synchronized on this helper, and Java monitors are reentrant, so the nested call does not
     * block.
     */
    public synchronized boolean insertProfileInfoModel(ProfileInfoModel profileInfoModel) {
        boolean isInsert = false;
        ContentValues contentVal;
        contentVal = setValue(profileInfoModel);
        isInsert = insertProfileInfoModel(contentVal);
        return isInsert;
    }

    /**
     * Makes profileList the stored list of friendType: the type is first taken off every row (a row
     * of that type alone goes, a mutual row keeps the other type), then every profile is forced to
     * friendType before the upsert, so the type-merge rules in insertProfileInfoModel still apply
     * per row. Failures of single rows are logged and skipped, not returned. Null or empty input
     * empties the list.
     */
    public synchronized void insertProfileList(List<ProfileInfoModel> profileList, String friendType) {
        SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
        try {
            // Rows of exactly friendType are deleted first, then every mutual row is lowered to
            // the other type. Any friendType other than "1" lowers mutual rows to "1"; with "2", a
            // mutual row becomes "1", and if that user is in the new list the upsert below merges
            // it back to "3".
            db.delete(PROFILEINFO_TABLE_NAME, FRIENDTYPE + "=?", new String[] { friendType });
            ContentValues otherType = new ContentValues();
            otherType.put(FRIENDTYPE, FRIENDTYPE_FOLLOWING.equals(friendType) ? FRIENDTYPE_FOLLOWER : FRIENDTYPE_FOLLOWING);
            db.update(PROFILEINFO_TABLE_NAME, otherType, FRIENDTYPE + "=?", new String[] { FRIENDTYPE_BOTH });
            // Returning here still runs the finally block, so the handle is freed and the list of
            // this type stays empty.
            if (profileList == null) {
                return;
            }
            for (ProfileInfoModel profile : profileList) {
                // The list type overrides whatever type each model carried, so the per-row merge
                // always sees friendType as the new value.
                profile.setFriendType(friendType);
                ContentValues contentVal = setValue(profile);
                insertProfileInfoModel(contentVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MutiEntryDbHelper.getInstance().free();
        }
    }

    /**
     * Copies every model field into the matching column except littleavatar and largeavatar, so an
     * update built here leaves stored avatar names alone and a new row starts with them NULL. Null
     * model fields are written as NULL because every other key is always put.
     */
    public ContentValues setValue(ProfileInfoModel profileInfoModel) {
        ContentValues cv = new ContentValues();
        cv.put(ACCOUNT, profileInfoModel.getAccount());
        cv.put(USERID, profileInfoModel.getUserId());
        cv.put(MOBILE, profileInfoModel.getMobile());
        cv.put(NICKNAME, profileInfoModel.getNickName());
        cv.put(SIGNATURE, profileInfoModel.getSignature());
        cv.put(ADDRESS, profileInfoModel.getAddress());
        cv.put(EMAIL, profileInfoModel.getEmail());
        cv.put(GENDER, profileInfoModel.getGender());
        cv.put(PROVINCE, profileInfoModel.getProvince());
        cv.put(CITY, profileInfoModel.getCity());
        cv.put(IMGID, profileInfoModel.getImgId());
        cv.put(REMARK, profileInfoModel.getRemark());
        cv.put(CREATETIME, profileInfoModel.getCreatTm());
        cv.put(FEEDCOUNT, profileInfoModel.getFeedCount());
        cv.put(BOOKCOUNT, profileInfoModel.getBookCount());
        cv.put(FRIENDTYPE, profileInfoModel.getFriendType());
        cv.put(FOLLOWING_COUNT, profileInfoModel.getFollowing());
        cv.put(FOLLOWER_COUNT, profileInfoModel.getFollower());

        return cv;
    }

    /**
     * Applies contentValues to the row of userId and returns true only if a row changed;
     * exceptions are logged and reported as false.
     */
    public synchronized boolean updateProfileInfoModel(ContentValues contentValues, String userId) {
        boolean isUpadate = false;
        try {
            SQLiteDatabase db = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            if (db.update(PROFILEINFO_TABLE_NAME, contentValues, USERID + "=?", new String[] { userId }) > 0) {
                isUpadate = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, " Exception : " + e);
        } finally {
            MutiEntryDbHelper.getInstance().free();
        }
        return isUpadate;
    }

    /**
     * Returns -1 without touching anything when no row exists for userId, avatarUrl is empty, the
     * row has no imgId, or avatarUrl differs from the fixed download address ending in the row's
     * imgId. Otherwise the result comes from addAvatarSpecial: 0 when the little avatar bytes were
     * written and the row updated, -1 otherwise.
     */
    public int insertOrUpdateAvatar(String userId, byte[] littleAvatarbyte, byte[] largeAvatarbyte, String avatarUrl,String currentUserId) {
        int result = -1;
        ProfileInfoModel profileInfoModel = getProfileInfoModel(userId);
        if (profileInfoModel == null || StringUtil.isNullOrEmpty(avatarUrl)) {
            return result;
        }

        String avatar = "http://files.example:8080/italk-ofs/downloadfile?fileId=" + profileInfoModel.getImgId();

        if(StringUtil.isNullOrEmpty(profileInfoModel.getImgId())||!avatar.equals(avatarUrl)){
            return result;
        }

        // The old little avatar file is deleted only when new bytes are about to replace it, so a
        // call with null bytes keeps the existing file.
        if (profileInfoModel.getLittleAvatar() != null&&littleAvatarbyte != null) {
            FileUtil.deleteFiles(FilePathUtils.getInstance().getFriendLittleAvatarPath(profileInfoModel.getLittleAvatar()));
        }
        // avatarUrl is passed as null here, so in addAvatarSpecial only a successful file write
        // can make the result 0.
        result = addAvatarSpecial(userId, littleAvatarbyte, largeAvatarbyte, null, currentUserId);

        return result;
    }

    /**
     * Writes the little avatar bytes to a file named by contactId and stores contactId in
     * littleavatar, which is the key the path helper uses to find the file again. If the write
     * fails and avatarUrl is null, the row is left as is and -1 is returned.
     */
    private int addAvatarSpecial(String contactId, byte[] littleAvatarbyte, byte[] largeAvatarbyte, String avatarUrl,
            String currentUserId) {
        String littleAvatar = null;
        if (littleAvatarbyte != null) {
            littleAvatar = contactId;
            String filePath = FilePathUtils.getInstance().getFriendLittleAvatarPath(contactId);
            if (!FileUtil.byteToFileBoolean(littleAvatarbyte, filePath)) {
                littleAvatar = null;
            }
        }

        int result = -1;
        // The result becomes 0 whenever an update is issued; the boolean from
        // updateProfileInfoModel is not folded into it.
        if (littleAvatar != null || avatarUrl != null) {
            ContentValues values = new ContentValues();
            if (littleAvatar != null) {
                values.put(LITTLEAVATAR, littleAvatar);
            }
            updateProfileInfoModel(values, contactId);
            result = 0;
        }
        return result;
    }

    /**
     * Whole-model update through setValue; a null model or null user id returns false without
     * opening the database, and no row is inserted when the user is absent.
     */
    public synchronized boolean updateProfileInfoModel(ProfileInfoModel profileInfoModel) {
        boolean isUpdate = false;
        if (profileInfoModel != null && profileInfoModel.getUserId() != null) {
            ContentValues contentVal = setValue(profileInfoModel);
            isUpdate = updateProfileInfoModel(contentVal, profileInfoModel.getUserId());
        }
        return isUpdate;
    }

}
