/*
 * Puts a target view into full screen by walking from it up to a root. Along the way it makes the
 * target and each ancestor match their parent, zeroes margins and the ancestors' padding, and
 * hides the siblings. A FullscreenToken records everything changed, along with the system UI
 * visibility or window flag and the requested orientation, and exit restores all of it from that
 * token. Views met in the walk that implement FullScreenObserver are told on entry and exit. While
 * system UI control is enabled, a Handler may re-hide the bars after a minimum interval, and
 * subclasses follow enable and show changes through the protected hooks.
 */
package com.garlavo.media.control.assist;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.garlavo.media.control.compat.SystemUiCompat;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Manager for manage full screen control.
 * <p/>
 */
public class FullScreenManager {
    /**
     * Implemented by views in the walked hierarchy; called with true as they are found during
     * entry and with false on exit.
     */
    public interface FullScreenObserver {
        void onFullScreenChanged(boolean fullScreen);
    }

    /**
     * Exists only while in full screen; isFullScreen tests for it. Its lists are created lazily,
     * so null means nothing of that kind was changed.
     */
    private static final class FullscreenToken {
        private Integer screenOrientationToken;
        private Integer systemUiToken;
        private LinkedList<LayoutToken> layoutTokens;
        private LinkedList<View> visibleTokens;
        private LinkedList<View> invisibleTokens;
        private LinkedList<FullScreenObserver> fullScreenObserverTokens;

        private void destroy() {
            screenOrientationToken = null;
            layoutTokens = null;
            visibleTokens = null;
            invisibleTokens = null;
            fullScreenObserverTokens = null;
        }
    }

    /**
     * Saved layout state of one view. Width and height default to -1 (match parent) and margins to
     * 0, the very values that trigger no change, so restoring a token made for another reason
     * writes back what the view already had.
     */
    private static class LayoutToken {
        public final View view;
        public int width;
        public int height;
        public int leftPadding;
        public int topPadding;
        public int rightPadding;
        public int bottomPadding;
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;

        public LayoutToken(View view) {
            this.view = view;
            this.width = this.height = -1;
            this.leftPadding = view.getPaddingLeft();
            this.topPadding = view.getPaddingTop();
            this.rightPadding = view.getPaddingRight();
            this.bottomPadding = view.getPaddingBottom();
        }
    }

    /**
     * Minimum time in milliseconds between the bars appearing and a scheduled hide.
     */
    private static final long MIN_HIDE_SYSTEM_UI_INTERVAL = 1000L;
    private static final int MESSAGE_HIDE_SYSTEM_UI = 1;

    private final View mTarget;
    private final View mRoot;
    /**
     * -1 means no orientation is requested on entry and the current one is kept.
     */
    private int mFullScreenOrientation;
    private boolean mFullScreenSystemUiSupported;
    /**
     * Last known bar visibility; hooks and timing react only when this flips.
     */
    private boolean mFullScreenSystemUiShown;
    private boolean mFullScreenSystemUiEnabled;
    /**
     * Animation-clock time at which the bars last became shown, used to size the delayed hide.
     */
    private long mFullScreenSystemUiShownTimeMillis;
    /**
     * Created on first need and reused; it handles only MESSAGE_HIDE_SYSTEM_UI.
     */
    private Handler mFullScreenSystemUiHandler;
    private FullscreenToken mFullscreenToken;

    public FullScreenManager(View target) throws NullPointerException {
        this(target, null);
    }

