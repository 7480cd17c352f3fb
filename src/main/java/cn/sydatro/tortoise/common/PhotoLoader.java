/*
 * Shows avatars and blog pictures in ImageViews, loading them off the main thread and caching the
 * results in memory. The single-photo loadPhoto checks an in-memory holder cache keyed by
 * PhotoInfo.toString(). If the image is not ready, it records the view and request in
 * mPendingRequests and posts a request message to the main-thread handler. handleMessage starts a
 * HandlerThread, which walks the pending requests, loads NEEDED holders from the local database,
 * files or the server, and stores SoftReference drawables. It then posts MESSAGE_PHOTOS_LOADED, so
 * that processLoadedImages reapplies cached images on the main thread. mPendingRequests,
 * mImageCache and mPaused are shared by both threads. stop() and clear() reset that state, and the
 * list variant of loadPhoto uses a separate bitmap cache keyed by file path.
 */
package cn.sydatro.tortoise.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.common.db.PetsDbHelper;
import cn.sydatro.tortoise.common.db.ProfileInfoDbHelper;
import cn.sydatro.tortoise.common.model.PetInfo;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;
import cn.sydatro.tortoise.frameworkbase.net.http.IHttpListener;
import cn.sydatro.tortoise.frameworkbase.net.http.Response;
import cn.sydatro.tortoise.net.FaceManager;
import cn.sydatro.tortoise.utils.FilePathUtils;
import cn.sydatro.tortoise.utils.ImageUtil;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;
import cn.sydatro.tortoise.utils.log.util.FileUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用来加载头像图片类。<br>
 * 需要在应用退出时或者不需要加载图片时对引用资源进行重置。
 * 
 */
public class PhotoLoader implements Handler.Callback{

    /**
     * Used as the log tag and as the name of the loader HandlerThread.
     */
    private static final String TAG = "PhotoLoader";

	
	/**
	 * Callback for the list variant of loadPhoto, which passes the target view, the bitmap and the
	 * position taken from the request tag.
	 */
	public interface ImageLoaderListener {
		public void onImageLoaderListener(ImageView view,Bitmap bitmap,int position);
	}
	
	/**
	 * The list variant calls this without a null check when it finds a cached bitmap, so
	 * setImageLoaderListener must be called before that variant is used.
	 */
	private ImageLoaderListener imageLoaderListener;
    /**
     * 下载头像的列表事件。遵循Android中Listener模式的设计。
     * 
     * 
     * @see Handler
     * @see android.os.Handler.Callback
     */
    public interface PhotoLoaderListener {

        /**
         * 在图片下载完成后做出的通知。
         * 
         * @param id
         *            用来下载头像的用户id或者联系人通讯录的id。
         */
        public void onPhotoLoaded(FaceSource faceSource, String id);
    }

    /**
     * 和PhotoLoader类的实例对象相关的上下文信息。
     * 在构造函数中完成对mContext变量的初始化工作。
     * 
     */
    private static Context mContext = null;
    
    /**
     * Both helpers are singletons fetched in the constructor. The loader thread reads stored
     * Friend and Pet avatars through them and writes downloaded thumbnails back.
     */
    private PetsDbHelper mPetsDbHelper;
    private ProfileInfoDbHelper mProfileInfoDbHelper;
    /**
     * 头像来源分类。
     *
     */
    public enum FaceSource {
        // 联系人头像
        Contacts,
        // 本地保存的好友头像
        Friend,
        // 陌生人头像cache
        Stranger,
        // 宠物头像
        Pet,
        // 好友的宠物头像
        FriendPet,
        // 博客图片
        Blog;
    }

    /**
     * 头像尺寸分类。
     *
     */
    public enum FaceType {
        // 小图
        THUMBNAIL,
        // 大图
        BIG,
        // 原图
        ORIGINAL;
    }
    
    /**
     * 构造函数
     */
    public PhotoLoader(Context context, PhotoLoaderListener listener) {
    	// The context argument is not used. The static field is set from the application context,
    	// so every instance shares one context for resources.
    	mContext = BaseApplication.getContext();
    	mListenter = listener;
    	// Bitmap cache used only by the list variant of loadPhoto, keyed by
    	// PhotoInfo.getFilePath().
    	imageCache = new HashMap<String, SoftReference<Bitmap>>();

    	mProfileInfoDbHelper = ProfileInfoDbHelper.getInstance();
    	mPetsDbHelper = PetsDbHelper.getInstance();
    }

    /**
     * Maintains the state of a particular photo.
     */
    private static abstract class ImageHolder {
        /**
         * The photo is not being loaded.
         */
        public static final int NEEDED = 0;

        /**
         * The photo is being loaded.
         */
        public static final int LOADING = 1;

        /**
         * The photo has been loaded. The image has been sent to the
         * ImageView, but it may still be held in a soft reference by the
         * ImageHolder.
         */
        public static final int LOADED = 2;
        
        /**
         * Written by loadCachedPhoto on the main thread and by the loader thread. It moves from
         * NEEDED to LOADING to LOADED, and goes back to NEEDED when the soft reference is cleared
         * or a result arrives while paused.
         */
        private int state;
        // 头像默认
        public boolean isDefaultFace = false;
        /**
         * Returns a DrawableHolder whatever the request, so every setImage call on a created
         * holder must pass a Drawable or null.
         */
        public static ImageHolder create(PhotoInfo photoInfo) {
            return new DrawableHolder();
        }

