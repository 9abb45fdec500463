/*
 * Provides a shared screen shell for subclasses: a toolbar, a navigation drawer with a testament
 * spinner and book list, drawer links to other screens, and an in-app purchase that turns ads off.
 * onCreate builds these in a fixed order: theme, content view, drawer widgets, then the subclass
 * fragment from createFragment placed in the content frame, then the first book list through
 * setupDrawerMenu. Changing the spinner reloads the list through loadBooks and saves the testament
 * in MyPreferences. The remove-ads link opens a BillingClient, and its purchase results arrive in
 * onPurchasesUpdated, which either acknowledges the purchase or goes straight to
 * disableAdsAndReload.
 */
package sylarex.com.bible.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import sylarex.com.bible.BuildConfig;
import sylarex.com.bible.Constants;
import sylarex.com.bible.DataTypes.Book;
import sylarex.com.bible.Database.DatabaseManager;
import sylarex.com.bible.MyPreferences;
import sylarex.com.bible.R;
import sylarex.com.bible.Utils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply only the content fragment, and they can use getSupportActionBar as soon as
 * super.onCreate returns, because the toolbar is installed there.
 */
public abstract class BaseActivity extends AppCompatActivity  implements PurchasesUpdatedListener {
    protected Fragment mFragment = null;
    protected DrawerLayout mDrawerLayout = null;

    protected ListView lvBooks;
    private ActionBarDrawerToggle mDrawerToggle;
    protected Spinner spTestament;
    protected BookArrayAdapter booksAdapter;
    protected TextView bSettings;
    private FirebaseAnalytics mFirebaseAnalytics;

    private final String TAG = "BaseActivity";
    /**
     * Counts spinner selection callbacks. The first one comes when the spinner is first laid out
     * with its restored selection, and it is ignored because setupDrawerMenu already loads that
     * testament.
     */
    protected int spinnerCheck = 0;
    protected ProgressWheel progressWheel;


    // billing
    protected BillingClient billingClient;

    /**
     * Product ids queried when the remove-ads link is tapped; onCreate fills it.
     */
    private ArrayList<String> skuList = new ArrayList<>();


    /**
     * Books currently shown in lvBooks. Each loadBooks call replaces it, and the item click
     * handler reads it by row position.
     */
    ArrayList<Book> books;


    protected LinearLayout layoutRemoveAds;
    protected TextView tvKeepReading;
    protected TextView tvFavorites;
    protected TextView tvShare;
    protected TextView tvRemoveAds;
    protected TextView tvHome;

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // inapp billing sku list
        skuList.add("remove_ads");

        // The theme is applied before setContentView, so the views inflated below use the dark
        // styles.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // dark mode?
        if (MyPreferences.isDarkMode())
            setTheme(R.style.ThemeDark);

        // set the statusbar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Status bar colouring only takes effect when the window draws the system bar
            // backgrounds and is not translucent, so the flags are changed before the colour is
            // set.
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        setContentView(R.layout.activity_base);



        progressWheel = findViewById(R.id.progressWheel);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        spTestament = findViewById(R.id.spTestaments);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.testamens_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTestament.setAdapter(adapter);

        int currentTestament = MyPreferences.getCurrentTestament();
        // The stored testament is 1-based and spinner positions are 0-based, so testament 2
        // selects position 1.
        spTestament.setSelection(currentTestament - 1);


