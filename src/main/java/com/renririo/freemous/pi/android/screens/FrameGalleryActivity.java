/*
 * Presents the featured, user and default frame sets as three tabs and lets the user pick a set,
 * add user frames by number and go back to the previous screen. Page positions 0, 1 and 2 map to
 * FEATURED, USER and DEFAULT through categoryForPage and pageForCategory, which must stay inverses
 * of each other. Switching tabs makes the first frame of the new set current in FrameManager,
 * toggles the add button and featured hint, and posts a FrameChangedEvent on the default EventBus.
 * Adding a frame goes from the input dialog, through a duplicate check in FrameCacher, to a
 * FrameFetchTask with a progress dialog and finally a preview where the user keeps or drops the
 * frame.
 */
package com.renririo.freemous.pi.android.screens;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.renririo.freemous.R;
import com.renririo.freemous.application.ports.featured.FrameGalleryListener;
import com.renririo.freemous.core.api.fetch.FetchOutcome;
import com.renririo.freemous.core.api.fetch.FrameCallback;
import com.renririo.freemous.application.ports.frames.FrameItem;
import com.renririo.freemous.application.ports.frames.FrameSet;
import com.renririo.freemous.core.editor.AvatarEditor;
import com.renririo.freemous.core.editor.EditState;
import com.renririo.freemous.core.frameset.Frameset;
import com.renririo.freemous.core.frameset.FramesetType;
import com.renririo.freemous.pi.android.core.FreemousApplication;
import com.renririo.freemous.client.app.adapter.FramesetPagerAdapter;
import com.renririo.freemous.cache.FeaturedTracker;
import com.renririo.freemous.cache.FrameCacher;
import com.renririo.freemous.cache.FrameManager;
import com.renririo.freemous.storage.LogcatLogger;
import com.renririo.freemous.sync.FrameFetchTask;

import de.greenrobot.event.EventBus;

public class FrameGalleryActivity extends AppCompatActivity implements FrameGalleryListener {

    /**
     * Holds the featured hint or the saved message so dismissSnackbar can close it. Snackbars from
     * showMessage are not stored here.
     */
    private Snackbar snackbar;

    /**
     * Replaced on each fetchFrame call and handed to that call's FrameFetchTask.
     */
    private FrameCallback fetchCallback;
    /**
     * Assigned before the fetch task starts, so the callback has a dialog to dismiss.
     */
    private MaterialDialog progressDialog;
    private FloatingActionButton addButton;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private Tracker tracker;
    private String screenName = "Frame Gallery";

    /////////////////
    /// NAVIGATION
    /////////////////

    private void openEditActivity() {

        Intent intent = new Intent(this, EditActivity.class);
        startActivity(intent);
        finish();
    }

