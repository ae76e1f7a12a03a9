/*
 * Callback that receives a download's size as an int.
 */
package com.quarefen.totalbell.getnet;

public interface DownloadProgressListener {  
    public void onDownloadSize(int size);  
}
