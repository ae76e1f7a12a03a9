package com.quarefen.totalbell.cut;

/**
 * One audio file: the title it is listed under and its path.
 */
public class Mp3Info {
	private String mp3_name;
	private String mp3_path;

	public Mp3Info(String mp3_name, String mp3_path) {
		this.mp3_name = mp3_name;
		this.mp3_path = mp3_path;
	}

	public String getMp3_name() {
		return mp3_name;
	}

	public String getMp3_path() {
		return mp3_path;
	}
}
