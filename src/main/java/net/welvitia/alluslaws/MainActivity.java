/*
 * Entry screen: a list of category titles built in code, and an options menu. A tap on a title
 * opens LawNamesActivity with that category's title and name as the "title" and "cat" extras. Menu
 * item 0 opens BookmarkViewer, and item 1 toggles the "isOnline" flag in the "settings"
 * preferences. prefs is set in onCreate, before the menu that reads it is built.
 */
package net.welvitia.alluslaws;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/** The start: the categories of laws, and a menu for bookmarks and the "isOnline" setting. */
public class MainActivity extends AppCompatActivity {

    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);

        final String[] titles = getResources().getStringArray(R.array.category_titles);
        // titles and names are parallel resource arrays, and the tapped index picks from both, so
        // they must have the same length and order.
        final String[] names = getResources().getStringArray(R.array.category_names);

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                Intent i = new Intent(MainActivity.this, LawNamesActivity.class);
                i.putExtra("title", titles[index]);
                i.putExtra("cat", names[index]);
                startActivity(i);
            }
        });
        setContentView(listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(Menu.NONE, 0, 0, "Bookmarks");
        // The check mark starts from the stored flag, which is off when nothing has been saved.
        menu.add(Menu.NONE, 1, 1, "Online").setCheckable(true).setChecked(prefs.getBoolean("isOnline", false));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                startActivity(new Intent(this, BookmarkViewer.class));
                return true;

            case 1:
                // The new value is the stored flag flipped, not the item's check state, so the
                // menu follows the preferences. apply writes in the background.
                boolean isOnline = !prefs.getBoolean("isOnline", false);
                item.setChecked(isOnline);
                prefs.edit().putBoolean("isOnline", isOnline).apply();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
