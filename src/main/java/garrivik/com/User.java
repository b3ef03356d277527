package garrivik.com;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * The signed-in user, kept in SharedPreferences, and the app's settings that go with it.
 */
public class User {
    Context context;
    SharedPreferences preferences;

    public User(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * The stored user id, or the "" literal when none is stored (MainActivity compares with ==).
     */
    public String getUserid() {
        return preferences.getString("userid", "");
    }

    public void setUserid(String userid) {
        // apply() writes to disk in the background, but getUserid() sees the new value at once.
        preferences.edit().putString("userid", userid).apply();
    }

    public void removeUser() {
        preferences.edit().remove("userid").apply();
    }

    /**
     * Base URL of the app's HTTP API, from the string resource "api".
     */
    public String api() {
        return context.getString(R.string.api);
    }

    /**
     * A random whole number from min to max, both included.
     */
    public int randoum(int min, int max) {
        // nextInt needs a positive bound, so max must be at least min. For example, min 10 and max
        // 12 gives 10 + nextInt(3), so 10, 11 or 12.
        return min + new Random().nextInt(max - min + 1);
    }
}
