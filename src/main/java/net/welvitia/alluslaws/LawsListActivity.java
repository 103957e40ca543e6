/*
 * Lists the laws of a chosen group and lets the user filter and open them. onCreate reads the
 * group's LawFile from the intent and starts a LawsLoader thread with the group's index name plus
 * ".i", the files directory and its ".temp" file. Every change to the search box runs filterLaws,
 * which rebuilds filteredLaws from allLaws and swaps in a new adapter. A tap opens
 * LawViewerActivity for the tapped law, after an interstitial ad if one has loaded. onResume
 * requests a fresh interstitial every time the screen comes back.
 */
package net.welvitia.alluslaws;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.laws.data.LawFile;
import app.laws.data.LawsAdapter;
import app.laws.data.LawsLoader;

import java.io.File;
import java.util.ArrayList;

public class LawsListActivity extends AppCompatActivity {

    /**
     * Both references let the anonymous listeners below reach this activity as a Context or as an
     * Activity.
     */
    public Context context = this;
    public Activity activity = this;
    public ArrayList<LawFile> allLaws;
    /**
     * filteredLaws backs the list, so list positions index into it. When the query is empty it is
     * the same list object as allLaws.
     */
    public ArrayList<LawFile> filteredLaws;
    public ListView listView;
    public EditText searchInput;
    public ImageButton clearButton;
    public TextView counterText;
    public LawsAdapter adapter;
    public LawFile lawFile;
    public AdView adView;
    public InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laws_list);

        adView = findViewById(R.id.mainAdView);
        adView.loadAd(new AdRequest.Builder().build());

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

        });

        searchInput = findViewById(R.id.input);
        clearButton = findViewById(R.id.clear);
        counterText = findViewById(R.id.counter);
        listView = findViewById(R.id.list);

        allLaws = new ArrayList<>();
        filteredLaws = new ArrayList<>();

        Bundle lawsFileBundle = this.getIntent().getExtras();

        if (lawsFileBundle != null) {
            lawFile = lawsFileBundle.getParcelable("lawFile");

            if (lawFile != null) {

                final String indexNameI = lawFile.indexName + ".i";
                final String path = context.getFilesDir().getPath() + File.separator;
                final String targetFile = path + ".temp";

                // The loader receives this activity, so the list state can be filled from another
                // thread while the UI thread keeps running.
                final Thread t = new Thread(new LawsLoader(
                        LawsListActivity.this, path, targetFile, indexNameI
                ));
                t.start();

                setTitle(lawFile.title);

            }

        }

        clearButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The clear button is shown only while there is text to clear.
                if (searchInput.getText().toString().length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

                filterLaws(LawsListActivity.this);
            }

            public void afterTextChanged(Editable s) {
            }
        });

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                        final Intent intent = new Intent(context, LawViewerActivity.class);
                        // position matches filteredLaws because the adapter on the list is always
                        // built from that list.
                        intent.putExtra("lawFile", filteredLaws.get(position));

                        // If an interstitial is ready, it is shown and the viewer is started from
                        // its callback, also when it fails to show; otherwise the viewer starts at once.
                        if(interstitialAd != null) {

                            interstitialAd.show(activity);
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                public void onAdShowedFullScreenContent() {
                                    // The ad is dropped once shown, so a later tap opens the
                                    // viewer directly until onResume loads another one.
                                    interstitialAd = null;
                                }

                                public void onAdDismissedFullScreenContent() {
                                    startActivity(intent);
                                }

                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    startActivity(intent);
                                }
                            });
                        }
                        else{

                            startActivity(intent);
                        }


                    }
                }
        );



    }

    /**
     * The query is trimmed, lowercased and split on non-word characters. A law matches when its
     * lowercased title contains every part, so "civil rights" keeps "Civil Rights Act" but not
     * "Civil Service". Consecutive separators yield empty parts, and every title contains "", so
     * they never exclude anything.
     */
    public static void filterLaws(LawsListActivity activity) {

        String text = activity.searchInput.getText().toString().trim().toLowerCase();

        if (!text.equals("")) {
            String[] searchParts = text.split("\\W");
            activity.filteredLaws = new ArrayList<>();

            for (int i = 0; i < activity.allLaws.size(); i++) {
                boolean found = true;
                for (String searchPart : searchParts) {
                    if (!activity.allLaws.get(i).title.toLowerCase().contains(searchPart)) {
                        found = false;
                        break;
                    }
                }
                if (found) {
                    activity.filteredLaws.add(activity.allLaws.get(i));
                }

            }
        } else {

            // An empty query shows every law by sharing the allLaws list itself, not a copy.
            activity.filteredLaws = activity.allLaws;
        }

        // The counter shows the filtered size, for example "Total 12".
        activity.counterText.setText(String.format("Total %s", String.valueOf(activity.filteredLaws.size())));

        // A new adapter is built on every call, so the list always shows the current filteredLaws
        // object.
        activity.adapter = new LawsAdapter(activity.filteredLaws, activity.context);
        activity.listView.setAdapter(activity.adapter);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // A failed load leaves interstitialAd null, so taps start the viewer at once.
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                interstitialAd = loadedAd;
            }
        });

        super.onResume();

    }

}
