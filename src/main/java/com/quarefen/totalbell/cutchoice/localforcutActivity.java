/*
 * Reads the title and file path of each external audio entry from the media store into mp3list,
 * sorted by title, then shows one row per entry. A row's position indexes mp3list, and a tap
 * passes that entry's title and path to MusicEditActivity as "name" and "filename".
 */
package com.quarefen.totalbell.cutchoice;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarefen.totalbell.R;
import com.quarefen.totalbell.cut.MusicEditActivity;
import com.quarefen.totalbell.cut.Mp3Info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the device's audio from the media store; a tap opens the cutter on that file. With no
 * audio it says so and closes.
 */
public class localforcutActivity extends Activity {
	ListView ring;
	TextView foldertitle;
	List<Mp3Info> mp3list = new ArrayList<Mp3Info>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadforcut);
		ring = (ListView) findViewById(R.id.ring);
		foldertitle = (TextView) findViewById(R.id.foldertitle);
		foldertitle.setText(getResources().getString(R.string.cutforlocal));
		getmusicFromMedia();
		// This branch is also reached when the query returns no cursor, since mp3list then stays
		// empty; return keeps initData from running on a finishing screen.
		if (mp3list.size() == 0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.nolocal), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		initData();
	}

	private void getmusicFromMedia() {
		// Column 0 is TITLE and column 1 is DATA, matching the indexes read below.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA }, null, null,
				MediaStore.Audio.Media.TITLE);
		if (cursor == null) {
			return;
		}
		// moveToNext starts before the first row, so every row is read, and an empty cursor adds
		// nothing.
		while (cursor.moveToNext()) {
			mp3list.add(new Mp3Info(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
	}

	private void initData() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Rows are built in mp3list order, so the click handler can use position as an index into
		// it.
		for (int i = 0; i < mp3list.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.music);
			map.put("ItemText", mp3list.get(i).getMp3_name());
			listItem.add(map);
		}
		ring.setAdapter(new SimpleAdapter(this, listItem, R.layout.folderitem,
				new String[] { "ItemImage", "ItemText" }, new int[] { R.id.img, R.id.title }));
		ring.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(localforcutActivity.this, MusicEditActivity.class);
				intent.putExtra("name", mp3list.get(position).getMp3_name());
				intent.putExtra("filename", mp3list.get(position).getMp3_path());
				startActivity(intent);
			}
		});
	}
}
