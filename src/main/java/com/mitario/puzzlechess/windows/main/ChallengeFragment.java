package com.mitario.puzzlechess.windows.main;

import com.mitario.puzzlechess.custom.CustomFragment;

/**
 * The pages opened from a challenge notification; GAME shows the game MainActivity stored under
 * "gameId".
 */
public class ChallengeFragment extends CustomFragment {
}
