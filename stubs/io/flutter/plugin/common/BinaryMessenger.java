// Stands in for the Flutter engine's messenger (io.flutter, not served). The stand-in engine has no
// Dart side and no codec: messages are Java objects handed from one end of a channel to the other.
package io.flutter.plugin.common;

/**
 * Flutter's BinaryMessenger carries ByteBuffer messages through BinaryMessageHandler and
 * BinaryReply; these Object-based MessageHandler and Reply types exist only here.
 */
public interface BinaryMessenger {

    /** Receives the messages that arrive on a channel. */
    interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }

    /** Receives the answer to a message. */
    interface Reply {
        void reply(Object reply);
    }

    /** Sends a message to the other end's handler of the channel; callback (may be null) gets its answer. */
    void send(String channel, Object message, Reply callback);

    /** Sets (or, with null, removes) this end's handler of the channel. */
    void setMessageHandler(String channel, MessageHandler handler);
}
