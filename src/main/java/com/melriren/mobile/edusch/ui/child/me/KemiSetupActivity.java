/*
 * Lets the user choose a video type and a video quality with two radio groups, storing each choice
 * as 0 or 1 in its own SharedPreferences file. initView reads both stored values to check the
 * matching buttons. registerEvent then attaches the listeners, and saveData writes a new value on
 * every change.
 */
package com.melriren.mobile.edusch.ui.child.me;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.util.UIUtils;

public class KemiSetupActivity extends SwipeBackActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	RadioGroup rg_video_type, rg_video_quality;
	RadioButton rb_video_director_type, rb_video_free_type, rb_video_low_pixel,
			rb_video_high_pixel;
	Button btn_return;
	TextView tv_activity_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_activity_kemi_setup);
		// The order matters: initView checks the stored buttons before the listeners exist, so the
		// initial check does not write the just-read values back.
		initView();
		registerEvent();
	}
	
	private void registerEvent() {
		btn_return.setOnClickListener(this);
		rg_video_type.setOnCheckedChangeListener(this);
		rg_video_quality.setOnCheckedChangeListener(this);
	}

	private void initView() {
		if(getActionBar()!=null){
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(false);
		}
		UIUtils.initSystemBarStyle(this);
		btn_return = (Button) findViewById(R.id.btn_return);
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText("课堂配置");
		rg_video_type = (RadioGroup) findViewById(R.id.rg_video_type);
		// A stored 0, or no stored value, selects the director type. Any other value selects the
		// free type.
		rg_video_type.check(getTag("VIDEO_TYPE","VTTag")==0?R.id.rb_video_director_type:R.id.rb_video_free_type);
		rg_video_quality = (RadioGroup) findViewById(R.id.rg_video_quality);
		rg_video_quality.check(getTag("VIDEO_QUALITY","VQTag")==0?R.id.rb_video_low_pixel:R.id.rb_video_high_pixel);
	}

	/**
	 * Reads key tag from the preferences file named type. It defaults to 0 when nothing has been
	 * saved, so a first run shows the director type and low quality.
	 */
	private int getTag(String type, String tag) {
		SharedPreferences sp = getSharedPreferences(type,
				MODE_PRIVATE);
		return sp.getInt(tag, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.rg_video_type:
			// Uses the same 0/1 mapping that initView reads back: director type is 0, any other
			// button is 1.
			saveData("VIDEO_TYPE","VTTag",checkedId==R.id.rb_video_director_type?0:1);
			break;
		case R.id.rg_video_quality:
			saveData("VIDEO_QUALITY","VQTag",checkedId==R.id.rb_video_low_pixel?0:1);
			break;
		default:
			break;
		}
		
	}

	private void saveData(String type, String tag,int value) {
		SharedPreferences sharedPreferences = getSharedPreferences(type, MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt(tag, value);
		// commit writes synchronously, and its boolean result is ignored.
		edit.commit();
	}
}
