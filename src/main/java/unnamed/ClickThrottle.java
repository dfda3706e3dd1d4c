/*
 * Shared, process-wide throttle that turns away repeated clicks inside a time window, keeping a
 * single last-accepted time.
 */
package unnamed;

/**
 * 点击节流工具
 */
public class ClickThrottle {

    private long lastClickTime = 0;


    static class SingletonHolder {
        private static final ClickThrottle INSTANCE = new ClickThrottle();
    }

    private ClickThrottle() {

    }

    public static synchronized ClickThrottle getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean tryAcquire() {
        return this.tryAcquire(500);
    }

    public boolean tryAcquire(long milles) {

        long now = System.currentTimeMillis();
        boolean time = false;

        // Accepts and records now only when more than milles have passed; abs also passes a clock
        // moved back past the window, e.g. last 1000, now 1400, window 500 gives false.
        if (Math.abs(now - lastClickTime) > milles) {
            time = true;
            lastClickTime = now;
        }
        return time;
    }


    public boolean isIdle() {
        return isIdle(500);
    }

    /**
     * Unlike tryAcquire, this only checks and never records the time.
     */
    public boolean isIdle(long milles) {

        long now = System.currentTimeMillis();
        boolean time = false;

        // 为-1、超过指定的时间或当前时间早于上次点击时间时为true
        if (lastClickTime == -1 || now - lastClickTime > milles
                || now - lastClickTime < 0) {
            time = true;
        }

        return time;

    }

}
