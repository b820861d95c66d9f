/*
 * Shows two video tiles, each with its own surface, name label, signal icon and info strip, held
 * in fields inherited from BaseFragment. onViewCreated creates the surface map and one camera
 * helper per tile before binding both view sets from the layout. updateView forwards every
 * broadcast status change to the inherited validateSurfaces, and onDestroy runs the inherited
 * release after super.onDestroy.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriren.core.CameraHelper;
import com.melriren.mobile.edusch.R;
import com.melriren.util.log.BaseLog;

import java.util.HashMap;

public class FragmentForPIP extends BaseFragment {
	protected RelativeLayout.LayoutParams surfaceLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		BaseLog.print("FragmentForPIP.onCreateView");
		return inflater.inflate(R.layout.v_fragment_pip, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		BaseLog.print("FragmentForPIP.onViewCreated");
		init();
		initViews(view);
	}
			
	@SuppressLint("UseSparseArrays")
	private void init(){
		availableSurfaces = new HashMap<>();
		cameraHelper = new CameraHelper();
		// The second helper pairs with the second set of views, so the number of helpers matches
		// the two tiles bound in initViews.
		cameraHelper1 = new CameraHelper();
	}
	
	private void initViews(View view){
		mSurfaceView = (SurfaceView) view.findViewById(R.id.mSurfaceView);
		mSurfaceView1 =  (SurfaceView) view.findViewById(R.id.mSurfaceView1);
		mTextView = (TextView) view.findViewById(R.id.mTextView);
		mTextView1 = (TextView) view.findViewById(R.id.mTextView1);
		mSignal = (ImageView) view.findViewById(R.id.mSignal);
		mSignal1 = (ImageView) view.findViewById(R.id.mSignal1);
		layout_infos = (LinearLayout) view.findViewById(R.id.layout_infos);
		// Both info strips are looked up by id, and findViewById returns null for an id that is
		// not in the inflated layout.
		layout_infos1 = (LinearLayout) view.findViewById(R.id.layout_infos1);
	}

	@Override
	public void onDestroy() {
		BaseLog.print("FragmentForPIP.onDestroy");
		super.onDestroy();
		// release runs after super.onDestroy, so the framework's teardown of the fragment has
		// already happened when the inherited cleanup starts.
		release();
	}

	@Override
	public void updateView(int requestCode, long preBroStatus, long ulBrocastStatus, long ulMeetingID, long ulUserID, boolean isOpenCamera) {
		BaseLog.print("FragmentForPIP.updateView");
		validateSurfaces(requestCode, preBroStatus, ulBrocastStatus, ulMeetingID, ulUserID, isOpenCamera);
	}
}
