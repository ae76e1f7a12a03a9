/*
 * Keeps one shared, serializable list of Website entries. getInstance creates it lazily inside a
 * class lock, so concurrent first calls get the same object.
 */
package com.quarefen.seriable;

import java.io.Serializable;
import java.util.ArrayList;

public class WebsiteSeribale implements Serializable{	
	
	private static final long serialVersionUID = 600223722175087617L;
	private static WebsiteSeribale instance;
	public ArrayList<Website> mWebsite = new ArrayList<Website>();
	
	public static WebsiteSeribale getInstance() {
		synchronized (WebsiteSeribale.class) {
			if (null == instance) {
				instance = new WebsiteSeribale();
			}
		}
		return instance;
	}
	
 	public Website getWebsite(int index) {	    
	    // An out-of-range index, such as -1 or size(), returns null instead of throwing.
	    if((index >=0) && (index <mWebsite.size())) {
	    	return mWebsite.get(index);
	    }	    	    
		return null;	    	    	    
	} 	
	
    public void clearWebsite() {
    	mWebsite.clear();
    }

	public int getmWebsiteSize() {
		return mWebsite.size();
	}

}
