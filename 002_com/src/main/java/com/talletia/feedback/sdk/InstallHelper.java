/*
 * Static helpers for installing the companion app. showInstallDialog asks the user to confirm,
 * with InstallConfirmListener handling confirm and InstallCancelListener falling back to the web
 * page. copyAssetToFile first extracts the bundled APK to a file. Two checks test whether a
 * package is present: one asks the package manager, the other looks for its data directory.
 */
package com.talletia.feedback.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class InstallHelper {
	public static void showInstallDialog(Context context, String apkFile,
			FeedbackClient instance) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("安装提示");
		dialog.setMessage("反馈需要安装示例用户反馈客户端，确认安装吗？");
		dialog.setPositiveButton("确定", new InstallConfirmListener(apkFile,
				context));
		dialog.setNegativeButton("取消", new InstallCancelListener(instance));
		// 弹出对话框
		dialog.show();
	}

	/**
	 * Compares every installed package name case-insensitively and stops at the first match.
	 */
	public static boolean isPackageInstalled(final Context ctx,
			final String packageName) {
		PackageManager manager = ctx.getPackageManager();
		List<PackageInfo> infos = manager.getInstalledPackages(0);

		final int N = infos.size();
		boolean result = false;
		for (int i = 0; i < N; i++) {
			String name = infos.get(i).packageName;
			if (name.equalsIgnoreCase(packageName)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean copyAssetToFile(Context context, String assetFile,
			String destFile) {
		File file = new File(destFile);
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// An existing destination counts as success without its contents being compared, so a
			// file already in place is reused.
			if (file.exists())
				return true;
			// 1、创建目标文件
			file.createNewFile();
			is = context.getAssets().open(assetFile);

			// 2、FileOutputStream对象,是字节输出流对象,可以指定输出的文件
			fos = new FileOutputStream(file);
			// 3、定义存储空间
			byte[] buffer = new byte[1024];
			// 4、开始复制
			int byteCount = 0;
			// 循环读取
			while ((byteCount = is.read(buffer)) != -1)// 循环从输入流读取 buffer字节
			{
				// 将读取的输入流写入到输出流
				fos.write(buffer, 0, byteCount);
			}
			// 刷新缓冲区
			fos.flush();
			fos.close();
			is.close();
			return true;
		} catch (IOException e) {
			// The partial file is deleted so a later call does not take it for a finished copy.
			// The error is shown as both a toast and a dialog before false is returned.
			closeQuietly(fos);
			closeQuietly(is);
			file.delete();
			Toast.makeText(context, e.getMessage(), 2000).show();
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setMessage(e.getMessage());
			dialog.show();
			e.printStackTrace();
		} finally {
			// Runs on every path; closeQuietly skips null streams and only logs close errors, so
			// closing twice after success is harmless.
			closeQuietly(fos);
			closeQuietly(is);
		}
		return false;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only checks whether /data/data/<packageName> exists; the package manager is not consulted.
	 */
	public static boolean isAppDataPresent(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}
}
