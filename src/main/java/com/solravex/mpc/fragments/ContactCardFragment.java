/*
 * Inflates a contact card layout and later fills it with one Consultant's data, setting asset
 * fonts on the text fields and loading a profile picture through the shared Volley image loader.
 * onCreateView stores the root view in mView, and setContactCard reads every child from it, so
 * setContactCard works only after the view exists and while the fragment is attached to an
 * activity. The card is made visible only after its fields are filled.
 */
package com.solravex.mpc.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.solravex.mpc.R;
import com.solravex.mpc.activities.SearchActivity;
import com.solravex.mpc.model.Consultant;
import com.solravex.mpc.volley.VolleySingleton;

public class ContactCardFragment extends Fragment {

    private View mView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.contactcard, container, false);

        return mView;
    }

    /**
     * Both font files are loaded from assets on each call, and getActivity() must be non-null
     * here.
     */
    public void setContactCard(Consultant consultant) {
        TextView consultantId = (TextView) mView.findViewById(R.id.contactConsultantId);
        TextView fullName = (TextView) mView.findViewById(R.id.contactFullName);
        TextView location = (TextView) mView.findViewById(R.id.contactLocation);
        TextView description = (TextView) mView.findViewById(R.id.contactDescription);
        TextView website = (TextView) mView.findViewById(R.id.contactWebsite);

        Typeface fontStd = Typeface.createFromAsset(getActivity().getAssets(), "ArcherBook.otf");
        Typeface fontItalics = Typeface.createFromAsset(getActivity().getAssets(), "ArcherBookItalic.otf");
        fullName.setTypeface(fontStd);
        consultantId.setTypeface(fontItalics);
        location.setTypeface(fontItalics);
        website.setTypeface(fontItalics);
        description.setTypeface(fontStd);

        NetworkImageView profilePicture = (NetworkImageView) mView.findViewById(R.id.contactImage);
        // The person drawable covers both the case where no image is fetched and a failed fetch.
        profilePicture.setDefaultImageResId(R.drawable.person);
        profilePicture.setErrorImageResId(R.drawable.person);

        consultantId.setText("#" + consultant.getId());
        // String concatenation turns a missing name into the text "null", e.g. first "Ann" and
        // last null shows "Ann null".
        fullName.setText(consultant.getFirstName() + " " + consultant.getLastName());
        location.setText(consultant.getLocation());
        description.setText(consultant.getDescription());
        website.setText(consultant.getHomepage());

        // Only consultants flagged as having an image start a network load; otherwise the view
        // keeps its default drawable setup.
        if (consultant.getHasImage()) {
            // The profile image link is relative to the site root
            String imageUrl = SearchActivity.BASE_PATH + consultant.getProfileImageUrl();
            profilePicture.setImageUrl(imageUrl, VolleySingleton.getInstance(getActivity()).getImageLoader());
        }

        // Visibility is set last so the card never shows half-filled fields.
        mView.setVisibility(View.VISIBLE);
    }
}
