/*
 * Declares the profile operations: observer registration, fetching and pushing profiles to a
 * server, local database reads and writes, follower and following lists, pet add, modify and
 * delete, following friends, and loading or uploading profile photos. Most server-facing methods
 * return void, so any result has to reach callers some other way.
 */
package cn.sydatro.tortoise.logic.profile;

import cn.sydatro.tortoise.common.model.PetInfo;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;

import java.util.List;

public interface IProfileLogic {
    void registerProfileInfoObserver();

    void unregisterProfileInfoObserver();

    void requestProfile(String userId, boolean forceUpdate);

    void createProfileToServer(String userId, ProfileInfoModel profile);

    /**
     * This overload also takes new face image bytes alongside the profile fields.
     */
    void updateProfileToServer(String userId, ProfileInfoModel profile,
                               byte[] newFace);

    

    void updateProfileToDB(ProfileInfoModel profile);

    /**
     * The database counterpart of the server overload, taking the same optional face bytes.
     */
    void updateProfileToDB(ProfileInfoModel profile,
                           byte[] newFace);

    ProfileInfoModel queryProfileByUserId(String userId);

    ProfileInfoModel queryProfile(String userId);

    List<ProfileInfoModel> getFollowersFromDb();

    List<ProfileInfoModel> getFollowingFromDb();

    void addPetToServer(String userId, PetInfo pet);

    void modifyPetToServer(String userId, PetInfo pet);

    void deletePetToServer(String userId, String petId);

    void getFollowers(String userId, boolean isFriend);

    void getFollowing(String userId, boolean isFriend);

    void getPetsList(String userId, boolean isMyPets);

    PetInfo getPetInfo(String petId);

    List<PetInfo> getAllPets(String userId);

    void updateProfileToServer(ProfileInfoModel myProfile);

    /**
     * Takes the friend's profile in addition to the ids, while unFollowFriend needs only the ids.
     */
    void followFriend(String userId, String friendUserId, ProfileInfoModel profile);

    void unFollowFriend(String userId, String friendUserId);

    void loadProfilePhoto(String account, String photoUrl);

    void uploadUserFace(String filename);

}
