/*
 * A settings screen whose rows are all routed through one click listener. The rows open the push
 * settings screen, the Weibo login screen, in-app browser pages, a version dialog, or an online
 * update check. The update check runs MyUpdateAsyncTask. From its worker thread that task posts
 * message 1 so that MyHandler shows a managed progress dialog. When the check completes or is
 * cancelled, it posts message 2 to dismiss the dialog.
 */
package cn.com.miraTra.eplvideo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.com.miraTra.update.OnlineVersion;
import cn.com.miraTra.update.UpdateAsyncTask;
import cn.com.miraTra.utils.SinaUtils;

import java.lang.ref.WeakReference;

public class SetupActivity extends Activity{
	/**
	 * Managed-dialog id shared by showDialog, dismissDialog and onCreateDialog for the update
	 * progress dialog.
	 */
	public static final int UPDATE_DIALOG_INDEX = 0;

	private TextView push_tv;
	private TextView weibo_tv;
	private TextView update_tv;
	private TextView license_tv;
	private TextView private_tv;
	private TextView feedback_tv;
	private TextView version_tv;
	
	private MyHandler mHandler = null;

	private ProgressDialog proDialog;
	
	/**
	 * Kept so checkUpdate can tell whether a check is still pending or running.
	 */
	private MyUpdateAsyncTask updateAsyncTask = null;
	
	private final String URL_PrivacyPolicy = "http://pro.example/?sa=t254d1921v150";
	private final String URL_License = "http://mobile.example/3g/pro/index.php?sa=t254d1919v150";
	private final String URL_Feedback ="http://dp.example/dpool/messagev2/index.php?boardid=60&vt=4";
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_layout);

		initView();
		initHandler();
	}

	private void initView(){
		push_tv=(TextView) findViewById(R.id.setup_push);
		weibo_tv=(TextView) findViewById(R.id.setup_weibo);	
		update_tv=(TextView) findViewById(R.id.setup_update);
		license_tv=(TextView) findViewById(R.id.setup_license);
		private_tv=(TextView) findViewById(R.id.setup_private);
		feedback_tv=(TextView) findViewById(R.id.setup_feedback);
		version_tv=(TextView) findViewById(R.id.setup_version);
		
		// clickListener is set by a field initializer, so it already exists when onCreate reaches
		// here.
		push_tv.setOnClickListener(clickListener);
		weibo_tv.setOnClickListener(clickListener);
		update_tv.setOnClickListener(clickListener);
		license_tv.setOnClickListener(clickListener);
		private_tv.setOnClickListener(clickListener);
		feedback_tv.setOnClickListener(clickListener);
		version_tv.setOnClickListener(clickListener);
	}

	/**
	 * Routes each row by view id; the three document rows open SinaUtils' browser screen with a
	 * title and their address.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.setup_push:
				pushSetting();
				break;
			case R.id.setup_weibo:
				showWeiboInfo();
				break;
			case R.id.setup_update:
				checkUpdate();
				break;
			case R.id.setup_license:
				SinaUtils.openMyWebBrowser(SetupActivity.this, "许可协议", URL_License);
				break;
			case R.id.setup_private:
				SinaUtils.openMyWebBrowser(SetupActivity.this, "隐私协议", URL_PrivacyPolicy);
				break;
			case R.id.setup_feedback:
				SinaUtils.openMyWebBrowser(SetupActivity.this, "意见反馈", URL_Feedback);
				break;
			case R.id.setup_version:
				showVersionInfo();
				break;
			}
		}
	};

	private void initHandler(){
		mHandler = new MyHandler(this);
	}

	/**
	 * Static, with a weak reference, so queued messages do not keep the activity alive; message 1
	 * shows the update progress dialog and message 2 dismisses it.
	 */
	static class MyHandler extends Handler{

		WeakReference<SetupActivity> mActivity;  

		MyHandler(SetupActivity activity){
			mActivity = new WeakReference<SetupActivity>(activity);  
		}

		@Override
		public void handleMessage(Message msg) {
			SetupActivity theActivity=mActivity.get();
			// the activity may already have been collected
			if (theActivity == null) {
				return;
			}
			
			switch(msg.what){
			case 1:
				theActivity.showDialog(UPDATE_DIALOG_INDEX);
				break;
				
			case 2:
				theActivity.dismissDialog(UPDATE_DIALOG_INDEX);
				break;
			default:
				break;
			}
		}
	};
	
	protected void pushSetting(){
		Intent intent=new Intent(getApplicationContext(), SetupPushActivity.class);
		startActivity(intent);
	}

	protected void showWeiboInfo(){
		Intent intent=new Intent(getApplicationContext(), WeiboLoginActivity.class);
		startActivity(intent);
		
	}

	protected void showAppsInfo(){

	}

	/**
	 * Shows the installed version number; the positive button starts the same update check as the
	 * update row, and the negative one only closes the dialog.
	 */
	protected void showVersionInfo(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		
        builder.setMessage("当前版本号："+ SinaUtils.getCurrentVersionNumber(this));
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.setup_label_update,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	checkUpdate();
                    }
                });
        AlertDialog aboutDialog = builder.create();
        aboutDialog.show();
	}
	
	private void prepareCheckUpdate(){
		Message message = mHandler.obtainMessage(1);
		mHandler.sendMessage(message);
	}
	
	private void checkUpdateCompleted(){
		Message message = mHandler.obtainMessage(2);
		mHandler.sendMessage(message);
	}

	private void checkUpdate(){
		// A new check starts only when none exists or the last one is FINISHED, so taps while a
		// check is pending or running are ignored. The context handed to the task is the parent
		// activity from getParent().
		if(updateAsyncTask==null || updateAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)){
			updateAsyncTask = new MyUpdateAsyncTask(getParent(), false);
			updateAsyncTask.execute();
		}
	}
	
	/**
	 * Wraps the shared update task so that its start and end drive the progress dialog through
	 * mHandler.
	 */
	private class MyUpdateAsyncTask extends UpdateAsyncTask{

		public MyUpdateAsyncTask(Context ctx, boolean isAutoUpdate) {
			super(ctx, isAutoUpdate);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			checkUpdateCompleted();
		}

		@Override
		protected void onPostExecute(OnlineVersion onlineVersion) {
			// The base class handles the result first; the dismiss message is queued afterwards.
			super.onPostExecute(onlineVersion);
			checkUpdateCompleted();
		}

		@Override
		protected OnlineVersion doInBackground(Void... params) {
			// Runs on the worker thread, so the dialog is shown by a queued message before the
			// base class does the actual check.
			prepareCheckUpdate();
			return super.doInBackground(params);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog is built on the first showDialog call for UPDATE_DIALOG_INDEX; later calls
		// reuse it and pass only through onPrepareDialog.
		switch (id) {
		case UPDATE_DIALOG_INDEX:
			proDialog = new ProgressDialog(this);
			proDialog.setMessage(getString(R.string.update_checking));
			break;

		default:
			break;
		}
		return proDialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before each showing of a managed dialog and applies SinaUtils.setDialogText to the
		// whole window view.
		View view = dialog.getWindow().getDecorView();
		SinaUtils.setDialogText(view);
		super.onPrepareDialog(id, dialog);
	}
	
}
