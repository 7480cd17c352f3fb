/*
 * Stores each user's pets in a SQLite table and converts between PetInfo objects and table rows.
 * Methods that touch the database borrow it from MutiEntryDbHelper and release it with free() in a
 * finally block, so the borrow ends even when a query throws. Single writes act as upserts keyed
 * on the pet id. List sync keeps each pet's cached local avatar path when its image id is
 * unchanged and deletes the file when the image id changed, then replaces all of the user's rows.
 * Database errors are caught and logged, so callers see null, false or -1 instead of exceptions.
 */
package cn.sydatro.tortoise.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.sydatro.tortoise.common.model.PetInfo;
import cn.sydatro.tortoise.frameworkbase.database.MutiEntryDbHelper;
import cn.sydatro.tortoise.utils.FilePathUtils;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;
import cn.sydatro.tortoise.utils.log.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class PetsDbHelper {

    private static final String TAG = "PetsDbHelper";

    private static final String PETS_TABLE_NAME = "pets";

    public static final String USERID = "userid";

    public static final String PETID = "petid";

    public static final String CID = "cid";

    public static final String PETIMGID = "petimgid";

    public static final String PETNAME = "petname";

    public static final String PETSEX = "petsex";

    public static final String PETAVARLOCAL = "petavarlocal";


    /**
     * petid is the primary key, so a second insert with the same id fails. The upsert and
     * list-sync methods handle this by querying or deleting first.
     */
    public static final String CREATE_TABLE_PETSINFO = "CREATE TABLE IF NOT EXISTS "
            + PETS_TABLE_NAME
            + "("+ PETID + " TEXT PRIMARY KEY NOT NULL,"
            + USERID + " TEXT," //所属用户ID
            + CID + " TEXT,"
            + PETIMGID + " TEXT,"
            + PETNAME + " TEXT,"
            + PETSEX + " TEXT,"
            + PETAVARLOCAL + " TEXT"
            + ")";


    public static PetsDbHelper petsDbHelper;

    /**
     * Creates the helper lazily on the first call. The method is synchronized, so concurrent first
     * calls still get a single instance.
     */
    public static synchronized PetsDbHelper getInstance() {
        if (petsDbHelper == null) {
            petsDbHelper = new PetsDbHelper();
        }
        return petsDbHelper;
    }

    private PetsDbHelper() {

    }

    /**
     * Returns every row of the user as a PetInfo, taking userid from the argument rather than from
     * the column. The result is null, not an empty list, when there are no rows or the query
     * throws; insertOrUpdatePetsList tests for that null.
     */
    public List<PetInfo> getPetInfoList(String userid) {
        Cursor cursor = null;
        List<PetInfo> petList = null;
        try {
            SQLiteDatabase sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();

            String[] args = new String[1];
            args[0] = userid;
            String selection = USERID + "=?";

            cursor =  sqLiteDatabase.query(PETS_TABLE_NAME, null, selection, args, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    petList = new ArrayList<PetInfo>();
                    while (cursor.moveToNext()) {
                        PetInfo petInf = new PetInfo();
                        petInf.setUserId(userid);
                        petInf.setPetId(cursor.getString(cursor.getColumnIndex(PETID)));
                        petInf.setcId(cursor.getString(cursor.getColumnIndex(CID)));
                        petInf.setPetImgId(cursor.getString(cursor.getColumnIndex(PETIMGID)));
                        petInf.setPetName(cursor.getString(cursor.getColumnIndex(PETNAME)));
                        petInf.setPetSex(cursor.getString(cursor.getColumnIndex(PETSEX)));
                        petInf.setPetAvarLocal(cursor.getString(cursor.getColumnIndex(PETAVARLOCAL)));
                        petList.add(petInf);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, " Exception : "+e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs after the cursor is closed, on both the success path and the exception path.
            MutiEntryDbHelper.getInstance().free();
        }
        return petList;
    }

    /**
     * Looks a pet up by primary key; because petid is unique, only the first row is read. Returns
     * null when the pet is absent or the query fails.
     */
    public PetInfo getPetInfo(String petid) {
        Cursor cursor = null;
        PetInfo petInf = null;
        try {
            SQLiteDatabase sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();

            String[] args = new String[1];
            args[0] = petid;
            String selection = PETID + "=?";

            cursor =  sqLiteDatabase.query(PETS_TABLE_NAME, null, selection, args, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    petInf = new PetInfo();
                    petInf.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
                    petInf.setPetId(petid);
                    petInf.setcId(cursor.getString(cursor.getColumnIndex(CID)));
                    petInf.setPetImgId(cursor.getString(cursor.getColumnIndex(PETIMGID)));
                    petInf.setPetName(cursor.getString(cursor.getColumnIndex(PETNAME)));
                    petInf.setPetSex(cursor.getString(cursor.getColumnIndex(PETSEX)));
                    petInf.setPetAvarLocal(cursor.getString(cursor.getColumnIndex(PETAVARLOCAL)));
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, " Exception : "+e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            MutiEntryDbHelper.getInstance().free();
        }
        return petInf;
    }

    /**
     * Upserts on the petid held in the values. An existing row is updated, changing only the
     * columns present in contentValues; otherwise a new row is inserted. Returns true when the
     * update changed at least one row or the insert returned a positive row id. Insert reports
     * failure as -1, which fails the count > 0 test.
     */
    public synchronized boolean insertPetInfo(ContentValues contentValues) {
        boolean isInsert = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();

            // A PETID value that is not a String throws ClassCastException here; it is caught
            // below and the method returns false.
            String petid = (String)contentValues.get(PETID);
            String[] args = new String[1];
            args[0] = petid;

            String selection = PETID + "=?";

            cursor =  sqLiteDatabase.query(PETS_TABLE_NAME, null, selection, args, null, null, null);
            if(cursor != null && cursor.getCount() > 0) {
                long count = sqLiteDatabase.update(PETS_TABLE_NAME, contentValues, selection, args);
                if (count > 0) {
                    isInsert = true;
                }
            } else {
                long count = sqLiteDatabase.insert(PETS_TABLE_NAME, null, contentValues);
                if (count > 0) {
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
     * Goes through setValue, so an existing row has every column overwritten, including with
     * nulls.
     */
    public synchronized boolean insertPetInfo(PetInfo petinf) {
        ContentValues contentVal = setValue(petinf);
        return insertPetInfo(contentVal);
    }

    /**
     * Every column is put even when its getter returns null. Used for an update, these values
     * clear such columns rather than leaving them unchanged.
     */
    public ContentValues setValue(PetInfo petinf) {
        ContentValues cv = new ContentValues();
        cv.put(USERID, petinf.getUserId());
        cv.put(PETID, petinf.getPetId());
        cv.put(CID, petinf.getcId());
        cv.put(PETIMGID, petinf.getPetImgId());
        cv.put(PETNAME, petinf.getPetName());
        cv.put(PETSEX, petinf.getPetSex());
        cv.put(PETAVARLOCAL, petinf.getPetAvarLocal());
        return cv;
    }

    /**
     * Returns -1 when the pet is unknown or avatarUrl is empty; otherwise the rule below applies.
     * On a match, the result comes from addAvatarSpecial, which is called with a null url.
     */
    public int insertOrUpdateAvatar(String petid, byte[] littleAvatarbyte, byte[] largeAvatarbyte,
                                    String avatarUrl, String userId) {
        PetInfo pet = getPetInfo(petid);
        if (pet != null) {
            if (!StringUtil.isNullOrEmpty(avatarUrl)) {
                String petImgUrl = "http://files.example:8080/italk-ofs/downloadfile?fileId="
                        + pet.getPetImgId();
                // The avatar is replaced only when avatarUrl is exactly the download URL built from
                // the stored image id. Any other URL, or an empty stored image id, returns -1
                // without touching files.
                if(!StringUtil.isNullOrEmpty(pet.getPetImgId()) && petImgUrl.equals(avatarUrl)) {
                    // The old local file is removed only when replacement bytes are supplied. With
                    // null bytes, the stored path and its file stay.
                    if (pet.getPetAvarLocal() != null && littleAvatarbyte != null) {
                        FileUtil.deleteFiles(pet.getPetAvarLocal());
                    }
                    return addAvatarSpecial(petid, littleAvatarbyte, largeAvatarbyte, null, userId);
                }
            }
        }
        return -1;
    }

    /**
     * Writes the small avatar bytes to the path FilePathUtils gives for this pet and records that
     * path in PETAVARLOCAL. realLittleThumbname only marks success: it is set before the write and
     * cleared if byteToFileBoolean reports failure.
     */
    private int addAvatarSpecial(String petid, byte[] littleAvatarbyte, byte[] largeAvatarbyte,
                                 String url, String userId) {
        String realLittleThumbname = null;
        String realAvatarname = null;
        if (littleAvatarbyte != null) {
            realLittleThumbname = petid;
            realAvatarname = FilePathUtils.getInstance().getPetLittleAvatarPath(petid);
            if (!FileUtil.byteToFileBoolean(littleAvatarbyte, realAvatarname)) {
                realLittleThumbname = null;
            }
        }
        // With url null, as insertOrUpdateAvatar passes it, -1 results when no bytes were given or
        // the write failed. For example, littleAvatarbyte null gives -1 before any database call.
        if(realLittleThumbname == null && url == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        if (realAvatarname != null) {
            values.put(PETAVARLOCAL, realAvatarname);
        }
        // The 0 returned next reflects the file write; the boolean from this update is not part of
        // the result.
        updatePetInfo(values, petid);
        return 0;
    }

    /**
     * Updates only the columns present in contentValues for the row with this petid. Returns true
     * when at least one row changed, and false when the id is absent or the update throws.
     */
    public synchronized boolean updatePetInfo(ContentValues contentValues, String petid) {
        boolean isUpadate = false;
        try {
            SQLiteDatabase sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            String[] args = new String[1];
            args[0] = petid;
            final String selection = PETID + "=?";
            long count = sqLiteDatabase.update(PETS_TABLE_NAME, contentValues, selection, args);
            if (count > 0) {
                isUpadate = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, " Exception : "+e);
        } finally {
            MutiEntryDbHelper.getInstance().free();
        }
        return isUpadate;
    }

    /**
     * Removes all pet rows of the user. insertOrUpdatePetsList calls it before reinserting the
     * full list.
     */
    public synchronized void deleteAllPet(String userid) {
        try {
            SQLiteDatabase sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();

            String selection = USERID + "=?";
            String[] args = new String[1];
            args[0] = userid;
            long count = sqLiteDatabase.delete(PETS_TABLE_NAME, selection, args);
        } catch (Exception e) {
            Logger.e(TAG, " Exception : "+e);
        } finally {
            MutiEntryDbHelper.getInstance().free();
        }
    }

    /**
     * Deletes only when both owner and pet id match, so the same pet id under another user is left
     * alone. Returns true if a row was removed.
     */
    public synchronized boolean deletePet(String userid, String petid) {
        boolean isDelete = false;
        try {
            SQLiteDatabase sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
            final String selection = USERID + "=?" + " AND " + PETID+ "=?";
            final String[] args = new String[2];
            args[0] = userid;
            args[1] = petid;
            long count = sqLiteDatabase.delete(PETS_TABLE_NAME,selection,args);
            if (count > 0) {
                isDelete = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, " Exception : "+e);
        } finally {
            MutiEntryDbHelper.getInstance().free();
        }
        return isDelete;
    }

    /**
     * Overwrites all columns of the row matching the object's pet id; a null pet id matches no row
     * and yields false.
     */
    public synchronized boolean updatePetInfo(PetInfo petinf) {
        ContentValues contentVal = setValue(petinf);
        return updatePetInfo(contentVal, petinf.getPetId());
    }

    /**
     * Inserts all non-null pets inside one transaction. insert reports a primary-key conflict by
     * returning -1 instead of throwing, so a pet whose id already exists is skipped and the rest
     * still commit.
     */
    public synchronized void insertPetsList(List<PetInfo> petlist, String userid) {
        if (petlist == null || petlist.size() < 1) { return; }
        SQLiteDatabase sqLiteDatabase = MutiEntryDbHelper.getInstance().getSQLiteDatabase();
        if (sqLiteDatabase == null) { return; }
        try {
            sqLiteDatabase.beginTransaction();
            for (PetInfo petinf : petlist) {
                if (petinf == null) {
                    continue;
                }
                ContentValues contentVal = setValue(petinf);
                sqLiteDatabase.insert(PETS_TABLE_NAME, null, contentVal);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, " Exception : ", e);
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran. An exception in the
            // loop skips that call, so the whole batch is rolled back.
            sqLiteDatabase.endTransaction();
            MutiEntryDbHelper.getInstance().free();
        }
    }

    /**
     * Replaces the user's pets with petlist while carrying over cached local avatars, editing the
     * petlist entries in place. Example: stored pet A has image id 1 and local file F. If the new
     * A also has image id 1, its local path becomes F. If it has image id 2, F is deleted and the
     * new A keeps whatever local path it came with.
     */
    public synchronized void insertOrUpdatePetsList(List<PetInfo> petlist, String userid) {
        if(petlist != null && petlist.size() >= 1) {
            // Read before anything is deleted, so the old local paths are still available for
            // matching.
            List<PetInfo> oldlist = getPetInfoList(userid);
            if(oldlist != null && oldlist.size() >= 1) {
                for(int i = 0;i<petlist.size();i++) {
                    PetInfo newPet= petlist.get(i);
                    // New entries without a pet id cannot be matched; they are still inserted
                    // later as they are.
                    if(newPet == null || newPet.getPetId() == null) {
                        continue;
                    }
                    for(int j = 0;j<oldlist.size();j++) {
                        PetInfo oldPet= oldlist.get(j);
                        // Old entries without an image id are skipped, so their local files are
                        // neither reused nor deleted.
                        if(oldPet.getPetId() == null || !oldPet.getPetId().equals(newPet.getPetId()) || oldPet.getPetImgId() == null) {
                            continue;
                        }
                        // Same image: keep the cached local avatar; changed image: drop the stale file
                        if(oldPet.getPetImgId() != null && oldPet.getPetImgId().equals(newPet.getPetImgId())) {
                            petlist.get(i).setPetAvarLocal(oldPet.getPetAvarLocal());
                        } else {
                            if(oldPet.getPetAvarLocal() != null) {
                            	FileUtil.deleteFiles(oldPet.getPetAvarLocal());
                            }
                        }
                        // Pet ids are unique in the table, so the search stops at the first match.
                        break;
                        
                    }
                }
                // Clearing the user's rows first lets insertPetsList store ids that were already
                // present, which a plain insert would reject.
                deleteAllPet(userid);
                insertPetsList(petlist, userid);
            } else {
                // With nothing stored for the user, the list is inserted directly without any
                // avatar carry-over.
                insertPetsList(petlist, userid);
            }
        }
    }

}
