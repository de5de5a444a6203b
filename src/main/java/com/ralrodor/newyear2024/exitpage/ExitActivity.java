package com.ralrodor.newyear2024.exitpage;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrodor.newyear2024.R;

/**
 * Asks whether to leave the app: Exit returns RESULT_OK, so the home screen finishes; Cancel or
 * Back returns to it.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        findViewById(R.id.btn_exit_yes).setOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.btn_exit_no).setOnClickListener(view -> finish());
    }
}
