/*
 * Checks that a cloned animator keeps its own listener list, so that additions to the copy and
 * removals from the original each stay on their own side.
 */
package com.nineoldandroids.animator;

import static org.junit.Assert.*;

import org.junit.Test;

public class AnimatorBaseTest {

    /**
     * Always reports running, so the test can check that the clone answers isRunning as well.
     */
    static class Animator extends AnimatorBase {
        @Override
        public boolean isRunningImpl() {
            return true;
        }
    }

    static class Listener implements AnimatorBase.AnimatorListener {
        public void onAnimationStart(AnimatorBase animation) {}
        public void onAnimationEnd(AnimatorBase animation) {}
        public void onAnimationCancel(AnimatorBase animation) {}
        public void onAnimationRepeat(AnimatorBase animation) {}
    }

    @Test
    public void cloneHasItsOwnListenerList() {
        Animator animator = new Animator();
        Listener first = new Listener();
        Listener second = new Listener();
        animator.addListener(first);
        // The same listener added twice counts twice, which is why removing it takes two calls.
        animator.addListener(first);
        AnimatorBase copy = (AnimatorBase) animator.clone();
        copy.addListener(second);

        assertEquals(2, animator.getListeners().size());
        assertEquals(3, copy.getListeners().size());
        assertTrue(copy.isRunning());

        animator.removeListener(first);
        assertEquals(1, animator.getListeners().size());
        animator.removeListener(first);
        // Once the last listener is gone, the list is reported as null, not as empty.
        assertNull(animator.getListeners());
        assertEquals(3, copy.getListeners().size());
    }
}
