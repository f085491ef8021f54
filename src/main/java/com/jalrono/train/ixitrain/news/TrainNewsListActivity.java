/*
 * Hosts the news list fragment and opens the detail screen for a tapped story. On first creation
 * the fragment is seeded with a serialized story list from the "news_list" extra, or with null
 * when that extra is absent. Once a fragment exists under its tag, it is reused instead of added
 * again. Whenever the fragment attaches, onAttachFragment wires this activity in as its click
 * listener.
 */
package com.jalrono.train.ixitrain.news;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityOptionsCompat;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.news.ui.NewsListFragment;
import com.jalrono.train.ixitrain.news.model.TrainNewsModel;

import java.util.ArrayList;

public class TrainNewsListActivity extends BaseAppCompatActivity implements NewsListFragment.OnNewsListClickListener {

    public static final String TAG = TrainNewsListActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_news);

        // After recreation the fragment manager restores the fragment under its tag, so adding
        // another would stack a duplicate.
        if (getSupportFragmentManager().findFragmentByTag(NewsListFragment.TAG) == null) {
            NewsListFragment newsListFragment;
            if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("news_list")) {
                newsListFragment = NewsListFragment.newInstance((ArrayList<TrainNewsModel>) getIntent().getExtras().getSerializable("news_list"));
            } else {
                newsListFragment = NewsListFragment.newInstance(null);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, newsListFragment, NewsListFragment.TAG).commit();
        }
    }

    @Override
    public void onAttachFragment(androidx.fragment.app.Fragment fragment) {
        // This runs for restored fragments too, so the listener is set again even when onCreate
        // skipped adding the fragment.
        super.onAttachFragment(fragment);
        // the list hands a tapped story to this screen, as the home hands its cards to the home screen
        if (fragment instanceof NewsListFragment) {
            ((NewsListFragment) fragment).setListener(this);
        }
    }

    @Override
    public void onNewsClicked(ActivityOptionsCompat options, TrainNewsModel newsModel) {
        Intent intent = new Intent(this, TrainNewsDetailActivity.class);
        // The story goes under the extra the detail screen reads first, so it displays at once
        // without fetching by post id.
        intent.putExtra("KEY_NEWS_ITEM", newsModel);
        // Without transition options the detail screen opens with a plain start.
        startActivity(intent, options != null ? options.toBundle() : null);
    }
}
