/*
 * Defines integer message codes, one nested interface per feature area, each code built as its
 * group's BASE plus a small offset starting at 1. Every BASE is a multiple of 0x10000000, so a
 * code's top hex digit equals its group's BASE digit and the low bits carry the operation. For
 * example, LoginMessageType.LOGIN_AAS_ERROR is 0x10000000 + 2 = 0x10000002. The fields are
 * compile-time int constants, so they can serve as case labels in a switch on a message code.
 */
package cn.sydatro.tortoise.common;

public interface FusionMessageType {

    public interface LoginMessageType {

        /**
         * Offsets here run from 1 to 9 and BASE + 0 is never assigned, so a code equal to BASE
         * itself names no operation in this group.
         */
        public static final int BASE = 0x10000000;
        public static final int LOGIN_AAS_SUCCESS = BASE + 1;
        public static final int LOGIN_AAS_ERROR = BASE + 2;
        public static final int LOGOUT_AAS_SUCCESS = BASE + 3;
        public static final int LOGOUT_AAS_ERROR = BASE + 4;
        public static final int LOGIN_SUCCESS_REFRESH = BASE + 5;
        public static final int LOGIN_MODIFY_PWD_SUCCESS = BASE + 6;
        public static final int LOGIN_MODIFY_PWD_FAIL = BASE + 7;
        public static final int MODIFY_LOGOUT_AAS_SUCCESS = BASE + 8;
        public static final int MODIFY_LOGOUT_AAS_ERROR = BASE + 9;
    }

    public interface RegisterMessageType {

        /**
         * A BASE of 0x20000000 puts these two codes, 0x20000001 and 0x20000002, above every Login
         * code, the largest of which is 0x10000009.
         */
        public static final int BASE = 0x20000000;
        public static final int REGISTER_SUCCESS = BASE + 1;
        public static final int REGISTER_ERROR = BASE + 2;
    }

    public interface ProfileMessageType {
        /**
         * This group uses the largest offset in the file, 18: QUERY_FOLLOWER_FAIL is 0x40000000 +
         * 18 = 0x40000012, since 18 is 0x12.
         */
        public static final int BASE = 0x40000000;
        /**
         * The upload names recur with offsets 1 to 3 in several groups, but their values differ by
         * BASE. For example, this is 0x40000001 while PetMessageType.UPLOADING_FILE is 0x50000001,
         * so a handler must use the qualified name of the group it expects.
         */
        public static final int UPLOADING_FILE = BASE + 1;
        public static final int UPLOAD_FILE_SUCCESS = BASE + 2;
        public static final int UPLOAD_FILE_ERROR = BASE + 3;
        public static final int CREATE_FROFILE_SUCCESS = BASE + 4;
        public static final int CREATE_FROFILE_ERROR = BASE + 5;
        public static final int UPDATE_FROFILE_SUCCESS = BASE + 6;
        public static final int UPDATE_FROFILE_ERROR = BASE + 7;
        public static final int REFRESH_FROFILE = BASE + 8;

        /**
         * Success and failure of one operation take adjacent offsets, success first, as 9 and 10
         * do here.
         */
        public static final int FOLLOW_FRIEND_SUCCESS = BASE + 9;
        public static final int FOLLOW_FRIEND_FAIL = BASE + 10;
        public static final int UNFOLLOW_FRIEND_SUCCESS = BASE + 11;
        public static final int UNFOLLOW_FRIEND_FAIL = BASE + 12;

        public static final int QUERY_PROFILE_SUCCESS = BASE + 13;
        public static final int QUERY_PROFILE_FAIL = BASE + 14;

        public static final int QUERY_FOLLOWING_SUCCESS = BASE + 15;
        public static final int QUERY_FOLLOWING_FAIL = BASE + 16;
        public static final int QUERY_FOLLOWER_SUCCESS = BASE + 17;
        public static final int QUERY_FOLLOWER_FAIL = BASE + 18;

    }

    public interface PetMessageType {

        /**
         * This group is declared before BlogMessageType but has the higher BASE, 0x50000000; the
         * numeric order of the groups does not follow their order in the file.
         */
        public static final int BASE = 0x50000000;
        public static final int UPLOADING_FILE = BASE + 1;
        public static final int UPLOAD_FILE_SUCCESS = BASE + 2;
        public static final int UPLOAD_FILE_ERROR = BASE + 3;
        public static final int ADD_PET_SUCCESS = BASE + 4;
        public static final int ADD_PET_ERROR = BASE + 5;
        public static final int GET_PETLIST_SUCCESS = BASE + 6;
        public static final int GET_PETLIST_FAIL = BASE + 7;
        public static final int MODIFY_PET_SUCCESS = BASE + 8;
        public static final int MODIFY_PET_FAIL = BASE + 9;
        public static final int DELETE_PET_SUCCESS = BASE + 10;
        public static final int DELETE_PET_FAIL = BASE + 11;

    }

