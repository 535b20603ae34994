/*
 * A settings screen that lets the user start or stop the cover service, pick a temperature unit,
 * assign a direct-call contact, and install, update or launch the flava companion app. onCreate
 * loads the preference XML, caches every preference and attaches this activity as the listener.
 * onResume then runs refreshPreferences, which shows entries that match the installed flava
 * version code and starts or stops the service to match. The flurrySessionActive flag is kept
 * across saved instance state and pairs each analytics session started in onStart with one end in
 * onStop. A contact pick goes from pickContact through onActivityResult to loadContactProfile,
 * which stores a DirectCallProfile in FCoverPreference.
 */
package net.braremex.flavacover.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;

import com.flurry.android.FlurryAgent;

import java.io.FileNotFoundException;
import java.io.IOException;

import net.braremex.flavacover.AppEnv;
import net.braremex.flavacover.FCoverApplication;
import net.braremex.flavacover.FCoverPreference;
import net.braremex.flavacover.FCoverService;
import net.braremex.flavacover.R;
import net.braremex.flavacover.types.DirectCallProfile;
import net.braremex.flavacover.types.Types.FlurryEventID;
import net.braremex.flavacover.util.Util;

/**
 * One instance serves as both the change and the click listener for every preference, and each
 * callback dispatches on the preference key.
 */
