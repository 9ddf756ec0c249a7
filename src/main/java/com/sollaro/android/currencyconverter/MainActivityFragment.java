/*
 * Drives a three-page currency converter screen. Page one is a keypad that edits an amount, page
 * two converts fixed amounts from 1 to 1000, and page three converts the typed amount into the
 * currencies in slots 1 to 8 of the ordered list. Startup runs onCreate (resource ids,
 * formatters), onCreateView (inflation, pager pages, listeners) and onActivityCreated (stored
 * pair, first draw, data request), in that order. Rate data arrives through dataFetched for the
 * whole list and dataRefreshed for one pair, and pair changes from the dialog or the swap button
 * end in onCurrencyChanged. Each path writes the shared fields fromCurrencyID, toCurrencyID,
 * rateDouble, rateTo_0 to rateTo_7 and the amount buffer, then redraws through setQuantities,
 * fillTable and fillValutes.
 */
package com.sollaro.android.currencyconverter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollaro.android.currencyconverter.customcomponents.IStatusLineHolder;
import com.sollaro.android.currencyconverter.customcomponents.TTFragment;
import com.sollaro.android.currencyconverter.customcomponents.TTPagerAdapter;
import com.sollaro.android.currencyconverter.datafetching.BackgroundCurrencyListDataFetcherAsyncTask;
import com.sollaro.android.currencyconverter.datafetching.BackgroundCurrencyPairDataFetcherAsyncTask;
import com.sollaro.android.currencyconverter.datafetching.HttpDataServer;
import com.sollaro.android.currencyconverter.rateapp.RateApp;
import com.sollaro.android.currencyconverter.util.CurrencyOrderUtility;
import com.sollaro.android.currencyconverter.util.Formaters;
import com.sollaro.android.currencyconverter.util.GlobalSettings;
import com.sollaro.android.currencyconverter.util.TTPreferenceManager;
import com.sollaro.android.currencyconverter.view.AutoFitTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as the status line holder, so the host can push the online state into setConnectionStatus.
 * The host activity must implement IMarketFragmentHolder, because onResume casts to it.
 */
public class MainActivityFragment extends TTFragment implements IStatusLineHolder {

