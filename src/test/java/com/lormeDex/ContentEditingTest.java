/*
 * Edits business 11's content from the admin app's home: element lists, the Composer activity that
 * builds a page from typed elements, uploads, and video links. module(), listed(), rows(),
 * titles() and row() find a loaded list and its rows. menu() and create() go through the add popup
 * and the element form. started() and composer() follow activity launches, and form() and ok()
 * fill and close the Composer's element popup. file(), pick() and uploaded() make files, answer
 * the pickers and check the storage replacement. Results are read back as the business app reads
 * them, through appApi.get_levels via headers() and types().
 */
package com.lormeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.dataManagement.PTBizLevelData;
import com.models.composerManager;
import com.paptap.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.woxthebox.draglistview.DragListView;

import devTools.appApi;
import devTools.appHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testutil.Env;

/** Content editing in the admin app from MyApp's home, on business 11's Loyalty, Coupons and Videos modules, whose content no other test reads. */
@RunWith(RobolectricTestRunner.class)
public class ContentEditingTest {
    /**
     * Runs after every test, so activities opened by one test are not still around in the next.
     */
    @After
    public void closeActivities() {
        Env.closeActivities();
    }

    @Before
    public void setUp() {
        appHelpers.setSession("numberOfComposerShows", "3", Env.ctx()); // no first-run loading screen and its 4 s timer thread
    }

    /** Taps the home entry of the module and returns its element list, loaded. */
    static ListFragment module(MyApp app, String name) {
        // The tap on the home entry has to open a ListFragment.
        AdminFormsTest.entry(app, name, "ListFragment");
        return listed(app);
    }

    static ListFragment listed(MyApp app) {
        ListFragment list = (ListFragment) AdminFormsTest.shown(app, "ListFragment");
        // The progress dialog closing marks the list's load reply as handled.
        Env.waitFor(() -> !app.pd.isShowing());
        return list;
    }

    static RecyclerView rows(ListFragment list) {
        RecyclerView rows = ((DragListView) list.getView().findViewById(R.id.listBtnList)).getRecyclerView();
        // Measures and lays out the list in a fixed 1000x1000 box, so its rows exist as children
        // with positions even without a real window.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 1000);
        return rows;
    }

    static List<String> titles(ListFragment list) {
        List<String> titles = new ArrayList<>();
        // Titles come from the fragment's model, not from views.
        for (PTBizLevelData item : list.levelList) titles.add(item.getLd_header());
        return titles;
    }

    static View row(ListFragment list, String title) {
        // Assumes child index equals model index, which holds only while every row fits in the
        // box. An unknown title gives index -1, and getChildAt returns null.
        return rows(list).getChildAt(titles(list).indexOf(title));
    }

