/*
 * Stand-in for the pdfium core that android-pdf-viewer calls: its native library loads only on
 * Android devices. Apache PDFBox opens the document and gives the page count and page sizes;
 * page bitmaps stay blank.
 */
package com.shockwave.pdfium.util;

public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
