/*
 * Timer callback that moves the stop onto the service's handler thread by posting
 * StopPlaybackTask.
 */
package app.audio

import com.brirotix.app.audio.PlayService
import java.util.TimerTask

class PlayTimerTask(private val service: PlayService) : TimerTask() {
    override fun run() {
        service.handler.post(StopPlaybackTask(service))
    }
}
