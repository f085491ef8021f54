/*
 * Shows a vertical, paging list of train news with a native ad row, and hands taps on a story to
 * an OnNewsListClickListener. It either starts from a list passed in through newInstance or
 * fetches page 1 itself, then loads further pages through NewsListLoader as the user scrolls near
 * the end. The page counter, the loading flag and newsList are shared between the scroll listener
 * and the loader callbacks. Each non-empty delivery advances page and appends, and an empty one
 * sets page to -1, after which loadNextPage does nothing. A progress dialog is shown while a page
 * loads and dismissed on delivery or when the view is destroyed.
 */
package com.jalrono.train.ixitrain.news.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.core.app.ActivityOptionsCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.NativeAdView;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.train.ads.NativeAdController;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.news.loader.NewsListLoader;
import com.jalrono.train.ixitrain.news.model.TrainNewsModel;
import com.jalrono.train.ixitrain.util.BranchHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsListFragment extends BaseFragment
{
    public static final String TAG = NewsListFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = NewsListFragment.class.getCanonicalName();

    /**
     * View type codes matched in onCreateViewHolder to pick the row layout and holder.
     */
    private static final int VIEW_FB_ADS = 1;
    private static final int VIEW_VIDEO_ADS = 2;
    private static final int VIEW_NEWS = 3;

    private RecyclerView newsRecycler;
    /**
     * Next page to request; -1 marks that a load came back empty and paging is over.
     */
    private int page = 1;
    private NewsListAdapter adapter;
    private ProgressDialog progressDialog;
    private List<TrainNewsModel> newsList;
    private LinearLayoutManager layoutManager;
    private OnNewsListClickListener listener;

    /**
     * Endless-scroll state. previousTotal is the item count recorded when the last load settled,
     * and loading is true while a page is awaited. visibleThreshold is how many items from the end
     * the list may get before the next page is requested.
     */
    private int previousTotal;
    private int visibleThreshold;
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private boolean loading;

    public void setListener(OnNewsListClickListener listener)
    {
        this.listener = listener;
    }


    /**
     * The list is stored only when non-empty, so a null or empty list makes the fragment fetch
     * page 1 itself.
     */
    public static NewsListFragment newInstance(ArrayList<TrainNewsModel> trainNewsModelArrayList)
    {
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        if (trainNewsModelArrayList != null && trainNewsModelArrayList.size() > 0)
        {
            bundle.putSerializable("KEY_NEWS_LIST", trainNewsModelArrayList);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Starts as loading with previousTotal 0, so the first scroll after items arrive clears
        // the flag instead of firing another request.
        previousTotal = 0;
        loading = true;
        visibleThreshold = 1;
        page = 1;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_train_news, container, false);
        bindViews(rootView);
        newsRecycler.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        newsRecycler.setLayoutManager(layoutManager);
        newsList = new ArrayList<>();
        adapter = new NewsListAdapter();
        newsRecycler.setAdapter(adapter);
        // Arguments come from the Bundle newInstance always sets. When a list was passed it is
        // shown directly and page moves to 2, so the next fetch continues after it.
        if (getArguments().containsKey("KEY_NEWS_LIST"))
        {
            // Replaces the field the adapter reads, so the adapter created above shows the passed
            // list after notifyDataSetChanged.
            newsList = (ArrayList<TrainNewsModel>) getArguments().getSerializable("KEY_NEWS_LIST");
            page++;
            adapter.notifyDataSetChanged();
            // Opens the passed list scrolled to position 5.
            newsRecycler.scrollToPosition(5);
        } else
        {
            // Without a connection the hosting activity is finished after a toast, since there is
            // nothing to load.
            if (!NetworkUtils.isConnected(getActivity()))
            {
                AppUtils.showNoInternetToast(getActivity());
                getActivity().finish();
            } else
                loadNextPage();
        }

        // Load more if we have reach the end to the recyclerView
        newsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = newsRecycler.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Clears loading once the item count has grown past the count recorded earlier: 10
                // items before and 20 now sets previousTotal to 20.
                if (loading)
                {
                    if (totalItemCount > previousTotal)
                    {
                        loading = false;
                        previousTotal = totalItemCount;

                    }
                }

                // Requests more when the unseen tail reaches the threshold. With 20 items, 4
                // visible and the first visible at 15, 20 - 4 = 16 <= 15 + 1, so the next page
                // loads and loading is set until it arrives.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
                {
                    loadNextPage();
                    loading = true;

                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Dismisses a dialog left open by a pending load so it does not outlive the fragment's
        // view.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    private void loadNextPage()
    {
        // A page of -1 means a load came back empty, so no further requests are made.
        if (page != -1)
            getLoaderManager().restartLoader(1, null, loaderCallbacks).forceLoad();
    }

    private LoaderManager.LoaderCallbacks<List<TrainNewsModel>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<TrainNewsModel>>()
    {
        @Override
        public Loader<List<TrainNewsModel>> onCreateLoader(int id, Bundle args)
        {
            // onCreateLoader runs on each restart, so every page fetch shows a new indeterminate
            // dialog.
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true);
            // Reads page when the loader is created, so it fetches whichever page is next.
            return new NewsListLoader(getActivity(), page);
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
            // A non-empty page advances the counter and appends; null or empty data ends paging by
            // setting page to -1.
            if (data != null && data.size() > 0)
            {
                page++;
                newsList.addAll(data);
                adapter.notifyDataSetChanged();
            } else
                page = -1;

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    };

    private void bindViews(View rootView)
    {
        newsRecycler = (RecyclerView) rootView.findViewById(R.id.rv_train_news);
    }

    /**
     * Reads the fragment's newsList directly rather than a copy, so it reflects each append and
     * the replacement in onCreateView.
     */
    private final class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        NewsListAdapter()
        {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder holder = null;
            // View types other than the three codes leave the holder null.
            if (viewType == VIEW_NEWS)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news_item, parent, false);
                holder = new NewsListFragment.NewsViewHolder(view);
            } else if (viewType == VIEW_FB_ADS)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fb_ads_item, parent, false);
                holder = new NewsListFragment.FbAdViewHolder(view);
            } else if (viewType == VIEW_VIDEO_ADS)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_ads_item, parent, false);
                holder = new NewsListFragment.VideoAdViewHolder(view);
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position)
        {
            int viewType = VIEW_NEWS;

            // The second row is reserved for a native ad
            switch (position)
            {
                case 1:
                    viewType = VIEW_FB_ADS;
                    break;
                default:
                    viewType = VIEW_NEWS;
                    break;
            }
            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            // Rows are bound by holder class; holders of any other class get nothing bound.
            if (holder instanceof NewsListFragment.NewsViewHolder)
            {
                NewsListFragment.NewsViewHolder viewHolder = (NewsViewHolder) holder;
                // Positions map one-to-one to newsList, so the item at index 1 sits under the ad
                // row and is not bound as a story.
                TrainNewsModel newsModel = newsList.get(position);
                holder.itemView.setTag(newsModel);
                viewHolder.descriptionView.setText(Html.fromHtml(newsModel.getContent()).toString().trim());

                viewHolder.titleView.setText(newsModel.getTitle());
                viewHolder.dateView.setText(newsModel.getDate());
                Date date = DateUtils.parseDateOrNull("yyyy-MM-dd hh:mm:ss", newsModel.getDate());
                viewHolder.dateView.setText(DateUtils.formatDate(date, "dd MMM, yyyy"));
                if (newsModel.getAttachmentUrl() == null || newsModel.getAttachmentUrl().length() == 0)
                    Picasso.with(getActivity().getApplicationContext()).load(R.drawable.train_news_default).into(viewHolder.imageView);
                else
                    Picasso.with(getActivity().getApplicationContext()).load(newsModel.getAttachmentUrl()).into(viewHolder.imageView);
                // The last row hides its separator, so the list does not end with a divider.
                if(position==newsList.size()-1)
                viewHolder.separatorView.setVisibility(View.GONE);
else
                    viewHolder.separatorView.setVisibility(View.VISIBLE);
            } else if (holder instanceof NewsListFragment.FbAdViewHolder)
            {
                NewsListFragment.FbAdViewHolder adHolder = (NewsListFragment.FbAdViewHolder) holder;
                // Ads are set up only when isAdFree returns false.
                if (!BranchHelper.isAdFree(getActivity()))
                    try
                    {

                        // Height comes from AppConfig with default 120; a value other than 100,
                        // 120, 300 or 400 keeps HEIGHT_120.
                        Integer height = AppConfig.getValue("FB_ADS_TRAIN_HOMEPAGE_SIZE", Integer.valueOf(120));
                        NativeAdView.Type adsSize = NativeAdView.Type.HEIGHT_120;
                        switch (height)
                        {
                            case 100:
                                adsSize = NativeAdView.Type.HEIGHT_100;
                                break;

                            case 120:
                                adsSize = NativeAdView.Type.HEIGHT_120;
                                break;

                            case 300:
                                adsSize = NativeAdView.Type.HEIGHT_300;
                                break;

                            case 400:
                                adsSize = NativeAdView.Type.HEIGHT_400;
                                break;
                        }
                        // The placement id also comes from AppConfig, with a fallback string.
                        String TRAIN_RECENT_PNR_PLACEMET_ID = AppConfig.getValue("FB_ADS_TRAIN_HOMEPAGE_ID", "YOUR_FB_PLACEMENT_ID");
                        // The controller is given the row's scroll container to fill and is then
                        // asked to load.
                        NativeAdController adController = new NativeAdController(getActivity(), adHolder.scrollContainer, TRAIN_RECENT_PNR_PLACEMET_ID, adsSize, 5);
                        adController.loadAds();
                    } catch (Exception e)
                    {
                        // A failure while setting up the ad is logged to Crashlytics, so the row
                        // stays empty instead of crashing the list.
                        Crashlytics.logException(e);
                    }
            }
        }

        @Override
        public int getItemCount()
        {
            return newsList.size();
        }
    }

    public final class NewsViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView descriptionView;
        public ImageView imageView;
        public TextView dateView;
        public ImageView separatorView;
        public RelativeLayout containerView;

        public NewsViewHolder(View itemView)
        {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_news_title);
            descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
            dateView = (TextView) itemView.findViewById(R.id.tv_source_date);
            imageView = (ImageView) itemView.findViewById(R.id.iv_news_image);
            separatorView = (ImageView) itemView.findViewById(R.id.iv_seperator);
            containerView = (RelativeLayout) itemView.findViewById(R.id.rl_news_container);

            // Uses the model tagged in onBindViewHolder and builds scene-transition options for
            // the image (news) and description (news_detail). It then calls onNewsClicked and
            // tracks post_clicked_list with the post URL.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final TrainNewsModel trainNewsModel = (TrainNewsModel) v.getTag();
                    if (listener != null)
                    {
                        ImageView sharedImage = imageView;
                        TextView description = descriptionView;
                        Pair<View, String> sharedImagePair = Pair.create(sharedImage, "news");
                        Pair<View, String> descriptionPair = Pair.create(description, "news_detail");
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), sharedImagePair, descriptionPair);
                        listener.onNewsClicked(options, trainNewsModel);
                        JalronoTracker.getInstance().trackEvent(getActivity(),CANONICAL_NAME,"post_clicked_list","post_url",trainNewsModel.getUrl());
                    }

                }
            });
        }
    }

    /**
     * Holds a frame for a video ad and a separator; onCreateViewHolder builds it for
     * VIEW_VIDEO_ADS.
     */
    public final class VideoAdViewHolder extends RecyclerView.ViewHolder
    {
        public View itemView;
        public FrameLayout adContainer;
        public ImageView separatorView;


        public VideoAdViewHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;
            adContainer = (FrameLayout) itemView.findViewById(R.id.fl_video_ad_container);
            separatorView = (ImageView) itemView.findViewById(R.id.iv_seperator);
        }
    }

    /**
     * Holds the container that NativeAdController fills with native ads.
     */
    public final class FbAdViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout scrollContainer;
        public ImageView separatorView;

        public FbAdViewHolder(View itemView)
        {
            super(itemView);
            scrollContainer = (LinearLayout) itemView.findViewById(R.id.hscrollContainer);
            separatorView = (ImageView) itemView.findViewById(R.id.iv_seperator);
        }
    }

    /**
     * Implemented by the host to open a tapped story with the given transition options.
     */
    public interface OnNewsListClickListener
    {
        void onNewsClicked(ActivityOptionsCompat options, TrainNewsModel newsModel);
    }

}
