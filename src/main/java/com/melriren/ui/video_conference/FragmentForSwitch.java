/*
 * Offers four choices as text views with icons and reports a tap to the ISwitchListener set
 * through setListener, as a number from 1 to 4. Each tap first notifies the listener, then swaps
 * the left icons so that only the tapped entry shows its plain drawable and the other three show
 * the variant whose name ends in an underscore. onCreateView sets no icons, so whatever the layout
 * declares stays visible until the first tap.
 */
package com.melriren.ui.video_conference;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;

@SuppressLint("ResourceAsColor")
public class FragmentForSwitch extends Fragment implements View.OnClickListener {
	
	/**
	 * Receives the chosen entry as 1, 2, 3 or 4, matching txt_one through txt_four.
	 */
	public interface ISwitchListener{
		public void onSwitchClick(int mode);
	}
	
	/**
	 * Must be set before the first tap, because onClick calls it without a null check and a tap
	 * with no listener throws a NullPointerException.
	 */
	private ISwitchListener listener;
	public void setListener(ISwitchListener listener){
		this.listener = listener;
	}
	
	private TextView txt_one;
	private TextView txt_two;
	private TextView txt_three;
	private TextView txt_four;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_switch, container,false);
		txt_one = (TextView) view.findViewById(R.id.txt_one);
		txt_two = (TextView) view.findViewById(R.id.txt_two);
		txt_three = (TextView) view.findViewById(R.id.txt_three);
		txt_four = (TextView) view.findViewById(R.id.txt_four);
		txt_one.setOnClickListener(this);
		txt_two.setOnClickListener(this);
		txt_three.setOnClickListener(this);
		txt_four.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Highlights the first entry by giving it the plain drawable and the other three their
	 * underscore variants, each placed on the left and sized to its intrinsic bounds.
	 */
	private void setCompoundDrawableForOne(){
		txt_one.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.one), null, null, null);
		txt_two.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.two_), null, null, null);
		txt_three.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.three_), null, null, null);
		txt_four.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.four_), null, null, null);
	}
	
	private void setCompoundDrawableForTwo(){
		txt_one.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.one_), null, null, null);
		txt_two.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.two), null, null, null);
		txt_three.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.three_), null, null, null);
		txt_four.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.four_), null, null, null);
	}
	
	private void setCompoundDrawableForThree(){
		txt_one.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.one_), null, null, null);
		txt_two.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.two_), null, null, null);
		txt_three.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.three), null, null, null);
		txt_four.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.four_), null, null, null);
	}
	
	private void setCompoundDrawableForFour(){
		txt_one.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.one_), null, null, null);
		txt_two.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.two_), null, null, null);
		txt_three.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.three_), null, null, null);
		txt_four.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.four), null, null, null);
	}

	/**
	 * The listener is called before the icons change, so if it throws, the old highlight stays.
	 * Tapping the entry that is already chosen still notifies the listener again. For example,
	 * tapping txt_three sends 3 and then leaves three as the only plain icon.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_one:
			listener.onSwitchClick(1);
			setCompoundDrawableForOne();
			break;
		case R.id.txt_two:
			listener.onSwitchClick(2);
			setCompoundDrawableForTwo();
			break;
		case R.id.txt_three:
			listener.onSwitchClick(3);
			setCompoundDrawableForThree();
			break;
		case R.id.txt_four:
			listener.onSwitchClick(4);
			setCompoundDrawableForFour();
			break;
		default:
			break;
		}
	}
}
