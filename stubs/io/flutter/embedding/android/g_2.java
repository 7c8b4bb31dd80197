// Stand-in for the Flutter embedding's FlutterActivity: onCreate makes the engine and hands it to p.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.a_2;

public class g_2 extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        p(new a_2());
    }

    public void p(a_2 flutterEngine) {
    }
}
