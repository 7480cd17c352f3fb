package cn.sydatro.tortoise.common;

/**
 * Shared constants for content ids, preference keys, intent extras and status codes. String codes
 * are compared as text, so "1" and the int 1 are not interchangeable.
 */
public class Constant {

    /* if the content id is 0 , then it is default */
    public static final int CID_DEFAULT = 0;
    /* if the cid is CID_BLOG, then it is blog */
    public static final int CID_BLOG = 1;
    /* if the cid is CID_MARKET, then it is FREEMARKET */
    public static final int CID_MARKET = 2;
    /* if the cid is CID_TOPIC, then it is DISCUSS */
    public static final int CID_TOPIC = 3;

    public static final int CID_ADVISE = 99;

    public static final String SEX_MALE = "1";
    public static final String SEX_FEMALE = "2";

    /**
     * Tag for the key of shared preferences.
     */
    public static final String SHARED_PREF_NAME = "tortoise_pref";

    /**
     * Tag for the key of the user ID field.
     */
    public static final String KEY_USER_ID = "userId";

    /**
     * Array position is used as an index. PET_CID_W to PET_CID_O run "0" to "3" and line up with
     * these four entries, so reorder both together.
     */
    public static final String[] PETS_TYPES={"水龟","陆龟","半水栖","其他"};
    public static final String[] PETS_SEX={"公","母"};

    /**
     * Pet category ids are kept as strings and match PETS_TYPES by position, for example "1" is
     * index 1.
     */
    public static final String PET_CID_W="0";
    public static final String PET_CID_L="1";
    public static final String PET_CID_B="2";
    public static final String PET_CID_O="3";

    /**
     * intent Extras.
     */
    public static final String EXTRA_REGISTER = "register";
    public static final String EXTRA_NEEDLOGIN = "requestLogin";

    /**
     * for big image view
     */
    public static final String BIG_IMAGE_INDEX = "image_index";
    public static final String BIG_IAMGE_LIST = "image_list";

    public static final int BASE = 1;


    /**
     * Status, read-state and direction codes reuse the same digits, so compare a value only
     * against codes of its own field.
     */
    public static final String MESSAGE_STATUS_SENDING = "2";
    public static final String MESSAGE_STATUS_SUCC = "1";
    public static final String MESSAGE_STATUS_FAIL = "0";
    public static final String MESSAGE_UNREAD = "0";
    public static final String MESSAGE_READ = "1";
    public static final String MESSAGE_SEND = "1";
    public static final String MESSAGE_RECV = "2";

    /**
     * Friend relation codes. "3" marks following in both directions.
     */
    public static final String FRIENDTYPE_COMMON = "0";
    public static final String FRIENDTYPE_FOLLOWING = "1";
    public static final String FRIENDTYPE_FOLLOWER = "2";
    public static final String FRIENDTYPE_BOTH = "3";
}
