/*
 * Lets the user choose a screen position by dragging a button or by tapping the layout, and stores
 * it as POSITION_X and POSITION_Y in the "HINT" preferences. Both touch paths move the button,
 * save its top-left corner and show a toast at that spot. At start, loadPosition places the button
 * from the saved values, or from the integer resource defaults when none are saved.
 */
package net.melberio.study.chineseeng;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class SetPositionActivity extends Activity {
	private boolean longClick = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setposition_layout);
		final Button btn = (Button) findViewById(R.id.btn_setposition);
		btn.setOnTouchListener(new View.OnTouchListener(){
			int[] temp = {0,0};
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int eventaction = event.getAction();
				int x = (int)event.getRawX();
				int y = (int)event.getRawY();
				switch (eventaction ) {
					case MotionEvent.ACTION_DOWN: {
						// Records where inside the button the finger landed, so the button keeps
						// that offset while it follows the finger and its corner does not jump to
						// the touch point.
						temp[0] = (int)event.getX();
						temp[1] = y - v.getTop();
						break;
					}
					case MotionEvent.ACTION_UP:
						// Saves the top-left corner given by the release point minus the grab
						// offset.
						savePosition(x - temp[0], y - temp[1]);
						// TOAST
						Toast toast = Toast.makeText(SetPositionActivity.this, "text", Toast.LENGTH_LONG );
						toast.setGravity( Gravity.TOP | Gravity.LEFT, x-temp[0], y-temp[1] );
						toast.show();
						break;
					case MotionEvent.ACTION_MOVE:
						// Moves the button directly with layout during the drag; only the release
						// saves the position.
						v.layout( x-temp[0], y-temp[1], x-temp[0]+v.getWidth(), y-temp[1]+v.getHeight() );
						break;
				}
				return false;
			}
        });
		final RelativeLayout lay = (RelativeLayout) findViewById(R.id.lay_setposition);
		lay.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int eventaction = event.getAction();
				int x = (int)event.getX();
				int y = (int)event.getY();
				switch (eventaction ) {
					case MotionEvent.ACTION_DOWN: {
						Button bn = (Button) findViewById(R.id.btn_setposition);
						// center the button on the touch point
						int[] temp = {bn.getMeasuredWidth()/2, bn.getMeasuredHeight()/2};
						// Example: a 200×100 button tapped at (500, 300) is placed with its
						// top-left corner at (400, 250), and that corner is saved.
						bn.layout( x-temp[0], y-temp[1], x-temp[0]+bn.getMeasuredWidth(), y-temp[1]+bn.getMeasuredHeight() );
						savePosition(x-temp[0], y-temp[1]);
						// TOAST
						Toast toast = Toast.makeText(SetPositionActivity.this, "text", Toast.LENGTH_LONG );
						toast.setGravity( Gravity.TOP | Gravity.LEFT, x-temp[0], y-temp[1] );
						toast.show();
						break;
					}
				}
				return false;
			}
		});
		loadPosition(btn);
	}

	// 儲存位置
	private void savePosition(int x, int y) {
		SharedPreferences settings = getSharedPreferences("HINT", MODE_PRIVATE);
		SharedPreferences.Editor PE = settings.edit();
		PE.putInt("POSITION_X", x);
		PE.putInt("POSITION_Y", y);
		PE.commit();
	}

    private void loadPosition(Button btn) {
		SharedPreferences settings = getSharedPreferences("HINT", MODE_PRIVATE);
		int x = settings.getInt("POSITION_X", getResources().getInteger(R.integer.i_position_x));
		int y = settings.getInt("POSITION_Y", getResources().getInteger(R.integer.i_position_y));
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Applies the saved corner as the left and top margins. A new WRAP_CONTENT params object
		// replaces any layout rules the button had before.
		parms.leftMargin = x;
		parms.topMargin = y;
		btn.setLayoutParams(parms);
    }
}
