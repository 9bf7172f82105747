package com.nineoldandroids.animator;

import java.util.ArrayList;

/**
 * Base for animators. It holds the listener list and the copy logic; running state comes from
 * isRunningImpl.
 */
public abstract class AnimatorBase implements Cloneable {
    /**
     * Null whenever no listener is registered. It is created on the first add and dropped after
     * the last removal.
     */
    ArrayList<AnimatorListener> listeners = null;

    public interface AnimatorListener {
        public void onAnimationStart(AnimatorBase animation);
        public void onAnimationEnd(AnimatorBase animation);
        public void onAnimationCancel(AnimatorBase animation);
        public void onAnimationRepeat(AnimatorBase animation);
    }

    @Override
    public Object clone() {
        return copyAnimator();
    }

    /**
     * Returns whether the animation is running, as reported by {@link #isRunningImpl()}.
     *
     * @return <code>true</code> if the animation is running, <code>false</code> else.
     */
    public boolean isRunning() {
        return isRunningImpl();
    }

    public void start() {
        // Do nothing in the base class
    }

    /**
     * Ends the animation.
     */
    public void end() {
        // Do nothing in the base class
    }

    /**
     * Cancels the animation.
     */
    public void cancel() {
        // Do nothing in the base class
    }

    /**
     * Adds a listener to the set of listeners that are sent events through the life of an
     * animation, such as start, repeat, and end.
     *
     * @param listener the listener to be added to the current set of listeners for this animation.
     */
    public void addListener(AnimatorListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<AnimatorListener>();
        }
        // Duplicates are kept: a listener added twice is stored twice and needs two removals.
        listeners.add(listener);
    }

    /**
     * Removes a listener from the set listening to this animation.
     *
     * @param listener the listener to be removed from the current set of listeners for this
     *                 animation.
     */
    public void removeListener(AnimatorListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
        if (listeners.size() == 0) {
            listeners = null;
        }
    }

    /**
     * Gets the set of {@link AnimatorListener} objects that are currently
     * listening for events on this animator.
     *
     * @return ArrayList<AnimatorListener> The set of listeners.
     */
    public ArrayList<AnimatorListener> getListeners() {
        // Returns the live list, or null when none are registered, so callers must check for null.
        return listeners;
    }

    /**
     * Shallow copy from Object.clone with a fresh list holding the same listener objects. Adding
     * or removing listeners on one copy does not affect the other.
     */
    public AnimatorBase copyAnimator() {
        AnimatorBase anim = null;
        try {
            anim = (AnimatorBase) super.clone();
            if (listeners != null) {
                ArrayList<AnimatorListener> oldListeners = listeners;
                anim.listeners = new ArrayList<AnimatorListener>();
                int numListeners = oldListeners.size();
                for (int i = 0; i < numListeners; ++i) {
                    anim.listeners.add(oldListeners.get(i));
                }
            }
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here.
            throw new AssertionError();
        }
        return anim;
    }

    public abstract boolean isRunningImpl();
}
