/*
 * Builds one pager page per season number of a show, reading the season list from EpisodesDao in
 * the constructor and again on each notifyDataSetChanged. Each page is a SeasonDetailsFragment for
 * its season. With no seasons, getItem returns a static empty layout and titles read as loading.
 */
package com.zenvotec.drid.episodetracker.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.db.EpisodesDao;
import com.zenvotec.drid.episodetracker.fragment.SeasonDetailsFragment;
import com.zenvotec.drid.episodetracker.fragment.StaticLayoutFragment;

import java.util.List;

public class SeasonsPagerAdapter extends FragmentStatePagerAdapter {

    private List<Integer> seasons;

    private String epguideName;
    private Context context;

    public SeasonsPagerAdapter(Context context, FragmentManager fm, String epguideName) {
        super(fm);
        this.context = context;
        this.epguideName = epguideName;
        seasons = Database.getInstance().getDao(EpisodesDao.class).getSeasonNumbers(epguideName);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (!isEmpty()) {
            Log.d("SeasonPagerAdapter", "Position: " + position + ", Seasons: " + seasons);
            // Position indexes the season list, not the season number: with seasons [1, 2, 5],
            // season 5 sits on page 2.
            fragment = SeasonDetailsFragment.newInstance(epguideName, seasons.get(position));
        } else {
            fragment = StaticLayoutFragment.newInstance(R.layout.list_item_episode_empty);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return seasons.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        if (isEmpty()) {
            title = context.getString(R.string.loading);
        } else {
            int season = seasons.get(position);
            // Title is the localized season label plus the number, for example the label followed
            // by " 5" for season 5.
            title = context.getString(R.string.season) + " " + season;
        }
        return title;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is reloaded before calling super because the pager then asks for getCount and
        // pages again, so the fresh season list must already be in place.
        seasons = Database.getInstance().getDao(EpisodesDao.class).getSeasonNumbers(epguideName);
        super.notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return seasons.size() == 0;
    }
}
