// Stand-in for the Flutter embedding's method channel: e sets its call handler.
package rc;

public class j_2 {
    /** The reply: a success, c not implemented. */
    public interface d_2 {
        void a(Object result);

        void c();
    }

    public interface Handler {
        void onMethodCall(i_2 call, d_2 result);
    }

    private final Messenger messenger;
    private final String name;

    public j_2(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void e(Handler handler) {
        messenger.methodHandlers.put(name, handler);
    }
}