        /**
         * Returns false when the soft referent has been collected, which lets the caller reset the
         * holder to NEEDED and ask for a reload.
         */
        public abstract boolean setImageView(ImageView v);

        /**
         * True only when no image was set or setImage(null) was called. A soft reference that the
         * collector has cleared still counts as non-null here, and setImageView is what detects
         * that case.
         */
        public abstract boolean isNull();

        public abstract void setImage(Object image);
        
        public Bitmap getBitMap(){
        	return null;
        }
        
        public Drawable getDrawable(){
        	return null;
        }
        
        public String toString(){
        	return "imageholder" + " state :" + this.state;
        }
        
    }

    /**
     * A holder for a Bitmap.
     */
    private static class BitmapHolder extends ImageHolder {
        private SoftReference<Bitmap> bitmapRef;

        @Override
		public boolean setImageView(ImageView v) {
            if (bitmapRef.get() == null) {
                return false;
            }
            v.setImageBitmap(bitmapRef.get());
            return true;
        }

		@Override
		public boolean isNull() {
			return bitmapRef == null;
		}

		@Override
		public void setImage(Object image) {
			// Wrapping the image in a SoftReference lets the collector reclaim it under memory
			// pressure while the holder stays in the cache.
			bitmapRef = image == null ? null : new SoftReference<Bitmap>((Bitmap) image);
		}
    }

    /**
     * A holder for a Drawable.
     */
    private static class DrawableHolder extends ImageHolder {
        /**
         * Null until setImage is first called, and reset to null when a load yields no image.
         */
        private SoftReference<Drawable> bitmapRef;
        
        @Override
        public Bitmap getBitMap(){
        	bitmapRef.get();
        	return null; 
        }
        @Override
        public Drawable getDrawable(){
        	Drawable drawable = null;
        	// Returns the referent, or null once the collector has cleared it.
        	drawable = bitmapRef.get() != null?bitmapRef.get():null;
        	return drawable;
      
        }
        
        @Override
        public boolean setImageView(ImageView v) {
            if (bitmapRef.get() == null) {
                return false;
            }
            v.setImageDrawable(bitmapRef.get());
            return true;
        }

		@Override
		public boolean isNull() {
			return bitmapRef == null;
		}

		@Override
		public void setImage(Object image) {
			// Casts to Drawable, so passing a Bitmap here throws ClassCastException.
			bitmapRef = image == null ? null : new SoftReference<Drawable>((Drawable) image);
		}
		
    }
    private final PhotoLoaderListener mListenter;

    /*
     * An updated view may be associated with a new photo URI.  If the ImageLoader
     * has not updated the view yet, we need to cancel the previous
     * request.
     */
    private final ConcurrentHashMap<ImageView, PhotoInfo> mPendingRequests =
        new ConcurrentHashMap<ImageView  , PhotoInfo>();
    /**
     * Created in the constructor and read only by the list variant of loadPhoto.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache = null;
    /**
     * The background thread that loads the images.
     */
    private LoaderThread mLoaderThread;

    /**
     * A soft cache for photos.
     */
    private final ConcurrentHashMap<String, ImageHolder> mImageCache = new ConcurrentHashMap<String, ImageHolder>();

    /**
     * While true, loadPhoto queues requests without posting them, handleMessage skips work, and
     * results that arrive from the loader put holders back to NEEDED instead of LOADED.
     */
    private boolean mPaused;

    /**
     * Removes the cached photo for the specified PhotoInfo.
     */
    public void removeCache(PhotoInfo photoinfo) {
        // The key includes id, source, URL and size. After removal, the next loadCachedPhoto for
        // this request creates a fresh NEEDED holder and a reload follows.
        mImageCache.remove(photoinfo.toString());
    }
    
    /**
     * 加载图片的过程一是从本地读取头像，二是加载（或者更新服务器上的）图片。
     * 
     * @param view
     * @param photoInfo
     */
    public void loadPhoto(ImageView view, PhotoInfo photoInfo) {
        	
    	// A request needs a non-empty id. Otherwise only its default resource is shown, and only
    	// when the request itself is non-null.
    	if(photoInfo != null && !StringUtil.isNullOrEmpty(photoInfo.mId)) {
    		
    		// Contacts, Friend and Pet requests with no face URL show the default at once and
    		// create no holder or pending entry. Stranger, FriendPet and Blog fall through to the
    		// cache lookup.
    		switch (photoInfo.mSource) {
			case Contacts:
			case Friend:
			case Pet:
			    // faceUrl为空，就不去实际加载头像了，显示默认的头像
			    if (StringUtil.isNullOrEmpty(photoInfo.mFaceUrl)) {
				view.setImageResource(photoInfo.mDefaultPhotoResId);
				return;
			    }
				break;
	
			default:
				break;
			}
			// 可以直接从内存中读取头像
			int result = loadCachedPhoto(view, photoInfo);
			// A result of 0 means the image or the default is now on the view, so any older
			// pending request for this view is dropped. Otherwise put replaces the view's earlier
			// request, so a recycled list view only waits for its latest photo.
			if (result == 0) {  // Loaded, but ImageView has been reclamied
			    mPendingRequests.remove(view);
			} else {  // Request needed
			    // 放入消息队列，等待异步加载
			    mPendingRequests.put(view, photoInfo);
			    // While paused the request stays in the map, and resume() posts it.
			    if (!mPaused) {
					Logger.e(TAG, "[3] load photo -- request loading..");
			        requestLoading();
			    }
			}
		} else{
			if(photoInfo != null){
				view.setImageResource(photoInfo.mDefaultPhotoResId);
			}
		}
    }
    
