package cn.sydatro.tortoise.logic.profile;

import cn.sydatro.tortoise.common.model.PetInfo;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;

import java.util.List;

public interface IProfileLogic {
    void registerProfileInfoObserver();

    void unregisterProfileInfoObserver();

    void requestProfile(String userId, boolean forceUpdate);

    void createProfileToServer(String userId, ProfileInfoModel profile);

    void updateProfileToServer(String userId, ProfileInfoModel profile,
                               byte[] byte1);

    

    void updateProfileToDB(ProfileInfoModel profile);

    void updateProfileToDB(ProfileInfoModel profile,
                           byte[] byte1);

    ProfileInfoModel queryProfileByUserId(String userId);

    ProfileInfoModel queryProfile(String userId);

    List<ProfileInfoModel> getFollowersFromDb();

    List<ProfileInfoModel> getFollowingFromDb();

    void addPetToServer(String userId, PetInfo megetInfo);

    void modifyPetToServer(String userId, PetInfo megetInfo);

    void deletePetToServer(String userId, String petId);

    void getFollowers(String userId, boolean forceUpdate);

    void getFollowing(String userId, boolean forceUpdate);

    void getPetsList(String userId, boolean forceUpdate);

    PetInfo getPetInfo(String petId);

    List<PetInfo> getAllPets(String userId);

    void updateProfileToServer(ProfileInfoModel myProfile);

    void followFriend(String userId, String userid, ProfileInfoModel data2);

    void unFollowFriend(String userId, String userid);

    void loadProfilePhoto(String account, String photoUrl);

    void uploadUserFace(String mFilePath);

}
