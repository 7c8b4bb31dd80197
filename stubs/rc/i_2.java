// Stand-in for the Flutter embedding's method call: a is the method's name.
package rc;

public final class i_2 {
    /**
     * No arguments here, unlike Flutter's MethodCall.
     */
    public final String a;

    public i_2(String method) {
        this.a = method;
    }
}
