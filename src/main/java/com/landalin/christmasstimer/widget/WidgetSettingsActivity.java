/*
 * Configures a home-screen countdown widget and shows a live preview of it: the activity reads the
 * widget id from its launch intent, marks the result as cancelled, then rebuilds the preview
 * (background texture, blur, alpha, event title and date, font and digit colour) from one
 * SharedPreferences store. Each picker on the screen writes its choice to that store right away.
 * The three RecyclerView adapters and the two seek bars call back into the activity's update
 * methods to redraw the preview. Choosing a user date goes through the date picker, then
 * myCallBack, then inputDateDialog, and only the last step saves it. On every pause the activity
 * rebuilds the widget views through TimerWidget.buildUpdate and pushes them to each TimerWidget
 * instance.
 */
package com.landalin.christmasstimer.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.landalin.christmasstimer.R;
import com.landalin.christmasstimer.utils.AdmobAdvert;
import com.landalin.christmasstimer.utils.DateHelper;
import com.landalin.christmasstimer.utils.MyDate;

import java.util.Calendar;

import config.ResourceArrays;
import settings.PrefsHolder;
import widgets.WidgetUtils;

/**
 * Settings screen launched for one widget id. Choices are shared with the widget only through the
 * preference keys back_color_key, back_blur_key, back_alpha_key, timer_event_key, timer_title_key,
 * timer_date_key, timer_font_key, timer_color_key and add_date_key.
 */
public class WidgetSettingsActivity extends AppCompatActivity {

    static final int BACK = 0, QUOTE = 1, AUTHOR = 2;
    /**
     * Reassigned from getResources() on every onCreate.
     */
    static Resources res;

    /**
     * Stays INVALID_APPWIDGET_ID when the launch intent carries no extras or no widget id extra.
     */
    int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * One intent carrying the widget id, returned both with the RESULT_CANCELED set in onCreate
     * and with RESULT_OK from the OK menu item.
     */
    Intent resultValue;
    boolean noAds = false;

    TextView timerTitle, timerDate;
    TextView daysVal, hoursVal, minsVal;


    ImageButton chrisImButton, newImButton, ortImButton, chineImButton;
    TextView chrisTxtButton, newTxtButton, ortTxtButton, chineTxtButton;
    ImageButton myDateImButton;
    TextView myDateTxtButton;


    MyDate evetDate;

    int prefResId;
    /**
     * Display width in pixels. The preview bitmap is built at this width by half of it.
     */
    int screenWidth;

    ImageView backView;

    RecyclerView backColorSelecor, fontSelector;

    private SeekBar backAlphaSeekBar, backBlurSeekBar;
    private FontsAdapter fontsAdapter;



