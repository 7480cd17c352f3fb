/*
 * Builds per-user storage paths on external storage for the app, all under "<external
 * storage>/tortoise/". One shared instance is created lazily by getInstance. The static context
 * given to setContext is read by the constructor and by the avatar and blog methods, which look up
 * the logged-in user's id in shared preferences on each call. The avatar and blog methods only
 * compose strings, while getLocalStorageDir also creates the folder on disk before returning it.
 */
package cn.sydatro.tortoise.utils;

import android.content.Context;
import android.os.Environment;

import cn.sydatro.tortoise.common.Constant;
import cn.sydatro.tortoise.utils.log.Logger;
import cn.sydatro.tortoise.utils.log.util.FileUtil;

import java.io.File;

/**
 * 文件路径工具类
 */

public class FilePathUtils {
    private static final String TAG = "FilePathUtils";

    /**
     * Static and shared by all callers; setContext should run before any path method, because
     * those methods read preferences through it.
     */
    private static Context mContext;

    /**
     * Folder names placed after the user id; for example pet id "p7" yields
     * ".../tortoise/<userId>/petHead/p7".
     */
    private String mSuffixPet = "petHead";
    private String mSuffixContact = "friendFace";
    private String mSuffixBlog = "blog" ;


    private FilePathUtils() {
        // If setContext has not been called yet, the error is logged and the fixed fallback name
        // is used instead of the package name.
        if (FilePathUtils.mContext == null) {
            Logger.e(TAG, "mContext is null!");
            mPackageName = SDCARD_DIR;

        } else {
            mPackageName = FilePathUtils.mContext.getPackageName();
        }


        // Root folder under external storage for every path this class builds.
        mAppName = "tortoise";

    }

    private String mAppName;


    /**
     * 获取当前登录用户好友小头像路径
     *
     * @param userId 好友id
     * @return 路径，无外部存储时为 null
     */
    public String getFriendLittleAvatarPath(String userId) {
        String mPath = null;
        // Read again on each call, so a change of logged-in user is picked up; with no stored id
        // the default "" leaves an empty segment, as in ".../tortoise//friendFace/42".
        String loginUsId = mContext.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(Constant.KEY_USER_ID, "");
        // The result stays null when no external storage directory is returned.
        if (Environment.getExternalStorageDirectory() != null) {
            String dir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            StringBuilder sb = new StringBuilder(dir);
            sb.append("/").append(mAppName).append("/").append(loginUsId)
                    .append("/").append(mSuffixContact).append("/").append(userId);

            mPath = sb.toString();

        }
        return mPath;
    }

    /**
     * 博客图片保存路径
     *
     * @param uuid 图片文件名（不含扩展名）
     * @return 路径，无外部存储时为 null
     */
    public String getBlogPicPath(String uuid) {
        String mPath = null;
        String loginUsId = mContext.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(Constant.KEY_USER_ID, "");
        if (Environment.getExternalStorageDirectory() != null) {
            String dir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            StringBuilder sb = new StringBuilder(dir);
            sb.append("/").append(mAppName).append("/").append(loginUsId)
                    .append("/").append(mSuffixBlog).append("/").append(uuid).append(".jpg");

            mPath = sb.toString();

        }
        return mPath;
    }

    /**
     * 获取当前登录用户的宠物小头像路径
     *
     * @param petId 宠物id
     * @return 路径，无外部存储时为 null
     */
    public String getPetLittleAvatarPath(String petId) {
        String mPath = null;
        String loginUsId = mContext.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(Constant.KEY_USER_ID, "");
        if (Environment.getExternalStorageDirectory() != null) {
            String dir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            StringBuilder sb = new StringBuilder(dir);
            // Same layout as the friend avatar path, with the pet folder in place of the contact
            // folder.
            sb.append("/").append(mAppName).append("/").append(loginUsId)
                    .append("/").append(mSuffixPet).append("/").append(petId);

            mPath = sb.toString();

        }
        return mPath;
    }

    /**
     * 个人资料大头像路径，暂未实现，始终返回 null
     */
    public String getProfileLargeAvatarPath(String userAccount) {
        if (StringUtil.isNullOrEmpty(userAccount)) {

        }
        return null;
    }

    /**
     * 群组大头像存放路径，暂未实现，始终返回 null
     */
    public String getGroupBigLogoPath() {
        return null;
    }

    /**
     * 联系人通讯录分享的目录，暂未实现，始终返回 null
     */
    public String getContactShareVcfPath() {
        return null;
    }

    /**
     * 获取文件夹在本地的存储路径 需要注意的是做了文件夹存在判断，保证返回值是一个存在的文件夹
     *
     * @param userAccount
     *            用户账号
     * @param fType
     *            文件类型
     * @param dirType
     *            文件夹类型
     * @return 路径，文件夹不存在且无法创建时为 null
     */
    public String getLocalStorageDir(String userAccount, FromType fType,
                                     LocalDirType dirType) {
        String localMediaDir = null;
        StringBuilder sd = new StringBuilder();
        sd.append(Environment.getExternalStorageDirectory().getPath()).append(
                "/");
        sd.append(mAppName).append("/");
        // A null argument drops its segment; for "u1", SEND and IMAGE the result is
        // "<external>/tortoise/u1/send/image/", always ending in a slash.
        if (userAccount != null) {
            sd.append(String.valueOf(userAccount)).append("/");
        }
        if (fType != null) {
            sd.append(fType.getValue()).append("/");
        }
        if (dirType != null) {
            sd.append(dirType.getValue()).append("/");
        }
        File file = FileUtil.getFileByPath(sd.toString());
        // mkdirs creates every missing parent, so a nested value such as "voip/record" works; if
        // the folder is absent and cannot be created, null is returned.
        if (file != null && (file.exists() || file.mkdirs())) {
            localMediaDir = sd.toString();
        }
        return localMediaDir;
    }

    /**
     * Segment names for where a file came from, placed after the user account by
     * getLocalStorageDir.
     */
    public enum FromType {
        SEND("send"), RECEIVE("receive"), Third("3rd"), Res("res"), BackUp(
                "backup");

        private FromType(String fType) {
            this.value = fType;
        }

        private String value;

        public String getValue() {
            return value;
        }
    }

    /**
     * Segment names for the kind of content; values containing a slash add two folder levels.
     */
    public enum LocalDirType {
        IMAGE("image"), VOICE("voice"), VIDEO("video"), THUMB_NAIL("thumbnail"), FILE(
                "file"), DOWNLOAD("download"), FACE("avatar"), VOIP_RECORD(
                "voip/record"), TEMP("temp"), UPGRADE("upgrade"), LOG("log"), MBLOG_SINA(
                "mblog/sina"), IM("im");

        private LocalDirType(String dirType) {
            this.value = dirType;
        }

        private String value;

        public String getValue() {
            return value;
        }
    }

    private static String mPackageName;
    private static FilePathUtils sInstance;
    private static final String SDCARD_DIR = "com.huawei.basic.android.hitalk";

    /**
     * Also overwrites the package name the constructor chose, so a call made after getInstance
     * still updates it.
     */
    public static void setContext(Context ctx) {
        mContext = ctx;
        mPackageName = mContext.getPackageName();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the constructor reads
     * mContext only once, so setContext should come first.
     */
    public synchronized static FilePathUtils getInstance() {
        if (sInstance == null) {
            sInstance = new FilePathUtils();
        }
        return sInstance;
    }

}
