/*
 * Turns JSON response strings into the app's model beans with Gson, one static method per bean
 * type. Each method builds a new Gson with default settings, so JSON keys must match the bean's
 * field names, and no state is kept between calls. Gson returns null for null input and throws
 * JsonSyntaxException for malformed JSON; none of these methods catches the exception, so callers
 * must handle both outcomes.
 */
package cn.sydatro.tortoise.utils;

import cn.sydatro.tortoise.common.model.BlogCommentRespBean;
import cn.sydatro.tortoise.common.model.BlogDetailBean;
import cn.sydatro.tortoise.common.model.BlogListRespBean;
import cn.sydatro.tortoise.common.model.BlogPublishRespBean;
import cn.sydatro.tortoise.common.model.FollowRspBean;
import cn.sydatro.tortoise.common.model.GoodsListRespBean;
import cn.sydatro.tortoise.common.model.LoginBean;
import cn.sydatro.tortoise.common.model.MessageListRspBean;
import cn.sydatro.tortoise.common.model.PetListRespBean;
import cn.sydatro.tortoise.common.model.PetRespBean;
import cn.sydatro.tortoise.common.model.ProfileRespBean;
import cn.sydatro.tortoise.common.model.RegisterBean;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.common.model.SendMessageRespBean;
import cn.sydatro.tortoise.common.model.TopicListRespBean;
import cn.sydatro.tortoise.common.model.UploadResponseBean;
import cn.sydatro.tortoise.common.model.likeOrUnlikeRspBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JsonUtil {

	public static RegisterBean getRegistserResult(String jsonStr){

		Gson gson =new Gson();
		// Parses by class; this gives the same result as the TypeToken form used below, because
		// the bean is not generic.
		RegisterBean registerBean = gson.fromJson(jsonStr,  RegisterBean.class);
		return registerBean;
	}
	
	public static LoginBean getLoginBean(String jsonStr){

		Gson gson =new Gson();
		// The anonymous TypeToken subclass captures LoginBean as a Type; for a non-generic class
		// this matches passing LoginBean.class.
		LoginBean loginBean = gson.fromJson(jsonStr,new TypeToken<LoginBean>(){}.getType());
		return loginBean;
	}


	public static PetRespBean getPetRespBean(String jsonStr){

		Gson gson =new Gson();
		PetRespBean petBean = gson.fromJson(jsonStr,PetRespBean.class);
		return petBean;
	}

    public static PetListRespBean getPetListRespBean(String jsonStr) {
        Gson gson = new Gson();
        PetListRespBean petListBean = gson.fromJson(jsonStr, PetListRespBean.class);
        return petListBean;
    }
	
	
	public static ResultBean getResultBean(String jsonStr) {
        Gson gson =new Gson();
        // Unknown JSON keys are ignored, and keys that are missing leave the bean's fields at
        // their Java defaults.
        ResultBean retBean = gson.fromJson(jsonStr,new TypeToken<ResultBean>(){}.getType());
        return retBean;
    }

    public static ProfileRespBean getProfileRespBean(String jsonStr) {
        Gson gson = new Gson();
        ProfileRespBean retProfile = gson.fromJson(jsonStr,new TypeToken<ProfileRespBean>(){}.getType());
        return retProfile;
    }
    
    public static UploadResponseBean getUploadResponseBean(String jsonStr) {
    	Gson gson =new Gson();
    	UploadResponseBean responseBean = gson.fromJson(jsonStr,new TypeToken<UploadResponseBean>() {}.getType());
    	return responseBean;
    }

    public static BlogPublishRespBean getBlogPublishRespBean(String jsonStr) {
        Gson gson =new Gson();
        BlogPublishRespBean responseBean = gson.fromJson(jsonStr,new TypeToken<BlogPublishRespBean>() {}.getType());
        return responseBean;
    }
    
    public static BlogListRespBean getBlogListRespBean(String jsonStr) {
        Gson gson =new Gson();
        // A JSON null literal as the whole input gives null rather than an empty bean.
        BlogListRespBean responseBean = gson.fromJson(jsonStr,BlogListRespBean.class);
        return responseBean;
    }
    
    /**
     * Despite the method name, the result is the BlogDetailBean itself, parsed directly from the
     * response string.
     */
    public static BlogDetailBean getBlogDetailRespBean(String jsonStr) {
        Gson gson =new Gson();
        BlogDetailBean responseBean = gson.fromJson(jsonStr,BlogDetailBean.class);
        return responseBean;
    }

    public static BlogCommentRespBean getBlogCommentRespBean(String jsonStr) {
        Gson gson =new Gson();
        BlogCommentRespBean responseBean = gson.fromJson(jsonStr,BlogCommentRespBean.class);
        return responseBean;
    }
    public static GoodsListRespBean getGoodsListRespBean(String jsonStr) {
        Gson gson =new Gson();
        GoodsListRespBean responseBean = gson.fromJson(jsonStr,GoodsListRespBean.class);
        return responseBean;
    }

    public static TopicListRespBean getTopicListRespBean(String jsonStr) {
        Gson gson =new Gson();
        TopicListRespBean responseBean = gson.fromJson(jsonStr,TopicListRespBean.class);
        return responseBean;
    }

    /**
     * The bean's class name starts in lowercase and is used here as declared.
     */
    public static likeOrUnlikeRspBean getLikeUnlikeRespBean(String jsonStr) {
        Gson gson =new Gson();
        likeOrUnlikeRspBean likeBean = gson.fromJson(jsonStr,likeOrUnlikeRspBean.class);
        return likeBean;
    }

    public static FollowRspBean getFollowRspBean(String jsonStr) {
        Gson gson =new Gson();
        FollowRspBean fBean = gson.fromJson(jsonStr,FollowRspBean.class);
        return fBean;
    }
    
    public static MessageListRspBean getMessageListRspBean(String jsonStr) {
    	Gson gson =new Gson();
    	MessageListRspBean fBean = gson.fromJson(jsonStr,MessageListRspBean.class);
    	return fBean;
    }

    /**
     * Returns null for null input, so callers should check the result before reading its fields.
     */
    public static SendMessageRespBean getSendMessageRspBean(String jsonStr) {
        Gson gson =new Gson();
        SendMessageRespBean fBean = gson.fromJson(jsonStr,SendMessageRespBean.class);
        return fBean;
    }
}
