/*
 * Shows two animated note images that take turns playing an animation while the view is started.
 * initViews inflates the layout and binds both ImageViews. start() is guarded by the playing flag,
 * loads one Animation per note and runs a CountDownTimer whose ticks alternate between the notes.
 * stop() cancels the timer, clears both animations, hides the notes and lets start() run again.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mx.welvilor.App;
import com.next.innovation.takatak.lite.R;

public class MusicNoteView extends RelativeLayout {
    ImageView noteOne;
    ImageView noteTwo;
    CountDownTimer timer;

    long tickCount = 0;

    public MusicNoteView(Context context) {
        super(context);
        initViews();
    }

    public MusicNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MusicNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.view_music_note, this);
        noteOne = findViewById(R.id.iv_note_1);
        noteTwo = findViewById(R.id.iv_note_2);
    }

    /**
     * Set by start() and cleared only by stop(), so a second start() while playing returns early
     * and never creates a second timer.
     */
    boolean playing = false;

    public void start() {
        if (playing == true) {
            return;
        }

        playing = true;

        // Each note gets its own Animation instance, so starting one note does not restart the
        // other note's running animation.
        Animation anim1 = AnimationUtils.loadAnimation(App.getApp(), R.anim.anim_music_note);
        Animation anim2 = AnimationUtils.loadAnimation(App.getApp(), R.anim.anim_music_note);

        // Reset so that after a restart the first tick again gives 1, an odd count, and animates
        // noteTwo first.
        tickCount = 0;

        // Alternates the two notes every two seconds
        timer = new CountDownTimer(Long.MAX_VALUE, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tickCount++;
                // The parity of the tick count picks the note: tick 1 animates noteTwo, tick 2
                // noteOne, tick 3 noteTwo again.
                if (tickCount % 2 == 0) {
                    noteOne.setVisibility(VISIBLE);
                    noteOne.startAnimation(anim1);
                }

                if (tickCount % 2 == 1) {
                    noteTwo.setVisibility(VISIBLE);
                    noteTwo.startAnimation(anim2);
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    public void stop() {
        playing = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        noteOne.clearAnimation();
        noteOne.setVisibility(GONE);
        noteTwo.clearAnimation();
        noteTwo.setVisibility(GONE);
    }
}
