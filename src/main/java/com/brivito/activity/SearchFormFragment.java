/*
 * Shows a search form with two autocomplete fields, "quoi" for what to look for and "ou" for
 * where, and hands the filled SearchParam to the hosting activity. The activity is cast to
 * IFragmentListener in onAttach; it supplies the GPS tracker, decides whether the menu is shown,
 * and receives back and search requests. searchParam is the shared state: typing and dropdown
 * picks in either field write labels, args and autocomplete flags into it. launchSearch sends it
 * on once the quoi field holds non-blank text. Fragment arguments decide whether the form starts
 * prefilled and whether the up action is enabled.
 */
package com.brivito.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.brivito.R;
import com.brivito.adapter.AutoCompleteAdapter;
import com.brivito.data.FragmentScreen;
import com.brivito.data.SearchParam;
import com.brivito.localisation.GPSTracker;
import com.brivito.model.ZSimpleBean;
import com.brivito.views.U;

public class SearchFormFragment extends Fragment implements IFragCollaborator {

    final String TAG = "SearchFormFragment";

    /**
     * Holds the criteria being edited; the listeners in initScreen change it in place, and
     * launchSearch passes this same object to searchRefresh.
     */
    SearchParam searchParam;
    /**
     * Root of the inflated layout, kept so that launchSearch can look up the quoi field again
     * after initScreen has run.
     */
    View view ;

    /**
     * Set in onAttach, which runs before onCreate and onCreateView, so initScreen and the menu
     * callbacks can rely on it.
     */
    IFragmentListener activitySwitcher ;

    /**
     * True when the fragment was created without arguments; onArrive then disables the up action.
     */
    boolean initEmpty ;

