/*
 * Holds the event name that native code emits messages to React Native under.
 */
package dalrenor.reactnative;

public class EventConstants {
    /**
     * 负责 RN-组件的事件相互通知
     */
    public static String eventName = "event_Native=>RN";
}
