/*
 * Lists the apps that have a launcher entry in a grid, split into user and system sections with a
 * header row before each, and opens the system app-details settings page when an app is tapped.
 * AppLoadTask queries the package manager off the UI thread, fills the shared appList field and
 * progress counters, then calls populateAppList on the UI thread to build the grid and the count
 * text. onCreate binds the views, detects TV features, and sets up analytics and the interstitial
 * before it starts the first load. After that, the refresh button starts a new load only while
 * isLoading is false. Fixed buttons launch companion packages, or open a store page when a package
 * has no launch intent.
 */
package io.github.melmerex.bapl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements AppsAdapter.AppClickListener so that the adapter built in populateAppList reports
 * taps to onAppClick.
 */
public class AllAppsList extends Activity implements AppsAdapter.AppClickListener
{
    /**
     * oabDisableButton and oabEnableButton work as a pair: their listeners hide or show the oab
     * layout and show only the button that reverses the change.
     */
    ImageButton oabDisableButton;
    ImageButton oabEnableButton;
    // Firebase Analytics instance.
    FirebaseAnalytics analytics;
    TextView mainText;
    RecyclerView recyclerView;
    InterstitialAd interstitialAd;
    Bundle bundle;
    /**
     * Holds the header rows and the app entries in display order; each AppLoadTask run replaces it
     * with a fresh list on the worker thread.
     */
    List<AppInfo> appList;
    public String firstTimeKey="WFirstTime";
    int resetCounter=0;
    /**
     * Read by the refresh button so that a second AppLoadTask is not started while one is running.
     */
    Boolean isLoading=false;
    /**
     * processedApps counts entries across both query passes. launcherAppTotal keeps the size of
     * the first query so the second pass can add it to its denominator.
     */
    int processedApps=0, launcherAppTotal =0;
    /**
     * An app counts as a system app when its ApplicationInfo flags have the FLAG_SYSTEM bit set;
     * loadInstalledApps uses this to pick the section.
     */
    private static boolean isSystemApp(ApplicationInfo pInfo) {
        return ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }
    /**
     * Defaults to false (TV layout); onCreate sets it before the first load, and both
     * getColumnCount and AppsAdapter read it.
     */
    boolean nonTvDevice=false;
    public int getColumnCount(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Columns are 90dp wide when nonTvDevice is set, 180dp otherwise; never fewer than two.
        if (nonTvDevice) {
            // The width in dp is divided by the column width. For example, 1920 px at density 2 is
            // 960 dp, and 960 / 180 gives 5 columns, or 10 when nonTvDevice is set.
            int width = (int) (displayMetrics.widthPixels / ( (displayMetrics.density) * 90));
            // A narrow screen can round down to fewer than two columns: 150 dp divided by 90 is 1,
            // so it becomes 2.
            if (width < 2) width = 2;
            return width;
        } else {
            int width = (int) (displayMetrics.widthPixels / (  (displayMetrics.density) * 180));
            if (width < 2) width = 2;
            return width;
        }
    }
    AppsAdapter adapter;
    void populateAppList() {
        // A new layout manager and a new adapter are created on every load, so the column count is
        // recomputed on each refresh.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), getColumnCount(getApplicationContext())));
        adapter = new AppsAdapter(getApplicationContext(), appList,nonTvDevice);
        adapter.setAppClickListener(this);
        recyclerView.setAdapter(adapter);
        if(appList.size()>0)
        {
            // The list always holds two header rows, so they are left out of the count: 10 user
            // apps and 30 system apps give 42 entries and the text "40 App(s) installed".
            mainText.setText(String.format(Locale.getDefault(), "%d",appList.size()-2));
            mainText.append(" App(s) installed");
        }
        else
        {
            mainText.setText("No user installed apps found.\nPress back to exit.");
        }


    }

