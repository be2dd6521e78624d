/*
 * Creates V8 runtimes ahead of use so callers can take one without waiting for creation. The
 * constructor creates the requested number on the calling thread and queues creation of more on a
 * three-thread executor, until twelve in total have been requested. getOne removes the first ready
 * runtime, tags it with a random UUID, tracks its handles with a MemoryManager, and queues a
 * replacement. giveBack releases that manager and the runtime itself; runtimes are not put back in
 * the list. destroy releases the remaining managers and pooled runtimes and stops creation.
 */
package cn.valbetor.tiny;

import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.utils.MemoryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TinyV8RuntimePool
 */
public class TinyV8RuntimePool {

    private static final String TAG = "TinyV8Runtime";

    /**
     * Key under which each handed-out runtime stores its UUID, linking it to its MemoryManager.
     */
    private static final String ID = "id";

    /**
     * 缓存 V8 实例个数
     */
    private static final int POOLSIZE = 3;
    /**
     * 初始化V8实例个数
     */
    private static final int INIT_CREATE_RUNTIME_SIZE = 3;
    /**
     * 自动创建 V8 实例个数
     */
    private static final int AUTO_CREATE_RUNTIME_SIZE = 12;

    /**
     * Filled from executor threads and drained by getOne, hence the synchronized wrapper.
     */
    private List<V8> unusedRuntimes = Collections.synchronizedList(new ArrayList<V8>());
    private ExecutorService executorService;
    /**
     * Maps each handed-out runtime's UUID to its MemoryManager; it is created on the first getOne
     * and set to null by destroy.
     */
    private HashMap<String, MemoryManager> scopeManager;

    public TinyV8RuntimePool() {
        this(POOLSIZE);
    }

    /**
     * With the default capacity of 3, three runtimes are built here and nine more are queued,
     * giving twelve.
     */
    public TinyV8RuntimePool(int capacity) {
        long t1=System.currentTimeMillis();
        TinyLog.i(TAG,Thread.currentThread().getName()+" TinyV8RuntimePool...");
        for (int i = 0; i < capacity; i++) {
            V8 runtime = V8.createV8Runtime();
            //释放当前线程持有的锁
            runtime.getLocker().release();
            unusedRuntimes.add(runtime);
        }

        executorService = Executors.newFixedThreadPool(POOLSIZE);
        int dst = AUTO_CREATE_RUNTIME_SIZE - capacity;
        if (dst > 0) {
            for (int index = 0; index < dst; index++) {
                supplyV8();
            }
        }
        long t2=System.currentTimeMillis();
        float c=(t2-t1)/1000f;
        TinyLog.e(TAG,"cost time:"+c);
    }

    /**
     * Does nothing once the executor is shut down; if creation fails, the error is printed and no
     * runtime is added.
     */
    private void supplyV8() {
        if (executorService != null && !executorService.isShutdown()) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        V8 runtime = V8.createV8Runtime();
                        runtime.getLocker().release();
                        unusedRuntimes.add(runtime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Releases every MemoryManager still tracked for handed-out runtimes and stops background
     * creation, then releases the pooled runtimes still in unusedRuntimes.
     */
    void destroy() {
        if (scopeManager != null && scopeManager.size() > 0) {
            for (MemoryManager manager : scopeManager.values()) {
                manager.release();
            }
            scopeManager.clear();
        }
        scopeManager = null;
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
            // shutdownNow also drops creation tasks still waiting in the queue.
            executorService.shutdownNow();
            executorService = null;
        }
        // Iterating a synchronizedList requires holding its lock.
        synchronized (unusedRuntimes) {
            for (V8 runtime : unusedRuntimes) {
                // Each pooled runtime's lock was released at creation, so this thread takes it
                // before releasing the runtime.
                runtime.getLocker().acquire();
                runtime.release(true);
            }
            unusedRuntimes.clear();
        }
    }

    public V8 getOne() {
        long t1=System.currentTimeMillis();
        TinyLog.i(TAG,Thread.currentThread().getName()+" get one...");
        // Throws IndexOutOfBoundsException when no runtime is ready, for example when background
        // creation has not kept up with demand.
        V8 runtime = unusedRuntimes.remove(0);
        String id = UUID.randomUUID().toString();
        runtime.setData(ID, id);

        if (scopeManager == null) {
            scopeManager = new HashMap<>();
        }
        // The MemoryManager tracks handles created on this runtime from now on, so giveBack or
        // destroy can release them together.
        MemoryManager manager = new MemoryManager(runtime);
        scopeManager.put(id, manager);
        // Queues one replacement for the runtime just taken.
        supplyV8();
        long t2=System.currentTimeMillis();
        float c=(t2-t1)/1000f;
        TinyLog.e(TAG,"getOne cost time:"+c);
        return runtime;
    }

    public void giveBack(V8 runtime) {
        try {
            TinyLog.i(TAG,Thread.currentThread().getName()+" giveBack...");
            // A runtime without a String id, or one whose id is no longer tracked, skips the
            // manager step but is still released.
            Object obj = runtime.getData(ID);
            if (obj != null && obj instanceof String) {
                String id = (String) obj;
                if (scopeManager != null && scopeManager.containsKey(id)) {
                    MemoryManager manager = scopeManager.remove(id);
                    manager.release();
                }
            }
            // release(true) asks J2V8 to report unreleased handles; any exception is caught and
            // logged here instead of reaching the caller.
            runtime.release(true);
        } catch (Exception e) {
            e.printStackTrace();
            TinyLog.i(TAG,"aaaa====>  V8 giveBack  exception");
        }
    }

}
