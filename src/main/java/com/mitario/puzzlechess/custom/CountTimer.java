package com.mitario.puzzlechess.custom;

import android.os.CountDownTimer;

import com.mitario.puzzlechess.util.TextUtil;

/**
 * The game clock. It counts up from a start duration, ticking until maxMs more have passed.
 */
public class CountTimer extends CountDownTimer {

    public interface OnTimeChangeListener {
        void onTimeChanged(String shown, long ms);
    }

    private final long maxMs;
    private final OnTimeChangeListener listener;
    private long startDuration;
    private long passedMs;

    public CountTimer(long maxMs, long tickMs, long startDuration, OnTimeChangeListener listener) {
        super(maxMs, tickMs);
        this.maxMs = maxMs;
        this.listener = listener;
        setStartDuration(startDuration);
    }

    /**
     * The time already passed, in milliseconds, that the next start counts on from.
     */
    public void setStartDuration(long ms) {
        startDuration = ms;
        passedMs = ms;
    }

    /**
     * Whole seconds passed, the start duration included.
     */
    public int getTimePassed() {
        return (int) (passedMs / 1000);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        passedMs = startDuration + maxMs - millisUntilFinished;
        listener.onTimeChanged(TextUtil.formatMinSec(passedMs), passedMs);
    }

    @Override
    public void onFinish() {
        onTick(0);
    }
}
