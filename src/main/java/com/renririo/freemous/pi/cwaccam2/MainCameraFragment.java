/*
 * Runs the camera screen on top of the cwac-cam2 CameraFragment: it inflates the layout, binds
 * buttons, two menu panels, a zoom bar and a frame slider, and drives the camera controller for
 * capture, flash and camera switching. Capture starts disabled when the view is built and is
 * enabled when the controller's OpenedEvent reports success; it is disabled again while a picture
 * is taken or the camera is switched. The two reveal-animated panels are tracked by the
 * mainMenuHidden and cameraMenuHidden flags, which toggleMenu and handleBackPress read and change.
 * Buttons that leave the screen end the activity through finishWithRequest with a request string,
 * and most actions send an analytics event.
 */
package com.renririo.freemous.pi.cwaccam2;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.commonsware.cwac.cam2.CameraController;
import com.commonsware.cwac.cam2.CameraEngine;
import com.commonsware.cwac.cam2.CameraFragment;
import com.commonsware.cwac.cam2.CameraView;
import com.commonsware.cwac.cam2.FlashMode;
import com.commonsware.cwac.cam2.PictureTransaction;
import com.commonsware.cwac.cam2.ZoomStyle;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.renririo.freemous.R;
import com.renririo.freemous.application.ports.featured.FrameGalleryListener;
import com.renririo.freemous.core.editor.AvatarEditor;
import com.renririo.freemous.core.editor.EditState;
import com.renririo.freemous.client.app.adapter.SliderAdapter;
import com.renririo.freemous.cache.FeaturedTracker;
import com.renririo.freemous.pi.android.core.FreemousApplication;
import com.renririo.freemous.pi.android.slider.FrameSlider;
import com.renririo.freemous.pi.android.slider.FramePageListener;
import com.renririo.freemous.storage.LogcatLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import e.a.a.b_2;
import e.a.a.d_2;

/**
 * Main UI fragment for camera. Uses material components.
 */
public class MainCameraFragment extends CameraFragment implements FrameGalleryListener, CameraFragmentHost {

    /**
     * Obtained from the application in onCreate and used by every analytics send, including the
     * one in onStart, so it is set before the view is built.
     */
    private Tracker analyticsTracker;

    /**
     * Holds the camera preview views; its first child comes from the layout and prepController
     * appends one more CameraView for each additional camera.
     */
    private ViewGroup previewContainer;
    /**
     * Made visible on camera switch and shutdown, and set to GONE by the OpenedEvent handler when
     * a camera opens without error.
     */
    private ProgressBar progressBar;

    /**
     * Shutter button, enabled and disabled together with cameraControlsButton through
     * setCaptureEnabled.
     */
    private FloatingActionButton captureButton;
    private MaterialRippleLayout loadPhotoButton;
    private MaterialRippleLayout frameGalleryButton;
    private MaterialRippleLayout menuButton;

    /**
     * Main-menu entries; each first toggles the main menu and then finishes the activity with its
     * own request string.
     */
    private MaterialRippleLayout avatarButton;
    private MaterialRippleLayout helpButton;
    private MaterialRippleLayout aboutButton;

    /**
     * The two reveal-animated panels; onViewCreated hides both, and toggleMenu keeps their
     * visibility in step with mainMenuHidden and cameraMenuHidden.
     */
    private View mainMenuPanel;
    private View cameraMenuPanel;
    /**
     * Back buttons for the panels; toggleMenu makes each visible when its panel opens and sets it
     * GONE when the panel closes.
     */
    private View mainMenuBackButton;
    private View cameraMenuBackButton;

    /**
     * Opens the camera controls panel; it shares the shutter's enabled state, so the controls
     * cannot be opened while capture is disabled.
     */
    private FloatingActionButton cameraControlsButton;
    private MaterialRippleLayout switchCameraButton;
    /**
     * Flash toggle and its icon; the two drawables are loaded once in bindViews and swapped after
     * each toggle to match flashMode.
     */
    private MaterialRippleLayout flashButton;
    private ImageView           flashIcon;
    private Drawable            flashOnDrawable;
    private Drawable            flashOffDrawable;

    /**
     * Zoom controls, shown only when the opened camera supports zoom; the seek bar's progress
     * value is passed to the controller as the zoom level.
     */
    private ViewGroup zoomContainer;
    private SeekBar               zoomSeekBar;

