/*
 * Loads bitmaps for ImageViews from the network or from a file path, and keeps a PNG copy of each
 * fetched image in the happy_photo folder on external storage. The public load methods only pick a
 * fetch callback and pass it to one of the two private loadDrawable overloads. Each overload first
 * looks for a saved file named after the last path segment of the URL and shows it at once if
 * found. Otherwise a background thread runs the callback, saves the result and posts it to a
 * Handler on the calling thread, which shows it only if the view's tag still matches.
 */
package com.fenterix.verryhappyzone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.fenterix.verryhappyzone.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AsynImageLoader
{
	
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String,  SoftReference<Bitmap>>();
	private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
	private static final float round=0;
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/happy_photo";
	/**
	 * imageView may be null; the image is then still fetched and saved but shown nowhere.
	 */
	public Bitmap loadDrawableFromNet(final ImageView imageView,final String imageUrl){
		Bitmap bitmap=loadDrawable(imageView,imageUrl,
				new LoadCallBack() {
					
					@Override
					public Bitmap load(String url) {
						return loadImageFromNet(url);
					}
				});		
		return bitmap;
	}

	
	/**
	 * Works like the two-argument form, but dialog gets one empty message once the image is
	 * settled, from the cache path or after the download. dialog must not be null, and a failed
	 * download shows no placeholder.
	 */
	public Bitmap loadDrawableFromNet(final ImageView imageView,final String imageUrl,Handler dialog){
		Bitmap bitmap=loadDrawable(imageView, imageUrl,
				new LoadCallBack() {
					@Override
					public Bitmap load(String url) {
						return loadImageFromNet(url);
					}
				}, dialog);
		
		return bitmap;
	}
	
	
	/**
	 * url is a file path; the decoded image is copied into the album folder under its own file
	 * name, so a later call with a path ending in that name reads the copy instead.
	 */
	public Bitmap loadDrawableFromLocal(final ImageView imageView,final String url){
		Bitmap bitmap=loadDrawable(imageView,url, new LoadCallBack() {
			@Override
			public Bitmap load(String url) {
				return loadImageFromLocal(url);
			}
		});
		return bitmap;
	}
	
	
	private Bitmap loadDrawable(final ImageView imageView,final String imageUrl,final LoadCallBack load){
			String[] s = imageUrl.split("/");
			String filename = null;
			if (s.length > 0) {
				filename = s[s.length - 1];
		}
			String filepath = ALBUM_PATH + "/" + filename;
			File dirFile = new File(filepath);
			Bitmap bitmap1=null;
			// The view's tag holds the URL it was last given, so a reused view takes no late image
			// of an earlier URL.
			if(imageView!=null){
				imageView.setTag(imageUrl);
			}
			// A cached file is decoded and shown right away and returned. Otherwise this returns
			// null and the image is set later, from the handler, if the view still wants it.
			if (dirFile.exists()) {
				bitmap1 = BitmapFactory.decodeFile(filepath);
				if (bitmap1 != null) {
					bitmap1=getRoundedCornerBitmap(bitmap1, round);
					if(imageView!=null){
						imageView.setImageBitmap(bitmap1);
					}
				}
				} else {
					// A Handler made without a Looper binds to the calling thread's Looper, so
					// this method must run on such a thread, usually the UI thread, where
					// handleMessage then runs.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message message) {
							Bitmap bitmap = (Bitmap) message.obj;
							if (bitmap != null) {
								bitmap=getRoundedCornerBitmap(bitmap, round);
								if(imageView!=null&&imageUrl.equals(imageView.getTag())){
									imageView.setImageBitmap(bitmap);
								}
							}else {
								// A null result shows the empty_photo placeholder, read through
								// FileIO's context and not rounded.
								bitmap = BitmapFactory.decodeResource(FileIO.getContext().getResources(),
										R.drawable.empty_photo);
								if (imageView != null&&bitmap!= null&&imageUrl.equals(imageView.getTag())) {
									imageView.setImageBitmap(bitmap);
								}
							}
						}};
						new Thread() {
							@Override
							public void run() {
								// The fetch, the save and the logging run off the calling thread;
								// only the Message crosses back, carrying the bitmap or null.
								Bitmap bitmap = load.load(imageUrl);
								if (bitmap != null) {
									int width=bitmap.getWidth();
									int height=bitmap.getHeight();
									Log.d("path", ALBUM_PATH);
									Log.d("Thread===width", String.valueOf(width));
									Log.d("Thread===height", String.valueOf(height));
									String[] s = imageUrl.split("/");
									String filename = null;
									if (s.length > 0) {
										filename = s[s.length - 1];
									}
									try {
										// A failed save is only logged; the bitmap is still
										// delivered to the handler.
										saveFile(bitmap, filename);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								Message message = handler.obtainMessage(0, bitmap);
								handler.sendMessage(message);
							}
						}.start();
					}
		return bitmap1;
	}
	
	private Bitmap loadDrawable(final ImageView imageView,final String imageUrl,final LoadCallBack load, final Handler dialog){
			String[] s = imageUrl.split("/");
			String filename = null;
			if (s.length > 0) {
				filename = s[s.length - 1];
		}
			String filepath = ALBUM_PATH + "/" + filename;
			File dirFile = new File(filepath);
			Bitmap bitmap1=null;
			if(imageView!=null){
				imageView.setTag(imageUrl);
			}
			if (dirFile.exists()) {
				bitmap1 = BitmapFactory.decodeFile(filepath);
				if (bitmap1 != null) {
					bitmap1=getRoundedCornerBitmap(bitmap1, round);
					if(imageView!=null){
						imageView.setImageBitmap(bitmap1);
					}
				}
				// Sent even when the saved file fails to decode, so the listener is told in every
				// case.
				dialog.sendMessage(dialog.obtainMessage());
				} else {
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message message) {
							Bitmap bitmap = (Bitmap) message.obj;
							if (bitmap != null) {
								bitmap=getRoundedCornerBitmap(bitmap, round);
								if(imageView!=null&&imageUrl.equals(imageView.getTag())){
									imageView.setImageBitmap(bitmap);
								}
							}
							dialog.sendMessage(dialog.obtainMessage());
						}};
						new Thread() {
							@Override
							public void run() {
								Bitmap bitmap = load.load(imageUrl);
								if (bitmap != null) {
									int width=bitmap.getWidth();
									int height=bitmap.getHeight();
									Log.d("path", ALBUM_PATH);
									Log.d("Thread===width", String.valueOf(width));
									Log.d("Thread===height", String.valueOf(height));
									String[] s = imageUrl.split("/");
									String filename = null;
									if (s.length > 0) {
										filename = s[s.length - 1];
									}
									try {
										saveFile(bitmap, filename);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								Message message = handler.obtainMessage(0, bitmap);
								handler.sendMessage(message);
							}
						}.start();
					}
		return bitmap1;
	}
	
	/**
	 * Any URL or IO error is only logged. The stream then stays null and is passed on to decodeStream.
	 * The picture is fetched once, and its stream is closed after decoding.
	 */
	public Bitmap loadImageFromNet(String url){
		InputStream in=null;
		try {
			URL address=new URL(url);
			in=(InputStream) address.getContent();
			if(in==null){
				Log.d("msg", address.toString());
			}
			
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap=BitmapFactory.decodeStream(in);
		try {
			if(in!=null){
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public Bitmap loadImageFromLocal(String path){
		return BitmapFactory.decodeFile(path);
	}
	
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			// mkdir creates only the last folder, so the external storage root must already exist.
			dirFile.mkdir();
		}
		String filepath = ALBUM_PATH + "/" + fileName;
		File myCaptureFile = new File(filepath);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// PNG is lossless, so the quality value 80 has no effect; an existing file of the same
		// name is overwritten.
		bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
		bos.flush();
		bos.close();
		Log.d("save", filepath + "==ok");
	}
	
	/**
	 * Scales bm to the screen width less 20 pixels and keeps its aspect ratio. Example:
	 * screenWidth 720 gives 700, and a 350x200 bitmap scales by 2.0 to 700x400.
	 * Constants.screenWidth must be set first, because at its default of 0 the width would be -20,
	 * which createScaledBitmap rejects.
	 */
	public static Bitmap scoreBmp(Bitmap bm) {
		int bm_width = bm.getWidth();
		int bm_height = bm.getHeight();
		int view_width = Constants.screenWidth - 20;
		float scaleWidth = (float) view_width / (bm_width);
		int ok_height = (int) (bm_height * (scaleWidth));
		Bitmap resizeBitmap = Bitmap.createScaledBitmap(bm, view_width,
				ok_height, true);
		Log.d("resizeBitmap===width", String.valueOf(resizeBitmap.getWidth()));
		Log.d("resizeBitmap===height",String.valueOf(resizeBitmap.getHeight()));
		return resizeBitmap;
		
	}
	
	/**
	 * Draws a rounded rectangle inset one pixel on every side as a mask, then draws the source
	 * through it with SRC_IN. With roundPx 0, as used here, the mask is a plain rectangle, so the
	 * result is the source with its outer one-pixel border made transparent. The color only shapes
	 * the mask and never shows.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), 
		Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(output); 
		final int color = 0xff424242; 
		final Paint paint = new Paint(); 
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); 
		final RectF rectF = new RectF(1, 1, bitmap.getWidth()-1, bitmap.getHeight()-1); 
		paint.setAntiAlias(true); 
		canvas.drawARGB(0, 0, 0, 0); 
		paint.setColor(color); 
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint); 
		// keep only the source pixels that fall inside the rounded mask
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
		canvas.drawBitmap(bitmap, rect, rect, paint); 
		return output; 
	}
	/**
	 * The fetch strategy that runs on the background thread; returning null marks the load as
	 * failed.
	 */
	private interface LoadCallBack{
		public Bitmap load(String url);
	}
}
