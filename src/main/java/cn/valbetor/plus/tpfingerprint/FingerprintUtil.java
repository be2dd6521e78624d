/*
 * Wraps the platform fingerprint service behind one static call and one listener. callFingerPrint
 * checks the device in a fixed order, reports the first unmet requirement and stops there.
 * Otherwise it starts an authentication whose callbacks are forwarded one to one to the listener.
 * The static cancellationSignal is shared: callFingerPrint replaces it for each attempt, and
 * cancel cancels whichever one is current.
 */
package cn.valbetor.plus.tpfingerprint;

import android.app.KeyguardManager;
import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * Runs one fingerprint authentication through the platform fingerprint service and reports each
 * step to the listener.
 */
public class FingerprintUtil {

    /**
     * Signal of the latest authentication; a new one is made for each call, so cancelling it stops
     * only the running attempt (cancelling twice does nothing).
     */
    public static CancellationSignal cancellationSignal = new CancellationSignal();

    /**
     * Checks hardware, lock screen and enrolled fingerprints, then starts listening; the
     * authentication callbacks arrive on the main thread.
     */
    public static void callFingerPrint(final OnCallBackListenr listener, Context context) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        // Each failed check reports once and returns, so at most one setup callback fires and
        // authenticate is not called.
        if (!manager.isHardwareDetected()) {
            listener.onSupportFailed();
            return;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
            // without a secure lock screen no fingerprint can be enrolled
            listener.onInsecurity();
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            listener.onEnrollFailed();
            return;
        }
        // onAuthenticationStart is reported before authenticate starts, so the listener can react
        // before any authentication callback.
        listener.onAuthenticationStart();
        // Replaced before authenticate so that cancel reaches this attempt; a signal from an
        // earlier call is not cancelled here.
        cancellationSignal = new CancellationSignal();
        // No crypto object and flags 0, so success only means an enrolled finger matched; the
        // final null passes no handler.
        manager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                listener.onAuthenticationError(errMsgId, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                listener.onAuthenticationHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                listener.onAuthenticationSucceeded(result);
            }
        }, null);
    }

    /** Stops the running authentication. */
    public static void cancel() {
        // Cancels the current signal. Before any call this is the initial signal, which no attempt
        // uses, so the call has no effect.
        cancellationSignal.cancel();
    }

    public interface OnCallBackListenr {
        /** The device has no fingerprint hardware. */
        void onSupportFailed();

        /** The lock screen is not secured. */
        void onInsecurity();

        /** No fingerprint is enrolled. */
        void onEnrollFailed();

        /** Listening for a finger has begun. */
        void onAuthenticationStart();

        /**
         * Forwarded unchanged from the platform callback with its id and message.
         */
        void onAuthenticationError(int errMsgId, CharSequence errString);

        void onAuthenticationFailed();

        void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

        void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result);
    }
}
