/*
 * Sign-in screen logic: a tap on the login button reads the typed id with surrounding spaces
 * trimmed, shows a failure toast when nothing is left, and otherwise saves the id through User,
 * starts MainActivity and finishes itself so that Back does not return to sign-in.
 */
package garrivik.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.muddz.styleabletoast.StyleableToast;

/**
 * Sign-in screen: stores the entered user id and opens MainActivity.
 */
public class Login extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText userid = findViewById(R.id.userid);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means an id made only of spaces counts as empty and is refused.
                String id = userid.getText().toString().trim();
                if (id.length() == 0) {
                    StyleableToast.makeText(Login.this, "Please enter user id", Toast.LENGTH_LONG, R.style.toastfail).show();
                } else {
                    new User(Login.this).setUserid(id);
                    startActivity(new Intent(Login.this, MainActivity.class));
                    finish();
                }
            }
        });
    }
}
