/*
 * Shows an about text fetched from the server. When the view is initialized, the text view is
 * found first and the about request is sent after it, so the response callback has a view to write
 * into. The "about" string from the JSON response replaces the text, and a failed request leaves
 * the text as the layout set it.
 */
package com.zenlero.driver.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;
import com.zenlero.driver.R;
import com.zenlero.driver.helpers.APICallHandlerFactory;
import com.zenlero.driver.mg.MGBaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**@aboutcartr
 * <li>Fragment</li>
 * <li>{@link MGBaseFragment}</li>
 * <p>
 *     Fragment that is used to display information about cartr
 * </p>
 */
public class AboutCartrFragment extends MGBaseFragment {


    private TextView aboutText;

    @Override
    public int getLayout() {
        return R.layout.fragment_aboutcartr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.about_cartr_text);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * On success the "about" value from the response is shown; if the key is absent, getString
     * throws a JSONException before any text changes. The error handler is empty, so a failure
     * shows nothing to the user.
     */
    private void getCartrDetails() {
        APICallHandlerFactory.getAboutCartrTask(new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) throws JSONException, Exception {
                aboutText.setText(response.getString("about"));
            }

            @Override
            public void onError(VolleyError error, Task task) throws JSONException, Exception {

            }
        }).execute();
    }

    @Override
    protected void initializeView(View v) {
        super.initializeView(v);
        // This must be assigned before getCartrDetails runs, because the response callback writes
        // into it.
        aboutText = (TextView) v.findViewById(R.id.aboutText);
        getCartrDetails();
    }
}
