/*
 * Wraps the page DAO given by ViewModelFactory and passes each call straight through, returning
 * the RxJava source the DAO builds; nothing runs until a caller subscribes. As a ViewModel it
 * survives configuration changes of its owner, and Injection backs every instance with the one
 * shared database.
 */
package com.pelsalia.bean.persistence;

import androidx.lifecycle.ViewModel;

import com.pelsalia.bean.DisplayPage;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

/**
 * What the screens ask of the stored pages; the callers choose the threads.
 */
public class DisplayPageViewModel extends ViewModel {

    private final DisplayPageDao dataSource;

    public DisplayPageViewModel(DisplayPageDao dataSource) {
        this.dataSource = dataSource;
    }

    public Single<Integer> getDisplayPageCount() {
        return dataSource.getDisplayPageCount();
    }

    /**
     * Deleting and inserting are lazy Completables that only run once subscribed, and Room rejects
     * queries run on the main thread.
     */
    public Completable deleteAllDisplayPages() {
        return dataSource.deleteAllDisplayPages();
    }

    public Completable insertDisplayPage(DisplayPage displayPage) {
        return dataSource.insertDisplayPage(displayPage);
    }

    public Single<List<DisplayPage>> getAllDisplayPages() {
        return dataSource.getAllDisplayPages();
    }

    public Single<DisplayPage> getParentDisplayPageById(Long id, int pageType) {
        return dataSource.getParentDisplayPageById(id, pageType);
    }

    public Flowable<List<DisplayPage>> getDomainDisplayPages() {
        return dataSource.getDomainDisplayPages();
    }

    public Flowable<List<DisplayPage>> getGroupDisplayPagesByParentId(long parentId) {
        return dataSource.getGroupDisplayPagesByParentId(parentId);
    }

    public Flowable<List<DisplayPage>> getArticleDisplayPagesByParentId(long parentId) {
        return dataSource.getArticleDisplayPagesByParentId(parentId);
    }

    public Flowable<List<DisplayPage>> getAllFavoriteDisplayPages() {
        return dataSource.getAllFavoriteDisplayPages();
    }

    public Maybe<Boolean> isDisplayPageFavorite(Long currentId) {
        return dataSource.isDisplayPageFavorite(currentId);
    }

    /**
     * Emits the number of changed rows, which is 0 when no page has that currentID.
     */
    public Maybe<Integer> updateBookmark(boolean bookmark, Long currentId) {
        return dataSource.updateBookmark(bookmark, currentId);
    }
}
