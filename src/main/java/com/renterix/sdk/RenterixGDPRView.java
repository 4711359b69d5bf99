/*
 * Shows a bottom-sheet consent dialog with two toggles, used for statistics and advertising, and
 * stores the user's choice. Config holds the texts, default values, visibility flags, country list
 * and IP-check address parsed from a server response. It reaches the sheet through the fragment
 * arguments, so it survives recreation. CheckConfig is a separate locally stored JSON record
 * giving the policy link, its title and a version. On OK the sheet writes both toggle values and
 * that version through RenterixHelper, which later compares the version to decide whether to show
 * the sheet again.
 */
package com.renterix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brivotor.turkuvazradyolar.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenterixGDPRView extends BottomSheetDialogFragment implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{
    private TextView textViewGDPRTitle;
    private TextView textViewGDPRText;
    private LinearLayout linearLayoutSetting;
    private LinearLayout linearLayoutSettingView;
    private CheckBox checkBoxGdpr1;
    private CheckBox checkBoxGdpr2;
    private TextView textViewGDPRUrl;
    private CheckConfig checkConfig;
    private Button buttonGdprOk;
    /**
     * Tracks whether the settings panel is open; it starts false to match the panel being hidden
     * in onCreateView.
     */
    private boolean isSettingView = false;
    /**
     * These are the values saved on OK; onCreateView seeds them from the config defaults and
     * onCheckedChanged keeps them in step with the checkboxes.
     */
    private boolean checkBoxGdpr1Value = true;
    private boolean checkBoxGdpr2Value = true;
    private Config config;


    public RenterixGDPRView(Config config) {
        this.config = config;
        Bundle arguments = new Bundle();
        // Stored in the arguments because the system rebuilds the fragment through the empty
        // constructor, which leaves the field null until onCreate restores it.
        arguments.putSerializable("config", config);
        setArguments(arguments);
    }

    /**
     * Used by the system to recreate the sheet, for example after a rotation; onCreate then reads
     * the config back from the arguments.
     */
    public RenterixGDPRView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the sheet was built with the Config constructor; with no arguments,
        // getArguments() returns null and this line throws.
        config = (Config) getArguments().getSerializable("config");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gdpr_view, container, false);

        buttonGdprOk = view.findViewById(R.id.buttonGdprOk);
        buttonGdprOk.setOnClickListener(this);

        linearLayoutSetting = view.findViewById(R.id.linearLayoutSetting);
        linearLayoutSetting.setOnClickListener(this);

        linearLayoutSettingView = view.findViewById(R.id.linearLayoutSettingView);
        linearLayoutSettingView.setVisibility(View.GONE);

        checkBoxGdpr1 = view.findViewById(R.id.checkBoxGdpr1);
        checkBoxGdpr2 = view.findViewById(R.id.checkBoxGdpr2);

        //CheckBox değerlerini atıyoruz.
        checkBoxGdpr1.setText(config.button1Text);
        checkBoxGdpr2.setText(config.button2Text);

        //CheckBox onCheckedChangeListener atıyoruz.
        checkBoxGdpr1.setOnCheckedChangeListener(this);
        // Listeners go on before the setChecked calls, so a default that differs from the layout
        // state fires onCheckedChanged; the direct assignments below cover the case where
        // setChecked changes nothing and no callback runs.
        checkBoxGdpr2.setOnCheckedChangeListener(this);

        //CheckBox true ya da false atıyoruz.
        checkBoxGdpr1.setChecked(config.button1DefaultValue);
        checkBoxGdpr2.setChecked(config.button2DefaultValue);

        //Checkbox iletilecek değeri atıyoruz.
        this.checkBoxGdpr1Value = config.button1DefaultValue;
        this.checkBoxGdpr2Value = config.button2DefaultValue;

        //Düzenleme bilgileri atıyoruz
        textViewGDPRTitle = view.findViewById(R.id.textViewGDPRTitle);
        textViewGDPRTitle.setText(config.contentTitle);

        textViewGDPRText = view.findViewById(R.id.textViewGDPRText);
        textViewGDPRText.setText(config.contentText);

        // Rıza Politikası linkteki bilgiler
        textViewGDPRUrl = view.findViewById(R.id.textViewGDPRUrl);
        // The policy link starts hidden and is shown only when a stored CheckConfig parses. With
        // nothing stored, get() parses the default "1.0", which is not a JSON object, so it throws
        // and the link stays hidden.
        textViewGDPRUrl.setVisibility(View.GONE);

        try {
            checkConfig = new CheckConfig().get(getActivity());
            // Rıza Politikası linkteki bilgiler atıyoruz
            textViewGDPRUrl.setText(checkConfig.title);
            textViewGDPRUrl.setVisibility(View.VISIBLE);
            textViewGDPRUrl.setOnClickListener(this);
            textViewGDPRUrl.setPaintFlags(textViewGDPRUrl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } catch (Exception e) {
            // Gösterme
        }

        //İstatistik ve Reklam için GDPR durumunu kontrol ediyoruz. - Sunucudan gelen bilgilere göre
        try {
            // The stored record is read again only as a gate; the visibility flags come from the
            // server Config, and if this read throws the checkboxes keep their layout visibility.
            checkConfig = new CheckConfig().get(getActivity());
            checkBoxGdpr1.setVisibility(config.button1StatusValue ? View.VISIBLE : View.GONE);
            checkBoxGdpr2.setVisibility(config.button2StatusValue ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            // GDPR listesi iptal
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewGDPRUrl:
                //Rıza Politikası sayfasını VeriPolitikasiActivity ile aç
                try {
                    Intent intent = new Intent(getActivity(), VeriPolitikasiActivity.class);
                    // checkConfig was set in onCreateView; the link only has a click listener when
                    // that read succeeded.
                    intent.putExtra("url", checkConfig.url);
                    startActivity(intent);
                } catch (Exception e) {
                    //Gdpr sorgulama linki yok.
                }
                break;

            case R.id.linearLayoutSetting:
                //Ayar gizleme açma
                this.linearLayoutSettingView.setVisibility((this.isSettingView == false) ? View.VISIBLE : View.GONE);
                // Visibility was just set from the old flag: from false the panel became visible
                // and the flag now flips to true, so the next tap hides it.
                this.isSettingView = !this.isSettingView;
                break;
            // Order here: both toggle values are written with synchronous commits, then the policy
            // version is stored, then the sheet closes even if reading the version failed.
            case R.id.buttonGdprOk:

                //İstatistik ve Reklam için kaydediyoruz.
                RenterixHelper.setStatistic(getActivity(), this.checkBoxGdpr1Value);
                RenterixHelper.setAdvertisement(getActivity(), this.checkBoxGdpr2Value);

                //GDPR görüldü olarak kaydediyoruz.
                try {
                    // Saving the stored version marks this consent as seen;
                    // RenterixHelper.gdprViewShow returns early once it equals the stored
                    // CheckConfig version. If the read throws, no version is saved.
                    checkConfig = new CheckConfig().get(getActivity());
                    RenterixHelper.setGDPRLocalVersion(getActivity(), checkConfig.version);
                } catch (Exception e) {
                    /* Veri kaydedilemedi */
                }
                // View kapatıyoruz
                dismiss();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the two consent checkboxes are handled; any other id falls through with no effect.
        switch (buttonView.getId()) {
            case R.id.checkBoxGdpr1:
                this.checkBoxGdpr1Value = isChecked;
                break;

            case R.id.checkBoxGdpr2:
                this.checkBoxGdpr2Value = isChecked;
                break;
        }
    }


    /**
     * Rıza Politikasının Sunucu dosyası çözümleme
     **/
    public static class Config implements Serializable {

        /**
         * Copied from meta.status_code. Every other field is filled only when it is 200, so for
         * other codes the texts and Booleans stay null and countryList stays empty. The class is
         * Serializable so it can travel in the fragment's argument Bundle.
         */
        protected int status_code;
        protected ArrayList<String> countryList = new ArrayList<>();

        protected String contentText;
        protected String contentTitle;
        protected String button1Text;
        protected String button2Text;

        protected Boolean button1DefaultValue;
        protected Boolean button2DefaultValue;

        protected Boolean button1StatusValue;
        protected Boolean button2StatusValue;

        protected String ipCheckUrl;


        /**
         * With status 200 it requires data.gdpr holding countryList, contentTitle, contentText,
         * and button1 and button2 objects with text, defaultValue and status, plus
         * data.ipCheckUrl; any missing key throws JSONException.
         */
        public Config jsonParse(JSONObject json) throws JSONException {

            status_code = json.getJSONObject("meta").getInt("status_code");

            if (status_code == 200) {

                JSONObject dataJsonObj = json.getJSONObject("data");
                JSONObject gdprJsonObj = dataJsonObj.getJSONObject("gdpr");

                //Ülke listesi
                JSONArray countryListArray = gdprJsonObj.getJSONArray("countryList");
                // Entries are appended, so parsing twice into the same object keeps the first
                // list's entries as well.
                for (int i = 0; i < countryListArray.length(); i++) {
                    this.countryList.add(countryListArray.getString(i));
                }

                //İçerikler
                this.contentTitle = gdprJsonObj.getString("contentTitle");
                this.contentText = gdprJsonObj.getString("contentText");

                //Button içerikleri
                this.button1Text = gdprJsonObj.getJSONObject("button1").getString("text");
                this.button2Text = gdprJsonObj.getJSONObject("button2").getString("text");

                //Button Default değer
                this.button1DefaultValue = gdprJsonObj.getJSONObject("button1").getBoolean("defaultValue");
                this.button2DefaultValue = gdprJsonObj.getJSONObject("button2").getBoolean("defaultValue");

                //Button Status
                this.button1StatusValue = gdprJsonObj.getJSONObject("button1").getBoolean("status");
                this.button2StatusValue = gdprJsonObj.getJSONObject("button2").getBoolean("status");

                //Ip öğrenmek için gerekli url
                this.ipCheckUrl = dataJsonObj.getString("ipCheckUrl");
            }

            return this;
        }
    }

    /**
     * Rebuilds the locally stored policy record that save() wrote under the CheckConfig key in the
     * GDPR_USER_SHOW preferences, the same file where RenterixHelper keeps the consent flags.
     * version is protected so RenterixHelper, in the same package, can compare and save it.
     */
    public static class CheckConfig {

        private static final String CHECK_CONFIG = "CheckConfig";
        private static final String GDPR_USER_SHOW = "GDPR_USER_SHOW";
        private String jsonObjectString;

        public boolean active;
        public String url;
        public String config;
        public String title;
        protected String version;

        /**
         * All five keys are required. A missing one, or an active value that is not boolean,
         * throws JSONException and leaves the fields assigned before it already set.
         */
        public CheckConfig jsonParse(JSONObject json) throws JSONException {

            this.jsonObjectString = json.toString();
            this.active = json.getBoolean("active");

            this.url = json.getString("url");
            this.title = json.getString("title");
            this.version = json.getString("version");
            this.config = json.getString("config");

            return this;
        }


        /**
         * save
         * String JsonString verilen kaydeder
         */
        public void save(Activity activity, String jsonString) {

            SharedPreferences sharedPreferences = activity
                    .getSharedPreferences(GDPR_USER_SHOW, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Written with apply, so the write finishes asynchronously, unlike the commit calls in
            // RenterixHelper.
            editor.putString(CHECK_CONFIG, jsonString);
            editor.apply();
        }

        /**
         * get
         * CheckConfig bilgilerini JSONObject ile getirir.
         *
         * @throws JSONException
         */
        public CheckConfig get(Context activity) throws JSONException {

            SharedPreferences sharedPreferences = activity
                    .getSharedPreferences(GDPR_USER_SHOW, Context.MODE_PRIVATE);

            // When nothing was saved, the default "1.0" is not a JSON object, so the JSONObject
            // constructor throws JSONException; callers treat that as no stored record.
            String jsonString = sharedPreferences.getString(CHECK_CONFIG, "1.0");
            return this.jsonParse(new JSONObject(jsonString));
        }
    }
}
