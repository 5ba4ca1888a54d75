/*
 * Hands ViewModelProvider the instances from the injected providers for the two start-screen view
 * model classes and refuses any other class.
 */
package com.garrevio.whitelabel.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.garrevio.whitelabel.activities.startactivity.order.StartViewModel;
import com.garrevio.whitelabel.activities.startactivity.storelist.StoreListViewModel;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Builds the start screen's view models from the object graph.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {

    private final Provider<StartViewModel> startViewModel;
    private final Provider<StoreListViewModel> storeListViewModel;

    @Inject
    public ViewModelFactory(Provider<StartViewModel> startViewModel, Provider<StoreListViewModel> storeListViewModel) {
        this.startViewModel = startViewModel;
        this.storeListViewModel = storeListViewModel;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Matches the exact class with ==, so a subclass of either view model is refused too.
        if (modelClass == StartViewModel.class) {
            // The unchecked cast holds because modelClass was just matched to this type.
            return (T) startViewModel.get();
        }
        if (modelClass == StoreListViewModel.class) {
            return (T) storeListViewModel.get();
        }
        // Any other class ends here, with its name as the message.
        throw new IllegalArgumentException(modelClass.getName());
    }
}
