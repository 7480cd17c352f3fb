/*
 * Connects profile, follow and pet features to a remote server and to the local database, and
 * reports each remote outcome asynchronously through sendMessage. Each remote method builds a
 * ProfileHttpManager request, or for the face image an xUtils multipart POST, and returns before
 * the reply arrives. Its listener checks the transport code first, then compares the server
 * retCode with REQUEST_SUCCESS. Only after both pass does it write the change through
 * ProfileInfoDbHelper or PetsDbHelper and post a success message type. The local query methods
 * read those same helpers synchronously, so they show server changes only after the matching
 * remote call has succeeded.
 */
package cn.sydatro.tortoise.logic.profile;

import android.content.Context;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.common.FusionMessageType.PetMessageType;
import cn.sydatro.tortoise.common.FusionMessageType.ProfileMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.db.PetsDbHelper;
import cn.sydatro.tortoise.common.db.ProfileInfoDbHelper;
import cn.sydatro.tortoise.common.model.FileDesc;
import cn.sydatro.tortoise.common.model.FollowRspBean;
import cn.sydatro.tortoise.common.model.PetInfo;
import cn.sydatro.tortoise.common.model.PetListRespBean;
import cn.sydatro.tortoise.common.model.PetRespBean;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;
import cn.sydatro.tortoise.common.model.ProfileRespBean;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.common.model.UploadResponseBean;
import cn.sydatro.tortoise.frameworkbase.logic.BaseLogic;
import cn.sydatro.tortoise.frameworkbase.net.http.IHttpListener;
import cn.sydatro.tortoise.frameworkbase.net.http.Response;
import cn.sydatro.tortoise.net.profile.ProfileHttpManager;
import cn.sydatro.tortoise.utils.JsonUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

/**
 * ProfileLogic class used to process the profile business.
 */
public class ProfileLogic extends BaseLogic implements IProfileLogic {

    /**
     * The TAG for this ProfileLogic class.
     */
    private final static String TAG = "ProfileLogic";

    /**
     * The profile DB helper instance.
     */
    private ProfileInfoDbHelper mProfileInfoDbHelper;

    /**
     * The pets DB helper instance.
     */
    private PetsDbHelper mPetsDbHelper;

    /**
     * The context .
     */
    private Context mContext;

    /**
     * Return code of a successful request.
     */
    private static final int REQUEST_SUCCESS = 0;

    /**
     * Constructor of {@link ProfileLogic}.
     *
     * @param context
     *            the context
     */
    public ProfileLogic(Context context) {
        // Both database helpers are fetched once through getInstance and kept in fields. Every
        // listener below then writes through the same helper objects that the local query methods
        // read from.
        mContext = context;
        mProfileInfoDbHelper = ProfileInfoDbHelper.getInstance();
        mPetsDbHelper = PetsDbHelper.getInstance();
    }


