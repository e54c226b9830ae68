/*
 * Binds one Episode into a compact row with its number, name, localized release date and a seen
 * button, and colors the number by state: watched, released but unwatched, or not yet released.
 * Tapping the button on a released episode toggles its watched flag, saves it through EpisodesDao,
 * recolors the row and logs an analytics event; an unreleased episode only gets a toast. A long
 * press on a released, unwatched episode vibrates, posts a LoadingEvent and hands the episode to
 * MarkAllWatchedTask. The listeners are attached in bind and read currentEpisode, so bind must run
 * first.
 */
package com.zenvotec.drid.episodetracker.viewholder;

import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.db.EpisodesDao;
import com.zenvotec.drid.episodetracker.event.LoadingEvent;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.drid.episodetracker.task.MarkAllWatchedTask;
import com.zenvotec.drid.episodetracker.util.LogCategory;
import com.zenvotec.droid.core.LogService;
import com.zenvotec.droid.core.util.EventBus;

import java.text.Format;

public class EpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private TextView episodeNumber;
    private TextView episodeTitle;
    private TextView releaseDate;
    private ImageView seenButton;
    private Format format;
    private Episode currentEpisode;
    private Vibrator vibrator;

    public EpisodeViewHolder(View itemView) {
        super(itemView);
        episodeNumber = (TextView) itemView.findViewById(R.id.episode_number);
        episodeTitle = (TextView) itemView.findViewById(R.id.episode_title);
        releaseDate = (TextView) itemView.findViewById(R.id.release_date);
        seenButton = (ImageButton) itemView.findViewById(R.id.imagebutton_mark_seen);

        // Follows the device's own date format settings, unlike the fixed dd/MM used by the
        // detailed row.
        format = DateFormat.getDateFormat(itemView.getContext());

        // Used only for the long-press feedback in markAllWatched.
        vibrator = (Vibrator) itemView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void bind(Episode episode) {
        this.currentEpisode = episode;

        episodeTitle.setText(episode.getEpisodeName());
        episodeNumber.setText(String.valueOf(episode.getEpisode()));
        if (episode.getReleaseDate() != null) {
            releaseDate.setText(format.format(episode.getReleaseDate()));
        } else {
            // Clears the text so a recycled row doesn't keep the previous episode's date.
            releaseDate.setText("");
        }

        seenButton.setOnClickListener(this);
        seenButton.setOnLongClickListener(this);

        rebindColorsAndButtons(episode);
    }

    private void rebindColorsAndButtons(Episode episode) {
        // The check order matters: watched wins over released, so a watched episode is YellowGreen
        // even though it is released. Tomato means released but unseen, and Khaki means not yet
        // released.
        if (episode.getData().isWatched()) {
            episodeNumber.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.YellowGreen));
            seenButton.setImageResource(R.drawable.ic_visibility_off_grey);
        } else if (episode.isReleased()) {
            episodeNumber.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.Tomato));
            seenButton.setImageResource(R.drawable.ic_visibility_grey);
        } else {
            episodeNumber.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.Khaki));
            seenButton.setImageResource(R.drawable.ic_visibility_grey);
        }
    }

    @Override public void onClick(View v) {
        if (currentEpisode.isReleased()) {
            // The state is captured before the toggle, so watched == true here means the episode
            // is now unwatched, and the log messages below are chosen from it.
            final boolean watched = currentEpisode.getData().isWatched();
            currentEpisode.setWatched(!watched);
            Database.getInstance().getDao(EpisodesDao.class).save(currentEpisode);
            rebindColorsAndButtons(currentEpisode);
            if (watched) {
                LogService.logEvent(LogCategory.EPISODE_MARK, "Episode not wathced", currentEpisode.toString());
            } else {
                LogService.logEvent(LogCategory.EPISODE_MARK, "Episode watched", currentEpisode.toString());
            }
        } else {
            Toast.makeText(itemView.getContext(), R.string.cant_be_marked_episode_not_released, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        // Only a released, unwatched episode starts the bulk mark; in every other case false
        // reports the long press as not consumed.
        if (currentEpisode.isReleased() && !currentEpisode.getData().isWatched()) {
            markAllWatched();
            handled = true;
        }
        return handled;
    }

    private void markAllWatched() {
        // Vibrates for 100 ms and posts LoadingEvent(false) before the task starts on the current
        // episode.
        vibrator.vibrate(100);
        EventBus.Instance.post(new LoadingEvent(false));
        new MarkAllWatchedTask().execute(currentEpisode);
    }
}
