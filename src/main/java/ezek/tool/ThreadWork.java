package ezek.tool;

import android.os.Handler;
import android.os.Looper;

/** Runs a ThreadAdapter's run on a thread of its own, then its afterRun on the main thread. */
public class ThreadWork {
    private final ThreadAdapter adapter;

    public ThreadWork(ThreadAdapter adapter) {
        this.adapter = adapter;
    }

    public void excute() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                adapter.run();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.afterRun();
                    }
                });
            }
        }.start();
    }
}
