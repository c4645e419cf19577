/*
 * Shows a download screen for one mod. A circular progress indicator gives way to the download
 * button after four seconds, and the button opens InstallModActivity. The "position" argument the
 * fragment was created with is passed on as an extra. The arguments bundle must be set, because
 * onCreateView reads it directly.
 */
package com.velderia.mod.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.velderia.mod.InstallModActivity;
import com.velderia.mod.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public class ModDownloadFragment extends Fragment {

    private RelativeLayout mBannerContainer;

    private final String TAG = ModDownloadFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    Button btn_download;

    String unityGameID = "YOUR_UNITY_GAME_ID";
    Boolean testMode = false;
    String Sku = "premium_familly";

    public ModDownloadFragment() {
        // Required empty public constructor
    }

    /**
     * Stores only param1 and param2; the "position" value that onCreateView reads has to be added
     * to the arguments by the caller.
     */
    public static ModDownloadFragment newInstance(String param1, String param2) {
        ModDownloadFragment fragment = new ModDownloadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mod_download, container, false);

        mBannerContainer = view.findViewById(R.id.banner_container);

        // Read once and captured by the click listener; getInt returns 0 when the key is absent.
        int position = this.getArguments().getInt("position");
        //------

        btn_download = view.findViewById(R.id.btn_download);

        final CircularProgressIndicator progressIndicator = view.findViewById(R.id.indicator_circular);

        final Handler handler = new Handler();
        // After 4000 ms the indicator is hidden and the button shown, so the button cannot be
        // tapped earlier.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                progressIndicator.setVisibility(View.GONE);
                btn_download.setVisibility(View.VISIBLE);
            }
        }, 4000);

        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getContext(), InstallModActivity.class);
                // Passes the same index on, so InstallModActivity works on the mod chosen in the
                // list.
                i.putExtra("position", position);
                startActivity(i);

            }
        });

        return view;

    }

    //--GET SUBSCRIPTION FROM PREFF
    private Boolean getSubFromPref(String name, String item) {

        // Returns false unless true has been stored under the given key in the named file; it
        // needs an attached activity.
        SharedPreferences sp = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);

        return sp.getBoolean(item, false);

    }


}
