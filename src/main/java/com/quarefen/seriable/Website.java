/*
 * Holds one website entry as plain strings that can be serialized. Every field starts as an empty
 * string, so getters return "" rather than null until a setter runs. The two-argument constructor
 * fills only the URL and the tag.
 */
package com.quarefen.seriable;

import java.io.Serializable;

public class Website implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 3523019472618017583L;
	private String tag = "";
	private String NetName = "";
	private String Icon = "";
	private String Url = "";
	private String title = "";
	private String netok = "";
	
	public Website() {
		
	}
	
	public Website(String strURL, String strTag) {
		Url = strURL;
		tag = strTag;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getNetName() {
		return NetName;
	}
	
	public void setNetName(String netName) {
		NetName = netName;
	}
	
	public String getIcon() {
		return Icon;
	}
	
	public void setIcon(String icon) {
		Icon = icon;
	}
	
	public String getUrl() {
		return Url;
	}
	
	public void setUrl(String url) {
		Url = url;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getNetok() {
		return netok;
	}

	public void setNetok(String netok) {
		this.netok = netok;
	}
}
