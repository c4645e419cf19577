/*
 * Shows the mod catalogue as a vertical list built from a copy of GlobalVariable.mods_list. When
 * GlobalVariable.Ads is true, the adapter turns every fourth position after the first into a
 * native ad slot. Each card's label and lock icon depend on two preference files: the "sub" flag
 * under the subscription ID, and a per-title flag in "unlocked". A tap opens ModStartFragment with
 * the mod's index, either at once, for subscribers, or through the rewarded-video dialog, which
 * also records the title as unlocked. A Unity rewarded ad is loaded once in onCreate and shown
 * from that dialog.
 */
package com.velderia.mod.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velderia.mod.R;
import com.velderia.mod.utility.GlobalVariable;
import com.velderia.mod.utility.ModModel;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.unity3d.mediation.IReward;
import com.unity3d.mediation.IRewardedAdLoadListener;
import com.unity3d.mediation.IRewardedAdShowListener;
import com.unity3d.mediation.RewardedAd;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.ShowError;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements OnUserEarnedRewardListener {

    RecyclerView recyclerView;
    RVAdapter rva;

    /**
     * View-type codes: IS_AD rows use the native ad layout, NOT_AD rows use the mod card.
     */
    private static final int IS_AD = 0;
    private static final int NOT_AD = 1;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

//------------------- FOR REWARDED unity
private RewardedAd rewardedAd;
    private final IRewardedAdLoadListener rewardedLoadListener = new IRewardedAdLoadListener() {

        @Override
        public void onRewardedLoaded(@Nullable RewardedAd rewardedAd) {

        }
        @Override
        public void onRewardedFailedLoad(@Nullable RewardedAd rewardedAd, @Nullable LoadError loadError, @Nullable String message) {

        }

    };


    //----------------------
    //_Fo AdMob
    //----------------------

    RewardedInterstitialAd rewardedInterstitialAd;

    //--------------

    //----
    private String mParam1;
    private String mParam2;

    /**
     * Must match the ID the purchase screen saves under in the "sub" file exactly, or
     * getSubFromPref never sees the subscription.
     */
    String Sku = "premium_familly";

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go through setArguments so they survive when the system re-creates the fragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //______________LOAD UNITY AD REWARDED_____________________________
        rewardedAd = new RewardedAd(getActivity(), GlobalVariable.unity_rew);

        // Loading is asynchronous; its outcome goes to rewardedLoadListener, and the ad is shown
        // later from rewardedYesNo.
        rewardedAd.load(rewardedLoadListener);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_home, container, false);
    }



    public void onInitializationComplete() {

        loadAd();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);

        // Copies references into a new list so that placeholders the adapter inserts do not change
        // GlobalVariable.mods_list itself.
        List<ModModel> mods = new ArrayList<>();
        for (ModModel mod : GlobalVariable.mods_list) {
            mods.add(mod);
        }

        rva = new RVAdapter(mods);
        recyclerView.setAdapter(rva);
    }



    //----
    //------ load fragment
    //-----------------------------------
    public void setFragmentManager(Fragment f, String action) {
        // skip the transaction if the activity is finishing
        if (!getActivity().isFinishing()) {
            // Replaces the content of R.id.container and pushes the change onto the back stack
            // under the given name, so Back returns to the list. executePendingTransactions
            // applies the change immediately instead of on a later pass of the main loop.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.container, f).addToBackStack(action).commit();
            fragmentManager.executePendingTransactions();
        }

    }

    /**
     * Holds the template view that a loaded native ad is drawn into.
     */
    public class adViewHolder extends RecyclerView.ViewHolder {
            TemplateView Adtemplate;
            public adViewHolder(View itemView) {
                super(itemView);
                Adtemplate = itemView.findViewById(R.id.my_template);
            }
        }


    /**
     * List positions map directly to indices in mods. Ad rows insert a null placeholder at their
     * own index, which the card branch skips.
     */
    public class RVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<ModModel> mods;

        RVAdapter(List<ModModel> mods) {
            this.mods = mods;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Both the view type and the global flag must call for an ad; otherwise an IS_AD row
            // still gets a mod card.
            if (viewType == IS_AD && GlobalVariable.Ads == true) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_native_ads, viewGroup, false);
                return new adViewHolder(v);

            } else {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mod_cardview_item, viewGroup, false);

                return new ModViewHolder(v);
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is never an ad, even though 0 % 4 == 0. With Ads true, positions 4, 8, 12
            // and so on are ads, while position 3 is NOT_AD.
            return position == 0 ? NOT_AD : (position % 4 == 0 && GlobalVariable.Ads == true) ? IS_AD : NOT_AD;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

            // Card rows; the null check below skips ad placeholders stored in the list.
            if (getItemViewType(i) == NOT_AD) {
                // Custom Data

                if (mods.get(i) != null) {
                    //---------------------------------
                    //_load image view to the item view
                    //---------------------------------
                    Glide.with(getContext()).load(mods.get(i).getImage()).into(((ModViewHolder) viewHolder).img_mod);
                    ((ModViewHolder) viewHolder).type_content_layout.setVisibility(View.VISIBLE);
                    ((ModViewHolder) viewHolder).img_lock.setVisibility(View.GONE);
                    ((ModViewHolder) viewHolder).title.setText(mods.get(i).getTitle());
                    ((ModViewHolder) viewHolder).type.setText(mods.get(i).getContent_type());
                    ((ModViewHolder) viewHolder).type.setTextColor(Color.GRAY);

                    //--FOR FREE CONTENT
                    if (getSubFromPref("sub", Sku)) {
                        ((ModViewHolder) viewHolder).type.setTextColor(Color.BLACK);
                        ((ModViewHolder) viewHolder).type.setText("Free content");
                    } else if (mods.get(i).getContent_type().equals("Premium")) {

                        ((ModViewHolder) viewHolder).type.setTextColor(Color.GREEN);

                    } else if (mods.get(i).getContent_type().equals("lock")) {

                        // Reached only by non-subscribers for mods of type "lock". A title found
                        // in "unlocked" is labelled free; otherwise the lock icon shows and the
                        // type row is hidden. Flags are keyed by title, so mods with the same
                        // title share one flag.
                        if (getUnlockFromPref("unlocked", mods.get(i).getTitle())) {
                            ((ModViewHolder) viewHolder).img_lock.setVisibility(View.GONE);
                            ((ModViewHolder) viewHolder).type.setText("Free content");
                            ((ModViewHolder) viewHolder).type.setVisibility(View.VISIBLE);
                        } else {
                            ((ModViewHolder) viewHolder).img_lock.setVisibility(View.VISIBLE);
                            ((ModViewHolder) viewHolder).type_content_layout.setVisibility(View.GONE);
                        }
                    }

                    // Preferences are read again on every tap, so flags saved after binding still
                    // apply. The listener keeps the bind-time index i and acts on whatever entry
                    // sits there when tapped.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //-------------
                            //_START ON CLICK
                            //--------------
                            if (mods.get(i).getContent_type().equals("lock")) {
                                if (!getUnlockFromPref("unlocked", mods.get(i).getTitle())) {

                                    // A subscriber opens a locked mod directly; a non-subscriber
                                    // is sent to the rewarded-video dialog.
                                    if (getSubFromPref("sub", Sku)) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("position", mods.get(i).getIndex());
                                        Fragment fragment = new ModStartFragment();
                                        fragment.setArguments(bundle);
                                        setFragmentManager(fragment, Integer.toString(R.id.nav_mario_mod));

                                        // Once saved, the title shows as free on later binds even
                                        // if the subscription flag is later cleared.
                                        setUnlockInPref("unlocked", mods.get(i).getTitle(), true);
                                    } else {
                                        //----- rewarded yes no
                                        rewardedYesNo(mods, i);
                                    }

                                } else if (mods.get(i).getContent_type().equals("lock") && getUnlockFromPref("unlocked", mods.get(i).getTitle())) {
                                    // Reached only when the title is already in "unlocked";
                                    // writing true again leaves the flag as it was.
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("position", mods.get(i).getIndex());
                                    Fragment fragment = new ModStartFragment();
                                    fragment.setArguments(bundle);
                                    setFragmentManager(fragment, Integer.toString(R.id.nav_mario_mod));

                                    setUnlockInPref("unlocked", mods.get(i).getTitle(), true);
                                }

                                //------------
                            } else {

                                // Premium and any other non-lock mods open without a check; the
                                // Premium type only changes the label colour.
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", mods.get(i).getIndex());
                                Fragment fragment = new ModStartFragment();
                                fragment.setArguments(bundle);
                                setFragmentManager(fragment, Integer.toString(R.id.nav_mario_mod));
                            }
                        }

                        //------------
                        //_END ON CLICK
                        //------------

                    });
                }

            } else if (GlobalVariable.Ads) {

                // Inserts a null at this index, which moves each later mod one place toward the
                // end of the list.
                mods.add(i,null);

                // Each bind of an ad row starts a fresh native ad request. When the ad arrives it
                // is drawn with a default template style into the holder captured at bind time.
                AdLoader adLoader = new AdLoader.Builder(getContext(), GlobalVariable.native_id)
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                                ((adViewHolder) viewHolder).Adtemplate.setStyles(styles);
                                ((adViewHolder) viewHolder).Adtemplate.setNativeAd(nativeAd);
                            }
                        })
                        .build();

                adLoader.loadAd(new AdRequest.Builder().build());

            }
        }

        @Override
        public int getItemCount() {

            // Includes the null placeholders, so the count grows by one for each inserted ad slot.
            return mods.size();
        }

        /**
         * Caches the card's views once per inflated row, so binding does not search the layout
         * again.
         */
        public class ModViewHolder extends RecyclerView.ViewHolder {
            CardView cv;
            TextView title;
            TextView type;
            ImageView img_mod;
            ImageView img_lock;
            LinearLayout type_content_layout;

            ModViewHolder(View itemView) {
                super(itemView);
                cv = itemView.findViewById(R.id.cv);
                img_mod = itemView.findViewById(R.id.img_item);
                img_lock = itemView.findViewById(R.id.img_lock);
                title = itemView.findViewById(R.id.txt_title);
                type = itemView.findViewById(R.id.txt_type);
                type_content_layout = itemView.findViewById(R.id.type_content_layout);
            }
        }

    }

    void loadAd() {
        //--GET ADS VALUE
        boolean ads = GlobalVariable.Ads;
    }


    /**
     * Reads the flag written by the purchase screen and returns false when the file or key is
     * missing. It needs an attached fragment, because getContext is used.
     */
    private Boolean getSubFromPref(String name, String item) {

        SharedPreferences sp = getContext().getSharedPreferences(name, Context.MODE_PRIVATE);

        return sp.getBoolean(item, false);

    }

    //----------------
    //_SAVE UNLOCKED content if recieved by watching video
    //----------------
    private void setUnlockInPref(String name, String item, Boolean value) {

        SharedPreferences sharedPref = getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(item, value);
        // commit writes synchronously, so the flag is stored before the opened fragment or a later
        // bind reads it.
        editor.commit();
    }


    /**
     * The same lookup as getSubFromPref, but on the "unlocked" file keyed by mod title.
     */
    private Boolean getUnlockFromPref(String name, String item) {

        SharedPreferences sp = getContext().getSharedPreferences(name, Context.MODE_PRIVATE);

        return sp.getBoolean(item, false);

    }
    //------------------


    //-----------
    //----NO-YES REWARD DIALOG
    //-----------
    private void rewardedYesNo(List<ModModel> mods, int position) {

        // On Watch, the rewarded ad is shown, and in the same click the mod is opened and its
        // title saved in "unlocked". No only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle("Open this mod ?");
        builder.setMessage("To unclock this mod, watch a short video.");

        builder.setPositiveButton("Watch", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    IRewardedAdShowListener showListener = new IRewardedAdShowListener() {
                        @Override
                        public void onRewardedShowed(@Nullable RewardedAd rewardedAd) {
                        }
                        @Override
                        public void onUserRewarded(@Nullable RewardedAd rewardedAd, @Nullable IReward iReward) {
                        }

                        @Override
                        public void onRewardedClicked(@Nullable RewardedAd rewardedAd) {

                        }

                        @Override
                        public void onRewardedClosed(@Nullable RewardedAd rewardedAd) {

                        }

                        @Override
                        public void onRewardedFailedShow(@Nullable RewardedAd rewardedAd, @Nullable ShowError showError, @Nullable String s) {

                        }
                               };
                                rewardedAd.show(showListener);
                    Bundle bundle = new Bundle();
                    // position is the adapter index; the bundle carries the mod's own getIndex
                    // value, which can differ from it once placeholders have shifted the list.
                    bundle.putInt("position", mods.get(position).getIndex());
                    Fragment fragment = new ModStartFragment();
                    fragment.setArguments(bundle);
                    setFragmentManager(fragment, Integer.toString(R.id.nav_mario_mod));

                    //----
                    //save the mod as unlocked for free
                    //----
                    setUnlockInPref("unlocked", mods.get(position).getTitle(), true);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }



    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

    }
}
