/*
 * Stand-in for the pdfium core that android-pdf-viewer calls: its native library loads only on
 * Android devices. Apache PDFBox opens the document and gives the page count and page sizes;
 * page bitmaps stay blank.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;

/**
 * An opened document: the size in points of each page.
 */
public class PdfDocument {
    final float[][] pageSizes;

    PdfDocument(float[][] pageSizes) {
        this.pageSizes = pageSizes;
    }

    public static class Meta {
    }

    public static class Bookmark {
    }

    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
