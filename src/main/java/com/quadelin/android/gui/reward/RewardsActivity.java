package com.quadelin.android.gui.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.gui.MenuNavActivity;
import com.quadelin.android.media.MediaManager;
import com.quadelin.android.model.data.Reward;
import com.quadelin.android.model.parser.ModelParser;
import com.quadelin.android.persistent.PersistentData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Rewards tab listing the rewards held in PersistentData. On each resume it can purge expired or
 * unparseable rewards.
 */
public class RewardsActivity extends MenuNavActivity {
	
	private Button btnReload;

	private ListView lv;
    private EfficientAdapter listAdapter;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rewards_view);
		
		// view of interest
	    btnReload = (Button)findViewById(R.id.gr_menunav_reloadButton);
		lv = (ListView)findViewById(R.id.gr_rewards_list);
	    listAdapter  = new EfficientAdapter(this);

		// set active tab
		ImageButton rewardsButton = (ImageButton) findViewById(R.id.gr_menunav_rewardsButton);
		rewardsButton.setImageResource(R.drawable.gr_menunav_rewards_button_active);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// no reload button
		btnReload.setVisibility(View.INVISIBLE);

		// Counted before the purge below, which scans these positions.
		int len = PersistentData.getRewardsSize();

		// auto remove expired rewards
		if (PersistentData.getAutoRemoveExpired()) {
			Date now = Calendar.getInstance().getTime();
		
			List<Integer> rewardsToRemove = new ArrayList<Integer>();
			// Scans positions from last to first and only collects ids. Removal happens after the
			// loop, so positions stay valid during the scan.
			for (int i = len-1; i >= 0; --i) {
				// parse
				Integer rewardId = PersistentData.getRewardIdByPosition(i);
				String jreward = PersistentData.getRewardById(rewardId);
				
				try {
					// A reward whose JSON fails to parse is collected for removal as well.
					Reward reward =  ModelParser.toReward(jreward);
					
					// if has expiration date and expired, remove it
					Date expires = reward.getExpires();
					
					if (expires != null && expires.before(now)) {
						rewardsToRemove.add(rewardId);
					}
				} catch (JSONException e) {
					// remove anyway, can't do anything with it anyway
					rewardsToRemove.add(rewardId);
				}
			}
			
			// remove expired rewards
			for (Integer rewardToRemove: rewardsToRemove) {
				PersistentData.removeReward(rewardToRemove);
			}
		}
		
		// show either empty screen or list of rewards
		if (PersistentData.getRewardsSize() == 0) {
			// show empty screen
		    findViewById(R.id.gr_rewards_list).setVisibility(View.GONE);
		    findViewById(R.id.gr_rewards_emptyScreen).setVisibility(View.VISIBLE);
	    } else {
			// show rewards list
			findViewById(R.id.gr_rewards_list).setVisibility(View.VISIBLE);
		    findViewById(R.id.gr_rewards_emptyScreen).setVisibility(View.GONE);
		}
		
		// Setting the adapter again makes the list re-read getCount and rebind rows after any
		// removals.
		lv.setAdapter(listAdapter);
	}
	
	/**
	 * Id of the expired reward the user tapped. The adapter's click listener sets it just before
	 * showing the delete dialog, and the Yes handler reads it.
	 */
	int rewardToRemoveId;
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    // The superclass gets the first chance to create the dialog. Only when it returns null are
	    // this class's ids handled.
	    Dialog dialog = super.onCreateDialog(id); 
	    if( dialog == null ) {
	        switch( id ) {
	        // The Activity keeps a managed dialog after first creation. The Yes handler reads
	        // rewardToRemoveId at click time, so it deletes the most recent selection.
	        case DIALOG_REMOVE_REWARD_ID:
	        	{
	           	 	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	 	builder.setTitle("Delete Reward");
	        	 	builder.setMessage("Are you sure you want to delete this Reward?");
	        	 	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        	 		public void onClick(DialogInterface dialog, int id) {
	        	 			// remove reward and update tab
	        	 			PersistentData.removeReward(rewardToRemoveId);
	        	 			// Setting the adapter again refreshes the rows so the deleted reward
	        	 			// disappears.
	        	 			lv.setAdapter(listAdapter);
	        	 		}
	        	 	});
	        	 	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	        	 		public void onClick(DialogInterface dialog, int id) {
	        	 			dialog.cancel();
	        	 		}
	        	 	});
	        	 	dialog = builder.create();
	        	 	break;
	        	}
	        	 
	        default:
	            dialog = null;
	        }
	    }
	    return dialog;
	}

	static final int DIALOG_REMOVE_REWARD_ID = NEXT_DIALOG_ID;
	
	@Override
	public void onBackPressed() {
		// Back does not call super, so it never finishes this activity directly. The quit prompt is
		// not built in this class and is left to the superclass.
		showDialog(DIALOG_ID_QUIT_PROMPT);
	}

	/**
	 * Rows are read straight from PersistentData by position, so the count and contents always
	 * reflect current storage. The context must be a RewardsActivity, because the click handler
	 * casts it to one.
	 */
	public static class EfficientAdapter extends BaseAdapter implements Filterable {
		private LayoutInflater mInflater;
		Context parentContext;
		
		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			parentContext = context;
		}

		public int getCount() {
			return PersistentData.getRewardsSize();
		}

		public Object getItem(int position) {
			return PersistentData.getRewardByPosition(position);
		}

		public long getItemId(int position) {
			// The position serves as the id, so ids shift when a reward is removed.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the view supplied by
			// ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.reward_entry, null);

				// Creates a ViewHolder and store references to the three children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.gr_rewardsItem_name);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.gr_rewardsItem_icon);
				holder.expire = (TextView) convertView.findViewById(R.id.gr_rewardsItem_expire);
				holder.expireColors = holder.expire.getTextColors();

				// bind the data efficiently with the holder
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// a recycled row may still be marked as removable
			convertView.setTag(R.id.remove_reward, null);
			
			// parse reward and set values
			try {
				// The stored JSON is parsed again each time a row is bound.
				Reward r = ModelParser.toReward(PersistentData.getRewardByPosition(position));
				
				holder.name.setText(r.getTitle());
				holder.thumbnail.setImageDrawable(new BitmapDrawable(MediaManager.getBitmap(parentContext, r.getLogoURL())));

				// set expired date, make sure to remove it from the list on click; a recycled row
				// may still show an earlier reward's expiry
				holder.expire.setText("");
				holder.expire.setTextColor(holder.expireColors);
				Date expires = r.getExpires();
				if (expires != null) {
					Date now = Calendar.getInstance().getTime();
					if (expires.before(now)) {
						// The expiry state and reward id are kept on the row view, so a later
						// click reads the state of the current binding.
						convertView.setTag(R.id.remove_reward, true);
						convertView.setTag(R.id.remove_reward_id, r.getId());
						holder.expire.setText("EXPIRED");
						holder.expire.setTextColor(Color.RED);
					} else {
						holder.expire.setText("Expires " + DateFormat.format("MMM dd, yyyy", expires));
					}
				}
			} catch (JSONException e) {
				Toast.makeText(parentContext, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// An identity check is enough here, because setTag(true) autoboxes to
					// Boolean.TRUE and the reset above stores null.
					if (v.getTag(R.id.remove_reward) == Boolean.TRUE) {
						// expired reward: ask to delete it
	        			((RewardsActivity)parentContext).rewardToRemoveId = (Integer)v.getTag(R.id.remove_reward_id);
						((Activity)parentContext).showDialog(DIALOG_REMOVE_REWARD_ID);
					} else if (QuadeLinManager.getRewardIntent() != null) {
						Intent intent = new Intent(QuadeLinManager.getRewardIntent());
						// Passes this position's stored JSON, read at click time, in the form
						// RewardActivity parses.
						intent.putExtra(RewardActivity.KEY_REWARD_JSON, PersistentData.getRewardByPosition(position));
						
						((Activity)parentContext).startActivity(intent);
					}
				}
			});

			return convertView;
		}

		public Filter getFilter() {
			return null;
		}
	}

	/**
	 * Holds a row's child views so each one is looked up only once per inflated row.
	 */
	static class ViewHolder {
		TextView name;
		ImageView thumbnail;
		TextView expire;
		ColorStateList expireColors;
	}
}
