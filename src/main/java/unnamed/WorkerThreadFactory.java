/*
 * Creates each thread as a NamedThread that runs the given Runnable.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public class WorkerThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        return newNamedThread(r);
    }

    public NamedThread newNamedThread(Runnable r){
        return new NamedThread(r);
    }
}
