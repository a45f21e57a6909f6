package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StubServers;

/**
 * The program's start under Robolectric (mvn -Pstart, -Dlauncher=host|c2c): starts the stub
 * servers, launches the launcher activity, follows each activity it starts, prints each screen
 * reached with its visible texts and writes a PNG of the last one to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static final String HOST = "com.cymevex.app.ui.home.BootStartActivity";
    private static final String C2C = "com.zalnolio.c2c.ui.guide.GuideActivity";

    @Test
    public void start() throws Exception {
        StubServers servers = new StubServers();
        servers.useAsProxy();
        try {
            String launcher = "c2c".equals(System.getProperty("launcher")) ? C2C : HOST;
            Intent intent = new Intent();
            Activity activity = null;
            for (int screen = 0; screen < 10 && launcher != null; screen++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher);
                activity = Robolectric.buildActivity(cls, intent).setup().get();
                for (int i = 0; i < 50; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                System.out.println("== " + cls.getName());
                printTexts(activity.getWindow().getDecorView());
                Intent next = shadowOf(activity).getNextStartedActivity();
                launcher = next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
                intent = next;
            }
            writePng(activity.getWindow().getDecorView());
        } finally {
            servers.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("   " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void writePng(View view) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen saved to " + file.getAbsolutePath());
    }
}
