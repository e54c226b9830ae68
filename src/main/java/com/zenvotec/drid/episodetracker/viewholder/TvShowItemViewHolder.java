/*
 * Binds one Show into a list row with a remote thumbnail, its title and a progress bar of seen
 * over total episodes. Both counts are read from EpisodesDao on every bind. Tapping the row opens
 * ShowDetailsActivity for the show's epguide name without a season. safeLongToInt narrows the long
 * counts before they reach the progress bar.
 */
package com.zenvotec.drid.episodetracker.viewholder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.activity.ShowDetailsActivity;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.db.EpisodesDao;
import com.zenvotec.drid.episodetracker.object.Show;
import com.squareup.picasso.Picasso;

public class TvShowItemViewHolder extends RecyclerView.ViewHolder {

    private ImageView thumbnail;
    private TextView title;
    private ProgressBar seenProgress;

    public TvShowItemViewHolder(View itemView) {
        super(itemView);

        thumbnail = (ImageView) itemView.findViewById(R.id.showThumb);
        title = (TextView) itemView.findViewById(R.id.showTitle);
        seenProgress = (ProgressBar) itemView.findViewById(R.id.seen_progress);
    }

    public void bind(final Show show) {
        Picasso.with(itemView.getContext()).load(show.getThumbnailRemoteUrl())
                .placeholder(R.drawable.loading_image).error(R.drawable.no_image)
                .fit().centerInside().into(thumbnail);

        title.setText(show.getTitle());
        initSeenProgress(show);

        // A new listener replaces the old one on every bind and captures the final show, so a
        // recycled row opens the show bound to it last.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showSelection = new Intent(itemView.getContext(), ShowDetailsActivity.class);
                showSelection.putExtra(ShowDetailsActivity.SHOW_ID, show.getEpguideName());
                itemView.getContext().startActivity(showSelection);
            }
        });
    }

    private void initSeenProgress(Show show) {
        EpisodesDao episodesDao = Database.getInstance().getDao(EpisodesDao.class);

        int allEpisodes = safeLongToInt(episodesDao.getEpisodesCount(show.getEpguideName()));
        int seen = safeLongToInt(episodesDao.getSeenEpisodesCount(show.getEpguideName()));

        // The max is set before the progress because ProgressBar clamps progress to the current
        // max. For example, a recycled max of 5 with 12 of 20 seen would otherwise clamp to 5.
        seenProgress.setMax(allEpisodes);
        seenProgress.setProgress(seen);
    }

    // Converts a long to int; values outside the int range are halved until they fit
    public static int safeLongToInt(long l) {
        // Recurses until the value fits; for example, 3,000,000,000 halves to 1,500,000,000, which
        // is returned.
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            return safeLongToInt(l/2);
        }
        return (int) l;
    }

}
