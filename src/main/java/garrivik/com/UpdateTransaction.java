/*
 * Edits or deletes one stored transaction, identified by the "name" extra, changing it in the
 * local database and posting the change to a remote API. When a network is active, onCreate loads
 * the row's amount, note, type and category and keeps the loaded values in oAnt, oNote and oCateg.
 * It also fills the parallel category arrays with the income or expense set. The keypad handler
 * amount(View) and the clear button rewrite the amount string, and picking a category in the
 * bottom-sheet grid sets categ and calls onBackPressed. onBackPressed saves locally and remotely
 * only when something differs from what was loaded, and deleting sets delete before leaving
 * through the same path so no save follows.
 */
package garrivik.com;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.github.muddz.styleabletoast.StyleableToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class UpdateTransaction extends AppCompatActivity {

    DatabaseHelper myDb;
    User user;
    TextView cuDate, amounts;
    LinearLayout amountFld, clear;
    /**
     * amount holds the typed digits and point as text, without the currency sign; val is the
     * character the last keypad press asks to append.
     */
    String amount = "", val = "", oAnt = "", oCateg = "";
    TextView note, ctg;
    String categ = "", name, type, noteTexts, oNote="";
    EditText noteText;
    Dialog mBottomSheetDialog;
    /**
     * Set by deleteTr so that onBackPressed skips the change check on the way out.
     */
    Boolean delete = false;
    /**
     * Starts as the current moment; the time zone given to the calendar does not change the
     * instant getTime returns, and formatting below uses the default zone.
     */
    Date dt1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30")).getTime();

    /**
     * Four parallel arrays in which index i across all of them describes one category tile: id,
     * label, drawable resource and color resource. They start empty and grow only through
     * Add_eliment.
     */
    String[] id = {};
    String[] catgname = {};
    int[] catgimage = {};
    int[] color = {};

    /**
     * Appends one category by copying each array one slot longer and writing the new entry into
     * the last slot, so all four lengths stay equal after every call; each call copies every array
     * once.
     */
    public void Add_eliment(String i, String n, int img, int clr) {
        id = Arrays.copyOf(id, id.length + 1);
        id[id.length - 1] = i;
        catgname = Arrays.copyOf(catgname, catgname.length + 1);
        catgname[catgname.length - 1] = n;
        catgimage = Arrays.copyOf(catgimage, catgimage.length + 1);
        catgimage[catgimage.length - 1] = img;
        color = Arrays.copyOf(color, color.length + 1);
        color[color.length - 1] = clr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read before the network check so the retry button can pass it on; getExtras()
        // returns null when the intent carries no extras.
        name = getIntent().getExtras().getString("name");
        if (!isNetworkAvailable()) {
            setContentView(R.layout.no_int);
            Button rtry = findViewById(R.id.button3);
            rtry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry starts a fresh instance of this activity with the same id; the current
                    // instance is not finished here.
                    Intent i = new Intent(UpdateTransaction.this, UpdateTransaction.class);
                    i.putExtra("name", name);
                    startActivity(i);
                }
            });
        } else {
            setContentView(R.layout.activity_update_transaction);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            myDb = new DatabaseHelper(this);
            user = new User(this);
            cuDate = findViewById(R.id.cuDate);
            amounts = findViewById(R.id.amount);
            amountFld = findViewById(R.id.amountFld);
            note = findViewById(R.id.note);
            ctg = findViewById(R.id.ctg);
            noteText = findViewById(R.id.noteText);
            clear = findViewById(R.id.clear);
            // The cursor is moved to its first row without checking the result, so the id must
            // match a stored transaction; the cursor is closed once the four columns are copied.
            Cursor c = myDb.selectTransaction(name);
            c.moveToNext();
            oNote=c.getString(c.getColumnIndex("note"));
            noteText.setText(oNote);
            amount = c.getString(c.getColumnIndex("amount"));
            oAnt = amount;
            amounts.setText("₹ " + amount);
            // type picks the category set and colors below; any value other than "Income" is
            // treated as an expense.
            type = c.getString(c.getColumnIndex("type"));
            categ = c.getString(c.getColumnIndex("category"));
            oCateg = categ;
            c.close();
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the last character typed, so "12.5" becomes "12." and then "12";
                    // once empty the display shows ₹ 0 while amount stays an empty string.
                    if (amount.length() > 0) {
                        amount = amount.substring(0, amount.length() - 1);
                        if (amount.length() > 0) {
                            amounts.setText("₹ " + amount);
                        } else {
                            amounts.setText("₹ 0");
                        }
                    } else {
                        amounts.setText("₹ 0");
                    }
                }
            });
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Starting from now keeps the current time of day while year, month and day
                    // are replaced; Calendar months are zero-based, matching what DatePicker
                    // passes.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    dt1 = cal.getTime();
                    // The pattern gives the full weekday name, the full month name, then the
                    // two-digit day and the year joined by a hyphen.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE MMMM dd-yyyy");
                    String currentDate = simpleDateFormat.format(dt1);
                    cuDate.setText(currentDate);
                }
            };
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE MMMM dd-yyyy");
            String currentDate = simpleDateFormat.format(dt1);
            cuDate.setText(currentDate);
            cuDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens on today rather than on dt1, and setMaxDate keeps any
                    // future day from being chosen.
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(UpdateTransaction.this, date, year, month, day);
                    datePickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
                    datePickerDialog.show();
                }
            });
            // Income gets green styling on the amount field, labels and note icon plus four income
            // categories; in both sets the last entry is labelled Add.
            if (type.equals("Income")) {
                getSupportActionBar().setTitle("Update Income");
                amountFld.setBackgroundResource(R.drawable.bordergreen);
                note.setTextColor(this.getResources().getColor(R.color.amGreen));
                ctg.setTextColor(this.getResources().getColor(R.color.amGreen));
                Drawable img = getResources().getDrawable(R.drawable.draw);
                img.setColorFilter(new PorterDuffColorFilter(this.getResources().getColor(R.color.amGreen), PorterDuff.Mode.MULTIPLY));
                noteText.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                noteText.setBackgroundTintList(ColorStateList.valueOf(this.getResources().getColor(R.color.amGreen)));
                // Ids are the 1-based position written as strings; the grid itself works by array
                // position, not by id.
                Add_eliment("1", "Deposits", R.drawable.monetization, R.color.cl6);
                Add_eliment("2", "Salary", R.drawable.account, R.color.cl3);
                Add_eliment("3", "Saving", R.drawable.savings, R.color.cl15);
                Add_eliment("4", "Add", R.drawable.add_circle, R.color.cl2);
            } else {
                getSupportActionBar().setTitle("Update Expense");
                noteText.setBackgroundTintList(ColorStateList.valueOf(this.getResources().getColor(R.color.amBack)));
                // The expense set holds sixteen entries; Eating out and Entertainment share the
                // same color resource.
                Add_eliment("1", "Bills", R.drawable.style, R.color.cl1);
                Add_eliment("2", "Car", R.drawable.car, R.color.cl2);
                Add_eliment("3", "Clothing", R.drawable.accessibility, R.color.cl3);
                Add_eliment("4", "Communications", R.drawable.call, R.color.cl4);
                Add_eliment("5", "Eating out", R.drawable.food_bank, R.color.cl5);
                Add_eliment("6", "Entertainment", R.drawable.video_settings, R.color.cl5);
                Add_eliment("7", "Food", R.drawable.basket, R.color.cl6);
                Add_eliment("8", "Gift", R.drawable.giftcard, R.color.cl7);
                Add_eliment("9", "Health", R.drawable.health, R.color.cl8);
                Add_eliment("10", "House", R.drawable.house, R.color.cl9);
                Add_eliment("11", "Pets", R.drawable.pets, R.color.cl10);
                Add_eliment("12", "Sports", R.drawable.sports_kabaddi, R.color.cl11);
                Add_eliment("13", "Taxi", R.drawable.local_taxi, R.color.cl12);
                Add_eliment("14", "Toiletry", R.drawable.cleaning, R.color.cl13);
                Add_eliment("15", "Transport", R.drawable.train, R.color.cl14);
                Add_eliment("16", "Add", R.drawable.add_circle, R.color.cl2);
            }

            CardView catg = findViewById(R.id.category);
            catg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet opens only when an amount exists, because view() parses amount
                    // into its heading.
                    if (amount.length() > 0) {
                        noteTexts = noteText.getText().toString().trim();
                        mBottomSheetDialog = new Dialog(UpdateTransaction.this, R.style.MaterialDialogSheet);
                        mBottomSheetDialog.setContentView(view());
                        mBottomSheetDialog.setCancelable(true);
                        // The later setCancelable(false) overrides the earlier true, so the back
                        // key does not close the sheet; the close card or a category choice
                        // dismisses it.
                        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                        mBottomSheetDialog.setCancelable(false);
                        mBottomSheetDialog.show();
                    } else {
                        StyleableToast.makeText(UpdateTransaction.this, "Please enter amount", Toast.LENGTH_LONG, R.style.toastfail).show();
                    }
                }
            });
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a fresh category sheet on every call; the adapter reads the arrays filled in
     * onCreate.
     */
    public View view() {
        View view = LayoutInflater.from(this).inflate(R.layout.category, null);
        GridView gridView = view.findViewById(R.id.gridView);
        CardView close = view.findViewById(R.id.close);
        TextView top = view.findViewById(R.id.top);
        // The keypad takes one point at most, so the amount parses; the caller only checks that it
        // is non-empty.
        top.setText("Select category for ₹ " + String.format("%.2f", Double.parseDouble(amount)));
        // Income headings turn green; expense headings keep the layout's color.
        if (type.equals("Income"))
            top.setTextColor(this.getResources().getColor(R.color.green));
        gridView.setAdapter(new CustomAdopter());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a network no row is loaded (myDb and user stay unset), so there is no delete.
        if (myDb == null) {
            return false;
        }
        // Delete is an action view inside the menu item, so the click listener is set on a child
        // of that view rather than handled through onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.delete, menu);
        MenuItem deleteItem = menu.findItem(R.id.action_search);
        View actionView = deleteItem.getActionView();
        LinearLayout del = actionView.findViewById(R.id.delete);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion runs only after the user confirms; No just closes the dialog.
                new AlertDialog.Builder(UpdateTransaction.this)
                        .setTitle("Delete")
                        .setMessage("Are you sure, Do you really want to delete this transaction?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteTr();
                            }
                        })
                        .setNegativeButton("No", null).show();
            }
        });
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow goes through onBackPressed so the change check and save also run
        // on that path.
        onBackPressed();
        return true;
    }

    private void deleteTr() {
        // The local row is removed first, then the delete is posted; delete is set before
        // onBackPressed so no update is attempted for the removed row.
        myDb.deleteTransaction(name);
        deleteTransaction();
        delete = true;
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // noteText is only set when the editing layout was shown (network available)
        if (!delete && noteText != null) {
            String newNote = noteText.getText().toString().trim();
            // An empty amount is never saved, so leaving with a cleared keypad drops every edit,
            // the note included.
            if (amount.length() > 0) {
                // A save happens only when the amount, the note or the category differs from what
                // was loaded.
                if (!oAnt.equals(amount) || !oNote.equals(newNote) || !oCateg.equals(categ)){
                    updateTransaction(newNote);
                    StyleableToast.makeText(this, "Transaction successfully updated.", Toast.LENGTH_SHORT, R.style.toaststyle).show();
                }
            }
        }
        // Reached in every case, so the activity leaves whether or not a save ran.
        super.onBackPressed();
    }

    public void updateTransaction(String newNote) {
        // The local row is updated and the same values are posted; the request is only queued, so
        // this returns before the server answers.
        myDb.Update(name, amount, categ, newNote);
        sendUpdate(amount, categ, newNote);
    }

    public void amount(View view) {
        // Each digit key sets val to its digit; the ids differ, so at most one of these checks
        // matches a given view.
        if (view.getId() == R.id.am0) {
            val = "0";
        }
        if (view.getId() == R.id.am1) {
            val = "1";
        }
        if (view.getId() == R.id.am2) {
            val = "2";
        }
        if (view.getId() == R.id.am3) {
            val = "3";
        }
        if (view.getId() == R.id.am4) {
            val = "4";
        }
        if (view.getId() == R.id.am5) {
            val = "5";
        }
        if (view.getId() == R.id.am6) {
            val = "6";
        }
        if (view.getId() == R.id.am7) {
            val = "7";
        }
        if (view.getId() == R.id.am8) {
            val = "8";
        }
        if (view.getId() == R.id.am9) {
            val = "9";
        }
        // A point is taken only on a non-empty amount that has none yet; otherwise nothing is
        // appended below.
        if (view.getId() == R.id.amd) {
            val = !amount.equals("") && !amount.contains(".") ? "." : "";
        }
        // Clear resets both strings, so the append step below runs with an empty val and shows ₹
        // 0.
        if (view.getId() == R.id.amc) {
            amount = "";
            val = "";
        }
        // Input stops once the amount reaches 8 characters, decimal point included. For example,
        // "1234567" accepts one more key and "12345678" accepts none. The clear key still works,
        // since it empties the amount first.
        if (amount.length() < 8) {
            // A leading "0" is dropped, so "0" pressed on an empty amount does nothing and "05"
            // cannot be typed.
            if (val.equals("0")) {
                if (!amount.equals("")) {
                    amount = amount + val;
                }
            } else if (!amount.equals("")) {
                amount = amount + val;
            } else {
                amount = val;
            }
            if (amount.equals("")) {
                amounts.setText("₹ 0");
            } else {
                amounts.setText("₹ " + amount);
            }
        }
    }

    /**
     * Posts trid, amount, category and not as form fields to the API base from user plus
     * "/update_transaction". Both listeners are null, so neither the reply nor a failure reaches
     * this class. Returns null once the request is queued, or an error text if building it throws.
     */
    public String sendUpdate(final String amount, final String category, final String not) {
        try {
            String url = user.api() + "/update_transaction";
            // getParams is overridden because Volley sends the returned map as the POST form body.
            StringRequest request = new StringRequest(Request.Method.POST, url, null, null) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> apiUser = new HashMap<String, String>();
                    apiUser.put("trid", name);
                    apiUser.put("amount", amount);
                    apiUser.put("category", category);
                    apiUser.put("not", not);
                    return apiUser;
                }
            };
            // A new request queue is created on each call.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(request);
            return null;
        } catch (Exception e) {
            System.out.println("Error SMS " + e);
            return "Error " + e;
        }
    }

    /**
     * Same pattern as sendUpdate. It sends only the transaction id.
     */
    public String deleteTransaction() {
        try {
            String url = user.api() + "/delete_transaction";
            StringRequest request = new StringRequest(Request.Method.POST, url, null, null) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> apiUser = new HashMap<String, String>();
                    apiUser.put("trid", name);
                    return apiUser;
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(request);
            return null;
        } catch (Exception e) {
            System.out.println("Error SMS " + e);
            return "Error " + e;
        }
    }

    /**
     * Adapter over the four parallel arrays; position indexes all of them, so they must have equal
     * length.
     */
    class CustomAdopter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new tile is inflated on every call; the view passed in for reuse is not used.
            view = getLayoutInflater().inflate(R.layout.category_view, null);
            TextView name = view.findViewById(R.id.name);
            ImageView img = view.findViewById(R.id.img);
            CardView main = view.findViewById(R.id.main);
            name.setText(catgname[position]);
            // The color resource is resolved per tile and also tints the icon through a MULTIPLY
            // filter.
            name.setTextColor(UpdateTransaction.this.getResources().getColor(color[position]));
            Drawable drawable = getResources().getDrawable(catgimage[position]);
            drawable.setColorFilter(new PorterDuffColorFilter(UpdateTransaction.this.getResources().getColor(color[position]), PorterDuff.Mode.MULTIPLY));
            img.setImageDrawable(drawable);
            // The position is stored as the tag so the click listener can read it back from the
            // clicked view.
            main.setTag(position);
            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int p = (int) view.getTag();
                    // The chosen label is stored as the category. The sheet is dismissed before
                    // onBackPressed saves and closes the activity.
                    categ = catgname[p];
                    mBottomSheetDialog.dismiss();
                    onBackPressed();
                }
            });
            return view;
        }
    }
}
