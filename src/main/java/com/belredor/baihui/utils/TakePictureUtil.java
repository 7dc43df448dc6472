/*
 * Starts camera or gallery activities and turns their results into a file path plus a downscaled
 * Bitmap. The caller starts a capture with startCamera and keeps the returned File, or starts a
 * pick with selectPicFromLocal. In onActivityResult the caller passes that File, or the result
 * Intent, to the matching result method along with the wanted maximum size. Both result methods go
 * through ImageUtil.loadBitmap, and an unreadable source gives null.
 */
package com.belredor.baihui.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 拍照、从相册选图，结果为 {"path": 文件路径, "bitmap": 缩小后的图}
 */
public class TakePictureUtil {

	/**
	 * Request codes given to startActivityForResult, so onActivityResult can tell a camera return
	 * from an album return.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_ALBUM = 2;

	public TakePictureUtil() {
	}

	/**
	 * 打开相机，照片存到返回的文件
	 */
	public File startCamera(Activity activity) {
		// Prefers app-specific external picture storage; a null return means that storage is
		// unavailable, so the internal cache directory is used.
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		dir.mkdirs();
		// The timestamp gives each capture its own file name.
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
		return file;
	}

	public void selectPictrue(Activity activity) {
		selectPicFromLocal(activity);
	}

	/**
	 * 打开相册选图
	 */
	public void selectPicFromLocal(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	/**
	 * 拍照返回；没有照片（取消）返回 null
	 */
	public HashMap<String, Object> onStartCammeraResult(Activity activity, File file, int width, int height) {
		// A missing or empty file means the camera wrote no photo.
		if (file == null || !file.exists() || file.length() == 0) {
			return null;
		}
		return result(file.getAbsolutePath(), width, height);
	}

	/**
	 * 相册返回；没选或读不出返回 null
	 */
	public HashMap<String, Object> onSelectPicResult(Activity activity, Intent data, int width, int height) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		String path = null;
		// A file URI carries its path directly and a content URI needs a lookup; any other scheme
		// leaves path null, so the method returns null.
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else if ("content".equals(uri.getScheme())) {
			path = queryPath(activity, uri);
			// When the provider exposes no usable DATA path, the bytes are copied into the cache
			// so loadBitmap still gets a real file.
			if (path == null || !new File(path).exists()) {
				path = copyToCache(activity, uri);
			}
		}
		if (path == null) {
			return null;
		}
		return result(path, width, height);
	}

	private HashMap<String, Object> result(String path, int width, int height) {
		// exact is false, so the bitmap keeps its aspect ratio within width x height.
		Bitmap bm = ImageUtil.loadBitmap(width, height, path, false);
		if (bm == null) {
			return null;
		}
		HashMap<String, Object> hp = new HashMap<String, Object>();
		hp.put("path", path);
		hp.put("bitmap", bm);
		return hp;
	}

	private String queryPath(Activity activity, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA},
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			// Any query failure is logged and treated the same as no path.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	// 取不到真实路径时把图片复制到缓存目录
	private String copyToCache(Activity activity, Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = activity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			File file = new File(activity.getCacheDir(), "PIC_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			// Copies in 8 KB chunks until read signals the end of the stream.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