    /** Picks the item at position of the popup menu just shown. */
    static void menu(MyApp app, int position) {
        // The popup's content may be the ListView itself or a view containing one with
        // android.R.id.list.
        View popup = shadowOf(app.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) (popup instanceof ListView ? popup : popup.findViewById(android.R.id.list))).performItemClick(null, position, position);
    }

    /** The add button's item at position, then the element form: the title typed and saved. */
    static Fragment create(MyApp app, int position, String title, String next) {
        // Item 0 and item 1 of the add menu lead to different screens. next names the screen
        // expected after saving, or is null when the save starts the Composer activity instead.
        app.findViewById(R.id.adminAdd).performClick();
        menu(app, position);
        View form = AdminFormsTest.shown(app, "EditElementFragment").getView();
        ((EditText) form.findViewWithTag("md_head")).setText(title);
        form.findViewById(R.id.btn_save_form).performClick();
        return next == null ? null : AdminFormsTest.shown(app, next);
    }

    static IntentForResult started(Activity from, Class<?> type) {
        // A one-slot array lets the lambda keep its result. Each poll takes the next started
        // intent and drops any that is not for type.
        IntentForResult[] started = new IntentForResult[1];
        Env.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(type.getName()));
        return started[0];
    }

    /** The Composer the app started, with its page loaded. */
    static Composer composer(MyApp app) {
        Composer c = Env.start(Composer.class, started(app, Composer.class).intent);
        // dragLinearLayout is set once the Composer has built its page.
        Env.waitFor(() -> c.dragLinearLayout != null);
        return c;
    }

    /** Opens the form of a new element of the button's type, or of the element view tapped, and types the values by field. */
    static View form(Composer c, View button, Object... values) {
        button.performClick();
        ShadowLooper.idleMainLooper();
        View fields = c.findViewById(R.id.elementsWrapper);
        // values are tag and text pairs; ("md_desc", "Song", "md_info", url) fills two fields. An
        // odd count ends in an ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i += 2) ((EditText) fields.findViewWithTag(values[i])).setText((String) values[i + 1]);
        return fields;
    }

    static void ok(Composer c) {
        c.findViewById(R.id.btnOkPopUp).performClick();
        // Called after every element so the next form opens on an empty popup.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the popup closes and empties
    }

    static File file(String name, Bitmap picture) throws Exception {
        // Written to the cache directory, replacing any earlier file of the same name.
        File f = new File(Env.ctx().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A picture is written as lossless PNG; otherwise the file is a short text that begins
            // with a PDF header.
            if (picture != null) picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            else out.write("%PDF-1.4 opening hours".getBytes());
        }
        return f;
    }

    /** Taps the form's field and answers the picker with file; a picture then goes through the cropper. */
    static void pick(extendAdminActivity c, View field, File file) {
        field.performClick();
        IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Request code 200 is the picture picker, whose answer goes on to the cropper. The cropper
        // is started for real, and its result is passed back to c.
        if (pick.requestCode == 200) {
            IntentForResult crop = started(c, CropImageActivity.class);
            CropImageActivity cropper = Env.start(CropImageActivity.class, crop.intent);
            shadowOf(c).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        }
        // The progress dialog closes once the picked file has been handled and uploaded.
        Env.waitFor(() -> !c.pd.isShowing());
    }

    /** Whether the replacement of Cloud Storage serves url with the type. */
    static boolean uploaded(String url, String type) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // Needs both status 200 and the exact content type. Any failure, such as a refused
            // connection or a missing content type, reads as false so callers can keep polling.
            return con.getResponseCode() == 200 && con.getContentType().equals(type);
        } catch (Exception e) {
            return false;
        }
    }

    static void drag(ViewGroup container, View item, float y) {
        // The long click starts the drag that the following events move.
        item.performLongClick();
        container.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        for (int i = 0; i < container.getChildCount(); i++) // past one neighbour at a time
            container.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setY(y).build());
        container.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
    }

    static boolean thumbnailArrived(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i).getTag() instanceof PTBizLevelData && "Video".equals(((PTBizLevelData) container.getChildAt(i).getTag()).getLd_type())
                    && ((PTBizLevelData) container.getChildAt(i).getTag()).getLd_sub_images().has("1")) return true;
        return false;
    }

    static List<String> types(List<PTBizLevelData> levels) {
        List<String> types = new ArrayList<>();
        for (PTBizLevelData level : levels) types.add(level.getLd_type());
        return types;
    }

    // new content continues into the Composer, where each element type is added through its form (a picture
    // picked, cropped and uploaded, a PDF picked and uploaded), one edited and one dragged; leaving asks first; the page is
    // saved (81) and the business app reads it so, showing its picture; back in the list the content is there, hidden and
    // shown, and deleted
    @Test
    public void contentIsComposedSavedAndShownInTheBusinessApp() throws Exception {
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        ListFragment list = module(app, "Loyalty");
        // An empty module shows the no-results view.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.noSearchResult).getVisibility());
        app.findViewById(R.id.adminAdd).performClick();
        menu(app, 1);
        View form = AdminFormsTest.shown(app, "EditElementFragment").getView();
        // The save button reads save_and_continue because this item continues into the Composer.
        assertEquals(app.getString(R.string.save_and_continue), ((TextView) form.findViewById(R.id.saveText)).getText().toString());
        ((EditText) form.findViewWithTag("md_head")).setText("Opening hours");
        form.findViewById(R.id.btn_save_form).performClick();
        Composer c = composer(app);
        Bundle page = c.getIntent().getExtras();
        // The Composer gets module 6, level 2 and the typed title as its page name.
        assertEquals("6|2|Opening hours", page.getInt("mod_id") + "|" + page.getInt("level") + "|" + page.getString("mod_name"));
        ViewGroup container = c.findViewById(R.id.container);

        c.findViewById(R.id.btn_save_form).performClick();
        // Saving a page with no elements is refused with a toast.
        assertEquals(c.getString(R.string.missing_elements), AdminAppTest.toast());

        // Each row is a button id, the element type expected, then the tag and text pairs typed
        // into its form.
        Object[][] elements = {{R.id.paragraphElement, "Paragraph", "md_info", "We bake daily"}, {R.id.imageElement, "Image"},
                {R.id.pdfElement, "PDF", "md_head", "Menu"}, {R.id.linkElement, "Web_Link", "md_info", "https://example.com/menu"},
                {R.id.imageSlider, "Slider"}, {R.id.bigTextElement, "large_text", "md_info", "Fresh"},
                {R.id.phoneElement, "Phone", "md_info", "+12125550100"}, {R.id.quoteElement, "quote", "md_info", "Best bread"},
                {R.id.audioElement, "Audio", "md_desc", "Song", "md_info", "https://example.com/song.mp3"},
                {R.id.videoElementAdd, "Video", "md_info", "https://www.youtube.com/watch?v=oven42"},
                {R.id.locationElement, "Map", "md_info1", "5th Avenue", "md_info2", "New York"}};
        for (Object[] element : elements) {
            form(c, c.findViewById((Integer) element[0]), java.util.Arrays.copyOfRange(element, 2, element.length));
            View fields = c.findViewById(R.id.elementsWrapper);
            // Image and PDF need a file picked before OK; the other types only need typed fields.
            if (element[1].equals("Image")) pick(c, fields.findViewWithTag("md_pic"), file("bread.png", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
            if (element[1].equals("PDF")) pick(c, fields.findViewWithTag("md_pdf"), file("menu.pdf", null));
            int before = container.getChildCount();
            ok(c);
            // Each OK adds exactly one child, and a failure names the type.
            assertEquals((String) element[1], before + 1, container.getChildCount());
            if (element[1].equals("Video")) Env.waitFor(() -> thumbnailArrived(container)); // its reply goes to the element last saved
        }
        List<PTBizLevelData> composed = new ArrayList<>();
        // Children from index 1 onward carry their element as the tag; child 0 is skipped.
        for (int i = 1; i < container.getChildCount(); i++) composed.add((PTBizLevelData) container.getChildAt(i).getTag());
        // 11 distinct types, one for each row of the table.
        assertEquals(11, new java.util.HashSet<>(types(composed)).size());
        PTBizLevelData image = composed.get(types(composed).indexOf("Image")), pdf = composed.get(types(composed).indexOf("PDF"));
        // The picture gets a numeric PNG name under /paptap/11/, while the PDF keeps its own name
        // under original/.
        assertTrue(image.getLd_sub_images().getString("1").matches("https://localhost:8443/paptap/11/\\d+\\.png"));
        assertEquals("https://localhost:8443/paptap/11/original/menu.pdf", pdf.getLd_sub_images().getString("1"));
        String picture = image.getLd_sub_images().getString("1");
        // Four copies in all: the picture and its original under /paptap/, each mirrored under
        // /paptap-thumbs/.
        for (String copy : new String[]{picture, picture.replace("/11/", "/11/original/")}) // the picture and its thumbnail, each also as the original
            Env.waitFor(() -> uploaded(copy, "image/png") && uploaded(copy.replace("/paptap/", "/paptap-thumbs/"), "image/png"));
        assertTrue(uploaded(pdf.getLd_sub_images().getString("1"), "application/pdf"));
        // The video's thumbnail is named after the video id.
        Env.waitFor(() -> composed.get(types(composed).indexOf("Video")).getLd_sub_images().optString("1").endsWith("/oven42.png"));

        View paragraph = container.getChildAt(1 + types(composed).indexOf("Paragraph"));
        // Tapping an element's view reopens its form with the saved values.
        EditText text = form(c, paragraph).findViewWithTag("md_info");
        assertEquals("We bake daily", text.getText().toString());
        text.setText("We bake every day");
        ok(c);
        assertEquals("We bake every day", ((TextView) paragraph.findViewWithTag("md_info")).getText().toString());

        // The last child is dragged to the top and stops after child 0.
        View last = container.getChildAt(container.getChildCount() - 1);
        drag(container, last, 0);
        assertEquals(1, container.indexOfChild(last));

        c.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(c.isFinishing());

        List<String> order = new ArrayList<>();
        // The on-screen order after the drag is what the save must store.
        for (int i = 1; i < container.getChildCount(); i++) order.add(((PTBizLevelData) container.getChildAt(i).getTag()).getLd_type());
        c.findViewById(R.id.btn_save_form).performClick();
        Env.waitFor(c::isFinishing);
        // Result 81 marks a saved page.
        assertEquals(81, shadowOf(c).getResultCode());

        String parent = String.valueOf(page.getInt("parent"));
        // The page is read at level 2 under the parent id from the Composer's extras.
        List<PTBizLevelData> shown = appApi.get_levels("11", "6", "2", parent, "", "", app);
        assertEquals(order, types(shown));
        assertEquals("We bake every day", shown.get(order.indexOf("Paragraph")).getLd_big_info());
        // The Map element's two fields are stored joined with ", ".
        assertEquals("5th Avenue, New York", shown.get(order.indexOf("Map")).getLd_big_info());
        assertEquals(image.getLd_sub_images().getString("1"), shown.get(order.indexOf("Image")).getLd_sub_images().getString("1"));
        // Builds the image element's view the way the business app does; a drawable appearing
        // shows the picture loads from its URL.
        View onPage = new composerManager(app, app.appData, null).getUIElement(shown.get(order.indexOf("Image"))); // as the page shows it
        Env.waitFor(() -> ((ImageView) onPage.findViewById(R.id.imageFile)).getDrawable() != null);

        // The result is delivered to the app by hand, which reloads the list.
        shadowOf(app).receiveResult(c.getIntent(), 81, null);
        list = listed(app);
        assertEquals("[Opening hours]", titles(list).toString());
        row(list, "Opening hours").findViewById(R.id.textViewOptions).performClick();
        // Options item 1 hides the element. The business app's level-1 read then returns a single
        // "error" element.
        menu(app, 1);
        Env.waitFor(() -> !app.pd.isShowing());
        assertEquals(View.VISIBLE, row(list, "Opening hours").findViewById(R.id.invisibleLayout).getVisibility());
        assertEquals("error", appApi.get_levels("11", "6", "1", "0", "", "", app).get(0).getLd_type());
        row(list, "Opening hours").findViewById(R.id.textViewOptions).performClick();
        // The same item shows the element again.
        menu(app, 1);
        Env.waitFor(() -> !app.pd.isShowing());
        assertEquals(View.GONE, row(list, "Opening hours").findViewById(R.id.invisibleLayout).getVisibility());
        assertEquals(1, appApi.get_levels("11", "6", "1", "0", "", "", app).size());

        row(list, "Opening hours").findViewById(R.id.textViewOptions).performClick();
        // Item 2 deletes after confirmation, which empties the list and leaves the page under
        // parent unreadable.
        menu(app, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Env.waitFor(() -> !app.pd.isShowing());
        assertEquals(0, list.levelList.size());
        assertEquals("error", appApi.get_levels("11", "6", "2", parent, "", "", app).get(0).getLd_type());
    }

    /** The titles of the module's elements under parent as the business app reads them. */
    static List<String> headers(String mod, String level, String parent) {
        List<String> headers = new ArrayList<>();
        try {
            // The null context is accepted by the calls shown here.
            for (PTBizLevelData element : appApi.get_levels("11", mod, level, parent, "", "", null)) headers.add(element.getLd_header());
        } catch (Exception e) {
            // Any failure is returned as a header, so a polling comparison simply fails rather
            // than throwing.
            headers.add(e.toString());
        }
        return headers;
    }

    // elements are added and listed, dragged into a new order that is saved, opened one level down, and refused past
    // the last level; new content left in the Composer unsaved is removed again
    @Test
    public void elementsAreListedReorderedOpenedAndLimited() throws Exception {
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        // Coupons is module 26, as the headers() reads below show.
        module(app, "Coupons");
        create(app, 0, "Breads", "ListFragment");
        Env.waitFor(() -> titles(listed(app)).contains("Breads"));
        create(app, 0, "Cakes", "ListFragment");
        // Each save is asynchronous, so the test waits for each title in turn.
        Env.waitFor(() -> titles(listed(app)).equals(List.of("Breads", "Cakes")));
        ListFragment list = listed(app);
        AdminSettingsTest.drag(rows(list), 0, 1);
        // The model reorders at once; the server order follows later.
        assertEquals(List.of("Cakes", "Breads"), titles(list));
        Env.waitFor(() -> headers("26", "1", "0").equals(List.of("Cakes", "Breads")));
        AdminSettingsTest.drag(rows(list), 0, 0); // dropped where it started: the drag is over all the same
        // Even a drop where the drag started must end drag mode.
        assertFalse(list.adapter.dragMode);

        row(list, "Breads").findViewById(R.id.contentWrapper).performClick();
        Env.waitFor(() -> listed(app) != list);
        ListFragment inner = listed(app);
        // Tapping a row opens the list one level down, empty here.
        assertEquals(2, inner.level);
        Env.waitFor(() -> inner.getView().findViewById(R.id.noSearchResult).getVisibility() == View.VISIBLE);
        Bundle deepest = new Bundle();
        deepest.putInt("mod_id", 26);
        deepest.putInt("level", 4);
        // Opens level 4 of the module directly, without a parent row.
        app.openFragment("ListFragment", true, deepest, true);
        Env.waitFor(() -> listed(app) != inner);
        ListFragment last = listed(app);
        Env.waitFor(() -> last.levelList != null);
        row(last, "Breads").findViewById(R.id.contentWrapper).performClick();
        // At level 4 a tap only toasts max_level_reached, and the same list stays shown.
        assertEquals(app.getString(R.string.max_level_reached), AdminAppTest.toast());
        assertEquals(last, AdminFormsTest.shown(app, "ListFragment"));

        create(app, 1, "Draft", null);
        Composer c = composer(app);
        form(c, c.findViewById(R.id.bigTextElement), "md_info", "Soon");
        ok(c);
        // Leaving unsaved content asks first. The positive answer ends the Composer with 82, and
        // the app removes the draft, so the level-1 titles are unchanged.
        c.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(c.isFinishing());
        assertEquals(82, shadowOf(c).getResultCode());
        shadowOf(app).receiveResult(c.getIntent(), 82, null);
        Env.waitFor(() -> !app.pd.isShowing());
        assertEquals(List.of("Cakes", "Breads"), headers("26", "1", "0"));
    }

    // a new video's link is checked by the server, then saved; the video opens from the list, is changed and saved again
    @Test
    public void videoIsCheckedSavedAndEdited() throws Exception {
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        module(app, "Videos");
        // Item 1 of the Videos add menu opens the video form rather than the Composer.
        View form = create(app, 1, "Oven tour", "YouTubeFragment").getView();
        Env.waitFor(() -> form.findViewWithTag("md_info") != null);
        ((EditText) form.findViewWithTag("md_info")).setText("https://example.com/oven");
        form.findViewById(R.id.btn_save_form).performClick();
        // The server's check of the link fails for a non-YouTube address, which the app reports as
        // wrong_video_url.
        Env.waitFor(() -> app.getString(R.string.wrong_video_url).equals(AdminAppTest.toast()));
        ((EditText) form.findViewWithTag("md_info")).setText("https://youtu.be/oven42");
        form.findViewById(R.id.btn_save_form).performClick();
        Env.waitFor(() -> titles(listed(app)).contains("Oven tour"));
        ListFragment list = listed(app);
        // The new element's row id is the parent under which its link is stored at level 2.
        String page = String.valueOf(list.levelList.get(titles(list).indexOf("Oven tour")).getLd_row_id());
        assertEquals("https://youtu.be/oven42", appApi.get_levels("11", "24", "2", page, "", "", null).get(0).getLd_big_info());

        row(list, "Oven tour").findViewById(R.id.contentWrapper).performClick();
        View again = AdminFormsTest.shown(app, "YouTubeFragment").getView();
        Env.waitFor(() -> again.findViewWithTag("md_info") != null);
        EditText link = again.findViewWithTag("md_info");
        assertEquals("https://youtu.be/oven42", link.getText().toString());
        // Editing replaces the link: the page keeps a single element, now holding the new link.
        link.setText("https://www.youtube.com/watch?v=oven43");
        again.findViewById(R.id.btn_save_form).performClick();
        listed(app);
        List<PTBizLevelData> videos = appApi.get_levels("11", "24", "2", page, "", "", null);
        assertEquals("1 https://www.youtube.com/watch?v=oven43", videos.size() + " " + videos.get(0).getLd_big_info());
    }

    // a page reply that can't be read (no data) is told, and the Composer is still built, empty
    @Test
    public void composerIsBuiltWhenItsPageCantBeRead() {
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        // Starts the Composer by hand, for module 6 at level 2.
        Intent page = new Intent(app, Composer.class).putExtra("app_data", app.appData).putExtra("mod_id", 6).putExtra("level", 2);
        // offline, the Composer asks for no page: the reply is the one given below
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Composer c = Env.start(Composer.class, page);
        // Reply code "1" without data is reported as a communication error. The Composer still
        // builds its container, with at most one child.
        c.getResponse(301, "{\"code\":\"1\"}");
        assertEquals(c.getString(R.string.comunication_error), AdminAppTest.toast());
        assertTrue(c.dragLinearLayout != null && c.dragLinearLayout.getChildCount() <= 1);
    }
}
