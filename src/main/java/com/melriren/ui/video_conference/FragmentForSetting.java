/*
 * Builds a settings panel with three pairs of radio buttons (open/close, free/director and
 * 240/480) and forwards each tap to the ISettingListener. initMenu runs on view creation and again
 * through refresh. It checks the stored quality and the current meeting mode, then shows or hides
 * the open/close and mode rows depending on whether the current user is the host, the creator,
 * both or neither, all read from EMeetingApplication. Visibility is recomputed only when refresh
 * is called.
 */
package com.melriren.ui.video_conference;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melriren.EMeetingApplication;
import com.melriren.mobile.edusch.R;
import com.melriren.util.CONSTANTS;

public class FragmentForSetting extends Fragment implements View.OnClickListener {
	
	public interface ISettingListener{
		public void onRdoOpen();
		public void onRdoClose();
		public void onRdoFree();
		public void onRdoDirector();
		public void onRdo240();
		public void onRdo480();
	}
	
	/**
	 * Must be set before the user taps a button, because onClick calls it without a null check and
	 * would throw otherwise.
	 */
	private ISettingListener listener;
	public void setListener(ISettingListener listener){
		this.listener = listener;
	}
	
	private TextView txt_mode_line,txt_v_state_line;
	private TextView txt_v_state,txt_mode;
	private RadioButton rdo_open,rdo_close,rdo_free,rdo_director,rdo_240,rdo_480;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container,false);
		rdo_open = (RadioButton) view.findViewById(R.id.rdo_open);
		rdo_open.setOnClickListener(this);
		rdo_close = (RadioButton) view.findViewById(R.id.rdo_close);
		rdo_close.setOnClickListener(this);
		rdo_free = (RadioButton) view.findViewById(R.id.rdo_free);
		rdo_free.setOnClickListener(this);
		rdo_director = (RadioButton) view.findViewById(R.id.rdo_director);
		rdo_director.setOnClickListener(this);
		rdo_240 = (RadioButton) view.findViewById(R.id.rdo_240);
		rdo_240.setOnClickListener(this);
		rdo_480 = (RadioButton) view.findViewById(R.id.rdo_480);
		rdo_480.setOnClickListener(this);
		txt_v_state = (TextView) view.findViewById(R.id.txt_v_state);
		txt_mode = (TextView) view.findViewById(R.id.txt_mode);
		txt_v_state_line = (TextView) view.findViewById(R.id.txt_v_state_line);
		txt_mode_line = (TextView) view.findViewById(R.id.txt_mode_line);
		initMenu();
		return view;
	}
	
	/**
	 * Only valid after onCreateView has run, since initMenu uses the bound buttons and reads
	 * preferences through the attached activity.
	 */
	public void refresh(){
		initMenu();
	}
	
	/**
	 * setChecked does not fire an OnClickListener, so restoring the checked states here never
	 * reaches the listener.
	 */
	private void initMenu(){
		int videoQuality = getVideoQuality();
		if(0 == videoQuality){//0 selects 240, anything else 480
			rdo_240.setChecked(true);
		}else{
			rdo_480.setChecked(true);
		}
		// In director mode the result depends only on whether the user is the creator.
		// Host-and-creator and creator-only both show the mode pair and hide open/close, while
		// host-only and ordinary users see every row hidden. For example, hostID 5, creatorID 7
		// and userID 7 fail the first two tests and land in the creator branch.
		if(EMeetingApplication.getUcMeetingMode() == CONSTANTS.MODE_DIRECTOR){//当前模式导播
			rdo_director.setChecked(true);
			// The combined test must come before the host-only test; otherwise a host who is also
			// the creator would fall into the all-hidden host branch.
			if(EMeetingApplication.getHostID() == EMeetingApplication.getUlUserID()
			&& EMeetingApplication.getCreatorID() == EMeetingApplication.getUlUserID()){//现在是主持人,会议布置者
				txt_v_state.setVisibility(View.GONE);
				txt_v_state_line.setVisibility(View.GONE);
				rdo_open.setVisibility(View.GONE);
				rdo_close.setVisibility(View.GONE);
				txt_mode.setVisibility(View.VISIBLE);
				txt_mode_line.setVisibility(View.VISIBLE);
				rdo_free.setVisibility(View.VISIBLE);
				rdo_director.setVisibility(View.VISIBLE);
			}else if(EMeetingApplication.getHostID() == EMeetingApplication.getUlUserID()) {//主持人
				txt_v_state.setVisibility(View.GONE);
				txt_v_state_line.setVisibility(View.GONE);
				rdo_open.setVisibility(View.GONE);
				rdo_close.setVisibility(View.GONE);
				txt_mode.setVisibility(View.GONE);
				txt_mode_line.setVisibility(View.GONE);
				rdo_free.setVisibility(View.GONE);
				rdo_director.setVisibility(View.GONE);
			}else if(EMeetingApplication.getCreatorID() == EMeetingApplication.getUlUserID()){//会议布置者
				txt_v_state.setVisibility(View.GONE);
				txt_v_state_line.setVisibility(View.GONE);
				rdo_open.setVisibility(View.GONE);
				rdo_close.setVisibility(View.GONE);
				txt_mode.setVisibility(View.VISIBLE);
				txt_mode_line.setVisibility(View.VISIBLE);
				rdo_free.setVisibility(View.VISIBLE);
				rdo_director.setVisibility(View.VISIBLE);
			}else{//普通用户
				txt_v_state.setVisibility(View.GONE);
				txt_v_state_line.setVisibility(View.GONE);
				rdo_open.setVisibility(View.GONE);
				rdo_close.setVisibility(View.GONE);
				txt_mode.setVisibility(View.GONE);
				txt_mode_line.setVisibility(View.GONE);
				rdo_free.setVisibility(View.GONE);
				rdo_director.setVisibility(View.GONE);
			}
		}else{
			// Outside director mode the creator sees both pairs, including open/close, and
			// everyone else sees none of them.
			rdo_free.setChecked(true);
			if(EMeetingApplication.getCreatorID() == EMeetingApplication.getUlUserID()){//会议布置者
				txt_v_state.setVisibility(View.VISIBLE);
				txt_v_state_line.setVisibility(View.VISIBLE);
				txt_mode.setVisibility(View.VISIBLE);
				txt_mode_line.setVisibility(View.VISIBLE);
				rdo_open.setVisibility(View.VISIBLE);
				rdo_close.setVisibility(View.VISIBLE);
				rdo_free.setVisibility(View.VISIBLE);
				rdo_director.setVisibility(View.VISIBLE);
			}else{//非会议布置者
				txt_v_state.setVisibility(View.GONE);
				txt_v_state_line.setVisibility(View.GONE);
				txt_mode.setVisibility(View.GONE);
				txt_mode_line.setVisibility(View.GONE);
				rdo_open.setVisibility(View.GONE);
				rdo_close.setVisibility(View.GONE);
				rdo_free.setVisibility(View.GONE);
				rdo_director.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	/**
	 * Each button maps to exactly one listener method; any other id reaches the default case and
	 * is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rdo_open:
			listener.onRdoOpen();
			break;
		case R.id.rdo_close:
			listener.onRdoClose();
			break;
		case R.id.rdo_free:
			listener.onRdoFree();
			break;
		case R.id.rdo_director:
			listener.onRdoDirector();
			break;
		case R.id.rdo_240:
			listener.onRdo240();
			break;
		case R.id.rdo_480:
			listener.onRdo480();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the key VQTag from a private preferences file named by CONSTANTS.VIDEO_QUALITY and
	 * falls back to 0 when it is unset; getActivity must not be null at this point.
	 */
	private int getVideoQuality(){
		return getActivity().getSharedPreferences(CONSTANTS.VIDEO_QUALITY, Context.MODE_PRIVATE).getInt("VQTag", 0);
	}
}
