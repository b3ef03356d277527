/*
 * Runs the home screen of an income and expense tracker: a swipeable page per month, or per picked
 * day, showing the balance, income and expense totals and a per-category pie chart, all read from
 * the local DatabaseHelper. Tapping a page opens a bottom sheet that lists that period's
 * transactions, filterable by type, whose rows open UpdateTransaction; the income and expense
 * buttons open IncomeExpence. Pager, sheet and list share the activity's parallel arrays: month
 * drives the pager, catgname/catgimage/color hold the category table, and
 * id/category/cash/unload/dates/note hold the loaded transactions that mIncome refills before the
 * list adapter reads them. Without a stored user it hands off to Login, with an empty database it
 * restores rows from the server, and on each resume it checks the installed version against the
 * store listing.
 */
package garrivik.com;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.auth.FirebaseAuth;

import io.github.muddz.styleabletoast.StyleableToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Home activity; it owns the database handle, the pager and every shared array that the inner
 * adapters read directly.
 */
public class MainActivity extends AppCompatActivity {
    private ActionBarDrawerToggle mToggle;
    private DrawerLayout mDrawerLayout;
    DatabaseHelper myDb;
    ViewPager viewPager;
    Date dt1;
    Dialog mBottomSheetDialog;
    CustomAdopter custemAdapter;
    DatePickerDialog.OnDateSetListener date;
    ImageView expense;
    ImageView income;
    ImageView reset;
    /**
     * Scratch value that mIncome overwrites for each row; it only carries the signed amount into
     * the formatted cash string.
     */
    Double amo;
    /**
     * Running signed balance of the transactions mIncome last loaded: income adds, expense
     * subtracts.
     */
    Double mAmount = 0.0;
    /**
     * Type of the cursor row being read; both mIncome and the pager's totals loop overwrite it.
     */
    String type;
    /**
     * Category table, kept as three parallel arrays: index i in catgname, catgimage and color all
     * describe the same category.
     */
    String[] catgname = new String[0];
    int[] catgimage = new int[0];
    int[] color = new int[0];
    /**
     * Loaded transactions, kept as six parallel arrays that share one index per row; CustomAdopter
     * reads position p from each of them, so they must always have equal lengths.
     */
    String[] id = new String[0];
    String[] category = new String[0];
    String[] cash = new String[0];
    String[] unload = new String[0];
    String[] dates = new String[0];
    String[] note = new String[0];
    /**
     * Pager entries: year-month strings such as yyyy-MM, plus any single days appended as
     * yyyy-MM-dd; the page count equals this array's length.
     */
    String[] month = new String[0];
    /**
     * Appends one category by copying each array into a new one a slot longer, so the three arrays
     * stay in step; after three calls every array has length 3 and index 2 holds the newest entry.
     */
    public void Add_eliment(String name1, int image, int cl) {
        catgname = Arrays.copyOf(catgname, catgname.length + 1);
        catgname[catgname.length - 1] = name1;
        catgimage = Arrays.copyOf(catgimage, catgimage.length + 1);
        catgimage[catgimage.length - 1] = image;
        color = Arrays.copyOf(color, color.length + 1);
        color[color.length - 1] = cl;
    }
    /**
     * Appends one pager entry; the caller has to notify the adapter and move the pager itself.
     */
    public void AddDay(String cmonth){
        month = Arrays.copyOf(month, month.length+1);
        month[month.length-1] = cmonth;
    }
    /**
     * Appends one transaction row to all six arrays in the same way, so a row's values sit at the
     * same index in each of them.
     */
    public void Add_eliment(String id1,String category1, String cash1, String unload1, String dates1, String note1) {
        id = Arrays.copyOf(id, id.length + 1);
        id[id.length - 1] = id1;
        category = Arrays.copyOf(category, category.length + 1);
        category[category.length - 1] = category1;
        cash = Arrays.copyOf(cash, cash.length + 1);
        cash[cash.length - 1] = cash1;
        unload = Arrays.copyOf(unload, unload.length + 1);
        unload[unload.length - 1] = unload1;
        dates = Arrays.copyOf(dates, dates.length + 1);
        dates[dates.length - 1] = dates1;
        note = Arrays.copyOf(note, note.length + 1);
        note[note.length - 1] = note1;
    }
    /**
     * Empties the transaction arrays. Sharing one empty array is harmless because every later
     * append copies into a new array. The category arrays and month are left as they are.
     */
    public void reSet() {
        id = category = cash = unload = note = dates = new String[0];
    }

