/*
 * Fetches autocomplete suggestions synchronously from BrivitoRestCient, either for locations or
 * for searches, and turns the JSON answer into a list of ZSimpleBean holding each entry's type,
 * label and value. The two methods differ only in the client call made and the array key read, and
 * neither starts a thread of its own.
 */
package com.brivito.task;

import android.content.Context;
import android.util.Log;

import com.brivito.model.ZSimpleBean;
import com.brivito.ws.BrivitoRestCient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncAutoCompTask {

    public static ArrayList<ZSimpleBean> getAutocompleteLocation(Context context, String query) {

      String jsonLocation = BrivitoRestCient.autocompleteLocation(context, query);
      JSONObject jsonObject = null;
      ArrayList<ZSimpleBean> out = null;

      try {
          jsonObject = new JSONObject(jsonLocation);
          JSONArray jSonArray = null;

          // A missing or null "locations" key leaves out as null, while an empty array gives an
          // empty list, so null and empty mean different things to the caller.
          if (!jsonObject.isNull("locations")) {
            jSonArray = jsonObject.getJSONArray("locations");
            out = new ArrayList<ZSimpleBean>();
            ZSimpleBean aBean;
            JSONObject aJSonBean;

            for (int i=0; i<jSonArray.length(); i++) {
              aJSonBean = jSonArray.getJSONObject(i);
              aBean = new ZSimpleBean();
              aBean.type = aJSonBean.getString("type");
              aBean.label = aJSonBean.getString("label");
              aBean.value = aJSonBean.getString("value");
              out.add(aBean);
            }
          }
        } catch (Exception e) {
          Log.e("SyncAutoCompTask", "Error get json location", e);
        }

        return out;
    }

    public static ArrayList<ZSimpleBean> getAutocompleteSearch(Context context, String query) {

        String jsonLocation = BrivitoRestCient.autocompleteSearch(context, query);
        JSONObject jsonObject = null;
        ArrayList<ZSimpleBean> out = null;

        try {
          jsonObject = new JSONObject(jsonLocation);
          JSONArray jSonArray = null;

          if (!jsonObject.isNull("search")) {
              jSonArray = jsonObject.getJSONArray("search");
              out = new ArrayList<ZSimpleBean>();
              ZSimpleBean aBean;
              JSONObject aJSonBean;

              for (int i=0; i<jSonArray.length(); i++) {
                aJSonBean = jSonArray.getJSONObject(i);
                aBean = new ZSimpleBean();
                aBean.type = aJSonBean.getString("type");
                aBean.label = aJSonBean.getString("label");
                aBean.value = aJSonBean.getString("value");
                out.add(aBean);
              }
            }
          } catch (Exception e) {
            Log.e("SyncAutoCompTask", "Error get json location", e);
          }

          return out;
    }
}
