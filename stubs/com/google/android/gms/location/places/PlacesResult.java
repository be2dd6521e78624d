// Part of the stand-in for the legacy Google Places API (com.google.android.gms.location.places, no
// longer served), which hands place look-ups on to the platform android.location.Geocoder: the pending result
// of a look-up. The look-up runs on a worker thread; the callback gets its result on the main thread.
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

abstract class PlacesResult<R extends Result> extends PendingResult<R> {
    private static final Executor WORKER = Executors.newCachedThreadPool();

    private final CountDownLatch done = new CountDownLatch(1);
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile R result;
    private volatile boolean canceled;
    private ResultCallback<? super R> callback;

    /** Does the look-up (on a worker thread). */
    abstract R lookUp();

    /** A result that carries only a failure status. */
    abstract R failed(Status status);

    PlacesResult<R> start() {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                R r;
                try {
                    r = lookUp();
                } catch (RuntimeException e) {
                    r = failed(new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString()));
                }
                finish(r);
            }
        });
        return this;
    }

    private void finish(R r) {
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
