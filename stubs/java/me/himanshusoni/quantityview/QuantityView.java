// Stand-in for QuantityView (me.himanshusoni.quantityview): a minus button, the value and a plus button.
package me.himanshusoni.quantityview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuantityView extends LinearLayout implements View.OnClickListener {

    /** Limits of the value, in minutes of prayer-time adjustment either way. */
    private static final int MIN = -60, MAX = 60;

    public interface OnQuantityChangeListener {
        void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically);

        void onLimitReached();
    }

    private final Button minus, plus;
    private final TextView value;
    private int quantity;
    private OnQuantityChangeListener listener;

    public QuantityView(Context context) {
        this(context, null);
    }

    public QuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minus = new Button(context);
        minus.setText("-");
        value = new TextView(context);
        value.setGravity(Gravity.CENTER);
        value.setMinEms(2);
        plus = new Button(context);
        plus.setText("+");
        addView(minus);
        addView(value);
        addView(plus);
        minus.setOnClickListener(this);
        plus.setOnClickListener(this);
        value.setText(String.valueOf(quantity));
    }

    @Override
    public void onClick(View view) {
        int next = quantity + (view == plus ? 1 : -1);
        if (next < MIN || next > MAX) {
            if (listener != null) listener.onLimitReached();
            return;
        }
        change(next, false);
    }

    public void setQuantity(int newQuantity) {
        change(newQuantity, true);
    }

    public void setOnQuantityChangeListener(OnQuantityChangeListener listener) {
        this.listener = listener;
    }

    private void change(int newQuantity, boolean programmatically) {
        int old = quantity;
        quantity = newQuantity;
        value.setText(String.valueOf(quantity));
        if (listener != null) listener.onQuantityChanged(old, quantity, programmatically);
    }
}
