package garrivik.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import apiserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here (not a test: surefire runs it only when named).
 * It starts the API stand-in, launches the manifest's launcher activity and follows the screens it
 * opens, saving each as target/screens/N-Name.png. With -Dapp.user=ID it signs in as ID on Login.
 * Run: mvn -B -ntp test -Dtest=StartApp -Dapp.user=alice
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The server uses the port from the api string and runs until the end of the walk.
        ApiServer server = ApiServer.start(URI.create(new User(app).api()).getPort());
        String user = System.getProperty("app.user");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        new File("target/screens").mkdirs();
        // Follows at most five screens, and stops early when a screen starts nothing.
        for (int n = 1; intent != null && n <= 5; n++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // About 50 × 20 ms of real time, so background answers reach the main looper before
            // the picture is taken.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View screen = activity.getWindow().getDecorView();
            // The qualifiers give 360×640 dp at xhdpi (×2), so the picture is 720×1280 px.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            String file = "target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so it ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + n + ": " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\" -> " + file);
            // Signing in happens after the picture is taken, so the image shows Login with the
            // field still empty.
            if (activity instanceof Login && user != null) {
                ((EditText) activity.findViewById(R.id.userid)).setText(user);
                activity.findViewById(R.id.login).performClick();
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        server.stop();
    }
}