    //===================================================================================
    //                         LIFE CYCLE
    //===================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With an arguments bundle, the form is prefilled from the SearchParam stored under
        // "search_param"; without one, it starts from a new, empty SearchParam.
        Bundle b = this.getArguments();
        if (b != null) {
            searchParam = (SearchParam)b.get("search_param");
            initEmpty = false ;
        } else {
            searchParam = new SearchParam() ;
            initEmpty = true ;
        }
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_search_form,
                container, false);

        // initScreen reads view and searchParam, so it must come after the inflate above and after
        // onCreate has set searchParam.
        initScreen() ;

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host must implement IFragmentListener; any other activity fails here, at attach
            // time, with a ClassCastException naming it.
            activitySwitcher = (IFragmentListener) activity ;
        }  catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IfragmentSwitcher");
        }

    }

    //===================================================================================
    //                         MENU
    //===================================================================================

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The host decides for each fragment whether this menu appears, so the search action is
        // only added when it says this fragment handles the menu.
        if (activitySwitcher.shouldHandleMenu(this)) {
            inflater.inflate(R.menu.menu_search_form, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids other than the two handled here, so each
        // selection counts as consumed.
        switch (item.getItemId()) {

            case android.R.id.home:
                activitySwitcher.back() ;
                break;

            case R.id.menu_search_form_search:
                launchSearch();
                break;
        }
        return true  ;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running onArrive on each resume reapplies the title, the menu and the up state whenever
        // the fragment returns to the foreground.
        onArrive() ;
    }

    //===================================================================================
    //                                  COLLABORATOR
    //===================================================================================

    @Override
    public CMessage onBackPressedEvent() {
        return null ;
    }

    @Override
    public CMessage onArrive() {
        // Invalidating makes the system rebuild the options menu, which calls onCreateOptionsMenu
        // again and rechecks shouldHandleMenu.
        getActivity().invalidateOptionsMenu() ;

        getActivity().getActionBar().setDisplayShowCustomEnabled(false);
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        getActivity().getActionBar().setTitle("Rechercher");

        // Up is offered only when the form was opened with existing search arguments: arguments
        // present gives upAble(true), none gives upAble(false).
        activitySwitcher.upAble(!initEmpty);

        return null ;
    }

    //===================================================================================
    //                                  INIT
    //===================================================================================

    private void initScreen() {

        // canGetLocation is read once here and passed to both adapters when they are built.
        GPSTracker gpstrack = activitySwitcher.getGpsTracker();

        final AutoCompleteTextView ouAC = (AutoCompleteTextView) view.findViewById(R.id.search_ou);
        // The saved label is set before the TextWatcher below is added, so restoring it does not
        // clear the ou autocomplete flag carried in searchParam.
        ouAC.setText(searchParam.getOuLabel());
        AutoCompleteAdapter ouAdapter = new AutoCompleteAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line,
                AutoCompleteAdapter.LOCATION, gpstrack.canGetLocation());
        ouAC.setAdapter(ouAdapter);
        ouAC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A picked suggestion stores its value as the argument and its label as the label,
                // and marks the ou field as autocompleted.
                ZSimpleBean seleB = (ZSimpleBean)adapterView.getItemAtPosition(position);
                if (seleB != null) {
                    searchParam.setOuAutocomplete(true);
                    searchParam.setOuArg(seleB.value);
                    searchParam.setOuLabel(seleB.label);

                    // Passer en bleu si c'est "a proximite"
                    if (seleB.equals(AutoCompleteAdapter.A_PROX_BEAN)) {
                        ouAC.setTextColor(getActivity().getResources().getColor(R.color.txt_cvblue));
                    } else {
                        ouAC.setTextColor(getActivity().getResources().getColor(R.color.txt_cvdarkgrey));
                    }
                }
            }
        });
        ouAC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Any edit, including the clear done by the reset button, marks the text as typed
                // rather than picked, so a suggestion stops counting once the user changes it.
                searchParam.setOuAutocomplete(false);
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // The label always mirrors the current text; for example, clearing the field
                // leaves an empty label.
                searchParam.setOuLabel(editable.toString());
            }
        });
        View resetOu = view.findViewById(R.id.reset_ou);
        resetOu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing goes through the TextWatcher above, so searchParam ends with an empty
                // ou label and the autocomplete flag off.
                ouAC.setText("", TextView.BufferType.EDITABLE);
                ouAC.requestFocus();
                // Focus is requested first so the soft keyboard opens on this field.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(ouAC, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        ouAC.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ok = false ;

                // Only the keyboard's search action starts a search and is reported as handled;
                // other actions return false and keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    launchSearch() ;
                    ok = true ;
                }
                return ok ;
            }
        });

        final AutoCompleteTextView quoiAC = (AutoCompleteTextView) view.findViewById(R.id.search_quoi);
        // As with the ou field, the label is set before the watcher is attached, so the restored
        // label keeps its autocomplete state.
        quoiAC.setText(searchParam.getQuoiLabel());
        AutoCompleteAdapter quoiAdapter = new AutoCompleteAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line,
                AutoCompleteAdapter.SEARCH, gpstrack.canGetLocation());
        quoiAC.setAdapter(quoiAdapter);
        quoiAC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ZSimpleBean seleB = (ZSimpleBean)adapterView.getItemAtPosition(position);
                if (seleB != null) {
                    searchParam.setQuoiAutocomplete(true);
                    searchParam.setQuoiArg(seleB.value);
                    searchParam.setQuoiLabel(seleB.label);
                }
            }
        });
        quoiAC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                searchParam.setQuoiAutocomplete(false);
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                searchParam.setQuoiLabel(editable.toString());
            }
        });
        View resetQuoi = view.findViewById(R.id.reset_quoi);
        resetQuoi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                quoiAC.setText("", TextView.BufferType.EDITABLE);
                quoiAC.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(quoiAC, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        quoiAC.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ok = false ;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    launchSearch() ;
                    ok = true ;
                }
                return ok ;
            }
        });

        // Go Search
        Button btGoSearchV = (Button) view.findViewById(R.id.search_button_go) ;
        btGoSearchV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button, the menu search item and the keyboard search action on either field
                // all end in launchSearch.
                launchSearch();
            }
        });

    }

    private void launchSearch() {
        // The zone flag is reset on every search launched from this form.
        searchParam.setSearchInZone(false);
        // The check reads the quoi field's current text directly; the ou field is not checked, so
        // a search can go out with an empty location.
        AutoCompleteTextView quoiAC = (AutoCompleteTextView) view.findViewById(R.id.search_quoi);
        String quoiVal = quoiAC.getText().toString();
        // Whitespace-only input such as "   " trims to length 0 and is rejected like empty input:
        // the prompt goes to U.doAlertMessage and no search starts.
        if ((quoiVal == null) || (quoiVal.trim().length() == 0)) {
            U.doAlertMessage(getActivity(), "Veuillez préciser votre recherche");
        } else {
            // On valid input, the shared searchParam, holding whatever picks and labels the
            // listeners stored, goes to the host.
            U.closeKeyboard(getActivity(), view);
            activitySwitcher.searchRefresh(searchParam);
        }
    }

    //===================================================================================
    //                         SCREEN NAME
    //===================================================================================

    @Override
    public FragmentScreen getScreenName() {
        return FragmentScreen.SEARCH_FORM ;
    }

}
