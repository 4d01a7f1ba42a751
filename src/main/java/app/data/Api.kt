/*
 * Sends the app's HTTP calls to the backend through the shared CronetClient and turns their
 * callbacks into suspend results. Most companion functions read the Api singleton and return false
 * or null when it is unset. They then build a request on the client's engine and executor, add a
 * bearer header when the client already holds a token, and suspend until the named callback
 * resumes the continuation. Login responses are handed to finalizeLogin, which stores the tokens
 * and continues into loadCurrentUser. Both Api.instance and CronetClient.instance must be set
 * before any call does network work.
 */
package app.data

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import app.core.AppState
import app.core.LoginTokenListener
import app.net.CronetClient
import app.net.DirectStringCallback
import app.net.EchoStringCallback
import app.net.ForwardStringCallback
import app.net.NonNullCallback
import app.net.PlainStringCallback
import app.net.QueryEncoder
import app.net.ResultStringCallback
import app.net.StringUploadProvider
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.brirotix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Resolves false when the response is null or has no "accessToken". Otherwise the continuation is
 * handed to loadCurrentUser, and this function never resumes it on success.
 */
internal suspend fun Api.finalizeLogin(loginType: String?, loginResponse: String?): Boolean {
    // The continuation is resumed here only on the failure paths; on success it moves on to
    // loadCurrentUser, which supplies the Boolean.
    return suspendCoroutine { continuation ->
        if (loginResponse != null) {
            try {
                val json = JSONObject(loginResponse)
                // getString throws JSONException when "accessToken" is absent, which ends in the
                // catch and resolves false; optString yields "" for a missing refresh token
                // instead.
                val accessToken = json.getString("accessToken")
                val refreshToken = json.optString("refreshToken", "")
                // Every request built in this file reads cronet.authToken to add its Authorization
                // header, so setting it first makes the calls that follow authenticated.
                CronetClient.instance?.authToken = accessToken
                // commit() writes synchronously, so the values are persisted before
                // loadCurrentUser starts on the IO dispatcher.
                AppPreferences.instance!!.preferences.edit().putString("loginType", loginType).commit()
                AppPreferences.instance!!.preferences.edit().putString("accessToken", accessToken).commit()
                // A blank refresh token leaves any earlier stored value in place.
                if (refreshToken.isNotBlank()) {
                    AppPreferences.instance!!.preferences.edit().putString("refreshToken", refreshToken).commit()
                }
                // loadCurrentUser runs on the IO dispatcher and takes over this continuation.
                CoroutineScope(Dispatchers.IO).launch { loadCurrentUser(continuation) }
                // The FCM token is requested right after login, and its task is handed to
                // LoginTokenListener.instance when complete.
                FirebaseMessaging.getInstance().token.addOnCompleteListener(LoginTokenListener.instance)
            } catch (ignored: Exception) {
                // Any exception in the block ends here, including a null AppPreferences.instance
                // hit by the !! calls.
                continuation.resume(false)
            }
        } else {
            continuation.resume(false)
        }
    }
}

/**
 * Holds the backend base URL and the app version string, both resolved once from the Context at
 * construction.
 */
class Api(ctx: Context) {
    /**
     * Paths are appended to this with plus and no separator is inserted, so "auth/token/login" is
     * joined exactly as written.
     */
    val baseUrl = ctx.getString(R.string.api_url_base)
    /**
     * The installed versionName is sent with FCM registration; if the package lookup throws, "2"
     * is used.
     */
    private var appVersion: String = try {
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
    } catch (e: Exception) {
        "2"
    }

