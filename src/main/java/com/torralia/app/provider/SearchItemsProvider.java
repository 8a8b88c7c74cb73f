package com.torralia.app.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Read-only provider that serves search suggestions from the SearchItems index. Insert, update and
 * delete always throw.
 */
public class SearchItemsProvider extends ContentProvider {

    /**
     * This must stay declared before sURIMatcher. The matcher is built from it during static
     * initialization, so later reassignment does not change matching.
     */
    public static String AUTHORITY = "wellatix.travelitems.djh";

    protected static final int SEARCH_SUGGEST = 0;
    protected static final int SHORTCUT_REFRESH = 1;
    private static final UriMatcher sURIMatcher = buildUriMatcher();

    /**
     * The columns we'll include in our search suggestions. There are others that could be used to
     * further customize the suggestions, see the docs in {@link SearchManager} for the details.
     */
    private static final String[] COLUMNS =
    {
        "_id",  // must include this column
        SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_TEXT_2,
        SearchManager.SUGGEST_COLUMN_INTENT_DATA
    };

    @Override
    public boolean onCreate()
    {
        Resources aResources = getContext().getResources();
        String aPackageName = getContext().getPackageName();
        // The search index is loaded once, when the provider is created, before any query arrives.
        SearchItems.getInstance().ensureLoaded(aResources, aPackageName, getContext());
        return true;
    }

    /**
     * Handles suggestion queries and shortcut refreshes from the Search Manager. The search
     * term is taken from the last path segment of the uri; selection, selectionArgs and
     * sortOrder are not allowed.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder)
    {
        // Use the UriMatcher to see what kind of query we have
        if (!TextUtils.isEmpty(selection))
        {
            throw new IllegalArgumentException("selection not allowed for " + uri);
        }
        if ((selectionArgs != null) && (selectionArgs.length != 0))
        {
            throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
        }
        if (!TextUtils.isEmpty(sortOrder))
        {
            throw new IllegalArgumentException("sortOrder not allowed for " + uri);
        }

        Cursor aCursor;
        switch (sURIMatcher.match(uri))
        {
        case SEARCH_SUGGEST:
            String aSearch = null;
            // A path holding only the suggest segment leaves the term null, which getSuggestions
            // treats as "". For example, ".../search_suggest_query/Berl" searches for "berl".
            if (uri.getPathSegments().size() > 1)
            {
                aSearch = uri.getLastPathSegment().toLowerCase();
            }
            aCursor = getSuggestions(aSearch, projection);
            break;
        case SHORTCUT_REFRESH:
            String aDocId = null;
            if (uri.getPathSegments().size() > 1)
            {
                aDocId = uri.getLastPathSegment();
            }
            // refreshShortcut always returns null, so shortcut refresh queries yield no cursor.
            aCursor = refreshShortcut(aDocId, projection);
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return aCursor;
    }

    private Cursor getSuggestions(String query, String[] projection)
    {
        // Collect the leading matches into a MatrixCursor with the column
        // ordering of COLUMNS so the suggestions can be displayed.
        String qu = query == null ? "" : query;
        qu = qu.toLowerCase();

        List<TravelItem> aItems = SearchItems.getInstance().getLeadingMatches(qu);
        final MatrixCursor aCursor = new MatrixCursor(COLUMNS);
        // Ids count from 0 within each query and only number the rows.
        long id = 0;
        for (TravelItem aTravelItem : aItems)
        {
            aCursor.addRow(columnValuesOfWord(id++, aTravelItem));
        }
        return aCursor;
    }

    /**
     * The headline fills both TEXT_1 and INTENT_DATA, so a chosen suggestion passes its headline
     * on as intent data.
     */
    private Object[] columnValuesOfWord(long id, TravelItem pTravelItem)
    {
        // important: column order must match the COLUMNS array
        return new Object[]
        {
            Long.valueOf(id),
            pTravelItem.getHeadline(),
            pTravelItem.getCat(),
            pTravelItem.getHeadline(),
        };
    }

    private Cursor refreshShortcut(String shortcutId, String[] projection)
    {
        // Shortcut refresh is not supported.
        return null;
    }

    @Override
    public String getType(Uri uri)
    {
        String aType;
        switch (sURIMatcher.match(uri))
        {
        case SEARCH_SUGGEST:
            aType = SearchManager.SUGGEST_MIME_TYPE;
            break;
        case SHORTCUT_REFRESH:
            aType = SearchManager.SHORTCUT_MIME_TYPE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return aType;
    }

    /**
     * Matches the suggestion query and shortcut refresh uris.
     */
    protected static UriMatcher buildUriMatcher()
    {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // to get suggestions: content://<authority>/search_suggest_query/<searchterm>
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        // to refresh shortcuts: content://<authority>/search_suggest_shortcut/<id>
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*",
                SHORTCUT_REFRESH);
        return matcher;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }
}
