/*
 * Main screen of the app: the user picks how often the wallpaper should change, sends the system
 * live-wallpaper preview to one of four wallpaper service classes matching that interval, restores
 * the default wallpaper, opens the About page or follows an advertisement link. The chosen
 * interval and two flags live both in the shared Utils application object and in the private
 * "MONEYCOME" preferences, so they survive restarts. onCreate loads the stored values into Utils
 * and the spinner, the spinner listener writes them back, and the set button reads the preferences
 * again on every click. Setting is refused while SetWallpaperFlag is stored as false, and a
 * successful reset stores it as true again.
 */
package com.brasatia.moneycome;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    private Button setWallpaperBtn;
    private Button resetWallpaperBtn;
    private Button aboutBtn;
    private ImageView advertisement1;

    private Spinner wallpaperFrequencySpinner;

    private TextView aboutIconText;
    private TextView resetIconText;

    private WallpaperManager myWallpaperManager;
    /**
     * These four instances are created with new in onCreate rather than started by the system; in
     * this class they serve only as targets for the onDestroy calls in the set handler.
     */
    MyWallpaperService myWallpaperService1;
    MyWallpaperService2 myWallpaperService2;
    MyWallpaperService3 myWallpaperService3;
    MyWallpaperService4 myWallpaperService4;

    Utils utils;

    SharedPreferences sharedpreferences;
    /**
     * Name of the preferences file shared by every read and write here; keys used are
     * SelectedFrequencyId, Frequencyvalue, SetWallpaperFlag, ReSetWallpaperFlag and wallpaperID.
     */
    public static final String PREFS_NAME = "MONEYCOME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        myWallpaperManager = WallpaperManager.getInstance(MainActivity.this);
        setWallpaperBtn = findViewById(R.id.setWallpaper);
        resetWallpaperBtn = findViewById(R.id.resetWallpaper);
        aboutBtn = findViewById(R.id.aboutPage);
        advertisement1= findViewById(R.id.advt1);

        wallpaperFrequencySpinner = findViewById(R.id.setWallpaperFrequency);

        aboutIconText = findViewById(R.id.aboutIconText);
        resetIconText = findViewById(R.id.resetIconText);

        // The cast throws ClassCastException unless the application object is a Utils, so the
        // manifest must declare that class as the application.
        utils = (Utils) getApplicationContext();
        myWallpaperService1 = new MyWallpaperService();
        myWallpaperService2 = new MyWallpaperService2();
        myWallpaperService3 = new MyWallpaperService3();
        myWallpaperService4 = new MyWallpaperService4();

        ArrayAdapter<CharSequence> frequencyAdapter = ArrayAdapter.createFromResource(MainActivity.this,
                R.array.wallpaper_frequency, R.layout.spinner_item);
        frequencyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        wallpaperFrequencySpinner.setAdapter(frequencyAdapter);

        sharedpreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Restores the saved spinner position, or the first entry when none was saved; false turns
        // off the selection animation.
        wallpaperFrequencySpinner.setSelection(sharedpreferences.getInt("SelectedFrequencyId", 0), false);
        // Defaults are false for both flags when nothing is stored, while the set handler below
        // reads SetWallpaperFlag with a default of true, so a fresh install passes that check.
        utils.setSET_FLAG(sharedpreferences.getBoolean("SetWallpaperFlag", false));
        utils.setRESET_FLAG(sharedpreferences.getBoolean("ReSetWallpaperFlag",false));

        Typeface mTypeFace = ResourcesCompat.getFont(MainActivity.this, R.font.poppinsregular);

        aboutIconText.setTypeface(mTypeFace);
        resetIconText.setTypeface(mTypeFace);

        setWallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Continues unless the stored SetWallpaperFlag is explicitly false; a missing key
                // reads as true through the default, so the first click is allowed.
                if (!(sharedpreferences != null && (sharedpreferences.getBoolean("SetWallpaperFlag", true) == Boolean.FALSE))) {
                    // When neither the preferences nor Utils hold an interval, one hour is used.
                    // Otherwise the stored value replaces the one in Utils, including a stored 0,
                    // which then matches no interval and falls through to the last branch.
                    if(sharedpreferences.getLong("Frequencyvalue",0) == 0 && utils.getWallpaperFrequency() == 0)
                        utils.setWallpaperFrequency(Utils.INTERVAL_ONE_HOUR);
                    else
                        utils.setWallpaperFrequency(sharedpreferences.getLong("Frequencyvalue",0));

                    // Each branch calls onDestroy on the three local instances it does not choose,
                    // then starts the platform live-wallpaper change screen with the chosen
                    // service as the preselected component. Mapping: four hours to
                    // MyWallpaperService, eight hours to MyWallpaperService2, one day to
                    // MyWallpaperService3, anything else to MyWallpaperService4.
                    if(utils.getWallpaperFrequency() == Utils.INTERVAL_FOUR_HOURS)
                    {
                        Log.d("SELECTED INTERVAL ","--FOUR HOURS--");
                        if(myWallpaperService2 != null) {
                            myWallpaperService2.onDestroy();
                        }
                        if(myWallpaperService3 != null) {
                            myWallpaperService3.onDestroy();
                        }
                        if(myWallpaperService4 != null) {
                            myWallpaperService4.onDestroy();
                        }

                        // The action and extra strings are the platform values behind
                        // WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER and
                        // EXTRA_LIVE_WALLPAPER_COMPONENT; the user still confirms in the system
                        // screen.
                        Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                        intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                                new ComponentName(MainActivity.this, MyWallpaperService.class));
                        startActivity(intent);
                    }
                    else if(utils.getWallpaperFrequency() == Utils.INTERVAL_EIGHT_HOURS)
                    {
                        Log.d("SELECTED INTERVAL ","--EIGHT HOURS--");
                        if(myWallpaperService1 != null) {
                            myWallpaperService1.onDestroy();
                        }
                        if(myWallpaperService3 != null) {
                            myWallpaperService3.onDestroy();
                        }
                        if(myWallpaperService4 != null) {
                            myWallpaperService4.onDestroy();
                        }
                        Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                        intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                                new ComponentName(MainActivity.this, MyWallpaperService2.class));
                        startActivity(intent);
                    }
                    else  if(utils.getWallpaperFrequency() == Utils.INTERVAL_ONE_DAY)
                    {
                        Log.d("SELECTED INTERVAL ","--ONE_DAY --");
                        if(myWallpaperService1 != null) {
                            myWallpaperService1.onDestroy();
                        }
                        if(myWallpaperService2 != null) {
                            myWallpaperService2.onDestroy();
                        }
                        if(myWallpaperService4 != null) {
                            myWallpaperService4.onDestroy();
                        }
                        Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                        intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                                new ComponentName(MainActivity.this, MyWallpaperService3.class));
                        startActivity(intent);
                    }
                    else
                    {
                        Log.d("SELECTED INTERVAL ","--ONE HOUR --");
                        if(myWallpaperService1 != null) {
                            myWallpaperService1.onDestroy();
                        }
                        if(myWallpaperService2 != null) {
                            myWallpaperService2.onDestroy();
                        }
                        if(myWallpaperService3 != null) {
                            myWallpaperService3.onDestroy();
                        }
                        Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                        intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                                new ComponentName(MainActivity.this, MyWallpaperService4.class));
                        startActivity(intent);
                    }
                }
                else
                    Toast.makeText(MainActivity.this,"Please change wallpaper frequency to set wallpaper", Toast.LENGTH_LONG).show();
            }
        });

        resetWallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Proceeds only when the reset flag held in Utils is true, so pressing reset twice
                // in a row shows "Nothing to Reset" the second time.
                if(!(utils.isRESET_FLAG()== Boolean.FALSE))
                {
                    try {
                        // clear() puts back the system default wallpaper and can throw
                        // IOException. The flags below are changed only after it returns, so a
                        // failed clear leaves both flags and the preferences as they were and
                        // shows no toast.
                        myWallpaperManager.clear();
                        utils.setRESET_FLAG(false);
                        // Setting the set flag true and saving it re-enables the set button check,
                        // which would otherwise stay blocked after a reset.
                        utils.setSET_FLAG(true);
                        utils.setWallpaperID(0);
                        editor.putBoolean("SetWallpaperFlag", utils.isSET_FLAG());
                        editor.putBoolean("ReSetWallpaperFlag", utils.isRESET_FLAG());
                        editor.commit();
                        Toast.makeText(MainActivity.this, "Default wallpaper is set", Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else
                    Toast.makeText(MainActivity.this,"Nothing to Reset", Toast.LENGTH_LONG).show();
            }
        });

        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(MainActivity.this,AboutActivity.class);
                startActivity(intent);
            }
        });

        wallpaperFrequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Any selection, including re-selecting the current item, marks setting as allowed
                // again and persists that.
                utils.setSET_FLAG(true);
                utils.setSelectedFrequency(wallpaperFrequencySpinner.getSelectedItemPosition());
                // ArrayAdapter reports an item's id as its position, so ids 1, 2 and 3 map to four
                // hours, eight hours and one day; position 0 or any other value maps to one hour.
                if (adapterView.getSelectedItemId() == 1)
                    utils.setWallpaperFrequency(Utils.INTERVAL_FOUR_HOURS);
                else if (adapterView.getSelectedItemId() == 2)
                    utils.setWallpaperFrequency(Utils.INTERVAL_EIGHT_HOURS);
                else if(adapterView.getSelectedItemId() == 3)
                    utils.setWallpaperFrequency(Utils.INTERVAL_ONE_DAY);
                else
                    utils.setWallpaperFrequency(Utils.INTERVAL_ONE_HOUR);

                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("SelectedFrequencyId", adapterView.getSelectedItemPosition());
                // The stored interval is what the set button reads, so it must be saved here in
                // the same commit as the position.
                editor.putLong("Frequencyvalue", utils.getWallpaperFrequency());
                editor.putBoolean("SetWallpaperFlag", utils.isSET_FLAG());
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        advertisement1.setOnClickListener(new View.OnClickListener() {
            // The URL is taken from the image's tag once, when this listener is created in
            // onCreate; later changes to the tag are not seen, and the tag must hold a String or
            // the cast fails.
            String url =(String) advertisement1.getTag();
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // CATEGORY_BROWSABLE limits matching to activities that accept links opened from a
                // browser.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                MainActivity.this.startActivity(intent);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour (super is not called), so the activity closes only
        // through the dialog's positive button; the negative button has no listener and just
        // dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Exit")
                .setMessage("Are you sure you want to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                }).create().show();
        // show() does not wait for the user's answer, so the wallpaper ID is saved on every back
        // press, whether the user then exits or cancels.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("wallpaperID", utils.getWallpaperID());
        editor.commit();
    }


}
