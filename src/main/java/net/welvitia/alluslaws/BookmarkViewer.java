/*
 * Shows the user's saved law bookmarks in a list, read from the "bookmarks" string in the private
 * "settings" preferences, and lets the user open one, delete one or delete all. loadBookmarks
 * parses that string into the bookmarks list and the raw bookmarkEntries array, and the
 * single-delete handler indexes both by the same list position, so they must stay aligned. Each
 * delete rewrites the preference string and updates the adapter. loadBookmarks runs again in
 * onResume, so the list is rebuilt from storage whenever the activity returns to the front.
 * Tapping a row opens LawViewerActivity with that row's LawFile.
 */
package net.welvitia.alluslaws;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.laws.data.LawFile;
import app.laws.data.LawsAdapter;

import java.util.ArrayList;

public class BookmarkViewer extends AppCompatActivity {
	public Context context = BookmarkViewer.this;
	public ListView listView;
	public TextView emptyView;
	public LawsAdapter adapter;
	public ArrayList<LawFile> bookmarks;
	public SharedPreferences prefs;
	public String[] bookmarkEntries;
	public SharedPreferences.Editor prefsEditor;
	/**
	 * Captured when a context item is picked, so the dialog's YES handler, which runs later, still
	 * knows which row was long-pressed.
	 */
	public AdapterView.AdapterContextMenuInfo contextMenuInfo;


	@Override
	public boolean onContextItemSelected(MenuItem item) {

		contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// Item ids are the positions in R.array.menu_bookmark set in onCreateContextMenu: 0
		// deletes the pressed bookmark and 1 deletes all of them.
		int index = item.getItemId();

		switch (index) {

		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Alert!!");
			builder.setMessage("Are you sure to delete bookmark?");

			DialogInterface.OnClickListener positive_btn_listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {

					// Taken from the entries as loaded or last rewritten, before the list shrinks.
					int length = bookmarkEntries.length;

					bookmarks.remove(bookmarks.get(contextMenuInfo.position));

					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);

					prefsEditor = prefs.edit();


					// Rebuilds the stored string from every raw entry except the removed position,
					// each followed by "!"; with entries a, b, c and position 1 this gives "a!c!".
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < length; i++) {
						if (i != contextMenuInfo.position) {
							builder.append(bookmarkEntries[i]);
							builder.append("!");
						}
					}

					StringBuilder builder2;
					// The trailing "!" is cut, so "a!c!" is saved as "a!c"; when the list is now
					// empty the string is saved untrimmed and the empty-state view is shown.
					if (bookmarks.size() > 0) {
						builder2 = new StringBuilder(builder.substring(0, builder.length() - 1));
					} else {
						builder2 = builder;
						emptyView.setVisibility(View.VISIBLE);
					}

					String toSave = builder2.toString();

					prefsEditor.putString("bookmarks", toSave);
					prefsEditor.apply();

					// keep the entries in step with the list for the next delete
					bookmarkEntries = toSave.split("!");

					dialog.dismiss();
				}
			};
			builder.setPositiveButton("YES", positive_btn_listener);

			DialogInterface.OnClickListener negative_btn_listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			};
			builder.setNegativeButton("NO", negative_btn_listener);

			builder.show();

			break;

		case 1:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
			builder1.setTitle("Alert!!");
			builder1.setMessage("Are you sure to delete all bookmark?");

			DialogInterface.OnClickListener positive_btn_listener1 = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {

					// Clears both the backing list and the adapter, then stores an empty string,
					// which loadBookmarks treats the same as having no bookmarks.
					bookmarks.clear();
					adapter.clear();

					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);

					prefsEditor = prefs.edit();

					String toSave = "";

					prefsEditor.putString("bookmarks", toSave);
					prefsEditor.apply();

					emptyView.setVisibility(View.VISIBLE);

					dialog.dismiss();
				}
			};
			builder1.setPositiveButton("YES", positive_btn_listener1);

			DialogInterface.OnClickListener negative_btn_listener1 = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			};
			builder1.setNegativeButton("NO", negative_btn_listener1);

			builder1.show();

			break;
		}

		// Returns true for every id, including unhandled ones, so the event is never passed on.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar Up button behaves like Back.
		case android.R.id.home:
			BookmarkViewer.this.onBackPressed();
			return true;

		case 0:
			// The confirm dialog is only offered when a list exists and has items; bookmarks stays
			// null until loadBookmarks has parsed a non-empty string.
			if (bookmarks != null && bookmarks.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Alert!!");
				builder.setMessage("Are you sure to delete all bookmark?");

				DialogInterface.OnClickListener positive_btn_listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// Same clear-and-save steps as the context menu's delete-all.
						bookmarks.clear();
						adapter.clear();

						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);

						prefsEditor = prefs.edit();

						String toSave = "";

						prefsEditor.putString("bookmarks", toSave);
						prefsEditor.apply();

						emptyView.setVisibility(View.VISIBLE);

						dialog.dismiss();
					}
				};
				builder.setPositiveButton("YES", positive_btn_listener);

				DialogInterface.OnClickListener negative_btn_listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				};
				builder.setNegativeButton("NO", negative_btn_listener);

				builder.show();
			} else {
				Toast.makeText(context, "No Bookmark to delete", Toast.LENGTH_LONG).show();
			}

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark_viewer);


		listView = findViewById(R.id.bookmark_list);
		emptyView = findViewById(R.id.empty_bookmark);
		// Preferences must be set before loadBookmarks, which reads them straight away.
		prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);

		loadBookmarks();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, final int index, long arg3) {
				
				Intent i = new Intent(BookmarkViewer.this.context, LawViewerActivity.class);
                // The clicked index matches the bookmarks list because the adapter is built over
                // that same list.
                i.putExtra("lawFile", bookmarks.get(index));
                startActivity(i);

			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

		if (view.getId() == R.id.bookmark_list) {

			// Each label's array index becomes its item id, which onContextItemSelected switches
			// on.
			String[] menuItems = getResources().getStringArray(R.array.menu_bookmark);
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}

		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Id 0 is matched by the case 0 branch of onOptionsItemSelected.
		menu.add(Menu.NONE, 0, 0, "Delete All Bookmark");

		return true;
	}
	
	@Override
	public void onResume() {
		// Rereads the stored string each time the activity resumes, including right after
		// onCreate, so the first launch parses it twice.
		loadBookmarks();
		super.onResume();
	}

	// Bookmarks are stored as entries joined by "!", each entry's fields joined by "' "
	public final void loadBookmarks() {
		String bookmarkString = prefs.getString("bookmarks", null);
		// A missing or empty value only shows the empty view; the list, adapter and context-menu
		// registration are left as they were.
		if (bookmarkString == null || bookmarkString.equals("")) {
			emptyView.setVisibility(View.VISIBLE);
		} else {

			emptyView.setVisibility(View.GONE);

			bookmarkEntries = bookmarkString.split("!");

			bookmarks = new ArrayList<LawFile>();
			for (String s : bookmarkEntries) {
				// Empty pieces from the split are skipped. An entry "A' 3' 7' x" becomes
				// LawFile("A", 3, 7, "x"); fields 1 and 2 must parse as integers or
				// Integer.parseInt throws.
				if (s.length() > 0) {
					String[] fields = s.split("' ");
					bookmarks.add(new LawFile(fields[0], Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), fields[3]));
				}
			}

			adapter = new LawsAdapter(bookmarks, BookmarkViewer.this);
			listView.setAdapter(adapter);
			
			// Long-presses on rows open the context menu only after this registration, which
			// happens only when there is something to show.
			registerForContextMenu(listView);
		}

	}

}
