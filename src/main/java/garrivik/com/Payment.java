package garrivik.com;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by the "Add" tile of IncomeExpence's category sheet. The code holds no payment logic, so
 * this is a plain screen with its title.
 */
public class Payment extends AppCompatActivity {
}