    companion object {
        /**
         * Every companion function reads this first and does nothing useful when it is null.
         */
        var instance: Api? = null

        /**
         * Returns without calling onDone when instance is null, calls onDone(null) when not logged
         * in, and otherwise runs PostAmbienceImageJob on the Default dispatcher.
         */
        fun uploadImage(image: Bitmap, objectId: Int, quality: Int, type: String, onDone: (String?) -> Unit) {
            val api = instance ?: return

            // Comparing with true treats a null login state the same as logged out.
            if (AppState.loggedIn.value != true) {
                onDone(null)
                return
            }

            CoroutineScope(Dispatchers.Default).launch { PostAmbienceImageJob(image, quality, api, objectId, type, onDone).run() }
        }

        /**
         * Checks the token already set on the client: loads the current user from "me" and
         * returns true when it answers.
         */
        suspend fun authToken(): Boolean = loadCurrentUser()

        /**
         * Posts the credentials form-encoded; the Boolean comes from EmailLoginCallback, and a
         * null resume maps to false through == true.
         */
        suspend fun emailLogin(email: String, password: String): Boolean {
            val api = instance ?: return false

            return suspendCoroutine<Boolean?> { continuation ->
                val url = api.baseUrl.plus("auth/token/login")
                val formData = mapOf("username" to email, "password" to password)
                // Each key is passed through QueryEncoder(formData), and the resulting pieces are
                // joined with "&" into the request body.
                val body = formData.keys.joinToString("&", transform = QueryEncoder(formData))
                val callback = EmailLoginCallback(continuation, api)

                CronetClient.instance?.let { cronet ->
                    val request = cronet.cronetEngine.newUrlRequestBuilder(
                        url,
                        ResultStringCallback(callback, url),
                        cronet.executor
                    )
                        .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .setHttpMethod("POST")
                        .setUploadDataProvider(StringUploadProvider(body), cronet.executor)

                    // The header is added only when the client already has a token, for example
                    // one left from an earlier session.
                    cronet.authToken?.let { token ->
                        request.addHeader("Authorization", "bearer $token")
                    }

                    // start() returns at once; the coroutine stays suspended until the callback
                    // resumes it from the client's executor.
                    request.build().start()
                }
            } == true
        }

        /**
         * Sends the provider token as {"token": ...} to the Facebook login path;
         * FacebookLoginCallback receives the Api and supplies the result.
         */
        suspend fun facebookLogin(token: String): Boolean {
            val api = instance ?: return false

            return suspendCoroutine<Boolean?> { continuation ->
                val body = """{"token":"$token"}"""
                Log.d(null, "Sending login token")
                val url = api.baseUrl.plus("auth/facebook/login")
                val callback = FacebookLoginCallback(continuation, api)

                CronetClient.instance?.let { cronet ->
                    val request = cronet.cronetEngine.newUrlRequestBuilder(
                        url,
                        EchoStringCallback(callback, url),
                        cronet.executor
                    )
                        .addHeader("Content-Type", "application/json; charset=UTF-8")
                        .setHttpMethod("POST")
                        .setUploadDataProvider(StringUploadProvider(body), cronet.executor)

                    cronet.authToken?.let { authToken ->
                        request.addHeader("Authorization", "bearer $authToken")
                    }

                    request.build().start()
                }
            } == true
        }

        /**
         * Same request shape as facebookLogin, differing only in the path and in
         * GoogleLoginCallback.
         */
        suspend fun googleLogin(token: String): Boolean {
            val api = instance ?: return false

            return suspendCoroutine<Boolean?> { continuation ->
                val body = """{"token":"$token"}"""
                Log.d(null, "Sending login token")
                val url = api.baseUrl.plus("auth/google/login")
                val callback = GoogleLoginCallback(continuation, api)

                CronetClient.instance?.let { cronet ->
                    val request = cronet.cronetEngine.newUrlRequestBuilder(
                        url,
                        EchoStringCallback(callback, url),
                        cronet.executor
                    )
                        .addHeader("Content-Type", "application/json; charset=UTF-8")
                        .setHttpMethod("POST")
                        .setUploadDataProvider(StringUploadProvider(body), cronet.executor)

                    cronet.authToken?.let { authToken ->
                        request.addHeader("Authorization", "bearer $authToken")
                    }

                    request.build().start()
                }
            } == true
        }

        /**
         * Posts the chosen category names as {"categories": [...]} and resolves with what
         * SetVotesCallback reports.
         */
        suspend fun setVotes(sceneId: Int, categories: Array<String>, mineOnly: Boolean): Boolean {
            val api = instance ?: return false

            return suspendCoroutine<Boolean?> { continuation ->
                val vote = JSONObject()
                vote.put("categories", JSONArray(categories))

                // A scene missing from scenesById gives a null author.
                val author = AmbienceRepository.instance!!.scenesById[sceneId]?.authorId
                // For scene 5 by author 7, current user 7 selects "me/scenes/5/votes" and user 8
                // selects "scenes/5/votes". With no known scene and no current user, null equals
                // null and the "me" path is chosen.
                val path = if (mineOnly || author == UserRepository.getCurrentUser()?.userId)
                    "me/scenes/$sceneId/votes"
                else
                    "scenes/$sceneId/votes"
                // Built with plus rather than buildUrl, so no currentUser parameter is added even
                // on the "me" path.
                val url = api.baseUrl.plus(path)
                val body = vote.toString()
                val callback = SetVotesCallback(continuation)

                CronetClient.instance?.let { cronet ->
                    val request = cronet.cronetEngine.newUrlRequestBuilder(
                        url,
                        EchoStringCallback(callback, url),
                        cronet.executor
                    )
                        .addHeader("Content-Type", "application/json; charset=UTF-8")
                        .setHttpMethod("POST")
                        .setUploadDataProvider(StringUploadProvider(body), cronet.executor)

                    cronet.authToken?.let { authToken ->
                        request.addHeader("Authorization", "bearer $authToken")
                    }

                    request.build().start()
                }
            } == true
        }

        /**
         * Requests a new token pair for the stored refresh token; RefreshTokenCallback decides the
         * result.
         */
        suspend fun refreshToken(refreshToken: String, loginType: String): Boolean {
            val api = instance ?: return false

            return suspendCoroutine<Boolean?> { continuation ->
                val url = api.baseUrl.plus("auth/token/refresh?grantType=refresh_token&refreshToken=$refreshToken")
                val callback = RefreshTokenCallback(continuation, api, loginType)
                // Sent through the client's getString helper rather than a hand-built request. The
                // loginType is only passed on to the callback.
                CronetClient.instance?.getString(url, 10, false, callback)
            } == true
        }

        /**
         * Sends a PATCH and resumes with the JSONObject from JsonParseCallback; buildUrl adds the
         * currentUser parameter to "me" paths.
         */
        suspend fun patchJson(path: String, json: String): JSONObject? {
            val api = instance ?: return null
            return suspendCoroutine { continuation ->
                val url = api.buildUrl(path)
                val callback = JsonParseCallback(continuation)
                CronetClient.instance?.let { cronet ->
                    val request = cronet.cronetEngine.newUrlRequestBuilder(
                        url,
                        DirectStringCallback(callback, url),
                        cronet.executor
                    )
                        .addHeader("Content-Type", "application/json; charset=UTF-8")
                        .setHttpMethod("PATCH")
                        .setUploadDataProvider(StringUploadProvider(json), cronet.executor)

                    cronet.authToken?.let {
                        request.addHeader("Authorization", "bearer $it")
                    }

                    request.build().start()
                }
            }
        }

        /**
         * Same as patchJson but with POST, EchoStringCallback and JsonResponseParser.
         */
        suspend fun postJson(path: String, json: String): JSONObject? {
            val api = instance ?: return null
            return suspendCoroutine { continuation ->
                val url = api.buildUrl(path)
                val callback = JsonResponseParser(continuation)
                CronetClient.instance?.let { cronet ->
                    val request = cronet.cronetEngine.newUrlRequestBuilder(
                        url,
                        EchoStringCallback(callback, url),
                        cronet.executor
                    )
                        .addHeader("Content-Type", "application/json; charset=UTF-8")
                        .setHttpMethod("POST")
                        .setUploadDataProvider(StringUploadProvider(json), cronet.executor)

                    cronet.authToken?.let {
                        request.addHeader("Authorization", "bearer $it")
                    }

                    request.build().start()
                }
            }
        }

        /**
         * Same as patchJson but with PUT, PlainStringCallback and JsonStringParser.
         */
        suspend fun putJson(path: String, json: String): JSONObject? {
            val api = instance ?: return null
            return suspendCoroutine { continuation ->
                val url = api.buildUrl(path)
                val callback = JsonStringParser(continuation)
                CronetClient.instance?.let { cronet ->
                    val request = cronet.cronetEngine.newUrlRequestBuilder(
                        url,
                        PlainStringCallback(callback, url),
                        cronet.executor
                    )
                        .addHeader("Content-Type", "application/json; charset=UTF-8")
                        .setHttpMethod("PUT")
                        .setUploadDataProvider(StringUploadProvider(json), cronet.executor)

                    cronet.authToken?.let {
                        request.addHeader("Authorization", "bearer $it")
                    }

                    request.build().start()
                }
            }
        }

        /**
         * Sends a bodyless POST. Success is whatever SetVotesCallback reports, and null maps to
         * false.
         */
        suspend fun callPost(path: String): Boolean {
            val api = instance ?: return false
            return suspendCoroutine<Boolean?> { continuation ->
                val url = api.buildUrl(path)
                val callback = SetVotesCallback(continuation)
                // Sends no body and no Content-Type header, only the method and, when present, the
                // bearer token.
                CronetClient.instance?.let { cronet ->
                    val request = cronet.cronetEngine.newUrlRequestBuilder(
                        url,
                        ForwardStringCallback(callback, url),
                        cronet.executor
                    )
                        .setHttpMethod("POST")

                    cronet.authToken?.let {
                        request.addHeader("Authorization", "bearer $it")
                    }

                    request.build().start()
                }
            } == true
        }

        /**
         * Sends a DELETE and resolves through BooleanContinuationCallback; a missing token
         * resolves false without any request.
         */
        suspend fun callDelete(path: String): Boolean {
            val api = instance ?: return false
            return suspendCoroutine<Boolean?> { continuation ->
                val url = api.buildUrl(path)
                val callback = BooleanContinuationCallback(continuation)
                CronetClient.instance?.let { cronet ->
                    cronet.authToken?.let {
                        val request = cronet.cronetEngine.newUrlRequestBuilder(
                            url,
                            NonNullCallback(callback, url),
                            cronet.executor
                        )
                            .setHttpMethod("DELETE")
                            .addHeader("Authorization", "bearer $it")

                        request.build().start()
                    } ?: callback(false)
                }
            } == true
        }
    }

