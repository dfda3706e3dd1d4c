/*
 * Picks and runs a ValueAnimator for a view's current state set. Entries are kept in the order
 * they were added; onStateChange takes the first entry whose spec matches, and if that entry
 * differs from the current one it cancels the running animator and starts the new entry's
 * animator. One shared listener clears runningAnimator when that animator ends, and jumpToEnd
 * finishes it at once.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.StateSet;

import java.util.ArrayList;

/**
 * <p>根据 View 状态切换并执行对应属性动画的控制器 </p>
 * <p>容器持有实体类集合，实体类包含{@linkplain StateAnimatorEntry#stateSpec statespec} 和对应的{@linkplain ValueAnimator 属性动画}.</p>
 *
 */
final class StateAnimatorController {

    /**
     * Animator 容器
     */
    private final ArrayList<StateAnimatorEntry> entries = new ArrayList<>();
    /**
     * 当前的StateSpec 实体类
     * 用于和最新的状态比较
     */
    private StateAnimatorEntry currentEntry = null;
    /**
     * 正在运行的animator
     */
    ValueAnimator runningAnimator = null;
    /***
     * 属性动画的执行监听
     */
    private final Animator.AnimatorListener animationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            // The identity check stops the end callback of an animator that is no longer current
            // from clearing the newer one.
            if (runningAnimator == animator) {
                runningAnimator = null;
            }
        }
    };

    /***
     * 容器添加实体类，用于和当前引用判读
     */
    public void addEntry(int[] specs, ValueAnimator animator) {
        StateAnimatorEntry entry = new StateAnimatorEntry(specs, animator);
        animator.addListener(animationListener);
        entries.add(entry);
    }

    void onStateChange(int[] states) {
        int count = entries.size();
        StateAnimatorEntry newStart = null;
        //根据新的状态值来确定变换后的状态是否能适配模型
        for (int i = 0; i < count; i++) {
            StateAnimatorEntry entry = entries.get(i);
            // The first match wins, so the order of addEntry calls sets priority, and a broad spec
            // added early hides the specific ones after it.
            if (StateSet.stateSetMatches(entry.stateSpec, states)) {
                newStart = entry;
                break;
            }
        }
        //如果是同一个状态，则不做任何处理
        if (newStart == currentEntry) {
            return;
        }
        //取消已经运行的动画
        if (currentEntry != null) {
            cancelRunningAnimator();
        }
        //新启动的状态值
        currentEntry = newStart;
        // With no matching entry, the earlier animation has been cancelled and nothing new starts.
        if (newStart != null) {
            startEntry(newStart);
        }
    }

    private void startEntry(StateAnimatorEntry entry) {
        runningAnimator = entry.animator;
        runningAnimator.start();
    }

    private void cancelRunningAnimator() {
        if (runningAnimator != null) {
            runningAnimator.cancel();
            runningAnimator = null;
        }
    }

    /**
     * <p>立即结束动画 </p>
     */
    public void jumpToEnd() {
        if (runningAnimator != null) {
            // end() sets the animator's final values, whereas cancel() stops where it is.
            runningAnimator.end();
            runningAnimator = null;
        }
    }

    /**
     * 状态动画实体类
     */
    static class StateAnimatorEntry {

        final int[] stateSpec;
        final ValueAnimator animator;

        StateAnimatorEntry(int[] specs, ValueAnimator animator) {
            this.stateSpec = specs;
            this.animator = animator;
        }
    }
}
