/*
 * Runs the app from its launcher intent, follows each activity start for at most eight screens,
 * and saves a PNG render of each one to a folder. Before any activity runs, two local HTTP servers
 * start and their base URLs are set as the system properties diary.api.url and diary.drive.url.
 * Each screen is set up and drawn, and then six seconds of main-looper time pass. The next
 * recorded start decides the following screen, or ends the run when there is none. Both servers
 * are stopped at the end.
 */
package com.valrebex.lock.book.password.secret;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import standin.ApiServer;
import standin.DriveServer;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): launches the manifest's launcher activity
 * with the manifest's Application, lets the timers run, and writes a PNG of each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ApiServer api = ApiServer.start(0);
        DriveServer drive = DriveServer.start(0, new File("target/drive"));
        System.setProperty("diary.api.url", api.baseUrl());
        System.setProperty("diary.drive.url", drive.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The screens.dir property overrides the output folder, which defaults to target/screens;
        // mkdirs creates it on a fresh build.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop ends when no further start was recorded or after the eighth screen, so a screen
        // that keeps relaunching cannot run it forever.
        for (int i = 1; next != null && i <= 8; i++) {
            // The class is resolved by name from the recorded intent's component, and the intent
            // itself is passed on so extras reach the new activity.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // The main looper is idled before drawing, so layout and posted work finish and the
            // decor view has a real size for the bitmap.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Files are named after their order and activity, for example the third screen of type
            // X becomes 3-X.png, so renders sort in visit order.
            File png = new File(dir, i + "-" + type.getSimpleName() + ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + i + ": " + type.getName() + " -> " + png.getPath());
            // Six seconds of looper time let delayed starts, such as a splash timer, fire and be
            // recorded before the next start is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            next = shadowOf(app).getNextStartedActivity();
        }
        api.stop();
        drive.stop();
    }
}
