package com.torvitec.h5.game;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Keeps accessibility services away from the game: the views send no accessibility events and
 * perform no actions asked of them, so a service can neither read nor drive the game.
 */
public class GameAccessibilityDelegate extends View.AccessibilityDelegate {

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
    }

    @Override
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        return false;
    }
}
