// Stands in for Flutter's EventChannel (io.flutter, not served). When the other end (the host,
// playing the Dart side) starts listening, the StreamHandler gets an EventSink; each event put into
// it is sent through the messenger to that listener.
package io.flutter.plugin.common;

public final class EventChannel {

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /**
     * Only success; Flutter's EventSink also has error and endOfStream.
     */
    public interface EventSink {
        void success(Object event);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, new BinaryMessenger.MessageHandler() {
            private EventSink active;

            @Override
            public void onMessage(Object message, BinaryMessenger.Reply reply) {
                MethodCall call = (MethodCall) message;
                if ("listen".equals(call.method)) {
                    if (active != null) handler.onCancel(null);
                    final EventSink sink = new EventSink() {
                        @Override
                        public void success(Object event) {
                            if (active == this) messenger.send(name, event, null);
                        }
                    };
                    active = sink;
                    handler.onListen(call.arguments, sink);
                } else if ("cancel".equals(call.method)) {
                    active = null;
                    handler.onCancel(call.arguments);
                }
                if (reply != null) reply.reply(Boolean.TRUE);
            }
        });
    }

    /** Listens on the other end's stream: its events go to events. Used by the side that plays Dart. */
    public void listen(Object arguments, final EventSink events) {
        messenger.setMessageHandler(name, new BinaryMessenger.MessageHandler() {
            @Override
            public void onMessage(Object message, BinaryMessenger.Reply reply) {
                events.success(message);
            }
        });
        messenger.send(name, new MethodCall("listen", arguments), null);
    }

    /** Stops listening on the other end's stream. */
    public void cancel(Object arguments) {
        messenger.send(name, new MethodCall("cancel", arguments), null);
        messenger.setMessageHandler(name, null);
    }
}
