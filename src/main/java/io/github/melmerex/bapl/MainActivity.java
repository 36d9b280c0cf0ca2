/*
 * Lists installed packages that are not in the stopped state, so the user can open each one's
 * system details screen and stop it from there. A background scan sorts installed packages into
 * user and system lists and saves them as JSON in the default shared preferences. reloadApps
 * rebuilds applist from the saved list chosen by methodchooser, and refreshuilist orders it
 * (pinned first, then alphabetical), hides whitelisted names and binds it to a grid. Closing
 * several apps is a chain: closeapp opens one details screen, and when the activity resumes,
 * updatetxt calls closeapp again while AppSettings.closeSequence is 5. Modes and selections live
 * in static AppSettings fields, and an interstitial ad is shown based on a saved click counter and
 * a two-minute load interval.
 */
package io.github.melmerex.bapl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity implements AppListAdapter.OnItemClickListener,View.OnFocusChangeListener {
    /**
     * Package names currently shown; reloadApps replaces it with a new list and refreshuilist
     * reorders and filters it in place. It stays null until the first reloadApps finishes its list
     * branch.
     */
    ArrayList<String> applist;
    /**
     * True from onPreExecute until onPostExecute of a scan; onResume skips updatetxt while it is
     * set.
     */
    Boolean loading = false;
    int firstlaunch = 1;
    /**
     * Name of the private preferences file that holds "fvalue"; while fvalue is false, each
     * finished scan opens the whatsnew screen, and showDialog sets it to true.
     */
    String firsttime = "WFirstTime";
    /**
     * 0 means the next reloadApps starts a full scan task; onPostExecute sets it to 1, and the
     * refresh button sets it back to 0.
     */
    int launchstate = 0;
    SharedPreferences urprefs;
    RecyclerView rvApps;
    AppListAdapter adapter;
    /**
     * Private preferences file used by savesetting and getstartup, separate from the default
     * preferences used for lists and counters.
     */
    String prefsName = "OpenSUP";
    SharedPreferences splitPref;
    /**
     * Position of the package whose details screen was opened last, with -1 meaning none;
     * removeclosedapp reads it together with pack.
     */
    int startposition = -1;
    Intent LaunchIntent;
    StringBuilder stringBuilder;
    /**
     * Created once by showprogressdialog and shared by every scan task.
     */
    ProgressDialog pdia;
    TextView log;
    com.facebook.ads.InterstitialAd interstitialAd;

    InterstitialAdListener adListener;
    Button refresh,ls,qs;
    ToggleButton selectmult,wlistselec;
    Button ptt,closeAll;
    CheckBox startupbox;
    /**
     * Package whose details screen was opened last; null when none is pending.
     */
    String pack = null;
    int clks = 0;
    /**
     * System feature name that, together with FEATURE_TELEVISION, selects the TV layouts and TV
     * behaviour.
     */
    String fireos = "amazon.hardware.fire_tv";
    /**
     * Cursor into AppSettings.uapp for closeapp; the close buttons set it to 0 before each
     * sequence.
     */
    int index = 0;
    int progressmax=0;
    /**
     * Set by onResume and cleared by updatetxt; doInBackground reads it to decide whether to scan.
     */
    boolean wasResumed = false;
    /**
     * Minimum column width in dp for computeColumns; the seek bar overwrites it, and othertogbtn
     * sets it to 100 or 180 from clutil.
     */
    int cl =100;
    // 0 lists user apps, 1 lists system apps
    int methodchooser = 0 ;
    /**
     * True on non-TV devices; passed to each new adapter and flipped by the layout switch button.
     */
    boolean clutil = false;
    /**
     * Toggled by the optt and iptt buttons and read by refreshuilist; onDestroy resets both to
     * false.
     */
    boolean disablealphabeticsort =false,disablepintop=false;



    /**
     * Ignores updates when no dialog exists or it is hidden, so late progress from a task has no
     * effect.
     */
    private void updateProgress(Integer i) {
        if (pdia != null ) {
            if (pdia.isShowing()) {
                pdia.setProgress(i);

            }
        }

    }
    /**
     * onDestroy calls this even when no scan has run, so pdia may still be null here.
     */
    private void dismissProgress() {
        if (pdia != null ) {
            if (pdia.isShowing()) {
                pdia.dismiss();

            }
        }

    }

    /**
     * Scans packages in doInBackground and reports progress to pdia; the UI-thread callbacks
     * toggle loading and the refresh button around the scan.
     */
    class load extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            // A first run or refresh (launchstate 0) always scans. A later load skips the scan only
            // if wasResumed was raised again after onPreExecute's updatetxt cleared it.
            if(!wasResumed||launchstate==0){

                loadApps();
            }
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            // Reading fvalue on each finished scan means whatsnew opens after every scan until
            // showDialog has marked it seen.
            urprefs = getSharedPreferences(firsttime, MODE_PRIVATE);
            if (!urprefs.getBoolean("fvalue", false)) {
                Intent intent = new Intent(MainActivity.this, whatsnew.class);
                startActivity(intent);
            }

            loading = false;
            //Closing the ProgressDialog
            dismissProgress();
            // Must be set before reloadApps, or reloadApps would start another scan instead of
            // building the list.
            launchstate = 1;

            reloadApps();
            refresh.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values arrive as (position, total); setting the max before the progress keeps the
            // bar scaled, for example position 40 of 200 fills one fifth.
            pdia.setMax(values[1]);
            updateProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {

            stringBuilder = new StringBuilder();
            loading = true;
            // updatetxt clears wasResumed, so the doInBackground that follows normally runs the
            // scan.
            if(wasResumed){
                updatetxt();
            }
            // The refresh button stays hidden while scanning, which prevents starting a second
            // scan from it.
            refresh.setVisibility(View.GONE);

            showprogressdialog();

        }



        /**
         * Runs on the background thread and splits packages by FLAG_SYSTEM into two lists, which
         * are saved under "userapps" and "systemapps" for reloadApps to read. The UI is touched
         * only through publishProgress.
         */
        void loadApps(){

            ArrayList<String> user = new ArrayList<String>();
            ArrayList<String> system = new ArrayList<String>();

            List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
            int k =packages.size();
            for(int i=0; i<packages.size(); i++) {
                // Sends the position and total for the progress bar; onProgressUpdate makes the
                // total the dialog's max.
                publishProgress(i+1,k);
                firstlaunch = 0;
                PackageInfo p = packages.get(i);

                boolean isSystem = isSystemPackage(p);
                // The package name is taken from applicationInfo rather than from PackageInfo.
                String p2 = p.applicationInfo.packageName;
                if (!isSystem){

                    user.add(p2);
                }else{

                    system.add(p2);
                }
            }
            // The LinkedHashSet drops repeated names and keeps first-seen order, for example [a,
            // b, a] becomes [a, b].
            saveList(new ArrayList<String>(new LinkedHashSet<String>(user)),"userapps");
            saveList(new ArrayList<String>(new LinkedHashSet<String>(system)),"systemapps");

        }
    }

    /**
     * Called on resume, or before a reload that follows a resume. closeSequence == 5 means a
     * close-apps sequence is in progress, so the next package is handled. Otherwise the row of the
     * package just visited is removed if it stopped, that package is forgotten, and closeSequence
     * is cleared.
     */
    void updatetxt(){
        wasResumed = false;
        if(AppSettings.closeSequence==5){
            closeapp();
        }else{
            // removeclosedapp removes the row only if the package is now stopped; either way pack
            // is cleared so the same package is not checked on a later resume.
            if(pack!=null && startposition>-1){
                removeclosedapp(pack);
                pack = null;
            }
            // applist is null before the first list is built, and then the status text is left as
            // it is.
            if(applist!=null){
                if (applist.size() > 0) {
                    log.setText(applist.size() + " App(s) open in background.");
                    log.setGravity(Gravity.CENTER);
                } else {
                    log.setText(R.string.noappsrunning);
                    log.setGravity(Gravity.START);
                }
            }
            // Ends any close chain; a resume outside a sequence never continues one.
            AppSettings.closeSequence = 0;
        }
    }

    /**
     * Converts the screen width from pixels to dp and divides by cl, dropping the fraction. For
     * example, 1920 px at density 2 is 960 dp, and 960 / 180 gives 5 columns.
     */
    public int computeColumns(Context context) {
        float widthInDp = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;

        int columns = (int)(widthInDp / cl);

        return columns;
    }

    /**
     * With launchstate 0 this starts a scan, whose onPostExecute calls it again with launchstate
     * 1. Otherwise it builds applist on the UI thread from the saved lists, keeping packages that
     * are still installed and not stopped, and then calls refreshuilist.
     */
    void reloadApps(){
        if(launchstate==0){
            new load().execute("");
        }else{

            ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            // A fresh list; refreshuilist then gives a new adapter this new instance.
            applist = new ArrayList<>();
            // Both saved lists go into AppSettings statics, even though only the one chosen by
            // methodchooser is read here.
            AppSettings.userapps = loadList("userapps");
            AppSettings.systemapps = loadList("systemapps");
            //Load user apps
            if(methodchooser==0&&!(AppSettings.userapps.isEmpty())){

                for (int i =0; i<AppSettings.userapps.size(); i++){
                    PackageInfo p = null;
                    try {
                        p = getPackageManager().getPackageInfo(AppSettings.userapps.get(i), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // This is a substring test, so any package name containing this app's package
                    // name is also left out of the user list.
                    boolean isThisApp = AppSettings.userapps.get(i).contains("io.github.melmerex.bapl");
                    if (p!=null){
                        // Only packages without FLAG_STOPPED are kept, which is what counts as
                        // open in the background here.
                        if(!(isFlaggedApp(p.applicationInfo)||isThisApp)){
                            firstlaunch = 0;
                            applist.add(AppSettings.userapps.get(i));

                        }
                    }
                }
            }
            //load system apps
            else if(methodchooser==1 &&  !(AppSettings.systemapps.isEmpty())){
                for (int i =0; i<AppSettings.systemapps.size(); i++){
                    PackageInfo p = null;
                    try {
                        p = getPackageManager().getPackageInfo(AppSettings.systemapps.get(i), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (p!=null){
                        if(!(isFlaggedApp(p.applicationInfo))){
                            firstlaunch = 0;
                            applist.add(AppSettings.systemapps.get(i));

                        }
                    }
                }
            }


            progressDialog.dismiss();

            refreshuilist();
        }
    }
    /**
     * Stores the click counter under "clkkey"; the long overload below stores the last ad-load
     * time under "timekey".
     */
    public void saveval(int value) {
        SharedPreferences ff = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor ff_h = ff.edit();
        ff_h.putInt("clkkey", value);
        ff_h.apply();
    }





    /**
     * Any Throwable from startActivity, such as a missing settings screen, becomes an explanatory
     * dialog instead of a crash.
     */
    void launchapp(Intent i) {
        try {
            startActivity(i);
        } catch (Throwable t) {
            AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? android.R.style.Theme_Material_Dialog_Alert : android.R.style.Theme_Holo_Dialog);
            adb.setIcon(null);
            adb.setTitle(getString(R.string.app_name));
            adb.setMessage("Your device doesn't seem to offer this feature,\nOr,\nThe device manufacturer has not implemented the necessary API;\nPlease register the issue @ https://sampledev.example/help.");
            adb.setPositiveButton("Got it", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, final int which) {
                    dialog.dismiss();

                }
            });

            final AlertDialog alertDialog = adb.show();
            // Focusing the positive button lets a remote or keyboard dismiss the dialog directly.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();

        }

    }
    /**
     * The click meaning depends on the mode. In selectToCloseMode it toggles the package in
     * uapp. In whitelistMode it toggles seluapp. In pinMode it toggles selsuapp. With no mode
     * on, it opens the package's details screen so it can be stopped. The flags are checked in
     * that order, so selectToCloseMode wins if several are set.
     */
    @Override
    public void onItemClick(View view, int position) {
        // Reset before handleads, which would otherwise continue a close chain when closeSequence
        // is 5.
        AppSettings.closeSequence = 0 ;


        handleads();
        // The toast shows the clicked package name in every mode.
        Toast.makeText(MainActivity.this, applist.get(position), Toast.LENGTH_SHORT).show();

        if(!AppSettings.selectToCloseMode){
            if(!AppSettings.whitelistMode){
                if(!AppSettings.pinMode){
                    // Records the row and package so the next updatetxt can remove the row if that
                    // package ends up stopped.
                    startposition = position;
                    pack = applist.get(position);

                    AppCenterHelper.trackEvent("ClosedApp");

                    Intent i =
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", applist.get(position) , null));


                    // The details intent goes through launchapp, so a device without that screen
                    // gets a dialog instead of an exception.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                    launchapp(i);
                }else {
                    //Clicked over pin to top list


                    if(AppSettings.selsuapp.contains(applist.get(position))){
                        AppSettings.selsuapp.remove(applist.get(position));}else{
                        AppSettings.selsuapp.add(applist.get(position));
                    }

                }
            }
            else{
                //Clicked over whitelist


                if(AppSettings.seluapp.contains(applist.get(position))){
                    AppSettings.seluapp.remove(applist.get(position));}else{
                    AppSettings.seluapp.add(applist.get(position));
                }

            }
        }else{
            //Clicked over list of apps to close.

            if(AppSettings.uapp.contains(applist.get(position))){
                AppSettings.uapp.remove(applist.get(position));}else{
                AppSettings.uapp.add(applist.get(position));
            }

        }
        // Repaints only the clicked view; white marks a package that is in the current mode's
        // selection, and transparent marks one that is not.
        if(position<applist.size()){
            //Imp for refreshing after user action
            if(AppSettings.selectToCloseMode ){
                if(AppSettings.uapp.contains(applist.get(position))){
                    view.setBackgroundColor(Color.parseColor("#ffffff"));}else{
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            if(AppSettings.whitelistMode ){
                if(AppSettings.seluapp.contains(applist.get(position))){
                    view.setBackgroundColor(Color.parseColor("#ffffff"));}else{
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            if(AppSettings.pinMode ){
                if(AppSettings.selsuapp.contains(applist.get(position))){
                    view.setBackgroundColor(Color.parseColor("#ffffff"));}else{
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
        // The close-selected button depends only on uapp, so whitelist clicks leave it alone.
        if(!AppSettings.whitelistMode){
            updatelsvisibility();
        }
    }

    /**
     * Adds one button to the blist layout, with the TV layout chosen when either TV feature is
     * present. A click launches packagename, and text doubles as the name shown if the package is
     * missing.
     */
    void openapplauncher(String text, final String packagename ){
        LinearLayout others = (LinearLayout) findViewById(R.id.blist);

        Button button = (Button) getLayoutInflater().inflate((!MainActivity.this.getPackageManager().hasSystemFeature(fireos) && !(this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION))) ? R.layout.bfoab: R.layout.bfoabtv, null);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openapp(packagename,text);

            }
        });
        button.setOnFocusChangeListener(this);
        button.setText(text);
        others.addView(button);

    }

    /**
     * Same as openapplauncher, except that the not-installed dialog names text2 instead of the
     * button label.
     */
    void openotherapplauncher(String text,String text2, final String packagename ){

        LinearLayout others = (LinearLayout) findViewById(R.id.blist);

        Button button = (Button) getLayoutInflater().inflate((!MainActivity.this.getPackageManager().hasSystemFeature(fireos) && !(this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION))) ?  R.layout.bfoab: R.layout.bfoabtv, null);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openapp(packagename,text2);

            }
        });
        button.setOnFocusChangeListener(this);
        button.setText(text);
        others.addView(button);
    }



    /**
     * Writes to the private "OpenSUP" file, whereas savepref writes to the default preferences.
     */
    void savesetting(String group, boolean value){
        splitPref = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = splitPref.edit();
        editor.putBoolean(group, value);
        editor.apply();
    }

    /**
     * The checkbox is set from "startupvalue" and saves each change at once, without waiting for
     * the dialog to close. Opening this dialog also marks fvalue true, so later scans no longer
     * open whatsnew.
     */
    void showDialog(boolean showqs){
        View checkBoxView = View.inflate(this, R.layout.checkbox, null);
        startupbox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        if(getstartup("startupvalue")){
            startupbox.setChecked(true);
        }else{
            startupbox.setChecked(false);
        }
        startupbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(buttonView.isChecked()){
                    AppCenterHelper.trackEvent("Open_Startup");
                    savesetting("startupvalue", true);
                }else{
                    AppCenterHelper.trackEvent("DND");
                    savesetting("startupvalue", false);
                }
            }
        });
        urprefs = getSharedPreferences(firsttime, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = urprefs.edit();
        editor.putBoolean("fvalue", true);
        editor.apply();
        AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this,(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)?  android.R.style.Theme_Material_Dialog_Alert: android.R.style.Theme_Holo_Dialog);
        adb.setIcon(null);
        adb.setTitle("Preference");
        adb.setPositiveButton("Back", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, final int which) {
                AppCenterHelper.trackEvent("agreed");
                dialog.dismiss();
            }
        });
        adb.setView(checkBoxView);
        if(showqs){
            // The label is chosen when the dialog is built. The click flips the qs button's
            // visibility and saves the new state under "qsb", which onResume and setupmain read.
            adb.setNeutralButton(((isqsenabled("qsb"))?"Disable":"Enable")+" Quick Shortcuts", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, final int which) {
                    qs.setVisibility((qs.getVisibility() == View.GONE)? View.VISIBLE: View.GONE);
                    savepref(qs.getVisibility() == View.VISIBLE, "qsb");
                }
            });
        }
        final AlertDialog alertDialog = adb.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
    }

    public void savepref(boolean value, String key) {
        SharedPreferences ff = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor ff_h = ff.edit();
        ff_h.putBoolean(key, value);
        ff_h.apply();
    }

    /**
     * Compares now with the last saved load time. A missing "timekey" reads as 0, so the first
     * call returns true; with 100000 saved and now at 200000, the gap is 100000 and the answer is
     * false. Callers save the new time themselves.
     */
    boolean shouldLoadAd(long now){
        Log.d("checkdiff", "ad_" + (now - getvalue2()));
        // Load at most one ad every two minutes
        if(now - getvalue2() > 120000L){
            AppCenterHelper.trackEvent("load_ad");
            return true;
        }
        Log.d("load_ad", "no_Ad_loaded");
        return false;
    }

    /**
     * Reads the package's flags again and removes the row at startposition only when the package
     * is now stopped and the position is within the adapter. An uninstalled package throws
     * NameNotFoundException and removes nothing.
     */
    void removeclosedapp(String packagename){

        try {
            ApplicationInfo p = getPackageManager().getApplicationInfo(packagename,
                    0);
            boolean flagged = isFlaggedApp(p);
            if(flagged){
                if(adapter.getItemCount()>0){
                    if(startposition<adapter.getItemCount()){

                        if(startposition>-1){
                            if(pack!=null){
                                adapter.removeItem(startposition);
                            }
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the close-selected button only while at least one package is selected to close.
     */
    void updatelsvisibility(){
        if(AppSettings.uapp.size()>0){
            ls.setVisibility(View.VISIBLE);
        }else{
            ls.setVisibility(View.GONE);
        }
    }
    /**
     * Opens the expired screen; onCreate calls it when checkexpire returns false.
     */
    void openExpired (){
        AppCenterHelper.trackEvent("expired");
        Intent intent = new Intent(this, expired.class);
        startActivity(intent);

    }

    public void saveval(long value) {
        SharedPreferences ff = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor ff_h = ff.edit();
        ff_h.putLong("timekey", value);
        ff_h.apply();
    }
    // Stopped apps are not running in the background
    boolean isFlaggedApp(ApplicationInfo info) {
        boolean flagged = false;
        if((info.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
            flagged = true;
        }
        return flagged;
    }

    /**
     * The FLAG_SYSTEM test decides which saved list loadApps puts the package in.
     */
    boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Takes the days elapsed since a fixed cutoff, rounded toward zero by TimeUnit. Up to 90 days
     * returns true, and 91 or more returns false, so 90.9 days still counts as 90. A time before
     * the cutoff gives a negative count, which logs an event and returns true. A parse failure
     * falls through to false.
     */
    boolean checkexpire(){
        String dateStop = "30/11/2022";
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/M/yyyy", Locale.getDefault());
            java.util.Date d1 = format.parse(dateStop);
            java.util.Date d2 = Calendar.getInstance().getTime();
            if(d1!=null) {
                Log.d("date_elapsed",String.valueOf(TimeUnit.DAYS.convert(d2.getTime()-d1.getTime(),TimeUnit.MILLISECONDS)));


                if(TimeUnit.DAYS.convert(d2.getTime()-d1.getTime(),TimeUnit.MILLISECONDS)<0){
                    AppCenterHelper.trackEvent("olddate");
                }

                if(TimeUnit.DAYS.convert(d2.getTime()-d1.getTime(),TimeUnit.MILLISECONDS)>90){
                    Log.d(getResources().getString(R.string.app_name),"this version has expired");
                    AppCenterHelper.trackEvent("expired");
                    return false;
                }else{
                    return true;
                }
            }
        } catch (ParseException e) {
            AppCenterHelper.trackEvent("dateerror");
            e.printStackTrace();
        }
        AppCenterHelper.trackEvent("expiredend");
        return false;


    }

    /**
     * Counts as enabled only if global accessibility is on and a colon-separated entry of the
     * enabled services contains "AppAccessibilityService". A read failure leaves the global flag at
     * 0, which reads as disabled.
     */
    public boolean isAccessibilityServiceEnabled(Context context) {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(),

                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Exception ignored) {

        }

        // Entries in the enabled-services setting are separated by colons, so each one is tested
        // on its own.
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String accessibilityService = colonSplitter.next();

                    // A substring test, so any enabled service whose component name contains this
                    // text counts.
                    if (accessibilityService.contains("AppAccessibilityService")){
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Reads from the same private file savesetting writes, with false as the default.
     */
    boolean getstartup(String name){
        splitPref = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return splitPref.getBoolean(name, false);
    }

    /**
     * Does nothing when the service is already enabled; otherwise it offers to open the
     * accessibility settings.
     */
    void showalert(){
        if(!isAccessibilityServiceEnabled(getApplicationContext())){
            AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this,(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)?  android.R.style.Theme_Material_Dialog_Alert: android.R.style.Theme_Holo_Dialog);
            adb.setIcon(null);
            adb.setTitle(getString(R.string.app_name));
            adb.setMessage("Please Grant our app Accessibility permission in order to use the Auto Close feature.");
            adb.setPositiveButton("Open accessibility settings", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, final int which) {

                    Intent intent1 = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchapp(intent1);
                    AppCenterHelper.trackEvent("EnableAC");
                }
            });

            final AlertDialog alertDialog = adb.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();}
    }


    /**
     * When the service is enabled, offers either a disable broadcast to the service or the
     * settings screen; otherwise it falls back to showalert's prompt.
     */
    private void showac(){
        if(isAccessibilityServiceEnabled(getApplicationContext())){
            AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this,(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)?  android.R.style.Theme_Material_Dialog_Alert: android.R.style.Theme_Holo_Dialog);
            adb.setIcon(null);
            adb.setTitle(getString(R.string.app_name));
            adb.setMessage("Autoclose is currently enabled.");
            adb.setPositiveButton("Disable Autoclose", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, final int which) {

                    AppAccessibilityService.sendDisableBroadcast(getApplicationContext());

                }
            });
            adb.setNegativeButton("Open accessibility settings", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, final int which) {

                    Intent intent1 = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchapp(intent1);
                    AppCenterHelper.trackEvent("EnableAC");
                }
            });

            final AlertDialog alertDialog = adb.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();}else{
            showalert();
        }
    }

    /**
     * Reads from the default preferences with false as the default, so quick shortcuts start
     * hidden.
     */
    public boolean isqsenabled(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean(key, false);
    }

    /**
     * On Lollipop and later, the leanback intent replaces the normal launch intent where the
     * package has one.
     */
    void openapp(final String packagename,String appname){
        AppCenterHelper.trackEvent("App_GTI");
        LaunchIntent = getPackageManager().getLaunchIntentForPackage(packagename);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && getPackageManager().getLeanbackLaunchIntentForPackage(packagename) != null){
            LaunchIntent = getPackageManager().getLeanbackLaunchIntentForPackage(packagename);
        }
        // A null intent means the package is not installed or has no launchable activity, and then
        // the store dialog is offered.
        if (LaunchIntent != null) {
            startActivity(LaunchIntent);
        }else{
            AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this,(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)?  android.R.style.Theme_Material_Dialog_Alert: android.R.style.Theme_DeviceDefault_Dialog);
            adb.setIcon(null);
            adb.setTitle("App: "+appname+" is not installed.");
            adb.setMessage("Note: The below button takes you to the App Store page of the app. You can install the app when required from your appstore.");
            adb.setPositiveButton("Open app on Appstore", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, final int which) {
                    // Tries the market URI first and, if no activity handles it, an explicit
                    // component of a specific store app; if both fail, it shows a toast with the
                    // package name.
                    LaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "market://details?id=" +  packagename));
                    try {
                        startActivity(LaunchIntent);
                    }
                    catch (ActivityNotFoundException e) {
                        try {

                            Intent intent = new Intent();

                            intent.setPackage( "com.amazon.venezia" );
                            intent.setComponent( ComponentName.unflattenFromString("com.amazon.venezia/com.amazon.venezia.details.AppDetailsActivity") );
                            intent.setData( Uri.fromParts( "application", packagename, null ) );
                            intent.putExtra( "asin", "" );
                            intent.putExtra( "packageName", packagename);
                            startActivity( intent );

                        } catch (Exception fm) {
                            AppCenterHelper.trackEvent("NoAppStore");
                            Toast.makeText( getApplicationContext(), "No Appstore found. The packagename is "+packagename, Toast.LENGTH_LONG).show();
                        }
                    }
                    dialog.dismiss();

                }
            });
            adb.show();
        }
    }

    /**
     * Serialises the list to JSON under key in the default preferences; apply updates the
     * in-memory preferences at once, so a following loadList sees the new value.
     */
    public void saveList(ArrayList<String> list, String key)
    {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Always returns a new mutable list, empty when the key was never saved, so callers may change
     * it without touching stored data.
     */
    public ArrayList<String> loadList(String key)
    {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        ArrayList<String> list = new ArrayList<String>();
        String json = mPrefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        ArrayList<String> list1 = gson.fromJson(json, type);
        if (list1!=null){
            list.addAll(list1);}
        return list;
    }
    /**
     * Returns 1 when taller than wide, 2 when wider than tall and 3 when square; the three
     * branches cover every case, so 0 is not returned.
     */
    public int orientationType() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        int pos = 0;
        if(width==height){pos =3;}else if(width < height) {pos = 1;} else if (width > height) {pos = 2;}
        return pos;
    }
    public int getvalue(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int k = prefs.getInt("clkkey",0);
        return k;
    }

    // Access a Shared Preferences value
    public long getvalue2()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        long l = prefs.getLong("timekey",0L);
        return l;
    }

    /**
     * A ViewStub can be inflated only once, so this runs a single time from setupmain. Portrait
     * and square screens get the compact menu, and landscape gets the TV menu.
     */
    void loadmoremenu(){
        ViewStub viewStub = (ViewStub) findViewById(R.id.wmb);
        int layoutResource =  ((orientationType()!=2)&&(orientationType()!=0)) ? R.layout.more : R.layout.moretv ;
        viewStub.setLayoutResource(layoutResource);
        viewStub.inflate();

    }

    /**
     * While one mode toggle is checked, the other toggle and the close-all button are hidden. For
     * example, with selectmult checked and wlistselec unchecked, wlistselec and closeAll end up
     * hidden and selectmult stays visible.
     */
    void updatetoggles(){
        if(selectmult.isChecked()){
            wlistselec.setVisibility(View.GONE);
            closeAll.setVisibility(View.GONE);
        }else{
            wlistselec.setVisibility(View.VISIBLE);
            closeAll.setVisibility(View.VISIBLE);
        }
        if(wlistselec.isChecked()){
            selectmult.setVisibility(View.GONE);
            closeAll.setVisibility(View.GONE);
        }else{
            selectmult.setVisibility(View.VISIBLE);
            closeAll.setVisibility(selectmult.isChecked() ? View.GONE : View.VISIBLE);
        }
    }
    /**
     * Looks up and wires the controls of the inflated menu, including refresh, closeAll,
     * selectmult and ls, which other methods use later. It therefore has to run after loadmoremenu
     * and before any scan, since onPreExecute touches refresh.
     */
    void othertogbtn(){
        Button su = (Button) findViewById(R.id.su);
        su.setOnFocusChangeListener(this);
        su.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppCenterHelper.trackEvent("SUToggle");
                // Switching between user and system lists starts a scan; its onPostExecute then
                // calls reloadApps, which reads the list for the new methodchooser.
                methodchooser = (methodchooser==0)?1:0;

                new load().execute("");
            }
        });



        Button intro = (Button) findViewById(R.id.intro);
        intro.setOnFocusChangeListener(this);
        intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppCenterHelper.trackEvent("Intro");
                Intent intent = new Intent(MainActivity.this, whatsnew.class);
                startActivity(intent);
            }
        });
        SeekBar seekBar = findViewById(R.id.seekBar);

        // The seek bar starts at 100 dp columns on non-TV devices and 180 dp on TV.
        cl =  (clutil)?100:180;
        seekBar.setProgress(cl);
        // Set a change listener for seek bar
        seekBar.setOnSeekBarChangeListener(

                new SeekBar.OnSeekBarChangeListener() {
                    // When progress value changed.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Each change rebuilds the layout manager and adapter, so the column count
                        // follows the bar while it is dragged.
                        cl = seekBar.getProgress();
                        Log.d("test----sb---", "" + seekBar.getProgress());
                        refreshuilist();
                    }

                    // When user start the tracking touch.
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    // When user stop the tracking touch.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        cl = seekBar.getProgress();
                        refreshuilist();
                    }
                }
        );
        Button save = (Button) findViewById(R.id.sl);
        save.setOnFocusChangeListener(this);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppCenterHelper.trackEvent("SwitchL");
                // The new clutil value reaches the adapter because reloadApps creates a new
                // adapter.
                clutil = !clutil;

                reloadApps();
            }
        });
        Button dall = (Button) findViewById(R.id.dall);
        dall.setOnFocusChangeListener(this);
        dall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the close selection; the whitelist and pin selections are kept.
                AppSettings.uapp.clear();
                adapter.refreshList();
                updatelsvisibility();

            }
        });

        Button dwall = (Button) findViewById(R.id.dwall);
        dwall.setOnFocusChangeListener(this);
        dwall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears whichever selection is being edited, and both if both modes are on.
                if (AppSettings.whitelistMode){ AppSettings.seluapp.clear();}
                if (AppSettings.pinMode){ AppSettings.selsuapp.clear();}

                adapter.refreshList();

            }
        });
        Button psl = (Button) findViewById(R.id.pkglist);
        psl.setOnFocusChangeListener(this);
        psl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this,(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)?  android.R.style.Theme_Material_Dialog_Alert: android.R.style.Theme_Holo_Dialog);

                adb.setIcon(null);
                adb.setTitle("Packages installed");
                // Counts every installed package, including stopped ones, so it can exceed the
                // number listed.
                int j = getPackageManager().getInstalledPackages(0).size();
                adb.setMessage(j + " installed.");
                adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, final int which) {

                        dialog.dismiss();

                    }
                });

                final AlertDialog alertDialog = adb.show();

            }
        });
        Button listtoloadll = (Button) findViewById(R.id.lts);
        listtoloadll.setOnFocusChangeListener(this);
        listtoloadll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the close selection that closeapp last saved under "tocloseappnames".
                AppSettings.uapp =  loadList("tocloseappnames");
                adapter.refreshList();
                updatelsvisibility();
            }
        });

        Button openhelp = (Button) findViewById(R.id.settings);
        openhelp.setOnFocusChangeListener(this);
        openhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(true);
                AppCenterHelper.trackEvent("Settings");
            }
        });
        ImageButton others = (ImageButton) findViewById(R.id.more);
        others.setOnFocusChangeListener(this);
        others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout others = (LinearLayout) findViewById(R.id.oth);
                others.setVisibility((others.getVisibility() == View.VISIBLE)? View.GONE: View.VISIBLE);
                AppCenterHelper.trackEvent("OADEnabled");
            }
        });
        selectmult = (ToggleButton) findViewById(R.id.selectmultiple);
        selectmult.setOnFocusChangeListener(this);
        selectmult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout sortlistbutlayout = (LinearLayout) findViewById(R.id.sortlist);
                // The static mode follows the toggle. Entering the mode starts an empty selection,
                // and leaving it clears the selection.
                AppSettings.selectToCloseMode = selectmult.isChecked();

                if (selectmult.isChecked()) {
                    AppSettings.uapp = new ArrayList<String>();
                    Toast.makeText(getApplicationContext(), "Select apps you would like to close from the list below.", Toast.LENGTH_SHORT).show();
                    sortlistbutlayout.setVisibility(View.VISIBLE);
                    closeAll.setVisibility(View.GONE);
                    closeAll.setText("Close chosen apps");

                } else {
                    sortlistbutlayout.setVisibility(View.GONE);
                    closeAll.setVisibility(View.VISIBLE);
                    AppSettings.uapp.clear();
                    closeAll.setText("Close all apps");

                }
                updatetoggles();

                // Reloading builds a new adapter, so every row is redrawn for the new mode.
                reloadApps();
                AppCenterHelper.trackEvent("SelectMultiple");
            }
        });

        Button optt = (Button) findViewById(R.id.optt);
        optt.setOnFocusChangeListener(this);
        optt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both sort flags are read only by refreshuilist, so a reload is needed to apply
                // them.
                disablealphabeticsort = !disablealphabeticsort;updatetoggles();
                reloadApps();
                AppCenterHelper.trackEvent("Changeptt");
            }
        });
        Button iptt = (Button) findViewById(R.id.iptt);
        iptt.setOnFocusChangeListener(this);
        iptt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disablepintop = !disablepintop ;updatetoggles();
                reloadApps();
                AppCenterHelper.trackEvent("Changeptt");
            }
        });
        ptt = (Button) findViewById(R.id.ptt);
        ptt.setOnFocusChangeListener(this);
        ptt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout sweletter = (LinearLayout) findViewById(R.id.sortwlist);

                // Pin mode has no toggle widget; it flips on each click and starts from the saved
                // "pintotop" list.
                AppSettings.pinMode = !AppSettings.pinMode;

                if (!AppSettings.pinMode) {
                    sweletter.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getApplicationContext(), "Select apps you would like to pin to top from the list below.", Toast.LENGTH_SHORT).show();
                    AppSettings.selsuapp = loadList("pintotop");
                    sweletter.setVisibility(View.VISIBLE);

                }
                updatetoggles();

                reloadApps();
                AppCenterHelper.trackEvent("Changeptt");
            }
        });

        //Whitelist starts
        wlistselec = (ToggleButton) findViewById(R.id.selectwlist);
        wlistselec.setOnFocusChangeListener(this);
        wlistselec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout sweletter = (LinearLayout) findViewById(R.id.sortwlist);
                // Entering whitelist mode loads the saved whitelist so existing entries show as
                // selected; while in this mode, refreshuilist does not hide them.
                AppSettings.whitelistMode = wlistselec.isChecked();

                if (wlistselec.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Select apps you would like to add to whitelist from the list below.", Toast.LENGTH_SHORT).show();
                    AppSettings.seluapp = loadList("whitelistappnames");
                    sweletter.setVisibility(View.VISIBLE);

                } else {
                    sweletter.setVisibility(View.GONE);
                    AppSettings.seluapp.clear();

                }
                updatetoggles();

                reloadApps();
                AppCenterHelper.trackEvent("ChangeWhitelist");
            }
        });
        Button selectapps = (Button) findViewById(R.id.saveselection);
        selectapps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving applies to each mode that is on, so both the whitelist and the pins can
                // be saved in one click.
                if (AppSettings.whitelistMode) {
                    saveList(AppSettings.seluapp, "whitelistappnames");
                    // Saving the whitelist also unchecks its toggle, so the toggle state matches
                    // whitelistMode == false.
                    wlistselec.setChecked(!wlistselec.isChecked());
                    AppSettings.whitelistMode = false;
                    LinearLayout sweletter = (LinearLayout) findViewById(R.id.sortwlist);
                    sweletter.setVisibility(View.GONE);
                    AppSettings.seluapp.clear();

                }
                if (AppSettings.pinMode) {
                    saveList(AppSettings.selsuapp, "pintotop");

                    AppSettings.pinMode = false;
                    LinearLayout sweletter = (LinearLayout) findViewById(R.id.sortwlist);
                    sweletter.setVisibility(View.GONE);
                    AppSettings.selsuapp.clear();


                }

                adapter.refreshList();



                // refreshuilist reads "pintotop" and "whitelistappnames" again, so the saved
                // changes take effect at once.
                refreshuilist();
            }
        });
        ls = (Button) findViewById(R.id.ls);
        ls.setOnFocusChangeListener(this);
        ls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a close chain over the selection; closeapp saves uapp under
                // "tocloseappnames" first because selectToCloseMode is still true at that point.
                index = 0;
                AppSettings.closeSequence = 5;
                closeapp();
                selectmult.setChecked(!selectmult.isChecked());
                AppSettings.selectToCloseMode = false;
                adapter.refreshList();
                AppCenterHelper.trackEvent("CloseLSL");
            }
        });
        closeAll = (Button) findViewById(R.id.closeallappstv);
        closeAll.setOnFocusChangeListener(this);
        refresh = (Button) findViewById(R.id.refresh);
        refresh.setOnFocusChangeListener(this);
        rvApps = findViewById(R.id.rvApps);

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forces a full scan, and the scan's onPostExecute then rebuilds the list.
                launchstate = 0;

                new load().execute("");
            }
        });

        closeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppCenterHelper.trackEvent("CloseAllApps");
                // Copies every listed package into uapp and starts a close chain at the first one.
                index = 0;AppSettings.closeSequence =5;
                AppSettings.uapp.clear();
                AppSettings.uapp.addAll(applist);
                closeapp();
            }
        });
        Button srem = (Button) findViewById(R.id.srem);
        srem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Invert the selection of apps to close
                ArrayList<String> selected = new ArrayList<>();
                selected.addAll(AppSettings.uapp);
                AppSettings.uapp.clear();
                AppSettings.uapp.addAll(applist);
                AppSettings.uapp.removeAll(selected);
                selected.clear();
                adapter.refreshList();
                updatelsvisibility();
            }
        });
        Button swrem = (Button) findViewById(R.id.swrem);
        swrem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Invert the whitelist or pin to top selection
                ArrayList<String> selected = new ArrayList<>();
                // Both branches share one buffer, cleared between them, so each selection is
                // inverted on its own when both modes are on.
                if (AppSettings.whitelistMode) {
                    selected.addAll(AppSettings.seluapp);
                    AppSettings.seluapp.clear();
                    AppSettings.seluapp.addAll(applist);
                    AppSettings.seluapp.removeAll(selected);
                }
                if (AppSettings.pinMode) {
                    selected.clear();
                    selected.addAll(AppSettings.selsuapp);
                    AppSettings.selsuapp.clear();
                    AppSettings.selsuapp.addAll(applist);
                    AppSettings.selsuapp.removeAll(selected);
                }
                selected.clear();
                adapter.refreshList();
            }
        });
        srem.setOnFocusChangeListener(this);




    }
    /**
     * Initialises the ad SDK and creates the interstitial. The first load is requested only if two
     * minutes have passed since the saved load time, and that time is saved before the request so
     * the interval counts from the request.
     */
    void setupads(){
        AudienceNetworkAds.initialize(this);
        interstitialAd = new com.facebook.ads.InterstitialAd(this, "YOUR_PLACEMENT_ID");
        adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                AppCenterHelper.trackEvent("Ad_Displayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (interstitialAd != null && shouldLoadAd(System.currentTimeMillis())) {
                    saveval(System.currentTimeMillis());
                    interstitialAd.loadAd(
                            interstitialAd.buildLoadAdConfig()
                                    .withAdListener(adListener)
                                    .build());
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                AppCenterHelper.trackEvent("Ad_FailedToLoad");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed.
                AppCenterHelper.trackEvent("Ad_Loaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                AppCenterHelper.trackEvent("Ad_Opened");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                AppCenterHelper.trackEvent("Ad_Impression");
            }
        };

        if (shouldLoadAd(System.currentTimeMillis())) {
            saveval(System.currentTimeMillis());
            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig()
                            .withAdListener(adListener)
                            .build());
        }
    }

    /**
     * Walks AppSettings.uapp one package per call, using index as the cursor. Each call opens the
     * details screen of the next running package and returns. The next step happens when the
     * activity resumes and updatetxt sees closeSequence == 5. Stopped and uninstalled packages
     * are skipped by recursing right away, so a long run of them deepens the call stack.
     */
    void closeapp(){
        // In select mode, an empty selection is restored from the saved list and a non-empty one
        // is saved, so a repeat chain can reuse it.
        if(AppSettings.selectToCloseMode){
            if(AppSettings.uapp.size()<1){
                AppSettings.uapp = loadList("tocloseappnames");
            }else{
                saveList(AppSettings.uapp, "tocloseappnames");
            }
        }
        // Once the cursor passes the end, the sequence is over. Everything the loop relied on (uapp,
        // closingApp, closeSequence, pack, startposition) is reset so a later resume does not
        // restart it.
        if(index>=AppSettings.uapp.size()){

            AppSettings.uapp.clear();

            AppSettings.closingApp = false;
            AppSettings.closeSequence = 0;
            pack = null;
            startposition = -1;
            closeAll.setText("Close all apps");

            LinearLayout sweletter = (LinearLayout) findViewById(R.id.sortlist);

            sweletter.setVisibility(View.GONE);
            closeAll.setVisibility(View.VISIBLE);
            // Rebuilding the list here drops the rows of packages stopped during the sequence.
            reloadApps();


            // closeSequence is already 0, so handleads does not re-enter closeapp here.
            handleads();
        }else{

            // Stays true while a details screen opened by the chain is in front; onResume clears
            // it again.
            AppSettings.closingApp = true ;
            PackageInfo p = null;

            try {
                p = getPackageManager().getPackageInfo(AppSettings.uapp.get(index), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            AppCenterHelper.trackEvent("ClosedApp");
            // An uninstalled package leaves p null and is skipped like a stopped one.
            if (p==null || isFlaggedApp(p.applicationInfo)) {
                index++;
                closeapp();
            } else {

                // The cursor moves past this package before the screen opens, so the next resume
                // continues with the following one.
                startposition = index;
                pack = AppSettings.uapp.get(index);
                index++;

                Intent i =
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", AppSettings.uapp.get(index - 1), null));

                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchapp(i);

            }
        }
        // Runs after either branch and after each nested call, so the close-all button and sort
        // bar are always reset when this returns.
        closeAll.setText("Close all apps");
        LinearLayout sweletter = (LinearLayout) findViewById(R.id.sortlist);

        sweletter.setVisibility(View.GONE);
        closeAll.setVisibility(View.VISIBLE);


    }
    /**
     * Rebuilds the grid with a column count from computeColumns and a new adapter over applist,
     * then reorders applist. For example, with applist [c, a, b] and saved pins [b, x], the pins
     * keep only [b], and the result is [b, a, c].
     */
    void refreshuilist(){
        rvApps.setLayoutManager(new GridLayoutManager(getApplicationContext(), computeColumns(getApplicationContext())));
        adapter = new AppListAdapter(getApplicationContext(), applist,clutil);
        adapter.setListener(this);
        rvApps.setAdapter(adapter);

        ArrayList<String> thelist = new ArrayList<>();

        thelist.addAll(applist);
        applist.clear();
        // Pinned packages that are in the current list come first, in their saved order. When
        // alphabetic sort is off, only the pinned ones are shown.
        ArrayList<String> pinned = loadList("pintotop");
        pinned.retainAll(thelist);
        if(!disablepintop){
            applist.addAll(pinned);
        }

        // With alphabetic sort off, the unpinned names are not added back, so only the pinned
        // packages remain.
        if(!disablealphabeticsort){

            thelist.removeAll(pinned);
            Collections.sort(thelist);
            applist.addAll(thelist);

        }
        thelist.clear();
        // Whitelisted packages are hidden except while the whitelist is being edited, which keeps
        // them selectable in that mode.
        if(!AppSettings.whitelistMode){
            applist.removeAll(loadList("whitelistappnames"));
        }
        if (applist.size() > 0) {
            log.setText(applist.size() + " App(s) open in background.");
            log.setGravity(Gravity.CENTER);
        } else {
            log.setText(R.string.noappsrunning);
            log.setGravity(Gravity.START);
        }
    }

    /**
     * Adds the fixed launcher buttons. The oabe listener set here is replaced by the one setupmain
     * sets on the same button afterwards.
     */
    void setupapplaunchers(){

        openapplauncher("NetSpeed Test", "io.github.sampledev.mynetspeedtest");
        openapplauncher("Wireless File Manager", "io.github.sampledev.wirelessexplorer");
        openapplauncher("Valutare Calculator", "io.github.sampledev.calculator");
        openotherapplauncher("Internet Speed Meter for TV", "Time Netspeed Monitor", "io.github.sampledev.tvnetspeed");
        openapplauncher("Taotlus Launcher", "io.github.sampledev.quicklaunch");
        openapplauncher("Notes", "io.github.sampledev.kagaz");
        LinearLayout oab = (LinearLayout) findViewById(R.id.oab);

        Button nvb = (Button) findViewById(R.id.oabe);
        nvb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oab.setVisibility((oab.getVisibility() == View.VISIBLE)? View.GONE: View.VISIBLE);
            }
        });
    }

    /**
     * Adds one to the saved click counter on every call. A loaded, valid ad is shown once the
     * counter exceeds 5, for example when 5 becomes 6, and the counter then resets to 0. When no
     * ad is ready, this continues or clears any close chain and requests a new ad if the interval
     * has passed. With no interstitial, only the counter changes.
     */
    void handleads(){
        clks = getvalue();
        clks = clks+1;
        saveval(clks);
        Log.d("clks" , "no_load_"+clks);
        if(interstitialAd!=null){
            if (interstitialAd.isAdLoaded()&&!(interstitialAd.isAdInvalidated())) {
                if(clks>5){
                    interstitialAd.show();
                    saveval(0);}

            } else {

                // Only reached when no ad is ready. A close chain in progress moves on to its next
                // package here; otherwise the marker is cleared.
                if((AppSettings.closeSequence==5)){

                    closeapp();

                }else{
                    AppSettings.closeSequence = 0;

                }
                if (shouldLoadAd(System.currentTimeMillis())) {
                    saveval(System.currentTimeMillis());
                    interstitialAd.loadAd(
                            interstitialAd.buildLoadAdConfig()
                                    .withAdListener(adListener)
                                    .build());
                }
            }}

    }
    /**
     * The dialog is created once and reused; its max follows the total the load task publishes.
     */
    private void showprogressdialog(){

        if (pdia == null ) {
            pdia = new ProgressDialog(MainActivity.this);
            pdia.setMessage("Loading. Please wait...");
            pdia.setMax(progressmax);
            pdia.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pdia.setCancelable(false);

        }
        pdia.show();
    }

    /**
     * On API 16 and later, finishAffinity finishes every activity of this task, not only this one.
     */
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Rebuilds the list so the column count follows the new width; with launchstate still 0, this
     * starts a scan.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reloadApps();
    }

    /**
     * What onCreate runs once the expiry check passes: wires the screen and starts the first scan.
     */
    void setupmain(){

        ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBarOne);
        // AppSettings fields are static and outlive this activity, so the close selection and the
        // modes are reset each time setup runs.
        AppSettings.uapp = new ArrayList<>();
        AppSettings.selectToCloseMode = false;
        AppSettings.whitelistMode = false;
        // Devices with neither TV feature get the phone layout and 100 dp columns.
        if(!getPackageManager().hasSystemFeature(fireos)&&!(this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION))) {
            AppSettings.isTv = false;
            clutil = true;
        }else{
            AppSettings.isTv = true;
        }
        setupads();
        loadmoremenu();
        othertogbtn();
        setupapplaunchers();
        LinearLayout oab = (LinearLayout) findViewById(R.id.oab);
        // This listener replaces the one setupapplaunchers set on the same button.
        qs = (Button) findViewById(R.id.oabe);
        qs.setOnFocusChangeListener(this);
        qs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oab.setVisibility((oab.getVisibility() == View.VISIBLE)? View.GONE: View.VISIBLE);
                AppCenterHelper.trackEvent("OADEnabled");
            }
        });
        if(isqsenabled("qsb")){
            qs.setVisibility(View.VISIBLE);
        }

        final Button enableacbutton = (Button) findViewById(R.id.enableac);
        enableacbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showac();
            }
        });
        // applist is null on first setup and launchstate is 0, so this starts the first scan.
        if ((applist == null)){
            reloadApps();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppCenterHelper.initAnalytics(getApplication());
        // The status view is found before the expiry check because the expired branch writes its
        // message into it.
        log = (TextView) findViewById(R.id.maintxt);

        if (checkexpire()){
            setupmain();
        }else{
            Date date1 = Calendar.getInstance().getTime();
            System.out.println("Current time => "+date1);

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            String strDate = dateFormat.format(date1);
            // The expired text ends with a back-press hint; onBackPressed finishes the task.
            log.setText(getString(R.string.tdate)+" "+strDate+"\n\n"+getString(R.string.tvername)+" 1.302G6i(30)\n\n"+getString(R.string.expired)+"\n\nPress back to exit.");
            openExpired();

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        disablealphabeticsort = false;
        disablepintop = false;
        // Sends the same disable broadcast as the autoclose dialog whenever this activity is
        // destroyed.
        AppAccessibilityService.sendDisableBroadcast(getApplicationContext());

        firstlaunch = 0;

        interstitialAd = null;
        super.onDestroy();

    }
    @Override

    protected void onPause() {
        firstlaunch = 0;
        super.onPause();
    }
    @Override
    protected void onStop() {super.onStop();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        boolean result = false;

        // The MENU key opens the preferences dialog. All other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showDialog( true);
            result = true;
        }

        // If you did not handle it, let it be handled by the next possible
        // element as deemed by the Activity.
        if (!result) {
            result = super.onKeyDown(keyCode, e);
        }

        return result;
    }

    /**
     * wasResumed is set before updatetxt, which clears it again. During a scan updatetxt is
     * skipped, and onPostExecute rebuilds the list instead.
     */
    @Override
    protected void onResume() {

        if(qs!=null){
            qs.setVisibility((isqsenabled("qsb"))?View.VISIBLE:View.GONE);}
        // Cleared on every resume; closeapp sets it again if the chain opens another details
        // screen.
        AppSettings.closingApp =  false ;
        wasResumed = true;

        if(!loading){
            updatetxt();

        }


        super.onResume();
    }

    /**
     * Registered on many buttons but does nothing with focus changes.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }


}
