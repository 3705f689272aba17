/*
 * Builds and shows a prize overlay inside a RelativeLayout that the caller supplies, either as a
 * scratch card or as a plain points award. getCardFromJson turns a winning JSON response into a
 * ScratchCardObject, and showScratchCard writes it into the overlay's text views. Once the wrapper
 * has been laid out, generateScratchCard draws a bitmap at the wrapper's measured size, and a
 * ScratchImageView holds that bitmap. Scratching 70% or more reveals the card and rains confetti,
 * and the Got it button may credit the session balance and, when online, reports the claim to the
 * server. showPointsCard credits points at once and shows the same overlay with nothing to
 * scratch; both paths parse and rewrite the "points_balance" session value as an integer string.
 */
package com.models;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.ScratchCardObject;
import com.github.jinatonic.confetti.CommonConfetti;
import com.global.PaptapApplication;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScratchImageView;

import user.userData;

public class prizeManager {

    /**
     * Get a Json (from a winning response) and returns a CardObject
     * @param data
     * @return CardObject
     */
    public static ScratchCardObject getCardFromJson (JSONObject data) {
        ScratchCardObject card = new ScratchCardObject();
        // Keys are read in order, and a missing or mistyped key throws JSONException, so the
        // fields after it stay unset and a partly filled card is still returned rather than null.
        try {
            card.setCard_id(data.getInt("cscard_id"));
            card.setPrize_type(data.getString("prize_type"));
            card.setTitle(data.getString("title"));
            card.setText(data.getString("text"));
            card.setBack_type(data.getString("back_type"));
            card.setBack_data(data.getString("back_data"));
            card.setPrize_value(data.getString("prize_value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return card;
    }

    /**
     * Same as the three-argument form with addPoints true, so Got it also credits a "points" prize
     * to the session balance.
     */
    public static void showScratchCard (final RelativeLayout masterView, final ScratchCardObject card) {
        showScratchCard(masterView, card, true);
    }

    /**
     * With addPoints false, tapping Got it leaves the session balance alone, but the claim request
     * is still sent when online.
     */
    public static void showScratchCard (final RelativeLayout masterView, final ScratchCardObject card, final boolean addPoints) {
        String addToText = "";
        // A card whose text is "consolation" also gets the points suffix and a hidden instruction,
        // yet only prize type "points" adds to the balance on Got it. For example, prize_value
        // "50" shows "50" followed by the points string, while other prizes show the value
        // followed by a trailing space.
        if (card.getPrize_type().equals("points") || card.getText().equals("consolation")) {
            addToText = PaptapApplication.getAppContext().getResources().getString(R.string.points);
            masterView.findViewById(R.id.prizeInstruction).setVisibility(View.INVISIBLE);
        } else {
            masterView.findViewById(R.id.prizeInstruction).setVisibility(View.VISIBLE);
        }
        ((TextView) masterView.findViewById(R.id.prizeText)).setText(
                String.format("%s %s", card.getPrize_value(), addToText));

        ((TextView) masterView.findViewById(R.id.prizeInstruction)).setText(
                PaptapApplication.getAppContext().getResources().getString(R.string.scratch_card_instructions));

        // Got it button
        masterView.findViewById(R.id.prizeGotIt).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: a session value of "120" and a prize_value of "30" store "150".
                        // If either is not an integer string, NumberFormatException is thrown
                        // inside the click handler, before the overlay is hidden.
                        if (card.getPrize_type().equals("points") && addPoints) { //Regular scratch card with points
                            int balancePoints = Integer.parseInt(appHelpers.getSession("points_balance"));
                            appHelpers.setSession("points_balance", String.valueOf((balancePoints + Integer.parseInt(card.getPrize_value()))));
                        }
                        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
                            apiClass api = new apiClass(PaptapApplication.getAppContext());
                            // No listener is passed, so the response is not read here; offline,
                            // the claim request is skipped.
                            String apiURL = String.format("%s/api/user_api.php?action=%s&cscard_id=%s",
                                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                                    "claimScratchReward",
                                    card.getCard_id());
                            api.execute(apiURL, null);
                        }
                        masterView.setVisibility(View.GONE);
                    }
                });
        final LinearLayout layout = (LinearLayout) masterView.findViewById(R.id.scratchImageWrapper);
        ViewTreeObserver vto = layout.getViewTreeObserver();
        // The bitmap needs the wrapper's real size, which is only known after a layout pass, so
        // building the card waits for the next global layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once; left in place, every later
                // layout would build and add another card.
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = layout.getMeasuredWidth();
                int height = layout.getMeasuredHeight();
                Bitmap scratchBitmap = generateScratchCard(card, width, height);
                // The generated bitmap is the scratchable cover layer, and whatever the wrapper's
                // siblings show beneath is revealed as it is scratched away.
                final ScratchImageView scratchImageView = new ScratchImageView(PaptapApplication.getAppContext(), scratchBitmap);
                scratchImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                scratchImageView.setRevealListener(
                        new ScratchImageView.IRevealListener() {
                            @Override
                            public void onRevealed(ScratchImageView tv) {
                                // on reveal.
                            }

                            @Override
                            public void onRevealPercentChangedListener(ScratchImageView siv, float percent) {
                                // on percent changed.
                                if(percent >= 0.7) {
                                    // Scratched fraction runs from 0 to 1, so at 0.72 the rest is
                                    // revealed, the card view is taken out of the wrapper and
                                    // confetti falls.
                                    scratchImageView.reveal();
                                    ((LinearLayout) masterView.findViewById(R.id.scratchImageWrapper)).removeAllViews();
                                    confetti(masterView);
                                }
                            }
                        });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                scratchImageView.setLayoutParams(lp);

