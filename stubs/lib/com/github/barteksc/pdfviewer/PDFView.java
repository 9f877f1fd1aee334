// Stand-in for the AndroidPdfViewer library (not served here): only the members this app calls.
// It counts the pages of the PDF it loads but renders none of them: it shows a plain background.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfDocument;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    // A page object; "/Type /Pages" (the page tree) and "/Type /PageLabel" are not pages.
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private PdfDocument.Meta documentMeta;
    private final List<PdfDocument.Bookmark> tableOfContents = new ArrayList<>();
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.LTGRAY);
        }
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public PdfDocument.Meta getDocumentMeta() {
        return documentMeta;
    }

    // Outlines are not read, so the table of contents is always empty.
    public List<PdfDocument.Bookmark> getTableOfContents() {
        return tableOfContents;
    }

    /**
     * The library gets the page count by parsing the PDF. This text search misses pages inside
     * compressed object streams and turns a count of zero into one.
     */
    private static int countPages(byte[] pdf) {
        Matcher matcher = PAGE_OBJECT.matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        int pages = 0;
        while (matcher.find()) {
            pages++;
        }
        return Math.max(1, pages);
    }

    public class Configurator {
        private final String assetName;
        private int defaultPage;
        /**
         * These three settings are stored but never used, since no page is drawn or swiped.
         */
        private boolean enableSwipe = true;
        private boolean swipeHorizontal;
        private boolean annotationRendering;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        // A missing or unreadable asset is thrown, as no error listener can be set.
        public void load() {
            // Runs at once on the calling thread, so both listeners fire before load() returns.
            // The library decodes in the background and only logs a failure when no error listener
            // is set.
            byte[] pdf;
            try (InputStream in = getContext().getAssets().open(assetName)) {
                pdf = in.readAllBytes();
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot load PDF asset " + assetName, e);
            }
            pageCount = countPages(pdf);
            currentPage = Math.min(Math.max(defaultPage, 0), pageCount - 1);
            documentMeta = new PdfDocument.Meta();
            tableOfContents.clear();
            invalidate();
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pageCount);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(currentPage, pageCount);
            }
        }
    }
}
