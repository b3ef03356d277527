/*
 * Robolectric tests that drive the app's screens end to end: sign-in from the launcher, the main
 * screen's menu and version check, the entry and edit keypads with their category sheets, and the
 * drawing of the round Income and Expense buttons. Each test gets the application context and a
 * running API server from AppTestBase, seeds User and DatabaseHelper directly, then starts
 * activities and follows the intents they start. The private helpers tap and assertButton check
 * what a finger and an eye would meet, rather than calling performClick.
 */
package garrivik.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app starts, signs in and opens each of its screens with its resources. */
public class AppTest extends AppTestBase {

    @Test
    public void launcherSendsANewUserThroughLoginToTheMonthPages() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity first = start(MainActivity.class, launch);
        // With no user id stored, MainActivity finishes at once and starts Login, which next()
        // then opens.
        assertTrue(first.isFinishing());
        Login login = next(first, Login.class);

        click(login.findViewById(R.id.login));
        assertEquals("Please enter user id", ShadowToast.getTextOfLatestToast());
        // An empty id must only show the toast and must not start any activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.userid)).setText("alice");
        click(login.findViewById(R.id.login));
        assertEquals("alice", new User(app).getUserid());
        MainActivity main = next(login, MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Nine month pages, with the last one, index 8, selected.
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(8, pager.getCurrentItem());
    }

    @Test
    public void mainScreenShowsItsMenuAndNoUpdatePromptWhenTheStoreCannotBeRead() throws Exception {
        signIn("bob");
        new DatabaseHelper(app).insertTransaction("10000001", "40", "Income", "2022-09-01  10:00", "Salary", "");
        MainActivity main = start(MainActivity.class, (String) null);
        assertNotNull(main.getWindow().getDecorView().findViewById(R.id.calender));
        assertNotNull(main.getWindow().getDecorView().findViewById(R.id.logout));

        // job 12: the version check finds no store page, so it shows nothing
        CountDownLatch checked = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown); // runs once the version check is done
        // The wait bounds how long the check may take; idle() then delivers whatever it posted to
        // the main looper before the test checks that no toast and no activity appeared.
        assertTrue(checked.await(60, TimeUnit.SECONDS));
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void entryScreensShowKeypadAndCategorySheet() {
        signIn("carol");
        IncomeExpence income = start(IncomeExpence.class, "Income");
        assertEquals("New Income", income.getSupportActionBar().getTitle());
        // The keys are pressed as 1, 2, point, 5; the amount shows as typed, while the sheet's
        // heading formats it to two decimals, ₹ 12.50.
        type(income, "12.5");
        assertEquals("₹ 12.5", ((TextView) income.findViewById(R.id.amount)).getText().toString());
        click(income.findViewById(R.id.category));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Select category for ₹ 12.50", ((TextView) sheet.findViewById(R.id.top)).getText().toString());
        GridView tiles = sheet.findViewById(R.id.gridView);
        // Income offers four tiles and Expense sixteen.
        assertEquals(4, tiles.getAdapter().getCount());

        // job 6: the "Add" tile opens Payment
        click(tiles.getChildAt(3).findViewById(R.id.main));
        Payment payment = next(income, Payment.class);
        assertEquals("Payment", payment.getTitle().toString());

        IncomeExpence expense = start(IncomeExpence.class, "Expense");
        assertEquals("New Expense", expense.getSupportActionBar().getTitle());
        type(expense, "7");
        click(expense.findViewById(R.id.category));
        assertEquals(16, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void editScreenLoadsTheStoredRow() {
        signIn("dave");
        new DatabaseHelper(app).insertTransaction("12345678", "250", "Expense", "2022-03-05  09:15", "Food", "lunch");
        UpdateTransaction edit = start(UpdateTransaction.class, "12345678");
        assertEquals("Update Expense", edit.getSupportActionBar().getTitle());
        assertEquals("₹ 250", ((TextView) edit.findViewById(R.id.amount)).getText().toString());
        assertEquals("lunch", ((EditText) edit.findViewById(R.id.noteText)).getText().toString());
        // Onto 250, only the first point and the 5 are taken; the second point is ignored.
        type(edit, ".5.");
        assertEquals("one point at most", "₹ 250.5", ((TextView) edit.findViewById(R.id.amount)).getText().toString());
    }

    /** The round buttons keep their own colour after the category sheet has tinted its tiles, and a tap on their word opens the entry screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundButtonsKeepTheirColourAndWordAfterTheCategorySheet() {
        signIn("erin");
        // The stored Income row gives the month page opened later a row to show.
        new DatabaseHelper(app).insertTransaction("10000001", "40", "Income", "2022-09-01  10:00", "Salary", "");
        IncomeExpence entry = start(IncomeExpence.class, "Income");
        type(entry, "5");
        click(entry.findViewById(R.id.category));
        // The sheet only has to have run; dismissing it leaves the next activity's window as the
        // one drawn.
        ShadowDialog.getLatestDialog().dismiss();

        MainActivity main = start(MainActivity.class, (String) null);
        View screen = main.getWindow().getDecorView();
        assertButton(screen, R.id.income, R.color.amGreen, "Income");
        assertButton(screen, R.id.expense, R.color.amBack, "Expense");
        tap(screen, R.id.income);
        assertEquals("Income", shadowOf(main).getNextStartedActivity().getStringExtra("name"));
        View september = page(main.findViewById(R.id.viewPager), 8, "September-2022");
        TextView communications = september.findViewById(R.id.name4);
        // The Communications label in slot name4 must fit its width without clipping.
        assertTrue(communications.getPaint().measureText("Communications") <= communications.getWidth());
        click(september.findViewById(R.id.tr1));
        // The sheet opened from tr1 carries its own pair of round buttons, checked the same way as
        // the main screen's.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertButton(sheet, R.id.income, R.color.amGreen, "Income");
        assertButton(sheet, R.id.expense, R.color.amBack, "Expense");

        tap(sheet, R.id.expense);
        assertEquals("Expense", shadowOf(main).getNextStartedActivity().getStringExtra("name"));
    }

    /** A finger's tap at the middle of the view, where its word lies. */
    private static void tap(View root, int id) {
        View target = root.findViewById(id);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The point is the window location plus half the size, so DOWN and UP land on the view's
        // centre; they are sent through the root, so whichever view lies on top there receives
        // them.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0));
        }
        idle();
    }

    /** The button is drawn in its colour, with its word laid over it. */
    private static void assertButton(View root, int id, int colour, String word) {
        View button = root.findViewById(id);
        // The button is drawn into an offscreen bitmap and its centre pixel is compared with the
        // colour resource; the word doubles as the failure message.
        Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(drawn));
        assertEquals(word, button.getResources().getColor(colour), drawn.getPixel(button.getWidth() / 2, button.getHeight() / 2));
        ViewGroup parent = (ViewGroup) button.getParent();
        // The label is the sibling just after the button in its parent, and must match its width
        // and top so the word sits over the button.
        TextView label = (TextView) parent.getChildAt(parent.indexOfChild(button) + 1);
        assertEquals(word, label.getText().toString());
        assertEquals(button.getWidth(), label.getWidth());
        assertEquals(button.getTop(), label.getTop());
    }
}
