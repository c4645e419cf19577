/*
 * Shows a subscription offer screen with a stored price and period, a looping background video, a
 * bouncing start button and a close icon that appears after 3.5 seconds. Tapping start runs a
 * chain of Play Billing calls: setSubscription connects, setSKU queries the single subscription
 * product and launches the purchase flow, and onPurchasesUpdated passes each purchase to
 * handlePurchase. handlePurchase records the subscription in the "sub" preferences file and
 * returns to MainActivity. The price line relies on the "sub_price" preferences being written
 * elsewhere. The video player exists only between surfaceCreated and surfaceDestroyed.
 */
package com.velderia.mod;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.velderia.mod.utility.MyBounceInterpolator;

import java.util.ArrayList;
import java.util.List;

public class StartTrialActivity extends AppCompatActivity implements SurfaceHolder.Callback, PurchasesUpdatedListener{
TextView txt_price;
/**
 * Created in surfaceCreated and released and nulled in surfaceDestroyed, so it is non-null only
 * while the video surface exists.
 */
MediaPlayer mediaPlayer;
SurfaceView videoSurface;
/**
 * Shown when a purchase starts and dismissed only inside the product-details callback in setSKU.
 */
ProgressDialog dialog;
SurfaceHolder videoHolder;

    /**
     * Built anew on every start-trial tap; setSKU, the purchase launch and the reconnect retry all
     * use the client stored here.
     */
    BillingClient billingClient;

    //_______FOR INAPP______
    String Sku = "premium_familly";

