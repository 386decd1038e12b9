package com.soldavex.booksapp.global;

import android.content.Context;

import androidx.room.Room;

import com.soldavex.booksapp.database.DatabaseClass;
import com.soldavex.booksapp.model.BookModel;

/**
 * The book the home page opened, read by the reader, and the app's one bookmark database.
 */
public class GlobalVariable {
    public static final String BOOK_NAME_Prefs = "book_name";
    public static final String BOOK_PAGE_Prefs = "book_page";
    public static final String Toolbar_Title_Prefs = "toolbar_title";

    public static String toolbarTitle;
    public static String BOOK_NAME;
    public static int BOOK_PAGE;
    public static String BOOK_ID;
    public static BookModel bookModel;

    private static DatabaseClass database;

    /**
     * Built once. Main-thread queries are allowed because the reader queries from its menu.
     */
    public static synchronized DatabaseClass getDatabase(Context context) {
        if (database == null) {
            database = Room.databaseBuilder(context.getApplicationContext(), DatabaseClass.class,
                    "bookmarks").allowMainThreadQueries().build();
        }
        return database;
    }
}
