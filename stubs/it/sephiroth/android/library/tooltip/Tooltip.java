// Stand-in for the sephiroth android-target-tooltip library: the tip is shown as a Toast.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public final class Tooltip {

    private Tooltip() {
    }

    public enum Gravity { TOP }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder.text);
    }

    public static final class TooltipView {
        private final Context context;
        private final CharSequence text;

        TooltipView(Context context, CharSequence text) {
            this.context = context;
            this.text = text;
        }

        /**
         * Shows a long Toast at once, unlike the library: the anchor, delays, arrow, overlay,
         * style, width and close policy set on the Builder are ignored.
         */
        public void show() {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static final class ClosePolicy {
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            return this;
        }
    }

    public static final class Builder {
        CharSequence text;

        /**
         * The id is dropped in this stub.
         */
        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long showDuration) {
            return this;
        }

        public Builder activateDelay(long ms) {
            return this;
        }

        public Builder showDelay(long ms) {
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int px) {
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder withStyleId(int styleId) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }
}
