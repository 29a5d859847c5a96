/*
 * ListActivity counterpart of BaseActivity for list screens, with the same back-press handling and
 * the same cached exit and account-opening dialogs. Its static helpers turn input into a screen
 * change. http URLs open VideoDetailsActivity, live items or non-blank ids open
 * LiveDetailsActivity, and video or league items hand their ipad vid to the ClientManager
 * singleton for playback. Null, blank or non-http input is dropped without feedback. BaseActivity
 * sends its video detail requests through here.
 */
package cn.com.miraTra.eplvideo.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.URLUtil;

import cn.com.miraTra.eplvideo.client.ClientManager;
import cn.com.miraTra.eplvideo.client.LeagueItem;
import cn.com.miraTra.eplvideo.client.LiveItem;
import cn.com.miraTra.eplvideo.client.VideoItem;
import cn.com.miraTra.utils.SinaUtils;
import cn.com.miraTra.weibo.ui.PublishWeiboActivity;

public class BaseListActivity extends ListActivity {

	private boolean exit_App = true;
	private Dialog dialog_Exit = null;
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
			// getParent() supplies the dialog context, and the dialog is cached so later back
			// presses reuse it; the isShowing check below stops a second show while it is open.
			dialog_Exit = SinaUtils.getDialog_YesNo(getParent(), R.drawable.logo48, R.string.exit_app, 0,  okClickListener);
		}
		if(!dialog_Exit.isShowing()){
			dialog_Exit.show();
		}
	}
	
	public void showOpenWeiboDialog(){
		if(dialog_OpenWeibo == null){
			final String title = getResources().getString(R.string.open_weibo);
			DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//打开 微博注册网页
					String url = "http://weibo.com/signup/full_info.php?nonick=1&lang=zh-cn";
					SinaUtils.openMyWebBrowser(BaseListActivity.this, title, url);
				}
			};
			dialog_OpenWeibo = SinaUtils.getDialog_YesNo(BaseListActivity.this, 0, 0, R.string.open_weibo_notice,  okClickListener);
		}
		if(!dialog_OpenWeibo.isShowing()){
			dialog_OpenWeibo.show();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		if(isExit_App()){
			showExitDialog();						
		}else{
			super.onBackPressed();
		}
	}
	
	
	public void showLoginWeiboUI(){
		Intent intent = new Intent();
		intent.setClass(this, WeiboLoginActivity.class);
		startActivity(intent);
	}
	
	//分享到微博
	public void shareToWeibo(String repostContent){
		// Null content returns without starting anything; an empty string still reaches the
		// publish screen as its content extra.
		if(repostContent == null){
			return;
		}
		
		Intent publishIntent = new Intent();
		publishIntent.setClass(this, PublishWeiboActivity.class);
		publishIntent.putExtra("type",PublishWeiboActivity.Repost_To_Weibo);//转发微博内容
		publishIntent.putExtra("content", repostContent);//文字
		startActivity(publishIntent);
	}
	
	public static void showVideoDetailsUI(Context context, String videoUrl){
		// The URL is logged before validation, so rejected values still show up in the log.
		SinaUtils.log(BaseListActivity.class, "videoUrl=" + videoUrl);
		if(URLUtil.isHttpUrl(videoUrl)){
			Intent intent = new Intent();
			intent.setClass(context, VideoDetailsActivity.class);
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
	
	public static void showLiveDetailsUI(Context context, String id){
		// Null or whitespace-only ids are ignored; unlike BaseActivity's three-argument form, no
		// Rnd extra is added.
		if(id != null && !id.trim().equals("")){
			Intent intent = new Intent();
			intent.setClass(context, LiveDetailsActivity.class);
			intent.putExtra("LiveID", id);
			context.startActivity(intent);
		}
	}
	
	public static void playVideo(Context context, VideoItem videoItem){
		if(videoItem != null){
			// Only the item's ipad vid reaches the player; a null item is skipped.
			ClientManager.getInstance().playVideo(context, videoItem.getIpad_vid());
		}
	}
	
	public static void playVideo(Context context, LeagueItem leagueItem){
		if(leagueItem != null){
			ClientManager.getInstance().playVideo(context, leagueItem.getIpad_vid());
		}
	}
	
	

	
}
