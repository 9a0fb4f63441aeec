// Stand-in for Flutter's embedding (not served here): one method call from Dart, its arguments passed as given.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key when the arguments are a Map; null when there are no arguments. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : (T) asMap().get(key);
    }

    private Map<?, ?> asMap() {
        if (arguments instanceof Map) return (Map<?, ?>) arguments;
        throw new ClassCastException("Arguments are not a Map: " + arguments.getClass().getName());
    }
}
