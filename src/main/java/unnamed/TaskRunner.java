package unnamed;

import android.os.Handler;

class TaskRunner {
  private boolean busy;
  private Handler handler;

  public void execute(Resource<?> resource) {
    // Main thread only, so busy needs no locking. It catches a recycle() that calls back into
    // execute.
    ThreadUtils.assertMainThread();

    if(busy) {
      // Already recycling: hand the resource to the handler instead.
      handler.obtainMessage(1, resource).sendToTarget();
    } else {
      busy = true;
      resource.recycle();
      busy = false;
    }
  }

}
