/*
 * Shows one tab of the frame gallery as a grid of frames from the frameset chosen by the tab
 * position argument. onCreateView sets the tab type, onViewCreated builds the grid adapter on that
 * frameset's observable, and onStart reloads that adapter, so this lifecycle order matters. A
 * single tap makes the frame current and leaves for the edit or main screen. On featured and user
 * tabs, a long press opens a contextual action bar for multi-select save or delete. While started,
 * an EventBus frame-changed event closes that bar and any snackbar.
 */
package com.renririo.freemous.pi.android.screens;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.renririo.freemous.R;
import com.renririo.freemous.application.ports.frames.FrameItem;
import com.renririo.freemous.core.avatar.AvatarItem;
import com.renririo.freemous.core.editor.AvatarEditor;
import com.renririo.freemous.core.editor.EditState;
import com.renririo.freemous.core.frameset.Frameset;
import com.renririo.freemous.core.frameset.FramesetObservable;
import com.renririo.freemous.core.frameset.FramesetType;
import com.renririo.freemous.pi.android.core.FreemousApplication;
import com.renririo.freemous.client.app.adapter.FrameGridAdapter;
import com.renririo.freemous.cache.FrameCacher;
import com.renririo.freemous.cache.FrameManager;
import com.renririo.freemous.sync.ServerTimeCheckerImpl;

import de.greenrobot.event.EventBus;

public class FrameGalleryTabFragment extends Fragment {

  /**
   * Created in onViewCreated, which runs before onStart and onStop use it.
   */
  private FrameGridAdapter adapter;
  /**
   * Non-null only while the contextual action bar is open; the tap listener uses it to choose
   * between toggling a selection and picking a frame.
   */
  private ActionMode actionMode;
  /**
   * Holds the last snackbar shown so a frame-changed event can dismiss it.
   */
  private Snackbar snackbar;

  /**
   * Null until onCreateView maps the tab position; onViewCreated and every listener read it.
   */
  private FramesetType tabType;

  private Tracker tracker;

  /**
   * Only positions 0, 1 and 2 are accepted later, e.g. 1 gives the USER tab; any other value is
   * stored here but throws once the view is created.
   */
  public static FrameGalleryTabFragment newInstance(int tabPosition) {
    FrameGalleryTabFragment frag = new FrameGalleryTabFragment();

    Bundle args = new Bundle();
    args.putInt("TAB_POSITION", tabPosition);

    frag.setArguments(args);

    return frag;
  }

  // Fragment creation callback: obtains the analytics tracker.
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    tracker = ((FreemousApplication) getActivity().getApplication()).getTracker();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // Fails if the fragment was not built through newInstance, since then it has no arguments.
    int tabPosition = getArguments().getInt("TAB_POSITION");

    if (tabPosition == 0) {
      tabType = FramesetType.FEATURED;
    } else if (tabPosition == 1) {
      tabType = FramesetType.USER;
    } else if (tabPosition == 2) {
      tabType = FramesetType.DEFAULT;
    } else {
      throw new IllegalArgumentException("Invalid tabPosition.");
    }

