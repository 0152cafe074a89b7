/*
 * Tests SettingActivity opened from the main screen's settings icon, the custom position screen it
 * leads to, and its link to help. The number pickers are written to the HINT preferences only when
 * the activity pauses, while each radio choice is written as soon as it is clicked. The position
 * test works in screen pixels and shows that the stored point is the button's top left corner.
 */
package net.melberio.study.chineseeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static ActivityController<SettingActivity> openSettings() {
        MainActivity main = MainActivityTest.start();
        main.findViewById(R.id.image_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The intent from startActivityForResult is reused so the activity gets whatever the main
        // screen put in it.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    private static boolean checked(SettingActivity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void settingsSavePickersOnLeavingAndChoicesOnClick() {
        ActivityController<SettingActivity> controller = openSettings();
        SettingActivity settings = controller.get();
        assertEquals(10, ((NumberPicker) settings.findViewById(R.id.number_sec)).getValue());
        assertTrue(checked(settings, R.id.radioButton11));
        assertTrue(checked(settings, R.id.radioIcon0));

        ((NumberPicker) settings.findViewById(R.id.number_min)).setValue(1);
        ((NumberPicker) settings.findViewById(R.id.number_count)).setValue(5);
        ((NumberPicker) settings.findViewById(R.id.number_size)).setValue(30);
        settings.findViewById(R.id.radioButton3).performClick();
        settings.findViewById(R.id.radioIcon2).performClick();
        assertFalse(checked(settings, R.id.radioButton11));
        assertFalse(checked(settings, R.id.radioIcon0));
        SharedPreferences hint = settings.getSharedPreferences("HINT", Context.MODE_PRIVATE);
        // Radio choices are already stored, before any pause.
        assertEquals(2, hint.getInt("POSITION_RADIOBUTTON", -1));
        assertEquals(2, hint.getInt("BG_RADIOBUTTON", -1));
        // No NUMBER_MIN yet: the pickers have not been saved.
        assertFalse(hint.contains("NUMBER_MIN"));

        // Pausing writes every picker, the untouched seconds value too, and the main screen's info
        // line reads them.
        controller.pause();
        assertEquals(1, hint.getInt("NUMBER_MIN", -1));
        assertEquals(10, hint.getInt("NUMBER_SEC", -1));
        assertEquals(5, hint.getInt("NUMBER_COUNT", -1));
        assertEquals(30, hint.getInt("NUMBER_SIZE", -1));
        assertEquals("Interval:1 min 10 s\nPasses:5 times",
                ((TextView) MainActivityTest.start().findViewById(R.id.text_info)).getText().toString());
    }

    @Test
    public void customPositionIsSavedByDraggingOrTapping() {
        SettingActivity settings = openSettings().get();
        settings.findViewById(R.id.radioButton10).performClick();
        // The custom choice is stored as 9 and opens SetPositionActivity at once.
        assertEquals(9, settings.getSharedPreferences("HINT", Context.MODE_PRIVATE).getInt("POSITION_RADIOBUTTON", -1));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetPositionActivity.class.getName(), intent.getComponent().getClassName());
        SetPositionActivity position = Robolectric.buildActivity(SetPositionActivity.class, intent).setup().get();
        View screen = position.findViewById(R.id.lay_setposition);
        View button = position.findViewById(R.id.btn_setposition);
        SharedPreferences hint = position.getSharedPreferences("HINT", Context.MODE_PRIVATE);

        // A 100 px bar above the layout, as the status or title bar is, so the tap is at screen y 300.
        ((View) screen.getParent()).setPadding(0, 100, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A tap at screen y 300 is y 200 inside the layout, below the 100 px bar.
        position.getWindow().getDecorView().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 300));
        // The button is centred on the tap: the stored left is 160 minus half the button's width,
        // and the top is 200 minus half its height.
        int x = 160 - button.getMeasuredWidth() / 2;
        int y = 200 - button.getMeasuredHeight() / 2;
        assertEquals(x, hint.getInt("POSITION_X", -1));
        assertEquals(y, hint.getInt("POSITION_Y", -1));
        assertEquals(x, button.getLeft());
        // The toast uses the same point as its offsets, to preview where words will show.
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(x, toast.getXOffset());
        assertEquals(y, toast.getYOffset());

        // A drag keeps the point where the finger landed on the button.
        screen.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x + 10, y + 10));
        screen.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 90, y + 110));
        screen.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 90, y + 110));
        assertEquals(x - 100, hint.getInt("POSITION_X", -1));
        assertEquals(y + 100, hint.getInt("POSITION_Y", -1));
        assertEquals(y + 100, ShadowToast.getLatestToast().getYOffset());
    }

    private static MotionEvent touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void helpOpensFromSettingsAndTheArrowReturns() {
        SettingActivity settings = openSettings().get();
        settings.findViewById(R.id.image_help).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // innerText gathers the text of every view, so the help sentence is found wherever it sits
        // in the layout.
        assertTrue(shadowOf(help.getWindow().getDecorView()).innerText().contains("Long press a set to edit"));
        AddActivityTest.arrow(help).performClick();
        assertTrue(help.isFinishing());
    }
}
