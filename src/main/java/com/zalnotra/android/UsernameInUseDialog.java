package com.zalnotra.android;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

/**
 * Asks for a different username after a social sign-in hits a taken one. Arguments must include
 * "username", which pre-fills the field.
 */
public abstract class UsernameInUseDialog extends DialogFragment implements View.OnClickListener {

    private EditText usernameField;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.username_in_use_title);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.username_in_use, container, false);
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        
        this.usernameField = (EditText) view.findViewById(R.id.username);
        usernameField.setText(getArguments().getString("username"));
        
        return view;
    }

    @Override
    public void onClick(View v) {
        // Cancel runs the provider's cleanup, then closes. OK leaves closing to the subclass once
        // the name is accepted.
        if (v.getId() == R.id.cancel) {
            onCancel();
            dismiss();
        } else if (v.getId() == R.id.ok) {
            submit();
        }
    }

    private boolean isUsernameEntered() {
        return usernameField.getText().length() > 0;
    }

    private void submit() {
        // Empty input keeps the dialog open with an error on the field.
        if (!isUsernameEntered()) {
            usernameField.setError("Username is required");
        } else {
            onUsernameSubmitted(usernameField.getText().toString());
        }
    }

    abstract void onUsernameSubmitted(String username);
    
    void onCancel() {}
    
    public static class GoogleUsernameDialog extends UsernameInUseDialog {

        /**
         * Held as a field, not an argument, so it is null if the system recreates the fragment.
         * onCancel checks for that.
         */
        GoogleApiClient googleClient;
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        void onUsernameSubmitted(String username) {
            ((LoginActivity) getActivity()).loginWithGoogleToken(username);
            dismiss();
        }
        
        @Override
        void onCancel() {
            if (googleClient != null && googleClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(googleClient);
                googleClient.disconnect();
            }
        }
        
    }
    
    public static UsernameInUseDialog createFacebookDialog(String username, String token) {
        FacebookUsernameDialog dialog = new FacebookUsernameDialog();
        Bundle args = new Bundle();
        args.putString("token", token);
        args.putString("username", username);
        dialog.setArguments(args);
        return dialog;
    }
    
    public static class FacebookUsernameDialog extends UsernameInUseDialog {
        @Override
        void onUsernameSubmitted(String username) {
            ((LoginActivity) getActivity()).loginWithFacebook(getArguments().getString("token"), username);
            dismiss();
        }
        
        @Override
        void onCancel() {
            // Cancelling drops the Facebook session and its cached token, so the declined sign-in
            // does not linger.
            Session session = Session.getActiveSession();
            if (session != null) {
                session.closeAndClearTokenInformation();
            }
        }
    }
    
    public static UsernameInUseDialog createTwitterDialog(String username, TwitterUser user) {
        TwitterUsernameDialog dialog = new TwitterUsernameDialog();
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putParcelable("user", user);
        dialog.setArguments(args);
        return dialog;
    }
    
    public static class TwitterUsernameDialog extends UsernameInUseDialog {

        @Override
        void onUsernameSubmitted(String username) {
            // Reads the TwitterUser back from the arguments, where it was stored as a Parcelable.
            TwitterUser twitterUser = (TwitterUser) getArguments().getParcelable("user");
            ((LoginActivity) getActivity()).loginWithTwitter(twitterUser, username);
            dismiss();
        }
        
        @Override
        void onCancel() {
            // Cancelling clears the stored Twitter session.
            TwitterLoginActivity.clearSession();
        }
    }

    public static UsernameInUseDialog createGoogleDialog(GoogleApiClient googleClient, String username) {
        GoogleUsernameDialog dialog = new GoogleUsernameDialog();
        dialog.googleClient = googleClient;
        Bundle args = new Bundle();
        args.putString("username", username);
        dialog.setArguments(args);
        return dialog;
    }
    
}
