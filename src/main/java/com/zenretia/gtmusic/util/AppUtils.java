/*
 * Holds static helpers shared by activities: an SD card check, a chance-based rating prompt, file
 * creation under an existing top-level directory, a download dialog, and an ISO-8859-1 to GBK
 * re-decode. getPrefFlag and setPrefFlag use the prefs field that showRatingIfDue assigns, so they
 * need that call first. buildDownloadDialog returns null until downloadUri is set, and it reads
 * dialogTitle and dialogMessage when it builds.
 */
package com.zenretia.gtmusic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Random;

public class AppUtils {
	
	/**
	 * Read by buildDownloadDialog, and again by DownloadClickListener when the button is clicked.
	 */
	public static Uri downloadUri = null;
    public static String dialogTitle;
    public static String dialogMessage;
    
    private static final String appDir;
    /**
     * Null until showRatingIfDue assigns the calling activity's preferences.
     */
    private static SharedPreferences prefs; 
    private static Random random = new Random();
    private static boolean ratingShown = false;
    private static CharsetEncoder isoEncoder = Charset.forName("ISO-8859-1").newEncoder();
    private static CharsetDecoder gbkDecoder = Charset.forName("GBK").newDecoder();
    
    static {
    	appDir = Environment.getExternalStorageDirectory().getPath() + "/examplemusicplayer/";
    }    
    
	public static boolean checkSdCard(Context context) {
		// When storage is not mounted, the user gets a long toast and the method returns false.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "Please mount your SD card first!",
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	public static boolean showRatingIfDue(int randomness, Activity activity) {
		boolean shown = false;
		// Each call replaces prefs with the preferences of the activity passed in.
		prefs = activity.getPreferences(Context.MODE_PRIVATE);
		if (!getPrefFlag("USER_RATING_DONE")  
		&& randomChance(randomness)) {
			Logger.logError("rating:", "run");
			activity.showDialog(10001);
			shown = true;
		}
		return shown;
	}

	public static boolean randomChance(int randomness) {
		// The remainder is 0 for multiples of randomness, whether negative or positive, so 5 gives
		// roughly a 1 in 5 chance. A value of 1 always returns true, and 0 throws
		// ArithmeticException.
		return random.nextInt()%randomness==0; 
		
	}
	
	public static boolean ensureFileExists(String fileName) {
		File f = new File(fileName);
		if (f.exists()) {
			return true;	
		}
		// Only create the file when its top-level directory already exists
		int s = fileName.indexOf('/', 1);
		if (s < 1) {
			return false;
		}
		// For /sdcard/music/a.mp3, s is 7 and /sdcard must exist; then the music folder and the
		// file are created. A name without a second slash returns false.
		fileName = fileName.substring(0, s);
		File d = new File(fileName);
		if (d.exists()) {
			// The result of mkdirs is ignored. If the parent is still missing, createNewFile
			// throws IOException, which is logged and gives false.
			f.getParentFile().mkdirs();
			try {
				return f.createNewFile();
			} catch (IOException e) {
				Logger.logErrorException("ensureFileExists", "File creation failed", e);
				return false;
			}
		}
		else {
			return false;
		}
	}

	public static boolean getPrefFlag(String flag) {
		// An absent flag reads as false.
		return prefs.getBoolean(flag, false);
	}
	
	public static void setPrefFlag(String flag) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(flag, true);
		editor.commit();
	}
	
	public static Dialog buildDownloadDialog(Activity activity) {

		if (downloadUri == null) {
			return null;
		}
		
		return new AlertDialog.Builder(activity)
		.setTitle(dialogTitle)
		.setMessage(dialogMessage)
		.setPositiveButton("Download", new DownloadClickListener(activity))
		.setNegativeButton("Later", new LaterClickListener(activity))
		.create();
	}

	// Reinterprets text that was decoded as ISO-8859-1 as GBK; returns the input unchanged on failure
	public static String reencodeGbk(String s) {
		try {
			// Characters outside ISO-8859-1, or bytes that are not valid GBK, throw, so s comes
			// back unchanged.
			ByteBuffer bb = isoEncoder.encode(CharBuffer.wrap(s));
			CharBuffer cb = gbkDecoder.decode(bb);
			return cb.toString(); 
		}
		catch (Exception e) {
			return s;
		}
	}
}
