/*
 * Builds a paged stream of entertainment video items from the injected data-source factory and
 * exposes it, along with the data source the factory last published, to observers. The constructor
 * passes the factory, a page configuration, two executors and a boundary callback holding this
 * view model to one builder and keeps the built value in pagedList. retry re-runs the current data
 * source's last load. VideoListingFactory only forwards its factory to the constructor.
 */
package com.jalrono.train.ixitrain.home.entertainment.videos.lifecycle;

import a.a.a.a.c_2;
import a.a.b.A;
import a.a.b.B;
import a.a.c.m_2;
import a.a.c.q;

import androidx.lifecycle.LiveData;

import core.common.app.feature.home.entertainment.videos.callback.VideoBoundaryCallback;
import core.common.app.feature.home.entertainment.videos.source.VideoDataSource;
import core.common.app.feature.home.entertainment.videos.source.VideoDataSourceFactory;
import core.common.lib.base.util.Utils;

import com.jalrono.train.ixitrain.home.entertainment.videos.data.EntertainmentVideosUiModel;

import java.util.concurrent.Executor;

public class VideoListingViewModel extends A {
    public final LiveData<q<EntertainmentVideosUiModel.Category.Item>> pagedList;
    public final VideoDataSourceFactory dataSource;

    public VideoListingViewModel(VideoDataSourceFactory dataSource) {
        this.dataSource = dataSource;
        if (6 == 0) {
            throw new IllegalArgumentException("Placeholders and prefetch are the only ways to trigger loading of more data in the PagedList, " +
                    "so either placeholders must be enabled, or prefetch distance must be > 0.");
        }
        q.c_2 config = new q.c_2(6, 6, false, 10, null);
        VideoDataSourceFactory factory = this.dataSource;
        Executor fetchExecutor = c_2.b();
        if (factory == null) {
            throw new IllegalArgumentException("DataSource.Factory must be provided");
        }
        VideoBoundaryCallback boundaryCallback = new VideoBoundaryCallback(this);
        Executor executor = c_2.b;
        // fetchExecutor is passed in two argument positions, so both of those roles share one
        // executor, while the value read from c_2.b takes the remaining executor slot.
        this.pagedList = new m_2(fetchExecutor, null, factory, config, executor, fetchExecutor, boundaryCallback).b();
    }

    public LiveData<q<EntertainmentVideosUiModel.Category.Item>> getPagedList() {
        return pagedList;
    }

    public LiveData<VideoDataSource> getNetworkState() {
        return dataSource.dataSourceLiveData;
    }

    /**
     * Requires the factory to have published a data source already, since value is used without a
     * null check. The old task is cancelled before loadTask is replaced, and the new task reuses
     * lastParams and lastCallback, so it repeats the same request and delivers to the same
     * callback through onLoadResult.
     */
    public void retry() {
        VideoDataSource value = dataSource.dataSourceLiveData.getValue();
        Utils.cancelTask(value.loadTask);
        value.loadTask = new VideoDataSource.LoadTask(value.lastParams, value.lastCallback, null);
        value.loadTask.setResultListener((first, second) -> value.onLoadResult(first, second));
        value.loadTask.execute(new Void[0]);
    }

    public static class VideoListingFactory implements B.b_2 {
        public final VideoDataSourceFactory dataSource;

        public VideoListingFactory(VideoDataSourceFactory dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public A create(Class modelClass) {
            return new VideoListingViewModel(dataSource);
        }
    }
}