    /**
     * Stored login state; getUserid() and api() supply the id and server base for the restore
     * request.
     */
    User user;
    private FirebaseAuth mAuth;
    private ProgressDialog loadingBar;
    String currentVersion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        user = new User(MainActivity.this);
        loadingBar = new ProgressDialog(this);
        mAuth = FirebaseAuth.getInstance();
        if (user.getUserid() == "") {
            // This branch hands off to Login and finishes, so the database, pager and listeners
            // are only set up in the else branch below.
            startActivity(new Intent(MainActivity.this, Login.class));
            finish();
        } else {
            myDb = new DatabaseHelper(this);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Must run before the pager adapter is built, because the adapter's page count is
            // month.length.
            loadMonths();
            mDrawerLayout = findViewById(R.id.main_content);
            // The toggle links the drawer to the action bar; onOptionsItemSelected passes menu
            // taps to it first.
            mToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.string.open,R.string.close);
            mDrawerLayout.addDrawerListener(mToggle);
            mToggle.syncState();
            expense = findViewById(R.id.expense);
            income = findViewById(R.id.income);
            income.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openIncomeExpence("Income");
                }
            });
            expense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openIncomeExpence("Expense");
                }
            });
            // Starts a server restore only if the local table is empty. The request is
            // asynchronous, so the pager below is first drawn from the empty database and rebuilt
            // when the response arrives.
            loadTransaction();
            // The category table has to be filled before any page is drawn, because each page's
            // chart loop runs once per entry in color; eighteen categories are added here.
            Add_eliment("Bills", R.drawable.style,R.color.cl1);
            Add_eliment("Car", R.drawable.car,R.color.cl2);
            Add_eliment("Clothing", R.drawable.accessibility,R.color.cl3);
            Add_eliment("Communications", R.drawable.call,R.color.cl4);
            Add_eliment("Eating out", R.drawable.food_bank,R.color.cl5);
            Add_eliment("Entertainment", R.drawable.video_settings,R.color.cl5);
            Add_eliment("Food", R.drawable.basket,R.color.cl6);
            Add_eliment("Gift", R.drawable.giftcard,R.color.cl7);
            Add_eliment("Health", R.drawable.health,R.color.cl8);
            Add_eliment("House", R.drawable.house,R.color.cl9);
            Add_eliment("Pets", R.drawable.pets,R.color.cl10);
            Add_eliment("Sports", R.drawable.sports_kabaddi,R.color.cl11);
            Add_eliment("Taxi", R.drawable.local_taxi,R.color.cl12);
            Add_eliment("Toiletry", R.drawable.cleaning,R.color.cl13);
            Add_eliment("Transport", R.drawable.train,R.color.cl14);
            Add_eliment("Deposits", R.drawable.monetization,R.color.cl6);
            Add_eliment("Salary", R.drawable.account,R.color.cl3);
            Add_eliment("Saving", R.drawable.savings,R.color.cl15);
            reset = findViewById(R.id.reset);
            viewPager = findViewById(R.id.viewPager);
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(MainActivity.this);
            viewPager.setAdapter(viewPagerAdapter);
            // Opens on the last entry, which is the newest month in the list.
            viewPager.setCurrentItem(month.length - 1);
            // Called with the day chosen in the calendar dialog from the options menu.
            date = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    dt1 = calendar.getTime();
                    // A picked day is appended as an extra page after the months
                    AddDay(new SimpleDateFormat("yyyy-MM-dd").format(dt1));
                    // Without this notify the pager would keep its old count and the new page
                    // could not be reached.
                    viewPager.getAdapter().notifyDataSetChanged();
                    viewPager.setCurrentItem(month.length - 1);
                    reset.setVisibility(View.VISIBLE);
                }
            };
            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset rebuilds month from the fixed list, which drops every appended day,
                    // and then installs a fresh adapter so the pages are recreated.
                    reset.setVisibility(View.GONE);
                    loadMonths();
                    ViewPagerAdapter adapter = new ViewPagerAdapter(MainActivity.this);
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(month.length - 1);
                    StyleableToast.makeText(MainActivity.this, "All filters are removed", Toast.LENGTH_LONG, R.style.toaststyle).show();
                }
            });
        }
    }
    /**
     * Replaces month with a fixed list of nine year-month strings in ascending order.
     */
    public void loadMonths(){
        month = new String[]{"2022-01","2022-02","2022-03","2022-04","2022-05","2022-06","2022-07","2022-08","2022-09"};
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calender, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        LinearLayout iv = menuItem.getActionView().findViewById(R.id.calender);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentDate = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(MainActivity.this, date, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));
                // Caps the picker at the current moment, so only today or earlier days can be
                // added as pages.
                datePickerDialog.getDatePicker().setMaxDate(mcurrentDate.getTimeInMillis());
                datePickerDialog.show();
            }
        });
        LinearLayout logout = menuItem.getActionView().findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                alert.setTitle("Exit").setMessage("Do you want to logout?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Logout signs out of Firebase, clears the local database and the stored
                        // user, then goes to Login; finishing removes this screen from the back
                        // stack.
                        mAuth.signOut();
                        myDb.clear();
                        new User(MainActivity.this).removeUser();
                        startActivity(new Intent(MainActivity.this, Login.class));
                        finish();
                    }
                }).setNegativeButton("No", null).show();
            }
        });
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Drawer toggle clicks are consumed here before the default handling.
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Guard so only one transaction sheet is open at a time: a page tap sets it false and only the
     * sheet's close button sets it back to true.
     */
    Boolean open = true;
    /**
     * The period whose sheet was last opened; onResume uses it to reload the list after returning
     * from an edit or add screen.
     */
    String cuMonth ="";
    /**
     * Opens the bottom sheet for one period. It is built as a Dialog pinned to the bottom at full
     * width.
     */
    public void viewTransaction(String month){
        mBottomSheetDialog = new Dialog(MainActivity.this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view(month));
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        // This overrides the earlier setCancelable(true); back and outside taps cannot dismiss the
        // sheet, so only the close button closes it and open is always reset.
        mBottomSheetDialog.setCancelable(false);
        mBottomSheetDialog.show();
    }
    /**
     * Starts IncomeExpence, passing "Income" or "Expense" in the name extra.
     */
    public void openIncomeExpence(String inc){
        Intent i = new Intent(MainActivity.this, IncomeExpence.class);
        i.putExtra("name", inc);
        startActivity(i);
    }

    /**
     * Builds the sheet content for one period: it loads all of its transactions, shows the signed
     * balance, and wires the filter cards to reload the shared arrays.
     */
    public View view(String month) {
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.transaction, null);
        ListView listitm = view.findViewById(R.id.listitm);
        CardView close = view.findViewById(R.id.close);
        ImageView expense = view.findViewById(R.id.expense);
        ImageView income = view.findViewById(R.id.income);
        final TextView balance = view.findViewById(R.id.balance);
        final LinearLayout empaty = view.findViewById(R.id.empaty);
        final CardView expenseCard = view.findViewById(R.id.download);
        final CardView incomeCard = view.findViewById(R.id.upload);

        // Tapping the balance, income card or expense card re-runs mIncome with a filter and
        // refreshes the list. The balance text is only set once below, so it keeps the all-rows
        // figure.
        balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIncome(month,"All");
                custemAdapter.notifyDataSetChanged();
            }
        });
        incomeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIncome(month,"Income");
                custemAdapter.notifyDataSetChanged();
            }
        });
        expenseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIncome(month,"Expense");
                custemAdapter.notifyDataSetChanged();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the guard lets a page tap open a new sheet.
                open = true;
                mBottomSheetDialog.dismiss();
            }
        });
        income.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openIncomeExpence("Income");
            }
        });
        expense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openIncomeExpence("Expense");
            }
        });
        // Fills the shared arrays and mAmount for this period before the text, the empty view and
        // the adapter read them.
        mIncome(month,"All");
        balance.setText("Balance: ₹ " + String.format("%.2f", mAmount));
        if(mAmount<0){
            balance.setTextColor(getResources().getColor(R.color.amBack));
        }
        // The empty placeholder is shown only if the period had no rows when the sheet was built;
        // a later filter does not change it.
        if (id.length == 0) {
            empaty.setVisibility(View.VISIBLE);
        }
        // The adapter is stored in custemAdapter so the filter listeners and onResume can notify
        // it after mIncome refills the arrays.
        listitm.setAdapter(custemAdapter = new CustomAdopter());
        listitm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(MainActivity.this, UpdateTransaction.class);
                // Uses the activity's id array, not the handler's id parameter, so the clicked
                // row's pid is passed to UpdateTransaction.
                i.putExtra("name",MainActivity.this.id[position]);
                startActivity(i);
            }
        });
     return view;
    }
    /**
     * Reloads the shared transaction arrays and mAmount for one period. unloads is "All",
     * "Expense" or "Income"; any other value leaves the arrays empty and the total at zero.
     * Example: rows Income 500 and Expense 200 give mAmount 300 under "All", with cash entries "₹
     * 500.00" and "₹ -200.00"; under "Expense" they give one row and mAmount -200.
     */
    public void mIncome(String month,String unloads) {
        // Clearing first is required; otherwise a second filter tap would append its rows after
        // the previous ones.
        reSet();
        mAmount = 0.0;
        Cursor res = myDb.selectMonthlyTransaction(month);
        String admount;
        if (res.getCount() > 0) {
            while (res.moveToNext()) {
                admount = res.getString(res.getColumnIndex("amount"));
                amo= Double.parseDouble(admount);
                type = res.getString(res.getColumnIndex("type"));
                if(unloads.equals("All")){
                    // A row is treated as income whenever its type is not "Expense", so any other
                    // type value adds to the balance.
                    if (type.equals("Expense")) {
                        mAmount -= Double.parseDouble(admount);
                        // Prefixing the minus sign to the text makes the reparsed amo negative, so
                        // an expense shows as "₹ -200.00".
                        admount = "-" + admount;
                    } else {
                        mAmount += Double.parseDouble(admount);
                    }
                    amo= Double.parseDouble(admount);
                    Add_eliment(res.getString(res.getColumnIndex("pid")), res.getString(res.getColumnIndex("category")), "₹ " + String.format("%.2f", amo), type, res.getString(res.getColumnIndex("date")), res.getString(res.getColumnIndex("note")));
                }else if(unloads.equals("Expense")){
                    if (type.equals("Expense")) {
                        mAmount -= Double.parseDouble(admount);
                        admount = "-" + admount;
                        amo= Double.parseDouble(admount);
                        Add_eliment(res.getString(res.getColumnIndex("pid")), res.getString(res.getColumnIndex("category")), "₹ " + String.format("%.2f", amo), type, res.getString(res.getColumnIndex("date")), res.getString(res.getColumnIndex("note")));
                    }
                }else if(unloads.equals("Income")){
                    if (type.equals("Income")) {
                        mAmount += Double.parseDouble(admount);
                        amo= Double.parseDouble(admount);
                        Add_eliment(res.getString(res.getColumnIndex("pid")), res.getString(res.getColumnIndex("category")), "₹ " + String.format("%.2f", amo), type, res.getString(res.getColumnIndex("date")), res.getString(res.getColumnIndex("note")));
                    }
                }
            }
        }
        // Closed on every path, including zero rows, since the count check only skips the loop.
        res.close();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // cuMonth is only non-empty after a page tap, and that tap also builds the sheet and its
        // adapter, so custemAdapter exists when this runs.
        if (cuMonth.length() > 0) {
            mIncome(cuMonth,"All");
            custemAdapter.notifyDataSetChanged();
        }
        try {
            // Reads the installed versionName for GetVersionCode to compare against; the lookup on
            // the app's own package name reaches the catch only if that name is not found.
            currentVersion = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
            new GetVersionCode().execute();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    // Restores transactions from the server when the local database is empty
    public void loadTransaction(){
        // Only the row count is needed, so the cursor is closed right after reading it.
        Cursor all = myDb.transaction();
        int count = all.getCount();
        all.close();
        if(count ==0  ){
            restoreTransactions();
        }
    }
    /**
     * Requests the user's transactions from the server and inserts them locally. It returns null
     * once the request is queued, or an "Error" string if setting it up throws; network results
     * come back later through the listeners.
     */
    public String restoreTransactions(){
        try {
            loadingBar.setTitle("Back up your data");
            loadingBar.setMessage("Please wait, While we are getting your data.");
            loadingBar.setCanceledOnTouchOutside(false);
            loadingBar.show();
            String url = user.api() + "/get_transaction/"+ user.getUserid();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The progress dialog is dismissed in both the success and error listeners, so
                    // it never stays on screen after a reply.
                    loadingBar.dismiss();
                    // The literal "Invalid Data" reply is ignored; any other reply must parse as a
                    // JSON array of objects with trid, amount, type, date, category and note
                    // fields.
                    if (!response.equals("Invalid Data")) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                myDb.insertTransaction(jsonObject.getString("trid"),jsonObject.getString("amount"),jsonObject.getString("type"),jsonObject.getString("date"),jsonObject.getString("category"),jsonObject.getString("note"));
                            }
                            // A new adapter is installed so every page recomputes its totals and
                            // chart from the rows just inserted.
                            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(MainActivity.this);
                            viewPager.setAdapter(viewPagerAdapter);
                            viewPager.setCurrentItem(month.length - 1);
                        } catch (JSONException e) {
                            // A parse failure stops the loop, so rows inserted before the bad
                            // element stay in the database.
                            StyleableToast.makeText(MainActivity.this,e.getMessage(), Toast.LENGTH_LONG, R.style.toastfail).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingBar.dismiss();
                    Toast.makeText(MainActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                }
            });
            RequestQueue requestQueue = Volley.newRequestQueue(MainActivity.this);
            requestQueue.add(stringRequest);
            return null;
        } catch (Exception e) {
            System.out.println("Error SMS " + e);
            return "Error " + e;
        }
    }
    /**
     * List adapter over the shared transaction arrays; the count comes from id, so the other five
     * arrays must be at least as long.
     */
    class CustomAdopter extends BaseAdapter{
        @Override
        public int getCount() {
            return id.length;
        }

        @Override
        public Object getItem(int position) {
            return id[position];
        }

        @Override
        public long getItemId(int position) {
            // The item id is the row position, not the stored pid.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated every time; convertView is not reused.
            View view1 = getLayoutInflater().inflate(R.layout.transaction_layout, null);
            TextView name = view1.findViewById(R.id.name);
            TextView date = view1.findViewById(R.id.date);
            TextView cost = view1.findViewById(R.id.cost);
            TextView type = view1.findViewById(R.id.type);
            TextView remark = view1.findViewById(R.id.remark);
            name.setText(category[position]);
            // Empty notes hide the remark line instead of leaving a blank gap.
            if(note[position].length()>0) {
                remark.setText(note[position]);
            } else {
                remark.setVisibility(View.GONE);
            }
            Date dt1;
            try {
                // Stored dates are expected as yyyy-MM-dd HH:mm and are shown as dd-MM-yyyy with a
                // 12-hour clock, so a stored 14:30 shows as 02:30 PM. If parsing fails, the date
                // view keeps its layout text.
                dt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(dates[position]);
                date.setText( new SimpleDateFormat("dd-MM-yyyy hh:mm aa").format(dt1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cost.setText(cash[position]);
            type.setText(unload[position]);
            // Only "Expense" rows turn red; every other type keeps the default colour.
            if (unload[position].equals("Expense")) {
                cost.setTextColor(Color.RED);
            }
            return view1;
        }
    }

    /**
     * Pager adapter with one page per month entry; every page is drawn in full when it is
     * instantiated, using the database and the category arrays.
     */
    public class ViewPagerAdapter extends PagerAdapter{
        private Context context;
        private LayoutInflater layoutInflater;
        public ViewPagerAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {return month.length;}
        @SuppressLint({"InflateParams", "SetTextI18n", "ClickableViewAccessibility"})
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page inflates its own layout and reads its own cursor, so pages show the data
            // as it was when they were created.
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.custem_layout, null);
            final TextView balance = view.findViewById(R.id.balance);
            final CardView textCard = view.findViewById(R.id.textCard);
            final LinearLayout tr1 = view.findViewById(R.id.tr1);
            final LinearLayout tr2 = view.findViewById(R.id.tr2);
            final TextView dt1 = view.findViewById(R.id.dt1);
            final TextView dt2 = view.findViewById(R.id.dt2);
            final TextView dt3 = view.findViewById(R.id.dt3);
            final ImageView img1 = view.findViewById(R.id.img1);
            final ImageView img2 = view.findViewById(R.id.img2);
            final ImageView img3 = view.findViewById(R.id.img3);
            final ImageView img4 = view.findViewById(R.id.img4);
            final ImageView img5 = view.findViewById(R.id.img5);
            final ImageView img6 = view.findViewById(R.id.img6);
            final ImageView img7 = view.findViewById(R.id.img7);
            final ImageView img8 = view.findViewById(R.id.img8);
            final ImageView img9 = view.findViewById(R.id.img9);
            final ImageView img10 = view.findViewById(R.id.img10);
            final ImageView img11 = view.findViewById(R.id.img11);
            final ImageView img12 = view.findViewById(R.id.img12);
            final ImageView img13 = view.findViewById(R.id.img13);
            final ImageView img14 = view.findViewById(R.id.img14);
            final TextView nam1 = view.findViewById(R.id.name1);
            final TextView nam2 = view.findViewById(R.id.name2);
            final TextView nam3 = view.findViewById(R.id.name3);
            final TextView nam4 = view.findViewById(R.id.name4);
            final TextView nam5 = view.findViewById(R.id.name5);
            final TextView nam6 = view.findViewById(R.id.name6);
            final TextView nam7 = view.findViewById(R.id.name7);
            final TextView nam8 = view.findViewById(R.id.name8);
            final TextView nam9 = view.findViewById(R.id.name9);
            final TextView nam10 = view.findViewById(R.id.name10);
            final TextView nam11 = view.findViewById(R.id.name11);
            final TextView nam12 = view.findViewById(R.id.name12);
            final TextView nam13 = view.findViewById(R.id.name13);
            final TextView nam14 = view.findViewById(R.id.name14);
            // The page index is stored in the tags so the shared click code knows which entry to
            // open.
            tr1.setTag(position);
            tr2.setTag(position);
            tr1.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The open guard makes a second tap do nothing while a sheet is already
                    // showing.
                    if(open) {
                        open = false;
                        int positions = (int) view.getTag();
                        cuMonth = month[positions];
                        viewTransaction(cuMonth);
                    }
                }
            });
            tr2.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View view) {
                    if(open) {
                        open = false;
                        int positions = (int) view.getTag();
                        cuMonth = month[positions];
                        viewTransaction(cuMonth);
                    }
                }
            });
            // dt1 and dt3 link to the previous and next pages; their tags hold those indices, e.g.
            // page 4 tags them 3 and 5.
            int p1 = position -1 ;
            dt1.setTag(p1);
            int p2 = position + 1;
            dt3.setTag(p2);
            dt1.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    int positions = (int) view.getTag();
                    viewPager.setCurrentItem(positions);
                }
            });
            dt3.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    int positions = (int) view.getTag();
                    viewPager.setCurrentItem(positions);
                }
            });
            try {
                // At the ends the neighbour label is hidden: with nine entries, page 8 has p2
                // equal to 9 and hides dt3, and page 0 has p1 equal to -1 and hides dt1.
                if (month.length == p2) {
                    dt3.setVisibility(View.GONE);
                } else {
                    Date date1 = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).parse(month[p2]);
                    dt3.setText(new SimpleDateFormat("MMMM-yyyy").format(date1));
                }
                if (p1 < 0) {
                    dt1.setVisibility(View.GONE);
                } else {
                    Date date1 = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).parse(month[p1]);
                    dt1.setText(new SimpleDateFormat("MMMM-yyyy").format(date1));
                }
                // One dash means a whole month, two dashes a single picked day
                if(month[position].length() - month[position].replace("-", "").length()==1){
                    Date date1 = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).parse(month[position]);
                    dt2.setText(new SimpleDateFormat("MMMM-yyyy").format(date1));
                }else{
                    Date date1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(month[position]);
                    dt2.setText(new SimpleDateFormat("dd-MMMM-yyyy").format(date1));
                }
            } catch (ParseException e) {e.printStackTrace();Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_SHORT).show();}
            // Page totals: income and expense are summed separately for the chart centre, while
            // amount is their signed difference for the balance line.
            Double income = 0.0, expense = 0.0, amount = 0.0;
            // The page's own string is passed, whether it holds a month or a single picked day.
            Cursor res = myDb.selectMonthlyTransaction(month[position]);
            if (res.getCount() > 0) {
                while (res.moveToNext()) {
                    String admount = res.getString(res.getColumnIndex("amount"));
                    type = res.getString(res.getColumnIndex("type"));
                    if (type.equals("Expense")) {
                        expense += Double.parseDouble(admount);
                        amount -= Double.parseDouble(admount);
                    } else {
                        income += Double.parseDouble(admount);
                        amount += Double.parseDouble(admount);
                    }
                }
            }
            res.close();
            balance.setText("Balance: ₹ " + String.format("%.2f", amount ));
            // A negative balance changes the card background; the layout's default colour covers
            // zero or positive balances.
            if(amount<0){
                textCard.setCardBackgroundColor(getResources().getColor(R.color.amBack));
            }
            PieChartView chartView = view.findViewById(R.id.chart);
            List<SliceValue> pieData = new ArrayList<>();
            // anyTotal becomes 1 once any category has a non-zero total for this month.
            int anyTotal = 0;
            // One slice is added per category, all eighteen of them; only the first fourteen also
            // fill an icon and label view in the layout. Zero totals still add a slice, but with
            // an empty label.
            for (int i1 = 0; i1 < color.length; i1++) {
                String cn1 = "";
                Double total = myDb.selectMonthlyTransactionCategory(month[position],catgname[i1]);
                if (total != 0) {
                    cn1 = "₹ " + String.format("%.2f",total);
                    anyTotal=1;
                }
                pieData.add(new SliceValue(total.floatValue(),getResources().getColor(color[i1])).setLabel(cn1));
                Drawable drawable = getResources().getDrawable(catgimage[i1]);
                // MULTIPLY tints the category icon with that category's colour.
                drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(color[i1]), PorterDuff.Mode.MULTIPLY));
                if(i1==0) {
                    img1.setImageDrawable(drawable);
                    // A label stays unchanged when the category total is zero, so the layout's
                    // text remains.
                    if(!cn1.equals("")) {
                        nam1.setText(cn1);
                    }
                }
                if(i1==1) {
                    img2.setImageDrawable(drawable);
                    if(!cn1.equals("")) {
                        nam2.setText(cn1);
                    }
                }
                if(i1==2) {
                    img3.setImageDrawable(drawable);
                    if(!cn1.equals("")) {
                        nam3.setText(cn1);
                    }
                }
                if(i1==3) {
                    img4.setImageDrawable(drawable);
                    if(!cn1.equals("")) {
                        nam4.setText(cn1);
                    }
                }
                if(i1==4) {
                    img5.setImageDrawable(drawable);
                    if(!cn1.equals("")) {
                        nam5.setText(cn1);
                    }
                }
                if(i1==5) {
                    img6.setImageDrawable(drawable);
                    if(!cn1.equals("")) {
                        nam6.setText(cn1);
                    }
                }
                if(i1==6) {
                    img7.setImageDrawable(drawable);
                    if(!cn1.equals("")) {
                        nam7.setText(cn1);
                    }
                }
                if(i1==7) {
                    img8.setImageDrawable(drawable);
                    if(!cn1.equals("")) {
                        nam8.setText(cn1);
                    }
                }
                if(i1==8) {
                    img9.setImageDrawable(drawable);
                    if(!cn1.equals("")) {
                        nam9.setText(cn1);
                    }
                }
                if(i1==9) {
                    img10.setImageDrawable(drawable);
                    if(!cn1.equals("")) {
                        nam10.setText(cn1);
                    }
                }
                if(i1==10) {
                    img11.setImageDrawable(drawable);
                    if(!cn1.equals("")) {
                        nam11.setText(cn1);
                    }
                }
                if(i1==11) {
                    img12.setImageDrawable(drawable);
                    if(!cn1.equals("")) {
                        nam12.setText(cn1);
                    }
                }
                if(i1==12) {
                    img13.setImageDrawable(drawable);
                    if(!cn1.equals("")) {
                        nam13.setText(cn1);
                    }
                }
                if(i1==13) {
                    img14.setImageDrawable(drawable);
                    if(!cn1.equals("")) {
                        nam14.setText(cn1);
                    }
                }
            }
            // Placeholder slice so an empty month still draws a ring
            if(anyTotal==0){
                // The placeholder has value 3 and uses the second category's colour; it is only
                // added when all category totals are zero.
                pieData.add(new SliceValue(3,getResources().getColor(color[1])).setLabel(""));
            }
            PieChartData pieChartData = new PieChartData(pieData);
            pieChartData.setHasLabels(true).setValueLabelTextSize(10);
            // The centre shows the period's income on the first line and its expense on the
            // second, each to two decimals.
            pieChartData.setHasCenterCircle(true).setCenterText1("₹ " + String.format("%.2f", income))
                    .setCenterText1FontSize(20).setCenterText1Color(getResources().getColor(R.color.amGreen))
                    .setCenterText2("₹ " + String.format("%.2f", expense)).setCenterText2Color(getResources().getColor(R.color.amBack));
            chartView.setPieChartData(pieChartData);
            // The page has to be added to the container here; the returned view is the key that
            // isViewFromObject matches.
            container.addView(view, 0);
            return view;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {return view == object;}
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {container.removeView((View) object);}
    }
    /**
     * Background check for a newer published version: doInBackground scrapes a version string from
     * the store page, and onPostExecute compares it with currentVersion on the main thread.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        @Override protected String doInBackground(Void... voids) {
            try {
                // The eighth element matched by the selector is taken as the version text; any
                // failure, including too few matches or a timeout after 30 seconds, yields null.
                return Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it").timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com").get().select(".hAyfc .htlgb").get(7).ownText();
            } catch (Exception e) {
                return null;
            }
        }
        @Override protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            try {
                Log.d("update", "Current version " + currentVersion + "playstore version " + onlineVersion);
                // A null or empty result skips the check, so a failed scrape never prompts the
                // user.
                if (onlineVersion != null && !onlineVersion.isEmpty()) {
                    // Both versions are compared as floats, so "1.2" against "1.3" opens the store
                    // page. A name that does not parse throws and is swallowed by the catch below.
                    if (Float.valueOf(currentVersion) < Float.valueOf(onlineVersion)) {
                        StyleableToast.makeText(MainActivity.this, "Please Update your Application.", R.style.toastfail).show();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + getPackageName())));
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
