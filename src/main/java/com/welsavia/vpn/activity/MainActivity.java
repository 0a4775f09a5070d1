/*
 * Runs the main VPN screen: it fetches the server list into the database when the last fetch is
 * over two hours old, lets the user pick a server, and starts or stops an OpenVPN connection for
 * it. A connect tap goes prepareVpn, then prepareProfile, then requestVpnPermission, then
 * onActivityResult with code 70, which launches OpenVPN and saves the server as JSON so
 * isVpnActive can rebuild it later. Status broadcasts arrive through statusReceiver and
 * handleStatusIntent, which drive updateConnectionState and the status texts. The connecting flag
 * and currentServer are shared by all these paths, and resetConnectionState clears both.
 */
package com.welsavia.vpn.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.welsavia.vpn.model.Server;
import com.buzznab.vpn.com.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so it outlives this instance; it is set from the bound service's LocalBinder, and
     * stopVpn reaches the OpenVPN management interface through it.
     */
    static OpenVPNService vpnService;
    /**
     * Codes carried in Message.arg1 for messageHandler; only LOAD_ERROR and SERVERS_LOADED have a
     * case there, so the other codes change nothing on screen.
     */
    final int LOAD_ERROR = 0;
    private final int DOWNLOADING = 1;
    private final int PARSING_SERVERS = 2;
    private final int SERVERS_LOADED = 3;
    private final int LOADING_FINISHED = 4;
    private final String serverListUrl = "https://servers.example/api.php?action=get_all_servers";
    private final String vpnGateUrl = "https://www.vpngate.net/api/iphone/";
    MaterialProgressBar connectingProgress;
    /**
     * Built when the activity object is created, so its callback runs on the main looper and
     * server-list code can post UI changes through it. The code is read from arg1, and for
     * LOAD_ERROR arg2 holds a string resource id.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                case LOAD_ERROR:
                    numberProgressBar.setVisibility(View.GONE);
                    commentsText.setText(msg.arg2);
                    break;
                case SERVERS_LOADED:
                    numberProgressBar.setVisibility(View.GONE);
                    commentsText.setVisibility(View.GONE);
                    shareCard.setVisibility(View.VISIBLE);
                    connectButton.setVisibility(View.VISIBLE);
                    warningCard.setVisibility(View.VISIBLE);
                    // Both the network path and the cached path end here, so BestServerTask starts
                    // in either case.
                    new BestServerTask(MainActivity.this).execute();
                    break;
            }
            return true;
        }
    });
    boolean connecting;
    TextView connectionStatusText;
    TextView statusText;
    List<Server> servers;
    Server selectedServer;
    ImageView flagImage;
    VpnProfile vpnConfig;
    ImageButton connectButton;
    private boolean serviceBound;
    TextView countryText;
    TextView commentsText;
    RelativeLayout shareCard;
    MaterialProgressBar numberProgressBar;
    CardView warningCard;
    private ImageView securityIconOne;
    private TextView warningTextOne;
    private ImageView securityIconTwo;
    private TextView warningTextTwo;
    private boolean paused;
    private BroadcastReceiver statusReceiver;
    UnifiedNativeAd nativeAd;

    /**
     * Lowercase phrases matched against the VPN log message by findStatusIndex; a phrase's
     * position becomes the progress value, so the order of entries matters.
     */
    private final String[] statusStrings = new String[]{"dummy",
            "building configuration", "waiting for usable network", "resolving host names",
            "connecting", "waiting for server reply", "authenticating",
            "getting client configuration", "assigning ip addresses"};


    /**
     * Bound in onResume and unbound in onPause. After unbinding, vpnService keeps its last
     * reference, because onServiceDisconnected runs only when the connection to the service is
     * lost.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            vpnService = ((OpenVPNService.LocalBinder) service).getService();

            // If the user tapped connect before the bind finished, the connection starts here. A
            // VPN that is already active (as after a resume) is left running.
            if (connecting && !VpnStatus.isVPNActive()) {
                prepareVpn();
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            vpnService = null;
        }
    };
    InterstitialAd interstitialAd;

    /**
     * Menu Actions
     */
    private void rateApp() {
        // The store app's market link is tried first; the catch falls back to the web page when no
        // app handles that scheme.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store as its own document task and keep it out of this app's back
        // stack history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * VPN Management Methods
     */
    final void requestVpnPermission() {
        Log.i("mytag", "inside start vpn");
        // The server is fixed here, so a later change of selectedServer does not alter the one
        // saved as connected in onActivityResult.
        currentServer = selectedServer;
        vpnStartRequested = true;

        // VpnService.prepare returns an intent while the user must still grant VPN consent and
        // null once consent exists; the null case calls onActivityResult with code 70 and
        // RESULT_OK so both paths reach the same start code.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            VpnStatus.updateStateString(
                    "USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                startActivityForResult(intent, 70);
            } catch (ActivityNotFoundException ane) {
                // With no activity to show the consent screen, the error goes to the VPN log and
                // nothing is started.
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            onActivityResult(70, Activity.RESULT_OK, null);
        }
    }

    final void stopVpn() {
        // The profile is marked disconnected first; when no service is bound or it has no
        // management connection, only that mark is made.
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (vpnService != null && vpnService.getManagement() != null) {
            vpnService.getManagement().stopVPN(false);
        }
    }

    /**
     * Returns the index of the first phrase found in the lowercased message, or -1. Example:
     * "Connecting to server" contains "connecting", found at index 4, so the progress bar is set
     * to 4.
     */
    private int findStatusIndex(String statusMsg) {
        for (int i = 0; i < statusStrings.length; i++) {
            if (statusMsg.toLowerCase().contains(statusStrings[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ads Methods
     */
    private void placeNativeAd(View parent) {
        // The ad view is inflated without a parent and then added to the placeholder;
        // removeAllViews first keeps repeated calls from stacking ads. nativeAd must already hold
        // a loaded ad.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_large, null);
        populateAdView(nativeAd, adView);
        FrameLayout frameLayout = parent.findViewById(R.id.fl_adplaceholder);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }

    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Every asset view is registered and filled before setNativeAd is called at the end.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call-to-action is hidden with INVISIBLE, which keeps its space in the
        // layout, while a missing icon uses GONE and collapses it.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * UI Related Methods
     */
    private void updateConnectionState(VpnStatus.ConnectionStatus status) {
        switch (status) {
            // The connected UI is applied 500 ms later, when the interstitial closes, or at once
            // if no interstitial is ready.
            case LEVEL_CONNECTED:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdListener connectedUi = new AdListener() {
                            @Override
                            public void onAdClosed() {
                                connecting = false;
                                connectingProgress.setVisibility(View.INVISIBLE);

                                connectButton.setImageResource(R.drawable.ic_btn_disconnect);
                                updateSecurityState(true);
                            }
                        };
                        // When no ad is loaded, showInterstitial also requests a new one before
                        // returning false.
                        if (!showInterstitial(connectedUi)) {
                            connectedUi.onAdClosed();
                        }
                    }
                }, 500);
                // Returns instead of breaking, so statusText is not hidden by the last line;
                // handleStatusIntent makes it visible for a connected state.
                return;
            case LEVEL_NOTCONNECTED:
                connectButton.setImageResource(R.drawable.ic_btn_connect);
                updateSecurityState(false);
                connecting = false;
                break;
            // Any other level counts as in progress: the connect icon stays, the spinner shows,
            // and connecting is cleared.
            default:
                connectButton.setImageResource(R.drawable.ic_btn_connect);
                updateSecurityState(false);
                connecting = false;
                connectingProgress.setVisibility(View.VISIBLE);
                break;
        }
        // Reached only by the not-connected and in-progress cases.
        statusText.setVisibility(View.GONE);
    }

    private void updateSecurityState(boolean secure) {
        if (secure) {
            warningTextOne.setText("Your IP and network are hidden");
            warningTextTwo.setText("Your information is encrypted");
            securityIconOne.setImageResource(R.drawable.ic_security_on);
            securityIconTwo.setImageResource(R.drawable.ic_security_on);
        } else {
            warningTextOne.setText("Your IP and network are exposed to an unsafe server");
            warningTextTwo.setText("Your information is not encrypted");
            securityIconOne.setImageResource(R.drawable.ic_security_off);
            securityIconTwo.setImageResource(R.drawable.ic_security_off);
        }
    }

    /**
     * Returns true only when an ad was shown, with the given listener attached to it; otherwise a
     * fresh ad starts loading and the caller must handle the not-shown case.
     */
    private boolean showInterstitial(AdListener adListener) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(adListener);
            interstitialAd.show();
            return true;
        } else {
            // not loaded yet: request a new interstitial
            loadInterstitial();
            return false;
        }
    }

    private void setupDrawer(Toolbar toolbar) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation icon; syncState at the end sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    return;
                }

                if (newState == DrawerLayout.STATE_SETTLING) {
                    return;
                }

                if (newState == DrawerLayout.STATE_IDLE) {
                    if (connectButton.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isVpnActive()) {
                                return;
                            }
                        }
                    }, 5000);
                }
            }
        });
        toggle.syncState();
    }

    /**
     * Server List Methods
     */
    void parseServerList(String jsonString) {
        // Progress goes through messageHandler, so the screen updates on the main thread whichever
        // thread runs this parse.
        try {
            Message msgObj = new Message();
            msgObj.arg1 = PARSING_SERVERS;
            messageHandler.sendMessage(msgObj);
            // The table is emptied before parsing, so a response that fails partway leaves it
            // empty or partly filled until a later fetch succeeds.
            dbHelper.clearServers();

            // parse each server of the server list and add to the db
            JSONObject jObj = new JSONObject(jsonString);
            // Expects a top-level object with a "servers" array; each element is passed whole to
            // insertServer.
            JSONArray tempArr = jObj.getJSONArray("servers");
            Log.i("mytag", "server array length: " + tempArr.length());

            for (int i = 0; i < tempArr.length(); i++) {
                JSONObject server = tempArr.getJSONObject(i);
                dbHelper.insertServer(server, 0);
            }

            Message msgObj2 = new Message();
            msgObj2.arg1 = SERVERS_LOADED;
            messageHandler.sendMessage(msgObj2);
            // Written only after a full parse; onCreate refetches when this time is more than two
            // hours old, so a failed parse is retried on the next launch.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("lastRequestTime", System.currentTimeMillis()).apply();
        } catch (Exception e) {
            // Any failure, such as bad JSON or a missing "servers" key, reports the csv_file_error
            // string through arg2.
            e.printStackTrace();
            Message msgObj = new Message();
            msgObj.arg1 = LOAD_ERROR;
            msgObj.arg2 = R.string.csv_file_error;
            messageHandler.sendMessage(msgObj);
        }
    }

    /**
     * OpenVPN Related Methods
     */
    final void handleStatusIntent(Intent newIntent) {
        // isVpnActive may restore currentServer from preferences, which the Connected branch then
        // reads for the country name.
        if (isVpnActive()) {
            // The "status" extra must name a VpnStatus.ConnectionStatus constant; valueOf throws
            // IllegalArgumentException otherwise.
            updateConnectionState(VpnStatus.ConnectionStatus.valueOf(newIntent.getStringExtra("status")));
            String status = VpnStatus.getLastCleanLogMessage(getApplicationContext());

            // The branch is chosen by the last clean log message, not by the status extra.
            if (status.startsWith("Connected")) {
                connectionStatusText.setText("Connected to " + currentServer.getCountryName());
                statusText.setVisibility(View.VISIBLE);
                showInterstitial(new AdListener() {
                });
            } else if (status.startsWith("Waiting 2 ")) {
                statusText.setVisibility(View.GONE);
                // A message starting "Waiting 2 " stops the VPN, and one second later
                // requestVpnPermission is posted to the main looper to start again with the
                // current selectedServer and vpnConfig.
                stopVpn();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                requestVpnPermission();
                            }
                        });
                    }
                }, 1000);
            } else {
                statusText.setVisibility(View.GONE);
                final String showStatus = VpnStatus.getLastCleanLogMessage(getApplicationContext());
                connectionStatusText.setText(showStatus);
                // An unmatched message leaves the progress value as it was.
                int index = findStatusIndex(showStatus);
                if (index != -1) {
                    connectingProgress.setProgress(index);
                }
            }
        }

        // When "detailstatus" is NOPROCESS, the screen and currentServer are reset unless the VPN
        // has become active by the end of the wait.
        if (newIntent.getStringExtra("detailstatus").equals("NOPROCESS")) {
            // Checks again one second later, without blocking the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!VpnStatus.isVPNActive()) {
                        resetConnectionState();
                    }
                }
            }, 1000);
        }
    }

    /**
     * This is not a pure query. With no currentServer but an active VPN, it rebuilds the
     * server from the "lastServer" JSON preference. If none is stored, it resets the UI and stops
     * the VPN.
     */
    final boolean isVpnActive() {
        // With a known server the answer comes straight from VpnStatus.
        if (currentServer != null) {
            return VpnStatus.isVPNActive();
        }

        // there's no selected server, but VPN is active so we need to recreate the selected server from preferences
        if (VpnStatus.isVPNActive()) {
            String lastConnServerStr = PreferenceManager.getDefaultSharedPreferences(this).getString("lastServer", null);
            if (lastConnServerStr == null) {
                resetConnectionState();
                stopVpn();
                return false;
            }
            // Restores with Gson the JSON that onActivityResult wrote for request code 70.
            currentServer = new Gson().fromJson(lastConnServerStr, Server.class);
            return true;
        }

        return false;
    }

    /**
     * Initialization Methods
     */
    private void showCachedServers() {
        // Shows the same loading state as fetchServerList, then queues SERVERS_LOADED; the handler
        // runs it only after the current call returns, so the loading views show until then.
        numberProgressBar.setIndeterminate(true);
        shareCard.setVisibility(View.GONE);
        connectButton.setVisibility(View.GONE);
        warningCard.setVisibility(View.GONE);
        numberProgressBar.setVisibility(View.VISIBLE);
        commentsText.setVisibility(View.VISIBLE);

        Message msgObj = new Message();
        msgObj.arg1 = SERVERS_LOADED;
        messageHandler.sendMessage(msgObj);
    }

    final void fetchServerList() {
        numberProgressBar.setIndeterminate(true);
        shareCard.setVisibility(View.GONE);
        connectButton.setVisibility(View.GONE);
        warningCard.setVisibility(View.GONE);
        numberProgressBar.setVisibility(View.VISIBLE);
        commentsText.setVisibility(View.VISIBLE);

        // A separate OkHttp client with 60-second connect, read and write timeouts serves this
        // request.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        // The "serverListUrl" preference overrides the built-in constant, which is only the
        // default. The tag lets the networking library cancel this request by name.
        ANRequest.GetRequestBuilder requestBuilder = AndroidNetworking.get(PreferenceManager.getDefaultSharedPreferences(this).getString("serverListUrl", serverListUrl));
        requestBuilder.setTag("downloadCSV");
        requestBuilder.setPriority(Priority.MEDIUM);
        requestBuilder.setOkHttpClient(client);
        // The string response goes to ServerListCallback, which is given this activity.
        requestBuilder.build().getAsString(new ServerListCallback(this));
    }

    final Server pickRandomServer() {
        // Each stored server has equal chance; the list must not be empty, since Random.nextInt(0)
        // throws IllegalArgumentException.
        List<Server> servers = dbHelper.getServers();
        return servers.get(new Random().nextInt(servers.size()));
    }

    private void setupNavigation() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        final MenuItem alwaysOn = navigationView.getMenu().findItem(R.id.nav_alwayson);
        // The Always-On item is shown only on API level 24 (N) and above.
        alwaysOn.setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }

    private Toolbar setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbarr);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        return toolbar;
    }

    private void bindViews() {
        // All view fields are looked up first, because the setup and state checks below use them.
        numberProgressBar = findViewById(R.id.number_progress_bar);
        commentsText = findViewById(R.id.commentsText);
        shareCard = findViewById(R.id.CardViewShare);
        connectButton = findViewById(R.id.btnConnect);
        flagImage = findViewById(R.id.imageFlag);
        countryText = findViewById(R.id.textCountry);
        connectingProgress = findViewById(R.id.serverConnectingProgress);
        connectionStatusText = findViewById(R.id.tv_connection_status);
        statusText = findViewById(R.id.tv_status);
        warningCard = findViewById(R.id.cVWarning);
        warningTextOne = findViewById(R.id.tv_one);
        warningTextTwo = findViewById(R.id.tv_two);
        securityIconOne = findViewById(R.id.iv_one);
        securityIconTwo = findViewById(R.id.iv_two);

        Toolbar toolbar = setupToolbar();

        setTitle(getString(R.string.app_name));
        setupDrawer(toolbar);
        setupNavigation();

        // An interstitial starts loading early so one may be ready when a connection completes.
        loadInterstitial();

        // check if vpn is already active
        if (isVpnActive()) {
            statusText.setVisibility(View.VISIBLE);
            connectButton.setImageResource(R.drawable.ic_btn_disconnect);
            updateSecurityState(true);
            // For an active VPN the last log message decides: "Connected" shows the server,
            // "Waiting 2 " stops the VPN, and anything else is shown as it is. currentServer is
            // set here because isVpnActive returned true.
            String rawStatus = VpnStatus.getLastCleanLogMessage(getApplicationContext());
            if (rawStatus != null && rawStatus.startsWith("Connected")) {
                connectionStatusText.setText(String.format("Connected to %s", currentServer.getCountryName()));
                connectButton.setVisibility(View.VISIBLE);
            } else if (rawStatus != null && rawStatus.startsWith("Waiting 2 ")) {
                stopVpn();
            } else {
                connectionStatusText.setText(rawStatus);
            }
        } else {
            connectButton.setImageResource(R.drawable.ic_btn_connect);
            updateSecurityState(false);
            statusText.setVisibility(View.GONE);
        }
    }

    final void loadBannerAd() {
        // The banner is made visible and requested with an empty listener, so a failed load
        // changes nothing else on screen.
        AdView adView = findViewById(R.id.admob_adview);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
        });
        adView.loadAd(adRequest);
    }

    final void loadInterstitial() {
        // Each call builds a new InterstitialAd and replaces the field; the close listener set
        // here calls this method again so another ad loads after one is dismissed.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });
    }

    private boolean prepareProfile() {
        byte[] data;
        try {
            // A null selectedServer or malformed Base64 throws inside this try, and the method
            // returns false.
            data = Base64.decode(selectedServer.getConfigData(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // The decoded bytes are parsed as an OpenVPN config and turned into a VpnProfile, kept in
        // vpnConfig for VPNLaunchHelper in onActivityResult.
        ConfigParser cp = new ConfigParser();
        InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(data));
        try {
            cp.parseConfig(isr);
            vpnConfig = cp.convertProfile();
            // The profile is named after the country before it is handed to
            // ProfileManager.
            vpnConfig.mName = selectedServer.getCountryName();
            ProfileManager.getInstance(this).addProfile(vpnConfig);
            return true;
        } catch (IOException | ConfigParser.ConfigParseError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears currentServer too, so the next isVpnActive call falls back to the stored "lastServer"
     * if the VPN is still running.
     */
    private void resetConnectionState() {
        connecting = false;
        connectingProgress.setVisibility(View.INVISIBLE);
        connectionStatusText.setText(R.string.server_not_connected);
        connectButton.setImageResource(R.drawable.ic_btn_connect);
        statusText.setVisibility(View.GONE);
        updateSecurityState(false);
        currentServer = null;
    }

    /**
     * Starts a connection, from the connect button or from onServiceConnected when a tap came
     * before the bind. A profile failure hides the spinner and shows a toast; otherwise permission
     * is requested after 500 ms.
     */
    final void prepareVpn() {
        Log.i("mytag", "prepare vpn");
        connectingProgress.setVisibility(View.VISIBLE);

        if (!prepareProfile()) {
            connectingProgress.setVisibility(View.INVISIBLE);
            Toast.makeText(this, getString(R.string.server_error_loading_profile), Toast.LENGTH_SHORT).show();
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestVpnPermission();
            }
        }, 500);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_speedtest) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (id == R.id.nav_checkip) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (id == R.id.nav_rate) {
            rateApp();

        } else if (id == R.id.nav_aboutus) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (id == R.id.nav_share) {
            try {
                // The text is shared through a chooser; any exception while starting it is caught
                // and ignored.
                String shareBody = "" + getString(R.string.app_name) + " is world best vpn app its Super Faster Free VPN Unlimited Proxy Server lifetime free access https://play.google.com/store/apps/details?id=com.example.vpn";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "share app");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                MainActivity.this.startActivity(Intent.createChooser(sharingIntent, "choose one"));
            } catch (Exception e) {
            }
        } else if (id == R.id.nav_alwayson) {
            // "firstConnected" is set in onActivityResult after the first start; before that the
            // dialog only says one connection is needed.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("firstConnected", false)) {
                new AlertDialog.Builder(this).setTitle("Always-On VPN").setMessage("Now you can make VPN connection persistent even after reboot.\nTo do so, open system VPN Settings, tap the gear icon for " + getString(R.string.app_name) + " app and turn Always-On option on")
                        .setPositiveButton("VPN Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Opens the system VPN list; if no activity handles it, a
                                    // toast gives the menu path instead.
                                    Intent intent = new Intent(Settings.ACTION_VPN_SETTINGS);
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(MainActivity.this, "Open settings - network & Internet - advanced - VPN", Toast
                                            .LENGTH_LONG).show();
                                }
                            }
                        }).setNegativeButton("Close", null).show();
            } else {
                new AlertDialog.Builder(this).setTitle("Always-On VPN").setMessage("Now you can make VPN connection persistent even after reboot.\nYou need to connect to VPN at least once to enable this setting.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        }

        // The drawer closes after every item, and returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result resets the connection UI, whether VPN consent was declined or a server
        // pick was cancelled.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101 && data != null) {
                // Request 101 carries the chosen Server in the "server" extra. The flag is found
                // by the lowercased country code, so "US" looks up a drawable named "us";
                // getIdentifier returns 0 when none exists.
                selectedServer = (Server) data.getSerializableExtra("server");
                flagImage.setImageResource(getResources().getIdentifier(selectedServer.getCountryCode().toLowerCase(), "drawable", getPackageName()));
                countryText.setText(selectedServer.getCountryName());
            } else if (requestCode == 70) {
                // Request 70 means VPN consent is granted: OpenVPN starts with the profile from
                // prepareProfile, and currentServer is saved as JSON under "lastServer" for
                // isVpnActive to restore.
                VPNLaunchHelper.startOpenVpn(vpnConfig, getBaseContext());
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("firstConnected", true).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("lastServer", new Gson().toJson(currentServer)).apply();
            }
        } else {
            resetConnectionState();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first launch the activity opens StepActivity and finishes without building its UI or
        // registering statusReceiver.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_first_launch", true)) {
            startActivity(new Intent(this, StepActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_main_2);
            loadBannerAd();
            MobileAds.initialize(this, getString(R.string.admob_app_id));
            bindViews();
            long lastRequestTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("lastRequestTime", 0);
            // 7200000 ms is two hours; an older or absent lastRequestTime (default 0) starts a
            // network fetch, otherwise the stored servers are used.
            if (System.currentTimeMillis() - lastRequestTime > 7200000) {
                fetchServerList();
            } else {
                showCachedServers();
            }

            shareCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    ServerListDialogFragment modalBottomSheet = new ServerListDialogFragment();
                    modalBottomSheet.show(fragmentManager, ServerListDialogFragment.TAG);
                }
            });

            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap stops an active VPN, or cancels an attempt in progress on screen only
                    // with no stop call, or starts a new attempt with connecting set so
                    // onServiceConnected can also start it.
                    Log.i("mytag", "" + connecting);
                    if (isVpnActive()) {
                        resetConnectionState();
                        stopVpn();
                        return;
                    }
                    if (connecting) {
                        connecting = false;
                        connectingProgress.setVisibility(View.INVISIBLE);
                        statusText.setVisibility(View.GONE);
                        connectionStatusText.setText(R.string.server_not_connected);
                        connectButton.setImageResource(R.drawable.ic_btn_connect);
                    } else {
                        connecting = true;
                        prepareVpn();
                    }
                }
            });

            statusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) return;
                    handleStatusIntent(intent);
                }
            };

            // Listens for the OpenVPN status broadcast and stays registered until onDestroy.
            registerReceiver(statusReceiver, new IntentFilter("de.blinkt.openvpn.VPN_STATUS"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wrapped in a try because on the first-launch path the receiver was never registered, and
        // unregisterReceiver throws for an unknown receiver.
        try {
            unregisterReceiver(statusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // serviceBound holds bindService's result, so unbindService runs only after a successful
        // bind.
        if (serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        Intent vpnServiceIntent = new Intent(this, OpenVPNService.class);
        vpnServiceIntent.setAction("de.blinkt.openvpn.START_SERVICE");
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected fires later,
        // asynchronously.
        serviceBound = bindService(vpnServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // check if vpn is already active
        if (isVpnActive()) {
            statusText.setVisibility(View.VISIBLE);
            Log.i("mytag", "check status true");
            connectionStatusText.setVisibility(View.VISIBLE);
            connectButton.setVisibility(View.VISIBLE);
            // Setting connecting here, with the isVPNActive check in onServiceConnected, keeps the
            // bind from starting a second connection.
            connecting = true;
            // Rechecks one second later, without blocking the main thread, whether the VPN is
            // still active.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isVpnActive()) {
                        currentServer = null;
                        connecting = false;
                        connectButton.setImageResource(R.drawable.ic_btn_connect);
                        updateSecurityState(false);
                        connectionStatusText.setText(R.string.server_not_connected);
                        statusText.setVisibility(View.GONE);
                    }
                }
            }, 1000);
        } else {
            Log.i("mytag", "check status false");
            // Without an active VPN the screen goes back to disconnected and any pending attempt
            // flag is cleared.
            connecting = false;
            statusText.setVisibility(View.GONE);
            connectButton.setImageResource(R.drawable.ic_btn_connect);
            updateSecurityState(false);
            connectionStatusText.setText(R.string.server_not_connected);
        }
    }
}
