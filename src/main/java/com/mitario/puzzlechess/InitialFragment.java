package com.mitario.puzzlechess;

import android.app.Fragment;
import android.view.View;

import java.util.HashMap;

/**
 * The fragment the activity keeps its state in, and the base of every page fragment: a map of
 * values that the pages hand each other.
 */
public class InitialFragment extends Fragment {
    private final HashMap<String, Object> state = new HashMap<>();

    /**
     * The app runs no request that the back button must wait for.
     */
    public boolean isRequestInProgress() {
        return false;
    }

    public void putState(String key, Object value) {
        state.put(key, value);
    }

    public boolean getStateAsBoolean(String key, boolean defaultValue) {
        Object value = state.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public Integer getStateAsInteger(String key, Integer defaultValue) {
        Object value = state.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public void clearAllState() {
        state.clear();
    }

    protected View findViewById(int id) {
        return getActivity() == null ? null : getActivity().findViewById(id);
    }

    public MyActivity getActivityOnScreen() {
        return MyActivity.mActivity;
    }
}
