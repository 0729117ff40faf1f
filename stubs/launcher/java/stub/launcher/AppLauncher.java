/*
 * Stand-in for Android's launcher, for starting the app here, where Robolectric is its host. It
 * starts the backend stand-in, points the app at it, starts the activity that the manifest
 * declares as MAIN/LAUNCHER, and follows the activities it starts, as a person waiting on each
 * screen would. For each screen it reaches it prints the visible texts and writes a PNG picture
 * under target/screens/. It does what a launcher would and no more.
 * Started by `mvn -B test-compile exec:exec@start` (see the README).
 */
package stub.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stub.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    static final int SCREENS = 4;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        BackendServer backend = new BackendServer(BackendServer.seededStore());
        String api = backend.start(0);
        System.setProperty("api.base", api);
        System.setProperty("api.mimc", api + "mimc/");
        System.setProperty("api.weixin", api + "weixin/sns/");
        System.setProperty("api.weibo", api + "weibo/2/");
        System.setProperty("api.map", api + "amap/v3/geocode/");
        System.out.println("backend stand-in at " + api);
        System.setProperty("amap.search", api + "amap-search/");
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            Intent next = main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            for (int n = 1; next != null && n <= SCREENS; n++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                settle();
                show(n, activity);
                next = waitForNext(activity);
            }
        } finally {
            backend.stop();
        }
    }

    /** Lets network replies and background work reach the main thread. */
    static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 40; i++) {
            looper.idle();
            Thread.sleep(50);
        }
        looper.idle();
    }

    /** Waits on the screen, a second at a time, as a person would, until it starts another. */
    static Intent waitForNext(Activity activity) throws InterruptedException {
        for (int s = 0; s < 10; s++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
        return null;
    }

    static void show(int n, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen " + n + ": " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + n + "-" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("   picture: " + out.getPath());
    }

    static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("   " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
