/*
 * Binds AppInfo rows into a RecyclerView. onCreateViewHolder picks one of two row layouts from the
 * compact flag, and onBindViewHolder fills in the icon from the package manager and the label.
 * Each holder passes taps, with the row's adapter position, to the AppClickListener set through
 * setAppClickListener. The list is held by reference, so later changes to it show only when the
 * adapter is notified.
 */
package io.github.melmerex.bapl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows one row per AppInfo: the app's icon and label, or a plain label for a section header.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {

    private List<AppInfo> apps;
    private LayoutInflater inflater;
    private AppClickListener listener;
    private boolean compact;
    private Context context;

    AppsAdapter(Context context, List<AppInfo> apps, boolean compact) {
        this.inflater = LayoutInflater.from(context);
        this.apps = apps;
        this.compact = compact;
        this.context = context;
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView label; ImageView icon;
        private AppViewHolder (View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.item_app_label);
            icon = (ImageView) itemView.findViewById(R.id.item_app_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps do nothing. getAdapterPosition can be NO_POSITION (-1)
            // while the adapter is updating, and that value is passed on as it is.
            if (listener != null) listener.onAppClick(view, getAdapterPosition());
        }
    }

    void setAppClickListener(AppClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppInfo app = apps.get(position);
        // Headers have no package, so they get no icon.
        Drawable icon = null;
        if (!app.packageName.equals("")) {
            try {
                // A package removed since the list was built throws NameNotFoundException; the
                // stack trace is printed and the row shows no icon.
                icon = context.getPackageManager().getApplicationIcon(app.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Setting the drawable on every bind, null included, clears any icon left over from a
        // recycled row.
        holder.icon.setImageDrawable(icon);
        holder.label.setText(app.label);
        holder.label.setSelected(true);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still lets the row's layout params resolve.
        View view = inflater.inflate(compact ? R.layout.list_item : R.layout.list_item_phone, parent, false);
        return new AppViewHolder(view);
    }

    public interface AppClickListener {
        void onAppClick(View view, int position);
    }
}
