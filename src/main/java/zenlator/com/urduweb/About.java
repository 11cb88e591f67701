/*
 * An activity that only inflates activity_about, so what it shows comes entirely from that layout.
 * MainActivity's about menu item starts it.
 */
package zenlator.com.urduweb;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mylanguageapps.sindhiweb.R;

/**
 * Shows the app's name and a short text about it.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
