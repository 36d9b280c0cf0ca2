/*
 * Binds a list of package names to rows showing each app's banner or icon and its label, looked up
 * through PackageManager. Each row's background marks membership in the selection list of
 * whichever mode flag in AppSettings is set. The background is reapplied when a focused row loses
 * focus, because focus paints its own color over it. Clicks are passed on by position to an
 * OnItemClickListener set after construction, and removeItem keeps positions in step after a
 * deletion.
 */
package io.github.melmerex.bapl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * The list is shared with the caller, not copied, so removeItem changes the caller's list too.
     */
    private ArrayList<String> packageNames;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private boolean compact;
    private Context context;
    /**
     * compact is unboxed into the primitive field, so the Boolean passed in must not be null.
     */
    AppListAdapter(Context context, ArrayList<String> packageNames, Boolean compact) {
        this.inflater = LayoutInflater.from(context);
        this.packageNames = packageNames;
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
            // getAdapterPosition returns -1 while a row has no position, which is why removeItem
            // ignores -1.
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }

    void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {

        Drawable banner = null;

        // Banners are only tried for full-size rows on TV devices above API 19;
        // getApplicationBanner returns null when an app has no banner, and the icon lookup below
        // then takes over.
        if (!compact && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT  && AppSettings.isTv) {
            try {
                banner = context.getPackageManager().getApplicationBanner(packageNames.get(position));
            } catch (PackageManager.NameNotFoundException e) {
                // For an unknown package, the icon is cleared and the icon lookup below is tried
                // with the same name.
                e.printStackTrace();
                holder.icon.setImageDrawable(null);
            }
        }

        if (banner == null) {
            try {
                banner = context.getPackageManager().getApplicationIcon(packageNames.get(position));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                holder.icon.setImageDrawable(null);
            }
        }

        // This stays null only when both lookups failed, which leaves the row without an image.
        holder.icon.setImageDrawable(banner);

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageNames.get(position), 0);
            holder.label.setText(info.applicationInfo.loadLabel(context.getPackageManager()).toString());
        } catch (PackageManager.NameNotFoundException e) {
            // When the package can't be found, its raw name is shown instead of the app label.
            holder.label.setText(packageNames.get(position));
            e.printStackTrace();
        }

        holder.label.setSelected(true);

        // The three modes are checked in order, so if several flags are set, the last matching one
        // (pinMode) decides the color; a row with no mode set keeps whatever background it had.
        if (AppSettings.selectToCloseMode)
            holder.itemView.setBackgroundColor(AppSettings.uapp.contains(packageNames.get(position)) ?
                    Color.parseColor("#ffffff") :
                    Color.TRANSPARENT
            );
        if (AppSettings.whitelistMode)
            holder.itemView.setBackgroundColor(AppSettings.seluapp.contains(packageNames.get(position)) ?
                    Color.parseColor("#ffffff") :
                    Color.TRANSPARENT
                    );
        if (AppSettings.pinMode)
            holder.itemView.setBackgroundColor(AppSettings.selsuapp.contains(packageNames.get(position)) ?
                    Color.parseColor("#ffffff") :
                    Color.TRANSPARENT
            );

        // The listener captures this bind's position; rows are rebound after removals (see
        // removeItem), so the captured index is refreshed.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.label.setSelected(true);
                    v.setBackgroundColor(Color.parseColor("#006064"));
                } else {
                    v.setBackgroundColor(Color.TRANSPARENT);
                    holder.label.setSelected(false);
                    // This guards against a stale position after items were removed, e.g. a
                    // position of 4 in a list that now has 4 items.
                    if (position >= packageNames.size())
                        return;
                    if (AppSettings.selectToCloseMode)
                        v.setBackgroundColor(AppSettings.uapp.contains(packageNames.get(position)) ?
                                Color.parseColor("#ffffff") :
                                Color.TRANSPARENT
                        );
                    if (AppSettings.whitelistMode)
                        v.setBackgroundColor(AppSettings.seluapp.contains(packageNames.get(position)) ?
                                Color.parseColor("#ffffff") :
                                Color.TRANSPARENT
                        );
                    if (AppSettings.pinMode)
                        v.setBackgroundColor(AppSettings.selsuapp.contains(packageNames.get(position)) ?
                                Color.parseColor("#ffffff") :
                                Color.TRANSPARENT
                        );
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return packageNames.size();
    }

    /**
     * Because each position gets its own view type, RecyclerView never reuses one row's holder for
     * another position; onCreateViewHolder ignores the type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Compact rows use one layout everywhere; full rows pick between TV and phone layouts
        // using AppSettings.isTv.
        if (compact)
            view = inflater.inflate(R.layout.list_item, parent, false);
        else {
                if (AppSettings.isTv) {
                    view = inflater.inflate(R.layout.list_item_tv, parent, false);

                } else {
                    view = inflater.inflate(R.layout.list_item_phone, parent, false);
                }
        }
        AppViewHolder holder = new AppViewHolder(view);
        return holder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Redraws every row, so the highlight follows the current selection lists.
     */
    public void refreshList() {
        notifyDataSetChanged();
    }

    /**
     * If the item is removed from the list before notifying, getItemCount already reflects the
     * change when RecyclerView asks for it. Marking the following rows as changed rebinds them, so
     * their focus listeners capture the shifted positions.
     */
    public void removeItem(int position) {
        if (position != -1) {
            packageNames.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, packageNames.size());
        }
    }
}
