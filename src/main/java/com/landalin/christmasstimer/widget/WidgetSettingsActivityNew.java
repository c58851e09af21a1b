/*
 * Configuration screen for a countdown widget, opened with the widget's id in its intent. It draws
 * a preview of the widget: a tinted and blurred background, the day, hour and minute values, and a
 * title. It also offers horizontal lists of background colors, fonts, timer colors and events,
 * saving choices to a private preferences file. Events are read from a locale-dependent node of
 * Firebase Realtime Database, and a custom date can be picked and named through two dialogs. The
 * result stays canceled until Done is pressed, and the widget is redrawn through WidgetUtils
 * whenever the screen pauses.
 */
package com.landalin.christmasstimer.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.landalin.adverts.AdInitListener;
import com.landalin.adverts.AdManager;
import com.landalin.adverts.AdsController;
import com.landalin.christmasstimer.R;
import com.landalin.christmasstimer.data.Event;
import com.landalin.christmasstimer.utils.DateHelper;
import com.landalin.christmasstimer.utils.MyDate;
import com.yandex.mobile.ads.appopenad.AppOpenAd;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.MobileAds;

import config.ResourceArrays;
import settings.PrefsHolder;
import widgets.WidgetUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WidgetSettingsActivityNew extends AppCompatActivity {
    private static Activity activity;

    RecyclerView backColorSelecor;
    private BackgroundAdapter texturesAdapter;
    private FontAdapter fontsAdapter;
    private ColorAdapter colorsAdapter;
    ImageView backView;
    int screenWidth;

    TextView timerTitle;
    TextView daysVal;
    TextView hoursVal;
    TextView minsVal;

    /**
     * INVALID_APPWIDGET_ID is 0, so this stays 0 when the intent carries no id, and onPause then
     * skips the widget update.
     */
    int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
    Intent resultValue;
    RecyclerView fontSelector;
    RecyclerView timerColorSelecor;

    public String[] icons;
    RecyclerView eventSelector;
    EventsAdapter eventsAdapter;
    /**
     * Private preferences file that holds every widget setting; it is also published through
     * PrefsHolder on first use.
     */
    public SharedPreferences prefs;
    int prefResId;
    FirebaseDatabase mFirebaseDatabase;
    DatabaseReference mDatabaseReference;
    final List<Event> eventsList = new ArrayList<>();
    AdsController adverts;

    boolean rewardedClicked = false;

    DatePickerDialog.OnDateSetListener myCallBack;

    // Создаем лисенер (слушатель)
    {
        // Assigned in an instance initializer so the callback exists before inputDate passes it to
        // the picker. DatePicker months are 0-based like Calendar's, so no month-1 is needed here,
        // unlike in Event.getMills.
        this.myCallBack = (datePicker, year, monthOfYear, dayOfMonth) -> {
            Calendar calendar = Calendar.getInstance();
            long currTime = calendar.getTimeInMillis();
            calendar.set(year, monthOfYear , dayOfMonth,  0, 0, 0);
            long date = calendar.getTimeInMillis();
            // A date before now moves to the same day one year later. This includes today, because
            // the time is set to midnight.
            if (date < currTime) {
                calendar.set(year + 1, monthOfYear , dayOfMonth,  0, 0, 0);
                date = calendar.getTimeInMillis();
            }
            String eventDate = DateFormat.getDateInstance(DateFormat.LONG).format(new Date(calendar.getTimeInMillis()));
            System.out.println("date=" + eventDate);
            final String inputTitle = WidgetSettingsActivityNew.this.getString(R.string.label_current_set_name);
            inputDateDialog(WidgetSettingsActivityNew.this, inputTitle , date);
        };
    }

    private void onRewarded(int amount) {
        Log.e("onRewarded.amount= ", String.valueOf(amount));
    }

    /**
     * Chooses the node by the locale's country: RU reads events and any other country reads
     * events_eng. The listener stays attached and is called again whenever that node changes. It
     * needs initAds to have run, since it reads adverts.activity, and initFirebase, which sets
     * mDatabaseReference.
     */
    private void fetchEvents() {
        String fbAdress;
        if (adverts.activity.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("RU")) {
            fbAdress = "events";
        } else {
            fbAdress = "events_eng";
        }
        this.mDatabaseReference.child(fbAdress).addValueEventListener(new EventsValueListener(this));
    }

    /**
     * Creates the AdsController and starts the mobile ads SDK with its init listener. It wires the
     * app-open listener when an app-open ad exists, then builds and loads a banner at the bottom
     * of the window.
     */
    private void initAds() {
        AdsController controller = new AdsController(this);
        adverts = controller;
        AdManager manager = controller.adManager;
        int height;
        AdInitListener initListener = new AdInitListener(manager);
        MobileAds.initialize(manager.activity, initListener);
        AppOpenAd appOpenAd = manager.appOpenAd;
        if (appOpenAd != null) {
            appOpenAd.setAdEventListener(manager.appOpenListener);
        }
        AdManager managerBanner = adverts.adManager;
        Activity act = managerBanner.activity;
        Display display = act.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The physical height in pixels, not in dp, decides the banner size below.
        height = outMetrics.heightPixels;

        managerBanner.bannerView = new BannerAdView(act);
        // For example, a 2340-pixel-high screen gets the 100 height and a 1280-pixel one the 60
        // height; the width passed is 400 in both cases.
        if (height < 1900) {
            managerBanner.bannerView.setAdSize(BannerAdSize.inlineSize(act, 400, 60));
        } else {
            managerBanner.bannerView.setAdSize(BannerAdSize.inlineSize(act, 400, 100));
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.setMargins(0, 2, 0, 0);
        managerBanner.bannerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The params given to addContentView replace the ones set just above, so the banner ends
        // up at the bottom with a 2-pixel top margin.
        act.addContentView(managerBanner.bannerView, layoutParams);

        BannerAdView banner = managerBanner.bannerView;
        if (banner != null) {
            banner.setVisibility(View.VISIBLE);
            managerBanner.bannerView.setAdUnitId(managerBanner.bannerUnitId);
            managerBanner.bannerView.setBannerAdEventListener(managerBanner.bannerListener);
        }

        managerBanner.bannerView.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Builds the screen in a fixed order. Preferences and the canceled result come first, then the
     * layout and ads, then the preview from saved settings and the three selectors, and finally
     * Firebase and the event fetch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("com.landalin.chritmasstimer.prefs", Context.MODE_PRIVATE);
        // PrefsHolder keeps the first preferences it is given; later instances leave it unchanged.
        if (PrefsHolder.prefs == null) {
            PrefsHolder.prefs = prefs;
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // The widget host drops a widget whose configuration activity does not return RESULT_OK.
        // Setting the canceled result now covers the user backing out, and Done replaces it.
        resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        setResult(RESULT_CANCELED, resultValue);

        activity = this;
        res = getResources();
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Screen width in pixels; preview bitmaps are this wide and half as high, e.g. 1080 by
        // 540.
        screenWidth = size.x ;

        setContentView(R.layout.activity_settings_new);
        // initAds adds the banner with addContentView, so the layout has to be set first.
        initAds();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Widget settings");
        setSupportActionBar(toolbar);

        timerTitle = findViewById(R.id.timerTitle);
        daysVal = findViewById(R.id.daysVal);
        hoursVal = findViewById(R.id.hoursVal);
        minsVal = findViewById(R.id.minsVal);

        backView = findViewById(R.id.backView);
        // A negative stored index falls back to the first background color.
        int currBackColorIndex = Math.max(prefs.getInt("back_color_key", 0), 0);
        Bitmap bitmap = WidgetUtils.backTint(getResources(), ResourceArrays.backColors[currBackColorIndex], screenWidth, screenWidth / 2);
        int blurRadius = prefs.getInt("back_blur_key", 0);
        // The saved blur radius, 0 to 20 as the blur bar allows, is applied to the tinted bitmap
        // before it is shown.
        bitmap = WidgetUtils.blur(this, bitmap, blurRadius);
        backView.setImageBitmap(bitmap);
        SeekBar alphaBar = findViewById(R.id.back_alpha_bar);
        // Alpha ranges from 0 to 255 and defaults to fully opaque.
        int alphaVal = prefs.getInt("back_alpha_key", 255);
        backView.setImageAlpha(alphaVal);
        alphaBar.setMax(255);
        alphaBar.setProgress(alphaVal);
        // One listener class serves both bars; the 0 here and the 1 for the blur bar are the only
        // difference in how they are built.
        alphaBar.setOnSeekBarChangeListener(new BackSeekBarListener(this, 0));
        SeekBar blurBar = findViewById(R.id.back_blur_bar);
        int blurVal = prefs.getInt("back_blur_key", 0);
        backView.setImageAlpha(alphaVal);
        blurBar.setMax(20);
        blurBar.setProgress(blurVal);
        blurBar.setOnSeekBarChangeListener(new BackSeekBarListener(this, 1));

        int currTypeFaceItem = prefs.getInt("timer_font_key", 0);
        // The saved index picks an asset path from ResourceArrays.fontNames, defaulting to the
        // first font.
        Typeface typeface = Typeface.createFromAsset(getAssets(), ResourceArrays.fontNames[currTypeFaceItem]);
        updateTimerFont(typeface);
        int clockFgItem = prefs.getInt("timer_color_key", 0);
        updateTimerColor(ResourceArrays.clockFgColors[clockFgItem]);

        backColorSelecor = findViewById(R.id.back_color_selector);
        texturesAdapter =  new BackgroundAdapter(this, ResourceArrays.backColors);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        backColorSelecor.setLayoutManager(layoutManager);
        backColorSelecor.setAdapter(texturesAdapter);

        fontSelector = findViewById(R.id.fontsSelector);
        fontsAdapter =  new FontAdapter(this, ResourceArrays.fontNames);
        LinearLayoutManager layoutManagerF =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        fontSelector.setLayoutManager(layoutManagerF);
        fontSelector.setAdapter(fontsAdapter);

        timerColorSelecor = findViewById(R.id.timer_color_selector);
        ColorAdapter colorAdapter =  new ColorAdapter(this, ResourceArrays.clockFgColors);
        LinearLayoutManager layoutManagerC =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        timerColorSelecor.setLayoutManager(layoutManagerC);
        timerColorSelecor.setAdapter(colorAdapter);

        eventSelector = findViewById(R.id.eventsSelector);
        LinearLayoutManager layoutManagerE =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        eventSelector.setLayoutManager(layoutManagerE);
        eventSelector.setHasFixedSize(true);

        // Sets mDatabaseReference, which fetchEvents then uses, so this call must come first.
        initFirebase(this);
        // Any failure while attaching the listener is rethrown unchecked and ends onCreate with a
        // crash.
        try {
            fetchEvents();
        } catch (Exception e2) {
            throw new RuntimeException(e2);
        }

    }
    static Resources res;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done is the only handled item; true is returned for every item.
        if (item.getItemId() == R.id.action_done) {
            // Done confirms the configuration, so the home screen keeps the widget.
            setResult(RESULT_OK, resultValue);
            finish();
        }
        return true;
    }
    /**
     * Initializes the default Firebase app from the given context and keeps the root database
     * reference for fetchEvents.
     */
    public void initFirebase(Activity activity) {
        FirebaseApp.initializeApp(activity);
        this.mFirebaseDatabase = FirebaseDatabase.getInstance();
        this.mDatabaseReference = this.mFirebaseDatabase.getReference();
        Log.e("mDatabaseReference= ",this.mDatabaseReference.toString());
    }

    /**
     * Opens a date picker preset to today; the chosen date arrives in myCallBack.
     */
    public void inputDate() {
        Calendar calendar = Calendar.getInstance();
        int mYear, mMonth, mDay;

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                myCallBack, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Asks for a name for a custom date, with a transparent window background so the inflated
     * layout draws its own shape. The checkbox state is saved as soon as it changes and becomes
     * the default next time. OK saves the event only when a name was typed.
     */
    public void inputDateDialog(Activity activity, String label, long date) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        View viewInflated = activity.getLayoutInflater().inflate(R.layout.set_label_dialog, null);
        builder.setView(viewInflated);

        AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        final TextInputEditText customNameInput = viewInflated.findViewById(R.id.customEventName);

        boolean addDateFlag = prefs.getBoolean("add_date_key", true);
        CheckBox addDateToTitle = viewInflated.findViewById(R.id.add_date_to_title);
        addDateToTitle.setChecked(addDateFlag);
        // commit writes synchronously, unlike the apply calls used elsewhere.
        addDateToTitle.setOnCheckedChangeListener((buttonView, isChecked) -> prefs.edit().putBoolean("add_date_key", isChecked).commit());

        Button okButton = viewInflated.findViewById(R.id.OK_button);
        okButton.setClickable(true);
        okButton.setOnClickListener(view -> {
            String inputText = customNameInput.getText().toString();
            // An empty name saves nothing, yet the dialog still closes and an interstitial may
            // still show.
            if (inputText.length() != 0) {
                if (addDateToTitle.isChecked()) {
                    String currDate = DateFormat.getDateInstance(DateFormat.LONG).format(new Date(date));
                    // The date uses the same long locale format as Event.getDate and is separated
                    // from the name by a space.
                    inputText = inputText + " " + currDate;
                }
                // Event index 0 marks the custom entry, the same index that EventClickListener and
                // updateTimerData treat as custom.
                prefs.edit().putInt("timer_event_key", 0).apply();
                prefs.edit().putString("timer_title_key", inputText).apply();
                prefs.edit().putLong("timer_date_key", date).apply();
                this.timerTitle.setText(inputText);
                updateTimer(date);
            } else Log.e("InputText= ", "0");
            dialog.dismiss();
            adverts.showInterstitialIfDue();
        });

        Button cancelButton = viewInflated.findViewById(R.id.cancel_button);
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new DismissDialogListener(dialog));
    }

    /**
     * Shows the chosen event in the preview and saves it. Index 0 is the custom entry: its title
     * and date are read back from what the naming dialog saved, falling back to the
     * counter_widget_text string and the current time. Any other index saves the event's name with
     * its long date, plus its next timestamp.
     */
    public void updateTimerData(Event e, int eventIndex) {
        long date = e.getMills();
        prefs.edit().putInt("timer_event_key", eventIndex).apply();
        String label = e.name + " " + e.getDate();
        if (eventIndex == 0) {
            label = prefs.getString("timer_title_key", getString(R.string.counter_widget_text));
            date = prefs.getLong("timer_date_key", System.currentTimeMillis());
        } else {
            Log.e("date= ", e.day + " " + e.month);
            prefs.edit().putString("timer_title_key", label).apply();
            prefs.edit().putLong("timer_date_key", e.getMills()).apply();
        }
        Log.e("eventDate= ",e.name + ", " + e.month + ", " + e.day);
        updateTimer(date);
        this.timerTitle.setText(label);
    }

    /**
     * Each time the screen leaves the foreground the placed widget is redrawn, so settings made so
     * far reach it even before Done.
     */
    @Override
    public void onPause() {
        if(this.widgetID != 0) WidgetUtils.updateWidget(this.widgetID, this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        rewardedClicked = false;
    }

    public void updateTimerFont(Typeface typeface) {
        daysVal.setTypeface(typeface);
        hoursVal.setTypeface(typeface);
        minsVal.setTypeface(typeface);
    }

    public void updateTimerColor(int color) {
        daysVal.setTextColor(color);
        hoursVal.setTextColor(color);
        minsVal.setTextColor(color);
    }

    /**
     * color is an index into ResourceArrays.backColors, not a color value. The bitmap is rebuilt
     * as in onCreate with the saved blur, and the alpha set earlier on the view stays in effect.
     */
    public void updateTimerBack(int color) {
        Bitmap bitmap = WidgetUtils.backTint(getResources(), ResourceArrays.backColors[color], screenWidth, screenWidth / 2);
        int blurRadius = prefs.getInt("back_blur_key", 0);
        bitmap = WidgetUtils.blur(this, bitmap, blurRadius);
        backView.setImageBitmap(bitmap);
    }



    public void updateTimer(long date) {
        // A date of 0 is taken as unset and leaves the values unchanged; otherwise the days, hours
        // and minutes from DateHelper.getDays fill the three fields.
        if (date == 0) return;
        MyDate timeLeft = DateHelper.getDays(date);

        this.daysVal.setText(timeLeft.days);
        this.hoursVal.setText(timeLeft.hours);
        this.minsVal.setText(timeLeft.minutes);
    }
}
