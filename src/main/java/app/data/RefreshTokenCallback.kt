package app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

class UrlResultCallback(
  private val continuation: Continuation<Boolean>,
  private val client: Api,
  private val url: String
) :
  (String?) -> Unit {
  /**
   * Hands the raw result, possibly null, with the continuation, client and url to RefreshTokenJob
   * on the IO dispatcher.
   */
  override fun invoke(result: String?) {
    CoroutineScope(Dispatchers.IO).launch { RefreshTokenJob(continuation, client, url, result).run() }
  }
}
