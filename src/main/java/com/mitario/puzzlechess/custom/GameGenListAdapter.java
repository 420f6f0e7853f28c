/*
 * Binds a growing list of games to RecyclerView rows, formatting each game's date, board size,
 * piece count, points, tries and star rating into two text views. Paging is driven from binding:
 * when the last row is bound, a posted task passes the last game to the OnEndOfListListener, and
 * new games come back through addGames, which appends them and reports the insertion. The list
 * passed in is the one that is read and grown.
 */
package com.mitario.puzzlechess.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitario.puzzlechess.MyFragment;
import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.Game;
import com.mitario.puzzlechess.util.TextUtil;

import java.util.ArrayList;

/**
 * One row per game; binding the last row asks the listener for the next page.
 */
public class GameGenListAdapter extends RecyclerView.Adapter<GameGenListAdapter.GameHolder> {

    public interface OnEndOfListListener {
        void addResults(Game lastItem);
    }

    static class GameHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView details;

        /**
         * Looks up the two text views once per row view, so rebinding does not search for them
         * again.
         */
        GameHolder(View row) {
            super(row);
            title = row.findViewById(R.id.game_title);
            details = row.findViewById(R.id.game_details);
        }
    }

    private final ArrayList<Game> games;
    private final MyFragment fragment;
    private final OnEndOfListListener listener;

    /**
     * playPageName is the page a tapped game is played on; the list's window opens it.
     */
    public GameGenListAdapter(ArrayList<Game> games, MyFragment fragment, Enum playPageName, OnEndOfListListener listener) {
        this.games = games;
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public GameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GameHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_game, parent, false));
    }

    @Override
    public void onBindViewHolder(GameHolder holder, int position) {
        final Game game = games.get(position);
        String stars = "";
        // Five stars, filled up to and including index getRate(): a rate of 2 fills three stars
        // and leaves two empty.
        for (int star = 0; star < 5; star++) {
            stars += star <= game.getRate() ? "\u2605" : "\u2606";
        }
        holder.title.setText(String.format(fragment.getString(R.string.game_row_title), TextUtil.getDateAsStringDashes(game.getCreated()),
                game.getBoardSize(), game.getBoardSize(), game.getPiecesCounter()));
        holder.details.setText(String.format(fragment.getString(R.string.game_row_details), game.getPoints(), game.getUserPoints(),
                game.getTries(), stars));
        if (position == games.size() - 1) {
            // the next page is added after this layout pass, once for each last game
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the request if games were appended before the task ran, since this
                    // game is then no longer last; the new last row posts its own request when it
                    // is bound.
                    if (game == games.get(games.size() - 1)) {
                        listener.addResults(game);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public long getItemId(int position) {
        return games.get(position).getId();
    }

    public void addGames(ArrayList<Game> newGames) {
        // The old size is where the new rows begin, so it must be read before addAll.
        int start = games.size();
        games.addAll(newGames);
        notifyItemRangeInserted(start, newGames.size());
    }
}
