/*
 * Screen for entering one income or expense: the "name" extra chooses which, a keypad builds the
 * amount string, and a date picker and note field supply the rest. Tapping the category card opens
 * a bottom-sheet grid, built by view() and CustomAdopter from four parallel category arrays that
 * Add_eliment fills in onCreate. Choosing a category writes the transaction to the local
 * DatabaseHelper table, posts the same fields to the server through Volley, then opens
 * MainActivity and finishes. Without a network connection only a retry layout is shown and none of
 * these views are set up.
 */
package garrivik.com;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class IncomeExpence extends AppCompatActivity {

    DatabaseHelper myDb;
    User user;
    String name;
    /**
     * Digits typed so far, at most 8 characters, kept as text and parsed only when shown in the
     * category sheet.
     */
    String amount ="";
    /**
     * Character the last keypad press appends; empty when nothing should be added.
     */
    String val ="";
    TextView cuDate;
    TextView amounts;
    LinearLayout amountFld, clear;
    TextView note , ctg;
    EditText noteText;
    /**
     * Transaction time; it starts as the moment the activity is built and is replaced when a date
     * is picked.
     */
    Date dt1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30")).getTime();
    Dialog mBottomSheetDialog;
    /**
     * Parallel arrays: index i of id, catgname, catgimage and color together describe one grid
     * cell.
     */
    String[] id = {};
    String[] catgname = {};
    int[] catgimage = {};
    int[] color = {};
    /**
     * Note captured when the category sheet opens, so edits made to the field afterwards are not
     * saved.
     */
    String noteTexts;
    /**
     * Grows each array by one and appends, keeping all four the same length; the adapter's
     * getCount uses id.length for all of them.
     */
    public void Add_eliment(String idd,String catg,int image, int color1)
    {
        id = Arrays.copyOf(id, id.length + 1);
        id[id.length - 1] = idd;
        catgname = Arrays.copyOf(catgname, catgname.length + 1);
        catgname[catgname.length - 1] = catg;
        catgimage = Arrays.copyOf(catgimage, catgimage.length + 1);
        catgimage[catgimage.length - 1] = image;
        color = Arrays.copyOf(color, color.length + 1);
        color[color.length - 1] = color1;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires an extras bundle holding "name". "Income" selects the green income styling and
        // categories, and any other value selects the expense ones. The value is also stored as
        // the transaction type.
        name = getIntent().getExtras().getString("name");
        // Offline, the activity shows only the retry layout and leaves myDb, user and the keypad
        // fields unset; the button goes to Login with the same name extra.
        if(!isNetworkAvailable())
        {
            setContentView(R.layout.no_int);
            Button button = findViewById(R.id.button3);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(IncomeExpence.this, Login.class);
                    myIntent.putExtra("name", name);
                    IncomeExpence.this.startActivity(myIntent);
                }
            });
        }else
        {



            setContentView(R.layout.activity_income_expence);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            myDb = new DatabaseHelper(this);
            user = new User(IncomeExpence.this);
            cuDate = findViewById(R.id.cuDate);
            amounts = findViewById(R.id.amount);
            amountFld = findViewById(R.id.amountFld);
            note = findViewById(R.id.note);
            ctg = findViewById(R.id.ctg);
            noteText = findViewById(R.id.noteText);
            clear = findViewById(R.id.clear);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Backspace: drops the last character, for example "12." becomes "12", and
                    // shows ₹ 0 once the string is empty.
                    if(amount.length()>0)
                    {
                        amount = amount.substring(0,amount.length() - 1);
                        if(amount.length()>0)
                        {
                            amounts.setText("₹ " + amount);
                        }else{
                            amounts.setText("₹ 0");
                        }
                    }else
                    {
                        amounts.setText("₹ 0");
                    }
                }
            });
            DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Starts from the current time, so only the year, month and day come from the
                    // picker; the hour and minute stored later are those of the moment of picking.
                    Calendar myCalendar = Calendar.getInstance();
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    dt1 = myCalendar.getTime();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MMMM dd-yyyy");
                    cuDate.setText(dateFormat.format(dt1));
                }
            };

            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MMMM dd-yyyy");
            cuDate.setText(dateFormat.format(dt1));
            cuDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar c = Calendar.getInstance();

                    DatePickerDialog datePickerDialog = new DatePickerDialog(IncomeExpence.this, date, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    // Capping the picker at now disables future days.
                    datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                    datePickerDialog.show();
                }
            });
            if(name.equals("Income"))
            {
                getSupportActionBar().setTitle("New Income");
                amountFld.setBackgroundResource(R.drawable.bordergreen);
                note.setTextColor(getResources().getColor(R.color.amGreen));
                ctg.setTextColor(getResources().getColor(R.color.amGreen));
                Drawable myIcon = getResources().getDrawable(R.drawable.draw);
                myIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.amGreen), PorterDuff.Mode.MULTIPLY));
                noteText.setCompoundDrawablesWithIntrinsicBounds(myIcon, null, null, null);
                noteText.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.amGreen)));
                // The "Add" entry is last in each list and opens Payment instead of saving.
                Add_eliment("1","Deposits", R.drawable.monetization, R.color.cl6);
                Add_eliment("2","Salary", R.drawable.account, R.color.cl3);
                Add_eliment("3","Saving", R.drawable.savings, R.color.cl15);
                Add_eliment("4","Add", R.drawable.add_circle, R.color.cl2);
            }else
            {
                getSupportActionBar().setTitle("New Expense");
                noteText.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.amBack)));
                Add_eliment("1","Bills", R.drawable.style, R.color.cl1);
                Add_eliment("2","Car", R.drawable.car, R.color.cl2);
                Add_eliment("3","Clothing", R.drawable.accessibility, R.color.cl3);
                Add_eliment("4","Communications", R.drawable.call, R.color.cl4);
                Add_eliment("5","Eating out", R.drawable.food_bank, R.color.cl5);
                Add_eliment("6","Entertainment", R.drawable.video_settings,R.color.cl5);
                Add_eliment("7","Food", R.drawable.basket,R.color.cl6);
                Add_eliment("8","Gift", R.drawable.giftcard,R.color.cl7);
                Add_eliment("9","Health", R.drawable.health,R.color.cl8);
                Add_eliment("10","House", R.drawable.house,R.color.cl9);
                Add_eliment("11","Pets", R.drawable.pets,R.color.cl10);
                Add_eliment("12","Sports", R.drawable.sports_kabaddi,R.color.cl11);
                Add_eliment("13","Taxi", R.drawable.local_taxi,R.color.cl12);
                Add_eliment("14","Toiletry", R.drawable.cleaning,R.color.cl13);
                Add_eliment("15","Transport", R.drawable.train,R.color.cl14);
                Add_eliment("16","Add", R.drawable.add_circle,R.color.cl2);
            }



            CardView savetnx=findViewById(R.id.category);
            savetnx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty amount blocks the sheet, because view() parses amount; the keypad
                    // only lets a non-empty amount begin with a non-zero digit.
                    if(amount.length()>0)
                    {
                        noteTexts = noteText.getText().toString().trim();
                        mBottomSheetDialog = new Dialog (IncomeExpence.this, R.style.MaterialDialogSheet);
                        mBottomSheetDialog.setContentView(view());
                        mBottomSheetDialog.setCancelable(true);
                        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                        // The later call wins, so the back button does not dismiss the sheet; only
                        // the close card or a category choice does.
                        mBottomSheetDialog.setCancelable(false);
                        mBottomSheetDialog.show();
                    }else
                    {
                        StyleableToast.makeText(IncomeExpence.this, "Please enter amount", Toast.LENGTH_LONG, R.style.toastfail).show();
                    }
                }
            });
        }
    }
    public View view()
    {
        View view=LayoutInflater.from(this).inflate(R.layout.category, null);
        GridView gridView = view.findViewById(R.id.gridView);
        CardView close = view.findViewById(R.id.close);
        TextView top = view.findViewById(R.id.top);
        // A trailing point still parses, so "12." is shown as 12.00.
        top.setText("Select category for ₹ "+String.format("%.2f",Double.parseDouble(amount)));
        if(name.equals("Income"))
        {
            top.setTextColor(getResources().getColor(R.color.green));
        }
        CustomAdopter customAdopter = new CustomAdopter();
        gridView.setAdapter(customAdopter);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        return view;
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
    public void amount(View v)
    {
        // Each check maps one keypad button id to the character to append. The checks are
        // independent ifs, and a view matching none of them keeps val from the previous press.
        if(v.getId() == R.id.am0)
        {
           val = "0";
        }if(v.getId() == R.id.am1)
        {
           val = "1";
        }if(v.getId() == R.id.am2)
        {
           val = "2";
        }if(v.getId() == R.id.am3)
        {
           val = "3";
        }if(v.getId() == R.id.am4)
        {
           val = "4";
        }if(v.getId() == R.id.am5)
        {
           val = "5";
        }if(v.getId() == R.id.am6)
        {
           val = "6";
        }if(v.getId() == R.id.am7)
        {
           val = "7";
        }if(v.getId() == R.id.am8)
        {
           val = "8";
        }if(v.getId() == R.id.am9)
        {
           val = "9";
        }if(v.getId() == R.id.amd)
        {
            // One point at most, and none on an empty amount.
            val = !amount.equals("") && !amount.contains(".") ? "." : "";
        }if(v.getId() == R.id.amc)
        {
            // Clear resets both, so the append below adds nothing and the display returns to ₹ 0.
            amount ="";
            val="";
        }
        // Presses are ignored once amount reaches 8 characters, the point included. A "0" is
        // appended only to a non-empty amount, so no leading zero appears: pressing 0 on empty
        // still shows ₹ 0, while 1, 0, point gives "10.".
        if(amount.length()<8){
            if(val.equals("0"))
            {
                if(!amount.equals(""))
                {
                    amount = amount+val;
                }
            }else
            {
                if(!amount.equals(""))
                {
                    amount = amount+val;
                }else
                {
                    amount = val;
                }
            }
            if (amount.equals(""))
            {
                amounts.setText("₹ 0");
            }else {
                amounts.setText("₹ " + amount);
            }
        }
    }
    /**
     * Posts the transaction fields plus user.getUserid() as form parameters to user.api() +
     * "/new_transaction". The null listeners mean the reply is not read here. The method returns
     * null once the request is queued, and an "Error" string only if building or queuing throws.
     */
    public String newTransaction(final String amount,final String type, final String date, final String note, final String category,final String trid)
    {
        try{
            String URL = user.api()+"/new_transaction";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, null, null) {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("amount",amount);
                    params.put("type",type);
                    params.put("date",date);
                    params.put("category",category);
                    params.put("note",note);
                    params.put("trid",trid);
                    params.put("userid",user.getUserid());
                    return params;
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        }
        catch (Exception e){
            System.out.println("Error SMS "+e);
            return "Error "+e;
        }
        return null;
    }
    class CustomAdopter extends BaseAdapter
    {
        @Override
        public int getCount() {
            // One cell for each category added in onCreate.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.category_view, null);
            TextView name = view.findViewById(R.id.name);
            ImageView img = view.findViewById(R.id.img);
            CardView main=view.findViewById(R.id.main);
            name.setText(catgname[position]);
            name.setTextColor(getResources().getColor(color[position]));
            Drawable draw=getResources().getDrawable(catgimage[position]);
            draw.setColorFilter(new PorterDuffColorFilter(getResources().getColor(color[position]), PorterDuff.Mode.MULTIPLY));
            img.setImageDrawable(draw);
            // The tag carries the position to the click handler, which reads it back from the
            // clicked view.
            main.setTag(position);
            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position=Integer.parseInt(v.getTag().toString());
                    if(catgname[position].equals("Add")) {
                        Intent myIntent = new Intent(IncomeExpence.this, Payment.class);
                        IncomeExpence.this.startActivity(myIntent);
                    }else
                    {
                        // The random trid becomes both the local pid and the server's trid, tying
                        // the two copies together.
                        String trid = "" + user.randoum(10000000, 99999999);
                        // Stored with two spaces between date and time; selectMonthlyTransaction
                        // matches its date argument against this text.
                        String date = new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(dt1);
                        myDb.insertTransaction(trid, amount, IncomeExpence.this.name, date, catgname[position], noteTexts);
                        newTransaction(amount,IncomeExpence.this.name,date,noteTexts,catgname[position],trid);
                        // After MainActivity starts, the sheet is dismissed and this screen
                        // finished, so going back does not return to the filled form.
                        IncomeExpence.this.startActivity(new Intent(IncomeExpence.this, MainActivity.class));
                        mBottomSheetDialog.dismiss();
                        finish();
                    }
                }
            });

            return view;
        }
    }
}
