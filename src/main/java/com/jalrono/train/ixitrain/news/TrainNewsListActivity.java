package com.jalrono.train.ixitrain.news;

import android.os.Bundle;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.news.fragment.NewsListFragment;
import com.jalrono.train.ixitrain.news.model.TrainNewsModel;

import java.util.ArrayList;

public class TrainNewsListActivity extends BaseAppCompatActivity {

    public static final String TAG = TrainNewsListActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_news);

        if (getSupportFragmentManager().a(NewsListFragment.TAG) == null) {
            NewsListFragment newsListFragment;
            if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("news_list")) {
                newsListFragment = NewsListFragment.newInstance((ArrayList<TrainNewsModel>) getIntent().getExtras().getSerializable("news_list"));
            } else {
                newsListFragment = NewsListFragment.newInstance(null);
            }
            getSupportFragmentManager().a().a(R.id.fl_container, newsListFragment, NewsListFragment.TAG).c();
        }
    }
}
