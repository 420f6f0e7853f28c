package com.mitario.puzzlechess.custom;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mitario.puzzlechess.MyFragment;

/**
 * One page of a CustomFragment: its layout, and the code that fills it in.
 */
public abstract class CustomWindow {
    protected MyFragment fragment;
    private final int layoutId;

    /**
     * iconId names the page's icon; no page shows it here.
     */
    public CustomWindow(MyFragment fragment, int layoutId, int iconId) {
        this.fragment = fragment;
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public abstract void configureForPageState(ViewGroup myView, LayoutInflater inflater, Resources resources);

    /**
     * True when the page handled the back button itself.
     */
    public boolean currentPageGoBack() {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public String getString(int id) {
        return fragment.getString(id);
    }
}
