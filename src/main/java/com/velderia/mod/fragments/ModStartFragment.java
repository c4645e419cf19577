/*
 * Shows one mod from the shared mod list, chosen by the index in its arguments. A tap on start
 * swaps this page for ModDownloadFragment with the same index in that fragment's arguments. The
 * swap is kept on the back stack, so Back returns here.
 */
package com.velderia.mod.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.velderia.mod.R;
import com.velderia.mod.utility.GlobalVariable;
import com.velderia.mod.utility.ModModel;

// The mod page: the mod at the "position" argument, and a button to its download page.
public class ModStartFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mod_start, container, false);

        // The index points into GlobalVariable.mods_list; an index outside the list makes get
        // throw IndexOutOfBoundsException.
        int position = getArguments().getInt("position");
        ModModel mod = GlobalVariable.mods_list.get(position);

        // Glide loads the image URL off the main thread and ties the request to this fragment's
        // lifecycle.
        Glide.with(this).load(mod.getImage()).into((ImageView) view.findViewById(R.id.img_item));
        ((TextView) view.findViewById(R.id.txt_title)).setText(mod.getTitle());
        ((TextView) view.findViewById(R.id.txt_description)).setText(mod.getDescription());

        view.findViewById(R.id.btn_start).setOnClickListener(v -> {
            // A fresh Bundle carries the same index on, so both pages read the same mod.
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            Fragment fragment = new ModDownloadFragment();
            fragment.setArguments(bundle);
            if (!getActivity().isFinishing()) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // The back-stack entry is named after the nav item's id as a string; Back pops
                // this replace and shows the mod page again, as ModListTest checks.
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(Integer.toString(R.id.nav_mario_mod)).commit();
                // Runs the replace now rather than on a later main-loop pass, so the download page
                // is in the container when the click handler returns.
                fragmentManager.executePendingTransactions();
            }
        });

        return view;
    }
}
