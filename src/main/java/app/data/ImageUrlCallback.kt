/*
 * Hands each reply string, with the continuation and api, to a GoogleLoginJob on a new IO
 * coroutine, so invoke returns at once.
 */
package app.data

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GoogleLoginCallback(private val callback: Continuation<Boolean>, private val api: Api): (String?) -> Unit {
  override fun invoke(response: String?) {
    CoroutineScope(Dispatchers.IO).launch {
      GoogleLoginJob(callback, api, response).run()
    }
  }
}
