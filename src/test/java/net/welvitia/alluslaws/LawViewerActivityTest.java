/*
 * Robolectric tests of LawViewerActivity reading a law out of an OBB file on mounted external
 * storage. They cover choosing a section in a spinner, case-insensitive search highlighting,
 * plain-text public laws, bookmarking, and the fallbacks when no OBB exists. writeObb builds a
 * real zip in memory and reorders its bytes in the layout rebuildZip undoes. Each test then opens
 * the viewer on the returned record and inspects the HTML last loaded into the web view.
 */
package net.welvitia.alluslaws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.laws.data.LawFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LawViewerActivityTest {

    private static final int PADDING = 7;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorage() {
        // Permission and a mounted state are set before each test so the viewer can reach the OBB
        // under external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Writes an OBB holding one law's zip, packed as rebuildZip reads it, and returns the law's record. */
    private LawFile writeObb(String indexName, String title, String text) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(indexName));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        byte[] z = zip.toByteArray();
        int count = 3, size = 10;
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/net.welvitia.alluslaws");
        dir.mkdirs();
        try (FileOutputStream obb = new FileOutputStream(new File(dir, "main.1.net.welvitia.alluslaws.obb"))) {
            obb.write(new byte[PADDING]);
            obb.write(count);
            obb.write(size);
            // With count 3 and size 10 the OBB holds, from offset 7: the byte 3, the byte 10,
            // z[22..31], z[12..21], z[2..11], then z[32..] to the end. The zip must be longer than
            // 32 bytes, which any zip with one entry is.
            for (int i = count - 1; i >= 0; i--) {
                obb.write(z, 2 + i * size, size);
            }
            obb.write(z, 2 + count * size, z.length - 2 - count * size);
        }
        // Offset is where the packed data starts after the padding. The length equals z.length
        // because count and size take the place of the zip's first two bytes, which are never
        // written.
        return new LawFile(indexName, PADDING, z.length, title);
    }

    private LawViewerActivity open(LawFile lawFile) {
        Intent intent = new Intent(context, LawViewerActivity.class).putExtra("lawFile", lawFile);
        LawViewerActivity activity = Robolectric.buildActivity(LawViewerActivity.class, intent).setup().get();
        // Runs the work the viewer posted to the main looper during setup, so its first load has
        // reached the web view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ShadowWebView.LoadDataWithBaseURL lastHtml(LawViewerActivity activity) {
        return shadowOf(activity.webView).getLastLoadDataWithBaseURL();
    }

    /**
     * Searches the view tree depth-first for the first EditText, which reaches the search dialog's
     * input without relying on its layout.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void search(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        // Confirms the dialog, then idles so the resulting reload lands before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sectionedLawShowsSectionsAndLoadsTheChosenOne() throws IOException {
        LawViewerActivity activity = open(writeObb("usc05", "Title 5—Government Organization and Employees",
                "<h1>Title 5</h1>\n<h3 class=\"subchapter-head\">SUBCHAPTER I—GENERAL</h3>\n<p>first</p>\n"
                        + "<h3 class=\"subchapter-head\">SUBCHAPTER II—AGENCIES</h3>\n<p>second</p>"));

        assertEquals(View.VISIBLE, activity.sectionSpinner.getVisibility());
        // Two subchapter heads give three entries, as the expected values show: a front-matter
        // entry named from the title's part before the dash, then each head's text.
        assertEquals(3, activity.sectionSpinner.getCount());
        assertEquals("Title 5—Front Matter", activity.sectionSpinner.getItemAtPosition(0));
        assertEquals("SUBCHAPTER II—AGENCIES", activity.sectionSpinner.getItemAtPosition(2));

        activity.sectionSpinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        String filesPath = context.getFilesDir().getPath() + File.separator;
        // The base URL is the files directory as a file URL, so the relative usc.css link resolves
        // to the stylesheet written there.
        assertEquals("file:///" + filesPath, lastHtml(activity).baseUrl);
        assertTrue(lastHtml(activity).data.contains("<p>second</p>"));
        // Only the chosen section's body is loaded, not the whole law.
        assertFalse(lastHtml(activity).data.contains("<p>first</p>"));
        assertTrue(lastHtml(activity).data.contains("href=\"usc.css\""));
        assertTrue(new File(filesPath + "usc.css").length() > 0);
        assertFalse(new File(filesPath + "t").exists());
    }

    @Test
    public void searchHighlightsAnyCaseAndClearShowsPlainText() throws IOException {
        LawViewerActivity activity = open(writeObb("usc01", "Title 1—General Provisions", "<p class=\"words\">Words and words</p>"));
        String plain = lastHtml(activity).data;

        shadowOf(activity).clickMenuItem(R.id.action_search);
        // The query is upper case, so this checks that matching ignores case while each span keeps
        // the matched text's own case.
        search("WORDS");
        String marked = "<span style=\"background-color:#ffc107;\">";
        // The class attribute also contains "words" but stays unmarked, so only text outside tags
        // is highlighted.
        assertTrue(lastHtml(activity).data.contains("<p class=\"words\">" + marked + "Words</span> and " + marked + "words</span>"));

        shadowOf(activity).clickMenuItem(R.id.action_clear_search);
        // Clearing reloads exactly the HTML shown before the search.
        assertEquals(plain, lastHtml(activity).data);

        ShadowWebView.LoadDataWithBaseURL before = lastHtml(activity);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        search("");
        // An empty query loads nothing, so the last load is still the very same object.
        assertSame(before, lastHtml(activity));
    }

    @Test
    public void publicLawJoinsLinesAndIsBookmarkedOnceThenUpCloses() throws IOException {
        LawFile law = writeObb("P113-1", "Public Law 113-1", "<html><body><pre>line one\nline two</pre></body></html>");
        LawViewerActivity activity = open(law);

        String html = lastHtml(activity).data;
        // A law wrapped in pre has its newlines turned into br tags and the pre removed.
        assertTrue(html.contains("line one<br/>line two"));
        assertFalse(html.contains("<pre>"));
        // This body has no subchapter heads, so the spinner is hidden.
        assertEquals(View.GONE, activity.sectionSpinner.getVisibility());

        // The saved record uses the LawFile line format: indexName, offset, length and title,
        // separated by an apostrophe and a space.
        String record = "P113-1' " + PADDING + "' " + law.length + "' Public Law 113-1";
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("bookmarks", "").apply(); // as deleting all bookmarks leaves it
        shadowOf(activity).clickMenuItem(R.id.action_add_bookmark);
        // The second add is refused with a toast. The stored string holds one record with no
        // leading separator, even though it started empty.
        shadowOf(activity).clickMenuItem(R.id.action_add_bookmark);
        assertEquals("Bookmark already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(record, prefs.getString("bookmarks", null));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // Up finishes the viewer without starting another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutObbOffersStoreOrLoadsOnline() {
        // No OBB is written in this test and offset and length are zero, so the viewer reports
        // missing data.
        LawFile law = new LawFile("ukpga-2010-15", 0, 0, "Equality Act");
        LawViewerActivity activity = open(law);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Obb data not available", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button sends a view intent for the app's store page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=net.welvitia.alluslaws", store.getDataString());

        // With "isOnline" on, the same record loads a web page instead. Its path is built from the
        // indexName's dash-separated parts, so ukpga-2010-15 becomes ukpga/2010/15.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("isOnline", true).apply();
        activity = open(law);
        assertEquals("http://www.legislation.gov.uk/ukpga/2010/15/data.xht?view=snippet&wrap=true",
                shadowOf(activity.webView).getLastLoadedUrl());
        shadowOf(activity).clickMenuItem(R.id.action_search);
        search("Act");
        shadowOf(activity).clickMenuItem(R.id.action_clear_search);
        // The online page was loaded by URL, and neither search nor clear loads any HTML, so no
        // loadDataWithBaseURL call is recorded.
        assertNull(lastHtml(activity));
    }
}
