/*
 * Shows a horizontal carousel of train news cards, loaded once as page 1 through NewsListLoader.
 * onCreateView binds the views and restarts the loader. The loader callbacks append the results to
 * newsList and rebuild NewsHomeAdapter, or remove the fragment from the screen when nothing came
 * back. Card taps and the "more" control go to an OnNewsHomeClickListener set by the host. The
 * host receives either one item with scene-transition options or the whole accumulated list, and a
 * null listener makes both taps do nothing.
 */
package com.jalrono.train.ixitrain.news.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityOptionsCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.news.loader.NewsListLoader;
import com.jalrono.train.ixitrain.news.model.TrainNewsModel;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsHomeFragment extends BaseFragment
{
    public static final String TAG = NewsHomeFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = NewsHomeFragment.class.getCanonicalName();

    private RecyclerView newsRecycler;

    public TextView moreButton;
    public TextView titleView;

    /**
     * Set by the host through setListener; every click path checks it for null before calling it.
     */
    private OnNewsHomeClickListener listener;

    /**
     * Accumulates every delivered item; it is created in onCreateView before the load starts, so
     * it exists by the first delivery.
     */
    private List<TrainNewsModel> newsList;

    public void setListener(OnNewsHomeClickListener listener)
    {
        this.listener = listener;
    }


    /**
     * The arguments Bundle is empty; it only ensures getArguments returns a Bundle.
     */
    public static NewsHomeFragment newInstance()
    {
        NewsHomeFragment fragment = new NewsHomeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.tran_homepage_news, null);
        bindViews(rootView);
        newsList = new ArrayList<>();
        // Loader id 1 with no args; restartLoader drops any earlier loader with that id and
        // forceLoad starts fetching at once, so each new view triggers a fresh page-1 request.
        getLoaderManager().restartLoader(1, null, loaderCallbacks).forceLoad();
        return rootView;
    }

    private LoaderManager.LoaderCallbacks<List<TrainNewsModel>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<TrainNewsModel>>()
    {
        @Override
        public Loader<List<TrainNewsModel>> onCreateLoader(int id, Bundle args)
        {
            // Always requests page 1, so the home carousel only ever shows the first page.
            return new NewsListLoader(getActivity(), 1);
        }

        @Override
        public void onLoadFinished(Loader<List<TrainNewsModel>> loader, List<TrainNewsModel> data)
        {
            deliverNews(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<List<TrainNewsModel>> loader)
        {

        }

        public void deliverNews(Loader<List<TrainNewsModel>> loader, List<TrainNewsModel> data)
        {
            // Skips delivery when the fragment is no longer attached, since getActivity and the
            // bound views would not be usable.
            if (isAdded())
            {
                if (data != null && data.size() > 0)
                {
                    newsList.addAll(data);
                    // More is shown only with at least two items: three items show it, one item
                    // leaves it as inflated.
                    if(newsList.size()>1)
                    moreButton.setVisibility(View.VISIBLE);
                    // A new adapter is built on each delivery from the whole accumulated list
                    // rather than notifying an existing one.
                    NewsHomeAdapter adapter = new NewsHomeAdapter(getActivity(), newsList);
                    newsRecycler.setAdapter(adapter);
                } else
                {
                    // No news to show: take this fragment off the screen
                    new Handler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Checked again because the posted task runs later, after the loader
                            // callback has returned, by which time the fragment may already be
                            // gone.
                            if (isAdded())
                                getActivity().getSupportFragmentManager().beginTransaction().remove(NewsHomeFragment.this).commit();
                        }
                    });
                }
            }
        }
    };

    private void bindViews(View rootView)
    {
        newsRecycler = (RecyclerView) rootView.findViewById(R.id.rv_train_news);
        // Horizontal, non-reversed layout so cards scroll sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        newsRecycler.setLayoutManager(layoutManager);

        moreButton = (TextView) rootView.findViewById(R.id.tv_category_more_cta);
       moreButton.setTypeface(AppUtils.getLightTypeface(getActivity()));

        titleView = (TextView) rootView.findViewById(R.id.tv_category_title);
        titleView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        titleView.setText(R.string.whats_happening);
        moreButton.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        // Hands the full accumulated list to the host, including the item the carousel itself
        // leaves out.
        moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.openNewsList(newsList);
            }
        });
    }

    /**
     * Works on its own copy of the list, filled in the constructor, so later appends to newsList
     * do not reach an adapter already built.
     */
    private final class NewsHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private List<TrainNewsModel> items = new ArrayList<>();
        private Context context;

        private int cardWidth;

        NewsHomeAdapter(Context context, List<TrainNewsModel> newsList)
        {
            items.addAll(newsList);
            // Drops the item at index 1 from the copy, so the carousel shows items 0, 2, 3 and
            // onward; a single-item list is kept whole.
            if (items.size() > 1)
                items.remove(1);
            this.context = context;
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            double cardPercentWidth = 0.9;
            // Each card is 90 percent of the screen width, e.g. 1080 pixels gives 972, leaving
            // room for the next card at the edge.
            cardWidth = (int) (metrics.widthPixels * cardPercentWidth);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_news_item, parent, false);
            // The fixed card width and full height replace whatever layout params the inflated row
            // had.
            view.setLayoutParams(new RecyclerView.LayoutParams(cardWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new NewsHomeViewHolder(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            NewsHomeViewHolder viewHolder = (NewsHomeViewHolder) holder;
            TrainNewsModel newsModel = items.get(position);
            // The tag carries the model to the click listener in NewsHomeViewHolder.
            holder.itemView.setTag(newsModel);
            // Content is HTML; it is rendered to plain text and trimmed for the description.
            viewHolder.descriptionView.setText(Html.fromHtml(newsModel.getContent()).toString().trim());
            viewHolder.titleView.setText(newsModel.getTitle());
            viewHolder.sourceDateView.setText(newsModel.getDate());
            // The date is parsed with the pattern yyyy-MM-dd hh:mm:ss and shown as dd MMM, yyyy,
            // replacing the raw string set just above.
            Date date = DateUtils.parseDateOrNull("yyyy-MM-dd hh:mm:ss", newsModel.getDate());
            viewHolder.sourceDateView.setText(DateUtils.formatDate(date, "dd MMM, yyyy"));
            // A null or empty attachment URL falls back to the bundled default image.
            if (newsModel.getAttachmentUrl() == null || newsModel.getAttachmentUrl().length() == 0)
                Picasso.with(context.getApplicationContext()).load(R.drawable.train_news_default).into(viewHolder.imageView);
            else
                Picasso.with(context.getApplicationContext()).load(newsModel.getAttachmentUrl()).into(viewHolder.imageView);
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }
    }

    /**
     * Inner (non-static) class so its click handler can reach the fragment's listener and
     * activity.
     */
    public final class NewsHomeViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;
        TextView descriptionView;
        TextView sourceDateView;
        ImageView imageView;
        Button ctaButton;

        NewsHomeViewHolder(View view)
        {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_news_title);
            descriptionView = (TextView) view.findViewById(R.id.tv_description);
            sourceDateView = (TextView) view.findViewById(R.id.tv_source_date);
            imageView = (ImageView) view.findViewById(R.id.iv_news_image);
            ctaButton = (Button) view.findViewById(R.id.btn_news_unit_CTA);

            // Builds scene-transition options pairing the image with the name news and the
            // description with news_detail, passes them to openNews, then records a
            // post_clicked_home event with the post URL.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final TrainNewsModel trainNewsModel = (TrainNewsModel) v.getTag();
                    // The tag is null until the holder is first bound, so such a row ignores
                    // clicks.
                    if (trainNewsModel != null && listener != null)
                    {
                        ImageView sharedImage = imageView;
                        TextView description = descriptionView;
                        Pair<View, String> sharedImagePair = Pair.create(sharedImage, "news");
                        Pair<View, String> descriptionPair = Pair.create(description, "news_detail");
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), sharedImagePair, descriptionPair);
                        listener.openNews(trainNewsModel, options);
                        JalronoTracker.getInstance().trackEvent(getActivity(),CANONICAL_NAME,"post_clicked_home","post_url",trainNewsModel.getUrl());
                    }

                }
            });
        }
    }

    /**
     * Implemented by the host to open a single story or the full news list.
     */
    public interface OnNewsHomeClickListener
    {
        void openNews(TrainNewsModel trainNewsModel, ActivityOptionsCompat options);

        void openNewsList(List<TrainNewsModel> newsList);
    }

}
