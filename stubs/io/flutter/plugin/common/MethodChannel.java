// Stands in for Flutter's MethodChannel (io.flutter, not served). A call that arrives on the
// channel's messenger (from the host, which plays the Dart side) goes to the MethodCallHandler, and
// the handler's success/error/notImplemented travels back to the caller as the reply.
package io.flutter.plugin.common;

/**
 * Flutter's MethodChannel encodes calls and replies into bytes with a MethodCodec
 * (StandardMethodCodec by default) and has a constructor that takes one. This stub takes no codec
 * and hands MethodCall and Answer objects through the messenger as they are. Flutter also offers
 * invokeMethod(method, arguments) without a callback, which this stub lacks.
 */
public class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** The reply that carries a handler's answer back through the messenger. */
    private static final class Answer {
        final String kind; // "success", "error" or "notImplemented"
        final String code;
        final String message;
        final Object value;

        Answer(String kind, String code, String message, Object value) {
            this.kind = kind;
            this.code = code;
            this.message = message;
            this.value = value;
        }
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, new BinaryMessenger.MessageHandler() {
            @Override
            public void onMessage(Object message, final BinaryMessenger.Reply reply) {
                Result result = new Result() {
                    private boolean answered;

                    private void answer(Answer a) {
                        if (answered) throw new IllegalStateException("Reply already submitted on " + name);
                        answered = true;
                        if (reply != null) reply.reply(a);
                    }

                    @Override
                    public void success(Object value) {
                        answer(new Answer("success", null, null, value));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        answer(new Answer("error", errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        answer(new Answer("notImplemented", null, null, null));
                    }
                };
                if (!(message instanceof MethodCall)) {
                    result.error("error", "not a method call: " + message, null);
                    return;
                }
                try {
                    handler.onMethodCall((MethodCall) message, result);
                } catch (RuntimeException e) {
                    result.error("error", e.getMessage(), android.util.Log.getStackTraceString(e));
                }
            }
        });
    }

    /** Calls method on the other end of the channel; callback (may be null) receives its answer. */
    public void invokeMethod(String method, Object arguments, final Result callback) {
        messenger.send(name, new MethodCall(method, arguments), new BinaryMessenger.Reply() {
            @Override
            public void reply(Object reply) {
                if (callback == null) return;
                if (reply == null) {
                    // nobody handles the channel on the other end
                    callback.notImplemented();
                    return;
                }
                Answer a = (Answer) reply;
                if ("success".equals(a.kind)) callback.success(a.value);
                else if ("error".equals(a.kind)) callback.error(a.code, a.message, a.value);
                else callback.notImplemented();
            }
        });
    }
}
