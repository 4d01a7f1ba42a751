/*
 * Runs the onboarding screen, where the user signs in with Google, Facebook or email, or skips
 * sign-in. Click listeners made in onCreate start each flow, and the Google and Facebook results
 * come back through onActivityResult. A Google result with request code 1609 yields an ID token,
 * and a Facebook result goes to the callback manager registered in onCreate, which yields an
 * access token. Each token is sent to Api on an IO coroutine, which then opens MainActivity or
 * shows the error dialog. AppState.onboardingActive is true only while this screen is created or
 * resumed.
 */
package com.brirotix.app

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Guideline
import app.core.AgreeToggleClickListener
import app.core.AppState
import app.core.CancelDialogListener
import app.core.base.ColorAnimations
import app.core.EmailLoginClickListener
import app.core.FacebookLoginClickListener
import app.core.GoogleSignInClickListener
import app.core.base.GuidelineUpdateListener
import app.core.SkipLoginClickListener
import app.data.Api
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

public class OnboardingActivity : AppCompatActivity() {

    var callbackManager: CallbackManagerImpl? = null

    @JvmField var visible = true

    /**
     * Runs a 150 ms animation from one value to the other and passes each frame to a
     * GuidelineUpdateListener bound to the guideline.
     */
    fun animateGuideline(guideline: Guideline, from: Float, to: Float) {
        val anim = ValueAnimator.ofFloat(from, to)
        anim.duration = 150
        anim.addUpdateListener(GuidelineUpdateListener(guideline))
        anim.start()
    }

    /**
     * Called from IO coroutines, so the dialog is built on the main dispatcher; it cannot be
     * dismissed except through its OK button.
     */
    fun showLoginError() {
        CoroutineScope(Dispatchers.Main).launch {
            AlertDialog.Builder(this@OnboardingActivity)
                .setMessage(R.string.login_error)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, CancelDialogListener.instance)
                .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        Log.d(null, "onActivity result, requestCode = $requestCode")

        if (requestCode == 1609) {
            try {

                Log.d(null, "getSignedInAccount")
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)

                Log.d(null, "getResult")
                // getResult throws ApiException when Google sign-in failed, and the catch below
                // shows the error dialog.
                val account = task.getResult(ApiException::class.java)

                Log.d(null, account?.idToken.toString())

                // The job is null when there is no account or no ID token, and that case also ends
                // in the error dialog.
                val job = account?.idToken?.let { token ->
                    CoroutineScope(Dispatchers.IO).launch {
                        if (Api.googleLogin(token)) {
                            openMainActivity(this@OnboardingActivity)
                        } else {
                            showLoginError()
                        }
                    }
                }

                if (job == null) showLoginError()
            } catch (exception: ApiException) {
                showLoginError()
            }
        } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            // The callback manager is null only if onCreate has not run yet, and then the result
            // is ignored.
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the shared LoginManager from holding on to this activity's callback
        // after it is destroyed.
        callbackManager?.let { LoginManager.getInstance().unregisterCallback(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppState.onboardingActive = true

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        setContentView(R.layout.activity_onboarding)

        val agreeText = findViewById<TextView>(R.id.agreeText)
        ColorAnimations.animateTextColor(agreeText, 0, -21617, false)

        agreeText.movementMethod = LinkMovementMethod.getInstance()

        // The manager must exist before registerCallback and before any result reaches
        // onActivityResult.
        callbackManager = CallbackManagerImpl()
        val loginManager = LoginManager.getInstance()
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
        loginManager.registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    val accessToken = result?.accessToken?.token
                    val id = result?.accessToken?.userId
                    Log.d(null, "User id : $id")
                    val job = accessToken?.let { token ->
                        CoroutineScope(Dispatchers.IO).launch {
                            if (Api.facebookLogin(token)) {
                                openMainActivity(this@OnboardingActivity)
                            } else {
                                showLoginError()
                            }
                        }
                    }
                    // A missing access token is treated as a failed login.
                    if (job == null) showLoginError()
                }

                // Cancelling Facebook login shows no dialog and leaves the user on this screen.
                override fun onCancel() {
                    Log.d(null, "Facebook login cancel")

                }

                override fun onError(exception: FacebookException) {
                    Log.d(null, "Facebook login error")
                    showLoginError()
                }

            })

        findViewById<View>(R.id.skip_touch_area).setOnClickListener(SkipLoginClickListener(this))

        val googleSignInButton = findViewById<View>(R.id.googleSignInButton)
        googleSignInButton.setOnClickListener(GoogleSignInClickListener(this))

        val facebookSignInButton = findViewById<View>(R.id.facebookSignInButton)
        facebookSignInButton.setOnClickListener(FacebookLoginClickListener(this))

        findViewById<View>(R.id.notYetText).setOnClickListener(AgreeToggleClickListener(this))

        findViewById<View>(R.id.loginButton).setOnClickListener(EmailLoginClickListener(this))

    }

    override fun onPause() {
        super.onPause()

        AppState.onboardingActive = false
    }

    override fun onResume() {
        super.onResume()

        AppState.onboardingActive = true
    }

    companion object {
        const val noRequestCode = 0

        /**
         * finish removes onboarding from the back stack, so pressing back in MainActivity does not
         * return here.
         */
        fun openMainActivity(onboardingActivity: OnboardingActivity) {
            onboardingActivity.startActivity(
                Intent(
                    onboardingActivity,
                    MainActivity::class.java
                )
            )
            onboardingActivity.finish()
        }
    }
}
