package com.elvolor.lyfebucket;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uris that pickers, the camera and the app's own screens return into file paths.
 */
public class ImagePath {

	private Activity activity;

	public ImagePath(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Reads the MediaStore "_data" column of a content Uri. Uris with no such row (file Uris, for
	 * one) give their own path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String path = getDataColumn(activity, contentUri, null, null);
		if (path == null) {
			path = contentUri.getPath();
		}
		return path;
	}

	/**
	 * Resolves document Uris (external storage, downloads and media providers) as well as content
	 * and file Uris to a file path. Returns null for a Uri it cannot resolve.
	 */
	public static String getPath(Activity activity, Uri uri) {
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(activity, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();

			if ("com.android.externalstorage.documents".equals(authority)) {
				String[] split = docId.split(":");
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// Newer download providers give the path itself after "raw:".
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.valueOf(docId));
					return getDataColumn(activity, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":");
				String type = split[0];
				Uri contentUri = null;
				if ("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					contentUri = MediaStore.Files.getContentUri("external");
				}
				return getDataColumn(activity, contentUri, "_id=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(activity, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Returns a Uri string for the file at path that a viewer outside the app can open. A file in
	 * the app's private storage is first copied to the app's video folder on external storage
	 * under name.
	 */
	public static String getDataToView(String path, String name) {
		File file = new File(path);
		String external = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!file.getAbsolutePath().startsWith(external)) {
			File viewFile = new File(external + "/LyfeBucket/.Media/LyfeBucketVideos/" + name);
			try {
				if (!viewFile.exists() || viewFile.length() != file.length()) {
					FileUtils.copyFile(file, viewFile);
				}
				file = viewFile;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return Uri.fromFile(file).toString();
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String column = "_data";
		String[] projection = { column };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
