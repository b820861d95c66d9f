package com.melriren.ui.video_conference;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriren.core.CameraHelper;
import com.melriren.mobile.edusch.R;
import com.melriren.util.log.BaseLog;

import java.util.HashMap;

/**
 * Four-screen layout (v_fragment_four, four equal slots). Fields with suffix none, 1, 2 and 3 make
 * up one slot each; it works like FragmentForStandard.
 */
public class FragmentForFour extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		BaseLog.print("FragmentForFour.onCreateView");
		// Inflated with no parent, so the root's layout_ attributes are not resolved against the
		// container.
		return inflater.inflate(R.layout.v_fragment_four, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		BaseLog.print("FragmentForFour.onViewCreated");
		init();
		initViews(view);
	}
	
			
	@SuppressLint("UseSparseArrays")
	private void init(){
		// A new map on each onViewCreated drops whatever entries this field held for the previous
		// view.
		availableSurfaces = new HashMap<>();
		cameraHelper = new CameraHelper();
		cameraHelper1 = new CameraHelper();
		cameraHelper2 = new CameraHelper();
		// One helper per slot, 0 to 3. The count has to match the SurfaceViews bound in initViews.
		cameraHelper3 = new CameraHelper();
	}
	
	/**
	 * Every ID must exist in v_fragment_four. findViewById returns null for a missing one, and
	 * the cast accepts null, so the failure shows only on first use.
	 */
	private void initViews(View view){
		mSurfaceView = (SurfaceView) view.findViewById(R.id.mSurfaceView);
		mSurfaceView1 =  (SurfaceView) view.findViewById(R.id.mSurfaceView1);
		mSurfaceView2 =  (SurfaceView) view.findViewById(R.id.mSurfaceView2);
		mSurfaceView3 =  (SurfaceView) view.findViewById(R.id.mSurfaceView3);
		mTextView = (TextView) view.findViewById(R.id.mTextView);
		mTextView1 = (TextView) view.findViewById(R.id.mTextView1);
		mTextView2 = (TextView) view.findViewById(R.id.mTextView2);
		mTextView3 = (TextView) view.findViewById(R.id.mTextView3);
		mSignal = (ImageView) view.findViewById(R.id.mSignal);
		mSignal1 = (ImageView) view.findViewById(R.id.mSignal1);
		mSignal2 = (ImageView) view.findViewById(R.id.mSignal2);
		mSignal3 = (ImageView) view.findViewById(R.id.mSignal3);
		layout_infos = (LinearLayout) view.findViewById(R.id.layout_infos);
		layout_infos1 = (LinearLayout) view.findViewById(R.id.layout_infos1);
		layout_infos2 = (LinearLayout) view.findViewById(R.id.layout_infos2);
		layout_infos3 = (LinearLayout) view.findViewById(R.id.layout_infos3);
	}

	@Override
	public void onDestroy() {
		BaseLog.print("FragmentForFour.onDestroy");
		super.onDestroy();
		release();
	}

	@Override
	public void updateView(int requestCode, long preBroStatus, long ulBrocastStatus, long ulMeetingID, long ulUserID, boolean isOpenCamera) {
		BaseLog.print("FragmentForFour.updateView");
		validateSurfaces(requestCode, preBroStatus, ulBrocastStatus, ulMeetingID, ulUserID, isOpenCamera);
	}
}
