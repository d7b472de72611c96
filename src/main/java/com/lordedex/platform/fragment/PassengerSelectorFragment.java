/*
 * Lets the user set a count for each passenger type in a supplied map. initViews adds one count
 * row per map entry. Each change writes the new count back into the map and recomputes the totals,
 * which enable Done only when at least one passenger is chosen. confirm hands the map and totals
 * to the listener, if there is one, and dismisses.
 */
package com.lordedex.platform.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lordedex.platform.model.PassengerType;
import com.lordedex.platform.view.PassengerCountView;
import com.lordedex.platform.view.PassengerCountView_;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PassengerSelectorFragment extends BaseDialogFragment {
	LinearLayout passengerTypesLayout;
	
	Button doneButton;
	
	/**
	 * Its keys decide which rows appear, so setPassengerCounts must come before initViews. With
	 * an empty map there are no rows and Done stays disabled.
	 */
	HashMap<PassengerType, Integer> passengerCounts = new HashMap<PassengerType, Integer>();
	OnPassengersSelectedListener listener;
	int totalPassengers;
	double totalFare;
	
	@Override
	public void initViews() {
		super.initViews();
		
		// Create passenger count buttons.
		Iterator<Map.Entry<PassengerType, Integer>> it = passengerCounts.entrySet().iterator();
		while (it.hasNext()) {
			// Rows follow the HashMap's iteration order, which is not defined by key.
			PassengerCountView countView = PassengerCountView_.build(getActivity());
			passengerTypesLayout.addView(countView);
			
			final Map.Entry<PassengerType, Integer> e = it.next();
			countView.setPassengerType(e.getKey());
			countView.setCount(e.getValue());
			countView.setOnCountChangeListener(new PassengerCountView.OnCountChangeListener() {
				@Override
				public void onCountChanged(int count, PassengerType passengerType) {
					// Writes into the same map given to setPassengerCounts, so the caller's map
					// changes too.
					passengerCounts.put(passengerType, count);
					updateTotals();
				}
			});
		}
		
		// Computed once before any change, so Done starts in the right state for the initial
		// counts.
		updateTotals();
	}
	
	void updateTotals() {
		totalFare = 0;
		totalPassengers = 0;	
		
		for (Map.Entry<PassengerType, Integer> e : passengerCounts.entrySet()) {
			PassengerType type = e.getKey();
			Integer count = e.getValue();
			
			// For example, a fare of 2.50 with count 3 plus a fare of 1.00 with count 2 gives
			// totalFare 9.50 and totalPassengers 5.
			totalFare += type.getCurrentFare() * count;
			totalPassengers += count;
		}
		
		String.format("%.02f", totalFare);
		
		if (totalPassengers == 0)
			doneButton.setEnabled(false);
		else
			doneButton.setEnabled(true);
	}
	
	
	public void setPassengerCounts(HashMap<PassengerType, Integer> counts) {
		// Keeps the reference rather than copying the map.
		passengerCounts = counts;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return null;
	}
	
	public static interface OnPassengersSelectedListener {
		public void onSelected(HashMap<PassengerType, Integer> passengerCounts, int totalPassengers, double totalFare);
	}
	
	public void setListener(OnPassengersSelectedListener listener) {
		this.listener = listener;
	}
	
	void confirm() {
		if (listener != null)
			listener.onSelected(passengerCounts, totalPassengers, totalFare);
		
		// Dismisses whether or not a listener is set.
		dismiss();
	}

}