                // The drawable is looked up by name at run time; getIdentifier returns 0 when no
                // drawable of that name exists.
                int id = PaptapApplication.getAppContext().getResources().getIdentifier("icon_transparent", "drawable", PaptapApplication.getAppContext().getPackageName());
                scratchImageView.setImageResource(id);
                // A card closed before it was scratched is still in the wrapper; the new one takes its place.
                ((LinearLayout) masterView.findViewById(R.id.scratchImageWrapper)).removeAllViews();
                ((LinearLayout) masterView.findViewById(R.id.scratchImageWrapper)).addView(scratchImageView);
            }
        });
        // Visibility is set after the layout listener is registered, so the layout pass that
        // follows reaches it.
        masterView.setVisibility(View.VISIBLE);

        //Let's start the animation
        ImageView scratch_hand = (ImageView) masterView.findViewById(R.id.scratch_hand);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scratch_hand.getLayoutParams();
        // Example: on a 1080x1920 screen the hand gets a top margin of 960 and a right margin of
        // -540, pushing it out past its right anchor.
        params.setMargins(0, userData.screenHeight / 2, (userData.screenWidth / 2) * -1, 0); //substitute parameters for left, top, right, bottom
        scratch_hand.setLayoutParams(params);
        scratch_hand.setVisibility(View.VISIBLE);

        // Values are fractions of the parent's size: a 1000 px wide parent moves the hand from 300
        // to 200 px, 100 px left, and a 1500 px tall one moves it from -150 to 0, 150 px down.
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.30f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.20f ,
                TranslateAnimation.RELATIVE_TO_PARENT, -.10f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.00f);
        mAnimation.setDuration(1000);
        // A repeat count of 3 in REVERSE mode gives four 1 s passes, back and forth, about 4 s
        // in all.
        mAnimation.setRepeatCount(3);
        mAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        scratch_hand.setAnimation(mAnimation);
        scratch_hand.setVisibility(View.INVISIBLE);
    }


    public static void showPointsCard(RelativeLayout masterView, int points, String description) {
        showPointsCard(masterView, points, true, description);
    }
    /**
     * Points are credited at once when addPoints is true, before the user taps anything, and no
     * server call is made on this path.
     */
    public static void showPointsCard(final RelativeLayout masterView, final int points, final boolean addPoints, final String description) {
        if (addPoints) {
            int balancePoints = Integer.parseInt(appHelpers.getSession("points_balance"));
            appHelpers.setSession("points_balance", String.valueOf(balancePoints + points));
        }
        // No scratching happens here, so the hand is removed from layout as well as hidden.
        masterView.findViewById(R.id.scratch_hand).setVisibility(View.GONE);
        masterView.setVisibility(View.VISIBLE);

        ((TextView) masterView.findViewById(R.id.prizeText)).setText(
                String.format("%s %s", points, PaptapApplication.getAppContext().getResources().getString(R.string.points)));
        ((TextView) masterView.findViewById(R.id.prizeInstruction)).setText(description);

        // Replaces any Got it listener left by showScratchCard, so closing only hides the overlay.
        masterView.findViewById(R.id.prizeGotIt).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        masterView.setVisibility(View.GONE);
                    }
                });

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread; confetti starts 500 ms after the overlay
        // appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                confetti(masterView);
            }
        }, 500);
    }


    private static void confetti (ViewGroup container) {
        Resources res = PaptapApplication.getAppContext().getResources();
        int[] colors = new int[] {
                res.getColor(R.color.adminGreen),
                res.getColor(R.color.red),
                res.getColor(R.color.yellow),
                res.getColor(R.color.adminBlueLight)};
        // One burst of raining confetti over the whole container in four resource colours.
        CommonConfetti.rainingConfetti(container, colors).oneShot();
    }


    /**
     * Layers are drawn bottom to top at full w x h: a solid colour with waves, gradient and stars,
     * or the card's own bitmap center-cropped under a black layer, gradient and stars. The
     * upper-cased title goes on top, and the alpha of the scratch_card drawable then cuts the
     * final shape.
     */
    private static Bitmap generateScratchCard (ScratchCardObject card, int w, int h) {

        Bitmap mask = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(PaptapApplication.getAppContext().getResources(), R.drawable.scratch_card), w, h, false);
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);
        if (card.getBack_type().equals("color")) {
            Paint usersColor = new Paint();
            // Color.parseColor throws IllegalArgumentException for a back_data string it cannot
            // parse, for example a colour name it does not know.
            usersColor.setColor(Color.parseColor(card.getBack_data()));
            usersColor.setStyle(Paint.Style.FILL);
            canvas.drawPaint(usersColor);

            Bitmap wavesPhoto = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(PaptapApplication.getAppContext().getResources(), R.drawable.scratch_waves), w, h, false);
            canvas.drawBitmap(wavesPhoto, 0, 0, null);

            Bitmap gradientPhoto = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(PaptapApplication.getAppContext().getResources(), R.drawable.scratch_gradient), w, h, false);
            canvas.drawBitmap(gradientPhoto, 0, 0, null);

            Bitmap starPhoto = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(PaptapApplication.getAppContext().getResources(), R.drawable.scratch_stars), w, h, false);
            canvas.drawBitmap(starPhoto, 0, 0, null);
        } else { //Image
            // Any back_type other than "color" takes this branch, which relies on the card already
            // holding a bitmap; scaleCenterCrop receives h before w.
            Bitmap usersPhoto = card.getUsersBitmap();
            usersPhoto = appHelpers.scaleCenterCrop(usersPhoto, h, w);
            canvas.drawBitmap(usersPhoto, 0, 0, null);

            Bitmap black_layer = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(PaptapApplication.getAppContext().getResources(), R.drawable.scratch_black_layer), w, h, false);
            canvas.drawBitmap(black_layer, 0, 0, null);

            Bitmap gradientPhoto = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(PaptapApplication.getAppContext().getResources(), R.drawable.scratch_gradient), w, h, false);
            canvas.drawBitmap(gradientPhoto, 0, 0, null);

            Bitmap starPhoto = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(PaptapApplication.getAppContext().getResources(), R.drawable.scratch_stars), w, h, false);
            canvas.drawBitmap(starPhoto, 0, 0, null);
        }

        // save and restore confine the translate below to the title, so the mask is drawn again
        // from the origin.
        canvas.save();

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(70);
        textPaint.setAntiAlias(true);
        // The title wraps within a fixed 400 px width at 70 px text size and is centered inside
        // those 400 px, whatever the card's width.
        StaticLayout sl = new StaticLayout (card.getTitle().toUpperCase(), textPaint, 400, Layout.Alignment.ALIGN_CENTER,
                1, 1, true);
        // Integer division: h = 601 with a layout height of 161 gives 300 - 80 = 220, centering
        // the text block vertically, while x stays fixed at 50.
        float textYCoordinate = h/2 - sl.getHeight()/2;
        float textXCoordinate = 50;
        canvas.translate(textXCoordinate, textYCoordinate);
        sl.draw(canvas);
        canvas.restore();

        Paint transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the pixels already drawn only where the mask has alpha, scaling each one by
        // the mask's alpha, so transparent areas of the mask become transparent in the card.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawBitmap(mask, 0, 0, transparentPaint);
        transparentPaint.setXfermode(null);

        return newBitmap;
    }
}
