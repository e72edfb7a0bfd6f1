/*
 * Settings screen: it loads AsSettings, shows the stored history count in an edit field and, on
 * Save, stores a new count and closes. A value is accepted only as one to four digits above zero;
 * anything else shows an error toast and leaves the screen open.
 */
package miratra.muslim.halal.haram.mushbooh.Fragment.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import miratra.muslim.halal.haram.mushbooh.R;

/**
 * The settings screen: the user sets how many scanned products the history keeps.
 */
public class FrgSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.lib_menu_settings);

        final AsSettings settings = new AsSettings(this);
        final EditText ed_history = (EditText) findViewById(R.id.settings_ed_history_number);
        ed_history.setText(String.valueOf(settings.getHistory_number()));

        Button btn_save = (Button) findViewById(R.id.settings_btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = ed_history.getText().toString().trim();
                // Examples after trim: " 80 " gives 80 and "0050" gives 50, while "0", "-5",
                // "12345" and "8.5" are refused. The four-digit limit also keeps parseInt well
                // away from overflow.
                if (number.matches("\\d{1,4}") && Integer.parseInt(number) > 0) {
                    settings.setHistory_number(Integer.parseInt(number));
                    settings.Save();
                    // The screen closes only after the value has been written.
                    finish();
                } else {
                    Toast.makeText(FrgSettings.this, R.string.lib_settings_error_history_number, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
