/*
 * Serializable record of one download task, holding its index, URL, name, headers and a count.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;

/**存储每个下载任务的下载信息**/
class DownloadInfo implements Serializable{

	public int index;
	public URL url;
	public String name; 
	public HashMap headers;
	
	public int count;
}
