/*
 * Shows a troubleshooting screen when the speaker cannot be reached and lets the user retry setup,
 * switch to setup mode or read the user manual as a PDF inside the same screen. Opening the manual
 * turns the PDF view and its close and back icons on and the troubleshooting controls off, and
 * either icon reverses those visibility changes. Retry and setup mode both end every activity in
 * the task before starting a fresh setup screen. Once a PDF has loaded, its bookmark tree is
 * written to the log.
 */
package com.quavorio.soundsteer.sl.ui.speaker_setup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.BaseActivity;
import com.shockwave.pdfium.PdfDocument;

import java.util.List;

public class TroubleshootActivity  extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener {
    private PDFView pdfView;
    /**
     * Starting page for the PDF viewer, which counts pages from zero, so the manual opens on its
     * first page.
     */
    Integer pageNumber = 0;
    private static final String TAG = TroubleshootActivity.class.getSimpleName();
    /**
     * Asset name of the manual, read from a string resource in onCreate; it is null until then.
     */
    public  String SAMPLE_FILE ;
    @BindView(R.id.textView422)
    TextView userManual;
    @BindView(R.id.textViewTitle)
     TextView title;
    @BindView(R.id.closeIcon)
    ImageView closeIcon;
     @BindView(R.id.iv_goback)
      ImageView goback;
     @BindView(R.id.note)
     ImageView note;
    @BindView(R.id.buttonTurnOnBt)
    Button tryagain;
    @BindView(R.id.textView4)
    TextView textView;

    private String pdfFileName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshoot);
        // The PDF viewer has no BindView annotation, so it is fetched by hand; it is only
        // available after setContentView.
        pdfView= (PDFView)findViewById(R.id.pdfView);
        // Fills every BindView field and attaches the OnClick handlers; it must follow
        // setContentView so the ids can be found.
        ButterKnife.bind(this);
         SAMPLE_FILE =  getString(R.string.lexicon_manual_pdf);

    }

    @OnClick(R.id.buttonTurnOnBt)
    public void retryConnection(){
         // finishAffinity closes this activity and those below it in the task that share its
         // affinity, so back navigation cannot return to earlier setup screens.
         finishAffinity();
        Intent intent = new Intent(getApplicationContext(), SpeakerSetUpActivity.class);
        startActivity(intent);
        finish();

    }
    @OnClick( R.id.note )
    public void showResetWifi() {
        // Clears the task stack in the same way as retryConnection before opening setup mode.
        finishAffinity();
        Intent intent = new Intent(getApplicationContext(), SetupModeActivity.class);
        startActivity(intent);
        this.finish();

    }


    /**
     * After the manual is opened, the title stays on the manual heading until the back or close
     * icon resets it.
     */
    @OnClick(R.id.textView422)
    public void onClickUserManual(View view) {
        displayFromAsset(SAMPLE_FILE);

        title.setText(R.string.txt_user_manual);
        pdfView.setVisibility(View.VISIBLE);


    }

    @OnClick(R.id.iv_goback)
    public void onBackClickUserManual(View view) {
        // Restores the troubleshooting layout by undoing each visibility change made in
        // displayFromAsset.
        pdfView.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        tryagain.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.cannot_connect_to_sl_1));
        closeIcon.setVisibility(View.GONE);
        goback.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        note.setVisibility(View.VISIBLE);
        userManual.setVisibility(View.VISIBLE);

    }


    /**
     * Performs the same reset as the back icon, so either icon returns to the troubleshooting
     * state.
     */
    @OnClick(R.id.closeIcon)
    public void imageViewCloseClick() {

        pdfView.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        tryagain.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.cannot_connect_to_sl_1));
        closeIcon.setVisibility(View.GONE);
        goback.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        note.setVisibility(View.VISIBLE);
        userManual.setVisibility(View.VISIBLE);
    }


    /**
     * The troubleshooting controls are made INVISIBLE rather than GONE, so they keep their space
     * in the layout while the PDF is shown.
     */
    private void displayFromAsset(String assetFileName) {
        pdfFileName = assetFileName;
        pdfView.setVisibility(View.VISIBLE);
        title.setText(R.string.txt_user_manual);
        closeIcon.setVisibility(View.VISIBLE);
         goback.setVisibility(View.VISIBLE);
         tryagain.setVisibility(View.INVISIBLE);
        textView.setVisibility(View.INVISIBLE);
        note.setVisibility(View.INVISIBLE);
        userManual.setVisibility(View.INVISIBLE);

         // Vertical scrolling with swipe on; this activity receives page changes and load
         // completion.
         pdfView.fromAsset(SAMPLE_FILE)
                .defaultPage(pageNumber)
                 .enableSwipe(true)

                .swipeHorizontal(false)
                .onPageChange(this)
                 .enableAnnotationRendering(true)
                .onLoad(this)
                .load();
    }

    /**
     * Registered with the viewer through displayFromAsset; page changes are not acted on.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {

    }
    @Override
    public void loadComplete(int nbPages) {
        pdfView.getDocumentMeta();
        // Logs the table of contents starting with one dash at the top level.
        printBookmarksTree(pdfView.getTableOfContents(), "-");

    }
    /**
     * Walks the bookmark tree depth first, adding one dash per level; a top-level bookmark on page
     * 0 logs as "- title, p 0", and its child on page 2 logs as "-- title, p 2". An empty list
     * logs nothing.
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }
}
