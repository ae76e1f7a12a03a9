/*
 * Keeps the device media store's external audio table in step with the app's files.
 * insert_audio_meta adds a title and path row only when no row already has that title, and
 * delete_audio_meta removes rows by file path. update_audio_meta registers an inner receiver for
 * media scanner start and finish broadcasts, then announces external storage as mounted;
 * unregisterReceiver removes that receiver later. The optional Handler from the second constructor
 * is read only by that receiver.
 */
package com.quarefen.totalbell.cut;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

public class MyContentProvider{

	
	private Context context;
	private Handler handler=null;
	private ScanSdFilesReceiver scanReceiver;
	
	
	public MyContentProvider(Context context){
		this.context=context;
	}	
	
	public MyContentProvider(Context context,Handler handler){
		this.context=context;
		this.handler=handler;
	}	
	public void insert_audio_meta(Mp3Info mp3info){
				ContentResolver resolver = context.getContentResolver(); 
				ContentValues values = new ContentValues();		
				// The title lookup decides whether to insert: a count of zero means no row has
				// this title, so a second call with the same name adds nothing even if the path
				// differs.
				Cursor cursor=resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Audio.Media.TITLE}, "title=?",new String[]{mp3info.getMp3_name()}, null);
				System.out.println(cursor.getCount());
				if(cursor.getCount()==0){
					values.put(MediaStore.Audio.Media.TITLE, mp3info.getMp3_name());				
					values.put(MediaStore.Audio.Media.DATA, mp3info.getMp3_path());
					resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				}
				cursor.close();
	}
	
	public void delete_audio_meta(String mp3_url){
				ContentResolver resolver = context.getContentResolver(); 
				resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA+"=?", new String[]{mp3_url});
			}
	
	public void update_audio_meta(){
		        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
				filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
				// Scanner broadcasts carry a file URI, and a filter without a data scheme would
				// not match intents that have data.
				filter.addDataScheme("file");
				scanReceiver = new ScanSdFilesReceiver();
				context.registerReceiver(scanReceiver, filter);
				// The receiver is registered before this broadcast so that it is in place when the
				// scan it prompts sends its start and finish events.
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath())));
			}
	public void unregisterReceiver(){
		
		// Call this only after update_audio_meta, which sets scanReceiver and registers it.
		context.unregisterReceiver(scanReceiver);
	}
	
	private class ScanSdFilesReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
			}
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)&&handler!=null) {
			}			
		}

		
	}
	
	
}
