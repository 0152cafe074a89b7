/*
 * Shows the user's study sets from the SETS table as a drag-sortable, checkable list, and controls
 * a background ToastService. setList copies each row into four parallel lists (ID, NAME, SQE,
 * ISCHECKED) whose indexes match list positions. The adapter is backed by the name list, so
 * adapter edits also change that list. Drops, removals and check toggles update these lists and
 * write through DBHelper. Returning from AddActivity or SettingActivity with RESULT_OK rebuilds
 * everything from the database. Most user actions stop the service first, and the start/stop
 * labels are kept in step with whether it is running.
 */
package net.melberio.study.chineseeng;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
	/**
	 * Set to 1 only when the add button opens AddActivity; reLoadList then scrolls to the last row
	 * and resets it to 0.
	 */
	private int mListPos = 0;
	// Service
	private ToastService mMyServ = null;
	private final String LOG_TAG = "service demo";
	/**
	 * Parallel lists indexed by list position: a row's ID, name, sort value and checked flag all
	 * sit at the same index, so any reorder or removal must touch each list the same way.
	 */
	private ArrayList<String> mIdList = new ArrayList<String>();
	private ArrayList<String> mNameList = new ArrayList<String>();
	private ArrayList<Integer> mSqeList = new ArrayList<Integer>();
	private ArrayList<Integer> mCheckedList = new ArrayList<Integer>();
	private ArrayAdapter<String> mAdapter;
	/**
	 * Casts the binder to ToastService.LocalBinder to reach the running service instance; a
	 * disconnection is only logged.
	 */
	private ServiceConnection mServConn = new ServiceConnection() {

		// bind service
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.d(LOG_TAG, "onServiceConnected() " + name.getClassName());
			//获取Service对象
			mMyServ = ((ToastService.LocalBinder) binder).getService();
		}
		// Service连接断了：Service被杀或Service被移除
		public void onServiceDisconnected(ComponentName name) {
			Log.d(LOG_TAG, "onServiceDisconnected()" + name.getClassName());

		}
	};
	public TextView mStartService;
	public TextView mStopService;
	/**
	 * Starts the service without binding and swaps the labels so only the stop label is visible.
	 */
	private View.OnClickListener startOnClkLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mMyServ = null;
			Intent it = new Intent(MainActivity.this, ToastService.class);
			startService(it);
			mStartService.setVisibility(View.GONE);
			mStopService.setVisibility(View.VISIBLE);
		};
	};
	private View.OnClickListener stopOnClkLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopTS();
			mStartService.setVisibility(View.VISIBLE);
			mStopService.setVisibility(View.GONE);
		};
	};

	/**
	 * Updates the start/stop labels on a message whose what is 1, and checks the live service
	 * state rather than relying on the message. The activity is held weakly so that a pending
	 * message does not keep a finished activity alive; if the activity has been collected, the
	 * message is ignored.
	 */
	static class checkStartStopHandler extends Handler {
		private WeakReference<Activity> mActivity;
		checkStartStopHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity ma = (MainActivity)mActivity.get();
			if(ma != null && msg.what == 1){
				if(ma.isServiceRunning()) {
					ma.mStartService.setVisibility(View.GONE);
					ma.mStopService.setVisibility(View.VISIBLE);
				} else {
					ma.mStartService.setVisibility(View.VISIBLE);
					ma.mStopService.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Static, so a message can be posted without an activity reference; each onCreate replaces it.
	 */
	public static Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		ImageView set = (ImageView) findViewById(R.id.image_setting);
		set.setVisibility(View.VISIBLE);
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stops the service before settings are opened; a RESULT_OK return reloads the
				// list.
				stopTS();
				Intent i = new Intent();
				i.setClass(MainActivity.this, SettingActivity.class);
				startActivityForResult(i, 0);
			}
		});
		// ActionBar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mStartService = (TextView) findViewById(R.id.text_start);
		mStopService = (TextView) findViewById(R.id.text_stop);
		mStartService.setOnClickListener(startOnClkLis);
		mStopService.setOnClickListener(stopOnClkLis);
		// Sets the first label state from the running services, since the service can outlive this
		// activity.
		if(isServiceRunning()) {
			mStartService.setVisibility(View.GONE);
			mStopService.setVisibility(View.VISIBLE);
		} else {
			mStartService.setVisibility(View.VISIBLE);
			mStopService.setVisibility(View.GONE);
		}
		DragSortListView list = getListView();
		View footerView = getLayoutInflater().inflate(R.layout.footer, null, false);
		// The footer is not selectable and sits after every data row, so item positions still
		// index directly into the parallel lists.
		list.addFooterView(footerView, null, false);
		// Add fab
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		//set OnClick Listener
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopTS();
				// Marks that a new set is being added, so the list jumps to the end after the
				// reload.
				mListPos = 1;
				Intent i = new Intent();
				i.setClass(MainActivity.this, AddActivity.class);
				startActivityForResult(i, 0);
			}
		});
		// ListView
		setList();
		list.setOnItemClickListener(new DragSortListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				stopTS();
				// The list has already toggled the row's check state by the time this listener
				// runs, so setChecked only saves the current state.
				setChecked(arg2);
			}
		});
		list.setOnItemLongClickListener(new DragSortListView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				stopTS();
				Intent i = new Intent();
				// Passes the row's ID so AddActivity opens that set; the add button sends no
				// extra.
				i.putExtra("id", mIdList.get(arg2));
				i.setClass(MainActivity.this, AddActivity.class);
				startActivityForResult(i, 0);
				return true;
			}
		});
		list.setDropListener(onDrop);
		list.setRemoveListener(onRemove);
		list.setDragScrollProfile(ssProfile);
		// Restores check marks from the ISCHECKED column; a value of 1 means checked, and any
		// other value leaves the row unchecked.
		for(int i = 0; i < mCheckedList.size(); i++) {
			if(mCheckedList.get(i) == 1) {
				list.setItemChecked(i, true);
			}
		}
		// Listener for start or stop the Service
		handler = new checkStartStopHandler(this);
		// AD List
		String url = "https://social.example/studyapp";
		String image_url = "file:///android_asset/fb_link.png";
		WebView wv = (WebView) findViewById(R.id.web_ad);
		// Loads inline HTML with a null base URL: one image from the app assets wrapped in a link,
		// with margin and padding set to zero so no default page spacing surrounds the image.
		wv.loadDataWithBaseURL(null, "<html style='margin:0;padding:0;'><body style='margin:0;padding:0;'><a href='"+ url +"'><img src='"+ image_url +"'/></a></body></html>", "text/html", "utf-8", null);
		ADTask task = new ADTask(this);
		task.getAD();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 顯示提示
		TextView info = (TextView) findViewById(R.id.text_info);
		SharedPreferences settings = getSharedPreferences("HINT", MODE_PRIVATE);
		String str_time = "";
		// Minutes are shown only when they are not zero. For example, min 2 and sec 30 give "2" +
		// time_min + "30" + time_sec, while min 0 gives only the seconds part. Each value falls
		// back to its integer resource when the "HINT" preferences hold no entry.
		int min = settings.getInt("NUMBER_MIN", getResources().getInteger(R.integer.i_number_min));
		if(min != 0)
			str_time = Integer.toString(settings.getInt("NUMBER_MIN", getResources().getInteger(R.integer.i_number_min))) + getString(R.string.time_min);
		str_time += Integer.toString(settings.getInt("NUMBER_SEC", getResources().getInteger(R.integer.i_number_sec))) + getString(R.string.time_sec);
		String str = getString(R.string.time_gap) + ":" + str_time + "\n" +
			getString(R.string.repeat_count) + ":" + Integer.toString(settings.getInt("NUMBER_COUNT", getResources().getInteger(R.integer.i_number_count))) + getString(R.string.repeat_count_s);
		info.setText(str);
	}

	/**
	 * Writes the row's check state to the database as 1 or 0, keyed by the ID at the same
	 * position.
	 */
	private void setChecked(int position) {
		DBHelper dbHelper = new DBHelper(this);
		DragSortListView list = getListView();
		if (list.isItemChecked(position)) {
			dbHelper.setChecked(mIdList.get(position), 1);
		} else {
			dbHelper.setChecked(mIdList.get(position), 0);
		}
	}

	private void setList() {
		// The lists are cleared and refilled, not replaced, because the adapter keeps a reference
		// to mNameList and notifyDataSetChanged must see the new rows.
		mIdList.clear();
		mNameList.clear();
		mSqeList.clear();
		mCheckedList.clear();
		DragSortListView list = getListView();
		DBHelper dbHelper = new DBHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// SQE gives the display order, so list position follows the stored sort value.
		String sql = "SELECT * FROM SETS ORDER BY SQE";
		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					mIdList.add(cursor.getString(cursor.getColumnIndex("ID")));
					mNameList.add(cursor.getString(cursor.getColumnIndex("NAME")));
					mSqeList.add(cursor.getInt(cursor.getColumnIndex("SQE")));
					mCheckedList.add(cursor.getInt(cursor.getColumnIndex("ISCHECKED")));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		// The adapter is created only once; later calls only tell it that the backing list has
		// changed.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new ArrayAdapter<String>(this,
					R.layout.list_item_checkable, R.id.text, mNameList);
			list.setAdapter(mAdapter);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every child activity is started with request code 0, so only the result code decides
		// whether to reload.
		if (resultCode == RESULT_OK) {
			reLoadList();
		}
	}
	private void reLoadList() {
		setList();
		DragSortListView list = getListView();
		// Example: after a fourth set is added, getCount is 4 and the selection moves to position
		// 3.
		if (mListPos == 1) {
			list.setSelection(mAdapter.getCount() - 1);
			mListPos = 0;
		}
	}
	//关闭Service
	public void stopTS() {
		// Calls stopService only when the service is found running, and clears the service
		// reference first.
		if (isServiceRunning()) {
			mMyServ = null;
			Intent it = new Intent(this, ToastService.class);
			stopService(it);
		}
	}
	public boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service and matches it by a fully qualified class name built from
		// this app's package.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
			if (service.service.getClassName().equals(getPackageName() + ".ToastService"))
				return true;
		return false;
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Example: IDs [a, b, c] with from 0 and to 2 become [b, c, a]. The adapter
			// remove/insert does the same to the name list, and moveCheckState keeps check marks
			// with their rows. DBHelper.updateSort gets the moved ID and both positions to rewrite
			// the stored order. Dropping a row on its own position changes nothing.
			if (from != to) {
				DragSortListView list = MainActivity.this.getListView();
				String item = mAdapter.getItem(from);
				mAdapter.remove(item);
				mAdapter.insert(item, to);
				list.moveCheckState(from, to);
				String id = mIdList.get(from);
				mIdList.remove(from);
				mIdList.add(to, id);
				DBHelper dbHelper = new DBHelper(MainActivity.this);
				dbHelper.updateSort(id, from, to);
			}
		}
	};
	private DragSortListView.RemoveListener onRemove = new
			DragSortListView.RemoveListener() {
		public void remove(int which) {
			stopTS();
			// Copies the position into a final local because the dialog's click handlers need it
			// and their own parameter is also named which.
			final int confirm = which;
			new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.del_confirm) + "?")
					.setMessage(getString(R.string.del_confirm) + mNameList.get(confirm) + "?")
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok_c),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									deleteSet(confirm);
								}
							})
					.setNegativeButton(getString(R.string.cancel_c),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Cancelling rebuilds the list from the database, restoring
									// the row and its check state as stored.
									reLoadList();
								}
							})
					.show();
		}
	};
	private void deleteSet(int which) {
		DBHelper dbHelper = new DBHelper(MainActivity.this);
		// The ID is read before the lists shrink. The database row is deleted first, and then the
		// adapter (and with it mNameList), the check state, the ID list and the sort list all drop
		// the same index.
		dbHelper.deleteSet(mIdList.get(which), which);
		DragSortListView list = getListView();
		String item = mAdapter.getItem(which);
		mAdapter.remove(item);
		list.removeCheckState(which);
		mIdList.remove(which);
		mSqeList.remove(which);
	}
	public DragSortListView getListView() {
		return (DragSortListView) findViewById(R.id.list);
	}
	private DragSortListView.DragScrollProfile ssProfile = new
			DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			if (w > 0.8f) {
				return MainActivity.this.mAdapter.getCount() / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};
}
