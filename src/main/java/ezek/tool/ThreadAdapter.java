package ezek.tool;

/** Work for ThreadWork: run off the main thread, then afterRun on it. */
public interface ThreadAdapter {
    void run();

    void afterRun();
}
