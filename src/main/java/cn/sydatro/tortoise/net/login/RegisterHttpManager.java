/*
 * Sends the one account-registration request to the account service. register fills a map and
 * calls send with the REGISTER action code. The overrides build the /aas/subscriber URL and build
 * the body from the whole map through the inherited getRequestParam. They also declare JSON
 * content over POST, add Accept and Authorization headers, and parse the reply into a
 * RegisterBean.
 */
package cn.sydatro.tortoise.net.login;

import cn.sydatro.tortoise.common.model.RegisterBean;
import cn.sydatro.tortoise.frameworkbase.net.http.HttpManager;
import cn.sydatro.tortoise.frameworkbase.net.http.IHttpListener;
import cn.sydatro.tortoise.frameworkbase.net.http.Request;
import cn.sydatro.tortoise.frameworkbase.net.http.Response;
import cn.sydatro.tortoise.utils.JsonUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * access the register net interface <br/>
 */
public class RegisterHttpManager extends HttpManager {

    private static final String TAG = RegisterHttpManager.class.getSimpleName();

    /**
     * The only action this class handles; every switch below has just this case.
     */
    private static final int REGISTER = 1;
    
    // request key constant
    private static final String KEY_USERNAME = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_CLIENTTYPE = "clienttype";
    private static final String KEY_CLIENT_VERSION = "client_version";
    private static final String KEY_TOKEN = "token";
    // response key constant
    private static final String KEY_LOGIN_ID = "login_id";
    private static final String KEY_USERID = "userid";

    /**
     * The account goes under the key "account" (the constant KEY_USERNAME), and the client type is
     * converted to a String before it is stored.
     */
    public void register(String userAccount, String passwd, int clienttype, String clientVersion, IHttpListener httpListener) {

        HashMap<String, Object> sendData = new HashMap<String, Object>();
        sendData.put(KEY_USERNAME, userAccount);
        sendData.put(KEY_PASSWORD, passwd);
        sendData.put(KEY_CLIENTTYPE, String.valueOf(clienttype));
        sendData.put(KEY_CLIENT_VERSION, clientVersion);
        send(REGISTER, sendData, httpListener);
    }

    @Override
    protected String getUrl(int action, Map<String, Object> sendData){
        String url = "";
        switch(action){
            case REGISTER:
                url = "subscriber";
                break;
            /** unknown action */
            default:
                Logger.e(TAG, "[getUrl()] request's action is invalid!");
                break;
        }
        Logger.i(TAG, "getUrl:" + "https://www.snsserver.example:5050/aas/" + url);
        return "https://www.snsserver.example:5050/aas/" + url;
    }

    @Override
    protected String getBody(int action, Map<String, Object> sendData){
        String body = null;
        if(null == sendData){
            Logger.i(TAG, "[getBody()] input parameter(sendData) is null");
            return body;
        }
        switch(action){
            case REGISTER:
                // Unlike the login body, the whole map is passed on here, including client type
                // and version.
                body = getRequestParam(sendData);
                break;
            /** unknown action */
            default:
                Logger.e(TAG, "[getBody()] request's action is invalid!");
                break;
        }
        return body;
    }

    /**
     * An unknown action returns null; for REGISTER the response data is parsed into a
     * RegisterBean.
     */
    @Override
    protected Object handleData(int action, Map<String, Object> sendData,
                    Response response){
        RegisterBean objResp = null;
        switch(action){
            case REGISTER:
                objResp = JsonUtil.getRegistserResult(response.getData());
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
     * Same two extra headers as the login requests, appended to the base class list, which must be
     * mutable for add to succeed.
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
}
