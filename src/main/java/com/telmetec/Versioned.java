/*
 * Checks a remote server for a newer build of the installed package and, if the user agrees,
 * downloads it with a progress notification and hands the file to the package installer. init
 * fetches the version text on a worker thread and posts checkVersionRunnable to the main thread,
 * which compares the remote versionCode with the installed one and may show dialog. Accepting runs
 * down_file on another thread, which reports through sendMsg to progressHandler; that handler
 * updates the notification and, on completion, calls update to open downloadedFile. The worker
 * threads and the handler share result, fileSize, downLoadFileSize and downloadedFile.
 */
package com.telmetec;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.json.JSONObject;

public class Versioned {
    private Context context;
    private String result = "";
    private boolean downOk = false;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the object must be built on
     * the main thread for posted work to run there.
     */
    final Handler mainHandler = new Handler();
    private final String NAME = "fwpNote.rar";
    File downloadedFile = null;
    
    NotificationManager nm;
    Notification notification;
    int notification_id = 1;
    /**
     * Starts at 100; down_file replaces it with the server's content length before any progress
     * message divides by it.
     */
    int fileSize = 100;
    String filename;
    /**
     * Written by down_file on its worker thread and read by progressHandler on the main thread.
     */
    int downLoadFileSize;
    
    public Versioned(Context activity) {
        context = activity;
        
        nm = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Built once with a custom layout and reused; progressHandler only edits its RemoteViews
        // and re-posts it under notification_id.
        notification = new Notification(R.drawable.stat_notify_marketplace_update, "",
                System.currentTimeMillis());
        notification.contentView = new RemoteViews(getPackageName(), R.layout.notification);
        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                0);
        notification.contentIntent = contentIntent;
    }
    
    private boolean type = true;
    
    public String getPackageName(){
    	return context.getPackageName();
    }
    
    /**
     * Returns 0 when the lookup fails, so any positive remote versionCode then counts as newer.
     */
    public int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }
    
    public String getVersionName() {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }
    
    final Runnable installRunnable = new Runnable() {
        public void run() {
            update();
        }
    };
    
    protected File downLoadFile(String httpUrl) {
        File tmpFile = new File("/sdcard/download");
        if (!tmpFile.exists()) {
            tmpFile.mkdir();
        }
        final File file = new File("/sdcard/download/" + NAME);
        if (file.exists()) {
            file.delete();
        }
        
        try {
            URL url = new URL(httpUrl);
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[256];
                conn.connect();
                double count = 0;
                if (conn.getResponseCode() >= 400) {
                    Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
                } else {
                    while (count <= 100) {
                        if (is != null) {
                            int numRead = is.read(buf);
                            if (numRead <= 0) {
                                break;
                            } else {
                                fos.write(buf, 0, numRead);
                            }
                        } else {
                            break;
                        }
                    }
                }
               
                conn.disconnect();
                fos.close();
                is.close();
                downOk = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return file;
    }
    
    /**
     * Does nothing until down_file has reached end of stream and set downloadedFile.
     */
    private void update() {
        if(downloadedFile != null){
            openFile(downloadedFile);
        }
    }
    
    /**
     * Cancels the progress notification first, then views the file as an Android package, which
     * starts the installer; FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
     */
    private void openFile(File file) {
        nm.cancel(notification_id);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    
    private void installFile() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file:///sdcard/Android_gc.apk"), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    
    private void unInstallFile() {
        Uri uri = Uri.parse("package:com.gameclient");
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        context.startActivity(intent);
    }

    /**
     * Any exception, including from the fetch, is swallowed, so checkVersionRunnable is never
     * posted and no dialog appears.
     */
    public void init() {
        new Thread() {
            public void run() {
                try {
                    result = HttpGet.getResult("http://www.updates.example/android/index.php?package="+getPackageName(), context);
                    mainHandler.post(checkVersionRunnable);
                } catch (Exception e) {
                }
            }
        }.start();
    }
    
    final Runnable checkVersionRunnable = new Runnable() {
        public void run() {
            try {
            	// Removing spaces and newlines leaves compact text, e.g. " {\n\"versionCode\": 5}"
            	// becomes {"versionCode":5}.
            	String resStr = result.trim().replaceAll("\n", "").replaceAll(" ", "");
            	byte[] raw = resStr.getBytes();
            	byte[] jsonBytes = new byte[raw.length];
            	boolean inJson = false;
            	// 从第一个 '{' 开始截取 JSON 内容
            	for(int i=0,jsonLen = 0;i<raw.length;i++){
            		// Bytes are compared through their decimal string form; after the first match
            		// inJson stays true and every later byte is copied.
            		if(String.valueOf(raw[i]).equals("123")){
            			inJson = true;
            		}
            		if(inJson){
            			jsonBytes[jsonLen] = raw[i];
            			jsonLen++;
            		}
            	}
            	if(!inJson){
            		jsonBytes = raw;
            	}
                // An empty result skips parsing; a missing or non-integer versionCode throws and
                // is ignored by the catch.
                if (!result.equals("")) {
                    JSONObject jsonObject = new JSONObject(new String(jsonBytes));
                    int versionCode = jsonObject.getInt("versionCode");
                    // Installed 3 with remote 5 shows the dialog; remote 3 or lower does nothing.
                    if (versionCode > getVersionCode()) {
                        dialog();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("发现新版本！");
        builder.setTitle("提示");
        builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new Thread() {
                    public void run() {
                        try {
                            down_file("http://www.updates.example/android/app/"+NAME,Environment.getExternalStorageDirectory().toString() + "/download/");
                        } catch (Exception e) {
                            // Any failure, including the RuntimeExceptions down_file throws,
                            // becomes a what=-1 message so the error is shown on the main thread.
                            Message msg = new Message();
                            msg.what = -1;
                            msg.getData().putString("error", context.getResources().getString(R.string.app_name) + " 下载失败：" + e.getMessage());
                            progressHandler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    /**
     * Codes: 3 posts the notification, 0 resets the bar, 1 updates the percentage, 2 finishes and
     * opens the file, -1 cancels it and shows the error.
     */
    final Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                case 0:
                    // Sets the bar's maximum to fileSize, then falls through so the text and
                    // notification are drawn at 0%.
                    notification.contentView.setProgressBar(R.id.pb, fileSize, 0, false);
                    // fall through
                case 1: // 正在下载
                    // Multiplying as long keeps the product from overflowing int on large files;
                    // 512000 of 2048000 bytes gives 25.
                    int rate = (int) (downLoadFileSize * 100L / fileSize);
                    notification.contentView.setProgressBar(R.id.pb, fileSize, downLoadFileSize, false);
                    notification.contentView.setTextViewText(R.id.down_tv, context.getResources().getString(R.string.app_name) +" 下载中： "+String.valueOf(rate)+"%");
                    nm.notify(notification_id, notification);
                    break;
                case 2: // 下载完成
                    Toast.makeText(context, context.getResources().getString(R.string.app_name)+" 下载完成,开始安装！", Toast.LENGTH_LONG).show();
                    update();
                    break;
                case 3: // 开始下载
                    nm.notify(notification_id, notification);
                    break;
                case -1:
                    nm.cancel(notification_id);
                    String error = msg.getData().getString("error");
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Blocks its worker thread until the body is fully read; throws on I/O failure or when the
     * server reports no positive content length.
     */
    public void down_file(String url, String path) throws IOException {
        sendMsg(3);
        filename = url.substring(url.lastIndexOf("/") + 1);
        
        File tmpFile = new File(path);
        if (!tmpFile.exists()) {
            tmpFile.mkdir();
        }
        final File file = new File(path + filename);
        if (file.exists()) {
            file.delete();
        }
        URLConnection conn;
        InputStream is; 
        
        int id = url.indexOf("/", 8);
        String start = url.substring(7, id);
        String end = url.substring(id, url.length());
        
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        String type = mobile == null ? null : mobile.getExtraInfo();
        // On a "cmwap" mobile network the request goes to a fixed gateway with the real host in
        // X-Online-Host; otherwise the URL is opened directly.
        if (null != type && type.equalsIgnoreCase("cmwap")){
            conn = new URL("http://10.0.0.172:80" + end).openConnection();
            conn.setRequestProperty("X-Online-Host", start);
            conn.setRequestProperty("Accept", "*/*");
        }else{
            conn = new URL(url).openConnection();
        }
        is = conn.getInputStream();
        fileSize = conn.getContentLength();
        // Checked before sendMsg(0), so the handler never divides by a zero or negative size.
        if (fileSize <= 0)
            throw new RuntimeException("无法获知文件大小 ");
        if (is == null)
            throw new RuntimeException("stream is null");
        FileOutputStream fos = new FileOutputStream(path + filename);
        byte buf[] = new byte[1024];
        downLoadFileSize = 0;
        sendMsg(0);
        // Starting at 0 makes the first chunk report at once; later reports come at most every
        // 1500 ms to limit notification redraws.
        long lastNotified = 0;
        do {
            // 循环读取
            int numread = is.read(buf);
            // End of stream is the loop's only exit; setting downloadedFile here lets update find
            // it after sendMsg(2).
            if (numread == -1) {
                downloadedFile = new File(path+filename);
                break;
            }
            fos.write(buf, 0, numread);
            downLoadFileSize += numread;
            if((new Date().getTime()-lastNotified) > 1500){
                sendMsg(1);
                lastNotified = new Date().getTime();
            }
        } while (true);

        try {
            fos.close();
            is.close();
        } catch (Exception ex) {
            Log.e("tag", "error: " + ex.getMessage(), ex);
        }
        
        sendMsg(2);
    }

    /**
     * Each call queues a new Message, so progressHandler handles them in order on its thread.
     */
    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        progressHandler.sendMessage(msg);
    }
}
