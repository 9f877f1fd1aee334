/*
 * Runs speaker onboarding. On create it scans Bluetooth LE for devices whose names start with SL1
 * and, in parallel, browses mDNS for speakers already on the network. Two different mDNS hosts are
 * saved as left and right; if no Bluetooth choice has been made yet, the app jumps straight to
 * left/right identification. Otherwise the scan result picks a screen. After the user enters Wi-Fi
 * credentials, each chosen speaker is connected over GATT in turn and sent station settings
 * through a BlufiClient, while a 90-second watchdog guards the whole exchange.
 */
package com.quavorio.soundsteer.sl.ui.speaker_setup;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import blufi.espressif.BlufiCallback;
import blufi.espressif.BlufiClient;
import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.params.BlufiParameter;
import blufi.espressif.response.BlufiScanResult;
import blufi.espressif.response.BlufiStatusResponse;
import blufi.espressif.response.BlufiVersionResponse;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.io.BaseEncoding;
import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.SoundSteerApp;
import com.quavorio.soundsteer.sl.api.HttpClient;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.BaseActivity;
import com.quavorio.soundsteer.sl.ui.SoftAP.FindYourSpeakerActivity;
import com.quavorio.soundsteer.sl.ui.channel_selection.LRIdentificationActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import io.reactivex.disposables.CompositeDisposable;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import libs.espressif.net.NetUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import retrofit2.Retrofit;

/**
 * The Wi-Fi form reports submitted credentials through onConfigRequested and its back button
 * through onFragmentBackBtnPressed. Speakers are connected one at a time, in the order of
 * deviceList.
 */
public class SpeakerSetUpActivity extends BaseActivity implements WifiConfigFragment.WifiChangeListener {

    //region fields
    private static final String TAG = "device_on_board";
    /**
     * Request code for the system enable-Bluetooth prompt. onActivityResult matches it to run
     * setUpBTConnection again once the user agrees.
     */
    private static final int REQUEST_ENABLE_BT = 12389;

    // UUIDs for UART service and associated characteristics.
    public static final UUID UUID_SERVICE = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    /**
     * onServicesDiscovered requires both characteristics inside UUID_SERVICE and disconnects if
     * either is absent. They are handed to BlufiClient as its outgoing and incoming channels.
     */
    public static final UUID UUID_WRITE_CHARACTERISTIC = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFICATION_CHARACTERISTIC = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");

    private static final int MY_PERMISSIONS_REQUEST = 12390;
    /**
     * Used as the MTU request when no value is stored under PREF_SETTINGS_KEY_MTU_LENGTH. The
     * request is made once services are found, and a refusal is only logged.
     */
    public static final int DEFAULT_MTU_LENGTH = 128;
    public static final String PREF_SETTINGS_KEY_MTU_LENGTH = "esp_settings_mtu_length";
    /**
     * addDevice drops every scan result whose name lacks this prefix. A null name becomes the
     * string "null" and is dropped too.
     */
    public static final String BLE_NAME_PREFIX = "SL1";

    //Scan lasts for duration of 20 seconds. Scan details are logged with the "device_on_board" tag.

    private final static long SCAN_PERIOD = 20000;
    /**
     * Length of the rescan started by the Next button: 10 s, against 20 s for the first scan.
     */
    private final static long SCAN_NEXT = 10000;
    /**
     * Accepted devices, unique by name, in order of discovery; their index order is the order
     * connectGattCount connects them. addDevice creates the list before filtering, so null means
     * no scan result arrived at all, while an empty list means results arrived but none matched.
     */
    private ArrayList<BluetoothDevice> deviceList;
    /**
     * Both scanners report into mScanCallback, so stopScan must be given that same callback.
     */
    private BluetoothLeScanner scanner, scannerForNext;

    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothAdapter bluetoothAdapterforNext = null;

    //Progressbar
    @BindView(R.id.lottieflContainer) View lottie_progress_bar;
    private FrameLayout item = null;
    private View child = null;

    /**
     * When true, checkSta replaces the SSID sent to the speaker with the Base64 of its UTF-8
     * bytes. The password is sent unchanged.
     */
    public static boolean isEncoded = true;

    private int mConnectionState = STATE_DISCONNECTED;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private ProgressDialog progressDialog;
    private BluetoothGatt bluetoothGatt = null;

    /**
     * Rebuilt for every connection in onServicesDiscovered, which closes the previous one first;
     * disconnectGatt closes it and sets it to null. GATT write and notify callbacks are forwarded
     * to it.
     */
    public BlufiClient mBlufiClient = null;
    @BindView(R.id.textViewConnecting)
    TextView textViewConnecting;
    @BindView(R.id.imageViewLogoBlinkable)
    ImageView imageViewLogo;
    @BindView(R.id.imageViewWifiConnectBlinkable)
    ImageView imageViewWifi;

    @BindView(R.id.viewMainContent)
    View viewMainContent;
    @BindView(R.id.viewSetupParent)
    View viewSetupParent;
    @BindView(R.id.frameLayoutSetUp)
    FrameLayout frameLayout;
    @BindView(R.id.viewMainLoading)
    View viewMainLoading;
    @BindView(R.id.textViewTitleConnecting)
    TextView textViewTitle;
    @BindView(R.id.webViewSetup)
    WebView webViewSetup;
    @BindView(R.id.webViewSetupWifi)
    WebView webViewSetupWifi;
    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;
    /**
     * Filled by onConfigRequested and empty before that. checkSta refuses an empty SSID, and the
     * error screens receive it as an extra.
     */
    private String ssid = "";
    private String password = "";
    /**
     * The fragment that showFragment will display. A null value means the main content is showing;
     * showContent and showBTContent reset it.
     */
    private Fragment fragment;
    //endregion

    private int deviceCount;
    private boolean mdnsServiceFound = false;



    @BindView(R.id.relAnimationBox1)
    RelativeLayout relAnimationBox1;
    @BindView(R.id.relAnimationBox2)
    RelativeLayout relAnimationBox2;

