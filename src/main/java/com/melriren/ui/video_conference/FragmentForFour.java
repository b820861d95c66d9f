/*
 * Only the inflated layout differs from FragmentForStandard; every other behaviour, including how
 * the four slots are filled, is inherited, and the creation log line prints only in debug builds.
 */
package com.melriren.ui.video_conference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melriren.mobile.edusch.R;
import com.melriren.util.log.BaseLog;

/**
 * Four-screen layout (v_fragment_four, four equal slots with the ids of v_fragment_standard); it works
 * like FragmentForStandard.
 */
public class FragmentForFour extends FragmentForStandard {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		BaseLog.print("FragmentForFour.onCreateView");
		return inflater.inflate(R.layout.v_fragment_four, null);
	}
}
