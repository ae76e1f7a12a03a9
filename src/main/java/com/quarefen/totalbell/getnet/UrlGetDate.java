/*
 * Fetches a page through HtmlRequest and turns each regex match into a map from caller-given names
 * to capture groups. It returns an empty list when the page can't be read.
 */
package com.quarefen.totalbell.getnet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

public class UrlGetDate
{
  public static ArrayList<HashMap<String, String>> getReg(String strURL, String strRex, String[] sP, String refer,String cookie)
  {
    ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    String strPage = HtmlRequest.getPage(strURL,refer,cookie);
    
    if (strPage != null)
    {
      Matcher matcher = HtmlRequest.regMatch(strPage, strRex);
    
      while (matcher.find())
      {
        HashMap<String, String> map = new HashMap<String, String>();

        // Group i is stored under sP[i-1], and only groups 1 to 7 are kept, since the switch has
        // no other cases; sP therefore needs at least as many names as the kept groups. For
        // example, two groups with sP {"name","url"} give maps name→group 1 and url→group 2 for
        // every match.
        for (int iIndex = 1; iIndex <= matcher.groupCount(); ++iIndex)
        {
          switch (iIndex)
            {
              case 1:
                map.put(sP[(iIndex - 1)], matcher.group(iIndex));
                break;
              case 2:
                map.put(sP[(iIndex - 1)], matcher.group(iIndex));
                break;
              case 3:
                map.put(sP[(iIndex - 1)], matcher.group(iIndex));
                break;
              case 4:
                map.put(sP[(iIndex - 1)], matcher.group(iIndex));
                break;
              case 5:
                map.put(sP[(iIndex - 1)], matcher.group(iIndex));
                break;
              case 6:
                map.put(sP[(iIndex - 1)], matcher.group(iIndex));
                break;
              case 7:
                map.put(sP[(iIndex - 1)], matcher.group(iIndex));
                break;
            }
        }
        mList.add(map);
      }
    }
    return mList;
    
  }
}
