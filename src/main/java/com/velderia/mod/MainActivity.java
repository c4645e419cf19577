/*
 * Hosts the app's screens as fragments in one container and shows HomeFragment there on a fresh
 * start.
 */
package com.velderia.mod;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velderia.mod.fragments.HomeFragment;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Skipped on recreation, when the fragment manager already restores the screen that was
        // showing.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        }
    }
}
