/*
 * Groups string constants by screen or feature in nested interfaces. Each ACTION-style field names
 * an action that a receiver matches by its exact text, and each EXTRA-style field is the key under
 * which a value travels with that action. Interface fields are implicitly public static final, so
 * these strings are compile-time constants that callers copy inline. Changing a value therefore
 * means rebuilding every user of it, or a receiver matching on the old text stops matching.
 */
package cn.sydatro.tortoise.common;

public interface FusionAction {

    /**
     * Interfaces nested in an interface are implicitly static, so members are reached as
     * FusionAction.MainTabAction.ACTION without any instance.
     */
    public interface MainTabAction {

        public static final String ACTION = "cn.sydatro.tortoise.MAINTAB";

    }

    public interface LoginAction {
        public static final String ACTION = "cn.sydatro.tortoise.LOGIN";
    }

    public interface RegisterAction {
        public static final String ACTION = "cn.sydatro.tortoise.REGISTER";
    }

    public interface PetsHomeTabAction {

        public static final String ACTION = "cn.sydatro.tortoise.PETSTAB";
        /**
         * A second action in the same group that differs from ACTION only in its text, so a
         * receiver must compare against both to handle both.
         */
        public static final String ACTION_FREE_MARKET = "cn.sydatro.tortoise.FREEMARKET";
    }

    public interface PublishAction {

        public static final String ACTION = "cn.sydatro.tortoise.PUBLISH";

    }

    public interface ContentAction {

        public static final String ACTION = "cn.sydatro.tortoise.HOME_ACTIVITY";

    }

    public interface MessageTabAction {

        public static final String ACTION = "cn.sydatro.tortoise.MESSAGETAB";

    }

    public interface ChatAction {
        public static final String ACTION = "cn.sydatro.tortoise.NEW_MESSAGE";

        /**
         * This key, ProfileTabAction.EXTRA_FRIEND_USERID and FollowAction.EXTRA_FRIEND_USERID all
         * hold the text friendUserId, so a value stored under one of them is read back under any
         * of the others.
         */
        public static final String EXTRA_FRIENDUSERID = "friendUserId";

        /**
         * Holds the same text as ProfileTabAction.EXTRA_FRIEND_PROFILE, so the two keys address
         * the same entry.
         */
        public static final String EXTRA_FRIENDPROFILE = "friendProfile";
    }

    public interface ProfileTabAction {

        public static final String ACTION = "cn.sydatro.tortoise.PROFILETAB";
        public static final String ACTION_INFO_EDIT_PROFILE = "cn.sydatro.tortoise.PROFILEINFOEDIT";

        public static final String ACTION_MODIFY_PROFILE = "cn.sydatro.tortoise.PROFILEMODIFY";

        public static final String EXTRA_PROFILE_USERID = "profile_userId";
        /**
         * The four PROFILE_ strings below each hold different text, so any two of them compare
         * unequal with equals.
         */
        public static final String EXTRA_PROFILE_EDIT_TYPE = "profile_info_edit_type";
        public static final String EXTRA_PROFILE_INFO_TEXT = "profile_text";
        public static final String PROFILE_NICKNAME = "profile_nickname";
        public static final String PROFILE_SIGNATURE = "profile_signature";
        public static final String PROFILE_GENDER = "profile_gender";
        public static final String PROFILE_ADDR = "profile_addr";

        public static final String EXTRA_FRIEND_USERID = "friendUserId";
        public static final String EXTRA_FRIEND_PROFILE = "friendProfile";
    }

    public interface BlogFeedListAction {
        public static final String ACTION = "cn.sydatro.tortoise.BLOG_FEED_LIST_ACTIVITY";
    }

    public interface BlogFeedCommentAction {
        public static final String ACTION = "cn.sydatro.tortoise.BLOG_FEED_COMMENT_ACTIVITY";
    }

    public interface BlogFeedDetailAction {
        public static final String ACTION = "cn.sydatro.tortoise.BLOG_FEED_DETAIL_ACTIVITY";
    }

    public interface BlogFeedPublishAction {
        public static final String ACTION = "cn.sydatro.tortoise.BLOG_FEED_PUBLISH_ACTIVITY";
    }

    public interface MyCollectionAction {
        public static final String ACTION = "cn.sydatro.tortoise.MYCOLLECTION";
    }


    public interface PetsAction {
        /**
         * Four actions share this group with four different texts, so one receiver can branch on
         * which of them arrived.
         */
        public static final String ACTION_MY_PETS = "cn.sydatro.tortoise.MYPETS";

        public static final String ACTION_EDIT_PETS = "cn.sydatro.tortoise.EDITPETS";

        public static final String ACTION_NEW_PETS = "cn.sydatro.tortoise.NEWPETS";

        public static final String ACTION_VIEW_PET = "cn.sydatro.tortoise.VIEWPET";

        public static final String EXTRA_PETINFO = "petinfo";

        /**
         * Its text, isFriendPet, differs from FollowAction.EXTRA_IS_FRIEND (isFriendFollow), so
         * the two flags occupy separate entries even when both are set on one request.
         */
        public static final String EXTRA_IS_FRIENDPET = "isFriendPet";

    }

    public interface FollowAction {
        public static final String ACTION_FRIEND_PROFILE = "cn.sydatro.tortoise.FRIENDPROFILE";

        public static final String ACTION_FOLLOW_LIST = "cn.sydatro.tortoise.FOLLOWLIST";

        public static final String ACTION_FOLLOW_DETAIL = "cn.sydatro.tortoise.FOLLOWDETAIL";

        public static final String EXTRA_FRIEND_USERID = "friendUserId";

        public static final String EXTRA_FOLLOW = "isFollowing";

        public static final String EXTRA_IS_FRIEND = "isFriendFollow";

    }

    public interface FreeMarket {
        /**
         * This action has a freemarket segment in its text while ACTION_GOODSCOMMENT does not;
         * matching compares the whole string, so each must be used exactly as written.
         */
        public static final String ACTION_GOODSDETAIL = "cn.sydatro.tortoise.freemarket.GOODSDETAIL";

        public static final String ACTION_GOODSCOMMENT = "cn.sydatro.tortoise.GOOD_COMMENT_ACTIVITY";
    }

    public interface DiscoverTabAction {
        public static final String ACTION = "cn.sydatro.tortoise.DISCOVERTAB";

        public static final String ACTION_APP_LIST = "cn.sydatro.tortoise.APPLIST";
        public static final String ACTION_HOT_ITEM = "cn.sydatro.tortoise.HOTITEM";
    }

    public interface Discuss {
        public static final String ACTION_TOPICDETAIL = "cn.sydatro.tortoise.discuss.TOPICDETAIL";
        public static final String ACTION_TOPICCOOMENT = "cn.sydatro.tortoise.discuss.TOPICDCOMMENT";
    }

    public interface SettingsAction {
        public static final String ACTION = "cn.sydatro.tortoise.SETTINGS";
        /**
         * PROTOCOL and ABOUT are complete texts of their own, not suffixes added to ACTION at run
         * time.
         */
        public static final String ACTION_PROTOCOL = "cn.sydatro.tortoise.SETTINGSPROTOCOL";
        public static final String ACTION_ABOUT = "cn.sydatro.tortoise.SETTINGSABOUT";
    }

}
