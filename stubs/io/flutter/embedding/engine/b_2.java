// Stand-in for the Flutter embedding's engine cache: engines kept by id for the process's lifetime.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public final class b_2 {
    private static final b_2 instance = new b_2();

    private final Map<String, a_2> engines = new HashMap<>();

    public static b_2 b() {
        return instance;
    }

    public void c(String engineId, a_2 engine) {
        engines.put(engineId, engine);
    }

    public a_2 get(String engineId) {
        return engines.get(engineId);
    }
}
