/*
 * Shows a single video tile: the layout provides one surface, one name label, one signal icon and
 * one info strip, bound to fields inherited from BaseFragment. onViewCreated first builds the
 * surface map and one camera helper, then looks up the views. Broadcast status changes arriving
 * through updateView go straight to the inherited validateSurfaces, and onDestroy calls the
 * inherited release after the framework's own teardown.
 */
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

public class FragmentForOne extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		BaseLog.print("FragmentForOne.onCreateView");
		return inflater.inflate(R.layout.v_fragment_one, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		BaseLog.print("FragmentForOne.onViewCreated");
		// init runs first, so the map and the helper already exist when the views are bound and
		// when later updates arrive.
		init();
		initViews(view);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@SuppressLint("UseSparseArrays")
	private void init(){
		availableSurfaces = new HashMap<>();
		cameraHelper = new CameraHelper();
	}
	
	private void initViews(View view){
		mSurfaceView = (SurfaceView) view.findViewById(R.id.mSurfaceView);
		mTextView = (TextView) view.findViewById(R.id.mTextView);
		mSignal = (ImageView) view.findViewById(R.id.mSignal);
		layout_infos = (LinearLayout) view.findViewById(R.id.layout_infos);
	}

	@Override
	public void onDestroy() {
		BaseLog.print("FragmentForOne.onDestroy");
		super.onDestroy();
		release();
	}

	@Override
	public void updateView(int requestCode, long preBroStatus, long ulBrocastStatus, long ulMeetingID, long ulUserID, boolean isOpenCamera) {
		BaseLog.print("FragmentForFour.updateView");
		validateSurfaces(requestCode, preBroStatus, ulBrocastStatus, ulMeetingID, ulUserID, isOpenCamera);
	}
}
