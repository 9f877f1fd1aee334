/*
 * Drives a speaker Wi-Fi setup screen: a 5-second BLE scan looks for boards whose names start with
 * BLE_NAME_PREFIX, and the number found picks the next view. When exactly two are found, the user
 * is shown a Wi-Fi form, and mDNS discovery starts in the background. On submit, each speaker is
 * configured over GATT in turn through a BluFi client, with a 90-second watchdog running the whole
 * time. Each speaker's status report either moves on to the next device or ends on the done,
 * not-connected or troubleshooting screen. Resolved mDNS services are saved as left and right JSON
 * preferences, which init reads back to build HTTP clients.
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
import com.quavorio.soundsteer.sl.ui.sweet_spot.SweetSpotActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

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

public class SpeakerSetupWifiResetActivity extends BaseActivity implements WifiConfigFragment.WifiChangeListener {
    /**
     * Speaker advertisements are kept only when their name starts with this exact, case-sensitive
     * text; a device with no name becomes "null" in addDevice and is dropped.
     */
    public static final String BLE_NAME_PREFIX = "SL1";

    private static final String TAG = "device_on_board_wifi_reset";

    @BindView(R.id.textViewTitleConnecting)
    TextView textViewTitle;
    @BindView(R.id.textViewConnecting)
    TextView textViewConnecting;
    @BindView(R.id.lottieflContainer)
    View lottie_progress_bar;
    @BindView(R.id.frameLayoutSetUp)
    FrameLayout frameLayout;
    @BindView(R.id.viewMainContent)
    View viewMainContent;
    @BindView(R.id.viewMainLoading)
    View viewMainLoading;
    @BindView(R.id.viewSetupParent)
    View viewSetupParent;
    @BindView(R.id.relAnimationBox1)
    RelativeLayout relAnimationBox1;
    @BindView(R.id.relAnimationBox2)
    RelativeLayout relAnimationBox2;
    @BindView(R.id.webViewSetup)
    WebView webViewSetup;
    @BindView(R.id.webViewSetupWifi)
    WebView webViewSetupWifi;
    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;
    @BindView(R.id.imageViewLogoBlinkable)
    ImageView imageViewLogo;
    @BindView(R.id.imageViewWifiConnectBlinkable)
    ImageView imageViewWifi;
    /**
     * Counts services resolved by mDNS. The first goes to leftJson and the second to rightJson;
     * saveServiceInfo ignores any later ones.
     */
    private int deviceCount;
    /**
     * Raw resolved services held until both sides are known, so left and right follow the order in
     * which resolves finish, not the BLE order.
     */
    private NsdServiceInfo leftJson;
    private NsdServiceInfo rightJson;
    private ServiceInfo serviceInfoLeft, serviceInfoRight;
    /**
     * Built by init from the saved left and right host and port, only when both saved entries
     * parse.
     */
    private Retrofit retrofitOne;
    private Retrofit retrofitTwo;

    private NsdManager mNsdManager;
    private NsdManager.DiscoveryListener mDiscoveryListener;

    private PreferenceManager sharedPreferences;
    private static final int REQUEST_ENABLE_BT = 12389;
    private static final int MY_PERMISSIONS_REQUEST = 12390;


    private static final long SCAN_PERIOD = 10000;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_CONNECTING = 1;
    /**
     * Speakers kept from the current scan, unique by name. It is reset to null at each scan start
     * and indexed by connectionCount when configuring.
     */
    private ArrayList<BluetoothDevice> deviceList;
    /**
     * Index of the next speaker to configure, and the number of attempts started so far; the
     * watchdog treats 2 as success.
     */
    private int connectionCount = 0;
    /**
     * Non-null only after the scan check chose a two-speaker or picker path. saveServiceInfo reads
     * it as a flag to decide whether to jump straight to the sweet-spot screen.
     */
    private String btDevices = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothAdapter bluetoothAdapterforNext = null;
    private int mConnectionState = STATE_DISCONNECTED;
    private BluetoothGatt bluetoothGatt = null;
    private BluetoothLeScanner scanner;
    private BluetoothLeScanner scannerForNext;
    public BlufiClient mBlufiClient = null;
    /**
     * Holds the single 90-second watchdog; startGattCountHandler replaces it, and onStop or a
     * failed status response clears its pending run.
     */
    private Handler connectGattCountHandlerReset;
    private boolean isConnected;
    private AsyncTask bluetoothSetup;
    private AsyncTask mdnsSetup;

    private String ssid = "";
    private String password = "";
    /**
     * Static, so the setting is shared by every instance; when true, checkSta sends the SSID
     * Base64-encoded.
     */
    public static boolean isEncoded = true;
    private WifiManager mWifiManager;

    private List<android.net.wifi.ScanResult> mWifiList;
    private boolean mdnsServiceFound = false;
    private boolean mScanning;
    /**
     * Set by scanBLEDevicesOnNext so addDevice does not cut the scan short at two devices; the
     * 5-second check then decides.
     */
    private boolean scanOnNext = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Handler mdnsHandler = new Handler(Looper.getMainLooper());
    private Handler mHandlerforNext = new Handler(Looper.getMainLooper());

    /**
     * Set true by the 5-second check before it picks a view, so that check always follows it with
     * showFragment.
     */
    private boolean isScanCompleted = false;
    /**
     * Number of distinct matching devices added in this scan; onStop and each new scan reset it.
     */
    private int count = 0;

    private ProgressDialog progressDialog;
    private String deviceName = "";


    CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Once two mDNS services lead to the sweet-spot screen, this blocks showFragment from putting
     * any setup view on screen.
     */
    private boolean isSweetSpotMode = false;
    private CompositeDisposable compositeDisposableOne = new CompositeDisposable();
    private CompositeDisposable compositeDisposableTwo = new CompositeDisposable();
    private Fragment fragment;
    boolean action_string_start=false;

    /**
     * Compared with the BSSID field of a failed status response to tell Wi-Fi failure cases apart.
     * These three give error code 0 and any other value gives -1.
     */
    private static final String ERROR_UNKNOWN_ERROR = "000000000000";
    private static final String ERROR_WRONG_PASSWORD = "010000000000";
    private static final String ERROR_AP_NOT_FOUND = "020000000000";

    /**
     * Container and inflated loading view kept so hideLottieAnimation can remove the same child it
     * added.
     */
    private FrameLayout item = null;
    private View child = null;


    /**
     * Feeds every scan result to addDevice, which does the name filtering and de-duplication; scan
     * failures are not overridden and go unhandled here.
     */
    ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            final BluetoothDevice device = result.getDevice();
            addDevice(device);
            Log.d(TAG, "onScanResult: " + device.getName() + " | " + device.getAddress());
        }
    };

    /**
     * Shows the loading overlay and inflates a fresh loading layout into flContainer. Calling it
     * twice adds a second child, and only the newest one is tracked.
     */
    public void showLottieAnimation(){

        Log.d("alex lottei","in startLottieAnimation");
        lottie_progress_bar.setVisibility(View.VISIBLE);

        lottie_progress_bar.setBackgroundColor(Color.parseColor("#233245"));

        item=((FrameLayout)findViewById(R.id.flContainer));
        child = getLayoutInflater().inflate(R.layout.loading_lottie, null,false);
        item.addView(child);
    }

    /**
     * Does nothing if the overlay was never shown; otherwise hides and removes it after 500 ms on
     * the main looper. That lets it be called from any thread, and more than once.
     */
    public void hideLottieAnimation(){

        if (item == null || child == null){
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                lottie_progress_bar.setVisibility(View.GONE);

                item.removeView(child);
            }
        },500);
    }



    /**
     * Shows the loading overlay before the Bluetooth check, since the scan that setUpBTConnection
     * starts only hides it 5 seconds later. init then reads any previously saved speaker
     * addresses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_set_up);
        ButterKnife.bind(this);

        showLottieAnimation();

         Log.d(TAG, "Alex: showing web View");
        sharedPreferences = PreferenceManager.getInstance(this.getApplicationContext());
        setUpBTConnection();
         Log.d(TAG, "Alex: settingup BT connection");
        init();

    }

    /**
     * Stops both scans, the BLE and BluFi links, mDNS discovery and the watchdog. The device list
     * is kept for the Wi-Fi form that the user may still submit on return; onDestroy drops it.
     */
    @Override
    protected void onStop() {
        Log.d(TAG, "SpeakerSetupWifiResetActivity: onStop");
        super.onStop();
        count = 0;
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        if (scannerForNext != null) {
            scannerForNext.stopScan(mScanCallback);
        }
        disconnectGatt();

        if (mNsdManager != null) {
            mNsdManager.stopServiceDiscovery(mDiscoveryListener);
        }
        // The listener is cleared only after stopServiceDiscovery, because NsdManager needs the
        // same listener instance that started discovery.
        mDiscoveryListener = null;
        mNsdManager = null;
        if (connectGattCountHandlerReset != null) {
            connectGattCountHandlerReset.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "SpeakerSetupWifiResetActivity: onDestroy");
        super.onDestroy();
        deviceList = null;
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        compositeDisposableOne.clear();
        compositeDisposableTwo.clear();
    }

    /**
     * Back never closes this screen: it only returns from a shown fragment to the main content,
     * and does nothing when no fragment is set.
     */
    @Override
    public void onBackPressed() {
        showContent();
    }

    /**
     * Called by WifiConfigFragment with the entered credentials. They are stored for checkSta
     * before any connection starts, and the screen switches to the Wi-Fi connecting animation.
     */
    @Override
    public void onConfigRequested(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        textViewTitle.setText(getString(R.string.txt_connecting_wifi));
        frameLayout.setVisibility(View.GONE);
        viewMainContent.setVisibility(View.GONE);
        viewMainLoading.setVisibility(View.VISIBLE);
        relAnimationBox1.setVisibility(View.GONE);
        relAnimationBox2.setVisibility(View.VISIBLE);

        showWebViewConnectingWifi();


        textViewConnecting.setText(getString(R.string.connecting) + " " + ssid);
        // Starts the watchdog before the first connection so the full 90 seconds covers both
        // speakers; connectGattCount then connects deviceList entry 0.
        startGattCountHandler();
        connectGattCount();
    }

    /**
     * Loads the bundled search animation page into the first web view and hides the Wi-Fi one, so
     * only one animation is ever visible. JavaScript is enabled for the page, and caching is off.
     */
    private void showWebView() {
        webViewSetupWifi.setVisibility(View.GONE);
        webViewSetup.setVisibility(View.VISIBLE);
        WebSettings webSettings = webViewSetup.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Hardware layers are used from API 19 on and software layers below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webViewSetup.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        else
            webViewSetup.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webSettings.setJavaScriptEnabled(true);
        webViewSetup.loadUrl("file:///android_asset/searchsetup_dots_animation.html");

        constraintLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),android.R.color.transparent));
        webViewSetup.setVisibility(View.VISIBLE);
    }

    /**
     * Same setup as showWebView, but for the Wi-Fi connecting animation page, and with the two web
     * views' visibility swapped.
     */
    private void showWebViewConnectingWifi() {
        webViewSetupWifi.setVisibility(View.VISIBLE);
        webViewSetup.setVisibility(View.GONE);

        WebSettings webSettings = webViewSetupWifi.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webViewSetupWifi.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        else
            webViewSetupWifi.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webSettings.setJavaScriptEnabled(true);
        webViewSetupWifi.loadUrl("file:///android_asset/sweetspot/connectwifi_dots_animation.html");
        constraintLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),android.R.color.transparent));
        webViewSetupWifi.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the current fragment and goes back to the main content. Unlike showContent, it does
     * not clear the fragment field.
     */
    @Override
    public void onFragmentBackBtnPressed() {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        frameLayout.setVisibility(View.GONE);
        viewMainContent.setVisibility(View.VISIBLE);
        viewMainLoading.setVisibility(View.GONE);

    }

    /**
     * Leaves for SetupModeActivity and finishes this screen, so back from there does not return
     * here.
     */
    @OnClick(R.id.textView422)
    public void clickSpin() {
        Log.d(TAG, "Start SetupModeActivity");
        startActivity(new Intent(getApplicationContext(), SetupModeActivity.class));
        finish();

    }

    @OnClick(R.id.imageViewClose)
    public void clickClose() {
        finish();
    }

    /**
     * Runs a fresh 5-second scan, which discards the previous device list and counters.
     */
    @OnClick(R.id.buttonNext)
    public void buttonTurnOnBtClick() {
        scanBLEDevicesOnNext();
    }


    /**
     * Debug-only path, run after the scan check has already shown its view. It only assigns a
     * picker to fragment when two or more devices exist, so the picker appears on a later
     * showFragment call.
     */
    public void mockChooseDevice() {
        if (deviceList.size() >= 2) {
            MoreSpeakerFragment fragment = MoreSpeakerFragment.newInstance(deviceList);
            fragment.setOnItemsUpdateListener(new MoreSpeakerFragment.UpdateDevicesListener() {
                @Override
                public void onUpdate(ArrayList<BluetoothDevice> devices) {
                    // The picker must return exactly two devices before the Wi-Fi form is offered;
                    // any other selection size is ignored.
                    if (devices.size() == 2) {
                        deviceList = devices;
                        SpeakerSetupWifiResetActivity.this.fragment = new WifiConfigFragment();
                        showFragment();
                    }
                }

                @Override
                public void onFragmentBackBtnPressed() {
                    getSupportFragmentManager().beginTransaction().remove(SpeakerSetupWifiResetActivity.this.fragment).commit();
                    frameLayout.setVisibility(View.GONE);
                    viewMainContent.setVisibility(View.VISIBLE);
                    viewMainLoading.setVisibility(View.GONE);
                }
            });
            SpeakerSetupWifiResetActivity.this.fragment = fragment;
        }
    }

    /**
     * Puts the chosen fragment into frameLayoutSetUp and hides both the main and loading views. It
     * does nothing in sweet-spot mode or when no fragment was picked.
     */
    private void showFragment() {
        if (!isSweetSpotMode) {
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutSetUp, fragment).commit();
                frameLayout.setVisibility(View.VISIBLE);
                viewMainContent.setVisibility(View.GONE);
                viewMainLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the setup container and the loading view and forgets the fragment, leaving
     * viewMainContent as it was. It is used when addDevice ends a scan early.
     */
    private void showBTContent() {
        Log.d(TAG, "inside showBTContent");
        frameLayout.setVisibility(View.GONE);
        viewMainLoading.setVisibility(View.GONE);
        fragment = null;
    }


    /**
     * Only acts when a fragment was set. It hides the container rather than removing the fragment,
     * then clears the reference so a second back press does nothing.
     */
    private void showContent() {
        if (fragment != null) {

            frameLayout.setVisibility(View.GONE);
            viewMainContent.setVisibility(View.VISIBLE);
            viewMainLoading.setVisibility(View.GONE);
            fragment = null;
        }
    }

    /**
     * Finishes the screen at once on devices without Bluetooth. If Bluetooth is off, the scan
     * waits for onActivityResult; otherwise it starts now.
     */
    private void setUpBTConnection() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            Log.d(TAG, "onCreate: Bluetooth Hardware Not Found");
            finish();
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
            Log.d(TAG, "onCreate: BT Not Enabled Sending BT Enable request");
        } else {
            scanner = bluetoothAdapter.getBluetoothLeScanner();
            searchBTDevices();
        }
    }


    /**
     * Debug builds also append the status text to the connecting label through updateMessage.
     */
    private void searchBTDevices() {
        Log.d(TAG, "searchBTDevices: ");
        scanBLEDevicesOnNext();
        updateMessage("Scanning BLE Devices");
    }

    /**
     * Starts a BLE scan and, 5000 ms later on the main looper, stops it and picks the next view.
     * Two devices lead to the Wi-Fi form plus mDNS discovery, one to the single-speaker view, more
     * than two to the picker, and zero to troubleshooting.
     */
    private void scanBLEDevicesOnNext() {
        Log.d(TAG, "inside scanBLEDevicesOnNext ");

        bluetoothAdapterforNext = BluetoothAdapter.getDefaultAdapter();
        scannerForNext = bluetoothAdapterforNext.getBluetoothLeScanner();
        isScanCompleted = false;
        // Resetting these before the delayed check is posted makes the check judge only devices
        // from this scan.
        deviceList = null;
        btDevices = null;
        count = 0;
        scanOnNext = true;

        // A new call does not cancel a check still pending from an earlier one, so two quick
        // presses run two checks.
        mHandlerforNext.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "inside run ");
                if (scannerForNext != null) {
                    Log.d(TAG, "scannerForNext is not null ");

                    scannerForNext.stopScan(mScanCallback);
                }
                hideLottieAnimation();
                Log.d(TAG, "Scan Stopped After 5  Second");
                isScanCompleted = true;
                // Example: two SL1 boards seen gives the Wi-Fi form. mDNS discovery starts on the
                // thread pool because initMdnsDiscovery does the NSD setup.
                if (deviceList != null && deviceList.size() == 2) {
                    isScanCompleted = true;
                    Log.d(TAG, "Scan completed and deviceList size is 2");
                    fragment = new WifiConfigFragment();
                    btDevices = "bt devices available";
                    mdnsSetup = new InitMdnsDiscovery().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                // btDevices is only set in the two-or-more branches, where count is at least 2, so
                // this needs count reset elsewhere (onStop) after those branches ran.
                if (count == 0 && btDevices != null) {
                    Log.d(TAG, "Scan completed and count == 0 && btDevices != null");
                    showNothingFound();
                }
                // addDevice creates the list before filtering by name, so a scan that saw only
                // other devices leaves an empty list and lands here.
                if (deviceList != null && deviceList.size() == 0) {
                    Log.d(TAG, "Scan completed and No Speaker Detected");
                    showNothingFound();
                }
                else if (deviceList != null && deviceList.size() == 1) {
                    Log.d(TAG, "Scan completed and Only one Speaker Detected");

                    // One speaker shows the single-speaker view, which hides the loading overlay
                    // again through its animation listener.
                    fragment = NoSpeakerFragment.newInstance(1);
                    ((NoSpeakerFragment)fragment).setAnimationListener(() -> hideLottieAnimation());

                } else if (deviceList != null && deviceList.size() > 2) {
                    // Three or more speakers open the picker; its update callback swaps in the
                    // Wi-Fi form once exactly two are chosen.
                    Log.d(TAG, "Scan completed and more than one speaker detected");
                    btDevices = "bt devices available";
                    MoreSpeakerFragment fragment = MoreSpeakerFragment.newInstance(deviceList);
                    fragment.setOnItemsUpdateListener(new MoreSpeakerFragment.UpdateDevicesListener() {
                        @Override
                        public void onUpdate(ArrayList<BluetoothDevice> devices) {
                            if (devices.size() == 2) {
                                deviceList = devices;
                                SpeakerSetupWifiResetActivity.this.fragment = new WifiConfigFragment();
                                showFragment();
                            }
                        }

                        @Override
                        public void onFragmentBackBtnPressed() {
                            getSupportFragmentManager().beginTransaction().remove(SpeakerSetupWifiResetActivity.this.fragment).commit();
                            frameLayout.setVisibility(View.GONE);
                            viewMainContent.setVisibility(View.VISIBLE);
                            viewMainLoading.setVisibility(View.GONE);
                        }
                    });
                    SpeakerSetupWifiResetActivity.this.fragment = fragment;
                }

                // isScanCompleted was set true at the top of this check, so the chosen fragment is
                // shown here.
                if (isScanCompleted) {
                    showFragment();
                } else {
                    scanNotCompleted();
                }

                if (SoundSteerApp.IS_DEBUG) {
                    mockChooseDevice();
                }

                hideLottieAnimation();
            }
        }, 5000);
        // The check is posted before the scan starts. If the adapter gives no scanner, the check
        // still runs 5 seconds later with whatever list exists.
        if (scannerForNext != null) {
            scannerForNext.startScan(mScanCallback);
        }
        Log.d(TAG, "Scan Started");
    }

    /**
     * Reuses one dialog across calls and makes it non-cancelable, so only hideProgress can close
     * it.
     */
    @Override
    public void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(msg);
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
     * finishAffinity clears this task's activities before troubleshooting opens, so back from
     * there does not return to setup.
     */
    private void showNothingFound() {
        Log.d(TAG, "inside showNothingFound");
        finishAffinity();
        startActivity(new Intent(getApplicationContext(), TroubleshootActivity.class));
        finish();
    }


    private void scanNotCompleted() {

    }

    /**
     * Adds a speaker when its name has the prefix and no device with the same name is in the list.
     * Two boards that share a name count as one, even with different addresses.
     */
    private void addDevice(BluetoothDevice device) {
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        // String.valueOf turns a null name into the text "null", so unnamed devices fail the
        // prefix test instead of throwing.
        if (!String.valueOf(device.getName()).startsWith(BLE_NAME_PREFIX)) {
            return;
        }
        boolean contains = CollectionUtils.exists(deviceList, new Predicate<BluetoothDevice>() {
            @Override
            public boolean evaluate(BluetoothDevice o) {
                return String.valueOf(o.getName()).equals(String.valueOf(device.getName()));
            }
        });

        if (!contains) {
            deviceList.add(device);
            count++;
            // Early stop at the second speaker only applies when scanOnNext is false; scans
            // started by scanBLEDevicesOnNext set it true and always run the full 5 seconds.
            if (count == 2 && !scanOnNext) {
                isScanCompleted = true;
                showBTContent();
                if (scanner != null) {
                    scanner.stopScan(mScanCallback);
                }
                mHandler.removeCallbacksAndMessages(null);
            }
            Log.d(TAG, "addDevice: " + device.getName());
        }
    }


    /**
     * Connects after a 1000 ms delay posted on a view, so the call runs on the main thread and
     * after the previous link has been closed.
     */
    private void connectGatt(BluetoothDevice aDevice) {

        viewSetupParent.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Kept so a failure screen can name the speaker being configured.
                deviceName = aDevice.getName();
                // autoConnect false makes a direct, one-shot connection attempt, forced to the LE
                // transport.
                bluetoothGatt = aDevice.connectGatt(getApplicationContext(), false, bluetoothGattCallBack, BluetoothDevice.TRANSPORT_LE);
                if (bluetoothGatt == null) {
                    Log.d(TAG, "onLeScan: Got connectGatt Null");
                }
            }
        }, 1000);


    }

    /**
     * Releases the GATT link and the BluFi client, catching errors from the GATT calls. Both
     * fields are nulled so the next connectGatt starts clean.
     */
    private void disconnectGatt() {
        if (bluetoothGatt != null) {
            try {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            } catch (Exception e) {
                Log.e(TAG, "Exception while disconnecting the Gatt : "+e);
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
     * Debug builds only. It posts to the UI thread, so GATT and BluFi callbacks on other threads
     * may call it.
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
     * Moves the link through connect, service discovery, BluFi setup and configure. It forwards
     * characteristic writes and notifications to mBlufiClient, which must already exist when they
     * arrive.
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
            String devAddr = gatt.getDevice().getAddress();
            Log.d(TAG, String.format(Locale.ENGLISH, "onConnectionStateChange addr=%s, status=%d, newState=%d", devAddr, status, newState));
            if (status == BluetoothGatt.GATT_SUCCESS) {


                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        Log.d(TAG, "onConnectionStateChange: Connected");
                        // Service discovery is what leads to onServicesDiscovered, where the BluFi
                        // client is created.
                        gatt.discoverServices();
                        isConnected = true;
                        updateMessage("BLE Connected");
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Log.d(TAG, "onConnectionStateChange: Disconnected");
                        // Closing here releases the GATT handle once the link drops, whether the
                        // board or disconnectGatt ended it.
                        gatt.close();
                        if (!isConnected) {
                            updateMessage("BLE DisConnected");
                        }

                        break;
                    default:

                        break;
                }
            } else if (status == 133) {
                // Code 133 on any state change ends setup and sends the user to troubleshooting,
                // clearing the task first.
                Log.d(TAG, "onConnectionStateChange: Failed due to Code 133" + status);
                Intent intent = new Intent(getApplicationContext(), TroubleshootActivity.class);
                finishAffinity();
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onServicesDiscovered: ");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The board must expose this service with both the write and notify
                // characteristics. If any is missing it is disconnected, and the step never
                // reaches configure.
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

                // Closes any client left from an earlier link so only one BluFi client reads this
                // link's notifications.
                if (mBlufiClient != null) {
                    mBlufiClient.close();
                }
                mBlufiClient = new BlufiClient(gatt, writeCharact, notifyCharact, blueCallback);
                // Enables local notification delivery, so onCharacteristicChanged receives the
                // board's replies that feed mBlufiClient.
                gatt.setCharacteristicNotification(notifyCharact, true);

                // Below API 21 nothing after this point runs, so the board is never configured.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    updateMessage("Ready for Wifi Configuration");
                    Log.d(TAG, "onServicesDiscovered: buttonEnabled");
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    // MTU comes from saved settings, with DEFAULT_MTU_LENGTH as the fallback; the
                    // stored value must be an Integer or the cast fails.
                    boolean requestMtu = gatt.requestMtu((Integer) PreferenceManager.getInstance(getApplicationContext())
                            .settingsGet(PREF_SETTINGS_KEY_MTU_LENGTH, DEFAULT_MTU_LENGTH));
                    if (!requestMtu) {
                        Log.d(TAG, "Request mtu failed");
                    }

                    // configure sleeps 1 second on the thread that delivered this callback before
                    // posting the Wi-Fi parameters.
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
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicWrite: ");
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


    /**
     * Handles BluFi results. Only the device status response changes the flow; the other results
     * are logged or sent to the debug label.
     */
    private BlufiCallback blueCallback = new BlufiCallback() {
        @Override
        public void onNegotiateSecurityResult(BlufiClient client, int status) {
            if (status != STATUS_SUCCESS) {
                Log.d(TAG, "Negotiate security failed");
                updateMessage("Negotiate security failed");
            } else {
                Log.d(TAG, "Negotiate security complete");
                updateMessage("Negotiate security complete");
            }
        }

        @Override
        public void onConfigureResult(BlufiClient client, int status) {
            Log.d(TAG, "onConfigureResult: ");
            if (status != STATUS_SUCCESS) {
                Log.d(TAG, "Post configure params failed");
            } else {
                Log.d(TAG, "Post configure params complete");

            }
        }

        // The link is dropped before the result is handled, so a second device can connect next. A
        // non-success status stops here, and if only the first speaker was tried the 90-second
        // watchdog then opens troubleshooting.
        @Override
        public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
            Log.d(TAG, "onDeviceStatusResponse: Code : " + status);
            disconnectGatt();
            if (status != STATUS_SUCCESS) {
                Log.d(TAG, "Device status response error");
                updateMessage("Device status response error");

            } else {
                Log.d(TAG, String.format("Receive device status response:\n%s", response.generateValidInfo()));
                int code = 0;
                // Station status 0 means the board joined Wi-Fi. connectGattCount then moves to
                // the next speaker, or after the last one to the done screen.
                if (response.getStaConnectionStatus() == 0) {
                    Log.d(TAG, "onDeviceStatusResponse: ++==Connected without any issue==++");
                    updateMessage("onDeviceStatusResponse: Connected without any issue");
                    connectGattCount();
                } else {
                    // Cancels the watchdog so it does not override the not-connected screen opened
                    // below.
                    connectGattCountHandlerReset.removeCallbacksAndMessages(null);

                    // Example: a BSSID that matches none of the three constants leaves code at -1;
                    // any match keeps the default 0.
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
                        Log.d(TAG, "Board to Wifi Connection: " + response.getStaConnectionStatus());
                        updateMessage("onDeviceStatusResponse: else");
                        code = -1;
                    }
                    Log.d(TAG, "in onDeviceStatusResponse  from SpeakerSetupActivity");
                    // Passes the error code, the SSID tried and the current speaker's name to the
                    // not-connected screen.
                    Intent intent = new Intent(getApplicationContext(), WifiNotConnectedActivity.class);
                    intent.putExtra("errorCode",code);
                    intent.putExtra("ssid",ssid);
                    intent.putExtra("device",deviceName);
                    finishAffinity();
                    startActivity(intent);
                    finish();
                }
            }
        }

        @Override
        public void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results) {
            if (status != STATUS_SUCCESS) {
                Log.d(TAG, "Device scan result error");

            } else {
                StringBuilder msg = new StringBuilder();
                msg.append("Receive device scan result:\n");
                for (BlufiScanResult scanResult : results) {
                    msg.append(scanResult.toString()).append("\n");
                }
                Log.d(TAG, msg.toString());

            }
        }

        @Override
        public void onDeviceVersionResponse(BlufiClient client, int status, BlufiVersionResponse response) {
            if (status != STATUS_SUCCESS) {
                Log.d(TAG, "Device version error");

            } else {
                Log.d(TAG, String.format("Receive device version: %s", response.getVersionString()));

            }
        }

        @Override
        public void onPostCustomDataResult(BlufiClient client, int status, byte[] data) {
            String dataStr = new String(data);
            String format = "Post data %s %s";
            if (status != STATUS_SUCCESS) {
                Log.d(TAG, String.format(format, dataStr, "failed"));

            } else {
                Log.d(TAG, String.format(format, dataStr, "complete"));

            }
        }

        @Override
        public void onReceiveCustomData(BlufiClient client, int status, byte[] data) {
            if (status != STATUS_SUCCESS) {
                Log.d(TAG, "Receive custom data error");

            } else {
                String customStr = new String(data);
                Log.d(TAG, String.format("Receive custom data:\n%s", customStr));

            }
        }

        @Override
        public void onError(BlufiClient client, int errCode) {
            Log.d(TAG, String.format(Locale.ENGLISH, "Receive error code %d", errCode));

        }
    };

    /**
     * A successful enable request starts the scan; a refusal leaves the screen showing the loading
     * overlay with no scan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == REQUEST_ENABLE_BT) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "onActivityResult: bluetooth Setup Done");
                searchBTDevices();
            } else {
                Log.d(TAG, "onActivityResult: User did not enable Bluetooth or an error occurred");

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds station-mode parameters and sends them through the BluFi client. Any checkSta failure
     * opens the not-connected screen with code -1 and returns without configuring.
     */
    private void configure() {
        mWifiManager = (WifiManager) getApplicationContext().getApplicationContext().getSystemService(WIFI_SERVICE);
        BlufiConfigureParams params = new BlufiConfigureParams();
        params.setOpMode(BlufiParameter.OP_MODE_STA);
        if (!checkSta(params)) {
            params = null;
        }
        if (params == null) {
            Log.d(TAG, "Generate configure params null");
            Intent intent = new Intent(getApplicationContext(), WifiNotConnectedActivity.class);
            intent.putExtra("errorCode",-1);
            intent.putExtra("ssid",ssid);
            intent.putExtra("device",deviceName);
            finishAffinity();
            startActivity(intent);
            finish();
            return;
        }
        // Waits 1 second before sending the parameters; an interrupt only prints the trace and
        // configuring goes on.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Relies on mBlufiClient set in onServicesDiscovered just before configure is called.
        mBlufiClient.configure(params);
    }


    /**
     * Fills SSID and password and checks the network band. It returns false for an empty SSID or a
     * band NetUtil.is5GHz reports as 5 GHz, which configure treats as failure.
     */
    private boolean checkSta(BlufiConfigureParams params) {
        mWifiList = mWifiManager.getScanResults();
        // The Toast is built with the application context because this can run on a GATT callback
        // thread.
        if (TextUtils.isEmpty(ssid)) {
            Toast.makeText(getApplicationContext(), getString(R.string.configure_station_ssid_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        params.setStaSSID(ssid);
        params.setStaPassword(password);
        int ssidFreq = -1;
        // The phone's current connection gives the frequency when its SSID matches; otherwise the
        // first matching entry from the last Wi-Fi scan is used. -1 stays when neither is found.
        String connectionSSID = getConnectionSSID();
        if (ssid.equals(connectionSSID)) {
            ssidFreq = getConnectionFrequncy();
        }
        if (ssidFreq == -1) {
            for (android.net.wifi.ScanResult result : mWifiList) {
                if (ssid.equals(result.SSID)) {
                    ssidFreq = result.frequency;
                    break;
                }
            }
        }
        if (NetUtil.is5GHz(ssidFreq)) {

            return false;
        }

        // Replaces the plain SSID set above with Base64 of its UTF-8 bytes, for example Home
        // becomes SG9tZQ==. The password is always sent as typed. If encoding throws, the plain
        // SSID stays.
        if (isEncoded) {
            byte[] dataBytes = new byte[0];
            try {
                dataBytes = ssid.getBytes("UTF-8");
                params.setStaSSID(BaseEncoding.base64().encode(dataBytes));
            } catch (Exception e) {
                Log.d(TAG, "checkSta: Base 64 Encode Error");
            }
        }

        return true;
    }

    /**
     * Returns null when Wi-Fi is off or there is no connection info, so the equals test in
     * checkSta simply fails.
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
        // The platform reports SSIDs wrapped in double quotes; stripping them lets the name match
        // the user's entry, for example "Home" with quotes becomes Home.
        if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() >= 2) {
            return ssid.substring(1, ssid.length() - 1);
        } else {
            return ssid;
        }
    }

    /**
     * -1 means unknown, for API below 21, Wi-Fi off or no connection info, so checkSta falls back
     * to the scan list.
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
     * Keeps only one watchdog. After 90 seconds it opens troubleshooting unless connectionCount is
     * 2, meaning the second speaker's attempt had started.
     */
    private void startGattCountHandler() {
        if (connectGattCountHandlerReset != null) {
            connectGattCountHandlerReset.removeCallbacksAndMessages(null);
            connectGattCountHandlerReset = null;
        }
        connectGattCountHandlerReset = new Handler(Looper.getMainLooper());
        Log.d(TAG, "connectGattCountHandlerReset timeout started");
        connectGattCountHandlerReset.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only checks that the second connection began, so a second speaker still being
                // configured at 90 seconds is not interrupted.
                if (connectionCount != 2) {
                    Log.d(TAG, "connectGattCount: connectionCount is less than 2 after 90 sec" + connectionCount);
                    Intent intent = new Intent(getApplicationContext(), TroubleshootActivity.class);
                    finishAffinity();
                    startActivity(intent);
                    finish();
                }
            }
        }, 90000);
    }

    /**
     * Each call either connects the next speaker and advances the index, or, once all are done,
     * opens the done screen. Example with two speakers: calls at index 0 and 1 connect, and the
     * third call, from the second success, finishes.
     */
    private void connectGattCount() {
        if (deviceList.size() > connectionCount) {
            connectGatt(deviceList.get(connectionCount));
            connectionCount++;
            Log.d(TAG, "connectGattCount: connectionCount " + connectionCount);

        } else {
            if (SoundSteerApp.IS_DEBUG) {
                Toast.makeText(this, "All Connected", Toast.LENGTH_SHORT).show();
            }
            // Waits 5 seconds after the last success before opening the done screen, then clears
            // the task.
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
     * Identifiers of the board's setup service and its write and notify characteristics, looked up
     * in onServicesDiscovered.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE_CHARACTERISTIC = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFICATION_CHARACTERISTIC = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");

    /**
     * MTU requested when the saved settings have no value under PREF_SETTINGS_KEY_MTU_LENGTH.
     */
    public static final int DEFAULT_MTU_LENGTH = 128;

    public static final String PREF_SETTINGS_KEY_MTU_LENGTH = "esp_settings_mtu_length";

    /**
     * Browses DNS-SD for the speaker service type and resolves found services into left and right
     * entries. It is started only from the scan check when exactly two speakers were seen.
     */
    private void initMdnsDiscovery() {
        Log.d(TAG, "initMdnsDiscovery started after bluetooth scan done");
        mNsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
        mDiscoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String regType) {
                Log.d(TAG, "Service discovery started");

            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                Log.d(TAG, "Service discovery success" + service + " , " + service.getServiceType());
                // Only services whose reported type differs from the exact request string are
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
            public void onServiceLost(NsdServiceInfo service) {
                Log.e(TAG, "service lost: " + service);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.i(TAG, "Discovery stopped: " + serviceType);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "Discovery failed: Error code:" + errorCode);
                // A discovery that failed to start holds no listener: forgetting the manager
                // keeps onStop from stopping it. Nothing restarts it.
                mNsdManager = null;
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "Discovery failed: Error code:" + errorCode);
                // Retries the stop with the same listener whenever stopping fails, for as long as
                // the manager is still set.
                if (mNsdManager != null) {
                    mNsdManager.stopServiceDiscovery(this);
                }
            }
        };

        if (mNsdManager != null) {
            mNsdManager.discoverServices("_soundsteer._tcp", NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
        }
    }

    /**
     * Resolves one service and hands the result to saveServiceInfo. It does nothing once onStop
     * has cleared the manager.
     */
    private void startResolveService(NsdServiceInfo service) {
        NsdManager.ResolveListener listener = new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.e(TAG, "Resolve Failed: " + serviceInfo + "\tError Code: " + errorCode);

                switch (errorCode) {
                    // ALREADY_ACTIVE retries at once with no limit or delay; the other failures
                    // are only logged.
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
                // Set before the empty-name check, so an ignored service still marks discovery as
                // successful.
                mdnsServiceFound = true;

                // A service with an empty name is not counted or saved.
                if (serviceInfo.getServiceName().equals("")) {
                    Log.d(TAG, "Same IP.");
                    return;
                }

                int port = serviceInfo.getPort();
                InetAddress host = serviceInfo.getHost();
                Log.d(TAG, "onServiceResolved: Port " + port);
                Log.d(TAG, "onServiceResolved: Host " + host.getHostAddress());
                // Counting before saving makes the first resolved service left and the second
                // right.
                deviceCount++;
                saveServiceInfo(serviceInfo);
            }
        };

        if (mNsdManager != null) {
            mNsdManager.resolveService(service, listener);
        }
    }

    /**
     * The second resolved service triggers saving both. If no scan has flagged btDevices, scanning
     * stops and the app jumps straight to the sweet-spot screen, clearing the task.
     */
    private void saveServiceInfo(NsdServiceInfo service) {
        Log.d(TAG, "saveServiceInfo: superMan");
        InetAddress host = service.getHost();
        if (deviceCount == 1) {
            leftJson = service;

        } else if (deviceCount == 2) {
            Log.d(TAG, "device count is 2");
            rightJson = service;
            saveSpeakerConfig(leftJson, rightJson);
            // On the normal path btDevices was set just before discovery started, so the jump is
            // skipped. A new scan resets it to null, so a service resolved after that does trigger
            // the jump.
            if (btDevices == null) {
                isSweetSpotMode = true;
                if (scanner != null) {
                    scanner.stopScan(mScanCallback);
                }
                Log.d(TAG, "starting sweetspot activity directly");
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), SweetSpotActivity.class));
                finish();
            }
        }
    }

    /**
     * Saves each side as JSON under the left and right keys, the same keys init reads on the next
     * launch.
     */
    private void saveSpeakerConfig(NsdServiceInfo leftJson, NsdServiceInfo rightJson) {

        String  jsonLeft = new Gson().toJson(getServiceInfo(leftJson));
        String jsonRight = new Gson().toJson(getServiceInfo(rightJson));
        Log.d(TAG, "jsonLeft" + jsonLeft);
        Log.d(TAG, "jsonRight" + jsonRight);
        sharedPreferences.saveStringPref("left", jsonLeft);
        sharedPreferences.saveStringPref("right", jsonRight);

    }

    /**
     * Copies the resolved name, host address, port and type into the app's model. The host must be
     * set, as after a resolve, or getHostAddress fails.
     */
    public ServiceInfo getServiceInfo(NsdServiceInfo service) {
        InetAddress host = service.getHost();
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setName(service.getServiceName());
        serviceInfo.setHost(host.getHostAddress());
        // The port is stored as text, for example 8080 becomes "8080", which init puts straight
        // into the URL.
        serviceInfo.setPort(service.getPort() + "");
        serviceInfo.setType(service.getServiceType());
        return serviceInfo;
    }


    /**
     * Reads saved left and right entries and, only when both parse, builds an HTTP client for
     * each. A missing entry leaves both clients unset.
     */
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
                String urlLeft = "http://" + serviceInfoLeft.getHost() + ":" + serviceInfoLeft.getPort() + "/";
                String urlRight = "http://" + serviceInfoRight.getHost() + ":" + serviceInfoRight.getPort() + "/";

                retrofitOne = HttpClient.getClient(urlLeft);
                retrofitTwo = HttpClient.getClient(urlRight);


            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Runs the adapter check and scan start on a worker thread. The 5-second check still runs on
     * the main looper, because mHandlerforNext is bound to it.
     */
    private class SetUpBTConnection extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            setUpBTConnection();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG, "canceled mdns set up");
        }
    }

    /**
     * Runs initMdnsDiscovery on a worker thread; the task finishes as soon as discovery is
     * requested, while listener callbacks keep arriving afterwards.
     */
    private class InitMdnsDiscovery extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            initMdnsDiscovery();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
