/*
 * Loads and displays a place's menu. onCreateView starts a PlaceMenuTask for the place id, with a
 * UIObjectTask whose callbacks show the loader, store the JSON result in menuResultJson, then hide
 * the loader and either render it or show the "Menu non trouvé" toast. Rendering walks the "menu"
 * array: for each menu it adds a spacer, a title and price header, an optional description, then
 * up to four fixed sections read from its "elements" object, each with a header and one row per
 * item. JSON lookups that fail are logged or ignored, so a bad part is skipped without stopping
 * the rest. The up button is sent to the host's back().
 */
package com.brivito.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.data.FragmentScreen;
import com.brivito.model.Place;
import com.brivito.model.menu.MenuPlaceItem;
import com.brivito.task.PlaceMenuTask;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;
import com.brivito.traking.model.ParamPlaceId;
import com.brivito.uitask.UIObjectTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceMenuFragment extends Fragment implements IFragCollaborator{

	final String TAG = "PlaceMenuFragment";
	IFragmentListener activitySwitcher;
	View view;
	ViewGroup containerView;
	Place place;
	JSONObject menuResultJson;
 

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		place = (Place) getArguments().get("place");
		// Needed for onOptionsItemSelected to receive the home item.
		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_place_menu, container, false);
		containerView = (ViewGroup) view.findViewById(R.id.place_menu_container); 
		// The fetch starts on every view creation. containerView must already be set, because the
		// rendering that follows the fetch appends into it.
		loadPlaceMenu();
		return view;
	}


	private void loadPlaceMenu()
	{
		UIObjectTask uitask = buildUitask();
		// The task gets only the place id and the callbacks built below; its result arrives later
		// through setObject and onFinish.
		PlaceMenuTask task = new PlaceMenuTask(uitask, place.getPlace_id());
		task.execute();
	}


	public void showLoading()
	{
		// The loader helpers use the inflated view, so they only work after onCreateView, which is
		// when the task callbacks run.
		view.findViewById(R.id.place_menu_loader).setVisibility(View.VISIBLE);
	}

	public void hideLoading()
	{
		view.findViewById(R.id.place_menu_loader).setVisibility(View.GONE);
	}


	/**
	 * Renders only while the fragment is added, so getActivity() and the inflater are available.
	 * Views are appended to containerView and it is never cleared first, so each call adds the
	 * whole menu again.
	 */
	private void afficheMenu()
	{	if(this.isAdded())
	{
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
 
		// menu > Menus   
		JSONArray menus = null;
		try {
			// A missing "menu" key, or one that is not an array, is logged and leaves menus null,
			// so nothing is rendered.
			menus = this.menuResultJson.getJSONArray("menu");
		} catch (JSONException jse) { 
			Log.e(TAG, "pb get menu list", jse);
		}
		
		
		if(menus != null)
		{
			for(int i =0; i < menus.length(); i++)
			{
				JSONObject menuItemJSon = null;
				try {
					// An entry that is not a JSON object stays null and is skipped without
					// logging.
					menuItemJSon = menus.getJSONObject(i);
				} catch (JSONException e) {}
				
				if(menuItemJSon != null)
				{
  
					MenuPlaceItem item = getMenuItemObj(menuItemJSon);

					// marge visuelle
					View line =  new View(this.getActivity());
					// A full-width spacer 20 pixels high goes before each menu's header.
					line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
					containerView.addView(line);
					
					// add title
					View head = inflater.inflate(R.layout.viewd_menu_title1, null);
					TextView headTitle = (TextView) head.findViewById(R.id.title);
					headTitle.setText(item.getLabel());
					
					// add price
					TextView priceV = (TextView) head.findViewById(R.id.price);
					// The header's price is set even when empty, whereas item rows hide an empty
					// price.
					priceV.setText(item.getPrice());
					
					containerView.addView(head);


					// add description
					if(item.getDescription() != null && item.getDescription().trim().length() > 0)
					{
						// The entry layout is reused to show only the description, with its title
						// and price views hidden.
						View headDesc = inflater.inflate(R.layout.viewd_menu_entry, null);
						TextView descrV = (TextView) headDesc.findViewById(R.id.description);
						descrV.setText(item.getDescription());
						headDesc.findViewById(R.id.title).setVisibility(View.GONE);
						headDesc.findViewById(R.id.price).setVisibility(View.GONE);
						containerView.addView(headDesc);
					}
				

					// sous-titres entrées / plats / fromages / desserts
					JSONObject elementsJ = this.getJsonOProp(menuItemJSon, "elements");
					// Without an "elements" object the menu shows only its header and description;
					// the lookup logs the error.
					if(elementsJ != null) 
					{
						// get Entrees
						JSONArray entreeJ = this.getJsonAProp(elementsJ, "Entrees");
						// Section keys are fixed and case-sensitive, and sections always appear in
						// the order Entrées, Plats, Fromages, Desserts whatever the JSON order; a
						// missing key is logged and its section left out.
						if(entreeJ != null) 
						{ 
							// add entete entrée
							View entete = inflater.inflate(R.layout.viewd_menu_title2, null);
							TextView txtV = (TextView) entete.findViewById(R.id.menu_part_title);
							// The displayed header has an accent, while the JSON key read above
							// does not.
							txtV.setText("Entrées");
							containerView.addView(entete);
							// add entrée items
							loopShowMenuLeaf(inflater, containerView, entreeJ);
						}

						// get Plats
						JSONArray platsJ = this.getJsonAProp(elementsJ, "Plats");
						if(platsJ != null) 
						{ 
							// add entete
							View entete = inflater.inflate(R.layout.viewd_menu_title2, null);
							TextView txtV = (TextView) entete.findViewById(R.id.menu_part_title);
							txtV.setText("Plats");
							containerView.addView(entete);
							// add items
							loopShowMenuLeaf(inflater, containerView, platsJ);
						}

						// get Fromages
						JSONArray fromageJ = this.getJsonAProp(elementsJ, "Fromages");
						if(fromageJ != null) 
						{ 
							// add entete
							View entete = inflater.inflate(R.layout.viewd_menu_title2, null);
							TextView txtV = (TextView) entete.findViewById(R.id.menu_part_title);
							txtV.setText("Fromages");
							containerView.addView(entete);
							// add items
							loopShowMenuLeaf(inflater, containerView, fromageJ);
						}

						// get Desserts
						JSONArray dessertsJ = this.getJsonAProp(elementsJ, "Desserts");
						if(dessertsJ != null) 
						{ 
							// add entete
							View entete = inflater.inflate(R.layout.viewd_menu_title2, null);
							TextView txtV = (TextView) entete.findViewById(R.id.menu_part_title);
							txtV.setText("Desserts");
							containerView.addView(entete);
							// add items
							loopShowMenuLeaf(inflater, containerView, dessertsJ);
						}




					}
				}
			}
		}
	}

	}

	
	
	/**
	 * Adds one entry row per object in the array, in array order. A null array does nothing,
	 * elements that are not objects are skipped, the label is always set, and the description and
	 * price views are hidden when their text is blank.
	 */
	private void loopShowMenuLeaf(LayoutInflater inflater, ViewGroup mainGroup, JSONArray EPFDobj)
	{
		if(EPFDobj!=null)
		{
			for(int i = 0;i < EPFDobj.length();i++)
			{
				JSONObject leaf = null; 
				try {
					leaf = EPFDobj.getJSONObject(i);
				} catch (JSONException e) {}
				if(leaf != null)
				{
					// add entry
					MenuPlaceItem leafO = this.getMenuItemObj(leaf);
					// add item
					View entryV = inflater.inflate(R.layout.viewd_menu_entry, null);
					TextView labelV = (TextView) entryV.findViewById(R.id.title);
					labelV.setText(leafO.getLabel());
					
					TextView descrV = (TextView) entryV.findViewById(R.id.description);
					if(leafO.getDescription() != null && leafO.getDescription().trim().length() > 0)
					{
						descrV.setText(leafO.getDescription());
					} else
					{
						descrV.setVisibility(View.GONE);
					}
					
					TextView priceV = (TextView) entryV.findViewById(R.id.price);
					if(leafO.getPrice() != null && leafO.getPrice().trim().length() > 0)
					{
						priceV.setText(leafO.getPrice());
					} else
					{
						priceV.setVisibility(View.GONE);
					}
					
					
					mainGroup.addView(entryV);
				}
			}
		}
	}
	
	
	/**
	 * Returns null when the key is missing or not an object, after logging; callers treat null as
	 * an absent part.
	 */
	private JSONObject getJsonOProp(JSONObject obj, String prop)
	{
		JSONObject out = null;
		try {
			out = obj.getJSONObject(prop);
		} catch (JSONException jse) {
			Log.e(TAG, "pb " + prop, jse);
		}
		return out;
	}
	

	/**
	 * Same as getJsonOProp but for arrays: null, with a log entry, when the key is missing or is
	 * not an array.
	 */
	private JSONArray getJsonAProp(JSONObject obj, String prop)
	{
		JSONArray out = null;
		try {
			out = obj.getJSONArray(prop);
		} catch (JSONException jse) {
			Log.e(TAG, "pb " + prop, jse);
		}
		return out;
	}
	
	
	/**
	 * Each missing field keeps its empty-string default instead of failing the item, e.g.
	 * {"label":"Menu du jour","price":"15"} gives description "".
	 */
	private MenuPlaceItem getMenuItemObj(JSONObject menuItemJSon )
	{
		MenuPlaceItem item = new MenuPlaceItem();
		
		// Get label
		String label = "";
		try {
			label = menuItemJSon.getString("label");
		} catch (JSONException e) {}
		
		
		// get description
		String description = "";
		try {
			description = menuItemJSon.getString("description");
		} catch (JSONException e) {}


		// get price
		String price = "";
		try {
			price = menuItemJSon.getString("price");
		} catch (JSONException e) {}
					
		
		item.setLabel(label);
		item.setDescription(description);
		item.setPrice(price);	
		
		return item;
		
	}



	private UIObjectTask buildUitask()
	{
		// The callbacks share state with the fragment: setObject writes menuResultJson and
		// onFinish reads it to decide between rendering and the toast.
		UIObjectTask uitask = new UIObjectTask(getActivity()) {

			@Override
			public void updateUi(int code, String message) {
			}	

			@Override
			public void setObject(Object object) {
				// A null result does not overwrite menuResultJson, so onFinish shows the toast
				// only if no result was ever stored.
				if(object != null)
				{
					menuResultJson = (JSONObject) object;
				}
			} 

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onFinish() { 
				hideLoading();
				if(menuResultJson != null)
				{
					afficheMenu(); 
				} 
				else
				{
					Toast.makeText(getActivity(), "Menu non trouvé", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(int code, String message) {
				// An error only hides the loader; no message is shown here.
				hideLoading();
			}
		};
		return uitask;
	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			activitySwitcher = (IFragmentListener) activity;
		} catch (ClassCastException e) {
			// A host that does not implement IFragmentListener fails here at attach time rather
			// than on the first up press.
			throw new ClassCastException(activity.toString()+ " must implement IfragmentSwitcher");
		}
	}

	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button delegates navigation to the host. The method returns true for every
			// item, so all selections are treated as handled here.
			activitySwitcher.back();
			break;
		default:
			break;
		}
		return true;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Title and tracking are redone on every resume.
		onArrive(); 
	}

	@Override
	public CMessage onBackPressedEvent() { 
		return null; 
	}  

	public CMessage onArrive() {   
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		// The title is "Menu " followed by the place name.
		getActivity().getActionBar().setTitle("Menu " + place.getName());
		activitySwitcher.upAble(true);
		
		// mesure de la vue
		Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.placeMenuView.name(), new ParamPlaceId(place.getPlace_id()));
		((ApplicationCx)getActivity().getApplication()).getTraker().track(trackAc);
		return null;
	}

    public FragmentScreen getScreenName()
    {
        return FragmentScreen.PLACE_DETAIL_MENU;
    }
	
}
