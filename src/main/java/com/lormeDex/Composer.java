/*
 * Runs an admin screen where a page of content elements (paragraphs, images, PDFs, links, sliders
 * and more) is loaded, edited in a popup, reordered by drag and saved back through
 * composerManager. onCreate reads the module ids from the intent extras, shows a loading splash
 * and asks composerManager for the level data. The reply reaches getResponse, which stores the
 * parsed list and calls fillScreen to build the views and wire the buttons. The splash hides only
 * after both the data and a timer thread are done, with two flags checked under the activity's
 * lock. New elements are picked from a circular-reveal dialog and inserted near the visible scroll
 * position; saveForm sends every draggable child after index 0, and the save reply finishes the
 * activity with COMPOSER_SAVED.
 */
package com.lormeDex;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizLevelData;
import com.global.Res;
import com.global.ScrollViewListener;
import com.global.globalConstants;
import com.models.composerManager;
import com.paptap.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;

import devTools.GoogleStorage;
import devTools.KeyboardUtil;
import devTools.apiClass;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.CropImageView;
import ui.objects.ScrollViewExt;
import ui.objects.dragLayoutView;

import user.userData;

/**
 * Acts as the listener for composerManager, the API client, Google Storage, the scroll view and
 * its own fixed buttons, so all replies and button clicks come back to methods of this one
 * activity.
 */
public class Composer extends extendAdminActivity implements ScrollViewListener, apiClass.OnJsonComplete, View.OnClickListener, composerManager.OnTaskComplete, GoogleStorage.OnGoogleComplete {

    /**
     * data passed to the class
     */
    ArrayList<PTBizLevelData> levelsData = new ArrayList<>();
    /**
     * Built in onCreate with this activity as its listener; it turns each PTBizLevelData into a
     * view, fills and reads the edit form, and runs the load and save requests.
     */
    composerManager cm;

    /**
     * Holds the editable elements. Child 0 is skipped both by saveForm and by the insert-position
     * search in addElementListener, so elements start at index 1.
     */
    dragLayoutView dragLinearLayout;
    //custom res object.
    private Res res;

    /**
     * Assigned only on Lollipop and later, where the status bar colour is changed.
     */
    Window window = null;

    /**
     * Assigned in fillScreen; showDiag reads its position and size to place the reveal circle, and
     * it gets its click listener only once the data has loaded.
     */
    FloatingActionButton fab;

    myImageLoader imageLoader;

    /**
     * Module, parent and level from the extras; mod_id and parent go into the load request and all
     * three into the save body. If extras exist but lack a key, Bundle.getInt returns 0, so level
     * then becomes 0 instead of its default 1.
     */
    int mod_id = 0;
    int parent = 0;
    int level = 1;
    /**
     * Shown as the screen title by setComposerUi; Bundle.getString returns null when the key is
     * absent.
     */
    String mod_name = "";

    /**
     * Wraps the platform Resources on the first call and returns that same Res object on every
     * later call, so string and colour lookups in this activity go through it.
     */
    @Override
    public Resources getResources() {
        if (res == null) {
            res = new Res(super.getResources());
        }
        return res;
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.admin_composer);
        super.onCreate(savedInstanceState);
        // Lets the layout draw behind the status bar; the stable flag keeps the reported insets
        // fixed as system bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        KeyboardUtil keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
        keyboardUtil.enable();

        imageLoader = new myImageLoader(this);

        // get data sent from other screen
        Bundle extras = getIntent().getExtras();
        // Without extras the ids keep their defaults (0, 0, 1, "") and appData keeps whatever
        // value it already had.
        if (extras != null) {
            appData = (PTAppData) extras.getSerializable("app_data");
            mod_id = extras.getInt("mod_id");
            parent = extras.getInt("parent");
            level = extras.getInt("level");
            mod_name = extras.getString("mod_name");
        }
        // The splash goes up before the request so it covers the empty screen until both
        // fillScreen and the timer have finished.
        showComposerLoading();

        cm = new composerManager(this, appData, this);
        // The reply is handled in getResponse under GET_LEVELS, which then calls fillScreen; no
        // element view exists before that.
        cm.getLevelData(mod_id, parent);

