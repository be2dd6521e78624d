// Part of the stand-in for the legacy Google Places API (com.google.android.gms.location.places, no
// longer served), which hands place look-ups on to the platform android.location.Geocoder: the pending result
// of a look-up. The look-up ends with finish(result); the callback gets the result on the main thread.
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class PlacesResult<R extends Result> extends PendingResult<R> {
    private final CountDownLatch done = new CountDownLatch(1);
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile R result;
    private volatile boolean canceled;
    private ResultCallback<? super R> callback;

    /** Starts the look-up, which ends with finish. */
    abstract void lookUp();

    /** A result that carries only a failure status. */
    abstract R failed(Status status);

    PlacesResult<R> start() {
        try {
            lookUp();
        } catch (RuntimeException e) {
            finish(failed(new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString())));
        }
        return this;
    }

    /** The look-up's result; only the first one counts. */
    void finish(R r) {
        ResultCallback<? super R> cb;
        synchronized (this) {
            if (result != null) return;
            result = r;
            cb = callback;
            callback = null;
        }
        done.countDown();
        if (cb != null) deliver(cb, r);
    }

    private void deliver(final ResultCallback<? super R> cb, final R r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) cb.onResult(r);
            }
        });
    }

    /**
     * Google Play services' PendingResult marks its result as consumed and throws on a later
     * await. This stub keeps the result, so await can be called again and returns the same result
     * each time.
     */
    @Override
    public R await() {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("await must not be called on the main thread");
        try {
            done.await();
        } catch (InterruptedException e) {
            finish(failed(Status.RESULT_INTERRUPTED));
        }
        return result;
    }

    @Override
    public R await(long time, TimeUnit unit) {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("await must not be called on the main thread");
        try {
            if (!done.await(time, unit)) finish(failed(Status.RESULT_TIMEOUT));
        } catch (InterruptedException e) {
            finish(failed(Status.RESULT_INTERRUPTED));
        }
        return result;
    }

    @Override
    public void cancel() {
        canceled = true;
        finish(failed(Status.RESULT_CANCELED));
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> cb) {
        R r;
        synchronized (this) {
            r = result;
            if (r == null) callback = cb;
        }
        if (r != null) deliver(cb, r);
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> cb, long time, TimeUnit unit) {
        setResultCallback(cb);
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(failed(Status.RESULT_TIMEOUT));
            }
        }, unit.toMillis(time));
    }
}
