// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.threads;

public class ThreadPool {
    public <T> java.util.concurrent.Future<T> submit(java.util.concurrent.Callable<T> p0) {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(p0);
        // Runs the task on the calling thread before returning, so the future is already done; a
        // real pool runs it later on a worker thread.
        task.run();
        return task;
    }
}
