package com.soldavex.booksapp.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The home page that the reader returns to. Its book list is not part of this code.
 */
public class HomeActivity extends AppCompatActivity {
}