        // Default result for the caller; it is replaced by COMPOSER_SAVED only when the save reply
        // arrives, so leaving any other way reports COMPOSER_ENTERED.
        setResult(globalConstants.COMPOSER_ENTERED, null);
    }

    /**
     * Called from getResponse after the level reply, since it needs appData, cm and levelsData; it
     * builds the screen, wires every button, and then settles its half of the splash handshake.
     */
    private void fillScreen() {
        /** init basic ui elements **/
        setComposerUi(mod_name);

        /** init data on form **/
        fillData();

        /** request camera and storage permissions if missing **/
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Both permissions are asked for together when either one is missing, under the
            // request code STORAGE_AND_CAMERA.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                    globalConstants.STORAGE_AND_CAMERA);
        }

        /** add action buttons **/
        fab = (FloatingActionButton) findViewById(R.id.fab);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.fab).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.adminBlueDark)));
        }
        fab.setOnClickListener(this);

        //close button
        ImageView closeAddDialog = (ImageView) findViewById(R.id.closeAddDialog);
        // The close icon is made white so it shows on the dark blue background showDiag gives the
        // dialog.
        appHelpers.changePngColor(closeAddDialog, ContextCompat.getColor(this, R.color.white));
        closeAddDialog.setOnClickListener(this);

        // Each add button is handled in onClick, which closes the dialog and opens the edit popup
        // for a new element of that type.
        findViewById(R.id.paragraphElement).setOnClickListener(this);
        findViewById(R.id.imageElement).setOnClickListener(this);
        findViewById(R.id.pdfElement).setOnClickListener(this);
        findViewById(R.id.linkElement).setOnClickListener(this);
        findViewById(R.id.imageSlider).setOnClickListener(this);
        findViewById(R.id.bigTextElement).setOnClickListener(this);
        findViewById(R.id.phoneElement).setOnClickListener(this);
        findViewById(R.id.quoteElement).setOnClickListener(this);
        findViewById(R.id.audioElement).setOnClickListener(this);
        findViewById(R.id.videoElementAdd).setOnClickListener(this);
        findViewById(R.id.locationElement).setOnClickListener(this);

        // Saving is handled by saveForm through onClick.
        findViewById(R.id.btn_save_form).setOnClickListener(this);
        findViewById(R.id.btn_save_form).setBackgroundColor(ContextCompat.getColor(this, R.color.adminBlueDark));

        // The loading screen closes only when both the data is on screen and the splash timer has
        // ended. Whichever of the two finishes second hides it: here, if the timer already set
        // finish3Seconds; otherwise finishLoading tells the timer thread to hide it. Both sides
        // check and set under the activity's lock, so one of them always sees the other's flag.
        synchronized (this) {
            if (finish3Seconds) {
                hideComposerLoading();
            } else {
                finishLoading = true;
            }
        }

        appHelpers.changePngColor((ImageView) findViewById(R.id.deleteBack), ContextCompat.getColor(this, R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView) findViewById(R.id.deleteRound), ContextCompat.getColor(this, R.color.adminBlueDark));
    }

    /**
     * insert the data into the elements
     */
    private void fillData() {
        // Registers this activity for scroll events so onScrollChanged can fade the header image,
        // and gives the drag layout the scroll view that contains it.
        ScrollViewExt myScrollView = (ScrollViewExt) findViewById(R.id.scroll_view);
        myScrollView.setScrollViewListener(this);

        dragLinearLayout = (dragLayoutView) findViewById(R.id.container);
        dragLinearLayout.setContainerScrollView(myScrollView);
        dragLinearLayout.backgroundColor = appData.getTheme_color_1();
        dragLinearLayout.asetColor = appData.getTheme_color_4();

        // Reassigned here so composerManager builds element views with the same appData this
        // screen uses.
        cm.appData = appData;

        // for all ui elements
        for (PTBizLevelData level : levelsData) {
            // A null view is skipped, so that level gets no child in the layout and is left out of
            // the next save as well.
            View v = cm.getUIElement(level);
            if (v != null) {
                setOnClickListener(v);
                // item_layout is passed as the part that starts a drag on long press, while a
                // plain click on the element opens its editor.
                dragLinearLayout.addDragViewLongClick(v, v.findViewById(R.id.item_layout));

            }
        }
    }

    /**
     * Set edit element action to edit view
     */
    private void setOnClickListener(View v) {
        // The clicked view's tag holds its PTBizLevelData, so the editor reads the data straight
        // from the view; saveForm reads the same tag.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View element) {
                final PTBizLevelData level = (PTBizLevelData) element.getTag();
                openPopUp("");
                ImageView saveLevelBtn = (ImageView) findViewById(R.id.btnOkPopUp);
                saveLevelBtn.setVisibility(View.VISIBLE);
                appHelpers.changePngColor(saveLevelBtn, ContextCompat.getColor(Composer.this, R.color.adminBlueDark));

                appHelpers.changePngColor((ImageView) findViewById(R.id.btnClosePopUp), ContextCompat.getColor(Composer.this, R.color.adminBlueDark));


                // Each open replaces the popup's save listener, so it applies to the element that
                // opened the popup. The form is marked changed and the popup closed only when
                // updateComposerUi accepts the input; otherwise the popup stays open.
                saveLevelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cm.updateComposerUi(element)) {
                            formIsDurty = true;
                            closePopUp();
                        }
                    }
                });
                // Fields are filled after the listeners are in place, from the element's current
                // data.
                cm.fillFormFields(level);
            }
        });
    }

    /**
     * popup listener for new elements
     */
    private void addElementListener(PTBizLevelData level) {
        // The view is built before the popup opens but only enters the layout when a save is
        // accepted; closing the popup instead drops it.
        final View element = cm.getUIElement(level);
        openPopUp("");
        ImageView saveLevelBtn = (ImageView) findViewById(R.id.btnOkPopUp);
        saveLevelBtn.setVisibility(View.VISIBLE);
        appHelpers.changePngColor(saveLevelBtn, ContextCompat.getColor(this, R.color.adminBlueDark));

        appHelpers.changePngColor((ImageView) findViewById(R.id.btnClosePopUp), ContextCompat.getColor(this, R.color.adminBlueDark));


        saveLevelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (cm.updateComposerUi(element)) {
                    formIsDurty = true;
                    // After its first save the new element gets the same edit-on-click behaviour
                    // as loaded ones.
                    setOnClickListener(element);

                    // Picks the slot after the first visible element, capped at the last index.
                    // Example: 5 children (0 to 4), first visible is child 2, so position is 3; if
                    // the first visible is child 4, 5 is capped to 4. With no visible element, or
                    // only child 0, position stays 1.
                    int position = 1;
                    int lastIndex = dragLinearLayout.getChildCount() - 1;
                    if (dragLinearLayout.getChildCount() > 1) {
                        for (int i = 1; i < dragLinearLayout.getChildCount(); i++) {
                            if (isViewVisible(dragLinearLayout.getChildAt(i))) {
                                position = i + 1;
                                if (position > lastIndex) {
                                    position = lastIndex;
                                }
                                break;
                            }
                        }

                    }
                    // Adds the new element at the chosen position with item_layout as its drag
                    // handle.
                    dragLinearLayout.addDragViewLongClick(element, element.findViewById(R.id.item_layout), position);
                    closePopUp();
                }
            }
        });
        cm.fillFormFields(level);
    }

    /**
     * check if a view is hidden or shown - based on elements with no height on the screen yet
     *
     * @param view
     * @return
     */
    private boolean isViewVisible(View view) {
        // getHitRect only fills the Rect with the container's bounds; getLocalVisibleRect then
        // overwrites it with the visible part of the view and returns false when no part of it is
        // on screen.
        Rect scrollBounds = new Rect();
        dragLinearLayout.getHitRect(scrollBounds);
        return view.getLocalVisibleRect(scrollBounds);
    }

    /**
     * Show user the first entry layout
     */
    boolean finish3Seconds = false, finishLoading = false;

    /**
     * Sets finish3Seconds and finishLoading, which the UI thread and the timer thread share. Each
     * opening of the composer increases a stored count; once it reaches 3 the splash no longer
     * waits for the timer and closes as soon as fillScreen runs.
     */
    public void showComposerLoading() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent70black));
        }

        ((TextView) findViewById(R.id.loadingTitle)).setText(getString(R.string.composer_title));
        ((TextView) findViewById(R.id.loadingDescription)).setText(getString(R.string.composer_description));

        // Loaded from the app's assets through Picasso rather than a drawable resource.
        Picasso.with(this).load("file:///android_asset/graphics/composer_loading.png").into((ImageView) findViewById(R.id.loadingComposerIcon));

        findViewById(R.id.loadingWrapper).setVisibility(View.VISIBLE);

        //test the number of runs of splash screen and show only 3 times.
        if (!appHelpers.getSession("numberOfComposerShows", this).isEmpty() && Integer.valueOf(appHelpers.getSession("numberOfComposerShows", this)) >= 3) {
            // Set on the UI thread before any timer exists, so fillScreen will hide the splash as
            // soon as the data is on screen.
            finish3Seconds = true;
        } else {
            // Stored count, or 0 when none has been saved yet; e.g. after two earlier openings
            // runNumber is 2 and this run stores 3.
            final int runNumber = (!appHelpers.getSession("numberOfComposerShows", this).isEmpty()) ? Integer.valueOf(appHelpers.getSession("numberOfComposerShows", this)) : 0;

            //  Initialize a new Thread Object
            Thread splashTimer = new Thread() {
                //  the code inside the run() will run
                //  in the custome thread
                @Override
                public void run() {
                    // The count is saved before the wait, so it rises even if the activity closes
                    // during the four seconds. If the sleep is interrupted, neither flag is
                    // changed.
                    try {
                        /** save the number of loading screen runs **/
                        appHelpers.setSession("numberOfComposerShows", Integer.valueOf(runNumber + 1), Composer.this);

                        //  Stop the thread for 4 seconds
                        sleep(4000);

                        // Same lock as fillScreen; hideComposerLoading touches views, so it is
                        // posted to the UI thread instead of running here.
                        synchronized (Composer.this) {
                            if (finishLoading) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideComposerLoading();
                                    }
                                });
                            } else {
                                // Data is not on screen yet, so fillScreen sees this flag and
                                // hides the splash itself.
                                finish3Seconds = true;
                            }
                        }
                    } catch (InterruptedException e) {
                        //  If  the thread is interrupted
                        //  while it's sleeping we will catch the thread
                        //  Here we print thre stack trace
                        e.printStackTrace();
                    }
                }
            };

            //  Start the thread
            //  the thread will sleep for 4 seconds and then
            //  the loading screen will end
            splashTimer.start();
        }
    }

    /**
     * Shows the add button, slides the splash out to the right, dims the status bar colour and,
     * the first time only, shows the legend tour.
     */
    public void hideComposerLoading() {
        showFAB();

        final LinearLayout loadingWrapper = (LinearLayout) findViewById(R.id.loadingWrapper);
        // A view animation only changes how the wrapper is drawn, so mCloseListener sets it GONE
        // at the end; without that the wrapper would appear again in place and keep covering the
        // screen.
        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right_animation);
        slideOut.setAnimationListener(mCloseListener);
        loadingWrapper.startAnimation(slideOut);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent10black));
        }

        //show tour
        if (!appHelpers.getSession("composer_legend", this).equals("1")) {
            // The legend is shown once: the session flag is set to "1" right after, and later
            // openings skip it.
            showTour("file:///android_asset/graphics/composer_legend.jpg");
            appHelpers.setSession("composer_legend", "1", this);
        }
    }

    /**
     * Only the end callback does work, hiding the splash wrapper once its slide-out animation has
     * finished.
     */
    private Animation.AnimationListener mCloseListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            findViewById(R.id.loadingWrapper).setVisibility(View.GONE);
        }
    };

    /**
     * Loads the theme background image, builds the gradient overlays from the theme colour, sets
     * the title and loads the delete area's icons from assets.
     */
    public void setComposerUi(String label) {
        /** set background **/
        final CropImageView backgroundImage = (CropImageView) findViewById(R.id.backgroundImage);
        // Built from the session's themeUrl and the business theme name.
        String BackURL = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), appData.getBiz_theme_name());

        Target mTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                backgroundImage.setImageBitmap(bitmap);
                backgroundImage.setOffset(0, 0);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // A failed load leaves the background image empty, since onBitmapFailed does nothing.
        Picasso.with(this).load(BackURL).into(mTarget);
        // Picasso holds a Target only weakly, so the tag keeps a strong reference until the bitmap
        // arrives; without it the load could be dropped before it finishes.
        backgroundImage.setTag(mTarget);

        /** install background **/
        final View gradientShade = findViewById(R.id.gradientShade);
        final View gradientView = findViewById(R.id.gradientView);
        final View mainBack = findViewById(R.id.mainBack);

        if (gradientView != null) {
            // Fades from fully transparent (0) at the top to theme colour 1 at the bottom,
            // blending the image into mainBack below it.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, Color.parseColor(appData.getTheme_color_1())});
            gd.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientView, gd);
        }

        if (gradientShade != null) {
            // Fades from half-transparent black (alpha 0x80) to fully transparent, darkening the
            // top of the image.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x80000000, 0x00000000});
            gd.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientShade, gd);
        }
        // Color.parseColor expects a colour string such as "#RRGGBB" and throws
        // IllegalArgumentException for anything else.
        mainBack.setBackgroundColor(Color.parseColor(appData.getTheme_color_1()));

        /** set title **/
        ((TextView) findViewById(R.id.composerLabel)).setText(label);
        // Icons for the drag-to-delete area, recoloured in fillScreen.
        Picasso.with(this).load("file:///android_asset/graphics/blue.png").into((ImageView) findViewById(R.id.deleteBack));
        Picasso.with(this).load("file:///android_asset/graphics/round.png").into((ImageView) findViewById(R.id.deleteRound));
        Picasso.with(this).load("file:///android_asset/graphics/trash_closed.png").into((ImageView) findViewById(R.id.deleteTrash));
    }

    /**
     * Animation for open and close dialog
     *
     * @param toOpen
     */
    boolean inAnimation = false;
    /**
     * Read by onBackPressed so back closes the add dialog before leaving the screen.
     */
    boolean dialogOpen = false;

    /**
     * Opens or closes the add-element dialog as a circle growing from, or shrinking to, just below
     * the floating button; before Lollipop it only switches visibility.
     */
    private void showDiag(boolean toOpen) {
        final View view = findViewById(R.id.dialog);
        view.setBackgroundColor(ContextCompat.getColor(Composer.this, R.color.adminBlueDark));
        // get the center for the clipping circle
        int w = view.getWidth();
        int h = view.getHeight();
        // Radius reaches past the far corner of the dialog; e.g. a 1080 by 1000 view gives
        // hypot(1080, 1500), about 1848.
        int endRadius = (int) Math.hypot(w, h * 1.5);

        // get the center for the clipping circle
        int cx = (int) (fab.getX() + (fab.getWidth() / 2));
        // Centre is the button's horizontal middle and a fixed 56 pixels below its bottom edge.
        int cy = (int) fab.getY() + fab.getHeight() + 56;

        // inAnimation is set true in the start callbacks and false in the end callbacks, which is
        // how onClick ignores fab and close taps during the 500 ms animations.
        if (toOpen) {
            dialogOpen = true;

            // create the animator for this view (the start radius is zero)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator revealAnimator =
                        ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, endRadius);
                revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                revealAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        inAnimation = true;
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The button is hidden only once the circle covers the screen.
                        fab.setVisibility(View.GONE);
                        inAnimation = false;
                    }
                });

                revealAnimator.setDuration(500);
                revealAnimator.start();
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(view, cx, cy, endRadius, 0);

                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The button returns as soon as closing starts; the dialog becomes
                        // INVISIBLE only at the end.
                        fab.setVisibility(View.VISIBLE);
                        inAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.INVISIBLE);
                        inAnimation = false;
                    }
                });
                anim.setDuration(500);
                anim.start();
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            // Cleared at once, while the close animation may still be running.
            dialogOpen = false;
        }
    }

    /**
     * save form data
     */
    private void saveForm() {
        // check if min elements
        if (dragLinearLayout.getChildCount() > 1) {

            // Runs only when there is at least one element besides child 0; otherwise an error
            // message is shown and nothing is sent.
            JSONArray items = new JSONArray();

            // Child order is the order the elements are saved in, so drag reordering is kept.
            for (int i = 1; i < dragLinearLayout.getChildCount(); i++) {
                View v = dragLinearLayout.getChildAt(i);
                final PTBizLevelData level = (PTBizLevelData) v.getTag();

                // Each element's tag supplies its data, which composerManager turns into the
                // posted form.
                items.put(cm.getLevelDataforPost(level));
            }

            JSONObject postFields = new JSONObject();
            String postData = "";
            try {
                postFields.put("mod_id", mod_id);
                postFields.put("level", level);
                postFields.put("parent", parent);
                // The elements are sent as a JSON string inside the object, not as a nested array.
                postFields.put("elements", items.toString());

                // The fields are encoded by userData, with the second argument set to true.
                postData = userData.getPostStringJson(postFields, true);
            } catch (Exception ignored) {
            }
            // If building the body threw, postData is still the empty string and that is what gets
            // sent. The reply comes back to getResponse as SAVE_LEVELS.
            cm.saveLevelData(mod_id, postData);
        } else {
            // Shown when no element besides child 0 exists.
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.missing_elements), "error");
        }
    }

    /**
     * listen to clicks to buttons
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The base class sees every click first; the checks below then act on this screen's own
        // ids.
        super.onClick(v);
        // fab and close are ignored during a dialog animation so a second tap cannot start an
        // overlapping reveal.
        if (v.getId() == R.id.fab) {
            if (!inAnimation) {
                showDiag(true);
            }
        }
        if (v.getId() == R.id.closeAddDialog) {
            if (!inAnimation) {
                showDiag(false);
            }
        }
        if (v.getId() == R.id.btn_save_form) {
            saveForm();
        }
        // Every add button follows the same steps: close the dialog, describe the new element by a
        // type name and element id, and pass it to addElementListener. Unlike fab and close, these
        // buttons do not check inAnimation.
        if (v.getId() == R.id.paragraphElement) {
            showDiag(false);

            PTBizLevelData level = new PTBizLevelData();
            level.setLd_type("Paragraph");
            level.setLd_element_id(6);
            // Called on each new element before addElementListener.
            level.setLd_sub_images();
            addElementListener(level);
        }
        if (v.getId() == R.id.imageElement) {
            showDiag(false);

            PTBizLevelData level = new PTBizLevelData();
            level.setLd_type("Image");
            level.setLd_element_id(5);
            level.setLd_sub_images();
            addElementListener(level);
        }
        if (v.getId() == R.id.pdfElement) {
            showDiag(false);

            PTBizLevelData level = new PTBizLevelData();
            level.setLd_type("PDF");
            level.setLd_element_id(33);
            level.setLd_sub_images();
            addElementListener(level);
        }
        if (v.getId() == R.id.linkElement) {
            showDiag(false);

            PTBizLevelData level = new PTBizLevelData();
            level.setLd_type("Web_Link");
            level.setLd_element_id(15);
            level.setLd_sub_images();
            addElementListener(level);
        }
        if (v.getId() == R.id.imageSlider) {
            showDiag(false);

            PTBizLevelData level = new PTBizLevelData();
            level.setLd_type("Slider");
            level.setLd_element_id(9);
            level.setLd_sub_images();
            addElementListener(level);
        }
        if (v.getId() == R.id.bigTextElement) {
            showDiag(false);

            PTBizLevelData level = new PTBizLevelData();
            level.setLd_type("large_text");
            level.setLd_element_id(34);
            level.setLd_sub_images();
            addElementListener(level);
        }
        if (v.getId() == R.id.phoneElement) {
            showDiag(false);

            PTBizLevelData level = new PTBizLevelData();
            level.setLd_type("Phone");
            level.setLd_element_id(31);
            level.setLd_sub_images();
            addElementListener(level);
        }
        if (v.getId() == R.id.quoteElement) {
            showDiag(false);

            PTBizLevelData level = new PTBizLevelData();
            level.setLd_type("quote");
            level.setLd_element_id(35);
            level.setLd_sub_images();
            addElementListener(level);
        }
        if (v.getId() == R.id.audioElement) {
            showDiag(false);

            PTBizLevelData level = new PTBizLevelData();
            level.setLd_type("Audio");
            level.setLd_element_id(8);
            level.setLd_sub_images();
            addElementListener(level);
        }
        if (v.getId() == R.id.videoElementAdd) {
            showDiag(false);

            PTBizLevelData level = new PTBizLevelData();
            level.setLd_type("Video");
            level.setLd_element_id(7);
            level.setLd_sub_images();
            addElementListener(level);
        }
        if (v.getId() == R.id.locationElement) {
            showDiag(false);

            PTBizLevelData level = new PTBizLevelData();
            level.setLd_type("Map");
            level.setLd_element_id(30);
            level.setLd_sub_images();
            addElementListener(level);
        }
    }

    /**
     * Set when any element edit is accepted; checked by onBackPressed before leaving.
     */
    boolean formIsDurty = false;

    @Override
    public void onBackPressed() {
        // Back first closes the edit popup, then the add dialog, and only then asks about or
        // performs leaving.
        if (popupOpen) {
            closePopUp();
        } else if (dialogOpen) {
            showDiag(false);
        } else {
            if (formIsDurty) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.not_saved))
                        .setTitle(getString(R.string.menu_label_151))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.menu_label_40), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Leaves without saving; the result stays COMPOSER_ENTERED.
                                finish();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.menu_label_41), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling keeps the user on the screen with the edits in place.
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // Nothing changed, so the screen closes without asking.
                super.onBackPressed();
            }
        }
    }

    /**
     * Handles json response status
     *
     * @param requestCode
     * @param json
     */
    @Override
    public void getJSON(int requestCode, String json) {
        // The progress bar closes on every reply; only SERVER_ERROR shows a message.
        closePB();

        // request code will be error if something wrong
        if (requestCode == SERVER_ERROR) {
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Dispatches replies by request code: 0 carries an error text, GET_LEVELS carries the page
     * data, and SAVE_LEVELS ends the screen.
     */
    @Override
    public void getResponse(int requestCode, Object response) {
        closePB();

        // For request code 0 the reply object is used as the message string.
        if (requestCode == 0) {
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), (String) response, "error", false);
        }

        // fillScreen runs even when code is not "1", leaving an empty level list. A reply that
        // can't be read is told as a communication error, and the screen is filled the same way.
        if (requestCode == globalConstants.GET_LEVELS) {
            try {
                JSONObject jsMain = new JSONObject(response.toString());
                //decode the main biz;
                if (jsMain.getString("code").equals("1")) {
                    // Only a code of "1" replaces levelsData; any other code leaves it as the
                    // empty list it started with.
                    levelsData = composerManager.getLevelFromJson(jsMain.getJSONArray("data"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
            }
            fillScreen();
        }
        if (requestCode == globalConstants.SAVE_LEVELS) {
            //go back to my app
            setResult(globalConstants.COMPOSER_SAVED, null);
            // Finishes after setting COMPOSER_SAVED, so the caller knows the changes were stored.
            finish();
        }

    }

    /**
     * Fades the header image out over the first 300 pixels of scroll: alpha = 1 - y / 300, so y =
     * 150 gives 0.5, and y = 300 or more gives 0 and hides the gradient wrapper.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        final CropImageView backgroundImage = (CropImageView) findViewById(R.id.backgroundImage);

        float alp = (1.0f - y / (300.0f));
        if (alp <= 0) {
            alp = 0;
            // Below zero the alpha is clamped; e.g. y = 450 gives -0.5, which becomes 0.
            findViewById(R.id.gradiantWrapper).setVisibility(View.GONE);

        } else {
            findViewById(R.id.gradiantWrapper).setVisibility(View.VISIBLE);
        }
        backgroundImage.setAlpha(alp);
    }

    /**
     * Only RESULT_OK replies are acted on; a cancelled picker or cropper does nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //request image from CAMERA
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case globalConstants.FROM_AVIARY:
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    // Both the image editor result and the cropper result go to uploadImage.
                    uploadImage();
                    break;
                case globalConstants.SELECT_FILE:
                    // A picked file is uploaded only if uploadPdf accepts its extension.
                    uploadPdf();
                    break;
            }
        }
    }

    /**
     * upload the picked pdf to google storage
     */
    private void uploadPdf() {
        // Shows a progress bar, then uploads the picked file to Google Storage if its extension is
        // pdf.
        showPB("");
        // filePartsOnDisk is read with index 1 as the extension, compared in lower case, and index
        // 2 as the file name.
        if (filePartsOnDisk[1].toLowerCase().equals("pdf")) {

            String fileName = filePartsOnDisk[2];

            //google upload options
            GoogleStorage gs = new GoogleStorage(this);
            // Stored in the paptap bucket under the app id's original folder, keeping the picked
            // file name.
            gs.simpleUpload("paptap", String.format("%s/original/%s", appData.getAppId(), fileName), GoogleStorage.contentType.pdf, mUploadFileUri);
            // The PDF field's tag gets the public URL of the file; it is set right after the
            // upload call, without waiting for the upload to finish.
            view.findViewById(R.id.pdfFileName).setTag(String.format("https://%s/paptap/%s/original/%s", getString(R.string.google_storage_domain), appData.getAppId(), fileName));
        } else {
            // For a file that is not a PDF, the progress bar closes and an error message is shown.
            closePB();
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_pdf), "error", false);
        }
    }
}
