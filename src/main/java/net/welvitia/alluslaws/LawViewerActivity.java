/*
 * Shows one law's text in a web view. onCreate reads the LawFile from the intent extras and
 * extracts a stylesheet from a bundled zip asset when it is missing. If an expansion file is
 * found, it rebuilds a zip from the law's byte range of that file into a temporary file and reads
 * the named entry as HTML. That HTML is either split into subchapter sections picked through a
 * spinner or wrapped whole. Without an expansion file it loads a remote page when the saved online
 * setting is on, and otherwise offers a dialog. The html and baseUrl fields are shared with the
 * menu handlers: search highlights matches in html, clear-search reloads it, and bookmarks are
 * appended to a "!"-separated preference string.
 */
package net.welvitia.alluslaws;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.laws.data.LawFile;
import common.app.data.AssetCopier;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class LawViewerActivity extends AppCompatActivity {

    public Context context = this;
    /**
     * filesPath is the app files directory with a trailing separator and is set only in the
     * expansion-file branch; html holds the unhighlighted page that search and clear-search start
     * from; baseUrl is the base those reloads resolve relative links against.
     */
    public String filesPath, html, baseUrl;
    /**
     * sections holds each subchapter's HTML with its heading tag restored, and sectionTitles holds
     * the spinner label at the same index.
     */
    public ArrayList<String> sections, sectionTitles;

    public Spinner sectionSpinner;
    public AdvancedWebView webView;
    public LawFile lawFile;
    public AdView adView;

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            ViewerEvents.onViewerClosed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law_viewer);

        adView = findViewById(R.id.mainAdView);
        adView.loadAd(new AdRequest.Builder().build());

        // The banner starts hidden in the layout flow and becomes visible only once an ad has
        // actually loaded.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

        });

        // Runtime permission checks exist from Android 6.0 (M) on; older versions grant manifest
        // permissions at install. Request code 1 only tags the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }

        sectionSpinner = findViewById(R.id.sp_law_viewer);
        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override

            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
                                       long id) {

                // pos indexes sections, which is filled before the adapter is set, and the spinner
                // reports selections only once it has an adapter.
                String sectionText = sections.get(pos);
                html = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><link rel=\"stylesheet\" type=\"text/css\" href=\"usc.css\"></head><body>" + sectionText + "</body></html>";
                // html is not updated here, so search and clear-search keep working on the value
                // last stored in onCreate rather than on this section.
                webView.loadHtml(html, "file:///" + filesPath);

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, so neither back entries nor cached content
                // outlive the page just shown.
                webView.clearHistory();
                webView.clearCache(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String
                    description, String failingUrl) {
                // Each step is guarded on its own, so a failure in stopLoading or loading the
                // blank page still lets the inline error page replace the failed content.
                try {
                    view.stopLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    view.loadUrl("about:blank");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String customErrorPageHtml = "<html><body><div align=\"center\" >Connection Error</div></body>";
                view.loadData(customErrorPageHtml, "text/html", "UTF-8");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        // The LawFile arrives as the parcelable extra "lawFile", which LawsListActivity puts on
        // the intent when an item is tapped.
        Bundle lawFileBundle = this.getIntent().getExtras();

        if (lawFileBundle != null) {
            lawFile = lawFileBundle.getParcelable("lawFile");
            if (lawFile != null) {
                setTitle(lawFile.title);
            }
        }

        boolean status = true;
        // When the stylesheet is missing, the asset is copied to ".temp" in the files directory
        // and opened as a zip stream; entries are scanned in order and only the first one named
        // usc.css is written, next to the temporary copy.
        if (!new File(filesPath + "usc.css").exists()) {
            String sourceFile = "index.d";
            String path = context.getFilesDir().getPath() + File.separator;
            String targetFile = path + ".temp";

            // Only when copyToTemp returns true is the temporary copy opened; otherwise status
            // stays true and no toast is shown.
            if (AssetCopier.copyToTemp(context, sourceFile, path)) {
                try {
                    FileInputStream fin = new FileInputStream(targetFile);
                    ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
                    ZipEntry ze;
                    byte buffer[] = new byte[1024];
                    while ((ze = zin.getNextEntry()) != null) {

                        if (ze.getName().equals("usc.css")) {
                            FileOutputStream fout = new FileOutputStream(path + ze.getName());
                            // zin.read returns the byte count of the current entry only and gives
                            // -1 at that entry's end, so this loop copies exactly one entry.
                            for (int c; (c = zin.read(buffer)) != -1; ) {
                                fout.write(buffer, 0, c);
                            }
                            fout.close();
                            break;
                        } else {
                            // Entries other than the stylesheet are skipped without being read.
                            zin.closeEntry();
                        }


                    }
                    zin.close();
                    status = true;


                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    status = false;
                }

            }
            if (!status) {
                Toast.makeText(context, "Cant save styles", Toast.LENGTH_SHORT).show();
            }

        }

        PackageManager packageManager = context.getPackageManager();
        try {
            // The version code is passed as both main and patch version, because expansion file
            // names embed it.
            int versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
            String[] obbPaths = findObbFiles(context, versionCode, versionCode);

            // Only the first path is used; findObbFiles adds the main file before the patch file,
            // so this is the main file whenever it exists.
            if (obbPaths.length > 0) {
                String obbPath = obbPaths[0];
                filesPath = context.getFilesDir().getPath() + File.separator;
                baseUrl = "file:///" + filesPath;
                // The rebuilt zip goes to file "t" in the files directory. A stale copy is removed
                // first and the new one is removed again after reading.
                String targetFile = filesPath + "t";
                File t = new File(targetFile);

                if (t.exists() && !t.delete()) {
                    Toast.makeText(context, "cant Delete file", Toast.LENGTH_SHORT).show();
                }

                webView.getSettings().setAppCacheEnabled(false);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setAllowFileAccess(true);
                webView.setDesktopMode(false);

                // lawFile.offset and lawFile.length select this law's region of the expansion
                // file. On failure only a toast is shown; readZipEntryText then catches its own
                // IOException and returns whatever text it had read, possibly empty.
                if (!rebuildZip(obbPath, targetFile, lawFile.offset, lawFile.length)) {
                    Toast.makeText(context, "Cant read obb data", Toast.LENGTH_SHORT).show();
                }

                String indexName = lawFile.indexName;
                // The first letter picks how readZipEntryText joins lines: for "P" each line gets
                // a trailing <br/>, for any other letter lines are concatenated.
                String lawNameFirstLetter = indexName.substring(0, 1);

                html = readZipEntryText(targetFile, indexName, lawNameFirstLetter);

                if (html.contains("<h3 class=\"subchapter-head\">")) {

                    sections = new ArrayList<>();
                    sectionTitles = new ArrayList<>();

                    // split drops the delimiter, so each part gets the heading tag back. Part 0 is
                    // the text before the first heading. For example, a part "Subchapter
                    // I—General</h3><p>..." gets the label "Subchapter I—General", the text before
                    // its first "<", cut to 32 characters.
                    String[] parts = html.split("<h3 class=\"subchapter-head\">");
                    for (String part : parts) {
                        sections.add("<h3 class=\"subchapter-head\">" + part);
                        String lbl = part.substring(0, part.indexOf("<"));
                        if (lbl.length() > 32)
                            lbl = lbl.substring(0, 32);
                        sectionTitles.add(lbl);
                    }

                    // The first label becomes the title text before its first em dash plus "—Front
                    // Matter", so a title "Title 5—Government" gives "Title 5—Front Matter".
                    sectionTitles.set(0, lawFile.title.substring(0, lawFile.title.indexOf("—")) + "—Front Matter");
                    html = sections.get(0);

                    sectionSpinner.setVisibility(View.VISIBLE);

                    ArrayAdapter<String> titlesAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, sectionTitles);
                    sectionSpinner.setAdapter(titlesAdapter);
                    // Selecting index 0 lets the spinner listener load section 0 in its wrapped
                    // page with the stylesheet.
                    sectionSpinner.setSelection(0);

                } else {
                    // "P" entries already have <br/> line breaks, so the pre tags are removed and
                    // only a viewport tag is put in front of their own body tag, with no
                    // stylesheet link. All other entries are wrapped in the same page shell as the
                    // sections.
                    if (lawFile.indexName.startsWith("P")) {
                        html = html.replace("<pre>", "");
                        html = html.replace("</pre>", "");
                        html = html.replace("<body>", "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>");
                    } else {
                        html = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><link rel=\"stylesheet\" type=\"text/css\" href=\"usc.css\"></head><body>" + html + "</body></html>";
                    }
                }

                if (t.exists() && !t.delete()) {
                    Toast.makeText(context, "cant Delete file", Toast.LENGTH_SHORT).show();
                }
                webView.loadHtml(html, "file:///" + filesPath);
            } else {
                // Dashes in indexName become path separators, so an index name "a-1-2" gives the
                // path segment "a/1/2". In this branch html stays null, so search and clear-search
                // do nothing.
                baseUrl = "http://www.legislation.gov.uk/" + lawFile.indexName.replace("-", "/") + "/data.xht?view=snippet&wrap=true";
                SharedPreferences sharedpreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
                // The "isOnline" setting is read from the "settings" preferences and is false when
                // it was never saved.
                boolean isOnline = sharedpreferences.getBoolean("isOnline", false);

                if (isOnline) {

                    webView.loadUrl(baseUrl, true);

                    final AdvancedWebView.Listener listener = new AdvancedWebView.Listener() {};

                    webView.setListener(this, listener);
                } else {
                    // The dialog has only a positive button. It opens the store listing for this
                    // package name and then shows a long toast.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Add the buttons
                    builder.setIcon(R.mipmap.ic_launcher)
                            .setTitle("Obb data not available")
                            .setMessage("Obb data is not available in local storage. What to do?")
                            .setPositiveButton("Reinstall App", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {

                                    String uri = "https://play.google.com/store/apps/details?id=" + getPackageName();
                                    Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(uri));
                                    startActivity(storeIntent);

                                    Toast.makeText(context, "Uninstall the app and install it again to download obb data", Toast.LENGTH_LONG).show();

                                }
                            });

                    builder.show();

                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lawviewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow follows the same path as the back button.
        if (id == android.R.id.home) {

            onBackPressed();

            return true;
        }

        if (id == R.id.action_add_bookmark) {

            SharedPreferences sharedpreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
            String bookmarkEntry;
            boolean exists = false;

            // The fields are joined with "' ", so index "A1", offset 100, length 50 and title "T"
            // give "A1' 100' 50' T". Stored entries are joined with "!".
            bookmarkEntry = lawFile.indexName + "' " + lawFile.offset + "' " + lawFile.length + "' " + lawFile.title;


            String values = sharedpreferences.getString("bookmarks", null);

            SharedPreferences.Editor editor = sharedpreferences.edit();

            // A duplicate is found only when a stored entry equals the whole new string. A missing
            // or empty preference makes the new entry the whole value.
            if (values != null && values.length() > 0) {
                String[] entries = values.split("!");
                for (String entry : entries) {
                    if (entry.equals(bookmarkEntry)) {
                        exists = true;
                    }
                }

                if (exists) {
                    Toast.makeText(context, "Bookmark already exists", Toast.LENGTH_SHORT).show();

                } else {
                    String result = values + "!" + bookmarkEntry;
                    editor.putString("bookmarks", result);
                    editor.apply();

                    Toast.makeText(context, "Bookmark Saved Successfully", Toast.LENGTH_LONG).show();

                }

            } else {
                editor.putString("bookmarks", bookmarkEntry);
                editor.apply();

                Toast.makeText(context, "Bookmark Saved Successfully", Toast.LENGTH_LONG).show();

            }

            return true;
        }

        if (id == R.id.action_search) {
            AlertDialog.Builder alert = new AlertDialog.Builder(LawViewerActivity.this);

            alert.setTitle("Search");
            alert.setMessage("Enter search text");

            // Set an EditText view to get user input
            final EditText input = new EditText(LawViewerActivity.this);
            input.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            alert.setView(input);
            alert.setIcon(R.mipmap.ic_launcher);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    String markedText;

                    // Empty input, or no html (an online page), does nothing. Pattern.quote makes
                    // the text match literally, (?i) ignores case, the lookahead skips matches
                    // inside tags, and $1 keeps the original casing inside the highlight.
                    if (value.length() > 0 && html != null) {
                        markedText = html.replaceAll("(?i)(" + Pattern.quote(value) + ")(?![^<]*>)", "<span style=\"background-color:#ffc107;\">$1</span>");

                        // markedText is not saved into html, so clear-search can reload the
                        // unmarked page.
                        webView.loadHtml(markedText, baseUrl);
                    }
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.create();
            alert.show();

            return true;
        }

        // After reloading the unmarked page this also falls through to the superclass handler.
        if (id == R.id.action_clear_search && html != null) {
            webView.loadHtml(html, baseUrl);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds a zip from the OBB region at indexOffset. That region holds one count byte, one
     * size byte, then count header blocks of size bytes in reverse order, then the rest of the
     * archive. "PK" is written first and the blocks are reversed back. For example, with count 3
     * and size 10 the header is 32 bytes, so indexLength - 32 tail bytes follow and the output is
     * indexLength bytes long. Both bytes are signed, so count and size must be 0–127. The result
     * is false when reading or writing fails.
     */
    public static boolean rebuildZip(String sourcePath, String targetPath,
                                     int indexOffset, int indexLength) {

        try {
            RandomAccessFile source = new RandomAccessFile(sourcePath, "r");
            source.seek(indexOffset);
            FileOutputStream out = new FileOutputStream(targetPath);

            // The entry starts with a block count and a block size, followed by the header blocks in reverse order
            byte count = (byte) source.read();
            byte size = (byte) source.read();
            byte[][] headersArray = new byte[count][size];
            for (int i = 0; i < count; i++) {
                source.read(headersArray[i]);
            }

            out.write("PK".getBytes());
            for (int i = 0; i < count; i++) {
                out.write(headersArray[count - i - 1], 0, size);
            }

            int headerSize = 2 /*PK*/ + count * size;
            byte[] tail = new byte[indexLength - headerSize];
            source.read(tail);

            out.write(tail);

            source.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Looks under the external storage directory in "Android/obb/<package>" for
     * "main.<version>.<package>.obb" and "patch.<version>.<package>.obb" and returns only the
     * paths that exist as files, with main first. The result is an empty array when storage is not
     * mounted, the directory is missing, or both versions are 0 or less.
     */
    public static String[] findObbFiles(Context context, int expMainVersion, int expPatchVersion) {
        String packageName = context.getPackageName();
        Vector<String> ret = new Vector<>();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Build the full path to the app's expansion files
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + "/Android/obb/" + packageName);

            // Check that expansion file path exists
            if (expPath.exists()) {
                if (expMainVersion > 0) {
                    String strMainPath = expPath + File.separator + "main." + expMainVersion + "." + packageName + ".obb";
                    File main = new File(strMainPath);
                    if (main.isFile()) {
                        ret.add(strMainPath);
                    }
                }
                if (expPatchVersion > 0) {
                    String strPatchPath = expPath + File.separator + "patch." + expMainVersion + "." + packageName + ".obb";
                    File main = new File(strPatchPath);
                    if (main.isFile()) {
                        ret.add(strPatchPath);
                    }
                }
            }
        }
        String[] retArray = new String[ret.size()];
        ret.toArray(retArray);
        return retArray;
    }

    /**
     * Opens the zip and walks every entry. For each non-directory entry whose name equals search,
     * it appends that entry's UTF-8 lines with the line breaks removed; for "P" it appends a <br/>
     * after each line. It returns "" when no entry matches. On an IOException it returns whatever
     * was appended before the failure, and entries with the same name would be appended one after
     * another.
     */
    public static String readZipEntryText(String zipPath, String search, String lawNameFirstLetter) {
        StringBuilder sb = new StringBuilder();
        try {
            ZipFile zipFile = new ZipFile(zipPath);
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            ZipEntry entry;

            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    if (search.equals(entry.getName())) {
                        InputStream is = zipFile.getInputStream(entry);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        if (lawNameFirstLetter.equals("P")) {
                            for (String line; (line = reader.readLine()) != null; ) {
                                sb.append(line);
                                sb.append("<br/>");
                            }
                        } else {
                            for (String line; (line = reader.readLine()) != null; ) {
                                sb.append(line);
                            }
                        }

                        reader.close();
                        is.close();
                    }
                }
            }

            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
