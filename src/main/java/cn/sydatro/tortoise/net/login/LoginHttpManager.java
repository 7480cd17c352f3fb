/*
 * Sends login, logout and password-reset requests to the account service. Each public method fills
 * a fresh map and calls send with a private action code. The overrides then build the URL by
 * appending a path segment to a fixed HTTPS base and hand-build a JSON body with org.json for each
 * action. They also mark the content type as JSON, always use POST, and add Accept and
 * Authorization headers to the inherited header list. The response data is parsed by JsonUtil per
 * action.
 */
package cn.sydatro.tortoise.net.login;

import cn.sydatro.tortoise.frameworkbase.net.http.HttpManager;
import cn.sydatro.tortoise.frameworkbase.net.http.IHttpListener;
import cn.sydatro.tortoise.frameworkbase.net.http.Request;
import cn.sydatro.tortoise.frameworkbase.net.http.Response;
import cn.sydatro.tortoise.utils.JsonUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * access the login net interface, including login, logout <br/>
 */
public class LoginHttpManager extends HttpManager {

    private static final String TAG = "LoginHttpManager";

    /**
     * Private action codes passed to send and switched on by getUrl, getBody and handleData.
     */
    private static final int LOGIN = 1;
    private static final int LOGOUT = 2;
    private static final int MODIFY_PWD = 3;

    // request key constant
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_OLD_PASSWORD = "oldPasswd";
    private static final String KEY_NEW_PASSWORD = "newPasswd";
    private static final String KEY_CLIENTTYPE = "clienttype";
    private static final String KEY_CLIENT_VERSION = "client_version";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_LOGIN_ID = "login_id";
    private static final String KEY_USERID = "userid";

    /**
     * The account is stored under the username key here, but getAasLoginRequestParam reads it back
     * and writes it into the JSON body under account.
     */
    public void login(String userAccount, String passwd, int clienttype, String clientVersion, IHttpListener httpListener){

        HashMap<String, Object> sendData = new HashMap<String, Object>();
        sendData.put(KEY_USERNAME, userAccount);
        sendData.put(KEY_PASSWORD, passwd);
        sendData.put(KEY_CLIENTTYPE, String.valueOf(clienttype));
        sendData.put(KEY_CLIENT_VERSION, clientVersion);
        send(LOGIN, sendData, httpListener);
    }

    /**
     * The three values are read back as Strings by getModifyPwdRequestParam, which builds the body
     * from them.
     */
    public void modifyPassWd(String account, String oldPwd, String newPwd, IHttpListener httpListener){

        HashMap<String, Object> sendData = new HashMap<String, Object>();
        sendData.put(KEY_ACCOUNT, account);
        sendData.put(KEY_OLD_PASSWORD, oldPwd);
        sendData.put(KEY_NEW_PASSWORD, newPwd);
        send(MODIFY_PWD, sendData, httpListener);
    }

    /**
     * Only the user id is sent; handleData returns null for this action.
     */
    public void logout(String userid, IHttpListener httpListener){
        HashMap<String, Object> mSendData = new HashMap<String, Object>();
        mSendData.put(KEY_USERID, userid);
        send(LOGOUT, mSendData, httpListener);
    }

    @Override
    protected String getUrl(int action, Map<String, Object> sendData){
        String url = "";
        switch(action){
            case LOGIN:
                url = "login";
                break;

            case LOGOUT:
                url = "logout";
                break;

            case MODIFY_PWD:
                url = "resetpasswd";
                break;

            /** unknown action */
            default:
                // An unknown action is logged, but the method still returns the bare base URL with
                // an empty segment.
                Logger.e(TAG, "[getUrl()] request's action is invalid!");
                break;
         }
        Logger.i(TAG, "getUrl:" + "https://www.snsserver.example:5050/aas/" + url);
        return "https://www.snsserver.example:5050/aas/" + url;
    }

