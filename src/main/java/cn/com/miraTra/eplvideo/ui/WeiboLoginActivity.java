/*
 * Lets the user sign in to or out of a Weibo account stored in the local database. The screen
 * shows either the login form or the stored account name with a logout button, chosen by
 * setAccount from whether an account record exists. Button clicks send their view id to MyHandler,
 * which runs return, login or logout. Login runs in LoginWeiboAsyncTask, with at most one task
 * running at a time; on success the activity closes with RESULT_OK, and otherwise a toast explains
 * the failure. Closing the page plays a slide-down exit animation.
 */
package cn.com.miraTra.eplvideo.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.db.AccountItem;
import cn.com.miraTra.eplvideo.db.DBManager;
import cn.com.miraTra.http.SinaHttpResponse;
import cn.com.miraTra.utils.LogManager;
import cn.com.miraTra.utils.SinaUtils;
import cn.com.miraTra.weibo.Weibo2Manager;

/**
 * 微博登录页
 *
 */
public class WeiboLoginActivity extends Activity {

    private MyHandler mHandler = null;
    private EditText et_Account = null;
    private EditText et_Password = null;
    private Button bt_Return = null;
    private Button bt_Login = null;
    private Button bt_Logout = null;
    private TextView titleView = null;
    private TextView accountView = null;
    private LinearLayout loginLayout;
    private LinearLayout accountLayout;

    /**
     * Latest login task, checked before another is started and cancelled in onDestroy.
     */
    private LoginWeiboAsyncTask loginWeiboAsyncTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        LogManager.getInstance(this).writeClientLog("Weibo_login");
    }

    private void initView() {
        setContentView(R.layout.weibo_login);
        // The click listener sends to this handler, so it must exist first; it is created here on
        // the main thread.
        mHandler = new MyHandler();
        loginLayout = (LinearLayout) findViewById(R.id.weibo_login_layout);
        accountLayout = (LinearLayout) findViewById(R.id.weibo_account_layout);
        titleView = (TextView) this.findViewById(R.id.TextView_News_Title);
        accountView = (TextView) findViewById(R.id.weibo_account_num);
        et_Account = ((EditText) findViewById(R.id.EditText_LoginWeibo_Account));
        et_Password = ((EditText) findViewById(R.id.EditText_LoginWeibo_Password));
        bt_Return = ((Button) findViewById(R.id.bt_LoginWeibo_TitleBar_Return));
        bt_Login = ((Button) findViewById(R.id.bt_LoginWeibo_Login));
        bt_Logout = ((Button) findViewById(R.id.bt_LoginWeibo_Logout));
        setAccount();

        bt_Return.setOnClickListener(clickListener);
        bt_Login.setOnClickListener(clickListener);
        bt_Logout.setOnClickListener(clickListener);
    }

    private void setAccount() {
        // A stored Weibo record means the user is signed in, so the form is hidden and the name is
        // shown; without one, the form is shown with both fields emptied.
        AccountItem accountItem = DBManager.getInstance().getAccountItem(this, AccountItem.Type.Weibo);
        if (accountItem != null) {
            loginLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            accountView.setText(accountItem.getName());
            bt_Login.setVisibility(View.GONE);
            bt_Logout.setVisibility(View.VISIBLE);
        } else {
            accountLayout.setVisibility(View.GONE);
            accountView.setText("");
            loginLayout.setVisibility(View.VISIBLE);
            et_Account.setText(null);
            et_Password.setText(null);
            bt_Logout.setVisibility(View.GONE);
            bt_Login.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回上一页
     */
    private void returnPrevious() {
        SinaUtils.hideInputMethod(getApplicationContext(), et_Password);
        // RESULT_OK is set on every exit through this method, including the return button when no
        // login took place.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * 登陆微博账户
     */
    private void loginWeibo() {
        SinaUtils.hideInputMethod(this, bt_Login);

        // A new task starts only when none exists or the last one has finished, so repeated taps
        // during a login don't start a second request.
        if (loginWeiboAsyncTask == null || loginWeiboAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            loginWeiboAsyncTask = new LoginWeiboAsyncTask();
            loginWeiboAsyncTask.execute((Void) null);
            //统计微博登陆
            LogManager.getInstance(getApplicationContext()).writeClientLog("weibo_login");
        }
    }

    /**
     * 注销微博账户
     */
    private void logoutWeibo() {
        Weibo2Manager.getInstance().deleteAccount(this);
        // Rebuilds the screen from the database, which after the deletion shows an empty login
        // form.
        setAccount();
    }

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.bt_LoginWeibo_TitleBar_Return:
                    returnPrevious();
                    break;
                case R.id.bt_LoginWeibo_Login:
                    loginWeibo();
                    break;
                case R.id.bt_LoginWeibo_Logout:
                    logoutWeibo();
                    break;
                default:
                    break;
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // The view id is the message code, matched against the same ids in MyHandler.
            mHandler.sendEmptyMessage(id);
        }
    };

    /**
     * 登陆微博异步线程
     *
     */
    private class LoginWeiboAsyncTask extends AsyncTask<Void, Integer, SinaHttpResponse> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(SinaHttpResponse sinaRes) {
            int code = sinaRes.getStatusCode();
            // Success closes the page first and then shows the toast through the application
            // context.
            if (code == SinaHttpResponse.Success) {
                returnPrevious();
                SinaUtils.toast(getApplicationContext(), R.string.login_success);
            } else if (code == SinaHttpResponse.ParamsError) {
                // For ParamsError the response text itself is shown, for example the empty-fields
                // message built in doInBackground.
                SinaUtils.toast(getApplicationContext(), sinaRes.getJson());
            } else {
                SinaUtils.toast(getApplicationContext(), R.string.account_or_password_error);
            }
        }

        @Override
        protected SinaHttpResponse doInBackground(Void... arg0) {
            String username = et_Account.getText().toString();
            String password = et_Password.getText().toString();

            // Blank input, such as a username of three spaces, returns ParamsError at once without
            // any network call.
            if (username != null && password != null && !username.trim().equals("") && !password.trim().equals("")) {
                return Weibo2Manager.getInstance().loginWeiboAccount(getApplicationContext(), username, password);
            } else {
                return new SinaHttpResponse(SinaHttpResponse.ParamsError, getResources().getString(R.string.account_or_password_empty));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loginWeiboAsyncTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a late result no
            // longer closes the page or shows a toast.
            loginWeiboAsyncTask.cancel(true);
        }
    }

    /**
     * 退出当前页面时的动画效果
     */
    @Override
    public void finish() {
        super.finish();
        // Enter animation 0 means none; the closing page leaves with out_to_down.
        overridePendingTransition(0, R.anim.out_to_down);
    }
}
