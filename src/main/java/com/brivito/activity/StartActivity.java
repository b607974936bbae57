/*
 * Runs the launch splash screen and picks the first real screen. onCreate shows the full-screen
 * splash and starts YelpCheckTask. Its UI callback either reports a failed connection and closes,
 * or, on success, opens YelpWebViewActivity when the check carries a sunset URL. Otherwise a
 * DummyWaitTask runs, and its callback routes to MainNavigationActivity when a session token is
 * stored (renewing it if UConfig says so), or to PreHomeActivity when not. userConfig, loaded in
 * onCreate, is what the wait callback reads.
 */
package com.brivito.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.brivito.R;
import com.brivito.data.FragmentScreen;
import com.brivito.model.yelp.YCheck;
import com.brivito.preference.UConfig;
import com.brivito.task.DummyWaitTask;
import com.brivito.task.SessionRenewTask;
import com.brivito.task.YelpCheckTask;
import com.brivito.uitask.UITask;
import com.brivito.uitask.UIYelpCheckTask;

import java.net.HttpURLConnection;

public class StartActivity extends Activity {

    /**
     * Passed to DummyWaitTask as the wait before routing.
     */
    private final int SPLASH_DISPLAY_LENGHT = 500;

    final String TAG = "StartActivity" ;

    UConfig userConfig ;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before setContentView, so this order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splashscreen);

        userConfig = UConfig.get(this);

        // Only the check task starts here; the wait task and the routing happen from its success
        // callback.
        doYelpCheckTask() ;
    }

    private void doWaitTask() {
        UITask uiTask = buildUIWaitTask() ;
        AsyncTask<Void, Void, Void> task = new DummyWaitTask(uiTask, SPLASH_DISPLAY_LENGHT);
        task.execute();
    }

    private void doYelpCheckTask() {
        UIYelpCheckTask uiTask = buildUIYelpCheckTask() ;
        AsyncTask<Void, Void, Void> task = new YelpCheckTask(uiTask);
        task.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    //===================================================================================
    //                         TASK UI
    //===================================================================================

    private UITask buildUIWaitTask() {
        UITask uiTask = new UITask(this) {

            @Override
            public void updateUi(int code, String msg) {

                // A token that is null, empty or only spaces counts as no session.
                if ((userConfig.getSessionToken() != null) && (userConfig.getSessionToken().trim().length() != 0)) {
                    // On a la session, on go up
                    Log.i(TAG, "Token de session defini > go vers proximity");
                    Intent mainIntent = new Intent(StartActivity.this, MainNavigationActivity.class);
                    // The main screen is told to open the proximity screen and to show the Yelp
                    // popin.
                    mainIntent.putExtra("target", FragmentScreen.PROXIMIY.toString());
                    mainIntent.putExtra("show_yelp_popin", Boolean.TRUE);
                    StartActivity.this.startActivity(mainIntent);
                    // + verifier le token renew
                    if (UConfig.shouldRenewSessionToken(StartActivity.this.getApplicationContext())) {
                        Log.i(TAG, "Le token de session DOIT etre renouvelle : ");
                        SessionRenewTask task = new SessionRenewTask(StartActivity.this.getApplicationContext());
                        task.execute();
                    } else {
                        Log.i(TAG, "Le token de session NE DOIT PAS etre renouvelle : ");
                    }
                } else {
                    // Pas de session, on va sur le prehome
                    Log.i(TAG, "Token de session NON defini > go vers prehome");
                    Intent mainIntent = new Intent(StartActivity.this, PreHomeActivity.class);
                    StartActivity.this.startActivity(mainIntent);
                }

                // Reached in both branches, so the splash is closed and back does not return to
                // it.
                StartActivity.this.finish();
            }

        };
        return uiTask;
    }


    private UIYelpCheckTask buildUIYelpCheckTask() {
        UIYelpCheckTask uiTask = new UIYelpCheckTask(this) {

            @Override
            public void updateUi(int code, String msg) {
                Log.i(TAG, "retour = "+ code + " - "+msg);
                // Only an internal server error code (500) is acted on; any other code is only
                // logged and leads nowhere from this callback.
                if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    AlertDialog alertDialog = new AlertDialog.Builder(StartActivity.this)
                            .create();

                    alertDialog.setTitle("Erreur");
                    alertDialog.setMessage("Pas de connexion disponible.");
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Closing the dialog also closes the splash, ending the launch.
                            StartActivity.this.finish();
                        }
                    });

                    alertDialog.show();
                }
            }

            @Override
            public void onSuccess(YCheck yCheck) {
                Log.i(TAG, "OnSuccess : " + yCheck.toString());
                // A sunset URL needs more than 5 characters to count; for example, null or "" goes
                // on to the wait task.
                if ((yCheck.getSunsetUrl() != null) && (yCheck.getSunsetUrl().length() > 5)) {
                    Intent mainIntent = new Intent(StartActivity.this, YelpWebViewActivity.class);
                    // The whole YCheck is handed to the web view screen as an extra.
                    mainIntent.putExtra("yelp_check", yCheck);
                    StartActivity.this.startActivity(mainIntent);
                    StartActivity.this.finish();
                } else {
                    doWaitTask();
                }
            }
        };
        return uiTask;
    }

}
