/*
 * Builds one page of a paged list of web entries. create() packs four parallel string lists, a
 * page index and a total into the fragment's arguments, onCreate() unpacks them, and
 * onCreateView() shows the entry at that index. The lists must line up by index, since every view
 * reads the same position from each one. A page shows two cached images, the title and address, a
 * rank label and a badge, plus one button that opens the entry's folder in MusicFolderActivity and
 * one that opens its address as a viewable URI.
 */
package com.quarefen.totalbell.frament;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarefen.totalbell.MusicFolderActivity;
import com.quarefen.totalbell.R;
import com.quarefen.totalbell.util.ImageDownLoader;
import com.quarefen.totalbell.util.Middle;

import java.util.ArrayList;
import java.util.List;

public class CalendarFragments extends Fragment {  
	  public static final String ARG_PAGE ="page";  
	  private int mPageNumber;  
	  /**
	   * Parallel lists filled from the arguments in onCreate(); index mPageNumber must exist in
	   * each, or onCreateView() throws.
	   */
	  List<String> getitem_name =new ArrayList<String>();
	   List<String> getitem_icon =new ArrayList<String>();
	   List<String> getitem_weburl =new ArrayList<String>();
	   List<String> getitem_title =new ArrayList<String>();
	   /**
	    * These are static, so every create() call replaces the context and total size for all
	    * pages, not only for the new one. A page reads its total size from its arguments, which
	    * a page that the system brings back keeps.
	    */
	   public static Context mcontext;
	   public static int totalsize=0;
	   
	  /** 
	   * Factory method for this fragment class. Constructs a new fragment for the given page number. 
	   */  
	  public static Fragment create(Context thiscontext,int pageNumber,int gitem_totalsize, List<String> titem_name,List<String> titem_icon,
																				List<String> titem_weburl,List<String> titem_title)  
	  {  
		  mcontext=thiscontext;
		  totalsize=gitem_totalsize;
		  CalendarFragments fragment = new CalendarFragments();  
	    Bundle args = new Bundle();  
	    // The casts require callers to pass ArrayList instances; any other List type throws
	    // ClassCastException here.
	    args.putStringArrayList("titem_name",  (ArrayList<String>) titem_name);
	    args.putStringArrayList("titem_icon",  (ArrayList<String>) titem_icon);
	    args.putStringArrayList("titem_weburl",  (ArrayList<String>) titem_weburl);
	    args.putStringArrayList("titem_title",  (ArrayList<String>) titem_title);
	    args.putInt(ARG_PAGE, pageNumber);  
	    args.putInt("totalsize", gitem_totalsize);
	    fragment.setArguments(args);  
	   
	    return fragment;  
	  }  
	  
	  @Override  
	  public void onCreate(Bundle savedInstanceState)  
	  {
	  super.onCreate(savedInstanceState);
	   // Reading the arguments rather than the fields set in create() is what gives a page the
	   // system recreates its data back.
	   mPageNumber = getArguments().getInt(ARG_PAGE);
	   totalsize = getArguments().getInt("totalsize");
	   getitem_name =getArguments().getStringArrayList("titem_name");
	   getitem_icon =getArguments().getStringArrayList("titem_icon");
	   getitem_weburl =getArguments().getStringArrayList("titem_weburl");
	   getitem_title =getArguments().getStringArrayList("titem_title");
	  }  
	  
	  @Override  
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,  
	      Bundle savedInstanceState) {  
	    // Inflate the page layout.  
	    ViewGroup rootView = (ViewGroup) inflater  
	        .inflate(R.layout.firstpagechoicessss, container, false);  
	    
	   
	    ImageView bigpic=(ImageView)rootView.findViewById(R.id.bigpic);
		ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
			System.out.println("getitem_icon:"+getitem_icon.size());
			System.out.println("mPageNumber:"+mPageNumber);
	 // Both images are looked up by a key built from Middle.GetmianCollect() and the icon entry:
	 // the large picture appends "s.jpg", and the logo below appends ".png".
	 bigpic.setImageBitmap(mImageDownLoader.showCacheBitmap(Middle.GetmianCollect()+getitem_icon.get(mPageNumber)+"s.jpg"));
	ImageView net=(ImageView)rootView.findViewById(R.id.net);
	//logo
	ImageView icon=(ImageView)rootView.findViewById(R.id.icon);
	TextView webname=(TextView)rootView.findViewById(R.id.webname);
	TextView weburl=(TextView)rootView.findViewById(R.id.weburl);
	TextView webresponse=(TextView)rootView.findViewById(R.id.webresponse);
	Button buone=(Button)rootView.findViewById(R.id.buone);
	buone.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			Intent localIntent = new Intent(getActivity(), MusicFolderActivity.class);
			localIntent.putExtra("foldername", getitem_name.get(mPageNumber));
			localIntent.putExtra("ringtonename", getitem_title.get(mPageNumber));
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(localIntent);
			
		}
		});
	TextView butwo=(TextView)rootView.findViewById(R.id.butwo);
	butwo.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent localIntent = new Intent(Intent.ACTION_VIEW);
			   localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    // The stored address is parsed as is, with nothing added to it.
			    Uri http = Uri.parse(getitem_weburl.get(mPageNumber));
			    localIntent.setData(http);
			    startActivity(localIntent);
		}
	});
	icon.setImageBitmap(mImageDownLoader.showCacheBitmap(Middle.GetmianCollect()+getitem_icon.get(mPageNumber)+".png"));
	webname.setText(getitem_title.get(mPageNumber));
	weburl.setText((getitem_weburl.get(mPageNumber)));
	 // The label always shows the one-based position, and only the badge depends on the total:
	 // with totalsize 3, page 2 shows "No.3" with goodnet, while page 3 shows "No.4" with
	 // nogoodnet.
	 if(mPageNumber<totalsize)
	 {
	 webresponse.setText("No."+(mPageNumber+1));
	 net.setBackground(getResources().getDrawable(R.drawable.goodnet));
	 }else{
		 webresponse.setText("No."+(mPageNumber+1));
		 net.setBackground(getResources().getDrawable(R.drawable.nogoodnet));
		 };
	    return rootView;  
	  }  
	  
	 
	  
	}
