/*
 * Plays words through ToastService the way the Start label does and checks the toasts it shows.
 * main() stores a one-second interval and the chosen count, size, position and background in HINT.
 * play() starts the service from the intent MainActivity sent and idles until the service stops
 * itself. Toasts come from the application shadow's list, which keeps growing across plays in one
 * test. The three IDs are the seeded sets, so their checks and words can be set directly in the
 * database.
 */
package net.melberio.study.chineseeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StockToastShadow.class)
public class ToastServiceTest {
    private static final String FRUIT = "6f1c2a3e-1b7d-4c55-9a0e-3f2d8e4b7a01";
    private static final String COLOURS = "0b9e7d54-2c1a-4f3b-8e6d-5a4c3b2a1f02";
    private static final String GREETINGS = "c3d2e1f0-4a5b-4c6d-9e7f-8a9b0c1d2e03";

    /** The main screen with a one-second interval and the given settings. */
    private static MainActivity main(int count, int position, int background) {
        MainActivity main = MainActivityTest.start();
        // The one-second interval keeps each run well inside play's 20 second wait.
        main.getSharedPreferences("HINT", Context.MODE_PRIVATE).edit().putInt("NUMBER_SEC", 1).putInt("NUMBER_COUNT", count)
                .putInt("NUMBER_SIZE", 30).putInt("POSITION_RADIOBUTTON", position)
                .putInt("BG_RADIOBUTTON", background).putInt("POSITION_X", 100).putInt("POSITION_Y", 300).commit();
        return main;
    }

    /** Taps Start and runs the service it starts until it stops itself. */
    private static ServiceController<ToastService> play(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.text_start).performClick();
        ServiceController<ToastService> service = Robolectric.buildService(ToastService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20000;
        // Idles the main looper in 20 ms steps until the service calls stopSelf or 20 seconds
        // pass; the assert fails a run that never stopped.
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        return service;
    }

    private static List<Toast> toasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    }

    private static TextView message(Toast toast) {
        return (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
    }

    @Test
    public void startShowsEachCheckedWordForEveryPassThenStops() throws Exception {
        MainActivity main = main(2, 4, 0);
        // With Fruit unchecked only Greetings plays: three words.
        new DBHelper(main).setChecked(FRUIT, 0);
        ServiceController<ToastService> service = play(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_stop).getVisibility());
        List<String> words = new ArrayList<String>();
        for (Toast toast : toasts()) {
            words.add(message(toast).getText().toString());
            // Size 30 is in sp, so the size in px is 30 times scaledDensity.
            assertEquals(30 * main.getResources().getDisplayMetrics().scaledDensity, message(toast).getTextSize(), 0.01);
            assertEquals(Gravity.CENTER, toast.getGravity());
        }
        List<String> pass = new DBHelper(main).getPlaySet();
        assertEquals(List.of("你好 hello", "謝謝 thank you", "再見 goodbye"), pass);
        List<String> twice = new ArrayList<String>(pass);
        twice.addAll(pass);
        // Count 2 plays the whole set twice in a row, not each word twice.
        assertEquals(twice, words);

        // Destroying the service puts the main screen back to Start.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_start).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.text_stop).getVisibility());
    }

    @Test
    public void anEmptyPlaySetStopsAtOnce() throws Exception {
        MainActivity main = main(3, 10, 0);
        // With both checked sets unchecked the play set is empty, so the service stops without a
        // toast despite three passes.
        new DBHelper(main).setChecked(FRUIT, 0);
        new DBHelper(main).setChecked(GREETINGS, 0);
        play(main);
        assertTrue(toasts().isEmpty());
    }

    @Test
    public void stopAndOtherScreensStopThePlay() {
        MainActivity main = main(1, 10, 0);
        main.findViewById(R.id.text_start).performClick();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(main, ToastService.class);
        // The running service list is filled, so the main screen finds ToastService running when
        // it looks.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        main.findViewById(R.id.text_stop).performClick();
        assertEquals(ToastService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_start).getVisibility());
        // Opening settings stops the play as well.
        main.findViewById(R.id.image_setting).performClick();
        Intent stopped = shadowOf(main).getNextStoppedService();
        assertEquals(ToastService.class.getName(), stopped.getComponent().getClassName());
    }

    /** Plays one word at the custom position (100, 300) on the given background. */
    private static Toast customToast(int background) throws Exception {
        // Position 9 is the custom spot read from POSITION_X and POSITION_Y.
        MainActivity main = main(1, 9, background);
        DBHelper db = new DBHelper(main);
        db.setChecked(FRUIT, 0);
        db.setChecked(GREETINGS, 0);
        // Colours, with one word, is the only checked set, so the play is one toast.
        db.updateSet(COLOURS, "Colours", "狗 dog");
        db.setChecked(COLOURS, 1);
        // Toasts from earlier plays stay in the list, so only those after this count are checked.
        int shown = toasts().size();
        play(main);
        assertEquals(shown + 1, toasts().size());
        Toast toast = toasts().get(shown);
        assertEquals(Gravity.TOP | Gravity.LEFT, toast.getGravity());
        return toast;
    }

    @Test
    public void customPositionUsesTheStoredCornerAndSwapsItInLandscape() throws Exception {
        Toast toast = customToast(1);
        assertEquals(100, toast.getXOffset());
        assertEquals(300, toast.getYOffset());
        TextView text = (TextView) toast.getView().findViewById(R.id.textToShow);
        assertEquals("狗 dog", text.getText().toString());
        BitmapDrawable background = (BitmapDrawable) text.getBackground();
        assertTrue(background.getBitmap().getWidth() >= background.getBitmap().getHeight());

        RuntimeEnvironment.setQualifiers("land");
        toast = customToast(3);
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // In landscape the stored point is swapped: x becomes the screen width minus the stored y
        // of 300, and y becomes the stored x of 100.
        assertEquals(metrics.widthPixels - 300, toast.getXOffset());
        assertEquals(100, toast.getYOffset());
        background = (BitmapDrawable) ((TextView) toast.getView().findViewById(R.id.textToShow)).getBackground();
        assertEquals(background.getBitmap().getWidth(), background.getBitmap().getHeight());
    }
}
