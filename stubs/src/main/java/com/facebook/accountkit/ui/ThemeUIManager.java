// Stand-in for Account Kit's ThemeUIManager (com.facebook.accountkit, discontinued): the theme the
// phone screens use.
package com.facebook.accountkit.ui;

public class ThemeUIManager {

    private final int themeId;

    public ThemeUIManager(int themeId) {
        this.themeId = themeId;
    }

    public int getThemeId() {
        return themeId;
    }
}
