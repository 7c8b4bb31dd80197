// Stand-in for the Flutter embedding's messenger: routes calls and listens by channel name, in
// process, with no byte codec. send and listen are the Flutter side's part;
// a channel with no handler answers not implemented.
package rc;

import java.util.HashMap;
import java.util.Map;

public final class Messenger {
    final Map<String, j_2.Handler> methodHandlers = new HashMap<>();
    final Map<String, c_2.d_2> streamHandlers = new HashMap<>();

    public Messenger k() {
        return this;
    }

    public void send(String channel, String method, j_2.d_2 result) {
        methodHandlers.getOrDefault(channel, (call, reply) -> reply.c()).onMethodCall(new i_2(method), result);
    }

    public void listen(String channel, c_2.b_2 listener) {
        if (streamHandlers.get(channel) != null) {
            // Repeated listens skip onCancel here, while Flutter's EventChannel cancels the old
            // stream first.
            streamHandlers.get(channel).onListen(null, listener);
        }
    }
}
