/*
 * Shows game settings described by a JSON array as an Android preference screen. The activity
 * reads the JSON and a version float from its launching intent and finishes if the JSON is
 * missing. Otherwise it puts a TocaPreferenceFragment in its content area. The fragment builds one
 * preference per array entry whose Type is 1 (switch), 2 (text) or 3 (switch with a confirm
 * dialog), keyed by the entry's Name. It stores the values in a shared preferences file whose name
 * depends on the version. Both switch types store their state as the ints 1 and 0, and the
 * fragment logs the stored values when paused.
 */
package com.renratia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.renratia.Logging;
import com.unity3d.player.UnityPlayer;
import com.yl.falang.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ResourceType")
public class TocaSettingsActivity extends PreferenceActivity
{
    /**
     * Intent extra and saved-state key for the version float read by getPrefName.
     */
    public final static String UNITY_VERSION = "unityVersion";
    /**
     * Intent extra and saved-state key for the settings JSON array.
     */
    public final static String EXTRA_SETTINGS_JSON = "com.renratia.settings.json";

    // The json enums used to send the descriptor.
    protected static final String SETTING_FIELD_TYPE = "Type", SETTING_FIELD_NAME = "Name", SETTING_FIELD_DEFAULT = "DefaultValue";
    /**
     * Values of the Type field; any other value yields no preference for that entry.
     */
    protected static final int SETTING_TYPE_TOGGLE = 1, SETTING_TYPE_TEXT = 2, SETTING_TYPE_TOGGLE_ALERT = 3;

    public static final String TAG = TocaSettingsActivity.class.getSimpleName();

    @Override
    @SuppressLint("ResourceType")
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // getActionBar is dereferenced directly, so the theme must provide an action bar; the up
        // button it shows is handled in onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // getExtras is dereferenced directly, so the launching intent must carry extras; only a
        // missing JSON string is handled.
        String json = getIntent().getExtras().getString(EXTRA_SETTINGS_JSON);

        if (json == null){
            Logging.log(TAG, "No JSON sent to settings. Finishing activity.");
            finish();
            return;
        }

        // Replacing the content of android.R.id.content puts the fragment in the activity's root
        // view; this runs on every onCreate, so the intent values are read again after recreation.
        getFragmentManager().beginTransaction().replace(
                android.R.id.content,
                TocaPreferenceFragment.create(
                    getIntent().getExtras().getString(EXTRA_SETTINGS_JSON), getIntent().getExtras().getFloat(UNITY_VERSION))).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up button closes the settings screen; other items go to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Text setting, stored as a string under the setting's key; onBindView only defers to the
     * parent.
     */
    private static class TocaEditTextPreference extends EditTextPreference
    {
        public TocaEditTextPreference (Context context)
        {
            super(context);
        }

        @Override
        public void onBindView (View view)
        {
            super.onBindView(view);
        }
    }


    /**
     * Switch that stores its state as an int and, when turned on, shows a dialog whose No button
     * turns it back off. message, yes_button and no_button are filled by createPreferences from
     * string resources before the preference is shown.
     */
    private static class TocaSwitchAlertPreference extends CheckBoxPreference
    {

        public String message, yes_button, no_button;

        public TocaSwitchAlertPreference (Context context)
        {
            super(context);
            // With the row not selectable, changes come from the switch widget in
            // R.layout.defaultswitch through mListener.
            setSelectable(false);
            setWidgetLayoutResource(R.layout.defaultswitch);
        }

        @Override
        public boolean getPersistedBoolean (boolean defaultReturnValue)
        {
            // Reads the stored int back as a boolean: a stored 1 gives true, and with no stored
            // value the default is first mapped to 1 or 0.
            return super.getPersistedInt((defaultReturnValue ? 1 : 0)) == 1;
        }

