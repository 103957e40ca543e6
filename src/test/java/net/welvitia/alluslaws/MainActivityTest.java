/*
 * One Robolectric test of MainActivity. It reads the category rows from the list set as content
 * view and checks that a tap sends the title and "cat" extras to LawNamesActivity. It also toggles
 * the Online item twice against the stored flag and opens bookmarks.
 */
package net.welvitia.alluslaws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsCategoriesOpensOneAndTogglesOnline() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity sets a bare ListView as its content, so the list is the first child of
        // android.R.id.content.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("United States Code", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Public Laws", ((TextView) list.getChildAt(1)).getText().toString());

        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LawNamesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Public Laws", next.getStringExtra("title"));
        // Row 1 maps to the category name "pl" through the parallel resource arrays.
        assertEquals("pl", next.getStringExtra("cat"));

        SharedPreferences prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        shadowOf(activity).clickMenuItem(1);
        assertTrue(prefs.getBoolean("isOnline", false));
        shadowOf(activity).clickMenuItem(1);
        // Reading with a default of true proves the second toggle stored false rather than
        // removing the key.
        assertFalse(prefs.getBoolean("isOnline", true));

        shadowOf(activity).clickMenuItem(0);
        assertEquals(BookmarkViewer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
