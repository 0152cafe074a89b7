/*
 * Shows the entries returned by DBHelper.getPlaySet() as toasts, one per timer tick, styled by the
 * "HINT" preferences that SettingActivity writes. onStartCommand takes a snapshot of the settings,
 * loads the set and schedules a Timer. The timer's task posts each tick to a Handler created in
 * onCreate, so showToast runs on the main thread rather than the timer thread. set_flag points at
 * the next entry and rp_flag counts completed passes. When the passes reach the repeat count, the
 * timer is cancelled and the service stops itself, and onDestroy then sends message 1 to
 * MainActivity.handler.
 */
package net.melberio.study.chineseeng;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ToastService extends Service {
	private final String LOG_TAG = "service demo";
	private Timer timer;   
	/**
	 * Index of the next entry in mSet. It is reset to 0 on every start and after each full pass.
	 */
	private int set_flag = 0;
	/**
	 * Completed passes over mSet. Showing stops once this reaches count.
	 */
	private int rp_flag = 0;
	private ArrayList<String> mSet = new ArrayList<String>();
	private Handler handler;	
	/**
	 * Gives clients bound in the same process direct access to this service object through
	 * getService.
	 */
	public class LocalBinder extends Binder{
		ToastService getService(){
			return ToastService.this;
		}
	}
	
	public void myMethod(){
		Log.d(LOG_TAG, "myMethod()");
	}
	
	@Override
	public void onCreate(){
		Log.d(LOG_TAG, "onCreate()");
		// Created on the main thread, so posts from the Timer thread run where toasts can be
		// shown.
		handler = new Handler();   
		super.onCreate();
	}
	
	@Override
	public void onDestroy(){
		Log.d(LOG_TAG,"onDestroy()");
		timer.cancel();
		setStartButton();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		Log.d(LOG_TAG, "onStartCommand()");
		int i = super.onStartCommand(intent, flags, startId);
		// Settings are read once per start command, so later edits apply only after the next
		// start.
		SharedPreferences settings = getSharedPreferences("HINT", MODE_PRIVATE);
		final int min = settings.getInt("NUMBER_MIN",getResources().getInteger(R.integer.i_number_min));
		final int sec = settings.getInt("NUMBER_SEC",getResources().getInteger(R.integer.i_number_sec));
		final int count = settings.getInt("NUMBER_COUNT",getResources().getInteger(R.integer.i_number_count));
		final int size = settings.getInt("NUMBER_SIZE",getResources().getInteger(R.integer.i_number_size));
		final int pos = settings.getInt("POSITION_RADIOBUTTON",getResources().getInteger(R.integer.i_position_radio));
		final int x = settings.getInt("POSITION_X",getResources().getInteger(R.integer.i_position_x));
		final int y = settings.getInt("POSITION_Y",getResources().getInteger(R.integer.i_position_y));
		final int bg = settings.getInt("BG_RADIOBUTTON", 0);
		//db 获取要显示toast的集合
		mSet = new DBHelper(this).getPlaySet();
		TimerTask task = new TimerTask(){
			public void run(){
				Log.i("test","service running");
				 // run executes on the Timer's own thread, and posting moves showToast onto the
				 // handler's thread.
				 handler.post(new Runnable() { 
                     public void run() { 
                    	    showToast(count,size,pos,x,y,bg);                     
                     }
				 });  
			}
		};
		// Resetting both counters makes each start begin from the first entry and the first pass.
		set_flag = 0;
		rp_flag = 0;
		try{
			timer = new Timer();
			// A delay of 0 shows the first toast at once. If min and sec are both 0, the period is
			// 0 and Timer.schedule throws IllegalArgumentException, so the catch stops the
			// service.
			timer.schedule(task, 0 ,(min*60+sec)*1000);
		}catch(Exception e){
			timer.cancel();
			stopSelf();
		}
		return i;
	}
	//通知MainActivity恢复开始按钮
	private void setStartButton(){
		Message msg = new Message();
		// 1 is the only message code this service sends to MainActivity.
		msg.what = 1;
		MainActivity.handler.sendMessage(msg);
	}
	
	//显示toast的函数
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation") 
	private void showToast(int count,int size,final int pos,int x ,int y,int bg){
		// For an empty set, the first tick goes straight to the else branch and stops without
		// showing anything.
		if(set_flag<mSet.size()){
			Toast toast = Toast.makeText(getApplicationContext(), mSet.get(set_flag), Toast.LENGTH_LONG);
			if(bg == 0){
				// The default toast view is used here, and its first child is taken to be the
				// message TextView.
				LinearLayout linearLayout = (LinearLayout) toast.getView();
				TextView messageTextView = (TextView)linearLayout.getChildAt(0);
				messageTextView.setTextSize(size);
			}else if(bg>0){
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				@SuppressWarnings("static-access")
				View layout = inflater.inflate(R.layout.custom_toast_layout,null);
				TextView text = (TextView)layout.findViewById(R.id.textToShow);
				
				text.setText(mSet.get(set_flag));	
				toast.setView(layout);
				// The size is set before measure so that the measured dimensions reflect it.
				text.setTextSize(size);
				
				// measure(0, 0) passes UNSPECIFIED on both axes, giving the text's natural,
				// unwrapped size.
				text.measure(0, 0);  
				int textheight = text.getMeasuredHeight();  
				int textwidth = text.getMeasuredWidth(); 
				
				if(bg ==1){
					// Widening to at least the height keeps the background from being narrower
					// than it is tall.
					if(textheight>textwidth){
						textwidth = textheight;
					}
					Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.toast_1);
			    	// 50 dp converted to pixels. At density 2, padding is 100 px, so 200x40 text
			    	// gets a 300x140 bitmap.
			    	float paddingpx = getResources().getDisplayMetrics().density*50;
			    	Bitmap resizedbitmap=Bitmap.createScaledBitmap(bmp, (int)paddingpx+textwidth, (int)paddingpx+textheight, true);
			        Drawable d = new BitmapDrawable(getResources(), resizedbitmap);
			        text.setBackgroundDrawable(d);
				}else if(bg==2){
					if(textheight>textwidth){
						textwidth = textheight;
					}
			    	Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.toast_2);
			    	float paddingpx = getResources().getDisplayMetrics().density*50;
			    	// Double padding. At density 2, 200 px is added to each side length.
			    	Bitmap resizedbitmap=Bitmap.createScaledBitmap(bmp, (int)paddingpx*2+textwidth, (int)paddingpx*2+textheight, true);
			        Drawable d = new BitmapDrawable(getResources(), resizedbitmap);
			        text.setBackgroundDrawable(d);
				}else if(bg==3){
					// The height is used for both sides, giving a square of 3×padding plus the
					// height. At density 2 with a 40 px height, that is 340x340.
					int textsq = textheight;
			    	Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.toast_3);
			    	float paddingpx = getResources().getDisplayMetrics().density*50;
			    	Bitmap resizedbitmap=Bitmap.createScaledBitmap(bmp, (int)paddingpx*3+textsq, (int)paddingpx*3+textsq, true);
			        BitmapDrawable d = new BitmapDrawable(resizedbitmap);
			        d.setGravity(Gravity.CENTER);
			        text.setBackgroundDrawable(d);
				}
				
			}		
			// Positions 0 to 8 form a 3x3 grid, from the bottom row (0 to 2) to the top row (6 to
			// 8), each ordered left, centre, right. Position 9 uses the stored offsets, and any
			// other value keeps the toast's default placement.
			switch(pos){
			
			case 0:
				toast.setGravity(Gravity.BOTTOM|Gravity.LEFT, 0,0);
				break;
			case 1:
				toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0,0);
				break;
			case 2:
				toast.setGravity(Gravity.BOTTOM|Gravity.RIGHT, 0,0);
				break;
			case 3:
				toast.setGravity(Gravity.CENTER|Gravity.LEFT, 0,0);
				break;
			case 4:
				toast.setGravity(Gravity.CENTER, 0,0);
				break;
			case 5:
				toast.setGravity(Gravity.CENTER|Gravity.RIGHT, 0,0);
				break;
			case 6:
				toast.setGravity(Gravity.TOP|Gravity.LEFT, 0 ,0);
				break;
			case 7:
				toast.setGravity(Gravity.TOP|Gravity.CENTER,0 ,0);
				break;
			case 8:
				toast.setGravity(Gravity.TOP|Gravity.RIGHT, 0,0);
				break;
			case 9:
				toast.setGravity(Gravity.TOP|Gravity.LEFT, x ,y);
				// Portrait uses the stored offsets as they are. Landscape swaps them and measures
				// x from the screen width. For example, width 1920, x=100 and y=300 give offsets
				// (1620, 100).
				if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
					toast.setGravity(Gravity.TOP|Gravity.LEFT, x ,y);
				}else{
					/**
					 *获取手机屏幕宽高
					 * 
					 * */
					DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
					int width = metrics.widthPixels;
					int height = metrics.heightPixels;
					toast.setGravity(Gravity.TOP|Gravity.LEFT, width-y, x);
				}
				break;
			default:
                break;
			}
			toast.show();
			// With 3 entries and count 2, six toasts are shown and the sixth tick stops the
			// service.
			set_flag++;
			if(set_flag>=mSet.size()){
				rp_flag++;
				if(rp_flag<count){
					set_flag = 0;
				}else{
					timer.cancel();
					stopSelf();
				}
			}
		}else{
			// Reached only when mSet is empty, since set_flag is reset to 0 whenever it reaches
			// the size during a pass.
			timer.cancel();
			stopSelf();
		}
	}
	
	
	@Override
	public boolean onUnbind(Intent intent){
		Log.d(LOG_TAG, "onUnbind()");
		return super.onUnbind(intent);
	}
	
	
	@Override
	public IBinder onBind(Intent intent){
		Log.d(LOG_TAG, "onBind()");
		// Every bind returns the same binder instance. Clients cast it to LocalBinder and call
		// getService.
		return mLocBin;
	}
	private LocalBinder mLocBin = new LocalBinder();

}