    /**
     * Synchronized on this loader. It uses only the last request in the list for the cache lookup
     * and fires the listener with that request's tag as the position.
     */
    public synchronized void loadPhoto(final ImageView view, final List<PhotoInfo> photoInfoList, final int groupSize) {
		if (photoInfoList == null || photoInfoList.size() <= 0) {
			return;
		}

		PhotoInfo photoinfo = photoInfoList.get(photoInfoList.size() - 1);

		// The Handler binds to the calling thread's Looper, so this method must be called from a
		// thread that has one. Its callback forwards the "position" and "img" bundle values to the
		// listener.
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message message) {
				Bundle bundle = message.getData();
				int index = bundle.getInt("position");
				Bitmap bitmap = (Bitmap) bundle.getParcelable("img");
				imageLoaderListener.onImageLoaderListener(view, bitmap, index);
				return false;
			}
			
		});
		
		// A cached entry whose soft referent was collected is ignored. mTag is cast to Integer, so
		// the position tag must be an Integer for the callback to run.
		boolean isExist = imageCache.containsKey(photoinfo.getFilePath());
		if(isExist) {
			// 缓冲中已经存在的处理
			SoftReference<Bitmap> sr = imageCache.get(photoinfo.getFilePath());
			Bitmap b = sr.get();
			if(b != null) {
				imageLoaderListener.onImageLoaderListener(view, b, (Integer)photoinfo.mTag);
			}
		}

		// Caps the pass at 6 when the group size or list size reaches 6, and otherwise uses the
		// list size. For example, groupSize 3 with 4 items gives 4, and groupSize 3 with 8 items
		// gives 6.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Bitmap[] btArray = null;

				boolean isOverLength = false;
				if (groupSize < 6 && photoInfoList.size() < 6) {
					btArray = new Bitmap[photoInfoList.size()];
				} else {
					isOverLength = true;
				}
				int maxCount = 0;
				if (isOverLength) {
					maxCount = 6;
				} else {
					maxCount = photoInfoList.size();
				}

				for (int i = 0; i < maxCount; i++) {
					
					// Needed because maxCount can be 6 while the list is shorter, for example
					// groupSize 8 with 3 items.
					if (i < photoInfoList.size()) {
						PhotoInfo tempPP = photoInfoList.get(i);

						// Stops the pass once the view has been marked with tag -1 or retagged for
						// a different item.
						if (view.getTag() != null) {
							if (view.getTag() instanceof Integer) {
								if (((Integer)view.getTag()).intValue() == -1) {
									break;
								}
							}
							if (!view.getTag().equals(photoInfoList.get(i).mTag)) {
								break;
							}
						}
					}
				}
			}
		};
		// 线程中专搞图片
		Thread thread = new Thread(runnable);
		thread.start();
	}

    
    /**
     * Returns the cached photo as a bitmap if it has been loaded.
     *
     * @param photoInfo The target photo
     * @return null if the photo is not loaded or empty.
     */
    public Bitmap getCachedPhoto(PhotoInfo photoInfo) {
        // Only a LOADED holder with a live drawable yields a result. Each call draws into a new
        // Bitmap rather than returning a shared one.
        ImageHolder holder = mImageCache.get(photoInfo.toString());
        if ((holder == null) || (holder.state != ImageHolder.LOADED)) {
            // The holder has not been loaded
            return null;
        }

        // The soft reference may have been cleared under memory pressure.
        if (holder.isNull() || holder.getDrawable() == null) {
            return null;
        }
        
        return PhotoLoader.drawableToBitmap(holder.getDrawable());
    }
    
    /**
     * Checks if the photo is present in cache.  If so, sets the photo on the view.
     *
     * @param view The target view
     * @param photoInfo The target photo
     * @return 0 if the photo is shown, -1 if it needs to be loaded, -2 if it needs to be reloaded.
     */
    private int loadCachedPhoto(ImageView view, PhotoInfo photoInfo) {
        
        // A view tag of -1, or a tag different from the request's mTag, means the view now belongs
        // to another item, so the cache is not touched and -1 is returned. A null view tag skips
        // this check. For example, a view tag of 5 with a request tag of 5 proceeds, while a
        // request tag of 3 returns -1.
        if (view.getTag() != null) {
        	if(view.getTag() instanceof Integer) {
        		if(((Integer)view.getTag()).intValue() == -1){
        			return -1;
        		}
        	}
        	if (!view.getTag().equals(photoInfo.mTag)) {
        		return -1;
        	}
        }
        
        // The first request for a key creates a NEEDED holder and shows the default image while
        // the loader thread fetches the real one.
        ImageHolder holder = mImageCache.get(photoInfo.toString());
        if (holder == null) {
            holder = ImageHolder.create(photoInfo);
            mImageCache.put(photoInfo.toString(), holder);
            view.setImageResource(photoInfo.mDefaultPhotoResId);
            holder.state = ImageHolder.NEEDED;
            return -1;
              
        } else if (holder.state == ImageHolder.LOADED) {
            // A LOADED holder with no image, such as after a missing profile, shows the default
            // and returns 0. No retry happens until removeCache, clear or stop drops the holder.
            if (holder.isNull()) {
                view.setImageResource(photoInfo.mDefaultPhotoResId);
                return 0;
            }
            

            // If the drawable was collected, the holder is emptied and set back to NEEDED, and -2
            // tells processLoadedImages to request another load.
            if (holder.setImageView(view)) {
                return 0;
            } else {
            	holder.setImage(null);
                view.setImageResource(photoInfo.mDefaultPhotoResId);
                holder.state = ImageHolder.NEEDED;
                return -2;
            }
            
        }  else if (holder.state == ImageHolder.LOADING) {
            // Still loading, so the request stays pending until the loader reports back.
            return -1;
        }
        
        // The holder exists but is still NEEDED, so it waits for the next loader pass.
        return -1;
    }
    
    /**
     * Stops loading images, kills the image loader thread and clears all
     * caches.
     */
    public void stop() {
        // Pausing first makes any download result that arrives afterwards put its holder back to
        // NEEDED instead of LOADED. quit stops the thread's looper, and the next request creates a
        // new LoaderThread.
        pause();
        
        if (mLoaderThread != null) {
            mLoaderThread.quit();
            mLoaderThread = null;
        }
        
        mPendingRequests.clear();
        mImageCache.clear();
    }
    
    /**
     * Stops all pending image requests and clears the image cache.
     */
    public void clear() {
        // Unlike stop, this leaves the paused flag and the loader thread as they are.
        mPendingRequests.clear();
        mImageCache.clear();
    }

    /**
     * Temporarily stops loading photos.
     */
    public void pause() {
        mPaused = true;
    }

    /**
     * Resumes loading photos.
     */
    public void resume() {
        // Only posts a request when something is waiting, so resuming an idle loader sends no
        // message.
        mPaused = false;
        if (!mPendingRequests.isEmpty()) {
            requestLoading();
        }
    }
    
    /**
     * Sends a message to this thread itself to start loading images.  If the current
     * view contains multiple image views, all of those image views will get a chance
     * to request their respective photos before any of those requests are executed.
     * This allows us to load images in bulk.
     */
    
    // 发送加载请求
    private boolean mLoadingRequested;
    
    /**
     * The flag merges many calls into one message until handleMessage resets it. For example, ten
     * loadPhoto calls in one layout pass post a single MESSAGE_REQUEST_LOADING.
     */
    private void requestLoading() {
        if (!mLoadingRequested) {
            mLoadingRequested = true;
            Logger.e(TAG, "[4] load photo -requestLoading- request loading.. ");
            mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
        }
    }
    
    /**
     * Processes requests on the main thread.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the Looper of the thread that constructed this PhotoLoader, because
        // mMainThreadHandler is created in a field initializer with this object as its callback.
        switch (msg.what) {
            case MESSAGE_REQUEST_LOADING: {
            	Logger.e(TAG, "[1] request loading...");
                // Cleared before the work starts, so requests made during this pass post a fresh
                // message.
                mLoadingRequested = false;
                if (!mPaused) {
                    // The thread is created lazily, and again after stop() has set it to null.
                    if (mLoaderThread == null) {
                        mLoaderThread = new LoaderThread(mContext);
                        mLoaderThread.start();
                    }
                    
                    mLoaderThread.requestLoading();
                }
                return true;
            }

            // Sent by the loader thread after each pass and after each finished download.
            case MESSAGE_PHOTOS_LOADED: {
                if (!mPaused) {
                    processLoadedImages();
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * 在ImageView对应的列表中轮询遍历图片加载情况，请求和资源匹配。
     * 将NEEDED的请求发出去，描画LOADED的图片显示效果。<br>
     */
    private void processLoadedImages() {
        // The ConcurrentHashMap iterator is weakly consistent, so iterator.remove and concurrent
        // puts from loadPhoto do not throw during this walk.
        Iterator<ImageView> iterator = mPendingRequests.keySet().iterator();
        while (iterator.hasNext()) {
            ImageView view = iterator.next();
            PhotoInfo request = mPendingRequests.get(view);
            int result = loadCachedPhoto(view, request);
            Logger.i("fsm", "processLoadedImages loaded = " + result);
            // 0 means the view now shows its image, so the entry is dropped. -1 leaves the entry
            // pending. -2 means the holder was reset to NEEDED, so another loader pass is
            // requested.
            if (result == 0) {  // Loaded, but ImageView has been reclamied
                iterator.remove();
            } else if (result == -2) {  // ImageView needs to be refreshed
                requestLoading();
            }
        }
    }
    
    private static final int MESSAGE_REQUEST_LOADING = 1;
    private static final int MESSAGE_PHOTOS_LOADED = 2;

    /**
     * A throw-away handler to be used in messages requesting a refresh of the images on screen.
     */
    private final Handler mMainThreadHandler = new Handler(this);

    /**
     * The thread that performs loading of images.
     */
    private class LoaderThread extends HandlerThread implements Handler.Callback {

        /**
         * Created on first use because getLooper() waits until the started thread has prepared its
         * Looper.
         */
        private Handler mLoaderThreadHandler;
        private int count = 0;
        /**
         * Cache keys of downloads in progress. A key is added before the request is sent and
         * removed when its result arrives.
         */
        private ArrayList<String> lodingList = new ArrayList<String>();

        /**
         * The context argument is not used.
         */
        public LoaderThread(Context context) {
        	// 构造名为PhotoLoader的HandlerThread
            super(PhotoLoader.TAG);
        }

        /**
         * Kicks off asynchronous loading of the fetch photos.
         */
        // 发出线程消息，请求获取图片
        public void requestLoading() {
            if (mLoaderThreadHandler == null) {
                mLoaderThreadHandler = new Handler(getLooper(), this);
            }
            // Each message triggers one full pass over the pending requests.
            mLoaderThreadHandler.sendEmptyMessage(0);
        }
        
        @Override
		public boolean handleMessage(Message msg) {
        	Logger.e(TAG, "[2] handle request loading.." + count++);
            
            // Only NEEDED holders are claimed, so a download already in LOADING is not started
            // twice. Requests whose holder was removed by clear() are skipped.
            Iterator<PhotoInfo> iterator = mPendingRequests.values().iterator();
            while (iterator.hasNext()) {
                PhotoInfo photoInfo = iterator.next();
                ImageHolder holder = mImageCache.get(photoInfo.toString());
                if (holder != null && holder.state == ImageHolder.NEEDED) {
                    // Assuming atomic behavior
                    holder.state = ImageHolder.LOADING;
                    // Local data may set the holder to LOADED before this returns, while server
                    // results set it later in the download callback.
                    loadPhoto(photoInfo, holder);
                    // Stores the same holder under its key again, which puts it back if the cache
                    // was cleared while it loaded.
                    mImageCache.put(photoInfo.toString(), holder); 
                }
            }

            // Lets the main thread apply whatever this pass finished loading from local data.
            mMainThreadHandler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);
            return true;
        }
        
        /**
         * 按头像来源分别加载头像。
         * 
         * @param holder
         * @param photoInfo
         */
        private void loadPhoto(PhotoInfo photoInfo, ImageHolder holder) {
    		 
            // loadSystemFace returns false, so control always reaches the source switch.
            if (loadSystemFace(holder, photoInfo)) {
    			return;
    		}
            
            switch (photoInfo.mSource) {
		        case Contacts:
		        	loadContactsPhoto(holder, photoInfo);
		        	break;
		        case Friend:
		        	// 好友
		        	loadFriendPhoto(holder, photoInfo);
		        	break;
		        case Stranger:
		        	loadStrangerPhoto(holder, photoInfo);
		        	break;
		        case Pet:
		        	// 宠物
		        	loadPetPhoto(holder, photoInfo);
		        	break;
		        case FriendPet:
		            loadFriendPetsPhoto(holder, photoInfo);
		            break;
		        case Blog:
		            loadBlogPhoto(holder, photoInfo);
		            break;
		        default:
                	break;
			}
		}
        
        
        /**
         * 加载好友头像，本地没有时从服务器下载。
         * 
         * @param photoInfo
         */
                        
        private void loadFriendPhoto(ImageHolder holder, PhotoInfo photoInfo) {
        	
			// 如果ID不为空，FaceUrl不为空就去加载好友头像
			if (photoInfo.mId != null
					&& !StringUtil.isNullOrEmpty(photoInfo.mFaceUrl)) {

				byte[] bData = null;
				boolean isFileValid = false;
				// With no stored profile for the id, the holder becomes LOADED with no image, the
				// view keeps the default, and no download is made.
				ProfileInfoModel info = mProfileInfoDbHelper.getProfileInfoModel(photoInfo.mId);
				if(info == null) {
					holder.state = ImageHolder.LOADED;
					holder.setImage(null);
					return;
				}
				
						// Only thumbnails are read from the database. BIG and ORIGINAL requests
						// have no local bytes and go to the server.
						if (photoInfo.mCate == FaceType.THUMBNAIL) {
							bData = info.getLittleAvatarByteByPath();
						}
						
						if(photoInfo.mFaceUrl == null) {
							holder.state = ImageHolder.LOADED;
		                    holder.setImage(null);
							return;
						}
						
						// When the requested URL matches the URL built from the stored image id,
						// stored bytes are used and a download happens only if there are none.
						// Otherwise any stored bytes are shown first and a fresh download replaces
						// them.
						if(photoInfo.mFaceUrl.equals("http://www.avatar-host.example:8080/italk-ofs/downloadfile?fileId=" + info.getImgId())) {
							if (bData != null) {
								
								isFileValid = true;
								cacheData(bData, holder, photoInfo);
							}
							
							if(!isFileValid) {
								// 本地无数据，去下载
								loadFaceFromServer(photoInfo, holder);
							}
						
						} else {
							if (bData != null) {
								cacheData(bData, holder, photoInfo);
							}
								loadFaceFromServer(photoInfo, holder);
						}

			}
        }
        
        
        private void loadPetPhoto(ImageHolder holder, PhotoInfo photoInfo) {
			// 如果ID不为空，FaceUrl不为空就去加载宠物头像
			if (photoInfo.mId != null
					&& !StringUtil.isNullOrEmpty(photoInfo.mFaceUrl)) {

				byte[] bData = null;
				boolean isFileValid = false;
				PetInfo pet = null;
				// Same flow as loadFriendPhoto, with the pet record and its image id used for the
				// URL match.
				pet = mPetsDbHelper.getPetInfo(photoInfo.mId);
				if(pet == null) {
					holder.state = ImageHolder.LOADED;
					holder.setImage(null);
					Logger.i(TAG, "pet == null, set image null");
					return;
				}
				
					if (photoInfo.mCate == FaceType.THUMBNAIL) {
						bData = pet.getLittleAvatarByteByPath();
					}
					
					if(photoInfo.mFaceUrl == null) {
						holder.state = ImageHolder.LOADED;
	                    holder.setImage(null);
						return;
					}
					
					if(photoInfo.mFaceUrl.equals("http://www.avatar-host.example:8080/italk-ofs/downloadfile?fileId=" + pet.getPetImgId())) {
						if (bData != null) {
							
							isFileValid = true;
							cacheData(bData, holder, photoInfo);
						}
						
						if(!isFileValid) {
							// 本地无数据，去下载
							loadFaceFromServer(photoInfo, holder);
						}
					
					} else {
						if (bData != null) {
							cacheData(bData, holder, photoInfo);
						}
							loadFaceFromServer(photoInfo, holder);
					}

			}
        }
        
        private void loadContactsPhoto(ImageHolder holder, PhotoInfo photoInfo) {
			if (photoInfo.mId != null && StringUtil.isNullOrEmpty(photoInfo.mFaceUrl)) {
				boolean isSpecial = photoInfo.mSpecial;
			}
        }
        
        @SuppressWarnings("static-access")
		private void loadStrangerPhoto(ImageHolder holder, PhotoInfo photoInfo) {
        	// 如果ID不为空，FaceUrl不为空就去加载陌生人头像
			if (photoInfo.mId != null
					&& !StringUtil.isNullOrEmpty(photoInfo.mFaceUrl)) {

				byte[] bData = null;
				// Only thumbnails are read from the local avatar file for this id.
				if (photoInfo.mCate == FaceType.THUMBNAIL) {

					if(photoInfo.mId != null) {
						bData = FileUtil.fileToByte(FilePathUtils.getInstance().getFriendLittleAvatarPath(photoInfo.mId));
					}
										
				} 
				if(photoInfo.mFaceUrl == null) {
					holder.state = ImageHolder.LOADED;
                    holder.setImage(null);
					return;
				}
				
				if (bData != null) {
					cacheData(bData, holder, photoInfo);
				}
				
				// The download always runs, so the local file only covers the time until fresh
				// bytes arrive.
				loadFaceFromServer(photoInfo, holder);
				
			}
        	
        }
        
        @SuppressWarnings("static-access")
		private void loadBlogPhoto(ImageHolder holder, PhotoInfo photoInfo) {
			// 如果ID不为空，FaceUrl不为空就去加载博客图片
			if (photoInfo.mId != null
					&& !StringUtil.isNullOrEmpty(photoInfo.mFaceUrl)) {
				
				byte[] bData = null;
				// Only ORIGINAL requests read the local blog file, although the download callback
				// saves both BIG and ORIGINAL results to that same path.
				if (photoInfo.mCate == FaceType.ORIGINAL) {
					if(photoInfo.mId != null) {
						bData = FileUtil.fileToByte(FilePathUtils.getInstance().getBlogPicPath(photoInfo.mId));
					}
				}
				if(photoInfo.mFaceUrl == null) {
					holder.state = ImageHolder.LOADED;
                    holder.setImage(null);
					return;
				}
				
				if (bData != null) {
					cacheData(bData, holder, photoInfo);
				} 
				
				loadFaceFromServer(photoInfo, holder);
					
			}
        }
		
		@SuppressWarnings("static-access")
		private void loadFriendPetsPhoto(ImageHolder holder, PhotoInfo photoInfo) {
			// 如果ID不为空，FaceUrl不为空就去加载好友的宠物头像
			if (photoInfo.mId != null
					&& !StringUtil.isNullOrEmpty(photoInfo.mFaceUrl)) {
				
				byte[] bData = null;
				// Only thumbnails are read from the local pet avatar file. The download below runs
				// either way and rewrites that file.
				if (photoInfo.mCate == FaceType.THUMBNAIL) {
					if(photoInfo.mId != null) {
						bData = FileUtil.fileToByte(FilePathUtils.getInstance().getPetLittleAvatarPath(photoInfo.mId));
					}
				} 
				if(photoInfo.mFaceUrl == null) {
					holder.state = ImageHolder.LOADED;
                    holder.setImage(null);
					return;
				}
				
				if (bData != null) {
					// 本地存有图片就直接获取
					cacheData(bData, holder, photoInfo);
				} 
				
				loadFaceFromServer(photoInfo, holder);
					
			}
		}
		
		private boolean loadSystemFace(ImageHolder holder, PhotoInfo photoInfo) {

			return false;
		}
		
		/**
		 * 暂未实现
		 * @param holder
		 */
		private void loadChatBarPhoto(ImageHolder holder, PhotoInfo photoInfo) {
		}
		
		private void loadFaceFromServer(final PhotoInfo photoInfo, final ImageHolder holder) {

			// Downloads are de-duplicated by the full cache key, so requests for the same id with a
			// different size or source each get their own download and holder result.
			if (lodingList.contains(photoInfo.toString())) {
				return;
			}

			Logger.i(TAG, "------------------------loadFaceFromServer");

			lodingList.add(photoInfo.toString());
			// A new FaceManager is created for each download, and the URL and size category are
			// passed through.
			final FaceManager manager = new FaceManager();
			
			manager.loadFaceIcon(photoInfo.mFaceUrl, photoInfo.mCate, new IHttpListener(){

				@Override
				public void onResult(int Action, Response response) {
					
					Response.ResponseCode code = response.getResponseCode();
					// Success needs the Succeed code and a non-empty body. Any other outcome,
					// including an empty body, falls to the default-image branch.
					if((code == Response.ResponseCode.Succeed) && (response.getByteData() != null && response.getByteData().length > 0)) {
						
						// Before decoding, the bytes are persisted by source. Friend and Pet
						// thumbnails go to the database, Stranger and FriendPet thumbnails go to
						// files, and Blog BIG or ORIGINAL results go to the blog file. Contacts
						// results are not stored.
						switch (photoInfo.mSource) {
						case Contacts:
						break;
						case Friend: {
							int datasize = 0;
							if(response.getByteData()!=null){
								datasize = response.getByteData().length;
							}
							Logger.i(TAG, "download Friend avtar size: "
									+ datasize);
							switch (photoInfo.mCate) {
							case THUMBNAIL: {
								// Stores the thumbnail bytes and requested URL in the profile
								// database under the friend id, where getLittleAvatarByteByPath
								// reads them on later loads.
								mProfileInfoDbHelper.insertOrUpdateAvatar(photoInfo.mId, response.getByteData(), null, photoInfo.mFaceUrl, photoInfo.mId);
								
							}
								break;
							default:
								break;
							}
						}
							break;
						case Stranger:
						{
			                // 缓存到本地
			            	switch(photoInfo.mCate)  {
			            	case THUMBNAIL:
			            	{   
			            		saveStrangerAvatarToLocal(photoInfo.mId, response.getByteData());
			            	}
			            	break;
			            	default:
			            		break;
			            	}
						}
						
						break;
						case Pet: {
							int datasize = 0;
							if(response.getByteData()!=null){
								datasize = response.getByteData().length;
							}
							Logger.i(TAG, "download Pet pic size: "
									+ datasize);
							switch (photoInfo.mCate) {
							case THUMBNAIL: {
								// Stores the thumbnail bytes and requested URL in the pet database
								// under the pet id, where loadPetPhoto reads them on later loads.
								mPetsDbHelper.insertOrUpdateAvatar(photoInfo.mId, response.getByteData(), null, photoInfo.mFaceUrl, photoInfo.mId);
								
							}
								break;
							default:
								break;
							}
						}
							break;
						
						case FriendPet:
						{
							int datasize = 0;
							if(response.getByteData()!=null){
								datasize = response.getByteData().length;
							}
							Logger.i(TAG, "download FriendPet pic size: " + datasize);
							switch (photoInfo.mCate) {
							case THUMBNAIL: 
							{
	                			// 缓存到本地
		            			saveFriendPetsAvatarToLocal(photoInfo.mId, response.getByteData());
								
							}
							break;
							default:
								break;
							}
						}
            			break;
						case Blog:
						{
							int datasize = 0;
							if(response.getByteData()!=null){
								datasize = response.getByteData().length;
							}
							Logger.i(TAG, "download blog pic size: " + datasize);
							switch (photoInfo.mCate) {
							case BIG:
							case ORIGINAL:
							{
	                			// 缓存到本地
		            			saveBlogPicToLocal(photoInfo.mId, response.getByteData());
								
							}
							break;
							default:
								break;
							}
						}
						break;
						default:
							break;
						}
						
						// Decodes at the requested size into the holder, which becomes LOADED
						// unless the loader is paused.
						cacheData(response.getByteData(), holder, photoInfo);
						// 加载显示
					} else {
						Logger.i(TAG, "获取头像 --- 请求失败");
						// A failed download stores the default drawable, marked as a default face,
						// and sets the holder to LOADED. That key is not retried until its holder
						// is dropped.
						cacheDrawableDirectly(mContext.getResources().getDrawable(photoInfo.mDefaultPhotoResId), holder, true);
					}
				
					// The main thread runs processLoadedImages once the download result is cached.
					mMainThreadHandler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);
					// The key is removed only after the result is cached and the main thread is
					// told, so a repeat request for the same key is skipped until then.
					lodingList.remove(photoInfo.toString());
				}
				
				@Override
				public void onProgress(boolean isInProgress) {					
				}
				
			});
			
			
		}

		/**
		 * 保存图片到本地
		 * @param blogId
		 * @param data
		 */
		private void saveBlogPicToLocal(String blogId, byte[] data) {
			// The old file is deleted before the new bytes are written. A failed write is only
			// logged, so the next load falls back to the server.
			if(blogId != null && data != null) {
				String savePath = FilePathUtils.getInstance().getBlogPicPath(blogId);
				FileUtil.deleteFiles(savePath);
				boolean isSuccess = FileUtil.byteToFileBoolean(data, savePath);
				
				if(!isSuccess) {
					Logger.i(TAG, "save data to local file failed");
				}
			}
		}
		
        /**
         * 陌生人
         * @param friendId
         * @param data
         */
        private void saveStrangerAvatarToLocal(String friendId, byte[] data) {
        	//缓存到文件
			if(friendId != null && data != null) {
				// Writes to the same path that loadStrangerPhoto reads, so later stranger
				// thumbnails can be shown before their download finishes.
				String savePath = FilePathUtils.getInstance().getFriendLittleAvatarPath(friendId);
				FileUtil.deleteFiles(savePath);
				boolean isSuccess = FileUtil.byteToFileBoolean(data, savePath);
				
				if(!isSuccess) {
					Logger.i(TAG, "save data to local file failed");
				} 
			}
        }
        
        /**
         * 好友的宠物
         * @param petId
         * @param data
         */
        private void saveFriendPetsAvatarToLocal(String petId, byte[] data) {
        	//缓存到文件
			if(petId != null && data != null) {
				// Writes to the same path that loadFriendPetsPhoto reads for thumbnails.
				String savePath = FilePathUtils.getInstance().getPetLittleAvatarPath(petId);
				FileUtil.deleteFiles(savePath);
				boolean isSuccess = FileUtil.byteToFileBoolean(data, savePath);
				
				if(!isSuccess) {
					Logger.i(TAG, "save data to local file failed");
				}
			}
        }
        
        /**
         * All six sources decode the same way. Only a source outside the enum would leave the
         * holder unchanged.
         */
        private void cacheData(byte[] data, ImageHolder holder, PhotoInfo photoInfo) {
        	
        	switch (photoInfo.mSource) {
        	case Contacts:
        	case Friend:
        	case Stranger:
        	case Pet:
            case FriendPet:
            case Blog:{
        		cacheDrawableByBytes(data, holder, photoInfo.mImageHeight, photoInfo.mImageWidth);
        	}
        	break;
        	default:
        		break;
        	}
        	
        }
        
        /**
         * Takes height before width, while ImageUtil.getAvatar takes width first. cacheData passes
         * mImageHeight then mImageWidth to match.
         */
        private void cacheDrawableByBytes(byte[] data, ImageHolder holder, int imageHeight, int imageWidth) {
            // Nothing is cached while paused; the holder goes back to NEEDED so resume() loads it
            // again.
            if (!mPaused && null != data) {
		    	Drawable drawable = ImageUtil.getAvatar(mContext.getResources(), data, imageWidth, imageHeight);
		    	holder.setImage(drawable);
		    	holder.isDefaultFace = false;
				holder.state = ImageHolder.LOADED;
            } else if (mPaused) {
                holder.state = ImageHolder.NEEDED;
            }
        }
        
        /**
         * The holder becomes LOADED even when the drawable is null, and then it keeps whatever
         * image it held before.
         */
        private void cacheDrawableDirectly(Drawable drawable, ImageHolder holder, boolean isDefaultFace) {
            if (!mPaused) {
            	holder.state = ImageHolder.LOADED;
            	if (drawable != null) {
    		    	holder.isDefaultFace = isDefaultFace;
    		    	holder.setImage(drawable);
            	}
            } else {
                holder.state = ImageHolder.NEEDED;
            }
        }
       
    }

    /**
     * Requires a drawable with a positive intrinsic width and height, because Bitmap.createBitmap
     * rejects non-positive sizes. RGB_565 is used only for opaque drawables, since it has no alpha
     * channel and uses half the memory of ARGB_8888.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
		drawable.getIntrinsicWidth(),
		drawable.getIntrinsicHeight(),
		drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds match the bitmap, so the drawable fills it exactly.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
        } 
    
    private ArrayBlockingQueue<Boolean> mLoadFaceLock = new ArrayBlockingQueue<Boolean>(1);
    
    /**
     * Describes one image request. Its toString() is the cache key, and mTag ties the request to
     * the view that asked for it.
     */
    public static class PhotoInfo{
    	private	FaceSource mSource;	// 来源
    	private String mId;		// id
    	private FaceType mCate;	// 尺寸种类
    	private String mFaceUrl;	// 头像地址
    	private int mImageHeight;
    	private int mImageWidth;
    	private int mDefaultPhotoResId;
    	/**
    	 * Compared with the ImageView tag to detect views reused for other items. The list variant
    	 * casts it to Integer.
    	 */
    	private Object mTag;		// 涉及到的数组索引信息
    	/**
    	 * Not set by the constructor. filePath is set through setFilePath and used as the list
    	 * variant's cache key.
    	 */
    	private boolean mSpecial;
    	/* 图片路径 */
    	private String filePath;
    	private String mName;
    	
    	/**
    	 * Height comes before width in the parameters. mSpecial, filePath and mName keep their
    	 * defaults until set elsewhere.
    	 */
    	public PhotoInfo(FaceType cate, String id, FaceSource source, int defaultResId, String faceUrl, int imageHeight, int imageWidth, Object tag) {
    		mSource = source;
    		mId = id;
    		mCate = cate;
    		mDefaultPhotoResId = defaultResId;
    		mFaceUrl = faceUrl;
    		mImageHeight = imageHeight;
    		mImageWidth = imageWidth;
    		mTag = tag;
    	}
    	
    	/**
    	 * For example, id "42", source Friend, URL "u" and THUMBNAIL give "42:Friend:u:THUMBNAIL",
    	 * and a null URL gives "42:Friend:THUMBNAIL". With a null id the identity-based
    	 * Object.toString is used, so equal requests do not share a cache entry.
    	 */
    	public String toString() {
    		String result = super.toString();

    		if(mId != null) {
    			if(mFaceUrl != null) {
    				result = mId + ":" + mSource + ":" + mFaceUrl + ":" + mCate; 
    			} else {
    				result = mId + ":" + mSource + ":" + mCate; 
    			}
    		}
    		
    		return result;
    	}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getmName() {
			return mName;
		}

		public void setmName(String mName) {
			this.mName = mName;
		}
    }

	public void setImageLoaderListener(ImageLoaderListener imageLoaderListener) {
		this.imageLoaderListener = imageLoaderListener;
	}


/**
 * 获得sd卡的完整路径
 * @return
 */
public String getSDPath(){
    // Returns the mounted external storage root with "/cme" appended, or null when external
    // storage is not mounted.
    boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
    String sdDir = null;
    if(sdCardExist) {   
    	
       sdDir = Environment.getExternalStorageDirectory().toString();//获取跟目录
       sdDir += "/cme";
    }   
    return sdDir;
 }

} // end class
