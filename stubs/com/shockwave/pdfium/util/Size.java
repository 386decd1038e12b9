/*
 * Stand-in for the pdfium core that android-pdf-viewer calls: its native library loads only on
 * Android devices. Apache PDFBox opens the document and gives the page count and page sizes;
 * page bitmaps stay blank.
 */
package com.shockwave.pdfium.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
