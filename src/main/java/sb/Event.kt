package sb

/** A value delivered once: an observer marks it handled so a new view does not show it again. */
class Event<T>(val content: T) {
    var hasBeenHandled = false
}
