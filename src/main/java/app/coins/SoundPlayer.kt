/*
 * Plays the sound for incoming coins; implementations choose how.
 */
package app.coins

/** 金币入账音效。 */
interface SoundPlayer {
    fun play()
}
