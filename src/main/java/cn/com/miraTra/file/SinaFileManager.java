/*
 * Gives callers one shared point for getting files, mostly images, by URL. A file already on disk
 * is returned; otherwise a download is queued and null is returned. The image helpers build on
 * getFileByURL: they decode the file through ImageUtils and then set a view's image, background or
 * visibility. init must run before any lookup because it creates the DownLoadManager and starts
 * its pool, and clear shuts that pool down.
 */
package cn.com.miraTra.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.com.miraTra.eplvideo.db.LruCache;
import cn.com.miraTra.utils.MD5;
import cn.com.miraTra.utils.SinaUtils;

import java.io.File;
import java.util.List;

public class SinaFileManager {

	public static final String SinaPictures = "cn.com.sina.financeHD.pictures";
	/**
	 * Volatile, so the double-checked lock in getInstance publishes a fully built instance.
	 */
	private static volatile SinaFileManager sinaFileManager = null;
	private DownLoadManager downLoadManager = null;

	private SinaFileManager() {
	}

	public static SinaFileManager getInstance() {
		if (sinaFileManager == null) {
			synchronized (SinaFileManager.class) {
				if (sinaFileManager == null) {
					sinaFileManager = new SinaFileManager();
				}
			}
		}
		return sinaFileManager;
	}

	public void init(Context context) {
		// The context given here is the one every later download uses for its broadcasts.
		downLoadManager = new DownLoadManager(context);
		downLoadManager.start();
	}

	public void clear() {
		if (downLoadManager != null) {
			downLoadManager.stop();
		}
	}

	/**
	 * 通过url获取文件，如果该文件未存在将会自动去下载。 上层传入参数为null 将使用默认值 -- action_Download
	 */
	public File getFileByURL(Context context, String url, String action_Download) {
		// A null or invalid URL gives no path, so the method returns null without queuing
		// anything.
		String path = downLoadManager.getFilePathByURL(context, url);
		if (path != null) {
			File f = new File(path);
			// An empty file counts as missing and is requested again; addTask ignores the request
			// while the first task for that URL is still listed.
			if (f.exists() && f.length() > 0) {
				SinaUtils.log(getClass(), "Exists_File_Url=" + url + " File_Name=" + downLoadManager.getFileNameByUrlMD5(url));
				return f;
			} else {
				DownLoadItem downLoadItem = new DownLoadItem();
				downLoadItem.setFileName(downLoadManager
						.getFileNameByUrlMD5(url));
				downLoadItem.setUrl(url);
				// A null action falls back to the SinaPictures constant.
				if (action_Download == null) {
					downLoadItem
							.setIntentName(SinaFileManager.SinaPictures);
				} else {
					downLoadItem.setIntentName(action_Download);
				}
				SinaUtils.log(getClass(), "Not Exists_File_Url.getUrl=" + url + " FileName=" + downLoadItem.getFileName());
				if (downLoadItem.getUrl() != null
						&& downLoadItem.getFileName() != null) {
					downLoadManager.addTask(context, downLoadItem);
				}
			}
		}
		// Null is returned both for an invalid URL and while a download is pending.
		return null;
	}

	public Bitmap getBitmapByURL(Context context, String url,
			String action_Download, int width, int height) {
		File f = getFileByURL(context, url, action_Download);
		if (f != null) {
			// Decodes to the requested size; the result is null until the file has been
			// downloaded.
			return ImageUtils.decodeFile(f.getAbsolutePath(), width, height);
		} else {
			return null;
		}
	}

	public void setBackgraund(Context context, View view, String url,
			String action_Download) {
		Drawable drawable = null;
		File f = getFileByURL(context, url, action_Download);
		if (f != null) {
			Bitmap bm = ImageUtils.decodeFile(f
					.getAbsolutePath());
			if (bm != null) {
				drawable = ImageUtils.bitmapToDrawable(bm);
			}
		}
		// A null drawable clears the background when the file is absent or fails to decode.
		view.setBackgroundDrawable(drawable);
	}

	public void setImageBitmap(Context context, ImageView iv, String url,
			String action_Download, boolean isGone) {
		File f = getFileByURL(context, url, action_Download);
		if (f != null) {
			Bitmap bm = ImageUtils.decodeFile(f
					.getAbsolutePath());
			if (bm != null) {
				iv.setVisibility(View.VISIBLE);
				iv.setImageBitmap(bm);
			} else {
				// isGone hides the view when no image is available; otherwise its visibility is
				// left unchanged.
				if (isGone) {
					iv.setVisibility(View.GONE);
				}
			}
		} else {
			if (isGone) {
				iv.setVisibility(View.GONE);
			}
		}
	}

	public void setImageBitmap(Context context, View view, ImageView iv,
			String url, String action_Download, boolean isShow) {
		File f = getFileByURL(context, url, action_Download);
		if (f != null) {
			Bitmap bm = ImageUtils.decodeFile(f
					.getAbsolutePath());
			if (bm != null) {
				view.setVisibility(View.VISIBLE);
				iv.setVisibility(View.VISIBLE);
				iv.setImageBitmap(bm);
			} else {
				// Here the flag only shows the container, and the ImageView's visibility is left
				// as it was.
				if (isShow) {
					view.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (isShow) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setImageBitmap(Context context, View view, ImageView iv,
			List<String> imgList, String action_Download, int visibility) {
		if (imgList == null || imgList.isEmpty()) {
			view.setVisibility(visibility);
		} else {
			// Tries the URLs in order and stops at the first one that decodes. Each miss queues
			// that URL's download and applies the given visibility.
			for (String surl : imgList) {
				Bitmap bm = null;
				File f = getFileByURL(context, surl, action_Download);
				if (f != null) {
					bm = ImageUtils.decodeFile(f
							.getAbsolutePath());
				}
				if (bm != null) {
					view.setVisibility(View.VISIBLE);
					iv.setVisibility(View.VISIBLE);
					iv.setImageBitmap(bm);
					break;
				} else {
					view.setVisibility(visibility);
				}
			}
		}
	}

	public void setImageBitmapWithMemoryCache(Context context, ImageView iv,
			String url, LruCache<String, Bitmap> memoryCache, String action_Download, boolean isGone) {
		
		// The cache key is the same digest used as the file name, so memory and disk entries match
		// by URL.
		String uid = MD5.EncoderByMD5(url);
		Bitmap bitmap = memoryCache.get(uid);
		if (bitmap != null) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageBitmap(bitmap);
		} else {
			File f = getFileByURL(context, url, action_Download);
			if (f != null) {
				Bitmap bm;
				try {
					bm = ImageUtils.decodeFile(f.getAbsolutePath());
					if (bm != null) {
						iv.setVisibility(View.VISIBLE);
						iv.setImageBitmap(bm);
						memoryCache.put(uid, bm); // save memory cache
					} else {
						// A file that exists but can't be decoded is deleted and requested again.
						// The view stays hidden or unchanged until then.
						boolean deleFlag=f.delete();
						if (deleFlag) {
							getFileByURL(context, url, action_Download);
						}
						if (isGone) {
							iv.setVisibility(View.GONE);
						}
					}
				} catch (Throwable e) {
					Log.e("error", "setImageBitmap error: " + e.getMessage());
				}
			} else {
				if (isGone) {
					iv.setVisibility(View.GONE);
				}
			}

		}

	}

}
