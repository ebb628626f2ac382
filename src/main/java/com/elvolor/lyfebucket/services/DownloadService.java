/*
 * Runs as an IntentService in one of two modes, picked by a static flag in LyfeBucketUtils. In
 * profile mode it reads the user's profile JSON and downloads the profile picture into app-private
 * storage. It retries up to three times, using the isImageDownloaded field as the success signal,
 * and then sends what=5 to the dashboard handler. In cover mode it walks the shared lyfelet
 * download queue and saves each cover image under a timestamped name, handing files over 175 KB to
 * CompressImage. It then writes the new name into the BookInformation table, removes the item from
 * the queue, deletes the previous cover, and sends what=11 to whichever lyfelet list fragment
 * handlers exist.
 */
package com.elvolor.lyfebucket.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.elvolor.lyfebucket.AllLyfeletsListFragment;
import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.CompressImage;
import com.elvolor.lyfebucket.DashboardActivity;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LoginActivity;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.MyLyfeletsListFragment;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.SharedLyfeletsListFragment;
import com.elvolor.lyfebucket.pojo.AllBookGetSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends IntentService
{

	/**
	 * Content length reported by the connection for the cover currently being downloaded; it is
	 * the divisor of the progress percentage.
	 */
	int lenghtOfFile;
	/**
	 * These three fields are used only by downloadImagetoPathLyfelet; downloadImagetoPath declares
	 * locals of the same names that shadow them.
	 */
	FileOutputStream fos;
	InputStream is;
	byte b[];
	private AllWebServiceReader aws;
	private SessionManager sessionManager;
	private DatabaseHandler handler;
	private SQLiteDatabase db;
	private final String TAG = "DownloadService";
	public static DownloadService service;
	/**
	 * Handed to bound clients by onBind so they can reach this running instance through
	 * ServiceBinder.getService.
	 */
	private final IBinder mBinder = new ServiceBinder();

	/**
	 * Reset at the start of every cover download, so values from one queue item never carry into
	 * the next.
	 */
	int count = 0;
	long total = 0;
	int progress = 0;
	/**
	 * Success signal for the profile retry loop: only downloadImagetoPath sets it true, after the
	 * whole stream is copied; every failure path sets it false.
	 */
	private boolean isImageDownloaded = false;

	@Override
	public IBinder onBind(Intent intent)
	{

		return mBinder;

	}

	public class ServiceBinder extends Binder
	{
		DownloadService getService() {
			return DownloadService.this;
		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		stopSelf();
		Date date = new Date();
		Log.e("DownloadService stop", date.getTime()+"");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Date date = new Date();
		Log.e("DownloadService start", date.getTime()+"");
		sessionManager = new SessionManager(this);
		aws = new AllWebServiceReader();
		// A fresh instance starts unmarked, so the retry loop in onHandleIntent always makes at
		// least one attempt.
		isImageDownloaded = false;
	}

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{

		// False selects the profile image download; true selects the lyfelet cover queue.
		if (LyfeBucketUtils.isForLyfeletDownload == false)
		{
			// retry the profile image download up to three times
			for (int i = 0; i < 3; i++)
			{
				// For example, fail, fail, succeed makes three calls, while a first-time success
				// makes one call and breaks on the next pass.
				if(!isImageDownloaded)
				{
					getUserDetails();
				}
				else
				{
					break;
				}
			}
			// Sent whether or not any attempt succeeded, once the retries are over.
			if(DashboardActivity.handlerDashboard != null)
			{
				Message message = Message.obtain();
				message.what = 5;
				DashboardActivity.handlerDashboard.sendMessage(message);
			}
			return;
		}
		else
		{
			if(LyfeBucketUtils.listLyfeletDownloadQueue != null)
			{
				// Walked from the end, since each cover that is saved leaves the queue.
				for (int j = LyfeBucketUtils.listLyfeletDownloadQueue.size() - 1; j >= 0; j--)
				{
					// The flag is raised and lowered around each single item, so it reads true
					// only while a cover is being fetched.
					LyfeBucketUtils.setLyfebucketSyncRunning(true);
					downloadImagetoPathLyfelet(LyfeBucketUtils.listLyfeletDownloadQueue
							.get(j));
					LyfeBucketUtils.setLyfebucketSyncRunning(false);
				}
			}
		}

	}

	private void getUserDetails()
	{
		// Profile endpoint plus user id; a null or malformed response makes the JSONObject
		// constructor throw, which the handlers below turn into a failed attempt.
		String response = aws
				.ReadService(LyfeBucketUtils.GET_PROFILE_DETAILS
						+ sessionManager.getUserId());

		try
		{
			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("status");

			Log.e("DownloadService response", status);

			if (status.equalsIgnoreCase("Success"))
			{
				String profileImage = jsonObject.getString("ProfileImage");
				Log.e("DownloadService image", profileImage);
				// Swaps the requested width for the screen width kept by LoginActivity, e.g.
				// "width=200" becomes "width=720" when that width is 720; URLs without the
				// substring are used as given.
				if(profileImage.contains("width=200"))
				{
					profileImage = profileImage.replace("width=200", "width="+LoginActivity.width);
				}

				downloadImagetoPath(profileImage);
			}
			else
			{
				isImageDownloaded = false;
			}

		}
		catch (JSONException jse)
		{
			isImageDownloaded = false;
			jse.printStackTrace();
		}
		catch (Exception e)
		{
			isImageDownloaded = false;
			e.printStackTrace();
		}

	}

	private void downloadImagetoPath(String url)
	{
		Log.e("DownloadService", "downloading profile image");

		double part = 0;
		double dwnld = 0;
		// One file per user id, e.g. user 42 gives profilepic_42.jpg, which each new download
		// replaces.
		String imgName = "profilepic_" + sessionManager.getUserId() + ".jpg";

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try
		{
			System.out.println("URL [" + url + "] - Name [" + imgName + "]");

			URL imageURL = new URL(url);
			URLConnection con = imageURL.openConnection();
			con.connect();

			int lenghtOfFile = con.getContentLength();

			Log.v("PROFILEPAGE", "lenghtOfFile = " + lenghtOfFile);
			// The old file must go first because the stream below opens in append mode; left in
			// place, the new bytes would be added after the old image.
			File f = new File(getFilesDir()+"/profilepic_" + sessionManager.getUserId() + ".jpg");
			if(f.exists())
			{
				f.delete();
			}
			FileOutputStream fos = openFileOutput(imgName, Context.MODE_APPEND);

			InputStream is = con.getInputStream();
			byte[] b = new byte[1024];

			int read;
			int total = 0;
			int progress = 0;
			// Bytes to megabytes rounded to two decimals, then split into twentieths: 2,500,000
			// bytes gives 2.5 MB and a step of 0.125 MB per 5%.
			double totalsize = lenghtOfFile;
			totalsize = (double) Math.round((totalsize / 1000000) * 100) / 100;
			double downloadedSize = totalsize / 20;
			Log.v("PROFILEPAGE", "total size = " + totalsize);
			Log.v("PROFILEPAGE", "download part = " + downloadedSize);
			while ((read = is.read(b)) != -1)
			{
				total += read;

				// Percent done; with the sizes above, 1,250,000 bytes read gives 50, so part is 10
				// and dwnld is 1.25 MB. These values only feed the log.
				int progress_temp = total * 100 / lenghtOfFile;

				if (progress_temp % 5 == 0 && progress != progress_temp)
				{
					progress = progress_temp;
					part = progress / 5;
					dwnld = part * downloadedSize;
					Log.v("PROFILEPAGE", "part = " + part
							+ " && progress = " + progress_temp + "%"
							+ "  && dwnld = " + dwnld);
				}

				fos.write(b, 0, read);
				baos.write(b, 0, read);

			}
			is.close();
			fos.close();
			baos.close();

			Log.e("DownloadService", "profile image downloaded");
			isImageDownloaded = true;
		}
		catch (Throwable t)
		{
			isImageDownloaded = false;
			t.printStackTrace();
		}
		System.gc();
	}

	private void downloadImagetoPathLyfelet(AllBookGetSet allBookGetSet) {
		double part = 0;
		double dwnld = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String url = allBookGetSet.getBookCoverImage();
		String imgName="";
		// A name is derived only for a non-empty URL that is not the literal text "null";
		// otherwise imgName stays empty.
		if(url != null && url.length()>0 && !url.equals("null")){
			// The last path segment becomes the name, e.g. ".../covers/My Book.png" gives "My
			// Book.png".
			String nameArray[] = url.split("/");
			String name = nameArray[nameArray.length - 1];
			imgName=name;
			try {
				// make the stored file name unique with a timestamp
				String baseFileName=FilenameUtils.getBaseName(imgName).replaceAll(" ","-");
				String extension = FilenameUtils.getExtension(FilenameUtils.getName(imgName));

				// The example above becomes "My-Book_<current millis>.png"; only the base name has
				// its spaces replaced with hyphens.
				imgName=baseFileName+"_"+ Calendar.getInstance().getTimeInMillis()+"."+extension;
			} catch (Exception e) {
				e.printStackTrace();
			}

			System.out.println("name: "+imgName);
			System.out.println("url: "+url);

		}

		try
		{
			System.out.println("URL [" + url + "] - Name [" + imgName + "]");

			URL imageURL = new URL(url);
			URLConnection con = imageURL.openConnection();
			con.connect();


			lenghtOfFile = con.getContentLength();

			Log.v(TAG, "lenghtOfFile = " + lenghtOfFile);
			File f = new File(getFilesDir()+"/" + imgName);
			if (f.exists())
			{
				f.delete();
			}
			File fileToStore = new File(getFilesDir()+"/" + imgName);
			fos = new FileOutputStream(fileToStore);

			is = con.getInputStream();
			b = new byte[1024];

			count = 0;
			total = 0;
			progress = 0;
			double totalsize = lenghtOfFile;
			totalsize = (double) Math.round((totalsize / 1000000) * 100) / 100;
			double downloadedSize = totalsize / 20;
			Log.v(TAG, "total size = " + totalsize);
			Log.v(TAG, "download part = " + downloadedSize);
			while ((count = is.read(b)) != -1)
			{
				total += count;

				// Percent of the reported length, e.g. 512,000 of 1,024,000 bytes gives 50.
				int progress_temp = (int) total * 100 / lenghtOfFile;

				if (progress_temp % 5 == 0 && progress != progress_temp)
				{
					progress = progress_temp;
					part = progress / 5;
					dwnld = part * downloadedSize;
					Log.v(TAG, "part = " + part + " && progress = "
							+ progress_temp + "%");

				}

				fos.write(b, 0, count);
				baos.write(b, 0, count);

			}
			is.close();
			fos.close();
			baos.close();
			
			File file = new File(getFilesDir()+"/" + imgName);

			long length = file.length();
			
			// The limit is 179,200 bytes: a 200 KB file (204,800 bytes) goes to CompressImage with
			// its path and name, while a 150 KB file is kept as downloaded.
			if (length > 175 * 1024)
			{
				new CompressImage(DownloadService.this, file.getAbsolutePath(), imgName);

			}
			try
			{
				// A new handler and database are opened for each item and closed after the update.
				handler = new DatabaseHandler(DownloadService.this);
				db = handler.getWritableDatabase();

				ContentValues cv = new ContentValues();
				// getFileupadateDate must hold a numeric string; otherwise Long.valueOf throws,
				// the update and the queue removal are skipped, and the item stays queued.
				cv.put("ContentUpdatedTime",
						Long.valueOf(allBookGetSet.getFileupadateDate()));
				// Only the bare file name is stored; readers resolve it against getFilesDir, as
				// this method does.
				cv.put("BookCoverImage", imgName);

				db.update("BookInformation", cv, "BookId=?",
						new String[]
								{ allBookGetSet.getMyBookId() });
				
				// Reached only after the update returns without throwing, so any item whose row
				// write fails stays in the queue.
				LyfeBucketUtils.listLyfeletDownloadQueue.remove(allBookGetSet);
				db.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				// Runs even when the database step threw; the old cover is removed only when a
				// non-empty name is recorded and it names an existing plain file.
				if (!(allBookGetSet.getOldCOverImage() == null || allBookGetSet
						.getOldCOverImage().equals("")))
				{
					File oldImage = new File(getFilesDir()+"/"
							+ allBookGetSet.getOldCOverImage());
					if (oldImage.exists() && !oldImage.isDirectory())
					{
						oldImage.delete();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		System.gc();
		// Each list fragment gets what=11 after every queue item, whether it succeeded or failed.
		if(AllLyfeletsListFragment.handler != null)
		{
			Message message = Message.obtain();
			message.what = 11;
			AllLyfeletsListFragment.handler.sendMessage(message);
		}
		if(MyLyfeletsListFragment.handler != null)
		{
			Message message = Message.obtain();
			message.what = 11;
			MyLyfeletsListFragment.handler.sendMessage(message);
		}
		if(SharedLyfeletsListFragment.handler != null)
		{
			Message message = Message.obtain();
			message.what = 11;
			SharedLyfeletsListFragment.handler.sendMessage(message);
		}
	}

}
