package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3 LoginButton: a click opens the active Session for read with the button's
 * permissions (creating one if there is none), or logs it out when it is open.
 */
public class LoginButton extends Button {
    private List<String> readPermissions = Collections.emptyList();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                toggleLogin();
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = Arrays.asList(permissions);
    }

    private void toggleLogin() {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(getContext());
            Session.setActiveSession(session);
        }
        if (session.isOpened()) {
            // This stub logs out at once, whereas the Facebook SDK's button by default first asks
            // in a dialog whether to log out.
            session.closeAndClearTokenInformation();
        } else if (session.getState() != SessionState.OPENING) {
            session.openForRead(new Session.OpenRequest(findActivity()).setPermissions(readPermissions));
        }
    }

    private Activity findActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
