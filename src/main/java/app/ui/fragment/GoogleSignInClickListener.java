package app.ui.fragment;

import android.accounts.Account;
import android.content.Intent;
import android.view.View;
import androidx.activity.ComponentActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.brirotix.app.MainActivity;
import com.brirotix.app.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

public final class GoogleSignInClickListener implements View.OnClickListener {
    public final LoginPopupFragment fragment;

    public   GoogleSignInClickListener(LoginPopupFragment loginPopupFragment) {
        this.fragment = loginPopupFragment;
    }

    @Override
    public final void onClick(View view) {
        // Builds sign-in options from the defaults with this app's client id.
        h.m.b.m loginFragment = this.fragment;
        GoogleSignInOptions googleSignInOptions = GoogleSignInOptions.s;
        new HashSet();
        new HashMap();
        Objects.requireNonNull(googleSignInOptions, "null reference");
        // The scopes are copied, so adding to them leaves the shared defaults unchanged.
        HashSet hashSet = new HashSet(googleSignInOptions.v);
        boolean serverAuthRequested = googleSignInOptions.y;
        boolean forceRefresh = googleSignInOptions.z;
        String serverClientId = googleSignInOptions.A;
        Account account = googleSignInOptions.w;
        String hostedDomain = googleSignInOptions.B;
        Map extensions = GoogleSignInOptions.B(googleSignInOptions.C);
        String sessionId = googleSignInOptions.D;
        // The client id comes from string resources and takes the place of the defaults' server
        // client id.
        String clientId = loginFragment.G(R.string.googleClientId);
        c.e.a.c.c.a.h(clientId);
        boolean addDefaultScope = true;
        // Holds when the defaults carry no server client id or the same one.
        boolean sameClientId = serverClientId == null || serverClientId.equals(clientId);
        c.e.a.c.c.a.e(sameClientId, "two different server client ids provided");
        hashSet.add(GoogleSignInOptions.o);
        hashSet.add(GoogleSignInOptions.n);
        // When both of these scopes are present, only the first is kept.
        if (hashSet.contains(GoogleSignInOptions.r)) {
            Scope scope = GoogleSignInOptions.q;
            if (hashSet.contains(scope)) {
                hashSet.remove(scope);
            }
        }
        if (account != null) {
            if (hashSet.isEmpty()) {
                addDefaultScope = false;
            }
        }
        if (addDefaultScope) {
            hashSet.add(GoogleSignInOptions.p);
        }
        GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList(hashSet), account, true, serverAuthRequested, forceRefresh, clientId, hostedDomain, extensions, sessionId);
        h.m.b.p activity = loginFragment.t0();
        Intent signInIntent = new c.e.a.c.b.a.e.a(activity, options).d();
        // Without an activity instance, the sign-in screen is never opened.
        ComponentActivity componentActivity = MainActivity.instance;
        if (componentActivity != null) {
            // The result returns to the activity's result handler under request code 1609.
            componentActivity.startActivityForResult(signInIntent, 1609);
        }
    }
}
