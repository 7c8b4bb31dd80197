// Stand-in for the Flutter embedding's event channel: d sets or, given null, removes its handler.
package rc;

public class c_2 {
    public interface d_2 {
        /**
         * Gets the raw listener, whereas Flutter's sink drops events after end of stream.
         */
        void onListen(Object arguments, b_2 events);

        void onCancel(Object arguments);
    }

    /** The event sink: a success, b error, c end of stream. */
    public interface b_2 {
        void a(Object event);

        void b(String code, String message, Object details);

        void c();
    }

    private final Messenger messenger;
    private final String name;

    public c_2(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void d(d_2 handler) {
        messenger.streamHandlers.put(name, handler);
    }
}
