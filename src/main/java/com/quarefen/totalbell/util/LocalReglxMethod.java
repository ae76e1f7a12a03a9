/*
 * Reads a text file as UTF-8, runs a case-insensitive regex over it, and turns each match into a
 * map whose keys come from sP and whose values are the capture groups. The last text read is kept
 * in the shared static strPage.
 */
package com.quarefen.totalbell.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalReglxMethod {
	
	/**
	 * Shared static holding the text of the last file getReg read; null after a failed read.
	 */
	public static String strPage = null;

	/**
	 * Compiles the pattern on every call; the caller decides how to iterate with find or matches.
	 */
	public static Matcher regMatch(String strContent, String strRegex) {
		Pattern pattern = Pattern.compile(strRegex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(strContent);
		return matcher;
	}

	/**
	 * Returns an empty list if the read fails or nothing matches. sP needs one name for each
	 * capture group up to eleven, and sP[0] names group 1. For example, regex "(\w+)=(\d+)" with
	 * sP {"k","v"} over "a=1 b=2" gives [{k=a,v=1},{k=b,v=2}].
	 */
	public static ArrayList<HashMap<String, String>> getReg(String strURL, String strRex, String[] sP) {
		ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
		try {
			strPage = FileUtil.readTxt(strURL,"utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			strPage = null;
		}
		if (strPage != null) {
			Matcher matcher = regMatch(strPage, strRex);
			while (matcher.find()) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Groups past eleven fall into the default branch and are dropped. A group that
				// did not take part in the match is stored as null.
				for (int iIndex = 1; iIndex <= matcher.groupCount(); iIndex++) {
					switch (iIndex) {
					case 1:
						map.put(sP[iIndex - 1], matcher.group(iIndex));
						break;
					case 2:
						map.put(sP[iIndex - 1], matcher.group(iIndex));
						break;
					case 3:
						map.put(sP[iIndex - 1], matcher.group(iIndex));
						break;
					case 4:
						map.put(sP[iIndex - 1], matcher.group(iIndex));
						break;
					case 5:
						map.put(sP[iIndex - 1], matcher.group(iIndex));
						break;
					case 6:
						map.put(sP[iIndex - 1], matcher.group(iIndex));
						break;
					case 7:
						map.put(sP[iIndex - 1], matcher.group(iIndex));
						break;
					case 8:
						map.put(sP[iIndex - 1], matcher.group(iIndex));
						break;
					case 9:
						map.put(sP[iIndex - 1], matcher.group(iIndex));
						break;
					case 10:
						map.put(sP[iIndex - 1], matcher.group(iIndex));
						break;
					case 11:
						map.put(sP[iIndex - 1], matcher.group(iIndex));
						break;
					default:
						break;
					}
				}
				// A pattern with no capture groups still adds one empty map for each match.
				mList.add(map);
			}
		}
		return mList;
	}
}
