/*
 * Each pass builds the activity that the previous screen started, waits in settle(), prints it and
 * then takes the next started intent. The loop ends after MAX_SCREENS screens, when no screen is
 * started, or at an intent with no component. shownToasts is kept across screens, so each toast is
 * printed only once.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydeno.app.kunglin.BackgroundWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * The start command's host (Robolectric stands in for the phone): it starts the backend
 * replacement, launches the launcher activity that the manifest names, and follows each screen that
 * the app opens, printing it (activity, visible texts, dialogs, toasts) and saving a screenshot
 * under target/screens/. It gives no input of its own: it stops where the app waits for the user.
 * Run by `mvn -q test -Dtest=AppHost` (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private static final int MAX_SCREENS = 10;

    private final File screens = new File("target/screens");
    private int shownToasts;

    @Test
    public void start() throws Exception {
        BackendServer.start();
        screens.mkdirs();
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            if (next.getComponent() == null) {
                System.out.println("==> the app hands on to another app: " + next);
                return;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            settle(activity);
            show(screen, activity);
            next = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("==> waiting for the user");
    }

    /** Runs the main looper until the screen starts another, shows a dialog, or finishes (at most 10 s). */
    private void settle(Activity activity) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        BackgroundWork.await(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing()
                || ShadowDialog.getLatestDialog() != before);
    }

    private void show(int screen, Activity activity) throws Exception {
        String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
        System.out.println("==> screen " + name + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView(), "    ");
        save(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            printTexts(dialog.getWindow().getDecorView(), "    ");
            save(dialog.getWindow().getDecorView(), name + "-dialog");
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > shownToasts) {
            shownToasts = toasts.size();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        } else if (view instanceof WebView) {
            System.out.println(indent + "WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private void save(View view, String name) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getPath());
    }
}
