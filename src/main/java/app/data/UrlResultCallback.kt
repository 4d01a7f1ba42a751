package app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

class RefreshTokenCallback(
  private val continuation: Continuation<Boolean>,
  private val api: Api,
  private val loginType: String
) :
  (String?) -> Unit {
  /**
   * Hands the raw result, possibly null, with the continuation, api and login type to RefreshTokenJob
   * on the IO dispatcher.
   */
  override fun invoke(result: String?) {
    CoroutineScope(Dispatchers.IO).launch { RefreshTokenJob(continuation, api, loginType, result).run() }
  }
}