public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Checked means the cover is stopped. refreshPreferences and the start-cover click also set it
     * from code, and those paths call the service methods themselves.
     */
    private CheckBoxPreference stopCoverPreference;
    private Preference versionPreference;
    /**
     * References are cached in onCreate because refreshPreferences removes some of them from the
     * screen, and findPreference could no longer find a removed preference to add it back.
     */
    private Preference startCoverPreference;
    private Preference installFlavaPreference;
    private Preference updateFlavaPreference;
    private Preference startFlavaPreference;

    // select temperature
    private Preference useCelciusPreference;

    // select direct call contact
    private Preference directCallPreference;

    // website
    private Preference websitePreference;

    /**
     * Pending choice in the unit dialog: 0 is Fahrenheit, 1 is Celsius. It is written to
     * FCoverPreference only when OK is pressed.
     */
    int tempUnitIndex;
    /**
     * True while an analytics session is open. This keeps onStart and onStop calls balanced even
     * when the activity is recreated.
     */
    boolean flurrySessionActive = false;
    private static final String KEY_HAS_FLURRY_SESSION = "hasFlurrySession";
    /**
     * Request code that onActivityResult matches to recognise the contact picker's result.
     */
    private static final int REQUEST_PICK_CONTACT = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The preference hierarchy must be inflated before any findPreference call below, or those
        // calls would return null.
        addPreferencesFromResource(R.xml.settings);
        setContentView(R.layout.activity_setting);
        // cache all preferences
        startCoverPreference    = findPreference(FCoverPreference.SETTING_IS_STARTCOVER);
        // The cast needs the stop entry in R.xml.settings to be a CheckBoxPreference.
        stopCoverPreference     = (CheckBoxPreference)findPreference(FCoverPreference.SETTING_IS_STOPCOVER);
        installFlavaPreference  = findPreference(FCoverPreference.SETTING_INSTALL_FLAVA);
        updateFlavaPreference   = findPreference(FCoverPreference.SETTING_UPDATE_FLAVA);
        startFlavaPreference    = findPreference(FCoverPreference.SETTING_START_FLAVA);
        useCelciusPreference    = findPreference(FCoverPreference.SETTING_IS_CELCIUS);
        directCallPreference    = findPreference(FCoverPreference.SETTING_DIRECT_CALL);
        websitePreference       = findPreference(FCoverPreference.SETTING_WEBSITE);
        versionPreference       = findPreference(FCoverPreference.SETTING_VERSION);
        
        // add click listeners
        stopCoverPreference.setOnPreferenceChangeListener(this);
        // Every actionable entry gets a click listener. The stop checkbox instead gets a change
        // listener, so it can react to the new checked value.
        startCoverPreference.setOnPreferenceClickListener(this);
        installFlavaPreference.setOnPreferenceClickListener(this);
        updateFlavaPreference.setOnPreferenceClickListener(this);
        startFlavaPreference.setOnPreferenceClickListener(this);
        installFlavaPreference.setOnPreferenceClickListener(this);
        useCelciusPreference.setOnPreferenceClickListener(this);
        directCallPreference.setOnPreferenceClickListener(this);
        websitePreference.setOnPreferenceClickListener(this);
        
        // show version to app and internal build number
        // Summary reads as the app version followed by the build number in brackets, e.g. "12
        // (7271)".
        versionPreference.setSummary(AppEnv.APP_VERSION + " (" + AppEnv.APP_BUILD_NUMBER + ")");
        
        // init preference status
        updateCelciusSummary();
        // Fills both summaries from stored values before the screen is first shown.
        updateDirectCallSummary(false);
        
        // if flava is not installed or version is too old, 
        // show dialog to install or update flava after 300 ms
        final int installedVersionCode = Util.getInstalledAppVersionCode(this, AppEnv.FLAVA_APP_PACKAGE_NAME);
        // A missing app reports -1, which is below any positive minimum, so both a missing and an
        // outdated flava trigger the dialog. For example, an installed code of 5 against a minimum
        // of 10 gives the update prompt.
        if(installedVersionCode < AppEnv.FLAVA_APP_MIN_VERSION_CODE){
            // The Handler is created on the UI thread, so the delayed dialog is built and shown on
            // that thread once the screen has been laid out.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // ok string : install OR update
                    String okString = getString(R.string.general_ok);
                    
                    // cancel string
                    String cancelString = getString(R.string.general_cancel);
                    
                    // message
                    String message;
                    
                    // title : install 
                    String title;
                    // -1 means flava is not installed, so the install texts are used. Any other
                    // code that got here is too old, so the update texts are used.
                    if(installedVersionCode == -1){
                        title   = getString(R.string.setting_flava_install);
                        message = getString(R.string.setting_flava_install_msg);
                    }
                    
                    // title : update
                    else{
                        title   = getString(R.string.setting_flava_update);
                        message = getString(R.string.setting_flava_update_msg);
                    }
                    
                    // confirm install or update
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                    builder.setTitle(title);                    
                    builder.setMessage(message);
                    // Back cannot dismiss the prompt, so the user must choose one of its two
                    // buttons.
                    builder.setCancelable(false);
                    builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The argument is true when some version is installed. It only selects
                            // which analytics event is logged, and both cases open the same store
                            // page.
                            openFlavaMarket(installedVersionCode != -1);
                        }
                    });
                    builder.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    
                    builder.show();
                }
                
            };
            handler.postDelayed(runnable, AppEnv.DELAY_FOR_UI_THREAD_MIDDLE);
        }   
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart, so a session that onStart began stays marked for onStop to end.
        flurrySessionActive = flurrySessionActive || savedInstanceState.getBoolean(KEY_HAS_FLURRY_SESSION);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag lets a recreated instance keep it true through onRestoreInstanceState,
        // so the open session is still ended later.
        outState.putBoolean(KEY_HAS_FLURRY_SESSION, flurrySessionActive);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // A session starts only when none is open, so onStop ends each session once.
        if(!flurrySessionActive){
            flurrySessionActive = true;
            startAnalyticsSession();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is cleared before the session ends, so a second onStop without an onStart does
        // nothing.
        if(flurrySessionActive){
            flurrySessionActive = false;
            endAnalyticsSession();
        }
    }
    
    
    /**
     * Start analytics session
     */
    private void startAnalyticsSession(){
        // set flurry session
        FlurryAgent.onStartSession(getApplicationContext(), AppEnv.FLURRY_KEY);
        
        // log flurry event
        FlurryAgent.logEvent(FlurryEventID.Show_Setting.toString());
    }
    
    
    /**
     * Stop analytics session
     */
    private void endAnalyticsSession(){
        // end flurry session
        FlurryAgent.onEndSession(this.getApplicationContext());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so installing or updating flava elsewhere and coming
        // back shows the matching entries.
        refreshPreferences();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    
    @Override
    public void onBackPressed() {
        // Finishes the activity directly instead of using the default back handling.
        finish();
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        final String key = preference.getKey();
        if(key.equals(FCoverPreference.SETTING_IS_STOPCOVER)){
            // objValue is the checkbox's new state, so true means the user has just asked to stop
            // the cover.
            boolean isStop = (Boolean)objValue;
            if(isStop){
                stopCoverService();
            }
            else{
                restartCoverService();
            }
            
            // Returning true accepts the change, so the checkbox keeps and stores the new state.
            // For any other key the change is refused.
            return true;
        }
        
        return false;
    }

    /**
     * Handles clicks on the setting items.
     *
     * @param preference the preference
     * @return always false
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        final String key = preference.getKey();
        // setChecked from code does not call the change listener, so the service is restarted
        // explicitly. The cover screen is then opened, which also finishes this activity.
        if(key.equals(FCoverPreference.SETTING_IS_STARTCOVER)){
            // uncheck Stop Cover Preference
            stopCoverPreference.setChecked(false);

            // restart cover service
            restartCoverService();
            startCoverScreen();
        }
        else if(key.equals(FCoverPreference.SETTING_INSTALL_FLAVA)){            
            openFlavaMarket(false);
        }
        else if(key.equals(FCoverPreference.SETTING_UPDATE_FLAVA)){
            openFlavaMarket(true);
        }
        else if(key.equals(FCoverPreference.SETTING_START_FLAVA)){            
            launchFlava();
        }
        else if(key.equals(FCoverPreference.SETTING_IS_CELCIUS)){
            showTemperatureUnitDialog();
        }
        else if(key.equals(FCoverPreference.SETTING_DIRECT_CALL)){
            showDirectCallDialog();
        }
        else if(key.equals(FCoverPreference.SETTING_WEBSITE)){
            // The visit is logged before the site opens in an external viewer.
            FlurryAgent.logEvent(FlurryEventID.Visit_Website.toString());
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-site.example")));
        }
        return false;
    }


    /**
     * Refresh preferences.
     */
    private void refreshPreferences(){
        // Marks that the cover must be stopped because flava is missing or older than
        // AppEnv.FLAVA_APP_MIN_VERSION_CODE.
        boolean needStopForOldOrMissingFlava = false;        
        
        // load installed app version : -1 means flava is not installed.
        final int installedVersionCode = Util.getInstalledAppVersionCode(this, AppEnv.FLAVA_APP_PACKAGE_NAME);
        
        // if flava is not installed, show install category
        if(installedVersionCode == -1) {
            // Each branch sets the full visible set of entries, so repeated refreshes give the
            // same screen whatever the earlier state was.
            getPreferenceScreen().removePreference(startCoverPreference);
            getPreferenceScreen().removePreference(stopCoverPreference);
            getPreferenceScreen().addPreference(installFlavaPreference);
            getPreferenceScreen().removePreference(updateFlavaPreference);
            getPreferenceScreen().removePreference(startFlavaPreference);
            needStopForOldOrMissingFlava = true;
        }
        
        // if flava version is lower than the minimum version, 
        // show update category
        else if(installedVersionCode < AppEnv.FLAVA_APP_MIN_VERSION_CODE){
            getPreferenceScreen().removePreference(startCoverPreference);
            getPreferenceScreen().removePreference(stopCoverPreference);
            getPreferenceScreen().removePreference(installFlavaPreference);
            getPreferenceScreen().addPreference(updateFlavaPreference);
            getPreferenceScreen().removePreference(startFlavaPreference);
            needStopForOldOrMissingFlava = true;
        }
        
        // if flava is installed and recent enough, 
        // show start category and stop/start flava service category
        else{
            getPreferenceScreen().addPreference(startCoverPreference);
            getPreferenceScreen().addPreference(stopCoverPreference);
            getPreferenceScreen().removePreference(installFlavaPreference);
            getPreferenceScreen().removePreference(updateFlavaPreference);
            getPreferenceScreen().addPreference(startFlavaPreference);
            needStopForOldOrMissingFlava = false;
        }
        
        // if flava is missing or outdated and stop cover is not checked yet, check it.
        if(needStopForOldOrMissingFlava && !stopCoverPreference.isChecked()){
            // Checking the box from code does not fire onPreferenceChange. This is why the stop is
            // issued below, and only when the box changes here.
            stopCoverPreference.setChecked(true);
        }
        else{
            // From here the flag means the box was just checked in this call. If it was already
            // checked, no new stop is issued.
            needStopForOldOrMissingFlava = false;
        }
        
        // if service is not running, restart service.
        if(!FCoverService.isRunning()){
            // A stopped service is restarted whatever the checkbox state. The stop branch below is
            // reached only when the service is already running.
            restartCoverService();
        }
        
        // if stop cover has just been checked, stop the service.
        else if(needStopForOldOrMissingFlava){
            stopCoverService();
        }
        
        // this setting activity is called by shortcut widget
        Intent intent = getIntent();
        intent.getBooleanExtra("isShortCut", false);
    }
    
    
    
    /**
     * Open flava app market
     *
     * @param isUpdate - true : update, false : install
     */
    private void openFlavaMarket(boolean isUpdate){
        
        // log to get user interest
        if(isUpdate){
            // Separate events record whether the user came to update or to install.
            FlurryAgent.logEvent(FlurryEventID.Update_Flava.toString());
        }
        else{
            FlurryAgent.logEvent(FlurryEventID.Install_Flava.toString());
        }
        
        // launch google play or app market site to update
        try {
            // The market scheme opens the flava page in an installed store app, if one is present.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.braremex.flava")));
        } catch (ActivityNotFoundException anfe) {
            // With no handler for the market scheme, the same details page opens over http
            // instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=net.braremex.flava")));            
        }
        
    }


    

    /**
     * Relaunch cover service
     */
    private void restartCoverService(){
        // Both service helpers delegate to FCoverApplication, which receives this activity as the
        // context.
        FCoverApplication.restartService(this);
    }
    
    
    /**
     * Stop cover service
     */
    private void stopCoverService(){
        FCoverApplication.stopService(this);
    }    
    
    /**
     * Start cover screen activity
     */
    private void startCoverScreen(){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Sets the isCoverRunner extra on the intent that opens CoverScreenActivity.
        intent.putExtra("isCoverRunner", true);
        intent.setClass(this, CoverScreenActivity.class);
        startActivity(intent);
        
        // Together with FLAG_ACTIVITY_NO_ANIMATION, this switches to the cover screen with no
        // transition animation.
        overridePendingTransition(0, 0);
        
        // Finishing here means this settings screen is not left behind the cover screen.
        finish();
    }
    
    
    /**
     * Launch flava
     */
    private void launchFlava(){
        PackageManager manager = getPackageManager();
        // Uses the flava package's launcher intent. FLAG_ACTIVITY_NEW_TASK starts flava in its own
        // task before this screen finishes.
        Intent intent = manager.getLaunchIntentForPackage(AppEnv.FLAVA_APP_PACKAGE_NAME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    
    
     

    /**
     * Sets the summary to a degree sign followed by C or F, following the stored unit.
     */
    final void updateCelciusSummary(){
        if(FCoverPreference.getInstance(this).isUseCelcius()){
            useCelciusPreference.setSummary("\u00B0" + "C");
        }
        else{
            useCelciusPreference.setSummary("\u00B0" + "F");
        }
    }
    
    
    /**
     * Shows the stored contact's name, or the unassigned text when no profile is stored.
     */
    final void updateDirectCallSummary(boolean isProfileLoadOk){
        DirectCallProfile profile = FCoverPreference.getInstance(this).getDirectCallProfile();
        
        if(profile == null){
            directCallPreference.setSummary(R.string.setting_direct_call_unassigned);
        }
        else{
            directCallPreference.setSummary(profile.name);
        }
    }
    
    
    /**
     * Show temperature unit dialog
     */
    private void showTemperatureUnitDialog(){
        // Index 1 is Celsius and 0 is Fahrenheit. This must match the order of
        // R.array.temp_unit.
        if(FCoverPreference.getInstance(this).isUseCelcius()){
            tempUnitIndex = 1;
        }
        else{
            tempUnitIndex = 0;
        }
        
        
        // The list starts on the stored unit. Tapping a row only updates tempUnitIndex, so Cancel
        // discards the choice.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.setting_temp_unit);
        
        builder.setSingleChoiceItems(R.array.temp_unit, tempUnitIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tempUnitIndex = which;
            }
        });
        
        builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 stores Fahrenheit and any other index stores Celsius. The summary is
                // then refreshed to match.
                if(tempUnitIndex == 0){
                    FCoverPreference.getInstance(getApplicationContext())
                        .setUseCelcius(false);
                }
                else{
                    FCoverPreference.getInstance(getApplicationContext())
                        .setUseCelcius(true);
                }
                
                updateCelciusSummary();
            }
        });
        
        // A null listener makes Cancel simply close the dialog and change nothing.
        builder.setNegativeButton(R.string.general_cancel, null);
        
        builder.show();
    }
    
    
    

    /**
     * Pick contact.
     */
    final void pickContact(){
        Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        // Restricting the picker to phone entries means the returned Uri points to a phone data
        // row. That is why loadContactProfile can read Phone.NUMBER from it.
        intent.setType(Phone.CONTENT_TYPE);
        startActivityForResult(intent, REQUEST_PICK_CONTACT);
    }
    
    private void showDirectCallDialog(){
        DirectCallProfile profile = FCoverPreference.getInstance(this).getDirectCallProfile();
        // With a contact already stored, a menu is shown where item 0 picks a new contact and the
        // other item clears the stored one. With none stored, the picker opens directly.
        if(profile != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.setting_direct_call);
            
            builder.setItems(R.array.directcall_menu, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == 0){
                        pickContact();
                    }
                    
                    else{
                        FCoverPreference.getInstance(getApplicationContext())
                        .setDirectCallProfile(null);
                        // Clearing the profile makes the summary fall back to the unassigned text.
                        updateDirectCallSummary(true);
                    }
                }
            });
            
            builder.setNegativeButton(R.string.general_cancel, null);
            
            builder.show();
        }
        else{
            pickContact();
        }
    }
    
    /**
     * On activity result.
     *
     * @param requestCode the request code
     * @param resultCode the result code
     * @param data the data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if(requestCode == REQUEST_PICK_CONTACT){
            // A cancelled or failed pick leaves the stored profile and its summary unchanged.
            if(resultCode == Activity.RESULT_OK){
                Uri contactData = data.getData();
                if(contactData != null){
                    // The summary changes only when a number and a name were both read and stored.
                    if(loadContactProfile(contactData)){
                        updateDirectCallSummary(true);
                    }
                }
            }
        }
    }
    
    
    /**
     * Load contact profile.
     *
     * @param contactData the contact data
     * @return true, if successful
     */
    private boolean loadContactProfile(Uri contactData){
        boolean loaded = false;
        
        // Queries every column of the single picked row. A null cursor is reported as failure.
        Cursor cursor = getContentResolver().query(contactData, null,  null, null, null);
        if(cursor == null){
            return false;
        }
         
        // An empty result closes the cursor before failing, so the cursor is not left open.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
         
        String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
        String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
        Bitmap photo = loadPhotoBitmap(cursor.getString(cursor.getColumnIndex(Phone.PHOTO_URI)));
        // The cursor is closed once the three values are read, before anything is stored.
        cursor.close();
        
        // The number and the name are both required. The photo is optional and may be null.
        if(phoneNumber != null && name != null)
        {
            FCoverPreference.getInstance(this).setDirectCallProfile(null);
            DirectCallProfile profile = new DirectCallProfile();
            profile.name = name;
            profile.number = phoneNumber;
            profile.photo = photo;
            FCoverPreference.getInstance(this).setDirectCallProfile(profile);
            loaded = true;
        }
        
        return loaded;
    }
    
    
    /**
     * Loads a bitmap for the specified photo Uri.
     *
     * @param photoData the photo data
     * @return the loaded bitmap, or null if no photo is available
     */
    private Bitmap loadPhotoBitmap(String photoData){
        // Returns null when the contact has no photo Uri or the image cannot be read. Read errors
        // are printed and go no further.
        Bitmap bitmap = null;
        if(photoData != null){
            try {
                Uri photoUri = Uri.parse(photoData);
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // and is handled the same way here.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return bitmap;
    }
    

}