    public interface BlogMessageType {

        public static final int BASE = 0x30000000;
        public static final int UPLOADING_FILE = BASE + 1;
        public static final int UPLOAD_FILE_SUCCESS = BASE + 2;
        public static final int UPLOAD_FILE_ERROR = BASE + 3;
        public static final int PUBLISH_MESSAGE_SUCCESS = BASE + 4;
        public static final int PUBLISH_MESSAGE_ERROR = BASE + 5;
        public static final int GET_BLOG_LIST_SUCCESS = BASE + 6;
        public static final int GET_BLOG_LIST_ERROR = BASE + 7;
        public static final int GET_BLOG_DETAIL_SUCCESS = BASE + 8;
        public static final int GET_BLOG_DETAIL_ERROR = BASE + 9;
        public static final int PUBLISH_BLOG_COMMENT_SUCCESS = BASE + 10;
        public static final int PUBLISH_BLOG_COMMENT_ERROR = BASE + 11;
        public static final int LIKE_PUBLISH_BLOG_SUCCESS = BASE + 12;
        public static final int LIKE_PUBLISH_BLOG_ERROR = BASE + 13;
        public static final int GET_PET_BLOG_LIST_SUCCESS = BASE + 14;
        public static final int GET_PET_BLOG_LIST_ERROR = BASE + 15;
    }

    public interface MarketMessageType {

        /**
         * Offsets 1 to 13 here match those of BlogMessageType name for name. For example,
         * GET_GOODS_LIST_SUCCESS is 0x60000006, and GET_BLOG_LIST_SUCCESS is 0x30000006.
         */
        public static final int BASE = 0x60000000;
        public static final int UPLOADING_FILE = BASE + 1;
        public static final int UPLOAD_FILE_SUCCESS = BASE + 2;
        public static final int UPLOAD_FILE_ERROR = BASE + 3;
        public static final int PUBLISH_MESSAGE_SUCCESS = BASE + 4;
        public static final int PUBLISH_MESSAGE_ERROR = BASE + 5;
        public static final int GET_GOODS_LIST_SUCCESS = BASE + 6;
        public static final int GET_GOODS_LIST_ERROR = BASE + 7;
        public static final int GET_GOODS_DETAIL_SUCCESS = BASE + 8;
        public static final int GET_GOODS_DETAIL_ERROR = BASE + 9;
        public static final int PUBLISH_GOODS_COMMENT_SUCCESS = BASE + 10;
        public static final int PUBLISH_GOODS_COMMENT_ERROR = BASE + 11;
        public static final int LIKE_PUBLISH_GOODS_SUCCESS = BASE + 12;
        public static final int LIKE_PUBLISH_GOODS_ERROR = BASE + 13;
    }

    /**
     * A BASE of 0x70000000 is the largest in the file, and adding offsets up to 13 stays far below
     * Integer.MAX_VALUE (0x7FFFFFFF), so every code here is a positive int.
     */
    public interface IMMessageType {
        public static final int BASE = 0x70000000;
        public static final int SEND_MESSAGE_SUCCESS = BASE + 1;
        public static final int SEND_MESSAGE_ERROR = BASE + 2;
        public static final int GET_MESSAGELIST_SUCCESS = BASE + 3;
        public static final int GET_MESSAGELIST_ERROR = BASE + 4;
    }

    public interface DiscussMessageType {
        public static final int BASE = 0x70000000;
        public static final int UPLOADING_FILE = BASE + 1;
        public static final int UPLOAD_FILE_SUCCESS = BASE + 2;
        public static final int UPLOAD_FILE_ERROR = BASE + 3;
        public static final int PUBLISH_MESSAGE_SUCCESS = BASE + 4;
        public static final int PUBLISH_MESSAGE_ERROR = BASE + 5;
        public static final int GET_TOPIC_LIST_SUCCESS = BASE + 6;
        public static final int GET_TOPIC_LIST_ERROR = BASE + 7;
        public static final int GET_TOPIC_DETAIL_SUCCESS = BASE + 8;
        public static final int GET_TOPIC_DETAIL_ERROR = BASE + 9;
        public static final int PUBLISH_TOPIC_COMMENT_SUCCESS = BASE + 10;
        public static final int PUBLISH_TOPIC_COMMENT_ERROR = BASE + 11;
        public static final int LIKE_PUBLISH_TOPIC_SUCCESS = BASE + 12;
        public static final int LIKE_PUBLISH_TOPIC_ERROR = BASE + 13;
    }
}
