/*
 * Builds the payload sent with each player event, for example playerId "a" with value true.
 */
package backup

object LJGMediaUtils {
    fun buildArguments(playerId: String, value: Any): Map<String, Any> = mapOf("playerId" to playerId, "value" to value)
}