    @BindView(R.id.image_ring)
    ImageView imageRing;
    @BindView(R.id.image_ring2)
    ImageView imageRing2;
    @BindView(R.id.image_ring3)
    ImageView imageRing3;
    @BindView(R.id.image_ring4)
    ImageView imageRing4;
    @BindView(R.id.image_ring5)
    ImageView imageRing5;
    @BindView(R.id.image_ring6)
    ImageView imageRing6;
    @BindView(R.id.image_ring7)
    ImageView imageRing7;
    @BindView(R.id.image_ring8)
    ImageView imageRing8;
    /**
     * Set by the Next rescan. It stops addDevice from ending the scan early at two devices, so the
     * 10-second timer decides the outcome instead.
     */
    private boolean scanOnNext = false;
    /**
     * mHandler holds the 20-second first-scan timeout and mHandlerforNext the 10-second rescan
     * timeout. connectGattCountHandler holds the 90-second watchdog. saveServiceInfo sets mHandler
     * to null once two mDNS hosts are found.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()),
            mdnsHandler = new Handler(Looper.getMainLooper()),
            mHandlerforNext = new Handler(Looper.getMainLooper()),
            connectGattCountHandler,
            mdnsDiscoverHandler;

    /**
     * Both scan timers set this to true before testing it, so each of them always reaches
     * showFragment. addDevice also sets it when the first scan reaches two devices.
     */
    private boolean isScanCompleted = false;
    /**
     * Counts devices accepted in the current scan and is reset by onStop and by the rescan. At two
     * during the first scan, addDevice ends scanning.
     */
    private int count = 0;
    private String deviceName = "";
    private NsdManager.DiscoveryListener mDiscoveryListener;
    private NsdManager mNsdManager;
    private WifiManager mWifiManager;
    private List<android.net.wifi.ScanResult> mWifiList;
    /**
     * leftJson is the first resolved service. rightJson is the first later one whose host address
     * differs from leftJson's.
     */
    private NsdServiceInfo leftJson, rightJson;
    CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Set when an mDNS pair sends the user to left/right identification. From then on showFragment
     * does nothing, so a late Bluetooth outcome cannot cover that screen.
     */
    private boolean isSweetSpotMode = false;
    /**
     * Handles to the two startup tasks, cancelled and set to null once Bluetooth or mDNS makes the
     * other path unnecessary.
     */
    private AsyncTask bluetoothSetup, mdnsSetup;
    private CompositeDisposable compositeDisposableOne = new CompositeDisposable();
    private CompositeDisposable compositeDisposableTwo = new CompositeDisposable();
    //Vars
    private PreferenceManager sharedPreferences;
    private ServiceInfo serviceInfoLeft;
    private ServiceInfo serviceInfoRight;
    private Retrofit retrofitOne;
    private Retrofit retrofitTwo;
    /**
     * Markers compared against the station BSSID field of a status response whose connection
     * status is not zero. These three keep errorCode at 0 for WifiNotConnectedActivity, and any
     * other value gives -1.
     */
    private final static String ERROR_UNKNOWN_ERROR = "000000000000";
    private final static String ERROR_WRONG_PASSWORD = "010000000000";
    private final static String ERROR_AP_NOT_FOUND = "020000000000";
    /**
     * Set on the first GATT connection and never cleared. After that, later disconnects no longer
     * add the debug "BLE DisConnected" message.
     */
    private boolean isConnected;
    /**
     * Becomes non-null once the Bluetooth path holds its speakers: more than two found, or exactly
     * two on a rescan. saveServiceInfo opens left/right identification only while this is still
     * null.
     */
    private String btDevices = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before anything below touches them; showWebView on the next lines
        // already uses bound fields.
        setContentView(R.layout.activity_speaker_set_up);
        ButterKnife.bind(SpeakerSetUpActivity.this);
        // Box 1 holds the searching rings and box 2 the connecting view; onConfigRequested swaps
        // them.
        relAnimationBox1.setVisibility(View.VISIBLE);
        relAnimationBox2.setVisibility(View.GONE);
        showWebView();
        Log.d("device_on_board", "Anurag: showing web View");

        // Fetched before the background tasks start, because their callbacks read and write it.
        sharedPreferences = PreferenceManager.getInstance(getApplicationContext());

        Log.d("device_on_board", "Anurag: settingup BT connection");
        // The pool executor lets the Bluetooth and mDNS tasks run at the same time. Plain execute
        // would queue them on AsyncTask's serial executor, one after the other.
        bluetoothSetup = new SetUpBTConnection().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mdnsSetup = new InitMdnsDiscovery().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Reads any left/right pair already saved and builds HTTP clients for it.
        init();
        setAnimation(imageViewLogo);
        setAnimation(imageViewWifi);
        setAnimation(textViewConnecting);

        // Starts analytics and crash reporting each time the activity is created.
        AppCenter.start(getApplication(), "YOUR_APP_CENTER_SECRET",
                Analytics.class, Crashes.class);


        // Rings 1–4 slide as two right/left pairs; rings 5–8 repeat the pattern below.
        Animation slideRight = AnimationUtils.loadAnimation(this, R.anim.slide_right);
        Animation slideRight2 = AnimationUtils.loadAnimation(this, R.anim.slide_right2);
        imageRing.startAnimation(slideRight);
        imageRing2.startAnimation(slideRight2);


        Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        Animation slideLeft2 = AnimationUtils.loadAnimation(this, R.anim.slide_left2);
        imageRing4.startAnimation(slideLeft2);
        imageRing3.startAnimation(slideLeft);


        // Loaded again so rings 5–8 get their own Animation objects instead of sharing the ones
        // already running on rings 1–4.
        slideRight = AnimationUtils.loadAnimation(this, R.anim.slide_right);
        slideRight2 = AnimationUtils.loadAnimation(this, R.anim.slide_right2);
        imageRing5.startAnimation(slideRight);
        imageRing6.startAnimation(slideRight2);


        slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        slideLeft2 = AnimationUtils.loadAnimation(this, R.anim.slide_left2);
        imageRing7.startAnimation(slideLeft);
        imageRing8.startAnimation(slideLeft2);

    }

    /**
     * Shows a dark full-screen overlay and inflates the loading animation into flContainer. Each
     * call adds a new child and keeps a reference only to the newest one, which is what
     * hideLottieAnimation removes.
     */
    public void showLottieAnimation() {
        Log.d("anurag lottei", "in startLottieAnimation");

        lottie_progress_bar.setVisibility(View.VISIBLE);
        lottie_progress_bar.setBackgroundColor(Color.parseColor("#233245"));
        item = (FrameLayout) findViewById(R.id.flContainer);
        child = getLayoutInflater().inflate(R.layout.loading_lottie, null, false);
        item.addView(child);

    }

    /**
     * Returns at once if the overlay was never shown. Otherwise the overlay is removed 500 ms
     * later on the main thread.
     */
    public void hideLottieAnimation() {
        if (item == null || child == null)
            return;

        final Handler finalHandler = new Handler(Looper.getMainLooper());
        finalHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lottie_progress_bar.setVisibility(View.GONE);
                item.removeView(child);
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Releases everything that could still call back after the screen leaves: both scans, the GATT
     * link and BlufiClient, mDNS discovery and pending timers. Every stop also marks setup as
     * done, which saveSpeakerConfig and saveServiceInfo check together with soft-AP mode.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "SpeakerSetUpActivity onStop");
        deviceList = null;
        count = 0;


        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }

        if (scannerForNext != null) {
            scannerForNext.stopScan(mScanCallback);
        }

        disconnectGatt();

        //mdns
        if (mNsdManager != null) {
            // Stopping discovery needs the same listener that started it, so the listener is
            // cleared only afterwards.
            mNsdManager.stopServiceDiscovery(mDiscoveryListener);
        }
        mDiscoveryListener = null;
        mNsdManager = null;
        if (mdnsDiscoverHandler != null) {
            mdnsDiscoverHandler.removeCallbacksAndMessages(null);
        }

        if (connectGattCountHandler != null) {
            connectGattCountHandler.removeCallbacksAndMessages(null);
            Log.d(TAG, "connectGattCountHandler onStop");
        }

        sharedPreferences.setisSetupDone(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "SpeakerSetUpActivity onDestroy");

        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }

        if (mdnsDiscoverHandler != null) {
            mdnsDiscoverHandler.removeCallbacksAndMessages(null);
        }

        compositeDisposableOne.clear();

        compositeDisposableTwo.clear();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so Back never closes this activity. It only closes a shown
        // fragment and returns to the main content.
        showContent();
    }

    @Override
    public void onConfigRequested(String ssid, String password) {
        // Stored for checkSta and for the error screens, and as the last SSID for the soft-AP
        // fallback.
        this.ssid = ssid;
        this.password = password;
        sharedPreferences.setLastSSID(ssid);
        Log.d(TAG, "ssid =" + ssid);

        // Switches from the searching layout to the connecting layout and names the network in the
        // status text.
        textViewTitle.setText(getString(R.string.txt_connecting_wifi));
        frameLayout.setVisibility(View.GONE);
        viewMainContent.setVisibility(View.GONE);
        viewMainLoading.setVisibility(View.VISIBLE);
        relAnimationBox1.setVisibility(View.GONE);
        relAnimationBox2.setVisibility(View.VISIBLE);
        showWebViewConnectingWifi();
        textViewConnecting.setText(getString(R.string.connecting) + " " + ssid);
        // The watchdog is armed before the first connection, so its 90 seconds count from
        // submission. connectGattCount then schedules the first speaker.
        startGattCountHandler();
        connectGattCount();
    }

    /**
     * Loads the bundled searching animation with the cache off. The background is semi-transparent
     * for 500 ms and then becomes transparent.
     */
    private void showWebView() {
        webViewSetupWifi.setVisibility(View.GONE);
        webViewSetup.setVisibility(View.VISIBLE);
        webViewSetup.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webViewSetup.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Uses a hardware layer from KitKat on and a software layer below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webViewSetup.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webViewSetup.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webViewSetup.getSettings().setJavaScriptEnabled(true);
        webViewSetup.loadUrl("file:///android_asset/searchsetup_dots_animation.html");
        constraintLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                R.color.colorBackgroundTransperant));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                constraintLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                        android.R.color.transparent));
            }
        }, 500);
        webViewSetup.setVisibility(View.VISIBLE);
    }

    /**
     * Same setup as showWebView, but hides the searching page and loads the Wi-Fi connecting
     * animation in the second web view.
     */
    private void showWebViewConnectingWifi() {
        webViewSetupWifi.setVisibility(View.VISIBLE);
        webViewSetup.setVisibility(View.GONE);
        webViewSetupWifi.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webViewSetupWifi.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webViewSetupWifi.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webViewSetupWifi.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webViewSetupWifi.getSettings().setJavaScriptEnabled(true);
        webViewSetupWifi.loadUrl("file:///android_asset/sweetspot/connectwifi_dots_animation.html");
        constraintLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                R.color.colorBackgroundTransperant));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                constraintLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                        android.R.color.transparent));
            }
        }, 500);
        webViewSetupWifi.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the current fragment and shows the main content again. The fragment field keeps its
     * value.
     */
    @Override
    public void onFragmentBackBtnPressed() {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        frameLayout.setVisibility(View.GONE);
        viewMainContent.setVisibility(View.VISIBLE);
        viewMainLoading.setVisibility(View.GONE);
    }

    /**
     * Opens the setup mode screen and finishes this one, so Back from there does not return here.
     */
    @OnClick(R.id.textView422)
    public void clickSpin() {
        startActivity(new Intent(getApplicationContext(), SetupModeActivity.class));
        finish();
    }

    @OnClick(R.id.imageViewClose)
    public void clickClose() {
        finish();
    }

    /**
     * The Next button starts a fresh 10-second scan. It clears the earlier devices rather than
     * adding to them.
     */
    @SuppressWarnings("deprecation")
    @OnClick(R.id.buttonNext)
    public void buttonTurnOnBtClick() {
        scanBLEDevicesOnNext();
    }


    // Debug builds only: let the user pick two speakers from the found devices.
    public void mockChooseDevice() {
        // Builds the picker only when at least two devices exist. A pick of exactly two replaces
        // deviceList and opens the Wi-Fi form; any other count is ignored.
        if (deviceList.size() >= 2) {
            fragment = MoreSpeakerFragment.newInstance(deviceList);
            ((MoreSpeakerFragment) fragment).setOnItemsUpdateListener(new MoreSpeakerFragment.UpdateDevicesListener() {
                @Override
                public void onUpdate(ArrayList<BluetoothDevice> bluetoothDevices) {
                    if (bluetoothDevices.size() == 2) {
                        deviceList = bluetoothDevices;
                        fragment = new WifiConfigFragment();
                        showFragment();
                    }
                }

                @Override
                public void onFragmentBackBtnPressed() {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    frameLayout.setVisibility(View.GONE);
                    viewMainContent.setVisibility(View.VISIBLE);
                    viewMainLoading.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Does nothing in sweet-spot mode or with no fragment set. Otherwise it replaces the container
     * contents, hides the main and loading views, and shows the loading overlay.
     */
    private void showFragment() {
        if (!isSweetSpotMode) {
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutSetUp, fragment).commit();
                frameLayout.setVisibility(View.VISIBLE);
                viewMainContent.setVisibility(View.GONE);
                viewMainLoading.setVisibility(View.GONE);
                showLottieAnimation();
            }
        }
    }

    /**
     * Returns to the main content unconditionally, unlike showContent, which acts only when a
     * fragment is set.
     */
    private void showBTContent() {
        Log.d(TAG, "inside showBTContent");
        frameLayout.setVisibility(View.GONE);
        viewMainContent.setVisibility(View.VISIBLE);
        viewMainLoading.setVisibility(View.GONE);
        fragment = null;
    }

    private void showContent() {
        if (fragment != null) {
            frameLayout.setVisibility(View.GONE);
            viewMainContent.setVisibility(View.VISIBLE);
            viewMainLoading.setVisibility(View.GONE);
            fragment = null;
        }
    }

    //Set up BT Connection
    private void setUpBTConnection() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.d(TAG, "onCreate: Bluetooth Hardware Not Found");
            finish();
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            Log.d(TAG, "onCreate: BT Not Enabled Sending BT Enable request");
        } else {
            scanner = bluetoothAdapter.getBluetoothLeScanner();
            searchBTDevices();
        }

    }

    private void searchBTDevices() {
        Log.d(TAG, "searchBTDevices: ");
        scanBLEDevices();
        updateMessage("Scanning BLE Devices");
    }


    /**
     * Main SCAN Function that Scans BT Devices
     * scan last for SCAN_PERIOD.
     */
    @SuppressWarnings("deprecation")
    private void scanBLEDevices() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanner != null) {
                    scanner.stopScan(mScanCallback);
                }
                if (mdnsSetup != null) {
                    mdnsSetup.cancel(true);
                    mdnsSetup = null;
                }
                Log.d(TAG, "Scan Stopped After 20000 Second");


                // The flag is forced true here, so showFragment below always runs. With exactly
                // two devices the main content is shown.
                isScanCompleted = true;
                if (deviceList != null && deviceList.size() == 2) {
                    isScanCompleted = true;
                    Log.d(TAG, "Scan completed and deviceList size is 2");
                    showBTContent();
                }

                // btDevices is non-null only if a rescan already chose devices. If this scan then
                // accepted none, the user goes to troubleshooting.
                if (count == 0 && btDevices != null) {
                    Log.d(TAG, "Scan completed and count == 0 && btDevices != null");
                    showNothingFound();
                }

                // Zero matching devices leads to troubleshooting. A null list, meaning no results
                // at all, matches none of these branches, and fragment stays unchanged.
                if (deviceList != null && (deviceList.size() == 0)) {
                    Log.d(TAG, "Scan completed and No Speaker Detected");
                    showNothingFound();

                } else if (deviceList != null && deviceList.size() == 1) {
                    Log.d(TAG, "Scan completed and Only one Speaker Detected");
                    // One speaker shows NoSpeakerFragment. Its animation listener takes down the
                    // loading overlay that showFragment puts up.
                    fragment = NoSpeakerFragment.newInstance(1);
                    ((NoSpeakerFragment) fragment).setAnimationListener(() -> {
                        hideLottieAnimation();
                    });

                } else if (deviceList != null && deviceList.size() > 2) {
                    // More than two: the list goes to a picker and the Bluetooth path is marked as
                    // taken. Choosing exactly two replaces deviceList and opens the Wi-Fi form.
                    Log.d(TAG, "Scan completed and more than one speaker detected");
                    btDevices = "bt devices available";
                    fragment = MoreSpeakerFragment.newInstance(deviceList);
                    ((MoreSpeakerFragment) fragment).setOnItemsUpdateListener(new MoreSpeakerFragment.UpdateDevicesListener() {
                        @Override
                        public void onUpdate(ArrayList<BluetoothDevice> bluetoothDevices) {
                            if (bluetoothDevices.size() == 2) {
                                deviceList = bluetoothDevices;
                                fragment = new WifiConfigFragment();
                                showFragment();
                            }
                        }

                        @Override
                        public void onFragmentBackBtnPressed() {
                            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                            frameLayout.setVisibility(View.GONE);
                            viewMainContent.setVisibility(View.VISIBLE);
                            viewMainLoading.setVisibility(View.GONE);
                        }
                    });
                }

                if (isScanCompleted) {
                    showFragment();
                } else {
                    scanNotCompleted();
                }
                //In debug mode, let the user pick the speakers manually
                if (SoundSteerApp.IS_DEBUG) {
                    mockChooseDevice();
                }
            }
        }, SCAN_PERIOD);
        // Scanning starts only if setUpBTConnection obtained a scanner, which requires Bluetooth
        // to have been on.
        if (scanner != null) {
            scanner.startScan(mScanCallback);
        }
        Log.d(TAG, "Scan Started");

    }

    @SuppressWarnings("deprecation")
    private void scanBLEDevicesOnNext() {
        Log.d(TAG, "inside scanBLEDevicesOnNext ");

        bluetoothAdapterforNext = BluetoothAdapter.getDefaultAdapter();

        scannerForNext = bluetoothAdapterforNext.getBluetoothLeScanner();

        isScanCompleted = false;
        deviceList = null;
        btDevices = null;
        count = 0;
        scanOnNext = true;

        mHandlerforNext.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "inside run ");
                if (scannerForNext != null) {
                    Log.d(TAG, "scannerForNext is not null ");
                    scannerForNext.stopScan(mScanCallback);
                    if (mdnsSetup != null) {
                        mdnsSetup.cancel(true);
                    }
                }
                hideLottieAnimation();
                Log.d(TAG, "Scan Stopped After 10  Second");

                // Example: a rescan that finds exactly two speakers prepares the Wi-Fi form, marks
                // the Bluetooth path with btDevices, and starts mDNS discovery again. The outcomes
                // below then match those of the first scan.
                isScanCompleted = true;
                if (deviceList != null && deviceList.size() == 2) {
                    isScanCompleted = true;
                    Log.d(TAG, "Scan completed and deviceList size is 2");
                    fragment = new WifiConfigFragment();
                    btDevices = "bt devices available";
                    mdnsSetup = new InitMdnsDiscovery().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }

                if (count == 0 && btDevices != null) {
                    Log.d(TAG, "Scan completed and count == 0 && btDevices != null");
                    showNothingFound();
                }

                if (deviceList != null && (deviceList.size() == 0)) {
                    Log.d(TAG, "Scan completed and No Speaker Detected");
                    showNothingFound();
                } else if (deviceList != null && deviceList.size() == 1) {
                    Log.d(TAG, "Scan completed and Only one Speaker Detected");
                    fragment = NoSpeakerFragment.newInstance(1);
                    ((NoSpeakerFragment) fragment).setAnimationListener(() -> {
                        hideLottieAnimation();

                    });
                } else if (deviceList != null && deviceList.size() > 2) {
                    Log.d(TAG, "Scan completed and more than one speaker detected");
                    btDevices = "bt devices available";
                    fragment = MoreSpeakerFragment.newInstance(deviceList);
                    ((MoreSpeakerFragment) fragment).setOnItemsUpdateListener(new MoreSpeakerFragment.UpdateDevicesListener() {
                        @Override
                        public void onUpdate(ArrayList<BluetoothDevice> bluetoothDevices) {
                            if (bluetoothDevices.size() == 2) {
                                deviceList = bluetoothDevices;
                                fragment = new WifiConfigFragment();
                                showFragment();
                            }
                        }

                        @Override
                        public void onFragmentBackBtnPressed() {
                            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                            frameLayout.setVisibility(View.GONE);
                            viewMainContent.setVisibility(View.VISIBLE);
                            viewMainLoading.setVisibility(View.GONE);
                        }
                    });
                }

                if (isScanCompleted) {
                    showFragment();
                } else {
                    scanNotCompleted();

                }
                //In debug mode, let the user pick the speakers manually
                if (SoundSteerApp.IS_DEBUG) {
                    mockChooseDevice();
                }
            }
        }, SCAN_NEXT);
        // The overlay appears only when a scanner exists; the timer still runs either way.
        if (scannerForNext != null) {
            showLottieAnimation();
            scannerForNext.startScan(mScanCallback);
        }
        Log.d(TAG, "Scan Started");

    }

    /**
     * Reuses one dialog, which cannot be dismissed by the user; hideProgress closes it only if it
     * is showing.
     */
    @Override
    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        Log.d(TAG, "inside hideProgress");
        if (progressDialog != null && progressDialog.isShowing()) {
            Log.d(TAG, "inside hideProgress if block");
            progressDialog.dismiss();
        }
    }

    /**
     * finishAffinity clears the task, so Back from the troubleshooting screen does not return to
     * setup.
     */
    private void showNothingFound() {
        Log.d(TAG, "inside showNothingFound");
        finishAffinity();
        startActivity(new Intent(getApplicationContext(), TroubleshootActivity.class));
        finish();
    }


    // Device scan callback.
    ScanCallback mScanCallback = new ScanCallback() {
        @SuppressWarnings("deprecation")
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            // Every result goes to addDevice, which does the name filtering and duplicate removal.
            final BluetoothDevice device = result.getDevice();
            addDevice(device);
            Log.d(TAG, "onScanResult: " + device.getName() + " | " + device.getAddress());

        }
    };

    /**
     * GATT callbacks arrive on Bluetooth binder threads, not the main thread. That is why
     * updateMessage posts its work to the UI thread.
     */
    private BluetoothGattCallback bluetoothGattCallBack = new BluetoothGattCallback() {

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            Log.d(TAG, "onPhyUpdate: ");
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            Log.d(TAG, "onPhyRead: ");
            super.onPhyRead(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange: ");
            Log.d(TAG, "onConnectionStateChange addr=" + gatt.getDevice().getAddress() + ", status="
                    + status + ", newState=" + newState);
            // A successful connection starts service discovery, which continues in
            // onServicesDiscovered. A successful disconnect closes the GATT object.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED: {
                        Log.d(TAG, "onConnectionStateChange: Connected");
                        gatt.discoverServices();
                        isConnected = true;
                        updateMessage("BLE Connected");
                        break;
                    }


                    case BluetoothProfile.STATE_DISCONNECTED: {
                        Log.d(TAG, "onConnectionStateChange: Disconnected");
                        gatt.close();
                        if (!isConnected) {
                            updateMessage("BLE DisConnected");
                        }
                        break;
                    }
                }
            } else {
                // Among failed status codes only 133 is acted on: it sends the user to
                // troubleshooting, and the others are only logged.
                switch (status) {


                    case 133: {
                        Log.d(TAG, "onConnectionStateChange: Failed due to Code 133" + status);
                        Intent intent = new Intent(getApplicationContext(), TroubleshootActivity.class);
                        finishAffinity();
                        startActivity(intent);
                        finish();
                        break;
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onServicesDiscovered: ");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService service = gatt.getService(UUID_SERVICE);

                if (service == null) {
                    Log.d(TAG, "Discover service failed");
                    gatt.disconnect();
                    return;
                }

                BluetoothGattCharacteristic writeCharact = service.getCharacteristic(UUID_WRITE_CHARACTERISTIC);
                if (writeCharact == null) {
                    Log.d(TAG, "Get write characteristic failed");
                    gatt.disconnect();
                    return;
                }

                BluetoothGattCharacteristic notifyCharact = service.getCharacteristic(UUID_NOTIFICATION_CHARACTERISTIC);
                if (notifyCharact == null) {
                    Log.d(TAG, "Get notification characteristic failed");
                    gatt.disconnect();
                    return;
                }

                // A client left from an earlier connection is closed before being replaced.
                if (mBlufiClient != null) {
                    mBlufiClient.close();
                }

                mBlufiClient = new BlufiClient(gatt, writeCharact, notifyCharact, blueCallback);
                // Enables local delivery of notifications from the reply characteristic, so
                // onCharacteristicChanged receives them.
                gatt.setCharacteristicNotification(notifyCharact, true);

                // Below Lollipop neither the MTU request nor configure is made, so no credentials
                // are sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    updateMessage("Ready for Wifi Configuration");

                    Log.d(TAG, "onServicesDiscovered: buttonEnabled");
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);

                    PreferenceManager prefs = PreferenceManager.getInstance(getApplicationContext());
                    // The stored value is cast to Integer, so the preference must hold an int.
                    // Example: with nothing stored, 128 is requested.
                    int mtu = (Integer) prefs.settingsGet(PREF_SETTINGS_KEY_MTU_LENGTH, DEFAULT_MTU_LENGTH);
                    if (!gatt.requestMtu(mtu)) {
                        Log.d(TAG, "Request mtu failed");
                    }
                    configure();
                }
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead: ");
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicWrite: ");
            // BlufiClient gets write completions and incoming notifications only through these two
            // forwards.
            mBlufiClient.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, "onCharacteristicChanged: ");
            mBlufiClient.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "onDescriptorRead: ");
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "onDescriptorWrite: ");
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
           Log.d(TAG, "onReliableWriteCompleted: ");
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.d(TAG, "onReadRemoteRssi: ");
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.d(TAG, "onMtuChanged: ");
            super.onMtuChanged(gatt, mtu, status);
        }
    };

    private BlufiCallback blueCallback = new BlufiCallback() {
        @Override
        public void onNegotiateSecurityResult(BlufiClient client, int status) {
            if (status != STATUS_SUCCESS) {
                Log.d(TAG, "Negotiate security failed");
                updateMessage("Negotiate security failed");
                return;
            }
            Log.d(TAG, "Negotiate security complete");
            updateMessage("Negotiate security complete");
        }

        @Override
        public void onConfigureResult(BlufiClient client, int status) {
            Log.d(TAG, "onConfigureResult: ");
            if (status != STATUS_SUCCESS) {
                Log.d(TAG, "Post configure params failed");
                return;
            }
            Log.d(TAG, "Post configure params complete");
        }

        // The GATT link is closed first in every case, because each speaker needs only one status
        // reply. Status 0 starts the next speaker. Any other status cancels the watchdog and opens
        // WifiNotConnectedActivity with the error code, SSID and device name.
        @Override
        public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
            Log.d(TAG, "onDeviceStatusResponse: Code : " + status);
            disconnectGatt();
            if (status != STATUS_SUCCESS) {
                Log.d(TAG, "Device status response error");
                updateMessage("Device status response error");
                return;
            }
            Log.d(TAG, String.format("Receive device status response:\n%s", response.generateValidInfo()));


            // Example with two speakers: the reply from the first calls connectGattCount, which
            // connects the second; the reply from the second finds no device left and schedules
            // the done screen.
            if (response.getStaConnectionStatus() == 0) {
                Log.d(TAG, "onDeviceStatusResponse: ++==Connected without any issue==++");
                updateMessage("onDeviceStatusResponse: Connected without any issue");
                connectGattCount();

            } else {
                // The watchdog is cleared so it cannot replace the error screen with the soft-AP
                // fallback.
                connectGattCountHandler.removeCallbacksAndMessages(null);

                // The value stays 0 for the three known BSSID markers; any other failure sets -1.
                int errorCode = 0;
                if (response.getStaBSSID().equalsIgnoreCase(ERROR_UNKNOWN_ERROR)) {
                    Log.d(TAG, "Board to Wifi Connection: Unknown Error");
                    updateMessage("onDeviceStatusResponse: 01");


                } else if (response.getStaBSSID().equalsIgnoreCase(ERROR_WRONG_PASSWORD)) {
                    Log.d(TAG, "Board to Wifi Connection: Wrong Password");
                    updateMessage("onDeviceStatusResponse: 01");


                } else if (response.getStaBSSID().equalsIgnoreCase(ERROR_AP_NOT_FOUND)) {
                    Log.d(TAG, "Board to Wifi Connection: AP Not Found");
                    updateMessage("onDeviceStatusResponse: 02");
                } else {
                    errorCode = -1;
                    Log.d(TAG, "Board to Wifi Connection: " + response.getStaConnectionStatus());
                    updateMessage("onDeviceStatusResponse: else");
                }
                Log.d(TAG, "in onDeviceStatusResponse  from SpeakerSetupActivity");
                Intent intent = new Intent(getApplicationContext(), WifiNotConnectedActivity.class);
                intent.putExtra("errorCode", errorCode);
                intent.putExtra("ssid", ssid);
                intent.putExtra("device", deviceName);
                finishAffinity();
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results) {
            if (status != STATUS_SUCCESS) {
                Log.d(TAG, "Device scan result error");
                return;
            }

            StringBuilder msg = new StringBuilder();
            msg.append("Receive device scan result:\n");
            for (BlufiScanResult scanResult : results) {
                msg.append(scanResult.toString()).append("\n");
            }
            Log.d(TAG, msg.toString());
        }

        @Override
        public void onDeviceVersionResponse(BlufiClient client, int status, BlufiVersionResponse response) {
            if (status != STATUS_SUCCESS) {
                Log.d(TAG, "Device version error");
                return;
            }

            Log.d(TAG, String.format("Receive device version: %s", response.getVersionString()));
        }

        @Override
        public void onPostCustomDataResult(BlufiClient client, int status, byte[] data) {
            // The payload is decoded with the platform default charset and only logged.
            String dataStr = new String(data);
            String format = "Post data %s %s";
            if (status != STATUS_SUCCESS) {
                Log.d(TAG, String.format(format, dataStr, "failed"));
                return;
            }

            Log.d(TAG, String.format(format, dataStr, "complete"));

        }

        @Override
        public void onReceiveCustomData(BlufiClient client, int status, byte[] data) {
            if (status != STATUS_SUCCESS) {
                Log.d(TAG, "Receive custom data error");
                return;
            }

            String customStr = new String(data);
            String format = "Receive custom data:\n%s";
            Log.d(TAG, String.format(format, customStr));
        }

        @Override
        public void onError(BlufiClient client, int errCode) {
            Log.d(TAG, String.format(Locale.ENGLISH, "Receive error code %d", errCode));
        }
    };

    private void addDevice(BluetoothDevice device) {
        // The list is created before any filtering, so a non-null list shows that at least one
        // scan result arrived.
        if (deviceList == null) {
            deviceList = new ArrayList<BluetoothDevice>();
        }

        if (!String.valueOf(device.getName()).startsWith(BLE_NAME_PREFIX)) {
            return;
        }


        // Duplicates are judged by name, not address, so two devices sharing a name count once.
        if (CollectionUtils.exists(
                deviceList,
                new Predicate() {
                    @Override
                    public boolean evaluate(Object object) {
                        BluetoothDevice btDevice = (BluetoothDevice) object;
                        return String.valueOf(btDevice.getName()).equals(String.valueOf(device.getName()));
                    }
                })
        ) {
            return;
        }

        deviceList.add(device);
        count++;
        // In the first scan, the second accepted device ends it: scanning stops and every pending
        // mHandler message is removed, including the 20-second timeout. The main content is shown
        // instead.
        if (count == 2) {
            if (!scanOnNext) {
                isScanCompleted = true;
                showBTContent();
                if (scanner != null) {
                    scanner.stopScan(mScanCallback);
                }
                mHandler.removeCallbacksAndMessages(null);
            }
        }

        // Once two Bluetooth speakers are known, the mDNS task handle is cancelled and dropped.
        if (deviceList.size() >= 2 && mdnsSetup != null) {
            mdnsSetup.cancel(true);
            mdnsSetup = null;
        }

        Log.d(TAG, "addDevice: " + device.getName());
    }

    /**
     * Connects one second later, on the main thread via a view post. deviceName is recorded for
     * the error screens. The call uses autoConnect false and LE transport, and further steps
     * happen in bluetoothGattCallBack.
     */
    private void connectGatt(BluetoothDevice device) {

        /* Connect after a one second delay */
        viewSetupParent.postDelayed(new Runnable() {
            @Override
            public void run() {
                deviceName = device.getName();
                bluetoothGatt = device.connectGatt(getApplicationContext(), false, bluetoothGattCallBack, BluetoothDevice.TRANSPORT_LE);
                if (bluetoothGatt == null) {
                    Log.d(TAG, "onLeScan: Got connectGatt Null");
                }
            }
        }, 1000);

        //Everything else is handled by callback function.
    }

    /**
     * Disconnects and then closes the GATT link, logging any exception. It then closes BlufiClient
     * and sets both fields to null, so repeated calls do nothing.
     */
    private void disconnectGatt() {
        if (bluetoothGatt != null) {
            try {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            } catch (Exception ignored) {
                Log.e(TAG, "Exception while disconnecting the Gatt : " + ignored);
            }
        }

        if (mBlufiClient != null) {
            mBlufiClient.requestCloseConnection();
            mBlufiClient.close();
        }

        bluetoothGatt = null;
        mBlufiClient = null;
    }

    /**
     * Only debug builds show these messages. Text is appended with no separator, and posting to
     * the UI thread lets GATT and Blufi callbacks call this.
     */
    public void updateMessage(final String msg) {
        if (SoundSteerApp.IS_DEBUG) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textViewConnecting.append(msg);
                }
            });
        }
    }

    /**
     * If the user declines Bluetooth, nothing more happens here; the 20-second timer is not
     * running, because no scan was started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT: {
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "onActivityResult: bluetooth Setup Done");
                    setUpBTConnection();
                } else {
                    Log.d(TAG, "onActivityResult: User did not enable Bluetooth or an error occurred");
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Builds station-mode parameters. If checkSta rejects them, the user goes to the Wi-Fi error
     * screen with code -1. Otherwise the calling GATT callback thread sleeps one second before the
     * parameters are sent.
     */
    private void configure() {
        mWifiManager = (WifiManager)
                getApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        BlufiConfigureParams params = new BlufiConfigureParams();
        // station mode
        params.setOpMode(BlufiParameter.OP_MODE_STA);
        if (!checkSta(params)) {
            params = null;
        }

        if (params == null) {
            Log.d(TAG, "Generate configure params null");
            Intent intent = new Intent(getApplicationContext(), WifiNotConnectedActivity.class);
            intent.putExtra("errorCode", -1);
            intent.putExtra("ssid", ssid);
            intent.putExtra("device", deviceName);
            finishAffinity();
            startActivity(intent);
            finish();
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBlufiClient.configure(params);
        }
    }


    /**
     * Returns false, leaving params partly filled, when the SSID is empty (with a toast) or the
     * network is judged 5 GHz. Otherwise it sets SSID and password and returns true.
     */
    private boolean checkSta(BlufiConfigureParams params) {
        mWifiList = mWifiManager.getScanResults();
        if (TextUtils.isEmpty(ssid)) {
            Toast.makeText(getApplicationContext(), getString(R.string.configure_station_ssid_error),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        params.setStaSSID(ssid);
        params.setStaPassword(password);

        android.net.wifi.ScanResult scanResult = null;
        int frequency = -1;
        // The frequency comes from the current connection when the phone is on the same SSID.
        // Otherwise it comes from the first scan result with that SSID, and it stays -1 if neither
        // exists.
        if (ssid.equals(getConnectionSSID())) {
            frequency = getConnectionFrequncy();
        }
        if (frequency == -1) {
            for (android.net.wifi.ScanResult oneResult : mWifiList) {
                if (ssid.equals(oneResult.SSID)) {
                    scanResult = oneResult;
                    break;
                }
            }
            if (scanResult != null) {
                frequency = scanResult.frequency;
            }
        }
        if (NetUtil.is5GHz(frequency)) {
            return false;
        }

        // Example: SSID "Home" is sent as "SG9tZQ==". If encoding fails, the plain SSID set above
        // stays in place.
        if(isEncoded){
            try{
                //encode ssid with base64
                params.setStaSSID(BaseEncoding.base64().encode(ssid.getBytes("UTF-8")));
            } catch(Exception e){
                Log.d(TAG, "checkSta: Base 64 Encode Error");
            }
        }
        return true;
    }

    /**
     * Returns null when Wi-Fi is off or there is no connection info, so the equality test in
     * checkSta is then false.
     */
    private String getConnectionSSID() {
        if (!mWifiManager.isWifiEnabled()) {
            return null;
        }
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        // The platform reports SSIDs in quotes. Example: "\"Home\"" becomes "Home", while a lone
        // quote of length 1 is returned as is.
        if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() >= 2) {
            return ssid.substring(1, ssid.length() - 1);
        }

        return ssid;
    }

    /**
     * Returns -1 below Lollipop, with Wi-Fi off, or with no connection info; checkSta then falls
     * back to scan results.
     */
    private int getConnectionFrequncy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return -1;
        }
        if (!mWifiManager.isWifiEnabled()) {
            return -1;
        }
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null) {
            return -1;
        }
        return info.getFrequency();
    }



    /**
     * Replaces any earlier watchdog, so repeated submissions never leave two timers running.
     */
    private void startGattCountHandler() {
        if (connectGattCountHandler != null) {
            connectGattCountHandler.removeCallbacksAndMessages(null);
            connectGattCountHandler = null;
        }
        connectGattCountHandler = new Handler(Looper.getMainLooper());
        Log.d(TAG, "connectGattCountHandler timeout started");
        // Watchdog: if fewer than two connections have been scheduled 90 s after credentials are
        // submitted, the user goes to the soft-AP fallback (FindYourSpeakerActivity), except in
        // soft AP mode, where it is not shown again.
        connectGattCountHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // connectionCount counts connections started, not speakers confirmed on Wi-Fi, so
                // merely scheduling the second speaker stops the fallback.
                if (connectionCount != 2)

                {
                    Log.d(TAG, "connectGattCount: connectionCount is less than 2 after 90 sec" + connectionCount);
                    if (!sharedPreferences.getIsSoftApMode()) {//to not show fallback if device is getting connected to SL using SoftAP
                        Intent intent = new Intent(getApplicationContext(), FindYourSpeakerActivity.class);
                        finishAffinity();
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }, 90000);
    }

    /**
     * The index of the next device to connect in deviceList. Nothing in this class resets it.
     */
    private int connectionCount = 0;

    /**
     * Connects deviceList[connectionCount] and advances the index. Once every device has been
     * started, it opens WifiDoneActivity after 5 seconds. Example: with two devices, calls 1 and 2
     * connect, and call 3 schedules the done screen.
     */
    private void connectGattCount() {
        if (deviceList != null && deviceList.size() > connectionCount) {
            connectGatt(deviceList.get(connectionCount));
            connectionCount++;
            Log.d(TAG, "connectGattCount: connectionCount " + connectionCount);
        } else {
            if (SoundSteerApp.IS_DEBUG) {
                Toast.makeText(this, "All Connected", Toast.LENGTH_SHORT).show();
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Start WifiDoneActivity");
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), WifiDoneActivity.class));
                    finish();
                }
            }, 5000);
        }
    }


    /**
     * mdns discovery
     */

    //region mdns discovery

    private class InitMdnsDiscovery extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Returns as soon as discovery is requested. The discovery keeps running until onStop
            // stops it, whatever later happens to this task.
            initMdnsDiscovery();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private class SetUpBTConnection extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs the Bluetooth check and scan start on a pool thread; scan timers still post to
            // main-looper handlers.
            setUpBTConnection();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG, "canceled mdns set up");
        }
    }

    private void initMdnsDiscovery() {
        Log.d(TAG, "initMdnsDiscovery started after bluetooth scan done");

        Log.d(TAG, "initMdnsDiscovery Scan started ");

        // The listener is created before discovery starts, and onStop needs both fields to stop
        // it.
        mNsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
        mDiscoveryListener = new NsdManager.DiscoveryListener() {

            @Override
            public void onDiscoveryStarted(String service) {
                Log.d(TAG, "Service discovery started");
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                Log.d(TAG, "Service discovery success" + service + " , " + service.getServiceType());
                // Services whose reported type differs from the string "_soundsteer._tcp" are
                // resolved; an exact match is only logged.
                if (!service.getServiceType().equals("_soundsteer._tcp")) {
                    Log.d(TAG, "Unknown Service Type: " + service.getServiceType());
                    if (mNsdManager != null) {
                        startResolveService(service);
                    }
                } else {
                    Log.d(TAG, "onServiceFound: else");
                }
            }

            @Override
            public void onServiceLost(android.net.nsd.NsdServiceInfo serviceInfo) {
                Log.e(TAG, "service lost: " + serviceInfo);
            }

            @Override
            public void onDiscoveryStopped(java.lang.String serviceType) {
                Log.i(TAG, "Discovery stopped: " + serviceType);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "Discovery failed: Error code:" + errorCode);
                // A discovery that failed to start holds no listener: forgetting the manager
                // keeps onStop from stopping it.
                mNsdManager = null;
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "Discovery failed: Error code:" + errorCode);
                // Tries the stop again with this same listener while the manager is still set.
                if (mNsdManager != null) {
                    mNsdManager.stopServiceDiscovery(this);
                }
            }
        };

        if (mNsdManager != null) {
            mNsdManager.discoverServices(
                    "_soundsteer._tcp", NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
        }
    }

    /**
     * Each call uses a new listener. FAILURE_ALREADY_ACTIVE retries the same service at once; the
     * other failures are only logged.
     */
    private void startResolveService(NsdServiceInfo service) {
        NsdManager.ResolveListener mResolveListener = new NsdManager.ResolveListener() {

            @Override
            public void onResolveFailed(android.net.nsd.NsdServiceInfo serviceInfo, int errorCode) {
                Log.e(TAG, "Resolve Failed: " + serviceInfo + "\tError Code: " + errorCode);
                switch (errorCode) {
                    case NsdManager.FAILURE_ALREADY_ACTIVE:
                        Log.e(TAG, "FAILURE_ALREADY_ACTIVE");
                        startResolveService(serviceInfo);
                        break;
                    case NsdManager.FAILURE_INTERNAL_ERROR:
                        Log.e(TAG, "FAILURE_INTERNAL_ERROR");
                        break;
                    case NsdManager.FAILURE_MAX_LIMIT:
                        Log.e(TAG, "FAILURE_MAX_LIMIT");
                        break;
                }
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                Log.i(TAG, "Service Resolved: " + serviceInfo);
                Log.e(TAG, "Resolve Succeeded. " + serviceInfo);
                mdnsServiceFound = true;
                // An empty service name ends the resolve without counting it as a speaker.
                if (serviceInfo.getServiceName().equals("")) {
                    Log.d(TAG, "Same IP.");
                    return;
                }
                int port1 = serviceInfo.getPort();
                InetAddress host = serviceInfo.getHost();
                Log.d(TAG, "onServiceResolved: Port " + port1);
                Log.d(TAG, "onServiceResolved: Host " + host.getHostAddress());
                // One count per resolved service. The order in which resolves finish decides which
                // speaker becomes left and which becomes right.
                deviceCount = (deviceCount + 1);
                Log.d(TAG, " onServiceResolved serviceInfo.getHost().getHostName() =" + serviceInfo.getHost().getHostName());
                Log.d(TAG, " onServiceResolved serviceInfo.getHost().getHostAddress() =" + serviceInfo.getHost().getHostAddress());

                saveServiceInfo(serviceInfo);
            }
        };

        if (mNsdManager != null) {
            mNsdManager.resolveService(service, mResolveListener);
        }
    }

    /**
     * Example: resolves from host A, A, then B make A the left speaker, log and skip the second A,
     * and make B the right speaker. The pair is then saved, and the Bluetooth timeout and task are
     * stopped.
     */
    private void saveServiceInfo(NsdServiceInfo serviceInfo) {
        Log.d(TAG, "saveServiceInfo: superMan");
        InetAddress host = serviceInfo.getHost();
        if (deviceCount == 1) {
            Log.d(TAG, "device count =1");
            leftJson = serviceInfo;
            Log.d(TAG, "leftJson.getHost().getHostAddress() =" + leftJson.getHost().getHostAddress());
            Log.d(TAG, "serviceInfo.getHost().getHostAddress() =" + serviceInfo.getHost().getHostAddress());

        } else if (deviceCount >= 2) {
            Log.d(TAG, "device count >=2");
            Log.d(TAG, "serviceInfo.getHost().getHostAddress() =" + serviceInfo.getHost().getHostAddress());


            if (!leftJson.getHost().getHostAddress().equalsIgnoreCase(serviceInfo.getHost().getHostAddress())) {
                Log.d(TAG, "Second diffrent host is found = " + serviceInfo.getHost().getHostAddress());

                // Removing the scan timeout keeps a later Bluetooth outcome screen from replacing
                // the mDNS result.
                if (bluetoothSetup != null && mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                    bluetoothSetup.cancel(true);
                    mHandler = null;
                    bluetoothSetup = null;
                }

                rightJson = serviceInfo;

                if (mdnsDiscoverHandler != null) {
                    mdnsDiscoverHandler.removeCallbacksAndMessages(null);
                }

                saveSpeakerConfig(leftJson, rightJson);
                // The jump happens only while no Bluetooth selection exists. It also stops
                // scanning and blocks later fragments.
                if (btDevices == null) {
                    isSweetSpotMode = true;
                    if (scanner != null) {
                        scanner.stopScan(mScanCallback);
                    }
                    Log.d(TAG, "starting sweetspot activity directly");
                    // The jump is skipped only when setup is marked done and soft-AP mode is on,
                    // the same rule saveSpeakerConfig uses.
                    if (!sharedPreferences.getisSetupDone() || !sharedPreferences.getIsSoftApMode()) {
                        Intent intent = new Intent(this, LRIdentificationActivity.class);
                        finishAffinity();
                        startActivity(intent);
                        finish();
                    }
                }

            } else {
                Log.d(TAG, "host name is same so continue to scan ");
            }
        }
    }

    //endregion

    private void saveSpeakerConfig(NsdServiceInfo leftJson, NsdServiceInfo rightJson) {
        // Stores each speaker as JSON under the keys "left" and "right", which init reads back on
        // the next create.
        Log.d(TAG, "saveSpeakerConfig");

        if (leftJson != null) {
           /*do not save it if user has completed setup. as we dont want to overwrite previously saved left and right speaker after user has completed setup
            when setup is not completed and user is on fallback mode then only save*/
            if (!sharedPreferences.getisSetupDone() || !sharedPreferences.getIsSoftApMode()) {
                Log.d(TAG, "saveSpeakerConfig saving left speaker data");
                String jsonLeft = new Gson().toJson(getServiceInfo(leftJson));
                Log.d(TAG, "jsonLeft" + jsonLeft);
                Log.d(TAG, "saveSpeakerConfig::saveSpeakerConfig is not null so save the data in shared prefrence");
                Log.d(TAG, "jsonLeft Saved to preferences");
                sharedPreferences.saveStringPref("left", jsonLeft);
            }
        }
        if (rightJson != null) {
            if (!sharedPreferences.getisSetupDone() || !sharedPreferences.getIsSoftApMode()) {
                Log.d(TAG, "saveSpeakerConfig saving right speaker data");
                String jsonRight = new Gson().toJson(getServiceInfo(rightJson));
                Log.d(TAG, "jsonRight" + jsonRight);
                Log.d(TAG, "jsonRight Saved to preferences");
                sharedPreferences.saveStringPref("right", jsonRight);
            }
        }
    }

    /**
     * Copies name, host address, port and type into the app model. The port becomes a string, so
     * 8080 is stored as "8080".
     */
    public ServiceInfo getServiceInfo(NsdServiceInfo serviceInfo) {
        InetAddress host = serviceInfo.getHost();

        ServiceInfo service = new ServiceInfo();
        service.setName(serviceInfo.getServiceName());
        service.setHost(host.getHostAddress());
        service.setPort(serviceInfo.getPort() + "");
        service.setType(serviceInfo.getServiceType());
        return service;
    }

    public void init() {
        String strLeft = sharedPreferences.getStringPref("left");
        Log.d("SpeakerSetUpActivity", "strLeft is " + strLeft);
        String strRight = sharedPreferences.getStringPref("right");
        Log.d("SpeakerSetUpActivity", "strRight is " + strRight);
        if (strLeft != null) {
            serviceInfoLeft = new Gson().fromJson(strLeft, ServiceInfo.class);
            Log.d("SpeakerSetUpActivity", "shared pref strLeft is null");
        }
        if (strRight != null) {
            serviceInfoRight = new Gson().fromJson(strRight, ServiceInfo.class);
            Log.d("SpeakerSetUpActivity", "shared pref strRight is null");
        }

        try {
            if (serviceInfoLeft != null && serviceInfoRight != null) {
                retrofitOne = HttpClient.getClient("http://" + serviceInfoLeft.getHost() + ":" + serviceInfoLeft.getPort() + "/");

                retrofitTwo = HttpClient.getClient("http://" + serviceInfoRight.getHost() + ":" + serviceInfoRight.getPort() + "/");
            }

        } catch (NullPointerException npe) {
        }
    }

    private void scanNotCompleted() {
    }

}
