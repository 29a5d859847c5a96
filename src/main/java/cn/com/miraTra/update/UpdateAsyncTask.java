/*
 * Runs the version check off the UI thread and reports its result on it. doInBackground calls
 * CheckVersion.checkUpdate. If an update is found, onPostExecute shows a new-version dialog whose
 * confirm button starts SinaService with the update action and the APK URL. If none is found, only
 * a manual check (isAuto false) tells the user they are up to date; an automatic check stays
 * silent. After cancellation nothing is shown.
 */
package cn.com.miraTra.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import cn.com.miraTra.eplvideo.service.SinaService;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.utils.SinaUtils;

// (Param,Progress,Result)
public class UpdateAsyncTask extends AsyncTask<Void, Integer, OnlineVersion> {

	/**
	 * Used for the background check, the dialogs and startService, so it must stay usable until
	 * the task ends.
	 */
	private Context context = null;

	private boolean isAuto = false;

	public UpdateAsyncTask(Context context, boolean isAuto) {
		this.context = context;
		this.isAuto = isAuto;
	}

	private void sendUpdateIntent(String url) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// 2 表示更新操作
		b.putInt(SinaService.ActionType, SinaService.Type_Update);
		// The service receives the download URL under ActionString.
		b.putString(SinaService.ActionString, url);

		intent.putExtras(b);
		intent.setClass(context, SinaService.class);
		context.startService(intent);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(final OnlineVersion onlineVersion) {
		if (isCancelled() == false) {
			if (onlineVersion == null) {
				if (isAuto == false) {
					AlertDialog ad = SinaUtils.getDialog_Yes(context, 0, "更新提示", "已经是最新版本!");
					ad.show();
				}
			} else {
				android.content.DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Downloading and installing happen in the service; the dialog only hands
						// over the URL.
						sendUpdateIntent(onlineVersion.getUrl());
					}
				};
				String message = "发现新版本：" + onlineVersion.getName();
				AlertDialog ad = SinaUtils.getDialog_YesNo(context, 0, "更新提示", message, R.string.update,
						okClickListener);
				ad.show();
			}
		}
	}

	@Override
	protected OnlineVersion doInBackground(Void... params) {
		CheckVersion cv = new CheckVersion();
		return cv.checkUpdate(context);
	}

}
