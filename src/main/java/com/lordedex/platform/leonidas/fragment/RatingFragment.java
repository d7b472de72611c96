package com.lordedex.platform.leonidas.fragment;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;
import com.lordedex.platform.helper.TypefaceProvider;
import com.lordedex.platform.fragment.BaseDialogFragment;
import com.lordedex.platform.service.FeedbackService;
import com.lordedex.platform.util.CircleTransform;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.Trip;
import com.lordedex.platform.view.MyEditText;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Fragment that allows the user to select a star rating from 1 to 5 and submit
 * it to the server.
 */
public class RatingFragment extends BaseDialogFragment {
    /**
     * Views are assigned by RatingFragment_.onViewChanged and set back to null in its
     * onDestroyView, so they are only usable while the view exists.
     */
    LinearLayout starsLayout;
    TextView driverNameView;
    ImageView driverIconView;
    MyEditText notesEditText;
    Button rateButton;
    TypefaceProvider fontProvider;

    /**
     * Stars with a missing id are left out of starViews, so this list can hold fewer than five
     * entries.
     */
    List<ImageView> starViews;
    /**
     * filledStar and emptyStar are single Drawable instances shared by every star view, so a
     * change to one shows on all stars that display it.
     */
    Drawable filledStar;
    Drawable emptyStar;
    int starColor;

    FeedbackService ratingService;

    private Trip trip;

    /**
     * Stays null until a star is clicked, and submitRating treats null as no selection.
     */
    private Integer rating; // zero-based index of the selected star


    @Override
    public void initInjections() {
        super.initInjections();
        // ratingService has to be assigned before this runs. RatingFragment_ sets it just
        // before calling initInjections.
        addLifecycleListener(ratingService);
    }


    @Override
    public void initViews() {
        super.initViews();
        // One filter is reused for both star drawables and every star view. SRC_ATOP keeps each
        // icon's shape and paints starColor over its opaque pixels.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(
            starColor, PorterDuff.Mode.SRC_ATOP);
        filledStar.setColorFilter(colorFilter);
        emptyStar.setColorFilter(colorFilter);
        rateButton.setTypeface(fontProvider.loadTypeface());
        for (ImageView starView : starViews) {
            // Every star starts empty, and only onStarClicked swaps in filledStar.
            starView.setImageDrawable(emptyStar);
            starView.getDrawable().setColorFilter(colorFilter);
        }
        // Runs only once per view, so setTrip has to be called before the view is created for the
        // driver to appear.
        bindDriver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A window feature can only be requested before the dialog's content is set, so this
        // cannot move into initViews.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A null return makes RatingFragment_ inflate R.layout.fragment_rating itself.
        return null; // generated code will call super and init view
    }


    /**
     * With no trip, bindDriver shows nothing and submitRating does nothing at all, not even the
     * error dialog.
     */
    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    /**
     * Does nothing when the trip or its driver is null. An empty URL is treated like a missing
     * one, and both branches crop the picture to a circle.
     */
    void bindDriver() {
        // update driver info
        if (trip != null && trip.getDriver() != null) {
            // update driver icon
            String driverProfilePicUrl = trip.getDriver().getProfilePicAbsoluteUrl();
            if (driverProfilePicUrl != null && !driverProfilePicUrl.isEmpty()) {
                Picasso.with(getActivity())
                    .load(driverProfilePicUrl)
                    .placeholder(R.drawable.ic_person_black_36px)
                    .error(R.drawable.ic_person_black_36px)
                    .fit()
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(driverIconView);
            }
            else { // no profile pic url specified; load a default image
                Picasso.with(getActivity())
                    .load(R.drawable.ic_person_black_36px)
                    .fit()
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(driverIconView);
            }

            driverNameView.setText(trip.getDriver().getFullName());
        }
    }


    /**
     * Fill stars up to the star that's clicked. Then enable the submit button since
     * a rating is now available.
     *
     * @param starView The view that the user clicked.
     */
    void onStarClicked(View starView) {
        // figure out the index of the clicked star view within the layout of all stars
        rating = starsLayout.indexOfChild(starView);

        // update displayed stars to reflect new rating by filling in first n stars
        for (int i = 0; i < starsLayout.getChildCount(); i++) {
            // Assumes every child of starsLayout is an ImageView. The rating is the position in
            // this layout, not in starViews.
            ImageView currentStar = (ImageView)starsLayout.getChildAt(i);
            // For example, clicking the third star gives rating 2, so children 0 to 2 are filled
            // and 3 and 4 are emptied.
            if (i <= rating) { // rating is zero-based
                currentStar.setImageDrawable(filledStar);
            }
            else {
                currentStar.setImageDrawable(emptyStar);
            }
        }

        rateButton.setEnabled(true); // a star was chosen, so rating is now available
    }


    /**
     * Submits the selected rating to the rating endpoint with the optional notes.
     */
    void submitRating() {
        // With a null trip, a tap on the button is silently ignored.
        if (trip != null) {
            if (rating == null) { // nothing selected
                showErrorDialog("Please add a rating");
            }
            else {
                int ratingValue = rating + 1; // rating field is zero-based

                // The analytics event is logged before the service call, so it is recorded
                // whatever the request's outcome.
                Answers.getInstance().logRating(new RatingEvent()
                    .putRating(ratingValue)
                    .putContentName("Trip rating")
                    .putContentId(String.valueOf(trip.getId())));

                // build service call
                ratingService.rateTrip(
                    trip.getId(), ratingValue, notesEditText.getText());

                // Nothing here checks what rateTrip produced before the dialog closes.
                dismiss(); // assume success
            }
        }
    }
}