    @Override
    public void onAppClick(View v, int position) {
        analytics.logEvent("aASelected",null);
        String ts="";
        // Header rows have an empty packageName, so tapping one only shows a toast instead of
        // opening settings.
        if(!appList.get(position).packageName.equals(""))
        {
            Intent intent=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", appList.get(position).packageName, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            ts=appList.get(position).packageName;
        }
        else
        {
            // For a header labelled "5 User Apps" the toast reads "5 User Apps are listed below.".
            ts=appList.get(position).label+" are listed below.";
        }
        Toast.makeText(this, ts, Toast.LENGTH_SHORT).show();
    }
    void launchApp(String pckg){
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which sends control to the store branch.
        Intent LaunchIntent = getPackageManager()
                .getLaunchIntentForPackage(pckg);
        if(LaunchIntent!=null)
        {
            startActivity(LaunchIntent);
        }
        else{
            // Not installed: open its page in the Amazon Appstore.
            try {
                Intent i = new Intent();
                i.setPackage("com.amazon.venezia");
                // The explicit component points at the Amazon Appstore details screen. If that
                // activity does not exist, startActivity throws, and the catch below falls back to
                // other intents.
                i.setComponent(ComponentName.unflattenFromString("com.amazon.venezia/com.amazon.venezia.details.AppDetailsActivity"));
                i.setData(Uri.fromParts("application", pckg, null));
                i.putExtra("asin", "");
                i.putExtra("packageName", pckg);
                AllAppsList.this.startActivity(i);
            } catch (Exception e) {
                analytics.logEvent("Failed_AppStoreLaunch",null);
                // Default method
                Intent intent = null;
                // On a device that reports either TV feature, an installed app with only a
                // leanback entry gets no ordinary launch intent, so its leanback launch intent is
                // tried before the market link.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    if(getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")||getPackageManager().hasSystemFeature("android.hardware.type.television"))
                        intent = getPackageManager().getLeanbackLaunchIntentForPackage(pckg);
                }
                if(intent == null)
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pckg));

