package app.data

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImageUrlCallback(private val callback: Continuation<Boolean>, private val api: Api): (String?) -> Unit {
  /**
   * Runs the resume job on an IO coroutine rather than on the calling thread.
   */
  override fun invoke(p1: String?) {
    CoroutineScope(Dispatchers.IO).launch {
      ResumeWithResultJob(callback, api, p1).run()
    }
  }
}
