/*
 * Wraps one row view and looks up its app-name text, app-URL text and icon by id. Each lookup
 * happens only on the first request; later calls return the stored reference and skip
 * findViewById.
 */
package com.alex.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alex.bc3.R;

public class AppRecommendViewCache {

    private View baseView;
    private TextView tvAppName;
    private TextView tvAppUrl;
    private ImageView ivIcon;

    public AppRecommendViewCache(View baseView) {
        this.baseView = baseView;
    }

    public TextView getTvAppName() {
        // If the id is not in the row, findViewById gives null, so the field stays null and the
        // lookup is tried again on the next call.
        if (tvAppName == null) {
            tvAppName = (TextView) baseView.findViewById(R.id.tv_app_name);
        }
        return tvAppName;
    }

    public TextView getTvAppUrl() {
        if (tvAppUrl == null) {
            tvAppUrl = (TextView) baseView.findViewById(R.id.tv_app_url);
		}
		return tvAppUrl;
	}

	public ImageView getIvIcon() {
		if (ivIcon == null) {
			ivIcon = (ImageView) baseView.findViewById(R.id.iv_app_icon);
		}
		return ivIcon;
	}
}
