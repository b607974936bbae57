/*
 * Shows a form where the user reviews a place: a star rating, a body, an optional title, and at
 * most one outing type and one price level. onCreate takes the Place from the fragment arguments,
 * and onCreateView inflates the layout and wires the toggles and the submit button. On submit the
 * form is validated and the stored auth type is checked. Anonymous users get a prompt that saves
 * the form as a PendingReview and sends them to login through the host. Other users trigger a
 * UserCreateReviewTask whose UITask callback clears the busy state, tracks success and shows a
 * thank-you dialog that leads to the host's onCreatedReview.
 */
package com.brivito.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.data.FragmentScreen;
import com.brivito.model.Place;
import com.brivito.model.reviews.PendingReview;
import com.brivito.model.reviews.Reviews;
import com.brivito.preference.AuthType;
import com.brivito.preference.UConfig;
import com.brivito.task.UserCreateReviewTask;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;
import com.brivito.traking.model.ParamPlaceId;
import com.brivito.uitask.UITask;
import com.brivito.views.U;

public class CreateReviewFragment extends Fragment implements IFragCollaborator{


	final String TAG="CreateReviewFragment";

	// le resultat passé en arg poru la creation
	
	Place place;
	Reviews review;

	View view;

	EditText titre,body;
	RatingBar ratingBarV;
	Button btSubmit;
	/**
	 * Host activity, cast in onAttach; it handles going back, the up indicator, login, keeping the
	 * pending review and the end of the flow.
	 */
	IFragmentListener activitySwitcher;
	View loaderIndic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args=getArguments();
		// The fragment must be created with arguments, because getArguments() is dereferenced
		// directly; the value under "place" is cast to Place.
		Object newpl=args.get("place");
		if (newpl!=null)
			place=(Place) newpl;

		// Needed so that onOptionsItemSelected receives the action-bar home (up) item.
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view =  inflater.inflate(R.layout.fragment_create_update_review, container, false);

		final String placeName = place.getName();

		TextView headV = (TextView) view.findViewById(R.id.head_text_que_pensez);

		// The prompt is built from the place name, so place must already be set by onCreate.
		headV.setText("Que pensez-vous de "+ placeName+" ?");
		
		btSubmit = ((Button) view.findViewById(R.id.review_create_bt));
		ratingBarV = (RatingBar) view.findViewById(R.id.user_rating);
		titre = (EditText) view.findViewById(R.id.review_titre);
		body =  (EditText) view.findViewById(R.id.review_body);
		
		// Both init methods look up their toggles in the view field, so they must run after the
		// layout is inflated above.
		initPrixView();
		initTypePlaceView();

		loaderIndic = view.findViewById(R.id.loader_indicator);

		btSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The soft keyboard is closed from the tapped button before validation and posting
				// run.
				U.closeKeyboard(getActivity(), v);
				CreateReviewFragment.this.processOnSubmit();
			}
		});


		return view;
	}


	/**
	 * Set when a post starts and cleared in the task callback on any result code, so taps made
	 * while a request is in flight do nothing.
	 */
	boolean processing=false;
	public void showLoading()
	{
		// The loader stays visible from the start of the post until updateUi runs.
		loaderIndic.setVisibility(View.VISIBLE);
	}
	public void hideLoading()
	{
		loaderIndic.setVisibility(View.GONE);
	}



	/**
	 * The five outing toggles act as a radio group that can also be emptied. Tapping the selected
	 * toggle clears it and sets outingType to null. Tapping any other toggle selects it, deselects
	 * the other four and stores its code: AFF, FRI, COU, FAM or SOL. For example, tapping tri_ami
	 * stores "FRI", and tapping it again stores null.
	 */
	private void initTypePlaceView() {
		final View tri_affaireV =  view.findViewById(R.id.tri_affaire);
		final View tri_amiV =  view.findViewById(R.id.tri_ami);
		final View tri_romantiqueV =  view.findViewById(R.id.tri_romantique);
		final View tri_familleV =  view.findViewById(R.id.tri_famille);
		final View tri_soloV =  view.findViewById(R.id.tri_solo);		

		tri_affaireV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tri_affaireV.isSelected()) {
					tri_affaireV.setSelected(false);
					outingType=null;
				}
				else {
					tri_affaireV.setSelected(true);
					tri_amiV.setSelected(false);
					tri_romantiqueV.setSelected(false);
					tri_familleV.setSelected(false);
					tri_soloV.setSelected(false);
					outingType="AFF";
				}

			}
		});

		tri_amiV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tri_amiV.isSelected()) {
					tri_amiV.setSelected(false);
					outingType=null;
				}
				else {
					tri_amiV.setSelected(true);
					tri_affaireV.setSelected(false);
					tri_romantiqueV.setSelected(false);
					tri_familleV.setSelected(false);
					tri_soloV.setSelected(false);
					outingType="FRI";
				}

			}
		});


		tri_romantiqueV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tri_romantiqueV.isSelected()) {
					tri_romantiqueV.setSelected(false);
					outingType=null;
				}
				else {
					tri_romantiqueV.setSelected(true);
					tri_affaireV.setSelected(false);
					tri_amiV.setSelected(false);
					tri_familleV.setSelected(false);
					tri_soloV.setSelected(false);
					outingType="COU";
				}

			}
		});

		tri_familleV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tri_familleV.isSelected()) {
					tri_familleV.setSelected(false);
					outingType=null;
				}
				else {
					tri_familleV.setSelected(true);
					tri_affaireV.setSelected(false);
					tri_amiV.setSelected(false);
					tri_romantiqueV.setSelected(false);
					tri_soloV.setSelected(false);
					outingType="FAM";
				}

			}
		});

		tri_soloV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tri_soloV.isSelected()) {
					tri_soloV.setSelected(false);
					outingType=null;
				}
				else {					
					tri_soloV.setSelected(true);
					tri_affaireV.setSelected(false);
					tri_amiV.setSelected(false);
					tri_romantiqueV.setSelected(false);
					tri_familleV.setSelected(false);
					outingType="SOL";
				}
			}
		});

	}

	/**
	 * Uses the same toggle pattern as the outing type, for five price levels. Each level stores
	 * its index as a string from "0" to "4" in priceRange, or null when the user deselects it. For
	 * example, tapping filtre_prix_2 and then filtre_prix_4 leaves only the fourth selected, with
	 * priceRange "4".
	 */
	private void initPrixView() {
		final View filtrePrix0V = view.findViewById(R.id.filtre_prix_0);
		final View filtrePrix1V = view.findViewById(R.id.filtre_prix_1);
		final View filtrePrix2V = view.findViewById(R.id.filtre_prix_2);
		final View filtrePrix3V = view.findViewById(R.id.filtre_prix_3);
		final View filtrePrix4V = view.findViewById(R.id.filtre_prix_4);

		filtrePrix0V.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filtrePrix0V.isSelected()) {
					filtrePrix0V.setSelected(false);
					priceRange = null;
				}
				else {
					filtrePrix0V.setSelected(true);
					filtrePrix1V.setSelected(false);
					filtrePrix2V.setSelected(false);
					filtrePrix3V.setSelected(false);
					filtrePrix4V.setSelected(false);

					priceRange = "0";
				}

			}
		});

		filtrePrix1V.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filtrePrix1V.isSelected()) {
					filtrePrix1V.setSelected(false);
					priceRange = null;
				}
				else {
					filtrePrix1V.setSelected(true);
					filtrePrix0V.setSelected(false);
					filtrePrix2V.setSelected(false);
					filtrePrix3V.setSelected(false);
					filtrePrix4V.setSelected(false);

					priceRange = "1";
				}				
			}
		});


		filtrePrix2V.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filtrePrix2V.isSelected()) {
					filtrePrix2V.setSelected(false);
					priceRange = null;
				}
				else {					
					filtrePrix2V.setSelected(true);
					filtrePrix0V.setSelected(false);
					filtrePrix1V.setSelected(false);
					filtrePrix3V.setSelected(false);
					filtrePrix4V.setSelected(false);

					priceRange = "2";
				}
			}
		});




		filtrePrix3V.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filtrePrix3V.isSelected()) {
					filtrePrix3V.setSelected(false);
					priceRange = null;
				}
				else {					
					filtrePrix3V.setSelected(true);
					filtrePrix0V.setSelected(false);
					filtrePrix1V.setSelected(false);
					filtrePrix2V.setSelected(false);
					filtrePrix4V.setSelected(false);

					priceRange = "3";
				}
			}
		});

		filtrePrix4V.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filtrePrix4V.isSelected()) {
					filtrePrix4V.setSelected(false);
					priceRange = null;
				}
				else {					
					filtrePrix4V.setSelected(true);
					filtrePrix0V.setSelected(false);
					filtrePrix1V.setSelected(false);
					filtrePrix2V.setSelected(false);
					filtrePrix3V.setSelected(false);
					
					priceRange = "4";
				}
			}
		});

	}

	

	@Override
	public void onResume() {
		super.onResume();

		// Runs onArrive on every resume, so the action bar title and up indicator are set again
		// each time this screen comes back to the front.
		onArrive();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement IFragmentListener, the cast fails and a
			// ClassCastException with a message naming the activity is thrown.
			activitySwitcher = (IFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IfragmentSwitcher");
		}
	}




	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item triggers an action (going back through the host); the method returns
		// true for every item, so all items are reported as consumed.
		switch (item.getItemId()) {

		case android.R.id.home:
			activitySwitcher.back();
			break;
		}
		return true;
	}




	/**
	 * A null priceRange or outingType means nothing was selected; either value is passed unchanged
	 * to the task or stored in the pending review.
	 */
	String priceRange=null;
	String outingType=null;
	
	
	/**
	 * The order of steps is: the busy guard, then validation, then the auth check, and only then
	 * the post. Because of this, anonymous users see the login prompt only after they have filled
	 * in a valid form.
	 */
	private void processOnSubmit() {
		// A submit while the review is being posted is ignored.
		if (processing) {
			return;
		}

		boolean	valid = formValidate();

		if (valid) {
			 
			String authType = UConfig.get(getActivity()).getAuthType(); 
			// The stored auth type string is compared with the name of the ANONYM constant; any
			// other value, including null, counts as a logged-in user.
			if (AuthType.ANONYM.name().equals(authType ))// requis prop
			{
				doActionMustConnected("Pour ajouter votre avis, vous devez vous connecter");		
			}
			else				
			{	
				// The flag is raised before the task starts, so a second tap that arrives during
				// the request is stopped by the guard at the top.
				processing = true;
				showLoading();
				UITask uiTask=buildPostReviewTask();		
				// rating comes from the field that formValidate just filled in. The title is not
				// validated and may be sent as an empty string.
				UserCreateReviewTask task = new UserCreateReviewTask(uiTask, place.getPlace_id(), place.getPlace_type_id(), rating, titre.getText().toString(), body.getText().toString(), outingType, priceRange);
				task.execute();
			}	

		}
	}
	/**
	 * Written by formValidate and read both by the submit path and by the pending-review snapshot.
	 */
	float rating;
	/**
	 * Both checks always run, so a missing rating and an empty body are reported together rather
	 * than one at a time.
	 */
	private boolean formValidate() {
		boolean valid=true;
		rating=ratingBarV.getRating();

		// A RatingBar with no star pressed returns 0, so 0 is treated as "no rating given".
		if (rating==0)
		{
			valid=false;
			U.doAlertMessage(getActivity(), "Merci d'indiquer la note globale en pressant les étoiles");
		}

		String bodyS=	body.getText().toString();
		// The body is trimmed before the check, so a body of only spaces such as "   " fails just
		// like an empty one.
		if (bodyS==null|| bodyS.trim().equals(""))
		{
			valid=false;
			U.showErr(body, "Merci de préciser votre avis");	
		}


		return valid;

	}


	/**
	 * Builds the callback that receives the HTTP code of the review post.
	 */
	private UITask buildPostReviewTask() {


		UITask uiTask= new UITask(getActivity()) {

			@Override
			public void updateUi(int code, String message) {

				// The busy flag and loader are reset before the code is checked, so after a
				// failure the user can submit again.
				processing = false;
				hideLoading();

				// Only code 200 counts as success; any other code, even another 2xx code, takes
				// the error branch.
				if (code == HttpURLConnection.HTTP_OK) {
					
				
					//track
					
					Action trackAc = new Action(DefAction.type.buttonPressed.name(), DefAction.value.publishReview.name(), new ParamPlaceId( CreateReviewFragment.this.place.getPlace_id()));				
					((ApplicationCx)getActivity().getApplication()).getTraker().track( trackAc );	

					
					// The success path first tracks a publish-review button action with the place
					// id, then shows the confirmation dialog.
					messageOkAndQuit();										

				} else {

					// On failure the form keeps its contents, so the user can retry without typing
					// again.
					Toast.makeText(getActivity(), "pb ajout avis - veuillez essayez ultérieurement", 2000).show();
				}
			}
		};

		return uiTask; 

	}














	/**
	 * The dialog cannot be cancelled, so it can only be left through OK, and OK always hands
	 * control to the host's onCreatedReview.
	 */
	private void messageOkAndQuit() {


		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Merci d'avoir partagé votre avis ! Vous serez notifié de sa publication après validation par nos équipes.")
		.setCancelable(false)			
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				activitySwitcher.onCreatedReview();
			}


		})
		;
		AlertDialog alert = builder.create();
		alert.show();



	}





	/**
	 * Cancel only closes the dialog and leaves the form as it is. Connexion copies the current
	 * form values into a PendingReview and passes it to the host before asking the host to open
	 * login.
	 */
	private void doActionMustConnected(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(message)


		.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		})

		.setPositiveButton("Connexion", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				
				// The copied rating is the one read by the last formValidate call, which ran just
				// before this dialog was shown.
				PendingReview pendingReview= new PendingReview() ;// recorder les params form et action posterieur
				pendingReview.rating= rating;
				pendingReview.title=titre.getText().toString();	
				pendingReview.description=	body.getText().toString();
				pendingReview.priceRange=priceRange;
				pendingReview.outingType=outingType;
				pendingReview.place=place;
				
				
				activitySwitcher.savePendingReview(pendingReview);
				activitySwitcher.goToLogin();

			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}















	/*
	 * IFragCollaborator implementation
	 */
	
	@Override
	public CMessage onBackPressedEvent() {
		
		return null;
	}

	@Override
	public CMessage onArrive() {

		// Turns off any custom action-bar view, shows the plain title "Mon avis" and asks the host
		// to display the up indicator.
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowCustomEnabled(false); 
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("Mon avis");
		activitySwitcher.upAble(true);
		
		return null;
	}

	@Override
	public FragmentScreen getScreenName() {
		
		// Tells the host which screen this fragment represents.
		return FragmentScreen.USER_CREATE_REVIEW;
	}

}
