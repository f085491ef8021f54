/*
 * Holds the train list screen's state and starts background tasks that search, filter, sort and
 * price trains. Each action builds a new task. filterTrains, refreshTrains and checkAvailability
 * install a listener that copies the task's output into a fresh list and publishes it through
 * trains, while the other tasks are handed this view model itself. filterAndSortTrains and
 * loadTrainsForClass store their input in public fields before running, so the last filter
 * settings and class carry over to later calls and to the static accessors.
 */
package com.jalrono.train.ixitrain.trainbooking.listing.async;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import android.text.TextUtils;

import core.app.lib.data.result.Result;
import core.app.train.main.booking.listing.items.AvailabilityRequest;
import core.app.train.main.booking.listing.items.ClassFilterInput;
import core.app.train.main.booking.listing.items.FareDetail;
import core.app.train.main.booking.listing.items.TrainItem;
import core.app.train.main.booking.listing.items.TrainSearchResult;
import core.app.train.main.booking.listing.tasks.AvailabilityTask;
import core.app.train.main.booking.listing.tasks.ClassFilterTask;
import core.app.train.main.booking.listing.tasks.ClassSelectionTask;
import core.app.train.main.booking.listing.tasks.FilterAndSortTask;
import core.app.train.main.booking.listing.tasks.SortTask;
import core.app.train.main.booking.listing.tasks.TrainItemsTask;
import core.app.train.main.booking.listing.tasks.TrainSearchTask;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.model.Quota;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainBetweenSearchRequest;
import com.jalrono.train.ixitrain.trainbooking.common.TrainClass;
import com.jalrono.train.ixitrain.trainbooking.listing.model.FilterAndSortParam;
import com.jalrono.train.ixitrain.trainbooking.listing.model.TrainSortOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrainListViewModel extends AndroidViewModel {

    /**
     * Public holder behind getSearchResult; nothing in this class sets it, so any writer must
     * reach the public field.
     */
    public MutableLiveData<Result<TrainSearchResult, ResultException>> searchResult = new MutableLiveData<>();

    /**
     * Shared output of the listing tasks; every listener here replaces the whole list rather than
     * editing it.
     */
    public MutableLiveData<List<TrainItem>> trains = new MutableLiveData<>();

    /**
     * Starts as a default instance and is replaced on each filterAndSortTrains call;
     * loadTrainsForClass reads whatever it holds at that moment.
     */
    public FilterAndSortParam filterAndSortParam = new FilterAndSortParam();

    /**
     * Null until loadTrainsForClass sets it.
     */
    public TrainClass trainClass;

    public TrainListViewModel(Application application) {
        super(application);
    }

    public LiveData<Result<TrainSearchResult, ResultException>> getSearchResult() {
        return searchResult;
    }

    public LiveData<List<TrainItem>> getTrains() {
        return trains;
    }

    public static FilterAndSortParam getFilterAndSortParam(TrainListViewModel model) {
        return model.filterAndSortParam;
    }

    public static TrainClass getTrainClass(TrainListViewModel model) {
        return model.trainClass;
    }

    /**
     * The raw List is accepted unchecked and handed to sortTrains, which takes it as List<Train>.
     */
    public static void sortTrainsOf(TrainListViewModel model, List list, TrainSortOption option) {
        model.sortTrains(list, option);
    }

    public void searchTrains(TrainBetweenSearchRequest searchRequest) {
        // The task receives this view model and the application context; each call starts a
        // separate search task.
        TrainSearchTask task = new TrainSearchTask(this, getApplication());
        task.execute(searchRequest);
    }

    public void filterByClass(TrainBetweenSearchRequest searchRequest, List<Train> trainList) {
        TrainClass trainClass = null;
        // TextUtils.isEmpty is true for both null and "", so either case leaves trainClass null
        // and filterTrains gets no class; any non-empty code is wrapped in a TrainClass.
        if (!TextUtils.isEmpty(searchRequest.getSelectedClass())) {
            trainClass = new TrainClass(searchRequest.getSelectedClass());
        }
        filterTrains(searchRequest, trainList, trainClass);
    }

    public void filterTrains(TrainBetweenSearchRequest searchRequest, List<Train> trainsList, TrainClass trainClass) {
        ClassFilterTask task = new ClassFilterTask();
        task.postExecuteListener = trainWrappers -> {
            // Copying into a new ArrayList gives observers a list instance distinct from the
            // task's own collection.
            ArrayList<TrainItem> newArray = new ArrayList<>(trainWrappers);
            TrainListViewModel.this.trains.setValue(newArray);
        };
        ClassFilterInput wrapper = new ClassFilterInput(searchRequest, trainsList, trainClass);
        task.execute(wrapper);
    }

    public void refreshTrains(List<Train> trainsList) {
        TrainItemsTask task = new TrainItemsTask();
        task.postExecuteListener = trainWrappers -> {
            // Publishes the task's items the same way filterTrains does.
            ArrayList<TrainItem> newArray = new ArrayList<>(trainWrappers);
            TrainListViewModel.this.trains.setValue(newArray);
        };

        task.execute(trainsList);
    }

    public void filterAndSortTrains(List<Train> trainList, FilterAndSortParam filterAndSortParam, TrainBetweenSearchRequest searchRequest) {
        // Stored before the task starts so a later loadTrainsForClass reuses these settings.
        this.filterAndSortParam = filterAndSortParam;
        // The same parameter object is passed in two argument positions.
        new FilterAndSortTask(this, trainList, filterAndSortParam, filterAndSortParam, searchRequest).execute();
    }

    public void loadTrainsForClass(List<Train> trainList, TrainBetweenSearchRequest searchRequest, TrainClass trainClass) {
        // Stored first so getTrainClass returns the new class even while the task is still
        // running.
        this.trainClass = trainClass;
        // Uses the filter settings last stored by filterAndSortTrains, or the default instance if
        // none were ever set.
        new ClassSelectionTask(this, trainList, filterAndSortParam, searchRequest, trainClass).execute();
    }

    public final void sortTrains(List<Train> trainList, TrainSortOption sortOption) {
        new SortTask(this, trainList, sortOption).execute();
    }

    public void checkAvailability(TrainBetweenSearchRequest searchRequest, Map<String, FareDetail> baseFare,
                                  TrainClass selectedClass, Quota selectedQuota, List<TrainItem> trainList) {
        AvailabilityTask task = new AvailabilityTask();
        task.postExecuteListener = trainWrappers -> {
            ArrayList<TrainItem> newArray = new ArrayList<>(trainWrappers);
            TrainListViewModel.this.trains.setValue(newArray);
        };
        // All five inputs are bundled into one AvailabilityRequest and passed as the task's single
        // argument.
        AvailabilityRequest wrapper = new AvailabilityRequest(searchRequest, baseFare, selectedClass, selectedQuota, trainList);
        task.execute(wrapper);
    }
}
