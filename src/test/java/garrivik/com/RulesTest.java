/*
 * Tests of the entry keypad's input limits, using an Expense entry screen, and of DatabaseHelper's
 * queries, update and delete, using a fresh table of three rows.
 */
package garrivik.com;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;

/** The keypad's rules and the queries the pages and lists rest on. */
public class RulesTest extends AppTestBase {

    @Test
    public void keypadRules() {
        signIn("lena");
        IncomeExpence entry = start(IncomeExpence.class, "Expense");
        TextView shown = entry.findViewById(R.id.amount);
        type(entry, "0.");
        // A leading 0 and then a point are both dropped, so the amount stays empty and shows as ₹
        // 0.
        assertEquals("no leading zero, no leading point", "₹ 0", shown.getText().toString());
        type(entry, "10.5");
        assertEquals("₹ 10.5", shown.getText().toString());
        type(entry, "12345");
        // 10.5 followed by 12345 stops at 10.51234, which is eight characters, so the final 5 is
        // refused.
        assertEquals("eight characters at most", "₹ 10.51234", shown.getText().toString());
        // clear removes only the last character.
        click(entry.findViewById(R.id.clear));
        assertEquals("₹ 10.5123", shown.getText().toString());
        // The C key empties the whole amount.
        type(entry, "C");
        assertEquals("₹ 0", shown.getText().toString());
        type(entry, "7");
        click(entry.findViewById(R.id.clear));
        click(entry.findViewById(R.id.clear));
        assertEquals("₹ 0", shown.getText().toString());
        // Clearing past the only digit leaves amount as the empty string, shown as ₹ 0.
        assertEquals("", entry.amount);
        type(entry, "1..5.");
        assertEquals("one point at most", "₹ 1.5", shown.getText().toString());
    }

    @Test
    public void databaseQueries() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.insertTransaction("1", "500", "Income", "2022-03-10  09:00", "Food", "a");
        db.insertTransaction("2", "120", "Expense", "2022-03-15  12:30", "Food", "b");
        db.insertTransaction("3", "70", "Expense", "2022-04-01  08:00", "Food", "c");

        Cursor march = db.selectMonthlyTransaction("2022-03");
        assertEquals(2, march.getCount());
        march.moveToNext();
        assertEquals("newest first", "2", march.getString(march.getColumnIndex("pid")));
        // The category sum is signed: the month's 500 income less its 120 expense gives 380, and a
        // category with no rows gives 0.
        assertEquals(380.0, db.selectMonthlyTransactionCategory("2022-03", "Food"), 0.001);
        assertEquals(0.0, db.selectMonthlyTransactionCategory("2022-03", "Car"), 0.001);

        // Update changes the amount, category and note of pid 2 only; its type and the other rows
        // stay as they were.
        db.Update("2", "150", "Car", "changed");
        Cursor changed = db.selectTransaction("2");
        changed.moveToNext();
        assertEquals("150", changed.getString(changed.getColumnIndex("amount")));
        assertEquals("Car", changed.getString(changed.getColumnIndex("category")));
        assertEquals("changed", changed.getString(changed.getColumnIndex("note")));
        assertEquals("Expense", changed.getString(changed.getColumnIndex("type")));
        Cursor other = db.selectTransaction("3");
        other.moveToNext();
        assertEquals("70", other.getString(other.getColumnIndex("amount")));

        // deleteTransaction returns how many rows it removed: 1, then 0 for a pid already gone.
        assertEquals(1, (int) db.deleteTransaction("3"));
        assertEquals(0, (int) db.deleteTransaction("3"));
    }
}
