/*
 * Uploads one or more local files to a URL as a single multipart POST in the background, with an
 * optional horizontal progress dialog. The constructors collect file paths and options.
 * onPreExecute then shows the dialog on the UI thread, and doInBackground calls uploadFile. During
 * the transfer, uploadFile's progress listener publishes percentages that onProgressUpdate writes
 * into the dialog. The totalSize field is shared between uploadFile and that listener.
 * onPostExecute logs the result, which is the response body or null, and dismisses the dialog.
 */
package com.quarefen.totalbell.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPostGen extends AsyncTask<String, Integer, String> {

	private ProgressDialog pd;
	private String uploadUrl = "";
	/**
	 * Byte length of the whole multipart entity; the progress listener divides by it, so it must
	 * be set before the request runs.
	 */
	private long totalSize = 0;
	private long uploadSize = 0;
	/**
	 * Defaults to true, so the constructors without isDeleteFile clear the upload folder after a
	 * successful upload.
	 */
	boolean isDelete = true;
	private Context context;
	private List<String> uploadFileList = new ArrayList<String>();
	boolean progressbarOn = true;

	/**
	 * Wraps a single path into the upload list; the string is used as a file path, not a URL.
	 */
	public HttpMultipartPostGen(Context context, String uploadFile, boolean isShowDialog, String url) {
		this.context = context;
		uploadFileList.add(uploadFile);
		this.progressbarOn = isShowDialog;
		this.uploadUrl = url;
	}

	public HttpMultipartPostGen(Context context, String uploadFile, boolean isShowDialog, String url, boolean isDeleteFile) {
		this.context = context;
		uploadFileList.add(uploadFile);
		this.progressbarOn = isShowDialog;
		this.isDelete = isDeleteFile;
		this.uploadUrl = url;
	}

	/**
	 * A null list leaves the upload list empty, so doInBackground returns null without making a
	 * request.
	 */
	public HttpMultipartPostGen(Context context, List<String> uploadFile, boolean isShowDialog, String url) {
		this.context = context;
		if (uploadFile != null)
			uploadFileList.addAll(uploadFile);
		this.progressbarOn = isShowDialog;
		this.uploadUrl = url;
	}

	public HttpMultipartPostGen(Context context, List<String> uploadFile, boolean isShowDialog, String url, boolean isDeleteFile) {
		this.context = context;
		if (uploadFile != null)
			uploadFileList.addAll(uploadFile);
		this.progressbarOn = isShowDialog;
		this.isDelete = isDeleteFile;
		this.uploadUrl = url;
	}

	@Override
	protected void onPreExecute() {
		// pd stays null when the dialog is off; onProgressUpdate and onPostExecute check both the
		// flag and null before touching it.
		if (progressbarOn) {
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("Uploading...");
			pd.setCancelable(true);
			pd.show();
		}
	}

	@Override
	protected String doInBackground(String... strings) {
		String responseString = null;

		// With no paths there is no connection at all and the task's result is null.
		if (uploadFileList.size() > 0) {
			responseString = uploadFile();
		}
		return responseString;

	}

	private String getJson() {
		String jsonGem = "";
		for (int i = 0; i < uploadFileList.size(); i++) {
			File file = new File(uploadFileList.get(i));
			jsonGem += ",{" + "\"" + "name" + "\"" + ":" + "\"" + file.getName() + "\"" + "}";
		}
		if (jsonGem.length() > 2)
			jsonGem = jsonGem.substring(1);
		Log.e("test", "json " + jsonGem);
		return "[" + jsonGem + "]";

	}

	@SuppressWarnings("deprecation")
	private String uploadFile() {
		String responseString = null;

		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpContext localContext = new BasicHttpContext();
			HttpPost httppost = new HttpPost(uploadUrl);
			// Ten-second connect and read timeouts; hitting either one throws into the catch
			// below, which returns null.
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);

			CustomMultipartEntity entity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {

				@Override
				public void transferred(long num) {
					// Float division gives the fraction, because long/long would round down to 0
					// until the end: 512 of 2048 bytes gives 0.25, which becomes 25.
					publishProgress((int) ((num / (float) totalSize) * 100));
				}
			});
			// Paths that do not exist are skipped without notice, and every part goes under the
			// same field name "data"; if no file exists the POST is still sent.
			for (int i = 0; i < uploadFileList.size(); i++) {
				File file = new File(uploadFileList.get(i));
				if (file.exists())
					entity.addPart("data", new FileBody(new File(uploadFileList.get(i))));
			}

			// Read only after all parts are added and before execute, because the listener needs
			// the final total during the transfer.
			totalSize = entity.getContentLength();
			httppost.setEntity(entity);

			// Making server call
			HttpResponse response = httpclient.execute(httppost, localContext);
			// The body is read before the status check, so a non-2xx reply still consumes the body
			// but yields null.
			responseString = EntityUtils.toString(response.getEntity());
			// A refused upload keeps the files for the next try, as a failed one does.
			if (response.getStatusLine().getStatusCode() / 100 != 2) {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every exit, including the early null returns, so the client's connections
			// are always released.
			httpclient.getConnectionManager().shutdown();
		}
		Log.e("test", "文件上传成功");

		// Runs once the upload went through, on the uptag folder under the main folder, unless the
		// caller keeps the files.
		if (isDelete) {
			try {
				// Removes the whole uptag folder under the main folder, not only the listed files;
				// a failure here is only printed and the response is still returned.
				FileUtil.delFolder(Middle.Getupdatebasepath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return responseString;

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (progressbarOn && null != pd) {
			// progress[0] is the percentage from the listener, 0 to 100.
			pd.setProgress(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {

		// result is null after an exception, an empty file list or a non-2xx status.
		Log.e("test", "result: " + result);
		if (progressbarOn && null != pd) {

			pd.dismiss();
		}
	}

	@Override
	protected void onCancelled() {

	}
}
