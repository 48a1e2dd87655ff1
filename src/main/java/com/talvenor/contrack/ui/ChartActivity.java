/*
 * Shows a statistics report of contact interactions in a WebView and lets the user share it as a
 * JPEG image. On creation the activity fills an HTML chart template from a raw resource with
 * figures queried from Program.database, writes the result to a private file and loads it into the
 * JavaScript-enabled WebView. If there is no recent history or the file cannot be written, the
 * activity finishes instead. The share menu item runs exportReport, which goes through a
 * permission check and resumes from onRequestPermissionsResult once the permission is granted. The
 * export draws the WebView's current content into a bitmap, saves it under the app's external
 * directory and passes the path to the share helper.
 */
package com.talvenor.contrack.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.talvenor.contrack.R;

import app.common.AdHelper;
import app.common.data.Points;
import app.dialog.UiHelper;
import app.util.AppUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * The report layout is inflated into the drawer activity's content area with inflateContent rather
 * than setContentView.
 */
public class ChartActivity extends NavigationDrawerActivity {
    /**
     * Set in onCreate from the layout, read by saveWebViewAsJpeg and set to null in
     * destroyWebView, so exporting is only possible between onCreate and onDestroy.
     */
    private WebView webView;

    /**
     * Frees the WebView's native resources; onDestroy calls it before super.onDestroy, and
     * clearing the field drops the activity's reference to the destroyed view.
     */
    private void destroyWebView(){
        webView.destroy();
        webView = null;
    }

    private void exportImage(final String filename, final String title) throws IOException {

        // A null directory is turned into an IOException, which exportReport catches and reports
        // with the send_error toast.
        final String filePath = AppUtils.getExternalAppDir(this);
        if ( filePath == null) throw new IOException();
        // The name is fixed by the caller, so each export overwrites the previous image, for
        // example "<dir>/contrack.jpg".
        final String imagePath = filePath+"/"+filename;
        // The image must be fully written before sharing, because shareContent receives only the
        // path.
        saveWebViewAsJpeg(imagePath);

        AppUtils.shareContent(this, imagePath, "image/jpeg", title, null);
    }

    private void saveWebViewAsJpeg(String filename) throws IOException {
        // The picture's width and height set the bitmap size, so the whole recorded content is
        // drawn, not only the part visible on screen.
        final Picture picture = webView.capturePicture();
        // ARGB_8888 uses 4 bytes per pixel, so content of 1080 by 5000 pixels needs about 21.6 MB
        // before compression.
        final Bitmap b = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(b);
        picture.draw(canvas);
        final FileOutputStream fos = new FileOutputStream(filename);
        // Quality 90 on JPEG's 0 to 100 scale; the stream is closed only after compress returns.
        b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        fos.close();
    }

