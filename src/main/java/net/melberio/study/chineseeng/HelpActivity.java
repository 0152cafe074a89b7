/*
 * Shows the help layout under a toolbar that serves as the action bar, with a back arrow that
 * finishes the activity and so returns to the screen that opened it.
 */
package net.melberio.study.chineseeng;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Shows how the app is used. Opened by the help icon on the settings screen.
 */
public class HelpActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing sets no result; the caller only gets its own screen back.
				finish();
			}
		});
	}
}
