/*
 * Lists the names of the files in the free-mymovie folder on external storage, one row each. The
 * folder is read once, when the screen is created. If the folder is absent or cannot be read,
 * File.list gives null and the list is empty.
 */
package com.fendano.mymovie.wmt.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;

import java.io.File;

public class DownloadedActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the folder GenreActivity.DownloadVideo saves to; it is missing before the first download
        String[] videos = new File(Environment.getExternalStorageDirectory()
                + "/free-mymovie").list();
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                videos == null ? new String[0] : videos));
    }
}
