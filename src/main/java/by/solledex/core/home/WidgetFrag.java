package by.solledex.core.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.solledex.core.BaseActivity;
import by.solledex.core.Navigator;
import by.solledex.core.R;
import by.solledex.core.ViewMode;

/**
 * Base card for a home widget: a fixed frame with title, subtitle, button, progress bar and empty
 * area, with subclass content placed in the content area.
 */
public abstract class WidgetFrag extends Fragment {
    private ViewGroup content;
    private ViewGroup empty;
    private ProgressBar progressBar;
    private Button widgetButton;
    private TextView widgetTitle;
    private TextView widgetSubtitle;

    private ViewMode viewMode;

    public WidgetFrag() {
        viewMode = ViewMode.NORMAL;
    }

    /**
     * Final so every widget uses the shared frame; subclasses supply content through
     * setContentView instead.
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.frag_widget, container, false);

        content         = (ViewGroup)baseView.findViewById(R.id.widget_content);
        empty           = (ViewGroup)baseView.findViewById(R.id.widget_empty);
        progressBar     = (ProgressBar)baseView.findViewById(R.id.widget_progress_bar);
        widgetTitle     = (TextView)baseView.findViewById(R.id.widget_title);
        widgetSubtitle  = (TextView)baseView.findViewById(R.id.widget_subtitle);
        widgetButton    = (Button)baseView.findViewById(R.id.widget_button);

        return baseView;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // Subclasses get the inner content group as their container, so their layout sits inside
        // the frame.
        setContentView(inflater, content, savedInstanceState);
    }

    /**
     * Called once per view creation with the content group as the container.
     */
    public abstract void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public final View getEmptyView() {
        return empty;
    }

    /**
     * The setters below assume the view has been created; before onCreateView the fields are null.
     */
    public final void setTitle(String text) {
        widgetTitle.setText(text);
    }

    public final void setSubtitle(String text) {
        widgetSubtitle.setText(text);
    }

    public final void setButtonText(String text) {
        widgetButton.setText(text);
    }

    public final void setButtonActionListener(View.OnClickListener listener) {
        widgetButton.setOnClickListener(listener);
        widgetButton.setVisibility(View.VISIBLE);
    }

    /**
     * Retrieves a {@link Navigator} to allow you to navigate between different {@link Fragment}s.
     *
     * @return A {@link Navigator} attached the current {@link Fragment}.
     */
    public final Navigator getNavigator() {
        return ((BaseActivity)getActivity()).getNavigator();
    }

    /**
     * Specifies which "cover" (loading, empty, normal, etc.) to display over the screen's content.
     *
     * @param mode The view mode that determines what will be displayed.
     */
    public final void setViewMode(ViewMode mode) {
        viewMode = mode;

        content.setVisibility(mode == ViewMode.NORMAL ? View.VISIBLE : View.GONE);
        empty.setVisibility(mode == ViewMode.EMPTY ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(mode == ViewMode.LOADING ? View.VISIBLE : View.GONE);
    }

    /**
     * Retrieves the current view mode of the screen. This is the state that determines what is
     * displayed to the user.
     *
     * @return The current {@link ViewMode} of the screen.
     */
    public final ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * Places simple centered text in the empty view.
     *
     * @param text Text to display in the empty view.
     */
    public final void setSimpleEmptyText(String text) {
        TextView textView = new TextView(empty.getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_54));
        textView.setGravity(Gravity.CENTER);

        empty.addView(textView);
    }

    /**
     * Sets the given view hierarchy into the empty view.
     *
     * @param resId Id of the root of the resource to inflate into the view hierarchy.
     */
    public final void setSimpleEmptyView(int resId) {
        LayoutInflater inflater = LayoutInflater.from(getEmptyView().getContext());
        // Inflates into the empty view and attaches the result, adding to any children already
        // there.
        inflater.inflate(resId, (ViewGroup)getEmptyView());
    }
}
