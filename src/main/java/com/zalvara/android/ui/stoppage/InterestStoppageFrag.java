/*
 * Loads one stop-page record over Retrofit and fills a profile card (photo, membership badge,
 * summary line, about text) and up to two action buttons from it. The host activity is finished
 * when that load fails or returns an unexpected status. Tapping the photo or the view-profile link
 * fetches profile details and, on success, opens the detail screen and finishes the stop page.
 * Action taps go to StoppageController; onActionCompleted, from the ActionCallback interface this
 * fragment hands the controller, shows an undo snackbar and posts a delayed runnable that submits
 * through ActionHandler or just finishes the page. onAttach must run before onCreateView because
 * the controller and every callback use the cast host, and onDestroy cancels both pending calls.
 */
package com.zalvara.android.ui.stoppage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bengalishaadi.android.R;
import com.google.android.material.snackbar.Snackbar;
import com.zalvara.android.data.network.RetroFitRestClient;
import com.zalvara.android.data.network.models.ErrorData;
import com.zalvara.android.data.network.models.ProfileDetailModel;
import com.zalvara.android.data.network.models.stoppage.SelectStoppageModel;
import com.zalvara.android.data.parcelable_object.ServerDataState;
import com.zalvara.android.data.preference.PreferenceUtil;
import com.zalvara.android.ui.custom.CustomProgressDialog;
import com.zalvara.android.ui.custom.ExpandableTextView;
import com.zalvara.android.ui.matches.BaseFragment;
import com.zalvara.android.ui.profile.detail.ProfileDetailActivity3;
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants;
import com.zalvara.android.ui.shared.ActionHandler;
import com.zalvara.android.utils.ImageUtils;
import com.zalvara.android.utils.ZalvaraUtils;
import com.zalvara.android.utils.constants.ActivityResponseConstants.SUBMIT_TYPE;
import com.zalvara.android.utils.constants.AppConstants;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stop page fragment showing a single profile together with the interest
 * actions offered for it.
 */