    return inflater.inflate(R.layout.fragment_framegallery, container, false);
  }

  // Lifecycle callback: reloads the adapter and registers for events.
  @Override
  public void onStart() {
    super.onStart();
    adapter.reload();
    EventBus.getDefault().register(this);
  }

  // Lifecycle callback: resets the adapter and unregisters from events.
  @Override
  public void onStop() {
    super.onStop();
    adapter.unregister();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Delivered only between register in onStart and unregister in onStop. Finishing the action mode
   * runs onDestroyActionMode, which resets the adapter and shows the tabs again.
   */
  public void onEvent(FrameGalleryActivity.FrameChangedEvent event) {
    if (actionMode != null) {
      actionMode.finish();
    }

    if (snackbar != null && snackbar.isShown()) {
      snackbar.dismiss();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // tabType must already be set, which onCreateView does before this callback.
    FramesetObservable frameSetObservable =
        FrameManager.getInstance().getFrameSet(tabType).getObservable();

    GridView gv = getView().findViewById(R.id.frame_grid);

    adapter = new FrameGridAdapter(getActivity(), frameSetObservable);

    // Looked up on every tab but used as the empty view only on FEATURED; the DEFAULT tab gets no
    // empty view.
    TextView tv = getView().findViewById(R.id.featured_empty_text);
    switch (tabType) {
      case FEATURED:
        gv.setEmptyView(tv);
        break;
      case USER:
        gv.setEmptyView(getView().findViewById(R.id.textview_emptyuser_instruction));
        break;
      default:
        break;
    }

    if (tabType == FramesetType.FEATURED) {
      // When the server time check reports expired, the empty featured tab shows the offline
      // wording instead.
      if (ServerTimeCheckerImpl.getInstance().isExpired()) {
        tv.setText(R.string.emptyview_featured_if_offline);
      } else {
        tv.setText(R.string.emptyview_featured);
      }
    }

    gv.setAdapter(adapter);
    gv.setOnItemClickListener(new ItemClickListener());
    gv.setOnItemLongClickListener(new ItemLongClickListener());
  }

  /**
   * Anchors on the activity's coordinator layout, so the hosting activity must contain that view.
   */
  private void showSnackbar(String text) {
    snackbar = Snackbar.make(getActivity()
        .findViewById(R.id.frame_coordinator_layout), text, Snackbar.LENGTH_LONG);
    snackbar.show();
  }

  private class ActionModeCallback implements ActionMode.Callback {

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

      switch (item.getItemId()) {
        case R.id.menu_save_featured:
          // Finishing the action mode below triggers onDestroyActionMode, which clears the
          // listener and brings the tabs back.
          adapter.saveSelectedFrames();

          showSnackbar(FrameGalleryTabFragment.this.getString(
              R.string.save_featured_frame_on_gallery_toast));

          if (actionMode != null) {
            actionMode.finish();
          }

          tracker.send(new HitBuilders.EventBuilder().setCategory("frame gallery").setAction("saved featured frame").build());
          return true;
        case R.id.menu_delete_frames:
          // Deletion waits for confirmation; the action mode stays open while the dialog is shown.
          MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
          builder.title(R.string.delete_frames_dialog_title);
          builder.positiveText(R.string.delete_frames_dialog_content);
          builder.onPositive(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
              adapter.deleteSelected();

              // After deleting, an empty frameset on this tab makes the first DEFAULT avatar the
              // current frame, so a current frame remains; this relies on DEFAULT holding at least
              // one avatar.
              if (FrameManager.getInstance().getFrameSet(tabType).isEmpty()) {
                // the tab's frameset is empty, add the first default frame
                AvatarItem defaultAvatar =
                    FrameManager.getInstance().getFrameSet(FramesetType.DEFAULT).getAvatarAt(0);
                FrameItem defaultFrame = new FrameItem(defaultAvatar,
                    FrameManager.getInstance().getFrameSet(FramesetType.DEFAULT));
                FrameManager.getInstance().setCurrentState(defaultFrame);
              }
              showSnackbar(FrameGalleryTabFragment.this.getString(R.string.delete_frames_success));

              tracker.send(new HitBuilders.EventBuilder().setCategory("frame gallery").setAction("confirmed delete").build());
            }
          });
          builder.negativeText(R.string.delete_frames_negative);
          // Declining leaves the selected frames in place and only closes the action bar.
          builder.onNegative(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
              if (actionMode != null) {
                actionMode.finish();
              }

              tracker.send(new HitBuilders.EventBuilder().setCategory("frame gallery").setAction("canceled delete").build());
            }
          });
          builder.show();

          // Sent as soon as the dialog opens, before the user confirms or cancels.
          tracker.send(new HitBuilders.EventBuilder().setCategory("frame gallery").setAction("tapped delete").build());
          return true;
        case R.id.menu_save_all:
          // Selects every frame but keeps the action mode open so save or delete can follow.
          adapter.selectAll();

          tracker.send(new HitBuilders.EventBuilder().setCategory("frame gallery").setAction("selected all").build());
          return true;
        default:
          return false;
      }
    }

    // Inflates the contextual menu and tints the status bar.
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      // The bar is only started on FEATURED and USER tabs, so the else branch serves the USER tab.
      if (tabType == FramesetType.FEATURED) {
        mode.getMenuInflater().inflate(R.menu.menu_frame_gallery_cab_user, menu);
      } else {
        mode.getMenuInflater().inflate(R.menu.menu_frame_gallery_cab, menu);
      }
      // setStatusBarColor exists only from Lollipop on, so older devices keep their status bar
      // colour.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getActivity().getWindow()
            .setStatusBarColor(
                ContextCompat.getColor(getActivity(), R.color.colorPrimaryActionDark));
      }
      return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getActivity().getWindow()
            .setStatusBarColor(
                ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
      }
      adapter.unregister();
      adapter.clearListener();
      // Clearing the field puts taps back into pick mode and lets a later long press start a new
      // action mode.
      actionMode = null;
      ((FrameGalleryActivity) getActivity()).setTabsVisible(true);

      tracker.send(new HitBuilders.EventBuilder().setCategory("frame gallery").setAction("exited cab").build());
    }

    // Nothing to update when the action mode is refreshed.
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      return false;
    }
  }

  /**
   * Behaves in two modes: with an action mode open a tap toggles selection, otherwise it picks the
   * frame.
   */
  private class ItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (actionMode != null) {
        final boolean isSelected = adapter.isSelected(position);
        adapter.setSelected(position, !isSelected);
        // Deselecting the last selected frame ends the action mode, e.g. one selected frame tapped
        // again leaves zero and closes the bar.
        if (adapter.getSelectedCount() == 0) {
          actionMode.finish();

          tracker.send(new HitBuilders.EventBuilder().setCategory("frame gallery").setAction("exited CAB by single tapping on last selected frame").build());
        } else {
          tracker.send(new HitBuilders.EventBuilder().setCategory("frame gallery").setAction("selected frame in CAB mode").build());
        }
      } else {
        // The frame is looked up by name in the cache for this tab type and paired with the tab's
        // frameset as the new current state.
        String frameName = adapter.getFrameName(position);

        Frameset frameset = FrameManager.getInstance().getFrameSet(tabType);

        AvatarItem avatarItem =
            FrameCacher.getInstance().getFrame(frameName, tabType);

        // add the selected frame
        FrameManager.getInstance().setCurrentState(
            new FrameItem(avatarItem, frameset));

        tracker.send(new HitBuilders.EventBuilder().setCategory("frame gallery").setAction("selected frame with single tap").build());

        // return to EditActivity while editing, otherwise to MainActivity
        Intent intent;
        // During an edit the chosen avatar is also pushed into the editor before returning to
        // EditActivity.
        if (AvatarEditor.getInstance().getState() == EditState.IN_EDIT) {
          AvatarEditor.getInstance().updateAvatar(avatarItem);

          intent = new Intent(getActivity(), EditActivity.class);
        } else {
          intent = new Intent(getActivity(), MainActivity.class);
        }
        startActivity(intent);
        // The gallery activity is finished so it is not left on the back stack behind the next
        // screen.
        getActivity().finish();
      }
    }
  }

  private class ItemLongClickListener implements
      AdapterView.OnItemLongClickListener {

    @Override
    public boolean onItemLongClick(AdapterView<?> parent,
        View view, int position, long id) {
      // Long presses are ignored on the DEFAULT tab and while an action mode is already open;
      // returning false leaves the press unconsumed.
      if (actionMode == null && tabType != FramesetType.DEFAULT) {
        ((FrameGalleryActivity) getActivity()).setTabsVisible(false);
        actionMode =
            ((FrameGalleryActivity) getActivity()).startSupportActionMode(
                new ActionModeCallback());
        // The adapter gets the action mode first, then the pressed frame becomes the first
        // selection.
        adapter.setListener(actionMode);
        adapter.setSelected(position, true);

        tracker.send(new HitBuilders.EventBuilder().setCategory("frame gallery").setAction("launched CAB by long press").build());
        return true;
      }
      return false;
    }
  }
}
