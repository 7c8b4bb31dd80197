// Stand-in for the Flutter embedding's engine: k() gives its executor, which is also its messenger.
package io.flutter.embedding.engine;

import rc.Messenger;

public class a_2 {
    private final Messenger executor = new Messenger();

    public Messenger k() {
        return executor;
    }
}
