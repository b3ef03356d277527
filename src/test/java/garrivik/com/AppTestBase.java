package garrivik.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import apiserver.ApiServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app's activities as the app joins them, with the API stand-in on User.api()'s port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    Context app;
    ApiServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server listens on the port written in the api string. A URL without a port gives -1
        // here.
        server = ApiServer.start(URI.create(new User(app).api()).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void idle() {
        // Advances the paused main-looper clock by 20 ms, so posts delayed up to 20 ms run as
        // well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets Volley's answers reach the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of about 20 ms, so roughly 5 s. It does not fail on timeout; the
        // caller's next assert does.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            // A real sleep lets Volley's own threads work, since they don't follow the looper's
            // clock.
            Thread.sleep(20);
        }
        idle();
    }

    static <T extends Activity> T start(Class<T> type, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (name != null) {
            intent.putExtra("name", name);
        }
        return start(type, intent);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and makes it visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last, checking that it is of the given type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // This is null when nothing was started, and then the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Presses the keypad keys of an entry screen: digits, "." and "C". */
    static void type(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            // '.' maps to amd, 'C' to amc, and a digit such as '7' to am7. Other keys have no
            // view.
            String id = key == '.' ? "amd" : key == 'C' ? "amc" : "am" + key;
            click(activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())));
        }
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** A form-encoded POST to the app's API, as the app sends it; returns the answer's body. */
    String post(String path, String form) {
        try {
            // Paths start with "/" and are appended directly to the base URL.
            HttpURLConnection connection = (HttpURLConnection) new URL(new User(app).api() + path).openConnection();
            // setDoOutput(true) makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // An error status makes getInputStream throw, which turns into UncheckedIOException.
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The month page whose title (dt2) is the given text, after moving the pager to it. */
    static View page(ViewPager pager, int position, String title) {
        pager.setCurrentItem(position);
        idle();
        // The pager keeps only the pages near the current one as children, in no set order, so the
        // page is found by its title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.dt2).equals(title)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + title);
    }

    void signIn(String userid) {
        new User(app).setUserid(userid);
    }
}
