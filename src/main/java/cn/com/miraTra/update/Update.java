/*
 * Downloads an APK from one URL and then starts its installation. downloadUpdateFile must run
 * first: it picks the directory, takes the file name from the URL, removes an old copy and
 * downloads. installApp relies on the directory and file name that call stored. Before it opens
 * the package installer, installApp checks that the archive's package name and signer set match
 * the installed app, and it stops if they don't.
 */
package cn.com.miraTra.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import cn.com.miraTra.utils.FileUtils;
import cn.com.miraTra.utils.SinaUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class Update {

	/**
	 * Path below the external storage root; it ends in a separator so a file name can follow.
	 */
	private String relativeDir = "sina" + File.separatorChar + "eplvideoHD" + File.separatorChar;
	private String localDownLoadDir = null;
	private String localFileName = null;

	private String url = null;

	public Update(String url) {
		this.url = url;
	}

	private String getDownLoadDir(Context context) {
		String downLoadRootDir = null;
		if (SinaUtils.SDCardCanUse()) {
			File SDFile = Environment.getExternalStorageDirectory();
			downLoadRootDir = SDFile.getPath();
			// Ensures exactly one separator between the storage root and relativeDir.
			if (!downLoadRootDir.endsWith(File.separator)) {
				downLoadRootDir += File.separatorChar;
			}
			downLoadRootDir += relativeDir;
		} else {
			// Fallback inside app storage, used when SinaUtils reports that external storage
			// cannot be used.
			File f = context.getDir("apk", Context.MODE_WORLD_READABLE);
			downLoadRootDir = f.getPath();
		}
		return downLoadRootDir;
	}

	public boolean downloadUpdateFile(Context context) {
		if (url == null) {
			return false;
		}
		localDownLoadDir = getDownLoadDir(context);
		localFileName = FileUtils.getFileNameFromUrl(url);

		File dir = new File(localDownLoadDir);
		// A newly created directory cannot hold an old copy, so only the existing-directory branch
		// deletes the previous file.
		if (!dir.exists()) {
			dir.mkdirs();
		} else {
			File localFile = new File(localDownLoadDir, localFileName);
			if (localFile.exists()) {
				// 删除原文件
				localFile.delete();
			}
		}

		// The result is whatever FileUtils.downloadFile reports; the fields set above stay filled
		// even when it fails.
		return FileUtils.downloadFile(context, url, localDownLoadDir, localFileName);
	}

	private boolean isSignedLikeCurrentApp(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		// getPackageArchiveInfo returns null for a missing or unparsable file, so a failed
		// download stops here.
		if (archive == null || !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] a = archive.signatures;
			Signature[] b = installed.signatures;
			if (a == null || b == null || a.length == 0 || b.length == 0) {
				return false;
			}
			// Signers are compared as sets, so order is ignored, but every signer must appear on
			// both sides.
			return new HashSet<Signature>(Arrays.asList(a)).equals(new HashSet<Signature>(Arrays.asList(b)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void installApp(Context context) {
		// Without an earlier downloadUpdateFile call there is no file to install.
		if (localDownLoadDir == null || localFileName == null) {
			return;
		}

		// 安装app
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File f = new File(localDownLoadDir, localFileName);
		// These branches only log; a missing file is turned away by the signature check below.
		if (f.exists()) {
			SinaUtils.log(this.getClass(), "installApp-filePath=" + f.getPath());
			SinaUtils.log(this.getClass(), "installApp-fileLen=" + f.length());
		} else {
			SinaUtils.log(this.getClass(), "installApp-file_not_Exist");
		}
		if (!isSignedLikeCurrentApp(context, f)) {
			SinaUtils.log(this.getClass(), "installApp-signature_mismatch");
			return;
		}
		intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
