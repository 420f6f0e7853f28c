package com.mitario.puzzlechess.custom;

import android.view.ViewGroup;

import com.mitario.puzzlechess.MyFragment;
import com.mitario.puzzlechess.windows.main.GameWindow;
import com.mitario.puzzlechess.windows.main.HelpWindow;
import com.mitario.puzzlechess.windows.main.LevelWindow;
import com.mitario.puzzlechess.windows.main.ListPlayedWindow;
import com.mitario.puzzlechess.windows.main.SettingsWindow;

/**
 * A fragment of pages, starting on GAME: each time a page opens, a new CustomWindow of that page
 * fills it in.
 */
public class CustomFragment extends MyFragment<MyFragment.Window> {
    // set from MyFragment's constructor too, so neither field has an initializer
    private CustomWindow nextWindow;
    private CustomWindow windowOnScreen;

    @Override
    public Window getInitialSelectedWindow() {
        return Window.GAME;
    }

    @Override
    protected void preconfigureForState(Window state) {
        switch (state) {
            case GAME:
                nextWindow = new GameWindow(this, state);
                break;
            case LEVELS:
                nextWindow = new LevelWindow(this);
                break;
            case SETTINGS:
                nextWindow = new SettingsWindow(this, Window.GAME);
                break;
            case HISTORY:
            case CHALLENGE_GAMES:
                nextWindow = new ListPlayedWindow(this, Window.GAME);
                break;
            case HELP:
                nextWindow = new HelpWindow(this);
                break;
            default:
                throw new IllegalArgumentException("No window for page " + state);
        }
    }

    @Override
    protected void stateChanging(Window oldState, Window newState) {
    }

    @Override
    protected int getLayoutResourceForState(Window state) {
        return nextWindow.getLayoutId();
    }

    /**
     * The page that is left is paused before the new one is filled in.
     */
    @Override
    protected void configureForCustomWindow(Window state, ViewGroup contentWindow) {
        if (windowOnScreen != null) {
            windowOnScreen.onPause();
        }
        windowOnScreen = nextWindow;
        windowOnScreen.configureForPageState(contentWindow, getActivity().getLayoutInflater(), getResources());
    }

    @Override
    public boolean currentPageGoBack() {
        return windowOnScreen != null && windowOnScreen.currentPageGoBack();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (windowOnScreen != null) {
            windowOnScreen.onPause();
        }
    }

    /**
     * Resuming fills the page on screen in again; a page that was paused then gets its onResume.
     */
    @Override
    public void onResume() {
        boolean wasOnScreen = windowOnScreen != null;
        super.onResume();
        if (wasOnScreen) {
            windowOnScreen.onResume();
        }
    }
}
