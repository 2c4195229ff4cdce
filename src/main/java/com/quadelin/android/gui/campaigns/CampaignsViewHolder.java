/*
 * Plain holder of one campaign row's child views, cached on the row so a recycled row is rebound
 * without looking its views up again.
 */
package com.quadelin.android.gui.campaigns;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

//single view holder
public class CampaignsViewHolder {
    public enum AlertType {
        None,
        ExpireSoon,
        Nearby,
        NewContent
    }

    public ImageView alertImage;
    public TextView alertText;
    /**
     * Alert shown on the row; the adapter starts an alert animation only when this value changes.
     */
    public AlertType alertType;
    public TextView description;
    public TextView name;
    public TextView expire;
    public Button btnDist;
    public ImageButton btnMap;
    public ImageButton btnFav;
    public ImageButton btnShare;
    public ImageView thumbnail;
}
