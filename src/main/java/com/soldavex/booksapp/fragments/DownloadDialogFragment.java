/*
 * Copies the current book's URL to the reader's book file on a plain background thread and reports
 * back through a Handler on the main looper. onCreate starts the copy as soon as the fragment is
 * created, while onCreateDialog only supplies the message dialog. On success the dialog is
 * dismissed before the activity is recreated. Any IOException, including an HTTP error status such
 * as 404 that makes openStream throw, takes the failure branch.
 */
package com.soldavex.booksapp.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.soldavex.booksapp.global.GlobalVariable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads the current book into the reader's book file while a "Downloading" dialog shows, then
 * recreates the activity so the reader opens it. A failed download leaves no file.
 */
public class DownloadDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = requireActivity();
        // Same path the reader opens: the app's external files directory plus BOOK_NAME and .pdf.
        File book = new File(activity.getExternalFilesDir(null), GlobalVariable.BOOK_NAME + ".pdf");
        String url = GlobalVariable.bookModel.book_url;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                // Without REPLACE_EXISTING, a second download would throw
                // FileAlreadyExistsException, an IOException, and the catch would delete the old
                // book.
                Files.copy(in, book.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // UI calls must run on the main thread, so both outcomes are posted to the
                // main-looper Handler.
                main.post(() -> {
                    dismiss();
                    activity.recreate();
                });
            } catch (IOException e) {
                // Removes a partly written file so the reader does not open a truncated book.
                book.delete();
                main.post(() -> {
                    Toast.makeText(activity, "Download failed, please try again",
                            Toast.LENGTH_SHORT).show();
                    dismiss();
                });
            }
        }).start();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext()).setMessage("Downloading").create();
    }
}
