package by.solledex.core;

/**
 * Read by BaseFrag when the fragment starts. The listener is called only with a non-empty query.
 */
public class SearchBarConfig {

    private String hint;
    private SearchBarConfig.OnSearchListener listener;

    /**
     * @param hint The search bar hint.
     * @param listener A listener for triggering the search.
     */
    public SearchBarConfig(String hint, SearchBarConfig.OnSearchListener listener) {
        this.hint = hint;
        this.listener = listener;
    }

    public String getHint() {
        return hint;
    }

    public SearchBarConfig.OnSearchListener getListener() {
        return listener;
    }

    public interface OnSearchListener {
        void onSearch(String query);
    }
}
