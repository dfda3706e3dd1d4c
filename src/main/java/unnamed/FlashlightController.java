/*
 * Turns the camera flash on as a torch and off again, keeping one Camera open while the torch is
 * lit. turnOn marks the torch on, opens the camera, sets torch flash mode and starts a preview.
 * Any failure falls back to turnOff, which releases the camera and clears the flag. A notification
 * is shown while the torch is lit, and a registered broadcast action turns it off. The singleton
 * keeps the context passed to the first getInstance call.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.WindowManager;

public class FlashlightController {
    public static final String LOCK = "\u068b";
    private static FlashlightController instance;
    private Camera camera;
    private SurfaceTexture previewTexture;
    private boolean torchOn = false;
    /**
     * Layout for a 1-by-1 pixel system-alert window at the top right that is neither focusable nor
     * touch-modal.
     */
    private WindowManager.LayoutParams layoutParams;
    private Context context;
    private FlashlightController(Context context) {
        this.context = context;
        initLayoutParams();
        // The flashlight notification's button turns the torch off.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                turnOff();
            }
        }, new IntentFilter("action_cm_notification_close_flashlight"));
    }
    private void initLayoutParams() {
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        this.layoutParams.format = PixelFormat.RGBA_8888;
        this.layoutParams.width = 1;
        this.layoutParams.height = 1;
        this.layoutParams.gravity = Gravity.TOP|Gravity.RIGHT;
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }
    /**
     * Holds the class lock and then LOCK around the lazy creation.
     */
    public static synchronized FlashlightController getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new FlashlightController(context);
            }
        }

        return instance;
    }
    public boolean isTorchOn() {
        return this.torchOn;
    }
    public synchronized void turnOn() {
        // Set first, so a torch that fails to start is reported off by the turnOff inside.
        this.torchOn = true;
        enableTorch();
    }
    public synchronized void turnOff() {
        disableTorch();
        this.torchOn = false;
    }
    /**
     * Returns the state after switching. When the torch fails to start, turnOn ends in turnOff, so
     * this returns false.
     */
    public boolean toggle() {
        if (this.torchOn) {
            turnOff();
        } else {
            turnOn();
        }
        return this.torchOn;
    }
    private synchronized void enableTorch() {

        boolean success = false;
        try {
            // Camera.open() returns null when the device has no back-facing camera; that case
            // falls through to the failure path below.
            camera = Camera.open();
            if (DeviceUtils.HONEYCOMB_OR_LATER) {
                // Gives the preview a texture target instead of a visible surface, so startPreview
                // can run.
                previewTexture = new SurfaceTexture(0);
                camera.setPreviewTexture(previewTexture);
            }
        } catch (Exception e) {
            // Releases a camera that opened before the preview texture step failed, leaving camera
            // null.
            disableTorch();
        }
        if (camera != null) {
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setFlashMode("torch");
                this.camera.setParameters(parameters);
                this.camera.startPreview();
                // Set only after startPreview returns, so every earlier failure ends in turnOff.
                success = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        if (!success) {
            // This thread already holds this object's lock, so the synchronized turnOff re-enters
            // it.
            turnOff();
            return;
        }

        NotificationHelper.showFlashlightNotification();
    }
    private synchronized void disableTorch() {
        // Nothing to release when the torch was never opened or was already turned off.
        if (this.camera == null) {
            return;
        }
        try {
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setFlashMode("off");
                this.camera.setParameters(parameters);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } finally {
            // The finally block always releases the camera and its preview texture and clears the
            // fields, even if turning the flash off threw, so Camera.open() can succeed again.
            NotificationHelper.cancelFlashlightNotification(this.context);

            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
            if (this.previewTexture != null) {
                this.previewTexture.release();
                this.previewTexture = null;
            }
        }

    }
}
