/*
 * Runs a splash screen that, on a background task, loads a site list from a bundled JSON asset
 * into the WebsiteSeribale singleton, copies asset folders and a wallpaper zip to storage, and
 * times each site with a parallel GET. Each timing task posts a "url|||millis" message to the
 * main-thread handler, which counts replies, keeps the sites that loaded and shows progress. When
 * every site has replied, or a 30-second timer fires, a FORINTENT message sorts the loaded sites
 * fastest first and starts MainActivitys with their names, icons, URLs and titles. The static
 * bMainCalled flag lets that happen once, and with no network the main screen opens with empty
 * lists.
 */
package com.quarefen.totalbell;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarefen.seriable.Website;
import com.quarefen.seriable.WebsiteSeribale;
import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.Middle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GuidActivity extends BaseActivity {
	ImageView bit;
	boolean Initialization = false;
	String assetpic = "image";
	String main_name;
	String main_url;
	String main_weburl;
	String main_ringtonename;
	String picdir;
	String reglexdir;
	String reglex = "XmlforAnalytical";
	List<String> morename = new ArrayList<String>();
	List<String> moreicon = new ArrayList<String>();
	List<String> weburls = new ArrayList<String>();
	List<String> ringtonename = new ArrayList<String>();

	private static final int MIN_INTERVAL_TIME = 3;
	Timer timer = new Timer();
	Boolean first;
	/**
	 * Message codes for the handler: FORCHECKWEB carries one site's timing result and FORINTENT
	 * opens the main screen; any code other than FORINTENT is handled as a timing result.
	 */
	public static final int FORINTENT = 1001;
	public static final int FORCHECKWEB = 1002;
	public static final int PAIXU = 1003;

	int fastsize = 0;
	TextView tv_webload;
	ArrayList<Website> webSiteList = new ArrayList<Website>();
	/**
	 * Connect timeout in milliseconds given to each site check; iWebTimeOutTotal is this times the
	 * site count, e.g. 8 sites give 12000, and here it is only logged.
	 */
	public static final int iWebTimeOut = 1500;
	public static int iWebTimeOutTotal = 0;
	/**
	 * iWebSiteCount counts timing replies and is reset in onCreate; when it reaches
	 * iWebSiteCountTotal, set from the singleton's size in initdata, the main screen opens.
	 */
	public static int iWebSiteCount = 0;
	public static int iWebSiteCountTotal = 0;
	/**
	 * Static guard so FORINTENT starts the main screen once, even though both the last reply and
	 * the 30-second timer send it; onCreate resets it so a new splash can run again.
	 */
	public static boolean bMainCalled = false;
	private static int iM=0;

	long cha;
	long cha2;
	String strRex2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guid);
		bit = (ImageView) findViewById(R.id.bit);
		Animation a = AnimationUtils.loadAnimation(this, R.anim.splash);
		bit.startAnimation(a);
		first = true;
		picdir = Middle.GetmianCollect();
		reglexdir = Middle.Getregular();
		tv_webload = (TextView) findViewById(R.id.tv_webload);
		iWebSiteCount = 0;
		bMainCalled = false;
		new LoadAsyncTask().execute();
	}

	/**
	 * Extracts the bundled wallpaper zip into the main folder, keeping entry paths. Directory
	 * entries are created, and file entries are written only if the target is absent, so
	 * isCover=true deletes each target first to force a rewrite while false keeps existing files.
	 * Any exception stops extraction with no report.
	 */
	private void adUnZip(boolean isCover) {
		String strDestFolder = Middle.GetMainfolder();
		try {
			InputStream in = this.getResources().getAssets()
					.open("total_wallpaper.zip");
			ZipInputStream inZip = new ZipInputStream(in);
			ZipEntry zipEntry = null;
			String szName = "";
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();
				if (zipEntry.isDirectory()) {
					String folderPath = strDestFolder + "/" + szName;
					Log.e("test", "szName " + szName + " folderPath "
							+ folderPath);
					File folder = new File(folderPath);
					folder.mkdirs();

				} else {
					String folderPath = strDestFolder + "/" + szName;
					Log.e("test", "szName " + szName + " folderPath "
							+ folderPath);
					File outputFile = new File(folderPath);
					if (isCover) {
						try {
							outputFile.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (!outputFile.exists()) {
						outputFile.createNewFile();
						FileOutputStream out = new FileOutputStream(outputFile);
						int len = 0;
						byte[] buffer = new byte[1024];
						// read the data from ZIP file
						// and write the data to file on Android phone
						while ((len = inZip.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							out.flush();
						}
						out.close();
					}
				}
			}
			inZip.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the load task's thread. The asset holds JSON despite its extension and is parsed
	 * with Gson, and its sites are appended to the singleton. The total count must be set before
	 * the checks start, because the handler compares replies against it.
	 */
	private void initdata() {
		WebsiteSeribale mWebsiteSeribale = WebsiteSeribale.getInstance();
		mWebsiteSeribale.clearWebsite(); //从setitemforjson.xml取数据进入单例对象前，先clear，以免多次插入
		Gson gson = new Gson();
		String textjson = "";
		try {
			textjson = inputStream2String(this.getResources().getAssets()
					.open("setitemforjson.xml"));
			Log.e("textjson", textjson);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("error", "异常");
		}
		// An empty string here makes Gson return null, so the asset must be readable for the next
		// line to work.
		WebsiteSeribale loaded = gson.fromJson(textjson,
				new TypeToken<WebsiteSeribale>() {	}.getType());
		WebsiteSeribale.getInstance().mWebsite.addAll(loaded.mWebsite);
		
		iWebSiteCountTotal = getWebSiteCount();
		iWebTimeOutTotal = iWebSiteCountTotal * iWebTimeOut;
		Log.v("zxl","onCreate iWebTimeOutTotal="+iWebTimeOutTotal);
		
		Boolean bConn = FileUtil.isNetworkAvailable(this);
		if(bConn)
		{
			checkwebsiteAsync();
		}else
		{
			// With no network there is nothing to time: the main screen opens with no sites.
			sendMessage(FORINTENT, "");
		}
	}
	
	
	/**
	 * Checks each site in turn with getWebFile, marks it reachable or not, removes the failures
	 * from the singleton and sorts the rest by the load time getWebFile stored in each tag.
	 * fastsize becomes the count of reachable sites, e.g. 10 sites with 3 failures give 7.
	 */
	private void checkwebsite(){
		WebsiteSeribale mWebsiteSeribale = WebsiteSeribale.getInstance();
		notworksites.clear();
		for (int i=0; i< mWebsiteSeribale.getmWebsiteSize(); i++) {
			Website mWebsite = mWebsiteSeribale.getWebsite(i);
			Log.v("zxl", i+" mWebsite.getUrl() = "+mWebsite.getUrl());
			if(getWebFile(mWebsite.getUrl(), i)){
				Log.v("zxl", i+" id ok ");
				mWebsite.setNetok("true");
			}else{			
				Log.v("zxl", i+" id not ok ");
				notworksites.add(mWebsite);
				mWebsite.setNetok("false");
			}

		}

		fastsize = mWebsiteSeribale.getmWebsiteSize() - notworksites.size();

		// Failures are removed only after the scan, so the index-based loop above is not shifted
		// while it runs.
		for (int s = 0; s < notworksites.size(); s++) {
			mWebsiteSeribale.mWebsite.remove(notworksites.get(s));
		}
		
		Collections.sort(mWebsiteSeribale.mWebsite, new Sort());
	}

	/**
	 * Sites that failed in checkwebsite; cleared at the start of each check so earlier failures do
	 * not carry over.
	 */
	ArrayList<Website> notworksites = new ArrayList<Website>();
	long time1;
	long time2;
	Date mdata1;
	Date mdata2;
	
	long time3;
	Date mdata3;

	
	/**
	 * Starts one CheckWebSiteTask per site on the shared thread pool, each given the URL and the
	 * 1500 ms timeout as a string, then arms a one-shot 30-second fallback; time1 marks when the
	 * checks started.
	 */
	private void checkwebsiteAsync(){
		WebsiteSeribale mWebsiteSeribale = WebsiteSeribale.getInstance();
		notworksites.clear();
		for (int i=0; i< mWebsiteSeribale.getmWebsiteSize(); i++) {
			Website mWebsite = mWebsiteSeribale.getWebsite(i);
			Log.v("zxl", i+" mWebsite.getUrl() = "+mWebsite.getUrl());
			Object[] arrParams = new Object[2];
			arrParams[0] = mWebsite.getUrl();
			arrParams[1] = ""+iWebTimeOut;
			CheckWebSiteTask  dTask = new CheckWebSiteTask();
			// Side by side, so no check waits for the loader or for a slower site.
			dTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrParams);
		}
		
		time1 = System.currentTimeMillis();
		// after 30 seconds go on with the sites checked so far, or quit if none loaded
		TimerTask mytask = new TimerTask(){
	        @Override
	        public void run(){
	        	Log.v("zxl","---------> calling FORINTENT");
	        	// A splash that has already opened the main screen, or closed, has nothing left to do.
	        	if (isFinishing()) {
	        		return;
	        	}
	        	// Runs on the timer's thread; FORINTENT goes through the handler so the main
	        	// screen is opened on the main thread. If no site has loaded yet, the splash just
	        	// closes.
	        	if(webSiteList.size() >= 1)
				{
	        		sendMessage(FORINTENT, "");
				}else
				{
					finish();
				}
	        }
	    };
	    new Timer().schedule(mytask, 30000L);
	    Log.v("zxl","---------> Timer scheduled iWebTimeOut="+iWebTimeOut);
	}
	
	
	/**
	 * Created as a field of the activity, so it is bound to the main looper: messages from the
	 * loader, the check tasks and the timer are all handled on the main thread, where the counters
	 * and lists are changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				String strTmp = (String)msg.obj;
				String[] strArray = strTmp.split("\\|\\|\\|");
				// Counted before the payload is checked, so a malformed or unknown-URL reply still
				// moves the count toward the total.
				iWebSiteCount++;
				Log.v("zxl","FORCHECKWEB strTmp="+strTmp);
				Log.v("zxl","FORCHECKWEB iWebSiteCount="+iWebSiteCount);
				long time2 = System.currentTimeMillis();
				long timeout = time2 - time1;
				
				if (strArray.length == 2) {
					Log.v("zxl","FORCHECKWEB strArray="+strArray[0]);
					Log.v("zxl","FORCHECKWEB strArray="+strArray[1]);
					
					
					Website website = getWebSite(strArray[0]);
					if(website != null)
					{
						
				
						String strTmp1 = "";						
						strTmp1 = strTmp1+iWebSiteCount+"/"+iWebSiteCountTotal+"\r\n";
						strTmp1 = strTmp1+" "+getWebSiteName(website.getUrl())+"\r\n";
						//if timeout occur, 
						if(strArray[1].startsWith("-"))
						{
							strTmp1 = strTmp1+getResources().getString(R.string.txt_loaded_failed);
						}
						else
						{
							website.setTag(strArray[1]);
							webSiteList.add(website);
							strTmp1 = strTmp1+getResources().getString(R.string.txt_loaded_successfully);
						}
						Log.v("zxl","strTmp1="+strTmp1);
						tv_webload.setText(strTmp1);
					}
				}
				
				// When the last expected reply arrives, the main screen opens without waiting for
				// the timer.
				if(iWebSiteCount == iWebSiteCountTotal)
				{
					Log.v("zxl", "========= bTimeOver called and FORINTENT");
					GuidActivity.this.sendMessage(FORINTENT,"");
				}
				
				break;		
			case FORINTENT:
				Log.v("zxl","----> FORINTENT called size = "+webSiteList.size());				
				if(!bMainCalled)
				{
					bMainCalled = true;
					// The pages below fastsize are marked as reachable ones.
					fastsize = webSiteList.size();
					// Sorts fastest first, so index 0 holds the shortest load time, and the four
					// lists below keep that order.
					Collections.sort(webSiteList, new Sort());
					for (int i = 0; i < webSiteList.size(); i++) {
						Log.v("zxl","----> FORINTENT called i = "+i+" url="+webSiteList.get(i).getUrl()+" tag="+webSiteList.get(i).getTag());
						Website mWebsite = webSiteList.get(i);
						morenamemid.add(mWebsite.getNetName());
						moreiconmid.add(mWebsite.getIcon());
						weburlsmid.add(mWebsite.getUrl());
						ringtonenamemid.add(mWebsite.getTitle());
					}					
					
					Boolean bConn = FileUtil.isNetworkAvailable(GuidActivity.this);
					Intent intent = new Intent(GuidActivity.this,
							MainActivitys.class);
					intent.putStringArrayListExtra("morename",
							(ArrayList<String>) morenamemid);
					intent.putStringArrayListExtra("moreicon",
							(ArrayList<String>) moreiconmid);
					intent.putStringArrayListExtra("weburls",
							(ArrayList<String>) weburlsmid);
					intent.putStringArrayListExtra("ringtonename",
							(ArrayList<String>) ringtonenamemid);
					// The network is checked again here; without it fastsize is sent as 0 whatever
					// was loaded.
					if(bConn)
					{
						intent.putExtra("fastsize", fastsize);
					}else
					{
						intent.putExtra("fastsize", 0);
					}
					overridePendingTransition(R.anim.zoomins, R.anim.zoomout);
					startActivity(intent);
					// Once the splash is finishing, the pending timer returns early through
					// isFinishing.
					finish();
				}// end if !bMainCalled
				
				break;
			}

		}

	};

	List<String> morenamemr = new ArrayList<String>();
	List<String> moreiconmr = new ArrayList<String>();
	List<String> weburlsmr = new ArrayList<String>();
	List<String> ringtonenamemr = new ArrayList<String>();

	/**
	 * Filled once in FORINTENT in sorted order and passed as the intent's string lists; the casts
	 * rely on them being ArrayLists.
	 */
	List<String> morenamemid = new ArrayList<String>();
	List<String> moreiconmid = new ArrayList<String>();
	List<String> weburlsmid = new ArrayList<String>();
	List<String> ringtonenamemid = new ArrayList<String>();
	
	String[] sP;

	/**
	 * Compiles the pattern on each call, case-insensitive, and returns a matcher that has not
	 * searched yet; the caller must call find or matches.
	 */
	public static Matcher regMatch(String strContent, String strRegex) {
		Pattern pattern = Pattern.compile(strRegex,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(strContent);
		return matcher;
	}

	String strPage;
	
	/**
	 * Can be called from any thread; the message is queued on the handler's main-thread looper
	 * with the string as its obj.
	 */
	private void sendMessage(int what, String strMsg)
	{
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj  = strMsg;
        handler.sendMessage(msg);
	}

	/**
	 * Joins the lines with no separator, so line breaks are dropped; on an IOException the text
	 * read so far is returned. The stream is left open.
	 */
	String inputStream2String(InputStream is) {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		try {
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * Copies the stream into the file in 8 KB chunks and closes both; the file is returned even
	 * when the copy failed, so the result does not show success.
	 */
	public File inputstreamtofile(InputStream ins, File file) {
		try {
			OutputStream os = new FileOutputStream(file);
			int bytesRead = 0;
			byte[] buffer = new byte[8192];
			while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			os.close();
			ins.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Times one GET with a 1 second connect timeout and stores the result as the tag of the
	 * singleton site at index poi: elapsed millis on success, 10000 on any failure, so failed
	 * sites sort last. It overwrites the time1 field that checkwebsiteAsync also sets.
	 */
	public boolean getWebFile(String strURL, int poi) {
		
		mdata1 = new Date();
		time1 = mdata1.getTime();
		Log.v("zxl",strURL);
		boolean bOK =false;		
        try {
        	URL url= new URL(strURL);
            HttpURLConnection conn=(HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            String location=conn.getRequestProperty("location");
            // getResponseCode already sends the request and reads the status, so the connect call
            // after it has no further effect.
            int resCode=conn.getResponseCode();
            
            conn.connect();
            InputStream stream=conn.getInputStream();
            byte[] data=new byte[102400];
            int length=stream.read(data);
            String str=new String(data,0,length);
            conn.disconnect();
            Log.v("zxl",strURL+"  length = "+length+"=="+"--resCode-"+resCode+"--"+location);
            stream.close();
            
            // Only the first read counts; it must return more than 200 bytes.
            if(length > 200)
            {
            	bOK = true;
            }
                
       }catch(Exception ee) {
    	   Log.v("zxl","ee:"+ee.getMessage()+"=="+String.valueOf(ee.getMessage()).contains("ECONNRESET"));
    	   if(String.valueOf(ee.getMessage()).contains("ECONNRESET"))
    	   {
    		   //connection reset
    		   bOK = false;
    	   }
       }
		 mdata2 = new Date();
		 if(bOK){
		  time2 = mdata2.getTime()-time1;
		 }else{
			 time2 = 10000;
		 }
		 
		 WebsiteSeribale mWebsiteSeribale = WebsiteSeribale.getInstance();
		 Website mWebsite = mWebsiteSeribale.getWebsite(poi);
		 mWebsite.setTag(""+time2);
		 Log.e("msms",strURL+"=="+bOK+"==="+time2);
		return bOK ;
	}
	
	/**
	 * @param strURL
	 * @param iTimeOut
	 * @return the load time in milliseconds, or -1000 if the site failed
	 */
	public long getWebSite(String strURL, int iTimeOut) {		
		// Start time for the result, which covers connecting, the status request and the first
		// read.
		Date mdata1 = new Date();
		long time1 = mdata1.getTime();		
		Log.v("zxl","getWebSite strURL="+strURL);
		HttpURLConnection conn = null;
        try {
        	URL url= new URL(strURL);
            conn=(HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(iTimeOut);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            String location=conn.getRequestProperty("location");
            int resCode=conn.getResponseCode();
            
            conn.connect();
            InputStream stream=conn.getInputStream();
            byte[] data=new byte[102400];
            // A single read of at most 100 KB; an empty body returns -1, which makes the String
            // constructor throw and leads to the -1000 result.
            int length=stream.read(data);
            String str=new String(data,0,length);
            conn.disconnect();
            Log.v("zxl",strURL+"  length = "+length+"=="+"--resCode-"+resCode+"--"+location);
            stream.close();
            
            // More than 200 bytes in that first read counts as loaded; e.g. a first read of 150
            // bytes falls through to -1000 even with status 200.
            if(length > 200)
            {
            	Date mdata2 = new Date();
        		 long time2 = mdata2.getTime()-time1;
        		 
        		 Log.v("zxl","getWebSite strURL="+strURL+" timeOut="+time2);
        		 
        		 return time2;        		 
            }
                
       }catch(Exception ee) {
    	   Log.v("zxl","ee:"+ee.getMessage()+"=="+String.valueOf(ee.getMessage()).contains("ECONNRESET"));
       }finally {
    	   // Disconnects whenever a connection was opened, including after the early return.
    	   if (conn != null) {
    		   conn.disconnect();
    	   }
       }
       // Reached after a short first read or any exception.
       long time2 = -1000;
       Log.v("zxl","getWebSite strURL="+strURL+" timeOut="+time2);
		return time2;
	}
	
	/**
	 * Recursively copies an asset folder to dir, overwriting existing files. If the asset listing
	 * fails it returns with nothing copied; an IO error on one entry is logged and the loop goes
	 * on with the next entry.
	 */
	private void CopyAssets(String assetDir, String dir) {
		String[] files;
		try {
			files = this.getResources().getAssets().list(assetDir);
		} catch (IOException e1) {
			return;
		}
		File mWorkingPath = new File(dir);
		if (!mWorkingPath.exists()) {
			if (!mWorkingPath.mkdirs()) {
				}
		}

		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				// a name with '.' is a file, otherwise it is treated as a folder
				if (fileName.contains(".")) {
					File outFile = new File(mWorkingPath, fileName);
					if (outFile.exists())
						outFile.delete();
					InputStream in = null;
					if (assetDir.length() != 0) {
						in = getAssets().open(assetDir + "/" + fileName);
					} else {
						in = getAssets().open(fileName);
					}
					OutputStream out = new FileOutputStream(outFile);
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
				} else {
					// At the top level dir must end with a slash; deeper calls add one, e.g.
					// CopyAssets("image", "/p") with subfolder "a" recurses into ("image/a",
					// "/p/a/").
					if (assetDir.length() == 0) {
						CopyAssets(fileName, dir + fileName + "/");
					} else {
						CopyAssets(assetDir + "/" + fileName, dir +"/"+  fileName + "/");
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Does all loading off the main thread in a fixed order: site list and checks first, then the
	 * two asset folder copies, then the wallpaper zip. The checks it starts run on the thread
	 * pool, so they can finish while the copies are still going.
	 */
	private class LoadAsyncTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			initdata();
			CopyAssets(assetpic, picdir);
			CopyAssets(reglex, reglexdir);
			adUnZip(true);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Orders sites by the load time in their tags, smallest first: for tags "300" and "1200", 1200
	 * - 300 is positive, so compare returns -1 and the 300 ms site goes first. When both tags are
	 * the empty-string literal, compared by reference, the pair ranks equal; otherwise both tags
	 * must parse as long numbers.
	 */
	class Sort implements Comparator<Website> {
		public int compare(Website sp1, Website sp2) {
			int i = 0;
			if (sp1.getTag() == "" && sp2.getTag() == "") {
			} else {
				Long[] results1 = { Long.parseLong(sp1.getTag()) };
				Long[] results2 = { Long.parseLong(sp2.getTag()) };
				if (results2[0] - results1[0] < 0) {
					i = 1;
				} else if (results2[0] - results1[0] > 0) {
					i = -1;
				} else {
					i = 0;
				}
			}
			return i;
		}
	}
	
	private String getWebSiteName(String strPath)
	{
		int i = strPath.indexOf("/", 8);
		return strPath.substring(0, i);
	}	
	
	/**
	 * Times one site off the main thread; params are the URL and the timeout as a decimal string.
	 * The result is sent even for failures, as -1000, since the handler counts every reply toward
	 * the total.
	 */
	private class CheckWebSiteTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();				
		}

		@Override
		protected Object doInBackground(Object... params) {				
			String strWebSite = (String)params[0];
			String strTimeOut = (String)params[1];
			
			int iTimeOut = Integer.valueOf(strTimeOut);
			long lTime = getWebSite(strWebSite, iTimeOut);
			Log.v("zxl","CheckWebSiteTask strWebSite="+strWebSite);
			Log.v("zxl","CheckWebSiteTask lTime="+lTime);
			
			
			sendMessage(FORCHECKWEB,strWebSite+"|||"+lTime); 
			
			
				return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

	}	
	
	/**
	 * Returns the first singleton site whose URL equals strKey exactly, or null if none, in which
	 * case the handler skips the reply.
	 */
	private Website getWebSite(String strKey)
	{
		WebsiteSeribale mWebsiteSeribale = WebsiteSeribale.getInstance();
		for (int i=0; i< mWebsiteSeribale.getmWebsiteSize(); i++) {
			Website website = mWebsiteSeribale.getWebsite(i);
			if (website.getUrl().equals(strKey)) 
			{
				return website;
			}
		}
		return null;
	}
	
	private int getWebSiteCount() {
		WebsiteSeribale mWebsiteSeribale = WebsiteSeribale.getInstance();
		return mWebsiteSeribale.getmWebsiteSize();
	}

}
