/*
 * Downloads an image on a background thread, reduces it to a 50 by 50 thumbnail and posts it to a
 * Handler. doInBackground runs loadThumbnail, which fetches through downloadBitmap and
 * decodeBitmap; onPostExecute passes the result to deliverResult on the UI thread. Task parameters
 * are ignored; the URL comes from the constructor.
 */
package org.zx.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader extends AsyncTask{
	String url = null;
	Handler handler = null;
	
	public BitmapLoader(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}
	
	/**
     * Download a Bitmap
     * 
     * @return a new Bitmap, or null if it couldn't be downloaded
     */
	Bitmap downloadBitmap() {
        HttpURLConnection conn = null;
        
        try {
    		conn = (HttpURLConnection) new URL(url).openConnection();
    		// Up to 30 seconds to connect and 10 seconds between reads; a timeout is caught below
    		// and yields null.
    		conn.setConnectTimeout(30000);
    		conn.setReadTimeout(10000);
    		conn.setRequestMethod("GET");
    		// 允许输入流
    		conn.setDoInput(true);
    		// 不允许输出流
    		conn.setDoOutput(false);
    		
    		
    		
            InputStream is = conn.getInputStream();
            return decodeBitmap(is);
          } catch (Exception e) {
              e.printStackTrace();
          } finally {
        	  	// Runs only after decodeBitmap has read the stream, since the return value is
        	  	// computed before finally executes.
        	  	if (conn != null) {
        	  		conn.disconnect();	
        	  	}
          }
        
          return null;
    }
	
	Bitmap decodeBitmap(InputStream is) {
		Bitmap result = null;
		try {
			BufferedInputStream stream = new BufferedInputStream(is);
			stream.mark(0);
			
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = false;
		    result = BitmapFactory.decodeStream(stream, null, options);

		    is.close();
			stream.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	 
	protected Bitmap loadThumbnail(String ...args) {
		 Bitmap thumb = downloadBitmap();
		 // A bitmap already 50 pixels wide keeps its size; any other is scaled and center-cropped
		 // to 50 by 50.
		 if (thumb != null && thumb.getWidth() != 50) {
        	 thumb = ThumbnailUtils.
        			 extractThumbnail(thumb, 50, 50);
         }
		 return thumb;
	 }
	
	protected void deliverResult(Bitmap result) {
		
		Message msg = handler.obtainMessage();
		msg.obj = result;
		// The receiver can match the message to its request by comparing arg1 with its own URL's
		// hashCode; obj is null when download or decoding failed.
		msg.arg1 = url.hashCode();   // fill in hashcode
		handler.sendMessage(msg);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadThumbnail();
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Bitmap)result);
	}
	
	
	
}
