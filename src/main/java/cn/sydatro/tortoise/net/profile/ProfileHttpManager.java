/*
 * Builds the profile, follow and pet HTTP requests and interprets their replies. Each public
 * method packs its arguments into a fresh map under the KEY_ constants and calls the inherited
 * send with an action code. The overridden hooks receive that same code and map. getUrl picks the
 * path, getRequestMethod chooses GET or POST, and getBody turns profile or pet objects into JSON
 * for the four actions that carry data. getRequestProperties adds headers, and handleData turns
 * the response text into a bean through JsonUtil. A new action therefore needs its own code plus a
 * case in each of these switches.
 */
package cn.sydatro.tortoise.net.profile;

import cn.sydatro.tortoise.common.model.PetInfo;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileHttpManager extends HttpManager {

    private static final String TAG = "ProfileHttpManager";

    /**
     * Keys under which the public methods store their arguments in the params map; getUrl, getBody
     * and the body builders read the values back by the same keys, so a renamed key has to change
     * on both sides.
     */
    private static final String KEY_USERID = "userid";
    private static final String KEY_FRIEND_USERID = "frienduserid";
    private static final String KEY_PET_INFO = "petinfomodel";
    private static final String KEY_PET_ID = "petid";
    private static final String KEY_PROFILE_INFO = "profileinfomodel";

    /**
     * Action codes passed to send and switched on by every hook below; each must stay distinct,
     * because getUrl, getBody, handleData and getRequestMethod pick their case purely by this
     * number.
     */
    private static final int CREATE_PROFILE = 1;
    private static final int UPDATE_PROFILE = 2;
    private static final int QUERY_PROFILE = 3;
    private static final int QUERY_FOLLOWING = 4;
    private static final int QUERY_FOLLOWERS = 5;
    private static final int ADD_PET = 6;
    private static final int FOLLOW_FRIEND = 7;
    private static final int UNFOLLOW_FRIEND = 8;
    private static final int GET_PETS_LIST = 9;
    private static final int MODIFY_PET = 16;
    private static final int DELETE_PET = 17;

    /**
     * Both userId and the profile end up in the JSON body built by getCreateProfileRequestParam,
     * since the create URL has no id segment.
     */
    public void createProfile(String userId, ProfileInfoModel profile, IHttpListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(KEY_USERID, userId);
        params.put(KEY_PROFILE_INFO, profile);
        send(CREATE_PROFILE, params, listener);
    }

    /**
     * userId goes into the update URL path while the profile fields form the body, which carries
     * neither createTm nor userId.
     */
    public void updateProfile(String userId, ProfileInfoModel profile, IHttpListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(KEY_USERID, userId);
        params.put(KEY_PROFILE_INFO, profile);
        send(UPDATE_PROFILE, params, listener);
    }

    /**
     * Query profile
     */
    public void queryProfile(String userId, IHttpListener listener) {
        // A plain GET: the only data is the userId placed in the URL, and the reply is parsed with
        // getProfileRespBean.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(KEY_USERID, userId);
        send(QUERY_PROFILE, params, listener);
    }

    /**
     * Following and followers use different list paths but share one response parser,
     * getFollowRspBean.
     */
    public void getFollowing(String userId, IHttpListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(KEY_USERID, userId);
        send(QUERY_FOLLOWING, params, listener);
    }

    public void getFollowers(String userId, IHttpListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(KEY_USERID, userId);
        send(QUERY_FOLLOWERS, params, listener);
    }

    /**
     * The add URL has no id, so userId travels in the JSON body next to the pet fields.
     */
    public void addPet(String userId, PetInfo pet, IHttpListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(KEY_USERID, userId);
        params.put(KEY_PET_INFO, pet);
        send(ADD_PET, params, listener);
    }

    /**
     * GET whose reply text is logged and then parsed as a pet list.
     */
    public void getPetsList(String userId, IHttpListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(KEY_USERID, userId);
        send(GET_PETS_LIST, params, listener);
    }

    public void modifyPet(String userId, PetInfo pet, IHttpListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(KEY_USERID, userId);
        params.put(KEY_PET_INFO, pet);
        send(MODIFY_PET, params, listener);
    }

    /**
     * Only petId shapes the request, as the last path segment; userId is stored in the map but the
     * delete URL does not use it.
     */
    public void deletePet(String userId, String petId, IHttpListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(KEY_USERID, userId);
        params.put(KEY_PET_ID, petId);
        send(DELETE_PET, params, listener);
    }

    /**
     * followFriend and unFollowFriend build the same path and differ only in its last segment, 1
     * to follow and 0 to unfollow; for users u1 and u2 this gives sns/v1/user/u1/follow/u2/1.
     */
    public void followFriend(String userId, String friendUserId, IHttpListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(KEY_USERID, userId);
        params.put(KEY_FRIEND_USERID, friendUserId);
        send(FOLLOW_FRIEND, params, listener);
    }

    public void unFollowFriend(String userId, String friendUserId, IHttpListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(KEY_USERID, userId);
        params.put(KEY_FRIEND_USERID, friendUserId);
        send(UNFOLLOW_FRIEND, params, listener);
    }

    @Override
    protected String getUrl(int action, Map<String, Object> organziedParams) {
        // An unknown action logs an error and still returns the bare host URL, because url stays
        // empty.
        String url = "";
        // Read once for all cases; actions whose path carries no user id simply ignore it.
        String userId = (String) organziedParams.get(KEY_USERID);
        switch (action) {
            case CREATE_PROFILE:
                url = "sns/v1/user/profile/create";
                break;
            case UPDATE_PROFILE:
                url = "sns/v1/user/profile/update/" + userId;
                break;
            case QUERY_PROFILE:
                url = "sns/v1/user/profile/" + userId;
                break;
            case QUERY_FOLLOWING:
                url = "sns/v1/user/list_following/" + userId;
                break;
            case QUERY_FOLLOWERS:
                url = "sns/v1/user/list_follower/" + userId;
                break;
            case ADD_PET:
                url = "sns/v1/pet/add/";
                break;
            case MODIFY_PET:
                url = "sns/v1/pet/update";
                break;
            case DELETE_PET:
                String petId = (String) organziedParams.get(KEY_PET_ID);
                url = "sns/v1/pet/delete/" + petId;
                break;
            case FOLLOW_FRIEND:
                String friendUserId = (String) organziedParams.get(KEY_FRIEND_USERID);
                url = "sns/v1/user/" + userId + "/follow/" + friendUserId
                        + "/1";
                break;
            case UNFOLLOW_FRIEND:
                String friendId = (String) organziedParams.get(KEY_FRIEND_USERID);
                url = "sns/v1/user/" + userId + "/follow/" + friendId
                        + "/0";
                break;
            case GET_PETS_LIST:
                url = "sns/v1/pet/list/" + userId;
                break;
            default:
                Logger.e(TAG, "[getUrl()] request's action is invalid!");
                break;
        }
        // Every path is prefixed with the same fixed host and port, both here and in the returned
        // value.
        Logger.i(TAG, "getUrl:" + "http://www.snsdemo.example:8080/" + url);
        return "http://www.snsdemo.example:8080/" + url;
    }

    @Override
    protected String getBody(int action, Map<String, Object> organziedParams) {
        // Only CREATE_PROFILE, UPDATE_PROFILE, ADD_PET and MODIFY_PET get a body; the GET actions
        // and DELETE_PET reach default, which logs an error and leaves body null.
        String body = null;
        // A null map returns null before any cast is tried.
        if (organziedParams == null) {
            Logger.i(TAG, "[getBody()] input parameter(sendData) is null");
            return body;
        }

        switch (action) {
            case CREATE_PROFILE:
                body = getCreateProfileRequestParam(organziedParams);
                break;
            case UPDATE_PROFILE:
                body = getUpdateProfileRequestParam(organziedParams);
                break;
            case ADD_PET:
                body = getAddPetRequestParam(organziedParams);
                break;
            case MODIFY_PET:
                body = getModifyPetRequestParam(organziedParams);
                break;
            default:
                Logger.e(TAG, "[getBody()] request's action is invalid!");
                break;
        }
        return body;
    }

    @Override
    protected Object handleData(int action, Map<String, Object> sendData, Response resp) {
        // The parser is chosen per action, so the type of the returned object depends on the
        // action and callers must cast to match. Actions that only report success share
        // getResultBean, and an unknown action returns null.
        Object obj = null;
        switch (action) {
            case CREATE_PROFILE:
                obj = JsonUtil.getResultBean(resp.getData());
                break;
            case UPDATE_PROFILE:
                obj = JsonUtil.getResultBean(resp.getData());
                break;
            case QUERY_PROFILE:
                Logger.i("devuser", "QUERY_PROFILE: " + resp.getData());
                obj = JsonUtil.getProfileRespBean(resp.getData());
                break;
            case QUERY_FOLLOWING:
                obj = JsonUtil.getFollowRspBean(resp.getData());
                break;
            case QUERY_FOLLOWERS:
                obj = JsonUtil.getFollowRspBean(resp.getData());
                break;
            case MODIFY_PET:
            case DELETE_PET:
                obj = JsonUtil.getResultBean(resp.getData());
                break;
            case ADD_PET:
                obj = JsonUtil.getPetRespBean(resp.getData());
                break;
            case GET_PETS_LIST:
                Logger.i("devuser", "pet: " + resp.getData());
                obj = JsonUtil.getPetListRespBean(resp.getData());
                break;
            case FOLLOW_FRIEND:
            case UNFOLLOW_FRIEND:
                obj = JsonUtil.getResultBean(resp.getData());
                break;
            default:
                break;
        }
        return obj;
    }

    @Override
    protected Request.ContentType getContentType(int action) {
        // Every action, including the GET ones that carry no body, declares JSON content.
        return Request.ContentType.JSON;
    }

    @Override
    protected Request.RequestMethod getRequestMethod(int action) {
        // Queries and follow toggles go out as GET with all their data in the URL; creates,
        // updates, adds, modifies and DELETE_PET use POST.
        if (action == QUERY_FOLLOWING || action == QUERY_FOLLOWERS || action == FOLLOW_FRIEND
                || action == UNFOLLOW_FRIEND
                || action == QUERY_PROFILE
                || action==GET_PETS_LIST) {
            return Request.RequestMethod.GET;
        }
        return Request.RequestMethod.POST;
    }

    @Override
    protected List<NameValuePair> getRequestProperties(int action) {
        // The two headers are added to the very list the base class returns, after its own
        // entries.
        List<NameValuePair> temp = super.getRequestProperties(action);
        // Accept header asking for a JSON reply, built as an anonymous NameValuePair with a fixed
        // name and value.
        NameValuePair pair = new NameValuePair() {
            @Override
            public String getValue() {
                return "application/json";
            }

            @Override
            public String getName() {
                return "ACCEPT";
            }
        };
        temp.add(pair);
        // Authorization header sent on every request with the fixed value returned below.
        NameValuePair pair2 = new NameValuePair() {
            @Override
            public String getValue() {
                return "";
            }

            @Override
            public String getName() {
                return "Authorization";
            }
        };
        temp.add(pair2);
        return temp;
    }

    @Override
    protected boolean isNeedByte(int action) {
        return false;
    }

    // Private methods: combine params for request

    private String getCreateProfileRequestParam(Map<String, Object> organziedParams) {
        // The profile object becomes the base JSON, including createTm because CREATE_PROFILE is
        // passed, and userId is then added to that same object.
        String userId = (String) organziedParams.get(KEY_USERID);
        ProfileInfoModel profile = (ProfileInfoModel) organziedParams.get(KEY_PROFILE_INFO);
        JSONObject jsonObj = null;
        try {
            jsonObj = switchToPrivateProfileObj(profile, CREATE_PROFILE);
            jsonObj.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    private String getUpdateProfileRequestParam(Map<String, Object> organziedParams) {
        // No userId is put in the body here, because updateProfile's URL already carries it.
        ProfileInfoModel profile = (ProfileInfoModel) organziedParams.get(KEY_PROFILE_INFO);
        JSONObject jsonObj = switchToPrivateProfileObj(profile, UPDATE_PROFILE);
        return jsonObj.toString();
    }

    /**
     * Builds a flat JSON object with cid, petImgId, petName, sex and userId; if a put throws, the
     * exception is printed and the fields already set are still returned.
     */
    private String getAddPetRequestParam(Map<String, Object> organziedParams) {
        String userId = (String) organziedParams.get(KEY_USERID);
        PetInfo pet = (PetInfo) organziedParams.get(KEY_PET_INFO);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cid", pet.getcId());
            jsonObj.put("petImgId", pet.getPetImgId());
            jsonObj.put("petName", pet.getPetName());
            jsonObj.put("sex", pet.getPetSex());
            jsonObj.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Same fields as an add, plus petId taken from the PetInfo.
     */
    private String getModifyPetRequestParam(Map<String, Object> organziedParams) {
        String userId = (String) organziedParams.get(KEY_USERID);
        PetInfo pet = (PetInfo) organziedParams.get(KEY_PET_INFO);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cid", pet.getcId());
            jsonObj.put("petId", pet.getPetId());
            jsonObj.put("petImgId", pet.getPetImgId());
            jsonObj.put("petName", pet.getPetName());
            jsonObj.put("sex", pet.getPetSex());
            jsonObj.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /*
     * Builds the profile request body; createTm is only sent when creating.
     */
    private JSONObject switchToPrivateProfileObj(ProfileInfoModel org, int type) {
        // A null profile yields null rather than an empty object.
        if (org == null) {
            return null;
        }

        JSONObject dest = new JSONObject();
        try {
            // org.json removes a key when it is put with a null value, so profile fields whose
            // getter returns null are left out of the body instead of being sent as null.
            dest.put("address", org.getAddress());
            dest.put("city", org.getCity());
            if (type == CREATE_PROFILE)
                dest.put("createTm", org.getCreatTm());
            dest.put("email", org.getEmail());
            dest.put("gender", org.getGender());
            dest.put("imgId", org.getImgId());

            dest.put("mobile", org.getMobile());

            dest.put("nickname", org.getNickName());
            dest.put("province", org.getProvince());
            dest.put("remark", org.getRemark());
            dest.put("signature", org.getSignature());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dest;
    }

}
