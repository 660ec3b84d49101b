/*
 * Portrait host chosen by GameActivity.launch for every other game; adds nothing to GameActivity.
 */
package com.torvitec.h5.game;

public class H5LinkGamePortraitActivity extends GameActivity {

}
