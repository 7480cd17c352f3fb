/*
 * Holds one pet's ids, name, sex and image id, plus petAvarLocal, a local file path whose bytes
 * getLittleAvatarByteByPath reads through FileUtil. It is Serializable because BlogBean embeds one
 * as its pet field.
 */
package cn.sydatro.tortoise.common.model;

import cn.sydatro.tortoise.utils.log.util.FileUtil;
import java.io.Serializable;

/**
 * 宠物信息
 */
public class PetInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String petId;
    /**
     * A String here, while BlogBean stores cid as an int, so a caller must convert between the
     * two.
     */
    private String cId;
    private String petImgId;
    private String petName;
    private String petSex;
    /**
     * Used as a file path exactly as stored; unlike ProfileInfoModel.littleAvatar, it is not
     * passed through FilePathUtils first.
     */
    private String petAvarLocal;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPetId() {
        return petId;
    }

    public void setPetId(String petId) {
        this.petId = petId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getPetImgId() {
        return petImgId;
    }

    public void setPetImgId(String petImgId) {
        this.petImgId = petImgId;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public String getPetSex() {
        return petSex;
    }

    public void setPetSex(String petSex) {
        this.petSex = petSex;
    }

    public String getPetAvarLocal() {
        return petAvarLocal;
    }

    public void setPetAvarLocal(String petAvarLocal) {
        this.petAvarLocal = petAvarLocal;
    }

    /**
     * 本地缓存的宠物小头像，petAvarLocal 为其路径，没有时返回 null
     */
    public byte[] getLittleAvatarByteByPath() {
        // Only null is screened out; any other value, even one whose file is gone, goes to
        // FileUtil.fileToByte, and that call's result is returned unchanged.
        if (petAvarLocal == null) {
            return null;
        }
        return FileUtil.fileToByte(petAvarLocal);
    }
}
