/*
 * Shows a featured campaign and its related campaigns as an expandable list, with a loading frame
 * while campaign requests run. The activity reads the featured id from its intent, builds the list
 * from the model and hands it to an inner adapter that reads the activity's list directly. The
 * adapter binds each row, keeps at most one row expanded and picks each row's alert, distance and
 * map buttons. A model update listener, registered in onCreate and removed in onDestroy, rebuilds
 * the list when a request finishes. Tapping the distance button in camera mode loads visuals and
 * then opens the camera screen.
 */
package com.quadelin.android.gui.featured;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.client.http.RequestListener;
import com.quadelin.android.gui.MenuNavActivity;
import com.quadelin.android.gui.camera.CameraActivity;
import com.quadelin.android.gui.campaigns.CampaignsViewHolder;
import com.quadelin.android.gui.map.MapViewActivity;
import com.quadelin.android.media.MediaManager;
import com.quadelin.android.model.ModelManager;
import com.quadelin.android.model.client.CampaignsRequest;
import com.quadelin.android.model.client.DemoCampaignsRequest;
import com.quadelin.android.model.client.VisualsRequest;
import com.quadelin.android.model.client.VisualsRequestArgs;
import com.quadelin.android.model.data.Campaign;
import com.quadelin.android.model.data.CampaignContentInfo;
import com.quadelin.android.model.data.FeaturedCampaign;
import com.quadelin.android.model.data.GeoLocation;
import com.quadelin.android.model.data.Visual;
import com.quadelin.android.model.data.Zone;
import com.quadelin.android.movement.MovementManager;
import com.quadelin.android.persistent.PersistentData;
import com.quadelin.android.socialnetwork.FacebookManager;
import com.quadelin.android.util.VersionedURL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class CampaignsGroupActivity extends MenuNavActivity {
    /**
     * Intent extra key for the featured campaign id; when the intent has no extras, featuredId
     * keeps its default of 0.
     */
    public static String EXTRA_FEATURED_ID = "com.quadelin.android.gui.featured.featured_id";
    /**
     * Dialog id taken from the base class value NEXT_DIALOG_ID; onCreateDialog builds it only when
     * the base class returns no dialog for it.
     */
    static final int DIALOG_ID_LOADING_AR_IMAGES = NEXT_DIALOG_ID;
    private ListView campaignsView;
    private CampaignsAdapter campaignsAdapter;

    /**
     * Backing list for the adapter, which reads it through its context field;
     * updateDisplayedCampaigns clears and refills it in place.
     */
    private ArrayList<Campaign> campaigns = new ArrayList<Campaign>();

    private int featuredId;

    private Button btnReload;
    private FrameLayout frmLoading;
    private Typeface typeFace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.campaigns_view);

        // The Campaign Button
        ((ImageButton) findViewById(R.id.gr_menunav_featuredButton)).setImageResource(R.drawable.gr_menunav_featured_button_active);

        // Raises the top layout so it draws above the list and the loading frame that share its
        // parent.
        findViewById(R.id.gr_campaigns_topLayout).bringToFront();

        campaignsView = (ListView) findViewById(R.id.gr_campaigns_list);
        btnReload = (Button) findViewById(R.id.gr_menunav_reloadButton);
        frmLoading = (FrameLayout) findViewById(R.id.gr_campaigns_loadingFrame);

        // If the font asset can't be loaded, typeFace stays null and rows keep their default
        // typeface.
        try {
            typeFace = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-MdCn.ttf");
        } catch (RuntimeException e) {
            typeFace = null;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt yields 0 when the key is absent.
            featuredId = extras.getInt(EXTRA_FEATURED_ID);
        }

        // The all, categories and favorites buttons are hidden because this screen lists only one
        // featured group.
        findViewById(R.id.gr_campaigns_allButton).setVisibility(View.GONE);
        findViewById(R.id.gr_campaigns_categoriesButton).setVisibility(View.GONE);
        findViewById(R.id.gr_campaigns_favoritesButton).setVisibility(View.GONE);

        // The adapter must exist before the listener is registered, since onFinished calls
        // campaignsAdapter and updateDisplayedCampaigns.
        campaignsAdapter = new CampaignsAdapter(this);
        ModelManager.addCampaignListener(campaignListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ModelManager.removeCampaignListener(campaignListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        MovementManager.CheckLocationEnabled(this);

        btnReload.setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.gr_menunav_featuredButton)).setImageResource(R.drawable.gr_menunav_featured_button_active);

        // Re-arms the forced expansion on every resume, so the row whose campaign ID equals
        // featuredId opens when bound, even after a user tap cleared it.
        campaignsAdapter.setExpandId(featuredId);

        _updateProgress();

        // In demo mode, movement is paused and demo campaigns are requested; the list is rebuilt
        // later by the listener's onFinished.
        if (FacebookManager.isDemoUser() && PersistentData.getDemoMode()) {
            MovementManager.pause();
            ModelManager.requestDemoCampaigns(this, FacebookManager.getEncodedEmail(), false);
        } else {
            // With no campaigns in the model, pausing movement makes the next check show the
            // loading frame instead of an empty list, before movement resumes.
            if (ModelManager.getCampaignsSize() == 0) {
                MovementManager.pause();
            }

            if (MovementManager.isPaused()) {
                campaignsView.setVisibility(View.GONE);
                frmLoading.setVisibility(View.VISIBLE);
            }

            MovementManager.resume();

            // Builds the list from whatever the model holds now; an empty model gives an empty
            // list until onFinished rebuilds it.
            updateDisplayedCampaigns();
        }
    }

    /**
     * Shows the loading frame while either the demo or the normal campaigns request is in flight,
     * and the list otherwise.
     */
    private void _updateProgress() {
        if ((DemoCampaignsRequest.isRequesting()) || (CampaignsRequest.isRequesting())) {
            campaignsView.setVisibility(View.GONE);
            frmLoading.setVisibility(View.VISIBLE);
        } else {
            campaignsView.setVisibility(View.VISIBLE);
            frmLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Hook called before the share chooser opens; empty here.
     */
    protected void onCampaignShared(Campaign camp) {

    }

    /**
     * Hook called each time a row expands, whether from a tap or a forced expansion; empty here.
     */
    protected void onCampaignExpanded(Campaign camp) {

    }

    /**
     * Puts the main campaign first, then the related campaigns in their given order, skipping IDs
     * the model can't find. If the featured entry or its main campaign is missing, the list stays
     * empty.
     */
    private void updateDisplayedCampaigns() {
        campaigns.clear();

        FeaturedCampaign featuredCampaign = ModelManager.getFeaturedCampaignById(featuredId);
        if (null != featuredCampaign) {
            Campaign mainCampaign = ModelManager.getCampaignById(featuredCampaign.getCampaignID());
            if (null != mainCampaign) {
                campaigns.add(mainCampaign);
                for (Integer relatedCampaignID : featuredCampaign.getRelatedCampaignsID()) {
                    Campaign relatedCampaign = ModelManager.getCampaignById(relatedCampaignID);
                    if (null != relatedCampaign) {
                        campaigns.add(relatedCampaign);
                    }
                }
            }
        }

        // Setting the adapter again makes the ListView drop its rows and rebind from the refilled
        // list.
        campaignsView.setAdapter(campaignsAdapter);
    }

    public class CampaignsAdapter extends BaseAdapter implements Filterable {
        private LayoutInflater mInflater;
        private CampaignsGroupActivity context;
        /**
         * The single row currently shown expanded, or null; rows are recycled, so this is a view
         * rather than a campaign.
         */
        private View lastExpandedView = null;
        /**
         * Campaign ID to expand when its row is bound; -1 means no row is forced open.
         */
        private int expandId = -1;

        //constructor
        public CampaignsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            // The cast requires a CampaignsGroupActivity; any other Context throws
            // ClassCastException.
            this.context = (CampaignsGroupActivity) context;
        }

        public void setExpandId(int id) {
            expandId = id;
        }

        //get total count
        public int getCount() {
            return context.campaigns.size();
        }

        //get single camp
        public Object getItem(int position) {
            return context.campaigns.get(position);
        }

        //get single id
        public long getItemId(int position) {
            // Uses the position as the id, so ids change whenever the list is rebuilt.
            return position;
        }

        @Override
        public Filter getFilter() {
            return null;
        }

        // The "View Holder" Design Pattern

        public View getView(int position, View convertView, ViewGroup parent) {
            //create the container for each view
            final CampaignsViewHolder holder;

            //check for an existing view
            if (convertView == null) {
                //if none exists, create it
                convertView = mInflater.inflate(R.layout.campaign_entry, null);

                //create view holder
                holder = new CampaignsViewHolder();

                //store references
                //campaign name
                holder.name = (TextView) convertView.findViewById(R.id.gr_campaign_name);

                //estimated expire
                holder.expire = (TextView) convertView.findViewById(R.id.gr_campaign_expire);

                //campaign description
                holder.description = (TextView) convertView.findViewById(R.id.gr_campaign_description);

                // The campaign icon
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.gr_campaign_icon);

                //The alert image
                holder.alertImage = (ImageView) convertView.findViewById(R.id.gr_campaign_alert_image);

                //The alert text
                holder.alertText = (TextView) convertView.findViewById(R.id.gr_campaign_alert_text);
                //map
                holder.btnMap = (ImageButton) convertView.findViewById(R.id.gr_campaign_mapButton);
                //distance
                holder.btnDist = (Button) convertView.findViewById(R.id.gr_campaign_distanceButton);
                //favorite
                holder.btnFav = (ImageButton) convertView.findViewById(R.id.gr_campaign_favoriteButton);
                //share
                holder.btnShare = (ImageButton) convertView.findViewById(R.id.gr_campaign_shareButton);

                // A fresh holder starts at None so the first alert chosen for it always starts its
                // animation.
                holder.alertType = CampaignsViewHolder.AlertType.None;

                //set the tag
                convertView.setTag(holder);
            }
            else {
                //view already defined, retrieve view holder
                holder = (CampaignsViewHolder) convertView.getTag();
            }

            // Reads the activity's list, the same one getCount and getItem use.
            final Campaign campaign = campaigns.get(position);

            //get campaign name
            holder.name.setText(campaign.getName());

            if (typeFace != null) {
                holder.name.setTypeface(typeFace);
            }

            //get expire
            Date dateExpire = campaign.getExpires();
            if (null != dateExpire) {
                // Two-digit month, day and year, shown behind the "EXPIRES " prefix.
                CharSequence expires = DateFormat.format("MM/dd/yy", dateExpire);
                holder.expire.setText("EXPIRES " + expires);
            } else {
                holder.expire.setText("");
            }

            // Expiry text stays hidden on a collapsed row; toggleExpandCampaign shows it.
            holder.expire.setVisibility(View.GONE);

            //action for the camera button
            View.OnClickListener showARClickAction = new View.OnClickListener() {
                public void onClick(View v) {
                    context._onShowARClick(campaign);
                }
            };

            // -1 marks an unknown location and selects camera mode on the distance button and the
            // global map button.
            double campaignDistance = -1.0;
            if (ModelManager.getMyLocation() != null)
                campaignDistance = campaign.getMinimalMetricDistance(ModelManager.getMyLocation());

            //set the button according to distance
            updateDistButton(holder.btnDist, campaignDistance);
            // The listener is always set, but updateDistButton disables the button for positive
            // distances, so only camera mode responds.
            holder.btnDist.setOnClickListener(showARClickAction);

            //set map button according to distance
            if (campaignDistance < 0) {
                //no known distance, show "global" map button
                holder.btnMap.setImageResource(R.drawable.gr_campaign_global_button);
                // a recycled row may hold another campaign's map listener
                holder.btnMap.setOnClickListener(null);
            }
            //known distance, show campaign map button
            else {
                // Each bind replaces the map listener, so a recycled row opens the map for its
                // current campaign.
                holder.btnMap.setImageResource(R.drawable.gr_campaign_map_button);
                holder.btnMap.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //open the campaign map
                        if (QuadeLinManager.getMapIntent() != null) {
                            Intent intent = new Intent(QuadeLinManager.getMapIntent());
                            intent.putExtra(MapViewActivity.EXTRA_CAMPAIGN_ID, campaign.getID());
                            context.startActivity(intent);
                        }
                    }
                });
            }

            //description
            holder.description.setText(campaign.getDesc());
            // Description shows only on the expanded row.
            holder.description.setVisibility(View.GONE);

            //favorite
            holder.btnFav.setVisibility(View.GONE);

            // The share button, like favorite, appears only on the expanded row.
            holder.btnShare.setVisibility(View.GONE);

            // Uses the cached icon bitmap when the file is stored locally, and the dummy icon
            // otherwise, including when the campaign has no icon URL.
            VersionedURL iconURL = campaign.getIconURL();
            if (iconURL != null && MediaManager.containsFile(context, iconURL)) {
                holder.thumbnail.setImageBitmap(MediaManager.getBitmap(context, iconURL));
            } else {
                holder.thumbnail.setImageResource(R.drawable.gr_campaign_dummy_icon);
            }

            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);

            // Alert is chosen after the text fields so it reflects this campaign's content
            // count-down, location and expiry.
            _setupAlertUI(holder, campaign);

            //check favorite
            if (PersistentData.containsFavorite(campaign.getID())) {
                holder.btnFav.setImageResource(R.drawable.gr_campaign_favorite_button_active);
            } else {
                holder.btnFav.setImageResource(R.drawable.gr_campaign_favorite_button);
            }

            //expand/collapse click
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleExpandCampaign(v, campaign, false); // Called from the campaign click action
                }
            });


            // Toggles the favorite in persistent storage and swaps the icon on the tapped button
            // right away, without rebinding the row.
            holder.btnFav.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Integer campaignID = campaign.getID();

                    if (PersistentData.containsFavorite(campaignID)) {
                        PersistentData.removeFavorite(campaignID);
                        ((ImageButton) v).setImageResource(R.drawable.gr_campaign_favorite_button);
                    } else {
                        PersistentData.addFavorite(campaign.getID(), campaign.getID());
                        ((ImageButton) v).setImageResource(R.drawable.gr_campaign_favorite_button_active);
                    }
                }

            });


            // Opens a system chooser to send the campaign name as subject and its description as
            // body.
            holder.btnShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    context.onCampaignShared(campaign);

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);

                    emailIntent.setType("plain/text");

                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, campaign.getName());
                    emailIntent.putExtra(Intent.EXTRA_TEXT, campaign.getDesc());

                    context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.sendMailTitle)));
                }
            });

            // a recycled row that was open is bound collapsed, and no longer tracked as open
            if (convertView == lastExpandedView && expandId != campaign.getID()) {
                convertView.setBackgroundResource(R.drawable.gr_campaign_background_collapsed);
                lastExpandedView = null;
            }

            // forceExpand keeps expandId set, so this row reopens every time it is rebound, for
            // example after scrolling back, until a user tap clears expandId.
            if (expandId == campaign.getID()) {
                toggleExpandCampaign(convertView, campaign, true);
            }

            return convertView;
        }

        /**
         * Priority order is: new content (count-down above 0), then nearby (under 100 m), then
         * expiring within 5 days (which also covers campaigns already expired), then none. Each
         * animation starts only when the type changes.
         */
        private void _setupAlertUI(CampaignsViewHolder holder, Campaign campaign) {
            CampaignContentInfo cci = PersistentData.getCampaignContentInfo(campaign.getID());
            // New content wins while the stored count-down is above 0; expanding the row lowers it
            // through toggleExpandCampaign.
            if ((null != cci) && (cci.getCountDown() > 0)) {
                if (holder.alertType != CampaignsViewHolder.AlertType.NewContent) {
                    holder.alertType = CampaignsViewHolder.AlertType.NewContent;
                    holder.alertImage.setBackgroundResource(R.drawable.gr_campaign_new_content_animation);
                    holder.alertText.setText(R.string.gr_campaign_new_content);
                    _startAlertAnimation(holder.alertImage);
                }
            } else {
                if (ModelManager.getMyLocation() != null) {
                    double distance = campaign.getMinimalMetricDistance(ModelManager.getMyLocation());
                    // Example: a campaign 40 m away gives Nearby unless it has new content; a
                    // negative distance falls through to the expiry check.
                    if ((distance >= 0) && (distance < 100)) {
                        if (holder.alertType != CampaignsViewHolder.AlertType.Nearby) {
                            holder.alertType = CampaignsViewHolder.AlertType.Nearby;
                            holder.alertImage.setBackgroundResource(R.drawable.gr_campaign_nearby_animation);
                            holder.alertText.setText(R.string.gr_campaign_nearby);
                            _startAlertAnimation(holder.alertImage);
                        }
                        // Returning here keeps the expiry check from overwriting the nearby alert.
                        return;
                    }
                }

                Date expires = campaign.getExpires();
                // 5 * 24 * 3600 * 1000 is 432,000,000 ms, which fits in an int. An expiry already
                // past gives a negative difference, so it also counts as expiring soon.
                if ((null != expires) && (((expires.getTime() - System.currentTimeMillis()) < 5 * 24 * 3600 * 1000))) {
                    if (holder.alertType != CampaignsViewHolder.AlertType.ExpireSoon) {
                        holder.alertType = CampaignsViewHolder.AlertType.ExpireSoon;
                        holder.alertImage.setBackgroundResource(R.drawable.gr_campaign_expires_soon_animation);
                        holder.alertText.setText(R.string.gr_campaign_expire_soon);
                        _startAlertAnimation(holder.alertImage);
                    }
                } else {
                    // Unlike the other branches, None is written on every bind, and clearing the
                    // background removes any running animation.
                    holder.alertType = CampaignsViewHolder.AlertType.None;
                    holder.alertImage.setBackgroundResource(0);
                    holder.alertText.setText("");
                }
            }
        }

        /**
         * The start is posted to the view's message queue, so it runs after the background just
         * set has been applied and the current layout pass ends.
         */
        private void _startAlertAnimation(final View alertView) {
            alertView.post(new Runnable() {
                public void run() {
                    AnimationDrawable thumbnailAnimation = (AnimationDrawable) alertView.getBackground();
                    if (null != thumbnailAnimation) {
                        thumbnailAnimation.start();
                    }
                }
            });
        }

        //on expand/collapse click
        public void toggleExpandCampaign(View v, final Campaign campaign, boolean forceExpand) {
            // Collapses the previously open row first, so at most one row is expanded.
            if (null != lastExpandedView) {
                lastExpandedView.findViewById(R.id.gr_campaign_description).setVisibility(View.GONE);
                lastExpandedView.findViewById(R.id.gr_campaign_expire).setVisibility(View.GONE);
                lastExpandedView.findViewById(R.id.gr_campaign_favoriteButton).setVisibility(View.GONE);
                lastExpandedView.findViewById(R.id.gr_campaign_shareButton).setVisibility(View.GONE);
                lastExpandedView.setBackgroundResource(R.drawable.gr_campaign_background_collapsed);
            }

            // A user tap on the open row only collapses it; a forced call reopens the row.
            if ((lastExpandedView == v) && (!forceExpand)) {
                lastExpandedView = null;
            } else {
                if (!forceExpand) {
                    // A user tap ends the forced expansion, so the featured row no longer reopens
                    // on its own when rebound.
                    expandId = -1;
                }

                v.findViewById(R.id.gr_campaign_description).setVisibility(View.VISIBLE);
                v.findViewById(R.id.gr_campaign_expire).setVisibility(View.VISIBLE);
                v.findViewById(R.id.gr_campaign_favoriteButton).setVisibility(View.VISIBLE);
                v.findViewById(R.id.gr_campaign_shareButton).setVisibility(View.VISIBLE);
                v.setBackgroundResource(R.drawable.gr_campaign_background_expanded);

                CampaignsViewHolder holder = (CampaignsViewHolder) v.getTag();
                // a rebind of the row that is already open is not another expansion
                if (lastExpandedView != v) {
                    // Example: a count-down of 1 drops to 0 here, so the _setupAlertUI call below
                    // replaces the new content alert with the next one that applies.
                    PersistentData.decCampaignContentInfoCountDown(campaign.getID());
                }
                _setupAlertUI(holder, campaign);

                context.onCampaignExpanded(campaign);
                // Remembered so the next toggle, or getView on a recycled row, can collapse it.
                lastExpandedView = v;
            }
        }

        //distance button display function
        private void updateDistButton(Button dstBtn, double d) {
            // Zero and the -1 unknown-location marker both select the enabled camera button with
            // no text.
            if (d <= 0.0) {
                dstBtn.setEnabled(true);
                dstBtn.setBackgroundResource(R.drawable.gr_campaign_camera_button);
                dstBtn.setText("");
            } else {
                dstBtn.setEnabled(false);
                dstBtn.setBackgroundResource(R.drawable.gr_campaign_distance_button);
                // Example outputs: 7.2 gives "7.2 M", 42.6 gives "43 M", 320 gives "0.3 KM", 12400
                // gives "12 KM", and 60000 or more gives "FAR". The decimal separator follows the
                // default locale.
                if (d < 10) {
                    dstBtn.setText(String.format("%.01f M", d));
                } else if (d < 100) {
                    dstBtn.setText(String.format("%.0f M", d));
                } else if (d < 1000) {
                    dstBtn.setText(String.format("%.01f KM", d / 1000.0));
                } else if (d < 60000) { //60 km ~37 mi
                    dstBtn.setText(String.format("%.0f KM", d / 1000.0));
                } else {
                    dstBtn.setText("FAR");
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The base class gets the first chance; only ids it doesn't build are handled here.
        Dialog dialog = super.onCreateDialog(id);

        if (null == dialog) {
            switch (id) {
                case DIALOG_ID_LOADING_AR_IMAGES:
                    dialog = ProgressDialog.show(this, "", getString(R.string.ARImages_loading), true);
                    break;
                default:
                    // Unknown ids return null, so showDialog creates no dialog.
                    dialog = null;
            }
        }

        return dialog;
    }

    /**
     * Shows a progress dialog, fetches the campaign's visuals and, on success with at least one
     * visual, stores them in the model and opens the camera screen with the campaign and zone ids.
     * Each outcome dismisses the dialog first.
     */
    private void _onShowARClick(final Campaign campaign) {
        if (null != campaign) {
            showDialog(DIALOG_ID_LOADING_AR_IMAGES);

            // Clears old visuals before the request, so a failed or empty result leaves none from
            // an earlier campaign.
            ModelManager.clearVisuals();
            VisualsRequest.execute(new VisualsRequestArgs(this, campaign), new RequestListener<Collection<Visual>>() {
                public void onRequestFailed(int errorCode) {
                    dismissDialog(DIALOG_ID_LOADING_AR_IMAGES);
                    Toast.makeText(CampaignsGroupActivity.this, getString(R.string.ARImages_loadingFailed), Toast.LENGTH_SHORT).show();
                }

                public void onRequestSuccess(Collection<Visual> visuals) {
                    dismissDialog(DIALOG_ID_LOADING_AR_IMAGES);

                    // An empty result shows a message and doesn't open the camera.
                    if (visuals.isEmpty()) {
                        Toast.makeText(CampaignsGroupActivity.this, getString(R.string.ARImages_loadingEmpty), Toast.LENGTH_LONG).show();
                    } else {
                        ModelManager.setVisuals(visuals);

                        int zoneID = 0; // 0 when no zone matches the current location

                        GeoLocation location = ModelManager.getMyLocation();
                        // The zone is looked up from the current location, which may be null when
                        // none is known.
                        Zone zone = campaign.getZone(location);
                        if (null != zone) {
                            zoneID = zone.getID();
                        }

                        // With no camera intent configured, the visuals are stored but no screen
                        // opens.
                        if (QuadeLinManager.getCameraIntent() != null) {
                            Intent intent = new Intent(QuadeLinManager.getCameraIntent());
                            intent.putExtra(CameraActivity.EXTRA_CAMPAIGN_ID, campaign.getID());
                            intent.putExtra(CameraActivity.EXTRA_ZONE_ID, zoneID);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Hides the list and shows the loading frame at once; the listener's onFinished calls
     * _updateProgress to show the list again when the request finishes.
     */
    public void onReloadPressed(View v) {
        campaignsView.setVisibility(View.GONE);
        frmLoading.setVisibility(View.VISIBLE);

        if (FacebookManager.isDemoUser() && PersistentData.getDemoMode()) {
            ModelManager.requestDemoCampaigns(this, FacebookManager.getEncodedEmail(), false);
        } else {
            ModelManager.requestCampaigns(this, false);
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy; onBegin does nothing.
     */
    private ModelManager.UpdateListener campaignListener = new ModelManager.UpdateListener() {
        public void onBegin() {
        }

        public void onFinished() {
            _updateProgress();
            ((ImageButton) CampaignsGroupActivity.this.findViewById(R.id.gr_menunav_featuredButton)).setImageResource(R.drawable.gr_menunav_featured_button_active);
            // After a refresh no row is forced open, so the rebuilt list shows all rows collapsed.
            campaignsAdapter.setExpandId(-1);
            updateDisplayedCampaigns();
        }
    };
}
