/*
 * Checks a server for a newer build of the installed package and offers to download and install
 * it. init starts a thread that waits 20 seconds, fetches the response into result through
 * HttpGet, then posts checkVersionRunnable, which cuts the JSON object out of the response and
 * shows a dialog if its versionCode is higher than the installed one. Accepting downloads the
 * archive on another thread into downloadedFile and posts update, which opens the installer only
 * when the archive's signatures equal those of the installed package. Both Handlers belong to the
 * thread that constructed the object, so parsing, the dialog and the installer start run there.
 */
package com.telmetec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class Version {
	private Context context;
	private boolean downOk = false;

	private boolean type = true;
	/**
	 * Used both as the remote file name and as the local file name.
	 */
	private String name = "fwpNote.rar";
	/**
	 * Written by init's thread and read by checkVersionRunnable after the post.
	 */
	private String result = "";

	/**
	 * A Handler built with no arguments binds to the current thread's Looper and throws if that
	 * thread has none.
	 */
	final Handler checkHandler = new Handler();
	final Handler handler = new Handler();
	File downloadedFile = null;
	final Runnable update = new Runnable() {
		@Override
		public void run() {
			Version.this.update();
		}
	};
	final Runnable checkVersionRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Newlines and spaces are removed before scanning; getBytes uses the default
				// charset.
				byte raw[] = result.trim().replaceAll("\n", "").replaceAll(" ", "").getBytes();
				byte jsonBytes[] = new byte[raw.length];
				boolean inJson = false;
				int jsonLen = 0;
				// keep everything from the first '{' (byte 123) on
				for (int i = 0; i < raw.length; i++) {
					// Matches when the byte is '{'. Every byte after the first one is copied too,
					// so "ok{\"versionCode\":5}" yields "{\"versionCode\":5}".
					if (String.valueOf(raw[i]).equals("123")) {
						inJson = true;
					}
					if (inJson) {
						jsonBytes[jsonLen] = raw[i];
						jsonLen++;
					}
				}
				// An empty response skips parsing. Parse errors or a missing versionCode fall into
				// the empty catch, so the check quietly does nothing.
				if (!result.equals("")) {
					JSONObject json = new JSONObject(new String(jsonBytes));
					int code = json.getInt("versionCode");
					// Only a strictly higher code prompts. Since getVersionCode returns 0 on
					// failure, any positive remote code then prompts.
					if (code > getVersionCode()) {
						dialog();
					}
				}
			} catch (Exception e) {
			}
		}
	};

	public Version(Context activity) {
		this.context = activity;
	}

	private void update() {
		// Nothing opens unless a file was recorded and its signing certificates match.
		if (downloadedFile != null && hasSameSignature(downloadedFile)) {
			openFile(downloadedFile);
		}
	}

	private boolean hasSameSignature(File file) {
		try {
			PackageManager pm = this.context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// An unreadable archive gives null; a null or empty signature array on either side
			// counts as a mismatch.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			// Arrays.equals needs the same certificates in the same order.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	public String getPackageName() {
		return this.context.getPackageName();
	}

	public int getVersionCode() {
		int versionCode = 0;
		try {
			// Stays 0 if the package lookup fails.
			versionCode = this.context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	public String getVersionName() {
		String versionName = "";
		try {
			// Stays empty if the package lookup fails.
			versionName = this.context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * Streams the URL into the download folder in 256-byte chunks until read returns 0 or less.
	 * The target File is returned in every case, so after an error it may be missing or hold only
	 * part of the data.
	 */
	protected File downLoadFile(String urlStr) {

		File tempFile = new File("/sdcard/download");
		if (!tempFile.exists()) {
			tempFile.mkdir();
		}
		File file = new File("/sdcard/download/" + name);
		// Any earlier copy is deleted first so the new data does not mix with old bytes.
		if (file.exists()) {
			file.delete();
		}

		try {
			URL url = new URL(urlStr);
			try {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				InputStream inputStream = conn.getInputStream();

				FileOutputStream outputStream = new FileOutputStream(file);
				byte[] buf = new byte[256];
				conn.connect();

				double count = 0;
				if (conn.getResponseCode() >= 400) {
					Toast.makeText(this.context, "连接超时", Toast.LENGTH_SHORT).show();
				} else {
					while (count <= 100) {
						if (inputStream != null) {
							int numRead = inputStream.read(buf);
							if (numRead <= 0) {
								break;
							} else {
								outputStream.write(buf, 0, numRead);
							}
						} else {
							break;
						}
					}
				}
				conn.disconnect();
				outputStream.close();
				inputStream.close();
				downOk = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return file;

	}


	private void openFile(File file) {
		Intent intent = new Intent();
		// NEW_TASK lets the installer start when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the file to the system installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		this.context.startActivity(intent);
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
		this.context.startActivity(intent);
	}

	public void init() {
		new Thread() {
			public void run() {
				try {
					// Waits 20 seconds before the network request; any exception leaves result
					// unchanged and posts nothing.
					sleep(20000);
					result = HttpGet.getResult("http://updates.example/android/index.php?package=" + getPackageName(), context);
					checkHandler.post(checkVersionRunnable);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setMessage("发现新版本！");
		builder.setTitle("提示");
		builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new Thread() {
					public void run() {
						try {
							// The download runs off the handler thread. update is posted only if
							// this call returns normally, so a failure shows nothing.
							downloadedFile = HttpGet.downLoadFile("http://updates.example/android/app/" + name, name, context);
							handler.post(update);
						} catch (Exception e) {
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
}
