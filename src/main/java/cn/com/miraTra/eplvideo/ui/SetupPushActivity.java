/*
 * A screen with two toggles, one for push messages and one for night-time push. Each toggle
 * mirrors a shared-preference boolean that is read as true when unset. The stored values are
 * loaded into the toggles at start, and every toggle change is written straight back to its key.
 */
package cn.com.miraTra.eplvideo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.miraTra.eplvideo.db.SharedPreferenceData;

public class SetupPushActivity extends Activity{

	private Button returnBtn;
	private TextView titleView;
	private ToggleButton pushBtn;
	private ToggleButton nightBtn;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_push_layout);
		
		initView();
		initData();
	}
	
	public void initView(){
		returnBtn = (Button)this.findViewById(R.id.push_return_btn);
		titleView = (TextView)this.findViewById(R.id.push_title);
		pushBtn = (ToggleButton)this.findViewById(R.id.push_setting_btn);
		nightBtn = (ToggleButton)this.findViewById(R.id.push_setting_night_btn);
		
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Listeners are attached before initData applies the stored values. So a toggle whose
		// stored value differs from its layout state fires checkListener and writes that same
		// value back.
		nightBtn.setOnCheckedChangeListener(checkListener);
		pushBtn.setOnCheckedChangeListener(checkListener);
	}
	
	public void initData(){
		boolean isPushOpen = SharedPreferenceData.getBooleanSp(getApplicationContext(), R.string.key_push_status, true);
		boolean isPushNightOpen = SharedPreferenceData.getBooleanSp(getApplicationContext(), R.string.key_push_night_status, true);
		
		pushBtn.setChecked(isPushOpen);
		nightBtn.setChecked(isPushNightOpen);
	}
	
	/**
	 * Maps each toggle by view id to its preference key; any other id is ignored.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int id = buttonView.getId();
			switch(id){
			case R.id.push_setting_btn:
				SharedPreferenceData.writeBooleanSp(getApplicationContext(), R.string.key_push_status, isChecked);
				break;
			case R.id.push_setting_night_btn:
				SharedPreferenceData.writeBooleanSp(getApplicationContext(), R.string.key_push_night_status, isChecked);
				break;
			}
		}
	};
}
