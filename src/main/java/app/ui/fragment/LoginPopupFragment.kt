/*
 * Shows a draggable login sheet that signs the user in with Google or Facebook and closes once
 * AppState.loggedIn turns true. Facebook login is set up in onViewCreated: a callback manager is
 * created, stored in callbackManager and registered with LoginManager. onActivityResult forwards
 * activity results to that manager, and onDestroy unregisters it. On success the access token goes
 * to Api.facebookLogin; true navigates back, while false, a missing token or an SDK error opens a
 * login error dialog.
 */
package app.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.AppState
import app.core.Utils
import app.data.Api
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.brirotix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class LoginPopupFragment : DraggableSheet {

    override fun openLoginDialog() {

    }

    constructor() : super(null)
    constructor(parent: NavigationFragment): super(parent)

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Adds 90 dp of bottom padding so the sheet clears the visible navigation; at density 2.0
        // that is 180 px, and with no app context it falls back to 90 px.
        if (AppState.navigationVisible.value == true) {
            val scale = Utils.appContext?.resources?.displayMetrics?.density
            view.setPadding(0, 0, 0, (scale?.times(90) ?: 90f).roundToInt())
        }
        AppState.loggedIn.observe(viewLifecycleOwner, NavigateOnTrueObserver(this))
        view.findViewById<View>(R.id.googleSignInButton).setOnClickListener(GoogleSignInClickListener(this))
        view.findViewById<View>(R.id.facebookSignInButton).setOnClickListener(FacebookLoginClickListener(this))
        // Kept in a field so that onActivityResult and onDestroy reach the same instance that is
        // registered below.
        val manager = CallbackManagerImpl().apply { callbackManager = this }
        // NATIVE_WITH_FALLBACK tries the installed Facebook app first, then a web login.
        LoginManager.getInstance().apply { loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK }.registerCallback(manager, object: FacebookCallback<LoginResult> {
            override fun onCancel() {
                Log.d(null, "Facebook login cancel")
            }

            override fun onError(error: FacebookException) {
                Log.d(null, "Facebook login error")

                openDialogWithDefaultPadding(R.string.login_error, R.string.ok) {

                }
            }

            override fun onSuccess(result: LoginResult) {
                Log.d(null, "User id : ${result?.accessToken?.userId}")
                // The elvis branch runs only when the token chain is null, because apply returns
                // the non-null token itself.
                result?.accessToken?.token?.apply {
                    CoroutineScope(Dispatchers.IO).launch {
                        Log.d(null, "FB TOKEN received")
                        CoroutineScope(Dispatchers.Main).launch {
                            // this@apply is the token string, and Api.facebookLogin is called from
                            // the main-dispatcher coroutine.
                            if (Api.facebookLogin(this@apply)) {
                                navigateBack()
                            }
                            else {
                                openDialogWithDefaultPadding(R.string.login_error, R.string.ok) {

                                }
                            }
                        }
                    }
                }
                    ?: openDialogWithDefaultPadding(R.string.login_error, R.string.ok) {

                    }
            }
        })
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        callbackManager?.apply { LoginManager.getInstance().unregisterCallback(this) }
    }

    /**
     * Null until onViewCreated; each recreated view replaces it with a new manager.
     */
    var callbackManager: CallbackManagerImpl? = null
    companion object {
        const val INITIAL_VALUE = 0
    }
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding the Facebook SDK never hands the login result to the registered
        // callback; before onViewCreated the manager is null and the result is dropped.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }
}
