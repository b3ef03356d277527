/*
 * Tests of the screens whose actions reach the HTTP API, checked both in the local DatabaseHelper
 * table and through the server's get_transaction answer. The helper stored() posts a row to the
 * server and inserts the same row locally, so edit, delete and logout start from matching data.
 * Answers arrive asynchronously, so each check polls with waitFor until the server or the table
 * shows the change.
 */
package garrivik.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that reach the app's HTTP API: add, edit, delete, restore and logout. */
public class ServerJobsTest extends AppTestBase {

    String serverRows(String userid) {
        // The body is a JSON array of the user's rows, or the text Invalid Data when the server
        // holds none.
        return post("/get_transaction/" + userid, "");
    }

    /** A row the server and the local table both hold, as job 5 leaves it. */
    DatabaseHelper stored(String userid, String trid) {
        // The form writes the date's double space as ++ and its colon as %3A, so it matches the
        // local row's text.
        post("/new_transaction", "trid=" + trid + "&amount=250&type=Expense&date=2022-03-05++09%3A15&category=Food&note=lunch&userid=" + userid);
        DatabaseHelper db = new DatabaseHelper(app);
        db.insertTransaction(trid, "250", "Expense", "2022-03-05  09:15", "Food", "lunch");
        return db;
    }

    @Test
    public void addingAnExpenseSavesItLocallyAndOnTheServer() throws Exception {
        signIn("erin");
        IncomeExpence entry = start(IncomeExpence.class, "Expense");
        click(entry.findViewById(R.id.category));
        // With no amount typed, the category button only shows a toast and opens no sheet.
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type(entry, "250");
        ((EditText) entry.findViewById(R.id.noteText)).setText("lunch");
        click(entry.findViewById(R.id.category));
        GridView tiles = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        // A tile tap both saves the row and leaves the screen, as the later isFinishing check
        // shows.
        click(tiles.getChildAt(6).findViewById(R.id.main)); // Food

        Cursor row = new DatabaseHelper(app).transaction();
        assertTrue(row.moveToNext());
        assertEquals("250", row.getString(row.getColumnIndex("amount")));
        assertEquals("Expense", row.getString(row.getColumnIndex("type")));
        assertEquals("Food", row.getString(row.getColumnIndex("category")));
        String trid = row.getString(row.getColumnIndex("pid"));
        // The new row's pid is an eight-character id, the same one the server receives as trid.
        assertEquals(8, trid.length());
        // The server answers Invalid Data until the row arrives, so a leading bracket shows that
        // the post was stored.
        waitFor(() -> serverRows("erin").startsWith("["));
        JSONArray onServer = new JSONArray(serverRows("erin"));
        assertEquals(trid, onServer.getJSONObject(0).getString("trid"));
        assertEquals("lunch", onServer.getJSONObject(0).getString("note"));
        assertTrue(entry.isFinishing());
        next(entry, MainActivity.class);
    }

    @Test
    public void editingTheAmountSavesItLocallyAndOnTheServer() throws Exception {
        signIn("frank");
        DatabaseHelper db = stored("frank", "22222222");
        UpdateTransaction edit = start(UpdateTransaction.class, "22222222");
        // C empties the 250 before 300 is typed; pressing Back is what saves the edit.
        type(edit, "C300");
        edit.onBackPressed();
        Cursor row = db.selectTransaction("22222222");
        row.moveToNext();
        assertEquals("300", row.getString(row.getColumnIndex("amount")));
        waitFor(() -> serverRows("frank").contains("\"300\""));
        assertEquals("300", new JSONArray(serverRows("frank")).getJSONObject(0).getString("amount"));
        assertTrue(edit.isFinishing());

        // a new category alone is saved too
        UpdateTransaction recategorise = start(UpdateTransaction.class, "22222222");
        click(recategorise.findViewById(R.id.category));
        GridView tiles = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        // Choosing a tile saves the new category even though the amount is unchanged, and closes
        // the edit screen.
        click(tiles.getChildAt(1).findViewById(R.id.main)); // Car
        row = db.selectTransaction("22222222");
        row.moveToNext();
        assertEquals("Car", row.getString(row.getColumnIndex("category")));
        assertTrue(recategorise.isFinishing());
    }

    @Test
    public void deletingRemovesTheRowLocallyAndOnTheServer() throws Exception {
        signIn("gina");
        DatabaseHelper db = stored("gina", "33333333");
        UpdateTransaction edit = start(UpdateTransaction.class, "33333333");
        click(edit.getWindow().getDecorView().findViewById(R.id.delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Only the dialog's positive button deletes, and the local row goes at once.
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, db.selectTransaction("33333333").getCount());
        assertTrue(edit.isFinishing());
        // Once the server's only row is gone, get_transaction answers Invalid Data.
        waitFor(() -> serverRows("gina").equals("Invalid Data"));
        assertEquals("Invalid Data", serverRows("gina"));
    }

    @Test
    public void anEmptyLocalTableIsRestoredFromTheServer() throws Exception {
        post("/new_transaction", "trid=44444444&amount=500&type=Income&date=2022-09-02++08%3A00&category=Salary&note=&userid=hana");
        signIn("hana");
        MainActivity main = start(MainActivity.class, (String) null);
        DatabaseHelper db = new DatabaseHelper(app);
        // MainActivity finds the local table empty and fetches hana's rows, inserting the one row
        // the server holds.
        waitFor(() -> db.transaction().getCount() == 1);
        assertEquals(1, db.selectTransaction("44444444").getCount());
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals("Balance: ₹ 500.00", text(page(pager, 8, "September-2022"), R.id.balance));

        // a user the server holds nothing for ("Invalid Data") gets no rows
        signIn("ivan");
        // Clearing the table makes MainActivity fetch again; for a user with no server rows, the
        // loading dialog closes and nothing is inserted.
        db.clear();
        start(MainActivity.class, (String) null);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertFalse(loading.isShowing());
        assertEquals(0, db.transaction().getCount());
    }

    @Test
    public void logoutClearsTheUserAndSigningInAgainRestoresTheRows() throws Exception {
        signIn("jack");
        DatabaseHelper db = stored("jack", "55555555");
        MainActivity main = start(MainActivity.class, (String) null);
        click(main.getWindow().getDecorView().findViewById(R.id.logout));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming logout empties the table and removes the stored id, so getUserid returns its
        // empty default.
        assertEquals(0, db.transaction().getCount());
        assertEquals("", new User(app).getUserid());
        Login login = next(main, Login.class);

        ((EditText) login.findViewById(R.id.userid)).setText("jack");
        click(login.findViewById(R.id.login));
        next(login, MainActivity.class);
        // Signing in again as jack refills the empty table from the server.
        waitFor(() -> db.transaction().getCount() == 1);
        assertEquals(1, db.selectTransaction("55555555").getCount());
    }
}
