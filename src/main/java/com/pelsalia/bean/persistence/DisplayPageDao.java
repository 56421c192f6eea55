/*
 * Declares the Room queries on the display_page table, each returned as an RxJava type so callers
 * choose the threads. Domain, group and article lists filter by pageType 1, 2 and 3 and sort by
 * orderNo, and group and article lists also take the parent's currentID as parentId. Bookmark
 * reads and writes key on currentID.
 */
package com.pelsalia.bean.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.pelsalia.bean.DisplayPage;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

/**
 * Queries on the stored pages. Lists are Flowables that emit again when the table changes; the
 * count is read once, so inserting pages during a sync does not start another sync.
 */
@Dao
public interface DisplayPageDao {

    @Query("SELECT COUNT(*) FROM display_page")
    Single<Integer> getDisplayPageCount();

    @Query("DELETE FROM display_page")
    Completable deleteAllDisplayPages();

    @Insert
    Completable insertDisplayPage(DisplayPage displayPage);

    @Query("SELECT * FROM display_page")
    Single<List<DisplayPage>> getAllDisplayPages();

    /**
     * When no row matches, the Single fails with Room's EmptyResultSetException instead of
     * emitting null.
     */
    @Query("SELECT * FROM display_page WHERE currentID = :id AND pageType = :pageType LIMIT 1")
    Single<DisplayPage> getParentDisplayPageById(Long id, int pageType);

    @Query("SELECT * FROM display_page WHERE pageType = 1 ORDER BY orderNo")
    Flowable<List<DisplayPage>> getDomainDisplayPages();

    @Query("SELECT * FROM display_page WHERE pageType = 2 AND parentID = :parentId ORDER BY orderNo")
    Flowable<List<DisplayPage>> getGroupDisplayPagesByParentId(long parentId);

    @Query("SELECT * FROM display_page WHERE pageType = 3 AND parentID = :parentId ORDER BY orderNo")
    Flowable<List<DisplayPage>> getArticleDisplayPagesByParentId(long parentId);

    @Query("SELECT * FROM display_page WHERE bookmark = 1")
    Flowable<List<DisplayPage>> getAllFavoriteDisplayPages();

    /**
     * The Maybe completes without a value when no page has that currentID, so callers must handle
     * the empty case.
     */
    @Query("SELECT bookmark FROM display_page WHERE currentID = :currentId LIMIT 1")
    Maybe<Boolean> isDisplayPageFavorite(Long currentId);

    /**
     * Every row with that currentID is updated, and the Maybe emits how many rows changed.
     */
    @Query("UPDATE display_page SET bookmark = :bookmark WHERE currentID = :currentId")
    Maybe<Integer> updateBookmark(boolean bookmark, Long currentId);
}