                try{
                    startActivity(intent);
                }
                catch(ActivityNotFoundException e2) {
                    analytics.logEvent("NoAppStore",null);
                    Toast.makeText(this, "No AppStore Found.", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_apps_list);

        // nonTvDevice is true only when neither TV feature is reported. It selects the column width
        // in getColumnCount and is passed to AppsAdapter.
        if(!(getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")||getPackageManager().hasSystemFeature("android.hardware.type.television")))
        {
            nonTvDevice=true;
        }
        //<Firebase Analytics>Register instance of Firebase Analytics.
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());

        // This bundle carries the AdMob "npa" extra. onAdClosed reuses it, so every later ad
        // request keeps the same setting.
        bundle=new Bundle();
        bundle.putString("npa", "1");
        //AdMob Interstitial
        //<AdMob>
        //Initialize AdMob and set App Id
        MobileAds.initialize(getApplicationContext(),"ca-app-pub-0000000000000000~0000000000");
        //Create instance of Interstitial Ad
        interstitialAd=new InterstitialAd(getApplicationContext());
        //Set ad unitid
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        //Configure request Ad to limit the ad suitably Add bundle for "Do not sell personal information"
        AdRequest gar = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                .build();
        //Request ad
        interstitialAd.loadAd(gar);
        //Register listener for events
        interstitialAd.setAdListener(new AdListener() {


            @Override
            public void onAdLoaded() {
                //Ad's loaded, then log "Ad_Loaded"
                analytics.logEvent("Ad_Loaded",null);

            }

            @Override
            public void onAdFailedToLoad(int i) {
                analytics.logEvent("Ad_FailedToLoaded",null);

            }

            @Override
            public void onAdOpened() {
                analytics.logEvent("Ad_Opened",null);
            }



            // Reloading here, with the same extras bundle, gives onResume a loaded ad to show the
            // next time the activity comes back to the foreground.
            @Override
            public void onAdClosed() {
                // Request the next ad.
                if(interstitialAd!=null)
                    interstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build());
            }

            @Override
            public void onAdLeftApplication() {

            }
        });
        mainText = (TextView) findViewById(R.id.maintxt);
        recyclerView = (RecyclerView) findViewById(R.id.rvApps);
        // Declared final so the two anonymous listeners below can capture the layout they toggle.
        final LinearLayout olib=(LinearLayout)findViewById(R.id.oab);
        oabDisableButton=(ImageButton)findViewById(R.id.oabd);
        // This listener refers to oabEnableButton, which is only assigned further down; that works
        // because a click can only arrive after onCreate has finished.
        oabDisableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                olib.setVisibility(View.GONE);
                oabEnableButton.setVisibility(View.VISIBLE);
            }
        });
        oabEnableButton = (ImageButton)findViewById(R.id.oabe);
        oabEnableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                olib.setVisibility(View.VISIBLE);
                oabEnableButton.setVisibility(View.GONE);
                analytics.logEvent("OADEnabled",null);
            }
        });

        // The same Button variable is reused for every button below; each listener is bound before
        // the variable is reassigned.
        Button b=(Button)findViewById(R.id.refresh);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoading) {
                    // The string argument is not read by AppLoadTask; it only fills the varargs
                    // call.
                    new AppLoadTask().execute(new String[]{""});
                }
            }
        });
        // Each of these buttons passes a fixed package to launchApp and logs the same event name,
        // whatever the package.
        b=(Button)findViewById(R.id.cal);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("io.github.example.tvcalendar");
                analytics.logEvent("App_GTI",null);
            }
        });
        b=(Button)findViewById(R.id.memon);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("io.github.example.memorycleaner");
                analytics.logEvent("App_GTI",null);

            }
        });
        b=(Button)findViewById(R.id.tvtime);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("io.github.example.tvtime");
                analytics.logEvent("App_GTI",null);

            }
        });
        b=(Button)findViewById(R.id.takenotes);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("io.github.example.kagaz");
                analytics.logEvent("App_GTI",null);

            }
        });
        b=(Button)findViewById(R.id.nst);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("io.github.example.mynetspeedtest");
                analytics.logEvent("App_GTI",null);

            }
        });
        b=(Button)findViewById(R.id.opendevmenu);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("io.github.example.devmenushortcut");
                analytics.logEvent("App_GTI",null);

            }
        });
        b=(Button)findViewById(R.id.opennotificationcentre);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("io.github.example.quicknotification");
                analytics.logEvent("App_GTI",null);

            }
        });

        b=(Button)findViewById(R.id.ql);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("io.github.example.quicklaunch");
                analytics.logEvent("App_GTI",null);

            }
        });
        b=(Button)findViewById(R.id.myip);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("io.github.example.myip");
                analytics.logEvent("App_GTI",null);
            }
        });
        b=(Button)findViewById(R.id.calc);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("io.github.example.calculator");
                analytics.logEvent("App_GTI",null);
            }
        });

        b=(Button)findViewById(R.id.alm);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("io.github.example.teave");
                analytics.logEvent("App_GTI",null);
            }
        });
        b=(Button)findViewById(R.id.bapl);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("io.github.example.bapl");
                analytics.logEvent("App_GTI",null);
            }
        });
        b=(Button)findViewById(R.id.wfm);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("io.github.example.wirelessexplorer");
                analytics.logEvent("App_GTI",null);
            }
        });
        b=(Button)findViewById(R.id.fx);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("example.apps.filexplorer");
                analytics.logEvent("App_GTI",null);
            }
        });
        b=(Button)findViewById(R.id.mywifi);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("io.github.example.mywifi");
                analytics.logEvent("App_GTI",null);
            }
        });
        //load apps first time here during startup
        new AppLoadTask().execute(new String[]{""});
    }
    @Override
    protected void onResume() {

        super.onResume();

        resetCounter=0;
        // Shown on every resume once an ad has loaded, including when returning from the settings
        // page that onAppClick opens.
        if(interstitialAd.isLoaded())
            interstitialAd.show();
    }



    /**
     * A raw AsyncTask, so its callbacks take Object arrays. The String[] passed to execute and the
     * Integer[] passed to publishProgress arrive as those same arrays, which lets the casts in
     * doInBackground and onProgressUpdate succeed.
     */
    private class AppLoadTask extends AsyncTask {
        List<AppInfo> systemApps;
        List<AppInfo> userApps;
        ProgressDialog progressDialog;
        /**
         * Runs on the worker thread; its "Executed" result reaches onLoadComplete through
         * onPostExecute.
         */
        protected String runBackgroundWork(String... params){
            loadInstalledApps();
            return "Executed";

        }
        /**
         * Rebuilds appList from the package manager in two passes (launcher activities, then
         * leanback ones on devices without a touchscreen) and reports progress after each entry.
         */
        void loadInstalledApps() {
            // Fresh lists on every run, so entries from a previous load are never carried over.
            appList = new ArrayList<>();
            userApps = new ArrayList<>();
            systemApps = new ArrayList<>();
            processedApps = 0;
            //<get Apps>
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> launcherApps = getPackageManager().queryIntentActivities(mainIntent, 0);
            // Saved so that the leanback pass can report progress out of the combined total of
            // both queries.
            launcherAppTotal =launcherApps.size();
            for (ResolveInfo appInf : launcherApps) {
                processedApps++;
                // Sends the count so far and the total for this pass; updateProgress turns these
                // into a percentage on the UI thread.
                publishProgress(new Integer[]{processedApps, launcherApps.size()});
                ApplicationInfo app = appInf.activityInfo.applicationInfo;
                // A package with several launcher activities, or one found by both queries, is
                // listed once: both lists are scanned by packageName before adding.
                boolean notYetListed=true;
                for (AppInfo myappInfo:userApps)
                    if (myappInfo.packageName.equals(app.packageName))
                        notYetListed = false;
                for (AppInfo myappInfo:systemApps)
                    if (myappInfo.packageName.equals(app.packageName))
                        notYetListed = false;
                if (notYetListed) {
                    boolean system = isSystemApp(app);

                    if (!system) {
                        AppInfo appInfo = new AppInfo();

                        appInfo.label = getPackageManager().getApplicationLabel(app).toString();
                        appInfo.packageName = app.packageName;
                        appInfo.type = "User";
                        userApps.add(appInfo);

                    }
                    else {
                        AppInfo appInfo = new AppInfo();
                        appInfo.label = getPackageManager().getApplicationLabel(app).toString();
                        appInfo.packageName = app.packageName;
                        appInfo.type = "System";
                        systemApps.add(appInfo);
                    }
                }
            }
            //Route support for TV: without a touchscreen, also list leanback launcher apps.

            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);

                List<ResolveInfo> list;
                list = getPackageManager().queryIntentActivities(mainIntent, 0);

                for (ResolveInfo appInf : list) {
                    processedApps++;
                    // The denominator covers both passes, so progress keeps rising. With 120
                    // launcher entries and 30 leanback entries, the first leanback entry reports
                    // 121 of 150.
                    publishProgress(new Integer[]{processedApps, launcherAppTotal + list.size()});
                    ApplicationInfo app = appInf.activityInfo.applicationInfo;
                    boolean notYetListed=true;
                    for (AppInfo myappInfo:userApps)
                        if (myappInfo.packageName.equals(app.packageName))
                            notYetListed = false;
                    for (AppInfo myappInfo:systemApps)
                        if (myappInfo.packageName.equals(app.packageName))
                            notYetListed = false;
                    if (notYetListed) {
                        boolean system = isSystemApp(app);
                        if (!system) {
                            AppInfo appInfo = new AppInfo();

                            appInfo.label = getPackageManager().getApplicationLabel(app).toString();
                            appInfo.packageName = app.packageName;
                            appInfo.type = "User";
                            userApps.add(appInfo);

                        }
                        else {
                            AppInfo appInfo = new AppInfo();
                            appInfo.label = getPackageManager().getApplicationLabel(app).toString();
                            appInfo.packageName = app.packageName;
                            appInfo.type = "System";
                            systemApps.add(appInfo);
                        }
                    }
                }

            }
            //Route support for TV End

            AppInfo sectionHeaders=new AppInfo();
            // The header label carries the section size, for example "12 User Apps", and its empty
            // packageName marks it as a header for onAppClick.
            sectionHeaders.label=userApps.size()+" User Apps";
            sectionHeaders.packageName="";
            sectionHeaders.type="";
            appList.add(sectionHeaders);
            appList.addAll(userApps);
            sectionHeaders=new AppInfo();
            sectionHeaders.label=systemApps.size()+" Sys Apps";
            sectionHeaders.packageName="";
            sectionHeaders.type="";
            appList.add(sectionHeaders);
            appList.addAll(systemApps);
            // addAll has already copied the references into appList, so clearing these temporary
            // lists leaves the displayed entries intact.
            userApps.clear();
            systemApps.clear();


            //</get Apps>


        }
        /**
         * Runs on the UI thread through onPostExecute. The dialog is dismissed first, then
         * populateAppList binds the new appList to a new adapter.
         */
        protected void onLoadComplete(String response){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AllAppsList.this.isLoading = false;
                }
            });
        /*
         Since the data is loaded now,
         Show it to user.
        */

            progressDialog.dismiss();
            populateAppList();

        }


        protected void updateProgress(Integer... progress)
        {
            // Converts the pair into a percentage with integer division: 45 of 150 gives 4500 /
            // 150 = 30.
            progressDialog.setProgress(progress[0] * 100 / progress[1]);
        }
        @Override
        protected Object doInBackground(Object[] strings) {
            // The cast holds because the array given to execute was created as a String[].
            return runBackgroundWork((String[])strings);
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoadComplete((String)o);
        }

        @Override
        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AllAppsList.this.isLoading = true;
                }
            });
            progressDialog = new ProgressDialog(AllAppsList.this);
            //creates a new loading dialog
            progressDialog.setMax(100);//loading dialog has max value
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//style
            // Not cancelable, so the user cannot dismiss the dialog and interact with the list
            // while it is being rebuilt.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // The values array is the Integer[] created in loadInstalledApps, so this cast holds.
            updateProgress((Integer[])values);
        }

    }




}
