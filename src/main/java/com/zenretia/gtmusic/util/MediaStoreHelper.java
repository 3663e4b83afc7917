/*
 * Registers an audio file with the media store as a ringtone. addToMediaStore first tries to flag
 * an existing row for the same file path. Only when that yields no URI does it insert a new row
 * with the title, the path, the ringtone and music flags and an MP3 type.
 */
package com.zenretia.gtmusic.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

public class MediaStoreHelper {
	
	public static Uri addToMediaStore(ContentResolver resolver,String filePath,String title){
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		// Only IS_RINGTONE is changed on an existing row; its title is left as it is.
		Uri result = updateExistingAudio(resolver,filePath,values);
		if (result == null) {
			//不能更新我们的媒体信息,所以我们不得不插入它
			 result = insertAudio(resolver,filePath,title,true, false, false);
			 return result;
		}
		
		return result;
	}
	
	private static Uri insertAudio(ContentResolver resolver,String fileName, String title, boolean isRingtone,
			boolean isNotification, boolean isAlarm){
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.Audio.Media.DATA, fileName);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);
		values.put(MediaStore.Audio.Media.IS_ALARM, isAlarm);
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		
		// The content URI is chosen from the file path, the same way as in the lookup.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(fileName);
		return resolver.insert(uri, values);
	}
	
	
	private static Uri updateExistingAudio(ContentResolver resolver,String fileName, ContentValues values){
		Cursor cursor = null;
		try {
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(fileName);
			cursor = resolver.query(uri,new String[]{BaseColumns._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{fileName}, null);
			// Exactly one match is updated; zero or several rows fall through to null, which makes
			// the caller insert.
			if(cursor.getCount() == 1){
				cursor.moveToFirst();
				int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
				int updatedRows = resolver.update(uri, values, BaseColumns._ID + '=' + id, null);
				if(1 == updatedRows){
					// The row URI is built by appending the id, e.g. id 42 gives the content URI
					// plus "/42".
					return Uri.parse(uri.toString() + "/" + id);
				}
			}
		} catch (Exception e) {
			// Any failure, including a null cursor, is printed and ends with null.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return null;
	}
}
