/*
 * Base activity that other screens extend for shared behaviour. A back press either asks for
 * confirmation through an exit dialog or falls through to the default handling. Instance helpers
 * open the login, publish and sign-up browser screens from this activity. The static launchers
 * take any Context and do nothing on null, blank or non-http input. Each dialog is built on first
 * use, kept in a field and reused, so later calls only show it again if it is not already on
 * screen.
 */
package cn.com.miraTra.eplvideo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.URLUtil;

import cn.com.miraTra.eplvideo.client.LiveItem;
import cn.com.miraTra.utils.SinaUtils;
import cn.com.miraTra.weibo.ui.PublishWeiboActivity;

public class BaseActivity extends Activity {

	/**
	 * When true, back presses open the exit confirmation instead of the default back handling; a
	 * subclass turns this off with setExit_App(false).
	 */
	private boolean exit_App = true;
	private Dialog dialog_Exit = null;  //退出对话框
	private Dialog dialog_OpenWeibo = null; //开通微博对话框
	
	public boolean isExit_App() {
		return exit_App;
	}

	public void setExit_App(boolean exit_App) {
		this.exit_App = exit_App;
	}

	private void showExitDialog(){
		if(dialog_Exit == null){
			DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			};
			// Built once with getParent(), the hosting activity, as its context; confirming
			// finishes this activity.
			dialog_Exit = SinaUtils.getDialog_YesNo(getParent(), R.drawable.logo48, R.string.exit_app, 0,  okClickListener);
		}
		if(!dialog_Exit.isShowing()){
			dialog_Exit.show();
		}
	}
	
	
	public void showOpenWeiboDialog(){
		if(dialog_OpenWeibo == null){
			// The title is read once here and captured by the listener, so the browser opened on
			// confirm always uses it.
			final String title = getResources().getString(R.string.open_weibo);
			DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//打开 微博注册网页
					String url = "http://weibo.com/signup/full_info.php?nonick=1&lang=zh-cn";
					SinaUtils.openMyWebBrowser(BaseActivity.this, title, url);
				}
			};
			dialog_OpenWeibo = SinaUtils.getDialog_YesNo(BaseActivity.this, 0, 0, R.string.open_weibo_notice,  okClickListener);
		}
		if(!dialog_OpenWeibo.isShowing()){
			dialog_OpenWeibo.show();
		}
	}
	
	
	public void showLoginWeiboUI(){
		Intent intent = new Intent();
		intent.setClass(this, WeiboLoginActivity.class);
		startActivity(intent);
	}
	
	//分享到微博
	public void shareToWeibo(String repostContent){
		// Only null is rejected; an empty string still opens the publish screen.
		if(repostContent == null){
			return;
		}
		
		Intent publishIntent = new Intent();
		publishIntent.setClass(this, PublishWeiboActivity.class);
		publishIntent.putExtra("type",PublishWeiboActivity.Repost_To_Weibo);//转发微博内容
		publishIntent.putExtra("content", repostContent);//文字
		startActivity(publishIntent);
	}
	
	@Override
	public void onBackPressed() {
		if(isExit_App()){
			showExitDialog();						
		}else{
			super.onBackPressed();
		}
	}
	
	public static void showVideoDetailsUI(Context context, String videoUrl){
		BaseListActivity.showVideoDetailsUI(context, videoUrl);
	}
	
	public static void showVideoHighLightsUI(Context context, String videoUrl){
		if(URLUtil.isHttpUrl(videoUrl)){
			Intent intent = new Intent();
			intent.setClass(context, VideoHighLightsActivity.class);
			intent.putExtra("VideoURL", videoUrl);
			context.startActivity(intent);
		}
	}
	
	public static void showLiveDetailsUI(Context context, LiveItem item){
		if(item != null){
			Intent intent = new Intent();
			intent.setClass(context, LiveDetailsActivity.class);
			intent.putExtra("LiveItem", item);
			context.startActivity(intent);
		}
	}
	
	
	public static void showLiveDetailsUI(Context context, String id, int rnd){
		if(id != null && !id.trim().equals("")){
			Intent intent = new Intent();
			intent.setClass(context, LiveDetailsActivity.class);
			intent.putExtra("LiveID", id);
			intent.putExtra("Rnd", rnd);
			context.startActivity(intent);
		}
	}
	
	public static void showLiveDetailsUI(Context context, String id){
		showLiveDetailsUI(context, id, 0);
	}
	
	
	
}