    /**
     * setContentView must run first because the price text, link listeners and surface holder are
     * all looked up in that layout. The video does not start here but in surfaceCreated, once the
     * surface exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_trial);
        getSupportActionBar().hide();
        setTextViewPrice();
        setTermsOfUSeClick();
        setPrivacyPolicyClick();

        videoSurface = findViewById(R.id.video_player);
        videoHolder = videoSurface.getHolder();
        // Registering the activity as callback is what makes the system call surfaceCreated and
        // surfaceDestroyed, which create and free the MediaPlayer.
        videoHolder.addCallback(this);

        Button btn_start_trial = findViewById(R.id.btn_start_trial);

        //_Create anim and start it
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        // Use custom animation interpolator to achieve the bounce effect
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        // The custom interpolator replaces the timing curve of the animation loaded from
        // R.anim.bounce, so the button plays that animation with these settings.
        myAnim.setInterpolator(interpolator);
        btn_start_trial.startAnimation(myAnim);

        //_some delay for show close button
        final ImageView img_close = findViewById(R.id.close_icon);

        // Created on the main thread in onCreate, so the delayed Runnable runs there and may
        // change the view.
        final Handler handler = new Handler();

        // The close icon stays hidden for 3500 ms after the screen is created.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                img_close.setVisibility(View.VISIBLE);
            }
        }, 3500);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // MediaPlayer.create prepares the raw video resource synchronously, so start can follow at
        // once; setDisplay sends its frames to this activity's surface holder.
        mediaPlayer = MediaPlayer.create(this, R.raw.video_app);
        mediaPlayer.setDisplay(videoHolder);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    //----Close click event
    //---------------------
        public void closeClick (View view){
            // Starts MainActivity without calling finish, so the offer screen stays on the back
            // stack.
            startActivity(new Intent(this, MainActivity.class));
        }

        public void startTrialClick (View view){

                // Each tap builds a new BillingClient and opens a new connection.
                setSubscription();

        }

        //----Subscription processes
        //---------------------------
        //StartTrialActivity |----------------- setSubscription()
        //                   |----------------- setSKU()
        //                   |----------------- onPurchasesUpdated()
        //                   |----------------- handlePurchase()
    private void setSubscription () {

        // Indeterminate wait dialog shown before connecting; its only dismiss call is in
        // onSkuDetailsResponse.
        dialog = ProgressDialog.show(StartTrialActivity.this, "", "Please wait...", true);

        // The Billing Library requires enablePendingPurchases before build; the listener routes
        // every purchase result to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(StartTrialActivity.this)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        // The connection completes asynchronously. setSKU runs only when setup returns OK; any
        // other code ends the chain here.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    setSKU();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Retry the connection to Google Play.
                billingClient.startConnection(this);
            }
        });
    }

    /**
     * Requests details for the one ID in Sku as a SUBS product, then starts the purchase flow with
     * the first SkuDetails returned. Nothing is queried when the client is not ready.
     */
    private void setSKU() {
        if (billingClient.isReady()) {

            List<String> skuList = new ArrayList<>();
            skuList.add(Sku);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Dismissed before the checks so that both the error path and the
                            // launch path leave the dialog closed.
                            dialog.dismiss();
                            // A null or empty list means the product was not returned; the
                            // BillingResult code of the query is not examined.
                            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                                Toast.makeText(StartTrialActivity.this, "Error on product id operation.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Only index 0 is used, which matches the single ID requested above.
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                            // The returned result only tells whether the flow started; the
                            // purchase outcome arrives later in onPurchasesUpdated.
                            BillingResult launchResult = billingClient.launchBillingFlow(StartTrialActivity.this, billingFlowParams);
                            // Handle the result with launchResult
                            if(launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Toast.makeText(StartTrialActivity.this, "Error on product id operation.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
            );
        }
    }
    /**
     * OK with a list hands each Purchase to handlePurchase, USER_CANCELED goes to MainActivity and
     * ITEM_ALREADY_OWNED does nothing. Any other code, and also OK with a null list, falls through
     * to the error toast.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            startActivity(new Intent(this, MainActivity.class));
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            // Already owned: nothing to do.
        }else {
            // Handle any other error codes.
            Toast.makeText(this, "Error on the purchase operation.", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Only the PURCHASED state grants access, so pending purchases do nothing here. Only the
     * purchase's first product ID is compared with Sku. On a match the flag is saved under key Sku
     * in the "sub" file, which HomeFragment reads to show content as free.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user.
            String purchasedSku = purchase.getSkus().get(0);
            if(purchasedSku.equals(Sku)){
            setSubInPref("sub", Sku, true);
            Toast.makeText(this, "Purchase done. you are now a premium member.", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MainActivity.class));
            }

        }
    }
    // we save subscription in local preferences
    private void setSubInPref(String name, String item, Boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences(name, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(item, value);
        // commit writes synchronously, so the flag is stored before MainActivity starts and reads
        // it.
        editor.commit();
    }

    /**
     * Joins the stored "price" text and the translated "periode" code with a slash. For example,
     * price "4.99" and periode "P1M" give "4.99/MONTH".
     */
    void setTextViewPrice() {
        //_set text views
        txt_price = findViewById(R.id.txt_price);
        //_set text subscription price

        String real_price = getSubPriceFromPref("sub_price", "price");
        String periode = getPeriod(getSubPriceFromPref("sub_price", "periode"));
        txt_price.setText(real_price + "/" + periode);
    }

    /**
     * Returns null when the key has never been written.
     */
    private String getSubPriceFromPref(String name, String item) {
        SharedPreferences sp = getSharedPreferences(name, MODE_PRIVATE);
        return sp.getString(item,null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    void showCloseButton() {
    }

        /**
         * Frees the player's native resources when the surface goes away. Nulling it lets
         * surfaceCreated build a fresh player if the surface is created again.
         */
        @Override
        public void surfaceDestroyed (SurfaceHolder holder){
            mediaPlayer.release();
            mediaPlayer = null;
        }

        //----Save and load activity instate
        //-----------------------------------
        @Override
        protected void onSaveInstanceState (Bundle outState){
            super.onSaveInstanceState(outState);
        }

        @Override
        protected void onRestoreInstanceState (Bundle savedInstanceState){
            super.onRestoreInstanceState(savedInstanceState);
        }

        //----Set Term of use
        //--------------------
        void setTermsOfUSeClick () {

            TextView link_terms_of_use = findViewById(R.id.link_terms_of_use);


            link_terms_of_use.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick (View view){
                    // An ACTION_VIEW intent with a web address lets the system choose an app,
                    // normally a browser, to open the terms page.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://apphost.example/terms-and-conditions.html"));
                    startActivity(i);
                }
            });
        }

        //----Set Privacy policy click
        //-----------------------------
        void setPrivacyPolicyClick () {

            TextView txt_link = findViewById(R.id.link_privacy_policy);


            txt_link.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick (View view){
                    // Same approach as the terms link, pointing at the privacy policy page.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://apphost.example/PrivacyPolicy.html"));
                    startActivity(i);
                }
            });
        }

        /**
         * Maps an ISO 8601 billing-period code to display text, so "P3M" becomes "THREE MONTHS".
         * Any other code, such as "P2W", leaves the empty string.
         */
        String getPeriod (String item){
            String period = "";
            switch (item) {
                case "P1M":
                    period = "MONTH";
                    break;
                case "P1W":
                    period = "WEEK";
                    break;
                case "P3M":
                    period = "THREE MONTHS";
                    break;
                case "P6M":
                    period = "SIX MONTHS";
                    break;
                case "P1Y":
                    period = "YEAR";
                    break;
            }
            return period;
        }

        public void policyPrivacyClick (View view){
        }
    }
