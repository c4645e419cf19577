package com.velderia.mod.utility;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;

import com.velderia.mod.R;

// Asks which ads the user accepts and keeps the answer as "admob_consent" in the default preferences.
public class adMobDialogSelect extends Dialog {

    public adMobDialogSelect(Activity activity) {
        super(activity);
        setContentView(R.layout.admob_dialog);
        findViewById(R.id.btn_personalized).setOnClickListener(v -> choose("PERSONALIZED"));
        findViewById(R.id.btn_non_personalized).setOnClickListener(v -> choose("NON_PERSONALIZED"));
    }

    private void choose(String consent) {
        // commit() writes synchronously, so the choice is stored before the dialog is gone and
        // start-up reads it.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("admob_consent", consent).commit();
        dismiss();
    }
}