    /**
     * Each action has its own JSON builder instead of the inherited getRequestParam; a null map or
     * an unknown action returns null.
     */
    @Override
    protected String getBody(int action, Map<String, Object> sendData){
        String body = null;
        if(null == sendData){
            Logger.i(TAG, "[getBody()] input parameter(sendData) is null");
            return body;
        }
        switch(action){
            case LOGIN:
                body = getAasLoginRequestParam(sendData);
                break;

            case LOGOUT:
                body = getAasLogoutRequestParam(sendData);
                break;

            case MODIFY_PWD:
                body = getModifyPwdRequestParam(sendData);
                break;

            /** unknown action */
            default:
                Logger.e(TAG, "[getBody()] request's action is invalid!");
                break;
         }
        return body;
    }

    /**
     * Only LOGIN and MODIFY_PWD produce a parsed object.
     */
    @Override
    protected Object handleData(int action, Map<String, Object> sendData,
            Response response){
         Object objResp = null;

         switch(action){
         case LOGIN:
             objResp = JsonUtil.getLoginBean(response.getData());
             break;

         // Logout response data is not parsed, so the listener's result object is null for this
         // action.
         case LOGOUT:
             break;

         case MODIFY_PWD:
             Logger.i(TAG, "handleData MODIFY_PWD: " + response.getData());
             objResp = JsonUtil.getResultBean(response.getData());
             break;
         }

         return objResp;
    }

    @Override
    protected Request.ContentType getContentType(int action) {
        return Request.ContentType.JSON;
    }

    @Override
    protected Request.RequestMethod getRequestMethod(int action) {
        return Request.RequestMethod.POST;
    }

    /**
     * Appends an Accept header for JSON and an Authorization header to the list from the base
     * class, which must therefore return a mutable list, or add throws
     * UnsupportedOperationException.
     */
    @Override
    protected List<NameValuePair> getRequestProperties(int action) {
        List<NameValuePair> temp = super.getRequestProperties(action);

        temp.add(new NameValuePair() {

            @Override
            public String getValue() {
                return "application/json";
            }

            @Override
            public String getName() {
                return "ACCEPT";
            }
        });
        temp.add(new NameValuePair() {

            @Override
            public String getValue() {
                return "";
            }

            @Override
            public String getName() {
                return "Authorization";
            }
        });
        return temp;
    }

    @Override
    protected boolean isNeedByte(int action) {
        return false;
    }

    /**
     * The JSON body holds only account and password; the client type and version stored in the map
     * by login are not included.
     */
    private String getAasLoginRequestParam(Map<String, Object> sendData){

        String username = (String) sendData.get(KEY_USERNAME);
        String password = (String) sendData.get(KEY_PASSWORD);

        JSONObject object = new JSONObject();
        // A JSONException is caught and printed, so the method still returns the JSON of whatever
        // was put before the failure.
        try {
            object.put(KEY_ACCOUNT, username);
            object.put(KEY_PASSWORD, password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * The casts assume each value was stored as a String, as modifyPassWd does; any other type
     * throws ClassCastException.
     */
    private String getModifyPwdRequestParam(Map<String, Object> sendData){

        String account = (String) sendData.get(KEY_ACCOUNT);
        String oldPassword = (String) sendData.get(KEY_OLD_PASSWORD);
        String newPassword = (String) sendData.get(KEY_NEW_PASSWORD);

        JSONObject object = new JSONObject();
        try {
            object.put(KEY_ACCOUNT, account);
            object.put(KEY_OLD_PASSWORD, oldPassword);
            object.put(KEY_NEW_PASSWORD, newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Builds a one-field JSON body using the same userid key that logout stored the value under.
     */
    private String getAasLogoutRequestParam(Map<String, Object> sendData){
        String userId = (String) sendData.get(KEY_USERID);

        JSONObject object = new JSONObject();
        try {
            object.put(KEY_USERID, userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Walks every network interface and returns the first address that is IPv4 and not loopback.
     * It returns null when none is found or when listing the interfaces throws SocketException.
     */
    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Logger.e(TAG, "SocketException");
        }
        return null;
   }

}
