/*
 * Drives the real PdfReaderActivity under Robolectric and checks each reader feature through its
 * views, menu, preferences, database and started intents. setUp leaves GlobalVariable as the home
 * page would. open() writes a generated PDF and builds the activity, and awaitLoad() turns the
 * main looper while the viewer decodes off the main thread. Checks of page count or current page
 * must therefore follow awaitLoad(). Download tests serve the book from a local HttpServer and
 * wait on the dialog that refresh() opens. Toast, snackbar, dialog and intent checks read
 * Robolectric's shadow records.
 */
package com.soldavex.booksapp.activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.model.BookModel;
import com.sun.net.httpserver.HttpServer;

import islamicbooks.goldenhadithenglish.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each job of the reader, started as the home page starts it: the book file in place and the
 * current book set in GlobalVariable.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderActivityTest {
    private Application app;
    private File book;
    /**
     * Kept so pause() can drive the lifecycle, and so the reader recreated after a download can be
     * fetched again.
     */
    private ActivityController<PdfReaderActivity> controller;
    private PdfReaderActivity reader;
    private PDFView pdfView;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalVariable.BOOK_NAME = "volume1";
        GlobalVariable.BOOK_ID = "7";
        GlobalVariable.toolbarTitle = "Volume 1";
        GlobalVariable.bookModel = new BookModel();
        GlobalVariable.bookModel.book_name = "Volume 1";
        // Same path the reader and DownloadDialogFragment build from BOOK_NAME, so a file written
        // here is the one the reader opens.
        book = new File(app.getExternalFilesDir(null), "volume1.pdf");
    }

    /**
     * Writes a PDF of blank pages with PDFBox so each test chooses its page count. Saving over an
     * existing file replaces it, and try-with-resources closes the document even when save throws.
     */
    private void writePdf(File file, int pages) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            document.save(file);
        }
    }

    /** Opens the reader on a book of the given pages (none: no file) at the given page. */
    private void open(int pages, int page) throws Exception {
        // With pages 0 no file is written, so any file already at the book path stays; tests use
        // this to open on a broken file or on a decode held back.
        if (pages > 0) {
            writePdf(book, pages);
        }
        // Set before building because the reader opens at this page when it starts.
        GlobalVariable.BOOK_PAGE = page;
        // setup() runs the lifecycle through resume and makes the activity visible, so the views
        // and the toolbar menu exist for the lines that follow.
        controller = Robolectric.buildActivity(PdfReaderActivity.class).setup();
        reader = controller.get();
        pdfView = reader.findViewById(R.id.pdfView);
        // Without a file there is nothing to decode, and the assertion in awaitLoad would fail.
        if (pages > 0) {
            awaitLoad();
        }
    }

    /** Waits for the viewer's background decode of the current load. */
    private void awaitLoad() throws InterruptedException {
        // Idles first so queued main-thread work runs. It then polls up to 100 times at 100 ms,
        // about ten seconds, turning the looper after each sleep so the decode result is
        // delivered.
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < 100 && pdfView.getPageCount() < 1; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("document loaded", pdfView.getPageCount() > 0);
    }

    /**
     * Drains the main looper after the click so any work the click posts finishes before the
     * asserts.
     */
    private void click(int id) {
        reader.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private Menu menu() {
        return ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Robolectric's drawable shadow records the resource a drawable was created from, so icons can
     * be compared by resource id.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Reads PDFView's private nightMode field by reflection so tests can check the mode directly.
     */
    private boolean nightMode() throws Exception {
        Field field = PDFView.class.getDeclaredField("nightMode");
        field.setAccessible(true);
        return field.getBoolean(pdfView);
    }

    private boolean shown(int id) {
        return reader.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensLightAtBookPageAndShowsViewer() throws Exception {
        // Three pages opened at page 2; the current page is zero-based, so the third page is in
        // view.
        open(3, 2);
        assertEquals("Volume 1", reader.getSupportActionBar().getTitle());
        assertEquals(3, pdfView.getPageCount());
        assertEquals(2, pdfView.getCurrentPage());
        assertFalse(nightMode());
        assertEquals(R.drawable.ic_baseline_arrow_back_24,
                resId(((Toolbar) reader.findViewById(R.id.toolbar)).getNavigationIcon()));
        // Visibility is checked only after a second of looper time, because the reader chooses
        // between the viewer and the not-found layout on a delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(R.id.pdfView));
        assertFalse(shown(R.id.not_found_layout));
    }

    @Test
    public void opensDarkWhenNightModeStored() throws Exception {
        // Written before the activity is built so the reader sees the stored flag when it starts.
        app.getSharedPreferences("", 0).edit().putBoolean("", true).commit();
        open(3, 0);
        assertTrue(nightMode());
        assertEquals(R.drawable.ic_baseline_arrow_white_24,
                resId(((Toolbar) reader.findViewById(R.id.toolbar)).getNavigationIcon()));
    }

    @Test
    public void onlyMissingOrBrokenBookShowsNotFound() throws Exception {
        open(0, 0);
        // Right after start, the not-found layout is still hidden even with no file; it appears
        // only once a second of looper time has passed.
        assertFalse(shown(R.id.not_found_layout));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(R.id.not_found_layout));
        assertFalse(shown(R.id.pdfView));

        // Bytes that are not a PDF make the decode fail. The 500 ms sleep gives the background
        // decode time to fail before the looper is advanced.
        Files.write(book.toPath(), "not a pdf".getBytes());
        open(0, 0);
        Thread.sleep(500);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(R.id.not_found_layout));

        // A book still decoding after one second is waited for.
        List<Runnable> decodes = new ArrayList<>();
        // AsyncTask work is collected into the list rather than executed, which holds the decode
        // back until the test runs it by hand.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
        writePdf(book, 2);
        open(0, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown(R.id.not_found_layout));
        // Running the held tasks on the test thread finishes the decode, and idling then delivers
        // the result and shows the viewer.
        decodes.forEach(Runnable::run);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pdfView.getPageCount());
        assertTrue(shown(R.id.pdfView));
        assertFalse(shown(R.id.not_found_layout));
    }

    @Test
    public void refreshDeletesBookAndCacheAndOffersBack() throws Exception {
        writePdf(book, 1);
        open(0, 0);
        // A stray file in the reader's cache directory shows that refresh clears the cache as well
        // as the book.
        File cached = new File(reader.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        click(R.id.refresh);
        assertFalse(book.exists());
        assertFalse(cached.exists());
        assertEquals("Please go back to Home page and open a volume.",
                ((TextView) reader.findViewById(R.id.message)).getText().toString());
        assertFalse(shown(R.id.refresh));
        assertTrue(shown(R.id.back));
    }

    @Test
    public void backButtonOpensHome() throws Exception {
        open(0, 0);
        click(R.id.back);
        assertWentHome();
    }

    @Test
    public void goToPageLoadsTypedPageAndEmptyOrTooLongFieldWarns() throws Exception {
        // Six pages, so the typed page 5 is in range.
        open(6, 0);
        shadowOf(reader).clickMenuItem(R.id.search);
        assertTrue(shown(R.id.search_bar));
        EditText search = reader.findViewById(R.id.search);
        // Submitting the empty field warns without loading.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please enter search page number", ShadowToast.getTextOfLatestToast());
        // Eleven digits exceed the int range (max 2147483647); the toast count reaching two shows
        // the reader warned instead of loading.
        search.setText("99999999999");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, ShadowToast.shownToastCount());
        // Typed numbers are one-based, so 5 becomes viewer page 4. The load reopens horizontally,
        // hides the search bar and clears the field.
        search.setText("5");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitLoad();
        assertEquals(4, pdfView.getCurrentPage());
        assertFalse(pdfView.isSwipeVertical());
        assertFalse(shown(R.id.search_bar));
        assertEquals("", search.getText().toString());
    }

    @Test
    public void scrollToggleKeepsPageAndSwapsIcon() throws Exception {
        open(3, 2);
        // Each toggle reloads the document, hence awaitLoad, and keeps the page in view: page 2
        // stays page 2 in both directions.
        shadowOf(reader).clickMenuItem(R.id.vertical_horizontal);
        awaitLoad();
        assertTrue(pdfView.isSwipeVertical());
        assertEquals(2, pdfView.getCurrentPage());
        // While vertical, the icon shows the horizontal swap, the mode the next tap switches to.
        assertEquals(R.drawable.ic_swap_horiz_black_24dp,
                resId(menu().findItem(R.id.vertical_horizontal).getIcon()));
        shadowOf(reader).clickMenuItem(R.id.vertical_horizontal);
        awaitLoad();
        assertFalse(pdfView.isSwipeVertical());
        assertEquals(2, pdfView.getCurrentPage());
        assertEquals(R.drawable.ic_swap_vert_black_24dp,
                resId(menu().findItem(R.id.vertical_horizontal).getIcon()));
    }

    @Test
    public void rotateTogglesOrientation() throws Exception {
        open(1, 0);
        // Each tap flips the requested orientation; the first tap goes to landscape.
        shadowOf(reader).clickMenuItem(R.id.screen_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        shadowOf(reader).clickMenuItem(R.id.screen_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
    }

    @Test
    public void bookmarkSavesAndRemovesTheBook() throws Exception {
        // The icon starts as the outline because id 7 is not stored yet.
        open(1, 0);
        assertEquals(R.drawable.ic_baseline_bookmark_border_24,
                resId(menu().findItem(R.id.bookmark).getIcon()));
        shadowOf(reader).clickMenuItem(R.id.bookmark);
        assertEquals(reader.getString(R.string.book_saved), ShadowToast.getTextOfLatestToast());
        // BOOK_ID "7" is stored under the integer key 7, and the row's name is the book title.
        assertTrue(GlobalVariable.getDatabase(reader).daoClass().getUserById(7));
        assertEquals("Volume 1",
                GlobalVariable.getDatabase(reader).daoClass().getUsers().get(0).getName());
        assertEquals(R.drawable.ic_baseline_bookmark_24,
                resId(menu().findItem(R.id.bookmark).getIcon()));

        // A second reader built afterwards shows the filled icon, so the icon state comes from the
        // database when a reader is created, not from the first instance.
        PdfReaderActivity second = Robolectric.buildActivity(PdfReaderActivity.class).setup().get();
        Menu secondMenu = ((Toolbar) second.findViewById(R.id.toolbar)).getMenu();
        assertEquals(R.drawable.ic_baseline_bookmark_24,
                resId(secondMenu.findItem(R.id.bookmark).getIcon()));

        // A second tap on the first reader deletes the row and restores the outline icon.
        shadowOf(reader).clickMenuItem(R.id.bookmark);
        assertEquals(reader.getString(R.string.book_removed), ShadowToast.getTextOfLatestToast());
        assertFalse(GlobalVariable.getDatabase(reader).daoClass().getUserById(7));
        assertEquals(R.drawable.ic_baseline_bookmark_border_24,
                resId(menu().findItem(R.id.bookmark).getIcon()));
    }

    @Test
    public void moreAppsAndRateOpenTheStore() throws Exception {
        open(1, 0);
        // More apps starts a plain ACTION_VIEW of the publisher's store page; rate first tries the
        // market scheme for this package.
        shadowOf(reader).clickMenuItem(R.id.more_apps);
        Intent more = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Publisher",
                more.getDataString());
        shadowOf(reader).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(reader).getNextStartedActivity().getDataString());

        // No store app: only the web page has a handler.
        String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        // Registers a handler only for the web details page. With checkActivities on, Robolectric
        // throws for intents that nothing resolves, so the market intent fails and rate falls back
        // to the web address.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        shadowOf(reader).clickMenuItem(R.id.rate);
        assertEquals(web, shadowOf(reader).getNextStartedActivity().getDataString());
    }

    @Test
    public void fullScreenHidesAndExitShowsBars() throws Exception {
        open(1, 0);
        // Full screen hides the action bar and sets exactly the fullscreen system UI flag; exit
        // shows the bar again and restores the visible flag, which is zero.
        click(R.id.full_screen);
        assertFalse(reader.getSupportActionBar().isShowing());
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN,
                reader.getWindow().getDecorView().getSystemUiVisibility());
        click(R.id.exit_full_screen);
        assertTrue(reader.getSupportActionBar().isShowing());
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE,
                reader.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void nightModeReloadsAtCurrentPageInCurrentLayout() throws Exception {
        // Switching night mode reloads the document, keeping page 1 and whichever scroll direction
        // is active at the time.
        open(3, 1);
        click(R.id.night_mode_on);
        awaitLoad();
        assertTrue(nightMode());
        assertFalse(pdfView.isSwipeVertical());
        assertEquals(1, pdfView.getCurrentPage());
        // Going vertical while dark shows that turning night mode off keeps the vertical layout
        // and its matching icon.
        shadowOf(reader).clickMenuItem(R.id.vertical_horizontal);
        awaitLoad();
        click(R.id.night_mode_off);
        awaitLoad();
        assertFalse(nightMode());
        assertTrue(pdfView.isSwipeVertical());
        assertEquals(1, pdfView.getCurrentPage());
        assertEquals(R.drawable.ic_swap_horiz_black_24dp,
                resId(menu().findItem(R.id.vertical_horizontal).getIcon()));
    }

    @Test
    public void lastReadIsMarkedAndOpened() throws Exception {
        // With no page marked yet, open last read goes to page 0 in the current horizontal layout.
        open(4, 0);
        click(R.id.last_read_open);
        awaitLoad();
        assertEquals(0, pdfView.getCurrentPage());
        assertFalse(pdfView.isSwipeVertical());

        // jumpTo moves the viewer directly. Marking then saves page 3 under page in the mypref
        // preferences and confirms with a snackbar.
        pdfView.jumpTo(3);
        click(R.id.last_read_mark);
        assertEquals(3, app.getSharedPreferences("mypref", 0).getInt("page", -1));
        TextView snackbar = reader.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("This page is marked as last read page ", snackbar.getText().toString());

        // Moving away and going vertical before opening shows that the saved page is used and the
        // current layout is kept.
        pdfView.jumpTo(0);
        shadowOf(reader).clickMenuItem(R.id.vertical_horizontal);
        awaitLoad();
        click(R.id.last_read_open);
        awaitLoad();
        assertEquals(3, pdfView.getCurrentPage());
        assertTrue(pdfView.isSwipeVertical());
    }

    @Test
    public void shareWritesScreenshotAndRestoresViewsEvenWhenWriteFails() throws Exception {
        open(1, 0);
        // Tapping share swaps the bottom controls and the ad for the share layout and fills its
        // title with the app name before the capture.
        click(R.id.share_fab);
        assertTrue(shown(R.id.share_app_layout));
        assertFalse(shown(R.id.fab_menu));
        assertEquals(View.GONE, reader.findViewById(R.id.share_fab).getVisibility());
        assertFalse(shown(R.id.adView));
        assertEquals(reader.getString(R.string.app_name),
                ((TextView) reader.findViewById(R.id.book_name)).getText().toString());

        // The capture and the chooser happen only once looper time advances; 100 ms is enough.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is a file Uri whose path leads to the written JPEG in external
        // storage, which must be non-empty.
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.getName().endsWith(".jpg"));
        assertEquals(Environment.getExternalStorageDirectory(), image.getParentFile());
        assertTrue(image.length() > 0);
        assertFalse(shown(R.id.share_app_layout));
        assertTrue(shown(R.id.fab_menu));
        assertTrue(shown(R.id.adView));

        // Pointing external storage at a directory that was never created makes the image write
        // fail. No chooser starts and a toast warns, but the hidden views are put back anyway.
        ShadowEnvironment.setExternalStorageDirectory(new File(app.getCacheDir(), "none").toPath());
        click(R.id.share_fab);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(shadowOf(reader).getNextStartedActivity());
        assertEquals("Sharing failed, please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.share_app_layout));
        assertTrue(shown(R.id.fab_menu));
        assertTrue(shown(R.id.adView));
    }

    @Test
    public void tapOnPageTogglesToolbar() throws Exception {
        open(1, 0);
        // Each tap on the page toggles the action bar.
        pdfView.performClick();
        assertFalse(reader.getSupportActionBar().isShowing());
        pdfView.performClick();
        assertTrue(reader.getSupportActionBar().isShowing());
    }

    /**
     * Checks the three values the reader saves on leaving: the book file name, the page and the
     * toolbar title, under GlobalVariable's preference keys.
     */
    private void assertLastReadSaved(int page) {
        assertEquals("volume1", app.getSharedPreferences("", 0)
                .getString(GlobalVariable.BOOK_NAME_Prefs, null));
        assertEquals(page, app.getSharedPreferences("", 0)
                .getInt(GlobalVariable.BOOK_PAGE_Prefs, -1));
        assertEquals("Volume 1", app.getSharedPreferences("", 0)
                .getString(GlobalVariable.Toolbar_Title_Prefs, null));
    }

    /** The reader started HomeActivity and is closing. */
    private void assertWentHome() {
        assertEquals(HomeActivity.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void backSavesPositionAndGoesHomeThroughTheAd() throws Exception {
        // The viewer has not moved, so the saved page equals the page the book was opened at.
        open(3, 2);
        reader.onBackPressed();
        assertLastReadSaved(2);
        assertWentHome();
    }

    @Test
    public void upSavesPositionAndGoesHomeThroughTheAd() throws Exception {
        open(3, 1);
        // The up arrow is simulated by passing android.R.id.home straight to
        // onOptionsItemSelected.
        reader.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertLastReadSaved(1);
        assertWentHome();
    }

    @Test
    public void pauseSavesPosition() throws Exception {
        open(3, 2);
        // Pausing alone saves the position without leaving the reader.
        controller.pause();
        assertLastReadSaved(2);
    }

    @Test
    public void refreshAsksForStoragePermissionsAndHandlesTheAnswer() throws Exception {
        open(1, 0);
        // Without storage permission, refresh asks for two permissions in one request.
        reader.refresh();
        assertEquals(2, shadowOf(reader).getLastRequestedPermission().requestedPermissions.length);
        // Results use Android's codes, 0 for granted and -1 for denied; one denial gives a toast
        // and no download dialog.
        reader.onRequestPermissionsResult(1, new String[2], new int[]{0, -1});
        assertEquals("Permission Denied, Please allow to proceed !",
                ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // With both granted, the download dialog opens and the test waits for it to close.
        reader.onRequestPermissionsResult(1, new String[2], new int[]{0, 0});
        awaitDownload();
    }

    /** Waits for the download dialog that refresh() opened to close; returns it. */
    private Dialog awaitDownload() throws InterruptedException {
        // The dialog must not be cancelable. The loop polls up to 100 times at 100 ms while it
        // shows, turning the looper so the download's posted dismiss can run.
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        return dialog;
    }

    /** Serves the body on 127.0.0.1, or a 404 when it is null, and runs refresh(). */
    private void download(byte[] body) throws Exception {
        // Port 0 binds a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/book.pdf", exchange -> {
            // A length of -1 sends the 404 with no body, so openStream throws and the download
            // takes its failure branch.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        try {
            GlobalVariable.bookModel.book_url =
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/book.pdf";
            // Granting write permission lets refresh start the download straight away instead of
            // asking.
            shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
            reader.refresh();
            assertFalse(awaitDownload().isShowing());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void downloadFetchesTheBookAndReopensTheReader() throws Exception {
        // The source PDF goes in the cache directory, not the book path, so only the download can
        // create the book file.
        File source = new File(app.getCacheDir(), "source.pdf");
        writePdf(source, 2);
        open(0, 0);
        download(Files.readAllBytes(source.toPath()));
        assertTrue(book.exists());
        // The reader recreates itself after a successful download, so the activity and its viewer
        // are fetched again from the controller before waiting for the new load.
        reader = controller.get();
        pdfView = reader.findViewById(R.id.pdfView);
        awaitLoad();
        assertEquals(2, pdfView.getPageCount());
    }

    @Test
    public void failedDownloadWarnsAndLeavesNoFile() throws Exception {
        open(0, 0);
        download(null);
        assertFalse(book.exists());
        // The dialog fragment tagged Description is gone after the failure.
        assertNull(reader.getSupportFragmentManager().findFragmentByTag("Description"));
        assertEquals("Download failed, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileHelpersDeleteBookAndNestedTrees() throws Exception {
        open(1, 0);
        // isFileDeleted removes the current book file and reports success.
        assertTrue(reader.isFileDeleted());
        assertFalse(book.exists());

        // Builds a tree with a nested directory and files at two levels. deleteDir removes all of
        // it, and a second call on the removed root returns false.
        File root = new File(app.getCacheDir(), "tree");
        assertTrue(new File(root, "a/b").mkdirs());
        assertTrue(new File(root, "a/b/page.txt").createNewFile());
        assertTrue(new File(root, "top.txt").createNewFile());
        assertTrue(PdfReaderActivity.deleteDir(root));
        assertFalse(root.exists());
        assertFalse(PdfReaderActivity.deleteDir(root));
    }
}