    // Builds the HTML report from the chart template and returns the path of the written file
    private String buildReport() {
        // This count is the denominator for the method, group, level, top-contact and origin
        // percentages, and a zero count stops the build here with a toast, so onCreate finishes
        // and those divisions never see zero.
        final int total = Program.database.countRecentHistory();
        if (total == 0){
            Toast.makeText(this, R.string.no_interaction_history, Toast.LENGTH_LONG).show();
            return null;
        }

        // The four builders are reused by every chart section: pLab holds quoted labels, pCol
        // quoted colors, pVal plain numbers and stTab HTML table rows, each as a comma-separated
        // list ready to drop into the template.
        final StringBuilder pCol = new StringBuilder();
        final StringBuilder stTab = new StringBuilder();
        final StringBuilder pVal = new StringBuilder();
        final StringBuilder pLab = new StringBuilder();
        InputStream stream;
        StringBuilder str = null;
        try {
            // The template is read into a StringBuilder so every placeholder can be replaced in
            // place by the AppUtils replace calls.
            stream = getResources().openRawResource(R.raw.chart);
            str = new StringBuilder(AppUtils.readStream(stream));
            stream.close();
        } catch (final Exception e1) {

        }
        final int totalPoints = Program.database.totalPoints();
        // The level text is the localized word "level", a space and the value of
        // Points.computeLevel for the point total.
        final String levelName = getString(R.string.level)+" "+Points.computeLevel(totalPoints);
        final Map<String, Integer> points = Program.database.pointsByMonth();
        // dateFormat parses month keys such as "202403" and formatter turns them into labels such
        // as "Mar/24", using month names from the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
        final SimpleDateFormat formatter = new SimpleDateFormat("MMM/yy");
        // Bars appear in whatever order the map's key set yields.
        for (final String e : points.keySet()) {
            // A comma goes only before the second and later items, giving 'Jan/24','Feb/24' with
            // no trailing comma; every list below follows the same pattern.
            if (pLab.length() > 0) {
                pLab.append(",");
            }
            try {
                final String month = formatter.format(dateFormat.parse(e));
                pLab.append("'");
                pLab.append(month);
                pLab.append("'");
            } catch (final ParseException e2) {
                pLab.append("'");
                pLab.append(e);
                pLab.append("'");
            }
            if (pCol.length() > 0) {
                pCol.append(",");
            }
            // Every points bar gets the same color.
            pCol.append("'#FF0000'");
            if (pVal.length() > 0) {
                pVal.append(",");
            }
            pVal.append(points.get(e));
        }
        // Percentages are shown in the default locale with at most one decimal place, so 33.333
        // becomes "33.3" and 50.0 becomes "50".
        final NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        // replaceFirst fills only the first occurrence, so each of these placeholders is expected
        // once in the template.
        AppUtils.replaceFirst(str, "<%LEVEL_NAME%>", levelName == null ? "-" : levelName);
        AppUtils.replaceFirst(str, "<%TOTAL_POINTS%>", ""+totalPoints);
        AppUtils.replaceFirst(str, "<%POINTS_LABELS%>", pLab.toString());
        AppUtils.replaceFirst(str, "<%POINTS_COLORS%>", pCol.toString());
        AppUtils.replaceFirst(str, "<%POINTS_VALUES%>", pVal.toString());

        final Map<String, Integer> status = Program.database.countByStatus();
        // Each status share is taken over the contacts counted (none counted gives 0 %), not over
        // the interactions.
        int statusTotal = 0;
        // For example, OK 6, Warning 3 and Critical 1 give a total of 10.
        for (final int n : status.values()) {
            statusTotal += n;
        }
        // The builders still hold the points lists, so they are cleared before the status section
        // fills them again.
        pCol.setLength(0);
        stTab.setLength(0);
        pVal.setLength(0);
        pLab.setLength(0);
        for (final String st : status.keySet()) {
            String c;
            String label;
            // Keys are matched exactly against "OK", "Warning" and "Critical"; any other key falls
            // through to the undefined label shown in gray.
            if ("OK".equals(st)) {
                label = getString(R.string.ok);
                c = "#009900";
            }else if ("Warning".equals(st)) {
                label = getString(R.string.warning);
                c = "#FFFF00";
            } else if ("Critical".equals(st)) {
                label = getString(R.string.critical);
                c = "#CC0000";
            } else {
                label = getString(R.string.undefined);
                c = "#C0C0C0";
            }

            final int count = status.get(st);
            // Each row holds a color swatch, the label, the count and the share in percent.
            stTab.append("<tr>");
            stTab.append("<td bgcolor=\"");
            stTab.append(c);
            stTab.append("\")>&nbsp;&nbsp;</td>");
            stTab.append("<td>");
            stTab.append(label);
            stTab.append("</td>");
            stTab.append("<td class='value'>");
            stTab.append(count);
            stTab.append("</td>");
            stTab.append("<td class='value'>");
            // The cast to float prevents integer division, which would give 0 for every count
            // below statusTotal.
            stTab.append(nf.format(100 * (count / (float) Math.max(statusTotal, 1))));
            stTab.append("</td>");
            stTab.append("</tr>");

            // Labels, colors and values are appended in the same order as the table rows, so the
            // chart's slices line up with the table.
            if (pLab.length() > 0) {
                pLab.append(",");
            }
            pLab.append("'");
            pLab.append(label);
            pLab.append("'");
            if (pCol.length() > 0) {
                pCol.append(",");
            }
            pCol.append("'");
            pCol.append(c);
            pCol.append("'");
            if (pVal.length() > 0) {
                pVal.append(",");
            }
            pVal.append(count);
        }
        AppUtils.replaceFirst(str, "<%STATUS_TABLE%>", stTab.toString());
        AppUtils.replaceFirst(str, "<%STATUS_COLORS%>", pCol.toString());
        AppUtils.replaceFirst(str, "<%STATUS_VALUES%>", pVal.toString());
        AppUtils.replaceFirst(str, "<%STATUS_LABELS%>", pLab.toString());

        //** Interaction methods Chart
        final Map<String, Integer> methods = Program.database.countByMethod();
        pCol.setLength(0);
        stTab.setLength(0);
        pVal.setLength(0);
        pLab.setLength(0);
        for (final String method : methods.keySet()) {
            // A new random color is picked for each method on every build; the same value c is
            // used for both the table swatch and the chart color, so the two stay matched.
            final String c = AppUtils.randomColor();
            // Method keys must be numeric strings; a non-numeric key throws NumberFormatException,
            // which buildReport does not catch.
            final String label = LabelFormatter.getContactMethodLabel(this, Integer.parseInt(method));
            final int count = methods.get(method);
            stTab.append("<tr>");
            stTab.append("<td bgcolor=\"");
            stTab.append(c);
            stTab.append("\")>&nbsp;&nbsp;</td>");
            stTab.append("<td>");
            stTab.append(label);
            stTab.append("</td>");
            stTab.append("<td class='value'>");
            stTab.append(count);
            stTab.append("</td>");
            stTab.append("<td class='value'>");
            // Shares here are taken over all recent interactions: 12 of 40 gives 100 * 0.3 = "30".
            stTab.append(nf.format(100 * (count / (float) total)));
            stTab.append("</td>");
            stTab.append("</tr>");

            if (pLab.length() > 0) {
                pLab.append(",");
            }
            pLab.append("'");
            pLab.append(label);
            pLab.append("'");
            if (pCol.length() > 0) {
                pCol.append(",");
            }
            pCol.append("'");
            pCol.append(c);
            pCol.append("'");
            if (pVal.length() > 0) {
                pVal.append(",");
            }
            pVal.append(count);
        }
        AppUtils.replaceFirst(str, "<%METHOD_LABELS%>", pLab.toString());
        AppUtils.replaceFirst(str, "<%METHOD_COLORS%>", pCol.toString());
        AppUtils.replaceFirst(str, "<%METHOD_VALUES%>", pVal.toString());
        AppUtils.replaceFirst(str, "<%METHOD_TABLE%>", stTab.toString());

        //** Interaction groups Chart
        final Map<String, Integer> groups = Program.database.countByGroup();
        pCol.setLength(0);
        stTab.setLength(0);
        pLab.setLength(0);
        pVal.setLength(0);
        for (final String group : groups.keySet()) {
            final String c = AppUtils.randomColor();
            final int count = groups.get(group);
            stTab.append("<tr>");
            stTab.append("<td bgcolor=\"");
            stTab.append(c);
            stTab.append("\">&nbsp;&nbsp;</td>");
            stTab.append("<td>");
            // Group names are user text, so the table cell gets HTML escaping while the chart
            // label below gets JavaScript string escaping.
            stTab.append(escapeHtml(group));
            stTab.append("</td>");
            stTab.append("<td class='value'>");
            stTab.append(count);
            stTab.append("</td>");
            stTab.append("<td class='value'>");
            stTab.append(nf.format(100 * (count / (float) total)));
            stTab.append("</td>");
            stTab.append("</tr>");

            if (pLab.length() > 0) {
                pLab.append(",");
            }
            pLab.append("'");
            pLab.append(escapeJs(group));
            pLab.append("'");
            if (pCol.length() > 0) {
                pCol.append(",");
            }
            pCol.append("'");
            pCol.append(c);
            pCol.append("'");
            if (pVal.length() > 0) {
                pVal.append(",");
            }
            pVal.append(count);
        }
        AppUtils.replaceFirst(str, "<%GROUP_TABLE%>", stTab.toString());
        AppUtils.replaceFirst(str, "<%GROUP_LABELS%>", pLab.toString());
        AppUtils.replaceFirst(str, "<%GROUP_COLORS%>", pCol.toString());
        AppUtils.replaceFirst(str, "<%GROUP_VALUES%>", pVal.toString());

        //** Interaction levels Chart
        final Map<String, Integer> levels = Program.database.countByPriority();
        pCol.setLength(0);
        stTab.setLength(0);
        pLab.setLength(0);
        pVal.setLength(0);
        for (final String level : levels.keySet()) {
            final String c = AppUtils.randomColor();
            // Level keys are parsed as integers and turned into priority labels, following the
            // same rule as method keys.
            final String label = LabelFormatter.getPriorityLabel(this, Integer.parseInt(level));
            final int count = levels.get(level);
            stTab.append("<tr>");
            stTab.append("<td bgcolor=\"");
            stTab.append(c);
            stTab.append("\")>&nbsp;&nbsp;</td>");
            stTab.append("<td>");
            stTab.append(label);
            stTab.append("</td>");
            stTab.append("<td class='value'>");
            stTab.append(count);
            stTab.append("</td>");
            stTab.append("<td class='value'>");
            // Uses the same interaction total as the method and group tables.
            stTab.append(nf.format(100 * (count / (float) total)));
            stTab.append("</td>");
            stTab.append("</tr>");

            if (pLab.length() > 0) {
                pLab.append(",");
            }
            pLab.append("'");
            pLab.append(label);
            pLab.append("'");
            if (pCol.length() > 0) {
                pCol.append(",");
            }
            pCol.append("'");
            pCol.append(c);
            pCol.append("'");
            if (pVal.length() > 0) {
                pVal.append(",");
            }
            pVal.append(count);
        }
        AppUtils.replaceFirst(str, "<%LEVEL_TABLE%>", stTab.toString());
        AppUtils.replaceFirst(str, "<%LEVEL_LABELS%>", pLab.toString());
        AppUtils.replaceFirst(str, "<%LEVEL_COLORS%>", pCol.toString());
        AppUtils.replaceFirst(str, "<%LEVEL_VALUES%>", pVal.toString());

        //** Most contacted Chart
        final Map<String, Integer> most = Program.database.topContacts();
        pCol.setLength(0);
        stTab.setLength(0);
        pVal.setLength(0);
        pLab.setLength(0);
        for (final String name : most.keySet()) {
            final String c = AppUtils.randomColor();
            final int count = most.get(name);
            stTab.append("<tr>");
            stTab.append("<td bgcolor=\"");
            stTab.append(c);
            stTab.append("\")>&nbsp;&nbsp;</td>");
            stTab.append("<td>");
            // Contact names are user text and are escaped for HTML in the table and for JavaScript
            // in the label array.
            stTab.append(escapeHtml(name));
            stTab.append("</td>");
            stTab.append("<td class='value'>");
            stTab.append(count);
            stTab.append("</td>");
            stTab.append("<td class='value'>");
            // A contact's share is its count over all recent interactions, not over the top
            // contacts listed.
            stTab.append(nf.format(100 * (count / (float) total)));
            stTab.append("</td>");
            stTab.append("</tr>");

            if (pLab.length() > 0) {
                pLab.append(",");
            }
            pLab.append("'");
            pLab.append(escapeJs(name));
            pLab.append("'");
            if (pCol.length() > 0) {
                pCol.append(",");
            }
            pCol.append("'");
            pCol.append(c);
            pCol.append("'");
            if (pVal.length() > 0) {
                pVal.append(",");
            }
            pVal.append(count);
        }
        AppUtils.replaceFirst(str, "<%TOP_TABLE%>", stTab.toString());
        AppUtils.replaceFirst(str, "<%TOP_COLORS%>", pCol.toString());
        AppUtils.replaceFirst(str, "<%TOP_VALUES%>", pVal.toString());
        AppUtils.replaceFirst(str, "<%TOP_LABELS%>", pLab.toString());

        //** Diversity Chart
        final Map<String, Integer> diversity = Program.database.countContactsByMonth();
        pCol.setLength(0);
        pLab.setLength(0);
        pVal.setLength(0);
        // Distinct contacts per month, labelled the same way as the points chart and drawn with
        // one blue color.
        for (final String e : diversity.keySet()) {
            if (pLab.length() > 0) {
                pLab.append(",");
            }
            try {
                final String month = formatter.format(dateFormat.parse(e));
                pLab.append("'");
                pLab.append(month);
                pLab.append("'");
            } catch (final ParseException e2) {
                pLab.append("'");
                pLab.append(e);
                pLab.append("'");
            }
            if (pCol.length() > 0) {
                pCol.append(",");
            }
            pCol.append("'#0000FF'");
            if (pVal.length() > 0) {
                pVal.append(",");
            }
            pVal.append(diversity.get(e));
        }
        AppUtils.replaceFirst(str, "<%DIVERS_LABELS%>", pLab.toString());
        AppUtils.replaceFirst(str, "<%DIVERS_COLORS%>", pCol.toString());
        AppUtils.replaceFirst(str, "<%DIVERS_VALUES%>", pVal.toString());

        // Chart New Contacts
        final Map<String, Integer> news = Program.database.firstMeetByMonth();
        pCol.setLength(0);
        pVal.setLength(0);
        pLab.setLength(0);
        pVal.setLength(0);
        // First meetings per month; keys go through the same yyyyMM parsing with a raw-key
        // fallback.
        for (final String e : news.keySet()) {
            if (pLab.length() > 0) {
                pLab.append(",");
            }
            try {
                final String month = formatter.format(dateFormat.parse(e));
                pLab.append("'");
                pLab.append(month);
                pLab.append("'");
            } catch (final ParseException e2) {
                pLab.append("'");
                pLab.append(e);
                pLab.append("'");
            }
            if (pCol.length() > 0) {
                pCol.append(",");
            }
            pCol.append("'#006633'");
            if (pVal.length() > 0) {
                pVal.append(",");
            }
            pVal.append(news.get(e));
        }
        AppUtils.replaceFirst(str, "<%NEW_LABELS%>", pLab.toString());
        AppUtils.replaceFirst(str, "<%NEW_COLORS%>", pCol.toString());
        AppUtils.replaceFirst(str, "<%NEW_VALUES%>", pVal.toString());

        //** Contact origins Chart
        final Map<String, Integer> initiatives = Program.database.countByOrigin();
        pCol.setLength(0);
        stTab.setLength(0);
        pVal.setLength(0);
        pLab.setLength(0);
        for (final String colabel : initiatives.keySet()) {
            final String c = AppUtils.randomColor();
            // Origin keys are parsed as integers and mapped to labels through getOwnerLabel.
            final String label = LabelFormatter.getOwnerLabel(this, Integer.parseInt(colabel));
            final int count = initiatives.get(colabel);
            stTab.append("<tr>");
            stTab.append("<td bgcolor=\"");
            stTab.append(c);
            stTab.append("\")>&nbsp;&nbsp;</td>");
            stTab.append("<td>");
            stTab.append(label);
            stTab.append("</td>");
            stTab.append("<td class='value'>");
            stTab.append(count);
            stTab.append("</td>");
            stTab.append("<td class='value'>");
            stTab.append(nf.format(100 * (count / (float) total)));
            stTab.append("</td>");
            stTab.append("</tr>");

            if (pLab.length() > 0) {
                pLab.append(",");
            }
            pLab.append("'");
            pLab.append(label);
            pLab.append("'");
            if (pCol.length() > 0) {
                pCol.append(",");
            }
            pCol.append("'");
            pCol.append(c);
            pCol.append("'");
            if (pVal.length() > 0) {
                pVal.append(",");
            }
            pVal.append(count);
        }
        AppUtils.replaceFirst(str, "<%INIT_TABLE%>", stTab.toString());
        AppUtils.replaceFirst(str, "<%INIT_LABELS%>", pLab.toString());
        AppUtils.replaceFirst(str, "<%INIT_COLORS%>", pCol.toString());
        AppUtils.replaceFirst(str, "<%INIT_VALUES%>", pVal.toString());

        // The remaining placeholders are captions, filled with strings for the current locale.
        AppUtils.replaceFirst(str, "<%POINTS%>", getString(R.string.points));
        AppUtils.replaceFirst(str, "<%LEVEL%>", getString(R.string.level));
        AppUtils.replaceFirst(str, "<%CONTACT_PERFORMANCE%>", getString(R.string.contact_performance));
        AppUtils.replaceFirst(str, "<%POINTS_MONTH%>", getString(R.string.points_month));
        AppUtils.replaceFirst(str, "<%DIVERSITY%>", getString(R.string.diversity));
        AppUtils.replaceFirst(str, "<%DIVERSITY_MONTH%>", getString(R.string.diversity_month));
        AppUtils.replaceFirst(str, "<%NEW_CONTACTS%>", getString(R.string.new_contacts));
        AppUtils.replaceFirst(str, "<%NEW_CONTACTS_MONTH%>", getString(R.string.new_contacts_month));
        AppUtils.replaceFirst(str, "<%TIME_STATUS%>", getString(R.string.time_status));
        AppUtils.replaceFirst(str, "<%STATUS%>", getString(R.string.status));
        // replaceAll is used because the count caption appears in more than one table header.
        AppUtils.replaceAll(str, "<%COUNT%>", getString(R.string.count));
        AppUtils.replaceFirst(str, "<%INTERACTIONS_METHODS%>", getString(R.string.interactions_methods));
        AppUtils.replaceFirst(str, "<%INTERACTIONS_GROUPS%>", getString(R.string.interactions_groups));
        AppUtils.replaceFirst(str, "<%INTERACTIONS_LEVELS%>", getString(R.string.interactions_levels));
        AppUtils.replaceFirst(str, "<%PRIORITY%>", getString(R.string.priority));
        AppUtils.replaceFirst(str, "<%INITIATIVE%>", getString(R.string.initiative));
        AppUtils.replaceFirst(str, "<%METHOD%>", getString(R.string.method));
        AppUtils.replaceFirst(str, "<%ORIGIN%>", getString(R.string.origin));
        AppUtils.replaceFirst(str, "<%MOST_CONTACTED%>", getString(R.string.most_contacted));
        AppUtils.replaceFirst(str, "<%NAME%>", getString(R.string.name));
        AppUtils.replaceFirst(str, "<%LAST_MONTHS%>", getString(R.string.last_12_months));
        AppUtils.replaceFirst(str, "<%GROUP%>", getString(R.string.group));

        // openFileOutput writes into the app's private files directory and replaces any earlier
        // report.html; try-with-resources closes the stream on both success and failure.
        try (FileOutputStream output = getApplication().openFileOutput("report.html", MODE_PRIVATE)) {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            output.write(str.toString().getBytes());
            // Returns the absolute path of the file just written, which onCreate turns into a file
            // URL.
            return getApplication().getFileStreamPath("report.html").getPath();

        } catch (final Exception e) {
            // The error is only logged, and the method falls through to return null, so onCreate
            // finishes the activity.
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public  void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        // Only request code 21, the one passed to ensurePermission in exportReport, is handled; a
        // denied permission or an empty result array, as when the dialog is dismissed, does
        // nothing.
        if(requestCode!=21 || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED ) return;
        // Runs the export again now that the permission has been granted.
        exportReport();
    }


    private void exportReport() {
        try {
            // When ensurePermission returns false nothing is exported here; a grant later comes
            // back through onRequestPermissionsResult.
            if(AdHelper.ensurePermission(this, 21, Manifest.permission.WRITE_EXTERNAL_STORAGE, null)) {
                exportImage("contrack.jpg",getString(R.string.contrack_report));
            }
        } catch (final Exception e) {
            // Any failure, including a missing external directory or a write error, ends in this
            // toast.
            Toast.makeText(this, getString(R.string.send_error), Toast.LENGTH_LONG).show();

        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 23 is handled: the flag is read again from preferences and the banner
        // is reloaded so it reflects the new value.
        switch (requestCode) {
            case 23:
                Program.proUnlocked = Program.preferences.getBoolean("lflag", false);
                AdHelper.loadAdBanner(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The send item starts the export, and the home button returns to MainActivity through
            // startActivityClearTop.
            case R.id.menSend:
                exportReport();
                return true;
            case android.R.id.home:
                UiHelper.startActivityClearTop(this, MainActivity.class);
                return true;
        }
        // Items not handled above go to the drawer activity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.report);
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // The placeholders fill JavaScript array literals for the charts, so the page needs
        // JavaScript enabled to draw them.
        webSettings.setJavaScriptEnabled(true);
        // The report is built on the main thread, before the page loads, with every database query
        // run synchronously.
        final String output = buildReport();
        if (output != null) {
            webView.loadUrl("file:///" + output);
        } else {
            // Closes the activity when there is nothing to show or the file could not be written.
            finish();
        }
        // The banner is requested even when finish has been called above.
        AdHelper.loadAdBanner(this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        // Adds the report menu, whose items are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.report_menu, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the superclass teardown runs.
        destroyWebView();
        super.onDestroy();
    }

    // Escapes user text placed inside an HTML table cell
    private static String escapeHtml(String text) {
        // Null passes straight through; the ampersand is replaced first so the entities added next
        // are not escaped again, for example A&B<C> becomes A&amp;B&lt;C&gt;.
        if (text == null) return null;
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    // Escapes user text placed inside a single-quoted JavaScript string
    private static String escapeJs(String text) {
        // Null passes through; the backslash is doubled first so the backslashes added next stay
        // single. O'Neil becomes O\'Neil, and "<" becomes \x3C so a name cannot close the script
        // block.
        if (text == null) return null;
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("<", "\\x3C").replace("\n", "\\n").replace("\r", "\\r");
    }

}
