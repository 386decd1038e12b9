/*
 * Runs PdfReaderActivity under Robolectric on a PDF the user names and prints what the reader ends
 * up showing. It sets GlobalVariable as the home page would and names the toolbar after the file.
 * It then copies the file to the book path the reader opens, builds the activity and waits for the
 * decode plus one more second. Finally it prints the title, page count, current page and which
 * view is visible.
 */
package com.soldavex.booksapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.soldavex.booksapp.activities.PdfReaderActivity;
import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.model.BookModel;

import islamicbooks.goldenhadithenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The start, not a test: does the host's and the home page's part and opens the reader on the PDF
 * named by -Dpdf=PATH, then prints what it shows. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderStart {
    @Test
    public void start() throws Exception {
        // The pdf system property names the source file. When that path is not a regular file,
        // nothing is copied and the reader opens without a book.
        File source = new File(System.getProperty("pdf", ""));
        GlobalVariable.BOOK_NAME = "book";
        GlobalVariable.BOOK_PAGE = 0;
        GlobalVariable.BOOK_ID = "1";
        GlobalVariable.toolbarTitle = source.getName();
        GlobalVariable.bookModel = new BookModel();
        GlobalVariable.bookModel.book_name = source.getName();
        if (source.isFile()) {
            File book = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                    GlobalVariable.BOOK_NAME + ".pdf");
            Files.copy(source.toPath(), book.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PdfReaderActivity reader = Robolectric.buildActivity(PdfReaderActivity.class).setup().get();
        PDFView pdfView = reader.findViewById(R.id.pdfView);
        // Polls up to 100 times at 100 ms, about ten seconds, for the background decode, turning
        // the main looper after each sleep and stopping early once pages exist.
        for (int i = 0; i < 100 && pdfView.getPageCount() < 1; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        // One more second lets the reader's delayed choice between the viewer and the not-found
        // layout run before visibility is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        boolean notFound = reader.findViewById(R.id.not_found_layout).getVisibility() == View.VISIBLE;
        System.out.println("Title: " + reader.getSupportActionBar().getTitle());
        System.out.println("Pages: " + pdfView.getPageCount());
        System.out.println("Current page: " + pdfView.getCurrentPage());
        System.out.println(notFound ? "Shown: the not-found layout" : "Shown: the viewer");
    }
}