public class InterestStoppageFrag extends BaseFragment implements
        View.OnClickListener, ActionCallback {

    // views in activity
    TextView leftButton;
    /**
     * Second action button; like leftButton it is shown only when the response supplies a label,
     * and its tag carries that label into submitStoppageAction.
     */
    TextView rightButton;
    TextView skipLabel;
    /**
     * Profile from the last bound response; it stays null until bindProfile runs, and
     * onActionCompleted writes the submit type into it.
     */
    SelectStoppageModel.Profile profile;
    ImageView profileImage;
    TextView displayName, aboutLabel, viewProfileButton, photoStatus;
    TextView profileOtherInfo, headerTitle;
    ExpandableTextView aboutText;
    ImageView membershipBadge;
    LinearLayout bottomButtonsContainer;

    ScrollView scrollView;

    /**
     * Host set in onAttach; the controller, Picasso loads and every finish call go through it.
     */
    StopPageActivity activity;
    StoppageController controller;

    Snackbar snackbar;
    ActionHandler actionHandler;
    /**
     * Starts empty, so taps on the photo or view-profile link do nothing until bindProfile sets
     * it.
     */
    String username = "";

    /**
     * Both calls are kept in fields so onDestroy can cancel whichever is still in flight.
     */
    private Call<ProfileDetailModel> profileCall;
    Call<SelectStoppageModel> stoppageCall;

    private RetroFitRestClient.RetroApiInterface apiInterface;
    private CustomProgressDialog progressDialog;

    /**
     * Built by initArguments with source SEARCH_BY_ID and position 0.
     */
    protected ServerDataState dataState;

    /**
     * Tracking values filled by initArguments; they go to the controller at creation and into each
     * action bundle.
     */
    String eventRef = "";
    String eventLocation = "";
    /**
     * Shared by scheduleUndo and the no-undo path of onActionCompleted. The submit runnable checks
     * both are still non-null, so clearing them in scheduleUndo(false, ...) voids a pending
     * submit.
     */
    private Handler delayHandler;
    private Runnable delayedRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Order matters: initArguments must fill eventRef and eventLocation before they are handed
        // to the controller, and bindViews must run before updateLoadingState, which reads the
        // container and scroll view.
        View view = inflater.inflate(
                R.layout.fragment_select_stoppage, container, false);
        // Used by openProfile; onDestroy sets it to null after cancelling calls.
        apiInterface = RetroFitRestClient.getClient();
        initArguments();
        controller = new StoppageController(this, activity);
        controller.setEventRef(eventRef);
        controller.setEventLocation(eventLocation);
        bindViews(view);
        // Content stays hidden and the non-cancelable progress dialog shows until loadStoppage
        // gets an answer.
        updateLoadingState(false, true);
        loadStoppage();
        return view;
    }

    private void bindViews(View view) {
        bottomButtonsContainer = view.findViewById(R.id.container_bottom_btns);
        skipLabel = view.findViewById(R.id.lbl_skip);
        // Skip closes the stop page at once without sending any call.
        skipLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) activity.finish();
            }
        });

        scrollView = view.findViewById(R.id.container_select_stopppage_scrollview);
        RelativeLayout progressBar = view
                .findViewById(R.id.action_progressSignIn_rl);

        aboutLabel = view
                .findViewById(R.id.txt_about_label);
        headerTitle = view
                .findViewById(R.id.txt_header_title);
        displayName = view
                .findViewById(R.id.txt_display_name);

        profileImage = view.findViewById(R.id.img_profile);
        profileImage.setOnClickListener(this);

        viewProfileButton = view
                .findViewById(R.id.txt_view_profile_sp);
        viewProfileButton.setOnClickListener(this);

        membershipBadge = view
                .findViewById(R.id.img_tag_type_based_on_membership);
        ImageView expandOtherContainer = view
                .findViewById(R.id.expand_collapse);
        profileOtherInfo = view
                .findViewById(R.id.txt_profile_other_info);
        photoStatus = view.findViewById(R.id.tv_photo_status);
        aboutText = view.findViewById(R.id.expand_text_view);
        aboutText.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
            }
        });

        leftButton = view
                .findViewById(R.id.btn_left_interest_stopppage);
        rightButton = view
                .findViewById(R.id.btn_right_interest_stopppage);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Created last; updateLoadingState checks it for null, so it must exist before the first
        // loading call.
        progressDialog = new CustomProgressDialog(getActivity(), R.drawable.bg_progress);

    }

    private void loadStoppage() {
        // Request parameters are built by the controller from the host activity.
        stoppageCall = RetroFitRestClient.getClient().loadSelectedStoppage(controller.getStoppageParams(activity));
        stoppageCall.enqueue(new Callback<SelectStoppageModel>() {
            @Override
            public void onResponse(Call<SelectStoppageModel> call, Response<SelectStoppageModel> response) {
                SelectStoppageModel stoppage = response.body();
                if (stoppage != null) {
                    // Content is shown and the progress dialog hidden only when a response body
                    // arrives. An HTTP error or an empty body closes the page, as a failure does.
                    updateLoadingState(true, false);
                    handleStoppageResponse(stoppage);
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<SelectStoppageModel> call, Throwable throwable) {
                // Any network failure on the first load hides the progress dialog and closes the
                // stop page.
                updateLoadingState(false, false);
                finishIfNotSuccess(false);
            }
        });
    }

    /**
     * The "expdt" preference is saved from every body before the status is checked. Status "200"
     * with data binds the card and buttons, "101" leaves the page open with its content shown, and
     * any other status finishes the host.
     */
    private void handleStoppageResponse(SelectStoppageModel stoppage) {
        if (stoppage == null) return;
        PreferenceUtil.getInstance(getActivity()).setPreference("expdt", stoppage.getExpdt());
        if (stoppage.getStatus().equalsIgnoreCase("200") && stoppage.getData() != null) {
            SelectStoppageModel.Data data = stoppage.getData();
            if (data.getHeaderTitle() != null)
                headerTitle.setText(data.getHeaderTitle());

            // Type "select" shows the select badge, swapped for the VIP badge when membership is
            // "vip", and bindProfile then skips its own badge logic. Any other non-null type lets
            // bindProfile choose the badge, and a null type binds no profile, leaving username
            // empty.
            if (data.getType() != null) {
                if (data.getType().equalsIgnoreCase("select")) {
                    membershipBadge.setVisibility(View.VISIBLE);
                    membershipBadge.setImageResource(R.drawable.n_select_badge_dp);
                    if (data.getProfile() != null) {
                        if ("vip".equalsIgnoreCase(data.getProfile().getMembership())) {
                            membershipBadge.setImageResource(R.drawable.n_vip_badge_ic);
                        }
                    }
                    bindProfile(data, false);
                } else {
                    bindProfile(data, true);
                }
            }

            // Index 0 fills the left button and index 1 the right; a missing, null or empty entry
            // leaves that button as the layout set it. A one-item list, for example, shows only
            // the left button.
            if (data.getActions() != null) {
                if (data.getActions().size() > 0 && data.getActions().get(0) != null && !data.getActions().get(0).equalsIgnoreCase("")) {
                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setText(data.getActions().get(0));
                    leftButton.setTag(data.getActions().get(0));
                }
                if (data.getActions().size() > 1 && data.getActions().get(1) != null && !data.getActions().get(1).equalsIgnoreCase("")) {
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText(data.getActions().get(1));
                    rightButton.setTag(data.getActions().get(1));
                }
            }
        } else if (stoppage.getStatus().equalsIgnoreCase("101")) {
            if (stoppage.getData().getError().getMessage() != null) {
                if (!stoppage.getData().getError().getMessage().equalsIgnoreCase("")) {
                }
            }
        } else {
            activity.finish();
        }
    }

    /**
     * Finishes the host only when status is false; each caller here passes false, so it acts as
     * finish-if-attached.
     */
    private void finishIfNotSuccess(boolean status) {
        if (!status) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * With bShowMemberShip, membership "select", "plus" or "vip" shows its badge, while null,
     * empty or any other value hides the badge and centers the name.
     */
    private void bindProfile(SelectStoppageModel.Data data, boolean bShowMemberShip) {
        // bind profile data
        if (data.getProfile() != null) {
            profile = data.getProfile();
            username = profile.getUsername();
            if (bShowMemberShip) {
                if (profile.getMembership() != null) {
                    if (profile.getMembership().equalsIgnoreCase("")) {
                        membershipBadge.setVisibility(View.GONE);
                        displayName.setGravity(Gravity.CENTER);
                    } else if (profile.getMembership().equalsIgnoreCase("select")) {
                        membershipBadge.setImageResource(R.drawable.n_select_badge_dp);
                        membershipBadge.setVisibility(View.VISIBLE);
                    } else if (profile.getMembership().equalsIgnoreCase("plus")) {
                        membershipBadge.setImageResource(R.drawable.n_plus_dopdown);
                        membershipBadge.setVisibility(View.VISIBLE);
                    } else if (profile.getMembership().equalsIgnoreCase("vip")) {
                        membershipBadge.setImageResource(R.drawable.n_vip_badge_ic);
                        membershipBadge.setVisibility(View.VISIBLE);
                    } else {
                        membershipBadge.setVisibility(View.GONE);
                        displayName.setGravity(Gravity.CENTER);
                    }
                } else {
                    membershipBadge.setVisibility(View.GONE);
                    displayName.setGravity(Gravity.CENTER);
                }
            }

            // Each present field before residence adds its value plus ", ", and residence is
            // appended bare. Age "28" and religion "Hindu" with residence null give "28, Hindu, ",
            // trailing separator kept. All null yields an empty string, which hides the row.
            StringBuilder otherInf = new StringBuilder();
            if (profile.getAge() != null)
                otherInf.append(profile.getAge() + ", ");
            if (profile.getHeight() != null)
                otherInf.append(profile.getHeight() + ", ");
            if (profile.getMothertongue() != null)
                otherInf.append(profile.getMothertongue() + ", ");
            if (profile.getCaste() != null)
                otherInf.append(profile.getCaste() + ", ");
            if (profile.getReligion() != null)
                otherInf.append(profile.getReligion() + ", ");
            if (profile.getOccupation() != null)
                otherInf.append(profile.getOccupation() + ", ");
            if (profile.getCurrentresidence() != null)
                otherInf.append("" + profile.getCurrentresidence());
            if (otherInf.toString().trim().length() > 0)
                profileOtherInfo.setText(otherInf.toString());
            else
                profileOtherInfo.setVisibility(View.GONE);

            if (profile.getDisplay_name() != null) {
                displayName.setText(profile.getDisplay_name());
                displayName.setEllipsize(TextUtils.TruncateAt.END);
            }

            // The photo loads only when both photo status and image path are non-null and gender
            // is male or female, which picks the matching placeholder and error image. Any other
            // case uses INVISIBLE, so the photo keeps its space in the layout.
            if (profile.getPhotograph_status() != null
                    && profile.getImage_path() != null) {

                profileImage.setVisibility(View.VISIBLE);

                ImageUtils.RoundedTransformation roundedTransformation = new ImageUtils.RoundedTransformation(
                        ZalvaraUtils.getPixels(60.0F), 0);
                if (profile.getGender() != null
                        && profile.getGender().equalsIgnoreCase("male")) {
                    RequestCreator requestCreator = Picasso.with(activity)
                            .load(profile.getImage_path());
                    requestCreator.placeholder(R.drawable.noimage_male);
                    requestCreator.error(R.drawable.noimage_male);
                    requestCreator.transform(roundedTransformation);
                    requestCreator.fit();
                    requestCreator.centerCrop();
                    requestCreator.into(profileImage);

                } else if (profile.getGender() != null
                        && profile.getGender().equalsIgnoreCase("female")) {
                    RequestCreator requestCreator = Picasso.with(activity)
                            .load(profile.getImage_path());
                    requestCreator.placeholder(R.drawable.noimage_female);
                    requestCreator.error(R.drawable.noimage_female);
                    requestCreator.transform(roundedTransformation);
                    requestCreator.fit();
                    requestCreator.centerCrop();
                    requestCreator.into(profileImage);

                } else {
                    profileImage.setVisibility(View.INVISIBLE);
                }
                // A "password" photo status reveals the photo-status label.
                if (profile.getPhotograph_status()
                        .equalsIgnoreCase("password")) {
                    photoStatus.setVisibility(View.VISIBLE);
                }

            } else {
                profileImage.setVisibility(View.INVISIBLE);
            }


            // Gender match ignores case; any other or null value gives the plain "About" label.
            if (profile.getGender() != null
                    && profile.getGender().equalsIgnoreCase("male")) {
                aboutLabel.setText("About Him");
            } else if (profile.getGender() != null
                    && profile.getGender().equalsIgnoreCase("female")) {
                aboutLabel.setText("About Her");
            } else {
                aboutLabel.setText("About");
            }
            // A null or empty about text hides both the label and the text view.
            if ((profile.getAboutyourself() != null)
                    && !profile.getAboutyourself().equalsIgnoreCase("")) {
                aboutText.setVisibility(View.VISIBLE);
                aboutText.setText(profile.getAboutyourself());
            } else {
                aboutText.setVisibility(View.GONE);
                aboutLabel.setVisibility(View.GONE);
            }


        }
    }

    @Override
    public void onAttach(Activity hostActivity) {
        super.onAttach(hostActivity);
        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        activity = (StopPageActivity) hostActivity;
    }

    @Override
    public void onClick(View v) {
        // Photo, view-profile and photo-status taps all open the profile. The left action always
        // disables both buttons until the undo or submit path re-enables them. The right action
        // disables them only for non-premium users, so premium users can tap again while an action
        // is pending.
        switch (v.getId()) {
            case R.id.img_profile:
            case R.id.txt_view_profile_sp:
            case R.id.tv_photo_status:
                openUsernameProfile();
                break;
            case R.id.btn_left_interest_stopppage:
                leftButton.setEnabled(false);
                rightButton.setEnabled(false);
                submitStoppageAction(v);
                break;
            case R.id.btn_right_interest_stopppage:
                if (!AppConstants.isPremium(activity)) {
                    leftButton.setEnabled(false);
                    rightButton.setEnabled(false);
                }
                submitStoppageAction(v);
                break;
            default:
                break;
        }

    }

    /**
     * A blank username, such as before any profile is bound, is ignored.
     */
    private void openUsernameProfile() {
        if (!username.trim().equalsIgnoreCase("")) {
            openProfile(username);
        }
    }


    @Override
    public void onDestroy() {
        // Each cancel runs in its own AsyncTask, off the main thread.
        if (profileCall != null)
            new CancelCallTask().execute(profileCall);
        if (stoppageCall != null)
            new CancelCallTask().execute(stoppageCall);
        apiInterface = null;
        super.onDestroy();
    }

    /**
     * The two flags are independent: (false, true) hides content and shows the dialog at start,
     * and (true, false) shows content and hides it. The dismiss is skipped when the fragment has
     * no activity or the activity is finishing.
     */
    private void updateLoadingState(boolean showContent, boolean loading) {

        // set visibility of the content
        if (showContent) {
            bottomButtonsContainer.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            bottomButtonsContainer.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
        }

        // set visibility of the progress indicator
        if (loading) {
            if (progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }

        } else {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    if (getActivity() != null) {
                        if (!getActivity().isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        }
    }



    @Override
    public void onActionCompleted(Object obj, boolean makeUndoable,
                                  final int undoTime) {

        // obj must be a SUBMIT_TYPE, or the cast throws, and profile must already be bound.
        SUBMIT_TYPE submitType = (SUBMIT_TYPE) obj;
        profile.setSubmitType(submitType);

        // Dismissing first detaches the previous snackbar's UNDO, so only the newest action can be
        // undone.
        dismissUndoSnackbar();

        View coordinator = activity.findViewById(android.R.id.content);

        // The snackbar lasts undoTime, the same delay used for the submit. With the
        // ACCEPTED_STOP_PAGE panel, getSubmitMessage picks the invitation-sent text for SMS and
        // PHONE_NO and the ignored text for IGNORE.
        snackbar = createUndoSnackbar(submitType, undoTime, snackbar,
                AppConstants.PANEL_ITEMS.ACCEPTED_STOP_PAGE.ordinal(), coordinator);

        if (makeUndoable) {
            // A new ActionHandler replaces any earlier one; it carries the type, controller and
            // profile that submitAction and undoAction act on.
            actionHandler = new ActionHandler(submitType, controller, profile,
                    activity);
            snackbar.setAction("UNDO", new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    leftButton.setEnabled(true);
                    rightButton.setEnabled(true);

                    dismissUndoSnackbar();
                    // Cancels the pending submit before undoAction runs, so the action is never
                    // both submitted and undone.
                    scheduleUndo(false, undoTime);
                    actionHandler.undoAction("profile page");
                }
            });
            // Posts the submit after undoTime; with undoTime 3000 the action is sent three seconds
            // later unless UNDO is tapped first.
            scheduleUndo(true, undoTime);
        } else {
            // Without undo, nothing is submitted here; the page only finishes after undoTime, and
            // this runnable and handler replace the shared fields too.
            delayedRunnable = new Runnable() {
                @Override
                public void run() {
                    finishIfNotSuccess(false);
                }
            };

            delayHandler = new Handler();
            delayHandler.postDelayed(delayedRunnable, undoTime);
        }
        snackbar.show();
    }

    @Override
    public void onSuccess(Object obj) {

    }

    @Override
    public void onError(Object obj) {

    }

    /**
     * schedule submit or cancel the pending submit
     *
     * @param show  if true submit the profile action after the delay, else
     *              cancel the pending submit
     * @param delay delay before the action is submitted
     */
    protected void scheduleUndo(boolean show, int delay) {

        // The posted runnable re-enables both buttons, submits through actionHandler, then
        // finishes the host; it does nothing if the fields were cleared or no handler exists.
        if (show) {
            // An earlier pending submit is cancelled first, so only the latest action is sent.
            scheduleUndo(false, delay);
            delayedRunnable = new Runnable() {
                @Override
                public void run() {
                    if (delayHandler != null && delayedRunnable != null) {
                        if (actionHandler != null) {

                            leftButton.setEnabled(true);
                            rightButton.setEnabled(true);

                            actionHandler.submitAction();
                            finishIfNotSuccess(false);
                        }
                    }
                }
            };
            delayHandler = new Handler();
            delayHandler.postDelayed(delayedRunnable, delay);

        } else {

            // Removing the callback and nulling both fields makes any runnable that still runs
            // return early; with no handler set the call does nothing.
            if (delayHandler != null) {
                delayHandler.removeCallbacks(delayedRunnable);
                delayHandler = null;
                delayedRunnable = null;
            }
        }
    }

    /**
     * Dismiss Snackbar UNDO for any type of action to make other pending actions
     * ineffective
     */

    protected void dismissUndoSnackbar() {

        // Clearing the action listener after dismissing keeps a late tap from reaching an older
        // undo.
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar.setAction("UNDO", null);
        }
    }


    /**
     * Only the first argument is cancelled, so each call needs its own task.
     */
    private class CancelCallTask extends AsyncTask<Call, Void, Void> {

        @Override
        protected Void doInBackground(Call... params) {
            Call call = params[0];
            call.cancel();
            return null;
        }
    }


    /**
     * A null or blank username sends nothing. The dialog shows with content left visible. A
     * username equal, ignoring case, to the stored "logger_username" sends the MYPROFILE panel
     * signal and finishes without a request. A non-empty "language" preference selects the
     * overload that takes the language.
     */
    public void openProfile(String username) {
        if (username == null) {
            return;
        }
        if (username.trim().length() > 0) {
            updateLoadingState(true, true);

            String currUsername = PreferenceUtil.getInstance(activity)
                    .getPreference("logger_username");
            if (currUsername != null) {
                if (username.equalsIgnoreCase(currUsername)) {
                    sentSignalToOpenSelectedPanel(AppConstants.PANEL_ITEMS.MYPROFILE);
                    activity.finish();
                    return;
                }
            }

            if (!TextUtils.isEmpty(PreferenceUtil.getInstance(getContext()).getPreference().getString("language", ""))) {
                profileCall = apiInterface.loadProfileDetails(PreferenceUtil.getInstance(getContext()).getPreference().getString("language",""),controller.getProfileDetailParams(username,activity));
            } else {
                profileCall = apiInterface.loadProfileDetails(controller.getProfileDetailParams(username,activity));
            }
            profileCall.enqueue(new Callback<ProfileDetailModel>() {
                @Override
                public void onResponse(Call<ProfileDetailModel> call, Response<ProfileDetailModel> response) {
                    ProfileDetailModel profileDetail = response.body();
                    if (profileDetail != null) {

                        PreferenceUtil.getInstance(activity.getApplicationContext()).setPreference("expdt", profileDetail.getExpdt());
                        handleProfileResponse(profileDetail);
                    }
                    // Unless the detail screen opened (the stop page is finishing), the progress
                    // dialog is hidden and the stop page stays usable.
                    updateLoadingState(true, false);
                }

                @Override
                public void onFailure(Call<ProfileDetailModel> call, Throwable throwable) {
                    // On failure the progress dialog is hidden, and the stop page stays open.
                    updateLoadingState(true, false);
                }
            });
        }

    }

    /**
     * Status "200" with the hidden flag not "Y" opens ProfileDetailActivity3 with a one-profile
     * list and finishes the stop page. An invalid-credentials status logs out on the logout code
     * and shows a dialog for an invalid or missing profile id. A hidden-profile status shows the
     * server's header and message when the member hid the profile. Other cases show nothing and
     * the page stays open.
     */
    private void handleProfileResponse(ProfileDetailModel profileDetail) {
        if (profileDetail.getStatus().equals("200") && !profileDetail.getData().getProfileData().getProfilehidden().equalsIgnoreCase("Y")) {
            Intent intent = new Intent(activity, ProfileDetailActivity3.class);
            ArrayList<String> usernames = new ArrayList<>();
            usernames.add(profileDetail.getData().getProfileData().getMemberlogin());
            Bundle bundle = new Bundle();
            bundle.putString("profile_type", ProfileTypeConstants.def.toString());
            bundle.putString("profile_id", profileDetail.getData().getProfileData().getMemberlogin());
            bundle.putStringArrayList("profiles", usernames);
            bundle.putString("evt_ref", "stop_page-interest");
            bundle.putBoolean("static", true);
            intent.putExtras(bundle);
            startActivity(intent);
            activity.finish();
        } else if (profileDetail.getStatus().equalsIgnoreCase(AppConstants.INVALID_USERNAME_PASSWORD_CODE)) {
            String errorItem = profileDetail.getData().getErrorData().getStatus_val();

            if (errorItem != null) {

                if (errorItem.equals(AppConstants.LOGOUT_CODE)) {
                    ZalvaraUtils.logout(activity);
                } else {
                    errorItem.equalsIgnoreCase("no_results");
                }

            }

            String errorProfileId = profileDetail.getData().getErrorData().getProfileid();
            if (errorProfileId != null) {
                if (errorProfileId.equalsIgnoreCase("invalid_data") || errorProfileId.equalsIgnoreCase("missing_parameter")) {
                    ZalvaraUtils.showTitleAndMessageDialog(activity, "Incorrect Profile ID", "Please enter a valid Profile ID.");
                }
            }
        } else if (profileDetail.getStatus().equalsIgnoreCase(AppConstants.HIDDEN_PROFILE)) {
            ErrorData error = profileDetail.getData().getErrorData();
            if (error.getProfileid() != null) {
                if (error.getProfileid().equalsIgnoreCase("profile_hidden_by_member")) {
                    ZalvaraUtils.showTitleAndMessageDialog(activity, error.getStatus_header(), error.getStatus_message());
                }
            }

        } else if (profileDetail.getData().getProfileData().getProfilehidden().equalsIgnoreCase("Y")) {
            ZalvaraUtils.showTitleAndMessageDialog(activity, "Hidden Profile", "Sorry, this Member has chosen to hide " + AppConstants.HIS_HER + " Profile recently.");
        }
    }

    /**
     * The draft message is empty when there is no profile or no draft; the tapped view goes to the
     * controller carrying its action label as a tag.
     */
    protected void submitStoppageAction(View view) {

        Bundle bundle = new Bundle();
        bundle.putString("evt_ref", eventRef);
        bundle.putString("evt_loc", eventLocation);
        bundle.putString("draft_message", profile== null || profile.getDraft_message()== null ? "": profile.getDraft_message());
        controller.performAction(view, profile, getActivity(), bundle);
    }



    /**
     * A null type returns an empty string, as does any type without a case. IGNORE gives the
     * removed text only for the DAILY10 panel, and SMS or PHONE_NO give the accepted text only for
     * INBOX.
     */
    public String getSubmitMessage(SUBMIT_TYPE submitType, int panelItem) {
        String message = "";
        if (submitType == null) {
            return message;
        }
        switch (submitType) {
            case SEND_INTEREST:
                message = getActivity().getString(R.string.snackbar_invitation_sent);
                break;
            case SMS:
            case PHONE_NO:
                if (panelItem == AppConstants.PANEL_ITEMS.INBOX.ordinal())
                    message = getActivity().getString(R.string.snackbar_accepted);
                else
                    message = getActivity().getString(R.string.snackbar_invitation_sent);
                break;
            case ACCEPT:
                message = getActivity().getString(R.string.snackbar_accepted);
                break;
            case DECLINE:
                message = getActivity().getString(R.string.snackbar_declined);
                break;
            case IGNORE:
                if (panelItem == AppConstants.PANEL_ITEMS.DAILY10.ordinal())
                    message = getActivity().getString(R.string.snackbar_removed);
                else
                    message = getActivity().getString(R.string.snackbar_ignored);
                break;
            case REMINDER:
                message = getActivity().getString(R.string.snackbar_reminder_sent);
                break;
            case REMINDER_YES:
                message = getActivity().getString(R.string.snackbar_reminder_sent);
                break;
            case CANCEL_YES:
                message = getActivity().getString(R.string.snackbar_invitation_cancelled);
                break;
            case BLOCK_MISUSE:
                message = getActivity().getString(R.string.snackbar_member_blocked);
                break;
            case UNBLOCK_MEMBER:
                message = getActivity().getString(R.string.snackbar_member_unblocked);
                break;
            case SHORTLIST:
                message = getActivity().getString(R.string.snackbar_shortlisted);
                break;
            case ONLY_REPORT_MISUSE:
                message = getActivity().getString(R.string.snackbar_complaint_raised);
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * Returns white for every type, null included.
     */
    public int getSubmitColor(SUBMIT_TYPE submitType) {
        String color = "";
        if (submitType == null) {
            color = "#ffffff";
            return Color.parseColor(color);
        }

        color = "#ffffff";
        return Color.parseColor(color);
    }

    /**
     * The incoming snackbar argument is replaced by a new one, and duration goes straight to
     * Snackbar.make. The snackbar's layout params are cast to FrameLayout.LayoutParams, so its
     * parent layout must supply that type.
     */
    public Snackbar createUndoSnackbar(SUBMIT_TYPE type, int duration,
                                       Snackbar snackbar, int panelItem, View coordinator) {

        snackbar = Snackbar.make(coordinator,
                getSubmitMessage(type, panelItem), duration);

        TextView bodyView = snackbar.getView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        bodyView.setTextColor(getSubmitColor(type));

        snackbar.setActionTextColor(getSubmitColor(type));

        // Set snackbar height
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snackbar
                .getView().getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        // Height comes from getUndoLayerMargin, and the text's parent is stretched to fill it so
        // the message spans the full bar.
        layoutParams.height = ZalvaraUtils.getUndoLayerMargin();
        ((View) bodyView.getParent()).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        snackbar.getView().setLayoutParams(layoutParams);

        // Make the action button background transparent
        final Button btn = snackbar.getView()
                .findViewById(com.google.android.material.R.id.snackbar_action);
        btn.setBackgroundColor(getActivity().getResources().getColor(
                R.color.transparent));
        return snackbar;
    }


    /**
     * An "evt_ref" argument is used only when present and non-empty, otherwise it defaults to
     * "stop_page-interest"; eventLocation is always that default.
     */
    public void initArguments() {
        dataState = new ServerDataState();
        dataState.source = AppConstants.PANEL_ITEMS.SEARCH_BY_ID.ordinal();
        dataState.position = 0;

        if (getArguments() != null && getArguments().containsKey("evt_ref") && !TextUtils.isEmpty(getArguments().getString("evt_ref"))) {
            eventRef = getArguments().getString("evt_ref");
        } else {
            eventRef = "stop_page-interest";
        }
        eventLocation = "stop_page-interest";
    }

}
