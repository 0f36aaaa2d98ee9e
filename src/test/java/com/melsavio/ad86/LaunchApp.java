/*
 * Boots the whole app under Robolectric against the local account server, then renders and reports
 * whatever screen ends up in front. It points the SDK config at the server, runs the service App
 * started, and opens the launcher activity. If that activity starts another one within three
 * seconds, as a redirect would, the second activity replaces it. The visible texts are printed and
 * the decor view is saved as target/launch.png, after which the server is stopped.
 */
package com.melsavio.ad86;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.stub.AccountServer;
import com.melsavio.updateconfig.SDKConfig;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric against the stand-in server: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        SDKConfig config = SDKConfig.getsInstance();
        AccountServer server = new AccountServer(config.getAPI_KEY(), config.getSECRET_KEY());
        // start runs before init because its return value is the host the app will call, which the
        // next line prints.
        config.init(server.start(), config.getAPI_KEY(), config.getSECRET_KEY());
        System.out.println("App " + App.get().getPackageName() + " started, server at " + config.getHOST());

        // the host runs the service that App started
        Intent service = shadowOf(App.mApp).getNextStartedService();
        // Only a service already queued on the application is run: it is built with that same
        // intent and given one start command, flags 0 and start id 1.
        if (service != null) {
            Robolectric.buildService(PlusService.class, service).create().startCommand(0, 1);
        }

        Intent intent = App.get().getPackageManager().getLaunchIntentForPackage(App.get().getPackageName());
        // The activity class comes from the manifest's launcher intent by reflection, and setup
        // runs it through create, start and resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // idleFor advances the main looper's clock by three seconds, so callbacks posted with
        // delays up to that long also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // a redirect, such as the promote screen for a non-member, is the activity shown now
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            // Only one redirect is followed; the redirected activity is built with the intent it
            // was started with.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Both sides are at least 1 because Bitmap.createBitmap rejects a zero width or height,
        // which a view that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // PNG compression is lossless, so the quality of 100 does not change the saved image.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launch.png");
        server.stop();
    }

    /**
     * Walks the view tree depth first, printing the non-empty text of each TextView in layout
     * order. A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped together with all
     * of its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
