/*
 * Sleeps until one step before eventTime, then stops the player unless it went inactive, stopped
 * or changed session.
 */
package app.audio

internal suspend fun tickStopCoroutine(instance: GenericPlayer, sessionPreLaunch: String?) {
    kotlinx.coroutines.delay(instance.eventTime - instance.getStepInterval() - instance.getPosition())

    if (!instance.active || instance.playState == "Stopped" || instance.sessionId != sessionPreLaunch) {
        return
    }

    instance.stop()
}
