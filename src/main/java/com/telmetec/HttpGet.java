/*
 * Fetches over HTTP with URLConnection in three ways. getResult returns the response as text,
 * downFile saves it under a generated name in a given folder, and downLoadFile saves it under a
 * given name in a fixed download folder. Each helper splits the URL by hand. When the mobile
 * network's extra info equals 'cmwap' ignoring case, it sends the request to a fixed proxy address
 * with the original host in an X-Online-Host header; otherwise it connects to the URL directly.
 */
package com.telmetec;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class HttpGet {
	
	public static String getResult(String url,Context activity) throws Exception {
		int pathStart = url.indexOf("/",8);
		String host = url.substring(7, pathStart);
		String path = url.substring(pathStart,url.length());
		
		URLConnection con = null;
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // getNetworkInfo may return null where there is no mobile network type, which falls
        // through to the direct connection.
        String mNetworkType = mNetworkInfo == null ? null : mNetworkInfo.getExtraInfo();
        if (mNetworkType != null && mNetworkType.equalsIgnoreCase("cmwap")) {
        	// Only the path goes into the proxy URL; the real host travels in the header set
        	// below.
        	String mWAPUrl = "http://10.0.0.172:80" + path;
        	con = new URL(mWAPUrl).openConnection();
        	con.setRequestProperty("X-Online-Host",host);
        	con.setRequestProperty("Accept", "*/*");
	    }else{	
	    	con = new URL(url).openConnection();
	    }
		// Any failure while connecting or reading reaches the caller as an exception.
		InputStream inputStream = con.getInputStream();

		InputStreamReader isr = new InputStreamReader(inputStream,"utf8");

		StringBuffer sb = new StringBuffer();

		BufferedReader in = new BufferedReader(isr);
		String inputLine;
		// readLine strips each line ending and a newline is added back after every line, so CRLF
		// becomes LF and non-empty text always ends with a newline.
		while ((inputLine = in.readLine()) != null) {
			sb.append(inputLine);
			sb.append("\n");
		}
		in.close();

		return sb.toString();
	}
	/**
	 * 下截网路中的文件图片
	 * @param fileUrl 网路上的地址  路径
	 * @param storeAdd 要本地存的路径
	 * @return 返回所下模文件名+后缀名
	 */
	public static String downFile(String fileUrl, String storeAdd,Context activity){
		String filename = "";
        try {
    		int pathStart = fileUrl.indexOf("/",8);
    		String host = fileUrl.substring(7, pathStart);
    		String path = fileUrl.substring(pathStart,fileUrl.length());
    		
    		URLConnection con = null;
    		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            String mNetworkType = mNetworkInfo == null ? null : mNetworkInfo.getExtraInfo();
            if (mNetworkType != null && mNetworkType.equalsIgnoreCase("cmwap")) {
            	String mWAPUrl = "http://10.0.0.172:80" + path;
            	con = new URL(mWAPUrl).openConnection();
            	con.setRequestProperty("X-Online-Host",host);
            	con.setRequestProperty("Accept", "*/*");
    	    }else{	
    	    	con = new URL(fileUrl).openConnection();
    	    }
	        // The saved file always gets a .png suffix, whatever the response holds.
	        String suffix = ".png";
	        // The name is a fourteen-digit timestamp, then the digits of a random number, then the
	        // suffix.
	        filename = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()) 
	            		 + Long.toString(Math.abs(new Random().nextInt()*100000)) + suffix;   
	        // storeAdd is joined to the name without a separator, so it must already end with one;
	        // mkdir creates only the last folder level.
	        File outFile = new File(storeAdd+filename);
	        File tmpFile = new File(storeAdd);
	        if(!tmpFile.exists()) tmpFile.mkdir();
	        OutputStream os = new FileOutputStream(outFile);
	        InputStream is = con.getInputStream();
	        byte[] buff = new byte[1024];
	        int readed = 0;
	        while((readed = is.read(buff)) != -1){
	        	byte[] temp = new byte[readed];
	        	System.arraycopy(buff, 0, temp, 0, readed);
	        	os.write(temp);
	        }
	        is.close();
	        os.close();
	        return filename;
        }catch(Exception e) {
        	filename = "";
        }
        return filename;
    }
	

	
	/**
     * 根据URL下载软件
     * @param httpUrl  下载链接
     */
    public static File downLoadFile(String httpUrl,String apkName,Context context){
    	// Works in the fixed /sdcard/download folder, and any file already under apkName is
    	// deleted first so the result is a fresh download.
    	File tmpFile = new File("/sdcard/download");
    	if (!tmpFile.exists()) {
    		tmpFile.mkdir();
    	}
    	final File file = new File("/sdcard/download/" + apkName);
    	if (file.exists()) {
    		file.delete();
    	}
    	try {
    		int pathStart = httpUrl.indexOf("/",8);
    		String host = httpUrl.substring(7, pathStart);
    		String path = httpUrl.substring(pathStart,httpUrl.length());
    		
    		URLConnection con = null;
    		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            String mNetworkType = mNetworkInfo == null ? null : mNetworkInfo.getExtraInfo();
            if (mNetworkType != null && mNetworkType.equalsIgnoreCase("cmwap")) {
            	String mWAPUrl = "http://10.0.0.172:80" + path;
            	con = new URL(mWAPUrl).openConnection();
            	con.setRequestProperty("X-Online-Host",host);
            	con.setRequestProperty("Accept", "*/*");
    	    }else{	
    	    	con = new URL(httpUrl).openConnection();
    	    }
    		InputStream inputStream = null;
    		FileOutputStream fos = null;
    		try {
    			inputStream=con.getInputStream();
    			fos = new FileOutputStream(file);
    			byte[] buf = new byte[256];
    			con.connect();
    			double count = 0;
    			int numRead;
    			while (count <= 100) {
    				if (inputStream != null) {
    					numRead = inputStream.read(buf);
    					// A read of zero or less, including -1 at end of stream, ends the copy.
    					if (numRead <= 0) {
    						break;
    					} else {
    						fos.write(buf, 0, numRead);
    					}
    				} else {
    					break;
    				}
    			}
    			fos.close();
    			inputStream.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    			if (fos != null) fos.close();
    			if (inputStream != null) inputStream.close();
    			return null;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    	return file;
    }

}
