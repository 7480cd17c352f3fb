/*
 * Holds the server endpoint addresses as compile-time string constants, grouped into account,
 * feed, file and message sections. Some are built once by appending paths to BLOG_PREDIX or
 * OFS_BASE_URL. Three feed addresses are String.format templates: the homepage managers fill the
 * detail and comment templates with userId then feedId, and the like template with userId, feedId
 * then oprType. The two download addresses end in "fileId=", so a caller appends the id directly,
 * and a face URL built that way already has a query string for FaceManager to extend with
 * "&type=".
 */
package cn.sydatro.tortoise.net;

/**
 * 服务端的地址设置
 */
public class BaseNetConfig {

    /*********************** 账号相关地址 start **********************************/

    /**
     * 统一' https://www.snsapp.example:5050/'
     */
    public static final String AAS_LOGIN_URI = "https://www.snsapp.example:5050/aas/";

    /**
     * Uses plain HTTP on port 8080, the same host and port as the feed and file services, while
     * the login prefix above uses HTTPS on port 5050.
     */
    public static final String PROFILE_URI = "http://www.snsapp.example:8080/";

    /*********************** 账号相关地址 end **********************************/

    /*********************** 微博服务相关地址 start **********************************/

    public static final String BLOG_PREDIX = "http://www.snsapp.example:8080/sns/v1/";

    /** 发布微博，Post */
    public static final String PUBLISH_BLOG_URL = BLOG_PREDIX + "feed/add";

    /** 微博列表，Post */
    public static final String BLOG_LIST_URL = BLOG_PREDIX + "feed/list";

    /** 微博详情 */
    public static final String BLOG_DETAIL_URL = "http://www.snsapp.example:8080/sns/v1/feed/detail/%s/%s";  // Format

    /** 微博评论，标题+正文 */
    public static final String BLOG_COMMENT_PUBLISH_URL = "http://www.snsapp.example:8080/sns/v1/feed/%s/comment/%s"; // Format

    /** 微博点赞，取消赞 */
    public static final String BLOG_COMMENT_LIKE_URL = "http://www.snsapp.example:8080/sns/v1/feed/%s/like/%s/%s"; // Format

    /** 获取用户信息 */
    public static final String GET_BLOG_LIST_URL = "http://www.snsapp.example:8080/sns/v1/info/queryMyInfo.hs";

    /*********************** 微博服务相关地址 end **********************************/

    /*********************** 文件服务相关地址 start **********************************/

    public static final String OFS_BASE_URL = "http://www.snsapp.example:8080/italk-ofs/";

    /** 上传文件 */
    public static final String UPLOAD_FILE_URL = OFS_BASE_URL + "uploadfile?type=1";

    /** 下载非头像文件 */
    public static final String DOWN_FILE_URL = OFS_BASE_URL + "downloadfile?fileId=";

    /** 下载头像 */
    public static final String DOWN_HEAD_IMG_URL = OFS_BASE_URL + "downloadimg?fileId=";

    /*********************** 文件服务相关地址 end **********************************/

    /*********************** 消息公告相关地址 start **********************************/

    /** 消息公告地址： http://www.snsapp.example:8080/sns/v1/message/list */
    public static final String GET_MESSAGELIST_URL = BLOG_PREDIX + "message/list";

    /** 发送消息公告地址： http://www.snsapp.example:8080/sns/v1/message/send */
    public static final String SEND_MESSAGE_URL = BLOG_PREDIX + "message/send";

    /*********************** 消息公告相关地址 end **********************************/
}
