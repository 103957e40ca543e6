/*
 * Loads one category's law-name records on a worker thread, in the same line format LawsLoader
 * reads. Then, on the UI thread, it fills the activity's lawNames and lawFiles in matching order
 * and sets a grid adapter over the titles.
 */
package common.app.data;

import android.widget.ArrayAdapter;

import app.laws.data.LawFile;
import app.laws.data.LawsLoader;

import net.welvitia.alluslaws.LawNamesActivity;

import java.util.ArrayList;

/** Reads one category's law names off the UI thread, then shows them in the grid. */
public class LawNamesLoader implements Runnable {

    private final LawNamesActivity activity;
    private final String path, targetFile, categoryFile;

    public LawNamesLoader(LawNamesActivity activity, String path, String targetFile, String categoryFile) {
        this.activity = activity;
        this.path = path;
        this.targetFile = targetFile;
        this.categoryFile = categoryFile;
    }

    @Override
    public void run() {
        final ArrayList<LawFile> names = LawsLoader.readLawFiles(activity, path, targetFile, categoryFile);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // lawNames is created fresh while lawFiles is only appended to, so grid position i
                // matches lawFiles entry i only if lawFiles starts empty.
                activity.lawNames = new ArrayList<>();
                for (LawFile name : names) {
                    activity.lawNames.add(name.title);
                    activity.lawFiles.add(name);
                }
                activity.gridView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, activity.lawNames));
            }
        });
    }
}
