package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Util;

class TaskRunner {
  private boolean busy;
  // Recycles a resource handed over while busy.
  private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      ((Resource<?>) message.obj).recycle();
      return true;
    }
  });

  public void recycle(Resource<?> resource) {
    // Main thread only, so busy needs no locking. It catches a resource's recycle() that calls
    // back into this one.
    Util.assertMainThread();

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
