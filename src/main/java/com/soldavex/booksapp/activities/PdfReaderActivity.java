/*
 * Displays a PDF book in a PDFView and adds reader controls around it: light or dark rendering,
 * horizontal or vertical paging, jumping to a typed page, a marked last-read page, bookmarks kept
 * in the app database, screen rotation, full screen and a screenshot share card. Every view change
 * reloads the viewer through fromFile(...).load() on one path, built from the external files
 * directory plus GlobalVariable.BOOK_NAME and ".pdf". Boolean fields such as isHorizontal and
 * isNightModeOn carry the current state between handlers. Menu icons are changed through the menu
 * field, which onCreateOptionsMenu fills. Leaving the screen stores the book, page and title, and
 * may show an interstitial ad before going home.
 */
package com.soldavex.booksapp.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.soldavex.booksapp.database.entity.User;
import com.soldavex.booksapp.fragments.DownloadDialogFragment;
import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.global.Utils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;

import islamicbooks.goldenhadithenglish.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class PdfReaderActivity extends AppCompatActivity {
    /**
     * Toggled only by the search menu item, and chooses whether that item shows or hides the
     * search bar card.
     */
    private boolean isSearchOpen = false;
    /**
     * This is false while the viewer swipes horizontally. The first load uses
     * swipeHorizontal(true) while this is still false, and the toggle calls setHorizontalScroll
     * only when the flag is true, then flips it. Search, lastRead and both night-mode buttons all
     * read the flag with that meaning.
     */
    private boolean isHorizontal = false;
    /**
     * Starts false whatever the database holds, and is flipped only by the bookmark menu item.
     */
    private boolean isBookmarked = false;
    /**
     * Starts false, so the first rotate tap requests landscape and the next one requests portrait.
     */
    private boolean isRotate = false;
    /**
     * Set in onCreate from a stored boolean and changed by the night-mode buttons. Every later
     * reload reads it to decide whether nightMode is applied.
     */
    private boolean isNightModeOn = false;


    /**
     * This is null until onCreateOptionsMenu runs. Items are reached by position: 0 gets the
     * rotation icon, 1 the scroll-direction icon and 3 the bookmark icon.
     */
    private Menu menu;

    FloatingActionButton fullScreen, exitFullScreen, nightModeOff, nightModeOn, shareFab,
            markAsLastRead, openLastRead, draw;
    FloatingActionMenu floatingActionMenu;
    RelativeLayout notFoundLayout, shareAppLayout;
    Button refresh, back;
    CardView searchBar;
    EditText editTextSearch;
    PDFView pdfView;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * File name for the last-read mark. The "Mark as last read" button writes to it through
     * editor, and lastRead reads it back through pref.
     */
    public static final String mypreference = "mypref";
    /**
     * Key for the marked page, stored as the viewer's 0-based index. The page parameters of the
     * makeSearch methods hide this field inside those methods.
     */
    public static final String page = "page";
    /**
     * Read and flipped by screenTapped.
     */
    private boolean isTapped = false;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Filled by rate() just before it builds the store links.
     */
    public static String PACKAGE_NAME;

    /**
     * message belongs to the not-found layout and is rewritten by the refresh button. appName and
     * appLink fill the share card before the screenshot is taken.
     */
    private TextView message, appLink, appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // getSupportActionBar is non-null only after a toolbar has been installed here, so the
        // calls below depend on this order.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(GlobalVariable.toolbarTitle);

        floatingActionMenu = findViewById(R.id.fab_menu);
        fullScreen = findViewById(R.id.full_screen);
        exitFullScreen = findViewById(R.id.exit_full_screen);
        nightModeOn = findViewById(R.id.night_mode_on);
        nightModeOff = findViewById(R.id.night_mode_off);
        markAsLastRead = findViewById(R.id.last_read_mark);
        openLastRead = findViewById(R.id.last_read_open);
        shareFab = findViewById(R.id.share_fab);
        refresh = findViewById(R.id.refresh);
        back = findViewById(R.id.back);

        notFoundLayout = findViewById(R.id.not_found_layout);
        shareAppLayout = findViewById(R.id.share_app_layout);

        message = findViewById(R.id.message);
        appLink = findViewById(R.id.app_link);
        appName = findViewById(R.id.book_name);

        // The share card stays hidden until the share button shows it for a screenshot.
        shareAppLayout.setVisibility(View.GONE);

        // Checks for a newer app version and shows the result as a dialog.
        AppUpdater appUpdater = new AppUpdater(this);
        appUpdater.setDisplay(Display.DIALOG);
        appUpdater.start();

        MobileAds.initialize(this, getString(R.string.app_id));

        // The interstitial is requested now, so it may already be loaded when the user leaves.
        // onBackPressed and the default menu branch test isLoaded and fall back to a plain finish
        // when it is not.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // pref and editor point at the last-read mark file. They are used by the mark button and
        // by lastRead.
        pref = getApplicationContext().getSharedPreferences(mypreference, MODE_PRIVATE);
        editor = pref.edit();

        pdfView = findViewById(R.id.pdfView);
        editTextSearch = findViewById(R.id.search);
        searchBar = findViewById(R.id.search_bar);

        // Restores night mode from a stored boolean that defaults to false. This choice picks
        // which loader builds the first view. That load runs before the options menu exists, so it
        // sets no menu icons.
        SharedPreferences preference = getSharedPreferences("", MODE_PRIVATE);
        boolean isStoredNightModeOn = preference.getBoolean("", false);

        if (isStoredNightModeOn) {
            isNightModeOn = true;
            // The arrow icon is swapped so it stays visible against the dark or light rendering.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_white_24);
            getDarkViewMode();
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_24);
            getLightViewMode();
        }

        // Runs after the viewer has failed to show the book. deleteFile and isFileDeleted both try
        // to remove the PDF, and deleteCache empties the cache directory. The Refresh button is
        // then swapped for Back, and the message asks the user to reopen a volume from home.
        refresh.setOnClickListener(v -> {
            deleteFile();
            isFileDeleted();
            deleteCache(PdfReaderActivity.this);
            message.setText("Please go back to Home page and open a volume.");
            refresh.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        });
        back.setOnClickListener(v -> {
            // finish() follows startActivity, so this reader is not left under the new home
            // screen.
            Intent intent = new Intent(PdfReaderActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        });
        // Posted on the main looper so the runnable may change view visibility. It re-posts itself
        // with this and keeps polling once a second until one of the two non-repeating branches is
        // reached.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                // A page count below one a second after onCreate means the document has not
                // loaded. While it is still decoding the check runs again a second later; once
                // the load has failed, the not-found layout replaces the viewer.
                Log.d("isRenderingPdf", String.valueOf(pdfView.getPageCount()));
                if (pdfView.getPageCount() < 1 && !pdfView.isRecycled()) {
                    handler.postDelayed(this, 1000);
                } else if (pdfView.getPageCount() < 1) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                    pdfView.setVisibility(View.GONE);
                } else {
                    notFoundLayout.setVisibility(View.GONE);
                    pdfView.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);

        // Only IME_ACTION_SEARCH is handled here. Returning false for any other action leaves it
        // to the default behaviour.
        editTextSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // matches needs the whole text to be digits, so "12" passes while "12a", " 12" or
                // an empty field lead to the toast.
                if (editTextSearch.getText().toString().matches("\\d{1,9}")) {
                    if (isHorizontal) {
                        // The typed text is taken as a 1-based page number, and the makeSearch
                        // methods subtract one. An empty field, or one of more than nine digits
                        // that may not fit an int, is screened out before parseInt runs.
                        makeSearchVertical(Integer.parseInt(editTextSearch.getText().toString()));
                    } else {
                        makeSearchHorizontal(Integer.parseInt(editTextSearch.getText().toString()));
                    }
                    // After a jump, the field is cleared, the FAB menu is closed and the keyboard
                    // is hidden, if anything holds focus.
                    editTextSearch.setText("");
                    floatingActionMenu.close(true);
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } else {
                    Toast.makeText(PdfReaderActivity.this, "Please enter search page number",
                            Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the search action, so the keyboard does not act on it
                // any further.
                return true;
            }
            return false;
        });

        // The FAB, the FAB menu and the banner are hidden and the share card is shown, so the
        // screenshot holds the page plus the app name and link. The views come back in the finally
        // block of takeScreenshot.
        shareFab.setOnClickListener(v -> {
            floatingActionMenu.close(true);
            floatingActionMenu.close(true);
            shareFab.setVisibility(View.GONE);
            floatingActionMenu.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);
            shareAppLayout.setVisibility(View.VISIBLE);
            appName.setText(getString(R.string.app_name));
            appLink.setText("https://play.google.com/store/apps/details?id=com.example.booksreader");
            // The capture waits 100 ms so the layout can be redrawn with the card visible and the
            // buttons gone before the drawing cache is read.
            Handler screenshotHandler = new Handler();
            screenshotHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    takeScreenshot();
                }
            }, 100);
        });

        // Full screen hides the action bar and the status bar. The exit button below reverses
        // both.
        fullScreen.setOnClickListener(v -> {
            hideToolbar();
            floatingActionMenu.close(true);
        });
        exitFullScreen.setOnClickListener(v -> {
            showToolbar();
            floatingActionMenu.close(true);
        });
        // The new flag is applied by reloading the current layout: setHorizontalScroll and
        // setVerticalScroll both read isNightModeOn. isHorizontal picks which one runs and which
        // direction icon item 1 gets, so the scroll direction itself does not change.
        nightModeOn.setOnClickListener(v -> {
            isNightModeOn = true;
            if (!isHorizontal) {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this,
                        R.drawable.ic_swap_vert_black_24dp));
                setHorizontalScroll();
            } else {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this,
                        R.drawable.ic_swap_horiz_black_24dp));
                setVerticalScroll();
            }

            floatingActionMenu.close(true);
        });
        // Mirrors the night-mode-on button with the flag cleared. The same-layout reload then
        // drops nightMode.
        nightModeOff.setOnClickListener(v -> {
            isNightModeOn = false;

            if (!isHorizontal) {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this,
                        R.drawable.ic_swap_vert_black_24dp));
                setHorizontalScroll();
            } else {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this,
                        R.drawable.ic_swap_horiz_black_24dp));
                setVerticalScroll();
            }

            floatingActionMenu.close(true);
        });

        markAsLastRead.setOnClickListener(view -> {
            // getCurrentPage is 0-based, and lastRead passes this value straight to defaultPage.
            // commit writes synchronously before the snackbar shows.
            editor.putInt(page, pdfView.getCurrentPage());
            editor.commit();
            Snackbar.make(view, "This page is marked as last read page ", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            floatingActionMenu.close(true);
        });
        openLastRead.setOnClickListener(view -> {
            lastRead();
            floatingActionMenu.close(true);
        });
    }

    /**
     * The listener is replaced on each call, and every callback asks for a fresh ad, so the next
     * exit can show one again. The only navigation happens in onAdClosed, so the screen stays
     * until the user dismisses the ad.
     */
    private void backWithAds() {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "This is why: " + errorCode);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "opened");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "left page");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                Log.d("home", "closed");
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                // Home is opened here, once the interstitial has been closed.
                Utils.pageTransition(PdfReaderActivity.this, HomeActivity.class);
            }
        });

        // The else branch only logs and requests another ad, so nothing leaves the screen on that
        // path.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * First load for light mode. It opens at GlobalVariable.BOOK_PAGE with horizontal swiping. The
     * empty LinkHandler means tapping a link inside the PDF does nothing.
     */
    private void getLightViewMode() {

        File pdfFolder = getExternalFilesDir(null);
        File pdfFile = new File(pdfFolder.getPath() + File.separator +
                GlobalVariable.BOOK_NAME + ".pdf");

        pdfView.fromFile(pdfFile)
                .defaultPage(GlobalVariable.BOOK_PAGE)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(PdfReaderActivity.this))
                .autoSpacing(true)
                .pageFling(true)
                .swipeHorizontal(true)
                .linkHandler(new LinkHandler() {
                    @Override
                    public void handleLinkEvent(LinkTapEvent event) {

                    }
                })
                .load();
        // The drag listener returns true for every drag event, so the view reports each drag as
        // handled.
        pdfView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                return true;
            }
        });


        // The zoom cap is set on the view itself, not in the load chain.
        pdfView.setMaxZoom(20F);
    }

    /**
     * Same first load as getLightViewMode with nightMode(true) added. onCreate picks one of the
     * two from the stored night-mode flag.
     */
    private void getDarkViewMode() {

        File pdfFolder = getExternalFilesDir(null);
        File pdfFile = new File(pdfFolder.getPath() + File.separator +
                GlobalVariable.BOOK_NAME + ".pdf");

        pdfView.fromFile(pdfFile)
                .defaultPage(GlobalVariable.BOOK_PAGE)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(PdfReaderActivity.this))
                .autoSpacing(true)
                .pageFling(true)
                .nightMode(true)
                .swipeHorizontal(true)
                .linkHandler(new LinkHandler() {
                    @Override
                    public void handleLinkEvent(LinkTapEvent event) {


                    }
                })
                .load();
        pdfView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                return true;
            }
        });


        pdfView.setMaxZoom(20F);
    }

    /**
     * isTapped starts false, so the first tap hides the toolbar and the next one shows it.
     */
    public void screenTapped(View view) {
        if (isTapped) {
            showToolbar();
            isTapped = !isTapped;
        } else {
            hideToolbar();
            isTapped = !isTapped;
        }
    }

    /**
     * Reloads the book with vertical paging. The current page is read before load, so the reader
     * stays where it was: index 4 (the fifth page) is passed as defaultPage(4). The two branches
     * differ only in nightMode(true).
     */
    void setVerticalScroll() {
        if (isNightModeOn) {
            int pageNumber = pdfView.getCurrentPage();
            File pdfFolder = getExternalFilesDir(null);
            File pdfFile = new File(pdfFolder.getPath() + File.separator + GlobalVariable.BOOK_NAME + ".pdf");
            pdfView.fromFile(pdfFile)
                    .defaultPage(pageNumber)
                    .enableAnnotationRendering(true)
                    .nightMode(true)
                    .scrollHandle(new DefaultScrollHandle(PdfReaderActivity.this))
                    .pageFling(true)
                    .autoSpacing(true)
                    .swipeHorizontal(false)
                    .load();
        } else {
            int pageNumber = pdfView.getCurrentPage();
            File pdfFolder = getExternalFilesDir(null);
            File pdfFile = new File(pdfFolder.getPath() + File.separator + GlobalVariable.BOOK_NAME + ".pdf");
            pdfView.fromFile(pdfFile)
                    .defaultPage(pageNumber)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(PdfReaderActivity.this))
                    .pageFling(true)
                    .autoSpacing(true)
                    .swipeHorizontal(false)
                    .load();
        }
        floatingActionMenu.close(true);
    }

    /**
     * Same as setVerticalScroll, with swipeHorizontal(true). The current page index is kept and
     * only nightMode differs between the branches.
     */
    void setHorizontalScroll() {
        if (isNightModeOn) {
            int pageNumber = pdfView.getCurrentPage();
            File pdfFolder = getExternalFilesDir(null);
            File pdfFile = new File(pdfFolder.getPath() + File.separator + GlobalVariable.BOOK_NAME + ".pdf");
            pdfView.fromFile(pdfFile)
                    .defaultPage(pageNumber)
                    .enableAnnotationRendering(true)
                    .nightMode(true)
                    .scrollHandle(new DefaultScrollHandle(PdfReaderActivity.this))
                    .pageFling(true)
                    .autoSpacing(true)
                    .swipeHorizontal(true)
                    .load();
        } else {
            int pageNumber = pdfView.getCurrentPage();
            File pdfFolder = getExternalFilesDir(null);
            File pdfFile = new File(pdfFolder.getPath() + File.separator + GlobalVariable.BOOK_NAME + ".pdf");
            pdfView.fromFile(pdfFile)
                    .defaultPage(pageNumber)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(PdfReaderActivity.this))
                    .pageFling(true)
                    .autoSpacing(true)
                    .swipeHorizontal(true)
                    .load();
        }
        floatingActionMenu.close(true);
    }

    /**
     * The typed number is 1-based and is turned into an index: typing 12 gives defaultPage(11).
     * nightMode follows the field directly, so one chain covers both modes, with horizontal paging
     * and the matching icon on item 1.
     */
    private void makeSearchHorizontal(int page) {
        menu.getItem(1).setIcon(ContextCompat.getDrawable(PdfReaderActivity.this,
                R.drawable.ic_swap_vert_black_24dp));
        File pdfFolder = getExternalFilesDir(null);
        File pdfFile = new File(pdfFolder.getPath() + File.separator + GlobalVariable.BOOK_NAME + ".pdf");
        pdfView.fromFile(pdfFile)
                .defaultPage(page - 1)
                .enableAnnotationRendering(true)
                .nightMode(isNightModeOn)
                .scrollHandle(new DefaultScrollHandle(PdfReaderActivity.this))
                .autoSpacing(true)
                .pageFling(true)
                .swipeHorizontal(true)
                .load();
        // The search bar is hidden after a jump.
        searchBar.setVisibility(View.GONE);
        hideKeyboard(PdfReaderActivity.this);
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Twin of makeSearchHorizontal with swipeHorizontal(false) and the horizontal-swap icon. The
     * caller picks it when isHorizontal is true, which in this class means vertical paging.
     */
    private void makeSearchVertical(int page) {
        menu.getItem(1).setIcon(ContextCompat.getDrawable(PdfReaderActivity.this,
                R.drawable.ic_swap_horiz_black_24dp));
        File pdfFolder = getExternalFilesDir(null);
        File pdfFile = new File(pdfFolder.getPath() + File.separator + GlobalVariable.BOOK_NAME + ".pdf");
        pdfView.fromFile(pdfFile)
                .defaultPage(page - 1)
                .enableAnnotationRendering(true)
                .nightMode(isNightModeOn)
                .scrollHandle(new DefaultScrollHandle(PdfReaderActivity.this))
                .autoSpacing(true)
                .pageFling(true)
                .swipeHorizontal(false)
                .load();
        searchBar.setVisibility(View.GONE);
        hideKeyboard(PdfReaderActivity.this);
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * If no view has focus, a new unattached View stands in, so getWindowToken is never called on
     * a null reference.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reopens the page stored by the mark button. It defaults to index 0 (the first page) when
     * nothing was marked. The layout follows isHorizontal as the other reloads do. This path uses
     * spacing(10) where the others use autoSpacing.
     */
    private void lastRead() {
        if (!isHorizontal) {
            menu.getItem(1).setIcon(ContextCompat.getDrawable(PdfReaderActivity.this,
                    R.drawable.ic_swap_vert_black_24dp));
            int defPage = pref.getInt(page, 0);
            File pdfFolder = getExternalFilesDir(null);
            File pdfFile = new File(pdfFolder.getPath() + File.separator + GlobalVariable.BOOK_NAME + ".pdf");
            pdfView.fromFile(pdfFile)
                    .defaultPage(defPage)
                    .enableAnnotationRendering(true)
                    .nightMode(isNightModeOn)
                    .scrollHandle(new DefaultScrollHandle(PdfReaderActivity.this))
                    .spacing(10)
                    .pageFling(true)
                    .swipeHorizontal(true)
                    .load();
        } else {
            menu.getItem(1).setIcon(ContextCompat.getDrawable(PdfReaderActivity.this,
                    R.drawable.ic_swap_horiz_black_24dp));
            int defPage = pref.getInt(page, 0);
            File pdfFolder = getExternalFilesDir(null);
            File pdfFile = new File(pdfFolder.getPath() + File.separator + GlobalVariable.BOOK_NAME + ".pdf");
            pdfView.fromFile(pdfFile)
                    .defaultPage(defPage)
                    .enableAnnotationRendering(true)
                    .nightMode(isNightModeOn)
                    .scrollHandle(new DefaultScrollHandle(PdfReaderActivity.this))
                    .spacing(10)
                    .swipeHorizontal(false)
                    .pageFling(true)
                    .load();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The field must be set before setBookMarkIcon, because that method reads item 3 through
        // it.
        this.menu = menu;
        setBookMarkIcon();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bookmark:
                // saveBookmarkData checks the database before inserting. A save tap on a book that
                // already has a row adds no duplicate, but it still flips the icon and the flag.
                if (isBookmarked) {
                    deleteByBookIdOfBookmarkData();
                    menu.getItem(3).setIcon(ContextCompat.getDrawable(PdfReaderActivity.this,
                            R.drawable.ic_baseline_bookmark_border_24));
                    isBookmarked = !isBookmarked;
                } else {
                    saveBookmarkData();
                    menu.getItem(3).setIcon(ContextCompat.getDrawable(PdfReaderActivity.this,
                            R.drawable.ic_baseline_bookmark_24));
                    isBookmarked = !isBookmarked;
                }

                return true;
            case R.id.more_apps:
                moreApps();
                return true;
            case R.id.rate:
                rate();
                return true;

            case R.id.screen_rotate:
                // Both branches set the same rotation icon; only the requested orientation and the
                // flag change.
                if (isRotate) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    menu.getItem(0).setIcon(ContextCompat.getDrawable(PdfReaderActivity.this,
                            R.drawable.ic_baseline_screen_rotation_24));
                    isRotate = !isRotate;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    menu.getItem(0).setIcon(ContextCompat.getDrawable(PdfReaderActivity.this,
                            R.drawable.ic_baseline_screen_rotation_24));
                    isRotate = !isRotate;
                }
                return true;
            case R.id.search:
                if (isSearchOpen) {
                    searchBar.setVisibility(View.GONE);
                    isSearchOpen = !isSearchOpen;
                } else {
                    searchBar.setVisibility(View.VISIBLE);
                    isSearchOpen = !isSearchOpen;
                }
                return true;
            case R.id.vertical_horizontal:
                // The scroll method runs before the flag flips, so it reads the old layout and
                // swaps it. For example, with isHorizontal false, setVerticalScroll runs, the icon
                // becomes the horizontal-swap one, and the flag turns true.
                if (isHorizontal) {
                    setHorizontalScroll();
                    menu.getItem(1).setIcon(ContextCompat.getDrawable(PdfReaderActivity.this,
                            R.drawable.ic_swap_vert_black_24dp));
                    isHorizontal = !isHorizontal;
                } else {
                    setVerticalScroll();
                    menu.getItem(1).setIcon(ContextCompat.getDrawable(PdfReaderActivity.this,
                            R.drawable.ic_swap_horiz_black_24dp));
                    isHorizontal = !isHorizontal;
                }
                return true;

            // Any item without its own case ends here, including the toolbar's up arrow. The
            // position is saved first, then the screen either shows the ad or finishes. break
            // leads to the super call.
            default:
                saveLastReadBookAndPage();
                if (mInterstitialAd.isLoaded()) {
                    backWithAds();
                } else {
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The download dialog is shown only with write permission. Otherwise permission is requested,
     * and onRequestPermissionsResult shows the same non-cancelable dialog once both permissions
     * are granted.
     */
    void refresh() {
        if (checkPermission()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            DownloadDialogFragment downloadDialogFragment = new DownloadDialogFragment();
            downloadDialogFragment.setCancelable(false);
            downloadDialogFragment.show(fragmentTransaction, "Description");

        } else {
            requestPermission(); // Code for permission
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(PdfReaderActivity.this,
                new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Both write and read must be granted for the sum to be PERMISSION_GRANTED
            if (grantResults.length > 0
                    && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                DownloadDialogFragment downloadDialogFragment = new DownloadDialogFragment();
                downloadDialogFragment.setCancelable(false);
                downloadDialogFragment.show(fragmentTransaction, "Description");
            } else {
                Toast.makeText(PdfReaderActivity.this, "Permission Denied, Please allow to proceed !", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean checkPermission() {
        // Only write permission is checked here, while requestPermission asks for both write and
        // read.
        return ContextCompat.checkSelfPermission(PdfReaderActivity.this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Empties the app cache directory through deleteDir. Any exception is printed and not
     * rethrown.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first, because a directory can be removed only once it is empty. It stops at
     * the first child that fails and returns false, leaving that child and the rest in place. A
     * path that is neither a directory nor a file also gives false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * The return value is whether the file is gone after the attempt, so true means it was
     * removed.
     */
    public boolean isFileDeleted() {
        File sdCardDir = getExternalFilesDir(null);
        File fileWithinMyDir = new File(sdCardDir.getPath() + File.separator + GlobalVariable.BOOK_NAME + ".pdf");

        // If the file is already absent, no delete is tried and the method returns true.
        if (fileWithinMyDir.exists()) {
            if (fileWithinMyDir.delete()) {
                System.out.println("file Deleted :" + fileWithinMyDir.getPath());
            } else {
                System.out.println("file not Deleted :" + fileWithinMyDir.getPath());
            }

        }

        return !fileWithinMyDir.exists();
    }

    /**
     * Up to three attempts are made to remove the book's PDF: a plain delete, a delete on the
     * canonical path, and Context.deleteFile by bare name. Each later attempt runs only if the
     * file still exists.
     */
    public void deleteFile() {
        File sdCardDir = getExternalFilesDir(null);
        File fileWithinMyDir = new File(sdCardDir.getPath() + File.separator + GlobalVariable.BOOK_NAME + ".pdf");
        fileWithinMyDir.delete();
        if (fileWithinMyDir.exists()) {
            try {
                fileWithinMyDir.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fileWithinMyDir.exists()) {
                getApplicationContext().deleteFile(fileWithinMyDir.getName());
            }
        }
    }

    private void moreApps() {
        try {
            // Opens the publisher's store page with ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Publisher")));
        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Publisher")));
        }
    }

    private void rate() {
        // The market: scheme is tried first. When no installed app handles it,
        // ActivityNotFoundException switches to the web store address for the same package.
        PACKAGE_NAME = getApplicationContext().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
        }
    }

    void hideToolbar() {
        getSupportActionBar().hide();
        // SYSTEM_UI_FLAG_FULLSCREEN hides the status bar while the action bar is hidden.
        // showToolbar clears it with SYSTEM_UI_FLAG_VISIBLE.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    void showToolbar() {
        getSupportActionBar().show();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    final void takeScreenshot() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Date now = new Date();
        CharSequence fileName = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            String path = Environment.getExternalStorageDirectory().toString() + "/" + fileName + ".jpg";
            View rootView = getWindow().getDecorView().getRootView();
            // The drawing cache is copied with createBitmap before it is disabled, so the bitmap
            // stays valid after the cache is released.
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);
            File imageFile = new File(path);
            // try-with-resources closes the stream even if compress or flush throws. The outer
            // catch then reports the failure with a toast.
            try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            }
            openScreenshot(imageFile);
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(this, "Sharing failed, please try again", Toast.LENGTH_SHORT).show();
        } finally {
            // The views hidden for the share card are restored whether or not the write worked.
            showToolbar();
            shareFab.setVisibility(View.VISIBLE);
            floatingActionMenu.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.VISIBLE);
            shareAppLayout.setVisibility(View.GONE);
        }
    }

    private void openScreenshot(File imageFile) {
        Uri uri = Uri.fromFile(imageFile);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/developer?id=Example+Publisher");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.choise_one)));
    }

    /**
     * Stores the book name, the 0-based current page and the toolbar title under keys from
     * GlobalVariable. apply writes them asynchronously. This runs from onPause, onDestroy, back
     * and the default menu branch, so the last call's values remain.
     */
    private void saveLastReadBookAndPage() {
        SharedPreferences sharedPreferences = getSharedPreferences("", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(GlobalVariable.BOOK_NAME_Prefs, GlobalVariable.BOOK_NAME);
        editor.putInt(GlobalVariable.BOOK_PAGE_Prefs, pdfView.getCurrentPage());
        editor.putString(GlobalVariable.Toolbar_Title_Prefs, GlobalVariable.toolbarTitle);
        editor.apply();
    }

    private void saveBookmarkData() {
        // The existence check keeps one bookmark row per book id. Integer.parseInt throws
        // NumberFormatException if GlobalVariable.BOOK_ID is not a decimal integer. The row copies
        // the current bookModel fields into a User entity.
        if (!findBookMarkByBookId()) {
            User user = new User();
            user.setBookID(Integer.parseInt(GlobalVariable.BOOK_ID));
            user.setName(GlobalVariable.bookModel.book_name);
            user.setBook_url(GlobalVariable.bookModel.book_url);
            user.setBook_name_arabic(GlobalVariable.bookModel.book_name_arabic);
            user.setBook_meaning(GlobalVariable.bookModel.book_meaning);
            user.setBook_info(GlobalVariable.bookModel.book_info);
            user.setBook_ayah(GlobalVariable.bookModel.book_ayah);
            user.setBook_para(GlobalVariable.bookModel.book_para);
            GlobalVariable.getDatabase(this).daoClass().addUser(user);
            Toast.makeText(this, getString(R.string.book_saved), Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteByBookIdOfBookmarkData() {
        // Removes rows by the parsed book id. The toast shows whether or not anything was deleted.
        GlobalVariable.getDatabase(this).daoClass().deleteById(Integer.parseInt(GlobalVariable.BOOK_ID));
        Toast.makeText(this, getString(R.string.book_removed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the number of stored bookmark rows as a toast.
     */
    private void getBookmarkData() {
        List<User> list = GlobalVariable.getDatabase(this).daoClass().getUsers();
        Toast.makeText(this, Integer.toString(list.size()), Toast.LENGTH_SHORT).show();

    }

    private boolean findBookMarkByBookId() {
        // The DAO result is unboxed from Boolean, and true means a row with this book id exists.
        Boolean bookMarked = GlobalVariable.getDatabase(this).daoClass().getUserById(Integer.parseInt(GlobalVariable.BOOK_ID));
        if (bookMarked) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The icon on item 3 is set from the database, whatever isBookmarked holds.
     */
    private void setBookMarkIcon() {
        if (findBookMarkByBookId()) {
            menu.getItem(3).setIcon(ContextCompat.getDrawable(PdfReaderActivity.this,
                    R.drawable.ic_baseline_bookmark_24));
        } else {
            menu.getItem(3).setIcon(ContextCompat.getDrawable(PdfReaderActivity.this,
                    R.drawable.ic_baseline_bookmark_border_24));
        }
    }

    @Override
    protected void onPause() {
        // Saving before super.onPause records the page whenever the screen leaves the foreground,
        // not only on an explicit exit.
        saveLastReadBookAndPage();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        saveLastReadBookAndPage();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        saveLastReadBookAndPage();
        if (mInterstitialAd.isLoaded()) {
            backWithAds();
        } else {
            finish();

        }


    }


}
