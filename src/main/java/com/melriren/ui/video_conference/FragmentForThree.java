/*
 * Shows three video tiles, each with a surface, a name label, a signal icon and an info strip kept
 * in fields inherited from BaseFragment. onViewCreated builds the surface map and three camera
 * helpers, then binds the three view sets from the layout. updateView passes each broadcast status
 * change straight to the inherited validateSurfaces, and onDestroy calls the inherited release
 * after super.onDestroy.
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

public class FragmentForThree extends BaseFragment {
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		BaseLog.print("FragmentForThree.onCreateView");
		// The layout is inflated with a null root, so the root element's layout_ attributes are
		// not turned into LayoutParams at this step.
		return inflater.inflate(R.layout.v_fragment_three, null);
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		BaseLog.print("FragmentForThree.onViewCreated");
		init();
		initViews(view);
	}
	
	
	@SuppressLint("UseSparseArrays")
	private void init(){
		// The map is recreated on each onViewCreated, so state from an earlier view of this
		// fragment is not carried over. The three helpers match the three tiles bound in
		// initViews.
		availableSurfaces = new HashMap<>();
		cameraHelper = new CameraHelper();
		cameraHelper1 = new CameraHelper();
		cameraHelper2 = new CameraHelper();
	}
	
	private void initViews(View view){
		mSurfaceView =  (SurfaceView) view.findViewById(R.id.mSurfaceView);
		mSurfaceView1 =  (SurfaceView) view.findViewById(R.id.mSurfaceView1);
		mSurfaceView2 =  (SurfaceView) view.findViewById(R.id.mSurfaceView2);
		mTextView = (TextView) view.findViewById(R.id.mTextView);
		mTextView1 = (TextView) view.findViewById(R.id.mTextView1);
		mTextView2 = (TextView) view.findViewById(R.id.mTextView2);
		mSignal = (ImageView) view.findViewById(R.id.mSignal);
		mSignal1 = (ImageView) view.findViewById(R.id.mSignal1);
		mSignal2 = (ImageView) view.findViewById(R.id.mSignal2);
		layout_infos = (LinearLayout) view.findViewById(R.id.layout_infos);
		layout_infos1 = (LinearLayout) view.findViewById(R.id.layout_infos1);
		layout_infos2 = (LinearLayout) view.findViewById(R.id.layout_infos2);
	}
	
	@Override
	public void onDestroy() {
		BaseLog.print("FragmentForThree.onDestroy");
		super.onDestroy();
		// release comes after super.onDestroy, so the inherited cleanup runs once the framework
		// has finished tearing down the fragment.
		release();
	}

	@Override
	public void updateView(int requestCode, long preBroStatus, long ulBrocastStatus, long ulMeetingID, long ulUserID, boolean isOpenCamera) {
		BaseLog.print("FragmentForFour.updateView");
		validateSurfaces(requestCode, preBroStatus, ulBrocastStatus, ulMeetingID, ulUserID, isOpenCamera);		
	}
}
