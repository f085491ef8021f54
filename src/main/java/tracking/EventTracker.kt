package tracking

/** The payment options' event tracker; the pane sends its events through its listener. */
class EventTracker
