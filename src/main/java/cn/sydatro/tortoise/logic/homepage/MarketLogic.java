/*
 * Runs the market screen's network actions and keeps the local goods and comment caches in step
 * with them. Each action builds a fresh MarketHttpManager or xUtils HttpUtils request. Its
 * callback wraps the server outcome in a Ret and posts it through BaseLogic's sendMessage with a
 * MarketMessageType code, so callers learn results only from those messages. Successful list,
 * detail, comment and like replies are written to the GoodsInfoDbHelper and CommentDbHelper
 * singletons before the message goes out. The two getGoodsListFromDb methods later read back what
 * was stored.
 */
package cn.sydatro.tortoise.logic.homepage;

import android.content.Context;
import android.net.Uri;

import cn.sydatro.tortoise.common.FusionMessageType.MarketMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.db.CommentDbHelper;
import cn.sydatro.tortoise.common.db.GoodsInfoDbHelper;
import cn.sydatro.tortoise.common.model.BlogCommentRespBean;
import cn.sydatro.tortoise.common.model.BlogDetailBean;
import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.common.model.FileDesc;
import cn.sydatro.tortoise.common.model.GoodsBean;
import cn.sydatro.tortoise.common.model.GoodsListRespBean;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.common.model.UploadResponseBean;
import cn.sydatro.tortoise.common.model.likeOrUnlikeRsp;
import cn.sydatro.tortoise.common.model.likeOrUnlikeRspBean;
import cn.sydatro.tortoise.frameworkbase.logic.BaseLogic;
import cn.sydatro.tortoise.frameworkbase.net.http.IHttpListener;
import cn.sydatro.tortoise.frameworkbase.net.http.Response;
import cn.sydatro.tortoise.logic.homepage.MarketActionMsg.MarketActionType;
import cn.sydatro.tortoise.net.homepage.MarketHttpManager;
import cn.sydatro.tortoise.utils.DbUtil;
import cn.sydatro.tortoise.utils.JsonUtil;
import cn.sydatro.tortoise.utils.StringUtil;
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
 * Market logic: publishes goods and comments, uploads images,
 * loads goods lists and details, and handles likes.
 */
public class MarketLogic extends BaseLogic implements IMarketLogic {

	/**
	 * Used only to reach the application context when turning an image Uri into a file path.
	 */
	private Context mContext;
	/**
	 * Shared singleton that receives the comments that arrive with a goods detail reply.
	 */
	private CommentDbHelper mCommentDbHelper;
	/**
	 * Shared singleton holding cached goods: list fetches fill it, comment and like results update
	 * it, and both getGoodsListFromDb methods read it.
	 */
	private GoodsInfoDbHelper mGoodsInfoDbHelper;
	
      protected static final String TAG= "MarketLogic" ;
	/**
	 * Only stores the context and fetches the helper singletons; no request is made until an
	 * action method is called.
	 */
	public MarketLogic(Context context) {
		mContext = context;
		mGoodsInfoDbHelper = GoodsInfoDbHelper.getInstance();
		mCommentDbHelper = CommentDbHelper.getInstance();
	}

	@Override
	public void publishGoods(String userid, GoodsBean goods) {
        // Line breaks in the text become spaces before sending, so red, a line break, then bike
        // goes out as "red bike". Null or empty text is left alone, and because the bean is
        // changed in place the caller sees the new text too.
        String content = goods.getText();
        if(!StringUtil.isNullOrEmpty(content)){
        	if(content.contains("\n"))
        		goods.setText(content.replace("\n", " "));
        }
		MarketHttpManager manager = new MarketHttpManager();
		manager.publishGoods(MarketActionType.MARKET_ACTION_PUBLISH, userid, goods, new IHttpListener() {

			@Override
			public void onResult(int action,Response response) {
				// The Ret always carries the response's result code, but the reply object is
				// attached only on transport success, so the error message's Ret has no object.
				Ret<Object> result = new Ret<Object>();
				result.setRet(response.getResultCode());
				if (response.getResponseCode() == Response.ResponseCode.Succeed) {
					result.setObj(response.getObj());
					sendMessage(MarketMessageType.PUBLISH_MESSAGE_SUCCESS, result);
				} else {
					sendMessage(MarketMessageType.PUBLISH_MESSAGE_ERROR, result);
				}
			}

			@Override
			public void onProgress(boolean inProgress) {
			}
		});
	}