    // Paths on the current user's resources carry the user's id as a query parameter
    fun buildUrl(path: String): String {
        if (path == "me" || path.startsWith("me/")) {
            // Without a current user the parameter is sent as 0.
            val currentUser = UserRepository.getCurrentUser()?.userId ?: 0

            // The parameter is joined with "?" or "&" depending on whether a query already exists.
            // For user 42, "me/scenes" becomes "me/scenes?currentUser=42" and "me/scenes?page=2"
            // becomes "me/scenes?page=2&currentUser=42".
            if (!path.contains('?'))
                return baseUrl.plus(path).plus("?currentUser=").plus(currentUser)

            return baseUrl.plus(path).plus("&currentUser=").plus(currentUser)
        }

        return baseUrl.plus(path)
    }

    /**
     * Posts the FCM token, the installation id and the app version to "me/fcm" and discards the
     * response.
     */
    fun registerFcmToken(token: String) {
        // The installation id arrives asynchronously; the token is sent once it is known.
        FirebaseInstallations.getInstance().id.addOnSuccessListener { deviceId ->
            val content = JSONObject()
            content.put("token", token)
            content.put("deviceId", deviceId)
            content.put("version", appVersion)
            val json = content.toString()
            // Built with plus rather than buildUrl, so no currentUser parameter is appended.
            val url = baseUrl.plus("me/fcm")

            CronetClient.instance?.let { cronet ->
                val request = cronet.cronetEngine.newUrlRequestBuilder(
                    url,
                    EchoStringCallback(ApiNoOpCallback, url),
                    cronet.executor
                )
                    .addHeader("Content-Type", "application/json; charset=UTF-8")
                    .setHttpMethod("POST")
                    .setUploadDataProvider(StringUploadProvider(json), cronet.executor)

                // With no token set, the registration is still sent, just without an Authorization
                // header.
                cronet.authToken?.let {
                    request.addHeader("Authorization", "bearer $it")
                }

                request.build().start()
            }
        }
    }
}
