/*
 * Wraps the caller's list without copying it, so later edits to that list show once
 * notifyDataSetChanged is called.
 */
package app.laws.data;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** Rows showing each law's title. */
public class LawsAdapter extends ArrayAdapter<LawFile> {

    public LawsAdapter(ArrayList<LawFile> laws, Context context) {
        super(context, android.R.layout.simple_list_item_1, laws);
    }
}
