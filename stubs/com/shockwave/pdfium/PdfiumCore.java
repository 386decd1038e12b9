/*
 * Stand-in for the pdfium core that android-pdf-viewer calls: its native library loads only on
 * Android devices. Apache PDFBox opens the document and gives the page count and page sizes;
 * page bitmaps stay blank.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {
    private final int densityDpi;

    public PdfiumCore(Context context) {
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The descriptor is left open: its owner closes it.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        return read(PDDocument.load(new FileInputStream(fd.getFileDescriptor()), password));
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return read(PDDocument.load(data, password));
    }

    private static PdfDocument read(PDDocument document) throws IOException {
        try {
            float[][] sizes = new float[document.getNumberOfPages()][];
            int i = 0;
            for (PDPage page : document.getPages()) {
                PDRectangle box = page.getCropBox();
                boolean turned = page.getRotation() % 180 != 0;
                sizes[i++] = turned ? new float[]{box.getHeight(), box.getWidth()}
                        : new float[]{box.getWidth(), box.getHeight()};
            }
            return new PdfDocument(sizes);
        } finally {
            document.close();
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.length;
    }

    /**
     * The page size in pixels at the display's density.
     */
    public Size getPageSize(PdfDocument doc, int index) {
        float[] size = doc.pageSizes[index];
        return new Size((int) (size[0] * densityDpi / 72), (int) (size[1] * densityDpi / 72));
    }

    /**
     * Pages need no opening here; the handle is the page index.
     */
    public long openPage(PdfDocument doc, int index) {
        return index;
    }

    /**
     * Leaves the bitmap blank.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int index, int startX, int startY,
                                 int sizeX, int sizeY, boolean renderAnnot) {
    }

    public void closeDocument(PdfDocument doc) {
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int index) {
        return new ArrayList<>();
    }

    /**
     * Maps a rectangle in page points (origin bottom left) to the device area of the page.
     */
    public RectF mapRectToDevice(PdfDocument doc, int index, int startX, int startY, int sizeX,
                                 int sizeY, int rotate, RectF coords) {
        float[] size = doc.pageSizes[index];
        float sx = sizeX / size[0];
        float sy = sizeY / size[1];
        return new RectF(startX + coords.left * sx, startY + (size[1] - coords.top) * sy,
                startX + coords.right * sx, startY + (size[1] - coords.bottom) * sy);
    }
}
