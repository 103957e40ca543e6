/*
 * Loads an index of law records on a worker thread and hands them to the list screen. run reads
 * the records with readLawFiles, then posts to the UI thread, which appends them to the activity's
 * allLaws and calls filterLaws. LawNamesLoader reuses readLawFiles for category files, which use
 * the same line format.
 */
package app.laws.data;

import android.content.Context;

import common.app.data.AssetCopier;

import net.welvitia.alluslaws.LawsListActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/** Reads one law name's index of laws off the UI thread, then shows them in the list. */
public class LawsLoader implements Runnable {

    private final LawsListActivity activity;
    private final String path, targetFile, indexFile;

    public LawsLoader(LawsListActivity activity, String path, String targetFile, String indexFile) {
        this.activity = activity;
        this.path = path;
        this.targetFile = targetFile;
        this.indexFile = indexFile;
    }

    @Override
    public void run() {
        // The asset copy and file read happen here, before the post, so allLaws is only changed on
        // the UI thread.
        final ArrayList<LawFile> laws = readLawFiles(activity, path, targetFile, indexFile);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.allLaws.addAll(laws);
                LawsListActivity.filterLaws(activity);
            }
        });
    }

    /**
     * Copies the asset indexFile to targetFile and reads its records, one a line:
     * "indexName' offset' length' title". Empty when the asset can't be copied.
     */
    public static ArrayList<LawFile> readLawFiles(Context context, String path, String targetFile, String indexFile) {
        ArrayList<LawFile> laws = new ArrayList<>();
        // The asset is copied to path + ".temp" but targetFile is what gets read, so callers must
        // pass two strings that name the same file.
        if (!AssetCopier.copyToTemp(context, indexFile, path)) {
            return laws;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(targetFile), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.length() > 0) {
                    // A limit of 4 fields keeps any later "' " inside the title. For example,
                    // "usc02' 1190' 5370' Title 2—The Congress" gives usc02, 1190, 5370 and the
                    // title. A line with fewer fields or a non-numeric offset throws, and only
                    // IOException is caught below.
                    String[] fields = line.split("' ", 4);
                    laws.add(new LawFile(fields[0], Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), fields[3]));
                }
            }
        } catch (IOException e) {
            // A read error keeps the records already parsed and returns them.
            e.printStackTrace();
        }
        return laws;
    }
}
