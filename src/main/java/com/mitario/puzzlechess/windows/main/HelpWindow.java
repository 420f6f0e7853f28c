/*
 * Help page: shows the activity_help layout under the launcher icon and builds nothing for any
 * page state. A back press switches to the GAME page, shifting from the top.
 */
package com.mitario.puzzlechess.windows.main;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mitario.puzzlechess.MyFragment;
import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.custom.CustomWindow;

/**
 * How to play; its text is in the layout.
 */
public class HelpWindow extends CustomWindow {

    public HelpWindow(MyFragment fragment) {
        super(fragment, R.layout.activity_help, R.drawable.ic_launcher);
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(MyFragment.Window.GAME, MyFragment.ShiftStyle.SHIFT_FROM_TOP);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup myView, LayoutInflater inflater, Resources resources) {
    }
}
