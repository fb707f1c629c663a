// Stand-in for the Tooltip library (com.tooltip): a small popup with a text by its anchor view.
package com.tooltip;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    private final View anchor;
    private final int gravity;
    private final TextView content;
    private final PopupWindow popup;

    private Tooltip(final Builder builder) {
        anchor = builder.anchor;
        gravity = builder.gravity;
        content = new TextView(anchor.getContext());
        content.setText(builder.text);
        content.setTextColor(builder.textColor);
        if (builder.typeface != null) content.setTypeface(builder.typeface);
        int padding = (int) builder.padding;
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(builder.cornerRadius);
        content.setBackground(background);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (builder.onClickListener != null) builder.onClickListener.onClick(Tooltip.this);
            }
        });

        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A cancelable tooltip closes on a touch outside it or on back.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.cancelable);
        popup.setFocusable(builder.cancelable);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (builder.onDismissListener != null) builder.onDismissListener.onDismiss();
            }
        });
    }

    /** Shows below the anchor (above it for Gravity.TOP) once the anchor is in a window. */
    private Tooltip show() {
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (anchor.getWindowToken() == null || popup.isShowing()) return;
                int yOffset = 0;
                if (gravity == Gravity.TOP) {
                    content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    yOffset = -(anchor.getHeight() + content.getMeasuredHeight());
                }
                popup.showAsDropDown(anchor, 0, yOffset);
            }
        });
        return this;
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {
        private final View anchor;
        private CharSequence text;
        private boolean cancelable;
        private Typeface typeface;
        private int backgroundColor = Color.DKGRAY;
        private int textColor = Color.WHITE;
        private float padding;
        private float cornerRadius;
        private int gravity = Gravity.BOTTOM;
        private OnClickListener onClickListener;
        private OnDismissListener onDismissListener;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setPadding(float padding) {
            this.padding = padding;
            return this;
        }

        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Tooltip show() {
            return new Tooltip(this).show();
        }
    }
}
