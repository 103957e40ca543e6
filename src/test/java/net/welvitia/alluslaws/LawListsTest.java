/*
 * Robolectric tests of the two list screens the loaders feed. LawNamesActivity shows a category's
 * name records in a grid. LawsListActivity loads an index, filters it by typed words, clears the
 * filter and opens LawViewerActivity, both when the interstitial ad completes and when it fails to
 * show. The loaders run on their own threads, so each test polls with waitFor before asserting on
 * rows.
 */
package net.welvitia.alluslaws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.laws.data.LawFile;
import common.app.data.AssetCopier;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LawListsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Lets the loader thread finish and its UI-thread part run. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // the loader's posted UI work runs. On timeout it returns silently and leaves the
        // following assertions to fail.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String row(android.widget.AdapterView<?> list, int position) {
        return ((TextView) list.getChildAt(position)).getText().toString();
    }

    @Test
    public void lawNamesShowCategoryAndOpenItsLaws() throws InterruptedException {
        // These are the same extras MainActivity sends on a category tap.
        Intent intent = new Intent(context, LawNamesActivity.class).putExtra("title", "United States Code").putExtra("cat", "usc");
        LawNamesActivity activity = Robolectric.buildActivity(LawNamesActivity.class, intent).setup().get();
        waitFor(() -> activity.gridView.getChildCount() == 2);

        assertEquals("United States Code", activity.getTitle().toString());
        assertEquals("Titles 1 to 3", row(activity.gridView, 0));
        assertEquals("Titles 4 to 6", row(activity.gridView, 1));

        shadowOf(activity.gridView).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LawsListActivity.class.getName(), next.getComponent().getClassName());
        // The tapped record is forwarded whole, and the next test starts LawsListActivity with a
        // record of this indexName.
        assertEquals("uscB", ((LawFile) next.getParcelableExtra("lawFile")).indexName);
    }

    @Test
    public void lawsListFiltersClearsAndOpensViewerThroughInterstitial() throws InterruptedException {
        // Offset and length are zero, and the test relies only on the indexName and the title.
        Intent intent = new Intent(context, LawsListActivity.class).putExtra("lawFile", new LawFile("uscB", 0, 0, "Titles 4 to 6"));
        LawsListActivity activity = Robolectric.buildActivity(LawsListActivity.class, intent).setup().get();
        waitFor(() -> activity.listView.getChildCount() == 3);

        assertEquals("Titles 4 to 6", activity.getTitle().toString());
        assertEquals("Total 3", activity.counterText.getText().toString());
        assertEquals("Title 6—Domestic Security", row(activity.listView, 2));
        assertEquals(View.INVISIBLE, activity.clearButton.getVisibility());

        // Mixed case and a double space still match, and only one of the three titles passes.
        // Title 5 also contains "Government" but not "seat", so every word must match, in any
        // order and ignoring case.
        activity.searchInput.setText("government  SEAT");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Total 1", activity.counterText.getText().toString());
        assertEquals("Title 4—Flag and Seal, Seat of Government, and the States", row(activity.listView, 0));
        assertEquals(View.VISIBLE, activity.clearButton.getVisibility());

        // Clearing empties the input, hides the button again and restores the full count of 3.
        activity.clearButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.searchInput.getText().toString());
        assertEquals(View.INVISIBLE, activity.clearButton.getVisibility());
        assertEquals("Total 3", activity.counterText.getText().toString());

        assertNotNull(activity.interstitialAd);
        shadowOf(activity.listView).performItemClick(1);
        // Nothing starts during the tap itself. The viewer intent appears only after the main
        // looper runs the work posted for the ad.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LawViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("usc05", ((LawFile) next.getParcelableExtra("lawFile")).indexName);

        // Replaces the ad with one whose show reports a failure, to check that failure still opens
        // the tapped law, usc04 at row 0.
        activity.interstitialAd = new InterstitialAd() {
            FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) {
                // The callback is posted rather than called directly, so the failure arrives only
                // when the looper is idled below.
                new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToShowFullScreenContent(new AdError()));
            }
        };
        shadowOf(activity.listView).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("usc04", ((LawFile) shadowOf(activity).getNextStartedActivity().getParcelableExtra("lawFile")).indexName);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up finishes the screen rather than starting a parent activity.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingIndexLeavesListEmpty() throws InterruptedException {
        // Proves no "missing.i" asset exists before the screen loads the index for indexName
        // "missing".
        assertFalse(AssetCopier.copyToTemp(context, "missing.i", context.getFilesDir().getPath() + "/"));

        Intent intent = new Intent(context, LawsListActivity.class).putExtra("lawFile", new LawFile("missing", 0, 0, "Missing"));
        LawsListActivity activity = Robolectric.buildActivity(LawsListActivity.class, intent).setup().get();
        // The counter is set even for an empty result, so its first non-empty text marks the end
        // of loading.
        waitFor(() -> activity.counterText.getText().length() > 0);
        assertEquals("Total 0", activity.counterText.getText().toString());
        assertEquals(0, activity.listView.getCount());
    }
}
