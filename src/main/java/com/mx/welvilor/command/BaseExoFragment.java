/*
 * Tracks whether a fragment is both resumed and marked visible to the user, and reports each
 * change to the PlayerManager singleton, which is also told of the fragment in onCreate and again
 * in onDestroy. onResume and onPause feed the resumed state, and setUserVisibleHint feeds the
 * visibility flag, into the inner VisibilityTracker, which reports through notifyVisibility.
 * Subclasses can opt into a transparent status bar and name a view that gets top padding, applied
 * once the activity is created.
 */
package com.mx.welvilor.command;

import android.os.Bundle;
import android.view.View;

import com.mx.welvilor.fragment.FromStackFragment;
import com.mx.welvilor.player.PlayerManager;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.utils.StatusBarUtil;

public class BaseExoFragment extends FromStackFragment {
    private VisibilityTracker visibilityTracker = new VisibilityTracker();

    private void notifyVisibility(boolean visible) {
        PlayerManager.getInstance().onFragmentVisibilityChanged(this, visible);
    }

    protected boolean isTransparentStatus() {
        return false;
    }

    protected View getPaddingTarget() {
        return null;
    }

    /**
     * Does nothing if the activity is gone. In transparent mode the target's top padding becomes
     * the status bar height, with 24dp in pixels passed as the second argument. Otherwise all
     * padding is set to zero. Both branches also zero any left, right and bottom padding the
     * target had.
     */
    protected void updateStatusBarPadding() {
        if (!ScreenUtils2.isActivityAlive(getActivity())) {
            return;
        }
        if (isTransparentStatus()) {
            StatusBarUtil.makeStatusBarTransparent(getActivity());
            View target = getPaddingTarget();
            if (target != null) {
                target.setPadding(0, ScreenUtils2.getStatusBarHeight(getActivity(), ScreenUtils2.dpToPx(24.0F)),
                        0, 0);
            }
        } else {
            View target = getPaddingTarget();
            if (target != null) {
                target.setPadding(0, 0,
                        0, 0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateStatusBarPadding();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerManager.getInstance().registerFragment(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The old hint must be read before super changes it; read afterwards it would always equal
        // the new value and the tracker would never see a change.
        boolean oldVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        visibilityTracker.updateVisible(isVisibleToUser, oldVisible);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayerManager.getInstance().onFragmentDestroyed(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        visibilityTracker.hide();
    }

    @Override
    public void onResume() {
        super.onResume();
        visibilityTracker.show();
    }

    /**
     * Combines the shown state with the visibility flag and reports changes to the player manager.
     */
    private class VisibilityTracker {
        /**
         * shown follows onResume/onPause. enabled mirrors the last user-visible hint and starts
         * true, so a fragment that never receives a hint still reports on resume and pause.
         */
        private boolean shown = false;
        private boolean enabled = true;

        public void hide() {
            shown = false;
            if (enabled) {
                notifyVisibility(false);
            }
        }

        public void show() {
            shown = true;
            if (enabled) {
                notifyVisibility(true);
            }
        }

        /**
         * Acts only on a real change of hint and reports it only while shown. For example, a
         * paused fragment whose hint goes from true to false just stores enabled=false, and the
         * following onResume then reports nothing.
         */
        public void updateVisible(boolean visible, boolean oldVisible) {
            if (oldVisible != visible) {
                enabled = visible;
                if (shown) {
                    notifyVisibility(visible);
                }
            }
        }
    }
}