        @Override
        public void onBindView (View view)
        {
            super.onBindView(view);
            // Looks up the switch inside the widget layout; a row without it is left as the parent
            // bound it.
            CompoundButton _switch = view.findViewById(R.id.defaultswitch);
            if (_switch != null)
            {
                // A recycled row may still carry another preference's listener.
                _switch.setOnCheckedChangeListener(null);
                _switch.setChecked(isChecked());
                _switch.setOnCheckedChangeListener(mListener);
            }
        }

        @Override
        public boolean persistBoolean (boolean value)
        {

            Logging.log(TAG, "TocaSwitchAlert persistBoolean: " + value);
            // Written as the int 1 or 0 to match getPersistedBoolean above.
            return super.persistInt((value ? 1 : 0));

        }

        /**
         * One listener per preference, attached again on each bind.
         */
        private final Listener mListener = new Listener();

        private class Listener implements CompoundButton.OnCheckedChangeListener
        {
            @Override
            public void onCheckedChanged (CompoundButton view, boolean isChecked)
            {
                // callChangeListener lets an OnPreferenceChangeListener veto the change before it
                // is stored.
                if (!callChangeListener(isChecked))
                {
                    // Listener didn't like it, change it back.
                    // CompoundButton will make sure we don't recurse.
                    view.setChecked(!isChecked);
                    return;
                }

                // setChecked stores the new state through persistBoolean, so the int is written
                // before the dialog appears.
                TocaSwitchAlertPreference.this.setChecked(isChecked);
                if (isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TocaSwitchAlertPreference.this.getContext());
                    // Yes keeps the new on state; only No undoes it.
                    builder.setMessage(message).setPositiveButton(yes_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Just close it, no-op.
                        }
                    }).setNegativeButton(no_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The veto check runs again for the off value, because a listener that
                            // allowed on may reject off.
                            if (!callChangeListener(false)) {
                                // Listener didn't like it, change it back.
                                // CompoundButton will make sure we don't recurse.
                                view.setChecked(false);
                                return;
                            }
                            // Turns the preference off and stores 0 through persistBoolean.
                            TocaSwitchAlertPreference.this.setChecked(false);

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    /**
     * Same int-backed switch as TocaSwitchAlertPreference, without the dialog; state changes come
     * from the widget's listener.
     */
    private static class TocaSwitchPreference extends CheckBoxPreference
    {

        public TocaSwitchPreference (Context context)
        {
            super(context);
            setSelectable(false);
            setWidgetLayoutResource(R.layout.defaultswitch);
        }

        @Override
        public boolean getPersistedBoolean (boolean defaultReturnValue)
        {
            // Example: a stored 1 returns true; with no stored value and a default of false,
            // getPersistedInt returns 0, giving false.
            boolean startVal = super.getPersistedInt((defaultReturnValue ? 1 : 0)) == 1;
            Logging.log(TAG, "TocaSwitchPreference getPersitedBoolean(" + defaultReturnValue + ") returns " + startVal);
            return startVal;
        }

        @Override
        public void onBindView (View view)
        {
            super.onBindView(view);
            CompoundButton _switch = view.findViewById(R.id.defaultswitch);
            if (_switch != null)
            {
                // A recycled row may still carry another preference's listener.
                _switch.setOnCheckedChangeListener(null);
                _switch.setChecked(isChecked());
                _switch.setOnCheckedChangeListener(mListener);
            }
        }

        @Override
        public boolean persistBoolean (boolean value)
        {
            Logging.log(TAG, "TocaSwitchPreference persistBoolean: " + value);
            // Stored as the int 1 or 0, matching getPersistedBoolean.
            return super.persistInt((value ? 1 : 0));
        }

        private final Listener mListener = new Listener();

        private class Listener implements CompoundButton.OnCheckedChangeListener
        {
            @Override
            public void onCheckedChanged (CompoundButton view, boolean isChecked)
            {
                if (!callChangeListener(isChecked))
                {
                    // Listener didn't like it, change it back.
                    // CompoundButton will make sure we don't recurse.
                    view.setChecked(!isChecked);
                    return;
                }
                Logging.log(TAG, "Switch state");
                // Stores the new state through persistBoolean.
                TocaSwitchPreference.this.setChecked(isChecked);
            }
        }
    }

    /**
     * Builds its preference screen from json in onCreate, so json and unityVersion must be set
     * through create or restored from saved state before then.
     */
    public static class TocaPreferenceFragment extends PreferenceFragment
    {
        /**
         * The JSON and version are passed through setters rather than fragment arguments, and kept
         * in the saved state for a fragment that the framework restores.
         */
        public static TocaPreferenceFragment create(String json, float unityVersion){
            Logging.log(TAG, "Creating TocaPreferenceFragment with json: " + json + ", unityVersion: " + unityVersion);
            TocaPreferenceFragment fragment = new TocaPreferenceFragment();
            fragment.setJson(json);
            fragment.setUnityVersion(unityVersion);
            return fragment;
        }

        /**
         * Serialized JSON array of setting descriptors; written to and read back from the saved
         * state.
         */
        private String json;
        private float unityVersion;

        public void setJson(String json) {
            this.json = json;
        }

        public void setUnityVersion(float unityVersion) {
            this.unityVersion = unityVersion;
        }

        private PreferenceScreen createPreferences(){
            String prefName = getPrefName();
            Logging.log(TAG, "Create preferences with name: " + prefName);
            // Set before any preference is created, so each one reads and writes this file.
            getPreferenceManager().setSharedPreferencesName(prefName);


            // The screen is built with the application context, while each preference uses the
            // activity.
            PreferenceScreen _prefScreen = getPreferenceManager().createPreferenceScreen(getActivity().getApplicationContext());

                try
                {
                    // A JSONException anywhere stops the loop: preferences added before the
                    // failure stay on the screen, and the rest are dropped.
                    JSONArray _array = new JSONArray(json);
                    Logging.log(TAG, "Found " + _array.length() + " settings.");
                    for (int i = 0; i < _array.length(); i++)
                    {
                        // Each entry needs Name and Type, and also DefaultValue when a preference
                        // is created; a missing field, or a Type that cannot be read as an int,
                        // raises JSONException.
                        JSONObject _obj = _array.getJSONObject(i);
                        Logging.log(TAG, "Found setting: " + _obj.toString());
                        Preference _pref = null;
                        String pkgname = getActivity().getPackageName();
                        String name = _obj.getString(SETTING_FIELD_NAME);

                        switch (_obj.getInt(SETTING_FIELD_TYPE))
                        {
                            case SETTING_TYPE_TEXT:
                                _pref = new TocaEditTextPreference(getActivity());
                                break;
                            case SETTING_TYPE_TOGGLE:
                                _pref = new TocaSwitchPreference(getActivity());
                                break;
                            // Alert switches also need string resources named <Name>.message,
                            // <Name>.yes_button and <Name>.no_button, looked up by name at run
                            // time. Example: the Name music reads music.message, music.yes_button
                            // and music.no_button.
                            case SETTING_TYPE_TOGGLE_ALERT:
                                _pref = new TocaSwitchAlertPreference(getActivity());
                                //We get a string resource with .message on it.
                                int message = getResources().getIdentifier(name + ".message", "string", pkgname );
                                ((TocaSwitchAlertPreference)_pref).message = getString(message);

                                //We get a string resource with .yes_button on it.
                                int yes_button = getResources().getIdentifier(name + ".yes_button", "string", pkgname );
                                ((TocaSwitchAlertPreference)_pref).yes_button = getString(yes_button);

                                //We get a string resource with .no_button on it.
                                int no_button = getResources().getIdentifier(name + ".no_button", "string", pkgname );
                                ((TocaSwitchAlertPreference)_pref).no_button = getString(no_button);
                                break;
                            default:
                                break;
                        }


                        if (_pref != null)
                        {
                            // The JSON value is passed as is, with whatever type the parser
                            // produced, such as Boolean or String.
                            _pref.setDefaultValue(_obj.get(SETTING_FIELD_DEFAULT));
                            // The Name is the key under which the value is stored in the shared
                            // preferences file.
                            _pref.setKey(name);

                            //We get a string resource with .title on it.
                            int title = getResources().getIdentifier(name + ".title", "string", pkgname );
                            // getIdentifier returns 0 when no <Name>.title string exists; the
                            // title then falls back to the Name in upper case, so music becomes
                            // MUSIC.
                            if (title != 0)
                                _pref.setTitle(title);
                            else
                                _pref.setTitle(name.toUpperCase());

                            _prefScreen.addPreference(_pref);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return _prefScreen;
        }

        private String getPrefName()
        {
            Logging.log(TAG, "Unity version: " + unityVersion);
            // Versions 5.3 and above use <package>.v2.playerprefs; lower versions use the bare
            // package name, and so does 0, which Bundle.getFloat returns when the extra is absent.
            // Example: 2017.1 gives the v2 file, and 5.2 gives the package name.
            if (unityVersion >= 5.3) {
                return getActivity().getPackageName() + ".v2.playerprefs";
            }
            else {
                return getActivity().getPackageName();
            }
        }

        /**
         * Formats a stored value for the log; types other than String, Integer and Boolean, such
         * as Float or Long, produce a failure text in place of their value.
         */
        private String objToString(Object obj)
        {
            if (obj == null) return "null";
            if (obj instanceof String) return (String)obj;
            if (obj instanceof Integer) return Integer.toString((Integer)obj);
            if (obj instanceof Boolean) return String.valueOf((Boolean)obj);
            return "Failed to get type of " + obj.getClass().getSimpleName();
        }

        @Override
        public void onCreate (Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The framework recreates a restored fragment without calling create, so the values
            // come from the bundle written in onSaveInstanceState.
            if (savedInstanceState != null)
            {
                json = savedInstanceState.getString(EXTRA_SETTINGS_JSON);
                unityVersion = savedInstanceState.getFloat(UNITY_VERSION);
            }
            // The screen is rebuilt from json on every create.
            setPreferenceScreen(createPreferences());
        }

        @Override
        public void onSaveInstanceState (Bundle outState)
        {
            super.onSaveInstanceState(outState);
            outState.putString(EXTRA_SETTINGS_JSON, json);
            outState.putFloat(UNITY_VERSION, unityVersion);
        }

        @Override
        public void onPause () {
            super.onPause();


            // Reads the file chosen in createPreferences and logs every entry, followed by the
            // activity-private file below for comparison.
            SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
            Map<String,?> keys = prefs.getAll();


            StringBuilder sb = new StringBuilder("Logging native shared prefs values for " + getPreferenceManager().getSharedPreferencesName() + " [");
            for(Map.Entry<String,?> entry : keys.entrySet()){
                sb.append(entry.getKey() + ": " + objToString(entry.getValue()) + ", ");
            }
            sb.append("]\n ");
            sb.append("Logging for activity private preferences.... ");

            // The second dump needs both the fragment's activity and UnityPlayer.currentActivity;
            // if either is null, only a warning is logged.
            if(getActivity() == null || UnityPlayer.currentActivity == null) {
                Logging.logWarning(TAG, "Activity is null when leaving settings. getActivity(): " + (getActivity() == null) + ", UnityPlayer.currentActivity: " + (UnityPlayer.currentActivity == null)+".");
            } else {
                // Activity-private preferences are named after the local class name of the
                // player's current activity.
                SharedPreferences prefs2 = getActivity().getSharedPreferences(UnityPlayer.currentActivity.getLocalClassName(), Context.MODE_PRIVATE);
                Map<String,?> keys2 = prefs2.getAll();
                for(Map.Entry<String,?> entry : keys2.entrySet()){
                    sb.append(entry.getKey() + ": " + objToString(entry.getValue()) + ", ");
                }
                sb.append("]\n ");

            }

            Logging.log(TAG, sb.toString());



        }
    }
}
