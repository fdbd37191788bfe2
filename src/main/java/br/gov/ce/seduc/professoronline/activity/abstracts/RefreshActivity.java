package br.gov.ce.seduc.professoronline.activity.abstracts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.gov.ce.seduc.professoronline.R;

/**
 * A screen that reloads its data on pull-to-refresh and hears when a sync finishes.
 * The sync code sends ACTION_SYNC through LocalBroadcastManager with the SyncUtils id in
 * EXTRA_SYNC_ID and EXTRA_FINISHED set to true once that sync is over.
 */
public abstract class RefreshActivity extends BackButtonActivity {

    public static final String ACTION_SYNC = "br.gov.ce.seduc.professoronline.android.broadcastreceiver.service";
    public static final String EXTRA_SYNC_ID = "syncable_id";
    public static final String EXTRA_FINISHED = "br.gov.ce.seduc.professoronline.android.broadcastreceiver.service.FINISHED";

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyUpdate(intent.getIntExtra(EXTRA_SYNC_ID, -1), intent.getExtras());
        }
    };

    public abstract void refresh();

    /**
     * The layout must hold a SwipeRefreshLayout with id swipeRefreshLayout.
     */
    protected void initSwiper(Activity activity) {
        mSwipeRefreshLayout = activity.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this::refresh);
    }

    public void refreshTemplate() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        refresh();
    }

    /**
     * Called for each sync broadcast received while the screen is resumed.
     */
    protected void notifyUpdate(int id, Bundle extras) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter(ACTION_SYNC));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        super.onPause();
    }
}