	@Override
	public void uploadImage(List<Uri> photoList) {

		// Sends one separate POST per Uri, so three photos yield three independent success or
		// error messages; null entries are skipped and produce no message at all.
		for (final Uri uri:photoList) {
			if (uri ==null) {
				continue;
			}
	        RequestParams params = new RequestParams(); 
	        // The Uri is resolved to a file path through the application context, and the file is
	        // sent as the multipart part named file.
	        String path = DbUtil.getImagePathByUri(mContext.getApplicationContext(), uri);
	        File file = new File(path);
	        params.addBodyParameter("file", file);   

	        String url = "http://files.example:8080/italk-ofs/uploadfile?type=1";
	        HttpUtils httpUtils = new HttpUtils();   
	        Logger.d(TAG, "URL = " + url);
	        // The callback methods capture the final uri, so each reply can be tied back to the
	        // photo that produced it.
	        httpUtils.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {    
	                
	            @Override        
	            public void onStart() {    

	            }        
	            @Override        
	            public void onLoading(long total, long current, boolean isUploading) {                
	                if(isUploading){    
	                	Logger.d(TAG, "upload: "+ current+"/"+total+",uri ="+uri);
	                }else{                    
	                	Logger.d(TAG, "reply: "+current+"/"+total);                
	                }            
	            }        
	            @Override        
	            public void onSuccess(ResponseInfo<String> responseInfo) {     
	            	Ret<Object> result = new Ret<Object>();
	            	// The JSON body is parsed into an UploadResponseBean, and its FileDesc is
	            	// tagged with the uploaded Uri so the receiver can match the returned file
	            	// description to the local photo; the server's retCode goes into the Ret.
	            	UploadResponseBean response = JsonUtil.getUploadResponseBean(responseInfo.result);
	            	FileDesc desc =response.getRetDesc();
	            	desc.setUri(uri);
	            	result.setRet(response.getRetCode());
	            	result.setObj(desc);
	                sendMessage(MarketMessageType.UPLOAD_FILE_SUCCESS, result);           
	    			Logger.d(TAG, "onSuccess responseInfo.result ="+responseInfo.result);
	            }    

	            
	            @Override        
	            public void onFailure(HttpException error, String msg) {     
					Ret<Object> result = new Ret<Object>();
					// Failure still reports a FileDesc, marked unsuccessful and tagged with the
					// Uri, so the receiver knows which photo failed.
					FileDesc desc = new FileDesc();
					desc.setUri(uri);
					desc.setSuccess(false);
					result.setObj(desc);
	        		sendMessage(MarketMessageType.UPLOAD_FILE_ERROR, result);
	    			Logger.d(TAG, "onFailure msg:"+msg+",error:"+error.toString());
	            }    
	    	        
	        });
		}

	}
	
	/**
	 * Uploads every non-null photo in one multipart POST instead of one request per photo, so a
	 * single success or error message covers the whole batch.
	 */
	public void uploadImages(List<Uri> photoList) {
		
		RequestParams params = new RequestParams(); 
		for(int i=0;i<photoList.size();i++){
			final Uri uri = photoList.get(i);
			if (uri ==null) {
				continue;
			}
	        String path = DbUtil.getImagePathByUri(mContext.getApplicationContext(), uri);
	        File file = new File(path);
	        // Part names use the list index, and skipped null entries keep their index, so for the
	        // list [a, null, b] the parts are file0 and file2.
	        params.addBodyParameter("file"+i, file);   
		}
		

        String url = "http://files.example:8080/italk-ofs/uploadfile?type=1";
        HttpUtils httpUtils = new HttpUtils();   
        Logger.d(TAG, "URL = " + url);
        httpUtils.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {    
                
            @Override        
            public void onStart() {    

            }        
            @Override        
            public void onLoading(long total, long current, boolean isUploading) {                
                if(isUploading){    
                	Logger.d(TAG, "upload: "+ current+"/"+total);
                }else{                    
                	Logger.d(TAG, "reply: "+current+"/"+total);                
                }            
            }        
            @Override        
            public void onSuccess(ResponseInfo<String> responseInfo) {     
            	Ret<Object> result = new Ret<Object>();
            	UploadResponseBean response = JsonUtil.getUploadResponseBean(responseInfo.result);
            	FileDesc desc =response.getRetDesc();
            	result.setRet(response.getRetCode());
            	result.setObj(desc);
                // Unlike uploadImage, the posted object here is the FileDesc itself rather than
                // the Ret, and no Uri is set on it.
                sendMessage(MarketMessageType.UPLOAD_FILE_SUCCESS, desc);           
    			Logger.d(TAG, "onSuccess responseInfo.result ="+responseInfo.result);
            }    

            
            @Override        
            public void onFailure(HttpException error, String msg) {     
        		// Failure posts only the message code, with no Ret or FileDesc attached.
        		sendEmptyMessage(MarketMessageType.UPLOAD_FILE_ERROR);

    			Logger.d(TAG, "onFailure msg:"+msg+",error:"+error.toString());
            }    
    	        
        });

	}

	@Override
	public void getGoodsList(final String userId, String oprType,
			long timestamp, final int count, final boolean refresh) {

		MarketHttpManager manager = new MarketHttpManager();
		manager.getGoodsList(MarketActionType.GET_GOODS_LIST, userId, oprType,timestamp,count,new IHttpListener() {
			@Override
			public void onResult(int action,Response response) {

				Ret<Object> result = new Ret<Object>();
				result.setRet(response.getResultCode());
				if (response.getResponseCode() == Response.ResponseCode.Succeed) {
					result.setObj(response.getObj());

					GoodsListRespBean goodsListRespBean = (GoodsListRespBean)response.getObj();
					ResultBean rb = goodsListRespBean.getResult();
					// A missing result bean is treated as code -1 so nothing is cached. The goods
					// are stored only for retCode 0 and a non-null userId, with refresh passed on
					// to the helper.
					int retCode = rb == null ? -1 : rb.getRetCode();
					// insert into DB
					if(retCode == 0 && userId!=null){
						List<GoodsBean> goodslists = goodsListRespBean.getInfos();
						mGoodsInfoDbHelper.insertGoodsList(goodslists,refresh);
					}	
						
					// Which message is sent depends only on transport success, so this success
					// message also goes out when the server's retCode is non-zero and nothing was
					// cached; receivers have to check the code inside the Ret.
					sendMessage(MarketMessageType.GET_GOODS_LIST_SUCCESS, result);
				} else {
					sendMessage(MarketMessageType.GET_GOODS_LIST_ERROR, result);
				}
			}
			@Override
			public void onProgress(boolean inProgress) {
			}
		});
	}

	@Override
	public void getGoodsDetail(final String userId, String goodsId) {
		MarketHttpManager manager = new MarketHttpManager();
		manager.getGoodsDetail(MarketActionType.GET_GOODS_DETAIL, userId, goodsId, new IHttpListener() {
			@Override
			public void onResult(int action,Response response) {
				Ret<Object> result = new Ret<Object>();
				result.setRet(response.getResultCode());
				if (response.getResponseCode() == Response.ResponseCode.Succeed) {
					result.setObj(response.getObj());
					BlogDetailBean blogDetailResp = (BlogDetailBean) response.getObj();
					// Comments from the detail reply are cached only when the reply, its comment
					// list and userId are all non-null; the goods record itself is not written
					// here.
					if(blogDetailResp != null){
						if(blogDetailResp.getComments() != null){
							if(userId!=null){
								mCommentDbHelper.insertCommentList(blogDetailResp.getComments());
							}
						}
					}	
					sendMessage(MarketMessageType.GET_GOODS_DETAIL_SUCCESS, result);
				} else {
					sendMessage(MarketMessageType.GET_GOODS_DETAIL_ERROR, result);
				}
			}
			@Override
			public void onProgress(boolean inProgress) {
			}
		});
	
	}
	
	@Override
	public void publishComment(final CommentBean commentBean) {
		MarketHttpManager manager = new MarketHttpManager();
		manager.publishComment(MarketActionType.MARKET_ACTION_COMMENT_PUBLISH, commentBean, new IHttpListener() {
			@Override
			public void onResult(int action,Response response) {
				// The local comment count is incremented only when the server took the comment
				// (retCode 0), before the outcome message is sent.
				BlogCommentRespBean rspBean = (BlogCommentRespBean) response.getObj();
				if (response.getResponseCode() == Response.ResponseCode.Succeed && rspBean != null
						&& rspBean.getResult() != null && rspBean.getResult().getRetCode() == 0) {
					mGoodsInfoDbHelper.updateGoodsCommentAddOne(commentBean.getFeedId());
				}
				// The three-argument BaseLogic sendMessage is handed the raw response and both
				// codes, so this method builds no Ret of its own.
				sendMessage(response, MarketMessageType.PUBLISH_GOODS_COMMENT_SUCCESS, MarketMessageType.PUBLISH_GOODS_COMMENT_ERROR);
			}
			@Override
			public void onProgress(boolean inProgress) {
			}
		});
				
	}
	
	@Override
	public void like(final String userId, final String goodsId, final int type) {
		MarketHttpManager manager = new MarketHttpManager();
		manager.like(MarketActionType.MARKET_ACTION_LIKE, userId,goodsId,type, new IHttpListener() {
			@Override
			public void onResult(int action,Response response) {
				// Success needs four checks in order: transport success, a like wrapper with its
				// inner response, a result bean, and retCode 0. Only then is the favor count
				// stored and sent as the Ret's object. Every other branch sends the error code
				// with a Ret holding only the result code.
				Ret<Object> result = new Ret<Object>();
				result.setRet(response.getResultCode());
				if (response.getResponseCode() == Response.ResponseCode.Succeed) {
					
					likeOrUnlikeRspBean obj = (likeOrUnlikeRspBean) response.getObj();
					if(obj !=null && obj.getLkRsp()!=null){
						likeOrUnlikeRsp lkBean = obj.getLkRsp();
						if(lkBean.getResult() !=null){
							if(lkBean.getResult().getRetCode() == 0){
								result.setObj(lkBean.getFavorCount());
								// The server's favor count is written as returned rather than
								// being adjusted locally, so the cached number matches the reply
								// for this user, goods and type.
								mGoodsInfoDbHelper.updateGoodLikedOrUnLiked(userId, goodsId, type, lkBean.getFavorCount());
								sendMessage(MarketMessageType.LIKE_PUBLISH_GOODS_SUCCESS, result);
							}else{
								sendMessage(MarketMessageType.LIKE_PUBLISH_GOODS_ERROR, result);
							}
						}else{
							sendMessage(MarketMessageType.LIKE_PUBLISH_GOODS_ERROR, result);
						}
					}else{
						sendMessage(MarketMessageType.LIKE_PUBLISH_GOODS_ERROR, result);
					}
					
				} else {
					sendMessage(MarketMessageType.LIKE_PUBLISH_GOODS_ERROR, result);
				}
			}
			@Override
			public void onProgress(boolean inProgress) {
			}
		});
				
	}

	@Override
	public List<GoodsBean> getGoodsListFromDb(String userId, int count) {
		// Delegates to the helper's argument-free query; neither userId nor count is passed on.
		return mGoodsInfoDbHelper.getGoodsList();
	}

	@Override
	public List<GoodsBean> getGoodsListFromDb(int page_size ,int page ,long time) {
		// Builds the limit text as page, a comma, then page_size, so page 2 with page_size 10
		// gives "2 , 10", which is handed to the helper together with time.
		String limit = page+" , "+page_size;
		return mGoodsInfoDbHelper.getGoodsList(limit,time);
	}
	
	
}
