/*
 * Shows the admin start screen with a "create app" entry and a hidden login panel, and signs an
 * admin in with email and password (or access code) or through Facebook. Every click goes through
 * onClick, which opens or closes the panel, validates the fields and calls sendLogin or
 * forgotPassword, or starts loginWithFacebook, which also ends in sendLogin. Server replies arrive
 * later in getJSON, keyed by the request code given to apiClass. getJSON closes the progress
 * indicator the click handlers opened, stores the parsed reply on the host activity and saves the
 * login details in session. The inherited registerUser, registerPass and loginType fields carry
 * those details from sendLogin to getJSON, and loginOpen is shared by the show and close methods.
 */
package com.lormeDex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.FacebookManager;
import com.global.OnBackPressedListener;
import com.global.OnResultListener;
import com.paptap.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.apiClass;
import devTools.appHelpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.MyBounceInterpolator;

import user.userData;

public class LoginFragment extends extendAdminFragment implements View.OnClickListener, apiClass.OnJsonComplete,
        OnBackPressedListener {


    /**
     * True only while the login panel is shown; closeLoginWindow does nothing unless it is set, so
     * a back press with the panel hidden leaves fragmentPreventBack untouched.
     */
    boolean loginOpen = false;
    /**
     * Bound in onCreateView; onClick reads and trims both before validating or sending them.
     */
    EditText emailText, passwordText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_login_fregment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // The background goes onto the host activity's fragment container, not this fragment's own
        // layout.
        final RelativeLayout back = (RelativeLayout) getActivity().findViewById(R.id.fragmentContainer);
        // Picasso keeps only a weak reference to a Target, so this one is stored as the
        // container's tag below. The failure and prepare callbacks are empty, so a failed load
        // leaves the existing background as it is.
        Target mTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                back.setBackground(new BitmapDrawable(back.getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(getActivity())
                .load("file:///android_asset/graphics/admin_back.jpg")
                .into(mTarget);
        // This tag is the strong reference that keeps mTarget reachable until onBitmapLoaded runs.
        back.setTag(mTarget);

        // The returned instance is discarded; the call is made only for its effect on the
        // library's shared instance.
        SimpleFacebook.getInstance(getActivity());

        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into((ImageView) view.findViewById(R.id.adminIcon));
        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into((ImageView) view.findViewById(R.id.adminIconIn));
        ((TextView)view.findViewById(R.id.bobileText)).setTypeface(fontAvantGuard);
        ((TextView)view.findViewById(R.id.bobileTextIn)).setTypeface(fontAvantGuard);

        final LinearLayout backCategory = (LinearLayout) view.findViewById(R.id.loginInnerWrapper);
        // Same pattern as the container background: the target is kept alive through the wrapper's
        // tag set below.
        Target mTargetCategory = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                backCategory.setBackground(new BitmapDrawable(backCategory.getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(getActivity())
                .load("file:///android_asset/graphics/admin_back_category.jpg")
                .into(mTargetCategory);
        backCategory.setTag(mTargetCategory);

        view.findViewById(R.id.createAppButton).setOnClickListener(this);
        view.findViewById(R.id.loginButton).setOnClickListener(this);
        view.findViewById(R.id.closeIconWrapper).setOnClickListener(this);

        emailText = (EditText) view.findViewById(R.id.emailText);
        emailText.setHint(getResources().getString(R.string.menu_label_437));
        emailText.setTypeface(fontOpenSans);
        // Prefills the email saved by getJSON after an earlier login reply.
        if(!appHelpers.getSession("AdminEmail", getActivity()).isEmpty()) {
            emailText.setText(appHelpers.getSession("AdminEmail", getActivity()));
        }

        passwordText = (EditText) view.findViewById(R.id.passwordText);
        // A value of exactly "0" asks for a password; any other value asks for an access code
        // instead.
        if(appHelpers.getSession("appManagerSSO").equals("0")) {
            passwordText.setHint(getResources().getString(R.string.menu_label_438));
        } else {
            passwordText.setHint(getResources().getString(R.string.fill_access_code));
        }
        passwordText.setTypeface(fontOpenSans);

        TextView forgotButton = (TextView) view.findViewById(R.id.adminForgotButton);
        // The link is hidden only when the value is exactly "1", but its click listener below is
        // still set.
        if(appHelpers.getSession("appManagerSSO").equals("1")) {
            forgotButton.setVisibility(View.GONE);
        }
        forgotButton.setText(getResources().getString(R.string.menu_label_327));
        forgotButton.setOnClickListener(this);
        TextView loginAppButton = (TextView) view.findViewById(R.id.loginAppButton);
        loginAppButton.setOnClickListener(this);
        view.findViewById(R.id.loginWithFB).setOnClickListener(this);

        view.findViewById(R.id.loginButton).setBackgroundColor(getResources().getColor(R.color.adminBlueDark));
        view.findViewById(R.id.loginAppButton).setBackgroundColor(getResources().getColor(R.color.adminBlueDark));

        // A reseller_id other than "0" hides account creation and Facebook login, and tints the
        // links and close icon dark blue; a value of "0" keeps them and tints the close icon the
        // lighter blue.
        if(!getResources().getString(R.string.reseller_id).equals("0")) {
            view.findViewById(R.id.createAppWrapper).setVisibility(View.GONE);
            view.findViewById(R.id.loginFBWrapper).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.anyone)).setTextColor(getResources().getColor(R.color.adminBlueDark));
            ((TextView) view.findViewById(R.id.adminForgotButton)).setTextColor(getResources().getColor(R.color.adminBlueDark));
            appHelpers.changePngColor((ImageView) view.findViewById(R.id.closeIcon), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        } else {
            appHelpers.changePngColor((ImageView) view.findViewById(R.id.closeIcon), ContextCompat.getColor(getActivity(), R.color.adminBlue));
        }

        return view;
    }

    /**
     * On API 21+ the translucent-status flag is cleared and system-bar drawing is enabled, which
     * setStatusBarColor needs, then the bar is darkened behind the panel. The panel is then shown
     * and its inner box plays the bounce animation with a custom interpolator.
     */
    private void showLoginWindow() {
        loginOpen = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.transparent80black));
        }

        view.findViewById(R.id.loginWrapper).setVisibility(View.VISIBLE);
        LinearLayout loginInnerWrapper = (LinearLayout) view.findViewById(R.id.loginInnerWrapper);
        Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 10);
        myAnim.setInterpolator(interpolator);
        loginInnerWrapper.startAnimation(myAnim);
    }

    /**
     * Undoes showLoginWindow only when the panel is open: it lightens the status bar and hides the
     * panel. A second call in a row does nothing. With backButton true it also sets the activity's
     * fragmentPreventBack.
     */
    private void closeLoginWindow(boolean backButton) {
        if(loginOpen) {
            loginOpen = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.transparent10black));
            }

            view.findViewById(R.id.loginWrapper).setVisibility(View.GONE);
            if (backButton) ((AdminPreview) getActivity()).fragmentPreventBack = true;
        }
    }

    /**
     * The details are stored in the inherited fields before the request so that getJSON can save
     * them once the reply arrives. Type "1" is used for email login. Type "0" is used for Facebook
     * login, where the Facebook id goes in the password slot.
     */
    public void sendLogin(String mail, String password, String type) {
        registerUser = mail;
        registerPass = password;
        loginType = type;
        if (appHelpers.isOnline(getContext())) {
            // SERVER_GOOD_RESPONSE is the code getJSON later checks to route this reply to its
            // login branch.
            apiClass api = new apiClass(SERVER_GOOD_RESPONSE, this, getContext());
            try {
                String apiURL = String.format("%s/api/app_admin.php?action=login&username=%s&type=%s",
                        appHelpers.getSession("paptapUrl", getContext()), URLEncoder.encode(String.valueOf(registerUser), "utf-8"), type);
                // The password goes in the POST body, not in the address.
                String postData = userData.getPostStringJson(new JSONObject().put("password", URLEncoder.encode(password, "utf-8")));

                api.execute(apiURL, null, postData);
            } catch (UnsupportedEncodingException | JSONException e) {
                // On an encoding or JSON error only the stack trace is printed and no request is
                // sent.
                e.printStackTrace();
            }
        } else {
            ((AdminPreview) getActivity()).closePB();
            // Offline, no request is made, so the progress indicator is closed here because
            // getJSON will not run.
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }

    }

    /**
     * Shared end of the forgot-password flow: closes the progress indicator and shows the given
     * text, using the "error" style for every message.
     */
    public void didSendPasswordReminder(String textToShow) {
        ((AdminPreview) getActivity()).closePB();
        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), textToShow, "error");
    }

    /**
     * The trimmed email field is sent even when it is empty, since onClick checks nothing before
     * calling this. The reply returns to getJSON under SERVER_FORGOT_GOOD_RESPONSE.
     */
    public void forgotPassword(String name) {
        if (appHelpers.isOnline(getContext())) {
            apiClass api = new apiClass(SERVER_FORGOT_GOOD_RESPONSE, this, getContext());
            try {
                String apiURL = String.format("%s/api/forgot_password.php?username=%s&",
                        appHelpers.getSession("paptapUrl", getContext()), URLEncoder.encode(String.valueOf(name), "utf-8"));

                api.execute(apiURL, null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            ((AdminPreview) getActivity()).closePB();
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }

    }

    /**
     * The completion handler is registered before the login starts, so it is in place when the
     * result arrives. On success with source "login" the Facebook email and id go to sendLogin
     * with type "0". Any other source shows an alert, and a failure only closes the progress
     * indicator.
     */
    public void loginWithFacebook() {
        FacebookManager.setCompletionHandler(new OnResultListener() {
            @Override
            public void handle(boolean resSuccess) {
                if (resSuccess) {
                    if (FacebookManager.appObject.getSource().equals("login")) {
                        sendLogin(FacebookManager.appObject.getFacebookEmail(), FacebookManager.appObject.getFacebookId(), "0");
                    } else {
                        ((AdminPreview) getActivity()).closePB();
                        showAlert(getResources().getString(R.string.menu_label_441));
                    }
                } else {
                    ((AdminPreview) getActivity()).closePB();
                }
            }
        });
        FacebookManager.loginToFacebook(getActivity());
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before any branch runs.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // The id checks are separate ifs, but a view has a single id, so at most one branch runs
        // per click.
        if (v.getId() == R.id.createAppButton) {
            // Starting registration clears every registration field and sets the source to
            // "register" before the registration flow opens.
            registerUser = "";
            registerPass = "";
            registerType = "";
            registerName = "";
            registerCategory = "";
            registerAppName = "";
            registerWebsite = "";
            registerSource = "register";
            registerAdminID = "";
            loginType = "";
            registerPhone = "";
            bizid = "";
            ownerid = "";
            appHelpers.analyticsEvent("create_app", "N/A", "User", "Click");
            ((AdminPreview) getActivity()).openFragment("RegisterNameFragment", true, R.anim.slide_in_left_animation, R.anim.slide_out_right_animation, R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);
        }
        if (v.getId() == R.id.loginButton) {
            showLoginWindow();
        }
        if (v.getId() == R.id.closeIconWrapper) {
            closeLoginWindow(false);
        }
        // Uses the email field as the username for the reminder.
        if (v.getId() == R.id.adminForgotButton) {
            ((AdminPreview) getActivity()).showPB("");
            forgotPassword(emailText.getText().toString().trim());
        }
        if (v.getId() == R.id.loginAppButton) {
            // Both fields must be non-blank after trimming. The email must then pass checkEmail
            // before the progress indicator is shown and login is sent with type "1".
            if (!emailText.getText().toString().trim().isEmpty() &&
                    !passwordText.getText().toString().trim().isEmpty()) {

                if (!appHelpers.checkEmail(emailText.getText().toString().trim())) {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_mail_format), "error");
                } else {
                    ((AdminPreview) getActivity()).showPB("");
                    sendLogin(emailText.getText().toString().trim(), passwordText.getText().toString().trim(), "1");
                }
            } else {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.all_fields_reqwired), "error");
            }
        }
        if (v.getId() == R.id.loginWithFB) {
            ((AdminPreview) getActivity()).showPB("");
            loginWithFacebook();

        }
    }

    /**
     * Every reply first closes the progress indicator, then is routed by the request code set when
     * the call was made.
     */
    @Override
    public void getJSON(int requestCode, String json) {
        ((AdminPreview) getActivity()).closePB();
        if (requestCode == SERVER_ERROR) {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
        // If "response" parses to anything but "0", e.g. "1", the panel closes; "0" leaves it
        // open. Whatever the value, even when parsing fails and jsMain stays null, the reply is
        // stored, the details from sendLogin are saved to session and didLogin is called.
        if (requestCode == SERVER_GOOD_RESPONSE) {
            JSONObject jsMain = null;
            try {
                jsMain = new JSONObject(json);
                if(!jsMain.getString("response").equals("0"))
                    closeLoginWindow(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((AdminPreview) getActivity()).responseData = jsMain;
            appHelpers.setSession("AdminEmail", registerUser, getContext());
            appHelpers.setSession("AdminPassword", registerPass, getContext());
            appHelpers.setSession("AdminLoginType", loginType, getContext());
            ((AdminPreview) getActivity()).didLogin();
        }
        // An unparseable reply shows the communication error and returns early; otherwise the
        // reply's responseMessage is shown.
        if (requestCode == SERVER_FORGOT_GOOD_RESPONSE) {
            JSONObject jsMain = null;
            try {
                jsMain = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                didSendPasswordReminder(getResources().getString(R.string.comunication_error));
                return;
            }
            ((AdminPreview) getActivity()).responseData = jsMain;
            String result = null;
            try {
                result = ((AdminPreview) getActivity()).responseData.getString("responseMessage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            didSendPasswordReminder(result);
        }
    }

    /**
     * A back press only passes true so closeLoginWindow can set fragmentPreventBack when the panel
     * was open.
     */
    @Override
    public void doBack() {
        closeLoginWindow(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with hideIntercome in onPause, so the two calls follow the fragment's visible
        // period.
        appHelpers.displayIntercome(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        appHelpers.hideIntercome(view);
    }
}
