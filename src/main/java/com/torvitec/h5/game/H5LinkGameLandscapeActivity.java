/*
 * Landscape host chosen by GameActivity.launch when isLandscape is true; all behaviour comes from
 * GameActivity.
 */
package com.torvitec.h5.game;

public class H5LinkGameLandscapeActivity extends GameActivity {

}
