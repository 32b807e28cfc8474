/*
 * Signs users in from one screen through four routes: a username/password form, a Facebook SDK
 * session, a Twitter activity that returns a TwitterUser, and a GoogleApiClient that is built on
 * the first tap of its button. In the Facebook, Google and Twitter routes, onPreExecute shows the
 * spinner overlay and the result handler hides it. The handler then saves the user or turns a
 * server ModelState username error into a UsernameInUseDialog. Dialogs raised from results go
 * through runWhenResumed, which queues them in pendingActions while the activity is paused and
 * replays them in onResume. onStart and onStop attach and detach the Facebook status callback and
 * connect or disconnect the Google client.
 */
package com.zalnotra.android;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen offering username/password, Facebook, Twitter and Google sign-in. Every path runs a
 * background task, stores the returned user through SessionStorage and finishes the activity on
 * success.
 */
public class LoginActivity extends android.support.v4.app.FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "gjfb.LoginActivity";
    /**
     * Package name probed by isGooglePlusInstalled; the Google button only gets a click listener
     * when this package is found.
     */
    private static final String PLUS_PACKAGE = "com.google.android.apps.plus";
    /**
     * Matched in onActivityResult to pick out the Twitter activity's result; every result is still
     * forwarded to the Facebook session first.
     */
    private static final int TWITTER_REQUEST_CODE = 1;

    private LoginButton facebookButton;
    private EditText usernameField;
    private EditText passwordField;
    /**
     * A single instance is used so that the addCallback in onStart and the removeCallback in
     * onStop refer to the same object; it is also handed to restoreSession and to every open or
     * permission request.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * Null until the first Google button tap, so onStart, onStop and disconnectGoogle test for
     * null before using it.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Overlay shown while a login task runs; it is also passed into LoginTask for the password
     * route.
     */
    public FrameLayout spinner;
    /**
     * Actions deferred while the activity is not resumed; they run in insertion order in onResume,
     * and duplicates are kept and run twice.
     */
    private List<Runnable> pendingActions = new ArrayList<Runnable>();
    /**
     * Set true in onResume and false in onPause; runWhenResumed reads it to decide between running
     * now and queueing.
     */
    private boolean resumed = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);

        // Needs the layout already set, because it looks up the Facebook login button before
        // restoring or creating the session.
        setupFacebookSession(savedInstanceState);

        spinner = (FrameLayout) findViewById(R.id.login_activity_custom_spinner);
        // Starts hidden; each task's onPreExecute makes it visible and its result handler hides it
        // again.
        spinner.setVisibility(View.INVISIBLE);

        setupActionBar();

        // Walks the whole view tree under the login frame, so a touch anywhere outside a text
        // field dismisses the keyboard.
        setupKeyboardResigner(findViewById(R.id.login_frame));
        setupTwitterButton();
        setupLoginForm();

        // Without the package the Google button has no listener, so tapping it does nothing.
        if (isGooglePlusInstalled()) {
            setupGoogleSignIn();
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, so reaching the
     * next line means it is installed.
     */
    public boolean isGooglePlusInstalled() {
        boolean installed = false;
        try {
            getPackageManager().getApplicationInfo(PLUS_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    private void buildGoogleApiClient() {
        // Registers the activity for connection callbacks and, through enableAutoManage, as the
        // failure listener; each later onConnected starts a Google login.
        googleApiClient = new GoogleApiClient.Builder(this).
                addConnectionCallbacks(this).
                addApi(Plus.API).
                addScope(Plus.SCOPE_PLUS_LOGIN).
                enableAutoManage(this, this).
                build();
    }

    private void setupGoogleSignIn() {
        SignInButton button = (SignInButton) findViewById(R.id.login_google_button);
        button.setStyle(SignInButton.SIZE_WIDE, SignInButton.COLOR_DARK);
        findViewById(R.id.login_google_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The client stays null until the first click. That click only builds it; later
                // clicks connect only when the client is neither connected nor connecting.
                if (googleApiClient != null) {
                    if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
                        googleApiClient.connect();
                    }
                } else {
                    buildGoogleApiClient();
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Google Sign in clicked connected? " + googleApiClient.isConnected());
                    }
                }
            }
        });
    }

    private void setupLoginForm() {
        usernameField = (EditText) findViewById(R.id.login_username_edit_text);
        passwordField = (EditText) findViewById(R.id.login_password_edit_text);
        passwordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is consumed, so one press starts one attempt; other
                // keys return false and typing proceeds normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    attemptLogin();
                    return true;
                }

                return false;
            }
        });
        findViewById(R.id.login_login_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attemptLogin();
                    }
                });
        findViewById(R.id.login_forget_password_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forgotPassword();
                    }
                });
        findViewById(R.id.login_sign_up_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSignUp();
                    }
                });
    }

    private void setupTwitterButton() {
        findViewById(R.id.login_twitter_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startTwitterLogin();
                    }
                });
    }

    private void setupActionBar() {
        // Enabling the home button is limited to API 14 and above, while the title and up-arrow
        // settings below run at any level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActionBar().setHomeButtonEnabled(true);
        }
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setupFacebookSession(Bundle bundle) {
        facebookButton = (LoginButton) findViewById(R.id.login_facebook_auth_button);
        facebookButton.setReadPermissions("public_profile", "email");
        Session session = Session.getActiveSession();
        // An already active session is left as it is; a new one is set up only when none exists.
        if (session == null) {
            Session requestSession = null;
            if (bundle != null) {
                // Restores the session written by onSaveInstanceState; with no bundle, or a failed
                // restore, a fresh Session is created instead.
                requestSession = Session.restoreSession(this, null, statusCallback, bundle);
            }
            if (requestSession == null) {
                requestSession = new Session(this);
            }
            Session.setActiveSession(requestSession);
            // A token loaded from the SDK cache is opened straight away, so the status callback
            // can log the user in without a button tap.
            if (requestSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                requestSession.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back; the method returns false for every item.
        if (item.getItemId() == android.R.id.home) super.onBackPressed();
        return false;
    }

    @Override public void onStart() {
        super.onStart();
        // Re-added on each start to match the removal in onStop, so callbacks arrive only while
        // the activity is started.
        Session.getActiveSession().addCallback(statusCallback);
        if (googleApiClient != null) {
            // Reconnecting here fires onConnected, which starts a Google login again once the
            // client exists.
            googleApiClient.connect();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // The flag is set before the loop, so a queued action that calls runWhenResumed runs at
        // once instead of adding to the list being iterated.
        resumed = true;
        for (Runnable runnable : pendingActions) {
            runnable.run();
        }
        // Cleared after the loop so each queued action runs exactly once.
        pendingActions.clear();
    }

    @Override protected void onPause() {
        super.onPause();
        // From here until the next onResume, results that need a dialog are queued rather than
        // shown.
        resumed = false;
    }

    @Override public void onStop() {
        super.onStop();
        Session.getActiveSession().removeCallback(statusCallback);
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Disconnects only a built and connected client; a client that is still connecting is
            // left alone.
            googleApiClient.disconnect();
        }
    }

    // Runs the action now if the activity is resumed, otherwise queues it until onResume.
    private void runWhenResumed(Runnable runnable) {
        // For example, a login task that finishes while another activity covers this one has its
        // dialog queued and shown when the user returns.
        if (resumed) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    /**
     * Reacts to each Facebook session state change: a cancel clears the stored token, any error is
     * logged, and an opened session either logs in to the backend or asks for the email
     * permission.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override public void call(Session session, SessionState sessionState, Exception e) {
            if (e instanceof FacebookOperationCanceledException) {
                // Clearing the token on cancel makes the next attempt start a fresh login; because
                // e is not null, the branch below then only logs.
                session.closeAndClearTokenInformation();
            }
            if (e != null) {
                Log.e("Login", "Facebook login failed", e);
            } else if (session.isOpened()) {
                if (session.isPermissionGranted("email")) {
                    // The backend login needs the email permission, so it starts only once email
                    // has been granted.
                    loginWithFacebookToken(session.getAccessToken());
                } else {
                    // The request reuses statusCallback, so this method runs again when the grant
                    // returns and, if email is granted, reaches the login call.
                    session.requestNewReadPermissions(new Session.NewPermissionsRequest(LoginActivity.this, "email").setCallback(statusCallback));
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(TAG, "google api connection failed with result: " + result);
        // For example, a TIMEOUT, NETWORK_ERROR or INTERRUPTED code gives the message that
        // suggests retrying later; any other code gives the shorter message.
        String message = isUnavailableError(result) ? "Google Sign In is unavailable. Please try again later." : "Google Sign In is unavailable";
        new AlertDialog.Builder(this)
                .setTitle("Login Failed")
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .create()
                .show();
    }

    // Network error, interrupted or timed out connection.
    private boolean isUnavailableError(ConnectionResult result) {
        int errorCode = result.getErrorCode();
        return errorCode == ConnectionResult.NETWORK_ERROR ||
                errorCode == ConnectionResult.INTERRUPTED ||
                errorCode == ConnectionResult.TIMEOUT;
    }

    @Override public void onConnected(Bundle bundle) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnected, connection hint: " + bundle);
        }
        // Runs on every successful connect, including reconnects from onStart and
        // onConnectionSuspended, so each one starts a Google login.
        startGoogleLogin();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every request code so the Facebook SDK can finish its own login flow.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        // A cancelled Twitter flow, or one with any other result code, is ignored.
        if (requestCode == TWITTER_REQUEST_CODE && resultCode == RESULT_OK) {
            TwitterUser user = data.getParcelableExtra("com.zalnotra.android.TwitterUser");
            loginWithTwitterUser(user);
        }
    }

    /**
     * The cause is ignored; the client connects again, as in onStart.
     */
    @Override public void onConnectionSuspended(int cause) {
        googleApiClient.connect();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written here so setupFacebookSession can restore the same session after the activity is
        // recreated.
        Session.saveSession(Session.getActiveSession(), outState);
    }

    private void attemptLogin() {
        Log.d("LOGIN", "trying to log in with username: " + usernameField.getText());
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, stops the attempt before the fields are
        // checked.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Please check your Internet connection and try agian.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            return;
        }

        // Only an empty field is rejected; a value made only of spaces passes and is sent.
        if (usernameField.getText().toString().isEmpty()) {
            new AlertDialog.Builder(this)
                    .setMessage("Please enter your user name.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else if(passwordField.getText().toString().isEmpty()){
            new AlertDialog.Builder(this)
                    .setMessage("Please enter your password.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {
            // Reached only when the network and both fields pass; the username and password are
            // sent as typed, without trimming.
            new LoginTask(usernameField.getText().toString(), passwordField.getText().toString(), this, spinner).execute();
        }
    }

    private void forgotPassword() {
        // The reset needs a username, so an empty field shows a prompt and nothing is sent.
        if (usernameField.getText().toString().isEmpty()) {
            new AlertDialog.Builder(this)
                    .setMessage("Please enter your user name.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("Forgot your password?")
                    .setPositiveButton(getResources().getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the field again when Yes is tapped, so any edit made while the
                            // dialog is open is used.
                            requestPasswordReset(usernameField.getText().toString());
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    private void requestPasswordReset(String username) {
        new PasswordResetTask(this).execute(username);
    }

    /**
     * The anonymous task routes onPostExecute to handleResult, which calls the base onPostExecute,
     * hides the spinner, then picks success or failure from isFailed.
     */
    public void loginWithFacebook(String token, String code) {
        new FacebookLoginTask(token, code) {
            @Override protected void onPostExecute(Void aVoid) {
                handleResult(aVoid);
            }

            @Override protected void onPreExecute() {
                super.onPreExecute();
                spinner.setVisibility(View.VISIBLE);
            }

            protected void handleResult(Void aVoid) {
                super.onPostExecute(aVoid);
                spinner.setVisibility(View.INVISIBLE);
                if (isFailed()) {
                    handleFacebookFailure(this);
                } else {
                    handleFacebookSuccess(this);
                }
            }
        }.execute();

    }

    /**
     * Entry point for the status callback; it passes a null code.
     */
    public void loginWithFacebookToken(String token) {
        loginWithFacebook(token, null);
    }

    void handleFacebookSuccess(FacebookLoginTask task) {
        // Saves the server response as the Facebook user and keeps the Facebook token as well,
        // then closes the screen.
        SessionStorage storage = new SessionStorage(this);
        storage.saveUser(SessionStorage.IdentitySource.FACEBOOK, task.response);
        storage.saveFacebookToken(task.token);
        // Constructed without keeping a reference; any work it does happens in its constructor.
        new FingerprintReporter(this);
        finish();
    }

    void handleFacebookFailure(final FacebookLoginTask task) {
        Log.e(TAG, "Failed to login with facebook", task.exception);
        JSONObject response = task.response;
        // For example, {"ModelState":{"username":["x"]}} leads to a username-in-use dialog for "x"
        // with the same token; a response without a username array, or with an empty one, throws
        // JSONException and shows the generic error.
        if (response != null && response.has("ModelState")) {
            try {
                JSONObject modelState = response.getJSONObject("ModelState");
                JSONArray nameErrors = modelState.getJSONArray("username");
                final String username = nameErrors.getString(0);
                runWhenResumed(new Runnable() {
                    @Override public void run() {
                        UsernameInUseDialog.createFacebookDialog(username, task.token).show(getFragmentManager(), "UserNameInUse");
                    }
                });
            } catch (JSONException e) {
                Log.e(TAG, "Error reading JSON", e);
                showFacebookLoginError();
            }
        } else {
            showFacebookLoginError();
        }
    }

    void showFacebookLoginError() {
        Session session = Session.getActiveSession();
        if (session != null) {
            // The token is cleared before the dialog is queued, so the next Facebook tap starts a
            // new login rather than reusing this session.
            session.closeAndClearTokenInformation();
        }
        runWhenResumed(new Runnable() {
            @Override public void run() {
                new AlertDialog.Builder(LoginActivity.this)
                    .setTitle("Error")
                    .setMessage("There was a problem logging in with Facebook.  Please try again.")
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            }
        });
    }

    private void loginWithGoogle(String code) {
        // With no current person nothing happens: no task runs and the spinner stays hidden.
        if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
            // The account name is sent to GoogleLoginTask in the token position.
            String token = Plus.AccountApi.getAccountName(googleApiClient);
            new GoogleLoginTask(this, token, code) {
                @Override
                protected void onPostExecute(Void aVoid) {
                    handleResult(aVoid);
                }

                @Override
                protected void onPreExecute() {
                    spinner.setVisibility(View.VISIBLE);
                }

                protected void handleResult(Void aVoid) {
                    spinner.setVisibility(View.INVISIBLE);
                    if (isFailed()) {
                        Log.e(TAG, "Failed to login with Google", exception);
                        // Chooses the username-in-use dialog whenever ModelState contains a
                        // username key, whatever its value.
                        if (isUsernameInUseError(result)) {
                            showUserNameInUseDialog(result);
                        } else {
                            showGoogleLoginError();
                        }
                    } else {
                        // On success only the server result is stored, under the GOOGLE source,
                        // before the screen closes.
                        new SessionStorage(LoginActivity.this).saveUser(SessionStorage.IdentitySource.GOOGLE, result);
                        finish();
                    }
                }
            }.execute();
        }
    }

    private void startGoogleLogin() {
        // Called from onConnected with a null code; loginWithGoogleToken supplies a code instead.
        loginWithGoogle(null);
    }

    private void showUserNameInUseDialog(JSONObject result) {
        // Falls back to an empty string when the expected JSON shape is missing, so a dialog is
        // still shown.
        final String username = extractUserNameError(result);
        runWhenResumed(new Runnable() {
            @Override
            public void run() {
                // The dialog receives the live client so it can act on the same Google connection.
                UsernameInUseDialog.createGoogleDialog(googleApiClient, username).show(getFragmentManager(), "UserNameInUser");
            }
        });
    }

    private void showGoogleLoginError() {
        runWhenResumed(new Runnable() {
            @Override
            public void run() {
                // Runs inside the deferred action, so the client is disconnected when the dialog
                // appears, not when the task fails.
                disconnectGoogle();
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("Error")
                        .setMessage("There was a problem signing in with Google.  Please try again.")
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    private void disconnectGoogle() {
        // Acts only when connected. The default account is cleared before disconnecting.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Clearing the default account makes the next connect ask the user to pick an account
            // again.
            Plus.AccountApi.clearDefaultAccount(googleApiClient);
            googleApiClient.disconnect();
        }
    }

    private String extractUserNameError(JSONObject result) {
        String username = "";
        try {
            // getJSONObject, getJSONArray and getString(0) each throw JSONException on a missing
            // key, wrong type or empty array; any of them leaves the empty default.
            JSONObject modelState = result.getJSONObject("ModelState");
            JSONArray nameErrors = modelState.getJSONArray("username");
            username = nameErrors.getString(0);
        } catch (JSONException e) {}
        return username;
    }

    private boolean isUsernameInUseError(JSONObject result) {
        boolean usernameInUse = false;
        // A null result counts as "not in use", so the caller shows the generic Google error.
        if (result != null) {
            try {
                if (result.has("ModelState")) {
                    JSONObject modelState = result.getJSONObject("ModelState");
                    // Only the key's presence is checked; the array itself is read later by
                    // extractUserNameError.
                    usernameInUse = modelState.has("username");
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to read server error JSON", e);
            }
        }
        return usernameInUse;
    }

    public void loginWithGoogleToken(String code) {
        loginWithGoogle(code);
    }

    public void loginWithTwitter(final TwitterUser user, String code) {
        // Like the Facebook task, handleResult calls the base onPostExecute before hiding the
        // spinner and reading isFailed.
        AsyncTask<Void, Void, Void> task = new TwitterLoginTask(user, code) {
            @Override protected void onPostExecute(Void aVoid) {
                handleResult(aVoid);
            }

            @Override protected void onPreExecute() {
                super.onPreExecute();
                spinner.setVisibility(View.VISIBLE);
            }

            protected void handleResult(Void aVoid) {
                super.onPostExecute(aVoid);
                spinner.setVisibility(View.INVISIBLE);
                if (isFailed()) {
                    handleTwitterFailure(this);
                } else {
                    // On success both the server response and the TwitterUser, stored in default
                    // shared preferences, are saved before the screen closes.
                    new SessionStorage(LoginActivity.this).saveUser(SessionStorage.IdentitySource.TWITTER, response);
                    user.save(PreferenceManager.getDefaultSharedPreferences(LoginActivity.this));
                    finish();
                }
            }
        };
        task.execute();
    }

    public void loginWithTwitterUser(final TwitterUser user) {
        loginWithTwitter(user, null);
    }

    private void handleTwitterFailure(final TwitterLoginTask task) {
        JSONObject response = task.response;
        // Same ModelState rule as the Facebook path; the dialog gets the TwitterUser instead of a
        // token, and a parse failure falls back to the generic Twitter error.
        if (response != null && response.has("ModelState")) {
            try {
                JSONObject modelState = response.getJSONObject("ModelState");
                JSONArray nameErrors = modelState.getJSONArray("username");
                final String username = nameErrors.getString(0);
                runWhenResumed(new Runnable() {
                    @Override public void run() {
                        UsernameInUseDialog.createTwitterDialog(username, task.user).show(getFragmentManager(), "UserNameInUser");
                    }
                });
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse error response", e);
                showTwitterLoginError();
            }
        } else {
            // The task's exception is logged only here; the ModelState branch does not log it.
            Log.e(TAG, "Failed to login with twitter", task.exception);
            showTwitterLoginError();
        }
    }
    private void showTwitterLoginError() {
        // The Twitter activity's state is reset at once, before the dialog is queued, so a retry
        // starts a new Twitter flow.
        TwitterLoginActivity.reset();
        runWhenResumed(new Runnable() {
            @Override public void run() {
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("Sign In Failed")
                        .setMessage("There was a problem logging you in with Twitter. Please try again later.")
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    private void startTwitterLogin() {
        Intent twitterLoginIntent = new Intent(this, TwitterLoginActivity.class);
        // The result returns to onActivityResult under TWITTER_REQUEST_CODE, where a RESULT_OK
        // result carries the TwitterUser extra.
        startActivityForResult(twitterLoginIntent, TWITTER_REQUEST_CODE);
    }

    private void startSignUp() {
        Intent signUpIntent = new Intent(this, SignUpActivity.class);
        startActivity(signUpIntent);
    }

    public void setupKeyboardResigner(View view) {
        // Text fields get no listener, so tapping one keeps the keyboard open; every other view,
        // groups included, gets one.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    // Returning false leaves the touch unconsumed, so buttons under the touch
                    // still receive their clicks.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View innerView = viewGroup.getChildAt(i);
                // Recurses into each child, so views nested at any depth get the same listener.
                setupKeyboardResigner(innerView);
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard closes whichever field in this
        // window has focus.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
