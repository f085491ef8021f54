/*
 * Holds a list of games as LiveData. Constructing the view model immediately starts a
 * LoadGamesTask that is handed this instance. The static getGamesData exposes the mutable games
 * field, while observeGames returns it typed as read-only LiveData.
 */
package com.jalrono.train.ixitrain.trainmode.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jalrono.train.ixitrain.entertainment.model.GameData;
import com.jalrono.train.ixitrain.games.task.LoadGamesTask;

import java.util.List;

public class GameListViewModel extends AndroidViewModel {

    /**
     * Holds no value until one is set, so observers receive nothing before then.
     */
    public MutableLiveData<List<GameData>> games = new MutableLiveData<>();

    public GameListViewModel(Application application) {
        super(application);
        new LoadGamesTask(this).execute();
    }

    public static MutableLiveData getGamesData(GameListViewModel model) {
        return model.games;
    }

    public LiveData<List<GameData>> observeGames() {
        return games;
    }
}
