/*
 * Shows the law names of one category in a grid, titled from the launching intent, with a banner
 * ad made visible only once it loads. The category name from the "cat" extra gets an ".i" suffix
 * and is handed, with the app's files directory and a ".temp" path inside it, to LawNamesLoader,
 * which runs on its own thread. Tapping a cell opens LawsListActivity with the LawFile at that
 * position in lawFiles.
 */
package net.welvitia.alluslaws;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import app.laws.data.LawFile;
import common.app.data.LawNamesLoader;

import java.io.File;
import java.util.ArrayList;

public class LawNamesActivity extends AppCompatActivity {

    public Context context = LawNamesActivity.this;
    public ArrayList<String> lawNames;
    public ArrayList<LawFile> lawFiles;
    public GridView gridView;
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lawnames);

        this.adView = this.findViewById(R.id.mainAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
        // The ad view keeps whatever visibility the layout gives it until an ad has loaded.
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                LawNamesActivity.this.adView.setVisibility(View.VISIBLE);
            }
        });

        gridView = findViewById(R.id.mainGrid);

        // Created empty here; clicks read it by grid position, so it needs an entry for every cell
        // by the time one is tapped.
        lawFiles = new ArrayList<LawFile>();
        Bundle b = getIntent().getExtras();
        // Without extras no loader starts, no click handler is set and the title is left as is.
        if (b != null) {

            String title = b.getString("title");
            String catFile = b.getString("cat");
            catFile += ".i";

            String path = context.getFilesDir().getPath() + File.separator;
            String tempFile = path + ".temp";

            // Runs on a separate thread so the loader's work does not block onCreate.
            new Thread(new LawNamesLoader(this, path, tempFile, catFile)).start();

            this.setTitle(title);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, final int index, long arg3) {

                    Intent i = new Intent(context, LawsListActivity.class);
                    i.putExtra("lawFile", lawFiles.get(index));
                    startActivity(i);

                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