    /**
     * Supplies frames to the slider; it is also read by FramePageListener and the hint listener,
     * and its subscription is renewed in onStart and dropped in onStop.
     */
    private SliderAdapter frameAdapter;

    /**
     * Arrow hints beside the slider, shown or hidden by a page-change listener depending on
     * whether the new position is the first, the last or the only one.
     */
    private View leftHint;
    private View rightHint;
    /**
     * Paged frame carousel set up in initFrameSlider and scrolled to the adapter's current frame
     * on each resume.
     */
    private FrameSlider frameSlider;

    // Menus that can be toggled
    private enum MenuType {
        MAIN, CAMERA_CONTROLS
    }

    /**
     * Zooms only on user drags: when setZoom returns true the seek bar is disabled, and the
     * SmoothZoomCompletedEvent handler enables it again, so the user cannot drag again until that
     * event arrives.
     */
    private SeekBar.OnSeekBarChangeListener zoomListener=
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    if (fromUser && getController().setZoom(progress)) {
                        seekBar.setEnabled(false);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // ignore
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // ignore
                }
            };

    /**
     * Starts OFF and alternates between OFF and ALWAYS on each flash button press; only this
     * single mode is handed to the engine as the preferred one.
     */
    private FlashMode flashMode = FlashMode.OFF;

    /**
     * Both menus start hidden, matching the INVISIBLE panels set in onViewCreated; only toggleMenu
     * changes these flags.
     */
    private boolean mainMenuHidden = true;
    private boolean cameraMenuHidden = true;

    /**
     * Gives the controller one CameraView per camera: the layout's existing child serves the first
     * camera and each further camera gets a new invisible view added to previewContainer. With two
     * cameras the loop runs once, for i=1, so the list handed to setCameraViews holds two views.
     * Mirroring is turned off on every view.
     */
    private void prepController() {
        List<CameraView> previews=new LinkedList<>();
        CameraView firstHalf = (CameraView)previewContainer.getChildAt(0);
        firstHalf.setMirror(false);
        previews.add(firstHalf);

        for (int i=1; i<getController().getNumberOfCameras(); i++) {
            CameraView cv = new CameraView(getActivity());
            cv.setVisibility(View.INVISIBLE);
            cv.setMirror(false);
            previewContainer.addView(cv);
            previews.add(cv);
        }

        getController().setCameraViews(previews);
    }

    /**
     * Builds a picture request that writes to the output Uri stored by newInstance, passing its
     * updateMediaStore flag; with a null output no destination is set on the builder. Capture is
     * disabled before the request is sent so the shutter cannot be pressed again meanwhile.
     */
    private void takePicture() {
        PictureTransaction.Builder builder = null;

        Uri output=getArguments().getParcelable("output");

        builder = new PictureTransaction.Builder();

        if (output!=null) {
            builder.toUri(getActivity(), output,
                    getArguments().getBoolean("updateMediaStore",
                            false));
        }

        setCaptureEnabled(false);
        getController().takePicture(builder.build());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast expects the host application to be a FreemousApplication; the tracker fetched
        // here is used from onCreateView and onStart onward.
        FreemousApplication application = (FreemousApplication) getActivity().getApplication();
        analyticsTracker = application.getTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass result is discarded; this fragment inflates its own layout and returns
        // that instead.
        super.onCreateView(inflater, container, savedInstanceState);

        View cameraView = inflater.inflate(R.layout.activity_cameracwac, container, false);
        // bindViews must run first because the following bind and init calls use the view fields
        // it fills in.
        bindViews(cameraView);
        bindMenuBackButtons();
        bindMainButtons();
        initFrameSlider(cameraView);
        // onHiddenChanged enables capture here because captureButton is already bound, but the
        // next line disables it again, so capture starts disabled and the OpenedEvent handler
        // enables it when the camera opens.
        onHiddenChanged(false);
        this.setCaptureEnabled(false);
        // If the controller already reports cameras the previews are set up now; otherwise the
        // ControllerReadyEvent handler sets them up when the controller becomes ready.
        if (getController() != null && getController().getNumberOfCameras() > 0) {
            prepController();
        }

        return(cameraView);
    }

    /**
     * Screen name sent to analytics with a screen-view hit in each onStart.
     */
    private String screenName = "Main (cwacfrag)";

    @Override
    public void onEventMainThread(CameraController.ControllerReadyEvent event) {
        super.onEventMainThread(event);
        // Events for another controller are ignored, so previews are only set up for this
        // fragment's own controller.
        if (event.isEventForController(getController())) {
            prepController();
        }
    }

    /**
     * Re-enables capture on any hidden-state change, whether hiding or showing; the null check
     * skips this before bindViews has run.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (this.captureButton != null) {
            this.setCaptureEnabled(true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Keeps the slider on the adapter's current frame each time the fragment resumes.
        this.frameSlider.scrollToPosition(this.frameAdapter.indexOfCurrent());

        // A discarded draft that the editor has not yet had acknowledged is reported with a
        // snackbar and then acknowledged on the editor.
        if (AvatarEditor.getInstance().getState() == EditState.DISCARDED_NOT_ACKNOWLEDGED) {
            showSnackbar(getString(R.string.photo_draft_discarded));
            AvatarEditor.getInstance().acknowledge();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        analyticsTracker.setScreenName(screenName);
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Resubscribes the adapter and registers for featured updates; onStop undoes both, so
        // these calls must stay paired.
        this.frameAdapter.reloadSubscription();
        FeaturedTracker.getInstance().addListener(this);
    }

    @Override
    public void onStop(){
        super.onStop();

        this.frameAdapter.unsubscribe();
        FeaturedTracker.getInstance().removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both panels start invisible so the first toggleMenu call for each takes the show path,
        // in line with both hidden flags starting true.
        mainMenuPanel.setVisibility(View.INVISIBLE);
        cameraMenuPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void shutdown() {
        super.shutdown();

        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Every featured update notice from FeaturedTracker is shown as the featured network error
     * snackbar; this fragment is registered for it only between onStart and onStop.
     */
    @Override
    public void onFeaturedUpdated() {
        showSnackbar(getString(R.string.featured_network_error));
    }

    /**
     * Wires every main, menu and camera-control button; each handler performs its action and then
     * sends one analytics event with a category and an action. Buttons for the avatar gallery,
     * help and about first toggle the main menu and then finish the activity with their request.
     */
    private void bindMainButtons(){
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("camera")
                        .setAction("captured photo")
                        .build());
            }
        });

        loadPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the activity and hands LOAD_PHOTO back to the caller; the analytics event
                // is still sent afterwards because finish does not stop this handler from running
                // on.
                finishWithRequest("LOAD_PHOTO");
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("camera")
                        .setAction("loaded photo")
                        .build());
            }
        });

        frameGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithRequest("OPEN_FRAMEGAL");
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("frame")
                        .setAction("opened Frame Gallery")
                        .build());
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(MenuType.MAIN);
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("menu")
                        .setAction("opened main menu")
                        .build());
            }
        });

        avatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(MenuType.MAIN);
                finishWithRequest("OPEN_AVAGAL");
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("avatar")
                        .setAction("opened avatar gallery")
                        .build());
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(MenuType.MAIN);
                finishWithRequest("OPEN_HELP");
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("help")
                        .setAction("opened help menu")
                        .build());
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(MenuType.MAIN);
                finishWithRequest("OPEN_ABOUT");
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("about")
                        .setAction("opened about screen")
                        .build());
            }
        });

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible progress bar and disabled capture cover the camera switch; the
                // OpenedEvent handler hides the bar and re-enables capture when the new camera
                // opens.
                progressBar.setVisibility(View.VISIBLE);
                setCaptureEnabled(false);

                // A failure is reported to the controller with a fixed error code and logged as a
                // warning rather than propagating out of the click handler.
                try{
                    getController().switchCamera();
                } catch ( Exception e) {
                    getController().postError(
                            3495,
                            e);
                    LogcatLogger.getInstance().warn("Exception switching camera. " + e.getMessage());
                }
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("camera")
                        .setAction("switched camera")
                        .build());
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                try{
                    // Flash is changed by restarting the controller: stop, flip flashMode, set it
                    // as the only preferred mode, then start. For example, from OFF the list holds
                    // just ALWAYS and the icon becomes the flash-on drawable.
                    getController().stop();

                    if ( flashMode == FlashMode.ALWAYS){
                        flashMode = FlashMode.OFF;
                    } else {
                        flashMode = FlashMode.ALWAYS;
                    }

                    List<FlashMode> flashList = new ArrayList<>();
                    flashList.add(flashMode);
                    getController().getEngine().setPreferredFlashModes(flashList);

                    getController()
                            .start();

                    // The icon is set inside the try after start, so it only changes when the
                    // restart raised no exception.
                    if ( flashMode == FlashMode.ALWAYS){
                        flashIcon.setImageDrawable(flashOnDrawable);
                    } else {
                        flashIcon.setImageDrawable(flashOffDrawable);
                    }

                } catch ( Exception e) {
                    e.printStackTrace();
                }
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("camera")
                        .setAction("toggled flash")
                        .build());
            }});

        cameraControlsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(MenuType.CAMERA_CONTROLS);
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("menu")
                        .setAction("opened camera controls")
                        .build());
            }
        });
    }

    /**
     * Back buttons close their panel through toggleMenu, the same path the menu buttons and
     * handleBackPress use.
     */
    private void bindMenuBackButtons() {
        mainMenuBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(MenuType.MAIN);
            }
        });

        cameraMenuBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(MenuType.CAMERA_CONTROLS);
            }
        });
    }

    @Override
    public void onEventMainThread(CameraEngine.OpenedEvent event) {
        // A successful open hides the progress bar, enables capture and shows the zoom bar with
        // its listener only if the camera supports zoom; a failed open is logged, posted to the
        // controller with a fixed error code, and ends the activity.
        if (event.exception == null) {
            progressBar.setVisibility(View.GONE);
            setCaptureEnabled(true);

            if (getController().supportsZoom()) {
                zoomContainer.setVisibility(View.VISIBLE);
                zoomSeekBar.setVisibility(View.VISIBLE);
                zoomSeekBar.setOnSeekBarChangeListener(zoomListener);
            } else {
                zoomContainer.setVisibility(View.GONE);
                zoomSeekBar.setVisibility(View.GONE);
            }
        } else {
            LogcatLogger.getInstance().warn("Camera onEventMainThread CameraEngineOpened exeption. ");
            getController().postError(3491, event.exception);
            getActivity().finish();
        }
    }

    /**
     * newInstance - create new MainCameraFragment for CWACC2 and set arguments.
     * @param output outputUri picture
     * @param updateMediaStore whether to update the media store
     * @param quality quality limit
     * @param zoomStyle zoom style
     * @return new MainCameraFragment with arguments.
     */
    @NonNull
    public static MainCameraFragment newInstance(@Nullable Uri output,
                                             boolean updateMediaStore,
                                             int quality, ZoomStyle zoomStyle) {
        MainCameraFragment result = new MainCameraFragment();
        Bundle args = new Bundle();

        // takePicture reads output and updateMediaStore back from these arguments; isVideo is
        // always false because this fragment only takes pictures.
        args.putParcelable("output", output);
        args.putBoolean("updateMediaStore", updateMediaStore);
        args.putInt("quality", quality);
        args.putBoolean("isVideo", false);
        args.putSerializable("zoomStyle", zoomStyle);

        result.setArguments(args);

        return(result);
    }

    /**
     * initFrameSlider inits the frame slider with adapter, listeners and hints.
     * @param cameraView camera view
     */
    private void initFrameSlider(View cameraView) {
        frameSlider = cameraView.findViewById(R.id.frame_slider);
        // A horizontal LinearLayoutManager lays the frames out side by side for paging.
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.frameSlider.setLayoutManager(layoutManager);
        this.frameSlider.setHasFixedSize(false);
        // The adapter is created here, so onStart, onResume and onStop rely on onCreateView having
        // run first.
        this.frameAdapter = new SliderAdapter(getActivity());
        this.frameSlider.setAdapter(this.frameAdapter
        );

        // Three page-change listeners are passed to the slider: one updates the current frame
        // through FramePageListener, one sets the hint arrows, and one sends an analytics event.
        this.frameSlider.a(new FramePageListener(this.frameAdapter));
        this.frameSlider.a(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void a(int from, int to) {
                // Hint rules for the new position: a single frame hides both arrows, the last
                // shows only the left arrow, the first shows only the right, and any middle
                // position shows both; isLast is checked before isFirst.
                if (frameAdapter.isSingle()){
                    leftHint.setVisibility(View.INVISIBLE);
                    rightHint.setVisibility(View.INVISIBLE);
                }
                else if (frameAdapter.isLast(to)){
                    leftHint.setVisibility(View.VISIBLE);
                    rightHint.setVisibility(View.INVISIBLE);
                }
                else if(frameAdapter.isFirst(to)) {
                    leftHint.setVisibility(View.INVISIBLE);
                    rightHint.setVisibility(View.VISIBLE);
                }
                else{
                    leftHint.setVisibility(View.VISIBLE);
                    rightHint.setVisibility(View.VISIBLE);
                }
            }
        });

        this.frameSlider.a(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void a(int from, int to) {
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("frame")
                        .setAction("change current frame with frame slider")
                        .build());
            }
        });
    }

    /**
     * Looks up every view field from the inflated layout and loads both flash drawables once; it
     * must run before any method that touches these fields, which is why onCreateView calls it
     * first.
     */
    private void bindViews(View cameraView){
        previewContainer = cameraView.findViewById(R.id.previewContainer);
        progressBar = cameraView.findViewById(R.id.cameraProgressBar);

        captureButton = cameraView.findViewById(R.id.camera_action);
        loadPhotoButton = cameraView.findViewById(R.id.load_photo_button);
        frameGalleryButton = cameraView.findViewById(R.id.frame_gallery_button);
        menuButton = cameraView.findViewById(R.id.menu_button);

        avatarButton = cameraView.findViewById(R.id.avatar_button);
        helpButton = cameraView.findViewById(R.id.help_button);
        aboutButton = cameraView.findViewById(R.id.about_button);

        mainMenuPanel = cameraView.findViewById(R.id.main_menu_panel);
        cameraMenuPanel = cameraView.findViewById(R.id.camera_controls_panel);

        mainMenuBackButton = cameraView.findViewById(R.id.main_back_button);
        cameraMenuBackButton = cameraView.findViewById(R.id.camera_controls_back_button);


        cameraControlsButton = cameraView.findViewById(R.id.camera_controls_action);
        flashButton = cameraView.findViewById(R.id.flash_toggle_button);
        zoomContainer = cameraView.findViewById(R.id.zoomContainer);
        zoomSeekBar = cameraView.findViewById(R.id.zoom);
        switchCameraButton = cameraView.findViewById(R.id.switch_camera_button);

        this.leftHint = cameraView.findViewById(R.id.left_hint);
        this.rightHint = cameraView.findViewById(R.id.right_hint);

        flashIcon = cameraView.findViewById(R.id.flash_toggle_icon);
        flashOnDrawable = ContextCompat.getDrawable(getActivity(),
                R.drawable.ic_flash_on_white_24dp);
        flashOffDrawable = ContextCompat.getDrawable(getActivity(),
                R.drawable.ic_flash_off_white_24dp);
    }


    @Override
    public void onEventMainThread(CameraEngine.SmoothZoomCompletedEvent event) {
        super.onEventMainThread(event);

        // Re-enables the seek bar that the zoom listener disabled when setZoom accepted a request.
        zoomSeekBar.setEnabled(true);
    }

    /**
     * The snackbar is attached to main_coordinator_layout found in the activity, not in this
     * fragment's own view.
     */
    private void showSnackbar(final String message) {
        Snackbar.make(getActivity().findViewById(R.id.main_coordinator_layout),
                message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * finishWithRequest ends the camera activity with a result Intent carrying the request.
     * @param request the request which initiated the camera.
     */
    private void finishWithRequest(String request) {
        // Only the five strings accepted by CameraRequests pass; anything else throws
        // IllegalArgumentException before any result is set.
        if (!CameraRequests.isValidRequest(request)) {
            throw new IllegalArgumentException("CameraRequest is invalid.");
        }
        Intent result = new Intent();
        result.putExtra("CAM_REQ", request);
        // The caller receives result code 78956 with the request string under the CAM_REQ extra.
        this.getActivity().setResult(78956, result);
        this.getActivity().finish();
    }

    /**
     * setCaptureEnabled set state for shutter and settings (they are linked to controller).
     * @param state true - enabled, false - disabled
     */
    private void setCaptureEnabled(boolean state) {
        this.captureButton.setEnabled(state);
        this.cameraControlsButton.setEnabled(state);
    }

    /**
     * toggleMenu if hidden is opened, if visible is closed.
     * @param menuType type of menu to toggle.
     */
    private void toggleMenu(MenuType menuType){
        // A reveal builder is made for the requested panel, centred horizontally and placed
        // vertically at the main panel's bottom edge or the camera panel's top edge.
        b_2 builder;
        switch (menuType) {
            case MAIN:
                builder = createRevealAnimation(this.mainMenuPanel, this.mainMenuPanel.getBottom());
                break;
            case CAMERA_CONTROLS:
                builder = createRevealAnimation(this.cameraMenuPanel, this.cameraMenuPanel.getTop());
                break;
            default:
                throw new IllegalArgumentException("Invalid menu type for toggleMenu");
        }

        b_2 animation = builder.a();
        switch (menuType){
            case MAIN:
                // Asking for the main menu while the camera controls are open closes the controls
                // instead and leaves the main menu as it was.
                if (!this.cameraMenuHidden) {
                    this.toggleMenu(MenuType.CAMERA_CONTROLS);
                } else {
                    // The panel is made visible before the reveal starts and the hidden flag is
                    // cleared right away, so a further toggle takes the hide path.
                    if (this.mainMenuHidden) {
                        // Show
                        this.mainMenuPanel.setVisibility(View.VISIBLE);
                        builder.start();
                        this.mainMenuBackButton.setVisibility(View.VISIBLE);
                        this.mainMenuHidden = false;
                    } else {
                        // Hide
                        animation.a(
                                new b_2.a_2() {
                                    @Override
                                    public void a() {
                                        // Only this callback method hides the panel, sets the back
                                        // button GONE and sets the flag back to true; the other
                                        // three methods do nothing.
                                        mainMenuPanel.setVisibility(View.INVISIBLE);
                                        mainMenuBackButton.setVisibility(View.GONE);
                                        mainMenuHidden = true;
                                    }

                                    @Override
                                    public void b() {

                                    }

                                    @Override
                                    public void c() {

                                    }

                                    @Override
                                    public void d() {

                                    }
                                });
                        animation.start();
                    }
                }
                break;

            case CAMERA_CONTROLS:
                // Camera controls toggle without checking the main menu: showing makes the panel
                // and back button visible and clears the flag, and hiding uses the same callback
                // pattern as the main menu.
                if (this.cameraMenuHidden) {
                    this.cameraMenuPanel.setVisibility(View.VISIBLE);
                    builder.start();
                    this.cameraMenuBackButton.setVisibility(View.VISIBLE);
                    this.cameraMenuHidden = false;
                } else {
                    animation.a(
                            new b_2.a_2() {
                                @Override
                                public void a() {
                                    cameraMenuPanel.setVisibility(View.INVISIBLE);
                                    cameraMenuBackButton.setVisibility(View.GONE);
                                    cameraMenuHidden = true;
                                }

                                @Override
                                public void b() {

                                }

                                @Override
                                public void c() {

                                }

                                @Override
                                public void d() {

                                }
                            });
                    animation.start();
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid menu type for toggleMenu");
        }
    }

    /**
     * createRevealAnimation for panel.
     * @param panel panel to make animation for.
     * @param cy vertical center of the reveal.
     * @return animation builder.
     */
    private b_2 createRevealAnimation(View panel, int cy) {
        // Worked example: a panel spanning left 0 to right 1080 gives cx 540, and at 1080 wide by
        // 600 high the final radius is 1080, the larger side.
        int cx = (panel.getLeft() + panel.getRight()) / 2;

        int finalRadius = Math.max(panel.getWidth(), panel.getHeight());

        // create the animator for this view (the start radius is zero)
        b_2 builder = d_2.a(panel, cx, cy, 0, finalRadius);
        builder.setInterpolator(new AccelerateDecelerateInterpolator());
        builder.setDuration(getResources().getInteger(R.integer.animation_duration_medium));
        return(builder);
    }

    /**
     * handleBackPress override for back button, in case a menu is opened sill close the menu.
     * @return true if handled, false not handled.
     */
    public boolean handleBackPress() {
        // The main menu is checked first, so if both menus are open this press closes only the
        // main menu; returning false lets the activity run its default back behaviour.
        if (!this.mainMenuHidden) {
            this.toggleMenu(MenuType.MAIN);
            return true;
        } else if (!this.cameraMenuHidden) {
            this.toggleMenu(MenuType.CAMERA_CONTROLS);
            return true;
        }

        return false;
    }
}
