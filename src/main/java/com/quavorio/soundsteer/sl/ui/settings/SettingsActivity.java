/*
 * A settings hub that first reads the left and right speaker records from preferences. It then
 * asks the left speaker over HTTP for its firmware version and, only if that succeeds, for its
 * WiSA connection status; a failure, an empty body or a non-"OK" result opens the troubleshooting
 * screen. The rows open the LED, speaker, Wi-Fi, WiSA hub and tutorial screens. The user-manual
 * row replaces the settings table with a PDF viewer in place, and the back icon restores the
 * table. The WiSA status is kept in a static field that both the status dot and the WiSA row's
 * extra depend on.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.api.RetrofitApi;
import com.quavorio.soundsteer.sl.models.GetVersion;
import com.quavorio.soundsteer.sl.models.GetWisaInfo;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.AppTutorial.AppTutorialActivity;
import com.quavorio.soundsteer.sl.ui.BaseActivity;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;
import com.shockwave.pdfium.PdfDocument;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SettingsActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener {

    /**
     * Log tag used when the manual's bookmark tree is dumped.
     */
    private static final String TAG = "sweet_spot_settings";
    @BindView(R.id.version_lable)
    TextView version;
    /**
     * Filled from the package info in onCreate and later joined into the version label once the
     * firmware reply arrives.
     */
    String versionName = null;
    /**
     * Page the PDF viewer opens on. Nothing here changes it from 0, so the manual always opens at
     * its first page.
     */
    Integer pageNumber = 0;
    private FrameLayout item = null;
    private View child = null;
    @BindView(R.id.wirelessConfiguration)
    TextView wisaText;
    /**
     * Asset name of the manual, read from a string resource at the end of onCreate. It is set
     * before any tap can reach displayFromAsset.
     */
    public String SAMPLE_FILE;
    private PDFView pdfView;
    private PreferenceManager sharedPreferences;

    private Retrofit retrofitOne;
    private Retrofit retrofitTwo;

    /**
     * Parsed in init from the "left" preference, and null when that preference is absent. Its host
     * is the base of both HTTP queries.
     */
    private ServiceInfo serviceInfoLeft;
    /**
     * Parsed in init from the "right" preference, with the same null rule as the left record.
     */
    private ServiceInfo serviceInfoRight;
    /**
     * Action of the broadcast sent when the close icon is tapped; the broadcast carries the extra
     * path=settings.
     */
    public static final String ACTION_CLOSE_SETTINGS  = "com.quavorio.soundsteer.sl.ui.sweet_spot.ACTION_CLOSE_SETTINGS";

    @BindView(R.id.settingTitle)
    TextView title;

    @BindView(R.id.dot)
    ImageView dot;

    /**
     * Static, so it is shared by every instance and outlives this one. It stays 0 until a WiSA
     * reply with result "OK" stores the speaker's connected value.
     */
    public static int wisa_status;

    @BindView(R.id.gobackIcon)
    ImageView gobackIcon;
    @BindView(R.id.simpleTableLayout)
    TableLayout tableLayout;

    private String pdfFileName;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById and ButterKnife.bind, because both search the inflated
        // layout.
        setContentView(R.layout.activity_sweet_spot_settings);
        pdfView = (PDFView) findViewById(R.id.pdfView);

        // Fills the @BindView fields and wires the @OnClick handlers through
        // SettingsActivity_ViewBinding.
        ButterKnife.bind(this);
        PackageInfo pInfo=null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = pInfo.versionName;

        // init must run first, because getFirmwareVersionValue takes its host from
        // serviceInfoLeft.
        init();
        getFirmwareVersionValue();

        SAMPLE_FILE = getString(R.string.lexicon_manual_pdf);
    }

    @Override
    protected void onResume () {
        super.onResume();
    }

    @OnClick (R.id.closeIcon)
    public void imageViewCloseClick () {

                // Announces the close through a broadcast, so components listening for
                // ACTION_CLOSE_SETTINGS can react before this activity finishes.
                Intent intent = new Intent();
                intent.setAction(ACTION_CLOSE_SETTINGS);
                intent.putExtra("path","settings");
                sendBroadcast(intent);

        finish();
    }

    @OnClick (R.id.ledRow)
    public void onClickLRow (View view) {
        Intent intent = new Intent(SettingsActivity.this, LEDControl.class);
        startActivity(intent);
    }

    @OnClick (R.id.speakerrow)
    public void onClickSpeakertal (View view) {
        Intent intent = new Intent(SettingsActivity.this, SpeakerSettings.class);
        startActivity(intent);

    }

    @OnClick (R.id.wifiConfig)
    public void onClickWifi (View view) {
        Intent intent = new Intent(SettingsActivity.this, WiFiConfiguration.class);
        startActivity(intent);
    }

    @OnClick (R.id.wirelessConfig)
    public void onClickWireless (View view) {
        // A value of 0 covers both "not yet known" and "reported as 0"; any other value sends
        // "yes". For example, a connected value of 1 opens the hub screen with wisa=yes.
        if(wisa_status == 0)
        {
            Intent intent = new Intent(SettingsActivity.this, WisaHubConfiguration.class);
            intent.putExtra("wisa", "no");
            startActivity(intent);
        }
        else{
            Intent intent = new Intent(SettingsActivity.this, WisaHubConfiguration.class);
            intent.putExtra("wisa", "yes");
            startActivity(intent);
        }
    }

    @OnClick (R.id.userManual)
    public void onClickUserManual (View view) {
        displayFromAsset(SAMPLE_FILE);


    }

    @OnClick (R.id.gobackIcon)
    public void onBackClickUserManual (View view) {

        // Undoes displayFromAsset: hides the viewer, shows the table and version label again, and
        // resets the title.
        pdfView.setVisibility(View.GONE);
        tableLayout.setVisibility(View.VISIBLE);
        gobackIcon.setVisibility(View.INVISIBLE);
        version.setVisibility(View.VISIBLE);
        title.setText(R.string.settings);
    }

    private void displayFromAsset(String pdfName) {
        pdfFileName = pdfName;

        // Switches to manual mode. The version label becomes INVISIBLE rather than GONE, so it
        // keeps its space in the layout.
        pdfView.setVisibility(View.VISIBLE);
        tableLayout.setVisibility(View.GONE);
        title.setText(R.string.txt_user_manual);
        gobackIcon.setVisibility(View.VISIBLE);
        version.setVisibility(View.INVISIBLE);

        // Loads the PDF from app assets with vertical swiping. Page-change and load-complete
        // events are delivered back to this activity.
        pdfView.fromAsset(SAMPLE_FILE)
                .defaultPage(pageNumber)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .load();
    }

    @OnClick (R.id.tutorial)
    public void onClickTutorial (View view) {
        Intent intent = new Intent(SettingsActivity.this, AppTutorialActivity.class);
        startActivity(intent);
    }


    @Override
    public void loadComplete(int nbPages) {
        PdfDocument.Meta meta = pdfView.getDocumentMeta();

        // After loading, walks the table of contents and logs every bookmark.
        printBookmarksTree(pdfView.getTableOfContents(), "-");
    }

    /**
     * Recursive depth-first walk that adds one dash to the separator per level. For example, a
     * top-level bookmark "Intro" at page index 0 logs "- Intro, p 0", and its children log with
     * "--".
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {
            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(),b.getPageIdx()));
            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }


    private void getFirmwareVersionValue() {
        // Plain HTTP to the left speaker's host; the right speaker is never queried here.
        String url = "http://" + serviceInfoLeft.getHost();

        // Builds a new Retrofit instance for each query, with a Gson converter that parses the
        // JSON body into GetVersion.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build();
        RetrofitApi service = retrofit.create(RetrofitApi.class);
        Call<GetVersion> call = service.getVersionValue();
        // enqueue runs the request in the background. On Android, Retrofit delivers the callbacks
        // on the main thread, so they can update views directly.
        call.enqueue(new Callback<GetVersion>() {
            @Override
            public void onResponse(Call<GetVersion> call, Response<GetVersion> response) {
                GetVersion versionResult = response.body();
                // An HTTP error status leaves no body: that speaker needs the troubleshooting too.
                if (versionResult == null) {
                    startTroubleShoot();
                    return;
                }
                Log.d("jdoe", "getFirmwareVersionValue getResult = " + response.body());
                Log.d("jdoe", "getFirmwareVersionValue getResult = " + versionResult.getResult());
                Log.d("jdoe", "getFirmwareVersionValue  getfirmware = " + versionResult.getFirmware());
                // Only "OK" fills the label and moves on. "NOK" and any other result both lead to
                // troubleshooting.
                if (versionResult.getResult().equals("OK")) {
                    // The label reads: app-version string, ": v ", versionName, " | ", firmware
                    // string, ": v ", then the firmware value.
                    version.setText(getString(R.string.app_version) + ": v " + versionName + " | " + getString(R.string.firmware) + ": v " + versionResult.getFirmware());
                    // Chained here so that the WiSA query runs only after a successful firmware
                    // reply.
                    getWisaStatusValue();
                } else if (versionResult.getResult().equals("NOK")) {
                    startTroubleShoot();
                } else {
                    startTroubleShoot();
                }

            }

            @Override
            public void onFailure(Call<GetVersion> call, Throwable t) {
               // Network errors and body-conversion errors both end up here.
               Log.d("jdoe", "onFailure = ");
               startTroubleShoot();
            }
        });
    }


    /**
     * Sends the same kind of request as getFirmwareVersionValue to the same host, but the body is
     * parsed as GetWisaInfo.
     */
    private void getWisaStatusValue(){
        String url = "http://" + serviceInfoLeft.getHost();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build();
        RetrofitApi service = retrofit.create(RetrofitApi.class);

        Call<GetWisaInfo> call = service.getWisaInfo();
        call.enqueue(new Callback<GetWisaInfo>() {
            @Override
            public void onResponse(Call<GetWisaInfo> call, Response<GetWisaInfo> response) {
                GetWisaInfo wisaResult = response.body();
                if (wisaResult == null) {
                    startTroubleShoot();
                    return;
                }
                Log.d("jdoe", "getWisaStatusValue getResult = " + response.body());
                Log.d("jdoe", "getWisaStatusValue getResult = " + wisaResult.getResult());
                Log.d("jdoe", "getWisaStatusValue  getfirmware = " + wisaResult.getConnected());
                if (wisaResult.getResult().equals("OK")) {
                    // Stored in the static field that onClickWireless reads later.
                    wisa_status=wisaResult.getConnected();

                   // The dot flags a WiSA hub that is not connected
                   if( wisa_status != 1) {
                       dot.setVisibility(View.VISIBLE);
                   }
                   else{
                       dot.setVisibility(View.GONE);
                   }

                } else if (wisaResult.getResult().equals("NOK")) {
                    startTroubleShoot();
                } else {
                    startTroubleShoot();
                }

            }

            @Override
            public void onFailure(Call<GetWisaInfo> call, Throwable t) {
                Log.d("jdoe", "onFailure = ");
                startTroubleShoot();
            }
        });
    }

    /**
     * The WiSA query runs only after a successful firmware reply, so one onCreate launches this
     * screen at most once.
     */
    private void startTroubleShoot(){
        Intent intent = new Intent(SettingsActivity.this, TroubleshootActivity.class);
        startActivity(intent);
    }


    public void init() {
        // Singleton obtained with the application context, so it does not hold on to this
        // activity.
        sharedPreferences = PreferenceManager.getInstance(getApplicationContext());

        String stringLeft = sharedPreferences.getStringPref("left");
        String stringRight = sharedPreferences.getStringPref("right");


        // Missing keys leave the matching ServiceInfo null instead of parsing an empty record.
        if (stringLeft != null) {
            serviceInfoLeft = new Gson().fromJson(stringLeft, ServiceInfo.class);
        }

        if (stringRight != null) {
            serviceInfoRight = new Gson().fromJson(stringRight, ServiceInfo.class);
        }

    }

    /**
     * Reads one character at a time until read returns -1 at end of stream, appending each as a
     * char.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    protected void onStop (){
        super.onStop();
        // Finishing on stop means that once another screen fully covers this one, such as a row's
        // target or troubleshooting, the activity is destroyed, and going back from that screen
        // does not return here.
        finish();

    }

}
