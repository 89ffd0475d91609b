/*
 * Finds the launcher activity through the package manager instead of naming it, so the test also
 * checks the manifest's launcher entry. It expects 22 genres and taps position 4, which must be
 * Comedy. It then starts GenreActivity with the tapped intent to check that the genre reaches the
 * URL lookup.
 */
package com.fendano.mymovie.wmt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherListsGenresAndTapOpensGenre() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        ListView list = main.findViewById(android.R.id.list);
        assertEquals(22, list.getCount());

        // Position 4 is the fifth genre, Comedy, which maps to the same comedy page that
        // GenreActivityTest loads.
        shadowOf(list).performItemClick(4);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(GenreActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Comedy", started.getStringExtra("genre"));
        GenreActivity genre = Robolectric.buildActivity(GenreActivity.class, started).setup().get();
        assertEquals("http://fmovie.co/comedy_movies", genre.getUrlGenre(genre.getGenre()));
    }
}
