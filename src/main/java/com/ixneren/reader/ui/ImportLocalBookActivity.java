/*
 * Finds TXT files directly inside three folders and lists them by name; tapping one adds it to the
 * shelf as a local book and closes the screen. The files list is filled once in onCreate, and the
 * names handed to the adapter follow the same order, so a tapped position indexes straight into
 * files. getBooksDir and importFile are static and need no instance of the activity.
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.AutoBuyManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the TXT files found in the usual folders (the storage root, Download and the app's book
 * folder); a tap puts the chosen file on the shelf as a local book.
 */
public class ImportLocalBookActivity extends Activity {

    /**
     * Candidate files in the order found, without duplicates; entry i is row i of the list.
     */
    private final List<File> files = new ArrayList<>();

    public static Intent newIntent(Context context) {
        return new Intent(context, ImportLocalBookActivity.class);
    }

    /** The folder where books received over Wi-Fi are kept. */
    public static File getBooksDir() {
        return new File(Environment.getExternalStorageDirectory(), "singlebook/books");
    }

    /** Puts the TXT file on the shelf (its path is its id); false when it was there already. */
    public static boolean importFile(File file) {
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_Txt);
        book.setBookId(file.getAbsolutePath());
        String name = file.getName();
        // Only a trailing ".txt" in any case is cut: "Story.TXT" (9 chars) keeps substring(0, 5) =
        // "Story", while "notes.md" keeps its whole name.
        book.setName(name.toLowerCase().endsWith(".txt") ? name.substring(0, name.length() - 4) : name);
        book.setAuthorName("本地");
        return AutoBuyManager.getInstance().addBook(book);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_import_local_book);
        collect(Environment.getExternalStorageDirectory());
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        collect(getBooksDir());
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView list = (ListView) findViewById(R.id.import_book_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The screen closes whether or not the book was new on the shelf.
                importFile(files.get(position));
                finish();
            }
        });
        // When no TXT file is found in any of the folders, the empty-state view is shown.
        findViewById(R.id.import_book_empty).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void collect(File dir) {
        // listFiles gives null when the folder is missing, not a directory or unreadable; that and
        // a null dir both end the scan. Only direct children are checked, not subfolders.
        File[] found = dir == null ? null : dir.listFiles();
        if (found == null) {
            return;
        }
        for (File file : found) {
            // contains relies on File equality by path, so a file that more than one scanned
            // folder yields is listed once.
            if (file.isFile() && file.getName().toLowerCase().endsWith(".txt") && !files.contains(file)) {
                files.add(file);
            }
        }
    }
}