    /**
     * Request code given with setTargetFragment to the currency choice dialog; onActivityResult
     * only reacts to this code.
     */
    public static final int DIALOG_FRAGMENT = 1;
    /**
     * Side codes compared in currencyChoosen. They share the values 0 and 1 with LEFT and RIGHT,
     * so a dialog opened with LEFT as its key matches the CURRENCY_FROM branch.
     */
    public static final int CURRENCY_FROM = 0, CURRENCY_TO = 1;
    /**
     * Index of the shown pager page, 0 to 2. It is saved under "CurrentScreen", read back in
     * onCreateView and reapplied by resumeFragment.
     */
    protected int currentScreen = 0;
    /**
     * decimalFormatter ("0.0000#") prints four or five fraction digits, so 1.08 shows as 1.0800
     * and 0.123456 as 0.12346. integerFormatter ("0") prints whole numbers, so 1000.0 shows as
     * 1000.
     */
    private DecimalFormat decimalFormatter, integerFormatter;
    /**
     * Separator the keypad types, taken from the default locale. It is replaced by "." before each
     * Double.parseDouble of the amount, so "12,5" parses as 12.5 when the separator is a comma.
     */
    private String decimalSign;
    private TextView textViewFromCurrency;
    private TextView textViewToCurrency;
    private TextView textViewFromCurrencyName;
    private TextView textViewToCurrencyName;
    private AutoFitTextView textViewFromCurrencyRate;
    private AutoFitTextView textViewToCurrencyRate;
    private View switchCurrencies;
    /**
     * Parallel arrays built by dataFetched. Slot 0 holds the favourites marker "0", slot 9 holds
     * the others marker "9" when the list is long enough, and slots 1 to 8 feed the page three
     * rows. Both stay null until the first complete fetch.
     */
    private String[] currenciesNamesAray, currenciesIDsAray;
    private String fromCurrencyID;
    private String toCurrencyID;
    /**
     * Pair used when no selection has been stored yet.
     */
    private final String defaultFromCurrencyID = "EUR";
    private final String defaultToCurrencyID = "USD";
    /**
     * Preference keys under which the chosen pair is read and written.
     */
    private final String fromCurrencyKey = "fromCurrencyKey";
    private final String toCurrencyKey = "toCurrencyKey";
    /**
     * Tables from the fetchers. Names are keyed by currency ID. Rates and rate times are keyed by
     * the source ID joined to the target ID, so "EUR" and "USD" give the key "EURUSD".
     */
    private Hashtable<String, String> currencyNamesHash, currencyRatesHash, currencyRatesDateTimeHash;
    /**
     * rateDouble converts the from currency into the to currency, and rateTo_n converts the from
     * currency into currenciesIDsAray[n + 1]. A value of 0 means no usable rate was found.
     */
    double rateDouble, rateTo_0, rateTo_1, rateTo_2, rateTo_3, rateTo_4, rateTo_5, rateTo_6, rateTo_7;
    /**
     * Typed amount as text, with decimalSign as separator. It starts as "1" in onActivityCreated,
     * and addDigit never leaves it empty.
     */
    private final StringBuffer currencyFromStringBufferQuantity = new StringBuffer();
    /**
     * These values name the flag side in setDrawableToTextView. LEFT is also used as the keypad
     * page index of the pager.
     */
    private final int LEFT = 0, RIGHT = 1;
    private CurrenciesChoiceListDialogFragment currenciesChoiceListDialogFragment;
    /**
     * Set only at the end of a dataFetched call whose three tables were non-null. Until then the
     * choice dialog and the swap button only show a wait message, and dataRefreshed returns at
     * once.
     */
    private boolean dataAreFetched = false;
    private View viewOne, viewTwo, viewThree, viewFour, viewFive, viewSix, viewSeven, viewEight, viewNine, viewZero, viewBack;
    private TextView viewDecimal;
    private TextView viewFromCurrencyValue1, viewFromCurrencyValue2, viewFromCurrencyValue5, viewFromCurrencyValue10, viewFromCurrencyValue50,
            viewFromCurrencyValue100, viewFromCurrencyValue500, viewFromCurrencyValue1000;
    private TextView viewToCurrencyValue1, viewToCurrencyValue2, viewToCurrencyValue5, viewToCurrencyValue10, viewToCurrencyValue50,
            viewToCurrencyValue100, viewToCurrencyValue500, viewToCurrencyValue1000;
    private TextView viewTableFromCurrencyId, viewTableToCurrencyId;
    private TextView viewTableThreeFromCurrencyId;
    private TextView textViewCurrencyRateDateTime;
    private TextView viewFromCurrencyValue_0, viewFromCurrencyValue_1, viewFromCurrencyValue_2, viewFromCurrencyValue_3, viewFromCurrencyValue_4,
            viewFromCurrencyValue_5, viewFromCurrencyValue_6, viewFromCurrencyValue_7;
    private TextView viewToCurrencyValue_0, viewToCurrencyValue_1, viewToCurrencyValue_2, viewToCurrencyValue_3, viewToCurrencyValue_4,
            viewToCurrencyValue_5, viewToCurrencyValue_6, viewToCurrencyValue_7;
    /**
     * Tapping either amount view brings the pager back to the keypad page, 200 ms after the tap.
     * The null check covers a pager that has not been found.
     */
    private final View.OnClickListener pageChangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (pager != null) {
                pager.postDelayed(new Runnable() {
                    public void run() {
                        pager.setCurrentItem(LEFT);
                    }
                }, 200);

            }
        }
    };
    /**
     * Opens the choice dialog for one side. Taps on the from ID or from name choose LEFT; any
     * other view carrying this listener chooses RIGHT.
     */
    private final View.OnClickListener currencyChangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int keyToLoad = RIGHT;
            if (view == textViewFromCurrency || view == textViewFromCurrencyName || view == textViewFromCurrencyRate) {
                keyToLoad = LEFT;
            }

            if (dataAreFetched) {
                currenciesChoiceListDialogFragment = CurrenciesChoiceListDialogFragment.newInstance(currenciesIDsAray,
                        currenciesNamesAray, keyToLoad);
                // The target fragment and DIALOG_FRAGMENT let the dialog report back to this
                // fragment, through currencyChoosen or onActivityResult.
                currenciesChoiceListDialogFragment.setTargetFragment(MainActivityFragment.this, DIALOG_FRAGMENT);
                currenciesChoiceListDialogFragment.show(getActivity().getSupportFragmentManager(), "");
                currenciesChoiceListDialogFragment.setCancelable(true);
            } else {
                // Before the first full load there is no list to choose from, so a short toast
                // asks the user to wait.
                Context context = getActivity().getApplicationContext();
                CharSequence text = getString(resIdPleaseWaitString);
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
        }
    };
    protected ViewPager pager;
    private View layoutPage1, layoutPage2, layoutPage3;
    private LayoutInflater inflater;
    protected TTPagerAdapter pagerAdapter;
    private ProgressBar progressBar;
    private LinearLayout viewStockMarketHolder;
    private ImageView viewStockMarketIcon;
    private TextView viewStockMarketText;
    /**
     * Keeps the dot indicator and currentScreen in step with swipes; the scroll callbacks do
     * nothing.
     */
    protected final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pagePosition) {
            setActiveScreenIndex(pagePosition);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

    };
    private ImageView mainTTLogo;
    /**
     * False means the next key starts a new amount instead of editing the shown one. addDigit sets
     * it true after each key, and back to false after a pause longer than tresholdTime.
     */
    private boolean doneOnce = false;
    /**
     * Tokens that addDigit receives for back, long-press back and the decimal key. They differ
     * from the digit strings "0" to "9", so they cannot be taken for digits.
     */
    private final String BACK = "b", HOLD_BACK = "h_b", DECIMAL = "d";
    ImageView reloadDataImageView;
    /**
     * Time of the previous key press, in milliseconds since the epoch; -1 means no key has been
     * pressed yet.
     */
    private long previosInputTime = -1;
    /**
     * Pause in milliseconds after which the next key replaces the amount instead of extending it.
     */
    private long tresholdTime = 3000;
    /**
     * Package name that getIdentifier uses to look up flag resources by name.
     */
    private String packageName;

    /**
     * Resource ids filled by setResourceIds; most view lookups in this class go through them.
     */
    private int resIdLayout;
    private int resIdLayoutPage1;
    private int resIdLayoutPage2;
    private int resIdLayoutPage3;
    private int resId_id_headerTextView;
    private int resIdtextViewFromCurrency;
    private int resIdtextViewToCurrency;
    private int resIdtextViewFromCurrencyName;
    private int resIdtextViewToCurrencyName;
    private int resIdtextViewFromCurrencyRate;
    private int resIdtextViewToCurrencyRate;
    private int resIdtextViewCurrencyRateDateTime;
    private int resIdpager;
    private int resIdViewOne, resIdViewTwo, resIdViewThree, resIdViewFour, resIdViewFive, resIdViewSix, resIdViewSeven, resIdViewEight,
            resIdViewNine, resIdViewZero, resIdViewDecimal, resIdViewBack;
    private int resIdViewTableFromCurrencyId, resIdViewTableToCurrencyId;
    private int resIdViewTableThreeFromCurrencyId;
    private int resIdViewFromCurrencyValue1, resIdViewFromCurrencyValue2, resIdViewFromCurrencyValue5, resIdViewFromCurrencyValue10,
            resIdViewFromCurrencyValue50, resIdViewFromCurrencyValue100, resIdViewFromCurrencyValue500, resIdViewFromCurrencyValue1000;
    private int resIdViewToCurrencyValue1, resIdViewToCurrencyValue2, resIdViewToCurrencyValue5, resIdViewToCurrencyValue10,
            resIdViewToCurrencyValue50, resIdViewToCurrencyValue100, resIdViewToCurrencyValue500, resIdViewToCurrencyValue1000;
    private int resIdViewFromCurrencyValue_0, resIdViewToCurrencyValue_0, resIdViewFromCurrencyValue_1, resIdViewToCurrencyValue_1,
            resIdViewFromCurrencyValue_2, resIdViewToCurrencyValue_2, resIdViewFromCurrencyValue_3, resIdViewToCurrencyValue_3,
            resIdViewFromCurrencyValue_4, resIdViewToCurrencyValue_4, resIdViewFromCurrencyValue_5, resIdViewToCurrencyValue_5,
            resIdViewFromCurrencyValue_6, resIdViewToCurrencyValue_6, resIdViewFromCurrencyValue_7, resIdViewToCurrencyValue_7;
    private int resIdimageViewSwitchCurrencies;
    private int resIdStringTitle;
    private int resIdPleaseWaitString;
    protected int resId_id_ttLogo;
    protected int resId_id_status_indicator_red, resId_id_status_indicator_green;
    private int resId_id_tt_logo_imageView;
    protected int resId_id_marketProgressBar;
    private int resIdReloadData;

    /**
     * Copies the generated R ids into fields after the base class has set its own. onCreate calls
     * it before any layout is inflated, and it needs an attached activity to read the package
     * name.
     */
    @Override
    protected void setResourceIds() {
        super.setResourceIds();

        packageName = getActivity().getPackageName();

        resIdLayout = R.layout.tt_currency_calculator;
        resIdLayoutPage1 = R.layout.tt_currency_calculator_page_1;
        resIdLayoutPage2 = R.layout.tt_currency_calculator_page_2;
        resIdLayoutPage3 = R.layout.tt_currency_calculator_page_3;
        resId_id_headerTextView = R.id.tt_headerTextView;
        resIdtextViewFromCurrency = R.id.tt_textViewFromCurrency;
        resIdtextViewToCurrency = R.id.tt_textViewToCurrency;
        resIdtextViewFromCurrencyName = R.id.tt_textViewFromCurrencyName;
        resIdtextViewToCurrencyName = R.id.tt_textViewToCurrencyName;
        resIdtextViewFromCurrencyRate = R.id.tt_textViewFromCurrencyRate;
        resIdtextViewToCurrencyRate = R.id.tt_textViewToCurrencyRate;
        resIdtextViewCurrencyRateDateTime = R.id.tt_textViewCurrencyRateDateTime;
        resIdpager = R.id.tt_curency_calculator_pager;
        resIdViewOne = R.id.tt_calculator_one;
        resIdViewTwo = R.id.tt_calculator_two;
        resIdViewThree = R.id.tt_calculator_three;
        resIdViewFour = R.id.tt_calculator_four;
        resIdViewFive = R.id.tt_calculator_five;
        resIdViewSix = R.id.tt_calculator_six;
        resIdViewSeven = R.id.tt_calculator_seven;
        resIdViewEight = R.id.tt_calculator_eight;
        resIdViewNine = R.id.tt_calculator_nine;
        resIdViewZero = R.id.tt_calculator_zero;
        resIdViewDecimal = R.id.tt_calculator_decimal;
        resIdViewBack = R.id.tt_calculator_back;
        resIdViewTableFromCurrencyId = R.id.tt_textViewFromCurrencyId;
        resIdViewTableToCurrencyId = R.id.tt_textViewToCurrencyId;
        resIdViewTableThreeFromCurrencyId = R.id.tt_textViewThreeFromCurrencyId;
        resIdViewFromCurrencyValue1 = R.id.tt_textViewFromCurrencyValue1;
        resIdViewFromCurrencyValue2 = R.id.tt_textViewFromCurrencyValue2;
        resIdViewFromCurrencyValue5 = R.id.tt_textViewFromCurrencyValue5;
        resIdViewFromCurrencyValue10 = R.id.tt_textViewFromCurrencyValue10;
        resIdViewFromCurrencyValue50 = R.id.tt_textViewFromCurrencyValue50;
        resIdViewFromCurrencyValue100 = R.id.tt_textViewFromCurrencyValue100;
        resIdViewFromCurrencyValue500 = R.id.tt_textViewFromCurrencyValue500;
        resIdViewFromCurrencyValue1000 = R.id.tt_textViewFromCurrencyValue1000;
        resIdViewToCurrencyValue1 = R.id.tt_textViewToCurrencyValue1;
        resIdViewToCurrencyValue2 = R.id.tt_textViewToCurrencyValue2;
        resIdViewToCurrencyValue5 = R.id.tt_textViewToCurrencyValue5;
        resIdViewToCurrencyValue10 = R.id.tt_textViewToCurrencyValue10;
        resIdViewToCurrencyValue50 = R.id.tt_textViewToCurrencyValue50;
        resIdViewToCurrencyValue100 = R.id.tt_textViewToCurrencyValue100;
        resIdViewToCurrencyValue500 = R.id.tt_textViewToCurrencyValue500;
        resIdViewToCurrencyValue1000 = R.id.tt_textViewToCurrencyValue1000;
        resIdViewFromCurrencyValue_0 = R.id.tt_textViewFromCurrencyValue_0;
        resIdViewToCurrencyValue_0 = R.id.tt_textViewToCurrencyValue_0;
        resIdViewFromCurrencyValue_1 = R.id.tt_textViewFromCurrencyValue_1;
        resIdViewToCurrencyValue_1 = R.id.tt_textViewToCurrencyValue_1;
        resIdViewFromCurrencyValue_2 = R.id.tt_textViewFromCurrencyValue_2;
        resIdViewToCurrencyValue_2 = R.id.tt_textViewToCurrencyValue_2;
        resIdViewFromCurrencyValue_3 = R.id.tt_textViewFromCurrencyValue_3;
        resIdViewToCurrencyValue_3 = R.id.tt_textViewToCurrencyValue_3;
        resIdViewFromCurrencyValue_4 = R.id.tt_textViewFromCurrencyValue_4;
        resIdViewToCurrencyValue_4 = R.id.tt_textViewToCurrencyValue_4;
        resIdViewFromCurrencyValue_5 = R.id.tt_textViewFromCurrencyValue_5;
        resIdViewToCurrencyValue_5 = R.id.tt_textViewToCurrencyValue_5;
        resIdViewFromCurrencyValue_6 = R.id.tt_textViewFromCurrencyValue_6;
        resIdViewToCurrencyValue_6 = R.id.tt_textViewToCurrencyValue_6;
        resIdViewFromCurrencyValue_7 = R.id.tt_textViewFromCurrencyValue_7;
        resIdViewToCurrencyValue_7 = R.id.tt_textViewToCurrencyValue_7;

        resIdimageViewSwitchCurrencies = R.id.tt_imageViewSwitchCurrencies;

        resIdStringTitle = R.string.tt_currency_calculator;

        resIdPleaseWaitString = R.string.tt_pleasewait;

        resId_id_ttLogo = R.id.tt_ttlogo;
        resId_id_status_indicator_red = R.id.tt_status_indicator_red ;
        resId_id_status_indicator_green = R.id.tt_status_indicator_green ;

        resId_id_tt_logo_imageView = R.id.tt_logo_imageView;
        resId_id_marketProgressBar = R.id.tt_marketProgressBar;

        resIdReloadData = R.id.tt_reloadImageView;
    }

    /**
     * Builds the formatters once per fragment instance. The result formatter takes its symbols
     * from GlobalSettings' locale, while decimalSign comes from the default locale.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceIds();

        decimalFormatter = new DecimalFormat("0.0000#", new DecimalFormatSymbols(GlobalSettings.getCurrentLocaleSettings(getActivity().getApplicationContext())));
        integerFormatter = new DecimalFormat("0");
        decimalSign = String.valueOf((new DecimalFormatSymbols()).getDecimalSeparator());
    }

    /**
     * Inflates the screen and wires the header, currency views, swap button, pager and stock
     * market entries. No rates are drawn here; onActivityCreated does the first fill.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the page index written by onSaveInstanceState.
        if (savedInstanceState != null) {
            currentScreen = savedInstanceState.getInt("CurrentScreen");
        }

        // Kept for doThePagerTasks, which inflates the three pages with it.
        this.inflater = inflater;

        // The root view is also assigned to mainFragmentLayout.
        View currentView = mainFragmentLayout = inflater.inflate(resIdLayout, container, false);

        // ACTION BAR:
        showNavigationDrawer(currentView);
        TextView headerTextView = (TextView) currentView.findViewById(resId_id_headerTextView);
        headerTextView.setText(resIdStringTitle);

        // Converts 35 dp to pixels with rounding. At density 2.0 this is (int)(70 + 0.5) = 70 px;
        // at density 1.5 it is (int)(52.5 + 0.5) = 53 px.
        float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (35 * scale + 0.5f);
        headerTextView.setPadding(dpAsPixels, 0, 0, 0);

        // PART ONE:
        textViewFromCurrency = (TextView) currentView.findViewById(resIdtextViewFromCurrency);
        textViewToCurrency = (TextView) currentView.findViewById(resIdtextViewToCurrency);
        textViewFromCurrencyName = (TextView) currentView.findViewById(resIdtextViewFromCurrencyName);
        textViewToCurrencyName = (TextView) currentView.findViewById(resIdtextViewToCurrencyName);
        textViewFromCurrencyRate = (AutoFitTextView) currentView.findViewById(resIdtextViewFromCurrencyRate);
        textViewToCurrencyRate = (AutoFitTextView) currentView.findViewById(resIdtextViewToCurrencyRate);
        textViewFromCurrency.setOnClickListener(currencyChangeClickListener);
        textViewToCurrency.setOnClickListener(currencyChangeClickListener);
        textViewFromCurrencyName.setOnClickListener(currencyChangeClickListener);
        textViewToCurrencyName.setOnClickListener(currencyChangeClickListener);
        // Taps on the amounts bring back the keypad instead of opening the choice dialog.
        textViewFromCurrencyRate.setOnClickListener(pageChangeClickListener);
        textViewToCurrencyRate.setOnClickListener(pageChangeClickListener);
        textViewCurrencyRateDateTime = (TextView) currentView.findViewById(resIdtextViewCurrencyRateDateTime);

        switchCurrencies = currentView.findViewById(resIdimageViewSwitchCurrencies);
        switchCurrencies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A swap needs loaded tables. onCurrencyChanged then stores the swapped pair and
                // reads the rate for the reversed key, so "EURUSD" becomes "USDEUR".
                if (dataAreFetched) {
                    String temp = fromCurrencyID;
                    fromCurrencyID = toCurrencyID;
                    toCurrencyID = temp;
                    onCurrencyChanged();
                } else {
                    Context context = getActivity().getApplicationContext();
                    CharSequence text = getString(resIdPleaseWaitString);
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
            }
        });

        // PART TWO:
        pager = (ViewPager) currentView.findViewById(resIdpager);
        // Needs both the pager found above and the inflater stored earlier in this method.
        doThePagerTasks();

        View optionMenuTTLogo = currentView.findViewById(resId_id_ttLogo);
        optionMenuTTLogo.setOnClickListener(optionMenuTTLogoOnClickListener);

        // The holder, its icon and its text all open the same stock markets dialog.
        viewStockMarketHolder = (LinearLayout) currentView.findViewById(R.id.tt_stockMarket_holder);
        viewStockMarketHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStockMarketsDialog(view);
            }
        });
        viewStockMarketIcon = (ImageView) currentView.findViewById(R.id.tt_stockMarket_icon);
        viewStockMarketIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStockMarketsDialog(view);
            }
        });
        viewStockMarketText = (TextView) currentView.findViewById(R.id.tt_stockMarket_text);
        viewStockMarketText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStockMarketsDialog(view);
            }
        });

        // Built with the activity; the instance is not kept.
        new RateApp(getActivity());

        return currentView;

    }

    /**
     * The tapped view is not used.
     */
    private void openStockMarketsDialog(View view) {
        StockMarketsDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Runs after onCreateView, so the views exist. It sets the start amount, loads the stored pair
     * with its cached rate, draws that pair, then asks for data.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Start amount of 1, which the first draw converts at the cached rate.
        currencyFromStringBufferQuantity.append("1");

        readCurrenciesFromTo();
        fillBasicViews();

        requestData();
    }

    /**
     * A cancelled choice dialog keeps the pair but still runs onCurrencyChanged, which stores and
     * redraws it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == DIALOG_FRAGMENT) {
            if (resultCode == Activity.RESULT_CANCELED) {
                onCurrencyChanged();
            }
        }
    }

    /**
     * Applies a pick from the choice dialog. It dismisses the dialog created in
     * currencyChangeClickListener, so it must only follow that dialog being shown. Dismissal
     * allows state loss, so it works even after the state was saved.
     */
    public void currencyChoosen(String chosenCurrencyID, int leftOrRight) {
        currenciesChoiceListDialogFragment.dismissAllowingStateLoss();
        if (leftOrRight == CURRENCY_FROM) {
            fromCurrencyID = chosenCurrencyID;
        } else {
            toCurrencyID = chosenCurrencyID;
        }
        onCurrencyChanged();
    }

    /**
     * Shows the progress bar, runs SharedPrefferenceReader with this fragment, then starts the
     * list fetch with the cache request type.
     */
    private void requestData() {
        addProgressBar();

        SharedPrefferenceReader preferenceReader = new SharedPrefferenceReader(getActivity().getApplicationContext(), this);
        preferenceReader.read();
        BackgroundCurrencyListDataFetcherAsyncTask fetcher = new BackgroundCurrencyListDataFetcherAsyncTask(getActivity().getApplicationContext(), this,
                HttpDataServer.REQUEST_TYPE__CACHE);
        fetcher.execute();
    }

    /**
     * Spins the reload icon two full turns, from 720 to 0 degrees in 750 ms at constant speed,
     * while the pair fetcher runs for the selected pair.
     */
    private void refreshCurrentCurrencyPair() {
        RotateAnimation anim = new RotateAnimation(720.0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        final int duration = 750;
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());

        addProgressBar();
        BackgroundCurrencyPairDataFetcherAsyncTask pairFetcher = new BackgroundCurrencyPairDataFetcherAsyncTask(getActivity().getApplicationContext(),
                this, fromCurrencyID, toCurrencyID);
        pairFetcher.execute();

        reloadDataImageView.startAnimation(anim);
    }

    /**
     * Takes the full tables and rebuilds the ordered ID and name arrays with their two marker
     * slots. It then reads the pair rate and the eight list rates, and draws. The fields are
     * replaced even when a table is null, but nothing else happens in that case.
     */
    public void dataFetched(Hashtable<String, String> currencyNamesHash, Hashtable<String, String> currencyRatesHash,
                            Hashtable<String, String> currencyRatesDateTimeHash) {
        this.currencyNamesHash = currencyNamesHash;
        this.currencyRatesHash = currencyRatesHash;
        this.currencyRatesDateTimeHash = currencyRatesDateTimeHash;

        if (currencyNamesHash != null && currencyRatesHash != null && currencyRatesDateTimeHash != null) {
            // Hashtable key order is not defined, so the list is passed to
            // CurrencyOrderUtility.readCurrenciesOrder before the markers go in. A failure there
            // is printed and the list is used as it stands.
            Enumeration<String> elements = currencyNamesHash.keys();
            Vector<String> originalCurrenciesIDs = new Vector<String>();
            while (elements.hasMoreElements()) {
                originalCurrenciesIDs.addElement(elements.nextElement());
            }
            try {
                CurrencyOrderUtility.readCurrenciesOrder(originalCurrenciesIDs, getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Field 0 reserved for favorits !
            originalCurrenciesIDs.add(0, "0");
            // Vector.add at index 9 throws when the list holds fewer than nine entries, that is
            // fewer than eight currencies besides the "0" marker. The catch then leaves the list
            // without the "9" marker.
            try {
                //Field 9 reserved for others !
                originalCurrenciesIDs.add(9, "9");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Marker IDs are looked up in currencyNamesHash like any other ID; their names are
            // replaced just below.
            currenciesIDsAray = new String[originalCurrenciesIDs.size()];
            currenciesNamesAray = new String[originalCurrenciesIDs.size()];
            for (int i = 0; i < originalCurrenciesIDs.size(); i++) {
                String currencyID = originalCurrenciesIDs.elementAt(i);
                if (currencyID != null) {
                    String currencyName = currencyNamesHash.get(currencyID);
                    currenciesIDsAray[i] = currencyID;
                    currenciesNamesAray[i] = currencyName;
                }
            }

            // With fewer than ten slots, index 9 throws after slot 0 has been named, and the catch
            // keeps that name.
            try {
                currenciesNamesAray[0] = getActivity().getApplicationContext().getResources().getString(R.string.tt_favorites);
                currenciesNamesAray[9] = getActivity().getApplicationContext().getResources().getString(R.string.tt_others);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing key hands parseDouble a null, and the catch sets the rate to 0. Equal IDs
            // then override it to 1.
            try {
                rateDouble = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + toCurrencyID));
            } catch (Exception e) {
                rateDouble = 0;
            }
            if (fromCurrencyID.equals(toCurrencyID)) {
                rateDouble = 1;
            }
            // Rates from the source to list slots 1 to 8. A missing rate or a too-short array
            // leaves 0, which fillValutes shows as 0.0000.
            try {
                rateTo_0 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[1]));
            } catch (Exception e) {
                e.printStackTrace();
                rateTo_0 = 0;
            }
            try {
                rateTo_1 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[2]));
            } catch (Exception e) {
                e.printStackTrace();
                rateTo_1 = 0;
            }
            try {
                rateTo_2 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[3]));
            } catch (Exception e) {
                e.printStackTrace();
                rateTo_2 = 0;
            }
            try {
                rateTo_3 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[4]));
            } catch (Exception e) {
                e.printStackTrace();
                rateTo_3 = 0;
            }
            try {
                rateTo_4 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[5]));
            } catch (Exception e) {
                e.printStackTrace();
                rateTo_4 = 0;
            }
            try {
                rateTo_5 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[6]));
            } catch (Exception e) {
                e.printStackTrace();
                rateTo_5 = 0;
            }
            try {
                rateTo_6 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[7]));
            } catch (Exception e) {
                e.printStackTrace();
                rateTo_6 = 0;
            }
            try {
                rateTo_7 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[8]));
            } catch (Exception e) {
                e.printStackTrace();
                rateTo_7 = 0;
            }

            // The draw happens before the flag is raised, so this first fillDataViews runs while
            // dataAreFetched is still false.
            fillDataViews();
            dataAreFetched = true;
        }
    }

    /**
     * Called with one freshly fetched pair. Before dataFetched has filled the tables and
     * currenciesIDsAray, the screen is left as it is. Hashtable rejects null values, so a null
     * rate or rateDate throws here.
     */
    public void dataRefreshed(String fromID, String toID, String rate, String rateDate) {
        if (!dataAreFetched) {
            return;
        }
        //Update rate hashtables:
        currencyRatesHash.remove(fromID + toID);
        // Keys are built from the pair as given, which need not be the pair on screen.
        currencyRatesHash.put(fromID + toID, rate);
        currencyRatesDateTimeHash.remove(fromID + toID);
        currencyRatesDateTimeHash.put(fromID + toID, rateDate);

        //Update screen:
        try {
            // rateDouble takes the new rate even if fromID and toID differ from the selected pair.
            rateDouble = Double.parseDouble(rate);
        } catch (Exception e) {
            e.printStackTrace();
            rateDouble = 0;
        }
        if (fromID.equals(toID)) {
            rateDouble = 1;
        }

        try {
            // List rates are reread for fromID with no fallback to 1. fillValutes still shows the
            // typed amount for a row whose currency equals the selected source.
            rateTo_0 = Double.parseDouble(currencyRatesHash.get(fromID + currenciesIDsAray[1]));
        } catch (Exception e) {
            e.printStackTrace();
            rateTo_0 = 0;
        }
        try {
            rateTo_1 = Double.parseDouble(currencyRatesHash.get(fromID + currenciesIDsAray[2]));
        } catch (Exception e) {
            e.printStackTrace();
            rateTo_1 = 0;
        }
        try {
            rateTo_2 = Double.parseDouble(currencyRatesHash.get(fromID + currenciesIDsAray[3]));
        } catch (Exception e) {
            e.printStackTrace();
            rateTo_2 = 0;
        }
        try {
            rateTo_3 = Double.parseDouble(currencyRatesHash.get(fromID + currenciesIDsAray[4]));
        } catch (Exception e) {
            e.printStackTrace();
            rateTo_3 = 0;
        }
        try {
            rateTo_4 = Double.parseDouble(currencyRatesHash.get(fromID + currenciesIDsAray[5]));
        } catch (Exception e) {
            e.printStackTrace();
            rateTo_4 = 0;
        }
        try {
            rateTo_5 = Double.parseDouble(currencyRatesHash.get(fromID + currenciesIDsAray[6]));
        } catch (Exception e) {
            e.printStackTrace();
            rateTo_5 = 0;
        }
        try {
            rateTo_6 = Double.parseDouble(currencyRatesHash.get(fromID + currenciesIDsAray[7]));
        } catch (Exception e) {
            e.printStackTrace();
            rateTo_6 = 0;
        }
        try {
            rateTo_7 = Double.parseDouble(currencyRatesHash.get(fromID + currenciesIDsAray[8]));
        } catch (Exception e) {
            e.printStackTrace();
            rateTo_7 = 0;
        }

        fillDataViews();
    }

    /**
     * Stores the new pair, then recomputes every rate from the tables already held; no fetch is
     * started. With no list loaded it returns after saving, so the pair is stored but not redrawn.
     */
    private void onCurrencyChanged() {
        //Write new selection:
        writeCurrenciesFromToID();

        // Also guards currencyRatesHash, which dataFetched sets in the same pass as this array.
        if (currenciesIDsAray == null || currenciesIDsAray.length == 0) {
            return;
        }

        //Currencies hashtables are not refreshed !

        //Simulate new rates:
        if (fromCurrencyID.equals(toCurrencyID)) {
            rateDouble = 1;
        } else {
            //Read rates from the hashtable:
            String newRateFrom = currencyRatesHash.get(fromCurrencyID + toCurrencyID);
            // For EUR to USD this reads key "EURUSD". With no entry, parseDouble fails and the
            // rate becomes 0.
            try {
                rateDouble = Double.parseDouble(newRateFrom);
            } catch (Exception e) {
                rateDouble = 0;
            }
        }

        // The list rates are read for every source, also for one equal to the target.
        try {
            rateTo_0 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[1]));
        } catch (Exception e) {
            // A failed read for the source currency's own slot counts as rate 1, so that row shows
            // the typed amount itself.
            e.printStackTrace();
            if (fromCurrencyID.equals(currenciesIDsAray[1])) {
                rateTo_0 = 1;
            } else {
                rateTo_0 = 0;
            }
        }
        try {
            rateTo_1 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[2]));
        } catch (Exception e) {
            e.printStackTrace();
            if (fromCurrencyID.equals(currenciesIDsAray[2])) {
                rateTo_1 = 1;
            } else {
                rateTo_1 = 0;
            }
        }
        try {
            rateTo_2 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[3]));
        } catch (Exception e) {
            e.printStackTrace();
            if (fromCurrencyID.equals(currenciesIDsAray[3])) {
                rateTo_2 = 1;
            } else {
                rateTo_2 = 0;
            }
        }
        try {
            rateTo_3 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[4]));
        } catch (Exception e) {
            e.printStackTrace();
            if (fromCurrencyID.equals(currenciesIDsAray[4])) {
                rateTo_3 = 1;
            } else {
                rateTo_3 = 0;
            }
        }
        try {
            rateTo_4 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[5]));
        } catch (Exception e) {
            e.printStackTrace();
            if (fromCurrencyID.equals(currenciesIDsAray[5])) {
                rateTo_4 = 1;
            } else {
                rateTo_4 = 0;
            }
        }
        try {
            rateTo_5 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[6]));
        } catch (Exception e) {
            e.printStackTrace();
            if (fromCurrencyID.equals(currenciesIDsAray[6])) {
                rateTo_5 = 1;
            } else {
                rateTo_5 = 0;
            }
        }
        try {
            rateTo_6 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[7]));
        } catch (Exception e) {
            e.printStackTrace();
            if (fromCurrencyID.equals(currenciesIDsAray[7])) {
                rateTo_6 = 1;
            } else {
                rateTo_6 = 0;
            }
        }
        try {
            rateTo_7 = Double.parseDouble(currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[8]));
        } catch (Exception e) {
            e.printStackTrace();
            if (fromCurrencyID.equals(currenciesIDsAray[8])) {
                rateTo_7 = 1;
            } else {
                rateTo_7 = 0;
            }
        }

        // Update screen:
        fillBasicViews();
        // fillBasicViews updates the IDs and flags, and fillDataViews updates the names, amounts,
        // tables and time.
        fillDataViews();
    }

    /**
     * Registers the page listener and fills the adapter with the three pages in order. It then
     * finds the views inside each page, so the pages must be inflated before the find calls.
     */
    private void doThePagerTasks() {
        pager.setOnPageChangeListener(onPageChangeListener);

        pagerAdapter = new TTPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // Pages are inflated without a parent and handed to the adapter.
        layoutPage1 = inflater.inflate(resIdLayoutPage1, null, false);
        layoutPage2 = inflater.inflate(resIdLayoutPage2, null, false);
        layoutPage3 = inflater.inflate(resIdLayoutPage3, null, false);
        pagerAdapter.addPage(layoutPage1);
        pagerAdapter.addPage(layoutPage2);
        pagerAdapter.addPage(layoutPage3);
        findCalculatorViews();
        findTableViews();
        findValutesViews();
    }

    /**
     * Shows the dot image for pages 0, 1 and 2 on a black background. Any other index still
     * becomes currentScreen, but the image stays as it was. It reads the fragment view, so it must
     * run after onCreateView.
     */
    protected void setActiveScreenIndex(int pagePosition) {
        ImageView viewToFill = (ImageView) getView().findViewById(R.id.dotsNavigation);
        viewToFill.setBackgroundColor(Color.rgb(0, 0, 0));

        viewToFill.setVisibility(View.VISIBLE);
        switch (pagePosition) {
            case 0:
                viewToFill.setImageResource(R.drawable.tt_dots_1);
                break;
            case 1:
                viewToFill.setImageResource(R.drawable.tt_dots_2);
                break;
            case 2:
                viewToFill.setImageResource(R.drawable.tt_dots_3);
                break;
        }

        currentScreen = pagePosition;
    }

    /**
     * Loads the stored pair, defaulting to EUR and USD, and the last rate kept for it in the
     * "TTCurrencyConverterRates" preferences. This lets the amount convert before any fetch. With
     * no entry for "EURUSD", "0" gives 0, then 1, so the to field shows 1.0000 for an amount of 1.
     */
    private void readCurrenciesFromTo() {
        TTPreferenceManager prefs = TTPreferenceManager.getPreferences(getActivity().getApplicationContext());
        fromCurrencyID = prefs.getString(this.fromCurrencyKey, defaultFromCurrencyID);
        toCurrencyID = prefs.getString(this.toCurrencyKey, defaultToCurrencyID);
        if (fromCurrencyID.equals(toCurrencyID)) {
            rateDouble = 1;
        } else {
            SharedPreferences sPrefs = getActivity().getApplicationContext().getSharedPreferences("TTCurrencyConverterRates", Context.MODE_PRIVATE);
            String value = sPrefs.getString(fromCurrencyID + toCurrencyID, "0");
            try {
                rateDouble = Double.parseDouble(value);
            } catch (Exception e) {
                rateDouble = 0;
            }
        }
        // A missing, zero or unparsable cached rate falls back to 1.
        if (rateDouble == 0) {
            rateDouble = 1;
        }

        // Needs the formatters from onCreate and the amount views from onCreateView.
        setQuantities();

        // Clears the update time until fillDataViews sets it.
        if (textViewCurrencyRateDateTime != null) {
            textViewCurrencyRateDateTime.setText("");
        }
    }

    /**
     * Saves the pair through TTPreferenceManager. A failure is printed, and the pair then lives
     * only in memory.
     */
    private void writeCurrenciesFromToID() {
        try {
            TTPreferenceManager prefs = TTPreferenceManager.getPreferences(getActivity().getApplicationContext());
            prefs.putString(this.fromCurrencyKey, fromCurrencyID);
            prefs.putString(this.toCurrencyKey, toCurrencyID);
            prefs.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the progress bar, logo and reload button in the fragment view, sets their
     * listeners, and shows both currency IDs with flags. addProgressBar and removeProgressBar do
     * nothing until this method has found the progress bar.
     */
    private void fillBasicViews() {
        progressBar = (ProgressBar) getView().findViewById(resId_id_marketProgressBar);
        mainTTLogo = (ImageView) getView().findViewById(resId_id_tt_logo_imageView);

        // Until the rating flag is stored, the logo gets its image and the rating listener; after
        // that it opens the option menu.
        boolean ratingDone = TTPreferenceManager.getPreferences(getActivity().getApplicationContext()).
                getBoolean(RateApp.RATING_DONE_KEY, false);
        if (!ratingDone) {
            mainTTLogo.setImageResource(R.drawable.baha_logo_no_tagline);
            mainTTLogo.setOnClickListener(topTTLogoOnClickListener);
        } else {
            mainTTLogo.setOnClickListener(optionMenuTTLogoOnClickListener);
        }

        mainTTLogo.setVisibility(View.VISIBLE);

        reloadDataImageView = (ImageView) getView().findViewById(resIdReloadData);
        reloadDataImageView.setVisibility(View.VISIBLE);
        // The listener is attached after reloadDataImageView is set, so refreshCurrentCurrencyPair
        // always has a view to animate.
        reloadDataImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCurrentCurrencyPair();
            }
        });

        // Set currencies:
        textViewFromCurrency.setText(fromCurrencyID);
        textViewToCurrency.setText(toCurrencyID);

        setDrawableToTextView(textViewFromCurrency, fromCurrencyID, LEFT);
        setDrawableToTextView(textViewToCurrency, toCurrencyID, RIGHT);
    }

    /**
     * Finds the flag with two lookups. A string resource named after the currency ID holds a
     * drawable name, and that name is then looked up as a drawable. The icon goes on the left for
     * LEFT and on the right for RIGHT; any other value sets nothing.
     */
    public void setDrawableToTextView(TextView textView, String fromToID, int leftRight) {
        int idStringCountry = getResources().getIdentifier(fromToID, "string", packageName);

        // A blank image is kept when the ID has no string resource.
        Drawable icon = getResources().getDrawable(R.drawable.tt_empty_image);

        // 0 means no string resource was found for this currency
        if (idStringCountry != 0) {
            String flagDrawableName = getActivity().getString(idStringCountry);
            int idDrawable = getActivity().getResources().getIdentifier(flagDrawableName, "drawable", packageName);
            icon = getResources().getDrawable(idDrawable);
        }

        if (leftRight == LEFT) {
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }

        if (leftRight == RIGHT) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }
    }

    /**
     * Redraws the names, amounts, both tables and the update time from the held tables. It needs
     * dataFetched to have stored them, because the names and time tables are read without a null
     * check.
     */
    private void fillDataViews() {
        textViewFromCurrencyName.setText(currencyNamesHash.get(fromCurrencyID));
        textViewToCurrencyName.setText(currencyNamesHash.get(toCurrencyID));

        setQuantities();

        fillTable();
        // fillValutes throws when the amount text does not parse; the catch lets the update time
        // still be set.
        try {
            fillValutes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set date/time of update:
        String dateTime = currencyRatesDateTimeHash.get(fromCurrencyID + toCurrencyID);
        // The time is shown for the selected pair only. An unparsable value is shown raw, and a
        // missing one as a single space.
        if (dateTime != null) {
            try {
                Date datetimeDate = Formaters.parseISODateTimeString(dateTime);
                textViewCurrencyRateDateTime.setText(Formaters.formatToShortDateString(datetimeDate) + "   " +
                        Formaters.formatToTimeString(datetimeDate));
            } catch (Exception e) {
                e.printStackTrace();
                textViewCurrencyRateDateTime.setText(dateTime); // Just in case !
            }
        } else {
            textViewCurrencyRateDateTime.setText(" ");
        }
    }

    // PAGE 1

    private void findCalculatorViews() {
        // Finds the keypad keys on page one and routes each key to addDigit, with the decimal key
        // showing decimalSign. The method also finds the page two result views, which
        // findTableViews finds again.
        viewOne = layoutPage1.findViewById(resIdViewOne);
        viewTwo = layoutPage1.findViewById(resIdViewTwo);
        viewThree = layoutPage1.findViewById(resIdViewThree);
        viewFour = layoutPage1.findViewById(resIdViewFour);
        viewFive = layoutPage1.findViewById(resIdViewFive);
        viewSix = layoutPage1.findViewById(resIdViewSix);
        viewSeven = layoutPage1.findViewById(resIdViewSeven);
        viewEight = layoutPage1.findViewById(resIdViewEight);
        viewNine = layoutPage1.findViewById(resIdViewNine);
        viewZero = layoutPage1.findViewById(resIdViewZero);
        viewDecimal = (TextView) layoutPage1.findViewById(resIdViewDecimal);
        viewBack = layoutPage1.findViewById(resIdViewBack);
        viewDecimal.setText(decimalSign);

        viewOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDigit("1");
            }
        });
        viewTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDigit("2");
            }
        });
        viewThree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDigit("3");
            }
        });
        viewFour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDigit("4");
            }
        });
        viewFive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDigit("5");
            }
        });
        viewSix.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDigit("6");
            }
        });
        viewSeven.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDigit("7");
            }
        });
        viewEight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDigit("8");
            }
        });
        viewNine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDigit("9");
            }
        });
        viewZero.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDigit("0");
            }
        });
        viewDecimal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDigit(DECIMAL);
            }
        });
        viewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDigit(BACK);
            }
        });
        // A long press clears the whole amount. Returning true consumes the event, so no click
        // follows it.
        viewBack.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                addDigit(HOLD_BACK);
                return true;
            }
        });

        viewToCurrencyValue1 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue1);
        viewToCurrencyValue2 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue2);
        viewToCurrencyValue5 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue5);
        viewToCurrencyValue10 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue10);
        viewToCurrencyValue50 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue50);
        viewToCurrencyValue100 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue100);
        viewToCurrencyValue500 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue500);
        viewToCurrencyValue1000 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue1000);
    }

    /**
     * Edits the amount for one key, then redraws the amount pair and page three. The first key
     * after startup, or after a pause over tresholdTime, starts a new amount. Starting from "1": 5
     * gives "5", 0 gives "50", decimal gives "50.", back gives "50"; after a 4 s wait, 7 gives
     * "7".
     */
    private void addDigit(String digit) {
        long currentTime = new Date().getTime();
        if (previosInputTime != -1L) {
            if (currentTime - previosInputTime > tresholdTime) {
                this.doneOnce = false;
            }
        }
        previosInputTime = currentTime;

        // The buffer is cleared before the key is applied, so back or long back as a first key
        // leaves it empty, and it becomes "0" below.
        if (!doneOnce) {
            currencyFromStringBufferQuantity.delete(0, currencyFromStringBufferQuantity.length());
        }

        if (digit.equals(BACK)) {
            if (doneOnce) {
                currencyFromStringBufferQuantity.delete(currencyFromStringBufferQuantity.length() - 1, currencyFromStringBufferQuantity.length());
            }
        } else if (digit.equals(HOLD_BACK)) {
            if (doneOnce) {
                currencyFromStringBufferQuantity.delete(0, currencyFromStringBufferQuantity.length());
            }
        } else if (digit.equals(DECIMAL)) {
            // Decimal as a first key gives "0" plus the separator, such as "0."; later presses add
            // the separator at most once.
            if (!doneOnce) {
                currencyFromStringBufferQuantity.append("0");
                currencyFromStringBufferQuantity.append(decimalSign);
            } else {
                if (!currencyFromStringBufferQuantity.toString().contains(decimalSign)) {
                    currencyFromStringBufferQuantity.append(decimalSign);
                }
            }
        } else {
            // Replaces a lone zero, so "0" followed by 7 gives "7", not "07".
            if (currencyFromStringBufferQuantity.length() == 1 && currencyFromStringBufferQuantity.toString().equals("0")) {
                currencyFromStringBufferQuantity.delete(0, currencyFromStringBufferQuantity.length());
            }
            currencyFromStringBufferQuantity.append(digit);
        }

        // Keeps the text parseable, because empty text would make setQuantities throw.
        if (currencyFromStringBufferQuantity.length() == 0) {
            currencyFromStringBufferQuantity.append("0");
        }

        setQuantities();
        try {
            fillValutes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set last, so every later key edits this amount until the next long pause.
        doneOnce = true;
    }

    /**
     * Shows the typed text as it is, plus its product with rateDouble through decimalFormatter.
     * With separator "," and rate 1.1, "12,5" gives 13.75, shown as 13.7500. Unparsable text
     * throws NumberFormatException.
     */
    private void setQuantities() {
        String typedAmount = currencyFromStringBufferQuantity.toString();
        double fromValue = Double.parseDouble(typedAmount.replace(decimalSign, "."));
        textViewFromCurrencyRate.setText(typedAmount);
        double toValue = fromValue * rateDouble;
        textViewToCurrencyRate.setText(decimalFormatter.format(toValue));
    }

    //PAGE 2

    private void findTableViews() {
        // Finds the two ID headers of page two and its eight amount and result pairs.
        viewTableFromCurrencyId = (TextView) layoutPage2.findViewById(resIdViewTableFromCurrencyId);
        viewTableToCurrencyId = (TextView) layoutPage2.findViewById(resIdViewTableToCurrencyId);

        viewFromCurrencyValue1 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue1);
        viewFromCurrencyValue2 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue2);
        viewFromCurrencyValue5 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue5);
        viewFromCurrencyValue10 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue10);
        viewFromCurrencyValue50 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue50);
        viewFromCurrencyValue100 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue100);
        viewFromCurrencyValue500 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue500);
        viewFromCurrencyValue1000 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue1000);

        viewToCurrencyValue1 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue1);
        viewToCurrencyValue2 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue2);
        viewToCurrencyValue5 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue5);
        viewToCurrencyValue10 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue10);
        viewToCurrencyValue50 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue50);
        viewToCurrencyValue100 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue100);
        viewToCurrencyValue500 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue500);
        viewToCurrencyValue1000 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue1000);
    }

    /**
     * Fills page two with 1, 2, 5, 10, 50, 100, 500 and 1000 units of the source currency and
     * their conversions at rateDouble.
     */
    private void fillTable() {
        viewTableFromCurrencyId.setText(fromCurrencyID);
        viewTableToCurrencyId.setText(toCurrencyID);

        double multiplier = 1;
        // Rates between 0 and 0.01 scale every row by 1000. At rate 0.005 the first row reads 1000
        // and 5.0000 instead of 1 and 0.0050; a rate of exactly 0 keeps the multiplier at 1.
        if (rateDouble < 0.01 && rateDouble > 0) {
            multiplier = 1000;
        }

        viewFromCurrencyValue1.setText(integerFormatter.format(1 * multiplier));
        viewFromCurrencyValue2.setText(integerFormatter.format(2 * multiplier));
        viewFromCurrencyValue5.setText(integerFormatter.format(5 * multiplier));
        viewFromCurrencyValue10.setText(integerFormatter.format(10 * multiplier));
        viewFromCurrencyValue50.setText(integerFormatter.format(50 * multiplier));
        viewFromCurrencyValue100.setText(integerFormatter.format(100 * multiplier));
        viewFromCurrencyValue500.setText(integerFormatter.format(500 * multiplier));
        viewFromCurrencyValue1000.setText(integerFormatter.format(1000 * multiplier));

        viewToCurrencyValue1.setText(decimalFormatter.format(rateDouble * 1 * multiplier));
        viewToCurrencyValue2.setText(decimalFormatter.format(rateDouble * 2 * multiplier));
        viewToCurrencyValue5.setText(decimalFormatter.format(rateDouble * 5 * multiplier));
        viewToCurrencyValue10.setText(decimalFormatter.format(rateDouble * 10 * multiplier));
        viewToCurrencyValue50.setText(decimalFormatter.format(rateDouble * 50 * multiplier));
        viewToCurrencyValue100.setText(decimalFormatter.format(rateDouble * 100 * multiplier));
        viewToCurrencyValue500.setText(decimalFormatter.format(rateDouble * 500 * multiplier));
        viewToCurrencyValue1000.setText(decimalFormatter.format(rateDouble * 1000 * multiplier));
    }

    //PAGE 3

    private void findValutesViews() {
        // Finds the source ID header of page three and its eight ID and value rows. Row n shows
        // currenciesIDsAray[n + 1].
        viewTableThreeFromCurrencyId = (TextView) layoutPage3.findViewById(resIdViewTableThreeFromCurrencyId);

        viewFromCurrencyValue_0 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_0);
        viewToCurrencyValue_0 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_0);
        viewFromCurrencyValue_1 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_1);
        viewToCurrencyValue_1 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_1);
        viewFromCurrencyValue_2 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_2);
        viewToCurrencyValue_2 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_2);
        viewFromCurrencyValue_3 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_3);
        viewToCurrencyValue_3 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_3);
        viewFromCurrencyValue_4 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_4);
        viewToCurrencyValue_4 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_4);
        viewFromCurrencyValue_5 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_5);
        viewToCurrencyValue_5 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_5);
        viewFromCurrencyValue_6 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_6);
        viewToCurrencyValue_6 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_6);
        viewFromCurrencyValue_7 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_7);
        viewToCurrencyValue_7 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_7);
    }

    /**
     * Fills page three with the typed amount converted by rateTo_0 to rateTo_7. A row whose
     * currency equals the source shows the typed amount and sets its rate field to 1. Without a
     * loaded list, only the source ID header is set. It throws if the amount text does not parse,
     * and every caller catches that.
     */
    private void fillValutes() throws Exception {
        viewTableThreeFromCurrencyId.setText(fromCurrencyID);
        // For amount "100" and rateTo_0 of 0.9, row 0 shows 90.0000.
        double fromValue = Double.parseDouble(currencyFromStringBufferQuantity.toString().replace(decimalSign, "."));
        double oneValue, twoValue, threeValue, fourValue, fiveValue, sixValue, sevenValue, eightValue;

        if (currenciesIDsAray != null && currenciesIDsAray.length != 0) {
            if (rateTo_0 < 0.01 && rateTo_0 > 0) {
                oneValue = fromValue * rateTo_0;
            } else {
                oneValue = fromValue * rateTo_0;
            }
            // Row 0 shows slot 1, since slot 0 always holds the favourites marker.
            viewFromCurrencyValue_0.setText(currenciesIDsAray[1]);
            if (fromCurrencyID.equals(currenciesIDsAray[1])) {
                rateTo_0 = 1;
                oneValue = fromValue;
            }
            viewToCurrencyValue_0.setText(decimalFormatter.format(oneValue));

            if (rateTo_1 < 0.01 && rateTo_1 > 0) {
                twoValue = fromValue * rateTo_1;
            } else {
                twoValue = fromValue * rateTo_1;
            }
            viewFromCurrencyValue_1.setText(currenciesIDsAray[2]);
            if (fromCurrencyID.equals(currenciesIDsAray[2])) {
                rateTo_1 = 1;
                twoValue = fromValue;
            }
            viewToCurrencyValue_1.setText(decimalFormatter.format(twoValue));

            if (rateTo_2 < 0.01 && rateTo_2 > 0) {
                threeValue = fromValue * rateTo_2;
            } else {
                threeValue = fromValue * rateTo_2;
            }
            viewFromCurrencyValue_2.setText(currenciesIDsAray[3]);
            if (fromCurrencyID.equals(currenciesIDsAray[3])) {
                rateTo_2 = 1;
                threeValue = fromValue;
            }
            viewToCurrencyValue_2.setText(decimalFormatter.format(threeValue));

            if (rateTo_3 < 0.01 && rateTo_3 > 0) {
                fourValue = fromValue * rateTo_3;
            } else {
                fourValue = fromValue * rateTo_3;
            }
            viewFromCurrencyValue_3.setText(currenciesIDsAray[4]);
            if (fromCurrencyID.equals(currenciesIDsAray[4])) {
                rateTo_3 = 1;
                fourValue = fromValue;
            }
            viewToCurrencyValue_3.setText(decimalFormatter.format(fourValue));

            if (rateTo_4 < 0.01 && rateTo_4 > 0) {
                fiveValue = fromValue * rateTo_4;
            } else {
                fiveValue = fromValue * rateTo_4;
            }
            viewFromCurrencyValue_4.setText(currenciesIDsAray[5]);
            if (fromCurrencyID.equals(currenciesIDsAray[5])) {
                rateTo_4 = 1;
                fiveValue = fromValue;
            }
            viewToCurrencyValue_4.setText(decimalFormatter.format(fiveValue));

            if (rateTo_5 < 0.01 && rateTo_5 > 0) {
                sixValue = fromValue * rateTo_5;
            } else {
                sixValue = fromValue * rateTo_5;
            }
            viewFromCurrencyValue_5.setText(currenciesIDsAray[6]);
            if (fromCurrencyID.equals(currenciesIDsAray[6])) {
                rateTo_5 = 1;
                sixValue = fromValue;
            }
            viewToCurrencyValue_5.setText(decimalFormatter.format(sixValue));

            if (rateTo_6 < 0.01 && rateTo_6 > 0) {
                sevenValue = fromValue * rateTo_6;
            } else {
                sevenValue = fromValue * rateTo_6;
            }
            viewFromCurrencyValue_6.setText(currenciesIDsAray[7]);
            if (fromCurrencyID.equals(currenciesIDsAray[7])) {
                rateTo_6 = 1;
                sevenValue = fromValue;
            }
            viewToCurrencyValue_6.setText(decimalFormatter.format(sevenValue));

            if (rateTo_7 < 0.01 && rateTo_7 > 0) {
                eightValue = fromValue * rateTo_7;
            } else {
                eightValue = fromValue * rateTo_7;
            }
            viewFromCurrencyValue_7.setText(currenciesIDsAray[8]);
            if (fromCurrencyID.equals(currenciesIDsAray[8])) {
                rateTo_7 = 1;
                eightValue = fromValue;
            }
            viewToCurrencyValue_7.setText(decimalFormatter.format(eightValue));
        }
    }

    /**
     * Registers with the host activity; the cast throws ClassCastException if the host does not
     * implement IMarketFragmentHolder. Then it shows the current online state and reapplies the
     * page and logo.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((IMarketFragmentHolder) getActivity()).setStatusLineHolder(this);
        // The status is read at resume time, so the indicator is right even if no change was
        // pushed while the fragment was paused.
        setConnectionStatus(GlobalSettings.isOnline(getActivity().getApplicationContext()));
        resumeFragment();
    }

    /**
     * Returns the pager to the remembered page with a smooth scroll and redraws the dots. The logo
     * code needs mainTTLogo from fillBasicViews, which onActivityCreated ran before resume.
     */
    @Override
    public void resumeFragment() {
        if (pager != null) {
            pager.setCurrentItem(currentScreen, true);
            setActiveScreenIndex(currentScreen);
        }

        boolean ratingDone = TTPreferenceManager.getPreferences(getActivity().getApplicationContext()).
                getBoolean(RateApp.RATING_DONE_KEY, false);
        if (!ratingDone) {
            mainTTLogo.setImageResource(R.drawable.baha_logo_no_tagline);
            mainTTLogo.setOnClickListener(topTTLogoOnClickListener);
        } else {
            mainTTLogo.setImageResource(R.drawable.baha_logo_no_tagline);
            mainTTLogo.setOnClickListener(optionMenuTTLogoOnClickListener);
        }

        mainTTLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the page under the key that onCreateView reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("CurrentScreen", currentScreen);

    }

    /**
     * Shows one of the two connection indicators. INVISIBLE keeps the hidden indicator's space, so
     * the layout does not shift. Nothing happens without a view or without both indicators.
     */
    @Override
    public void setConnectionStatus(boolean isConnected) {
        if (getView() != null) {
            ImageView redConection = (ImageView) getView().findViewById(resId_id_status_indicator_red);
            ImageView greenConection = (ImageView) getView().findViewById(resId_id_status_indicator_green);

            if (redConection != null && greenConection != null) {
                if (isConnected) {
                    redConection.setVisibility(View.INVISIBLE);
                    greenConection.setVisibility(View.VISIBLE);
                }
                // status is disconnected
                else {
                    redConection.setVisibility(View.VISIBLE);
                    greenConection.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Both guards turn calls made before the view exists, or before fillBasicViews has found the
     * bar, into no-ops.
     */
    public void addProgressBar() {
        if (getView() == null) {
            return;
        }
        if (progressBar == null) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the bar while keeping its space, under the same guards as addProgressBar.
     */
    public void removeProgressBar() {
        if (getView() == null) {
            return;
        }
        if (progressBar == null) {
            return;
        }

        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Host side of the status line; onResume hands this fragment to it.
     */
    public interface IMarketFragmentHolder {
        public void setStatusLineHolder(IStatusLineHolder statusLineHolder);
    }

    /**
     * Callback with the same shape as currencyChoosen.
     */
    public interface ICurrencyFragmentHolder {
        public void currencyChoosen(String chosenCurrencyID, int leftOrRight);
    }
}
