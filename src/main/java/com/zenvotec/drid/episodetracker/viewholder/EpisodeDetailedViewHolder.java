/*
 * Binds one Episode into a card row that shows a remote thumbnail, the episode name, a
 * season/episode/release-date line and a seen toggle icon. bind stores the episode so that onClick
 * can act on it. A tap on the seen icon flips the watched flag, saves the episode through
 * EpisodesDao, rebinds the row and posts an EpisodeMarkedSeenEvent. A tap anywhere else on the
 * card opens ShowDetailsActivity for that episode's show and season. bind must run before any
 * click is handled, because onClick reads the stored episode.
 */
package com.zenvotec.drid.episodetracker.viewholder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.activity.ShowDetailsActivity;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.db.EpisodesDao;
import com.zenvotec.drid.episodetracker.event.EpisodeMarkedSeenEvent;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.droid.core.util.EventBus;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

public class EpisodeDetailedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView thumbnail;
    private TextView title;
    private TextView details;
    private ImageView seenFlag;
    private View rootView;

    private SimpleDateFormat format;

    private Episode episode;

    public EpisodeDetailedViewHolder(View itemView) {
        super(itemView);

        thumbnail = (ImageView) itemView.findViewById(R.id.show_thumbnail);
        title = (TextView) itemView.findViewById(R.id.episode_title);
        details = (TextView) itemView.findViewById(R.id.episode_detail);
        seenFlag = (ImageView) itemView.findViewById(R.id.seen_flag);
        rootView = itemView.findViewById(R.id.card_view_root);
        // Shows day and month only, for example 07/03, in the device's configured locale; it is
        // built once per holder and reused by createReleaseDateText.
        format = new SimpleDateFormat("dd/MM", itemView.getContext().getResources().getConfiguration().locale);

        // The card's listener is attached once here, while the seen flag's listener is attached in
        // bind.
        rootView.setOnClickListener(this);
    }

    public void bind(Episode episode) {
        this.episode = episode;

        // Resets the thumbnail before the Picasso request, which then uses the same image as its
        // placeholder.
        thumbnail.setImageResource(R.drawable.loading_image);

        Picasso.with(itemView.getContext()).load(episode.getThumbnailRemoteUrl())
                .placeholder(R.drawable.loading_image).error(R.drawable.no_image)
                .fit().centerInside().into(thumbnail);

        title.setText(episode.getEpisodeName());

        details.setText(createDetailText(episode));

        // A watched episode shows the "visibility off" icon and an unwatched one the "visibility"
        // icon.
        if (episode.getData().isWatched()) {
            seenFlag.setImageResource(R.drawable.ic_visibility_off_grey);
        } else {
            seenFlag.setImageResource(R.drawable.ic_visibility_grey);
        }
        seenFlag.setOnClickListener(this);
        // The flag is disabled for an unreleased episode, so it receives no clicks and its watched
        // state can't be toggled from this row.
        seenFlag.setEnabled(episode.isReleased());
    }

    private String createDetailText(Episode episode) {
        String season = itemView.getContext().getString(R.string.season);
        String episodeLabel = itemView.getContext().getString(R.string.episode);
        String released = itemView.getContext().getString(R.string.release_date);

        // With labels "Season", "Episode" and "Released", season 2, episode 5 gives "Season 2,
        // Episode 5, Released 07/03".
        return season + " " + episode.getSeason() + ", " + episodeLabel
                + " " + episode.getEpisode() + ", " + released + " " + createReleaseDateText(episode);
    }

    private String createReleaseDateText(Episode episode) {
        if (episode.getReleaseDate() != null) {
            return format.format(episode.getReleaseDate());
        } else {
            // A missing release date falls back to the localized "unknown" string.
            return itemView.getContext().getString(R.string.unknown);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == seenFlag) {
            // Flips the flag on the bound episode and saves it before rebinding, so the icon and
            // the posted event both reflect the new state.
            episode.getData().setWatched(!episode.getData().isWatched());
            Database.getInstance().getDao(EpisodesDao.class).save(episode);
            bind(episode);
            EventBus.Instance.post(new EpisodeMarkedSeenEvent(episode));
        } else {
            Intent showIntent = new Intent(itemView.getContext(), ShowDetailsActivity.class);
            // Passes the season together with the show id so the details screen opens on this
            // episode's season.
            showIntent.putExtra(ShowDetailsActivity.SHOW_ID, episode.getEpguideName());
            showIntent.putExtra(ShowDetailsActivity.SEASON_NUMBER, episode.getSeason());
            itemView.getContext().startActivity(showIntent);
        }
    }
}
