/*
 * Shows up to six service entries in a RecyclerView, each as a name with an icon loaded by Glide,
 * and reports taps back by position. The holder finds its two views once at inflate time, and
 * binding fills them from the list. The click listener given to the constructor decides what a tap
 * does, so the adapter itself opens nothing.
 */
package music.video.maker.FirstPackage;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import music.video.maker.R;

public class AdsAdapter extends RecyclerView.Adapter {
    private ArrayList<ServiceItem> items;
    Context context;
    OnAdItemClickListener listener;

    public interface OnAdItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so the owner can still add entries to it.
     */
    public AdsAdapter(Context context, ArrayList<ServiceItem> items, OnAdItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ads_adapter, viewGroup, false);
        return new AdViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        AdViewHolder holder = (AdViewHolder) viewHolder;
        holder.adName.setText(items.get(position).getName());
        Glide.with(context).load(items.get(position).getIcon()).into(holder.adImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at bind time; the listener's owner resolves it
                // against its own list.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the count at six: a list of 10 entries shows positions 0 to 5, while a list of 4
        // shows all 4.
        return (items.size() > 6) ? 6 : items.size();
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView adImage;
        TextView adName;

        public AdViewHolder(View view) {
            super(view);
            adImage = view.findViewById(R.id.imgLogo);
            adName = view.findViewById(R.id.txtName);
        }
    }

}
