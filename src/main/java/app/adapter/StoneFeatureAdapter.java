/*
 * Shows up to five SearchResult stones as tappable cards with a Glide-loaded image and text
 * details, choosing a fancy-colour or white-colour section for each stone. The list is held by
 * reference and read by index, so position n binds stones.get(n). A tap on a card is forwarded
 * with that position to the ItemClickListener set through setClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

import app.listener.ItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class StoneFeatureAdapter extends RecyclerView.Adapter<StoneFeatureAdapter.StoneFeatureViewHolder> {

    private Context context;
    private ArrayList<SearchResult> stones;
    private ItemClickListener clickListener;

    public StoneFeatureAdapter(Context context, ArrayList<SearchResult> stones) {
        this.context = context;
        this.stones = stones;
    }

    @Override
    public StoneFeatureViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_features_stone_items, viewGroup, false);
        return new StoneFeatureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoneFeatureViewHolder holder, int position) {

        SearchResult stone = stones.get(position);
        // Glide shows the no_img_vid_diamond drawable when loading fails and caches both the
        // source and the transformed image on disk, so revisiting cards avoids new downloads.
        Glide.with(context).load(stone.getImageUrl()).error(R.drawable.no_img_vid_diamond).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.stoneImage);

        // Both sections are set on every bind, so a recycled card that last showed a fancy stone
        // does not keep that layout for a white one.
        if (stone.isFancyColor()) {
            holder.fancyColorLayout.setVisibility(View.VISIBLE);
            holder.whiteColorLayout.setVisibility(View.GONE);
        } else {
            holder.fancyColorLayout.setVisibility(View.GONE);
            holder.whiteColorLayout.setVisibility(View.VISIBLE);
        }


        holder.stockText.setText(stone.getSerialNo());
        holder.nameText.setText(stone.getShapeName());
        holder.weightText.setText(stone.getWeight());

        // Widen empty entries between consecutive commas
        String color = stone.getColor();
        // String.replace works left to right without overlap, so "D,,E" becomes "D,  ,E" but ",,,"
        // becomes ",  ,,", widening only the first empty entry of each run.
        if (color.contains(",,")) {
            color = color.replace(",,", ",  ,");
        }

        holder.colorText.setText(color);
        holder.labText.setText(stone.getLab());
        // The discount is shown as-is with a percent sign appended, so a value of -12.5 shows as
        // -12.5%.
        holder.discText.setText(stone.getDisc() + "%");
        // Clarity, cut, polish and symmetry each go into two text views, one per id pair such as
        // stone_clearity and stone_clarity1, so both copies always show the same value.
        holder.clearityText.setText(stone.getClarity());

        holder.clarityText.setText(stone.getClarity());

        holder.cutAltText.setText(stone.getCut());

        holder.cutText.setText(stone.getCut());

        holder.polishAltText.setText(stone.getPolish());

        holder.polishText.setText(stone.getPolish());

        holder.symmetryAltText.setText(stone.getSymmetry());

        holder.symmetryText.setText(stone.getSymmetry());
    }

    @Override
    public int getItemCount() {
        // At most five featured stones are shown
        int size = stones.size();
        // Lists shorter than five show every stone; longer ones show only the first five, so eight
        // stones give a count of 5 and positions 5 to 7 are never bound.
        if (size < 5)
            return size;
        else
            return 5;

    }

    /**
     * Read at click time, so the listener can be set after cards are bound; while it is null, taps
     * do nothing.
     */
    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class StoneFeatureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CardView featuredCard;
        private LinearLayout whiteColorLayout, fancyColorLayout;
        private ImageView stoneImage;
        private TextView stockText, nameText, discText, weightText, colorText, clarityText, cutText, polishText, symmetryText, fluText, fluAltText, symmetryAltText, polishAltText, cutAltText, clearityText, labText;

        public StoneFeatureViewHolder(View itemView) {
            super(itemView);

            featuredCard = itemView.findViewById(R.id.cardHomeFeatured);
            whiteColorLayout = itemView.findViewById(R.id.linearWhiteColorLayout);
            fancyColorLayout = itemView.findViewById(R.id.linearFancyColorLayout);
            stoneImage = itemView.findViewById(R.id.imgFeaturedStone);
            stockText = itemView.findViewById(R.id.stoneStock);
            nameText = itemView.findViewById(R.id.stoneName);
            discText = itemView.findViewById(R.id.stoneDisc);
            weightText = itemView.findViewById(R.id.stone_weight);
            colorText = itemView.findViewById(R.id.stone_color);
            clarityText = itemView.findViewById(R.id.stone_clarity1);
            cutText = itemView.findViewById(R.id.stone_cut1);
            polishText = itemView.findViewById(R.id.stone_polish1);
            symmetryText = itemView.findViewById(R.id.stone_symmetry1);
            fluText = itemView.findViewById(R.id.stone_flu1);
            labText = itemView.findViewById(R.id.stone_lab);
            clearityText = itemView.findViewById(R.id.stone_clearity);
            cutAltText = itemView.findViewById(R.id.stone_cut);
            polishAltText = itemView.findViewById(R.id.stone_polish);
            symmetryAltText = itemView.findViewById(R.id.stone_symmetry);
            fluAltText = itemView.findViewById(R.id.stone_flu);

            featuredCard.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The position may be RecyclerView.NO_POSITION (-1) while updates are pending;
                // otherwise it indexes the capped list, from 0 to 4.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
