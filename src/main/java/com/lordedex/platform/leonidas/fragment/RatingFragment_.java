/*
 * Wires RatingFragment for androidannotations. onCreate fills the fields before the base onCreate
 * runs, and onCreateView inflates R.layout.fragment_rating when the base returns no view.
 * onViewCreated then fires the notifier, so onViewChanged binds the views, the five star images
 * and the rate button, and then calls initViews. The notifier belongs to this instance and is the
 * current one only during onCreate, which is why the registration in setupDependencies lands on
 * it. findViewById searches rootView_, which is kept from onCreateView to onDestroyView and is
 * cleared there together with the bound view fields.
 */
package com.lordedex.platform.leonidas.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.helper.SharedTypefaceProvider;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.service.FeedbackServiceProvider;
import com.lordedex.platform.view.MyEditText;

/**
 * Supplies RatingFragment's dependencies, views and click listeners through the androidannotations
 * OnViewChangedNotifier, and inflates its layout.
 */
public final class RatingFragment_ extends RatingFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

  /**
   * Set in onCreateView and cleared in onDestroyView; every view lookup in this class goes through
   * it.
   */
  private View rootView_;

  /**
   * The fragment registers itself with this notifier in setupDependencies, and onViewCreated fires
   * it each time a view is created.
   */
  private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this fragment's notifier so the registerOnViewChangedListener call in
    // setupDependencies attaches to it. The previous notifier is restored afterwards.
    org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Dependencies are set before super.onCreate so they already exist when the base class's
    // onCreate runs.
    setupDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Putting the old notifier back means registrations made later by other components go to their
    // own notifier instead of this fragment's.
    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // Before onCreateView and after onDestroyView, every lookup returns null.
    if (rootView_ == null) {
      return null;
    }
    // Lookups search only this fragment's layout, so views elsewhere in the activity with the same
    // id are not found.
    return rootView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // RatingFragment.onCreateView always returns null after removing the title, so the layout is
    // inflated below.
    rootView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView_ == null) {
      // attachToRoot is false because the returned view is added to the container for the
      // fragment, not here.
      rootView_ = inflater.inflate(R.layout.fragment_rating, container, false);
    }
    // The view returned here is also the one onViewCreated receives and the one findViewById
    // searches.
    return rootView_;
  }

  @Override
  public void onDestroyView() {
    // The base class tears down first, while the view fields are still set.
    super.onDestroyView();
    // Clears the view references so they don't outlive the view. onViewChanged assigns them again
    // when a new view is created.
    rootView_ = null;
    starsLayout = null;
    driverNameView = null;
    driverIconView = null;
    notesEditText = null;
    rateButton = null;
  }

  /**
   * Must run while this fragment's notifier is installed, which onCreate ensures, and after the
   * fragment is attached, since every line here uses getActivity().
   */
  private void setupDependencies(Bundle savedInstanceState) {
    super.sessionStore = new AuthPrefs(getActivity());
    super.configStore = new SettingsPrefs(getActivity());
    // Registers with the notifier installed in onCreate, not with a global one.
    org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The star images and colour are resolved once per onCreate, not each time the view is
    // rebuilt.
    filledStar = ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_black_48dp);
    emptyStar = ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_outline_black_48dp);
    starColor = ContextCompat.getColor(getActivity(), R.color.star_yellow);
    super.imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    // The application, REST client and typeface provider come from getInstance calls, while the
    // two prefs objects are created new for each fragment.
    super.app = MyApplication_.getInstance();
    super.apiClient = RestClientSingleton.getInstance(getActivity());
    super.fontProvider = SharedTypefaceProvider.getInstance(getActivity());
    super.fontProvider = SharedTypefaceProvider.getInstance(getActivity());
    super.ratingService = FeedbackServiceProvider.create(getActivity());
    // Called last so that ratingService is already set when initInjections registers it.
    initInjections();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // This triggers onViewChanged, which binds the views and then calls initViews.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
    // Every field is looked up through findViewById, so an id missing from the layout leaves its
    // field null instead of failing here.
    starsLayout = (LinearLayout) hasViews.findViewById(R.id.layout_stars);
    driverNameView = (TextView) hasViews.findViewById(R.id.tv_driver_name);
    driverIconView = (ImageView) hasViews.findViewById(R.id.iv_driver_icon);
    notesEditText = (MyEditText) hasViews.findViewById(R.id.met_notes);
    rateButton = (Button) hasViews.findViewById(R.id.btn_rate);
    {
      // Stars are gathered in id order 1 to 5. Missing ids are skipped, and each found star gets
      // its own click listener.
      View view = hasViews.findViewById(R.id.iv_star_1);
      // A new list is built each time, so starViews never keeps star views from a destroyed
      // layout.
      java.util.ArrayList<ImageView> views = new java.util.ArrayList<ImageView>();
      if (view != null) {
        views.add((ImageView) view);
        // Each listener passes the clicked view itself to onStarClicked, not an index.
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            RatingFragment_.this.onStarClicked(view);
          }
        });
      }
      view = hasViews.findViewById(R.id.iv_star_2);
      if (view != null) {
        views.add((ImageView) view);
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            RatingFragment_.this.onStarClicked(view);
          }
        });
      }
      view = hasViews.findViewById(R.id.iv_star_3);
      if (view != null) {
        views.add((ImageView) view);
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            RatingFragment_.this.onStarClicked(view);
          }
        });
      }
      view = hasViews.findViewById(R.id.iv_star_4);
      if (view != null) {
        views.add((ImageView) view);
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            RatingFragment_.this.onStarClicked(view);
          }
        });
      }
      view = hasViews.findViewById(R.id.iv_star_5);
      if (view != null) {
        views.add((ImageView) view);
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            RatingFragment_.this.onStarClicked(view);
          }
        });
      }
      // With all five present, starViews holds them at indexes 0 to 4. If iv_star_3 were missing,
      // stars 4 and 5 would move to indexes 2 and 3.
      starViews = views;
    }
    {
      // The same id was already bound to rateButton above; this second lookup only attaches the
      // click listener.
      View view = hasViews.findViewById(R.id.btn_rate);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            RatingFragment_.this.submitRating();
          }
        });
      }
    }
    // Must come last, because initViews needs the bound views, starViews and the drawables and
    // color from setupDependencies.
    initViews();
  }

}
