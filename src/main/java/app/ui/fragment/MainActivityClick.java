package app.ui.fragment;

import android.view.View;

import com.brirotix.app.MainActivity;

/**
 * Stateless singleton; it holds no fragment reference and only calls the static logout.
 */
public final class MainActivityClick implements View.OnClickListener {
    public static final MainActivityClick INSTANCE = new MainActivityClick();

    @Override
    public final void onClick(View v) {
        MainActivity.logout();
    }
}
