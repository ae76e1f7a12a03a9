/*
 * Fetches a web page as text and wraps regular-expression matching over it. getPage() sends a GET
 * with a fixed desktop user-agent, an optional referer and an optional cookie, then reads the body
 * as UTF-8 lines joined with CRLF. regMatch() gives a case-insensitive Matcher over that text for
 * the caller to step through.
 */
package com.quarefen.totalbell.getnet;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlRequest 
{
  public static String getPage(final String strUri,final String refer,final String cookie)
  {
    Log.v("test", "getPage strUri = " + strUri);
    HttpURLConnection conn = null;
    StringBuffer html = new StringBuffer();
    try 
    {
      URL url = new URL(strUri);
      conn = (HttpURLConnection)url.openConnection();
      

      if(refer != null)
      {
    	  System.out.println("这步也非常重要："+refer);
    	  conn.setRequestProperty("referer", refer); 
      }
      conn.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:21.0) Gecko/20100101 Firefox/21.0");
      // A cookie is sent only if something is left after removing "cookie:", so "cookie:" alone
      // sends none; when it is sent, the whole string goes out, prefix included.
      if(cookie != null && !cookie.isEmpty() && cookie.replaceAll("cookie:", "") != null && !cookie.replaceAll("cookie:", "").isEmpty())
      {
    	  // The cookie value is not logged, it may carry session credentials.
    	  System.out.println("这步非常的关键：");
    	  conn.setRequestProperty("cookie", cookie);
      }
      // A page is only read, so it is asked for with GET.
      conn.setRequestMethod("GET");
      // Any failure from here on, including an HTTP error status, ends in the catch and returns
      // null.
      BufferedReader bReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
      String strTmp = null;
      System.out.println("bReader:"+bReader);
      
      while (null != (strTmp = bReader.readLine())) 
      {
        Log.v("test", "strTmp = " + strTmp);
        html.append(strTmp).append("\r\n");
      }
      bReader.close();
      conn.disconnect();
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
      System.out.println("获取HTMl失败!");
     return null;
    }
    finally
    {
      if(conn != null)
      {
        conn.disconnect();
      }
    }
    
    // An empty body also yields null, so callers see the same null for a failure and for no
    // content.
    return (html.length() <= 0) ? null : html.toString();
  }
  
  public static Matcher regMatch(String strContent, String strRegex)
  {
    Pattern pattern = Pattern.compile(strRegex, Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(strContent);

    return matcher;
  }
}
