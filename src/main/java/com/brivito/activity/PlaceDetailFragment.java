/*
 * Shows the detail screen for one place taken from the fragment arguments: header picture, name,
 * rating, today's opening hours, price level, a static map, address, description, a short review
 * list and action buttons. onAttach captures the hosting activity as an IFragmentListener.
 * onCreate reads the Place, and onCreateView builds every section from it, handing navigation to
 * that listener. Network work runs through tasks whose UI callbacks update this fragment's view:
 * SearchReviewTask fills the review list, and UserFavoriteTask toggles the favorite state that
 * UConfig then reports. The MapView exists only when showMap is true, and the lifecycle overrides
 * forward to it only in that case.
 */
package com.brivito.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.adapter.ListPlacesAdapter;
import com.brivito.adapter.ListReviewPlaceAdapter;
import com.brivito.data.DataUtils;
import com.brivito.data.FragmentScreen;
import com.brivito.data.ThumbsCat;
import com.brivito.model.Place;
import com.brivito.model.reviews.Reviews;
import com.brivito.model.reviews.ReviewsResult;
import com.brivito.preference.AuthType;
import com.brivito.preference.UConfig;
import com.brivito.task.SearchReviewTask;
import com.brivito.task.UserFavoriteTask;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;
import com.brivito.traking.model.ParamPlaceId;
import com.brivito.uitask.DownloadImageTask;
import com.brivito.uitask.UIReviewsTask;
import com.brivito.uitask.UITask;
import com.brivito.util.YelpUtil;
import com.brivito.views.U;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class PlaceDetailFragment extends Fragment implements IFragCollaborator {

    final String TAG = "PlaceDetailFragment";

    /**
     * The place being shown, read once in onCreate; nearly every section and click handler reads
     * it, so it must be set before onCreateView runs.
     */
    Place place;
    /**
     * Root of the inflated layout; helpers such as updateFavorisButton, showLoading and the task
     * callbacks look up child views through it, so they only work after onCreateView has assigned
     * it.
     */
    View view;
    /**
     * Hosting activity cast in onAttach; all navigation (review form, map, menu, photos, profile,
     * up button) goes through it.
     */
    IFragmentListener activitySwitcher;
    /**
     * Stays null when the SDK is below JELLY_BEAN; every use is guarded by showMap.
     */
    MapView mapView;
    /**
     * Null until the reviews task calls setReviewsResult; the "see all reviews" handler passes
     * whatever value it holds when clicked.
     */
    ReviewsResult reviewResult;
    /**
     * Created only by showReviews when the place has at least one review; the task callbacks fill
     * it and onFinish renders its rows.
     */
    ListReviewPlaceAdapter reviewAdapter;

    /**
     * Set by patchMapforapi16less_docreate_map; true means mapView was created and must receive
     * the lifecycle calls forwarded below.
     */
    boolean showMap = false;

    /**
     * Page size of the first reviews request; loadReviews asks for offset 0 and this many items.
     */
    int NB_REVIEWS_TO_LOAD = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        // Requires arguments holding a Place under the key "place"; without them the later place
        // reads fail.
        place = (Place) bundle.get("place");

        // Lets the activity call onCreateOptionsMenu and onOptionsItemSelected on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view field must be assigned before updateFavorisButton and the map setup below,
        // since both read it.
        view = inflater.inflate(
                R.layout.fragment_place_detail, container, false);

        // ##############   photo entete
        ImageView imgTopV = (ImageView) view.findViewById(R.id.place_entete_thumb);
        // A remote medium picture takes priority and is loaded asynchronously; otherwise a bundled
        // image chosen by place type is loaded from assets, and the header keeps its layout
        // default if no asset path exists for that type.
        if (place.getMedium_picture() != null) {
            DownloadImageTask dTaskImg = new DownloadImageTask(imgTopV);
            dTaskImg.execute(place.getMedium_picture());
        } else {
            String pathDefault = ThumbsCat.getPlaceBigThumbPathForCat(place.getPlace_type_id());
            if (pathDefault != null) {
                Bitmap imgBm = DataUtils.getBitmapFromAsset(getActivity(), pathDefault);
                imgTopV.setImageBitmap(imgBm);
            }
        }

        // Place name
        TextView placeNameV = (TextView) view.findViewById(R.id.place_name);
        String placeName = place.getName();
        // Long names are cut to MAX_PLACE_NAME_LEN characters plus "...", so a name one character
        // over the limit loses that character and gains the ellipsis.
        if (placeName != null && placeName.length() > ListPlacesAdapter.MAX_PLACE_NAME_LEN) {
            placeName = placeName.substring(0, ListPlacesAdapter.MAX_PLACE_NAME_LEN) + "...";
        }
        placeNameV.setText(placeName);

        // ratingbar
        RatingBar ratingBarV = (RatingBar) view.findViewById(R.id.ratingbar);
        // Expects a non-null rating; floatValue is called on it directly.
        ratingBarV.setRating(place.getRating().floatValue());

        // place-type-label
        TextView placeLabelV = (TextView) view.findViewById(R.id.place_type_label);
        placeLabelV.setText(place.getPlace_type_label());

        // Bt Ajouter un Avis
        View avisActionV = view.findViewById(R.id.ajout_avis_action);
        avisActionV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activitySwitcher.showCreateReview(place);
            }
        });

        // Bt Appeler
        View appelerActionV = view.findViewById(R.id.appeler_action);
        // The click is tracked as a button press before any check, so it is recorded even when no
        // phone number exists; the confirmation step is tracked separately in doConfirmCall.
        appelerActionV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tracking
                Action trackAc = new Action(DefAction.type.buttonPressed.name(), DefAction.value.callPlace.name(),
                        new ParamPlaceId(place.getPlace_id()));
                ((ApplicationCx) getActivity().getApplication()).getTraker().track(trackAc);

                String phone = place.getPhone_number();
                // A number made only of spaces counts as missing and shows the apology alert
                // instead of the call prompt.
                if (phone != null && phone.trim().length() > 0) {
                    doConfirmCall("Appeler le " + phone + " ?");
                } else {
                    U.doAlertMessage(getActivity(), "Désolé, nous ne disposons pas du numéro");
                }
            }

        });


        // Bt Favoris
        View favorisActionV = view.findViewById(R.id.favoris_action);
        // Reads the stored favorite state so the button's selected look matches it before any
        // click.
        updateFavorisButton();
        favorisActionV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String auth = UConfig.get(getActivity()).getAuthType(getActivity());
                // Anonymous users get a prompt to log in instead of a request; every other auth
                // type goes straight to the add/remove toggle.
                if (AuthType.ANONYM.name().equals(auth)) {
                    doActionMustConnected("Pour ajouter aux favoris vous devez vous connecter");
                } else {
                    addToFavorite();
                }
            }
        });

        // Ouvert today
        TextView infoOuvert = (TextView) view.findViewById(R.id.place_ouvert_today);
        String openToday = DataUtils.getOpenToday(place);
        // Text of one character or less after trimming counts as empty, and both the label and
        // value are hidden.
        if (openToday != null && openToday.trim().length() > 1) {
            infoOuvert.setText(openToday);
        } else {
            View infoOuvertLabel = view.findViewById(R.id.place_ouvert_today_label);
            infoOuvertLabel.setVisibility(View.GONE);
            infoOuvert.setVisibility(View.GONE);
        }

        // prix-level
        TextView infoPrix = (TextView) view.findViewById(R.id.place_info_prix);
        String priceLevelShow = "";
        String priceLevel = place.getPrice_level();
        if (priceLevel != null) {
            // Builds one euro sign per price unit, e.g. "3" gives "€€€"; a zero, negative or
            // unparsable level leaves the string empty, and the price row is hidden below.
            Integer pi = DataUtils.toInteger(priceLevel);
            if (pi != null) {
                for (int i = 0; i < pi; i++) {
                    priceLevelShow += "€";
                }
            }
        }
        if (priceLevelShow != null && priceLevelShow.length() > 0) {
            infoPrix.setText(priceLevelShow);
        } else {
            View priceLabel = view.findViewById(R.id.place_info_prix_label);
            priceLabel.setVisibility(View.GONE);
            infoPrix.setVisibility(View.GONE);
        }

        // start google map
        patchMapforapi16less_docreate_map(savedInstanceState);

        // show map fragment
        View blocAdress = view.findViewById(R.id.place_map_below_info);
        blocAdress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activitySwitcher.showPlaceOnMap(place);
            }
        });
        // adresse
        TextView adressV = (TextView) view.findViewById(R.id.place_adresse);
        // Address line is built as "address, zipcode city".
        String adressT = place.getAddress()+", "+place.getZipcode()+" "+place.getCity_name();
        adressV.setText(adressT);
        // itineraire
        View itineraireA = view.findViewById(R.id.place_itineraire_action);
        itineraireA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activitySwitcher.startGmapItineraireIntent(place);
            }
        });
        // Afficher le menu
        View cartemenuA = view.findViewById(R.id.place_cartemenu_action);
        // The menu button exists only for places flagged with a menu; the popup in
        // onOptionsItemSelected hides its matching item under the same rule.
        if( place.getHas_menu() ) {
            cartemenuA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activitySwitcher.showPlaceMenu(place);
                }
            });
        }else{
            cartemenuA.setVisibility(View.GONE);
        }
        // nb photos
        View photosA = view.findViewById(R.id.place_photos_action);
        // Same photo test as the popup menu: a null or empty picture list hides the button,
        // otherwise the count is shown in parentheses.
        boolean hasPhoto = (place.getPictures() != null && place.getPictures().size() > 0);
        if( hasPhoto ) {
            TextView photosNb = (TextView) view.findViewById(R.id.place_photosnb_txt);
            photosNb.setText("(" + place.getPictures().size() + ")");
            photosA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activitySwitcher.showPlaceDetailsPhotos(place);
                }
            });
        }else{
            photosA.setVisibility(View.GONE);
        }
        // plus d'info
        View plusInfosV = view.findViewById(R.id.place_plusinfo_action);
        plusInfosV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activitySwitcher.showPlacePlusInformations(place);
            }
        });

        // presentation
        final String presS = place.getDescription();
        final TextView presV = (TextView) view.findViewById(R.id.place_presentation_text);
        // A description of one character or less hides the whole presentation block. Text under
        // 130 characters shows in full. Longer text, including text of exactly 130 characters,
        // shows its first 130 characters plus " ..." and reveals a read-more link that restores
        // the full text and then hides itself.
        if (presS != null && presS.length() > 1) {
            if (presS.length() < 130) {
                presV.setText(presS);
            } else {
                presV.setText(presS.substring(0, 130) + " ...");
                final TextView readMoreV = (TextView) view.findViewById(R.id.place_presentation_read_more);
                readMoreV.setVisibility(View.VISIBLE);
                readMoreV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presV.setText(presS);
                        readMoreV.setVisibility(View.GONE);
                    }
                });
            }
        }else{
            View presTitreV = view.findViewById(R.id.place_presentation_titre);
            View presBodyV = view.findViewById(R.id.place_presentation);
            presTitreV.setVisibility(View.GONE);
            presBodyV.setVisibility(View.GONE);
        }

        // ----- avis
        View headReviews = view.findViewById(R.id.place_avis_header);
        // nbRev decides whether the review header shows, whether reviews are fetched, and the
        // label of the add-review button. A null count counts as zero, as in showReviews.
        Integer nbRevI = place.getNb_reviews();
        int nbRev = nbRevI != null ? nbRevI : 0;
        TextView avisnbV = (TextView) view.findViewById(R.id.place_avis_nb);
        avisnbV.setText("(" + nbRev + ")");

        RatingBar ratingBarAvisV = (RatingBar) view.findViewById(R.id.place_avis_ratingbar);
        ratingBarAvisV.setRating(place.getRating().floatValue());
        // Reviews are fetched only when the place reports at least one; otherwise the review
        // header is hidden and no request is made.
        if (nbRev > 0) {
            showReviews();
        } else {
            headReviews.setVisibility(View.GONE);
        }

        Button btErireAvis = (Button) view.findViewById(R.id.place_reviews_actions_ajoutavis);
        // With zero reviews the add-review button gets the invitation label; otherwise it keeps
        // the label from the layout.
        if (nbRev == 0) {
            btErireAvis.setText("Soyez le premier à ajouter un avis");
        }
        btErireAvis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ouvrir un formulaire pour poster son avis
                activitySwitcher.showCreateReview(place);
            }
        });

        View btVoirtousAvis = view.findViewById(R.id.place_reviews_actions_voirtout);
        // The see-all button starts hidden whatever the count; the reviews task's onFinish reveals
        // it only after at least one review has been loaded.
        btVoirtousAvis.setVisibility(View.GONE);
        if(nbRev>0){
            btVoirtousAvis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ouvrir la liste des avis
                    activitySwitcher.showPlaceReviews(place, reviewResult);
                }
            });
        }else{
            btVoirtousAvis.setVisibility(View.GONE);
        }
        View btAvisSurYelp = view.findViewById(R.id.y_bt_plus_avis);
        final String yelpBizId = place.getYelp_biz_id();
        // The external reviews button needs a biz id longer than one character after trimming; the
        // click opens it through YelpUtil.
        if(yelpBizId != null && yelpBizId.trim().length() >1) {
            btAvisSurYelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YelpUtil.showPlaceOnYelp(getActivity(), yelpBizId);
                }
            });
        }else{
            btAvisSurYelp.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The activity decides whether this fragment contributes its action-bar entry, e.g. when
        // several fragments are on screen at once.
        if (activitySwitcher.shouldHandleMenu(this)) {
            inflater.inflate(R.menu.menu_place_detail_entry, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                handled = true;
                break;
            // The popup is anchored to the action bar view of the clicked item, found in the
            // activity's hierarchy rather than in this fragment's view.
            case R.id.menu_place_detail_entry: {

                View menuItemView = getActivity().findViewById(R.id.menu_place_detail_entry);
                PopupMenu popupMenu = new PopupMenu(getActivity(), menuItemView);
                popupMenu.inflate(R.menu.menu_place_detail_list);

                // masquer les menu de fich detail qui ne sont pas disponibles
                if( !place.getHas_menu() ){
                    MenuItem mi = popupMenu.getMenu().findItem(R.id.menu_voir_carte_et_menu);
                    mi.setVisible(false);
                }

                boolean hasPhoto = (place.getPictures() != null && place.getPictures().size() > 0);
                if( !hasPhoto ){
                    MenuItem mi = popupMenu.getMenu().findItem(R.id.menu_voir_photos);
                    mi.setVisible(false);
                }

                // Each popup choice maps to the same listener call as the matching button in
                // onCreateView; unknown ids return false so the event is not consumed.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean handled=true;
                        switch(item.getItemId()){
                            case R.id.menu_voir_itineraire:
                                activitySwitcher.startGmapItineraireIntent(place);
                                break;
                            case R.id.menu_voir_carte_et_menu:
                                activitySwitcher.showPlaceMenu(place);
                                break;
                            case R.id.menu_voir_photos:
                                activitySwitcher.showPlaceDetailsPhotos(place);
                                break;
                            case R.id.menu_voir_plus_infos:
                                activitySwitcher.showPlacePlusInformations(place);
                                break;
                            default:
                                handled=false;
                        }
                        return handled;
                    }
                });

                popupMenu.show();
                handled = true;
                break;
            }
            default:
                // Unrecognised items fall through to the default fragment handling.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast with a ClassCastException if the host activity does not implement
        // IFragmentListener, because every click handler depends on it.
        try {
            activitySwitcher = (IFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IfragmentSwitcher");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView needs its host's lifecycle events forwarded; mapView is null when showMap is
        // false, hence the guard here and in the other overrides.
        if(showMap)
            mapView.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(showMap)
            mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onArrive runs on every resume, so the title, up button and view tracking are refreshed
        // each time the screen comes back, not only on first display.
        onArrive();
        if(showMap)
            mapView.onResume();


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(showMap)
            mapView.onLowMemory();
    }

    /**
     * Checks that Google Play services are available and shows the library's error dialog when
     * they are not, then initializes the Maps library anyway; a failure to initialize is only
     * logged. It returns true on every path.
     */
    private boolean initMap() {
        int checkGooglePlayServices =  GooglePlayServicesUtil  .isGooglePlayServicesAvailable(getActivity());
        if (checkGooglePlayServices != ConnectionResult.SUCCESS) {   // google play services is missing
            // Show the dialog by calling GooglePlayServicesUtil.getErrorDialog()
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices, getActivity(), 1122);
            dialog.show();
        }else{
            Log.i(TAG,"checkGooglePlayServices OK");
        }

        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Log.e(TAG, "pb init map ", e);
        }

        return true;
    }

    private void showPlaceOnMap() {
        // Drops a custom pin titled with the place name at its WGS84 coordinates and centres the
        // camera there at zoom level 15.
        GoogleMap map = mapView.getMap();
        LatLng placeLL = new LatLng(place.getWgslat(), place.getWgslon());

        map.addMarker(new MarkerOptions()
                .position(placeLL)
                .title(place.getName())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_fiche)));

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(placeLL, 15));// Updates the location and zoom of the MapView

    }

    private void showReviews() {
        // A null review count counts as zero; the adapter starts empty and is filled by the task
        // callbacks before loadReviews renders its rows.
        int nbR = place.getNb_reviews() != null ? place.getNb_reviews() : 0;

        if (nbR > 0) {
            reviewAdapter = new ListReviewPlaceAdapter(getActivity(),new ArrayList<Reviews>());
            loadReviews();
        }
    }



    private void loadReviews() {
        // fetch les reviews
        UIReviewsTask uitask = buildGetReviewsUITask();
        // Fetches the first page of reviews: offset 0, NB_REVIEWS_TO_LOAD items, for this place
        // id.
        SearchReviewTask task = new SearchReviewTask(uitask, place.getPlace_id(), 0, NB_REVIEWS_TO_LOAD);
        task.execute();
    }

    private UIReviewsTask buildGetReviewsUITask() {
        // The anonymous callbacks bridge the reviews task to this fragment: onStart shows the
        // loading panel, addReviews appends to reviewAdapter, setReviewsResult keeps the result
        // for the see-all screen, and onFinish hides the panel and renders the list. Paging
        // callbacks are left empty because only one page is shown here.
        UIReviewsTask uitask = new UIReviewsTask(getActivity()) {

            @Override
            public void updateUi(int statusCode, String responseStr) {
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void setMoreItems(boolean value) {
            }

            @Override
            public void setCurrOffset(int currNextOffset) {

            }

            @Override
            public void onFinish() {
                hideLoading();
                // Rows are built from the adapter with getView and added to a plain ViewGroup, so
                // all loaded reviews appear inline without a ListView; the see-all button is
                // revealed only when at least one row exists.
                if(reviewAdapter != null && reviewAdapter.getCount() > 0) {
                    view.findViewById(R.id.place_reviews_actions_voirtout).setVisibility(View.VISIBLE);
                    ViewGroup listReviewVGroup = (ViewGroup) view.findViewById(R.id.place_list_avis_short);
                    for (int i=0; i < reviewAdapter.getCount(); i++ ) {
                        View item = reviewAdapter.getView(i, null, null);
                        listReviewVGroup.addView(item);
                    }
                }
            }

            @Override
            public void onError(int status, String message) {
                // An error shows a long toast; the loading panel is hidden only through onFinish.
                Toast.makeText(getActivity(), "Une erreur est survenue lors de la recherche", Toast.LENGTH_LONG).show();
            }

            @Override
            public void addReviews(Reviews review) {
                reviewAdapter.add(review);
            }

            @Override
            public void setReviewsResult(ReviewsResult review) {
                reviewResult = review;
            }


        };
        return uitask;
    }

    /**
     * Spins the favorite button around its centre: 3600 degrees over 5000 ms is ten turns every
     * five seconds, repeated until animateStopFavorite clears it in the task's updateUi.
     */
    private void animateFavorite() {
        final ImageButton bt = (ImageButton) view.findViewById(R.id.favoris_bt);

        Animation a = new RotateAnimation(0.0f, 3600.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setRepeatCount(Animation.INFINITE);
        a.setDuration(5000);
        bt.startAnimation(a);

    }

    private void animateStopFavorite() {
        final ImageButton bt = (ImageButton) view.findViewById(R.id.favoris_bt);
        bt.clearAnimation();
    }

    boolean isInFavorite = false;

    /**
     * Acts as a toggle driven by isInFavorite: a place not yet in favorites is sent with ADD,
     * otherwise with DELETE. The spinner starts before the request and is stopped by the task
     * callback.
     */
    private void addToFavorite() {
        animateFavorite();
        if (!isInFavorite) {
            UITask uiTask = buildAddFavoriteTask();
            UserFavoriteTask task = new UserFavoriteTask(uiTask, place.getPlace_id(), UserFavoriteTask.ADD);
            task.execute();
        } else {
            UITask uiTask = buildDeleteFavoriteTask();
            UserFavoriteTask task = new UserFavoriteTask(uiTask, place.getPlace_id(), UserFavoriteTask.DELETE);
            task.execute();
        }
    }

    // call at open detail to update on view
    // call after a addToFavorite request
    private void updateFavorisButton() {
        // Rereads the favorite flag from UConfig instead of flipping it locally, so the button and
        // isInFavorite follow what UConfig stores after each request.
        View favorisActionV = view.findViewById(R.id.favoris_action);
        isInFavorite = UConfig.userHasPlaceFavoris(getActivity(), place.getPlace_id());
        favorisActionV.setSelected(isInFavorite);
    }

    private UITask buildAddFavoriteTask() {
        UITask uiTask = new UITask(getActivity()) {
            @Override
            public void updateUi(int statusCode, String responseStr) {
                animateStopFavorite();
                // Status 200 and 400 both refresh the button from stored state; only 200 confirms
                // the add with a toast, and any other status shows the failure toast and leaves
                // isInFavorite unchanged.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    updateFavorisButton();
                    Toast.makeText(getActivity(), place.getName() + " ajouté aux favoris", 1000).show();
                } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    updateFavorisButton();
                } else {
                    Toast.makeText(getActivity(), "pb " + place.getName() + " non ajouté aux favoris", 1000).show();
                }

            }
        };
        return uiTask;
    }

    private UITask buildDeleteFavoriteTask() {
        UITask uiTask = new UITask(getActivity()) {
            @Override
            public void updateUi(int statusCode, String responseStr) {
                animateStopFavorite();
                // Same status handling as the add task: 200 and 400 refresh from UConfig, with a
                // toast only on 200, and any other status reports that the removal failed.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    updateFavorisButton();
                    Toast.makeText(getActivity(), place.getName() + " retiré des favoris", 1000).show();
                } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {

                    updateFavorisButton();
                } else {
                    Toast.makeText(getActivity(), "pb " + place.getName() + " non retiré des favoris", 1000).show();
                }

            }
        };
        return uiTask;
    }


    /**
     * Used by the reviews task callbacks; both this and hideLoading require view to be set.
     */
    public void showLoading() {
        view.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        view.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

    /**
     * Shows a two-button dialog; cancelling does nothing, and the positive button sends the user
     * to the profile screen through the listener so they can log in.
     */
    private void doActionMustConnected(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                })
                .setPositiveButton("Connexion", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activitySwitcher.goToUserProfile();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks before dialing. Only the positive answer is tracked as a confirmed action and opens the
     * dialer through ACTION_DIAL with a tel: URI, which prefills the number without placing the
     * call.
     */
    private void doConfirmCall(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                })
                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // tracking
                        Action trackAc = new Action(DefAction.type.actionConfirmed.name(), DefAction.value.callPlace.name(),
                                new ParamPlaceId(place.getPlace_id()));
                        ((ApplicationCx) getActivity().getApplication()).getTraker().track(trackAc);

                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + place.getPhone_number()));
                        startActivity(callIntent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public CMessage onBackPressedEvent() {
        // Tells the host to carry out a normal back navigation from this screen.
        CMessage msg = new CMessage();
        msg.doBack = true;
        return msg;
    }

    @Override
    public CMessage onArrive() {
        // Replaces any custom action bar view with a plain title showing the place name, and
        // enables the up button that onOptionsItemSelected handles through android.R.id.home.
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        getActivity().getActionBar().setDisplayShowCustomEnabled(false);
        getActivity().getActionBar().setTitle(place.getName());
        activitySwitcher.upAble(true);

        // tracking
        Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.placeView.name(),
                new ParamPlaceId( place.getPlace_id() ));
        ((ApplicationCx) getActivity().getApplication()).getTraker().track(trackAc);
        return null;
    }

    @Override
    public FragmentScreen getScreenName() {
        return FragmentScreen.PLACE_DETAIL;
    }

    /**
     * Below JELLY_BEAN the map block is hidden and an address title without a map is shown,
     * leaving showMap false and mapView null. Otherwise the map is created with the saved state
     * and its zoom controls and gestures are disabled, making it a static preview; tapping the
     * address block opens the full map instead.
     */
    private void patchMapforapi16less_docreate_map(Bundle savedInstanceState){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            showMap = false;
            view.findViewById(R.id.place_map_ctn).setVisibility(View.GONE);
            View adressBlocNoMap = view.findViewById(R.id.place_adress_title_nomap);
            adressBlocNoMap.setVisibility(View.VISIBLE);
        } else {
            showMap = true;
            initMap();
            mapView = (MapView) view.findViewById(R.id.place_map);
            // MapView requires onCreate before use; the forwarded onResume, onPause, onDestroy and
            // onLowMemory calls complete its lifecycle.
            mapView.onCreate(savedInstanceState);
            mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
            mapView.getMap().getUiSettings().setAllGesturesEnabled(false);
            showPlaceOnMap();
        }
    }
}
