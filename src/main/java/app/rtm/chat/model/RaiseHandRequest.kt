package app.rtm.chat.model

/**
 * A student the tutor accepted; accepted turns true once the tutor ends the raise hand.
 */
class RaiseHandRequest(val userId: String, var accepted: Boolean)
