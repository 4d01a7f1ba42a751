package app.ui.fragment;

import android.view.View;
import java.util.List;
import java.util.Objects;

/**
 * Starts login with the email and public_profile permissions.
 */
public final class FacebookLoginClickListener implements View.OnClickListener {
    public final LoginPopupFragment fragment;

    public   FacebookLoginClickListener(LoginPopupFragment loginPopupFragment) {
        this.fragment = loginPopupFragment;
    }

    @Override
    public final void onClick(View view) {
        LoginPopupFragment loginPopupFragment = this.fragment;
        c.d.l0.r loginManager = c.d.l0.r.b();
        List permissions = j.g.f_2.g(new String[]{"email", "public_profile"});
        Objects.requireNonNull(loginManager);
        c.d.k0.q fragmentWrapper = new c.d.k0.q(loginPopupFragment);
        // The same two-permission list goes to both calls that follow.
        loginManager.i(permissions);
        c.d.l0.o.d request = loginManager.a(permissions);
        loginManager.g(new c.d.l0.r.d(fragmentWrapper), request);
    }
}
