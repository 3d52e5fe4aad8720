/*
 * Lists upgrade steps as rows, each with an icon, a title from a string resource and a progress
 * bar. getView inflates a row and hands it to bindTaskView, which sets the step's own icon and
 * title and then calls updateProgressState. That last call may replace the icon, so it must come
 * after the icon is set. updateProgressState is public, so a caller holding a row can refresh it
 * after a step changes state.
 */
package com.dalsabex.prometheus.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.thieme.prometheus.LernKarten.R;

import java.util.List;

public class UpgradeTaskAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The list is held by reference, not copied; getCount and getItem read it directly on each
     * call.
     */
    private List<UpgradeStep> upgradeTasks;

    public UpgradeTaskAdapter(Context context, List<UpgradeStep> elements) {
        this.context = context;
    	this.upgradeTasks = elements;
    }

    private void bindTaskView(int position, View rowView) {
    	ImageView taskIcon = rowView.findViewById(R.id.icon);
    	TextView taskText = rowView.findViewById(R.id.label);

    	UpgradeStep upgradeStep = this.upgradeTasks.get(position);

        // The step's own icon is set first; for DONE, ERROR and RUNNING the call below overwrites
        // it, while READY keeps it.
        taskIcon.setImageResource(upgradeStep.getIconResId());
        taskText.setText(this.context.getResources().getString(upgradeStep.getTitleResId()));

        updateProgressState(upgradeStep, rowView);
    }

    @Override
    public UpgradeStep getItem(int position) {
        return this.upgradeTasks.get(position);
    }

    public void updateProgressState(UpgradeStep upgradeStep, View rowView) {
        ImageView taskIcon = rowView.findViewById(R.id.icon);
        ProgressBar progressBar = rowView.findViewById(R.id.progress_bar);

        // Each handled case hides or shows the progress bar, and only RUNNING also sets the row
        // background; any state without a case falls to default and leaves the bar and icon as
        // they are.
        switch (upgradeStep.getState()) {
        case DONE:
            progressBar.setVisibility(View.INVISIBLE);
            taskIcon.setImageResource(R.drawable.check_mark_update);
            break;
        case ERROR:
            progressBar.setVisibility(View.INVISIBLE);
            taskIcon.setImageResource(R.drawable.antwort_black);
            break;
        case READY:
            progressBar.setVisibility(View.INVISIBLE);
            break;
        case RUNNING:
            progressBar.setVisibility(View.VISIBLE);
            taskIcon.setImageResource(R.drawable.antwort_black);
            rowView.setBackgroundColor(this.context.getResources().getColor(R.color.upgrade_state_background));
            break;
        default:
        	break;

        }
    }

    @Override
    public int getCount() {
        return this.upgradeTasks.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the step's ordinal() rather than from the position.
        return this.upgradeTasks.get(position).ordinal();
    }
        
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater layoutInflater = LayoutInflater.from(this.context);
    	// convertView is not used, so every call builds a fresh row; attachToRoot is false, so the
    	// row gets the parent's layout params without being added to it here.
    	View view = layoutInflater.inflate(R.layout.upgrade_task_item, parent, false);

    	bindTaskView(position, view);
    	return view;
    }
}
