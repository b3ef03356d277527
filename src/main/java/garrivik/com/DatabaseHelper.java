/*
 * Stores transactions in one SQLite table, payment, where each row has an autoincrement ID, a
 * caller-supplied pid, and amount, type, date, category and note, all held as text. Callers insert
 * rows and read them back as cursors, either all rows, by pid or by a date substring. They can
 * also change or delete rows by pid, or total one category for a date match. Each method gets its
 * database from the helper itself, and returned cursors are left for the caller to close.
 */
package garrivik.com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
    public static final String Database_Name = "sdss.db";
    public static final String payment = "payment";

    public DatabaseHelper(Context context) {
        // Schema version 1 of the file sdss.db; raising the number sends installed databases
        // through onUpgrade.
        super(context, Database_Name, null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("Create table payment (ID INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, amount TEXT, type TEXT, date TEXT, category TEXT, note TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The table is dropped and rebuilt rather than migrated, so every stored transaction is
        // lost when the version changes.
        db.execSQL("DROP TABLE IF EXISTS " + payment);
        onCreate(db);
    }

    public void clear()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where-clause deletes every row but keeps the table.
        db.delete(payment,null,null);
    }

    public boolean insertTransaction(String pid, String amount, String type,String date,String category, String note)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("pid", pid);
        contentValues.put("amount", amount);
        contentValues.put("type", type);
        contentValues.put("date", date);
        contentValues.put("category", category);
        contentValues.put("note", note);
        long result = db . insert(payment , null , contentValues);
        // SQLiteDatabase.insert reports failure as -1, which becomes false here.
        if(result ==-1)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public Cursor selectMonthlyTransaction(String date)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // The date is wrapped in % wildcards, so any row whose date text contains it matches; a
        // "yyyy-MM" prefix picks out one month of the stored "yyyy-MM-dd  HH:mm" values. Newest
        // rows come first.
        return db.rawQuery( "select * from payment where date like ? order by id desc", new String[] { "%"+date+"%" } );

    }

    public Cursor transaction()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery( "select * from payment", null );

    }

    public Cursor selectTransaction(String pid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery( "select * from payment where pid=?", new String[] { String.valueOf(pid) } );
    }

    public void Update(String pid,String amount,String category,String note)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("amount", amount);
        contentValues.put("category", category);
        contentValues.put("note", note);
        // Only amount, category and note change; type and date keep their stored values, and every
        // row sharing the pid is updated.
        db.update(payment, contentValues,"pid = ?",new String[] { pid });
    }

    /**
     * Nets one category's amounts for a date match: rows typed exactly "Expense" subtract and all
     * others add, so Income 500 and Expense 200 give 300. A non-numeric stored amount throws
     * NumberFormatException.
     */
    public double selectMonthlyTransactionCategory(String date,String catgname)
    {
        Double count  = 0.00;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor  res = db.rawQuery( "select * from payment where date like ? and category=? order by id desc", new String[] { "%"+date+"%", String.valueOf(catgname) } );
        if(res.getCount()>0)
        {
            while (res.moveToNext())
            {
                String amount  = res.getString(res.getColumnIndex("amount"));
                if(res.getString(res.getColumnIndex("type")).equals("Expense")){
                    count = count - Double.parseDouble(amount);
                }else
                {
                    count = count + Double.parseDouble(amount);
                }
            }
        }
        res.close();
        return count;

    }

    public Integer deleteTransaction(String pid)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns the number of rows removed, 0 when no row has that pid.
        return db.delete(payment,"pid = ?", new String[] { pid });
    }
}