        spTestament.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerCheck++;
                // Only user-driven changes reach this branch. Position 0 becomes testament 1,
                // position 1 becomes testament 2, and the same value is saved so the next onCreate
                // restores it.
                if (spinnerCheck > 1) {
                    loadBooks(position + 1);
               MyPreferences.setCurrentTestament(position + 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        RelativeLayout rlMenu = findViewById(R.id.rlMenu);

        rlMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the menu panel, so touches there do not
                // fall through to the views beneath it.
                return true;
            }
        });

        // The toggle ties the toolbar's navigation button to the drawer. Rebuilding the options
        // menu on open and close makes onCreateOptionsMenu run again.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };


        tvHome = findViewById(R.id.tvHome);
        tvHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), HomeActivity.class);
                // Each drawer link closes the drawer first, so the drawer is not left open when
                // the user comes back to this screen.
                mDrawerLayout.closeDrawer(Gravity.START);

                startActivity(i);
            }
        });

        bSettings = findViewById(R.id.bSettigns);
        bSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), PreferencesActivity.class);
                mDrawerLayout.closeDrawer(Gravity.START);

                startActivity(i);
            }
        });

        tvKeepReading = findViewById(R.id.tvKeepReadingText);
        tvKeepReading.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), HistoryActivity.class);
                mDrawerLayout.closeDrawer(Gravity.START);

                startActivity(i);


            }
        });


        tvFavorites = findViewById(R.id.tvFavoritesText);
        tvFavorites.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), FavoriteActivity.class);
                mDrawerLayout.closeDrawer(Gravity.START);

                startActivity(i);


            }
        });

        tvShare = findViewById(R.id.tvShareText);
        tvShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // build the text for sharing
                String intro = "";
                // If the string lookup throws, intro stays unset and only the store URL is shared.
                try {
                    intro = getBaseContext().getString(R.string.take_look);
                } catch (Exception ex) {
                }
                String textToShare = intro + BuildConfig.APP_STORE_URL;

                Utils.share(BaseActivity.this, textToShare);

                // firebase event for sharing
                Bundle bundle = new Bundle();
                // Logged to Firebase Analytics as a "share" event whose bundle identifies the
                // drawer link.
                bundle.putString("share", "EN");
                mFirebaseAnalytics.logEvent("share", bundle);
                mDrawerLayout.closeDrawer(Gravity.START);

            }
        });


        tvRemoveAds = findViewById(R.id.tvRemoveAdsText);
        tvRemoveAds.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mDrawerLayout.closeDrawers();
                // if is necessary to set up the pending purchases call
                billingClient = BillingClient.newBuilder(BaseActivity.this).enablePendingPurchases().setListener(BaseActivity.this).build();
                // The connection is asynchronous, and products can only be queried once setup
                // reports OK.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        // check the billing result
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // create the parameters for the query
                            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
                            // async query to get the list of products

                            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                                    // Only the first returned product is offered, and its billing
                                    // flow is launched over this activity.
                                    if ( (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && !skuDetailsList.isEmpty()){
                                        // using the first product
                                        SkuDetails skuDetails = skuDetailsList.get(0);
                                        // params for the billing flow
                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                                        billingClient.launchBillingFlow(BaseActivity.this, flowParams);
                                    } else {
                                        // An OK response with no products means the product id is
                                        // not available for sale. Any other code is reported by
                                        // Utils.printBillingResult.
                                        if (( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && skuDetailsList.isEmpty()){
                                            // there are no products to sell
                                            Utils.showMessage(BaseActivity.this, " no hay productos disponibles ");
                                        } else {
                                            Utils.printBillingResult(BaseActivity.this, billingResult.getResponseCode());
                                        }
                                    }
                                }
                            });
                        } else { //other code from BillingResponse
                            Utils.showMessage(BaseActivity.this, "Billing service connection error");
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        Utils.showMessage(BaseActivity.this, "billing service disconnected");
                    }
                });
            }});

        layoutRemoveAds = findViewById(R.id.layoutAdsMenu);
        // Once ads have been turned off, the remove-ads entry is hidden from the drawer.
        if (MyPreferences.areAdsDisabled()) {
            layoutRemoveAds.setVisibility(View.GONE);
        }
        lvBooks = findViewById(R.id.lvBooks);
        // syncState makes the toggle's indicator match the drawer's current open or closed state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        toolbar.setNavigationIcon(R.drawable.burger);
        getSupportActionBar().setHomeButtonEnabled(true);


        // The subclass hook runs only after the layout exists, because the fragment is placed into
        // content_frame.
        mFragment = createFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mFragment).commit();


        // Runs last because it needs the spinner's restored selection and the lvBooks view.
        setupDrawerMenu();
    }

    /**
     * Handles the result of the billing flow started from the remove-ads link.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.d(TAG, "purchase updated");

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Purchases in any state other than PURCHASED, such as pending ones, are skipped.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                    continue;
                // Only the first completed purchase is handled. An already acknowledged one
                // disables ads at once; otherwise acknowledgePurchase disables them once the
                // acknowledgement succeeds.
                if (purchase.isAcknowledged())
                    disableAdsAndReload();
                else
                    acknowledgePurchase(purchase.getPurchaseToken());
                break;
            }
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Utils.showMessage(this, getString(R.string.remove_ads_cancel));
        }

        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Utils.showMessage(this, getString(R.string.purchase_restored));
            disableAdsAndReload();
        }
        else {
            Utils.printBillingResult(BaseActivity.this, billingResult.getResponseCode());
        }
    }

    /**
     * The preference is saved before the restart, so every screen rebuilt afterwards sees ads as
     * disabled.
     */
    private void disableAdsAndReload()
    {
        MyPreferences.setAdsDisabled();
        // returns to home so ads are doesn't shown
        Intent i = new Intent(getBaseContext(), HomeActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task and leaves
        // HomeActivity as the only one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|
                Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    /**
     * Acknowledges a completed purchase through the client that ran the billing flow. Ads are
     * disabled only after an OK response.
     */
    private void acknowledgePurchase(String purchaseToken)
    {
        // A purchase is completed
        // Acknowledge it and disabled the ads
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {

            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // The connection is ended as soon as the acknowledgement answers, whether or not
                // it succeeded.
                billingClient.endConnection();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    disableAdsAndReload();
                } else {
                    Utils.printBillingResult(BaseActivity.this, billingResult.getResponseCode());
                }
            }
        };

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }


    /**
     * Loads the 1-based testament's books from the database into a new adapter and replaces both
     * the list and the click handler.
     */
    void loadBooks(int testament)
    {
        DatabaseManager db = new DatabaseManager(getBaseContext());
        books = db.getBookList(testament);
        booksAdapter = new BookArrayAdapter(getBaseContext(), books);
        lvBooks.setAdapter(booksAdapter);

        lvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The book id comes from the row view's tag, which BookArrayAdapter.getView sets.
                // The name comes from the books list at the same position.
                int bookId = (int) view.getTag();
                Intent i = new Intent(getBaseContext(), ViewBookActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                i.putExtra(Constants.PARAMETER_BOOK_ID, bookId);
                Book book = books.get(position);
                i.putExtra(Constants.PARAMETER_BOOK_NAME, book.getName());
                // Opening a book from the drawer always starts at chapter 1, verse 1.
                i.putExtra(Constants.PARAMETER_CHAPTER_ID, 1);
                i.putExtra(Constants.PARAMETER_VERSE_ID, 1);
                mDrawerLayout.closeDrawer(Gravity.START);

                startActivity(i);
            }
        });
    }

    void setupDrawerMenu()
    {
        // Converts the 0-based spinner position into a testament number; for example, position 0
        // loads testament 1.
        int testament = spTestament.getSelectedItemPosition();
        testament++;
        loadBooks(testament);

        Log.d(TAG, String.valueOf(books.size()));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.actionSearch)
        {
            // The search item starts SearchActivity and then still passes the item to the
            // superclass.
            Intent intent = new Intent(getBaseContext(), SearchActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        Utils.getColor(getBaseContext(), R.attr.secondaryTextColor);
        int searchItemColor =  getResources().getColor(R.color.colorWhite);
        final MenuItem menuItem = menu.findItem(R.id.actionSearch);
        // The search icon is drawn from the FontAwesome icon font in white at action bar size.
        IconDrawable icon = new IconDrawable(this, FontAwesomeIcons.fa_search).color(searchItemColor).actionBarSize();
        menuItem.setIcon(icon);

        return true;
    }

    /**
     * Binds each book's name into a row and stores the book id as the row's tag.
     */
    class BookArrayAdapter extends ArrayAdapter<Book> {

        public BookArrayAdapter(Context context, ArrayList<Book> books) {
            super(context, R.layout.item_book_name, books);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            Book book = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Recycled rows are reused; a new row is inflated only when none is offered.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_book_name, parent, false);
            }
            // Lookup view for data population
            TextView tvBookName = convertView.findViewById(R.id.tvBookName);
            tvBookName.setTag(book.getId());
            tvBookName.setText(book.getName());

            // the book id is read back from the tag when an item is clicked
            convertView.setTag(book.getId());
            // Return the completed view to render on screen
            return convertView;
        }
    }
}
