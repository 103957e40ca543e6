/*
 * Robolectric tests of BookmarkViewer. They seed the "bookmarks" preference with records joined by
 * "!", each in the LawFile line format, then check the list rows and the intent a tap starts. They
 * also check deleting one or all bookmarks through the context menu, the options menu and their
 * confirm dialogs. open writes the preference before building the activity, so each screen starts
 * from that exact string.
 */
package net.welvitia.alluslaws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.laws.data.LawFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarkViewerTest {

    private static final String A = "usc01' 0' 1190' Title 1—General Provisions";
    private static final String B = "usc02' 1190' 5370' Title 2—The Congress";
    private static final String C = "P113-1' 27580' 790' Public Law 113-1";

    /**
     * Uses the app's own "settings" file, so the tests can both seed bookmarks and read back what
     * the activity saved.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);

    private BookmarkViewer open(String bookmarks) {
        prefs.edit().putString("bookmarks", bookmarks).apply();
        return Robolectric.buildActivity(BookmarkViewer.class).setup().get();
    }

    private static String row(BookmarkViewer activity, int position) {
        // getChildAt counts laid-out children, so the index matches the list position only while
        // the first row is on screen.
        return ((TextView) activity.listView.getChildAt(position)).getText().toString();
    }

    /** Long-presses a row, picks a context menu entry, and answers its dialog. */
    private static void contextMenu(BookmarkViewer activity, int position, int entry, int button) {
        // The context menu is read back as the latest alert dialog and clicked by index. In these
        // tests entry 0 deletes one bookmark and entry 1 deletes all.
        activity.listView.showContextMenuForChild(activity.listView.getChildAt(position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        answer(button);
    }

    private static void answer(int button) {
        // Idling first lets the confirm dialog show so getButton finds its buttons, and idling
        // after runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsBookmarksAndOpensOne() {
        BookmarkViewer activity = open(A + "!" + B);
        assertEquals(View.GONE, activity.emptyView.getVisibility());
        assertEquals("Title 1—General Provisions", row(activity, 0));
        assertEquals("Title 2—The Congress", row(activity, 1));

        shadowOf(activity.listView).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LawViewerActivity.class.getName(), next.getComponent().getClassName());
        // The tapped second row's record travels as the "lawFile" Parcelable extra. Offset 1190 is
        // B's second field, so the right record was sent.
        assertEquals(1190, ((LawFile) next.getParcelableExtra("lawFile")).offset);
    }

    @Test
    public void deletesOneOnlyOnYes() {
        BookmarkViewer activity = open(A + "!" + B + "!" + C);
        // Answering No to the delete-one dialog leaves both the list and the stored string
        // untouched.
        contextMenu(activity, 1, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, activity.listView.getCount());
        assertEquals(A + "!" + B + "!" + C, prefs.getString("bookmarks", null));

        contextMenu(activity, 1, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Public Law 113-1", row(activity, 1));
        // Deleting B joins the remaining records with "!" in their original order.
        assertEquals(A + "!" + C, prefs.getString("bookmarks", null));
    }

    @Test
    public void deletesAllFromContextMenuAndOptionsMenu() {
        BookmarkViewer activity = open(A + "!" + B);
        contextMenu(activity, 0, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, activity.listView.getCount());
        // Deleting all stores an empty string rather than removing the key, and the empty view
        // appears.
        assertEquals("", prefs.getString("bookmarks", null));
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());

        activity = open(A + "!" + B);
        shadowOf(activity).clickMenuItem(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, activity.listView.getCount());
        assertEquals("", prefs.getString("bookmarks", null));
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());

        // With an empty string stored, delete-all from the options menu shows a toast instead of a
        // dialog. The latest dialog is then the one answered earlier in this test, so it must not
        // be showing.
        activity = open("");
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        shadowOf(activity).clickMenuItem(0);
        assertEquals("No Bookmark to delete", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
