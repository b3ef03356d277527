/*
 * Tests of MainActivity's month pages, its month list sheet, the day picker, and the offline
 * screens of the entry and edit activities. Before each test, three rows are stored for one user,
 * two in one month and one in the month before, and MainActivity is started; tests then move the
 * pager with page() and read totals, chart texts, card colours and sheet rows.
 */
package garrivik.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Month pages, the month list, the day filter and the offline screen. */
public class MonthPagesTest extends AppTestBase {
    MainActivity main;
    ViewPager pager;

    @Before
    public void storedRows() {
        signIn("kate");
        DatabaseHelper db = new DatabaseHelper(app);
        db.insertTransaction("10000001", "500", "Income", "2022-03-10  09:00", "Salary", "pay");
        db.insertTransaction("10000002", "120", "Expense", "2022-03-15  12:30", "Food", "");
        db.insertTransaction("10000003", "50", "Expense", "2022-02-20  18:00", "Bills", "");
        main = start(MainActivity.class, (String) null);
        pager = main.findViewById(R.id.viewPager);
    }

    @Test
    public void eachMonthPageShowsItsTotals() {
        View march = page(pager, 2, "March-2022");
        // The balance of 380.00 is the month's income of 500 less its expense of 120, with two
        // decimals; the chart centre shows the two totals.
        assertEquals("Balance: ₹ 380.00", text(march, R.id.balance));
        PieChartData pie = ((PieChartView) march.findViewById(R.id.chart)).getPieChartData();
        assertEquals("₹ 500.00", pie.getCenterText1());
        assertEquals("₹ 120.00", pie.getCenterText2());
        // Category slots show signed sums, so Food's single expense of 120 reads -120.00.
        assertEquals("₹ -120.00", text(march, R.id.name7)); // Food
        // Unlike name7, name1 holds a category word, not a sum.
        assertEquals("Bills", text(march, R.id.name1));
        int green = ((CardView) march.findViewById(R.id.textCard)).getCardBackgroundColor().getDefaultColor();
        // March, with a balance of 380, shows green; February, whose only row is an expense of 50,
        // shows red.
        assertEquals(main.getResources().getColor(R.color.amGreen), green);

        View february = page(pager, 1, "February-2022");
        int red = ((CardView) february.findViewById(R.id.textCard)).getCardBackgroundColor().getDefaultColor();
        assertEquals(main.getResources().getColor(R.color.amBack), red);

        // dt3 moves the pager one page forward and dt1 one page back.
        click(february.findViewById(R.id.dt3));
        assertEquals(2, pager.getCurrentItem());
        click(page(pager, 2, "March-2022").findViewById(R.id.dt1));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theMonthListFiltersItsRowsAndOpensOne() {
        click(page(pager, 2, "March-2022").findViewById(R.id.tr1));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView rows = sheet.findViewById(R.id.listitm);
        assertEquals("Balance: ₹ 380.00", text(sheet.getWindow().getDecorView(), R.id.balance));
        // Both rows of the month are listed at first, and mAmount holds their net, 380.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(380.0, main.mAmount, 0.001);

        // upload keeps only the income row (mAmount 500), download keeps only the expense (-120),
        // and balance shows both again.
        click(sheet.findViewById(R.id.upload));
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(500.0, main.mAmount, 0.001);
        assertEquals("₹ 500.00", text(rows.getAdapter().getView(0, null, rows), R.id.cost));
        click(sheet.findViewById(R.id.download));
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(-120.0, main.mAmount, 0.001);
        View expense = rows.getAdapter().getView(0, null, rows);
        assertEquals("₹ -120.00", text(expense, R.id.cost));
        // Dates show as day-month-year with a 12-hour clock; toUpperCase makes the AM/PM marker
        // compare regardless of case.
        assertEquals("15-03-2022 12:30 PM", text(expense, R.id.date).toUpperCase());
        click(sheet.findViewById(R.id.balance));
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(View.GONE, sheet.findViewById(R.id.empaty).getVisibility());

        // Position 1 is the older income row, so its pid goes to UpdateTransaction as the name
        // extra.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateTransaction.class.getName(), edit.getComponent().getClassName());
        assertEquals("10000001", edit.getStringExtra("name"));

        click(sheet.findViewById(R.id.close));
        assertFalse(sheet.isShowing());
        // April has no rows, so its list shows the empaty view.
        click(page(pager, 3, "April-2022").findViewById(R.id.tr2));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.empaty).getVisibility());
    }

    @Test
    public void aPickedDayAddsAPageUntilReset() {
        click(main.getWindow().getDecorView().findViewById(R.id.calender));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March.
        picker.updateDate(2022, 2, 15);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The picked day adds a tenth page at index 9 and selects it; that page counts only the
        // day's rows, so its balance is the 120 expense.
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(9, pager.getCurrentItem());
        View reset = main.findViewById(R.id.reset);
        assertEquals(View.VISIBLE, reset.getVisibility());
        View resetWord = ((ViewGroup) reset.getParent()).getChildAt(1);
        assertEquals(reset.getWidth(), resetWord.getWidth());
        View day = page(pager, 9, "15-March-2022");
        assertEquals("Balance: ₹ -120.00", text(day, R.id.balance));

        // Reset takes the adapter back to nine pages and hides the button.
        click(reset);
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(View.GONE, reset.getVisibility());
        assertEquals(0, resetWord.getWidth()); // the word goes with its button
    }

    @Test
    public void offlineScreensRetry() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With no active network, the entry and edit screens show their offline layout, with no
        // amount view and no delete item.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        IncomeExpence entry = start(IncomeExpence.class, "Income");
        assertNull(entry.findViewById(R.id.amount));
        click(entry.findViewById(R.id.button3));
        // button3 starts Login with the same name extra here, while on the edit screen it restarts
        // UpdateTransaction with the row's pid.
        assertEquals("Income", next(entry, Login.class).getIntent().getStringExtra("name"));

        UpdateTransaction edit = start(UpdateTransaction.class, "10000001");
        assertNull("no delete without the row's screen", edit.getWindow().getDecorView().findViewById(R.id.delete));
        click(edit.findViewById(R.id.button3));
        assertEquals("10000001", next(edit, UpdateTransaction.class).getIntent().getStringExtra("name"));
    }
}