    /**
     * A null root means the target's root view, taken at the moment full screen is entered.
     */
    public FullScreenManager(View target, View root) throws NullPointerException {
        if (target == null) {
            throw new NullPointerException("Target cannot be null.");
        }
        mTarget = target;
        mRoot = root;
        mFullScreenOrientation = -1;
        // Visibility changes coming from the system go through with delayHide true, so they may
        // schedule a re-hide and fire the hooks.
        SystemUiCompat.setOnSystemUiVisibilityChangeListener(target, new SystemUiCompat.OnSystemUiVisibilityChangeListenerCompat() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                FullScreenManager.this.onSystemUiVisibilityChange(visibility, true);
            }
        });
    }

    /**
     * Ignores hasFocus and reports the current bar state through a hook on every call, even if it
     * did not change.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (SystemUiCompat.isSystemUIShown(SystemUiCompat.getSystemUiVisibility(mTarget))) {
            onFullScreenSystemUiShown();
        } else {
            onFullScreenSystemUiHidden();
        }
    }

    /**
     * Does nothing when already in the requested state. After switching, system UI control is
     * enabled only if it is supported and full screen is now on.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen != isFullScreen()) {
            if (fullScreen) {
                enterFullScreen();
            } else {
                exitFullScreen();
            }
            setFullScreenSystemUiEnabled(mFullScreenSystemUiSupported, fullScreen);
        }
    }

    public void setFullScreenOrientation(int screenOrientation) {
        mFullScreenOrientation = screenOrientation;
    }

    public void setFullScreenSystemUiSupported(boolean supported) {
        // Support also needs the platform's capability, so passing true can still leave it off.
        mFullScreenSystemUiSupported = supported && SystemUiCompat.isSystemUiSupported();
        setFullScreenSystemUiEnabled(mFullScreenSystemUiSupported, isFullScreen());
        if (mFullScreenSystemUiSupported) {
            // Records the current bar state with delayHide false. This updates
            // mFullScreenSystemUiShown without scheduling a hide or firing the shown/hidden hooks.
            onSystemUiVisibilityChange(SystemUiCompat.getSystemUiVisibility(mTarget), false);
        }
    }

    public void setFullScreenSystemUiShown(boolean show) {
        // Ignored unless system UI control is enabled, that is, supported and in full screen.
        if (isFullScreenSystemUiEnabled()) {
            if (show) {
                setSystemUiVisibility(SystemUiCompat.SYSTEM_UI_SHOW_FULL_SCREEN);
            } else {
                setSystemUiVisibility(SystemUiCompat.SYSTEM_UI_HIDE_FULL_SCREEN);
            }
        }
    }

    public boolean isFullScreen() {
        return mFullscreenToken != null;
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mFullScreenSystemUiEnabled;
    }

    protected void onFullScreenSystemUiEnabled() {
    }

    protected void onFullScreenSystemUiDisabled() {
    }

    protected void onFullScreenSystemUiShown() {
    }

    protected void onFullScreenSystemUiHidden() {
    }

    private void enterFullScreen() {
        if (!isFullScreen()) {
            if (mFullscreenToken != null) {
                mFullscreenToken.destroy();
            } else {
                // The token must exist before updateScreen, which writes the saved system UI and
                // orientation into it.
                mFullscreenToken = new FullscreenToken();
            }
            updateScreen(true);
            enterFullScreen(mTarget, mRoot != null ? mRoot : mTarget.getRootView(), false);
        }
    }

    /**
     * Recursive step. Each level saves and changes the current view's layout, hides its siblings,
     * then repeats with the parent. It stops when the parent is the root or is not a ViewGroup.
     * child is false only for the target, so the target keeps its padding.
     */
    private void enterFullScreen(View target, View root, boolean child) {
        if (target != null) {
            FullscreenToken token = mFullscreenToken;
            android.view.ViewGroup.LayoutParams lp = target.getLayoutParams();
            if (lp != null) {
                LayoutToken layoutToken = null;
                // Size, margin and padding share one LayoutToken, so each view adds at most one
                // entry, and only if something was actually changed.
                layoutToken = processSize(target, lp, layoutToken);
                layoutToken = processMargin(target, lp, layoutToken);
                if (child) {
                    layoutToken = processPadding(target, layoutToken);
                }
                if (layoutToken != null) {
                    if (token.layoutTokens == null) {
                        token.layoutTokens = new LinkedList<LayoutToken>();
                    }
                    token.layoutTokens.add(layoutToken);
                }
            }
            ViewParent viewParent = target.getParent();
            // Reaching the root ends the walk: the root's own children and the root itself are
            // left untouched.
            if (viewParent != root && viewParent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) viewParent;
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child_ = viewGroup.getChildAt(i);
                    // Observers are checked before the target is skipped, so the target itself can
                    // be an observer; it is notified at once with true.
                    if (child_ instanceof FullScreenObserver) {
                        addFullScreenObserver(token, (FullScreenObserver) child_);
                    }
                    if (child_ == target) {
                        continue;
                    }
                    // VISIBLE and INVISIBLE siblings both become GONE but go into separate lists,
                    // so exit restores each one's exact previous visibility. Already GONE siblings
                    // are not recorded and stay as they are.
                    switch (child_.getVisibility()) {
                        case View.VISIBLE:
                            child_.setVisibility(View.GONE);
                            if (token.visibleTokens == null) {
                                token.visibleTokens = new LinkedList<View>();
                            }
                            token.visibleTokens.add(child_);
                            break;
                        case View.INVISIBLE:
                            child_.setVisibility(View.GONE);
                            if (token.invisibleTokens == null) {
                                token.invisibleTokens = new LinkedList<View>();
                            }
                            token.invisibleTokens.add(child_);
                            break;
                        case View.GONE:
                            break;
                    }


                }
                enterFullScreen(viewGroup, root, true);
            } else {
                // After the walk, one layout request is made from the topmost changed view below
                // the root.
                target.requestLayout();
            }
        }
    }

    private void exitFullScreen() {
        if (isFullScreen()) {
            FullscreenToken token = mFullscreenToken;
            if (token != null) {
                // Screen state is restored first, while the token still holds the saved system UI
                // and orientation.
                updateScreen(false);
                if (token.layoutTokens != null) {
                    for (LayoutToken layoutToken : token.layoutTokens) {
                        final View v = layoutToken.view;
                        // The saved padding is the view's padding when its token was created, so
                        // views whose padding was kept get the same padding back.
                        v.setPadding(layoutToken.leftPadding, layoutToken.topPadding, layoutToken.rightPadding, layoutToken.bottomPadding);
                        // Restores the width, height and margins from the token; for views whose
                        // size was not changed this writes back -1 and margins of 0.
                        android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
                        if (lp != null) {
                            lp.width = layoutToken.width;
                            lp.height = layoutToken.height;
                            if (lp instanceof MarginLayoutParams) {
                                MarginLayoutParams mlp = (MarginLayoutParams) lp;
                                mlp.topMargin = layoutToken.topMargin;
                                mlp.leftMargin = layoutToken.leftMargin;
                                mlp.rightMargin = layoutToken.rightMargin;
                                mlp.bottomMargin = layoutToken.bottomMargin;
                            }
                        }
                    }
                }
                if (token.visibleTokens != null) {
                    for (View view : token.visibleTokens) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
                if (token.invisibleTokens != null) {
                    for (View view : token.invisibleTokens) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
                // Observers get false and the list is emptied before the token is discarded.
                removeFullScreenObserver(token);
                token.destroy();
                // Clearing the token is what makes isFullScreen report false.
                mFullscreenToken = null;
            }
        }
    }

    /**
     * On entry, if system UI control is supported, it saves the current visibility and hides the
     * bars; otherwise it sets the window's FLAG_FULLSCREEN. On exit, a saved visibility means the
     * first path was used, so that path is undone even if support has changed since.
     */
    private void updateScreen(boolean enterFullScreen) {
        Activity activity = getActivity(mTarget);
        if (enterFullScreen) {
            if (mFullScreenSystemUiSupported) {
                // Saved only on this path; its presence on exit selects how to restore.
                mFullscreenToken.systemUiToken = SystemUiCompat.getSystemUiVisibility(mTarget);
                setSystemUiVisibility(SystemUiCompat.SYSTEM_UI_HIDE_FULL_SCREEN);
            } else if (activity != null) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (activity != null) {
                int screenOrientation = mFullScreenOrientation;
                if (screenOrientation != -1) {
                    int currentOrientation = activity.getRequestedOrientation();
                    // The previous requested orientation is saved only when a full-screen
                    // orientation was set, and it is changed only if it differs.
                    mFullscreenToken.screenOrientationToken = currentOrientation;
                    if (currentOrientation != screenOrientation) {
                        activity.setRequestedOrientation(screenOrientation);
                    }
                }
            }
        } else {
            Integer systemUiToken = mFullscreenToken.systemUiToken;
            if (systemUiToken != null) {
                setSystemUiVisibility(systemUiToken);
            } else if (activity != null) {
                // setFlags with value 0 and mask FLAG_FULLSCREEN clears just that flag.
                activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (activity != null) {
                Integer fullscreenToken = mFullscreenToken.screenOrientationToken;
                // Only an orientation saved on entry is put back; otherwise the orientation is
                // left alone.
                if (fullscreenToken != null) {
                    int currentOrientation = activity.getRequestedOrientation();
                    int screenOrientation = fullscreenToken;
                    if (fullscreenToken != currentOrientation) {
                        activity.setRequestedOrientation(screenOrientation);
                    }
                }
            }
        }
    }

    private void addFullScreenObserver(FullscreenToken token, FullScreenObserver observer) {
        if (token.fullScreenObserverTokens == null) {
            token.fullScreenObserverTokens = new LinkedList<FullScreenObserver>();
        }
        token.fullScreenObserverTokens.add(observer);
        observer.onFullScreenChanged(true);
    }

    private void removeFullScreenObserver(FullscreenToken token) {
        if (token.fullScreenObserverTokens != null) {
            for (Iterator<FullScreenObserver> iterator = token.fullScreenObserverTokens.iterator(); iterator.hasNext(); ) {
                FullScreenObserver observer = iterator.next();
                observer.onFullScreenChanged(false);
                iterator.remove();
            }
        }
    }

    /**
     * Enabled means supported and in full screen. The hooks fire only when that combined value
     * flips.
     */
    private void setFullScreenSystemUiEnabled(boolean supported, boolean fullScreen) {
        boolean enabled = supported && fullScreen;
        if (mFullScreenSystemUiEnabled != enabled) {
            mFullScreenSystemUiEnabled = enabled;
            if (enabled) {
                onFullScreenSystemUiEnabled();
            } else {
                onFullScreenSystemUiDisabled();
            }
        }
    }

    private void setSystemUiVisibility(int visibility) {
        Handler handler = mFullScreenSystemUiHandler;
        if (handler != null) {
            // Any explicit visibility change cancels a pending delayed hide, so an older message
            // cannot override it.
            handler.removeMessages(MESSAGE_HIDE_SYSTEM_UI);
        }
        SystemUiCompat.setSystemUiVisibility(mTarget, visibility);
    }

    /**
     * Acts only when the bars' shown state flips. A pending hide is always cancelled, and the
     * hooks fire only with delayHide and control enabled.
     */
    private void onSystemUiVisibilityChange(int currentVisibility, boolean delayHide) {
        boolean uiShown = SystemUiCompat.isSystemUIShown(currentVisibility);
        if (mFullScreenSystemUiShown != uiShown) {
            mFullScreenSystemUiShown = uiShown;
            if (uiShown) {
                mFullScreenSystemUiShownTimeMillis = AnimationUtils.currentAnimationTimeMillis();
            }
            Handler handler = mFullScreenSystemUiHandler;
            if (handler != null) {
                handler.removeMessages(MESSAGE_HIDE_SYSTEM_UI);
            }
            if (delayHide && isFullScreenSystemUiEnabled()) {
                if (!uiShown) {
                    // Example: bars shown at t=0 and reported hidden at t=400 gives delta 400, so
                    // the hide message is posted 600 ms later, at about t=1000.
                    long delta = AnimationUtils.currentAnimationTimeMillis() - mFullScreenSystemUiShownTimeMillis;
                    if (delta < MIN_HIDE_SYSTEM_UI_INTERVAL) {
                        if (handler == null) {
                            handler = new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    boolean handled;
                                    if (msg.what == MESSAGE_HIDE_SYSTEM_UI) {
                                        setSystemUiVisibility(SystemUiCompat.SYSTEM_UI_HIDE_FULL_SCREEN);
                                        handled = true;
                                    } else {
                                        handled = false;
                                    }
                                    return handled;
                                }
                            });
                            mFullScreenSystemUiHandler = handler;
                        }
                        // Math.max keeps the delay from going below zero.
                        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_SYSTEM_UI, Math.max(MIN_HIDE_SYSTEM_UI_INTERVAL - delta, 0L));
                    }
                }
                if (uiShown) {
                    onFullScreenSystemUiShown();
                } else {
                    onFullScreenSystemUiHidden();
                }
            }
        }
    }

    /**
     * Used only for ancestors. Non-zero padding is recorded and cleared; zero padding creates no
     * token.
     */
    private static LayoutToken processPadding(View target, LayoutToken token) {
        final int topPadding = target.getPaddingTop();
        final int leftPadding = target.getPaddingLeft();
        final int rightPadding = target.getPaddingRight();
        final int bottomPadding = target.getPaddingBottom();
        if (topPadding != 0 || leftPadding != 0 || rightPadding != 0 || bottomPadding != 0) {
            if (token == null) {
                token = new LayoutToken(target);
            }
            token.topPadding = topPadding;
            token.leftPadding = leftPadding;
            token.rightPadding = rightPadding;
            token.bottomPadding = bottomPadding;
            target.setPadding(0, 0, 0, 0);
        }
        return token;
    }

    /**
     * -1 is match parent. If either dimension differs, both are saved and both set to -1. Example:
     * width 300, height -2 gives a token of 300/-2 and params of -1/-1.
     */
    private LayoutToken processSize(View target, android.view.ViewGroup.LayoutParams lp, LayoutToken token) {
        int width = lp.width;
        int height = lp.height;
        if ((width != -1 || height != -1)) {
            if (token == null) {
                token = new LayoutToken(target);
            }
            token.width = width;
            token.height = height;
            lp.width = -1;
            lp.height = -1;
        }
        return token;
    }

    /**
     * Only MarginLayoutParams carry margins. Non-zero margins are saved, then all four are set to
     * 0.
     */
    private static LayoutToken processMargin(View target, android.view.ViewGroup.LayoutParams lp, LayoutToken token) {
        if (lp instanceof MarginLayoutParams) {
            MarginLayoutParams mlp = (MarginLayoutParams) lp;
            if (mlp.topMargin != 0 || mlp.leftMargin != 0 || mlp.rightMargin != 0 || mlp.bottomMargin != 0) {
                if (token == null) {
                    token = new LayoutToken(target);
                }
                token.topMargin = mlp.topMargin;
                token.leftMargin = mlp.leftMargin;
                token.rightMargin = mlp.rightMargin;
                token.bottomMargin = mlp.bottomMargin;
                mlp.topMargin = 0;
                mlp.leftMargin = 0;
                mlp.rightMargin = 0;
                mlp.bottomMargin = 0;
            }
        }
        return token;
    }

    /**
     * Returns an Activity only if the view's context is itself one. Any other context gives null,
     * so the window flag and orientation steps are skipped.
     */
    private static Activity getActivity(View target) {
        if (target != null) {
            Context context = target.getContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return null;
    }
}
