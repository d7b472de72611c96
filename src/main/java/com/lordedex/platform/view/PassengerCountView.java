/*
 * A counter row for one passenger type. The label shows the type's label in upper case, and the
 * count text mirrors the count field. Increment and decrement change the count by one and tell the
 * listener the new value and the type. getTotal multiplies the count by the type's current fare. A
 * subclass assigns the two text views.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.platform.model.PassengerType;

public class PassengerCountView extends RelativeLayout {
    TextView labelText;

    TextView countText;

    private PassengerType passengerType;
    private int count;
    private OnCountChangeListener countChangeListener;

    public PassengerCountView(Context context) {
        super(context);
    }

    /**
     * Must be called before getTotal, since that reads the type's fare.
     */
    public void setPassengerType(PassengerType passengerType) {
        this.passengerType = passengerType;
        this.labelText.setText(passengerType.getLabel().toUpperCase());
    }

    void init() {

    }

    /**
     * Updates the display but, unlike increment and decrement, does not notify the listener.
     */
    public void setCount(int count) {
        this.count = count;
        this.countText.setText(String.valueOf(count));
    }

    void decrement() {
        // The count stops at zero: decrementing at 0 changes nothing and sends no notification.
        // increment has no upper limit.
        if (count > 0) {
            count -=1 ;
            this.countText.setText(String.valueOf(count));
            if (countChangeListener != null) {
                countChangeListener.onCountChanged(count, passengerType);
            }
        }
    }

    void increment() {
        count += 1;
        this.countText.setText(String.valueOf(count));
        if (countChangeListener != null) {
            countChangeListener.onCountChanged(count, passengerType);
        }
    }

    public int getCount() {
        return count;
    }

    public double getTotal() {
        // For example, 3 passengers at a fare of 2.5 give 7.5.
        return count * passengerType.getCurrentFare();
    }

    public void setOnCountChangeListener(OnCountChangeListener listener) {
        this.countChangeListener = listener;
    }

    public interface OnCountChangeListener {
        public void onCountChanged(int value, PassengerType type);
    }
}
