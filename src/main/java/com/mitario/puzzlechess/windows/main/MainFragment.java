package com.mitario.puzzlechess.windows.main;

import com.mitario.puzzlechess.custom.CustomFragment;

/**
 * The pages MainActivity opens on start.
 */
public class MainFragment extends CustomFragment {
}
