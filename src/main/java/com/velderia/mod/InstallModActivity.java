/*
 * Shows a mod's install screen, may play an interstitial ad first, then gates the mod by premium
 * status and downloads it into a public Downloads subfolder before handing the saved file's path
 * to another app through a view intent. onCreate starts loading the ad and reads the mod's list
 * index from the launching intent, resolving its download URL from GlobalVariable.mods_list.
 * startInstall, a click handler taking the clicked View, routes through an ad or straight to
 * check_subscription, and the ad's dismiss or show-failure callback also continues there.
 * check_subscription reads the subscription flag that SplashActivity stores in the "sub"
 * preferences file, then runs DownloadFileFromURL, which shares pDialog for its progress and
 * finishes the activity when it completes.
 */
package com.velderia.mod;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velderia.mod.utility.AdControl;
import com.velderia.mod.utility.GlobalVariable;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.ironsource.mediationsdk.IronSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class InstallModActivity extends AppCompatActivity {
    /**
     * Dialog id accepted by showProgressDialog; any other id yields no dialog.
     */
    public static final int progress_bar_type = 0;
    private ProgressDialog pDialog;
    /**
     * Set only while a loaded AdMob interstitial is waiting to be shown, and cleared once it
     * shows, fails to show or is dismissed, so startInstall falls back to IronSource whenever it
     * is null.
     */
    InterstitialAd mInterstitialAd;
    // File url to download
    String file_url = "";
    /**
     * Index into GlobalVariable.mods_list taken from the "position" extra; check_subscription also
     * uses it to read the mod's content type.
     */
    int position;
    /**
     * Preference key under which SplashActivity stores whether this subscription is active.
     */
    String Sku = "premium_familly";
    Boolean testMode = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading is asynchronous: until onAdLoaded runs, mInterstitialAd stays null, so a tap on
        // install before then goes to the IronSource interstitial instead.
        InterstitialAd.load(this, GlobalVariable.interstitiel_id, AdControl.adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                        // Continuing only after dismissal keeps the download from starting while
                        // the ad covers the screen.
                        check_subscription();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mInterstitialAd = null;
                        check_subscription();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing here means a later tap cannot show the same ad again; the flow
                        // still continues from the dismiss callback.
                        mInterstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;

            }
        });
        // Preloads the IronSource interstitial used as the fallback in startInstall.
        IronSource.loadInterstitial();
        setContentView(R.layout.activity_install_mod);
        // Request code 0 has no result handler here; DownloadFileFromURL later writes into public
        // external storage.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);

        // Enable the home back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button btn_install=findViewById(R.id.btn_install);
        CircularProgressIndicator indicator = findViewById(R.id.indicator_circular);

        // Keeps the install button hidden behind the spinner for 4000 ms whether or not the ad has
        // loaded.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                indicator.setVisibility(View.GONE);
                btn_install.setVisibility(View.VISIBLE);
            }
        }, 4000);

        TemplateView template = findViewById(R.id.my_template);

        // getExtras() is dereferenced directly, so the launching intent must carry the "position"
        // extra.
        Bundle extras=getIntent().getExtras();
        position=extras.getInt("position");
        file_url = GlobalVariable.mods_list.get(position).getMod_url();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    public void startInstall(View view){
        // Ads are skipped when they are disabled remotely or the cached subscription flag is true;
        // every branch ends in check_subscription.
        if (GlobalVariable.Ads && !getSubFromPref("sub",Sku)){
            if (mInterstitialAd != null){
                mInterstitialAd.show(this);
            }else{
                // The IronSource ad is shown without waiting for it to close, so
                // check_subscription runs at once.
                IronSource.showInterstitial();
                check_subscription();
            }
        }else{
            check_subscription();
        }

    }
    /**
     * Showing Dialog
     * */
    protected Dialog showProgressDialog(int id) {
        // Only progress_bar_type builds a dialog; it is kept in pDialog so the download task can
        // update and dismiss it.
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setTitle("Mod Install Box..");
                pDialog.setIndeterminate(false);
                // A maximum of 100 matches the percentage values published by doInBackground.
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }

    }

    /**
     * Background Async Task to download file
     * */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Destination of the download; set to null on any failure so onPostExecute can tell
         * success from failure.
         */
        File outputFile;
        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(progress_bar_type);
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                // Only the first URL argument is used.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(),
                        8192);

                // Downloads/MCPE in public external storage, created with any missing parents on
                // first use.
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MCPE");
                if (!folder.exists()) {
                    folder.mkdirs();
                    folder.setExecutable(true);
                    folder.setReadable(true);
                    folder.setWritable(true);
                    Log.i("folder", folder.getPath());
                }
                // The file name is the part of file_url after the last slash, e.g.
                // ".../mods/castle.mcaddon" gives "castle.mcaddon"; with no slash lastIndexOf
                // returns -1 and the whole URL is used.
                outputFile = new File(folder , file_url.substring(file_url.lastIndexOf("/") + 1));

                // Output stream
                output = new FileOutputStream(outputFile);
                // Copies in 1024-byte chunks, publishing progress after each read.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    String param = "" + (int) ((total * 100) / lenghtOfFile);
                    // The percentage is total*100/lenghtOfFile computed in long before the int
                    // cast: 512000 bytes read of 2048000 gives 25. It travels as a String because
                    // the task's progress type is String.
                    publishProgress(param);

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();


            } catch (Exception e) {
                // Any failure, from a malformed URL to a write error, is signalled only by nulling
                // outputFile.
                Log.e("Error: ", e.getMessage());
                outputFile = null;
            } finally {
                try {
                    // Closing again here covers the exception path; on success the streams were
                    // already closed above.
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    Log.e("Error: ", e.getMessage());
                }
            }

            // The return value is unused; success is signalled through outputFile instead.
            return null;
        }

        /**
         * Updating progress bar
         * */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            pDialog.dismiss();
            // Null means doInBackground failed, so the activity closes after a toast.
            if (outputFile == null) {
                Toast.makeText(InstallModActivity.this, "Download failed.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("file/*");
            // Passes the saved file's absolute path inside the URI; because setData clears the
            // type set just above, only the URI selects the receiving app.
            intent.setData(Uri.parse("minecraft://?import=" + outputFile.getPath()));
            startActivity(intent);
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The Up arrow enabled in onCreate just closes this screen.
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Replaces the content of R.id.container, adds the change to the back stack under TAG_FRAG and
     * applies it at once; nothing happens while the activity is finishing.
     */
    public void setFragmentManager(Fragment fragment, String TAG_FRAG) {
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(TAG_FRAG).commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Asks PackageManager for the package; NameNotFoundException means it is absent.
     */
    private boolean isInstalled(String packageName) {
        PackageManager packageManager = this.getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Reads a boolean from the named private preferences file, defaulting to false when it was
     * never written, e.g. before SplashActivity's billing query has stored a result.
     */
    private Boolean getSubFromPref(String s,String key){
        SharedPreferences sub_pref=getSharedPreferences(s,MODE_PRIVATE);
        return sub_pref.getBoolean(key,false);
    }

    void check_subscription(){
        // Premium mods need the stored subscription flag; other content types go straight to the
        // installed-package check.
        if (GlobalVariable.mods_list.get(position).getContent_type().equals("Premium")){
            if (getSubFromPref("sub",Sku)){
                if (isInstalled("com.mojang.minecraftpe")){
                    // The download task keeps running while MainActivity is launched over this
                    // screen; its completion calls finish on this activity.
                    new DownloadFileFromURL().execute(file_url);
                    startActivity(new Intent(this,MainActivity.class));
                }else{
                    Toast.makeText(this,"Please install Minecraft",Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this,MainActivity.class));
                }
            }else{
                Toast.makeText(this,"You have to be a premium member.",Toast.LENGTH_LONG).show();
                // Non-subscribers are sent to the trial screen and this activity closes.
                startActivity(new Intent(this,StartTrialActivity.class));
                finish();
            }
        }else{
            if (isInstalled("com.mojang.minecraftpe")){
                new DownloadFileFromURL().execute(file_url);
                startActivity(new Intent(this,MainActivity.class));
            }else{
                Toast.makeText(this,"Please install Minecraft",Toast.LENGTH_LONG).show();
                startActivity(new Intent(this,MainActivity.class));
            }
        }

    }

    private void startActivityForResult(Intent intent) {
    }
}