    /**
     * Receives the day picked in the dialog opened by inputDate and hands it on to the title
     * dialog.
     */
    DatePickerDialog.OnDateSetListener myCallBack = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar myCalendar = Calendar.getInstance();
            // Calendar.getInstance() starts at the current moment and set(year, month, day) leaves
            // the time of day alone, so the stored instant keeps the current hour and minute.
            // monthOfYear is zero-based, as Calendar expects.
            myCalendar.set(year, monthOfYear, dayOfMonth);
            String date = DateHelper.getStringDate(myCalendar.getTimeInMillis());
            System.out.println("date="+date);
            long unixtime = myCalendar.getTimeInMillis();
            // Nothing is saved yet; inputDateDialog stores this instant only if a non-empty title
            // is confirmed.
            inputDateDialog(WidgetSettingsActivity.this, getString(R.string.enter_title), unixtime);

        }

    };

    private TexturesAdapter texturesAdapter;

    AdmobAdvert adverts;

    RecyclerView timerColorSelecor;
    private ColorsAdapter colorsAdapter;
    long adsShowedTime;

    private static Activity activity;

    /**
     * Opened in onCreate and then used by the seek bars, the adapters' click handlers and
     * inputDateDialog, so every writer targets the same store.
     */
    private static SharedPreferences prefs;




    /**
     * Replaces the adverts instance created in onCreate with a new one, then runs the general
     * Admob setup before the banner and interstitial setup.
     */
    private void initAds(){
        adverts = new AdmobAdvert(this);
        adverts.initAdmob();
        adverts.initAdmobBanner();
        adverts.initAdmobInterstital();
    }

    /**
     * Sets the cancelled result first, reads the stored settings to draw the preview, and then
     * wires each picker so that it both redraws the preview and commits its own key.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same file name is opened again in EditTextDialog. Both must match or the two would
        // read different stores. This instance is static and is also handed to
        // PrefsHolder.
        prefs = getSharedPreferences("com.landalin.chritmasstimer.prefs", Context.MODE_PRIVATE);
        adverts = new AdmobAdvert(this);

        PrefsHolder.prefs = prefs;

        // A missing extras bundle leaves widgetID at its invalid default.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                widgetID);

        // Under the app-widget configuration contract, a cancelled result makes the host drop the
        // new widget. Setting it before anything else covers leaving through Back or any early
        // exit. Only the OK menu item replaces it with RESULT_OK.
        setResult(RESULT_CANCELED, resultValue);

        activity = this;
        res = getResources();


        // Display.getSize exists only from HONEYCOMB_MR2. The older branch reads getWidth() but
        // does not store it, so screenWidth keeps its default there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            display.getWidth();
        }

        setContentView(R.layout.widget_settings_activity);

        initAds();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Widget settings");
        setSupportActionBar(toolbar);

        timerTitle = (TextView) findViewById(R.id.timerTitle);
        timerDate = (TextView) findViewById(R.id.timerDate);
        daysVal = (TextView) findViewById(R.id.daysVal);
        hoursVal = (TextView) findViewById(R.id.hoursVal);
        minsVal = (TextView) findViewById(R.id.minsVal);

        backView = (ImageView) findViewById(R.id.backView);
        int bsColorPos = prefs.getInt("back_color_key", 0);
        // The decode target is screenWidth by half of it, e.g. 1080 gives 1080x540. back_color_key
        // is an index into ResourceArrays.backColors, written only by TexturesAdapter, so it stays within
        // that array.
        Bitmap back =  WidgetUtils.backTint(getResources(), ResourceArrays.backColors[bsColorPos], screenWidth, screenWidth /2);
        int blurPos = prefs.getInt("back_blur_key", 0);
        // blurPos ranges from 0 to 20, the maximum given to backBlurSeekBar below.
        back = WidgetUtils.blur(this, back, blurPos);
        backView.setImageBitmap(back);

        backAlphaSeekBar = (SeekBar) findViewById(R.id.backAlphaSeekBar);
        // Alpha ranges from 0 to 255 and defaults to 255, which draws the background fully opaque.
        int backAlpha = prefs.getInt("back_alpha_key", 255);
        backView.setImageAlpha(backAlpha);
        backAlphaSeekBar.setMax(255);
        backAlphaSeekBar.setProgress(backAlpha);
        // The preview alpha follows every move of the thumb, but the preference is committed only
        // when the touch ends, so one drag writes one value.
        backAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                backView.setImageAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putInt("back_alpha_key", seekBar.getProgress());
                prefsEdit.commit();
            }
        });


        backBlurSeekBar = (SeekBar) findViewById(R.id.backBlurSeekBar);
        int blurProgress = prefs.getInt("back_blur_key", 0);
        backView.setImageAlpha(backAlpha);
        backBlurSeekBar.setMax(20);
        backBlurSeekBar.setProgress(blurProgress);
        // Each progress step rebuilds the tinted bitmap from the stored texture index and blurs
        // that fresh copy. Blurring the bitmap already on screen would make the blur add up with
        // each step. Like alpha, the blur level is committed only in onStopTrackingTouch.
        backBlurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int bsColorPos = prefs.getInt("back_color_key", 0);
                Bitmap back =  WidgetUtils.backTint(getResources(), ResourceArrays.backColors[bsColorPos], screenWidth, screenWidth /2);
                int blurPos = progress;
                back = WidgetUtils.blur(WidgetSettingsActivity.this, back, blurPos);
                backView.setImageBitmap(back);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putInt("back_blur_key", seekBar.getProgress());
                prefsEdit.commit();
            }
        });

        // timer_event_key indexes timer_events_array. The event buttons write 0 to 3 and
        // inputDateDialog writes 4; the default 0 selects the first event.
        int eventPos = prefs.getInt("timer_event_key", 0);

        String[] timerEventsArray = getResources().getStringArray(R.array.timer_events_array);
        // A preset event shows its name followed by its formatted date, for example the name, a
        // space, then DateHelper.getStringDate of getEventDate(0) for position 0.
        long date = DateHelper.getEventDate(eventPos) ;
        String event = timerEventsArray[eventPos] + " " + DateHelper.getStringDate(DateHelper.getEventDate(eventPos));

        // the last event is the user's own date
        if (eventPos == timerEventsArray.length-1) {
            event = prefs.getString("timer_title_key", getString(R.string.my_date));
            date = prefs.getLong("timer_date_key", System.currentTimeMillis());

        }

        // Fills the days, hours and minutes preview from the chosen date. The title and date text
        // are set right after.
        updateTimer(date);

        timerTitle.setText(event);
        timerDate.setText(DateHelper.getStringDate(date));

        chrisTxtButton = (TextView) findViewById(R.id.chrisTxtButton);
        newTxtButton = (TextView) findViewById(R.id.newTxtButton);
        ortTxtButton = (TextView) findViewById(R.id.ortTxtButton);
        chineTxtButton = (TextView) findViewById(R.id.chineTxtButton);
        myDateTxtButton = (TextView) findViewById(R.id.myDateTxtButton);

        // Highlights the stored event before the buttons get their listener, so the preview opens
        // already matching the saved choice.
        selectEventButton(eventPos);

        // One listener serves all five event buttons and tells them apart by view id. Buttons 0 to
        // 3 update the preview at once and reach the shared tail below. The own-date button
        // returns early, so the tail never runs with position 4.
        View.OnClickListener eventListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int eventItem = eventPos;
                String dateStr = "";
                String timerEvent ="";
                long eventDate;
                switch (v.getId()) {
                    case R.id.chrisImButton:
                        eventItem = 0;

                        timerEvent = timerEventsArray[eventItem];
                        dateStr = DateHelper.getStringDate(DateHelper.getEventDate(eventItem));
                        eventDate = DateHelper.getEventDate(eventItem);
                        timerTitle.setText(timerEvent + " " + dateStr);
                        updateTimer(eventDate);
                        break;
                    case R.id.newImButton:
                        eventItem = 1;

                        timerEvent = timerEventsArray[eventItem];
                        dateStr = DateHelper.getStringDate(DateHelper.getEventDate(eventItem));
                        eventDate = DateHelper.getEventDate(eventItem);
                        timerTitle.setText(timerEvent + " " + dateStr);
                        updateTimer(eventDate);

                        break;
                    case R.id.ortImButton:
                        eventItem = 2;

                        timerEvent = timerEventsArray[eventItem];
                        dateStr = DateHelper.getStringDate(DateHelper.getEventDate(eventItem));
                        eventDate = DateHelper.getEventDate(eventItem);
                        timerTitle.setText(timerEvent + " " + dateStr);
                        updateTimer(eventDate);

                        break;
                    case R.id.chineImButton:
                        eventItem = 3;

                        timerEvent = timerEventsArray[eventItem];
                        dateStr = DateHelper.getStringDate(DateHelper.getEventDate(eventItem));
                        eventDate = DateHelper.getEventDate(eventItem);
                        timerTitle.setText(timerEvent + " " + dateStr);
                        updateTimer(eventDate);

                        break;
                    case R.id.myDateImButton:
                        eventItem = 4;
                        // The own date is selected and stored only once its title is saved
                        // (inputDateDialog), so a cancelled picker or dialog keeps the event.
                        inputDate();
                        return;
                }
                // For a preset event this highlights the new button, shows its date and commits
                // its position, then stores the same title and date that the preview shows.
                selectEventButton(eventItem);
                timerDate.setText(dateStr);
                prefs.edit().putInt("timer_event_key", eventItem).commit();
                // The widget draws the title and date stored under these keys
                if (eventItem != timerEventsArray.length - 1) {
                    prefs.edit().putString("timer_title_key", timerEvent + " " + dateStr)
                            .putLong("timer_date_key", DateHelper.getEventDate(eventItem)).commit();
                }

            }
        };

        chrisImButton = (ImageButton) findViewById(R.id.chrisImButton);
        chrisImButton.setOnClickListener(eventListener);

        newImButton = (ImageButton) findViewById(R.id.newImButton);
        newImButton.setOnClickListener(eventListener);

        ortImButton = (ImageButton) findViewById(R.id.ortImButton);
        ortImButton.setOnClickListener(eventListener);

        chineImButton = (ImageButton) findViewById(R.id.chineImButton);
        chineImButton.setOnClickListener(eventListener);

        myDateImButton = (ImageButton) findViewById(R.id.myDateImButton);
        myDateImButton.setOnClickListener(eventListener);



        // Every bound font item also calls createFromAsset, so the preview and the list load
        // typefaces from the same asset paths.
        int pos = prefs.getInt("timer_font_key", 0);
        // timer_font_key is a position in ResourceArrays.fontNames, as written by FontsAdapter.
        Typeface face = Typeface.createFromAsset(getAssets(), ResourceArrays.fontNames[pos]);
        updateTimerFont(face);

        int textColor = prefs.getInt("timer_color_key", 0);
        // timer_color_key holds a position in ResourceArrays.clockFgColors, not the color value
        // itself.
        updateTimerColor(ResourceArrays.clockFgColors[textColor]);


        // All three selectors are horizontal lists backed by the same ResourceArrays tables whose
        // positions are stored in the preferences.
        backColorSelecor = (RecyclerView) findViewById(R.id.back_color_selector);
        texturesAdapter = new TexturesAdapter(ResourceArrays.backColors);
        RecyclerView.LayoutManager bLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        backColorSelecor.setLayoutManager(bLayoutManager);
        backColorSelecor.setAdapter(texturesAdapter);


        fontSelector = (RecyclerView) findViewById(R.id.font_selector);
        fontsAdapter = new FontsAdapter(ResourceArrays.fontNames);
        RecyclerView.LayoutManager quoteLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        fontSelector.setLayoutManager(quoteLayoutManager);
        fontSelector.setAdapter(fontsAdapter);

        timerColorSelecor = (RecyclerView) findViewById(R.id.timer_color_selector);
        colorsAdapter = new ColorsAdapter(ResourceArrays.clockFgColors);
        RecyclerView.LayoutManager authorsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        timerColorSelecor.setLayoutManager(authorsLayoutManager);
        timerColorSelecor.setAdapter(colorsAdapter);





    }


    /**
     * Returns true for every menu item, but only action_ok finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_ok:
                // OK confirms the configuration, so the home screen keeps the widget. Every setting
                // has already been committed when it was picked, and onPause pushes them to the
                // widget.
                setResult(RESULT_OK, resultValue);
                finish();
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        return true;
    }


    /**
     * eventPos must be from 0 to 4 to index the five text buttons; any other value throws
     * ArrayIndexOutOfBoundsException. All buttons are reset to white first, so only one ever shows
     * the accent colour.
     */
    private void selectEventButton(int eventPos) {
        TextView[] textButtons = {chrisTxtButton, newTxtButton, ortTxtButton, chineTxtButton, myDateTxtButton};
        for (int i = 0; i < textButtons.length; i++) {
            textButtons[i].setTextColor(Color.WHITE);
        }
        textButtons[eventPos].setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Splits the time left until date into days, hours and minutes using DateHelper.getDays and
     * shows the three parts.
     */
    private void updateTimer(long date) {
        // A date of 0 leaves the three counters unchanged.
        if (date == 0) return;
        MyDate myDate = DateHelper.getDays(date);
        daysVal.setText(myDate.days);
        hoursVal.setText(myDate.hours);
        minsVal.setText(myDate.minutes);
    }


    /**
     * Opens the date picker preset to today. The chosen date goes to myCallBack.
     */
    private void inputDate(){
        Calendar myCalendar = Calendar.getInstance();

        int year = myCalendar.get(Calendar.YEAR);
        int month = myCalendar.get(Calendar.MONTH);
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog d = new DatePickerDialog(this, myCallBack, year, month, day);
        d.show();
    }


    /**
     * Redraws the preview background for texture index pos with the blur level stored in
     * back_blur_key. It does not use the seek bar's current position, but the two agree once a
     * drag has ended.
     */
    public void updateTimerBack(int pos){
        Bitmap back =  WidgetUtils.backTint(getResources(), ResourceArrays.backColors[pos], screenWidth, screenWidth /2);
        int blurPos = prefs.getInt("back_blur_key", 0);
        back = WidgetUtils.blur(this, back, blurPos);

        backView.setImageBitmap(back);
    }

    /**
     * Only the three counters take the colour; the title and date keep their own.
     */
    public void updateTimerColor(int color){
        daysVal.setTextColor(color);
        hoursVal.setTextColor(color);
        minsVal.setTextColor(color);
    }



    public void updateTimerFont(Typeface face){
        daysVal.setTypeface(face);
        hoursVal.setTypeface(face);
        minsVal.setTypeface(face);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs on every pause, including after OK or Back. It rebuilds the RemoteViews and applies
     * them through a ComponentName, so every TimerWidget instance is updated, not only widgetID.
     */
    @Override
    public void onPause() {

        RemoteViews view = TimerWidget.buildUpdate(this);
        ComponentName thisWidget = new ComponentName(this, TimerWidget.class);
        // обновляем виджет
        AppWidgetManager re = AppWidgetManager.getInstance(this);
        re.updateAppWidget(thisWidget, view);

        super.onPause();
    }


    /**
     * Lists the background textures. A click stores the item's position as back_color_key, which
     * onCreate and updateTimerBack use as an index into ResourceArrays.backColors.
     */
    public class TexturesAdapter extends RecyclerView.Adapter<TexturesAdapter.MyViewHolder> {

        int[] textures;

        public TexturesAdapter(int[] textures) {
            this.textures = textures;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView bcView;

            public MyViewHolder(View view) {
                super(view);
                bcView = (ImageView) view.findViewById(R.id.texView);

            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tex_item, parent, false);

            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            int size = getResources().getDimensionPixelSize(R.dimen.back_selector_size);
            holder.bcView.setImageResource(textures[position]);

            holder.bcView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw texture shows first and is then replaced by updateTimerBack with the
                    // tinted and blurred bitmap, which is the one the user sees.
                    backView.setImageResource(textures[position]);
                    updateTimerBack(position);
                    SharedPreferences.Editor prefsEdit = prefs.edit();
                    prefsEdit.putInt("back_color_key", position);
                    prefsEdit.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return textures.length;
        }
    }


    /**
     * Lists the fonts, each label drawn in its own typeface. A click previews the face on the
     * counters and stores its position as timer_font_key.
     */
    public class FontsAdapter extends RecyclerView.Adapter<FontsAdapter.MyViewHolder> {

        String[] fonts;


        public FontsAdapter(String[] fonts) {
            this.fonts = fonts;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView fontView;

            public MyViewHolder(View view) {
                super(view);
                fontView = (TextView) view.findViewById(R.id.fontView);

            }
        }


        @NonNull
        @Override
        public FontsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.font_item, parent, false);

            return new FontsAdapter.MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final FontsAdapter.MyViewHolder holder, final int position) {
            final Typeface face = Typeface.createFromAsset(getAssets(), fonts[position]);
            holder.fontView.setTypeface(face);
            // Labels are at least two digits, for example position 7 shows "07" and position 12
            // shows "12".
            String pos = position < 10 ? "0" + Integer.toString(position) : Integer.toString(position);
            holder.fontView.setText(pos) ;

            holder.fontView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateTimerFont(face);
                    SharedPreferences.Editor prefsEdit = prefs.edit();
                    prefsEdit.putInt("timer_font_key", position);
                    prefsEdit.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return fonts.length;
        }
    }


    /**
     * Lists the counter colours as swatches. A click stores the position, not the colour value, as
     * timer_color_key, matching how onCreate reads it back.
     */
    public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.MyViewHolder> {

        int[] colors;
        boolean isRecreated  = false;


        public ColorsAdapter(int[] colors) {
            this.colors = colors;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView bcView;

            public MyViewHolder(View view) {
                super(view);
                bcView = (ImageView) view.findViewById(R.id.colorView);

            }
        }


        @NonNull
        @Override
        public ColorsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.color_item, parent, false);

            return new ColorsAdapter.MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final ColorsAdapter.MyViewHolder holder, final int position) {

            holder.bcView.setBackgroundColor(colors[position]);
            holder.bcView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview takes the actual colour at this position.
                    updateTimerColor(colors[position]);
                    SharedPreferences.Editor prefsEdit = prefs.edit();
                    prefsEdit.putInt("timer_color_key", position);
                    prefsEdit.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }
    }

    /**
     * Plain text prompt that stores a title with the given date appended, plus the date itself. It
     * does not change timer_event_key or the highlighted button.
     */
    public void EditTextDialog(final Activity activity, String title, final long date){

        final SharedPreferences prefs = activity.getSharedPreferences("com.landalin.chritmasstimer.prefs", Context.MODE_PRIVATE);



        ContextThemeWrapper cw = new ContextThemeWrapper( activity, R.style.AlertDialog);
        AlertDialog.Builder alert = new AlertDialog.Builder(cw);
        alert.setTitle(title);


        final EditText input = new EditText(activity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(params);
        input.setText("");

        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String myEvent = input.getText().toString();
                // Empty input saves nothing; the standard AlertDialog button still closes the
                // dialog.
                if (myEvent.length() == 0) return;

                // Example: typing "Party" stores "Party" followed by a space and
                // DateHelper.getStringDate(date).
                myEvent += " " + DateHelper.getStringDate(date);

                prefs.edit().putString("timer_title_key", myEvent).commit();
                prefs.edit().putLong("timer_date_key", date).commit();


                timerTitle.setText(myEvent);
                timerDate.setText(DateHelper.getStringDate(date));

                updateTimer(date);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.show();


    }


    /**
     * Asks for a title for the picked instant and, on a non-empty title, makes the user date the
     * selected event. It uses the activity parameter only to build and inflate the dialog; the
     * preferences come from the static prefs field.
     */
    public void inputDateDialog(final Activity  activity, final String title, final long unixtime){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        final LayoutInflater factory = activity.getLayoutInflater();

        final View alertLayout = factory.inflate(R.layout.input_date_layout, null);
        builder.setView(alertLayout );

        final AlertDialog dialog = builder.create();
        // The window background is made fully transparent so that only input_date_layout's own
        // drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));


        dialog.show();

        final TextInputEditText itemTitleInput = (TextInputEditText) alertLayout.findViewById(R.id.itemTitleInput);
        // The add-date checkbox defaults to on, and every toggle is committed at once, so its
        // state is remembered even when the dialog is cancelled.
        boolean addDate = prefs.getBoolean("add_date_key", true);
        final CheckBox addDateCheckBox = (CheckBox) alertLayout.findViewById(R.id.addDate);
        addDateCheckBox.setChecked(addDate);
        addDateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("add_date_key", isChecked).commit();
            }
        });

        Button okButton = (Button) alertLayout.findViewById(R.id.okButton);
        okButton.setClickable(true);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = itemTitleInput.getText().toString();
                // An empty title only logs and closes the dialog, leaving the stored event, title
                // and date as they were.
                if (title.length() != 0) {


                    // With the box checked, a title such as "Birthday" becomes "Birthday" plus a
                    // space and the formatted date. Unchecked, the bare title is stored.
                    if (addDateCheckBox.isChecked())  title  += " " + DateHelper.getStringDate(unixtime);
                    prefs.edit().putString("timer_title_key", title).commit();
                    prefs.edit().putLong("timer_date_key", unixtime).commit();
                    // Position 4 is the own-date button in selectEventButton's array. Storing it
                    // here, only after a title is confirmed, is what switches the widget to the
                    // user date.
                    prefs.edit().putInt("timer_event_key", 4).commit();
                    selectEventButton(4);

                    timerTitle.setText(title);
                    timerDate.setText(DateHelper.getStringDate(unixtime));

                    updateTimer(unixtime);

                } else {
                    Log.e("InputText= ", "0");
                }
                dialog.dismiss();
            }
        });

        // Cancel only closes the dialog. The picked date is dropped and nothing is written.
        Button cancelButton = (Button) alertLayout.findViewById(R.id.cancelButton);
        cancelButton.setClickable(true);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });





    }





}
