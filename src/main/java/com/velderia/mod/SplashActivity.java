/*
 * Runs at app start: it checks for an immediate in-app update, then fetches remote configuration,
 * collects ad consent and routes to the next screen. onCreate first starts a billing connection
 * that queries the subscription's details and purchases in the background, caching price, period
 * and active status in private preferences and setting sub_results. Meanwhile the update check
 * leads to callJSON, directly or through onActivityResult, which fills GlobalVariable with ad ids,
 * flags and the mod list; a response or a request error both lead to showConsentDialog and then
 * storingConsent. storingConsent picks the target through nextAcivity, whose choice depends on
 * whether billing has already set sub_results.
 */
package com.velderia.mod;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.velderia.mod.utility.AppOpenManagerActivity;
import com.velderia.mod.utility.EncHelper;
import com.velderia.mod.utility.GlobalVariable;
import com.velderia.mod.utility.ModModel;
import com.velderia.mod.utility.adMobDialogSelect;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Created only when ads are enabled; it fetches the app-open ad and is given the next screen's
     * class.
     */
    AppOpenManagerActivity appOpenManager;
    String Sku="premium_familly";
    BillingClient billingClient;
    /**
     * True once the billing query finds a purchased subscription for Sku; nextAcivity reads it, so
     * its value there depends on whether billing has answered by then.
     */
    boolean sub_results=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs asynchronously alongside the update check; its result reaches routing only through
        // sub_results.
        getSubscription();
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();
        // Every outcome continues to callJSON except an update flow that returns RESULT_OK or
        // fails to launch.
        checkInAppUpdate();
    }

    private void callJSON() {
        try {
            // The request URL is decrypted from the embedded Base64 data with a key from
            // EncHelper; a failure here is only logged, so neither the consent step nor the next
            // screen follows.
            SecretKey key = EncHelper.generateKey();
            String msgDecrypted = EncHelper.decryptMsg(Base64.decode("XgsKn063rQmoYHJV/3J0U171oaiXKXw78n+I3rOfw1Szv6WrjyporCdZ4be52S6roaX8VjZv30S/ lJ/+R79zQA==",Base64.DEFAULT),key);
            JsonObjectRequest jsReq = new JsonObjectRequest(Request.Method.GET, msgDecrypted, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject obj) {
                    try {
                        // Fields are read in order, so if one is missing the later assignments and
                        // the mod list are skipped, yet consent still proceeds through the catch.
                        GlobalVariable.Ads = obj.getBoolean("Ads");
                        // Only the first object of each provider array is read.
                        GlobalVariable.app_open_id=obj.getJSONArray("AdMob").getJSONObject(0).getString("app_open_id");
                        GlobalVariable.banner_id=obj.getJSONArray("AdMob").getJSONObject(0).getString("banner_id");
                        GlobalVariable.interstitiel_id=obj.getJSONArray("AdMob").getJSONObject(0).getString("interstitiel_id");
                        GlobalVariable.native_id=obj.getJSONArray("AdMob").getJSONObject(0).getString("native_id");
                        GlobalVariable.rewarded_id=obj.getJSONArray("AdMob").getJSONObject(0).getString("rewarded_id");
                        GlobalVariable.startapp_id=obj.getJSONArray("Startapp").getJSONObject(0).getString("startapp_id");
                        GlobalVariable.startapp_test=obj.getJSONArray("Startapp").getJSONObject(0).getBoolean("test");
                        GlobalVariable.ironsource_id=obj.getJSONArray("Ironsource").getJSONObject(0).getString("ironsource_id");
                        GlobalVariable.unity_id=obj.getJSONArray("Unity_id").getJSONObject(0).getString("unity_id");
                        GlobalVariable.unity_rew=obj.getJSONArray("Unity_id").getJSONObject(0).getString("unity_rew");
                        GlobalVariable.unity_int=obj.getJSONArray("Unity_id").getJSONObject(0).getString("unity_int");
                        GlobalVariable.Subscription = obj.getBoolean("Subscription");
                        // Entries are appended to the existing list rather than replacing it; the
                        // loop index becomes each ModModel's first argument.
                        for(int i=0;i<obj.getJSONArray("Mods").length();i++){
                            GlobalVariable.mods_list.add(new ModModel(
                                    i,
                                    obj.getJSONArray("Mods").getJSONObject(i).getString("title"),
                                    obj.getJSONArray("Mods").getJSONObject(i).getString("description"),
                                    obj.getJSONArray("Mods").getJSONObject(i).getString("image"),
                                    obj.getJSONArray("Mods").getJSONObject(i).getString("mod_url"),
                                    obj.getJSONArray("Mods").getJSONObject(i).getString("content_type")
                            ));
                        }
                        showConsentDialog();
                    } catch (Exception e) {
                        showConsentDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showConsentDialog();
                }
            });
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(jsReq);
        }catch (Exception e){
            Log.i("callJSON",e.getMessage());
        }
    }

    private void showConsentDialog(){
        // The dialog is shown only for requests from the EEA or an unknown location that have no
        // stored choice; every other case goes straight to storingConsent.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()){
            if (!PreferenceManager.getDefaultSharedPreferences(this).contains("admob_consent")){
                adMobDialogSelect admob_dialog=new adMobDialogSelect(this);
                admob_dialog.setCanceledOnTouchOutside(false);
                admob_dialog.show();
                // storingConsent runs when the dialog is dismissed and reads whatever choice is
                // stored in admob_consent by then.
                admob_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        storingConsent();
                    }
                });
            }else{
                storingConsent();
            }

        }else{
            storingConsent();
        }
    }
    private void storingConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // Outside the EEA, or inside it with no stored choice, the status is PERSONALIZED; a
        // stored value other than the two names leaves the status unchanged.
        if (consentInformation.isRequestLocationInEeaOrUnknown()){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (sharedPreferences.contains("admob_consent")){
                String consent = sharedPreferences.getString("admob_consent", null);
                if (consent.equals("PERSONALIZED")) {
                    consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
                } else if (consent.equals("NON_PERSONALIZED")) {
                    consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                }
            }else{
                consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
            }
        }else{
            consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);

        }
        // With ads on, the next screen is opened through AppOpenManagerActivity after its ad
        // fetch; with ads off it starts directly.
        if (GlobalVariable.Ads){
            appOpenManager = new AppOpenManagerActivity(this,nextAcivity());
            appOpenManager.fetchAd();
        }else{
            startActivity(new Intent(this,nextAcivity()));
        }
    }
    /**
     * Only when remote config enables subscriptions and no active purchase is known does it pick
     * StartTrialActivity: Subscription true and sub_results false gives the trial screen, every
     * other combination gives MainActivity.
     */
    private Class nextAcivity(){
        if (GlobalVariable.Subscription && !sub_results){
            return StartTrialActivity.class;
        }else if (GlobalVariable.Subscription && sub_results){
            return MainActivity.class;
        }
        return MainActivity.class;
    }
    private void getSubscription(){
        // Purchase updates are ignored; this client only reads existing subscription state.
        billingClient = BillingClient.newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {

                    }
                }).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Queries start only after a successful setup; any other response code leaves
                // sub_results false and the stored flag untouched.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    setSKU();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with the same listener after each disconnect, which reruns setSKU
                // once setup succeeds again.
                billingClient.startConnection(this);
            }
        });

    }
    private void setSKU() {
        if (billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(Sku);
            final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // Looks up the single Sku as a subscription product.
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse
                                (@NonNull BillingResult billingResult,
                                 @Nullable List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                            // Uses the first detail entry; its price and billing period are cached
                            // in the "sub_price" preferences file.
                            setSubPriceInPref("sub_price","price",skuDetailsList.get(0).getPrice());
                            setSubPriceInPref("sub_price","periode",skuDetailsList.get(0).getSubscriptionPeriod());

                            // Nested inside the details callback, so the purchase check always
                            // follows the price lookup.
                            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                    for (Purchase purchase : list) {
                                        // A purchase counts only when it is PURCHASED and its
                                        // first SKU equals Sku, so pending purchases do not set
                                        // the flag.
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                                && purchase.getSkus().get(0).equals(Sku)) {
                                            sub_results= true;
                                        }
                                    }
                                    // Stores the result, true or false, under key Sku in the "sub"
                                    // file that InstallModActivity reads.
                                    setSubInPref("sub",Sku,sub_results);
                                }
                            });
                        }
                    });
        }
    }
    /**
     * commit() writes synchronously on the calling thread, and its boolean result is ignored.
     */
    private void setSubInPref(String s,String key,Boolean value){
        SharedPreferences sub_pref=getSharedPreferences(s,MODE_PRIVATE);
        SharedPreferences.Editor editor=sub_pref.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }
    /**
     * Same as setSubInPref but stores a string value.
     */
    private void setSubPriceInPref(String s,String key,String value){
        SharedPreferences sub_pref=getSharedPreferences(s,MODE_PRIVATE);
        SharedPreferences.Editor editor=sub_pref.edit();
        editor.putString(key,value);
        editor.commit();
    }


    /**
     * Only an available update that allows the IMMEDIATE type starts the update flow; no update,
     * or a failed lookup, goes on to callJSON.
     */
    private void checkInAppUpdate(){
        AppUpdateManager manager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = manager.getAppUpdateInfo();

        // checking update information
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            //checking update is available or not
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                // if it is available then starting update flow
                try {
                    // The outcome returns in onActivityResult under request code 100; a
                    // SendIntentException is only printed, with no call to callJSON.
                    manager.startUpdateFlowForResult(appUpdateInfo,AppUpdateType.IMMEDIATE,this,100);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }else{
                // update is not available then just continuing workflow
                callJSON();
            }

        });

        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                // if some error occurred then just continuing workflow
                callJSON();
            }
        });

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 100 only a non-OK result continues to callJSON; any other request code
        // also continues.
        if (requestCode == 100){
            if (resultCode != RESULT_OK){
                // if update if failed or cancelled by user then just continuing workflow
                callJSON();

            }
        }
        else{
            callJSON();

        }
    }
}