    private void openMainActivity() {

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /////////////////
    /// HINTS
    /////////////////

    private void showSavedMessage() {

        // Closes any tracked snackbar first, so an indefinite featured hint does not remain once
        // this message appears.
        dismissSnackbar();
        snackbar = Snackbar.make(findViewById(R.id.primary_content), getString(R.string.user_avatar_saved_message), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    private void showFeaturedHint() {

        // FeaturedTracker decides whether the hint appears at all. Once shown, it stays until
        // dismissSnackbar runs on another tab selection or showSavedMessage replaces it.
        if (FeaturedTracker.getInstance().shouldShowHint()) {
            snackbar = Snackbar.make(findViewById(R.id.primary_content), getString(R.string.featured_user_frame_selected_hint), Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }
    }

    private void goBack() {

        // While an edit is in progress, the user returns to EditActivity, which reloads its images
        // from the editor session on resume. Otherwise MainActivity opens, and either way this
        // activity finishes.
        if (AvatarEditor.getInstance().getState() == EditState.IN_EDIT) {
            openEditActivity();
        } else {
            openMainActivity();
        }
    }

    private void updateAddButton() {
        // Only hides the button. For the USER set it keeps its current visibility, and
        // FrameTabSelectedListener shows it when that tab is selected.
        Frameset current = FrameManager.getInstance().getCurrentState().getFrameset();
        if (current.getType() != FramesetType.USER) {
            addButton.hide();
        }
    }

    private void dismissSnackbar() {

        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    ///////////////////////
    /// TABS / VIEW PAGER
    ///////////////////////

    private void selectCurrentTab() {
        // Reopens the tab of whichever set FrameManager holds as current, so a set chosen earlier
        // is shown again on return.
        Frameset current = FrameManager.getInstance().getCurrentState().getFrameset();
        int currentTab = pageForCategory(current.getType());
        viewPager.setCurrentItem(currentTab);
    }

    private void initAddButton() {
        addButton = findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddFrameDialog();
            }
        });
    }

    private void initViewPager() {

        FramesetPagerAdapter adapter = new FramesetPagerAdapter(getSupportFragmentManager(), this);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // FrameTabSelectedListener keeps the tab strip in step through its superclass and also
        // updates the current frame. The second listener only reports analytics.
        viewPager.addOnPageChangeListener(new FrameTabSelectedListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("frame gallery").setAction("changed frameset to " + categoryForPage(position).toString()).build());
            }

            @Override
            public void onPageSelected(int position) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("frame gallery").setAction("changed frameset to " + categoryForPage(position).toString()).build());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_arrow));
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    /////////////////////////////////
    /// NEW FRAME SELECTION DIALOG
    ///////////////////////////////

    private void showAddFrameDialog() {

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.material_dialog_input, null);
        final EditText input = dialogView.findViewById(R.id.et_input);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.enter_frame_number);
        builder.customView(dialogView, true);
        builder.positiveText(R.string.download);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                // Hides the keyboard before the text is read, so it does not stay open over the
                // snackbar or progress dialog that follows.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                String userInput = input.getText().toString();
                LogcatLogger.getInstance().info("User input: " + userInput);

                // Whitespace-only input counts as empty and shows the not-entered message. A
                // non-blank entry is used untrimmed for the cache check and the fetch, so " 42 "
                // is looked up as " 42 ".
                if (userInput.trim().length() > 0) {

                    // A frame already cached in the USER set is not fetched again, and the
                    // duplicate message is shown instead.
                    if (FrameCacher.getInstance().isCached(input.getText().toString(), FramesetType.USER)) {
                        showMessage(getString(R.string.duplicate_frame_message));
                    } else {
                        fetchFrame(input.getText().toString());
                    }
                } else {
                    showMessage(getString(R.string.frame_not_entered_message));
                }
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_gallery);
        initToolbar();
        initViewPager();
        initAddButton();

        tracker = ((FreemousApplication) getApplication()).getTracker();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow and the back key both go through goBack.
        if (id == android.R.id.home) {
            goBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with addListener in onPostResume, so onFeaturedUpdated only arrives while the
        // activity is resumed.
        FeaturedTracker.getInstance().removeListener(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Registered before refresh is called, so any update caused by that refresh reaches
        // onFeaturedUpdated.
        FeaturedTracker.getInstance().addListener(this);

        // Repeated on every resume, because the current set may have changed while another screen
        // was shown.
        selectCurrentTab();
        updateAddButton();

        FeaturedTracker.getInstance().refresh();

        if (FrameManager.getInstance().getCurrentState().getFrameset().getType() == FramesetType.FEATURED) {
            showFeaturedHint();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Positions other than 0 to 2 throw, so a pager with a fourth page would fail when that page
     * is selected.
     */
    private FramesetType categoryForPage(int position) {
        FramesetType category = null;

        if (position == 0) {
            category = FramesetType.FEATURED;
        } else if (position == 1) {
            category = FramesetType.USER;
        } else if (position == 2) {
            category = FramesetType.DEFAULT;
        } else {
            throw new IllegalStateException("Invalid page position. No equivalent set.");
        }

        return category;
    }

    /**
     * Extends the tab-sync listener so the tab indicator still follows swipes. On each selection
     * it also updates the current frame, the add button and the hint.
     */
    private class FrameTabSelectedListener extends TabLayout.TabLayoutOnPageChangeListener {

        FrameSet frameSet;

        public FrameTabSelectedListener(TabLayout tabLayout) {
            super(tabLayout);

            frameSet = FrameManager.getInstance();
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            FramesetType category = categoryForPage(position);
            Frameset frameset = frameSet.getFrameSet(category);

            // An empty set leaves FrameManager's current state unchanged, so the previously
            // current frame and set stay current.
            if (!frameset.isEmpty()) {
                // The first frame becomes current: selecting the default tab makes avatar 0 of the
                // default set the current frame.
                FrameItem frameItem = new FrameItem(frameset.getAvatarAt(0), frameset);
                frameSet.setCurrentState(frameItem);
            }

            if (category == FramesetType.USER) {
                addButton.show();
            } else {
                addButton.hide();
            }

            if (category == FramesetType.FEATURED) {
                FrameGalleryActivity.this.showFeaturedHint();
            } else {
                dismissSnackbar();
            }

            // Posted after the state change, so subscribers see the new current frame.
            EventBus.getDefault().post(new FrameChangedEvent());
        }
    }

    public static class FrameChangedEvent {
    }

    /**
     * Inverse of categoryForPage. A type without a tab throws IllegalStateException.
     */
    private int pageForCategory(FramesetType category) {
        int page = 0;

        if (category == FramesetType.FEATURED) {
            page = 0;
        } else if (category == FramesetType.USER) {
            page = 1;
        } else if (category == FramesetType.DEFAULT) {
            page = 2;
        } else {
            throw new IllegalStateException("Invalid page position. No equivalent set.");
        }

        return page;
    }

    @Override
    public void onFeaturedUpdated() {
        showSavedMessage();
    }

    private void showMessage(String message) {
        Snackbar.make(findViewById(R.id.primary_content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * GONE, unlike INVISIBLE, also frees the tab strip's layout space.
     */
    public void setTabsVisible(boolean visible) {
        if (visible) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    //////////////////////////////////////
    /// FRAME DOWNLOAD
    ///////////////////////////////////////

    private void fetchFrame(final String frameId) {

        fetchCallback = new FrameCallback() {
            @Override
            public void onFrameFetched(FetchOutcome outcome) {

                progressDialog.dismiss();

                if (outcome.isSuccess()) {
                    showFetchedFrame(outcome);
                } else {
                    showMessage(outcome.getError().toString());
                }
            }
        };

        final FrameFetchTask fetchTask = new FrameFetchTask(frameId, FramesetType.USER, fetchCallback);

        MaterialDialog.Builder progressDialogBuilder = new MaterialDialog.Builder(this);
        progressDialogBuilder.content(R.string.duplicate_frame_search);
        progressDialogBuilder.progress(true, 0);
        // With autoDismiss off, pressing cancel does not close the dialog; only the callback's
        // dismiss does. The non-cancelable settings stop the back key and outside taps from
        // closing it.
        progressDialogBuilder.autoDismiss(false);
        progressDialogBuilder.canceledOnTouchOutside(false);
        progressDialogBuilder.cancelable(false);
        progressDialogBuilder.negativeText(R.string.cancel);
        progressDialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                // The cancel message appears at once, while the dialog stays until the callback
                // dismisses it.
                fetchTask.cancel();
                showMessage(getString(R.string.frame_search_cancelled));
            }
        });

        progressDialog = progressDialogBuilder.show();
        fetchTask.execute();
    }

    private void showFetchedFrame(final FetchOutcome outcome) {

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_center_image, null);

        ImageView image = dialogView.findViewById(R.id.dialog_image);
        // The outcome's raw payload is Base64 text, decoded to image bytes and then to a bitmap
        // for the preview.
        byte[] frameData = Base64.decode(outcome.getRaw(), Base64.DEFAULT);
        image.setImageBitmap(BitmapFactory.decodeByteArray(frameData, 0, frameData.length));

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(FrameGalleryActivity.this);
        dialogBuilder.title(R.string.fetched_frame_prompt);
        dialogBuilder.customView(dialogView, true);
        dialogBuilder.cancelable(false);
        dialogBuilder.canceledOnTouchOutside(false);
        dialogBuilder.positiveText(R.string.keep_frame);
        dialogBuilder.negativeText(R.string.continue_answer);
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Only this choice stores the frame in FrameCacher. The negative button just
                // reports that the frame was discarded.
                FrameCacher.getInstance().cache(outcome);
                showMessage(getString(R.string.frame_saved_message));
            }
        });
        dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                showMessage(getString(R.string.frame_discarded_message));
            }
        });
        dialogBuilder.show();
    }
}