    /**
     * The outcome always arrives as a Ret whose object is a FileDesc. A null filename or a
     * transport failure posts an error message with success set to false. A completed exchange
     * posts a success message carrying the server's FileDesc and retCode.
     */
    @Override
    public void uploadUserFace(final String filename) {
        // A null filename posts UPLOAD_FILE_ERROR at once and sends no request. A non-null path is
        // passed on without any existence check here.
        if (filename == null) {
            Ret<Object> result = new Ret<Object>();
            FileDesc fileDesc = new FileDesc();
            fileDesc.setSuccess(false);
            result.setObj(fileDesc);
            sendMessage(ProfileMessageType.UPLOAD_FILE_ERROR, result);
        } else {

            RequestParams params = new RequestParams();
            File  file  = new File(filename);
            // The image travels as the multipart body part named "file".
            params.addBodyParameter("file", file);

            HttpUtils http = new HttpUtils();
            String url = "http://upload.example:8080/italk-ofs/uploadfile?type=1";
            Logger.d(TAG, "URL = " + url);
            // The xUtils send call returns at once and invokes the callback methods below as the
            // transfer proceeds, so this method ends before any result exists.
            http.send(HttpRequest.HttpMethod.POST,
                    url,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            // isUploading is true while the request body is being sent and false
                            // while the reply is being received, so the two logs separate send
                            // progress from receive progress.
                            if (isUploading) {
                                Logger.d(TAG, "upload: " + current + "/" + total +",filename =" + filename);
                            } else{
                                Logger.d(TAG, "reply: " + current + "/" + total);
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Success here means only that the HTTP exchange completed. The server
                            // retCode is copied into ret without being compared with
                            // REQUEST_SUCCESS, so UPLOAD_FILE_SUCCESS handlers must check ret
                            // themselves.
                            Ret<Object> result = new Ret<Object>();
                            UploadResponseBean responseBean = JsonUtil.getUploadResponseBean(responseInfo.result);
                            FileDesc fileDesc = responseBean.getRetDesc();
                            result.setRet(responseBean.getRetCode());
                            result.setObj(fileDesc);
                            sendMessage(ProfileMessageType.UPLOAD_FILE_SUCCESS, result);
                            Logger.d(TAG, "onSuccess responseInfo.result =" + responseInfo.result);
                        }


                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Builds the same payload as the null-filename branch, so handlers see
                            // a FileDesc with success false whether the filename was missing or
                            // the network failed.
                            Ret<Object> result = new Ret<Object>();
                            FileDesc fileDesc = new FileDesc();
                            fileDesc.setSuccess(false);
                            result.setObj(fileDesc);
                            sendMessage(ProfileMessageType.UPLOAD_FILE_ERROR, result);
                            Logger.d(TAG, "onFailure msg:" + msg + "," + "error:" + error.toString());
                        }
                    });
        }
    }

    @Override
    public void requestProfile(String timeStamp, boolean afterLogin) {

    }

    @Override
    public ProfileInfoModel queryProfile(String userId) {
        return mProfileInfoDbHelper.getProfileInfoModel(userId);
    }


    /**
     * The newFace bytes play no part in the request. On a confirmed success the profile is written
     * locally before UPDATE_FROFILE_SUCCESS is posted, so a handler that calls queryProfile right
     * away sees the new values.
     */
    @Override
    public void updateProfileToServer(String userId, final ProfileInfoModel profile, byte[] newFace) {

        ProfileHttpManager mgr = new ProfileHttpManager();
        mgr.updateProfile(userId, profile, new IHttpListener() {
            @Override
            public void onResult(int action, Response response) {
                if (Response.ResponseCode.Succeed == response.getResponseCode()) {
                    Logger.i("ProfileDebug", " updateProfileToServer Succeed");
                    Ret<Object> result = new Ret<Object>();
                    ResultBean resultBean = (ResultBean)response.getObj();
                    if(resultBean == null) {
                        // A successful transport with no parsed body counts as an error, and the
                        // Ret keeps its default ret.
                        sendMessage(ProfileMessageType.UPDATE_FROFILE_ERROR, result);
                        return;
                    }

                    if(resultBean.getRetCode() == REQUEST_SUCCESS) {
                        //update user profile to local DB.
                        updateProfileToDB(profile);
                        sendMessage(ProfileMessageType.UPDATE_FROFILE_SUCCESS, result);
                    }else{
                        // A server rejection puts the server's retCode into ret, which lets
                        // handlers tell it apart from a transport failure, whose Ret is left at
                        // its defaults.
                        result.setRet(resultBean.getRetCode());
                        sendMessage(ProfileMessageType.UPDATE_FROFILE_ERROR, result);
                    }
                } else {
                    Ret<Object> result = new Ret<Object>();
                    sendMessage(ProfileMessageType.UPDATE_FROFILE_ERROR, result);
                }
            }

            @Override
            public void onProgress(boolean isInProgress) {

            }
        });

    }


    @Override
    public void updateProfileToServer(ProfileInfoModel profile) {
        
    }

    @Override
    public void updateProfileToDB(ProfileInfoModel profile, byte[] newFace) {
        
    }

    @Override
    public void updateProfileToDB(ProfileInfoModel profile) {
        // Writes the profile straight into the local profile table without contacting the server.
        mProfileInfoDbHelper.updateProfileInfoModel(profile);
    }

    @Override
    public void registerProfileInfoObserver() {
    }

    @Override
    public void unregisterProfileInfoObserver() {
        
    }

    @Override
    public void loadProfilePhoto(String userId, String faceUrl) {
        
    }


    /**
     * The profile reaches callers only through QUERY_PROFILE_SUCCESS. The method itself returns
     * null as soon as the request is handed to ProfileHttpManager.
     */
    @Override
    public ProfileInfoModel queryProfileByUserId(String userId) {
        ProfileHttpManager mgr = new ProfileHttpManager();

        mgr.queryProfile(userId, new IHttpListener() {
            @Override
            public void onResult(int action, Response response) {
                if (Response.ResponseCode.Succeed == response.getResponseCode()) {
                    Logger.i("ProfileDebug", " queryProfileByUserId Succeed");
                    Ret<Object> result = new Ret<Object>().put("userId", userId); // the user the answer is about
                    ProfileRespBean profileBean = (ProfileRespBean)response.getObj();
                    // A successful response without a body still posts QUERY_PROFILE_SUCCESS, but
                    // with no object set, so handlers must accept a missing profile.
                    if(profileBean != null) {
                        result.setObj(profileBean.getProfile());
                    }
                    sendMessage(ProfileMessageType.QUERY_PROFILE_SUCCESS, result);

                } else {
                    Ret<Object> result = new Ret<Object>();
                    sendMessage(ProfileMessageType.QUERY_PROFILE_FAIL, result);
                }
            }

            @Override
            public void onProgress(boolean isInProgress) {
            }
        });
        return null;
    }

    /**
     * isFriend selects between two uses of the same list. With true, the server list goes to
     * handlers in the Ret object unfiltered and is not stored. With false, the user's own entry is
     * removed, the list and its count are stored locally, and success is posted with no object.
     */
    @Override
    public void getFollowing(String userId, final boolean isFriend) {

        ProfileHttpManager mgr = new ProfileHttpManager();
        mgr.getFollowing(userId, new IHttpListener() {
            @Override
            public void onResult(int action, Response response) {
                Ret<Object> result = new Ret<Object>();
                if (Response.ResponseCode.Succeed == response.getResponseCode()) {
                    Logger.i("ProfileDebug", " getFollow Succeed");
                    FollowRspBean fBean = (FollowRspBean)response.getObj();
                    if(fBean == null) {
                        sendMessage(ProfileMessageType.QUERY_FOLLOWING_FAIL, result);
                        return;
                    }

                    // A missing result block and a non-zero retCode both lead to
                    // QUERY_FOLLOWING_FAIL, with an empty Ret.
                    if(fBean.getResult() != null && fBean.getResult().getRetCode() == REQUEST_SUCCESS) {
                        List<ProfileInfoModel> userList = fBean.getUserList();
                        if(isFriend) {
                            result.setObj(userList);
                        }else{
                            // remove myself from the userList.
                            if(userList != null && userList.size() > 0) {
                                int size = userList.size();
                                // Walking from the end keeps the remaining indices valid while
                                // removing. For [A, self, B], i=2 keeps B, i=1 removes self and
                                // i=0 keeps A; an ascending loop would skip the element that
                                // slides into the removed slot.
                                for(int i = size - 1; i >= 0;i--) {
                                    ProfileInfoModel pro = userList.get(i);
                                    if(pro != null && userId != null && userId.equals(pro.getUserId())) {
                                        userList.remove(i);
                                    }
                                }
                            }
                            // The filtered list is stored under FRIENDTYPE_FOLLOWING even when it
                            // is null or empty, so the helper receives exactly what remains after
                            // filtering.
                            mProfileInfoDbHelper.insertProfileList(userList, ProfileInfoDbHelper.FRIENDTYPE_FOLLOWING);
                            int count = userList == null ? 0 : userList.size();
                            // The stored count is taken after removing the user's own entry,
                            // e.g. 5 returned with self among them gives 4; an empty or null
                            // list stores an empty list and 0.
                            mProfileInfoDbHelper.updateProfileFollows(userId, count, true);
                        }
                        sendMessage(ProfileMessageType.QUERY_FOLLOWING_SUCCESS, result);
                    }else{
                        sendMessage(ProfileMessageType.QUERY_FOLLOWING_FAIL, result);
                    }
                } else {
                    sendMessage(ProfileMessageType.QUERY_FOLLOWING_FAIL, result);
                }
            }

            @Override
            public void onProgress(boolean isInProgress) {

            }
        });
    }


    /**
     * Follows the same flow as getFollowing. The filtered list is stored under
     * FRIENDTYPE_FOLLOWER, and the count update passes false where getFollowing passes true.
     */
    @Override
    public void getFollowers(String userId, final boolean isFriend) {
        ProfileHttpManager mgr = new ProfileHttpManager();
        mgr.getFollowers(userId, new IHttpListener() {
            @Override
            public void onResult(int action, Response response) {
                Ret<Object> result = new Ret<Object>();
                if (Response.ResponseCode.Succeed == response.getResponseCode()) {
                    Logger.i("ProfileDebug", " getFollower Succeed");
                    FollowRspBean fBean = (FollowRspBean)response.getObj();
                    if(fBean == null) {
                        sendMessage(ProfileMessageType.QUERY_FOLLOWER_FAIL, result);
                        return;
                    }

                    if(fBean.getResult() != null && fBean.getResult().getRetCode() == REQUEST_SUCCESS) {
                        List<ProfileInfoModel> userList = fBean.getUserList();
                        if(isFriend) {
                            result.setObj(userList);
                        }else{

                            // remove myself from the userList.
                            if(userList != null && userList.size() > 0) {
                                int size = userList.size();
                                // Every entry whose id equals userId is removed, not just the
                                // first, because each index is visited once from the end.
                                for(int i = size - 1; i >= 0;i--) {
                                    ProfileInfoModel pro = userList.get(i);
                                    if(pro != null && userId != null && userId.equals(pro.getUserId())) {
                                        userList.remove(i);
                                    }
                                }
                            }
                            mProfileInfoDbHelper.insertProfileList(userList, ProfileInfoDbHelper.FRIENDTYPE_FOLLOWER);
                            // For example, three followers returned with none matching userId
                            // stores a count of 3, and a null list stores 0.
                            int count = userList == null ? 0 : userList.size();
                            mProfileInfoDbHelper.updateProfileFollows(userId, count, false);
                        }
                        sendMessage(ProfileMessageType.QUERY_FOLLOWER_SUCCESS, result);
                    }else{
                        sendMessage(ProfileMessageType.QUERY_FOLLOWER_FAIL, result);
                    }
                } else {
                    sendMessage(ProfileMessageType.QUERY_FOLLOWER_FAIL, result);
                }
            }

            @Override
            public void onProgress(boolean isInProgress) {

            }
        });
    }

    /**
     * After server success the caller's own PetInfo object is changed: it receives the owner id
     * and the pet id from the response, then it is inserted locally. The stored row therefore
     * carries the id the server returned, which modifyPetToServer and deletePetToServer later work
     * with.
     */
    @Override
    public void addPetToServer(String userId, final PetInfo pet) {
        ProfileHttpManager mgr = new ProfileHttpManager();
        mgr.addPet(userId, pet, new IHttpListener() {
            @Override
            public void onResult(int action, Response response) {
                Ret<Object> result = new Ret<Object>();
                if (Response.ResponseCode.Succeed == response.getResponseCode()) {
                    PetRespBean petbean = (PetRespBean)response.getObj();
                    if(petbean == null) {
                        sendMessage(PetMessageType.ADD_PET_ERROR, result);
                        return;
                    }

                    // Success needs a parsed body, a result block and a zero retCode. Any missing
                    // piece posts ADD_PET_ERROR and nothing is stored.
                    if(petbean.getResult() != null && petbean.getResult().getRetCode() == REQUEST_SUCCESS) {
                        Logger.i("ProfileDebug", " addPetToServer Succeed");
                        String foreignKey = petbean.getPetId();

                        pet.setUserId(userId);
                        // The id must be set before insertPetInfo so that the local row is keyed
                        // by the server's pet id, not by any value the caller filled in.
                        pet.setPetId(foreignKey);
                        mPetsDbHelper.insertPetInfo(pet);
                        sendMessage(PetMessageType.ADD_PET_SUCCESS, result);
                    }else{
                        sendMessage(PetMessageType.ADD_PET_ERROR, result);
                    }
                } else {
                    sendMessage(PetMessageType.ADD_PET_ERROR, result);
                }
            }

            @Override
            public void onProgress(boolean isInProgress) {

            }
        });
    }

    @Override
    public List<PetInfo> getAllPets(String userId) {
        // Reads only the pets stored locally for userId. That data is filled by addPetToServer and
        // by getPetsList when isMyPets is true.
        return mPetsDbHelper.getPetInfoList(userId);
    }

    /**
     * On success the friend's profile is marked FRIENDTYPE_FOLLOWING, its follower count is raised
     * by one and it is inserted locally. The current user's following figure is also updated. For
     * every success or server rejection, the Ret carries friendUserId under "userId".
     */
    @Override
    public void followFriend(String userId, String friendUserId, final ProfileInfoModel profile) {
        ProfileHttpManager mgr = new ProfileHttpManager();
        mgr.followFriend(userId, friendUserId, new IHttpListener() {
            @Override
            public void onResult(int action, Response response) {
                if (Response.ResponseCode.Succeed == response.getResponseCode()) {
                    Ret<Object> result = new Ret<Object>().put("userId", friendUserId);
                    ResultBean resultBean = (ResultBean)response.getObj();
                    if(resultBean == null) {
                        sendMessage(ProfileMessageType.FOLLOW_FRIEND_FAIL, result);
                        return;
                    }

                    if(resultBean.getRetCode() == REQUEST_SUCCESS) {
                        profile.setFriendType(ProfileInfoDbHelper.FRIENDTYPE_FOLLOWING);//表示我 is following 对方

                        //update user_profile table: follower
                        String followerCount = profile.getFollower();
                        // Only plain digit strings are incremented, so parseInt sees nothing else.
                        // For example, "12" becomes "13", while null, "" or "-3" are stored
                        // unchanged.
                        if(followerCount != null && followerCount.matches("[0-9]+")) {
                            int count = Integer.parseInt(followerCount) + 1;
                            profile.setFollower(String.valueOf(count));
                        }

                        //update user_profile :following
                        mProfileInfoDbHelper.updateProfileFollowing(BaseApplication.getCurrentUserId(), true);

                        //插入本地following 的数据库
                        mProfileInfoDbHelper.insertProfileInfoModel(profile);

                        sendMessage(ProfileMessageType.FOLLOW_FRIEND_SUCCESS, result);
                    }else{
                        sendMessage(ProfileMessageType.FOLLOW_FRIEND_FAIL, result);
                    }
                } else {
                    // This transport-failure branch posts a null payload, so FOLLOW_FRIEND_FAIL
                    // handlers cannot count on a Ret or a "userId" entry being present.
                    sendMessage(ProfileMessageType.FOLLOW_FRIEND_FAIL, null);
                }
            }

            @Override
            public void onProgress(boolean isInProgress) {

            }
        });
    }

    /**
     * Only after the server confirms is the local following row for friendUserId deleted and the
     * current user's following figure updated with false. As in followFriend, a transport failure
     * posts a null payload.
     */
    @Override
    public void unFollowFriend(String userId, final String friendUserId) {
        ProfileHttpManager mgr = new ProfileHttpManager();
        mgr.unFollowFriend(userId, friendUserId, new IHttpListener() {
            @Override
            public void onResult(int action, Response response) {

                if (Response.ResponseCode.Succeed == response.getResponseCode()) {
                    Ret<Object> result = new Ret<Object>().put("userId", friendUserId);
                    ResultBean resultBean = (ResultBean)response.getObj();
                    if(resultBean == null) {
                        sendMessage(ProfileMessageType.UNFOLLOW_FRIEND_FAIL, result);
                        return;
                    }

                    if(resultBean.getRetCode() == REQUEST_SUCCESS) {

                        // Deleting the row removes the friend from what getFollowingFromDb
                        // returns.
                        mProfileInfoDbHelper.deleteFollowing(friendUserId);

                        //update user_profile :following
                        mProfileInfoDbHelper.updateProfileFollowing(BaseApplication.getCurrentUserId(), false);
                        sendMessage(ProfileMessageType.UNFOLLOW_FRIEND_SUCCESS, result);
                    }else{
                        sendMessage(ProfileMessageType.UNFOLLOW_FRIEND_FAIL, result);
                    }
                } else {
                    sendMessage(ProfileMessageType.UNFOLLOW_FRIEND_FAIL, null);
                }

            }

            @Override
            public void onProgress(boolean isInProgress) {

            }
        });
    }


    /**
     * Unlike the update path, a successful creation writes nothing to the local database. A server
     * rejection copies its retCode into ret.
     */
    @Override
    public void createProfileToServer(String userId, ProfileInfoModel profile) {
        ProfileHttpManager mgr = new ProfileHttpManager();
        mgr.createProfile(userId, profile, new IHttpListener() {
            @Override
            public void onResult(int action, Response response) {
                if (Response.ResponseCode.Succeed == response.getResponseCode()) {
                    Logger.i("ProfileDebug", " createProfileToServer Succeed");
                    Ret<Object> result = new Ret<Object>();
                    ResultBean resultBean = (ResultBean)response.getObj();
                    if(resultBean == null) {
                        sendMessage(ProfileMessageType.CREATE_FROFILE_ERROR, result);
                        return;
                    }

                    if(resultBean.getRetCode() == REQUEST_SUCCESS) {
                        sendMessage(ProfileMessageType.CREATE_FROFILE_SUCCESS, result);
                    }
                    else{
                        result.setRet(resultBean.getRetCode());
                        sendMessage(ProfileMessageType.CREATE_FROFILE_ERROR, result);
                    }

                } else {
                    Ret<Object> result = new Ret<Object>();
                    sendMessage(ProfileMessageType.CREATE_FROFILE_ERROR, result);
                }
            }

            @Override
            public void onProgress(boolean isInProgress) {

            }
        });
    }


    /**
     * The local pet row is updated from the same PetInfo only after the server confirms, so a
     * rejected edit leaves the stored copy as it was.
     */
    @Override
    public void modifyPetToServer(String userId, final PetInfo pet) {
        ProfileHttpManager mgr = new ProfileHttpManager();
        mgr.modifyPet(userId, pet, new IHttpListener() {
            @Override
            public void onResult(int action, Response response) {

                Ret<Object> result = new Ret<Object>();
                if (Response.ResponseCode.Succeed == response.getResponseCode()) {
                    ResultBean resultBean = (ResultBean)response.getObj();
                    if(resultBean == null) {
                        sendMessage(PetMessageType.MODIFY_PET_FAIL, result);
                        return;
                    }

                    if(resultBean.getRetCode() == REQUEST_SUCCESS) {
                        //update to data base.
                        mPetsDbHelper.updatePetInfo(pet);
                        sendMessage(PetMessageType.MODIFY_PET_SUCCESS, result);
                    }else{
                        sendMessage(PetMessageType.MODIFY_PET_FAIL, result);
                    }
                } else {
                    sendMessage(PetMessageType.MODIFY_PET_FAIL, result);
                }
            }

            @Override
            public void onProgress(boolean isInProgress) {

            }
        });
    }


    /**
     * Every outcome's Ret carries the requested userId under "userId", so handlers can match
     * replies to requests. With isMyPets true, the list is written to the local pets table for
     * that user and the Ret object stays unset. With false, the list goes to handlers without
     * being stored.
     */
    @Override
    public void getPetsList(String userId, final boolean isMyPets) {
        ProfileHttpManager mgr = new ProfileHttpManager();
        mgr.getPetsList(userId, new IHttpListener() {
            @Override
            public void onResult(int action, Response response) {
                Ret<Object> result = new Ret<Object>().put("userId", userId);
                if (Response.ResponseCode.Succeed == response.getResponseCode()) {
                    PetListRespBean petListbean = (PetListRespBean)response.getObj();
                    if(petListbean == null) {
                        sendMessage(PetMessageType.GET_PETLIST_FAIL, result);
                        return;
                    }

                    // Success needs a parsed body, a result block and a zero retCode. Anything
                    // else posts GET_PETLIST_FAIL, still tagged with userId.
                    if(petListbean.getResult() != null && petListbean.getResult().getRetCode() == REQUEST_SUCCESS) {
                        Logger.i("ProfileDebug", " getpetlist Succeed");

                        if(isMyPets) {
                            mPetsDbHelper.insertOrUpdatePetsList(petListbean.getPetList(), userId);
                        }else{
                            result.setObj(petListbean.getPetList());
                        }
                        sendMessage(PetMessageType.GET_PETLIST_SUCCESS, result);
                    }else{
                        sendMessage(PetMessageType.GET_PETLIST_FAIL, result);
                    }
                } else {
                    sendMessage(PetMessageType.GET_PETLIST_FAIL, result);
                }
            }

            @Override
            public void onProgress(boolean isInProgress) {

            }
        });
    }

    /**
     * The local pet row for this user and petId is removed only after the server confirms, so a
     * failed delete leaves it in place.
     */
    @Override
    public void deletePetToServer(final String userId,final String petId) {
        ProfileHttpManager mgr = new ProfileHttpManager();
        mgr.deletePet(userId, petId, new IHttpListener() {
            @Override
            public void onResult(int action, Response response) {

                Ret<Object> result = new Ret<Object>();
                if (Response.ResponseCode.Succeed == response.getResponseCode()) {
                    ResultBean resultBean = (ResultBean)response.getObj();
                    if(resultBean == null) {
                        sendMessage(PetMessageType.DELETE_PET_FAIL, result);
                        return;
                    }

                    if(resultBean.getRetCode() == REQUEST_SUCCESS) {
                        //delete local db.
                        mPetsDbHelper.deletePet(userId, petId);
                        sendMessage(PetMessageType.DELETE_PET_SUCCESS, result);
                    }else{
                        sendMessage(PetMessageType.DELETE_PET_FAIL, result);
                    }
                } else {
                    sendMessage(PetMessageType.DELETE_PET_FAIL, result);
                }
            }

            @Override
            public void onProgress(boolean isInProgress) {

            }
        });
    }

    @Override
    public List<ProfileInfoModel> getFollowingFromDb() {
        // Reads the locally stored profiles of type FRIENDTYPE_FOLLOWING. These are written by
        // getFollowing with isFriend false and by followFriend, and removed by unFollowFriend.
        return mProfileInfoDbHelper.getFollowsProfile(ProfileInfoDbHelper.FRIENDTYPE_FOLLOWING);
    }

    @Override
    public List<ProfileInfoModel> getFollowersFromDb() {
        // Reads the locally stored profiles of type FRIENDTYPE_FOLLOWER. getFollowers writes these
        // when isFriend is false.
        return mProfileInfoDbHelper.getFollowsProfile(ProfileInfoDbHelper.FRIENDTYPE_FOLLOWER);
    }

    @Override
    public PetInfo getPetInfo(String petId) {
        // Reads one stored pet from the local database by its id alone, without the owner's id.
        return mPetsDbHelper.getPetInfo(petId);
    }
}
