/*
 * Shows the genre names from the R.array.genres resource as a list. Tapping a row starts
 * GenreActivity with the tapped name in the "genre" extra.
 */
package com.fendano.mymovie.wmt.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendano.mymovie.R;

public class MainActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.genres)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, GenreActivity.class);
        // The adapter holds Strings, so the item is the genre name itself; "genre" is also the key
        // the tests use when they start GenreActivity directly.
        intent.putExtra("genre", (String) l.getItemAtPosition(position));
        startActivity(intent);
    }
}
