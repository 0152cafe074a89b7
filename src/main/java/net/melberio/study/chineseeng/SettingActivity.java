/*
 * Builds a settings screen whose controls read from and write to the private "HINT"
 * SharedPreferences file, which ToastService reads when it starts. Four number pickers (minutes,
 * seconds, repeat count, text size) load their stored values, or integer resource defaults, and
 * are saved back in onPause. Two radio-button groups (toast position and toast background) are
 * handled by hand: a click unchecks every other button in the same list and commits the clicked
 * button's list index at once. The stored index therefore depends on the order in which the
 * buttons are added, and choosing the tenth position button also opens SetPositionActivity.
 */
package net.melberio.study.chineseeng;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class SettingActivity extends AppCompatActivity{
	/**
	 * Position buttons in index order. The list index is what gets stored under
	 * POSITION_RADIOBUTTON, and ToastService maps 0 to 8 to fixed gravities and 9 to the custom
	 * x/y offsets.
	 */
	private ArrayList<RadioButton> mRadioButtonList = new ArrayList<RadioButton>();
	/**
	 * Background buttons in index order, stored as BG_RADIOBUTTON. 0 keeps the system toast view,
	 * and 1 to 3 select a custom background image.
	 */
	private ArrayList<RadioButton> mRadioButtonListToastBG = new ArrayList<RadioButton>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		// The file name must match the one ToastService reads, or the service falls back to
		// resource defaults.
		SharedPreferences settings = getSharedPreferences("HINT", MODE_PRIVATE);
		ImageView helpimage = (ImageView)findViewById(R.id.image_help);
		 helpimage.setVisibility(View.VISIBLE);
		 
		 helpimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(SettingActivity.this, HelpActivity.class);
					startActivity(i);
				}
			}
	    );
		 /**
		  * toolbar replace action bar
		  */
		 Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		 setSupportActionBar(toolbar);
		 // 设置homeasup的icon
		 toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha));
		 toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 finish();
			 }
		 });

		// Minutes and seconds together set the toast interval, (min*60+sec) seconds. For example,
		// 1 and 30 give a 90,000 ms period.
		NumberPicker number_min = (NumberPicker) findViewById(R.id.number_min);
		number_min.setMaxValue(59);
		number_min.setMinValue(0);
		number_min.setFocusable(true);
		number_min.setFocusableInTouchMode(true);
		number_min.setValue(settings.getInt("NUMBER_MIN",getResources().getInteger(R.integer.i_number_min)));
		
		NumberPicker number_sec = (NumberPicker) findViewById(R.id.number_sec);
		number_sec.setMaxValue(59);
		number_sec.setMinValue(0);
		number_sec.setFocusable(true);
		number_sec.setFocusableInTouchMode(true);
		number_sec.setValue(settings.getInt("NUMBER_SEC",getResources().getInteger(R.integer.i_number_sec)));

		// Number of full passes over the play set before the service stops itself.
		NumberPicker number_count = (NumberPicker) findViewById(R.id.number_count);
		number_count.setMaxValue(1000);
		number_count.setMinValue(1);
		number_count.setFocusable(true);
		number_count.setFocusableInTouchMode(true);
		number_count.setValue(settings.getInt("NUMBER_COUNT",getResources().getInteger(R.integer.i_number_count)));
		
		// Passed straight to TextView.setTextSize, so the value is in scaled pixels.
		NumberPicker number_size = (NumberPicker) findViewById(R.id.number_size);
		number_size.setMaxValue(50);
		number_size.setMinValue(1);
		number_size.setFocusable(true);
		number_size.setFocusableInTouchMode(true);
		number_size.setValue(settings.getInt("NUMBER_SIZE",getResources().getInteger(R.integer.i_number_size)));

		mRadioButtonList.add((RadioButton)findViewById(R.id.radioButton1));
		mRadioButtonList.add((RadioButton)findViewById(R.id.radioButton2));
		mRadioButtonList.add((RadioButton)findViewById(R.id.radioButton3));
		mRadioButtonList.add((RadioButton)findViewById(R.id.radioButton4));
		mRadioButtonList.add((RadioButton)findViewById(R.id.radioButton5));
		mRadioButtonList.add((RadioButton)findViewById(R.id.radioButton6));
		mRadioButtonList.add((RadioButton)findViewById(R.id.radioButton7));
		mRadioButtonList.add((RadioButton)findViewById(R.id.radioButton8));
		mRadioButtonList.add((RadioButton)findViewById(R.id.radioButton9));
		mRadioButtonList.add((RadioButton)findViewById(R.id.radioButton10));
		mRadioButtonList.add((RadioButton)findViewById(R.id.radioButton11));
		// Each button gets its own listener. Only the button whose index equals the stored value,
		// or the resource default, is checked, so an out-of-range stored value leaves none
		// checked.
		for(int i=0;i<mRadioButtonList.size();i++){
			mRadioButtonList.get(i).setOnClickListener(new radioOnClick());
			if(i==settings.getInt("POSITION_RADIOBUTTON",getResources().getInteger(R.integer.i_position_radio))){
				mRadioButtonList.get(i).setChecked(true);
			}
		}
		
		/*toast style*/
		
		mRadioButtonListToastBG.add((RadioButton)findViewById(R.id.radioIcon0));
		mRadioButtonListToastBG.add((RadioButton)findViewById(R.id.radioIcon1));
		mRadioButtonListToastBG.add((RadioButton)findViewById(R.id.radioIcon2));
		mRadioButtonListToastBG.add((RadioButton)findViewById(R.id.radioIcon3));
				
		for(int i=0;i<mRadioButtonListToastBG.size();i++){
			mRadioButtonListToastBG.get(i).setOnClickListener(new radioBGOnClick());
			// With no saved value this falls back to 0, the plain system toast.
			if(i==settings.getInt("BG_RADIOBUTTON",0)){
				mRadioButtonListToastBG.get(i).setChecked(true);
			}
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		NumberPicker number_min = (NumberPicker) findViewById(R.id.number_min);

		NumberPicker number_sec = (NumberPicker) findViewById(R.id.number_sec);

		NumberPicker number_count = (NumberPicker) findViewById(R.id.number_count);
		
		NumberPicker number_size = (NumberPicker) findViewById(R.id.number_size);
		
		SharedPreferences settings = getSharedPreferences("HINT", MODE_PRIVATE);
		SharedPreferences.Editor PE = settings.edit();
		PE.putInt("NUMBER_MIN", number_min.getValue());
		PE.putInt("NUMBER_SEC", number_sec.getValue());
		PE.putInt("NUMBER_COUNT", number_count.getValue());
		PE.putInt("NUMBER_SIZE", number_size.getValue());
		PE.commit();
	}
	
	/**
	 * Acts as a manual radio group: it unchecks every other position button and saves the clicked
	 * button's index immediately, so no save in onPause is needed.
	 */
	private class radioOnClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			for(int i=0;i<mRadioButtonList.size();i++){
				if(mRadioButtonList.get(i)!=view){
					mRadioButtonList.get(i).setChecked(false);
				}else{
					SharedPreferences settings = getSharedPreferences("HINT", MODE_PRIVATE);
					SharedPreferences.Editor PE = settings.edit();
					PE.putInt("POSITION_RADIOBUTTON", i);
					PE.commit();
				}
			}
			// radioButton10 sits at index 9, the custom-offset case. Its index is committed above
			// before SetPositionActivity opens.
			if(view==findViewById(R.id.radioButton10)){
				Intent i = new Intent();
				i.setClass(SettingActivity.this, SetPositionActivity.class);
				startActivity(i);
			}
		}
		
	}
	
	/**
	 * Same manual grouping for the background buttons, committing the clicked index as
	 * BG_RADIOBUTTON.
	 */
	private class radioBGOnClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			for(int i = 0;i<mRadioButtonListToastBG.size();i++){
				if(mRadioButtonListToastBG.get(i)!=view){
					mRadioButtonListToastBG.get(i).setChecked(false);
				}else{
					SharedPreferences settings = getSharedPreferences("HINT", MODE_PRIVATE);
					SharedPreferences.Editor PE = settings.edit();
					PE.putInt("BG_RADIOBUTTON", i);
					PE.commit();
				}
			}
		}
	}

}
