/*
 * Runs the app once, as a single Robolectric test. The proxy properties are set before the
 * launcher activity is built, so ADTask's request goes to the local ad server. The test then waits
 * up to ten seconds for the banner to change, draws the decor view into a bitmap and writes it as
 * a PNG. The launcher class comes from the package manager rather than a name, so whichever
 * activity the manifest marks as launcher is the one started.
 */
package net.melberio.study.chineseeng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, hosted by Robolectric: the manifest's launcher activity, with
 * requests going through the proxy setting to the ad server stand-in (stubs/AdServer.java) on
 * loopback port 8089, or the port in -Dad.port. Saves the main screen as target/main-screen.png
 * and prints what the banner holds, since Robolectric's WebView draws nothing. Not named like a
 * test, so `mvn test` leaves it out; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("ad.port", "8089"));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        WebView banner = (WebView) activity.findViewById(R.id.web_ad);
        // The first HTML is the default banner; the loop waits for onPostExecute to replace it, or
        // keeps the default after ten seconds.
        String first = shadowOf(banner).getLastLoadDataWithBaseURL().data;
        long end = System.currentTimeMillis() + 10000;
        while (first.equals(shadowOf(banner).getLastLoadDataWithBaseURL().data) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode gives real pixels, and the bitmap takes the decor view's size from
        // the layout done during setup.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Banner: " + shadowOf(banner).getLastLoadDataWithBaseURL().data);
        System.out.println("Main screen saved to target/main-screen.png");
    }
}
