package com.pelsalia.bean.persistence;

import android.content.Context;

/**
 * Gives the screens their view model factory over the app's database.
 */
public class Injection {

    public static ViewModelFactory provideDisplayPageViewModelFactory(Context context) {
        return new ViewModelFactory(DisplayPageDatabase.getInstance(context).displayPageDao());
    }
}
