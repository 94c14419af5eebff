package by.solledex.core;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.MenuRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.solledex.core.other.UtilsUi;

/**
 * Base for fragments hosted in a BaseActivity. It wraps subclass content in a layout with content,
 * empty and progress containers, and pushes its toolbar settings to the activity each time it
 * starts.
 */
public abstract class BaseFrag extends Fragment {

    // -- Fields --

    private BaseActivity activity;
    private ViewGroup content;
    private ViewGroup empty;
    private ProgressBar progressBar;

    private String title;
    private NavigationMode navigationMode = NavigationMode.HAMBURGER;
    /**
     * -1 means no menu and is passed to activity.setMenu as is.
     */
    @MenuRes private int menuId = -1; // No menu
    private Toolbar.OnMenuItemClickListener menuItemClickListener;
    private boolean toolbarVisibility = true;
    private boolean toolbarElevated = true;
    /**
     * When false, onStart leaves the activity toolbar, the search field and the navigator
     * untouched.
     */
    private boolean allowToolbarUpdates = true;

    private EditText searchField;
    private SearchBarConfig searchBarConfig;

    private ViewMode viewMode = ViewMode.NORMAL;

    // -- Lifecycle --

    @Override
    @Nullable
    public final View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                                   @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.frag_base, container, false);
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) getActivity();
        content = (ViewGroup) rootView.findViewById(R.id.content);
        empty = (ViewGroup) rootView.findViewById(R.id.empty);
        progressBar = (ProgressBar) rootView.findViewById(R.id.widget_progress_bar);
        // The search field belongs to the activity and is shared by every fragment, so
        // configureSearchBar resets it on each start.
        searchField = activity.getSearchField();

        return rootView;
    }

    /**
     * Final so subclasses supply content only through setContentView. Content goes into the
     * content container, not the root.
     */
    @Override
    public final void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final LayoutInflater inflater = LayoutInflater.from(view.getContext());
        setContentView(inflater, content, savedInstanceState);
    }

    @Override
    @CallSuper
    public void onStart() {
        super.onStart();

        // Reapplies the stored mode so a mode set before the view existed, or before a view
        // rebuild, takes effect.
        setViewMode(viewMode);

        // Can be disabled using #allowToolbarUpdates(boolean).
        if (allowToolbarUpdates) {
            activity.setTitle(title);
            activity.setNavigationMode(navigationMode);
            activity.setMenu(menuId);
            activity.setOnMenuItemClickListener(menuItemClickListener);
            activity.setToolbarVisibility(toolbarVisibility);
            activity.setToolbarElevated(toolbarElevated);
            // Runs after setMenu and setOnMenuItemClickListener, so a search config replaces this
            // fragment's menu and listener.
            configureSearchBar();

            // Register frag in navigator
            getNavigator().setCurrentFragment(this);
        }
    }

    @Override
    @CallSuper
    public void onStop() {
        super.onStop();
        // Clears the navigator's current fragment even when onStart did not register this one.
        getNavigator().setCurrentFragment(null);
        UtilsUi.hideSoftKeyboard(getView());
    }

    // -- Getters --

    /**
     * Get the empty view container. This view is used when a {@link ViewMode#EMPTY}
     * is selected.
     */
    public final ViewGroup getEmptyView() {
        return empty;
    }

    /**
     * Get the {@link Navigator} of the current session.
     */
    public final Navigator getNavigator() {
        return activity.getNavigator();
    }

    /**
     * Get the {@link FragmentProvider} of the current session.
     */
    public final FragmentProvider getFragmentProvider() {
        return activity.getFragmentProvider();
    }

    // -- Setters --

    /**
     * Set the activity title.
     *
     * @param title The new title.
     */
    public final void setTitle(final String title) {
        this.title = title;
        // While hidden, the value is only stored and gets applied in the next onStart. The setters
        // below follow the same rule.
        if (isVisible()) {
            activity.setTitle(title);
        }
    }

    /**
     * Set the navigation mode.
     *
     * @param navigationMode The new navigation mode.
     */
    public final void setNavigationMode(final NavigationMode navigationMode) {
        this.navigationMode = navigationMode;
        if (isVisible()) {
            activity.setNavigationMode(navigationMode);
        }
    }

    /**
     * Set the menu showed at the top of the screen. This method won't instruct
     * what happens when a new menu item is selected.
     *
     * @param menuId The menu layout resource ID.
     */
    public void setMenu(@MenuRes final int menuId) {
        this.menuId = menuId;
        if (isVisible()) {
            activity.setMenu(menuId);
        }
    }

    /**
     * Provide the logic when a menu item is selected.
     */
    public final void setMenuItemClickListener(final Toolbar.OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
        if (isVisible()) {
            activity.setOnMenuItemClickListener(listener);
        }
    }

    /**
     * Set whether the activity's toolbar should be visible.
     */
    public final void setToolbarVisibility(final boolean visible) {
        toolbarVisibility = visible;
        if (isVisible()) {
            activity.setToolbarVisibility(toolbarVisibility);
        }
    }

    /**
     * Set whether the activity's toolbar should be elevated.
     */
    public final void setToolbarElevated(final boolean elevated) {
        toolbarElevated = elevated;
        if (isVisible()) {
            activity.setToolbarElevated(toolbarElevated);
        }
    }

    /**
     * Set the search config for the {@link Toolbar}. This must be done before
     * {@link #onStart()} being called.
     */
    public final void setSearchBarConfig(@Nullable SearchBarConfig config) {
        // Only read in onStart. A null config hides and clears the search field.
        searchBarConfig = config;
    }

    /**
     * Set whether this Fragment applies its toolbar options to the activity
     * when it starts.
     */
    public final void allowToolbarUpdates(final boolean allow) {
        allowToolbarUpdates = allow;
    }

    /**
     * Set the current view mode.
     *
     * @param mode The new view mode.
     */
    public final void setViewMode(final ViewMode mode) {
        // Needs the view to exist: content, empty and progressBar are null before onCreateView.
        viewMode = mode;

        boolean normal = false;
        boolean emptyMode = false;
        boolean loading = false;
        switch (mode) {
            case NORMAL:
                normal = true;
                break;
            case EMPTY:
                emptyMode = true;
                break;
            case LOADING:
                loading = true;
                break;
            // TRANSITION lands here and hides all three containers.
            default:
                break;
        }

        content.setVisibility(normal ? View.VISIBLE : View.GONE);
        empty.setVisibility(emptyMode ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Get the current view mode.
     */
    public final ViewMode getViewMode() {
        return viewMode;
    }

    // -- Views --

    /**
     * Set the text for the empty view. The empty view is automatically added
     * to the empty view container, which you can get using {@link #getEmptyView()}.
     */
    public final void setSimpleEmptyText(final String text) {
        final LayoutInflater inflater = LayoutInflater.from(getEmptyView().getContext());
        // Inflating with a root attaches the layout and returns the container itself, so each call
        // appends another text view.
        final View view = inflater.inflate(R.layout.frag_list_empty_text, getEmptyView());
        final TextView emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyText.setText(text);
    }

    /**
     * Set a custom empty layout for the empty view. The empty view is
     * automatically added to the empty view container, which you can get
     * using {@link #getEmptyView()}.
     */
    public final void setSimpleEmptyView(final int viewId) {
        final LayoutInflater inflater = LayoutInflater.from(getEmptyView().getContext());
        // Appends to the container. Anything added earlier stays.
        inflater.inflate(viewId, getEmptyView());
    }

    // -- Back Press --

    /**
     * Lets the current {@link BaseFrag} define custom behavior for back presses.
     *
     * @return Whether the back press has been handled by this method.
     */
    public boolean onBackPress() {
        // False leaves the back press to the caller.
        return false;
    }

    // -- Search --

    /**
     * Show the search field, focus it and open the soft keyboard.
     */
    public final void triggerSearchView() {
        // The field comes from the activity, so this requires onCreateView to have run.
        searchField.setVisibility(View.VISIBLE);
        searchField.requestFocus();
        UtilsUi.showSoftKeyboard(searchField);
    }

    // -- Abstract Methods --

    /**
     * Inflate the fragment's content into the given parent.
     */
    public abstract void setContentView(LayoutInflater inflater, ViewGroup parent, @Nullable Bundle savedInstanceState);

    // -- Private Methods --

    /**
     * Set up the search menu and field if a {@link SearchBarConfig} is set,
     * otherwise hide and reset the search field.
     */
    private void configureSearchBar() {
        if (searchBarConfig != null) {
            // Set the menu here, so even if another menu was set, this one
            // will take over and add the search anyways.
            activity.setMenu(R.menu.search);
            // Handles every item and returns true, since R.menu.search replaced the menu.
            activity.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    notifySearchListener();
                    return true;
                }
            });

            searchField.setHint(searchBarConfig.getHint());
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                    boolean handled = false;
                    // Only the IME search action submits. Other actions return false and keep
                    // their default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        notifySearchListener();
                        handled = true;
                    }
                    return handled;
                }
            });
        } else {
            // Resets the shared field so a previous fragment's hint, text and listener do not
            // carry over.
            searchField.setVisibility(View.GONE);
            searchField.setHint(null);
            searchField.setText(null);
            searchField.setOnEditorActionListener(null);
        }
    }

    /**
     * Pass the query to the search listener, or open the search field if the
     * query is empty.
     */
    private void notifySearchListener() {
        final String query = searchField.getText().toString();
        // An empty query opens the field instead of searching. The first tap on the search item
        // shows the field, and a later tap with text submits.
        if (query.isEmpty()) {
            triggerSearchView();
        } else {
            searchBarConfig.getListener().onSearch(searchField.getText().toString());
            UtilsUi.hideSoftKeyboard(searchField);
        }
    }
}
