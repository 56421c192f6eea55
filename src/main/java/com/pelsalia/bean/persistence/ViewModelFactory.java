/*
 * Lets a ViewModelProvider create the page view model over this factory's DAO; asking for any
 * other model class throws IllegalArgumentException.
 */
package com.pelsalia.bean.persistence;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the DisplayPageViewModel over the given DAO.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {

    private final DisplayPageDao dataSource;

    public ViewModelFactory(DisplayPageDao dataSource) {
        this.dataSource = dataSource;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom means a request for DisplayPageViewModel or one of its supertypes, such
        // as ViewModel, gets this model.
        if (modelClass.isAssignableFrom(DisplayPageViewModel.class)) {
            return (T) new DisplayPageViewModel(dataSource);
        }
        throw new IllegalArgumentException("Unknown ViewModel class " + modelClass.getName());
    }
}
