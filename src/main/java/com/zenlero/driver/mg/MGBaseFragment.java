/*
 * Base fragment that ties each screen to its host MGBaseActivity. The host is captured in
 * onAttach. In onCreate it copies the driver from Globals and stores the arguments bundle.
 * onCreateView inflates getLayout(), and onViewCreated then runs initializeView,
 * setupEventListeners and updateView in that order. Every onResume shows the toolbar, unlocks the
 * nav drawer with its menu icon and hides the online toggle, so a subclass that wants other chrome
 * must change it after calling super.onResume(). Most helpers go through the cached activity, so
 * they work only after attachment.
 */
package com.zenlero.driver.mg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlero.driver.Globals;
import com.zenlero.driver.dialogs.DialogClickListener;
import com.zenlero.driver.dialogs.ShowDialog;
import com.zenlero.driver.models.Driver;

import java.util.Map;

/**
 * Subclasses supply the screen by overriding getLayout, initializeView, updateView and
 * parseBundle. Because the class is a View.OnClickListener, they can pass this to
 * setOnClickListener and override onClick.
 */
public abstract class MGBaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Accepted values for the orientation argument of initializeList.
     */
    public static final String ORIENTATION_VERTICAL = "VERTICAL";
    public static final String ORIENTATION_HORIZONTAL = "HORIZONTAL";

    /**
     * Holds the arguments stored in onCreate; it is null when the fragment was created without
     * arguments.
     */
    private Bundle bundle;

    /**
     * Set only in onAttach. Until then getActivityContext() returns null, and every helper that
     * dereferences it throws NullPointerException.
     */
    private MGBaseActivity context;

    /**
     * Snapshot of the Globals driver taken in onCreate. If Globals later holds a different Driver
     * object, this field still refers to the old one.
     */
    private Driver driver;


    protected MGBaseFragment() {
        super();
    }


    /**
     * Empty default, so subclasses only need to override the click handling they use.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Hook called from onCreate only when the arguments bundle is non-null. It runs after the
     * driver is set, so it may use getDriver().
     */
    public void parseBundle() {
    }

    public void setImageParamsForRelative(ImageView imageView, int height, int width) {
        getActivityContext().setImageParamsForRelative(imageView, height, width);
    }

    public void setImageParams(ImageView imageView, int height, int width) {
        getActivityContext().setImageParams(imageView, height, width);
    }

    /**
     * Used to stop screen from going to sleep when the app is active
     */
    public void keepScreenOn(Activity activity) {
        // The flag stays on the given activity's window until it is cleared, so the screen keeps
        // waking even after this fragment is gone.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }


    protected void showToast(String message) {
        Toast.makeText(this.getActivityContext(), message, Toast.LENGTH_SHORT).show();

    }


    private void showToolbar() {
        this.getActivityContext().getToolbar().setVisibility(View.VISIBLE);

    }

    protected void hideToolbar() {
        this.getActivityContext().getToolbar().setVisibility(View.GONE);

    }

    protected void hideToggleButton() {
        this.getActivityContext().getOnlineToggle().setVisibility(View.GONE);
    }

    protected void showToggleButton() {
        this.getActivityContext().getOnlineToggle().setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every onResume, so any lock set by lockNavDrawer, disableNavDrawer or backMenu lasts
     * only until the next resume.
     */
    private void enableNavDrawer() {
        unlockNavDrawer();
        showMenu();
    }
    public boolean checkConnectivity() {
        // Uses getActivity() rather than the cached host, which returns null when the fragment is
        // not attached and then causes a NullPointerException here.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only while the active network is connected.
        return networkInfo!=null && networkInfo.isConnected();
    }
    /**
     * Used to enable swipe action
     */
    private void unlockNavDrawer() {
        this.getActivityContext().getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Used to show the menu icon
     */
    private void showMenu() {
        this.getActivityContext().getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
    }

    /**
     * Locks the drawer closed and hides its menu icon, undoing enableNavDrawer until the next
     * onResume.
     */
    public void disableNavDrawer() {
        lockNavDrawer();
        hideMenu();
    }

    /**
     * Use to get the internal resources
     *
     * @return (@Resources)
     */
    public Resources getResourcesValue() {
        return getActivity().getResources();
    }

    /**
     * The overloads all delegate to the activity's three-argument form. A missing bundle is passed
     * as null and a missing animation flag as false.
     */
    public void handleFragmentTransition(String className, boolean isWithAnimation) {
        getActivityContext().handleFragmentTransition(className, null, isWithAnimation);
    }

    public void handleFragmentTransition(String className, Bundle bundle) {
        getActivityContext().handleFragmentTransition(className, bundle, false);
    }


    public void handleFragmentTransition(String className) {
        getActivityContext().handleFragmentTransition(className, null, false);

    }


    protected void lockNavDrawer() {
        this.getActivityContext().getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Used to Hide the menu icon
     */
    private void hideMenu() {
        this.getActivityContext().getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
    }


    /**
     * used to route to Alert Dialog
     */
    public void showAlertDialog(String msg) {
        // Tapping Ok navigates to the "home" screen through handleFragmentTransition, and
        // cancelling does nothing.
        ShowDialog.showAlertDialog("Sorry!!", msg, false, true, "Ok", "", new DialogClickListener() {

            @Override
            public void onOk(Context activity) {
                handleFragmentTransition("home");
            }

            @Override
            public void onCancel(Context activity) {

            }
        });


    }

    /**
     * Locks the drawer and shows the up arrow. The next onResume unlocks the drawer again but does
     * not turn the up arrow off.
     */
    public void backMenu() {
        lockNavDrawer();
        this.getActivityContext().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //region Lifecycle events
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the default chrome on each resume, overriding changes made by earlier screens.
        showToolbar();
        enableNavDrawer();
        this.hideToggleButton();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The driver is set before parseBundle runs, so parsing code can read it.
        setDriver(Globals.getInstance().getDriver());

        // The bundle is stored even when it is null, and getBundle() then returns null.
        setBundle(this.getArguments());
        if (getBundle() != null) {
            parseBundle();
        }

    }

    /**
     * Orientation must be non-null. A value other than the two constants keeps LinearLayoutManager's
     * default vertical orientation.
     */
    public void initializeList(RecyclerView mListView, String orientation) {
        // Tells RecyclerView that changes to the adapter contents do not change the view's own
        // size.
        mListView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivityContext());
        if (orientation.equals(ORIENTATION_VERTICAL)) {
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        } else if (orientation.equals(ORIENTATION_HORIZONTAL)) {
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        mListView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the view to the container.
        // getLayout() must be overridden, since inflating resource id 0 throws
        // Resources.NotFoundException.
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up first, listeners attached next, and data shown last, so updateView
        // can rely on both.
        initializeView(view);
        setupEventListeners();
        updateView();

    }

    public void updateView() {

    }

    private void setupEventListeners() {

    }

    public int getLayout() {
        return 0;
    }

    protected void initializeView(View view) {

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
    //endregion

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;

    }

    public Bundle getBundle() {
        return this.bundle;
    }

    public MGBaseActivity getActivityContext() {
        return this.context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that is not an Activity leaves the cached context null. An Activity that is not
        // an MGBaseActivity throws ClassCastException on the cast.
        if (context instanceof Activity) {
            this.context = (MGBaseActivity) context;

        }
    }

    public void setToolbarTitle(int id) {
        // Does nothing when detached; otherwise the title comes from a string resource and passes
        // through getTitle.
        if (this.getActivityContext() != null) {
            this.getActivityContext().setToolbarTitle(this.getTitle(this.getResourceString(id)));
        }
    }

    public void log(String TAG, String key, String value) {

        this.getActivityContext().log(TAG, key, value);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void setDriver(Driver driver) {
        this.driver = driver;
    }

    public Driver getDriver() {

        return this.driver;
    }

    /**
     * Turns null into an empty string, so callers never set a null title.
     */
    public String getTitle(String title) {
        return title == null ? "" : title;
    }

    public void logEventInLocalytics(int section, Map<String, String> map) {
        this.getActivityContext().logEventInLocalytics(section, map);
    }

    /**
     * Used to start the transition of the fragments , also used to manage based on
     * the hierarchy of the given components
     *
     * @param isBackNavigationSupported whether the transaction is added to the back stack
     */
    public void startTransition(boolean isBackNavigationSupported, String tag) {
        // The tag is used only when the transaction is added to the back stack. The shown activity
        // comes from Globals, because getActivityContext() is null until this fragment is attached.
        FragmentTransaction fragmentTransaction = Globals.getInstance().getCurrentActivity().
                getSupportFragmentManager().beginTransaction();
        if (isBackNavigationSupported) {
            fragmentTransaction.addToBackStack(tag);
        }
        // replace removes any fragment already in the container. commitAllowingStateLoss avoids an
        // IllegalStateException after the activity has saved its state, but then the change can be
        // lost if that state is restored.
        fragmentTransaction.replace(Globals.getInstance().getCurrentActivity().getContainerView(), this).
                commitAllowingStateLoss();

    }

    /**
     * Needs attachment, because it reads resources through the cached activity.
     */
    public String getResourceString(int id) {
        return this.getActivityContext().getResources().getString(id);
    }


    /**
     * No-op hooks that subclasses override to react by request code.
     */
    public void onAccessGranted(int requestCode) {
        //Implementation is blank here. Implement accordingly in the child class.
    }

    public void onAccessDenied(int requestCode) {
        //Implementation is blank here. Implement accordingly in the child class.
    }
}
