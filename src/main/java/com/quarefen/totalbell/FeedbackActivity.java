/*
 * Clicking send trims the typed text, writes it as UTF-8 to a new file named by the current time
 * in milliseconds, then starts an HttpMultipartPostGen on that file's path, aimed at
 * Middle.updataurl followed by the package name and ".feedback".
 */
package com.quarefen.totalbell;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.HttpMultipartPostGen;
import com.quarefen.totalbell.util.Middle;

/**
 * Takes the user's feedback, keeps it as a file in the feedback folder and uploads that file.
 */
public class FeedbackActivity extends BaseActivity {
	EditText feedback_txt;
	Button feedback_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		feedback_txt = (EditText) findViewById(R.id.feedback_txt);
		feedback_send = (Button) findViewById(R.id.feedback_send);
		feedback_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = feedback_txt.getText().toString().trim();
				// Blank or whitespace-only input shows the nofeedback toast, and no file is
				// written.
				if (text.length() == 0) {
					Toast.makeText(FeedbackActivity.this, R.string.nofeedback, Toast.LENGTH_SHORT).show();
					return;
				}
				// The file name is appended straight to the returned folder path, so that path
				// must end with a separator.
				String path = FileUtil.createFolders(Middle.GetFankuiFolder()) + System.currentTimeMillis() + ".xml";
				try {
					FileUtil.createFile(path, text);
				} catch (Exception e) {
					e.printStackTrace();
				}
				HttpMultipartPostGen post = new HttpMultipartPostGen(FeedbackActivity.this, path, true,
						Middle.updataurl + getPackageName() + ".feedback", true);
				post.execute();
				// The field is cleared and the feedbacksent toast is shown right after execute
				// returns.
				feedback_txt.setText("");
				Toast.makeText(FeedbackActivity.this, R.string.feedbacksent, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
